/*
 * Marks a rubric preview module; all of its state comes from ContainerPreviewEntry.
 */
package com.melvarex.model;

/**
 * A rubric shown on the home screen; the identifier is the rubric id.
 */
public class RubricPreviewEntry extends ContainerPreviewEntry {

    public RubricPreviewEntry() {
    }
}
