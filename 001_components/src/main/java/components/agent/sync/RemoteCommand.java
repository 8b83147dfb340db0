/*
 * One remote command entry: the command kind, the device and toner it targets, a long, an int and
 * a string value, and a record time converted by TimestampAdapter.
 */
package components.agent.sync;

import components.agent.handler.CommandHandler;
import components.base.mapper.TimestampAdapter;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class RemoteCommand {

    public String deviceId;
    public String tonerId;
    public long longValue;
    public int intValue;
    public String stringValue;
    public CommandHandler.CommandEnum remoteCmd;
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public Timestamp recordTimestamp;
}
