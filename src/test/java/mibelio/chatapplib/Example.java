/*
 * Starts the three screens as a host app would: the wall subject and the profile through their
 * intent extras, and the question wall as a fragment added to a bare activity. After running the
 * main looper, print walks each window's view tree depth first and prints the visible texts in the
 * order met.
 */
package mibelio.chatapplib;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import mibelio.chatapplib.fragment.QuestionFragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host app's part, starting the library's three screens, and prints the text
 * that each one shows. Run by mvn -B test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void start() {
        print("Wall subject", Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra("category", "hima")).setup().get());
        print("Profile", Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("user", "robot")).setup().get());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist before print runs the looper and
        // reads them.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, QuestionFragment.newInstance(1)).commitNow();
        print("Question wall", host);
    }

    private static void print(String screen, Activity activity) {
        shadowOf(getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("== " + screen + ":" + text);
    }

    private static void collect(View view, StringBuilder text) {
        // An invisible or gone view is skipped together with all its children, so a hidden map or
        // grid adds nothing.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty TextView falls back to its hint, and one with neither prints nothing; an
            // empty field with hint "Name" prints " [Name]".
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0)
                text.append(" [").append(shown).append(']');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }
}
