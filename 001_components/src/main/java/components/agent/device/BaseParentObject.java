/*
 * Abstract base for objects that keep an untyped link to an owning object next to the lock
 * inherited from ReadWriteLockObject; the link is set by the constructor or setParent.
 */
package components.agent.device;

import components.common.objects.ReadWriteLockObject;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public abstract class BaseParentObject extends ReadWriteLockObject {

	/**
	 * Kept out of XML output, so marshalling never follows the link to the owner.
	 */
	@XmlTransient
	public Object parent = null;

	public BaseParentObject(Object parent) {
		super();
		this.parent = parent;
	}

	public BaseParentObject() {
		super();
	}

	@Override
	protected void finalize() throws Throwable {
		// The owner link is dropped before the inherited finalization runs.
		this.parent = null;
		super.finalize();
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}
}
