/*
 * Builds a two-line price indicator: one exponential average over PriceSource.Maximo values and
 * one over PriceSource.Minimo values, each with its own period. The settings-string constructor
 * and toString form a round trip of numbered key/value fields. setValueList fills floatData[0]
 * (upper line) and floatData[1] (lower line), then shifts, smooths and widens them; getLabelAt and
 * computeValues only read those arrays. Until setValueList has run with records, floatData is null
 * and both readers return empty results.
 */
package unnamed;

import java.util.ArrayList;

final class MinimaxIndicator extends ChartSeries {
  /**
   * Side labels returned by getLabels; getDisplayName appends one of them when sourceIndex selects
   * a single side.
   */
  private String[] sideNames = new String[]{"Max", "Min"};
  int maxPeriod;
  int minPeriod;
  int shift = 0;
  float smoothing = 0.0f;
  float bandPercent = 0.0f;

  MinimaxIndicator() {
    this.init(10);
  }

  private MinimaxIndicator(int n) {
    this.init(n);
  }

  /**
   * Reads pairs as settings[i] = field key and settings[i + 1] = value, starting at index 2, so
   * the first pair (field 0, the type code that toString writes) is skipped. A trailing key with
   * no value and any unknown key are ignored, and missing keys keep the init(10) values.
   */
  MinimaxIndicator(String text) {
    int i;

    this.init(10);
    final String[] settings = MovingAverages.splitFields(text);
    if (settings == null || settings.length <= 0) return;
    for (i = 2; i < settings.length - 1; i += 2) {
      if (settings[i].equals("1")) {
        maxPeriod = MovingAverages.getInteger(settings[i + 1]);
      } else if (settings[i].equals("2")) {
        minPeriod = MovingAverages.getInteger(settings[i + 1]);
      } else if (settings[i].equals("3")) {
        shift = MovingAverages.getInteger(settings[i + 1]);
      } else if (settings[i].equals("4")) {
        smoothing = MovingAverages.getFloat(settings[i + 1]);
      } else if (settings[i].equals("5")) {
        setColor(0, MovingAverages.getColor(settings[i + 1]));
      } else if (settings[i].equals("6")) {
        setColor(1, MovingAverages.getColor(settings[i + 1]));
      } else if (settings[i].equals("7")) {
        lineStyle = MovingAverages.getInteger(settings[i + 1]);
      } else if (settings[i].equals("8")) {
        lineWidth = MovingAverages.getInteger(settings[i + 1]);
      } else if (settings[i].equals("9")) {
        bandPercent = MovingAverages.getFloat(settings[i + 1]);
      } else if (settings[i].equals("10")) {
        sourceIndex = MovingAverages.getInteger(settings[i + 1]);
      } else if (settings[i].equals("11")) {
        locked = MovingAverages.getBoolean(settings[i + 1]);
      } else if (settings[i].equals("30")) {
        group = MovingAverages.getInteger(settings[i + 1]);
      }
    }
  }

  /**
   * Both periods start equal, so buildTitle shows one number until a period is changed; two colour
   * slots are allocated for the upper and lower lines.
   */
  private void init(int n) {
    this.maxPeriod = n;
    this.minPeriod = n;
    factor = 12;
    allocateColors(2);
  }

  /**
   * Each field is written with its key and the default that init or load supplies, mirroring the
   * keys the string constructor reads. As a side effect, source is created here when it is null,
   * so the colour defaults can be read.
   */
  @Override
  public final String toString() {
    final StringBuffer str = new StringBuffer();
    if (source == null) {
      source = new ThemeColors();
    }

    MovingAverages.appendIntField(str, 0, MovingAverages.codeToIndex(factor), -1);
    MovingAverages.appendIntField(str, 1, maxPeriod, 10);
    MovingAverages.appendIntField(str, 2, minPeriod, 10);
    MovingAverages.appendIntField(str, 3, shift, 0);
    MovingAverages.appendPercentField(str, 4, smoothing, 0.0f);
    MovingAverages.appendColorField(str, 5, getColor(0), source.greenBright);
    MovingAverages.appendColorField(str, 6, getColor(1), source.redBright);
    MovingAverages.appendIntField(str, 7, lineStyle, 0);
    MovingAverages.appendIntField(str, 8, lineWidth, 0);
    MovingAverages.appendPercentField(str, 9, bandPercent, 0.0f);
    MovingAverages.appendIntField(str, 10, sourceIndex, -1);
    MovingAverages.appendBooleanField(str, 11, locked, false);
    MovingAverages.appendIntField(str, 30, group, 0);
    return str.toString();
  }

  @Override
  final void load(ThemeColors thm, boolean old) {
    this.source = thm;
    super.putColor(0, this.source.greenBright, old);
    super.putColor(1, this.source.redBright, old);
  }

  @Override
  final boolean isLegendVisible() {
    return false;
  }

  @Override
  final boolean isCandle() {
    return true;
  }

  @Override
  public final ChartSeries newInstance() {
    final MinimaxIndicator other = new MinimaxIndicator(count);
    other.maxPeriod = maxPeriod;
    other.minPeriod = minPeriod;
    other.shift = shift;
    other.smoothing = smoothing;
    other.bandPercent = bandPercent;
    other.lineStyle = lineStyle;
    other.lineWidth = lineWidth;
    other.sourceIndex = sourceIndex;
    other.locked = locked;
    other.currentIndex = currentIndex;
    other.group = group;
    super.copyColorsTo(other);
    return other;
  }

  @Override
  final String[] getLabels() {
    return sideNames;
  }

  @Override
  final String getDisplayName() {
    String label = buildTitle();
    if (sourceIndex == 0) {
      label += " [" + sideNames[0] + "]";
    } else if (sourceIndex == 1) {
      label += " [" + sideNames[1] + "]";
    }

    return label;
  }

  @Override
  final String buildTitle() {
    String title;
    if (maxPeriod == minPeriod) {
      title = String.format("Minimax (%d)", maxPeriod);
    } else {
      title = String.format("Minimax (%d,%d)", maxPeriod, minPeriod);
    }
    return title;
  }

  @Override
  final String getLabelAt(int ndx) {
    float bv = 0.0F;
    float av = 0.0F;
    int n;
    String buf = "";

    if (floatData != null && floatData.length >= 2 && floatData[0].length > 0) {
      n = floatData[0].length - 1;
      if (shift < 0)
        n = Math.max(n + shift, 0);
      av = floatData[0][n];
      bv = floatData[1][n];
      if (n >= offset) {
        if (bv != Float.MIN_VALUE && av > Float.MIN_VALUE) {
          if (maxPeriod == minPeriod) {
            buf = String.format("Minimax (%d) - [%,.*f  %,.*f]".replace("*",
                    String.format("%d", ndx)), maxPeriod, bv, av);
          } else {
            buf = String.format("Minimax (%d,%d) - [%,.*f  %,.*f]".replace("*",
                    String.format("%d", ndx)), maxPeriod, minPeriod, bv, av);
          }
        }
      }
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
    offset = Math.max(minPeriod, maxPeriod) + 1;
    if (recs == null || recs.size() == 0)
      return;

    final int n = recs.size();
    final int last = n - 1;
    floatData = new float[2][n];
    MovingAverages.exponentialFromList(recs, last, this.maxPeriod, PriceSource.Maximo, floatData[0]);
    MovingAverages.exponentialFromList(recs, last, this.minPeriod, PriceSource.Minimo, floatData[1]);
    // Shift and decay run on both lines before the band step, so the band percent scales the
    // already shifted, smoothed values.
    super.shiftFloat(shift);
    super.applyFloatDecay(smoothing);

    // A band of 5 multiplies the upper line by 1.05 and the lower line by 0.95. Entries equal to
    // Float.MIN_VALUE are skipped, so they are never scaled.
    if (bandPercent != 0.0f) {
      final float plu = 1.0f + bandPercent / 100.0f;
      final float mi = 1.0f - bandPercent / 100.0f;
      for (int i = 0; i < n; ++i) {
        if (floatData[0][i] != Float.MIN_VALUE)
          floatData[0][i] *= plu;
        if (floatData[1][i] != Float.MIN_VALUE)
          floatData[1][i] *= mi;
      }
    }
  }

  @Override
  final ArrayList computeValues(int ndx, int totalWidth) {
    final ArrayList points = new ArrayList(2);
    if (chart != null && floatData != null && floatData.length >= 2) {
      double maxVal = 0.0;
      if (ndx >= offset && ndx < floatData[0].length) {
        // With a positive shift, n is at least the array length, so the clamp never triggers. With
        // a negative shift, for example length 50 and shift -3, n is 46, and a request for bar 48
        // shows bar 46.
        final int n = floatData[0].length - 1 + shift;
        if (ndx > n)
          ndx = n;
        if (chart != null) {
          maxVal = chart.maxValue;
        }

        points.add(new PlotPoint(floatData[0][ndx], maxVal, getColor(0),
                chart.valueToCoord(floatData[0][ndx]), source.labelColor, totalWidth));
        points.add(new PlotPoint(floatData[1][ndx], maxVal, getColor(1),
                chart.valueToCoord(floatData[1][ndx]), source.labelColor, totalWidth));
      }
    }
    return points;
  }

  @Override
  final IndicatorOptionsPanel createLegend(boolean b) {
    return new MaxMinLinesPanel(this, b);
  }
}
