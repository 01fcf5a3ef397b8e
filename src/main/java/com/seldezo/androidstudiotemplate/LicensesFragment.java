/*
 * Shows the app's licenses HTML in a WebView screen whose back button pops the fragment back
 * stack. The page is rebuilt on each resume from a string resource, wrapped in the saved header
 * and footer. The tab menu is hidden while the screen is started and shown again on stop. Links
 * open in an external viewer.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;

public class LicensesFragment extends EFBaseFragment {


	private static final String TAG = "LicensesFragment";
	private WebView mWebView;

	 public final static String EXTRAS_ID = "extras_id";
	private AppSettingManager mSetting;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		mSetting = new AppSettingManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_licenses, container, false);

		v.findViewById(R.id.header_button_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LicensesFragment.this.getActivity()
								.getSupportFragmentManager().popBackStack();
					}
				});
		mWebView = (WebView)v.findViewById(R.id.fragment_licenses_webview);
		mWebView.setVerticalScrollbarOverlay(true);
		
		// Returning true after starting ACTION_VIEW keeps links out of this WebView.
		mWebView.setWebViewClient(new WebViewClient() {
			
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				return true;
				
			}
			
		});
		
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

		// Hides the tab menu while this screen is started, and onStop restores it; the null check
		// skips a detached fragment.
		if (getActivity() != null)
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
    }
    
	@Override
	public void onStop() {

		super.onStop();
		if (getActivity() != null)
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);

	}
    @Override
    public void initUI() {
        
    }


    @Override
    public void reloadWithData(Bundle data) {
        
    }


    /**
     * Handles no keys, returning false for each.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

	@Override
	public void onResume() {

		super.onResume();
		Log.d(TAG, "onResume()");
		// Reloads the page on every resume.
		showDetail();
	}

	private void showDetail() {
		String htmlText = getString(R.string.html_licenses);
		
		String wrapperHeader = mSetting.getString("pref_wrapper_header");
		String wrapperFooter = mSetting.getString("pref_wrapper_footer");
		// An empty resource string loads nothing, so the WebView keeps whatever it already shows.
		if (htmlText == null || "".equals(htmlText))
			return;

		// The header is prefixed as it is, without the transparent section style that ItemOverlay
		// inserts.
		if (wrapperHeader != null) {
			htmlText = wrapperHeader + htmlText;
		}
		if (wrapperFooter != null) {
			htmlText += wrapperFooter;
		}
		mWebView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
	}
}
