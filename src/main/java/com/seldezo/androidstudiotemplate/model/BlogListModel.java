package com.seldezo.androidstudiotemplate.model;

/**
 * Cached blog list; data is a list of ContentData.
 */
public class BlogListModel extends BaseContentListModel {
}
