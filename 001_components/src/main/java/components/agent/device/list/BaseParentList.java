/*
 * Keeps a thread-safe list tied to an owning object, and pushes a new owner down to the items that
 * track their own parent.
 */
package components.agent.device.list;

import components.agent.device.BaseParentObject;
import components.common.objects.ReadWriteLockList;

import javax.xml.bind.annotation.XmlTransient;

// Simple list object with a reference to a parent. ReadWriteLockList is extended to provide thread-safety.
public class BaseParentList<T> extends ReadWriteLockList<T> {

    @XmlTransient
    public Object parent = null;

    protected BaseParentList() {
    }

    public BaseParentList(Object parent) {
        this.parent = parent;
    }

    @Override
    protected void finalize() throws Throwable {

        parent = null;

        super.finalize();
    }

    public void setParent(Object parent) {

        this.parent = parent;

        // Only items whose direct superclass is BaseParentObject get the new parent; deeper
        // subclasses and other item types keep theirs.
        for (T item : this)
            if (item.getClass().getSuperclass().equals(BaseParentObject.class))
                ((BaseParentObject) item).setParent(parent);
    }
}
