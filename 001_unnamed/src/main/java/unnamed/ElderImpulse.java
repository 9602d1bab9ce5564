/*
 * Classifies each bar by the Elder impulse rule as rising, falling or neutral, and colors candles
 * by that state instead of plotting its own line. setValueList combines an oscillator from
 * MovingAverages.computeOscillatorWithSignal with a moving average of the chosen price. The result
 * is one floatData row of state codes, which getColorAt maps to one of six colors. Settings use
 * the same numbered key/value text form as the other series: the text constructor reads the keys
 * and toString writes them. load fills the theme-dependent default colors, which toString also
 * passes as defaults for the color keys.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

final class ElderImpulse extends ChartSeries
{
  /**
   * These periods set the oscillator's signal, fast and slow averages, and the price average used
   * for the trend test. Both constructors default them to 9, 12, 26 and 13.
   */
  int signalPeriod;
  int fastPeriod;
  int slowPeriod;
  int emaPeriod;
  /**
   * This averaging method is used for both the oscillator and the price average. VolumeAdjusted
   * switches the price average to a volume-weighted one in setValueList.
   */
  MovingAverageType smoothing;
  PriceSource priceSource;
  /**
   * These theme defaults stay null until load runs.
   */
  private Color upBarColor;
  private Color upStrongColor;
  private Color downBarColor;
  private Color downStrongColor;
  private Color flatBarColor;
  private Color signalColor;

  ElderImpulse()
  {
    signalPeriod = 9;
    fastPeriod = 12;
    slowPeriod = 26;
    emaPeriod = 13;
    smoothing = MovingAverageType.Exponencial;
    priceSource = PriceSource.Fechamento;
    upBarColor = null;
    upStrongColor = null;
    downBarColor = null;
    downStrongColor = null;
    flatBarColor = null;
    signalColor = null;

    init();
  }

  ElderImpulse(String text)
  {
    signalPeriod = 9;
    fastPeriod = 12;
    slowPeriod = 26;
    emaPeriod = 13;
    smoothing = MovingAverageType.Exponencial;
    priceSource = PriceSource.Fechamento;
    upBarColor = null;
    upStrongColor = null;
    downBarColor = null;
    downStrongColor = null;
    flatBarColor = null;
    signalColor = null;

    init();
    String[] parts;
    
    if ((parts = MovingAverages.splitFields(text)) == null)
    {
      return;
    }
    if (parts.length <= 0)
    {
      return;
    }
    
    // Keys 6 to 11 map to color slots 0 to 5, and key 13 carries the price source as an integer
    // code.
    for (int index = 2; index < parts.length - 1; index += 2)
    {
      if (parts[index].equals("1"))
      {
        signalPeriod = MovingAverages.getInteger(parts[(index + 1)]);
      }
      else if (parts[index].equals("2"))
      {
        fastPeriod = MovingAverages.getInteger(parts[(index + 1)]);
      }
      else if (parts[index].equals("3"))
      {
        slowPeriod = MovingAverages.getInteger(parts[(index + 1)]);
      }
      else if (parts[index].equals("4"))
      {
        emaPeriod = MovingAverages.getInteger(parts[(index + 1)]);
      }
      else if (parts[index].equals("5"))
      {
        // Smoothing is stored as an integer code; toString converts it back with
        // fromMovingAverageType.
        smoothing = MovingAverages.toMovingAverageType(MovingAverages.getInteger(parts[(index + 1)]));
      }
      else if (parts[index].equals("6"))
      {
        setColor(0, MovingAverages.getColor(parts[(index + 1)]));
      }
      else if (parts[index].equals("7"))
      {
        setColor(1, MovingAverages.getColor(parts[(index + 1)]));
      }
      else if (parts[index].equals("8"))
      {
        setColor(2, MovingAverages.getColor(parts[(index + 1)]));
      }
      else if (parts[index].equals("9"))
      {
        setColor(3, MovingAverages.getColor(parts[(index + 1)]));
      }
      else if (parts[index].equals("10"))
      {
        setColor(4, MovingAverages.getColor(parts[(index + 1)]));
      }
      else if (parts[index].equals("11"))
      {
        setColor(5, MovingAverages.getColor(parts[(index + 1)]));
      }
      else if (parts[index].equals("12"))
      {
        locked = MovingAverages.getBoolean(parts[(index + 1)]);
      }
      else if (parts[index].equals("13"))
      {
        priceSource = MovingAverages.toPriceSource(MovingAverages.getInteger(parts[(index + 1)]));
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
    MovingAverages.appendIntField(buffer, 1, signalPeriod, 9);
    MovingAverages.appendIntField(buffer, 2, fastPeriod, 12);
    MovingAverages.appendIntField(buffer, 3, slowPeriod, 26);
    MovingAverages.appendIntField(buffer, 4, emaPeriod, 13);
    MovingAverages.appendIntField(buffer, 5, MovingAverages.fromMovingAverageType(smoothing), 1);
    MovingAverages.appendColorField(buffer, 6, getColor(0), upBarColor);
    MovingAverages.appendColorField(buffer, 7, getColor(1), upStrongColor);
    MovingAverages.appendColorField(buffer, 8, getColor(2), downBarColor);
    MovingAverages.appendColorField(buffer, 9, getColor(3), downStrongColor);
    MovingAverages.appendColorField(buffer, 10, getColor(4), flatBarColor);
    MovingAverages.appendColorField(buffer, 11, getColor(5), signalColor);
    MovingAverages.appendBooleanField(buffer, 12, locked, false);
    MovingAverages.appendIntField(buffer, 13, MovingAverages.fromPriceSource(priceSource), 0);
    MovingAverages.appendIntField(buffer, 30, group, 0);

    return buffer.toString();
  }

  @Override
  final void load(ThemeColors theme, boolean reset)
  {
    source = theme;
    // The defaults are built the first time, and again whenever reset is true, from a light or a
    // dark palette chosen by source.isLightMode(). putColor then receives each one with the same
    // reset flag.
    if ((upBarColor == null) || reset)
    {
      if (source.isLightMode())
      {
        upBarColor = new Color(96, 96, 96);
        upStrongColor = new Color(0, 192, 0);
        downBarColor = new Color(96, 96, 96);
        downStrongColor = new Color(192, 0, 0);
        flatBarColor = new Color(96, 96, 96);
        signalColor = new Color(0, 64, 255);
      }
      else
      {
        upBarColor = new Color(0, 216, 0);
        upStrongColor = new Color(0, 128, 0);
        downBarColor = new Color(216, 0, 0);
        downStrongColor = new Color(128, 0, 0);
        flatBarColor = new Color(0, 192, 255);
        signalColor = new Color(0, 128, 255);
      }
    }
    putColor(0, upBarColor, reset);
    putColor(1, upStrongColor, reset);
    putColor(2, downBarColor, reset);
    putColor(3, downStrongColor, reset);
    putColor(4, flatBarColor, reset);
    putColor(5, signalColor, reset);
  }

  /**
   * Together with the three flags below, this makes the series a top-drawn candle coloring with no
   * legend, reporting itself as not drawable.
   */
  @Override
  final boolean isLegendVisible()
  {
    return false;
  }

  @Override
  final boolean isCandle()
  {
    return true;
  }

  @Override
  final boolean isDrawable()
  {
    return false;
  }

  @Override
  final boolean isTopDrawn()
  {
    return true;
  }

  @Override
  public final ChartSeries newInstance()
  {
    // Settings and colors are copied, but floatData is not, so the copy must run setValueList
    // before getColorAt gives colors.
    ElderImpulse series = new ElderImpulse();
    series.signalPeriod = signalPeriod;
    series.fastPeriod = fastPeriod;
    series.slowPeriod = slowPeriod;
    series.emaPeriod = emaPeriod;
    series.smoothing = smoothing;
    series.priceSource = priceSource;
    series.locked = locked;
    series.currentIndex = currentIndex;
    series.group = group;
    copyColorsTo(series);
    return series;
  }

  @Override
  final Color getColorAt(int indexLine, int indexSeries)
  {
    int i = indexLine;
    int j = indexSeries;
    Color color = null;
    // Returns null when there is no data, when indexSeries is outside offset to length - 1, and
    // when the stored state is none of 0, 1 or 2.
    if ((floatData == null) || (j < offset) || (j >= floatData[0].length)) return null;
    // state 0 = rising, 1 = falling, 2 = neutral; line 0 uses the even colors, the other line the odd ones
    if (i == 0)
    {
      if (floatData[0][j] == 0.0F) { color = getColor(0); } 
      else if (floatData[0][j] == 1.0F) { color = getColor(2); } 
      else if (floatData[0][j] == 2.0F) { color = getColor(4); } 
    } else {
      if (floatData[0][j] == 0.0F) { color = getColor(1) ; } 
      else if (floatData[0][j] == 1.0F) { color = getColor(3) ; }
      else if (floatData[0][j] == 2.0F) { color = getColor(5) ; } 
    } 
    return color;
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
    // offset is twice the largest oscillator period, plus 1, plus emaPeriod + 1. With the defaults
    // that is 2 × 26 + 1 + 14 = 67, so states start at bar 68.
    offset = ((Math.max(signalPeriod, Math.max(fastPeriod, slowPeriod)) << 1) + 1 + (emaPeriod + 1));
    if ((bars == null) || (bars.size() == 0)) return;
    int i = bars.size();
    float[][] series = floatData = new float[1][i];

    float[] ema = new float[i];
    float[][] macd = new float[2][i];

    // Fills both rows of macd for bars 0 to i - 1, using the chosen smoothing and price; the step
    // below combines the two rows.
    MovingAverages.computeOscillatorWithSignal(bars, i - 1, signalPeriod, fastPeriod, slowPeriod, smoothing, priceSource, macd);

    // The price average uses emaPeriod. For VolumeAdjusted it weights the prices by the bars'
    // volumes instead of using the ordinary smoothing.
    if (smoothing != MovingAverageType.VolumeAdjusted) MovingAverages.smoothSeries(MovingAverages.extractPrices(bars, priceSource), i - 1, emaPeriod, smoothing, ema);
    else { MovingAverages.volumeWeightedAverage(MovingAverages.extractPrices(bars, priceSource), MovingAverages.extractVolumes(bars, ChartCategory.Financeiro), i - 1, emaPeriod, ema); }

    // With a signal period above 1, the test uses row 0 minus row 1, copied into both rows;
    // otherwise row 0 alone is kept and mirrored into row 1.
    if (signalPeriod > 1) {
      for (int j = 0; j < i; j++) {
        float f1 = macd[0][j] - macd[1][j];
        macd[0][j] = f1;
        macd[1][j] = f1;
      }
    } else {
      for (int k = 0; k < i; k++)
        macd[1][k] = macd[0][k];
    }
    // Bars up to offset have no state: Float.MIN_VALUE is outside 0-2, so getColorAt gives them no
    // color even where the chart has set offset lower.
    for (int m = 0; m <= offset && m < i; m++)
      floatData[0][m] = Float.MIN_VALUE;
    // A bar is rising (0) only when both the price average and macd row 0 go up from the previous
    // bar, and falling (1) only when both go down. Every other case is neutral (2), including
    // ties. Example: average 10 to 11 with macd 0.2 to 0.1 gives 2.
    for (int m = offset + 1; m < i; m++)
      if ((ema[m] > ema[(m - 1)]) && (macd[0][m] > macd[0][(m - 1)]))
        floatData[0][m] = 0;
      else if ((ema[m] < ema[(m - 1)]) && (macd[0][m] < macd[0][(m - 1)]))
        floatData[0][m] = 1;
      else
        floatData[0][m] = 2;
  }

  @Override
  final ArrayList computeValues(int index, int row)
  {
    // This series provides no value points, so it returns null where the line series return a
    // list.
    return null;
  }

  @Override
  final IndicatorOptionsPanel createLegend(boolean editable)
  {
    return new MacdSettingsPanel(this, editable);
  }

  private void init()
  {
    factor = 100;
    // Six slots, filled from keys 6 to 11 of the text form or from load.
    allocateColors(6);
  }

  @Override
  final String buildTitle()
  {
    return "Elder Impulse System";
  }

  @Override
  final String getLabelAt(int decimals)
  {
    return "Elder Impulse System";
  }
}
