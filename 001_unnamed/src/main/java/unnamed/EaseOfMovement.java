/*
 * Computes an Ease of Movement series from a list of TradeRecord bars, and reads and writes its
 * settings in a numbered key/value text form. The text constructor reads keys starting at index 2,
 * toString writes the same keys back through MovingAverages, and newInstance copies the settings
 * into a fresh object. setValueList fills floatData with one smoothed row. computeValues reads
 * that row for a single bar, and getLabelAt reads its last value; both ignore data up to offset.
 * load supplies the theme whose notice color becomes color slot 0.
 */
package unnamed;

import java.util.ArrayList;

final class EaseOfMovement extends ChartSeries
{
  EaseOfMovement()
  {
    init(14);
  }

  EaseOfMovement(String text)
  {
    init(14);
    String[] parts;
    
    if ((parts = MovingAverages.splitFields(text)) == null)
    {
      return;
    }
    if (parts.length <= 0)
    {
      return;
    }
    
    // Fields come as key/value pairs from index 2. The loop stops at length - 1, so a trailing key
    // without a value is ignored, and unknown keys are skipped.
    for (int index = 2; index < parts.length - 1; index += 2)
    {
      if (parts[index].equals("1"))
      {
        count = MovingAverages.getInteger(parts[(index + 1)]);
      }
      else if (parts[index].equals("2"))
      {
        setColor(0, MovingAverages.getColor(parts[(index + 1)]));
      }
      else if (parts[index].equals("3"))
      {
        lineStyle = MovingAverages.getInteger(parts[(index + 1)]);
      }
      else if (parts[index].equals("4"))
      {
        lineWidth = MovingAverages.getInteger(parts[(index + 1)]);
      }
      else if (parts[index].equals("5"))
      {
        locked = MovingAverages.getBoolean(parts[(index + 1)]);
      }
      else if (parts[index].equals("30"))
      {
        group = MovingAverages.getInteger(parts[(index + 1)]);
      }
    }
  }

  @Override
  public final String toString()
  {
    StringBuffer buffer = new StringBuffer();

    if (source == null)
    {
      source = new ThemeColors();
    }
    // The last argument of each call is the matching default from init or load: count 14, and the
    // theme's noticeColor for slot 0.
    MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(factor), -1);
    MovingAverages.appendIntField(buffer, 1, count, 14);
    MovingAverages.appendColorField(buffer, 2, getColor(0), source.noticeColor);
    MovingAverages.appendIntField(buffer, 3, lineStyle, 0);
    MovingAverages.appendIntField(buffer, 4, lineWidth, 0);
    MovingAverages.appendBooleanField(buffer, 5, locked, false);
    MovingAverages.appendIntField(buffer, 30, group, 0);

    return buffer.toString();
  }

  @Override
  final void load(ThemeColors theme, boolean reset)
  {
    source = theme;
    putColor(0, source.noticeColor, reset);
  }

  @Override
  public final ChartSeries newInstance()
  {
    // The new object gets its defaults from the no-argument constructor, then receives every
    // setting and the colors. Computed floatData is not copied here, so the copy needs
    // setValueList before it has values.
    EaseOfMovement series = new EaseOfMovement();
    series.count = count;
    series.lineStyle = lineStyle;
    series.lineWidth = lineWidth;
    series.locked = locked;
    series.currentIndex = currentIndex;
    series.group = group;
    copyColorsTo(series);
    return series;
  }

  @Override
  final boolean isNumeric()
  {
    return true;
  }

  @Override
  final void setFloatValues(float[] values)
  {
  }

  @Override
  final void setDoubleValues(double[] values)
  {
  }

  @Override
  final void setValueList(ArrayList bars)
  {
    floatData = null;
    doubleData = null;
    // With count 14, offset is 15, so computeValues returns nothing for bars 0 to 14.
    offset = (count + 1);
    if ((bars == null) || (bars.size() == 0)) return;
    int i = bars.size();
    float[][] series = floatData = new float[1][i];
    int j = count;
    float[] output = series[0];
    int k = j;
    int m = i - 1;
    ArrayList records = bars;
    float[] raw;
    float f1;
    TradeRecord current;
    TradeRecord previous;
    // m is size - 1, so this check holds whenever bars is non-empty. raw has one slot per bar, and
    // raw[0] stays 0 because the loop starts at bar 1.
    if ((bars != null) && (m < records.size()))
    {
      raw = new float[m + 1];
      for (int n = 1; n <= m; n++)
      {
        current = (TradeRecord)records.get(n);
        previous = (TradeRecord)records.get(n - 1);
        // The midpoint move is this bar's (open + close) / 2 minus the previous bar's. Example:
        // (10 + 12) / 2 - (9 + 11) / 2 = 1.
        f1 = current.open + current.close;
        float f2 = f1 / 2.0F;
        float f3 = previous.open + previous.close;
        f3 /= 2.0F;
        float f4 = f2 - f3;
        // The ratio is maxDrawdown / 10000 divided by open - close. If open equals close, the
        // ratio is infinite, so the quotient below comes out as 0; if maxDrawdown is also 0, the
        // ratio is NaN, which the check catches.
        f2 = current.maxDrawdown / 10000.0F;
        f3 = current.open - current.close;
        f3 = f2 / f3;
        // A zero or undefined ratio yields 0 rather than a division by zero.
        if ((f3 != 0.0F) && !Float.isNaN(f3)) {
          raw[n] = (f4 / f3);
        } else {
          raw[n] = 0.0F;
        }
      }
      // scale the series until its last value reaches a magnitude of 100 (at most ten steps)
      int last = raw.length - 1;
      float scale = 1.0F;
      int n = 0;
      // Example: last value 0.37 becomes 370 after three steps, so scale = 1000. A last value of 0
      // runs all ten steps (scale = 1e10).
      while ((Math.abs(raw[last] * scale) < 100.0F) && (n < 10))
      {
        n++;
        scale *= 10.0F;
      }
      // Every value from bar 1 on is multiplied by the same scale, so the shape of the series is
      // kept.
      for (int i2 = 1; i2 <= m; i2++) raw[i2] *= scale;
      // Exponential smoothing over count bars writes straight into output, which is floatData[0].
      MovingAverages.smoothSeries(raw, m, k, MovingAverageType.Exponencial, output);
      return;
    }
  }

  @Override
  final ArrayList computeValues(int index, int row)
  {
    ArrayList labels = new ArrayList();
    // Returns an empty list, not null, when there is no chart or data, or when index is outside
    // offset to length - 1.
    if ((chart == null) || (floatData == null) || (floatData.length <= 0) || (index < offset) || (index >= floatData[0].length)) return labels;
    double d = 0.0D;
    if (chart != null) d = chart.maxValue;
    // Builds a single point from the value, chart.maxValue, color slot 0, the value's screen
    // coordinate from the chart, and the theme's label color.
    labels.add(new PlotPoint(floatData[0][index], d, colors[0], chart.valueToCoord(floatData[0][index]), source.labelColor, row));
    return labels;
  }

  @Override
  final IndicatorOptionsPanel createLegend(boolean editable)
  {
    return new RuleIndicatorParamsPanel(this, editable);
  }

  private void init(int period)
  {
    count = 14;
    factor = 32;
    // One color slot, filled by load or by key 2 of the text form.
    allocateColors(1);
  }

  @Override
  final String buildTitle()
  {
    return String.format("Ease of Movement (%d)", new Object[] { Integer.valueOf(count) });
  }

  @Override
  final String getLabelAt(int decimals)
  {
    String label = "Ease of Movement";
    if ((floatData == null) || (floatData.length <= 0) || (floatData[0].length <= offset)) return label;
    float value = floatData[0][(floatData[0].length - 1)];
    StringBuilder pattern = new StringBuilder();
    pattern.append("%s (%d) - [%,.*f]");
    String format = pattern.toString();
    // The * is replaced by the number of decimals, so decimals 2 turns the last value's format
    // into %,.2f, with grouping.
    format = format.replace("*", String.format("%d", new Object[] { Integer.valueOf(decimals) }));

    label = String.format(format, new Object[] { label, Integer.valueOf(count), Float.valueOf(value) });
    return label;
  }
}
