/*
 * Builds the entry list from the comma-separated -Dimages URLs, using each URL as both image path
 * and large URL. It starts at page -Dposition and then works through the -Dtap ids one at a time.
 * After each tap, it lets background work finish, prints every intent started and runs any
 * FeedBackActivity it started with -Dfeedback as the text. It then prints the screen's state
 * again.
 */
package com.prisanex.bluewaterwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.object.NewWallPaperData;
import com.example.utils.PrefUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host app's part, launching ImageDetailActivity with "data" and "position",
 * then taps what -Dtap names and prints what the screen shows. Surefire's default run leaves it
 * out; the README tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailExample {

	@Test
	public void run () throws Exception {
		ArrayList<NewWallPaperData> thumbs = new ArrayList<>();
		for (String url : System.getProperty("images", "").split(",")) {
			NewWallPaperData data = new NewWallPaperData();
			data.setImagpath(url.trim());
			data.setLarge(url.trim());
			thumbs.add(data);
		}
		// Integer.getInteger reads a system property, not a string to parse, and defaults to page
		// 0 here.
		Intent intent = new Intent().putExtra("data", thumbs).putExtra("position", Integer.getInteger("position", 0));
		ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		settle();
		show(activity);
		for (String name : System.getProperty("tap", "").split(",")) {
			// Empty names, from a missing property or doubled commas, are skipped.
			if (name.isEmpty())
				continue;
			// Looks up the name in the app's resources at run time, so any id can be tapped. An
			// unknown name gives 0.
			int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
			Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
			System.out.println("\n> tap " + name);
			// Menu items are invoked through the toolbar menu, and anything else is clicked as a
			// view.
			if (menu.findItem(id) != null)
				menu.performIdentifierAction(id, 0);
			else
				activity.findViewById(id).performClick();
			settle();
			Intent started;
			// Drains the started-activity queue, printing every intent this tap started, in order.
			while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
				System.out.println("started: " + describe(started));
				// Only an explicit intent for FeedBackActivity is run. Choosers and other implicit
				// intents have no component.
				if (FeedBackActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()))
					feedback(started);
			}
			show(activity);
		}
	}

	private void feedback ( Intent intent ) {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
		((EditText) feedback.findViewById(R.id.etFeedback)).setText(System.getProperty("feedback", ""));
		feedback.findViewById(R.id.btnSend).performClick();
		System.out.println("  feedback sent: " + describe(shadowOf(feedback).getNextStartedActivity()));
		System.out.println("  feedback screen finished: " + feedback.isFinishing() + ", result " + shadowOf(feedback).getResultCode());
	}

	/**
	 * Unwraps choosers recursively, printing the title and then the wrapped intent. For a plain
	 * intent it prints the action, component, type, data and each extra.
	 */
	private static String describe ( Intent intent ) {
		Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (inner != null)
			return "chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\" for " + describe(inner);
		StringBuilder text = new StringBuilder(intent.getAction() + " " + intent.getComponent() + " type " + intent.getType() + " data " + intent.getData());
		if (intent.getExtras() != null)
			for (String key : intent.getExtras().keySet())
				text.append("\n    ").append(key).append(" = ").append(intent.getExtras().get(key));
		return text.toString();
	}

	/** Runs the main looper while background tasks finish: 2 s in all. */
	private static void settle () throws InterruptedException {
		// Has no condition to stop on, unlike the test's waitFor, so it always takes the full
		// time.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static void show ( ImageDetailActivity activity ) {
		ViewPager pager = activity.findViewById(R.id.viewpager);
		int page = pager.getCurrentItem();
		System.out.println("pages: " + pager.getAdapter().getCount());
		int loaded = 0;
		// Counts only pager children that show a drawable, meaning pages whose fetch finished. It
		// covers the pages the pager holds, not every entry.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (((ImageView) pager.getChildAt(i)).getDrawable() != null)
				loaded++;
		System.out.println("page images shown: " + loaded);
		System.out.println("current page: " + page + " " + activity.thumbs.get(page).getImagpath());
		StringBuilder titles = new StringBuilder("menu:");
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		for (int i = 0; i < menu.size(); i++)
			titles.append(" [").append(menu.getItem(i).getTitle()).append("]");
		System.out.println(titles);
		FrameLayout adBar = activity.findViewById(R.id.addbar);
		System.out.println("ad bar: " + (adBar.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", banners in it: " + adBar.getChildCount());
		if (ShadowToast.shownToastCount() > 0)
			System.out.println("toasts: " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
		// Cleared after printing, so the next report shows only what the next tap caused.
		ShadowToast.reset();
		// Lists both the activity's cache folder and Wallpaper under external storage, where
		// present.
		for (File dir : new File[] { new File(ImageDetailActivity.hideImage), new File(Environment.getExternalStorageDirectory(), "Wallpaper") })
			if (dir.exists())
				for (File file : dir.listFiles())
					System.out.println("file: " + file + " (" + file.length() + " bytes)");
		System.out.println("stored downloads: " + PrefUtils.getDownloadData(activity));
		System.out.println("stored favourites: " + PrefUtils.getFavData(activity));
		System.out.println("finishing: " + activity.isFinishing());
	}
}
