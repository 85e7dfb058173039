/*
 * Shows another user's profile, read from the Firebase realtime database: text fields, a badge and
 * five images, and a map marker. onCreateView takes the user id from the activity's intent extras
 * or the fragment arguments. It wires the buttons, starts the image loads through Buffer, and
 * attaches two value listeners, one on the profile node that feeds setProfile and one on the block
 * node. isBlocked is shared by the block listener, the options menu and blockUser, and the menu
 * title follows its value. onDestroy detaches both listeners.
 */
package mibelio.chatapplib.fragment;

import mibelio.chatapplib.ChatbotActivity;
import mibelio.chatapplib.MessageActivity;
import mibelio.chatapplib.R;
import mibelio.chatapplib.data.Preferences;
import mibelio.chatapplib.data.Profile;
import mibelio.chatapplib.tool.Buffer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Random;

/**
 * Display user information.
 *
 */
public class ProfileFragment extends Fragment {

    private static final String TAG = "ProfileFragment";

    private TextView name;
    private TextView profileID;
    private TextView place;
    private TextView sex;
    private TextView age;

    private TextView profile;

    private SupportMapFragment mapFragment;

    private FirebaseDatabase database;

    private DatabaseReference userProfileRef;
    private ValueEventListener postListener;

    private SwipeRefreshLayout mSwipe;

    private short adCount=0;

    private static final Random RANDOM = new Random();

    /**
     * Stays the literal "null" until onCreateView runs, then keys the block, signal, profile and
     * image paths.
     */
    private String userID = "null";

    /**
     * Null until onCreateOptionsMenu has run, so the block listener must check it before setting
     * the title.
     */
    private MenuItem menuBlockItem;

    /**
     * Mirrors the Boolean stored at blockRef; it stays false while that node does not exist.
     */
    private boolean isBlocked = false;
    private DatabaseReference blockRef;
    private ValueEventListener blockListener;

    public ProfileFragment(){}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_profil, container, false);

        setHasOptionsMenu(true);

        // Intent extras win; the fragment arguments are read only when the hosting activity's
        // intent carries none.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras == null) {
            extras = getArguments();
        }

        // A bundle without a "user" key falls back to the default-name string resource.
        userID = extras.getString("user", getString(R.string.defaultName));

        mSwipe = view.findViewById(R.id.swipe);
        name = view.findViewById(R.id.profilName);
        profileID = view.findViewById(R.id.profilIDDisplay);
        place = view.findViewById(R.id.profilPlace);

        sex = view.findViewById(R.id.profilSex);
        age = view.findViewById(R.id.profilAge);

        profile = view.findViewById(R.id.profilProfil);

        ImageButton badgeBut = view.findViewById(R.id.profilBadge);
        ImageButton imgButton1 = view.findViewById(R.id.profilImage1);
        ImageButton imgButton2 = view.findViewById(R.id.profilImage2);
        ImageButton imgButton3 = view.findViewById(R.id.profilImage3);
        ImageButton imgButton4 = view.findViewById(R.id.profilImage4);
        ImageButton imgButton5 = view.findViewById(R.id.profilImage5);

        Button btnSend=view.findViewById(R.id.profilSendButton);

        // The click lambda needs an effectively final copy, because extras may be reassigned
        // above.
        final Bundle finalExtras = extras;
        btnSend.setOnClickListener(v ->
        {
            if (v==null)
                return;

            if(getActivity()==null || getContext()==null){
                return;
            }

            // The "robot" id opens the chatbot screen without extras; any other id opens
            // MessageActivity with the same bundle, so it receives the same "user" key.
            if(userID.equals("robot"))
            {
                Intent intent = new Intent(getContext(), ChatbotActivity.class);
                getContext().startActivity(intent);
            }

            else
            {
                Intent intent = new Intent(getContext(), MessageActivity.class);
                intent.putExtras(finalExtras);
                getContext().startActivity(intent);
            }
        });

        // Each refresh replaces the listener on the profile path.
        mSwipe.setOnRefreshListener(() ->
        {
            // getProfile only attaches a listener and returns, and that listener switches the
            // indicator off again when data or an error arrives.
            mSwipe.setRefreshing(true);
               getProfile(userID);
            mSwipe.setRefreshing(false);
        });

        // Slot "0" is the badge and "1" to "5" are the gallery images; ImageShow gets the same
        // slot key, so a tap opens the same picture in a dialog.
        loadImage(userID,"0", badgeBut);
        loadImage(userID,"1",imgButton1);
        loadImage(userID,"2",imgButton2);
        loadImage(userID,"3",imgButton3);
        loadImage(userID,"4",imgButton4);
        loadImage(userID,"5",imgButton5);

        badgeBut.setOnClickListener(new ImageShow(userID,"0", getActivity()));
        imgButton1.setOnClickListener(new ImageShow(userID,"1", getActivity()));
        imgButton2.setOnClickListener(new ImageShow(userID,"2", getActivity()));
        imgButton3.setOnClickListener(new ImageShow(userID,"3", getActivity()));
        imgButton4.setOnClickListener(new ImageShow(userID,"4", getActivity()));
        imgButton5.setOnClickListener(new ImageShow(userID,"5", getActivity()));

        database = FirebaseDatabase.getInstance();

        // A view made again drops the listener of the view before.
        if(blockRef!=null && blockListener!=null)
        {
            blockRef.removeEventListener(blockListener);
        }

        // Holds whether the current user (Preferences.id) has blocked the shown user, as a Boolean
        // under block/<own id>/<shown id>.
        blockRef = database.getReference(Preferences.APPBASENAME + "/block/" + Preferences.id + "/" + userID);

        blockListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // getString needs an attached fragment, so snapshots delivered after detaching are
                // ignored.
                if (getActivity() == null)
                    return;

                // A missing node leaves isBlocked unchanged, which keeps it false for a user who
                // was never blocked.
                if (!dataSnapshot.exists()) {
                    return;
                }

                isBlocked = dataSnapshot.getValue(Boolean.class);

                // If the menu does not exist yet, onCreateOptionsMenu reads isBlocked itself and
                // sets the same title.
                if (menuBlockItem != null)
                    menuBlockItem.setTitle(getString(isBlocked ? R.string.deblock : R.string.block));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        blockRef.addValueEventListener(blockListener);

        getProfile(userID);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


        TextView t = getActivity().findViewById(R.id.textViewTitle);
        if (t != null)
            t.setText(R.string.title_notifications);

        if (Preferences.DISPLAY_INTER && !Preferences.isPremium)
        {
            RANDOM.nextBoolean();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.profile_menu, menu);
        super.onCreateOptionsMenu(menu,inflater);

        // The title is set from the current isBlocked, so a snapshot that arrived before the menu
        // was built still shows.
        menuBlockItem = menu.findItem(R.id.menuBlock);
        menuBlockItem.setTitle(getString(isBlocked ? R.string.deblock : R.string.block));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()==R.id.menuBlock)
        {
            blockUser();
            return true;
        }

        if(item.getItemId()==R.id.menuSignal)
        {
            signalUser();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the block. It writes the opposite value and does not flip isBlocked itself; the
     * block listener receives the written value and updates isBlocked and the menu title. For
     * example, when isBlocked is false the id is added to blockedUsers and true is written, then
     * the listener sets isBlocked to true and the title to the unblock text.
     */
    private void blockUser()
    {
        if(isBlocked)
        {
            Toast.makeText(getContext(), R.string.deblock_did, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(getContext(), R.string.block_did, Toast.LENGTH_LONG).show();
        }

        // Unblocking takes the id out of the local list, blocking adds it.
        if(isBlocked)
            Preferences.blockedUsers.remove(userID);
        else
            Preferences.blockedUsers.add(userID);
        // Persists the local lists; QuestionFragment reads them to hide posts from these ids.
        Preferences.saveUserProfile(getActivity());

        blockRef.setValue(!isBlocked);
    }

    /**
     * Marks the user as reported, both locally in signaledUsers (which also hides that user's wall
     * questions) and remotely as true under signal/<own id>/<shown id>.
     */
    private void signalUser()
    {
        Toast.makeText(getContext(), R.string.signal_did, Toast.LENGTH_LONG).show();

        Preferences.signaledUsers.add(userID);
        Preferences.saveUserProfile(getActivity());

        DatabaseReference signalRef = database.getReference(Preferences.APPBASENAME+"/signal/" + Preferences.id + "/" + userID);
        signalRef.setValue(true);
    }

    /**
     * Buffer.getImageUrl builds the address from the user id and the slot key. getDrawableNow sets
     * the image unconditionally, while getDrawableWait sets it only while the fragment is visible.
     */
    private void loadImage(String userFireID, String path, ImageButton button)
    {
        String urlImage=Buffer.getImageUrl(userFireID, path);

        Buffer.getDrawable(getActivity(), urlImage, new Buffer.GetDrawable() {
            @Override
            public void getDrawableNow(Drawable result) {
                button.setImageDrawable(result);
            }

            @Override
            public void getDrawableWait(Drawable result) {
                if(isVisible()) {
                    button.setImageDrawable(result);
                }
            }
        });
    }

    private void getProfile(String userFireID)
    {
        // Stays on until the new listener reports data or cancellation.
        mSwipe.setRefreshing(true);

        // Each call replaces userProfileRef and postListener, so the listener of the call before is
        // removed first and onDestroy removes the last one.
        if(userProfileRef!=null && postListener!=null)
        {
            userProfileRef.removeEventListener(postListener);
        }
        // Profiles live under profiles/<user id>.
        userProfileRef = database.getReference(Preferences.APPBASENAME+"/profiles/"+userFireID);

        postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                // Null when the node is absent; the screen then keeps its old contents, but the
                // indicator is still turned off.
                Profile currentPInfo = dataSnapshot.getValue(Profile.class);

                if(currentPInfo != null)
                {
                    setProfile(currentPInfo);
                }

                mSwipe.setRefreshing(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(this.getClass().getCanonicalName(), "loadPost:onCancelled", databaseError.toException());
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();

                mSwipe.setRefreshing(false);
            }
        };


        // A value listener fires once with the current data and again on each remote change, so
        // the screen follows edits to the profile.
        userProfileRef.addValueEventListener(postListener);

    }

    @Override
    public void onDestroy() {

        // Detaching here stops callbacks from touching views or calling getString after the
        // fragment is gone.
        if(userProfileRef!=null && postListener!=null)
        {
            userProfileRef.removeEventListener(postListener);
        }

        if(blockRef!=null && blockListener!=null)
        {
            blockRef.removeEventListener(blockListener);
        }

        super.onDestroy();
    }

    /**
     * Fills the views from a Profile; it is called from the profile listener for each snapshot.
     */
    public void setProfile(Profile profile)
    {
        if(profile==null)
            return;

        // Updates that arrive while the fragment is hidden are dropped; the next change or a swipe
        // refresh shows them.
        if(!isVisible())
            return;

        name.setText(profile.getName());
        profileID.setText(profile.getProfileID());
        age.setText(profile.getAge());

        // A sex value of "1" shows the female label and any other value shows the male label.
        sex.setText(getString(profile.getSex().equals("1") ? R.string.sexF : R.string.sexM));

        place.setText(profile.getPlace());
        this.profile.setText(profile.getProfile());

        //display map
        if(profile.getLat()>=0)
        {
            if(mapFragment==null)
            {
                // Created once and reused; each update clears the map before adding its marker.
                mapFragment=SupportMapFragment.newInstance();
                // The map goes into the R.id.map container as a child fragment, so it shares this
                // fragment's lifecycle.
                getChildFragmentManager().beginTransaction().replace(R.id.map,mapFragment).commit();
            }

            if(mapFragment==null)
            {
                return;
            }

            // The callback runs once the map is ready, which can be after setProfile has returned.
            mapFragment.getMapAsync(googleMap ->
            {

                googleMap.getUiSettings().setZoomControlsEnabled(true);

                LatLng place = new LatLng(profile.getLat(), profile.getLng());

                // Clearing first keeps a single marker across repeated snapshots.
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions().position(place).title(getString(R.string.place)));

                googleMap.animateCamera(CameraUpdateFactory.newLatLng(place));
                // This second animation replaces the plain move and ends at zoom level 5 on the
                // same point.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place, 5.0f));

            });

        }

    }

    /**
     * Opens a dialog showing one of a user's images at full size. It keeps the user id, the slot
     * key and the activity that hosts the dialog.
     */
    private static final class ImageShow implements View.OnClickListener {
        private final String user;
        private final String no;
        private final Activity moi;

        private ImageShow(String _user, String _no, Activity _moi) {
            this.user = _user;
            this.no = _no;
            this.moi = _moi;
        }

        @Override
        public void onClick(View v) {
            final AlertDialog.Builder helpBuilder = new AlertDialog.Builder(moi);

            LayoutInflater inflater = (LayoutInflater) moi.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The popup is inflated with the activity's layout_root view as its parent.
            final View layout = inflater.inflate(R.layout.popup_image, moi.findViewById(R.id.layout_root));

            final ImageView img=layout.findViewById(R.id.fullimage);

            // Both callbacks set the image without a visibility check, because the dialog's view
            // is independent of the fragment.
            Buffer.getDrawable(moi, Buffer.getImageUrl(user, no), new Buffer.GetDrawable() {
                @Override
                public void getDrawableNow(Drawable result) {
                    img.setImageDrawable(result);
                }

                @Override
                public void getDrawableWait(Drawable result) {
                    img.setImageDrawable(result);
                }
            });

            helpBuilder.setView(layout);

            helpBuilder.create();

            // show() builds and displays its own dialog from the builder.
            helpBuilder.show();
        }

    }
}
