/*
 * Covers what follows a tap on an ad: the landing page opens with the tap's coordinates, and a
 * deep link goes to an installed app. A download is saved, handed to the installer and tracked up
 * to the install. The missing-permission, broken-download and missing-apk cases are covered too.
 * Host serves the ads and records the lines the server receives, and nextStarted returns the
 * intent an activity launched.
 */
package org.lorrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorrilio.adcore.net.callback.FileDownloadCallback;
import org.lorrilio.adcore.utils.AdRequestUtils;
import org.lorrilio.example.ExampleActivity;
import org.lorrilio.example.Host;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClickThroughTest {

    ExampleActivity app;

    @Before
    public void setUp() {

        Host.phone();
        app = Host.start(ExampleActivity.class, null).get();
    }

    @Test
    public void pageClickOpensTheLandingPageWithTheTapFilledIn() {

        app.showSplash("splash-1");
        assertTrue(Host.waitFor(() -> Host.adWebView(app) != null));
        Host.page(Host.adWebView(app), "ready");
        Host.page(Host.adWebView(app), "expand");
        // The page passes the tap as _PBMX_, _PBMY_, _PBCX_ and _PBCY_. They reappear in the
        // landing url as mx=10, my=20, cx=30, cy=40.
        Host.page(Host.adWebView(app), "click&index=0&_PBMX_=10&_PBMY_=20&_PBCX_=30&_PBCY_=40");
        Intent landing = Host.nextStarted(app);
        assertTrue(landing.getStringExtra("ADEAZ_DATA_URL").contains("/landing?slot=splash-1&ad=1&mx=10&my=20&cx=30&cy=40&dt="));
        assertTrue(Host.events.contains("splash onAdClicked"));
        assertTrue(Host.events.contains("splash onLandingPageOpened"));
        // The click report itself carries -1 for all four coordinates, unlike the landing url.
        assertTrue(Host.serverGot("slot=splash-1&ad=1&ev=click&mx=-1&my=-1&cx=-1&cy=-1&dt="));
    }

    @Test
    public void deepLinkThatAnInstalledAppHandlesIsOpened() {

        // A handling app is installed first, which is what the deep-link case needs.
        Host.installGame();

        Host.tapFirstAd(app, "native-deeplink");
        Intent opened = Host.nextStarted(app);
        assertEquals("lorrilio-game://open?ad=1", opened.getDataString());
        assertTrue(Host.serverGot("slot=native-deeplink&ad=1&ev=deeplink&mx=-1"));
    }

    @Test
    public void downloadIsSavedInstalledAndTheInstallReported() {

        Host.tapFirstAd(app, "native-download");
        app.nativeViews.get(0).performClick();
        Host.pass(10);
        assertEquals("疯狂下载中~", ShadowToast.getTextOfLatestToast());
        Intent installer = Host.nextStarted(app);

        // The installer receives a content uri typed as an Android package archive, not a file
        // path, while the file itself lies in AdRequestUtils.storageDir.
        assertEquals("content://org.lorrilio.ads.lorrilio.provider/lorrilio/game.apk", installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(new File(AdRequestUtils.storageDir, "game.apk").exists());
        assertTrue(Host.serverGot("slot=native-download&ad=1&ev=download"));
        assertTrue(Host.serverGot("slot=native-download&ad=1&ev=downloaded"));

        // The installed report is expected only after a package with this name appears and 60000
        // more pass.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.lorrilio.example.game";
        installed.versionCode = 3;
        shadowOf(app.getPackageManager()).installPackage(installed);
        Host.pass(60000);
        assertTrue(Host.serverGot("slot=native-download&ad=1&ev=installed"));
    }

    @Test
    public void withoutTheStoragePermissionItIsAskedForAndNothingDownloaded() {

        // With the permission denied, the tap must request it, and no request for the apk may
        // reach the server.
        shadowOf(app.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.tapFirstAd(app, "native-download");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
        Host.settle();
        assertFalse(Host.record().stream().anyMatch(line -> line.contains("/apk/game.apk")));
    }

    @Test(expected = IOException.class)
    public void downloadThatBreaksOffIsAnError() throws Exception {

        // This connection never touches the network: connect and disconnect do nothing, and its
        // stream throws on the first read. The test passes only if parseResponse lets that
        // IOException out.
        HttpURLConnection broken = new HttpURLConnection(new URL("https://mb.adserver.example/apk/game.apk")) {

            @Override
            public InputStream getInputStream() {

                return new InputStream() {

                    @Override
                    public int read() throws IOException {

                        throw new IOException("connection reset");
                    }
                };
            }

            @Override
            public String getContentType() {

                return "application/vnd.android.package-archive";
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {

                return false;
            }
        };
        new FileDownloadCallback(app) {

            @Override
            public void onSuccess(Object file) {
            }

            @Override
            public void onError(Exception e) {
            }
        }.parseResponse(broken);
    }

    @Test
    public void missingApkOpensTheLandingPageInstead() {

        // When the apk cannot be fetched, the tap falls back to AppActivity showing the apk's url.
        Host.tapFirstAd(app, "native-apk404");
        Intent landing = Host.nextStarted(app);
        assertEquals("org.lorrilio.ads.AppActivity", landing.getComponent().getClassName());
        assertTrue(landing.getStringExtra("ADEAZ_DATA_URL").endsWith("/apk/missing.apk"));
    }
}
