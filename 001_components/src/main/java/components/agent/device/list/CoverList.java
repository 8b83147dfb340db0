/*
 * Stores a device's covers and keeps them in step with incoming data. addReplace finds an existing
 * cover by coverIndex and swaps the new one into its position by coverId, or appends it if no
 * cover has that index. sync appends remote covers whose coverId is not found locally. Lookups
 * take the read lock and changes take the write lock, each released in finally.
 */
package components.agent.device.list;

import components.agent.device.Cover;
import components.agent.device.NetworkDevice;
import components.base.utils.StringUtils;
import components.common.log.LogManager;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class CoverList extends BaseParentList<Cover> {

    private CoverList() {
    }

    public CoverList(NetworkDevice parent) {
        super(parent);
    }

    public void addReplace(Cover newCover) throws InterruptedException {

        // An existing cover at the same index hands its coverId to the new one, so the replacement
        // keeps the stored identity.
        Cover oldCover = getByIndex(newCover.coverIndex);

        if (oldCover != null) {
            newCover.coverId = oldCover.coverId;
            // When the copied id is null or empty per isNullOrEmpty0, the list is left unchanged
            // and the new cover is not stored.
            if (!StringUtils.isNullOrEmpty0(newCover.coverId))
                replace(newCover);
        } else {
            getWriteLock();
            try {
                add(newCover);
            } finally {
                releaseWriteLock();
            }
        }
    }

    public void replace(Cover newCover) throws InterruptedException {

        getWriteLock();
        try {
            // The position is found under the write lock (getById's read lock is reentrant here).
            int pos = indexOf(getById(newCover.coverId));
            // Removing and re-adding at the same position keeps the order of the other covers
            // unchanged.
            remove(pos);
            add(pos, newCover);
        } finally {
            releaseWriteLock();
        }
    }

    public Cover getByIndex(int coverIndex) throws InterruptedException {

        getReadLock();
        try {

            for (Cover item : this)
                if (item.coverIndex == coverIndex)
                    return item;

            return null;

        } finally {
            releaseReadLock();
        }
    }

    public Cover getById(String coverId) throws InterruptedException {

        getReadLock();
        try {

            // Covers not stored yet have a null coverId and never match.
            for (Cover item : this)
                if (item.coverId != null && item.coverId.equals(coverId))
                    return item;

            return null;

        } finally {
            releaseReadLock();
        }
    }

    // Adds remote covers that are not present locally
    public void sync(CoverList remoteList) throws InterruptedException {

        // A remote cover with a null coverId matches no local item, so getById returns null and
        // that cover is always added.
        for (Cover remoteItem : remoteList) {

            Cover item = getById(remoteItem.coverId);
            if (item == null) {

                // Each missing item is added under its own write lock, so the lock is released
                // between items.
                getWriteLock(LogManager.logger.getLogSync());
                try {

                    add(remoteItem);

                } finally {
                    releaseWriteLock(LogManager.logger.getLogSync());
                }
            }
        }
    }
}
