/*
 * Keeps expansion file names, URLs and sizes per index in three independent growable vectors, with
 * index 0 for the main file and index 1 for the patch file. It also holds an access flag that
 * resetPolicy clears and allowAccess reports.
 */
package com.renratia.licensing;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class RenraTiaExpansionPolicy {
	
	private static final String TAG = "RenraTiaExpansionPolicy";
	
	private boolean hasChecked = false;

	private Vector<String> mExpansionFileNames = new Vector<String>();
	public final static int MAIN_FILE_URL_INDEX = 0;
	public final static int PATCH_FILE_URL_INDEX = 1;
	private Vector<Long> mExpansionFileSizes = new Vector<Long>();
	private Vector<String> mExpansionURLs = new Vector<String>();
	
	public void resetPolicy() {
        hasChecked = false;
    }
	
	public boolean allowAccess() {
        return hasChecked;
	}
	
	private Map<String, String> decodeExtras(String extras) {
		Map<String, String> decodedExpansions = new HashMap<String, String>();
        return decodedExpansions;
	}
	
	public String getExpansionFileName(int index) {
		// An out-of-range index returns null rather than throwing, but a negative index passes
		// this check and makes elementAt throw.
		if(index < mExpansionFileNames.size()) {
			return mExpansionFileNames.elementAt(index);
		}
		return null;
	}
	
	public void setExpansionFileName(int index, String fileName) {
		if(index >= mExpansionFileNames.size()) {
			// Grows the vector with null slots; setting index 2 on an empty vector makes its size
			// 3, with slots 0 and 1 left null.
			mExpansionFileNames.setSize(index + 1);
		}
		mExpansionFileNames.set(index, fileName);
	}
	
	public String getExpansionURL(int index) {
		if(index < mExpansionURLs.size()) {
			return mExpansionURLs.elementAt(index);
		}
		return null;
	}
	
	public void setExpansionURL(int index, String URL) {
		if(index >= mExpansionURLs.size()) {
			mExpansionURLs.setSize(index + 1);
		}
		mExpansionURLs.set(index, URL);
	}
	
	/**
	 * Counts slots up to the highest URL index set, null gaps included.
	 */
	public int getExpansionURLCount() {
		return mExpansionURLs.size();
	}
	
	public long getExpansionFileSize(int index) {
		if(index < mExpansionFileSizes.size()) {
			return mExpansionFileSizes.elementAt(index);
		}
		// -1 marks an index beyond any stored size.
		return -1;
	}
	
	public void setExpansionFileSize(int index, long fileSize) {
		if(index >= mExpansionFileSizes.size()) {
			mExpansionFileSizes.setSize(index + 1);
		}
		mExpansionFileSizes.set(index, fileSize);
	}

}
