/*
 * Shows a service screen of five image tiles under a bold title, where clicking a tile only shows
 * a toast and focusing a tile slides a shared focus frame over it. onCreate must run first, since
 * it looks up the views, wraps the frame and gives every tile the same click and focus listeners.
 * On each focus gain the focus listener turns the tile's window position and size into target
 * bounds and animates the wrapper there, creating the animator once and reusing it after.
 */
package com.eltevan.apps.zhcs.tv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevan.apps.zhcs.tv.view.ViewWrapper;

public class ServicesActivity extends Activity {

	private int focusWidth;// 焦点宽
	private int focusHeight;
	private int focusTranslationX;
	private int focusTranslationY;
	/**
	 * Filled in place by getLocationInWindow on each focus gain; index 0 is x, index 1 is y.
	 */
	private int[] location = new int[2];
	private ImageView appFocus;
	private PropertyValuesHolder pvhX, pvhY, pvhW, pvhH;
	private ObjectAnimator animator;// 产生动画效果的对象
	private ViewWrapper wrapper;// 扩展view的width和height
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;
	private TextView head_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_services);
		
		head_title = (TextView)findViewById(R.id.head_title);
		head_title.setTypeface(null, Typeface.BOLD);
		head_title.setText("便民服务");
		
		appFocus = (ImageView)findViewById(R.id.app_focus);
		// The wrapper, not the ImageView, is the animation target, so it must exist before any
		// tile can take focus.
		wrapper = new ViewWrapper(appFocus);
		
		imageView1 = (ImageView)findViewById(R.id.imageView1);
		imageView2 = (ImageView)findViewById(R.id.imageView2);
		imageView3 = (ImageView)findViewById(R.id.imageView3);
		imageView4 = (ImageView)findViewById(R.id.imageView4);
		imageView5 = (ImageView)findViewById(R.id.imageView5);
		
		imageView1.setOnClickListener(onClickListener);
		imageView2.setOnClickListener(onClickListener);
		imageView3.setOnClickListener(onClickListener);
		imageView4.setOnClickListener(onClickListener);
		imageView5.setOnClickListener(onClickListener);
		
		imageView1.setOnFocusChangeListener(onFocusChangeListener);
		imageView2.setOnFocusChangeListener(onFocusChangeListener);
		imageView3.setOnFocusChangeListener(onFocusChangeListener);
		imageView4.setOnFocusChangeListener(onFocusChangeListener);
		imageView5.setOnFocusChangeListener(onFocusChangeListener);
		
	}
	
	private OnClickListener onClickListener = new OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// Same message for every tile; the clicked view is never inspected.
			Toast.makeText(ServicesActivity.this, "服务器未提供此接口！", Toast.LENGTH_LONG).show();
		}
		
    };
    
    // Moves and resizes the focus frame onto the focused block
    private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener(){

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if(hasFocus){
				view.getLocationInWindow(location);
	    		focusWidth = view.getWidth()+(int)getResources().getDimension(R.dimen.services_width);
	    		focusHeight = view.getHeight()+(int)getResources().getDimension(R.dimen.services_height);
	    		// Shifting left and up by the margin dimensions lets the enlarged frame start
	    		// before the tile, e.g. a tile at x=300 with a 10 px left margin gives 290.
	    		focusTranslationX = location[0] - (int)getResources().getDimension(R.dimen.services_leftMargin);
	    		focusTranslationY = location[1] - (int)getResources().getDimension(R.dimen.services_topMargin);
	    		
	    		// Width and height hold only end values, so the animator reads their start values
	    		// from the wrapper when it starts.
	    		pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
                pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
                pvhX = PropertyValuesHolder.ofFloat("TranslationX", appFocus.getTranslationX(),focusTranslationX);
                pvhY = PropertyValuesHolder.ofFloat("TranslationY", appFocus.getTranslationY(),focusTranslationY);
	    		// Losing focus does nothing, so the frame stays on the last focused tile.
	    		if(animator==null)
	    			animator = ObjectAnimator.ofPropertyValuesHolder(wrapper,pvhW, pvhH,pvhX,pvhY).setDuration(100);
	    		else{
	    			animator.setTarget(wrapper);
	    			animator.setValues(pvhW, pvhH,pvhX,pvhY);
	    		}
	    		
	    		animator.start();
			}
				
		}
    	
    };

	
}
