/*
 * Binds a checkbox row to each TypeDataSelect, a TagsData copy that carries a checked flag.
 * getView reuses rows through a ViewHolder kept in the view tag and shows each item's name and
 * state. On every click it stores the new state on the item and passes the listener the item and
 * the current checked total. getTypes writes the checked path names as a comma-separated string,
 * and TypeDataSelect.setChecked(String) reads that format back to restore selections.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.R;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;

import java.util.Arrays;

public class TypeAdapter extends ArrayAdapter<TypeAdapter.TypeDataSelect> {
	private static final String TAG = "TypeAdapter";
	private final LayoutInflater mInflater;
	private final int mResource;
	private final HttpImageCacheManager mHICM;
	/**
	 * May be null, in which case a click only updates the item.
	 */
	private final OnTypeClickListener mListener;

	public TypeAdapter(Context context, int resource, OnTypeClickListener listener) {
		super(context, resource);
		mInflater = LayoutInflater.from(context);
		this.mResource = resource;
		mHICM = null;
		this.mListener = listener;
	}

	public TypeAdapter(Context context, int resource, HttpImageCacheManager hicm, OnTypeClickListener listener) {
		super(context, resource);
		mInflater = LayoutInflater.from(context);
		this.mResource = resource;
		mHICM = hicm;
		this.mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Recycled rows already carry their holder in the tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {  
			//ビューホルダーの生成
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.list_row_simple_checkbox_text);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.list_row_simple_checkbox);

			//タグに保持
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		final TypeDataSelect item = getItem(position);
		Log.d(TAG, "item verbose: " + (item != null ? item.toVerboseString() : null));

		if (item != null) {
			Log.d(TAG, "set image");
			try {
				holder.title.setText(item.getName());

				//チェックボックスの状態
				holder.checkbox.setChecked(item.isChecked());
				// A new listener is set on every bind because a recycled checkbox may now show
				// another item; the closure captures the item for this position.
				holder.checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click has already toggled the box, so its new state is read back
						// into the item.
						item.setChecked(((CheckBox) v).isChecked());
						if(mListener != null){
							// The count is taken after the item is updated, so it includes this
							// click.
							mListener.onClick(v, item, getCheckedCount());
						}
					}
				});
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return convertView;
	}

	/**
	 * チェックされているデータ数
	 */
	public int getCheckedCount(){
		int checkCount = 0;

		for(int i = 0; i < getCount(); i++){
			final TypeDataSelect tds = getItem(i);

			if(tds != null && tds.isChecked()){
				checkCount++;
			}
		}

		return checkCount;
	}

	/**
	 * チェックされている属性のパス名を取得する。
	 */
	public String getTypes(){
		StringBuffer checkedData = new StringBuffer("");

		for(int i = 0; i < getCount(); i++){
			final TypeDataSelect tds = getItem(i);

			if(tds != null && tds.isChecked()){
				// A comma goes before every entry except the first: checked path names "a" and "b"
				// give "a,b", and nothing checked gives an empty string.
				if (!"".equals(checkedData.toString())) {
					checkedData.append(",");
				}
				checkedData.append(tds.getPathname());
			}
		}

		return checkedData.toString();
	}

	/**
	 * TypeDataSelect is an inner class and needs an adapter instance to be created, so this
	 * factory lets callers outside the adapter build one.
	 */
	public TypeDataSelect getInstance(TagsListModel.TagsData data ){
		return new TypeDataSelect(data);
	}

	private class ViewHolder {
		public TextView title;
		public CheckBox checkbox;
	}

	public class TypeDataSelect extends TagsListModel.TagsData{
		private boolean isChecked;

		/**
		 * Copies only id, name and pathname, so title, display_level and children stay unset and
		 * getDisplayName falls back to the name.
		 */
		public TypeDataSelect(TagsListModel.TagsData data) {
			super.setId(data.getId());
			super.setName(data.getName());
			super.setPathname(data.getPathname());
			this.isChecked = false;
		}

		public boolean isChecked(){
			return isChecked;
		}

		public void setChecked(boolean flag){
			this.isChecked = flag;
		}

		public void setChecked(String checkedTypes){
			isChecked = false;

			if(checkedTypes != null){
				// Matches whole entries only: with "a,b" a pathname "b" is checked but "ab" is
				// not, and null input just clears the flag.
				String[] checkedData = checkedTypes.split(",");

				if(checkedData != null && Arrays.asList(checkedData).contains(super.getPathname())){
					isChecked = true;
				}
			}
		}
	}

	public interface OnTypeClickListener{
		void onClick(View view, TypeDataSelect typeDataSelect, int checkCount);
	}
}
