package com.seldezo.androidstudiotemplate.util;

/**
 * The member server's answer to a login; it only tells the listener that the login went through,
 * and no key of it is read.
 */
public class ExtraServerTransportModel {
}
