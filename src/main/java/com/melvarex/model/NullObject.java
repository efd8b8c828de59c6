/*
 * Lets lookups hand back a placeholder object whose isNil() reports that it is empty.
 */
package com.melvarex.model;

/**
 * A model object that stands in for "nothing" instead of null. Lookups return a nil object, so
 * callers test isNil() rather than comparing with null.
 */
public interface NullObject {
    boolean isNil();
}
