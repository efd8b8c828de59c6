/*
 * Glide Key holding one timestamp; the disk cache digest, equals and hashCode all depend on it
 * alone, so signatures with equal timestamps share cache entries and different ones never do.
 */
package com.melvarex.utils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide signature made of an image timestamp: a new timestamp gives a new cache key, so Glide
 * fetches the image again instead of showing its cached copy.
 */
public class TimestampGlideSignature implements Key {

    private final long timestamp;

    public TimestampGlideSignature(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Adds the long's 8 big-endian bytes, e.g. 1 becomes seven zero bytes then 0x01.
        messageDigest.update(ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(timestamp).array());
    }

    @Override
    public boolean equals(Object o) {
        // Glide also uses equals and hashCode for its memory cache keys, so they must agree with
        // the disk cache digest.
        return o instanceof TimestampGlideSignature && ((TimestampGlideSignature) o).timestamp == timestamp;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(timestamp);
    }
}
