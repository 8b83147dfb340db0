/*
 * Sits between a producer of XML bytes and the target stream and removes the control bytes 0x00 to
 * 0x1F other than tab, line feed and carriage return from array writes. Each array write builds
 * the kept bytes in a ByteArrayOutputStream and hands them to FilterOutputStream in one call.
 * escapeXml and the escapeInvalid pair map some control bytes to character references instead of
 * dropping them. write(int) is not overridden, so single-byte writes reach the target unfiltered.
 */
package components.base.xml;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <h2>XMLWriterFilter</h2>
 * Output stream filter that drops bytes which are not valid characters in XML.
 */
public class XMLWriterFilter extends FilterOutputStream 
{
    public XMLWriterFilter(final OutputStream os)
    {
        super(os);
    }
    
    @Override
    public void write(final byte[] b, int off, int len) throws IOException
    {
        skipInvalid(b, off, len);
    }
    
    @Override
    public void write(final byte[] b) throws IOException
    {
        skipInvalid(b);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    private void skipInvalid(final byte[] b, int off, int len) throws IOException
    {
        ByteArrayOutputStream bObj = new ByteArrayOutputStream();
        
        for (int i = off; i < off + len; i++)
        {
            bObj.write(skipInvalidXml(b[i]));
        }
        
        // FilterOutputStream.write with offset and length sends the bytes one at a time through
        // write(int), which this class does not override, so they go straight to the target.
        super.write(bObj.toByteArray(), 0, bObj.size());
    }
    
    private void skipInvalid(final byte[] b) throws IOException
    {
        ByteArrayOutputStream bObj = new ByteArrayOutputStream();
        
        for (int i = 0; i < b.length; i++)
        {
            bObj.write(skipInvalidXml(b[i]));
        }
        
        // FilterOutputStream.write(byte[]) calls the overridden three-argument write, so the
        // already filtered bytes pass through skipInvalid a second time. Dropping is idempotent,
        // so the output does not change.
        super.write(bObj.toByteArray());
    }
    
    private void escapeInvalid(final byte[] b, int off, int len) throws IOException
    {
        ByteArrayOutputStream bObj = new ByteArrayOutputStream();
        
        for (int i = off; i < off + len; i++)
        {
            bObj.write(escapeXml(b[i]));
        }
        
        super.write(bObj.toByteArray(), 0, bObj.size());
    }
    
    private void escapeInvalid(final byte[] b) throws IOException
    {
        ByteArrayOutputStream bObj = new ByteArrayOutputStream();
        
        for (int i = 0; i < b.length; i++)
        {
            bObj.write(escapeXml(b[i]));
        }
        
        // As above, the escaped bytes are run through skipInvalid by the overridden write; the
        // references are plain ASCII, so they survive.
        super.write(bObj.toByteArray());
    }
    
    /**
     * Maps NUL to nothing and some control bytes to hexadecimal character references, for example
     * 26 becomes "&#x1A;". Other control bytes pass unchanged.
     */
    private byte[] escapeXml(byte c)
    {
        byte[] r = null;
        
        switch(c)
        {
            case 0 : 
                r = new byte[0]; break;
            case 1 :  
                r = "&#x1;".getBytes(); break;
            case 2 :  
                r = "&#x2;".getBytes(); break;
            case 3 :  
                r = "&#x3;".getBytes(); break;
            case 16 :  
                r = "&#x10;".getBytes(); break;
            case 21 :  
                r = "&#x15;".getBytes(); break;
            case 24 :  
                r = "&#x18;".getBytes(); break;
            case 26 :  
                r = "&#x1A;".getBytes(); break;
            case 30 :  
                r = "&#x1E;".getBytes(); break;
            case 31 :  
                r = "&#x1F;".getBytes(); break;
            default:
                 r = new byte[1]; 
                 r[0] = c;
        }
        
        return r;
    }
    
    // drops control characters except tab, line feed and carriage return
    private byte[] skipInvalidXml(byte b)
    {
        byte[] r = null;
        
        // Java bytes are signed, so 0x80 to 0xFF are negative and fail b >= 0. This keeps UTF-8
        // multibyte sequences intact: 0x0B is dropped, while 0x09 and 0xC3 (-61) are kept.
        if (b >= 0x0 && b <= 0x1F && b != 0xA && b != 0xD && b != 0x9)
        {
            r = new byte[0];
        }
        else
        {
            r = new byte[1]; 
            r[0] = b;
        }
        
        return r;
    }
}
