/*
 * For one item, shows every variation of every product as colour, size and stock. The data is read
 * from an ItemDetailModel that was handed over, not fetched. onCreate takes the detail from the
 * holder's StackEntry when the fragment was rebuilt from the stack, otherwise from
 * ActivityBridgeData, and then clears that hand-off. onCreateView flattens the variations into a
 * plain ArrayAdapter and shows the empty message when there are none. It reuses the region-list
 * layout with the loading group hidden and pull-to-refresh off.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ItemDetailModel;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.ProductData;
import com.seldezo.androidstudiotemplate.model.Variation;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.SetTypeFaceUtil;

import java.util.ArrayList;

/**
 * 在庫一覧: アイテム詳細から渡されたアイテムの、全プロダクトのバリエーション（カラー・サイズ）とその在庫数
 */
public class StockVariationListFragment extends EFBaseCustomFragment {

    /**
     * Null when no detail was handed over; the title then stays empty and the list shows the empty
     * message.
     */
    private ItemListModel.ItemData mItemData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // スタックから作り直されたときはスタックのもの、そうでなければ受け渡し用のものを使う
        ItemDetailModel detail = fromStackEntry
                ? ((StackEntry.StackEntryHolder) mActivity).getStackEntry(stackEntryPosition).itemDetail
                : ActivityBridgeData.itemDetail;
        // Cleared on both paths, so the next screen that reads the hand-off does not pick up this
        // item.
        ActivityBridgeData.itemDetail = null;
        mItemData = detail != null ? detail.getData() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_regionlist, container, false);
        SetTypeFaceUtil.setSANS_SERIF(view);

        TextView title = (TextView) view.findViewById(R.id.header_text_title);
        title.setVisibility(View.VISIBLE);
        view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        setColorForHeaderButtonBack(view);
        // Nothing is requested here, so the loading group is hidden at once.
        view.findViewById(R.id.group_loading).setVisibility(View.GONE);

        ArrayList<Variation> variations = new ArrayList<Variation>();
        if (mItemData != null) {
            title.setText(mItemData.getProduct_name());
            if (mItemData.getProducts() != null) {
                // Variations are appended in product order. Example: product A with two and
                // product B with three give five rows; a product whose variation list is null adds
                // none.
                for (ProductData product : mItemData.getProducts()) {
                    if (product.getVariations() != null) {
                        variations.addAll(product.getVariations());
                    }
                }
            }
        }

        PullToRefreshListView list = (PullToRefreshListView) view.findViewById(R.id.fragment_shop_regionlist_list);
        list.setMode(PullToRefreshBase.Mode.DISABLED);
        list.setAdapter(new ArrayAdapter<Variation>(getActivity(), R.layout.list_row_simple_allow, variations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only newly inflated rows need the arrow hidden; recycled rows already have it
                // hidden.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_row_simple_allow, parent, false);
                    convertView.findViewById(R.id.list_row_simple_arrow_icon).setVisibility(View.GONE);
                }
                Variation v = getItem(position);
                // 例: "white / M　在庫あり（3）"、在庫0は "在庫なし"
                ((TextView) convertView.findViewById(R.id.list_row_simple_allow_text)).setText(v.getColor() + " / " + v.getSize() + "　"
                        + (v.getStock_quantity() > 0 ? "在庫あり（" + v.getStock_quantity() + "）" : "在庫なし"));
                return convertView;
            }
        });

        // Checked only once, at view creation, because the list contents never change afterwards.
        if (variations.isEmpty()) {
            view.findViewById(R.id.body_empty).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.body_empty_text)).setText(R.string.warning_empty);
        }
        return view;
    }
}
