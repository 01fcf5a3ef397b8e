package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

/**
 * The answer behind NewsDetailFragment's HTML wrapper listener, which nothing requests yet; no
 * member of it is read.
 */
public class HTMLWrapperModel extends BaseCacheModel {
}
