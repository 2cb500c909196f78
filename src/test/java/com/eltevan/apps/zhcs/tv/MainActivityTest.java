package com.eltevan.apps.zhcs.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

	@Test
	public void launcherShowsLoginLabelClockAndNewsTiles() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.eltevan.apps.zhcs.tv");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity home = start(MainActivity.class, launch);
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertEquals("未登录", ((TextView) home.findViewById(R.id.tv_login)).getText().toString());
		assertTrue(((TextView) home.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		waitGone(home.findViewById(R.id.lv_loading));
		final RecyclerView tiles = (RecyclerView) home.findViewById(R.id.myRecyclerView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tiles.getChildCount() > 1;
			}
		});
		assertEquals(28, tiles.getAdapter().getItemCount());
		TextView first = (TextView) tiles.getChildAt(1).findViewById(R.id.tv_news_title);
		assertEquals("城市新区建设全面提速", first.getText().toString());
	}
}
