package components.agent.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import components.agent.configuration.MibConfig;
import components.agent.device.enums.HostDeviceTypes;
import components.snmp.MibTranslator;
import components.snmp.SnmpAPI;
import components.snmp.SnmpConfiguration;
import components.snmp.SnmpException;
import components.snmp.SnmpPDU;
import components.snmp.SnmpRequest;
import components.snmp.SnmpResult;
import java.io.File;
import java.net.DatagramSocket;
import java.util.concurrent.TimeoutException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import printer.SnmpPrinter;

/**
 * The agent's SNMP path (MIB translator with the shipped MIBs, components.snmp request and API, as
 * SnmpCore sets them up) against the printer stand-in on loopback.
 */
class SnmpPrinterTest {

	static SnmpPrinter printer;
	static int port;
	static MibTranslator translator;
	static SnmpAPI api;

	@BeforeAll
	static void start() throws Exception {
		port = freePort();
		printer = new SnmpPrinter(new File(SnmpPrinterTest.class.getResource("/printer/printer.txt").toURI()).getPath(), "public");
		printer.start(port);
		// as SnmpCore.initSnmpAPI: translator on the mibs folder, the configured MIB files, then the API
		translator = MibTranslator.getNewInstance(new File(SnmpPrinterTest.class.getResource("/mibs").toURI()).getPath());
		for (String mibFile : new MibConfig().getMibFiles())
			translator.loadMibFile(mibFile);
		api = SnmpAPI.getNewInstance(translator);
	}

	@AfterAll
	static void stop() throws Exception {
		printer.stop();
		api.discard();
		translator.discard();
	}

	static int freePort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}

	static SnmpRequest request(int port) throws Exception {
		SnmpConfiguration config = new SnmpConfiguration();
		config.setSnmpPort(port);
		config.setSnmpTimeout(1000);
		config.setMaxRetries(0);
		SnmpRequest request = api.getNewRequestInstance(config);
		request.setTarget("127.0.0.1");
		request.setBroadcast(false);
		request.openSession(false);
		return request;
	}

	@Test
	void readsModelSerialPageCounterAndTonerLevels() throws Exception {
		SnmpRequest request = request(port);
		try {
			String type = request.addOID("hrDeviceType.1");
			String model = request.addOID("hrDeviceDescr.1");
			String serial = request.addOID("printmib.prtGeneral.prtGeneralTable.prtGeneralEntry.prtGeneralSerialNumber.1");
			String pages = request.addOID("prtMarkerLifeCount.1.1");
			SnmpResult result = api.snmpGet(request);
			assertEquals(translator.translateToNumbers(HostDeviceTypes.Printer.getOID()), ((SnmpPDU) result.getResultList().get(type)).getValue());
			assertEquals("Example Laser C400", ((SnmpPDU) result.getResultList().get(model)).getValue());
			assertEquals("XC4A012345", ((SnmpPDU) result.getResultList().get(serial)).getValue());
			assertEquals(48213L, ((SnmpPDU) result.getResultList().get(pages)).getValueAsLong());

			// toner levels: a walk of the supplies level column named as in the model definitions
			request.resetOIDs();
			request.addOID("printmib.prtMarkerSupplies.prtMarkerSuppliesTable.prtMarkerSuppliesEntry.prtMarkerSuppliesLevel");
			result = api.snmpWalk(request);
			assertEquals(5, result.getResultList().size());
			assertEquals(15, ((SnmpPDU) result.getResultList().get(".1.3.6.1.2.1.43.11.1.1.9.1.4")).getValueAsInt());
		} finally {
			request.closeSession();
		}
	}

	@Test
	void silentAddressEndsInTimeout() throws Exception {
		SnmpRequest request = request(freePort());
		try {
			request.addOID("sysDescr.0");
			SnmpException e = assertThrows(SnmpException.class, () -> api.snmpGet(request));
			assertInstanceOf(TimeoutException.class, e.getCause());
		} finally {
			request.closeSession();
		}
	}
}
