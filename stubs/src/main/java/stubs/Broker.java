package stubs;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Server stand-in: the broker side ("Simulador"). It keeps, per routing account, the broker
 * session, the orders, the automatic orders and the stop rules in memory, and answers the order
 * lists, the history and the positions from them. A simple order that reaches the other side of
 * the book (or has no price) fills at once at the last price; every other order stays open until
 * it is modified or cancelled. A request that does not carry the session's key is answered "not
 * logged in"; a session opened with "Manter ativado" is offered again at the next login (ORDCTX).
 * It commands no other machine.
 */
final class Broker {

    static final int MODE_SIMULATOR = 99;

    static final class Order {
        String id, clientId, symbol, comment = "Simulador";
        float price, fillPrice, qty, filled;
        char status = '0';
        int side, validity, kind = 1, trigger;
        float limit, stop, triggerPrice, avg;
        boolean manual;
        LocalDateTime date;
        LocalDate expiry;
    }

    static final class Account {
        int keycode;
        boolean loggedIn;
        boolean keep;
        int mode = MODE_SIMULATOR;
        String tag = "";
        final List<Order> orders = new ArrayList<>();
        final Map<Integer, String[]> autoOrders = new LinkedHashMap<>();
        final Map<String, String[]> stopRules = new LinkedHashMap<>();
    }

    private final MarketData market;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Random random = new Random();
    private int nextOrder = 1;

    Broker(MarketData market) {
        this.market = market;
    }

    private Account account(String ticker) {
        return accounts.computeIfAbsent(ticker, k -> {
            Account a = new Account();
            a.keycode = 1 + random.nextInt(Integer.MAX_VALUE - 1);
            return a;
        });
    }

    /** Handles one ORD* request; p is the decoded payload split on '/'. */
    synchronized byte[] handle(String cmd, String[] p) {
        Account a = account(p[0]);
        switch (cmd) {
            case "ORDCTX":
                // a broker session kept active ("Manter ativado") from an earlier login
                return new Wire().u8(0x4F).u8(a.loggedIn && a.keep ? 1 : 0).u8(a.mode).i32(a.keycode).lenBytes(a.tag).toBytes();
            case "ORDTKS":
                // broker code / client code / password / keep active
                a.mode = Integer.parseInt(p[1].trim());
                a.tag = p.length > 2 ? p[2] : "";
                a.keep = p.length > 4 && p[4].equals("1");
                a.keycode = 1 + random.nextInt(Integer.MAX_VALUE - 1);
                a.loggedIn = true;
                return new Wire().u8(0x5B).i32(a.keycode).toBytes();
            case "ORDDES":
                a.loggedIn = false;
                a.keep = false;
                return new byte[] {0x5B};
            default:
                break;
        }
        if (!a.loggedIn || !p[1].trim().equals(Integer.toString(a.keycode))) {
            return new byte[] {0x10};
        }
        switch (cmd) {
            case "ORDLSTS":
                return orderList(a, Integer.parseInt(p[2]));
            case "ORDHST":
                return history(a);
            case "ORDPOS":
                return positions(a);
            case "ORDSND":
                return send(a, p);
            case "ORDMOD":
                return modify(a, p);
            case "ORDCAN": {
                Order o = find(a, p[2]);
                if (o == null || !isOpen(o)) {
                    return new byte[] {0x30};
                }
                o.status = '4';
                o.date = LocalDateTime.now();
                return new byte[] {0x5C};
            }
            case "ORDDEL": {
                // one order by its id, or every closed order of a symbol when no id is given
                String id = p.length > 3 ? p[3] : "";
                if (id.isEmpty()) {
                    return a.orders.removeIf(o -> o.symbol.equals(p[2]) && !isOpen(o)) ? new byte[] {0x5C} : new byte[] {0x30};
                }
                Order o = find(a, id);
                if (o == null) {
                    return new byte[] {0x30};
                }
                a.orders.remove(o);
                return new byte[] {0x5C};
            }
            case "ORDINS":
                return insert(a, p);
            case "ORDSTP":
                a.stopRules.put(p[2], p);
                return new byte[] {0x5C};
            case "ORDAUTOLSTSM":
                return autoOrders(a);
            case "ORDAUTOSET":
                // the key is the id of the alarm that fires the order: one order per alarm
                a.autoOrders.put(Integer.parseInt(p[2]), p);
                return new byte[] {0x5C};
            case "ORDAUTODEL": {
                // key -1 removes every automatic order
                int key = Integer.parseInt(p[2]);
                if (key == -1 && !a.autoOrders.isEmpty()) {
                    a.autoOrders.clear();
                    return new byte[] {0x5C};
                }
                return a.autoOrders.remove(key) != null ? new byte[] {0x5C} : new byte[] {0x30};
            }
            default:
                return new byte[] {0x30};
        }
    }

    private static boolean isOpen(Order o) {
        return o.status == '0' || o.status == '1';
    }

    private static Order find(Account a, String id) {
        for (Order o : a.orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static float number(String s) {
        return Float.parseFloat(s.trim());
    }

    /** A simple order that reaches the other side of the book fills at the last price. */
    private void match(Order o) {
        MarketData.Asset asset = market.asset(o.symbol);
        if (asset == null || o.kind != 1 || !isOpen(o)) {
            return;
        }
        float bid = (float) market.bestBid(asset);                // prices go on the wire as f32
        float ask = (float) market.bestAsk(asset);
        boolean marketable = o.price == 0
            || o.side == 1 && ask > 0 && o.price >= ask
            || o.side == 2 && bid > 0 && o.price <= bid;
        if (marketable) {
            o.fillPrice = (float) market.lastPrice(asset);
            o.filled = o.qty;
            o.status = '2';
        }
    }

    private void readStop(Order o, String[] p, int from) {
        if (p.length > from + 4) {
            o.kind = 2;
            o.trigger = p[from].charAt(0);
            o.limit = number(p[from + 1]);
            o.stop = number(p[from + 2]);
            o.triggerPrice = number(p[from + 3]);
            o.avg = number(p[from + 4]);
        } else {
            o.kind = 1;
        }
    }

    private byte[] send(Account a, String[] p) {
        if (market.asset(p[2]) == null) {
            return new byte[] {0x30};
        }
        Order o = new Order();
        int n = nextOrder++;
        o.id = String.format("SIM%06d", n);
        o.clientId = String.format("CL%06d", n);
        o.symbol = p[2];
        o.price = number(p[3]);
        o.qty = number(p[4]);
        o.side = Integer.parseInt(p[5].trim());
        o.validity = Integer.parseInt(p[6].trim());
        o.expiry = LocalDate.parse(p[7], DateTimeFormatter.BASIC_ISO_DATE);
        o.date = LocalDateTime.now().withNano(0);
        readStop(o, p, 8);
        a.orders.add(o);
        match(o);
        return new byte[] {0x5C};
    }

    private byte[] modify(Account a, String[] p) {
        Order o = find(a, p[2]);
        if (o == null || !isOpen(o)) {
            return new byte[] {0x30};
        }
        o.price = number(p[3]);
        o.qty = number(p[4]);
        readStop(o, p, 5);
        o.date = LocalDateTime.now().withNano(0);
        match(o);
        return new byte[] {0x5C};
    }

    /** ORDINS: an order executed elsewhere, entered by hand. */
    private byte[] insert(Account a, String[] p) {
        Order o = new Order();
        int n = nextOrder++;
        o.id = String.format("MAN%06d", n);
        o.clientId = String.format("CL%06d", n);
        o.symbol = p[2];
        o.price = number(p[3]);
        o.qty = number(p[4]);
        o.side = Integer.parseInt(p[5].trim());
        o.date = LocalDateTime.parse(p[6], DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        o.validity = 0;
        o.expiry = o.date.toLocalDate();
        o.fillPrice = o.price;
        o.filled = o.qty;
        o.status = '2';
        o.manual = true;
        a.orders.add(o);
        return new byte[] {0x5C};
    }

    private void tail(Wire w, Order o) {
        w.u8(0).u8(o.manual ? 1 : 0).u8(o.kind == 2 ? 1 : 0);
        if (o.kind == 2) {
            w.u8(o.trigger).f32(o.limit).f32(o.stop).f32(o.triggerPrice).f32(o.avg);
        }
    }

    /** ORDLSTS: today's orders created or changed since a second of the day. */
    private byte[] orderList(Account a, int since) {
        List<Order> list = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (Order o : a.orders) {
            if (o.date.toLocalDate().equals(today) && o.date.toLocalTime().toSecondOfDay() >= since) {
                list.add(o);
            }
        }
        Wire w = new Wire().i32(list.size());
        for (Order o : list) {
            w.cstr(Wire.encode(o.id)).cstr(Wire.encode(o.clientId)).cstr(Wire.encode(o.symbol)).cstr(Wire.encode(o.comment));
            w.f32(o.price).f32(o.fillPrice).f32(o.qty).f32(o.filled).u8(o.status).u8(o.side).u8(o.validity).d6(o.date);
            if (o.validity != 1 && o.expiry != null) {
                w.u8(0x10).d3(o.expiry);
            }
            tail(w, o);
        }
        return w.toBytes();
    }

    /** ORDHST: the orders of the days before today (ORDLSTS gives today's), with symbol and comment tables. */
    private byte[] history(Account a) {
        List<String> symbols = new ArrayList<>();
        List<String> comments = new ArrayList<>();
        List<Order> past = new ArrayList<>();
        for (Order o : a.orders) {
            if (o.date.toLocalDate().isBefore(LocalDate.now())) {
                past.add(o);
            }
        }
        for (Order o : past) {
            if (!symbols.contains(o.symbol)) {
                symbols.add(o.symbol);
            }
            if (!comments.contains(o.comment)) {
                comments.add(o.comment);
            }
        }
        Wire w = new Wire().i32(past.size()).u16(symbols.size()).u16(comments.size());
        for (String s : symbols) {
            w.lenBytes(s);
        }
        for (String s : comments) {
            w.lenBytes(s);
        }
        for (Order o : past) {
            w.lenBytes(o.id).u16(symbols.indexOf(o.symbol)).u16(comments.indexOf(o.comment));
            w.f32(o.price).f32(o.fillPrice).f32(o.qty).f32(o.filled).u8(o.status).u8(o.side).u8(o.validity).d6(o.date);
            if (o.validity != 1) {
                w.d3(o.expiry != null ? o.expiry : o.date.toLocalDate());
            }
            tail(w, o);
        }
        return w.toBytes();
    }

    /**
     * ORDPOS: per symbol, the intraday position (today's fills) and the overall one (all fills),
     * each as its average price and its signed quantity (above zero bought, below zero sold), then
     * the quantities sold and bought so far and those still open to sell and to buy.
     */
    private byte[] positions(Account a) {
        Map<String, double[]> sums = new LinkedHashMap<>();
        LocalDate today = LocalDate.now();
        for (Order o : a.orders) {
            double[] s = sums.computeIfAbsent(o.symbol, k -> new double[8]);
            double signed = o.side == 1 ? o.filled : -o.filled;
            if (o.filled > 0) {
                if (o.date.toLocalDate().equals(today)) {
                    add(s, 0, signed, o.fillPrice);
                }
                add(s, 2, signed, o.fillPrice);
                s[o.side == 1 ? 5 : 4] += o.filled;
            }
            if (isOpen(o)) {
                s[o.side == 1 ? 7 : 6] += o.qty - o.filled;
            }
        }
        Wire w = new Wire().u16(sums.size());
        for (Map.Entry<String, double[]> e : sums.entrySet()) {
            double[] s = e.getValue();
            w.lenBytes(e.getKey()).f32(s[1]).f32(s[3]).f32(s[0]).f32(s[2]);
            w.f32(s[4]).f32(s[5]).f32(s[6]).f32(s[7]);
        }
        return w.toBytes();
    }

    /** A fill into a position held as {quantity, average price} at s[i], s[i + 1]. */
    private static void add(double[] s, int i, double qty, double price) {
        double held = s[i];
        double now = held + qty;
        if (held == 0 || Math.signum(held) == Math.signum(qty)) {
            s[i + 1] = (held * s[i + 1] + qty * price) / now;
        } else if (now == 0) {
            s[i + 1] = 0;
        } else if (Math.signum(now) != Math.signum(held)) {
            s[i + 1] = price;
        }
        s[i] = now;
    }

    /** ORDAUTOLSTSM: the automatic orders, as they were set. */
    private byte[] autoOrders(Account a) {
        Wire w = new Wire().u16(a.autoOrders.size());
        for (String[] p : a.autoOrders.values()) {
            w.i32(Integer.parseInt(p[2])).u8(Integer.parseInt(p[3])).u8(Integer.parseInt(p[4]));
            w.u8(Integer.parseInt(p[5])).u8(Integer.parseInt(p[6]));
            w.f32(number(p[7])).f32(number(p[8])).f32(number(p[9])).f32(number(p[10])).u8(Integer.parseInt(p[11]));
            w.f32(number(p[12])).f32(number(p[13])).f32(number(p[14]));
            w.u16(Integer.parseInt(p[15])).u16(Integer.parseInt(p[16])).u16(Integer.parseInt(p[17])).u8(Integer.parseInt(p[18]));
            w.f32(number(p[19])).f32(number(p[20])).f32(number(p[21]));
        }
        return w.toBytes();
    }

    /** BKC: the broker data of a user, as text. */
    synchronized String brokerInfo(String user) {
        Account a = accounts.get(user);
        return String.format("Corretora: Simulador; Cliente: %s; Roteamento: %s", a == null || a.tag.isEmpty() ? "-" : a.tag,
            a != null && a.loggedIn ? "ativo" : "inativo");
    }
}
