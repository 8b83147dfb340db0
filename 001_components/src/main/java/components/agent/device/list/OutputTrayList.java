/*
 * Tracks a network device's output trays as a child list of that device. It keeps them current
 * from device readings keyed by trayIndex, or from another list keyed by trayId.
 */
package components.agent.device.list;

import components.agent.device.NetworkDevice;
import components.agent.device.OutputTray;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.common.log.LogManager;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class OutputTrayList extends BaseParentList<OutputTray> {
    /**
     * JAXB unmarshalling requires this no-argument constructor; code that builds a list for a
     * device uses the other one.
     */
    private OutputTrayList() {
        super();
    }

    public OutputTrayList(NetworkDevice parent) {
        super(parent);
    }

    /**
     * Example: a reading for trayIndex 2, when a tray with index 2 already exists, takes over that
     * tray's trayId and its position. When the old trayId is null or empty per isNullOrEmpty0, the
     * reading is discarded. A new index is appended.
     */
    public void addReplace(OutputTray tray) throws InterruptedException {
        OutputTray old = getByIndex(tray.trayIndex);
        getWriteLock();
        try {
            if (old != null) {
                tray.trayId = old.trayId;
                if (!StringUtils.isNullOrEmpty0(tray.trayId)) {
                    replace(tray);
                }
            } else {
                this.add(tray);
            }
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * The position is found by trayId, which must already be in the list, or remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public void replace(OutputTray tray) throws InterruptedException {
        getWriteLock();
        try {
            int idx = indexOf(getById(tray.trayId));
            this.remove(idx);
            this.add(idx, tray);
        } finally {
            releaseWriteLock();
        }
    }

    public OutputTray getByIndex(int trayIndex) throws InterruptedException {
        getReadLock();
        try {
            for (OutputTray t : this) {
                if (t.trayIndex == trayIndex) {
                    return t;
                }
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    public OutputTray getById(String trayId) throws InterruptedException {
        getReadLock();
        try {
            for (OutputTray t : this) {
                if (t.trayId != null && t.trayId.equals(trayId)) {
                    return t;
                }
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    /**
     * A remote tray is appended when no local tray has its trayId, which covers every remote tray
     * with a null id. A matching local tray is changed only through BeanUtils.copyObject, and only
     * when reverse is true.
     */
    public void sync(OutputTrayList remote, boolean reverse) throws Exception {

        for (OutputTray tray : remote) {
            OutputTray local = getById(tray.trayId);
            if (local == null) {
                getWriteLock(LogManager.logger.getLogSync());
                try {
                    this.add(tray);
                } finally {
                    releaseWriteLock(LogManager.logger.getLogSync());
                }
            } else {
                if (reverse) {
                    BeanUtils.copyObject(tray, local, true);
                }
            }
        }
    }

}
