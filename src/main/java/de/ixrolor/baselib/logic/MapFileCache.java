/*
 * Caches map PDFs as files named shortName plus ".pdf" in a "maps" folder under the app's external
 * cache directory. The folder is resolved once in the constructor, and cacheFolder becomes null if
 * it could not be created. saveFile and the bulk removal methods then do nothing.
 */
package de.ixrolor.baselib.logic;

import android.content.Context;

import de.ixrolor.baselib.logic.objects.Map;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.file.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * stores maps in convenient folder using SUBFOLDER
 */
public class MapFileCache {

    private static final String LOG_TAG = "MapFileCache";
    private static final String PDF_EXTENSION = ".pdf";
    private static final String SUBFOLDER = "/maps";
    private File cacheFolder;

    public MapFileCache(Context context){
        prepareCacheFolder(context);
    }

    /**
     * @return the file if existing or null
     */
    public File getFile(String shortName){
        // A name such as "north" maps to "north.pdf"; returns null rather than a File when nothing
        // was saved under it.
        File file = new File(cacheFolder,shortName + PDF_EXTENSION);
        if(!file.exists()){
            file = null;
        }
        return file;
    }

    /**
     * Returns null when the folder is unavailable or the file cannot be opened. Other IOExceptions
     * from the write propagate, and the stream is closed in finally in every case.
     */
    public File saveFile(String shortName, byte[] data) throws IOException {
        File result = null;
        if (cacheFolder != null) {
            FileOutputStream fOut = null;
            try {
                result = new File(cacheFolder,shortName + PDF_EXTENSION);
                fOut = new FileOutputStream(result);
                FileUtils.writeDataFile(fOut, data);
            } catch (FileNotFoundException ex) {
                Log.e(LOG_TAG, "Failed to create cache image file " + shortName);
                result = null;
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException ioe) {
                        Log.e(LOG_TAG, "Failed to close stream for " + shortName);
                    }
                }
            }
        }
        return result;
    }
    /**
     * removes file if existing
     */
    public void removeFile(String shortName){
        new File(cacheFolder,shortName + PDF_EXTENSION).delete();
    }

    /**
     * Removes all files which are not in the given map list
     * @param maps - list of maps to which all files are being compared
     */
    public void removeUnusedFiles(ArrayList<Map>maps){
        HashMap<String,File> cachedFiles = new HashMap<>();
        File[] listedFiles = cacheFolder != null ? cacheFolder.listFiles() : null;
        if (listedFiles == null) {
            return;
        }
        for(File file : listedFiles){
            cachedFiles.put(file.getName(),file);
        }
        for(Map map: maps){
            cachedFiles.remove(map.getShortName() + PDF_EXTENSION);
        }
        for(File file: cachedFiles.values()){
            file.delete();
        }
    }

    public void removeAllFiles(){
        File[] files = cacheFolder != null ? cacheFolder.listFiles() : null;
        if(files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void prepareCacheFolder(Context context) {
        File externalDir = context.getExternalCacheDir();
        // Uses mkdir, not mkdirs, so creation fails if the external cache directory itself does
        // not exist.
        cacheFolder = new File(externalDir + SUBFOLDER);

        if (!cacheFolder.exists()) {
            boolean folderCreated = cacheFolder.mkdir();
            if (!folderCreated) {
                Log.e(LOG_TAG, "failed to create folder for cached map files");
                cacheFolder = null;
            }
        }
    }
}
