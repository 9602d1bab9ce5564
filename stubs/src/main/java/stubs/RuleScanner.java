package stubs;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Server stand-in: the asset scan of SCANALARM, and the alarms that SAVEALARM keeps, evaluated
 * on the quotes at each STSALARM and fired into a list per account. It evaluates the rules of the client's alarm or
 * setup over each asset's history with the program's own rule classes (ChartSpec, Rule,
 * IndicatorConfig and the indicators, from SelsaTec.jar on the class path), so a rule means the
 * same on both sides. The classes are looked up at run time, so the stand-in builds without
 * them; without them every scan finds nothing.
 */
final class RuleScanner {

    private final MarketData market;
    /** Fired alarms of each account, in the client's schedule form "spec@ddMMyyHHmmss@price@ratio". */
    private final Map<String, List<String>> fired = new HashMap<>();
    /** Trigger state of each alarm ("account/id"): last result, last firing, candle of the last firing. */
    private final Map<String, Object[]> states = new HashMap<>();

    RuleScanner(MarketData market) {
        this.market = market;
    }

    /** A float as the client's fields write it: three decimals, 'c' for the point, 'n' for the minus. */
    private static String number(double value) {
        return String.format(Locale.ROOT, "%1.3f", value).replace(".", "c").replace("-", "n");
    }

    /**
     * STSALARM: evaluates the account's enabled alarms (the entries of the saved text
     * "settings@alarm|alarm|@setups@lastId") on each asset's bars of the alarm's period (a
     * breakout alarm: today's candle reaching a line of its drawing), and answers the fired
     * alarms from position known on, each followed by ';'. Trigger options come
     * from the alarm, or from the settings when it has none (repeat interval -1): arm before
     * firing (it must first evaluate false), once per candle, on the candle's close (the daily
     * candle closes with the asset's session: within the given seconds before it), and the
     * minimum interval in seconds.
     */
    synchronized byte[] status(String user, String cfg, int known) {
        List<String> list = fired.computeIfAbsent(user, k -> new ArrayList<>());
        String[] parts = cfg == null ? new String[0] : cfg.split("@");
        String[] settings = parts.length > 0 ? parts[0].split("!") : new String[0];
        if (parts.length > 1 && known >= 0) {
            for (String text : parts[1].split("\\|")) {
                try {
                    if (!text.isEmpty()) {
                        evaluate(user, text, settings, list);
                    }
                } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                    System.out.println("STSALARM: " + e);
                }
            }
        }
        StringBuilder reply = new StringBuilder();
        for (int i = Math.max(known, 0); i < list.size(); ++i) {
            reply.append(list.get(i)).append(';');
        }
        return reply.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static boolean setting(String[] settings, int i, boolean otherwise) {
        return settings.length > i && !settings[i].isEmpty() ? settings[i].equals("1") : otherwise;
    }

    private void evaluate(String user, String text, String[] settings, List<String> list) throws ReflectiveOperationException {
        Object spec = create(Class.forName("unnamed.ChartSpec"), new Class<?>[] {String.class}, text);
        MarketData.Asset asset = market.asset((String) field(spec, "name"));
        if (!(Boolean) field(spec, "enabled") || asset == null) {
            return;
        }
        List<MarketData.Bar> bars = barsOf(spec, asset);
        if (bars.isEmpty()) {
            return;
        }
        boolean own = (Integer) field(spec, "repeatInterval") != -1;
        boolean arm = own ? (Boolean) field(spec, "armBeforeTrigger") : setting(settings, 7, true);
        boolean oncePerCandle = own ? (Boolean) field(spec, "oncePerCandle") : setting(settings, 8, false);
        boolean onClose = own ? (Boolean) field(spec, "triggerOnClose") : setting(settings, 9, false);
        int beforeClose = own ? (Integer) field(spec, "secondsBeforeClose")
                : settings.length > 10 && !settings[10].isEmpty() ? Integer.parseInt(settings[10]) : 0;
        int toClose = market.sessionMinutes(asset)[1] * 60 - java.time.LocalTime.now().toSecondOfDay();
        int interval = own ? (Integer) field(spec, "repeatInterval")
                : settings.length > 6 && !settings[6].isEmpty() ? Integer.parseInt(settings[6]) : 60;
        String key = user + "/" + field(spec, "kind");
        Object[] state = states.get(key);
        boolean now = (Boolean) method(spec, "isSimple") ? broken(spec, bars.get(bars.size() - 1)) : holds(spec, asset, bars);
        MarketData.Bar last = bars.get(bars.size() - 1);
        boolean fire = now && (!arm || (state != null && !(Boolean) state[0]))
                && (state == null || state[1] == null || System.currentTimeMillis() - (Long) state[1] >= interval * 1000L)
                && (!oncePerCandle || state == null || !last.time.equals(state[2]))
                && (!onClose || toClose >= 0 && toClose <= beforeClose);
        if (fire) {
            double previous = bars.size() > 1 ? bars.get(bars.size() - 2).close : last.open;
            double ratio = previous != 0 ? (last.close - previous) * 100 / previous : 0;
            list.add(text + "@" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("ddMMyyHHmmss")) + "@"
                    + number(last.close) + "@" + number(ratio));
            state = new Object[] {now, System.currentTimeMillis(), last.time};
        } else {
            state = new Object[] {now, state != null ? state[1] : null, state != null ? state[2] : null};
        }
        states.put(key, state);
    }

    private static Object method(Object o, String name) throws ReflectiveOperationException {
        Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(o);
    }

    /**
     * A breakout alarm (its one rule holds the lines of a chart drawing, BreakoutDrawing): does the
     * candle reach one of the lines? A line with two dates is followed to the present moment.
     */
    private static boolean broken(Object spec, MarketData.Bar bar) throws ReflectiveOperationException {
        Object drawing = field(((List<?>) field(spec, "entries")).get(0), "leftIndicator");
        List<?> points = (List<?>) field(drawing, "points");
        for (int i = 0; points != null && i < points.size(); ++i) {
            Object p = points.get(i);
            double level = (Float) field(p, "y1");
            Calendar start = (Calendar) field(p, "startDate");
            Calendar end = (Calendar) field(p, "endDate");
            if (start != null && end != null && end.getTimeInMillis() != start.getTimeInMillis()) {
                level += ((Float) field(p, "y2") - level) * (System.currentTimeMillis() - start.getTimeInMillis())
                        / (end.getTimeInMillis() - start.getTimeInMillis());
            }
            if (bar.low <= level && level <= bar.high) {
                return true;
            }
        }
        return false;
    }

    /** CLEARALARM: forgets every fired alarm of the account. */
    synchronized void clear(String user) {
        fired.remove(user);
    }

    /** REMOVEALARM: forgets the fired alarm at that position. */
    synchronized void remove(String user, int index) {
        List<String> list = fired.get(user);
        if (list != null && index >= 0 && index < list.size()) {
            list.remove(index);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Object o, String name, Object value) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static Object create(Class<?> c, Class<?>[] types, Object... args) throws ReflectiveOperationException {
        Constructor<?> k = c.getDeclaredConstructor(types);
        k.setAccessible(true);
        return k.newInstance(args);
    }

    /**
     * The bars a rule set is evaluated on, by the period of its first rule: N-minute bars (the
     * 1-minute bars grouped) for an intraday period, else daily bars, today's included.
     */
    private List<MarketData.Bar> barsOf(Object spec, MarketData.Asset asset) throws ReflectiveOperationException {
        List<?> rules = (List<?>) field(spec, "entries");
        Object rule = rules != null && !rules.isEmpty() ? rules.get(0) : null;
        Method interval = Class.forName("unnamed.SeriesConfig").getDeclaredMethod("intervalMinutes", Class.forName("unnamed.TimeFrame"), int.class);
        interval.setAccessible(true);
        int minutes = rule == null ? 0 : (Integer) interval.invoke(null, field(rule, "periodicity"), field(rule, "customValue"));
        if (minutes <= 0) {
            return market.dailyBars(asset);
        }
        List<MarketData.Bar> list = new ArrayList<>();
        MarketData.Bar bar = null;
        for (MarketData.Bar b : market.bars(asset, "1", false)) {
            LocalDateTime slot = b.time.toLocalDate().atStartOfDay().plusMinutes((b.time.getHour() * 60 + b.time.getMinute()) / minutes * minutes);
            if (bar == null || !bar.time.equals(slot)) {
                bar = new MarketData.Bar();
                bar.time = slot;
                bar.open = b.open;
                bar.high = b.high;
                bar.low = b.low;
                list.add(bar);
            }
            bar.high = Math.max(bar.high, b.high);
            bar.low = Math.min(bar.low, b.low);
            bar.close = b.close;
            bar.qty += b.qty;
            bar.volume += b.volume;
            bar.trades += b.trades;
        }
        return list;
    }

    /** Does the rule set hold on the last bar of the asset? */
    private boolean holds(Object spec, MarketData.Asset asset, List<MarketData.Bar> bars) throws ReflectiveOperationException {
        Class<?> recordClass = Class.forName("unnamed.TradeRecord");
        Class<?> configClass = Class.forName("unnamed.IndicatorConfig");
        Class<?> timeFrame = Class.forName("unnamed.TimeFrame");
        ArrayList<Object> records = new ArrayList<>();
        float previous = 0;
        for (int i = 0; i < bars.size(); ++i) {
            MarketData.Bar b = bars.get(i);
            Object r = create(recordClass, new Class<?>[0]);
            set(r, "pos", i);
            set(r, "count", b.trades);
            set(r, "open", (float) b.high);
            set(r, "close", (float) b.low);
            set(r, "initialCapital", (float) b.open);
            set(r, "finalCapital", (float) b.close);
            set(r, "previousFinal", i == 0 ? (float) b.open : previous);
            set(r, "maxDrawdown", (float) b.volume);
            set(r, "extra", (float) b.qty);
            set(r, "date", GregorianCalendar.from(b.time.atZone(ZoneId.systemDefault())));
            previous = (float) b.close;
            records.add(r);
        }
        Object config = create(configClass, new Class<?>[0]);
        set(config, "entries", field(spec, "entries"));
        set(config, "flags", field(spec, "flags"));
        set(config, "mode", field(spec, "sequence"));
        Field constant = timeFrame.getDeclaredField("Diario");
        constant.setAccessible(true);
        Object period = constant.get(null);
        int custom = 0;
        List<?> rules = (List<?>) field(spec, "entries");
        if (rules != null && !rules.isEmpty()) {
            Object own = field(rules.get(0), "periodicity");
            period = own != null ? own : period;
            custom = (Integer) field(rules.get(0), "customValue");
        }
        Method evaluate = configClass.getDeclaredMethod("evaluate", String.class, timeFrame, int.class, boolean.class, ArrayList.class, boolean.class);
        evaluate.setAccessible(true);
        Object result = evaluate.invoke(config, asset.code, period, custom, false, records, true);
        if (result == null) {
            return false;
        }
        boolean[] flags = (boolean[]) field(result, "flags");
        return flags != null && flags.length > 0 && flags[flags.length - 1];
    }

    /** The assets of a target: a code, or "USR-<rank>-<rank>…" with hexadecimal ranks. */
    private List<MarketData.Asset> targets(String target) {
        List<MarketData.Asset> list = new ArrayList<>();
        if (target.startsWith("USR")) {
            for (String part : target.split("-")) {
                if (!part.equals("USR") && !part.isEmpty() && !part.startsWith("$")) {
                    int rank = Integer.parseInt(part, 16);
                    if (rank < market.assets.size()) {
                        list.add(market.assets.get(rank));
                    }
                }
            }
        } else {
            MarketData.Asset a = market.asset(target);
            if (a != null) {
                list.add(a);
            }
        }
        return list;
    }

    /** SCANALARM: the assets of the target whose last bar (of the rules' period) satisfies the rules. */
    byte[] scan(String specText, String target) {
        List<MarketData.Asset> hits = new ArrayList<>();
        try {
            Class<?> specClass = Class.forName("unnamed.ChartSpec");
            Object spec = create(specClass, new Class<?>[] {String.class}, specText);
            for (MarketData.Asset a : targets(target)) {
                List<MarketData.Bar> bars = barsOf(spec, a);
                if (!bars.isEmpty() && holds(spec, a, bars)) {
                    hits.add(a);
                }
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            System.out.println("SCANALARM: rule classes not usable (" + e + ")");
        }
        Wire w = new Wire().u16(hits.size());
        for (MarketData.Asset a : hits) {
            MarketData.Bar b = market.todayBar(a);
            double prev = market.previousClose(a);
            if (b == null) {
                List<MarketData.Bar> bars = market.dailyBars(a);
                b = bars.get(bars.size() - 1);
            }
            LocalDateTime when = market.lastTime(a);
            w.cstr(a.code).f32(b.high).f32(b.low).f32(b.open).f32(b.close).f32(prev).f32(b.volume).d6(when);
        }
        return w.toBytes();
    }
}
