/*
 * Models one chart alert: a kind, name, date with sequence number, description, list of Rule
 * entries and optional suffix, group, flag and repeat settings. The String constructor parses the
 * '+'-separated text that toString writes, so a spec can be stored and restored as one line.
 * Equality and hashing use a cached key of name, sequence, description and the rules' text, and
 * the setters clear that cache so it is rebuilt. compareTo instead orders by the full serialized
 * text. Because toString may rewrite the repeat settings of a simple spec, printing or comparing
 * one can change its fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

final class ChartSpec implements Comparable {
    String name = "";
    String description = "";
    String suffix = "";
    String extra = "";
    Calendar date = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    int kind = 0;
    int groupIndex = 0;
    int sequence = 0;
    boolean enabled = true;
    float weight = 0.0F;
    float ratio = 0.0F;
    /**
     * Flags from the "+C*" section, one per character; null when the section is missing or
     * malformed.
     */
    boolean[] flags = null;
    /**
     * Rule objects in order; this order feeds the equality key, the joined description and the
     * serialized text.
     */
    ArrayList entries = null;
    /**
     * Key used by equals and hashCode; null until first built, and reset by each setter and by
     * addEntry when it adds a rule.
     */
    private String cachedKey = null;
    String comment = null;
    String note = null;
    boolean armBeforeTrigger = true;
    boolean oncePerCandle = false;
    boolean triggerOnClose = false;
    int secondsBeforeClose = 0;
    /**
     * -1 leaves the "+R*" section out of toString, unless isSimple fills it in.
     */
    int repeatInterval = -1;

    ChartSpec() {
    }

    // Parses the serialized form produced by toString(); optional sections
    // "+R*", "+C*", "+G*" and "+S*" are stripped off before the main fields.
    ChartSpec(String input) {
        // Any failure outside the guarded sections, such as a non-numeric kind, ends parsing
        // quietly, keeping the fields already set and defaults for the rest.
        try {
            if (input != null) {
                int pos = -1;
                String spec;
                String[] tokens;
                // Each section runs from its marker to the end of the input. toString writes them
                // as S*, G*, C*, R*, so cutting them in reverse order removes one section at a
                // time and leaves the earlier ones intact.
                if ((pos = input.indexOf("+R*")) != -1) {
                    spec = input.substring(pos);
                    input = input.replace(spec, "");

                    try {
                        spec = spec.replace("+R*", "");
                        // For example, "101*0*2" sets armBeforeTrigger and triggerOnClose true and
                        // oncePerCandle false, with secondsBeforeClose 0 and repeatInterval 2. The
                        // three flag characters must all be present.
                        tokens = spec.replace("*", "@").split("@");
                        if (tokens.length >= 3) {
                            if (tokens[0].charAt(0) == '1') {
                                armBeforeTrigger = true;
                            } else {
                                armBeforeTrigger = false;
                            }

                            if (tokens[0].charAt(1) == '1') {
                                oncePerCandle = true;
                            } else {
                                oncePerCandle = false;
                            }

                            if (tokens[0].charAt(2) == '1') {
                                triggerOnClose = true;
                            } else {
                                triggerOnClose = false;
                            }

                            secondsBeforeClose = Integer.parseInt(tokens[1]);
                            repeatInterval = Integer.parseInt(tokens[2]);
                        }
                    } catch (Exception ex) {
                        armBeforeTrigger = true;
                        oncePerCandle = false;
                        triggerOnClose = false;
                        secondsBeforeClose = 0;
                        repeatInterval = -1;
                    }
                }

                if ((pos = input.indexOf("+C*")) != -1) {
                    spec = input.substring(pos);
                    input = input.replace(spec, "");

                    try {
                        spec = spec.replace("+C*", "");
                        if (spec.length() >= 5) {
                            flags = new boolean[8];
                            flags[5] = false;
                            flags[6] = false;
                            flags[7] = false;

                            // Characters map to slots by position: "10110" sets slots 0, 2 and 3.
                            // Slots past the text stay false, and text longer than eight
                            // characters overflows the array and ends in the catch with flags
                            // null.
                            for (int i = 0; i < spec.length(); ++i) {
                                if (spec.charAt(i) == '1') {
                                    flags[i] = true;
                                } else {
                                    flags[i] = false;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        flags = null;
                    }
                }

                if ((pos = input.indexOf("+G*")) != -1) {
                    spec = input.substring(pos);
                    input = input.replace(spec, "");
                    try {
                        // spec still starts with "+G*", so index 3 is the single group digit and
                        // anything from index 4 on is the encoded extra text.
                        if (spec.length() > 3) {
                            groupIndex = Integer.parseInt(spec.substring(3, 4));
                        }

                        if (spec.length() > 4) {
                            extra = UiUtils.decode(spec.substring(4));
                        }
                    } catch (Exception ex) {
                        groupIndex = 0;
                        extra = "";
                    }
                }

                if ((pos = input.indexOf("+S*")) != -1) {
                    spec = input.substring(pos);
                    input = input.replace(spec, "");
                    // The suffix is everything after the marker, kept as is without decoding.
                    suffix = spec.replace("+S*", "");
                }

                // A leading "D*" marks a disabled spec.
                if (input.startsWith("D*")) {
                    enabled = false;
                    input = input.replace("D*", "");
                }

                // What remains is kind, name, date code, encoded description and rule list, in
                // that order; trailing fields that are missing keep their defaults.
                if ((tokens = input.replace("+", "@").split("@")) != null) {
                    if (tokens.length > 0) {
                        kind = Integer.parseInt(tokens[0]);
                    }

                    if (tokens.length > 1) {
                        name = tokens[1];
                    }

                    // The date code is ddMMyy followed by the sequence: "0503241" gives 5 March
                    // 2024 with sequence 1. Calendar months are zero-based, hence month - 1.
                    if (tokens.length > 2 && tokens[2] != null && tokens[2].length() >= 7) {
                        int day = Integer.parseInt(tokens[2].substring(0, 2));
                        int month = Integer.parseInt(tokens[2].substring(2, 4));
                        int year = Integer.parseInt(tokens[2].substring(4, 6));
                        date = new GregorianCalendar(2000 + year, month - 1, day);
                        sequence = Integer.parseInt(tokens[2].substring(6));
                    }

                    if (tokens.length > 3) {
                        description = UiUtils.decode(tokens[3]);
                    }

                    String[] rules;
                    // Rules are separated by '-', and empty pieces are skipped rather than parsed.
                    if (tokens.length > 4 && (rules = tokens[4].replace("-", "@").split("@")) != null && rules.length > 0) {
                        entries = new ArrayList(rules.length);

                        for (int i = 0; i < rules.length; ++i) {
                            if (rules[i] != null && rules[i].length() > 0) {
                                entries.add(new Rule(rules[i]));
                            }
                        }
                    }
                }

            }
        } catch (Exception ex) {
        }
    }

    /**
     * True only for exactly one rule whose left indicator has factor 97; toString forces the
     * repeat settings for such specs.
     */
    final boolean isSimple() {
        boolean result = false;
        if (entries != null && entries.size() == 1) {
            Rule rule = (Rule) entries.get(0);
            if (rule.leftIndicator != null && rule.leftIndicator.getFactor() == 97) {
                result = true;
            }
        }

        return result;
    }

    /**
     * name, description and sequence all go into the equality key, so each of these setters
     * discards the cached one.
     */
    final void setName(String name) {
        cachedKey = null;
        this.name = name;
    }

    final void setDescription(String description) {
        cachedKey = null;
        this.description = description;
    }

    final void setSequence(int sequence) {
        cachedKey = null;
        this.sequence = sequence;
    }

    /**
     * Ignores null and any rule equal to one already held, scanning until the first match. Only an
     * actual add discards the cached key, so a duplicate changes nothing.
     */
    final void addEntry(Rule rule) {
        if (rule != null) {
            boolean match = false;
            if (entries == null) {
                entries = new ArrayList();
            }

            int i;
            for (i = 0; i < entries.size() && !match; ++i) {
                if (rule.equals(entries.get(i))) {
                    match = true;
                }
            }

            if (!match) {
                entries.add(rule);
                cachedKey = null;
            }
        }
    }

    /**
     * The given list is kept by reference, not copied.
     */
    final void setEntries(ArrayList entries) {
        cachedKey = null;
        this.entries = entries;
    }

    /**
     * If any rule has a positive left or right offset, every rule is described with offsets shown.
     * A breakout drawing as a left indicator returns at once with only that drawing's title and
     * frequency. Otherwise rules are joined with " e " when sequence is 0 and " ou " otherwise, so
     * rules A and B with sequence 0 give "A e B". No rules give an empty string.
     */
    final String describe() {
        StringBuffer sb = new StringBuffer(128);
        if (entries != null && entries.size() > 0) {
            boolean show = false;

            int i;
            Rule rule;
            for (i = 0; i < entries.size(); ++i) {
                rule = (Rule) entries.get(i);
                if (rule.leftOffset > 0 || rule.rightOffset > 0) {
                    show = true;
                }

                if (rule.leftIndicator != null && rule.leftIndicator instanceof BreakoutDrawing) {
                    return String.format("%s (%s)", rule.leftIndicator.buildTitle(), SeriesConfig.formatFrequency(rule.periodicity, rule.customValue, 0));
                }
            }

            for (i = 0; i < entries.size(); ++i) {
                rule = (Rule) entries.get(i);
                if (i > 0) {
                    if (sequence == 0) {
                        sb.append(" e ");
                    } else {
                        sb.append(" ou ");
                    }
                }

                sb.append(rule.describe(show));
            }
        }

        return sb.toString();
    }

    /**
     * Rules are copied one by one through Rule.copy, while flags and both Calendar objects are
     * shared with this spec. An empty or null rule list leaves the copy's entries null, and the
     * cached key is rebuilt on demand.
     */
    public final ChartSpec copy() {
        ChartSpec copy = new ChartSpec();
        copy.name = name;
        copy.kind = kind;
        copy.flags = flags;
        copy.enabled = enabled;
        copy.groupIndex = groupIndex;
        copy.description = description;
        copy.sequence = sequence;
        copy.suffix = suffix;
        copy.date = date;
        copy.endDate = endDate;
        copy.weight = weight;
        copy.extra = extra;
        copy.ratio = ratio;
        if (entries != null && entries.size() > 0) {
            copy.entries = new ArrayList();

            for (int i = 0; i < entries.size(); ++i) {
                copy.entries.add(((Rule) entries.get(i)).copy());
            }
        }

        copy.armBeforeTrigger = armBeforeTrigger;
        copy.oncePerCandle = oncePerCandle;
        copy.triggerOnClose = triggerOnClose;
        copy.secondsBeforeClose = secondsBeforeClose;
        copy.repeatInterval = repeatInterval;
        return copy;
    }

    /**
     * Concatenates name, sequence, description and each rule's text, so name "ABC", sequence 2 and
     * description "x" start the key with "ABC2x". kind, date, enabled state and the optional
     * sections are left out, so specs differing only there are equal.
     */
    private String buildKey() {
        if (cachedKey == null) {
            StringBuffer sb = new StringBuffer(128);
            sb.append(name);
            sb.append(sequence);
            sb.append(description);
            if (entries != null && entries.size() > 0) {
                for (int i = 0; i < entries.size(); ++i) {
                    sb.append(((Rule) entries.get(i)).toString());
                }
            }

            cachedKey = sb.toString();
        }

        return cachedKey;
    }

    /**
     * Writes an optional "D*", then kind, name, date code, encoded description and the rules (each
     * followed by '-'), joined by '+', then the optional S*, G*, C* and R* sections in that order.
     * An enabled kind 1 named "ABC", dated 5 March 2024 with sequence 1, with no rules or optional
     * sections, gives "1+ABC+0503241+", the encoded description and a final "+".
     */
    public final String toString() {
        StringBuffer result = new StringBuffer(128);
        if (!enabled) {
            result.append("D*");
        }

        result.append(kind);
        result.append("+");
        result.append(name);
        result.append("+");
        // The output matches the parser's ddMMyy plus sequence.
        result.append(String.format("%02d%02d%02d%d", date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR) - 2000, sequence));
        result.append("+");
        result.append(UiUtils.encode(description));
        result.append("+");
        if (entries != null && entries.size() > 0) {
            for (int j = 0; j < entries.size(); ++j) {
                result.append(((Rule) entries.get(j)).toString());
                result.append("-");
            }
        }

        if (suffix != null && suffix.length() > 0) {
            result.append("+");
            result.append("S*");
            result.append(suffix);
        }

        // A group index of 0 is omitted, and the parser then leaves it at 0.
        if (groupIndex > 0) {
            result.append("+");
            result.append("G*");
            result.append(groupIndex);
            if (extra != null && extra.length() > 0) {
                result.append(UiUtils.encode(extra));
            }
        }

        int i;
        // Written only with at least five flags, the same minimum the parser accepts.
        if (flags != null && flags.length >= 5) {
            result.append("+");
            result.append("C*");

            for (i = 0; i < flags.length; ++i) {
                if (flags[i]) {
                    result.append("1");
                } else {
                    result.append("0");
                }
            }
        }

        NotificationSettings config;
        // Serializing a simple spec also writes back into repeatInterval, oncePerCandle,
        // armBeforeTrigger and triggerOnClose. An unset interval takes the configured defaults, and
        // any interval that is not positive becomes 1.
        if (isSimple()) {
            if (repeatInterval == -1) {
                config = DataStore.getConfig();
                repeatInterval = config.triggerIntervalSeconds;
                config = DataStore.getConfig();
                oncePerCandle = config.oncePerCandle;
            }

            if (repeatInterval <= 0) {
                repeatInterval = 1;
            }

            armBeforeTrigger = true;
            triggerOnClose = false;
        }

        // With -1 the section is omitted, and the parser's defaults bring back -1, so the value
        // survives the round trip.
        if (repeatInterval != -1) {
            result.append("+");
            result.append("R*");
            if (armBeforeTrigger) {
                result.append("1");
            } else {
                result.append("0");
            }

            if (oncePerCandle) {
                result.append("1");
            } else {
                result.append("0");
            }

            if (triggerOnClose) {
                result.append("1");
            } else {
                result.append("0");
            }

            result.append("*");
            result.append(secondsBeforeClose);
            result.append("*");
            result.append(repeatInterval);
        }

        return result.toString();
    }

    /**
     * Compares only the cached keys, so it agrees with hashCode.
     */
    public final boolean equals(Object o) {
        boolean equal = false;
        if (o != null && o instanceof ChartSpec) {
            ChartSpec other = (ChartSpec) o;
            equal = buildKey().equals(other.buildKey());
        }

        return equal;
    }

    public final int hashCode() {
        return buildKey().hashCode();
    }

    /**
     * Returns the result of copy() rather than Object.clone.
     */
    public final Object clone() {
        return this.copy();
    }

    /**
     * Orders by serialized text, which includes fields the equality key leaves out, so ordering
     * and equality may disagree. The cast throws ClassCastException for any other type.
     */
    public final int compareTo(Object o) {
        ChartSpec other = (ChartSpec) o;
        return this.toString().compareTo(other.toString());
    }
}
