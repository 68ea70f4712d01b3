/*
 * Scales an image file to a given width and height off the UI thread and saves it as a PNG,
 * showing an empty progress dialog in the meantime. The result is true only if the bitmap was
 * compressed and written without error. Subclasses that override onPostExecute must call super so
 * the dialog is dismissed.
 */
package com.renratia.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoResizeTask extends AsyncTask<Void, Void, Boolean> {
	
	protected Activity activity;
	protected ProgressDialog dialog;
	private String inputPath;
	private String outputPath;
	private int width;
	private int height;
	
	public PhotoResizeTask(Activity activity, String inputPath, String outputPath, int width, int height) {
		super();
		this.activity = activity;		
		this.inputPath = inputPath;
		this.outputPath = outputPath;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void onPreExecute() {
		dialog = ProgressDialog.show(activity, "", "");
	}

	@Override
	public Boolean doInBackground(Void... params) {
		try {
			// These short pauses can be interrupted; an interruption makes the task report false.
			Thread.sleep(100L);  
			Bitmap bitmap = BitmapScaler.scaleBitmapFile(new File(inputPath), width, height);
			
			Thread.sleep(100L);
			
			// The stream is closed before the result is given, so the written image is complete.
			try (FileOutputStream f = new FileOutputStream(new File(outputPath))) {
				// PNG is lossless, so Bitmap.compress ignores the quality value 90.
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, f) == true) {
					return true;
				}
				else {
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void onPostExecute(Boolean b) {

		super.onPostExecute(b);
		// The dialog was created in onPreExecute, which always runs before this on the UI thread,
		// so it is set here.
		dialog.dismiss(); 
	}

}
