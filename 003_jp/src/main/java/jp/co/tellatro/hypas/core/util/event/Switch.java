/*
 * Keeps a list of switch listeners and fires terminate events to each of them.
 */
package jp.co.tellatro.hypas.core.util.event;

import java.util.Enumeration;
import java.util.Vector;

public class Switch {
	private final Vector listeners = new Vector();

	public void addSwitchListener(SwitchListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeSwitchListener(SwitchListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Iterates over a clone, so listeners added or removed during a callback do not change this
	 * delivery.
	 */
	public void fireTerminateEvent(SwitchEvent e) {
		Vector listenersCopy;

		/* イベント・リスナ・リスト複製 */
		listenersCopy = (Vector)listeners.clone();

		/* イベントを発行 */
		for (Enumeration e2 = listenersCopy.elements(); e2.hasMoreElements();) {
			((SwitchListener)e2.nextElement()).terminateThread(e);
		}
	}

}
