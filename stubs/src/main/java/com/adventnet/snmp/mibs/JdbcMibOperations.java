/*
 * Stand-in for the MIB library's database store (com.adventnet.snmp.mibs.JdbcMibOperations): keeps
 * the source of each MIB module in the table MIBMODULES (NAME, FILENAME, SOURCE) of a JDBC database
 * and answers lookups from the modules loaded out of it.
 */
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JdbcMibOperations {

	Connection con;
	Statement stmt;
	Vector moduleVector = new Vector();
	Hashtable tableHash = new Hashtable();

	private MibOperations store = new MibOperations();
	private String multipleRevision = "";
	private Vector revisionModules = new Vector();
	private Vector sequenceObjectNames = new Vector();
	private Vector sequenceSyntaxNames = new Vector();

	/** Uses the connection set into con afterwards. */
	public JdbcMibOperations(MibOperations mibOps) {
	}

	public JdbcMibOperations(String driver, String url, String user, String password, MibOperations mibOps)
			throws MibException {
		try {
			Class.forName(driver);
			con = DriverManager.getConnection(url, user, password);
			stmt = con.createStatement();
		} catch (Exception e) {
			throw new MibException("Cannot connect to the MIB database: " + e.getMessage());
		}
	}

	public Connection getConnection() {
		return con;
	}

	private void createTable() throws SQLException {
		Statement s = con.createStatement();
		try {
			s.executeQuery("SELECT NAME FROM MIBMODULES WHERE NAME IS NULL").close();
		} catch (SQLException missing) {
			String[] text = { "LONGVARCHAR", "LONGTEXT", "CLOB" };
			for (int i = 0; i < text.length; i++) {
				try {
					s.executeUpdate("CREATE TABLE MIBMODULES (NAME VARCHAR(128) PRIMARY KEY, FILENAME VARCHAR(1024), SOURCE "
							+ text[i] + ")");
					break;
				} catch (SQLException e) {
					if (i == text.length - 1)
						throw e;
				}
			}
		} finally {
			s.close();
		}
	}

	/** Notes the file a stored module was loaded from. */
	public void put(String name, String fileName) {
		tableHash.put(name, fileName);
	}

	/** Stores the source of a module parsed while loading into the database. */
	void store(String name, String fileName, String source) throws MibException {
		try {
			createTable();
			dropTables(name);
			PreparedStatement ps = con.prepareStatement("INSERT INTO MIBMODULES (NAME, FILENAME, SOURCE) VALUES (?, ?, ?)");
			ps.setString(1, name);
			ps.setString(2, fileName);
			ps.setString(3, source);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			throw new MibException("Cannot store module " + name + ": " + e.getMessage());
		}
	}

	private String[] read(String name) throws SQLException {
		createTable();
		PreparedStatement ps = con.prepareStatement("SELECT FILENAME, SOURCE FROM MIBMODULES WHERE NAME = ?");
		try {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : null;
		} finally {
			ps.close();
		}
	}

	public boolean isExist(String name) {
		try {
			return read(name) != null;
		} catch (SQLException e) {
			return false;
		}
	}

	/** Loads the module, and the stored modules it imports, from the database. */
	public void loadJdbcMibModules(String name) throws MibException {
		try {
			String[] row = read(name);
			if (row == null)
				throw new MibException("Module " + name + " is not in the database");
			MibModule m = new MibModule(new ByteArrayInputStream(row[1].getBytes("ISO-8859-1")), store, row[0]);
			if (!moduleVector.contains(m.getName()))
				moduleVector.addElement(m.getName());
			for (int i = 0; i < m.importedModules.size(); i++) {
				String imp = (String) m.importedModules.elementAt(i);
				if (store.modules.get(imp) == null && isExist(imp))
					loadJdbcMibModules(imp);
			}
			store.resolver.performResolution();
		} catch (SQLException e) {
			throw new MibException(e.getMessage());
		} catch (IOException e) {
			throw new MibException(e.getMessage());
		}
	}

	public void dropTables(String name) {
		try {
			createTable();
			PreparedStatement ps = con.prepareStatement("DELETE FROM MIBMODULES WHERE NAME = ?");
			ps.setString(1, name);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			MibOperations.printLogMessage(e.getMessage(), 2);
		}
	}

	public void updateModuleRevisionName(String oldName, String newName) {
		try {
			PreparedStatement ps = con.prepareStatement("UPDATE MIBMODULES SET NAME = ? WHERE NAME = ?");
			ps.setString(1, newName);
			ps.setString(2, oldName);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			MibOperations.printLogMessage(e.getMessage(), 2);
		}
		if (revisionModules.removeElement(oldName))
			revisionModules.addElement(newName);
	}

	public MibModule getMibModule(String name) {
		return (MibModule) store.modules.get(name);
	}

	public Enumeration getMibModuleNames() {
		return moduleVector.elements();
	}

	public Enumeration getMibModules() {
		return store.modules.elements();
	}

	public int getModuleSize() {
		return moduleVector.size();
	}

	public MibNode getMibNode(String name) {
		return store.getMibNode(name);
	}

	public MibNode getMibNode(Vector path) {
		return store.getMibNode(path);
	}

	/** The node of the OID, or for an instance the object it belongs to. */
	public MibNode getMibNode(SnmpOID oid) {
		MibNode n = store.getNearestNode(oid);
		return n != null && (n.syntax != null || n.getNumberedOIDString().equals(oid.toString())) ? n : null;
	}

	public MibNode getNearestNode(SnmpOID oid) {
		return store.getNearestNode(oid);
	}

	public MibTrap getMibTrap(SnmpOID enterprise, int genericType, int specificType) {
		return store.getMibTrap(enterprise, genericType, specificType);
	}

	public NotificationType getNotificationType(SnmpOID oid) {
		return store.getNotificationType(oid);
	}

	public SnmpOID getSnmpOID(String name) {
		return store.getSnmpOID(name);
	}

	public LeafSyntax getSyntaxByName(String name) {
		return store.getSyntaxByName(name);
	}

	public boolean unloadMibModule(MibModule module) {
		return unloadMibModule(module.getName()) != null;
	}

	public MibModule unloadMibModule(String name) {
		moduleVector.removeElement(name);
		return store.unloadMibModule(name);
	}

	public void unloadAllMibModules() {
		store.unloadAllMibModules();
		moduleVector.removeAllElements();
	}

	public void setMultipleRevision(String revision) {
		multipleRevision = revision;
	}

	public String getMultipleRevision() {
		return multipleRevision;
	}

	public Vector getMultipleRevisionModuleNames() {
		return revisionModules;
	}

	/** Looks up a SEQUENCE of a loaded module for getSequenceObjectNames/getSequenceSyntaxNames. */
	public void getSequenceNameAndType(String sequenceName, String moduleName) {
		MibModule m = getMibModule(moduleName);
		Sequence seq = m == null ? null : (Sequence) m.seqList.get(sequenceName);
		sequenceObjectNames = seq == null ? new Vector() : seq.getElements();
		sequenceSyntaxNames = seq == null ? new Vector() : seq.getTypes();
	}

	public Vector getSequenceObjectNames() {
		return sequenceObjectNames;
	}

	public Vector getSequenceSyntaxNames() {
		return sequenceSyntaxNames;
	}
}
