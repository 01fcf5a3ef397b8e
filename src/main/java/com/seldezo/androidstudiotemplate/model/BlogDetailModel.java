/*
 * Wraps a single BlogContentData as the data of a BaseCacheModel, from which it inherits the cache
 * fields printed by toString.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

public class BlogDetailModel extends BaseCacheModel {

    private BlogContentData data;

    public BlogContentData getData() {
        return this.data;
    }

    public void setData(final BlogContentData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // data must be set before toString runs, since its toVerboseString is called directly and
        // a null data throws NullPointerException.
        builder.append("BlogDetailModel [data=").append(this.data.toVerboseString());
        builder.append(", lifelimit=").append(this.lifelimit);
        builder.append(", size=").append(this.size);
        builder.append(", offset=").append(this.offset);
        builder.append(", status=").append(this.status);
        builder.append(", statuscode=").append(this.statuscode);
        builder.append("]");
        return builder.toString();
    }

}
