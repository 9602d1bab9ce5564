package stubs;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Server stand-in: the asset scan of SCANALARM. It evaluates the rules of the client's alarm or
 * setup over each asset's history with the program's own rule classes (ChartSpec, Rule,
 * IndicatorConfig and the indicators, from SelsaTec.jar on the class path), so a rule means the
 * same on both sides. The classes are looked up at run time, so the stand-in builds without
 * them; without them every scan finds nothing.
 */
final class RuleScanner {

    private final MarketData market;

    RuleScanner(MarketData market) {
        this.market = market;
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
        Object daily = constant.get(null);
        Method evaluate = configClass.getDeclaredMethod("evaluate", String.class, timeFrame, int.class, boolean.class, ArrayList.class, boolean.class);
        evaluate.setAccessible(true);
        Object result = evaluate.invoke(config, asset.code, daily, 0, false, records, true);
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

    /** SCANALARM: the assets of the target whose last daily bar satisfies the rules. */
    byte[] scan(String specText, String target) {
        List<MarketData.Asset> hits = new ArrayList<>();
        try {
            Class<?> specClass = Class.forName("unnamed.ChartSpec");
            Object spec = create(specClass, new Class<?>[] {String.class}, specText);
            for (MarketData.Asset a : targets(target)) {
                List<MarketData.Bar> bars = market.dailyBars(a);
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
