/*
 * Runs the first-launch flow unless a stored init_finish flag says it already finished, in which
 * case it goes straight to TopActivity. onCreate sets up the caches and views, builds the load
 * listener, fires the free-contents request, then shows fragment 0, built by reflection from
 * fragmentNames. The listener fills a ViewFlipper with images and starts an auto-slide loop that
 * onResume restarts and onPause stops through the autopage flag. Hosted fragments switch the
 * footer between a hint text and a submit button; the submit button records the app version, then
 * advances to the next fragment or, on the last one, sets the finished flag and opens TopActivity.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.FreeContentModel;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseInitActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.EverforthEasyTracker;
import com.quanovo.libv2.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class InitActivity extends EFBaseInitActivity {
	
	@SuppressWarnings("unused")
	private static final String TAG = "InitActivity";
	
	private int[] menuTitles = {
			R.string.title_followbrand,			// フォローするブランド
	};
	/**
	 * Parallel to menuTitles by position; each name must be a class in this package that extends
	 * EFBaseFragment, because creatFragment prefixes the package name and casts.
	 */
	private String[] fragmentNames = {
			"BrandListFragment",		// フォローするブランド
	};
	/**
	 * Filled lazily by showFragment, so showing an index again reuses the same instance.
	 */
	private Fragment[] fragments;
	private int currentFragmentIndex;
	private Fragment currentFragment;
	
    private int mDisplayWidth, mDisplayHeight;
    /**
     * True while a slide task is scheduled; it keeps mSlideTask from being posted twice, and
     * clearing it in onPause lets the running task stop rescheduling itself.
     */
    private boolean autopage = false;
	private Handler mHandler = new Handler();
	/**
	 * Set once the brand-selection dialog is shown; only action 0 from the dialog clears it, so
	 * any other dismissal keeps it from reappearing on later resumes.
	 */
	private boolean mDialogOpenFrag = false;
	
	// settingManager
	private AppSettingManager mSetting;


    private JsonCacheManager mClient;
    private FailOverOnLoadListener<FreeContentModel> mFreeContentsListener;
    private HttpImageCacheManager mHICM;

	private ViewGroup mGroupBody, mGroupLoading;
	private ViewGroup mGroupFooter;
	private TextView mGroupFooterText;
	private ImageButton mButtonFooterSubmit;

	// アプリ全体説明
	private ViewFlipper mViewFlipper;


	/**
	 * Only index 0 gets arguments (title hidden, menu shown, init mode); a new entry in
	 * fragmentNames needs its own case here or its fragment gets no arguments.
	 */
	private void setFragmentParams(int index) {
		Bundle args = null;
		switch (index) {
		case 0:	// フォローするブランド
			args = new Bundle();
			args.putBoolean("extra_show_title", false);
			args.putBoolean("extra_show_menu", true);
			args.putString("extras_mode", "extras_mode_init");
			fragments[index].setArguments(args);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// GA利用開始
		EverforthEasyTracker.setEnabled(true);

		// settingManager
		mSetting = new AppSettingManager(this);
		// Once the first run is finished, later runs open the tabs directly.
		if (mSetting.getBoolean("init_finish")) {
			startActivity(new Intent(this, TopActivity.class));
			// The return is needed: without it the rest of onCreate would build views and start
			// requests for an activity that is already finishing.
			finish();
			return;
		}
		
        // JsonCacheManagerの作成
        mClient = JsonCacheManagerBuilder.build(getApplicationContext());
        
        // HttpImageCacheManagerの作成
        if(Build.VERSION_CODES.FROYO >= Build.VERSION.SDK_INT) {
            // Android 2.2以下の場合
            mHICM = new HttpImageCacheManager(getApplicationContext(), 1);
        }else if(Build.VERSION_CODES.HONEYCOMB > Build.VERSION.SDK_INT){
            // Android 2.3の場合
            mHICM = new HttpImageCacheManager(getApplicationContext(), 2);
        }else {
            // Android 3.0以上の場合
            mHICM = new HttpImageCacheManager(getApplicationContext(), 3);
        }
        
		// This must come before the findViewById lookups below, which would otherwise return null.
		setContentView(R.layout.activity_init);
		
        // Layout paramasの調整
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Read once here and served through getDisplayWidth and getDisplayHeight.
        mDisplayWidth = display.getWidth();
        mDisplayHeight = display.getHeight();
        
        //ローディング画面
        mGroupLoading = (ViewGroup) findViewById(R.id.group_loading);
        // The loading view stays up until the free-contents load arrives or onResume finds the
        // activity active.
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = (ViewGroup) findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);

        mGroupFooter = (ViewGroup) findViewById(R.id.activity_init_group);
    	mGroupFooterText = (TextView) findViewById(R.id.activity_init_text_empty);
    	// The footer starts in hint mode; a hosted fragment switches it through
    	// setButtonFooterSubmit.
    	mGroupFooterText.setVisibility(View.VISIBLE);
    	mButtonFooterSubmit = (ImageButton) findViewById(R.id.activity_init_button_submit);
    	mButtonFooterSubmit.setVisibility(View.GONE);
        
        
        
        // Each tap stores versionName, or an empty string if the package lookup fails, then moves
        // on. With one fragment name the first tap already takes the else branch: index 0 is not
        // below 1 - 1 = 0.
        mButtonFooterSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// バージョン情報を取得
				PackageInfo pkgInfo = null;
				try {
					pkgInfo = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {}
				String appVersion = pkgInfo != null ? pkgInfo.versionName : "";
				mSetting.setString("app_version_name", appVersion);
				
				// initページを終了する
				if (currentFragmentIndex < fragmentNames.length - 1) {
					showFragment(currentFragmentIndex + 1);
				} else {
					// Disabling the button stops a second tap from starting TopActivity again
					// before finish takes effect.
					v.setEnabled(false);
					mSetting.setBoolean("init_finish", true);
			        Intent intent = new Intent(InitActivity.this, TopActivity.class);
			        startActivity(intent);
			        finish();
				}
			}
		});
        
        // UIのバインド
        mViewFlipper = (ViewFlipper) findViewById(R.id.fragment_init_brand_viewflipper);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein_from_right));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout_to_left));
    	
		// Sized from fragmentNames; with EFBaseFragment as the element type, storing any other
		// Fragment subtype throws ArrayStoreException.
		fragments = new EFBaseFragment[fragmentNames.length];
		// Each showFragment call adds one back-stack entry, so the entry count tracks position: a
		// count of 2 means index 1 is current.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				int index = getSupportFragmentManager().getBackStackEntryCount();
				// Popping the last entry leaves the count at 0, and the activity closes instead of
				// showing an empty container.
				if (index == 0) {
					finish();
					moveTaskToBack(true);
				} else {
					currentFragmentIndex = index - 1;
					currentFragment = fragments[currentFragmentIndex];
				}
			}
		});
        // The listener must exist before requestListData hands it to the client.
        setupListeners();
        requestListData();
        
		// -1 marks that no fragment is shown yet; showFragment(0) overwrites it.
		currentFragmentIndex = -1;
		showFragment(0);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		setIntent(newIntent);
	}

    @Override
    public void onStart() {
    	super.onStart();
    	
    	// GA利用
    	EverforthEasyTracker.onStart(this);
    }

    @Override
    public void onStop() {
    	super.onStop();
    	
    	// GA利用
    	EverforthEasyTracker.onStop(this);
    }

	@Override
	public void onResume() {
        super.onResume();
        
        if (isActive()) {
        	mGroupLoading.setVisibility(View.GONE);
			mGroupBody.setVisibility(View.VISIBLE);
			// Restarts the slide loop after onPause cleared autopage; removeCallbacks first drops
			// any task still queued so only one loop runs, and the child check skips it until
			// onLoad has added images.
			if (!autopage && mViewFlipper.getChildCount() > 0) {
				mHandler.removeCallbacks(mSlideTask);
				autopage = true;
				mHandler.postDelayed(mSlideTask, 4000);
			}
        	
			
			// The flag is set right after show, so a resume while the dialog is still open does
			// not stack a second one.
			if (!mDialogOpenFrag) {
	    		final CustomDialog dialog = new CustomDialog();
	    		dialog.setResouce(R.layout.dialog_alert_common_close);
	    		dialog.setTitle("");
	    		dialog.setMessage(R.string.init_brand_selection_message_text);
	    		dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
	    			@Override
	    			public void onClickCustomDialog(final CustomDialog.CustomAction action) {
	    				if (action.action == 0) {
	    					mDialogOpenFrag = false;
	    				}
	    			}
	    		});
				dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
				mDialogOpenFrag = true;
			}
        }
	}
	
    @Override
    public void onPause() {
        super.onPause();
        autopage = false;
    }
    
    /**
     * Flips one image per run and reposts itself every 4000 ms while autopage is true and the
     * activity is active; once onPause clears autopage, the next run still flips once but does not
     * repost.
     */
    private Runnable mSlideTask = new Runnable() {
        @Override
        public void run() {
           mViewFlipper.showNext();
           
           if (autopage && isActive()) {
        	   mHandler.postDelayed(mSlideTask, 4000);
           }
        }
    };
    
    
	
	private void setupListeners() {
		//freecontentリスナ作成
		mFreeContentsListener = new FailOverOnLoadListener<FreeContentModel>(this, mClient) {
			@SuppressWarnings("deprecation")
			@Override
			public void onLoad(String url, FreeContentModel result) {
				Log.d(TAG, "mFreeContentListener\u3000onLoad()");
				// getData() is used without a null check, so the model must carry a data object
				// whenever onLoad fires.
				ArrayList<FreeContentModel.FreeContentImage> imgdata = result.getData().getImages();
				LayoutInflater inflater = LayoutInflater.from(InitActivity.this);
				// An empty or missing image list leaves the flipper's current children in place
				// instead of clearing them.
				if(imgdata != null && imgdata.size() > 0){
					mViewFlipper.removeAllViews();
					for (FreeContentModel.FreeContentImage freeContentsImage : imgdata) {
						final View contentView = inflater.inflate(R.layout.group_freecontents_image, null);
						ImageView mImageViewTop = (ImageView) contentView.findViewById(R.id.freecontents_image);
						ProgressBar mProgressTop = (ProgressBar) contentView.findViewById(R.id.freecontents_progress);
						mHICM.request(freeContentsImage.getUrl(), mImageViewTop, mProgressTop);
						mViewFlipper.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					}
				}

				if (isActive()) {
			        // The first load schedules the first flip after 6000 ms; later flips use
			        // mSlideTask's 4000 ms interval.
			        if (!autopage) {
			        	autopage = true;
			            mHandler.postDelayed(mSlideTask, 6000);
			        }
					mGroupLoading.setVisibility(View.GONE);
					mGroupBody.setVisibility(View.VISIBLE);
				}
			}
		};
    }
    
    private void requestListData() {
        // URLの作成
        RequestUrlUtil util = new RequestUrlUtil();
        util.setUrl("" + AppConfig.getURLFreeContentsBaseForGET());
        
        // The response is parsed into FreeContentModel and delivered to
        // mFreeContentsListener.onLoad.
        mClient.requestGet(util.getGetUrl(), FreeContentModel.class, mFreeContentsListener);
    }
	
	/**
	 * Looks up a simple class name in this package and calls its no-argument constructor; if the
	 * class is missing or cannot be instantiated, it prints the stack trace and returns null,
	 * which showFragment then stores and passes on.
	 */
	private EFBaseFragment creatFragment(final String name) {
		Fragment fragment = null;
		try {
			Class<?> cls = Class.forName("com.seldezo.androidstudiotemplate." + name);
			if (cls != null) fragment = (EFBaseFragment)cls.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return (EFBaseFragment)fragment;
	}
	

	
	@Override
	public void showFragment(int index) {
		// Creation and argument setup happen once per index, and setArguments runs right after
		// creation, before the fragment is attached.
		if (fragments[index] == null) {
			fragments[index] = creatFragment(fragmentNames[index]);
			setFragmentParams(index);
		}
		currentFragmentIndex = index;
		showFragment(fragments[index], true);
	}
	
	@Override
	public void showFragment(final Fragment fragment) {
		showFragment(fragment, false);
	}
	
	/**
	 * A mode of true uses the fade animations for index-based navigation, and false uses the
	 * open/close set for fragments passed in directly. Each call adds a back-stack entry, which
	 * the listener in onCreate uses to track currentFragmentIndex.
	 */
	public void showFragment(final Fragment fragment, final boolean mode) {
		currentFragment = fragment;
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mode) {
			ft.setCustomAnimations(R.anim.activity_faidin_enter, R.anim.activity_faidout_exit, R.anim.activity_faidin_enter, R.anim.activity_faidout_exit);
		} else {
			ft.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit, R.anim.fragment_close_enter, R.anim.fragment_close_exit);
		}
		ft.replace(R.id.content, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) { return false; }


	@Override
	public int getDisplayWidth() {
		return mDisplayWidth;
	}


	@Override
	public int getDisplayHeight() {
		return mDisplayHeight;
	}


	@Override
	public int getmHeight() {
		return 0;
	}


	@Override
	public int getmWidth() {
		return 0;
	}

	@Override
	public int getFooterHeight() {
		// Returns the declared layout height, which is -1 or -2 rather than pixels if the layout
		// uses match_parent or wrap_content.
		return mGroupFooter != null ? mGroupFooter.getLayoutParams().height : 0;
	}

	@Override
	public void setButtonFooterSubmit(Object target, boolean mode) {
		final Class<?> cls = target.getClass();
		final String name = cls.getSimpleName();
		// The target's simple class name is matched against fragmentNames; a class that is not
		// listed yields -1.
		final int index = Arrays.asList(fragmentNames).indexOf(name);
		setButtonFooterSubmit(index, mode);
	}

	private void setButtonFooterSubmit(final int index, final boolean mode) {
		// True shows the submit button and hides the hint text; false does the reverse.
		if (mode) {
			mGroupFooterText.setVisibility(View.GONE);
			mButtonFooterSubmit.setVisibility(View.VISIBLE);
		} else {
			mGroupFooterText.setVisibility(View.VISIBLE);
			mButtonFooterSubmit.setVisibility(View.GONE);
		}
	}

	/**
	 * The side-menu and tab hooks below do nothing on this screen.
	 */
	@Override
	public void sideMenuOpen(View view) {
	}

	@Override
	public void setVisibleTabMenuWithAnim(boolean isVisibleTabMenu) {
	}

	@Override
	public void setVisibleTabMenu(boolean isVisibleTabMenu) {
	}

	@Override
	public void setTabMenuNew(String tabTag, boolean isNew) {
	}

	@Override
	public void checkNewStatus() {
	}


}
