/*
 * Computes the screen y of the third list row from the form's body top and the heights of the rows
 * above it. It taps there and checks that the opened message is that row's.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class PointerTest {
    @Test
    public void aTapOnAListRowOpensThatMessage() throws Exception {
        Phone.inbox();
        Object form = Phone.form();
        Vector<?> items = (Vector<?>) Phone.get(form, "items");
        assertEquals("m1012", Phone.text(items.elementAt(3)));
        // the header stays on top; the rows follow it, 2 pixels apart
        int y = ((Integer) Phone.call(form, "bodyTop")).intValue() + 1;
        // Adds rows 1 and 2 plus a 2-pixel gap after each, so y ends 1 pixel inside row 3, m1012.
        for (int i = 1; i < 3; i++) y += ((Integer) Phone.call(items.elementAt(i), "getHeight")).intValue() + 2;
        Phone.call(Phone.canvas(), "pointerPressed", 10, y);
        Phone.awaitState(22);
        assertEquals("m1012", Phone.get(Phone.get("openedMessage"), "messageId"));
    }
}
