/*
 * A Base32 subclass with its own 32-character alphabet and '0' as padding; Encode strips that
 * padding and Decode restores it.
 */
package components.base.utils;

public class ZBase32 extends Base32
{

 /**
  * The alphabet contains no '0', so stripping trailing zeros removes only padding.
  */
 private static final String DEF_ENCODING_TABLE = "ABCDEFGH8JK9MNOPQRSTUVWXYZ234567";
 private static final char  DEF_PADDING = '0';

 public ZBase32()
 {
     super(DEF_ENCODING_TABLE, DEF_PADDING);
 }

 @Override
 public String Encode(byte[] input)
 {
     String encoded = super.Encode(input);
     encoded = encoded.replaceAll("0+$", "");
     return encoded;
 }

 @Override
 public byte[] Decode(String data)
 {           
     // Eight characters carry five bytes, so 13 characters give floor(8.125) = 8 bytes, padded to
     // 8 * ceil(8/5) = 16 characters.
     int expectedOrigSize = (int)(Math.floor(data.length() / 1.6));            
     int expectedPaddedLength = 8 * ((int)Math.ceil(expectedOrigSize / 5.0));            
     String base32Data = StringUtils.padRight(data, expectedPaddedLength, String.valueOf(DEF_PADDING));            
     return super.Decode(base32Data);
 }
    
}
