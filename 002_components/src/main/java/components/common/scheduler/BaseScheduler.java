package components.common.scheduler;

import java.util.logging.Logger;

/**
 * Base of the agent's named schedulers.
 */
public class BaseScheduler extends TaskScheduler {

	public BaseScheduler(Logger log, String name) {
		super(log, name);
	}
}
