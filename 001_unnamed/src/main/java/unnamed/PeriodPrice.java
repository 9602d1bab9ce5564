/*
 * Plots a reference price level for a period chosen by periodIndex from periodNames, such as the
 * current or previous day, week, hour, top or bottom, using the bar field named by priceField.
 * When sourceText describes another series that is not a PriceSeries, the bars are first replaced
 * by flat bars carrying that series' values, so the level is taken from them instead of from
 * prices. setValueList hands the work to MovingAverages.fillSeries, passing floatData[0] and, for
 * periods 13 and 14, the levelValues table that valueAt serves as outputs 1 and 2. The constructor
 * parses the numbered config, toString writes it back, and newInstance copies it without the
 * cached source series.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

final class PeriodPrice extends ChartSeries {

    /**
     * periodIndex 13 selects "Topo anterior" by default. toString uses 13 as the default for field
     * 1 and true as the default for flag, which is passed unchanged to fillSeries.
     */
    int periodIndex = 13;
    boolean flag = true;

    PriceSource priceField = PriceSource.Maximo;
    /**
     * sourceText is a config string for another series. sourceIndicator is built from it on first
     * use and cached, and setSource clears the cache.
     */
    String sourceText = "";
    ChartSeries sourceIndicator = null;

    /**
     * Rows 0 and 1 are served as outputs 1 and 2 by valueAt. The table is allocated only for
     * periodIndex 13 or 14; otherwise it keeps whatever it held before.
     */
    private int[][] levelValues = null;

    /**
     * periodIndex indexes this array; buildTitle uses a name only when the index is in range.
     */
    String[] periodNames = {
                    "Dia atual",                    // 0
                    "Dia anterior",                 // 1
                    "Semana atual",                 // 2
                    "Semana anterior",              // 3
                    "Mês atual",                    // 4
                    "Mês anterior",                 // 5
                    "Trimestre atual",              // 6
                    "Trimestre anterior",           // 7
                    "Ano atual",                    // 8
                    "Ano anterior",                 // 9
                    "Hora atual",                   // 10
                    "Hora anterior",                // 11
                    "Primeira hora",                // 12
                    "Topo anterior",                // 13
                    "Fundo anterior",               // 14
                    "Candle atual",                 // 15
                    "Candle anterior",              // 16
                    "Pivot atual",                  // 17
                    "Pivot anterior",               // 18
                    "Topo histórico",               // 19
                    "Fundo histórico"};             // 20
   /**
    * Returned by getLabels; these names match the suffixes getDisplayName adds for sourceIndex 0,
    * 1 and 2.
    */
   private String[] outputNames = {"Valor", "Posição", "Direção"};

   PeriodPrice() {

       this.init();
   }

   /**
    * Pairs are read from field 2 on. Keys 1 to 6 and 30 mirror toString, key 10 sets flag and key
    * 11 sets sourceText. Keys 7 to 9 and any unknown keys are ignored.
    */
   PeriodPrice(final String config) {

       String[] fields;
       this.init();
       if ((fields = MovingAverages.splitFields(config)) != null && fields.length > 0) {
           for (int i = 2; i < fields.length - 1; i += 2) {
               if (fields[i].equals("1")) {
                   this.periodIndex = MovingAverages.getInteger(fields[i +  1]);
               } else if (fields[i].equals("2")) {
                   this.priceField = MovingAverages.toPriceSource(
                                                MovingAverages.getInteger(fields[i + 1]));
               } else if (fields[i].equals("3")) {
                   this.setColor(0, MovingAverages.getColor(fields[i + 1]));
               } else if (fields[i].equals("4")) {
                   this.lineStyle = MovingAverages.getInteger(fields[i + 1]);
               } else if (fields[i].equals("5")) {
                   this.lineWidth = MovingAverages.getInteger(fields[i + 1]);
               } else if (fields[i].equals("6")) {
                   this.sourceIndex = MovingAverages.getInteger(fields[i + 1]);
               } else if (fields[i].equals("10")) {
                   this.flag = MovingAverages.getBoolean(fields[i + 1]);
               } else if (fields[i].equals("11")) {
                   this.sourceText = MovingAverages.getString(fields[i + 1]);
               } else if (fields[i].equals("30")) {
                   this.group = MovingAverages.getInteger(fields[i + 1]);
               }
           }
       }
   }

   /**
    * The lineStyle of 2 set here matches the default toString passes for field 4.
    */
   private void init() {

       this.lineStyle = 2;
       this.factor = 70;
       this.allocateColors(1);
   }

   @Override
   public final String toString() {

       final StringBuffer stringbuffer = new StringBuffer();
       if (this.source == null) {
           this.source = new ThemeColors();
       }
       MovingAverages.appendIntField(stringbuffer, 0, MovingAverages.codeToIndex(this.factor), -1);
       MovingAverages.appendIntField(stringbuffer, 1, this.periodIndex, 13);
       MovingAverages.appendIntField(stringbuffer, 2, MovingAverages.fromPriceSource(this.priceField), 2);
       MovingAverages.appendColorField(stringbuffer, 3, 
                       this.getColor(0), this.source.noticeColor);
       MovingAverages.appendIntField(stringbuffer, 4, this.lineStyle, 2);
       MovingAverages.appendIntField(stringbuffer, 5, this.lineWidth, 0);
       MovingAverages.appendIntField(stringbuffer, 6, this.sourceIndex, -1);
       MovingAverages.appendBooleanField(stringbuffer, 10, this.flag, true);
       MovingAverages.appendStringField(stringbuffer, 11, this.sourceText, "");
       MovingAverages.appendIntField(stringbuffer, 30, this.group, 0);
       return stringbuffer.toString();
   }

   @Override
   final void load(final ThemeColors source, final boolean flag) {

       this.source = source;
       this.putColor(0, this.source.noticeColor, flag);
   }

   @Override
   public final ChartSeries newInstance() {

       // sourceIndicator and levelValues are not copied. The copy builds its own source series
       // from sourceText when one of its methods first needs it.
       final PeriodPrice periodprice;
       (periodprice = new PeriodPrice())
                   .periodIndex = this.periodIndex;
       periodprice.flag = this.flag;
       periodprice.priceField = this.priceField;
       periodprice.sourceText = this.sourceText;
       periodprice.lineStyle = this.lineStyle;
       periodprice.lineWidth = this.lineWidth;
       periodprice.sourceIndex = this.sourceIndex;
       periodprice.locked = this.locked;
       periodprice.currentIndex = this.currentIndex;
       periodprice.group = this.group;
       this.copyColorsTo(periodprice);
       return periodprice;
   }

   /**
    * Clearing the cached series forces getBuffer, getSourceLabel and setValueList to rebuild it
    * from the new text.
    */
   final void setSource(final String src) {

       this.sourceText = src;
       this.sourceIndicator = null;
   }

   @Override
   final ArrayList getBuffer() {

       // The result is a fresh list: it holds the source series' buffer contents when there is
       // one, and is otherwise empty.
       final ArrayList arraylist = new ArrayList(1);
       ArrayList sourceBuffer;
       if (this.sourceText != null 
                      && this.sourceText.length() > 0) {
           if (this.sourceIndicator == null) {
               this.sourceIndicator = MovingAverages
                                       .createSeries(this.sourceText);
           }
           if (this.sourceIndicator != null 
                   && (sourceBuffer = this.sourceIndicator
                                       .getBuffer()) != null 
                   && sourceBuffer.size() > 0) {
               arraylist.addAll(sourceBuffer);
           }
       }
       return arraylist;
   }

   @Override
   final String[] getLabels() {

       return this.outputNames;
   }

   @Override
   final String getDisplayName() {

       // sourceIndex picks the output named in brackets. Any other value, including the -1 default
       // used by toString, leaves the bare title.
       String s = this.buildTitle();
       if (this.sourceIndex == 0) {
           s += " [Valor]";
       } else if (this.sourceIndex == 1) {
           s += " [Posição]";
       } else if (this.sourceIndex == 2) {
           s += " [Direção]";
       }
       return s;
   }


   @Override
   final String buildTitle() {

       final String s = "Cotação";
       String title;
       title = s;
       // For example, periodIndex 13 with Maximo gives "Cotação (Topo anterior,max)". Fechamento
       // and any other field add no suffix, and an out-of-range index leaves just "Cotação".
       if (this.periodIndex >= 0 
                           && this.periodIndex < this.periodNames.length) {
           String priceSuffix = "";
           if (this.priceField == PriceSource.Abertura) {
               priceSuffix = ",abe";
           } else if (this.priceField == PriceSource.Maximo) {
               priceSuffix = ",max";
           } else if (this.priceField == PriceSource.Minimo) {
               priceSuffix = ",min";
           } else if (this.priceField == PriceSource.Medio) {
               priceSuffix = ",med";
           }
           title = String.format("%s (%s%s)", s, 
                   this.periodNames[this.periodIndex], priceSuffix);
       }
       final String sourceLabel;
       if ((sourceLabel = this.getSourceLabel()) != null 
                                    && sourceLabel.length() > 0) {
           title = String.format("%s [%s]", title, sourceLabel);
       }
       return title;
   }

   final String getSourceLabel() {

       // The source series' display name is preferred, and buildTitle is the fallback when that
       // name is null or empty. The result is empty when there is no sourceText or no series could
       // be created from it.
       String s = "";
       if (this.sourceText != null 
                   && this.sourceText.length() > 0) {
           if (this.sourceIndicator == null) {
               this.sourceIndicator = MovingAverages
                                      .createSeries(this.sourceText);
           }
           if (this.sourceIndicator != null 
                   && ((s = this.sourceIndicator.getDisplayName()) 
                                                 == null 
                                                 || s.length() == 0)) {
               s = this.sourceIndicator.buildTitle();
           }
       }
       return s;
   }

   @Override
   final String getLabelAt(final int i) {

       String s = this.buildTitle();
       // The value is appended only if the last entry is not Float.MIN_VALUE; otherwise only the
       // title is shown. The "*" becomes the decimal count i.
       if (this.floatData != null 
                               && this.floatData[0].length > this.offset) {
           final float value;
           if ((value = this.floatData[0][this.floatData[0].length - 1]) 
                                                   != Float.MIN_VALUE) {
               s = String.format(
                   "%s - [%,.*f]".replace("*", String.format("%d", i)), 
                                                                    s, value);
           }
       }
       return s;
   }

   @Override
   final boolean isSub() {

       return true;
   }

   @Override
   final boolean isLegendVisible() {

       return true;
   }

   @Override
   final double valueAt(final int series, final int index, final int shift) {

       // Series 0 is handled by the parent. Series 1 and 2 read rows 0 and 1 of levelValues at
       // index - shift: index 50 with shift 3 reads position 47. A missing table, an out-of-range
       // position or any other series returns Float.MIN_VALUE widened to double.
       double val = Float.MIN_VALUE;
       if (series == 0) {
           return super.valueAt(series, index, shift);
       }
       if ((series == 1 || series == 2) && this.levelValues != null) {
           final int length = this.levelValues[0].length;
           final int pos = index - shift;
           if (length > 0 && pos >= 0 
                           && pos < length) {
               val = this.levelValues[series - 1][pos];
           }
       }
       return val;
   }

   @Override
   final void setFloatValues(final float[] af) {

       // The argument is ignored; bars are fetched again from HistoryCache for this series' label,
       // type and index, and everything is recomputed.
       this.setValueList(HistoryCache.getBars(
                                   this.label, this.type, this.index));
   }

   @Override
   final void setDoubleValues(final double[] ad) {

       this.setValueList(HistoryCache.getBars(
                                   this.label, this.type, this.index));
   }

   @Override
   final void setValueList(ArrayList arraylist) {

       // offset 0 lets computeValues plot from the first bar.
       this.offset = 0;
       this.floatData = null;
       this.doubleData = null;
       final int size = arraylist.size();
       this.floatData = new float[1][size];
       if (this.periodIndex == 13 
                           || this.periodIndex == 14) {
           this.levelValues = new int[2][size];
       }
       if (this.sourceText != null && this.sourceText.length() > 0 
                                   && this.sourceIndicator == null) {
           this.sourceIndicator = MovingAverages.createSeries(this.sourceText);
       }
       // A PriceSeries source skips this step and the raw bars are used. Any other source is set
       // up with the same label, type and index and computed over the same bars. Each bar is then
       // replaced by a record with the same date whose initialCapital, open, close and
       // finalCapital all equal the source's output 0 at that position.
       if (this.sourceIndicator != null 
                               && !(this.sourceIndicator instanceof PriceSeries)) {
           this.sourceIndicator.setup(this.label, this.type, this.index);
           this.sourceIndicator.setValueList(arraylist);
           // replace the bars by flat bars carrying the source indicator's values
           final ArrayList sourceBars = new ArrayList(size);
           for (int j = 0; j < size; j++) {
               final TradeRecord bar;
               bar = (TradeRecord)arraylist.get(j);
               final TradeRecord sourceBar;
               final float f = (float)this.sourceIndicator.getValue(j, 0);
               final Calendar date = bar.date;
               (sourceBar = new TradeRecord()).date = date;
               sourceBar.initialCapital = f;
               sourceBar.open = f;
               sourceBar.close = f;
               sourceBar.finalCapital = f;
               sourceBar.pos = j;
               sourceBars.add(sourceBar);
           }

           arraylist = sourceBars;
       }
       // The last index is size - 1, and results are written into floatData[0], with levelValues
       // also passed along.
       MovingAverages.fillSeries(arraylist, size - 1, 
                                                   this.periodIndex, 
                                                   this.priceField, 
                                                   this.flag, 
                                                   this.type, 
                                                   this.index, 
                                                   this.floatData[0], 
                                                   this.levelValues);
   }

   @Override
   final ArrayList computeValues(final int i, final int j) {

       // For the current candle's close (period 15 with Fechamento), this returns null rather than
       // an empty list. In every other case the list holds at most one point, drawn in colors[0].
       ArrayList arraylist = null;
       if (this.periodIndex != 15 
                           || this.priceField != PriceSource.Fechamento) {
           arraylist = new ArrayList();
           if (this.chart != null) {
               if (this.floatData != null) {
               if (this.floatData.length > 0) {
                   if (i >= this.offset 
                                   && i < this.floatData[0].length) {
                       double d = 0.0;
                       if (this.chart != null) {
                           d = this.chart.maxValue;
                       }
                       arraylist.add(new PlotPoint(this.floatData[0][i],
                               d, this.colors[0],
                               this.chart.valueToCoord(this.floatData[0][i]),
                                                           this.source.labelColor, j));
                   }
               }
               }
           }
       }
       return arraylist;
   }


   @Override
   final IndicatorOptionsPanel createLegend(final boolean flag) {

       return new PriceIndicatorPanel(this, flag);
   }

}
