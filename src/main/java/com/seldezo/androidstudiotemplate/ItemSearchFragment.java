/*
 * Shows a keyword box under a header with a back button, and turns either the keyboard's action
 * key or the send button into one search. search() hides the keyboard and builds the arguments of
 * an ItemGridFragment in search mode, with the encoded keyword as its condition. It then pushes
 * that grid as a sub fragment, with a stack entry carrying the same arguments.
 */
package com.seldezo.androidstudiotemplate;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quanovo.libv2.activity.EFBaseActivity;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.SetTypeFaceUtil;

/**
 * アイテム検索。アイテム詳細のヘッダーの検索ボタンから名前で開かれ、入力したキーワードを検索条件
 * ("keyword=...") として ItemGridFragment の検索モードに渡す
 */
public class ItemSearchFragment extends EFBaseCustomFragment {

    private EditText mKeyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_search, container, false);
        SetTypeFaceUtil.setSANS_SERIF(view);

        TextView title = (TextView) view.findViewById(R.id.header_text_title);
        title.setVisibility(View.VISIBLE);
        title.setText("アイテム検索");
        view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        setColorForHeaderButtonBack(view);

        mKeyword = (EditText) view.findViewById(R.id.item_search_keyword);
        mKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor actions from the soft keyboard arrive with a null event, while the Enter
                // key sends both a down and an up event. Letting only null or ACTION_DOWN through
                // searches once per press.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                }
                // Every action is consumed, including the skipped ACTION_UP.
                return true;
            }
        });
        view.findViewById(R.id.item_search_button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // アイテム詳細と同じくタブメニューは隠す
        ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
    }

    private void search() {
        hideKeyboard(mKeyword);
        // Whitespace is trimmed before encoding, so " red bag " becomes keyword=red%20bag.
        Bundle args = new Bundle();
        args.putString("extra_mode", ItemGridFragment.MODE_SEARCH);
        // 条件はそのままグリッドのリクエストに付くので、値はここでエンコードする
        args.putString(ItemGridFragment.EXTRAS_SEARCH, "keyword=" + Uri.encode(mKeyword.getText().toString().trim()));
        // メニューを隠すとグリッドに戻るボタンが出る
        args.putBoolean(ItemGridFragment.EXTRAS_SHOW_MENU, false);
        Fragment grid = new ItemGridFragment();
        grid.setArguments(args);
        // The stack entry is keyed by the grid's simple class name and keeps the same arguments as
        // the fragment.
        showSubFragment(grid, new StackEntry(grid.getClass().getSimpleName(), args));
    }
}
