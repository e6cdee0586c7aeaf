// Stand-in for ogtagparser (com.github.anandwana001:ogtagparser, not served by the registry):
// the Open Graph tags read from a page.
package com.anandwana001.ogtagparser;

public class LinkSourceContent {
    String ogTitle = "";
    String ogDescription = "";
    String images = "";
    String ogUrl = "";

    public String getOgTitle() {
        return ogTitle;
    }

    public String getOgDescription() {
        return ogDescription;
    }

    /** The og:image URL, or "" when the page has none. */
    public String getImages() {
        return images;
    }

    public String getOgUrl() {
        return ogUrl;
    }
}
