/*
 * Places a focus-frame ImageView around a target view so the frame extends FOCUS_EDGE_WIDTH beyond
 * each edge, either jumping there or animating over ANIM_TIME milliseconds. Each placing method
 * finds the target's position and size and subtracts the edge from the origin; getLayoutParams
 * then adds twice the edge to each size. The set methods skip the work when the frame already fits
 * and can animate, while the init methods set the frame at once. The frame must sit in a
 * RelativeLayout, because its new layout parameters are RelativeLayout.LayoutParams.
 */
package com.eltevan.apps.zhcs.tv.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltevan.apps.zhcs.tv.MyApplication;
import com.eltevan.apps.zhcs.tv.R;
import com.eltevan.apps.zhcs.tv.view.ViewWrapper;

public class FocusUtils {
    /**
     * Computed once, when the class loads, by passing 19.0 and the application context to
     * DisplayUtil.dp2px. MyApplication must therefore be set up before any use of this class.
     */
    public static final int FOCUS_EDGE_WIDTH = DisplayUtil.dp2px(MyApplication.getInstance().context, 19.0F);
    /**
     * Used as ObjectAnimator durations, which are in milliseconds.
     */
    private static final int ANIM_TIME = 100;
    private static final boolean anim = true;

    /**
     * 设置选中焦点
     *
     * @param focusView 选中焦点
     * @param view      选中的item
     * @param anim      是否有移动动画
     */
    public static void setFocusViewLocation(ImageView focusView, View view, boolean anim) {
        // A target with zero width or height has not been laid out yet, so the call does nothing
        // rather than shrink the frame to nothing.
        if (focusView != null && view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            int[] location = ViewUtil.getLocation(view);
            // A null location or a negative coordinate also leaves the frame where it is.
            if (location != null && location[0] >= 0 && location[1] >= 0) {
                int width = view.getWidth();
                int height = view.getHeight();
                int x = location[0];
                int y = location[1];
                // Example with an edge of E: a 300 by 150 target at (100, 200) puts the frame at
                // (100 - E, 200 - E), sized 300 + 2E by 150 + 2E.
                int moveX = x - FOCUS_EDGE_WIDTH;
                int moveY = y - FOCUS_EDGE_WIDTH;
                // The move is skipped when the frame already has this position and size, so
                // repeated calls with the same target do not restart the animation.
                if (focusView.getX() != moveX || focusView.getY() != moveY || focusView.getWidth() != (width + 2 * FOCUS_EDGE_WIDTH) || focusView.getHeight() != (height + 2 * FOCUS_EDGE_WIDTH)) {
                    RelativeLayout.LayoutParams layoutParams = getLayoutParams(width, height);
                    if (anim) {
                        startMoveFocusAnimation(focusView, moveX, moveY, layoutParams.width, layoutParams.height);
                    } else {
                        focusView.setX(moveX);
                        focusView.setY(moveY);
                        focusView.setLayoutParams(layoutParams);
                    }
                }

            }
        }
    }

    public static void setFocusViewLocationOffset(ImageView focusView, View view, int offsetX, int offsetY, boolean anim) {
        if (focusView != null && view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            int[] location = ViewUtil.getLocation(view);
            if (location != null && location[0] >= 0 && location[1] >= 0) {
                // Offsets grow the box on both sides before the edge is applied. With offsetX 10,
                // a target 300 wide at x 100 becomes 320 wide, starting at x 90.
                int width = view.getWidth() + 2 * offsetX;
                int height = view.getHeight() + 2 * offsetY;
                int x = location[0] - offsetX;
                int y = location[1] - offsetY;
                int moveX = x - FOCUS_EDGE_WIDTH;
                int moveY = y - FOCUS_EDGE_WIDTH;
                if (focusView.getX() != moveX || focusView.getY() != moveY || focusView.getWidth() != (width + 2 * FOCUS_EDGE_WIDTH) || focusView.getHeight() != (height + 2 * FOCUS_EDGE_WIDTH)) {
                    RelativeLayout.LayoutParams layoutParams = getLayoutParams(width, height);
                    if (anim) {
                        startMoveFocusAnimation(focusView, moveX, moveY, layoutParams.width, layoutParams.height);
                    } else {
                        focusView.setX(moveX);
                        focusView.setY(moveY);
                        focusView.setLayoutParams(layoutParams);
                    }
                }

            }
        }
    }

    /**
     * 设置焦点view 基于目标view的x和y
     *
     * @param focusView
     * @param x
     * @param y
     * @param targetView
     */
    public static void setFocusViewTargetPosition(ImageView focusView, int x, int y, View targetView, boolean anim) {
        // The caller supplies x and y, so no location is looked up; only the size comes from
        // targetView.
        if (focusView != null && targetView != null && targetView.getWidth() > 0 && targetView.getHeight() > 0) {
            int width = targetView.getWidth();
            int height = targetView.getHeight();
            int moveX = x - FOCUS_EDGE_WIDTH;
            int moveY = y - FOCUS_EDGE_WIDTH;
            if (focusView.getX() != moveX || focusView.getY() != moveY || focusView.getWidth() != (width + 2 * FOCUS_EDGE_WIDTH) || focusView.getHeight() != (height + 2 * FOCUS_EDGE_WIDTH)) {
                RelativeLayout.LayoutParams layoutParams = getLayoutParams(width, height);
                if (anim) {
                    startMoveFocusAnimation(focusView, moveX, moveY, layoutParams.width, layoutParams.height);
                } else {
                    focusView.setX(moveX);
                    focusView.setY(moveY);
                    focusView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public static RelativeLayout.LayoutParams getLayoutParams(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = null;
        // Returns null when either size is zero or negative. Otherwise the result is the given
        // size plus FOCUS_EDGE_WIDTH on each side.
        if (width > 0 && height > 0) {
            layoutParams = new RelativeLayout.LayoutParams(width, height);
            // These lines overwrite the width and height given to the constructor, so only the
            // widened values take effect.
            layoutParams.width = width + FOCUS_EDGE_WIDTH * 2;
            layoutParams.height = height + FOCUS_EDGE_WIDTH * 2;
        }
        return layoutParams;
    }

    /**
     * 初始化焦点view的位置，用目标view的宽高和原点
     *
     * @param focusView
     * @param targetView
     */
    public static void initFocusViewLocation(ImageView focusView, View targetView) {
        if (focusView != null && targetView != null && targetView.getWidth() > 0 && targetView.getHeight() > 0) {
            int[] location = ViewUtil.getLocation(targetView);
            if (location != null && location[0] >= 0 && location[1] >= 0) {
                int width = targetView.getWidth();
                int height = targetView.getHeight();
                int x = location[0];
                int y = location[1];
                int moveX = x - FOCUS_EDGE_WIDTH;
                int moveY = y - FOCUS_EDGE_WIDTH;
                // Unlike setFocusViewLocation, this always applies the position and size, with no
                // animation and no check whether the frame already fits.
                RelativeLayout.LayoutParams layoutParams = getLayoutParams(width, height);
                focusView.setX(moveX);
                focusView.setY(moveY);
                focusView.setLayoutParams(layoutParams);
            }
        }
    }

    public static void initFocusViewLocationOffset(ImageView focusView, View targetView, int offsetX, int offsetY) {
        if (focusView != null && targetView != null && targetView.getWidth() > 0 && targetView.getHeight() > 0) {
            int[] location = ViewUtil.getLocation(targetView);
            if (location != null && location[0] >= 0 && location[1] >= 0) {
                // Uses the same offset arithmetic as setFocusViewLocationOffset, but applies the
                // result at once.
                int width = targetView.getWidth() + 2 * offsetX;
                int height = targetView.getHeight() + 2 * offsetY;
                int x = location[0] - offsetX;
                int y = location[1] - offsetY;
                int moveX = x - FOCUS_EDGE_WIDTH;
                int moveY = y - FOCUS_EDGE_WIDTH;
                RelativeLayout.LayoutParams layoutParams = getLayoutParams(width, height);
                focusView.setX(moveX);
                focusView.setY(moveY);
                focusView.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * 初始化焦点view的位置根据要配合的对象的坐标和大小
     *
     * @param focusView  初始化的焦点
     * @param x          要配合的对象的x
     * @param y          要配合的对象的y
     * @param targetView 要配合的目标对象
     */
    public static void initFocusViewTarget(ImageView focusView, int x, int y, View targetView) {
        if (focusView != null && targetView != null && targetView.getWidth() > 0 && targetView.getHeight() > 0) {
            int width = targetView.getWidth();
            int height = targetView.getHeight();
            int moveX = x - FOCUS_EDGE_WIDTH;
            int moveY = y - FOCUS_EDGE_WIDTH;
            // This init variant keeps the already-fits check, but it still moves the frame without
            // animation.
            if (focusView.getX() != moveX || focusView.getY() != moveY || focusView.getWidth() != (width + 2 * FOCUS_EDGE_WIDTH) || focusView.getHeight() != (height + 2 * FOCUS_EDGE_WIDTH)) {
                RelativeLayout.LayoutParams layoutParams = getLayoutParams(width, height);
                focusView.setX(moveX);
                focusView.setY(moveY);
                focusView.setLayoutParams(layoutParams);
            }
        }
    }

    private static void startMoveFocusAnimation(ImageView focusView, int x, int y, int width, int height) {
        if (focusView != null && width > 0 && height > 0) {
            // 位置动画
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", x);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", y);
            ObjectAnimator locationAnim = ObjectAnimator.ofPropertyValuesHolder(focusView, pvhX, pvhY);
            locationAnim.setDuration(ANIM_TIME);
            locationAnim.start();
            // 尺寸动画
            ViewWrapper wrapper = new ViewWrapper(focusView);
            PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofInt("width", width);
            PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofInt("height", height);
            ObjectAnimator sizeAnim = ObjectAnimator.ofPropertyValuesHolder(wrapper, pvhWidth, pvhHeight);
            sizeAnim.setDuration(ANIM_TIME);
            sizeAnim.start();
        }
    }

    public static ImageView getFocusView(Context ctx) {
        ImageView focusView = null;
        if (ctx != null) {
            focusView = new ImageView(ctx);
            // The frame is made non-focusable so D-pad navigation never lands on it. A null
            // context yields null.
            focusView.setFocusable(false);
            focusView.setFocusableInTouchMode(false);
            focusView.setScaleType(ImageView.ScaleType.CENTER);
            focusView.setBackgroundResource(R.drawable.app_focus);
        }
        return focusView;
    }
}
