/*
 * Lists the getters and setters that a content entry offers, so screens can read ContentData or
 * its subclasses without knowing the class. The three InDate methods give Date forms of the string
 * dates; ContentData returns null from them when the string is null or empty. created_at has a
 * getter only, and likes and tags are left out of this contract.
 */
package com.seldezo.androidstudiotemplate.model;

import com.seldezo.androidstudiotemplate.model.ShopListModel.ShopData;

import java.util.ArrayList;
import java.util.Date;

/**
 * What NewsAdapter and the content screens read from a content entry, whether it is a plain
 * ContentData or a BlogContentData.
 */
public interface ContentModelMarker {

    Date getUpdatedAtInDate();

    Date getPublicAtInDate();

    /**
     * In ContentData this is the public_at date, or the created_at date when the first is null.
     */
    Date getPublicAtOrCreatedAtInDate();

    String getId();

    void setId(String id);

    String getContent();

    void setContent(String content);

    String getTitle();

    void setTitle(String title);

    String getName();

    void setName(String name);

    String getType();

    void setType(String type);

    ArrayList<ImageData> getImages();

    void setImages(ArrayList<ImageData> images);

    ArrayList<BrandData> getBrands();

    void setBrands(ArrayList<BrandData> brands);

    ArrayList<LinkData> getLinks();

    void setLinks(ArrayList<LinkData> links);

    ArrayList<ShopData> getShops();

    void setShops(ArrayList<ShopData> shops);

    String getUpdated_at();

    void setUpdated_at(String updated_at);

    String getPublic_at();

    void setPublic_at(String public_at);

    String getCreated_at();

    String getContent_summary();

    void setContent_summary(String content_summary);

    ArrayList<Belonging_to> getBelonging_to();

    void setBelonging_to(ArrayList<Belonging_to> belonging_to);

    /**
     * Full debug text, because ContentData.toString returns only the title.
     */
    String toVerboseString();
}
