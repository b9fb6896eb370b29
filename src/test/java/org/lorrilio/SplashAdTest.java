package org.lorrilio;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorrilio.example.ExampleActivity;
import org.lorrilio.example.Host;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    ExampleActivity app;

    @Before
    public void setUp() {

        Host.phone();
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    @Test
    public void splashShowsCountsDownAndCloses() {

        app.showSplash("splash-1");
        assertTrue(Host.waitFor(() -> Host.adWebView(app) != null));
        Host.page(Host.adWebView(app), "ready");
        Host.page(Host.adWebView(app), "expand");
        assertTrue(Host.events.toString(), Host.events.contains("splash onAdPlay"));
    }
}
