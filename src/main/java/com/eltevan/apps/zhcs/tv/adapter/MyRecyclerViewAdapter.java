/*
 * Feeds a staggered RecyclerView home screen: position 0 is a full-span header of four image
 * tiles, and each later position shows one NewsTitleEntity with its image, title and optional
 * video badge. Every tile shares one click listener, which reads the view's tag to pick the screen
 * to open, and one focus listener, which records the focused view in appView and moves the
 * separate focus-frame ImageView over it through setFocus. The scroll listener and the focus
 * listener share appView and the location array, so the frame moves at once when the list is idle,
 * or else when scrolling stops.
 */
package com.eltevan.apps.zhcs.tv.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevan.apps.zhcs.tv.MyApplication;
import com.eltevan.apps.zhcs.tv.NewsDetailActivity;
import com.eltevan.apps.zhcs.tv.NewsDetailPhotoActivity;
import com.eltevan.apps.zhcs.tv.NewsDetailVideoActivity;
import com.eltevan.apps.zhcs.tv.NewsListActivity;
import com.eltevan.apps.zhcs.tv.PoliceActivity;
import com.eltevan.apps.zhcs.tv.R;
import com.eltevan.apps.zhcs.tv.ServicesActivity;
import com.eltevan.apps.zhcs.tv.entity.NewsTitleEntity;
import com.eltevan.apps.zhcs.tv.view.MyRecyclerView;
import com.eltevan.apps.zhcs.tv.view.ViewWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

@SuppressLint("InflateParams")
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Scratch buffer that getLocationInWindow fills and setFocus reads straight away; both
     * listeners reuse it, and both run on the UI thread, so one call never sees another's
     * coordinates.
     */
    private int[] location = new int[2];
    private OnItemClickListener mOnItemClickListener;
    private OnItemFocusChangeListener mOnItemFocusChangeListener;
    private Context mContext;
    private MyRecyclerView mRecyclerView;
    private LayoutInflater mInflater;
    private TextView appRank;
    private TextView appName;
    private static final int TYPE_HEADER = 0;//说明是带有Header的
    private static final int TYPE_NORMAL = 1;
    private OnClickListener onClickListener;
    private OnFocusChangeListener onFocusChangeListener;
    /**
     * Held by reference, not copied. Adapter position p shows element p - 1 because position 0 is
     * the header, and each item view is tagged p - 1 + 10.
     */
    private List<NewsTitleEntity> newsTitleList;


    private Resources resources;

    private PropertyValuesHolder pvhX;
    private PropertyValuesHolder pvhY;
    private PropertyValuesHolder pvhW;
    private PropertyValuesHolder pvhH;
    private DisplayImageOptions options;
    /**
     * Created on the first setFocus call, then reused and given fresh values on each later call.
     */
    private ObjectAnimator animator;
    private ViewWrapper wrapper;
    private ImageView mAppFocus;
    /**
     * Last view that gained focus, written by the focus listener and read by the scroll listener
     * once scrolling stops.
     */
    private View appView;
    /**
     * These four values are computed by setFocus and used only within that call.
     */
    private int focusWidth;
    private int focusHeight;
    private int focusTranslationX;
    private int focusTranslationY;
    /**
     * Drawable shown by the image loader when an item's URI is empty or loading fails.
     */
    private int images = R.drawable.img_bg;
    private Activity activity;


    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemFocusListener(OnItemFocusChangeListener mOnItemFocusListener) {
        this.mOnItemFocusChangeListener = mOnItemFocusListener;
    }

    /**
     * The context must be an Activity because it is cast to one. mediaFocus is the frame moved
     * over focused tiles. Changes to newsTitles show only after a notify call, since the list is
     * read by reference.
     */
    public MyRecyclerViewAdapter(Context context, ImageView mediaFocus, List<NewsTitleEntity> newsTitles, MyRecyclerView mRecyclerView) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.resources = context.getResources();
        activity = (Activity) mContext;
        this.appName = new TextView(mContext);
        this.newsTitleList = newsTitles;
        this.mAppFocus = mediaFocus;
        // The animator in setFocus drives width, height and translation on this wrapper rather
        // than on the ImageView itself.
        this.wrapper = new ViewWrapper(mAppFocus);
        this.mRecyclerView = mRecyclerView;
        // While the list scrolls, the focus listener skips moving the frame because window
        // positions are still changing. When scrolling stops, the frame is placed on appView, the
        // last view that gained focus, if one has.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //在滚动停止时进行设置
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

        // Routes by tag. "1" and "4" open NewsListActivity with their own type and type_id pair,
        // "2" opens PoliceActivity and "3" opens ServicesActivity. Any other tag is parsed as an
        // int with 10 subtracted to get the news index, so tag 12 opens newsTitleList element 2.
        this.onClickListener = new OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {
                Log.i("123", "v.getTag()==" + v.getTag());
                if (v.getTag() != null) {
                    Intent intent = new Intent();
                    if (v.getTag().toString().equals("1")) {
                        intent.putExtra("type", "news");
                        intent.putExtra("type_id", "1200");
                        intent.setClass(mContext, NewsListActivity.class);
                    } else if (v.getTag().toString().equals("2")) {
                        intent.setClass(mContext, PoliceActivity.class);
                    } else if (v.getTag().toString().equals("3")) {
                        intent.setClass(mContext, ServicesActivity.class);
                    } else if (v.getTag().toString().equals("4")) {
                        intent.putExtra("type", "local_life");
                        intent.putExtra("type_id", "1210");
                        intent.setClass(mContext, NewsListActivity.class);
                    } else {
                        //单条新闻，传递DeTail
                        NewsTitleEntity newsTitleEntity = newsTitleList.get(Integer.parseInt(v.getTag().toString()) - 10);
                        // Each news type fills the same intent differently: news passes getAb0101
                        // as newsid, video passes getAb0109 as video_url, and photo passes
                        // getList. url and bigphoto both open NewsDetailActivity with newstype
                        // "url", taking the link from getWeb_link and getShare_link respectively.
                        if (newsTitleEntity.getNewstype().equals("news")) {
                            intent.setClass(mContext, NewsDetailActivity.class);
                            intent.putExtra("newsid", newsTitleEntity.getAb0101());
                            intent.putExtra("newstype", "news");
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
                            intent.setClass(mContext, NewsDetailActivity.class);
                            intent.putExtra("url", newsTitleEntity.getShare_link());
                            intent.putExtra("newstitle", newsTitleEntity.getAb0102());
                            intent.putExtra("newstype", "url");
                        } else {
                            //warn：应从上层保证newsTitleEntity的type的正确性
                            Toast.makeText(mContext, "新闻类型不合法！此类型是" + newsTitleEntity.getNewstype() + "）", Toast.LENGTH_LONG).show();
                            // Returning here skips startActivity, so an unknown type only shows
                            // the toast.
                            return;
                        }
                    }
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, "此数据ID为空！", Toast.LENGTH_LONG).show();
                }
            }
        };
        // Losing focus changes nothing, so the frame stays where it is until another view gains
        // focus.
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

        // Shared by every item image: RGB_565 uses two bytes per pixel instead of four for
        // ARGB_8888, the scale type is EXACTLY, and img_bg stands in for empty URIs and failed
        // loads.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(images)
                .showImageOnFail(images)
                .resetViewBeforeLoading(false) // default
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();
        mRecyclerView.setOnPauseListenerParams(MyApplication.getInstance().imageLoader, true, true);

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, and every other position is a news item;
        // onCreateViewHolder and onBindViewHolder both rely on this split.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    //增加头部
    @Override
    public int getItemCount() {
        // Example: 6 news titles give 7 positions, 0 for the header and 1 to 6 for the items.
        return newsTitleList.size() + 1;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int data);
    }

    public interface OnItemFocusChangeListener {
        void onItemFocus(View view, int position, boolean hasFocus);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            // Inflating with a null parent drops the root layout params from the XML, so
            // onBindViewHolder supplies full-span params for the header.
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_layout_head, null);
            holder = new HeadHolder(v);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_layout_main, null);
            // Listeners are attached once per created view, not on every bind. They route by tag,
            // and the tag is refreshed on every bind, so recycled views still open the right item.
            v.setOnFocusChangeListener(onFocusChangeListener);
            v.setOnClickListener(onClickListener);
            holder = new MyViewHolder(v);
        }
        return holder;

    }

    /**
     * Holds the item root, which is tagged and takes focus and clicks, plus its image, its title
     * and the video badge.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        View v;
        ImageView iv;
        TextView tv;
        ImageView iv_v;

        public MyViewHolder(View itemView) {
            super(itemView);
            v = itemView;
            iv = (ImageView) v.findViewById(R.id.iv_news_ico);
            tv = (TextView) v.findViewById(R.id.tv_news_title);
            iv_v = (ImageView) v.findViewById(R.id.iv_news_video);
        }
    }

    /**
     * In the header, the four tiles take focus and clicks rather than the row itself. Their own
     * tags drive routing, with values 1 to 4 choosing the screens in the click listener.
     */
    class HeadHolder extends RecyclerView.ViewHolder {
        View v;
        private ImageView imageView1;
        private ImageView imageView2;
        private ImageView imageView3;
        private ImageView imageView4;

        public HeadHolder(View itemView) {
            super(itemView);
            v = itemView;
            imageView1 = (ImageView) itemView.findViewById(R.id.iv_app_icon1);
            imageView2 = (ImageView) itemView.findViewById(R.id.iv_app_icon2);
            imageView3 = (ImageView) itemView.findViewById(R.id.iv_app_icon3);
            imageView4 = (ImageView) itemView.findViewById(R.id.iv_app_icon4);
            imageView1.setOnFocusChangeListener(onFocusChangeListener);
            imageView2.setOnFocusChangeListener(onFocusChangeListener);
            imageView3.setOnFocusChangeListener(onFocusChangeListener);
            imageView4.setOnFocusChangeListener(onFocusChangeListener);
            imageView1.setOnClickListener(onClickListener);
            imageView2.setOnClickListener(onClickListener);
            imageView3.setOnClickListener(onClickListener);
            imageView4.setOnClickListener(onClickListener);
        }

    }


    /**
     * Computes the frame's target box from the view's size and window position, padded by
     * dimension resources, then animates the frame there. A tag below 5 marks a header tile and
     * selects the home_head_* dimensions. Item tags start at 10, and they and a null tag use the
     * home_* dimensions. Example: a 300-wide tile at window x 500 with home_width w and
     * home_leftMargin m gives a frame 300 + w wide at x 500 - m, so it surrounds the tile.
     */
    private void setFocus(View v, int[] location) {
        if (v.getTag() != null && Integer.parseInt(v.getTag().toString()) < 5) {//当前focus是head区域
            focusWidth = v.getWidth() + (int) resources.getDimension(R.dimen.home_head_width);
            focusHeight = v.getHeight() + (int) resources.getDimension(R.dimen.home_head_height);
            focusTranslationX = location[0] - (int) resources.getDimension(R.dimen.home_head_leftMargin);
            focusTranslationY = location[1] - (int) resources.getDimension(R.dimen.home_head_topMargin);
        } else {//不是head就是其他所有
            focusWidth = v.getWidth() + (int) resources.getDimension(R.dimen.home_width);
            focusHeight = v.getHeight() + (int) resources.getDimension(R.dimen.home_height);
            focusTranslationX = location[0] - (int) resources.getDimension(R.dimen.home_leftMargin);
            focusTranslationY = location[1] - (int) resources.getDimension(R.dimen.home_topMargin);
        }


        pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
        pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
        // Translations animate from the frame's current position. Width and height get only end
        // values, so the animator takes their start values from the wrapper.
        pvhX = PropertyValuesHolder.ofFloat("TranslationX", mAppFocus.getTranslationX(), focusTranslationX);
        pvhY = PropertyValuesHolder.ofFloat("TranslationY", mAppFocus.getTranslationY(), focusTranslationY);
        if (animator == null) {
            // A duration of zero makes the frame jump to the view with no visible motion.
            animator = ObjectAnimator.ofPropertyValuesHolder(wrapper, pvhW, pvhH, pvhX, pvhY).setDuration(0);
        } else {
            // Later calls reuse the single animator. setValues replaces all four holders before
            // start runs it again toward the new target.
            animator.setTarget(wrapper);
            animator.setValues(pvhW, pvhH, pvhX, pvhY);
        }
        animator.start();
    }


    /**
     * Items load the image from getAb0104, set the title, tag and video badge, and size the image
     * by position. The header only gets full-span params, so it covers every column.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        // New params are built on every bind but applied only to the header.
        StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置瀑布流顺序
        if (position > 0) {
            //display的value是ImageView
            imageLoader.displayImage(newsTitleList.get(position - 1).getAb0104(), ((MyViewHolder) _holder).iv, options);
            ((MyViewHolder) _holder).v.setTag(position - 1 + 10);//从上面到下面10 11 12 13 14 15
            ((MyViewHolder) _holder).tv.setText(newsTitleList.get(position - 1).getAb0102());
            ((MyViewHolder) _holder).tv.setTextSize(20);
            // Visibility is set in both branches because holders are recycled; otherwise a view
            // last used for a video would keep its badge.
            if (newsTitleList.get(position - 1).getNewstype().equals("video")) {
                ((MyViewHolder) _holder).iv_v.setVisibility(View.VISIBLE);
            } else {
                ((MyViewHolder) _holder).iv_v.setVisibility(View.GONE);
            }
            // Casts to RelativeLayout params, so the image's parent in item_layout_main must be a
            // RelativeLayout.
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) ((MyViewHolder) _holder).iv.getLayoutParams();
            Log.i("123", "position=" + position + "---" + newsTitleList.get(position - 1).getAb0102());
            // Positions 1, 4, 7 and so on (every third item, starting with the first) get the
            // home_h_item size and the rest get home_x_item. The title width always matches the
            // image width.
            if (position % 3 == 1) {//横排
                lp1.width = (int) resources.getDimension(R.dimen.home_h_item_width);
                lp1.height = (int) resources.getDimension(R.dimen.home_h_item_height);
                ((MyViewHolder) _holder).iv.setLayoutParams(lp1);
                ((MyViewHolder) _holder).tv.setWidth(lp1.width);
            } else {//竖排
                lp1.width = (int) resources.getDimension(R.dimen.home_x_item_width);
                lp1.height = (int) resources.getDimension(R.dimen.home_x_item_height);
                ((MyViewHolder) _holder).iv.setLayoutParams(lp1);
                ((MyViewHolder) _holder).tv.setWidth(lp1.width);
            }

        } else {
            // Full span makes the header fill the whole row across every column of the
            // StaggeredGridLayoutManager.
            lp.setFullSpan(true);
            ((HeadHolder) _holder).v.setLayoutParams(lp);
        }
    }

}
