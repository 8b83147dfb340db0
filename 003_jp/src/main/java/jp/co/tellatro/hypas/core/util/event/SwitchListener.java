/*
 * Callback that Switch calls on each registered listener when firing terminate.
 */
package jp.co.tellatro.hypas.core.util.event;

import java.util.EventListener;

public interface SwitchListener extends EventListener {
	public void terminateThread(SwitchEvent e);
}
