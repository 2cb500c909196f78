/*
 * A FrameLayout that inflates its loading layout and spins the centre image about its own middle.
 * The spin takes one second per turn, repeats without end and runs at constant speed.
 * setVisibility starts it on VISIBLE and clears it otherwise. After recycle drops the animation,
 * visibility changes no longer spin it.
 */
package com.eltevan.apps.zhcs.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltevan.apps.zhcs.tv.R;

/**
 * Loading indicator: its centre image turns while the view is visible.
 */
public class LoadingView extends FrameLayout {

	private ImageView mCenter;
	private Animation mRotate;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_item_loading, this);
		mCenter = (ImageView) findViewById(R.id.iv_center);
		mRotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotate.setDuration(1000);
		mRotate.setRepeatCount(Animation.INFINITE);
		mRotate.setInterpolator(new LinearInterpolator());
		// The spin starts here only if the view is already visible; a hidden view waits for
		// setVisibility(VISIBLE).
		if (getVisibility() == VISIBLE) {
			mCenter.startAnimation(mRotate);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// mRotate is null after recycle and before the constructor has built it; in both cases
		// only the visibility changes.
		if (mRotate == null) {
			return;
		}
		if (visibility == VISIBLE) {
			mCenter.startAnimation(mRotate);
		} else {
			mCenter.clearAnimation();
		}
	}

	/**
	 * Stops the turning and lets go of the animation; the view stays usable as a plain view.
	 */
	public void recycle() {
		if (mCenter != null) {
			mCenter.clearAnimation();
		}
		mRotate = null;
	}
}
