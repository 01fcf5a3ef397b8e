/*
 * Holds one usage log as plain string fields that stay null until set, except timestamp, which is
 * fixed when the object is created. getAllMap copies thirteen of the fields into a new map under
 * the log server's key names. The screen tag and the four event fields never enter that map and
 * are read only through their getters.
 */
package com.seldezo.androidstudiotemplate.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * One usage log, built by SendLogModelBuilder and sent by EverforthSendLog: the user-action
 * fields go to the log server (getAllMap), the screen tag and event fields to analytics.
 */
public class SendLogModel {
	/**
	 * When the log was made, as yyyyMMddHHmmss: the TSV form of a log drops every ':'.
	 */
	private String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	private String kind;
	private String mediaContext;
	private String mediaContextQualifier;
	private String triggerOperation;
	private String resource;
	private String resourceId;
	private String resourceName;
	private String resourceFilter;
	private String mediator;
	private String mediatorId;
	private String mediatorName;
	private String indication;
	/**
	 * This field and the four event fields below are outside getAllMap, so a value set only here
	 * never reaches the log server.
	 */
	private String screenValueTag;
	private String eventCategory;
	private String eventAction;
	private String eventValueLabel;
	private String eventLinkLabel;

	/**
	 * The user-action fields under the log server's keys (EverforthSendLog.UA_*); unset ones map
	 * to null.
	 */
	public HashMap<String, String> getAllMap() {
		// A new map on each call, so a caller can change it without touching this log. Keys differ
		// from field names: resourceId goes under resourceid and mediaContext under media_context.
		HashMap<String, String> map = new HashMap<String, String>();
		// The value is the 14-digit string made at creation unless setTimestamp replaced it. For
		// example, a log made at 09:05:07 ends in 090507.
		map.put("timestamp", timestamp);
		map.put("kind", kind);
		map.put("media_context", mediaContext);
		map.put("media_context_qualifier", mediaContextQualifier);
		map.put("trigger_operation", triggerOperation);
		map.put("resource", resource);
		map.put("resourceid", resourceId);
		map.put("resourcename", resourceName);
		map.put("resource_filter", resourceFilter);
		map.put("mediator", mediator);
		map.put("mediatorid", mediatorId);
		map.put("mediatorname", mediatorName);
		map.put("indication", indication);
		// HashMap accepts null values, so an unset field is still an entry and the map always
		// holds thirteen keys.
		return map;
	}

	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * Replaces the creation-time value with no format check, and getAllMap passes whatever string
	 * is set unchanged.
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getMediaContext() {
		return mediaContext;
	}

	public void setMediaContext(String mediaContext) {
		this.mediaContext = mediaContext;
	}

	public String getMediaContextQualifier() {
		return mediaContextQualifier;
	}

	public void setMediaContextQualifier(String mediaContextQualifier) {
		this.mediaContextQualifier = mediaContextQualifier;
	}

	public String getTriggerOperation() {
		return triggerOperation;
	}

	public void setTriggerOperation(String triggerOperation) {
		this.triggerOperation = triggerOperation;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceFilter() {
		return resourceFilter;
	}

	public void setResourceFilter(String resourceFilter) {
		this.resourceFilter = resourceFilter;
	}

	public String getMediator() {
		return mediator;
	}

	public void setMediator(String mediator) {
		this.mediator = mediator;
	}

	public String getMediatorId() {
		return mediatorId;
	}

	public void setMediatorId(String mediatorId) {
		this.mediatorId = mediatorId;
	}

	public String getMediatorName() {
		return mediatorName;
	}

	public void setMediatorName(String mediatorName) {
		this.mediatorName = mediatorName;
	}

	public String getIndication() {
		return indication;
	}

	public void setIndication(String indication) {
		this.indication = indication;
	}

	public String getScreenValueTag() {
		return screenValueTag;
	}

	public void setScreenValueTag(String screenValueTag) {
		this.screenValueTag = screenValueTag;
	}

	public String getEventCategory() {
		return eventCategory;
	}

	public void setEventCategory(String eventCategory) {
		this.eventCategory = eventCategory;
	}

	public String getEventAction() {
		return eventAction;
	}

	public void setEventAction(String eventAction) {
		this.eventAction = eventAction;
	}

	public String getEventValueLabel() {
		return eventValueLabel;
	}

	public void setEventValueLabel(String eventValueLabel) {
		this.eventValueLabel = eventValueLabel;
	}

	public String getEventLinkLabel() {
		return eventLinkLabel;
	}

	public void setEventLinkLabel(String eventLinkLabel) {
		this.eventLinkLabel = eventLinkLabel;
	}
}
