package com.quanovo.libv2.model;

import com.quanovo.libv2.util.ISO8601Parser;

import java.util.Date;

/**
 * The answer of GET /needtoupdate: whether this version must be updated, where to, and when the
 * server last asked clients to flush their caches.
 */
public class NeedToUpdateResponseModel extends BaseCacheModel
{
	private NeedToUpdateData data;

	public NeedToUpdateData getData() {
		return data;
	}

	public void setData(NeedToUpdateData data) {
		this.data = data;
	}

	public static class NeedToUpdateData
	{
		private boolean needtoupdate;
		private String updateurl;
		private String cache_last_flash;

		public boolean isNeedtoupdate() {
			return needtoupdate;
		}

		public void setNeedtoupdate(boolean needtoupdate) {
			this.needtoupdate = needtoupdate;
		}

		public String getUpdateurl() {
			return updateurl;
		}

		public void setUpdateurl(String updateurl) {
			this.updateurl = updateurl;
		}

		public String getCache_last_flash() {
			return cache_last_flash;
		}

		public void setCache_last_flash(String cache_last_flash) {
			this.cache_last_flash = cache_last_flash;
		}

		/**
		 * The epoch (new Date(0)) when the server sends no parsable date, never null.
		 */
		public Date getCacheLastFlashInDate() {
			Date d = ISO8601Parser.parse(cache_last_flash);
			return d != null ? d : new Date(0);
		}
	}
}
