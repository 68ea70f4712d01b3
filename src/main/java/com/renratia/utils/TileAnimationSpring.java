/*
 * Drives a view's vertical position from a Rebound spring. The view is brought in front of its
 * siblings on every update, when the spring settles and when its target changes. With
 * legacyFrameLayout set, it also requests a new layout and a redraw each time.
 */
package com.renratia.utils;

import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.renratia.Logging;

public class TileAnimationSpring extends SimpleSpringListener {
	
	private static final String TAG = TileAnimationSpring.class.getSimpleName();
	private View view;
	private int floor;
	private int roof;
	private Boolean legacyFrameLayout;
	
	private float factor;
	
	public TileAnimationSpring(View view, int floor, int roof, Boolean legacyFrameLayout) {
		super();
		
		this.view = view;
		this.floor = Math.min(floor, roof);
		this.roof = Math.max(floor, roof);
		// floor and roof are ordered so factor is never negative; a spring value of 0 places the
		// view at floor and 1 at roof.
		factor = this.roof - this.floor;
		Logging.log(TAG, "TileAnimationSpring created");
		this.legacyFrameLayout = legacyFrameLayout;
	}
	
	@Override
	public void onSpringActivate(Spring spring) {
		super.onSpringActivate(spring);
	}
	
	@Override
	public void onSpringAtRest(Spring spring) {
		super.onSpringAtRest(spring);
		view.bringToFront();
		
		if (legacyFrameLayout) {
			view.requestLayout();
			view.invalidate();
		}
	}
	
	@Override
	public void onSpringEndStateChange(Spring spring) {
		super.onSpringEndStateChange(spring);
		view.bringToFront();
		
		if (legacyFrameLayout) {
			view.requestLayout();
			view.invalidate();
		}
	}
	
	@Override
	public void onSpringUpdate(Spring spring) {
		// With floor 100 and roof 300, factor is 200, so a spring value of 0.5 sets y to 100 + 0.5
		// × 200 = 200.
		view.setY((float)(floor + spring.getCurrentValue()*factor));
		view.bringToFront();
		
		if (legacyFrameLayout) {
			view.requestLayout();
			view.invalidate();
		}
	}

	public void setStartAndEndY(int startY, int endY) {
		floor = Math.min(startY, endY);
		roof = Math.max(startY, endY);
		factor = roof - floor;
	}

}
