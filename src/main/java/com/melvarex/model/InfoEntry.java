/*
 * Plain data for a presentation block; action starts as a NONE UIAction and the other fields as
 * null.
 */
package com.melvarex.model;

import com.melvarex.actions.UIAction;

/**
 * A presentation block with a button (overview type "presentation").
 */
public class InfoEntry extends OverviewEntry {

    public String description;
    public UIAction action = new UIAction(UIAction.UIActionType.NONE);
    public String buttonTitle;
    public String backgroundURL;

    public InfoEntry() {
    }
}
