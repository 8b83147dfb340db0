/*
 * Ant task that checks its attributes and then converts either one .properties file or the
 * matching .properties files of a directory, in the direction named by conversionType. Ant passes
 * the attribute values through the setters before it calls execute. execute calls checkParams
 * first, which resolves the paths into fTargetPath and fDestinationFolder and sets bTargetFileName
 * and bCreateBackup. Only then does it choose the files and pass each one to convertFile.
 * checkParams gathers all attribute errors into one message, and execute rethrows every failure as
 * a BuildException.
 */
package jp.co.tellatro.hypas.AutoPackage.task;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jp.co.tellatro.hypas.AutoPackage.common.CommonMethods;
import jp.co.tellatro.hypas.AutoPackage.exceptions.InvalidParameterException;
import jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter.FileToNativeConverter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class ConvertProperties extends Task
{
	/**
	 * When true, execute prints the stack trace of a caught exception before wrapping it in a
	 * BuildException.
	 */
	private boolean printStackTrace = false;

    private final String DEFAULT_TYPE = "ASCII";
	private String targetPath = "";
	private String targetFileName = "";
	private String destinationFolder = "";
	private String conversionType = "";
	private String targetEncoding = "";
	/**
	 * Raw attribute text, which checkParams parses into bCreateBackup, so backups are written
	 * unless the build sets this to something that parses as false.
	 */
	private String createBackup = "true";

	// 後処理で利用する変数
	private boolean bCreateBackup = true;
	/**
	 * Set only after targetFileName compiles as a regex against a non-file target; getFiles uses
	 * it to pick regex matching over the default .properties filter.
	 */
	private boolean bTargetFileName = false;
	private File fTargetPath = null;
	private File fDestinationFolder = null;

	/**
	 * Each setter turns null into an empty string, so later isAttributeEmpty and equals checks
	 * never see null.
	 */
	public void setTargetPath(String targetPath)
	{
		if(targetPath == null)
		{
			targetPath = "";
		}
		this.targetPath = targetPath;
	}

	public void setTargetFileName(String targetFileName)
	{
		if(targetFileName == null)
		{
			targetFileName = "";
		}

		this.targetFileName = targetFileName;
	}

	public void setDestinationFolder(String destinationFolder)
	{
		if(destinationFolder == null)
		{
			destinationFolder = "";
		}
		this.destinationFolder = destinationFolder;
	}

	public void setConversionType(String conversionType)
	{
		if(conversionType == null)
		{
			conversionType = "";
		}
		this.conversionType = conversionType;
	}

	public void setTargetEncoding(String targetEncoding)
	{
		if(targetEncoding == null)
		{
			targetEncoding = "";
		}
		this.targetEncoding = targetEncoding;
	}

	public void setCreateBackup(String createBackup)
	{
		if(createBackup == null)
		{
			createBackup = "";
		}
		this.createBackup = createBackup;
	}

	/**
	 * Returns an empty string when the pair is valid, otherwise timestamped error lines; the type
	 * match ignores case, "NATIVE" needs no encoding, and "ASCII" needs an encoding that
	 * isValidEncoding accepts, so ("native", "") gives "".
	 */
	private String checkConversionTypeAndEncoding(String conversionType, String encoding)
	{
		StringBuilder errMsg = new StringBuilder("");

		if(CommonMethods.isAttributeEmpty(conversionType))
		{
			errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "conversion type ");
		}
		else if(!conversionType.equalsIgnoreCase("ASCII") && !conversionType.equalsIgnoreCase("NATIVE"))
		{
			errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "conversion type ");
		}
		else if(conversionType.equalsIgnoreCase("ASCII"))
		{
			if(CommonMethods.isAttributeEmpty(encoding))
			{
				errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "encoding ");
			}
			else if(!CommonMethods.isValidEncoding(encoding))
			{
				errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "encoding ");
			}
		}
		return errMsg.toString();
	}

	private boolean checkParams() throws InvalidParameterException
	{
		StringBuilder errMsg = new StringBuilder("");

		// A relative path is resolved against the project base directory, e.g. "conf" with base
		// /build becomes /build/conf; the emptiness check below tests the raw attribute, so an
		// empty path is still reported.
		fTargetPath = new File(targetPath);
		if(!fTargetPath.isAbsolute())
		{
			fTargetPath = new File(getProject().getBaseDir().toString() + File.separator + targetPath);
		}

		if(CommonMethods.isAttributeEmpty(targetPath))
		{
			errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "target path ");
		}
		else if(!fTargetPath.exists())
		{
			errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "file or directory " + "not found ");
		}
		else if(fTargetPath.isFile())
		{
			// A file target must end in .properties, while a directory target is accepted here
			// without this check.
			if(!fTargetPath.getAbsoluteFile().toString().endsWith(".properties"))
			{
				errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "file format ");
			}
		}

		// An empty destination defaults to the target directory itself or to the target file's
		// parent, so the converted output replaces the source file under the same name.
		if(destinationFolder.equals(""))
		{
			if(fTargetPath.isDirectory())
			{
				destinationFolder = fTargetPath.getAbsolutePath();
			}
			else
			{
				destinationFolder = fTargetPath.getParent();
			}
		}

		fDestinationFolder = new File(destinationFolder);
		if(!fDestinationFolder.isAbsolute())
		{
			fDestinationFolder = new File(getProject().getBaseDir().toString() + File.separator + destinationFolder);
		}

		if(CommonMethods.isAttributeEmpty(destinationFolder))
		{
			errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "destination folder ");
		}
		else if(!fDestinationFolder.exists())
		{
			errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "destination folder " + "not found ");
		}
		else if(!fDestinationFolder.isDirectory())
		{
			errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "destination folder ");
		}

		// A filename regex is allowed only with a directory target; it is compiled here just to
		// report syntax errors early, and the text itself goes to getFilesViaRegEx.
		if(!CommonMethods.isAttributeEmpty(targetFileName))
		{
			if(fTargetPath.isFile())
			{
				errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "target path should be a directory.");
			}
			else
			{
				try
				{
					Pattern.compile(targetFileName);
					bTargetFileName = true;
				}
				catch (PatternSyntaxException ex)
				{
					errMsg.append("\r\n" + CommonMethods.getTimeStamp() + ex.getDescription());
				}
			}
		}

		errMsg.append(checkConversionTypeAndEncoding(conversionType, targetEncoding));

		try
		{
			// A parse failure is appended to the message instead of thrown, so it is reported
			// together with the other attribute errors.
			bCreateBackup = CommonMethods.parseBoolean(createBackup);
		}
		catch (InvalidParameterException ex)
		{
			errMsg.append("\r\n" + CommonMethods.getTimeStamp() + ex.getMessage());
		}

		// Any collected error throws, so a normal return is always true.
		if(!errMsg.toString().equals(""))
		{
			throw new InvalidParameterException(errMsg.toString());
		}
		return true;
	}

	/**
	 * Lists the files to convert in fTargetPath, by regex when a filename pattern was accepted and
	 * otherwise by the .properties filter below.
	 */
	private File[] getFiles(boolean isTargetFilenameSet) throws InvalidParameterException
	{
		if(isTargetFilenameSet)
		{	// target file name
			log("Target File Name : " +  targetFileName);
			return CommonMethods.getFilesViaRegEx(fTargetPath, targetFileName);
		}

		// default
		return CommonMethods.getFilesFromDirectory(fTargetPath, new FileFilter()
			{
				@Override
				public boolean accept(File file)
				{
					// Default filter: keeps only regular files whose path ends in .properties.
					if(file.isFile() && file.getAbsolutePath().endsWith(".properties"))
					{
						return true;
					}
					return false;
				}
			});
	}

	/**
	 * Validates its own arguments again without relying on checkParams, then reads, converts and
	 * writes one file, plus a .bak copy when createBackup is true.
	 */
	private void convertFile(File inputFile, String outputDir, String conversionType, String targetEncoding, boolean createBackup) throws FileNotFoundException, IOException, InvalidParameterException
	{
		if(!inputFile.exists())
		{
			throw new InvalidParameterException("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "file path ");
		}

		// A null or blank output directory falls back to the input file's own directory.
		if(outputDir == null || outputDir.trim().equals(""))
		{
			outputDir = inputFile.getParent();
		}

		File fOutputDir = new File(outputDir);
		// Throws only when the output directory does not exist.
		if(outputDir != null && !fOutputDir.exists() && !fOutputDir.isDirectory())
		{
			throw new InvalidParameterException("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "file path ");
		}

		String errMsg = checkConversionTypeAndEncoding(conversionType, targetEncoding);
		if(!errMsg.equals(""))
		{
			throw new InvalidParameterException("\r\n" + CommonMethods.getTimeStamp() + "invalid "  + "encoding ");
		}

		String contentBackup = "";
		String contentConverted = "";
		// 入力パラメータ
		FileToNativeConverter converter = new FileToNativeConverter();
		boolean bCreateBackup = createBackup;

		// ログ
		log("Converting : " + inputFile.getName());

		// コンテンツ取得
		String inputEncoding = "UTF-8";
		// The ASCII direction reads the source in targetEncoding; the NATIVE direction always
		// reads it as UTF-8.
		if(conversionType.equalsIgnoreCase("ASCII"))
		{
			inputEncoding = targetEncoding;
		}
		Reader reader = new InputStreamReader(new FileInputStream(inputFile), inputEncoding);
		BufferedReader br = new BufferedReader(reader);

		contentBackup = "";
		String line;
		// readLine drops line terminators, so every line is joined again with CRLF and the text
		// ends with a CRLF whatever the source used.
		while((line = br.readLine()) != null)
		{
			contentBackup = contentBackup + line + "\r\n";
		}
		// The ASCII direction below removes every U+FEFF from the text before calling
		// nativeToAscii, and the other direction passes the text to asciiToNative unchanged.
		br.close();

		// 変換
		if(conversionType.equalsIgnoreCase("ASCII"))
		{
			// From Native To ASCII
			contentConverted = converter.nativeToAscii(contentBackup.replace("\uFEFF", ""));
		}
		else
		{
			// From ASCII(default) To Native
			contentConverted = converter.asciiToNative(contentBackup);
		}

		// 出力
		if(contentConverted != null)
		{
			// The output keeps the input's file name, so with the default destination it
			// overwrites the source file.
			File outputFile = new File(outputDir + File.separator + inputFile.getName());
			Writer outputWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));
			// 変換ファイル書き込み
			if(conversionType.equalsIgnoreCase("ASCII"))
			{
			    // Both directions write UTF-8, and only ASCII output starts with a byte-order
			    // mark.
			    outputWriter.append("\uFEFF");
			}

			outputWriter.append(contentConverted);
			outputWriter.flush();
			outputWriter.close();

			// ログ
			log(" Converted : " + outputFile.getAbsolutePath());

			// The backup is written after the converted file, as "<name>.bak" in the same
			// directory; it holds the text as read, with CRLF line endings, re-encoded as UTF-8.
			if(bCreateBackup)
			{
				File fBakcupFile = new File(outputDir + File.separator + inputFile.getName() + ".bak");
				Writer wBackupWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fBakcupFile), "UTF-8"));
				// バックアップファイル書き込み
				wBackupWriter.append(contentBackup);
				wBackupWriter.flush();
				wBackupWriter.close();

				// ログ
				log("    Backup : " + fBakcupFile.getAbsolutePath());
			}
		}
		else
		{
			// ログ
			log("Converting : " + String.format("nothing to convert in '%s'.", inputFile.getName()), Project.MSG_WARN);
		}
	}

	/**
	 * Adds a timestamp to the front of every message this task logs, including those from the
	 * single-argument log, which Ant routes through here at info level.
	 */
	@Override
	public void log(String msg, int msgLevel)
	{
		super.log(CommonMethods.getTimeStamp() + msg, msgLevel);
	}

	public void execute() throws BuildException
	{
		try
		{
			if(checkParams())
			{
				// A directory target converts every listed file; a file target converts only that
				// file.
				if(!fTargetPath.isFile())
				{	// targetPath ==> ディレクトリ
					// ログ
					log("Target Path : " + fTargetPath.getAbsolutePath());
					// 対象ファイル一覧に対して変換を実施
					File[] files = getFiles(bTargetFileName);
					// A directory with no matching files is treated as a parameter error rather
					// than a no-op.
					if(files.length == 0)
					{
						throw new InvalidParameterException("\r\n" + CommonMethods.getTimeStamp() + "no properties files found ");
					}

					for(int i = 0; i < files.length; i++)
					{
						// Files are converted in listed order; an exception stops the loop, and
						// files already converted stay converted.
						convertFile(files[i], fDestinationFolder.getAbsolutePath(), conversionType, targetEncoding, bCreateBackup);
					}
				}
				else
				{	// targetPath ==> ファイル
					// ログ
					log("Target File : " + fTargetPath.getAbsolutePath());
					// 変換
					convertFile(fTargetPath, fDestinationFolder.getAbsolutePath(), conversionType, targetEncoding, bCreateBackup);
				}
			}
		}
		catch(InvalidParameterException ex)
		{
			if(printStackTrace)
			{
				ex.printStackTrace();
			}
			// The message of an InvalidParameterException already carries a timestamp on each
			// line, so it is passed on as is.
			throw new BuildException("\r\n" + ex.getClass().getName() + ex.getMessage());
		}
		catch(Exception ex)
		{
			if(printStackTrace)
			{
				ex.printStackTrace();
			}
			// For other exceptions, a timestamp is inserted after each CRLF in the message so
			// multi-line messages match the task's log format.
			throw new BuildException("\r\n" + ex.getClass().getName() + ex.getMessage().replace("\r\n", "\r\n" + CommonMethods.getTimeStamp()));
		}
	}
}
