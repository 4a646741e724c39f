package de.tormetra.tafdroid.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.tormetra.tafdroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a file and returns its absolute path in the extra "path" with RESULT_OK.
 */
public class FileBrowser extends ListActivity {

	private enum DISPLAYMODE { ABSOLUTE, RELATIVE; }

	private final DISPLAYMODE displayMode = DISPLAYMODE.RELATIVE;
	private List<String> directoryEntries = new ArrayList<String>();
	/**
	 * Replaced in onCreate by the external storage directory.
	 */
	private File currentDirectory = File.listRoots()[0];


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		File startdir;
		startdir = Environment.getExternalStorageDirectory();
		browseTo(startdir);
	}

	/**
	 * This function browses up one level
	 * according to the field: currentDirectory
	 */
	private void upOneLevel(){
		if(this.currentDirectory.getParent() != null){
			this.browseTo(this.currentDirectory.getParentFile());
		}
	}

	/**
	 * This function browses to the
	 * parameter newDirectory and lists the
	 * contents into the GUI.
	 * Furthermore we change the
	 * field : currentDirectory
	 * to the parameter: newDirectory
	 *
	 * If the parameter newDirectory is a
	 * File() and not a Directory() we will
	 * exit this activity and return the
	 * absolute file path to the invoking
	 * activity.
	 * @param newDirectory
	 */
	protected void browseTo(final File newDirectory) {

		// Anything that is not a directory, including a path that does not exist, ends the
		// activity with that path as the result.
		if (newDirectory.isDirectory()){
			this.currentDirectory = newDirectory;
			final File[] files = newDirectory.listFiles();
			// listFiles() returns null for unreadable directories
			fill(files == null ? new File[0] : files);
		}
		else{
			final Bundle bundle = new Bundle();
			bundle.putString("path", newDirectory.getAbsolutePath());

			final Intent myIntent = new Intent();
			myIntent.putExtras(bundle);
			this.setResult(RESULT_OK, myIntent);
			finish();
		}
	}

	/**
	 * This function will fill the ListView-List
	 * with the files/folders contained in
	 * the parameter "files".
	 * We will also add the entries: "." for the
	 * current folder and ".." for the
	 * parent folder.
	 * @param files
	 */
	protected void fill(final File[] files) {
		this.directoryEntries.clear();

		try { Thread.sleep(10); } 
		catch (final InterruptedException e1) { e1.printStackTrace(); }

		// add the "." == "current directory"
		this.directoryEntries.add(".");
		// ".." appears only when a parent exists, so the root lists just ".".
		if(this.currentDirectory.getParent() != null)
			this.directoryEntries.add("..");

		switch(this.displayMode){
		case ABSOLUTE:
			for (final File file : files)
				this.directoryEntries.add(file.getPath());
			break;
		case RELATIVE:
			// Strips the current path, keeping the separator: in "/sdcard", "/sdcard/a.txt"
			// becomes "/a.txt", which onListItemClick prefixes again.
			final int currentPathStringLenght = this.currentDirectory.getAbsolutePath().length();
			for (final File file : files)
				this.directoryEntries.add(file.getAbsolutePath().substring(currentPathStringLenght));
			break;
		}

		final ArrayAdapter<String> directoryList =
			new ArrayAdapter<String>(this, R.layout.file_browser, this.directoryEntries);
		this.setListAdapter(directoryList);
	}

	/* On Click event for a single Entry of the ListView */
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// The position indexes directoryEntries directly, so the adapter must show the list in the
		// same order.
		int selectionRowID = position;
		final String selectedFileString = this.directoryEntries.get(selectionRowID);
		if (selectedFileString.equals(".")) {
			// "." re-lists the current directory, which refreshes it.
			this.browseTo(this.currentDirectory);
		} else if(selectedFileString.equals("..")){
			this.upOneLevel();
		} else {
			File clickedFile = null;
			switch(this.displayMode){
			case RELATIVE:
				// Reverses the RELATIVE stripping done in fill.
				clickedFile = new File(this.currentDirectory.getAbsolutePath()
						+ this.directoryEntries.get(selectionRowID));
			break;
			case ABSOLUTE:
				clickedFile = new File(this.directoryEntries.get(selectionRowID));
			break;
			}
			if(clickedFile != null) this.browseTo(clickedFile);
		}
	}
}
