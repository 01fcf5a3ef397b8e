/*
 * Holds a cached list of ContentData entries on top of BaseCacheModel's inherited status and
 * paging fields, with a debug string that expands each entry.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

public class BaseContentListModel extends BaseCacheModel
{
    private ArrayList<ContentData> data;
    public ArrayList<ContentData> getData() {
        return data;
    }
    public void setData(ArrayList<ContentData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints "null" for an unset list, because dataToVerboseString would throw iterating it.
        return "NewsListModel [data=" + (data == null ? "null" : dataToVerboseString()) + ", lifelimit=" + lifelimit + ", size=" + size + ", offset=" + offset + ", status=" + status
                + ", statuscode=" + statuscode + "]";
    }

    public String dataToVerboseString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Entries are joined with no separator; an empty list yields "{}".
        for (ContentData d : data) {
            sb.append(d.toVerboseString());
        }
        sb.append("}");

        return sb.toString();
    }

}
