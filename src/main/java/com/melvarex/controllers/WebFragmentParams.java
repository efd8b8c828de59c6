/*
 * Immutable pair of a title and a URL resolver, built through the Builder. WebFragment reads the
 * title once and calls resolveURL each time it loads a page. Unset fields stay null: a missing
 * title is passed on as null, while resolveURL turns a missing resolver or a null URL into the
 * empty string.
 */
package com.melvarex.controllers;

/**
 * What a {@link WebFragment} shows: a title and the resolver that gives the page URL at each load.
 */
public class WebFragmentParams {

    /**
     * Gives the URL to load. Called at each load, so a protected link gets a fresh token.
     */
    public interface ProtectedURLResolver {
        String resolveURL();
    }

    private final String title;
    // Held strongly: the lambda passed by the caller has no other owner.
    private final ProtectedURLResolver protectedURLResolver;

    private WebFragmentParams(Builder builder) {
        this.title = builder.title;
        this.protectedURLResolver = builder.protectedURLResolver;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return the URL to load now, "" when there is no resolver.
     */
    public String resolveURL() {
        if (protectedURLResolver == null) {
            return "";
        }
        String url = protectedURLResolver.resolveURL();
        // A resolver that returns null is treated like a missing one.
        return url != null ? url : "";
    }

    public static class Builder {
        private String title;
        private ProtectedURLResolver protectedURLResolver;

        public Builder() {
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withProtectedURLResolver(ProtectedURLResolver protectedURLResolver) {
            this.protectedURLResolver = protectedURLResolver;
            return this;
        }

        /**
         * The fields are copied at build time, so changing the builder afterwards does not affect
         * an earlier build.
         */
        public WebFragmentParams build() {
            return new WebFragmentParams(this);
        }
    }
}
