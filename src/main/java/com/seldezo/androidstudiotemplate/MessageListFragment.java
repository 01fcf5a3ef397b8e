package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.MessageInfoModel;
import com.seldezo.androidstudiotemplate.model.NewBlogCellAdapter;
import com.seldezo.androidstudiotemplate.model.NewsListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * The user's messages (GET_MESSAGE_LIST), paged by start/limit like NewsListFragment, with pull to
 * refresh and "mark all read" (GET_MESSAGE_ALL_READ). A row opens MessageDetailFragment, which
 * marks it read. The unread count (GET_MESSAGE_INFO) drives the badge "pref_new_message_manager".
 */
public class MessageListFragment extends EFBaseCustomFragment {

	private PullToRefreshListView mList;
	private NewBlogCellAdapter mAdapter;
	private RequestUrlUtil mRequestURL;
	private TCommonSettingModel mTabSetting;

	private final int mLimitRquest = 40;
	private boolean mEndOfFile;
	private boolean mLoading;
	private boolean mPullToRefresh;

	private ViewGroup mGroupBody;
	private ViewGroup mGroupEmpty;
	private ViewGroup mGroupLoading;
	private ViewGroup mFooterLoading;
	private TextView mEmptyText;

	private FailOverOnLoadListener<NewsListModel> mMessageListListener;
	private FailOverOnLoadListener<MessageInfoModel> mMessageInfoListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTabSetting = AppConfig.getConfig().newsSettings;
		// 未読の印はサーバーの件数（バッジ）で示すので、行にはNewを出さない
		mAdapter = new NewBlogCellAdapter(getActivity(), R.layout.list_row_cell_news_one_column,
				new int[]{ R.id.grid_cell_content1 }, mHICM, new NewBlogCellAdapter.NewStatusHandler() {
					@Override
					public boolean isNew(String id) { return false; }
				});
		mAdapter.setShowArrow(true);
		mRequestURL = new RequestUrlUtil();
		mRequestURL.setUrl(AppConfig.getBaseURL() + AppCustomizedConfig.GET_MESSAGE_LIST);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_message_list, container, false);

		layout.findViewById(R.id.group_title).setBackgroundColor(mTabSetting.header.backgroundColor);
		TextView title = (TextView)layout.findViewById(R.id.header_text_title);
		title.setVisibility(View.VISIBLE);
		title.setText("MESSAGE");
		title.setTextColor(mTabSetting.header.titleFontColor);
		layout.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((StackEntry.StackEntryHolder)mActivity).popSubFragment();
			}
		});
		setBackButtonState(layout);

		layout.findViewById(R.id.fragment_message_list_button_read_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(),
						SendLogModelBuilder.getActionLogModel(SLConst.UAConst.Kind.MARKALL,
								SLConst.UAConst.MediaContext.MESSAGE_LIST, SLConst.UAConst.Resouce.MESSAGE, ""));
				mClient.requestCachelessGet(AppConfig.getBaseURL() + AppCustomizedConfig.GET_MESSAGE_ALL_READ,
						BaseCacheModel.class, new FailOverOnLoadListener<BaseCacheModel>(getActivity(), mClient) {
							@Override
							public void onLoad(String url, BaseCacheModel model) {
								requestMessageInfo();
							}
						});
			}
		});

		mGroupLoading = (ViewGroup)layout.findViewById(R.id.group_loading);
		mGroupBody = (ViewGroup)layout.findViewById(R.id.group_body);
		mGroupEmpty = (ViewGroup)layout.findViewById(R.id.body_empty);
		mEmptyText = (TextView)layout.findViewById(R.id.body_empty_text);
		mEmptyText.setTextColor(AppConfig.getConfig().commonListModelData.list_emptyTextColor);

		mList = (PullToRefreshListView)layout.findViewById(R.id.fragment_message_list_list);
		mList.setShowIndicator(false);
		View footer = inflater.inflate(R.layout.list_footer_cell, null);
		mList.getRefreshableView().addFooterView(footer, null, false);
		mFooterLoading = (ViewGroup)footer.findViewById(R.id.list_footer_loading);
		mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mLoading) {
					mList.onRefreshComplete();
					return;
				}
				mPullToRefresh = true;
				requestListData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
		});
		// 末尾までスクロールしたら次を読み込む
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mAdapter.getCount() > 0 && totalItemCount == firstVisibleItem + visibleItemCount
						&& !mLoading && !mEndOfFile) {
					requestListData();
				}
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<ContentData> datas = mAdapter.getDatas();
				if (position >= 0 && position < datas.size()) {
					String messageId = datas.get(position).getId();
					EverforthSendLog.getInstance(getActivity()).sendView(getActivity(),
							SendLogModelBuilder.getPageViewLogModel(SLConst.UAConst.Kind.PAGEVIEW,
									SLConst.UAConst.MediaContext.MESSAGE_DETAIL, SLConst.UAConst.TriggerOperation.SELECTION,
									SLConst.UAConst.Resouce.MESSAGE, messageId));
					showMessageFromPush(messageId);
				}
			}
		});
		mList.setAdapter(mAdapter);
		setupListeners();
		setColorForHeaderButtonBack(layout);
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mList.setAdapter(null);
		mList = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		EverforthSendLog.getInstance(getActivity()).sendView(getActivity(),
				SendLogModelBuilder.getListViewLogModel(SLConst.UAConst.Kind.LISTVIEW,
						SLConst.UAConst.MediaContext.MESSAGE_LIST, SLConst.UAConst.TriggerOperation.REFRESH,
						SLConst.UAConst.Resouce.MESSAGE, ""));
	}

	@Override
	public void onResume() {
		super.onResume();
		// 一覧は表示のたびに先頭から読み直す（既読・フォローの変更を反映）
		mAdapter.clear();
		mEndOfFile = false;
		mClient.clearStartWith(mRequestURL.getClearUrl());
		mGroupLoading.setVisibility(View.VISIBLE);
		mGroupBody.setVisibility(View.GONE);
		mGroupEmpty.setVisibility(View.GONE);
		requestListData();
		requestMessageInfo();

		// The push id is cleared right after it is read, so the message opens once per push.
		String push_resource_id = mSetting.getString("contentlinkage_push_resource_id");
		mSetting.setString("contentlinkage_push_resource_id", "");
		if (push_resource_id.length() > 0) {
			showMessageFromPush(push_resource_id);
		}
	}

	private void requestListData() {
		mLoading = true;
		mRequestURL.putParam("start", mPullToRefresh ? 0 : mAdapter.getCount());
		mRequestURL.putParam("limit", mLimitRquest);
		mClient.requestCachelessGet(mRequestURL.getGetUrl(), NewsListModel.class, mMessageListListener);
	}

	private void requestMessageInfo() {
		mClient.requestCachelessGet(AppConfig.getBaseURL() + AppCustomizedConfig.GET_MESSAGE_INFO,
				MessageInfoModel.class, mMessageInfoListener);
	}

	private void setupListeners() {
		mMessageListListener = new FailOverOnLoadListener<NewsListModel>(getActivity(), mClient) {
			@Override
			public void onFailAccess(String url, String response, int code, boolean needUserAction) {
				super.onFailAccess(url, response, code, needUserAction);
				showList(null);
			}

			@Override
			public void onLoad(String url, NewsListModel data) {
				showList(data.getData());
			}
		};
		mMessageInfoListener = new FailOverOnLoadListener<MessageInfoModel>(getActivity(), mClient) {
			@Override
			public void onLoad(String url, MessageInfoModel model) {
				if (getActivity() != null && model.getData() != null) {
					((EFBaseActivity)getActivity()).setTabMenuNew("pref_new_message_manager", model.getData().getUnreadCount() > 0);
				}
			}
		};
	}

	private void showList(List<ContentData> data) {
		mLoading = false;
		if (!isAdded() || mList == null) { return; }
		if (data != null) {
			if (mPullToRefresh) { mAdapter.clear(); }
			for (ContentData cd : data) { mAdapter.addData(cd); }
			// 件数がlimitに満たなければ最後のページ
			mEndOfFile = data.size() < mLimitRquest;
		}
		mAdapter.notifyDataSetChanged();
		if (mPullToRefresh) {
			mPullToRefresh = false;
			mList.onRefreshComplete();
		}
		mGroupLoading.setVisibility(View.GONE);
		mFooterLoading.setVisibility(mEndOfFile || data == null ? View.GONE : View.VISIBLE);
		boolean empty = mAdapter.getCount() == 0;
		mGroupBody.setVisibility(empty ? View.GONE : View.VISIBLE);
		mGroupEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
		mEmptyText.setText(data == null ? R.string.warning_empty2 : R.string.warning_empty);
	}

	/** Opens the message's detail over this list (a row tap or a push). */
	public void showMessageFromPush(String resourceId) {
		Bundle bundle = new Bundle();
		bundle.putString("extra_id", resourceId);
		bundle.putString("extra_mode", "mode_all");
		((StackEntry.StackEntryHolder)mActivity).addSubFragment(new StackEntry("MessageDetailFragment", bundle));
	}

	@Override
	public void initUI() { }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }

	@Override
	public void reloadWithData(Bundle data) { }
}
