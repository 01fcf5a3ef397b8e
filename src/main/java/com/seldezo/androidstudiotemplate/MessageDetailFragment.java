/*
 * Fetches a single message by id and shows it in the news detail layout, with the like button,
 * brand and thumbnail hidden and the header colored from the news settings. onCreate validates the
 * id and builds the request URL once. onCreateView binds the views and the load listener. Each
 * onResume shows the loading group and fires the request, and showDetail fills the views and swaps
 * loading for the body when the answer arrives. The tab menu is hidden while this fragment is
 * started.
 */
package com.seldezo.androidstudiotemplate;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.NewsDetailModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.WebViewHeightFixJSI;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.net.FailOverOnLoadListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One message (GET_MESSAGE_DETAIL with ?id=), laid out like NewsDetailFragment: title, date, shop
 * and the HTML body. Arguments must hold "extra_id". Fetching it is what marks it read on the
 * server, so it is fetched past the cache on every resume.
 */
public class MessageDetailFragment extends EFBaseCustomFragment {

	private String mMessageId;
	private RequestUrlUtil mRequestURL;
	private SimpleDateFormat mFormat;
	private TCommonSettingModel mTabSetting;

	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;
	private TextView mTextTitle;
	private TextView mTextDate;
	private TextView mTextShop;
	private WebView mWebView;

	private FailOverOnLoadListener<NewsDetailModel> mMessageDetailListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTabSetting = AppConfig.getConfig().newsSettings;
		// The auto config's date format wins; a null or empty one falls back to the format_date
		// string resource.
		String viewdate = MainApplication.getAutoConfig().dateFormat;
		if (viewdate == null || viewdate.equals(""))
			viewdate = getResources().getString(R.string.format_date);
		mFormat = new SimpleDateFormat(viewdate);

		Bundle args = getArguments();
		mMessageId = args != null ? args.getString("extra_id") : null;
		// Missing arguments and a missing id both fail here, before any view is built.
		if (mMessageId == null) {
			throw new RuntimeException("need extra_id");
		}
		mRequestURL = new RequestUrlUtil();
		// The base URL is read once here, so a base URL changed later does not reach this
		// fragment's request.
		mRequestURL.setUrl(AppConfig.getBaseURL() + AppCustomizedConfig.GET_MESSAGE_DETAIL);
		mRequestURL.putParam("id", mMessageId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_detail, container, false);

		view.findViewById(R.id.group_title).setBackgroundColor(mTabSetting.header.backgroundColor);
		TextView title = (TextView)view.findViewById(R.id.header_text_title);
		title.setVisibility(View.VISIBLE);
		title.setText("MESSAGE");
		title.setTextColor(mTabSetting.header.titleFontColor);
		// INVISIBLE rather than GONE keeps the menu button's space, so the header layout does not
		// shift.
		view.findViewById(R.id.header_button_menu).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
		view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View backButton) {
				((StackEntry.StackEntryHolder) mActivity).popSubFragment();
			}
		});
		// メッセージにはお気に入りがない
		view.findViewById(R.id.fragment_news_detail_button_like).setVisibility(View.GONE);

		mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
		mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
		mTextTitle = (TextView)view.findViewById(R.id.fragment_news_detail_text_title);
		mTextDate = (TextView)view.findViewById(R.id.fragment_news_detail_text_date);
		mTextDate.setTextColor(AppConfig.getConfig().commonDetailModelData.detail_dateTextColor);
		mTextShop = (TextView)view.findViewById(R.id.fragment_news_detail_text_shop);
		mTextShop.setTextColor(AppConfig.getConfig().commonDetailModelData.detail_shopTextColor);
		view.findViewById(R.id.fragment_news_detail_text_brand).setVisibility(View.GONE);
		view.findViewById(R.id.fragment_news_detail_image_thrumb).setVisibility(View.GONE);

		mWebView = (WebView) view.findViewById(R.id.fragment_news_detail_webview);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		WebViewHeightFixJSI.addToWebView(mActivity, mWebView);

		// The listener is created with the view, so each new view gets its own. A null data
		// payload is passed on for showDetail to ignore.
		mMessageDetailListener = new FailOverOnLoadListener<NewsDetailModel>(getActivity(), mClient) {
			@Override
			public void onLoad(String url, NewsDetailModel model) {
				showDetail(model.getData());
			}
		};
		setColorForHeaderButtonBack(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() != null) {
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume shows the loading group again and hides the body until showDetail runs.
		mGroupLoading.setVisibility(View.VISIBLE);
		mGroupBody.setVisibility(View.GONE);
		mClient.requestCachelessGet(mRequestURL.getGetUrl(), NewsDetailModel.class, mMessageDetailListener);
	}

	private void showDetail(ContentData data) {
		// An answer that arrives after the fragment has left its activity, or that carries no
		// data, changes nothing and leaves the loading group showing.
		if (!isAdded() || data == null) {
			return;
		}
		mTextTitle.setText(data.getTitle());
		Date pubDate = data.getPublicAtInDate();
		if (pubDate != null) {
			// Without a publication date, the date text keeps whatever it held before.
			mTextDate.setText(mFormat.format(pubDate));
		}
		// Only the first shop's name is shown; no shops gives an empty text.
		mTextShop.setText(data.getShops() != null && data.getShops().size() > 0 ? data.getShops().get(0).getName() : "");
		if (data.getContent() != null && !"".equals(data.getContent())) {
			// The body goes through WebViewHeightFixJSI before loading, with no base URL or
			// history URL. Empty content leaves the web view as it was.
			mWebView.loadDataWithBaseURL(null, WebViewHeightFixJSI.injectJavascript(data.getContent()),
					"text/html", "UTF-8", null);
		}
		mGroupLoading.setVisibility(View.GONE);
		mGroupBody.setVisibility(View.VISIBLE);
	}

	@Override
	public void initUI() { }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }

	@Override
	public void reloadWithData(Bundle data) { }
}
