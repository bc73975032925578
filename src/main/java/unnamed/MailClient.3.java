package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;

public final class MailClient implements Runnable {
    private static String errorText;
    public static Object[] response;
    private static String accountLogin;
    private static Message message;
    public static boolean busy;
    private static boolean fullScreenApplied;
    public static GameScreen canvas;
    public static TextElement currentCommand;
    private static boolean repaintPending;
    private static int selectedIndex;
    private static Vector accounts;
    private static String colorScheme;
    private static boolean flagFullScreen;
    private static boolean flagSKReverse;
    private static boolean flagQuote;
    private static boolean flagUseGreeting;
    private static boolean flagUseCaption;
    private static String greetingText;
    private static String captionText;
    private static boolean flagShadow;
    private static boolean checkVer;
    private static int colorIndex;
    private static int colorSchemeIndex;
    private static int markReturnState;
    private static int errorCode;
    private static int doneCode;
    private static int cancelCode;
    private static String fontColorOption;
    public static String alertTitle;
    public static String appVersion;
    public static Boolean debugFlag;
    public static Boolean falseValue;
    private static Object appHandle;
    public static long lastRequestTime;
    private static boolean fullScreen;
    private static boolean autoSave;
    public static boolean confirmOnDelete;
    private static int counter;
    private static boolean savedUseGreeting;
    private static boolean savedUseCaption;
    private static String greeting;
    private static String caption;
    public static boolean offline;
    public static boolean savedCheckVer;
    private static int fontHeight;
    private static int retryLimit;
    private static Vector folderList;
    public static MIDlet midlet;
    public static ItemLayout canvas2;
    public static ThemedCanvas iconMain;
    public static ThemedCanvas composeView;
    public static ThemedCanvas attachIconDown;

    private static void showAccountList() {
        Form2 form = new Form2(0, 53, "\u0423\u0447\u0435\u0442\u043d\u044b\u0435 \u0437\u0430\u043f\u0438\u0441\u0438");
        int found = 0;
        Enumeration enumeration = accounts.elements();
        while (enumeration.hasMoreElements()) {
            String[] account = (String[]) enumeration.nextElement();
            TextElement item = TextElement.createIconCentered(44, account[0]);
            item.owner = account;
            form.add(item);
            if (account[0].equals(accountLogin)) {
                found = 1;
            }
        }
        form.addAction("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c");
        if (found == 0) {
            selectedIndex = -1;
            accountLogin = null;
        }
        if (selectedIndex != -1) {
            showForm(form, "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f", "\u041d\u0430\u0437\u0430\u0434");
        } else {
            showForm(form, "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f", "\u0412\u044b\u0445\u043e\u0434");
        }
    }

    private static int handleSettingsCommand() {
        if (currentCommand != null) {
            Form2 form = getCurrentForm();
            String command = currentCommand.getText();
            if (command.equals("fSize")) {
                loadSettingsFromForm();
                fontColorOption = (String) form.getValue("fSize");
                return 44;
            }
            if (command.equals("cScheme")) {
                loadSettingsFromForm();
                colorScheme = (String) form.getValue("cScheme");
                return 43;
            }
            if (command.equals("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c")) {
                Form2 form2 = getCurrentForm();
                savedUseGreeting = ((Boolean) form2.getValue("flagUseGreeting")).booleanValue();
                greeting = (String) form2.getValue("textFieldGreeting");
                savedUseCaption = ((Boolean) form2.getValue("flagUseCaption")).booleanValue();
                caption = (String) form2.getValue("textFieldCaption");
                confirmOnDelete = ((Boolean) form2.getValue("flagQuote")).booleanValue();
                offline = ((Boolean) form2.getValue("flagShadow")).booleanValue();
                savedCheckVer = ((Boolean) form2.getValue("checkVer")).booleanValue();
                boolean fullScreenValue = ((Boolean) form2.getValue("flagFullScreen")).booleanValue();
                fullScreen = fullScreenValue;
                repaintPending = true;
                fullScreenApplied = fullScreenValue;
                canvas.setFullScreen(fullScreenValue);
                boolean reverse = ((Boolean) form2.getValue("flagSKReverse")).booleanValue();
                autoSave = reverse;
                if (reverse != busy) {
                    busy = !busy;
                }
                fontHeight = colorIndex;
                retryLimit = colorSchemeIndex;
                applySettings();
                initPalette(colorSchemeIndex);
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream dataOut = new DataOutputStream(bytes);
                    dataOut.writeBoolean(fullScreen);
                    dataOut.writeBoolean(confirmOnDelete);
                    dataOut.writeInt(counter);
                    dataOut.writeBoolean(savedUseGreeting);
                    dataOut.writeBoolean(savedUseCaption);
                    dataOut.writeUTF(greeting);
                    dataOut.writeUTF(caption);
                    dataOut.writeBoolean(autoSave);
                    dataOut.writeBoolean(offline);
                    dataOut.writeBoolean(savedCheckVer);
                    dataOut.writeInt(fontHeight);
                    dataOut.writeInt(retryLimit);
                    writeRecordStore("options", bytes.toByteArray());
                } catch (Throwable ex) {
                }
            }
            return 3;
        }
        return 0;
    }

    private static final void loadSettingsFromForm() {
        Form2 form = getCurrentForm();
        flagUseGreeting = ((Boolean) form.getValue("flagUseGreeting")).booleanValue();
        flagUseCaption = ((Boolean) form.getValue("flagUseCaption")).booleanValue();
        greetingText = (String) form.getValue("textFieldGreeting");
        captionText = (String) form.getValue("textFieldCaption");
        flagQuote = ((Boolean) form.getValue("flagQuote")).booleanValue();
        flagShadow = ((Boolean) form.getValue("flagShadow")).booleanValue();
        checkVer = ((Boolean) form.getValue("checkVer")).booleanValue();
        flagFullScreen = ((Boolean) form.getValue("flagFullScreen")).booleanValue();
        flagSKReverse = ((Boolean) form.getValue("flagSKReverse")).booleanValue();
    }

    private static Object readJsonValue(DataInputStream stream, StringBuffer buffer) throws IOException {
        char ch = readJsonChar(stream, buffer);
        if (ch == ']' || ch == '}' || ch == ',') {
            buffer.append(ch);
            return null;
        }
        if (ch == '{') {
            Hashtable table = new Hashtable();
            Object value;
            while ((value = readJsonValue(stream, buffer)) instanceof String) {
                if (readJsonChar(stream, buffer) != ':') {
                    throw new IllegalArgumentException();
                }
                table.put((String) internObject(value), readJsonValue(stream, buffer));
                char ch2 = readJsonChar(stream, buffer);
                if (ch2 == '}') {
                    return table;
                }
                if (ch2 != ',') {
                    throw new IllegalArgumentException();
                }
            }
            throw new IllegalArgumentException();
        }
        if (ch == '[') {
            Vector vector = new Vector();
            char ch2;
            do {
                Object result;
                if ((result = readJsonValue(stream, buffer)) != null) {
                    vector.addElement(result);
                }
                if ((ch2 = readJsonChar(stream, buffer)) == ']') {
                    return vector;
                }
            } while (ch2 == ',');
            throw new IllegalArgumentException();
        }
        if (ch == '"') {
            return readJsonString(stream, buffer);
        }
        buffer.append(ch);
        return readJsonLiteral(stream, buffer);
    }

    private static String readJsonString(DataInputStream stream, StringBuffer buffer) throws IOException {
        StringBuffer result = new StringBuffer();
        char ch;
        char c;
        // each read byte is converted to a character before it is compared
        for (c = cp1251ToChar((ch = readJsonChar(stream, buffer)) > 127 ? (byte)(ch - 256) : (byte)ch); c != '"'; c = cp1251ToChar((ch = readJsonChar(stream, buffer)) > 127 ? (byte)(ch - 256) : (byte)ch)) {
            if (c == '\\') {
                ch = readJsonChar(stream, buffer);
                switch (ch) {
                    case '/':
                        result.append('/');
                        break;
                    case '\\':
                        result.append('\\');
                        break;
                    case '"':
                        result.append('"');
                        break;
                    case 'b':
                        result.append('\b');
                        break;
                    case 'f':
                        result.append('\f');
                        break;
                    case 'n':
                        result.append('\n');
                        break;
                    case 'r':
                        result.append('\r');
                        break;
                    case 't':
                        result.append('\t');
                        break;
                }
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private static Object readJsonLiteral(DataInputStream stream, StringBuffer buffer) throws IOException {
        StringBuffer literal = new StringBuffer();
        char ch;
        while ((ch = readJsonChar(stream, buffer)) != ',' && ch != '}' && ch != ']') {
            literal.append(ch);
        }
        buffer.append(ch);
        String text = literal.toString();
        if (text.equals("true")) {
            return debugFlag;
        }
        if (text.equals("false")) {
            return falseValue;
        }
        if (text.equals("null")) {
            return appHandle;
        }
        return internInteger(Integer.parseInt(text));
    }

    // Returns a pushed-back character from the buffer first, otherwise reads from the stream.
    private static char readJsonChar(DataInputStream stream, StringBuffer buffer) throws IOException {
        int index = buffer.length() - 1;
        if (index >= 0) {
            char charAt = buffer.charAt(index);
            buffer.setLength(index);
            return charAt;
        }
        return (char) stream.read();
    }

    private static void putValue(Object table, String key, Object value) {
        ((Hashtable) table).put(key, value);
    }

    private static void putInt(Object table, String key, int value) {
        ((Hashtable) table).put(key, internInteger(value));
    }

    public static final Object getValue(Object table, String key) {
        return ((Hashtable) table).get(key);
    }

    public static final int getInt(Object table, String key) {
        return ((Integer) getValue(table, key)).intValue();
    }

    public static final String getString(Object table, String key) {
        return (String) getValue(table, key);
    }

    private static void addValue(Object vector, Object value) {
        ((Vector) vector).addElement(value);
    }

    private static void addInt(Object vector, int value) {
        ((Vector) vector).addElement(internInteger(value));
    }

    private static Object elementAt2(Object vector, int index) {
        return ((Vector) vector).elementAt(index);
    }

    private static String elementString(Object vector, int index) {
        return (String) ((Vector) vector).elementAt(index);
    }

    private static String toJsonString(Object value) {
        return writeJson(value, new StringBuffer()).toString();
    }

    private static final StringBuffer writeJson(Object value, StringBuffer buffer) {
        if (value == null || value == appHandle) {
            buffer.append("null");
        } else if (value instanceof Boolean || value instanceof Integer) {
            buffer.append(value);
        } else if (value instanceof String) {
            buffer.append('"');
            String text = (String) value;
            int length = text.length();
            for (int i = 0; i < length; i++) {
                char charAt;
                switch (charAt = text.charAt(i)) {
                    case '\t':
                        buffer.append("\\t");
                        break;
                    case '\n':
                        buffer.append("\\n");
                        break;
                    case '\b':
                        buffer.append("\\b");
                        break;
                    case '\f':
                        buffer.append("\\f");
                        break;
                    case '\r':
                        buffer.append("\\r");
                        break;
                    case '"':
                        buffer.append("\\\"");
                        break;
                    case '\\':
                        buffer.append("\\\\");
                        break;
                    case '/':
                        buffer.append("\\/");
                        break;
                    default:
                        buffer.append(charAt);
                        break;
                }
            }
            buffer.append('"');
        } else if (value instanceof Vector) {
            Vector vector = (Vector) value;
            buffer.append('[');
            int size = vector.size();
            for (int index = 0; index < size; index++) {
                if (index > 0) {
                    buffer.append(',');
                }
                writeJson(vector.elementAt(index), buffer);
            }
            buffer.append(']');
        } else {
            Hashtable hashtable = (Hashtable) value;
            boolean first = true;
            buffer.append('{');
            Enumeration enumeration = hashtable.keys();
            while (enumeration.hasMoreElements()) {
                if (!first) {
                    buffer.append(',');
                }
                Object key = enumeration.nextElement();
                writeJson(key, buffer);
                buffer.append(':');
                writeJson(hashtable.get(key), buffer);
                first = false;
            }
            buffer.append('}');
        }
        return buffer;
    }

    private static boolean isOkResponse(Object reply) {
        return "OK".equals(elementString(reply, 1)) && "AjaxResponse".equals(elementAt2(reply, 0));
    }

    private static Hashtable parseParams(String text) {
        Hashtable params = new Hashtable();
        try {
            String s2 = text;
            int eq = text.indexOf('=');
            String name = s2.substring(0, eq);
            String rest;
            int end = (rest = s2.substring(eq + 1)).indexOf(';');
            String value = rest.substring(0, end);
            Object[] entry = new Object[]{name, value, "", "", new Long(0L)};
            params.put((String) entry[0], entry);
        } catch (Throwable ex) {
        }
        return params;
    }

    private static void putAll(Hashtable target, Hashtable source) {
        Enumeration enumeration = source.elements();
        while (enumeration.hasMoreElements()) {
            Object entry = enumeration.nextElement();
            target.put((String) ((Object[]) entry)[0], entry);
        }
    }

    private static int updateMarks() {
        if (currentCommand != null) {
            return 11;
        }
        if (System.currentTimeMillis() - lastRequestTime > 120000L) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", errorCode);
        }
        Object[] responseArray;
        if ((responseArray = response) == null) {
            return 0;
        }
        if (!isValidResponse(responseArray)) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", errorCode);
        }
        Object parsed;
        if ((parsed = parseResponse(responseArray)) == null) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", errorCode);
        }
        Object rows;
        int size = ((Vector) (rows = elementAt2(parsed, 2))).size();
        for (int i = 0; i < size; i++) {
            Object row;
            int mark = Integer.parseInt(getString(row = elementAt2(rows, i), "mark"));
            String msgId;
            Message msg = findMessage((msgId = getString(row, "msgId")));
            MailFolder folder;
            if ((folder = findFolderContaining(msgId)) != null) {
                folder.unmarkHidden(msgId);
            }
            if (mark == 1) {
                if (msg != null && folder != null && !msg.hasFlag(4)) {
                    msg.setFlag(4, true);
                    folder.unreadCount++;
                }
            } else if (msg != null && folder != null && msg.hasFlag(4)) {
                msg.setFlag(4, false);
                folder.decrementUnread();
            }
        }
        return markReturnState;
    }

    private static void showConfirm(int code, String text) {
        Form2 form = Form2.createDialog(1);
        TextElement item;
        Form2 form2 = form.add(item = TextElement.createOptionItem(code, text).withTag("qq").withLayout(3).withBackground(makeColorRange(0xFFAA33, 0xFF7700)).withMargin(3).withBorder(new int[]{11154176}));
        form2.modal = true;
        form2 = form2.pack();
        item.alignRows();
        alignForm(form2, 4);
    }

    public static final void cancelRequest(String text) {
        showConfirm(-1, text);
        setSoftKeys(null, "\u041e\u0442\u043c\u0435\u043d\u0430");
    }

    private static void showActionsMenu() {
        Message msg = message;
        Form2 menu = new Form2(1);
        Vector from;
        if ((from = msg.getFrom()) != null && from.size() > 0) {
            menu.add(TextElement.createWithIcon(47, joinRecordNames(from)));
        }
        Vector to;
        if ((to = msg.getTo()) != null && to.size() > 0) {
            menu.add(TextElement.createWithIcon(48, joinRecordNames(to)));
        }
        Vector cc;
        if ((cc = msg.getCc()) != null && cc.size() > 0) {
            menu.add(TextElement.createWithIcon(49, joinRecordNames(cc)));
        }
        menu.add(TextElement.createColoredText(2000, msg.getSubject()));
        Object[] attachments;
        if ((attachments = msg.attachments).length > 0) {
            menu.add(TextElement.createBar(0xFFFFFF, 128, 2, 1));
            for (int index = 0; index < attachments.length; index++) {
                String[] attachment = (String[]) attachments[index];
                StringBuffer buffer = new StringBuffer();
                menu.add(TextElement.createWithIcon(9, buffer.append(attachment[1]).append(" (").append(attachment[2]).append(")").toString()));
            }
        }
        menu.add(TextElement.createBar(0xFFFFFF, 128, 2, 1)).add(TextElement.createColoredText(2000, msg.body).multiline().withBackground(new int[]{0xF0F0F0}));
        menu.scrollable = true;
        showForm(menu, "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f", "\u041d\u0430\u0437\u0430\u0434");
    }

    private static void showSelectionList() {
        Form2 form = Form2.createTitled(accountLogin);
        Vector vector = new Vector();
        Enumeration enumeration = folderList.elements();
        while (enumeration.hasMoreElements()) {
            MailFolder folder;
            if ((folder = (MailFolder) enumeration.nextElement()) != findFolderByName("$found")) {
                vector.addElement(folder);
            }
        }
        Vector enumeration2 = vector;
        if (!vector.isEmpty()) {
            for (int index = 0; index < ((Vector) enumeration2).size(); index++) {
                MailFolder folder;
                int unread = (folder = (MailFolder) ((Vector) enumeration2).elementAt(index)).unreadCount;
                TextElement item = TextElement.createFramed(24, new StringBuffer().append(folder.getDisplayName()).append(" ").toString(), folder.folderName).layoutTextDefault(new StringBuffer().append("").append(unread).toString(), unread > 0 ? attachIconDown : composeView);
                StringBuffer buffer = new StringBuffer().append("/");
                form.add(item.layoutText(buffer.append(folder.messageCount).toString()));
            }
        }
        form.pack();
        showSelectionForm(form, 4, "\u0412\u044b\u0431\u0440\u0430\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
    }

    private static int processDeletions() {
        if (currentCommand != null) {
            return cancelCode;
        }
        if (System.currentTimeMillis() - lastRequestTime > 120000L) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", cancelCode);
        }
        Object[] responseArray;
        if ((responseArray = response) == null) {
            return 0;
        }
        if (!isValidResponse(responseArray)) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", cancelCode);
        }
        Object parsed;
        if ((parsed = parseResponse(responseArray)) == null) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", cancelCode);
        }
        if (!isOkResponse(parsed)) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", cancelCode);
        }
        Object rows;
        int size = ((Vector) (rows = elementAt2(parsed, 2))).size();
        for (int i = 0; i < size; i++) {
            Enumeration enumeration = ((Hashtable) elementAt2(rows, i)).keys();
            while (enumeration.hasMoreElements()) {
                String key;
                Message msg = findMessage((key = (String) enumeration.nextElement()));
                MailFolder folder = findFolderContaining(key);
                if (msg != null && folder != null && msg.hasFlag(4)) {
                    folder.decrementUnread();
                }
                if (msg != null && folder != null) {
                    folder.decrementMessageCount();
                }
                removeFromFolders(key);
            }
        }
        return doneCode;
    }
}
