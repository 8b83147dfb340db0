/*
 * Holds the application settings recovered from a decrypted app-code file.
 * DataConverter.bytesToAppCode fills it field by field, and callers read it back through the
 * getters. The name, label and icon arrays are copied on every get and set, so callers never share
 * the stored arrays. toString reads both string arrays up to langNum, so each array must hold at
 * least that many entries. DataConverter sizes them from that same count.
 */
package jp.co.tellatro.packagingTool;

public class AppCode {
    short majorVersion;
    short minorVersion;
    /**
     * Number of languages read from the file. It sets how many entries appName and buttonLabel
     * hold and how many of each toString prints.
     */
    short langNum;
    private String[] appName;
    private String[] buttonLabel;
    String appId;
    String appVendor;
    int launchType;
    int activationRequired;
    int availableDays;
    int trialCount;
    String iconFileName;
    /**
     * Byte count of the icon as stored in the file. bytesToAppCode uses the same number to size
     * the buffer it passes to setIcon.
     */
    public int iconSize;
    private byte[] icon;
    /**
     * Hash text, read as a fixed 40-character field that follows the icon bytes.
     */
    public String selfTestHash;

    public String[] getAppName() {
        // Cloning hands back a copy the caller may change without touching this object.
        return (String[])appName.clone();
    }

    public final void setAppName(String[] appName) {
        this.appName = (String[])appName.clone();
    }

    public String[] getButtonLabel() {
        return (String[])buttonLabel.clone();
    }

    public final void setButtonLabel(String[] buttonLabel) {
        this.buttonLabel = (String[])buttonLabel.clone();
    }

    public String getAppID() {
        return appId;
    }

    public String getAppVendor() {
        return appVendor;
    }

    public int getLaunchType() {
        return launchType;
    }

    public int getActivationRequired() {
        return activationRequired;
    }

    public int getAvailableDays() {
        return availableDays;
    }

    public int getTrialCount() {
        return trialCount;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public byte[] getIcon() {
        return (byte[])icon.clone();
    }

    public final void setIcon(byte[] icon) {
        this.icon = (byte[])icon.clone();
    }

    @Override
    public String toString() {
        StringBuffer retValue = new StringBuffer();
        retValue.append("Application Code Informations[");
        retValue.append("MajorVersion:");
        retValue.append(majorVersion);
        retValue.append(", ");
        retValue.append("MinorVersion:");
        retValue.append(minorVersion);
        retValue.append(", ");
        retValue.append("LangNum:");
        retValue.append(langNum);
        retValue.append(", ");

        int i;
        // Both loops count up to langNum. For langNum 2 this prints Application Name[0] and [1],
        // then Button Label[0] and [1]. An array shorter than langNum throws
        // ArrayIndexOutOfBoundsException here.
        for(i = 0; i < langNum; ++i) {
            retValue.append("Application Name[" + i + "]:");
            retValue.append(appName[i]);
            retValue.append(", ");
        }

        for(i = 0; i < langNum; ++i) {
            retValue.append("Button Label[" + i + "]:");
            retValue.append(buttonLabel[i]);
            retValue.append(", ");
        }

        retValue.append("Application ID:");
        retValue.append(appId);
        retValue.append(", ");
        retValue.append("Application Vendor:");
        retValue.append(appVendor);
        retValue.append(", ");
        retValue.append("LaunchType:");
        retValue.append(launchType);
        retValue.append(", ");
        retValue.append("Activation Required:");
        retValue.append(activationRequired);
        retValue.append(", ");
        retValue.append("Available Days:");
        retValue.append(availableDays);
        retValue.append(", ");
        retValue.append("Trial Count:");
        retValue.append(trialCount);
        retValue.append(", ");
        retValue.append("IconFile Name:");
        retValue.append(iconFileName);
        retValue.append(", ");
        retValue.append("Icon Size:");
        retValue.append(iconSize);
        retValue.append(", ");
        retValue.append("SelfTest Hash:");
        retValue.append(selfTestHash);
        retValue.append("]");
        return retValue.toString();
    }
}
