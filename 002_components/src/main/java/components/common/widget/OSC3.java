/*
 * Logs in to a remote service over HTTPS, then sends and fetches device widget data using the
 * session cookies the login returned. connectOSC3 or connectDevice posts a small JSON body and, on
 * a 204, replaces the shared cookie map with the Set-Cookie pairs of the response. sendData and
 * getData then pass that map on each request. One of the two logins has to run first, since the
 * other methods do no login of their own and reuse whatever map the last 204 left.
 */
package components.common.widget;

import components.common.mapper.JSONMapper;
import components.common.net.HTTPSConnection;

import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class OSC3
{
	/**
	 * Cookie name to value, filled only by the two login methods and passed on by sendData and
	 * getData, so one instance holds one session.
	 */
	private Map<String, String> cookies = new HashMap<>();
	
	public int connectOSC3(String url, String agentid, String licenseKey) throws Exception
	{
		String loginJSon = "{";
		loginJSon += "\"agentid\":\"" + agentid + "\",";
		loginJSon += "\"license\":\"" + licenseKey + "\"}";
		
	    HTTPSConnection connection = new HTTPSConnection();
		// Removes the JVM-wide default cookie handler, which affects every connection in the
		// process, not just this one.
		CookieHandler.setDefault(null);
		
		connection.sendPost(url, loginJSon, null, null, null, "application/json", null);
		
		int response = connection.getResponse();
		if(response == HttpURLConnection.HTTP_NO_CONTENT)
		{
			// Cleared only on a 204, so a failed login leaves the cookies of the previous session
			// in place.
			cookies.clear();
			
			String headerName = null;
	        // Header index 0 is the status line with a null key, so the scan starts at 1 and stops
	        // at the first missing key.
	        for (int i = 1; (headerName = connection.getConnection().getHeaderFieldKey(i)) != null; i++) 
	        {
	        	if (headerName.equals("Set-Cookie")) 
	        	{              
	        		String cookie = connection.getConnection().getHeaderField(i);
	        		// Keeps only name=value: 'JSESSIONID=abc; Path=/' becomes 'JSESSIONID=abc',
	        		// giving name JSESSIONID and value abc. The value runs from the first '=', so
	        		// 'a=b=c' stores b=c under a.
	        		if (cookie.indexOf(";") >= 0)
	        			cookie = cookie.substring(0, cookie.indexOf(";"));
	        		String cookieName = cookie.substring(0, cookie.indexOf("="));
	        		String cookieValue = cookie.substring(cookie.indexOf("=") + 1, cookie.length());

	        		cookies.put(cookieName, cookieValue);
	        	}
	        }
		}
		connection.close();
		
		// After a 204, a JSESSIONID cookie counts as logged in and the result is reported as 200;
		// otherwise the raw status is returned.
		if(response == HttpURLConnection.HTTP_NO_CONTENT && cookies.containsKey("JSESSIONID"))
			response = HttpURLConnection.HTTP_OK;
		
		return response;
	}

	public int sendData(String url, WidgetData data) throws Exception
	{
		HTTPSConnection connection = new HTTPSConnection();
		connection.sendPost(url, data.toJSON(), null, null, null, "application/json", cookies);
		
		int response = connection.getResponse();
		connection.close();
		
		return response;
	}
	
	public boolean connectDevice(String url, String serial) throws Exception
	{
		String loginJSon = "{";
		loginJSon += "\"serial\":\"" + serial + "\"}";
		
	    HTTPSConnection connection = new HTTPSConnection();
		CookieHandler.setDefault(null);
		
		connection.sendPost(url, loginJSon, null, null, null, "application/json", null);
		
		int response = connection.getResponse();
		if(response == HttpURLConnection.HTTP_NO_CONTENT)
		{
			cookies.clear();
			
			String headerName = null;
	        for (int i = 1; (headerName = connection.getConnection().getHeaderFieldKey(i)) != null; i++) 
	        {
	        	if (headerName.equals("Set-Cookie")) 
	        	{              
	        		String cookie = connection.getConnection().getHeaderField(i);
	        		if (cookie.indexOf(";") >= 0)
	        			cookie = cookie.substring(0, cookie.indexOf(";"));
	        		String cookieName = cookie.substring(0, cookie.indexOf("="));
	        		String cookieValue = cookie.substring(cookie.indexOf("=") + 1, cookie.length());

	        		cookies.put(cookieName, cookieValue);
	        	}
	        }
		}
		connection.close();
		// Success needs a 204 and a JSESSIONID, so a JSESSIONID kept from an earlier login does
		// not count.
		if(response == HttpURLConnection.HTTP_NO_CONTENT && cookies.containsKey("JSESSIONID"))
			return true;
		
		return false;
	}
	
	public boolean getData(String url, WidgetDataFull data) throws Exception
	{
		HTTPSConnection connection = new HTTPSConnection();
		connection.sendGet(url, null, null, null, "application/json", cookies);
		
		int response = connection.getResponse();
		boolean result = false;
		if(response ==  HttpURLConnection.HTTP_OK)
		{
			// Fills data through JSONMapper only on a 200; any other status returns false without
			// reading the body.
			data = JSONMapper.fromJSONStream(connection.getResponseStream(), data);
			result = true;
		}
		connection.close();
		
		return result;
	}

}
