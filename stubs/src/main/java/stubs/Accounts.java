package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Server stand-in: the sign-in stand-in. It holds the accounts of data/accounts.csv and those
 * created with NEWUSER (in memory), their verification codes, profile data and passwords, and
 * answers each login as the account's record says (active, blocked, deactivated, subscription
 * expired, trial ended; three wrong passwords in a row block an account). Accounts created with
 * NEWUSER get a free trial of TRIAL_DAYS days. Each login reply carries a token
 * ("&lt;key&gt;-&lt;e-mail&gt;", encoded) that a later login with the user "AUTO" hands back
 * instead of the password. It sends no e-mail: codes and passwords that a real server would
 * e-mail are written to the stand-in's console.
 */
final class Accounts {

    static final class Account {
        int id;
        String email, password, name, document, state;
        LocalDate expiry;
        int failures;
        boolean clearCache;
        String token;
        final List<String> passwords = new ArrayList<>();
        String[] profile = new String[10];

        /** The user code the client keeps after login (lower-cased e-mail). */
        String code() {
            return email.toLowerCase(Locale.ROOT);
        }
    }

    private final Map<String, Account> byEmail = new LinkedHashMap<>();
    private final Map<String, String> pendingCodes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    static final int TRIAL_DAYS = 5;

    Accounts(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] r = line.split(";", -1);
            Account a = add(r[0].trim(), r[1].trim(), r[2].trim(), r[3].trim(), r[4].trim());
            a.expiry = r.length > 5 && !r[5].isBlank() ? LocalDate.parse(r[5].trim()) : null;
            a.clearCache = r.length > 6 && r[6].trim().equals("1");
        }
    }

    private Account add(String email, String password, String name, String document, String state) {
        Account a = new Account();
        a.id = nextId++;
        a.email = email;
        a.password = password;
        a.name = name;
        a.document = document;
        a.state = state;
        a.passwords.add(password);
        a.profile[0] = email;
        byEmail.put(email.toLowerCase(Locale.ROOT), a);
        return a;
    }

    synchronized Account find(String email) {
        return email == null ? null : byEmail.get(email.toLowerCase(Locale.ROOT));
    }

    /** The account that a login with this user and password (or "AUTO" and a token) opens, else null. */
    synchronized Account admitted(String user, String password) {
        boolean auto = "AUTO".equals(user);
        Account a = auto ? byToken(password) : find(user);
        if (a == null || !auto && !a.password.equals(password)) {
            return null;
        }
        return a.state.equals("active") || a.state.equals("trial") && inTrial(a) ? a : null;
    }

    private Account byToken(String token) {
        for (Account a : byEmail.values()) {
            if (a.token != null && a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }

    private static boolean inTrial(Account a) {
        return a.expiry != null && !a.expiry.isBefore(LocalDate.now());
    }

    private String newToken(Account a) {
        return Wire.encode(String.format("%016X-%s", random.nextLong(), a.code()));
    }

    /** LOGIN: the reply for a user and password, or for "AUTO" and the token of an earlier reply. */
    synchronized byte[] login(String user, String password) {
        boolean auto = "AUTO".equals(user);
        Account a = auto ? byToken(password) : find(user);
        if (a == null || !auto && !a.password.equals(password)) {
            // the login dialog warns that three wrong passwords in a row block the account
            if (a != null && ++a.failures >= 3 && a.state.equals("active")) {
                a.state = "blocked";
            }
            return Wire.encode("0/0/0").getBytes(StandardCharsets.ISO_8859_1);
        }
        a.failures = 0;
        switch (a.state) {
            case "blocked":
                return new byte[] {0x33};
            case "expired": {
                LocalDate d = a.expiry != null ? a.expiry : LocalDate.now();
                return new byte[] {0x22, 0x01, (byte) d.getDayOfMonth(), (byte) d.getMonthValue(), (byte) (d.getYear() - 1980)};
            }
            case "trial":
                if (!inTrial(a)) {
                    return new byte[] {0x22, 0x02};
                }
                break;
            default:
                break;
        }
        if (!auto) {
            a.token = newToken(a);
        }
        String until = a.expiry != null ? " - v\u00e1lido at\u00e9 " + a.expiry.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) : "";
        String[] p = a.profile;
        String[] fields = {
            a.document,
            a.name,
            a.token,
            a.document.length() == 14 ? "PJ" : "PF",
            a.state.equals("disabled") ? "001100" : a.clearCache ? "101110" : "101100",
            Wire.encode("Bovespa Tempo Real - Simulador" + until),
            Wire.encode("BMF Tempo Real - Simulador" + until),
            Wire.encode("Base de Dados - Simulador"),
            Wire.encode(text(p[1])),   // street, number
            Wire.encode(text(p[2])),   // complement
            Wire.encode(text(p[3])),   // neighbourhood
            Wire.encode(text(p[5])),   // city
            Wire.encode(text(p[7])),   // phone
            Wire.encode(text(p[6])),   // state code
            Wire.encode(a.email),
            Wire.encode(text(p[8])),   // mobile
            Wire.encode(text(p[9])),   // contact (company) or birth date (person)
            Wire.encode(""),           // broker session tag
            Wire.encode("")};
        return Wire.encode(String.join("/", fields)).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** SENDCHECKCODENEWUSR: a verification code for a new e-mail. */
    synchronized byte[] sendCode(String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(email.toLowerCase(Locale.ROOT), code);
        System.out.println("[e-mail] verification code for " + email + ": " + code);
        return new byte[] {0x33};
    }

    /** CHECKEMAIL: does the typed code match the one sent? */
    synchronized byte[] checkCode(String email, String code) {
        String sent = pendingCodes.get(email.toLowerCase(Locale.ROOT));
        return new byte[] {(byte) (sent != null && sent.equals(code.trim()) ? 0x33 : 0x30)};
    }

    /** NEWUSER: e-mail, CPF/CNPJ, name, password; the new account starts its free trial. */
    synchronized byte[] register(String email, String document, String name, String password) {
        if (find(email) != null) {
            return new byte[] {0x01};
        }
        for (Account a : byEmail.values()) {
            if (a.document.equals(document)) {
                return new byte[] {0x02};
            }
        }
        Account a = add(email, password, name, document, "trial");
        a.expiry = LocalDate.now().plusDays(TRIAL_DAYS);
        a.token = newToken(a);
        pendingCodes.remove(email.toLowerCase(Locale.ROOT));
        return a.token.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** SETUSERDATA: the profile fields of the session's user, else of the e-mail in field 0. */
    synchronized byte[] setUserData(String user, String[] fields) {
        Account a = user != null ? find(user) : fields.length > 0 ? find(fields[0]) : null;
        if (a == null) {
            return new byte[] {0x30};
        }
        for (int i = 0; i < fields.length && i < a.profile.length; ++i) {
            a.profile[i] = fields[i];
        }
        return new byte[] {0x33};
    }

    /** SENDPASS: the password of an e-mail, "sent" to the console. */
    synchronized byte[] sendPassword(String email) {
        Account a = find(email);
        if (a == null) {
            return new byte[] {0x30};
        }
        System.out.println("[e-mail] password of " + a.email + ": " + a.password);
        return new byte[] {0x33};
    }

    /** CHANGEPASS: the client sends the user's e-mail and the new password. */
    synchronized byte[] changePassword(String email, String password) {
        Account a = find(email);
        if (a == null) {
            return new byte[0];
        }
        int from = Math.max(0, a.passwords.size() - 6);
        if (a.passwords.subList(from, a.passwords.size()).contains(password)) {
            return new byte[] {0x11};
        }
        a.password = password;
        a.passwords.add(password);
        return "OK".getBytes(StandardCharsets.ISO_8859_1);
    }
}
