/*
 * Holds an agent's notification, report-scheduling, supplies-ordering and toner-threshold settings
 * as one configuration object. Scalar settings sit in fields marked with ObjectPropertyChange,
 * while six TaskIntervalConfig schedules and a TonerThresholdList are kept as nested objects. The
 * constructor sets default schedules and, outside a server site, three system-default toner
 * thresholds; updateConfig later back-fills missing default thresholds and moves the two public
 * hour fields into the ordering schedule. buildChangesList compares an earlier instance with this
 * one: first the top-level fields, then each schedule under its field name, then the thresholds.
 * syncPropertyChanges works through the same parts in the same order.
 */
package components.agent.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;

import components.agent.contacts.RecipientGroups;
import components.agent.device.TonerThresholdValue;
import components.agent.device.list.TonerThresholdList;
import components.agent.manager.AgentManager;
import components.base.utils.StringUtils;
import components.common.configuration.ConfigBase;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.scheduler.IntervalUnitEnum;
import components.common.scheduler.TaskIntervalConfig;
import components.common.tplRenderer.RenderType;

import java.util.Iterator;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class NotificationConfig extends ConfigBase {

    @Override
    protected int currentVersion() {
        return 0;
    }

    /**
     * A non-zero value here is used once by updateConfig, which writes it into
     * suppliesOrderIntervalConfig as an hour and then resets it to 0; while it is 0, nothing is
     * applied.
     */
    public int suppliesOrderingHour = 0;

    /**
     * Second hour for the ordering schedule; updateConfig reads it only when suppliesOrderingHour
     * is non-zero and this value is above 0, and it resets this field to 0 in the same step.
     */
    public int suppliesOrderingHour2 = 0;

    @ObjectPropertyChange
    private boolean useHtmlMails = true;

    @ObjectPropertyChange
    private boolean keepNotifications = true;

    @ObjectPropertyChange
    private boolean keepAttachments = true;

    /**
     * Plain count of days with a default of 180; the setter applies no range check, so zero or
     * negative values are stored as given.
     */
    @ObjectPropertyChange
    private int keepNotificationsDays = 180;

    /**
     * Stored as a bare int code with default 0; the setter accepts any int without checking it.
     */
    @ObjectPropertyChange
    private int notificationTransportType = 0;

    @ObjectPropertyChange
    private boolean doCounterClearing = false;

    /**
     * Renderer settings store the int value of a RenderType rather than the enum itself, and all
     * five of them default to the csv value.
     */
    @ObjectPropertyChange
    private int clearingRenderer = RenderType.csv.getValue();

    /**
     * Not marked with ObjectPropertyChange; buildChangesList compares it on its own under the key
     * "counterClearingIntervalConfig", and syncPropertyChanges looks up the same key, so both
     * strings must stay equal to this field name.
     */
    private TaskIntervalConfig counterClearingIntervalConfig;

    /**
     * Recipient groups are stored as the decimal string of a RecipientGroups value; the counter
     * and supplies groups default to suppliers, and the contingent groups default to
     * suppliersManagers.
     */
    @ObjectPropertyChange
    private String counterClearingRecipientGroupId = String.valueOf(RecipientGroups.suppliers.getValue());

    @ObjectPropertyChange
    private boolean doCounterNotification = true;

    @ObjectPropertyChange
    private int counterRenderer = RenderType.csv.getValue();

    private TaskIntervalConfig counterNotificationIntervalConfig;

    @ObjectPropertyChange
    private String counterNotificationRecipientGroupId = String.valueOf(RecipientGroups.suppliers.getValue());

    // CONTINGENT
    @ObjectPropertyChange
    private boolean doContingentNotification = false;

    /**
     * Both contingent schedules start as monthly intervals of 1, built in the constructor.
     */
    private TaskIntervalConfig contingentNotificationIntervalConfig;

    private TaskIntervalConfig contingentPeriodConfig;

    @ObjectPropertyChange
    private String contingentNotificationRecipientGroupId = String.valueOf(RecipientGroups.suppliersManagers.getValue());

    @ObjectPropertyChange
    private boolean doContingentClearingNotification = false;

    @ObjectPropertyChange
    private int contingentRenderer = RenderType.csv.getValue();

    @ObjectPropertyChange
    private String contingentClearingNotificationRecipientGroupId = String.valueOf(RecipientGroups.suppliersManagers.getValue());

    @ObjectPropertyChange
    private boolean doContingentWarning = false;

    @ObjectPropertyChange
    private String contingentWarningRecipientGroupId = String.valueOf(RecipientGroups.suppliersManagers.getValue());

    // SUPPLIES NOTIFICATION
    @ObjectPropertyChange
    private boolean doSuppliesNotification = false;

    @ObjectPropertyChange
    private boolean doSuppliesNotificationOnlyLow = false;

    @ObjectPropertyChange
    private int suppliesRenderer = RenderType.csv.getValue();

    private TaskIntervalConfig suppliesNotificationIntervalConfig;

    @ObjectPropertyChange
    private String suppliesNotificationRecipientGroupId = String.valueOf(RecipientGroups.suppliers.getValue());

    // SUPPLIES ORDERING
    @ObjectPropertyChange
    private boolean doSuppliesOrdering = true;

    @ObjectPropertyChange
    private boolean doSuppliesPackOrdering = false;

    @ObjectPropertyChange
    private boolean incSuppliesDefaultGoup = false;

    @ObjectPropertyChange
    private boolean incSuppliesLabels = false;

    /**
     * Defaults to a day-based schedule at hour 9 (see constructor); updateConfig rewrites this
     * same object when suppliesOrderingHour is set.
     */
    private TaskIntervalConfig suppliesOrderIntervalConfig;

    @ObjectPropertyChange
    private boolean doSuppliesOrderNotification = false;

    // SUPPLIES ORDER CHANGE
    @ObjectPropertyChange
    private boolean doSuppliesChangeNotification = false;

    @ObjectPropertyChange
    private boolean doSuppliesChangeRequests = false;

    // TICKETS
    @ObjectPropertyChange
    private boolean doTicketNotification = true;

    // ALERTS
    @ObjectPropertyChange
    private int alertsRenderer = RenderType.csv.getValue();

    //TONERS THRESHOLD SETTING
    @ObjectPropertyChange
    private String tonerThresholdId = String.valueOf(-1);

    /**
     * The pack and change ids default to "-3" and "-2", the same ids that updateConfig looks for
     * in tonerThresholdValues; tonerThresholdId defaults to "-1", which getDefaultThresholdValue
     * matches against the list.
     */
    @ObjectPropertyChange
    private String tonerPackThresholdId = "-3";

    @ObjectPropertyChange
    private String tonerChangeThresholdId = "-2";

    /**
     * Left out of Jackson JSON by JsonIgnore; buildChangesList compares it entry by entry using
     * thresholdId, and syncPropertyChanges merges it through TonerThresholdList.Sync.
     */
    @JsonIgnore
    private TonerThresholdList tonerThresholdValues = new TonerThresholdList();

    /**
     * Creates five monthly schedules with an interval of 1 and one daily ordering schedule, then
     * adds the three built-in thresholds unless the agent is a server site. It calls
     * AgentManager.getInstance(), so that singleton must be reachable whenever an instance is
     * built, including when a serializer builds one through this no-argument constructor.
     */
    public NotificationConfig() {
        counterClearingIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Month, 1, true);
        counterNotificationIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Month, 1, true);
        suppliesNotificationIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Month, 1, true);
        contingentNotificationIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Month, 1, true);
        contingentPeriodConfig = new TaskIntervalConfig(IntervalUnitEnum.Month, 1, true);
        suppliesOrderIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Day, 1, true);
        // Puts the ordering schedule in day mode, turns hour mode off and sets hour 9;
        // updateConfig later applies the same setHours(false) and setHour(..., true) calls with a
        // user-supplied hour.
        suppliesOrderIntervalConfig.setDays(true);
        suppliesOrderIntervalConfig.setHours(false);
        suppliesOrderIntervalConfig.setHour(9, true);

        // Server sites start with an empty threshold list; every other site gets the order,
        // request and pack-order defaults in that order.
        if (!AgentManager.getInstance().isServerSite()) {
            tonerThresholdValues.add(TonerThresholdValue.buildSystemDefaultOrder());
            tonerThresholdValues.add(TonerThresholdValue.buildSystemDefaultRequest());
            tonerThresholdValues.add(TonerThresholdValue.buildSystemDefaultPackOrder());
        }
    }

    /**
     * Adjusts stored settings in place and returns true if anything changed, so the caller can
     * tell whether this instance differs from what was loaded. Running it twice is harmless: the
     * second call finds the defaults present and both hour fields at 0, so it returns false.
     */
    public boolean updateConfig() {
        boolean result = false;
        if (!AgentManager.getInstance().isServerSite()) {

            // Adds the request default when no entry has id "-2", and the pack-order default when
            // no entry has id "-3"; each addition counts as a change.
            if (tonerThresholdValues.getById("-2") == null) {
                tonerThresholdValues.add(TonerThresholdValue.buildSystemDefaultRequest());
                result = true;
            }
            if (tonerThresholdValues.getById("-3") == null) {
                tonerThresholdValues.add(TonerThresholdValue.buildSystemDefaultPackOrder());
                result = true;
            }

        }
        // Example: suppliesOrderingHour 7 and suppliesOrderingHour2 0 turns hour mode off, applies
        // setHour(7, true), resets both fields and returns true. With suppliesOrderingHour2 set to
        // 15, the unit is switched to Hour and setHour(15, true) is applied as well.
        if (suppliesOrderingHour != 0) {
            suppliesOrderIntervalConfig.setHours(false);
            suppliesOrderIntervalConfig.setHour(suppliesOrderingHour, true);
            if (suppliesOrderingHour2 > 0) {
                // intervalUnit is assigned the raw int of IntervalUnitEnum.Hour directly, which
                // switches the schedule from its day unit to hour units before the second hour is
                // added.
                suppliesOrderIntervalConfig.intervalUnit = IntervalUnitEnum.Hour.getValue();
                suppliesOrderIntervalConfig.setHour(suppliesOrderingHour2, true);
            }

            // Clearing both fields keeps this step from running again on a later call or after the
            // instance is saved and reloaded.
            suppliesOrderingHour = 0;
            suppliesOrderingHour2 = 0;
            result = true;
        }
        return result;
    }

    /**
     * Every accessor is synchronized on this instance, but the TaskIntervalConfig and
     * TonerThresholdList getters return the stored object itself, so any changes a caller makes to
     * it happen outside this lock.
     */
    public synchronized boolean isDoCounterClearing() {
        return doCounterClearing;
    }

    public synchronized int getNotificationTransportType() {
        return notificationTransportType;
    }

    public synchronized void setNotificationTransportType(int notificationTransportType) {
        this.notificationTransportType = notificationTransportType;
    }

    public synchronized void setDoCounterClearing(boolean doCounterClearing) {
        this.doCounterClearing = doCounterClearing;
    }

    public synchronized TaskIntervalConfig getCounterClearingIntervalConfig() {
        return counterClearingIntervalConfig;
    }

    public synchronized void setCounterClearingIntervalConfig(TaskIntervalConfig counterClearingIntervalConfig) {
        this.counterClearingIntervalConfig = counterClearingIntervalConfig;
    }

    public synchronized boolean isDoCounterNotification() {
        return doCounterNotification;
    }

    public synchronized void setDoCounterNotification(boolean doCounterNotification) {
        this.doCounterNotification = doCounterNotification;
    }

    public synchronized TaskIntervalConfig getCounterNotificationIntervalConfig() {
        return counterNotificationIntervalConfig;
    }

    public synchronized void setCounterNotificationIntervalConfig(TaskIntervalConfig counterNotificationIntervalConfig) {
        this.counterNotificationIntervalConfig = counterNotificationIntervalConfig;
    }

    public synchronized boolean isDoSuppliesOrdering() {
        return doSuppliesOrdering;
    }

    public synchronized void setDoSuppliesOrdering(boolean doSuppliesOrdering) {
        this.doSuppliesOrdering = doSuppliesOrdering;
    }

    public synchronized boolean isDoSuppliesPackOrdering() {
        return doSuppliesPackOrdering;
    }

    public synchronized void setDoSuppliesPackOrdering(boolean doSuppliesPackOrdering) {
        this.doSuppliesPackOrdering = doSuppliesPackOrdering;
    }

    public synchronized boolean isIncSuppliesDefaultGoup() {
        return incSuppliesDefaultGoup;
    }

    public synchronized void setIncSuppliesDefaultGoup(boolean incSuppliesDefaultGoup) {
        this.incSuppliesDefaultGoup = incSuppliesDefaultGoup;
    }

    public synchronized boolean isIncSuppliesLabels() {
        return incSuppliesLabels;
    }

    public synchronized void setIncSuppliesLabels(boolean incSuppliesLabels) {
        this.incSuppliesLabels = incSuppliesLabels;
    }

    public synchronized boolean isDoSuppliesNotification() {
        return doSuppliesNotification;
    }

    public synchronized void setDoSuppliesNotification(boolean doSuppliesNotification) {
        this.doSuppliesNotification = doSuppliesNotification;
    }

    public synchronized boolean isDoSuppliesChangeNotification() {
        return doSuppliesChangeNotification;
    }

    public synchronized void setDoSuppliesChangeNotification(boolean doSuppliesChangeNotification) {
        this.doSuppliesChangeNotification = doSuppliesChangeNotification;
    }

    public synchronized TaskIntervalConfig getSuppliesNotificationIntervalConfig() {
        return suppliesNotificationIntervalConfig;
    }

    public synchronized void setSuppliesNotificationIntervalConfig(TaskIntervalConfig suppliesNotificationIntervalConfig) {
        this.suppliesNotificationIntervalConfig = suppliesNotificationIntervalConfig;
    }

    public synchronized String getTonerThresholdId() {
        return tonerThresholdId;
    }

    public synchronized void setTonerThresholdId(String tonerThresholdId) {
        this.tonerThresholdId = tonerThresholdId;
    }

    /**
     * Returns the live list, not a copy; entries added through it are seen by
     * getTonerThresholdValue, buildChangesList and updateConfig.
     */
    public synchronized TonerThresholdList getTonerThresholdValues() {
        return tonerThresholdValues;
    }

    /**
     * Stores the given list object itself. A null argument throws NullPointerException in the loop
     * before the field is assigned.
     */
    public synchronized void setTonerThresholdValues(TonerThresholdList tonerThresholdValues) {
        for (TonerThresholdValue t : tonerThresholdValues) {
            getTonerThresholdValue(t.thresholdId);
        }
        this.tonerThresholdValues = tonerThresholdValues;
    }

    /**
     * Linear search that returns the first entry whose thresholdId equals id, or null. An entry
     * with a null thresholdId throws NullPointerException, because equals is called on the entry's
     * id.
     */
    public synchronized TonerThresholdValue getTonerThresholdValue(String id) {
        for (TonerThresholdValue t : tonerThresholdValues) {
            if (t.thresholdId.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Same search as getTonerThresholdValue, keyed on tonerThresholdId. With the default "-1", it
     * returns null unless the list holds an entry with that id.
     */
    public synchronized TonerThresholdValue getDefaultThresholdValue() {
        for (TonerThresholdValue t : tonerThresholdValues) {
            if (t.thresholdId.equals(tonerThresholdId)) {
                return t;
            }
        }
        return null;
    }

    public synchronized boolean isUseHtmlMails() {
        return useHtmlMails;
    }

    public synchronized void setUseHtmlMails(boolean useHtmlMails) {
        this.useHtmlMails = useHtmlMails;
    }

    public synchronized boolean isDoContingentNotification() {
        return doContingentNotification;
    }

    public synchronized void setDoContingentNotification(boolean doContingentNotification) {
        this.doContingentNotification = doContingentNotification;
    }

    public synchronized String getCounterClearingRecipientGroupId() {
        return counterClearingRecipientGroupId;
    }

    public synchronized void setCounterClearingRecipientGroupId(String counterClearingRecipientGroupId) {
        this.counterClearingRecipientGroupId = counterClearingRecipientGroupId;
    }

    public synchronized String getCounterNotificationRecipientGroupId() {
        return counterNotificationRecipientGroupId;
    }

    public synchronized void setCounterNotificationRecipientGroupId(String counterNotificationRecipientGroupId) {
        this.counterNotificationRecipientGroupId = counterNotificationRecipientGroupId;
    }

    public synchronized TaskIntervalConfig getContingentNotificationIntervalConfig() {
        return contingentNotificationIntervalConfig;
    }

    public synchronized void setContingentNotificationIntervalConfig(TaskIntervalConfig contingentNotificationIntervalConfig) {
        this.contingentNotificationIntervalConfig = contingentNotificationIntervalConfig;
    }

    public synchronized TaskIntervalConfig getContingentPeriodConfig() {
        return contingentPeriodConfig;
    }

    public synchronized void setContingentPeriodConfig(TaskIntervalConfig contingentPeriodConfig) {
        this.contingentPeriodConfig = contingentPeriodConfig;
    }

    public synchronized String getContingentNotificationRecipientGroupId() {
        return contingentNotificationRecipientGroupId;
    }

    public synchronized void setContingentNotificationRecipientGroupId(String contingentNotificationRecipientGroupId) {
        this.contingentNotificationRecipientGroupId = contingentNotificationRecipientGroupId;
    }

    public synchronized boolean isDoContingentWarning() {
        return doContingentWarning;
    }

    public synchronized void setDoContingentWarning(boolean doContingentWarning) {
        this.doContingentWarning = doContingentWarning;
    }

    public synchronized String getContingentWarningRecipientGroupId() {
        return contingentWarningRecipientGroupId;
    }

    public synchronized void setContingentWarningRecipientGroupId(String contingentWarningRecipientGroupId) {
        this.contingentWarningRecipientGroupId = contingentWarningRecipientGroupId;
    }

    public synchronized String getSuppliesNotificationRecipientGroupId() {
        return suppliesNotificationRecipientGroupId;
    }

    public synchronized void setSuppliesNotificationRecipientGroupId(String suppliesNotificationRecipientGroupId) {
        this.suppliesNotificationRecipientGroupId = suppliesNotificationRecipientGroupId;
    }

    public synchronized boolean isKeepAttachments() {
        return keepAttachments;
    }

    public synchronized void setKeepAttachments(boolean keepAttachements) {
        this.keepAttachments = keepAttachements;
    }

    public synchronized boolean isKeepNotifications() {
        return keepNotifications;
    }

    public synchronized void setKeepNotifications(boolean keepNotifications) {
        this.keepNotifications = keepNotifications;
    }

    public synchronized int getKeepNotificationsDays() {
        return keepNotificationsDays;
    }

    public synchronized void setKeepNotificationsDays(int keepNotificationsDays) {
        this.keepNotificationsDays = keepNotificationsDays;
    }

    public synchronized boolean isDoSuppliesChangeRequests() {
        return doSuppliesChangeRequests;
    }

    public synchronized void setDoSuppliesChangeRequests(boolean doSuppliesChangeRequests) {
        this.doSuppliesChangeRequests = doSuppliesChangeRequests;
    }

    public synchronized boolean isDoSuppliesOrderNotification() {
        return doSuppliesOrderNotification;
    }

    public synchronized void setDoSuppliesOrderNotification(boolean doSuppliesOrderNotification) {
        this.doSuppliesOrderNotification = doSuppliesOrderNotification;
    }

    public synchronized boolean isDoTicketNotification() {
        return doTicketNotification;
    }

    public synchronized void setDoTicketNotification(boolean doTicketNotification) {
        this.doTicketNotification = doTicketNotification;
    }

    public synchronized int getAlertsRenderer() {
        return alertsRenderer;
    }

    public synchronized void setAlertsRenderer(int alertsRenderer) {
        this.alertsRenderer = alertsRenderer;
    }

    public synchronized String getTonerChangeThresholdId() {
        return tonerChangeThresholdId;
    }

    public synchronized void setTonerChangeThresholdId(String tonerChangeThresholdId) {
        this.tonerChangeThresholdId = tonerChangeThresholdId;
    }

    public synchronized boolean isDoContingentClearingNotification() {
        return doContingentClearingNotification;
    }

    public synchronized void setDoContingentClearingNotification(boolean doContingentClearingNotification) {
        this.doContingentClearingNotification = doContingentClearingNotification;
    }

    public synchronized String getContingentClearingNotificationRecipientGroupId() {
        return contingentClearingNotificationRecipientGroupId;
    }

    public synchronized void setContingentClearingNotificationRecipientGroupId(String contingentClearingNotificationRecipientGroupId) {
        this.contingentClearingNotificationRecipientGroupId = contingentClearingNotificationRecipientGroupId;
    }

    public synchronized int getCounterRenderer() {
        return counterRenderer;
    }

    public synchronized void setCounterRenderer(int counterRenderer) {
        this.counterRenderer = counterRenderer;
    }

    public synchronized int getContingentRenderer() {
        return contingentRenderer;
    }

    public synchronized void setContingentRenderer(int contingentRenderer) {
        this.contingentRenderer = contingentRenderer;
    }

    public synchronized int getSuppliesRenderer() {
        return suppliesRenderer;
    }

    public synchronized void setSuppliesRenderer(int suppliesRenderer) {
        this.suppliesRenderer = suppliesRenderer;
    }

    public synchronized int getClearingRenderer() {
        return clearingRenderer;
    }

    public synchronized void setClearingRenderer(int clearingRenderer) {
        this.clearingRenderer = clearingRenderer;
    }

    /**
     * Returns the stored schedule object that updateConfig changes in place.
     */
    public synchronized TaskIntervalConfig getSuppliesOrderIntervalConfig() {
        return suppliesOrderIntervalConfig;
    }

    public synchronized void setSuppliesOrderIntervalConfig(TaskIntervalConfig suppliesOrderIntervalConfig) {
        this.suppliesOrderIntervalConfig = suppliesOrderIntervalConfig;
    }

    public synchronized String getTonerPackThresholdId() {
        return tonerPackThresholdId;
    }

    public synchronized void setTonerPackThresholdId(String tonerPackThresholdId) {
        this.tonerPackThresholdId = tonerPackThresholdId;
    }

    public synchronized boolean isDoSuppliesNotificationOnlyLow() {
        return doSuppliesNotificationOnlyLow;
    }

    public synchronized void setDoSuppliesNotificationOnlyLow(boolean doSuppliesNotificationOnlyLow) {
        this.doSuppliesNotificationOnlyLow = doSuppliesNotificationOnlyLow;
    }

    /**
     * Builds the list of changes from origConfig to this instance and tags them with userId.
     * origConfig must not be null, because its getters and its tonerThresholdValues are read
     * directly. The order of the steps matches the order in which syncPropertyChanges reads the
     * keys back.
     */
    public ObjectChangesList buildChangesList(NotificationConfig origConfig, String userId) throws NoSuchFieldException, SecurityException,
                                                                                          IllegalAccessException {

        // A null first argument makes ObjectChangesList start a new list; every later call passes
        // this list in, so all entries end up in one result.
        ObjectChangesList changes = ObjectChangesList.buildChangesList(null, origConfig, this, userId);

        // Each schedule is compared under its field name as a string key; syncPropertyChanges
        // looks up exactly these keys with getMaxChanges, so renaming a field means changing both
        // places.
        ObjectChangesList.buildChangesList(changes, "counterClearingIntervalConfig", null, origConfig.getCounterClearingIntervalConfig(),
                                           getCounterClearingIntervalConfig(), userId);
        ObjectChangesList.buildChangesList(changes, "counterNotificationIntervalConfig", null, origConfig.getCounterNotificationIntervalConfig(),
                                           getCounterNotificationIntervalConfig(), userId);
        ObjectChangesList.buildChangesList(changes, "contingentNotificationIntervalConfig", null,
                                           origConfig.getContingentNotificationIntervalConfig(), getContingentNotificationIntervalConfig(), userId);
        ObjectChangesList.buildChangesList(changes, "contingentPeriodConfig", null, origConfig.getContingentPeriodConfig(), getContingentPeriodConfig(),
                                           userId);
        ObjectChangesList.buildChangesList(changes, "suppliesNotificationIntervalConfig", null, origConfig.getSuppliesNotificationIntervalConfig(),
                                           getSuppliesNotificationIntervalConfig(), userId);
        ObjectChangesList.buildChangesList(changes, "suppliesOrderIntervalConfig", null, origConfig.getSuppliesOrderIntervalConfig(),
                                           getSuppliesOrderIntervalConfig(), userId);

        // Thresholds with an id accepted by isNullOrEmpty0 that also exist in origConfig are
        // compared under their thresholdId, with a null user. Ids found only in this instance
        // produce no entry in these loops.
        for (TonerThresholdValue t : tonerThresholdValues) {
            if (!StringUtils.isNullOrEmpty0(t.thresholdId)) {
                TonerThresholdValue old = origConfig.getTonerThresholdValue(t.thresholdId);
                if (old != null) {
                    ObjectChangesList.buildChangesList(changes, t.thresholdId, old, t, null);
                }
            }
        }
        // Each threshold of origConfig that has no match by id in this list produces a "delete"
        // ObjectChange of type "TonerThresholdValue", keyed by its id. Example: original ids -1,
        // -2 and -3 against current ids -1 and -2 give one delete, for -3.
        for (TonerThresholdValue t : origConfig.tonerThresholdValues) {
            if (tonerThresholdValues.getById(t.thresholdId) == null) {
                ObjectChange objectChange = new ObjectChange(t.thresholdId, null, "TonerThresholdValue", "delete", null);
                changes.add(objectChange);
            }
        }

        return changes;
    }

    /**
     * For the top-level fields and for each schedule, takes getMaxChanges from both lists under
     * the same key and passes them, with the matching objects from origConfig and this instance,
     * to ObjectChangesList.syncPropertyChanges. Top-level fields use the key "NotificationConfig",
     * while schedules use their field names as written in buildChangesList.
     */
    public NotificationConfig syncPropertyChanges(NotificationConfig origConfig, ObjectChangesList origChangeList, ObjectChangesList changedChangeList) throws IllegalArgumentException,
                                                                                                                                                       IllegalAccessException,
                                                                                                                                                       NoSuchFieldException,
                                                                                                                                                       InterruptedException {

        // Top-level scalar fields come first, matching the first call in buildChangesList.
        ObjectChangesList.syncPropertyChanges(origConfig, origChangeList.getMaxChanges(null, "NotificationConfig"), this,
                                              changedChangeList.getMaxChanges(null, "NotificationConfig"));

        ObjectChangesList.syncPropertyChanges(origConfig.getCounterClearingIntervalConfig(), origChangeList.getMaxChanges(null,
                                                                                                                         "counterClearingIntervalConfig"),
                                              getCounterClearingIntervalConfig(),
                                              changedChangeList.getMaxChanges(null, "counterClearingIntervalConfig"));
        ObjectChangesList.syncPropertyChanges(origConfig.getCounterNotificationIntervalConfig(), origChangeList.getMaxChanges(null,
                                                                                                                             "counterNotificationIntervalConfig"),
                                              getCounterNotificationIntervalConfig(),
                                              changedChangeList.getMaxChanges(null, "counterNotificationIntervalConfig"));
        ObjectChangesList.syncPropertyChanges(origConfig.getContingentNotificationIntervalConfig(), origChangeList.getMaxChanges(null,
                                                                                                                                  "contingentNotificationIntervalConfig"),
                                              getContingentNotificationIntervalConfig(),
                                              changedChangeList.getMaxChanges(null, "contingentNotificationIntervalConfig"));
        ObjectChangesList.syncPropertyChanges(origConfig.getContingentPeriodConfig(), origChangeList.getMaxChanges(null, "contingentPeriodConfig"),
                                              getContingentPeriodConfig(), changedChangeList.getMaxChanges(null, "contingentPeriodConfig"));
        ObjectChangesList.syncPropertyChanges(origConfig.getSuppliesNotificationIntervalConfig(), origChangeList.getMaxChanges(null,
                                                                                                                               "suppliesNotificationIntervalConfig"),
                                              getSuppliesNotificationIntervalConfig(),
                                              changedChangeList.getMaxChanges(null, "suppliesNotificationIntervalConfig"));
        ObjectChangesList.syncPropertyChanges(origConfig.getSuppliesOrderIntervalConfig(), origChangeList.getMaxChanges(null,
                                                                                                                       "suppliesOrderIntervalConfig"),
                                              getSuppliesOrderIntervalConfig(),
                                              changedChangeList.getMaxChanges(null, "suppliesOrderIntervalConfig"));

        // Thresholds are handled by calling Sync on origConfig's list, passing this instance's
        // list and both full change lists rather than subsets picked out by key.
        origConfig.getTonerThresholdValues().Sync(getTonerThresholdValues(), origChangeList, changedChangeList);

        // Returns this instance, not origConfig, after both have been passed through the sync
        // calls.
        return this;
    }

}
