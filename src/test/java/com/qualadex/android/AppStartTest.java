/*
 * Launches the activity the manifest marks as launcher through Screens.launch and checks that the
 * splash it shows includes the expected name among its visible texts.
 */
package com.qualadex.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityFromTheManifestShowsTheSplash() throws Exception {
        Activity activity = Screens.launch().get();
        List<String> texts = Screens.texts(activity);
        assertTrue(texts.toString(), texts.contains("Qualadex"));
    }
}
