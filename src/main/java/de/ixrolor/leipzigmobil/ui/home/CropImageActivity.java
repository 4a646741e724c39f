/*
 * Hosts the image-crop fragment and passes results back to whatever activity started it. The path
 * arrives in the launching intent under PARAM_IMAGE_PATH and is handed to the fragment once the
 * fragment's activity is created. When cropping finishes, the same key carries the path back with
 * RESULT_OK. Pressing back returns RESULT_CANCELED with no data.
 */
package de.ixrolor.leipzigmobil.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorActionBarActivity;

import java.util.ArrayList;

public class CropImageActivity extends IxroLorActionBarActivity implements
    CropImageFragment.CropImageListener , BaseFragment.FragmentListenerProxy {

  public static final String PARAM_IMAGE_PATH = "imagePath";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The window feature must be requested before super.onCreate and setContentView, or Android
    // throws; the fragment uses this progress spinner while it saves.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.crop_image_activity);
  }

  @Override
  public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
    // Fragment results are not handled here; false leaves them to other handling.
    return false;
  }

  @Override
  public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
    if (fragment instanceof CropImageFragment) {
      CropImageFragment cropImageFragment = (CropImageFragment) fragment;
      // The path must reach the fragment before its onStart, which decodes the image from it.
      cropImageFragment.setImagePath(getIntent().getStringExtra(PARAM_IMAGE_PATH));
    }
  }

  @Override
  public void onDestroyView(BaseFragment fragment) {
  }

  @Override
  public void userInput(BaseFragment fragment) {
  }

  @Override
  public void onResume(BaseFragment fragment) {
  }

  @Override
  public BaseFragment.BaseListener getListener(BaseFragment fragment,
      ArrayList<String> fragmentIdentifier) {
    return null;
  }

  @Override
  public void onCropImageFinished(String imagePath) {
    Intent data = new Intent();
    data.putExtra(PARAM_IMAGE_PATH, imagePath);
    // The returned path is the one the fragment wrote the cropped image to.
    setResult(Activity.RESULT_OK, data);
    finish();
  }

  @Override
  public void onBackPressed() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }
}
