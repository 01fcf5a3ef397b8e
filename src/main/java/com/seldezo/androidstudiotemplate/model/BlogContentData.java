/*
 * Holds one blog entry: identifiers, text, date strings, flags and lists of images, brands, links,
 * shops, tags and products, with plain getters and setters. Date strings become Date objects only
 * on request, through ISO8601Parser or a day-only pattern, and null or empty strings give null.
 * The tag helpers report whether any tag matches a pathname exactly or by prefix, both ignoring
 * case. toVerboseString gives a debug dump of selected fields.
 */
package com.seldezo.androidstudiotemplate.model;

import com.seldezo.androidstudiotemplate.model.ShopListModel.ShopData;
import com.seldezo.androidstudiotemplate.model.TagsListModel.TagsData;
import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.util.ISO8601Parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BlogContentData implements ContentModelMarker, NewIconShowable {

    protected String id;

    protected String shortid;

    protected String url;

    protected String type;

    protected String content;

    protected String content_summary;

    protected String title;

    protected String name;

    protected String product_name;

    protected ArrayList<ImageData> images;

    protected ArrayList<Belonging_to> belonging_to;

    protected ArrayList<ProductData> related_items;

    protected ArrayList<BrandData> brands;

    protected ArrayList<LinkData> links;

    protected ArrayList<ShopData> shops;

    /**
     * The three date fields are kept as raw strings; the InDate getters parse them again on each
     * call.
     */
    protected String updated_at;

    protected String public_at;

    protected String created_at;

    /**
     * A primitive, so it reads 0 when never set.
     */
    protected int sell_price;

    /**
     * These flags are boxed and can be null; assigning a getter's result to a primitive boolean
     * then throws NullPointerException.
     */
    protected Boolean like;

    protected Boolean liked;

    protected Boolean follow;

    protected Boolean followed;

    protected String properties;

    protected ArrayList<TagsData> tags;

    /**
     * Holds the same element type as BlogProductModel's data list.
     */
    protected ArrayList<BlogProductData> using_to;



    public ArrayList<BlogProductData> getUsing_to() {
        return using_to;
    }

    public void setUsing_to(ArrayList<BlogProductData> using_to) {
        this.using_to = using_to;
    }

    public String getShortid() {
        return shortid;
    }

    public void setShortid(String shortid) {
        this.shortid = shortid;
    }

    /**
     * Compares against every tag ignoring case, so "news" matches a tag "NEWS"; null tags give
     * false, and a tag with a null pathname throws NullPointerException.
     */
    public boolean hasTagWithPathname(final String pathname) {
        boolean result = false;
        if (this.tags != null) {
            for (final TagsData tag : this.tags) {
                if (tag.getPathname().equalsIgnoreCase(pathname)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean hasTagWithPathnamePrefix(final String pathnamePrefix) {
        // Both sides are lowercased with the default locale, so prefix "Staff" matches a pathname
        // "staff/x"; a null prefix throws before any tag is checked.
        final String lowerPathnamePrefix = pathnamePrefix.toLowerCase(Locale.getDefault());
        boolean result = false;
        if (this.tags != null) {
            for (final TagsData tag : this.tags) {
                if (tag.getPathname().toLowerCase(Locale.getDefault()).startsWith(lowerPathnamePrefix)) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public Date getUpdatedAtInDate() {
        // Both null and "" give null without calling the parser.
        return this.updated_at != null && !"".equals(this.updated_at) ? ISO8601Parser.parse(this.updated_at) : null;
    }

    @Override
    public Date getPublicAtInDate() {
        return this.public_at != null && !"".equals(this.public_at) ? ISO8601Parser.parse(this.public_at) : null;
    }

    public Date getCreatedAtInDate() {
        return this.created_at != null && !"".equals(this.created_at) ? ISO8601Parser.parse(this.created_at) : null;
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
    public String getContent() {
        return this.content;
    }

    @Override
    public void setContent(final String content) {
        this.content = content;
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
    public String getType() {
        return this.type;
    }

    @Override
    public void setType(final String type) {
        this.type = type;
    }

    @Override
    public ArrayList<ImageData> getImages() {
        return this.images;
    }

    @Override
    public void setImages(final ArrayList<ImageData> image) {
        this.images = image;
    }

    @Override
    public ArrayList<BrandData> getBrands() {
        return this.brands;
    }

    @Override
    public void setBrands(final ArrayList<BrandData> brand) {
        this.brands = brand;
    }

    @Override
    public ArrayList<LinkData> getLinks() {
        return this.links;
    }

    @Override
    public void setLinks(final ArrayList<LinkData> link) {
        this.links = link;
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
    public String getUpdated_at() {
        return this.updated_at;
    }

    @Override
    public void setUpdated_at(final String updated_at) {
        this.updated_at = updated_at;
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

    public Boolean isFollow() {
        return this.follow;
    }

    public void setFollow(final Boolean follow) {
        this.follow = follow;
    }

    public Boolean isFollowed() {
        return this.followed;
    }

    public void setFollowed(final Boolean followed) {
        this.followed = followed;
    }

    public String getProperties() {
        return this.properties;
    }

    public void setProperties(final String properties) {
        this.properties = properties;
    }

    /**
     * Returns only the title, which may be null.
     */
    @Override
    public String toString() {
        return this.title;
    }

    public ArrayList<TagsData> getTags() {
        return this.tags;
    }

    public void setTags(final ArrayList<TagsData> tags) {
        this.tags = tags;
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
    public ArrayList<Belonging_to> getBelonging_to() {
        return this.belonging_to;
    }

    @Override
    public void setBelonging_to(final ArrayList<Belonging_to> belonging_to) {
        this.belonging_to = belonging_to;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Covers id, type, content, title, the image, brand, link and shop lists, public_at,
     * created_at, like, liked and properties; other fields are left out.
     */
    @Override
    public String toVerboseString() {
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
        builder.append(", properties=").append(this.properties);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public Date getPublicAtOrCreatedAtInDate() {
        Date result = this.getPublicAtInDate();
        if (result == null) {
            result = this.getCreatedAtInDate();
        }
        return result;
    }

    /**
     * Parses only the leading year-month-day part, because SimpleDateFormat.parse ignores trailing
     * text, so a full timestamp gives midnight of that day in the default time zone and its time
     * and offset are dropped. A string that does not start with that pattern prints a stack trace
     * and returns null.
     */
    public Date getPublicAtInDateOnlyDay() {
        Date returnDate = null;
        if (this.public_at != null && !"".equals(this.public_at)) {
            // Built on each call, with the default locale.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                returnDate = sdf.parse(this.public_at);
            }catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return returnDate;
    }
}
