/*
 * List of RemoteCommand entries that refuses duplicates in add and addAll, and offers filters and
 * a priority sort. Each filter builds a new list holding the matching entries by reference and
 * leaves this list unchanged. add and addAll call getByCmd(RemoteCommand) to decide whether an
 * equal entry is already stored.
 */
package components.agent.sync;

import components.agent.handler.CommandHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("serial")
public class RemoteCommandList extends ArrayList<RemoteCommand> {

    /**
     * Command kinds are compared by enum identity. No match yields an empty list, never null.
     */
    public RemoteCommandList getByCmd(CommandHandler.CommandEnum cmd) {
        RemoteCommandList result = new RemoteCommandList();
        for (RemoteCommand r : this) {
            if (r.remoteCmd == cmd)
                result.add(r);
        }
        return result;
    }

    /**
     * A null deviceId argument matches nothing. A stored entry with the same command but a null
     * deviceId throws NullPointerException.
     */
    public RemoteCommandList getByCmdDeviceId(CommandHandler.CommandEnum cmd, String deviceId) {
        RemoteCommandList result = new RemoteCommandList();
        for (RemoteCommand r : this) {
            if (r.remoteCmd == cmd && r.deviceId.equals(deviceId))
                result.add(r);
        }
        return result;
    }

    /**
     * The checks short-circuit in order. An entry whose command and device match but whose tonerId
     * is null therefore throws NullPointerException.
     */
    public RemoteCommandList getByCmdDeviceIdTonerId(CommandHandler.CommandEnum cmd, String deviceId, String tonerId) {
        RemoteCommandList result = new RemoteCommandList();
        for (RemoteCommand r : this) {
            if (r.remoteCmd == cmd && r.deviceId.equals(deviceId) && r.tonerId.equals(tonerId))
                result.add(r);
        }
        return result;
    }

    /**
     * Duplicate test used by add and addAll. It compares command, device, toner and string value,
     * but not longValue, intValue or the timestamp. A null deviceId in a stored entry throws; a null
     * toner id or string value matches only null.
     */
    public RemoteCommandList getByCmd(RemoteCommand cmd) {
        RemoteCommandList result = new RemoteCommandList();
        for (RemoteCommand r : this) {
            if (r.remoteCmd == cmd.remoteCmd && r.deviceId.equals(cmd.deviceId) &&
                    (r.tonerId == null ? cmd.tonerId == null : r.tonerId.equals(cmd.tonerId)) &&
                    (r.stringValue == null ? cmd.stringValue == null : r.stringValue.equals(cmd.stringValue)))
                result.add(r);
        }
        return result;
    }

    /**
     * Sorts in place by ascending prio of each command kind and returns this same list; for
     * example, a prio 1 entry moves before a prio 3 entry. Collections.sort is stable, so entries
     * with equal prio keep their insertion order. Any entry with a null remoteCmd throws.
     */
    public RemoteCommandList sortByPrio() {
        Collections.sort(this, new Comparator<RemoteCommand>() {
            public int compare(RemoteCommand o1, RemoteCommand o2) {
                if (o1.remoteCmd.prio < o2.remoteCmd.prio)
                    return -1;
                else if (o1.remoteCmd.prio > o2.remoteCmd.prio)
                    return 1;
                else
                    return 0;
            }
        });
        return this;
    }

    @Override
    public boolean add(RemoteCommand cmd) {
        // Example: if an entry for command X on device D with no toner or string value is stored,
        // adding another such X for D with a different intValue returns false. The new entry is
        // not stored, because the duplicate test ignores intValue.
        RemoteCommandList result = getByCmd(cmd);
        if (result.size() == 0) {
            return super.add(cmd);
        } else {
            return false;
        }
    }

    @Override
    public boolean addAll(Collection<? extends RemoteCommand> cmds) {
        for (RemoteCommand cmd : cmds) {
            RemoteCommandList result = getByCmd(cmd);
            if (result.size() == 0) {
                super.add(cmd);
            }
        }
        return true;
    }

}
