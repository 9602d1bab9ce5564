package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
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

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * Swing panel that paints the chart: value bars, filled bands between two series, trade markers
 * and annotation items.
 */
final class ChartCanvas extends JPanel implements ActionListener, AdjustmentListener, KeyListener, MouseListener,
		MouseMotionListener, MouseWheelListener, Runnable, ChangeListener {
	private int scrollOffset = 0;
	private int barWidth = 8;
	private float zoom = 1.0f;
	int visibleCount = 0;
	private int firstIndex = 0;
	private int panelWidth = 0;
	private static int NO_INDEX = -1;
	private static ChartCanvas instance = null;
	int hoverIndex = 0;
	int hoverIndex3 = 0;
	private int rightMargin = 65;
	private long lastUpdateTime;
	private boolean showTime = false;
	private boolean draggingNote = false;
	private StatusBar dataModel = null;
	private ActiveFilter activeFilter = null;
	private Font labelFont;
	private Font eventFont;
	private Font boldFont2;
	private Font axisFont;
	private Font fontCurrent;
	/**
	 * Divisors of barWidth, indexed by a series' point size.
	 */
	private final float[] barWidthRatios = { 3.0f, 2.0f, 1.2f };
	private final BasicStroke dashStroke = new BasicStroke(1.0f, 0, 0, 1.0f, dashOne, 0);
	Asset dataSource = null;
	private Chart activePanel = null;
	ColorScheme2 theme;
	private Instrument annotation = null;
	TimeFrame viewMode = TimeFrame.Diario;
	ChartModel settings = new ChartModel();
	private ArrayList alarmList = null;
	private Item selectedItem = null;
	private boolean clickedOutside = false;
	Calendar endDate = null;
	private int barOffset;
	private int headerPad;
	private int baselineOffset;
	TradeSource emptyIcon;
	BacktestResult pairSeries;

	private void drawBars(Graphics2D g2, Indicator series, float[] floatData, double[] doubleData, Color bodyColor,
			Color borderColor, double highlightValue, Color highlightColor) {
		if (floatData == null && doubleData == null) {
			return;
		}
		if (bodyColor == null || borderColor == null) {
			return;
		}
		boolean upwardBars = false;
		int lastEntry = 0;
		int baselineY = series.pixelAt(0.0);
		int seriesStart = series.getOffset();
		// Point size indexes barWidthRatios, so it must be 0..2. For example, barWidth 8 gives
		// 8/3=2 at size 0 and 8/1.2=6 at size 2. The width never drops below 1 pixel.
		int effectiveBarWidth = Math.max((int) (barWidth / barWidthRatios[series.getPointSize()]), 1);
		int xStart = plotBottom() - effectiveBarWidth / 2 + 1;
		float cursorX = xStart;
		int seriesEnd = series.getEndIndex();
		int seriesStartEntry = series.getStartIndex();
		boolean[] directionFlags = series.getFlags();
		if (directionFlags != null) {
			upwardBars = true;
		}
		if (floatData != null) {
			lastEntry = floatData.length - 1;
		} else if (doubleData != null) {
			lastEntry = doubleData.length - 1;
		}
		Chart owner = series.getChart();
		applyClip(g2, owner, false);
		boolean hasWrappers = hasData(series);
		// Entries before the series offset are skipped but still advance x, so columns stay
		// aligned across series.
		for (int i = firstIndex; i < firstIndex + visibleCount; i++) {
			if (i >= seriesStart) {
				// Float.MIN_VALUE marks a missing value
				double value = 1.401298464324817E-45;
				if (floatData != null && i < floatData.length) {
					value = floatData[i];
				} else if (doubleData != null && i < doubleData.length) {
					value = doubleData[i];
				}
				// highlightValue equal to Float.MIN_VALUE turns the highlight off. Otherwise the
				// highlight is drawn only at the series' last array index, and before that entry's
				// own bar, so the bar paints over it.
				if (highlightValue != 1.401298464324817E-45 && highlightColor != null && i == lastEntry) {
					int highlightY = series.pixelAt(highlightValue);
					g2.setColor(highlightColor);
					if (barWidth > 1) {
						g2.fillRect(xStart - 1, highlightY, effectiveBarWidth, baselineY - highlightY + (upwardBars ? 1 : 0));
					} else if (xStart % 2 == 0) {
						int refY = highlightY;
						// The bar just after seriesEnd starts its line from the value at seriesEnd
						// rather than its own.
						if (i - 1 == seriesEnd) {
							if (floatData != null && seriesEnd < floatData.length) {
								refY = series.pixelAt(floatData[seriesEnd]);
							} else if (doubleData != null && seriesEnd < doubleData.length) {
								refY = series.pixelAt(doubleData[seriesEnd]);
							}
						}
						g2.drawLine(xStart - 1, refY, xStart - 1, baselineY);
					}
				}
				int valueY = series.pixelAt(value);
				Color barColor;
				if (value != 1.401298464324817E-45) {
					if (value >= 0.0) {
						if ((directionFlags == null) || directionFlags[i]) {
							g2.setColor(bodyColor);
						} else {
							g2.setColor(borderColor);
						}
						if (hasWrappers && (barColor = colorFor(series, i)) != null) {
							g2.setColor(barColor);
						}
						if (barWidth > 1) {
							// When direction flags exist, up bars are one pixel taller so they
							// reach the baseline row.
							g2.fillRect(xStart - 1, valueY, effectiveBarWidth, baselineY - valueY + (upwardBars ? 1 : 0));
						} else if (xStart % 2 == 0) {
							int refY = valueY;
							if (i - 1 == seriesEnd) {
								if (floatData != null && seriesEnd < floatData.length) {
									refY = series.pixelAt(floatData[seriesEnd]);
								} else if (doubleData != null && seriesEnd < doubleData.length) {
									refY = series.pixelAt(doubleData[seriesEnd]);
								}
							}
							g2.drawLine(xStart - 1, refY, xStart - 1, baselineY);
						}
					} else {
						g2.setColor(borderColor);
						if (hasWrappers && (barColor = colorFor(series, i)) != null) {
							g2.setColor(barColor);
						}
						if (barWidth > 1) {
							// Negative bars start one pixel below the baseline, so they never
							// overlap the positive bars' baseline row.
							g2.fillRect(xStart - 1, baselineY + 1, effectiveBarWidth, valueY - baselineY - 1);
						} else if (xStart % 2 == 0) {
							int refY = valueY;
							if (i - 1 == seriesStartEntry) {
								if (floatData != null && seriesStartEntry < floatData.length) {
									refY = series.pixelAt(floatData[seriesStartEntry]);
								} else if (doubleData != null && seriesStartEntry < doubleData.length) {
									refY = series.pixelAt(doubleData[seriesStartEntry]);
								}
							}
							g2.drawLine(xStart - 1, refY, xStart - 1, baselineY + 1);
						}
					}
				}
			}
			// At zoom 1 the step stays integral. Otherwise a float cursor accumulates the step and
			// is truncated each time, so rounding does not drift. For example, barWidth 8 at zoom
			// 1.3 steps 10.4, giving offsets 10, 20, 31, 41.
			if (zoom == 1.0f) {
				xStart += barWidth;
			} else {
				xStart = (int) (cursorX += barWidth * zoom);
			}
		}
		restoreClip(g2);
	}

	/**
	 * Bars from each Bar's finalCapital. In percent mode values are relative to the first visible
	 * bar and the baseline is 0; otherwise the baseline is the chart minimum.
	 */
	private void drawListBars(Graphics2D g2, Indicator series, boolean percentMode, ArrayList entryData,
			Color bodyColor, Color borderColor) {
		if (entryData == null || entryData.size() == 0) {
			return;
		}
		if (bodyColor == null || borderColor == null) {
			return;
		}
		int seriesStart = series.getOffset();
		Chart owner = series.getChart();
		int baselineY = series.pixelAt(owner.minValue);
		int effectiveBarWidth = Math.max((int) (barWidth / barWidthRatios[series.getPointSize()]), 1);
		int xStart = plotBottom() - effectiveBarWidth / 2 + 1;
		float cursorX = xStart;
		int seriesEnd = series.getEndIndex();
		int seriesStartEntry = series.getStartIndex();
		if (percentMode) {
			baselineY = series.pixelAt(0.0);
		}
		// firstIndex is clamped into the list so the percent reference bar always exists.
		Bar firstEntry = (Bar) entryData.get(Math.min(Math.max(0, firstIndex), entryData.size() - 1));
		float baselineCapital = firstEntry.finalCapital;
		int priceSourceMode = 0;
		// Source mode comes from the series when it is an Asset, else from dataSource, else stays
		// 0.
		if (series instanceof Asset) {
			Asset tmpSource = (Asset) series;
			priceSourceMode = tmpSource.priceSource;
		} else if (dataSource != null) {
			Asset tmpSource = dataSource;
			priceSourceMode = tmpSource.priceSource;
		}
		boolean hasWrappers = hasData(series);
		for (int i = firstIndex; i < firstIndex + visibleCount; i++) {
			if (i >= seriesStart) {
				Bar entry = (Bar) entryData.get(i);
				float value;
				if (percentMode) {
					value = percentChange(entry.finalCapital, baselineCapital);
				} else {
					value = entry.finalCapital;
				}
				int valueY = series.pixelAt(value);
				if (value != Float.MIN_VALUE) {
					if (value >= 0.0f) {
						float referenceValue = entry.finalCapital;
						float referenceCapital;
						// Mode 0 compares a bar with its own initial capital; other modes compare
						// it with the previous bar's final value.
						if (priceSourceMode == 0) {
							referenceCapital = entry.initialCapital;
						} else {
							referenceCapital = entry.previousFinal;
						}
						Color barColor;
						if (referenceValue >= referenceCapital) {
							g2.setColor(bodyColor);
						} else {
							g2.setColor(borderColor);
						}
						if (hasWrappers && (barColor = colorFor(series, i)) != null) {
							g2.setColor(barColor);
						}
						if (barWidth > 1) {
							g2.fillRect(xStart - 1, valueY, effectiveBarWidth, baselineY - valueY);
						} else if (xStart % 2 == 0) {
							int refY = valueY;
							if (i - 1 == seriesEnd) {
								if (seriesEnd < entryData.size()) {
									if (percentMode) {
										Bar endEntry = (Bar) entryData.get(seriesEnd);
										refY = series.pixelAt(percentChange(endEntry.finalCapital, baselineCapital));
									} else {
										Bar endEntry = (Bar) entryData.get(seriesEnd);
										refY = series.pixelAt(endEntry.finalCapital);
									}
								}
							}
							g2.drawLine(xStart - 1, refY, xStart - 1, baselineY);
						}
					} else {
						g2.setColor(borderColor);
						if (hasWrappers) {
							Color barColor = colorFor(series, i);
							if (barColor != null) {
								g2.setColor(barColor);
							}
						}
						if (barWidth > 1) {
							g2.fillRect(xStart - 1, baselineY + 1, effectiveBarWidth, valueY - baselineY - 1);
						} else if (xStart % 2 == 0) {
							int refY = valueY;
							if (i - 1 == seriesStartEntry && seriesStartEntry < entryData.size()) {
								if (percentMode) {
									Bar startEntry = (Bar) entryData.get(seriesStartEntry);
									refY = series.pixelAt(percentChange(startEntry.finalCapital, baselineCapital));
								} else {
									Bar startEntry = (Bar) entryData.get(seriesStartEntry);
									refY = series.pixelAt(startEntry.finalCapital);
								}
							}
							g2.drawLine(xStart - 1, refY, xStart - 1, baselineY + 1);
						}
					}
				}
			}
			if (zoom == 1.0f) {
				xStart += barWidth;
			} else {
				xStart = (int) (cursorX += barWidth * zoom);
			}
		}
	}

	private void drawSeries(Graphics2D g2, Indicator series, int xIndex, int yIndex, Color color) {
		drawBand(g2, series, 0, yIndex, color, null);
	}

	private void drawBand(Graphics2D g2, Indicator series, int xIndex, int yIndex, Color color, float[][] rows) {
		int prevY2 = 0;
		int prevX = 0;
		int prevY1 = 0;
		int currentY1 = 0;
		int currentY2 = 0;
		int seriesStart = series.getOffset();
		// Band x starts a quarter bar right of the plot edge and is shifted left by the scroll
		// offset.
		int xPos = plotBottom() - 2 - scrollOffset + barWidth / 4;
		float[][] singles = series.getFloatData();
		double[][] doubles = series.getDoubleData();
		if (singles == null && doubles == null) {
			return;
		}
		Chart owner = series.getChart();
		g2.setColor(color);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (owner.getSeriesType() == 1) {
			applyClip(g2, series.getChart(), rows != null);
		}
		// Values are clamped between the values at 10 px above and 20 px below the plot. Off-chart
		// points therefore still produce nearby pixel coordinates, and the fill stays continuous
		// at the edges.
		double minY = owner.coordToValue(owner.originY - 10.0f);
		double maxY = owner.coordToValue(owner.originY + owner.height + 20.0f);
		boolean isFirst = false;
		float cursorX = xPos;
		int end = firstIndex + visibleCount;
		// extra rows continue the band past the series' own data
		if (rows != null && rows.length >= 2) {
			end += rows[0].length;
		}
		int rowOffset = 0;
		for (int i = firstIndex; i < end; i++) {
			if (i >= seriesStart) {
				double y1 = 1.401298464324817E-45;
				double y2 = 1.401298464324817E-45;
				// Row 0's length stands for the length of every row.
				if (singles != null && i < singles[0].length) {
					y1 = singles[xIndex][i];
					y2 = singles[yIndex][i];
				} else if (doubles != null && i < doubles[0].length) {
					y1 = doubles[xIndex][i];
					y2 = doubles[yIndex][i];
				} else if (rows != null && rowOffset < rows[0].length) {
					y1 = rows[0][rowOffset];
					y2 = rows[1][rowOffset];
					rowOffset++;
				}
				if (y1 != 1.401298464324817E-45 && y2 != 1.401298464324817E-45) {
					if (y1 < maxY) {
						y1 = maxY;
					}
					if (y2 < maxY) {
						y2 = maxY;
					}
					if (y1 > minY) {
						y1 = minY;
					}
					if (y2 > minY) {
						y2 = minY;
					}
					currentY1 = series.pixelAt(y1);
					currentY2 = series.pixelAt(y2);
					// The previous coordinates start at 0, so nothing is filled until a previous
					// point with a positive pixel exists.
					if (!isFirst && (prevY1 > 0 || prevY2 > 0)) {
						isFirst = true;
					}
					if (prevX > 0 && isFirst) {
						int barPx = barWidth;
						// Above zoom 1 one extra column covers the gap left by truncated x steps.
						if (zoom > 1.0f) {
							barPx++;
						}
						// The band is filled column by column between the two interpolated edges.
						for (int j = 0; j < barPx; j++) {
							int t1 = interpolateY(prevX, prevY1, xPos, currentY1, j);
							int t2 = interpolateY(prevX, prevY2, xPos, currentY2, j);
							g2.drawLine(prevX + j, t1, prevX + j, t2);
						}
					}
				}
			}
			// Missing entries leave currentY unchanged, so the next segment starts at this slot's
			// x with the last drawn y.
			prevX = xPos;
			prevY1 = currentY1;
			prevY2 = currentY2;
			if (zoom == 1.0f) {
				xPos += barWidth;
			} else {
				xPos = (int) (cursorX += barWidth * zoom);
			}
		}
		if (series.getChart().getSeriesType() == 1) {
			restoreClip(g2);
		}
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	private void drawMarkers(Graphics2D g2, Annotation annot, Chart chart) {
		int drawWidth = Math.max(barWidth, 1);
		int currentX = plotBottom();
		int x = currentX - drawWidth / 2;
		int height = (int) chart.height + barOffset;
		int y = (int) chart.originY - 4 - barOffset;
		int lowerBandY = y + height - 18;
		float cursorX = x;
		int effWidth;
		if (zoom == 1.0f) {
			effWidth = barWidth;
		} else {
			effWidth = (int) (barWidth * zoom);
		}
		ArrayList items = null;
		if (dataSource != null) {
			items = dataSource.getItems();
		}
		if (items == null || items.size() == 0) {
			return;
		}
		// A type 4 annotation with a trade source is drawn only when the source matches the view.
		// A non-zero sequence must equal plotBottomDepth(); otherwise the time frame and start
		// index must match.
		if (annot.type == 4 && emptyIcon != null) {
			boolean mismatch = false;
			if (emptyIcon.sequence != 0) {
				if (emptyIcon.sequence != plotBottomDepth()) {
					mismatch = true;
				}
			} else if (emptyIcon.timeFrame != viewMode || emptyIcon.startIndex != hoverIndex3) {
				mismatch = true;
			}
			if (mismatch) {
				return;
			}
		}
		String symbol = "";
		if (annotation != null) {
			symbol = annotation.code;
		}
		annot.seriesName = symbol;
		for (int i = firstIndex; i < firstIndex + visibleCount; i++) {
			int bandHeight = height;
			y = (int) chart.originY - 4 - barOffset;
			// Colour kinds are tried in order 1, 2, 3. Only kind 3 draws in the 18 px strip at the
			// bottom of the band.
			Color markerColor = annot.resolveColor(1, i, items, isSpecialMode());
			if (markerColor == null) {
				markerColor = annot.resolveColor(2, i, items, isSpecialMode());
			}
			if (markerColor == null && (markerColor = annot.resolveColor(3, i, items, isSpecialMode())) != null) {
				bandHeight = 18;
				y = lowerBandY;
			}
			if (markerColor != null) {
				// Alpha 80 keeps the price bars visible through the markers.
				g2.setColor(new Color(markerColor.getRed(), markerColor.getGreen(), markerColor.getBlue(), 80));
				g2.fillRect(x, y, Math.max(effWidth, 1), bandHeight - 1);
			}
			x = zoom == 1.0f ? x + barWidth : (int) (cursorX += barWidth * zoom);
		}
		if (annot.type != 3 && annot.type != 4) {
			return;
		}
		if (chart.getSeriesType() != 1) {
			return;
		}
		boolean prefetched = false;
		ArrayList pairTrades = null;
		ArrayList pairAssets = null;
		if (emptyIcon != null) {
			if (isSpecialMode()) {
				prefetched = true;
			}
			pairTrades = emptyIcon.trades;
			pairAssets = emptyIcon.assets;
		} else if (annot.refKey != null) {
			// pairSeries takes precedence over the annotation's own plot.
			BacktestResult p = pairSeries != null ? pairSeries : annot.ownerPlot;
			boolean mismatch = false;
			if (p.sequence != 0) {
				if (p.sequence != plotBottomDepth()) {
					mismatch = true;
				}
			} else if (p.timeframe != viewMode || p.period != hoverIndex3) {
				mismatch = true;
			}
			if (mismatch) {
				return;
			}
			pairTrades = p.trades;
			pairAssets = p.assets;
		}
		if (pairTrades == null && pairAssets == null) {
			return;
		}
		// Entries from the trade list come first, then those from the asset list. Index i <
		// pairTrades.size() is what separates them below.
		ArrayList allTrades = null;
		if (pairTrades != null && pairTrades.size() > 0) {
			allTrades = new ArrayList(pairTrades.size());
			allTrades.addAll(pairTrades);
		}
		if (pairAssets != null && pairAssets.size() > 0) {
			if (allTrades == null) {
				allTrades = new ArrayList(pairAssets.size());
			}
			allTrades.addAll(pairAssets);
		}
		if (allTrades == null || allTrades.size() <= 0) {
			return;
		}
		if (annot.showLabels) {
			applyClip(g2, chart, false);
			// A quarter bar, for example 2 px at barWidth 8.
			int labelOffset = barWidth / 2 / 2;
			ImageIcon upIcon = new ImageIcon(IconSet.arrowUp);
			ImageIcon downIcon = new ImageIcon(IconSet.arrowDown);
			for (int i = 0; i < allTrades.size(); i++) {
				Trade tr = (Trade) allTrades.get(i);
				if (symbol.equals(tr.symbol)) {
					int topBar, bottomBar;
					if (tr.side == 0) {
						topBar = tr.findExitBarIndex(items, prefetched);
						bottomBar = tr.findEntryBarIndex(items, prefetched);
						// For entries from the asset list, the index from findEntryBarIndex is
						// dropped in both branches, so only one arrow is drawn.
						if (pairTrades == null || i >= pairTrades.size()) {
							bottomBar = -1;
						}
					} else {
						topBar = tr.findEntryBarIndex(items, prefetched);
						bottomBar = tr.findExitBarIndex(items, prefetched);
						if (pairTrades == null || i >= pairTrades.size()) {
							topBar = -1;
						}
					}
					if (topBar >= firstIndex && topBar <= firstIndex + visibleCount) {
						Bar bar = (Bar) items.get(topBar);
						float price = bar.close;
						int refY = chart.valueToCoord(price);
						int tx = labelOffset - scrollOffset - 8 + xForIndex(topBar);
						// The up arrow sits 10 px below the bar's close; the down arrow sits 10 px
						// plus its own height above the bar's open.
						int ty = refY + 10;
						g2.drawImage(upIcon.getImage(), tx, ty, upIcon.getIconWidth(), upIcon.getIconHeight(), null);
					}
					if (bottomBar >= firstIndex && bottomBar <= firstIndex + visibleCount) {
						Bar bar = (Bar) items.get(bottomBar);
						float price = bar.open;
						int refY = chart.valueToCoord(price);
						int tx = labelOffset - scrollOffset - 8 + xForIndex(bottomBar);
						int ty = refY - 10 - downIcon.getIconHeight();
						g2.drawImage(downIcon.getImage(), tx, ty, downIcon.getIconWidth(), downIcon.getIconHeight(), null);
					}
				}
			}
			restoreClip(g2);
		}
		if (!annot.showBorder) {
			return;
		}
		drawClippedLine((Graphics) g2, chart);
		Color profitColor;
		Color lossColor;
		// Light mode darkens the annotation colours and dark mode lightens them. Both use alpha
		// 150.
		if (ChartColors.isLightMode()) {
			profitColor = ColorShades.darken(annot.fillColor);
			lossColor = ColorShades.darken(annot.altColor);
		} else {
			profitColor = ColorShades.getLightColor(annot.fillColor);
			lossColor = ColorShades.getLightColor(annot.altColor);
		}
		Color c3 = new Color(profitColor.getRed(), profitColor.getGreen(), profitColor.getBlue(), 150);
		Color c4 = new Color(lossColor.getRed(), lossColor.getGreen(), lossColor.getBlue(), 150);
		Stroke oldStroke = g2.getStroke();
		BasicStroke thickStroke = new BasicStroke(4.0f);
		g2.setStroke(thickStroke);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int i = 0; i < allTrades.size(); i++) {
			Trade tr = (Trade) allTrades.get(i);
			int startBar = tr.findExitBarIndex(items, prefetched);
			int endBar = tr.findEntryBarIndex(items, prefetched);
			if (startBar < 0 || startBar == Integer.MIN_VALUE) {
				continue;
			}
			if (endBar < 0 || endBar == Integer.MIN_VALUE) {
				continue;
			}
			if (!symbol.equals(tr.symbol)) {
				continue;
			}
			int sxEntry = xForIndex(startBar);
			int sxExit = xForIndex(endBar);
			// trades that are still open run to the last bar
			if (pairTrades == null || i >= pairTrades.size()) {
				sxExit = xForIndex(items.size() - 1);
			}
			int syEntry = chart.valueToCoord(tr.getEntryPrice());
			int syExit = chart.valueToCoord(tr.getExitPrice());
			// Zero profit counts as profit.
			if (tr.getProfitLoss() >= 0.0) {
				g2.setColor(c3);
			} else {
				g2.setColor(c4);
			}
			// Entry and exit on the same x would give a zero-length line, so none is drawn.
			if (sxEntry != sxExit) {
				g2.drawLine(sxEntry, syEntry, sxExit, syExit);
			}
		}
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setStroke(oldStroke);
		restoreClip(g2);
	}

	private void drawHorizontalLine(Graphics2D g2, Indicator series, double value, Color color) {
		Stroke oldStroke = g2.getStroke();
		int y = series.pixelAt(value);
		Chart chart = series.getChart();
		int z = (int) chart.originY + 10;
		Chart chart2 = series.getChart();
		int maxY = (int) (z + chart2.height) - 15;
		// The line is drawn only between 10 px below the plot top and 5 px above its bottom.
		if (y < z || y > maxY) {
			return;
		}
		g2.setStroke(dashStroke);
		g2.setColor(color);
		g2.drawLine(1, y, panelWidth - rightMargin, y);
		g2.setStroke(oldStroke);
		g2.setFont(boldFont2);
		g2.setColor(theme.colorSlotDUpper);
		// Grouped, two decimals in the default locale, for example 12345.678 as "12,345.68". The
		// label sits in the right margin.
		g2.drawString(String.format("%,.2f", Double.valueOf(value)), panelWidth - (rightMargin - 7), y + 4 + headerPad);
		g2.drawLine(panelWidth - rightMargin, y, panelWidth - (rightMargin - 3), y);
	}

	private void drawIndicators(Graphics2D g2, Chart chart, int group) {
		if (chart == null) {
			return;
		}
		if (chart.getSeries(0).getGroup() != group) {
			return;
		}
		// Bit 128 suppresses every item, including the selected one.
		if ((settings.colorIndex & 128) != 0) {
			return;
		}
		Indicator series;
		if (settings != null && (series = chart.getSeries(0)) != null) {
			int period = Codec.toZeroBased(series.getFactor());
			int value = 0;
			if (series instanceof TimedCondition) {
				TimedCondition sc = (TimedCondition) series;
				value = sc.getValue();
			}
			ArrayList items;
			// Bit 4 draws the chart's overlays instead of the alarm list and disables the period
			// filter.
			if ((settings.colorIndex & 4) == 0) {
				items = alarmList;
			} else {
				// chart overlays are drawn regardless of period
				period = -1;
				items = chart.overlays;
			}
			if (items != null && items.size() > 0) {
				ArrayList data = null;
				if (dataSource != null) {
					data = dataSource.getItems();
				}
				for (int i = 0; i < items.size(); i++) {
					Item item = (Item) items.get(i);
					// A click outside clears autoDate on every item, so all of them become
					// drawable.
					if (clickedOutside) {
						item.autoDate = false;
					}
					// Auto-dated items are drawn only while a note is being dragged.
					if (!item.autoDate || draggingNote) {
						// An item must match both the period and the condition value unless the
						// filter is off.
						if ((item.group != period || item.spacing != value) && period != -1) {
							continue;
						}
						if (isVisibleEvent(item)) {
							item.refreshCache(annotation, data, viewMode, hoverIndex3, clickedOutside);
							drawItem(g2, item, chart);
						}
					}
				}
			}
		}
		// The selected item is drawn last, so it appears on top, in the panel it belongs to.
		if (selectedItem != null && activePanel.getSeries(0).getGroup() == group) {
			drawItem(g2, selectedItem, activePanel);
		}
	}

}
