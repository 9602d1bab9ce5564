/*
 * Holds the settings of a Fibonacci retracement/extension drawing and its list of level charts,
 * and converts them to and from one text form. The text starts with "I$", then a header of
 * alternating keys and values, which parseLevels splits on "#". One "$" block follows per level,
 * whose "%"-separated fields give the height percent, optional annotation items ending in "!", and
 * the series. serialize builds that text and keeps it in value until dirty is set again.
 * parseLevels reads value back into the fields, rebuilds levelItems, puts group 0 levels first and
 * rescales each group's height percents. Both constructors parse right away, so a new object
 * always has levels and extensions arrays.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Descreve os níveis de Retração e Extensão de Fibonacci
 * e a sua forma serializada em texto
 */
final class FibonacciRetracement {
    /**
     * Cached serialized text, and also the input that parseLevels reads. That is why the string
     * constructor stores the text here before parsing.
     */
    String value = null;
    /**
     * True means value may be out of date. serialize(true) returns value only while this is false
     * and value is non-empty.
     */
    boolean dirty = true;

    /**
     * Header key 0. The constructors pass it to ThemeColors before parsing, so at that point it is
     * still 0.
     */
    int kind = 0;

    float startX = 0f, startY = 0f;

    float lineWidth = 2f;
    int colorIndex = 0;
    /**
     * The default is five years before the current year, taken at creation. serialize recomputes
     * the same expression as the default for header key 4 on every call.
     */
    int baseYear = GregorianCalendar.getInstance().get(Calendar.YEAR) - 5;
    /**
     * Header key 5 stores 1 when this is 2 and 0 otherwise. Parsing turns 1 back into 2 and
     * anything else into 1, so values other than 1 and 2 come back as 1 or 2.
     */
    int anchorMode = 2;
    boolean showExtensions = true;

    boolean showPrices = true;

    boolean showLevels = true;

    boolean showLabels = false;
    boolean showBackground = true;

    boolean fillArea = false;
    boolean showTrend = true;

    boolean locked = false;
    boolean hidden = false, extendRight = true, extendLeft = false;

    /**
     * Per-index defaults. serialize passes them next to each value, and they are copied into
     * levels and extensions when those are null or are resized by keys 30 and 60.
     */
    private float[] defaultLevels = { 0f, 38.2f, 50.0f, 61.8f, 100.0f };
    private float[] defaultExtensions = { 0f, 38.2f, 50.0f, 61.8f, 100.0f, 161.8f };
    /**
     * Null until parseLevels, which both constructors call, fills it with a copy of the defaults.
     */
    float[] levels = null;
    float[] extensions = null;

    int zOrder = 0;
    /**
     * One Chart per level, rebuilt by parseLevels and written as "$" blocks by serialize.
     */
    ArrayList levelItems = null;
    /**
     * Annotation objects written under header key 18.
     */
    ArrayList tags = null;

    /**
     * Written under header key 20. Parsing replaces it only when the stored text is non-empty.
     */
    private TradeRule note = null;

    /**
     * Calls serialize(true), so printing the object also refreshes the cache and clears dirty.
     */
    public final String toString() {
        return serialize(true);
    }

    /**
     * With full true, returns or stores the cache and writes annotation items. With full false,
     * always rebuilds, leaves value and dirty untouched and leaves annotation items out. With no
     * level items the result is "", which a full call stores as the cache.
     */
    final String serialize(boolean full) {
        StringBuffer buf;

        // An empty cached string doesn't count as cached, so it is rebuilt even when dirty is
        // false.
        if (full && !dirty &&
            value != null && value.length() > 0) {

            return value;
        }

        buf = new StringBuffer();

        if (levelItems != null && levelItems.size() > 0) {
            buf.append("I$");

            StringBuffer header = new StringBuffer();
            int anchorValue;
            MovingAverages.appendIntField(header, 0, kind, 0);

            MovingAverages.appendPercentField(header, 1, startX, 0f);
            MovingAverages.appendPercentField(header, 2, startY, 0f);
            MovingAverages.appendPercentField(header, 3, lineWidth, 2f);
            MovingAverages.appendIntField(header, 4, baseYear, GregorianCalendar.getInstance().get(Calendar.YEAR) - 5);
            anchorValue = 0;

            // Maps anchorMode 2 to 1 and any other mode to 0.
            if (anchorMode == 2)
                anchorValue = 1;

            MovingAverages.appendIntField(header, 5, anchorValue, 1);
            MovingAverages.appendBooleanField(header, 6, showPrices, true);
            MovingAverages.appendBooleanField(header, 7, showLevels, true);
            MovingAverages.appendBooleanField(header, 8, showExtensions, true);
            MovingAverages.appendBooleanField(header, 9, showLabels, false);
            MovingAverages.appendIntField(header, 10, colorIndex, 0);
            MovingAverages.appendBooleanField(header, 11, showBackground, true);
            MovingAverages.appendBooleanField(header, 12, extendRight, true);
            MovingAverages.appendBooleanField(header, 13, fillArea, false);
            MovingAverages.appendBooleanField(header, 14, extendLeft, false);
            MovingAverages.appendBooleanField(header, 15, showTrend, true);
            MovingAverages.appendBooleanField(header, 16, locked, false);
            MovingAverages.appendBooleanField(header, 17, hidden, false);

            if (tags != null && tags.size() > 0) {
                StringBuffer tagBuf;
                int n;

                tagBuf = new StringBuffer();

                // Every tag, the last included, is followed by "!", so tags a and b give "a!b!".
                // parseLevels splits on "!" and drops the empty pieces.
                for (n = 0; n < tags.size(); n++) {
                    tagBuf.append(((Annotation) tags.get(n)).toString());
                    tagBuf.append("!");
                }

                MovingAverages.appendEncodedStringField(header, 18, tagBuf.toString(), "", false);
            }

            MovingAverages.appendIntField(header, 19, zOrder, 0);

            // A missing note is written as an empty string under key 20.
            String n = "";
            if (note != null)
                n = note.toString();

            MovingAverages.appendStringField(header, 20, n, "");

            if (levels != null) {
                // Key 30 carries the count and keys from 31 carry one level each. parseLevels
                // reads back only keys 31 to 59.
                MovingAverages.appendIntField(header, 30, levels.length, defaultLevels.length);

                for (int i = 0; i < levels.length; i++) {
                    // Float.MIN_VALUE, the smallest positive float, is the default passed for
                    // indexes past the five default levels.
                    float defaultLevel = Float.MIN_VALUE;
                    if (i < defaultLevels.length)
                        defaultLevel = defaultLevels[i];

                    MovingAverages.appendPercentField(header, i + 31, levels[i], defaultLevel);
                }
            }

            if (extensions != null) {
                // Extensions use the same layout: key 60 for the count and keys from 61 for
                // values, read back only up to 89.
                MovingAverages.appendIntField(header, 60, extensions.length, defaultExtensions.length);

                for (int i = 0; i < extensions.length; i++) {
                    float defaultExtension = Float.MIN_VALUE;
                    if (i < defaultExtensions.length)
                        defaultExtension = defaultExtensions[i];

                    MovingAverages.appendPercentField(header, i + 61, extensions[i], defaultExtension);
                }
            }

            buf.append(header.toString());

            // Each level is one block: "$", the height, "%", then in full mode each non-empty
            // annotation followed by "!", then "%" plus the text of each series. A level of height
            // 38.25 with series texts A and B and no annotations gives "$3825%%A%B" in either
            // mode. With one annotation x, a full call gives "$3825%x!%A%B".
            for (int i = 0; i < levelItems.size(); i++) {
                Chart category = (Chart) levelItems.get(i);

                buf.append("$");

                // The height percent is written as an integer of hundredths, with "-" turned into
                // "n". A percent of 38.25 gives "3825", and -12.5 gives "n1250".
                buf.append(String.format("%d",
                    new Object[] { Integer.valueOf((int) (category.heightPercent * 100)) }).replace("-", "n"));

                buf.append("%");

                ArrayList entries;
                ChartSeries series;

                if (full) {
                    // Itens de Anotação
                    entries = category.overlays;

                    if (entries != null && entries.size() > 0) {
                        for (int n2 = 0; n2 < entries.size(); n2++) {
                            ChartElement entry = (ChartElement) entries.get(n2);

                            // Elements marked empty are not written, so they are gone after the
                            // next parse.
                            if (!entry.empty) {
                                buf.append(entry.toString());
                                buf.append("!");
                            }
                        }
                    }
                }

                // Itens de série
                for (int n2 = 0; n2 < category.getSeriesCount(); n2++) {
                    buf.append("%");

                    series = category.getSeries(n2);

                    buf.append(series.toString());
                }
            }
        }

        // The result is cached and dirty is cleared only when full was set.
        if (!full)
            return buf.toString();

        // Only full output is cached, because a non-full build lacks the annotations.
        value = buf.toString();
        dirty = false;

        return value;
    }

    /**
     * Lê o texto serializado em value e monta a lista
     * de níveis (levelItems)
     * @param theme se nulo, apenas devolve a lista atual
     * @return levelItems
     */
    final ArrayList parseLevels(ThemeColors theme) {
        String[] values, fields, items;
        int n2, n3, key;
        Chart category;

        // A null theme skips parsing and returns levelItems as it is, which may still be null.
        if (theme == null)
            return levelItems;

        if (levelItems == null) {
            levelItems = new ArrayList();
        }

        // Locks on the list object itself, so other code synchronizing on the same list waits
        // while it is rebuilt.
        synchronized (levelItems) {

            // Each old Chart is cleared before the list is emptied.
            if (levelItems.size() > 0) {
                for (int n = 0; n < levelItems.size(); n++) {
                    ((Chart) levelItems.get(n)).clear();
                }
                levelItems.clear();
            }

            if (levels == null) {
                // Copies the defaults instead of sharing the array, so later writes into levels
                // leave defaultLevels unchanged.
                this.levels = new float[defaultLevels.length];

                for (int i = 0; i < defaultLevels.length; i++)
                    this.levels[i] = defaultLevels[i];
            }

            if (extensions == null) {
                this.extensions = new float[defaultExtensions.length];

                for (int i = 0; i < defaultExtensions.length; i++)
                    this.extensions[i] = defaultExtensions[i];
            }

            // Atualizo atributos internos
            if (value != null && value.startsWith("I$")) {
                // After "$" becomes "@", block 0 is "I", block 1 is the header and blocks from 2
                // on are levels. String.split drops trailing empty strings.
                values = value.replace("$", "@").split("@");

                // At least one level block is needed. Text holding only a header leaves every
                // field as it was.
                if (values != null && values.length > 2) {
                    if (values[1] != null && values[1].length() > 0) {
                        // A header such as "0#1#5#1" gives the pairs key 0 = 1 and key 5 = 1.
                        fields = values[1].replace("#", "@").split("@");

                        if (fields != null && fields.length > 0) {

                            // Steps two at a time and stops before the last element, so a trailing
                            // key with no value is ignored.
                            for (n2 = 0; n2 < fields.length - 1; n2 = n2 + 2) {

                                if (fields[n2].equals("0")) {
                                    this.kind = MovingAverages.getInteger(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("1")) {
                                    this.startX = MovingAverages.getFloat(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("2")) {
                                    this.startY = MovingAverages.getFloat(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("3")) {
                                    this.lineWidth = MovingAverages.getFloat(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("4")) {
                                    this.baseYear = MovingAverages.getInteger(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("5")) {
                                    // Reverses the encoding in serialize: stored 1 becomes mode 2,
                                    // and anything else becomes mode 1.
                                    if (MovingAverages.getInteger(fields[n2 + 1]) == 1)
                                        this.anchorMode = 2;
                                    else
                                        this.anchorMode = 1;
                                } else

                                if (fields[n2].equals("6")) {
                                    this.showPrices = MovingAverages.getBoolean(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("7")) {
                                    this.showLevels = MovingAverages.getBoolean(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("8")) {
                                    this.showExtensions = MovingAverages.getBoolean(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("9")) {
                                    this.showLabels = MovingAverages.getBoolean(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("10")) {
                                    this.colorIndex = MovingAverages.getInteger(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("11")) {
                                    this.showBackground = MovingAverages.getBoolean(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("12")) {
                                    this.extendRight = MovingAverages.getBoolean(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("13")) {
                                    this.fillArea = MovingAverages.getBoolean(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("14")) {
                                    this.extendLeft = MovingAverages.getBoolean(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("15")) {
                                    this.showTrend = MovingAverages.getBoolean(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("16")) {
                                    this.locked = MovingAverages.getBoolean(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("17")) {
                                    this.hidden = MovingAverages.getBoolean(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("18")) {

                                    // Replaces the whole tag list. Empty pieces, such as the one
                                    // after the final "!", add no Annotation.
                                    items = fields[n2 + 1].replace("!", "@").split("@");

                                    if (items != null && items.length > 0) {
                                        tags = new ArrayList(items.length);

                                        for (int i = 0; i < items.length; i++) {
                                            if (items[i] != null && items[i].length() > 0) {
                                                tags.add(new Annotation(items[i]));
                                            }
                                        }
                                    }
                                } else

                                if (fields[n2].equals("19")) {
                                    zOrder = MovingAverages.getInteger(fields[n2 + 1]);
                                } else

                                if (fields[n2].equals("20")) {
                                    // An empty note leaves the previous note in place.
                                    String str = MovingAverages.getString(fields[n2 + 1]);
                                    if (str != null && str.length() > 0) {
                                        note = new TradeRule(str);
                                    }
                                } else

                                // Chaves numéricas: níveis (30 a 59) e extensões (60 a 89)
                                try {
                                    // A non-numeric key makes parseInt throw, and the empty catch
                                    // skips that pair. Numeric keys outside 30 to 89 fall through
                                    // every branch and are ignored.
                                    key = Integer.parseInt(fields[n2]);

                                    if (key == 30) {
                                        // Resizes levels to the stored count and fills it with
                                        // defaults as far as they reach, with 0 beyond. serialize
                                        // writes key 30 before keys 31 onward, so the per-index
                                        // values that follow overwrite these defaults. A key 31
                                        // value read before key 30 would be replaced.
                                        levels = new float[MovingAverages.getInteger(fields[n2 + 1])];

                                        for (int i = 0; i < levels.length; i++) {
                                            if (i < defaultLevels.length)
                                                levels[i] = defaultLevels[i];
                                        }
                                    } else if (key == 60) {
                                        extensions = new float[MovingAverages.getInteger(fields[n2 + 1])];

                                        for (int i = 0; i < extensions.length; i++) {
                                            if (i < defaultExtensions.length)
                                                extensions[i] = defaultExtensions[i];
                                        }
                                    }
                                    else if (key >= 31 && key < 60) {
                                        if (levels == null)
                                            levels = new float[defaultLevels.length];

                                        // Key 33 maps to index 2. Indexes at or past the array's
                                        // length are ignored.
                                        n3 = key - 31;

                                        if (n3 >= 0 && n3 < levels.length) {
                                            levels[n3] = MovingAverages.getFloat(fields[n2 + 1]);
                                        }
                                    }
                                    else if (key >= 61 && key < 90) {
                                        if (extensions == null)
                                            extensions = new float[defaultExtensions.length];

                                        // Key 61 maps to index 0, with the same bounds check as
                                        // for levels.
                                        n3 = key - 61;

                                        if (n3 >= 0 && n3 < extensions.length) {
                                            extensions[n3] = MovingAverages.getFloat(fields[n2 + 1]);
                                        }
                                    }
                                } catch (Exception e) {}
                            }
                        }
                    }
                }

                ChartSeries serie;
                ArrayList overlays;
                ChartElement motion;

                // Os blocos 0 e 1 são o prefixo e o cabeçalho; os níveis começam no bloco 2
                for (int i1 = 2; i1 < values.length; i1++) {
                    // Empty blocks, such as the one between "$$", are skipped.
                    if (values[i1] != null && values[i1].length() > 0) {
                        // Splitting on "%" turns "3825%x!%A" into ["3825","x!","A"] and "3825%%A"
                        // into ["3825","","A"].
                        fields = values[i1].replace("%", "@").split("@");

                        if (fields == null || fields.length == 0)
                            continue;

                        category = null;
                        overlays = null;
                        // n2 is the first series field. It moves to 2 only when fields[1] holds
                        // annotation items, which are recognized by a "!".
                        n2 = 1;

                        // O primeiro campo (fields[0]) é a largura percentual do nível
                        float iWeight = MovingAverages.getFloat(fields[0]);

                        if (fields.length >= 2 &&
                            fields[1] != null && fields[1].length() > 0 &&
                            fields[1].indexOf("!") != -1) {

                            // Existem Anotações neste nível (Array fields[1])...
                            items = fields[1].replace("!", "@").split("@");
                            if (items != null && items.length > 0) {
                                for (int i2 = 0; i2 < items.length; i2++) {
                                    if (items[i2] != null && items[i2].length() > 0) {
                                        motion = new ChartElement(items[i2]);
                                        if (overlays == null)
                                            overlays = new ArrayList();
                                        overlays.add(motion);
                                    }
                                }
                            }

                            n2++;
                        }

                        // Empty fields, such as the empty annotation slot, are skipped, and fields
                        // for which createSeries returns null are dropped.
                        for (n3 = n2; n3 < fields.length; n3++) {
                            if (fields[n3] != null && fields[n3].length() > 0) {
                                serie = MovingAverages.createSeries(fields[n3]);

                                if (serie != null) {
                                    if (category == null) {
                                        category = new Chart();
                                    }

                                    category.addSeries(serie);
                                }
                            }
                        }

                        // A block with no usable series adds no level, so its height and
                        // annotations are lost. Every Chart added here holds at least one series,
                        // which the grouping below relies on with getSeries(0).
                        if (category != null) {
                            category.heightPercent = iWeight;

                            if (overlays != null) {
                                category.overlays = overlays;
                            }

                            levelItems.add(category);
                        }
                    }
                }
            }

            // Organiza os levelItems: primeiro os do grupo 0, depois os demais

            ArrayList group0 = new ArrayList();
            ArrayList group1 = new ArrayList();
            ArrayList currentGroup = null;

            for (int i1 = 0; i1 < levelItems.size(); i1++) {
                category = (Chart) levelItems.get(i1);
                // The group of a level's first series decides where the level goes.
                if (category.getSeries(0).getGroup() == 0) {
                    currentGroup = group0;
                } else {
                    currentGroup = group1;
                }
                currentGroup.add(category);
            }

            if (group0.size() == 0 && group1.size() > 0) {
                // Sem itens no grupo 0: todos passam para o grupo 0

                group0.addAll(group1);
                group1.clear();

                for (int i1 = 0; i1 < group0.size(); i1++) {
                    category = (Chart) group0.get(i1);
                    // The first series of each moved level is set to group 0, so the stored groups
                    // match the new order.
                    category.getSeries(0).setGroup(0);
                }
            }

            // When group1 is empty, the list already holds only group 0 levels in their original
            // order, so nothing is rearranged.
            if (group1.size() > 0) {
                levelItems.clear();
                levelItems.addAll(group0);
                levelItems.addAll(group1);
            }

            // Each group is normalized on its own, so the heights within each group add up to 100
            // separately.
            normalizeWeights(group0);
            normalizeWeights(group1);
        }

        return levelItems;
    }

    /**
     * Copies showLabels into every level (Chart.enabled). If the height percents do not total 100 within half a unit, it
     * reassigns them.
     */
    private void normalizeWeights(ArrayList levels) {
        // The parameter named levels is the list of Chart objects here, not the float field.
        // Heights 30, 30 and 30 total 90 and are reassigned, while 60 and 39.8 total 99.8 and are
        // kept.
        if (levels.size() > 0) {
            float totalWeight = 0;
            Chart lvl;

            int n2;
            float iWeight, levelWeight, opcaoWeight;

            n2 = 0;

            for (int i = 0; i < levels.size(); i++) {
                lvl = (Chart) levels.get(i);

                // Counts the levels whose series type is 1, which decides the uneven split below.
                if (lvl.getSeriesType() == 1) {
                    n2++;
                }

                totalWeight += lvl.heightPercent;
                lvl.enabled = showLabels;
            }

            // Se as larguras não somam 100, redistribui
            if (totalWeight < 99.5f || totalWeight > 100.5f) {
                // Even share: three levels give 33.333 each, and four levels give 25 each.
                levelWeight = 100f / levels.size();
                iWeight = levelWeight;
                opcaoWeight = levelWeight;
                totalWeight = 0;

                // Only when exactly one level has series type 1 and there are at most three levels
                // does that level get the larger share. This gives 100, 77 + 23, or 54 + 23 + 23.
                // Four or more levels split evenly.
                if (n2 == 1) {
                    // Apenas um item do tipo 1: ele recebe
                    // a maior largura e os demais 23

                    if (levels.size() == 1) {
                        iWeight = 100;
                    } else
                    if (levels.size() == 2) {
                        iWeight = 77;
                        opcaoWeight = 23;
                    } else
                    if (levels.size() == 3) {
                        iWeight = 54;
                        opcaoWeight = 23;
                    }
                }

                for (int i = 0; i < levels.size(); i++) {
                    lvl = (Chart) levels.get(i);

                    // totalWeight now marks whether the type 1 level has already been given the
                    // larger share.
                    if (lvl.getSeriesType() == 1 && totalWeight == 0) {
                        lvl.heightPercent = iWeight;
                        totalWeight = 1;
                    } else {
                        lvl.heightPercent = opcaoWeight;
                    }
                }
            }
        }
    }

    /**
     * Stores the list as given. It is not parsed or normalized until parseLevels runs.
     */
    final void setLevelItems(ArrayList value) {
        this.value = null;
        this.dirty = true;
        this.levelItems = value;
    }

    /**
     * Replaces the annotation list of the level at that index. An index at or past the size
     * changes nothing, though the cached text is still dropped. A negative index throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    final void setItemAnchors(ArrayList value, int level) {
        this.value = null;
        this.dirty = true;
        if (this.levelItems != null && level < levelItems.size()) {
            Chart category = (Chart) levelItems.get(level);
            category.overlays = value;
        }
    }

    final void setTags(ArrayList value) {
        this.value = null;
        this.dirty = true;
        this.tags = value;
    }

    /**
     * Construtor padrão
     */
    FibonacciRetracement() {
        // value is null here, so parsing leaves levelItems empty and fills levels and extensions
        // with copies of the defaults.
        parseLevels(new ThemeColors(kind));
    }

    /**
     * Cria a partir do texto serializado
     * @param value
     */
    FibonacciRetracement(String value) {
        // Must be set before parseLevels, which reads it. dirty stays true, so the first full
        // serialize rebuilds the text.
        this.value = value;

        parseLevels(new ThemeColors(kind));
    }

    final int getKind() {
        return kind;
    }

    /**
     * Like the other setters, sets dirty but keeps value. serialize(true) rebuilds because of
     * dirty.
     */
    final void setKind(int value) {
        this.dirty = true;
        this.kind = value;
    }

    final float getStartX() {
        return startX;
    }

    final void setStartX(float value) {
        this.dirty = true;
        this.startX = value;
    }

    final float getStartY() {
        return startY;
    }

    final void setStartY(float value) {
        this.dirty = true;
        this.startY = value;
    }

    final float getLineWidth() {
        return lineWidth;
    }

    final void setLineWidth(float value) {
        this.dirty = true;
        this.lineWidth = value;
    }

    final int getBaseYear() {
        return baseYear;
    }

    final void setAnchorMode(int anchorMode) {
        this.dirty = true;
        this.anchorMode = anchorMode;
    }

    final void setShowPrices(boolean value) {
        this.dirty = true;
        this.showPrices = value;
    }

    final void setShowLevels(boolean value) {
        this.dirty = true;
        this.showLevels = value;
    }

    final void setShowExtensions(boolean value) {
        this.dirty = true;
        this.showExtensions = value;
    }

    final void setShowLabels(boolean value) {
        this.dirty = true;
        this.showLabels = value;
    }

    final void setShowBackground(boolean value) {
        this.dirty = true;
        this.showBackground = value;
    }

    final void setFillArea(boolean value) {
        this.dirty = true;
        this.fillArea = value;
    }

    final void setShowTrend(boolean value) {
        this.dirty = true;
        this.showTrend = value;
    }

    final void setLocked(boolean value) {
        this.dirty = true;
        this.locked = value;
    }

    final void setHidden(boolean value) {
        this.dirty = true;
        this.hidden = value;
    }

    final boolean isExtendLeft() {
        return extendLeft;
    }

    final int getColorIndex() {
        return colorIndex;
    }

    final void setColorIndex(int value) {
        this.dirty = true;
        this.colorIndex = value;
    }

    /**
     * Returns the field's own array. Changing its elements doesn't set dirty, so an existing
     * cached text stays in use until a setter marks it.
     */
    final float[] getLevels() {
        return levels;
    }

    final void setLevels(float[] value) {
        this.dirty = true;
        // Keeps the caller's array itself, so later changes to it by the caller show up here
        // without setting dirty.
        this.levels = value;
    }

    final float[] getExtensions() {
        return extensions;
    }

    final void setExtensions(float[] value) {
        this.dirty = true;
        this.extensions = value;
    }

    final void setNote(TradeRule value) {
        this.dirty = true;
        this.note = value;
    }

    /**
     * Reads only the note under key 20 from text in the same format, without building an object.
     * It applies the same checks as parseLevels, including the need for at least one level block.
     * It stops at the first key 20 with a non-empty value and returns null when there is none.
     */
    static TradeRule parseNote(String value) {
        String entries[], entries2[];
        TradeRule tr = null;
        int i;

        if (value != null && value.startsWith("I$")) {
            entries = value.replace("$", "@").split("@");
            if (entries != null && entries.length > 2) {
                if (entries[1] != null && entries[1].length() > 0) {
                    entries2 = entries[1].replace("#", "@").split("@");
                    if (entries2 != null && entries2.length > 0) {
                        for (i = 0; i < entries2.length - 1 && tr == null; i = i + 2) {
                            if (entries2[i].equals("20")) {
                                // É a Nota
                                String value2 = MovingAverages.getString(entries2[i + 1]);
                                if (value2 != null && value2.length() > 0) {
                                    tr = new TradeRule(value2);
                                }
                            }
                        }
                    }
                }
            }
        }

        return tr;
    }
}
