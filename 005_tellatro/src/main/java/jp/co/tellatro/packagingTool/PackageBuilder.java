/*
 * Builds the .pkg in steps: check that an application entry exists, pick the output file, pad
 * names and labels to nine languages, stage the jar, install.properties and icon in a temporary
 * folder, zip them, build the header from the finished zip, then write the file header, the
 * application header and the zip. Progress is reported in three steps. The temporary folder is
 * deleted and progress stopped in finally, whether or not the build succeeds. The canonical path
 * of the written package is returned.
 */
package jp.co.tellatro.packagingTool;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.tellatro.packagingTool.UI.PackToolConfig;
import jp.co.tellatro.packagingTool.UI.ProgressUI;
import jp.co.tellatro.packagingTool.util.FileUtil;
import jp.co.tellatro.packagingTool.util.ResourceUtil;

/**
 * Writes the test package (.pkg): a 20-byte package file header, the application header
 * (KsfAppHeader, signed with the SHA-1 of the payload) and from offset 0xFFC the payload, a zip of
 * the jar, the install settings and the application icon.
 */
public class PackageBuilder {
    static final String INSTALL_PROPERTIES = "install.properties";
    /**
     * int, int, short, short, int, int: 4 + 4 + 2 + 2 + 4 + 4 = 20 bytes.
     */
    private static final int FILE_HEADER_LENGTH = 20;
    private static final int LANGUAGES = 9;

    public String buildPackage(PackToolConfig config, ProgressUI progressUI) throws IOException {
        // A null or empty output folder means the current folder.
        String outPath = config.outputDir == null || config.outputDir.equals("") ? "." : config.outputDir;
        // Finish on the first wizard page comes before any application code was read
        if (config.appVoList == null || config.appVoList.isEmpty()) {
            throw new IOException(ResourceUtil.getString("packpage_readerror_appcode"));
        }

        File pkgFile = FileUtil.uniqueFile(new File(outPath), config.outputFileName, ".pkg");
        // Only the first application entry is packaged.
        KsfAppData appData = (KsfAppData) config.appVoList.get(0);
        // Padded before the header is built from appData below.
        appData.setAppName(toLanguages(appData.getAppNames()));
        appData.setButtonLabel(toLanguages(appData.getButtonLabels()));
        if (progressUI != null) {
            progressUI.startProgress(pkgFile.getName(), 3);
        }

        File workDir = Files.createTempDirectory("pkg").toFile();
        try {
            // payload files: the jar, the install settings and the icon
            File jarFile = new File(workDir, new File(config.installFilePath).getName());
            // The jar is named after the file name of installFilePath.
            FileUtil.transfer(config.jarStream, new FileOutputStream(jarFile), true);
            if (config.insFileData != null) {
                Properties properties = new Properties();
                for (Iterator it = config.insFileData.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // Null values are skipped because Properties cannot hold null.
                    if (entry.getValue() != null) {
                        properties.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
                FileUtil.saveProperties(new File(workDir, INSTALL_PROPERTIES).getPath(), properties);
            }
            if (appData.icon != null && appData.icon.length > 0 && appData.iconFileName != null && !appData.iconFileName.trim().equals("")) {
                // Only the last path element of the icon name is kept, so the icon is written
                // directly into workDir.
                Files.write(new File(workDir, new File(appData.iconFileName.trim()).getName()).toPath(), appData.icon);
            }
            List files = new ArrayList();
            // Collected before payload.zip is created, so the zip does not list itself.
            FileUtil.collectFiles(workDir, files);
            if (progressUI != null) {
                progressUI.setProgress(jarFile.getName(), 1);
            }

            File zipFile = new File(workDir, "payload.zip");
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
            try {
                for (int i = 0; i < files.size(); ++i) {
                    File file = (File) files.get(i);
                    FileInputStream in = new FileInputStream(file);
                    // Entries are flat, named by file name only.
                    zos.putNextEntry(new ZipEntry(file.getName()));
                    FileUtil.transfer(in, zos, false);
                    in.close();
                    zos.closeEntry();
                }
            } finally {
                zos.close();
            }
            if (progressUI != null) {
                progressUI.setProgress(pkgFile.getName(), 2);
            }

            // Built after the zip is closed, since the header carries the zip's SHA-1.
            KsfAppHeader header = new KsfAppHeader(zipFile.getPath(), appData);
            DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(pkgFile)));
            try {
                // package file header: payload offset and length, format, header count and offset
                dos.writeInt(FILE_HEADER_LENGTH + header.getHeaderLength());
                // Zip length is written as a 32-bit int.
                dos.writeInt((int) zipFile.length());
                dos.writeShort(AppConstants.formatType);
                dos.writeShort(AppConstants.formatFlags);
                // One application header, starting right after the file header at offset 20.
                dos.writeInt(1);
                dos.writeInt(FILE_HEADER_LENGTH);
                header.writeFields(dos);
                FileInputStream in = new FileInputStream(zipFile);
                FileUtil.transfer(in, dos, false);
                in.close();
            } finally {
                dos.close();
            }
            if (progressUI != null) {
                progressUI.setProgress(pkgFile.getName(), 3);
            }
        } finally {
            FileUtil.deleteRecursive(workDir);
            if (progressUI != null) {
                progressUI.stopProgress();
            }
        }

        return pkgFile.getCanonicalPath();
    }

    /**
     * The header holds a name and a label for each of the nine languages; missing ones are empty.
     */
    private static String[] toLanguages(String[] texts) {
        // For example two texts give those two followed by seven empty strings; nulls become empty
        // and anything past nine is dropped.
        String[] result = new String[LANGUAGES];
        for (int i = 0; i < LANGUAGES; ++i) {
            result[i] = i < texts.length && texts[i] != null ? texts[i] : "";
        }

        return result;
    }
}
