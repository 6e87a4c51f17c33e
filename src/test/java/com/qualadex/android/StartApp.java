package com.qualadex.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.ApiServer;
import standin.DrugDataServer;
import standin.MathmlStandIn;
import standin.SdkApiStandIn;
import standin.StandInServer;

/**
 * The README's start command (not part of the test run): starts the stand-in servers, launches the
 * manifest's launcher activity under Robolectric as its host does, prints the texts the screen shows
 * and saves a screenshot to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // All servers are up before the activity launches.
        StandInServer.start();
        ApiServer.start();
        SdkApiStandIn.start();
        DrugDataServer.start();
        MathmlStandIn.start();
        if (System.getProperty("start.user") != null) {
            // -Dstart.user=EMAIL: that user signs up on the stand-in first, so the start goes on signed in
            UserUtilsTest.signUp(System.getProperty("start.user"), "password1");
        }
        Activity activity = Screens.launch().get();
        // the splash loader works on its own thread in real time: keep the main looper running meanwhile
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 3) * 1000;
        while (System.currentTimeMillis() < end) {
            Screens.runSyncs();
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The screen the splash moved to, or the splash itself if it has not started one.
        Activity shown = Screens.current(activity);
        System.out.println("SCREEN " + shown.getClass().getSimpleName());
        for (String text : Screens.texts(shown)) {
            System.out.println("  " + text);
        }
        View root = shown.getWindow().getDecorView();
        // createBitmap throws for a zero width or height. The floor of 1 keeps a view that was
        // never laid out drawable.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        // FileOutputStream fails if target/screenshots does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + file.getAbsolutePath());
    }
}
