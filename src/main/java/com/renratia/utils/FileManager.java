package com.renratia.utils;

import android.app.Activity;
import android.content.Context;

import com.renratia.Logging;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Every copy lands under the app's internal files directory, with asset paths mirrored there, or
 * at the destination given. Directories are detected by trying to open the path as an asset file.
 */
public class FileManager {
	private static final String TAG = FileManager.class.getSimpleName();

	/**
	 * This function starts the "chain" of events. Note how we call the Unity Activity in a static way, but still use it as an instance inside the Android (non-Unity) activities. 
	 * @param assetName
	 * @param destination
	 * @return True if it was successful, otherwise false.
	 */
	public static Boolean copyAssetToDestination(String assetName, String destination) {
		Logging.log(TAG, String.format("copyAssetToDestination(%s, %s)", assetName, destination));
		// The result is false when any file of the walk failed to copy.
		Boolean success = false;
		try {
			
			success = copyAssets(assetName, UnityPlayer.currentActivity, destination);
		
		} catch (Exception e) {
			Logging.log(TAG, "Exception while copying assets.");
		}
		return success;
	}

	/**
	 * This function starts the "chain" of events. Note how we call the Unity Activity in a static way, but still use it as an instance
	 * inside the Android (non-Unity) activities.
	 * 
	 * @param assetName
	 * @return True if it was successful, otherwise false.
	 */
	public static Boolean copyAssetToInternalStorage(String assetName) {
		Logging.log(TAG, String.format("copyAssetToInternalStorage(%s)", assetName));
		// As above.
		Boolean success = false;
		try {

			success = copyAssets(assetName, UnityPlayer.currentActivity);

		} catch (Exception e) {
			Logging.log(TAG, "Exception while copying assets.");
		}
		return success;
	}
	
	/**
	 * Copies the named entry of the main expansion file, main.<versionCode>.<package>.obb in the obb
	 * folder, to destination. A missing file or entry, or a copy that fails part-way, leaves nothing
	 * behind.
	 */
	public static void copyExpansionEntry(Context context, int versionCode, String entryName, String destination) {
		File expansionFile = new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb");
		try (ZipFile zipFile = new ZipFile(expansionFile)) {
			ZipEntry entry = zipFile.getEntry(entryName);
			if (entry != null) {
				try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(destination)) {
					byte[] buffer = new byte[1024];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				}
			}
		} catch (Exception e) {
			Logging.log(TAG, "No copy from expansion file " + expansionFile.getName());
			new File(destination).delete();
		}
	}

    private static Boolean copyAssets(String path, Activity activity) {
    	return copyAssets(path, activity, null);
    }
    
   	private static Boolean copyAssets(String path, Activity activity, String destinationPath) {
   		
   		Logging.log(TAG, String.format("copyAssets(%s, activity, %s)", path, (destinationPath == null ? "null" : destinationPath)));
   		
   		// AssetManager paths are relative to the assets root, so a leading separator is dropped:
   		// "/sounds/" becomes "sounds/".
   		if (path.startsWith(File.separator)) {
   			path = path.substring(1);
   		}
   		
   		// The trailing separator is dropped so child paths join with a single separator, as in
   		// "sounds" + "/" + "a.ogg".
   		if (path.endsWith(File.separator)) {
   			path = path.substring(0, path.lastIndexOf(File.separator));
   		}
   		
   		Logging.log(TAG, String.format("copyAssets() -> Asset relative path set to: %s", path));
   		
    	// Any path that fails to open as a file is treated as a directory, including a path that
    	// does not exist. Its listing then drives the recursion.
    	if (isDirectory(path, activity)) {
    		// The folder's own path under the files directory, or its destination, with a trailing
    		// separator so that createDirectoryTree keeps its last segment.
    		createDirectoryTree((destinationPath == null ? new File(activity.getFilesDir(), path).getAbsolutePath() : destinationPath) + File.separator, activity);
    		Boolean copied = true;
    		 
    		try {
				// An exception here abandons the remaining children of this directory and fails
				// the copy.
				String[] children = activity.getAssets().list(path);
				for (String child : children) {
					String newPath = path + File.separator + child;
					Logging.log(TAG, String.format("copyAssets() -> copying asset at %s", newPath));
					if (!copyAssets(newPath, activity, destinationPath == null ? null : destinationPath + File.separator + child)) {
						copied = false;
					}
				}
			} catch (Exception e) {
				Logging.log(TAG, "Something just happened.");
				copied = false;
			}
			return copied;
        } else {
            // overWrite is always true here, so an existing copy is deleted and replaced.
            return copySingleAsset(path, true, activity, destinationPath);
        }
   	}
   	
   	/**
	 * Copies the asset into the internal storage, to be able to access it in Unity. Returns true if the copy was successful, otherwise false.
	 */
	@SuppressWarnings("resource")
	private static Boolean copyFile(String normalizedPath, String destinationPath, Activity activity) {
		
		Logging.log(TAG, "" + destinationPath);

		String filename = normalizedPath;
		File dstFile;
		FileOutputStream outputStream = null;
		InputStream inputStream = null;

		try {
			// The file is written to destinationPath. Its parent directories must already exist,
			// or the stream constructor throws and false is returned.
			dstFile = new File(destinationPath);
			Logging.log(TAG, "New filename: " + dstFile.getAbsolutePath());
			outputStream = new FileOutputStream(dstFile);

			if (filename.startsWith(File.separator)) {
				filename = filename.substring(1);
			}
			
			inputStream = activity.getAssets().open(filename);
			Logging.log(TAG, "File in asset manager..");
			
			// The copy runs in 1024-byte chunks. Only n bytes are written each time because the
			// last read is usually partial.
			byte[] buffer = new byte[1024];
			int n = -1;
			while ((n = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, n);
			}
			Logging.log(TAG, "File copy (" + normalizedPath + ") finished...");
			return true;

		} catch (Exception e) {
			Logging.log(TAG, "exception");
			return false;
		} finally {
			// Errors while closing are ignored and do not change the return value.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Return true if successful.
	 * 
	 * @param normalizedPath
	 * @param overWrite
	 * @param activity
	 * @param destinationPath
	 */
	private static boolean copySingleAsset(String normalizedPath, Boolean overWrite, Activity activity, String destinationPath) {
		String internalStoragePath = activity.getFilesDir().getAbsolutePath();
		String filename = normalizedPath;
		
		// A leading separator is added so appending to the files directory path yields
		// "<filesDir>/sounds/a.ogg".
		if (!normalizedPath.startsWith(File.separator)) {
			filename = File.separator + normalizedPath;
		}

		if (destinationPath == null) {
			destinationPath = internalStoragePath + filename;
		}
		Logging.log(TAG, "copySingleAssets. destFolder: " + destinationPath + ", fileName: " + filename + ", destFolder: " + destinationPath);
		File dstFile = new File(destinationPath);

		// With overWrite false, an existing file counts as success and is left untouched.
		if (dstFile.exists()) {

			if (!overWrite) {
				Logging.log(TAG, "File already exists, returning true");
				return true;
			} else {
				dstFile.delete();
			}
		}

		Boolean copied = copyFile(normalizedPath, destinationPath, activity);
		if (!copied) {
			Logging.log(TAG, "Failed to copy file from internal storage. Return null.");
		}

		return copied;
	}
	
	private static void createDirectoryTree(String normalizedPath, Activity activity) {
		String rootPath = "";
		
		String dirPath = normalizedPath;
		
		// For "a/b/c", the last segment is dropped, giving "a/b". A path without an inner
		// separator is used whole.
		if (normalizedPath.lastIndexOf(File.separator) > 0) {
			dirPath = normalizedPath.substring(0, normalizedPath.lastIndexOf(File.separator));
		}
		
		String[] dirFolders = dirPath.split(File.separator);
		
		// The absolute path is built one segment at a time because mkdir creates only a single
		// level. Segments are acted on only once the accumulated path contains the package name.
		for (String folder : dirFolders) {
			rootPath += File.separator + folder;
			
			if (rootPath.contains(activity.getPackageName())) {
				File destination = new File(rootPath);
				
				// An empty segment, such as one from a doubled separator, is skipped.
				if (folder.trim().length() > 0 && destination.exists() != true) {
					Logging.log(TAG, destination.getAbsolutePath() + " didnt exist. Creating it...");
					destination.mkdir();
				} else {
					Logging.log(TAG, destination.getAbsolutePath() + " already exists.");
				}
			}
		}
	}
	
	/**
	 * Returns false only when the path opens as an asset file. Any failure to open yields true.
	 */
	private static Boolean isDirectory(String destinationPath, Activity activity) {
		InputStream input = null;
		try {
			input = activity.getResources().getAssets().open(destinationPath);
			
			if (input != null) {
				try {
					input.close();
					return false;
				} catch (Exception e) {
				}
			}
			return false;
		} catch (Exception e) {
			return true;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
