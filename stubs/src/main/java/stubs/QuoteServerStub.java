package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server stand-in for the remote quote and order-routing server that QuoteServerClient talks to
 * (the real one cannot be had here). It listens on 127.0.0.1, port 4522 unless the first argument
 * gives another, reads the client's one-line requests and answers each with an HTTP-like reply
 * (a Content-Length header and the binary body), on a connection that stays open. Market data
 * comes from the files of stubs/data/ (or the folder of the system property stubs.data); what the
 * client sends (accounts, saved configurations, alarms, robots, orders) is kept in memory.
 * Saved configurations are served back by fetchRaw under "config/&lt;account code&gt;/&lt;name&gt;".
 */
public final class QuoteServerStub {

    static final class Session {
        final int key;
        String user;
        final Set<MarketData.Asset> watch = new LinkedHashSet<>();

        Session(int key) {
            this.key = key;
        }
    }

    /** What one connection knows of its client: the last session key and user it used. */
    static final class Connection {
        Session session;
        String user;
    }

    private final Path dataDir;
    private final MarketData market;
    private final Accounts accounts;
    private final Broker broker;
    private final Robots robots;
    private final RuleScanner scanner;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Set<Connection> open = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, String>> configs = new ConcurrentHashMap<>();
    private final Map<String, String> alarms = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final boolean verbose;

    QuoteServerStub(Path dataDir, boolean verbose) throws IOException {
        this.dataDir = dataDir;
        this.verbose = verbose;
        this.market = new MarketData(dataDir);
        this.accounts = new Accounts(dataDir.resolve("accounts.csv"));
        this.broker = new Broker(market);
        this.robots = new Robots(market);
        this.scanner = new RuleScanner(market);
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = 4522;
        boolean verbose = false;
        for (String a : args) {
            if (a.equals("-v")) {
                verbose = true;
            } else {
                port = Integer.parseInt(a);
            }
        }
        Path data = findData();
        QuoteServerStub server = new QuoteServerStub(data, verbose);
        try (ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Quote server stand-in on 127.0.0.1:" + port + ", data in " + data);
            while (true) {
                Socket socket = listener.accept();
                Thread t = new Thread(() -> server.serve(socket), "client-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            }
        }
    }

    /** The data folder: the property stubs.data, else data/ beside the jar's target/ folder, else stubs/data or data under the working folder. */
    private static Path findData() {
        String prop = System.getProperty("stubs.data");
        if (prop != null) {
            return Paths.get(prop);
        }
        List<Path> candidates = new ArrayList<>();
        try {
            Path jar = Paths.get(QuoteServerStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            candidates.add(jar.getParent().getParent().resolve("data"));
        } catch (URISyntaxException | RuntimeException e) {
            // no code source: fall back to the working folder
        }
        candidates.add(Paths.get("stubs", "data"));
        candidates.add(Paths.get("data"));
        for (Path p : candidates) {
            if (Files.isRegularFile(p.resolve("symbols.csv"))) {
                return p.toAbsolutePath().normalize();
            }
        }
        throw new IllegalStateException("data folder not found; set -Dstubs.data=<folder>");
    }

    // ---- transport -----------------------------------------------------------------------------

    private void serve(Socket socket) {
        Connection conn = new Connection();
        open.add(conn);
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream()); OutputStream out = socket.getOutputStream()) {
            socket.setTcpNoDelay(true);
            String line;
            while ((line = readRequest(in)) != null) {
                if (!line.startsWith("GET /") && !line.startsWith("POST /")) {
                    continue;
                }
                byte[] body;
                try {
                    body = handle(conn, line);
                } catch (RuntimeException | IOException e) {
                    System.out.println("error in " + abbreviate(line) + ": " + e);
                    body = null;
                }
                int length = body == null ? 0 : body.length;
                if (verbose) {
                    System.out.println(abbreviate(line) + " -> " + length + " bytes");
                }
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                if (length > 0) {
                    out.write(body);
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client closed the connection
        } finally {
            open.remove(conn);
        }
    }

    private static String abbreviate(String line) {
        String s = line.trim();
        return s.length() > 100 ? s.substring(0, 100) + "..." : s;
    }

    /**
     * One request: a GET ends at the first line end; a POST (saved text in the request line, which
     * may hold line ends) ends at " END-CFG  HTTP/1.1" and its line end.
     */
    private static String readRequest(InputStream in) throws IOException {
        byte[] end = " END-CFG  HTTP/1.1\r\n".getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream buf = new ByteArrayOutputStream(256);
        byte[] head = new byte[5];
        int c;
        while ((c = in.read()) != -1) {
            if (buf.size() < head.length) {
                head[buf.size()] = (byte) c;
            }
            buf.write(c);
            if (c == '\n') {
                boolean post = new String(head, StandardCharsets.ISO_8859_1).equals("POST ");
                if (!post || buf.size() >= end.length && endsWith(buf.toByteArray(), end)) {
                    return buf.toString(StandardCharsets.UTF_8);
                }
            }
        }
        return buf.size() > 0 ? buf.toString(StandardCharsets.UTF_8) : null;
    }

    private static boolean endsWith(byte[] data, byte[] end) {
        for (int i = 1; i <= end.length; ++i) {
            if (data[data.length - i] != end[end.length - i]) {
                return false;
            }
        }
        return true;
    }

    // ---- requests ------------------------------------------------------------------------------

    private static String[] decodedArgs(String hex) {
        return Wire.decode(hex).split("/", -1);
    }

    private Session newSession(String user) {
        int key;
        do {
            key = 1 + random.nextInt(Integer.MAX_VALUE - 1);
        } while (sessions.containsKey(String.format("%X", key)));
        Session s = new Session(key);
        s.user = user;
        sessions.put(String.format("%X", key), s);
        return s;
    }

    private byte[] handle(Connection conn, String line) throws IOException {
        String request = line.substring(line.indexOf('/') + 1).replaceAll("\r?\n$", "");
        if (request.endsWith(" HTTP/1.1")) {
            request = request.substring(0, request.length() - " HTTP/1.1".length());
        }
        if (line.startsWith("POST ")) {
            int space = request.indexOf(' ');
            String cmd = space < 0 ? request : request.substring(0, space);
            String body = space < 0 ? "" : request.substring(space + 1);
            if (body.endsWith(" END-CFG ")) {
                body = body.substring(0, body.length() - " END-CFG ".length());
            }
            return post(conn, cmd, body);
        }
        market.refresh();
        String[] p = request.split("/", -1);
        String cmd = p[0];
        switch (cmd) {
            case "CHECKPORT":
                return new byte[] {0x77};
            case "STOCKLIST": {
                Session s = newSession(null);
                conn.session = s;
                return market.stockList(s.key);
            }
            case "CLIENTRECONNECT": {
                String[] a = decodedArgs(p[1]);
                String user = a.length > 2 ? a[2] : null;
                Session s = newSession(user);
                conn.session = s;
                conn.user = user != null ? user : conn.user;
                return new Wire().i32(s.key).toBytes();
            }
            case "HNEG":
                return market.tradingHours();
            case "PORTFOLIOLIST":
                return market.portfolioList();
            case "PLAYERLIST":
                return market.playerList();
            case "LOGIN":
                return login(conn, decodedArgs(p[1]));
            case "SENDCHECKCODENEWUSR":
                return accounts.sendCode(Wire.decode(p[1]));
            case "CHECKEMAIL": {
                String[] a = decodedArgs(p[1]);
                return accounts.checkCode(a[0], a.length > 1 ? a[1] : "");
            }
            case "NEWUSER": {
                String[] a = decodedArgs(p[1]);
                byte[] reply = accounts.register(a[0], a[1], a[2], a[3]);
                Session s = a.length > 4 ? sessions.get(a[4]) : null;
                if (reply.length > 1) {
                    // the new account is logged in on the connection (and session) that created it
                    conn.user = accounts.find(a[0]).code();
                    if (s != null) {
                        s.user = conn.user;
                        conn.session = s;
                    }
                }
                return reply;
            }
            case "SETUSERDATA": {
                String[] a = decodedArgs(p[1]);
                String[] fields = new String[a.length];
                for (int i = 0; i < a.length; ++i) {
                    fields[i] = Wire.decode(a[i]);
                }
                return accounts.setUserData(user(conn), fields);
            }
            case "SENDPASS":
                return accounts.sendPassword(Wire.decode(p[1]));
            case "CHANGEPASS": {
                String[] a = decodedArgs(p[1]);
                return accounts.changePassword(a[0], a.length > 1 ? a[1] : "");
            }
            case "BKC":
                return broker.brokerInfo(Wire.decode(p[1])).getBytes(StandardCharsets.ISO_8859_1);
            case "LOADALARM": {
                String cfg = alarms.get(Wire.decode(p[1]));
                return cfg == null ? null : cfg.getBytes(StandardCharsets.ISO_8859_1);
            }
            case "STSALARM": {
                String[] a = decodedArgs(p[1]);
                return scanner.status(a[0], alarms.get(a[0]), Integer.parseInt(a[1]));
            }
            case "CLEARALARM": {
                scanner.clear(Wire.decode(p[1]));
                return new byte[] {0x23};
            }
            case "REMOVEALARM": {
                String[] a = decodedArgs(p[1]);
                scanner.remove(a[0], Integer.parseInt(a[1]));
                return new byte[] {0x23};
            }
            case "SCANALARM": {
                String text = Wire.decode(p[1]);
                int first = text.indexOf('/');
                int last = text.lastIndexOf('/');
                return scanner.scan(text.substring(first + 1, last), text.substring(last + 1));
            }
            case "RBOCFGLST":
                return robots.list(Wire.decode(p[1]));
            case "RBOCFGSET": {
                String text = Wire.decode(p[1]);
                int slash = text.indexOf('/');
                return robots.save(text.substring(0, slash), text.substring(slash + 1));
            }
            case "RBOCFGDEL": {
                String[] a = decodedArgs(p[1]);
                return robots.delete(a[0], Integer.parseInt(a[1]));
            }
            case "RBOSTS":
                return robots.status(decodedArgs(p[1])[0]);
            case "RBORES": {
                String[] a = decodedArgs(p[1]);
                return robots.results(a[0], Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
            }
            case "RBOADJ":
                return robots.adjust(decodedArgs(p[1]));
            case "SHR": {
                String[] a = decodedArgs(p[1]);
                boolean known = accounts.find(a[1]) != null;
                return new byte[] {(byte) robots.share(a[1].toLowerCase(), Integer.parseInt(a[2]), Wire.decode(a[3]), known)};
            }
            case "ORDCTX": case "ORDTKS": case "ORDDES": case "ORDLSTS": case "ORDPOS": case "ORDHST":
            case "ORDSND": case "ORDMOD": case "ORDCAN": case "ORDDEL": case "ORDINS": case "ORDSTP":
            case "ORDAUTOLSTSM": case "ORDAUTOSET": case "ORDAUTODEL":
                return broker.handle(cmd, decodedArgs(p[1]));
            case "CLIENTALIVE": case "LOGOUT": case "QUOTELIST": case "QUOTES": case "STKDATF": case "STKINT":
            case "STOCKDAY": case "BOOK": case "TRADESAGR": case "NEWS": case "NEWSLIST": case "MARKETOVERVIEW":
            case "PROVENTOS":
                return session(conn, cmd, p);
            default:
                return fetch(request);
        }
    }

    /** Requests that carry the session key in their second part. */
    private byte[] session(Connection conn, String cmd, String[] p) {
        Session s = p.length > 1 ? sessions.get(p[1]) : null;
        if (s == null) {
            return new byte[] {0x77};
        }
        conn.session = s;
        switch (cmd) {
            case "CLIENTALIVE":
                return new byte[] {0x55};
            case "LOGOUT":
                s.user = null;
                conn.user = null;
                return new byte[] {0x33};
            case "QUOTELIST":
                s.watch.clear();
                for (int i = 2; i < p.length; ++i) {
                    s.watch.addAll(watchList(p[i]));
                }
                return new byte[] {0x33};
            case "QUOTES":
                return market.quotes(s.watch.isEmpty() ? market.assets : s.watch);
            case "STKDATF":
                return market.history(p[2], p[3]);
            case "STKINT":
                return market.intraday(p[2], p[3], Integer.parseInt(p[4]));
            case "STOCKDAY":
                return market.stockDay(p[2]);
            case "BOOK":
                return market.book(p[2]);
            case "TRADESAGR":
                return market.trades(p[2], Integer.parseInt(p[3]));
            case "NEWS":
                return market.newsBody(Integer.parseInt(p[2]));
            case "NEWSLIST":
                return market.newsList(Integer.parseInt(p[2]), Integer.parseInt(p[3]), p.length > 4 ? Wire.decode(p[4]) : "");
            case "MARKETOVERVIEW":
                return market.overview();
            default:
                return market.dividends();
        }
    }

    /** One part of QUOTELIST: ".", "GERAL" (every asset), "USR-<rank>-…", or a code (with its members). */
    private Collection<MarketData.Asset> watchList(String part) {
        List<MarketData.Asset> list = new ArrayList<>();
        if (part.equals("GERAL")) {
            list.addAll(market.assets);
        } else if (part.startsWith("USR")) {
            for (String r : part.split("-")) {
                if (!r.equals("USR") && !r.isEmpty() && !r.startsWith("$")) {
                    int rank = Integer.parseInt(r, 16);
                    if (rank < market.assets.size()) {
                        list.add(market.assets.get(rank));
                    }
                }
            }
        } else if (!part.equals(".")) {
            MarketData.Asset a = market.asset(part);
            if (a != null) {
                list.add(a);
                for (String m : market.portfolios.getOrDefault(a.code, new ArrayList<>())) {
                    list.add(market.asset(m));
                }
            }
        }
        return list;
    }

    private byte[] login(Connection conn, String[] a) {
        String user = a[0];
        String key = a[a.length - 1];
        String pass = String.join("/", Arrays.copyOfRange(a, 1, Math.max(1, a.length - 1)));
        Session s = sessions.get(key);
        if (s == null) {
            return new byte[] {0x77};
        }
        conn.session = s;
        Accounts.Account account = accounts.admitted(user, pass);
        if (account != null && inUse(account.code(), conn)) {
            return new byte[] {0x11};
        }
        byte[] reply = accounts.login(user, pass);
        if (account != null) {
            s.user = account.code();
            conn.user = s.user;
        }
        return reply;
    }

    /** Is the account logged in on another open connection (another running program)? */
    private boolean inUse(String code, Connection conn) {
        for (Connection c : open) {
            if (c != conn && code.equals(user(c))) {
                return true;
            }
        }
        return false;
    }

    private String user(Connection conn) {
        if (conn.session != null && conn.session.user != null) {
            return conn.session.user;
        }
        return conn.user;
    }

    /** SAVECONFIG and SAVEALARM: the body is "config=&lt;encoded name&gt;/&lt;text&gt;". */
    private byte[] post(Connection conn, String cmd, String body) {
        if (!body.startsWith("config=") || body.indexOf('/') < 0) {
            return new byte[] {1};
        }
        String name = Wire.decode(body.substring("config=".length(), body.indexOf('/')));
        String text = body.substring(body.indexOf('/') + 1);
        if (cmd.equals("SAVEALARM")) {
            alarms.put(name, text);
            return new byte[] {0};
        }
        String user = user(conn);
        if (!cmd.equals("SAVECONFIG") || user == null) {
            return new byte[] {1};
        }
        configs.computeIfAbsent(user, k -> new ConcurrentHashMap<>()).put(name, text);
        return new byte[] {0};
    }

    /** fetchRaw: a saved configuration (config/&lt;account code&gt;/&lt;name&gt;) or a file of data/doc/. */
    private byte[] fetch(String path) throws IOException {
        if (path.startsWith("config/")) {
            String[] p = path.split("/", 3);
            Map<String, String> saved = p.length == 3 ? configs.get(p[1].toLowerCase()) : null;
            String text = saved == null ? null : saved.get(p[2]);
            return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
        }
        Path doc = dataDir.resolve("doc").normalize();
        Path file = dataDir.resolve(path).normalize();
        if (file.startsWith(doc) && Files.isRegularFile(file)) {
            return Files.readAllBytes(file);
        }
        return null;
    }
}
