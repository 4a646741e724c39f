/*
 * Writes a zip archive to a file. create opens a ZipOutputStream on the target, or the File
 * constructor does so. add then appends either a String as a UTF-8 entry or a file or whole folder
 * tree, and close finishes the archive. Every add writes through the single zipOutStream field, so
 * create must come first, and create refuses a second open until close has reset that field to
 * null.
 */
package de.tormetra.tafdroid.zipTools;

import de.tormetra.tafdroid.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipBuilder {

    private static final String LOG_TAG = null;

    private static final int BUFFER_SIZE = 2048;

    /**
     * Copy buffer shared by every addEntry call; add(File) allocates it on first use, and neither
     * constructor does.
     */
    private byte[] buffer;

    private ZipOutputStream zipOutStream = null;

    public ZipBuilder() {
    }

    /**
     * Opens the archive at once, so the instance is ready for add calls.
     */
    public ZipBuilder(File targetFile) throws IOException {
        create(targetFile);
    }

    public void create(File targetFile) throws IOException {
        // Refuses to open a second archive while one is still in progress; close must run first.
        if (zipOutStream != null) {
            throw new IOException("The specified file is already open");
        }
        zipOutStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)));
    }

    public void close() {
        // Does nothing when no archive is open, so it can be called more than once.
        if (zipOutStream != null) {
            try {
                zipOutStream.close();
            } catch (IOException e) {
                // A close failure is logged and not rethrown.
                Log.e(LOG_TAG, "Failed to close the zip file", e);
            }
            // Reset even after a failed close, so that a later create is allowed.
            zipOutStream = null;
        }
    }

    public void add(String content, String entryName) throws IOException {
        // The finally block closes this entry whether or not writing succeeds.
        zipOutStream.putNextEntry(new ZipEntry(entryName));
        try {
            // The whole string is encoded at once; for example "héllo" gives 6 bytes, since é
            // takes two bytes in UTF-8.
            byte[] bytes = content.getBytes("UTF-8");
            zipOutStream.write(bytes, 0, bytes.length);
        } catch (IOException e) {
            Log.e(LOG_TAG, "failed to add " + entryName + " to zip archive ", e);
            throw e;
        } finally {
            zipOutStream.closeEntry();
        }
    }

    public void add(File file) throws IOException {
        if (buffer == null) {
            buffer = new byte[BUFFER_SIZE];
        }

        if (file.isDirectory()) {
            // A directory's own name becomes the top folder of its entry names, so folder logs
            // holding a.txt gives entry logs/a.txt. A plain file is stored under its bare name
            // with no path.
            addFolder(file, file.getName() + "/");
        } else {
            addSimpleFile(file);
        }

    }

    private void addSimpleFile(File file) throws IOException {
        addEntry(file, file.getName());
    }

    private void addFolder(File folder, String parentFolder) throws IOException {
        // list returns child names only, so each name is joined back to the folder's path to build
        // a File.
        String[] dir = folder.list();
        for (int j = 0; j < dir.length; j++) {
            File entry = new File(folder.getPath(), dir[j]);
            if (entry.isDirectory()) {
                // Each subfolder extends the prefix, giving for example logs/sub/b.txt; only files
                // are written, so an empty folder adds no entry.
                addFolder(entry, parentFolder + entry.getName() + "/");
            } else {
                addEntry(entry, parentFolder + dir[j]);
            }
        }
    }

    private void addEntry(File file, String entryName) throws IOException {
        Log.v(LOG_TAG, "add file " + file + " as entry " + entryName);

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            BufferedInputStream origin = new BufferedInputStream(fileInputStream, BUFFER_SIZE);
            ZipEntry entry = new ZipEntry(entryName);
            zipOutStream.putNextEntry(entry);
            int count;
            try {
                // Reads up to BUFFER_SIZE bytes per pass and writes exactly count bytes, so a
                // 5000-byte file is copied as 2048, then 2048, then 904 bytes.
                while ((count = origin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zipOutStream.write(buffer, 0, count);
                }
            } finally {
                origin.close();
            }
        } catch (IOException e) {
            // The failure is logged with the entry name and rethrown, so the caller still sees it.
            Log.e(LOG_TAG, "failed to add " + entryName + " to zip archive ", e);
            throw e;
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            zipOutStream.closeEntry();
        }
    }
}
