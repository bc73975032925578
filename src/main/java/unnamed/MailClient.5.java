package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class MailClient
implements Runnable {

    private int retryCount;

    private String responseText;

    private byte[] dataBuffer;

    private static String errorText;

    private static int[][] colorTable;

    private static Hashtable requestHeaders;

    private static Hashtable formCache;

    public static Object[] response;

    public static Vector accounts2;

    private static int accountIndex;

    private static Vector formStack;

    private static Vector formXs;

    private static Vector formYs;

    public static boolean busy;

    private static boolean fullScreenApplied;

    public static GameScreen canvas;

    public static TextElement textElement;

    private static boolean repaintPending;

    private static int selectedIndex;

    private static Vector accounts;

    private static String accountsKey;

    public static String alertTitle;

    public static String alertText;

    public static int alertType;

    private static Hashtable encodeTable;

    private static Hashtable decodeTable;

    private static String entityNames[];

    private static String entityValues[];

    public static Boolean trueValue;

    public static Boolean falseValue;

    private static Object appHandle;

    private static Hashtable internTable;

    private static Object lock;

    private static int refreshCounter;

    private static int frameCounter;

    private static Hashtable cacheMap;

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

    public static MIDlet midlet;

    public static ItemLayout canvas2;

    public static ThemedCanvas iconMain;

    public static ThemedCanvas composeView;

    private static String applyEncodeTable(String text) {
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c;
            Character replacement = (Character) encodeTable.get(new Character(c = text.charAt(i)));
            buffer.append(replacement != null ? replacement.charValue() : c);
        }
        return buffer.toString();
    }

    private static String applyDecodeTable(String text) {
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c;
            Character replacement = (Character) decodeTable.get(new Character(c = text.charAt(i)));
            buffer.append(replacement != null ? replacement.charValue() : c);
        }
        return buffer.toString();
    }

    public static final char cp1251ToChar(byte b) {
        int unsigned = b & 255;
        char c = (char)unsigned;
        if (unsigned >= 192 && unsigned <= 255) {
            c = (char)(1040 + (unsigned - 192));
        } else if (unsigned == 168) {
            c = '\u0401';
        } else if (unsigned == 184) {
            c = '\u0451';
        }
        return c;
    }

    private static String urlEncode(Object value) {
        int i = 0;
        String hex = null;
        String str = value.toString();
        StringBuffer buf = new StringBuffer();
        int len = str.length();
        for (int i2 = 0; i2 < len; i2++) {
            char c;
            if ((c = str.charAt(i2)) <= '(' || c >= '\u0080') {
                buf.append('%');
                buf.append(Integer.toHexString((int) c));
            } else {
                if (c == '[' || c == ']') {
                    buf.append('%');
                    buf.append(Integer.toHexString((int) c));
                } else {
                    buf.append(c);
                }
            }
        }
        return buf.toString();
    }

    private static String urlEncodeCyrillic(Object value) {
        String str = value.toString();
        StringBuffer buf = new StringBuffer();
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char c;
            int code = (c = str.charAt(i));
            if (c == '\u0401') {
                buf.append("%D0%81");
            } else if (code == '\u0451') {
                buf.append("%D1%91");
            } else if (code >= '\u0410' && code <= '\u042f') {
                code = 144 + (code - 1040);
                buf.append("%D0%");
                buf.append(Integer.toHexString(code));
            } else if (code >= '\u0430' && code <= '\u043f') {
                code = 176 + (code - 1072);
                buf.append("%D0%");
                buf.append(Integer.toHexString(code));
            } else if (code >= '\u0440' && c <= '\u044f') {
                code = 128 + (code - 1088);
                buf.append("%D1%");
                buf.append(Integer.toHexString(code));
            } else if (c > ',' && c < '\u0080' && (c < ':' || c > '?')) {
                buf.append(c);
            } else if (c == '%' && i < len - 5 && str.charAt(i + 1) == 'u' && str.charAt(i + 2) >= '0' && c <= '9' && str.charAt(i + 3) >= '0' && c <= '9' && str.charAt(i + 4) >= '0' && c <= '9' && str.charAt(i + 5) >= '0' && c <= '9') {
                buf.append(str.substring(i, i + 6));
                i += 5;
            } else {
                buf.append('%');
                String hex = Integer.toHexString((int) c);
                if (hex.length() == 1) {
                    buf.append('0');
                }
                buf.append(hex);
            }
        }
        return buf.toString();
    }

    private static String padToTwoDigits(int number, int padChar) {
        String hex;
        int len = (hex = Integer.toString(number)).length();
        if (len < 2) {
            StringBuffer buf = new StringBuffer();
            while (len < 2) {
                buf.append('0');
                len++;
            }
            buf.append(hex);
            hex = buf.toString();
        }
        return hex;
    }

    public static String decodeHtmlEntities(String text) {
        StringBuffer sb = new StringBuffer();
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch;
            if ((ch = text.charAt(i)) == '&') {
                boolean replaced = false;
                try {
                    for (int j = 0; j < entityNames.length && !replaced; j++) {
                        String entity = entityNames[j];
                        if (text.startsWith(entity, i)) {
                            i += entity.length() - 1;
                            sb.append(entityValues[j]);
                            replaced = true;
                            continue;
                        }
                    }
                    if (replaced) continue;
                } catch (Exception e) {}
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    public static final Integer internInteger(int value) {
        Integer obj = new Integer(value);
        Object cached;
        return (Integer)((cached = internTable.get(obj)) != null ? cached : obj);
    }

    private static final Object internObject(Object obj) {
        if (obj == null) {
            return null;
        }
        Object cached;
        if ((cached = internTable.get(obj)) != null) {
            return cached;
        }
        internTable.put(obj, obj);
        return obj;
    }

    private static void addRecordIfAbsent(Vector vector, String record[]) {
        String key;
        if ((key = record[0]).indexOf("@") != -1) {
            boolean exists = false;
            Enumeration enumeration = vector.elements();
            while (enumeration.hasMoreElements()) {
                if (key.equals(((String[]) enumeration.nextElement())[0])) {
                    exists = true;
                }
            }
            if (!exists) {
                vector.addElement(record);
            }
        }
    }

    private static void writeRecords(Vector vector, DataOutputStream out) throws IOException {
        int count = vector != null ? vector.size() : 0;
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            String record[] = (String[]) vector.elementAt(i);
            out.writeUTF(record[0]);
            out.writeUTF(record[1]);
            out.writeUTF(record[2]);
        }
    }

    public static final Vector zipRecords(String names, String values) {
        Vector result = new Vector();
        Vector nameList = splitCommaList(names);
        Vector valueList = splitCommaList(decodeHtmlEntities(values));
        int count = nameList.size();
        for (int i = 0; i < count; i++) {
            String record[] = newAddress((String)nameList.elementAt(i), (String)valueList.elementAt(i));
            addRecordIfAbsent(result, record);
        }
        return result;
    }

    private static Vector loadRecords(String filename) {
        DataInputStream input = null;
        try {
            Vector result;
            try {
                input = readRecordStore(filename);
                if (filename.equals("accounts")) {
                    accountIndex = input.readInt();
                }
                Vector records = new Vector();
                int count = input.readInt();
                for (int i = 0; i < count; i++) {
                    addRecordIfAbsent(records, new String[]{
                        input.readUTF(), input.readUTF(), input.readUTF()
                    });
                }
                result = records;
            } catch (Throwable ex) {
                result = new Vector();
            }
            return result;
        } finally {
            try {
                input.close();
            } catch (Throwable ex) {}
        }
    }

    private static void saveRecords(Vector vector, String filename) {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(baos = new ByteArrayOutputStream());
            if (filename.equals("accounts")) {
                dos.writeInt(accountIndex);
            }
            writeRecords(vector, dos);
            byte data[] = baos.toByteArray();
            writeRecordStore(filename, data);
        } catch (Throwable e) {}
    }

    public static final Vector copyRecords(Vector vector) {
        Vector result = new Vector();
        if (vector != null) {
            for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); result.addElement(enumeration.nextElement()));
        }
        return result;
    }

    private static String[] firstRecord(Vector vector) {
        if (vector != null && vector.size() > 0) {
            return (String[]) vector.elementAt(0);
        }
        return null;
    }

    private static final Vector splitCommaList(String text) {
        Vector result = new Vector();
        StringBuffer buf = new StringBuffer();
        int len = text.length();
        boolean newItem = true;
        for (int i = 0; i <= len; i++) {
            char c = i < len ? text.charAt(i) : ',';
            if (newItem) {
                if (c == ',') {
                    result.addElement(buf.toString());
                    buf.setLength(0);
                    newItem = false;
                } else {
                    buf.append(c);
                }
            } else {
                // the character right after each comma is skipped
                newItem = true;
            }
        }
        return result;
    }

    private static void removeRecordByKey(Vector vector, String key) {
        for(int i = vector.size() - 1; i >= 0; i--) {
            if(key.equals(((String[])vector.elementAt(i))[0])) {
                vector.removeElementAt(i);
                return;
            }
        }
    }

    private static String joinRecordNames(Vector vector) {
        StringBuffer buf = new StringBuffer();
        if (vector != null) {
            Enumeration enumeration = vector.elements();
            while (enumeration.hasMoreElements()) {
                if (buf.length() > 0) {
                    buf.append("; ");
                }
                String record[];
                if ((record = (String[]) enumeration.nextElement())[1] != null && record[1].length() != 0) {
                    buf.append(record[1]);
                } else {
                    buf.append(record[0]);
                }
            }
        }
        return buf.toString();
    }

    private static String joinBracketed(Vector vector, char separator, boolean first) {
        StringBuffer buf = new StringBuffer();
        if (vector != null) {
            Enumeration enumeration = vector.elements();
            boolean isFirst = true;
            while (enumeration.hasMoreElements()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    buf.append(',');
                }
                String key;
                boolean needsBrackets = !(key = ((String[]) enumeration.nextElement())[0]).startsWith("<");
                if (needsBrackets) {
                    buf.append('<');
                }
                buf.append(key);
                if (needsBrackets) {
                    buf.append('>');
                }
            }
        }
        return buf.toString();
    }

    public static final void initialize(MIDlet midlet, int width, int height, int width2, int height2) {
        try {
            MailClient.midlet = midlet;
            cacheMap = new Hashtable();
            internTable = new Hashtable();
            trueValue = (Boolean)internObject(new Boolean(true));
            falseValue = (Boolean)internObject(new Boolean(false));
            appHandle = internObject(MailClient.midlet);
            colorTable = new int[][]{makeColorRange(7829367, 13421772), {7829503}, {16777215}, {10526975}, {4465152}, makeColorRange(16777215, 14655343), makeColorRange(16777215, 16759620), {16777215}, {7811857}, {14505216}, makeColorRange(16742144, 11158528), {17578}, {7829503}, {16777215}, {11579647}};
            initTransliteration();
            requestHeaders = new Hashtable();
            formCache = new Hashtable();
            putString("Accept-Charset", "windows-1251");
            putString("Connection", "close");
            savedCheckVer = true;
            fontHeight = 8;
            DataInputStream input = null;
            try {
                counter = 5;
                savedUseGreeting = true;
                savedUseCaption = true;
                greeting = "\u0417\u0434\u0440\u0430\u0432\u0441\u0442\u0432\u0443\u0439\u0442\u0435,"; // Здравствуйте,
                caption = "C \u0443\u0432\u0430\u0436\u0435\u043d\u0438\u0435\u043c"; // C уважением
                input = readRecordStore("options");
                fullScreen = input.readBoolean();
                confirmOnDelete = input.readBoolean();
                counter = input.readInt();
                savedUseGreeting = input.readBoolean();
                savedUseCaption = input.readBoolean();
                greeting = input.readUTF();
                caption = input.readUTF();
                autoSave = input.readBoolean();
                offline = input.readBoolean();
                savedCheckVer = input.readBoolean();
                fontHeight = input.readInt();
                retryLimit = input.readInt();
            } catch (Throwable e) {}
            finally {
                try {
                    input.close();
                } catch (Throwable e) {}
            }
            iconMain = ThemedCanvas.load("/i.png");
            composeView = ThemedCanvas.load("/j.png");
            canvas2 = new ItemLayout(2);
            applySettings();
            initPalette(retryLimit);
            busy = autoSave;
            fullScreenApplied = fullScreen;
            TextElement.maxLineWidth = width - 20;
            canvas = new GameScreen(width, height, width2, height2, 0);
            formStack = new Vector();
            formXs = new Vector();
            formYs = new Vector();
            canvas.setFullScreen(fullScreenApplied);
            accounts2 = loadRecords("accounts");
            loadRecords("abook");
            lock = new Object();
        } catch (Throwable t) {
            Form form = new Form("log");
            form.append(new StringBuffer().append(t).append("\n").toString());
            Display.getDisplay(midlet).setCurrent(form);
        }
    }

    public static final void runLoop() {
        try {
            start2(canvas);
            Vector accountList = accounts2;
            String key = "accounts";
            Vector list = accountList;
            selectedIndex = -1;
            accounts = list;
            accountsKey = key;
            UpdateChecker.needsUpdate = true;
            UpdateChecker.resultCode = 1;
            refreshCounter = 42;
            Object result;
            do {
                if (!(((Displayable)canvas).isShown())) {
                    Thread.yield();
                    Thread.sleep(100L);
                } else {
                    if ((result = runStep()) != null) {
                        break;
                    }
                    if (repaintPending) {
                        ((Canvas)canvas).repaint();
                    } else {
                        try {
                            if (frameCounter % 10 == 5) {
                                System.gc();
                            }
                            Thread.sleep(10L);
                        } catch (Throwable t) {}
                    }
                }
            } while (true);
            if (result instanceof String) {
                midlet.platformRequest((String)result);
            }
        } catch (Throwable e) {
            return;
        }
    }
}
