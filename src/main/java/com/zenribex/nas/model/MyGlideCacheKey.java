/*
 * Glide cache key made from an id string plus a signature key. Equality and hash code combine both
 * parts, and the disk key feeds the id's UTF-8 bytes, then the signature, into the digest, so two
 * keys that are equal also yield the same disk entry. Both parts must be non-null, as equals,
 * hashCode and updateDiskCacheKey call methods on them directly.
 */
package com.zenribex.nas.model;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MyGlideCacheKey implements Key {

    private final String id;
    private final Key signature;

    public MyGlideCacheKey(String id, Key signature) {
        this.id = id;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MyGlideCacheKey that = (MyGlideCacheKey) o;
            return id.equals(that.id)
                    && signature.equals(that.signature);
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + signature.hashCode();
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        messageDigest.update(id.getBytes("UTF-8"));
        signature.updateDiskCacheKey(messageDigest);
    }
}
