/*
 * Lets the player pick an image with the system content picker and hands a resized PNG of it to
 * Unity. PickPhoto starts the picker under request code 100 and then registers an observer on the
 * activity, which must implement ObservableActivity. When the matching result arrives, the
 * observer reads the image's file path from the MediaStore DATA column. It then starts a
 * PhotoResizeTask that writes photo.png into the external cache directory. Unity gets one JSON
 * message on object "PhotoPicker", method "PickedPhoto": from the task's onPostExecute when the
 * task was started, otherwise a failure message from the observer itself.
 */
package com.renratia.plugin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renratia.activity.ActivityObserver;
import com.renratia.activity.ObservableActivity;
import com.renratia.utils.UnityMessenger;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPicker {
	
	/**
	 * Ties the picker result back to this request; the observer ignores results carrying any other
	 * code.
	 */
	private static final int kPickPhotoRequestCode = 100;
		
	public static void PickPhoto(final Activity activity, int width, int height) {
		
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		photoPickerIntent.setType("image/*");
		photoPickerIntent.putExtra("width", width);
		photoPickerIntent.putExtra("height", height);
		activity.startActivityForResult(photoPickerIntent, kPickPhotoRequestCode);
		
		// The cast throws ClassCastException if the activity is not an ObservableActivity, and by
		// then the picker has already been launched.
		final ObservableActivity observableActivity = (ObservableActivity) activity;
		final ActivityObserver observer = new ActivityObserver() {
		
			@Override
			public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent imageReturnedIntent) {
				
				System.out.println("onActivityResult");
				
				if (requestCode != kPickPhotoRequestCode) {
					return;
				}
				
				// Set true only once the resize task has been started; in that case the task
				// reports the outcome and the failure message below is skipped.
				Boolean success = false;
				
				if (resultCode == Activity.RESULT_OK) {
					
					Uri selectedImage = imageReturnedIntent.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					
					// Asks the content provider for just the DATA column of the returned URI,
					// which holds a file path when the provider supplies one.
					Cursor cursor = activity.managedQuery(selectedImage, filePathColumn, null, null, null);
					
					// A document picker may answer no row, no path column or no path: the pick then fails.
					boolean hasRow = cursor != null && cursor.moveToFirst();
					
					int columnIndex 		 = hasRow ? cursor.getColumnIndex(filePathColumn[0]) : -1;
					// Example: a provider without a DATA column gives columnIndex -1, so
					// picturePath is null and the pick is reported as failed.
					final String picturePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					
					// The picker does not return the request extras, so fall back to the requested size
					final int photoWidth 	 = imageReturnedIntent.getIntExtra("width", width);
					final int photoHeight	 = imageReturnedIntent.getIntExtra("height", height);
					
					File dir = activity.getExternalCacheDir();
					dir.mkdirs();
					
					// Both a readable source path and an existing cache directory are required
					// before any work is started.
					if (picturePath != null && dir.exists() == true) {
						
						// The fixed name means each pick overwrites the previous photo.png.
						File file = new File(dir, "photo.png");
						
						PhotoResizeTask task = new PhotoResizeTask(activity, picturePath, file.getAbsolutePath(), photoWidth, photoHeight) {

							@Override
							public void onPostExecute(Boolean b) {
								
								super.onPostExecute(b);
								
								try {
									JSONObject jsonData = new JSONObject();
									// A successful message looks like
									// {"result":true,"width":w,"height":h,"url":"file:/…/photo.png"};
									// a failed one carries only "result".
									jsonData.put("result", b);
									
									if (b) {
										jsonData.put("width", photoWidth);
										jsonData.put("height", photoHeight);
										jsonData.put("url", file.toURI().toString());
									}
									
									System.out.println(jsonData.toString());
									UnityMessenger.sendMessage("PhotoPicker", "PickedPhoto",  jsonData.toString());
								} 
								catch (JSONException e1) {
									e1.printStackTrace();
								}

								System.out.println("-------------------------------- ended");
							}
							
						};
						
						task.execute();
						
						System.out.println("-------------------------------- started");
						
						success = true;
					}
				}
				
				// Covers a cancelled pick, a non-OK result, a missing path and a missing cache
				// directory, all with {"result":false}.
				if (success == false) {
					try {
						JSONObject jsonData = new JSONObject();
						jsonData.put("result", success);
						
						UnityPlayer.UnitySendMessage("PhotoPicker", "PickedPhoto",  jsonData.toString());
					} 
					catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		};
		
		// The result callback runs later, so registering the observer after starting the picker
		// still lets it receive the result.
		observableActivity.setActivityObserver(observer);
	}
}
