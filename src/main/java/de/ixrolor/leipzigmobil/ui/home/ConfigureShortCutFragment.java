/*
 * Lets the user rename a home-screen favorite and give it a picture from the camera or the
 * gallery. A button asks for the needed permission, and a granted permission starts the capture or
 * picker activity. The returned image is decoded and saved as a file in the background, then sent
 * to CropImageActivity, and the cropped file is kept in tmpPhotoUri and shown. Finishing moves
 * that file into the image directory, writes the favorite to the database and reports it to the
 * host. The host must call setHomeScreenFavorite before onActivityCreated, because that method
 * reads the favorite.
 */
package de.ixrolor.leipzigmobil.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.activeandroid.query.Select;

import de.ixrolor.baselib.logic.BaseActionBarActivity;
import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.app.logic.SaveBitmapAsAFile;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.hdodenhof.circleimageview.CircleImageView;
import de.tormetra.tafdroid.BitmapHelper;
import de.tormetra.tafdroid.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class ConfigureShortCutFragment extends IxroLorBaseFragment implements View.OnClickListener{
	
	/**
	 * The host gets the favorite only after it was saved.
	 */
	public interface ConfigureShortCutListener extends IxroLorBaseFragment.IxroLorBaseListener{
		void onShortCutConfigured(HomeScreenFavorite favorite);
	}
	
	/**
	 * Used only for the fallback file name when no temp file can be created.
	 */
	private final static String IMAGE_FILE_PREFIX = "lm_";
	private static final String LOG_TAG = "ConfigureShortcut";
	/**
	 * Request codes serve both the permission helpers and startActivityForResult; results are
	 * routed by them in the permission listener and in onActivityResultNotHandledByListener.
	 */
	private final static int REQUEST_IMAGE_CAPTURE = 11;
	private final static int REQUEST_IMAGE_GALLERY = 12;
	private final static int REQUEST_CROP_IMAGE = 13;
	
	/**
	 * Edited in place: the name watcher and finishConfiguration write into this same object, which
	 * is then saved and returned.
	 */
	private HomeScreenFavorite favorite;
	private int index;
	private ConfigureShortCutListener mListener;
	/**
	 * The bitmap now shown; it is recycled on pause and decoded again on resume.
	 */
	private Bitmap bmp;
	/**
	 * Target the camera writes into; the previous one is deleted before each new capture and again
	 * on detach.
	 */
	private Uri photoOutputUri;
	private AsyncTask<Uri,Void,String> imageLoadAsyncTask;
	/**
	 * Camera original that is kept until a crop result arrives and then deleted.
	 */
	private Uri cameraImageUri;
	private PermissionHelper storagePermissionHelper;
	private PermissionHelper cameraPermissionHelper;
	/**
	 * File of the latest cropped image that has not been moved into place yet; while it is set,
	 * finishing is allowed even with an empty name.
	 */
	private Uri tmpPhotoUri;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.configure_shortcut_fragment, container, false);
		
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			mListener = (ConfigureShortCutListener) super.mListener;
		} catch (ClassCastException e){
			throw new ClassCastException(super.mListener + " must implement ConfigureShortCutListener");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Each helper gets its own listener, and both listeners act by request code.
		storagePermissionHelper = new PermissionHelper(this,createPermisioinListener());
		cameraPermissionHelper = new PermissionHelper(this,createPermisioinListener());
		
		super.onActivityCreated(savedInstanceState);
		// favorite must already be set here, or this throws a NullPointerException.
		BaseShortCut bsc = favorite.getShortCut();
		String hint ="";
		Object o = null;
		if (bsc != null){
			o = bsc.getEquivalentObject();
		}
		// The hint is the connection point's name if the shortcut maps to one; otherwise,
		// including a null shortcut, it stays empty.
		if (o instanceof ConnectionPoint){
			ConnectionPoint cp = (ConnectionPoint) o;
			hint = cp.getName();
		}
		((EditText)getView().findViewById(R.id.name)).setHint(hint);
		((EditText)getView().findViewById(R.id.name)).setText(favorite.name);
		
		// Deferred to the view's message queue, so the image is decoded after this setup returns.
		getView().post(new Runnable() {
			
			@Override
			public void run() {
				setImage(favorite.imagePath);
			}
		});
		

		getView().findViewById(R.id.button).setOnClickListener(this);
		getView().findViewById(R.id.pictureButton).setOnClickListener(this);
		getView().findViewById(R.id.galleryButton).setOnClickListener(this);
		
		
		EditText editText = (EditText)getView().findViewById(R.id.name);
		// Every callback copies the text into favorite.name; beforeTextChanged passes the old
		// text, but afterTextChanged runs last, so the name ends as the current text.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkFavoriteName(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				checkFavoriteName(s.toString());
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkFavoriteName(s.toString());
			}
		});
	}
	
	private PermissionHelper.OnPermissionsListener createPermisioinListener() {
		return new PermissionHelper.OnPermissionsListener() {

			@Override
			public void onRequestPermissionsResult(int requestCode, boolean granted) {
				// A denied permission does nothing; an IOException from creating the camera's
				// target file is only logged.
				if(granted) {
					if(requestCode == REQUEST_IMAGE_CAPTURE) {
						try {
							takePicture();
						} catch (IOException e) {
							Log.e(getClass().getName(), e.getMessage(), e);
						}
					}
					
					if(requestCode == REQUEST_IMAGE_GALLERY) {
						openGallery();
					}
				}
			}
		};
	}

	/**
	 * The raw text is stored, including an empty one; finishConfiguration later puts the hint in
	 * its place.
	 */
	private void checkFavoriteName(String text) {
		favorite.name = text;
	}

	public void setHomeScreenFavorite(HomeScreenFavorite fav){
		favorite = fav;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	

	@Override
	public void onClick(View v) {
		// The camera button needs the camera permission and the gallery button needs write access
		// to storage; on a grant, the listener runs takePicture or openGallery.
		switch(v.getId()){
		case R.id.pictureButton:
			cameraPermissionHelper.requestPermission(Manifest.permission.CAMERA,
					getString(R.string.id_37455),
					getView(),
					REQUEST_IMAGE_CAPTURE);
			break;
		case R.id.galleryButton:
			storagePermissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					getString(R.string.id_37454),
					getView(),
					REQUEST_IMAGE_GALLERY);
			break;
		case R.id.button:
			finishConfiguration();
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results go to both helpers, since either may have issued the request.
		cameraPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		storagePermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	private void takePicture() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that can take a picture, nothing happens.
        if (takePictureIntent.resolveActivity(getActionBarActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
        	
        	File image = getTmpFile();
        	 
        	// delete last image if it exists
        	if(photoOutputUri!= null) {
        		// The previous capture target is removed so that only one output file is left
        		// behind.
        		getContext().getContentResolver().delete(photoOutputUri, null, null);
        	}
        	
            // The authority passed is the package name, so a FileProvider must be registered under
            // that authority.
            photoOutputUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName(), image);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }
	
	/**
	 * Creates the image directory if needed, then an empty file with a unique name of the form
	 * LM_<random>.png in it.
	 */
	private File getTmpFile() throws IOException {
		// Create an image file name
		File dir = new File(SaveBitmapAsAFile.getImagePath());
		if(!dir.exists()) {
			dir.mkdirs();
		}
		File image = File.createTempFile(
				"LM_",  /* prefix */
				".png",         /* suffix */
				dir      /* directory */
		);
		return image;
	}
	
	private String getTmpFileName() {
		try {
			// This creates a real empty file and returns only its name.
			return getTmpFile().getName();
		} catch (IOException e) {
			// Fallback name from the current time, e.g. lm_123.png at 123 ms.
			return IMAGE_FILE_PREFIX + String.valueOf(System.currentTimeMillis()) + ".png";
		}
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, getString(R.string.id_317)), REQUEST_IMAGE_GALLERY);
	}

	private void finishConfiguration() {

		// An empty name takes the hint, which is the connection point name or an empty string.
		if(TextUtils.isEmpty(favorite.name)) {
			favorite.name = ((EditText)getView().findViewById(R.id.name)).getHint().toString();
		}

		// Refused only if the name is still empty and no new cropped image exists; e.g. name "",
		// hint "" and no crop show the toast and keep the screen open.
		if(TextUtils.isEmpty(favorite.name) && tmpPhotoUri == null){
			Toast.makeText(getActivity(), R.string.id_316, Toast.LENGTH_LONG).show();
		} else {
			// The new cropped file replaces the old image: the old file is deleted and the crop is
			// renamed into the image directory under a fresh name.
			if(tmpPhotoUri != null) {
				// delete old file
				if(!TextUtils.isEmpty(favorite.imagePath)) {
					Log.i(LOG_TAG, new File(favorite.imagePath).delete() ? "delete old image" : "cant delete old image");
				}

				// move new file to final position
				File newFile = new File(SaveBitmapAsAFile.getImagePath(), getTmpFileName());
				new File(tmpPhotoUri.getPath()).renameTo(newFile);
				favorite.imagePath = newFile.getPath();
			}

			// A row with the same position is updated in its image path and name only; otherwise
			// this favorite is inserted as a new row.
			HomeScreenFavorite dbFav = new Select().from(HomeScreenFavorite.class).where("POSITION = ?", favorite.position).executeSingle();
			if(dbFav != null){
				dbFav.imagePath = favorite.imagePath;
				dbFav.name = favorite.name;
				dbFav.save();
			}
			else{
				favorite.save();
			}
			// The host then returns the favorite to its caller and finishes.
			mListener.onShortCutConfigured(favorite);
		}
    }

	private void startCropActivity(String imgPath) {
		if(imgPath != null) {
			Intent i = new Intent(getActivity(), CropImageActivity.class);
			i.putExtra("imagePath", imgPath);
			startActivityForResult(i, REQUEST_CROP_IMAGE);
		}
	}

	@Override
	public void onActivityResultNotHandledByListener(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResultNotHandledByListener(requestCode, resultCode, data);
		
		// The captured file is remembered so it can be deleted once cropping succeeds, and then it
		// is copied and downsized.
		if(requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			Log.i(LOG_TAG, "ConfigureShortCutFragment.onActivityResult: favorite=" + favorite
					+ "; tmpPhotoUri=" + photoOutputUri);
			cameraImageUri = photoOutputUri;
			copyToLMFileSystem(photoOutputUri);
		}
		else if(requestCode == REQUEST_IMAGE_GALLERY && resultCode == Activity.RESULT_OK) {
			// The picked image's uri comes from the result intent.
			Uri uri = data.getData();
			copyToLMFileSystem(uri);
		}
		else if(requestCode == REQUEST_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
			// The crop result replaces any earlier crop file and removes the camera original
			// before it is shown.
			String imgPath = data.getStringExtra("imagePath");
			ContentResolver resolver = getActivity().getContentResolver();

			// delete old file
			if(tmpPhotoUri != null) {
				new File(tmpPhotoUri.getPath()).delete();
			}

			// delete camera image
			if(cameraImageUri != null) {
				if(resolver != null) {
					resolver.delete(cameraImageUri, null, null);
					// Cleared only when a resolver was there to delete the file.
					cameraImageUri = null;
				}
			}

			tmpPhotoUri = Uri.fromFile(new File(imgPath));
			setImage(tmpPhotoUri.getPath());
		}
	}

	@SuppressLint("NewApi")
	private void setImage(String imagePath) {

		// get size of display
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Target size is half the display in each dimension, e.g. 1080x1920 gives 540x960; if
		// decoding yields null, the view keeps its current image.
		bmp = BitmapHelper.decodeSampledBitmapFromResource(imagePath, (metrics.widthPixels / 2), (metrics.heightPixels / 2));
		if(bmp != null){
			CircleImageView imageView  = (CircleImageView) getView().findViewById(R.id.imageView);
			imageView.setImageBitmap(bmp);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The bitmap is released while paused; onResume decodes it again. Pending permission
		// requests are cancelled as well.
		clearImage();

		storagePermissionHelper.cancel(REQUEST_IMAGE_GALLERY);
		cameraPermissionHelper.cancel(REQUEST_IMAGE_CAPTURE);
	}
	
	@Override
	public void onResume()  {
		super.onResume();
		// A pending crop is shown in preference to the saved image path.
		getView().post(new Runnable() {
			@Override
			public void run() {
				if(tmpPhotoUri != null) {
					setImage(tmpPhotoUri.getPath());
				}
				else {
					setImage(favorite.imagePath);
				}
			}
		});
	}

	@Override
	public String getPiwikTyp() {
		return "Shortcut";
	}

	@Override
	public void onDetach() {
		// Files that were never committed are removed: the pending crop and the camera output.
		if(tmpPhotoUri != null) {
			new File(tmpPhotoUri.getPath()).delete();
		}
		if(photoOutputUri != null && getContext() != null) {
			getContext().getContentResolver().delete(photoOutputUri, null, null);
		}
		super.onDetach();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops a running copy when the view goes; onCancelled then hides the progress indicator.
		if (imageLoadAsyncTask !=null){
			imageLoadAsyncTask.cancel(true);
		}

	}

	private void clearImage() {
		((CircleImageView) getView().findViewById(R.id.imageView) ).setImageDrawable(null);
		// Recycled only after the view no longer refers to it.
		if (bmp != null){
			bmp.recycle();
		}
	}
	
	/**
	 * Copy the bitmap found behind the given "uri" to the local file system in the background
	 * and start the crop activity with the copied file.
	 */
	private void copyToLMFileSystem(Uri uri){
		// Captured on the UI thread so the progress indicator can be toggled from the task's
		// callbacks.
		final BaseActionBarActivity activity = getActionBarActivity();
		imageLoadAsyncTask = new AsyncTask<Uri,Void,String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				activity.setSupportProgressBarIndeterminateVisibility(true);
			}
			
			@Override
			protected String doInBackground(Uri... params) {
				return copyBitmapFromUri(params[0]);
			}
			
			@Override
			protected void onPostExecute(String imagePath) {
				activity.setSupportProgressBarIndeterminateVisibility(false);
				// The crop starts only if the fragment is still added and the copy produced a
				// file.
				if (isAdded() && imagePath != null){
					startCropActivity(imagePath);
				}
			}
			
			@Override
			protected void onCancelled() {
				activity.setSupportProgressBarIndeterminateVisibility(false);
			}
		};
		imageLoadAsyncTask.execute(uri);
	}
	
	/**
	 * Copy the bitmap located at the provided "uri" to the LM file system.
	 * @return the path of the copied image, or null
	 */
	private String copyBitmapFromUri(Uri uri){
		// Runs on the background thread; it returns null when there is no activity or an
		// IOException occurs, and the descriptor is closed in every case.
		ParcelFileDescriptor parcelFileDescriptor = null;
		String imagePath = null;
		try {
			Activity activity = getActionBarActivity();
			if (activity != null){
				parcelFileDescriptor = getActionBarActivity().getContentResolver().openFileDescriptor(uri, "r");
				FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
				imagePath = copyToLMFileSystem(fileDescriptor);
			} else {
				return imagePath;
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "Failed to load image.", e);
		} finally {
			try {
				if(parcelFileDescriptor != null){
					parcelFileDescriptor.close();
				}
			} catch (IOException e) {
				Log.e(LOG_TAG, "Error closing ParcelFile Descriptor", e);
			}
		}
		return imagePath;
	}
	

	
	/**
	 * Decodes the image with half the screen width and height as target size and saves it as a new
	 * file, returning its path, or null without an activity or on an IOException.
	 */
	private String copyToLMFileSystem(FileDescriptor fileDescriptor){
		String imagePath = null;
		Activity activity = getActionBarActivity();
		if (activity != null){
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			try {
				Bitmap tmpBmp = BitmapHelper.decodeSampledBitmapFromFileDescriptor(fileDescriptor, metrics.widthPixels /2 , metrics.heightPixels /2 );
				imagePath = SaveBitmapAsAFile.saveBitmapToLMFileSystem(tmpBmp);
			} catch (IOException e) {
				Log.e(LOG_TAG, "Failed to copy sampled image", e);
			}
		}
		return imagePath;
	}
	
	
	

}
