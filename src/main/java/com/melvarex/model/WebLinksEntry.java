/*
 * A home screen entry that carries its links in the order addWebLink adds them; getWebLinkList
 * hands out the live list.
 */
package com.melvarex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of web links (overview type "webLinks"), in reply order.
 */
public class WebLinksEntry extends OverviewEntry {

    private final List<WebLink> webLinkList = new ArrayList<>();

    public WebLinksEntry() {
    }

    public void addWebLink(WebLink webLink) {
        webLinkList.add(webLink);
    }

    public List<WebLink> getWebLinkList() {
        return webLinkList;
    }
}
