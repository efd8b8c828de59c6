/*
 * Plain data for a highlight block: action starts as a NONE UIAction, and every text, colour and
 * URL field starts null until the reply fills it.
 */
package com.melvarex.model;

import com.melvarex.actions.UIAction;

/**
 * A highlighted call to action (overview type "highlight"); the identifier is its overview key.
 * Colours are kept as the strings of the reply.
 */
public class HighlightEntry extends OverviewEntry {

    public UIAction action = new UIAction(UIAction.UIActionType.NONE);
    public String buttonTitle;
    public String titleColor;
    public String iconUrl;
    public String backgroundURL;
    public String backgroundColor;

    public HighlightEntry() {
    }
}
