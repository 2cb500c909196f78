/*
 * Robolectric tests for the news list, the news detail, the photo gallery and the video screens,
 * run against the test server's canned answers. Lists load asynchronously, so tests wait on
 * adapter item counts and on the loading view's visibility instead of fixed delays. Focusing a
 * category tab decides which news the grid shows. Focus near the end of the grid appends the next
 * page, and a page that arrives after the category has changed must be dropped. Detail screens
 * choose their content from intent extras (a news id, a url, a photo list in JSON or a video url),
 * and empty input ends in a toast and finish.
 */
package com.eltevan.apps.zhcs.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class NewsTest extends AppTestBase {

	private static NewsListActivity newsList(String type, String typeId) {
		// "type" selects the kind of list and its head title; "type_id" selects which category
		// list is fetched.
		return start(NewsListActivity.class,
				new Intent().putExtra("type", type).putExtra("type_id", typeId));
	}

	private static void waitForCount(final RecyclerView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Holds only when an adapter is attached, its count equals count exactly, and at
				// least one child is laid out, so tiles can be read as soon as the wait ends; the
				// exact match is how a list going from 20 to 3 or from 20 to 33 is detected.
				return list.getAdapter() != null && list.getAdapter().getItemCount() == count
						&& list.getChildCount() > 0;
			}
		});
	}

	private static String title(View tile) {
		return ((TextView) tile.findViewById(R.id.tv_news_title)).getText().toString();
	}

	private static int badge(View tile) {
		// Returns the video badge's visibility; the tests expect VISIBLE or GONE.
		return tile.findViewById(R.id.iv_news_video).getVisibility();
	}

	@Test
	public void newsListShowsCategoriesAndFirstCategoryNewsThenOkOpensDetail() throws Exception {
		NewsListActivity activity = newsList("news", "1200");
		RecyclerView tabs = (RecyclerView) activity.findViewById(R.id.headRecyclerView);
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.myRecyclerView);
		waitForCount(grid, 20);
		assertEquals("新闻资讯", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());
		assertEquals(2, tabs.getAdapter().getItemCount());
		assertEquals("要闻", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		// tabs keep their 160 dp width and 5 dp margins
		assertEquals(170, tabs.getChildAt(1).getLeft() - tabs.getChildAt(0).getLeft());
		assertEquals(View.GONE, activity.findViewById(R.id.lv_loading).getVisibility());
		// the grid scrolls to its end and back before any of its tiles has had focus; only the
		// video entry's tile shows the badge, also on views used again
		grid.smoothScrollBy(0, 420);
		// Smooth scrolls animate, so the grid is allowed to come to rest before the next step.
		settle();
		grid.smoothScrollBy(0, -420);
		settle();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View tile = grid.getChildAt(i);
			// Position 1 is the only video entry on the first page; every other laid-out tile,
			// reused or not, must have its badge GONE.
			assertEquals(grid.getChildAdapterPosition(tile) == 1 ? View.VISIBLE : View.GONE, badge(tile));
		}
		View first = item(grid, 0);
		assertEquals("城市新区建设全面提速", title(first));
		ok(activity, first);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		// "120101" is the first entry's id, and the detail test loads the same id.
		assertEquals("120101", intent.getStringExtra("newsid"));
	}

	@Test
	public void focusingAnotherCategoryLoadsItsNews() throws Exception {
		NewsListActivity activity = newsList("news", "1200");
		RecyclerView tabs = (RecyclerView) activity.findViewById(R.id.headRecyclerView);
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.myRecyclerView);
		waitForCount(grid, 20);
		// Focus alone, with no OK, reloads the grid: the count goes from 20 to the second
		// category's 3.
		tabs.getChildAt(1).requestFocus();
		waitForCount(grid, 3);
		assertEquals("社区食堂新增十处", title(item(grid, 0)));
		// OK on a category tab starts the services screen instead.
		ok(activity, tabs.getChildAt(1));
		assertEquals(ServicesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pageOnItsWayWhenAnotherCategoryIsFocusedIsDropped() throws Exception {
		NewsListActivity activity = newsList("news", "1200");
		RecyclerView tabs = (RecyclerView) activity.findViewById(R.id.headRecyclerView);
		final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.myRecyclerView);
		waitForCount(grid, 20);
		// Records the item count at every change or insert notified after this point.
		final List<Integer> shown = new ArrayList<Integer>();
		grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				shown.add(grid.getAdapter().getItemCount());
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				shown.add(grid.getAdapter().getItemCount());
			}
		});
		// Focusing item 8 asks for the next page, and the tab is focused before that page can
		// arrive; the only change allowed is the switch to 3 items, so a late page would add a
		// second entry to shown.
		item(grid, 8).requestFocus();
		tabs.getChildAt(1).requestFocus();
		waitForCount(grid, 3);
		// Gives a late page time to arrive before the record is checked.
		settle();
		assertEquals(Collections.singletonList(3), shown);
	}

	@Test
	public void focusNearTheEndAppendsTheNextPage() throws Exception {
		NewsListActivity activity = newsList("news", "1200");
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.myRecyclerView);
		waitForCount(grid, 20);
		// focus crosses the whole row that asks for the next page before it comes
		View[] row = {item(grid, 8), item(grid, 9), item(grid, 10), item(grid, 11)};
		// Indexes 8 to 11 are the third row of four; focusing each in turn fires several focus
		// events while the page is still on its way, and the page must still be added only once.
		for (View tile : row) {
			tile.requestFocus();
		}
		// 13 more news of class 1201 follow the first page's cursor, once
		waitForCount(grid, 33);
		// Settling and then checking again catches a page appended twice, which would make the
		// count 46 instead of 33.
		settle();
		assertEquals(33, grid.getAdapter().getItemCount());
		// Item 20 is the first of the appended page, and item 0 is unchanged, so the append keeps
		// the first page in place.
		assertEquals("要闻简讯 第15期", title(item(grid, 20)));
		assertEquals("城市新区建设全面提速", title(item(grid, 0)));
	}

	@Test
	public void unknownNewstypeOnlyToasts() throws Exception {
		// Entries of this category carry a type that the list does not open, so OK only shows a
		// toast naming that type.
		NewsListActivity activity = newsList("local_life", "1210");
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.myRecyclerView);
		waitForCount(grid, 3);
		assertEquals("本地生活", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());
		ok(activity, item(grid, 0));
		assertEquals("新闻类型不合法！此类型是live）", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyOrUnreachableCategoryListToastsAndHidesLoading() throws Exception {
		// Category 9999 has no news: the loading view hides and a toast says so.
		NewsListActivity activity = newsList("news", "9999");
		waitGone(activity.findViewById(R.id.lv_loading));
		assertEquals("没有新闻", ShadowToast.getTextOfLatestToast());

		// The static URL is overwritten, so this request and any later ones in the run go to the
		// unreachable address; the toast then reports a failed request.
		ApiConstant.API_NEWS_TYPE = UNREACHABLE;
		waitGone(newsList("news", "1200").findViewById(R.id.lv_loading));
		assertEquals("接口请求失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsDetailShowsTitleAndBodyOrLoadsUrl() throws Exception {
		NewsDetailActivity news = start(NewsDetailActivity.class,
				new Intent().putExtra("newstype", "news").putExtra("newsid", "120101"));
		waitGone(news.findViewById(R.id.lv_loading));
		assertEquals("城市新区建设全面提速",
				((TextView) news.findViewById(R.id.tv_news_title)).getText().toString());
		WebView web = (WebView) news.findViewById(R.id.web_news);
		// The body is loaded as HTML through loadDataWithBaseURL, with a style block appended
		// after the content.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
				.startsWith("<div><p>新区道路、学校和公园建设同步推进。</p></div><style>"));

		// With newstype "url" no request is made: the given url loads directly and the title comes
		// from the extra, so no wait is needed.
		NewsDetailActivity url = start(NewsDetailActivity.class, new Intent().putExtra("newstype", "url")
				.putExtra("url", "https://www.example.org/guide").putExtra("newstitle", "指南"));
		assertEquals("https://www.example.org/guide",
				shadowOf((WebView) url.findViewById(R.id.web_news)).getLastLoadedUrl());
		assertEquals("指南", ((TextView) url.findViewById(R.id.tv_news_title)).getText().toString());
	}

	@Test
	public void newsDetailWithoutRecordShowsFormatError() throws Exception {
		// The server has no record for id 999, so the detail screen reports bad data.
		NewsDetailActivity news = start(NewsDetailActivity.class,
				new Intent().putExtra("newstype", "news").putExtra("newsid", "999"));
		waitGone(news.findViewById(R.id.lv_loading));
		assertEquals("接口数据格式不正确", ShadowToast.getTextOfLatestToast());
	}

	private static boolean shows(ImageView view, String uri) {
		// True only when the view shows a bitmap that the image loader's memory cache holds for
		// this uri, so it checks which image was loaded, not its pixels.
		return view.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(
				uri, ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	@Test
	public void photoGalleryShowsFirstPhotoAndRightGoesToNextWrapping() throws Exception {
		String base = server.baseUrl() + "/img/120103_";
		// Each entry's ab1303 holds an image url on the test server, so the loader really
		// downloads both images.
		String photos = "[{\"ab1303\":\"" + base + "1.png\",\"ab1304\":\"a\"},"
				+ "{\"ab1303\":\"" + base + "2.png\",\"ab1304\":\"b\"}]";
		final NewsDetailPhotoActivity gallery = start(NewsDetailPhotoActivity.class,
				new Intent().putExtra("photo", photos).putExtra("newstitle", "图集"));
		final ImageView image = (ImageView) ((ViewGroup) gallery.findViewById(R.id.video_view)).getChildAt(0);
		// Two photos give three expectations: photo 1, photo 2, then photo 1 again, because RIGHT
		// on the last photo wraps to the first.
		final String[] expected = {base + "1.png", base + "2.png", base + "1.png"};
		for (int i = 0; i < expected.length; i++) {
			final String uri = expected[i];
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return shows(image, uri) && gallery.findViewById(R.id.loadingView).getVisibility() == View.GONE;
				}
			});
			// RIGHT is pressed after every check, including once after the wrapped image.
			press(gallery, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
	}

	@Test
	public void photoGalleryWithoutPhotosToastsAndFinishes() {
		// An empty string and an empty JSON array both count as having no photos.
		for (String photos : new String[] {"", "[]"}) {
			ShadowToast.reset();
			NewsDetailPhotoActivity gallery = start(NewsDetailPhotoActivity.class, new Intent().putExtra("photo", photos));
			assertTrue(gallery.isFinishing());
			assertEquals("图片url为空！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void videoPlaysItsUrlShowsErrorDialogAndBackFinishes() {
		String url = server.baseUrl() + "/video/120102.mp4";
		NewsDetailVideoActivity video = start(NewsDetailVideoActivity.class,
				new Intent().putExtra("video_url", url).putExtra("newstitle", "视频"));
		// The VideoView is the first child of the video_view container.
		VideoView view = (VideoView) ((ViewGroup) video.findViewById(R.id.video_view)).getChildAt(0);
		ShadowVideoView shadow = shadowOf(view);
		assertEquals(url, shadow.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// Calling the error listener directly stands in for a playback failure, with a null player
		// and what = 1.
		shadow.getOnErrorListener().onError(null, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("无法播放此视频", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's handling is posted, so the looper runs it before finishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.isFinishing());

		NewsDetailVideoActivity again = start(NewsDetailVideoActivity.class, new Intent().putExtra("video_url", url));
		// BACK alone finishes the screen while the video is playing.
		press(again, KeyEvent.KEYCODE_BACK);
		assertTrue(again.isFinishing());
	}

	@Test
	public void videoWithoutUrlToastsAndFinishes() {
		// An empty url and a missing extra both lead to the toast and finish.
		for (Intent intent : new Intent[] {new Intent().putExtra("video_url", ""), new Intent()}) {
			ShadowToast.reset();
			NewsDetailVideoActivity video = start(NewsDetailVideoActivity.class, intent);
			assertTrue(video.isFinishing());
			assertEquals("视频地址为空！", ShadowToast.getTextOfLatestToast());
		}
	}
}
