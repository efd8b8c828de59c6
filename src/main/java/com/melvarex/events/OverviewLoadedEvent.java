package com.melvarex.events;

/**
 * Posted once the data the overview shows are loaded (cached or live).
 */
public class OverviewLoadedEvent {
}
