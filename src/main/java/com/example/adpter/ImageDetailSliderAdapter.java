/*
 * Backs a pager with one page per list entry. Each page's view is created and added to the
 * container at once, then filled later by its own background fetch. The view itself is returned as
 * the page key, so the pager's later calls get that same view back. A fetch that fails leaves its
 * page with no image.
 */
package com.example.adpter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.object.NewWallPaperData;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * One page per wallpaper: an ImageView showing its image, fetched from getImagpath() off the main
 * thread.
 */
public class ImageDetailSliderAdapter extends PagerAdapter {
	private final Activity						activity;
	private final ArrayList<NewWallPaperData>	thumbs;

	public ImageDetailSliderAdapter(Activity activity, ArrayList<NewWallPaperData> thumbs) {
		this.activity = activity;
		this.thumbs = thumbs;
	}

	@Override
	public int getCount () {
		return thumbs.size();
	}

	@Override
	public boolean isViewFromObject ( View view, Object object ) {
		// instantiateItem returns the ImageView itself as the page object, so an identity check is
		// the whole test.
		return view == object;
	}

	@Override
	public Object instantiateItem ( ViewGroup container, int position ) {
		final ImageView imageView = new ImageView(activity);
		container.addView(imageView);
		// THREAD_POOL_EXECUTOR lets neighbouring pages fetch at the same time instead of queueing
		// one after another on AsyncTask's serial default.
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground ( String... url ) {
				try (InputStream in = new URL(url[0]).openStream()) {
					return BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					Log.d("ImageDetailSlider", e.toString());
					// Any failure, such as a 404 from openStream or an unreadable stream, ends up
					// as a null bitmap. setImageBitmap(null) then leaves the page blank.
					return null;
				}
			}

			@Override
			protected void onPostExecute ( Bitmap bitmap ) {
				imageView.setImageBitmap(bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thumbs.get(position).getImagpath());
		// This same view comes back as the object in isViewFromObject and destroyItem.
		return imageView;
	}

	@Override
	public void destroyItem ( ViewGroup container, int position, Object object ) {
		container.removeView((View) object);
	}
}
