package com.seldezo.androidstudiotemplate.base;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows each hold several cells (cellResId.length per row). Data is added one
 * item at a time; indexOf gives an item's position in the flat data list.
 */
public abstract class EFCellAdapter<T> extends ArrayAdapter<EFCellAdapter.CellDatas<T>> {

    /**
     * The items of one row, at most the number of cells.
     */
    public static class CellDatas<T> {
        private final ArrayList<T> mCells = new ArrayList<>();

        // 行の i 番目のデータ、なければ null
        public T getCellData(int i) {
            return i < mCells.size() ? mCells.get(i) : null;
        }
    }

    private final int mCellCount;
    private final ArrayList<T> mDatas = new ArrayList<>();

    public EFCellAdapter(Context context, int resource, int[] cellResId) {
        super(context, resource);
        mCellCount = cellResId.length;
    }

    public void addData(T data) {
        if (mDatas.size() % mCellCount == 0) {
            add(new CellDatas<T>());
        }
        getItem(getCount() - 1).mCells.add(data);
        mDatas.add(data);
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public int getDatasCount() {
        return mDatas.size();
    }

    public int indexOf(T data) {
        return mDatas.indexOf(data);
    }

    @Override
    public void clear() {
        mDatas.clear();
        super.clear();
    }
}
