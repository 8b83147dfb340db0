/*
 * Gives configuration classes a sync test built on the record timestamp they inherit.
 */
package components.common.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.base.config.Config;
import components.common.objectchanges.ObjectChangesList;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ConfigBase extends Config {

	public boolean needsSync(final boolean force, final ObjectChangesList changeList, final Timestamp syncTimestamp)
			throws InterruptedException {
		if (force) {
			return true;
		}
		if (syncTimestamp == null) {
			return true;
		}
		if (recordTimestamp == null) {
			return false;
		}
		if (recordTimestamp.compareTo(syncTimestamp) > 0) {
			return true;
		}

		// The order matters. Force or a missing sync time always means sync, an unset record
		// timestamp means no sync, and a newer record means sync. Only after those checks is the
		// change list asked, with a null id and the class's simple name as the key.
		return changeList.hasChange(null, getClass().getSimpleName());
	}
}
