/*
 * Plain catalog-link data: colour and image URL start as empty strings, the order list starts
 * empty, and entriesData stays null until it is set.
 */
package com.melvarex.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A link to the catalog screen (overview type "catalog"). entriesOrder lists rubric ids, category
 * ids or keys of entriesData.
 */
public class CatalogEntry extends OverviewEntry {

    /**
     * "#RRGGBB" or "", never null.
     */
    public String color = "";
    public String imageUrl = "";
    public List<String> entriesOrder = new ArrayList<>();
    public JSONObject entriesData;

    public CatalogEntry() {
    }
}
