/*
 * Declares how enum values become display text: one abstract translate overload per enum type,
 * which a concrete localizer implements. translate(Object) lets callers that hold only an Object
 * reach the right overload by checking the runtime class name, and falls back to the constant name
 * otherwise.
 */
package components.agent.locale;

import components.agent.contacts.RecipientGroups;
import components.agent.device.alerts.AlertHandlingMethods;
import components.agent.device.enums.AlertCodes;
import components.agent.device.enums.AlertGroups;
import components.agent.device.enums.AlertServerityLevels;
import components.agent.device.enums.AlertTrainingLevels;
import components.agent.device.enums.CapacityUnitTypes;
import components.agent.device.enums.CounterUnitTypes;
import components.agent.device.enums.DeliveryOrientationTypes;
import components.agent.device.enums.DeviceContractTypes;
import components.agent.device.enums.DeviceStatus;
import components.agent.device.enums.FillingTypes;
import components.agent.device.enums.InputTrayTypes;
import components.agent.device.enums.LanguageFamilies;
import components.agent.device.enums.OutputTrayTypes;
import components.agent.device.enums.PrinterErrorStatus;
import components.agent.device.enums.PrinterStatus;
import components.agent.device.enums.StackingOrderTypes;
import components.agent.device.enums.SupplyEventLevels;
import components.agent.device.enums.TechnologieTypes;
import components.agent.device.enums.ThresholdTypes;
import components.agent.device.enums.TonerColors;
import components.agent.device.enums.TonerTypes;
import components.agent.device.enums.TonerUnitTypes;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.device.enums.TrayStatus;
import components.agent.device.tickets.TicketTypes;
import components.agent.sync.SyncModes;
import components.common.contacts.ContactTypes;

public abstract class EnumLocalizer
{
    /**
     * Overloads are chosen at compile time, so a caller whose variable has the enum type calls the
     * matching overload directly without going through translate(Object).
     */
    public abstract String translate(TrackingWarningFlags locEnum);

    public abstract String translate(PrinterStatus locEnum);

    public abstract String translate(PrinterErrorStatus locEnum);

    public abstract String translate(DeviceStatus locEnum);

    public abstract String translate(ThresholdTypes locEnum);

    public abstract String translate(TonerColors locEnum);

    public abstract String translate(RecipientGroups locEnum);

    public abstract String translate(TonerUnitTypes locEnum);

    public abstract String translate(TonerTypes locEnum);

    public abstract String translate(InputTrayTypes locEnum);

    public abstract String translate(OutputTrayTypes locEnum);

    public abstract String translate(TrayStatus locEnum);

    public abstract String translate(CapacityUnitTypes locEnum);

    public abstract String translate(DeliveryOrientationTypes locEnum);

    public abstract String translate(StackingOrderTypes locEnum);

    public abstract String translate(FillingTypes locEnum);

    public abstract String translate(CounterUnitTypes locEnum);

    public abstract String translate(TechnologieTypes locEnum);

    public abstract String translate(LanguageFamilies locEnum);

    public abstract String translate(AlertCodes locEnum);

    public abstract String translate(AlertHandlingMethods locEnum);

    public abstract String translate(AlertGroups locEnum);

    public abstract String translate(AlertServerityLevels locEnum);

    public abstract String translate(AlertTrainingLevels locEnum);

    public abstract String translate(SyncModes locEnum);

    public abstract String translate(DeviceContractTypes locEnum);

    public abstract String translate(TicketTypes locEnum);

    public abstract String translate(SupplyEventLevels locEnum);

    /**
     * Dispatch uses getSimpleName, so a null argument throws NullPointerException. Enums that have
     * an overload but no case here reach default and get their constant name: InputTrayTypes,
     * OutputTrayTypes, TrayStatus, CapacityUnitTypes, DeliveryOrientationTypes,
     * StackingOrderTypes, AlertTrainingLevels, SyncModes and SupplyEventLevels.
     */
    public String translate(Object locenum)
    {
        switch (locenum.getClass().getSimpleName())
        {
        case "TrackingWarningFlags":
            // Each cast is to the enum named in its case label, so the call binds to that enum's
            // overload and not back to translate(Object).
            return translate((TrackingWarningFlags) locenum);
        case "PrinterStatus":
            return translate((PrinterStatus) locenum);
        case "PrinterErrorStatus":
            return translate((PrinterErrorStatus) locenum);
        case "DeviceStatus":
            return translate((DeviceStatus) locenum);
        case "ThresholdTypes":
            return translate((ThresholdTypes) locenum);
        case "TonerColors":
            return translate((TonerColors) locenum);
        case "RecipientGroups":
            return translate((RecipientGroups) locenum);
        case "TonerUnitTypes":
            return translate((TonerUnitTypes) locenum);
        case "TonerTypes":
            return translate((TonerTypes) locenum);
        case "FillingTypes":
            return translate((FillingTypes) locenum);
        case "CounterUnitTypes":
            return translate((CounterUnitTypes) locenum);
        case "TechnologieTypes":
            return translate((TechnologieTypes) locenum);
        case "LanguageFamilies":
            return translate((LanguageFamilies) locenum);
        case "AlertCodes":
            return translate((AlertCodes) locenum);
        case "AlertHandlingMethods":
            return translate((AlertHandlingMethods) locenum);
        case "AlertGroups":
            return translate((AlertGroups) locenum);
        case "AlertServerityLevels":
            return translate((AlertServerityLevels) locenum);
        case "DeviceContractTypes":
            return translate((DeviceContractTypes) locenum);
        case "TicketTypes":
            return translate((TicketTypes) locenum);
        case "ContactTypes":
            // ContactTypes has no abstract translate overload in this class, so it falls back to
            // the constant name.
            return ((ContactTypes) locenum).name();
        default:
            // Any value not matched above must be an enum; any other object throws
            // ClassCastException here.
            return ((Enum<?>) locenum).name();
        }
    }
}
