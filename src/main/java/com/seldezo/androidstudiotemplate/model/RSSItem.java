/*
 * Builds one RSS entry from a parsed element model. Each field is taken from the first tag in its
 * list that has a value, and the link is resolved against the feed's base URL. The description is
 * rewritten by ReplaceDestURLUtil, which also supplies the image list, and a copy with its tags
 * removed is kept for display. As a NewIconShowable, the entry uses the path of its link as its id
 * and takes its dates from the publication date text.
 */
package com.seldezo.androidstudiotemplate.model;

import com.seldezo.androidstudiotemplate.util.ReplaceDestURLUtil;
import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.model.RSSElementModel;
import com.quanovo.libv2.util.ISO8601Parser;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RSSItem implements NewIconShowable{
	
    /**
     * Each array lists tag names tried in order, and the first one with a non-null value wins.
     */
    private static final String[] title_tags = {
        "title"
    };
    private static final String[] link_tags = {
        "link"
    };
    private static final String[] description_tags = {
        "description"
    };
    private static final String[] publisher_tags = {
        "dc:publisher"
    };
    private static final String[] creator_tags = {
        "dc:creator"
    };
    /**
     * dc:date is checked before pubDate, so an item that carries both uses dc:date.
     */
    private static final String[] date_tags = {
        "dc:date", "pubDate"
    };
    
    
    private URL baseURL;
	
	/**
	 * Set only through setUrl; getId falls back to it when the link cannot be parsed.
	 */
	private String url;
    private String title;
    private String link;
    private String description;
    private String descriptionTagRemover;
    private List<ImageData> images;
    private String publisher;
    private String creator;
    private String pubDate;
    
    public RSSItem(RSSElementModel model, String baseURL){
    	title       = getText(title_tags, model);
        link        = getDestURL(getText(link_tags, model), baseURL);
        description = getText(description_tags, model);
        // The images are taken from the same ReplaceDestURLUtil that rewrites the description, so
        // both reflect the same input.
        ReplaceDestURLUtil tempReplace = new ReplaceDestURLUtil(description, baseURL);
        description = tempReplace.getAfterContent();
        // The non-greedy pattern removes each tag on its own; for example "<p>Hi <b>you</b></p>"
        // becomes "Hi you". The setters do not recompute this copy or the images.
        descriptionTagRemover = description.replaceAll("<.+?>",""); 
        images = tempReplace.getImages();
        publisher   = getText(publisher_tags, model);
        creator     = getText(creator_tags, model);
        pubDate     = getText(date_tags, model);
    }
    
    /**
     * Returns the value of the first listed tag that is present, or null when none of them is.
     */
    private String getText(String[] tagNames, RSSElementModel model) {
        String ret = null;
        for (String tag : tagNames) {
            ret = model.getElementValue(tag);
            if (ret != null) {
                break;
            }
        }
        return ret;
    }
    
    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the link
     */
    public String getLink() {
        return link;
    }

    /**
     * @param link the link to set
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the publisher
     */
    public String getPublisher() {
        return publisher;
    }

    /**
     * @param publisher the publisher to set
     */
    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }


	/**
     * @return the creator
     */
    public String getCreator() {
        return creator;
    }

    /**
     * @param creator the creator to set
     */
    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * @return the pubDate
     */
    public String getPubDate() {
        return pubDate;
    }

    /**
     * @param pubDate the pubDate to set
     */
    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * Locale.US lets English day and month names parse on any device locale.
     */
    public Date getPubDateInDate() {
        // The value is parsed as RFC 822 when it has that form, otherwise as ISO 8601.
        if (pubDate != null) {
            try {
                return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate.trim());
            } catch (ParseException e) {
                // Not in RFC 822 form
            }
        }
        // Reached when pubDate is null or does not match the RFC 822 pattern.
        return ISO8601Parser.parse(pubDate);
    }

	
	/**
     * @return the images
     */
    public List<ImageData> getImages() {
        return images;
    }

    /**
     * @param images the images to set
     */
    public void setImages(List<ImageData> images) {
        this.images = images;
    }

    public String getDescriptionHtmlTagRemover() {
        return descriptionTagRemover;
    }

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	
	@Override
    public String getId() {
        String id = null;
        URL fullURL;
        try {
            fullURL = new URL(this.getLink());
            id = fullURL.getPath();
        } catch (MalformedURLException e) {
            id = url;
        }
        return id;
    }

    @Override
    public String getCreated_at() {
        return getPubDate();
    }

    @Override
    public Date getPublicAtOrCreatedAtInDate() {
        return getPubDateInDate();
    }

    @Override
    public String toVerboseString() {
        return "RSSItem [id=" + getLink() + ", title=" + title + ", link="
                + link + ", description=" + description + ", publisher="
                + publisher + ", creator=" + creator + ", upDate="
                + pubDate + "]";
    }
    
    /**
     * Resolves a relative link against the base URL, so a base ending in "/feed/" and the link
     * "item1" give a URL ending in "/feed/item1". If the base cannot be parsed, the link is
     * returned unchanged.
     */
    private String getDestURL(String link, String baseURL){
        try{
            URL sourceURL = new URL(baseURL);
            link = (new URL(sourceURL, link)).toString();
        }catch (MalformedURLException e) {
            // 解決できない場合は元のリンクのまま
        }
        
        return link;
    }
}
