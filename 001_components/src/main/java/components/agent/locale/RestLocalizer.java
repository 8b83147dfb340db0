/*
 * Holds the message texts used in REST responses and status reports as public String fields, plus
 * one abstract hook, translateDefaults, that a concrete localizer implements. None of the fields
 * has an initializer, so each stays null until assigned, and callers read them directly.
 */
package components.agent.locale;

public abstract class RestLocalizer
{
    /**
     * Implemented by each concrete localizer; this class gives it no body, so its handling of the
     * message is defined there.
     */
    public abstract String translateDefaults(String message);

    /**
     * Each field is per instance, so two localizer objects can carry different texts side by side.
     */
    public String oldConfigSetVersion;
    public String incompatibleConfigSetVersion;
    public String invalidRestCall;
    public String noRecipients;
    public String machineSupplier;
    public String machineAllGroups;
    public String machineNoGroups;
    public String machineServiceGroup;
    public String machineSupplyGroup;
    public String machineManagerGroup;
    public String machineServiceSupplyGroup;
    public String machineServiceManagerGroup;
    public String machineSupplyManagerGroup;
    public String systemDefault;
    public String systemGroupDefault;
    public String none;
    public String noGroup;
    public String all;
    public String allManufacturers;
    public String allModels;
    /**
     * Labels for counter categories: mono and color totals, printer, copier, fax, scanner, duplex
     * and staples.
     */
    public String totalMono;
    public String totalColor;
    public String printerMono;
    public String printerColor;
    public String copierMono;
    public String copierColor;
    public String faxMono;
    public String fax;
    public String faxColor;
    public String scannerTotal;
    public String duplex;
    public String stapples;
    public String noData;
    public String noLicense;
    public String licenseDeactivated;
    /**
     * Texts for sync outcomes. The numbered variants sit beside syncErrorDefault and
     * syncMailFailed, so each numeric suffix needs its own field.
     */
    public String syncSuccess;
    public String syncRequested;
    public String remoteCmdRequested;
    public String syncMailFailed;
    public String syncMailError403;
    public String syncMailError406;
    public String syncMailError408;
    public String syncMailError500;
    public String syncFailed;
    public String syncError302;
    public String syncError403;
    public String syncError406;
    public String syncError407;
    public String syncError408;
    public String syncError500;
    public String syncErrorDefault;
    public String deviceFound;
    public String printerFound;
    public String assignGroup;
    public String startUpdate;
    public String endUpdate;
    public String startSearch;
    public String startSearchGroup;
    public String endSearch;
    public String scanWait;
    public String scanWaitTask;
    /**
     * IPv4 and IPv6 search each have separate start, progress, end and abort texts.
     */
    public String startIP4Search;
    public String invalidIpRange;
    public String andIP4Search;
    public String endIP4Search;
    public String abortIP4Search;
    public String startIP6Search;
    public String andIP6Search;
    public String endIP6Search;
    public String abortIP6Search;
    /**
     * Outcome texts for adding a found device, one per result case.
     */
    public String addManaged;
    public String addUnmanaged;
    public String addKnown;
    public String addNoLicense;
    public String addFailed;
    public String addFailedGeneral;
    public String allreadyScanning;
    public String successCounterNotification;
    public String failedCounterNotification;
    public String successSuppliesOrder;
    public String noSuppliesOrder;
    public String successSuppliesOrderedNotification;
    public String noSuppliesOrderedNotification;
    public String successSuppliesNotification;
    public String noSuppliesNotification;
    public String successSuppliesChangedNotification;
    public String successContingentNotification;
    public String supplyAllreadyOrdered;
    public String noNewDevices;
    public String deviceExists;
    public String deviceNotReachable;
    public String deviceMacInvalid;
    public String allDevices;
    public String snmpSetFailed;
    public String invalidInputFormat;
    public String notInterpolated;
    public String notOrdered;
    public String notChanged;
    public String unknownAgentId;
    public String missingAgentId;
    public String successCreateRecipientGroups;
    public String successCreateDeviceGroups;
    public String successDeviceSwap;
    public String orderString;
    public String orderReach;
    public String orderManual;
    /**
     * Texts for license key handling, covering invalid, duplicate, missing, exhausted and
     * successful keys.
     */
    public String keyInvalid;
    public String keyExists;
    public String keyNotFound;
    public String baseKeyNotFound;
    public String keyInvalidAgent;
    public String keyInvalidType;
    public String keyInvalidProduct;
    public String keySuccess;
    public String keyRunOut;
    public String keyOnlyOnAgent;
    public String licenseAllreadyExists;
    public String migrateStoreSuccess;
    public String testStoreConnectionSuccess;
    public String noSupport;
    public String noSupport2;
    public String noUpdateSupport;
    public String invalidUpdatePackage;
    public String downgradeNotAllowed;
    public String backupSuccess;
    public String updateServerNoConnect;
    public String updateServerError;
    public String updateServerError500;
    /**
     * Update availability texts come in three forms, for agent and model updates each: available,
     * not available, and available without support.
     */
    public String agentUpdateAvailable;
    public String noAgentUpdateAvailable;
    public String agentUpdateAvailableNoSupport;
    public String modelUpdateAvailable;
    public String noModelUpdateAvailable;
    public String modelUpdateAvailableNoSupport;
    public String modelUpdateSuccess;    
    public String extensionKeysFound;
    public String supportKeysFound;
    public String importKeys;
    public String noKeysAvailable;
    public String keyUpdateSuccess;
    public String invalidInterfaceParameteres;
}
