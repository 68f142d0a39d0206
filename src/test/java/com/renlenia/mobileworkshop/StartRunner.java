package com.renlenia.mobileworkshop;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches Main under Robolectric from a fresh install, as a device does, lets it
 * run until idle, prints the texts on screen and writes the screen to target/start.png.
 */
public class StartRunner {
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void start() {
            Robolectric.buildActivity(Main.class).setup();
            Screen.run(8000);
            System.out.println("On screen:");
            for (String text : Screen.texts()) System.out.println("  " + text);
            Screen.shot("target/start.png");
            System.out.println("Screen written to target/start.png");
        }
    }
}
