/*
 * Defines two custom levels for redirected standard streams: STDOUT, named "Debug" with FINE's
 * value, and STDERR, named "Error" with SEVERE's value.
 */
package components.common.log;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.util.logging.Level;

public class StdStreamsLogLevel extends Level {

    private static final long serialVersionUID = 1L;

    private StdStreamsLogLevel(String name, int value) {
            super(name, value);
    }

    public static Level STDOUT = new StdStreamsLogLevel("Debug", Level.FINE.intValue());
    public static Level STDERR = new StdStreamsLogLevel("Error", Level.SEVERE.intValue());

    /**
     * Deserialization maps an instance back to STDOUT or STDERR by matching its int value, 500 or
     * 1000, and rejects any other value.
     */
    protected Object readResolve() throws ObjectStreamException {
            if(this.intValue() == STDOUT.intValue()) {
                    return STDOUT;
            } else if(this.intValue() == STDERR.intValue()) {
                    return STDERR;
            } else {
                    throw new InvalidObjectException("Unknown instance :" + this);
            }
    } 
}
