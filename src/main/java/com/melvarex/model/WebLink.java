/*
 * Holds the label, icon URL, action and protection of one link; the action and the protection
 * start with non-null defaults.
 */
package com.melvarex.model;

import com.melvarex.actions.UIAction;

/**
 * One link of a web links module.
 */
public class WebLink {

    public String label;
    public String iconURL;
    public UIAction action = new UIAction(UIAction.UIActionType.NONE);
    public ProtectionAlgoType protectionAlgoType = ProtectionAlgoType.NONE;

    public WebLink() {
    }
}
