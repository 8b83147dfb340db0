package components.agent.netscan;

/**
 * This class stores the result of the scanning function
 *
 */
public class ScanResult {
    //<editor-fold defaultstate="collapsed" desc="PROPERTIES">

    /**
     * New printing devices found
     */
    public int newPrintDevices;
    /**
     * All printing devices found (including new ones and the ones already
     * known)
     */
    public int printDevices;
    /**
     * missing printing devices
     */
    public int missingPrintDevices;
    /**
     * Non printer devices found
     */
    public int otherDevices;
    /**
     * all devices found totalDevices = printDevices + otherDevices
     */
    public int totalDevices;
    /**
     * if scan was canceled or if an error occured the resultCode
     */
    public int resultCode = 0;
    /**
     * if scan was canceled or if an error occured the resultMessage with
     * additional informations
     */
    public String resultMessage;
    //</editor-fold>

    /**
     * create a new scan result object including the number of found devices
     *
     * @param printDevices The number of printing devices
     * @param otherDevices The number of non printing devices
     */
    public ScanResult(int printDevices, int otherDevices, int resultCode) {

        initVars(printDevices, otherDevices, resultCode, "");
    }

    /**
     * create a new scan result object including the number of found devices and
     * occured resultCode
     *
     * @param printDevices The number of printing devices
     * @param otherDevices The number of non printing devices
     * @param resultCode the finally occured result code
     * @param message the message which belongs to the resultcode
     */
    public ScanResult(int printDevices, int otherDevices, int resultCode, String message) {
        initVars(printDevices, otherDevices, resultCode, message);
    }

    /**
     * initialize all scan variables
     *
     * @param printDevices
     * @param otherDevices
     * @param resultCode
     * @param message
     */
    private void initVars(int printDevices, int otherDevices, int resultCode, String message) {
        // newPrintDevices starts equal to printDevices, since the constructors take no separate
        // count of new devices.
        newPrintDevices = printDevices;
        this.printDevices = printDevices;
        this.otherDevices = otherDevices;
        this.totalDevices = printDevices + otherDevices;
        this.resultCode = resultCode;
        this.resultMessage = message;
        this.missingPrintDevices = 0;
    }

    /**
     * add another ScanResult object to this object. All result values will be
     * added but the resultCode will not be added. The lower of both result
     * codes is kept.
     *
     * @param result
     */
    public void add(ScanResult result) {
        // newPrintDevices is increased by the other result's total printDevices, not by its
        // newPrintDevices.
        this.newPrintDevices += result.printDevices;
        this.printDevices += result.printDevices;
        this.otherDevices += result.otherDevices;
        this.missingPrintDevices += result.missingPrintDevices;
        this.totalDevices = printDevices + otherDevices;

        // The lower result code wins, so a negative error code such as -500 outlasts a 0 when
        // results are merged.
        if (result.resultCode < this.resultCode) {
            this.resultCode = result.resultCode;
        }
    }
}
