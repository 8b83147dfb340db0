/*
 * Full widget record that OSC3.getData hands to JSONMapper as the target for a response: the
 * WidgetData fields plus key and hasLicense. toJSON builds the JSON by hand, and the Jackson
 * annotation ignores unknown properties.
 */
package components.common.widget;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties (ignoreUnknown=true)
public class WidgetDataFull
{
	public String key;
	public String serial;
	public String deviceId;
	public int tonerStatusValue;
	public String tonerStatusMessageShort = "";
	public String tonerStatusMessageLong = "";
	public int serviceStatusValue;
	public String serviceStatusMessageShort = "";
	public String serviceStatusMessageLong = "";
	// Defaults to true, so a record whose source never sets it reports a license; toJSON writes it
	// unquoted as true or false.
	public boolean hasLicense = true;
	
	public String toJSON()
	{
		StringBuffer jsonBuffer = new StringBuffer();
		jsonBuffer.append("{");
		jsonBuffer.append("\"key\":\"" + key + "\",");
		jsonBuffer.append("\"serial\":\"" + serial + "\",");
		jsonBuffer.append("\"deviceId\":\"" + deviceId + "\",");
		jsonBuffer.append("\"tonerStatusValue\":" + tonerStatusValue + ",");
		jsonBuffer.append("\"tonerStatusMessageShort\":\"" + tonerStatusMessageShort + "\",");
		jsonBuffer.append("\"tonerStatusMessageLong\":\"" + tonerStatusMessageLong + "\",");
		jsonBuffer.append("\"serviceStatusValue\":" + serviceStatusValue + ",");
		jsonBuffer.append("\"serviceStatusMessageShort\":\"" + serviceStatusMessageShort + "\",");
		jsonBuffer.append("\"serviceStatusMessageLong\":\"" + serviceStatusMessageLong + "\",");
		jsonBuffer.append("\"hasLicense\":" + hasLicense);
		jsonBuffer.append("}");
		
		return jsonBuffer.toString();
	}
}
