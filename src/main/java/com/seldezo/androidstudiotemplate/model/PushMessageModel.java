package com.seldezo.androidstudiotemplate.model;

/**
 * A push message's payload: its id (acknowledged to the server), the content it points at and
 * the text to show.
 */
public class PushMessageModel {
	private String pushid;
	private String resource_id;
	private String alert;

	public String getPushid() {
		return pushid;
	}

	public void setPushid(String pushid) {
		this.pushid = pushid;
	}

	public String getResource_id() {
		return resource_id;
	}

	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}
}
