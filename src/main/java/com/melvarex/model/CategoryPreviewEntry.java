/*
 * Adds no fields or behaviour; it only gives category previews their own type.
 */
package com.melvarex.model;

/**
 * A category shown on the home screen; the identifier is the category id.
 */
public class CategoryPreviewEntry extends ContainerPreviewEntry {

    public CategoryPreviewEntry() {
    }
}
