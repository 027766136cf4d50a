package com.zalrotia.toudh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalrotia.toudh.activity.ActivityMain;
import com.zalrotia.toudh.manager.AppController;
import com.zalrotia.toudh.service.HttpRequester;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * What the screen tests share: the backend stand-in behind the app's toudh.server setting, and
 * waiting for the app's background work.
 */
public final class Screens {
    private Screens() {
    }

    /** Starts the backend stand-in on a free port and points the app at it. */
    public static BackendServer startBackend() throws Exception {
        BackendServer backend = BackendServer.start(0);
        System.setProperty(HttpRequester.SERVER_PROPERTY, backend.url());
        return backend;
    }

    public static void stopBackend(BackendServer backend) {
        System.clearProperty(HttpRequester.SERVER_PROPERTY);
        if (backend != null) {
            backend.stop();
        }
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen as a registered user would and waits until the backend's lists are in. */
    public static ActivityMain loadedMain() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(() -> AppController.getInstance().getLiveMatches() != null
                && !AppController.getInstance().getStringPairs().isEmpty());
        return main;
    }

    /** Starts an activity with the given intent's extras. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }
}
