package agent.watchdog;

import java.lang.reflect.Proxy;
import java.util.logging.Logger;

import components.common.log.ILogHandler;
import components.common.log.LogManager;

/**
 * Start class of the watchdog service (start and stop are the service's start and stop methods).
 */
public class Main {

	private static Watchdog watchdog;

	public static void main(String[] args) throws InterruptedException {
		start(args);
	}

	/**
	 * Starts the watchdog and returns when stop is called.
	 */
	public static void start(String[] args) throws InterruptedException {
		// The agent's config classes log through LogManager.logger; here all of it goes to the
		// watchdog's log.
		LogManager.logger = (ILogHandler) Proxy.newProxyInstance(ILogHandler.class.getClassLoader(), new Class<?>[] { ILogHandler.class },
				(proxy, method, methodArgs) -> method.getReturnType() == Logger.class ? Logger.getLogger("watchdog") : null);
		watchdog = new Watchdog();
		// The monitor is held while watchdog.start runs, so a notify from another thread cannot
		// come before wait begins. start returns only after a notify on the watchdog object.
		synchronized (watchdog) {
			watchdog.start();
			watchdog.wait();
		}
	}

	public static void stop(String[] args) {
		watchdog.stop();
	}
}
