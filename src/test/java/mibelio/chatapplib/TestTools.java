/*
 * Test helpers that go through FirebaseDatabase and the view tree. Each database call is followed
 * by running the main looper, because listener events are posted there: write then sees its change
 * delivered, and read registers a value listener, runs the looper so onDataChange fills a one-slot
 * array, and only then unregisters. listeners counts registrations by reflection, and list lays
 * out a RecyclerView before collecting its texts.
 */
package mibelio.chatapplib;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import mibelio.chatapplib.data.Preferences;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Reads and writes the database under Preferences.APPBASENAME and reads what a screen shows. */
class TestTools {

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(Preferences.APPBASENAME + "/" + path).setValue(value);
        idle();
    }

    static Object read(String path) {
        // A one-element array lets the anonymous listener hand its value back to this method.
        Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        FirebaseDatabase.getInstance().getReference(Preferences.APPBASENAME + "/" + path).addValueEventListener(listener);
        // Removal must come after the idle: events still queued for a registration that is gone
        // are skipped, and read would return null; a path with no data also gives null.
        idle();
        FirebaseDatabase.getInstance().getReference(Preferences.APPBASENAME + "/" + path).removeEventListener(listener);
        return value[0];
    }

    /** How many listeners the database holds, read from the stand-in. */
    static int listeners() {
        // Reads the private static list in FirebaseDatabase by its name, so renaming that field
        // breaks this count.
        return ReflectionHelpers.<List<?>>getStaticField(FirebaseDatabase.class, "registrations").size();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Depth first: each view's own text comes before its children's, and children in their
        // order.
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    static List<String> list(View recyclerView) {
        // measure(0, 0) passes unspecified specs; the layout then gives the list 1000 by 10000
        // pixels, and only rows that fit in that height get bound and so appear in the texts.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1000, 10000);
        return texts(recyclerView);
    }
}
