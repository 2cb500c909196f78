/*
 * Stand-in for the TV box that hosts the app: starts the stand-in server, launches the manifest's
 * launcher activity under Robolectric, waits until the home screen has loaded its news tiles and
 * prints what the screen shows. Run it with the start command in README.md.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltevan.apps.zhcs.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		StandInServer server = StandInServer.start(0, System.getProperty("standin.key", "CHANGEME"));
		System.setProperty("zhcs.server", server.baseUrl());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		View loading = home.findViewById(R.id.lv_loading);
		long end = System.currentTimeMillis() + 30000;
		while (loading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("login: " + ((TextView) home.findViewById(R.id.tv_login)).getText());
		System.out.println("clock: " + ((TextView) home.findViewById(R.id.tv_time)).getText());
		RecyclerView tiles = (RecyclerView) home.findViewById(R.id.myRecyclerView);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			TextView title = (TextView) tiles.getChildAt(i).findViewById(R.id.tv_news_title);
			if (title != null) {
				System.out.println("tile: " + title.getText());
			}
		}
		server.stop();
	}
}
