/*
 * Chart series that holds two float rows, filled from a bar list by
 * MovingAverages.computeAdxDetailed, and turns them into plot points, legend text and a key/value
 * settings string. setValueList fills floatData and sets offset, and computeValues and getLabelAt
 * then read those rows, so they show no values until it has run with a non-empty list. The text
 * constructor and toString use the same numbered keys, and the theme colours given to load serve
 * as defaults. In histogram mode (selected) both rows hold their difference and are drawn as one
 * point coloured by its sign.
 */
package unnamed;

import java.util.ArrayList;

final class DiIndicator extends ChartSeries {
  private String[] labels = { "DI +", "DI -" };

  DiIndicator() {
    init(14);
  }

  private DiIndicator(int count) {
    init(count);
  }

  /**
   * Defaults for period 14 are set first, so any key missing from text keeps its default. Fields 0
   * and 1 are not read; from index 2 on, fields are taken as key/value pairs, and the bound
   * fields.length - 1 makes sure every key has a value. Unknown keys are ignored, and each key
   * matches the index toString writes, e.g. key "2" is colour slot 0.
   */
  DiIndicator(String text) {
    String[] fields;
    init(14);
    if ((fields = MovingAverages.splitFields(text)) == null || (fields.length <= 0)) {
      return;
    }
    for (int i = 2; i < (fields.length - 1); i += 2) {
      if (fields[i].equals("1")) {
        this.count = MovingAverages.getInteger(fields[(i + 1)]);
      } else if (fields[i].equals("2")) {
        setColor(0, MovingAverages.getColor(fields[(i + 1)]));
      } else if (fields[i].equals("3")) {
        setColor(1, MovingAverages.getColor(fields[(i + 1)]));
      } else if (fields[i].equals("4")) {
        this.lineStyle = MovingAverages.getInteger(fields[(i + 1)]);
      } else if (fields[i].equals("5")) {
        this.lineWidth = MovingAverages.getInteger(fields[(i + 1)]);
      } else if (fields[i].equals("6")) {
        this.sourceIndex = MovingAverages.getInteger(fields[(i + 1)]);
      } else if (fields[i].equals("7")) {
        setColor(2, MovingAverages.getColor(fields[(i + 1)]));
      } else if (fields[i].equals("8")) {
        this.selected = MovingAverages.getBoolean(fields[(i + 1)]);
      } else if (fields[i].equals("9")) {
        this.pointSize = MovingAverages.getInteger(fields[(i + 1)]);
      } else if (fields[i].equals("10")) {
        this.locked = MovingAverages.getBoolean(fields[(i + 1)]);
      } else if (fields[i].equals("30")) {
        this.group = MovingAverages.getInteger(fields[(i + 1)]);
      }
    }
  }

  /**
   * Shared by all constructors: sets the period, the fixed factor code 17 that toString writes as
   * key 0, and three colour slots.
   */
  private void init(int count) {
    this.count = count;
    this.factor = 17;
    allocateColors(3);
  }

  @Override
  public final String toString() {
    StringBuffer buf = new StringBuffer();
    // Without a loaded theme, a fresh ThemeColors supplies the default colours passed below.
    if (this.source == null) {
      this.source = new ThemeColors();
    }
    MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(this.factor), -1);
    MovingAverages.appendIntField(buf, 1, this.count, 14);
    MovingAverages.appendColorField(buf, 2, getColor(0), this.source.greenBright);
    MovingAverages.appendColorField(buf, 3, getColor(1), this.source.redBright);
    MovingAverages.appendIntField(buf, 4, this.lineStyle, 0);
    MovingAverages.appendIntField(buf, 5, this.lineWidth, 0);
    MovingAverages.appendIntField(buf, 6, this.sourceIndex, -1);
    MovingAverages.appendColorField(buf, 7, getColor(2), this.source.cyanTwo);
    MovingAverages.appendBooleanField(buf, 8, this.selected, false);
    MovingAverages.appendIntField(buf, 9, this.pointSize, 0);
    MovingAverages.appendBooleanField(buf, 10, this.locked, false);
    MovingAverages.appendIntField(buf, 30, this.group, 0);
    return buf.toString();
  }

  @Override
  final void load(ThemeColors colors, boolean reset) {
    // Keeps the theme so toString and computeValues can read its colours; reset is handed to
    // putColor for each of the three slots, in the same slot order as toString.
    this.source = colors;
    putColor(0, this.source.greenBright, reset);
    putColor(1, this.source.redBright, reset);
    putColor(2, this.source.cyanTwo, reset);
  }

  @Override
  public final ChartSeries newInstance() {
    // The private constructor runs init, which sets factor and allocates the colour slots before
    // copyColorsTo is called; the other settings are copied one by one.
    DiIndicator copy = new DiIndicator(this.count);
    copy.selected = this.selected;
    copy.lineStyle = this.lineStyle;
    copy.lineWidth = this.lineWidth;
    copy.sourceIndex = this.sourceIndex;
    copy.pointSize = this.pointSize;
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
    // sourceIndex 0 or 1 adds the matching row name; any other value, such as the toString default
    // -1, leaves the plain title.
    return this.sourceIndex == 0 ? title + " [DI +]"
        : this.sourceIndex == 1 ? title + " [DI -]" : title;
  }

  @Override
  final String buildTitle() {
    String suffix = "";
    if (this.selected) {
      suffix = " Histograma";
    }
    // e.g. period 14 in histogram mode gives "DI+/DI- Histograma (14)".
    return String.format("DI+/DI-%s (%d)", new Object[] { suffix, Integer.valueOf(this.count) });
  }

  @Override
  final String getLabelAt(int decimals) {
    String label = buildTitle();
    // Values are added only once row 0 is longer than offset (count + 1), and they come from the
    // last bar of each row.
    if ((this.floatData != null) && (this.floatData.length > 0) && (this.floatData[0].length > this.offset)) {
      float plus = this.floatData[0][(this.floatData[0].length - 1)];
      // Histogram mode shows one value because both rows are equal. decimals sets the precision,
      // e.g. 2 gives "%,.2f".
      if (this.selected) {
        label = String.format("%s - [%,.*f]".replace("*", String.format("%d", Integer.valueOf(decimals))),
            new Object[] { label, Float.valueOf(plus) });
      } else {
        float minus = this.floatData[1][(this.floatData[1].length - 1)];
        label = String.format("%s - [%,.*f  %,.*f]".replace("*", String.format("%d", Integer.valueOf(decimals))),
            new Object[] { label, Float.valueOf(plus), Float.valueOf(minus) });
      }
    }
    return label;
  }

  @Override
  final boolean isNumeric() {
    return !this.selected;
  }

  @Override
  final boolean isWeighted() {
    return this.selected;
  }

  @Override
  final void setFloatValues(float[] values) {
  }

  @Override
  final void setDoubleValues(double[] values) {
  }

  @Override
  final void setValueList(ArrayList list) {
    // Old rows are dropped first, so a null or empty list leaves floatData null and computeValues
    // returns no points.
    this.floatData = null;
    this.doubleData = null;
    // Bars before offset are not plotted; with period 14, offset is 15.
    this.offset = (this.count + 1);
    if ((list == null) || (list.size() == 0)) {
      return;
    }
    int i;
    this.floatData = new float[2][i = list.size() - 1 + 1];
    int j = this.count;
    float[][] data = this.floatData;
    // Fills both rows for bars 0 to i-1 using the period in count.
    MovingAverages.computeAdxDetailed(list, i - 1, j, 1, data, false);
    // Histogram mode replaces both rows by row 0 minus row 1, e.g. 25.0 and 18.0 both become 7.0.
    if (this.selected) {
      for (int k = 0; k < i; k++) {
        float f = this.floatData[0][k] - this.floatData[1][k];
        this.floatData[0][k] = f;
        this.floatData[1][k] = f;
      }
    }
  }

  @Override
  final ArrayList computeValues(int index, int position) {
    ArrayList points = new ArrayList(2);
    // No points without a chart or rows, or for an index before offset or past the last bar.
    if ((this.chart == null) || (this.floatData == null) || (this.floatData.length < 2) || (index < this.offset)
        || (index >= this.floatData[0].length)) {
      return points;
    }
    double d = 0.0D;
    if (this.chart != null) {
      d = this.chart.maxValue;
    }
    // Histogram mode draws one point, coloured with slot 0 when the value is zero or above and
    // slot 1 when below; otherwise each row gets its own point and colour.
    if (this.selected) {
      points.add(new PlotPoint(this.floatData[0][index], d, this.floatData[0][index] >= 0.0D
          ? getColor(0) : getColor(1), this.chart.valueToCoord(this.floatData[0][index]), this.source.labelColor,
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
    return new DirectionalIndexSettingsPanel(this, embedded);
  }
}
