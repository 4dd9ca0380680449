package com.valrinia.intelligenceschool;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import campus.server.CampusServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement backend on a free port and points the app's base-URL setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    protected CampusServer server;

    @Before
    public void startServer() throws Exception
    {
        server = CampusServer.start(0);
        System.setProperty("campus.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    /** The next screen the app asked to start (null when none). */
    protected Intent nextStarted()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts a screen of the given class and returns its Intent. */
    protected Intent waitForStart(Class<?> screen) throws Exception
    {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent = nextStarted();
            while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
                intent = nextStarted();
            }
            found[0] = intent;
            return intent != null;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (the app's callbacks arrive there). */
    protected void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
