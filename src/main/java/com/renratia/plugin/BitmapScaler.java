/*
 * Decodes an image file subsampled toward a target size, then center-crops it into a new ARGB_8888
 * bitmap of exactly the target width and height. The first decode reads only the dimensions, which
 * calculateInSampleSize turns into a subsample factor before the second, full decode.
 */
package com.renratia.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;

public class BitmapScaler
{
	/**
	 * Picks the smaller of the rounded height and width ratios, so the side with the smaller ratio
	 * is not reduced far below the target. For example, 4000x3000 to 1000x1000 gives 3 and 4, so
	 * 3. Any image that is not larger than the target in either dimension gets 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		if (height > reqHeight  ||  width > reqWidth)
		{
			int hsi = Math.round((float)height / (float)reqHeight);
			int wsi = Math.round((float)width / (float)reqWidth);
			return hsi < wsi ? hsi : wsi;
		}
		return 1;
	}
	public static Bitmap scaleBitmapFile(File file, int targetWidth, int targetHeight)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		BitmapFactory.decodeFile( file.getAbsolutePath(), options);
		options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
		options.inJustDecodeBounds = false;
		Bitmap sampled = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		Rect src = new Rect(0, 0, sampled.getWidth(), sampled.getHeight());
		Rect dst = new Rect(0, 0, targetWidth, targetHeight);
		int dstAspectWidth = dst.width();
		int dstAspectHeight = dst.height();

		// center-crop the source and center the result in the target
		int dwidth = (src.width() - dstAspectWidth) / 2;
		int dheight = (src.height() - dstAspectHeight) / 2;
		src.inset(Math.max(0, dwidth), Math.max(0, dheight));
		dst.inset(-Math.min(0, dwidth), -Math.min(0, dheight));

		Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas resultCanvas = new Canvas(result);

		resultCanvas.drawBitmap(sampled, src, dst, null);
		return result;
	}
}
