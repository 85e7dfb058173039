package mibelio.chatapplib;

import mibelio.chatapplib.fragment.ProfileFragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the profile of the user given by the extra "user".
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProfileFragment()).commit();
    }
}
