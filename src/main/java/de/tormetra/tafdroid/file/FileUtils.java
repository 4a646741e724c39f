/*
 * Reads and writes whole files as UTF-8 text or raw bytes, and searches a directory tree for a
 * file by name. The readers and writers take an already opened stream. The text reader closes it
 * through its Scanner, and the text writer closes it with its writer. The byte reader and byte
 * writer leave closing to the caller.
 */
package de.tormetra.tafdroid.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Scanner;

public class FileUtils {

    public static String readUnicodeFile(File f) throws IOException {
        return readUnicodeFile(new FileInputStream(f));
    }

    public static String readUnicodeFile(InputStream f) throws IOException {
        StringBuilder text = new StringBuilder();
        // platform independent line separator
        String NL = System.getProperty("line.separator");
        // Scanner.nextLine strips each line terminator, so lines are rejoined with the platform
        // separator only between them: "a\r\nb\n" becomes "a" + NL + "b" with no trailing
        // separator, and empty input yields "".
        Scanner scanner = new Scanner(new InputStreamReader(f, "UTF8"));
        try {
            if (scanner.hasNextLine()) {
                text.append(scanner.nextLine());
            }
            while (scanner.hasNextLine()) {
                text.append(NL + scanner.nextLine());
            }
        } finally {
            scanner.close();
        }
        return text.toString();
    }

    public static void writeUnicodeFile(File f, String content)
            throws IOException {
        FileOutputStream fos = new FileOutputStream(f);
        writeUnicodeFile(fos, content);
    }

    public static void writeUnicodeFile(FileOutputStream f, String content)
            throws IOException {
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(f, "UTF8"));
            out.write(content);
        } finally {
            if (out != null)
                out.close();
        }
    }

    public static byte[] readDataFile(FileInputStream f) throws IOException {
        byte[] data = null;
        // The buffer is sized from available(), so an empty stream returns null rather than an
        // empty array.
        int dataLength = f.available();
        if (dataLength > 0) {
            data = new byte[dataLength];
            int total = 0;
            while (total < dataLength) {
                int n = f.read(data, total, dataLength - total);
                // If the stream ends early, the array is trimmed to what was read: with 10 bytes
                // expected and reads of 6 then -1, a 6-byte array is returned.
                if (n < 0) {
                    data = Arrays.copyOf(data, total);
                    break;
                }
                total += n;
            }
        }

        return data;
    }

    public static void writeDataFile(FileOutputStream f, byte[] content)
            throws IOException {
        f.write(content);
        f.flush();
    }

    public static File findFile(File directory, String filename) {
        File[] entries = directory.listFiles();
        if (entries == null)
            return null;
        // The search is depth first, so a subdirectory is searched fully before later entries at
        // the same level, and the first match in listFiles order wins. Null comes back when
        // nothing matches or the directory cannot be listed.
        for (File entry : entries) {
            if (entry.isDirectory()) {
                entry = findFile(entry, filename);
                if (entry != null)
                    return entry;
            } else {
                if (entry.getName().equals(filename))
                    return entry;
            }
        }
        return null;
    }
}
