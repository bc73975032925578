package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Drives the real MIDlet in MicroEmulator's headless launcher, as a user with a keypad would.
 * The MIDlet's classes are loaded by the emulator's MIDlet class loader (which serves its resources),
 * so they are reached by reflection.
 */
final class Phone {
    static Process server;
    static MIDlet midlet;
    static Class<?> client;
    /**
     * Path of the edited mailbox copy. It stays set, so every later startServer in this JVM uses
     * it.
     */
    static String mailbox;

    /** Starts stubs/MailServer.java on a free port and points this JVM's HTTP proxy at it. */
    static void startServer(String... javaOptions) throws Exception {
        Vector<String> command = new Vector<String>();
        command.add("java");
        for (String option : javaOptions) command.add(option);
        command.add("stubs/MailServer.java");
        // Port 0 lets the server pick a free port. It reports the port on its first line of
        // output.
        command.add("0");
        if (mailbox != null) command.add(mailbox);
        server = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("server: " + line, line != null && line.startsWith("listening "));
        // "listening " is 10 characters, so the port starts at index 10. For example, "listening
        // 50321" gives 50321.
        proxy(Integer.parseInt(line.substring(10).trim()));
        // Destroys the server when the JVM ends, since each test starts a new one.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    /** The stand-in's next start reads stubs/mailbox.txt with these pairs of lines replaced. */
    static void mailbox(String... lines) throws Exception {
        String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/mailbox.txt")), "UTF-8");
        // The lines come in pairs, old then new. String.replace changes every occurrence, and an
        // odd count throws.
        for (int i = 0; i < lines.length; i += 2) text = text.replace(lines[i], lines[i + 1]);
        java.nio.file.Path file = java.nio.file.Files.createTempFile("mailbox", ".txt");
        java.nio.file.Files.write(file, text.getBytes("UTF-8"));
        mailbox = file.toString();
    }

    /**
     * HttpURLConnection reads these properties for each new connection. The MIDlet's requests and
     * the tests' own requests to aj.mail.ru therefore go to this port.
     */
    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Starts the MIDlet; its record stores are files under a fresh user.home, so they outlive a restart. */
    static void start() throws Exception {
        // user.home is set only on the first start in this JVM. A restart therefore finds the
        // record stores written before it.
        if (midlet == null) System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--propertiesjad", "mobilemail.jad", "main.Midlet"});
        midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        // The class must come from the MIDlet's loader. The same name loaded by the test's loader
        // would be a separate class with separate statics.
        client = midlet.getClass().getClassLoader().loadClass("unnamed.MailClient");
    }

    /** A field of MailClient (static) or of an object of the MIDlet. */
    static Object get(Object target, String name) {
        try {
            // A Class target means a static field, read with a null receiver. Otherwise the search
            // walks up from the object's class.
            for (Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass(); ; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target instanceof Class ? null : target);
                } catch (NoSuchFieldException e) {
                    // Reaching a class with no superclass means no class in the chain declares the
                    // field.
                    if (type.getSuperclass() == null) throw e;
                }
            }
        } catch (Exception e) {
            // Unchecked, so the lambdas in await can call it. Inside await, a failure counts as
            // not ready yet.
            throw new RuntimeException(e);
        }
    }

    static Object get(String name) {
        return get(client, name);
    }

    static void set(String name, Object value) throws Exception {
        Field field = client.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Calls a method of MailClient (static) or of an object of the MIDlet, chosen by name and argument count. */
    static Object call(Object target, String name, Object... args) {
        try {
            // The first method matching both name and argument count wins. Overloads with the same
            // count are told apart only by the order in which getDeclaredMethods lists them.
            for (Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass(); type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                        method.setAccessible(true);
                        return method.invoke(target instanceof Class ? null : target, args);
                    }
                }
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwraps the call's exception so the failure shows what the MIDlet threw.
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new RuntimeException("no method " + name);
    }

    static int state() {
        return ((Integer) get("state")).intValue();
    }

    interface Check { boolean ok() throws Exception; }

    static void await(String what, Check check) throws Exception {
        // Polls every 20 ms for at most 20 seconds. It then fails with the machine's state and its
        // threads.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try {
                // A RuntimeException from the check counts as not yet, and polling goes on.
                if (check.ok()) return;
            } catch (RuntimeException e) {
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what + " (state " + state() + ", ticks " + get("stateTicks") + ", command " + text(get("currentCommand")) + ")" + threads());
    }

    /** Where the MIDlet's threads and the emulator's event thread stand, for a failure message. */
    static String threads() {
        StringBuilder text = new StringBuilder();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            String name = entry.getKey().getName();
            // Only the MIDlet threads and the emulator's event thread are listed. Each shows at
            // most its top six frames.
            if (!name.startsWith("MIDletThread") && !name.equals("event-thread")) continue;
            text.append(" | ").append(name).append(' ').append(entry.getKey().getState());
            for (int i = 0; i < entry.getValue().length && i < 6; i++) text.append(" < ").append(entry.getValue()[i]);
        }
        return text.toString();
    }

    static void awaitState(final int state) throws Exception {
        // The state number alone is not enough. stateTicks must also be above 1 and currentCommand
        // null.
        await("state " + state, () -> state() == state && ((Integer) get("stateTicks")).intValue() > 1 && get("currentCommand") == null);
    }

    static Object form() {
        return call(client, "getCurrentForm");
    }

    static String text(Object item) {
        return item == null ? null : (String) call(item, "getText");
    }

    static String softKey(String name) {
        return text(get(name));
    }

    static Canvas canvas() {
        return (Canvas) get("canvas");
    }

    static Object value(String name) {
        return call(form(), "getValue", name);
    }

    /** Presses a key on the canvas and waits until the state machine has taken it. */
    static void key(int code) throws Exception {
        call(canvas(), "keyPressed", code);
        // pendingKey goes back to 0 once the state machine has taken the key. The extra 30 ms
        // follows that.
        await("key " + code, () -> ((Integer) get("pendingKey")).intValue() == 0);
        Thread.sleep(30);
    }

    static void game(int action) throws Exception {
        key(canvas().getKeyCode(action));
    }

    static void fire() throws Exception { game(Canvas.FIRE); }

    /** Presses the soft key whose label is shown, through the canvas's own command. */
    static void soft(String label) throws Exception {
        Canvas canvas = canvas();
        // In full screen, soft keys arrive as key codes. Otherwise the canvas's own soft-key
        // commands are invoked.
        boolean full = ((Boolean) get("fullScreenApplied")).booleanValue();
        // The label is matched against the text the left and right commands show now.
        if (label.equals(softKey("leftCommand"))) {
            if (full) key(134152295); else call(canvas, "commandAction", get(canvas, "leftSoftKey"), canvas);
        } else if (label.equals(softKey("rightCommand"))) {
            if (full) key(134152296); else call(canvas, "commandAction", get(canvas, "rightSoftKey"), canvas);
        } else {
            fail("no soft key " + label + ": " + softKey("leftCommand") + "/" + softKey("rightCommand"));
        }
    }

    /** Waits until the MIDlet's main loop has ended. */
    static void awaitExit() throws Exception {
        await("exit", () -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement frame : stack)
                    if (frame.getMethodName().equals("runLoop")) return false;
            return true;
        });
    }

    /** Moves the focus down (wrapping through the top) to the item whose name is given. */
    static void focus(String name) throws Exception {
        // The selection is checked before each press: up to 30 presses down, then up to 30 up.
        for (int i = 0; i < 60; i++) {
            if (name.equals(text(call(form(), "getSelectedItem")))) return;
            game(i < 30 ? Canvas.DOWN : Canvas.UP);
        }
        fail("no item " + name);
    }

    /** Fires on an item. */
    static void choose(String name) throws Exception {
        focus(name);
        fire();
        // Fire is taken only once currentCommand is back to null.
        await("fire on " + name, () -> get("currentCommand") == null);
    }

    /** Fires on a text field, types the text into the phone's editor and presses its OK, on the emulator's event thread as a user's keys would. */
    static void type(String field, String text) throws Exception {
        focus(field);
        fire();
        await("text editor", () -> Display.getDisplay(midlet).getCurrent() instanceof TextBox);
        TextBox box = (TextBox) Display.getDisplay(midlet).getCurrent();
        // Displayable has no public getter for its listener, so it is read reflectively from
        // Displayable itself.
        Method getListener = Displayable.class.getDeclaredMethod("getCommandListener");
        getListener.setAccessible(true);
        CommandListener listener = (CommandListener) getListener.invoke(box);
        // The text and OK run on the emulator's event thread, as real key input would.
        Display.getDisplay(midlet).callSerially(() -> {
            box.setString(text);
            listener.commandAction(new Command("OK", Command.OK, 1), box);
        });
        // The editor is closed once the canvas is the current screen again.
        await("canvas", () -> Display.getDisplay(midlet).getCurrent() == canvas());
    }

    static Vector<String> texts() {
        Vector<String> texts = new Vector<String>();
        // Items without text are kept as null entries, so indexes match the form's items.
        for (Object item : (Vector<?>) get(form(), "items")) texts.add(text(item));
        return texts;
    }

    /** What an item shows: its text pieces, and each icon as #id, in drawing order. */
    static String shown(Object item) {
        StringBuilder shown = new StringBuilder();
        Vector<?> children = (Vector<?>) get(item, "children");
        for (int i = 0; children != null && i < children.size(); i++) {
            Object child = children.elementAt(i);
            int type = ((Integer) get(child, "type")).intValue();
            int icon = ((Integer) get(child, "iconOrColor")).intValue();
            // Type 1 is a text piece: the substring from offset, length characters long.
            if (type == 1) {
                int from = ((Integer) get(child, "offset")).intValue();
                shown.append(((String) get(child, "text")).substring(from, from + ((Integer) get(child, "length")).intValue()));
            } else if (type == 0) {
                shown.append('#').append(icon).append(' ');
            }
        }
        return shown.toString();
    }

    /** What the item of the current form with this name shows. */
    static String shown(String name) {
        for (Object item : (Vector<?>) get(form(), "items"))
            if (name.equals(text(item))) return shown(item);
        throw new AssertionError("no item " + name + " in " + texts());
    }

    /** Logs in from the first-run form. */
    static void login(String name, String password) throws Exception {
        awaitState(16);
        type("name", name);
        type("password", password);
        soft("\u0412\u043e\u0439\u0442\u0438");
    }

    /** What the stand-in holds: the rows of a folder of an account, as its JSON answer to a plain HTTP request through the proxy. */
    static String serverFolder(String login, String password, int folderId) throws Exception {
        java.net.URLConnection auth = new java.net.URL("http://aj.mail.ru/cgi-bin/auth?Login=" + login + "&Password=" + password).openConnection();
        String cookie = auth.getHeaderField("Set-Cookie");
        java.net.URLConnection list = new java.net.URL("http://aj.mail.ru/cgi-bin/mailbox?ajax_call=1&func_name=majax_get_msgs&data="
                + java.net.URLEncoder.encode("[\"" + folderId + "\",\"100\",\"1\",\"\",[]]", "UTF-8")).openConnection();
        // Only the cookie's name=value pair before the first ';' is sent.
        list.setRequestProperty("Cookie", cookie.substring(0, cookie.indexOf(';')));
        StringBuilder text = new StringBuilder();
        java.io.Reader in = new InputStreamReader(list.getInputStream(), "windows-1251");
        for (int c; (c = in.read()) >= 0; ) text.append((char) c);
        return text.toString();
    }

    /** What the first item of the current form (a list's header) shows. */
    static String header() {
        return shown(((Vector<?>) get(form(), "items")).elementAt(0));
    }

    /** Whether the row of this message shows the unread icon and its subject in the bold font. */
    static boolean unread(String id) {
        for (Object item : (Vector<?>) get(form(), "items"))
            if (id.equals(text(item))) {
                // The subject is taken as the row's last piece, and its font decides boldness.
                Object font = get(((Vector<?>) get(item, "children")).lastElement(), "font");
                // Unread means both the icon 13 and the bold subject.
                return shown(item).contains("#13 ") && font == get("proportionalBold");
            }
        throw new AssertionError("no row " + id);
    }

    /** Opens a folder from the message list through "Действия", "Папки". */
    static void openFolder(String folder) throws Exception {
        menu("\u041f\u0430\u043f\u043a\u0438", 9);
        choose(folder);
        awaitState(11);
    }

    /** Starts the stand-in and the MIDlet and logs in as test@mail.ru: ends on the Inbox. */
    static void inbox() throws Exception {
        startServer();
        start();
        login("test", "secret");
        awaitState(11);
    }

    /** Chooses an entry of the "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f" menu of the message list and waits for its state. */
    static void menu(String entry, int state) throws Exception {
        soft("\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f");
        awaitState(13);
        choose(entry);
        awaitState(state);
    }

    /** From the message list: "\u0412\u044b\u0445\u043e\u0434", "\u0414\u0430", and the MIDlet is started again. */
    static void restart() throws Exception {
        menu("\u0412\u044b\u0445\u043e\u0434", 6);
        focus("\u0414\u0430");
        fire();
        awaitExit();
        // Starting again keeps the same user.home, so the stored account is found.
        start();
    }

    /** On the message list: "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f", "\u041f\u0438\u0441\u044c\u043c\u043e" on a message, then one of its commands. */
    static void letter(String id, String command, int state) throws Exception {
        focus(id);
        menu("\u041f\u0438\u0441\u044c\u043c\u043e", 26);
        choose(command);
        awaitState(state);
    }
}
