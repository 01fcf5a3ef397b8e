/*
 * Shows a paged, pull-to-refresh list of news items in one of four modes (all, followed brands,
 * followed shops, liked), chosen from the "extra_mode" argument in onCreate. onCreate fixes the
 * adapter and request URL for the mode, and onCreateView wires the header, the empty-state groups,
 * the footer and the list listeners. onResume clears the adapter and calls requestListData, which
 * sets mLoading and sends a GET with start and limit. The listener built in setupListeners passes
 * success or failure to showList, which appends rows, decides whether more pages remain, updates
 * the New badge and picks which view is visible. Resuming, pulling down and scrolling to the
 * bottom all use that same request path, gated by mLoading.
 */
package com.seldezo.androidstudiotemplate;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.NewBlogCellAdapter;
import com.seldezo.androidstudiotemplate.model.NewsListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses mClient, mSetting, mRPM, mHICM and mActivity, which are not declared here and so come from
 * the base fragment.
 */
public class NewsListFragment extends EFBaseCustomFragment {

	private static final String TAG = "NewsListFragment";
	
	/**
	 * Matched against the "extra_mode" argument in onCreate; any other value, including a missing
	 * one, selects ALL.
	 */
	public static final String MODE_FOLLOWBRAND = "mode_followbrand";
	public static final String MODE_FOLLOWSHOP = "mode_followshop";
	public static final String MODE_ALL = "mode_all";
	public static final String MODE_LIKE = "mode_like";
	
	// インテントBundle
	private String mModeString;
	/**
	 * Stays ALL when the fragment has no arguments bundle.
	 */
	private Mode mMode = Mode.ALL;
	public enum Mode { FOLLOWBRAND, FOLLOWSHOP, ALL, LIKE }
	
	private PullToRefreshListView mList;
	private NewBlogCellAdapter mAdapter;
	private RequestUrlUtil mRequestURL;
	private TCommonSettingModel mTabSetting;
	
	/** グリッド各セルIDリスト */
	private int[] cellResId = new int[]{ R.id.grid_cell_content1 };
	
	/** 画面上部のタイトル */
	private boolean mEnableTitle = true;
	/** メニュー */
	private boolean mEnableMenu = true;
	/** リフレッシュ */
	private boolean mEnableRefreash = true;
	
	/**
	 * Created by setupListeners at the end of onCreateView and passed to every request, so
	 * requestListData must not run before the view is created.
	 */
	private FailOverOnLoadListener<NewsListModel> mNewsListAtFirstListener;
	
	/**
	 * Page size sent as "limit"; showList also compares it with the rows returned to detect the
	 * last page.
	 */
	private int mLimitRquest;
	/**
	 * When true, scroll paging is blocked and the footer spinner stays hidden.
	 */
	private boolean mOnceRequest;
	private boolean mEndOfFile;
    /**
     * True from requestListData until showList runs; while set, scroll paging, pull refresh and
     * the onResume request are skipped.
     */
    private boolean mLoading;
	/**
	 * Reset by each request and set by the failure callback; it makes showList swap the list body
	 * for an error message.
	 */
	private boolean mFailAccess;
	/**
	 * Set by the pull gesture; the request then starts at 0 and clears the cached endpoint, and
	 * showList clears the adapter before adding rows, then resets it.
	 */
	private boolean mPullToRefresh;
	
	/**
	 * Base offset that getCurrentStart adds to the adapter count to get the next start.
	 */
	private int mPositionOfStartOfHavingData;
	
	// Layout&View Object
	private ViewGroup mGroupBody;
	private ViewGroup mGroupEmpty;    // データがないときに表示する（お気に入り時は表示しない）
	private ViewGroup mGroupLoading;
	private ViewGroup mFooterLoading; // リスト末尾の読み込み中表示
	private ViewGroup mFooterBottom;
	private ViewGroup mGroupFollowCouponEmpty; // データがないときに表示する（お気に入り）
	private ViewGroup mGroupFollowShopEmpty; // データがないときに表示する（フォローショップ）
	private ViewGroup mGroupFollowBrandEmpty; // データがないときに表示する（フォローブランド）
	private TextView  mEmptyText;
	private ImageButton mFollowShop; // データがないときに表示する
	private Button mFollowBrand; // データがないときに表示する
	
	
	private NewStatusManager mNewMan;
	/**
	 * Lets the adapter ask whether an item id still counts as new; answers false while mNewMan is
	 * null.
	 */
	private final NewBlogCellAdapter.NewStatusHandler mNewStatusHandler = new NewBlogCellAdapter.NewStatusHandler() {
		@Override
		public boolean isNew(String id) {
			if(mNewMan != null)
				return mNewMan.isNew(id);
			return false;
		}
	};
	
	/**
	 * Chooses what a row tap does: false opens the detail screen, true only clears the item's New
	 * mark. onCreate sets it to false.
	 */
	private boolean mShowByAppBrowzer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read again in onCreateView if still null, since the view can be built without this field
		// set.
		mTabSetting =  AppConfig.getConfig().newsSettings;
		
		Bundle args = getArguments();
		if (args != null) {
			mEnableTitle = args.getBoolean("extra_show_title", true);
			mEnableMenu = args.getBoolean("extra_show_menu", true);
			
			mModeString = args.getString("extra_mode", "");
			if(MODE_FOLLOWBRAND.equals(mModeString)) { mMode = Mode.FOLLOWBRAND; }
			else if(MODE_FOLLOWSHOP.equals(mModeString)) { mMode = Mode.FOLLOWSHOP; }
			else if(MODE_LIKE.equals(mModeString)) { mMode = Mode.LIKE; }
			else { mMode = Mode.ALL; }
		}
		
		AppConfig.getConfig();
		// New表示の有効期間（14日）
		mNewMan = new NewStatusManager(getActivity(), "pref_new_news_manager", 14 * 24 * 60 * 60 * 1000L);
		
		// アダプタの作成
		mAdapter = new NewBlogCellAdapter(getActivity(), R.layout.list_row_cell_news_one_column, cellResId, mHICM, mNewStatusHandler);
		mAdapter.setShowArrow(true);
		
		mRequestURL = new RequestUrlUtil();
		// Every mode calls the same news URL and asks for content, like and follow; modes differ
		// only in filter flags, and LIKE drops "_execution_mode" and adds an order parameter.
		switch (mMode) {
		case FOLLOWBRAND:
			mRequestURL.setUrl(AppConfig.getURLNewsForGET());
			mRequestURL.putParam("_execution_mode", "production");
			mRequestURL.putParam("followbrand", "true");
			mRequestURL.putParam("with", "content,like,follow");
			break;
		case FOLLOWSHOP:
			mRequestURL.setUrl(AppConfig.getURLNewsForGET());
			mRequestURL.putParam("_execution_mode", "production");
			mRequestURL.putParam("followshop", "true");
			mRequestURL.putParam("with", "content,like,follow");
			break;
		case LIKE:
			mRequestURL.setUrl(AppConfig.getURLNewsForGET());
			mRequestURL.putParam("like", "true");
			mRequestURL.putParam("with", "content,like,follow");
			// お気に入りはお気に入り順で並べる
			mRequestURL.putParam("orderby", "like");
			break;
		default:
			mRequestURL.setUrl(AppConfig.getURLNewsForGET());
			mRequestURL.putParam("_execution_mode", "production");
			mRequestURL.putParam("with", "content,like,follow");
			break;
		}
		// Each request asks for 40 rows.
		mLimitRquest = 40;
		mShowByAppBrowzer = false;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Guards a rebuilt view if the setting was not loaded before.
		if(mTabSetting == null) { mTabSetting =  AppConfig.getConfig().newsSettings; }
		
		View layout = inflater.inflate(R.layout.fragment_news_list, container, false);

		layout.findViewById(R.id.header_button_menu).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);

		// ヘッダー設定
		FrameLayout grouptitle = (FrameLayout)layout.findViewById(R.id.group_title);
		ImageView img = (ImageView)layout.findViewById(R.id.header_image_info);
		TextView txt = (TextView)layout.findViewById(R.id.header_text_title);
		// A header background image takes priority over the plain background colour.
		if(mTabSetting.header.backgroundImage != null) {
			grouptitle.setBackground(getDrawableExtra(
					getResources(), mTabSetting.header.backgroundImage));
		} else { grouptitle.setBackgroundColor(mTabSetting.header.backgroundColor); }
		// A title image replaces the title text; only the chosen view is made visible here.
		if(mTabSetting.header.titleImage != null) {
			img.setVisibility(View.VISIBLE);
			img.setImageDrawable(getDrawableExtra(
					getResources(), mTabSetting.header.titleImage));
		} else {
			txt.setVisibility(View.VISIBLE);
			txt.setText(mTabSetting.header.titleText);
			txt.setTextColor(mTabSetting.header.titleFontColor);
		}
		
		mGroupLoading = (ViewGroup)layout.findViewById(R.id.group_loading);
		mGroupBody = (ViewGroup)layout.findViewById(R.id.group_body);
		mGroupEmpty = (ViewGroup)layout.findViewById(R.id.body_empty);
		//お気に入りの時、データ無いよ表示
		mGroupFollowCouponEmpty = (ViewGroup)layout.findViewById(R.id.group_like_empty);
		TextView title1 = (TextView)layout.findViewById(R.id.like_empty_title);
		title1.setText(getString(R.string.news_fav_empty_message));
		TextView title2 = (TextView)layout.findViewById(R.id.like_empty_text);
		title2.setText(getString(R.string.news_fav_empty_message_label));
		// Both the title group and the back button are first shown above, then overridden by these
		// flags.
		if(mEnableTitle) {
			layout.findViewById(R.id.group_title).setVisibility(View.VISIBLE);
		} else {
			layout.findViewById(R.id.group_title).setVisibility(View.GONE);
		}
		// メニュー表示時は戻るボタンを隠す
		if(mEnableMenu) {
			layout.findViewById(R.id.header_button_back).setVisibility(View.GONE);
		} else {
			layout.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((StackEntry.StackEntryHolder)mActivity).popSubFragment();
				}
			});
		}
		setBackButtonState(layout);
		
		mGroupFollowShopEmpty  = (ViewGroup)layout.findViewById(R.id.group_shop_empty);
		mFollowShop = (ImageButton)layout.findViewById(R.id.fragment_top_button_addfollowedshop);
		mGroupFollowBrandEmpty = (ViewGroup)layout.findViewById(R.id.group_brand_empty);
		mFollowBrand = (Button)layout.findViewById(R.id.fragment_top_button_addfollowedbrand);
		//メッセージ色変更
		mEmptyText = (TextView)layout.findViewById(R.id.body_empty_text);
		mEmptyText.setTextColor(AppConfig.getConfig().commonListModelData.list_emptyTextColor);
		// Start state before any data: only the loading group shows, until showList or onResume
		// changes it.
		mGroupLoading.setVisibility(View.VISIBLE);
		mGroupBody.setVisibility(View.GONE);
		mGroupEmpty.setVisibility(View.GONE);
		mGroupFollowCouponEmpty.setVisibility(View.GONE);
		
		mGroupFollowShopEmpty.setVisibility(View.GONE);
		// Null-checked so a layout without the follow-shop button still builds.
		if (mFollowShop != null) {
			mFollowShop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the shop menu in follow mode so the user can follow a shop from the
					// empty state.
					Bundle args = new Bundle();
					args.putBoolean("extras_follow", true);
					args.putBoolean("extras_navigationdown", true);
					Fragment f = new ShopMenuFragment();
					f.setArguments(args);
					StackEntry entry = 
							new StackEntry(f.getClass().getSimpleName(), args);
					((StackEntry.StackEntryHolder)mActivity).addSubFragment(entry);
				}
			});
		}
		
		mGroupFollowBrandEmpty.setVisibility(View.GONE);
		if (mFollowBrand != null) {
			mFollowBrand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the brand list with an empty argument bundle through showSubFragment.
					Fragment f = new BrandListFragment();
					f.setArguments(new Bundle());
					showSubFragment(f, new StackEntry("BrandListFragment", f.getArguments()));
				}
			});
		}
		
		// Pull-To-Refresh-Listview:
		mList = (PullToRefreshListView)layout.findViewById(R.id.fragment_news_list_list);
		mList.setShowIndicator(false);
		mList.setFadingEdgeLength(0);
		mList.getRefreshableView().setScrollingCacheEnabled(false);
		//色変更
		mList.setPullToRefreshTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);
		
		TextView refreshText = (TextView)layout.findViewById(R.id.pull_to_refresh_text);
		refreshText
				.setTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);
		// フッタを追加します。
		View footer = inflater.inflate(R.layout.list_footer_cell, null);
		// The footer is added as not selectable, so tapping it does not fire the item click
		// listener.
		mList.getRefreshableView().addFooterView(footer, null, false);
		
		mFooterLoading = (ViewGroup)footer.findViewById(R.id.list_footer_loading);
		// The footer spinner shows while more pages may come; on a rebuilt view it reflects the
		// retained flags.
		mFooterLoading.setVisibility( !mOnceRequest && !mEndOfFile ? View.VISIBLE : View.GONE );
		
		mFooterBottom = (ViewGroup)footer.findViewById(R.id.list_footer_bottom);
		// The bottom footer is shown only when the side menu is enabled.
		mFooterBottom.setVisibility(!mEnableMenu ? View.GONE : View.VISIBLE);
		
		if(mEnableRefreash) {
			// モードはスタートから
			mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mList
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {

							// A pull during a load ends the refresh animation at once and sends no
							// second request; otherwise old empty messages are hidden and the list
							// reloads from 0.
							if (mLoading == false) {
								mSetting.setBoolean("need_to_refresh_top_data", true);
								mGroupEmpty.setVisibility(View.GONE);
								mGroupFollowShopEmpty.setVisibility(View.GONE);
								mGroupFollowBrandEmpty.setVisibility(View.GONE);
								mPullToRefresh = true;
								requestListData();
								// User Action.
								sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
							} else {
								// もし、すでに更新中だった場合はリロードを完了させる
								mList.onRefreshComplete();
							}
							
						}
						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
					});
		} else {			
			mList.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		// メニュー開く・閉じる
		layout.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EFBaseActivity)getActivity()).sideMenuOpen(v);
			}
		});
		//リストビューのスクロール処理
		mList
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							if(mEnableMenu) {
							}
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							if(mEnableMenu) {
							}
							break;
						}
					}
				
					@SuppressWarnings("incomplete-switch")
					@Override
					public void
							onScroll(AbsListView view,
									int firstVisibleItem,
									int visibleItemCount,
									int totalItemCount) {
						
						// No paging until the first page has arrived, so an empty list never
						// triggers a second request.
						if (adapterIsEmpty() || (totalItemCount <= 0)) { return; }
						// 末尾までスクロールしたら次を読み込む
						if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
							// 読み込みしていない
							if (mOnceRequest == false && mLoading == false && mEndOfFile == false) {
								requestListData();
								
								// User Action.
								String resouceFilter = "";
								// Picks the same log target and filter as sendTabViewUserAction,
								// but with the SCROLL trigger.
								String targetId = SLConst.UAConst.MediaContext.NEWS_LIST;
								switch (mMode) {
								case FOLLOWSHOP:
									targetId = SLConst.UAConst.MediaContext.NEWS_LIST_FOLLOW_SHOP;
									resouceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;
									break;
								case FOLLOWBRAND:
									targetId = SLConst.UAConst.MediaContext.NEWS_LIST_FOLLOW_BRAND;
									resouceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;
									break;
								default: break;
								}
								EverforthSendLog.getInstance(getActivity()).sendView(
										getActivity(),
										SendLogModelBuilder.getListViewLogModel(
												SLConst.UAConst.Kind.LISTVIEW,
												targetId,
												SLConst.UAConst.TriggerOperation.SCROLL,
												SLConst.UAConst.Resouce.NEWS,
												resouceFilter));
							}
						}
						
						
					}
				});

		// アイテムを選択した時に詳細画面を表示する
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) {
				List<ContentData> datas = mAdapter.getDatas();
				// Positions outside the loaded data are ignored.
				if (position >= 0 && position < datas.size()) {
					ContentData cd = datas.get(position);
					// Logs a page view with "public_at,title,id" as extra text, then opens the
					// detail screen with the item id and the current mode string.
					if(!mShowByAppBrowzer) {
						// User Action.
						EverforthSendLog.getInstance(getActivity()).sendViewWithAction(
								getActivity(),
								SendLogModelBuilder.getPageViewLogModel(
										SLConst.UAConst.Kind.PAGEVIEW,
										SLConst.UAConst.MediaContext.NEWS_DETAIL,
										SLConst.UAConst.TriggerOperation.SELECTION,
										SLConst.UAConst.Resouce.NEWS,
										cd.getId()),
								cd.getPublic_at() + ","+cd.getTitle()+","+cd.getId());
						
						Bundle bundle = new Bundle();
						bundle.putString("extra_id", cd.getId());
						bundle.putString("extra_mode", mModeString);
						
						if(mNewMan != null && mNewMan.isNew(cd.getId())) {
							AppConfig.getConfig();
						}
						StackEntry entry =
								new StackEntry("NewsDetailFragment", bundle);
						((StackEntry.StackEntryHolder)mActivity).addSubFragment(entry);
					} else {
						if(mNewMan != null) {
							// 取り消す
							mNewMan.consume(cd.getId());
							if (getActivity() != null) {
								((EFBaseActivity)getActivity()).setTabMenuNew("pref_new_news_manager", mNewMan.count() > 0);
							}
						}
					}
				}
			}
		});
		
		// アダプタの登録
		mList.setAdapter(mAdapter);
		
		// Must run here so the load listener exists before onResume calls requestListData.
		setupListeners();
		
		//各ボタンの色設定
		setColorForHeaderButtonBack(layout);
		setColorForHeaderButtonMenu(layout);
		return layout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the adapter and listeners so the retained adapter and this fragment no longer
		// reference the destroyed list; showList checks mList for null to skip view updates after
		// this.
		mList.getRefreshableView().setAdapter(null);
		mList.setAdapter(null);
		mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>) null);
		mList.setOnScrollListener(null);
		mList.setOnItemClickListener(null);
		
		mList = null;
		mGroupBody = null;
		mGroupEmpty = null;
		mGroupLoading = null;
		mFooterLoading = null;
		mFooterBottom = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Logs a list view with the REFRESH trigger on every start.
		sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
		
		// Top Menu.
		if(mEnableMenu) {
			if (getActivity() != null) {
				((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(true);
			}
		} else {
			if (getActivity() != null) {
				((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "onResume()");
		// isReload returns true in every case, so each resume clears the rows, resets the loading
		// and end flags and clears cached responses for this URL, leaving the adapter empty for a
		// fresh request below.
		if(isReload()) {
			mAdapter.clear();
			
			mLoading = false;
			mEndOfFile = false;
			mClient.clearStartWith( mRequestURL.getClearUrl() );
		}
		
		// Shows the loading state when there is nothing to show or a pull refresh is under way.
		if ( adapterIsEmpty() || mPullToRefresh ) {
			mGroupLoading.setVisibility(View.VISIBLE);
			mGroupBody.setVisibility(View.GONE);
			mGroupEmpty.setVisibility(View.GONE);
			mGroupFollowShopEmpty.setVisibility(View.GONE);
			mGroupFollowBrandEmpty.setVisibility(View.GONE);
		}
		
		// Requests the first page unless one is already loading; if rows are present and no
		// refresh is running, shows the list body instead.
		if (adapterIsEmpty() && !mLoading) { requestListData();
		} else if( !mPullToRefresh && !adapterIsEmpty() ) {
			mGroupLoading.setVisibility(View.GONE);
			mGroupBody.setVisibility(View.VISIBLE);
			mGroupEmpty.setVisibility(View.GONE);
			mGroupFollowShopEmpty.setVisibility(View.GONE);
			mGroupFollowBrandEmpty.setVisibility(View.GONE);
		}

		// A pending push id is read and cleared before use, so it opens only once; an empty value
		// opens nothing.
		String push_resource_id = mSetting.getString("contentlinkage_push_resource_id");
		mSetting.setString("contentlinkage_push_resource_id", "");
		if (push_resource_id.length() > 0) {
			showNewsFromPush(push_resource_id);
		}
		
		mAdapter.notifyDataSetChanged();
	}
		
	/**
	 * Resets the state flags, so the footer can show again, then builds the page query; for
	 * example, with offset 0 and 40 rows loaded, a scroll request asks for start=40, limit=40,
	 * while a pull refresh asks for start=0.
	 */
	private void requestListData() {
		mLoading = true;
		mEndOfFile = false;
		mFailAccess = false;
		
		if (mPullToRefresh) {
			// On refresh the cached endpoint is cleared so the first page is fetched again instead
			// of reused.
			mClient.clearEndpoint( mRequestURL.getClearUrl() );
		}
		mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
		mRequestURL.putParam("limit", mLimitRquest);
		mClient.requestGet( mRequestURL.getGetUrl(), NewsListModel.class, mNewsListAtFirstListener );
	}
	
	private void setupListeners() {
		// On failure the base handling runs first, then the failure flag is set and showList(null)
		// ends the loading state.
		mNewsListAtFirstListener = new FailOverOnLoadListener<NewsListModel>(getActivity(), mClient) {
			@Override
			public void onFailAccess( String url, String response, int code, boolean needUserAction) {
				super.onFailAccess(url, response, code, needUserAction);
				Log.d("TAG", "onFailAccess()");
				mFailAccess = true;
				showList( null );
			}

			@Override
			public void onLoad( String url, NewsListModel data ) {
				Log.d("TAG", "onLoad()");
				// Passes the page's rows on; a null list skips the append block in showList.
				showList( data.getData() );
			}
		};
	}
	
	private void showList( List<ContentData> data ) {
		// Results that arrive after the fragment is detached are dropped.
		if( isAdded() == false ) { return; }
		
		boolean loaded = false; // １件以上データ取得出来たかどうか
		ArrayList<NewIconShowable> newData = new ArrayList<NewIconShowable>();
		if (data != null) {
			// A refresh clears the old rows only once new data has arrived, so they stay visible
			// while loading.
			if (mPullToRefresh) {
				mEndOfFile = false;
				mAdapter.clear();
			}
			
			// The read-only warning appears only before the first rows are added, when mRPM
			// contains a follow key and the fragment is active.
			if( adapterIsEmpty() && (mRPM.contains("brand_follow") || mRPM.contains("shop_follow")) && isActive() ) {
				CustomDialog dialog = new CustomDialog();
				dialog.setResouce(R.layout.dialog_alert_common2);
				dialog.setMessage( getString(R.string.warning_readonly) );
				dialog.show(getFragmentManager(), this.getTag());
			}
			
			for (ContentData cd : data) {
				loaded = true;
				mAdapter.addData(cd);
				newData.add(cd);
			}
			// A page with rows ends paging when it has fewer rows than requested, e.g. 12 of 40; a
			// full page of 40 allows another request. An empty page, or mOnceRequest set, also
			// ends paging.
			if (loaded && mOnceRequest == false) {
				final int count = data.size();
				if( mLimitRquest > count ) { mEndOfFile = true; }
			} else {
				mEndOfFile = true;
			}
			
			// ステータスマネージャに登録する（New表示を管理）
			if(mNewMan != null) {
				mNewMan.registAll(newData);
				if (getActivity() != null) {
					((EFBaseActivity)getActivity()).setTabMenuNew("pref_new_news_manager", mNewMan.count() > 0);
				}
			}
		}
		// Cleared even for a null result, so a later scroll or pull can request again.
		mLoading = false;
		
		mAdapter.notifyDataSetChanged();
		// View updates are skipped once onDestroyView has run.
		if (mList != null) {
			mGroupLoading.setVisibility(View.GONE);
			mGroupBody.setVisibility(View.VISIBLE);
			//お気にいり処理追加
			if(adapterIsEmpty()) {
				switch (mMode) {
				case FOLLOWBRAND: // フォローブランド
					if (!mSetting.getBoolean("followed_brand")) {
						mGroupFollowBrandEmpty.setVisibility(View.VISIBLE);
					} else {
						mGroupEmpty.setVisibility(View.VISIBLE);
						mEmptyText.setText(R.string.warning_empty_followed_brand);
					}
					break;
				case FOLLOWSHOP:  // フォローショップ
					if (!mSetting.getBoolean("followed_shop")) {
						mGroupFollowShopEmpty.setVisibility(View.VISIBLE);
					} else {
						mGroupEmpty.setVisibility(View.VISIBLE);
						mEmptyText.setText(R.string.warning_empty_followed_shop);
					}
					break;
				case LIKE: // お気に入り
					mGroupFollowCouponEmpty.setVisibility(View.VISIBLE);
					break;
				default:
					mGroupEmpty.setVisibility(View.VISIBLE);
					mEmptyText.setText(R.string.warning_empty);
					break;
				}
			} else {
				mGroupEmpty.setVisibility(View.GONE);
			}
			mFooterLoading.setVisibility( !mEndOfFile && !mOnceRequest ? View.VISIBLE : View.GONE );
			// Ends the pull animation and clears the flag, so later requests page from the current
			// count.
			if (mPullToRefresh) {
				mPullToRefresh = false;
				mList.onRefreshComplete();
			}
			
			// Applied last, so a failed load replaces the list and any empty state with the
			// centered error text.
			if( mFailAccess ) {
				mGroupBody.setVisibility(View.GONE);
				mGroupEmpty.setVisibility(View.VISIBLE);
				mEmptyText.setText(R.string.warning_empty2);
				mEmptyText.setGravity(Gravity.CENTER);
			}
		}
	}
	
	// Sub-Methods.
	// p = position of start of having data + latest item count
	private int getCurrentStart() {
		// Example: offset 0 and 80 loaded rows give start 80.
		int result = mPositionOfStartOfHavingData + mAdapter.getCount();
		return result;
	}
	private boolean adapterIsEmpty() {
		// A null adapter counts as empty.
		if (mAdapter == null || (mAdapter != null && mAdapter.getCount() == 0)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * In the follow modes, when mRPM lacks the matching key, the stored refresh flag is cleared;
	 * the result is true in every case.
	 */
	private boolean isReload() {
		
		if(mMode == Mode.FOLLOWSHOP) {
			if (!mRPM.contains("shop_follow")) {
				if (mSetting.getBoolean("need_to_refresh_news_followshop")) {
					mSetting.setBoolean("need_to_refresh_news_followshop", false);
				}
			}
		}
		
		if(mMode == Mode.FOLLOWBRAND) {
			if (!mRPM.contains("brand_follow")) {
				if (mSetting.getBoolean("need_to_refresh_news_followbrand")) {
					mSetting.setBoolean("need_to_refresh_news_followbrand", false);
				}
			}
		}
		
		return true;
	}
	
	public void sendTabViewUserAction(String triggerOperation) {
		String targetId = SLConst.UAConst.MediaContext.NEWS_LIST;
		String resouceFilter = "";
		// LIKE and ALL log under the general list target with an empty filter.
		switch (mMode) {
		case FOLLOWSHOP:
			targetId = SLConst.UAConst.MediaContext.NEWS_LIST_FOLLOW_SHOP;
			resouceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;
			break;
		case FOLLOWBRAND:
			targetId = SLConst.UAConst.MediaContext.NEWS_LIST_FOLLOW_BRAND;
			resouceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;
			break;
		default: break;
		}
		EverforthSendLog.getInstance(getActivity()).sendView(
				getActivity(),
				SendLogModelBuilder.getListViewLogModel(
						SLConst.UAConst.Kind.LISTVIEW,
						targetId,
						triggerOperation,
						SLConst.UAConst.Resouce.NEWS,
						resouceFilter));
	}
	
	/**
	 * Opens the pushed item's detail screen on the sub-fragment stack, as a row tap does, but
	 * without logging.
	 */
	public void showNewsFromPush(String id) {
		Bundle bundle = new Bundle();
		bundle.putString("extra_id", id);
		bundle.putString("extra_mode", MODE_ALL); // PUSH通知からはすべてのニュースから該当のIDを探す
		StackEntry entry =
				new StackEntry("NewsDetailFragment", bundle);
		((StackEntry.StackEntryHolder)mActivity).addSubFragment(entry);
	}

	@Override
	public void initUI() { }

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) { return false; }

	/**
	 * Loads the drawable with no theme.
	 */
	private Drawable getDrawableExtra(Resources res, int drawable_id) {
		return ResourcesCompat.getDrawable(res, drawable_id, null);
	}
	@Override
	public void reloadWithData(Bundle data) {
	}
}
