/*
 * Runs the MIDlet twice against a file record store under a fresh home directory. The first run
 * refuses an empty password with an alert, then logs in and exits. The second run must reach the
 * full inbox by itself, passing through state 8 and never showing the account form, and must
 * report the saved login.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class SavedAccountTest {
    /** Starts the MIDlet with a file record store (under a fresh user.home), which outlives the MIDlet. */
    static void start() throws Exception {
        // --rms file keeps records on disk, and the jad supplies the MIDlet properties.
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--propertiesjad", "mobilemail.jad", "main.Midlet"});
        // Phone's other helpers read this field, so after each start they act on the new MIDlet.
        Phone.midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        // Loaded through the MIDlet's class loader, so reflective calls reach the same class the
        // MIDlet uses.
        Phone.client = Phone.midlet.getClass().getClassLoader().loadClass("unnamed.MailClient");
    }

    @Test
    public void anEmptyPasswordIsRefusedAndTheSavedAccountLogsInAtTheNextStart() throws Exception {
        // Set before the first start so the record store lands in an empty temp directory holding
        // no account from earlier tests.
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("rms").toString());
        Phone.startServer();
        start();
        Phone.login("test", "");
        Phone.awaitState(7);
        assertEquals("\u041e\u0448\u0438\u0431\u043a\u0430!", Phone.get("alertTitle"));
        assertEquals("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u043f\u043e\u0447\u0442\u043e\u0432\u043e\u0433\u043e \u044f\u0449\u0438\u043a\u0430 \u0438 \u043f\u0430\u0440\u043e\u043b\u044c", Phone.get("alertText"));
        assertEquals("[\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u043f\u043e\u0447\u0442\u043e\u0432\u043e\u0433\u043e \u044f\u0449\u0438\u043a\u0430 \u0438 \u043f\u0430\u0440\u043e\u043b\u044c]", Phone.texts().toString());
        assertNull(Phone.softKey("leftCommand"));
        Phone.soft("\u041d\u0430\u0437\u0430\u0434");
        Phone.awaitState(16);
        // The typed name survives the alert.
        assertEquals("test", Phone.value("name"));
        Phone.type("password", "secret");
        Phone.soft("\u0412\u043e\u0439\u0442\u0438");
        Phone.awaitState(11);
        Phone.menu("\u0412\u044b\u0445\u043e\u0434", 6);
        Phone.focus("\u0414\u0430");
        Phone.fire();
        Phone.awaitExit();

        start();
        final Vector<Integer> states = new Vector<Integer>();
        // Polls until state 11 with 11 texts, recording each distinct state seen on the way for
        // the checks below.
        Phone.await("the inbox", () -> {
            if (!states.contains(Phone.state())) states.add(Phone.state());
            return Phone.state() == 11 && Phone.texts().size() == 11;
        });
        // State 8 must appear and the account form's 16 must not, so the stored account was used.
        assertTrue(states.toString(), states.contains(8));
        assertFalse(states.toString(), states.contains(16));
        assertEquals("\u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 ", Phone.texts().elementAt(0));
        assertEquals("test@mail.ru", Phone.get("accountLogin"));
    }
}
