package com.eltevan.apps.zhcs.tv.view;

import android.view.View;

/**
 * Animator target for a focus frame: width and height act on the view's layout params,
 * translations on the view itself.
 */
public class ViewWrapper {

	private final View mTarget;

	public ViewWrapper(View target) {
		mTarget = target;
	}

	public int getWidth() {
		return mTarget.getLayoutParams().width;
	}

	public void setWidth(int width) {
		mTarget.getLayoutParams().width = width;
		mTarget.requestLayout();
	}

	public int getHeight() {
		return mTarget.getLayoutParams().height;
	}

	public void setHeight(int height) {
		mTarget.getLayoutParams().height = height;
		mTarget.requestLayout();
	}

	public float getTranslationX() {
		return mTarget.getTranslationX();
	}

	public void setTranslationX(float translationX) {
		mTarget.setTranslationX(translationX);
	}

	public float getTranslationY() {
		return mTarget.getTranslationY();
	}

	public void setTranslationY(float translationY) {
		mTarget.setTranslationY(translationY);
	}
}
