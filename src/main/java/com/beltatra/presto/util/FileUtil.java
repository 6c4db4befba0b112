/*
 * Reads and writes files and packaged assets, reporting failure as a null or false result in
 * methods such as readBytes and writeBytes rather than by throwing. A path that begins with
 * "assets:" is read from the app's asset manager once the prefix is stripped; other paths go to
 * the file system. Property bags are stored as JSON text: writePropertyBag serializes through Json
 * and writeString, and readProperties goes through readString and readBytes. The cache, files-dir
 * and asset helpers need Presto.context to return a live context.
 */
package com.beltatra.presto.util;

import com.beltatra.presto.Presto;
import com.beltatra.presto.json.Json;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class FileUtil
{
    public static String getCacheDir()
    {
        return Presto.context().getCacheDir().getPath();
    }

    public static String readString(String path, String encoding)
    {
        // Stays null when the file cannot be read or the encoding is unknown, so callers see both
        // cases as null.
        String readString = null;
        try
        {
            byte[] chunk = readBytes(path);
            if (chunk != null)
                readString = new String(chunk, encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return readString;
    }

    public static boolean writePropertyBag(PropertyBag bag, String path)
    {
        String out = Json.toJson(bag);
        // Written as "UTF8", the same encoding name readProperties decodes with.
        return writeString(out, path, "UTF8");
    }

    public static boolean makeDirs(String dirPath)
    {
        File dir = new File(dirPath);
        // Also returns false when the directory already exists, since mkdirs reports only whether
        // it created something.
        return dir.mkdirs();
    }

    public static boolean writeString(String string, String path, String encoding)
    {
        try
        {
            return writeBytes(string.getBytes(encoding), path);
        }
        catch (UnsupportedEncodingException e)
        {
            // An unknown encoding name gives false instead of an exception.
            return false;
        }
    }

    public static boolean writeBytes(byte[] in, String path)
    {
        try
        {
            // Opening the stream creates or truncates the file, so a null array leaves an empty
            // file and still returns true.
            FileOutputStream os = new FileOutputStream(path);
            if (in != null)
                os.write(in);
            os.close();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * File.listFiles() gives null for a non-directory or on an I/O error. An empty array lets callers
     * loop without a check.
     */
    public static File[] listFiles(String path, FileFilter filter)
    {
        File[] files = new File(path).listFiles(filter);
        return (files == null) ? new File[] {} : files;
    }

    /**
     * read file
     *
     * @param filePath
     * @return if file not exist, return null, else return content of file
     */
    public static byte[] readBytes(String filePath)
    {
        byte[] buffer = null;
        try
        {
            if (isAssetPath(filePath))
            {
                // For "assets:fonts/a.ttf" this opens "fonts/a.ttf" inside the app package.
                String fileName = stripAssetPrefix(filePath);
                InputStream is = Presto.context().getAssets().open(fileName);
                int size = is.available();

                // Read the entire asset into a local byte buffer.
                buffer = new byte[size];
                // The size from available() is taken as the whole asset, and a single read fills
                // the buffer.
                is.read(buffer, 0, size);
            }
            else
            {
                File file = new File(filePath);
                FileInputStream iStream = new FileInputStream(file);
                // The buffer is sized from file.length() cast to int, so the whole file is held in
                // memory at once.
                byte[] tempbuffer = new byte[(int) file.length()];
                iStream.read(tempbuffer);

                iStream.close();
                buffer = tempbuffer;
            }
        }
        catch (Exception e)
        {
            // Any failure, including a missing file or asset, yields null.
            buffer = null;
        }
        return buffer;
    }

    /**
     * if file exist, return true else return false
     *
     * @param filePath
     */
    public static boolean exists(String filePath)
    {
        return new File(filePath).exists();
    }

    public static String getFilesPath(String file)
    {
        return Presto.context().getFilesDir().getPath() + "/" + file;
    }

    public static boolean isAssetPath(String path)
    {
        // Case-sensitive match on the seven-character prefix that stripAssetPrefix removes.
        return path.startsWith("assets:");
    }

    public static PropertyBag readAssetProperties(String path)
    {
        PropertyBag result = null;
        try
        {
            // Here path is an asset name without the "assets:" prefix.
            InputStream is = Presto.context().getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer, 0, size);
            String jsonData = new String(buffer, "UTF8");
            // A JSON result that is not a PropertyBag fails the cast and is logged like a read
            // error, giving null.
            result = (PropertyBag) Json.fromJson(jsonData);
        }
        catch (Exception e)
        {
            Log2.logErrorWithCause("Could not read properties", e);
        }
        return result;
    }

    public static PropertyBag readProperties(String path)
    {
        String jsonData = readString(path, "UTF8");
        if (jsonData != null)
        {
            try
            {
                // Parse errors and a result that is not a bag both give null, the same as a
                // missing file.
                return (PropertyBag) Json.fromJson(jsonData);
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public static void deleteFile(String path)
    {
        File file = new File(path);
        file.delete();
    }

    /**
     * Deletes the specified file/directory. If the specified path refers to a directory, all files in it
     * will be deleted recursively.
     *
     * @param path - File/directory to delete
     */
    public static void deleteRecursively(String path)
    {
        // For a plain file listFiles gives an empty array, so only the file itself is deleted;
        // children go first because a non-empty directory cannot be deleted.
        File[] files = listFiles(path, null);
        for (int i = 0; i < files.length; i++)
            deleteRecursively(files[i].getPath());
        deleteFile(path);
    }

    public static String stripAssetPrefix(String path)
    {
        // The path must start with "assets:", whose seven characters are cut here.
        return path.substring(7);
    }
}
