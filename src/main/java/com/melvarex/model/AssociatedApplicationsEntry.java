/*
 * Collects associated applications one at a time, in insertion order. The list is final and
 * created with the entry, so it is never null.
 */
package com.melvarex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The publisher's other applications (overview type "associatedApplications"), in reply order.
 */
public class AssociatedApplicationsEntry extends OverviewEntry {

    private final List<AssociatedApplication> associatedApplicationList = new ArrayList<>();

    public AssociatedApplicationsEntry() {
    }

    public void addAssociatedApplication(AssociatedApplication application) {
        associatedApplicationList.add(application);
    }

    public List<AssociatedApplication> getAssociatedApplicationList() {
        // Returns the live list, not a copy, so changes made through it alter the entry.
        return associatedApplicationList;
    }
}
