/*
 * Handles the blog-list response of the new-arrival check. While the activity is active, it
 * registers every returned blog item with the activity's blog NewStatusManager. It then shows or
 * hides the badge on the tab whose new-tag name contains "pref_new_blog_manager". Failures go to
 * the FailOverOnLoadListener default handling.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;

import com.seldezo.androidstudiotemplate.model.BlogListModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.util.Log;

class BlogListForCheckListener extends FailOverOnLoadListener<BlogListModel> {
    private final TopActivity topActivity;

    BlogListForCheckListener(final TopActivity topActivity, final Context mContext, final JsonCacheManager mClient) {
        super(mContext, mClient);
        this.topActivity = topActivity;
    }

    @Override
    public void onLoad(String url, BlogListModel response) {
        // Responses that arrive after the activity is no longer active are dropped without
        // touching the manager or the tab bar.
        if (topActivity.isActive()) {
            Log.d("TopActivity", "mBlogListForCheckListener.onLoad()");
            topActivity.addNewStatus(response.getData(), topActivity.mNewBlogMan);

            topActivity.mNewBlogMan.verbose();
            // The count is read after registration, so any item counted as new turns the badge on,
            // and zero hides it.
            topActivity.setTabMenuNew("pref_new_blog_manager", topActivity.mNewBlogMan.count() > 0);
            Log.d("TopActivity", "blog new count:" + topActivity.mNewBlogMan.count());
        }
    }

    @Override
    public void onFailAccess(String url, String errorMessage, int errorCode, boolean isNetworkError) {
        super.onFailAccess(url, errorMessage, errorCode, isNetworkError);
    }
}
