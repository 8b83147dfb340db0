/*
 * Supplies German display labels for the agent's enumerations by overriding the translate
 * overloads of EnumLocalizer, one method per enum type. Each method switches on the constant it
 * receives and returns a fixed string literal. The class declares no fields of its own, so the
 * methods share no state here and need no call order. Java picks the overload from the argument's
 * compile-time type, so the enum type a caller passes decides which table answers. A constant
 * without a case falls to the default branch, which returns either a generic German "unknown" text
 * or an empty string, depending on the method.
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
 * Every method below follows the same shape. A constant later added to one of these enums compiles
 * without error but returns that method's default text until it gets a case of its own. A null
 * argument makes any of these switches throw NullPointerException before a case is tested, because
 * Java switch statements unbox the enum reference.
 */
public class EnumLocalizer_DE extends  EnumLocalizer {

    /**
     * Maps a tracking warning flag to a German label. Most flags name a device property that is
     * read, such as manufacturer, counters or trays, and get that property's name. The last three
     * flags instead state why a supply reading or action was dropped. An unlisted flag returns an
     * empty string, so a caller cannot tell it apart from a label that is blank on purpose.
     */
    @Override
    public String translate( TrackingWarningFlags locenum) {

        // Case labels must match the enum constant names exactly, including the lower-case first
        // letter of licenseDeactivated and pendingSet.
        switch ( locenum ) {
            
            case Manufacturer          : return "Hersteller"; 
            case Model                 : return "Modell"; 
            case Hostname              : return "Hostnamen Auflösung"; 
            case IPResolv              : return "IP Adressauflösung"; 
            // The abbreviation VBM used here also appears in the TonerLevels label and in the
            // three suppression labels below. A wording change therefore belongs in all of them.
            case Toners                : return "VBMs"; 
            case Mac                   : return "MAC Auslesung"; 
            case Counters              : return "Zählerstände"; 
            case GenericDefinition     : return "Modelldefinition"; 
            case SerialNo              : return "Seriennummer"; 
            case CountersFax           : return "Zähler Fax"; 
            case CountersCopies        : return "Zähler Kopien"; 
            case TonerLevels           : return "VBM Level"; 
            case InputTrays            : return "Eingabeschächte"; 
            case InputTrayLevels       : return "Level Eingabeschächte"; 
            case OutputTrays           : return "Ausgabeschächte"; 
            case OutputTrayLevels      : return "Level Ausgabeschächte"; 
            case Covers                : return "Abdeckungen"; 
            case CoverStates           : return "Status Abdeckungen"; 
            case Alerts                : return "Warnungen"; 
            case Status                : return "Status"; 
            case Console               : return "Konsole"; 
            case DeviceValidate        : return "Maschinen Validierung"; 
            case NotScanned            : return "noch nicht ausgelesen"; 
            // NetInterface is the only label in this method that stays fully in English.
            case NetInterface          : return "Network Interface"; 
            case NoLicense             : return "Keine Lizenz verfügbar"; 
            case licenseDeactivated    : return "Lizenzbenutzung deaktiviert"; 
            case pendingSet            : return "Ausstehende SNMP Set Operationen"; 
            // From here on, each label carries its reason in parentheses: an inconsistency for the
            // dropped levels, and too few pages for the suppressed order and change.
            case TonerLevelsInconsistent : return "VBM Level verworfen (Inkonsistenz)"; 
            case TonerOrderSupressed     : return "VBM Bestellung unterdrückt (zu wenig Seiten)"; 
            case TonerChangeSupressed    : return "VBM Wechsel unterdrückt (zu wenig Seiten)"; 
            // The default also gives every path a return value. The compiler requires this because
            // a switch statement over an enum is not treated as exhaustive.
            default : return "";
         }
    }

    /**
     * Gives the German label of a printer status; for example, idle yields "Ruhemodus". unset and
     * unknown return different texts, so the two stay distinguishable when shown. An unlisted
     * status yields "unbekannter Status" rather than an empty string.
     */
    @Override
    public String translate( PrinterStatus locenum) {

        switch ( locenum ) {
            
            case unset                 : return "nicht gesetzt"; 
            case offline               : return "Offline"; 
            case other                 : return "Anderer"; 
            case unknown               : return "Unbekannt"; 
            case idle                  : return "Ruhemodus"; 
            case printing              : return "Druckt"; 
            case warmup                : return "Aufwärmen"; 
            default : return "unbekannter Status";
         }
    }

    /**
     * Names the three threshold kinds. supplyOrderPack reuses the order label with a "Beipack"
     * prefix, so supplyOrder and supplyOrderPack read alike apart from that word.
     */
    @Override
    public String translate( ThresholdTypes locenum) {

        switch ( locenum ) {
            
            case supplyOrder           : return "Bestell Schwellwerte"; 
            case changeRequest         : return "Wechsel Schwellwerte"; 
            case supplyOrderPack       : return "Beipack Bestell Schwellwerte"; 
            // An unlisted threshold type falls back to "unbekannter Schwellwert".
            default : return "unbekannter Schwellwert";
         }
    }


    /**
     * Maps a supply colour to its German name. unset yields "keine" here, not the "nicht gesetzt"
     * that most other methods use. unknown yields "unbekannt", which differs from the default
     * "unbekannte Farbe", so three different texts can stand for no usable colour.
     */
    @Override
    public String translate(  TonerColors locenum) {

        switch ( locenum ) {
            
            case unset                 : return "keine"; 
            case unknown               : return "unbekannt"; 
            case black                 : return "Schwarz"; 
            case cyan                  : return "Cyan"; 
            case magenta               : return "Magenta"; 
            case yellow                : return "Gelb"; 
            case white                 : return "Weiss"; 
            case red                   : return "Rot"; 
            case green                 : return "Grün"; 
            case blue                  : return "Blau"; 
            case photoBlack            : return "Photo Schwarz"; 
            // matteBlack has no statement of its own and falls through to the next case. As a
            // result, matteBlack and mattBlack both return "matt Schwarz"; adding a return here
            // would give them separate labels.
            case matteBlack            : 
            case mattBlack           : return "matt Schwarz"; 
            case lightCyan           : return "hell Cyan"; 
            case lightMagenta        : return "hell Magenta"; 
            case lightYellow         : return "hell Gelb"; 
            case lightGray           : return "hell Grau"; 
            case gray                : return "Grau"; 
            case other               : return "Andere"; 
            default : return "unbekannte Farbe";
         }
    }

    /**
     * Labels the recipient groups. suppliersManagers joins the supplier and manager labels with a
     * plus sign, so renaming either single label should be mirrored there. An unlisted group gives
     * an empty string.
     */
    @Override
    public String translate(  RecipientGroups locenum) {

        switch ( locenum ) {
            
            case all         : return "Alle"; 
            case suppliersManagers     : return "Lieferanten + Betreuer"; 
            case suppliers             : return "Lieferanten"; 
            case managers              : return "Betreuer"; 
            default : return "";
         }
    }

    /**
     * Labels the unit in which a supply level is reported. thousandthsOfOunces and
     * hundrethsOfFluidOunces return their constant names unchanged, while Feet and Items stay in
     * English. An unlisted unit yields "unbekannte Mengeneinheit".
     */
    @Override
    public String translate(  TonerUnitTypes locenum) {

        switch ( locenum ) {
            
            case unset                       : return "nicht gesetzt"; 
            case other                       : return "andere"; 
            case unknown                     : return "unbekannt"; 
            // The fraction uses a German ordinal dot, so "10.000. inch" reads as the
            // ten-thousandth part of an inch. The same string appears in CapacityUnitTypes and
            // CounterUnitTypes.
            case tenThousandthsOfInches      : return "10.000. inch"; 
            case micrometers                 : return "Mikrometer"; 
            case impressions                 : return "Drucke"; 
            case sheets                      : return "Blätter"; 
            case hours                       : return "Stunden"; 
            case thousandthsOfOunces         : return "thousandthsOfOunces"; 
            case tenthsOfGrams               : return "10tel Gramm"; 
            case hundrethsOfFluidOunces      : return "hundrethsOfFluidOunces"; 
            case tenthsOfMilliliters         : return "10. Millimeter"; 
            case feet                        : return "Feet"; 
            case meters                      : return "Meter"; 
            case items                       : return "Items"; 
            case percent                     : return "Prozent"; 
            case interpolated                : return "Interpoliert"; 
            default : return "unbekannte Mengeneinheit";
         }
    }

    /**
     * Names the kind of supply or part behind a level reading, ranging from toner and ink through
     * fuser parts to finisher materials such as staples and shrink wrap. Waste containers get
     * labels separate from the material they collect: toner yields "Toner", but wasteToner yields
     * "Resttonerbehälter". An unlisted kind yields "unbekanntes Bauteil".
     */
    @Override
    public String translate(  TonerTypes locenum) {

        switch ( locenum ) {
            
            case unset                       : return "nicht gesetzt"; 
            case other                       : return "andere"; 
            case unknown                     : return "unbekannt"; 
            case toner                       : return "Toner"; 
            case wasteToner                  : return "Resttonerbehälter"; 
            case ink                         : return "Tinte"; 
            case inkCartridge                : return "Tintenkartusche"; 
            case inkRibbon                   : return "Farbband"; 
            case wasteInk                    : return "Tintenauffangbehälter"; 
            // opc maps to "Belichtungskit" here, while the OPC alert codes in AlertCodes use
            // "Belichtungstrommel". A wording change may be wanted in both places.
            case opc                         : return "Belichtungskit"; 
            case developer                   : return "Entwickler"; 
            case fuserOil                    : return "Fixiereinheit Öl"; 
            case solidWax                    : return "Wax"; 
            case ribbonWax                   : return "Wax Band"; 
            case wasteWax                    : return "Restwaxbehälter"; 
            case fuser                       : return "Fixiereinheit"; 
            case coronaWire                  : return "Koronadraht"; 
            case fuserOilWick                : return "Fixiereinheit Öldocht"; 
            case cleanerUnit                 : return "Reinigungseinheit"; 
            case fuserCleaningPad            : return "Reinigungsflies Fixiereinheit"; 
            case transferUnit                : return "Transferband"; 
            case tonerCartridge              : return "Tonerkartusche"; 
            case fuserOiler                  : return "Fixiereinheit Öler"; 
            case water                       : return "Wasser"; 
            case wasteWater                  : return "Restwasserbehälter"; 
            // glueWaterAdditive, bindingSupply and bandingSupply keep English words in their
            // labels.
            case glueWaterAdditive           : return "glue Water Additiv"; 
            case wastePaper                  : return "Papierlocher-Auffangbehälter"; 
            case bindingSupply               : return "Binding Supply"; 
            case bandingSupply               : return "Banding Supply"; 
            case stitchingWire               : return "Heft Draht"; 
            case shrinkWrap                  : return "Einschweißfolie"; 
            case paperWrap                   : return "Papierbanderole"; 
            case staples                     : return "Heftklammern"; 
            case inserts                     : return "Einsatz"; 
            case covers                      : return "Abdeckung"; 
            default : return "unbekanntes Bauteil";
         }
    }

    /**
     * Labels the feed mechanism of an input tray. unknown and the default both return "unbekannter
     * Einzug", so the label text cannot show which of the two occurred.
     */
    @Override
    public String translate(  InputTrayTypes locenum) {

        switch ( locenum ) {
            
            case unset                       : return "nicht gesetzt"; 
            case other                       : return "Andere"; 
            case unknown                     : return "unbekannter Einzug"; 
            // The removable and non-removable automatic feeds share one base label; the
            // non-removable one only appends ", fest".
            case sheetFeedAutoRemovableTray : return "automatischer Einzelblatteinzug"; 
            case sheetFeedAutoNonRemovableTray : return "automatischer Einzelblatteinzug, fest"; 
            case sheetFeedManual             : return "manueller Einzelblatteinzug"; 
            case continuousRoll              : return "Endlospapier"; 
            case continuousFanFold           : return "gefaltetes Endlospapier"; 
            default : return "unbekannter Einzug";
         }
    }

    /**
     * Labels an output bin, following the same pattern as the input trays: unknown and the default
     * share "unbekannte Ausgabe". continuousRollDevice and continuousFanFold return the same texts
     * as the matching input tray types.
     */
    @Override
    public String translate(  OutputTrayTypes locenum) {

        switch ( locenum ) {
            
            case unset                       : return "nicht gesetzt"; 
            case other                       : return "Andere"; 
            case unknown                     : return "unbekannte Ausgabe"; 
            case removableBin                : return "herausnehmbarer Auffangbehälter"; 
            case unRemovableBin              : return "fester Auffangbehälter"; 
            case continuousRollDevice        : return "Endlospapier"; 
            case mailBox                     : return "Mailbox"; 
            case continuousFanFold           : return "gefaltetes Endlospapier"; 
            default : return "unbekannte Ausgabe";
         }
    }

    /**
     * Describes a tray's availability. The available and unavailable constants combine a state
     * with a reason; for example, availableStandby yields "verfügbar und im Standby" and
     * unavailableBroken yields "nicht verfügbar durch Störung". unknown shares "unbekannt" with
     * the default.
     */
    @Override
    public String translate( TrayStatus locenum) {

        switch ( locenum ) {
            
            // empty maps to an empty string, not to a word, so its label looks the same as a
            // missing one.
            case empty                       : return ""; 
            case unset                       : return "nicht gesetzt"; 
            case availableIdle               : return "verfügbar und frei"; 
            case unavailableOnRequest        : return "nicht verfügbar durch Anforderung"; 
            case availableStandby            : return "verfügbar und im Standby"; 
            case unavailableBroken           : return "nicht verfügbar durch Störung"; 
            case availableActive             : return "verfügbar und aktiv"; 
            case unknown                     : return "unbekannt"; 
            case availableBusy               : return "verfügbar und belegt"; 
            // The two alert states are told apart only by the "un" prefix: nonCriticalAlerts
            // yields "unkritischer Fehler" and criticalAlerts yields "kritischer Fehler".
            case nonCriticalAlerts           : return "unkritischer Fehler"; 
            case criticalAlerts              : return "kritischer Fehler"; 
            case offline                     : return "offline"; 
            default : return "unbekannt";
         }
    }

    /**
     * Labels the unit of a tray capacity. unknownCapacityUnit and the default both return
     * "unbekannte Einheit", while unknown has its own text. feet yields "Fuß" here but "Feet" in
     * the toner-unit method.
     */
    @Override
    public String translate(  CapacityUnitTypes locenum) {

        switch ( locenum ) {
            
            case unknownCapacityUnit         : return "unbekannte Einheit"; 
            case unset                       : return "nicht gesetzt"; 
            case other                       : return "andere"; 
            case unknown                     : return "unbkannt"; 
            case tenThousandthsOfInches      : return "10.000. inch"; 
            case micrometers                 : return "Mikrometer"; 
            case sheets                      : return "Blätter"; 
            case feet                        : return "Fuß"; 
            case meters                      : return "Meter"; 
            case items                       : return "Einheiten"; 
            case percent                     : return "Prozent"; 
            default : return "unbekannte Einheit";
         }
    }

    /**
     * Besides unset, only faceUp and faceDown have labels, and both stay in English. The default
     * text "unbekannte Ausgabe" matches the one in OutputTrayTypes.
     */
    @Override
    public String translate(  DeliveryOrientationTypes locenum) {

        switch ( locenum ) {
            
            case unset                       : return "nicht gesetzt"; 
            case faceUp                      : return "Face Up"; 
            case faceDown                    : return "Face Down"; 
            default : return "unbekannte Ausgabe";
         }
    }

    /**
     * Labels the order in which output sheets stack. unknown and the default share "unbekannte
     * Stapelausgabe".
     */
    @Override
    public String translate(  StackingOrderTypes locenum) {

        switch ( locenum ) {
            
            case unset                       : return "nicht gesetzt"; 
            case unknown                     : return "unbekannte Stapelausgabe"; 
            case firstToLast                 : return "Erste als letzte"; 
            case lastToFirst                 : return "Letzte als Erste"; 
            default : return "unbekannte Stapelausgabe";
         }
    }

    /**
     * Tells whether a supply gets used up ("wird verbraucht") or filled ("wird gefüllt"). An
     * unlisted value returns "unbekannter Füllart".
     */
    @Override
    public String translate(  FillingTypes locenum) {

        switch ( locenum ) {
            
            case unset                       : return "nicht gesetzt"; 
            case other                       : return "andere"; 
            case getsUsed                    : return "wird verbraucht"; 
            case getsFilled                  : return "wird gefüllt"; 
            default : return "unbekannter Füllart";
         }
    }

    /**
     * Labels the unit of a counter. It shares most entries with TonerUnitTypes and
     * CapacityUnitTypes but adds characters, lines and dotRow. Its default, "unbekannte
     * Mengeneinheit", is the same text as in TonerUnitTypes.
     */
    @Override
    public String translate(  CounterUnitTypes locenum) {

        switch ( locenum ) {
            
            case unset                       : return "nicht gesetzt"; 
            case other                       : return "Andere"; 
            case unknown                     : return "unbekannt"; 
            case tenThousandthsOfInches      : return "10.000. inch"; 
            case micrometers                 : return "Mikrometer"; 
            case characters                  : return "Zeichen"; 
            case lines                       : return "Zeilen"; 
            case impressions                 : return "Drucke"; 
            case sheets                      : return "Blätter"; 
            case dotRow                      : return "Punktzeilen"; 
            case hours                       : return "Stunden"; 
            case feet                        : return "Fuß"; 
            case meters                      : return "Meter"; 
            default : return "unbekannte Mengeneinheit";
         }
    }

    /**
     * Names a printer's marking technology. The electrophotographic, impact, inkjet, thermal and
     * photographic groups each end with an Other constant that gets a broader label; for example,
     * impactOther yields "anderer Anschlagsdrucker". An unlisted value yields "unbekannte
     * Technologie".
     */
    @Override
    public String translate(  TechnologieTypes locenum) {

        switch ( locenum ) {
            
            case unset                       : return "nicht gesetzt"; 
            case other                       : return "Andere"; 
            case unknown                     : return "unbekannt"; 
            case electrophotographicLED      : return "LED Drucker"; 
            case electrophotographicLaser    : return "Laser Drucker"; 
            case electrophotographicOther    : return "Electrophotographic Other"; 
            // The 9-pin and 24-pin dot-matrix labels differ only in their leading number. The
            // Other variant below drops the number and yields plain "Nadeldrucker".
            case impactMovingHeadDotMatrix9pin : return "9 Nadeldrucker"; 
            case impactMovingHeadDotMatrix24pin : return "24 Nadeldrucker"; 
            case impactMovingHeadDotMatrixOther : return "Nadeldrucker"; 
            case impactMovingHeadFullyFormed : return "Typenraddrucker"; 
            case impactBand                  : return "Band Anschlagsdrucker"; 
            case impactOther                 : return "anderer Anschlagsdrucker"; 
            case inkjetAqueous               : return "Tintenstrahldrucker"; 
            case inkjetSolid                 : return "Festtintendrucker"; 
            case inkjetOther                 : return "anderer Tintendrucker"; 
            case pen                         : return "Stift"; 
            case thermalTransfer             : return "Thermo Transfer Drucker"; 
            case thermalSensitive            : return "Thermal Sensitive"; 
            case thermalDiffusion            : return "Thermal Diffusion"; 
            case thermalOther                : return "Thermal Drucker"; 
            case electroerosion              : return "Erosionsdrucker"; 
            case electrostatic               : return "Electrostatic"; 
            case photographicMicrofiche      : return "Photographischer Microfiche Drucker"; 
            case photographicImagesetter     : return "Photographic Imagesetter"; 
            case photographicOther           : return "Anderer Photographischer Drucker"; 
            case ionDeposition               : return "Ionen Drucker"; 
            case eBeam                       : return "eBeam"; 
            case typesetter                  : return "Schriftsetzer"; 
            default : return "unbekannte Technologie";
         }
    }

    /**
     * Names the page description language a device reports. Most lang constants return their own
     * name without the prefix, with words split apart; for example, langPCLXL yields "PCL XL".
     * Only the generic entries and langAutomatic get German words, and unkownLanguageFamily
     * returns the same text as the default.
     */
    @Override
    public String translate(  LanguageFamilies locenum) {

        switch ( locenum ) {
            
            case unkownLanguageFamily        : return "unbekannte Sprachfamilie"; 
            case other                       : return "andere"; 
            case unknown                     : return "unbekannt"; 
            case langPCL                     : return "PCL"; 
            case langHPGL                    : return "HPGL"; 
            case langPJL                     : return "PJL"; 
            case langPS                      : return "Postscript"; 
            case langIPDS                    : return "IPDS"; 
            case langPPDS                    : return "PPDS"; 
            case langEscapeP                 : return "Escape P"; 
            case langEpson                   : return "Epson"; 
            case langDDIF                    : return "DDIF"; 
            case langInterpress              : return "Interpress"; 
            case langISO6429                 : return "ISO 6429"; 
            case langLineData                : return "Line Data"; 
            case langMODCA                   : return "MODCA"; 
            case langREGIS                   : return "REGIS"; 
            case langSCS                     : return "SCS"; 
            case langSPDL                    : return "SPDL"; 
            case langTEK4014                 : return "TEK 4014"; 
            case langPDS                     : return "PDS"; 
            case langIGP                     : return "IGP"; 
            case langCodeV                   : return "Code V"; 
            case langDSCDSE                  : return "DSCDSE"; 
            case langWPS                     : return "WPS"; 
            case langLN03                    : return "LN03"; 
            case langCCITT                   : return "CCITT"; 
            case langQUIC                    : return "QUIC"; 
            case langCPAP                    : return "CPAP"; 
            case langDecPPL                  : return "Dec PPL"; 
            case langSimpleText              : return "Simple Text"; 
            case langNPAP                    : return "NPAP"; 
            case langDOC                     : return "DOC"; 
            case langimPress                 : return "imPress"; 
            case langPinwriter               : return "Pinwriter"; 
            case langNPDL                    : return "NPDL"; 
            case langNEC201PL                : return "NEC 201 PL"; 
            // langAutomatic is the one language constant translated into German, as "Automatisch".
            case langAutomatic               : return "Automatisch"; 
            case langPages                   : return "Pages"; 
            case langLIPS                    : return "LIPS"; 
            case langTIFF                    : return "TIFF"; 
            case langDiagnostic              : return "Diagnostic"; 
            case langPSPrinter               : return "Postscript Printer"; 
            case langCaPSL                   : return "Ca PSL"; 
            case langEXCL                    : return "EXCL"; 
            case langLCDS                    : return "LCDS"; 
            case langXES                     : return "XES"; 
            case langPCLXL                   : return "PCL XL"; 
            case langART                     : return "ART"; 
            case langTIPSI                   : return "TIP SI"; 
            case langPrescribe               : return "Prescribe"; 
            case langLinePrinter             : return "Line Printer"; 
            case langIDP                     : return "HPGL"; 
            case langXJCL                    : return "XJCL"; 
            case langPDF                     : return "PDF"; 
            case langRPDL                    : return "RPDL"; 
            case langIntermecIPL             : return "Intermec IPL"; 
            case langUBIFingerprint          : return "UBI Fingerprint"; 
            case langUBIDirectProtocol       : return "UBI Direct Protocol"; 
            case langFujitsu                 : return "Fujitsu"; 
            case langCGM                     : return "CGM"; 
            case langJPEG                    : return "JPEG"; 
            case langCALS1                   : return "CALS 1"; 
            case langCALS2                   : return "CALS 2"; 
            case langNIRS                    : return "NIRS"; 
            case langC4                      : return "C4"; 
            default : return "unbekannte Sprachfamilie";
         }
    }

    /**
     * Turns an alert code into a short German message. The codes fall into groups by prefix:
     * subunit, input, output, marker, mediaPath and interpreter. unknownCode and unknown return
     * different texts, and an unlisted code returns an empty string rather than an "unknown" word.
     */
    @Override
    public String translate(  AlertCodes locenum) {

        switch ( locenum ) {
            
            case unknownCode                 : return "Unbekannter Fehlercode"; 
            case unset                       : return "nicht gesetzt"; 
            case other                       : return "andere"; 
            case unknown                     : return "Unbekannt"; 
            case coverOpen                   : return "Abdeckung offen"; 
            case coverClosed                 : return "Abdeckung geschlossen"; 
            case interlockOpen               : return "Verriegelung offen"; 
            case interlockClosed             : return "Verriegelung geschlossen"; 
            case configurationChange         : return "Konfiguration geändert"; 
            case jam                         : return "Papierstau"; 
            // The subunit codes below all use "Untereinheit" as their common term; for example,
            // subunitAlmostFull yields "Untereinheit fast voll".
            case subunitMissing              : return "Untereinheit fehlt"; 
            case subunitLifeAlmostOver       : return "Lebensende Untereinheit fast erreicht"; 
            case subunitLifeOver             : return "Lebensende Untereinheit erreicht"; 
            case subunitAlmostEmpty          : return "Untereinheit fast leer"; 
            case subunitEmpty                : return "Untereinheit leer"; 
            case subunitAlmostFull           : return "Untereinheit fast voll"; 
            case subunitFull                 : return "Untereinheit voll"; 
            case subunitNearLimit            : return "Untereinheit nahe am Limit"; 
            case subunitAtLimit              : return "Untereinheit am Limit"; 
            case subunitOpened               : return "Untereinheit offen"; 
            case subunitClosed               : return "Untereinheit geschlossen"; 
            case subunitTurnedOn             : return "Untereinheit eingeschaltet"; 
            case subunitTurnedOff            : return "Untereinheit abgeschaltet"; 
            case subunitOffline              : return "Untereinheit offline"; 
            case subunitPowerSaver           : return "Untereinheit Standby"; 
            case subunitWarmingUp            : return "Untereinheit wärmt auf"; 
            case subunitAdded                : return "Untereinheit hinzugefügt"; 
            case subunitRemoved              : return "Untereinheit entfernt"; 
            case subunitResourceAdded        : return "Untereinheit Resource hinzugefügt"; 
            case subunitResourceRemoved      : return "Untereinheit Resource entfernt"; 
            case subunitRecoverableFailure   : return "Untereinheit behebbarer Fehlfunktion"; 
            case subunitUnrecoverableFailure : return "Untereinheit nicht behebbarer Fehler"; 
            case subunitRecoverableStorageError : return "Untereinheit behebbarer Speicherfehler"; 
            case subunitUnrecoverableStorageError : return "Untereinheit nicht behebbarer Speicherfehler"; 
            case subunitMotorFailure         : return "Motorfehler in Untereinheit"; 
            case subunitMemoryExhausted      : return "Speicher Untereinheit verbraucht"; 
            case subunitUnderTemperature     : return "Untereinheit unter Temperatur"; 
            case subunitOverTemperature      : return "Untereinheit überhitzt"; 
            case subunitTimingFailure        : return "Untereinheit Timing Fehlfunktion"; 
            case subunitThermistorFailure    : return "Untereinheit Thermostat Fehlfunktion"; 
            case doorOpen                    : return "Klappe offen"; 
            case doorClosed                  : return "Klappe geschlossen"; 
            case powerUp                     : return "Starten"; 
            case powerDown                   : return "Herunterfahren"; 
            case printerNMSReset             : return "NMS Reset"; 
            case printerManualReset          : return "manueller Reset der Druckeinheit"; 
            case printerReadyToPrint         : return "Bereit"; 
            // The input-media codes cover the paper supply. The size, weight, type and colour
            // changes all end in "gewechselt".
            case inputMediaTrayMissing       : return "Papierfach fehlt"; 
            case inputMediaSizeChange        : return "Papierformat gewechselt"; 
            case inputMediaWeightChange      : return "Papiergewicht gewechselt"; 
            case inputMediaTypeChange        : return "Papiersorte gewechselt"; 
            case inputMediaColorChange       : return "Papierfarbe gewechselt"; 
            case inputMediaFormPartsChange   : return "Formular gewechselt"; 
            case inputMediaSupplyLow         : return "Papierzufuhr fast leer"; 
            case inputMediaSupplyEmpty       : return "Papierzufuhr leer"; 
            case inputMediaChangeRequest     : return "warten auf Papierwechsel "; 
            case inputManualInputRequest     : return "warte auf manuelle Papierzufuhr"; 
            case inputTrayPositionFailure    : return "Papierzufuhr Positionierungsfehler"; 
            case inputTrayElevationFailure   : return "Papierzufuhr Transportfehler"; 
            case inputCannotFeedSizeSelected : return "Ungültiges Papierformat gewählt"; 
            case outputMediaTrayMissing      : return "Ausgabefach fehlt"; 
            case outputMediaTrayAlmostFull   : return "Ausgabefach fast voll"; 
            case outputMediaTrayFull         : return "Ausgabefach voll"; 
            case outputMailboxSelectFailure  : return "Fehler bei Wahl der Mailbox"; 
            // The fuser codes use the word "Heizung", while TonerTypes labels the fuser as
            // "Fixiereinheit".
            case markerFuserUnderTemperature : return "Heizung zu kalt"; 
            case markerFuserOverTemperature  : return "Heizung überhitzt"; 
            case markerFuserTimingFailure    : return "Heizungstiming Fehler"; 
            case markerFuserThermistorFailure : return "Heizungsthermostat defekt"; 
            case markerAdjustingPrintQuality : return "Druckquallität justiert"; 
            case markerTonerEmpty            : return "Toner leer"; 
            case markerInkEmpty              : return "Tinte leer"; 
            case markerPrintRibbonEmpty      : return "Farbband leer"; 
            case markerTonerAlmostEmpty      : return "Toner fast leer"; 
            case markerInkAlmostEmpty        : return "Tinte fast leer"; 
            case markerPrintRibbonAlmostEmpty : return "Farbband fast leer"; 
            // The waste-receptacle codes come in pairs of almost full and full, one pair for toner
            // and one for ink.
            case markerWasteTonerReceptacleAlmostFull : return "Rest Tonerbehälter fast voll"; 
            case markerWasteInkReceptacleAlmostFull : return "Rest Tintenbehälter fast voll"; 
            case markerWasteTonerReceptacleFull : return "Rest Tonerbehälter voll"; 
            case markerWasteInkReceptacleFull : return "Rest Tintenbehälter  voll"; 
            case markerOpcLifeAlmostOver     : return "Lebensende Belichtungstrommel fast erreicht"; 
            case markerOpcLifeOver           : return "Lebensende Belichtungstrommel erreicht"; 
            case markerDeveloperAlmostEmpty  : return "Entwickler fast leer"; 
            case markerDeveloperEmpty        : return "Entwickler leer"; 
            case markerTonerCartridgeMissing : return "Tonerkartusche fehlt"; 
            case mediaPathMediaTrayMissing   : return "Medienpfad fehlt"; 
            case mediaPathMediaTrayAlmostFull : return "Medienpfad fast voll"; 
            case mediaPathMediaTrayFull      : return "Medienpfad voll"; 
            case mediaPathCannotDuplexMediaSelected : return "Duplexeinheit kann nicht gewählt werden"; 
            case interpreterMemoryIncrease   : return "Interpreter Speicher hinzugefügt"; 
            case interpreterMemoryDecrease   : return "Interpreter Speicher entfernt"; 
            case interpreterCartridgeAdded   : return "Interpretermodule hinzugefügt"; 
            case interpreterCartridgeDeleted : return "Interpretermodule entfernt"; 
            case interpreterResourceAdded    : return "Interpreter Resource hinzugefügt"; 
            case interpreterResourceDeleted  : return "Interpreter Resource gelöscht"; 
            case interpreterResourceUnavailable : return "Interpreter Resource nicht verfügbar"; 
            case interpreterComplexPageEncountered : return "Interpreter zu complexe Seite"; 
            case alertRemovalOfBinaryChangeEntry : return "Alert entfernt"; 
            // This AlertCodes constant is separate from TicketTypes.manualTicket further down, and
            // the two return different labels.
            case manualTicket                : return "manuelle Störmeldung"; 
            // An unlisted code yields an empty string, which also satisfies the compiler's need
            // for a return on every path.
            default : return "";
         }
    }


    /**
     * Labels the three ways an alert can be handled. storeHide extends the store label with "nicht
     * zeigen". An unlisted value gives an empty string.
     */
    @Override
    public String translate(  AlertHandlingMethods locenum) {

        switch ( locenum ) {
            
            case ignore                      : return "ignorieren"; 
            case store                       : return "merken"; 
            case storeHide                   : return "merken, nicht zeigen"; 
            default : return "";
         }
    }


    /**
     * Names the group an alert belongs to, mostly printer parts such as covers, inputs, markers
     * and finisher units. The two hostResources entries keep the MIB abbreviation. An unlisted
     * group gives an empty string.
     */
    @Override
    public String translate(  AlertGroups locenum) {

        switch ( locenum ) {
            
            case unknownGroup                : return "unbekannte Gruppe"; 
            case unset                       : return "nicht gesetzt"; 
            case other                       : return "Andere"; 
            case hostResourcesMIBStorageTable : return "MIB Speicher Tabelle"; 
            case hostResourcesMIBDeviceTable : return "MIB Geräte Tabelle"; 
            case generalPrinter              : return "Drucker generell"; 
            case cover                       : return "Abdeckung"; 
            case localization                : return "Lokalization"; 
            case input                       : return "Eingabe"; 
            case output                      : return "Ausgabe"; 
            case marker                      : return "Marker"; 
            case markerSupplies              : return "Marker Zubehör"; 
            case markerColorant              : return "Marker Farbstoff"; 
            case mediaPath                   : return "Medien Transport"; 
            case channel                     : return "Kanal"; 
            case interpreter                 : return "Interpreter"; 
            case consoleDisplayBuffer        : return "Konsole Display Buffer"; 
            case consoleLights               : return "Konsolenbeleuchtung"; 
            case alert                       : return "Fehler"; 
            case finDevice                   : return "Finisher"; 
            case finSupply                   : return "Finisher Zubehör"; 
            case finSupplyMediaInput         : return "Finisher Medieneinzug"; 
            case finAttribute                : return "Finisher Attribute"; 
            default : return "";
         }
    }


    /**
     * Labels an alert severity. warningBinaryChangeEvent returns its constant name without the
     * "warning" prefix. ignoreLevel has the same text as in AlertTrainingLevels. An unlisted level
     * gives an empty string.
     */
    @Override
    public String translate(  AlertServerityLevels locenum) {

        switch ( locenum ) {
            
            case unknownServerityLevel       : return "unbekannter Level"; 
            case ignoreLevel                 : return "Level ignorieren"; 
            case unset                       : return "nicht gesetzt"; 
            case other                       : return "andere"; 
            case critical                    : return "kritischer Fehler"; 
            case warning                     : return "Warnung"; 
            case warningBinaryChangeEvent    : return "BinaryChangeEvent"; 
            default : return "";
         }
    }

    /**
     * Labels the training level tied to an alert. fieldService yields "Service benötigt", the same
     * text as PrinterErrorStatus.serviceRequested, so the two read alike when shown. An unlisted
     * level gives an empty string.
     */
    @Override
    public String translate( AlertTrainingLevels locenum) {

        switch ( locenum ) {
            
            case unknownTrainingLevel        : return "unbekannter Training Level"; 
            case ignoreLevel                 : return "Level ignorieren"; 
            case unset                       : return "nicht gesetzt"; 
            case other                       : return "Andere"; 
            case unknown                     : return "unbekannt"; 
            case untrained                   : return "Untrainiert"; 
            case trained                     : return "Trainiert"; 
            case fieldService                : return "Service benötigt"; 
            case management                  : return "Management"; 
            case noInterventionRequired      : return "keine Intervention nötig"; 
            default : return "";
         }
    }


    /**
     * Labels a printer error state. Paper and toner each come as a low and an empty pair, using
     * "wenig" and "kein". doorOpen shares "Klappe offen" with AlertCodes.doorOpen. An unlisted
     * state gives an empty string.
     */
    @Override
    public String translate(  PrinterErrorStatus locenum) {

        switch ( locenum ) {
            
            case unknownErrorStatus          : return "unbekannter Fehlerstatus"; 
            case unset                       : return "nicht gesetzt"; 
            case unknown                     : return "unbekannt"; 
            case lowPaper                    : return "wenig Papier"; 
            case noPaper                     : return "kein Papier"; 
            case lowToner                    : return "wenig Toner"; 
            case noToner                     : return "kein Toner"; 
            case doorOpen                    : return "Klappe offen"; 
            case jammed                      : return "blockiert/verklemmt"; 
            case offline                     : return "offline"; 
            case serviceRequested            : return "Service benötigt"; 
            default : return "";
         }
    }


    /**
     * Labels the overall state of a device. reachable and notReachable differ only by the "nicht"
     * prefix, and down stays in English. An unlisted state gives an empty string.
     */
    @Override
    public String translate(  DeviceStatus locenum) {

        switch ( locenum ) {
            
            case unset                 : return "nicht gesetzt"; 
            case offline               : return "offline"; 
            case unknown               : return "unbekannt"; 
            case running               : return "läuft"; 
            case warning               : return "Warnung"; 
            case testing               : return "testen"; 
            case down                  : return "down"; 
            case notReachable          : return "nicht Erreichbar"; 
            case reachable             : return "Erreichbar"; 
            default : return "";
         }
    }
    
       /**
        * Names how data is synchronised: disabled, by e-mail, or over an HTTP or HTTPS connection.
        * An unlisted mode gives an empty string.
        */
       @Override
       public String translate(  SyncModes locenum) {

        switch ( locenum ) {
            case disabled           : return "deaktiviert"; 
            case eMail                 : return "eMail"; 
            case HTTP               : return "HTTP Verbindung"; 
            case HTTPS              : return "HTTPS Verbindung"; 
            default : return "";
         }
    }
    
    /**
     * Labels the contract kind of a device; for example, clicks yields "Klickvertrag" and foreign
     * yields "Fremdbetreut". none yields "keine", the same text as SupplyEventLevels.none. An
     * unlisted kind gives an empty string.
     */
    @Override
    public String translate(  DeviceContractTypes locenum) {

        switch ( locenum ) {
            case none               : return "keine"; 
            case clicks          : return "Klickvertrag"; 
            case supplies               : return "Patronenvertrag"; 
            case purchase          : return "Abnahmevertrag"; 
            case invoicing              : return "Berechnen"; 
            case direct                 : return "Direktvertrag";       
            case foreign                 : return "Fremdbetreut";       
            default : return "";
         }
    }
    /**
     * Labels where a ticket came from, either entered manually or raised by an alert.
     * unknownTicketType has its own text, but an unlisted type returns an empty string.
     */
    @Override
    public String translate(  TicketTypes locenum) {

        switch ( locenum ) {
            case manualTicket       : return "manuelles Ticket"; 
            case alertTicket             : return "Alert Ticket";
            case unknownTicketType       : return "unbekannter Tickettyp";      
            default : return "";
         }
    }

    /**
     * Labels how wide a range of supplies raises events. The levels run from none, through
     * colorants only, to all consumables; colorantsOther covers all supplies except waste
     * containers. An unlisted level gives an empty string.
     */
    @Override
    public String translate(SupplyEventLevels locenum) {
        switch ( locenum ) {
            case none               : return "keine"; 
            case colorants          : return "nur Toner und Tinten"; 
            case colorantsOther     : return "alle VBMs ohne Auffangbehälter"; 
            case colorantsOtherWaste: return "alle Verbrauchsmaterialien";      
            default : return "";
         }
    }

}
