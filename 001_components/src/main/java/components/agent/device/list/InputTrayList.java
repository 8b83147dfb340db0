/*
 * Keeps a device's input trays as a list tied to a parent NetworkDevice. It merges tray data
 * either from a fresh reading matched by trayIndex (addReplace) or from another list matched by
 * trayId (sync).
 */
package components.agent.device.list;

import components.agent.device.InputTray;
import components.agent.device.NetworkDevice;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.common.log.LogManager;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class InputTrayList extends BaseParentList<InputTray> {
    /**
     * JAXB needs a no-argument constructor to unmarshal this root element.
     */
    private InputTrayList() {
        super();
    }

    public InputTrayList(NetworkDevice parent) {
        super(parent);
    }

    /**
     * A tray with an existing trayIndex inherits the old trayId and takes its slot; if that
     * inherited id is null or empty as judged by isNullOrEmpty0, the new tray is neither stored
     * nor added. An unseen index is appended.
     */
    public void addReplace(InputTray tray) throws InterruptedException {
        InputTray old = getByIndex(tray.trayIndex);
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

    public void replace(InputTray tray) throws InterruptedException {
        getWriteLock();
        try {
            // The slot is found by trayId, which must be present, or remove(-1) throws.
            int idx = indexOf(getById(tray.trayId));
            this.remove(idx);
            this.add(idx, tray);
        } finally {
            releaseWriteLock();
        }
    }

    public InputTray getByIndex(int trayIndex) throws InterruptedException {
        getReadLock();
        try {
            for (InputTray t : this) {
                if (t.trayIndex == trayIndex) {
                    return t;
                }
            }
            return null;
        } finally {
            releaseReadLock();
        }
    }

    public InputTray getById(String trayId) throws InterruptedException {
        getReadLock();
        try {
            for (InputTray t : this) {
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
     * Remote trays whose trayId is absent locally are appended; this includes every tray with a
     * null id, since getById never matches null. Existing trays are passed to BeanUtils.copyObject
     * only when reverse is set; otherwise they are left as they are.
     */
    public void sync(InputTrayList remote, boolean reverse) throws Exception {

        for (InputTray tray : remote) {
            InputTray local = getById(tray.trayId);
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
