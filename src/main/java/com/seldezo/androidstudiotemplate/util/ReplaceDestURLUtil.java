/*
 * Rewrites each quoted href or src value of an HTML fragment to an absolute URL resolved against
 * baseURL, then scans the rewritten text for img src values and keeps them, in page order, as
 * ImageData. All the work happens once in the constructor; the getters only return its results.
 */
package com.seldezo.androidstudiotemplate.util;

import com.seldezo.androidstudiotemplate.model.ImageData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves every href/src of an HTML fragment against a base URL and collects its images.
 */
public class ReplaceDestURLUtil {

    /**
     * Group 1 is the attribute with its equals sign, group 2 the quote, group 3 the value up to
     * the matching quote; unquoted values are not matched.
     */
    private static final Pattern LINK = Pattern.compile("(\\b(?:href|src)\\s*=\\s*)([\"'])(.*?)\\2", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG_SRC = Pattern.compile("<img\\b[^>]*?\\bsrc\\s*=\\s*([\"'])(.*?)\\1", Pattern.CASE_INSENSITIVE);

    private final String mAfterContent;
    private final List<ImageData> mImages = new ArrayList<>();

    public ReplaceDestURLUtil(String html, String baseURL) {
        // Null HTML gives empty content and no images.
        if (html == null) {
            mAfterContent = "";
            return;
        }
        Matcher m = LINK.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String dest = m.group(3);
            try {
                // A relative value such as img/a.png resolves against the base's directory, and a
                // value that is already absolute keeps its own host.
                dest = new URL(new URL(baseURL), dest).toString();
            } catch (MalformedURLException e) {
                // 解決できない場合は元のまま
            }
            // quoteReplacement keeps a $ or backslash in the URL from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2) + dest + m.group(2)));
        }
        m.appendTail(sb);
        mAfterContent = sb.toString();

        // Runs on the rewritten text, so the collected image URLs are already resolved.
        Matcher img = IMG_SRC.matcher(mAfterContent);
        while (img.find()) {
            ImageData image = new ImageData();
            image.setUrl(img.group(2));
            mImages.add(image);
        }
    }

    public String getAfterContent() {
        return mAfterContent;
    }

    public List<ImageData> getImages() {
        return mImages;
    }
}
