package com.melvarex.events;

/**
 * Posted when the rubric and category content lists were parsed into the data holder.
 */
public class ContentIdListLoadedEvent {
}
