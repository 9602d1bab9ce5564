/*
 * Computes a momentum line: for each bar, the difference between its finalCapital and the
 * finalCapital count bars earlier. The string constructor and toString read and write the same
 * numbered fields. setValueList builds floatData[0], while getLabelAt and computeValues only read
 * it and return nothing useful before data are loaded.
 */
package unnamed;

import java.util.ArrayList;

final class MomentumIndicator extends ChartSeries {

  MomentumIndicator() {
    this.init(9);
  }

  /**
   * The pairs are parsed as in the other indicators: the loop starts at index 2, keys and values
   * alternate, and unknown keys are skipped. Key 1 replaces the default period of 9.
   */
  MomentumIndicator(String text) {
    int i;
    this.init(9);
    final String[] settings = MovingAverages.splitFields(text);
    if (settings == null || settings.length <= 0) return;
    for (i = 2; i < settings.length - 1; i += 2) {
      if (settings[i].equals("1")) {
        count = MovingAverages.getInteger(settings[i + 1]);
      } else if (settings[i].equals("2")) {
        setColor(0, MovingAverages.getColor(settings[i + 1]));
      } else if (settings[i].equals("3")) {
        lineStyle = MovingAverages.getInteger(settings[i + 1]);
      } else if (settings[i].equals("4")) {
        lineWidth = MovingAverages.getInteger(settings[i + 1]);
      } else if (settings[i].equals("5")) {
        locked = MovingAverages.getBoolean(settings[i + 1]);
      } else if (settings[i].equals("30")) {
        group = MovingAverages.getInteger(settings[i + 1]);
      }
    }
  }

  private void init(int n) {
    count = 9;
    factor = 25;

    allocateColors(1);
  }

  @Override
  public final String toString() {
    final StringBuffer str = new StringBuffer();

    if (source == null) {
      source = new ThemeColors();
    }

    MovingAverages.appendIntField(str, 0, MovingAverages.codeToIndex(factor), -1);
    MovingAverages.appendIntField(str, 1, count, 9);
    MovingAverages.appendColorField(str, 2, getColor(0), source.noticeColor);
    MovingAverages.appendIntField(str, 3, lineStyle, 0);
    MovingAverages.appendIntField(str, 4, lineWidth, 0);
    MovingAverages.appendBooleanField(str, 5, locked, false);
    MovingAverages.appendIntField(str, 30, group, 0);
    return str.toString();
  }

  @Override
  final void load(ThemeColors thm, boolean old) {
    this.source = thm;
    super.putColor(0, this.source.noticeColor, old);
  }

  @Override
  public final ChartSeries newInstance() {
    final MomentumIndicator other = new MomentumIndicator();
    other.count = count;
    other.lineStyle = lineStyle;
    other.lineWidth = lineWidth;
    other.locked = locked;
    other.currentIndex = currentIndex;
    other.group = group;
    super.copyColorsTo(other);
    return other;
  }

  @Override
  final String buildTitle() {
    return String.format("Momentum (%d)", count);
  }

  @Override
  final String getLabelAt(int ndx) {
    String buf = "Momentum";

    if (floatData != null && floatData.length > 0 && floatData[0].length > offset) {
      final float dval = floatData[0][floatData[0].length - 1];
      buf = String.format((buf + " (%d) - [%,.*f]").replace("*",
              String.format("%d", ndx)), count, dval);
    }

    return buf;
  }

  @Override
  final boolean isNumeric() {
    return true;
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
    offset = count;
    if (recs == null || recs.size() == 0)
      return;
    floatData = new float[1][recs.size()];
    final float[] out = floatData[0];
    final int last = recs.size() - 1;
    // close minus the close "count" bars earlier
    for (int i = count; i <= last; i++) {
      out[i] = ((TradeRecord) recs.get(i)).finalCapital - ((TradeRecord) recs.get(i - count)).finalCapital;
    }
  }

  @Override
  final ArrayList computeValues(int ndx, int total) {
    final ArrayList points = new ArrayList();

    if (chart != null && floatData != null && floatData.length > 0) {
      double maxVal = 0.0;
      if (ndx >= offset && ndx < floatData[0].length) {
        if (chart != null) {
          maxVal = chart.maxValue;
        }

        points.add(new PlotPoint(floatData[0][ndx], maxVal, colors[0],
                chart.valueToCoord(floatData[0][ndx]), source.labelColor, total));
      }
    }

    return points;
  }

  @Override
  final IndicatorOptionsPanel createLegend(boolean b) {
    return new SinglePeriodPanel(this, b);
  }
}
