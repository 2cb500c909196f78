/*
 * Shows a list of NewsTitleEntity items as tiles in a TV-style RecyclerView, loads each tile's
 * image with Universal Image Loader, and opens a detail screen chosen by the item's newstype when
 * a tile is clicked. A separate frame ImageView passed in by the caller is animated in size and
 * position onto the tile that last gained focus. The scroll listener and the focus handling share
 * appView and the location buffer, and setFocus runs only while the list is idle, so the window
 * coordinates it reads are settled. Data arrives through initData or addData, which replace the
 * whole list reference and then notify RecyclerView.
 */
package com.eltevan.apps.zhcs.tv.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevan.apps.zhcs.tv.MyApplication;
import com.eltevan.apps.zhcs.tv.NewsDetailActivity;
import com.eltevan.apps.zhcs.tv.NewsDetailPhotoActivity;
import com.eltevan.apps.zhcs.tv.NewsDetailVideoActivity;
import com.eltevan.apps.zhcs.tv.R;
import com.eltevan.apps.zhcs.tv.entity.NewsTitleEntity;
import com.eltevan.apps.zhcs.tv.view.MyRecyclerView;
import com.eltevan.apps.zhcs.tv.view.ViewWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class NewsRecyclerViewAdapter extends RecyclerView.Adapter<NewsRecyclerViewAdapter.MyViewHolder> {

    private Context mContext;
    private Activity activity;
    /**
     * Held by reference, not copied; getItemCount treats null as empty, and every click and bind
     * indexes into whichever list was passed in last.
     */
    private List<NewsTitleEntity> newsTitleList;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private OnItemFocusChangeListener mOnItemFocusChangeListener;
    private LoadMoreDataListener mMoreDataListener;


    // 移动焦点的图片， TextView
    private ImageView mAppFocus;
    private TextView appName;
    private TextView appRank;
    /**
     * Last tile that gained focus; the idle-scroll callback moves the frame back onto it, and
     * while it is still null no frame move happens after a scroll.
     */
    public View appView;
    /**
     * Reused buffer that getLocationInWindow fills with the tile's window x and y just before each
     * setFocus call.
     */
    private int[] location = new int[2];

    // 对象和属性动画
    private ObjectAnimator animator;
    /**
     * Gives ObjectAnimator a target whose width and height can be set through the property names
     * used in setFocus, which then size the frame view.
     */
    private ViewWrapper wrapper;
    private PropertyValuesHolder pvhW, pvhH, pvhX, pvhY;


    // 设置宽、高。 位移的值
    private int focusTranslationX;
    private int focusTranslationY;
    private int focusWidth;
    private int focusHeight;
    private MyRecyclerView mRecyclerView;
    private View newAppView;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemFocusListener(OnItemFocusChangeListener onItemFocusListener) {
        this.mOnItemFocusChangeListener = onItemFocusListener;
    }

    public void setOnMoreDataLoadListener(LoadMoreDataListener onMoreDataListener) {
        this.mMoreDataListener = onMoreDataListener;
    }

    /**
     * The context is cast to Activity, so the adapter must be built with an Activity context or
     * construction throws ClassCastException.
     */
    public NewsRecyclerViewAdapter(Context context, ImageView appFocus, MyRecyclerView recyclerView) {
        super();
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        activity = (Activity) mContext;
        this.appName = new TextView(mContext);
        this.mAppFocus = appFocus;
        this.wrapper = new ViewWrapper(mAppFocus);
        this.mRecyclerView = recyclerView;
        // The frame is placed only once scrolling stops, because a tile's window position keeps
        // changing during a scroll, and only on a tile that has had focus (appView).
        this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && appView != null) {
                    appView.getLocationInWindow(location);
                    setFocus(appView, location);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Empty or failing image URLs show img_bg; RGB_565 uses 2 bytes per pixel instead of 4 for
        // ARGB_8888, halving thumbnail memory; resetViewBeforeLoading(false) leaves a recycled
        // tile's old image showing until the new one arrives.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_bg)
                .showImageOnFail(R.drawable.img_bg)
                .resetViewBeforeLoading(false).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();

        recyclerView.setOnPauseListenerParams(MyApplication.getInstance().imageLoader, true, true);

    }

    /**
     * Replaces the list and redraws every row, for a first load or a full refresh.
     */
    public void initData(List<NewsTitleEntity> newsTitleList) {
        this.newsTitleList = newsTitleList;
        this.notifyDataSetChanged();
    }

    /**
     * Swaps in the new list and reports one insertion at positionStart, so RecyclerView's count
     * matches only when the new list has exactly one more item, e.g. 20 items becoming 21 with
     * positionStart 20.
     */
    public void addData(List<NewsTitleEntity> newsTitleList, int positionStart) {
        this.newsTitleList = newsTitleList;
        this.notifyItemInserted(positionStart);
    }

    @Override
    public int getItemCount() {
        return newsTitleList == null ? 0 : newsTitleList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every tile gets the same click listener, which finds the item through the position tag
        // set in onBindViewHolder.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_layout_main, null);
        v.setOnClickListener(onClickListener);
        return new MyViewHolder(v);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // The tag is the Integer position from the last bind, turned into a String and parsed
            // back; it indexes the current list, so a list swapped without a rebind can map a
            // click to a different item.
            NewsTitleEntity newsTitleEntity = newsTitleList.get(Integer.parseInt(v.getTag().toString()));
            // newstype must be non-null because equals is called on it; each branch picks a target
            // Activity and the extras it receives.
            if (newsTitleEntity.getNewstype().equals("news")) {
                intent.setClass(mContext, NewsDetailActivity.class);
                intent.putExtra("newstype", "news");
                intent.putExtra("newsid", newsTitleEntity.getAb0101());
            } else if (newsTitleEntity.getNewstype().equals("video")) {
                intent.setClass(mContext, NewsDetailVideoActivity.class);
                intent.putExtra("video_url", newsTitleEntity.getAb0109());
                intent.putExtra("newstitle", newsTitleEntity.getAb0102());
            } else if (newsTitleEntity.getNewstype().equals("photo")) {
                intent.setClass(mContext, NewsDetailPhotoActivity.class);
                intent.putExtra("photo", newsTitleEntity.getList());
                intent.putExtra("newstitle", newsTitleEntity.getAb0102());
            } else if (newsTitleEntity.getNewstype().equals("url")) {
                intent.setClass(mContext, NewsDetailActivity.class);
                intent.putExtra("url", newsTitleEntity.getWeb_link());
                intent.putExtra("newstitle", newsTitleEntity.getAb0102());
                intent.putExtra("newstype", "url");
            } else if (newsTitleEntity.getNewstype().equals("bigphoto")) {
                // bigphoto opens the same screen with the same extra keys as url, but passes
                // share_link in place of web_link.
                intent.setClass(mContext, NewsDetailActivity.class);
                intent.putExtra("url", newsTitleEntity.getShare_link());
                intent.putExtra("newstitle", newsTitleEntity.getAb0102());
                intent.putExtra("newstype", "url");
            } else {
                // Any other type only shows a long toast naming that type and returns before
                // startActivity.
                Toast.makeText(mContext, "新闻类型不合法！此类型是" + newsTitleEntity.getNewstype() + "）", Toast.LENGTH_LONG).show();
                return;
            }
            mContext.startActivity(intent);
        }
    };

    // 获得焦点时记下该view，列表静止时把焦点框移到它上面
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                appView = v;
                if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    v.getLocationInWindow(location);
                    setFocus(v, location);
                }

            }
        }
    };

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // ab0104 supplies the image URL; a null or empty value shows img_bg through the options.
        imageLoader.displayImage(newsTitleList.get(position).getAb0104(), holder.iv, options);
        if (newsTitleList.get(position).getNewstype().equals("video")) {
            holder.iv_v.setVisibility(View.VISIBLE);
        } else {
            holder.iv_v.setVisibility(View.GONE);
        }
        // Size and margins are reapplied from dimension resources on every bind, so a recycled
        // tile always gets the same thumbnail box.
        RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
        ivLp.width = (int) mContext.getResources().getDimension(R.dimen.news_item_width1);
        ivLp.height = (int) mContext.getResources().getDimension(R.dimen.news_item_height1);
        ivLp.setMargins((int) mContext.getResources().getDimension(R.dimen.news_item_margins), (int) mContext.getResources().getDimension(R.dimen.news_item_margins), 0, 0);
        holder.iv.setLayoutParams(ivLp);

        // Position read back by the shared click listener.
        holder.v.setTag(position);
        holder.tv.setText(newsTitleList.get(position).getAb0102());
        holder.tv.setWidth((int) mContext.getResources().getDimension(R.dimen.news_item_width1));
        // setTextSize(float) takes scaled pixels, so 15 follows the user's font-size setting.
        holder.tv.setTextSize(15);
        // Attached only if a focus callback was registered before this bind, and it reports the
        // position captured at bind time.
        if (mOnItemFocusChangeListener != null) {
            holder.v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    mOnItemFocusChangeListener.onItemFocus(holder.v, position, hasFocus);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Receives the tile root, its bind-time position and whether it gained or lost focus.
     */
    public interface OnItemFocusChangeListener {
        void onItemFocus(View view, int position, boolean isFocus);
    }

    public interface LoadMoreDataListener {
        void loadMoreData();
    }


    // 设置移动View的属性
    public void setFocus(View v, int[] location) {
        // 设置移动焦点框的大小和位置
        focusWidth = v.getWidth() + (int) mContext.getResources().getDimension(R.dimen.news_item_width);// 图标宽加上间隔的宽
        focusHeight = v.getHeight() + (int) mContext.getResources().getDimension(R.dimen.news_item_height);// 图标高加上间隔的高
        focusTranslationX = location[0] - (int) mContext.getResources().getDimension(R.dimen.news_item_leftMargin);// 移动停止后X的位置
        focusTranslationY = location[1] - (int) mContext.getResources().getDimension(R.dimen.news_item_topMargin);// 移动停止后Y的位置
        pvhW = PropertyValuesHolder.ofInt("width", focusWidth);// 宽的变化
        pvhH = PropertyValuesHolder.ofInt("height", focusHeight);// 高的变化
        // X and Y start from the frame's current translation so it slides from where it is; width
        // and height give only an end value, so ObjectAnimator reads their start from the wrapper.
        pvhX = PropertyValuesHolder.ofFloat("TranslationX", mAppFocus.getTranslationX(), focusTranslationX);// X的变化
        pvhY = PropertyValuesHolder.ofFloat("TranslationY", mAppFocus.getTranslationY(), focusTranslationY);// Y的变化
        // Built once with a 100 ms duration; later calls retarget it and replace its four holders,
        // and start() runs it again with the new values.
        if (animator == null) {
            animator = ObjectAnimator.ofPropertyValuesHolder(wrapper, pvhW, pvhH, pvhX, pvhY).setDuration(100);
        } else {
            animator.setTarget(wrapper);
            animator.setValues(pvhW, pvhH, pvhX, pvhY);
        }
        animator.start();
    }


    /**
     * v is the tile root that carries the position tag and listeners; iv gets the image, tv the
     * title, and iv_v is visible only for video items.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        View v;
        ImageView iv;
        TextView tv;
        ImageView iv_v;

        /**
         * Child views are looked up once per created holder, so each bind only sets data on them.
         */
        public MyViewHolder(View view) {
            super(view);
            this.v = view;
            this.iv = (ImageView) view.findViewById(R.id.iv_news_ico);
            this.tv = (TextView) view.findViewById(R.id.tv_news_title);
            this.iv_v = (ImageView) view.findViewById(R.id.iv_news_video);
        }
    }

}
