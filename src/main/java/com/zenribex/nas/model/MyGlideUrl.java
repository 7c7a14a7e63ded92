/*
 * Glide URL whose cache key drops the host and query string, so one image keeps one cache entry
 * across changing hosts or query parameters.
 */
package com.zenribex.nas.model;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.zenribex.nas.App;

import java.net.URL;

public class MyGlideUrl extends GlideUrl {

    public MyGlideUrl(String stringUrl) {
        super(stringUrl);
    }

    public MyGlideUrl(String stringUrl, Headers headers) {
        super(stringUrl, headers);
    }

    public MyGlideUrl(URL url) {
        super(url);
    }

    @Override
    public String getCacheKey() {
        String imageUrl = toStringUrl();
        // Only http URLs with a query are rewritten; anything else is used whole as the key.
        if (imageUrl.startsWith("http") && imageUrl.contains("?")) {
            String path = imageUrl.substring(0, imageUrl.lastIndexOf("?"));
            path = path.replace("http://" + App.getInstance().getHost(), "");
            String sizeInfo = "";

            int index_sizeInfo = imageUrl.lastIndexOf("&THUMBNAIL");
            if (index_sizeInfo != -1) {
                sizeInfo = imageUrl.substring(index_sizeInfo);
            }
            imageUrl = path + sizeInfo;
        }
        return imageUrl;
    }
}
