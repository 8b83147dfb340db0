/*
 * Reads a live log stream line by line on its own thread, appends each line to a file, and prints
 * it to an Eclipse console. The stream, the debugger and the thread handle are static, so a new
 * reader replaces the previous session, and the wizard can end it through the static
 * stopLogSession. run ends when the stream ends or fails, or when the thread is interrupted during
 * its pause. It then clears readerThread and stops the session itself.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Key;
import java.text.DateFormat;
import java.util.Date;

import javax.crypto.Cipher;

import jp.co.tellatro.hypas.core.util.logdebug.IRemoteDebugger;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class LogStreamReader implements Runnable {
	/**
	 * ログ転送先ファイルパス
	 */
	private String logFilePath = null;

	/**
	 * ログファイル転送ストリーム
	 */
	private static InputStream logStream = null;
	
	/**
	 * ロガーデバッガ
	 */
	private static IRemoteDebugger remoteDebugger = null;

	/**
	 * ログストリーム読み取りスレッド
	 */
	public static Thread readerThread = null;
	
	/**
	 * コンソール名
	 */
	private String consoleName = "HyPAS Console";
	
	/**
	 * Does nothing unless the constructor has registered a debugger. Otherwise it closes the
	 * stream, sends a logout request, waits for it, and clears the debugger so that a second call
	 * returns at once.
	 */
	public static void stopLogSession() {
		if (remoteDebugger != null) {
			try {
				if (logStream != null)
					logStream.close();
			} catch (IOException e) {
			} finally {
				logStream = null;
			}
			RemoteDebugTask removeServerConnectionTask = new RemoteDebugTask("logout");
			Thread removeServerConnectionTaskThread = new Thread(removeServerConnectionTask);
			removeServerConnectionTaskThread.start();
			int count = 0;
			while (true) {
				try {
					// The cap is checked first, so the wait is at most ten one-second sleeps. A
					// logout error is never checked, so it simply waits out the cap, and an
					// interrupted sleep ends the wait early.
					if (count >= 10) {
						break;
					}
					if (removeServerConnectionTask.isSucceeded()) {
						break;
					}

					Thread.sleep(1000);
					count++;

				} catch (Exception e) {
					break;
				}
			}
			// The request thread is interrupted on every exit from the wait, including a
			// successful one.
			removeServerConnectionTaskThread.interrupt();
			
			remoteDebugger = null;
		}
	}

	/**
	 * コンストラクタ
	 * @param in {@link LogStreamReader#logStream}
	 * @param logFilePath {@link LogStreamReader#logFilePath}
	 * @param remoteDebugger {@link LogStreamReader#remoteDebugger}
	 */
	public LogStreamReader(InputStream in, String logFilePath, IRemoteDebugger remoteDebugger) {
		// Writing the static fields replaces any earlier session's stream and debugger, so a later
		// stopLogSession acts on these.
		LogStreamReader.logStream = in;
		this.logFilePath = logFilePath;
		LogStreamReader.remoteDebugger = remoteDebugger;
	}

	/**
	 * ログを表示するコンソールを取得または生成し、受信したログ行をログファイルとコンソールに出力する。
	 */
	public void run() {
		try {
			// No charset is given, so bytes are decoded with the platform default.
			BufferedReader in = new BufferedReader(new InputStreamReader(logStream));
			// An existing console with the same name is reused, so repeated sessions print into
			// one console.
			MessageConsole console = findOrCreateConsole(consoleName);   
			
			MessageConsoleStream out = console.newMessageStream();

			String line;
			// readLine blocks until a line arrives and returns null once the stream ends or is
			// closed.
			while ((line = in.readLine()) != null) {
				StringBuffer buf = toStringBuffer(line);
				
				if (line != null) {
					appendToLogFile(buf);
					out.println(buf.toString());
					buf.setLength(0);
				}
				// The three-second pause after each line limits output to one line per three
				// seconds. An interrupt during the pause throws and ends the loop.
				Thread.sleep(3000);
			}
		} catch (Exception e) {
		}
		// Reached on end of stream and after any exception, which is swallowed, so the session is
		// always logged out here.
		readerThread = null;
		stopLogSession();
	}
	
	/**
	 * Copies the line into a new StringBuffer and returns null if that fails.
	 */
	private StringBuffer toStringBuffer(String line) {
		StringBuffer result = null;
		try {
			result = new StringBuffer(line);
		} catch (Exception e) {
		}
		
		return result;
	}

	/**
	 * 取得ログ行をデコードする。
	 * ログ行は日時、ログレベル、カテゴリ、内容で構成される。
	 * @param line デコードするログ行
	 * @return デコードされたログ行
	 */
	private StringBuffer decodeLogLine(String line) {
		byte[] source = Base64.decodeBase64(line.getBytes());
		StringBuffer result = new StringBuffer();
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(source, 0, 8);
			DataInputStream dis = new DataInputStream(bis);
			long dateLong = dis.readLong();
			
			Date date = new Date(dateLong);
			
			result.append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date));
			result.append("  ");
			String level = String.valueOf(source[8]);
			if (level.equals("0")) {
				result.append("DEBUG");
			} else if (level.equals("1")) {
				result.append("INFO");
			} else if (level.equals("2")) {
				result.append("WARN");
			} else if (level.equals("3")) {
				result.append("ERROR");
			}
			result.append("  ");
			String category = String.valueOf(source[9]);
			if (category.equals("1")) {
				result.append("XXXX1");
			} else if (category.equals("2")) {
				result.append("XXXX2");
			} else if (category.equals("3")) {
				result.append("XXXX3");
			} else if (category.equals("4")) {
				result.append("XXXX4");
			} else if (category.equals("5")) {
				result.append("XXXX5");
			}
			result.append("  ");
			result.append(new String(source, 10, source.length - 10).trim());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return result;
	}

	/**
	 * 取得ログ行をログ転送先ファイルに書き込む。
	 * @param buf 書き込むログ行
	 */
	private void appendToLogFile(StringBuffer buf) {
		// The file is reopened for each line, so no handle stays open between lines. Any failure,
		// such as a null path, drops that line silently.
		FileWriter writer = null;
		try {
			// Opens in append mode and ends each line with a line separator, as the console does.
			writer = new FileWriter(logFilePath, true);
			writer.write(buf.toString() + System.lineSeparator());
			writer.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 引数テキストを復号化する。
	 * 暗号化アルゴリズムはDESを使用する。
	 * @param text 復号するテキスト
	 * @param privateKey 復号キー
	 * @return 復号テキスト
	 */
	private String decryptDes(String text, Key privateKey) {
		String result = null;
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			byte[] value = cipher.doFinal(Base64.decodeBase64(text.getBytes()));
			result = new String(value);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Returns the first console whose name matches exactly, cast to MessageConsole. If none
	 * matches, it creates a console without an image and registers it with the manager.
	 */
	private MessageConsole findOrCreateConsole(String name) {    
	    IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();   
	    IConsole[] existingConsoles = manager.getConsoles();   
	      
	    for (int i = 0; i < existingConsoles.length; i++){    
	      if (name.equals(existingConsoles[i].getName())){   
	        return (MessageConsole)existingConsoles[i];
	      }
	    }
	
	    MessageConsole myConsole = new MessageConsole(name, null);   
	    manager.addConsoles(new IConsole[] { myConsole });   
	    return myConsole;   
	}

}
