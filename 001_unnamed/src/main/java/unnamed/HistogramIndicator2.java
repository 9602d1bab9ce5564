/*
 * Chart series that derives two rows from arithmetic moving averages of closing prices over three
 * periods and turns them into plot points, legend text, per-bar flags and a key/value settings
 * string. setValueList fills floatData and offset, which computeValues, getLabelAt and getFlags
 * then read, so they give no values until it has run with a non-empty list. Row 0 is the short
 * average minus the mid average and row 1 the long average minus the mid average; in histogram
 * mode (selected) both rows hold row 0 minus row 1. The text constructor and toString share
 * numbered keys, and the theme colours given to load serve as defaults.
 */
package unnamed;

import java.util.ArrayList;

final class HistogramIndicator2 extends ChartSeries {
  /**
   * Period of the short average; key 1 in the settings string, default 3.
   */
  int shortPeriod;
  /**
   * Period of the mid average that both rows are measured against; key 2, default 8.
   */
  int midPeriod;
  /**
   * Period of the long average; key 3, default 20.
   */
  int longPeriod;
  private String[] labels = { "Alta", "Baixa" };

  HistogramIndicator2() {
    setParameters(3, 8, 20, false);
  }

  /**
   * Used only by newInstance to carry over the periods and histogram mode.
   */
  private HistogramIndicator2(int shortPeriod, int midPeriod, int longPeriod, boolean histogram) {
    setParameters(shortPeriod, midPeriod, longPeriod, histogram);
  }

  /**
   * Defaults are set first, so keys absent from text keep them. Fields 0 and 1 are not read; from
   * index 2 on, fields are taken as key/value pairs, and the bound fields.length - 1 ensures each
   * key has a value. Keys match toString, e.g. key "4" is histogram mode and keys "5" to "9" are
   * colour slots 0 to 4; unknown keys are ignored.
   */
  HistogramIndicator2(String text) {
    String[] fields;
    setParameters(3, 8, 20, false);
    if ((fields = MovingAverages.splitFields(text)) == null || (fields.length <= 0)) {
      return;
    }
    for (int i = 2; i < (fields.length - 1); i += 2) {
      if (fields[i].equals("1")) {
        this.shortPeriod = MovingAverages.getInteger(fields[(i + 1)]);
      } else if (fields[i].equals("2")) {
        this.midPeriod = MovingAverages.getInteger(fields[(i + 1)]);
      } else if (fields[i].equals("3")) {
        this.longPeriod = MovingAverages.getInteger(fields[(i + 1)]);
      } else if (fields[i].equals("4")) {
        this.selected = MovingAverages.getBoolean(fields[(i + 1)]);
      } else if (fields[i].equals("5")) {
        setColor(0, MovingAverages.getColor(fields[(i + 1)]));
      } else if (fields[i].equals("6")) {
        setColor(1, MovingAverages.getColor(fields[(i + 1)]));
      } else if (fields[i].equals("7")) {
        setColor(2, MovingAverages.getColor(fields[(i + 1)]));
      } else if (fields[i].equals("8")) {
        setColor(3, MovingAverages.getColor(fields[(i + 1)]));
      } else if (fields[i].equals("9")) {
        setColor(4, MovingAverages.getColor(fields[(i + 1)]));
      } else if (fields[i].equals("10")) {
        this.lineStyle = MovingAverages.getInteger(fields[(i + 1)]);
      } else if (fields[i].equals("11")) {
        this.lineWidth = MovingAverages.getInteger(fields[(i + 1)]);
      } else if (fields[i].equals("12")) {
        this.pointSize = MovingAverages.getInteger(fields[(i + 1)]);
      } else if (fields[i].equals("13")) {
        this.sourceIndex = MovingAverages.getInteger(fields[(i + 1)]);
      } else if (fields[i].equals("14")) {
        this.locked = MovingAverages.getBoolean(fields[(i + 1)]);
      } else if (fields[i].equals("30")) {
        this.group = MovingAverages.getInteger(fields[(i + 1)]);
      }
    }
  }

  /**
   * Common setup: stores the periods and mode, sets the fixed factor code 5 that toString writes
   * as key 0, and allocates five colour slots.
   */
  private void setParameters(int shortPeriod, int midPeriod, int longPeriod, boolean histogram) {
    this.shortPeriod = shortPeriod;
    this.midPeriod = midPeriod;
    this.longPeriod = longPeriod;
    this.selected = histogram;
    this.factor = 5;
    allocateColors(5);
  }

  @Override
  public final String toString() {
    StringBuffer buf = new StringBuffer();
    // A fresh ThemeColors gives default colours when load has not run yet.
    if (this.source == null) {
      this.source = new ThemeColors();
    }
    MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(this.factor), -1);
    MovingAverages.appendIntField(buf, 1, this.shortPeriod, 3);
    MovingAverages.appendIntField(buf, 2, this.midPeriod, 8);
    MovingAverages.appendIntField(buf, 3, this.longPeriod, 20);
    MovingAverages.appendBooleanField(buf, 4, this.selected, false);
    // In computeValues, slots 0 and 1 colour the two rows in line mode, and slots 2 and 3 colour
    // histogram points at zero or above and below zero.
    MovingAverages.appendColorField(buf, 5, getColor(0), this.source.blueMuted);
    MovingAverages.appendColorField(buf, 6, getColor(1), this.source.redMuted);
    MovingAverages.appendColorField(buf, 7, getColor(2), this.source.tealMuted);
    MovingAverages.appendColorField(buf, 8, getColor(3), this.source.redTwo);
    MovingAverages.appendColorField(buf, 9, getColor(4), this.source.greenTwo);
    MovingAverages.appendIntField(buf, 10, this.lineStyle, 0);
    MovingAverages.appendIntField(buf, 11, this.lineWidth, 0);
    MovingAverages.appendIntField(buf, 12, this.pointSize, 0);
    MovingAverages.appendIntField(buf, 13, this.sourceIndex, -1);
    MovingAverages.appendBooleanField(buf, 14, this.locked, false);
    MovingAverages.appendIntField(buf, 30, this.group, 0);
    return buf.toString();
  }

  @Override
  final void load(ThemeColors colors, boolean reset) {
    // Stores the theme for later colour lookups and hands reset to putColor for all five slots, in
    // the same order as toString.
    this.source = colors;
    putColor(0, this.source.blueMuted, reset);
    putColor(1, this.source.redMuted, reset);
    putColor(2, this.source.tealMuted, reset);
    putColor(3, this.source.redTwo, reset);
    putColor(4, this.source.greenTwo, reset);
  }

  @Override
  public final ChartSeries newInstance() {
    HistogramIndicator2 copy;
    (copy = new HistogramIndicator2(this.shortPeriod, this.midPeriod, this.longPeriod,
        this.selected)).lineStyle = this.lineStyle;
    copy.lineWidth = this.lineWidth;
    copy.pointSize = this.pointSize;
    copy.sourceIndex = this.sourceIndex;
    copy.locked = this.locked;
    copy.currentIndex = this.currentIndex;
    copy.group = this.group;
    copyColorsTo(copy);
    return copy;
  }

  @Override
  final String[] getLabels() {
    return this.labels;
  }

  @Override
  final String getDisplayName() {
    String title = buildTitle();
    // sourceIndex 0 or 1 appends that row's name; other values, such as the default -1, keep the
    // plain title.
    if (this.sourceIndex == 0) {
      title = new StringBuilder(String.valueOf(title)).append(" [Alta]").toString();
    } else if (this.sourceIndex == 1) {
      title = new StringBuilder(String.valueOf(title)).append(" [Baixa]")
          .toString();
    }
    return title;
  }

  @Override
  final String buildTitle() {
    if (this.selected) {
      // e.g. the defaults give "Índice Didi Histograma (3,8,20)" in histogram mode and "Índice
      // Didi (3,8,20)" otherwise.
      return String.format("Índice Didi Histograma (%d,%d,%d)", Integer.valueOf(this.shortPeriod),
          Integer.valueOf(this.midPeriod), Integer.valueOf(this.longPeriod));
    }
    return String.format("Índice Didi (%d,%d,%d)", Integer.valueOf(this.shortPeriod),
        Integer.valueOf(this.midPeriod), Integer.valueOf(this.longPeriod));
  }

  @Override
  final String getLabelAt(int decimals) {
    String label = "Índice Didi";
    // Values are added only when row 0 is longer than offset; with the default periods that needs
    // more than 40 bars.
    if ((this.floatData != null) && (this.floatData.length >= 2) && (this.floatData[0].length > this.offset)) {
      float shortDiff = this.floatData[0][(this.floatData[0].length - 1)];
      float longDiff = this.floatData[1][(this.floatData[1].length - 1)];
      // decimals is the number of decimals: each "*" becomes that number, e.g. 2 gives "%,.2f".
      // Only the last bar's values are shown.
      label = this.selected
          ? String.format(
              "Índice Didi Histograma (%d,%d,%d) - [%,.*f]".replace("*", String.format("%d", Integer.valueOf(decimals))),
              Integer.valueOf(this.shortPeriod), Integer.valueOf(this.midPeriod), Integer.valueOf(this.longPeriod),
              Float.valueOf(shortDiff))
          : String.format(
              "Índice Didi (%d,%d,%d) - [%,.*f  %,.*f]".replace("*", String.format("%d", Integer.valueOf(decimals))),
              Integer.valueOf(this.shortPeriod), Integer.valueOf(this.midPeriod), Integer.valueOf(this.longPeriod),
              Float.valueOf(shortDiff), Float.valueOf(longDiff));
    }
    return label;
  }

  @Override
  final boolean isWeighted() {
    return true;
  }

  @Override
  final boolean[] getFlags() {
    // Rebuilt on each call from the current rows: a bar is flagged when row 0 is at least row 1,
    // e.g. 0.5 against -0.2 gives true. Without rows the flags field is returned as it stands.
    if (this.floatData != null) {
      int i = this.floatData[0].length;
      this.flags = new boolean[i];
      for (int j = 0; j < i; j++) {
        this.flags[j] = ((this.floatData[0][j] - this.floatData[1][j]) >= 0.0F);
      }
    }
    return this.flags;
  }

  @Override
  final void setFloatValues(float[] values) {
  }

  @Override
  final void setDoubleValues(double[] values) {
  }

  @Override
  final void setValueList(ArrayList list) {
    // Rows are cleared first, so a null or empty list leaves floatData null and computeValues
    // returns nothing.
    this.floatData = null;
    this.doubleData = null;
    // Offset is twice the longest period; with 3, 8 and 20 it is 40, so the first 40 bars are not
    // plotted.
    this.offset = (Math.max(this.shortPeriod, Math.max(this.midPeriod, this.longPeriod)) << 1);
    if ((list == null) || (list.size() == 0)) {
      return;
    }
    int i;
    this.floatData = new float[2][i = list.size()];
    int j = this.shortPeriod;
    int k = this.midPeriod;
    int m = this.longPeriod;
    boolean bool = this.selected;
    float[][] data = this.floatData;
    if ((list == null) || ((i - 1) >= list.size())) {
      return;
    }
    float[] shortAverage = new float[i];
    float[] midAverage = new float[i];
    float[] longAverage = new float[i];
    float[] closes;
    // All three averages use the same closing prices and cover bars 0 to i-1.
    MovingAverages.smoothSeries(closes = MovingAverages.extractPrices(list, PriceSource.Fechamento), i - 1, j,
        MovingAverageType.Aritmetica, shortAverage);
    MovingAverages.smoothSeries(closes, i - 1, k, MovingAverageType.Aritmetica, midAverage);
    MovingAverages.smoothSeries(closes, i - 1, m, MovingAverageType.Aritmetica, longAverage);
    // short and long averages, each measured against the mid average
    for (j = 0; j <= i - 1; j++) {
      // e.g. averages of 10.5, 10.0 and 9.8 give 0.5 in row 0 and -0.2 in row 1.
      data[0][j] = (shortAverage[j] - midAverage[j]);
      data[1][j] = (longAverage[j] - midAverage[j]);
      if (!bool) {
        continue;
      }
      // Histogram mode puts row 0 minus row 1 in both rows, so the example becomes 0.7 in each.
      float f = data[0][j] - data[1][j];
      data[0][j] = f;
      data[1][j] = f;
    }
  }

  @Override
  final ArrayList computeValues(int index, int position) {
    ArrayList points = new ArrayList(2);
    // No points without a chart or rows, or for an index before offset or beyond the last bar.
    if ((this.chart == null) || (this.floatData == null) || (this.floatData.length < 2) || (index < this.offset)
        || (index >= this.floatData[0].length)) {
      return points;
    }
    double d = 0.0D;
    if (this.chart != null) {
      d = this.chart.maxValue;
    }
    // Histogram mode plots one point coloured with slot 2 at zero or above and slot 3 below; line
    // mode plots one point per row with slots 0 and 1.
    if (this.selected) {
      points.add(new PlotPoint(this.floatData[0][index], d, this.floatData[0][index] >= 0.0D
          ? getColor(2) : getColor(3), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor,
          position));
    } else {
      points.add(new PlotPoint(this.floatData[0][index], d, getColor(0),
          this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor, position));
      points.add(new PlotPoint(this.floatData[1][index], d, getColor(1),
          this.chart.valueToCoord(this.floatData[1][index]), this.source.labelColor, position));
    }
    return points;
  }

  @Override
  final IndicatorOptionsPanel createLegend(boolean embedded) {
    return new MultiPeriodSettingsPanel(this, embedded);
  }
}
