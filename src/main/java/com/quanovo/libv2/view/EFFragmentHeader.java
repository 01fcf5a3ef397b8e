package com.quanovo.libv2.view;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The header of a fragment's view. The fragments wire their header buttons themselves in
 * onCreateView, so this only keeps the root view (null-tolerant) and the fragment together.
 */
public class EFFragmentHeader
{
	private final View mRoot;
	private final Fragment mFragment;

	public EFFragmentHeader(View root, Fragment fragment) {
		mRoot = root;
		mFragment = fragment;
	}
}
