/*
 * Keeps one content entry with fields named as in the server's answer, so subclasses and the
 * decoder can reach them directly. Dates stay as strings; each InDate getter runs its string
 * through toDate, and getPublicAtOrCreatedAtInDate combines two of them. Most getters and setters
 * implement ContentModelMarker, so screens can read any subclass through that interface. The like
 * flags and tags sit only on this class.
 */
package com.seldezo.androidstudiotemplate.model;

import com.seldezo.androidstudiotemplate.model.ShopListModel.ShopData;
import com.seldezo.androidstudiotemplate.model.TagsListModel.TagsData;
import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.util.ISO8601Parser;

import java.util.ArrayList;
import java.util.Date;

/**
 * A content entry of the news, blog, home and free-content answers, and the base of SnapData,
 * ItemData and CouponData. Dates are kept as the server's ISO 8601 strings and parsed on each
 * call to the InDate getters.
 */
public class ContentData implements ContentModelMarker, NewIconShowable {

    protected String id;

    protected String type;

    protected String title;

    protected String name;

    protected String content;

    protected String content_summary;

    /**
     * ISO 8601 text or null. It is returned raw by getPublic_at and as a Date by
     * getPublicAtInDate, which getPublicAtOrCreatedAtInDate tries first.
     */
    protected String public_at;

    /**
     * Read as a Date only as the fallback in getPublicAtOrCreatedAtInDate.
     */
    protected String created_at;

    protected String updated_at;

    /**
     * Boxed, so an answer without like information reads as null.
     */
    protected Boolean like;

    /**
     * Also boxed, so it is null when the answer has no like information.
     */
    protected Boolean liked;

    protected ArrayList<ImageData> images;

    protected ArrayList<BrandData> brands;

    protected ArrayList<ShopData> shops;

    protected ArrayList<LinkData> links;

    protected ArrayList<TagsData> tags;

    /**
     * Belonging_to declares no fields, so only the list's presence and size carry information.
     */
    protected ArrayList<Belonging_to> belonging_to;

    /**
     * Null or "" gives null without reaching the parser.
     */
    protected static Date toDate(final String iso8601) {
        // For example, toDate(null) and toDate("") both return null without parsing. Any other
        // string, even one made only of spaces, goes to ISO8601Parser.parse, and its result is
        // returned as is.
        return iso8601 != null && !"".equals(iso8601) ? ISO8601Parser.parse(iso8601) : null;
    }

    @Override
    public Date getUpdatedAtInDate() {
        return toDate(this.updated_at);
    }

    @Override
    public Date getPublicAtInDate() {
        return toDate(this.public_at);
    }

    /**
     * The date the NEW mark is counted from: public_at, or created_at when public_at is missing.
     */
    @Override
    public Date getPublicAtOrCreatedAtInDate() {
        // Falls back to created_at whenever the public date comes back null, whether public_at is
        // null, empty or parsed to null. For example, public_at "" with created_at set gives the
        // created_at date, and when both are missing the result is null.
        Date result = this.getPublicAtInDate();
        if (result == null) {
            result = toDate(this.created_at);
        }
        return result;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(final String id) {
        this.id = id;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public void setType(final String type) {
        this.type = type;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public void setContent(final String content) {
        this.content = content;
    }

    @Override
    public String getContent_summary() {
        return this.content_summary;
    }

    @Override
    public void setContent_summary(final String content_summary) {
        this.content_summary = content_summary;
    }

    @Override
    public String getPublic_at() {
        return this.public_at;
    }

    @Override
    public void setPublic_at(final String public_at) {
        this.public_at = public_at;
    }

    @Override
    public String getCreated_at() {
        return this.created_at;
    }

    public void setCreated_at(final String created_at) {
        this.created_at = created_at;
    }

    @Override
    public String getUpdated_at() {
        return this.updated_at;
    }

    @Override
    public void setUpdated_at(final String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Returns the boxed value, so a caller that uses it in a condition must check for null first
     * or unboxing throws.
     */
    public Boolean isLike() {
        return this.like;
    }

    public void setLike(final Boolean like) {
        this.like = like;
    }

    public Boolean isLiked() {
        return this.liked;
    }

    public void setLiked(final Boolean liked) {
        this.liked = liked;
    }

    /**
     * Returns the held list itself, so changes made through it show up in this entry.
     */
    @Override
    public ArrayList<ImageData> getImages() {
        return this.images;
    }

    @Override
    public void setImages(final ArrayList<ImageData> images) {
        this.images = images;
    }

    @Override
    public ArrayList<BrandData> getBrands() {
        return this.brands;
    }

    @Override
    public void setBrands(final ArrayList<BrandData> brands) {
        this.brands = brands;
    }

    @Override
    public ArrayList<ShopData> getShops() {
        return this.shops;
    }

    @Override
    public void setShops(final ArrayList<ShopData> shops) {
        this.shops = shops;
    }

    @Override
    public ArrayList<LinkData> getLinks() {
        return this.links;
    }

    @Override
    public void setLinks(final ArrayList<LinkData> links) {
        this.links = links;
    }

    /**
     * Not part of ContentModelMarker, so code that holds only the interface cannot reach the tags.
     */
    public ArrayList<TagsData> getTags() {
        return this.tags;
    }

    public void setTags(final ArrayList<TagsData> tags) {
        this.tags = tags;
    }

    @Override
    public ArrayList<Belonging_to> getBelonging_to() {
        return this.belonging_to;
    }

    @Override
    public void setBelonging_to(final ArrayList<Belonging_to> belonging_to) {
        this.belonging_to = belonging_to;
    }

    /**
     * Returns only the title, which may be null.
     */
    @Override
    public String toString() {
        return this.title;
    }

    @Override
    public String toVerboseString() {
        // Fields are appended in a fixed order. Lists print through their elements' toString, so
        // brands show names, images their url, links their title and shops their name.
        final StringBuilder builder = new StringBuilder();
        builder.append("ContentData [id=").append(this.id);
        builder.append(", type=").append(this.type);
        builder.append(", content=").append(this.content);
        builder.append(", title=").append(this.title);
        builder.append(", brands=").append(this.brands);
        builder.append(", images=").append(this.images);
        builder.append(", links=").append(this.links);
        builder.append(", shops=").append(this.shops);
        builder.append(", public_at=").append(this.public_at);
        builder.append(", created_at=").append(this.created_at);
        builder.append(", like=").append(this.like);
        builder.append(", liked=").append(this.liked);
        builder.append("]");
        return builder.toString();
    }
}
