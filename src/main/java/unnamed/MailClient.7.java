package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class MailClient implements Runnable {

    private String target;
    private byte[] payload;
    private static MailClient instance;
    private String label;
    private boolean finished;
    private static String statusText = "";
    private static String extraText;
    private static int[][] colorTable;
    public static Object[] response;
    public static Vector accounts;
    private static String[] senderAddress;
    private static Message currentMessage;
    private static MailFolder currentFolder;
    private static Vector formStack;
    private static Vector formXs;
    private static Vector formYs;
    private static TextElement leftCommand;
    private static TextElement rightCommand;
    public static boolean thereWasAnError;
    private static boolean softkeysVisible;
    public static GameScreen canvas;
    public static TextElement currentCommand;
    private static boolean repaintPending;
    public static String alertTitle;
    public static String alertText;
    public static int alertType;
    public static Boolean debugFlag;
    private static Object lock;
    public static long lastRequestTime;
    private static Hashtable screenTitles;
    public static boolean offline;
    public static boolean busy;
    private static int fontSize;
    private static Vector folderList;
    public static MIDlet midlet;
    private static String accountDomain;
    private static String[] credentials;
    private static int loginResult;
    private static int loginReturnState;
    private static String domain;
    private static int successState;
    private static int failureState;
    private static int screenCode;
    public static ThemedCanvas iconMain;
    public static ThemedCanvas proportionalPlain;
    public static ThemedCanvas proportionalBold;
    private static ThemedCanvas systemPlain;
    private static ThemedCanvas systemBold;

    private static void initDefaults() {
        screenTitles.put(boxInt(17), ".");
    }

    // Draws the stacked forms and, when shown, the two softkey labels.
    public static final void paint(ThemedCanvas g) {
        synchronized (lock) {
            repaintPending = false;
            int softkeyHeight = getSoftkeyHeight();
            int width = getScreenWidth();
            int height = canvas.getScreenHeight();
            g.fillRect(0, 0, width, height, colorTable[11]);
            int softkeyY = height - softkeyHeight;
            int size = formStack.size();
            for (int i = 0; i < size; i++) {
                Form2 form = (Form2) formStack.elementAt(i);
                int x = ((Integer) formXs.elementAt(i)).intValue();
                int y;
                if ((y = ((Integer) formYs.elementAt(i)).intValue()) + form.height > height) {
                    form.setSize(form.width, height - y);
                }
                form.paint(g, x, y);
            }
            if (softkeysVisible) {
                if (leftCommand != null) {
                    leftCommand.paint(g, 0, softkeyY, false);
                }
                if (rightCommand != null) {
                    rightCommand.paint(g, width - rightCommand.getWidth(), softkeyY, false);
                }
            }
        }
    }

    private static MailFolder findInboxFolder() {
        MailFolder folder;
        return (folder = findFolderByName("Входящие")) == null ? 
            findFolderByName("Inbox")
            : folder;
    }

    private static MailFolder findTrashFolder() {
        MailFolder folder;
        return (folder = findFolderByName("Корзина")) == null ? 
            findFolderByName("Trash")
            : folder;
    }

    // Adds new folders from the server list and updates the known ones.
    private static void parseFolders(Object data) {
        Object list = getValue(data, "fList");
        int size = ((Vector) list).size();
        for (int i = 0; i < size; i++) {
            Object entry;
            MailFolder folder;
            if ((folder = findFolderById(getInt(entry = elementAt(list, i), "ID"))) == null) {
                folderList.addElement(new MailFolder(entry));
            } else {
                folder.update(entry);
            }
        }
        if (findFolderById(2147483633) == null) {
            folderList.addElement(new MailFolder(2147483633));
        }
        Integer.parseInt(getString(data, "fId"));
    }

    private static MailFolder findFolderByName(String q) {
        for (Enumeration enumeration = folderList.elements(); enumeration.hasMoreElements();) {
            MailFolder folder = (MailFolder) enumeration.nextElement();
            if (folder.folderName.equals(q)) {
                return folder;
            }
        }
        return null;
    }

    private static MailFolder findFolderById(int q) {
        for (Enumeration enumeration = folderList.elements(); enumeration.hasMoreElements();) {
            MailFolder folder = (MailFolder) enumeration.nextElement();
            if (folder.folderId == q) {
                return folder;
            }
        }
        return null;
    }

    private static void removeMessageFromFolders(String id) {
        Enumeration enumeration = folderList.elements();
        while (enumeration.hasMoreElements()) {
            MailFolder folder = (MailFolder) enumeration.nextElement();
            if (folder.messageIds.contains(id)) {
                folder.messageIds.removeElement(id);
                folder.loadedIds.removeElement(id);
                folder.infoText = "";
                folder.detailText = "";
            }
        }
    }

    private static Message findMessage(String q) {
        Message message = null;
        for (Enumeration enumeration = folderList.elements(); enumeration.hasMoreElements();) {
            MailFolder folder = (MailFolder) enumeration.nextElement();
            if ((message = folder.getMessage(q)) != null) {
                break;
            }
        }
        return message;
    }

    private static MailFolder findFolderContaining(String q) {
        for (Enumeration enumeration = folderList.elements(); enumeration.hasMoreElements();) {
            MailFolder folder = (MailFolder) enumeration.nextElement();
            if (folder.getMessage(q) != null) {
                return folder;
            }
        }
        return null;
    }

    private static String[] newEmptyAddress() {
        return new String[] {"", "", ""};
    }

    private static String[] newAddress(String email, String displayName) {
        return new String[] { email, displayName, "" };
    }

    private static String[] parseAddress(String email, String displayName) {
        return email != null && email.indexOf('@') >= 0 ? 
            new String[] { email, displayName, "" }
            : null;
    }

    public static final byte[] readAllBytes(DataInputStream in) {
        ByteArrayOutputStream out = null;
        DataOutputStream out2 = null;
        try {
            out2 = new DataOutputStream(out = new ByteArrayOutputStream());
            byte abyte0[] = new byte[512];
            int i = 0;
            do {
                if (i < 0) {
                    return out.toByteArray();
                }
                if (i > 0) {
                    out2.write(abyte0, 0, i);
                }
                i = in.read(abyte0);
            } while (true);
        } catch (Throwable ee) {
            return new byte[0];
        }
    }

    public static final int max(int first, int second) {
        if (first > second) {
            return first;
        }
        return second;
    }

    public static void setCurrent(Displayable displayable) {
        Display.getDisplay(midlet).setCurrent(displayable);
    }

    private static int setAccount(int error, int errorCode, String credentials[]) {
        accountDomain = credentials[0];
        MailClient.credentials = credentials;
        loginResult = error;
        loginReturnState = errorCode;
        domain = "@mail.ru";
        return 16;
    }

    // Handles the server reply to a delete request.
    private static int processDeleteResponse() {
        if (currentCommand != null) {
            return failureState;
        }
        if (System.currentTimeMillis() - lastRequestTime > 120000L) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", failureState);
        }
        Object[] result;
        if ((result = response) == null) {
            return 0;
        }
        if (!isResponseOk(result)) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", failureState);
        }
        Object parsed;
        if ((parsed = parseResponse(result)) == null) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", failureState);
        }
        if (!isSuccess(parsed)) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", failureState);
        }
        Object body;
        if (getInt(body = elementAt(parsed, 2), "status") == 0) {
            return showAlert("\u041e\u0448\u0438\u0431\u043a\u0430!", "\u041e\u0448\u0438\u0431\u043a\u0430.", failureState);
        }
        Object ids = getValue(body, "mList");
        int deleted = getInt(body, "del");
        int size = ((Vector) ids).size();
        if (deleted == 1) {
            for (int i = 0; i < size; i++) {
                String id;
                Message message = findMessage(id = elementToString(ids, i));
                MailFolder folder = findFolderContaining(id);
                if (message != null && folder != null && message.hasFlag(4)) {
                    folder.onUnreadRemoved();
                }
                if (message != null && folder != null) {
                    folder.onMessageRemoved();
                }
                removeMessageFromFolders(id);
            }
        }
        return successState;
    }

    // Pads the dot-separated parts to 2, 2 and 4 digits and joins them.
    private static String formatVersionCode(String versionStr) {
        String parts[] = {"", "", ""};
        int index = 0;
        for (int i = 0; i < versionStr.length(); i++) {
            char ch;
            if ((ch = versionStr.charAt(i)) == '.') {
                index++;
            } else {
                parts[index] = parts[index] + ch;
            }
        }

        for (; parts[0].length() < 2;  parts[0] = '0' + parts[0]) {
            ;
        }
        for (; parts[1].length() < 2;  parts[1] = '0' + parts[1]) {
            ;
        }
        for (; parts[2].length() < 4;  parts[2] = '0' + parts[2]) {
            ;
        }
        return parts[0] + parts[1] + parts[2];
    }

    public static final DataInputStream readRecordStore(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } catch (Throwable ee) {
            new StringBuffer().append("Rms.load: no rms ").append(name);
            return null;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Throwable ignore) {
            }
        }
    }

    public static final boolean writeRecordStore(String name, byte data[]) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Throwable ignore) {
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            store.addRecord(data, 0, data.length);
            return true;
        } catch (Throwable ee) {
            new StringBuffer().append("Rms.save: error while accessing ").append(name);
            return false;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Throwable ignore) {
            }
        }
    }

    private static int showMessage(int screen, Message what) {
        screenCode = screen;
        currentMessage = what;
        initDefaults();
        return 17;
    }

    // Builds the compose form for the current message and shows it.
    private static void showComposeForm() {
        Message message = currentMessage;
        Form2 form = new Form2(0, 53, "\u041d\u0430\u043f\u0438\u0441\u0430\u0442\u044c \u043f\u0438\u0441\u044c\u043c\u043e");
        Vector senders = new Vector();
        if (senderAddress == null) {
            senderAddress = newEmptyAddress();
        }
        addAddress(senders, senderAddress);
        message.senders = senders;
        form.add(TextElement.createLabel(48, "\u041a\u043e\u043c\u0443:"));
        form.add(TextElement.createField(-1, addressesToString(message.getTo()), "to").setLines(2).setColors(new int[]{16777215}));
        Vector cc;
        if ((cc = message.getCc()) != null && cc.size() > 0) {
            form.add(TextElement.createLabel(49, "\u041a\u043e\u043f\u0438\u044f:"));
            form.add(TextElement.createField(-1, addressesToString(cc), "cc").setLines(2).setColors(new int[]{16777215}));
        }
        Object[] attachments;
        if ((attachments = message.attachments).length > 0) {
            form.add(TextElement.createTitle("\u0412\u043b\u043e\u0436\u0435\u043d\u0438\u044f:"));
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < attachments.length; i++) {
                String[] attachment = (String[]) attachments[i];
                buffer.setLength(0);
                buffer.append(attachment[1]);
                buffer.append(" (");
                buffer.append(attachment[2]);
                buffer.append(')');
                form.add(TextElement.createLabel(9, buffer.toString()));
            }
        }
        form.add(TextElement.createLabel(50, "\u0422\u0435\u043c\u0430:"));
        String subject;
        if ((subject = message.getSubject()) == null) {
            subject = "";
            message.subject = "";
        }
        form.add(TextElement.createTextBox(2000, subject, "subjectField").setColors(new int[]{16777215}));
        form.add(TextElement.createLabel(51, "\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435:"));
        String body;
        if ((body = message.body) == null || body.length() == 0) {
            message.body = "";
        }
        String text;
        if ((text = message.body).length() > 8192) {
            text = text.substring(0, 8192);
        }
        form.add(TextElement.createTextBox(8192, text, "messageField").setColors(new int[]{16777215}).setMultiline()).layout();
        Form2 shown = form;
        popForms(0);
        pushForm(shown, 0, 0);
        setSoftkeys("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434");
    }

    // Response layout: result code, HTTP status, message text, body bytes.
    private static final Object[] makeResponse(int code, Object text, int status, byte[] body) {
        return new Object[]{boxInt(code), boxInt(status), text.toString(), body};
    }

    private static final Object[] makeErrorResponse(int code, String message, String details) {
        boolean hasDetails = details != null && details.length() > 0;
        return makeResponse(code,
                new StringBuffer().append(message).append(' ')
                .append(hasDetails ? "\u0414\u0435\u0442\u0430\u043b\u0438 \u043e\u0448\u0438\u0431\u043a\u0438: " : "")
                .append(hasDetails ? details : ""), 0, null);
    }

    public static final boolean isResponseOk(Object[] result) {
        if (((Integer) result[0]).intValue() == 0 && ((Integer) result[1]).intValue() == 200) {
            return true;
        }
        return false;
    }

    private static Object parseResponse(Object[] result) {
        ByteArrayInputStream in = null;
        DataInputStream data = null;
        try {
            data = new DataInputStream(in = new ByteArrayInputStream((byte[]) result[3]));
            Object value = readValue(data, new StringBuffer());
            new StringBuffer().append("<- ").append(toDebugString(value));
            return value;
        } catch (Throwable ee) {
            return null;
        } finally {
            try {
                data.close();
            } catch (Throwable ignore) {
            }
            try {
                in.close();
            } catch (Throwable ignore) {
            }
        }
    }

    private static void initFonts() {
        proportionalPlain = ThemedCanvas.create(64, 0, fontSize);
        proportionalBold = ThemedCanvas.create(64, 1, fontSize);
        systemPlain = ThemedCanvas.create(0, 0, fontSize);
        systemBold = ThemedCanvas.create(0, 1, fontSize);
    }

    // Icons up to 53 take their size from the icon sheet, others are 16x16.
    public static final DrawItem createIcon(int id) {
        DrawItem item;
        (item = new DrawItem(0)).id = id;
        if (id <= 53) {
            item.width = iconMain.iconMetrics[id * 6 + 2];
            item.height = iconMain.iconMetrics[id * 6 + 3];
        } else {
            item.height = 16;
            item.width = 16;
        }
        return item;
    }

    public static DrawItem createText(String text, int offset, int length, ThemedCanvas style, int id, int tag) {
        DrawItem item;
        (item = new DrawItem(1)).font = style;
        item.text = text;
        item.height = style.font.getHeight();
        item.length = length;
        item.width = style.substringWidth(text, offset, length);
        item.offset = offset;
        item.id = id;
        item.tag = tag;
        return item;
    }
}
