/*
 * Makes sure the configured output directory exists, then hands the build to PackageBuilder and
 * returns its result string.
 */
package jp.co.tellatro.packagingTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.tellatro.packagingTool.UI.PackToolConfig;
import jp.co.tellatro.packagingTool.UI.ProgressUI;
import jp.co.tellatro.packagingTool.util.ResourceUtil;

public class Executor {
    public Executor() {
    }

    public String packaging(PackToolConfig config, ProgressUI progressUI) throws IOException {
        String outPath = config.outputDir;
        // A null or empty outputDir means the current working directory.
        if (outPath == null || outPath.equals("")) {
            outPath = ".";
        }

        File outDir = new File(outPath);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }

        // Existence is checked again because mkdirs reports failure only through its return value.
        // A plain file at this path also ends up here.
        if (!outDir.exists() || !outDir.isDirectory()) {
            throw new FileNotFoundException(ResourceUtil.getString("errmsg_create_outdir"));
        }

        PackageBuilder builder = new PackageBuilder();
        return builder.buildPackage(config, progressUI);
    }
}
