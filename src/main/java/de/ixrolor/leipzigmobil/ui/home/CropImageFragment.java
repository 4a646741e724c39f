/*
 * Shows the image at a given path in a square crop view and, when the finish button is pressed,
 * writes the cropped bitmap back as PNG in a background task. The host must call setImagePath
 * before onStart, because onStart decodes the image from that path. A successful write reports the
 * path to the listener. A failed write only hides the progress spinner so the user can try again.
 * Pausing the fragment cancels a running save.
 */
package de.ixrolor.leipzigmobil.ui.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.cropper.CropImageView;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.tormetra.tafdroid.BitmapHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageFragment extends IxroLorBaseFragment implements View.OnClickListener {

  private CropImageView cropImageView;
  private CropImageListener mListener;
  private String imagePath;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.crop_image_fragment, container, false);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      // The listener is the one the base class resolved on attach; the cast fails early if the
      // host lacks onCropImageFinished.
      this.mListener = (CropImageListener) super.mListener;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          super.mListener + " must implement ConfigureShortCutListener");
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getView().findViewById(R.id.button_finish_crop).setOnClickListener(this);
  }

  @Override
  public String getPiwikTyp() {
    return "Shortcut";
  }

  @Override
  public void onStart() {
    super.onStart();

    cropImageView = (CropImageView) getView().findViewById(R.id.CropImageView);
    // Equal width and height with a fixed ratio keep the crop frame square.
    cropImageView.setAspectRatio(10, 10);
    cropImageView.setFixedAspectRatio(true);

    DisplayMetrics dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

    // The decode target is half the screen size, so for example a 1080x1920 display requests about
    // 540x960, which bounds the memory the preview bitmap uses.
    Bitmap bmp = BitmapHelper
        .decodeSampledBitmapFromResource(imagePath, dm.widthPixels / 2, dm.heightPixels / 2);
    cropImageView.setImageBitmap(bmp);
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  public interface CropImageListener extends IxroLorBaseListener {

    void onCropImageFinished(String imagePath);

  }

  @Override
  public void onPause() {
    super.onPause();
    if (compressImageTask != null) {
      // Cancelling the task means onPostExecute is not called, so the listener is not told about a
      // save that was cut off.
      compressImageTask.cancel(true);
      compressImageTask = null;
    }
  }

  /**
   * Holds the one running save task so that a second press or a pause can cancel it first.
   */
  AsyncTask<Void, Void, Void> compressImageTask;

  private void finishImageConfiguration() {
    if (compressImageTask != null) {
      compressImageTask.cancel(true);
      compressImageTask = null;
    }
    compressImageTask = new AsyncTask<Void, Void, Void>() {

      // Stays false when the stream cannot be opened or written, which keeps the path from being
      // reported.
      private boolean saved;

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);
      }

      @Override
      protected Void doInBackground(Void... params) {
        // The cropped image overwrites the source file in place.
        File f = new File(imagePath);

        try {
          FileOutputStream fOut = new FileOutputStream(f);
          // Write errors are logged, and onPostExecute then does not report the path.
          boolean ok;
          try {
            // PNG is lossless, so Bitmap.compress ignores the quality value 85.
            ok = cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
          } finally {
            // The stream is closed in finally, even when compress or flush throws.
            fOut.close();
          }
          saved = ok;
        } catch (FileNotFoundException e1) {
          e1.printStackTrace();
        } catch (IOException e2) {
          e2.printStackTrace();
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (saved) {
          // On success the spinner stays on, because the host activity finishes in response.
          mListener.onCropImageFinished(imagePath);
        } else {
          getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
        }
      }
    };
    compressImageTask.execute();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_finish_crop:
        finishImageConfiguration();
        break;
    }
  }
}
