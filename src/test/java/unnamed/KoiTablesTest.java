/*
 * Checks the client's two conversion methods against the JDK charsets. KOI8-R bytes misread as
 * windows-1251 must map back to all 64 letters U+0410..U+044F plus the ASCII tail, and the reverse
 * must give the same garbled text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KoiTablesTest {
    @Test
    public void everyRussianLetterSurvivesKoi8ReadAsWindows1251AndBack() throws Exception {
        Phone.start();
        Phone.awaitState(16);
        StringBuilder letters = new StringBuilder();
        for (char c = '\u0410'; c <= '\u044f'; c++) letters.append(c);
        String text = letters + " KOI8-R, 1251.";
        String garbled = new String(text.getBytes("KOI8-R"), "windows-1251");
        assertEquals(text, Phone.call(Phone.client, "convertKoiToWin", garbled));
        assertEquals(garbled, Phone.call(Phone.client, "convertWinToKoi", text));
    }
}
