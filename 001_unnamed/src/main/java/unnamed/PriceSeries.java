/*
 * Keeps the settings of a price chart series, turns them to and from a keyed text form, and
 * rebuilds the plotted records from raw bar records. The String constructor and toString share the
 * same numeric keys, and toParamString writes only the keys that change the computed values.
 * setValueList is the central path: it may divide the bars by an index series, then passes them
 * through by chart type as plain bars, smoothed bars (type 6), renko bricks (type 9) or
 * threshold-compressed bars (types 10 and 11). The resulting list is then read by getFlags,
 * getLabelAt, computeMarks and computeValues.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;

final class PriceSeries extends ChartSeries
{
	/**
	 * Types 6, 7, 9, 10 and 11 get special handling in the title and the value build; the
	 * no-argument constructor sets 1.
	 */
	int chartType; // tipo do grafico

	int barOffset = 0; // deslocamento de barra

	int priceSource = 0; // referencia da variacao: (0) abertura da barra, senao fechamento anterior

	boolean showValues = true;

	boolean showAxis                  = false;
	boolean smoothed                  = false;                    	// heikin-ashi suavizado

	boolean withHighLow               = true;                     	// renko com sombras
	boolean useClose                  = true;
	boolean dropIncomplete            = true;                     	// ignora a ultima barra se ainda estiver aberta

	/**
	 * Filled by computeMarks from the current values; null until it first runs.
	 */
	ArrayList upMarks                 = null;
	ArrayList downMarks               = null;

	MovingAverageType smoothingMethod   = MovingAverageType.Exponencial;
	String indexName                  = "";                       	// nome do indice aplicado
	int indexShift                     = 0;
	/**
	 * Read only by setValueList; when false the index name is still shown in the title but the
	 * bars are not divided.
	 */
	boolean useIndex                  = false;
	int sizeMode                      = 2;                          	// modo do tamanho do tijolo: (0) ATR, (1) valor fixo, (2) em T
	int priceField                    = 0;                        	// (0) fechamento, (1) abertura, (2) maximo, (3) minimo, (4) hl2, (5) hlc3, (6) ohlc4
	int atrPeriod                      = 14;                       	// período para o cálculo da ATR
	float boxSize                     = 10;                       	// tamanho fixo do tijolo
	/**
	 * Written only by setValueList when sizeMode is 0, and shown by buildTitle once it is
	 * non-zero.
	 */
	private float atrValue                 = 0;                            	// ultimo valor calculado da ATR
	/**
	 * Returned as is by getLabels.
	 */
	private String[] sourceNames      = {"Fechamento", "Abertura", "M\u00e1ximo", "M\u00ednimo", "M\u00e9dio"};

	PriceSeries()
	{
		this.init(1);
	}

	PriceSeries(int scale)
	{
		this.init(scale);
	}

	// reconstrói uma serie usando a representacao String
	PriceSeries(String line)
	{
		// Defaults are set first, so any key missing from the text keeps its default value.
		this.init(1);

		String[] args = MovingAverages.splitFields(line);
		if (args != null && args.length > 0)
		{
			// The first two tokens are skipped and the rest are read as key/value pairs; a
			// trailing key with no value is ignored by the loop bound, and unknown keys are
			// ignored.
			for (int i = 2; i < args.length - 1; i += 2)
			{
				if (args[i].equals("1"))
					this.chartType = MovingAverages.toOneBased(MovingAverages.getInteger(args[i + 1]));
				else if (args[i].equals("2"))
					this.showAxis = MovingAverages.getBoolean(args[i + 1]);
				else if (args[i].equals("3"))
					this.smoothed = MovingAverages.getBoolean(args[i + 1]);
				else if (args[i].equals("4"))
					this.count = MovingAverages.getInteger(args[i + 1]);
				else if (args[i].equals("5"))
					this.smoothingMethod = MovingAverages.toMovingAverageType(MovingAverages.getInteger(args[i + 1]));
				else if (args[i].equals("6"))
					this.setColor(0, MovingAverages.getColor(args[i + 1]));
				else if (args[i].equals("7"))
					this.setColor(1, MovingAverages.getColor(args[i + 1]));
				else if (args[i].equals("8"))
					this.setColor(2, MovingAverages.getColor(args[i + 1]));
				else if (args[i].equals("9"))
					this.setColor(3, MovingAverages.getColor(args[i + 1]));
				else if (args[i].equals("10"))
					this.setColor(4, MovingAverages.getColor(args[i + 1]));
				else if (args[i].equals("11"))
					this.setColor(5, MovingAverages.getColor(args[i + 1]));
				else if (args[i].equals("12"))
					this.setColor(6, MovingAverages.getColor(args[i + 1]));
				else if (args[i].equals("13"))
					this.setColor(7, MovingAverages.getColor(args[i + 1]));
				else if (args[i].equals("14"))
					this.setColor(8, MovingAverages.getColor(args[i + 1]));
				else if (args[i].equals("15"))
					this.lineStyle = MovingAverages.getInteger(args[i + 1]);
				else if (args[i].equals("16"))
					this.lineWidth = MovingAverages.getInteger(args[i + 1]);
				else if (args[i].equals("17"))
					this.barOffset = MovingAverages.getInteger(args[i + 1]);
				else if (args[i].equals("18"))
					this.indexName = MovingAverages.getString(args[i + 1]); // índice aplicado
				else if (args[i].equals("19"))
					this.pointSize = MovingAverages.getInteger(args[i + 1]);
				else if (args[i].equals("20"))
					this.showValues = MovingAverages.getBoolean(args[i + 1]);
				else if (args[i].equals("21"))
					this.priceSource = MovingAverages.getInteger(args[i + 1]);
				else if (args[i].equals("22"))
					this.sizeMode = MovingAverages.getInteger(args[i + 1]);
				else if (args[i].equals("23"))
					this.priceField = MovingAverages.getInteger(args[i + 1]);
				else if (args[i].equals("24"))
					this.atrPeriod = MovingAverages.getInteger(args[i + 1]);
				else if (args[i].equals("25"))
					this.boxSize = MovingAverages.getFloat(args[i + 1]);
				else if (args[i].equals("26"))
					this.dropIncomplete = MovingAverages.getBoolean(args[i + 1]);
				else if (args[i].equals("27"))
					this.useClose = MovingAverages.getBoolean(args[i + 1]);
				else if (args[i].equals("28"))
					this.withHighLow = MovingAverages.getBoolean(args[i + 1]);
				else if (args[i].equals("29"))
					this.indexShift = MovingAverages.getInteger(args[i + 1]);
				else if (args[i].equals("30")) group = MovingAverages.getInteger(args[i + 1]);
				else if (args[i].equals("40")) this.currentIndex = MovingAverages.getInteger(args[i + 1]);
			}
		}
	}

	/**
	 * The values set here are the same defaults that toString passes next to each field (count 5,
	 * point size 2), and the nine colors match keys 6 to 14 and the nine theme colors in load.
	 */
	private void init(int type)
	{
		this.chartType = type;
		this.factor = 1;
		this.pointSize = 2;
		this.count = 5;
		this.allocateColors(9);
	}

	// gera uma string representando a serie
	@Override
	final public String toString()
	{
		final StringBuffer buf = new StringBuffer();

		// garante as cores padrao para comparacao
		if (this.source == null)
		{
			this.source = new ThemeColors();
		}

		// Every key written here must match a branch in the String constructor, or the value is
		// lost on rebuild.
		MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(this.factor), -1);
		MovingAverages.appendIntField(buf, 1, MovingAverages.toZeroBased(this.chartType), 0);
		MovingAverages.appendBooleanField(buf, 2, this.showAxis, false);
		MovingAverages.appendBooleanField(buf, 3, this.smoothed, false);
		MovingAverages.appendIntField(buf, 4, this.count, 5);
		MovingAverages.appendIntField(buf, 5, MovingAverages.fromMovingAverageType(this.smoothingMethod), 1);
		MovingAverages.appendColorField(buf, 6, this.getColor(0),
				this.source.addColor);
		MovingAverages.appendColorField(buf, 7, this.getColor(1),
				this.source.removeColor);
		MovingAverages.appendColorField(buf, 8, this.getColor(2),
				this.source.onColor);
		MovingAverages.appendColorField(buf, 9, this.getColor(3),
				this.source.offColor);
		MovingAverages.appendColorField(buf, 10, this.getColor(4),
				this.source.activeColor);
		MovingAverages.appendColorField(buf, 11, this.getColor(5),
				this.source.sectionColor);
		MovingAverages.appendColorField(buf, 12, this.getColor(6),
				this.source.selectedColor);
		MovingAverages.appendColorField(buf, 13, this.getColor(7),
				this.source.alertColor);
		MovingAverages.appendColorField(buf, 14, this.getColor(8),
				this.source.rowColor);
		MovingAverages.appendIntField(buf, 15, this.lineStyle, 0);
		MovingAverages.appendIntField(buf, 16, this.lineWidth, 0);
		MovingAverages.appendIntField(buf, 17, this.barOffset, 0);
		MovingAverages.appendStringField(buf, 18, this.indexName, "");
		MovingAverages.appendIntField(buf, 19, this.pointSize, 2);
		MovingAverages.appendBooleanField(buf, 20, this.showValues, true);
		MovingAverages.appendIntField(buf, 21, this.priceSource, 0);
		MovingAverages.appendIntField(buf, 22, this.sizeMode, 2);
		MovingAverages.appendIntField(buf, 23, this.priceField, 0);
		MovingAverages.appendIntField(buf, 24, this.atrPeriod, 14);
		MovingAverages.appendPercentField(buf, 25, this.boxSize, 10.0F);
		MovingAverages.appendBooleanField(buf, 26, this.dropIncomplete, true);
		MovingAverages.appendBooleanField(buf, 27, this.useClose, true);
		MovingAverages.appendBooleanField(buf, 28, this.withHighLow, true);
		MovingAverages.appendIntField(buf, 29, this.indexShift, 0);
		MovingAverages.appendIntField(buf, 30, this.group, 0);
		MovingAverages.appendIntField(buf, 40, this.currentIndex, 0);

		return (buf.toString());
	}

	// carrega a serie com as cores
	@Override
	final void load(ThemeColors colors, boolean flag)
	{
		// Kept as source so that toString can compare against these colors and computeValues can
		// take its label color from it.
		this.source = colors;

		this.putColor(0, colors.addColor, flag);
		this.putColor(1, colors.removeColor, flag);
		this.putColor(2, colors.onColor, flag);
		this.putColor(3, colors.offColor, flag);
		this.putColor(4, colors.activeColor, flag);
		this.putColor(5, colors.sectionColor, flag);
		this.putColor(6, colors.selectedColor, flag);
		this.putColor(7, colors.alertColor, flag);
		this.putColor(8, colors.rowColor, flag);
	}

	// retorna uma instancia com copia dos parametros
	@Override
	public final ChartSeries newInstance()
	{
		// The int constructor sets chartType through init and resets factor to 1. The other fields and
		// the colors are copied below.
		final PriceSeries ts = new PriceSeries(this.chartType);

		ts.showValues = this.showValues;
		ts.showAxis = this.showAxis;
		ts.priceSource = this.priceSource;
		ts.smoothed = this.smoothed;
		ts.indexName = this.indexName;
		ts.indexShift = this.indexShift;
		ts.count = this.count;
		ts.smoothingMethod = this.smoothingMethod;
		ts.sizeMode = this.sizeMode;
		ts.priceField = this.priceField;
		ts.atrPeriod = this.atrPeriod;
		ts.boxSize = this.boxSize;
		ts.lineStyle = this.lineStyle;
		ts.lineWidth = this.lineWidth;
		ts.barOffset = this.barOffset;
		ts.pointSize = this.pointSize;
		ts.dropIncomplete = this.dropIncomplete;
		ts.useClose = this.useClose;
		ts.withHighLow = this.withHighLow;
		ts.currentIndex = this.currentIndex;
		ts.group = group;

		this.copyColorsTo(ts);

		return (ts);
	}

	// indica se a serie e um grafico renko, range bar ou range candle
	static boolean isBrickChart(ChartSeries series)
	{
		boolean flag = false;

		// Any other ChartSeries subclass, or null, gives false.
		if (series != null && series instanceof PriceSeries)
		{
			final int type = ((PriceSeries) series).chartType;

			// 9 is renko, 10 range bar and 11 range candle, as buildTitle names them.
			flag = (type == 9 || type == 10
					|| type == 11);
		}
		return (flag);
	}

	// retorna a string com os parametros de calculo da serie
	static String toParamString(ChartSeries series)
	{
		final StringBuffer buf = new StringBuffer();

		// Only the keys that change how setValueList computes the values are written, so two
		// series with equal strings build the same data; display keys such as colors and line
		// style are left out.
		if (series != null && series instanceof PriceSeries)
		{
			final PriceSeries ps = (PriceSeries) series;

			MovingAverages.appendIntField(buf, 0, MovingAverages.codeToIndex(ps.factor), -1);
			MovingAverages.appendIntField(buf, 1, MovingAverages.toZeroBased(ps.chartType),
					0);
			// índice aplicado
			MovingAverages.appendStringField(buf, 18, ps.indexName, "");
			MovingAverages.appendIntField(buf, 22, ps.sizeMode, 2);
			MovingAverages.appendIntField(buf, 23, ps.priceField, 0);
			MovingAverages.appendIntField(buf, 24, ps.atrPeriod, 14);
			MovingAverages.appendPercentField(buf, 25, ps.boxSize, 10.0F);
			MovingAverages.appendBooleanField(buf, 26, ps.dropIncomplete, true);
			MovingAverages.appendBooleanField(buf, 27, ps.useClose, true);
		}
		return (buf.toString());
	}

	final int getType()
	{
		return (this.chartType);
	}

	final int getBarOffset()
	{
		return (this.barOffset);
	}

	@Override
	final boolean isVolume()
	{
		return (this.showAxis);
	}

	final int getSizeMode()
	{
		return (this.sizeMode);
	}

	final float getBoxSize()
	{
		return (this.boxSize);
	}

	final boolean isWithHighLow()
	{
		return (this.withHighLow);
	}

	// retorna a lista com o nome do indice aplicado
	@Override
	final ArrayList getBuffer()
	{
		ArrayList buf = null;

		// Returns null, not an empty list, when no index is set.
		if (this.indexName != null && this.indexName.length() > 0)
		{
			buf = new ArrayList(1);
			buf.add(this.indexName);
		}
		return (buf);
	}

	@Override
	final String[] getLabels()
	{
		return (this.sourceNames);
	}

	// retorna o nome associado ao indexador
	@Override
	final String getDisplayName()
	{
		// A currentIndex of 0 or above 20 leaves the title without a suffix.
		String name = this.buildTitle();

		if (this.currentIndex == 1) name = name + " [Abe]";
		else if (this.currentIndex == 2) name = name + " [Max]";
		else if (this.currentIndex == 3) name = name + " [Min]";
		else if (this.currentIndex == 4) name = name + " [Med]";
		else if (this.currentIndex == 5)
			name = name + " [Var. %]";
		else if (this.currentIndex == 6)
			name = name + " [Var. Pts]";
		else if (this.currentIndex == 7)
			name = name + " [Max - Min]";
		else if (this.currentIndex == 8)
			name = name + " [Fech - Aber]";
		else if (this.currentIndex == 9)
			name = name + " [Aber - Fech]";
		else if (this.currentIndex == 10)
			name = name + " [Abs(Fech - Aber)]";
		else if (this.currentIndex == 11) name = name + " [Dia]";
		else if (this.currentIndex == 12) name = name + " [M\u00eas]";
		else if (this.currentIndex == 13) name = name + " [Ano]";
		else if (this.currentIndex == 14) name = name + " [Hor]";
		else if (this.currentIndex == 15) name = name + " [Min]";
		else if (this.currentIndex == 16) name = name + " [Seg]";
		else if (this.currentIndex == 17)
			name = name + " [Min/Dia]";
		else if (this.currentIndex == 18)
			name = name + " [Seg/Dia]";
		else if (this.currentIndex == 19)
			name = name + " [Dia/Semana]";
		else if (this.currentIndex == 20)
			name = name + " [Fech ant.]";

		return (name);
	}

	// build name string based on its series types
	@Override
	final String buildTitle()
	{
		String name = "Pre\u00e7o";

		// For brick charts the title shows how the brick size is chosen; for example type 9 with
		// sizeMode 2 and boxSize 10 gives "Preço Renko (10T)", and sizeMode 0 shows the ATR period
		// and, once setValueList has run, its last value.
		if ((this.chartType == 9)
				|| (this.chartType == 10)
				|| (this.chartType == 11))
		{
			if (this.chartType == 9) name = name + " Renko";
			else if (this.chartType == 10) name = name + " Range Bar";
			else name = name + " Range Candle";

			if (this.sizeMode == 0)
			{
				if (this.atrValue != 0) name = String.format("%s (ATR %d: %,.2f)", name,
						this.atrPeriod, this.atrValue);
				else
					name = String.format("%s (ATR %d)", name, this.atrPeriod);
			} else if (this.sizeMode == 1)
				name = String.format("%s (%,.2f)", name, this.boxSize);
			else if (this.sizeMode == 2)
				name = String.format("%s (%dT)", name, (int) this.boxSize);
		} else if (this.chartType == 6)
		{
			name = name + " Heikin-Ashi";
			if (this.smoothed) name = name + " Suavizado";
		} else if (this.chartType == 7)
			name = name + " Histograma";

		// The index name is added for every chart type, even when useIndex is false.
		if (this.indexName != null && this.indexName.length() > 0) name = String.format(
				"%s (Indexado: %s)", name, this.indexName);

		return (name);
	}

	// retorna o label do ultimo valor plotado
	@Override
	final String getLabelAt(int decimalPlaces)
	{
		String result = this.buildTitle();

		// With no values only the title is returned.
		if (this.values != null && this.values.size() > 0)
		{
			final TradeRecord r = (TradeRecord) this.values
					.get(this.values.size() - 1);
			final float value = r.finalCapital;
			final String format = "%s - [%,.*f]";

			// The asterisk is replaced by the number of decimals, so 2 turns the pattern into "%s
			// - [%,.2f]" and the last record's finalCapital is printed with two decimals and
			// grouping.
			result = String.format(format.replace("*", String.format("%d", //$NON-NLS-1$
					Integer.valueOf(decimalPlaces))), result, Float.valueOf(value));
		}
		return (result);
	}

	// clears this series data
	@Override
	final void clearData()
	{
		super.clearData();

		// tipos com valores calculados descartam a lista
		if (((this.chartType == 6) || (this.chartType == 9)
				|| (this.chartType == 10)
				|| (this.chartType == 11))
				&& (this.values != null && this.values.size() > 0))
		{
			this.values.clear();
			this.values = null;
		}
	}

	@Override
	final boolean[] getFlags()
	{
		// With no values the array from the last call, or null, is returned unchanged.
		if (this.values != null && this.values.size() > 0)
		{
			final int count = this.values.size();

			this.flags = new boolean[count];
			for (int i = 0; i < count; i++)
			{
				final TradeRecord box = (TradeRecord) this.values.get(i);

				// True marks a rising bar, where finalCapital is at least initialCapital.
				this.flags[i] = (box.finalCapital >= box.initialCapital);
			}
		}
		return (this.flags);
	}

	/**
	 * Data for this series comes only through setValueList, so the array forms are ignored.
	 */
	@Override
	final void setFloatValues(float[] values)
	{
	}

	@Override
	final void setDoubleValues(double[] values)
	{
	}

	// atualiza a lista de valores com a nova
	@Override
	final void setValueList(ArrayList newValues)
	{
		// Old results are dropped first, so an empty input leaves the series with no values.
		this.values = null;
		this.floatData = null;
		this.doubleData = null;

		// Renko in sizeMode 2 reads its bricks from the history cache, so it is the one case that
		// builds values even from an empty input.
		if ((newValues != null && newValues.size() != 0)
				|| (this.chartType == 9 && this.sizeMode == 2))
		{
			ArrayList data = newValues;

			// divide as barras pelo indice aplicado, se configurado
			if (this.useIndex && this.indexName != null && this.indexName.length() > 0)
			{
				ArrayList buf = HistoryCache.getBars(this.indexName, this.type,
						this.index);

				// When no index bars exist for the series' own time frame, the daily bars with
				// index 0 are tried.
				if (buf == null) buf = HistoryCache.getBars(this.indexName, TimeFrame.Diario, 0);

				final ArrayList temp = HistoryCache.divideBars(newValues, buf, this.indexShift);

				// If the division gives nothing, the undivided bars are used.
				if (temp != null && temp.size() > 0) data = temp;
			}

			if (this.chartType == 6)
				this.values = MovingAverages.buildSmoothedBars(data, this.smoothed, this.smoothingMethod,
						this.count);
			else if (this.chartType == 9)
			{
				// renko ja calculado, lido do historico
				if (this.sizeMode == 2)
				{
					// The cached brick series is looked up by name; with label X, boxSize 10 and
					// shadows on the name is "X_R10_P", and without shadows "X_R10".
					final String shadows = (this.withHighLow) ? "_P" : "";
					final ArrayList history = HistoryCache.getBars(String.format("%s_R%d%s",
							this.label, (int) this.boxSize, shadows), TimeFrame.Intra1, 0);

					this.values = history;
				} else
				{
					float size = 0;
					int count = data.size();

					// ATR mode: true range per bar from open, close and the previous close,
					// smoothed with Wilder's method over atrPeriod; the last smoothed value
					// becomes the brick size.
					if (this.sizeMode == 0)
					{
						final float ranges[] = new float[count];
						final float atrs[] = new float[count];

						for (int i = 0; i < count; i++)
						{
							TradeRecord record = (TradeRecord) data.get(i);

							ranges[i] = MovingAverages.trueRange(record.open, record.close,
									record.previousFinal);
						}
						MovingAverages.smoothSeries(ranges, count - 1, this.atrPeriod,
								MovingAverageType.Wilder, atrs);

						// pegue o último valor
						this.atrValue = atrs[count - 1];

						size = this.atrValue;
					} else size = this.boxSize;
					// descarta a ultima barra se ainda nao foi fechada
					if (this.dropIncomplete && !isLastBarClosed(data))
					{
						--count;
					}
					// count limits how many leading bars are used, so an incomplete last bar is
					// left out without copying the list.
					this.values = buildRenko(data, size, count, this.priceField, this.useClose,
							this.withHighLow);
				}
			} else if (this.chartType == 10
					|| this.chartType == 11)
			{
				float size = 0;
				int count = data.size();

				// Same ATR size rule as the renko branch.
				if (this.sizeMode == 0)
				{
					final float ranges[] = new float[count];
					final float atrs[] = new float[count];

					for (int i = 0; i < count; i++)
					{
						TradeRecord record = (TradeRecord) data.get(i);

						ranges[i] = MovingAverages.trueRange(record.open, record.close,
								record.previousFinal);
					}
					MovingAverages.smoothSeries(ranges, count - 1, this.atrPeriod,
							MovingAverageType.Wilder, atrs);

					// pegue o último valor
					this.atrValue = atrs[count - 1];

					size = this.atrValue;
				} else size = this.boxSize;
				// descarta a ultima barra se ainda nao foi fechada
				if (this.dropIncomplete && !isLastBarClosed(data))
				{
					--count;
				}
				// Range bars and range candles share this build; only the coloring in
				// computeValues tells them apart.
				this.values = MovingAverages.compressByThreshold(data, size, count, this.useClose);
			} else
				this.values = data;

			if (this.values != null)
			{
				// pos is renumbered after the build, which also changes the records of a shared
				// input list.
				for (int i = 0; i < this.values.size(); i++)
				{
					final TradeRecord r = (TradeRecord) this.values.get(i);

					r.pos = i;
				}
			}
		}
	}

	// monta os tijolos renko; os precos sao medidos em unidades do tamanho do tijolo
	// e convertidos de volta no final
	private static ArrayList buildRenko(ArrayList data, double boxSize, int count, int priceField,
			boolean useClose, boolean withHighLow)
	{
		// Returns null when there is nothing to build, and an empty list when the guard below
		// trips.
		if (data == null || data.size() == 0 || count <= 0)
			return (null);

		int last = 0;
		final ArrayList bricks = new ArrayList(count);
		final TradeRecord lastRecord = (TradeRecord) data.get(data.size() - 1);

		// tijolos demais: retorna a lista vazia
		if (lastRecord.finalCapital / boxSize > 50000.0)
			return (bricks);

		final double[] upper = new double[count];
		final double[] lower = new double[count];
		final double[] levels = new double[count];
		ArrayList lowShadows = null;
		ArrayList highShadows = null;

		if (withHighLow)
		{
			lowShadows = new ArrayList(count);
			highShadows = new ArrayList(count);
		}

		for (int i = 0; i < count; i++)
		{
			final TradeRecord record = (TradeRecord) data.get(i);
			double price;

			// Field 0 is finalCapital, 1 initialCapital, 2 open, 3 close, 4 the mean of open and
			// close, 5 the mean of open, close and finalCapital, and anything else the mean of all
			// four.
			if (priceField == 0) price = record.finalCapital;
			else if (priceField == 1) price = record.initialCapital;
			else if (priceField == 2) price = record.open;
			else if (priceField == 3) price = record.close;
			else if (priceField == 4) price = (record.open + record.close) / 2.0;
			else if (priceField == 5) price = (record.open + record.close + record.finalCapital) / 3.0;
			else
				price = (record.initialCapital + record.open + record.close + record.finalCapital) / 4.0;

			// Prices become levels in brick units; for example price 1234 with box size 10 gives
			// level 123.4, upper 124 and lower 123, while an exact 1230 gives 123 for both.
			final double level = price / boxSize;

			if (level != (int) level)
			{
				upper[i] = Math.ceil(level);
				lower[i] = Math.floor(level);
			} else
			{
				upper[i] = level;
				lower[i] = level;
			}
			levels[i] = level;
		}

		// o primeiro tijolo comeca em queda
		final TradeRecord firstRecord = (TradeRecord) data.get(0);

		// The first brick is down, spanning levels upper[0] to upper[0]+1, so the first bar's
		// price sits at its lower edge; its volume, count and financial fields come from the first
		// bar.
		bricks.add(newBrick((float) upper[0], (float) upper[0] + 1.0F, false, firstRecord.date,
				firstRecord.extra, firstRecord.count, firstRecord.maxDrawdown));

		for (int i = 0; i < count; i++)
		{
			final int previousLast = last;
			final TradeRecord record = (TradeRecord) data.get(i);

			if (withHighLow)
				MovingAverages.updateRange(levels, lowShadows, highShadows, bricks.size(), i, last);

			// top is the last brick made; its open or close marker (see newBrick) tells whether it
			// went up or down, which picks the branch below.
			final TradeRecord top = (TradeRecord) bricks.get(last);

			// A down brick continues down when the price drops at least one level below its lower
			// edge; for example top at 124 and upper 121 gives n = 3 and new bricks ending at 123,
			// 122 and 121.
			if (upper[i] <= top.finalCapital - 1.0F && top.close != 0.0F)
			{
				// segue em queda
				final int n = (int) (top.finalCapital - upper[i]);
				int countPart = 0;
				float volumePart = 0.0F;
				float financialPart = 0.0F;

				// The bar's volume, count and financial values are split evenly over n, with
				// integer division for count, so 10 trades over 3 bricks gives 3 each.
				if (n > 0)
				{
					countPart = record.count / n;
					volumePart = record.extra / n;
					financialPart = record.maxDrawdown / n;
				}
				for (int j = 1; j <= n; j++)
				{
					final float value = ((TradeRecord) bricks.get(last)).finalCapital - 1.0F;

					bricks.add(newBrick(value, value + 1.0F, false, record.date, volumePart, countPart,
							financialPart));
					last++;
					if (withHighLow)
						MovingAverages.updateRange(levels, lowShadows, highShadows, bricks.size(), i, last);
				}
			} else if (lower[i] >= top.finalCapital + 2.0F && top.close != 0.0F)
			{
				// reversao para alta
				final int n = (int) (lower[i] - top.finalCapital);
				int countPart = 0;
				float volumePart = 0.0F;
				float financialPart = 0.0F;

				if (n > 0)
				{
					countPart = record.count / n;
					volumePart = record.extra / n;
					financialPart = record.maxDrawdown / n;
				}
				float value = ((TradeRecord) bricks.get(last)).finalCapital + 2.0F;

				bricks.add(newBrick(value, value - 1.0F, true, record.date, volumePart, countPart,
						financialPart));
				last++;
				if (withHighLow)
					MovingAverages.updateRange(levels, lowShadows, highShadows, bricks.size(), i, last);

				for (int j = 2; j < n; j++)
				{
					value = ((TradeRecord) bricks.get(last)).finalCapital + 1.0F;

					bricks.add(newBrick(value, value - 1.0F, true, record.date, volumePart, countPart,
							financialPart));
					last++;
					if (withHighLow)
						MovingAverages.updateRange(levels, lowShadows, highShadows, bricks.size(), i, last);
				}
			} else if (lower[i] >= top.finalCapital + 1.0F && top.open != 0.0F)
			{
				// segue em alta
				final int n = (int) (lower[i] - top.finalCapital);
				int countPart = 0;
				float volumePart = 0.0F;
				float financialPart = 0.0F;

				if (n > 0)
				{
					countPart = record.count / n;
					volumePart = record.extra / n;
					financialPart = record.maxDrawdown / n;
				}
				for (int j = 1; j <= n; j++)
				{
					final float value = ((TradeRecord) bricks.get(last)).finalCapital + 1.0F;

					bricks.add(newBrick(value, value - 1.0F, true, record.date, volumePart, countPart,
							financialPart));
					last++;
					if (withHighLow)
						MovingAverages.updateRange(levels, lowShadows, highShadows, bricks.size(), i, last);
				}
			} else if (upper[i] <= top.finalCapital - 2.0F && top.open != 0.0F)
			{
				// reversao para queda
				final int n = (int) (top.finalCapital - upper[i]);
				int countPart = 0;
				float volumePart = 0.0F;
				float financialPart = 0.0F;

				if (n > 0)
				{
					countPart = record.count / n;
					volumePart = record.extra / n;
					financialPart = record.maxDrawdown / n;
				}
				float value = ((TradeRecord) bricks.get(last)).finalCapital - 2.0F;

				bricks.add(newBrick(value, value + 1.0F, false, record.date, volumePart, countPart,
						financialPart));
				last++;
				if (withHighLow)
					MovingAverages.updateRange(levels, lowShadows, highShadows, bricks.size(), i, last);

				for (int j = 2; j < n; j++)
				{
					value = ((TradeRecord) bricks.get(last)).finalCapital - 1.0F;

					bricks.add(newBrick(value, value + 1.0F, false, record.date, volumePart, countPart,
							financialPart));
					last++;
					if (withHighLow)
						MovingAverages.updateRange(levels, lowShadows, highShadows, bricks.size(), i, last);
				}
			}

			// nenhum tijolo novo: acumula a barra no tijolo atual
			if (last == previousLast)
			{
				final TradeRecord brick = (TradeRecord) bricks.get(last);

				// With useClose the current brick, and any bricks before it that carried the same
				// date, take this bar's date, so a brick is dated by the last bar that fed it.
				if (useClose)
				{
					int k = last;
					final Calendar oldDate = brick.date;

					do
					{
						((TradeRecord) bricks.get(k)).date = record.date;
					} while (--k >= 0 && ((TradeRecord) bricks.get(k)).date.equals(oldDate));
				}
				brick.extra = brick.extra + record.extra;
				brick.setCount(brick.count + record.count);
				brick.maxDrawdown = brick.maxDrawdown + record.maxDrawdown;
			}
		}

		// Shadows are read at index i-1 in the conversion below, so both lists are padded with
		// zeros, meaning no shadow, to the brick count.
		if (withHighLow)
		{
			while (lowShadows.size() < bricks.size())
				lowShadows.add(Double.valueOf(0.0));
			while (highShadows.size() < bricks.size())
				highShadows.add(Double.valueOf(0.0));
		}

		// converte os niveis de volta para precos
		for (int i = 0; i < bricks.size(); i++)
		{
			final TradeRecord brick = (TradeRecord) bricks.get(i);

			// open minus close is 1 for an up brick and -1 for a down one, so initialCapital ends
			// one box below or above finalCapital; for box size 10 an up brick at level 126
			// becomes 1260 from 1250, with open 1260 and close 1250.
			brick.finalCapital = (float) (brick.finalCapital * boxSize);
			brick.initialCapital = (float) (brick.finalCapital - (brick.open - brick.close) * boxSize);
			brick.open = Math.max(brick.finalCapital, brick.initialCapital);
			brick.close = Math.min(brick.finalCapital, brick.initialCapital);
			brick.pos = i;

			if (i > 0)
			{
				if (withHighLow)
				{
					if (brick.finalCapital > brick.initialCapital)
					{
						// An up brick takes the low shadow stored for the previous brick as its
						// close, only if it lies more than one box below the brick's start and
						// differs from the one two back, so the same shadow is not drawn twice.
						final double shadow = ((Double) lowShadows.get(i - 1)).doubleValue() * boxSize;

						if (shadow != 0.0 && shadow < brick.initialCapital - boxSize && (i < 2
								|| shadow != ((Double) lowShadows.get(i - 2)).doubleValue() * boxSize))
						{
							brick.close = (float) shadow;
						}
					} else
					{
						// A down brick takes the previous high shadow as its open under the mirror
						// rules.
						final double shadow = ((Double) highShadows.get(i - 1)).doubleValue() * boxSize;

						if (shadow != 0.0 && shadow > brick.initialCapital + boxSize && (i < 2
								|| shadow != ((Double) highShadows.get(i - 2)).doubleValue() * boxSize))
						{
							brick.open = (float) shadow;
						}
					}
				}
				// Linking each brick to the one before gives computeValues and the ATR build a
				// previous price; the first brick keeps the default.
				brick.previousFinal = ((TradeRecord) bricks.get(i - 1)).finalCapital;
			}
		}
		return (bricks);
	}

	// cria um tijolo; os campos open/close marcam a direcao ate a conversao final
	private static TradeRecord newBrick(float finalValue, float initialValue, boolean up, Calendar date,
			float volume, int count, float financialVolume)
	{
		final TradeRecord brick = new TradeRecord();

		brick.finalCapital = finalValue;
		brick.initialCapital = initialValue;
		// Until buildRenko converts the bricks, open and close hold the direction (1/0 up, 0/1
		// down), and finalCapital and initialCapital hold levels, not prices.
		brick.open = up ? 1.0F : 0.0F;
		brick.close = up ? 0.0F : 1.0F;
		brick.date = date;
		brick.extra = volume;
		brick.setCount(count);
		brick.maxDrawdown = financialVolume;
		return (brick);
	}

	// alguns tipos de gráficos exigem que as marcas (pico e vale) sejam calculadas
	// separadamente
	final void computeMarks()
	{
		// The lists are reused when present, so a caller holding them sees the new marks.
		if (this.upMarks == null) this.upMarks = new ArrayList();
		else
			this.upMarks.clear();

		if (this.downMarks == null) this.downMarks = new ArrayList();
		else
			this.downMarks.clear();

		MovingAverages.alignPeaks(this.values, this.upMarks, this.downMarks);
	}

	// indica se a ultima barra ja foi fechada
	private boolean isLastBarClosed(ArrayList list)
	{
		boolean result = false;

		if (list != null && list.size() > 0)
		{
			final TradeRecord tr = (TradeRecord) list.get(list.size() - 1);

			// A bar from an earlier day is always closed.
			result = !UiUtils.sameDay(tr.date, UiUtils.getToday());

			// barra do dia atual em serie intradiaria
			if (!result && HistoryCache.isIntraday(this.type))
			{
				final int type = SeriesConfig.intervalMinutes(this.type, this.index);

				if (type > 0)
				{
					final int min = UiUtils.minutesOfDay(tr.date);

					// A bar counts as closed when it sits exactly on an interval boundary, or once
					// the clock is past its minute plus the interval plus one; for a 5-minute
					// interval a bar at 10:03 (minute 603) is closed once the current minute
					// passes 609.
					result = (tr.date.get(Calendar.SECOND) == 0) && (min % type == 0);

					if (!result)
					{
						result = min + type + 1 < UiUtils.minutesOfDay(Calendar.getInstance());
					}
				} else
					result = tr.count == Math.abs(type);
			}
		}
		return (result);
	}

	@Override
	final ArrayList computeValues(int start, int parts)
	{
		final ArrayList dataset = new ArrayList();

		if (this.chart != null && this.values != null)
		{
			// An index before offset or past the end gives an empty list.
			if ((start >= this.offset) && (start < this.values.size()))
			{
				double price = 0;
				Color color = java.awt.Color.black;

				// obtem o registro de negocio da posicao determinada
				final TradeRecord r = (TradeRecord) this.values.get(start);
				final float last = r.finalCapital;
				// priceSource 0 compares each bar with its own initial value, anything else with
				// the previous bar's final value.
				final float previous = (this.priceSource == 0) ? r.initialCapital
						: r.previousFinal;
				price = this.chart.maxValue;
				//
				// pick up the color based on the current series type
				//
				if ((this.chartType == 1)
						|| (this.chartType == 6)
						|| (this.chartType == 9)
						|| (this.chartType == 11))
				{
					// Colors 0 and 1 mark rising and falling bars; types 2, 3, 7 and 10 use 4 and
					// 5, types 4 and 5 use 6 and 7, and any other type stays black.
					if (last >= previous) color = this.getColor(0);
					else
						color = this.getColor(1);
				} else if (this.chartType == 8)
				{
					// Type 8 always compares with the previous final value, whatever priceSource
					// says.
					if (last >= r.previousFinal) color = this.getColor(0);
					else
						color = this.getColor(1);
				} else if ((this.chartType == 2)
						|| (this.chartType == 3)
						|| (this.chartType == 7)
						|| (this.chartType == 10))
				{
					if (last >= previous) color = this.getColor(4);
					else
						color = this.getColor(5);
				} else if ((this.chartType == 4)
						|| (this.chartType == 5))
				{
					if (last >= previous) color = this.getColor(6);
					else
						color = this.getColor(7);
				}
				// criar um rotulo de valor
				dataset.add(new PlotPoint(r.finalCapital, price, color,
						this.chart.valueToCoord(r.finalCapital),
						this.source.labelColor, parts));
			}
		}
		return (dataset);
	}

	// create the legend panel
	@Override
	final IndicatorOptionsPanel createLegend(boolean horizontal)
	{
		// The panel is given this series, so it works on this object and not on a copy.
		return (new IndicatorOptionsPanel2(this, horizontal));
	}
}
