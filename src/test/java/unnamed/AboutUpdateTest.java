/*
 * UI scenario run on the emulated phone through the Phone helper. It opens the about screen from
 * the settings menu and checks the version, platform and memory lines. It then asks for an update
 * twice. The first time the server offers nothing newer. After the server restarts with
 * update.version=1.0.1, the alert offers the new version: declining returns to the about screen,
 * and accepting makes the app exit and issue a platform request, which the message listener
 * records.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class AboutUpdateTest {
    /**
     * Label of the soft key that starts the update check; the resulting alert uses the same text
     * as its title.
     */
    static final String UPDATE = "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435";

    static void askForUpdate() throws Exception {
        Phone.soft(UPDATE);
        Phone.awaitState(7);
        assertEquals(UPDATE, Phone.get("alertTitle"));
    }

    @Test
    public void aboutShowsTheVersionAndTheUpdateIsOfferedWhenNewer() throws Exception {
        final Vector<String> requests = new Vector<String>();
        // Collects the text of every emulator message, so the final wait can find the platform
        // request among them.
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> requests.add(text));
        Phone.inbox();
        Phone.menu("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", 3);
        Phone.choose("\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435");
        Phone.awaitState(2);
        Vector<String> texts = Phone.texts();
        assertTrue(texts.toString(), texts.contains("\u0412\u0435\u0440\u0441\u0438\u044f: 1.0.0"));
        assertTrue(texts.toString(), texts.contains("\u041f\u043b\u0430\u0442\u0444\u043e\u0440\u043c\u0430: " + System.getProperty("microedition.platform")));
        // The total memory line must show a positive integer with no leading zero, followed by a
        // comma.
        assertTrue(texts.toString(), texts.toString().matches(".*\u041f\u0430\u043c\u044f\u0442\u044c \\(\u0432\u0441\u0435\u0433\u043e\\): [1-9][0-9]*,.*"));

        askForUpdate();
        assertTrue((String) Phone.get("alertText"), ((String) Phone.get("alertText")).startsWith("\u0412\u044b \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0435 \u043f\u043e\u0441\u043b\u0435\u0434\u043d\u044e\u044e \u0432\u0435\u0440\u0441\u0438\u044e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b"));
        // With no newer version the alert has no left soft key, only a way back.
        assertNull(Phone.softKey("leftCommand"));
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(2);

        // The server restarts with a newer advertised version, so the second check takes the
        // update branch.
        Phone.startServer("-Dupdate.version=1.0.1");
        askForUpdate();
        String text = (String) Phone.get("alertText");
        assertTrue(text, text.startsWith("\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u0430 \u043d\u043e\u0432\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f 1.0.1\n"));
        assertTrue(text, text.endsWith("\n\u041f\u0440\u043e\u0438\u0437\u0432\u0435\u0441\u0442\u0438 \u043f\u043e\u043f\u044b\u0442\u043a\u0443 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438?"));
        assertEquals("\u041d\u0435\u0442", Phone.softKey("rightCommand"));
        Phone.soft("\u041d\u0435\u0442");
        Phone.awaitState(2);
        askForUpdate();
        Phone.soft("\u0414\u0430");
        // Accepting the download ends the app; the platform request is then awaited in the
        // collected messages.
        Phone.awaitExit();
        Phone.await("platformRequest", () -> requests.toString().contains("http://update.example/mobilemail.jad"));
    }
}
