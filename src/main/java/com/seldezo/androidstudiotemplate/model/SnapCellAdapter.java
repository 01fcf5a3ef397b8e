/*
 * Renders list rows that each hold several snap thumbnails, one slot per configured image view id.
 * getView inflates a row once and caches its views and per-slot click listeners in a ViewHolder.
 * It then fills each slot from the row's CellDatas bundle and loads thumbnails through the shared
 * image cache. Rows themselves are disabled, and a tap on a filled thumbnail is forwarded to the
 * ListView as an item click whose position is the snap's index in the adapter's data, so an
 * item-click handler receives single snaps rather than rows.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.base.EFCellAdapter;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SnapCellAdapter extends EFCellAdapter<SnapListModel.SnapData>{

    private static final String TAG = "SnapArrayAdapter";

    private LayoutInflater mInflater;
    private int mResource;
    private HttpImageCacheManager mHICM;
    // Image view ids, one per slot; its length sets the slot count, and the layer id array must be
    // at least as long because both are indexed by the same slot number.
    private int[] mImageResId ;
    private int[] mImageLayerResId ;

    public SnapCellAdapter(Context context, int resource, int[] imageResId, int[] imageLayerResId, HttpImageCacheManager hicm) {
        super(context, resource, imageResId);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = hicm;
        mImageResId = imageResId;
        mImageLayerResId = imageLayerResId;
    }

    // Inner (non-static) so its array sizes can read mImageResId, which the constructor sets
    // before any row is built.
    public class ViewHolder {
        public int position;
        public ViewGroup[] cell = new ViewGroup[mImageResId.length];
        public ImageView[] imageView = new ImageView[mImageResId.length];
        public ViewGroup[] imageLayer = new ViewGroup[mImageResId.length];
        public AdapterOnClickListener[] listener = new AdapterOnClickListener[mImageResId.length];
    }

    // Holds a mutable position that getView rewrites whenever the row is recycled; a negative
    // value marks an empty slot and the tap is ignored. The parent must be a ListView, since
    // onClick casts it.
    public static class AdapterOnClickListener implements View.OnClickListener {
        private ViewGroup parent;
        public int position;
        public AdapterOnClickListener(ViewGroup parent) {
            this.parent = parent;
        }
        @Override
        public void onClick(View v) {
            if (position >= 0) {
                ((ListView) parent).performItemClick(v, position, v.getId());
            }
        }
    }

    @Override
    public View getView(int position, View cell, ViewGroup parent) {
        ViewHolder holder;
        if (cell == null) {
            // Inflated with no root, so the layout root's own layout parameters are ignored.
            cell = mInflater.inflate(mResource, null);

            holder = new ViewHolder();
            for (int i = 0; i < mImageResId.length; i++) {
                holder.imageView[i] = (ImageView) cell.findViewById(mImageResId[i]);
                holder.imageLayer[i] = (ViewGroup) cell.findViewById(mImageLayerResId[i]);

                // Build a listener for each image
                holder.listener[i] = new AdapterOnClickListener(parent);
                holder.imageView[i].setOnClickListener(holder.listener[i]);
            }

            cell.setTag(holder);
        } else {
            holder = (ViewHolder) cell.getTag();
        }

        CellDatas<SnapListModel.SnapData> dataSet = (CellDatas<SnapListModel.SnapData>) getItem(position);
        if (dataSet != null) {

            for (int i = 0; i < mImageResId.length; i++) {
                SnapListModel.SnapData data = dataSet.getCellData(i);
                if (data != null) {
                    Log.d(TAG, "set image");
                    try {
                        // The placeholder is set before the load so a recycled row never shows the
                        // previous snap's thumbnail while the new one is fetched.
                        holder.imageView[i].setImageResource(R.drawable.nonimage);
                        // Stores the snap's own index from indexOf, not the row position, so the
                        // forwarded click reports which snap was tapped.
                        holder.listener[i].position =  indexOf(data);
                        holder.imageView[i].setVisibility(View.VISIBLE);
                        holder.imageLayer[i].setVisibility(View.VISIBLE);


                        // Only the first image of a snap is shown; snaps without images keep the
                        // placeholder.
                        if (data.getImages() != null
                                && data.getImages().size() > 0) {
                            String url;
                            url = data.getImages().get(0).getUrl();
                            // Converts the full image URL to its thumbnail form before requesting
                            // it with a fade-in animation.
                            url = S3ImageUrl.changeToThumbImage(url);
                            mHICM.request(url, holder.imageView[i] , R.anim.image_faidin);
                        }
                    } catch(Exception e) {
                        // A failure in one slot is logged and the loop goes on to the next slot.
                        Log.e(TAG, e.getMessage(), e);
                    }
                } else {
                    // Empty slot, e.g. at the end of the last row when items don't fill every
                    // slot: the thumbnail is collapsed, its layer hidden but still taking space,
                    // and the listener disabled with -1.
                    holder.imageView[i].setImageResource(R.drawable.nonimage);
                    holder.imageView[i].setVisibility(View.GONE);
                    holder.imageLayer[i].setVisibility(View.INVISIBLE);
                    holder.listener[i].position = -1;
                }
            }
        }

        return cell;
    }

    // Whole rows never take clicks; selection happens only through the per-thumbnail listeners.
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
