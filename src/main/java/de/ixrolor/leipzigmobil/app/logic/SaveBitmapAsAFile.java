/*
 * Writes bitmaps as PNG files into a LeipzigMobil folder on external storage and returns their
 * absolute paths. getDrawablePath decodes a drawable resource and saves it under its resource
 * entry name.
 */
package de.ixrolor.leipzigmobil.app.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import de.tormetra.tafdroid.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBitmapAsAFile {

    public static final String IMAGE_FILE_PATH = "/LeipzigMobil";
    public static final String IMAGE_FILE_POSTFIX = ".png";

    public static String getImagePath() {
        File sdCard = Environment.getExternalStorageDirectory();
        return sdCard.getAbsolutePath() + IMAGE_FILE_PATH;
    }

    /**
     * Creates the folder if it is missing. A null or empty name becomes the current time in
     * milliseconds plus .png; a given name is used unchanged, with no extension added. An existing
     * file with that name is overwritten.
     */
    public static String saveBitmapToLMFileSystem(Bitmap bmp, String imageName) throws IOException {
        File imgFile;
        File fileDirectory = new File(getImagePath());
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }

        if (imageName != null && !imageName.isEmpty()) {
            imgFile = new File(fileDirectory, imageName);
        }
        else {
            imgFile = new File(fileDirectory, System.currentTimeMillis() + IMAGE_FILE_POSTFIX);
        }

        FileOutputStream fOut = new FileOutputStream(imgFile);
        try {
            // PNG is lossless, so Android ignores the quality value of 85 for this format.
            bmp.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
        }
        finally {
            // Closing in finally releases the stream even when compress or flush throws.
            fOut.close();
        }

        return imgFile.getAbsolutePath();
    }

    public static String saveBitmapToLMFileSystem(Bitmap bmp) throws IOException {
        return saveBitmapToLMFileSystem(bmp, "");
    }

    /**
     * Because the file is named after the resource entry, repeated calls overwrite the same file.
     * An IOException is logged and leaves the returned path as an empty string.
     */
    public static String getDrawablePath(Context context, int resId) {
        String imagePath = "";
        Bitmap imgBitmap;

        try {
            imgBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            imagePath = saveBitmapToLMFileSystem(imgBitmap, context.getResources().getResourceEntryName(resId) + IMAGE_FILE_POSTFIX);
        }
        catch (IOException e) {
            Log.e("getDrawablePath", e.getMessage(), e);
        }

        return imagePath;
    }
}
