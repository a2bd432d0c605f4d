package com.bellevik.driver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The README's start command, {@code mvn -q test -Dtest=LaunchApp}: the host's part only. The harness starts the
 * replacement server and boots the real MyApplication, then ActSplashScreen as the launcher does; the app runs in
 * real time until the splash has moved on. Prints the activity and fragments reached and the texts on screen, and
 * writes a screenshot of that screen. Its name matches none of Surefire's default includes, so {@code mvn test}
 * leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+xhdpi")
public class LaunchApp extends AppHarness {

    @Test
    public void launchTheApp() throws IOException {
        // Real time, so the splash moves on as it would on a device.
        clockSpeed = 1;
        launch();
        // Both conditions are needed: fragments may attach after the activity has changed.
        waitUntil("the splash to move on", () -> !(activity() instanceof ActSplashScreen) && !fragments().isEmpty());
        System.out.println("activity  " + activity().getClass().getName());
        for (Fragment f : fragments()) System.out.println("fragment  " + f.getClass().getName());
        System.out.println("texts     " + texts());

        // Drawing needs native graphics mode (the class annotation) to produce real pixels.
        View screen = activity().getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/launch/" + activity().getClass().getSimpleName() + ".png").getAbsoluteFile();
        // mkdirs returns false when the directory already exists, so isDirectory is checked first.
        assertTrue(png.getParentFile().isDirectory() || png.getParentFile().mkdirs());
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png);
    }
}
