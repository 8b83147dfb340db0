/*
 * Sends one SMS by serializing the account reference, sender, recipient and body into an XML
 * message and posting it with basic authentication to a fixed HTTPS dispatcher endpoint. Returns
 * true only for HTTP 200; any other status gives false, while connection or mapping errors
 * propagate as exceptions.
 */
package components.common.sms;

import components.base.mapper.XMLMapper;
import components.common.net.HTTPSConnection;

import java.net.HttpURLConnection;

public class EsendexSMS {

	public static final String esendex_url = "api.esendex.com/v1.0/messagedispatcher";
	public static final String esendex_accountreference = "YOUR_ACCOUNT_REFERENCE";
	public static final String esendex_accountlogin = "YOUR_ACCOUNT_LOGIN";
	public static final String esendex_accountpwd = "YOUR_ACCOUNT_PASSWORD";

	public static boolean sendEsendexSMS(String sender, String recipient, String body) throws Exception {

		HTTPSConnection connection = new HTTPSConnection();
		String xml = XMLMapper.toXML(new EsendexMessage(esendex_accountreference, sender, recipient, body));
		connection.sendBasicAuthPost(esendex_url, xml, "", esendex_accountlogin, esendex_accountpwd, "application/xml");
		int rcode = connection.getResponse();
		if (rcode == HttpURLConnection.HTTP_OK) {
			return true;
		}
		return false;
	}
}
