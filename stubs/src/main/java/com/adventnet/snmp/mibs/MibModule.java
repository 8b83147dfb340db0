/*
 * Stand-in for the MIB library's module (com.adventnet.snmp.mibs.MibModule): one MIB module read from
 * its SMI source (SMIv1 or SMIv2: IMPORTS, OBJECT IDENTIFIER values, OBJECT-TYPE and the other
 * macros, TEXTUAL-CONVENTION, SEQUENCE and TRAP-TYPE; MACRO definitions are skipped). Parsing
 * registers the module and its imports with MibOperations; ImportResolver then places the nodes in
 * the OID tree. Written from the calls in MibOperations.
 */
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MibModule implements java.io.Serializable {

	String name;
	String filename;
	MibOperations mibOps;

	/** Nodes defined here, by label. */
	Hashtable nodeList = new Hashtable();
	/** SEQUENCE types, by name. */
	Hashtable seqList = new Hashtable();
	/** Textual conventions (MibTC), by name. */
	Hashtable tcList = new Hashtable();
	Vector trapList = new Vector();
	/** Entries defined with AUGMENTS. */
	Vector augList = new Vector();

	/** Imported symbol to the module it comes from. */
	Hashtable imports = new Hashtable();
	Vector importedModules = new Vector();
	Hashtable modIdenTable = new Hashtable();
	Hashtable modComTable = new Hashtable();
	Hashtable notiTypeTable = new Hashtable();
	Hashtable notiGrpTable = new Hashtable();
	Hashtable objGrpTable = new Hashtable();
	/** Syntaxes still to be linked to the type they name. */
	Vector syntaxes = new Vector();

	private transient Hashtable byNumber;
	private transient Vector tokens;
	private transient int pos;

	/** Parses the module from MIB source. */
	public MibModule(InputStream in, MibOperations mibOps, String filename) throws MibException, IOException {
		this.mibOps = mibOps;
		this.filename = filename;
		parse(new InputStreamReader(in, "ISO-8859-1"));
	}

	/** Reads a compiled module (see MIBWriter): the MIB source follows the module name. */
	public MibModule(String name, DataInputStream in, DataInputStream desc, MibOperations mibOps)
			throws MibException, IOException {
		this.mibOps = mibOps;
		byte[] src = new byte[in.readInt()];
		in.readFully(src);
		parse(new InputStreamReader(new ByteArrayInputStream(src), "ISO-8859-1"));
		if (!this.name.equals(name))
			throw new MibException("Compiled module " + name + " holds " + this.name);
	}

	// ---------------------------------------------------------------- parsing

	private void parse(Reader r) throws MibException, IOException {
		StringBuffer text = new StringBuffer();
		char[] buf = new char[8192];
		for (int n; (n = r.read(buf)) > 0;)
			text.append(buf, 0, n);
		tokens = tokenize(text);
		pos = 0;
		name = word();
		if (peek("{"))
			skipBlock();
		expect("DEFINITIONS");
		while (!peek("::="))
			next();
		next();
		expect("BEGIN");
		while (!peek("END")) {
			String t = word();
			if (t.equals("IMPORTS"))
				parseImports();
			else if (t.equals("EXPORTS"))
				while (!next().equals(";"))
					;
			else
				parseAssignment(t);
		}
		tokens = null;
		lines = null;
		if (mibOps.jdbc && mibOps.jMibOps != null)
			mibOps.jMibOps.store(name, filename, text.toString());
		mibOps.registerModule(this);
		for (int i = 0; i < importedModules.size(); i++)
			mibOps.registerImport((String) importedModules.elementAt(i), this);
		// places what is known now; the rest follows as the imports get loaded
		mibOps.resolver.performResolution();
	}

	private void parseImports() throws MibException {
		Vector symbols = new Vector();
		for (String t = word(); !t.equals(";"); t = word()) {
			if (t.equals(","))
				continue;
			if (t.equals("FROM")) {
				String from = word();
				if (!importedModules.contains(from))
					importedModules.addElement(from);
				for (int i = 0; i < symbols.size(); i++)
					imports.put(symbols.elementAt(i), from);
				symbols.removeAllElements();
			} else
				symbols.addElement(t);
		}
	}

	private void parseAssignment(String label) throws MibException {
		int line = line();
		if (peek("MACRO")) {
			while (!next().equals("END"))
				;
			return;
		}
		if (peek("::=")) {
			next();
			parseType(label);
			return;
		}
		// a value: its type (or macro) and clauses, then "::=" and the value
		Vector clauses = new Vector();
		while (!peek("::="))
			clauses.addElement(next());
		next();
		String kind = clauses.isEmpty() ? "" : (String) clauses.elementAt(0);
		if (kind.equals("TRAP-TYPE")) {
			MibTrap trap = new MibTrap(label);
			trap.value = Integer.parseInt(word());
			trap.enterpriseName = clause(clauses, "ENTERPRISE");
			trap.variables = list(clauses, "VARIABLES");
			trapList.addElement(trap);
			return;
		}
		if (!peek("{") || !(kind.equals("OBJECT") || kind.endsWith("-TYPE") || kind.endsWith("-IDENTITY")
				|| kind.endsWith("-GROUP") || kind.equals("MODULE-COMPLIANCE") || kind.equals("AGENT-CAPABILITIES"))) {
			// some other value (INTEGER, a string ...): not part of the tree
			if (peek("{"))
				skipBlock();
			else
				next();
			return;
		}
		MibNode node = parseOidValue(label, line);
		if (node == null)
			return;
		if (kind.equals("OBJECT-TYPE"))
			parseObjectType(node, clauses);
		else if (kind.equals("MODULE-IDENTITY"))
			modIdenTable.put(label, new ModuleIdentity(label));
		else if (kind.equals("MODULE-COMPLIANCE"))
			modComTable.put(label, new ModuleCompliance(label));
		else if (kind.equals("NOTIFICATION-GROUP"))
			notiGrpTable.put(label, new NotificationGroup(label));
		else if (kind.equals("OBJECT-GROUP"))
			objGrpTable.put(label, new ObjectGroup(label));
		else if (kind.equals("NOTIFICATION-TYPE")) {
			NotificationType nt = new NotificationType(label);
			nt.objects = list(clauses, "OBJECTS");
			notiTypeTable.put(label, nt);
		}
	}

	/** "{ parent n }" or "{ iso org(3) dod(6) 1 }": the node, and the named steps on the way. */
	private MibNode parseOidValue(String label, int line) throws MibException {
		expect("{");
		Vector parts = new Vector();
		while (!peek("}"))
			parts.addElement(next());
		next();
		String parent = (String) parts.elementAt(0);
		int i = parts.size() > 1 && parts.elementAt(1).equals("(") ? 4 : 1;
		if (Character.isDigit(parent.charAt(0)) || i >= parts.size())
			return null;
		MibNode node = null;
		while (i < parts.size()) {
			String l = null;
			String p = (String) parts.elementAt(i++);
			if (i < parts.size() && parts.elementAt(i).equals("(")) {
				l = p;
				p = (String) parts.elementAt(i + 1);
				i += 3;
			}
			node = new MibNode();
			node.label = i >= parts.size() ? label : l != null ? l : p;
			node.parentName = parent;
			node.moduleName = name;
			node.line = line;
			try {
				node.subid = (int) Long.parseLong(p);
			} catch (NumberFormatException e) {
				throw new MibException(filename + ": line " + line + ": invalid OID value for " + label);
			}
			// a step without a name is known by its number, kept under its parent's name
			String key = i < parts.size() && l == null ? parent + "." + p : node.label;
			nodeList.put(key, node);
			parent = key;
		}
		return node;
	}

	private void parseObjectType(MibNode node, Vector c) throws MibException {
		node.access = clause(c, "MAX-ACCESS");
		if (node.access == null)
			node.access = clause(c, "ACCESS");
		int i = c.indexOf("SYNTAX");
		if (i >= 0) {
			Vector saved = tokens;
			int savedPos = pos;
			tokens = new Vector(c.subList(i + 1, c.size()));
			tokens.addElement("END");
			pos = 0;
			Object type = parseSyntax();
			tokens = saved;
			pos = savedPos;
			if (type instanceof LeafSyntax)
				node.syntax = (LeafSyntax) type;
		}
		Vector index = list(c, "INDEX");
		if (index != null) {
			node.indexNames = new Vector();
			for (int j = 0; j < index.size(); j++) {
				String n = (String) index.elementAt(j);
				if (n.equals("IMPLIED")) {
					n = (String) index.elementAt(++j);
					node.impliedNode = n;
				}
				node.indexNames.addElement(n);
			}
		}
		Vector aug = list(c, "AUGMENTS");
		if (aug != null) {
			node.augmentStr = (String) aug.elementAt(0);
			augList.addElement(node);
		}
		if (node.isTableEntry()) {
			// a row: its SYNTAX names the SEQUENCE, it is not a leaf
			syntaxes.removeElement(node.syntax);
			node.syntax = null;
		}
		Vector def = list(c, "DEFVAL");
		if (def != null) {
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < def.size(); j++)
				sb.append(j > 0 ? " " : "").append(unquote((String) def.elementAt(j)));
			node.defval = sb.toString();
		}
	}

	/** "Name ::= TEXTUAL-CONVENTION ...", "Name ::= SEQUENCE { ... }" or "Name ::= Type". */
	private void parseType(String label) throws MibException {
		String hint = "";
		if (peek("TEXTUAL-CONVENTION")) {
			next();
			while (!peek("SYNTAX")) {
				if (next().equals("DISPLAY-HINT"))
					hint = unquote(next());
			}
			next();
		}
		Object type = parseSyntax();
		if (type instanceof Sequence) {
			((Sequence) type).name = label;
			seqList.put(label, type);
		} else if (type instanceof LeafSyntax) {
			MibTC tc = new MibTC(label, (LeafSyntax) type);
			tc.displayHint = hint;
			tcList.put(label, tc);
			syntaxes.addElement(tc);
		}
	}

	/** A type: a LeafSyntax, a Sequence, or the entry name of a "SEQUENCE OF". */
	private Object parseSyntax() throws MibException {
		if (peek("[")) {
			while (!next().equals("]"))
				;
		}
		if (peek("IMPLICIT"))
			next();
		String t = word();
		if (t.equals("SEQUENCE")) {
			if (peek("OF")) {
				next();
				return "SEQUENCE OF " + word();
			}
			Sequence seq = new Sequence(null);
			expect("{");
			while (!peek("}")) {
				String col = word();
				if (col.equals(","))
					continue;
				seq.elements.addElement(col);
				Object ct = parseSyntax();
				seq.types.addElement(ct instanceof LeafSyntax ? ((LeafSyntax) ct).getName() : ct.toString());
			}
			next();
			return seq;
		}
		if (t.equals("CHOICE")) {
			expect("{");
			word();
			Object alt = parseSyntax();
			for (int depth = 1; depth > 0;) {
				String skip = next();
				depth += skip.equals("{") ? 1 : skip.equals("}") ? -1 : 0;
			}
			return alt;
		}
		if ((t.equals("OCTET") && peek("STRING")) || (t.equals("OBJECT") && peek("IDENTIFIER")))
			t = t + " " + next();
		LeafSyntax s = new LeafSyntax(t);
		syntaxes.addElement(s);
		if (peek("{")) {
			next();
			s.labels = new Hashtable();
			while (!peek("}")) {
				String l = word();
				if (l.equals(","))
					continue;
				expect("(");
				s.labels.put(new Integer(word()), l);
				expect(")");
			}
			next();
		}
		if (peek("(")) {
			next();
			boolean size = peek("SIZE");
			if (size) {
				next();
				expect("(");
			}
			s.range = new RangeList(1, size);
			while (!peek(")")) {
				String a = word();
				if (a.equals("|"))
					continue;
				String b = a;
				if (peek("..")) {
					next();
					b = word();
				}
				try {
					s.range.addRange(number(a), number(b));
				} catch (NumberFormatException e) {
					// a bound given by name (MIN/MAX): no check on it
				}
			}
			next();
			if (size)
				expect(")");
		}
		return s;
	}

	private static long number(String s) {
		if (s.startsWith("'") && s.endsWith("'H"))
			return Long.parseLong(s.substring(1, s.length() - 2), 16);
		if (s.startsWith("'") && s.endsWith("'B"))
			return Long.parseLong(s.substring(1, s.length() - 2), 2);
		return Long.parseLong(s);
	}

	/** The token after a clause keyword, or null. */
	private static String clause(Vector c, String key) {
		int i = c.indexOf(key);
		return i >= 0 && i + 1 < c.size() ? unquote((String) c.elementAt(i + 1)) : null;
	}

	/** The names in "KEY { a, b }", or null. */
	private static Vector list(Vector c, String key) {
		int i = c.indexOf(key);
		if (i < 0 || !"{".equals(c.elementAt(i + 1)))
			return null;
		Vector v = new Vector();
		int depth = 0;
		for (i += 1; i < c.size(); i++) {
			String t = (String) c.elementAt(i);
			depth += t.equals("{") ? 1 : t.equals("}") ? -1 : 0;
			if (depth == 0)
				break;
			if (!(depth == 1 && (t.equals("{") || t.equals(","))))
				v.addElement(t);
		}
		return v;
	}

	private static String unquote(String s) {
		return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
	}

	// ---------------------------------------------------------------- tokens

	private Vector tokenize(StringBuffer text) {
		Vector v = new Vector();
		int line = 1;
		for (int i = 0, n = text.length(); i < n;) {
			char ch = text.charAt(i);
			if (ch == '\n')
				line++;
			if (Character.isWhitespace(ch)) {
				i++;
			} else if (text.indexOf("--", i) == i) {
				int end = i + 2;
				while (end < n && text.charAt(end) != '\n' && text.indexOf("--", end) != end)
					end++;
				i = end < n && text.charAt(end) == '-' ? end + 2 : end;
			} else if (ch == '"') {
				int end = text.indexOf("\"", i + 1);
				end = end < 0 ? n - 1 : end;
				String s = text.substring(i, end + 1);
				v.addElement(s);
				lines.addElement(new Integer(line));
				for (int k = 0; k < s.length(); k++)
					line += s.charAt(k) == '\n' ? 1 : 0;
				i = end + 1;
			} else if (ch == '\'') {
				int end = text.indexOf("'", i + 1);
				end = end < 0 ? n - 2 : end;
				v.addElement(text.substring(i, Math.min(end + 2, n)));
				lines.addElement(new Integer(line));
				i = end + 2;
			} else {
				int end = i + 1;
				if (text.indexOf("::=", i) == i)
					end = i + 3;
				else if (text.indexOf("..", i) == i)
					end = i + 2;
				else if (Character.isLetterOrDigit(ch) || ch == '-' || ch == '_')
					while (end < n && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'
							|| (text.charAt(end) == '-' && text.indexOf("--", end) != end)))
						end++;
				v.addElement(text.substring(i, end));
				lines.addElement(new Integer(line));
				i = end;
			}
		}
		return v;
	}

	private transient Vector lines = new Vector();

	private String next() throws MibException {
		if (pos >= tokens.size())
			throw new MibException(filename + ": unexpected end of module " + name);
		return (String) tokens.elementAt(pos++);
	}

	private String word() throws MibException {
		return next();
	}

	private boolean peek(String t) {
		return pos < tokens.size() && tokens.elementAt(pos).equals(t);
	}

	private int line() {
		return tokens.size() == lines.size() && pos > 0 ? ((Integer) lines.elementAt(pos - 1)).intValue() : 0;
	}

	private void expect(String t) throws MibException {
		String got = next();
		if (!got.equals(t))
			throw new MibException(filename + ": line " + line() + ": expected " + t + " but found " + got);
	}

	private void skipBlock() throws MibException {
		int depth = 0;
		do {
			String t = next();
			depth += t.equals("{") ? 1 : t.equals("}") ? -1 : 0;
		} while (depth > 0);
	}

	// ---------------------------------------------------------------- lookups

	public String getName() {
		return name;
	}

	public String getFileName() {
		return filename;
	}

	/** The names of the imported modules, blank separated. */
	public String getImportedModules() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < importedModules.size(); i++)
			sb.append(i > 0 ? " " : "").append(importedModules.elementAt(i));
		return sb.toString();
	}

	public Enumeration getDefinedNodes() {
		return nodeList.elements();
	}

	public Enumeration getDefinedNotificationTypes() {
		return notiTypeTable.elements();
	}

	public Hashtable getModIdenTable() {
		return modIdenTable;
	}

	public Hashtable getModComTable() {
		return modComTable;
	}

	public Hashtable getNotiTypeTable() {
		return notiTypeTable;
	}

	public Hashtable getNotiGrpTable() {
		return notiGrpTable;
	}

	public Hashtable getObjGrpTable() {
		return objGrpTable;
	}

	public MibTC getMibTC(String tcName) {
		return (MibTC) tcList.get(tcName);
	}

	public MibNode getMibNodeByName(String label) {
		return (MibNode) nodeList.get(label);
	}

	/**
	 * A node by label ("sysDescr"), by a path of labels ending in it ("system.sysDescr",
	 * ".iso.org.dod.internet.mgmt.mib-2.system.sysDescr") or by its numbered OID. Null for anything
	 * else, e.g. an instance ("sysDescr.0").
	 */
	public MibNode getMibNode(String label) {
		if (label == null || label.trim().length() == 0)
			return null;
		label = label.trim();
		if (label.matches("\\.?\\d+(\\.\\d+)*"))
			return (MibNode) numbered().get(new SnmpOID(label).toString());
		boolean full = label.startsWith(".");
		String[] path = (full ? label.substring(1) : label).split("\\.");
		MibNode node = (MibNode) nodeList.get(path[path.length - 1]);
		MibNode n = node;
		for (int i = path.length - 2; n != null && i >= 0; i--) {
			n = n.parent;
			if (n == null || !n.label.equals(path[i]))
				return null;
		}
		return full && n != null && n.parent != null ? null : node;
	}

	/** A node by its path of labels or numbers from the root, e.g. ("iso","org","dod"). */
	public MibNode getMibNode(Vector path) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < path.size(); i++)
			sb.append('.').append(path.elementAt(i));
		return getMibNode(sb.toString());
	}

	/** The node of this module whose OID is the longest prefix of the given one. */
	public MibNode getNearestNode(int[] oid) {
		if (oid == null)
			return null;
		Hashtable map = numbered();
		StringBuffer sb = new StringBuffer();
		String[] prefixes = new String[oid.length];
		for (int i = 0; i < oid.length; i++)
			prefixes[i] = sb.append('.').append(oid[i] & 0xffffffffL).toString();
		for (int i = oid.length - 1; i >= 0; i--) {
			MibNode n = (MibNode) map.get(prefixes[i]);
			if (n != null)
				return n;
		}
		return null;
	}

	private Hashtable numbered() {
		Hashtable map = byNumber;
		if (map == null) {
			map = new Hashtable();
			for (Enumeration e = nodeList.elements(); e.hasMoreElements();) {
				MibNode n = (MibNode) e.nextElement();
				if (n.oid_array != null)
					map.put(n.getNumberedOIDString(), n);
			}
			if (isResolved())
				byNumber = map;
		}
		return map;
	}

	/** The nodes whose parent is not defined in this module. */
	public Vector getRootNodes() {
		Vector roots = new Vector();
		for (Enumeration e = nodeList.elements(); e.hasMoreElements();) {
			MibNode n = (MibNode) e.nextElement();
			if (nodeList.get(n.parentName) == null)
				roots.addElement(n);
		}
		return roots;
	}

	/** The topmost node of the module, or null if it defines none. */
	public MibNode getRootNode() {
		MibNode root = null;
		for (Enumeration e = getRootNodes().elements(); e.hasMoreElements();) {
			MibNode n = (MibNode) e.nextElement();
			if (root == null || (n.oid_array != null && (root.oid_array == null || n.oid_array.length < root.oid_array.length)))
				root = n;
		}
		return root;
	}

	public boolean isResolved() {
		for (Enumeration e = nodeList.elements(); e.hasMoreElements();)
			if (((MibNode) e.nextElement()).oid_array == null)
				return false;
		for (int i = 0; i < syntaxes.size(); i++)
			if (((LeafSyntax) syntaxes.elementAt(i)).type == -1)
				return false;
		return true;
	}

	/** Drops the children that belong to modules no longer loaded from the nodes of this module. */
	public void removeChildren() {
		for (Enumeration e = nodeList.elements(); e.hasMoreElements();) {
			Vector children = ((MibNode) e.nextElement()).childList;
			for (int i = children.size() - 1; i >= 0; i--) {
				MibNode c = (MibNode) children.elementAt(i);
				if (!c.moduleName.equals(name) && mibOps != null && mibOps.modules.get(c.moduleName) == null)
					children.removeElementAt(i);
			}
		}
	}

	/** Compliance statements are kept by name only, so there is no syntax of them to drop. */
	public void removeModuleComplianceSyntax() {
	}

	@Override
	public String toString() {
		return name;
	}
}
