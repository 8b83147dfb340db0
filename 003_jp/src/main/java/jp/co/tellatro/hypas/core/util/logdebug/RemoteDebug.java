/*
 * Runs the client side of a line-based, encrypted command protocol over a TCP socket, kept as one
 * lazily created shared instance. connect opens the socket, sends HELLO encrypted under the
 * cipher's default key and derives the session key from the reply. login then sends the user name
 * and password and stores the 32-byte session ID it gets back. Each later request is a 6-byte
 * command code, the session ID and sometimes a 2-byte argument, encrypted and sent as one line;
 * each reply line is decrypted and its first two bytes are read as a status. getLogReference hands
 * a background reader the socket stream and returns a pipe that the reader fills, while logout
 * stops that reader and closes the writer, reader and socket.
 */
package jp.co.tellatro.hypas.core.util.logdebug;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.security.Key;

import jp.co.tellatro.hypas.core.util.logdebug.crypto.DesCipher;
import jp.co.tellatro.hypas.core.util.logdebug.command.CommandCodes;

public class RemoteDebug implements IRemoteDebugger
{
    /**
     * Pipe pair made by getLogReference: the background log reader writes into logOutput and
     * callers read from logInput.
     */
    private PipedInputStream logInput = null;
    private PipedOutputStream logOutput = null;

    /**
     * Shared instance returned by getInstance, created on the first call and kept afterwards.
     */
    private static RemoteDebug instance = null;
    private final static int PORT = 8081;

    private final static String HELLO = "HELLO";
    /**
     * The session ID is copied from reply bytes 2 to 33 at login and placed after the command code
     * in every later request.
     */
    private final static int SESSION_ID_LENGTH = 32;
    private final static int COMMAND_ID_LENGTH = 6;
    private final static int HEADER_LENGTH = 6;

    /**
     * Login reply statuses; login checks 2, 3 and 4 as literal values.
     */
    private final static int RESULT_SUCCESS = 0;
    private final static int RESULT_INVALID_USERNAME = 1;

    private static final String SESSION_NOT_INITIALIZED_MESSAGE = "SessionID is not initialized. Please login to MFP";
    private static final String SESSION_INVALID_MESSAGE = "SessionID is invalid. Session might have timedout. Please login again";
    private static final String CONNECTION_FAILED_MESSAGE = "Connection to MFP could not be established. Please check MFP address or if the MFP is ON";
    private static final String INVALID_USERNAME_MESSAGE = "MFP Authentication: Invalid Username";
    private static final String INVALID_PASSWORD_MESSAGE = "MFP Authentication: Invalid Password";
    private static final String INSUFFICIENT_PRIVILEGE_MESSAGE = "MFP Authentication: User has insufficient priviledge";
    private static final String OTHER_FACTOR_ERROR_MESSAGE = "Login Error by other factor";
    private static final String INVALID_VALUE_SUFFIX = "is invalid.";
    private static final String CONNECTION_RESET_MESSAGE = "Connection to MFP has been reset.";

    /**
     * Set by connect and login: key is the session key derived from the HELLO reply and used by
     * exchange and sendCommand, and sessionId stays null until a login succeeds.
     */
    private Socket socket; private PrintWriter writer; private BufferedReader
    reader; DesCipher cipher; private byte[] sessionId; Key key;

    /**
     * Thread that copies log data from the socket into logOutput; getLogReference replaces it and
     * logout stops it.
     */
    private RemoteLogReader logReader;

    private RemoteDebug()
    {
        cipher = new DesCipher();
    }

    /**
     * Later calls return the same object, so all callers share one connection and one session.
     */
    public static IRemoteDebugger getInstance()
    {
        if (instance == null)
        {
            instance = new RemoteDebug();
        }
        return instance;
    }

    /**
     * Opens a new connection, then sends the command code, user name and password, each name in a
     * 32-byte field with zero padding. On status 0 the session ID is taken from the reply.
     * Statuses 1 to 4 throw LoginFailureException with a matching message. Any exception during
     * the exchange is reported as a connection failure.
     */
    public void login(String ip, String user, String password)
    {
        boolean connected = connect(ip);

        int status = -1;

        if (connected)
        {
            byte[] response;
            try
            {
                /* コマンドID(6) + ユーザー名(32) + パスワード(32) */
                byte[] data = new byte[COMMAND_ID_LENGTH + 32 + 32];
                byte[] commandBytes = CommandCodes
                        .toBytes(CommandCodes.COMMAND_ID_LOGIN);
                byte[] usernameBytes = stringToBytes(user);
                byte[] passwordBytes = stringToBytes(password);

                System.arraycopy(commandBytes, 0, data, 0, COMMAND_ID_LENGTH);
                System.arraycopy(usernameBytes, 0, data, COMMAND_ID_LENGTH,
                        usernameBytes.length);
                System.arraycopy(passwordBytes, 0, data, COMMAND_ID_LENGTH
                        + 32, passwordBytes.length);

                response = exchange(data);

                // The status is the first two reply bytes read as an unsigned 16-bit value; for
                // example, reply bytes 00 01 give 1.
                status = getStatus(response);
            }
            catch (Exception e)
            {

                throw new LoginFailureException(CONNECTION_FAILED_MESSAGE);
            }

            if (status == RESULT_SUCCESS)
            {
                sessionId = new byte[SESSION_ID_LENGTH];
                // The session ID follows the two status bytes.
                System.arraycopy(response, 2, sessionId, 0,
                        SESSION_ID_LENGTH);
            }
            else if (status == RESULT_INVALID_USERNAME)
            {
                throw new LoginFailureException(INVALID_USERNAME_MESSAGE);
            }
            else if (status == 2)
            {
                throw new LoginFailureException(INVALID_PASSWORD_MESSAGE);
            }
            else if (status == 3)
            {
                throw new LoginFailureException(
                        INSUFFICIENT_PRIVILEGE_MESSAGE);
            }
            else if (status == 4)
            {
                throw new LoginFailureException(OTHER_FACTOR_ERROR_MESSAGE);
            }
        }
        else
        {
            throw new LoginFailureException(CONNECTION_FAILED_MESSAGE);
        }
    }

    /**
     * Sends the logout command only when the socket still accepts a write and a session exists.
     * Cleanup of the reader thread, session and streams runs either way.
     */
    public void logout()
    {
        boolean connected = true;
        try
        {
            // checkConnection writes a zero byte to the raw socket stream as a probe, and its
            // exception is taken here to mean there is no usable connection.
            checkConnection();
            checkSession();
        }
        catch (Exception e)
        {
            connected = false;
        }

        if (connected)
        {
            byte[] data = new byte[SESSION_ID_LENGTH + COMMAND_ID_LENGTH];
            System.arraycopy(CommandCodes.toBytes(CommandCodes.COMMAND_ID_LOGOUT),
                    0, data, 0, COMMAND_ID_LENGTH);
            System.arraycopy(sessionId, 0, data, COMMAND_ID_LENGTH,
                    SESSION_ID_LENGTH);

            // sendCommand reads no reply line.
            sendCommand(data);
        }

        try
        {
            // The reader thread is told to stop and is interrupted before the socket is closed
            // under it.
            if ((logReader != null) && (logReader.isAlive()))
            {
                logReader.stopReading();
                logReader.interrupt();
                logReader = null;
            }

            // Clearing sessionId makes checkSession reject later commands until the next login.
            sessionId = null;
            if (writer != null)
            {
                writer.close();
            }

            if (reader != null)
            {
                reader.close();
            }

            if (socket != null)
            {
                socket.close();
            }
        }
        catch (IOException e)
        {

        }
    }

    /**
     * Registers the reference type, then asks for log streaming. On status 0 it starts a new
     * RemoteLogReader that feeds a fresh pipe, and the caller gets the read end of that pipe.
     * Status 1 throws InvalidSessionIDException. IOExceptions are swallowed, and whatever logInput
     * holds at that point is returned.
     */
    public PipedInputStream getLogReference(int referenceType)
    {
        checkConnection();
        checkSession();
        InputStream mfpIn = null;

        try
        {
            // setLogReference does its own exchange first and throws on a rejected reference type,
            // before any pipe is made.
            setLogReference(referenceType);

            // Takes the raw socket stream, which lacks the characters already buffered inside
            // reader; those are put back in front of it below.
            mfpIn = socket.getInputStream();
            /* 新たにLogData用のPIPEを生成 */
            logInput = new PipedInputStream();
            logOutput = new PipedOutputStream();
            logOutput.connect(logInput);

            byte[] data = new byte[SESSION_ID_LENGTH + COMMAND_ID_LENGTH];

            System.arraycopy(CommandCodes
                    .toBytes(CommandCodes.COMMAND_ID_GET_LOG), 0, data, 0,
                    COMMAND_ID_LENGTH);
            System.arraycopy(sessionId, 0, data, COMMAND_ID_LENGTH,
                    SESSION_ID_LENGTH);

            byte[] response = exchange(data);

            int status = getStatus(response);
            if (status == RESULT_SUCCESS)
            {
                // Stops the earlier reader so that only one thread consumes the socket.
                if ((logReader != null) && (logReader.isAlive()))
                {
                    logReader.stopReading();
                    logReader.interrupt();
                }
                /* log lines read ahead into reader with the response come before the rest of the socket */
                StringBuilder ahead = new StringBuilder();
                // ready() reports only characters that can be read without blocking, so this
                // drains the buffer without waiting on the network.
                while (reader.ready())
                {
                    ahead.append((char) reader.read());
                }
                // SequenceInputStream gives the drained characters first, re-encoded with the
                // platform charset, and then continues with the raw socket stream.
                logReader = new RemoteLogReader(this, new SequenceInputStream(
                        new ByteArrayInputStream(ahead.toString().getBytes()), mfpIn), logOutput);
                logReader.start();
            }
            else if (status == 1)
            {
                throw new InvalidSessionIDException(SESSION_INVALID_MESSAGE);
            }
        }
        catch (IOException e)
        {

        }
        return logInput;
    }

    /**
     * Asks for the whole log file; reply bytes 2 to 5 hold its total length, big-endian. The
     * content then comes as encrypted lines, one per full 512-byte block plus one for any
     * remainder, and each line is decrypted and written to pathName. Returns false on a non-zero
     * status or on an I/O failure.
     */
    public boolean downloadLogFile(String pathName)
    {
        checkConnection();
        checkSession();

        boolean isSuccess = true;
        byte[] data = new byte[SESSION_ID_LENGTH + COMMAND_ID_LENGTH];

        System
                .arraycopy(
                        CommandCodes
                                .toBytes(CommandCodes.COMMAND_ID_WHOLE_LOG_DOWNLOAD),
                        0, data, 0, COMMAND_ID_LENGTH);
        System.arraycopy(sessionId, 0, data, COMMAND_ID_LENGTH,
                SESSION_ID_LENGTH);

        byte[] packet = exchange(data);
        int status = getStatus(packet);
        if (status != RESULT_SUCCESS)
        {
            return false;
        }
        File file = null;
        FileOutputStream fos = null;
        BufferedOutputStream out = null;

        try
        {
            file = new File(pathName);
            fos = new FileOutputStream(file);
            out = new BufferedOutputStream(fos);

            // For example, bytes 2 to 5 of 00 00 04 01 give a length of 1025, so the loop reads
            // two lines and one more line carries the remaining byte.
            int length = (packet[2] & 0xFF) << 8 | packet[3] & 0xFF;
            length = (length << 8 | packet[4] & 0xFF) << 8 | packet[5] & 0xFF;
            for (int i = 0; i < length / 512; i++)
            {
                String receive = reader.readLine();
                byte[] buffer = null;
                buffer = cipher.decrypt(receive, key);
                out.write(buffer, 0, buffer.length);
            }
            // A length of exactly 1024 reads two lines and no trailing line; a length of 0 reads
            // none and leaves an empty file.
            if (length % 512 != 0)
            {
                String receive = reader.readLine();
                byte[] buffer = null;
                buffer = cipher.decrypt(receive, key);
                out.write(buffer, 0, buffer.length);
            }
        }
        catch (FileNotFoundException e)
        {
            isSuccess = false;
        }
        catch (IOException e1)
        {
            isSuccess = false;
        }
        finally
        {
            try
            {
                // Closing the buffered stream flushes it; a failure while closing makes the result
                // false.
                if (out != null)
                {
                    out.close();
                }
                if (out != null)
                {
                    fos.close();
                }
            }
            catch (IOException e)
            {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Sends the mode as its low two bytes after the session ID. Status 1 throws an invalid-session
     * error and status 2 an invalid-value error; any other status returns quietly.
     */
    public void setStartMode(int startMode)
    {
        checkConnection();
        checkSession();

        byte[] data = new byte[SESSION_ID_LENGTH + COMMAND_ID_LENGTH + 2];

        System
                .arraycopy(
                        CommandCodes
                                .toBytes(CommandCodes.COMMAND_ID_SET_START_MODE),
                        0, data, 0, COMMAND_ID_LENGTH);
        System.arraycopy(sessionId, 0, data, COMMAND_ID_LENGTH, SESSION_ID_LENGTH);
        // intToBytes is big-endian, so offset 2 takes the low 16 bits: 5 is sent as 00 05, and
        // 70000 is sent as 11 70.
        System.arraycopy(intToBytes(startMode), 2, data, COMMAND_ID_LENGTH + SESSION_ID_LENGTH,
                2);

        byte[] response = exchange(data);

        int status = getStatus(response);
        if (status == 1)
        {
            throw new InvalidSessionIDException(SESSION_INVALID_MESSAGE);
        }
        if (status == 2)
        {
            throw new InvalidValueException("STARTMODE: " + startMode + " "
                    + INVALID_VALUE_SUFFIX);
        }
    }

    /**
     * Any non-zero status is reported as an invalid session.
     */
    public int getStartMode()
    {
        checkConnection();
        checkSession();

        int startMode = -1;
        byte[] data = new byte[SESSION_ID_LENGTH + COMMAND_ID_LENGTH];

        System.arraycopy(CommandCodes
                .toBytes(CommandCodes.COMMAND_ID_GET_START_MODE), 0, data, 0,
                COMMAND_ID_LENGTH);
        System.arraycopy(sessionId, 0, data, COMMAND_ID_LENGTH,
                SESSION_ID_LENGTH);

        byte[] response = exchange(data);

        int status = getStatus(response);
        if (status == RESULT_SUCCESS)
        {
            byte[] temp = new byte[4];
            // Copying into the low half of a zeroed 4-byte buffer keeps the result non-negative;
            // bytes 80 00 give 32768.
            System.arraycopy(response, 2, temp, 2, 2);
            startMode = bytesToInt(temp);
        }
        else
        {
            throw new InvalidSessionIDException(SESSION_INVALID_MESSAGE);
        }

        return startMode;
    }

    /**
     * Uses the same layout as setStartMode with a different command code. Returns true on status
     * 0, throws on status 1 or 2, and returns false for any other status.
     */
    private boolean setLogReference(int referenceType)
    {
        checkConnection();
        checkSession();
        boolean isRegistered = false;

        byte[] data = new byte[SESSION_ID_LENGTH + COMMAND_ID_LENGTH + 2];

        System.arraycopy(CommandCodes
                .toBytes(CommandCodes.COMMAND_ID_SET_LOG_REFERENCE), 0, data,
                0, COMMAND_ID_LENGTH);
        System.arraycopy(sessionId, 0, data, COMMAND_ID_LENGTH,
                SESSION_ID_LENGTH);
        // Offset 38 is just past the command code and the session ID.
        System.arraycopy(intToBytes(referenceType), 2, data, 6 + 32,
                2);

        byte[] response = exchange(data);

        int status = getStatus(response);
        if (status == RESULT_SUCCESS)
        {
            isRegistered = true;
        }
        else if (status == 1)
        {
            throw new InvalidSessionIDException(SESSION_INVALID_MESSAGE);
        }
        else if (status == 2)
        {
            throw new InvalidValueException("LogReferenceMode: "
                    + referenceType + INVALID_VALUE_SUFFIX);
        }
        return isRegistered;
    }

    /**
     * Opens the socket and performs the key handshake. A refused connection returns false. Any
     * other failure, such as an unknown host or a failed handshake, throws LoginFailureException.
     */
    private boolean connect(String ip)
    {
        boolean connected;
        try
        {
            connected = true;
            try
            {
                socket = new Socket(ip, PORT);
            }
            catch (ConnectException e)
            {

                connected = false;
            }

            if (connected)
            {
                // Autoflush sends each println at once, which each request needs before its reply
                // line can be read.
                writer = new PrintWriter(socket.getOutputStream(), true);
                reader = new BufferedReader(new InputStreamReader(socket
                        .getInputStream()));

                // The HELLO reply is passed to deriveKey, and the result becomes the key for all
                // later exchanges, so this must finish before login sends credentials.
                Key defaultKey = cipher.defaultKey();
                byte[] helloResponse = exchangeEncrypted(
                        stringToBytes(HELLO), defaultKey);
                key = cipher.deriveKey(helloResponse);
            }
        }
        catch (Exception e2)
        {
            throw new LoginFailureException(CONNECTION_FAILED_MESSAGE);
        }

        return connected;
    }

    /**
     * Uses the platform default charset.
     */
    private byte[] stringToBytes(String data)
    {
        return data.getBytes();
    }

    private byte[] exchange(byte[] bytes)
    {
        return exchangeEncrypted(bytes, key);
    }

    /**
     * Sends one request line, then blocks on readLine for one reply line. On IOException it
     * returns null, and a later getStatus on that null throws NullPointerException from arraycopy.
     */
    private byte[] exchangeEncrypted(byte[] bytes, Key key)
    {
        byte[] returnData = null;
        sendLine(cipher.encrypt(bytes, key));
        try
        {
            String receive = reader.readLine();
            returnData = cipher.decrypt(receive, key);
        }
        catch (IOException e)
        {

        }
        return returnData;
    }

    private void sendCommand(byte[] commandData)
    {
        sendLine(cipher.encrypt(commandData, key));
    }

    private void sendLine(String line)
    {
        writer.println(line);
    }

    /**
     * Puts the two status bytes in the low half of a zeroed int buffer, giving a value from 0 to
     * 65535.
     */
    private int getStatus(byte[] bytes)
    {
        byte[] buffer = new byte[4];
        System.arraycopy(bytes, 0, buffer, 2, 2);

        return bytesToInt(buffer);
    }

    private void checkSession()
    {
        if (sessionId == null)
        {
            throw new InvalidSessionIDException(
                    SESSION_NOT_INITIALIZED_MESSAGE);
        }
    }

    /**
     * Writes one zero byte straight to the socket's output stream, bypassing writer. No socket, or
     * a write that throws, raises ConnectionResetException.
     */
    private void checkConnection()
    {
        boolean writable = false;

        if (socket != null)
        {
            OutputStream out = null;
            try
            {
                out = socket.getOutputStream();
                out.write(0);
                writable = true;
            }
            catch (IOException e)
            {
                writable = false;
            }
        }

        if (!writable)
        {
            throw new ConnectionResetException(CONNECTION_RESET_MESSAGE);
        }
    }

    /**
     * Decodes big-endian; data[0] is not masked, so its sign fills the top bits, and FF FF FF FE
     * gives -2.
     */
    private int bytesToInt(byte[] data)
    {
        return (data[0] << 24) + ((data[1] & 0xFF) << 16)
                + ((data[2] & 0xFF) << 8) + (data[3] & 0xFF);
    }

    /**
     * Encodes big-endian, with index 0 taking the top byte; 258 gives 00 00 01 02.
     */
    private byte[] intToBytes(int value)
    {
        byte[] buffer = new byte[4];
        for (int i = 0; i < buffer.length; i++)
        {
            int offset = (buffer.length - 1 - i) * 8;
            buffer[i] = ((byte) (value >>> offset & 0xFF));
        }
        return buffer;
    }
}
