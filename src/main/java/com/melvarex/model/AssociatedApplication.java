/*
 * Plain holder for one linked app: text and icon fields start null, while action starts as a NONE
 * UIAction, so it is never null unless reassigned.
 */
package com.melvarex.model;

import com.melvarex.actions.UIAction;

/**
 * Another application of the publisher, shown in the associated applications module.
 */
public class AssociatedApplication {

    public String label;
    public String description;
    public String iconURL;
    public UIAction action = new UIAction(UIAction.UIActionType.NONE);

    public AssociatedApplication() {
    }
}
