/*
 * Builds a screen with a configurable header and a bottom row of tab buttons, and swaps child
 * fragments into R.id.content as tabs are chosen. onCreate sizes the fragment, button and image
 * arrays from mTabSetting.tabs, so mTabSetting and mUseLayout must already be set by then.
 * onCreateView wires the header, the optional follow-mode buttons and one button per tab, then
 * shows the default tab. Each tab click goes through showChildFragment(int), which creates that
 * tab's fragment by reflection on first use, commits it and restyles all tab buttons. Tab index 1
 * is special: when a mMenuView exists, tapping it toggles that drop-down instead of switching, and
 * the follow buttons reset tab 1's mode and rebuild its fragment.
 */
package com.seldezo.androidstudiotemplate.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.InfoFragment;
import com.seldezo.androidstudiotemplate.MainApplication;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.quanovo.libv2.activity.EFBaseActivity;

public class EFBaseTabFragment extends EFBaseCustomFragment {

	/**
	 * is show menu
	 */
	public static final String EXTRA_SHOW_MENU  = "extra_show_menu";
	/**
	 * is show title
	 */
	public static final String EXTRA_SHOW_TITLE = "extra_show_title";

	/**
	 * Key under which showChildFragment passes the tab's modeString to each new child fragment.
	 */
	public static final String EXTRA_MODE = "extra_mode";

    /**
     * initialize
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three arrays are indexed by tab position with one slot per configured tab; a null
        // mTabSetting here throws NullPointerException.
        childFragments = new Fragment[mTabSetting.tabs.size()];
        submenus = new Button[mTabSetting.tabs.size()];
        submenusimage = new ImageView[mTabSetting.tabs.size()];
        // -1 means no tab has been shown yet; showChildFragment maps any negative index to
        // AppConfig's defaultStartTabIndex.
        currentChildFragmentIndex = -1;
    }
	/**
     * view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        final View view = inflater.inflate(mUseLayout, container, false);
        // The back button is shown and opens InfoFragment only when the config flag is on and this
        // fragment uses the news or styling layout. Every other case hides it and gives it a
        // listener that pops a sub-fragment through mActivity, cast to
        // StackEntry.StackEntryHolder.
        if(AppConfig.getConfig().isShowBackBtnOnTabFragment && (mUseLayout == R.layout.fragment_news || mUseLayout == R.layout.fragment_styling )){
            view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((EFBaseActivity)getActivity()).showFragment(new InfoFragment());
                }
            });
        } else {
            view.findViewById(R.id.header_button_back).setVisibility(View.GONE);
            view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((StackEntry.StackEntryHolder) mActivity).popSubFragment();
                }
            });
        }

		this.setBackButtonState(view);

		mMenuView = (ViewGroup) view.findViewById(R.id.menuView);

		// Each follow-mode button is only wired when the layout contains it, so layouts without
		// the follow menu still inflate.
		forrowAllButton = (Button) view.findViewById(R.id.forrowAllButton);
		if (forrowAllButton != null) {
			forrowAllButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setForrowAllButtonPressed();
				}
			});
		}
		forrowBrandButton = (Button) view.findViewById(R.id.forrowBrandButton);
		if (forrowBrandButton != null) {
			forrowBrandButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setForrowBrandButtonPressed();
				}
			});
		}
		forrowShopButton = (Button) view.findViewById(R.id.forrowShopButton);
		if (forrowShopButton != null) {
			forrowShopButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setForrowShopButtonPressed();
				}
			});
		}
		forrowStaffButton = (Button) view.findViewById(R.id.forrowStaffButton);
		AutoBuildConfigModel mAutoConfig = MainApplication.getAutoConfig();

		if (forrowStaffButton != null) {
			// In shop mode the staff row's container is hidden, otherwise shown; the button gets
			// its listener either way.
			if (mAutoConfig.isShopMode()) {
				view.findViewById(R.id.forrowStaffArea).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.forrowStaffArea).setVisibility(View.VISIBLE);
			}
			forrowStaffButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setForrowStaffButtonPressed();
				}
			});
		}

		// Unlike the follow buttons, this and the header and tab-bar views below are used without
		// null checks, so every mUseLayout must contain them.
		final View menu = view.findViewById(R.id.header_button_menu);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((EFBaseActivity)getActivity()).sideMenuOpen(menu);
			}
		});

        FrameLayout group_title = (FrameLayout) view.findViewById(R.id.group_title);

        ImageView imageView = (ImageView) view.findViewById(R.id.header_image_info);
        TextView textView = (TextView) view.findViewById(R.id.header_text_title);

        // A header background image takes precedence over the background colour; likewise a title
        // image replaces the title text, and only the chosen view is made visible.
        if(mTabSetting.header.backgroundImage != null){
            group_title.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        }else{
            group_title.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        if(mTabSetting.header.titleImage != null){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
        }else{
            textView.setVisibility(View.VISIBLE);
            textView.setText(mTabSetting.header.titleText);
            textView.setTextColor(mTabSetting.header.titleFontColor);
        }



        LinearLayout tabTabBaseLayout = (LinearLayout) view.findViewById(R.id.fragment_tab_menu);
        ViewGroup.LayoutParams params = tabTabBaseLayout.getLayoutParams();
        params.height = getTabPixelHeight(getActivity());
        tabTabBaseLayout.setLayoutParams(params);

        // With a single tab the bar is hidden, though its button is still built below and the
        // default fragment is still shown.
        if(1 == mTabSetting.tabs.size()) {
            tabTabBaseLayout.setVisibility(View.GONE);
        }

		// Shifts the drop-down right by one tab width so it lines up with tab index 1; e.g. a 1080
		// px display with 3 tabs gives 360 px.
		if (mMenuView != null) {
            int allWidth = getDisplayWidth(getActivity());
			int splitedWidth = allWidth/mTabSetting.tabs.size();
			mMenuView.setX(splitedWidth);
		}

		for(int i=0;i<mTabSetting.tabs.size();i++){
            LayoutInflater inflater2 = getActivity().getLayoutInflater();
            // Inflated with no parent; its layout params come from the LinearLayout params passed
            // to addView at the end of the loop.
            View view2 = inflater2.inflate(R.layout.tab_base_layout, null);

            ImageView imageView1 = (ImageView) view2.findViewById(R.id.menu_title_image_id);
            ViewGroup.LayoutParams paramsImage = imageView1.getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Raises the title image so it draws above the sibling button by elevation;
                // setTranslationZ exists only from API 21.
                imageView1.setTranslationZ(10);  // float value
            }
            Button button = (Button) view2.findViewById(R.id.menu_bg_image_id);
            button.setHeight(getTabPixelHeight(getActivity()));
            // Equal share of the full display width, e.g. 1080 px over 4 tabs gives 270 px;
            // integer division drops any remainder.
            button.setWidth(getDisplayWidth(getActivity()) / mTabSetting.tabs.size());
            button.setGravity(Gravity.CENTER);

            // The tag carries the tab index into the shared click logic below.
            button.setTag(i);
            if(mTabSetting.tabs.get(i).backgroundImage != null){
                button.setBackground(getDrawableExtra(getResources(), mTabSetting.tabs.get(i).backgroundImage));
            }
            if(mTabSetting.tabs.get(i).titleImage != null){
                imageView1.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.tabs.get(i).titleImage));
            }else{
                button.setText(mTabSetting.tabs.get(i).titleText);
                button.setTextSize(mTabSetting.tabs.get(i).titleFontSize);
            }


            // Runtime subclass name, so a subclass with "blog" in its name gets the different
            // tab-1 behaviour below.
            final String className = getClass().getSimpleName();

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // idx ends up equal to the tag for any valid index; it stays 0 only if the tag
                    // lies outside the tab range.
                    final int index = (int)v.getTag();
                    int idx=0;
                    for(int i=0;i<mTabSetting.tabs.size();i++){
                        if (i == index) {
                            idx = i;
                            break;
                        }
                    }
                    // In a "blog" fragment, tab 1 switches straight to shop-follow mode, which
                    // rebuilds and shows tab 1; otherwise it toggles the follow drop-down.
                    if (idx==1) {
                        if (className.toLowerCase().contains("blog")){
                            setForrowShopButtonPressed();
                        } else {
                            if (mMenuView != null) {
                                if (mMenuView.getVisibility() == View.VISIBLE) {
                                    mMenuView.setVisibility(View.GONE);
                                } else {
                                    mMenuView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // Re-tapping the current tab does nothing, and tab 1 never switches directly
                    // while a drop-down exists; a follow button does that instead.
                    if(currentChildFragmentIndex != idx && !(idx==1 && mMenuView!=null)) {
                        showChildFragment(idx);
                    }
                }
            });

			submenus[i] = button;
			submenusimage[i] = imageView1;
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,

                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every tab view shares the bar width equally.
            param.weight = 1.0f;
			tabTabBaseLayout.addView(view2, param);
		}


		// set default tab
		showChildFragment(currentChildFragmentIndex);

		setColorForHeaderButtonBack(view);
		setColorForHeaderButtonMenu(view);	

		return view;
    }

    /**
     * Cached fragments are reused, so a caller that nulls a slot first, as the follow handlers do,
     * forces a fresh fragment built with the current mode.
     */
    protected void showChildFragment(int idx){
		if (idx < 0) {
			idx = AppConfig.getConfig().defaultStartTabIndex;
		}
    	if(childFragments[idx] == null) {


			try {
				Class clazz = createFragmentName(idx);
				if (clazz != null) {
					// newInstance needs a public no-argument constructor; reflection failures are
					// caught below and only printed.
					childFragments[idx] = (Fragment) clazz.newInstance();
					Bundle bundle = new Bundle();
					bundle.putBoolean(EXTRA_SHOW_TITLE, false);
					bundle.putString(EXTRA_MODE, mTabSetting.tabs.get(idx).modeString);
					// The subclass hook runs after the base extras, so it can add to or overwrite
					// them.
					addBundle(bundle, idx);
					childFragments[idx].setArguments(bundle);
				}
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch ( Fragment.InstantiationException e ) {
				e.printStackTrace();
			}

		}
		showChildFragment(childFragments[idx], idx);
        setTabMenuSelected(idx);
        currentChildFragmentIndex = idx;
    }

	/**
	 * The replace and its back-stack entry go through the child fragment manager, so they belong
	 * to this fragment's back stack, not the activity's.
	 */
	private void showChildFragment(Fragment fragment, int pos){

		// show fragment
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.content, fragment);
		transaction.addToBackStack(null);
		transaction.commit();

	}

    /**
     * Only the selected index is styled active and all others passive. Tabs with a background
     * image switch look through the button's selected state, others through explicit active and
     * passive colours; title images and title text follow the same split.
     */
    protected void setTabMenuSelected(int selected){
    	for(int i=0; i<mTabSetting.tabs.size(); i++){

			if(selected == i) {
				if (mTabSetting.tabs.get(i).backgroundImage != null) {
					submenus[i].setSelected(true);
				} else {
					submenus[i].setBackgroundColor(mTabSetting.tabs.get(i).tabActiveBackGroundColor);
				}
				if (mTabSetting.tabs.get(i).titleImage != null) {
					submenusimage[i].setSelected(true);
				} else {
					submenus[i].setTextColor(mTabSetting.tabs.get(i).titleActiveFontColor);
				}
			} else {
				if (mTabSetting.tabs.get(i).backgroundImage != null) {
					submenus[i].setSelected(false);
				} else {
					submenus[i].setBackgroundColor(mTabSetting.tabs.get(i).tabPassiveBackGroundColor);
				}
				if (mTabSetting.tabs.get(i).titleImage != null) {
					submenusimage[i].setSelected(false);
				} else {
					submenus[i].setTextColor(mTabSetting.tabs.get(i).titlePassiveFontColor);
				}
			}
		}
    }

	private Drawable getDrawableExtra(Resources res, int resname){
		// A null theme loads the drawable without theme attributes.
		return ResourcesCompat.getDrawable(res, resname, null);
	}


	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel; e.g. 45 dp at density 1.5 is
	 * 67.5, plus 0.5 gives 68.
	 */
	public static int convertDpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		int pixels = (int) (dp * density + 0.5);
		return pixels;
	}


	/**
	 * Width in pixels of the default display, used for both the drop-down offset and each tab
	 * button width.
	 */
	public int getDisplayWidth(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		return width;
	}

	private Integer getTabPixelHeight(Context context) {
		return convertDpToPx(context, AppConfig.getConfig().tabHeightSize);
	}


	/**
	 * Each follow handler needs at least two tabs and a non-null mMenuView. It hides the
	 * drop-down, stores the new mode in tab 1's setting, clears tab 1's cached fragment so
	 * showChildFragment builds a new one carrying that mode, then shows tab 1. The shop handler
	 * leaves tab 1's button text unchanged.
	 */
	protected void setForrowAllButtonPressed() {
		((Button)submenus[1]).setText("FOLLOW-ALL");
		mMenuView.setVisibility(View.GONE);
		mTabSetting.tabs.get(1).modeString = "mode_followall";
		childFragments[1] = null;
		showChildFragment(1);
    }

    protected void setForrowBrandButtonPressed() {
		((Button)submenus[1]).setText("FOLLOW-BRAND");
		mMenuView.setVisibility(View.GONE);
		mTabSetting.tabs.get(1).modeString = "mode_followbrand";
		childFragments[1] = null;
		showChildFragment(1);
    }

    protected void setForrowShopButtonPressed() {
		mMenuView.setVisibility(View.GONE);
		mTabSetting.tabs.get(1).modeString = "mode_followshop";
		childFragments[1] = null;
		showChildFragment(1);
    }

    protected void setForrowStaffButtonPressed() {
		((Button)submenus[1]).setText("FOLLOW-STAFF");
		mMenuView.setVisibility(View.GONE);
		mTabSetting.tabs.get(1).modeString = "mode_followstaff";
		childFragments[1] = null;
		showChildFragment(1);
    }

	/**
	 * Empty here; an override can add per-tab extras to each new child fragment's arguments.
	 */
	protected void addBundle(Bundle bundle, int idx){
	}

	/**
	 * Prefixes the app package to the tab's fragmentName; an unknown name throws
	 * ClassNotFoundException, which showChildFragment catches, and a null return skips creation.
	 */
	protected Class createFragmentName(int idx) throws ClassNotFoundException {
		Class clazz = Class.forName("com.seldezo.androidstudiotemplate." + mTabSetting.tabs.get(idx).fragmentName);
		return clazz;
	}

	@Override
	public void reloadWithData(Bundle options) {
	}

    @Override
    public void initUI() {}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key code.
		return false;
	}

	/**
	 * Layout resource inflated by onCreateView; it must be set before the view is created.
	 */
	protected int mUseLayout;
	protected ViewGroup mMenuView;


	protected Button forrowAllButton;
	protected Button forrowBrandButton;
	protected Button forrowShopButton;
	protected Button forrowStaffButton;

	/**
	 * One slot per tab, null until that tab is first shown or after a follow handler clears slot
	 * 1.
	 */
	protected Fragment[] childFragments;
	private int currentChildFragmentIndex;
	/**
	 * Filled per tab in onCreateView and restyled by setTabMenuSelected.
	 */
	private Button[] submenus;
	private ImageView[] submenusimage;
	/**
	 * Tab and header configuration; the follow handlers rewrite tab 1's modeString in it, so the
	 * mode persists for later creations.
	 */
	protected TCommonSettingModel mTabSetting;

	/**
	 * Declares accessors returning the same kinds of values this class keeps in mTabSetting and
	 * mUseLayout.
	 */
	public interface TabFragmentInterface {
		public TCommonSettingModel getSetting();
		public int getUseLayout();
	}


	private final String TAG = EFBaseTabFragment.class.getSimpleName();
	private final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

}
