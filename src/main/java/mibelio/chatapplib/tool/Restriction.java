package mibelio.chatapplib.tool;

import mibelio.chatapplib.data.Preferences;

import java.util.regex.Pattern;

/**
 * What may be posted on the walls, and how often.
 */
public class Restriction {

    /** A web address, an e-mail address, or seven digits or more in a row (a phone number). */
    private static final Pattern FORBIDDEN =
            Pattern.compile("https?|www\\.|[\\w.+-]+@[\\w-]+\\.\\w|\\d{7,}", Pattern.CASE_INSENSITIVE);

    /**
     * One minute in milliseconds.
     */
    private static final long MIN_DELAY = 60 * 1000;

    /** True when the text carries contact details or a link; spaces and hyphens are left out. */
    public static boolean isNotAcceptedStrict(String text) {
        // Spaces and hyphens are dropped first, so "123 45-67" counts as seven digits in a row.
        return FORBIDDEN.matcher(text.replaceAll("[\\s-]", "")).find();
    }

    /** True, which blocks the post, within a minute of the last one; else the last post is now. */
    public static boolean checkDate() {
        long now = System.currentTimeMillis();
        // A clock set back makes the gap negative, which also blocks posting.
        if (now - Preferences.lastDate < MIN_DELAY)
            return true;
        Preferences.lastDate = now;
        return false;
    }
}
