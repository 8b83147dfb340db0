package components.common.notifications;

import components.common.objects.ReadWriteLockList;

/**
 * The notifications waiting to be sent.
 */
public class NotificationQueue extends ReadWriteLockList<NotificationBase> {

	private static final long serialVersionUID = 1L;

	public NotificationQueue() {
	}

	/**
	 * A copy holding the same notifications.
	 */
	public NotificationQueue(NotificationQueue queue) {
		// A shallow copy: both queues hold the same notification objects.
		addAll(queue);
	}
}
