package com.seldezo.androidstudiotemplate;

import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;

// Work in progress: its issue fills this screen in.
public class StockVariationListFragment extends EFBaseCustomFragment {
}
