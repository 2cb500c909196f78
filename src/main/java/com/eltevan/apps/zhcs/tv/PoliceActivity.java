/*
 * Shows the traffic police menu: a bold title and three tiles, each opening its own query screen
 * on click, while one focus frame image slides and resizes onto whichever tile gains focus.
 * onCreate gives all three tiles the same two listeners. The focus listener computes the frame's
 * target size and position from the tile's window location plus dimension resources. It then
 * drives ViewWrapper with one ObjectAnimator, created on the first focus and reused after that.
 */
package com.eltevan.apps.zhcs.tv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevan.apps.zhcs.tv.view.ViewWrapper;

/**
 * 交警服务: three tiles opening the vehicle, licence and violation queries.
 */
public class PoliceActivity extends BaseActivity {

	private int focusWidth;
	private int focusHeight;
	private int focusTranslationX;
	private int focusTranslationY;
	/**
	 * Reused buffer that getLocationInWindow fills on every focus change; index 0 is x and index 1
	 * is y.
	 */
	private int[] location = new int[2];
	private ImageView appFocus;
	private PropertyValuesHolder pvhX, pvhY, pvhW, pvhH;
	private ObjectAnimator animator;
	private ViewWrapper wrapper;
	private TextView head_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police);

		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(null, Typeface.BOLD);
		head_title.setText("交警服务");

		appFocus = (ImageView) findViewById(R.id.app_focus);
		// The frame is animated through the wrapper so that width and height go to its layout
		// params, since ImageView has no width or height setters an animator could call.
		wrapper = new ViewWrapper(appFocus);

		// Each tile gets both listeners, and onClick picks the screen to open by these same ids.
		int[] ids = new int[]{R.id.imageView1, R.id.imageView2, R.id.imageView3};
		for (int id : ids) {
			findViewById(id).setOnClickListener(onClickListener);
			findViewById(id).setOnFocusChangeListener(onFocusChangeListener);
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Only these three views carry this listener, so every click matches one case and the
			// intent always gets a component.
			switch (v.getId()) {
				case R.id.imageView1:
					intent.setClass(PoliceActivity.this, PoliceCarActivity.class);
					break;
				case R.id.imageView2:
					intent.setClass(PoliceActivity.this, PoliceJszActivity.class);
					break;
				case R.id.imageView3:
					intent.setClass(PoliceActivity.this, PoliceIllegalActivity.class);
					break;
			}
			startActivity(intent);
		}
	};

	// Moves and resizes the focus frame onto the focused tile
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Losing focus does nothing; the frame stays where it is until another tile gains
			// focus and pulls it over.
			if (hasFocus) {
				view.getLocationInWindow(location);
				// The dimensions pad the frame beyond the tile, and the margins shift it up and
				// left. Example: a 200 px tile with police_width of 40 px gives a 240 px frame,
				// and a tile at x 300 with police_leftMargin of 20 px gives translation 280.
				focusWidth = view.getWidth() + (int) getResources().getDimension(R.dimen.police_width);
				focusHeight = view.getHeight() + (int) getResources().getDimension(R.dimen.police_height);
				focusTranslationX = location[0] - (int) getResources().getDimension(R.dimen.police_leftMargin);
				focusTranslationY = location[1] - (int) getResources().getDimension(R.dimen.police_topMargin);

				pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
				pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
				// Translations start from the frame's current position, so a move begun
				// mid-animation continues from where the frame is. Width and height give only an
				// end value, so the animator reads their start through the wrapper's getters.
				pvhX = PropertyValuesHolder.ofFloat("TranslationX", appFocus.getTranslationX(), focusTranslationX);
				pvhY = PropertyValuesHolder.ofFloat("TranslationY", appFocus.getTranslationY(), focusTranslationY);
				// The animator is built on the first focus with a 100 ms duration; later focus
				// changes put new values on it and start it again.
				if (animator == null)
					animator = ObjectAnimator.ofPropertyValuesHolder(wrapper, pvhW, pvhH, pvhX, pvhY).setDuration(100);
				else {
					animator.setTarget(wrapper);
					animator.setValues(pvhW, pvhH, pvhX, pvhY);
				}
				animator.start();
			}
		}
	};
}
