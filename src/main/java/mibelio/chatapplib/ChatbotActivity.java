package mibelio.chatapplib;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by the profile's send button; what it shows is not part of this library.
 */
public class ChatbotActivity extends AppCompatActivity {
}
