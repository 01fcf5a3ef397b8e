/*
 * Models a cached list of tags, where each TagsData entry may hold child entries and so forms a
 * tree. Each entry supplies a display name by fallback, a URL-encoded path name and a copy of its
 * children ordered by display_level, and the string methods exist for logging.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TagsListModel extends BaseCacheModel{
	/**
	 * Null until setData is called, and getData then returns null as well.
	 */
	private ArrayList<TagsData> data;

	public ArrayList<TagsData> getData() {
		return data;
	}

	public void setData(ArrayList<TagsData> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// lifelimit, size, offset, status and statuscode are not declared here, so they come from
		// BaseCacheModel.
		return "TypeListModel [data=" + dataToVerboseString() + ", lifelimit="
				+ lifelimit + ", size=" + size + ", offset=" + offset
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}

	public String dataToVerboseString() {
		StringBuilder sb = new StringBuilder();

		sb.append("{");
		// Iterates the list given to setData; with no list set, only the braces are written. Entries are
		// concatenated with no separator.
		if(data != null){
			for(TagsData d : data){
				sb.append(d.toVerboseString());
			}
		}
		sb.append("}");

		return sb.toString();
	}

	public static class TagsData {
		private String id;
		private String name;
		private String pathname;
		private int display_level;
		private List<TagsData> children;
		private String title;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * 
		 * @return title or name or last pathname
		 */
		public String getDisplayName(){
			// The pathname branch reads the raw field, not the encoded getter: with no title or
			// name, pathname "shop.tops.shirts" gives "shirts".
			if(title != null){
				return title;
			}
			else if(name != null){
				return name;
			}
			else if(pathname != null){
				String[] pathnames = pathname.split("\\.");
				return pathnames[pathnames.length - 1];
			}
			else {
				return "";
			}
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPathname() {
			String encodePathName;
			// A null pathname stays null; otherwise the result is form-encoded UTF-8, so "a b/c"
			// becomes "a+b%2Fc" while dots pass through unchanged.
			try {
				encodePathName = (pathname != null) ? URLEncoder.encode(pathname, "utf-8") : pathname;
			} catch (UnsupportedEncodingException e) {
				encodePathName = pathname;
			}
			return encodePathName;
		}

		public void setPathname(String pathname) {
			this.pathname = pathname;
		}

		public int getDisplay_level() {
			return display_level;
		}

		public void setDisplay_level(int display_level) {
			this.display_level = display_level;
		}

		public List<TagsData> getChildren() {
			return children;
		}

		public List<TagsData> getChildrenSorted() {
			// Copies into a new list so the stored children keep their order; children must be set
			// first, because addAll on null throws NullPointerException.
			List<TagsData> tgList = new ArrayList<TagsData>();
			tgList.addAll(children);
			// Collections.sort is stable, so children with equal display_level keep their relative
			// order.
			Collections.sort(tgList, new TgasComparator());
			return tgList;
		}

		public void setChildren(List<TagsData> children) {
			this.children = children;
		}

		@Override
		public String toString() {
			return name;
		}

		public String toVerboseString() {
			return "ShopData [id=" + id + ", name=" + name + ", pathname="
					+ pathname + ", display_level=" + display_level + ", children="
					+ children + ", title=" + title + "]";
		}

		private class TgasComparator implements Comparator<TagsData> {
			public int compare(TagsData obj0, TagsData obj1) {
				// Orders by ascending display_level: levels 3 and 1 give 2, so the level-1 child
				// sorts first.
				return obj0.getDisplay_level() - obj1.getDisplay_level();
			}
		}
	}
}
