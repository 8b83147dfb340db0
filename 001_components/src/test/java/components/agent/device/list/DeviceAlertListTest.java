package components.agent.device.list;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import components.agent.configuration.SystemConfig;
import components.agent.device.DeviceAlert;
import components.agent.device.NetworkDevice;
import components.agent.device.enums.AlertCodes;
import components.agent.handler.LogHandler;
import components.common.log.LogManager;

class DeviceAlertListTest {

	@TempDir
	Path dir;

	@Test
	void levelAlertsOfADeviceNoTrackingHasRunOnSinceTheStartAreHandled() throws Exception {
		// The folder is per test, so the static logger is set here rather than once for the class.
		LogManager.logger = new LogHandler(new SystemConfig(dir.toString()));
		// a device as the store loads it at the start: no update options until a tracking task sets them
		NetworkDevice device = new NetworkDevice("agent1");
		device.deviceId = "d1";
		device.initPrintDevice();
		DeviceAlert low = new DeviceAlert(device);
		// A toner-almost-empty code gives handleLevelAlerts a level alert to work on.
		low.alertCode = AlertCodes.markerTonerAlmostEmpty.getValue();
		device.printDevice.alerts.add(low);
		// Guards the precondition: the check must cope with updateOptions still being null, and
		// the test would prove nothing on a device that already has them.
		assertNull(device.updateOptions);
		// a trap's alerts end in this check (SnmpCore.handleTrap -> updateAlerts)
		assertDoesNotThrow(() -> device.printDevice.alerts.handleLevelAlerts(null));
	}
}
