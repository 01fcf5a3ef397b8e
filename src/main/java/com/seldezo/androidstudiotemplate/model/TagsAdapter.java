/*
 * Shows tag entries as simple list rows, each a title text and an arrow icon colored from the
 * shared list settings in AppConfig. The mode chooses whether each row shows the tag's name or its
 * title, and rows alternate background color when the config enables it. Within this class the
 * path name and name are only stored and returned. The image cache manager is kept but getView
 * does not use it, and the constructors without it leave it null.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.custom.CommonListModel;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;

public class TagsAdapter extends ArrayAdapter<TagsListModel.TagsData> {

    private static final String TAG = "TagsAdapter";

    public enum Mode {
        TAG_NAME,
        TAG_TITLE,
    }

    /**
     * Applies to rows bound after setMode; rows already on screen keep their text until they are
     * bound again.
     */
    private Mode mMode = Mode.TAG_TITLE;

    private final LayoutInflater mInflater;
    private final int mResource;
    private final HttpImageCacheManager mHICM;
    private String mPathName;
    private String mName;
    private CommonListModel mListSettings;

    public TagsAdapter(Context context, int resource, HttpImageCacheManager hicm) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = hicm;
        mListSettings =  AppConfig.getConfig().commonListModelData;

    }

    public TagsAdapter(Context context, int resource) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = null;
        mListSettings =  AppConfig.getConfig().commonListModelData;
    }

    public TagsAdapter(Context context, int resource, String pathName , String name) {
        this(context, resource);
        mPathName = pathName;
        mName = name;
        // Reassigns the list settings that the delegated constructor already loaded.
        mListSettings =  AppConfig.getConfig().commonListModelData;
    }

    private class ViewHolder {
        public TextView title;
        public ImageView arrowIcon;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        // Text color and arrow tint are applied only when a row is inflated, since they come from
        // settings fixed for this adapter; recycled rows keep them.
        if (view == null) {
            view = mInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.list_row_simple_allow_text);
            holder.title.setTextColor(mListSettings.list_titleTextColor);
            holder.arrowIcon = (ImageView) view.findViewById(R.id.list_row_simple_arrow_icon);
            Drawable drawable = holder.arrowIcon.getDrawable();
            DrawableCompat.setTint(drawable, mListSettings.list_arrowIconBackgroundColor);
            // SRC_IN keeps the arrow's shape from its alpha and replaces its color with the tint.
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TagsListModel.TagsData data = getItem(position);
        // Logs the full item on every bind; a null item is logged as null.
        Log.d(TAG, "item verbose: " + (data != null ? data.toVerboseString() : null));

        if (data != null) {
            Log.d(TAG, "set image");
            try {
                switch (mMode) {
                    case TAG_NAME:
                        holder.title.setText(data.getName());
                        break;
                    case TAG_TITLE:
                        holder.title.setText(data.getTitle());
                        break;
                    default:
                        holder.title.setText(data.getTitle());
                        break;
                }

                // カラーの装飾
                if (AppConfig.getConfig().isEvenLineColor && (position % 2) != 0) {
                    // API 24 and up use the theme-aware getColor with a null theme; older versions
                    // use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg, null));
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg));
                    }

                } else {
                    // The white branch must set the color too, because a recycled view may still
                    // carry the even-row color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.white, null));
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                    }

                }

            } catch (Exception e) {
                // Any failure while binding is logged and the row is returned with whatever it
                // showed before.
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return view;
    }

    public String getPathName() {
        return mPathName;
    }
    public void setPathName(String pathName) {
        mPathName = pathName;
    }
    public String getName() {
        return mName;
    }
    public void setName(String name) {
        mName = name;
    }
    /**
     * Only TAG_NAME selects the name; TAG_TITLE and any other value show the title.
     */
    public void setMode(Mode m) {
        mMode = m;
    }
}
