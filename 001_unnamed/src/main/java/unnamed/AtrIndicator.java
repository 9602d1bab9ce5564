/*
 * Computes average true range from a list of TradeRecord bars in one of three variants: a smoothed
 * ATR (0), the raw true range (1), or bands of price minus and plus the scaled ATR (2).
 * setValueList fills floatData with one row for variants 0 and 1, or three rows for variant 2
 * (lower, middle, upper). getLabelAt and computeValues then read those rows for the legend and the
 * chart. The variant also decides the titles, which colors load sets, and whether labels are
 * offered. mapIndex lines label positions up with rows. Settings round-trip through the same
 * numeric keys in toString and the String constructor.
 */
package unnamed;

import java.util.ArrayList;

final class AtrIndicator extends ChartSeries implements ValueProvider {
    /**
     * 0 for ATR, 1 for true range, 2 for bands. It also drives load, getLabels, isCandle,
     * isLegendVisible and isNumeric.
     */
    int variant;
    /**
     * Band width in ATRs, read only by the bands computation and the bands titles.
     */
    float multiplier;
    /**
     * Averaging applied to the true range. VolumeAdjusted switches setValueList to a
     * volume-weighted average instead of smoothSeries.
     */
    MovingAverageType smoothingMethod;
    /**
     * Whether the band midpoint is drawn by computeValues and printed by getLabelAt.
     */
    boolean showMiddleBand;
    /**
     * Price of each bar that the bands are centered on.
     */
    PriceSource priceSource;
    private String[] labels;
    /**
     * Lookup used by mapIndex that swaps positions 0 and 2.
     */
    private int[] indexMap;

    AtrIndicator() {
        this.labels = new String[]{"Linha superior", "Linha central", "Linha inferior"};
        this.indexMap = new int[]{2, 1, 0};
        this.variant = 0;
        this.multiplier = 3.0F;
        this.showMiddleBand = false;
        this.configure(14, MovingAverageType.Wilder);
    }

    /**
     * Sets the per-variant period: 1 for true range and 21 for bands, while ATR keeps 14 from
     * configure. The variant must be set before load runs, because load picks its colors by
     * variant.
     */
    AtrIndicator(int variant) {
        this.labels = new String[]{"Linha superior", "Linha central", "Linha inferior"};
        this.indexMap = new int[]{2, 1, 0};
        this.variant = 0;
        this.multiplier = 3.0F;
        this.showMiddleBand = false;
        this.configure(14, MovingAverageType.Wilder);
        this.variant = variant;
        if (this.variant == 1) {
            this.count = 1;
        } else if (this.variant == 2) {
            this.count = 21;
        }

    }

    /**
     * Fields are read as key/value pairs starting at index 2. Keys 1 to 14 and 30 match toString,
     * and unknown keys are skipped. Key 6 sets the variant without changing count, so a spec that
     * omits key 1 keeps 14 for every variant.
     */
    AtrIndicator(String spec) {
        this.labels = new String[]{"Linha superior", "Linha central", "Linha inferior"};
        this.indexMap = new int[]{2, 1, 0};
        this.variant = 0;
        this.multiplier = 3.0F;
        this.showMiddleBand = false;
        this.configure(14, MovingAverageType.Wilder);
        String[] fields;
        if ((fields = MovingAverages.splitFields(spec)) != null && fields.length > 0) {
            for (int i = 2; i < fields.length - 1; i += 2) {
                if (fields[i].equals("1")) {
                    this.count = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("2")) {
                    this.smoothingMethod = MovingAverages.toMovingAverageType(MovingAverages.getInteger(fields[i + 1]));
                } else if (fields[i].equals("3")) {
                    this.setColor(0, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("4")) {
                    this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("5")) {
                    this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("6")) {
                    this.variant = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("7")) {
                    this.multiplier = MovingAverages.getFloat(fields[i + 1]);
                } else if (fields[i].equals("8")) {
                    this.sourceIndex = MovingAverages.getInteger(fields[i + 1]);
                } else if (fields[i].equals("9")) {
                    this.showMiddleBand = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("10")) {
                    this.setColor(1, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("11")) {
                    this.setColor(2, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("12")) {
                    this.setColor(3, MovingAverages.getColor(fields[i + 1]));
                } else if (fields[i].equals("13")) {
                    this.locked = MovingAverages.getBoolean(fields[i + 1]);
                } else if (fields[i].equals("14")) {
                    this.priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(fields[i + 1]));
                } else if (fields[i].equals("30")) {
                    this.group = MovingAverages.getInteger(fields[i + 1]);
                }
            }
        }
    }

    /**
     * Only method is taken from the arguments. count is always set to 14 whatever period is
     * passed, factor to 18 and the price source to Fechamento, and four color slots are allocated.
     */
    private void configure(int period, MovingAverageType method) {
        this.count = 14;
        this.smoothingMethod = method;
        this.factor = 18;
        this.priceSource = PriceSource.Fechamento;
        this.allocateColors(4);
    }

    @Override
    public final String toString() {
        // Keys mirror the String constructor. The last argument of each append call is that
        // field's default, for example 4 for the smoothing code and 3.0 for the multiplier. source
        // is created on demand so theme defaults exist before load.
        StringBuffer buffer = new StringBuffer();
        if (this.source == null) {
            this.source = new ThemeColors();
        }

        MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(this.factor), -1);
        MovingAverages.appendIntField(buffer, 1, this.count, 14);
        MovingAverages.appendIntField(buffer, 2, MovingAverages.fromMovingAverageType(this.smoothingMethod), 4);
        MovingAverages.appendColorField(buffer, 3, this.getColor(0), this.source.noticeColor);
        MovingAverages.appendIntField(buffer, 4, this.lineStyle, 0);
        MovingAverages.appendIntField(buffer, 5, this.lineWidth, 0);
        MovingAverages.appendIntField(buffer, 6, this.variant, 0);
        MovingAverages.appendPercentField(buffer, 7, this.multiplier, 3.0F);
        MovingAverages.appendIntField(buffer, 8, this.sourceIndex, -1);
        MovingAverages.appendBooleanField(buffer, 9, this.showMiddleBand, false);
        MovingAverages.appendColorField(buffer, 10, this.getColor(1), this.source.blueAccent);
        MovingAverages.appendColorField(buffer, 11, this.getColor(2), this.source.orangeTwo);
        MovingAverages.appendColorField(buffer, 12, this.getColor(3), this.source.blueAccent);
        MovingAverages.appendBooleanField(buffer, 13, this.locked, false);
        MovingAverages.appendIntField(buffer, 14, MovingAverages.fromPriceSource(this.priceSource), 0);
        MovingAverages.appendIntField(buffer, 30, this.group, 0);
        return buffer.toString();
    }

    @Override
    final void load(ThemeColors theme, boolean overwrite) {
        this.source = theme;
        // Only the bands variant uses slots 1 to 3, which computeValues draws as upper, middle and
        // lower. The other variants need only slot 0.
        if (this.variant == 2) {
            this.putColor(0, this.source.noticeColor, overwrite);
            this.putColor(1, this.source.blueAccent, overwrite);
            this.putColor(2, this.source.orangeTwo, overwrite);
            this.putColor(3, this.source.blueAccent, overwrite);
        } else {
            this.putColor(0, this.source.noticeColor, overwrite);
        }

    }

    @Override
    public final ChartSeries newInstance() {
        // Builds a default instance and then copies settings. count and variant therefore come
        // from this object, not from the int constructor's per-variant defaults. source is not
        // copied.
        AtrIndicator copy = new AtrIndicator();
        copy.variant = this.variant;
        copy.multiplier = this.multiplier;
        copy.count = this.count;
        copy.smoothingMethod = this.smoothingMethod;
        copy.showMiddleBand = this.showMiddleBand;
        copy.lineStyle = this.lineStyle;
        copy.lineWidth = this.lineWidth;
        copy.sourceIndex = this.sourceIndex;
        copy.locked = this.locked;
        copy.priceSource = this.priceSource;
        copy.currentIndex = this.currentIndex;
        copy.group = this.group;
        this.copyColorsTo(copy);
        return copy;
    }

    @Override
    public final int getValue() {
        return this.variant;
    }

    @Override
    final int mapIndex(int index) {
        // Swaps 0 and 2, keeps 1 and passes other values through. Label position 0 thus maps to
        // row 2, which in the bands variant holds price plus the scaled ATR, and position 2 maps
        // to row 0, the lower band.
        return index >= 0 && index < this.indexMap.length ? this.indexMap[index] : index;
    }

    @Override
    final String[] getLabels() {
        // Labels are offered only for the bands variant; the other variants get null.
        return this.variant == 2 ? this.labels : null;
    }

    @Override
    final String getDisplayName() {
        // Appends a short band tag for sourceIndex 0, 1 or 2; any other value leaves the bare
        // title.
        String name = this.buildTitle();
        if (this.sourceIndex == 0) {
            name = name + " [Sup]";
        } else if (this.sourceIndex == 1) {
            name = name + " [Cen]";
        } else if (this.sourceIndex == 2) {
            name = name + " [Inf]";
        }

        return name;
    }

    @Override
    final String buildTitle() {
        if (this.variant == 0) {
            return String.format("ATR (%d)", this.count);
        } else if (this.variant == 1) {
            return "True Range";
        } else {
            // A whole multiplier prints without decimals, so count 21 and 3.0 give "Bandas de ATR
            // (21,3)". A fractional one swaps that suffix for a space and two decimals, so 2.5
            // gives "(21 2.50)" with the locale's decimal mark.
            String format = "Bandas de ATR (%d,%,.0f)";
            if (this.multiplier != (int) this.multiplier) {
                format = format.replace(",%,.0f)", " %,.2f)");
            }

            return String.format(format, this.count, this.multiplier);
        }
    }

    @Override
    final String getLabelAt(int decimals) {
        // decimals replaces each * in the formats, so 2 gives %,.2f, and the values printed are
        // the last entries of the rows. Without data past offset, only the plain name is returned.
        String label = "ATR";
        if (this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
            float last = this.floatData[0][this.floatData[0].length - 1];
            String format;
            if (this.variant == 0) {
                format = "ATR (%d) - [%,.*f]";
                format = format.replace("*", String.format("%d", decimals));
                label = String.format(format, this.count, last);
            } else if (this.variant == 1) {
                format = "True Range - [%,.*f]";
                format = format.replace("*", String.format("%d", decimals));
                label = String.format(format, last);
            } else if (this.variant == 2) {
                label = "Bandas de ATR";
                // Double.MIN_VALUE, the smallest positive double, marks that no band value was
                // read; in that case the label stays the bare name.
                double lower = Double.MIN_VALUE;
                double middle = 0.0D;
                double upper = 0.0D;
                if (this.floatData != null && this.floatData.length > 0 && this.floatData[0].length > this.offset) {
                    lower = this.floatData[0][this.floatData[0].length - 1];
                    middle = this.floatData[1][this.floatData[1].length - 1];
                    upper = this.floatData[2][this.floatData[2].length - 1];
                }

                if (lower != Double.MIN_VALUE) {
                    // Arguments follow row order: lower, middle, upper. Without the middle band,
                    // only lower and upper are printed. The multiplier suffix is rewritten the
                    // same way as in buildTitle.
                    String bandsFormat = "%s (%d,%,.0f) - [%,.*f  %,.*f  %,.*f]";
                    if (!this.showMiddleBand) {
                        bandsFormat = "%s (%d,%,.0f) - [%,.*f  %,.*f]";
                    }

                    if (this.multiplier != (int) this.multiplier) {
                        bandsFormat = bandsFormat.replace(",%,.0f)", " %,.2f)");
                    }

                    bandsFormat = bandsFormat.replace("*", String.format("%d", decimals));
                    if (this.showMiddleBand) {
                        label = String.format(bandsFormat, label, this.count, this.multiplier, lower, middle, upper);
                    } else {
                        label = String.format(bandsFormat, label, this.count, this.multiplier, lower, upper);
                    }
                }
            }
        }

        return label;
    }

    @Override
    final boolean isLegendVisible() {
        return this.variant != 2;
    }

    @Override
    final boolean isCandle() {
        return this.variant == 2;
    }

    @Override
    final boolean isNumeric() {
        return this.variant != 2;
    }

    @Override
    final void setFloatValues(float[] values) {
    }

    @Override
    final void setDoubleValues(double[] values) {
    }

    @Override
    final void setValueList(ArrayList list) {
        this.floatData = null;
        this.doubleData = null;
        // Clears earlier results. offset 1 fits the raw true range; the smoothed variants raise it
        // to count + 1 below.
        this.offset = 1;
        if (list != null && list.size() != 0) {
            int size = list.size();
            if (this.variant != 2) {
                this.floatData = new float[1][size];
            } else {
                this.floatData = new float[3][size];
            }

            // the plain true range is written straight into the output row
            float[] trueRanges = this.floatData[0];
            // Smoothed variants compute into a scratch array instead, because row 0 receives the
            // average.
            if (this.variant != 1) {
                trueRanges = new float[size];
                this.offset = this.count + 1;
            }

            // Every bar, including index 0, gets a true range computed from its open, close and
            // previousFinal fields.
            for (int i = 0; i < size; ++i) {
                TradeRecord record = (TradeRecord) list.get(i);
                trueRanges[i] = MovingAverages.trueRange(record.open, record.close, record.previousFinal);
            }

            if (this.variant != 1) {
                // Passes size - 1 as the last index and count as the period, writing the result
                // into row 0. VolumeAdjusted instead weights each true range by volumes extracted
                // for ChartCategory.Financeiro.
                if (this.smoothingMethod != MovingAverageType.VolumeAdjusted) {
                    MovingAverages.smoothSeries(trueRanges, size - 1, this.count, this.smoothingMethod, this.floatData[0]);
                } else {
                    float[] volumes = MovingAverages.extractVolumes(list, ChartCategory.Financeiro);
                    MovingAverages.volumeWeightedAverage(trueRanges, volumes, size - 1, this.count, this.floatData[0]);
                }
            }

            if (this.variant == 2) {
                // Turns the ATR in row 0 into bands around the chosen price. atr is read into a
                // local before row 0 is overwritten. Example: price 100, ATR 2 and multiplier 3
                // give lower 94, upper 106 and middle 100.
                for (int i = 0; i < size; ++i) {
                    float atr = this.floatData[0][i];
                    float price = MovingAverages.getPrice((TradeRecord) list.get(i), this.priceSource);
                    this.floatData[0][i] = price - atr * this.multiplier;
                    this.floatData[2][i] = price + atr * this.multiplier;
                    this.floatData[1][i] = (this.floatData[0][i] + this.floatData[2][i]) / 2.0F;
                }

            }
        }
    }

    @Override
    final ArrayList computeValues(int index, int position) {
        ArrayList points = new ArrayList();
        // No points are produced without a chart and data, or for an index before offset or past
        // the data. Values are placed with chart.valueToCoord and scaled against chart.maxValue.
        if (this.chart != null && this.floatData != null && this.floatData.length > 0 && index >= this.offset && index < this.floatData[0].length) {
            double maxValue = 0.0D;
            if (this.chart != null) {
                maxValue = this.chart.maxValue;
            }

            if (this.variant == 2) {
                // The MIN_VALUE sentinel stays when neither floatData nor doubleData has three
                // rows covering index, and then no band points are added.
                double lower = Double.MIN_VALUE;
                double middle = Double.MIN_VALUE;
                double upper = Double.MIN_VALUE;
                if (this.floatData != null && this.floatData.length >= 3 && index >= this.offset && index < this.floatData[0].length) {
                    lower = this.floatData[0][index];
                    middle = this.floatData[1][index];
                    upper = this.floatData[2][index];
                } else if (this.doubleData != null && this.doubleData.length >= 3 && index >= this.offset && index < this.doubleData[0].length) {
                    lower = this.doubleData[0][index];
                    middle = this.doubleData[1][index];
                    upper = this.doubleData[2][index];
                }

                if (lower != Double.MIN_VALUE) {
                    // Points are added in the order lower (color 3), optional middle (color 2),
                    // upper (color 1).
                    points.add(new PlotPoint(lower, maxValue, this.getColor(3), this.chart.valueToCoord(lower), this.source.labelColor, position));
                    if (this.showMiddleBand) {
                        points.add(new PlotPoint(middle, maxValue, this.getColor(2), this.chart.valueToCoord(middle), this.source.labelColor, position));
                    }

                    points.add(new PlotPoint(upper, maxValue, this.getColor(1), this.chart.valueToCoord(upper), this.source.labelColor, position));
                }
            } else {
                // The single-line variants draw row 0 in color slot 0.
                points.add(new PlotPoint(this.floatData[0][index], maxValue, this.colors[0], this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
            }
        }

        return points;
    }

    @Override
    final IndicatorOptionsPanel createLegend(boolean editable) {
        return new MovingAveragePanel2(this, editable);
    }
}
