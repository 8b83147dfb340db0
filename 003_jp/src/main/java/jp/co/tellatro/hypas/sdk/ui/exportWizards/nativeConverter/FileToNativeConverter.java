package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

/**
 * Converts text between native characters and \\uXXXX escapes.
 */
public class FileToNativeConverter {

    private StringBuilder result = null;
    private StringBuilder encodedChar = null;
    private StringBuilder decodedChar = null;


    private char[] chars = null;
    private String hexString = null;
    private int hexLength = 0;
    private int index = 0;
    private String input;
    private String hexDigits = null;

    private static final String UNICODE_PREFIX = "\\u";
    /**
     * Inclusive lower bound: the test is >=, so '~' (126) is escaped as well as every character
     * above it.
     */
    private static final int ASCII_LIMIT = 126;
    private static final int UNICODE_HEX_LENGTH = 4;
    private boolean escaped = false;

    private static final int HEX_RADIX = 16;



    /**
     * Escapes characters from '~' upward as \\uXXXX.
     * Returns null for empty text or when nothing had to be escaped.
     */
    public String nativeToAscii(String filePath){
        String returnValue = null;
        if (filePath.length() > 0) {
            chars = filePath.toCharArray();
            result = new StringBuilder();
            for (int i = 0; i < chars.length; i++) {
                result.append(encodeChar(chars[i]));
            }
            // Comparing with the input detects that no character was escaped, and the method
            // reports that as null rather than returning an equal string.
            if (filePath.equals(result.toString())) {
                returnValue = null;
            }else{
                returnValue = result.toString();
            }
        }
        return returnValue;
    }

    private String encodeChar(char appChar) {

        encodedChar = new StringBuilder();

        if ((appChar) >= ASCII_LIMIT) {

            encodedChar.append(UNICODE_PREFIX);

            hexString = Integer.toHexString(appChar);
            hexLength = hexString.length();

            while (hexLength < UNICODE_HEX_LENGTH) {
                encodedChar.append('0');
                hexLength++;
            }

            encodedChar.append(hexString);

        } else {
            return Character.toString(appChar);
        }

        return encodedChar.toString();

    }

    /**
     * Resolves \\uXXXX, \\n, \\t, \\r and \\f escapes.
     * Returns null for empty text or when nothing changed.
     */
    public String asciiToNative(String filePath) {
        String returnValue = null;
        if (filePath.length() > 0) {
            input = filePath;
            chars = filePath.toCharArray();
            result = new StringBuilder();
            for (index = 0; index < chars.length; index++) {
                result.append(decodeChar(chars[index]));
            }
            if (filePath.equals(result.toString())) {
                returnValue = null;
            }else{
                returnValue = result.toString();
            }
        }
        return returnValue;
    }


    private String decodeChar(char appChar) {

        decodedChar = new StringBuilder();

        // escaped carries a backslash over to the next character, so each escape is decoded when
        // its second character arrives.
        if (!escaped) {
            if (appChar == '\\') {
                escaped = true;
            } else {
                decodedChar.append(appChar);
            }
        } else {
            if (appChar == 'u') {
                hexDigits = input.substring(index + 1, index + 5);
                appChar = (char) Integer.parseInt(hexDigits, HEX_RADIX);

                // skip the four hex digits already consumed
                index = index + UNICODE_HEX_LENGTH;

            } else if (appChar == 'n') {
                appChar = '\n';
            } else if (appChar == 't') {
                appChar = '\t';
            } else if (appChar == 'r') {
                appChar = '\r';
            } else if (appChar == 'f') {
                appChar = '\f';
            } else {
                // Unknown escapes keep their backslash: \\q stays \\q, and a doubled backslash
                // also comes out unchanged.
                decodedChar.append('\\');
            }
            escaped = false;
            decodedChar.append(appChar);
        }

        return decodedChar.toString();


    }

}
