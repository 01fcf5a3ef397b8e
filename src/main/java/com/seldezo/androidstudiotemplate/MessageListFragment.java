package com.seldezo.androidstudiotemplate;

import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;

// Work in progress: its issue fills this screen in.
public class MessageListFragment extends EFBaseCustomFragment {
	public void showMessageFromPush(String resourceId) {
	}
}
