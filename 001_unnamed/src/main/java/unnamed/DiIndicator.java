package unnamed;

import java.util.ArrayList;

/**
 * Plots the two rows filled by Util.computeAdxDetailed, labelled DI + and DI -. When selected is
 * true, both rows instead hold their difference, drawn as a histogram.
 */
final class DiIndicator extends ChartSeries {
  /**
   * Order matches sourceIndex 0 and 1 in getDisplayName.
   */
  private String[] labels = { "DI +", "DI -" };

  DiIndicator() {
    init(14);
  }

  private DiIndicator(int count) {
    init(count);
  }

  DiIndicator(String paramString) {
    String[] fields;
    // Default period 14 applies when the string is null, empty or has no key 1.
    init(14);
    if ((fields = MovingAverages.splitFields(paramString)) == null || (fields.length <= 0)) {
      return;
    }
    // Key/value pairs start at index 2, and unknown keys are ignored. These keys differ from those
    // of HistogramIndicator2; they must match this class's toString, e.g. 7 is the third color and
    // 8 is histogram mode.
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

  private void init(int count) {
    this.count = count;
    // Always uses factor 17 and three color slots.
    this.factor = 17;
    allocateColors(3);
  }

  @Override
  public final String toString() {
    StringBuffer localStringBuffer = new StringBuffer();
    // Creates a ThemeColors when none has been loaded, so the color defaults below are never read
    // from null.
    if (this.source == null) {
      this.source = new ThemeColors();
    }
    MovingAverages.appendIntField(localStringBuffer, 0, MovingAverages.codeToIndex(this.factor), -1);
    MovingAverages.appendIntField(localStringBuffer, 1, this.count, 14);
    MovingAverages.appendColorField(localStringBuffer, 2, getColor(0), this.source.greenBright);
    MovingAverages.appendColorField(localStringBuffer, 3, getColor(1), this.source.redBright);
    MovingAverages.appendIntField(localStringBuffer, 4, this.lineStyle, 0);
    MovingAverages.appendIntField(localStringBuffer, 5, this.lineWidth, 0);
    MovingAverages.appendIntField(localStringBuffer, 6, this.sourceIndex, -1);
    MovingAverages.appendColorField(localStringBuffer, 7, getColor(2), this.source.cyanTwo);
    MovingAverages.appendBooleanField(localStringBuffer, 8, this.selected, false);
    MovingAverages.appendIntField(localStringBuffer, 9, this.pointSize, 0);
    MovingAverages.appendBooleanField(localStringBuffer, 10, this.locked, false);
    MovingAverages.appendIntField(localStringBuffer, 30, this.group, 0);
    return localStringBuffer.toString();
  }

  @Override
  final void load(ThemeColors colors, boolean paramBoolean) {
    this.source = colors;
    // Slot order must match the theme slots used as defaults in toString.
    putColor(0, this.source.greenBright, paramBoolean);
    putColor(1, this.source.redBright, paramBoolean);
    putColor(2, this.source.cyanTwo, paramBoolean);
  }

  @Override
  public final ChartSeries newInstance() {
    DiIndicator localDiIndicator = new DiIndicator(this.count);
    localDiIndicator.selected = this.selected;
    localDiIndicator.lineStyle = this.lineStyle;
    localDiIndicator.lineWidth = this.lineWidth;
    localDiIndicator.sourceIndex = this.sourceIndex;
    localDiIndicator.pointSize = this.pointSize;
    localDiIndicator.locked = this.locked;
    // Copies currentIndex and the colors too. floatData stays unset until setValueList runs.
    localDiIndicator.currentIndex = this.currentIndex;
    localDiIndicator.group = this.group;
    copyColorsTo(localDiIndicator);
    return localDiIndicator;
  }

  @Override
  final String[] getLabels() {
    return this.labels;
  }

  @Override
  final String getDisplayName() {
    String str = buildTitle();
    return this.sourceIndex == 0 ? str + " [DI +]"
        : this.sourceIndex == 1 ? str + " [DI -]" : str;
  }

  @Override
  final String buildTitle() {
    String str = "";
    if (this.selected) {
      str = " Histograma";
    }
    return String.format("DI+/DI-%s (%d)", new Object[] { str, Integer.valueOf(this.count) });
  }

  @Override
  final String getLabelAt(int paramInt) {
    String str = buildTitle();
    if ((this.floatData != null) && (this.floatData.length > 0) && (this.floatData[0].length > this.offset)) {
      float f1 = this.floatData[0][(this.floatData[0].length - 1)];
      // Histogram mode shows one value because both rows are equal. paramInt sets the decimals,
      // e.g. 2 gives "%,.2f".
      if (this.selected) {
        str = String.format("%s - [%,.*f]".replace("*", String.format("%d", Integer.valueOf(paramInt))),
            new Object[] { str, Float.valueOf(f1) });
      } else {
        float f2 = this.floatData[1][(this.floatData[1].length - 1)];
        str = String.format("%s - [%,.*f  %,.*f]".replace("*", String.format("%d", Integer.valueOf(paramInt))),
            new Object[] { str, Float.valueOf(f1), Float.valueOf(f2) });
      }
    }
    return str;
  }

  @Override
  final boolean isNumeric() {
    // Line mode and histogram mode switch these two flags in opposite directions, following
    // selected.
    return !this.selected;
  }

  @Override
  final boolean isWeighted() {
    return this.selected;
  }

  @Override
  final void setFloatValues(float[] paramArrayOfFloat) {
  }

  @Override
  final void setDoubleValues(double[] paramArrayOfDouble) {
  }

  @Override
  final void setValueList(ArrayList paramArrayList) {
    this.floatData = null;
    this.doubleData = null;
    // Warm-up is one bar past the period, e.g. 14 gives 15. computeValues draws nothing before
    // this index.
    this.offset = (this.count + 1);
    // Null or empty input leaves floatData null.
    if ((paramArrayList == null) || (paramArrayList.size() == 0)) {
      return;
    }
    int i;
    // Evaluates to the list size, giving one column per bar.
    this.floatData = new float[2][i = paramArrayList.size() - 1 + 1];
    int j = this.count;
    float[][] arrayOfFloat = this.floatData;
    MovingAverages.computeAdxDetailed(paramArrayList, i - 1, j, 1, arrayOfFloat, false);
    // Example: DI + 25 and DI - 18 give 7 in both rows. The sign then picks the bar color in
    // computeValues.
    if (this.selected) {
      for (int k = 0; k < i; k++) {
        float f = this.floatData[0][k] - this.floatData[1][k];
        this.floatData[0][k] = f;
        this.floatData[1][k] = f;
      }
    }
  }

  @Override
  final ArrayList computeValues(int paramInt1, int paramInt2) {
    ArrayList localArrayList = new ArrayList(2);
    // Returns an empty list with no chart, no data, an index inside the warm-up, or an index past
    // the last bar.
    if ((this.chart == null) || (this.floatData == null) || (this.floatData.length < 2) || (paramInt1 < this.offset)
        || (paramInt1 >= this.floatData[0].length)) {
      return localArrayList;
    }
    double d = 0.0D;
    if (this.chart != null) {
      d = this.chart.maxValue;
    }
    if (this.selected) {
      // Histogram bars use color 0 for values of zero or more and color 1 for negative ones,
      // reusing the two line colors.
      localArrayList.add(new PlotPoint(this.floatData[0][paramInt1], d, this.floatData[0][paramInt1] >= 0.0D
          ? getColor(0) : getColor(1), this.chart.valueToCoord(this.floatData[0][paramInt1]), this.source.labelColor,
          paramInt2));
    } else {
      localArrayList.add(new PlotPoint(this.floatData[0][paramInt1], d, getColor(0),
          this.chart.valueToCoord(this.floatData[0][paramInt1]), this.source.labelColor, paramInt2));
      localArrayList.add(new PlotPoint(this.floatData[1][paramInt1], d, getColor(1),
          this.chart.valueToCoord(this.floatData[1][paramInt1]), this.source.labelColor, paramInt2));
    }
    return localArrayList;
  }

  @Override
  final IndicatorOptionsPanel createLegend(boolean paramBoolean) {
    return new DirectionalIndexSettingsPanel(this, paramBoolean);
  }
}
