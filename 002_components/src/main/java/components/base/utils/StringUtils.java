/*
 * Static helpers with no shared state: blank checks that also accept SOAP placeholders,
 * null-tolerant comparison, fixed-width padding, and date formatting with a new formatter per
 * call. The class also offers Blowfish and single-character XOR encoding, HTML entity escaping,
 * version comparison, and repair or transliteration of umlauts.
 */
package components.base.utils;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils
{
	
	public static boolean isNullOrEmpty( String string )
	{
		if( string == null)return true;
		// Whitespace-only text counts as empty because of the trim, so "  " returns true.
		if(string.trim().isEmpty())return true;
		
		return false;
	}

	
	public static boolean isNullOrEmptySOAP( String string )
	{
		// "?"  ist ein Platzhalter bei SOAP Nachrichten für NULL
		if( string == null)return true;
		if(string.trim().isEmpty())return true;
		if(string.trim().equals( "?" )) return true;

		return false;
	}
	
	
	public static boolean isNullOrEmpty0( String string )
	{
		// "0"  ist ein Platzhalter bei SOAP Nachrichten für NULL
		if( string == null)return true;
		if(string.trim().isEmpty())return true;
		// Only a lone "0" after trimming counts; "00" or "0.0" return false.
		if(string.trim().equals( "0" )) return true;

		return false;
	}
	
	public static boolean isEqualText( String text1, String text2 )
	{
		// wenn beide null sind gelten sie als gleich
		if ( text1 == null && text2 == null ) return true;
		
		// Wenn einer null ist aber der andere nicht gelten sie als nicht gleich
		if ( text1 == null && text2 != null ) return false;
		if ( text1 != null && text2 == null ) return false;

		// beide sind nicht null
		return text1.equals( text2 );

	}
	
	
	public static String soapEscape( String string )
	{
		if( string == null)return "";
		
		// Removes every "?" anywhere in the text, not only a lone placeholder; null becomes "".
		return string.replace("?", "");
	}
	
	
	public static String padRight(String s, int n) 
	{
		// The width goes straight into the format string: padRight("ab", 5) gives "ab   ", and a
		// longer s is returned whole, never cut.
		return String.format( "%1$-"+n+"s", s);  
	}
	
	
	/**
	 * s must be non-null because of s.length(). For padRight("ab", 5, "*"), the formatted "ab   "
	 * keeps "ab" and the three spaces become "***". p is a replaceAll replacement, so "$" or a
	 * backslash in it is interpreted.
	 */
	public static String padRight(String s, int n, String p) 
	{
		// Mit Blanks auffüllen
		String padded = String.format( "%1$-"+n+"s", s);
		
		// Länge des Originalstrings ermitteln
		// Alles was danach kommt muss alles Blanks sein
		int origLength = s.length();
		
		// Blanks ersetzen durch p
		padded = padded.substring( 0, origLength ) + padded.substring( origLength ).replaceAll(" ", p );
		return padded;  
	}
	
	
	public static String padLeft(String s, int n) 
    { 
       return String.format( "%1$"+n+"s", s);  
    }
	

	public static String padLeft(String s, String pad, int n) 
    { 
       String padded = String.format( "%1$"+n+"s", s);
       int padLength = padded.length() - String.valueOf( s ).length();
       // padLength counts the added spaces. For padLeft("7", "0", 3), the format gives "  7",
       // padLength is 3 - 1 = 2, and the two spaces become "00", so the result is "007". A null s
       // is formatted as "null" and handled the same way.
       return padded.substring( 0, padLength ).replaceAll( "[ .]", pad) + padded.substring( padLength );  
    }

	
	public static String padCenter(String s, int n) 
    { 
       int origLength = String.valueOf( s ).length();
       // left is the width for the left pass. For ("ab", 6), left = 2 + 4/2 = 4, which gives "
       // ab" and then "  ab  ". With an odd remainder the extra space goes right, and an n below
       // the length adds nothing.
       int left = origLength + Math.max( 0, n - origLength ) / 2;
       return padRight( padLeft( s, left ), n );  
    }


	public static String FormatDateTimeLong( Date date )
	{
		// A new formatter per call means no instance is shared between threads; output is eight
		// date digits, "_", six time digits, in the default time zone.
		SimpleDateFormat sdfDestination = new SimpleDateFormat( "yyyyMMdd_HHmmss");
		return sdfDestination.format( date );
	}
	
	
	public static String FormatDateTimeShort( Date date )
	{
		SimpleDateFormat sdfDestination = new SimpleDateFormat( "yyyyMMdd_HHmm");
		return sdfDestination.format( date );
	}
	
	
	public static String FormatDate( Date date )
	{
		SimpleDateFormat sdfDestination = new SimpleDateFormat( "yyyyMMdd");
		return sdfDestination.format( date );
	}
	
	
	public static String FormatDate( Date date, String format )
	{
		// format must be a valid SimpleDateFormat pattern, otherwise the constructor throws
		// IllegalArgumentException.
		SimpleDateFormat sdfDestination = new SimpleDateFormat( format);
		return sdfDestination.format( date );
	}
	
	
	
	public static String encryptBlow(String password, String key)
	{
	  try
	  {
	    // Key bytes come from ISO-8859-2 and the plain text from the platform default charset. The
	    // cipher uses the provider's default mode and padding for "Blowfish", and the raw cipher
	    // bytes are turned into a String with the default charset.
	    final Key clef = new SecretKeySpec(key.getBytes("ISO-8859-2"), "Blowfish");
	    final Cipher cipher = Cipher.getInstance( "Blowfish" );
	    cipher.init(Cipher.ENCRYPT_MODE, clef);
	    
	    String crypt = new String ( cipher.doFinal( password.getBytes() ));
	    return crypt;
	  }
	  catch (final Exception e){}
	  
	  // Any failure, including a key the cipher rejects, ends here as null with nothing printed or
	  // thrown.
	  return null;
	}
	

	public static String decryptBlow( String password, String key )
	{
	  try
	  {
	    final Key clef = new SecretKeySpec( key.getBytes("ISO-8859-2"), "Blowfish");
	    final Cipher cipher = Cipher.getInstance( "Blowfish" );
	    cipher.init( Cipher.DECRYPT_MODE, clef);
	    
	    // Expects password to hold the String produced by encryptBlow with the same key; failures
	    // are printed to standard output and give null.
	    String decrypt = new String ( cipher.doFinal( password.getBytes() ));
	    return decrypt;
	  }
	  catch (final Exception e)
	  {
		  System.out.println( e );
	  }
	  
	  return null;
	}
	
	
	 // XOR Crypt
	 public static String encrypt( String password )
	 {
		 String crypt = "";
		 for ( int i = 0; i < password.length(); i++ )
		 {
			 // XOR with '0' (48) flips bits 4 and 5 of each char: 'a' (97) becomes 'Q' (81), and
			 // applying it again restores 'a'.
			 int c =  password.charAt(i) ^ '0';
			 crypt += (char)c; 
		 }
		 
		return crypt;
	 }
	 
	 
	 // XOR Decrypt (identisch zu encrypt)
	 public static String decrypt( String password )
	 {
		 String crypt = "";
		 for ( int i = 0; i < password.length(); i++ )
		 {
			 int c =  password.charAt(i) ^ '0';
			 crypt += (char)c; 
		 }
		 
		return crypt;
	}

	 
	public static String escapeHtml( String html )
	{
		// "&" must go first; otherwise the "&" inside the "&lt;" and "&gt;" just inserted would be
		// escaped again into "&amp;lt;". Quotes are left unchanged.
		html = html.replaceAll("&", "&amp;");
		html = html.replaceAll("<", "&lt;");
		html = html.replaceAll(">", "&gt;");
		
		return html;
	}
	
	
	public static String unEscapeHtml( String html )
	{
		html = html.replaceAll("&amp;", "&");
		html = html.replaceAll("&lt;", "<");
		html = html.replaceAll("&gt;", ">");

		return html;
	}
	
	
	
	public static String removeLastChar( String s )
	{
		if ( s == null || s.length() == 0 ) return s;
		
		return s.substring(0, s.length()-1 );
	}
	

	public static String removeLastChar( String s, String c )
	{
		if ( s == null || s.length() == 0 ) return s;
		 
		// The last character is compared as a one-character string, so a c longer than one
		// character never matches and s comes back unchanged.
		if ( s.substring( s.length() -1 ).equals( c ))
			return s.substring(0, s.length()-1 );
		else
			return s;
	}
	
	
	/**
	 * --- Eindeutige serverseitige UUID ---
	 * 
	 * @return Eindeutige ID als String
	 */
	public static String getUUDIString()
	{
    	// Removing the four hyphens leaves 32 hexadecimal characters.
    	return UUID.randomUUID().toString().replace("-", "");
	}
	
	
	
	/**
	 * Routine zum Abfangen von Strings, in denen ersetzt
	 * werden soll, die aber auch null oder leer sein können.
	 * 
	 * @param src
	 * @param replace
	 * @param with 
	 * @return
	 */

	public static String secReplace( String src, String replace, String with )
	{
		// Blank input, whitespace-only or null, is returned as given, with no replacement applied.
		if ( isNullOrEmpty( src ))return src;
		
		return src.replace(replace, with);
	}
	
	
	public static int compareVersionStrings( String version1, String version2 )
	{
		// Only the first three dot-separated parts count, and each must parse as an int. "1.10.2"
		// against "1.9.5" returns 1 at the second part because 10 > 9. A version with fewer than
		// three parts throws ArrayIndexOutOfBoundsException once the comparison reaches the
		// missing part.
		String[] p1 = version1.split( "\\." );
		String[] p2 = version2.split( "\\." );
		
		if ( Integer.parseInt( p1[0] ) < Integer.parseInt( p2[0] ))return -1;
		if ( Integer.parseInt( p1[0] ) > Integer.parseInt( p2[0] ))return 1;		
		
		if ( Integer.parseInt( p1[1] ) < Integer.parseInt( p2[1] ))return -1;
		if ( Integer.parseInt( p1[1] ) > Integer.parseInt( p2[1] ))return 1;
		
		if ( Integer.parseInt( p1[2] ) < Integer.parseInt( p2[2] ))return -1;
		if ( Integer.parseInt( p1[2] ) > Integer.parseInt( p2[2] ))return 1;
		
		return 0;
	}
	
	
	public static boolean isNumeric( String str )  
	{  
		try  
		{  
			// Anything Double.parseDouble accepts counts, including " 12 ", "1e3", "NaN" and
			// "0x1p3".
			Double.parseDouble( str );  
		}  
		catch( NumberFormatException nfe )  
		{  
			return false;  
		}  
		
		return true;  
	}
	
	

	public static String replaceCharsetUmlauts( String in )
	{
	    String res = in;
	    
	    // Each pattern is a fixed two-character sequence with no regex metacharacters, replaced by
	    // the single character given; in the second group two different sequences map to the same
	    // target.
	    res = res.replaceAll("\u00c3\u201e", "\u00c4");               
	    res = res.replaceAll("\u00c3\u2013", "\u00d6");
	    res = res.replaceAll("\u00c3\u0153", "\u00dc");
	    res = res.replaceAll("\u00c3\u00a4", "\u00e4");
	    res = res.replaceAll("\u00c3\u00b6", "\u00f6");
	    res = res.replaceAll("\u00c3\u00bc", "\u00fc");
	    res = res.replaceAll("\u00c3\u0178", "\u00df");
	    
	    res = res.replaceAll("\u251c\u00e4", "\u00c4");
	    res = res.replaceAll("\u251c\u013e", "\u00d6");
	    res = res.replaceAll("\u251c\u0165", "\u00dc");
	    res = res.replaceAll("\u251c\u0104", "\u00e4");
	    res = res.replaceAll("\u251c\u00c2", "\u00f6");
	    res = res.replaceAll("\u251c\u255d", "\u00fc");
	    res = res.replaceAll("\u251c\u010d", "\u00df");
	    res = res.replaceAll("\u251c\u0192", "\u00df");
	    	    
	    return res;
	}
	
	
	public static String substituteUmlauts2( String value )
	{
		    	  
		// Applies only the first group of replacements from replaceCharsetUmlauts.
		value = value.replaceAll("\u00c3\u201e", "\u00c4");
		value = value.replaceAll("\u00c3\u2013", "\u00d6");
		value = value.replaceAll("\u00c3\u0153", "\u00dc");
		value = value.replaceAll("\u00c3\u00a4", "\u00e4");
		value = value.replaceAll("\u00c3\u00b6", "\u00f6");
		value = value.replaceAll("\u00c3\u00bc", "\u00fc");
		value = value.replaceAll("\u00c3\u0178", "\u00df");
		
		return value;
	}
	
	
	public static String substituteUmlauts( String value )
	{
		try
		{		    	  
			value = value.replaceAll("\u00c3\u201e", "\u00c4");
			value = value.replaceAll("\u00c3\u2013", "\u00d6");
			value = value.replaceAll("\u00c3\u0153", "\u00dc");
			value = value.replaceAll("\u00c3\u00a4", "\u00e4");
			value = value.replaceAll("\u00c3\u00b6", "\u00f6");
			value = value.replaceAll("\u00c3\u00bc", "\u00fc");
			value = value.replaceAll("\u00c3\u0178", "\u00df");
			
			value = value.replaceAll("\u251c\u00e4", "\u00c4");
			value = value.replaceAll("\u251c\u013e", "\u00d6");
			value = value.replaceAll("\u251c\u0165", "\u00dc");
			value = value.replaceAll("\u251c\u0104", "\u00e4");
			value = value.replaceAll("\u251c\u00c2", "\u00f6");
			value = value.replaceAll("\u251c\u255d", "\u00fc");
			value = value.replaceAll("\u251c\u010d", "\u00df");
			
			// After the repairs, each umlaut and the sharp s are spelled out in ASCII, so a
			// lowercase a with umlaut becomes "ae".
			value = value.replaceAll("\u00c4", "Ae");
			value = value.replaceAll("\u00d6", "Oe");
			value = value.replaceAll("\u00dc", "Ue");
			value = value.replaceAll("\u00e4", "ae");
			value = value.replaceAll("\u00f6", "oe");
			value = value.replaceAll("\u00fc", "ue");
			value = value.replaceAll("\u00df", "ss");
			
			// String ASCII escapen
			value = new String( value.getBytes("ASCII"), "ASCII").trim();
		} 
		catch (UnsupportedEncodingException e)
		{
		}
		
		// By here the ASCII round trip has turned every character still outside ASCII into '?' and
		// trimmed the ends; ASCII is supported by every JVM, so the catch does not change the
		// result.
		return value;
	}
	

}
