/*
 * Keeps one value per thread in a concurrent map keyed by Thread, so values of all threads can be
 * listed or cleared from any thread; each value replaced or removed is passed to the optional
 * listener.
 */
package components.base.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A per-thread value whose values of all threads can be listed and cleared; a listener is told of
 * every value removed.
 */
public class CleanableThreadLocal<T> {

	public interface RemoveListener<T> {
		void threadVarRemoved(T value);
	}

	/**
	 * Entries hold their Thread and value until set(null), remove or clear drops them, even after
	 * that thread has ended.
	 */
	private final Map<Thread, T> values = new ConcurrentHashMap<Thread, T>();
	private final RemoveListener<T> listener;

	public CleanableThreadLocal() {
		this(null);
	}

	public CleanableThreadLocal(RemoveListener<T> listener) {
		this.listener = listener;
	}

	public T get() {
		return values.get(Thread.currentThread());
	}

	public void set(T value) {
		// Null removes the entry; both remove and put return the previous value, so either path
		// yields what was replaced.
		T old = value == null ? values.remove(Thread.currentThread()) : values.put(Thread.currentThread(), value);
		// Setting the same object again does not notify the listener.
		if (old != null && old != value && listener != null)
			listener.threadVarRemoved(old);
	}

	public void remove() {
		set(null);
	}

	public List<T> getValues() {
		return new ArrayList<T>(values.values());
	}

	public void clear() {
		// Iterates over a snapshot of the threads; if a thread removed its own value meanwhile,
		// remove returns null and no listener call is made.
		for (Thread thread : new ArrayList<Thread>(values.keySet())) {
			T old = values.remove(thread);
			if (old != null && listener != null)
				listener.threadVarRemoved(old);
		}
	}
}
