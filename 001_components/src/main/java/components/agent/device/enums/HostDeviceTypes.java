/*
 * Pairs each host device code with the symbolic hrDeviceTypes OID path from HOST-RESOURCES-MIB and
 * looks up constants by either one. Unlike most lookups in this package, both get methods return
 * null when nothing matches, so a caller gets null and needs to check for it. The OBJECT shape
 * makes Jackson write the value, OID and name getters for each constant.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum HostDeviceTypes {

	Other(1,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceOther"),
	Unknown(2,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceUnknown"),
	Processor(3,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceProcessor"),
	Network(4,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceNetwork"),
	Printer(5,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDevicePrinter"),
	DiskStorage(6,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceDiskStorage"),
	Video(7,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceVideo"),
	Audio(8,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceAudio"),
	Coprocessor(9,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceCoprocessor"),
	Keyboard(10,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceKeyboard"),
	Modem(11,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceModem"),
	ParallelPort(12,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceParallelPort"),
	Pointing(13,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDevicePointing"),
	SerialPort(14,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceSerialPort"),
	Tape(15,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceTape"),
	Clock(16,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceClock"),
	VolatileMemory(17,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceVolatileMemory"),
	NonVolatileMemory(18,".iso.org.dod.internet.mgmt.mib-2.host.hrDevice.hrDeviceTypes.hrDeviceNonVolatileMemory")
	;

	private int value;
	private String typeOID;

	public int getValue() {
		return value;
	}

	public String getOID() {
		return typeOID;
	}

	public String getName() {
		return name();
	}

	private HostDeviceTypes(int value, String oid) {
		this.value = value;
		this.typeOID = oid;
	}

	/**
	 * Codes run from 1 to 18 with no gaps, so 0, negative numbers and anything above 18 return
	 * null.
	 */
	public static HostDeviceTypes get(int value) {
		for (HostDeviceTypes item : values()) {
			if (item.value == value) return item;
		}
		return null;
	}

	/**
	 * The match is an exact string comparison against the dotted symbolic name with its leading
	 * dot, so a numeric OID string, a name without the leading dot, or null itself returns null.
	 */
	public static HostDeviceTypes get(String oid) {
		for (HostDeviceTypes item : values()) {
			if (item.typeOID.equals(oid)) return item;
		}
		return null;
	}

}
