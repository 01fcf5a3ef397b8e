package com.seldezo.androidstudiotemplate.base;

import android.os.Bundle;

import com.quanovo.libv2.fragment.EFBaseFragment;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.ItemDetailModel;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.SnapListModel;

import java.util.ArrayList;

/**
 * One screen of the sub-screen stack: the fragment's simple class name, its arguments and the
 * data handed to it. The holder (TopActivity) creates the fragment by name when it is shown.
 */
public class StackEntry {

    public interface StackEntryHolder {
        void addSubFragment(StackEntry stackEntry);

        void popAllSubFragments();

        void popSubFragment();

        void showSubFragment(StackEntry stackEntry, boolean forward);

        StackEntry getStackEntry(int position);

        String getActivityClassName();

        String getBottomFragmentName();
    }

    public String fragmentName;
    public Bundle params;
    // 設定されていればこのインスタンスを表示する
    public EFBaseFragment fragment;
    // 戻って表示したときは再読み込みしない
    public boolean doNotReload;

    public ContentData blogData;
    public ArrayList<ItemListModel.ItemData> itemList;
    public ArrayList<SnapListModel.SnapData> snapList;
    public ItemDetailModel itemDetail;

    public StackEntry(String fragmentName, Bundle params) {
        this.fragmentName = fragmentName;
        this.params = params != null ? params : new Bundle();
    }
}
