package com.seldezo.androidstudiotemplate.model;

/**
 * Cached news list; data is a list of ContentData.
 */
public class NewsListModel extends BaseContentListModel {
}
