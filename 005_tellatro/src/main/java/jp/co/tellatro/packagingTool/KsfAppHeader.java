/*
 * Builds the signed header that goes in front of an application package. The path-taking
 * constructor adds the fixed field sizes into headerLength and has the inherited signature digest
 * that path. writeFields emits the fields in the same layout, followed by the signature. The
 * signature-taking constructor wraps values already parsed by DataConverter, which sets the
 * lengths itself.
 */
package jp.co.tellatro.packagingTool;

import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.tellatro.packagingTool.util.DataUtil;

public class KsfAppHeader extends SignedHeader {
    private KsfAppData appData;

    KsfAppHeader(String zipPath, KsfAppData codeMap) {
        this.totalLength = 513;
        this.type = AppConstants.formatType;
        this.flags = AppConstants.formatFlags;
        // Starting from the parent's length, the code adds 4016 bytes. That covers nine names of
        // 256 bytes (2304), nine labels of 128 (1152), version 16, id 6, vendor 256 and icon file
        // name 256. It also covers the 2-byte char spacer and six ints (24). Version 2.0 adds 16
        // more: the language count, the 11-character version and its terminator.
        this.headerLength = super.getHeaderLength();
        this.headerLength += 2304;
        this.headerLength += 1152;
        this.headerLength += 16;
        this.headerLength += 6;
        this.headerLength += 256;
        this.headerLength += 256;
        this.headerLength += 2;
        this.headerLength += 24;
        if (AppConstants.getVersion().equals("2.0")) {
            this.headerLength += 4;
            this.headerLength += 11;
            ++this.headerLength;
        }

        this.signature.computeDigest(zipPath);
        this.appData = codeMap;
    }

    KsfAppHeader(CodeSignature signature, KsfAppData appData) {
        this.signature = signature;
        this.appData = appData;
    }

    @Override
    protected final void writeFields(DataOutputStream dos) throws IOException {
        super.writeFields(dos);
        if (AppConstants.getVersion().equals("2.0")) {
            String debugout = "[DataHeader2KSFJApp]   #addToFile:infFileVersion:" + AppConstants.getVersion() + "#langeNum:" + 9;
            // The count is always nine because exactly nine name slots and nine label slots
            // follow.
            dos.writeInt(9);
        }

        String[] appName = this.appData.getAppNames();
        String[] buttonLabel = this.appData.getButtonLabels();

        int i;
        for(i = 0; i < 9; ++i) {
            dos.write(DataUtil.toFixedBytesUtf8(appName[i], 256), 0, 256);
        }

        for(i = 0; i < 9; ++i) {
            dos.write(DataUtil.toFixedBytesUtf8(buttonLabel[i], 128), 0, 128);
        }

        String debugout = "[DataHeader2KSFJApp]   #Application Version:" + this.appData.appVersion;
        dos.write(DataUtil.toFixedBytes(this.appData.appVersion, 16));
        dos.write(DataUtil.toFixedBytes(this.appData.appId, 6));
        dos.writeChar(0);
        dos.write(DataUtil.toFixedBytesUtf8(this.appData.appVendor, 256), 0, 256);
        dos.writeInt(this.appData.appCategory);
        dos.writeInt(this.appData.launchType);
        dos.writeInt(this.appData.activationRequired);
        // Same defaults as DataConverter.appDataToBytes: a value of 0 becomes 3 trials or 45 days.
        dos.writeInt(this.appData.getTrialCountValue() != 0 ? this.appData.getTrialCountValue() : 3);
        dos.writeInt(this.appData.getAvailableDaysValue() != 0 ? this.appData.getAvailableDaysValue() : 45);
        dos.writeInt(this.appData.availableDays);
        dos.write(DataUtil.toFixedBytes(this.appData.iconFileName, 256));
        if (AppConstants.getVersion().equals("2.0")) {
            dos.write(DataUtil.toFixedBytes("000.001.017", 11));
            dos.write(0);
        }

        // The signature goes last, after every app field, which is the order
        // inputStreamToKsfAppHeader reads back.
        this.signature.writeTo(dos);
    }

    @Override
    final int getHeaderLength() {
        return this.headerLength;
    }

    public KsfAppData getAppVo() {
        return this.appData;
    }
}
