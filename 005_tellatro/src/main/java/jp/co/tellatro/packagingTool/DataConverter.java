/*
 * Converts between the packaging tool's byte layouts and its in-memory types.
 * inputStreamToKsfAppHeader reads a packed header back into a KsfAppHeader, in the field order
 * KsfAppHeader.writeFields uses. For type 2, that header also carries a language count and a
 * trailing version field. fileToAppCode opens an app-code file from the classpath or the disk and
 * has RsaDecoder turn its Base64 text into plain bytes. bytesToAppCode then unpacks those bytes
 * into an AppCode. appDataToBytes packs a KsfAppData's settings without the header framing, and
 * readFileBytes loads a whole file into memory.
 */
package jp.co.tellatro.packagingTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.co.tellatro.rsa.RsaDecoder;
import jp.co.tellatro.packagingTool.util.DataUtil;

public class DataConverter {
    public KsfAppHeader inputStreamToKsfAppHeader(InputStream in) throws IOException {
        // The caller must pass a DataInputStream; any other InputStream fails this cast with
        // ClassCastException.
        DataInputStream din = (DataInputStream)in;
        int piTotalLength = din.readInt();
        short piType = din.readShort();
        short piFlags = din.readShort();
        int piHeaderLength = din.readInt();
        int key_len;
        // Only type 2 carries an explicit language count; every other type is read as one
        // language.
        if (piType == 2) {
            key_len = din.readInt();
        } else {
            key_len = 1;
        }

        String[] appName = new String[9];
        String[] buttonLabel = new String[9];
        // The arrays have room for nine languages, so a larger count is refused before any name is
        // read. A count of zero or below reads no names and leaves every slot null.
        if (key_len > appName.length) {
            throw new IOException("Invalid language count: " + key_len);
        }

        for(int major = 0; major < key_len; ++major) {
            appName[major] = DataUtil.readNullTerminatedString(256, din);
        }

        for(int i = 0; i < key_len; ++i) {
            buttonLabel[i] = DataUtil.readNullTerminatedString(128, din);
        }

        // Next come the 16-byte version, the 6-byte id and a 2-byte char spacer. This matches what
        // writeFields emits between the labels and the vendor.
        String major1 = DataUtil.readFixedString(16, din);
        String id = DataUtil.readFixedString(6, din);
        din.readChar();
        String vendor = DataUtil.readNullTerminatedString(256, din);
        int category = din.readInt();
        int launchType = din.readInt();
        int activationRequired = din.readInt();
        // The ints arrive in this order: trial count, then the available-days value, then the
        // separate availableDays field. The first two go back into KsfAppData as strings, so its
        // getters can parse them again.
        int tryCount = din.readInt();
        int availableDaysStr = din.readInt();
        int availableDays = din.readInt();
        String iconFileName = DataUtil.readFixedString(256, din);
        if (piType == 2) {
            // self-test version field and its terminator are skipped
            DataUtil.readFixedString(11, din);
            din.readByte();
        }

        // The signature block comes after the last app field, so it can only be read once every
        // field above has been consumed.
        CodeSignature sig = CodeSignature.read(din);
        KsfAppData appVo = new KsfAppData();
        appVo.setAppName(appName);
        appVo.setButtonLabel(buttonLabel);
        appVo.setAppVersion(major1);
        appVo.setAppID(id);
        appVo.setAppVendor(vendor);
        appVo.setAppCategory(category);
        appVo.setLaunchType(launchType);
        appVo.setActivationRequired(activationRequired);
        appVo.setAvailableDaysString(availableDaysStr + "");
        appVo.setTrialCountString(tryCount + "");
        appVo.availableDays = availableDays;
        appVo.setIconFileName(iconFileName);
        KsfAppHeader ksfAppHeader = new KsfAppHeader(sig, appVo);
        ksfAppHeader.setTotalLength(piTotalLength);
        ksfAppHeader.setType(piType);
        ksfAppHeader.setFlags(piFlags);
        ksfAppHeader.setHeaderLength(piHeaderLength);
        return ksfAppHeader;
    }

    public AppCode fileToAppCode(String keyFile) throws IOException {
        new RsaDecoder();
        InputStream keyStream = null;
        if (keyFile != null) {
            // Paths under this prefix load as classpath resources; anything else opens as a file
            // on disk.
            if (keyFile.startsWith("/resource/appcode/")) {
                keyStream = DataConverter.class.getResourceAsStream(keyFile);
            } else {
                keyStream = new FileInputStream(keyFile);
            }
        }

        byte[] plainmsg = RsaDecoder.decrypt(keyStream);
        AppCode dataMap = bytesToAppCode(plainmsg);
        return dataMap;
    }

    static byte[] appDataToBytes(KsfAppData codeMap) throws IOException {
        ByteArrayOutputStream byteobj = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(byteobj);
        String[] appName = codeMap.getAppNames();
        String[] buttonLabel = codeMap.getButtonLabels();

        int i;
        // Nine name slots and nine label slots are written at fixed widths, so both arrays need at
        // least nine entries.
        for(i = 0; i < 9; ++i) {
            dout.write(DataUtil.toFixedBytesUtf8(appName[i], 256), 0, 256);
        }

        for(i = 0; i < 9; ++i) {
            dout.write(DataUtil.toFixedBytesUtf8(buttonLabel[i], 128), 0, 128);
        }

        dout.write(DataUtil.toFixedBytes(codeMap.appId, 6));
        dout.write(DataUtil.toFixedBytesUtf8(codeMap.appVendor, 256), 0, 256);
        dout.writeInt(codeMap.appCategory);
        dout.writeInt(codeMap.launchType);
        dout.writeInt(codeMap.activationRequired);
        // A parsed value of 0 is replaced by a default: trial count "0" writes 3 and available
        // days "0" writes 45. A blank string parses to -1 and is written as -1.
        dout.writeInt(codeMap.getTrialCountValue() != 0 ? codeMap.getTrialCountValue() : 3);
        dout.writeInt(codeMap.getAvailableDaysValue() != 0 ? codeMap.getAvailableDaysValue() : 45);
        return byteobj.toByteArray();
    }

    /**
     * Expected layout: three shorts (major, minor, language count), then langNum names and langNum
     * labels, the 6-byte id and the vendor. After those come four ints, the 256-byte icon file
     * name, the icon length, the icon bytes and the 40-character hash.
     */
    private static AppCode bytesToAppCode(byte[] plainmsg) throws IOException {
        ByteArrayInputStream byteobj = new ByteArrayInputStream(plainmsg);
        DataInputStream dout = new DataInputStream(byteobj);
        AppCode dataMap = new AppCode();
        dataMap.majorVersion = dout.readShort();
        dataMap.minorVersion = dout.readShort();
        short langNum = dout.readShort();
        dataMap.langNum = langNum;
        // A negative language count makes these allocations throw NegativeArraySizeException.
        String[] appName = new String[langNum];
        String[] buttonLabel = new String[langNum];

        int i;
        for(i = 0; i < langNum; ++i) {
            appName[i] = DataUtil.readNullTerminatedString(256, dout);
        }

        for(i = 0; i < langNum; ++i) {
            buttonLabel[i] = DataUtil.readNullTerminatedString(128, dout);
        }

        dataMap.setAppName(appName);
        dataMap.setButtonLabel(buttonLabel);
        dataMap.appId = DataUtil.readFixedString(6, dout);
        dataMap.appVendor = DataUtil.readNullTerminatedString(256, dout);
        dataMap.launchType = dout.readInt();
        dataMap.activationRequired = dout.readInt();
        dataMap.trialCount = dout.readInt();
        dataMap.availableDays = dout.readInt();
        dataMap.iconFileName = DataUtil.readFixedString(256, dout);
        int key_len = dout.readInt();
        dataMap.iconSize = key_len;
        byte[] dec = new byte[key_len];
        dout.read(dec, 0, key_len);
        dataMap.setIcon(dec);
        dataMap.selfTestHash = DataUtil.readFixedString(40, dout);
        dout.close();
        byteobj.close();
        return dataMap;
    }

    public static byte[] readFileBytes(File pFile) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(pFile);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // at least one byte, so that read() can reach end of stream
        byte[] buf = new byte[Math.max((int)pFile.length(), 1)];

        try {
            int len;
            // Reading repeats until end of stream, so the copy does not depend on the length
            // reported earlier. An IOException ends the copy and returns the bytes gathered so
            // far.
            while((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
        }

        return bos.toByteArray();
    }
}
