/*
 * Shows one page of a paged info screen: its layout id, image URL and link arrive as fragment
 * arguments, are read once in onCreate, and the layout is inflated in onCreateView. The image is
 * requested each time the fragment resumes. A tap on the optional image button hands the page's
 * link to the parent fragment, so this fragment must be hosted inside an InfoFragment.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;

public class InfoPageFragment extends EFBaseCustomFragment {
	
	public static final String EXTRAS_LAYOUT_RESOURCE = "extras_layout_resource";
    public static final String EXTRAS_IMAGE_URL = "extras_image_url";
    public static final String EXTRAS_IMAGE_LINK = "extras_image_link";
    
    // 広告タップ
  	private Button imageTapBtn;

	private static final String TAG = "InfoChildFragment";
    private int mlayoutResource;
    private String mImageUrl;
    private String mImageLink;
    private ImageView mImageView;
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
        	// getInt yields 0 when the key is missing, and onCreateView inflates this value
        	// unchecked, so the arguments must always carry a layout id.
        	mlayoutResource = args.getInt(EXTRAS_LAYOUT_RESOURCE);
        	mImageUrl = args.getString(EXTRAS_IMAGE_URL);
        	mImageLink = args.getString(EXTRAS_IMAGE_LINK);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(mlayoutResource, container, false);
        
        mImageView = (ImageView) view.findViewById(R.id.top_image_free);
        int cropmode = AppConfig.getConfig().topSettings.cropMode;
		
        
        // 広告タップ
  		imageTapBtn = (Button) view.findViewById(R.id.fragment_info_btn_image_tap);
  		// The button is optional: layouts without it give null here, and the page then has no tap
  		// action.
  		if (imageTapBtn != null) {
  			// The parent is cast to InfoFragment at tap time, which throws ClassCastException
  			// under any other parent; the link passed on is the one read in onCreate.
  			imageTapBtn.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					((InfoFragment)getParentFragment()).nextFragment(mImageLink);
  				}
  			});
  		}
        
  		//UI調整
  		setColorForHeaderButtonBack(view);
  		setColorForHeaderButtonMenu(view);
  		
        return view;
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
    	
        // Requesting here rather than in onCreateView reloads the image each time the page returns
        // to the foreground.
        showImage();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    private void showImage() {
        // Pages created without an image URL keep whatever the layout itself shows.
        if (mImageUrl == null) {
            return;
        }
        mHICM.request(mImageUrl, mImageView, R.anim.image_faidin);
    }

	@Override
	public void initUI() {}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	return false; }

	@Override
	public void reloadWithData(Bundle bundle) {	}
}
