/*
 * Shows the posts stored under one subject of the Firebase wall, as a three-column grid and as map
 * markers that a floating button switches between. onCreate reads the subject from the intent,
 * builds the database path, and starts a listener on the newest 30 entries ordered by date. Each
 * added entry becomes a grid item, and also a marker through addPlace when it carries coordinates.
 * Each time onCreate runs, it also pushes the current user's own entry built from the static
 * Preferences fields, and that entry then comes back through the same listener.
 */
package mibelio.chatapplib;

import mibelio.chatapplib.R;
import mibelio.chatapplib.data.Message;
import mibelio.chatapplib.data.Preferences;
import mibelio.chatapplib.tool.ProfileRecyclerViewAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CategoryActivity extends AppCompatActivity {

    private DatabaseReference wallRef;
    private ChildEventListener eventListener;
    private ProfileRecyclerViewAdapter adapter;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private String type = "hima";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();

            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        FloatingActionButton fab = findViewById(R.id.categoryMap);
        FrameLayout map = findViewById(R.id.map);

        // Only visibility is switched, so the grid keeps its scroll state. INVISIBLE keeps both
        // views in the layout. The map fragment is only created by addPlace once a post with
        // coordinates arrives, so before that the map side shows an empty frame.
        fab.setOnClickListener(view -> {

            if (mRecyclerView.getVisibility() == View.VISIBLE) {
                mRecyclerView.setVisibility(View.INVISIBLE);
                map.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                map.setVisibility(View.INVISIBLE);
            }
        });

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ProfileRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // "hima" is the subject whenever no "category" is given.
            type = bundle.getString("category", "hima");
        }

        // With APPBASENAME "kankoku" and no extras this resolves to "kankoku/wall/subjects/hima";
        // the grid, the markers and the pushed entry all use this one reference.
        wallRef = FirebaseDatabase.getInstance().getReference(Preferences.APPBASENAME+"/wall/subjects/" + type);

        eventListener = new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {

                Log.i("Database", "getValue:" + dataSnapshot);
                try {
                    String id = dataSnapshot.getKey();
                    String userFireID = dataSnapshot.child("userFireID").getValue(String.class);
                    String userName = dataSnapshot.child("userName").getValue(String.class);
                    // Unboxing a missing or non-numeric date throws, the catch below swallows it,
                    // and that entry is left out of both the grid and the map.
                    Date date = new Date(dataSnapshot.child("date").getValue(Long.class));

                    // Both keys must be present for a marker; an entry without them still goes
                    // into the grid below.
                    if (dataSnapshot.hasChild("lat") && dataSnapshot.hasChild("lng")) {
                        double lat = dataSnapshot.child("lat").getValue(Double.class);
                        double lng = dataSnapshot.child("lng").getValue(Double.class);
                        addPlace(lat, lng, userFireID, userName);
                    }
                    Message message = new Message(id, userFireID, userName, true, type, date);

                    adapter.addItemSimple(message);
                } catch (Exception | Error e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            // Firebase also reports a removal when an entry drops out of the limitToLast(30)
            // window. The Message is rebuilt from the removed snapshot with the same fields used
            // when it was added, so the adapter can match it.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                try {
                    String id = dataSnapshot.getKey();
                    String userFireID = dataSnapshot.child("userFireID").getValue(String.class);
                    String userName = dataSnapshot.child("userName").getValue(String.class);
                    Date date = new Date(dataSnapshot.child("date").getValue(Long.class));

                    Message message = new Message(id, userFireID, userName, true,type, date);

                    adapter.remove(message);

                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };

        // Existing children are first delivered through onChildAdded in ascending date order, so
        // the oldest of the 30 reaches the adapter first.
        Query query = wallRef.orderByChild("date").limitToLast(30);
        query.addChildEventListener(eventListener);

        //콘텐츠 추가하기
        Map<String, Object> newContent = new HashMap<>();
        newContent.put("userFireID", Preferences.id);
        newContent.put("userName", Preferences.userName);

        // A negative latitude means no location to show, so the default -1 writes no coordinates
        // and the entry gets no marker. Only lat is tested, and lng is copied alongside it.
        if (Preferences.lat >= 0) {
            newContent.put("lat", Preferences.lat);
            newContent.put("lng", Preferences.lng);
        }
        // The server replaces this placeholder with its own epoch milliseconds, which onChildAdded
        // reads back as a Long.
        newContent.put("date", ServerValue.TIMESTAMP); // today

        // push() creates a time-ordered unique key, and the listener later receives it as the
        // entry id.
        wallRef.push().setValue(newContent);
    }

    /**
     * Markers that arrive before the map is ready each call getMapAsync and get added in the
     * callback. Every marker receives the {id, name} tag that the click handler reads.
     */
    private void addPlace(double lat, double lng, String id, String name) {

        LatLng latlng = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions().position(latlng).title(name);

        // Once the map is ready, markers are added directly and skip the async path.
        if (mMap != null) {
            mMap.addMarker(markerOptions).setTag(new String[]{id, name});
        } else {

            // The fragment is created and attached once; later calls before the map is ready reuse
            // it and each registers its own callback.
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
            }
            mapFragment.getMapAsync(googleMap -> {

                // Every pending callback reassigns mMap and reinstalls the same click listener,
                // which is harmless because they all receive the same map.
                mMap = googleMap;
                mMap.setOnMarkerClickListener(marker -> {

                    // Index 0 of the tag set in this method is the poster's userFireID, which is
                    // handed to ProfileActivity as "user".
                    String info[] = (String[]) marker.getTag();

                    Intent intent = new Intent(CategoryActivity.this, ProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("user", info[0]);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    // Returning false lets the map also run its default marker behaviour of
                    // centring the camera and showing the title.
                    return false;
                });

                mMap.getUiSettings().setZoomControlsEnabled(true);

                mMap.addMarker(markerOptions).setTag(new String[]{id, name});
            });
        }
    }

    @Override
    public void onDestroy() {

        // The null check covers a destroy that happens before onCreate has assigned both fields.
        if (wallRef != null && eventListener != null)
            wallRef.removeEventListener(eventListener);
        super.onDestroy();
    }
}
