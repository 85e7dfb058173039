/*
 * Robolectric tests of the static Preferences store: what is saved from one activity is expected
 * to load back in another, a profile stored as unregistered stops the load, and updateToken sets
 * the id to a token that comes back unchanged on a second call. Plain activities are built only to
 * reach shared preferences.
 */
package mibelio.chatapplib;

import static mibelio.chatapplib.TestTools.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import mibelio.chatapplib.data.Preferences;
import mibelio.chatapplib.data.Profile;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void whatOneActivitySavesAnotherLoads() {
        Activity saver = activity();
        // Every field gets a distinct value, so a field that is not saved or loaded shows up in
        // the asserts below.
        Preferences.setProfile(new Profile("id1", "Jin", "jin88", "2", "31", "Busan", "hi", 7, 35.5, 129.25));
        Preferences.blockedUsers = new HashSet<>(Set.of("b"));
        Preferences.signaledUsers = new HashSet<>(Set.of("s"));
        Preferences.saveUserProfile(saver);
        // One call each, so both image counts are expected to load back as 1.
        Preferences.addGoodImage(saver);
        Preferences.addBadImage(saver);
        Preferences.lastDate = 1234;
        Preferences.saveDate(saver);

        // All values are reset before loading, so the asserts can pass only through what
        // loadUserProfile reads back.
        Preferences.setProfile(new Profile(null, "", "", "1", "20", "", "", 0, -1, -1));
        Preferences.blockedUsers = new HashSet<>();
        Preferences.signaledUsers = new HashSet<>();
        Preferences.uploadGoodImageCount = Preferences.uploadBadImageCount = 0;
        Preferences.lastDate = 0;
        Preferences.loadUserProfile(activity());

        Profile loaded = Preferences.getProfile();
        assertEquals("id1 Jin jin88 2 31 Busan hi 7", String.join(" ", loaded.getId(), loaded.getName(),
                loaded.getProfileID(), loaded.getSex(), loaded.getAge(), loaded.getPlace(), loaded.getProfile(),
                String.valueOf(loaded.getPoint())));
        assertEquals(35.5, loaded.getLat(), 0);
        assertEquals(129.25, loaded.getLng(), 0);
        assertTrue(Preferences.hasProfile);
        assertEquals(Set.of("b"), Preferences.blockedUsers);
        assertEquals(Set.of("s"), Preferences.signaledUsers);
        assertEquals(1, Preferences.uploadGoodImageCount);
        assertEquals(1, Preferences.uploadBadImageCount);
        assertEquals(1234, Preferences.lastDate);
    }

    @Test
    public void loadingStopsAtAProfileStoredAsUnregistered() {
        Activity activity = activity();
        // HASPROFILE false next to a stored name: the load is expected to stop there, leaving
        // hasProfile false and the name in memory untouched.
        activity.getSharedPreferences(Preferences.APPBASENAME, Activity.MODE_PRIVATE).edit()
                .putBoolean("HASPROFILE", false).putString("USERNAME", "Old").commit();
        Preferences.userName = "(*_*)";
        Preferences.loadUserProfile(activity);
        assertFalse(Preferences.hasProfile);
        assertEquals("(*_*)", Preferences.userName);
    }

    @Test
    public void updateTokenMakesTheTokenTheId() {
        Preferences.id = null;
        Preferences.updateToken();
        idle();
        String token = Preferences.id;
        assertNotNull(token);
        // The id is cleared again, so the second assert shows the same token is set anew rather
        // than the old id being kept.
        Preferences.id = null;
        Preferences.updateToken();
        idle();
        assertEquals(token, Preferences.id);
    }
}
