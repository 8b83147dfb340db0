/*
 * Holds one device's toner and service status, each as a number plus a short and a long message,
 * and turns it into the JSON body that OSC3.sendData posts. serial and deviceId are left out of
 * XML binding, but toJSON still writes them, and the Jackson annotation skips unknown properties
 * when reading.
 */
package components.common.widget;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@JsonIgnoreProperties (ignoreUnknown=true)
@XmlRootElement
public class WidgetData
{
	@XmlTransient
	public String serial;
	
	@XmlTransient
	public String deviceId;
	
	@XmlElement(required = true)
	public int tonerStatusValue;
	
	@XmlElement(required = true)
	public String tonerStatusMessageShort = "";
	
	@XmlElement(required = true)
	public String tonerStatusMessageLong = "";
	
	@XmlElement(required = true)
	public int serviceStatusValue;
	
	@XmlElement(required = true)
	public String serviceStatusMessageShort = "";
	
	@XmlElement(required = true)
	public String serviceStatusMessageLong = "";
	
	public String toJSON()
	{
		// Built by plain concatenation: strings go in quoted as they are, so a null serial comes
		// out as "serial":"null", while the two status values are written as bare numbers.
		StringBuffer jsonBuffer = new StringBuffer();
		jsonBuffer.append("{");
		jsonBuffer.append("\"serial\":\"" + serial + "\",");
		jsonBuffer.append("\"deviceId\":\"" + deviceId + "\",");
		jsonBuffer.append("\"tonerStatusValue\":" + tonerStatusValue + ",");
		jsonBuffer.append("\"tonerStatusMessageShort\":\"" + tonerStatusMessageShort + "\",");
		jsonBuffer.append("\"tonerStatusMessageLong\":\"" + tonerStatusMessageLong + "\",");
		jsonBuffer.append("\"serviceStatusValue\":" + serviceStatusValue + ",");
		jsonBuffer.append("\"serviceStatusMessageShort\":\"" + serviceStatusMessageShort + "\",");
		jsonBuffer.append("\"serviceStatusMessageLong\":\"" + serviceStatusMessageLong + "\"");
		jsonBuffer.append("}");
		
		return jsonBuffer.toString();
	}
}
