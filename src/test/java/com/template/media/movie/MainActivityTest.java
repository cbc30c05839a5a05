package com.template.media.movie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ppstore.bollywoodmovie.R;
import com.squareup.picasso.PicassoProvider;
import com.template.media.movie.utils.NotificationUtil;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LIST = System.getProperty("notification.url");

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(NotificationUtil.class, "countPopupLoaded", 0);
        // Restored because the last test points the URL at other files.
        ReflectionHelpers.setStaticField(NotificationUtil.class, "API_URL_NOTIFICATION", LIST);
        // Picasso.get() takes its Context from this provider, which Robolectric does not start by
        // itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Each round sleeps 50 ms in real time for the HTTP thread, then advances the paused main
     * looper by 50 ms so posted callbacks run. With millis 10000 that is at most 200 rounds; a
     * supplier that stays false just waits the full time.
     */
    private static boolean waitUntil(BooleanSupplier done, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return done.getAsBoolean();
    }

    private static Dialog launch() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the title lowercased, e.g. Red gives red, to build the expected package name.
     */
    private static String shownColour(Dialog popup) {
        String title = ((TextView) popup.findViewById(R.id.notification_title)).getText().toString();
        assertTrue(title, List.of("Red", "Green", "Blue").contains(title));
        return title.toLowerCase();
    }

    @Test
    public void startShowsAnItemWithItsThumbnail() throws Exception {
        Dialog popup = launch();
        shownColour(popup);
        ImageView thumbnail = popup.findViewById(R.id.notification_thumbnail);
        assertTrue(waitUntil(() -> thumbnail.getDrawable() != null, 10000));
    }

    @Test
    public void linkOpensTheItemOrToastsWithoutAMarketApp() throws Exception {
        Dialog popup = launch();
        popup.findViewById(R.id.notification_link).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example." + shownColour(popup), opened.getDataString());

        // With activity checking on, an intent no activity resolves throws
        // ActivityNotFoundException, so the second click takes loadURL's Toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        popup.findViewById(R.id.notification_link).performClick();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeDismissesThePopupWhichShowsOncePerProcess() throws Exception {
        Dialog popup = launch();
        popup.findViewById(R.id.txtclose).performClick();
        assertFalse(popup.isShowing());

        Robolectric.buildActivity(MainActivity.class).setup();
        // The second launch replaced the static dialog; once it has the popup's views, showPopup
        // has run, yet the count kept it hidden.
        Dialog next = ReflectionHelpers.getStaticField(NotificationUtil.class, "myDialog");
        assertTrue(waitUntil(() -> next.findViewById(R.id.notification_title) != null, 10000));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noPopupForAFinishedActivityAnInstalledAppAnEmptyListAFailedRequestOrBadJson() throws Exception {
        // Finishing right after create makes the isFinishing check skip the popup without raising
        // the count.
        Robolectric.buildActivity(MainActivity.class).create().get().finish();
        waitUntil(() -> false, 1500);
        for (String colour : new String[] {"red", "green", "blue"}) {
            // With every colour's package installed the real list gives no popup; the other URLs
            // are expected to give an empty array, a failed request and a body that is not JSON.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.example." + colour);
        }
        // Keeps everything before android-notification/, so sibling files on the same server can
        // be requested.
        String server = LIST.substring(0, LIST.indexOf("android-notification/"));
        for (String url : new String[] {LIST, server + "empty.json", server + "missing", server + "red.png"}) {
            ReflectionHelpers.setStaticField(NotificationUtil.class, "API_URL_NOTIFICATION", url);
            Robolectric.buildActivity(MainActivity.class).setup();
            waitUntil(() -> false, 1500);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
