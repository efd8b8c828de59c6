package com.melvarex.events;

/**
 * Posted when new or updated issues were stored in the data holder (content fetch or update check).
 */
public class DataLoadedEvent {
}
