// MailServer: a stand-in for the mail web service (http://aj.mail.ru/cgi-bin/...) and the update
// service (http://update.example/client and /postman) of the Mobile Mail client, for tests and tries
// on this machine. It is not the real service and listens on 127.0.0.1 only.
//   java stubs/MailServer.java <port> [<data file>]      (port 0 = any free port)
// Prints "listening <port>" when ready. The client's JVM uses it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>); origin-form requests work too.
// The mailbox is loaded from the data file (default: mailbox.txt beside this file) and kept in
// memory; requests change it. The update version offered is the data file's, or -Dupdate.version=X.
// Wire format as the client reads it: windows-1251 bytes, compact JSON, no {} and no \\u escapes.

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class MailServer {
    record Addr(String email, String name) {}
    record Att(String name, long size) {}
    record Resp(int code, String reason, byte[] body, String... headers) {}

    static final class Msg {
        String id, subject = "", body = "";
        long seq, date, size = -1;
        int lines;
        boolean unread, koi;
        List<Addr> from = new ArrayList<>(), to = new ArrayList<>(), cc = new ArrayList<>();
        List<Att> atts = new ArrayList<>();
    }

    static final class Folder {
        final int id; final String name; final List<Msg> msgs = new ArrayList<>();
        Folder(int id, String name) { this.id = id; this.name = name; }
    }

    static final class Account {
        String email, password, realName; final List<Folder> folders = new ArrayList<>();
    }

    @SuppressWarnings("serial")
    static final class Bad extends RuntimeException { Bad(String m) { super(m); } }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Account> sessions = new HashMap<>();
    static final Object lock = new Object(); // guards accounts, their mailboxes and sessions
    static final SecureRandom rnd = new SecureRandom();
    static String updVersion = "0.0.0", updUrl = "http://update.example/mobilemail.jad", updRest = "-";
    static long seq, nextId = 1;
    // folder names the client and this server know (Sent, Drafts, Trash, Spam) and "Kb"
    static final String SENT = "\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043d\u044b\u0435",
            DRAFTS = "\u0427\u0435\u0440\u043d\u043e\u0432\u0438\u043a\u0438", TRASH = "\u041a\u043e\u0440\u0437\u0438\u043d\u0430",
            SPAM = "\u0421\u043f\u0430\u043c", KB = " \u041a\u0431";

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java MailServer.java <port> [<data file>]");
            System.exit(2);
        }
        String src = System.getProperty("jdk.launcher.sourcefile");
        Path data = args.length > 1 ? Path.of(args[1])
                : src != null ? Path.of(src).toAbsolutePath().resolveSibling("mailbox.txt") : Path.of("stubs/mailbox.txt");
        try {
            load(data);
        } catch (IOException e) {
            System.err.println("cannot read " + data + ": " + e);
            System.exit(1);
        }
        String v = System.getProperty("update.version");
        if (v != null && !v.isBlank()) updVersion = v.trim();
        ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("listening " + ss.getLocalPort());
        System.out.flush();
        while (true) {
            Socket s = ss.accept();
            Thread t = new Thread(() -> serve(s));
            t.setDaemon(true);
            t.start();
        }
    }

    // ---------------------------------------------------------------- data file (format: see mailbox.txt)

    static void load(Path file) throws IOException {
        Account acc = null; Msg msg = null; int n = 0;
        Set<String> ids = new HashSet<>();
        for (String raw : Files.readAllLines(file)) {
            n++;
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split("\\s+", 2);
            String key = w[0], rest = w.length > 1 ? w[1] : "";
            String[] a = rest.split("\\s+", key.equals("update") || key.equals("account") ? 3 : 2);
            try {
                switch (key) {
                    case "update" -> {
                        updVersion = a[0];
                        if (a.length > 1) updUrl = a[1];
                        updRest = a.length > 2 ? a[2] : "-";
                    }
                    case "account" -> {
                        acc = new Account();
                        acc.email = lc(a[0]);
                        acc.password = a[1];
                        acc.realName = a.length > 2 ? a[2] : "";
                        accounts.put(acc.email, acc);
                    }
                    case "folder" -> {
                        int id = Integer.parseInt(a[0]);
                        if (id == 2147483632 || id == 2147483633) throw new Bad("reserved folder id");
                        acc.folders.add(new Folder(id, a[1]));
                    }
                    case "msg" -> {
                        Folder f = need(folder(acc, Integer.parseInt(a[1].strip())), "no such folder");
                        if (!ids.add(a[0]) || !a[0].matches("[A-Za-z0-9]+")) throw new Bad("bad or duplicate id");
                        msg = new Msg();
                        msg.id = a[0];
                        msg.seq = ++seq;
                        if (a[0].matches("m\\d{1,15}")) nextId = Math.max(nextId, Long.parseLong(a[0].substring(1)) + 1);
                        f.msgs.add(msg);
                    }
                    case "from", "to", "cc" -> (key.equals("from") ? msg.from : key.equals("to") ? msg.to : msg.cc)
                            .add(new Addr(a[0], a.length > 1 ? a[1] : ""));
                    case "subject" -> msg.subject = rest;
                    case "date" -> msg.date = Long.parseLong(rest);
                    case "size" -> msg.size = Long.parseLong(rest);
                    case "unread" -> msg.unread = true;
                    case "koi" -> msg.koi = true;
                    case "attach" -> msg.atts.add(new Att(a[1], Long.parseLong(a[0])));
                    case "body" -> msg.body = msg.lines++ == 0 ? rest : msg.body + "\n" + rest;
                    default -> throw new Bad("unknown keyword");
                }
            } catch (RuntimeException e) {
                System.err.println(file + ":" + n + ": " + (e instanceof Bad ? e.getMessage() : e) + ": " + raw);
                System.exit(1);
            }
        }
        Charset koi = Charset.forName("KOI8-R"), win = Charset.forName("windows-1251");
        for (Account a : accounts.values()) {
            for (Folder f : a.folders) {
                for (Msg m : f.msgs) {
                    if (m.koi) { // Russian text as KOI8-R bytes read as windows-1251
                        m.subject = new String(m.subject.getBytes(koi), win);
                        m.body = new String(m.body.getBytes(koi), win);
                    }
                }
                sort(f);
            }
            if (folder(a, 0) == null || trash(a) == null)
                System.err.println("warning: " + a.email + " lacks an Inbox (ID 0) or a trash folder");
        }
    }

    // ---------------------------------------------------------------- HTTP

    static void serve(Socket s) {
        try (s) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            while (line != null && line.isEmpty()) line = readLine(in);
            if (line == null) return;
            Map<String, String> h = new HashMap<>();
            for (String l; (l = readLine(in)) != null && !l.isEmpty(); ) {
                int c = l.indexOf(':');
                if (c > 0) h.putIfAbsent(lc(l.substring(0, c).trim()), l.substring(c + 1).trim());
            }
            Resp r;
            try {
                r = handle(line, h, in, out);
            } catch (Exception e) {
                r = text(400, "Bad Request", "bad request");
            }
            StringBuilder b = new StringBuilder("HTTP/1.1 " + r.code + " " + r.reason + "\r\n");
            b.append("Content-Type: text/plain; charset=windows-1251\r\n");
            for (String x : r.headers) b.append(x).append("\r\n");
            // Every response closes the connection, and serve() reads only one request per socket.
            // HTTP/1.1 connections otherwise stay open for further requests unless a side sends
            // Connection: close.
            b.append("Content-Length: ").append(r.body.length).append("\r\nConnection: close\r\n\r\n");
            out.write(b.toString().getBytes(ISO_8859_1));
            out.write(r.body);
            out.flush();
        } catch (SocketException | SocketTimeoutException e) {
            // the client went away
        } catch (Exception e) {
            System.err.println("MailServer: " + e);
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; b.write(c)) {
            if (c < 0) return b.size() == 0 ? null : b.toString(ISO_8859_1);
            if (b.size() > 65536) throw new IOException("line too long");
        }
        String s = b.toString(ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    static Resp handle(String line, Map<String, String> h, InputStream in, OutputStream out) throws IOException {
        String[] p = line.split(" ");
        if (p.length < 3 || !p[p.length - 1].startsWith("HTTP/")) return text(400, "Bad Request", "bad request line");
        String method = p[0];
        // a raw space in the request target splits it: join it again
        String target = String.join(" ", Arrays.copyOfRange(p, 1, p.length - 1));
        byte[] body = new byte[0];
        // A body is read only through Content-Length. A body sent with Transfer-Encoding: chunked,
        // which HTTP/1.1 servers must accept, is left unread here, so its form fields never reach
        // the handlers.
        if (h.containsKey("content-length")) {
            int len = Integer.parseInt(h.get("content-length"));
            if (len < 0 || len > (16 << 20)) return text(413, "Payload Too Large", "too large");
            if ("100-continue".equalsIgnoreCase(h.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
                out.flush();
            }
            body = in.readNBytes(len);
        }
        String host = h.getOrDefault("host", ""), pq = target;
        if (target.regionMatches(true, 0, "http://", 0, 7)) { // proxy form: absolute URI
            int sl = target.indexOf('/', 7);
            host = sl < 0 ? target.substring(7) : target.substring(7, sl);
            pq = sl < 0 ? "/" : target.substring(sl);
        } else if (!target.startsWith("/")) return text(400, "Bad Request", "bad request target");
        host = lc(host).replaceFirst(":\\d*$", "");
        if (pq.indexOf('#') >= 0) pq = pq.substring(0, pq.indexOf('#'));
        int q = pq.indexOf('?');
        String path = q < 0 ? pq : pq.substring(0, q), query = q < 0 ? "" : pq.substring(q + 1);

        boolean local = host.equals("127.0.0.1") || host.equals("localhost");
        boolean mail = local || host.equals("aj.mail.ru"), upd = local || host.equals("update.example");
        if (!mail && !upd) return text(502, "Bad Gateway", "unknown host " + host);
        // HEAD gets 405 here, although HTTP requires general-purpose servers to answer HEAD as
        // they do GET, without a body.
        if (!method.equals("GET") && !method.equals("POST")) return text(405, "Method Not Allowed", "method not allowed");
        if (upd && (path.equals("/client") || path.equals("/postman")))
            return text(200, "OK", updVersion + " " + updUrl + " " + updRest); // no trailing newline
        Map<String, String> params = form(query, new LinkedHashMap<>());
        form(new String(body, ISO_8859_1), params);
        if (mail && path.equals("/cgi-bin/auth")) return auth(params);
        if (mail && Set.of("/cgi-bin/mailbox", "/cgi-bin/ajax_readmsg", "/cgi-bin/ajax_sendmsg", "/cgi-bin/ajax_markmsg",
                "/cgi-bin/ajax_spamabuse").contains(path))
            return json(cookie(h.get("cookie")), params);
        return text(404, "Not Found", "not found");
    }

    static Resp text(int code, String reason, String s) { return new Resp(code, reason, cp1251(s)); }

    /** Splits on '&' only, each pair on the first '='; values stay raw; the first of a repeated key wins. */
    static Map<String, String> form(String s, Map<String, String> m) {
        for (String pair : s.split("&")) {
            int e = pair.indexOf('=');
            if (!pair.isEmpty()) m.putIfAbsent(e < 0 ? pair : pair.substring(0, e), e < 0 ? "" : pair.substring(e + 1));
        }
        return m;
    }

    static String cookie(String header) { // the value of the Mpop cookie
        for (String c : header == null ? new String[0] : header.split(";")) {
            int e = c.indexOf('=');
            if (e > 0 && c.substring(0, e).trim().equals("Mpop")) return c.substring(e + 1).trim();
        }
        return null;
    }

    static Resp auth(Map<String, String> p) {
        // the client sends the user part of Login and Password URL-encoded (Cyrillic as UTF-8)
        String login = decode(p.getOrDefault("Login", "")), pw = decode(p.getOrDefault("Password", ""));
        if (!login.contains("@") && p.containsKey("Domain")) login += "@" + decode(p.get("Domain"));
        synchronized (lock) {
            Account a = accounts.get(lc(login));
            if (a == null || !a.password.equals(pw)) // no Mpop cookie at all: even "Mpop=;" would pass as a login
                return text(200, "OK", "Invalid login or password");
            byte[] r = new byte[12];
            rnd.nextBytes(r);
            String token = System.currentTimeMillis() / 1000 + ":" + HexFormat.of().formatHex(r);
            sessions.put(token, a);
            // the client keeps the value up to the first ';', so the ';' is required
            return new Resp(200, "OK", cp1251("OK"), "Set-Cookie: Mpop=" + token + "; path=/; domain=.mail.ru");
        }
    }

    // ---------------------------------------------------------------- ajax calls

    static Resp json(String token, Map<String, String> p) {
        List<Object> env = new ArrayList<>(List.of("AjaxResponse"));
        try {
            synchronized (lock) {
                Account acc = token == null ? null : sessions.get(token);
                if (acc == null) throw new Bad("NOAUTH");
                Object data;
                try {
                    data = new Json(decode(p.getOrDefault("data", ""))).parse();
                } catch (RuntimeException e) {
                    throw new Bad("bad data");
                }
                Object payload = call(acc, p.getOrDefault("func_name", ""), data, p);
                env.add("OK");
                env.add(payload);
            }
        } catch (RuntimeException e) {
            // element 2 stays an array: the ajax_mark_msg handler reads it without checking "OK"
            String why = e instanceof Bad ? e.getMessage() : "bad request";
            env.addAll(why.equals("NOAUTH") ? List.of("NOAUTH", List.of(), "not logged in") : List.of("ERROR", List.of(), why));
        }
        StringBuilder b = new StringBuilder();
        write(b, env);
        return new Resp(200, "OK", cp1251(b.toString()));
    }

    static Object call(Account acc, String fn, Object data, Map<String, String> p) {
        List<?> d = data instanceof List<?> l ? l : List.of();
        switch (fn) {
            case "ajax_get_mailbox_data": { // [folderId, "", 1]
                int fid = num(at(d, 0));
                List<Object> fl = new ArrayList<>();
                for (Folder f : acc.folders)
                    fl.add(obj("ID", f.id, "Name", f.name, "Messages", f.msgs.size(), "Unread", unread(f)));
                Map<String, Object> r = obj("fList", fl, "fId", String.valueOf(fid));
                if (!acc.realName.isEmpty()) r.put("realName", acc.realName);
                return r;
            }
            case "majax_get_msgs": { // ["<folderId>", "10", "1", "<anchor: last listed id, or empty>", []]
                Folder f = need(folder(acc, num(at(d, 0))), "no such folder");
                int size = d.size() > 1 ? Math.max(1, Math.min(100, num(d.get(1)))) : 10, start = 0;
                String anchor = d.size() > 3 ? str(d.get(3)) : "";
                List<Object> l = new ArrayList<>(), ids = new ArrayList<>(), rows = new ArrayList<>();
                for (int i = 0; i < f.msgs.size() && !anchor.isEmpty(); i++)
                    if (f.msgs.get(i).id.equals(anchor)) {
                        l.add(anchor); // the known anchor makes the client append the ids that follow
                        start = i + 1;
                    }
                for (Msg m : f.msgs.subList(Math.min(start, f.msgs.size()), Math.min(start + size, f.msgs.size()))) {
                    ids.add(m.id);
                    rows.add(row(m));
                }
                boolean empty = f.msgs.isEmpty();
                return obj("lList", l, "mListAll", ids, "rList", List.of(), "firstMsgId", empty ? "" : f.msgs.get(0).id,
                        "lastMsgId", empty ? "" : f.msgs.get(f.msgs.size() - 1).id, "mList", rows);
            }
            case "ajax_get_msg_data": { // ["<msgId>", "", "tag"]
                Msg m = need(find(acc, str(at(d, 0))), "no such message");
                m.unread = false;
                Map<String, Object> r = new LinkedHashMap<>();
                if (!m.cc.isEmpty()) r.put("Cc", emails(m.cc));
                List<Object> atts = new ArrayList<>();
                for (int i = 0; i < m.atts.size(); i++) {
                    Att a = m.atts.get(i);
                    atts.add(obj("FileName", a.name, "FileNameShow", a.name, "FileSize", kb(a.size) + KB,
                            "PartID", String.valueOf(i + 2), "URLFileName", a.name, "ContentType", mime(a.name)));
                }
                r.put("Attachments", atts);
                r.put("Body_Text_HTML", m.body);
                return r;
            }
            case "ajax_send_msg": // [{To, CC, Subject, Body, From, copy, draft, fwd_msg, Attachments, ...}]
                send(acc, (Map<?, ?>) at(d, 0), p);
                return List.of();
            case "ajax_mark_msg": { // [[{"msgId":"<id>","mark":2|1}, ...]]  2 = read, 1 = unread
                List<Object> out = new ArrayList<>();
                for (Object o : (List<?>) at(d, 0)) {
                    Map<?, ?> it = (Map<?, ?>) o;
                    int mark = num(it.get("mark"));
                    Msg m = find(acc, str(it.get("msgId")));
                    if (m == null) continue;
                    if (mark == 2 || mark == 1) m.unread = mark == 1;
                    out.add(obj("msgId", m.id, "mark", String.valueOf(mark))); // mark as a string
                }
                return out;
            }
            case "ajax_move_msgs": { // [targetFolderId, ["<id>", ...]]; answer [{"<id>":"<target>"}, ...]
                Folder to = need(folder(acc, num(at(d, 0))), "no such folder");
                List<Object> out = new ArrayList<>();
                for (Object o : (List<?>) at(d, 1)) {
                    Folder from = folderOf(acc, str(o));
                    if (from == null || (from == to && to != trash(acc))) continue;
                    Msg m = find(from, str(o));
                    from.msgs.remove(m);
                    if (from != to) add(to, m); // "moving" within the trash deletes for good
                    out.add(obj(m.id, String.valueOf(to.id)));
                }
                return out;
            }
            case "ajax_spamabuse": { // [["<id>", ...], deleteFlag]: with the flag, move them to the spam folder
                boolean del = d.size() > 1 && num(d.get(1)) == 1;
                Folder spam = folderNamed(acc, SPAM, "Spam");
                if (spam == null) spam = need(trash(acc), "no spam folder");
                List<Object> moved = new ArrayList<>();
                int known = 0;
                for (Object o : (List<?>) at(d, 0)) {
                    Folder from = folderOf(acc, str(o));
                    if (from == null) continue;
                    known++;
                    if (del && from != spam) {
                        Msg m = find(from, str(o));
                        from.msgs.remove(m);
                        add(spam, m);
                        moved.add(m.id);
                    }
                }
                return obj("status", known > 0 ? 1 : 0, "del", del && known > 0 ? 1 : 0, "mList", moved);
            }
            case "majax_search": { // ["true"|"", folderId, from, to, subject, text]; answer [{mList, fId}, ...]
                boolean all = "true".equals(str(at(d, 0)));
                int fid = num(at(d, 1));
                String[] c = new String[4];
                for (int i = 0; i < 4; i++) c[i] = lc(d.size() > i + 2 ? str(d.get(i + 2)) : "").strip();
                List<Object> groups = new ArrayList<>();
                for (Folder f : acc.folders) {
                    List<Object> hits = new ArrayList<>();
                    for (Msg m : all || f.id == fid ? f.msgs : List.<Msg>of())
                        if (has(c[0], m.from) && (has(c[1], m.to) || has(c[1], m.cc))
                                && lc(m.subject).contains(c[2]) && lc(m.body).contains(c[3]))
                            hits.add(m.id);
                    if (!hits.isEmpty()) groups.add(obj("mList", hits, "fId", String.valueOf(f.id)));
                }
                return groups;
            }
            case "ajax_get_folder_msg_list_info_part": { // ["0", ["<id>", ...]]; answer [<row>, ...]
                List<Object> rows = new ArrayList<>();
                for (Object o : (List<?>) at(d, 1)) {
                    Msg m = find(acc, str(o));
                    if (m != null) rows.add(row(m));
                }
                return rows;
            }
            default:
                throw new Bad("unknown func_name");
        }
    }

    static void send(Account acc, Map<?, ?> f, Map<String, String> p) {
        String name = str(f.get("From")); // the sender's display name as %uXXXX escapes
        StringBuilder nb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            int u = name.startsWith("%u", i) ? hex(name, i + 2, 4) : -1;
            nb.append(u >= 0 ? (char) u : name.charAt(i));
            if (u >= 0) i += 5;
        }
        name = nb.toString().strip();
        Msg m = new Msg();
        m.from.add(new Addr(acc.email, name.isEmpty() ? acc.realName : name));
        m.to = addrs(str(f.get("To")));
        m.cc = addrs(str(f.get("CC")));
        m.subject = str(f.get("Subject"));
        m.body = str(f.get("Body"));
        m.date = System.currentTimeMillis() / 1000;
        boolean draft = flag(f, "draft", 0);
        if (!draft && m.to.isEmpty() && m.cc.isEmpty()) throw new Bad("no recipients");
        if (f.get("fwd_msg") != null || flag(f, "formessage", 0)) {
            // a forward: the original is fwd_msg, else the first "id" parameter (back=...?forward&id=<orig>)
            Msg orig = find(acc, f.get("fwd_msg") != null ? str(f.get("fwd_msg")) : p.getOrDefault("id", ""));
            if (orig != null && flag(f, "fwd_msg_copyattach", 0)) m.atts.addAll(orig.atts);
        } else if (f.get("Attachments") instanceof List<?> l) {
            for (Object o : l) {
                Map<?, ?> a = (Map<?, ?>) o;
                String n = str(a.get("FileNameShow")).isEmpty() ? str(a.get("FileName")) : str(a.get("FileNameShow"));
                m.atts.add(new Att(n, parseSize(str(a.get("FileSize")))));
            }
        }
        if (draft) {
            add(need(folderNamed(acc, DRAFTS, "Drafts"), "no drafts folder"), m);
            return;
        }
        Folder sent = folderNamed(acc, SENT, "Sent");
        if (sent != null && flag(f, "copy", 1)) add(sent, m);
        Set<String> done = new HashSet<>();
        List<Addr> rcpt = new ArrayList<>(m.to);
        rcpt.addAll(m.cc);
        for (Addr r : rcpt) { // deliver to the Inbox of each recipient this server holds
            Account ra = accounts.get(lc(r.email));
            if (ra == null || !done.add(ra.email) || folder(ra, 0) == null) continue;
            Msg c = new Msg();
            c.subject = m.subject; c.body = m.body; c.date = m.date; c.unread = true;
            c.from = m.from; c.to = m.to; c.cc = m.cc; c.atts = m.atts;
            add(folder(ra, 0), c);
        }
    }

    static boolean flag(Map<?, ?> f, String key, int dflt) { return (f.get(key) == null ? dflt : num(f.get(key))) == 1; }

    /** Parses the client's "<a@b.ru>,<c@d.ru>" (also "Name <a@b>" or bare addresses). */
    static List<Addr> addrs(String s) {
        List<Addr> out = new ArrayList<>();
        for (String item : s.split(",")) {
            String t = item.strip(), name = "";
            int lt = t.indexOf('<'), gt = t.indexOf('>', lt + 1);
            if (lt >= 0 && gt > lt) {
                name = t.substring(0, lt).replace("\"", "").strip();
                t = t.substring(lt + 1, gt).strip();
            }
            Account a = accounts.get(lc(t));
            if (t.contains("@")) out.add(new Addr(t, !name.isEmpty() ? name : a != null ? a.realName : ""));
        }
        return out;
    }

    static long parseSize(String s) { // "24 Kb" (in Cyrillic) -> 24576
        String digits = s.replaceAll("[^0-9]", "");
        long n = digits.isEmpty() ? 0 : Long.parseLong(digits.substring(0, Math.min(12, digits.length())));
        String u = s.toUpperCase(Locale.ROOT);
        return u.contains("\u041c") || u.contains("M") ? n << 20 : u.contains("\u041a") || u.contains("K") ? n << 10 : n; // Cyrillic M, K
    }

    // ---------------------------------------------------------------- store helpers

    static Folder folder(Account a, int id) {
        for (Folder f : a.folders) if (f.id == id) return f;
        return null;
    }

    static Folder folderNamed(Account a, String... names) {
        for (Folder f : a.folders) if (Arrays.asList(names).contains(f.name)) return f;
        return null;
    }

    static Folder trash(Account a) { return folderNamed(a, TRASH, "Trash"); }

    static Folder folderOf(Account a, String id) {
        for (Folder f : a.folders) if (find(f, id) != null) return f;
        return null;
    }

    static Msg find(Folder f, String id) {
        for (Msg m : f.msgs) if (m.id.equals(id)) return m;
        return null;
    }

    static Msg find(Account a, String id) {
        Folder f = folderOf(a, id);
        return f == null ? null : find(f, id);
    }

    static void add(Folder f, Msg m) {
        if (m.id == null) m.id = "m" + nextId++;
        if (m.seq == 0) m.seq = ++seq;
        f.msgs.add(m);
        sort(f);
    }

    static void sort(Folder f) { // newest first
        f.msgs.sort(Comparator.comparingLong((Msg m) -> -m.date).thenComparingLong(m -> -m.seq));
    }

    static int unread(Folder f) { return (int) f.msgs.stream().filter(m -> m.unread).count(); }

    static <T> T need(T t, String why) {
        if (t == null) throw new Bad(why);
        return t;
    }

    static Map<String, Object> row(Msg m) {
        return obj("MessageId", m.id, "Date", m.date, "FromEmail", emails(m.from), "FromName", names(m.from),
                "ToEmail", emails(m.to), "ToName", names(m.to), "ClearSize", kb(size(m)), "FlagFlagged", 0,
                "FlagAltHTML", 0, "FlagCalendar", 0, "FlagReply", 0, "FlagUnread", m.unread ? 1 : 0,
                "FlagAttach", m.atts.isEmpty() ? 0 : 1, "FlagForward", 0, "Subject", m.subject);
    }

    // address lists are ", "-separated (the client drops the char after each comma); one name per
    // address, the address itself when there is no name, no commas inside names
    static String emails(List<Addr> l) {
        StringJoiner j = new StringJoiner(", ");
        for (Addr a : l) j.add(a.email.replace(",", ""));
        return j.toString();
    }

    static String names(List<Addr> l) {
        StringJoiner j = new StringJoiner(", ");
        for (Addr a : l) j.add((a.name.isBlank() ? a.email : a.name).replace(",", " "));
        return j.toString();
    }

    static long size(Msg m) {
        long n = m.size >= 0 ? m.size : 400 + m.subject.length() + m.body.length();
        for (Att a : m.size >= 0 ? List.<Att>of() : m.atts) n += a.size * 4 / 3;
        return n;
    }

    static int kb(long bytes) { return (int) Math.max(1, Math.min(Integer.MAX_VALUE, (bytes + 1023) / 1024)); }

    static String mime(String name) {
        String ext = lc(name.substring(name.lastIndexOf('.') + 1));
        return Map.of("txt", "text/plain", "pdf", "application/pdf", "jpg", "image/jpeg", "jpeg", "image/jpeg",
                "png", "image/png", "doc", "application/msword", "zip", "application/zip")
                .getOrDefault(ext, "application/octet-stream");
    }

    static boolean has(String q, List<Addr> l) {
        if (q.isEmpty()) return true;
        for (Addr a : l) if (lc(a.email).contains(q) || lc(a.name).contains(q)) return true;
        return false;
    }

    static String lc(String s) { return s.toLowerCase(Locale.ROOT); }

    static Object at(List<?> l, int i) { return i < l.size() ? l.get(i) : need(null, "bad data"); }

    static int num(Object o) {
        if (o instanceof Number n) return n.intValue();
        if (o instanceof String s && s.strip().matches("-?\\d{1,9}")) return Integer.parseInt(s.strip());
        throw new Bad("bad data");
    }

    static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- encodings

    /**
     * Reverses both client URL encoders: "%D0%HH"/"%D1%HH" = UTF-8 Cyrillic, "%4HH" = U+04HH
     * (unpadded urlEncode), "%HH" = U+00HH, any other '%' is literal (e.g. "%uXXXX"); '+' stays '+'.
     */
    static String decode(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            int h2 = hex(s, i + 4, 2), h4 = s.startsWith("%4", i) ? hex(s, i + 2, 2) : -1;
            if ((s.startsWith("%D0%", i) || s.startsWith("%D1%", i)) && h2 >= 0x80 && h2 <= 0xBF) {
                b.append((char) ((s.charAt(i + 2) == '0' ? 0x400 : 0x440) + h2 - 0x80));
                i += 5;
            } else if (h4 >= 0) {
                b.append((char) (0x400 + h4));
                i += 3;
            } else if (s.charAt(i) == '%' && hex(s, i + 1, 2) >= 0) {
                b.append((char) hex(s, i + 1, 2));
                i += 2;
            } else b.append(s.charAt(i));
        }
        return b.toString();
    }

    static int hex(String s, int from, int n) {
        int v = 0;
        for (int i = from; i < from + n; i++) {
            int d = i < s.length() ? Character.digit(s.charAt(i), 16) : -1;
            if (d < 0) return -1;
            v = v * 16 + d;
        }
        return v;
    }

    /** windows-1251 bytes as the client's cp1251ToChar reads them: ASCII, Cyrillic A-ya, Yo/yo, a few Latin-1 signs. */
    static byte[] cp1251(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String same = "\u00a0\u00a4\u00a6\u00a7\u00a9\u00ab\u00ac\u00ad\u00ae\u00b0\u00b1\u00b5\u00b6\u00b7\u00bb";
        for (char c : s.toCharArray()) {
            if (c < 0x80 || same.indexOf(c) >= 0) b.write(c);
            else if (c >= '\u0410' && c <= '\u044f') b.write(c - 0x410 + 0xC0);
            else if (c == '\u0401' || c == '\u0451') b.write(c == '\u0401' ? 0xA8 : 0xB8); // Yo, yo
            else b.writeBytes((switch (c) {
                // windows-1251 itself has single bytes for the en and em dashes, the ellipsis, the
                // curly and low quotes and the numero sign. This encoder writes ASCII look-alikes
                // instead, and '?' for any other character it does not map.
                case '\u2014', '\u2013', '\u2012', '\u2212' -> "-"; // dashes, minus
                case '\u2026' -> "...";
                case '\u201c', '\u201d', '\u201e' -> "\"";
                case '\u2018', '\u2019', '\u201a' -> "'";
                case '\u2116' -> "N"; // numero sign
                default -> "?";
            }).getBytes(ISO_8859_1));
        }
        return b.toByteArray();
    }

    /** Compact JSON: no whitespace, no \\u escapes, control chars other than \n\r\t\b\f dropped. */
    static void write(StringBuilder b, Object o) {
        if (o instanceof String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                int e = "\"\\\n\r\t\b\f".indexOf(c);
                if (e >= 0) b.append('\\').append("\"\\nrtbf".charAt(e));
                else if (c >= 0x20) b.append(c);
            }
            b.append('"');
        } else if (o instanceof Map<?, ?> m) { // never empty here: the client cannot read {}
            String sep = "{";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                b.append(sep);
                write(b, e.getKey());
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List<?> l) {
            b.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) b.append(',');
                write(b, l.get(i));
            }
            b.append(']');
        } else b.append(o); // Integer, Long, Boolean
    }

    /** Lenient JSON reader for the client's data (raw control chars, "\/"). */
    static final class Json {
        final String s; int i;
        Json(String s) { this.s = s; }

        Object parse() {
            Object v = value();
            eat(' '); // skips trailing white space
            if (i != s.length()) throw new Bad("bad data");
            return v;
        }

        boolean eat(char c) {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++;
            if (i < s.length() && s.charAt(i) == c) i++;
            else return false;
            return true;
        }

        Object value() {
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    String k = eat('"') ? string() : null;
                    if (k == null || !eat(':')) throw new Bad("bad data");
                    m.put(k, value());
                } while (eat(','));
                if (!eat('}')) throw new Bad("bad data");
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                if (!eat(']')) throw new Bad("bad data");
                return l;
            }
            if (eat('"')) return string();
            int b = i;
            while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(b, i);
            // A number with a fraction or an exponent, which standard JSON allows, makes
            // Long.valueOf throw, and json() then answers "bad data".
            return t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t.equals("null") ? null : Long.valueOf(t);
        }

        String string() { // after the opening quote
            StringBuilder b = new StringBuilder();
            for (; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"') { i++; return b.toString(); }
                if (c != '\\' || ++i >= s.length()) { b.append(c); continue; }
                c = s.charAt(i);
                int e = "nrtbf".indexOf(c);
                if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                else b.append(e >= 0 ? "\n\r\t\b\f".charAt(e) : c);
            }
            throw new Bad("bad data");
        }
    }
}
