/*
 * Robolectric tests that run QuestionFragment inside a bare AppCompatActivity against the
 * in-memory database reached through TestTools. Each test starts from setUp, which empties the
 * app's database subtree and resets the Preferences statics the fragment reads: own id and name,
 * last post time, and the blocked and reported user sets. Questions are seeded as database records
 * or typed into the form through its widgets, then read back from the database or as the texts the
 * list shows. Each helper that writes or clicks ends by running the main looper, since database
 * events are posted there and asserts made before it would see stale state.
 */
package mibelio.chatapplib;

import static mibelio.chatapplib.TestTools.idle;
import static mibelio.chatapplib.TestTools.list;
import static mibelio.chatapplib.TestTools.listeners;
import static mibelio.chatapplib.TestTools.read;
import static mibelio.chatapplib.TestTools.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import mibelio.chatapplib.data.Preferences;
import mibelio.chatapplib.fragment.QuestionFragment;

import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuestionFragmentTest {

    @Before
    public void setUp() {
        // Writing null at the empty path deletes everything under Preferences.APPBASENAME; the
        // database tree is static and lives for the whole process, so without this a question
        // pushed by one test would show up in the next.
        write("", null);
        Preferences.id = "me";
        Preferences.userName = "Mina";
        Preferences.lastDate = 0;
        // The list test seeds questions from these two users and expects neither of them to be
        // shown.
        Preferences.blockedUsers = new HashSet<>(List.of("bad"));
        Preferences.signaledUsers = new HashSet<>(List.of("rude"));
    }

    private static AppCompatActivity start() {
        // setup() takes the activity to resumed, commitNow adds the fragment synchronously, and
        // the idle that follows runs the database events posted while its view was built, so the
        // list is filled before the caller looks.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, QuestionFragment.newInstance(1)).commitNow();
        idle();
        return host;
    }

    private static void question(String user, long date) {
        // Keys q<date> sort the same way as the dates used here, which all have four digits, and
        // reusing a date overwrites the earlier record.
        write("wall/questions/q" + date, Map.of("userFireID", user, "userName", "name " + user,
                "question", "q " + user, "responses", List.of("yes", "no"), "date", date));
    }

    private static List<String> shown(AppCompatActivity host) {
        return list(host.findViewById(R.id.recyclerView));
    }

    private static void ask(AppCompatActivity host, String question, String... answers) {
        ((EditText) host.findViewById(R.id.questionTextEdit)).setText(question);
        LinearLayout fields = host.findViewById(R.id.responseLayout);
        // The form starts with one answer field and each click adds one, so n answers take n - 1
        // clicks; with no answers nothing is clicked or typed, and the first field keeps whatever
        // it holds.
        for (int i = 1; i < answers.length; i++)
            host.findViewById(R.id.addResponseButton).performClick();
        for (int i = 0; i < answers.length; i++)
            ((EditText) fields.getChildAt(i)).setText(answers[i]);
        host.findViewById(R.id.wallSendButton).performClick();
        idle();
    }

    @Test
    public void listsTheNewest35WithoutBlockedOrReportedUsers() {
        for (int i = 0; i < 35; i++)
            question("u" + i, 1000 + i);
        question("bad", 2000);
        question("rude", 2001);
        AppCompatActivity host = start();

        List<String> shown = shown(host);
        // The 35 newest are u2 to u34 plus bad and rude; hiding those two leaves 33 rows, each
        // giving three texts: question, user name, and the answers joined by newlines.
        assertEquals(33 * 3, shown.size());
        assertEquals(List.of("q u2", "name u2", "yes\nno"), shown.subList(0, 3));
        // q u0 and q u1 are the two oldest of 37, so the limit of 35 drops them.
        assertFalse(shown.contains("q u1") || shown.contains("q bad") || shown.contains("q rude"));

        // Deleting u10's record and adding a newer one must change the shown list through the live
        // listener, without restarting the fragment.
        write("wall/questions/q1010", null);
        question("u99", 3000);
        shown = shown(host);
        assertFalse(shown.contains("q u10"));
        assertTrue(shown.contains("q u99"));
    }

    @Test
    public void askPushesTheQuestionWithItsAnswers() {
        AppCompatActivity host = start();
        ask(host, "Tea or coffee?", "Tea", "Coffee");

        // setUp emptied the tree, so the map under the push key is this one question.
        Map<?, ?> pushed = (Map<?, ?>) ((Map<?, ?>) read("wall/questions")).values().iterator().next();
        assertEquals("Tea or coffee?", pushed.get("question"));
        assertEquals(List.of("Tea", "Coffee"), pushed.get("responses"));
        assertEquals("me", pushed.get("userFireID"));
        assertEquals("Mina", pushed.get("userName"));
        // The language is that of the default locale at send time.
        assertEquals(Locale.getDefault().getLanguage(), pushed.get("lang"));
        // Whole numbers come back as Long, the type the database keeps them in.
        assertTrue(pushed.get("date") instanceof Long);
        // The new question reaches the list through the database listener, and the form is then
        // reset to an empty question with a single answer field.
        assertEquals(List.of("Tea or coffee?", "Mina", "Tea\nCoffee"), shown(host));
        assertEquals("", ((EditText) host.findViewById(R.id.questionTextEdit)).getText().toString());
        assertEquals(1, ((LinearLayout) host.findViewById(R.id.responseLayout)).getChildCount());
    }

    @Test
    public void aViewMadeAgainKeepsOneListenerAndOnlyItsOwnFields() {
        // Counted before start so the difference is what the fragment holds: one listener, even
        // after the detach and attach below have destroyed and rebuilt its view.
        int listeners = listeners();
        AppCompatActivity host = start();
        ((EditText) host.findViewById(R.id.responseTextEdit)).setText("Tea");
        FragmentManager fragments = host.getSupportFragmentManager();
        Fragment fragment = fragments.getFragments().get(0);
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        assertEquals(listeners + 1, listeners());

        // No answers are passed, so the field keeps the earlier Tea; getting exactly [Tea] back
        // shows that the send reads the rebuilt view's fields and nothing kept from the old view.
        ask(host, "Tea or coffee?");
        Map<?, ?> pushed = (Map<?, ?>) ((Map<?, ?>) read("wall/questions")).values().iterator().next();
        assertEquals(List.of("Tea"), pushed.get("responses"));
    }

    @Test
    public void askRejectsWithAToast() {
        AppCompatActivity host = start();
        // Each row holds the question, a single answer, and the name of the string resource whose
        // text the toast must show; the middle rows carry a link and a phone number, the kinds of
        // text RestrictionTest shows Restriction refusing.
        String[][] rejected = {
                {"?", "yes", "error"},
                {"Why?", " ", "error"},
                {"see www.tea.kr", "yes", "restrictionError"},
                {"Call me?", "010-1234-5678", "restrictionError"},
                {"Tea or coffee?", "Tea", "dateError"},
        };
        for (String[] attempt : rejected) {
            ask(host, attempt[0], attempt[1]);
            // A rejected attempt pushes nothing and leaves both fields as they were typed.
            assertNull(read("wall/questions"));
            assertEquals(attempt[0], ((EditText) host.findViewById(R.id.questionTextEdit)).getText().toString());
            assertEquals(attempt[1], ((EditText) host.findViewById(R.id.responseTextEdit)).getText().toString());
            // getIdentifier turns the resource name into its id, so the table can name the
            // messages as strings.
            int message = host.getResources().getIdentifier(attempt[2], "string", host.getPackageName());
            assertEquals(host.getString(message), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void helpShowsTheExplanation() {
        AppCompatActivity host = start();
        // The help item is clicked through the activity's options menu, and the dialog it opens
        // must carry the explanation text.
        shadowOf(host).clickMenuItem(R.id.menuHelp);
        assertEquals(host.getString(R.string.question_explanation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
