/*
 * Exercises MainActivity under Robolectric against a local HTTP server that plays the settings
 * host. setUp resets the activity's static state, makes AsyncTasks run inline, starts the server
 * on a free port, puts its URL in the hosting system property and serves stubs/settings.txt by
 * default. start() launches through the launcher intent and idles the main looper so the fetched
 * result arrives before the assertions run. respond() calls the fetch callback directly with a
 * chosen draw.
 */
package com.pririrel.dogmod;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The two labels btn_webview1 can carry; every label assertion compares against one of these.
     */
    private static final String ST = "rate 5 star for unlock";
    private static final String ND = "Dog mod";

    private HttpServer server;
    /**
     * The handler reads status and body on each request, so serve() changes the next fetch's reply
     * without restarting the server.
     */
    private int status;
    private byte[] body;

    @Before
    public void setUp() throws Exception {
        // These statics outlive a single test, so each test starts with no kept response and
        // placeholder ad IDs; seeing banner-unit later proves the settings set it.
        DownloadFileAsync.response = "";
        FirstTimePref.firsttime = null;
        MainActivity.BANNER_ID = MainActivity.INTERSTITIAL_ID = "fake";
        // The fetch runs at once; its result still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("hosting", "http://127.0.0.1:" + server.getAddress().getPort() + "/settings.txt");
        // This is the default reply for tests that never call serve(); the path resolves against
        // the working directory.
        serve(200, new String(Files.readAllBytes(Paths.get("stubs/settings.txt")), "UTF-8"));
    }

    @After
    public void tearDown() {
        // When a test calls setUp a second time, only the newest server is stopped here; the
        // earlier one was stopped inside that test.
        server.stop(0);
    }

    private void serve(int status, String text) throws Exception {
        this.status = status;
        body = text.getBytes("UTF-8");
    }

    private static String settings(String sts, String pg) {
        // For example, settings("1", "p") yields
        // {"sts":"1","banner":"banner-unit","full":"interstitial-unit","pg":"p"}.
        return "{\"sts\":\"" + sts + "\",\"banner\":\"banner-unit\",\"full\":\"interstitial-unit\",\"pg\":\"" + pg + "\"}";
    }

    /** Starts the manifest's launcher activity and lets the fetched settings arrive. */
    private static ActivityController<MainActivity> start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // setup() runs create, start and resume, and the inline executor has already fetched;
        // idling then delivers the result posted to the main looper.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static String label(MainActivity activity) {
        return ((Button) activity.findViewById(R.id.btn_webview1)).getText().toString();
    }

    private static AdView adView(MainActivity activity) {
        RelativeLayout parent = activity.findViewById(R.id.parent_layout);
        // Only the last child is checked, so an AdView placed elsewhere in parent_layout reads as
        // no ad.
        View last = parent.getChildAt(parent.getChildCount() - 1);
        return last instanceof AdView ? (AdView) last : null;
    }

    private static void clearFirstRunFlag(MainActivity activity) {
        // Emptying the first preferences file lets the next respond() call find no stored
        // first-run flag.
        activity.getSharedPreferences("first", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Runs init's callback on DownloadFileAsync.response as if the draw gave this value. */
    private static void respond(MainActivity activity, int draw) throws Exception {
        // Tries MainActivity$1, $2 and so on until one implements CallBack, passing the activity
        // and the draw to its (MainActivity, int) constructor; if no such class exists,
        // Class.forName throws ClassNotFoundException and the test fails.
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(MainActivity.class.getName() + "$" + i);
            if (DownloadFileAsync.CallBack.class.isAssignableFrom(type)) {
                Constructor<?> callBack = type.getDeclaredConstructor(MainActivity.class, int.class);
                callBack.setAccessible(true);
                ((DownloadFileAsync.CallBack) callBack.newInstance(activity, draw)).response();
                return;
            }
        }
    }

    @Test
    public void launcherShowsItsWordAndHidesTheSplashAfterFiveSeconds() {
        MainActivity activity = start().get();
        View splash = activity.findViewById(R.id.splashImageView);
        assertEquals(ND, label(activity));
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Advances the paused looper's clock by five seconds, which runs the delayed task that
        // hides the splash.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void lastLineOfTheSettingsSetsUpBottomBannerAndInterstitial() {
        MainActivity activity = start().get();
        assertEquals("banner-unit", MainActivity.BANNER_ID);
        assertEquals("interstitial-unit", MainActivity.INTERSTITIAL_ID);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView(activity).getLayoutParams();
        // RelativeLayout.TRUE (-1) in the ALIGN_PARENT_BOTTOM slot means the banner is pinned to
        // the bottom.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void settingsWithoutBannerStoreTheFlagButAddNoAd() throws Exception {
        // Unlike settings(), this reply has no banner key, so no banner unit is available.
        serve(200, "{\"sts\":\"0\",\"full\":\"interstitial-unit\",\"pg\":\"p\"}");
        MainActivity activity = start().get();
        assertFalse(FirstTimePref.getInstances(activity).getFIRST());
        assertNull(adView(activity));
    }

    @Test
    public void failedFetchKeepsTheWordAndRunsTheCallbackOnTheKeptResponse() throws Exception {
        server.stop(0);
        MainActivity activity = start().get();
        assertEquals(ND, label(activity));
        assertTrue(FirstTimePref.getInstances(activity).getFIRST());
        assertNull(adView(activity));

        // setUp gives a fresh server and reset statics; with the kept response preset and a 500
        // reply, banner-unit can only come from the kept response.
        setUp();
        DownloadFileAsync.response = settings("0", "p");
        serve(500, "down");
        start();
        assertEquals("banner-unit", MainActivity.BANNER_ID);
    }

    @Test
    public void firstRunFlagIsStoredAndLaterRunsShowDogModWhateverSts() throws Exception {
        serve(200, settings("0", "p"));
        MainActivity activity = start().get();
        assertEquals(ND, label(activity));
        assertFalse(FirstTimePref.getInstances(activity).getFIRST());

        // The first run is already stored, so sts 1 with a draw of 3 must still leave Dog mod.
        DownloadFileAsync.response = settings("1", "p");
        respond(activity, 3);
        assertEquals(ND, label(activity));
    }

    @Test
    public void firstRunShowsRateWordOnlyWhenStsIsOneAndTheDrawHitsThree() throws Exception {
        serve(200, settings("1", "p"));
        MainActivity activity = start().get();
        clearFirstRunFlag(activity);
        // The flag is cleared before each call, so both see a first run; a draw of 2 misses and a
        // draw of 3 hits.
        respond(activity, 2);
        assertEquals(ND, label(activity));
        clearFirstRunFlag(activity);
        respond(activity, 3);
        assertEquals(ST, label(activity));
    }

    @Test
    public void tapOnDogModOpensTheMenu() {
        MainActivity activity = start().get();
        activity.findViewById(R.id.btn_webview1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(MenuActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void rateOpensThePageOrTheStoreAndTheReturnGoesToTheMenu() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // Each pair holds a pg value and the expected data URI: a URL opens as given, while a
        // package name becomes a market details URI.
        String[][] pages = {{"https://rate.example/dog", "https://rate.example/dog"},
                {"com.pririrel.dogmod", "market://details?id=com.pririrel.dogmod"}};
        for (String[] page : pages) {
            DownloadFileAsync.response = settings("1", page[0]);
            clearFirstRunFlag(activity);
            respond(activity, 3);
            activity.findViewById(R.id.btn_webview1).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(page[1], view.getDataString());
        }

        // After a trip to the background and back, the test expects Dog mod again and a started
        // MenuActivity.
        controller.pause().stop().restart().start().resume();
        assertEquals(ND, label(activity));
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
