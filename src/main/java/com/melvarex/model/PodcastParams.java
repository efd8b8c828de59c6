/*
 * Carries the id, title and audio URL of an episode as an immutable value built through Builder.
 * Both constructors are private, so newBuilder is the only way in. Each setter returns the builder
 * so calls can chain, and build copies the builder's current fields into a new object.
 */
package com.melvarex.model;

/**
 * What the podcast player needs to play one episode.
 */
public class PodcastParams {

    private final String id;
    private final String title;
    private final String audioURL;

    /**
     * Copies the fields at build time, so changing the builder afterwards does not alter objects
     * already built.
     */
    private PodcastParams(Builder builder) {
        id = builder.id;
        title = builder.title;
        audioURL = builder.audioURL;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAudioURL() {
        return audioURL;
    }

    public static class Builder {

        private String id;
        private String title;
        private String audioURL;

        private Builder() {
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAudioURL(String audioURL) {
            this.audioURL = audioURL;
            return this;
        }

        /**
         * A field that was never set stays null; build can be called again to make further objects
         * from the same builder.
         */
        public PodcastParams build() {
            return new PodcastParams(this);
        }
    }
}
