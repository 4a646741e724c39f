/*
 * Downloads a region's page text and logo image, caches both in internal files and decodes the
 * logo into a Bitmap, read through getText and getLogo. doInBackground fetches JSON with a
 * pageContent string and an optional pageImageURI. It then reads the image bytes over a plain
 * URLConnection in readDataFromUrl. The files are written only when both text and bytes are
 * present, and the logo is decoded only when bytes were read.
 */
package server;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import de.ixrolor.baselib.logic.BaseApp;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.file.InternalFile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRegionPageTask extends ServerTask {

	private final static String LOG_TAG = "GetRegionPageTask";
	private final static String JSON_REGION_PAGE_CONTENT = "pageContent";
	private final static String JSON_REGION_PAGE_IMAGE_URI = "pageImageURI";
	
	private String region = null;
	private String regionPageText = null;
	private Bitmap regionPageLogo = null;

	public GetRegionPageTask(Activity activity, String region) {
		super(activity);
		this.region = region;
	}

	public String getText() {
		return regionPageText;
	}

	public Bitmap getLogo() {
		return regionPageLogo;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
       InternalFile file = new InternalFile(activity);
        
        String regionPageImageURI = null;
        byte[] rawData = null;
        

        // rawData is a local set to null just above, so this test holds on every run and the
        // server is always asked.
        if (TextUtils.isEmpty(regionPageText) || (rawData == null) || (rawData.length == 0)) {
            
            // download content from server
            serverRequest = BaseApp.getInstance().rest().base().getRegionPage(region);
            if (serverRequest.isSuccesfullRequest()) {
                
                // parsing
                try {
                    JSONObject jsonObject = new JSONObject(serverRequest.getResponse());
                    // getString throws when pageContent is missing, so the catch clears both
                    // values. optString gives an empty string for a missing image URI, which the
                    // isEmpty check below treats like null.
                    regionPageText = jsonObject.getString(JSON_REGION_PAGE_CONTENT);
                    regionPageImageURI = jsonObject.optString(JSON_REGION_PAGE_IMAGE_URI);
                } catch (JSONException e) {
                    regionPageText = null;
                    regionPageImageURI = null;
                }
            }
            
            // retrieve region page image
            if (!TextUtils.isEmpty(regionPageImageURI)) {
                rawData = readDataFromUrl(regionPageImageURI);
            }
            
            // write results into files
            if (!TextUtils.isEmpty(regionPageText) && (rawData != null)) {
                try {
                    file.writeFile("regionpage.dat", regionPageText);
                    file.writeData("regionpage_LOGO.dat", rawData);
                } catch (IOException e) {
                    Log.i(LOG_TAG, "Failed to save region page data into files", e);
                }
            }
        }       
        
        // extract region page logo
        if ((rawData != null)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // decodeByteArray returns null for bytes it cannot decode, so getLogo can still be
            // null after a download.
            regionPageLogo = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);
        }
		
		return null;
	}
	
    @Deprecated
    private byte[] readDataFromUrl(String url) {
        byte[] result = null;
        InputStream inpStream = null;
        
        try {
            URL imageUrl = new URL(url);
            URLConnection urlCon = imageUrl.openConnection();
            inpStream = urlCon.getInputStream();
            int contentLength = urlCon.getContentLength();

             if (contentLength > 0) {
                 BufferedInputStream bufInpStream = new BufferedInputStream(inpStream);

                 // allocate buffer and stream the input to the buffer
                 result = new byte[contentLength];
                 int err = 0;
                 int offset = 0;
                 do {
                     // read may return fewer bytes than asked, so offset advances until the buffer
                     // is full or the stream ends with -1.
                     err = bufInpStream.read(result, offset, (result.length - offset));
                     if (err == -1)
                         break;  //  partially read or error appeared;

                     offset += err;  // increment reading position

                 } while (offset<contentLength);

                 // close input stream
                 bufInpStream.close();
                 
                 // mark valid result only if it read in the complete size
                 if (offset != contentLength) {
                     Log.i("READ_URL", "Only read " + offset + " bytes; Expected " + contentLength + " bytes");
                     result = null;
                 }

             } else {
                 // contentLength <= 0 --> NO data
                 Log.i("READ_URL", "contentLength = " + contentLength);
             }

        } catch (IOException e) {
            Log.i("READ_URL", "failed to read data", e);
            result = null;
        } finally {
            // The underlying stream is closed here on every path, including after an exception was
            // thrown above.
            if (inpStream != null) {
                try {
                    inpStream.close();
                } catch (IOException e) {
                    Log.i("READ_URL", "failed to close stream", e);
                }
            }
        }

        return result;
    }    
}
