/*
 * Holds one sync failure as public fields that JAXB writes as an XML root element, with both
 * timestamps converted through TimestampAdapter.
 */
package components.agent.sync;

import components.base.mapper.TimestampAdapter;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Sync failure reported to the server (/sync/syncException) as XML.
 */
@XmlRootElement
public class SyncException {

    public String message;
    public String trace;
    public String agentId;
    /**
     * The adapter annotation applies only to the field directly under it, so each timestamp
     * carries its own.
     */
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public Timestamp downSyncTimestamp;
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public Timestamp errorTimestamp;
}
