/*
 * Every reply is computed from the files of one directory rather than from a live market, so the
 * book, the trades and the prices stay the same all day, and the files are only read again by
 * refresh once the date changes. Several quote fields, such as the auction quantity and the
 * theoretical price, are always written as zero.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Server stand-in: the market data read from the files of stubs/data/ (symbols, compositions,
 * brokers, trading hours, daily, 1-minute and 15-minute bars, the last session's trades, the offer book,
 * corporate events, news) and every market-data reply computed from them. The data's last
 * session is served as today's session; earlier sessions are served on the weekdays before it.
 */
final class MarketData {

    static final class Asset {
        int rank;
        String code;
        int kind;
        int lotCode;
        String group;
        double strike;
        LocalDate expiry;

        int lot() {
            int[] lots = {1, 5, 10, 100, 1000, 10000, 100000};
            return lots[Math.max(0, Math.min(lotCode, lots.length - 1))];
        }
    }

    static final class Bar {
        LocalDateTime time;
        double open, high, low, close, qty, volume;
        int trades;
    }

    static final class Tick {
        int sec;
        double price, qty;
        int buyer, seller, side;
    }

    static final class Level {
        int orders;
        double price, qty;
    }

    static final class News {
        int id, flags;
        LocalDateTime time;
        String headline, body;
    }

    static final class Event {
        String symbol;
        LocalDate date;
        double factor;
    }

    final Path dir;
    final List<Asset> assets = new ArrayList<>();
    final Map<String, Asset> byCode = new HashMap<>();
    final Map<String, List<String>> portfolios = new LinkedHashMap<>();
    final TreeMap<Integer, String> brokers = new TreeMap<>();
    String hours = "";
    final Map<String, List<Bar>> daily = new HashMap<>();
    final Map<String, List<Bar>> minute = new HashMap<>();
    final Map<String, List<Bar>> fifteen = new HashMap<>();
    final Map<String, List<Tick>> ticks = new HashMap<>();
    final Map<String, List<Level>> bids = new HashMap<>();
    final Map<String, List<Level>> asks = new HashMap<>();
    final List<Event> events = new ArrayList<>();
    final List<News> news = new ArrayList<>();
    LocalDate today;
    private LocalDate dataLast;
    private final List<LocalDate> dataSessions = new ArrayList<>();

    MarketData(Path dir) throws IOException {
        this.dir = dir;
        load();
    }

    /** Reloads the files when the day changes, so the last session is always today's. */
    synchronized void refresh() throws IOException {
        if (!LocalDate.now().equals(today)) {
            load();
        }
    }

    private List<String[]> rows(String file, String sep) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                list.add(line.split(sep, -1));
            }
        }
        return list;
    }

    private synchronized void load() throws IOException {
        assets.clear();
        byCode.clear();
        portfolios.clear();
        brokers.clear();
        daily.clear();
        minute.clear();
        fifteen.clear();
        ticks.clear();
        bids.clear();
        asks.clear();
        events.clear();
        news.clear();
        dataSessions.clear();
        today = LocalDate.now();

        Matcher m = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})").matcher(Files.readAllLines(dir.resolve("trades.csv")).get(0));
        dataLast = m.find() ? LocalDate.parse(m.group(1)) : today;

        for (String[] r : rows("symbols.csv", ";")) {
            Asset a = new Asset();
            a.rank = assets.size();
            a.code = r[0].trim();
            a.kind = Integer.parseInt(r[1].trim());
            a.lotCode = Integer.parseInt(r[2].trim());
            a.group = r[3].trim();
            a.strike = r.length > 4 && !r[4].isBlank() ? Double.parseDouble(r[4].trim()) : 0;
            a.expiry = r.length > 5 && !r[5].isBlank() ? LocalDate.parse(r[5].trim()) : null;
            assets.add(a);
            byCode.put(a.code, a);
        }
        for (String[] r : rows("portfolios.csv", ";")) {
            List<String> members = new ArrayList<>();
            for (String s : r[1].split(",")) {
                members.add(s.trim());
            }
            portfolios.put(r[0].trim(), members);
        }
        for (String[] r : rows("brokers.csv", ";")) {
            brokers.put(Integer.parseInt(r[0].trim()), r[1].trim());
        }
        List<String> hourLines = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve("hours.txt"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                hourLines.add(line.trim());
            }
        }
        hours = String.join("\r\n", hourLines);

        List<String[]> dailyRows = rows("daily.csv", ",");
        List<String[]> minuteRows = rows("minute.csv", ",");
        java.util.TreeSet<LocalDate> sessions = new java.util.TreeSet<>();
        for (String[] r : dailyRows) {
            sessions.add(LocalDate.parse(r[1]));
        }
        for (String[] r : minuteRows) {
            sessions.add(LocalDate.parse(r[1]));
        }
        sessions.add(dataLast);
        dataSessions.addAll(sessions);

        for (String[] r : dailyRows) {
            Bar b = bar(r, 2);
            b.time = served(LocalDate.parse(r[1])).atStartOfDay();
            daily.computeIfAbsent(r[0], k -> new ArrayList<>()).add(b);
        }
        for (String[] r : minuteRows) {
            Bar b = bar(r, 3);
            b.time = served(LocalDate.parse(r[1])).atTime(LocalTime.parse(r[2]));
            minute.computeIfAbsent(r[0], k -> new ArrayList<>()).add(b);
        }
        for (String[] r : rows("fifteen.csv", ",")) {
            Bar b = bar(r, 3);
            b.time = served(LocalDate.parse(r[1])).atTime(LocalTime.parse(r[2]));
            fifteen.computeIfAbsent(r[0], k -> new ArrayList<>()).add(b);
        }
        for (String[] r : rows("trades.csv", ",")) {
            Tick t = new Tick();
            t.sec = LocalTime.parse(r[1]).toSecondOfDay();
            t.price = Double.parseDouble(r[2]);
            t.qty = Double.parseDouble(r[3]);
            t.buyer = Integer.parseInt(r[4]);
            t.seller = Integer.parseInt(r[5]);
            t.side = Integer.parseInt(r[6]);
            ticks.computeIfAbsent(r[0], k -> new ArrayList<>()).add(t);
        }
        for (List<Tick> list : ticks.values()) {
            list.sort(Comparator.comparingInt(t -> t.sec));
        }
        for (String[] r : rows("book.csv", ",")) {
            Level l = new Level();
            l.orders = Integer.parseInt(r[2]);
            l.price = Double.parseDouble(r[3]);
            l.qty = Double.parseDouble(r[4]);
            (r[1].equals("B") ? bids : asks).computeIfAbsent(r[0], k -> new ArrayList<>()).add(l);
        }
        for (List<Level> list : bids.values()) {
            list.sort((x, y) -> Double.compare(y.price, x.price));
        }
        for (List<Level> list : asks.values()) {
            list.sort((x, y) -> Double.compare(x.price, y.price));
        }
        for (String[] r : rows("events.csv", ";")) {
            Event e = new Event();
            e.symbol = r[0].trim();
            e.date = served(LocalDate.parse(r[1].trim()));
            e.factor = Double.parseDouble(r[2].trim());
            events.add(e);
        }
        for (String[] r : rows("news.csv", ";")) {
            News n = new News();
            n.id = Integer.parseInt(r[0].trim());
            n.time = served(LocalDate.parse(r[1].trim())).atTime(LocalTime.parse(r[2].trim()));
            n.flags = Integer.parseInt(r[3].trim());
            n.headline = r[4].trim();
            n.body = r[5].trim();
            news.add(n);
        }
        news.sort(Comparator.comparingInt(n -> n.id));
        for (Asset a : assets) {
            if (a.expiry != null) {
                a.expiry = served(a.expiry);
            }
        }
    }

    private static Bar bar(String[] r, int from) {
        Bar b = new Bar();
        b.open = Double.parseDouble(r[from]);
        b.high = Double.parseDouble(r[from + 1]);
        b.low = Double.parseDouble(r[from + 2]);
        b.close = Double.parseDouble(r[from + 3]);
        b.qty = Double.parseDouble(r[from + 4]);
        b.trades = Integer.parseInt(r[from + 5]);
        b.volume = Double.parseDouble(r[from + 6]);
        return b;
    }

    /**
     * The date on which a date of the data is served: a session of the data keeps its distance in
     * sessions from the last one (weekdays back from today); any other date keeps its distance in
     * days from the last session.
     */
    LocalDate served(LocalDate d) {
        int idx = Collections.binarySearch(dataSessions, d);
        if (idx < 0) {
            return today.plusDays(ChronoUnit.DAYS.between(dataLast, d));
        }
        LocalDate s = today;
        for (int k = dataSessions.size() - 1 - idx; k > 0; ) {
            s = s.minusDays(1);
            if (s.getDayOfWeek() != DayOfWeek.SATURDAY && s.getDayOfWeek() != DayOfWeek.SUNDAY) {
                --k;
            }
        }
        return s;
    }

    // ---- lookups ---------------------------------------------------------------------------

    /** The asset of a code, also by its display name (futures: WIN for WINFUT) and without "_R". */
    Asset asset(String code) {
        if (code == null) {
            return null;
        }
        if (code.contains("_R")) {
            code = code.substring(0, code.indexOf("_R"));
        }
        Asset a = byCode.get(code);
        if (a == null) {
            a = byCode.get(code + "FUT");
        }
        return a;
    }

    private double volumeFactor(Asset a) {
        return a.kind == 5 ? 0.2 : 1.0;
    }

    List<Tick> ticksOf(Asset a) {
        return ticks.getOrDefault(a.code, Collections.emptyList());
    }

    /** Trades of today that really traded (index points carry no quantity). */
    private int tradeCount(List<Tick> list) {
        int n = 0;
        for (Tick t : list) {
            if (t.qty > 0) {
                ++n;
            }
        }
        return n;
    }

    double previousClose(Asset a) {
        List<Bar> d = daily.get(a.code);
        return d == null || d.isEmpty() ? 0 : d.get(d.size() - 1).close;
    }

    double lastPrice(Asset a) {
        List<Tick> list = ticksOf(a);
        return list.isEmpty() ? previousClose(a) : list.get(list.size() - 1).price;
    }

    double bestBid(Asset a) {
        List<Level> l = bids.get(a.code);
        return l == null || l.isEmpty() ? 0 : l.get(0).price;
    }

    double bestAsk(Asset a) {
        List<Level> l = asks.get(a.code);
        return l == null || l.isEmpty() ? 0 : l.get(0).price;
    }

    /** Today's bar of an asset, from its trades. */
    Bar todayBar(Asset a) {
        List<Tick> list = ticksOf(a);
        if (list.isEmpty()) {
            return null;
        }
        Bar b = aggregateTicks(list, 0, list.size(), a);
        b.time = today.atStartOfDay();
        return b;
    }

    private Bar aggregateTicks(List<Tick> list, int from, int to, Asset a) {
        Bar b = new Bar();
        b.open = list.get(from).price;
        b.high = b.open;
        b.low = b.open;
        for (int i = from; i < to; ++i) {
            Tick t = list.get(i);
            b.high = Math.max(b.high, t.price);
            b.low = Math.min(b.low, t.price);
            b.close = t.price;
            b.qty += t.qty;
            b.volume += t.qty * t.price * volumeFactor(a);
            if (t.qty > 0) {
                ++b.trades;
            }
        }
        b.time = today.atTime(LocalTime.ofSecondOfDay(list.get(to - 1).sec));
        return b;
    }

    private static Bar merge(List<Bar> bars, LocalDateTime time) {
        Bar b = new Bar();
        b.time = time;
        b.open = bars.get(0).open;
        b.high = bars.get(0).high;
        b.low = bars.get(0).low;
        for (Bar x : bars) {
            b.high = Math.max(b.high, x.high);
            b.low = Math.min(b.low, x.low);
            b.close = x.close;
            b.qty += x.qty;
            b.volume += x.volume;
            b.trades += x.trades;
        }
        return b;
    }

    /** Daily bars, today's included. */
    List<Bar> dailyBars(Asset a) {
        List<Bar> list = new ArrayList<>(daily.getOrDefault(a.code, Collections.emptyList()));
        Bar t = todayBar(a);
        if (t != null) {
            list.add(t);
        }
        return list;
    }

    /** 1-minute bars of today, from the trades. */
    List<Bar> todayMinutes(Asset a) {
        List<Bar> list = new ArrayList<>();
        List<Tick> ts = ticksOf(a);
        int from = 0;
        for (int i = 1; i <= ts.size(); ++i) {
            if (i == ts.size() || ts.get(i).sec / 60 != ts.get(from).sec / 60) {
                Bar b = aggregateTicks(ts, from, i, a);
                b.time = today.atTime(LocalTime.ofSecondOfDay(ts.get(from).sec / 60 * 60));
                list.add(b);
                from = i;
            }
        }
        return list;
    }

    /** Bars of the period code of the protocol: D daily, 1 one minute, F fifteen minutes, T ticks, U/V/W 10/100/1000 ticks. */
    List<Bar> bars(Asset a, String code, boolean todayOnly) {
        switch (code) {
            case "D":
                return todayOnly ? single(todayBar(a)) : dailyBars(a);
            case "1": {
                List<Bar> list = todayOnly ? new ArrayList<>() : new ArrayList<>(minute.getOrDefault(a.code, Collections.emptyList()));
                list.addAll(todayMinutes(a));
                return list;
            }
            case "F": {
                List<Bar> ones = bars(a, "1", todayOnly);
                List<Bar> list = todayOnly ? new ArrayList<>() : new ArrayList<>(fifteen.getOrDefault(a.code, Collections.emptyList()));
                List<Bar> group = new ArrayList<>();
                LocalDateTime slot = null;
                for (Bar b : ones) {
                    LocalDateTime s = b.time.withMinute(b.time.getMinute() / 15 * 15);
                    if (slot != null && !s.equals(slot)) {
                        list.add(merge(group, slot));
                        group.clear();
                    }
                    slot = s;
                    group.add(b);
                }
                if (!group.isEmpty()) {
                    list.add(merge(group, slot));
                }
                return list;
            }
            default: {
                int n = code.equals("U") ? 10 : code.equals("V") ? 100 : code.equals("W") ? 1000 : 1;
                List<Tick> ts = ticksOf(a);
                List<Bar> list = new ArrayList<>();
                for (int i = 0; i < ts.size(); i += n) {
                    list.add(aggregateTicks(ts, i, Math.min(ts.size(), i + n), a));
                }
                return list;
            }
        }
    }

    /**
     * Bars of "&lt;index&gt;ADVDEC": at each bar of the index, the members that rose minus those that
     * fell since the index's bar before (as close and as quantity); the members that rose as volume
     * and those that fell as trades (the client's breadth indicators read them there).
     */
    private List<Bar> advanceDecline(String group, String code, boolean todayOnly) {
        List<Bar> base = bars(byCode.get(group), code, todayOnly);
        List<List<Bar>> members = new ArrayList<>();
        for (String m : portfolios.get(group)) {
            members.add(bars(byCode.get(m), code, todayOnly));
        }
        List<Bar> list = new ArrayList<>();
        for (int i = 0; i < base.size(); ++i) {
            int net = 0;
            int advances = 0;
            int declines = 0;
            for (List<Bar> mb : members) {
                double now = closeAt(mb, base.get(i).time);
                double before = i > 0 ? closeAt(mb, base.get(i - 1).time) : now;
                net += (int) Math.signum(now - before);
                advances += now > before ? 1 : 0;
                declines += now < before ? 1 : 0;
            }
            Bar b = new Bar();
            b.time = base.get(i).time;
            b.open = net;
            b.high = net;
            b.low = net;
            b.close = net;
            b.qty = net;
            b.volume = advances;
            b.trades = declines;
            list.add(b);
        }
        return list;
    }

    private static double closeAt(List<Bar> bars, LocalDateTime time) {
        double close = 0;
        for (Bar b : bars) {
            if (b.time.isAfter(time)) {
                break;
            }
            close = b.close;
        }
        return close;
    }

    /** The bars of a symbol, an index's "ADVDEC" series included. */
    private List<Bar> barsOf(String symbol, String code, boolean todayOnly) {
        String plain = symbol.contains("_R") ? symbol.substring(0, symbol.indexOf("_R")) : symbol;
        if (plain.endsWith("ADVDEC") && portfolios.containsKey(plain.substring(0, plain.length() - 6))) {
            return advanceDecline(plain.substring(0, plain.length() - 6), code, todayOnly);
        }
        Asset a = asset(symbol);
        if (a != null && symbol.contains("_R")) {
            return renko(a, symbol.substring(symbol.indexOf("_R") + 2), todayOnly);
        }
        return a == null ? new ArrayList<>() : bars(a, code, todayOnly);
    }

    /**
     * Renko bricks of a "_R" symbol ("PETR4_R10", "PETR4_R10_P"): n price ticks a brick, made from
     * the one-minute closes; with "_P" a brick keeps the high and low reached while it formed.
     */
    private List<Bar> renko(Asset a, String spec, boolean todayOnly) {
        boolean shadows = spec.endsWith("_P");
        int n = Integer.parseInt(shadows ? spec.substring(0, spec.length() - 2) : spec);
        List<Bar> ones = bars(a, "1", false);
        List<Bar> list = new ArrayList<>();
        if (ones.isEmpty() || n <= 0) {
            return list;
        }
        double box = n * (ones.get(0).close >= 1000 ? 1 : 0.01);
        double low = Math.floor(ones.get(0).close / box) * box;
        double high = low + box;
        Bar acc = new Bar();
        acc.high = high;
        acc.low = low;
        for (Bar b : ones) {
            acc.high = Math.max(acc.high, b.high);
            acc.low = Math.min(acc.low, b.low);
            acc.qty += b.qty;
            acc.volume += b.volume;
            acc.trades += b.trades;
            while (b.close >= high + box || b.close <= low - box) {
                boolean up = b.close >= high + box;
                Bar brick = new Bar();
                brick.time = b.time;
                brick.open = up ? high : low;
                brick.close = up ? high + box : low - box;
                brick.high = shadows ? Math.max(acc.high, Math.max(brick.open, brick.close)) : Math.max(brick.open, brick.close);
                brick.low = shadows ? Math.min(acc.low, Math.min(brick.open, brick.close)) : Math.min(brick.open, brick.close);
                brick.qty = acc.qty;
                brick.volume = acc.volume;
                brick.trades = acc.trades;
                if (!todayOnly || b.time.toLocalDate().equals(today)) {
                    list.add(brick);
                }
                low = Math.min(brick.open, brick.close);
                high = Math.max(brick.open, brick.close);
                acc = new Bar();
                acc.high = high;
                acc.low = low;
            }
        }
        return list;
    }

    private static List<Bar> single(Bar b) {
        List<Bar> list = new ArrayList<>();
        if (b != null) {
            list.add(b);
        }
        return list;
    }

    // ---- replies ---------------------------------------------------------------------------

    /** STOCKLIST: the symbol table, gzip-compressed, followed by the session key. */
    byte[] stockList(int sessionKey) throws IOException {
        Wire w = new Wire().u16(assets.size());
        LocalDate yearStart = today.withDayOfYear(1);
        LocalDate monthStart = today.withDayOfMonth(1);
        LocalDate weekStart = today.with(DayOfWeek.MONDAY);
        for (Asset a : assets) {
            w.f32(closeBefore(a, yearStart)).f32(closeBefore(a, monthStart)).f32(closeBefore(a, weekStart));
            w.u8(a.kind).u8(a.lotCode).cstr(a.code).cstr(a.group);
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(w.toBytes());
        }
        return new Wire().bytes(zipped.toByteArray()).i32(sessionKey).toBytes();
    }

    private double closeBefore(Asset a, LocalDate day) {
        double close = 0;
        List<Bar> list = daily.getOrDefault(a.code, Collections.emptyList());
        for (Bar b : list) {
            if (b.time.toLocalDate().isBefore(day)) {
                close = b.close;
            }
        }
        return close == 0 && !list.isEmpty() ? list.get(0).open : close;
    }

    byte[] portfolioList() {
        Wire w = new Wire().u16(portfolios.size());
        for (Map.Entry<String, List<String>> e : portfolios.entrySet()) {
            w.u16(byCode.get(e.getKey()).rank).u16(e.getValue().size());
            for (String s : e.getValue()) {
                w.u16(byCode.get(s).rank);
            }
        }
        return w.toBytes();
    }

    byte[] playerList() {
        Wire w = new Wire().u16(brokers.size());
        for (Map.Entry<Integer, String> e : brokers.entrySet()) {
            w.u8(0).u16(e.getKey()).cstr(e.getValue());
        }
        return w.toBytes();
    }

    byte[] tradingHours() {
        return hours.getBytes(StandardCharsets.UTF_8);
    }

    /** The session window of an asset, in minutes of the day, from the trading-hours text. */
    int[] sessionMinutes(Asset a) {
        int[] span = {10 * 60, 17 * 60};
        for (String line : hours.split("\r\n")) {
            String[] kv = line.split("=");
            if (kv.length < 2) {
                continue;
            }
            String[] p = kv[1].split(",");
            if (kv[0].equals(a.kind == 5 ? "GERAL-BMF" : "GERAL-BOV")) {
                span = new int[] {minutes(p[0]), minutes(p[1])};
            } else if (kv[0].equals("BMF") && a.code.startsWith(p[0])) {
                span = new int[] {minutes(p[1]), minutes(p[2])};
            }
        }
        return span;
    }

    private static int minutes(String hhmm) {
        return LocalTime.parse(hhmm.trim()).toSecondOfDay() / 60;
    }

    /** QUOTES: every field of each asset, computed from today's trades and the book. */
    byte[] quotes(Collection<Asset> list) {
        Wire w = new Wire().u16(list.size());
        int now = LocalTime.now().toSecondOfDay() / 60;
        for (Asset a : list) {
            List<Tick> ts = ticksOf(a);
            Bar day = todayBar(a);
            double prev = previousClose(a);
            Tick last = ts.isEmpty() ? null : ts.get(ts.size() - 1);
            List<Level> b = bids.getOrDefault(a.code, Collections.emptyList());
            List<Level> s = asks.getOrDefault(a.code, Collections.emptyList());
            boolean derivative = a.kind == 2 || a.kind == 5;
            // not traded today: the day of its last trade, or no date when it never traded
            List<Bar> history = daily.get(a.code);
            LocalDate traded = last != null ? today : history != null ? history.get(history.size() - 1).time.toLocalDate() : null;
            w.u16(a.rank).i32((derivative ? 0xFFFFFFFF : 0x00FFFFFF) & (traded != null ? -1 : ~0x100));
            w.f32(day != null ? day.high : prev).f32(day != null ? day.low : prev).f32(day != null ? day.open : prev);
            w.f32(lastPrice(a)).f32(prev).f32(day != null ? day.volume : 0).i32(tradeCount(ts)).f32(day != null ? day.qty : 0);
            int lastSec = last != null ? last.sec : 0;
            if (traded != null) {
                w.d3(traded).t6h(lastSec);
            }
            w.d3(today).t6h(lastSec);
            w.f32(0);                                                   // theoretical (auction) quantity
            w.f32(s.isEmpty() ? 0 : s.get(0).qty).f32(b.isEmpty() ? 0 : b.get(0).qty);
            w.f32(last != null ? last.qty : 0);
            w.f32(bestAsk(a)).f32(bestBid(a));
            w.u16(last != null ? last.buyer : 0).u16(last != null ? last.buyer : 0);
            w.u16(last != null ? last.seller : 0).u16(last != null ? last.seller : 0);
            w.f32(0).f32(bestAsk(a));                                   // theoretical price, ask
            int[] span = sessionMinutes(a);
            w.u8(now >= span[0] && now <= span[1] ? 1 : 7).u8(0);   // phase (open or closed), trading status
            if (derivative) {
                w.u8(0);
                w.f32(openInterest(a));                                 // open interest ("Contratos")
                w.f32(a.kind == 2 ? a.strike : 0);                      // strike ("Preço exercício")
                w.f32(b.isEmpty() ? 0 : b.get(0).qty).f32(s.isEmpty() ? 0 : s.get(0).qty);
                LocalDate expiry = a.expiry != null ? a.expiry : today;
                w.u16((int) ChronoUnit.DAYS.between(today, expiry)).u16(businessDays(expiry)); // days, business days to expiry
                w.d3(expiry);
            }
            w.t6h(span[1] * 60);
        }
        return w.toBytes();
    }

    /** Weekdays after today up to the date. */
    private int businessDays(LocalDate to) {
        int n = 0;
        for (LocalDate d = today.plusDays(1); !d.isAfter(to); d = d.plusDays(1)) {
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                ++n;
            }
        }
        return n;
    }

    private double openInterest(Asset a) {
        double oi = 0;
        for (Bar b : daily.getOrDefault(a.code, Collections.emptyList())) {
            oi = oi * 0.9 + b.qty * 0.1;
        }
        return Math.round(oi);
    }

    /** STKDATF: the bars of a period; the first record also carries the close before it. */
    byte[] history(String code, String symbol) {
        Asset a = asset(symbol);
        List<Bar> list = barsOf(symbol, code, false);
        boolean ticksOnly = code.equals("T") && !symbol.contains("_R");
        boolean advdec = symbol.endsWith("ADVDEC");
        Wire w = new Wire().i32(list.size());
        for (int i = 0; i < list.size(); ++i) {
            Bar b = list.get(i);
            double qty = advdec && b.qty < 0 ? 100000 - b.qty : b.qty;
            if (ticksOnly) {
                w.f32(qty).f32(b.close);
            } else {
                w.i32(b.trades).f32(qty).f32(b.high).f32(b.low).f32(b.open).f32(b.close).f32(b.volume);
            }
            if (i == 0) {
                w.f32(a != null ? closeBefore(a, b.time.toLocalDate()) : b.open);
            }
            w.d3(b.time.toLocalDate());
            if (!code.equals("D")) {
                w.u8(b.time.getHour()).u8(b.time.getMinute()).u8(b.time.getSecond());
            }
        }
        return w.toBytes();
    }

    /** STKINT: today's bars from a minute of the day on. */
    byte[] intraday(String code, String symbol, int fromMinute) {
        Asset a = asset(symbol);
        boolean dated = symbol.contains("_R");
        List<Bar> list = new ArrayList<>();
        for (Bar b : barsOf(symbol, code.equals("D") ? "1" : code, true)) {
            if (b.time.getHour() * 60 + b.time.getMinute() >= fromMinute) {
                list.add(b);
            }
        }
        Wire w = new Wire().u16(list.size());
        double prev = a != null ? previousClose(a) : 0;
        for (Bar b : list) {
            w.i32(b.trades).f32(symbol.endsWith("ADVDEC") && b.qty < 0 ? 100000 - b.qty : b.qty).f32(b.high).f32(b.low).f32(b.open).f32(b.close).f32(prev).f32(b.volume);
            if (dated) {
                w.d3(b.time.toLocalDate());
            }
            w.t2h(b.time.toLocalTime().toSecondOfDay());
            prev = b.close;
        }
        return w.toBytes();
    }

    /** STOCKDAY: today's daily bar. */
    byte[] stockDay(String symbol) {
        Asset a = asset(symbol);
        Bar b = a == null ? null : todayBar(a);
        if (b == null) {
            return new byte[] {0};
        }
        return new Wire().i32(b.trades).f32(b.qty).f32(b.high).f32(b.low).f32(b.open).f32(b.close).f32(b.volume).d3(today).toBytes();
    }

    /**
     * BOOK: always the full book, one row per order (u16 broker code, price, quantity): the sell
     * side (A), then the buy side (B), as the client's book window reads them. Each level's orders
     * share its quantity and take the broker codes in turn.
     */
    byte[] book(String symbol) {
        Asset a = asset(symbol);
        List<Level> b = a == null ? Collections.emptyList() : bids.getOrDefault(a.code, Collections.emptyList());
        List<Level> s = a == null ? Collections.emptyList() : asks.getOrDefault(a.code, Collections.emptyList());
        Wire w = new Wire().u8(1).u16(orderCount(s)).u16(orderCount(b)).u8(0).u8(0).u8(0);
        bookOrders(w, s);
        bookOrders(w, b);
        return w.toBytes();
    }

    private static int orderCount(List<Level> side) {
        int n = 0;
        for (Level l : side) {
            n += l.orders;
        }
        return n;
    }

    private void bookOrders(Wire w, List<Level> side) {
        Integer[] codes = brokers.keySet().toArray(new Integer[0]);
        int k = 0;
        for (Level l : side) {
            for (int i = 0; i < l.orders; i++, k++) {
                w.u16(codes.length == 0 ? 0 : codes[k % codes.length]).f32(l.price).f32(l.qty / l.orders);
            }
        }
    }

    /** TRADESAGR: today's trades after the first n, without lookup tables. */
    byte[] trades(String symbol, int held) {
        Asset a = asset(symbol);
        List<Tick> list = new ArrayList<>();
        if (a != null) {
            for (Tick t : ticksOf(a)) {
                if (t.qty > 0) {
                    list.add(t);
                }
            }
        }
        List<Tick> rest = held < list.size() ? list.subList(Math.max(0, held), list.size()) : Collections.emptyList();
        Wire w = new Wire().i32(rest.size()).u8(0).u8(0).u8(0);
        for (Tick t : rest) {
            w.t6h(t.sec).f32(t.price).f32(t.qty).u16(t.buyer).u16(t.seller).u8(t.side);
        }
        return w.toBytes();
    }

    /**
     * NEWSLIST: the items after startId, of the sources that the flags ask for (bit 0 Bovespa,
     * bit 1 BMF), those that contain one of the ';'-separated words of the query.
     */
    byte[] newsList(int startId, int flags, String query) {
        List<News> list = new ArrayList<>();
        for (News n : news) {
            if (n.id > startId && (n.flags & flags) != 0 && matches(n, query)) {
                list.add(n);
            }
        }
        Wire w = new Wire().u16(list.size());
        for (News n : list) {
            w.i32(n.id).u8(n.flags).d3(n.time.toLocalDate()).t6h(n.time.toLocalTime().toSecondOfDay()).u8(0);
            w.cstr(n.headline).u8(0);
        }
        return w.toBytes();
    }

    private static boolean matches(News n, String query) {
        if (query == null || query.isBlank()) {
            return true;
        }
        String text = (n.headline + " " + n.body).toLowerCase(Locale.ROOT);
        for (String word : query.split(";")) {
            if (!word.isBlank() && text.contains(word.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    byte[] newsBody(int id) {
        for (News n : news) {
            if (n.id == id) {
                return n.body.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return "-".getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * MARKETOVERVIEW: for each category (stocks, options, forward, indexes, futures, odd lots) the
     * rankings of today: gainers, losers, most traded, largest volume, largest quantity.
     */
    byte[] overview() {
        int[] kinds = {1, 2, 3, 4, 5, 8};
        Wire head = new Wire();
        Wire body = new Wire();
        for (int kind : kinds) {
            List<Asset> list = new ArrayList<>();
            for (Asset a : assets) {
                if (a.kind == kind && todayBar(a) != null) {
                    list.add(a);
                }
            }
            head.u8(list.size());
            if (list.isEmpty()) {
                continue;
            }
            List<Asset> up = new ArrayList<>(list);
            up.sort(Comparator.comparingDouble(a -> -change(a)));
            List<Asset> down = new ArrayList<>(list);
            down.sort(Comparator.comparingDouble(a -> change(a)));
            List<Asset> traded = new ArrayList<>(list);
            traded.sort(Comparator.comparingInt(a -> -todayBar(a).trades));
            List<Asset> volume = new ArrayList<>(list);
            volume.sort(Comparator.comparingDouble(a -> -todayBar(a).volume));
            List<Asset> qty = new ArrayList<>(list);
            qty.sort(Comparator.comparingDouble(a -> -todayBar(a).qty));
            body.u8(list.size()).u8(list.size()).u8(list.size()).u8(list.size()).u8(list.size());
            for (Asset a : up) {
                body.cstr(a.code).f32(lastPrice(a)).f32(previousClose(a)).d5(lastTime(a));
            }
            for (Asset a : down) {
                body.cstr(a.code).f32(lastPrice(a)).f32(previousClose(a)).d5(lastTime(a));
            }
            for (Asset a : traded) {
                body.cstr(a.code).i32(todayBar(a).trades).d5(lastTime(a));
            }
            for (Asset a : volume) {
                body.cstr(a.code).f32(todayBar(a).volume).d5(lastTime(a));
            }
            for (Asset a : qty) {
                body.cstr(a.code).f32(todayBar(a).qty).d5(lastTime(a));
            }
        }
        return head.bytes(body.toBytes()).toBytes();
    }

    private double change(Asset a) {
        double prev = previousClose(a);
        return prev == 0 ? 0 : lastPrice(a) / prev - 1;
    }

    LocalDateTime lastTime(Asset a) {
        List<Tick> ts = ticksOf(a);
        return ts.isEmpty() ? today.atStartOfDay() : today.atTime(LocalTime.ofSecondOfDay(ts.get(ts.size() - 1).sec));
    }

    /** PROVENTOS: each event with the close before it and that close times the factor. */
    byte[] dividends() {
        Map<String, List<Event>> bySymbol = new LinkedHashMap<>();
        for (Event e : events) {
            bySymbol.computeIfAbsent(e.symbol, k -> new ArrayList<>()).add(e);
        }
        Wire w = new Wire().u16(bySymbol.size());
        for (Map.Entry<String, List<Event>> entry : bySymbol.entrySet()) {
            w.cstr(entry.getKey()).u16(entry.getValue().size());
            for (Event e : entry.getValue()) {
                double before = closeBefore(byCode.get(e.symbol), e.date);
                w.d3(e.date).f32(e.factor).f32(before * e.factor).f32(before);
            }
        }
        return w.toBytes();
    }
}
