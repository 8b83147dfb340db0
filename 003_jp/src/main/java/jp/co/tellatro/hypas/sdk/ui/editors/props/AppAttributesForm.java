/*
 * Builds and keeps in step a two-section Eclipse Forms editor for an application's properties.
 * createAppAttributesSection and createCommonPropsSection create the SWT widgets. loadFromProject
 * reads common.properties and WEB-INF/web.xml into plain String fields, and refreshWidgets then
 * copies those fields into the widgets. Widget edits flow back through the on...Changed handlers,
 * which copy the text into the matching field only when it differs, ask the owning AppPropsPage to
 * refresh its messages and set one of two dirty flags that notify the managed form.
 * toPropertiesText merges the fields back into a properties text, and both section builders must
 * run before loadFromProject or refreshWidgets, which use the widget fields without null checks.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import java.io.IOException;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class AppAttributesForm {
	//マネージフォーム
	private IManagedForm managedForm;
	private FormToolkit toolkit;
	private ScrolledForm scrolledForm;

	/**
	 * Left indent in pixels for the labels inside the package and common-file groups.
	 */
	private static final int INDENT_WIDTH = 5;
	private static final int NO_INDENT = 0;

	//グラフィック状態
	private boolean appDirty = false;
	/**
	 * Only the prefix handler sets commonDirty; every other handler sets appDirty, and isDirty
	 * reports true if either flag is set.
	 */
	private boolean commonDirty = false;

	//アプリ情報
	private Text appPrefixText = null;
	private Text topPagePathText = null;
	private Text topPageUrlText = null;
	private Text menuUrlText = null;
	private Text menuPathText = null;
	Text loginUrlText = null;
	Text devPackageText = null;
	private Text packageFileText = null;
	Text appCodeText = null;
	private Text versionText = null;
	private Text availableDaysText = null;
	private Text trialCountText = null;
	private Combo activationCombo = null;
	private Combo launchCombo = null;
	//メインデータ
	private String topPagePath = "";
	private String menuUrl = "";
	private String menuPath = "";
	private String loginUrl = "";
	private String packageFileName = "";
	String appCodeFile = "";
	private String applicationVersion = "";
	private String availableDays = "";
	private String trialCount = "";
	private String activationRequired = "";
	private String launchType = "";
	String devPackageFile = "";
	//インナーデータ
	private String appPrefix = "";
	//選択項目ラベル
	private final String activationOnLabel = Messages.AppAttributesSection_17;
	private final String activationOffLabel = Messages.AppAttributesSection_18;
	private final String launchWebLabel = Messages.AppAttributesSection_19;
	private final String launchNativeLabel = Messages.AppAttributesSection_20;

	/**
	 * Placeholder item put into a combo when a stored activation or launch value matches none of
	 * the known labels; refreshWidgets adds it and the selection handlers remove it again.
	 */
	private final String customValue = Messages.AppAttributesSection_21;
	private final String emptyLabel = Messages.CommonPropsSection_0;

	/**
	 * The last entry must stay emptyLabel, because onActivationChanged treats index length-1 as
	 * the empty choice and any index beyond it as the custom placeholder.
	 */
	private final String[] activationOptions = new String[] {
			activationOnLabel
			,activationOffLabel
			,emptyLabel
	};

	private final String[] launchOptions = new String[] {
			launchWebLabel
			,launchNativeLabel
			,emptyLabel
	};
	//Loginボタン関連
	Button loginButton = null;
	/**
	 * Set from whether loginurl is non-empty when loading; when false, toPropertiesText writes
	 * loginurl as "" regardless of loginUrl.
	 */
	boolean loginEnabled = false;
	/**
	 * Computed as appPrefix + topPagePath and only displayed, never saved.
	 */
	private String topPageUrl = "";
	//オーナー
	final AppPropsPage owner;
	String pendingValue = "";

	protected String getTopPagePath(){
		return this.topPagePath;
	}
	protected String getMenuPath(){
		return this.menuPath;
	}
	protected String getLoginUrl(){
		return this.loginUrl;
	}
	protected String getPackageFileName(){
		return this.packageFileName;
	}
	protected String getAppCodeFile(){
		return this.appCodeFile;
	}
	protected String getApplicationVersion(){
		return this.applicationVersion;
	}
	protected String getAvailableDays(){
		return this.availableDays;
	}
	protected String getTrialCount(){
		return this.trialCount;
	}
	protected String getActivationRequired(){
		return this.activationRequired;
	}
	protected String getLaunchType(){
		return this.launchType;
	}
	protected String getDevPackageFile(){
		return this.devPackageFile;
	}
	protected String getAppPrefix(){
		return this.appPrefix;
	}

	/**
	 * Every field is reset before the toolkit and scrolled form are taken from managedForm, which
	 * therefore must not be null. No widgets exist yet; the two create...Section methods build
	 * them.
	 */
	protected AppAttributesForm(AppPropsPage page, IManagedForm managedForm){
		owner = page;
		this.managedForm = null;
		this.toolkit = null;
		this.scrolledForm = null;
		appDirty = false;
		commonDirty = false;
		appPrefixText = null;
		topPagePathText = null;
		topPageUrlText = null;
		menuUrlText = null;
		menuPathText = null;
		loginUrlText = null;
		devPackageText = null;
		packageFileText = null;
		appCodeText = null;
		versionText = null;
		availableDaysText = null;
		trialCountText = null;
		activationCombo = null;
		launchCombo = null;
		topPagePath = "";
		menuUrl = "";
		menuPath = "";
		loginUrl = "";
		packageFileName = "";
		appCodeFile = "";
		applicationVersion = "";
		availableDays = "";
		trialCount = "";
		activationRequired = "";
		launchType = "";
		devPackageFile = "";
		appPrefix = "";
		loginEnabled = false;
		topPageUrl = "";
		pendingValue = "";

		this.managedForm = managedForm;
		this.toolkit = managedForm.getToolkit();
		this.scrolledForm = managedForm.getForm();
	}
	/**
	 * 表セクションのグラフィック生成を行う。
	 */
	protected Section createAppAttributesSection(){
		// The section lives in the scrolled form body; its client is a three-column grid where
		// most rows are a one-column label plus a control spanning the other two.
		Section section = toolkit.createSection(scrolledForm.getBody(), Section.TITLE_BAR|Section.DESCRIPTION);
		section.setText(Messages.AppAttributesSection_5);
		section.setDescription(Messages.AppAttributesSection_22);

		//セクションの構築
		Composite sectionClient = toolkit.createComposite(section);
		GridLayout layout = new GridLayout(3, false);
		// A composite that has not yet been laid out reports a size of 0, so this normally gives a
		// zero margin.
		layout.marginWidth = sectionClient.getSize().x;
		sectionClient.setLayout(layout);
		//コントロールの生成
		addPrefixRow(sectionClient);
		addTopPagePathRow(sectionClient);
		addTopPageUrlRow(sectionClient);
		addMenuPathRow(sectionClient);
		addMenuUrlRow(sectionClient);
		addLoginRow(sectionClient);

		section.setClient(sectionClient);
		return section;
	}
	protected Section createCommonPropsSection() {
		Section section = toolkit
				.createSection(scrolledForm.getBody(), Section.TITLE_BAR|Section.DESCRIPTION);
		section.setText(Messages.AppAttributesSection_23);
		section.setDescription(Messages.AppAttributesSection_24);

		//セクションの構築
		Composite sectionClient = toolkit.createComposite(section);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = sectionClient.getSize().x;
		sectionClient.setLayout(layout);
		//コントロールの生成
		//Application Package
		Group packageGroup = new Group(sectionClient, SWT.NONE);
		// Each group spans all three columns of the section grid and reuses the same three-column
		// layout inside, so its rows follow the label-plus-two-columns pattern.
		GridData packageGroupLayout = new GridData(GridData.FILL_HORIZONTAL);
		packageGroupLayout.horizontalSpan = 3;
		packageGroup.setLayoutData(packageGroupLayout);
		packageGroup.setText(Messages.CommonPropsSection_1);
		packageGroup.setLayout(layout);

		this.addPackageFileRow(packageGroup);
		this.addVersionRow(packageGroup);
		// Creating the launch and activation combos overwrites launchType and activationRequired
		// with the first option, so values loaded before this method runs would be replaced.
		this.addLaunchTypeRow(packageGroup);

		//Common File Location
		Group commonGroup = new Group(sectionClient, SWT.NONE);
		GridData commonGroupLayout = new GridData(GridData.FILL_HORIZONTAL);
		commonGroupLayout.horizontalSpan = 3;
		commonGroup.setLayoutData(commonGroupLayout);
		commonGroup.setText(Messages.CommonPropsSection_2);
		commonGroup.setLayout(layout);

		this.addCommonFileRow(commonGroup);
		this.addAppCodeRow(commonGroup);
		this.addAvailableDaysRow(commonGroup);
		this.addTrialCountRow(commonGroup);
		this.addActivationRow(commonGroup);

		section.setClient(sectionClient);
		return section;
	}
	//リスナ
	/**
	 * appprefixテキストボックスリスナー
	 */
	final void onAppPrefixChanged(){
		//入力値不定対応
		String value = "";
		// An empty box reads as "" without calling getText. Only a real change goes further; the
		// prefix marks the common side dirty, and both derived URLs are rebuilt because each
		// starts with the prefix.
		if(0 != appPrefixText.getCharCount()){
			value = appPrefixText.getText();
		}
		if(!appPrefix.equals(value)){
			appPrefix = value;
			owner.refreshAppMessage();
			setCommonDirty(true);
			updateTopPageUrl();
			updateMenuUrl();
		}
	}
	/**
	 * toppageパステキストボックスリスナー
	 */
	final void onTopPagePathChanged(){
		//入力値不定対応
		String value = "";
		if(0 != topPagePathText.getCharCount()){
			value = topPagePathText.getText();
		}
		// A changed path marks the app side dirty and rebuilds only the top-page URL, leaving the
		// menu URL alone.
		if(!topPagePath.equals(value)){
			topPagePath = value;
			owner.refreshAppMessage();
			setAppDirty(true);
			updateTopPageUrl();
		}
	}
	/**
	 * ToppageUrlを再計算、表示する。
	 */
	private void updateTopPageUrl(){
		if(topPagePath == null){
			return;
		}
		// Plain concatenation: appPrefix "/shop" and topPagePath "/index.html" give
		// "/shop/index.html"; no separator is added, so a missing or doubled slash carries
		// straight through.
		topPageUrl = appPrefix + topPagePath;
		topPageUrlText.setText(topPageUrl);
	}
	/**
	 * MenuUrlを再計算、表示する。
	 */
	 private void updateMenuUrl() {
		if(menuPath == null){
			return;
		}
		// Same plain concatenation as the top-page URL, using menuPath instead.
		menuUrl = appPrefix + menuPath;
		menuUrlText.setText(menuUrl);
	}
	 /**
	  * MenuUrlのテキスト変化に対応する。
	  * →使っていない
	  */
	private void onMenuUrlChanged() {
		//入力値不定対応
		String value = "";
		if(0 != menuUrlText.getCharCount()){
			value = menuUrlText.getText();
		}
		if(!menuUrl.equals(value)){
			menuUrl = value;
			owner.refreshAppMessage();
			setAppDirty(true);
		}
	}
	/**
	 * menupathテキストボックスリスナー
	 */
	final void onMenuPathChanged(){
		//入力値不定対応
		String value = "";
		if(0 != menuPathText.getCharCount()){
			value = menuPathText.getText();
		}
		if(!menuPath.equals(value)){
			menuPath = value;
			owner.refreshAppMessage();
			setAppDirty(true);
			updateMenuUrl();
		}
	}
	final void onLoginUrlChanged(){
		//入力値不定対応
		String value = "";
		if(0 != loginUrlText.getCharCount()){
			value = loginUrlText.getText();
		}
		// The value is kept even while the login checkbox is off; toPropertiesText decides whether
		// it is written.
		if(!loginUrl.equals(value)){
			loginUrl = value;
			owner.refreshAppMessage();
			setAppDirty(true);
		}
	}
	final void onPackageFileChanged() {
		//入力値不定対応
		String value = "";
		if(0 != packageFileText.getCharCount()){
			value = packageFileText.getText();
		}
		// Same change-only pattern as the other text handlers: copy the text, refresh the owner's
		// app message and mark the app side dirty.
		if(!packageFileName.equals(value)){
			packageFileName = value;
			owner.refreshAppMessage();
			setAppDirty(true);
		}
	}
	final void onVersionChanged() {
		//入力値不定対応
		String value = "";
		if(0 != versionText.getCharCount()){
			value = versionText.getText();
		}
		if(!applicationVersion.equals(value)){
			applicationVersion = value;
			owner.refreshAppMessage();
			setAppDirty(true);
		}
	}
	final void onAvailableDaysChanged() {
		//入力値不定対応
		String value = "";
		if(0 != availableDaysText.getCharCount()){
			value = availableDaysText.getText();
		}
		// Stored as raw text; nothing here checks that it is a number.
		if(!availableDays.equals(value)){
			availableDays = value;
			owner.refreshAppMessage();
			setAppDirty(true);
		}
	}
	final void onTrialCountChanged() {
		//入力値不定対応
		String value = "";
		if(0 != trialCountText.getCharCount()){
			value = trialCountText.getText();
		}
		if(!trialCount.equals(value)){
			trialCount = value;
			owner.refreshAppMessage();
			setAppDirty(true);
		}
	}
	final void onActivationChanged() {
		String value;
		// With three options, indexes 0 and 1 give the lower-cased combo text, index 2
		// (emptyLabel) gives "", and index 3, the custom placeholder added by refreshWidgets,
		// keeps the current value. getSelectionIndex returns -1 when nothing is selected, which
		// also takes the first branch. A selection thus stores the lower-cased label, whereas
		// fromPropertiesText keeps the label's own case.
		int index = activationCombo.getSelectionIndex();
		int size = activationOptions.length;
		if(index < size -1){
			value = activationCombo.getText().toLowerCase();
		}else if(index == size -1){
			//emptyが選択された場合は""とする。
			value = "";
		}else{
			value = activationRequired;
		}
		if(!activationRequired.equals(value)){
			activationRequired = value;
			owner.refreshAppMessage();
			setAppDirty(true);
		}
		// Once a real option is chosen, activationRequired no longer equals the placeholder, so
		// the placeholder item is dropped from the list.
		if(-1 != activationCombo.indexOf(customValue)){
			if(!activationRequired.equals(customValue)){
				activationCombo.remove(customValue);
			}
		}

	}
	final void onLaunchTypeChanged() {
		String value;
		// Same index mapping as onActivationChanged, applied to launchOptions and launchType.
		int index = launchCombo.getSelectionIndex();
		int size = launchOptions.length;
		if(index < size -1){
			value = launchCombo.getText().toLowerCase();
		}else if(index == size -1){
			//emptyが選択された場合は""とする。
			value = "";
		}else{
			value = launchType;
		}
		if(!launchType.equals(value)){
			launchType = value;
			owner.refreshAppMessage();
			setAppDirty(true);
		}
		if(-1 != launchCombo.indexOf(customValue)){
			if(!launchType.equals(customValue)){
				launchCombo.remove(customValue);
			}
		}

	}
	/**
	 * appCode変化に対応する。
	 */
	final void onAppCodeChanged() {
		//入力値不定対応
		String value = "";
		if(0 != appCodeText.getCharCount()){
			value = appCodeText.getText();
		}
		// Unlike the text handlers above, this one asks the owner for refreshMessages rather than
		// refreshAppMessage.
		if(!appCodeFile.equals(value)){
			appCodeFile = value;
			owner.refreshMessages();
			setAppDirty(true);
		}
	}
	/**
	 * devPackage変化に対応する。
	 */
	final void onDevPackageChanged() {
		//入力値不定対応
		String value = "";
		if(0 != devPackageText.getCharCount()){
			value = devPackageText.getText();
		}
		if(!devPackageFile.equals(value)){
			devPackageFile = value;
			owner.refreshMessages();
			setAppDirty(true);
		}
	}
	//フォーム補助関数
	private void addPrefixRow(Composite section) {
		// Label in column one, then a single-line text spanning the other two, first filled from
		// appPrefix; its modify listener is built with this form.
		Label label = toolkit.createLabel(section, Messages.AppAttributesSection_7, SWT.WRAP);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layout.horizontalSpan = 1;//必須
		label.setLayoutData(layout);
		appPrefixText = toolkit.createText(section, appPrefix, SWT.SINGLE |SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		appPrefixText.setLayoutData(gd);
		appPrefixText.addModifyListener(new VersionModifyListener(this));
	}
	private void addTopPagePathRow(Composite section) {
		Label label = toolkit.createLabel(section, Messages.AppAttributesSection_8, SWT.WRAP);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layout.horizontalSpan = 1;//必須
		label.setLayoutData(layout);
		topPagePathText = toolkit.createText(section, topPagePath, SWT.SINGLE |SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		topPagePathText.setLayoutData(gd);
		topPagePathText.addModifyListener(new DescriptionModifyListener(this));
	}
	private void addTopPageUrlRow(Composite section) {
		Label label = toolkit.createLabel(section, Messages.AppAttributesSection_9, SWT.WRAP);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layout.horizontalSpan = 1;//必須
		label.setLayoutData(layout);
		// Read-only and with no modify listener; its content comes only from updateTopPageUrl.
		topPageUrlText = toolkit.createText(section, topPageUrl, SWT.SINGLE |SWT.BORDER|SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);//横1行限定
		gd.horizontalSpan = 2;
		topPageUrlText.setLayoutData(gd);
		topPageUrlText.setEditable(false);
		topPageUrlText.setRedraw(true);
	}
	private void addMenuUrlRow(Composite section) {
		Label label = toolkit.createLabel(section, Messages.AppAttributesSection_35, SWT.WRAP);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layout.horizontalSpan = 1;//必須
		label.setLayoutData(layout);
		// Made non-editable after creation and given no modify listener, so only updateMenuUrl
		// fills it.
		menuUrlText = toolkit.createText(section, menuUrl, SWT.SINGLE |SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		menuUrlText.setLayoutData(gd);
		menuUrlText.setEditable(false);
		menuUrlText.setRedraw(true);
	}
	private void addMenuPathRow(Composite section) {
		Label label = toolkit.createLabel(section, Messages.AppAttributesSection_36, SWT.WRAP);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layout.horizontalSpan = 1;//必須
		label.setLayoutData(layout);
		menuPathText = toolkit.createText(section, menuPath, SWT.SINGLE |SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		menuPathText.setLayoutData(gd);
		menuPathText.addModifyListener(new PathModifyListener(this));
	}
	private void addLoginRow(Composite section) {
		GridData buttonGridData = new GridData(GridData.FILL_HORIZONTAL);
		buttonGridData.horizontalSpan = 3;//必須
		// The checkbox spans all three columns, so the label and URL text below start a new grid
		// row.
		loginButton = new Button(section, SWT.CHECK);
		loginButton.setLayoutData(buttonGridData);
		loginButton.setText(Messages.AppAttributesSection_10);
		loginButton.setSelection(loginEnabled);
		loginButton.addSelectionListener(new ToggleSelectionListener(this));

		GridData labelGD = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		labelGD.horizontalSpan = 1;

		Label dummy = new Label(section,SWT.NONE);
		dummy.setText(Messages.AppAttributesSection_11);
		dummy.setLayoutData(labelGD);

		GridData textGD = new GridData(GridData.FILL_HORIZONTAL);
		textGD.horizontalSpan = 2;

		loginUrlText = toolkit.createText(section, loginUrl, SWT.SINGLE |SWT.BORDER);
		loginUrlText.setLayoutData(textGD);
		loginUrlText.setText(loginUrl);
		// The URL box is enabled only if loginEnabled already holds; refreshWidgets sets both the
		// checkbox and the enabled state again after a load.
		loginUrlText.setEnabled(loginEnabled);
		loginUrlText.addModifyListener(new CommonValidateModifyListener(this));
	}
	private void addPackageFileRow(Composite group){
		//ApplicationPackageグループ
		Label label = toolkit.createLabel(group, Messages.AppAttributesSection_25, SWT.WRAP);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layout.horizontalSpan = 1;
		layout.horizontalIndent = INDENT_WIDTH;
		label.setLayoutData(layout);
		packageFileText = toolkit.createText(group, packageFileName, SWT.SINGLE |SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		packageFileText.setLayoutData(gd);
		packageFileText.addModifyListener(new CommonNameModifyListener(this));
	}
	private void addAppCodeRow(Composite group){
		Label label = toolkit.createLabel(group, Messages.AppAttributesSection_26, SWT.WRAP);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layout.horizontalSpan = 1;
		layout.horizontalIndent = INDENT_WIDTH;
		label.setLayoutData(layout);
		appCodeText = toolkit.createText(group, appCodeFile, SWT.SINGLE |SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The text takes a single column so the browse button fits in the third.
		gd.horizontalSpan = 1;
		appCodeText.setLayoutData(gd);
		appCodeText.addModifyListener(new AppValidateModifyListener(this));
		// The shell of the group's parent is handed to the browse listener along with this form.
		final Shell shell = group.getParent().getShell();
		//参照ボタン生成
		final Button button = toolkit.createButton(group, Messages.AppAttributesSection_27, SWT.PUSH);
		layout = new GridData(GridData.HORIZONTAL_ALIGN_END);
		layout.horizontalSpan = 1;
		// -1 is SWT.DEFAULT, so the width hint is the button's preferred width.
		layout.widthHint = button.computeSize(-1, -1).x;
		button.setLayoutData(layout);
		//ボタンイベントアダプタの設定
		button.addSelectionListener(new AppFileBrowseListener(this, shell));
	}
	private void addVersionRow(Composite group){
		Label label = toolkit.createLabel(group, Messages.AppAttributesSection_28, SWT.WRAP);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layout.horizontalSpan = 1;
		layout.horizontalIndent = INDENT_WIDTH;
		label.setLayoutData(layout);
		versionText = toolkit.createText(group, applicationVersion, SWT.SINGLE|SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		versionText.setLayoutData(gd);
		versionText.addModifyListener(new AppNameModifyListener(this));
	}
	private void addAvailableDaysRow(Composite group){
		Label label = toolkit.createLabel(group, Messages.AppAttributesSection_29, SWT.WRAP);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layout.horizontalSpan = 1;
		layout.horizontalIndent = INDENT_WIDTH;
		label.setLayoutData(layout);
		availableDaysText = toolkit.createText(group, availableDays, SWT.SINGLE |SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		availableDaysText.setLayoutData(gd);
		availableDaysText.addModifyListener(new DirectoryModifyListener(this));
	}
	private void addTrialCountRow(Composite group){
		Label label = toolkit.createLabel(group, Messages.AppAttributesSection_30, SWT.WRAP);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layout.horizontalSpan = 1;
		layout.horizontalIndent = INDENT_WIDTH;
		label.setLayoutData(layout);
		trialCountText = toolkit.createText(group, trialCount, SWT.SINGLE |SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		trialCountText.setLayoutData(gd);
		trialCountText.addModifyListener(new ConfigTextListener(this));
	}
	private void addActivationRow(Composite group){
		Label label = toolkit.createLabel(group, Messages.AppAttributesSection_31, SWT.WRAP);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layout.horizontalSpan = 1;
		layout.horizontalIndent = INDENT_WIDTH;
		label.setLayoutData(layout);
		//Use a combo for multiple choice
		activationCombo = new Combo(group, SWT.DROP_DOWN|SWT.READ_ONLY|SWT.BORDER);
		activationCombo.setItems(activationOptions);
		// Selecting the first item and setting activationRequired to activationOnLabel overwrites
		// any value loaded earlier.
		activationCombo.select(0);
		activationRequired = activationOnLabel;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		activationCombo.setLayoutData(gd);
		activationCombo.addSelectionListener(new ActionSelectionListener(this));
	}
	private void addLaunchTypeRow(Composite group){
		Label label = toolkit.createLabel(group, Messages.AppAttributesSection_32, SWT.WRAP);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layout.horizontalSpan = 1;
		layout.horizontalIndent = INDENT_WIDTH;
		label.setLayoutData(layout);
		//Use a combo for multiple choice
		launchCombo = new Combo(group, SWT.DROP_DOWN|SWT.READ_ONLY|SWT.BORDER);
		launchCombo.setItems(launchOptions);
		// Likewise the launch type is forced to launchWebLabel whenever the row is built.
		launchCombo.select(0);
		launchType = launchWebLabel;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		launchCombo.setLayoutData(gd);
		launchCombo.addSelectionListener(new SelectionListenerPage(this));
	}
	private void addCommonFileRow(Composite group) {
		//Location of common file グループの構築
		Label label = new Label(group, SWT.WRAP);
		label.setText(Messages.CommonPropsSection_5);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		layout.horizontalSpan = 1;//必須
		layout.horizontalIndent = INDENT_WIDTH;
		label.setLayoutData(layout);
		// Built with plain SWT rather than the toolkit and created empty; refreshWidgets later
		// writes devPackageFile into it.
		devPackageText = new Text(group, SWT.SINGLE |SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		devPackageText.setLayoutData(gd);
		devPackageText.addModifyListener(new ValueTextListener(this));
		final Shell shell = group.getParent().getShell();
		//参照ボタン生成
		final Button button = new Button(group, SWT.PUSH);
		button.setText(Messages.CommonPropsSection_6);
		layout = new GridData(GridData.HORIZONTAL_ALIGN_END);
		layout.horizontalSpan = 1;
		layout.widthHint = button.computeSize(-1, -1).x;
		button.setLayoutData(layout);
		// ボタンイベントアダプタの設定
		button.addSelectionListener(new CommonFileBrowseListener(this, shell));
	}
	protected boolean isAppDirty() {
		return appDirty;
	}
	protected boolean isCommonDirty() {
		return commonDirty;
	}
	/**
	 * Only a change to dirty notifies the managed form; clearing the flag sends no notification.
	 */
	protected void setAppDirty(boolean dirty){
		this.appDirty = dirty;
		if(appDirty){
			managedForm.dirtyStateChanged();
		}
	}
	protected void setCommonDirty(boolean dirty){
		this.commonDirty = dirty;
		if(commonDirty){
			managedForm.dirtyStateChanged();
		}
	}
	protected boolean isDirty(){
		boolean dirty = false;
		if(this.isAppDirty()){
			dirty = true;
		}
		if(this.isCommonDirty()){
			dirty = true;
		}
		return dirty;
	}
	/**
	 * ストアへ値の同期を行う。
	 */
	protected String toPropertiesText(String source){
		// Starting from the given text keeps any keys this form does not manage; ten keys are then
		// overwritten from the fields, plus loginurl. appPrefix, topPageUrl and menuUrl are not
		// written, and loginurl is saved as "" whenever the checkbox is off.
		PropertyStore store = new PropertyStore(source);
		store.load();
		store.setValue("toppagepath", topPagePath);
		store.setValue("menupath", menuPath);
		store.setValue("packageFileName", packageFileName);
		store.setValue("appcodefile", appCodeFile);
		store.setValue("applicationVersion", applicationVersion);
		store.setValue("availableDays", availableDays);
		store.setValue("trialCount", trialCount);
		store.setValue("activationRequired", activationRequired);
		store.setValue("launchType", launchType);
		store.setValue("devpkgfile", devPackageFile);
		if(loginEnabled){
			store.setValue("loginurl", loginUrl);
		}else{
			store.setValue("loginurl", "");
		}

		return store.toText();
	}
	/**
	 * ストアから値への同期を行う。
	 */
	protected void fromPropertiesText(String source){
		// Only the fields change here; refreshWidgets must run afterwards to show them. Absent
		// keys come back as "", so the length checks below do not meet null.
		PropertyStore store = new PropertyStore(source);
		store.load();
		topPagePath =store.getValue("toppagepath");
		menuPath =store.getValue("menupath");
		loginUrl =store.getValue("loginurl");
		packageFileName =store.getValue("packageFileName");
		appCodeFile =store.getValue("appcodefile");
		applicationVersion =store.getValue("applicationVersion");
		availableDays =store.getValue("availableDays");
		trialCount =store.getValue("trialCount");
		devPackageFile =store.getValue("devpkgfile");
		String activation =store.getValue("activationRequired");
		String lType =store.getValue("launchType");

		if(loginUrl.length() > 0){
			loginEnabled = true;
		}else{
			loginEnabled = false;
		}
		// Matching ignores case: a stored value equal to activationOnLabel ignoring case becomes
		// that label, "" stays empty, and any other text becomes customValue, so refreshWidgets
		// shows the placeholder item.
		if(activation.equalsIgnoreCase(activationOnLabel)){
			activationRequired = activationOnLabel;
		}else if(activation.equalsIgnoreCase(activationOffLabel)){
			activationRequired = activationOffLabel;
		}else if(activation.length() == 0){
			activationRequired = "";
		}else{
			activationRequired = customValue;
		}
		// Same three-way mapping for the launch type, against the web and native labels.
		if(lType.equalsIgnoreCase(launchWebLabel)){
			launchType = launchWebLabel;
		}else if(lType.equalsIgnoreCase(launchNativeLabel)){
			launchType = launchNativeLabel;
		}else if(lType.length() == 0){
			launchType = "";
		}else{
			launchType = customValue;
		}
	}
	/**
	 * web.xmlからの初期値の同期
	 * @param source
	 */
	protected void setPrefixFromString(String source){
		// Only the field changes; the prefix box and the URLs are brought up to date by
		// refreshWidgets.
		WebAppContextXml xml = new WebAppContextXml(source);
		appPrefix = xml.getContextPath();

	}
	/**
	 * Updates the field, the prefix box and the top-page URL, but not the menu URL.
	 */
	protected void setAppPrefix(String value) {
		appPrefix = value;
		appPrefixText.setText(appPrefix);
		updateTopPageUrl();
		owner.refreshAppMessage();
	}
	/**
	 * 値の表現する各ウィジェットの状態更新。
	 */
	protected void refreshWidgets(){
		// Each widget is written only when its text differs from the field, since SWT Text.setText
		// raises a Modify event on every call; unchanged boxes therefore do not wake their
		// listeners.
		String value = null;
		//AppPrefix
		value = appPrefixText.getText();
		if(!appPrefix.equals(value)){
			appPrefixText.setText(appPrefix);
		}
		//TopPagePath
		value = topPagePathText.getText();
		if(!topPagePath.equals(value)){
			topPagePathText.setText(topPagePath);
		}
		//TopPageURL
		updateTopPageUrl();
		//UrlEnabled
		loginButton.setSelection(loginEnabled);
		loginUrlText.setEnabled(loginEnabled);
		//LoginUrl
		value = loginUrlText.getText();
		if(!loginUrl.equals(value)){
			loginUrlText.setText(loginUrl);
		}
		//MenuPath
		value = menuPathText.getText();
		if(!menuPath.equals(value)){
			menuPathText.setText(menuPath);
		}
		updateMenuUrl();
		//AppCodeFile
		value = appCodeText.getText();
		if(!appCodeFile.equals(value)){
			appCodeText.setText(appCodeFile);
		}
		//DevPackageFile
		value = devPackageText.getText();
		if(!devPackageFile.equals(value)){
			devPackageText.setText(devPackageFile);
		}
		//PackageFileName
		value = packageFileText.getText();
		if(!packageFileName.equals(value)){
			packageFileText.setText(packageFileName);
		}
		//AppCodeFile
		value = appCodeText.getText();
		if(!appCodeFile.equals(value)){
			appCodeText.setText(appCodeFile);
		}
		//ApplicationVersion
		value = versionText.getText();
		if(!applicationVersion.equals(value)){
			versionText.setText(applicationVersion);
		}
		//AvailableDays
		value = availableDaysText.getText();
		if(!availableDays.equals(value)){
			availableDaysText.setText(availableDays);
		}
		//TrialCount
		value = trialCountText.getText();
		if(!trialCount.equals(value)){
			trialCountText.setText(trialCount);
		}
		//ActivationCombo
		if(activationRequired.equals(customValue)){
			if(-1 == activationCombo.indexOf(customValue)){
				activationCombo.add(customValue);
			}
		}else{
			if(-1 != activationCombo.indexOf(customValue)){
				activationCombo.remove(customValue);
			}
		}
		if(activationRequired.length() > 0){
			activationCombo.setText(activationRequired);
		}else{
			activationCombo.setText(emptyLabel);
		}
		//LaunchTypeCombo
		if(launchType.equals(customValue)){
			if(-1 == launchCombo.indexOf(customValue)){
				launchCombo.add(customValue);
			}
		}else{
			if(-1 != launchCombo.indexOf(customValue)){
				launchCombo.remove(customValue);
			}
		}
		if(launchType.length() > 0){
			launchCombo.setText(launchType);
		}else{
			launchCombo.setText(emptyLabel);
		}

		//オーナーへ更新命令
		owner.refreshMessages();
	}
	/**
	 * 配置先頭ウィジットにフォーカスを設定する。
	 */
	protected void setInitialFocus(){
		// The null check lets this run before the attributes section has been built.
		if(this.appPrefixText != null){
			this.appPrefixText.setFocus();
		}
	}
	/**
	 * プロジェクトからの読み込みを行う。
	 */
	protected void loadFromProject(IProject project){
		// Both files are optional, and a missing one leaves the current fields as they are. The
		// properties are read first and the prefix second, then refreshWidgets shows both, so both
		// sections must already exist.
		IFile appfile = project.getFile("common.properties");
		IFolder folder = project.getFolder("WEB-INF");
		IFile xmlfile = folder.getFile("web.xml");
		try {
			//アプリ登録情報/プライベートリソース領域から用意されたコモンプロパティの
			// ロードを行う
			if(appfile.exists()){
				PropsFileReader propsFileReader = new PropsFileReader(appfile);
				String data = propsFileReader.read();
				fromPropertiesText(data);
			}
			//ウェブ登録情報からプレフィクスを抽出
			if(xmlfile.exists()){
				PropsFileReader xmlFileReader = new PropsFileReader(xmlfile);
				String text = xmlFileReader.read();
				setPrefixFromString(text);
			}
			//グラフィック更新
			refreshWidgets();
		} catch (IOException e) {
			// After a read error the trace is printed and refreshWidgets is skipped, so the
			// widgets do not show any fields that were already loaded.
			e.printStackTrace();
		}
	}
}
