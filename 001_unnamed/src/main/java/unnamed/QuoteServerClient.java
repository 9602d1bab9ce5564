/*
 * Client for a quote and trading server. Each operation joins its arguments with slashes, encodes
 * them through UiUtils.encode, sends one command through request or requestWithBody, and decodes
 * the reply. A reply is a one-byte status, text, or little-endian binary records read with
 * BinaryUtils. The constructors probe a raw socket port with CHECKPORT and switch to
 * HttpURLConnection on port 80 unless the probe answers with the single byte 0x77. Most commands
 * carry sessionKey, which loadStockList or reconnect must set first, and many data calls answer a
 * short 0x77 reply by reconnecting and retrying once. Results go to shared static stores such as
 * AssetCatalog, HistoryCache, MarketState, ItemCache, DataService and SessionCache, and the error
 * flag keeps the outcome of the last call.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

class QuoteServerClient {
    
    /**
     * Read timeout in milliseconds for request and requestWithBody. It applies as the socket
     * SO_TIMEOUT on the raw path and as the HttpURLConnection read timeout on the HTTP path; 40000
     * gives forty seconds.
     */
    int timeout = 40000;
    /**
     * Port for the raw socket path. Both constructors replace it with 80 when the CHECKPORT probe
     * fails, and from then on it only matters for display through getPort.
     */
    int port = 4522;
    /**
     * Chooses the path in sendRequest: false reuses one persistent socket with a hand-written
     * request line, true opens an HttpURLConnection per call. Only the constructors set it, so the
     * choice holds for the life of the client.
     */
    boolean useHttp = false;
    /**
     * Host used both for the socket and for the URL built on the HTTP path; the URL constructor
     * replaces it when the given URL has a non-empty host.
     */
    String host = "quotes.example";
    /**
     * Persistent connection shared by every raw-path request. sendRequest opens a new one when it
     * is null, closed or not connected; close and disconnectQuietly set it to null so the next
     * call reconnects.
     */
    Socket socket = null;
    /**
     * Code of the logged-in user. login and registerUser set it, logout clears it, and reconnect
     * plus the robot and holding commands send it as an argument, so it must be set before those
     * calls.
     */
    String user = null;
    
    /**
     * Hex text of a 32-bit value from the server, e.g. the bytes 2A 00 00 00 give "2A". It stays
     * null until loadStockList or reconnect fills it, and most commands embed it, so a null key
     * goes out as the text "null".
     */
    String sessionKey = null;
    /**
     * Expiry or trial message built by login when the server answers 0x22; read through
     * getSubscriptionMessage.
     */
    String subscriptionMessage = null;
    
    /**
     * Id of the last news entry received. It is sent as the starting point of the next NEWSLIST
     * call so pages continue, and reset to 0 whenever the flags or the query text change.
     */
    int newsStartId = 0;
    /**
     * Flag bits of the last successful NEWSLIST request. The initial 0x0003 equals primary plus
     * reset, so a first call with those flags keeps newsStartId as it is.
     */
    int newsFlags = 0x0003;
    /**
     * Query text of the last successful NEWSLIST request; a different query restarts paging from
     * id 0.
     */
    String lastNewsQuery = "";
    
    /**
     * Quote key last accepted by the QUOTES command. buildQuotesRequest leaves the key out when
     * the caller passes the same one, and reconnect resets it to 0 so any nonzero key is sent
     * again on the new session.
     */
    int lastQuotesKey = 0;
    /**
     * Subscription list last accepted by QUOTELIST, in the three-part form built by
     * requestQuoteList. An unchanged list is not resent, and reconnect replays it on the new
     * session.
     */
    String lastQuoteListKey = null;
    
    /**
     * Outcome flag of the last operation. Most methods set it on exceptions or missing replies and
     * clear it on success; callers poll it through hasError and reset it with clearError.
     */
    boolean error = false;
    /**
     * Set by login when a user other than AUTO gets the one-byte reply 0x33; read through
     * isBlocked.
     */
    boolean block = false;
    /**
     * Cleared when the server answers 0x21 to a ping, reconnect or login. While it is false,
     * sendRequest returns null without touching the network.
     */
    boolean active = true;
    /**
     * Set by a 0x70 reply or by a login reply of 0x22. While it is set, sendRequest refuses to
     * send, so login clears it before calling reconnect.
     */
    boolean reconnectPending = false;
    /**
     * Set by a 0x44 status reply; like the two flags above, it makes sendRequest return null for
     * every call.
     */
    boolean sessionExpired = false;
    /**
     * True when the last sendRequest that reached the network threw; calls refused because of the
     * status flags leave it unchanged.
     */
    boolean lastRequestFailed = false;
    /**
     * Marks a successful reconnect for consumeReconnected, which reports each reconnect once.
     * login clears it so its own reconnects are not reported.
     */
    boolean reconnected = false;
    
    /**
     * Probes the default host and port with a ten-second CHECKPORT; any reply other than the
     * single byte 0x77, null included, switches the client to HTTP on port 80. After a good probe
     * the socket stays open for the next request.
     */
    QuoteServerClient() {
        
        // The probe runs before any session exists, so the command carries no session key; a
        // refused connection or timeout makes sendRequest return null and selects HTTP.
        byte[] result = this.sendRequest("CHECKPORT", (String) null, 10000);
        if (result == null || result.length != 1 || result[0] != 0x77) {
            this.useHttp = true;
            this.port = 80;
        }
    }
    
    /**
     * Same probe as the default constructor, but first takes the host from the given URL. A null
     * URL, or one with an empty host, keeps the built-in default host.
     */
    QuoteServerClient(URL url) {
        
        if (url != null) {
            String host = url.getHost();
            this.port = this.getPort();
            if (host != null && host.length() > 0) {
                this.host = host;
            }
        }
        
        // The probe runs only after the host is replaced, so the fallback decision applies to the
        // host that will actually be used.
        byte[] result = this.sendRequest("CHECKPORT", (String) null, 10000);
        if (result == null || result.length != 1 || result[0] != 0x77) {
            this.useHttp = true;
            this.port = 80;
        }
    }

    /**
     * Closes the persistent socket, ignoring close errors. The finally block always nulls the
     * field, so the next raw-path request opens a fresh connection even when closing threw.
     */
    void close() {
        
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        }
        catch (Exception ex) {
            ;
        }
        finally {
            this.socket = null;
        }
    }
    
    /**
     * Keep-alive ping using the normal request timeout.
     */
    void pingServer() {
        
        this.pingServerWithTimeout(this.timeout);
    }
    
    /**
     * Sends CLIENTALIVE with the session key and maps a one-byte reply onto the status flags.
     * Without a session key nothing is sent, and replies that are missing or longer than one byte
     * are ignored, leaving every flag and MarginSchedule untouched.
     */
    void pingServerWithTimeout(int timeout) {
        
        try {
            if (this.sessionKey == null || this.sessionKey.length() <= 0) {
                return;
            }
            // Goes through sendRequest directly so the caller's timeout replaces the default one;
            // the same status flags still block the call.
            byte[] result = this.sendRequest(String.format("CLIENTALIVE/%s/SYNC", this.sessionKey), (String)null, timeout);
            if (result == null || result.length != 1) {
                return;
            }
            
            // 0x44 marks the session expired, 0x70 asks for a reconnect on the next login, and
            // 0x21 deactivates the client; each of these makes later sendRequest calls return
            // null.
            if (result[0] == 0x44) {
                this.sessionExpired = true;
            }
            else if (result[0] == 0x70) {
                this.reconnectPending = true;
            }
            else if (result[0] == 0x21) {
                this.active = false;
            }
            else if (result[0] != 0x37 && result[0] != 0x55) {
                this.reconnect();
            }
            // Runs for every one-byte reply: MarginSchedule is marked valid only for 0x55 and
            // invalid for all other bytes, including 0x37 and the three status bytes.
            MarginSchedule.setValid(result[0] == 0x55 ? true : false);
        }
        catch (Exception ex) {
            return;
        }
    }
    
    /**
     * Opens a new server session and returns true only when the reply carries a session key. The
     * client token names the runtime, "Java/" when an applet is present and "JavaDesktop/"
     * otherwise, then the version and, if known, the user, e.g. "JavaDesktop/3.0.71/joe". The
     * whole token is encoded as one argument, so its slashes do not split the command.
     */
    boolean reconnect() {
        
        boolean reconnected = false;
        
        try {
            byte[] response;
            StringBuffer sb = new StringBuffer();
            StringBuffer token = new StringBuffer();
            if (AppController.getApplet() != null) {
                token.append("Java/");
            }
            else {
                token.append("JavaDesktop/");
            }
            token.append("3.0.71");
            if (this.user != null && this.user.length() > 0) {
                token.append("/");
                token.append(this.user);
            }
            sb.append("CLIENTRECONNECT/");
            sb.append(UiUtils.encode(token.toString()));
            
            // No reply leaves the flags untouched and returns false. Because request refuses while
            // reconnectPending, sessionExpired or !active hold, callers must clear
            // reconnectPending first, as login does.
            if ((response = this.request(sb.toString())) == null) {
                return reconnected;
            }
            
            // A one-byte reply is a status and sets the same flags as a ping; a two- or three-byte
            // reply matches neither branch and just returns false.
            if (response.length == 1) {
                if (response[0] == 0x44) {
                    this.sessionExpired = true;
                }
                else if (response[0] == 0x70) {
                    this.reconnectPending = true;
                }
                else if (response[0] == 0x21) {
                    this.active = false;
                }
            }
            else if (response.length >= 4) {
                reconnected = true;
                // Reset so the next QUOTES request sends its key again, since the new session has
                // not seen any.
                this.lastQuotesKey = 0;
                this.reconnected = true;
                this.sessionKey = String.format("%X", BinaryUtils.readIntLe(response, 0));
                // With no list subscribed yet, a default list key is used so the new session
                // always gets a subscription; the reply to this QUOTELIST is not checked.
                if (this.lastQuoteListKey == null || this.lastQuoteListKey.length() == 0) {
                    this.lastQuoteListKey = "GERAL/GERAL/.";
                }
                this.request(String.format("QUOTELIST/%s/%s", this.sessionKey, this.lastQuoteListKey));
            }
        }
        catch (Exception ex) {
            // Any exception, including one from the resubscription, reports failure and clears the
            // flag even if the key was already replaced.
            reconnected = false;
            this.reconnected = false;
        }
        return reconnected;
    }
    
    /**
     * Returns whether a reconnect happened since the last call and clears the flag, so each
     * reconnect is reported once.
     */
    boolean consumeReconnected() {
        
        boolean reconnected = this.reconnected;
        this.reconnected = false;
        return reconnected;
    }
    
    /**
     * Sends a verification code for a new user; success is a reply whose first byte is 0x33, and
     * anything else, including no reply or an exception, gives false.
     */
    boolean sendNewUserCode(String code) {
        
        boolean sent = false;
        
        try {
            byte[] response;
            if ((response = this.request(String.format("SENDCHECKCODENEWUSR/%s", UiUtils.encode(code)))) != null) {
                if (response.length > 0 && response[0] == 0x33) {
                    sent = true;
                } 
            }
        }
        catch (Exception ex) {
            sent = false;
        }
        return sent;
    }
    
    /**
     * Asks whether an email can be used for the given type. Email and type are joined by a slash
     * and encoded together, and true needs a first reply byte of 0x33.
     */
    boolean checkEmailAvailable(String email, String type) {
        
        boolean available = false;
        
        try {
            byte[] response;
            StringBuffer sb = new StringBuffer();
            StringBuffer r = new StringBuffer();
            r.append(email);
            r.append("/");
            r.append(type);
            sb.append("CHECKEMAIL/");
            sb.append(UiUtils.encode(r.toString()));
            
            if ((response = this.request(sb.toString())) != null) {
                if (response.length > 0 && response[0] == 0x33) {
                    available = true;
                }
            }
        }
        catch (Exception ex) {
            available = false;
        }
        return available;
    }
    
    /**
     * Fetches a text block for the current user with BKC. Each reply byte becomes one char, so the
     * text is only meaningful for single-byte characters. An empty or missing reply gives null
     * without touching error; only an exception sets it.
     */
    String getBrokerInfo() {
        
        String info = null;
        
        try {
            byte[] data;
            StringBuffer sb = new StringBuffer();
            sb.append("BKC/");
            sb.append(UiUtils.encode(this.user));
            if ((data = this.request(sb.toString())) != null) {
                if (data.length > 0) {
                    sb = new StringBuffer();
                    for (int i = 0; i < data.length; ++i) {
                        sb.append((char) data[i]);
                    }
                    info = sb.toString();
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            info = null;
        }
        return info;
    }
    
    /**
     * Sends the profile fields to SETUSERDATA. Each field is encoded, the results are joined with
     * slashes, and the joined text is encoded again, so every field reaches the server encoded
     * twice and its own slashes cannot be mistaken for separators.
     */
    boolean setUserData(String[] fields) {
        
        boolean ok = false;
        
        try {
            byte[] response;
            StringBuffer sb = new StringBuffer();
            StringBuffer r = new StringBuffer();
            for (int i = 0; i < fields.length; ++i) {
                if (r.length() > 0) {
                    r.append("/");
                }
                r.append(UiUtils.encode(fields[i]));
            }
            sb.append("SETUSERDATA/");
            sb.append(UiUtils.encode(r.toString()));
            
            if ((response = this.request(sb.toString())) != null) {
                // Success needs a first reply byte of 0x33; any other reply, or an exception such
                // as a null fields array, returns false.
                if (response.length > 0 && response[0] == 0x33) {
                    ok = true;
                }
            }
        }
        catch (Exception ex) {
            ok = false;
        }
        return ok;
    }
    
    /**
     * Registers a new user from the entry's code, description, name and notes plus the current
     * session key. Any non-empty reply is returned as text and the entry's code becomes the
     * current user. No reply or an empty one returns null, while an exception also sets error.
     */
    String registerUser(DatedEntry entry) {
        
        String code = null;
        
        try {
            byte[] response;
            StringBuffer sb = new StringBuffer();
            StringBuffer r = new StringBuffer();
            r.append(entry.code );
            r.append("/");
            r.append(entry.description);
            r.append("/");
            r.append(entry.name);
            r.append("/");
            r.append(entry.notes);
            r.append("/");
            r.append(this.sessionKey);
            sb.append("NEWUSER/");
            sb.append(UiUtils.encode(r.toString()));
            
            if ((response = this.request(sb.toString())) != null) {
                if (response.length > 0) {
                    sb = new StringBuffer();
                    for (int i = 0; i < response.length; ++i) {
                        sb.append((char) response[i]);
                    }
                    code = sb.toString();
                    this.user = entry.code;
                    // A freshly registered user starts with chart highlighting off; login later
                    // enables it from the account flags.
                    ChartCanvas.setHighlightEnabled(false);
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            code = null;
        }
        return code;
    }
    
    /**
     * Logs in and turns the reply into a DatedEntry, or null when nothing usable came back. It
     * first makes sure a session exists and then sends LOGIN with the session key. One-byte status
     * replies only set category and flags, while the text reply fills the whole entry and also
     * configures HistoryCache, DataStore, ChartCanvas and MarketState. A 0x77 reply of at most two
     * bytes makes it reconnect and send LOGIN once more.
     */
    DatedEntry login(String user, String pass) {
        
        DatedEntry server = null;
        byte[] response;
        
        try {
            // A pending reconnect from an earlier 0x22 reply is resolved first: the user is
            // forgotten and the flag cleared, because request would refuse to send while the flag
            // is set.
            if (this.reconnectPending) {
                this.user = null;
                this.reconnectPending = false;
                this.reconnect();
            }
            // loadStockList sets the session key from the STOCKLIST reply when the catalog is not
            // yet loaded. If the catalog was cached and no key exists, reconnect is the fallback
            // that obtains one.
            if (this.sessionKey == null || this.sessionKey.length() == 0) {
                this.loadStockList();
            }
            if (this.sessionKey == null || this.sessionKey.length() == 0) {
                this.reconnect();
            }
            // No reply at all returns null without setting error.
            if ((response = this.request(this.buildLoginRequest(user, pass))) == null) {
                return server;
            }
            // a short 0x77 reply: reconnect and retry once
            if (response[0] == 0x77 && response.length <= 2) {
                if (this.reconnect() == false) {
                    response = null;
                }
                else {
                    response = this.request(this.buildLoginRequest(user, pass));
                }
            }
            // A null response here means the retry after a 0x77 reply could not reconnect.
            if (response != null) {
                if (response.length > 0) {
                    
                    server = new DatedEntry();
                    
                    // 0x11 and 0x33 only set the category; 0x22 also blocks further requests
                    // through reconnectPending until the next login resolves it.
                    if (response[0] == 0x11) {
                        server.category = "11";
                    }
                    else if (response[0] == 0x22) {
                        server.category = "22";
                        this.reconnectPending = true;
                        // Byte 1 selects the message: 0x01 reads day, month and year offset from
                        // bytes 2 to 4, so 15, 6 and 40 format as "15/06/2020"; 0x02 selects a
                        // fixed trial-ended text.
                        if (response.length > 0) {
                            if (response[1] == 0x01) {
                                this.subscriptionMessage = String.format("Sua assinatura venceu em %02d/%02d/%04d", response[2], response[3], 1980 + response[4]);
                            }
                            else if (response[1] == 0x02) {
                                this.subscriptionMessage = "Seu per\u00edodo de teste gratuito terminou";
                            }
                        }
                    }
                    else if (response[0] == 0x33) {
                        // The automatic login named AUTO is never blocked by a 0x33 reply and gets
                        // no category from it.
                        if (!user.equals("AUTO")) {
                            server.category = "33";
                            this.block = true;
                        }
                    }
                    else {
                        // Any other reply is decoded text with slash-separated fields; the bytes
                        // are widened one per char before decoding, so the text is expected to be
                        // single-byte before UiUtils.decode.
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < response.length; ++i) {
                            sb.append((char) response[i]);
                        }
                        String result = UiUtils.decode(sb.toString());
                        String[] fields;
                        // Fewer than three fields leave the entry empty apart from its defaults,
                        // but a non-null entry is still returned.
                        if ((fields = result.split("/")) != null && fields.length >= 3) {
                            server.description = fields[0];
                            server.name = fields[1];
                            server.category = fields[2];
                            if (!user.equals("AUTO")) {
                                // The password is kept on the entry, except for the automatic AUTO
                                // login, where the field stays at its default.
                                server.notes = pass;
                            }
                            if (fields.length >= 4) {
                                server.group = fields[3];
                            }
                            
                            // Field 4 holds six flag characters, of which positions 0, 2, 3 and 4
                            // are read, e.g. "111100" gives active, recurring and movable true and
                            // optional false. A string of any other length leaves all four at
                            // their defaults, yet the steps below still run.
                            if (fields.length >= 5) {
                                String s = fields[4];
                                if (s != null && s.length() == 6) {
                                    if (s.charAt(0) == '1') {
                                        server.active = true;
                                    }
                                    else {
                                        server.active = false;
                                    }
                                    if (s.charAt(2) == '1') {
                                        server.recurring = true;
                                    }
                                    else {
                                        server.recurring = false;
                                    }
                                    if (s.charAt(3) == '1') {
                                        server.movable = true;
                                    }
                                    else {
                                        server.movable = false;
                                    }
                                    if (s.charAt(4) == '1') {
                                        server.optional = true;
                                    }
                                    else {
                                        server.optional = false;
                                    }
                                }
                                // Daily files are deleted when the optional flag is set, and the
                                // DataStore limit is 100 entries only when recurring and movable
                                // are both true, otherwise 50.
                                if (server.optional) {
                                    HistoryCache.deleteDailyFiles();
                                }
                                if (server.recurring && server.movable) {
                                    DataStore.setMaxEntries(100);
                                }
                                else {
                                    DataStore.setMaxEntries(50);
                                }
                            }
                            
                            // Runs for every text reply with at least three fields, using the
                            // defaults when field 4 was missing.
                            ChartCanvas.setHighlightEnabled(server.recurring || server.movable);
                            // Fields 5 to 7 are decoded and kept only when each contains its own
                            // fixed marker text; without the marker the entry field stays at its
                            // default.
                            if (fields.length >= 8) {
                                String brokerList = UiUtils.decode(fields[5]);
                                String bmfList = UiUtils.decode(fields[6]);
                                String db = UiUtils.decode(fields[7]);
                                if (brokerList.indexOf("Bovespa Tempo Real") != -1) {
                                    server.url = brokerList;
                                }
                                if (bmfList.indexOf("BMF Tempo Real") != -1) {
                                    server.language = bmfList;
                                }
                                if (db.indexOf("Base de Dados") != -1) {
                                    server.database = db;
                                }
                            }
                            // Fields 8 to 14 arrive together, so the contact data is read only
                            // when all seven are present; later fields are optional and read one
                            // by one.
                            if (fields.length >= 15) {
                                String region = UiUtils.decode(fields[8]);
                                server.region = region;
                                String country = UiUtils.decode(fields[9]);
                                server.country = country;
                                String state = UiUtils.decode(fields[10]);
                                server.state = state;
                                String city = UiUtils.decode(fields[11]);
                                server.city = city;
                                String address = UiUtils.decode(fields[12]);
                                server.address = address;
                                String phone = UiUtils.decode(fields[13]);
                                server.phone = phone;
                                String email = UiUtils.decode(fields[14]);
                                server.email = email;
                                if (fields.length >= 16) {
                                    String website = UiUtils.decode(fields[15]);
                                    server.website = website;
                                }
                                // Field 16 is read as a zip code when the description has exactly
                                // 14 characters, and as a fax number otherwise.
                                if (fields.length >= 17) {
                                    if (server.description.length() == 14) {
                                        String zip = UiUtils.decode(fields[16]);
                                        server.zip = zip;
                                    }
                                    else {
                                        String fax = UiUtils.decode(fields[16]);
                                        server.fax = fax;
                                    }
                                }
                                // The session tag goes to MarketState first and is read back from
                                // there; a tag of four or more characters marks the entry hidden.
                                if (fields.length >= 18) {
                                    MarketState.setSessionTag(UiUtils.decode(fields[17]));
                                    String tag;
                                    if ((tag = MarketState.getSessionTag()) != null && tag.length() >= 4) {
                                        server.hidden = true;
                                    }
                                }
                                // A field 18 of exactly "*" marks the entry special; any other
                                // value leaves the flag at its default.
                                if (fields.length >= 19) {
                                    String marker;
                                    if ((marker = UiUtils.decode(fields[18])) != null) {
                                        if (marker.equals("*")) {
                                            server.special = true;
                                        }
                                    }
                                }
                            }
                            // The user code is built from the decoded category: the dash-separated
                            // parts after the first are rejoined, skipping empty ones. For example
                            // "X-AB--7" gives "AB-7". A category without a dash leaves code and
                            // user unchanged.
                            if ((fields = UiUtils.decode(server.category).split("-")) != null && fields.length >= 2) {
                                StringBuffer codeBuffer = new StringBuffer();
                                for (int i = 1; i < fields.length; ++i) {
                                    if (fields[i] != null && fields[i].length() > 0) {
                                        if (codeBuffer.length() > 0) {
                                            codeBuffer.append("-");
                                        }
                                        codeBuffer.append(fields[i]);
                                    }
                                }
                                server.setCode(codeBuffer.toString());
                                this.user = server.code;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any exception, such as a short status reply indexed past its end, discards the
            // partial entry and sets error.
            this.error = true;
            server = null;
        }
        // a reconnect made here, before the user is logged in, is no lost session
        this.reconnected = false;
        return server;
    }
    
    /**
     * Turns highlighting off, sends LOGOUT and forgets the user. The session key is kept, so later
     * commands still run on the same session. Errors are ignored, and if the request throws, the
     * user is not cleared.
     */
    void logout() {
        
        try {
            ChartCanvas.setHighlightEnabled(false);
            this.request(String.format("LOGOUT/%s", this.sessionKey));
            this.user = null;
        }
        catch (Exception ex) {
            ;
        }
    }
    
    /**
     * Sends old and new password encoded as one argument. A single 0x11 byte is returned as "11",
     * and any other non-empty reply is returned as text. No reply gives null, and an exception
     * gives null and sets error.
     */
    String changePassword(String oldPass, String newPass) {
        
        String info = null;
        byte[] response;
        
        try {
            StringBuffer sb = new StringBuffer();
            StringBuffer r = new StringBuffer();
            r.append(oldPass);
            r.append("/");
            r.append(newPass);
            sb.append("CHANGEPASS/");
            sb.append(UiUtils.encode(r.toString()));
            if ((response = this.request(sb.toString())) != null) {
                if (response.length > 0) {
                    if (response.length == 1 && response[0] == 0x11) {
                        info = "11";
                    }
                    else {
                        sb = new StringBuffer();
                        for (int i = 0; i < response.length; ++i) {
                            sb.append((char) response[i]);
                        }
                        info = sb.toString();
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            info = null;
        }
        return info;
    }
    
    /**
     * Asks the server to send the password to the given email; true needs a first reply byte of
     * 0x33.
     */
    boolean sendPassword(String email) {
        
        boolean sent = false;
        
        try {
            byte[] response;
            if ((response = this.request(String.format("SENDPASS/%s", UiUtils.encode(email)))) != null) {
                if (response.length > 0) {
                    if (response[0] == 0x33) {
                        sent = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            sent = false;
        }
        return sent;
    }

    /**
     * Stores a named configuration with a POST. The body is "config=" plus the encoded name, a
     * slash, the raw configuration and the trailer " END-CFG ", so only the name is encoded.
     * Success is a reply whose first byte is 0.
     */
    boolean saveConfig(String name, String cfg) {
        
        boolean ok = false;
        byte[] response;
        
        try {
            // The capacity hint reads cfg.length() first, so a null configuration throws here and
            // the method returns false with error set.
            StringBuffer sb = new StringBuffer(cfg.length() + 100);
            sb.append("config=");
            sb.append(UiUtils.encode(name));
            sb.append("/");
            sb.append(cfg);
            sb.append(" END-CFG ");
            if ((response = this.requestWithBody("SAVECONFIG", sb.toString())) != null) {
                if (response.length > 0 && response[0] == 0) {
                    ok = true;
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Loads the alarm configuration stored under the given code as text, one char per reply byte;
     * an empty or missing reply gives null without setting error.
     */
    String loadAlarm(String code) {
        
        String cfg = null;
        byte[] response;
        
        try {
            StringBuffer sb = new StringBuffer(50);
            sb.append("LOADALARM/");
            sb.append(UiUtils.encode(code));
            if ((response = this.request(sb.toString())) != null) {
                if (response.length > 0) {
                    sb = new StringBuffer();
                    for (int i = 0; i < response.length; ++i) {
                        sb.append((char) response[i]);
                    }
                    cfg = sb.toString();
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            cfg = null;
        }
        return cfg;
    }
    
    /**
     * Same body layout and success rule as saveConfig, sent to SAVEALARM: encoded code, raw
     * configuration and the " END-CFG " trailer.
     */
    boolean saveAlarm(String code, String cfg) {
        
        boolean ok = false;
        byte[] response;
        
        try {
            StringBuffer sb = new StringBuffer(cfg.length() + 100);
            sb.append("config=");
            sb.append(UiUtils.encode(code));
            sb.append("/");
            sb.append(cfg);
            sb.append(" END-CFG ");
            if ((response = this.requestWithBody("SAVEALARM", sb.toString())) != null) {
                if (response.length > 0 && response[0] == 0) {
                    ok = true;
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Runs an alarm scan and returns the matching quotes, also stored through DataStore.setRules.
     * The argument is "criteria/spec/target", encoded as a whole. The spec is a copy of the base
     * with name and kind blanked, so the caller's spec is not modified.
     */
    ArrayList scanAlarms(String criteria, ChartSpec base, Object target) {
        
        ArrayList hits = null;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(256*16);
            StringBuffer sb = new StringBuffer(256*16);
            ChartSpec spec = base.copy();
            spec.setName("");
            spec.kind = 0;
            sb.append(criteria);
            sb.append("/");
            sb.append(spec.toString());
            sb.append("/");
            // A target that is not an Asset is treated as a group name. Members found in the
            // catalog are sent as "USR" followed by each rank in hex, so ranks 10 and 255 give
            // "USR-A-FF". If no member is found, the target part stays empty.
            if (!(target instanceof Asset)) {
                boolean first = true;
                ArrayList seen;
                seen = AssetCatalog.getGroup(target.toString());
                for (int i = 0; i < seen.size(); ++i) {
                    Asset asset;
                    if ((asset = AssetCatalog.getItem((String) seen.get(i))) != null) {
                        if (first) {
                            sb.append("USR");
                            first = false;
                        }
                        sb.append(String.format("-%X", asset.rank));
                    }
                }
            }
            else {
                Asset asset = (Asset) target;
                sb.append(asset.code);
            }
            r.append("SCANALARM/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                // Reply layout: a two-byte count, then per hit a zero-terminated symbol, six
                // little-endian floats and six date bytes. A reply of one byte yields an empty
                // list that still replaces the DataStore rules.
                if (response.length > 0) {
                    StringBuffer token = new StringBuffer(32);
                    hits = new ArrayList();
                    if (response.length >= 2) {
                        int count;
                        int pos = 0;
                        count = BinaryUtils.readShortLe(response, pos);
                        pos += 2;
                        if (count > 0) {
                            for (int i = 0; i < count; ++i) {
                                StockQuote quote = new StockQuote();
                                // Collects bytes into token until the next zero byte; the ++pos
                                // after the loop steps over that terminator so pos lands on the
                                // first float.
                                do {
                                    if (pos < response.length && response[pos] != 0) {
                                        token.append(BinaryUtils.byteToChar(response[pos]));
                                    }
                                    ++pos;
                                } while (pos < response.length && response[pos] != 0);
                                quote.symbol = token.toString();
                                token.setLength(0);
                                ++pos;
                                // The six floats are read in the same order as the matching fields
                                // of a QUOTES record, 24 bytes in all.
                                quote.open = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                quote.close = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                quote.initialCapital = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                quote.finalCapital = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                quote.previousFinal = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                quote.setMaxDrawdown(BinaryUtils.readFloatLe(response, pos));
                                pos += 4;
                                // Date bytes are year offset, month, day, hour, minute and second;
                                // the year is stored as an offset from 1980 and the month is
                                // one-based, hence the -1 for GregorianCalendar.
                                byte year = response[pos++];
                                byte mon = response[pos++];
                                byte day = response[pos++];
                                byte hour = response[pos++];
                                byte min = response[pos++];
                                byte sec = response[pos++];
                                quote.date = new GregorianCalendar(year + 1980, mon - 1, day, hour, min, sec);
                                hits.add(quote);
                            }
                        }
                    }
                    DataStore.setRules(hits);
                }
            }
        }
        catch (Exception ex) {
            // A truncated reply throws an index error here, which discards all hits and sets
            // error.
            this.error = true;
            hits = null;
        }
        return hits;
    }
    
    /**
     * Asks for the status of one alarm as "code/id" with the id in decimal, and returns the reply
     * as text, one char per byte.
     */
    String getAlarmStatus(String code, int id) {
        
        String status = null;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(code);
            sb.append("/");
            sb.append(String.format("%d", id));
            r.append("STSALARM/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    sb = new StringBuffer();
                    for (int i = 0; i < response.length; ++i) {
                        sb.append((char) response[i]);
                    }
                    status = sb.toString();
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            status = null;
        }
        return status;
    }
    
    /**
     * Clears the alarms of a ticker; success is a first reply byte of 0x23.
     */
    boolean clearAlarm(String ticker) {
        
        boolean ok = false;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(50);
            r.append("CLEARALARM/");
            r.append(UiUtils.encode(ticker));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response[0] == 0x23) {
                        ok = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Removes one alarm, sent as "code/id"; success is a first reply byte of 0x23, the same as
     * clearAlarm.
     */
    boolean removeAlarm(String code, int id) {
        
        boolean ok = false;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(code);
            sb.append("/");
            sb.append(String.format("%d", id));
            r.append("REMOVEALARM/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response[0] == 0x23) {
                        ok = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Loads the user's robot configurations. The reply is decoded text handed to
     * ItemCache.loadItems, and any non-empty reply counts as success. An exception sets error and
     * returns false.
     */
    boolean loadRboConfigList() {
        
        boolean ok = false;
        
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            r.append("RBOCFGLST/");      
            r.append(UiUtils.encode(this.user));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < response.length; ++i) {
                        sb.append((char) response[i]);
                    }
                    ItemCache.loadItems(UiUtils.decode(sb.toString()));
                    ok = true;
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
        }
        return ok;
    }
    
    /**
     * Saves a robot configuration as "user/item". Success needs at least five bytes: 0x33 followed
     * by a little-endian index. For example 33 07 00 00 00 gives index 7, which is written into
     * item.kind when positive and different, so a new item takes the server's index before it is
     * cached.
     */
    boolean saveRboConfig(RobotConfig item) {
        
        boolean ok = false;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(this.user);
            sb.append("/");
            sb.append(item.toString());
            r.append("RBOCFGSET/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response.length >= 5 && response[0] == 0x33) {
                        int index = BinaryUtils.readIntLe(response, 1);
                        if (item.kind != index && index > 0) {
                            item.kind = index;
                        }
                        ItemCache.putItem(item);
                        ok = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Deletes the robot configuration with the given index and drops it from ItemCache, but only
     * on a first reply byte of 0x33.
     */
    boolean deleteRboConfig(int index) {
        
        boolean ok = false;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(this.user);
            sb.append("/");
            sb.append(index);
            r.append("RBOCFGDEL/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response[0] == 0x33) {
                        ItemCache.removeItem(index);
                        ok = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Loads robot status tallies and stores each through ItemCache.putTally; the returned value is
     * null in every case.
     */
    String loadRboStatus(int index) {
        
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(this.user);
            sb.append("/");
            sb.append(-1);
            r.append("RBOSTS/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    // Layout: a four-byte count, then per tally an int index, two six-byte
                    // timestamps, two ints, three little-endian doubles and a zero-terminated
                    // label, 48 fixed bytes plus the label.
                    int pos = 0;
                    int size;
                    size = BinaryUtils.readIntLe(response, pos);
                    pos += 4;
                    StringBuffer token = new StringBuffer();
                    for (int i = 0; i < size; ++i) {
                        TradeSummary result = new TradeSummary();
                        result.index = BinaryUtils.readIntLe(response, pos);
                        pos += 4;
                        byte t0 = response[pos++];
                        byte t1 = response[pos++];
                        byte t2 = response[pos++];
                        byte t3 = response[pos++];
                        byte t4 = response[pos++];
                        byte t5 = response[pos++];
                        // A timestamp is used only when its year offset, month and day bytes are
                        // all positive, so an all-zero timestamp leaves the date field at its
                        // default instead of building a wrong date.
                        if (t0 > 0 && t1 > 0 && t2 > 0) {
                            result.firstDate = new GregorianCalendar(1980 + t0, t1 - 1, t2, t3, t4, t5);
                        }
                        t0 = response[pos++];
                        t1 = response[pos++];
                        t2 = response[pos++];
                        t3 = response[pos++];
                        t4 = response[pos++];
                        t5 = response[pos++];
                        if (t0 > 0 && t1 > 0 && t2 > 0) {
                            result.lastDate = new GregorianCalendar(1980 + t0, t1 - 1, t2, t3, t4, t5);
                        }
                        result.count = BinaryUtils.readIntLe(response, pos);
                        pos += 4;
                        result.portfolioCount = BinaryUtils.readIntLe(response, pos);
                        pos += 4;
                        result.totalGain = BinaryUtils.readDoubleLe(response, pos);
                        pos += 8;
                        result.totalProjected = BinaryUtils.readDoubleLe(response, pos);
                        pos += 8;
                        result.totalBase = BinaryUtils.readDoubleLe(response, pos);
                        pos += 8;
                        do {
                            if (pos < response.length && response[pos] != 0) {
                                token.append(BinaryUtils.byteToChar(response[pos]));
                            }
                            ++pos;
                        } while (pos < response.length && response[pos] != 0);
                        result.label = token.toString();
                        token.setLength(0);
                        // Skips the label's zero terminator so the next tally starts on its index.
                        ++pos;
                        ItemCache.putTally(result);
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
        }
        return null;
    }
    
    /**
     * Loads trades and assets for a robot, appending them to the TradeStatistics cached for that
     * index and creating it when missing. The current list lengths are sent as offsets, and
     * decoded records are appended after those already held. Passing clearTrades or clearAssets
     * empties a list first, so its offset becomes 0. The statistics are recalculated after each
     * decoded reply.
     */
    TradeStatistics loadRboResults(int index, boolean clearTrades, boolean clearAssets) {
        
        TradeStatistics source = null;
        byte[] response;
        
        try {
            source = ItemCache.getGroup(index);
            if (source == null) {
                source = new TradeStatistics();
                ItemCache.putGroup(Integer.valueOf(index), source);
            }
            ArrayList opTrades = source.trades;
            ArrayList opAssets = source.assets;
            if (opTrades == null) {
                source.trades = opTrades = new ArrayList();
            }
            else if (clearTrades) {
                opTrades.clear();
            }
            if (opAssets == null) {
                source.assets = opAssets = new ArrayList();
            }
            else if (clearAssets) {
                opAssets.clear();
            }
            // Sizes are taken after the optional clearing, so a cleared list is requested again
            // from offset 0.
            int offTrades = opTrades.size();
            int offAssets = opAssets.size();
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(this.user);
            sb.append("/");
            sb.append(index);
            sb.append("/");
            sb.append(offTrades);
            sb.append("/");
            sb.append(offAssets);
            r.append("RBORES/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                // A reply shorter than the two counts returns the cached statistics unchanged,
                // without recalculating and without touching error.
                if (response.length < 8) {
                    return source;
                }
                int pos = 0;
                int countTrades = BinaryUtils.readIntLe(response, pos);
                pos += 4;
                int countAssets = BinaryUtils.readIntLe(response, pos);
                pos += 4;
                StringBuffer token = new StringBuffer();
                if (countTrades > 0) {
                    for (int i = 0; i < countTrades; ++i) {
                        // Each record is a zero-terminated symbol, side and exit-reason bytes, six
                        // little-endian doubles (entry, exit, quantity, cost, stop loss, take
                        // profit), an int bar count, then the exit timestamp before the entry
                        // timestamp: 66 bytes after the symbol.
                        Trade2 trade = new Trade2();
                        do {
                            if (pos < response.length && response[pos] != 0) {
                                token.append(BinaryUtils.byteToChar(response[pos]));
                            }
                            ++pos;
                        } while (pos < response.length && response[pos] != 0);
                        trade.setSymbol(token.toString());
                        token.setLength(0);
                        ++pos;
                        trade.side = response[pos++];
                        trade.exitReason = response[pos++];
                        trade.setEntryPrice(BinaryUtils.readDoubleLe(response, pos), false);
                        pos += 8;
                        trade.setExitPrice(BinaryUtils.readDoubleLe(response, pos), false);
                        pos += 8;
                        trade.quantity = BinaryUtils.readDoubleLe(response, pos);
                        pos += 8;
                        trade.cost = BinaryUtils.readDoubleLe(response, pos);
                        pos += 8;
                        trade.stopLoss = BinaryUtils.readDoubleLe(response, pos);
                        pos += 8;
                        trade.takeProfit = BinaryUtils.readDoubleLe(response, pos);
                        pos += 8;
                        trade.barCount = BinaryUtils.readIntLe(response, pos);
                        pos += 4;
                        byte t0 = response[pos++];
                        byte t1 = response[pos++];
                        byte t2 = response[pos++];
                        byte t3 = response[pos++];
                        byte t4 = response[pos++];
                        byte t5 = response[pos++];
                        trade.exitDate = new GregorianCalendar(1980 + t0, t1 - 1, t2, t3, t4, t5);
                        // A timestamp whose seconds byte is 0 is shifted by 100 milliseconds. The
                        // entry timestamp gets the same shift except when the exit reason is 0x05.
                        if (t5 == 0) {
                            trade.exitDate.add(Calendar.MILLISECOND, 100);
                        }
                        t0 = response[pos++];
                        t1 = response[pos++];
                        t2 = response[pos++];
                        t3 = response[pos++];
                        t4 = response[pos++];
                        t5 = response[pos++];
                        trade.entryDate = new GregorianCalendar(1980 + t0, t1 - 1, t2, t3, t4, t5);
                        if (t5 == 0 && trade.exitReason != 0x05) {
                            trade.entryDate.add(Calendar.MILLISECOND, 100);
                        }
                        opTrades.add(trade);
                    }
                }
                // Asset records use exactly the trade record layout and differ only in the list
                // they are appended to.
                if (countAssets > 0) {
                    for (int i = 0; i < countAssets; ++i) {
                        Trade2 trade = new Trade2();
                        do {
                            if (pos < response.length && response[pos] != 0) {
                                token.append(BinaryUtils.byteToChar(response[pos]));
                            }
                            ++pos;
                        } while (pos < response.length && response[pos] != 0);
                        trade.setSymbol(token.toString());
                        token.setLength(0);
                        ++pos;
                        trade.side = response[pos++];
                        trade.exitReason = response[pos++];
                        trade.setEntryPrice(BinaryUtils.readDoubleLe(response, pos), false);
                        pos += 8;
                        trade.setExitPrice(BinaryUtils.readDoubleLe(response, pos), false);
                        pos += 8;
                        trade.quantity = BinaryUtils.readDoubleLe(response, pos);
                        pos += 8;
                        trade.cost = BinaryUtils.readDoubleLe(response, pos);
                        pos += 8;
                        trade.stopLoss = BinaryUtils.readDoubleLe(response, pos);
                        pos += 8;
                        trade.takeProfit = BinaryUtils.readDoubleLe(response, pos);
                        pos += 8;
                        trade.barCount = BinaryUtils.readIntLe(response, pos);
                        pos += 4;
                        byte t0 = response[pos++];
                        byte t1 = response[pos++];
                        byte t2 = response[pos++];
                        byte t3 = response[pos++];
                        byte t4 = response[pos++];
                        byte t5 = response[pos++];
                        trade.exitDate = new GregorianCalendar(1980 + t0, t1 - 1, t2, t3, t4, t5);
                        if (t5 == 0) {
                            trade.exitDate.add(Calendar.MILLISECOND, 100);
                        }
                        t0 = response[pos++];
                        t1 = response[pos++];
                        t2 = response[pos++];
                        t3 = response[pos++];
                        t4 = response[pos++];
                        t5 = response[pos++];
                        trade.entryDate = new GregorianCalendar(1980 + t0, t1 - 1, t2, t3, t4, t5);
                        if (t5 == 0 && trade.exitReason != 0x05) {
                            trade.entryDate.add(Calendar.MILLISECOND, 100);
                        }
                        opAssets.add(trade);
                    }
                }
                // Recalculated only after a full decode; an exception skips it and returns null
                // with error set, even though records decoded so far stay appended to the cached
                // lists.
                source.recalculate();
            }
        }
        catch (Exception ex) {
            this.error = true;
            source = null;
        }
        return source;
    }
    
    /**
     * Sends a robot adjustment as "user/key/action/position/0|1". Size and mark are added only
     * when action is 2 or more, and order details only when an order is given. On a first reply
     * byte of 0x44 the robot's results are reloaded from scratch and its cached group reset, in
     * that order.
     */
    boolean adjustRbo(int key, int action, int position, boolean value, double size, double mark, Order item) {
        
        boolean ok = false;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(this.user);
            sb.append("/");
            sb.append(key);
            sb.append("/");
            sb.append(action);
            sb.append("/");
            sb.append(position);
            sb.append("/");
            if (value) {
                sb.append("1");
            }
            else {
                sb.append("0");
            }
            if (action >= 2) {
                sb.append("/");
                // Size always has four decimals and a dot, whatever the default locale: 2.5
                // becomes "2.5000", and a comma-decimal locale's "2,5000" is turned into "2.5000".
                // Mark uses Java's default double text instead.
                String formatted = String.format("%1.4f", Double.valueOf(size)).replace(",", ".");
                sb.append(formatted);
                sb.append("/");
                sb.append(mark);
            }
            if (item != null) {
                sb.append("/");
                sb.append(item.symbol);
                sb.append("/");
                sb.append(item.side);
                sb.append("/");
                // The order time is sent as fourteen digits, year, month (made one-based), day,
                // hour, minute and second, e.g. 20240105093000 style.
                sb.append(String.format("%04d", item.orderDate.get(Calendar.YEAR)));
                sb.append(String.format("%02d", item.orderDate.get(Calendar.MONTH) + 1));
                sb.append(String.format("%02d", item.orderDate.get(Calendar.DAY_OF_MONTH)));
                sb.append(String.format("%02d", item.orderDate.get(Calendar.HOUR_OF_DAY)));
                sb.append(String.format("%02d", item.orderDate.get(Calendar.MINUTE)));
                sb.append(String.format("%02d", item.orderDate.get(Calendar.SECOND)));
            }
            r.append("RBOADJ/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response[0] == 0x44) {
                        ok = true;
                        // Both lists are cleared so the reload starts at offset 0 and reflects the
                        // adjusted positions.
                        this.loadRboResults(key, true, true);
                        ItemCache.resetGroup(Integer.valueOf(key));
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Sends holdings for another user together with the profile or robot configuration. The result
     * is the first reply byte as a signed int, so bytes from 0x80 up come back negative. -1 means
     * no reply, an empty reply or an exception.
     */
    int sendHoldingUpdate(int id, String user, Object target) {
        
        int state = -1;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(this.user);
            sb.append("/");
            sb.append(user);
            sb.append("/");
            sb.append(id);
            sb.append("/");
            // For a Profile or RobotConfig, its encoded text is followed by up to four setups
            // (long entry, long exit, short entry, short exit), each appended by
            // appendAccountData. Any other target sends nothing after the trailing slash.
            if (target instanceof Profile) {
                Profile profile = (Profile) target;
                sb.append(UiUtils.encode(profile.toString()));
                this.appendAccountData(profile.entrySetup, sb, user);
                this.appendAccountData(profile.exitSetup, sb, user);
                this.appendAccountData(profile.shortEntrySetup, sb, user);
                this.appendAccountData(profile.shortExitSetup, sb, user);
            }
            else if (target instanceof RobotConfig) {
                RobotConfig config = (RobotConfig) target;
                sb.append(UiUtils.encode(config.toString()));
                this.appendAccountData(config.entrySetup, sb, user);
                this.appendAccountData(config.exitSetup, sb, user);
                this.appendAccountData(config.shortEntrySetup, sb, user);
                this.appendAccountData(config.shortExitSetup, sb, user);
            }
            r.append("SHR/");
            // The argument is encoded once more as a whole, so the pieces already encoded above
            // reach the server encoded twice.
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    state = response[0];
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            state = -1;
        }
        return state;
    }
    
    /**
     * Appends "/" and the encoded indicator configuration named by category, adjusted for the
     * given user. A null or empty category, or one DataStore.findCategory does not know, appends
     * nothing, so the number of slash parts varies with the setups present.
     */
    void appendAccountData(String category, StringBuffer request, String user) {
        
        if (category == null || category.length() <= 0) {
            return;
        }
        IndicatorConfig data;
        if ((data = DataStore.findCategory(category)) != null) {
            // Edits are made on the object returned by copy() rather than on the one held by
            // DataStore.
            data = data.copy();
            IndicatorConfig holding = data;
            Rule rule;
            if (holding.entries != null && holding.entries.size() > 0) {
                // Every trade-position indicator found in any of the four slots of each rule is
                // pointed at the given user, so the server evaluates positions for that user.
                for (int i = 0; i < holding.entries.size(); ++i) {
                    rule = (Rule) holding.entries.get(i);
                    if (rule.leftIndicator != null) {
                        if (rule.leftIndicator instanceof TradePositionIndicator) {
                            TradePositionIndicator trade = (TradePositionIndicator) rule.leftIndicator;
                            trade.user = user;
                        }
                    }
                    if (rule.rightIndicator != null) {
                        if (rule.rightIndicator instanceof TradePositionIndicator) {
                            TradePositionIndicator trade = (TradePositionIndicator) rule.rightIndicator;
                            trade.user = user;
                        }
                    }
                    if (rule.leftLine != null) {
                        if (rule.leftLine instanceof TradePositionIndicator) {
                            TradePositionIndicator trade = (TradePositionIndicator) rule.leftLine;
                            trade.user = user;
                        }
                    }
                    if (rule.rightLine != null) {
                        if (rule.rightLine instanceof TradePositionIndicator) {
                            TradePositionIndicator trade = (TradePositionIndicator) rule.rightLine;
                            trade.user = user;
                        }
                    }
                }
            }
            // The unit stays empty when no user is logged in or the user code contains either of
            // two fixed marker substrings; otherwise it carries the current user's code.
            if (this.user == null || this.user.length() <= 0 || this.user.indexOf("owneruser") != -1 || this.user.indexOf("@quotes.example") != -1) {
                holding.unit = "";
            }
            else {
                holding.unit = this.user;
            }
            request.append("/");
            request.append(UiUtils.encode(holding.toString()));
        }
    }
    
    /**
     * Requests the order context of a ticker, sending ticker and session key. A valid reply has at
     * least eight bytes and starts with 0x4F, followed by an availability byte, an unsigned mode
     * byte, a four-byte key code and a length-prefixed tag. For example a length byte of 3 takes
     * the tag from bytes 8 to 10.
     */
    boolean loadOrderContext(String ticker) {
        
        boolean ok = false;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(ticker);
            sb.append("/");
            sb.append(this.sessionKey);
            r.append("ORDCTX/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0 && response.length >= 8) {
                    if (response[0] == 0x4f) {
                        int pos = 1;
                        boolean available = (response[pos++] == 0x01) ? true : false;
                        int mode = BinaryUtils.byteToInt(response[pos++]);
                        int keycode = BinaryUtils.readIntLe(response, pos);
                        pos += 4;
                        String tag = null;
                        int len = response[pos++];
                        if (len > 0) {
                            byte[] data = new byte[len];
                            for (int i = 0; i < len; ++i) {
                                data[i] = response[pos++];
                            }
                            
                            tag = UiUtils.bytesToString(data);
                        }
                        // MarketState is updated only when the availability byte is 0x01, but ok
                        // is true for any reply with the right layout, so a true result does not
                        // mean trading is enabled.
                        if (available) {
                            MarketState.setLoggedIn(true);
                            MarketState.setKeyCode(keycode);
                            MarketState.setMode(mode);
                            MarketState.setSessionTag(tag);
                            MarketState.setTradingEnabled(available);
                        }
                        ok = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Opens an order session with a key code. The argument is "ticker/keycode/tag/reserved/0|1",
     * where a missing tag or reserved value leaves its slot empty, e.g. "ABC/12//R/0". A reply of
     * five or more bytes starting 0x5B carries the new key code at offset 1; any other non-empty
     * reply stores its first byte in MarketState as the error code.
     */
    boolean sendStopOrderWithKey(String ticker, int keycode, String reserved, boolean senhabem) {
        
        boolean ok = false;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            String tag = MarketState.getSessionTag();
            sb.append(ticker);
            sb.append("/");
            sb.append(keycode);
            sb.append("/");
            if (tag != null && tag.length() > 0) {
                sb.append(tag);
            }
            sb.append("/");
            if (reserved != null && reserved.length() > 0) {
                sb.append(reserved);
            }
            sb.append("/");
            if (senhabem) {
                sb.append("1");
            }
            else {
                sb.append("0");
            }
            r.append("ORDTKS/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response.length >= 5 && response[0] == 0x5b) {
                        keycode = BinaryUtils.readIntLe(response, 1);
                        MarketState.setLoggedIn(true);
                        MarketState.setKeyCode(keycode);
                        MarketState.reserved(reserved);
                        ok = true;
                    }
                    else {
                        MarketState.setErrorCode(response[0]);
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Closes the order session for a ticker with the stored key code. Only the exact one-byte
     * reply 0x5B counts as success, which logs the client out in MarketState and clears error.
     */
    boolean deleteOrderTicket(String ticker) {
        
        boolean ok = false;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(ticker);
            sb.append("/");
            sb.append(MarketState.getKeyCode());
            r.append("ORDDES/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) == null) {
                return ok;
            }
            if (response.length == 1 && response[0] == 0x5b) {
                ok = true;
                MarketState.setLoggedIn(false);
                this.error = false;
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Fetches new or changed orders and merges them into the list held by MarketState, returning
     * how many were added or replaced. When the last held order is from today, only orders from
     * five seconds before its time are requested. For example 10:15:30 gives 36930 - 5 = 36925
     * seconds; otherwise 0 asks for the whole day.
     */
    int loadOrderList(String ticker) {
        
        int cnt = 0;
        int key = 0;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            ArrayList orders;
            if ((orders = MarketState.getOrders()) != null && orders.size() > 0) {
                Order last;
                if (UiUtils.sameDay((last = (Order) orders.get(orders.size() - 1)).orderDate, UiUtils.getToday())) {
                    key = last.orderDate.get(Calendar.HOUR_OF_DAY) * 3600;
                    key += last.orderDate.get(Calendar.MINUTE) * 60;
                    key += last.orderDate.get(Calendar.SECOND);
                    key -= 5;
                }
            }
            sb.append(ticker);
            sb.append("/");
            sb.append(MarketState.getKeyCode());
            sb.append("/");
            sb.append(key);
            r.append("ORDLSTS/");
            r.append(UiUtils.encode(sb.toString()));
            // Reply layout: a four-byte count, then per order four zero-terminated encoded strings
            // (id, client id, symbol, comment), four floats, a status character, side and validity
            // bytes, and a six-byte timestamp. An optional expiry, two flag bytes, a kind byte
            // and, for kind 2, a trigger byte with four more floats follow.
            if ((response = this.request(r.toString())) != null && response.length >= 4) {
                int pos = 0;
                int count = BinaryUtils.readIntLe(response, pos);
                pos += 4;
                if (count > 0) {
                    StringBuffer token = new StringBuffer(256);
                    // With no list held yet, a new one is created; it reaches MarketState only if
                    // at least one order counts as a change.
                    if (orders == null) {
                        orders = new ArrayList(count);
                    }
                    for (int i = 0; i < count; ++i) {
                        Order order = new Order();
                        do {
                            if (pos < response.length && response[pos] != 0) {
                                token.append(BinaryUtils.byteToChar(response[pos]));
                            }
                            ++pos;
                        } while (pos < response.length && response[pos] != 0);
                        order.setId(UiUtils.decode(token.toString()));
                        token.setLength(0);
                        ++pos;
                        do {
                            if (pos < response.length && response[pos] != 0) {
                                token.append(BinaryUtils.byteToChar(response[pos]));
                            }
                            ++pos;
                        } while (pos < response.length && response[pos] != 0);
                        String clientId = UiUtils.decode(token.toString());
                        order.clientOrderId = clientId;
                        // A missing client id is replaced by an empty string so the equals call in
                        // the merge below cannot fail on null.
                        if (order.clientOrderId == null) {
                            order.clientOrderId = "";
                        }
                        token.setLength(0);
                        ++pos;
                        do {
                            if (pos < response.length && response[pos] != 0) {
                                token.append(BinaryUtils.byteToChar(response[pos]));
                            }
                            ++pos;
                        } while (pos < response.length && response[pos] != 0);
                        String ticket = UiUtils.decode(token.toString());
                        order.symbol = ticket;
                        token.setLength(0);
                        ++pos;
                        do {
                            if (pos < response.length && response[pos] != 0) {
                                token.append(BinaryUtils.byteToChar(response[pos]));
                            }
                            ++pos;
                        } while (pos < response.length && response[pos] != 0);
                        String comment = UiUtils.decode(token.toString());
                        order.comment = comment;
                        token.setLength(0);
                        ++pos;
                        order.price = BinaryUtils.readFloatLe(response, pos);
                        pos += 4;
                        order.fillPrice = BinaryUtils.readFloatLe(response, pos);
                        pos += 4;
                        order.quantity = BinaryUtils.readFloatLe(response, pos);
                        pos += 4;
                        order.filledQuantity = BinaryUtils.readFloatLe(response, pos);
                        pos += 4;
                        // The status is one byte turned into a String with the platform's default
                        // charset.
                        order.setStatus(new String(response, pos, 1));
                        ++pos;
                        order.side = response[pos++];
                        order.validity = response[pos++];
                        byte t0 = response[pos++];
                        byte t1 = response[pos++];
                        byte t2 = response[pos++];
                        byte t3 = response[pos++];
                        byte t4 = response[pos++];
                        byte t5 = response[pos++];
                        order.orderDate = new GregorianCalendar(1980 + t0, t1 - 1, t2, t3, t4, t5);
                        // a 0x10 marker is followed by the expiry date
                        if (response[pos] == 0x10) {
                            ++pos;
                            t0 = response[pos++];
                            t1 = response[pos++];
                            t2 = response[pos++];
                            order.expiryDate = new GregorianCalendar(1980 + t0, t1 - 1, t2);
                        }
                        // The flags are read at pos and pos+1, and the pre-increment in the kind
                        // test moves to the kind byte; both branches then step past it.
                        order.scheduled = (response[pos] == 0x01) ? true : false;
                        order.manual = (response[++pos] == 0x01) ? true : false;
                        if (response[++pos] == 0) {
                            ++pos;
                            order.kind = 1;
                        }
                        else {
                            // Kind 2 carries a trigger code byte and limit, stop, trigger and
                            // average prices, 17 more bytes; kind 1 carries nothing more.
                            ++pos;
                            order.kind = 2;
                            order.triggerCode = BinaryUtils.byteToInt(response[pos++]);
                            order.limitPrice = BinaryUtils.readFloatLe(response, pos);
                            pos += 4;
                            order.stopPrice = BinaryUtils.readFloatLe(response, pos);
                            pos += 4;
                            order.triggerPrice = BinaryUtils.readFloatLe(response, pos);
                            pos += 4;
                            order.avgPrice = BinaryUtils.readFloatLe(response, pos);
                            pos += 4;
                        }
                        boolean found = false;
                        // A held order matches on client id or server id. It is replaced only when
                        // quantity, price, fill, status, any of the four extra prices differ, or
                        // the new timestamp is later, so re-sent unchanged orders do not count.
                        for (int j = 0; j < orders.size() && found == false; ++j) {
                            Order copy = (Order) orders.get(j);
                            if (order.clientOrderId.equals(copy.clientOrderId) || order.id.equals(copy.id)) {
                                found = true;
                                if (order.quantity != copy.quantity || order.price != copy.price || order.filledQuantity != copy.filledQuantity || order.orderDate.compareTo(copy.orderDate) > 0 || order.status.equals(copy.status) == false || order.triggerPrice != copy.triggerPrice || order.limitPrice != copy.limitPrice || order.avgPrice != copy.avgPrice || order.stopPrice != copy.stopPrice) {
                                    orders.set(j, order);
                                    ++cnt;
                                }
                            }
                        }
                        // Unmatched orders are added only when they have a non-blank symbol.
                        if (!found && order.symbol != null && order.symbol.trim().length() > 0) {
                            orders.add(order);
                            ++cnt;
                        }
                    }
                    // The list is sorted and republished only when something changed. The changed
                    // flag is set on every reply with a positive count, so a reply with nothing
                    // new clears it.
                    if (cnt > 0) {
                        Collections.sort(orders);
                        MarketState.setOrders(orders);
                    }
                    MarketState.setListsChanged((cnt > 0) ? true : false);
                }
                this.error = false;
            }
            else if (response != null && response.length == 1 && response[0] == 0x10) {
                MarketState.setLoggedIn(false);
            }
        }
        catch (Exception ex) {
            this.error = true;
            cnt = 0;
        }
        return cnt;
    }
    
    /**
     * Loads open positions keyed by ticker and publishes them to MarketState. Layout: a two-byte
     * count, then per position a one-byte unsigned length, that many ticker bytes and eight
     * little-endian floats, 33 bytes plus the ticker. Duplicate tickers keep the last record.
     */
    Hashtable loadOrderPositions(String ticker) {
        
        Hashtable positions = null;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(ticker);
            sb.append("/");
            sb.append(MarketState.getKeyCode());
            r.append("ORDPOS/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                // A reply shorter than the count returns null and leaves error as it was.
                if (response.length < 2) {
                    return positions;
                }
                int pos = 0;
                int count = BinaryUtils.readShortLe(response, pos);
                pos += 2;
                positions = new Hashtable(count);
                for (int i = 0; i < count; ++i) {
                    Position item = new Position();
                    int len = BinaryUtils.byteToInt(response[pos]);
                    ++pos;
                    if (len > 0) {
                        byte[] data = new byte[len];
                        for (int j = 0; j < len; ++j) {
                            data[j] = response[pos];
                            ++pos;
                        }
                        item.ticker = UiUtils.bytesToString(data);
                    }
                    item.buyPrice = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.sellPrice = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.buyQuantity = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.sellQuantity = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.bookCost = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.marketValue = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.dayChange = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.dayChangePct = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    positions.put(item.ticker, item);
                }
                MarketState.setPositions(positions);
                this.error = false;
            }
        }
        catch (Exception ex) {
            this.error = true;
            positions = null;
        }
        return positions;
    }
    
    /**
     * Loads the order history and publishes it through MarketState.setSecondaryOrders. The header
     * holds a four-byte order count plus two-byte sizes of a symbol table and a comment table.
     * Each order refers to these tables by index instead of repeating the strings.
     */
    ArrayList loadOrderHistory(String ticker) {
        
        ArrayList orders = null;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(ticker);
            sb.append("/");
            sb.append(MarketState.getKeyCode());
            r.append("ORDHST/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length < 8) {
                    return orders;
                }
                int pos = 0;
                int count = BinaryUtils.readIntLe(response, pos);
                pos += 4;
                int symbolCount = BinaryUtils.readShortLe(response, pos);
                pos += 2;
                int commentCount = BinaryUtils.readShortLe(response, pos);
                pos += 2;
                orders = new ArrayList(count);
                int len = 0;
                int id = 0;
                int commentId = 0;
                Hashtable symbols = new Hashtable(symbolCount);
                Hashtable comments = new Hashtable(commentCount);
                // Table entries are a one-byte length and the bytes. Zero-length entries take no
                // id, so ids count only non-empty entries: a table of "A", "", "B" gives A=0 and
                // B=1.
                for (int i = 0; i < symbolCount; ++i) {
                    len = BinaryUtils.byteToInt(response[pos]);
                    ++pos;
                    if (len > 0) {
                        byte[] data = new byte[len];
                        for (int j = 0; j < len; ++j) {
                            data[j] = response[pos];
                            ++pos;
                        }
                        symbols.put(new Integer(id), UiUtils.bytesToString(data));
                        ++id;
                    }
                }
                id = 0;
                for (int i = 0; i < commentCount; ++i) {
                    len = BinaryUtils.byteToInt(response[pos]);
                    ++pos;
                    if (len > 0) {
                        byte[] data = new byte[len];
                        for (int j = 0; j < len; ++j) {
                            data[j] = response[pos];
                            ++pos;
                        }
                        comments.put(new Integer(id), UiUtils.bytesToString(data));
                        ++id;
                    }
                }
                // Each order is a length-prefixed id, two-byte symbol and comment indexes, four
                // floats, status, side, validity and a six-byte timestamp. An index with no table
                // entry leaves the symbol or comment null.
                for (int i = 0; i < count; ++i) {
                    Order item = new Order();
                    len = BinaryUtils.byteToInt(response[pos]);
                    ++pos;
                    if (len > 0) {
                        byte[] data = new byte[len];
                        for (int j = 0; j < len; ++j) {
                            data[j] = response[pos];
                            ++pos;
                        }
                        item.setId(UiUtils.bytesToString(data));
                    }
                    id = BinaryUtils.readShortLe(response, pos);
                    pos += 2;
                    String symbol = (String) symbols.get(new Integer(id));
                    item.symbol = symbol;
                    commentId = BinaryUtils.readShortLe(response, pos);
                    pos += 2;
                    String comment = (String) comments.get(new Integer(commentId));
                    item.comment = comment;
                    item.price = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.fillPrice = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.quantity = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.filledQuantity = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.setStatus(new String(response, pos, 1));
                    ++pos;
                    item.side = response[pos++];
                    item.validity = response[pos++];
                    byte t0 = response[pos++];
                    byte t1 = response[pos++];
                    byte t2 = response[pos++];
                    byte t3 = response[pos++];
                    byte t4 = response[pos++];
                    byte t5 = response[pos++];
                    item.orderDate = new GregorianCalendar(1980 + t0, t1 - 1, t2, t3, t4, t5);
                    // Unlike loadOrderList, the three-byte expiry date is present for every
                    // validity except 0x01; no marker byte announces it.
                    if (item.validity != 0x01) {
                        t0 = response[pos++];
                        t1 = response[pos++];
                        t2 = response[pos++];
                        item.expiryDate = new GregorianCalendar(1980 + t0, t1 - 1, t2);
                    }
                    // Same flag and kind layout as in loadOrderList: scheduled, manual, then a
                    // kind byte with 17 extra bytes for kind 2.
                    item.scheduled = (response[pos] == 0x01) ? true : false;
                    item.manual = (response[++pos] == 0x01) ? true : false;
                    if (response[++pos] == 0) {
                        ++pos;
                        item.kind = 1;
                    }
                    else {
                        ++pos;
                        item.kind = 2;
                        item.triggerCode = BinaryUtils.byteToInt(response[pos++]);
                        item.limitPrice = BinaryUtils.readFloatLe(response, pos);
                        pos += 4;
                        item.stopPrice = BinaryUtils.readFloatLe(response, pos);
                        pos += 4;
                        item.triggerPrice = BinaryUtils.readFloatLe(response, pos);
                        pos += 4;
                        item.avgPrice = BinaryUtils.readFloatLe(response, pos);
                        pos += 4;
                    }
                    orders.add(item);
                }
                // The lookup tables are only needed while decoding and are cleared before the list
                // is published.
                symbols.clear();
                comments.clear();
                MarketState.setSecondaryOrders(orders);
                this.error = false;
            }
        }
        catch (Exception ex) {
            this.error = true;
            orders = null;
        }
        return orders;
    }
    
    /**
     * Sends stop settings for a strategy; nothing is sent when info is null or both the stop-loss
     * and stop-gain types are 0. Success is a first reply byte of 0x5C, the same as the other
     * order commands.
     */
    boolean sendStopOrder(String ticker, TradeRule info) {
        
        boolean ok = false;
        byte[] response;
        
        if (info == null || info.stopLossType == 0 && info.stopGainType == 0) {
            return false;
        }
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(ticker);
            sb.append("/");
            sb.append(MarketState.getKeyCode());
            sb.append("/");
            sb.append(info.name);
            sb.append("/");
            sb.append(info.stopLossType);
            sb.append("/");
            sb.append(info.stopGainType);
            sb.append("/");
            // Prices go out with two decimals and a dot regardless of locale: 3.14159 becomes
            // "3.14", and a comma locale's "3,14" also becomes "3.14".
            sb.append(String.format("%1.2f", info.stopLoss).replace(",", "."));
            sb.append("/");
            sb.append(String.format("%1.2f", info.stopGain).replace(",", "."));
            sb.append("/");
            sb.append(String.format("%1.2f", info.ratio).replace(",", "."));
            sb.append("/");
            // The intraday flag is sent as "1" or "0" between the stop-gain ratio and the
            // moving-stop settings.
            if (!info.intraday) {
                sb.append("0");
            }
            else {
                sb.append("1");
            }
            sb.append("/");
            sb.append(info.movingStopType);
            sb.append("/");
            sb.append(String.format("%1.2f", info.movingStopPoints).replace(",", "."));
            sb.append("/");
            sb.append(String.format("%1.2f", info.movingStopIncrement).replace(",", "."));
            sb.append("/");
            sb.append(String.format("%1.2f", info.movingStopLimit).replace(",", "."));
            r.append("ORDSTP/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response[0] == 0x5c) {
                        ok = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Sends a new order: ticker, key code, symbol, price with two decimals, quantity, side,
     * validity and an eight-digit expiry date. Orders of kind 2 append the trigger code and four
     * prices. Success is a first reply byte of 0x5C.
     */
    boolean sendOrder(String ticker, Order order) {
        
        boolean ok = false;
        byte[] response;
        
        if (order == null) {
            return false;
        }
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(ticker);
            sb.append("/");
            sb.append(MarketState.getKeyCode());
            sb.append("/");
            sb.append(order.symbol);
            sb.append("/");
            sb.append(String.format("%1.2f", order.price).replace(",", "."));
            sb.append("/");
            // Quantity is appended with Java's default number text, not the two-decimal format
            // used for prices.
            sb.append(order.quantity);
            sb.append("/");
            sb.append(order.side);
            sb.append("/");
            sb.append(order.validity);
            sb.append("/");
            // The expiry date is required; a null one throws, which returns false and sets error.
            sb.append(String.format("%04d", order.expiryDate.get(Calendar.YEAR)));
            sb.append(String.format("%02d", order.expiryDate.get(Calendar.MONTH) + 1));
            sb.append(String.format("%02d", order.expiryDate.get(Calendar.DAY_OF_MONTH)));
            if (order.kind == 2) {
                sb.append("/");
                // The trigger code is sent as the character with that code, e.g. 83 goes out as
                // "S", not as its decimal digits.
                sb.append((char) order.triggerCode);
                sb.append("/");
                sb.append(String.format("%1.2f", order.limitPrice).replace(",", "."));
                sb.append("/");
                sb.append(String.format("%1.2f", order.stopPrice).replace(",", "."));
                sb.append("/");
                sb.append(String.format("%1.2f", order.triggerPrice).replace(",", "."));
                sb.append("/");
                sb.append(String.format("%1.2f", order.avgPrice).replace(",", "."));
            }
            r.append("ORDSND/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response[0] == 0x5c) {
                        ok = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Changes an existing order, found by its server id, to a new price and quantity; kind 2 also
     * resends trigger code and the four prices. Success is a first reply byte of 0x5C.
     */
    boolean modifyOrder(String ticker, Order order) {
        
        boolean ok = false;
        byte[] response;
        
        if (order == null) {
            return false;
        }
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(ticker);
            sb.append("/");
            sb.append(MarketState.getKeyCode());
            sb.append("/");
            sb.append(order.id);
            sb.append("/");
            sb.append(String.format("%1.2f", order.price).replace(",", "."));
            sb.append("/");
            sb.append(order.quantity);
            if (order.kind == 2) {
                sb.append("/");
                sb.append((char) order.triggerCode);
                sb.append("/");
                sb.append(String.format("%1.2f", order.limitPrice).replace(",", "."));
                sb.append("/");
                sb.append(String.format("%1.2f", order.stopPrice).replace(",", "."));
                sb.append("/");
                sb.append(String.format("%1.2f", order.triggerPrice).replace(",", "."));
                sb.append("/");
                sb.append(String.format("%1.2f", order.avgPrice).replace(",", "."));
            }
            r.append("ORDMOD/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response[0] == 0x5c) {
                        ok = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Cancels an order by its server id; success is a first reply byte of 0x5C.
     */
    boolean cancelOrder(String ticker, Order order) {
        
        boolean ok = false;
        byte[] response;
        
        if (order == null) {
            return false;
        }
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(ticker);
            sb.append("/");
            sb.append(MarketState.getKeyCode());
            sb.append("/");
            sb.append(order.id);
            r.append("ORDCAN/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response[0] == 0x5c) {
                        ok = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Deletes an order given as number and id; both must be non-null before anything is sent.
     * Success is a first reply byte of 0x5C.
     */
    boolean deleteOrder(String ticker, String number, String id) {
        
        boolean ok = false;
        byte[] response;
        
        if (number == null || id == null) {
            return false;
        }
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(ticker);
            sb.append("/");
            sb.append(MarketState.getKeyCode());
            sb.append("/");
            sb.append(number);
            sb.append("/");
            sb.append(id);
            r.append("ORDDEL/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response[0] == 0x5c) {
                        ok = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Inserts an order record with symbol, price, quantity, side and a fourteen-digit order
     * timestamp; unlike sendOrder, it sends no validity, expiry or kind-2 prices.
     */
    boolean insertOrder(String ticker, Order order) {
        
        boolean ok = false;
        byte[] response;
        
        if (order == null) {
            return false;
        }
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(ticker);
            sb.append("/");
            sb.append(MarketState.getKeyCode());
            sb.append("/");
            sb.append(order.symbol);
            sb.append("/");
            sb.append(String.format("%1.2f", order.price).replace(",", "."));
            sb.append("/");
            sb.append(order.quantity);
            sb.append("/");
            sb.append(order.side);
            sb.append("/");
            sb.append(String.format("%04d", order.orderDate.get(Calendar.YEAR)));
            sb.append(String.format("%02d", order.orderDate.get(Calendar.MONTH) + 1));
            sb.append(String.format("%02d", order.orderDate.get(Calendar.DAY_OF_MONTH)));
            sb.append(String.format("%02d", order.orderDate.get(Calendar.HOUR_OF_DAY)));
            sb.append(String.format("%02d", order.orderDate.get(Calendar.MINUTE)));
            sb.append(String.format("%02d", order.orderDate.get(Calendar.SECOND)));
            r.append("ORDINS/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response[0] == 0x5c) {
                        ok = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Loads automatic orders and publishes them to MarketState. Each record is 56 bytes: an int
     * key, side, trigger kind, shares and lots bytes, and four floats. An enabled byte, three
     * floats, three two-byte steps, a period byte and three more floats follow.
     */
    ArrayList loadAutoOrders(String ticker) {
        
        ArrayList items = null;
        byte[] response;
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(ticker);
            sb.append("/");
            sb.append(MarketState.getKeyCode());
            r.append("ORDAUTOLSTSM/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                // A reply shorter than the count returns null and leaves error unchanged.
                if (response.length < 2) {
                    return items;
                }
                int pos = 0;
                int total = BinaryUtils.readShortLe(response, pos);
                pos += 2;
                items = new ArrayList(total);
                for (int i = 0; i < total; ++i) {
                    AlarmOrder item = new AlarmOrder();
                    item.orderKey = BinaryUtils.readIntLe(response, pos);
                    pos += 4;
                    item.side = response[pos++];
                    item.triggerKind = response[pos++];
                    item.shares = response[pos++];
                    item.lots = response[pos++];
                    item.threshold = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.low = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.high = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.ratio = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    // Any nonzero byte counts as enabled.
                    if (response[pos] == 0) {
                        item.enabled = false;
                    }
                    else {
                        item.enabled = true;
                    }
                    ++pos;
                    item.delta = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.epsilon = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.zeta = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.stepA = BinaryUtils.readShortLe(response, pos);
                    pos += 2;
                    item.stepB = BinaryUtils.readShortLe(response, pos);
                    pos += 2;
                    item.stepC = BinaryUtils.readShortLe(response, pos);
                    pos += 2;
                    item.period = response[pos++];
                    item.alpha = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.beta = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    item.gamma = BinaryUtils.readFloatLe(response, pos);
                    pos += 4;
                    items.add(item);
                }
                MarketState.setAutoOrders(items);
                this.error = false;
            }
        }
        catch (Exception ex) {
            this.error = true;
            items = null;
        }
        return items;
    }
    
    /**
     * Saves an automatic order, writing its fields in the order loadAutoOrders reads them.
     * threshold and delta use Java's default number text while the other floats use two decimals
     * with a dot. Success is a first reply byte of 0x5C.
     */
    boolean setAutoOrder(String ticker, AlarmOrder order) {
        
        boolean ok = false;
        byte[] response;
        
        if (order == null) {
            return false;
        }
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(ticker);
            sb.append("/");
            sb.append(MarketState.getKeyCode());
            sb.append("/");
            sb.append(order.orderKey);
            sb.append("/");
            sb.append(order.side);
            sb.append("/");
            sb.append(order.triggerKind);
            sb.append("/");
            sb.append(order.shares);
            sb.append("/");
            sb.append(order.lots);
            sb.append("/");
            sb.append(order.threshold);
            sb.append("/");
            sb.append(String.format("%1.2f", order.low).replace(",", "."));
            sb.append("/");
            sb.append(String.format("%1.2f", order.high).replace(",", "."));
            sb.append("/");
            sb.append(String.format("%1.2f", order.ratio).replace(",", "."));
            sb.append("/");
            if (!order.enabled) {
                sb.append("0");
            }
            else {
                sb.append("1");
            }
            sb.append("/");
            sb.append(order.delta);
            sb.append("/");
            sb.append(String.format("%1.2f", order.epsilon).replace(",", "."));
            sb.append("/");
            sb.append(String.format("%1.2f", order.zeta).replace(",", "."));
            sb.append("/");
            sb.append(order.stepA);
            sb.append("/");
            sb.append(order.stepB);
            sb.append("/");
            sb.append(order.stepC);
            sb.append("/");
            sb.append(order.period);
            sb.append("/");
            sb.append(String.format("%1.2f", order.alpha).replace(",", "."));
            sb.append("/");
            sb.append(String.format("%1.2f", order.beta).replace(",", "."));
            sb.append("/");
            sb.append(String.format("%1.2f", order.gamma).replace(",", "."));
            r.append("ORDAUTOSET/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response[0] == 0x5c) {
                        ok = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Deletes an automatic order by its key; success is a first reply byte of 0x5C.
     */
    boolean deleteAutoOrder(String ticker, AlarmOrder order) {
        
        boolean ok = false;
        byte[] response;
        
        if (order == null) {
            return false;
        }
        
        try {
            StringBuffer r = new StringBuffer(100);
            StringBuffer sb = new StringBuffer(100);
            sb.append(ticker);
            sb.append("/");
            sb.append(MarketState.getKeyCode());
            sb.append("/");
            sb.append(order.orderKey);
            r.append("ORDAUTODEL/");
            r.append(UiUtils.encode(sb.toString()));
            if ((response = this.request(r.toString())) != null) {
                if (response.length > 0) {
                    if (response[0] == 0x5c) {
                        ok = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
            ok = false;
        }
        return ok;
    }
    
    /**
     * Loads the trading schedule text and hands its CRLF-separated lines to
     * MarginSchedule.loadConfig. A reply starting with a zero byte is ignored, and the bytes are
     * read with the platform's default charset.
     */
    void loadTradingSchedule() {
        
        byte[] response;
        
        try {
            if ((response = this.request("HNEG")) != null) {
                if (response.length > 0 && response[0] != 0) {
                    String text = new String(response);
                    String[] calendars;
                    calendars = text.split("\r\n");
                    MarginSchedule.loadConfig(calendars);
                }
            }
        }
        catch (Exception ex) {
            this.error = true;
        }
    }
    
    /**
     * Returns the stock catalog, downloading it only when AssetCatalog has none. Records with an
     * empty code or group are dropped, but each record still advances the rank counter, so rank is
     * the position in the server's list. Other commands send that rank in hex to name a stock.
     */
    ArrayList loadStockList() {
        
        ArrayList list = null;
        byte[] response, inflated;
        
        try {
            if ((list = AssetCatalog.getItems()) != null) {
                return list;
            }
            StringBuffer sb = new StringBuffer();
            sb.append("STOCKLIST");
            // With a session, the request asks for "/RELOAD/"; without one it names the runtime,
            // so this call can also open the first session.
            if (this.sessionKey != null && this.sessionKey.length() != 0) {
                sb.append("/RELOAD/");
            }
            else {
                if (AppController.getApplet() != null) {
                    sb.append("/Java/");
                }
                else {
                    sb.append("/JavaDesktop/");
                }
            }
            sb.append("3.0.71");
            // Fewer than six bytes cannot hold a count plus the four-byte key, so the call fails
            // with error set and returns null.
            if ((response = this.request(sb.toString())) == null || response.length < 6) {
                this.error = true;
                return list;
            }
            // the session key is carried in the last four bytes
            if (this.sessionKey == null || this.sessionKey.length() == 0) {
                // The key is read only when none exists, so a reload keeps the current session
                // key.
                this.sessionKey = String.format("%X", BinaryUtils.readIntLe(response, response.length - 4));
            }
            
            // gunzip returns the bytes unchanged when they are not gzip data, so both compressed
            // and plain catalogs decode below.
            inflated = gunzip(response);
            
            int pos = 0;
            int index = 0;
            int count = BinaryUtils.readShortLe(inflated, pos);
            pos += 2;
            list = new ArrayList();
            StringBuffer token = new StringBuffer(256);
            float openValue = 0.0f;
            float highValue = 0.0f;
            float lowValue = 0.0f;
            for (int i = 0; i < count; ++i) {
                openValue = BinaryUtils.readFloatLe(inflated, pos);
                pos += 4;
                highValue = BinaryUtils.readFloatLe(inflated, pos);
                pos += 4;
                lowValue = BinaryUtils.readFloatLe(inflated, pos);
                pos += 4;
                // Type bytes 2 to 9 keep their value; any other byte, 0x01 included, gives type 1.
                int kind = 1;
                if (inflated[pos] == 0x02) {
                    kind = 2;
                }
                else if (inflated[pos] == 0x03) {
                    kind = 3;
                }
                else if (inflated[pos] == 0x04) {
                    kind = 4;
                }
                else if (inflated[pos] == 0x05) {
                    kind = 5;
                }
                else if (inflated[pos] == 0x06) {
                    kind = 6;
                }
                else if (inflated[pos] == 0x07) {
                    kind = 7;
                }
                else if (inflated[pos] == 0x08) {
                    kind = 8;
                }
                else if (inflated[pos] == 0x09) {
                    kind = 9;
                }
                ++pos;
                // Lot-size codes 1 to 6 map to 5, 10, 100, 1000, 10000 and 100000; any other byte
                // gives 1. For example 0x03 gives lots of 100.
                int weight = 1;
                if (inflated[pos] == 0x01) {
                    weight = 5;
                }
                else if (inflated[pos] == 0x02) {
                    weight = 10;
                }
                else if (inflated[pos] == 0x03) {
                    weight = 100;
                }
                else if (inflated[pos] == 0x04) {
                    weight = 1000;
                }
                else if (inflated[pos] == 0x05) {
                    weight = 10000;
                }
                else if (inflated[pos] == 0x06) {
                    weight = 100000;
                }
                ++pos;
                do {
                    if (pos < inflated.length && inflated[pos] != 0) {
                        token.append(BinaryUtils.byteToChar(inflated[pos]));
                    }
                    ++pos;
                } while (pos < inflated.length && inflated[pos] != 0);
                String code = token.toString();
                token.setLength(0);
                ++pos;
                do {
                    if (pos < inflated.length && inflated[pos] != 0) {
                        token.append(BinaryUtils.byteToChar(inflated[pos]));
                    }
                    ++pos;
                } while (pos < inflated.length && inflated[pos] != 0);
                String group = token.toString();
                token.setLength(0);
                ++pos;
                if (group.length() > 0 && code.length() > 0) {
                    Asset info = new Asset();
                    info.rank = index;
                    info.kind = kind;
                    info.lotSize = weight;
                    info.code = code;
                    info.group = group;
                    // The three floats read first become the yearly, monthly and weekly reference
                    // prices; resetQuoteListWatch later moves them forward at period boundaries.
                    info.yearReference = openValue;
                    info.monthReference = highValue;
                    info.weekReference = lowValue;
                    list.add(info);
                }
                ++index;
            }
            AssetCatalog.setItems(list);
            this.error = false;
        }
        catch (Exception ex) {
            // An exception, for example from a truncated catalog, leaves AssetCatalog unchanged
            // and returns null.
            this.error = true;
            list = null;
        }
        return list;
    }
    
    /**
     * Loads portfolio groups: each entry names a catalog stock by list position and lists member
     * positions, stored as a map from the owner's code to deduplicated member codes. The catalog
     * must be loaded first, because positions are looked up in AssetCatalog.getItems.
     */
    Hashtable loadPortfolioList() {
        
        Hashtable results = null;
        byte[] response;
        ArrayList stocks = AssetCatalog.getItems();
        
        try {
            if ((response = this.request("PORTFOLIOLIST")) != null && response.length >= 2) {
                int pos = 0;
                int count = BinaryUtils.readShortLe(response, pos);
                pos += 2;
                // With a count of 0 the map stays null, and that null is what
                // AssetCatalog.setGroups receives.
                if (count > 0) {
                    results = new Hashtable();
                    for (int i = 0; i < count; ++i) {
                        int q = BinaryUtils.readShortLe(response, pos);
                        pos += 2;
                        int itemsCount = BinaryUtils.readShortLe(response, pos);
                        pos += 2;
                        ArrayList group;
                        Asset asset;
                        group = new ArrayList(itemsCount);
                        results.put((asset = (Asset) stocks.get(q)).code, group);
                        for (int j = 0; j < itemsCount; ++j) {
                            int index = BinaryUtils.readShortLe(response, pos);
                            pos += 2;
                            Asset item;
                            String code = (item = (Asset) stocks.get(index)).code;
                            // Members listed twice for one group are kept once.
                            if (!group.contains(code)) {
                                group.add(code);
                            }
                        }
                    }
                }
                AssetCatalog.setGroups(results);
                this.error = false;
            }
            else {
                this.error = true;
            }
        }
        catch (Exception ex) {
            results = null;
            this.error = true;
        }
        return results;
    }
    
    /**
     * Returns the player labels, loading them once. Each record is one skipped byte, a two-byte
     * index and a zero-terminated label, and entries are keyed by that index. Empty labels are
     * dropped.
     */
    Hashtable loadPlayerList() {
        
        Hashtable labels = null;
        byte[] response;
        
        try {
            if ((labels = DataService.getLabels()) != null) {
                return labels;
            }
            if ((response = this.request("PLAYERLIST")) != null && response.length >= 2) {
                int pos = 0;
                int count = BinaryUtils.readShortLe(response, pos);
                pos += 2;
                if (count > 0) {
                    labels = new Hashtable();
                    StringBuffer token = new StringBuffer(256);
                    for (int i = 0; i < count; ++i) {
                        ++pos;
                        int index = BinaryUtils.readShortLe(response, pos);
                        pos += 2;
                        do {
                            if (pos < response.length && response[pos] != 0) {
                                token.append(BinaryUtils.byteToChar(response[pos]));
                            }
                            ++pos;
                        } while (pos < response.length && response[pos] != 0);
                        String label = token.toString();
                        token.setLength(0);
                        ++pos;
                        if (label.length() > 0) {
                            CodedEntry entry = new CodedEntry();
                            entry.label = label;
                            entry.code = (short) index;
                            labels.put(new Integer(index), entry);
                        }
                    }
                }
                DataService.setLabels(labels);
                this.error = false;
            }
            else {
                this.error = true;
            }
        }
        catch (Exception ex) {
            labels = null;
            this.error = true;
        }
        return labels;
    }

    /**
     * Fetches a page of news, continuing from the last id seen. Flag bit 1 asks for primary news
     * and bit 2 for a reset. Changing either flag, or the query text, restarts from id 0. The page
     * state is remembered only after a decoded reply.
     */
    ArrayList loadNewsList(boolean primary, boolean reset, String state) {
        
        ArrayList list = null;
        byte[] response;
        
        try {
            int flags = 0;
            if (primary) {
                flags = 0x0001;
            }
            if (reset) {
                flags |= 0x0002;
            }
            // For example, a call with primary true and reset false sends flags 1. If the last
            // call used 3, paging starts over.
            if (flags != this.newsFlags) {
                this.newsStartId = 0;
            }
            if (state != null && this.lastNewsQuery != null && !state.equals(this.lastNewsQuery)) {
                this.newsStartId = 0;
            }
            if ((response = this.request(String.format("NEWSLIST/%s/%d/%d/%s", this.sessionKey, this.newsStartId, flags, UiUtils.encode(state)))) == null) {
                this.error = true;
                return list;
            }
            // The request line carries session key, start id, flags and the encoded query, so
            // after a reconnect the same page is asked again under the new key.
            if (response[0] == 0x77 && response.length <= 2) {
                if (this.reconnect() == false) {
                    response = null;
                }
                else {
                    response = this.request(String.format("NEWSLIST/%s/%d/%d/%s", this.sessionKey, this.newsStartId, flags, UiUtils.encode(state)));
                }
            }
            if (response != null) {
                // A reply too short for the count is an empty page: null comes back with error
                // cleared and the paging state unchanged.
                if (response.length < 2) {
                    this.error = false;
                    return list;
                }
                int pos = 0;
                int count = BinaryUtils.readShortLe(response, pos);
                pos += 2;
                if (count > 0) {
                    list = new ArrayList();
                    StringBuffer token = new StringBuffer(256);
                    for (int i = 0; i < count; ++i) {
                        // Each entry: a four-byte id, a flags byte, year offset, month and day
                        // bytes, and two bytes of seconds counted from six o'clock. Then come one
                        // skipped byte, the zero-terminated headline and a byte that is 0x01 when
                        // the headline also serves as the body.
                        int nid = BinaryUtils.readIntLe(response, pos);
                        pos += 4;
                        byte t0 = response[pos++];
                        byte t1 = response[pos++];
                        byte t2 = response[pos++];
                        byte t3 = response[pos++];
                        int info = BinaryUtils.readShortLe(response, pos);
                        pos += 2;
                        // For example 5400 seconds gives hour 5400/3600 + 6 = 7, minute 30 and
                        // second 0, so 07:30:00.
                        int t4 = info / 3600 + 6;
                        int t5 = info % 3600 / 60;
                        int t6 = info % 60;
                        ++pos;
                        do {
                            if (pos < response.length && response[pos] != 0) {
                                token.append(BinaryUtils.byteToChar(response[pos]));
                            }
                            ++pos;
                        } while (pos < response.length && response[pos] != 0);
                        String symbol = token.toString();
                        token.setLength(0);
                        ++pos;
                        // For the 0x01 marker the headline is handed to setCurrency, otherwise
                        // null.
                        String feed = null;
                        if (response[pos] == 0x01) {
                            feed = symbol;
                        }
                        token.setLength(0);
                        ++pos;
                        if (symbol.length() > 0) {
                            CurrencyInfo entry = new CurrencyInfo();
                            entry.index = nid;
                            entry.flags = (short) t0;
                            entry.date = new GregorianCalendar(1980 + t1, t2 - 1, t3, t4, t5, t6);
                            entry.symbol = symbol;
                            if (entry.symbol != null) {
                                // "$E" in a headline is turned into the euro sign.
                                entry.symbol = entry.symbol.replace("$E", "\u20ac");
                            }
                            entry.setCurrency(feed);
                            // Updated for each kept entry, so after the loop it holds the id of
                            // the last entry, where the next page starts.
                            this.newsStartId = nid;
                            list.add(entry);
                        }
                    }
                }
                this.newsFlags = flags;
                this.lastNewsQuery = state;
                this.error = false;
            }
        }
        catch (Exception ex) {
            list = null;
            this.error = true;
        }
        return list;
    }
    
    /**
     * Subscribes the session to quotes and returns true when the server accepts the list or it
     * matches the last one accepted. The list key has three slash-separated parts: the main symbol
     * or group, a second one for rankings and extra codes. Each part is a symbol, "USR" with
     * dash-separated hex ranks, "." for nothing, or empty when a group name is unknown. selected
     * tracks codes already placed so no code appears twice.
     */
    boolean requestQuoteList(String symbol1, boolean asset, String symbol2, boolean rank, ArrayList ignoredStates, boolean includeMovers, ArrayList assetCodes) {
        
        boolean ok = false;
        ArrayList selected = new ArrayList(100);
        byte[] response;
        String key;
        
        try {
            StringBuffer sb = new StringBuffer(512);
            ArrayList group2;
            boolean first;
            if (asset) {
                ArrayList group = AssetCatalog.getGroup(symbol1);
                // A name that is a group but not a single stock is expanded into member ranks. For
                // example, members with ranks 1 and 26 give "USR-1-1A", and a group with no
                // catalog members gives ".".
                if (AssetCatalog.getItem(symbol1) == null) {
                    if (group != null) {
                        first = true;
                        for (int i = 0; i < group.size(); ++i) {
                            String symbol = (String) group.get(i);
                            if (!selected.contains(symbol)) {
                                selected.add(symbol);
                                Asset stock = AssetCatalog.getItem(symbol);
                                if (stock != null) {
                                    if (first) {
                                        sb.append("USR");
                                        first = false;
                                    }
                                    sb.append(String.format("-%X", stock.rank));
                                }
                            }
                        }
                        if (first) {
                            sb.append(".");
                        }
                    }
                }
                else {
                    // A name that is a stock is sent as is, and any group under the same name is
                    // marked as selected.
                    sb.append(symbol1);
                    if (group != null) {
                        selected.addAll(group);
                    }
                }
            }
            else {
                sb.append(".");
            }
            sb.append("/");
            if (rank) {
                group2 = AssetCatalog.getGroup(symbol2);
                if (AssetCatalog.getItem(symbol2) == null) {
                    if (group2 != null) {
                        first = true;
                        for (int i = 0; i < group2.size(); ++i) {
                            String symbol = (String) group2.get(i);
                            if (!selected.contains(symbol)) {
                                selected.add(symbol);
                                Asset stock = AssetCatalog.getItem(symbol);
                                if (stock != null) {
                                    if (first) {
                                        sb.append("USR");
                                        first = false;
                                    }
                                    sb.append(String.format("-%X", stock.rank));
                                }
                            }
                        }
                        if (first) {
                            sb.append(".");
                        }
                    }
                }
                else {
                    sb.append(symbol2);
                    if (group2 != null) {
                        selected.addAll(group2);
                    }
                }
            }
            else {
                sb.append(".");
            }
            sb.append("/");
            boolean init = true;
            // Precedence makes this (includeMovers and a non-empty ignoredStates) or a non-empty
            // assetCodes, so asset codes alone still build the third part.
            if (includeMovers && ignoredStates != null && ignoredStates.size() > 0 || assetCodes != null && assetCodes.size() > 0) {
                ArrayList codes = new ArrayList(100);
                for (int i = 0; includeMovers && ignoredStates != null && i < ignoredStates.size(); ++i) {
                    ChartSpec series = (ChartSpec) ignoredStates.get(i);
                    codes.add(series.name);
                }
                if (assetCodes != null && assetCodes.size() > 0) {
                    codes.addAll(assetCodes);
                }
                // Keys pending in SessionCache are added and the list returned by keys() is
                // cleared, so each pending key is subscribed once.
                ArrayList pendingKeys = SessionCache.keys();
                if (pendingKeys != null && pendingKeys.size() > 0) {
                    for (int i = 0; i < pendingKeys.size(); ++i) {
                        codes.add((String) pendingKeys.get(i));
                    }
                    pendingKeys.clear();
                }
                
                ArrayList changes = new ArrayList();
                // A code whose display name differs also adds that name, so both forms are
                // subscribed.
                for (int i = 0; i < codes.size(); ++i) {
                    String symbol = (String) codes.get(i);
                    String name = AssetCatalog.getDisplayName(symbol);
                    if (!symbol.equals(name)) {
                        changes.add(name);
                    }
                }
                for (int i = 0; i < changes.size(); ++i) {
                    codes.add((String) changes.get(i));
                }
                changes.clear();
                // Sorting makes the key independent of argument order, so an equal set of codes
                // yields an equal key and the request can be skipped.
                Collections.sort(codes);
                for (int i = 0; i < codes.size(); ++i) {
                    String code = (String) codes.get(i);
                    if (!selected.contains(code)) {
                        // Codes starting with "$" go out literally, and others as hex catalog
                        // ranks; codes the catalog does not know are dropped.
                        if (code.startsWith("$")) {
                            selected.add(code);
                            if (init) {
                                sb.append("USR");
                                init = false;
                            }
                            sb.append(String.format("-%s", code));
                        }
                        else {
                            Asset stock = AssetCatalog.getItem(code);
                            if (stock != null) {
                                selected.add(stock.code);
                                if (init) {
                                    sb.append("USR");
                                    init = false;
                                }
                                sb.append(String.format("-%X", stock.rank));
                            }
                        }
                    }
                }
                codes.clear();
                if (init) {
                    sb.append(".");
                }
            }
            else {
                sb.append(".");
            }
            key = sb.toString();
            // An unchanged key sends nothing, which is why clearQuoteListKey exists to force a
            // resend.
            if (this.lastQuoteListKey != null && this.lastQuoteListKey.equals(key)) {
                ok = true;
            }
            else {
                if ((response = this.request(String.format("QUOTELIST/%s/%s", this.sessionKey, key))) != null && response[0] == 0x77 && response.length <= 2) {
                    if (this.reconnect() == false) {
                        response = null;
                    }
                    else {
                        response = this.request(String.format("QUOTELIST/%s/%s", this.sessionKey, key));
                    }
                }
                // The new key is remembered only on the single byte 0x33; any other reply returns
                // false and the old key stays.
                if (response != null && response.length == 1 && response[0] == 0x33) {
                    this.lastQuoteListKey = key;
                    ok = true;
                }
            }
        }
        catch (Exception ex) {
            // Any exception reports failure; the finally block still empties the working list.
            ok = false;
            return ok;
        }
        finally {
            selected.clear();
        }
        return ok;
    }

    /**
     * Forgets the subscribed list so the next requestQuoteList sends it even if unchanged.
     */
    void clearQuoteListKey() {
        
        this.lastQuoteListKey = null;
    }
    
    /**
     * Polls quote updates and applies them to the cached quotes, returning the set of symbols
     * touched, or null when none. Each record carries a bit mask, and only the fields whose bits
     * are set follow, so missing fields keep their earlier values in the cached quote.
     */
    HashSet resetQuoteListWatch(int key) {
        
        HashSet tokens = null;
        byte[] response;
        ArrayList stocks = AssetCatalog.getItems();
        
        try {
            // A null reply sets error right away; a short 0x77 reply reconnects and retries once
            // with a rebuilt request, which then sends the key again because reconnect reset
            // lastQuotesKey.
            if ((response = this.request(this.buildQuotesRequest(key))) == null) {
                this.error = true;
                return tokens;
            }
            if (response[0] == 0x77 && response.length <= 2) {
                if (this.reconnect() == false) {
                    response = null;
                }
                else {
                    response = this.request(this.buildQuotesRequest(key));
                }
            }
            if (response != null) {
                if (response.length >= 2) {
                    int pos = 0;
                    int count = BinaryUtils.readShortLe(response, pos);
                    pos += 2;
                    if (count > 0) {
                        Hashtable cache = HistoryCache.getInstruments();
                        ArrayList priceList = new ArrayList(count);
                        tokens = new HashSet(count);
                        for (int i = 0; i < count; ++i) {
                            StockQuote q;
                            // The first two bytes are a position in the catalog list; then come
                            // the mask and the masked fields in bit order. For example mask 0x0109
                            // brings open, finalCapital and a date, 4 + 4 + 5 bytes.
                            int stockIndex = BinaryUtils.readShortLe(response, pos);
                            pos += 2;
                            // bit mask of the fields present for this quote
                            int fieldMask = BinaryUtils.readIntLe(response, pos);
                            pos += 4;
                            String symbol = ((Asset) stocks.get(stockIndex)).code;
                            // A quote already in the HistoryCache map is updated in place, so
                            // fields missing from the mask keep their values; a new quote is built
                            // from the catalog entry.
                            if (cache != null && cache.containsKey(symbol)) {
                                q = (StockQuote) cache.get(symbol);
                            }
                            else {
                                q = new StockQuote(AssetCatalog.getItem(symbol));
                            }
                            // Date and close are saved before the update so the reference prices
                            // below can compare the old day with the new one.
                            Calendar previousDate = q.date;
                            float previousClose = q.finalCapital;
                            q.symbol = symbol;
                            if ((fieldMask & 0x0001) != 0) {
                                q.open = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if ((fieldMask & 0x0002) != 0) {
                                q.close = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if ((fieldMask & 0x0004) != 0) {
                                q.initialCapital = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if ((fieldMask & 0x0008) != 0) {
                                q.finalCapital = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if ((fieldMask & 0x0010) != 0) {
                                q.previousFinal = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if ((fieldMask & 0x0020) != 0) {
                                q.setMaxDrawdown(BinaryUtils.readFloatLe(response, pos));
                                pos += 4;
                            }
                            if ((fieldMask & 0x0040) != 0) {
                                q.setCount(BinaryUtils.readIntLe(response, pos));
                                pos += 4;
                            }
                            if ((fieldMask & 0x0080) != 0) {
                                q.extra = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            // A date is three bytes plus two bytes of seconds counted from six
                            // o'clock. Zero seconds leave the time at midnight, and 3725 gives
                            // 07:02:05.
                            if ((fieldMask & 0x0100) != 0) {
                                byte t0 = response[pos++];
                                byte t1 = response[pos++];
                                byte t2 = response[pos++];
                                int t3 = 0;
                                int t4 = 0;
                                int t5 = 0;
                                int sec = BinaryUtils.readShortLe(response, pos);
                                pos += 2;
                                if (sec != 0) {
                                    t3 = sec / 3600 + 6;
                                    t4 = sec % 3600 / 60;
                                    t5 = sec % 60;
                                }
                                q.date = new GregorianCalendar(1980 + t0, t1 - 1, t2, t3, t4, t5);
                            }
                            if ((fieldMask & 0x0200) != 0) {
                                byte t0 = response[pos++];
                                byte t1 = response[pos++];
                                byte t2 = response[pos++];
                                int t3 = 0;
                                int t4 = 0;
                                int t5 = 0;
                                int sec = BinaryUtils.readShortLe(response, pos);
                                pos += 2;
                                if (sec != 0) {
                                    t3 = sec / 3600 + 6;
                                    t4 = sec % 3600 / 60;
                                    t5 = sec % 60;
                                }
                                q.tradeDate = new GregorianCalendar(1980 + t0, t1 - 1, t2, t3, t4, t5);
                            }
                            if ((fieldMask & 0x0400) != 0) {
                                q.totalShares = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if ((fieldMask & 0x0800) != 0) {
                                q.askQuantity = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if ((fieldMask & 0x1000) != 0) {
                                q.bidQuantity = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if ((fieldMask & 0x2000) != 0) {
                                q.lastQuantity = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if ((fieldMask & 0x4000) != 0) {
                                q.bestAsk = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if ((fieldMask & 0x8000) != 0) {
                                q.bestBid = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            // The four broker codes are two-byte values, unlike the four-byte
                            // fields around them.
                            if ((fieldMask & 0x10000) != 0) {
                                q.sellerBroker = BinaryUtils.readShortLe(response, pos);
                                pos += 2;
                            }
                            if ((fieldMask & 0x20000) != 0) {
                                q.buyerBroker = BinaryUtils.readShortLe(response, pos);
                                pos += 2;
                            }
                            if ((fieldMask & 0x40000) != 0) {
                                q.askBroker = BinaryUtils.readShortLe(response, pos);
                                pos += 2;
                            }
                            if ((fieldMask & 0x80000) != 0) {
                                q.bidBroker = BinaryUtils.readShortLe(response, pos);
                                pos += 2;
                            }
                            if ((fieldMask & 0x100000) != 0) {
                                q.theoreticalPrice = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if ((fieldMask & 0x200000) != 0) {
                                q.theoreticalQuantity = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if ((fieldMask & 0x400000) != 0) {
                                q.phase = response[pos++];
                            }
                            if ((fieldMask & 0x800000) != 0) {
                                q.tradingStatus = response[pos++];
                            }
                            // Only kinds 2 and 5 carry the derivative fields for bits 0x1000000
                            // and up; for other kinds the contract count is copied from total
                            // shares and those bits are not read.
                            if (q.getKind() != 2 && q.getKind() != 5) {
                                q.contracts = q.totalShares;
                            }
                            else {
                                if ((fieldMask & 0x1000000) != 0) {
                                    q.optionStyle = response[pos++];
                                }
                                if ((fieldMask & 0x2000000) != 0) {
                                    q.contracts = BinaryUtils.readFloatLe(response, pos);
                                    pos += 4;
                                }
                                if ((fieldMask & 0x4000000) != 0) {
                                    q.strikePrice = BinaryUtils.readFloatLe(response, pos);
                                    pos += 4;
                                }
                                if ((fieldMask & 0x8000000) != 0) {
                                    q.settlementPrice = BinaryUtils.readFloatLe(response, pos);
                                    pos += 4;
                                }
                                if ((fieldMask & 0x10000000) != 0) {
                                    q.previousSettlementPrice = BinaryUtils.readFloatLe(response, pos);
                                    pos += 4;
                                }
                                if ((fieldMask & 0x20000000) != 0) {
                                    q.quantity = BinaryUtils.readShortLe(response, pos);
                                    pos += 2;
                                }
                                if ((fieldMask & 0x40000000) != 0) {
                                    q.businessDaysToExpiry = BinaryUtils.readShortLe(response, pos);
                                    pos += 2;
                                }
                                // Bit 0x80000000 is the sign bit of the int mask; the AND with it
                                // is still nonzero when set, so the three-byte expiry date is read
                                // correctly.
                                if ((fieldMask & 0x80000000) != 0) {
                                    byte t0 = response[pos++];
                                    byte t1 = response[pos++];
                                    byte t2 = response[pos++];
                                    q.expiryDate = new GregorianCalendar(1980 + t0, t1 - 1, t2);
                                }
                            }
                            // This is the same bit that brought tradingStatus above. When set, two
                            // more bytes follow the derivative fields: seconds from six o'clock on
                            // today's date, stored as auctionEnd.
                            if ((fieldMask & 0x00800000) != 0) {
                                Calendar now = Calendar.getInstance();
                                int sec = BinaryUtils.readShortLe(response, pos);
                                pos += 2;
                                int t0 = now.get(Calendar.YEAR);
                                int t1 = now.get(Calendar.MONTH);
                                int t2 = now.get(Calendar.DAY_OF_MONTH);
                                int t3 = 0;
                                int t4 = 0;
                                int t5 = 0;
                                if (sec != 0) {
                                    t3 = sec / 3600 + 6;
                                    t4 = sec % 3600 / 60;
                                    t5 = sec % 60;
                                }
                                q.auctionEnd = new GregorianCalendar(t0, t1, t2, t3, t4, t5);
                            }
                            // When the day changed since the last update, the previous close
                            // becomes the new reference. The yearly one moves when the year
                            // changed, the monthly one when the month changed, and the weekly one
                            // when the new date is a Monday.
                            if (previousDate != null && previousClose != 0.0f) {
                                Asset asset;
                                if (previousDate.get(Calendar.DAY_OF_MONTH) != q.date.get(Calendar.DAY_OF_MONTH) && (asset = AssetCatalog.getItem(symbol)) != null) {
                                    if (previousDate.get(Calendar.YEAR) != q.date.get(Calendar.YEAR)) {
                                        asset.yearReference = previousClose;
                                    }
                                    if (previousDate.get(Calendar.MONTH) != q.date.get(Calendar.MONTH)) {
                                        asset.monthReference = previousClose;
                                    }
                                    if (q.date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                                        asset.weekReference = previousClose;
                                    }
                                }
                            }
                            // pos records the order in this reply, and the set returned lets
                            // callers see which symbols changed.
                            q.pos = i;
                            priceList.add(q);
                            tokens.add(q.symbol);
                        }
                        // Quotes are registered before ItemCache recomputes the groups containing
                        // the updated symbols, so that step sees fresh prices.
                        HistoryCache.registerInstruments(priceList);
                        ItemCache.updateGroupsFor(tokens);
                        priceList.clear();
                    }
                }
                // The key is remembered for any reply that arrived, even one too short for a
                // count, so the next call with the same key leaves it out.
                this.lastQuotesKey = key;
                this.error = false;
            }
            else {
                this.error = true;
            }
        }
        catch (Exception ex) {
            tokens = null;
            this.error = true;
        }
        return tokens;
    }
    
    /**
     * Returns price bars for a symbol and interval, from HistoryCache when present, otherwise by
     * STKDATF, then caches them. A symbol containing "_R" is forced to one-minute bars. The
     * download is stored under the interval, except CustomTime is stored as Intra15 and
     * CustomTicks as Ticks1000.
     */
    ArrayList loadStockHistory(String symbol, TimeFrame interval, int flags) {
        
        ArrayList results = null;
        byte[] response;
        boolean intraday = false;
        
        try {
            if (symbol.indexOf("_R") != -1) {
                intraday = true;
                interval = TimeFrame.Intra1;
            }
            if ((results = HistoryCache.getBars(symbol, interval, 0)) != null) {
                return results;
            }
            String code = UiUtils.periodCode(interval, 0);
            if ((response = this.request(String.format("STKDATF/%s/%s/%s", this.sessionKey, code, symbol))) == null) {
                this.error = true;
                return results;
            }
            if (response[0] == 0x77 && response.length <= 2) {
                if (this.reconnect() == false) {
                    response = null;
                }
                else {
                    response = this.request(String.format("STKDATF/%s/%s/%s", this.sessionKey, code, symbol));
                }
            }
            if (response != null) {
                results = new ArrayList();
                // The bar count is four bytes even though only two are checked here; a two- or
                // three-byte reply throws and sets error.
                if (response.length >= 2) {
                    int pos = 0;
                    boolean stop = symbol.endsWith("ADVDEC");
                    int count = BinaryUtils.readIntLe(response, pos);
                    pos += 4;
                    boolean daily = false;
                    if (intraday != true) {
                        // Period code "T" outside the "_R" case is a compact series of two floats
                        // per bar; open, close and the two capital fields all take the final
                        // value, and the drawdown field gets final times extra.
                        daily = code.equals("T");
                    }
                    if (count > 0) {
                        boolean hasTime = HistoryCache.isIntraday(interval);
                        for (int i = 0; i < count; ++i) {
                            TradeRecord bar = new TradeRecord();
                            if (daily) {
                                bar.extra = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                bar.finalCapital = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                bar.setCount(1);
                                bar.open = bar.close = bar.initialCapital = bar.finalCapital;
                                bar.setMaxDrawdown(bar.finalCapital * bar.extra);
                            }
                            else {
                                // Full bars carry a count int and six floats in this order: extra,
                                // open, close, initialCapital, finalCapital, drawdown, 28 bytes.
                                bar.setCount(BinaryUtils.readIntLe(response, pos));
                                pos += 4;
                                bar.extra = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                bar.open = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                bar.close = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                bar.initialCapital = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                bar.finalCapital = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                bar.setMaxDrawdown(BinaryUtils.readFloatLe(response, pos));
                                pos += 4;
                            }
                            // Only the first bar carries its previous final value; later bars take
                            // the final value of the bar before, so a series of n bars has one
                            // extra float.
                            if (i == 0) {
                                bar.previousFinal = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            else {
                                bar.previousFinal = ((TradeRecord) results.get(i - 1)).finalCapital;
                            }
                            byte t0 = response[pos++];
                            byte t1 = response[pos++];
                            byte t2 = response[pos++];
                            byte t3 = 0;
                            byte t4 = 0;
                            byte t5 = 0;
                            // The time bytes are present only for intervals
                            // HistoryCache.isIntraday accepts; daily bars start at midnight.
                            if (hasTime) {
                                t3 = response[pos++];
                                t4 = response[pos++];
                                t5 = response[pos++];
                            }
                            Calendar d;
                            d = new GregorianCalendar(1980 + t0, t1 - 1, t2, t3, t4, t5);
                            // For symbols ending in "ADVDEC", extra values above 100000 are mapped
                            // to 100000 minus the value, e.g. 100250 becomes -250, so they come
                            // out negative.
                            if (stop && bar.extra > 100000.0f) {
                                bar.extra = 100000.0f - bar.extra;
                            }
                            bar.date = d;
                            bar.pos = i;
                            results.add(bar);
                        }
                    }
                }
                StockQuote ref;
                TradeRecord last;
                // When the cached quote's trading state is 3 and the quote is older than the
                // newest bar, that bar is dropped.
                if (results.size() > 0 && (ref = HistoryCache.getInstrument(symbol)) != null && ref.getTradingState() == 3) {
                    if (ref.date.compareTo((last = (TradeRecord) results.get(results.size() - 1)).date) < 0) {
                        results.remove(results.size() - 1);
                    }
                }
                TimeFrame period = interval;
                if (interval == TimeFrame.CustomTime) {
                    period = TimeFrame.Intra15;
                }
                else if (interval == TimeFrame.CustomTicks) {
                    period = TimeFrame.Ticks1000;
                }
                HistoryCache.putBars(symbol, results, period);
                HistoryCache.updateInstrumentBars(HistoryCache.getInstrument(symbol));
                this.error = false;
            }
        }
        catch (Exception ex) {
            results = null;
            this.error = true;
        }
        return results;
    }
    
    /**
     * Fetches today's daily bar for a stock and merges it into the cached daily series. Nothing is
     * requested for "_R" symbols, stocks missing from the catalog, kinds other than 1, 5 and 8, or
     * kind 5 before 19:00 local time.
     */
    TradeRecord loadStockDay(String symbol) {
        
        TradeRecord quote = null;
        byte[] response;
        
        try {
            if (symbol == null || symbol.indexOf("_R") != -1) {
                return null;
            }
            Asset asset;
            if ((asset = AssetCatalog.getItem(symbol)) == null) {
                return null;
            }
            if (asset.kind == 5) {
                Calendar today;
                if ((today = Calendar.getInstance()) != null && today.get(Calendar.HOUR_OF_DAY) < 19) {
                    return null;
                }
            }
            else if (asset.kind != 1 && asset.kind != 8) {
                return null;
            }
            if ((response = this.request(String.format("STOCKDAY/%s/%s", this.sessionKey, symbol))) != null && response[0] == 0x77 && response.length <= 2) {
                if (this.reconnect() == false) {
                    response = null;
                }
                else {
                    response = this.request(String.format("STOCKDAY/%s/%s", this.sessionKey, symbol));
                }
            }
            // The fixed layout needs 31 bytes: a count int, six floats at offsets 4 to 24 and a
            // date at 28 to 30. A shorter or missing reply returns null, yet error is still
            // cleared below.
            if (response != null && response.length >= 31) {
                quote = new TradeRecord();
                quote.setCount(BinaryUtils.readIntLe(response, 0));
                quote.extra = BinaryUtils.readFloatLe(response, 4);
                quote.open = BinaryUtils.readFloatLe(response, 8);
                quote.close = BinaryUtils.readFloatLe(response, 12);
                quote.initialCapital = BinaryUtils.readFloatLe(response, 16);
                quote.finalCapital = BinaryUtils.readFloatLe(response, 20);
                quote.setMaxDrawdown(BinaryUtils.readFloatLe(response, 24));
                byte t0 = response[28];
                byte t1 = response[29];
                byte t2 = response[30];
                quote.date = new GregorianCalendar(1980 + t0, t1 - 1, t2);
                ArrayList historical;
                if ((historical = HistoryCache.getBars(symbol, TimeFrame.Diario, 0)) != null && historical.size() > 0) {
                    TradeRecord last = (TradeRecord) historical.get(historical.size() - 1);
                    // A bar for the same day as the last cached bar replaces it, otherwise it is
                    // appended; pos and previous final then follow its place in the series.
                    if (UiUtils.sameDay(last.date, quote.date)) {
                        historical.set(historical.size() - 1, quote);
                    }
                    else {
                        historical.add(quote);
                    }
                    quote.pos = historical.size() - 1;
                    if (historical.size() > 1) {
                        quote.previousFinal = ((TradeRecord) historical.get(historical.size() - 2)).finalCapital;
                    }
                }
            }
            this.error = false;
        }
        catch (Exception ex) {
            quote = null;
            this.error = true;
        }
        return quote;
    }
    
    /**
     * Downloads the bars of today, or of recent days for "_R" symbols, and merges them into the
     * cached series. The symbol without "_R" is used for schedule and quote lookups, while the
     * full name is used for the cache and the request. The value sent as minutes asks the server
     * to start at that minute of the day; 0 requests the whole day.
     */
    ArrayList loadIntradayData(String symbol, TimeFrame interval) {
        
        ArrayList results = null;
        byte[] response;
        boolean intraday = false;
        String original = symbol;
        
        try {
            if (symbol.indexOf("_R") != -1) {
                intraday = true;
                interval = TimeFrame.Intra1;
                symbol = symbol.substring(0, symbol.indexOf("_R"));
            }
            ArrayList sets = HistoryCache.getBars(original, interval, 0);
            // Latest margin minute of today's schedule for the symbol; it bounds both when updates
            // stop and the patched bar time below.
            int openMins = MarginSchedule.getMaxMargin(symbol, Calendar.getInstance());
            int margin = 0;
            TradeRecord last;
            Calendar d;
            // With cached bars from today, the request starts near the last one. Once the last bar
            // reaches openMins, only kinds 4 and 5, or stocks missing from the catalog, keep
            // updating, and none do from openMins + 30 on.
            if (sets != null && sets.size() > 0 && UiUtils.sameDay(d = (last = (TradeRecord) sets.get(sets.size() - 1)).date, Calendar.getInstance())) {
                if ((margin = UiUtils.minutesOfDay(d)) >= openMins) {
                    Asset asset;
                    if ((asset = AssetCatalog.getItem(original)) != null && asset.kind != 4 && asset.kind != 5) {
                        return null;
                    }
                    if (margin >= openMins + 30) {
                        return null;
                    }
                    if (interval == TimeFrame.Intra15) {
                        margin = openMins - 15;
                    }
                }
                // Non-15-minute intervals start two minutes early, so a last bar at 10:05 (605)
                // requests from 603 and the last bar or two are fetched again.
                if (interval != TimeFrame.Intra15) {
                    margin -= 2;
                }
            }
            String code = UiUtils.periodCode(interval, 0);
            if ((response = this.request(this.buildIntradayRequest(original, code, margin))) == null) {
                this.error = true;
                return results;
            }
            if (response[0] == 0x77 && response.length <= 2) {
                if (this.reconnect() == false) {
                    response = null;
                }
                else {
                    response = this.request(this.buildIntradayRequest(original, code, margin));
                }
            }
            if (response != null) {
                if (response.length >= 2) {
                    int pos = 0;
                    // Each record is a count int, seven floats (extra, open, close,
                    // initialCapital, finalCapital, previous final, drawdown) and, for "_R"
                    // symbols only, year offset, month and day bytes.
                    int count = BinaryUtils.readShortLe(response, pos);
                    pos += 2;
                    if (count > 0) {
                        results = new ArrayList();
                        Calendar today;
                        int y = (today = Calendar.getInstance()).get(Calendar.YEAR) - 1980;
                        int m = today.get(Calendar.MONTH) + 1;
                        int day = today.get(Calendar.DAY_OF_MONTH);
                        int firstMinute = MarginSchedule.getMinMargin(symbol, today);
                        int lastMinute = MarginSchedule.getMaxMargin(symbol, today) + 25;
                        for (int i = 0; i < count; ++i) {
                            TradeRecord bar = new TradeRecord();
                            bar.setCount(BinaryUtils.readIntLe(response, pos));
                            pos += 4;
                            bar.extra = BinaryUtils.readFloatLe(response, pos);
                            pos += 4;
                            bar.open = BinaryUtils.readFloatLe(response, pos);
                            pos += 4;
                            bar.close = BinaryUtils.readFloatLe(response, pos);
                            pos += 4;
                            bar.initialCapital = BinaryUtils.readFloatLe(response, pos);
                            pos += 4;
                            bar.finalCapital = BinaryUtils.readFloatLe(response, pos);
                            pos += 4;
                            bar.previousFinal = BinaryUtils.readFloatLe(response, pos);
                            pos += 4;
                            bar.setMaxDrawdown(BinaryUtils.readFloatLe(response, pos));
                            pos += 4;
                            if (intraday) {
                                y = response[pos++];
                                m = response[pos++];
                                day = response[pos++];
                            }
                            // Times are two bytes of seconds counted from two o'clock, so 30600 +
                            // 7200 = 37800 gives 10:30:00.
                            int time = BinaryUtils.readShortLe(response, pos) + 7200;
                            pos += 2;
                            int h = time / 3600;
                            int minute = time % 3600 / 60;
                            int s = time % 60;
                            int minutes;
                            // Bars at minute 0 or outside the schedule window, from the minimum
                            // margin to the maximum plus 25 minutes, are skipped.
                            if ((minutes = h * 60 + minute) > 0 && minutes >= firstMinute && minutes <= lastMinute) {
                                GregorianCalendar date = new GregorianCalendar(1980 + y, m - 1, day, h, minute, s);
                                bar.date = date;
                                results.add(bar);
                            }
                        }
                        TradeRecord live;
                        TradeRecord fiveMin;
                        if (sets == null) {
                            sets = new ArrayList();
                        }
                        // When the newest downloaded bar is older than the newest cached one, the
                        // download is discarded and the cache is left as it is.
                        if (results.size() > 0 && sets.size() > 0 && (live = (TradeRecord) results.get(results.size() - 1)).date.compareTo((fiveMin = (TradeRecord) sets.get(sets.size() - 1)).date) < 0) {
                            results.clear();
                        }
                        if (results.size() > 0) {
                            Calendar ref = ((TradeRecord) results.get(0)).date;
                            // For the day series, the last cached bar is removed if it is from the
                            // first new bar's day, and removal goes on while cached bars are at or
                            // after that bar. For "_R" series, cached bars at or after the first
                            // new bar are removed.
                            if (!intraday && sets.size() > 0) {
                                do {
                                    if (UiUtils.sameDay(ref, ((TradeRecord) sets.get(sets.size() - 1)).date)) {
                                        sets.remove(sets.size() - 1);
                                    }
                                } while (sets.size() > 0 && ((TradeRecord) sets.get(sets.size() - 1)).date.compareTo(ref) >= 0);
                            }
                            else {
                                while (sets.size() > 0 && ((TradeRecord) sets.get(sets.size() - 1)).date.compareTo(ref) >= 0) {
                                    sets.remove(sets.size() - 1);
                                }
                            }
                            sets.addAll(results);
                            // "_R" bars arrive with their own previous final values; for the
                            // appended bars these are replaced by the final value of the bar
                            // before.
                            if (intraday) {
                                int index = sets.size() - 1;
                                for (int i = 0; index > 0 && i < results.size(); --index, ++i) {
                                    TradeRecord bar = (TradeRecord) sets.get(index);
                                    bar.previousFinal = ((TradeRecord) sets.get(index - 1)).finalCapital;
                                }
                            }
                            // Long "_R" series are trimmed to the newest 40000 bars once they pass
                            // 50000: 50001 bars lose the first 10001.
                            if (intraday && sets.size() > 50000) {
                                sets.subList(0, sets.size() - 40000).clear();
                            }
                            // Positions are renumbered after the merge and trim so each bar's pos
                            // matches its index.
                            for (int i = 0; i < sets.size(); ++i) {
                                TradeRecord bar = (TradeRecord) sets.get(i);
                                bar.pos = i;
                            }
                            HistoryCache.saveAsync(original, code, sets);
                            HistoryCache.clearSymbolCache(original);
                        }
                    }
                }
                // patch the last stored bar with the current quote of today
                if (interval != TimeFrame.Ticks1 && sets != null && sets.size() > 0) {
                    // The patch applies only when the quote is from today, has a time, falls on
                    // the last bar's day and is before openMins + 30. The bar time is capped at
                    // the date UiUtils.copyDate gives for now, moved forward by openMins minutes.
                    StockQuote quote = HistoryCache.getInstrument(symbol);
                    TradeRecord root = (TradeRecord) sets.get(sets.size() - 1);
                    if (quote != null) {
                        if (UiUtils.sameDay(quote.date, root.date) && UiUtils.minutesOfDay(quote.date) > 0 && UiUtils.sameDay(quote.date, UiUtils.getToday()) && UiUtils.minutesOfDay(quote.date) < openMins + 30) {
                            Calendar next;
                            (next = UiUtils.copyDate(Calendar.getInstance())).add(Calendar.MINUTE, openMins);
                            if (quote.date.compareTo(next) < 0) {
                                root.date = quote.date;
                            }
                            else {
                                root.date = next;
                            }
                            // The quote's price becomes the bar's final value; open only grows and
                            // close only shrinks, the way a running high and low are kept.
                            float price = quote.finalCapital;
                            root.finalCapital = price;
                            if (price > root.open) {
                                root.open = price;
                            }
                            if (price < root.close) {
                                root.close = price;
                            }
                        }
                    }
                }
                // Error is cleared for any reply, even when nothing was merged; results stays null
                // when the count was 0.
                this.error = false;
            }
            else {
                this.error = true;
            }
        }
        catch (Exception ex) {
            results = null;
            this.error = true;
        }
        return results;
    }
    
    /**
     * Updates the order book of a symbol and returns it. The book is rebuilt from a full reply or
     * patched from an incremental one, and sorted summaries are made after either. An incremental
     * change aimed past the end of a side, or any exception, marks the symbol pending. The next
     * orderBookRequest then asks with "/R".
     */
    ReportData loadOrderBook(String symbol) {
        
        ReportData book = null;
        byte[] response;
        boolean overflow = false;
        
        try {
            symbol = AssetCatalog.getDisplayName(symbol);
            if ((response = this.request(this.orderBookRequest(symbol))) == null) {
                this.error = true;
                return book;
            }
            if (response[0] == 0x77 && response.length <= 2) {
                if (this.reconnect() == false) {
                    response = null;
                }
                else {
                    response = this.request(this.orderBookRequest(symbol));
                }
            }
            if (response != null) {
                int pos = 1;
                // 0x01: full book; otherwise incremental changes to the cached book
                if (response.length >= 8 && response[0] == 0x01) {
                    // A full book has the two side counts at bytes 1 to 4 and three skipped bytes.
                    // Each level is ten bytes, a two-byte order count, a price float and a
                    // quantity float.
                    int cntA = BinaryUtils.readShortLe(response, pos);
                    pos += 2;
                    int cntB = BinaryUtils.readShortLe(response, pos);
                    pos += 2;
                    pos += 3;
                    book = new ReportData();
                    book.detailed = true;
                    for (int i = 0; i < cntA; ++i) {
                        PriceLevel item = new PriceLevel();
                        item.count = (short) BinaryUtils.readShortLe(response, pos);
                        pos += 2;
                        item.price = BinaryUtils.readFloatLe(response, pos);
                        pos += 4;
                        item.quantity = BinaryUtils.readFloatLe(response, pos);
                        pos += 4;
                        book.getActiveRows().add(item);
                    }
                    for (int i = 0; i < cntB; ++i) {
                        PriceLevel item = new PriceLevel();
                        item.count = (short) BinaryUtils.readShortLe(response, pos);
                        pos += 2;
                        item.price = BinaryUtils.readFloatLe(response, pos);
                        pos += 4;
                        item.quantity = BinaryUtils.readFloatLe(response, pos);
                        pos += 4;
                        book.getActiveAltRows().add(item);
                    }
                }
                else {
                    // Changes apply to the book cached in SessionCache, or to an empty one when
                    // there is none.
                    if ((book = SessionCache.get(symbol)) == null) {
                        book = new ReportData();
                    }
                    book.detailed = true;
                    if (response.length >= 4 && response[0] == 0x00) {
                        int cntA = BinaryUtils.readShortLe(response, pos);
                        pos += 2;
                        int cntB = BinaryUtils.readShortLe(response, pos);
                        pos += 2;
                        ArrayList rowsA = book.getActiveRows();
                        ArrayList rowsB = book.getActiveAltRows();
                        for (int i = 0; i < cntA && overflow == false; ++i) {
                            // Each change is a mode byte and a two-byte level. Mode 0x45 removes
                            // the level, 0x41 inserts ten bytes of level data there, or appends
                            // when the index is past the end, and 0x55 overwrites the level.
                            // Unknown modes consume only the three header bytes.
                            int mode = response[pos++];
                            int level = BinaryUtils.readShortLe(response, pos);
                            pos += 2;
                            PriceLevel item;
                            if (mode == 0x45) {
                                if (level < rowsA.size()) {
                                    rowsA.remove(level);
                                }
                                else {
                                    // Removing or updating a level that does not exist stops
                                    // decoding for this reply, and the second side is skipped as
                                    // well.
                                    overflow = true;
                                }
                            }
                            else if (mode == 0x41) {
                                item = new PriceLevel();
                                item.count = (short) BinaryUtils.readShortLe(response, pos);
                                pos += 2;
                                item.price = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                item.quantity = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                if (level < rowsA.size()) {
                                    rowsA.add(level, item);
                                }
                                else {
                                    rowsA.add(item);
                                }
                            }
                            else if (mode == 0x55) {
                                if (level < rowsA.size()) {
                                    item = (PriceLevel) rowsA.get(level);
                                    item.count = (short) BinaryUtils.readShortLe(response, pos);
                                    pos += 2;
                                    item.price = BinaryUtils.readFloatLe(response, pos);
                                    pos += 4;
                                    item.quantity = BinaryUtils.readFloatLe(response, pos);
                                    pos += 4;
                                }
                                else {
                                    overflow = true;
                                }
                            }
                        }
                        for (int i = 0; i < cntB && overflow == false; ++i) {
                            int mode = response[pos++];
                            int level = BinaryUtils.readShortLe(response, pos);
                            pos += 2;
                            PriceLevel item;
                            if (mode == 0x45) {
                                if (level < rowsB.size()) {
                                    rowsB.remove(level);
                                }
                                else {
                                    overflow = true;
                                }
                            }
                            else if (mode == 0x41) {
                                item = new PriceLevel();
                                item.count = (short) BinaryUtils.readShortLe(response, pos);
                                pos += 2;
                                item.price = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                item.quantity = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                if (level < rowsB.size()) {
                                    rowsB.add(level, item);
                                }
                                else {
                                    rowsB.add(item);
                                }
                            }
                            else if (mode == 0x55) {
                                if (level < rowsB.size()) {
                                    item = (PriceLevel) rowsB.get(level);
                                    item.count = (short) BinaryUtils.readShortLe(response, pos);
                                    pos += 2;
                                    item.price = BinaryUtils.readFloatLe(response, pos);
                                    pos += 4;
                                    item.quantity = BinaryUtils.readFloatLe(response, pos);
                                    pos += 4;
                                }
                                else {
                                    overflow = true;
                                }
                            }
                        }
                    }
                }
                if (book != null) {
                    // detailed is set true while rows go in through getActiveRows and
                    // getActiveAltRows, then false before the summary copies are taken from
                    // detailRowsA and detailRowsB. The sort uses opposite orders for the two
                    // sides, and rowCount counts the updates.
                    book.detailed = false;
                    book.summaryRowsA = new ArrayList(book.detailRowsA);
                    book.summaryRowsB = new ArrayList(book.detailRowsB);
                    Collections.sort(book.summaryRowsA, new PriceComparator(true));
                    Collections.sort(book.summaryRowsB, new PriceComparator(false));
                    ++book.rowCount;
                }
                // A one-byte reply is not cached and leaves error as it was.
                if (response.length > 1) {
                    SessionCache.put(symbol, book);
                    this.error = false;
                }
            }
        }
        catch (Exception ex) {
            book = null;
            this.error = true;
            overflow = true;
        }
        // Outside the try, so overflow from the decode and from an exception both mark the symbol
        // for a full reload.
        if (overflow) {
            SessionCache.addPending(symbol);
        }
        return book;
    }
    
    /**
     * Fetches the trades after the ones already held for the symbol and stores them through
     * DataService.putRecords. When the cached quote's trade count equals the held count, null is
     * returned without a request.
     */
    ArrayList loadAggregatedTrades(String symbol) {
        
        ArrayList trades = null;
        byte[] response;
        
        try {
            ArrayList tape;
            TradeRecord quote;
            int count = 0;
            if ((tape = DataService.getRecords(symbol)) != null) {
                count = tape.size();
                if ((quote = HistoryCache.getInstrument(symbol)) != null) {
                    if (quote.count == count) {
                        return null;
                    }
                }
            }
            if ((response = this.request(String.format("TRADESAGR/%s/%s/%d", this.sessionKey, symbol, count))) == null) {
                this.error = true;
                return trades;
            }
            if (response[0] == 0x77 && response.length <= 2) {
                if (this.reconnect() == false) {
                    response = null;
                }
                else {
                    response = this.request(String.format("TRADESAGR/%s/%s/%d", this.sessionKey, symbol, count));
                }
            }
            if (response != null) {
                trades = new ArrayList();
                // Header: a four-byte trade count and three byte-sized table sizes for prices,
                // volumes and broker ids, followed by the tables themselves.
                if (response.length >= 7) {
                    Trade trade;
                    int pos = 0;
                    int numTrades = BinaryUtils.readIntLe(response, pos);
                    pos += 4;
                    int numPrices = BinaryUtils.byteToInt(response[pos++]);
                    int numVolumes = BinaryUtils.byteToInt(response[pos++]);
                    int numIds = BinaryUtils.byteToInt(response[pos++]);
                    // optional lookup tables; when present, each trade stores one-byte indexes into them
                    float[] prices = null;
                    float[] volumes = null;
                    int[] ids = null;
                    if (numPrices > 0) {
                        prices = new float[numPrices];
                        for (int i = 0; i < numPrices; ++i) {
                            prices[i] = BinaryUtils.readFloatLe(response, pos);
                            pos += 4;
                        }
                    }
                    if (numVolumes > 0) {
                        volumes = new float[numVolumes];
                        for (int i = 0; i < numVolumes; ++i) {
                            volumes[i] = BinaryUtils.readFloatLe(response, pos);
                            pos += 4;
                        }
                    }
                    if (numIds > 0) {
                        ids = new int[numIds];
                        for (int i = 0; i < numIds; ++i) {
                            ids[i] = BinaryUtils.readShortLe(response, pos);
                            pos += 2;
                        }
                    }
                    if (numTrades > 0) {
                        for (int i = 0; i < numTrades; ++i) {
                            trade = new Trade();
                            // Ids continue from the number already held, so 120 held trades give
                            // the new ones ids 121, 122 and so on.
                            ++count;
                            trade.id = count;
                            // Two bytes of seconds counted from six o'clock give hour, minute and
                            // second, e.g. 3725 gives 07:02:05.
                            int value = BinaryUtils.readShortLe(response, pos);
                            pos += 2;
                            trade.hour = (byte) (6 + (value / 3600));
                            trade.minute = (byte) (value % 3600 / 60);
                            trade.second = (byte) (value % 60);
                            // With a price table, each trade stores a one-byte index, so byte 2
                            // picks prices[2]; without one, a full float follows. The same holds
                            // for volumes and for the two broker ids. A trade is 7 bytes when all
                            // tables are present and 15 when none are.
                            if (numPrices > 0) {
                                trade.price = prices[BinaryUtils.byteToInt(response[pos++])];
                            }
                            else {
                                trade.price = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if (numVolumes > 0) {
                                trade.volume = volumes[BinaryUtils.byteToInt(response[pos++])];
                            }
                            else {
                                trade.volume = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                            }
                            if (numIds > 0) {
                                trade.buyerCode = (short) ids[BinaryUtils.byteToInt(response[pos++])];
                                trade.sellerCode = (short) ids[BinaryUtils.byteToInt(response[pos++])];
                            }
                            else {
                                trade.buyerCode = (short) BinaryUtils.readShortLe(response, pos);
                                pos += 2;
                                trade.sellerCode = (short) BinaryUtils.readShortLe(response, pos);
                                pos += 2;
                            }
                            trade.side = response[pos++];
                            trades.add(trade);
                        }
                    }
                }
                // Called with the list of new trades only, which is empty when the reply was
                // shorter than the header.
                DataService.putRecords(symbol, trades);
                this.error = false;
            }
        }
        catch (Exception ex) {
            trades = null;
            this.error = true;
        }
        return trades;
    }

    /**
     * Fetches the body of one news entry by its id and stores the text up to the first zero byte
     * through setCurrency; true means some reply was read.
     */
    boolean sendNewsBody(CurrencyInfo data) {
        
        boolean ok = false;
        byte[] response;
        
        try {
            if ((response = this.request(String.format("NEWS/%s/%d", this.sessionKey, data.index))) == null) {
                this.error = true;
                return ok;
            }
            if (response[0] == 0x77 && response.length <= 2) {
                if (this.reconnect() == false) {
                    response = null;
                }
                else {
                    response = this.request(String.format("NEWS/%s/%d", this.sessionKey, data.index));
                }
            }
            if (response != null) {
                if (response.length > 0) {
                    int pos = 0;
                    StringBuffer sb = new StringBuffer(256);
                    do {
                        if (pos < response.length && response[pos] != 0) {
                            sb.append(BinaryUtils.byteToChar(response[pos]));
                        }
                        ++pos;
                    } while (pos < response.length && response[pos] != 0);
                    data.setCurrency(sb.toString());
                    ok = true;
                    this.error = false;
                }
            }
            else {
                this.error = true;
            }
        }
        catch (Exception ex) {
            ok = false;
            this.error = true;
        }
        return ok;
    }
    
    /**
     * Loads six optional overview tables and hands them to HistoryCache. The six header bytes only
     * say whether each table is present; readEntries decides how much to read and returns the next
     * offset. Absent tables are passed as null.
     */
    boolean loadMarketOverview() {
        
        boolean ok = false;
        byte[] response;
        
        try {
            if ((response = this.request(String.format("MARKETOVERVIEW/%s", this.sessionKey))) == null) {
                this.error = true;
                return ok;
            }
            if (response[0] == 0x77 && response.length <= 2) {
                if (this.reconnect() == false) {
                    response = null;
                }
                else {
                    response = this.request(String.format("MARKETOVERVIEW/%s", this.sessionKey));
                }
            }
            if (response != null) {
                // A reply shorter than the six header bytes returns false and leaves error
                // unchanged.
                if (response.length < 6) {
                    return ok;
                }
                int pos = 0;
                int cnt1 = BinaryUtils.byteToInt(response[pos++]);
                int cnt2 = BinaryUtils.byteToInt(response[pos++]);
                int cnt3 = BinaryUtils.byteToInt(response[pos++]);
                int cnt4 = BinaryUtils.byteToInt(response[pos++]);
                int cnt5 = BinaryUtils.byteToInt(response[pos++]);
                int cnt6 = BinaryUtils.byteToInt(response[pos++]);
                EntryTable seriesA = null;
                EntryTable seriesB = null;
                EntryTable seriesC = null;
                EntryTable seriesD = null;
                EntryTable seriesE = null;
                EntryTable seriesF = null;
                if (cnt1 != 0) {
                    seriesA = new EntryTable();
                    pos = seriesA.readEntries(response, pos);
                }
                if (cnt2 != 0) {
                    seriesB = new EntryTable();
                    pos = seriesB.readEntries(response, pos);
                }
                if (cnt3 != 0) {
                    seriesC = new EntryTable();
                    pos = seriesC.readEntries(response, pos);
                }
                if (cnt4 != 0) {
                    seriesD = new EntryTable();
                    pos = seriesD.readEntries(response, pos);
                }
                if (cnt5 != 0) {
                    seriesE = new EntryTable();
                    pos = seriesE.readEntries(response, pos);
                }
                if (cnt6 != 0) {
                    seriesF = new EntryTable();
                    // The sixth table is last, so the offset it returns is not needed.
                    seriesF.readEntries(response, pos);
                }
                HistoryCache.setPrimarySeries(seriesA);
                HistoryCache.setSecondarySeries(seriesB);
                HistoryCache.setThirdSeries(seriesC);
                HistoryCache.setFourthSeries(seriesD);
                HistoryCache.setFifthSeries(seriesE);
                HistoryCache.setSixthSeries(seriesF);
                // activate runs only after all six tables are set, so it sees them together.
                HistoryCache.activate();
                ok = true;
                this.error = false;
            }
        }
        catch (Exception ex) {
            ok = false;
            this.error = true;
        }
        return ok;
    }

    /**
     * Loads corporate events per ticker and hands them to QuoteIndex.load. Each ticker is a
     * zero-terminated name and a two-byte event count. Each event is year offset, month and day
     * bytes plus three floats, 15 bytes. Tickers with no events are left out.
     */
    Hashtable loadDividends() {
        
        Hashtable list = null;
        byte[] response;
        
        try {
            if ((response = this.request(String.format("PROVENTOS/%s", this.sessionKey))) == null) {
                this.error = true;
                return list;
            }
            if (response[0] == 0x77 && response.length <= 2) {
                if (this.reconnect() == false) {
                    response = null;
                }
                else {
                    response = this.request(String.format("PROVENTOS/%s", this.sessionKey));
                }
            }
            if (response != null) {
                if (response.length < 2) {
                    return list;
                }
                int pos = 0;
                int count = BinaryUtils.readShortLe(response, pos);
                pos += 2;
                // A count of 0 returns null without calling QuoteIndex.load and leaves error
                // unchanged.
                if (count > 0) {
                    int numEvents;
                    StringBuilder token = new StringBuilder();
                    list = new Hashtable(count);
                    for (int i = 0; i < count; ++i) {
                        do {
                            if (pos < response.length && response[pos] != 0) {
                                token.append(BinaryUtils.byteToChar(response[pos]));
                            }
                            ++pos;
                        } while (pos < response.length && response[pos] != 0);
                        String name = token.toString();
                        token.setLength(0);
                        ++pos;
                        numEvents = BinaryUtils.readShortLe(response, pos);
                        pos += 2;
                        if (numEvents > 0) {
                            ArrayList events = new ArrayList(numEvents);
                            for (int j = 0; j < numEvents; ++j) {
                                CorporateEvent item = new CorporateEvent();
                                byte t2 = response[pos++];
                                byte t1 = response[pos++];
                                byte t0 = response[pos++];
                                item.ticker = name;
                                item.date = new GregorianCalendar(1980 + t2, t1 - 1, t0);
                                item.factor = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                item.priceNow = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                item.pricePrev = BinaryUtils.readFloatLe(response, pos);
                                pos += 4;
                                events.add(item);
                            }
                            list.put(name, events);
                        }
                    }
                    QuoteIndex.load(list);
                    this.error = false;
                }
            }
        }
        catch (Exception ex) {
            list = null;
            this.error = true;
        }
        return list;
    }
    
    /**
     * Sends a caller-built command as is and returns the raw reply, or null on failure, without
     * touching error.
     */
    byte[] fetchRaw(String query) {
        
        byte[] result = null;
        try {
            result = this.request(String.format("%s", query));
        }
        catch (Exception ex) {
            ;
        }
        return result;
    }
    
    int getPort() {
        return this.port;
    }
    
    boolean isActive() {
        return this.active;
    }
    
    boolean isBlocked() {
        return this.block;
    }
    
    boolean needsReconnect() {
        return this.reconnectPending;
    }
    
    boolean isSessionExpired() {
        return this.sessionExpired;
    }
    
    /**
     * Result of the last operation that updated the flag; several calls leave it unchanged on
     * short replies.
     */
    boolean hasError() {
        return this.error;
    }
    
    void clearError() {
        this.error = false;
    }
    
    boolean wasLastRequestFailed() {
        return this.lastRequestFailed;
    }
    
    String getSubscriptionMessage() {
        return this.subscriptionMessage;
    }
    
    /**
     * Both request helpers and sendRequest are synchronized on this client, so one command's
     * request and reply finish before another starts on the shared socket.
     */
    synchronized byte[] request(String query) {
        return this.sendRequest(query, (String)null, this.timeout);
    }
    
    /**
     * Uses a POST on the HTTP path; on the socket path the body is appended to the request line
     * after a space.
     */
    synchronized byte[] requestWithBody(String query, String body) {
        return this.sendRequest(query, body, this.timeout);
    }
    
    /**
     * Sends one command and returns the reply body, or null when blocked, failed, or without a
     * positive Content-Length. On the socket path it writes only a request line, "GET /command
     * HTTP/1.1" plus CRLF. It then reads the reply header and exactly Content-Length bytes, so the
     * socket stays aligned for the next command.
     */
    synchronized byte[] sendRequest(String query, String body, int timeout) {
        
        byte[] result = null;
        HttpURLConnection connection = null;
        String method;
        int size = 0;
        InputStream input = null;
        URL url = null;
        
        // These three flags block all traffic, including reconnect's own request, and
        // lastRequestFailed is left as it was.
        if (this.active == false || this.reconnectPending || this.sessionExpired) {
            return null;
        }
        
        try {
            if (body == null) {
                method = "GET";
            }
            else {
                method = "POST";
            }
            
            if (this.useHttp == false) {
                // A missing or dropped socket is replaced, which is how the raw path recovers
                // after disconnectQuietly or close.
                if (this.socket == null || this.socket.isClosed() || this.socket.isConnected() == false) {
                    this.socket = new Socket(this.host, this.port);
                    this.socket.setSoTimeout(timeout);
                    this.socket.setTcpNoDelay(true);
                }
                // The timeout is reapplied when a caller, such as the ping or the constructor
                // probe, passes a different one.
                if (this.socket != null && timeout != this.socket.getSoTimeout()) {
                    this.socket.setSoTimeout(timeout);
                }
                BufferedWriter writer;
                // A new writer wraps the same socket stream on each call; the flush below sends
                // the request line before the reply is read.
                writer = new BufferedWriter(new OutputStreamWriter(this.socket.getOutputStream()));
                if (body != null) {
                    query = String.format("%s %s", query, body);
                }
                writer.write(String.format("%s /%s HTTP/1.1\r\n", method, query));
                writer.flush();
                int read;
                StringBuffer header = new StringBuffer(128);
                input = this.socket.getInputStream();
                byte[] single = new byte[1];
                // read the reply header byte by byte up to the blank line
                do {
                    if ((read = input.read(single, 0, 1)) == 1) {
                        header.append((char) single[0]);
                    }
                }while (read == 1 && header.toString().endsWith("\r\n\r\n") == false);
                String text;
                int len;
                if (header.length() > 0) {
                    text = header.toString().toLowerCase();
                    // The header is searched in lowercase, so any capitalization of Content-Length
                    // is found. "Content-Length: 1234" plus CRLF gives 1234; without the header,
                    // size stays 0 and null is returned.
                    if ((len = text.indexOf("content-length:")) != -1) {
                        len += "content-length:".length();
                        int p = 0;
                        if ((p = text.indexOf("\r\n", len)) != -1) {
                            text = text.substring(len, p);
                            text = text.trim();
                            size = Integer.parseInt(text);
                        }
                    }
                }
            }
            else {
                // The command becomes the URL path directly; UiUtils.encode on the arguments is
                // what keeps it a valid path.
                url = new URL(String.format("http://%s/%s", this.host, query));
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(method);
                connection.setReadTimeout(timeout);
                try {
                    // Failures setting these headers are ignored; the request proceeds without
                    // them.
                    connection.setRequestProperty("User-Agent", "WebC");
                    connection.setRequestProperty("Accept", "*/*");
                }
                catch (Exception ex) {
                    ;
                }
                if (body != null) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // body.length() counts chars and writeBytes writes one byte per char, so the
                    // declared length matches what is written.
                    connection.setRequestProperty("Content-Length", String.format("%d", body.length()));
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                }
                connection.connect();
                if (body != null) {
                    DataOutputStream output = new DataOutputStream(connection.getOutputStream());
                    output.writeBytes(body);
                    output.flush();
                    output.close();
                }
                input = connection.getInputStream();
                // getContentLength is -1 when the server gives no length, which makes the read
                // below skip and return null.
                size = connection.getContentLength();
            }
            if (input != null && size > 0) {
                int read;
                byte[] chunk = new byte[8192];
                ByteArrayOutputStream content = new ByteArrayOutputStream(Math.min(size, chunk.length));
                do {
                    // Each read asks for at most the bytes still expected, so 20000 bytes arrive
                    // in pieces of up to 8192, 8192 and 3616. Nothing past the body is consumed,
                    // which matters on the reused socket.
                    if ((read = input.read(chunk, 0, Math.min(chunk.length, size))) > 0) {
                        content.write(chunk, 0, read);
                        size -= read;
                    }
                }while (read > 0 && size > 0);
                result = content.toByteArray();
            }
            this.lastRequestFailed = false;
        }
        catch (Exception ex) {
            // After an exception the socket state is unknown, so it is dropped and the next call
            // opens a new connection.
            result = null;
            this.lastRequestFailed = true;
            this.disconnectQuietly(connection);
        }
        return result;
    }
    
    /**
     * Closes the HTTP connection and the persistent socket, swallowing every error. Each close has
     * its own try so a failing disconnect does not keep the socket open.
     */
    void disconnectQuietly(HttpURLConnection connection) {
        try {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            catch (Exception ex) {
                ;
            }
            if (this.socket == null) {
                return;
            }
            try {
                this.socket.close();
            }
            catch (Exception ex) {
                ;
            }
            // Cleared only after a close attempt, so sendRequest sees null and reconnects on the
            // next call.
            this.socket = null;
        }
        catch (Exception ex) {
            return;
        }
    }
    
    /**
     * Inflates gzip data in 1024-byte steps, growing the result by copying it into a larger array
     * on each step. For example 2500 inflated bytes pass through arrays of 1024, 2048 and 2500.
     * Any exception, including data that is not gzip, returns the input array itself and drops any
     * partial output.
     */
    static byte[] gunzip(byte[] data) {
        
        byte[] buffer = new byte[1024];
        byte[] result = null;
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            GZIPInputStream gzip = new GZIPInputStream(in);
            int count = 0;
            do {
                if ((count = gzip.read(buffer, 0, 1024)) > 0) {
                    int pos = 0;
                    int size = count;
                    if (result != null) {
                        size += result.length;
                    }
                    byte[] help = new byte[size];
                    if (result != null) {
                        System.arraycopy(result, 0, help, 0, result.length);
                        pos = 0 + result.length;
                    }
                    System.arraycopy(buffer, 0, help, pos, count);
                    result = help;
                }
            }while (count > 0);
            gzip.close();
            in.close();
        }
        catch (Exception ex) {
            // not compressed: use the data as it is
            result = data;
        }
        return result;
    }
    
    /**
     * Builds the LOGIN command from user, password and session key, encoded as one argument. login
     * makes sure the key exists first, since a null key would be sent as "null".
     */
    String buildLoginRequest(String user, String pass) {
        
        StringBuffer sb = new StringBuffer();
        StringBuffer r = new StringBuffer();
        r.append(user);
        r.append("/");
        r.append(pass);
        r.append("/");
        r.append(this.sessionKey);
        sb.append("LOGIN/");
        sb.append(UiUtils.encode(r.toString()));
        return sb.toString();
    }
    
    /**
     * The quote key is sent in hex only when it differs from the one last accepted. With
     * lastQuotesKey 0, key 255 sends ".../FF"; after success the same key sends just "QUOTES/" and
     * the session key.
     */
    String buildQuotesRequest(int key) {
        
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("QUOTES/%s", this.sessionKey));
        if (this.lastQuotesKey != key) {
            sb.append(String.format("/%X", key));
        }
        return sb.toString();
    }
    
    /**
     * The minute value is sent in decimal as the last part; loadIntradayData uses 0 to request the
     * full day.
     */
    String buildIntradayRequest(String symbol, String code, int mins) {
        
        return String.format("STKINT/%s/%s/%s/%d", this.sessionKey, code, symbol, mins);
    }
    
    /**
     * loadOrderBook marks a symbol pending through SessionCache.addPending after an overflow or an
     * exception. Here removePending is asked on the next request, and when it returns true the
     * command ends with "/R" for that one request.
     */
    String orderBookRequest(String symbol) {
        
        if (SessionCache.removePending(symbol)) {
            return String.format("BOOK/%s/%s/R", this.sessionKey, symbol);
        }
        else {
            return String.format("BOOK/%s/%s", this.sessionKey, symbol);
        }
    }
}
