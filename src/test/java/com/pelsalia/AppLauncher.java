package com.pelsalia;

import static org.junit.Assert.assertTrue;

import com.pelsalia.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the app as a launcher would: SplashActivity from the MAIN/LAUNCHER intent, with the
 * network up, then each activity that the app itself asks for, printing every screen reached and
 * its visible texts, until MainActivity shows the tabs and the domain tiles.
 * Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Host.network(true);
        MainActivity main = Host.launch(true);
        List<String> texts = Host.texts(main);
        assertTrue(texts.containsAll(List.of("Home", "Board", "Favourites", "Getting Started")));
    }
}
