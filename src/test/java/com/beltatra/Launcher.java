package com.beltatra;

import com.beltatra.home.HomeWindow;
import com.beltatra.studio.biz.R;

import org.junit.Test;

/**
 * The start (README): runs the app under Robolectric from WindowManager against the stub server, waits until
 * the startup chain has ended, prints the windows on screen and saves a screenshot to target/screens/start.png;
 * where the first run's tour covers the home window, it skips the tour as a user would and saves home.png too.
 * The plain test run skips it; run it with: mvn test -Dtest=Launcher
 */
public class Launcher extends AppTest
{
    @Test
    public void launch() throws Exception
    {
        start();
        waitUntil("the startup chain to end", () -> showing(HomeWindow.class) || alertText() != null);
        System.out.println("On screen (top first): " + describe());
        System.out.println("Screenshot: " + screenshot("start").getAbsolutePath());
        if (showing("OnboardWindow"))
        {
            click(R.id.skipBtnId);
            waitUntil("the tour to close", () -> !showing("OnboardWindow"));
            long loaded = System.currentTimeMillis() + 3000;
            waitUntil("the images to load", () -> System.currentTimeMillis() > loaded);
            System.out.println("On screen after the tour: " + describe());
            System.out.println("Screenshot: " + screenshot("home").getAbsolutePath());
        }
    }
}
