/*
 * Lists NewsTypeEntity items, each showing getAa0202 as its label and tagged with getAa0207. By
 * default every item opens ServicesActivity when clicked. When an item gains focus, the adapter
 * records it and, if the list is idle, slides the shared focus-frame ImageView over it through
 * setFocus. Listeners registered with setOnItemClickListener or setOnItemFocusListener take over
 * from these defaults in onBindViewHolder.
 */
package com.eltevan.apps.zhcs.tv.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevan.apps.zhcs.tv.R;
import com.eltevan.apps.zhcs.tv.ServicesActivity;
import com.eltevan.apps.zhcs.tv.entity.NewsTypeEntity;
import com.eltevan.apps.zhcs.tv.view.MyRecyclerView;
import com.eltevan.apps.zhcs.tv.view.ViewWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("InflateParams")
public class NewsHeadRecyclerViewAdapter extends Adapter<NewsHeadRecyclerViewAdapter.MyViewHolder> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Scratch buffer that getLocationInWindow fills and setFocus reads straight away.
     */
    private int[] location = new int[2];
    private OnItemClickListener mOnItemClickListener;
    private OnItemFocusChangeListener mOnItemFocusChangeListener;
    private Context mContext;
    private MyRecyclerView mRecyclerView;
    private LayoutInflater mInflater;
    private TextView appRank;
    private TextView appName;
    private OnClickListener onClickListener;
    private OnFocusChangeListener onFocusChangeListener;
    private List<NewsTypeEntity> newsTypeList;
    
    private PropertyValuesHolder pvhX;
    private PropertyValuesHolder pvhY;
    private PropertyValuesHolder pvhW;
    private PropertyValuesHolder pvhH;
    private DisplayImageOptions options;
    private ObjectAnimator animator;
    private ViewWrapper wrapper;
    private ImageView mAppFocus;
    private View appView;
	private int focusWidth;
	private int focusHeight;
	private int focusTranslationX;
	private int focusTranslationY;
	private View newAppView;
	private int images;
	private Activity activity;

    
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public void setOnItemFocusListener(OnItemFocusChangeListener mOnItemFocusListener) {
        this.mOnItemFocusChangeListener = mOnItemFocusListener;
    }
    
    
    /**
     * The context must be an Activity because it is cast to one. The list is held by reference,
     * not copied.
     */
    public NewsHeadRecyclerViewAdapter(Context context, ImageView mediaFocus, List<NewsTypeEntity> newsTypes, MyRecyclerView mRecyclerView) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        activity = (Activity) mContext;
        this.appName = new TextView(mContext);
        this.newsTypeList = newsTypes;
        this.mAppFocus = mediaFocus;
        this.wrapper = new ViewWrapper(mAppFocus);
        this.mRecyclerView = mRecyclerView;
        mRecyclerView.addOnScrollListener(new OnScrollListener() {
        	@Override
        	public void onScrollStateChanged(RecyclerView recyclerView, int newState){
        		super.onScrollStateChanged(recyclerView, newState);
        	}
        	@Override
        	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        		super.onScrolled(recyclerView, dx, dy);
        	}
        });
        
        // The clicked item does not matter: every item opens ServicesActivity with no extras.
        this.onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(mContext, ServicesActivity.class);			
				mContext.startActivity(intent);
			}
		};
        // Focus loss is ignored. While the list scrolls, only appView is updated and the frame
        // stays put, because this adapter's scroll listener does not move the frame.
        this.onFocusChangeListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {	
					appView = view;
					if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {//如果以及停止滚动了就设置
						view.getLocationInWindow(location);
						setFocus(view, location);
					}
				}
			}
		};

    }
		    
    @Override
    public int getItemCount() {
        // One view per type and no header, so positions map straight to list indices.
        return newsTypeList.size();
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int data);
    }

    public interface OnItemFocusChangeListener {
        void onItemFocus(View view, int data, boolean b);
    }
    
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent drops the root layout params from the XML.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_layout_news_head, null);
        v.setOnFocusChangeListener(onFocusChangeListener);
        v.setOnClickListener(onClickListener);
        return new MyViewHolder(v);
	}

    
    @SuppressWarnings("unused")
	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
    	holder.tv.setText(newsTypeList.get(position).getAa0202());
    	holder.v.setTag(newsTypeList.get(position).getAa0207());
    	// A registered item focus or click listener replaces the adapter's own, but only if it was
    	// registered before binding. Holders bound earlier get it only when rebound. The callback
    	// receives the position captured at bind time.
    	if (mOnItemFocusChangeListener!=null) {
    		holder.v.setOnFocusChangeListener(new OnFocusChangeListener() {
    			@Override
    			public void onFocusChange(View view, boolean b) {
    				mOnItemFocusChangeListener.onItemFocus(view,position,b);
    			}
    		});    		
    	}
    	if (mOnItemClickListener != null) {
    		holder.v.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				mOnItemClickListener.onItemClick(view, position);
    			}
    		});
    	}
    }

	class MyViewHolder extends RecyclerView.ViewHolder {
		View v;
		TextView tv;
		
		public MyViewHolder(View itemView) {
			super(itemView);
			this.v = itemView;
			this.tv = (TextView) v.findViewById(R.id.tv_name);
		}
	}
    
    /**
     * Pads with fixed pixel values instead of dimension resources: the frame is 36 px larger than
     * the view in each dimension and shifted by 300 and 125. Example: a 200×100 view at window
     * (400, 300) gives a 236×136 frame translated to (100, 175).
     */
    private void setFocus(View v, int[] location) {
    	focusWidth = v.getWidth() + 36;
    	focusHeight = v.getHeight() + 36;
    	focusTranslationX = location [0] - 300;
    	focusTranslationY = location[1] - 125;
		
        pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
        pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
        pvhX = PropertyValuesHolder.ofFloat("TranslationX",mAppFocus.getTranslationX(), focusTranslationX);
        pvhY = PropertyValuesHolder.ofFloat("TranslationY",mAppFocus.getTranslationY(), focusTranslationY);
        if (animator == null) {
            // The 100 ms duration makes the frame glide between items. After the first call the
            // animator is reused with new values.
            animator = ObjectAnimator.ofPropertyValuesHolder(wrapper,pvhW, pvhH, pvhX, pvhY).setDuration(100);
        } else {
            animator.setTarget(wrapper);
            animator.setValues(pvhW,pvhH,pvhX,pvhY);
        }
        animator.start();
    }
    
}
