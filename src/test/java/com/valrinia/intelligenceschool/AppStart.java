/*
 * Builds each screen from the Intent the previous one started, waiting on the main looper through
 * waitForStart, and prints what it reaches. Consent must be agreed in the welcome dialog before
 * the guide is started, and the guide's start button leads to the main screen. The home modules'
 * names are read only after the adapter is set and the list has been laid out.
 */
package com.valrinia.intelligenceschool;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.module.guide.ui.GuideActivity;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command of the README (not part of the test run): the app from its launcher against
 * the replacement backend, through consent, welcome and the guide to the main screen's home tab,
 * printing each screen it reaches.
 */
public class AppStart extends AppTestBase
{
    private void reached(Activity screen)
    {
        System.out.println("screen: " + screen.getClass().getSimpleName());
    }

    @Test
    public void start() throws Exception
    {
        System.out.println("backend: " + server.baseUrl());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        reached(welcome);
        // The latest dialog is the consent dialog the welcome screen shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvProtocolAgree).performClick();
        System.out.println("consent: agreed");

        // Fails with timed out if no guide Intent appears within 30 seconds.
        Intent guideIntent = waitForStart(GuideActivity.class);
        Activity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        reached(guide);
        guide.findViewById(R.id.tvStart).performClick();

        Intent mainIntent = waitForStart(MainActivity.class);
        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        reached(main);
        RecyclerView modules = main.findViewById(R.id.recyclerViewModule);
        waitFor(() -> modules.getAdapter() != null);
        modules.measure(0, 0);
        // Without a layout the list creates no view holders; this 1000 by 4000 area gives holders
        // to the rows that fit.
        modules.layout(0, 0, 1000, 4000);
        for (int i = 0; i < modules.getAdapter().getItemCount(); i++) {
            TextView name = modules.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvModuleName);
            System.out.println("home module: " + name.getText());
        }
    }
}
