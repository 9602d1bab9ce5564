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
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

final class ChartCanvas extends JPanel
	implements ActionListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener, Runnable, ChangeListener
{
	private int scrollOffset = 0;

	private int barWidth = 8;

	int zoomLevel = 5;

	private float zoom = 1f;

	int visibleCount = 0;

	private int firstIndex = 0;

	private int chartHeight = 0;

	private static ChartCanvas instance = null;

	int hoverIndex = 0;

	private long lastRepaintTime;

	private boolean autoScroll2 = false;

	private boolean draggingNote = false;

	private boolean draggingRegion = false;

	private GradientTextPanel dataModel = null;

	private Font eventFont;

	private Font boldFont;

	private Font boldFont2;

	private Chart activePanel = null;

	private boolean dirty = false;

	private int baselineOffset;

	private void drawOhlcBars(Graphics2D gr, ChartSeries ser,
							  boolean perc, Color upCol, Color downCol,
							  Color bodyCol, Color wickCol)
	{
		if (upCol == null || downCol == null || bodyCol == null || wickCol == null)
			return;
		int x = getPlotLeft() - 2 - scrollOffset;
		int zoomInc = 0;
		int oddInc = 0;
		// With barWidth 8: halfBar 4 and centerOffset 2, so the vertical stroke runs two pixels
		// into the four-pixel body.
		int halfBar = barWidth / 2;
		int centerOffset = halfBar / 2;
		// Above zoomLevel 2 the body gets one extra pixel, and an odd halfBar shifts it one pixel
		// left; e.g. barWidth 10 gives halfBar 5 and a body starting at x - 1, six pixels wide.
		if (zoomLevel > 2)
		{
			zoomInc = 1;
			if (halfBar % 2 != 0)
				oddInc = 1;
		}
		float dexPlus = x;
		ArrayList vals = ser.getValues();
		if (vals == null || vals.size() == 0)
			return;
		// reference value for percent mode = first visible bar
		TradeRecord first = (TradeRecord) vals.get(Math.min(Math.max(0, firstIndex), vals.size() - 1));
		float initialVal = first.finalCapital;
		int wickRefType = 0;
		if (ser instanceof PriceSeries)
			wickRefType = ((PriceSeries) ser).priceSource;
		// Per-bar colour lookups happen only when hasData holds for the series.
		boolean dynamicOverride = hasData(ser);
		for (int idx = firstIndex;
			 idx < firstIndex + visibleCount && idx < vals.size();
			 idx++)
		{
			TradeRecord tr = (TradeRecord) vals.get(idx);
			int open, close, top, bottom;
			if (perc)
			{
				open = ser.pixelAt(percentChange(tr.open, initialVal));
				close = ser.pixelAt(percentChange(tr.close, initialVal));
				top = ser.pixelAt(percentChange(tr.initialCapital, initialVal));
				bottom = ser.pixelAt(percentChange(tr.finalCapital, initialVal));
			}
			else
			{
				open = ser.pixelAt(tr.open);
				close = ser.pixelAt(tr.close);
				top = ser.pixelAt(tr.initialCapital);
				bottom = ser.pixelAt(tr.finalCapital);
			}
			float tClose = tr.finalCapital;
			// With priceSource 0 a bar is compared with its own initialCapital; any other source
			// compares it with previousFinal.
			float tRef = (wickRefType == 0) ? tr.initialCapital : tr.previousFinal;

			// The two branches differ in whether the body rectangle starts at bottom or at top, so
			// each passes drawRect the height it computes from the other.
			if (tr.finalCapital >= tr.initialCapital)
			{
				Color curColor = (tClose >= tRef) ? upCol : bodyCol;
				if (dynamicOverride)
				{
					// Per-bar outline colour: colorFor first, then chart colour slot 0; the fill
					// below uses slot 1. A null from both keeps the default.
					Color ec = colorFor(ser, idx, false);
					if (ec == null)
						ec = ser.getChart().getColor(0, idx);
					if (ec != null)
						curColor = ec;
				}
				gr.setColor(curColor);
				gr.drawLine(x + centerOffset, open, x + centerOffset, bottom);
				gr.drawLine(x + centerOffset, top, x + centerOffset, close);
				if (top != bottom)
				{
					Color wc = (tClose >= tRef) ? downCol : wickCol;
					if (dynamicOverride)
					{
						Color ec = colorFor(ser, idx);
						if (ec == null)
							ec = ser.getChart().getColor(1, idx);
						if (ec != null)
							wc = ec;
					}
					// The fill is skipped when the interior would be less than one pixel wide;
					// only the outline is drawn then.
					if (halfBar + zoomInc > 1)
					{
						gr.setColor(wc);
						gr.fillRect(x - oddInc + 1, bottom + 1, halfBar + zoomInc - 1, top - bottom - 1);
					}
					gr.setColor(curColor);
					gr.drawRect(x - oddInc, bottom, halfBar + zoomInc, top - bottom);
				}
				else
				{
					// flat body: a single horizontal tick
					gr.drawLine(x - oddInc, top, x + halfBar + zoomInc, top);
				}
			}
			else
			{
				Color curColor = (tClose >= tRef) ? upCol : bodyCol;
				if (dynamicOverride)
				{
					Color ec = colorFor(ser, idx, false);
					if (ec == null)
						ec = ser.getChart().getColor(0, idx);
					if (ec != null)
						curColor = ec;
				}
				gr.setColor(curColor);
				gr.drawLine(x + centerOffset, open, x + centerOffset, top);
				gr.drawLine(x + centerOffset, bottom, x + centerOffset, close);
				if (top != bottom)
				{
					Color wc = (tClose >= tRef) ? downCol : wickCol;
					if (dynamicOverride)
					{
						Color ec = colorFor(ser, idx);
						if (ec == null)
							ec = ser.getChart().getColor(1, idx);
						if (ec != null)
							wc = ec;
					}
					if (halfBar + zoomInc > 1)
					{
						gr.setColor(wc);
						gr.fillRect(x - oddInc + 1, top + 1, halfBar + zoomInc - 1, bottom - top - 1);
					}
					gr.setColor(curColor);
					gr.drawRect(x - oddInc, top, halfBar + zoomInc, bottom - top);
				}
				else
				{
					// flat body: a single horizontal tick
					gr.drawLine(x - oddInc, top, x + halfBar + zoomInc, top);
				}
			}
			// At zoom 1 the step is an exact integer; otherwise the float accumulator carries the
			// fraction so bars do not drift, e.g. barWidth 8 at zoom 1.1 gives x offsets 8, 17, 26
			// (8.8, 17.6, 26.4 truncated) rather than 8, 16, 24.
			if (zoom == 1f)
				x += barWidth;
			else
				x = (int) (dexPlus += barWidth * zoom);
		}
	}

	private void drawThickLines(Graphics2D gr, ChartSeries ser,
								boolean perc, Color upCol, Color downCol,
								boolean drawLeftNub, int lineWidth)
	{
		if (upCol == null || downCol == null)
			return;
		int x = getPlotLeft() - 2 - scrollOffset;
		int halfBar = barWidth / 2;
		// A wider stroke takes one pixel off halfBar so the ticks stay inside the bar slot; e.g.
		// barWidth 8 with lineWidth 1 gives halfBar 3, quarterBar 1 and a right tick ending at x +
		// 3.
		if (lineWidth > 0)
			halfBar--;
		int quarterBar = halfBar / 2;
		float dexPlus = x;
		ArrayList vals = ser.getValues();
		if (vals == null || vals.size() == 0)
			return;
		Stroke old = gr.getStroke();
		gr.setStroke(new BasicStroke(lineWidth + 1));
		TradeRecord first = (TradeRecord) vals.get(Math.min(Math.max(0, firstIndex), vals.size() - 1));
		float initialVal = first.finalCapital;
		int wickRefType = 0;
		if (ser instanceof PriceSeries)
			wickRefType = ((PriceSeries) ser).priceSource;
		boolean dynamicOverride = hasData(ser);
		for (int idx = firstIndex;
			 idx < firstIndex + visibleCount && idx < vals.size();
			 idx++)
		{
			TradeRecord tr = (TradeRecord) vals.get(idx);
			int open, close, top, bottom;
			if (perc)
			{
				open = ser.pixelAt(percentChange(tr.open, initialVal));
				close = ser.pixelAt(percentChange(tr.close, initialVal));
				top = ser.pixelAt(percentChange(tr.initialCapital, initialVal));
				bottom = ser.pixelAt(percentChange(tr.finalCapital, initialVal));
			}
			else
			{
				open = ser.pixelAt(tr.open);
				close = ser.pixelAt(tr.close);
				top = ser.pixelAt(tr.initialCapital);
				bottom = ser.pixelAt(tr.finalCapital);
			}

			Color curColor = (tr.finalCapital >= ((wickRefType == 0) ? tr.initialCapital : tr.previousFinal)) ? upCol : downCol;
			if (dynamicOverride)
			{
				Color ec = colorFor(ser, idx);
				if (ec == null)
					ec = ser.getChart().getColor(0, idx);
				if (ec != null)
					curColor = ec;
			}
			gr.setColor(curColor);
			gr.drawLine(x + quarterBar, open, x + quarterBar, close);
			if (drawLeftNub)
				gr.drawLine(x - 1, top,
							x + quarterBar, top);
			gr.drawLine(x + quarterBar, bottom,
						x + (quarterBar << 1) + 1, bottom);
			if (zoom == 1f)
				x += barWidth;
			else
				x = (int) (dexPlus += barWidth * zoom);
		}
		gr.setStroke(old);
	}

	private void drawPolyline(Graphics2D gr, ChartSeries ser,
							  boolean perc, Color upCol, Color downCol)
	{
		if (upCol == null || downCol == null)
			return;
		int prevLeftX = 0, prevTopY = 0;
		int x = getPlotLeft() - 2 - scrollOffset + barWidth / 4;
		float dexPlus = x;
		ArrayList vals = ser.getValues();
		if (vals == null || vals.size() == 0)
			return;
		Stroke old = gr.getStroke();
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
		gr.setStroke(ser.getStroke());
		int xPoints[] = null, yPoints[] = null;
		// When up and down colours are equal the points are collected into arrays and drawn as one
		// polyline; arrays get one spare slot, and only curPoint entries are drawn.
		int endIdx = firstIndex + visibleCount;
		int numPoints = endIdx - firstIndex, curPoint = 0;
		// a single color allows drawing everything as one polyline
		if (upCol.equals(downCol) && numPoints > 0)
		{
			xPoints = new int[numPoints + 1];
			yPoints = new int[numPoints + 1];
		}
		TradeRecord first = (TradeRecord) vals.get(Math.min(Math.max(0, firstIndex), vals.size() - 1));
		float initialVal = first.finalCapital;
		int wickRefType = 0;
		if (ser instanceof PriceSeries)
			wickRefType = ((PriceSeries) ser).priceSource;
		boolean dynamicOverride = hasData(ser);
		for (int idx = firstIndex;
			 idx < endIdx && idx < vals.size();
			 idx++)
		{
			TradeRecord tr = (TradeRecord) vals.get(idx);
			int topY;
			if (perc)
			{
				topY = ser.pixelAt(percentChange(tr.finalCapital, initialVal));
			}
			else
			{
				topY = ser.pixelAt(tr.finalCapital);
			}
			if (xPoints != null && yPoints != null)
			{
				xPoints[curPoint] = x;
				yPoints[curPoint] = topY;
				curPoint++;
			}
			else
			{
				// A zero or negative prevLeftX counts as no previous point, so a point at x <= 0
				// never starts a segment.
				if (prevLeftX > 0)
				{
					float tClose = tr.finalCapital;
					float tRef = (wickRefType == 0) ? tr.initialCapital : tr.previousFinal;
					if (tClose >= tRef)
						gr.setColor(upCol);
					else
						gr.setColor(downCol);
					if (dynamicOverride)
					{
						Color ec = colorFor(ser, idx);
						if (ec != null)
							gr.setColor(ec);
					}
					gr.drawLine(prevLeftX, prevTopY, x, topY);
				}
				prevLeftX = x;
				prevTopY = topY;
			}
			if (zoom == 1f)
				x += barWidth;
			else
				x = (int) (dexPlus += barWidth * zoom);
		}
		if (xPoints != null && yPoints != null && curPoint > 0)
		{
			gr.setColor(upCol);
			gr.drawPolyline(xPoints, yPoints, curPoint);
		}
		gr.setStroke(old);
		// Antialiasing is switched off on exit, whatever it was on entry.
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	private void drawColumns(Graphics2D gr, ChartSeries ser,
							 boolean perc, Color upCol, Color downCol,
							 Color zeroCol, boolean fillDown)
	{
		if (upCol == null || downCol == null || zeroCol == null)
			return;
		// Without fillDown this style is just the polyline.
		if (!fillDown)
		{
			drawPolyline(gr, ser, perc, upCol, downCol);
			return;
		}
		int prevLeftX = 0, prevTopY = 0;
		int x = getPlotLeft() - 2 - scrollOffset + barWidth / 4;
		Chart chart = ser.getChart();
		// The fill reaches down to 0, or to the chart minimum when that is above 0; e.g. minValue
		// 50 fills down to the pixel of 50.
		int zeroY = ser.pixelAt(Math.max(chart.minValue, 0.));
		float dexPlus = x;
		ArrayList vals = ser.getValues();
		if (vals == null || vals.size() == 0)
			return;
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
		TradeRecord first = (TradeRecord) vals.get(Math.min(Math.max(0, firstIndex), vals.size() - 1));
		float initialVal = first.finalCapital;
		for (int idx = firstIndex;
			 idx < firstIndex + visibleCount && idx < vals.size();
			 idx++)
		{
			TradeRecord tr = (TradeRecord) vals.get(idx);
			int topY;
			if (perc)
				topY = ser.pixelAt(
					percentChange(tr.finalCapital, initialVal));
			else
				topY = ser.pixelAt(tr.finalCapital);
			if (prevLeftX > 0)
			{
				int curBarWidth = barWidth;
				// Above zoom 1 one extra column is filled so fractional steps leave no gap between
				// neighbouring fills.
				if (zoom > 1f)
					curBarWidth++;
				gr.setColor(zeroCol);
				if (curBarWidth > 1)
				{
					// fill the area below the segment column by column
					for (int i = 0; i < curBarWidth; i++)
						gr.drawLine(prevLeftX + i, zeroY,
									prevLeftX + i,
									interpolateY(prevLeftX, prevTopY,
												 x, topY, i));
				}
				else
					gr.drawLine(prevLeftX, zeroY, prevLeftX, topY);
			}
			prevLeftX = x;
			prevTopY = topY;
			if (zoom == 1f)
				x += barWidth;
			else
				x = (int) (dexPlus += barWidth * zoom);
		}
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	private void drawStepLine(Graphics2D gr, ChartSeries ser)
	{
		Color upCol = ser.getColor(0), downCol = ser.getColor(1);
		// No down colour, or one equal to the up colour, needs no per-segment colouring, so the
		// plain series drawer is used.
		if (downCol == null || upCol.equals(downCol))
		{
			drawSeries(gr, ser, ser.getFloatRow(0),
					   ser.getDoubleRow(0), upCol);
			return;
		}
		int prevLeftX = 0, prevTopY = 0;
		int x = getPlotLeft() - 2 - scrollOffset + barWidth / 4;
		float dexPlus = x;
		double prevVal = 0.;
		double val = 0.;
		float[] fData = ser.getFloatRow(0);
		double[] dData = ser.getDoubleRow(0);
		if (fData == null && dData == null)
			return;
		Stroke old = gr.getStroke();
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
		gr.setStroke(ser.getStroke());
		// Series type 1 is clipped to the chart while drawing, and the clip is restored after the
		// loop.
		if (ser.getChart().getSeriesType() == 1)
			applyClip(gr, ser.getChart(), false);
		boolean dynamicOverride = hasData(ser);
		for (int idx = firstIndex;
			 idx < firstIndex + visibleCount; idx++)
		{
			// Float.MIN_VALUE marks a missing value
			val = Float.MIN_VALUE;
			if (fData != null && idx < fData.length)
				val = fData[idx];
			else if (dData != null && idx < dData.length)
				val = dData[idx];
			if (val == Float.MIN_VALUE)
			{
				// A missing value is interpolated only at the first and last visible index, so the
				// line still enters and leaves the window; gaps inside the window stay unfilled.
				if (idx == firstIndex || idx == firstIndex + visibleCount - 1)
				{
					if (fData != null && idx < fData.length)
						val = ChartSeries.interpolateFloat(fData, idx);
					else if (dData != null && idx < dData.length)
						val = ChartSeries.interpolateDouble(dData, idx);
				}
			}
			int topY = ser.pixelAt(val);
			// A segment is drawn only when both ends hold real values, so an interior gap breaks
			// the line instead of dropping it to the sentinel's pixel.
			if (prevLeftX > 0 && val != Float.MIN_VALUE
				&& prevVal != Float.MIN_VALUE)
			{
				if (val >= prevVal)
					gr.setColor(upCol);
				else
					gr.setColor(downCol);
				if (dynamicOverride)
				{
					Color ec = colorFor(ser, idx);
					if (ec != null)
						gr.setColor(ec);
				}
				drawClippedLine(gr, prevLeftX, prevTopY, x, topY);
			}
			prevLeftX = x;
			prevTopY = topY;
			prevVal = val;
			if (zoom == 1f)
				x += barWidth;
			else
				x = (int) (dexPlus += barWidth * zoom);
		}
		if (ser.getChart().getSeriesType() == 1)
			restoreClip(gr);
		gr.setStroke(old);
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	/**
	 * Two rows are drawn as horizontal steps; flags pick which row shows at each index, and a
	 * vertical join is drawn where the shown row switches.
	 */
	private void drawZeroCrossings(Graphics2D gr, ChartSeries ser)
	{
		int prevLeftY = 0, prevRightY = 0;
		int offset = ser.getOffset();
		// This walk ignores scrollOffset and starts half a bar right of the plot edge, with prevX
		// half a bar to its left.
		int x = getPlotLeft() + barWidth / 2;
		int prevX = getPlotLeft() - barWidth / 2;
		boolean prevZero = false;
		float dexPlus = x;
		float[][] data = ser.getFloatData();
		boolean[] flags = ser.getFlags();
		if (data == null || flags == null)
			return;
		if (ser.getChart().getSeriesType() == 1)
			applyClip(gr, ser.getChart(), false);
		Stroke old = gr.getStroke();
		gr.setStroke(ser.getStroke());
		boolean dynamicOverride = hasData(ser);
		for (int idx = firstIndex;
			 idx < firstIndex + visibleCount &&
				 idx < data[0].length; idx++)
		{
			try
			{
				float leftVal = data[0][idx];
				float rightVal = data[1][idx];
				int topY = ser.pixelAt(leftVal);
				int bottomY = ser.pixelAt(rightVal);
				// Nothing is drawn before the series offset or until both previous Y values are
				// positive.
				if (idx >= offset && prevX > 0
					&& prevLeftY > 0 && prevRightY > 0)
				{
					if (flags[idx])
					{
						// abs() makes the missing-value test catch both signs of the sentinel.
						if (Math.abs(rightVal) !=
							Float.MIN_VALUE)
						{
							gr.setColor(ser.getColor(0));
							if (dynamicOverride)
							{
								Color ec = resolveColor(
									ser, idx, true, 0);
								if (ec != null)
									gr.setColor(ec);
							}
							// prevZero records that the last step came from the other row, which
							// is when a vertical join is needed.
							if (!prevZero && prevX > 0)
							{
								if (prevRightY == 0)
									prevRightY = bottomY;
								gr.drawLine(prevX, prevRightY,
											prevX, bottomY);
							}
							gr.drawLine(prevX, bottomY,
										x, bottomY);
							prevZero = false;
						}
					}
					else
					{
						if (Math.abs(leftVal) !=
							Float.MIN_VALUE)
						{
							gr.setColor(ser.getColor(1));
							if (dynamicOverride)
							{
								Color ec = resolveColor(
									ser, idx, true, 1);
								if (ec != null)
									gr.setColor(ec);
							}
							if (prevZero && prevX > 0)
							{
								if (prevLeftY == 0)
									prevLeftY = topY;
								gr.drawLine(prevX, prevLeftY,
											prevX, topY);
							}
							gr.drawLine(prevX, topY,
										x, topY);
							prevZero = true;
						}
					}
				}
				prevX = x;
				prevLeftY = topY;
				prevRightY = bottomY;
				if (zoom == 1f)
					x += barWidth;
				else
					x = (int) (dexPlus += barWidth * zoom);
			}
			catch (Exception e){}
		}
		gr.setStroke(old);
		if (ser.getChart().getSeriesType() == 1)
			restoreClip(gr);
	}

	private void drawBandSeries(Graphics2D gr, ChartSeries ser, boolean perc)
	{
		BollingerBands bb = (BollingerBands) ser;
		// In percent mode only the range between rows 0 and 2 is drawn, and only for outputMode 0.
		if (perc)
		{
			if (bb.outputMode == 0)
				drawSeriesRange(gr, bb, 0, 2, bb.getColor(0));
		}
		else if (bb.outputMode == 0)
		{
			// Row 2 is drawn first, then row 0, then the optional middle row 1, so the middle line
			// ends up on top.
			drawSeriesAt(gr, bb, bb.getFloatRow(2),
						 bb.getDoubleRow(2), bb.getColor(1), 2);
			drawSeriesAt(gr, bb, bb.getFloatRow(0),
						 bb.getDoubleRow(0), bb.getColor(3), 0);
			if (bb.showMiddleLine)
				drawSeriesAt(gr, bb, bb.getFloatRow(1),
							 bb.getDoubleRow(1), bb.getColor(2), 1);
		}
		else if (bb.outputMode == 1)
			drawSeries(gr, bb, bb.getFloatRow(0), bb.getDoubleRow(0),
					   bb.getColor(4));
		else if (bb.outputMode == 2)
		{
			// outputMode 2 draws reference lines at 1.0 and 0.0 beneath the row 0 series.
			drawHorizontalLine(gr, bb, 1.0, bb.getColor(5));
			drawHorizontalLine(gr, bb, 0.0, bb.getColor(5));
			drawSeries(gr, bb, bb.getFloatRow(0), bb.getDoubleRow(0),
					   bb.getColor(4));
		}
	}

	private void drawLineSeries(Graphics2D gr, ChartSeries ser, boolean perc)
	{
		DonchianChannels dc = (DonchianChannels) ser;
		if (perc)
		{
			// Here the percent range spans rows 0 and 1, and row 2 is the optional middle line.
			if (dc.mode == 0)
				drawSeriesRange(gr, dc, 0, 1, dc.getColor(0));
		}
		else if (dc.mode == 0)
		{
			drawSeriesAt(gr, dc, dc.getFloatRow(0),
						 dc.getDoubleRow(0), dc.getColor(1), 0);
			drawSeriesAt(gr, dc, dc.getFloatRow(1),
						 dc.getDoubleRow(1), dc.getColor(2), 1);
			if (dc.showMiddle)
				drawSeriesAt(gr, dc, dc.getFloatRow(2),
							 dc.getDoubleRow(2), dc.getColor(3), 2);
		}
		else
			drawSeries(gr, dc, dc.getFloatRow(0),
					   dc.getDoubleRow(0), dc.getColor(0));
	}

	private void drawBarSeries(Graphics2D gr, ChartSeries ser, boolean perc)
	{
		AtrIndicator atr = (AtrIndicator) ser;
		if (perc)
		{
			if (atr.variant == 2)
				drawSeriesRange(gr, atr, 0, 2, atr.getColor(0));
		}
		else if (atr.variant == 2)
		{
			drawSeriesAt(gr, atr, atr.getFloatRow(2),
						 atr.getDoubleRow(2), atr.getColor(1), 2);
			drawSeriesAt(gr, atr, atr.getFloatRow(0),
						 atr.getDoubleRow(0), atr.getColor(3), 0);
			if (atr.showMiddleBand)
				drawSeriesAt(gr, atr, atr.getFloatRow(1),
							 atr.getDoubleRow(1), atr.getColor(2), 1);
		}
		else
			drawSeries(gr, atr, atr.getFloatRow(0),
					   atr.getDoubleRow(0), atr.getColor(0));
	}

	private void drawHistogramSeries(Graphics2D gr,
									 ChartSeries ser, boolean perc)
	{
		AccelerationBandsIndicator ab = (AccelerationBandsIndicator) ser;
		if (perc)
			drawSeriesRange(gr, ab, 0, 2, ab.getColor(0));
		else
		{
			drawSeriesAt(gr, ab, ab.getFloatRow(2),
						 ab.getDoubleRow(2), ab.getColor(1), 2);
			drawSeriesAt(gr, ab, ab.getFloatRow(0),
						 ab.getDoubleRow(0), ab.getColor(3), 0);
			if (ab.showMiddleBand)
				drawSeriesAt(gr, ab, ab.getFloatRow(1),
							 ab.getDoubleRow(1), ab.getColor(2), 1);
		}
	}

	private void drawSegmentSeries(Graphics2D gr, ChartSeries ser, boolean perc)
	{
		KeltnerChannels kc = (KeltnerChannels) ser;
		if (perc)
			drawSeriesRange(gr, kc, 0, 2, kc.getColor(0));
		else
		{
			drawSeriesAt(gr, kc, kc.getFloatRow(2),
						 kc.getDoubleRow(2), kc.getColor(1), 2);
			drawSeriesAt(gr, kc, kc.getFloatRow(0),
						 kc.getDoubleRow(0), kc.getColor(3), 0);
			if (kc.showLowerBand)
				drawSeriesAt(gr, kc, kc.getFloatRow(1),
							 kc.getDoubleRow(1), kc.getColor(2), 1);
		}
	}
}
