package com.seldezo.androidstudiotemplate.model;

/**
 * One entry of a content's belonging_to list (the company or group it belongs to). Nothing in the
 * app reads its keys, so the decoder skips them.
 */
public class Belonging_to {
}
