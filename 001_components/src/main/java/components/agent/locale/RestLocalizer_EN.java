/*
 * Supplies the English text for the REST layer's user-facing messages by filling the inherited
 * RestLocalizer fields in its constructor. It also maps a fixed set of built-in group and
 * recipient names to English labels. Most texts are java.util.Formatter patterns whose %s, %d and
 * %% placeholders the caller fills in, so the caller must pass arguments in the order and of the
 * type each pattern expects.
 */
package components.agent.locale;

/**
 * English subclass with no state of its own beyond the inherited fields.
 */
public class RestLocalizer_EN extends RestLocalizer {

  /**
   * Every assignment runs after the superclass constructor, so each value set here replaces
   * whatever RestLocalizer gives that field; a field not assigned here keeps the superclass value.
   */
  public RestLocalizer_EN() {
    super();
    // The embedded \n breaks the line in plain text, while the texts further down that use <br>
    // only break where they are rendered as HTML.
    oldConfigSetVersion = "The Version of the imported Configset is not on the last version.\n Please consider to update to a newer Configset.";
    incompatibleConfigSetVersion = "This Configset Version is not compatible with this Agent Vesion, and can not be imported.";
    // %d%% prints the number followed by a literal percent sign: formatting with "Black Toner", 8
    // and 10 gives "The remaining capacity of Black Toner is 8%. So that it is at or below the
    // threshold of 10%." The arguments go name, capacity, threshold.
    orderString = "The remaining capacity of %s is %d%%. So that it is at or below the threshold of %d%%.";
    // %s renders whatever object is passed through its toString, so any date layout must be
    // applied before formatting.
    orderReach  = "The end of life is expected on %s .";
    // Takes the same first two arguments as orderString but has no threshold.
    orderManual = "The remaining capacity of %s is %d%%. The order was triggered manually.";
    backupSuccess = "Backup successfully executed";
    invalidRestCall = "Call to invalid REST tree: %s";
    noRecipients = "No Recipients defined";
    machineSupplier = "Supplier";
    machineAllGroups = "all device groups";
    machineNoGroups = "dont notify";
    machineServiceGroup = "Service Group";
    machineSupplyGroup   = "Supplier Group";
    machineManagerGroup  = "Manager Group";
    machineServiceSupplyGroup   = "Service + Supplies Group";
    machineServiceManagerGroup  = "Service + Operator Group";
    machineSupplyManagerGroup   = "Supplies + Operator Group";
    systemDefault = "System Settings";
    systemGroupDefault = "System/Group Settings";
    none = "none";
    noGroup = "no group";
    all = "all";
    allManufacturers = "all manufacturers";
    allModels        = "all Models";
    syncSuccess = "Agent Synchronisation successfully succeeded";
    syncRequested = "A Full Sync has been requested from Agent";
    remoteCmdRequested = "Remote command has been requested from Agent";
    syncFailed = "Agent Synchronisation failed";
    // The syncError texts are keyed by HTTP status codes (302 redirect, 403 forbidden, 406 not
    // acceptable, 407 proxy authentication required, 408 timeout, 500 server error); each %s takes
    // the server, and the 407 text takes no argument.
    syncError302 = "The Server: %s does not accept http connections.";
    syncError403 = "An authentication error occurred during sending Agentdata to Server: %s";
    syncError406 = "This Agent is not allowed to send agentdata to Server: %s";
    syncError407 = "The used Proxyserver requires authentication.";
    syncError408 = "Processing of Agentdata from this agent on Server: %s has been terminated due Server overload";
    syncError500 = "A Server error occurred during handling Agentdata from this agent on Server: %s";
    // Fallback for any other code, with the server first and the numeric code second: "srv" and
    // 503 give "The Server: srv returned an unknown Errorcode: 503."
    syncErrorDefault = "The Server: %s returned an unknown Errorcode: %d.";
    // The mail variants cover the same codes as the sync texts except 302 and 407, and they have
    // no unknown-code fallback.
    syncMailFailed = "Sending of Agentmails failed";
    syncMailError403 = "An authentication error occurred during sending Agentmails to Server: %s";
    syncMailError406 = "This Agent is not allowed to send Agentmails to Server: %s";
    syncMailError408 = "Processing of Agentmails from this agent on Server: %s has been terminated due Server overload";
    syncMailError500 = "A Server error occurred during handling Agentmails from this agent on Server: %s";
    // Counter labels split by function (print, copy, fax, scan) and by mono versus color.
    totalMono = "B/W";
    totalColor = "Farbe";
    printerMono = "Prints B/W";
    printerColor = "Printsr Color";
    copierMono = "Copies B/W";
    copierColor = "Copies Color";
    faxMono = "Fax B/W";
    fax = "Fax";
    faxColor = "Fax Color";
    scannerTotal = "Scans";
    duplex = "Duplex";
    stapples = "Stapples";
    noData = "no data found";
    noLicense = "No License available";
    licenseDeactivated = "License deactivated";
    startUpdate = "Start updating Networkdevices ....";
    // Takes two %d arguments, printing devices first and then other devices; endSearch uses the
    // same order.
    endUpdate = "Finished updating Networkdevices. Identified %d printing devices and %d other devices.";
    // The two %s are the start and end address of one range; andIP4Search takes the same pair and
    // reads as a continuation for a further range.
    startIP4Search = "Searching for IPv4 devices in range: %s - %s";
    invalidIpRange = "Invalid IPRange detected: %s - %s. Range will be skipped.";
    andIP4Search = "and range: %s - %s";
    endIP4Search = "IPv4 device search has finished";
    abortIP4Search = "IPv4 device search has been aborted!";
    startIP6Search = "Searching for IPv6 devices in range: %s - %s";
    andIP6Search = "and range: %s - %s";
    endIP6Search = "IPv6 device search has finished";
    abortIP6Search = "IPv6 device search has been aborted!";
    deviceFound = "found network device: %s/%s";
    printerFound = "found manageable Printer Device: %s/%s - %s/%s";
    startSearchGroup = "Start searching Networkdevices for Group: %s ....";
    startSearch = "Start searching for Networkdevices ....";
    endSearch = "Finished searching for Networkdevices. Found %d printing devices and %d other devices.";
    scanWait = "Waiting for current running scans Finish ....";
    scanWaitTask = "Waiting for current Device requests to Finish ....";
    // Takes four %s: two slash-joined values, then two model values around the dash, with the
    // group name as a fifth. Every addX text below takes the same first four.
    assignGroup = "Assigned Printdevice: %s/%s Model: %s - %s to Group %s.";
    // The <br> tags only break lines where the text is shown as HTML; several texts below carry
    // the same tags.
    allreadyScanning = "System is allready Scanning for new Devices.<br>Please try again later.";
    addManaged = "Added new Printdevice: %s/%s Model: %s - %s to managed Devices.";
    addNoLicense = "No License available for Printdevice: %s/%s Model: %s - %s.";
    addUnmanaged = "Added new Printdevice: %s/%s Model: %s - %s to unmanaged Devices.";
    addKnown = "Printdevice: %s/%s Model: %s - %s is already known.";
    addFailed = "Failed to add Printdevice: %s/%s Model: %s - %s. (Failed to get MAC Address)";
    addFailedGeneral = "Failed to add Printdevice: %s/%s Model: %s - %s (Failed to Handle device data)";
    successCounterNotification = "Counter Notification successfully send.";
    failedCounterNotification = "Failed to send Counter Notifications.";
    successSuppliesOrder = "Supplies Order successfully send.";
    noSuppliesOrder = "No unsend supply orders available.";
    successSuppliesOrderedNotification = "Supplies ordered Notification successfully send.";
    noSuppliesOrderedNotification = "No unsend Supplies ordered Notifications available.";
    successSuppliesNotification = "Supplies Level Notification successfully send.";
    noSuppliesNotification = "No Devices or Recipient for Supplies Level Notifications defined.";
    successSuppliesChangedNotification = "Supplies Changed Notification successfully send.";
    successContingentNotification = "Contingent Notification successfully send.";
    successCreateRecipientGroups = "Recipient groups successfully generated.";
    successCreateDeviceGroups = "Device groups successfully generated.";
    successDeviceSwap = "Device successfully swapped";
    allDevices = "all Devices";
    noNewDevices = "No new Devices found in List.";
    deviceNotReachable = "Device is not reachable!!!";
    deviceMacInvalid = "Device answers but Mac Address or SerialNo is not equal!!!";
    deviceExists = "The Device you added allready exists.";
    unknownAgentId = "Unkown AgentId";
    missingAgentId = "Missing AgentId";
    keyInvalid = "Invalid License Key";
    keyExists = "License key allready exists";
    keyNotFound = "License Key to activate is missing";
    baseKeyNotFound = "License Key to extend is missing!";
    keyInvalidAgent = "The entered Key is not valid for this agent!";
    keyInvalidType = "Invalid Key Type";
    keyInvalidProduct = "The entered Key is not valid for this product!";
    keySuccess = "License added succesfully!";
    keyRunOut = "Licensekey is outdated!";
    keyOnlyOnAgent = "Adding a MacActivationKey is only possible direct on Agent";
    licenseAllreadyExists = "Use of Demo key is not possible, beacuse of existing License!";
    snmpSetFailed = "Sending Snmp data to device failed. Check if device is Powered.";
    invalidInputFormat = "The uploaded file is not in a valid format!";
    notInterpolated = "Supply level is not interpolated!!!";
    notOrdered = "Currently is no Supply ordered!!!";
    notChanged = "Currently is no Supply changed!!!";
    // The escaped quotes put the source and target names in double quotes in the output, with the
    // source first.
    migrateStoreSuccess = "Data from Source : \"%s\" successfully migrated to Target: \"%s\" !";
    testStoreConnectionSuccess = "Database Connection to: \"%s\" successfully tested!";
    noSupport = "The Agent has no valid Support License.<br>For this Reason uploading of new Definitions is not allowed";
    noSupport2 = "The Agent has no valid Support License.<br>For this Reason copying of Definitions is not allowed";
    noUpdateSupport = "The Agent has no valid Support License.<br>For this Reason updating is not allowed";
    invalidUpdatePackage = "Invalid Update package. Installation not possible.";
    downgradeNotAllowed = "Update Version < Agent Version. Downgrade not possible.";
    updateServerNoConnect = "The Acme Update Server is not reachable.<br>The Request could not be executed.";
    // %d takes the numeric result code, whereas updateServerError500 takes the server's error text
    // as %s.
    updateServerError = "The Updateserver has returned the resultcode: %d.<br>The Request could not be successfully executed.";
    updateServerError500 = "The Update Server has returned the Error: \"%s\".<br>The Request could not be sucessfully executed.";
    // The first %s is the new version and the second is the version updated from, matching the "to
    // Version ... from" wording; the model update texts use the same order.
    agentUpdateAvailable = "A new Agent Update to Version: %s from %s is available.<br>Shall the Update get installed now ?";
    noAgentUpdateAvailable = "The Agent Version is actual, no new Updates available.";
    agentUpdateAvailableNoSupport = "A new Agent Update to Version: %s from %s is available.<br>An Installation is not posiible, because the Agent has no sufficient Support for this Update.";
    modelUpdateAvailable = "A new Model Update to Version: %s from %s is available.<br>Shall the Update get installed now ??";
    noModelUpdateAvailable = "The Modell definitions are actual, no new Updates available.";
    modelUpdateAvailableNoSupport = "A new Model Update to Version: %s from %s is available..<br>An Installation is not posiible, because the Agent has no sufficient Support for this Update.";
    modelUpdateSuccess = "The Modell Update to Version: %s from %s was successfully installed.";
    // Ends in <br>, which separates it from the text that follows when the pieces are joined and
    // shown as HTML.
    extensionKeysFound = "The Product Extensionkey: %s has been found.<br>";
    supportKeysFound = "the Supportkey: %s has been found.<br>";
    importKeys = "Shall the found Licensekeys get used now ?";
    noKeysAvailable = "No new Licensekeys found for this Agent.";
    keyUpdateSuccess = "The new Licensekeys have beend added successfully.";
    supplyAllreadyOrdered = "Supply allready ordered";
    invalidInterfaceParameteres = "Invalid Interface Parameters. <BR>Please check your settings.";
  }

/**
 * Maps a built-in default name to its English label; a value that matches no case is returned
 * unchanged.
 */
@Override
  public String translateDefaults(String translate) {
    // A String switch calls hashCode on its argument, so a null argument throws
    // NullPointerException. Only "Default", "Sync Group" and "Managers" come back changed:
    // "Managers" returns "Manager", while "Suppliers" returns "Suppliers".
    switch (translate) {
    case "Default":
      translate = "default";
      break;
    case "Sync Group":
      translate = "Sync Receiver";
      break;
    case "Default Manager":
      translate = "Default Manager";
      break;
    case "Default Supplier":
      translate = "Default Supplier";
      break;
    case "Managers":
      translate = "Manager";
      break;
    case "Suppliers":
      translate = "Suppliers";
      break;
    }
    return translate;
  }
}
