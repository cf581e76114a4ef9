/*
 * Drives ImageDetailActivity under Robolectric with four entries whose URLs point at a local
 * HttpServer serving one small blue PNG. Before each test, the PNG and the server are set up and
 * the activity's cache folder is emptied. After each test, the server is stopped. Each test starts
 * the screen with the "data" and "position" extras and taps toolbar items or buttons. While the
 * activity's background fetches run on real threads, the main looper is run. The test then checks
 * pages, toasts, started intents, the files saved and the JSON lists kept by PrefUtils.
 */
package com.prisanex.bluewaterwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.example.object.NewWallPaperData;
import com.example.utils.PrefUtils;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The screen started as the app starts it, with its images served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {
	private HttpServer					server;
	/**
	 * The exact bytes every good request serves, compared byte for byte with the files the
	 * activity writes.
	 */
	private byte[]						png;
	/**
	 * The fourth entry, "gone", is the one the server fails on.
	 */
	private ArrayList<NewWallPaperData>	thumbs	= new ArrayList<>();
	/**
	 * Set by start() and read by every helper, so start must be called first.
	 */
	private ImageDetailActivity			activity;

	@Before
	public void serveImages () throws Exception {
		// An 8x6 solid image is enough for a valid PNG. PNG is lossless, so the quality value of
		// 100 has no effect.
		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		png = out.toByteArray();
		// Port 0 lets the system pick a free port, read back through getAddress() when the URLs
		// are built. A backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// "gone" images are missing as thumbnails, and their download breaks off halfway.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/thumb/gone.png"))
				exchange.sendResponseHeaders(404, -1);
			else if (path.equals("/large/gone.png")) {
				// A length of 0 selects chunked encoding, so the client cannot tell in advance
				// that only half the bytes will come.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(png, 0, png.length / 2);
				exchange.getResponseBody().flush();
				// Throwing skips close() below, so the chunked body is never ended properly.
				throw new IOException("connection lost");
			} else {
				exchange.sendResponseHeaders(200, png.length);
				exchange.getResponseBody().write(png);
			}
			exchange.close();
		});
		server.start();
		// This order fixes the positions the tests use: sea 0, lagoon 1, reef 2, gone 3.
		for (String name : new String[] { "sea", "lagoon", "reef", "gone" }) {
			NewWallPaperData data = new NewWallPaperData();
			data.setImagpath("http://127.0.0.1:" + server.getAddress().getPort() + "/thumb/" + name + ".png");
			data.setLarge("http://127.0.0.1:" + server.getAddress().getPort() + "/large/" + name + ".png");
			thumbs.add(data);
		}
		// The download tests treat an existing file as already downloaded. Files left by earlier
		// runs would change their outcome, so the folder is emptied first.
		deleteTree(new File(ImageDetailActivity.hideImage));
	}

	@After
	public void stopServer () {
		// A delay of 0 stops the server at once, freeing the port before the next test.
		server.stop(0);
	}

	/**
	 * Deletes depth first, because File.delete() fails on a non-empty folder. For a missing path,
	 * listFiles() gives null and delete() returns false, so nothing happens.
	 */
	private static void deleteTree ( File file ) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}

	/**
	 * Runs the activity through its full setup with the same extras the app passes. It then gives
	 * the main looper 20 ms, so posted work such as the banner's load callback runs. Toasts are
	 * cleared last, so each test sees only the ones it causes.
	 */
	private ImageDetailActivity start ( int position ) {
		Intent intent = new Intent().putExtra("data", thumbs).putExtra("position", position);
		activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		ShadowToast.reset();
		return activity;
	}

	private ViewPager pager () {
		return activity.findViewById(R.id.viewpager);
	}

	/**
	 * Invokes the item through the toolbar's menu, so the activity handles it as if the user had
	 * picked it.
	 */
	private void tap ( int menuId ) {
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(menuId, 0);
	}

	private String favTitle () {
		// Forces the menu to be prepared again and lets that run, so the title read reflects the
		// current page and the stored favourites.
		activity.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_addto_fav).getTitle().toString();
	}

	/** Runs the main looper while background tasks work, until done holds. */
	private static void waitFor ( BooleanSupplier done ) throws InterruptedException {
		// At most 100 rounds, about 5 s. Each sleep lets worker threads progress, and each idle
		// delivers their results on the main looper.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// The test fails if the condition never came true.
		assertTrue(done.getAsBoolean());
	}

	private static List<NewWallPaperData> stored ( String json ) {
		// The TypeToken keeps the element type, so each item reads back as NewWallPaperData. List
		// equality then uses its image-path equals.
		return new Gson().fromJson(json, new TypeToken<List<NewWallPaperData>>() {}.getType());
	}

	private IntentForResult nextChooser () throws InterruptedException {
		// Waits because the chooser starts only after the activity's background work. peek leaves
		// the intent queued, and the get below removes it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void opensAtPositionAndPagesWithPrevNextWhileTheBannerBarComesBack () throws Exception {
		start(1);
		// Four entries give four pages, and the pager opens on the position extra.
		assertEquals(4, pager().getAdapter().getCount());
		assertEquals(1, pager().getCurrentItem());
		// Waits until the pager holds four child views and pages 0 and 2 show a drawable, meaning
		// their fetches have finished.
		waitFor(() -> pager().getChildCount() == 4 && ((ImageView) pager().getChildAt(0)).getDrawable() != null
				&& ((ImageView) pager().getChildAt(2)).getDrawable() != null);

		FrameLayout addbar = activity.findViewById(R.id.addbar);
		activity.findViewById(R.id.tvNext).performClick();
		assertEquals(2, pager().getCurrentItem());
		// Changing page hides the ad bar and puts a fresh AdView in it. The stub's load callback
		// is only posted, so the bar stays GONE until idle() runs it.
		assertEquals(View.GONE, addbar.getVisibility());
		assertTrue(addbar.getChildAt(0) instanceof AdView);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, addbar.getVisibility());

		activity.findViewById(R.id.tvPrev).performClick();
		activity.findViewById(R.id.tvPrev).performClick();
		assertEquals(0, pager().getCurrentItem());
		activity.findViewById(R.id.tvPrev).performClick();
		// Prev on the first page stays there instead of wrapping round.
		assertEquals(0, pager().getCurrentItem());
		// After three more page changes the bar still holds one banner, so banners do not pile up.
		assertEquals(1, addbar.getChildCount());
	}

	@Test
	public void backAndUpFinishWithResultOk () {
		start(0).onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// A second, fresh activity, since the first is already finishing.
		Toolbar toolbar = start(0).findViewById(R.id.toolbar);
		// The toolbar's up arrow is its ImageButton child, and clicking it must finish the screen
		// just as Back does.
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (toolbar.getChildAt(i) instanceof ImageButton)
				toolbar.getChildAt(i).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void downloadSavesTheLargeImageOnceAndRecordsThePageOnce () throws Exception {
		start(1);
		tap(R.id.menu_download);
		File saved = new File(ImageDetailActivity.hideImage + "lagoon.png");
		// The download list becoming non-empty is the sign that the background save has finished.
		waitFor(() -> !PrefUtils.getDownloadData(activity).equals(""));
		assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
		// Only the entry at position 1 is recorded.
		assertEquals(thumbs.subList(1, 2), stored(PrefUtils.getDownloadData(activity)));

		tap(R.id.menu_download);
		// While the file exists, a second tap only shows a toast.
		assertEquals("Image already downloaded", ShadowToast.getTextOfLatestToast());
		saved.delete();
		tap(R.id.menu_download);
		waitFor(saved::exists);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// With the file deleted the download runs again, yet the list still holds one entry, so
		// the record is not duplicated. The extra 200 ms lets any late write land before counting.
		assertEquals(1, stored(PrefUtils.getDownloadData(activity)).size());
	}

	@Test
	public void favouritesToggleEachPageAndKeepTheOthers () {
		start(0);
		assertEquals("Add to Favorites", favTitle());
		tap(R.id.menu_addto_fav);
		assertEquals("Remove from Favorites", favTitle());
		pager().setCurrentItem(1);
		assertEquals("Add to Favorites", favTitle());
		tap(R.id.menu_addto_fav);
		pager().setCurrentItem(0);
		tap(R.id.menu_addto_fav);
		assertEquals("Add to Favorites", favTitle());
		// Add 0, add 1, then remove 0 leaves only entry 1 stored, so toggling one page keeps the
		// others.
		assertEquals(thumbs.subList(1, 2), stored(PrefUtils.getFavData(activity)));
		// The stored entry also keeps its large URL, which equality does not compare.
		assertEquals(thumbs.get(1).getLarge(), stored(PrefUtils.getFavData(activity)).get(0).getLarge());

		start(1);
		// A new activity on page 1 reads the stored favourites back.
		assertEquals("Remove from Favorites", favTitle());
	}

	@Test
	public void shareWritesThePngAndOpensTheChooser () throws Exception {
		start(2);
		tap(R.id.menu_share);
		// The chooser carries the real send intent in EXTRA_INTENT.
		Intent send = nextChooser().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.prisanex.bluewaterwallpaper"));
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("reef.png", shared.getName());
		byte[] written = Files.readAllBytes(shared.toPath());
		// Byte 1 of every PNG signature is 'P', so this checks the file is a PNG without fixing
		// its exact bytes.
		assertEquals('P', written[1]);
		// Sharing also records the page as downloaded.
		assertEquals(thumbs.subList(2, 3), stored(PrefUtils.getDownloadData(activity)));
	}

	@Test
	public void setAsDownloadsOnAFreshInstallThenOpensTheChooserAtOnce () throws Exception {
		start(0);
		tap(R.id.menu_set_wallpaper);
		IntentForResult chooser = nextChooser();
		// Both set-as actions use request code 200.
		assertEquals(200, chooser.requestCode);
		Intent attach = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("image/jpg", attach.getType());
		// With nothing saved yet, the image is downloaded first and the attach intent points at
		// that file.
		assertArrayEquals(png, Files.readAllBytes(new File(attach.getData().getPath()).toPath()));
		assertEquals(thumbs.subList(0, 1), stored(PrefUtils.getDownloadData(activity)));

		tap(R.id.menu_set_contact);
		// No wait this time: the file from the first tap is already there, so the chooser starts
		// during the tap.
		chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(200, chooser.requestCode);
		assertEquals(attach.getData(), ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
	}

	@Test
	public void failedDownloadsAndSharesLeaveNoFileNoRecordAndNoChooser () throws Exception {
		// Position 3 is "gone": its thumbnail gives a 404 and its large download breaks off
		// halfway.
		start(3);
		tap(R.id.menu_download);
		waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
		tap(R.id.menu_set_wallpaper);
		// Set-as downloads too, so its failure shows a second "Download failed". Counting toasts
		// tells it apart from the first.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
		tap(R.id.menu_share);
		waitFor(() -> "Share failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(ImageDetailActivity.hideImage + "gone.png").exists());
		// Neither the cache folder nor Wallpaper under external storage may keep a partial file.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Wallpaper/gone.png").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", PrefUtils.getDownloadData(activity));
	}

	@Test
	public void offlineShareAndSetAsOnlyTellTheUser () {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes ConnectionDetector report offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		start(0);
		tap(R.id.menu_share);
		assertEquals("No Internet Available..", ShadowToast.getTextOfLatestToast());
		tap(R.id.menu_set_contact);
		// Share and set-as word the same offline case differently.
		assertEquals("No Internet Connection Available!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void reportOpensFeedbackWhichSendsTheTextByMail () {
		start(0);
		tap(R.id.menu_report);
		IntentForResult report = shadowOf(activity).getNextStartedActivityForResult();
		// Report starts FeedBackActivity for a result, with request code 11.
		assertEquals(11, report.requestCode);
		assertEquals(FeedBackActivity.class.getName(), report.intent.getComponent().getClassName());

		// Builds the feedback screen from the very intent the activity sent, as the system would.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, report.intent).setup().get();
		((EditText) feedback.findViewById(R.id.etFeedback)).setText("Lovely waves");
		feedback.findViewById(R.id.btnSend).performClick();
		Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Lovely waves", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(feedback.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
	}

	@Test
	public void interstitialIsShownOnceLoaded () {
		// firsttimeloadad loads the interstitial, and the stub only posts the load. After idle(),
		// the "Ad loaded" toast appears first and the stub's show() toast last, so show follows
		// the load.
		start(0).firsttimeloadad();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("Ad loaded"));
		assertEquals("Interstitial ad", ShadowToast.getTextOfLatestToast());
	}
}
