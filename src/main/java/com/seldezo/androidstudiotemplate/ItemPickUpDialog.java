/*
 * Shows a full-screen, untitled dialog with a pick-up content item's title, first image and HTML
 * body. showMessage hands the item over through the static contentData, which onCreateDialog
 * copies into mPickUpData and clears, so the dialog must be created after showMessage sets it. The
 * image stays hidden until both the image download and the WebView page load have finished,
 * tracked by two flags set from their callbacks. Any link in the body closes the dialog and opens
 * the URL externally.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.InBoxImageView;

import java.util.ArrayList;

public class ItemPickUpDialog extends DialogFragment {

	/**
	 * Set when the image and the page finish loading; whichever finishes second reveals the image.
	 */
	private boolean mLoadImageView;
	private ImageView mImageView;
	private boolean mLoadWebView;
	private AppSettingManager mSetting;

	private ContentData mPickUpData;

	/**
	 * Hand-off slot written by showMessage and cleared when the dialog is built.
	 */
	public static ContentData contentData;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		mSetting = new AppSettingManager(getActivity());


		mPickUpData = contentData;
		contentData = null;
		
		Dialog myD = new Dialog(getActivity());
		myD.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		myD.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		// Clears dim-behind so the screen behind the dialog is not darkened.
		myD.getWindow().setFlags(0,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		myD.setContentView(R.layout.dialog_item_pickup);
		// A transparent window background leaves only the layout's own drawing visible.
		myD.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		ImageButton back = (ImageButton) myD
				.findViewById(R.id.dialog_button_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		setData(myD);
		return myD;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * The title is set only when it is non-null; otherwise the layout's text stays. The image
	 * starts hidden and is revealed by the load callbacks.
	 */
	private void setData(Dialog myD) {
		if (mPickUpData.getTitle() != null) {
			TextView textView;
			textView = (TextView) myD.findViewById(R.id.dialog_item_pickup_title);
			textView.setText(mPickUpData.getTitle());
		}

		mImageView = (ImageView) myD.findViewById(R.id.dialog_item_pickup_image_thrumb);
		mImageView.setVisibility(View.GONE);

		setImage(mImageView);

		WebView webView = (WebView) myD.findViewById(R.id.dialog_item_pickup_webview);
		setDetailWebView(webView);
	}

	private void setImage(ImageView v) {
		HttpImageCacheManager hicm = new HttpImageCacheManager(getActivity());
		ArrayList<ImageData> thrums = mPickUpData.getImages();

		// Only the first image is shown; a null URL leaves the view hidden.
		if (thrums != null && thrums != null && thrums.size() > 0) {
			String thrum = thrums.get(0).getUrl();
			if (thrum != null)
				hicm.request(S3ImageUrl.changeToDefaultImage(thrum), v, R.anim.image_faidin,
						new HttpImageCacheManager.OnLoadImageListener() {

							@Override
							public boolean onLoadImage(Bitmap bitmap, boolean isFastImage, String url,
									  ImageView iv, View descriptionView, Animation anim) {
								if (bitmap != null) {
									float width = bitmap.getWidth();
									float height = bitmap.getHeight();
									// Width over height sets the view's aspect ratio; for example,
									// an 800 by 600 bitmap gives 1.33. iv must be an
									// InBoxImageView for the cast.
									float ratio = width/height;
									if (iv != null) {
										((InBoxImageView) iv).setWidthDivHeightRatio(ratio);
										iv.setImageBitmap(bitmap);
									}

									// Marks the image as done; if the page has already finished,
									// the image is shown now, otherwise onPageFinished shows it.
									mLoadImageView = true;
									if (mLoadWebView) {
										iv.setVisibility(View.VISIBLE);
									}
								}
								return true;
							}

							@Override
							public boolean onFailDownload(String url,
									 ImageView iv, View descriptionView, Animation anim) {

								return false;
							}
						});
		}

	}

	private void setDetailWebView(WebView webView) {

		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Any link closes the dialog and opens in an external viewer; returning true stops
				// the WebView from navigating.
				dismiss();

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				return true;

			}

			public void onPageFinished(WebView view, String url) {

				mLoadWebView = true;
				if (mLoadImageView) {
					mImageView.setVisibility(View.VISIBLE);
				}

			}
		});

		String htmlText = mPickUpData.getContent();


		// The content is loaded without the wrapper. When it is null nothing loads, so
		// mLoadWebView stays false and the image stays hidden.
		if (htmlText != null) {

			String wrapperHeader = mSetting.getString("pref_wrapper_header");
			String wrapperFooter = mSetting.getString("pref_wrapper_footer");

			webView.loadDataWithBaseURL(null, htmlText,
					"text/html", "UTF-8", null);
			webView.setBackgroundColor(0x00000000);
		}

	}


	/**
	 * A null snap shows nothing. Otherwise the data is parked in contentData for onCreateDialog,
	 * and the dialog is shown with an empty tag.
	 */
	public static void showMessage(FragmentManager fm, ContentData snap) {

		if (snap != null) {

			contentData = snap;

			ItemPickUpDialog itemPickUpDialog = new ItemPickUpDialog();
			itemPickUpDialog.show(fm, "");
		}
	}
	
}
