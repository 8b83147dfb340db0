/*
 * Builds the packaging step of a wizard. On it the user sets an output directory and a package
 * file name and, outside dev mode, picks an application code source: a chosen .acd file or one of
 * five bundled templates. Edits to the name field, the template combo box and the radio buttons
 * each call build(), which passes the current values to Packager.checkInput and reports the answer
 * through host.setPageValid. The radio and combo listeners keep appCodePath current, and
 * loadAppCode later hands that path to the host's loader. The static block fills templates before
 * any instance exists, so the listeners can index it.
 */
package jp.co.tellatro.packagingTool.UI;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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

import jp.co.tellatro.packagingTool.UI.component.FileChooserPanel;
import jp.co.tellatro.packagingTool.UI.component.MessageDialog;
import jp.co.tellatro.packagingTool.core.Packager;
import jp.co.tellatro.packagingTool.util.FileNameUtil;
import jp.co.tellatro.packagingTool.util.LabelUtil;
import jp.co.tellatro.packagingTool.util.Messages;
import jp.co.tellatro.packagingTool.util.SpringUtilities;

public final class PackPage extends WizardPage
{
    /**
     * Page title shared by every instance; it is read in the constructor's super call, which is
     * why it is static and set in the static block.
     */
    private static String alias;
    /**
     * Resource paths of the bundled templates; position i matches combo index i, so both listeners
     * look them up with getSelectedIndex().
     */
    private static List<String> templates;
    /**
     * Path handed to the loader; it holds an absolute .acd path, a template resource path, or
     * empty when the chosen file fails the .acd check.
     */
    private String appCodePath;
    private boolean devMode;
    private JRadioButton templateRadio;
    private JRadioButton officialRadio;
    private FileChooserPanel appCodeButton;
    private FileChooserPanel outputButton;
    private JTextField packNameField;
    private JComboBox templateCombo;
    /**
     * Passed unchanged to the packager input checks and reported by isDirty.
     */
    boolean dirty;
    PackWizard host;
    private Packager packager;
    private boolean simpleMode;
    
    public PackPage(PackWizard host) {
        super(PackPage.alias);
        this.appCodePath = "";
        this.dirty = false;
        this.simpleMode = false;
        this.host = host;
        this.packager = new Packager(host);
        this.simpleMode = false;
        if (this.simpleMode) {
            // Reduced layout: only output directory and package file name
            final String outputDir = this.host.config.outputDir;
            final String substring = this.host.packFileName.replace(".pkg", "");
            final JPanel panel = new JPanel(new SpringLayout());
            panel.setBorder(new TitledBorder(Messages.get("packpage_mod_contants")));
            final JPanel panel2 = new JPanel(new SpringLayout());
            panel2.add(new JLabel(Messages.get("packpage_jl_devpkg")));
            panel2.add(new JLabel(this.getPackageName()));
            // In this layout host.packFileName loses its .pkg suffix, and the field listeners
            // below keep it equal to the field text.
            this.host.packFileName = substring;
            panel2.add(new JLabel(Messages.get("packpage_jl_offapp")));
            panel2.add(new JLabel(""));
            panel2.add(new JLabel("Output Directory: "));
            this.outputButton = new VClosure6(this, outputDir, true, null, true, true, Messages.get("fcdia_title_outdir"));
            this.outputButton.setName("packpage_output_filebutton");
            this.outputButton.setChooserMnemonic(82);
            this.packNameField = new JTextField(substring);
            this.packNameField.setName("packpage_packname_textfield");
            this.packNameField.getDocument().addDocumentListener(new DocumentListener() {
                public final void insertUpdate(final DocumentEvent documentEvent) {
                    host.setPageValid(build());
                    if (PackPage.this.simpleMode) {
                        host.packFileName = packNameField.getText();
                    }
                }
                
                public final void removeUpdate(final DocumentEvent documentEvent) {
                    host.setPageValid(build());
                    if (PackPage.this.simpleMode) {
                        host.packFileName = packNameField.getText();
                    }
                }
                
                public final void changedUpdate(final DocumentEvent documentEvent) {
                }
            });
            panel2.add(this.outputButton);
            panel2.add(new JLabel("Package File Name: "));
            panel2.add(this.packNameField);
            SpringUtilities.makeCompactGrid(panel2, 4, 2, 3, 3, 5, 5);
            panel.add(panel2);
            SpringUtilities.makeCompactGrid(panel, 1, 1, 3, 3, 0, 0);
            this.add(panel, "North");
            return;
        }
        // devMode decides the layout below: it adds two read-only name rows to the contents grid
        // and leaves out the application code panel.
        this.devMode = this.host.config.devMode;
        final String outputDir2 = this.host.config.outputDir;
        this.outputButton = new VClosure3(this, outputDir2, true, null, true, true, Messages.get("fcdia_title_outdir"));
        this.outputButton.setName("packpage_output_filebutton");
        this.outputButton.setChooserMnemonic(82);
        // Pre-filled with the normalized packageFileName property from the host config.
        this.packNameField = new JTextField(this.getPackageName());
        this.packNameField.setName("packpage_packname_textfield");
        // Typing or deleting revalidates the page at once; only insertions and removals matter for
        // validation, so changedUpdate does nothing.
        this.packNameField.getDocument().addDocumentListener(new DocumentListener() {
            public final void insertUpdate(final DocumentEvent documentEvent) {
                host.setPageValid(build());
            }
            
            public final void removeUpdate(final DocumentEvent documentEvent) {
                host.setPageValid(build());
            }
            
            public final void changedUpdate(final DocumentEvent documentEvent) {
            }
        });
        final JPanel panel3 = new JPanel(new SpringLayout());
        panel3.setBorder(new TitledBorder(Messages.get("packpage_mod_contants")));
        final JPanel panel4 = new JPanel(new SpringLayout());
        // In dev mode the file names of the configured dev package and official application code
        // are shown read-only above the editable rows.
        if (this.devMode) {
            panel4.add(new JLabel(Messages.get("packpage_jl_devpkg")));
            panel4.add(new JLabel(new File(this.host.config.devPackagePath).getName()));
            panel4.add(new JLabel(Messages.get("packpage_jl_offapp")));
            panel4.add(new JLabel(new File(this.host.config.officialAppCodePath).getName()));
        }
        panel4.add(LabelUtil.createLabel(Messages.get("packpage_jl_outputdir"), 79, this.outputButton.pathField));
        panel4.add(this.outputButton);
        panel4.add(LabelUtil.createLabel(Messages.get("packpage_jl_pkgfilename"), 80, this.packNameField));
        panel4.add(this.packNameField);
        // The row count must match the components added: 4 label-value rows in dev mode (two info
        // rows plus output and name), otherwise 2.
        if (this.devMode) {
            SpringUtilities.makeCompactGrid(panel4, 4, 2, 3, 3, 5, 5);
        }
        else {
            SpringUtilities.makeCompactGrid(panel4, 2, 2, 3, 3, 5, 5);
        }
        panel3.add(panel4);
        SpringUtilities.makeCompactGrid(panel3, 1, 1, 3, 3, 0, 0);
        final JPanel panel5 = new JPanel(new SpringLayout());
        panel5.setBorder(new TitledBorder(Messages.get("packpage_mod_appcode")));
        this.appCodeButton = new VClosure(this, "", false, Messages.getArray("jf_filter_applcode_arr2"), false, false, Messages.get("fcdia_title_appcode"));
        this.appCodeButton.setName("packpage_officalappcod_filebutton");
        this.appCodeButton.setChooserMnemonic(87);
        // The path cannot be typed, so updateAppCodePath gets it only from the chooser's selected
        // file.
        this.appCodeButton.setPathEditable(false);
        this.templateCombo = new JComboBox(Messages.getArray("packpage_jcb_tempappcode_arr5"));
        this.templateCombo.setName("packpage_tempappcode_cbox");
        this.templateCombo.setPreferredSize(new Dimension(40, 20));
        // Value 1 is ItemEvent.SELECTED; a combo change fires DESELECTED for the old item and
        // SELECTED for the new one, so only the latter updates appCodePath, while both revalidate.
        this.templateCombo.addItemListener(new ItemListener() {
            public final void itemStateChanged(final ItemEvent itemEvent) {
                if (itemEvent.getStateChange() == 1) {
                    appCodePath = PackPage.templates.get(templateCombo.getSelectedIndex());
                    final StringBuilder sb = new StringBuilder("Temp Sel itemStateChanged:");
                    sb.append(appCodePath);
                }
                host.setPageValid(build());
            }
        });
        final JPanel panel6 = new JPanel(new SpringLayout());
        panel6.add(this.appCodeButton);
        SpringUtilities.makeCompactGrid(panel6, 1, 1, 10, 3, 5, 5);
        // Grouping makes the radios exclusive, so the one shared listener only needs to react to
        // the button that becomes selected.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.officialRadio = new JRadioButton(Messages.get("packpage_jr_officode")));
        this.officialRadio.setName("packpage_offiappcode_rbutton");
        this.officialRadio.setMnemonic('F');
        buttonGroup.add(this.templateRadio = new JRadioButton(Messages.get("packpage_jr_tempcode")));
        this.templateRadio.setName("packpage_tempappcode_rbutton");
        this.templateRadio.setMnemonic('T');
        // Selected before any listener is attached, so this runs no listener; the start-up choice
        // is settled at the end of the constructor.
        this.officialRadio.setSelected(true);
        final JPanel panel7 = new JPanel(new SpringLayout());
        final ItemListener itemListener = new ItemListener() {
            public final void itemStateChanged(final ItemEvent itemEvent) {
                final Object source = itemEvent.getSource();
                final int stateChange = itemEvent.getStateChange();
                // Selecting the official radio enables the file chooser, disables the combo and
                // re-reads the chosen file. Selecting the template radio does the reverse and
                // takes the path of the combo's current template, e.g. index 2 gives
                // /resource/appcode/template3.acd. Deselection events only revalidate.
                if (source == officialRadio) {
                    if (stateChange == 1) {
                        appCodeButton.setChooserEnabled(true);
                        templateCombo.setEnabled(false);
                        updateAppCodePath();
                        final StringBuilder sb = new StringBuilder("appCodePath offAppCodeRB:");
                        sb.append(appCodePath);
                    }
                }
                else if (source == templateRadio && stateChange == 1) {
                    templateCombo.setEnabled(true);
                    appCodeButton.setChooserEnabled(false);
                    appCodePath = PackPage.templates.get(templateCombo.getSelectedIndex());
                    final StringBuilder sb2 = new StringBuilder("appCodePath templateAppCodeRB:");
                    sb2.append(appCodePath);
                }
                host.setPageValid(build());
            }
        };
        this.officialRadio.addItemListener(itemListener);
        this.templateRadio.addItemListener(itemListener);
        final JPanel panel8 = new JPanel(new SpringLayout());
        panel8.add(new JLabel("Select a template Application Code:"));
        panel8.add(this.templateCombo);
        SpringUtilities.makeCompactGrid(panel8, 1, 2, 0, 0, 5, 5);
        panel7.add(this.officialRadio);
        panel7.add(panel6);
        panel7.add(this.templateRadio);
        panel7.add(panel8);
        SpringUtilities.makeCompactGrid(panel7, 4, 1, 0, 0, 5, 5);
        panel5.add(panel7);
        SpringUtilities.makeCompactGrid(panel5, 1, 1, 3, 3, 0, 0);
        // The outer grid has one row for the contents panel, plus one for the application code
        // panel outside dev mode.
        final int n = 1;
        final JPanel panel9 = new JPanel(new SpringLayout());
        panel9.add(panel3);
        int n2 = n;
        if (!this.devMode) {
            panel9.add(panel5);
            n2 = n + 1;
        }
        SpringUtilities.makeCompactGrid(panel9, n2, 1, 3, 5, 0, 10);
        this.add(panel9, "North");
        // With no configured official code, selecting the template radio fires the listener, which
        // switches to templates and sets appCodePath from the combo's current index, e.g. index 0
        // gives template1.acd.
        final String officialAppCodePath = this.host.config.officialAppCodePath;
        if (officialAppCodePath == null || "".equals(officialAppCodePath.trim())) {
            this.templateRadio.setSelected(true);
            return;
        }
        // The official radio is already selected, so this fires no event; the combo is therefore
        // disabled by hand and the configured path placed in the chooser.
        this.officialRadio.setSelected(true);
        this.templateCombo.setEnabled(false);
        this.appCodeButton.setPath(officialAppCodePath);
    }
    
    /**
     * Accepts the chooser's selection only when its name ends in .acd, case-sensitively. A file
     * named app.acd becomes its absolute path, while app.ACD, no selection or any other file
     * leaves appCodePath empty, and that empty value then goes to the packager check.
     */
    final void updateAppCodePath() {
        final File selectedFile = this.appCodeButton.getSelectedFile();
        boolean b = false;
        if (selectedFile != null) {
            if (selectedFile.getName().endsWith(".acd")) {
                b = true;
            }
        }
        if (b) {
            this.appCodePath = selectedFile.getAbsolutePath();
        }
        else {
            this.appCodePath = "";
        }
        final StringBuilder sb = new StringBuilder("setAppCodeText#Selected Appl Code Path : ");
        sb.append(this.appCodePath);
    }
    
    /**
     * Returns the chooser's path as shown, untrimmed, unlike the trimmed value that build()
     * validates.
     */
    final String getOutputDir() {
        return this.outputButton.getPath();
    }
    
    /**
     * Recomputes validity on each call rather than caching it, using the same check the listeners
     * run.
     */
    @Override
    public final boolean isPageValid() {
        return this.build();
    }
    
    @Override
    public final String getAlias() {
        return PackPage.alias;
    }
    
    @Override
    public final String getDescription() {
        return Messages.get("packpage_subdes");
    }
    
    @Override
    final boolean isDirty() {
        return this.dirty;
    }
    
    /**
     * Validation is left entirely to Packager: it gets the output path trimmed of surrounding
     * blanks, the package name as typed, appCodePath and the dirty flag. In simple mode the app
     * code path is not passed.
     */
    @Override
    public final boolean build() {
        if (!this.simpleMode) {
            return this.packager.checkInput(this.outputButton.getPath().trim(), this.packNameField.getText(), this.appCodePath, this.dirty);
        }
        return this.packager.checkSimpleInput(this.outputButton.getPath().trim(), this.packNameField.getText(), this.dirty);
    }
    
    /**
     * Returns the raw field text, the same untrimmed value build() validates.
     */
    final String getPackName() {
        return this.packNameField.getText();
    }
    
    /**
     * Loads appCodePath through the host's loader. Any exception shows a read error, clears the
     * chooser path and returns false. In simple mode nothing is loaded and the result is true.
     */
    @Override
    final boolean loadAppCode() {
        boolean b = true;
        final AppCodeLoader loader = this.host.loader;
        try {
            if (!this.simpleMode) {
                loader.load(this.appCodePath);
            }
        }
        catch (Exception ex) {
            MessageDialog.showError(Messages.get("packpage_readerror_appcode"), this.host);
            this.appCodeButton.setPath("");
            b = false;
        }
        return b;
    }
    
    /**
     * Picks the name source by mode, the host's current file name in simple mode or the
     * packageFileName config property otherwise, and passes it through FileNameUtil.normalize.
     */
    private String getPackageName() {
        String s;
        if (this.simpleMode) {
            s = this.host.packFileName;
        }
        else {
            s = (String) this.host.config.properties.get("packageFileName");
        }
        return FileNameUtil.normalize(s);
    }
    
    static {
        // Runs once at class load, before any constructor reads alias or any listener indexes
        // templates.
        alias = Messages.get("packpage_alias");
        // Bundled template application codes, indexed like the template combo box
        PackPage.templates = new Vector<>(5);
        // Builds template1.acd through template5.acd under /resource/appcode, at indices 0 to 4.
        for (int i = 1; i <= 5; ++i) {
            PackPage.templates.add("/resource/appcode/template" + i + ".acd");
        }
    }
}
