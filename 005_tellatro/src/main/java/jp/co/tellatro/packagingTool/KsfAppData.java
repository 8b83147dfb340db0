/*
 * Carries the settings of one application being packaged, either entered through the tool or
 * parsed back by DataConverter. KsfAppHeader writes these settings into the header. Trial count
 * and available days are kept as strings and converted to numbers only when written. The name and
 * label arrays are cloned on the way in and on the way out.
 */
package jp.co.tellatro.packagingTool;

public class KsfAppData {
    private String[] appNames;
    private String[] buttonLabels;
    public String appVersion;
    public String appId;
    public String appVendor;
    String iconFileName;
    public String availableDaysString;
    public String trialCountString;
    int launchType;
    int activationRequired;
    /**
     * Separate from availableDaysString. This int is written as its own header field and stays 1
     * until set.
     */
    int availableDays = 1;
    int appCategory;
    byte[] icon;
    public String regionCode;

    /**
     * Stores the caller's array itself, unlike the name and label setters, which copy.
     */
    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public KsfAppData() {
    }

    public KsfAppData(String[] appName, String[] buttonLabel, String appVersion, String appId, String appVendor, String iconFileName, String availableDays, String maxTryCount, int launchType, int activationRequired, String regionCode) {
        this.appNames = (String[])appName.clone();
        this.buttonLabels = (String[])buttonLabel.clone();
        this.appVersion = appVersion;
        this.appId = appId;
        this.appVendor = appVendor;
        this.iconFileName = iconFileName;
        this.availableDaysString = availableDays;
        this.trialCountString = maxTryCount;
        this.launchType = launchType;
        this.activationRequired = activationRequired;
        this.regionCode = regionCode;
    }

    public final String[] getAppNames() {
        return (String[])this.appNames.clone();
    }

    public void setAppName(String[] appName) {
        this.appNames = (String[])appName.clone();
    }

    public final String[] getButtonLabels() {
        return (String[])this.buttonLabels.clone();
    }

    public void setButtonLabel(String[] buttonLabel) {
        this.buttonLabels = (String[])buttonLabel.clone();

        for(int i = 0; i < buttonLabel.length; ++i) {
            buttonLabel[i] = buttonLabel[i].replaceFirst("\\n", "\n");
            String debugOut = "buttonLabel[" + i + "] = " + buttonLabel[i];
        }

    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppID(String appId) {
        this.appId = appId;
    }

    public void setAppVendor(String appVendor) {
        this.appVendor = appVendor;
    }

    public void setAppCategory(int appCategory) {
        this.appCategory = appCategory;
    }

    /**
     * Having both flags set takes precedence. Following the branches below, the four combinations
     * map to the fixed codes 52, 16, 36 and 15.
     */
    public void setAppCategory(boolean printer, boolean scanner) {
        if (printer && scanner) {
            this.appCategory = 52;
        } else if (printer) {
            this.appCategory = 16;
        } else if (scanner) {
            this.appCategory = 36;
        } else {
            this.appCategory = 15;
        }

    }

    public void setLaunchType(int liaunchType) {
        this.launchType = liaunchType;
    }

    public void setActivationRequired(int activationRequired) {
        this.activationRequired = activationRequired;
    }

    public final int getTrialCountValue() {
        // Null or blank text gives -1. Otherwise the string is parsed as it stands, so it must be
        // plain digits with no surrounding spaces, or NumberFormatException is thrown.
        return this.trialCountString != null && !this.trialCountString.trim().equals("") ? Integer.parseInt(this.trialCountString) : -1;
    }

    public final int getAvailableDaysValue() {
        if (this.availableDaysString != null && !this.availableDaysString.trim().equals("")) {
            // The text is parsed as a long and then narrowed to int, so values beyond int range
            // wrap: "4294967297" becomes 1.
            long availableDaysVal = Long.parseLong(this.availableDaysString);
            return (int)availableDaysVal;
        }

        return -1;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public void setAvailableDaysString(String availableDaysString) {
        this.availableDaysString = availableDaysString;
    }

    public void setTrialCountString(String trialCountString) {
        this.trialCountString = trialCountString;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }
}
