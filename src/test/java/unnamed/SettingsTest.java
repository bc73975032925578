/*
 * Exercises the interface settings form and the rule that edits take effect only on the SAVE soft
 * key. Flag toggles, typed texts and picks from the font (state 44) and scheme (state 43)
 * sub-lists must survive each return to the form (state 4). BACK must drop the edits. The effects
 * are read from client fields through Phone.get and Phone.call: the system font, colorTable and
 * the left soft key's command type. A full-screen part checks taps on the drawn labels and key
 * codes -7 and -6. The last part checks that every setting is read back after Phone.restart().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class SettingsTest {
    static final String SAVE = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", BACK = "\u041d\u0430\u0437\u0430\u0434",
            UI = "\u0418\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441", ON = "#14 ", OFF = "#6 ";

    static void openInterface() throws Exception {
        Phone.choose(UI);
        Phone.awaitState(4);
    }

    static int fontSize() {
        // Reads the size of the font held by the client's systemPlain object, which is one of the
        // Font.SIZE_* constants.
        return ((Font) Phone.get(Phone.get("systemPlain"), "font")).getSize();
    }

    @Test
    public void interfaceSettingsAreSavedAppliedAndReadAtStart() throws Exception {
        Phone.inbox();
        Phone.menu("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", 3);
        openInterface();
        assertEquals(ON + "\u0412\u0441\u0442\u0430\u0432\u043b\u044f\u0442\u044c \u043f\u0440\u0438\u0432\u0435\u0442\u0441\u0442\u0432\u0438\u0435", Phone.shown("flagUseGreeting"));
        assertEquals(OFF + "\u0426\u0438\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u043f\u0440\u0438 \u043e\u0442\u0432\u0435\u0442\u0435", Phone.shown("flagQuote"));
        assertEquals(Command.OK, ((Command) Phone.get(Phone.canvas(), "leftSoftKey")).getCommandType());
        Phone.choose("flagQuote");
        Phone.choose("flagUseGreeting");
        // Each choose toggles its flag, so after these three lines quote is on and the greeting is
        // off. Soft-key reversal, checked after saving and after the restart, ends up on.
        Phone.choose("flagSKReverse");
        assertTrue(Phone.shown("flagQuote").startsWith(ON));
        assertTrue(Phone.shown("flagUseGreeting").startsWith(OFF));
        Phone.type("textFieldGreeting", "Hi,");
        Phone.type("textFieldCaption", "Bye");
        Phone.choose("fSize");
        Phone.awaitState(44);
        // The sub-list opens on the current choice, which the font check before saving shows to be
        // the small size.
        assertEquals("\u041c\u0430\u043b\u0435\u043d\u044c\u043a\u0438\u0439", Phone.text(Phone.call(Phone.form(), "getSelectedItem")));
        Phone.choose("\u0411\u043e\u043b\u044c\u0448\u043e\u0439");
        Phone.awaitState(4);
        // Coming back from the sub-list keeps the unsaved edits made on the form.
        assertTrue(Phone.shown("flagQuote").startsWith(ON));
        assertEquals("Hi,", Phone.shown("textFieldGreeting"));
        Phone.choose("cScheme");
        Phone.awaitState(43);
        assertEquals("\u041e\u0440\u0430\u043d\u0436\u0435\u0432\u0430\u044f", Phone.text(Phone.call(Phone.form(), "getSelectedItem")));
        Phone.choose("\u0417\u0435\u043b\u0435\u043d\u0430\u044f");
        Phone.awaitState(4);
        assertEquals("\u0411\u043e\u043b\u044c\u0448\u043e\u0439", Phone.shown("fSize"));
        assertEquals("\u0417\u0435\u043b\u0435\u043d\u0430\u044f", Phone.shown("cScheme"));
        Phone.choose("fSize");
        Phone.awaitState(44);
        // Reopening the font list now selects the value just picked, although nothing has been
        // saved yet.
        assertEquals("\u0411\u043e\u043b\u044c\u0448\u043e\u0439", Phone.text(Phone.call(Phone.form(), "getSelectedItem")));
        Phone.soft(BACK);
        Phone.awaitState(4);
        // BACK in the sub-list only returns to the form (state 4). The font in use is still small
        // because SAVE has not been pressed.
        assertEquals(Font.SIZE_SMALL, fontSize());
        Phone.soft(SAVE);
        Phone.awaitState(3);
        // applied at once: large font, green scheme, the soft keys' command types swapped
        assertEquals(Font.SIZE_LARGE, fontSize());
        // Row 4, column 0 of colorTable follows the scheme, and the same value is checked again
        // after the restart.
        assertEquals(65433, ((int[][]) Phone.get("colorTable"))[4][0]);
        assertEquals(Command.BACK, ((Command) Phone.get(Phone.canvas(), "leftSoftKey")).getCommandType());

        // "Назад" drops the changes
        openInterface();
        // The saved values reappear when the form is opened again.
        assertTrue(Phone.shown("flagQuote").startsWith(ON));
        assertTrue(Phone.shown("flagSKReverse").startsWith(ON));
        assertEquals("Bye", Phone.shown("textFieldCaption"));
        assertEquals("\u0411\u043e\u043b\u044c\u0448\u043e\u0439", Phone.shown("fSize"));
        Phone.choose("flagQuote");
        Phone.type("textFieldCaption", "Later");
        Phone.soft(BACK);
        Phone.awaitState(3);
        openInterface();
        // BACK from the form discarded both the toggle and the typed caption, so the saved ON
        // state and "Bye" remain.
        assertTrue(Phone.shown("flagQuote").startsWith(ON));
        assertEquals("Bye", Phone.shown("textFieldCaption"));

        // full screen: the program draws the labels; the phone's soft keys and taps on the labels act
        Phone.choose("flagFullScreen");
        Phone.soft(SAVE);
        Phone.awaitState(3);
        assertEquals(Boolean.TRUE, Phone.get(Phone.canvas(), "fullScreen"));
        int top = ((Integer) Phone.call(Phone.client, "getContentHeight")).intValue();
        // In full screen the content ends where the drawn label begins: the content height plus
        // the label's height equals the canvas height.
        assertEquals(Phone.canvas().getHeight(), top + ((Integer) Phone.call(Phone.get("leftCommand"), "getHeight")).intValue());
        assertEquals("\u0412\u044b\u0431\u0440\u0430\u0442\u044c", Phone.softKey("leftCommand"));
        // A tap 2 pixels inside the left label and 2 pixels below the content opens the form
        // (state 4). A tap the same distance inside the right edge goes back to state 3.
        Phone.call(Phone.canvas(), "pointerPressed", 2, top + 2);
        Phone.awaitState(4);
        assertTrue(Phone.shown("flagFullScreen").startsWith(ON));
        Phone.call(Phone.canvas(), "pointerPressed", Phone.canvas().getWidth() - 2, top + 2);
        Phone.awaitState(3);
        // Key code -7 leads to state 11, and -6 pressed from there leads to state 13.
        Phone.key(-7);
        Phone.awaitState(11);
        Phone.key(-6);
        Phone.awaitState(13);

        Phone.key(-7);
        Phone.awaitState(11);
        // After the restart the client must rebuild every setting from storage, checked field by
        // field below, including scheme index 2 and the same colorTable value.
        Phone.restart();
        Phone.awaitState(11);
        assertEquals(Boolean.TRUE, Phone.get("fullScreenApplied"));
        assertEquals(Boolean.TRUE, Phone.get("quoteOnReply"));
        // This is false because flagUseGreeting was toggled off before the first SAVE.
        assertEquals(Boolean.FALSE, Phone.get("savedUseGreeting"));
        assertEquals("Hi,", Phone.get("greeting"));
        assertEquals("Bye", Phone.get("caption"));
        assertEquals(Boolean.TRUE, Phone.get("softKeyReverse"));
        assertEquals(Font.SIZE_LARGE, fontSize());
        assertEquals(2, Phone.get("colorSchemeSetting"));
        assertEquals(65433, ((int[][]) Phone.get("colorTable"))[4][0]);
    }
}
