/*
 * Exposes localized UI strings as static fields filled from a properties bundle through the
 * Eclipse NLS mechanism. The first read of any field runs the static initializer, which passes the
 * bundle name and this class to NLS.initializeMessages. NLS then loads the bundle for the default
 * locale, falling back to the base file, and writes each value into the public static String field
 * whose name equals the key. Nothing else runs, so every field is shared global state, fixed once
 * class initialization ends, and callers only read it.
 */
package jp.co.tellatro.hypas.sdk.util.messages;

import org.eclipse.osgi.util.NLS;

/**
 * Subclassing NLS lets initializeMessages treat this class as its reflection target. Each public
 * static String field is matched by exact, case-sensitive name to a bundle key such as
 * ProjectCreationWizard_0. A field with no matching key receives a placeholder text from NLS
 * instead of staying null.
 */
public class Messages extends NLS {
	/**
	 * The name is resolved as a class-path resource, so the base file sits at
	 * jp/co/tellatro/hypas/sdk/util/messages/messages.properties. Locale variants add a suffix,
	 * for example messages_ja.properties for a Japanese default locale. Changing this string
	 * without moving the files leaves every field holding the missing-message placeholder. The
	 * NON-NLS marker keeps externalization tooling from treating the literal as text to translate.
	 */
	private static final String BUNDLE_NAME = "jp.co.tellatro.hypas.sdk.util.messages.messages"; //$NON-NLS-1$

	/**
	 * The fields are non-final because NLS assigns them by reflection during class initialization;
	 * a final field would never receive its bundle value. Renaming a field means renaming the
	 * matching key in the base file and in each locale file. Otherwise the new name gets the
	 * placeholder and the old key is left with no field.
	 */
	public static String ProjectCreationWizard_0;
	public static String ProjectCreationWizard_1;
	public static String ProjectCreationWizard_2;
	public static String ProjectCreationWizard_3;
	public static String ProjectCreationWizard_4;
	public static String ProjectCreationWizard_5;
	public static String ProjectCreationWizard_6;
	public static String ProjectCreationWizard_7;
	public static String ProjectCreationWizard_8;
	public static String ProjectCreationWizard_9;
	public static String ProjectCreationWizard_10;
	public static String ProjectCreationWizard_11;
	public static String ProjectCreationWizard_12;
	public static String ProjectCreationWizard_13;
	public static String ProjectCreationWizard_14;

	/**
	 * NLS stores each value as raw text. When a value holds {0}-style arguments, the caller must
	 * format it, for example with NLS.bind, before showing it.
	 */
	public static String ProjectCreationPage_0;
	public static String ProjectCreationPage_1;
	public static String ProjectCreationPage_2;
	public static String ProjectCreationPage_3;

	/**
	 * Declaration order carries no meaning, because NLS walks the declared fields and looks each
	 * name up by key. Groups such as this one can be moved or reordered without touching the
	 * properties files.
	 */
	public static String ProjectNameChecker_0;
	public static String ProjectNameChecker_1;
	public static String ProjectNameChecker_2;
	public static String ProjectNameChecker_3;
	public static String ProjectNameChecker_4;
	public static String ProjectNameChecker_5;

	/**
	 * Adding a message takes two matching steps: declare a field here, and add a key with the same
	 * spelling to the base properties file. A key added only to the file has no field to land in
	 * and cannot be reached through this class.
	 */
	public static String PropertiesEditorPage_0;
	public static String PropertiesEditorPage_1;
	public static String PropertiesEditorPage_2;
	public static String PropertiesEditorPage_3;
	public static String PropertiesEditorPage_4;
	public static String PropertiesEditorPage_5;
	public static String PropertiesEditorPage_6;
	public static String PropertiesEditorPage_7;
	public static String PropertiesEditorPage_8;
	public static String PropertiesEditorPage_9;

	/**
	 * A locale file need not repeat every key. NLS reads the most specific locale file first and
	 * assigns only fields not yet set from the base file afterwards. So a key missing from a
	 * Japanese variant still resolves to the base text, not to the placeholder.
	 */
	public static String ForWebWizard_0;
	public static String ForWebWizard_1;
	public static String ForWebWizard_2;
	public static String ForWebWizard_3;

	/**
	 * ForWebWizardPage keys are separate from ForWebWizard keys even though one prefix contains
	 * the other. Matching is on whole names, so ForWebWizardPage_0 and ForWebWizard_0 are
	 * independent entries.
	 */
	public static String ForWebWizardPage_0;
	public static String ForWebWizardPage_1;
	public static String ForWebWizardPage_2;
	public static String ForWebWizardPage_3;

	/**
	 * The suffix numbers are only characters of the key and imply no order or count. Reading
	 * FullScreenWizardPage_3 returns exactly the text stored under that key, whatever the other
	 * numbers hold.
	 */
	public static String FullScreenWizardPage_0;
	public static String FullScreenWizardPage_1;
	public static String FullScreenWizardPage_2;
	public static String FullScreenWizardPage_3;

	/**
	 * A reference to a field that does not exist fails at compile time. A misspelled message name
	 * therefore shows up as a build error rather than a lookup miss at run time.
	 */
	public static String FullScreenWizard_0;
	public static String FullScreenWizard_1;
	public static String FullScreenWizard_2;

	public static String TemplateSelectionPage_0;
	public static String TemplateSelectionPage_1;
	public static String TemplateSelectionPage_2;
	public static String TemplateSelectionPage_3;
	public static String TemplateSelectionPage_4;

	/**
	 * If the bundle file defines the same key twice, the later line wins when the file is parsed,
	 * so the field ends up with whichever value comes last in that file.
	 */
	public static String AbstractApplicationPropertiesEditorDialog_0;
	public static String AbstractApplicationPropertiesEditorDialog_1;
	public static String AbstractApplicationPropertiesEditorDialog_2;
	public static String AbstractApplicationPropertiesEditorDialog_3;
	public static String AbstractApplicationPropertiesEditorDialog_4;
	public static String AbstractApplicationPropertiesEditorDialog_5;
	/**
	 * The numbering here jumps from _5 to _15. Lookups are by name only, so the gap costs nothing,
	 * and a new key may take any free number without renumbering existing ones.
	 */
	public static String AbstractApplicationPropertiesEditorDialog_15;
	public static String AbstractApplicationPropertiesEditorDialog_16;
	public static String AbstractApplicationPropertiesEditorDialog_17;
	public static String AbstractApplicationPropertiesEditorDialog_18;
	public static String AbstractApplicationPropertiesEditorDialog_19;
	public static String AbstractApplicationPropertiesEditorDialog_20;
	public static String AbstractApplicationPropertiesEditorDialog_21;
	public static String AbstractApplicationPropertiesEditorDialog_22;
	public static String AbstractApplicationPropertiesEditorDialog_23;
	public static String AbstractApplicationPropertiesEditorDialog_24;
	public static String AbstractApplicationPropertiesEditorDialog_25;
	public static String AbstractApplicationPropertiesEditorDialog_26;
	public static String AbstractApplicationPropertiesEditorDialog_27;
	public static String AbstractApplicationPropertiesEditorDialog_28;
	public static String AbstractApplicationPropertiesEditorDialog_29;
	public static String AbstractApplicationPropertiesEditorDialog_30;
	public static String AbstractApplicationPropertiesEditorDialog_31;
	public static String AbstractApplicationPropertiesEditorDialog_32;
	public static String AbstractApplicationPropertiesEditorDialog_33;
	public static String AbstractApplicationPropertiesEditorDialog_34;
	public static String AbstractApplicationPropertiesEditorDialog_35;
	public static String AbstractApplicationPropertiesEditorDialog_36;
	public static String AbstractApplicationPropertiesEditorDialog_37;
	public static String AbstractApplicationPropertiesEditorDialog_38;
	public static String AbstractApplicationPropertiesEditorDialog_39;
	public static String AbstractApplicationPropertiesEditorDialog_40;
	public static String AbstractApplicationPropertiesEditorDialog_41;
	public static String AbstractApplicationPropertiesEditorDialog_42;
	public static String AbstractApplicationPropertiesEditorDialog_43;
	public static String AbstractApplicationPropertiesEditorDialog_44;
	public static String AbstractApplicationPropertiesEditorDialog_45;

	/**
	 * The JVM completes class initialization, including the whole bundle load, before any thread
	 * can read a field. A reader therefore never sees this group or any other half filled.
	 */
	public static String AppAttributesSection_0;
	public static String AppAttributesSection_1;
	public static String AppAttributesSection_2;
	public static String AppAttributesSection_3;
	public static String AppAttributesSection_4;
	public static String AppAttributesSection_5;
	public static String AppAttributesSection_6;
	public static String AppAttributesSection_7;
	public static String AppAttributesSection_8;
	public static String AppAttributesSection_9;
	public static String AppAttributesSection_10;
	public static String AppAttributesSection_11;
	public static String AppAttributesSection_12;
	public static String AppAttributesSection_13;
	public static String AppAttributesSection_14;
	/**
	 * The missing _15 and _16 need no stub entries. NLS only looks up the names declared, so
	 * nothing is searched for between _14 and _17.
	 */
	public static String AppAttributesSection_17;
	public static String AppAttributesSection_18;
	public static String AppAttributesSection_19;
	public static String AppAttributesSection_20;
	public static String AppAttributesSection_21;
	public static String AppAttributesSection_22;
	public static String AppAttributesSection_23;
	public static String AppAttributesSection_24;
	public static String AppAttributesSection_25;
	public static String AppAttributesSection_26;
	public static String AppAttributesSection_27;
	public static String AppAttributesSection_28;
	public static String AppAttributesSection_29;
	public static String AppAttributesSection_30;
	public static String AppAttributesSection_31;
	public static String AppAttributesSection_32;
	public static String AppAttributesSection_33;
	public static String AppAttributesSection_34;
	public static String AppAttributesSection_35;
	public static String AppAttributesSection_36;

	/**
	 * If the bundle cannot be found at all, initializeMessages still returns normally and every
	 * field, this group included, holds the placeholder text. Placeholder text across the UI
	 * points at the bundle path rather than at a caller.
	 */
	public static String AppPropsEditor_0;
	public static String AppPropsEditor_1;
	public static String AppPropsEditor_2;

	/**
	 * DeleteListSection and the later DeleteLstSection are different prefixes and read separate
	 * keys. Text changed under one spelling is not seen through the other.
	 */
	public static String DeleteListSection_0;
	public static String DeleteListSection_1;
	public static String DeleteListSection_2;
	public static String DeleteListSection_3;
	public static String DeleteListSection_4;
	public static String DeleteListSection_5;
	public static String DeleteListSection_6;
	public static String DeleteListSection_7;
	public static String DeleteListSection_8;
	public static String DeleteListSection_9;

	public static String PropertiesPage_0;

	/**
	 * There are no _2 and _6 fields here. If the bundle holds such keys, NLS has nowhere to store
	 * them, and they cannot be read through this class.
	 */
	public static String ExportBundleWizard_0;
	public static String ExportBundleWizard_1;
	public static String ExportBundleWizard_3;
	public static String ExportBundleWizard_4;
	public static String ExportBundleWizard_5;
	public static String ExportBundleWizard_7;
	public static String ExportBundleWizard_8;
	public static String ExportBundleWizard_9;
	public static String ExportBundleWizard_10;
	public static String ExportBundleWizard_11;

	/**
	 * The page group uses _1, _2 and _11, and these are independent of ExportBundleWizard_1 and
	 * ExportBundleWizard_11. The longer prefix forms a different key.
	 */
	public static String ExportBundleWizardPage_1;
	public static String ExportBundleWizardPage_2;
	public static String ExportBundleWizardPage_11;

	public static String ExportBundleWizardPageForSaturn_0;

	public static String ExportContinuationDialog_0;

	/**
	 * Field name and key are identical. For example, ProjectChecker_12 takes its value from the
	 * file line beginning ProjectChecker_12=, and a search for either spelling finds the other.
	 */
	public static String ProjectChecker_0;
	public static String ProjectChecker_1;
	public static String ProjectChecker_2;
	public static String ProjectChecker_3;
	public static String ProjectChecker_4;
	public static String ProjectChecker_5;
	public static String ProjectChecker_6;
	public static String ProjectChecker_7;
	public static String ProjectChecker_8;
	public static String ProjectChecker_9;
	public static String ProjectChecker_10;
	public static String ProjectChecker_11;
	public static String ProjectChecker_12;

	/**
	 * This prefix differs from AbstractApplicationPropertiesEditorDialog above, so the two groups
	 * share no keys even where their numbers coincide, as with _0 through _4.
	 */
	public static String ApplicationPropertiesEditorDialog_0;
	public static String ApplicationPropertiesEditorDialog_1;
	public static String ApplicationPropertiesEditorDialog_2;
	public static String ApplicationPropertiesEditorDialog_3;
	public static String ApplicationPropertiesEditorDialog_4;
	public static String ApplicationPropertiesEditorDialog_6;
	public static String ApplicationPropertiesEditorDialog_7;
	public static String ApplicationPropertiesEditorDialog_9;

	/**
	 * The Official dialog keys form a third distinct prefix. Editing
	 * ApplicationPropertiesEditorDialog_0 in the file leaves
	 * ApplicationPropertiesEditorOfficialDialog_0 unchanged.
	 */
	public static String ApplicationPropertiesEditorOfficialDialog_0;
	public static String ApplicationPropertiesEditorOfficialDialog_1;
	public static String ApplicationPropertiesEditorOfficialDialog_2;

	/**
	 * A bundle value may be an empty string, and NLS stores it as empty. A blank label can
	 * therefore come from an empty right-hand side in the file, whereas a missing key would show
	 * the placeholder instead.
	 */
	public static String ExportApplPkgWizard_0;
	public static String ExportApplPkgWizard_1;
	public static String ExportApplPkgWizard_2;
	public static String ExportApplPkgWizard_3;
	public static String ExportApplPkgWizard_4;

	/**
	 * These keys run _0 to _11 without gaps. Keeping numbers contiguous is a convention only; NLS
	 * never checks it.
	 */
	public static String ExportApplPkgWizardPageCommon_0;
	public static String ExportApplPkgWizardPageCommon_1;
	public static String ExportApplPkgWizardPageCommon_2;
	public static String ExportApplPkgWizardPageCommon_3;
	public static String ExportApplPkgWizardPageCommon_4;
	public static String ExportApplPkgWizardPageCommon_5;
	public static String ExportApplPkgWizardPageCommon_6;
	public static String ExportApplPkgWizardPageCommon_7;
	public static String ExportApplPkgWizardPageCommon_8;
	public static String ExportApplPkgWizardPageCommon_9;
	public static String ExportApplPkgWizardPageCommon_10;
	public static String ExportApplPkgWizardPageCommon_11;

	public static String ExportApplPkgWizardPageDelete_0;
	public static String ExportApplPkgWizardPageDelete_1;

	/**
	 * The group skips _9 and _11, and each declared name still needs its own line in the file.
	 */
	public static String ExportPublPkgWizard_0;
	public static String ExportPublPkgWizard_1;
	public static String ExportPublPkgWizard_2;
	public static String ExportPublPkgWizard_3;
	public static String ExportPublPkgWizard_4;
	public static String ExportPublPkgWizard_5;
	public static String ExportPublPkgWizard_6;
	public static String ExportPublPkgWizard_7;
	public static String ExportPublPkgWizard_8;
	public static String ExportPublPkgWizard_10;
	public static String ExportPublPkgWizard_12;

	public static String ExportPublPkgWizardPage_0;

	public static String AbstractExportWizardPage_1;

	/**
	 * Declarations are in string order, where _10 sorts before _4. The order only reflects how the
	 * names sort and has no effect on loading.
	 */
	public static String AbstractLogDebugWizardPage_0;
	public static String AbstractLogDebugWizardPage_1;
	public static String AbstractLogDebugWizardPage_10;
	public static String AbstractLogDebugWizardPage_11;
	public static String AbstractLogDebugWizardPage_12;
	public static String AbstractLogDebugWizardPage_4;
	public static String AbstractLogDebugWizardPage_5;
	public static String AbstractLogDebugWizardPage_6;
	public static String AbstractLogDebugWizardPage_7;
	public static String AbstractLogDebugWizardPage_8;
	public static String AbstractLogDebugWizardPage_9;

	/**
	 * CommonPropertiesSection and the following CommonPropsSection are distinct prefixes with
	 * separate keys, even where both define _0 to _2.
	 */
	public static String CommonPropertiesSection_0;
	public static String CommonPropertiesSection_1;
	public static String CommonPropertiesSection_2;
	public static String CommonPropertiesSection_3;
	public static String CommonPropertiesSection_4;
	public static String CommonPropertiesSection_5;
	public static String CommonPropertiesSection_6;
	public static String CommonPropertiesSection_7;
	public static String CommonPropertiesSection_8;
	public static String CommonPropertiesSection_9;
	public static String CommonPropertiesSection_10;
	public static String CommonPropertiesSection_11;
	public static String CommonPropertiesSection_12;

	public static String CommonPropsSection_0;
	public static String CommonPropsSection_1;
	public static String CommonPropsSection_2;
	public static String CommonPropsSection_5;
	public static String CommonPropsSection_6;
	public static String CommonPropsSection_7;
	public static String CommonPropsSection_9;

	public static String DeleteLstSection_0;
	public static String DeleteLstSection_1;
	public static String DeleteLstSection_2;
	public static String DeleteLstSection_3;
	public static String DeleteLstSection_4;
	public static String DeleteLstSection_5;

	/**
	 * Digits inside the prefix, as in J2MESettingSection, are part of the key and must be spelled
	 * the same in the file.
	 */
	public static String J2MESettingSection_0;
	public static String J2MESettingSection_1;
	public static String J2MESettingSection_2;
	public static String J2MESettingSection_3;
	public static String J2MESettingSection_4;
	public static String J2MESettingSection_5;
	public static String J2MESettingSection_6;
	public static String J2MESettingSection_7;
	public static String J2MESettingSection_8;

	/**
	 * This group starts at _1, and NLS reads only the declared names, so a key ending _0 in the
	 * file has no field to reach.
	 */
	public static String AutoConvertPropertiesSettingSection_1;
	public static String AutoConvertPropertiesSettingSection_2;
	public static String AutoConvertPropertiesSettingSection_3;
	public static String AutoConvertPropertiesSettingSection_4;
	public static String AutoConvertPropertiesSettingSection_5;
	public static String AutoConvertPropertiesSettingSection_6;

	/**
	 * A group of two follows the same rule as larger ones: each field gets only the text stored
	 * under its exact name.
	 */
	public static String PathInputDialog_0;
	public static String PathInputDialog_1;

	public static String JSPNewWizard_0;

	public static String JSPNewWizardPage_0;
	public static String JSPNewWizardPage_1;
	public static String JSPNewWizardPage_2;
	public static String JSPNewWizardPage_3;
	public static String JSPNewWizardPage_4;
	public static String JSPNewWizardPage_5;
	public static String JSPNewWizardPage_6;

	public static String JSPTemplateWizardPage_0;
	public static String JSPTemplateWizardPage_1;
	public static String JSPTemplateWizardPage_2;
	public static String JSPTemplateWizardPage_3;
	public static String JSPTemplateWizardPage_4;
	public static String JSPTemplateWizardPage_5;
	public static String JSPTemplateWizardPage_6;

	/**
	 * The prefix is written in capitals, and matching is case-sensitive. The file must spell it
	 * PROPERTIESNewWizard_0; a key written PropertiesNewWizard_0 would leave this field holding
	 * the placeholder.
	 */
	public static String PROPERTIESNewWizard_0;
	public static String PROPERTIESNewWizard_1;
	public static String PROPERTIESNewWizard_2;
	public static String PROPERTIESNewWizard_3;
	/**
	 * The page keys follow the wizard keys with no blank line between them. Blank lines between
	 * groups are only cosmetic.
	 */
	public static String PROPERTIESNewWizardPage_0;
	public static String PROPERTIESNewWizardPage_1;
	public static String PROPERTIESNewWizardPage_10;
	public static String PROPERTIESNewWizardPage_11;
	public static String PROPERTIESNewWizardPage_2;
	public static String PROPERTIESNewWizardPage_3;
	public static String PROPERTIESNewWizardPage_4;
	public static String PROPERTIESNewWizardPage_5;
	public static String PROPERTIESNewWizardPage_6;
	public static String PROPERTIESNewWizardPage_7;
	public static String PROPERTIESNewWizardPage_8;
	public static String PROPERTIESNewWizardPage_9;

	/**
	 * Plain numbers sit alongside _lang_ and _Error_ infixes under one prefix. The infixes are
	 * just characters of each key and form no nested structure.
	 */
	public static String PropertyGenerator_0;
	/**
	 * NLS does not treat lang as a collection: each PropertyGenerator_lang_N is a whole key, so
	 * adding lang_10 needs its own field and its own file line.
	 */
	public static String PropertyGenerator_lang_0;
	public static String PropertyGenerator_lang_1;
	public static String PropertyGenerator_lang_2;
	public static String PropertyGenerator_lang_3;
	public static String PropertyGenerator_lang_4;
	public static String PropertyGenerator_lang_5;
	public static String PropertyGenerator_lang_6;
	public static String PropertyGenerator_lang_7;
	public static String PropertyGenerator_lang_8;
	public static String PropertyGenerator_lang_9;
	/**
	 * The Error keys continue the count at 10 to 13, while PropertyGenerator_14 and _15 follow
	 * without the infix. The full name identifies a message, not the number.
	 */
	public static String PropertyGenerator_Error_10;
	public static String PropertyGenerator_Error_11;
	public static String PropertyGenerator_Error_12;
	public static String PropertyGenerator_Error_13;
	public static String PropertyGenerator_14;
	public static String PropertyGenerator_15;

	/**
	 * Plain and encoding_ keys are interleaved in string order, for example _3 sits between _29
	 * and encoding_23. Reordering them changes nothing at run time.
	 */
	public static String NCPropertiesWizard_0;
	public static String NCPropertiesWizard_1;
	public static String NCPropertiesWizard_10;
	public static String NCPropertiesWizard_11;
	public static String NCPropertiesWizard_12;
	public static String NCPropertiesWizard_13;
	public static String NCPropertiesWizard_14;
	public static String NCPropertiesWizard_15;
	public static String NCPropertiesWizard_16;
	public static String NCPropertiesWizard_17;
	public static String NCPropertiesWizard_18;
	public static String NCPropertiesWizard_19;
	public static String NCPropertiesWizard_2;
	public static String NCPropertiesWizard_20;
	public static String NCPropertiesWizard_21;
	public static String NCPropertiesWizard_22;
	public static String NCPropertiesWizard_23;
	public static String NCPropertiesWizard_24;
	public static String NCPropertiesWizard_25;
	public static String NCPropertiesWizard_26;
	public static String NCPropertiesWizard_27;
	public static String NCPropertiesWizard_28;
	public static String NCPropertiesWizard_29;
	public static String NCPropertiesWizard_3;
	/**
	 * NCPropertiesWizard_encoding_23 through _29 share numbers with NCPropertiesWizard_23 through
	 * _29 but are separate keys. Editing one never changes the other.
	 */
	public static String NCPropertiesWizard_encoding_23;
	public static String NCPropertiesWizard_encoding_24;
	public static String NCPropertiesWizard_encoding_25;
	public static String NCPropertiesWizard_encoding_26;
	public static String NCPropertiesWizard_encoding_27;
	public static String NCPropertiesWizard_encoding_28;
	public static String NCPropertiesWizard_encoding_29;
	public static String NCPropertiesWizard_4;
	public static String NCPropertiesWizard_encoding_30;
	public static String NCPropertiesWizard_5;
	public static String NCPropertiesWizard_6;
	public static String NCPropertiesWizard_7;
	public static String NCPropertiesWizard_8;
	public static String NCPropertiesWizard_encoding_32;
	public static String NCPropertiesWizard_9;
	public static String NCPropertiesWizard_encoding_33;
	public static String NCPropertiesWizard_encoding_34;
	public static String NCPropertiesWizard_encoding_35;
	public static String NCPropertiesWizard_encoding_36;
	public static String NCPropertiesWizard_encoding_37;
	public static String NCPropertiesWizard_encoding_38;
	public static String NCPropertiesWizard_encoding_39;
	public static String NCPropertiesWizard_encoding_40;
	public static String NCPropertiesWizard_encoding_41;
	public static String NCPropertiesWizard_encoding_42;
	public static String NCPropertiesWizard_encoding_43;

	/**
	 * MainPropertyPage_0 and HyPASLauncherTabGroup_0 each stand alone. A group of one still needs
	 * its exact key in the file, or the field holds the placeholder.
	 */
	public static String MainPropertyPage_0;

	public static String HyPASLauncherTabGroup_0;

	/**
	 * TrialChecker declares _0 and _2 only, so any text stored under TrialChecker_1 cannot be
	 * reached here.
	 */
	public static String TrialChecker_0;
	public static String TrialChecker_2;

	public static String TrialUtil_0;
	public static String TrialUtil_1;
	public static String TrialUtil_2;
	public static String TrialUtil_3;

	public static String WebpartsTemplatesPreferencePage_0;
	public static String WebpartsTemplatesPreferencePage_1;
	public static String WebpartsTemplatesPreferencePage_2;
	public static String WebpartsTemplatesPreferencePage_3;
	public static String WebpartsTemplatesPreferencePage_4;

	/**
	 * This group has no _14 field. Values are found by whole name, so the gap has no effect on the
	 * neighbouring keys.
	 */
	public static String RemoteInstallationPreferencePage_0;
	public static String RemoteInstallationPreferencePage_1;
	public static String RemoteInstallationPreferencePage_10;
	public static String RemoteInstallationPreferencePage_11;
	public static String RemoteInstallationPreferencePage_12;
	public static String RemoteInstallationPreferencePage_13;
	public static String RemoteInstallationPreferencePage_15;
	public static String RemoteInstallationPreferencePage_16;
	public static String RemoteInstallationPreferencePage_17;
	public static String RemoteInstallationPreferencePage_18;
	public static String RemoteInstallationPreferencePage_19;
	public static String RemoteInstallationPreferencePage_2;
	public static String RemoteInstallationPreferencePage_20;
	public static String RemoteInstallationPreferencePage_21;
	public static String RemoteInstallationPreferencePage_3;
	public static String RemoteInstallationPreferencePage_4;
	public static String RemoteInstallationPreferencePage_5;
	public static String RemoteInstallationPreferencePage_6;
	public static String RemoteInstallationPreferencePage_7;
	public static String RemoteInstallationPreferencePage_8;
	public static String RemoteInstallationPreferencePage_9;

	/**
	 * The twenty keys _0 to _19 are listed in string order. Adding _20 means placing a declaration
	 * anywhere in the class and adding the matching file line.
	 */
	public static String MfpSettingDialog_0;
	public static String MfpSettingDialog_1;
	public static String MfpSettingDialog_10;
	public static String MfpSettingDialog_11;
	public static String MfpSettingDialog_12;
	public static String MfpSettingDialog_13;
	public static String MfpSettingDialog_14;
	public static String MfpSettingDialog_15;
	public static String MfpSettingDialog_16;
	public static String MfpSettingDialog_17;
	public static String MfpSettingDialog_18;
	public static String MfpSettingDialog_19;
	public static String MfpSettingDialog_2;
	public static String MfpSettingDialog_3;
	public static String MfpSettingDialog_4;
	public static String MfpSettingDialog_5;
	public static String MfpSettingDialog_6;
	public static String MfpSettingDialog_7;
	public static String MfpSettingDialog_8;
	public static String MfpSettingDialog_9;

	/**
	 * ApplicationInputDialog_0 to _6 are filled in the same single pass as every other group. A
	 * value edited in the file appears only after this class is loaded again.
	 */
	public static String ApplicationInputDialog_0;
	public static String ApplicationInputDialog_1;
	public static String ApplicationInputDialog_2;
	public static String ApplicationInputDialog_3;
	public static String ApplicationInputDialog_4;
	public static String ApplicationInputDialog_5;
	public static String ApplicationInputDialog_6;

	/**
	 * Because names sort as strings, _10 is declared between _1 and _2. That position has no
	 * meaning for which text each field receives.
	 */
	public static String DebugBrowserSettingPage_0;
	public static String DebugBrowserSettingPage_1;
	public static String DebugBrowserSettingPage_10;
	public static String DebugBrowserSettingPage_2;
	public static String DebugBrowserSettingPage_3;
	public static String DebugBrowserSettingPage_4;
	public static String DebugBrowserSettingPage_5;
	public static String DebugBrowserSettingPage_6;
	public static String DebugBrowserSettingPage_7;
	public static String DebugBrowserSettingPage_8;
	public static String DebugBrowserSettingPage_9;

	/**
	 * RemoteInstallationWizard, AbstractRemoteInstallationWizardPage and
	 * RemoteInstallationWizardPage are three distinct prefixes. Each needs its own set of keys in
	 * the file.
	 */
	public static String RemoteInstallationWizard_0;
	public static String RemoteInstallationWizard_1;
	public static String RemoteInstallationWizard_10;
	public static String RemoteInstallationWizard_11;
	public static String RemoteInstallationWizard_12;
	public static String RemoteInstallationWizard_13;
	public static String RemoteInstallationWizard_14;
	public static String RemoteInstallationWizard_15;
	public static String RemoteInstallationWizard_16;
	public static String RemoteInstallationWizard_17;
	public static String RemoteInstallationWizard_18;
	public static String RemoteInstallationWizard_19;
	public static String RemoteInstallationWizard_2;
	public static String RemoteInstallationWizard_20;
	public static String RemoteInstallationWizard_21;
	public static String RemoteInstallationWizard_3;
	public static String RemoteInstallationWizard_4;
	public static String RemoteInstallationWizard_5;
	public static String RemoteInstallationWizard_6;
	public static String RemoteInstallationWizard_7;
	public static String RemoteInstallationWizard_8;
	public static String RemoteInstallationWizard_9;

	/**
	 * This group runs _0 to _24 in string order. Each name resolves independently, so removing one
	 * field leaves the others' texts unchanged.
	 */
	public static String AbstractRemoteInstallationWizardPage_0;
	public static String AbstractRemoteInstallationWizardPage_1;
	public static String AbstractRemoteInstallationWizardPage_10;
	public static String AbstractRemoteInstallationWizardPage_11;
	public static String AbstractRemoteInstallationWizardPage_12;
	public static String AbstractRemoteInstallationWizardPage_13;
	public static String AbstractRemoteInstallationWizardPage_14;
	public static String AbstractRemoteInstallationWizardPage_15;
	public static String AbstractRemoteInstallationWizardPage_16;
	public static String AbstractRemoteInstallationWizardPage_17;
	public static String AbstractRemoteInstallationWizardPage_18;
	public static String AbstractRemoteInstallationWizardPage_19;
	public static String AbstractRemoteInstallationWizardPage_2;
	public static String AbstractRemoteInstallationWizardPage_20;
	public static String AbstractRemoteInstallationWizardPage_21;
	public static String AbstractRemoteInstallationWizardPage_22;
	public static String AbstractRemoteInstallationWizardPage_23;
	public static String AbstractRemoteInstallationWizardPage_24;
	public static String AbstractRemoteInstallationWizardPage_3;
	public static String AbstractRemoteInstallationWizardPage_4;
	public static String AbstractRemoteInstallationWizardPage_5;
	public static String AbstractRemoteInstallationWizardPage_6;
	public static String AbstractRemoteInstallationWizardPage_7;
	public static String AbstractRemoteInstallationWizardPage_8;
	public static String AbstractRemoteInstallationWizardPage_9;

	/**
	 * ConnectMfp_0 to _7 are looked up like every other name. The Mfp part of the prefix has no
	 * special handling in NLS.
	 */
	public static String ConnectMfp_0;
	public static String ConnectMfp_1;
	public static String ConnectMfp_2;
	public static String ConnectMfp_3;
	public static String ConnectMfp_4;
	public static String ConnectMfp_5;
	public static String ConnectMfp_6;
	public static String ConnectMfp_7;

	/**
	 * A single key for this dialog; the field keeps the placeholder until
	 * LogDebugConditionDialog_0 exists in the base file or the active locale file.
	 */
	public static String LogDebugConditionDialog_0;

	public static String LogDebugWizard_0;
	public static String LogDebugWizard_1;
	public static String LogDebugWizard_2;
	public static String LogDebugWizard_3;
	public static String LogDebugWizard_4;
	public static String LogDebugWizard_5;
	public static String LogDebugWizard_6;

	public static String LogDebugWizardPage_0;
	public static String LogDebugWizardPage_1;

	/**
	 * MfpExportDialog starts at _1, so an _0 key in the file would have no field to receive it.
	 */
	public static String MfpExportDialog_1;
	public static String MfpExportDialog_2;
	public static String MfpExportDialog_3;
	public static String MfpExportDialog_4;
	public static String MfpExportDialog_5;
	public static String MfpExportDialog_6;
	public static String MfpExportDialog_7;

	/**
	 * MfpImportDialog also begins at _1 and reaches _23. Its keys are independent of
	 * MfpExportDialog even where the numbers match.
	 */
	public static String MfpImportDialog_1;
	public static String MfpImportDialog_10;
	public static String MfpImportDialog_11;
	public static String MfpImportDialog_12;
	public static String MfpImportDialog_13;
	public static String MfpImportDialog_14;
	public static String MfpImportDialog_15;
	public static String MfpImportDialog_16;
	public static String MfpImportDialog_17;
	public static String MfpImportDialog_18;
	public static String MfpImportDialog_19;
	public static String MfpImportDialog_2;
	public static String MfpImportDialog_20;
	public static String MfpImportDialog_21;
	public static String MfpImportDialog_22;
	public static String MfpImportDialog_23;
	public static String MfpImportDialog_3;
	public static String MfpImportDialog_4;
	public static String MfpImportDialog_5;
	public static String MfpImportDialog_6;
	public static String MfpImportDialog_7;
	public static String MfpImportDialog_8;
	public static String MfpImportDialog_9;

	/**
	 * MfpStatus_0 to _19 are plain strings. Any argument markers in their values remain raw until
	 * a caller formats them.
	 */
	public static String MfpStatus_0;
	public static String MfpStatus_1;
	public static String MfpStatus_10;
	public static String MfpStatus_11;
	public static String MfpStatus_12;
	public static String MfpStatus_13;
	public static String MfpStatus_14;
	public static String MfpStatus_15;
	public static String MfpStatus_16;
	public static String MfpStatus_17;
	public static String MfpStatus_18;
	public static String MfpStatus_19;
	public static String MfpStatus_2;
	public static String MfpStatus_3;
	public static String MfpStatus_4;
	public static String MfpStatus_5;
	public static String MfpStatus_6;
	public static String MfpStatus_7;
	public static String MfpStatus_8;
	public static String MfpStatus_9;

	public static String RemoteInstallationConditionDialog_0;
	public static String RemoteInstallationConditionDialog_1;

	/**
	 * These keys are distinct from RemoteInstallationConditionDialog above, so changing a
	 * condition dialog value never alters a wizard page value.
	 */
	public static String RemoteInstallationWizardPage_0;
	public static String RemoteInstallationWizardPage_1;
	public static String RemoteInstallationWizardPage_2;
	public static String RemoteInstallationWizardPage_3;
	public static String RemoteInstallationWizardPage_4;
	public static String RemoteInstallationWizardPage_5;
	public static String RemoteInstallationWizardPage_6;
	public static String RemoteInstallationWizardPage_7;
	public static String RemoteInstallationWizardPage_8;
	public static String RemoteInstallationWizardPage_9;
	public static String RemoteInstallationWizardPage_10;
	public static String RemoteInstallationWizardPage_11;
	public static String RemoteInstallationWizardPage_12;

	/**
	 * URL is in capitals in this prefix, and the file must match that spelling exactly for the six
	 * keys to resolve.
	 */
	public static String URLInputDialog_0;
	public static String URLInputDialog_1;
	public static String URLInputDialog_2;
	public static String URLInputDialog_3;
	public static String URLInputDialog_4;
	public static String URLInputDialog_5;

	/**
	 * The last group, UninstallApplication_0 to _12, is filled by the same initializer pass as
	 * every field above it.
	 */
	public static String UninstallApplication_0;
	public static String UninstallApplication_1;
	public static String UninstallApplication_2;
	public static String UninstallApplication_3;
	public static String UninstallApplication_4;
	public static String UninstallApplication_5;
	public static String UninstallApplication_6;
	public static String UninstallApplication_7;
	public static String UninstallApplication_8;
	public static String UninstallApplication_9;
	public static String UninstallApplication_10;
	public static String UninstallApplication_11;
	public static String UninstallApplication_12;

	static {
		// 初期化する
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * The private constructor blocks instances, because all state lives in the static fields and
	 * is reached through the class.
	 */
	private Messages() {
	}
}
