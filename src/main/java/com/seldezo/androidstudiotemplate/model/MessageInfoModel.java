/*
 * Wraps the unread message count under data. The count is a primitive int, so a missing value
 * reads as 0, while a missing data object leaves getData null.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

/**
 * The message summary behind the message tab's badge.
 */
public class MessageInfoModel extends BaseCacheModel {
	private MessageInfoData data;

	public MessageInfoData getData() {
		return data;
	}

	public void setData(MessageInfoData data) {
		this.data = data;
	}

	public class MessageInfoData {
		private int unreadCount;

		public int getUnreadCount() {
			return unreadCount;
		}

		public void setUnreadCount(int unreadCount) {
			this.unreadCount = unreadCount;
		}
	}
}
