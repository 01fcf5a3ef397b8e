/*
 * Builds a top screen with a header styled from tab settings, an auto-advancing image carousel,
 * and two image buttons that open links in an in-app browser. setListners must run in onCreateView
 * before onResume, because onResume passes mTopVisualDataListener to the first request. onResume
 * fetches the carousel images without cache, and that listener's success chains a second fetch for
 * the button images. The second success calls showTopVisual, which builds page indicators, a fresh
 * pager adapter and a background AutoPager. mPosition, mAutoTime and isPagerStop are shared
 * between the UI thread and the AutoPager loop, and nextFragment maps link strings either to the
 * browser or to a tab index.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TopVisualModel;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.CustomInBoxImageView;
import com.seldezo.androidstudiotemplate.util.CustomViewPager;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InfoFragment extends EFBaseCustomFragment {

    private static final String TAG = "InfoFragment";

    /**
     * Link schemes read by nextFragment: MENU_APPBROWSER is a prefix stripped before the rest is
     * opened in the browser, while the tab links are matched anywhere in the URL with contains.
     */
    private static final String MENU_APPBROWSER = "app-api://show_appbrowser_";
    private static final String MENU_NEWS = "app-api://show_news_top";
    private static final String MENU_SNAP = "app-api://show_snap_top";
    private static final String MENU_BLOG = "app-api://show_blog_top";
    private static final String MENU_SHOP = "app-api://show_shop_top";
    private static final String MENU_MEMBER = "app-api://show_members_top";
    private static final String MENU_ITEM = "app-api://show_item_top";
    private static final String MENU_TOP = "app-api://show_top_top";
    private static final String MENU_COUPON = "app-api://show_coupon_top";


    /**
     * Checked by the AutoPager loop on a worker thread; true ends the loop. onPause sets it, and
     * showTopVisual clears it before starting a new task.
     */
    private boolean isPagerStop;
    /**
     * Zero-based index of the shown page; it doubles as the indicator id to check, since each
     * radio button's id equals its page index.
     */
    private int mPosition;
    private CustomViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private InfoAdapter mAdapter;
    private AutoPager mAutoPager;
    /**
     * Created with the fragment, so AutoPager can post nextPage back to this thread instead of
     * touching views from its worker thread.
     */
    private Handler handler = new Handler();
    /**
     * Millisecond timestamp of the last page change, touch or pager start; AutoPager advances only
     * after its interval has passed since this value.
     */
    private long mAutoTime;

    private JsonCacheManager mClient;
    private FailOverOnLoadListener<TopVisualModel> mTopVisualDataListener;
    private List<ImageData> mImageList;
    /**
     * Index 0 feeds mButton_1 and index 1 feeds mButton_2, for both the image shown and the link
     * opened.
     */
    private List<ImageData> mButtonImageList;
    EFBaseFragment currentFragment;
    /**
     * Non-null once the carousel request has succeeded; onResume then rebuilds from it instead of
     * fetching again.
     */
    private TopVisualModel.TopVisualData mData;
    private TopVisualModel.TopVisualData mTopButtonData;
    private FailOverOnLoadListener<TopVisualModel> mTopButtonDetailListener;

    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ImageView mButton_1;
    private CustomInBoxImageView mButton_2;
    private boolean showBotton_1 = true;
    private boolean showBotton_2 = true;
    private TopActivity mTopActivity;


    AppSettingManager mSetting;

    /**
     * Holds one layout id per carousel image; its size is the page count for both the adapter and
     * the indicator row.
     */
    private List<Integer> layout_resources = new ArrayList<>();

    private TCommonSettingModel mTabSetting;

    @Override
    public void initUI() {

    }


    /**
     * Returning false leaves every key event unconsumed, so the host goes on to handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void reloadWithData(Bundle data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws if the host is not a TopActivity; showAppBrowser and the sub-fragment
        // helpers push their entries through this reference.
        mTopActivity = (TopActivity) getActivity();
        mClient = JsonCacheManagerBuilder.build(mTopActivity);
        mSetting = new AppSettingManager(getActivity().getApplicationContext());
        isPagerStop = false;
        mPosition = 0;

        // Replaced by createViewPager each time data is shown, so this instance is never attached
        // to the pager.
        mAdapter = new InfoAdapter(getChildFragmentManager());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_info, container, false);

        // Falls back to the app-wide top settings only when no setting is already held.
        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().topSettings;
        }

        mGroupLoading = (ViewGroup) mView.findViewById(R.id.group_loading);
        mGroupBody = (ViewGroup) mView.findViewById(R.id.group_body);
        ((EFBaseActivity) getActivity()).getDisplayWidth();
        mViewPager = (CustomViewPager) mView.findViewById(R.id.fragment_info_viewpager);
        mRadioGroup = (RadioGroup) mView.findViewById(R.id.fragment_info_pager_page_control);
        mButton_1 = (ImageView) mView.findViewById(R.id.button1);
        mButton_2 = (CustomInBoxImageView) mView.findViewById(R.id.button2);
        mButton_1.setVisibility(showBotton_1 ? View.VISIBLE : View.GONE);
        mButton_2.setVisibility(showBotton_2 ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.header_button_menu).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EFBaseActivity) getActivity()).sideMenuOpen(v);
            }
        });

        FrameLayout sports_group_title = (FrameLayout) mView.findViewById(R.id.group_title);
        ImageView header_image = (ImageView) mView.findViewById(R.id.header_image_info);
        TextView header_text = (TextView) mView.findViewById(R.id.header_text_title);
        // A background image resource takes precedence over the colour; the colour is used only
        // when no image is set.
        if (mTabSetting.header.backgroundImage != null) {
            sports_group_title.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            sports_group_title.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        // Exactly one of the title image or the title text is made visible, with the image
        // preferred.
        if (mTabSetting.header.titleImage != null) {
            header_image.setVisibility(View.VISIBLE);
            header_image.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
        } else {
            header_text.setVisibility(View.VISIBLE);
            header_text.setText(mTabSetting.header.titleText);
            header_text.setTextColor(mTabSetting.header.titleFontColor);
        }
        // Must follow the findViewById calls, since the click listeners attach to mButton_1 and
        // mButton_2, and must precede onResume, which hands mTopVisualDataListener to the request.
        setListners();

        setColorForHeaderButtonBack(mView);
        setColorForHeaderButtonMenu(mView);

        return mView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
        // Until the first request succeeds, each resume shows the loading group and fetches again,
        // so a failed load is retried on the next resume. Later resumes rebuild from held data,
        // which also restarts the auto pager stopped in onPause.
        if (mData == null) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            RequestUrlUtil requestUrlUtil = new RequestUrlUtil();
            requestUrlUtil.setUrl(AppCustomizedConfig.TOP_IMAGES_URL);
            mClient.requestCachelessGet(requestUrlUtil.getGetUrl(), TopVisualModel.class, mTopVisualDataListener);
        } else {
            showTopVisual();
        }

    }


    @Override
    public void onPause() {
        super.onPause();

        // Setting the flag ends the worker loop, and cancel(true) interrupts its sleep. Runnables
        // already posted check isCancelled and skip the page change.
        if (mAutoPager != null) {
            isPagerStop = true;
            mAutoPager.cancel(true);
        }
    }

    private void setListners() {
        // On success the carousel data is stored and the button request is chained, so the screen
        // stays in its loading state until both responses arrive. Failure of either request
        // reveals the body without building the pager.
        mTopVisualDataListener = new FailOverOnLoadListener<TopVisualModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String url, TopVisualModel object) {
                mData = object.getData();
                mImageList = mData.getImages();
                RequestUrlUtil requestUrlUtil = new RequestUrlUtil();
                requestUrlUtil.setUrl(AppCustomizedConfig.TOP_BUTTON_IMAGES_URL);
                mClient.requestCachelessGet(requestUrlUtil.getGetUrl(), TopVisualModel.class, mTopButtonDetailListener);

            }

            @Override
            public void onFailAccess(String url, String errMsg, int errCode, boolean isReached) {
                super.onFailAccess(url, errMsg, errCode, isReached);
                mGroupLoading.setVisibility(View.GONE);
                mGroupBody.setVisibility(View.VISIBLE);
            }


        };

        // Success here is the only path from a fetch to showTopVisual.
        mTopButtonDetailListener = new FailOverOnLoadListener<TopVisualModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String url, TopVisualModel object) {
                mTopButtonData = object.getData();
                mButtonImageList = mTopButtonData.getImages();
                Log.d("", "");
                showTopVisual();
            }

            @Override
            public void onFailAccess(String url, String errMsg, int errCode, boolean isReached) {
                super.onFailAccess(url, errMsg, errCode, isReached);
                mGroupLoading.setVisibility(View.GONE);
                mGroupBody.setVisibility(View.VISIBLE);

            }


        };

        mButton_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the button data has loaded with at least one entry.
                if (mButtonImageList == null || mButtonImageList.isEmpty()) {
                    return;
                }
                ImageData imageData = mButtonImageList.get(0);
                Fragment fragment = new InAppBrowzerFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", imageData.getUrl_link());
                fragment.setArguments(bundle);
                StackEntry mStack = new StackEntry(fragment.getClass().getSimpleName(), bundle);
                // Decided by simple class name: under TopActivity only the class name and bundle
                // travel in a StackEntry for the activity to rebuild, while any other host
                // receives the fragment instance itself.
                if (mActivity.getClass().getSimpleName().equals("TopActivity")) {
                    ((TopActivity) mActivity).addSubFragment(mStack);
                } else {
                    mActivity.showFragment(fragment);
                }
            }
        });

        mButton_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least two entries, since this button uses the second one.
                if (mButtonImageList == null || mButtonImageList.size() < 2) {
                    return;
                }
                ImageData imageData = mButtonImageList.get(1);
                Fragment fragment = new InAppBrowzerFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", imageData.getUrl_link());
                fragment.setArguments(bundle);
                StackEntry mStack = new StackEntry(fragment.getClass().getSimpleName(), bundle);
                if (mActivity.getClass().getSimpleName().equals("TopActivity")) {
                    ((TopActivity) mActivity).addSubFragment(mStack);
                } else {
                    mActivity.showFragment(fragment);
                }
            }
        });
    }

    private void showTopVisual() {
        mGroupLoading.setVisibility(View.GONE);
        mGroupBody.setVisibility(View.VISIBLE);
        ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
        // Pages are rebuilt only when carousel data exists. The list is cleared first, so repeated
        // calls, such as on each resume, do not append duplicate pages.
        if (mImageList != null) {
            layout_resources.clear();
            for (int i = 0; i < mImageList.size(); i++) {
                layout_resources.add(R.layout.fragment_info_page);
            }
            createPageControl();
            createViewPager();
        }
        // The previous task is cancelled so that any nextPage it has already posted is skipped by
        // its isCancelled check.
        if (mAutoPager != null) {
            mAutoPager.cancel(true);
            mAutoPager = null;
        }
        mAutoPager = new AutoPager();
        isPagerStop = false;
        // Passes 3000 ms, overriding the 5000 ms default in doInBackground. The thread pool
        // executor keeps this long-running loop off AsyncTask's serial queue.
        mAutoPager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3000);
        if (mButtonImageList != null) {
            // Button images are requested, with the R.anim.image_faidin animation, only when at
            // least two entries exist; with fewer, the buttons are left as they are.
            if (mButtonImageList.size() > 1) {
                ImageData imageData = mButtonImageList.get(0);
                ImageData imageData2 = mButtonImageList.get(1);
                Log.d("buttonImage1", imageData.getUrl());
                Log.d("buttonImage2", imageData2.getUrl());
                mHICM.request(imageData.getUrl(), mButton_1, R.anim.image_faidin);
                mHICM.request(imageData2.getUrl(), mButton_2, R.anim.image_faidin);
            } else {
                Log.d("buttonImage", "Image not 2");
            }
        } else {
            Log.d("buttonImage", "Image null");
        }
    }

    private void createPageControl() {

        // Indicator size scales with display width using integer division. At width 320 it is 13
        // by 10. At width 1080, height is 10800/320 = 33 and width is 14040/320 = 43.
        int height = ((EFBaseActivity) getActivity()).getDisplayWidth() * 10 / 320;
        int width = ((EFBaseActivity) getActivity()).getDisplayWidth() * 13 / 320;
        LinearLayout.LayoutParams params_pageindicator = new LinearLayout.LayoutParams(width, height);
        mRadioGroup.removeAllViews();
        for (int i = 0; i < layout_resources.size(); i++) {
            RadioButton rb = new RadioButton(getActivity());
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_paging_for_home);
            // Checked buttons take the selected indicator colour and unchecked ones the normal
            // colour. Color.parseColor throws IllegalArgumentException on a string it cannot
            // parse.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{-android.R.attr.state_checked},
                    },
                    new int[]{
                            Color.parseColor(mTabSetting.homeData.res_HOME_selectedScrollIndicatorColor),
                            Color.parseColor(mTabSetting.homeData.res_HOME_scrollIndicatorColor)
                    }
            );
            DrawableCompat.setTintList(drawable, colorStateList);
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
            rb.setButtonDrawable(drawable);
            // indicator only, not tappable
            rb.setEnabled(false);
            // Using the page index as the id lets mRadioGroup.check(mPosition) select indicators
            // by page.
            rb.setId(i);
            if (i == 0) {
                rb.setChecked(true);
            }
            if (mRadioGroup != null) {
                mRadioGroup.addView(rb, params_pageindicator);
            }
        }
        // Re-selects the held position, which overrides the initial check on button 0 when the
        // carousel is rebuilt mid-way.
        mRadioGroup.check(mPosition);
    }



    private void createViewPager() {
        // A new adapter makes the pager pick up the current page count after layout_resources has
        // been rebuilt.
        mAdapter = new InfoAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Only a real change of page restarts the auto-advance timer; re-selecting the
                // same page does not.
                if (mPosition != arg0) {
                    mAutoTime = System.currentTimeMillis();
                }

                mPosition = arg0;
                mRadioGroup.check(mPosition);
            }

        });

        // Any touch postpones the next automatic advance. Returning false lets the pager still
        // handle the swipe.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mAutoTime = System.currentTimeMillis();
                return false;
            }
        });
        // Restores the held page without animation after the adapter swap.
        mViewPager.setCurrentItem(mPosition, false);
    }

    /**
     * Pages are built on demand from layout_resources and mImageList at the same index. This
     * relies on both lists being the same size, which showTopVisual ensures by adding one layout
     * per image.
     */
    private class InfoAdapter extends FragmentStatePagerAdapter {
        public InfoAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            EFBaseFragment fragment = new InfoPageFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("extras_layout_resource", layout_resources.get(position));
            bundle.putString("extras_image_url", mImageList.get(position).getUrl());
            bundle.putString("extras_image_link", mImageList.get(position).getUrl_link());
            fragment.setArguments(bundle);

            // Keeps the page built for the held position; because the pager may create
            // neighbouring pages later, this is the most recent fragment built at mPosition.
            if (position == mPosition) {
                currentFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return layout_resources.size();
        }
    }



    /**
     * Reflectively instantiates the class with the given simple name in the app's package, which
     * requires a no-argument constructor. Any of the caught failures is printed and yields null.
     */
    private EFBaseFragment creatFragment(String name) {

        Class clazz = null;
        EFBaseFragment fragment = null;
        try {
            clazz = Class.forName(getActivity().getPackageName() + "." + name);

            if (clazz != null) {
                fragment = (EFBaseFragment) clazz.newInstance();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * Clamps at the first page instead of wrapping: from page 0 it stays on 0. The timer reset
     * delays the next automatic advance.
     */
    public void prevPage() {
        mAutoTime = System.currentTimeMillis();
        mPosition--;
        if (mPosition < 0) {
            mPosition = 0;
        }
        if (mViewPager != null) {
            mViewPager.setCurrentItem(mPosition, true);
            mRadioGroup.check(mPosition);
        }
    }

    /**
     * Wraps past the last page. With 4 pages, page 3 increments to 4, which is at least 4, so it
     * jumps to page 0 without animation. Otherwise it animates forward. The indicator follows the
     * pager's actual current item.
     */
    public void nextPage() {
        mAutoTime = System.currentTimeMillis();
        mPosition++;
        if (mPosition >= layout_resources.size()) {
            mPosition = 0;
            mViewPager.setCurrentItem(0, false);
            mRadioGroup.check(mViewPager.getCurrentItem());
        } else {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(mPosition, true);
                mRadioGroup.check(mViewPager.getCurrentItem());
            }
        }
    }

    /**
     * Polls every 100 ms and posts nextPage once the interval has elapsed since mAutoTime. With a
     * 3000 ms interval and a page change at time t, the first post lands between about t+3000 and
     * t+3100. nextPage then resets mAutoTime on the UI thread.
     */
    private class AutoPager extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the loop, so the first advance waits a full interval
            // after the pager starts.
            mAutoTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Integer... params) {

            long time = 5000;

            if (params != null && params.length > 0) {
                time = params[0];
            }

            while (!InfoFragment.this.isPagerStop) {
                long now = System.currentTimeMillis();

                // Until the posted nextPage runs and resets mAutoTime, later polls can post again,
                // each runnable calling nextPage when it runs.
                if (mAutoTime + time < now) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops advances that were queued before the task was cancelled.
                            if (!AutoPager.this.isCancelled()) {
                                InfoFragment.this.nextPage();
                            }
                        }
                    });
                }
                try {
                    // The interrupt from cancel(true) lands here and is caught, and the loop then
                    // re-checks isPagerStop.
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }


    public void nextFragment(String url) {
        // Null and empty links are ignored.
        if (url == null || "".equals(url)) {
            return;
        }

        // Plain web links go straight to the in-app browser, with the configured parameters added
        // by AddParameterUtil.
        if (url.startsWith("https://") || url.startsWith("http://")) {
            InfoFragment.this.showAppBrowser(AddParameterUtil.urlWithExtraParams(url, AppCustomizedConfig.URL_PARAMS_FOR_TOP_MV_NEW));
            return;
        }

        int id = -1;
        // The first matching constant wins, and its tab index comes from getTabId. A link matching
        // none of them leaves id at -1.
        if (url.contains(MENU_NEWS)) {
            id = getTabId("News");
        } else if (url.contains(MENU_SNAP)) {
            id = getTabId("Styling");
        } else if (url.contains(MENU_BLOG)) {
            id = getTabId("Blog");
        } else if (url.contains(MENU_SHOP)) {
            id = getTabId("Shop");
        } else if (url.contains(MENU_ITEM)) {
            id = getTabId("Item");
        } else if (url.contains(MENU_TOP)) {
            id = getTabId("Info");
        } else if (url.contains(MENU_MEMBER)) {
            id = getTabId("Member");
        }

        // Only tab indices 0 to 6 switch tabs. Otherwise, a link starting with MENU_APPBROWSER has
        // that prefix stripped and is opened only if the remainder is an http or https URL. Any
        // other link does nothing.
        if (id >= 0 && id <= 6) {
            ((EFBaseActivity) InfoFragment.this.getActivity()).showFragment(id);
        } else if (url.startsWith(MENU_APPBROWSER)) {
            url = url.replace(MENU_APPBROWSER, "");
            if (url.startsWith("https://") || url.startsWith("http://")) {
                InfoFragment.this.showAppBrowser(AddParameterUtil.urlWithExtraParams(url, AppCustomizedConfig.URL_PARAMS_FOR_TOP_MV_NEW));
            }
        }
    }

    /**
     * Returns the index of the first navigation entry whose fragmentName contains the given text.
     * The match is a substring match, so any name containing the text qualifies. Returns -1 when
     * no entry matches.
     */
    private int getTabId(String fragmentName) {
        for (int i = 0; i < AppConfig.getConfig().globalNavigationSettings.size(); i++) {
            if (AppConfig.getConfig().globalNavigationSettings.get(i).fragmentName.contains(fragmentName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the name and bundle travel in the StackEntry; the fragment instance built here is not
     * passed on.
     */
    public void showAppBrowser(String url) {
        Fragment fragment = new InAppBrowzerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        StackEntry mStack = new StackEntry("InAppBrowzerFragment", bundle);
        mTopActivity.addSubFragment(mStack);
    }

    public void nextActivity() {
        // Stopping the pager first keeps its posted page changes from running against the fragment
        // that is about to go away.
        if (mAutoPager != null)
            mAutoPager.cancel(true);

        if (getActivity() != null) {
            //start new TopActivity before close own
            mSetting.setBoolean("need_to_refresh_top_data", true);
            Intent intent = new Intent(getActivity(), TopActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /*
     * Webストアをアプリ内ブラウザで開く
     * */
    private void showWebStore() {
        // Unlike showAppBrowser, the bundle also carries the title_image_mode, top_layout and
        // extra_mode keys, and the URL is the configured online site.
        Fragment fragment = new InAppBrowzerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("title_image_mode", false);

        bundle.putString("url", AppCustomizedConfig.ONLINE_SITE_URL);
        bundle.putBoolean("top_layout", false);
        bundle.putString("extra_mode", "mode_pop_all");

        fragment.setArguments(bundle);
        StackEntry mStack = new StackEntry("InAppBrowzerFragment", bundle);
        mTopActivity.addSubFragment(mStack);
    }


    /**
     * Pushes the shop menu as a sub-fragment with an empty bundle, named by its simple class name.
     */
    private void showShopTop() {
        Fragment fragment = new ShopMenuFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        StackEntry mStack = new StackEntry(fragment.getClass().getSimpleName(), bundle);
        mTopActivity.addSubFragment(mStack);
    }

    /**
     * The sub-fragment path replaces any arguments on the fragment with an empty bundle and sends
     * only its class name. The other path hands the instance to the activity.
     */
    private void showFragment(Fragment fragment, boolean isSubFragment) {
        if (isSubFragment) {
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);
            StackEntry mStack = new StackEntry(fragment.getClass().getSimpleName(), bundle);
            mTopActivity.addSubFragment(mStack);
        } else {
            mTopActivity.showFragment(fragment);
        }
    }

    /**
     * Passing a null theme means any theme attributes in the drawable are not resolved against a
     * theme.
     */
    private Drawable getDrawableExtra(Resources resources, int attachResID) {
        return ResourcesCompat.getDrawable(resources, attachResID, null);
    }


}
