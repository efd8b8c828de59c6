package com.melvarex.events;

/**
 * Posted once push notifications were turned on (AppParameters.PUSH_DISABLED already false).
 */
public class PushActivationEvent {
}
