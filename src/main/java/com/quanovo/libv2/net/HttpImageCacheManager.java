package com.quanovo.libv2.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads images into ImageViews through Picasso, with its memory and disk caches. What the view
 * shows is kept until the image arrives; a newer request for the same view replaces an older one
 * still loading. On arrival the listener, if any, gets the bitmap first: when it returns false
 * (or there is none) the bitmap is set on the view and the animation started, unless it came
 * from the memory cache (immediate). The progress view is hidden when the load ends. Call on the
 * main thread only.
 */
public class HttpImageCacheManager
{
	// Picasso は Target を弱参照で持つので、読み込み中はここで保持する
	private static final HashMap<ImageView, Load> sByView = new HashMap<ImageView, Load>();
	private static final HashSet<Load> sWithoutView = new HashSet<Load>();

	private final Context mContext;

	public interface OnLoadImageListener
	{
		/**
		 * @param isImmediate true when the bitmap came from the memory cache
		 * @return true when the listener has shown the bitmap itself
		 */
		boolean onLoadImage(Bitmap bitmap, boolean isImmediate, String url, ImageView view, View progress, Animation animation);

		/**
		 * @return true when the listener has handled the failure itself
		 */
		boolean onFailDownload(String url, ImageView view, View progress, Animation animation);
	}

	public HttpImageCacheManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The mode (by OS version) is not needed: Picasso picks its caches itself.
	 */
	public HttpImageCacheManager(Context context, int mode) {
		this(context);
	}

	public void request(String url, ImageView view) {
		request(url, view, null, 0, null);
	}

	public void request(String url, ImageView view, int animRes) {
		request(url, view, null, animRes, null);
	}

	public void request(String url, ImageView view, View progress) {
		request(url, view, progress, 0, null);
	}

	/**
	 * @param animateFromMemory also run the animation when the bitmap comes from the memory cache
	 */
	public void request(String url, ImageView view, int animRes, boolean animateFromMemory) {
		new Load(url, view, null, animRes, null, animateFromMemory).start();
	}

	public void request(String url, ImageView view, int animRes, OnLoadImageListener l) {
		request(url, view, null, animRes, l);
	}

	public void request(String url, OnLoadImageListener l) {
		request(url, null, null, 0, l);
	}

	public void request(String url, ImageView view, View progress, int animRes, OnLoadImageListener l) {
		new Load(url, view, progress, animRes, l, false).start();
	}

	private class Load implements Target
	{
		final String url;
		final ImageView view;
		final View progress;
		final Animation animation;
		final OnLoadImageListener listener;
		final boolean animateFromMemory;

		Load(String url, ImageView view, View progress, int animRes, OnLoadImageListener l, boolean animateFromMemory) {
			this.url = url;
			this.view = view;
			this.progress = progress;
			this.animation = animRes != 0 ? AnimationUtils.loadAnimation(mContext, animRes) : null;
			this.listener = l;
			this.animateFromMemory = animateFromMemory;
		}

		void start() {
			if (view != null) {
				Load old = sByView.put(view, this);
				if (old != null) {
					Picasso.get().cancelRequest(old);
				}
			} else {
				sWithoutView.add(this);
			}
			if (url == null || url.trim().length() == 0) {
				onBitmapFailed(null, null);
				return;
			}
			Picasso.get().load(url).into(this);
		}

		private boolean finish() {
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
			if (view == null) {
				return sWithoutView.remove(this);
			}
			if (sByView.get(view) != this) {
				return false;
			}
			sByView.remove(view);
			return true;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			if (!finish()) {
				return;
			}
			boolean immediate = from == Picasso.LoadedFrom.MEMORY;
			if ((listener == null || !listener.onLoadImage(bitmap, immediate, url, view, progress, animation)) && view != null) {
				view.setImageBitmap(bitmap);
				if (animation != null && (!immediate || animateFromMemory)) {
					view.startAnimation(animation);
				}
			}
		}

		@Override
		public void onBitmapFailed(Exception e, Drawable errorDrawable) {
			if (finish() && listener != null) {
				listener.onFailDownload(url, view, progress, animation);
			}
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	}
}
