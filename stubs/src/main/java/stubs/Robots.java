package stubs;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server stand-in: the robots of each user (RBOCFG*), kept in memory as the text the client
 * sends, with their trades and open positions. The stand-in does not run the robots' setups; the
 * trades and positions are those entered with the maintenance requests (RBOADJ), and the tallies
 * (RBOSTS) are computed from them at the market's last prices. SHR hands a robot or a backtest
 * to another user.
 */
final class Robots {

    static final class Trade {
        String symbol;
        int side;                 // 0 long, 1 short
        int exitReason;
        double entry, exit, qty, cost, stopLoss, takeProfit;
        int bars;
        LocalDateTime entryDate, exitDate;
    }

    static final class Robot {
        int id;
        String config;
        final List<Trade> trades = new ArrayList<>();
        final List<Trade> positions = new ArrayList<>();

        String label() {
            String[] f = config.split("!", -1);
            return f.length > 1 ? Wire.decode(f[1]) : "";
        }
    }

    private final MarketData market;
    private final Map<String, Map<Integer, Robot>> byUser = new HashMap<>();
    private final Map<String, List<String>> shared = new HashMap<>();
    private int nextId = 1;

    Robots(MarketData market) {
        this.market = market;
    }

    private Map<Integer, Robot> of(String user) {
        return byUser.computeIfAbsent(user == null ? "" : user, k -> new LinkedHashMap<>());
    }

    /** RBOCFGLST: the configurations joined by '@', encoded. */
    synchronized byte[] list(String user) {
        StringBuilder sb = new StringBuilder();
        for (Robot r : of(user).values()) {
            sb.append(r.config).append('@');
        }
        return Wire.encode(sb.length() == 0 ? " " : sb.toString()).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** RBOCFGSET: stores a configuration; a new robot gets an id, which leads its text. */
    synchronized byte[] save(String user, String config) {
        String[] f = config.split("!", 2);
        int id = 0;
        try {
            id = Integer.parseInt(f[0].trim());
        } catch (NumberFormatException e) {
            id = 0;
        }
        Map<Integer, Robot> robots = of(user);
        Robot r = robots.get(id);
        if (r == null) {
            r = new Robot();
            r.id = nextId++;
            robots.put(r.id, r);
        }
        r.config = r.id + "!" + (f.length > 1 ? f[1] : "");
        return new Wire().u8(0x33).i32(r.id).toBytes();
    }

    /** RBOCFGDEL: one robot, or all of the user's with the id -1 ("Tudo"). */
    synchronized byte[] delete(String user, int id) {
        if (id == -1) {
            of(user).clear();
            return new byte[] {0x33};
        }
        return new byte[] {(byte) (of(user).remove(id) != null ? 0x33 : 0x30)};
    }

    private double last(String symbol, double fallback) {
        MarketData.Asset a = market.asset(symbol);
        return a != null ? market.lastPrice(a) : fallback;
    }

    private static double gain(Trade t, double exit) {
        return (t.side == 0 ? exit - t.entry : t.entry - exit) * t.qty;
    }

    /** RBOSTS: one tally per robot. */
    synchronized byte[] status(String user) {
        Map<Integer, Robot> robots = of(user);
        Wire w = new Wire().i32(robots.size());
        for (Robot r : robots.values()) {
            LocalDateTime first = null;
            LocalDateTime lastDate = null;
            double total = 0;
            double projected = 0;
            double base = 0;
            List<Trade> all = new ArrayList<>(r.trades);
            all.addAll(r.positions);
            for (Trade t : all) {
                first = first == null || t.entryDate.isBefore(first) ? t.entryDate : first;
                LocalDateTime d = r.positions.contains(t) ? t.entryDate : t.exitDate;
                lastDate = lastDate == null || d.isAfter(lastDate) ? d : lastDate;
                base += t.entry * t.qty;
            }
            for (Trade t : r.trades) {
                total += gain(t, t.exit);
            }
            projected = total;
            for (Trade t : r.positions) {
                projected += gain(t, last(t.symbol, t.entry));
            }
            w.i32(r.id);
            if (first != null) {
                w.d6(first).d6(lastDate);
            } else {
                w.i32(0).u16(0).i32(0).u16(0);
            }
            w.i32(r.trades.size()).i32(r.positions.size()).f64(total).f64(projected).f64(base).cstr(r.label());
        }
        return w.toBytes();
    }

    /** An open position goes out at the market's last price (its exit price is the current one). */
    private void record(Wire w, Trade t, boolean position) {
        double exit = position ? last(t.symbol, t.exit) : t.exit;
        w.cstr(t.symbol).u8(t.side).u8(t.exitReason).f64(t.entry).f64(exit).f64(t.qty).f64(t.cost);
        w.f64(t.stopLoss).f64(t.takeProfit).i32(t.bars).d6(t.entryDate).d6(t.exitDate);
    }

    /** RBORES: the trades and positions after those the client holds. */
    synchronized byte[] results(String user, int id, int tradesHeld, int positionsHeld) {
        Robot r = of(user).get(id);
        List<Trade> trades = r == null ? new ArrayList<>() : r.trades;
        List<Trade> positions = r == null ? new ArrayList<>() : r.positions;
        List<Trade> t = trades.subList(Math.min(tradesHeld, trades.size()), trades.size());
        List<Trade> p = positions.subList(Math.min(positionsHeld, positions.size()), positions.size());
        Wire w = new Wire().i32(t.size()).i32(p.size());
        for (Trade x : t) {
            record(w, x, false);
        }
        for (Trade x : p) {
            record(w, x, true);
        }
        return w.toBytes();
    }

    /**
     * RBOADJ: 0 removes a trade (or position), 1 removes them all, 2 sets a position's price and
     * quantity, 3 reverses a position, 4 closes it, 5 opens one.
     */
    synchronized byte[] adjust(String[] p) {
        Robot r = of(p[0]).get(Integer.parseInt(p[1]));
        if (r == null) {
            return new byte[] {0x30};
        }
        int action = Integer.parseInt(p[2]);
        int index = Integer.parseInt(p[3]);
        boolean portfolio = p[4].equals("1");
        double price = p.length > 6 ? Double.parseDouble(p[5]) : 0;
        double qty = p.length > 6 ? Double.parseDouble(p[6]) : 0;
        List<Trade> list = portfolio ? r.positions : r.trades;
        Trade t = index >= 0 && index < list.size() ? list.get(index) : null;
        LocalDateTime now = LocalDateTime.now().withNano(0);
        switch (action) {
            case 0:
                if (t == null) {
                    return new byte[] {0x30};
                }
                list.remove(t);
                break;
            case 1:
                list.clear();
                break;
            case 2:
                if (t == null || !portfolio) {
                    return new byte[] {0x30};
                }
                t.entry = price > 0 ? price : t.entry;
                t.qty = qty > 0 ? qty : t.qty;
                break;
            case 3:
            case 4: {
                if (t == null || !portfolio) {
                    return new byte[] {0x30};
                }
                double exit = price > 0 ? price : last(t.symbol, t.entry);
                r.positions.remove(t);
                t.exit = exit;
                t.exitDate = now;
                t.exitReason = 0;
                r.trades.add(t);
                if (action == 3) {
                    Trade n = open(t.symbol, 1 - t.side, exit, t.qty, now);
                    r.positions.add(n);
                }
                break;
            }
            case 5: {
                if (p.length < 10) {
                    return new byte[] {0x30};
                }
                String symbol = p[7];
                int side = Integer.parseInt(p[8]) == 2 ? 1 : 0;
                LocalDateTime date = LocalDateTime.parse(p[9], DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                r.positions.add(open(symbol, side, price > 0 ? price : last(symbol, 0), qty, date));
                break;
            }
            default:
                return new byte[] {0x30};
        }
        return new byte[] {0x44};
    }

    private static Trade open(String symbol, int side, double price, double qty, LocalDateTime date) {
        Trade t = new Trade();
        t.symbol = symbol;
        t.side = side;
        t.exitReason = 0x05;
        t.entry = price;
        t.exit = price;
        t.qty = qty;
        t.entryDate = date;
        t.exitDate = date;
        return t;
    }

    /** SHR: a robot goes to the other user's robots, a backtest to his shared items; 10 done, 1 unknown user. */
    synchronized int share(String toUser, int kind, String object, boolean known) {
        if (!known) {
            return 1;
        }
        if (kind == 20) {
            save(toUser, "0!" + (object.contains("!") ? object.substring(object.indexOf('!') + 1) : object));
        } else {
            shared.computeIfAbsent(toUser, k -> new ArrayList<>()).add(object);
        }
        return 10;
    }
}
