/*
 * Writes ZIP archives from a list of files or from a directory tree, and extracts ZIP archives
 * from a file or a stream into a directory. The three zip methods follow one pattern: a 16384-byte
 * buffered file stream wrapped in a ZipOutputStream, one entry per file filled in 1024-byte
 * chunks, and both streams closed in finally. zipDir and zipLogDir gather files recursively
 * through getFilesFromDir and name entries relative to the source directory via PathUtils. Both
 * unzipArchive overloads turn backslashes in entry names into slashes and run checkEntryPath on
 * each entry before creating anything for it. They then create the directory or copy the entry's
 * data in 4096-byte chunks.
 */
package components.base.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils 
{
    /**
     * Each entry is named by File.getPath, so the name keeps the path exactly as given:
     * "logs/a.txt" stays "logs/a.txt", and an absolute path stays absolute. The entry time is the
     * file's last-modified time, and each file is announced on standard output.
     */
    public static void zipFileList(final String archive, final List<String> fileList) throws Exception 
    {
        final int bufferSize = 16384;
        final OutputStream fos = new BufferedOutputStream(new FileOutputStream(archive), bufferSize);
        final ZipOutputStream zos = new ZipOutputStream(fos);
        
        try
        {
            for (String filePath : fileList) 
            {
                System.out.println("Zipping " + filePath);
                final File file = new File(filePath);
                final ZipEntry ze = new ZipEntry(file.getPath());
                ze.setTime(file.lastModified());
                // putNextEntry must come before the data writes, and closeEntry after them, so
                // that each file's bytes land in its own entry.
                zos.putNextEntry(ze);
                
                final FileInputStream fis = new FileInputStream(filePath);
                
                final byte[] buffer = new byte[1024];
                
                int len;
                
                // read returns -1 at end of file, which ends the loop; the last pass may copy
                // fewer than 1024 bytes, so only len bytes are written.
                while ((len = fis.read(buffer)) > 0) 
                {
                    zos.write(buffer, 0, len);
                }
                
                zos.closeEntry();
                fis.close();
            }
        }
        finally
        {
            // Closing the ZipOutputStream writes the archive's central directory, so this must run
            // even when a file fails, or the partly written archive cannot be listed.
            zos.close();
            fos.close();
        }
    }
    
    /**
     * Only regular files get entries, so an empty subdirectory leaves no trace in the archive.
     * Entry names come from PathUtils.getRelativePath of the source directory and each file's
     * absolute path.
     */
    public static void zipDir(final String archive, final String directory) throws Exception 
    {
        final int bufferSize = 16384;
        final OutputStream fos = new BufferedOutputStream(new FileOutputStream(archive), bufferSize);
        final ZipOutputStream zos = new ZipOutputStream(fos);
        
        try
        {
            List<String> fileList = new ArrayList<String>();
            getFilesFromDir(new File(directory), fileList);
            
            for (String filePath : fileList) 
            {
                final ZipEntry ze = new ZipEntry(PathUtils.getRelativePath(directory, filePath));
                
                final File file = new File(filePath);
                ze.setTime(file.lastModified());
                zos.putNextEntry(ze);
                
                final FileInputStream fis = new FileInputStream(filePath);
                
                final byte[] buffer = new byte[1024];
                
                int len;
                
                while ((len = fis.read(buffer)) > 0) 
                {
                    zos.write(buffer, 0, len);
                }
                
                zos.closeEntry();
                fis.close();
            }
        }
        finally
        {
            zos.close();
            fos.close();
        }
    }
    
    /**
     * Same as zipDir, except that files are filtered before zipping.
     */
    public static void zipLogDir(final String archive, final String directory) throws Exception 
    {
        final int bufferSize = 16384;
        final OutputStream fos = new BufferedOutputStream(new FileOutputStream(archive), bufferSize);
        final ZipOutputStream zos = new ZipOutputStream(fos);
        
        try
        {
            List<String> fileList = new ArrayList<String>();
            getFilesFromDir(new File(directory), fileList);
            
            for (String filePath : fileList) 
            {
                // Files whose extension PathUtils reports as "lck", in any case, are left out;
                // "app.log.lck" is skipped while "app.log" is zipped.
                if (PathUtils.getFileExtension(filePath).equalsIgnoreCase("lck"))
                {
                    continue;
                }
                
                final ZipEntry ze = new ZipEntry(PathUtils.getRelativePath(directory, filePath));
                
                final File file = new File(filePath);
                ze.setTime(file.lastModified());
                zos.putNextEntry(ze);
                
                final FileInputStream fis = new FileInputStream(filePath);
                
                final byte[] buffer = new byte[1024];
                
                int len;
                
                while ((len = fis.read(buffer)) > 0) 
                {
                    zos.write(buffer, 0, len);
                }
                
                zos.closeEntry();
                fis.close();
            }
        }
        finally
        {
            zos.close();
            fos.close();
        }
    }

    /**
     * Returns a GZIPOutputStream over a new or truncated file. The caller owns the stream, and
     * closing it writes the gzip trailer and closes the file.
     */
    public static OutputStream getGZipStream(final String archive) throws Exception 
    {
        final FileOutputStream fos = new FileOutputStream(archive);
        return new GZIPOutputStream(fos);
    }
    
    /**
     * When keepTime is false, extracted files keep the time at which they were written rather than
     * the entry's time.
     */
    public static void unzipArchive(final String archive, final String directory, boolean keepTime) throws Exception 
    {
        int BUFFER = 4096;
        
        final FileInputStream fis = new FileInputStream(archive);
        final BufferedInputStream source = new BufferedInputStream(fis);
        
        BufferedOutputStream dest = null;
        ZipEntry entry = null;
        
        final ZipInputStream zin = new ZipInputStream(source);
        
        while ((entry = zin.getNextEntry()) != null) 
        {
            int count;
            
            byte data[] = new byte[BUFFER];
            
            // write the files to the disk
            String entryName = entry.getName();
            
            if (!StringUtils.isNullOrEmpty(entryName))
            {
                // Backslashes become slashes, so an entry named "a\b.txt" is treated as "a/b.txt"
                // inside a subdirectory on every platform.
                entryName = entryName.replace("\\", "/");
            }
            
            // The check runs before any directory or file is created for the entry, so a rejected
            // name leaves nothing behind; the IOException ends the whole extraction.
            checkEntryPath(directory, entryName);
            
            final String path = PathUtils.getPath(directory + "/" +  entryName );
            PathUtils.createDirectory(path);
            
            if (entry.isDirectory())
            { 
                PathUtils.createDirectory(PathUtils.getPath(directory + "/" +  entryName ));
            }
            else
            {
                // An existing file at this path is overwritten.
                final FileOutputStream fos = new FileOutputStream(directory + "/" +  entryName);
                dest =  new BufferedOutputStream(fos, BUFFER);
                
                // read returns -1 at the end of the current entry, not of the archive; the next
                // getNextEntry call moves on to the following entry.
                while ((count = zin.read(data, 0, BUFFER)) != -1) 
                {
                    dest.write(data, 0, count);
                }
                
                // close the output streams
                dest.flush();
                dest.close();
                fos.flush();
                fos.close();
                
                if (keepTime)
                {
                    // fix the last modified time
                    File unzippedFile = new File(directory + "/" +  entryName);
                    // ZipEntry.getTime returns -1 when the entry has no time, and
                    // File.setLastModified rejects negative values with IllegalArgumentException.
                    unzippedFile.setLastModified(entry.getTime());
                }
            }
            
            data = null;
        }
        
        zin.close();
        fis.close();
        source.close();
    }
    
    /**
     * Unlike the file overload, this one always restores entry times. Closing the ZipInputStream
     * at the end also closes the caller's stream.
     */
    public static void unzipArchive(final InputStream stream, final String directory) throws Exception 
    {
        int BUFFER = 4096;
        
        final BufferedInputStream source = new BufferedInputStream(stream);
        final ZipInputStream zin = new ZipInputStream(source);
        
        BufferedOutputStream dest = null;
        ZipEntry entry = null;
        
        while ((entry = zin.getNextEntry()) != null) 
        {
            int count;
            
            byte data[] = new byte[BUFFER];
            
            // write the files to the disk
            String entryName = entry.getName();
            
            if (!StringUtils.isNullOrEmpty(entryName))
            {
                entryName = entryName.replace("\\", "/");
            }
            
            checkEntryPath(directory, entryName);
            
            final String path = PathUtils.getPath(directory + "/" +  entryName );
            PathUtils.createDirectory(path);
            
            if (entry.isDirectory()) 
            { 
                PathUtils.createDirectory(PathUtils.getPath(directory + "/" +  entryName ));
            }
            else
            {
                final FileOutputStream fos = new FileOutputStream(directory + "/" +  entryName);
                dest =  new BufferedOutputStream(fos, BUFFER);
                
                while ((count = zin.read(data, 0, BUFFER)) != -1) 
                {
                    dest.write(data, 0, count);
                }
                
                // close the output streams
                dest.flush();
                dest.close();
                fos.flush();
                fos.close();
                
                // fix the last modified time
                File unzippedFile = new File(directory + "/" +  entryName);
                unzippedFile.setLastModified(entry.getTime());
            }
            
            data = null;
        }
        
        zin.close();
        source.close();
    }
    
    private static void checkEntryPath(final String directory, final String entryName) throws IOException
    {
        // Canonical paths resolve ".." and symbolic links. With directory "/tmp/out", the entry
        // "../x.txt" resolves to "/tmp/x.txt", falls outside the base and is rejected.
        final String base = new File(directory + "/").getCanonicalPath();
        final String target = new File(directory + "/" +  entryName).getCanonicalPath();
        // The separator is appended so that a sibling such as "/tmp/out2/x" does not pass as
        // inside base "/tmp/out" on a plain prefix test.
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        
        // A target equal to the base, as for an entry named "./", is allowed.
        if (!target.equals(base) && !target.startsWith(prefix))
        {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
    }
    
    /**
     * Walks depth-first and adds absolute paths of regular files to the list it was given,
     * returning that same list. Anything that is not a regular file is treated as a directory and
     * descended into.
     */
    private static List<String> getFilesFromDir(final File dir, List<String> fileList) throws IOException 
    {
        final File[] files = dir.listFiles();
        for (File file : files) 
        {
            if (file.isFile())
            {
                fileList.add(file.getAbsolutePath());
            }
            else 
            {
                getFilesFromDir(file, fileList);
            }
        }
        
        return fileList;
    }
}
