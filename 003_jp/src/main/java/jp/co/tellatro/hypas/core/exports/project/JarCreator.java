/*
 * Packs files into a jar archive and unpacks a zip stream into a folder. encodeJar opens the
 * output archive and calls addFilesToZip twice. The first pass keeps each file's path relative to
 * a base folder. The second pass also drops a leading output folder that is named in
 * build.properties. The list of entry names already written is passed from the first pass to the
 * second, so a file or directory is never written twice. unZipFile stands alone and writes every
 * entry under a target folder, refusing any entry that would resolve outside it.
 */
package jp.co.tellatro.hypas.core.exports.project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Jarファイルを作成するクラスです。
 */
public class JarCreator {

	/**
	 * Joins the relative name parts in addFilesToZip and splits them again; encodeJar replaces it
	 * with the system separator on every call, so the "\\" default is used only before the first
	 * encodeJar.
	 */
	String fileSeparator = "\\";

	/**
	 * Appended to jarName to form the archive file name; setTailString replaces it.
	 */
	private String archiveSuffix = ".jar";

	private static final int MODE_PLAIN = 0;

	private static final int MODE_PROPERTIES = 1;

	private static final String PROPERTIES_FILE_NAME = "build.properties";

	/**
	 * Key in build.properties whose value names the output folder that MODE_PROPERTIES removes
	 * from the front of entry names; a trailing "/" on the value is ignored.
	 */
	private static final String OUTPUT_DIR_KEY = "output..";

	/**
	 * コンストラクタ<br>
	 *
	 */
	protected JarCreator() {

	}

	/**
	 * Jarファイルのサフィックスを設定します。
	 * @param suffix サフィックス
	 */
	protected void setTailString(String suffix) {

		this.archiveSuffix = suffix;

	}

	/**
	 * Jarファイルを作成します。
	 * @param jarName Jarファイル名
	 * @param path パス
	 * @param outputPath 出力パス
	 * @param a_files 入力するファイル
	 * @param a_excludes 出力フォルダを除いたパスで追加するファイル
	 * @return true:正常終了、false:対象ファイルなし
	 * @throws IOException
	 */
	protected boolean encodeJar(String jarName, String path, String outputPath,
			ArrayList a_files, ArrayList a_excludes) throws IOException {

		// Never changes, so once the archive is written the result is true; false comes only from
		// the early return when both lists are empty, before any file is created.
		boolean ret = true;

		// 無視
		if( a_files.size() == 0 && a_excludes.size() == 0) return false;

		ZipOutputStream z_out = null;
		File newJarFile;
    	try{
    	    fileSeparator = System.getProperty("file.separator");
    	    // Example: outputPath "C:\out", jarName "lib" and the default suffix give
    	    // "C:\out\lib.jar" on Windows.
    	    newJarFile = new File(outputPath + fileSeparator + jarName + this.archiveSuffix);
    		z_out = new ZipOutputStream(new FileOutputStream(newJarFile));

    	}catch(Exception ex){
    		// Any failure here, such as a missing output folder, is reported as this message and
    		// the original cause is dropped.
    		throw new IOException("invalid path");
    	}
        try
        {
    	    ArrayList packaged = null;;
	        packaged = addFilesToZip(z_out, path, outputPath, a_files, new ArrayList(), MODE_PLAIN);
	        // The second pass receives the names written by the first, so a file in both lists is
	        // written once, with its first-pass name, and shared parent directories are not
	        // repeated.
	        packaged = addFilesToZip(z_out, path, outputPath, a_excludes, packaged, MODE_PROPERTIES);
        }catch(Exception ex){
        	ex.printStackTrace();
        	z_out.close();
        	throw new IOException("cannot create zip");
        }finally{

        	// Runs after the catch block as well, so on failure the stream is closed twice.
        	z_out.close();

        }

        return ret;
    }

    /**
     * Jarパッケージに複数ファイルを追加します。
     * @param z_out ZipOutputStream
     * @param path パス
     * @param a_files ファイルのリスト
     * @throws IOException
     */
	private ArrayList addFilesToZip
			(ZipOutputStream z_out, String path, String outputPath, ArrayList a_files, ArrayList zipped, int mode)
		    throws IOException {

        for(int ii=0; ii < a_files.size(); ii++){

            String filename = "";
            String tmpFilename = "";
            String zName = "";
            // Elements of both lists must be File objects, or the cast fails.
            File c_file = (File) (a_files.get(ii));
            if(c_file.isDirectory()) {
                zName = c_file.getPath() + "/";
            } else {
                zName = c_file.getPath();
            }

            // Skips as many leading parts of the file path as the base path has; each file must
            // lie under path, or stripping fails with a NoSuchElementException. Example: path
            // "C:\ws\p" and file "C:\ws\p\src\a.txt" leave "src" and "a.txt".
            StringTokenizer st = new StringTokenizer(path, File.separator);
            StringTokenizer stZip = new StringTokenizer(zName, File.separator);
            while(st.hasMoreTokens()) {
            	st.nextToken();
            	stZip.nextToken();
            }

	    // After a "." part is seen, that part and all later parts are ignored; i counts the parts
	    // kept so far.
	    boolean flag=true;
	    int i= 0;
            while(stZip.hasMoreTokens()) {
            	tmpFilename = stZip.nextToken();
            	if(!tmpFilename.equals(".") && flag){
            		if(i==0){
            			// build.properties is read again for every candidate first part. A part
            			// equal to the output folder is skipped and i stays 0, so the next part
            			// becomes the first one. Example: "output.." = "bin/" and the parts "bin",
            			// "com", "A.class" give "com" + separator + "A.class".
            			if(mode == MODE_PROPERTIES) {
	            			Properties prop = new Properties();
	                		String propFile = path + File.separator + PROPERTIES_FILE_NAME;
	                		FileInputStream fin = null;
	            			fin = new FileInputStream(propFile);
	            			prop.load(fin);
	            			String outputDir = prop.getProperty(OUTPUT_DIR_KEY);
	            			String output = "";
	            			String checkStr = "";
	            			if( outputDir.length() != 0) {
	            				int length = 0;
	            				length = outputDir.length();
	            				checkStr = outputDir.substring(length -1, length);
	             				if(checkStr.equals("/")) {
	                    				outputDir = outputDir.substring(0, outputDir.length() -1);
	         	        		}
	                    		if( tmpFilename.equals( outputDir ) != true ) {
	                    			filename = tmpFilename;
	                            	i++;
	                    		}
	            			}
	            			fin.close();
            			}
            			if(mode == MODE_PLAIN) {
                			filename = tmpFilename;
                			i++;
	        		}

            		}else{

            			//フォルダ
            			filename = filename + fileSeparator + tmpFilename;
            			i++;
            		}
            	}else{
            		flag = false;
            	}


            }


            // An empty name means no part was left after stripping, so no entry is written for
            // this element.
            if(! filename.equals("")){

				int rindex = filename.lastIndexOf(this.fileSeparator);


            	String zip_dir = "";
				// A file at the top level has no separator, so finalDir becomes "/" and no parent
				// directory entries are made.
				if(rindex > 0 ){
					zip_dir = filename.substring(0,rindex);
				}
            	String finalDir = zip_dir + "/";  /*(rindex < 0  指定ファイルの場合) */
            	//カレント以外
            	if( ! finalDir.equals("/") ) {
            		boolean ex = false;
            		for(int j=0; j<zipped.size(); j++){
            			if(finalDir.equals(zipped.get(j))){
            				//すでに追加されている
            				ex=true;
            			}
            		}
            		if(ex == false){

	            		String dirPath = "";
	            		String tmpPath;
	            		i=0;
	            		// Writes one entry for each ancestor directory. Example on Windows:
	            		// "com\foo\bar/" splits into "com", "foo", "bar/" and records "com/",
	            		// "com\foo/", "com\foo\bar/", which are written as "com/foo/bar/".
	            		StringTokenizer pathToken = new StringTokenizer(finalDir, fileSeparator);
	            		while(pathToken.hasMoreTokens()) {
	            			ex = false;

	            			tmpPath = pathToken.nextToken();
	            			//フォルダ作成

	            			if(i == 0){

	            				if(tmpPath.endsWith("/")){

	            					dirPath = tmpPath;

	            				}else{

	            					dirPath = tmpPath + "/";

	            				}

	            			}else{

	            				if(tmpPath.endsWith("/")){

	            					dirPath = dirPath + fileSeparator +  tmpPath;

	            				}else{

	            					dirPath = dirPath + fileSeparator +  tmpPath + "/";

	            				}

	            			}
            	    	    for(int k=0; k<zipped.size(); k++){
            		    		if(dirPath.equals(zipped.get(k))){
            			    		//すでに追加されている
            				    	ex=true;
            		    		}
	            	    	}
	            	    	if(ex == false){
                            	zipped.add(dirPath);
		            	        ZipEntry stu = new ZipEntry(dirPath.replace('\\', '/'));
		            	        // STOREを指定
		                        stu.setMethod(ZipEntry.STORED);
                                stu.setSize(0);
	             	            stu.setCrc(0);
		            	        z_out.putNextEntry(stu);
		            	        z_out.closeEntry();
		            	    }
		            	    i++;


                        	// Removes the trailing "/" so the next part is appended after a
                        	// separator instead of after the slash.
                        	int length = dirPath.length();
                        	if(length > 0 ){
                            	dirPath = dirPath.substring(0, length - 1);
                        	}



	            		}


            		}


            	}

            	// A directory element gets its own entry ending in "/", unless a file under it
            	// already produced that entry.
            	if(c_file.isDirectory() ){

            	if(! filename.endsWith("/")) {
            		filename = filename + "/";
            	}
            	boolean flg = false;
                for(int j=0; j < zipped.size(); j++){



        			//すでに追加されている

        			if(filename.equals(zipped.get(j))){


        				flg = true;


        			}

        			}


             		if( ! flg) {
            	         zipped.add(filename);
      	                 ZipEntry t = new ZipEntry(filename.replace('\\', '/'));
      	                 t.setMethod(ZipEntry.STORED);
             	         t.setSize(0);
             	         t.setCrc(0);
      	                 z_out.putNextEntry(t);
      	                 z_out.closeEntry();

             		}

                }

            if(c_file.isFile()){


               	boolean flg = false;
                for(int j=0; j < zipped.size(); j++){



            			//すでに追加されている

            			if(filename.equals(zipped.get(j))){


            				flg = true;


            			}

            			}


                 		if( ! flg) {
	                 		zipped.add(filename);

	                        ZipEntry z_entry = new ZipEntry(filename.replace('\\', '/'));
	                		z_out.putNextEntry(z_entry);

	                        // The file is copied in 1024-byte chunks through a CRC32-checked
	                        // stream, which counts the bytes and computes the checksum of exactly
	                        // what was written.
	                        CheckedInputStream cs = new CheckedInputStream(new FileInputStream(c_file.getPath()), new CRC32());

	                        int i_elem;
	                        int crc32cnt = 1024;
	                        int zipByte = 0;
	                        byte b[] = new byte[crc32cnt];

	                        while((i_elem = cs.read(b)) >= 0){

	                        	z_out.write(b,0, i_elem);
                                zipByte += i_elem;
	                        }

	                        // The entry records the copied byte count and the checksum before it
	                        // is closed.
	                        z_entry.setSize(zipByte);
                            CRC32 crc= new CRC32();
	                        z_entry.setCrc(cs.getChecksum().getValue());
	                        cs.close();
	                        z_out.closeEntry();
	                        crc.reset();
                 		}

                }
            }
        }

        // The same list, now longer, is returned so that encodeJar can pass it to the next pass.
        return zipped;

    }

    /**
     * Jarファイルを解凍します。
     * @param is 入力ストリーム
     * @param path パス
     * @throws IOException
     */
    protected static void unZipFile(InputStream is, File path) throws IOException {

		// The stream is read entry by entry until getNextEntry returns null; is and zis are not
		// closed here, so the caller keeps ownership of is.
		ZipInputStream zis = new ZipInputStream(is);
		ZipEntry entry = null;
		int len = 0;
		byte[] buf = new byte[1024];
		String basePath = path.getCanonicalPath();
		// Adding the separator stops a sibling folder such as "/out2" from passing as a folder
		// under "/out".
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

		while ((entry = zis.getNextEntry()) != null) {
			File file = new File(path, entry.getName());
			String filePath = file.getCanonicalPath();
			// A name such as "../x" resolves outside path and raises an IOException; entries
			// written before it stay on disk.
			if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
				throw new IOException("invalid entry: " + entry.getName());
			}
			if (entry.isDirectory()) {
				if (!file.exists()) {
					file.mkdirs();
				}
			} else {
				File parent = file.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				// An existing file with the same name is overwritten.
				FileOutputStream fos = new FileOutputStream(file);
				while ((len = zis.read(buf)) > -1) {
					fos.write(buf, 0, len);
				}
				fos.close();
			}
		}

	}

}
