/*
 * Holds a cached list of snap entries on top of BaseCacheModel's cache fields, with a short
 * toString for each entry and verbose dumps for logging. SnapData extends ContentData with author,
 * like count and linked products. SnapData and ProductForSnap are non-static inner classes, so
 * each instance belongs to an enclosing instance.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

public class SnapListModel extends BaseCacheModel {
	
	private ArrayList<SnapData> data;
	

	public ArrayList<SnapData> getData() {
		return data;
	}

	public void setData(ArrayList<SnapData> data) {
		this.data = data;
	}


	@Override
	public String toString() {
		// Checks data for null first, because dataToVerboseString iterates it without a check.
		return "SnapListModel [data=" + (data == null ? "null" : dataToVerboseString()) + ", lifelimit=" + lifelimit
				+ ", size=" + size + ", offset=" + offset + ", status=" + status
				+ ", statuscode=" + statuscode + "]";
	}

	/**
	 * Requires a non-null list; entries are joined inside braces with no separator, and an empty
	 * list gives "{}".
	 */
	public String dataToVerboseString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for(SnapData item : data) {
			sb.append(item.toVerboseString()); 
		}
		sb.append("}");
		return sb.toString();
	}

	public class SnapData extends ContentData{
		private String author_name;
		private long like_count;
		private ArrayList<ProductForSnap> using_to;


		public String getAuthor_name() {
			return author_name;
		}

		public void setAuthor_name(String author_name) {
			this.author_name = author_name;
		}

		public long getLike_count() {
			return like_count;
		}

		public void setLike_count(long like_count) {
			this.like_count = like_count;
		}

		public ArrayList<ProductForSnap> getUsing_to() {
			return using_to;
		}

		public void setUsing_to(ArrayList<ProductForSnap> using_to) {
			this.using_to = using_to;
		}

		@Override
		public String toString() {
			// Returns only the inherited title, which may be null, so anything that renders the
			// entry through toString shows just that.
			return this.title;
		}

		public String toVarboseString() {
			return "SnapData [author_name=" + author_name + ", like_count="
					+ like_count + ", brands=" + brands + ", like=" + like
					+ ", liked=" + liked + ", id=" + id + ", type=" + type
					+ ", content=" + content + ", title=" + title
					+ ", brands=" + brands + ", images=" + images + ", links="
					+ links + ", public_at=" + public_at + "]";
		}
		public class ProductForSnap {
			private String id;
			private String name;
			private String resource;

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

			public String getResource() {
				return resource;
			}

			public void setResource(String resource) {
				this.resource = resource;
			}
		}
	}
}
