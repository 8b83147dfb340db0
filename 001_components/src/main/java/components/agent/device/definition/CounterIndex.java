/*
 * Resolves, caches and applies up to six numeric SNMP index values per network device, which are
 * substituted into counter oids that contain the placeholders #1 to #6. getCounterIndex picks a
 * strategy: getCounterIndexMode1 probes a numeric range with snmpGet calls, and
 * getCounterIndexMode2 walks a device-type table and a device-index table and matches their
 * values. Both first load the device's .ctx XML file from the configured ctx cache path, resolve
 * only slots still at -2, and write the object back, so a result survives between runs until
 * resetCtx or cleanCounterIndexes discards it. prepareOid applies the indexes to an oid, and
 * validateCtx checks collected counters against the usage flags recorded during mode 2 resolution.
 */
package components.agent.device.definition;

import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.base.mapper.XMLMapper;
import components.base.utils.PathUtils;
import components.base.utils.StringUtils;
import components.snmp.SnmpAPI;
import components.snmp.SnmpException;
import components.snmp.SnmpPDU;
import components.snmp.SnmpRequest;
import components.snmp.SnmpResult;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

/**
 * <pre>
 * 
 * holds the counter indexes of a device, cached as a .ctx xml file per device id
 * 
 * &#64;XmlRootElement tells that this class must be bind as Xml root element
 * </pre>
 * 
 *
 */
@XmlRootElement
public class CounterIndex
{
	/**
	 * Captures everything after the last dot of an oid, because the leading .* is greedy; for
	 * "1.3.6.1.4" group 1 is "4". getMatchingIndex uses this as the row suffix of a walked table
	 * entry.
	 */
	private static Pattern indexPattern = Pattern.compile("^.*\\.(.*$)");

	/**
	 * Names the cache file used by save. Mode 1 and mode 2 copy it from the device when they
	 * create a new object, and resetCtx saves under it.
	 */
	public String deviceId;

	/**
	 * Only mode 2 sets this to 2, and only on a newly created object; nothing in this class reads
	 * it back, so it is only persisted in the .ctx file.
	 */
	public int mode = 1; // 1= default, 2=special
	/**
	 * Slot states used by every method below: -2 means not yet resolved (the default and the state
	 * after resetCtx), -1 means resolution was attempted without a match, and 0 or more is the
	 * resolved index. When a cached object is loaded, only slots at -2 are resolved again, so a -1
	 * persists until resetCtx.
	 */
	public int counterIndex1 = -2;
	public int counterIndex2 = -2;
	public int counterIndex3 = -2;
	public int counterIndex4 = -2;
	public int counterIndex5 = -2;
	public int counterIndex6 = -2;

	// use this variable to validate loaded counterIndexes
	public boolean usesPrinterIndex = false;
	/**
	 * The usage flags are set to true only by getCounterIndexMode2, when a printer, copier, fax or
	 * scanner counter oid contains "#". Nothing here sets them back to false, not even resetCtx;
	 * validateCtx checks a category's total only when its flag is true.
	 */
	public boolean usesFaxIndex = false;
	public boolean usesCopierIndex = false;
	public boolean usesScannerIndex = false;

	/**
	 * <pre>
	 * saves this object into an xml file
	 * </pre>
	 * 
	 * @param path
	 *            the base path of the xml file
	 * @param deviceId
	 *            deviceId
	 * @throws XMLStreamException
	 *             error while streaming the xml file
	 * @throws IOException
	 *             error while writing to the xml file
	 */
	private void save(final String path, final String deviceId) throws XMLStreamException, IOException
	{
		// A null or empty device id writes nothing, so such a device gets no cache file and load
		// returns null for it on every later mode 1 or mode 2 call.
		if (!StringUtils.isNullOrEmpty(deviceId))
		{
			// The name is the device id plus ".ctx" inside the cache directory; load builds the
			// identical path, so the two must change together.
			File ctxFile = new File(path + "/" + deviceId + ".ctx");
			XMLMapper.toXMLFile(this, ctxFile.getAbsolutePath());
		}
	}

	/**
	 * <pre>
	 * loads the object from an xml file
	 * </pre>
	 * 
	 * @param path
	 *            the base path of the xml file
	 * @param deviceId
	 *            deviceId
	 * @return the filled object
	 * @throws XMLStreamException
	 *             error while streaming the xml file
	 * @throws IOException
	 *             error while reading the xml file
	 */
	private static CounterIndex load(final String path, final String deviceId) throws XMLStreamException, IOException
	{
		if (!StringUtils.isNullOrEmpty(deviceId))
		{
			File ctxFile = new File(path + "/" + deviceId + ".ctx");
			// A missing file yields null, which both mode methods treat as a request to create a
			// fresh object and resolve every defined slot.
			if (ctxFile.exists())
			{
				return XMLMapper.fromXMLFile(ctxFile.getAbsolutePath(), CounterIndex.class);
			}
		}
		return null;
	}

	/**
	 * <pre>
	 * cleans all counterIndexes
	 * </pre>
	 */
	public static void cleanCounterIndexes()
	{
		// Resolves the cache directory through the agent configuration of
		// ConfigManager.currentConfig, the same lookup the mode methods and resetCtx use, so all
		// of them work on one directory.
		String ctxPath = AgentManager.getInstance().getConfigHandler(ConfigManager.currentConfig.getAgentId())
				.getSystemConfig().getCtxCachePath();

		// delete files from the ctx cache path
		PathUtils.delete(ctxPath, true, true);
	}

	/**
	 * <pre>
	 * prepares / repairs the applied oid so it matches all index matching values
	 * </pre>
	 * 
	 * @param oid
	 *            the oid which has to be changed
	 * @return the changed oid
	 */
	public String prepareOid(String oid)
	{
		// Each pair of branches replaces placeholder #n with the resolved slot value, or with 0
		// when the slot is -1 or -2; String.replace replaces every occurrence. A null or empty oid
		// fails both conditions of every pair and is returned unchanged. Example: counterIndex1 =
		// 3 and counterIndex2 = -1 turn "1.2.#1.7.#2" into "1.2.3.7.0".
		if (counterIndex1 > -1 && !StringUtils.isNullOrEmpty(oid))
		{
			oid = oid.replace("#1", String.valueOf(counterIndex1));
		}
		else if (counterIndex1 <= -1 && !StringUtils.isNullOrEmpty(oid))
		{
			oid = oid.replace("#1", String.valueOf(0));
		}
		if (counterIndex2 > -1 && !StringUtils.isNullOrEmpty(oid))
		{
			oid = oid.replace("#2", String.valueOf(counterIndex2));
		}
		else if (counterIndex2 <= -1 && !StringUtils.isNullOrEmpty(oid))
		{
			oid = oid.replace("#2", String.valueOf(0));
		}
		if (counterIndex3 > -1 && !StringUtils.isNullOrEmpty(oid))
		{
			oid = oid.replace("#3", String.valueOf(counterIndex3));
		}
		else if (counterIndex3 <= -1 && !StringUtils.isNullOrEmpty(oid))
		{
			oid = oid.replace("#3", String.valueOf(0));
		}
		if (counterIndex4 > -1 && !StringUtils.isNullOrEmpty(oid))
		{
			oid = oid.replace("#4", String.valueOf(counterIndex4));
		}
		else if (counterIndex4 <= -1 && !StringUtils.isNullOrEmpty(oid))
		{
			oid = oid.replace("#4", String.valueOf(0));
		}
		if (counterIndex5 > -1 && !StringUtils.isNullOrEmpty(oid))
		{
			oid = oid.replace("#5", String.valueOf(counterIndex5));
		}
		else if (counterIndex5 <= -1 && !StringUtils.isNullOrEmpty(oid))
		{
			oid = oid.replace("#5", String.valueOf(0));
		}
		if (counterIndex6 > -1 && !StringUtils.isNullOrEmpty(oid))
		{
			oid = oid.replace("#6", String.valueOf(counterIndex6));
		}
		else if (counterIndex6 <= -1 && !StringUtils.isNullOrEmpty(oid))
		{
			oid = oid.replace("#6", String.valueOf(0));
		}
		return oid;
	}

	/**
	 * gets or creates a CounterIndex for the applied device id
	 * 
	 * @param snmpAPI
	 *            SnmpAPI
	 * @param request
	 *            SnmpRequest
	 * @param device
	 *            NetworkDevice
	 * @return the CounterIndex for that device id
	 * @throws UnknownHostException
	 *             unknown host
	 * @throws SnmpException
	 *             snmp error
	 * @throws Exception
	 *             an exception has occured
	 */
	public static CounterIndex getCounterIndex(SnmpAPI snmpAPI, SnmpRequest request, NetworkDevice device,
			DeviceDefinition deviceDefinition) throws UnknownHostException, SnmpException, Exception
	{
		// if none of the index variables have a value, then return an empty CounterIndex
		if (StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex1)
				&& StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex2)
				&& StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex3)
				&& StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex4)
				&& StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex5)
				&& StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex6))
		{
			// With no index oid defined there is nothing to resolve, so a fresh object with every
			// slot at -2 is returned without touching the cache or the network; prepareOid on it
			// writes 0 for every placeholder.
			return new CounterIndex();
		}
		else if (device.counterIdx != null)
		{
			// An object already attached to the device takes precedence over the file cache and
			// the network; this class never assigns device.counterIdx itself.
			return device.counterIdx;
		}
		else if (!StringUtils.isNullOrEmpty(deviceDefinition.startCounterIndex)
				&& !StringUtils.isNullOrEmpty(deviceDefinition.endCounterIndex))
		{
			// default behaviour -> 1 - n
			return getCounterIndexMode1(snmpAPI, request, device, deviceDefinition);
		}
		else
		{
			// special behaviour
			return getCounterIndexMode2(snmpAPI, request, device, deviceDefinition);
		}
	}

	/**
	 * returns the index of the first walked device type whose value equals deviceTypeOid, mapped through the
	 * walked device indices when present, or -1 if none matches
	 */
	private static int getMatchingIndex(SnmpResult resultTypes, SnmpResult resultIndices, String deviceTypeOid,
			String indexOid)
	{
		// Visits the walked type rows in the iteration order of getResultList's map and stops at
		// the first row whose value equals deviceTypeOid exactly, so among duplicate matching rows
		// only the first visited counts.
		for (SnmpPDU s : resultTypes.getResultList().values())
		{
			if (s.getValue() != null && s.getValue().equals(deviceTypeOid))
			{
				Matcher matcher = indexPattern.matcher(s.getOidNumber());
				matcher.find();

				// The row suffix after the last dot is the default index; parseInt throws
				// NumberFormatException if the suffix is not numeric.
				int index = Integer.parseInt(matcher.group(1));

				// is deviceIndex exists?
				if (resultIndices.getResultList().containsKey(indexOid + "." + matcher.group(1)))
				{
					// When the index table has a row with the same suffix, its integer value
					// replaces the suffix. Example: a type row ending in ".5" matches, so the
					// suffix is "5"; if resultIndices holds indexOid + ".5" with value 2 the
					// result is 2, otherwise it is 5.
					index = resultIndices.getResultList().get(indexOid + "." + matcher.group(1)).getValueAsInt();
				}

				return index;
			}
		}
		// -1 tells the callers that no row matched, and they then leave the slot at -1.
		return -1;
	}

	/**
	 * <pre>
	 * gets or creates a CounterIndex for the applied device id
	 * </pre>
	 * 
	 * @param snmpAPI
	 *            SnmpAPI
	 * @param request
	 *            SnmpRequest
	 * @param device
	 *            NetworkDevice
	 * @return the CounterIndex for that device id
	 * @throws UnknownHostException
	 *             unknown host
	 * @throws SnmpException
	 *             snmp error
	 * @throws Exception
	 *             an exception has occured
	 */
	public static CounterIndex getCounterIndexMode2(SnmpAPI snmpAPI, SnmpRequest request, NetworkDevice device,
			DeviceDefinition deviceDefinition) throws UnknownHostException, SnmpException, Exception
	{
		// Mode 2 starts from the cached object when one exists, so slots resolved in an earlier
		// run are kept and not walked again.
		String ctxPath = AgentManager.getInstance().getConfigHandler(ConfigManager.currentConfig.getAgentId())
				.getSystemConfig().getCtxCachePath();

		CounterIndex counterIndex = load(ctxPath, device.deviceId);

		// resultTypes doubles as the marker that the walks have run; deviceIndexOid stays empty
		// until they do.
		SnmpResult resultTypes = null;
		SnmpResult resultIndices = null;
		String deviceIndexOid = "";

		if (counterIndex == null)
		{
			// A new object has every slot at -2, so each slot with a defined oid is resolved
			// below.
			counterIndex = new CounterIndex();
			counterIndex.mode = 2;
			counterIndex.deviceId = device.deviceId;
		}

		// doSave becomes true only when at least one defined slot was still at -2; a fully
		// resolved cached object is returned without network traffic and without a write.
		boolean doSave = false;

		// oidCounterIndex1
		if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex1) && counterIndex.counterIndex1 == -2)
		{
			// The slot is marked as attempted before walking, so if no row matches it is saved as
			// -1 and is not walked again until resetCtx.
			counterIndex.counterIndex1 = -1;
			doSave = true;
			// The two walks run at most once per call: the first slot that needs resolving fills
			// resultTypes and resultIndices, and later slots reuse them because resultTypes then
			// stays non-null.
			if (resultTypes == null)
			{
				// resetOIDs before each addOID leaves exactly one oid in the request; the walked
				// oid is the configured one with every ".?" removed.
				request.resetOIDs();
				request.addOID(deviceDefinition.oidDeviceType.replace(".?", ""));

				resultTypes = snmpAPI.snmpWalk(request);

				request.resetOIDs();
				// The string returned by addOID is kept as the prefix that getMatchingIndex
				// combines with a row suffix to look up entries in resultIndices.
				deviceIndexOid = request.addOID(deviceDefinition.oidDeviceIndex.replace(".?", ""));

				resultIndices = snmpAPI.snmpWalk(request);
			}
			// In mode 2 the slot's definition oid is never requested itself; its text is compared
			// with the values of the walked type rows.
			int index = getMatchingIndex(resultTypes, resultIndices, deviceDefinition.oidCounterIndex1, deviceIndexOid);
			if (index > -1)
			{
				counterIndex.counterIndex1 = index;
			}
		}

		// oidCounterIndex2
		if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex2) && counterIndex.counterIndex2 == -2)
		{
			// Slots 2 to 6 repeat the slot 1 steps; whichever slot first needs resolving performs
			// the walks, whatever its number.
			counterIndex.counterIndex2 = -1;
			doSave = true;
			if (resultTypes == null)
			{
				request.resetOIDs();
				request.addOID(deviceDefinition.oidDeviceType.replace(".?", ""));

				resultTypes = snmpAPI.snmpWalk(request);

				request.resetOIDs();
				deviceIndexOid = request.addOID(deviceDefinition.oidDeviceIndex.replace(".?", ""));

				resultIndices = snmpAPI.snmpWalk(request);
			}
			int index = getMatchingIndex(resultTypes, resultIndices, deviceDefinition.oidCounterIndex2, deviceIndexOid);
			if (index > -1)
			{
				counterIndex.counterIndex2 = index;
			}
		}

		// oidCounterIndex3
		if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex3) && counterIndex.counterIndex3 == -2)
		{
			counterIndex.counterIndex3 = -1;
			doSave = true;
			if (resultTypes == null)
			{
				request.resetOIDs();
				request.addOID(deviceDefinition.oidDeviceType.replace(".?", ""));

				resultTypes = snmpAPI.snmpWalk(request);

				request.resetOIDs();
				deviceIndexOid = request.addOID(deviceDefinition.oidDeviceIndex.replace(".?", ""));

				resultIndices = snmpAPI.snmpWalk(request);
			}
			int index = getMatchingIndex(resultTypes, resultIndices, deviceDefinition.oidCounterIndex3, deviceIndexOid);
			if (index > -1)
			{
				counterIndex.counterIndex3 = index;
			}
		}

		// oidCounterIndex4
		if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex4) && counterIndex.counterIndex4 == -2)
		{
			counterIndex.counterIndex4 = -1;
			doSave = true;
			if (resultTypes == null)
			{
				request.resetOIDs();
				request.addOID(deviceDefinition.oidDeviceType.replace(".?", ""));

				resultTypes = snmpAPI.snmpWalk(request);

				request.resetOIDs();
				deviceIndexOid = request.addOID(deviceDefinition.oidDeviceIndex.replace(".?", ""));

				resultIndices = snmpAPI.snmpWalk(request);
			}
			int index = getMatchingIndex(resultTypes, resultIndices, deviceDefinition.oidCounterIndex4, deviceIndexOid);
			if (index > -1)
			{
				counterIndex.counterIndex4 = index;
			}
		}

		// oidCounterIndex5
		if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex5) && counterIndex.counterIndex5 == -2)
		{
			counterIndex.counterIndex5 = -1;
			doSave = true;
			if (resultTypes == null)
			{
				request.resetOIDs();
				request.addOID(deviceDefinition.oidDeviceType.replace(".?", ""));

				resultTypes = snmpAPI.snmpWalk(request);

				request.resetOIDs();
				deviceIndexOid = request.addOID(deviceDefinition.oidDeviceIndex.replace(".?", ""));

				resultIndices = snmpAPI.snmpWalk(request);
			}
			int index = getMatchingIndex(resultTypes, resultIndices, deviceDefinition.oidCounterIndex5, deviceIndexOid);
			if (index > -1)
			{
				counterIndex.counterIndex5 = index;
			}
		}

		// oidCounterIndex6
		if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex6) && counterIndex.counterIndex6 == -2)
		{
			counterIndex.counterIndex6 = -1;
			doSave = true;
			if (resultTypes == null)
			{
				request.resetOIDs();
				request.addOID(deviceDefinition.oidDeviceType.replace(".?", ""));

				resultTypes = snmpAPI.snmpWalk(request);

				request.resetOIDs();
				deviceIndexOid = request.addOID(deviceDefinition.oidDeviceIndex.replace(".?", ""));

				resultIndices = snmpAPI.snmpWalk(request);
			}
			int index = getMatchingIndex(resultTypes, resultIndices, deviceDefinition.oidCounterIndex6, deviceIndexOid);
			if (index > -1)
			{
				counterIndex.counterIndex6 = index;
			}
		}

		// The usage flags are derived from the definition only when a slot was resolved in this
		// call, then persisted together with the slots; a "#" anywhere in a counter oid counts as
		// using an index.
		if (doSave)
		{
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidPrinterMono)
					&& deviceDefinition.oidPrinterMono.contains("#"))
			{
				counterIndex.usesPrinterIndex = true;
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidPrinterColor)
					&& deviceDefinition.oidPrinterColor.contains("#"))
			{
				counterIndex.usesPrinterIndex = true;
			}

			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCopierMono)
					&& deviceDefinition.oidCopierMono.contains("#"))
			{
				counterIndex.usesCopierIndex = true;
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCopierColor)
					&& deviceDefinition.oidCopierColor.contains("#"))
			{
				counterIndex.usesCopierIndex = true;
			}

			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidFaxMono) && deviceDefinition.oidFaxMono.contains("#"))
			{
				counterIndex.usesFaxIndex = true;
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidFaxColor) && deviceDefinition.oidFaxColor.contains("#"))
			{
				counterIndex.usesFaxIndex = true;
			}

			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidScannerOther)
					&& deviceDefinition.oidScannerOther.contains("#"))
			{
				counterIndex.usesScannerIndex = true;
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidScannerFax)
					&& deviceDefinition.oidScannerFax.contains("#"))
			{
				counterIndex.usesScannerIndex = true;
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidScannerCopier)
					&& deviceDefinition.oidScannerCopier.contains("#"))
			{
				counterIndex.usesScannerIndex = true;
			}

			// save writes nothing for an empty device id, but the returned object still carries
			// the resolved slots.
			counterIndex.save(ctxPath, device.deviceId);
		}
		return counterIndex;
	}

	/**
	 * <pre>
	 * gets or creates a CounterIndex for the applied device id
	 * </pre>
	 * 
	 * @param snmpAPI
	 *            SnmpAPI
	 * @param request
	 *            SnmpRequest
	 * @param device
	 *            NetworkDevice
	 * @return the CounterIndex for that device id
	 * @throws UnknownHostException
	 *             unknown host
	 * @throws SnmpException
	 *             snmp error
	 * @throws Exception
	 *             an exception has occured
	 */
	public static CounterIndex getCounterIndexMode1(SnmpAPI snmpAPI, SnmpRequest request, NetworkDevice device,
			DeviceDefinition deviceDefinition) throws UnknownHostException, SnmpException, Exception
	{
		// Like mode 2, mode 1 reads the cached object first, from the same directory.
		String ctxPath = AgentManager.getInstance().getConfigHandler(ConfigManager.currentConfig.getAgentId())
				.getSystemConfig().getCtxCachePath();

		CounterIndex counterIndex = load(ctxPath, device.deviceId);

		// Without a cache file every defined slot is probed, and the result is saved even if every
		// slot ended at -1. This method sets no usage flags, so a new mode 1 object keeps them
		// false.
		if (counterIndex == null)
		{
			counterIndex = new CounterIndex();
			counterIndex.deviceId = device.deviceId;
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex1))
			{
				counterIndex.counterIndex1 = -1;
				int matchValue = 1;
				int match = 1;
				// getMatchValue reads the digit after "?#", so a template with "?#2" asks for the
				// second responding index, and a template without "?#" asks for the first.
				matchValue = getMatchValue(deviceDefinition.oidCounterIndex1);
				// The range is inclusive at both ends and is parsed from the definition strings on
				// every loop test; if start exceeds end, no request is sent and the slot stays -1.
				for (int idx = Integer.parseInt(deviceDefinition.startCounterIndex); idx <= Integer
						.parseInt(deviceDefinition.endCounterIndex); idx++)
				{
					request.resetOIDs();
					// Every "?" becomes the probe index, then "#" plus matchValue is removed.
					// Example: template "1.2.?#2" with idx 5 becomes "1.2.5#2" and then "1.2.5".
					// The oid string returned by addOID is the key looked up in the result.
					String oidCounter = request.addOID(deviceDefinition.oidCounterIndex1.replace("?",
							String.valueOf(idx)).replace("#" + matchValue, ""));
					SnmpResult result = snmpAPI.snmpGet(request);
					// An index counts as responding only if its oid comes back with a non-empty
					// value; missing or empty answers are skipped and do not advance match.
					if (result.getResultList().containsKey(oidCounter))
					{
						if (!StringUtils.isNullOrEmpty(result.getResultList().get(oidCounter).getValue()))
						{
							// match counts responding indexes in order, and the matchValue-th one
							// is stored before the loop stops. Example: matchValue 2, range 1 to
							// 4, values only at 1 and 3: idx 1 raises match to 2, then idx 3 is
							// stored.
							if (match == matchValue)
							{
								counterIndex.counterIndex1 = idx;
								break;
							}
							match++;
						}
					}
				}
			}
			// Slots 2 to 6 repeat the same probe with their own template, and each scans the whole
			// range again, so a call can send up to six times the range size of snmpGet requests.
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex2))
			{
				counterIndex.counterIndex2 = -1;
				int matchValue = 1;
				int match = 1;
				matchValue = getMatchValue(deviceDefinition.oidCounterIndex2);
				for (int idx = Integer.parseInt(deviceDefinition.startCounterIndex); idx <= Integer
						.parseInt(deviceDefinition.endCounterIndex); idx++)
				{
					request.resetOIDs();
					String oidCounter = request.addOID(deviceDefinition.oidCounterIndex2.replace("?",
							String.valueOf(idx)).replace("#" + matchValue, ""));
					SnmpResult result = snmpAPI.snmpGet(request);
					if (result.getResultList().containsKey(oidCounter))
					{
						if (!StringUtils.isNullOrEmpty(result.getResultList().get(oidCounter).getValue()))
						{
							if (match == matchValue)
							{
								counterIndex.counterIndex2 = idx;
								break;
							}
							match++;
						}
					}
				}
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex3))
			{
				counterIndex.counterIndex3 = -1;
				int matchValue = 1;
				int match = 1;
				matchValue = getMatchValue(deviceDefinition.oidCounterIndex3);
				for (int idx = Integer.parseInt(deviceDefinition.startCounterIndex); idx <= Integer
						.parseInt(deviceDefinition.endCounterIndex); idx++)
				{
					request.resetOIDs();
					String oidCounter = request.addOID(deviceDefinition.oidCounterIndex3.replace("?",
							String.valueOf(idx)).replace("#" + matchValue, ""));
					SnmpResult result = snmpAPI.snmpGet(request);
					if (result.getResultList().containsKey(oidCounter))
					{
						if (!StringUtils.isNullOrEmpty(result.getResultList().get(oidCounter).getValue()))
						{
							if (match == matchValue)
							{
								counterIndex.counterIndex3 = idx;
								break;
							}
							match++;
						}
					}
				}
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex4))
			{
				counterIndex.counterIndex4 = -1;
				int matchValue = 1;
				int match = 1;
				matchValue = getMatchValue(deviceDefinition.oidCounterIndex4);
				for (int idx = Integer.parseInt(deviceDefinition.startCounterIndex); idx <= Integer
						.parseInt(deviceDefinition.endCounterIndex); idx++)
				{
					request.resetOIDs();
					String oidCounter = request.addOID(deviceDefinition.oidCounterIndex4.replace("?",
							String.valueOf(idx)).replace("#" + matchValue, ""));
					SnmpResult result = snmpAPI.snmpGet(request);
					if (result.getResultList().containsKey(oidCounter))
					{
						if (!StringUtils.isNullOrEmpty(result.getResultList().get(oidCounter).getValue()))
						{
							if (match == matchValue)
							{
								counterIndex.counterIndex4 = idx;
								break;
							}
							match++;
						}
					}
				}
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex5))
			{
				counterIndex.counterIndex5 = -1;
				int matchValue = 1;
				int match = 1;
				matchValue = getMatchValue(deviceDefinition.oidCounterIndex5);
				for (int idx = Integer.parseInt(deviceDefinition.startCounterIndex); idx <= Integer
						.parseInt(deviceDefinition.endCounterIndex); idx++)
				{
					request.resetOIDs();
					String oidCounter = request.addOID(deviceDefinition.oidCounterIndex5.replace("?",
							String.valueOf(idx)).replace("#" + matchValue, ""));
					SnmpResult result = snmpAPI.snmpGet(request);
					if (result.getResultList().containsKey(oidCounter))
					{
						if (!StringUtils.isNullOrEmpty(result.getResultList().get(oidCounter).getValue()))
						{
							if (match == matchValue)
							{
								counterIndex.counterIndex5 = idx;
								break;
							}
							match++;
						}
					}
				}
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex6))
			{
				counterIndex.counterIndex6 = -1;
				int matchValue = 1;
				int match = 1;
				matchValue = getMatchValue(deviceDefinition.oidCounterIndex6);
				for (int idx = Integer.parseInt(deviceDefinition.startCounterIndex); idx <= Integer
						.parseInt(deviceDefinition.endCounterIndex); idx++)
				{
					request.resetOIDs();
					String oidCounter = request.addOID(deviceDefinition.oidCounterIndex6.replace("?",
							String.valueOf(idx)).replace("#" + matchValue, ""));
					SnmpResult result = snmpAPI.snmpGet(request);
					if (result.getResultList().containsKey(oidCounter))
					{
						if (!StringUtils.isNullOrEmpty(result.getResultList().get(oidCounter).getValue()))
						{
							if (match == matchValue)
							{
								counterIndex.counterIndex6 = idx;
								break;
							}
							match++;
						}
					}
				}
			}
			// Saved for a new object so the probes are not repeated on the next call, including
			// slots left at -1.
			counterIndex.save(ctxPath, device.deviceId);
		}
		else
		{
			// verify and fill counterIndexes.
			boolean doSave = false;
			// Only slots still at -2 in the cached file are probed, for example after resetCtx;
			// slots at -1 or already resolved are kept as they are.
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex1) && counterIndex.counterIndex1 == -2)
			{
				doSave = true;
				// The slot is marked as attempted before probing, so an unsuccessful scan is saved
				// as -1.
				counterIndex.counterIndex1 = -1;
				int matchValue = 1;
				int match = 1;
				matchValue = getMatchValue(deviceDefinition.oidCounterIndex1);
				for (int idx = Integer.parseInt(deviceDefinition.startCounterIndex); idx <= Integer
						.parseInt(deviceDefinition.endCounterIndex); idx++)
				{
					request.resetOIDs();
					String oidCounter = request.addOID(deviceDefinition.oidCounterIndex1.replace("?",
							String.valueOf(idx)).replace("#" + matchValue, ""));
					SnmpResult result = snmpAPI.snmpGet(request);
					if (result.getResultList().containsKey(oidCounter))
					{
						if (!StringUtils.isNullOrEmpty(result.getResultList().get(oidCounter).getValue()))
						{
							if (match == matchValue)
							{
								counterIndex.counterIndex1 = idx;
								break;
							}
							match++;
						}
					}
				}
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex2) && counterIndex.counterIndex2 == -2)
			{
				doSave = true;
				counterIndex.counterIndex2 = -1;
				int matchValue = 1;
				int match = 1;
				matchValue = getMatchValue(deviceDefinition.oidCounterIndex2);
				for (int idx = Integer.parseInt(deviceDefinition.startCounterIndex); idx <= Integer
						.parseInt(deviceDefinition.endCounterIndex); idx++)
				{
					request.resetOIDs();
					String oidCounter = request.addOID(deviceDefinition.oidCounterIndex2.replace("?",
							String.valueOf(idx)).replace("#" + matchValue, ""));
					SnmpResult result = snmpAPI.snmpGet(request);
					if (result.getResultList().containsKey(oidCounter))
					{
						if (!StringUtils.isNullOrEmpty(result.getResultList().get(oidCounter).getValue()))
						{
							if (match == matchValue)
							{
								counterIndex.counterIndex2 = idx;
								break;
							}
							match++;
						}
					}
				}
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex3) && counterIndex.counterIndex3 == -2)
			{
				doSave = true;
				counterIndex.counterIndex3 = -1;
				int matchValue = 1;
				int match = 1;
				matchValue = getMatchValue(deviceDefinition.oidCounterIndex3);
				for (int idx = Integer.parseInt(deviceDefinition.startCounterIndex); idx <= Integer
						.parseInt(deviceDefinition.endCounterIndex); idx++)
				{
					request.resetOIDs();
					String oidCounter = request.addOID(deviceDefinition.oidCounterIndex3.replace("?",
							String.valueOf(idx)).replace("#" + matchValue, ""));
					SnmpResult result = snmpAPI.snmpGet(request);
					if (result.getResultList().containsKey(oidCounter))
					{
						if (!StringUtils.isNullOrEmpty(result.getResultList().get(oidCounter).getValue()))
						{
							if (match == matchValue)
							{
								counterIndex.counterIndex3 = idx;
								break;
							}
							match++;
						}
					}
				}
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex4) && counterIndex.counterIndex4 == -2)
			{
				doSave = true;
				counterIndex.counterIndex4 = -1;
				int matchValue = 1;
				int match = 1;
				matchValue = getMatchValue(deviceDefinition.oidCounterIndex4);
				for (int idx = Integer.parseInt(deviceDefinition.startCounterIndex); idx <= Integer
						.parseInt(deviceDefinition.endCounterIndex); idx++)
				{
					request.resetOIDs();
					String oidCounter = request.addOID(deviceDefinition.oidCounterIndex4.replace("?",
							String.valueOf(idx)).replace("#" + matchValue, ""));
					SnmpResult result = snmpAPI.snmpGet(request);
					if (result.getResultList().containsKey(oidCounter))
					{
						if (!StringUtils.isNullOrEmpty(result.getResultList().get(oidCounter).getValue()))
						{
							if (match == matchValue)
							{
								counterIndex.counterIndex4 = idx;
								break;
							}
							match++;
						}
					}
				}
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex5) && counterIndex.counterIndex5 == -2)
			{
				doSave = true;
				counterIndex.counterIndex5 = -1;
				int matchValue = 1;
				int match = 1;
				matchValue = getMatchValue(deviceDefinition.oidCounterIndex5);
				for (int idx = Integer.parseInt(deviceDefinition.startCounterIndex); idx <= Integer
						.parseInt(deviceDefinition.endCounterIndex); idx++)
				{
					request.resetOIDs();
					String oidCounter = request.addOID(deviceDefinition.oidCounterIndex5.replace("?",
							String.valueOf(idx)).replace("#" + matchValue, ""));
					SnmpResult result = snmpAPI.snmpGet(request);
					if (result.getResultList().containsKey(oidCounter))
					{
						if (!StringUtils.isNullOrEmpty(result.getResultList().get(oidCounter).getValue()))
						{
							if (match == matchValue)
							{
								counterIndex.counterIndex5 = idx;
								break;
							}
							match++;
						}
					}
				}
			}
			if (!StringUtils.isNullOrEmpty(deviceDefinition.oidCounterIndex6) && counterIndex.counterIndex6 == -2)
			{
				doSave = true;
				counterIndex.counterIndex6 = -1;
				int matchValue = 1;
				int match = 1;
				matchValue = getMatchValue(deviceDefinition.oidCounterIndex6);
				for (int idx = Integer.parseInt(deviceDefinition.startCounterIndex); idx <= Integer
						.parseInt(deviceDefinition.endCounterIndex); idx++)
				{
					request.resetOIDs();
					String oidCounter = request.addOID(deviceDefinition.oidCounterIndex6.replace("?",
							String.valueOf(idx)).replace("#" + matchValue, ""));
					SnmpResult result = snmpAPI.snmpGet(request);
					if (result.getResultList().containsKey(oidCounter))
					{
						if (!StringUtils.isNullOrEmpty(result.getResultList().get(oidCounter).getValue()))
						{
							if (match == matchValue)
							{
								counterIndex.counterIndex6 = idx;
								break;
							}
							match++;
						}
					}
				}
			}
			// The file is rewritten only when at least one slot was probed in this call.
			if (doSave)
			{
				counterIndex.save(ctxPath, device.deviceId);
			}
		}
		return counterIndex;
	}

	/**
	 * <pre>
	 * returns the single digit following "?#" in the index oid, or 1 if there is none
	 * </pre>
	 * 
	 * @param index
	 *            the index
	 * @return the match value
	 */
	private static int getMatchValue(final String index)
	{
		// 1 is returned when the template has no "?#", meaning the first responding index.
		int matchValue = 1;
		if (index.contains("?" + "#"))
		{
			int pos = index.indexOf("?" + "#");
			pos = pos + 2;
			// Only the single character right after the first "?#" is read, so "?#3" gives 3 and
			// "?#12" gives 1. parseInt throws NumberFormatException if that character is not a
			// digit, and substring throws if "?#" ends the string.
			matchValue = Integer.parseInt(index.substring(pos, pos + 1));
		}
		return matchValue;
	}

	/**
	 * sets the counter index 1 - 6 to -2 and saves the object
	 * 
	 * @throws XMLStreamException
	 *             error while streaming the xml file
	 * @throws IOException
	 *             error while writing to the xml file
	 */
	public void resetCtx() throws XMLStreamException, IOException
	{
		// Setting every slot back to -2 makes the next mode 1 or mode 2 call resolve every defined
		// slot again; the usage flags, mode and device id are left unchanged and saved with the
		// slots.
		this.counterIndex1 = -2;
		this.counterIndex2 = -2;
		this.counterIndex3 = -2;
		this.counterIndex4 = -2;
		this.counterIndex5 = -2;
		this.counterIndex6 = -2;

		// The same path lookup as load, so the reset file replaces the one the mode methods read.
		String ctxPath = AgentManager.getInstance().getConfigHandler(ConfigManager.currentConfig.getAgentId())
				.getSystemConfig().getCtxCachePath();
		this.save(ctxPath, this.deviceId);
	}

	/**
	 * <pre>
	 * returns false, if one of the configured counterIndexes is wrong
	 * </pre>
	 * 
	 * @param counter
	 *            the newly collected counters
	 * @return false, if one of the configured counterIndexes is wrong
	 */
	public boolean validateCtx(final PrintCounter counter)
	{
		// & evaluates both operands, which for two booleans gives the same result as &&. A used
		// category whose collected total equals -99999L makes the indexes count as wrong;
		// categories whose flag is false are never checked.
		if (usesPrinterIndex & counter.printerTotal == -99999L)
		{
			return false;
		}
		if (usesCopierIndex & counter.copierTotal == -99999L)
		{
			return false;
		}
		if (usesScannerIndex & counter.scannerTotal == -99999L)
		{
			return false;
		}
		if (usesFaxIndex & counter.faxTotal == -99999L)
		{
			return false;
		}
		// true when no used category has that total, which includes every object whose four usage
		// flags are all false.
		return true;
	}
}
