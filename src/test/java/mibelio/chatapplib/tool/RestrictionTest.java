/*
 * Plain JUnit tests of Restriction: which texts its strict check refuses, and how checkDate reads
 * and updates Preferences.lastDate.
 */
package mibelio.chatapplib.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mibelio.chatapplib.data.Preferences;

import org.junit.Test;

public class RestrictionTest {

    @Test
    public void contactDetailsAndLinksAreNotAccepted() {
        for (String text : new String[]{"http://tea.kr", "go to HTTPS://tea.kr", "www.tea.kr", "mail mi.na@tea.co.kr",
                "call 010 1234 5678", "call 0101-234-567"})
            assertTrue(text, Restriction.isNotAcceptedStrict(text));
        for (String text : new String[]{"Tea or coffee?", "at 6 pm on 12-12", "123456", "me @ home."})
            assertFalse(text, Restriction.isNotAcceptedStrict(text));
    }

    @Test
    public void onePostAMinute() {
        long now = System.currentTimeMillis();
        // At 50 s after the last post checkDate returns true and leaves lastDate alone; at 61 s it
        // returns false and moves lastDate to now, so true means too soon.
        Preferences.lastDate = now - 50 * 1000;
        assertTrue(Restriction.checkDate());
        assertEquals(now - 50 * 1000, Preferences.lastDate);

        Preferences.lastDate = now - 61 * 1000;
        assertFalse(Restriction.checkDate());
        assertTrue(Preferences.lastDate >= now);
    }
}
