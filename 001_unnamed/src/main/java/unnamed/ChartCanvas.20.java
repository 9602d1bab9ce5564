package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeListener;

/**
 * Chart panel that lays bars out right to left from the plot edge and paints each series kind over
 * the visible window firstIndex .. firstIndex + visibleCount - 1.
 */
final class ChartCanvas extends JPanel implements ActionListener,
		AdjustmentListener, KeyListener, MouseListener, MouseMotionListener,
		MouseWheelListener, Runnable, ChangeListener {

	private int scrollOffset = 0;
	private int barWidth = 8;
	private float zoom = 1.0F;
	int visibleCount = 0;
	private int firstIndex = 0;
	private int panelWidth = 0;
	private static ChartCanvas instance = null;
	int selectedIndex = 0;

	private int rightMargin = 65;

	private Font labelFont;
	private Font labelFont2;
	private Font axisFont;
	private Font fontCurrent;

	PriceSeries dataSource = null;
	private ArrayList bars = null;
	ColorScheme2 theme;
	private JScrollBar scrollBar = null;
	TimeFrame viewMode = TimeFrame.Diario;

	private static boolean highlightEnabled = false;

	private int plotTop;
	private int plotBottom;
	private int cellHeight;
	private int cellWidth;

	private void paintSeries(Graphics2D g, ChartSeries series, boolean volumePass) {
		int savedStart = 0;
		int savedX = 0;
		int savedWidth = 0;
		int savedYMax = 0;
		int savedMinPrice = 0;
		int savedYMin = 0;
		// X of the first visible bar. paintColoredLine and drawSeriesFull use the same formula, so
		// every series lines up on the same bar slots.
		int barStep = plotRight() - 2 - this.scrollOffset + this.barWidth / 4;
		TpoProfile profile = (TpoProfile) series;
		float[] tpoMax = profile.getFloatRow(0);
		float[] tpoValue = profile.getFloatRow(1);
		float[] tpoMin = profile.getFloatRow(2);

		ArrayList barList = this.dataSource.getValues();
		if (tpoMax != null && tpoValue != null && tpoMin != null && barList != null) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (profile.getChart().getSeriesType() == 1) {
				applyClip(g, profile.getChart(), false);
			}

			Stroke savedStroke = g.getStroke();
			double valMax = 0.0D;
			double valClose = 0.0D;
			double valMin = 0.0D;
			if (this.viewMode == TimeFrame.Diario && !isSpecialMode()) {
				int cellLeft;
				// The float copy carries the exact position under zoom, so rounding is not added
				// up bar after bar.
				float cellLeftF = (cellLeft = barStep - this.barWidth / 4);
				int cellRight = this.barWidth - 15 - this.cellWidth;
				for (int idx = firstIndex; idx < firstIndex + visibleCount; idx++) {
					// Past the end of a row, the value from the previous index is kept and that
					// bar repeats the last level.
					if (idx < tpoMax.length) valMax = tpoMax[idx];
					if (idx < tpoValue.length) valClose = tpoValue[idx];
					if (idx < tpoMin.length) valMin = tpoMin[idx];

					int yClose = profile.pixelAt(valMax);
					int yCurrent = profile.pixelAt(valClose);
					int yOpen = profile.pixelAt(valMin);

					if (volumePass) {
						if (profile.showMidline) {
							g.setColor(profile.getColor(7));
							g.fillRect(cellLeft, yCurrent, cellRight, yOpen - yCurrent);
						}
					} else {
						TradeRecord bar = (TradeRecord) barList.get(idx);
						drawDayLabel(g, profile, bar.date, cellLeft,
								cellLeft + cellRight, yClose, yCurrent, yOpen);
					}

					// At zoom 1 the step is a plain integer. Otherwise each x is cut from the
					// running float. With barWidth 8 and zoom 1.3 this gives 0, 10, 20, 31, 41
					// instead of 0, 10, 20, 30, 40.
					if (this.zoom == 1.0F) {
						cellLeft += this.barWidth;
					} else {
						cellLeft = (int) (cellLeftF += this.barWidth * this.zoom);
					}
				}
			} else {
				int lookBack = 0;
				float stepFloat = barStep;

				// step back to the first bar that shares the profile shown at the left edge
				for (; firstIndex - lookBack > 0
						&& firstIndex - lookBack + 1 < tpoMax.length
						&& tpoMax[firstIndex - lookBack] == tpoMax[firstIndex - lookBack + 1]; ++lookBack)
					;
				int stepPos;
				if (this.zoom == 1.0F) {
					// Starts the walk lookBack bars left of the screen, so a profile cut off by
					// the left edge keeps its real width.
					stepPos = barStep - this.barWidth * lookBack;
				} else {
					stepPos = (int) (stepFloat -= (float) this.barWidth * lookBack * this.zoom);
				}

				for (int idx = this.firstIndex - lookBack; idx >= 0
						&& idx < this.firstIndex + this.visibleCount; ++idx) {
					if (idx < tpoMax.length)
						valMax = (double) tpoMax[idx];
					if (idx < tpoValue.length)
						valClose = (double) tpoValue[idx];
					if (idx < tpoMin.length)
						valMin = (double) tpoMin[idx];

					int yClose = profile.pixelAt(valMax);
					int yCurrent = profile.pixelAt(valClose);
					int yOpen = profile.pixelAt(valMin);
					// A block is drawn only when one of the three levels changes from the previous
					// bar. The zero checks stop this on the first pass, which also keeps idx - 1
					// from being read at idx 0.
					if (savedYMax != 0 && savedMinPrice != 0 && savedYMin != 0
							&& (
							valMax != (double) tpoMax[idx - 1]
							|| valClose != (double) tpoValue[idx - 1]
							|| valMin != (double) tpoMin[idx - 1])) {
						if (volumePass) {
							if (profile.showMidline) {
								g.setColor(profile.getColor(7));
								g.fillRect(savedX, savedMinPrice, stepPos
										- savedX - this.barWidth, savedYMin
										- savedMinPrice);
							}
						} else {
							Calendar dateFrom = null;
							// The block at the left edge gets a date only when it starts at index
							// 0. A null date makes drawDayLabel draw nothing. Blocks after a
							// change always have savedStart > 0.
							if (savedStart > 0 || this.firstIndex - lookBack == 0) {
								TradeRecord bar = (TradeRecord) barList.get(idx - 1);
								dateFrom = UiUtils.copyDate(bar.date);
							}

							drawDayLabel(g, profile, dateFrom, savedX,
									stepPos - this.barWidth,
									savedYMax, savedMinPrice,
									savedYMin);
							// Width of the last drawn block, reused below to size the open block.
							savedWidth = stepPos - savedX;
						}

						savedStart = idx;
						savedX = stepPos;
					}

					savedYMax = yClose;
					savedMinPrice = yCurrent;
					savedYMin = yOpen;
					if (this.zoom == 1.0F) {
						stepPos += this.barWidth;
					} else {
						stepPos = (int) (stepFloat += this.barWidth * this.zoom);
					}
				}

				// The loop never reaches a change after the final block, so that block is drawn
				// here, reaching to the right edge of the plot.
				if (savedYMax > 0 && savedMinPrice > 0 && savedYMin > 0) {
					if (volumePass) {
						if (profile.showPoc && profile.showMidline) {
							g.setColor(profile.getColor(7));
							g.fillRect(savedX, savedMinPrice, this.panelWidth
									- this.rightMargin - 6 - savedX,
									savedYMin - savedMinPrice);
						}
					} else {
						// If the previous block was narrower than three label-font sizes, the last
						// block gets that same width. Otherwise it runs to panelWidth -
						// rightMargin - 6.
						int axisAdj = savedWidth < this.labelFont2
								.getSize() * 3 ? savedX + savedWidth
								: this.panelWidth - this.rightMargin - 6;
						TradeRecord recodBar = (TradeRecord) barList.get(savedStart);
						drawDayLabel(g, profile, UiUtils.copyDate(recodBar.date), savedX,
								axisAdj, savedYMax, savedMinPrice,
								savedYMin);
					}
				}
			}

			// Must test the same condition as the applyClip call so the clip is restored only when
			// it was set.
			if (profile.getChart().getSeriesType() == 1) {
				restoreClip(g);
			}

			g.setStroke(savedStroke);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
	}

	private void drawDayLabel(Graphics2D g, TpoProfile profile, Calendar dateCal,
			int dayLeft, int dayRight, int yClose, int yCurrent, int yOpen) {
		if (dateCal != null) {
			// Profiles are looked up by the day's time in milliseconds. A null date or a missing
			// key draws nothing.
			Long dateKey = Long.valueOf(dateCal.getTimeInMillis());
			ChartStyle2 style = !profile.barByTime.containsKey(dateKey) ? null
					: (ChartStyle2) profile.barByTime.get(dateKey);
			if (style != null) {
				int minSep = 0;
				g.setFont(this.fontCurrent);
				g.setStroke(profile.getStroke());
				int yFrom = profile.pixelAt((double) style.marginTop);
				int yTo = profile.pixelAt((double) style.axisHeight);
				// Rows between the two pixel bounds, both included. With yFrom 100, yTo 160 and
				// cellHeight 12 this gives 6. cellHeight must not be zero.
				int cellCount = (yTo - yFrom) / this.cellHeight + 1;
				int row = 0;
				// With a step of at least 0.05, letters sit on a baseline 3 px above the bottom of
				// their cell. Otherwise the baseline is at the top of the cell.
				int body = (style.marginRight >= 0.05F) ? this.cellHeight - 3 : 0;
				String[] lines = new String[cellCount];
				Chart chart = profile.getChart();
				// Blocks under three cells wide skip the letters and always draw the level lines.
				boolean narrowCell = dayRight - dayLeft < this.cellHeight * 3;

				// one row of letters per price cell of the profile
				if (profile.showVal && !narrowCell) {
					int i = yFrom;
					while (i <= yTo) {
						double upper = chart.pixelToLogValue(i);
						double lower = chart.pixelToLogValue(i + this.cellHeight);
						float level = (float) upper;
						g.setColor(this.theme.textColor);
						// Later tests override earlier ones, so the three marked levels win over
						// the value-area colour. Snapping level to them makes the lookup hit the
						// exact key.
						if (profile.showPoc && level <= style.labelSize && level >= style.assistMargin) {
							g.setColor(profile.getColor(3));
						}
						if (style.marginLeft <= upper && style.marginLeft > lower) {
							g.setColor(profile.getColor(0));
							level = style.marginLeft;
						} else if (style.labelSize <= upper && style.labelSize > lower) {
							g.setColor(profile.getColor(1));
							level = style.labelSize;
						} else if (style.assistMargin <= upper && style.assistMargin > lower) {
							g.setColor(profile.getColor(2));
							level = style.assistMargin;
						} else if (style.titleSize <= upper && style.titleSize >= lower) {
							level = style.titleSize;
						}
						if (style.marginRight > 0.01F) {
							// Rounds down to the step. Level 101.37 with step 0.25 gives (int)
							// 405.48 = 405, so 101.25.
							level = (int) (level / style.marginRight) * style.marginRight;
						}
						// colorMap is keyed by price in hundredths: 101.25 becomes 10125.
						int levelIndex = (int) (level * 100.0F);
						if (style.colorMap.containsKey(levelIndex)) {
							char[] s = new char[1];
							lines[row] = (String) style.colorMap.get(levelIndex);
							int xpos = dayLeft + 1;
							// Letters are one cell apart and stop two cells before dayRight. The
							// slot at that limit shows '.' to mark a cut row.
							for (int k = 0; k < lines[row].length() && xpos < dayRight - (this.cellHeight << 1); k++, xpos += this.cellHeight) {
								if (xpos + this.cellHeight < dayRight - (this.cellHeight << 1)) {
									s[0] = lines[row].charAt(k);
								} else {
									s[0] = '.';
								}
								g.drawChars(s, 0, 1, xpos + (this.cellHeight - UiUtils.charWidth(s, 0, 1, this.fontCurrent)) / 2, i + body);
							}
						}
						i += this.cellHeight;
						row++;
					}
				}

				// The level line starts after the letters of its row so it does not cross them.
				int labelWidth1 = dayLeft + labelWidth(profile.showVal, lines, yFrom,
						profile.pixelAt(style.marginLeft), this.cellHeight, profile.getLineWidth());
				if (narrowCell || labelWidth1 < dayRight - (this.cellHeight << 1)) {
					g.setColor(profile.getColor(0));
					g.drawLine(labelWidth1, yClose, dayRight, yClose);
				}
				// With the last value hidden, the side bars and triangle move 3 px right.
				if (!profile.showLastValue) {
					minSep = 3;
				}
				if (profile.showPoc) {
					int ref = dayLeft + labelWidth(profile.showVal, lines, yFrom,
							profile.pixelAt(style.labelSize), this.cellHeight, profile.getLineWidth());
					if (narrowCell || ref < dayRight - (this.cellHeight << 1)) {
						g.setColor(profile.getColor(1));
						g.drawLine(ref, yCurrent, dayRight, yCurrent);
					}
					int level1 = dayLeft + labelWidth(profile.showVal, lines, yFrom,
							profile.pixelAt(style.assistMargin), this.cellHeight, profile.getLineWidth());
					if (narrowCell || level1 < dayRight - (this.cellHeight << 1)) {
						g.setColor(profile.getColor(2));
						g.drawLine(level1, yOpen, dayRight, yOpen);
					}
				}

				if (!narrowCell) {
					if (profile.showValueArea) {
						int offset = 0;
						if (profile.showVolumeProfile) {
							// When the volume range overlaps the value area, the value-area bar
							// moves 7 px further left so the two bars do not cover each other.
							if (style.barWidth >= style.labelSize && style.lineWidth <= style.assistMargin) {
								offset = 7;
							} else if (style.lineWidth <= style.labelSize && style.lineWidth >= style.assistMargin) {
								offset = 7;
							} else if (style.barWidth >= style.assistMargin && style.barWidth <= style.labelSize) {
								offset = 7;
							}
						}
						g.setColor(profile.getColor(3));
						g.fillRect(dayLeft - 9 - offset + minSep + this.cellWidth, yCurrent, 4 - this.cellWidth, yCurrent == yOpen ? 0 : yOpen - yCurrent);
					}
					if (profile.showVolumeProfile) {
						int level = profile.pixelAt(style.barWidth);
						int level2 = profile.pixelAt(style.lineWidth);
						g.setColor(profile.getColor(4));
						g.fillRect(dayLeft - 9 + minSep + this.cellWidth, level, 4 - this.cellWidth, level2 - level);
					}

					// triangle pointing right at the opening price
					if (profile.showLabels) {
						int ballonR = profile.pixelAt(style.marginBottom);
						g.setStroke(new BasicStroke(1.0F));
						g.setColor(profile.getColor(5));
						int ref1 = 0;
						int x = dayLeft - 14 + minSep;
						int top = ballonR - 7;
						int end = 13;

						// Seven columns, each 1 px lower and 2 px shorter (13, 11, ..., 1), form a
						// triangle. Columns below cellWidth are skipped.
						while (ref1 < 7) {
							if (ref1 >= this.cellWidth) {
								g.drawLine(x + ref1, top, x + ref1, top + end);
							}

							++ref1;
							++top;
							end -= 2;
						}
					}

					// triangle pointing left at the closing price, after its label
					if (profile.showBackground) {
						// The triangle goes 5 px past the label on its row. If it would fall
						// within two cells of dayRight, it is not drawn.
						int ref = dayLeft + 5
								+ labelWidth(profile.showVal && !narrowCell, lines, yFrom,
										profile.pixelAt(style.titleSize), this.cellHeight, 7);
						if (ref < dayRight - (this.cellHeight << 1)) {
							int level = profile.pixelAt(style.titleSize);
							g.setStroke(new BasicStroke(1.0F));
							g.setColor(profile.getColor(6));
							int ref2 = 0;
							int start = ref;
							int top1 = level - 7;
							int len = 13;

							while (ref2 < 7) {
								if (ref2 >= this.cellWidth) {
									g.drawLine(start - ref2, top1, start - ref2, top1 + len);
								}

								++ref2;
								++top1;
								len -= 2;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Pixel width of the longest label on the row at yPos. A neighbour row also counts when yPos
	 * lies within margin + 1 px of the shared edge. "ABC" with cellHeight 12 gives 5 + 36 = 41.
	 * Without labels it returns 0.
	 */
	private static int labelWidth(boolean showPrice, String[] lines, int top,
			int yPos, int cellHeight, int margin) {
		if (showPrice) {
			String text = "";
			int index = (yPos - top) / cellHeight;
			int prev = index - 1;
			int next = index + 1;
			int ref = top + index * cellHeight;
			int nextRef = ref + cellHeight;

			if (index >= 0 && index < lines.length && lines[index] != null
					&& lines[index].length() > text.length()) {
				text = lines[index];
			}

			if (yPos <= ref + margin + 1 && prev >= 0 && prev < lines.length
					&& lines[prev] != null && lines[prev].length() > text.length()) {
				text = lines[prev];
			}

			if (yPos >= nextRef - margin - 1 && next >= 0 && next < lines.length
					&& lines[next] != null && lines[next].length() > text.length()) {
				text = lines[next];
			}

			return 5 + text.length() * cellHeight;
		} else {
			return 0;
		}
	}

	private void paintPrimarySeries(Graphics2D g, ChartSeries series) {
		// If setting the bar list changes the first value, the layout is out of date. The canvas
		// resizes and skips drawing this time.
		double alpha = series.getValue(0, 0);
		series.setValueList(this.bars);
		if (alpha != series.getValue(0, 0)) {
			this.resize();
			return;
		}

		this.drawSeries(g, series, series.getFloatRow(0), null,
				series.getColor(0));
	}

	private void paintColoredLine(Graphics2D gfx, ChartSeries series) {
		this.drawHorizontalLine(gfx, series, 0.0, series.getColor(2));
		if (series.isSelected()) {
			this.drawSeriesBand(gfx, series, series.getFloatRow(0), null,
					series.getColor(0), series.getColor(1));
		} else {
			float[] values = series.getFloatRow(0);
			Color upPen = series.getColor(0);
			Color downPen = series.getColor(1);
			Color linePen = upPen;
			if (values != null && linePen != null && downPen != null) {
				int xp = 0;
				int yp = 0;
				int px = this.plotRight() - 2 - this.scrollOffset + this.barWidth / 4;
				float fPx = px;
				if (this.bars != null && this.bars.size() != 0) {
					Stroke savedStroke = gfx.getStroke();
					gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					gfx.setStroke(series.getStroke());
					int[] xs = null;
					int[] ys = null;
					int i = this.firstIndex + this.visibleCount;
					int nPts = 0;
					int capacity = i - this.firstIndex;
					// one colour for both signs: draw the whole line as a single polyline
					if (linePen.equals(downPen) && capacity > 0) {
						xs = new int[capacity + 1];
						ys = new int[capacity + 1];
					}

					boolean perBarColor = hasData(series);

					for (int idx = this.firstIndex; idx < i; ++idx) {
						// Float.MIN_VALUE marks a missing value. Here a missing value is drawn at
						// zero.
						double val = Float.MIN_VALUE;
						if (values != null && idx < values.length) {
							val = (double) values[idx];
						}

						if (val == Float.MIN_VALUE) {
							val = 0.0D;
						}

						int yPos = series.pixelAt(val);
						if (xs != null && ys != null) {
							xs[nPts] = px;
							ys[nPts] = yPos;
							++nPts;
						} else {
							// The first point has no segment ending at it.
							if (xp > 0) {
								if (val >= 0.0D) {
									gfx.setColor(linePen);
								} else {
									gfx.setColor(downPen);
								}

								Color barColor;
								if (perBarColor && (barColor = this.colorFor(series, idx)) != null) {
									gfx.setColor(barColor);
								}

								gfx.drawLine(xp, yp, px, yPos);
							}

							xp = px;
							yp = yPos;
						}

						if (this.zoom == 1.0F) {
							px += this.barWidth;
						} else {
							px = (int) (fPx += this.barWidth * this.zoom);
						}
					}

					if (xs != null && ys != null && nPts > 0) {
						gfx.setColor(linePen);
						gfx.drawPolyline(xs, ys, nPts);
					}

					gfx.setStroke(savedStroke);
					gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_OFF);
				}
			}
		}
	}

	private void paintDualSeries(Graphics2D g, ChartSeries series) {
		DoubleStochastic curve = (DoubleStochastic) series;
		// A level of zero means no guide line.
		if (curve.lowerLevel != 0.0F) {
			this.drawHorizontalLine(g, curve, curve.lowerLevel,
					curve.getColor(2));
		}

		if (curve.upperLevel != 0.0F) {
			this.drawHorizontalLine(g, curve, curve.upperLevel,
					curve.getColor(2));
		}

		this.drawSeriesAt(g, curve, curve.getFloatRow(0), null,
				curve.getColor(0), 0);
		// The second line is drawn only when dSmoothing is above 1.
		if (curve.dSmoothing > 1) {
			this.drawSeriesAt(g, curve, curve.getFloatRow(1), null,
					curve.getColor(1), 1);
		}
	}

	private void drawSeries(Graphics2D g, ChartSeries curve,
			float[] data, double[] backup, Color pen) {
		this.drawSeriesFull(g, curve, data, backup, pen, 0, null);
	}

	private void drawSeriesAt(Graphics2D g, ChartSeries curve,
			float[] data, double[] backup, Color pen, int offset) {
		this.drawSeriesFull(g, curve, data, backup, pen, offset, null);
	}

	private void drawSeriesFull(Graphics2D g, ChartSeries curve,
			float[] data, double[] backup, Color pen, int offset,
			float[] pendingBar) {
		if (data != null || backup != null) {
			int dataOffset = curve.getOffset();
			int px = this.plotRight() - 2 - this.scrollOffset + this.barWidth / 4;
			g.setColor(pen);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			float fPx = px;
			if (curve.getChart().getSeriesType() == 1) {
				applyClip(g, curve.getChart(), pendingBar != null);
			}

			Stroke savedStroke = g.getStroke();
			g.setStroke(curve.getStroke());
			int nRows = this.firstIndex + this.visibleCount;
			// Pending values follow the stored rows. extraIdx moves only after data and backup run
			// out.
			if (pendingBar != null) {
				nRows += pendingBar.length;
			}

			int[] xs = null;
			int[] ys = null;
			int nPts = 0;
			int n = nRows - this.firstIndex;
			if (n > 0) {
				xs = new int[n + 1];
				ys = new int[n + 1];
			}

			int extraIdx = 0;

			int idx;
			for (idx = this.firstIndex; idx < nRows; ++idx) {
				double val = Float.MIN_VALUE;
				if (data != null && idx < data.length) {
					val = (double) data[idx];
				} else if (backup != null && idx < backup.length) {
					val = backup[idx];
				} else if (pendingBar != null && extraIdx < pendingBar.length) {
					val = (double) pendingBar[extraIdx++];
				}

				// missing values at the visible edges are interpolated so the line reaches the border
				if (val == Float.MIN_VALUE && (idx == this.firstIndex || idx == this.firstIndex + this.visibleCount - 1)) {
					if (data != null && idx < data.length) {
						val = (double) ChartSeries.interpolateFloat(data, idx);
					} else if (backup != null && idx < backup.length) {
						val = ChartSeries.interpolateDouble(backup, idx);
					}
				}

				int yPos = curve.pixelAt(val);
				// Points before the series offset, missing points and pixels of a million or more
				// are dropped. The line joins across the gap instead of breaking.
				if (idx >= dataOffset
						&&
						Math.abs(val) != Float.MIN_VALUE
						&&
						Math.abs(yPos) < 1000000) {
					xs[nPts] = px;
					ys[nPts] = yPos;
					++nPts;
				}

				if (this.zoom == 1.0F) {
					px += this.barWidth;
				} else {
					px = (int) (fPx += this.barWidth * this.zoom);
				}
			}

			if (xs != null && ys != null && nPts > 0) {
				if (hasData(curve)) {
					idx = 1;

					// Each segment takes the colour resolveColor gives for bar d. A null colour
					// falls back to pen.
					for (int d = this.firstIndex + 1; idx < nPts; ++idx) {
						Color barColor;
						if ((barColor = this.resolveColor(curve, d, true, offset)) != null) {
							g.setColor(barColor);
						} else {
							g.setColor(pen);
						}

						g.drawLine(xs[idx - 1], ys[idx - 1], xs[idx], ys[idx]);
						++d;
					}
				} else {
					g.drawPolyline(xs, ys, nPts);
				}
			}

			if (curve.getChart().getSeriesType() == 1) {
				restoreClip(g);
			}

			g.setStroke(savedStroke);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
	}

	private void drawSeriesBand(Graphics2D g, ChartSeries curve,
			float[] data, double[] backup, Color posPen, Color negPen) {
		this.drawBars(g, curve, data, backup, posPen, negPen, Float.MIN_VALUE, null);
	}
}
