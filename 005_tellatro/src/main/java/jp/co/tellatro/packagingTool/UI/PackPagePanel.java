/*
 * Builds the packaging wizard page where the user picks an output directory and a package file
 * name. When no developer package is configured, the page also offers an application code source:
 * either a chosen .acd file or one of five bundled templates. Each input's listener recomputes
 * canProceed and passes the result to the frame's Next button, so the page's validity follows
 * every edit. The chosen code path is kept in appCodePath, which the file button, template combo
 * and radio listeners all overwrite. canProceed gives appCodePath to the FileChecker, and
 * isSkippable gives it to the frame's application list page, clearing the file button if that page
 * throws.
 */
package jp.co.tellatro.packagingTool.UI;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import jp.co.tellatro.packagingTool.UI.components.ConfirmDialog;
import jp.co.tellatro.packagingTool.UI.components.SelectablePanel;
import jp.co.tellatro.packagingTool.check.FileChecker;
import jp.co.tellatro.packagingTool.util.DataUtil;
import jp.co.tellatro.packagingTool.util.ResourceUtil;
import jp.co.tellatro.packagingTool.util.SpringLayoutUtil;
import jp.co.tellatro.packagingTool.util.SwingUtil;

public final class PackPagePanel extends ToolPanel {
  /**
   * Loaded once from resources; used as the panel name passed to the ToolPanel constructor and
   * returned as the help text.
   */
  private static String pageAlias = ResourceUtil.getString("packpage_alias");
  /**
   * Bundled template resource paths, filled by the static block in order, so template combo index
   * i maps to entry i, for example index 2 to "/resource/appcode/template3.acd".
   */
  private static List templatePaths = new Vector(5);

  static {
    int i = 1;
    while (true) {
      if (i > 5) {
        break;
      }
      String s = "/resource/appcode/template" + i + ".acd";
      templatePaths.add(s);
      i++;
    }
  }

  /**
   * Owning frame, read for its config, title and appPage, and called to enable or disable the Next
   * button.
   */
  PackToolFrame packager;
  /**
   * Either the absolute path of a picked .acd file or a bundled template resource path; empty
   * until a source is chosen or when the picked file is not an .acd.
   */
  private String appCodePath = "";
  /**
   * Passed to both validator calls and returned by isOptional; nothing in this class sets it.
   */
  boolean forceRebuild = false;
  /**
   * Copied from config.genPublicPack in the constructor; decides both the grid rows and whether
   * the app code panel is shown.
   */
  private boolean hasDevPackage;
  private SelectablePanel outputDirButton;
  private JTextField packNameField;
  private JComboBox templateCombo;
  private SelectablePanel appCodeButton;
  private JRadioButton officialRadio;
  private JRadioButton templateRadio;
  /**
   * Built with the frame and consulted by canProceed for every validity check.
   */
  private FileChecker validator;
  private boolean modMode = false;

  public PackPagePanel(PackToolFrame frame) {
    super(pageAlias);
    // frame is the main frame of this application.
    this.packager = frame;
    this.validator = new FileChecker(frame);
    modMode = false;
    if (modMode) {
      final PackPagePanel _this = this;
      String outputDir = packager.config.outputDir;
      String outPackName = packager.title;
      outPackName = outPackName.replace(".pkg", "");
      JPanel contentsPanel = new JPanel(new SpringLayout());
      contentsPanel.setBorder(new TitledBorder(ResourceUtil.getString("packpage_mod_contants")));
      JPanel contentsGrid = new JPanel(new SpringLayout());
      JLabel devPackLabel = new JLabel(ResourceUtil.getString("packpage_jl_devpkg"));
      JLabel devPackNameLabel = new JLabel(this.getDefaultPackName());
      packager.title = outPackName;
      JLabel appCodeLabel = new JLabel(ResourceUtil.getString("packpage_jl_offapp"));
      JLabel appCodeNameLabel = new JLabel("");
      contentsGrid.add(devPackLabel);
      contentsGrid.add(devPackNameLabel);
      contentsGrid.add(appCodeLabel);
      contentsGrid.add(appCodeNameLabel);
      contentsGrid.add(new JLabel("Output Directory: "));
      outputDirButton = new SelectablePanel(outputDir, true, null, true, true, ResourceUtil.getString("fcdia_title_outdir")) {
        @Override
        public final void onPathChanged() {
          _this.getOutputDir();
          _this.packager.setNextEnabled(_this.canProceed());
        }
      };
      outputDirButton.setName("packpage_output_filebutton");
      int mnemonic = KeyEvent.VK_R;
      outputDirButton.setBrowseMnemonic(mnemonic);
      this.packNameField = new JTextField(outPackName);
      this.packNameField.setName("packpage_packname_textfield");
      Document document = this.packNameField.getDocument();
      document.addDocumentListener(new DocumentListener() {
        public final void changedUpdate(DocumentEvent event) {
        }

        public final void insertUpdate(DocumentEvent event) {
          packager.setNextEnabled(_this.canProceed());
          if (modMode) {
            packager.title = packNameField.getText();
          }
        }

        public final void removeUpdate(DocumentEvent event) {
          packager.setNextEnabled(_this.canProceed());
          if (modMode) {
            packager.title = packNameField.getText();
          }
        }
      });
      contentsGrid.add(this.outputDirButton);
      contentsGrid.add(new JLabel("Package File Name: "));
      contentsGrid.add(this.packNameField);
      SpringLayoutUtil.makeCompactGrid(contentsGrid, 4, 2, 3, 3, 5, 5);
      contentsPanel.add(contentsGrid);
      SpringLayoutUtil.makeCompactGrid(contentsPanel, 1, 1, 3, 3, 0, 0);
      this.add(contentsPanel, "North");
      return;
    }
    final PackPagePanel _this = this;
    // Read once; the layout built below is fixed by this value and is not rebuilt if the config
    // changes later.
    this.hasDevPackage = packager.config.genPublicPack;
    String outputDir = packager.config.outputDir;
    // Starts at the configured output directory; every path change re-runs validation so Next
    // follows the directory's state.
    outputDirButton = new SelectablePanel(outputDir, true, null, true, true, ResourceUtil.getString("fcdia_title_outdir")) {
      @Override
      public final void onPathChanged() {
        _this.packager.setNextEnabled(_this.canProceed());
      }
    };
    outputDirButton.setName("packpage_output_filebutton");
    int mnemonic = KeyEvent.VK_R;
    outputDirButton.setBrowseMnemonic(mnemonic);
    // Prefilled from the install data's package file name; each insert or removal re-runs
    // validation.
    this.packNameField = new JTextField(this.getDefaultPackName());
    this.packNameField.setName("packpage_packname_textfield");
    Document document = this.packNameField.getDocument();
    document.addDocumentListener(new DocumentListener() {
      // Plain text fields report only attribute changes here, which do not alter the name, so
      // nothing needs revalidating.
      public final void changedUpdate(DocumentEvent event) {
      }

      public final void insertUpdate(DocumentEvent event) {
        packager.setNextEnabled(_this.canProceed());
      }

      public final void removeUpdate(DocumentEvent event) {
        packager.setNextEnabled(_this.canProceed());
      }
    });
    JPanel contentsPanel = new JPanel(new SpringLayout());
    contentsPanel.setBorder(new TitledBorder(ResourceUtil.getString("packpage_mod_contants")));
    JPanel contentsGrid = new JPanel(new SpringLayout());
    // Shows only file names, since File.getName drops the directories, for example
    // "/work/dev/sample.pkg" shows as "sample.pkg".
    if (this.hasDevPackage) {
      JLabel devPackLabel = new JLabel(ResourceUtil.getString("packpage_jl_devpkg"));
      JLabel devPackNameLabel = new JLabel((new File(packager.config.devPackName)).getName());
      JLabel appCodeLabel = new JLabel(ResourceUtil.getString("packpage_jl_offapp"));
      JLabel appCodeNameLabel = new JLabel((new File(packager.config.appCodePath)).getName());
      contentsGrid.add(devPackLabel);
      contentsGrid.add(devPackNameLabel);
      contentsGrid.add(appCodeLabel);
      contentsGrid.add(appCodeNameLabel);
    }

    contentsGrid.add(SwingUtil.createLabel(ResourceUtil.getString("packpage_jl_outputdir"), 79, this.outputDirButton.pathField));
    contentsGrid.add(this.outputDirButton);
    contentsGrid.add(SwingUtil.createLabel(ResourceUtil.getString("packpage_jl_pkgfilename"), 80, this.packNameField));
    contentsGrid.add(this.packNameField);
    // Must equal the number of label and field pairs added: output directory and package name make
    // 2, and the two developer package rows raise it to 4.
    int gridRows = 2;
    if (this.hasDevPackage) {
      gridRows = 4;
    }

    SpringLayoutUtil.makeCompactGrid(contentsGrid, gridRows, 2, 3, 3, 5, 5);
    contentsPanel.add(contentsGrid);
    SpringLayoutUtil.makeCompactGrid(contentsPanel, 1, 1, 3, 3, 0, 0);
    JPanel appCodePanel = new JPanel(new SpringLayout());
    appCodePanel.setBorder(new TitledBorder(ResourceUtil.getString("packpage_mod_appcode")));
    // Path field is locked, so the path changes only by browsing or setPath. onPathChanged
    // refreshes appCodePath before validating because canProceed reads appCodePath.
    appCodeButton = new SelectablePanel("", false, ResourceUtil.splitHashComma("jf_filter_applcode_arr2"), false, false, ResourceUtil.getString("fcdia_title_appcode")) {
      @Override
      public final void onPathChanged() {
        _this.updateAppCodeText();
        _this.packager.setNextEnabled(_this.canProceed());
      }
    };
    appCodeButton.setName("packpage_officalappcod_filebutton");
    this.appCodeButton.setBrowseMnemonic(87);
    this.appCodeButton.lockPathField(true);
    this.templateCombo = new JComboBox(ResourceUtil.splitHashComma("packpage_jcb_tempappcode_arr5"));
    this.templateCombo.setName("packpage_tempappcode_cbox");
    this.templateCombo.setPreferredSize(new Dimension(40, 20));
    // Both the deselect and the select events of a change run validation, but only SELECTED
    // updates the path, for example choosing the third entry sets template3.acd.
    ItemListener templateListener = new ItemListener() {
      public final void itemStateChanged(ItemEvent event) {
        int stateChange = event.getStateChange();
        if (stateChange == ItemEvent.SELECTED) {
          appCodePath = (String) templatePaths.get(templateCombo.getSelectedIndex());
          String message = "Temp Sel itemStateChanged:" + appCodePath;
        }
        packager.setNextEnabled(_this.canProceed());
      }
    };
    this.templateCombo.addItemListener(templateListener);
    JPanel appCodeButtonPanel = new JPanel(new SpringLayout());
    appCodeButtonPanel.add(this.appCodeButton);
    SpringLayoutUtil.makeCompactGrid(appCodeButtonPanel, 1, 1, 10, 3, 5, 5);
    ButtonGroup radioGroup = new ButtonGroup();
    this.officialRadio = new JRadioButton(ResourceUtil.getString("packpage_jr_officode"));
    this.officialRadio.setName("packpage_offiappcode_rbutton");
    this.officialRadio.setMnemonic(70);
    this.templateRadio = new JRadioButton(ResourceUtil.getString("packpage_jr_tempcode"));
    this.templateRadio.setName("packpage_tempappcode_rbutton");
    this.templateRadio.setMnemonic(84);
    radioGroup.add(this.officialRadio);
    radioGroup.add(this.templateRadio);
    // Set before the radio listener is attached, so this default fires no listener and appCodePath
    // stays empty here.
    this.officialRadio.setSelected(true);
    JPanel sourcePanel = new JPanel(new SpringLayout());
    // Shared by both radios. Switching also delivers a DESELECTED event from the other button,
    // which changes nothing except re-running validation. Official enables browsing and re-derives
    // the path from the file button; template does the reverse and takes the combo's current
    // template.
    ItemListener radioListener = new ItemListener() {
      public final void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();
        int stateChange = event.getStateChange();
        if (source == officialRadio) {
          if (stateChange == ItemEvent.SELECTED) {
            appCodeButton.setBrowseEnabled(true);
            templateCombo.setEnabled(false);
            updateAppCodeText();
            String message = "appCodePath offAppCodeRB:" + appCodePath;
          }
        } else if (source == templateRadio && stateChange == ItemEvent.SELECTED) {
          templateCombo.setEnabled(true);
          appCodeButton.setBrowseEnabled(false);
          appCodePath = (String) templatePaths.get(templateCombo.getSelectedIndex());
          String message = "appCodePath templateAppCodeRB:" + appCodePath;
        }

        packager.setNextEnabled(_this.canProceed());
      }
    };
    this.officialRadio.addItemListener(radioListener);
    this.templateRadio.addItemListener(radioListener);
    JPanel templatePanel = new JPanel(new SpringLayout());
    templatePanel.add(new JLabel("Select a template Application Code:"));
    templatePanel.add(this.templateCombo);
    SpringLayoutUtil.makeCompactGrid(templatePanel, 1, 2, 0, 0, 5, 5);
    sourcePanel.add(this.officialRadio);
    sourcePanel.add(appCodeButtonPanel);
    sourcePanel.add(this.templateRadio);
    sourcePanel.add(templatePanel);
    SpringLayoutUtil.makeCompactGrid(sourcePanel, 4, 1, 0, 0, 5, 5);
    appCodePanel.add(sourcePanel);
    SpringLayoutUtil.makeCompactGrid(appCodePanel, 1, 1, 3, 3, 0, 0);
    // The contents panel is always a row; the app code panel adds a second row only when there is
    // no developer package.
    int rows = 1;
    JPanel mainPanel = new JPanel(new SpringLayout());
    mainPanel.add(contentsPanel);
    if (!this.hasDevPackage) {
      mainPanel.add(appCodePanel);
      rows++;
    }

    SpringLayoutUtil.makeCompactGrid(mainPanel, rows, 1, 3, 5, 0, 10);
    this.add(mainPanel, "North");
    // A nonblank configured path keeps official selected, which is no state change and fires no
    // listener, so the combo is disabled by hand and the path is loaded into the file button.
    // Otherwise selecting the template radio fires the listener, which takes the template at the
    // combo's current index, which is the first entry when the user has not changed it.
    String officialAppCode = packager.config.appCodePath;
    if (officialAppCode != null && !"".equals(officialAppCode.trim())) {
      this.officialRadio.setSelected(true);
      this.templateCombo.setEnabled(false);
      this.appCodeButton.setPath(officialAppCode);
    } else {
      this.templateRadio.setSelected(true);
    }
  }

  /**
   * Derives appCodePath from the file button. The suffix test is case-sensitive: "app.acd" is kept
   * as an absolute path, while "app.ACD" or no file gives an empty path.
   */
  final void updateAppCodeText() {
    File selectedFile = this.appCodeButton.pathAsFile();
    if (selectedFile != null && selectedFile.getName().endsWith(".acd")) {
      this.appCodePath = selectedFile.getAbsolutePath();
    } else {
      this.appCodePath = "";
    }

    String message = "setAppCodeText#Selected Appl Code Path : " + this.appCodePath;
  }

  /**
   * Returns the path untrimmed, unlike canProceed, which trims it before checking.
   */
  final String getOutputDir() {
    return this.outputDirButton.getPath();
  }

  @Override
  public final boolean canFinish() {
    if (this.canProceed()) {
      return true;
    }
    return false;
  }

  @Override
  public final String getHelpText() {
    return pageAlias;
  }

  @Override
  public final String getTitle() {
    return ResourceUtil.getString("packpage_subdes");
  }

  @Override
  final boolean isOptional() {
    if (this.forceRebuild) {
      return true;
    }
    return false;
  }

  @Override
  public final boolean canProceed() {
    boolean result = false;
    String outputDir;
    if (!modMode) {
      FileChecker checker = this.validator;

      outputDir = this.outputDirButton.getPath().trim();
      result = checker.validatePathWithAppCode(outputDir, this.packNameField.getText(), this.appCodePath, this.forceRebuild);
    } else {
      FileChecker checker = this.validator;

      String modOutputDir = this.outputDirButton.getPath().trim();
      result = checker.validatePath(modOutputDir, this.packNameField.getText(), this.forceRebuild);
    }

    return result;
  }

  final String getPackName() {
    return this.packNameField.getText();
  }

  /**
   * Returns true unless appPage.accept throws. Any exception shows the localized read error,
   * clears the file button and returns false. appCodePath is passed as it stands, even when empty.
   */
  @Override
  final boolean isSkippable() {
    boolean result = true;
    String message = "";
    AppListPage appPage = packager.appPage;

    try {
      if (!modMode) {
        appPage.accept(this.appCodePath);
      }
    } catch (Exception e) {
      message = ResourceUtil.getString("packpage_readerror_appcode");
      ConfirmDialog.showError(message, packager);
      this.appCodeButton.setPath("");
      result = false;
    }

    return result;
  }

  /**
   * The main branch reads the install data's packageFileName entry, casts it to String and passes
   * it through DataUtil.trimToEmpty.
   */
  private String getDefaultPackName() {
    String deviceId;
    if (modMode) {
      deviceId = packager.title;
    } else {
      deviceId = (String) packager.config.insFileData.get("packageFileName");
    }

    return DataUtil.trimToEmpty(deviceId);
  }
}
