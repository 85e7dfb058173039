/*
 * Robolectric tests of the wall-subject screen. It is expected to list the posts under
 * wall/subjects/<subject>, push the user's own post on opening, show only the newest 30, and
 * switch to a map whose markers open the poster's profile. Each test seeds the store with write,
 * starts the activity, lets pending work run and then checks the store and the shown texts.
 */
package mibelio.chatapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static mibelio.chatapplib.TestTools.idle;
import static mibelio.chatapplib.TestTools.list;
import static mibelio.chatapplib.TestTools.read;
import static mibelio.chatapplib.TestTools.texts;
import static mibelio.chatapplib.TestTools.write;
import static org.robolectric.Shadows.shadowOf;

import mibelio.chatapplib.data.Preferences;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    private static final String SUBJECT = "wall/subjects/";

    @Before
    public void setUp() {
        // Null is written at the empty path and the user is fixed, so every test starts from the
        // same store and identity; lat at -1 is expected to leave the user's own post without a
        // location, as the first test checks.
        write("", null);
        Preferences.id = "me";
        Preferences.userName = "Mina";
        Preferences.lat = -1;
    }

    /**
     * Seeds a post named "name <user>"; lat, together with a fixed lng of 127.0, is added only
     * when given, so posts with and without a location can be mixed.
     */
    private static void post(String subject, String key, String user, long date, Double lat) {
        Map<String, Object> post = new HashMap<>();
        post.put("userFireID", user);
        post.put("userName", "name " + user);
        post.put("date", date);
        if (lat != null) {
            post.put("lat", lat);
            post.put("lng", 127.0);
        }
        write(SUBJECT + subject + "/" + key, post);
    }

    private static CategoryActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, and idle then lets queued
        // work run before any assert.
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static List<String> grid(CategoryActivity activity) {
        return list(activity.findViewById(R.id.recyclerView));
    }

    @Test
    public void showsTheSubjectAndPushesTheUsersPost() {
        post("cats", "a", "u1", 1000, null);
        CategoryActivity activity = start(new Intent().putExtra("category", "cats"));

        Map<?, ?> posts = (Map<?, ?>) read(SUBJECT + "cats");
        // Two posts: the seeded one plus the one pushed by the screen, found as the key other than
        // "a".
        assertEquals(2, posts.size());
        Map<?, ?> own = (Map<?, ?>) posts.get(posts.keySet().stream().filter(k -> !k.equals("a")).findFirst().get());
        assertEquals("me", own.get("userFireID"));
        assertEquals("Mina", own.get("userName"));
        assertTrue(own.get("date") instanceof Long);
        assertFalse(own.containsKey("lat"));
        assertEquals(List.of("name u1", "Mina"), grid(activity));
    }

    @Test
    public void subjectIsHimaWithoutExtras() {
        start(new Intent());
        assertEquals(1, ((Map<?, ?>) read(SUBJECT + "hima")).size());
    }

    @Test
    public void postsLeaveTheGridWhenRemovedOrOutOfTheNewest30() {
        // Keys p10 to p39 with dates 1000 to 1029; with the user's own post there are 31, so the
        // oldest, u0, is expected to stay out of a 30-item grid.
        for (int i = 0; i < 30; i++)
            post("dogs", "p" + (10 + i), "u" + i, 1000 + i, null);
        CategoryActivity activity = start(new Intent().putExtra("category", "dogs"));

        List<String> shown = grid(activity);
        assertEquals(30, shown.size());
        assertFalse(shown.contains("name u0"));
        assertTrue(shown.contains("Mina"));

        // Deleting p15, the post of u5, frees a place, so u0 as the next newest is expected to
        // return.
        write(SUBJECT + "dogs/p15", null);
        shown = grid(activity);
        assertFalse(shown.contains("name u5"));
        assertTrue(shown.contains("name u0"));
    }

    @Test
    public void markersShowOnTheMapAndOpenTheProfile() {
        Preferences.lat = 37.5;
        Preferences.lng = 127.0;
        CategoryActivity activity = start(new Intent().putExtra("category", "trips"));
        assertEquals(37.5, (Double) ((Map<?, ?>) ((Map<?, ?>) read(SUBJECT + "trips")).values().iterator().next()).get("lat"), 0);

        View grid = activity.findViewById(R.id.recyclerView);
        ViewGroup map = activity.findViewById(R.id.map);
        activity.findViewById(R.id.categoryMap).performClick();
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(List.of("Mina"), texts(map));

        // A post arriving once the map is ready gets its marker too, and a tap opens its poster.
        post("trips", "z", "u7", 9000, 35.0);
        // This post has no lat, so it is expected to get no marker and only u7 joins the map.
        post("trips", "n", "u8", 9001, null);
        assertEquals(List.of("Mina", "name u7"), texts(map));
        ArrayList<View> markers = new ArrayList<>();
        map.findViewsWithText(markers, "name u7", View.FIND_VIEWS_WITH_TEXT);
        markers.get(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u7", next.getStringExtra("user"));

        activity.findViewById(R.id.categoryMap).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.INVISIBLE, map.getVisibility());
    }
}
