// Stand-in for Umeng share's UMWeb: a link to share with its title, description and thumbnail.
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;
    private UMImage thumb;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return title + ": " + url;
    }
}
