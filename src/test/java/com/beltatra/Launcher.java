package com.beltatra;

import com.beltatra.home.HomeWindow;

import org.junit.Test;

/**
 * The start (README): runs the app under Robolectric from WindowManager against the stub server, waits until
 * the startup chain has ended, prints the windows on screen and saves a screenshot to target/screens/.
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
    }
}
