/*
 * Part of the stand-in for the SNMP library's configuration tables (engine, USM, target and notification
 * tables): rows kept in memory, saved to and read from a file named after the table class in the working
 * directory. Keeping them in a database is not supported here.
 */
package com.adventnet.snmp.snmp2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.Hashtable;

import com.adventnet.utils.DatabaseOperations;

abstract class StoredTable implements java.io.Serializable {

	protected Hashtable entries = new Hashtable();
	transient DatabaseOperations dbOps;
	boolean v3DatabaseFlag;

	private File file() {
		return new File(getClass().getSimpleName() + ".ser");
	}

	/** Saves the rows to the table's file. */
	public boolean serialize() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
			out.writeObject(entries);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Reads the rows saved by serialize(), if there are any. */
	public boolean deSerialize() {
		if (!file().exists())
			return false;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
			entries = (Hashtable) in.readObject();
			return true;
		} catch (IOException | ClassNotFoundException e) {
			return false;
		}
	}

	public void setDBOperations(DatabaseOperations dbOps) {
		this.dbOps = dbOps;
	}

	public void setV3DatabaseFlag(boolean flag) {
		this.v3DatabaseFlag = flag;
	}

	public void readFromDatabase() throws SQLException {
		throw new SQLException("The " + getClass().getSimpleName() + " is not kept in a database");
	}
}
