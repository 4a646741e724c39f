/*
 * Reads and writes files in the app's private storage through the Context, handing the encoding
 * and byte handling to FileUtils. Each method opens its own stream and closes it in finally, so
 * callers pass only a file name.
 */
package de.tormetra.tafdroid.file;

import android.content.Context;

import de.tormetra.tafdroid.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Convenience methods for the internal Android file system.
 */
public class InternalFile {
    private Context mContext;

    public InternalFile(Context pContext) {
        mContext = pContext;
    }

    public String readFile(String fileName) throws IOException {
        FileInputStream f = null;
        try {
            String result;
            f = mContext.openFileInput(fileName);
            result = FileUtils.readUnicodeFile(f);
            return result;
        } catch (FileNotFoundException e) {
            Log.v("InternalFile", "File does not exist: " + fileName);
            return null;
        } finally {
            if (f != null)
                f.close();
        }
    }

    public void writeFile(String fileName, String content) throws IOException {
        FileOutputStream f = null;
        try {
            // MODE_PRIVATE replaces any existing content of the file rather than appending to it.
            f = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            FileUtils.writeUnicodeFile(f, content);
        } finally {
            if (f != null)
                f.close();
        }
    }

    public byte[] readData(String fileName) throws IOException {
        FileInputStream f = null;
        try {
            byte[] data;
            f = mContext.openFileInput(fileName);
            data = FileUtils.readDataFile(f);
            return data;
        } catch (FileNotFoundException e) {
            Log.v("InternalFile", "File does not exist: " + fileName);
            return null;
        } finally {
            if (f != null)
                f.close();
        }
    }

    public void writeData(String fileName, byte[] content) throws IOException {
        FileOutputStream f = null;
        try {
            f = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            FileUtils.writeDataFile(f, content);
        } finally {
            if (f != null)
                f.close();
        }
    }
}
