/*
 * Computes one Elder power line: a bar price minus an exponential average of closes over count
 * bars. mode chooses which price is used and whether the series is titled Bull (mode 0) or Bear
 * (any other value). setValueList fills floatData, and computeValues turns one bar into a
 * PlotPoint whose color follows the sign when selected is set. buildTitle and getLabelAt format
 * the name. Settings round-trip through the numbered key/value text form, and getValue exposes
 * mode to ValueProvider callers.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class ElderRay extends ChartSeries
  implements ValueProvider
{
  /**
   * 0 selects the Bull form and every other value the Bear form, in setValueList, buildTitle and
   * getLabelAt.
   */
  private int mode = 0;
  /**
   * Base color for slots 0 to 2. setup sets it to the orange accent, and load replaces it with the
   * theme's bright green or red when reset is true.
   */
  private Color color = null;

  ElderRay()
  {
    setup(13, true);
  }

  /**
   * Creates a mode 1 (Bear) series whose base color is ThemePalette.redFour.
   */
  ElderRay(int kind)
  {
    setup(13, true);
    mode = 1;
    if (mode == 0)
    {
      color = ThemePalette.orangeAccent;
    }
    else
    {
      if (mode != 1)
        return;
      color = ThemePalette.redFour;
    }
  }

  ElderRay(String text)
  {
    setup(13, true);
    String[] parts;
    
    if ((parts = MovingAverages.splitFields(text)) == null)
    {
      return;
    }
    if (parts.length <= 0)
    {
      return;
    }
    
    // Fields come as key/value pairs from index 2; key 10 sets mode and key 2 sets sign coloring.
    for (int index = 2; index < parts.length - 1; index += 2)
    {
      if (parts[index].equals("1"))
      {
        count = MovingAverages.getInteger(parts[(index + 1)]);
      }
      else if (parts[index].equals("2"))
      {
        selected = MovingAverages.getBoolean(parts[(index + 1)]);
      }
      else if (parts[index].equals("3"))
      {
        setColor(0, MovingAverages.getColor(parts[(index + 1)]));
      }
      else if (parts[index].equals("4"))
      {
        setColor(1, MovingAverages.getColor(parts[(index + 1)]));
      }
      else if (parts[index].equals("5"))
      {
        setColor(2, MovingAverages.getColor(parts[(index + 1)]));
      }
      else if (parts[index].equals("6"))
      {
        setColor(3, MovingAverages.getColor(parts[(index + 1)]));
      }
      else if (parts[index].equals("7"))
      {
        lineStyle = MovingAverages.getInteger(parts[(index + 1)]);
      }
      else if (parts[index].equals("8"))
      {
        lineWidth = MovingAverages.getInteger(parts[(index + 1)]);
      }
      else if (parts[index].equals("9"))
      {
        pointSize = MovingAverages.getInteger(parts[(index + 1)]);
      }
      else if (parts[index].equals("10"))
      {
        mode = MovingAverages.getInteger(parts[(index + 1)]);
      }
      else if (parts[index].equals("11"))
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
    MovingAverages.appendIntField(buffer, 0, MovingAverages.codeToIndex(factor), -1);
    MovingAverages.appendIntField(buffer, 1, count, 13);
    // These defaults match setup: count 13 and selected true. Slot 3 uses the theme's greenThree,
    // and slots 0 to 2 pass null as the default.
    MovingAverages.appendBooleanField(buffer, 2, selected, true);
    MovingAverages.appendColorField(buffer, 3, getColor(0), null);
    MovingAverages.appendColorField(buffer, 4, getColor(1), null);
    MovingAverages.appendColorField(buffer, 5, getColor(2), null);
    MovingAverages.appendColorField(buffer, 6, getColor(3), source.greenThree);
    MovingAverages.appendIntField(buffer, 7, lineStyle, 0);
    MovingAverages.appendIntField(buffer, 8, lineWidth, 0);
    MovingAverages.appendIntField(buffer, 9, pointSize, 0);
    MovingAverages.appendIntField(buffer, 10, mode, 0);
    MovingAverages.appendBooleanField(buffer, 11, locked, false);
    MovingAverages.appendIntField(buffer, 30, group, 0);
    
    return buffer.toString();
  }

  @Override
  final void load(ThemeColors theme, boolean reset)
  {
    source = theme;
    // Without reset the current base color is kept. Mode values other than 0 and 1 keep it even on
    // reset.
    if (reset)
    {
      if (mode == 0)
        color = source.greenBright;
      else if (mode == 1)
        color = source.redBright;
    }
    putColor(0, color, reset);
    putColor(1, color, reset);
    putColor(2, color, reset);
    putColor(3, source.greenThree, reset);
  }

  @Override
  final boolean isWeighted()
  {
    return true;
  }

  @Override
  public final int getValue()
  {
    return mode;
  }

  @Override
  public final ChartSeries newInstance()
  {
    ElderRay series = new ElderRay();
    series.mode = mode;
    series.count = count;
    series.selected = selected;
    series.lineStyle = lineStyle;
    series.lineWidth = lineWidth;
    series.pointSize = pointSize;
    series.locked = locked;
    series.currentIndex = currentIndex;
    series.group = group;
    copyColorsTo(series);
    return series;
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
    offset = (count + 1);
    if ((bars == null) || (bars.size() == 0)) return;
    int j;
    float[][] series;
    float[] output;

    int i = bars.size();
    j = count;
    series = floatData = new float[1][i];
    int n = j;
    output = series[0];

    int lastIndex = i - 1;
    ArrayList records = bars;
    // The values are computed only when count is below the number of bars. Otherwise, and for bars
    // before count, floatData holds Java's default 0.
    if ((bars != null) && (lastIndex < records.size()) && (n < records.size()))
    {
      float[] average = new float[lastIndex + 1];
      // Exponential average of close prices over n bars, written to average for indices up to
      // lastIndex.
      MovingAverages.exponentialFromList(records, lastIndex, n, PriceSource.Fechamento, average);
      // mode 0 gives the bull power, any other mode the bear power, both against the average
      for (int index = n; index <= lastIndex; index++)
      {
        TradeRecord bar = (TradeRecord)records.get(index);
        if (mode == 0)
          output[index] = (bar.open - average[index]);
        else
          output[index] = (bar.close - average[index]);
      }
    }
  }

  @Override
  final ArrayList computeValues(int index, int row)
  {
    ArrayList labels = new ArrayList();

    // Returns an empty list when there is no chart or data, or when index is outside offset to
    // length - 1.
    if ((chart == null) || (floatData == null) || (index < offset) || (index >= floatData[0].length)) return labels;

    double d = 0.0D;
    if (chart != null) d = chart.maxValue;
    // When selected is set, slot 1 colors values at or above zero and slot 2 negative ones, so
    // -0.5 uses slot 2; otherwise every value uses slot 0.
    if (selected)
      labels.add(new PlotPoint(floatData[0][index], d, floatData[0][index] >= 0.0D ? 
        getColor(1) : getColor(2), chart.valueToCoord(floatData[0][index]), source.labelColor, row));
    else
      labels.add(new PlotPoint(floatData[0][index], d, getColor(0), chart.valueToCoord(floatData[0][index]), source.labelColor, row));
    return labels;
  }

  @Override
  final IndicatorOptionsPanel createLegend(boolean editable)
  {
    return new PeriodsSettingsPanel(this, editable);
  }

  /**
   * Sets the defaults: period 13, sign coloring on, the orange accent as base color, and four
   * color slots.
   */
  private void setup(int period, boolean signed)
  {
    count = 13;
    selected = true;
    color = ThemePalette.orangeAccent;
    factor = 38;
    allocateColors(4);
  }

  @Override
  final String buildTitle()
  {
    String suffix = "";
    String name = "Elder";
    // With count 13 and mode 0 this gives "Elder Bull (13)"; the empty suffix adds nothing.
    if (mode == 0)
      return String.format("%s Bull%s (%d)", new Object[] { name, suffix, Integer.valueOf(count) });
    return String.format("%s Bear%s (%d)", new Object[] { name, suffix, Integer.valueOf(count) });
  }

  @Override
  final String getLabelAt(int decimals)
  {
    String suffix = "";
    String label = "Elder";
    // Returns plain "Elder" until floatData has more values than offset. After that it appends the
    // title and the last value: mode 1, count 13, decimals 2 and value -1234.5 give "Elder Bear
    // (13) - [-1,234.50]" in an English locale.
    if ((floatData == null) || (floatData.length <= 0) || (floatData[0].length <= offset)) return label;
    float f = floatData[0][(floatData[0].length - 1)];
    StringBuilder pattern = new StringBuilder();

    if (mode == 0)
    {
      pattern.append("%s Bull%s (%d) - [%,.*f]");
      String format = pattern.toString();
      format = format.replace("*", String.format("%d", new Object[] { Integer.valueOf(decimals) }));
      label = String.format(format, new Object[] { label, suffix, Integer.valueOf(count), Float.valueOf(f) });
    }
    else
    {
      pattern.append("%s Bear%s (%d) - [%,.*f]");
      String format = pattern.toString();
      format = format.replace("*", String.format("%d", new Object[] { Integer.valueOf(decimals) }));
      label = String.format(format, new Object[] { label, suffix, Integer.valueOf(count), Float.valueOf(f) });
    }
    return label;
  }
}
