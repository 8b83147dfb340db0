/*
 * Reads encrypted log records line by line from a stream on its own thread, decrypts each one with
 * the cipher and key held by the owning RemoteDebug, and writes it to the output stream as a
 * readable "date level category message" line ending in CRLF. run drives the loop and calls
 * formatLine once for each decrypted record. formatLine reuses the header, payload and builder
 * buffers, so it is meant to be called from this one thread. The loop ends on stopReading, an
 * empty line, end of stream or an I/O error.
 */
package jp.co.tellatro.hypas.core.util.logdebug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.Date;

class RemoteLogReader extends Thread
{
    /** stop flag */
    private boolean stopped = false;

    /**
     * Wraps the input with the platform default charset; each non-empty line is one encrypted
     * record.
     */
    private BufferedReader reader;
    private OutputStream output;

    private byte[] header = new byte[8];

    /**
     * Scratch copy of the message bytes, sized to the 510-byte cap applied in formatLine.
     */
    private byte[] payload = new byte[MAX_PAYLOAD];

    private StringBuilder builder = new StringBuilder();

    private static final String LEVEL_DEBUG = "DEBUG";
    private static final String LEVEL_INFO = "INFO" ;
    private static final String LEVEL_WARN = "WARN" ;
    private static final String LEVEL_ERROR = "ERROR";

    private static final String CATEGORY_1 = "XXXX1" ;
    private static final String CATEGORY_2 = "XXXX2" ;
    private static final String CATEGORY_3 = "XXXX3" ;
    private static final String CATEGORY_4 = "XXXX4" ;
    private static final String CATEGORY_5 = "XXXX5" ;

    private static final String SEPARATOR = " ";

    private static final int MAX_PAYLOAD = 510;

    /**
     * Owner that supplies the cipher and key used for every line in run.
     */
    final RemoteDebug debug;
    
    
    public RemoteLogReader(RemoteDebug debug, InputStream input, OutputStream output)
    {
        super();
        this.debug = debug;
        this.output = output;
        reader = new BufferedReader(new InputStreamReader(input));
    }


    /**
     * Sets the flag that is checked before each read. A readLine that is already blocked is not
     * interrupted, so the thread stops only after the next line, end of stream or an error.
     */
    public void stopReading()
    {
        stopped = true;
    }


    /**
     * Expects an 8-byte big-endian millisecond timestamp, then a level byte, a category byte and
     * the message; fewer than 10 bytes throws. Levels 0 to 3 and categories 1 to 5 map to names.
     * Any other value appends nothing, which leaves two separators side by side.
     */
    private String formatLine(byte[] data)
    {
        // Clears the text left in the builder by the previous call.
        builder.delete(0, builder.length());
        byte level = data[8];
        byte category = data[9];

        // first 8 bytes hold the timestamp in milliseconds
        System.arraycopy(data, 0, header, 0, 8);
        // ByteBuffer reads big-endian by default, so byte 0 is the most significant.
        long time = ByteBuffer.wrap(header).getLong();

        Date date = new Date(time);
        String s = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
        builder.append(s).append(SEPARATOR);

        switch(level)
        {
        case 0:
            builder.append(LEVEL_DEBUG);
            break;
        case 1:
            builder.append(LEVEL_INFO);
            break;
        case 2:
            builder.append(LEVEL_WARN);
            break;
        case 3:
            builder.append(LEVEL_ERROR);
            break;
        }

        builder.append(SEPARATOR);
        switch(category)
        {
        case 1:
            builder.append(CATEGORY_1);
            break;
        case 2:
            builder.append(CATEGORY_2);
            break;
        case 3:
            builder.append(CATEGORY_3);
            break;
        case 4:
            builder.append(CATEGORY_4);
            break;
        case 5:
            builder.append(CATEGORY_5);
            break;
        }

        builder.append(SEPARATOR);

        // A 30-byte record gives min(20, 510) = 20 message bytes; a 600-byte record is cut to 510.
        int len = Math.min(data.length - 10, MAX_PAYLOAD);
        System.arraycopy(data, 10, payload, 0, len);
        // Decodes with the platform default charset. trim also drops leading and trailing control
        // characters such as zero bytes.
        builder.append(new String(payload, 0, len).trim());

        return builder.toString();
    }

    
    @Override
    public void run()
    {
        String line = null;
        // CRLF ending written after each formatted line.
        byte[] lineSep = "\r\n".getBytes();

        while (!stopped)
        {
            try
            {
                line = reader.readLine();
                // A null line means end of stream.
                if (line != null && line.length() > 0)
                {
                    byte[] decrypted = debug.cipher.decrypt(line, debug.key);
                    // A null result means the line could not be decrypted; it is skipped and
                    // reading continues.
                    if (decrypted != null)
                    {
                        String logLine = formatLine(decrypted);
                        output.write(logLine.getBytes());
                        output.write(lineSep);
                    }
                }
                else
                {
                    // end of stream or empty line ends the session
                    break;
                }
            }
            catch (IOException e)
            {
                break;
            }
        }

    }

}
