/*
 * Defines the remote debug command IDs and encodes an ID as six big-endian bytes.
 */
package jp.co.tellatro.hypas.core.util.logdebug.command;

/**
 * リモートデバッグのコマンドID（6バイト、ビッグエンディアン）
 */
public class CommandCodes {

	public static final int COMMAND_ID_LOGIN = 1;
	public static final int COMMAND_ID_LOGOUT = 2;
	public static final int COMMAND_ID_GET_LOG = 3;
	public static final int COMMAND_ID_WHOLE_LOG_DOWNLOAD = 4;
	public static final int COMMAND_ID_SET_START_MODE = 5;
	public static final int COMMAND_ID_GET_START_MODE = 6;
	public static final int COMMAND_ID_SET_LOG_REFERENCE = 7;

	private static final int LENGTH = 6;

	/**
	 * コマンドIDをバイト列にする
	 * @param commandId コマンドID
	 * @return 6バイト
	 */
	public static byte[] toBytes(int commandId) {
		byte[] bytes = new byte[LENGTH];
		// Fills from the last byte forward, shifting eight bits each time: 3 gives {0,0,0,0,0,3}
		// and 0x0102 gives {0,0,0,0,1,2}; an int has only four bytes, so the first two are always
		// zero.
		for (int i = LENGTH - 1; i >= 0; i--) {
			bytes[i] = (byte) commandId;
			commandId >>>= 8;
		}
		return bytes;
	}
}
