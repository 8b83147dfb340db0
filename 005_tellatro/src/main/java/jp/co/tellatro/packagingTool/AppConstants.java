package jp.co.tellatro.packagingTool;

/**
 * Format of the application header written into a package. Type 2 goes with version "2.0": the
 * header then carries the language count and the self-test version.
 */
public final class AppConstants {
    /**
     * Written as the format field of the package file header; change it only together with
     * getVersion.
     */
    public static final short formatType = 2;
    public static final short formatFlags = 0;

    private AppConstants() {
    }

    public static String getVersion() {
        return "2.0";
    }
}
