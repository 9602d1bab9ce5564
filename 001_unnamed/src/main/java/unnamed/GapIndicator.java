/*
 * Marks each bar of the trade list as having no gap (0), a rising gap (1) or a falling gap (2),
 * and keeps those codes in floatData[0] for a pattern-style sub-panel rather than a drawn line.
 * The configuration-string constructor reads numbered key/value pairs into the mode, the percent
 * threshold, the invert flag, the color and the line settings. toString writes the same keys back,
 * so the two must keep the same numbering. setValueList is the only place data is computed, since
 * the float and double setters and computeValues do nothing; load supplies the theme color used
 * for drawing.
 */
package unnamed;

import java.util.ArrayList;

final class GapIndicator extends ChartSeries
{
  /**
   * Selects which gaps are detected: 0 finds both directions, 1 only rising gaps and 2 only
   * falling gaps. buildTitle also uses it to index modeNames, so it must stay within 0 to 2.
   */
  int gapMode = 0;
  /**
   * Minimum absolute percent change a gap must exceed to count; 0 turns the size test off, so
   * every gap counts.
   */
  float gapThreshold = 0;
  boolean invert = false;

  String[] modeNames =
  {
    "Todos", "Alta", "Baixa"
  };

  String[] gapNames =
  {
    "", "Gap de Alta", "Gap de Baixa"
  };

  GapIndicator()
  {
    init();
  }

  GapIndicator(String cfg)
  {
    init();

    String[] args = MovingAverages.splitFields(cfg);

    if ((null != args) && (args.length > 0))
    {
      // Fields come as key/value pairs starting at index 2. Stopping before the last element
      // guarantees that args[i + 1] exists, and keys not listed here are skipped.
      for (int i = 2; i < args.length - 1; i += 2)
      {
        if (args[i].equals("1"))
        {
          gapMode = MovingAverages.getInteger(args[i + 1]);
        }
        else if (args[i].equals("2"))
        {
          gapThreshold = MovingAverages.getFloat(args[i + 1]);
        }
        else if (args[i].equals("3"))
        {
          invert = MovingAverages.getBoolean(args[i + 1]);
        }
        else if (args[i].equals("4"))
        {
          setColor(0, MovingAverages.getColor(args[i + 1]));
        }
        else if (args[i].equals("5"))
        {
          lineStyle = MovingAverages.getInteger(args[i + 1]);
        }
        else if (args[i].equals("6"))
        {
          lineWidth = MovingAverages.getInteger(args[i + 1]);
        }
        else if (args[i].equals("7"))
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
    factor = 99;

    // construct default colors and patterns for this studyHead...
    allocateColors(1);
  }

  @Override public final String toString()
  {
    StringBuffer config = new StringBuffer();

    // Created on demand so the default color can be read when toString runs before load.
    if (null == source)
    {
      source = new ThemeColors();
    }

    MovingAverages.appendIntField(config, 0, MovingAverages.codeToIndex(factor), -1);
    MovingAverages.appendIntField(config, 1, gapMode, 0);
    MovingAverages.appendPercentField(config, 2, gapThreshold, 0);
    MovingAverages.appendBooleanField(config, 3, invert, false);
    MovingAverages.appendColorField(config, 4, getColor(0), source.caretColor);
    MovingAverages.appendIntField(config, 5, lineStyle, 0);
    MovingAverages.appendIntField(config, 6, lineWidth, 0);
    MovingAverages.appendBooleanField(config, 7, locked, false);
    MovingAverages.appendIntField(config, 30, group, 0);

    return config.toString();
  }

  @Override final void load(ThemeColors colorSource, boolean antialias)
  {
    source = colorSource;
    putColor(0, source.caretColor, antialias);
  }

  @Override final boolean isSub()
  {
    return true;
  }

  @Override final boolean isLegendVisible()
  {
    return false;
  }

  @Override final boolean isCandle()
  {
    return true;
  }

  @Override final boolean isDrawable()
  {
    return false;
  }

  @Override public final ChartSeries newInstance()
  {
    // The no-arg constructor sets factor and allocates the color slot; the settings and colors are
    // then copied across.
    GapIndicator copy = new GapIndicator();

    copy.gapMode = gapMode;
    copy.invert = invert;
    copy.gapThreshold = gapThreshold;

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
    // Mode 0 covers both directions, so the title omits a mode name; mode 2 gives "Gap (Baixa)".
    if (gapMode == 0)
    {
      return "Gap";
    }

    return String.format("Gap (%s)", modeNames[gapMode]);
  }

  @Override final String getLabelAt(int precision)
  {
    return buildTitle();
  }

  @Override final void setFloatValues(float[] tradeData)
  {
    // does not apply

    return;
  }

  @Override final void setDoubleValues(double[] tradeData)
  {
    // does not apply

    return;
  }

  @Override final void setValueList(ArrayList processed)
  {
    // reset
    //
    floatData = null;
    doubleData = null;
    // Bar 0 has no previous bar to compare with, so results start at index 1.
    offset = 1;

    if ((null == processed) || (processed.size() == 0))
    {
      // bail here...
      //
      return;
    }

    TradeRecord current = null;
    TradeRecord previous = null;

    int size = processed.size();

    // One row, one entry per bar, all holding the codes 0, 1 or 2.
    floatData = new float[1][size];

    floatData[0][0] = 0;

    for (int i = 1; i < size; i++)
    {
      current = ((TradeRecord) processed.get(i));
      previous = ((TradeRecord) processed.get(i - 1));

      // Each bar starts at 0, and only a detected gap overwrites it.
      floatData[0][i] = 0;

      // A rising gap is a close above the previous bar's open. With a previous open of 10, a
      // current close of 11 and threshold 0, the bar gets 1; mode 2 skips this test.
      if ((gapMode == 0) || (gapMode == 1))
      {
        // look for ascending gap
        //
        if (current.close > previous.open)
        {
          // Math.abs means only the size of percentChange matters, and it must be strictly greater
          // than the threshold.
          if (gapThreshold != 0)
          {
            // is it big enough?
            //
            if (Math.abs(MovingAverages.percentChange(current.close, previous.open)) > gapThreshold)
            {
              floatData[0][i] = 1;
            }
          }
          else
          {
            floatData[0][i] = 1;
          }
        }
      }

      // This check runs after the rising one, so in mode 0 a bar that passes both tests ends as 2.
      // For example, a previous close of 12 and a current open of 11 give 2.
      if ((gapMode == 0) || (gapMode == 2))
      {
        // look for descending gap
        //
        if (previous.close > current.open)
        {
          if (gapThreshold != 0)
          {
            // is it big enough?
            //
            if (Math.abs(MovingAverages.percentChange(previous.close, current.open)) > gapThreshold)
            {
              floatData[0][i] = 2;
            }
          }
          else
          {
            floatData[0][i] = 2;
          }
        }
      }
    }

    return;
  }

  @Override final ArrayList computeValues(int barIndex, int valueFieldX)
  {
    return null;
  }

  @Override final IndicatorOptionsPanel createLegend(boolean initialize)
  {
    return new PatternPanel(this, initialize);
  }
}
