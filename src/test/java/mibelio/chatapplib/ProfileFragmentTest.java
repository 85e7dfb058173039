/*
 * Robolectric tests of the profile screen: a stored profile shown live and reloaded by swipe,
 * images fetched from a local HTTP server, the target of the send button, and block and report
 * from the menu. Each test starts ProfileActivity with extras, lets pending work run, then checks
 * views, the store, toasts and started intents; setUp resets the store and the Preferences sets so
 * nothing carries over between tests.
 */
package mibelio.chatapplib;

import static mibelio.chatapplib.TestTools.idle;
import static mibelio.chatapplib.TestTools.listeners;
import static mibelio.chatapplib.TestTools.read;
import static mibelio.chatapplib.TestTools.texts;
import static mibelio.chatapplib.TestTools.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mibelio.chatapplib.data.Preferences;
import mibelio.chatapplib.tool.Buffer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Before
    public void setUp() {
        write("", null);
        Preferences.id = "me";
        Preferences.blockedUsers = new HashSet<>();
        Preferences.signaledUsers = new HashSet<>();
    }

    private static ProfileActivity start(Intent intent) {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredProfileLiveAndSwipeReloads() {
        write("profiles/u1", Map.of("id", "u1", "name", "Jin", "profileID", "jin88", "sex", "1", "age", "25",
                "place", "Seoul", "profile", "hello", "point", 3, "lat", 37.5, "lng", 127.0));
        // Listener count before opening, so the end of the test can check that the screen adds
        // exactly two and removes both.
        int listeners = listeners();
        ProfileActivity activity = start(new Intent().putExtra("user", "u1"));

        assertEquals("Jin", text(activity, R.id.profilName));
        assertEquals("jin88", text(activity, R.id.profilIDDisplay));
        assertEquals("25", text(activity, R.id.profilAge));
        assertEquals("Woman", text(activity, R.id.profilSex));
        assertEquals("Seoul", text(activity, R.id.profilPlace));
        assertEquals("hello", text(activity, R.id.profilProfil));
        // With lat and lng stored, the map is expected to show a single marker titled Place.
        assertEquals(List.of("Place"), texts(activity.findViewById(R.id.map)));

        write("profiles/u1/sex", "2");
        assertEquals("Man", text(activity, R.id.profilSex));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        // The swipe listener is reached by reflection and called twice; the later name change must
        // still arrive and leave the spinner off.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        write("profiles/u1/name", "Jina");
        assertFalse(swipe.isRefreshing());
        assertEquals("Jina", text(activity, R.id.profilName));

        // Refreshes and a view made again keep one profile and one block listener; leaving drops them.
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment fragment = fragments.getFragments().get(0);
        // Detach and attach rebuild the fragment's view without removing the fragment; the name
        // must survive and the count stay at two extra listeners, one for the profile and one for
        // blocks.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        idle();
        assertEquals("Jina", text(activity, R.id.profilName));
        assertEquals(listeners + 2, listeners());
        // Removing the fragment is expected to drop both listeners, bringing the count back to its
        // start.
        fragments.beginTransaction().remove(fragment).commitNow();
        assertEquals(listeners, listeners());
    }

    private static boolean red(Drawable drawable) {
        // An image counts as loaded when it is a bitmap whose corner pixel is red, the colour the
        // test server sends.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) == Color.RED;
    }

    @Test
    public void imagesLoadFromTheServerAndATapShowsOne() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port; only /u2/1.jpg has a handler, so every other
        // image slot fails to download.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/u2/1.jpg", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        Buffer.IMAGESERVER = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            ProfileActivity activity = start(new Intent().putExtra("user", "u2"));
            ImageButton image = activity.findViewById(R.id.profilImage1);
            // Downloads run on another thread, so the test sleeps and runs the looper up to 250
            // times, 20 ms each, about five seconds, until slot 1 turns red.
            for (int i = 0; i < 250 && !red(image.getDrawable()); i++) {
                Thread.sleep(20);
                idle();
            }
            assertTrue(red(image.getDrawable()));
            // A further wait shows that the badge, slot 0, never gets the red image, since the
            // server has no handler for it.
            Thread.sleep(200);
            idle();
            assertFalse(red(((ImageButton) activity.findViewById(R.id.profilBadge)).getDrawable()));

            // Tapping a loaded image is expected to open a dialog that shows the same image in
            // full.
            image.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(red(((ImageView) dialog.findViewById(R.id.fullimage)).getDrawable()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void sendOpensMessagesOrTheChatbot() {
        ProfileActivity activity = start(new Intent().putExtra("user", "u3"));
        activity.findViewById(R.id.profilSendButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u3", next.getStringExtra("user"));

        // The user "robot" is expected to lead to the chatbot instead of messages.
        activity = start(new Intent().putExtra("user", "robot"));
        activity.findViewById(R.id.profilSendButton).performClick();
        assertEquals(ChatbotActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Without a "user" extra the send button still opens MessageActivity.
        activity = start(new Intent().putExtra("from", "wall"));
        activity.findViewById(R.id.profilSendButton).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blockFromTheMenuTogglesAndTheListsFollow() throws Exception {
        ProfileActivity activity = start(new Intent().putExtra("user", "u4"));
        // Blocking is expected to write true under block/me/u4, show a toast and turn the menu
        // title to Unblock.
        shadowOf(activity).clickMenuItem(R.id.menuBlock);
        idle();
        assertEquals(true, read("block/me/u4"));
        assertEquals("User blocked", ShadowToast.getTextOfLatestToast());
        assertEquals("Unblock", shadowOf(activity).getOptionsMenu().findItem(R.id.menuBlock).getTitle());
        Preferences.blockedUsers = new HashSet<>();
        // Reloading with an empty set shows the block was saved to preferences, not only kept in
        // memory.
        Preferences.loadUserProfile(activity);
        assertTrue(Preferences.blockedUsers.contains("u4"));

        shadowOf(activity).clickMenuItem(R.id.menuBlock);
        idle();
        assertEquals(false, read("block/me/u4"));
        assertEquals("User unblocked", ShadowToast.getTextOfLatestToast());
        assertEquals("Block", shadowOf(activity).getOptionsMenu().findItem(R.id.menuBlock).getTitle());
        assertFalse(Preferences.blockedUsers.contains("u4"));
        // After unblocking, the shared preferences file itself must no longer mention u4.
        File saved = new File(activity.getDataDir(), "shared_prefs/" + Preferences.APPBASENAME + ".xml");
        assertFalse(new String(Files.readAllBytes(saved.toPath())).contains("u4"));
    }

    @Test
    public void reportFromTheMenu() {
        ProfileActivity activity = start(new Intent().putExtra("user", "u5"));
        shadowOf(activity).clickMenuItem(R.id.menuSignal);
        idle();
        // A report is expected to write true under signal/me/u5 and add u5 to the reported set in
        // memory.
        assertEquals(true, read("signal/me/u5"));
        assertEquals("User reported", ShadowToast.getTextOfLatestToast());
        assertTrue(Preferences.signaledUsers.contains("u5"));
    }
}
