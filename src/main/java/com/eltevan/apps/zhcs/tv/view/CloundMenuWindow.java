/*
 * Builds a left-edge popup menu for a D-pad UI: initData fills a title entry and three action
 * entries, and initView turns them into a vertical column of ItemViews separated by divider images
 * inside a focusable PopupWindow, with a shared highlight image that follows the focused item.
 * show slides every column child in from the left with staggered delays. The overridden dismiss
 * slides them back out and closes the window when one of those animations ends. A click dispatches
 * on the MENU_TYPE value stored in the entity that each view carries as its tag.
 */
package com.eltevan.apps.zhcs.tv.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevan.apps.zhcs.tv.R;
import com.eltevan.apps.zhcs.tv.UserActivity;
import com.eltevan.apps.zhcs.tv.UserHelpActivity;
import com.eltevan.apps.zhcs.tv.utils.FocusUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CloundMenuWindow {

	/**
	 * Stored in MenuItemEntity.itemPosition and compared in MenuItemClickListener to pick an
	 * item's action.
	 */
	public static final int MENU_TYPE_TITLE = 1000;

	public static final int MENU_TYPE_SEARCH_APP = 1001;

	public static final int MENU_TYPE_SEARCH_GAME = 1002;

	public static final int MENU_TYPE_PERSON = 1003;

	public static final int MENU_TYPE_SETTING = 1004;

	private final String TAG = "CloundMenuWindow";

	private Context mContext;

	private MenuPopupWindow menuWindow = null;

	private List<MenuItemEntity> mItems = null;

	/**
	 * Highlight shared by all items: created in initView, moved by moveFocus, replaced by
	 * initFocus and hidden by hideFocus.
	 */
	private ImageView mFocus;

	private RelativeLayout container = null;
	private LinearLayout itemContainer = null;
	private Resources resources;

	/**
	 * initData must run first, because initView reads mItems and resources, which initData sets.
	 */
	public CloundMenuWindow(Context context) {
		mContext = context;
		initData(context);
		initView(context);
	}

	private void initView(Context context) {
		itemContainer = new LinearLayout(context);
		itemContainer.setOrientation(LinearLayout.VERTICAL);

		MenuItemClickListener clickListener = new MenuItemClickListener();

		MenuItemOnFocusChangeListener onFocusChangeListener = new MenuItemOnFocusChangeListener();
		
		// Children are added in this order: the title ItemView, then for each later entry a
		// divider image followed by its ItemView; four entries give seven children, with the title
		// at 0, dividers at 1, 3 and 5, and items at 2, 4 and 6.
		for (int i = 0; i < mItems.size(); i++) {
			ItemView itemView = new ItemView(context);
			MenuItemEntity entity = mItems.get(i);
			// Index 0 is the title; it is not focusable, so D-pad focus lands only on actions.
			if (i == 0) {
				itemView.setFocusable(false);
				itemView.setMenuTitleStyle();
			} else {
				itemView.setFocusable(true);
				// Only an entry whose position is still 0 takes its index minus one; entries from
				// initData already hold MENU_TYPE values and keep them.
				if(entity.getItemPosition() == 0){
					entity.setItemPosition(i - 1);
				}
			}

			itemView.setDisplayItemName(entity.getItemName());
			// The unfocused look comes from ItemView's alpha, not from a second image.
			itemView.setDisplayItemIcon(entity.getItemIconFocusResId());
			itemView.setOnClickListener(clickListener);
			itemView.setOnFocusChangeListener(onFocusChangeListener);
			// The listeners read this tag to learn which item was focused or clicked.
			itemView.setTag(entity);

			// The int overload of setTextSize takes sp, unlike the pixel size ItemView sets, so
			// the title is 21 sp.
			if(i == 0)
				itemView.setNameTextSize(21);
			else {
				ImageView imageLine = new ImageView(context);
				imageLine.setImageResource(R.drawable.menu_line);
				itemContainer.addView(imageLine);
			}

			LinearLayout.LayoutParams params;
			params = new LinearLayout.LayoutParams((int) (resources.getDimension(R.dimen.CloundMenuWindow_LinearLayout_LayoutParams_width)),
					(int) (resources.getDimension(R.dimen.CloundMenuWindow_LinearLayout_LayoutParams_height)));
			itemContainer.addView(itemView, params);

		}

		container = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) (resources.getDimension(R.dimen.CloundMenuWindow_LinearLayout_LayoutParams_leftMargin));
		params.topMargin = (int)(resources.getDimension(R.dimen.CloundMenuWindow_LinearLayout_LayoutParams_topMargin));
		container.addView(itemContainer, params);
		menuWindow = new MenuPopupWindow(container,
				(int) resources.getDimension(R.dimen.CloundMenuWindow_meunWindow_width), (int) resources.getDimension(R.dimen.CloundMenuWindow_meunWindow_height));
		// A focusable popup takes key events, so the D-pad moves between items.
		menuWindow.setFocusable(true);
		menuWindow.setAnimationStyle(R.style.menu_popu_in_out_style);
		menuWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.menu_window_bg));
		
		mFocus = FocusUtils.getFocusView(mContext);
		// Starts the highlight off-screen at minus twice the launcherFocusViewX dimension, the
		// same offset show gives a child at x 0.
		mFocus.setX((0f - resources.getDimension(R.dimen.CloundMenuWindow_launcherFocusViewX)) * 2f);
		container.addView(mFocus);
	}

	private void initData(Context context) {
		resources = context.getResources();
		if (mItems == null) {
			mItems = new ArrayList<MenuItemEntity>();

			MenuItemEntity entity = new MenuItemEntity();
			entity.setItemName(context.getResources().getString(R.string.menu));

			entity.setItemIconResId(R.drawable.menu_);
			
			entity.setItemIconFocusResId(R.drawable.menu_);
			entity.setItemPosition(MENU_TYPE_TITLE);

			MenuItemEntity item1 = new MenuItemEntity();
			item1.setItemName(context.getResources().getString(R.string.search_app));
			item1.setItemIconResId(R.drawable.menu_user_icon);
			item1.setItemIconFocusResId(R.drawable.menu_user_icon);
			item1.setItemPosition(MENU_TYPE_SEARCH_APP);

			MenuItemEntity item2 = new MenuItemEntity();
			item2.setItemName(context.getResources().getString(R.string.search_game));
			item2.setItemIconResId(R.drawable.menu_notice_icon);
			item2.setItemIconFocusResId(R.drawable.menu_notice_icon);
			item2.setItemPosition(MENU_TYPE_SEARCH_GAME);

			MenuItemEntity item3 = new MenuItemEntity();
			item3.setItemName(context.getResources().getString(R.string.account));
			item3.setItemIconResId(R.drawable.menu_help_icon);
			item3.setItemIconFocusResId(R.drawable.menu_help_icon);
			item3.setItemPosition(MENU_TYPE_PERSON);

			mItems.add(0, entity);
			mItems.add(item1);
			mItems.add(item2);
			mItems.add(item3);
		}

		
	}

	public void show() {
		
		// A second call while the window is open does not restart the slide-in.
		if (!menuWindow.isShowing()) {
			menuWindow.showAtLocation(container, Gravity.LEFT, 0, 0);
			
			// Picks the child whose animation end triggers placing the highlight; with seven
			// children (7 - 1) / 2 = 3 is odd, so it becomes 4, whose animation ends at 4 * 60 +
			// 250 = 490 ms.
			int tmpFocusPosition = (itemContainer.getChildCount() -1) / 2;
			
			if(tmpFocusPosition % 2 != 0){
				tmpFocusPosition = tmpFocusPosition + 1;
			}
			Log.i(TAG, "focusPosition->" + tmpFocusPosition);
			
			for (int i = 0; i < itemContainer.getChildCount(); i++) {
				View view = itemContainer.getChildAt(i);
				// A child at x 0 with dimension d starts at -2d and slides to 0 in 250 ms, each
				// child starting 60 ms after the previous one.
				view.setX((view.getX() - resources.getDimension(R.dimen.CloundMenuWindow_launcherFocusViewX)) * 2f); 
				Animator animator = ObjectAnimator
						.ofFloat(view, "x", view.getX(), 0f);
				animator.setDuration(250);
				animator
						.setInterpolator(new AccelerateDecelerateInterpolator());
				animator.setStartDelay(i * 60);
				if(i == tmpFocusPosition){
					animator.addListener(new AnimatorListenerAdapter() {
						public void onAnimationEnd(Animator animation) {
							// Waits for the slide-in to end so the highlight goes to the focused
							// child's final position; with mFocus set in initView this takes the
							// moveFocus branch.
							if (mFocus == null) {
								initFocus(itemContainer.getFocusedChild());
							}else{
								moveFocus(itemContainer.getFocusedChild());
							}
						};
					});
				}
				animator.start();
			}
		}
	}

	public void initFocus(View view) {
		Log.i("Class------", "initFocus");
		// The view must already have a non-zero size so that its location can be measured.
		if (view != null && view.getWidth() >0 && view.getHeight()>0) {
			mFocus = FocusUtils.getFocusView(mContext);
			FocusUtils.initFocusViewLocation(mFocus, view);
			container.addView(mFocus);
		} else {
			Log.i("Class------", "view == null");
		}
	}

	public void moveFocus(View view) {
		FocusUtils.setFocusViewLocation(mFocus, view, true);
	}

	public void hideFocus() {
		// mFocus stays attached and non-null; nothing here makes it visible again.
		if(mFocus != null){
			mFocus.setVisibility(View.GONE);
		}
	}

	private class MenuItemOnFocusChangeListener implements
			View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ItemView itemView = (ItemView) v;
			MenuItemEntity tag = (MenuItemEntity) itemView.getTag();
			// Gaining focus fades the item to full alpha and moves the highlight to it; losing
			// focus fades it back to 0.3.
			if (hasFocus) {
				itemView.setFocusTextColor();
				
				if (mFocus == null) {
					initFocus(itemView);
				} else {
					moveFocus(itemView);
					
				}

			}else {
				itemView.setNormalTextColor();
				
			}
			
		}
	}

	/**
	 * itemPosition holds a MENU_TYPE constant, or the index initView assigns when it was left at
	 * 0.
	 */
	public static class MenuItemEntity {

		private String itemName;

		private int itemIconResId;

		private int itemIconFocusResId;

		private int itemPosition;

		public int getItemPosition() {
			return itemPosition;
		}

		public void setItemPosition(int position) {
			this.itemPosition = position;
		}

		public String getItemName() {
			return itemName;
		}

		public void setItemName(String itemName) {
			this.itemName = itemName;
		}

		public int getItemIconResId() {
			return itemIconResId;
		}

		public void setItemIconResId(int itemIconResId) {
			this.itemIconResId = itemIconResId;
		}

		public int getItemIconFocusResId() {
			return itemIconFocusResId;
		}

		public void setItemIconFocusResId(int itemIconFocusResId) {
			this.itemIconFocusResId = itemIconFocusResId;
		}

	}

	private class MenuItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The search-game item only shows a toast and returns, leaving the menu open; the
			// other two start an activity and then run the slide-out dismiss.
			MenuItemEntity entity = (MenuItemEntity) v.getTag();
			Intent intent = new Intent();
			if(entity.getItemPosition() == MENU_TYPE_SEARCH_APP){
				intent.setClass(mContext, UserActivity.class);
			}else if(entity.getItemPosition() == MENU_TYPE_SEARCH_GAME){
				Toast.makeText(mContext, "服务器未提供此接口！", Toast.LENGTH_LONG).show();
				return;
			}else if(entity.getItemPosition() == MENU_TYPE_PERSON){
				intent.putExtra("type", "help");
				intent.setClass(mContext, UserHelpActivity.class);
			}
			mContext.startActivity(intent);
			menuWindow.dismiss();
		}
	}

	private class MenuPopupWindow extends PopupWindow {

		public MenuPopupWindow(View contentView, int width, int height) {
			super(contentView, width, height);
		}

		/**
		 * Closes in two stages: the highlight slides to minus launcherFocusViewX_, and each child
		 * slides from 0 to its x minus launcherFocusViewX over 150 ms, 40 ms apart. The real
		 * dismiss waits for child count minus 2, which with seven children is index 5, ending at 5
		 * * 40 + 150 = 350 ms.
		 */
		public void dismiss() {
			
			mFocus.animate().x(-resources.getDimension(R.dimen.CloundMenuWindow_launcherFocusViewX_));
			for (int i = 0; i < itemContainer.getChildCount(); i++) {
				View view = itemContainer.getChildAt(i);
				Animator animator = ObjectAnimator
						.ofFloat(view, "x", 0, view.getX() - resources.getDimension(R.dimen.CloundMenuWindow_launcherFocusViewX));
				animator.setDuration(150);
				animator
						.setInterpolator(new AccelerateDecelerateInterpolator());
				if (i == itemContainer.getChildCount()-2) {
					animator.addListener(new AnimatorListenerAdapter() {
						public void onAnimationEnd(Animator animation) {
							superDismiss();
							
						};
					});
				}
				animator.setStartDelay(i * 40);
				animator.start();

			}

		};

		/**
		 * Lets the animation listener reach PopupWindow.dismiss without going through the
		 * override, which would start the slide-out again.
		 */
		public void superDismiss() {
			super.dismiss();
		}

	}

	 private class ItemView extends LinearLayout{

		 private ImageView icon = null;
		 private TextView tvName = null;
		
		 /**
		  * Only this constructor creates icon and tvName, which the setters below need.
		  */
		 public ItemView(Context context) {
			 super(context);
			 
			 this.setOrientation(HORIZONTAL);
			 this.setGravity(Gravity.CENTER_VERTICAL);
			 
			 icon = new ImageView(getContext());
			 icon.setAlpha(0.3f);
			 
			 tvName = new TextView(getContext());
			 tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.CloundMenuWindow_tvName_textsize));
			 tvName.setTextColor(Color.WHITE);
			 tvName.setAlpha(0.3f);
			 // The duration set on this view's animator carries over to its later alpha fades, so
			 // the name fades in 350 ms.
			 tvName.animate().setDuration(350);
			 
			 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			 params.leftMargin = (int) resources.getDimension(R.dimen.CloundMenuWindow_params_leftMargin);
			 this.addView(icon,params);
			 this.addView(tvName,params);
		 }
		 
		 public ItemView(Context context, AttributeSet attrs) {
			 super(context, attrs);
		 }
		 
		 public ItemView(Context context, AttributeSet attrs, int defStyle) {
			 super(context, attrs, defStyle);
		 }
		 
		 public void setNameTextSize(int textSize) {
			 tvName.setTextSize(textSize);
		 }
		 
		 public void setDisplayItemName(String name) {
			 tvName.setText(name);
		 }
		
		 public void setDisplayItemIcon(int resId) {
			 icon.setImageResource(resId);
		 }

		 public void setFocusTextColor(){
			 tvName.animate().alpha(1.0f);
			 icon.animate().alpha(1.0f);
		 }
		 
		 public void setNormalTextColor(){
			 tvName.animate().alpha(0.3f);
			 icon.animate().alpha(0.3f);
		 }
		 
		 /**
		  * Sets the alpha at once rather than animating it.
		  */
		 public void setMenuTitleStyle(){
			 tvName.setAlpha(1.0f);
			 icon.setAlpha(1.0f);
		 }
	 }
	 
}
