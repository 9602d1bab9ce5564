/*
 * Builds two arithmetic moving averages, one of bar highs and one of bar lows, plus a per-bar
 * boolean trend in flags that selects which average is shown. setValueList fills floatData and
 * flags, shifts and decays the averages, and sets offset. getLabelAt and computeValues then use
 * offset to skip bars that lack full history. valueAt exposes the two averages through the base
 * class and the trend as 1.0 or 0.0. The configuration constructor and toString share one numbered
 * key scheme covering periods, smoothing, tolerance, two colors, line style, source index, lock
 * and group.
 */
package unnamed;

import java.util.ArrayList;

final class HiLoIndicator extends ChartSeries
{
  /**
   * Period of the average of highs. When it equals lowPeriod, the titles show a single period;
   * setup sets both to 6 by default.
   */
  int highPeriod = 0;
  int lowPeriod = 0;
  /**
   * Passed to shiftFloat, and also moves the last usable index in getLabelAt and computeValues; it
   * defaults to 1.
   */
  int smoothing = 1;

  /**
   * Passed to applyFloatDecay after the shift, and written by toString as a percent field.
   */
  float tolerance = 0;

  private String[] labels =
  {
    "High", "Low", "Trend"
  };

  HiLoIndicator()
  {
    setup(6, 1);
  }

  private HiLoIndicator(int count, int delta)
  {
    setup(count, delta);
  }

  HiLoIndicator(String cfg)
  {
    setup(6, 1);

    String[] args = MovingAverages.splitFields(cfg);

    if ((null != args) && (args.length > 0))
    {
      for (int i = 2; i < args.length - 1; i += 2)
      {
        if (args[i].equals("1"))
        {
          highPeriod = MovingAverages.getInteger(args[i + 1]);
        }
        else if (args[i].equals("2"))
        {
          lowPeriod = MovingAverages.getInteger(args[i + 1]);
        }
        else if (args[i].equals("3"))
        {
          smoothing = MovingAverages.getInteger(args[i + 1]);
        }
        else if (args[i].equals("4"))
        {
          tolerance = MovingAverages.getFloat(args[i + 1]);
        }
        else if (args[i].equals("5"))
        {
          setColor(0, MovingAverages.getColor(args[i + 1]));
        }

        else if (args[i].equals("6"))
        {
          setColor(1, MovingAverages.getColor(args[i + 1]));
        }
        else if (args[i].equals("7"))
        {
          lineStyle = MovingAverages.getInteger(args[i + 1]);
        }

        else if (args[i].equals("8"))
        {
          lineWidth = MovingAverages.getInteger(args[i + 1]);
        }

        else if (args[i].equals("9"))
        {
          sourceIndex = MovingAverages.getInteger(args[i + 1]);
        }

        else if (args[i].equals("10"))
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

  /**
   * Sets both periods to count and smoothing to delta, sets factor, and allocates two color slots
   * for the low-average and high-average lines.
   */
  private void setup(int count, int delta)
  {
    this.highPeriod = count;
    this.lowPeriod = count;

    factor = 13;
    smoothing = delta;

    // construct default colors and patterns for this studyHead...
    allocateColors(2);
  }

  @Override public final String toString()
  {
    StringBuffer config = new StringBuffer();

    if (null == source)
    {
      source = new ThemeColors();
    }

    MovingAverages.appendIntField(config, 0, MovingAverages.codeToIndex(factor), -1);
    MovingAverages.appendIntField(config, 1, highPeriod, 6);
    MovingAverages.appendIntField(config, 2, lowPeriod, 6);
    MovingAverages.appendIntField(config, 3, smoothing, 1);
    MovingAverages.appendPercentField(config, 4, tolerance, 0);
    MovingAverages.appendColorField(config, 5, getColor(0), source.progressColor);
    MovingAverages.appendColorField(config, 6, getColor(1), source.orangeThree);
    MovingAverages.appendIntField(config, 7, lineStyle, 0);
    MovingAverages.appendIntField(config, 8, lineWidth, 0);
    MovingAverages.appendIntField(config, 9, sourceIndex, -1);
    MovingAverages.appendBooleanField(config, 10, locked, false);
    MovingAverages.appendIntField(config, 30, group, 0);

    return config.toString();
  }

  @Override final void load(ThemeColors colorSource, boolean antialias)
  {
    source = colorSource;
    putColor(0, source.progressColor, antialias);
    putColor(1, source.orangeThree, antialias);
  }

  @Override final boolean isLegendVisible()
  {
    return false;
  }

  @Override final boolean isCandle()
  {
    return true;
  }

  @Override public final ChartSeries newInstance()
  {
    HiLoIndicator copy = new HiLoIndicator(count, smoothing);

    // The copy starts from a freshly set-up instance, and every setting is overwritten here, so a
    // lowPeriod that differs from highPeriod carries over.
    copy.highPeriod = highPeriod;
    copy.lowPeriod = lowPeriod;
    copy.smoothing = smoothing;
    copy.tolerance = tolerance;

    copy.lineStyle = lineStyle;
    copy.lineWidth = lineWidth;
    copy.sourceIndex = sourceIndex;
    copy.locked = locked;
    copy.currentIndex = currentIndex;
    copy.group = group;

    copyColorsTo(copy);

    return copy;
  }

  @Override final String[] getLabels()
  {
    return labels;
  }

  @Override final String getDisplayName()
  {
    String title = buildTitle();

    // Values 0, 1 and 2 match the entries of labels; any other value leaves the bare title.
    if (sourceIndex == 0)
    {
      title += " [High]";
    }
    else if (sourceIndex == 1)
    {
      title += " [Low]";
    }
    else if (sourceIndex == 2)
    {
      title += " [Trend]";
    }

    return title;
  }

  @Override final String buildTitle()
  {
    if (highPeriod == lowPeriod)
    {
      return String.format("HiLo (%d,%d)", highPeriod, smoothing);
    }

    return String.format("HiLo (%d,%d,%d)", highPeriod, lowPeriod, smoothing);
  }

  @Override final String getLabelAt(int precision)
  {
    String entry = "";

    if ((null != flags) && (null != floatData) && (floatData.length >= 2))
    {
      if (floatData[0].length > 0)
      {
        int size = floatData[0].length;

        int latest = size - 1;

        // A negative smoothing moves the label back. With size 50 and smoothing -3, latest becomes
        // 46, and it never drops below 0.
        if (smoothing < 0)
        {
          latest = Math.max(latest + smoothing, 0);
        }

        // Bars at or before offset lack full averages, so the label stays empty for them.
        if (latest > offset)
        {
          float value = (float) 0.0;

          // A false flag shows the high average and a true flag shows the low average, matching
          // computeValues.
          if (flags[latest] == false)
          {
            value = floatData[0][latest];
          }
          else
          {
            value = floatData[1][latest];
          }

          if (value > 0)
          {
            String fmt = "";

            if (highPeriod == lowPeriod)
            {
              fmt = "HiLo (%d,%d) - [%,.*f]";

              // Inserts the precision into the format. Precision 2 gives "%,.2f", so value 1234.5
              // with periods 6 and smoothing 1 prints "HiLo (6,1) - [1,234.50]" in a locale that
              // groups with commas.
              fmt = fmt.replace("*", String.format("%d", precision));

              entry = String.format(fmt, highPeriod, smoothing, value);
            }
            else
            {
              fmt = "HiLo (%d,%d,%d) - [%,.*f]";

              fmt = fmt.replace("*", String.format("%d", precision));

              entry = String.format(fmt, highPeriod, lowPeriod, smoothing, value);
            }
          }
        }
      }
    }

    return entry;
  }

  @Override final double valueAt(int dataField, int selected, int horizontalOffset)
  {
    // Stays Float.MIN_VALUE, the smallest positive float rather than zero, when the field is
    // unknown or the index falls outside flags.
    double value = Float.MIN_VALUE;

    switch (dataField)
    {
    // the two averages are handled by the base class
    case 0:
    case 1:
    {
      value = super.valueAt(dataField, selected, horizontalOffset);
      break;
    }

    case 2:
    {
      if (null != flags)
      {
        int len = flags.length;

        // Turns the selected screen position into a data index by removing the horizontal offset.
        int ctr = selected - horizontalOffset;

        if ((len > 0) && (ctr >= 0) && (ctr < len))
        {
          if (flags[ctr] == true)
          {
            value = 1.0;
          }
          else
          {
            value = 0.0;
          }
        }
      }

      break;
    }
    }

    return value;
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

    // One bar more than the longer period must pass before the trend is evaluated; periods 6 and
    // 10 give an offset of 11.
    offset = Math.max(lowPeriod, highPeriod) + 1;

    if ((null == processed) || (processed.size() == 0))
    {
      // bail here...
      //
      return;
    }

    int size = processed.size();

    int numSeries = 2;

    floatData = new float[numSeries][size];

    float[] priceArray = null;

    priceArray = MovingAverages.extractPrices(processed, PriceSource.Maximo);
    // Highs are averaged over highPeriod into row 0 and lows over lowPeriod into row 1, each with
    // size - 1 passed as the last index.
    MovingAverages.smoothSeries(priceArray, size - 1, highPeriod, MovingAverageType.Aritmetica, floatData[0]);

    priceArray = MovingAverages.extractPrices(processed, PriceSource.Minimo);
    MovingAverages.smoothSeries(priceArray, size - 1, lowPeriod, MovingAverageType.Aritmetica, floatData[1]);

    // Shifting and decay run before the trend loop, so the flags compare prices with the adjusted
    // averages.
    shiftFloat(smoothing);

    applyFloatDecay(tolerance);

    //
    // optimize the direction as well...
    //
    boolean seen = false;
    TradeRecord point = null;

    // use this for a boolean float array...
    flags = new boolean[size];

    for (int i = 0; i < size; i++)
    {
      point = ((TradeRecord) processed.get(i));

      // Bars up to offset, and bars whose previous high average is not positive, stay false and
      // leave seen unchanged.
      if ((i > offset) && (i > 0))
      {
        if (floatData[0][i - 1] > 0)
        {
          boolean high = false;
          boolean low = false;

          // what about else: does equal
          //
          if (floatData[0][i] < point.finalCapital)
          {
            high = true;
          }

          if (floatData[1][i] < point.finalCapital)
          {
            low = true;
          }

          // Because && binds tighter than ||, the flag is true when the price is above both
          // averages, or above only the low average while the last evaluated bar was not false.
          // With averages of 12 and 10, prices 13, 11, 9, 11, 13 give true, true, false, false,
          // true.
          if ((high == true) && (low == true) || (low == true && seen == false))
          {
            seen = false;
            flags[i] = true;
          }
          else
          {
            seen = true;
            flags[i] = false;
          }
        }
      }
    }

    return;
  }

  @Override final ArrayList computeValues(int barIndex, int valueFieldX)
  {
    ArrayList results = new ArrayList();

    if ((null == this.chart) || (null == floatData) || (floatData.length < 2))
    {
      return results;
    }

    // Bars before offset or past the end of the data return an empty list.
    if ((barIndex < offset) || (barIndex >= floatData[0].length))
    {
      return results;
    }
    else
    {
      // bounds check
      //

      double scale = (double) 0;

      int lastPoint = floatData[0].length - 1;

      // The last drawable bar moves by smoothing. With 100 bars and smoothing -2, indices above 97
      // are clamped to 97; a smoothing of 0 or more never clamps.
      lastPoint += this.smoothing;

      if (barIndex > lastPoint)
      {
        barIndex = lastPoint;
      }

      if (null != this.chart)
      {
        scale = this.chart.maxValue;
      }

      // Draws the high average in the second color while the trend is false, and the low average
      // in the first color while it is true. flags is never null here, because setValueList
      // creates it together with floatData.
      if (flags[barIndex] == false)
      {
        results.add(new PlotPoint(floatData[0][barIndex], scale, getColor(1), this.chart.valueToCoord(floatData[0][barIndex]), source.labelColor, valueFieldX));
      }
      else
      {
        results.add(new PlotPoint(floatData[1][barIndex], scale, getColor(0), this.chart.valueToCoord(floatData[1][barIndex]), source.labelColor, valueFieldX));
      }

    }

    return results;
  }

  @Override final IndicatorOptionsPanel createLegend(boolean initialize)
  {
    return new LinePanel(this, initialize);
  }
}
