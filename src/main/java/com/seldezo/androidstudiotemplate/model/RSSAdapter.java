/*
 * Binds RSSItem entries into recycled list rows, using the same ViewHolder-as-tag pattern to look
 * up child views once per inflated row. Each call fills the title, the formatted publication date,
 * a thumbnail with placeholders, the description without tags, the creator text and the new badge.
 * The date pattern is chosen in the constructor from the app config, falling back to a string
 * resource. The new-badge state comes from an optional NewStatusHandler.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.MainApplication;
import com.seldezo.androidstudiotemplate.R;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RSSAdapter extends ArrayAdapter<RSSItem> {

    /**
     * When the adapter is given null, the badge is INVISIBLE on every row.
     */
    public interface NewStatusHandler {
        // 新しいかどうかの判定
        public boolean isNew(String id);
    }

    private static final String TAG = "RSSAdapter";
    private int mResource;
    private LayoutInflater mInflater;
    private HttpImageCacheManager mHICM;
    private SimpleDateFormat mFormatForNews;
    private NewStatusHandler mHandler;
    private String mBaseURL;

    private class Item {
    }

    private class ViewHolder {
        public TextView date;
        public TextView title;
        public ImageView thumb;
        public ImageView newIcon;
        public ProgressBar pb;
        public ImageView logo;
        public ProgressBar logoPb;
        public TextView media;
        public TextView detail;
    }

    public RSSAdapter(Context context, int resource,
            HttpImageCacheManager hicm, NewStatusHandler handler, String baseURL) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = hicm;
        mHandler = handler;

        // A null or empty configured pattern falls back to R.string.format_date.
        String format = MainApplication.getAutoConfig().dateFormat;
        if (format == null || format.equals("")) {
            format = context.getResources().getString(R.string.format_date);
        }
        mFormatForNews = new SimpleDateFormat(format);
        mBaseURL       = baseURL;

        mInflater.inflate(mResource, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The child views are found once per inflated row; a reused row recovers them from its
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(mResource, null);

            holder.thumb = (ImageView) convertView.findViewById(R.id.list_row_rss_image_thumb);
            holder.logo = null;
            holder.logoPb = null;
            holder.newIcon = (ImageView) convertView.findViewById(R.id.list_row_rss_image_new);
            holder.title = (TextView) convertView.findViewById(R.id.list_row_rss_text_title);
            holder.date = (TextView) convertView.findViewById(R.id.list_row_rss_text_date);
            holder.detail = (TextView) convertView.findViewById(R.id.list_row_rss_text_detail);
            holder.media = (TextView) convertView.findViewById(R.id.list_row_rss_text_media);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When the item is null, no view is touched, so the reused row keeps its previous content.
        RSSItem item = getItem(position);
        Log.d(TAG, "item verbose: " + item);
        if (item != null) {
            Log.d(TAG, "set image");
            holder.title.setText(item.getTitle());
            Date date = item.getPubDateInDate();
            // A missing or unparseable date clears the field instead of leaving the previous row's
            // date.
            if (date != null) {
                String dateStr = mFormatForNews.format(date);
                holder.date.setText(dateStr);
            } else {
                holder.date.setText("");
            }

            
            try {
                List<ImageData> imgDataList = item.getImages();
                // With images, the nonimage drawable stays until the first image's request
                // replaces it; with no images the thumb_empty drawable is shown instead.
                if (imgDataList != null && imgDataList.size() > 0) {
                    holder.thumb.setImageResource(R.drawable.nonimage);
                    String imageUrl = imgDataList.get(0).getUrl();
                    Log.d("TEST", "iamge:"+imageUrl);
                    mHICM.request(imageUrl, holder.thumb, R.anim.image_faidin, false);
                }else{
                    holder.thumb.setImageResource(R.drawable.thumb_empty);
                }
            } catch (Exception e) {
                // An exception from reading images or from the request is only logged, and the row
                // is still filled.
                Log.e(TAG, e.getMessage(), e);
            }

            // The description with its tags removed, computed once when the RSSItem was built.
            holder.detail.setText(item.getDescriptionHtmlTagRemover());

            // INVISIBLE rather than GONE keeps the badge's space whether or not the item is new.
            if (mHandler == null) {
                holder.newIcon.setVisibility(View.INVISIBLE);
            } else {
                if (mHandler.isNew(item.getId())) {
                    holder.newIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newIcon.setVisibility(View.INVISIBLE);
                }
            }

            // The media label shows the entry's dc:creator value.
            holder.media.setText(item.getCreator());
        }

        return convertView;
    }
}
