/*
 * LogManager whose public reset is a no-op; resetFinally performs the real reset.
 */
package components.common.log;

public class MyLogManager extends java.util.logging.LogManager {
	@Override
	public void reset() {
	}

	private void reset0() {
		super.reset();
	}

	public void resetFinally() {
		reset0();
	}
}
