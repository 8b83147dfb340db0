/*
 * Holds the text lines shown on a device's display, along with a record timestamp that decides
 * whether the record must be synced. The constructor stamps the current time, and
 * updateMaxTimestamp only moves that stamp forward. needsSync compares the stamp with the last
 * sync time. The two JsonProperty methods add joined text views of the lines to JSON output.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class Console {

	public String deviceId;

	public int numberOfDisplayLines;
	public int numberOfDisplayChars;

	public List<String> displayLines = new ArrayList<>();

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	public Console() {
		this.updateTimestamp();
	}

	public void updateDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp(new Date().getTime());
	}

	public void updateMaxTimestamp(Timestamp timestamp) {
		// Keeps the later of the two stamps, so an older incoming time never rolls the record
		// back.
		if (this.recordTimestamp.before(timestamp)) this.recordTimestamp = timestamp;
	}

	@JsonProperty
	public String displayLinesText() {
		String text = "";
		// Every line gets a trailing newline: lines "A" and "B" give "A\nB\n", and an empty list
		// gives an empty string.
		for (String s : this.displayLines) text += (s + "\n");
		return text;
	}
	
	@JsonProperty
	public String displayText() {
		String text = "";
		// Same join with " / " after every line, the last included, so "A" and "B" give "A / B /
		// ".
		for (String s : this.displayLines) text += (s + " / ");
		return text;
	}

	/**
	 * Equal stamps give false, so only a strictly newer record, a missing stamp or force leads to
	 * a sync.
	 */
	public boolean needsSync(boolean force, Timestamp syncTimestamp) {
		if (force) return true;
		if (syncTimestamp == null) return true;
		if (this.recordTimestamp == null) return true;
		if (this.recordTimestamp.compareTo(syncTimestamp) > 0) return true;
		return false;
	}
}
