package com.quanovo.libv2.model;

/**
 * The backend's answer envelope: status ("OK" on success), statuscode, lifelimit (how long the
 * answer may be served from the cache, in seconds), and the paging echo size/offset.
 */
public class BaseCacheModel
{
	protected int lifelimit;
	protected int size;
	protected int offset;
	protected String status;
	protected int statuscode;

	public int getLifelimit() {
		return lifelimit;
	}
	public void setLifelimit(int lifelimit) {
		this.lifelimit = lifelimit;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getStatuscode() {
		return statuscode;
	}
	public void setStatuscode(int statuscode) {
		this.statuscode = statuscode;
	}
}
