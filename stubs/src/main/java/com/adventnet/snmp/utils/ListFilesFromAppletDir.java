/*
 * Stand-in for the SNMP library's applet directory lister (com.adventnet.snmp.utils.ListFilesFromAppletDir):
 * the names of the files in a directory below an applet's code base, one per line, read from a file:
 * directory or from the links of a web server's directory page.
 */
package com.adventnet.snmp.utils;

import java.applet.Applet;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListFilesFromAppletDir {

	/** The file names, separated by "\n", or null if the directory cannot be read. */
	public String getList(Applet applet, String dir) {
		try {
			URL url = new URL(applet.getCodeBase(), dir.endsWith("/") ? dir : dir + "/");
			StringBuffer sb = new StringBuffer();
			if (url.getProtocol().equals("file")) {
				String[] names = new File(url.toURI()).list();
				for (int i = 0; names != null && i < names.length; i++)
					sb.append(names[i]).append('\n');
				return names == null ? null : sb.toString();
			}
			InputStream in = url.openStream();
			StringBuffer page = new StringBuffer();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				page.append(new String(b, 0, n, "ISO-8859-1"));
			in.close();
			Matcher m = Pattern.compile("href=\"([^\"/?#]+)\"", Pattern.CASE_INSENSITIVE).matcher(page);
			while (m.find())
				sb.append(m.group(1)).append('\n');
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
