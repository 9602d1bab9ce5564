/*
 * Computes one value per bar, the bar's open minus its close, into floatData[0] and shows it as a
 * numeric series with a fixed title. The configuration constructor and toString share keys 1 to 4
 * and 30 for color, line style, width, lock and group. setValueList fills the data, the label
 * shows the newest value, and computeValues plots one point at a given bar. The float and double
 * setters do nothing.
 */
package unnamed;

import java.util.ArrayList;

final class HighMinusLowIndicator extends ChartSeries
{
  /**
   * Fixed text used both as the title and as the prefix of the value label.
   */
  private String title = "High Minus Low";

  HighMinusLowIndicator()
  {
    init();
  }

  HighMinusLowIndicator(String cfg)
  {
    init();

    String[] args = MovingAverages.splitFields(cfg);

    if ((null != args) && (args.length > 0))
    {
      // Pairs start at index 2, and the loop bound keeps args[i + 1] inside the array; keys not
      // matched below are ignored.
      for (int i = 2; i < args.length - 1; i += 2)
      {
        if (args[i].equals("1"))
        {
          setColor(0, MovingAverages.getColor(args[i + 1]));
        }
        else if (args[i].equals("2"))
        {
          lineStyle = MovingAverages.getInteger(args[i + 1]);
        }
        else if (args[i].equals("3"))
        {
          lineWidth = MovingAverages.getInteger(args[i + 1]);
        }
        else if (args[i].equals("4"))
        {
          locked = MovingAverages.getBoolean(args[i + 1]);
        }
        else if (args[i].equals("30"))
        {
          group = MovingAverages.getInteger(args[i + 1]);
        }
      }
    }
  }

  private void init()
  {
    factor = 47;

    // construct default colors and patterns for this studyHead...
    allocateColors(1);
  }

  @Override public final String toString()
  {
    StringBuffer config = new StringBuffer();

    // Created on demand so toString can read the default color before load has run.
    if (null == source)
    {
      source = new ThemeColors();
    }

    MovingAverages.appendIntField(config, 0, MovingAverages.codeToIndex(factor), -1);
    MovingAverages.appendColorField(config, 1, getColor(0), source.orangeAccent);
    MovingAverages.appendIntField(config, 2, lineStyle, 0);
    MovingAverages.appendIntField(config, 3, lineWidth, 0);
    MovingAverages.appendBooleanField(config, 4, locked, false);
    MovingAverages.appendIntField(config, 30, group, 0);

    return config.toString();
  }

  @Override final void load(ThemeColors colorSource, boolean antialias)
  {
    source = colorSource;
    putColor(0, source.orangeAccent, antialias);
  }

  @Override public final ChartSeries newInstance()
  {
    // The no-arg constructor sets factor and the color slot; the settings are then copied across,
    // with colors copied last.
    HighMinusLowIndicator copy = new HighMinusLowIndicator();

    copy.lineStyle = lineStyle;
    copy.lineWidth = lineWidth;
    copy.locked = locked;
    copy.currentIndex = currentIndex;
    copy.group = group;

    copyColorsTo(copy);

    return copy;
  }

  @Override final String buildTitle()
  {
    return title;
  }

  @Override final String getLabelAt(int precision)
  {
    String entry = title;

    if ((null != floatData) && (floatData.length > 0))
    {
      // With offset 0 this holds whenever there is at least one bar. Precision 3 and value -1.25
      // give "High Minus Low - [-1.250]".
      if (floatData[0].length > offset)
      {
        int latest = floatData[0].length - 1;

        float value = floatData[0][latest];

        String fmt = "";

        fmt = "%s - [%,.*f]";
        fmt = fmt.replace("*", String.format("%d", precision));

        entry = String.format(fmt, title, value);
      }
    }

    return entry;
  }

  @Override final boolean isNumeric()
  {
    return true;
  }

  @Override final void setFloatValues(float[] tradeData)
  {
    // does not apply to this study
    //
    return;
  }

  @Override final void setDoubleValues(double[] tradeData)
  {
    // does not apply to this study
    //
    return;
  }

  @Override final void setValueList(ArrayList processed)
  {
    // reset
    //
    floatData = null;
    doubleData = null;
    // Every bar gets a value, so no leading bars are skipped.
    offset = 0;

    if ((null == processed) || (processed.size() == 0))
    {
      // bail here...
      //
      return;
    }

    int size = processed.size();

    int numSeries = 1;

    floatData = new float[numSeries][size];

    float volatility = 0;
    float[] output = floatData[0];

    // with or without bounds checking has trade-offs?
    //
    TradeRecord point = null;
    if (null != processed)
    {
      int max = processed.size() - 1;

      int start = 0;

      if (max < processed.size())
      {

        // Covers every bar from 0 to size - 1.
        for (int i = start; i <= max; i++)
        {
          point = (TradeRecord) processed.get(i);
          // An open of 10 and a close of 8 give 2; a bar that closes above its open gives a
          // negative value.
          volatility = point.open - point.close;

          output[i] = volatility;
        }
      }
    }

    return;
  }

  @Override final ArrayList computeValues(int barIndex, int valueFieldX)
  {
    ArrayList results = new ArrayList();

    if ( (null != this.chart) && (floatData != null) && (floatData.length > 0))
    {
      // Only indexes inside the data produce a point; any other index returns the empty list.
      if ( (barIndex >= offset) && (barIndex < floatData[0].length))
      {
        double scale = (double) 0;

        if (null != this.chart)
        {
          scale = this.chart.maxValue;
        }

        // The point uses the chart's maxValue as its scale and maps the value to a screen
        // coordinate with valueToCoord.
        results.add(new PlotPoint(this.floatData[0][barIndex], scale, this.colors[0], this.chart.valueToCoord(this.floatData[0][barIndex]), this.source.labelColor, valueFieldX));
      }
    }

    return results;
  }

  @Override final IndicatorOptionsPanel createLegend(boolean initialize)
  {
    return new ColorPanel(this, initialize);
  }
}
