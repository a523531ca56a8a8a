package com.zenterio.harpie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start (README): Robolectric creates the app and its launcher activity, the
 * replacement servers run, and the run does the user's part given in -Dsteps, one step at a time:
 * "type:ID=TEXT", "tap:ID", separated by ';'. After each step it prints the screen and its texts;
 * the last screen is saved as target/screen.png, at a phone's size. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        if (!Boolean.getBoolean("deny")) {
            run.grantPermissions();
        }
        run.launch();
        show(run, "start");
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.startsWith("type:")) {
                String[] field = step.substring(5).split("=", 2);
                run.type(field[0], field[1]);
            } else if (step.startsWith("tap:")) {
                run.tap(step.substring(4));
            } else {
                continue;
            }
            show(run, step);
        }
        run.picture(new File("target/screen.png"));
        System.out.println("picture: target/screen.png");
        run.stop();
    }

    private static void show(AppRun run, String step) {
        System.out.println("== " + step + " -> " + run.screen.getClass().getSimpleName());
        for (String text : run.texts()) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
