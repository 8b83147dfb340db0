/*
 * Turns the agent's enum values into English display labels for device tracking flags, printer and
 * tray states, supply types and units, print technologies, page description languages, alerts,
 * contacts, sync modes, contracts, tickets and supply event levels. Each translate overload takes
 * one enum value, switches on it and returns a string literal. No method reads or writes a field,
 * so calls can come in any order and there is no shared state. Java picks the overload at compile
 * time from the argument's static enum type. Every method returns a non-null string for a non-null
 * argument, and a null argument makes the switch throw a NullPointerException.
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

/**
 * The English implementation of EnumLocalizer, overriding its translate overloads one per enum
 * type. The class adds no fields, so any instance gives the same result for the same argument, and
 * one instance can serve every caller. For a value not named in a switch, a method falls back
 * either to an empty string or to a descriptive "unknown …" label, depending on the enum; each
 * method's comment says which.
 */
public class EnumLocalizer_EN extends EnumLocalizer{

    
    
    /**
     * Nothing to set up, because every label is a literal inside the translate methods and this
     * class holds no state of its own.
     */
    public EnumLocalizer_EN() {
    }
    

    /**
     * Maps a device tracking flag to the label shown for that scan or query step. Each case
     * returns at once, so no case falls into the next. A null flag throws a NullPointerException
     * from the switch before any case is checked. Any constant not named here reaches the default
     * and yields an empty string, so a caller shows a blank text rather than getting an exception.
     * For example, passing TrackingWarningFlags.Toners returns "Supplies", and TonerLevels returns
     * "Supply Levels".
     */
    @Override
    public String translate(TrackingWarningFlags locenum) {
        switch (locenum){
            case NotScanned:
                return "not Scanned";
            case Hostname:
                return "Hostnamen resolution";
            case SerialNo:
                return "SerialNo";
            case IPResolv:
                return "IP Addressresolution";
            case Mac:
                return "MAC query";
            case Model:
                return "Model";
            case Manufacturer:
                return "Manufacturer";
            case NetInterface:
                return "Network Interface";
            case Counters:
                return "Counter general";
            case Toners:
                return "Supplies";
            case Console:
                return "Console";
            case Status:
                return "State";
            case Alerts:
                return "Alerts";     
            case Covers:
                return "Covers";
            case OutputTrayLevels:
                return "Output Tray Levels";
            case OutputTrays:
                return "Output Trays";
            case InputTrayLevels:
                return "Input Tray Levels";
            case InputTrays:
                return "Input Trays";
            case TonerLevels:
                return "Supply Levels"; 
            case CountersCopies:
                return "Counter Copies";
            case CountersFax:
                return "Counter Fax";
            case GenericDefinition:
                return "Model Definition";
            case DeviceValidate:
                return "Device validating";
            case CoverStates:
                return "Cover State";
            // The two license cases come before the pending SNMP set case. Order has no effect on
            // the result here, because each case returns its own literal and Java matches enum
            // cases by identity, not by position.
            case NoLicense:
                return "no License available";
            case licenseDeactivated:
                return "License deactivated";
            case pendingSet:
                return "Pending SNMP set operations";   
            // These three labels carry their reason in parentheses, so a caller can show them
            // as-is without adding extra text.
            case TonerLevelsInconsistent:
                return "Supply Level discarded (Inconsistent)";                
            case TonerOrderSupressed:
                return "Supply Order supressed (less Pages)";                
            case TonerChangeSupressed:
                return "Supply Change supressed (less Pages)";                
            // Flags not listed above, including any constants added to TrackingWarningFlags later,
            // land here and produce an empty string, not a placeholder text.
            default:
                return "";  
        }

    }

    /**
     * Maps the general printer state to a capitalised label. The unset, unknown and other
     * constants each get their own text, and the default "Unknown State" differs from the
     * "Unknown" used for the unknown constant. That lets a reader tell a listed unknown state
     * apart from a constant this switch does not cover. For example, PrinterStatus.warmup returns
     * "Warmup".
     */
    @Override
    public String translate(PrinterStatus locenum) {
        switch (locenum){
            case unset:
                return "Unset";
            case offline:
                return "Offline";
            case other:
                return "Other";
            case unknown:
                return "Unknown";
            case idle:
                return "Idle";
            case printing:
                return "Printing";
            case warmup:
                return "Warmup";
            default:
                return "Unknown State";
        }   
    }

    /**
     * Maps a supply threshold kind to its label: the order threshold, the change threshold and the
     * pack order threshold each get a distinct text. A constant not listed returns "unknown
     * Threshold type", not an empty string.
     */
    @Override
    public String translate(ThresholdTypes locenum) {
        switch (locenum){
            case supplyOrder:
                return "Order Threshold";
            case changeRequest:
                return "Change Threshold";
            case supplyOrderPack:
                return "Pack Order Threshold";
            default:
                return "unknown Threshold type";
        }  
    }

    /**
     * Maps a supply colour to a label. The unset constant shows as "none" rather than "unset", so
     * an uncoloured supply reads naturally in a list. Any colour not listed falls to the default
     * fallback label, not to an empty string.
     */
    @Override
    public String translate(TonerColors tcolor) {
        switch (tcolor){
            case unset:
                return "none";
            case unknown:
                return "unknown";
            case black:
                return "Black";
            case cyan:
                return "Cyan";
            case magenta:
                return "Magenta";
            case yellow:
                return "Yellow";
            case white:
                return "White";
            case red:
                return "Red";
            case green:
                return "Green";
            case blue:
                return "Blue";
            case photoBlack:
                return "Photo Black";
            // matteBlack has no statements of its own and falls through to the next case, so both
            // spellings of the constant return the same "matt Black" label. If a statement were
            // added between these two case lines, matteBlack would stop sharing the label.
            case matteBlack:
            case mattBlack:
                return "matt Black";
            case lightCyan:
                return "light Cyan";
            case lightMagenta:
                return "light Magenta";
            case lightYellow:
                return "light Yellow";
            case lightGray:
                return "light Gray";
            case gray:
                return "Gray";
            case other:
                return "Other";
            default:
                return "unkown Color"; 
        }           
    }

    /**
     * Maps a contact recipient group to its label. The combined suppliersManagers group is shown
     * as "Supplier + Manager", joining the labels of the two single groups below it. A group not
     * listed returns an empty string.
     */
    @Override
    public String translate(RecipientGroups recipientType) {
        switch (recipientType){
            case suppliersManagers:
                return "Supplier + Manager";
            case suppliers:
                return "Supplier";
            case managers:
                return "Manager";
            case all:
                return "All";
            default:
                return "";
        }
    }

    /**
     * Maps the unit in which a supply level is measured to a label. The unit labels cover length,
     * count, time, weight, volume and percentage, as well as the interpolated case. A constant not
     * listed returns "Unknown Unit". For example, TonerUnitTypes.percent returns "Percent" and
     * sheets returns "Sheets".
     */
    @Override
    public String translate(TonerUnitTypes useUnit) {
        switch (useUnit){
            case unset:
                return "Unset";
            case other:
                return "Other";
            case unknown:
                return "Unknown";
            // The same label text is returned for tenThousandthsOfInches in the capacity and
            // counter unit methods further down, so a change here should be made in all three to
            // keep the labels matching.
            case tenThousandthsOfInches:
                return "10.000. inch";
            case micrometers:
                return "Mikrometers";
            case impressions:
                return "Impressions";
            case sheets:
                return "Sheets";
            case hours:
                return "Hours";
            case thousandthsOfOunces:
                return "thousandths Of Ounces";
            case tenthsOfGrams:
                return "10tel Gramm";
            case hundrethsOfFluidOunces:
                return "hundrethsOfFluidOunces";
            case tenthsOfMilliliters:
                return "10. Milliliters";
            case feet:
                return "Feet";
            case meters:
                return "Meters";
            case items:
                return "Items";
            case percent:
                return "Percent";
            case interpolated:
                return "Interpolated";
            default:
                return "Unknown Unit";    
        }
    }

    /**
     * Maps a supply or replaceable component type to its label. The types cover colorants, waste
     * containers, drum and fuser parts, and finishing materials such as staples and wrap. Every
     * listed case returns its own literal. A type not listed returns "unknown Component". For
     * example, TonerTypes.wasteToner returns "Waste Toner".
     */
    @Override
    public String translate(TonerTypes locenum) {
        switch (locenum) {
            case unset:
                return "unset";
            case other:
                return "other";
            case unknown:
                return "unknown";
            case toner:
                return "Toner";
            case wasteToner:
                return "Waste Toner";
            case ink:
                return "Ink";
            case inkCartridge:
                return "Ink Cartridge";
            case inkRibbon:
                return "Ink Ribbon";
            case wasteInk:
                return "Waste Ink";
            case opc:
                return "Opc";
            case developer:
                return "Developer";
            case fuserOil:
                return "fuser Oil";
            case solidWax:
                return "solid Wax";
            case ribbonWax:
                return "Ribbon Wax";
            case wasteWax:
                return "Waste Wax";
            case fuser:
                return "Fuser";
            case coronaWire:
                return "Corona Wire";
            case fuserOilWick:
                return "Fuser Oil Wick";
            case cleanerUnit:
                return "Cleaner Unit";
            case fuserCleaningPad:
                return "Fuser Cleaning Pad";
            // transferUnit is shown as "Transferband" rather than a label built from the constant
            // name, so searching the labels for "transfer unit" will not find it.
            case transferUnit:
                return "Transferband";
            case tonerCartridge:
                return "Toner Cartridge";
            case fuserOiler:
                return "Fuser Oiler";
            case water:
                return "Water";
            case wasteWater:
                return "Waste Water";
            case glueWaterAdditive:
                return "Glue Water Additive";
            case wastePaper:
                return "Waste Paper";
            case bindingSupply:
                return "Binding Supply";
            case bandingSupply:
                return "Banding Supply";
            case stitchingWire:
                return "stitching Wire";
            case shrinkWrap:
                return "shrink Wrap";
            case paperWrap:
                return "Paper Wrap";
            case staples:
                return "staples";
            case inserts:
                return "Inserts";
            case covers:
                return "Covers";
            default:
                return "unknown Component";
        }
    }

    /**
     * Maps an input tray feed type to a label. The two automatic sheet feed constants differ only
     * in whether the tray is removable, and their labels keep that difference. A type not listed
     * returns "unknown Feed".
     */
    @Override
    public String translate(InputTrayTypes locenum) {
        switch (locenum){
            case unset:
                return "unset";
            case other:
                return "other";
            case unknown:
                return "unknown";
            case sheetFeedAutoRemovableTray:
                return "Sheet Feed auto, removable Tray";
            case sheetFeedAutoNonRemovableTray:
                return "Sheet Feed auto, non removable Tray";
            case sheetFeedManual:
                return "Sheet Feed manual";
            case continuousRoll:
                return "continuous Roll";
            case continuousFanFold:
                return "continuous Fan Fold";
            default:
                return "unknown Feed";
        }
    }

    /**
     * Maps an output bin type to a label, using the same shape as the input tray method: unset,
     * other and unknown first, then the concrete bin kinds. A type not listed returns "unknown
     * Bin".
     */
    @Override
    public String translate(OutputTrayTypes locenum) {
        switch (locenum){
            case unset:
                return "unset";
            case other:
                return "other";
            case unknown:
                return "unknown";
            case removableBin:
                return "removable Bin";
            case unRemovableBin:
                return "un removable Bin";
            case continuousRollDevice:
                return "continuous Roll Device";
            case mailBox:
                return "Mailbox";
            case continuousFanFold:
                return "continuous Fan Fold";
            default:
                return "unknown Bin";
        }
    }

    /**
     * Maps a tray state to a label. Unlike the other methods, this switch has no default branch,
     * so any constant not named falls out of the switch to the return below it. A null state still
     * throws from the switch. For example, TrayStatus.offline returns "offline".
     */
    @Override
    public String translate(TrayStatus locenum) {
        switch (locenum){
            case unset:
                return "unset";
            case unknown:
                return "unknown";
            case availableStandby:
                return ">vailable and Standby";
            case availableActive:
                return "Available and Active";
            case availableIdle:
                return "Available and Idle";
            case availableBusy:
                return "Available and Busy";
            case unavailableBroken:
                return "Unavailable because Broken";
            case unavailableOnRequest:
                return "unavailable and OnRequest";
            case criticalAlerts:
                return "critical Alerts";
            case nonCriticalAlerts:
                return "non Critical Alerts";
            case offline:
                return "offline";
            // The empty state returns an empty string, not a word, so a caller shows nothing for
            // an empty tray state.
            case empty:
                return "";
        }

        // Reached only when the switch matched no case, which means a TrayStatus constant not
        // listed above. It yields "unknown". Without this return the method would not compile,
        // because the switch does not return on every path.
        return "unknown";
    }

    /**
     * Maps the unit of a tray or bin capacity to a label, sharing several texts with the supply
     * unit method. Both unset and unknownCapacityUnit return "unset", so the two cannot be told
     * apart from the label alone. A constant not listed returns "unknown Unit".
     */
    @Override
    public String translate(CapacityUnitTypes locenum) {
        switch (locenum) {
            case unset:
                return "unset";
            case other:
                return "other";
            case unknown:
                return "unknown";
            case tenThousandthsOfInches:
                return "10.000. inch";
            case micrometers:
                return "micrometers";
            case sheets:
                return "sheets";
            case feet:
                return "feet";
            case meters:
                return "meters";
            case items:
                return "items";
            case percent:
                return "percent";
            case unknownCapacityUnit:
                return "unset";
            default:
                return "unknown Unit";
        }
    }

    /**
     * Maps the side on which printed sheets are delivered to a label. Only unset, faceUp and
     * faceDown are named here. Everything else returns "unknown Orientation".
     */
    @Override
    public String translate(DeliveryOrientationTypes locenum) {
        switch (locenum){
            case unset:
                return "unset";
            case faceUp:
                return "Face Up";
            case faceDown:
                return "Face Down";
            default:
                return "unknown Orientation";
        }
    }

    /**
     * Maps the stacking order of delivered sheets to a label. The unknown constant and the default
     * branch return the same "unknown Stacking Order" text, so an unlisted constant looks like
     * unknown on screen.
     */
    @Override
    public String translate(StackingOrderTypes locenum) {
        switch (locenum){
            case unset:
                return "unset";
            case unknown:
                return "unknown Stacking Order";
            case firstToLast:
                return "First to last";
            case lastToFirst:
                return "Last to first";
            default:
                return "unknown Stacking Order";
        }
    }

    /**
     * Maps whether a container gets used up or gets filled to a label. This is the kind that
     * separates consumables from receptacles. A constant not listed falls to the default fallback
     * label.
     */
    @Override
    public String translate(FillingTypes locenum) {
        switch (locenum){
            case unset:
                return "unset";
            case other:
                return "other";
            case getsUsed:
                return "gets Used";
            case getsFilled:
                return "gets Filled";
            default:
                return "unknonk Filling type";
        }
    }

    /**
     * Maps the unit a usage counter counts in to a label. The counter units add characters, lines
     * and dot rows to the length and time units. A constant not listed returns "unknown Counter
     * Unit". For example, CounterUnitTypes.impressions returns "Impressions".
     */
    @Override
    public String translate(CounterUnitTypes locenum) {
        switch (locenum) {
            case unset:
                return "unset";
            case other:
                return "other";
            case unknown:
                return "unknown";
            case tenThousandthsOfInches:
                return "10.000. inch";
            case micrometers:
                return "Micrometers";
            case characters:
                return "characters";
            case lines:
                return "Lines";
            case impressions:
                return "Impressions";
            case sheets:
                return "Sheets";
            case dotRow:
                return "dot Row";
            case hours:
                return "Hours";
            case feet:
                return "Feet";
            case meters:
                return "Meters";

            // Counter units not named above, including impressions-like units that might be added
            // to CounterUnitTypes later, get this fallback instead of an empty string.
            default:
                return "unknown Counter Unit";
        }
    }

    /**
     * Maps a print engine technology to a label. The families are electrophotographic, impact,
     * inkjet, thermal and photographic, plus single entries such as pen, ion deposition and eBeam.
     * The dot matrix variants keep their pin count in the label, so 9 and 24 pin heads stay
     * distinct. A constant not listed returns "unknown Technologie".
     */
    @Override
    public String translate(TechnologieTypes locenum) {
        switch (locenum) {
            case unset:
                return "unset";
            case other:
                return "other";
            case unknown:
                return "unknown";
            case electrophotographicLED:
                return "Electrophotographic LED";
            case electrophotographicLaser:
                return "Electrophotographic Laser";
            case electrophotographicOther:
                return "Electrophotographic Other";
            case impactMovingHeadDotMatrix9pin:
                return "Impact Moving Head Dot Matrix 9 pin";
            case impactMovingHeadDotMatrix24pin:
                return "Impact Moving Head Dot Matrix 24 pin";
            case impactMovingHeadDotMatrixOther:
                return "Impact Moving Head Dot Matrix other";
            case impactMovingHeadFullyFormed:
                return "Impact Moving Head Fully Formed";
            case impactBand:
                return "Impact Band";
            case impactOther:
                return "Impact Other";
            case inkjetAqueous:
                return "Inkjet Aqueous";
            case inkjetSolid:
                return "Inkjet Solid";
            case inkjetOther:
                return "Inkjet Other";
            case pen:
                return "Pen";
            case thermalTransfer:
                return "Thermal Transfer";
            case thermalSensitive:
                return "Thermal Sensitive";
            case thermalDiffusion:
                return "Thermal Diffusion";
            case thermalOther:
                return "Thermal Other";
            case electroerosion:
                return "Electroerosion";
            case electrostatic:
                return "Electrostatic";
            case photographicMicrofiche:
                return "Photographic Microfiche";
            case photographicImagesetter:
                return "Photographic Imagesetter";
            case photographicOther:
                return "photographic Other";
            case ionDeposition:
                return "Ion Deposition";
            case eBeam:
                return "eBeam";
            case typesetter:
                return "Type setter";
            default:
                return "unknown Technologie";
        }
    }

    /**
     * Maps a page description or control language family to a label. Most labels are the short
     * language name, with a space added before a trailing number or a second word, for example
     * "PCL XL" for langPCLXL and "TEK 4014" for langTEK4014. A constant not listed returns the
     * same text as unkownLanguageFamily.
     */
    @Override
    public String translate(LanguageFamilies locenum) {
        switch (locenum){
            case other:
                return "andere";
            case unknown:
                return "unbekannt";
            case langPCL:
                return "PCL";
            case langHPGL:
                return "HPGL";
            case langPJL:
                return "PJL";
            case langPS:
                return "Postscript";
            case langIPDS:
                return "IPDS";
            case langPPDS:
                return "PPDS";
            case langEscapeP:
                return "Escape P";
            case langEpson:
                return "Epson";
            case langDDIF:
                return "DDIF";
            case langInterpress:
                return "Interpress";
            case langISO6429:
                return "ISO 6429";
            case langLineData:
                return "Line Data";
            case langMODCA:
                return "MODCA";
            case langREGIS:
                return "REGIS";
            case langSCS:
                return "SCS";
            case langSPDL:
                return "SPDL";
            case langTEK4014:
                return "TEK 4014";
            case langPDS:
                return "PDS";
            case langIGP:
                return "IGP";
            case langCodeV:
                return "Code V";
            case langDSCDSE:
                return "DSCDSE";
            case langWPS:
                return "WPS";
            case langLN03:
                return "LN03";
            case langCCITT:
                return "CCITT";
            case langQUIC:
                return "QUIC";
            case langCPAP:
                return "CPAP";
            case langDecPPL:
                return "Dec PPL";
            case langSimpleText:
                return "Simple Text";
            case langNPAP:
                return "NPAP";
            case langDOC:
                return "DOC";
            case langimPress:
                return "imPress";
            case langPinwriter:
                return "Pinwriter";
            case langNPDL:
                return "NPDL";
            case langNEC201PL:
                return "NEC 201 PL";
            case langAutomatic:
                return "automatic";
            case langPages:
                return "Pages";
            case langLIPS:
                return "LIPS";
            case langTIFF:
                return "TIFF";
            case langDiagnostic:
                return "Diagnostic";
            case langPSPrinter:
                return "Postscript Printer";
            case langCaPSL:
                return "Ca PSL";
            case langEXCL:
                return "EXCL";
            case langLCDS:
                return "LCDS";
            case langXES:
                return "XES";
            case langPCLXL:
                return "PCL XL";
            case langART:
                return "ART";
            case langTIPSI:
                return "TIP SI";
            case langPrescribe:
                return "Prescribe";
            case langLinePrinter:
                return "Line Printer";
            case langIDP:
                return "HPGL";
            case langXJCL:
                return "XJCL";
            case langPDF:
                return "PDF";
            case langRPDL:
                return "RPDL";
            case langIntermecIPL:
                return "Intermec IPL";
            case langUBIFingerprint:
                return "UBI Fingerprint";
            case langUBIDirectProtocol:
                return "UBI Direct Protocol";
            case langFujitsu:
                return "Fujitsu";
            case langCGM:
                return "CGM";
            case langJPEG:
                return "JPEG";
            case langCALS1:
                return "CALS 1";
            case langCALS2:
                return "CALS 2";
            case langNIRS:
                return "NIRS";
            case langC4:
                return "C4";
            // unkownLanguageFamily and the default branch return the same literal, so the output
            // for this explicit constant and for any unlisted constant is the same.
            case unkownLanguageFamily:
                return "unkown Language Family";
            default:
                return "unkown Language Family";
        }
    }

    /**
     * Maps an alert code to its label. The codes group by prefix into cover and door events,
     * subunit life and failure states, power and reset events, input and output media tray events,
     * marker supply and fuser conditions, media path events and interpreter events. Each case
     * returns one literal. The two codes at the end are not device codes. A code not listed
     * returns an empty string, so a caller shows a blank description for it.
     */
    @Override
    public String translate(AlertCodes locenum) {
        switch (locenum){
            case unknownCode:
                return "unknown Code";
            case unset:
                return "unset";
            case other:
                return "other";
            case unknown:
                return "unknown";
            case coverOpen:
                return "Cover open";
            case coverClosed:
                return "Cover closed";
            case interlockOpen:
                return "Interlock Open";
            case interlockClosed:
                return "Interlock Closed";
            case configurationChange:
                return "Configuration changed";
            case jam:
                return "Jam";
            case subunitMissing:
                return "Subunit Missing";
            case subunitLifeAlmostOver:
                return "Subunit Life Almost Over";
            case subunitLifeOver:
                return "Subunit Life Over";
            case subunitAlmostEmpty:
                return "Subunit Almost Empty";
            case subunitEmpty:
                return "Subunit Empty";
            case subunitAlmostFull:
                return "Subunit Almost Full";
            case subunitFull:
                return "Subunit Full";
            case subunitNearLimit:
                return "Subunit Near Limit";
            case subunitAtLimit:
                return "Subunit At Limit";
            case subunitOpened:
                return "Subunit Opened";
            case subunitClosed:
                return "Subunit Closed";
            case subunitTurnedOn:
                return "Subunit Turned On";
            case subunitTurnedOff:
                return "Subunit Turned Off";
            case subunitOffline:
                return "Subunit Offline";
            case subunitPowerSaver:
                return"Subunit Power Saver";
            case subunitWarmingUp:
                return "Subunit Warming Up";
            case subunitAdded:
                return "Subunit Added";
            case subunitRemoved:
                return "Subunit Removed";
            case subunitResourceAdded:
                return"Subunit Resource Added";
            case subunitResourceRemoved:
                return "Subunit Resource Removed";
            case subunitRecoverableFailure:
                return"Subunit Recoverable Failure";
            case subunitUnrecoverableFailure:
                return"Subunit Unrecoverable Failure";
            case subunitRecoverableStorageError:
                return "Subunit Recoverable StorageError";
            case subunitUnrecoverableStorageError:
                return "Subunit Unrecoverable Storage Error";
            case subunitMotorFailure:
                return"Subunit Motor Failure";
            case subunitMemoryExhausted:
                return "Subunit Memory Exhausted";
            case subunitUnderTemperature:
                return "Subunit Under Temperature";
            case subunitOverTemperature:
                return"Subunit Over Temperature";
            case subunitTimingFailure:
                return "Subunit Timing Failure";
            case subunitThermistorFailure:
                return"Subunit Thermistor Failure";
            case doorOpen:
                return "Door open";
            case doorClosed:
                return "Door closed";
            case powerUp:
                return "Powe rUp";
            case powerDown:
                return "Power Down";
            case printerNMSReset:
                return"Printer NMS Reset";
            case printerManualReset:
                return"Printer Manual Reset";
            case printerReadyToPrint:
                return "Printer Ready To Print";
            case inputMediaTrayMissing:
                return "Input Media Tray Missing";
            case inputMediaSizeChange:
                return "Input Media Size Change";
            case inputMediaWeightChange:
                return "Input Media Weight Change";
            case inputMediaTypeChange:
                return"Input Media Type Change";
            case inputMediaColorChange:
                return "Input Media Color Change";
            case inputMediaFormPartsChange:
                return "Input Media Form Parts Change";
            case inputMediaSupplyLow:
                return "Input Media Supply Low";
            case inputMediaSupplyEmpty:
                return "Input Media Supply Empty";
            case inputMediaChangeRequest:
                return "Input Media change request";
            case inputManualInputRequest:
                return "manual input request";
            case inputTrayPositionFailure:
                return "Input Tray Position Failure";
            case inputTrayElevationFailure:
                return"Input Tray Elevation Failure";
            case inputCannotFeedSizeSelected:
                return "Input Cannot Feed Size Selected";
            case outputMediaTrayMissing:
                return"Output Media Tray Missing";
            case outputMediaTrayAlmostFull:
                return "Output Media Tray Almost Full";
            case outputMediaTrayFull:
                return "Output Media Tray Full";
            case outputMailboxSelectFailure:
                return"Output Mailbox Select Failure";
            case markerFuserUnderTemperature:
                return "Marker Fuser Under Temperature";
            case markerFuserOverTemperature:
                return "Marker Fuser Over Temperature";
            case markerFuserTimingFailure:
                return"Marker Fuser Timing Failure";
            case markerFuserThermistorFailure:
                return"Marker Fuser Thermistor Failure";
            case markerAdjustingPrintQuality:
                return"Marker Adjusting Print Quality";
            case markerTonerEmpty:
                return "Marker Toner Empty";
            case markerInkEmpty:
                return "Marker Ink Empty";
            case markerPrintRibbonEmpty:
                return "Marker Print Ribbon Empty";
            case markerTonerAlmostEmpty:
                return "Marker Toner Almost Empty";
            case markerInkAlmostEmpty:
                return"Marker Ink Almost Empty";
            case markerPrintRibbonAlmostEmpty:
                return "Marker Print Ribbon Almost Empty";
            case markerWasteTonerReceptacleAlmostFull:
                return "Marker Waste Toner Receptacle Almost Full";
            case markerWasteInkReceptacleAlmostFull:
                return"Marker Waste Ink Receptacle Almost Full";
            case markerWasteTonerReceptacleFull:
                return "Marker Waste Toner Receptacle Full";
            case markerWasteInkReceptacleFull:
                return"Marker Waste Ink Receptacle Full";
            case markerOpcLifeAlmostOver:
                return"Marker Opc Life Almost Over";
            case markerOpcLifeOver:
                return"Marker Opc Lif eOver";
            case markerDeveloperAlmostEmpty:
                return "Marker Developer Almost Empty";
            case markerDeveloperEmpty:
                return "Marker Develope rEmpty";
            case markerTonerCartridgeMissing:
                return "Marker Toner Cartridge Missing";
            case mediaPathMediaTrayMissing:
                return"Media Path Media Tray Missing";
            case mediaPathMediaTrayAlmostFull:
                return "Media Path Media Tray Almost Full";
            case mediaPathMediaTrayFull:
                return"Media Path Media Tray Full";
            case mediaPathCannotDuplexMediaSelected:
                return "Media Path Cannot Duplex Media Selected";
            case interpreterMemoryIncrease:
                return"Interpreter Memory Increase";
            case interpreterMemoryDecrease:
                return "Interpreter Memory Decrease";
            case interpreterCartridgeAdded:
                return "Interpreter Cartridge Added";
            case interpreterCartridgeDeleted:
                return "Interpreter Cartridge Deleted";
            case interpreterResourceAdded:
                return "Interpreter Resource Added";
            case interpreterResourceDeleted:
                return "Interpreter Resource Deleted";
            case interpreterResourceUnavailable:
                return "Interpreter Resource Unavailable";
            case interpreterComplexPageEncountered:
                return"Interpreter Complex Page Encountered";
            // This code marks the removal of an entry created by a binary change event. It is
            // shown simply as "Alert removed", so the label hides that detail from the user.
            case alertRemovalOfBinaryChangeEntry:
                return"Alert removed";
            // A ticket created by hand is shown as "manual Alert" here, while
            // TicketTypes.manualTicket in the ticket method shows as "manual Ticket". The wording
            // depends on which enum the caller passes.
            case manualTicket:
                return "manual Alert";
            default:
                return"";
        }
    }

    /**
     * Maps how an alert is handled to a label: ignore, store and storeHide show as "ignore",
     * "remember" and "remember but hide in gui". The label for storeHide states that the alert is
     * kept but not displayed. A method not listed returns an empty string.
     */
    @Override
    public String translate(AlertHandlingMethods locenum) {
        switch (locenum){
            case ignore:
                return "ignore";
            case store:
                return "remember";
            case storeHide:
                return "remember but hide in gui";
            default:
                return"";
        }
    }

    /**
     * Maps the group an alert belongs to into a label. The groups include host resources tables,
     * general printer parts, console parts and finisher entries. The fin prefix is written out as
     * "Finisher" in each of the four finisher labels. A group not listed returns an empty string.
     */
    @Override
    public String translate(AlertGroups locenum) {
        switch (locenum){
            case unknownGroup:
                return "unknown Group";
            case unset:
                return "unset";
            case other:
                return "Other";
            case hostResourcesMIBStorageTable:
                return "Host Resources MIB Storage Table";
            case hostResourcesMIBDeviceTable:
                return "Host Resources MIB Device Table";
            case generalPrinter:
                return "general Printer";
            case cover:
                return "Cover";
            case localization:
                return "Localization";
            case input:
                return "Input";
            case output:
                return "Output";
            case marker:
                return "Marker";
            case markerSupplies:
                return "Marker Supplies";
            case markerColorant:
                return "Marker Colorant";
            case mediaPath:
                return "Media Path";
            case channel:
                return "Channel";
            case interpreter:
                return "Interpreter";
            case consoleDisplayBuffer:
                return "Console Display Buffer";
            case consoleLights:
                return "Console Lights";
            case alert:
                return "Alert";
            case finDevice:
                return "Finisher Device";
            case finSupply:
                return "Finisher Supply";
            case finSupplyMediaInput:
                return "Finisher Media Input";
            case finAttribute:
                return "Finisher Attribute";
            default:
                return""; 
        }
    }

    /**
     * Maps an alert severity to a label. critical and warning keep their own names, and the two
     * extra levels unknownServerityLevel and ignoreLevel have labels too. A level not listed
     * returns an empty string.
     */
    @Override
    public String translate(AlertServerityLevels locenum) {
        switch (locenum){
            case unknownServerityLevel:
                return "unknown Serverity Level";
            case ignoreLevel:
                return "ignore Level";
            case unset:
                return "unset";
            case other:
                return "other";
            case critical:
                return "critical";
            case warning:
                return "Warning";
            // A warning raised by a binary change event is shown as "Info", not "Warning". That is
            // how these events can be told apart from regular warnings on screen.
            case warningBinaryChangeEvent:
                return "Info";
            default:
                return"";
        }
    }

    /**
     * Maps the training an operator needs to deal with an alert to a label, from untrained to
     * management, plus the case where no intervention is required. A level not listed returns an
     * empty string.
     */
    @Override
    public String translate(AlertTrainingLevels locenum) {
        switch (locenum){
            case unknownTrainingLevel:
                return "unknown Training Level";
            case ignoreLevel:
                return "ignore Level";
            case unset:
                return "unset";
            case other:
                return "other";
            case unknown:
                return "unknown";
            case untrained:
                return "untrained";
            case trained:
                return "trained";
            // fieldService is shown as "Service required" rather than a label built from the
            // constant name, so the user sees what to do rather than who does it.
            case fieldService:
                return "Service required";
            case management:
                return "Management";
            case noInterventionRequired:
                return "no Intervention Required";
            default:
                return""; 
        }
    }

    /**
     * Maps a printer error condition to a lower-case label covering paper, toner, door, jam,
     * offline and service states. unknownErrorStatus, unset and unknown each have their own text.
     * A condition not listed returns an empty string.
     */
    @Override
    public String translate(PrinterErrorStatus locenum) {
        switch (locenum){
            case unknownErrorStatus:
                return "unknown error status";
            case unset:
                return "unset";
            case unknown:
                return "unknown";
            case lowPaper:
                return "low Paper";
            case noPaper:
                return "no Paper";
            case lowToner:
                return "low Toner";
            case noToner:
                return "no Toner";
            case doorOpen:
                return "door open";
            case jammed:
                return "jammed";
            case offline:
                return "offline";
            case serviceRequested:
                return "service requested";
            default:
                return "";
        }
    }

    /**
     * Maps the overall state of a monitored device to a lower-case label. It covers both operating
     * states such as running and testing and network reachability states. A state not listed
     * returns an empty string.
     */
    @Override
    public String translate(DeviceStatus locenum) {
        switch (locenum){
            case unset:
                return "unset";
            case offline:
                return "offline";
            case unknown:
                return "unknown";
            case running:
                return "running";
            case warning:
                return "warning";
            case testing:
                return "testing";
            case down:
                return "down";
            case notReachable:
                return "not reachable";
            case reachable:
                return "reachable";
            default:
                return"";
        }
    }

    /**
     * Maps the way the agent synchronises to a label. The HTTP and HTTPS modes get a "connection"
     * suffix, eMail keeps its constant name and disabled reads as "disabled". A mode not listed
     * returns an empty string.
     */
    @Override
    public String translate(SyncModes locenum) {
        switch (locenum){
            case disabled:
                return "disabled";
            case eMail:
                return "eMail";
            case HTTP:
                return "HTTP connection";
            case HTTPS:
                return "HTTPS connection";
            default:
                return "";
        }
    }

    /**
     * Maps the contract a device is covered by to a label, from no contract through click, supply,
     * purchase and direct contracts. A type not listed returns an empty string.
     */
    @Override
    public String translate(DeviceContractTypes locenum) {
        switch (locenum){
            case none:
                return "none";
            case clicks:
                return "Click contract";
            case supplies:
                return "Supply contract";
            case purchase:
                return "Purchase agreement";
            case invoicing:
                return "Invoicing";
            case direct:
                return "Direct contract";
            case foreign:
                return "Foreign cared";
            default:
                return"";
        }
    }

    /**
     * Maps the origin of a ticket to a label, either manually created or raised from an alert.
     * unknownTicketType has its own text, while any other constant not listed returns an empty
     * string.
     */
    @Override
    public String translate(TicketTypes locenum) {
        switch (locenum){
            case manualTicket:
                return "manual Ticket";
            case alertTicket:
                return "Alert Ticket";
            case unknownTicketType:
                return"unknown Tickettype";
            default:
                return "";
        }
    }

    /**
     * Maps how many supply kinds raise events to a label. The levels widen step by step: from
     * none, to colorants only, to colorants plus other supplies without waste boxes, to all
     * supplies. For example, SupplyEventLevels.colorantsOther returns "Supplies without
     * Wasteboxes". A level not listed returns an empty string.
     */
    @Override
    public String translate(SupplyEventLevels locenum) {
        switch (locenum){
            case none:
                return "none";
            // The colorants level is labelled by what it includes, toner and inks, rather than by
            // the constant name, to set it apart from the wider levels that follow.
            case colorants:
                return "only Toner and Inks";
            case colorantsOther:
                return "Supplies without Wasteboxes";
            case colorantsOtherWaste:
                return "all Supplies";
            default:
                return "";
        }
    }
    
}
