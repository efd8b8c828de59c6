/*
 * Builds an analytics event through the static factory, then collects string parameters in
 * insertion order. The map is handed out live, so callers can read or change it in place.
 */
package com.melvarex.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event: a name and its parameters, in the order they were added.
 */
public class AnalyticTag {

    private final String name;
    /**
     * A LinkedHashMap keeps first-insertion order, so putting an existing key again replaces its
     * value but keeps its original position.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();

    private AnalyticTag(String name) {
        this.name = name;
    }

    public static AnalyticTag newInstance(String name) {
        return new AnalyticTag(name);
    }

    /**
     * Replaces any value already stored under the key.
     */
    public void addParameter(String key, String value) {
        parameters.put(key, value);
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
