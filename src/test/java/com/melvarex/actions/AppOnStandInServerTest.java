package com.melvarex.actions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;
import com.groupemarieclaire.cuisinevinfrance.MainActivity;
import com.melvarex.model.CatalogEntry;
import com.melvarex.model.OverviewEntry;
import com.melvarex.stubs.KioskStubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Base of the actions tests: MainActivity started against the stand-in server, its data loaded. */
public abstract class AppOnStandInServerTest {

    protected static final KioskStubServer server = KioskStubServer.shared();

    private ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> GenericMagDataHolder.getSharedInstance().isAppStartupCompleted());
    }

    @After
    public void stopApp() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        controller.pause().stop().destroy();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static String catalogId() {
        for (OverviewEntry entry : GenericMagDataHolder.getSharedInstance().getOverviewEntries()) {
            if (entry instanceof CatalogEntry) {
                return entry.identifier;
            }
        }
        throw new AssertionError("no catalog in the app data");
    }
}
