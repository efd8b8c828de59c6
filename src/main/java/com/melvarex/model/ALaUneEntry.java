/*
 * Plain data holder for the featured issue: public fields set directly, with no validation and no
 * defaults beyond null.
 */
package com.melvarex.model;

/**
 * The featured issue of the home screen (overview type "aLaUne").
 */
public class ALaUneEntry extends OverviewEntry {

    public String contentId;
    /**
     * "#rrggbb" colour given by the catalog; null on the home screen.
     */
    public String color;

    public ALaUneEntry() {
    }
}
