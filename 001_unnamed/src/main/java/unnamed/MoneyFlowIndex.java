/*
 * Computes a money flow index bounded between 0 and 100 and keeps the upper and lower reference
 * levels that are read through the getters. setValueList derives a per-bar typical value and
 * volume, then for each bar sums the rising and falling flow over the trailing window. getLabelAt
 * and computeValues read floatData[0]. The enabled flag switches the series between stacked and
 * numeric, and the string constructor and toString share the same numbered fields.
 */
package unnamed;

import java.util.ArrayList;

final class MoneyFlowIndex extends ChartSeries {
  /**
   * Reference levels with defaults 80 and 20, exposed through getUpperLevel and getLowerLevel and
   * saved as fields 2 and 3.
   */
  float upperLevel = 80.0f;
  float lowerLevel = 20.0f;

  MoneyFlowIndex() {
    this.init(9);
  }

  private MoneyFlowIndex(int n) {
    this.init(n);
  }

  MoneyFlowIndex(String text) {
    int i;
    this.init(9);
    final String[] settings = MovingAverages.splitFields(text);
    if (settings == null || settings.length <= 0) return;
    for (i = 2; i < settings.length - 1; i += 2) {
      if (settings[i].equals("1")) {
        count = MovingAverages.getInteger(settings[i + 1]);
      } else if (settings[i].equals("2")) {
        upperLevel = MovingAverages.getFloat(settings[i + 1]);
      } else if (settings[i].equals("3")) {
        lowerLevel = MovingAverages.getFloat(settings[i + 1]);
      } else if (settings[i].equals("4")) {
        setColor(0, MovingAverages.getColor(settings[i + 1]));
      } else if (settings[i].equals("5")) {
        setColor(1, MovingAverages.getColor(settings[i + 1]));
      } else if (settings[i].equals("6")) {
        lineStyle = MovingAverages.getInteger(settings[i + 1]);
      } else if (settings[i].equals("7")) {
        lineWidth = MovingAverages.getInteger(settings[i + 1]);
      } else if (settings[i].equals("8")) {
        enabled = MovingAverages.getBoolean(settings[i + 1]);
      } else if (settings[i].equals("9")) {
        locked = MovingAverages.getBoolean(settings[i + 1]);
      } else if (settings[i].equals("30")) {
        group = MovingAverages.getInteger(settings[i + 1]);
      }
    }
  }

  private void init(int n) {
    count = n;
    factor = 14;
    allocateColors(2);
  }

  @Override
  public final String toString() {
    final StringBuffer str = new StringBuffer();
    if (source == null) {
      source = new ThemeColors();
    }

    MovingAverages.appendIntField(str, 0, MovingAverages.codeToIndex(factor), -1);
    MovingAverages.appendIntField(str, 1, count, 9);
    MovingAverages.appendPercentField(str, 2, upperLevel, 80.0f);
    MovingAverages.appendPercentField(str, 3, lowerLevel, 20.0f);
    MovingAverages.appendColorField(str, 4, getColor(0), source.noticeColor);
    MovingAverages.appendColorField(str, 5, getColor(1), source.dividerColor);
    MovingAverages.appendIntField(str, 6, lineStyle, 0);
    MovingAverages.appendIntField(str, 7, lineWidth, 0);
    MovingAverages.appendBooleanField(str, 8, enabled, true);
    MovingAverages.appendBooleanField(str, 9, locked, false);
    MovingAverages.appendIntField(str, 30, group, 0);
    return str.toString();
  }

  @Override
  final void load(ThemeColors thm, boolean old) {
    this.source = thm;
    super.putColor(0, this.source.noticeColor, old);
    super.putColor(1, this.source.dividerColor, old);
  }

  @Override
  final boolean isStacked() {
    return enabled;
  }

  @Override
  final boolean isNumeric() {
    return !enabled;
  }

  @Override
  public final ChartSeries newInstance() {
    // The private constructor passes count through init, so the period and factor match; the
    // remaining settings are copied one by one.
    final MoneyFlowIndex other = new MoneyFlowIndex(count);
    other.enabled = enabled;
    other.lowerLevel = lowerLevel;
    other.upperLevel = upperLevel;
    other.lineStyle = lineStyle;
    other.lineWidth = lineWidth;
    other.locked = locked;
    other.currentIndex = currentIndex;
    other.group = group;
    super.copyColorsTo(other);
    return other;
  }

  final float getUpperLevel() {
    return upperLevel;
  }

  final float getLowerLevel() {
    return lowerLevel;
  }

  @Override
  final String buildTitle() {
    return String.format("Money Flow Index (%d)", count);
  }

  @Override
  final String getLabelAt(int ndx) {
    String buf = "Money Flow Index";

    if (floatData != null && floatData[0].length > offset) {
      final int last = floatData[0].length - 1;
      buf = String.format((buf + " (%d) - [%,.*f]").replace("*",
              String.format("%d", ndx)), count, floatData[0][last]);
    }

    return buf;
  }

  @Override
  final void setFloatValues(float[] data) {
    ;
  }

  @Override
  final void setDoubleValues(double[] data) {
    ;
  }

  @Override
  final void setValueList(ArrayList recs) {
    floatData = null;
    doubleData = null;
    // The offset is count + 2 bars; null or empty input leaves floatData null after it is set.
    offset = count + 2;
    if (recs == null || recs.size() == 0)
      return;

    final int n = recs.size();
    final int last = n - 1;
    floatData = new float[1][n];
    final float[] out = floatData[0];

    // typical price and volume of each bar
    final float[] typical = new float[last + 1];
    final double[] volume = new double[last + 1];
    for (int i = 0; i <= last; i++) {
      final TradeRecord bar = (TradeRecord) recs.get(i);
      typical[i] = (bar.open + bar.close + bar.finalCapital) / 3.0f;
      // The volume is taken from the record's extra field and kept in double precision for the
      // flow sums.
      volume[i] = bar.extra;
    }

    // share of rising money flow within the last "count" bars, in percent
    for (int i = count; i <= last; i++) {
      double up = 0.0;
      double down = 0.0;
      // Each window covers the count bars ending at i. The j > 0 guard drops bar 0, which has no
      // previous typical value to compare with. A bar whose typical value equals the previous one
      // adds to neither sum.
      for (int j = i - count + 1; j > 0 && j <= i; j++) {
        if (typical[j] > typical[j - 1]) {
          up += typical[j] * volume[j];
        } else if (typical[j] < typical[j - 1]) {
          down += typical[j] * volume[j];
        }
      }
      // Example: up 300 and down 100 give 100 × 300 / 400 = 75. A window with no price change has
      // both sums at 0, and the result is set to 0 rather than dividing by zero.
      if (up + down != 0.0) {
        out[i] = 100.0f * (float) (up / (up + down));
      } else {
        out[i] = 0.0f;
      }
    }
  }

  @Override
  final ArrayList computeValues(int ndx, int total) {
    final ArrayList points = new ArrayList();

    if (chart != null && floatData != null && ndx >= offset && ndx < floatData[0].length) {
      double maxVal = 0.0;
      if (chart != null) {
        maxVal = chart.maxValue;
      }

      points.add(new PlotPoint(floatData[0][ndx], maxVal, getColor(0),
              chart.valueToCoord(floatData[0][ndx]), source.labelColor, total));
    }

    return points;
  }

  @Override
  final IndicatorOptionsPanel createLegend(boolean b) {
    return new OverboughtOversoldPanel(this, b);
  }
}
