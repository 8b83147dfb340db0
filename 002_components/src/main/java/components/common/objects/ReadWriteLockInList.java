/*
 * Wraps a list, an ArrayList by default, whose changing methods and count each synchronize on this
 * object's monitor.
 */
package components.common.objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReadWriteLockInList<T> extends ReadWriteLockObject {
	protected List<T> data = new ArrayList<>();

	/**
	 * Returns the live list itself, so iterating or changing it outside these methods has no
	 * synchronization.
	 */
	public synchronized List<T> getData() {
		return data;
	}

	public synchronized void setData(List<T> data) {
		this.data = data;
	}

	public synchronized void clear() {
		this.data.clear();
	}

	public synchronized void add(T data) {
		this.data.add(data);
	}

	public synchronized void addAll(Collection<? extends T> data) {
		this.data.addAll(data);
	}

	public synchronized void remove(T data) {
		this.data.remove(data);
	}

	public synchronized void remove(int index) {
		this.data.remove(index);
	}

	public synchronized int count() {
		return this.data.size();
	}
}
