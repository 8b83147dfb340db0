/*
 * Opens an encrypted embedded Derby database in a resourcesDB folder under the given directory,
 * creating it if it is missing, and hands out the JDBC connection. The object can also run on its
 * own thread: run checks a stop flag once a second, and once shut sets the flag, it calls
 * shutdown.
 */
package jp.co.tellatro.hypas.AutoPackage.remote;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import jp.co.tellatro.hypas.core.util.LFUtil;

/**
 * DbServer接続クラス
 */
public class DBConn implements Runnable {

	/**
	 * Returns a new stream whose write discards every byte it is given.
	 */
	public static OutputStream DEV_NULL() {
        // create an output stream device to dump to
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                // do nothing
            }
        };
    }
	
	private String dbURL = null;
	private Connection conn = null;
	private Statement stmt = null;
	private boolean shut = false;
	
	/**
	 * コンストラクタ
	 * @throws ClassNotFoundException 
	 * @throws SQLException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 */
	public DBConn(String dbDir) throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
		// PathのURL Encodeを解除する
		String url = dbDir;
		// The directory may arrive URL-encoded; for example "C:/data/my%20db" becomes "C:/data/my
		// db" before it goes into the JDBC URL.
		try {
			url = URLDecoder.decode(dbDir, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			// This fallback only turns %20 back into spaces and leaves other escapes as they are.
			url = dbDir.replace("%20", " ");
		}
		this.dbURL = "jdbc:derby:" + url + File.separator + "resourcesDB";
		this.createConnection();
	}

	/**
	 * 接続する
	 * @throws SQLException 
	 * @throws ClassNotFoundException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 */
	private void createConnection() throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
		// A second call keeps the existing connection and does not open another.
		if (this.conn != null) {
			return;
		}
		
		String enc = new LFUtil().getMDData("HYPAS", "ADMIN");
		
		Properties props = new Properties();
		// Derby attributes: create builds the database on first use, and dataEncryption with
		// bootPassword encrypts it, so the same password must be supplied on every boot.
		props.put("create", "true");
		props.put("dataEncryption", "true");
		props.put("bootPassword", enc);
		
		props.put("jdbc.driver", "org.apache.derby.jdbc.EmbeddedDriver");
		// Loading the driver class registers it with DriverManager before the connection is
		// requested.
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
		this.conn = DriverManager.getConnection(this.dbURL, props);	
	}
	
	/**
	 * シャットダウン
	 */
	public void shutdown() throws Exception {
	    try {
	    	if (stmt != null) {
	    		stmt.close();
	    	}
	    	// The ;shutdown=true attribute asks Derby to close this database, which Derby reports
	    	// by throwing SQLException; the catch below lets every SQLException pass silently,
	    	// whatever its code.
	    	DriverManager.getConnection(dbURL+";shutdown=true");
	    	if (this.conn != null) {
	    		this.conn.close();
	    	}
	    }
	    catch (SQLException se) {
	    	// SQLExceptionはシャットダウン時には無視する
	    	if (( (se.getErrorCode() == 50000) && ("XJ015".equals(se.getSQLState()) ))) {
	    		
	    	}
	    } catch (Exception e) {
	        throw e;
	    }
	}
	
	/**
	 * 接続を返す
	 * @return
	 */
	public Connection getConnection() {
		return this.conn;
	}
	
	/**
	 * ステートメントを返す
	 * @return
	 */
	public Statement getStatement() {
		return this.stmt;
	}
	
	/**
	 * 停止フラグを立てる <br/>
	 */
	public void shut() {
		this.shut = true;
	}
	
	@Override
	public void run() {
		
		boolean b = true;
		
		while (b) {
			try {
				Thread.sleep(1000); // 1秒待つ
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (shut) {
				b = false;
			}
		}
		
		try {
			this.shutdown();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
