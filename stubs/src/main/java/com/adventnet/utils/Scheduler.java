/*
 * Stand-in for the library's task scheduler (com.adventnet.utils.Scheduler): a named thread that runs
 * each scheduled task once at its time.
 */
package com.adventnet.utils;

import java.applet.Applet;
import java.util.Date;
import java.util.Vector;

public class Scheduler extends Thread {

	private final Vector tasks = new Vector();

	private Scheduler(String name) {
		super(name);
		setDaemon(true);
	}

	public static Scheduler createScheduler(String name) {
		return new Scheduler(name);
	}

	public static Scheduler createScheduler(Applet applet, String name) {
		return new Scheduler(name);
	}

	public synchronized void scheduleTask(Runnable task, Date time) {
		tasks.addElement(new Object[] { task, time });
		notifyAll();
	}

	public synchronized void removeTask(Runnable task) {
		for (int i = tasks.size() - 1; i >= 0; i--)
			if (((Object[]) tasks.elementAt(i))[0] == task)
				tasks.removeElementAt(i);
	}

	@Override
	public void run() {
		while (true) {
			Runnable due = null;
			synchronized (this) {
				long next = Long.MAX_VALUE;
				for (int i = 0; i < tasks.size() && due == null; i++) {
					Object[] t = (Object[]) tasks.elementAt(i);
					long at = ((Date) t[1]).getTime();
					if (at <= System.currentTimeMillis()) {
						due = (Runnable) t[0];
						tasks.removeElementAt(i);
					} else {
						next = Math.min(next, at);
					}
				}
				if (due == null) {
					try {
						wait(next == Long.MAX_VALUE ? 0 : Math.max(1, next - System.currentTimeMillis()));
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			if (due != null)
				due.run();
		}
	}
}
