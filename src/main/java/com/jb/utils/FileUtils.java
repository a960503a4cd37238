/*
 * Helpers that work on files named by path strings: copying one file into another, deleting,
 * checking existence and size, and creating an empty file with its parent folders. Each method
 * stands alone and keeps no state between calls.
 */
package com.jb.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils
{
    
    /**
     * Root of external storage, read once when the class is loaded.
     */
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

    private static String secureDirPath = "/mnt/sdcard/.android_secure";
    
    
    /**
     * Returns true only when every byte of from was read and written. It returns false when from
     * is missing, when to can't be created, or when a read or write fails. An existing target is
     * overwritten, since FileOutputStream truncates it on open.
     */
    public static boolean copyFile(String from, String to)
    {
        boolean result = false;
        File fromFile = new File(from);
        if (fromFile.exists())
        {
            File toFile = new File(to);
            if (!toFile.exists())
            {
                toFile.getParentFile().mkdirs();
                try
                {
                    toFile.createNewFile();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return result;
                }
            }
            
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try
            {
                fis = new FileInputStream(fromFile);
                fos = new FileOutputStream(toFile);
                byte[] buffer = new byte[4096];
                int length = -1;
                // Copies in chunks until read returns -1 at the end of the stream; a 10000-byte
                // file goes through as 4096, 4096 and 1808 bytes.
                while ((length = fis.read(buffer)) > 0)
                {
                    fos.write(buffer, 0, length);
                }
                result = true;
            }
            catch (Exception e)
            {
                
            }
            finally
            {
                // Each stream is closed in its own try, so a failed close of the input still lets
                // the output be flushed and closed.
                if(fis != null){
                    try
                    {
                        fis.close();
                    }
                    catch (Exception e3)
                    {
                    }
                }
                if(fos != null){
                    try
                    {
                        fos.flush();
                        fos.close();
                    }
                    catch (Exception e2)
                    {
                    }
                }
            }
            
        }
        return result;
    }


    /**
     * Deletes the file if it exists; a null or missing path does nothing.
     */
    public static boolean deleteFile(String path)
    {
        return path != null && new File(path).delete();
    }

    public static boolean isFileExist(String path)
    {
        return path != null && new File(path).exists();
    }

    /**
     * Size in bytes, 0 for a missing file.
     */
    public static long getFileSize(String path)
    {
        // File.length gives 0 for a missing file, so a null path and a missing file both give 0.
        return path == null ? 0 : new File(path).length();
    }

    /**
     * Creates the parent folders and the empty file; an existing file is emptied when overwrite
     * is true. Returns null when the file can't be created.
     */
    public static File createFile(String path, boolean overwrite)
    {
        File file = new File(path);
        try
        {
            // Uses the absolute file so that a bare name like "a.txt", whose relative parent is
            // null, still has a folder to create.
            file.getAbsoluteFile().getParentFile().mkdirs();
            if (overwrite && file.exists())
            {
                // The old file is deleted first because createNewFile leaves an existing file
                // alone. Without overwrite, an existing file is returned with its content kept.
                file.delete();
            }
            file.createNewFile();
            return file;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
