/*
 * Turns an SNMP expression built from OIDs into a list of concrete OIDs, then evaluates that
 * expression as arithmetic over the values read back. The constructor expands bracket ranges and
 * lets a Calculator find each OID variable. It fills each '?' with the device's main index,
 * registers the OID on the request and swaps the variable for the filled form. After the request
 * has run, fillResults attaches each answer, and calcResult feeds the values into the same
 * Calculator and returns its result.
 */
package components.agent.snmp;

import components.agent.device.NetworkDevice;
import components.agent.handler.LogHandler;
import components.base.utils.StringUtils;
import components.common.calculator.Calculator;
import components.common.log.LogManager;
import components.snmp.SnmpPDU;
import components.snmp.SnmpRequest;
import components.snmp.SnmpResult;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OidRequestList extends ArrayList<OidRequestList.oidRelation> {

	class oidRelation {
		String oid;
		String relation = "";
		/**
		 * Stays null until fillResults finds this OID in the result; calcResult skips entries that
		 * are still null.
		 */
		SnmpPDU res;
	}

	/**
	 * Matches a prefix ending in ".?" followed by [start,end]; group 1 is that prefix and groups 2
	 * and 3 are the inclusive bounds.
	 */
	private static Pattern rangePattern = Pattern.compile("([\\w\\.]+\\.\\?)\\[(\\d+),(\\d+)\\]");
	public NetworkDevice device = null;

	private Calculator parser = null;

	public String buildOidRanges(String oid) {
		if (!oid.contains(".?")) {
			return oid;
		} else {
			// checks if its a range request
			Matcher matcher = rangePattern.matcher(oid);
			while (matcher.find()) {
				String range = "";
				int s = Integer.parseInt(matcher.group(2));
				int e = Integer.parseInt(matcher.group(3));
				int i;
				for (i = s; i <= e; i++) {
					if (range.length() > 0) {
						range += "+";
					}
					range += matcher.group(1).replace("?", String.valueOf(i));

				}
				// Pattern.quote is needed because the match contains regex characters
				oid = oid.replaceAll(Pattern.quote(matcher.group()), range);
			}
			return oid;
		}
	}

	public OidRequestList(NetworkDevice device, SnmpRequest request, String oid) {
		if (!StringUtils.isNullOrEmpty(oid)) {
			this.device = device;
			// modifiziert , wenn .? ranges enthält
			oid = buildOidRanges(oid);

			parser = new Calculator();
			parser.parse(oid, true);

			oidRelation r;
			// Each distinct variable found by the parser becomes one entry, so a repeated OID is
			// requested only once.
			for (Object s : parser.getFoundVariables().keySet().toArray()) {
				r = new oidRelation();
				// Any '?' left after range expansion is filled with mainDeviceIndex, so the
				// parser's variable name equals the key later looked up in the result list.
				r.oid = addFilledOID(device, request, s.toString());
				// replace the variable with the filled oid
				parser.replaceVar(s.toString(), r.oid);
				add(r);
			}
		}
	}

	public void fillResults(SnmpResult result) {
		for (oidRelation r : this) {
			if (result.getResultList().containsKey(r.oid)) {
				r.res = result.getResultList().get(r.oid);
			}
		}
	}

	public long calcResult() {
		long val = 0;

		boolean isFound = false;
		// -99999 is returned when no entry has a value; this includes an empty list, in which case
		// the parser is never touched.
		long totalResult = -99999;

		for (oidRelation r : this) {
			if (r.res != null) {
				isFound = true;

				switch (r.res.getValueType()) {
				case "STRING":
					if (device.manufacturer != null) {
						// HP values that are 4-byte strings are read as a hex float and truncated
						// to a long.
						if (device.manufacturer.toUpperCase().equals("HP")
								&& r.res.is4BytesValue()) {
							val = (long) r.res.getHexValueAsFloat();
						} else {
							val = r.res.getValueAsInt();
						}
					} else {
						val = r.res.getValueAsInt();
					}
					break;
				case "INTEGER":
					val = r.res.getValueAsInt();
					break;
				case "COUNTER":
					val = r.res.getValueAsLong();
					break;
				default:
					val = r.res.getValueAsInt();
					break;
				}

				LogHandler.getHandler(LogManager.logger).logSnmp
						.fine(String.format("CounterResult -> Found Counter: %s with value: %d", r.oid, val));

				// if the Snmp valaue is Negative set it to 0, prevents
				// unsloveable calculation results in parser
				if (val < 0) {
					// Clamping happens after logging, so the log still shows the raw value.
					val = 0;
				}

				parser.addVariable(r.oid, val);
			}
		}
		if (isFound) {
			totalResult = parser.calculateLong();
		} else {
			totalResult = -99999;
		}

		LogHandler.getHandler(LogManager.logger).logSnmp
				.fine(String.format("TotalCounterResult -> %d", totalResult));
		return totalResult;
	}

	private String addFilledOID(NetworkDevice device, SnmpRequest request, String oid) {
		if (oid != null && !oid.trim().equals("")) {
			return request.addOID2(oid.replace("?", String.valueOf(device.mainDeviceIndex)));
		} else {
			return "";
		}

	}
}
