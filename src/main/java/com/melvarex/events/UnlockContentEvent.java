/*
 * Immutable event with one flag. CorporateLoginManager posts true when it restores or signs out
 * the stored account and false for a new sign-in, while the store screens refresh whatever the
 * value.
 */
package com.melvarex.events;

/**
 * Posted whenever owned content changes: a paid purchase, the restoration of purchases at
 * start-up, an editor or corporate sign-in.
 */
public class UnlockContentEvent {

    private final boolean unlockedFromRestoration;

    public UnlockContentEvent(boolean unlockedFromRestoration) {
        this.unlockedFromRestoration = unlockedFromRestoration;
    }

    /**
     * True for unlocks replayed while restoring purchases, false for a fresh unlock by the user.
     */
    public boolean isUnlockedFromRestoration() {
        return unlockedFromRestoration;
    }
}
