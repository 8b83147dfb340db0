/*
 * German variant of the REST localizer: the constructor overwrites message fields declared in
 * RestLocalizer with German text, and translateDefaults turns a small set of English default
 * labels into German ones. Many of the strings are java.util.Formatter templates whose %s and %d
 * slots are filled by whoever uses the field, so the count, order and type of slots in each string
 * must match what those callers pass. The only state is the assigned fields, which are set when
 * the object is constructed.
 */
package components.agent.locale;

public class RestLocalizer_DE extends RestLocalizer 
{
	/**
	 * The implicit super() call runs before these assignments, so any value RestLocalizer gives a
	 * field is replaced here, while a field not assigned below keeps the base value.
	 */
	public RestLocalizer_DE()
	{
		// Uses a plain \n line break, unlike the later messages that embed <br> tags.
		oldConfigSetVersion = "Die importierte Konfigset Version ist nicht auf dem aktuellen Stand.\n Um immer alle Informationen zu Übertragen sollten Sie Ihr Konfigset aktuallisieren.";
		incompatibleConfigSetVersion = "Diese Konfigset Version ist nicht mit dieser Agentversion kompatibel, und kann nicht importiert werden.";
		// The first %s names the item, then the current and threshold percentages fill the two %d
		// slots; %% is Formatter's escape for a literal percent sign, so formatting with ("Toner",
		// 15, 20) gives "... von Toner beträgt 15%. ... Schwellenwert von 20%." A non-integral
		// value such as 15.0 would make %d throw IllegalFormatConversionException.
		orderString = "Die aktuelle Restkapazität von %s beträgt %d%%. Damit ist sie am bzw. unter dem Schwellenwert von %d%%.";
		orderReach = "Das Ende der Gebrauchsdauer wird voraussichtlich am %s erreicht sein.";
		// Same leading %s/%d pair as orderString but without the threshold slot.
		orderManual = "Die aktuelle Restkapazität von %s beträgt %d%%. Die Bestellung wurde manuell ausgelöst.";
		backupSuccess = "Backup erfolgreich durchgeführt";

		invalidRestCall = "Ungültiger REST Service Pfad: %s";
		noRecipients = "Keine Empfänger hinterlegt";
		
		machineSupplier = "Lieferant";
		machineAllGroups = "alle Maschinen Gruppen";
		machineNoGroups = "nicht melden";
		machineServiceGroup = "Service Gruppe";
		machineSupplyGroup = "VBM Gruppe";
		machineManagerGroup = "Betreuer Gruppe";
		
		// These labels join two of the single-group labels above with " + ", so rewording one of
		// those means rewording the matching combinations here too.
		machineServiceSupplyGroup  = "Service + VBM Gruppe";
		machineServiceManagerGroup  = "Service + Betreuer Gruppe";
		machineSupplyManagerGroup  = "VBM + Betreuer Gruppe";
		
		systemDefault = "System Einstellung";
		systemGroupDefault = "System/Gruppen Einstellung";
		none = "keine";
		noGroup = "keine Gruppe";		
		all = "alle";

		allManufacturers = "alle Hersteller";
		allModels = "alle Modelle";
		
		syncSuccess = "Agent Synchronisierung erfolgreich durchgeführt";
		syncRequested = "Vollständiger Upstream Sync beim Agent angefordert";
		remoteCmdRequested = "Remotekommando beim Agent angefordert";

		syncFailed = "Agent Synchronisierung fehlgeschlagen";
		// Each sync error message takes the server as its single %s, except syncError407, which
		// has no placeholder.
		syncError302 = "Der Server: %s akzeptiert keine http Verbindung.";  
		syncError403 = "Autenifizierungsfehler beim Senden der Agentdaten an Server: %s";  
		syncError406 = "Dieser Agent hat keine Erlaubnis Agentdaten an Server: %s zu senden";  
		syncError407 = "Der eingestellte Proxyserver erfordert eine Autentifizierung.";  
		syncError408 = "Auf dem Server: %s wurde die Verarbeitung der Agentdaten aufgrund des hohen Serverloads abgebrochen.";  
		syncError500 = "Auf dem Server: %s ist bei der Verarbeitung der Agentdaten ein Fehler aufgetreten.";  
		// Argument order is server then code: ("host", 503) formats as "Der Server: host hat einen
		// unbekannten Fehlercode: 503 zurückgegeben."; swapping them fails because %d rejects a
		// String.
		syncErrorDefault = "Der Server: %s hat einen unbekannten Fehlercode: %d zurückgegeben.";
		
		syncMailFailed = "Mailversand an Server fehlgeschlagen";  
		syncMailError403 = "Autenifizierungsfehler beim Senden der Agentmails an Server: %s";  
		syncMailError406 = "Dieser Agent hat keine Erlaubnis eMails an Server: %s zu senden";  
		syncMailError408 = "Auf dem Server: %s ist bei der Verarbeitung der Agentmails aufgrund des hohen Serverloads abgebrochen.";  
		syncMailError500 = "Auf dem Server: %s ist bei der Verarbeitung der Agentmails ein Fehler aufgetreten.";

		totalMono = "S/W";
		totalColor = "Farbe";
		printerMono = "Drucke S/W";
		printerColor = "Drucke Farbe";

		
		copierMono = "Kopien S/W";
		copierColor = "Kopien Farbe";
		
		faxMono = "Fax S/W";
		fax = "Fax";
		faxColor = "Fax Farbe";
		
		scannerTotal = "Scans";
		duplex = "Duplex";
		stapples = "Heftungen";
		
		noData = "keine Daten gefunden";
		noLicense = "Keine Lizenz verfügbar";
		licenseDeactivated = "Lizenzbenutzung deaktiviert";
		
		startUpdate = "Aktuallisiere Netzwerkgeräte ....";
		// Two %d slots, printers/MFPs first and other devices second, so (12, 3) yields "... 12
		// Drucker/Mfps und 3 als andere Geräte identifiziert."
		endUpdate = "Aktuallisierung der Netzwerkgeräte abgeschlossen. Es wurden %d Drucker/Mfps und %d als andere Geräte identifiziert.";

		// The IPv4 and IPv6 search messages take a start and an end address as two %s; the and*
		// variants carry the same pair without the leading sentence.
		startIP4Search = "Suche nach IPv4 Geräten im Bereich: %s - %s";
		invalidIpRange = "Ungültiger IP Bereich gefunden: %s - %s. Bereich wird übersprungen.";
		andIP4Search = "und im Bereich: %s - %s";
		endIP4Search = "Suche nach IPv4 Geräten abgeschlossen";
		abortIP4Search = "Suche nach IPv4 Geräten wurde abgebrochen!";
		
		startIP6Search = "Suche nach IPv6 Geräten im Bereich: %s - %s";
		andIP6Search = "und im Bereich: %s - %s";
		endIP6Search = "Suche nach IPv6 Geräten abgeschlossen";
		abortIP6Search = "Suche nach IPv6 Geräten wurde abgebrochen!";

		deviceFound = "Netzwerkgerät gefunden: %s/%s";

		// Four %s slots, laid out as two slash-separated pairs around a dash; deviceFound uses
		// only the first pair's layout.
		printerFound = "Drucker/MFP erkannt: %s/%s - %s/%s";
		startSearchGroup = "Suche nach Netzwerkgeräten für Gruppe: %s gestartet ...";
		startSearch = "Suche nach Netzwerkgeräten gestartet ...";
		endSearch = "Suche nach Netzwerkgeräten abgeschlossen. Es wurden %d Drucker/Mfps und %d andere Geräte gefunden.";

		scanWait = "Warte auf Abschluss laufender Scans ....";
		scanWaitTask = "Warte auf Abschluss laufender Maschinen Abfragen ....";
		// Five %s slots: two slash-separated values, the model as two values around a dash, then
		// the group name; the add* messages below use the first four in the same order.
		assignGroup = "Drucker/MFP: %s/%s Model: %s - %s der Gruppe %s zugewiesen.";
		// Contains <br> markup, which gives a line break only where the text is rendered as HTML;
		// the other messages with <br> behave the same way.
		allreadyScanning = "Es wird bereits eine Netwerksuche durchgeführt.<br>Bitte versuchen Sie es später noch einmal.";
		addManaged = "Neuen Drucker/MFP: %s/%s Model: %s - %s zu den verwalteten Geräten hinzugefügt.";
		addNoLicense= "Für Drucker/MFP: %s/%s Model: %s - %s ist keine freie Lizenz vorhanden.";
		addUnmanaged= "Neuen Drucker/MFP: %s/%s Model: %s - %s zu den nicht verwalteten Geräten hinzugefügt.";
		addKnown= "Der Drucker/MFP: %s/%s Model: %s - %s ist bereits aufgenommen.";
		addFailed= "Der Drucker/MFP: %s/%s Model: %s - %s, konnte nicht aufgenommen werden. (Fehler bei Ermittlung der MAC Adresse)";
		addFailedGeneral= "Der Drucker/MFP: %s/%s Model: %s - %s, konnte nicht aufgenommen werden. (Fehler beim Verarbeiten der Maschinendaten)";

		successCounterNotification = "Zählerstandsbenachrichtigung erfolgreich versendet.";
		failedCounterNotification = "Zählerstandsbenachrichtigung konnte nicht versendet werden.";
		
		successSuppliesOrder = "VBM-Bestellung erfolgreich versendet.";
		noSuppliesOrder = "Es sind keine offenen VBM-Bestellung vorhanden, oder keine Empfänger hinterlegt.";
		successSuppliesOrderedNotification = "VBM-bestellt Benachrichtigung erfolgreich versendet.";
		noSuppliesOrderedNotification = "Es sind keine offenen VBM-bestellt Benachrichtigung vorhanden.";

		successSuppliesNotification = "VBM-Level Benachrichtigung erfolgreich versendet.";
		noSuppliesNotification = "Keine Maschinen oder Empfänger definiert für VBM-Level Benachrichtigung";
		successSuppliesChangedNotification = "VBM-gewechselt Benachrichtigung erfolgreich versendet.";
		
		successContingentNotification = "Kontingent Benachrichtigung erfolgreich versendet.";

		successCreateRecipientGroups = "Empfängergruppen erfolgreich generiert.";
		successCreateDeviceGroups = "Maschinengruppen erfolgreich generiert.";
		successDeviceSwap = "Maschine erfolgreich ausgetauscht";
		allDevices = "alle Maschinen";
		noNewDevices = "Es wurden keine neuen Maschinen in der Liste gefunden.";
		deviceNotReachable = "Maschine ist nicht erreichbar!!!";
		deviceMacInvalid = "Die Maschine antwortet, hat aber eine abweichende MAC Adresse oder Seriennummer!!!";
		deviceExists = "Die hinzugefügte Maschine existiert bereits";

		unknownAgentId = "Unbekannte AgentId";
		missingAgentId = "Fehlender Parameter: AgentId";

		keyInvalid = "Der erfasste Lizenzschlüssel ist ungültig!";
		keyExists = "Lizenzschlüssel ist bereits vorhanden!";
		keyNotFound = "Lizenz für Aktivierung fehlt!";
		baseKeyNotFound= "Produktschlüssel für Erweiterung nicht gefunden!";
		keyInvalidAgent = "Lizenzschlüssel ist nicht gültig für diesen Agent!";
		keyInvalidType = "Lizenzschlüsseltyp ist ungültig!";
		keyInvalidProduct = "Lizenzschlüssel ist nicht gültig für dieses Produkt!";
		keySuccess = "Lizenzschlüssel erfolgreich hinzugefügt!";
		keyOnlyOnAgent = "Ein MacActivationKey kann nur direkt auf dem Agent eingespielt werden!";
		keyRunOut = "Lizenzschlüssel nicht mehr gültig!";
		licenseAllreadyExists = "Demoschlüssel kann nicht mehr verwendet werden, da bereits eine Lizenz vorhanden ist!";
		
		snmpSetFailed = "Es konnten nicht alle Werte in der Maschine gesetzt werden.<br>Bitte prüfen Sie die Maschinenkonfiguration.";
		invalidInputFormat = "Die hochgeladene Datei hat nicht das richtige Format!";
		notInterpolated = "Der VBM Level ist nicht interpoliert!!!";
		notOrdered = "Keine aktuelle VBM Bestellung vorhanden!!!";
		notChanged = "Keine aktueller VBM Wechsel vorhanden!!!";
		
		// Escaped quotes surround the two names, so ("a", "b") gives Quelle: "a" ... Ziel: "b".
		migrateStoreSuccess = "Daten aus Quelle: \"%s\" erfolgreich in Ziel: \"%s\" übernommen!";
		testStoreConnectionSuccess = "Datenbankverbindung zu: \"%s\" erfolgreich gestestet!";

		noSupport = "Der Agent verfügt über keine gültige Support Lizenz.<br>Das Einspielen von neuen Definitionen ist daher nicht möglich";
		noSupport2 = "Der Agent verfügt über keine gültige Support Lizenz.<br>Das Kopieren von Definitionen ist daher nicht möglich";
		noUpdateSupport = "Der Agent verfügt über keine gültige Support Lizenz.<br>Eine Aktuallisierung ist daher nicht möglich";
		
		invalidUpdatePackage = "Ungültiges Update Paket. Installation nicht möglich";
		downgradeNotAllowed = "Update Version < Agent Version. Downgrade nicht möglich.";
		updateServerNoConnect = "Der Northwind Update Server ist nicht erreichbar.<br>Die Anfrage konnte nicht ausgeführt werden.";
		// updateServerError expects the return code as %d, while updateServerError500 expects the
		// server's error text as a quoted %s.
		updateServerError = "Der Update Server hat den Rückgabecode: %d zurückgegeben.<br>Die Anfrage konnte nicht erfolgreich verarbeitet werden";
		updateServerError500 = "Der Update Server hat den Fehler: \"%s\" zurückgegeben.<br>Die Anfrage konnte nicht erfolgreich verarbeitet werden"; 
		
		// Version first, then a second %s after "vom"; the NoSupport variant below has only the
		// version slot.
		agentUpdateAvailable = "Es steht ein neues Agent Update auf Version: %s vom %s zur Verfügung.<br>Soll das Update jetzt installiert werden?"; 
		noAgentUpdateAvailable = "Der Agent ist auf dem aktuellem Stand, es steht kein Update zur Verfügung.";
		agentUpdateAvailableNoSupport = "Es steht ein neues Agent Update auf Version: %s zur Verfügung.<br>Eine Installation ist aber nicht möglich, da der Agent nicht über ausreichenden Support für dieses Update verfügt.";

		modelUpdateAvailable = "Es steht ein neues Model Update auf Version: %s vom %s zur Verfügung.<br>Soll das Update jetzt installiert werden?"; 
		noModelUpdateAvailable = "Die Modelldefinitionen sind auf dem aktuellem Stand, es steht kein Update zur Verfügung.";
		modelUpdateAvailableNoSupport = "Es steht ein neues Modell Update auf Version: %s zur Verfügung.<br>Eine Installation ist aber nicht möglich, da der Agent nicht über ausreichenden Support für dieses Update verfügt.";
		modelUpdateSuccess = "Das Modell Update auf Version: %s vom %s wurde erfolgreich installiert.";
		
		// Both key-found messages end with <br>, so text placed after them starts on a new line
		// when rendered as HTML.
		extensionKeysFound = "Es wurde der Verlängerungsschlüssel: %s gefunden.<br>";
		supportKeysFound = "Es wurde der Supportschlüssel: %s gefunden.<br>";
		importKeys = "Sollen die gefundenen Lizenzschlüssel übernommen werden ?";
		noKeysAvailable = "Es wurden keine neuen Lizenzschlüssel für den Agent gefunden.";
		keyUpdateSuccess = "Die neuen Lizenzschlüssel wurden erfolgreich hinzugefügt";
		supplyAllreadyOrdered = "VBM ist bereits bestellt";
		
		invalidInterfaceParameteres = "Ungültige Interface Parameters. <BR>Bitte überprüfen Sie die Einstellungen.";
	}
	
	/**
	 * Returns the German name for a known English default label, matched exactly and
	 * case-sensitively: "Managers" becomes "Betreuer", but "managers" comes back unchanged. A null
	 * argument throws NullPointerException, because a switch on a String dereferences it.
	 */
	@Override
	public String translateDefaults(String translate)
	{
		switch (translate) 
		{
			case "Default": return "standard";
			case "Managers": return "Betreuer";
			case "Sync Group": return "Synchronisierungs Empfänger";
	
			case "Default Supplier": return "Standard Lieferant";
			case "Default Manager": return "Standard Betreuer";
	
			case "Suppliers": return "Lieferanten";
		  }

		  // Any label without a case above, including the empty string or a name like "Custom", is
		  // returned as given, untranslated.
		  return (translate);
	}
}
