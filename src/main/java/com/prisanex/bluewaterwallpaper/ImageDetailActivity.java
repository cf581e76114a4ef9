/*
 * Shows a swipeable pager of the wallpapers passed in the launching Intent, and lets the user
 * favourite, download, share or apply the current page from the options menu. init runs 20 ms
 * after onCreate: it reads the list and the start index, then wires up the toolbar, the pager and
 * the previous/next buttons, and those buttons can also trigger ads. Menu actions read the current
 * page from viewpager and hand the work to AsyncTasks. Each task fetches the image on a background
 * thread, then on the UI thread updates the JSON lists kept by PrefUtils and starts chooser
 * Intents. The two file-download tasks share the activity's stream, buffer and counter fields, and
 * they save under hideImage using the URL's last path segment as the file name.
 */
package com.prisanex.bluewaterwallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adpter.ImageDetailSliderAdapter;
import com.example.object.NewWallPaperData;
import com.example.utils.ConnectionDetector;
import com.example.utils.PrefUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImageDetailActivity extends AppCompatActivity {
	ConnectionDetector			cd;
	/**
	 * Sampled once in init, so menu actions that check it see connectivity as it was when the
	 * screen opened.
	 */
	Boolean						isInternetPresent	= false;
	Toolbar toolbar;
	private InterstitialAd		interstitialAds;
	AdView						adView;
	FrameLayout					adBar;
	Handler						bannerHandler;
	ViewPager					viewpager;
	ImageDetailSliderAdapter	imageDetailSliderAdapter;
	/**
	 * Filled from the Intent extra "data"; every menu action indexes it with the pager's current
	 * item.
	 */
	ArrayList<NewWallPaperData>	thumbs;
	int							position;
	TextView					tvPrev, tvNext;
	/**
	 * Gson needs this token to turn the stored JSON arrays into NewWallPaperData objects instead
	 * of generic maps.
	 */
	Type						type				= new TypeToken<List<NewWallPaperData>>() {
														}.getType();

	@Override
	protected void onCreate ( @Nullable Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagedetail);
		// The posted Runnable runs on the main looper after onCreate returns. nextInt(2) yields 0
		// or 1, so an interstitial is requested on about half of all openings, before the views
		// are wired.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run () {
				Random r = new Random();
				int i = r.nextInt(2);
				if (i == 1) {
					firsttimeloadad();
				}
				init();
			}
		}, 20);
	}

	public void init () {
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// Assumes the extras bundle exists. "data" must hold an ArrayList of NewWallPaperData, and
		// "position" an index into it; a missing "position" reads as 0.
		thumbs = (ArrayList<NewWallPaperData>) getIntent().getExtras().getSerializable("data");
		position = getIntent().getExtras().getInt("position");
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Not null here because the toolbar was installed as the action bar on the line above.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick ( View v ) {
				// The up arrow and onBackPressed both return RESULT_OK, so the caller gets the
				// same result either way.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		viewpager = findViewById(R.id.viewpager);
		tvPrev = findViewById(R.id.tvPrev);
		tvNext = findViewById(R.id.tvNext);
		imageDetailSliderAdapter = new ImageDetailSliderAdapter(ImageDetailActivity.this, thumbs);
		viewpager.setAdapter(imageDetailSliderAdapter);
		// A limit equal to the list size keeps every page alive once it has been created, so
		// swiping back never rebuilds a page.
		viewpager.setOffscreenPageLimit(thumbs.size());
		viewpager.setCurrentItem(position);
		adBar = findViewById(R.id.addbar);
		tvPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick ( View v ) {
				Random r = new Random();
				// nextInt(5) gives 0 to 4, so about one tap in five requests an interstitial. The
				// banner is hidden and rebuilt on every tap.
				int i = r.nextInt(5);
				if (i == 1) {
					firsttimeloadad();
				}
				adBar.setVisibility(View.GONE);
				LoadBannerAd(adBar);

				// Steps back only when not already on the first page.
				if (viewpager.getCurrentItem() > 0) {
					viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
				}
			}
		});

		tvNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick ( View v ) {
				Random r = new Random();
				int i = r.nextInt(5);
				if (i == 1) {
					firsttimeloadad();
				}
				adBar.setVisibility(View.GONE);
				LoadBannerAd(adBar);

				// With 5 items, page 3 moves to 4; from page 4 the requested index 5 is clamped by
				// ViewPager to the last page.
				if (viewpager.getCurrentItem() < thumbs.size()) {
					viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
				}
			}
		});
	}

	@Override
	public void onBackPressed () {
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Kept so onOptionsItemSelected can retitle the favourite item straight away.
	 */
	private Menu	menu;

	@Override
	public boolean onCreateOptionsMenu ( Menu menu ) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu ( Menu menu ) {
		// An empty preference string means no favourites list has been stored yet, so the item
		// offers to add.
		if (!PrefUtils.getFavData(getApplicationContext()).equals("")) {
			NewWallPaperData data = new NewWallPaperData();
			// The probe carries only the image path, so whether contains matches depends on
			// NewWallPaperData's equals.
			data.setImagpath(thumbs.get(viewpager.getCurrentItem()).getImagpath());
			ArrayList<NewWallPaperData> data1 = new Gson().fromJson(PrefUtils.getFavData(getApplicationContext()), type);
			if (data1.contains(data))
				menu.findItem(R.id.menu_addto_fav).setTitle("Remove from Favorites");
			else
				menu.findItem(R.id.menu_addto_fav).setTitle("Add to Favorites");
		} else {
			menu.findItem(R.id.menu_addto_fav).setTitle("Add to Favorites");
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Shared by both download tasks; each onPreExecute replaces it, so progress updates and
	 * dismiss act on the most recently created dialog.
	 */
	ProgressDialog	pDialog;

	@Override
	public boolean onOptionsItemSelected ( MenuItem item ) {
		boolean status;
		switch (item.getItemId()) {
			case R.id.menu_download:
				// Only the last path segment is used: a large URL ending in /img/sea.jpg is looked
				// for at hideImage + "sea.jpg", the same name the download tasks write.
				File file = new File(thumbs.get(viewpager.getCurrentItem()).getLarge());
				File filepath = new File(hideImage + file.getName());
				Log.e("filepath", "" + filepath.getAbsolutePath());
				if (filepath.exists())
					Toast.makeText(getApplicationContext(), "Image already downloaded", Toast.LENGTH_SHORT).show();
				else {
					// This task does not create the folder itself, so it must exist before the
					// task opens its output file.
					createImageDir();
					new ImageDownloadWithProgressDialog(viewpager.getCurrentItem()).execute(thumbs.get(viewpager.getCurrentItem()).getLarge());
				}
				status = true;
				break;
			case R.id.menu_share:
				if (isInternetPresent) {
					// Sharing fetches the getImagpath image, not the getLarge one that the
					// download and set actions use.
					new DownloadTask().execute(thumbs.get(viewpager.getCurrentItem()).getImagpath());
				} else {
					Toast.makeText(getApplicationContext(), "No Internet Available..", Toast.LENGTH_SHORT).show();
				}
				status = true;
				break;
			case R.id.menu_report:
				Intent intent = new Intent(ImageDetailActivity.this, FeedBackActivity.class);
				startActivityForResult(intent, 11);
				status = true;
				break;
			case R.id.menu_addto_fav:
				// Toggle the current wallpaper in the stored favourites list
				if (!PrefUtils.getFavData(getApplicationContext()).equals("")) {
					NewWallPaperData data = new NewWallPaperData();
					data.setImagpath(thumbs.get(viewpager.getCurrentItem()).getImagpath());
					ArrayList<NewWallPaperData> data1 = new Gson().fromJson(PrefUtils.getFavData(getApplicationContext()), type);
					// Since contains just succeeded, indexOf finds the same entry and removes its
					// first occurrence.
					if (data1.contains(data)) {
						menu.findItem(R.id.menu_addto_fav).setTitle("Add to Favorites");
						if (data1.indexOf(data) != -1) {
							int pos = data1.indexOf(data);
							data1.remove(pos);
						}
					} else {
						menu.findItem(R.id.menu_addto_fav).setTitle("Remove from Favorites");
						// The full page object is stored, not the path-only probe, so the
						// favourites list keeps all of the page's fields.
						data1.add(thumbs.get(viewpager.getCurrentItem()));
					}
					PrefUtils.setFavData(getApplicationContext(), new Gson().toJson(data1));
				} else {
					// With nothing stored yet, a one-element list is saved and the item switches
					// to its remove title.
					ArrayList<NewWallPaperData> data1 = new ArrayList<>();
					menu.findItem(R.id.menu_addto_fav).setTitle("Remove from Favorites");
					data1.add(thumbs.get(viewpager.getCurrentItem()));
					PrefUtils.setFavData(getApplicationContext(), new Gson().toJson(data1));
				}
				status = true;
				break;
			case R.id.menu_set_wallpaper: {
				File file1 = new File(thumbs.get(viewpager.getCurrentItem()).getLarge());
				Log.e("name", file1.getName() + "");
				File filepath1 = new File(hideImage + file1.getName());
				// A file already in hideImage goes straight to the ACTION_ATTACH_DATA chooser
				// under request code 200; otherwise ImageDownloadWithProgressDialog1 downloads it
				// first and opens the same chooser when it finishes.
				if (filepath1.exists()) {
					Uri uri = Uri.fromFile(filepath1);
					Intent intent1 = new Intent(Intent.ACTION_ATTACH_DATA);
					intent1.setDataAndType(uri, "image/jpg");
					intent1.putExtra("mimeType", "image/jpg");
					startActivityForResult(Intent.createChooser(intent1, "Set As"), 200);
				} else {
					// This path needs connectivity as sampled in init; the plain download action
					// does not check it.
					if (isInternetPresent) {
						new ImageDownloadWithProgressDialog1(viewpager.getCurrentItem()).execute(thumbs.get(viewpager.getCurrentItem()).getLarge());
					} else {
						Toast.makeText(getApplicationContext(), "No Internet Connection Available!", Toast.LENGTH_SHORT).show();
					}
				}
				status = true;
				break;
			}
			// Same flow as the wallpaper action; the system chooser lists whichever apps accept
			// attached image data.
			case R.id.menu_set_contact: {
				File file2 = new File(thumbs.get(viewpager.getCurrentItem()).getLarge());
				Log.e("name", file2.getName() + "");
				File filepath2 = new File(hideImage + file2.getName());
				if (filepath2.exists()) {
					Uri uri = Uri.fromFile(filepath2);
					Intent intent1 = new Intent(Intent.ACTION_ATTACH_DATA);
					intent1.setDataAndType(uri, "image/jpg");
					intent1.putExtra("mimeType", "image/jpg");
					startActivityForResult(Intent.createChooser(intent1, "Set As"), 200);
				} else {
					if (isInternetPresent) {
						new ImageDownloadWithProgressDialog1(viewpager.getCurrentItem()).execute(thumbs.get(viewpager.getCurrentItem()).getLarge());
					} else {
						Toast.makeText(getApplicationContext(), "No Internet Connection Available!", Toast.LENGTH_SHORT).show();
					}
				}
				status = true;
				break;
			}
			default:
				status = super.onOptionsItemSelected(item);
				break;
		}
		return status;
	}

	/**
	 * Built once when the class loads. The trailing slash lets a bare file name be appended to
	 * form a full path.
	 */
	public static final String	hideImage	= Environment.getExternalStorageDirectory() + "/WallpaperSample2/";

	/**
	 * mkdirs reports failure by returning false rather than throwing, so the catch only sees
	 * runtime errors such as a SecurityException.
	 */
	public void createImageDir () {
		File file = new File(hideImage);
		if (file.exists() && file.isDirectory()) {
			System.out.println("Directory exist");
		} else {
			try {
				file.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null if connecting, reading or decoding fails, because those exceptions are logged
	 * here rather than rethrown. Only closing the stream can throw an IOException to the caller.
	 */
	private Bitmap downloadUrl ( String strUrl ) throws IOException {
		Bitmap bitmap = null;
		InputStream iStream = null;
		try {
			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();
			bitmap = BitmapFactory.decodeStream(iStream);
		} catch (Exception e) {
			Log.d("Exception while", e.toString());
		} finally {
			if (iStream != null)
				iStream.close();
		}
		return bitmap;
	}

	private class DownloadTask extends AsyncTask<String, Integer, Bitmap> {

		/**
		 * Created when the task is constructed on the UI thread, before onPreExecute shows it.
		 */
		ProgressDialog	mDialog		= new ProgressDialog(ImageDetailActivity.this);
		String			imag;
		Bitmap			bitmap1		= null;
		int				position	= viewpager.getCurrentItem();

		protected void onPreExecute () {
			mDialog.setMessage("Please wait...");
			mDialog.setCancelable(false);
			mDialog.show();
			super.onPreExecute();
		}

		/**
		 * Returns null when downloadUrl fails; onPostExecute then meets a null result.
		 */
		protected Bitmap doInBackground ( String... url ) {
			this.imag = url[0];
			try {
				bitmap1 = downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return bitmap1;
		}

		/**
		 * The page recorded in the download list is the one that was current when the share was
		 * tapped. If the image cannot be written, nothing is shared or recorded.
		 */
		protected void onPostExecute ( Bitmap result ) {
			// The shared file takes the last path segment of the image URL as its name inside
			// /Wallpaper/.
			File file = new File(imag);
			File filepath = Environment.getExternalStorageDirectory();
			File dir = new File(filepath.getAbsolutePath() + "/Wallpaper/");
			Log.e("filepath", dir + "");
			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				File newFolder = new File(Environment.getExternalStorageDirectory(), "/Wallpaper/");
				 boolean success = dir.renameTo(newFolder);
				Log.d("TAG", "onPostExecute: "+success);
			}
			File imageFile = new File(dir, "" + file.getName());
			// When a file with that name already exists it is shared as it stands, and the freshly
			// downloaded bitmap is not written.
			if (imageFile.exists()) {
				String rootFile = Environment.getExternalStorageDirectory().getAbsolutePath();
				String myDir = rootFile + "/Wallpaper/";
				Uri bmpUri = Uri.parse("file:///" + myDir + file.getName() + "");
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "Please Download Amazing Application :" + "\n" + "http://play.google.com/store/apps/details?id=" + getPackageName());
				shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				startActivity(Intent.createChooser(shareIntent, "Share Commmitment"));
			} else {
				OutputStream oputStream = null;
				try {
					oputStream = new FileOutputStream(imageFile);
					// A null result makes compress throw, which lands in the catch below and stops
					// the share.
					result.compress(Bitmap.CompressFormat.PNG, 100, oputStream);
					oputStream.flush();
					oputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					try {
						oputStream.close();
					} catch (Exception ignored) {}
					imageFile.delete();
					mDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Share failed", Toast.LENGTH_SHORT).show();
					return;
				}
				String rootFile = Environment.getExternalStorageDirectory().getAbsolutePath();
				String myDir = rootFile + "/Wallpaper/";
				Uri bmpUri = Uri.parse("file:///" + myDir + file.getName() + "");
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "Please Download Amazing Application :" + "\n" + "http://play.google.com/store/apps/details?id=" + getPackageName());
				shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				startActivity(Intent.createChooser(shareIntent, "Share Commmitment"));
			}

			// Adds the page to the stored download list unless an equal entry is already there, or
			// starts a new list when none is stored.
			if (!PrefUtils.getDownloadData(getApplicationContext()).equals("")) {
				ArrayList<NewWallPaperData> data1 = new Gson().fromJson(PrefUtils.getDownloadData(getApplicationContext()), type);
				NewWallPaperData data = new NewWallPaperData();
				data.setImagpath(thumbs.get(position).getImagpath());
				if (!data1.contains(data)) {
					data1.add(thumbs.get(position));
					PrefUtils.setDownloadData(getApplicationContext(), new Gson().toJson(data1));
				}
			} else {
				final ArrayList<NewWallPaperData> data1 = new ArrayList<>();
				data1.add(thumbs.get(position));
				PrefUtils.setDownloadData(getApplicationContext(), new Gson().toJson(data1));
			}
			mDialog.dismiss();
		}
	}

	public class ImageDownloadWithProgressDialog1 extends AsyncTask<String, Integer, String> {

		/**
		 * Kept as a field so onPostExecute can rebuild the saved path from the same name.
		 */
		File		file	= null;
		int			position;

		public ImageDownloadWithProgressDialog1(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute () {
			super.onPreExecute();
			// Makes sure hideImage exists before doInBackground opens its output file there.
			createImageDir();
			pDialog = new ProgressDialog(ImageDetailActivity.this);
			pDialog.setMessage("Downloading wallpaper ....");
			pDialog.setProgress(0);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.show();
		}

		@Override
		protected String doInBackground ( String... aurl ) {

			int count;
			try {
				// url, the streams, the buffer and the counters are activity fields shared with
				// the other download task. AsyncTask.execute runs tasks one after another on its
				// default serial executor, so two downloads do not interleave.
				url = new URL(aurl[0]);
				totalSize = 0;

				// Wrapping the URL in a File only extracts its last segment: a URL ending in
				// /walls/sea.jpg is saved as hideImage + "sea.jpg".
				file = new File(String.valueOf(url));
				Log.e("filename", file.getName());
				urlconnection = url.openConnection();
				urlconnection.connect();
				// getContentLength returns an int byte count, or -1 when the server does not send
				// one.
				FileSize = urlconnection.getContentLength();
				inputstream = new BufferedInputStream(url.openStream());
				outputstream = new FileOutputStream(hideImage + file.getName());

				while ((count = inputstream.read(data)) != -1) {
					totalSize += count;
					// totalSize is a long, so multiplying by 100 does not overflow an int. For
					// example, 50,000 of 200,000 bytes publishes 25.
					publishProgress((int) ((totalSize * 100) / FileSize));
					outputstream.write(data, 0, count);
				}
				outputstream.flush();
				outputstream.close();
				inputstream.close();
				// Asks the media scanner to pick up the new file: before KitKat by announcing that
				// storage was mounted, and afterwards by passing the storage root to the scan-file
				// action.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
					sendBroadcast(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
					intent.setData(contentUri);
					sendBroadcast(intent);
				}
			} catch (Exception e) {
				// Any failure, including one while writing, deletes the partial file, so a later
				// exists check does not mistake it for a finished download.
				discardFailedDownload(file);
				return e.toString();
			}
			// A null return means success; onPostExecute treats any string as the failure text.
			return null;
		}

		@Override
		protected void onProgressUpdate ( Integer... progress ) {
			pDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute ( String error ) {
			// On failure the page is not recorded and no chooser opens.
			if (error != null) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!PrefUtils.getDownloadData(getApplicationContext()).equals("")) {
				ArrayList<NewWallPaperData> data1 = new Gson().fromJson(PrefUtils.getDownloadData(getApplicationContext()), type);
				NewWallPaperData data = new NewWallPaperData();
				data.setImagpath(thumbs.get(position).getImagpath());
				if (!data1.contains(data)) {
					data1.add(thumbs.get(position));
					PrefUtils.setDownloadData(getApplicationContext(), new Gson().toJson(data1));
				}
			} else {
				final ArrayList<NewWallPaperData> data1 = new ArrayList<>();
				data1.add(thumbs.get(position));
				PrefUtils.setDownloadData(getApplicationContext(), new Gson().toJson(data1));
			}
			// The dialog is closed before the chooser opens on the file just written, under the
			// same request code 200 as the menu path.
			pDialog.dismiss();
			File file11 = new File(hideImage + file.getName());
			Uri uri = Uri.fromFile(file11);
			Intent intent1 = new Intent(Intent.ACTION_ATTACH_DATA);
			intent1.setDataAndType(uri, "image/jpg");
			intent1.putExtra("mimeType", "image/jpg");
			startActivityForResult(Intent.createChooser(intent1, "Set As"), 200);
		}
	}

	/**
	 * Downloads only: it saves the file and records the page, but opens no chooser. Its caller
	 * must create hideImage first.
	 */
	public class ImageDownloadWithProgressDialog extends AsyncTask<String, Integer, String> {

		int	position;

		public ImageDownloadWithProgressDialog(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute () {
			super.onPreExecute();
			pDialog = new ProgressDialog(ImageDetailActivity.this);
			pDialog.setMessage("Downloading wallpaper ....");
			pDialog.setProgress(0);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.show();
		}

		@Override
		protected String doInBackground ( String... aurl ) {
			int count;
			// Declared outside the try so the catch can delete a partial file once the name is
			// known.
			File file = null;
			try {
				url = new URL(aurl[0]);
				totalSize = 0;

				file = new File(String.valueOf(url));
				Log.e("filename", file.getName());
				urlconnection = url.openConnection();
				urlconnection.connect();
				FileSize = urlconnection.getContentLength();
				inputstream = new BufferedInputStream(url.openStream());
				outputstream = new FileOutputStream(hideImage + file.getName());

				while ((count = inputstream.read(data)) != -1) {
					totalSize += count;
					publishProgress((int) ((totalSize * 100) / FileSize));
					outputstream.write(data, 0, count);
				}
				outputstream.flush();
				outputstream.close();
				inputstream.close();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
					sendBroadcast(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
					intent.setData(contentUri);
					sendBroadcast(intent);
				}
			} catch (Exception e) {
				discardFailedDownload(file);
				return e.toString();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate ( Integer... progress ) {
			pDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute ( String error ) {
			if (error != null) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!PrefUtils.getDownloadData(getApplicationContext()).equals("")) {
				ArrayList<NewWallPaperData> data1 = new Gson().fromJson(PrefUtils.getDownloadData(getApplicationContext()), type);
				NewWallPaperData data = new NewWallPaperData();
				data.setImagpath(thumbs.get(position).getImagpath());
				if (!data1.contains(data)) {
					data1.add(thumbs.get(position));
					PrefUtils.setDownloadData(getApplicationContext(), new Gson().toJson(data1));
				}
			} else {
				final ArrayList<NewWallPaperData> data1 = new ArrayList<>();
				data1.add(thumbs.get(position));
				PrefUtils.setDownloadData(getApplicationContext(), new Gson().toJson(data1));
			}
			// Dismissed only after the download list has been saved.
			pDialog.dismiss();
		}
	}

	URL						url;
	int						FileSize;
	URLConnection			urlconnection;
	InputStream				inputstream;
	OutputStream			outputstream;
	/**
	 * The loop reads at most 1024 bytes per pass into this buffer and writes just the count that
	 * was actually read.
	 */
	byte					data[]			= new byte[1024];
	long					totalSize		= 0;

	/**
	 * After a failed download, closes the shared streams and deletes the partial file, so the page
	 * does not count as downloaded.
	 */
	private void discardFailedDownload ( File file ) {
		// Errors while closing are ignored, so the cleanup always goes on to the delete step.
		try {
			inputstream.close();
			outputstream.close();
		} catch (Exception ignored) {}
		// Deletes using the same last-segment name rule that the download tasks use to write.
		if (file != null)
			new File(hideImage + file.getName()).delete();
	}

	/**
	 * Builds a new interstitial on each call and shows it as soon as it loads, with no further
	 * user action.
	 */
	public void firsttimeloadad () {
		interstitialAds = new InterstitialAd(getApplicationContext());
		interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAds.loadAd(adRequest);
		interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {

			@Override
			public void onAdLoaded () {
				super.onAdLoaded();
				if (interstitialAds.isLoaded()) {
					interstitialAds.show();
				}
			}

			@Override
			public void onAdFailedToLoad ( int errorCode ) {
				super.onAdFailedToLoad(errorCode);
			}
		});

	}

	/**
	 * Each call replaces the AdView in adBar with a fresh one. The bar is made visible through
	 * message 121 on bannerHandler.
	 */
	private void LoadBannerAd ( FrameLayout adBar ) {
		// The previous banner is destroyed and removed before a new one is added, so adBar holds
		// at most one AdView.
		if (adView != null)
			adView.destroy();
		adBar.removeAllViews();

		// A new handler is made on every call; the bar becomes visible only when message 121
		// arrives here.
		bannerHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage ( Message msg ) {
				if (msg.what == 121) {
					ImageDetailActivity.this.adBar.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		adView = new AdView(getApplicationContext());
		adView.setAdUnitId(getResources().getString(R.string.banner_id));
		adView.setAdSize(AdSize.SMART_BANNER);

		adView.setAdListener(new BannerAdListner(getApplicationContext(), bannerHandler));
		// The banner is centred horizontally in adBar at its own wrapped size.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		adBar.addView(adView, params);
		AdRequest adRequest1 = new AdRequest.Builder().build();
		adView.loadAd(adRequest1);
		System.out.println("admob called");
	}

}
