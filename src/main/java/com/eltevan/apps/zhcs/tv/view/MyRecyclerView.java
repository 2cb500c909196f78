package com.eltevan.apps.zhcs.tv.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyRecyclerView extends RecyclerView {

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Pauses the image loader while the list is dragged (pauseOnScroll) or settles after a fling
	 * (pauseOnFling), and resumes it when the list is idle.
	 */
	public void setOnPauseListenerParams(final ImageLoader imageLoader, final boolean pauseOnScroll,
										 final boolean pauseOnFling) {
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == SCROLL_STATE_IDLE) {
					imageLoader.resume();
				} else if ((newState == SCROLL_STATE_DRAGGING && pauseOnScroll)
						|| (newState == SCROLL_STATE_SETTLING && pauseOnFling)) {
					imageLoader.pause();
				}
			}
		});
	}
}
