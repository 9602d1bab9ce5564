package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.event.ChangeListener;

final class ChartCanvas extends JPanel
   implements ActionListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener, Runnable, ChangeListener
{
    /**
     * Paints the background, the axes, the grid, the series and the watermark for the panes whose
     * first series belongs to the given group. It first fits the right axis width to the widest
     * value label.
     */
    private void paintChart(Graphics2D chartGraphics, int group) {
        Paint oldPaint = chartGraphics.getPaint();

        int requiredRightMargin = 0;
        for (int i = 0; charts != null && i < charts.size(); i++) {
            Chart series = (Chart) charts.get(i);
            int labelWidth = PlotPoint.measureWidth(series.minValue, series.maxValue, lineWidth, sansBoldFont10);
            if (labelWidth > requiredRightMargin) {
                requiredRightMargin = labelWidth;
            }
        }
        // This adds 18 px to the widest label to leave room for the 3 px tick and the 7 px text
        // offset.
        requiredRightMargin = requiredRightMargin + 18;

        int finalRightMargin;
        // The axis width grows as soon as a label needs more room, but shrinks only when it would
        // lose more than 10 px. This stops the layout from jumping as values change. For example,
        // with lastAxisWidth 80, a need of 75 keeps 80, while a need of 69 drops it to 69.
        if (requiredRightMargin > leftMargin || leftMargin - requiredRightMargin > 10) {
            finalRightMargin = requiredRightMargin;
            leftMargin = requiredRightMargin;
        } else {
            finalRightMargin = leftMargin;
        }

        // The whole horizontal layout is rebuilt only when the axis width actually changes. This
        // resets zoom, barWidth and scrollOffset from zoomLevel and moves the view back to the
        // newest bars, or to selectedIndex.
        if (finalRightMargin != rightMargin) {
            rightMargin = finalRightMargin;
            int level = zoomLevel;
            scale = 1.0F;
            if (zoomLevel >= 0) {
                barSpacing = zoomSteps[level][0];
                viewStart = zoomSteps[level][1];
            } else {
                viewStart = 0;
                if (level == -1) {
                    barSpacing = 3;
                } else if (level == -2) {
                    barSpacing = 2;
                } else if (level == -3) {
                    barSpacing = 1;
                } else {
                    // Below -3 the one-pixel bars shrink by 0.8 per step
                    barSpacing = 1;

                    // Each level below -3 multiplies zoom by 0.8. For example, level -5 runs the
                    // loop for -3 and -4, so zoom = 0.8 * 0.8 = 0.64.
                    for (int step = -3; step > level; --step) {
                        scale *= 0.8F;
                    }
                }
            }

            ArrayList quotes = null;
            if (asset != null) {
                quotes = asset.getQuotes();
            }

            if (quotes != null) {
                // Despite its name, this holds the horizontal plot width: the panel minus the axis
                // strip and 3 px.
                dragEndY = dragStartY - (rightMargin + 3);
                // This reserves settings.rightSpacePercent of the width as empty space right of
                // the last bar. For example, 1000 px at 10 leaves 900.
                dragEndY -= (int) (dragEndY / 100.0F * chartModel.rightSpacePercent);
                // This is the number of bars that fit in the plot width. For example, 900 / (8 *
                // 1.0) = 112.
                scrollPosition = (int) (dragEndY / (barSpacing * scale));
                chartLeft = (int) ((dragStartY - (rightMargin + 3)) / (barSpacing * scale));
                if (scrollPosition > quotes.size()) {
                    chartTop = 0;
                    scrollPosition = quotes.size();
                    if (zoomLevel < 0 && barSpacing == 1) {
                        // When every quote fits at the one-pixel level, zoom is raised so the bars
                        // fill the plot width. For example, 900 px and 299 quotes give a zoom of
                        // 3.0.
                        scale = (float) dragEndY / (scrollPosition + 1);
                    }
                } else {
                    // The window is anchored to the end, so the newest bars are shown.
                    chartTop = quotes.size() - scrollPosition;
                }

                chartWidth = 0;
                chartHeight = chartTop;

                // A selected index makes the window end at that bar. If it would start before 0 or
                // run past the last quote, the window falls back to starting at 0.
                if (selectedSeries != -1) {
                    chartTop = selectedSeries - scrollPosition;
                    if (chartTop < 0 ||
                            chartTop > quotes.size() - scrollPosition) {
                        chartTop = 0;
                    }
                }
            }

            dragEndX = dragStartY - (rightMargin + 3);

            // The vertical scale of each non-empty chart is recomputed for the new visible range.
            // This only happens when the layout changed.
            for (int i = 0; i < charts.size(); ++i) {
                Chart series;
                if ((series = (Chart) charts.get(i)).getSeriesCount() > 0) {
                    series.updateScale(chartTop, chartTop + scrollPosition, timeFrame);
                }
            }
        }

        // A gradient is used only when the two background colours differ. Otherwise a flat fill is
        // drawn.
        if (!colorScheme.backgroundTop.equals(colorScheme.backgroundBottom)) {
            chartGraphics.setPaint(new GradientPaint(0.0F, 0.0F, colorScheme.backgroundTop, 0.0F, dragStartX - 20, colorScheme.backgroundBottom));
        } else {
            chartGraphics.setColor(colorScheme.backgroundTop);
        }

        // The plot area leaves out the right axis strip and the 20 px strip at the bottom.
        chartGraphics.fillRect(0, 0, dragStartY - rightMargin, dragStartX - 20);
        // The previous paint is restored so the gradient does not leak into the axis strip fills.
        chartGraphics.setPaint(oldPaint);
        chartGraphics.setColor(colorScheme.axisBackground);
        chartGraphics.fillRect(dragStartY - rightMargin, 0, rightMargin, dragStartX);
        chartGraphics.fillRect(0, dragStartX - 20, dragStartY - rightMargin, 20);
        backgroundColor = colorScheme.paneColor1;

        for (int i = 0; charts != null && i < charts.size(); ++i) {
            int labelY = 0;
            int labelHeight = 0;
            Chart series;
            int hover;
            // Group 0 panes use hoverIndex2 and the other groups use bottomRowY. A value of -1
            // paints every pane, while any other value paints only the pane whose pos matches.
            if ((series = (Chart) charts.get(i)).getSeries(0).getGroup() == 0) {
                hover = mouseX;
            } else {
                hover = mouseY;
            }

            if ((hover == -1 || hover == series.pos) && series.getSeries(0).getGroup() == group) {
                // The band fill is used only for type 2 panes below the first one, and only while
                // no single pane is picked.
                if (series.getSeriesType() == 2 && hover == -1 && series.pos > 0) {
                    if (!colorScheme.paneTop.equals(colorScheme.paneBottom)) {
                        chartGraphics.setPaint(new GradientPaint(0.0F, series.originY - 5.0F, colorScheme.paneTop, 0.0F,
                                series.originY - 5.0F + series.height, colorScheme.paneBottom));
                    } else {
                        chartGraphics.setColor(colorScheme.paneTop);
                    }

                    chartGraphics.fillRect(0, (int) (series.originY - 5.0F), dragStartY - rightMargin, (int) series.height);
                    chartGraphics.setPaint(oldPaint);
                }

                // Axes and series are drawn only when bars is non-empty. Otherwise labelY and
                // labelHeight stay 0, so the watermark is skipped too.
                if (drawings != null && drawings.size() > 0) {
                    int seriesType;
                    if ((seriesType = series.getSeriesType()) == 1) {
                        labelHeight = (int) series.height;
                        labelY = (int) series.originY;
                    }

                    chartGraphics.setFont(arialBoldFont11);
                    Color paneColor = backgroundColor;
                    int paneTop = (int) series.originY;
                    int paneHeight = (int) series.height;
                    if (series.getSeries(0).getGroup() == 0) {
                        hover = mouseX;
                    } else {
                        hover = mouseY;
                    }

                    if (hover == -1 && series.pos > 0) {
                        Paint paneOldPaint = chartGraphics.getPaint();
                        chartGraphics.setColor(paneColor);
                        if (!colorScheme.isFlat()) {
                            if (!colorScheme.backgroundTop.equals(colorScheme.backgroundBottom)) {
                                // barOffset extends the fill upward above the pane top.
                                chartGraphics.setPaint(new GradientPaint(0.0F, paneTop - 5 - barOffset, colorScheme.backgroundTop, 0.0F,
                                        paneTop - 5 - barOffset + paneHeight, colorScheme.backgroundBottom));
                            } else {
                                chartGraphics.setColor(colorScheme.backgroundTop);
                            }
                        }

                        chartGraphics.fillRect(0, paneTop - 5 - barOffset, dragStartY - rightMargin, paneHeight + barOffset);
                        chartGraphics.setPaint(paneOldPaint);
                    }

                    if (series.getSeriesCount() > 0) {
                        double minVal = series.minValue;
                        double maxVal = series.maxValue;
                        int minCoord = series.valueToCoord(minVal);
                        int maxCoord = series.valueToCoord(maxVal);
                        if (series.getSeries(0).isNumeric()) {
                            // Ticks for numeric series sit at one third and two thirds of the
                            // range. For example, min 0 and max 90 give ticks at 30 and 60.
                            double upperTick = maxVal - (maxVal - minVal) / 3.0D;
                            double lowerTick = minVal + (maxVal - minVal) / 3.0D;
                            double bottomTick = 0.0D;
                            // Stacked series always get fixed ticks at 25, 50 and 75, whatever
                            // their range.
                            if (series.getSeries(0).isStacked()) {
                                upperTick = 75.0D;
                                lowerTick = 50.0D;
                                bottomTick = 25.0D;
                            }

                            int upperCoord = series.valueToCoord(upperTick);
                            int lowerCoord = series.valueToCoord(lowerTick);
                            int bottomCoord = series.valueToCoord(bottomTick);
                            chartGraphics.setColor(colorScheme.axisTextColor);
                            chartGraphics.drawLine(dragStartY - rightMargin, maxCoord, dragStartY - (rightMargin - 3), maxCoord);
                            chartGraphics.drawLine(dragStartY - rightMargin, minCoord, dragStartY - (rightMargin - 3), minCoord);
                            chartGraphics.setColor(colorScheme.axisTextColor);
                            chartGraphics.drawString(formatValue(minVal), dragStartY - (rightMargin - 7), minCoord + 4 + headerPad);
                            chartGraphics.drawString(formatValue(maxVal), dragStartY - (rightMargin - 7), maxCoord + 4 + headerPad);
                            // Inner ticks are drawn only for panes taller than 100 px. The stacked
                            // 75 and 25 ticks also need more than 200 px.
                            if (series.height > 100.0F) {
                                if (chartModel.showGrid) {
                                    chartGraphics.setColor(colorScheme.gridColor);
                                    if (!series.getSeries(0).isStacked() || series.height > 200.0F) {
                                        chartGraphics.drawLine(0, upperCoord, dragStartY - (rightMargin + 1), upperCoord);
                                    }

                                    chartGraphics.drawLine(0, lowerCoord, dragStartY - (rightMargin + 1), lowerCoord);
                                    if (series.getSeries(0).isStacked() && series.height > 200.0F) {
                                        chartGraphics.drawLine(0, bottomCoord, dragStartY - (rightMargin + 1), bottomCoord);
                                    }
                                }

                                if (!series.getSeries(0).isStacked() || series.height > 200.0F) {
                                    chartGraphics.setColor(colorScheme.axisTextColor);
                                    chartGraphics.drawLine(dragStartY - rightMargin, upperCoord, dragStartY - (rightMargin - 3), upperCoord);
                                    chartGraphics.setColor(colorScheme.axisTextColor);
                                    chartGraphics.drawString(formatValue(upperTick), dragStartY - (rightMargin - 7), upperCoord + 4 + headerPad);
                                }

                                chartGraphics.setColor(colorScheme.axisTextColor);
                                chartGraphics.drawLine(dragStartY - rightMargin, lowerCoord, dragStartY - (rightMargin - 3), lowerCoord);
                                chartGraphics.setColor(colorScheme.axisTextColor);
                                chartGraphics.drawString(formatValue(lowerTick), dragStartY - (rightMargin - 7), lowerCoord + 4 + headerPad);
                                if (series.getSeries(0).isStacked() && series.height > 200.0F) {
                                    chartGraphics.setColor(colorScheme.axisTextColor);
                                    chartGraphics.drawLine(dragStartY - rightMargin, bottomCoord, dragStartY - (rightMargin - 3), bottomCoord);
                                    chartGraphics.setColor(colorScheme.axisTextColor);
                                    chartGraphics.drawString(formatValue(bottomTick), dragStartY - (rightMargin - 7), bottomCoord + 4 + headerPad);
                                }
                            }
                        } else if (series.getSeries(0).isWeighted()) {
                            int zeroCoord = series.valueToCoord(0.0D);
                            // A min or max label is skipped when it lies within 20 px of the zero
                            // line.
                            if (minCoord != zeroCoord && Math.abs(minCoord - zeroCoord) > 20) {
                                chartGraphics.setColor(colorScheme.axisTextColor);
                                chartGraphics.drawString(formatValue(minVal), dragStartY - (rightMargin - 7), minCoord + 4 + headerPad);
                                chartGraphics.drawLine(dragStartY - rightMargin, minCoord, dragStartY - (rightMargin - 3), minCoord);
                            }

                            if (maxCoord != zeroCoord && Math.abs(maxCoord - zeroCoord) > 20) {
                                chartGraphics.setColor(colorScheme.axisTextColor);
                                chartGraphics.drawString(formatValue(maxVal), dragStartY - (rightMargin - 7), maxCoord + 4 + headerPad);
                                chartGraphics.drawLine(dragStartY - rightMargin, maxCoord, dragStartY - (rightMargin - 3), maxCoord);
                            }
                        }
                    }

                    // Alternate pane colors from one series to the next
                    if (backgroundColor.equals(colorScheme.paneColor1)) {
                        // The pane colour alternates only between panes that pass the filter
                        // above, so hidden panes do not shift the alternation.
                        backgroundColor = colorScheme.paneColor2;
                    } else {
                        backgroundColor = colorScheme.paneColor1;
                    }

                    paintSeries(chartGraphics, series);
                    // Types 1 and 76 get the divided price scale. Type 2 indicator panes get two
                    // level lines instead.
                    if (seriesType != 1 && seriesType != 76) {
                        if (seriesType == 2 && series.getSeries(0) instanceof IndicatorSeries) {
                            IndicatorSeries indicator = (IndicatorSeries) series.getSeries(0);
                            double lowLevel;
                            double highLevel;
                            // OBV levels sit at 15% and 85% of the range, and other indicators at
                            // 30% and 80%. For example, min 0 and max 100 give levels 30 and 80 in
                            // the non-OBV case.
                            if (indicator.volumeType == VolumeType.OBV) {
                                lowLevel = series.minValue + (series.maxValue - series.minValue) * 0.15D;
                                highLevel = series.minValue + (series.maxValue - series.minValue) * 0.85D;
                            } else {
                                lowLevel = series.minValue + (series.maxValue - series.minValue) * 0.3D;
                                highLevel = series.minValue + (series.maxValue - series.minValue) * 0.8D;
                            }

                            int lowCoord = series.valueToCoord(lowLevel);
                            int highCoord = series.valueToCoord(highLevel);
                            if (chartModel.showGrid) {
                                chartGraphics.setColor(colorScheme.gridColor);
                                chartGraphics.drawLine(0, lowCoord, dragStartY - (rightMargin + 1), lowCoord);
                                chartGraphics.drawLine(0, highCoord, dragStartY - (rightMargin + 1), highCoord);
                            }

                            chartGraphics.setColor(colorScheme.axisTextColor);
                            chartGraphics.drawString(PlotPoint.formatValue(lowLevel, series.maxValue, lineWidth), dragStartY - (rightMargin - 7), lowCoord + 4 + headerPad);
                            chartGraphics.drawString(PlotPoint.formatValue(highLevel, series.maxValue, lineWidth), dragStartY - (rightMargin - 7), highCoord + 4 + headerPad);
                            chartGraphics.drawLine(dragStartY - rightMargin, lowCoord, dragStartY - (rightMargin - 3), lowCoord);
                            chartGraphics.drawLine(dragStartY - rightMargin, highCoord, dragStartY - (rightMargin - 3), highCoord);
                        }
                    } else {
                        int zeroCoord = 0;
                        // Only type 76 passes a real zero coordinate to the line and label
                        // helpers. Every other type passes 0.
                        if (seriesType == 76) {
                            zeroCoord = series.valueToCoord(0.0D);
                        }

                        // Price scale split into halves, quarters and eighths
                        double mid = (series.maxValue + series.minValue) / 2.0D;
                        // For example, min 100 and max 200 give a mid of 150, quarters at 175 and
                        // 125, and eighths at 187.5, 162.5, 137.5 and 112.5.
                        double upperQuarter = (series.maxValue + mid) / 2.0D;
                        double lowerQuarter = (series.minValue + mid) / 2.0D;
                        double upperEighth = (series.maxValue + upperQuarter) / 2.0D;
                        double upperMidEighth = (upperQuarter + mid) / 2.0D;
                        double lowerMidEighth = (mid + lowerQuarter) / 2.0D;
                        double lowerEighth = (series.minValue + lowerQuarter) / 2.0D;
                        String format;
                        // Values of one million or more are shown without decimals. Otherwise
                        // decimalPlaces is spliced into the pattern, so 2 gives "%,.2f".
                        if (series.maxValue >= 1000000.0D) {
                            format = "%,.0f";
                        } else {
                            format = "%,.*f".replace("*", String.format("%d", lineWidth));
                        }

                        if (chartModel.showGrid) {
                            chartGraphics.setColor(colorScheme.gridColor);
                            drawHLine((Graphics) chartGraphics, 0, dragStartY - (rightMargin + 1), series.valueToCoord(mid), zeroCoord);
                            // These thresholds use the usable height, which is the pane height
                            // minus its margins. The quarter grid lines need more than 265 px, the
                            // eighth labels more than 165 px, and the quarter labels more than 65
                            // px.
                            if (series.height - series.marginTop - series.marginBottom > 265.0F) {
                                drawHLine((Graphics) chartGraphics, 0, dragStartY - (rightMargin + 1), series.valueToCoord(upperQuarter), zeroCoord);
                                drawHLine((Graphics) chartGraphics, 0, dragStartY - (rightMargin + 1), series.valueToCoord(lowerQuarter), zeroCoord);
                            }

                            drawHLine((Graphics) chartGraphics, 0, dragStartY - (rightMargin + 1), series.valueToCoord(series.minValue), zeroCoord);
                            drawHLine((Graphics) chartGraphics, 0, dragStartY - (rightMargin + 1), series.valueToCoord(series.maxValue), zeroCoord);
                        }

                        chartGraphics.setColor(colorScheme.axisTextColor);
                        drawHLine((Graphics) chartGraphics, dragStartY - rightMargin, dragStartY - (rightMargin - 3), series.valueToCoord(mid), zeroCoord);
                        drawHLine((Graphics) chartGraphics, dragStartY - rightMargin, dragStartY - (rightMargin - 3), series.valueToCoord(series.minValue), zeroCoord);
                        drawHLine((Graphics) chartGraphics, dragStartY - rightMargin, dragStartY - (rightMargin - 3), series.valueToCoord(series.maxValue), zeroCoord);
                        drawLabelIfVisible(chartGraphics, String.format(format, mid), dragStartY - (rightMargin - 7), series.valueToCoord(mid) + 4 + headerPad, zeroCoord);
                        drawLabelIfVisible(chartGraphics, String.format(format, series.minValue), dragStartY - (rightMargin - 7), series.valueToCoord(series.minValue) + 4 + headerPad, zeroCoord);
                        drawLabelIfVisible(chartGraphics, String.format(format, series.maxValue), dragStartY - (rightMargin - 7), series.valueToCoord(series.maxValue) + 4 + headerPad, zeroCoord);
                        if (series.height - series.marginTop - series.marginBottom > 165.0F) {
                            drawHLine((Graphics) chartGraphics, dragStartY - rightMargin, dragStartY - (rightMargin - 3), series.valueToCoord(upperEighth), zeroCoord);
                            drawHLine((Graphics) chartGraphics, dragStartY - rightMargin, dragStartY - (rightMargin - 3), series.valueToCoord(upperMidEighth), zeroCoord);
                            drawHLine((Graphics) chartGraphics, dragStartY - rightMargin, dragStartY - (rightMargin - 3), series.valueToCoord(lowerMidEighth), zeroCoord);
                            drawHLine((Graphics) chartGraphics, dragStartY - rightMargin, dragStartY - (rightMargin - 3), series.valueToCoord(lowerEighth), zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, upperEighth), dragStartY - (rightMargin - 7), series.valueToCoord(upperEighth) + 4 + headerPad, zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, upperMidEighth), dragStartY - (rightMargin - 7), series.valueToCoord(upperMidEighth) + 4 + headerPad, zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, lowerMidEighth), dragStartY - (rightMargin - 7), series.valueToCoord(lowerMidEighth) + 4 + headerPad, zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, lowerEighth), dragStartY - (rightMargin - 7), series.valueToCoord(lowerEighth) + 4 + headerPad, zeroCoord);
                        }

                        if (series.height - series.marginTop - series.marginBottom > 65.0F) {
                            drawHLine((Graphics) chartGraphics, dragStartY - rightMargin, dragStartY - (rightMargin - 3), series.valueToCoord(upperQuarter), zeroCoord);
                            drawHLine((Graphics) chartGraphics, dragStartY - rightMargin, dragStartY - (rightMargin - 3), series.valueToCoord(lowerQuarter), zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, upperQuarter), dragStartY - (rightMargin - 7), series.valueToCoord(upperQuarter) + 4 + headerPad, zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, lowerQuarter), dragStartY - (rightMargin - 7), series.valueToCoord(lowerQuarter) + 4 + headerPad, zeroCoord);
                        }
                    }
                }
            }

            // Instrument name drawn as a watermark over the price pane
            if (labelHeight != 0 && labelY != 0 && instrument != null && chartModel != null && chartModel.showWatermark) {
                // Antialiasing is switched on only for the watermark and is then set off, whatever
                // state it had before.
                chartGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int textWidth = UiUtils.stringWidth(instrument.name, largeFont);
                chartGraphics.setFont(largeFont);
                if (colorScheme.isDark()) {
                    chartGraphics.setColor(ChartColors.watermarkDark);
                } else {
                    chartGraphics.setColor(ChartColors.watermarkLight);
                }

                // The name is centred in the plot width. Its baseline is labelY + (labelHeight +
                // 72) / 2, so a 400 px pane puts it 236 px below the pane top.
                chartGraphics.drawString(instrument.name, (dragStartY - rightMargin - textWidth) / 2, labelY + (labelHeight + 72) / 2);
                chartGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
        }

        // The border is drawn last so that no fill covers it.
        chartGraphics.setColor(colorScheme.borderColor);
        chartGraphics.drawLine(dragStartY - rightMargin, 0, dragStartY - rightMargin, dragStartX - 20);
        chartGraphics.drawLine(0, dragStartX - 20, dragStartY - rightMargin, dragStartX - 20);
    }

    // ── ChartCanvas.paintSeries ──────────────────────────────────────────────

    /**
     * Master series renderer: dispatches each {@link ChartSeries} in the
     * chart to the appropriate low‑level draw method, then paints any
     * user {@link Annotation} markups on top.
     */
    private void paintSeries(Graphics2D g, Chart chart) {
        for (int i = 0; i < chart.getSeriesCount(); i++) {
            // A series that throws is skipped, and the remaining series still draw.
            try {
                ChartSeries series = chart.getSeries(i);
                int seriesType = series.getSeriesType();

                if (seriesType == 1) {
                    PriceSeries ps = (PriceSeries) series;
                    int chartId = ps.type2;
                    if (chartId == 5) {
                        drawColumns(g, series, false,
                            series.getColor(6),
                            series.getColor(7),
                            series.getColor(8), true);
                    }
                } else if (seriesType == 9) {
                    drawBandSeries(g, series, true);
                } else if (seriesType == 16) {
                    drawLineSeries(g, series, true);
                } else if (seriesType == 42) {
                    drawHistogramSeries(g, series, true);
                } else if (seriesType == 44) {
                    drawSegmentSeries(g, series, true);
                } else if (seriesType == 56) {
                    drawRowSeries(g, series, true);
                } else if (seriesType == 18) {
                    drawBarSeries(g, series, true);
                } else if (seriesType == 65) {
                    // Horizontal two-coloured profile bars drawn from the left edge of the visible bars
                    ShadeSeries shade = (ShadeSeries) series;
                    float[][] plotData = shade.buildProfile(
                        asset.getItems(), chartTop, chartTop + scrollPosition);

                    if (plotData != null) {
                        // Each profile half gets (profileWidth - 10) / 2 px, scaled by the row's
                        // fraction. For example, profileWidth 110 and a fraction of 0.4 give a
                        // width of 20 px.
                        float halfWidth = (dragEndX - 10) / 2.0F;
                        int x = rowBaseline() - 2 - viewStart + (barSpacing / 4);
                        for (int p = 0; p < plotData.length; p++) {
                            int y_bottom = shade.pixelAt(plotData[p][0]);
                            int y_top = shade.pixelAt(plotData[p][1]);
                            int w1 = (int) (halfWidth * plotData[p][2]);
                            int w2 = (int) (halfWidth * plotData[p][3]);
                            // Leaves a 1 px gap above and below each row (hence the fill at y_top
                            // + 1) and never goes below 1 px in height.
                            int h = Math.max(Math.abs(y_top - y_bottom) - 2, 1);

                            if (w1 > 0) {
                                g.setColor(shade.getColor(0));
                                g.fillRect(x, y_top + 1, w1, h);
                            }
                            if (w2 > 0) {
                                g.setColor(shade.getColor(1));
                                // The second colour starts where the first ends, so the two parts
                                // sit side by side.
                                g.fillRect(x + w1, y_top + 1, w2, h);
                            }
                        }
                    }
                } else if (seriesType == 66) {
                    drawStripSeries(g, series, true);
                } else if (seriesType == 76) {
                    drawSplitSeries(g, series, true);
                } else if (seriesType == 118) {
                    drawCoordSeries(g, series, true);
                }
            } catch (Exception _ex) {
            }
        }

        // ── Paint the type 1 annotations of this chart as a band between two lines ──
        if (indicators != null && indicators.size() > 0) {
            for (int i = 0; i < indicators.size(); i++) {
                // A failing annotation is skipped, and the others still paint.
                try {
                    Annotation annot = (Annotation) indicators.get(i);
                    if (annot.type == 1 && annot.scope == chart.index) {
                        int prevX = 0;
                        int prevY2 = 0;
                        int y2 = 0;
                        int prevY1 = 0;
                        int y1 = 0;
                        int index = annot.extra;
                        int x = rowBaseline() - 2 - viewStart + (barSpacing / 4);
                        double[][] vals = annot.weightGrid;
                        if (vals != null) {
                            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);

                            Color c1 = new Color(annot.fillColor.getRed(),
                                    annot.fillColor.getGreen(),
                                    annot.fillColor.getBlue(), 150);
                            Color c2 = new Color(annot.altColor.getRed(),
                                    annot.altColor.getGreen(),
                                    annot.altColor.getBlue(), 150);

                            // The clamp range reaches 10 px above the pane and 20 px below it, so
                            // values far off screen still draw a band running to the edge.
                            double max = chart.pixelToValue(chart.originY - 10f);
                            double min = chart.pixelToValue(chart.originY + chart.height + 20f);
                            float xDrawOffset = x;

                            boolean flag = false;
                            for (int pos = chartTop; pos < chartTop + scrollPosition; pos++) {
                                if (pos >= index) {
                                    double val1 = vals[0][pos];
                                    double val2 = vals[1][pos];
                                    // Float.MIN_VALUE in either row marks a missing value; such
                                    // bars are skipped but still advance x below.
                                    if (val1 != Float.MIN_VALUE && val2 != Float.MIN_VALUE) {
                                        if (val1 < min) val1 = min;
                                        if (val2 < min) val2 = min;
                                        if (val1 > max) val1 = max;
                                        if (val2 > max) val2 = max;
                                        y1 = chart.valueToPixel(val1);
                                        y2 = chart.valueToPixel(val2);
                                        // The first valid point only records its y. Filling starts
                                        // once a previous point exists, so the band always begins
                                        // at its second valid point.
                                        if (!flag && (prevY1 > 0 || prevY2 > 0)) {
                                            flag = true;
                                        }
                                        if (prevX > 0 && flag) {
                                            int maxStep = barSpacing;
                                            if (scale > 1.0f) maxStep++;

                                            // Fills each pixel column between the previous x and
                                            // this one. The extra column when zoomed in covers the
                                            // gap left by truncating the fractional x.
                                            for (int j = 0; j < maxStep; j++) {
                                                int prevPrevY = spanAt(prevX, prevY1, x, y1, j);
                                                int prevY = spanAt(prevX, prevY2, x, y2, j);
                                                // A smaller pixel y is higher on screen, so c1 shows
                                                // where the first line lies above the second and c2
                                                // shows the reverse.
                                                if (prevPrevY < prevY) {
                                                    g.setColor(c1);
                                                } else {
                                                    g.setColor(c2);
                                                }
                                                g.drawLine(prevX + j, prevPrevY, prevX + j, prevY);
                                            }
                                        }
                                    }
                                }
                                // Runs for every bar, drawn or not, so x stays in step with the
                                // bars. y1 and y2 are not reset, so a skipped bar carries the last
                                // valid y forward.
                                prevX = x;
                                prevY2 = y2;
                                prevY1 = y1;
                                // When zoomed, x is kept as a float sum and truncated each time,
                                // so rounding never builds up. For example, barWidth 8 at zoom 1.3
                                // gives 10.4, 20.8, 31.2, which draw at 10, 20, 31.
                                if (scale == 1.0f) {
                                    x += barSpacing;
                                } else {
                                    xDrawOffset += barSpacing * scale;
                                    x = (int) xDrawOffset;
                                }
                            }
                            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_OFF);
                        }
                    }
                } catch (Exception _ex) {
                }
            }
        }
    }

    // ── ChartCanvas.formatValue ──────────────────────────────────────────────

    /**
     * Formats a price‑axis value to the appropriate precision.
     * Values of 1 000 000 and more are shown in millions with an "M" suffix,
     * with 2, 1 or 0 decimal places; smaller values use {@link #decimalPlaces}.
     */
    private String formatValue(double value) {
        String suffix = "";
        double divisor = 1.0D;
        double absVal = Math.abs(value);

        String fmt;
        if (absVal >= 1e6) {
            // Values of one million or more are shown in millions. For example, 12 345 678 becomes
            // "12.3M" and 1 500 000 becomes "1.50M". Since the test uses the absolute value,
            // negatives format the same way.
            if (absVal < 1e7) fmt = "%,.2f%s";
            else if (absVal < 1e8) fmt = "%,.1f%s";
            else fmt = "%,.0f%s";
            divisor = 1e6;
            suffix = "M";
        } else {
            // Builds the format from decimalPlaces, so 2 gives "%,.2f%s" and 1234.5 gives
            // "1,234.50". Grouping follows the default locale of String.format.
            String pattern = "%,.*f%s".replace("*", String.format("%d", lineWidth));
            fmt = pattern;
        }
        return String.format(fmt, value / divisor, suffix);
    }

    // ── ChartCanvas.paintLegend ──────────────────────────────────────────────

    /**
     * Paints the price‑axis fly‑out labels for each chart pane of the
     * given group, while the mouse is over the chart or the settings ask for it.
     */
    private void paintLegend(Graphics2D g, int type) {
        // contextMenu must be set before painting. No labels appear while the menu is open or
        // while editing.
        if (popupMenu.isVisible()) return;
        if (printing) return;

        boolean show = false;
        // Labels show only while the mouse is inside the item area (left of the right margin,
        // above the bottom 20 px) and not dragging, unless showExtensions forces them on.
        if (panelWidth > 0 && panelHeight > 0
                && panelWidth < dragStartY - rightMargin
                && panelHeight < dragStartX - 20
                && !showGrid) {
            show = true;
        } else if (chartModel.showExtensions) {
            show = true;
        }

        if (!show) return;
        if (charts == null || charts.size() <= 0) return;

        int colWidth = columnsWidth();
        for (int k = 0; k < charts.size(); k++) {
            Chart chart = (Chart) charts.get(k);
            // Group 0 panes follow hoverIndex2 and the other groups follow hoverIndexAlt. A value
            // of -1 labels every pane; any other value labels only the pane at that pos.
            int i = chart.getSeries(0).getGroup() == 0 ? mouseX : mouseY;
            if (i != -1 && i != chart.pos) continue;
            if (chart.getSeries(0).getGroup() != type) continue;

            ArrayList tags = new ArrayList();
            collect:
            if (chart.series != null && chart.series.size() > 0) {
                // A price chart with its axis shown uses only its own values, and the labelled
                // break skips the other series.
                if (chart.getChartType() == 1) {
                    PriceSeries price1 = (PriceSeries) chart.series.get(0);
                    if (price1.showAxis) {
                        tags.addAll(price1.computeValues(colWidth, lineWidth));
                        break collect;
                    }
                }
                for (int i1 = 0; i1 < chart.series.size(); i1++) {
                    ChartSeries price = (ChartSeries) chart.series.get(i1);
                    ArrayList columns;
                    if ((columns = price.computeValues(colWidth, lineWidth)) != null && columns.size() > 0) {
                        // Drop labels already collected with the same value and colour
                        ArrayList bounds = null;
                        // Drops new labels that exactly equal a collected label in both value and
                        // colour, so overlaid series do not stack identical tags.
                        for (int col = 0; col < columns.size(); col++) {
                            for (int j = 0; j < tags.size(); j++) {
                                PlotPoint tagA = (PlotPoint) columns.get(col);
                                PlotPoint tagB = (PlotPoint) tags.get(j);
                                boolean isSame = false;
                                if (tagB != null && tagA.value == tagB.value
                                        && tagA.color.equals(tagB.color)) {
                                    isSame = true;
                                }
                                if (isSame) {
                                    if (bounds == null) bounds = new ArrayList();
                                    bounds.add((PlotPoint) columns.get(col));
                                }
                            }
                        }
                        if (bounds != null && bounds.size() > 0) {
                            for (int bound = 0; bound < bounds.size(); bound++) {
                                columns.remove(bounds.get(bound));
                            }
                        }
                        if (columns.size() > 0) {
                            tags.addAll(columns);
                        }
                    }
                }
            }

            if (tags.size() > 0) {
                int baseY = (int) chart.originY;
                int height = (int) chart.height;
                paintTagLabels(g, tags, baseY, height);
            }
        }
    }

    // ── ChartCanvas.paintTagLabels ───────────────────────────────────────────

    /**
     * Paints colored tag boxes on the price axis. Overlapping labels are
     * moved apart before drawing.
     */
    private void paintTagLabels(Graphics2D g, ArrayList tags, int originY, int height) {
        if (tags == null) return;

        int changeNeeded = 0;
        // Each label takes a slot of 17 + tagPadding px, while the box drawn is 15 + tagPadding
        // px, which leaves 2 px between stacked boxes.
        int labelH = 17 + dayGap;

        // ── Anti‑collision ─────────────────────────────────────────
        if (tags.size() > 1 && height > tags.size() * labelH) {
            // PlotPoint must be Comparable. The passes below treat neighbours in the sorted list
            // as neighbours on screen.
            Collections.sort(tags);
            for (int k = 0; k < tags.size() - 1; k++) {
                PlotPoint tag = (PlotPoint) tags.get(k);
                PlotPoint next = (PlotPoint) tags.get(k + 1);
                // Two labels overlap when their y values are less than 18 px apart. The lower one
                // is pushed down one slot if it stays clear of the pane bottom.
                if (tag.db + 9 > next.db - 9) {
                    if (tag.db + labelH < originY + height - (labelH + 1)) {
                        next.db = tag.db + labelH;
                    } else {
                        changeNeeded = 1;
                    }
                }
            }

            if (changeNeeded == 1) {
                changeNeeded = 0;
                // The downward pass ran out of room, so this pass pushes labels up from the bottom
                // while they stay below originY.
                for (int k = tags.size() - 1; k > 0; k--) {
                    PlotPoint plotpoint3 = (PlotPoint) tags.get(k);
                    PlotPoint plotpoint4 = (PlotPoint) tags.get(k - 1);
                    if (plotpoint4.db + 9 > plotpoint3.db - 9) {
                        if (plotpoint3.db - labelH > originY) {
                            plotpoint4.db = plotpoint3.db - labelH;
                        } else {
                            changeNeeded = 1;
                        }
                    }
                }

                // Still no room: spread the labels evenly around the pane's middle
                if (changeNeeded == 1) {
                    // Stacks all labels centred in the pane. For example, with height 200, four
                    // tags and labelH 20, the first starts at originY + 60.
                    int y = originY + (height - tags.size() * labelH) / 2;
                    for (int i1 = 0; i1 < tags.size(); i1++) {
                        ((PlotPoint) tags.get(i1)).db = y + i1 * labelH;
                    }
                }
            }
        }

        // ── Draw each label ────────────────────────────────────────
        for (int index = 0; index < tags.size(); index++) {
            PlotPoint pt = (PlotPoint) tags.get(index);
            // pt.y1 is the value's own y and pt.db is the label's possibly moved y. A label is
            // skipped when either lies outside the pane.
            if (pt.y1 > originY + height || pt.db > originY + height) continue;
            if (pt.y1 < originY || pt.db < originY) continue;

            Color colour = pt.color;
            int x1 = pt.y1;
            int y1 = pt.db;
            String s = pt.text;

            if (s != null && s.length() > 0 && !printing) {
                int textW = UiUtils.stringWidth(s, arialBoldFont11);

                g.setColor(colour);
                g.fillRect(dragStartY - (rightMargin - 5),
                    y1 - 8 - ascentOffset + baselineOffset,
                    textW + 6, 15 + dayGap);

                g.setColor(colorScheme.tagBorder);
                g.drawRect(dragStartY - (rightMargin - 5),
                    y1 - 8 - ascentOffset + baselineOffset,
                    textW + 6, 15 + dayGap);

                // Dark fills get white text and light fills get black text.
                if (UiUtils.luminance(colour) < 0.5f) {
                    g.setColor(Color.white);
                } else {
                    g.setColor(Color.black);
                }
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g.setFont(arialBoldFont11);
                g.drawString(s, dragStartY - (rightMargin - 9),
                    y1 + 4 + baselineOffset);

                g.setColor(colour);
                // The leader line joins the value's y at the axis edge to the moved label.
                g.drawLine(dragStartY - rightMargin + 1, x1,
                    dragStartY - (rightMargin - 4), y1);

                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
            }
        }
    }

    // ── ChartCanvas.paintLegendSwatches ──────────────────────────────────────

    /**
     * Paints inline colour swatches and labels for each MA series in the
     * chart's legend row.
     */
    private void paintLegendSwatches(Graphics2D g, Chart chart) {
        int x = 5;
        int y = (int) chart.originY + 9;
        Shape oldClip = g.getClip();
        int maxW = dragStartY - rightMargin - 5;
        // Clips the legend to a 22 px strip left of the right margin so long rows are cut off. The
        // old clip is restored at the end.
        g.setClip(0, y, maxW, 22);

        for (int i = 0; i < chart.getSeriesCount(); i++) {
            ChartSeries series = chart.getSeries(i);
            if (series.getSeriesType() != 10) continue;

            MovingAverage ma = (MovingAverage) series;
            MovingAverageType maType = ma.maType;
            PriceSource priceSource = ma.priceSource;
            String label = MovingAverage.buildLabel(maType, priceSource, ma.getCount(), ma.offset, 0);

            Color color1 = ma.getColor(0);
            Color color2 = ma.getColor(1);

            g.setFont(sansFont9);
            g.setColor(colorScheme.legendBackground);
            g.fillRect(x, y + 5, UiUtils.stringWidth(label, sansFont9) + 28, 18);

            // One colour, or a null second colour, gives a single 2 px line. Two colours give two
            // stacked lines.
            if (color2 == null || color1.equals(color2)) {
                g.setColor(color1);
                g.fillRect(x + 3, y + 12, 15, 2);
            } else {
                g.setColor(color1);
                g.fillRect(x + 3, y + 11, 15, 2);
                g.setColor(color2);
                g.fillRect(x + 3, y + 13, 15, 2);
            }

            g.setColor(colorScheme.textColor);
            g.drawString(label, x + 23, (y + 17) + headerPad);
            // Moves past the 28 px box padding plus 3 px of spacing.
            x += 31 + UiUtils.stringWidth(label, sansFont9);
        }

        g.setClip(oldClip);
    }

    // ── ChartCanvas.paintTradeMarkers ────────────────────────────────────────

    /**
     * Paints a "T" above and an "F" below every visible bar that has an
     * entry in the price series' upper and lower mark lists.
     */
    private void paintTradeMarkers(Graphics2D g, Chart chart) {
        if (chart.getChartType() != 1) return;

        PriceSeries p = (PriceSeries) chart.getSeries(0);
        ArrayList ups = p.upMarks;
        ArrayList downs = p.downMarks;

        int c01 = 0;
        int c02 = 0;
        int x = rowBaseline() - 2;
        g.setFont(sansFont11);
        g.setColor(colorScheme.textColor);
        float xDrawOffset = x;

        ArrayList items1 = null;
        if (asset != null) items1 = asset.getItems();
        if (items1 == null) return;

        // The last two items never get markers, and with fewer than three items nothing is drawn.
        int last = items1.size() - 2;

        for (int pos = chartTop; pos < chartTop + scrollPosition && pos < last; pos++) {

            // ── "T" above the bar ────────────────────────────────────
            if (ups != null && ups.size() > 0) {
                // The search resumes at the last matched index, which only finds every mark if ups
                // is ordered by pos. Only the first match for a bar is drawn.
                int c04 = c01;
                for (boolean hasPositions = false; c04 < ups.size() && !hasPositions; c04++) {
                    TradeRecord item = (TradeRecord) ups.get(c04);
                    if (item.pos == pos) {
                        g.drawString("T", x - 1, chart.valueToPixel(item.open) - 4);
                        c01 = c04;
                        hasPositions = true;
                    }
                }
            }

            // ── "F" below the bar ────────────────────────────────────
            if (downs != null && downs.size() > 0) {
                // The same resume rule applies here, so downs must also be ordered by pos.
                int c06 = c02;
                for (boolean hasPositions = false; c06 < downs.size() && !hasPositions; c06++) {
                    TradeRecord item = (TradeRecord) downs.get(c06);
                    if (item.pos == pos) {
                        g.drawString("F", x - 1,
                                (chart.valueToPixel(item.close) + 14) + barOffset);
                        c02 = c06;
                        hasPositions = true;
                    }
                }
            }

            if (scale == 1.0f) {
                x += barSpacing;
            } else {
                xDrawOffset += barSpacing * scale;
                x = (int) xDrawOffset;
            }
        }
    }

    // Draws the measurement line and info box between the anchor point and the cursor
    private void drawTooltip(Graphics2D g, int layer) {
        // Draws only while editing with nothing selected, no active note, drag allowed, and only
        // on the layer that matches the group of the active panel's first series.
        if (printing && selectedItem == null && draggedItem == null && currentChart != null && currentChart.getSeries(0).getGroup() == layer && !altDown) {
            // Saved here and restored at the end, so painting after the tooltip is not held to the
            // reduced clip.
            Rectangle clipBounds = g.getClipBounds();
            int top = (int)currentChart.originY - 4;
            int bottom = (int)currentChart.height - 1;
            // The clip leaves out the right margin of rightMargin pixels, so the line and box
            // never paint over that strip.
            g.setClip(0, top, dragStartY - rightMargin, bottom);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setFont(arialBoldFont11);
            g.setColor(colorScheme.colorSlotIUpper);
            g.drawLine(headerHeight, footerHeight, panelWidth, panelHeight);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            ArrayList dadosarray = null;
            if (asset != null) {
                dadosarray = asset.getRecords();
            }
            int indexFinal = indexAt(panelWidth);
            int indexInicial = indexAt(headerHeight);
            TradeRecord d1 = (TradeRecord) dadosarray.get(indexFinal);
            Calendar date1 = d1.date;
            TradeRecord d2 = (TradeRecord) dadosarray.get(indexInicial);
            Calendar date2 = d2.date;
            // Counts both end bars, so anchor and cursor on the same bar give 1, and indices 10
            // and 13 give 4.
            int gap = Math.abs(indexFinal - indexInicial) + 1;
            long diffDates = date1.getTimeInMillis() - date2.getTimeInMillis();
            // Whole days, truncated and without sign: a 36-hour span gives 1, in either drag
            // direction.
            int days = (int)(Math.abs(diffDates) / 86400000L);
            double val1 = currentChart.coordToValue(panelHeight);
            double val2 = currentChart.coordToValue(footerHeight);
            double change = MovingAverages.percentChange(val1, val2);
            String barNumWord = "barra";
            // These display modes take the "candle" word, all others "barra"; either becomes
            // plural when more than one bar is spanned.
            if (periodMultiplier == 1 || periodMultiplier == 6 || periodMultiplier == 8 || periodMultiplier == 9 || periodMultiplier == 11) {
                barNumWord = "candle";
            }
            if (gap > 1) {
                barNumWord = (new StringBuilder()).append(barNumWord).append("s").toString();
            }
            String daysWord = String.format("%d dias", new Object[] {
                Integer.valueOf(days)
            });
            String barNum = String.format("%d %s", new Object[] {
                Integer.valueOf(gap), barNumWord
            });
            String changeStr = String.format("%,.2f (%,.2f%s)", new Object[] {
                Double.valueOf(val1 - val2), Double.valueOf(change), "%"
            });
            // Sets the precision from decimalPlaces, so 2 gives "%,.2f" and 4 gives "%,.4f".
            String fmt = (new StringBuilder()).append("%,.*f").toString().replace("*", String.format("%d", new Object[] {
                Integer.valueOf(lineWidth)
            }));
            // Replaces the generic "%d dias" text for zero and one day.
            if (days == 0) {
                daysWord = "mesmo dia";
            } else if (days == 1) {
                daysWord = "1 dia";
            }
            String priceWord;
            if (currentChart.getSeriesType() == 1) {
                priceWord = "Pre\347o";
            } else {
                priceWord = "Valor";
            }
            String labels[] = {
                String.format("%s final:  ", new Object[] {
                    priceWord
                }), String.format("%s inicial:  ", new Object[] {
                    priceWord
                }), "Data final:  ", "Data inicial:  "
            };
            String values[] = {
                String.format(fmt, new Object[] {
                    Double.valueOf(val1)
                }), String.format(fmt, new Object[] {
                    Double.valueOf(val2)
                }), UiUtils.formatDateMinutes(date1, resizing), UiUtils.formatDateMinutes(date2, resizing)
            };
            int maxLabelWidth = 0;
            int maxValueWidth = 0;
            for (int i = 0; i < 4; i++) {
                int w = UiUtils.stringWidth(labels[i], arialBoldFont11);
                if (w > maxLabelWidth) {
                    maxLabelWidth = w;
                }
            }

            for (int i = 0; i < 4; i++) {
                int w = UiUtils.stringWidth(values[i], arialBoldFont11);
                if (w > maxValueWidth) {
                    maxValueWidth = w;
                }
            }

            // Seven rows each add barGap, so a barGap of 0 gives a 108-pixel box and 2 gives 122.
            int boxH = 108 + barGap * 7;
            int boxW = maxLabelWidth + maxValueWidth + 14;
            int changeWidth = UiUtils.stringWidth(changeStr, arialBoldFont11);
            int daysWidth = UiUtils.stringWidth(daysWord, arialBoldFont11);
            int gapWidth = UiUtils.stringWidth(barNum, arialBoldFont11);
            int xOffset1 = maxLabelWidth + 8;
            int cx = panelWidth + 12;
            int cy = panelHeight - 45;
            int largestTextWidth = Math.max(Math.max(changeWidth, daysWidth), gapWidth);
            // Widens the box so the centred change, bar and day lines fit.
            if (boxW < largestTextWidth)
                boxW = largestTextWidth;
            // On overflow at the right the box moves to the left of the cursor, but never past the
            // margin edge.
            if (cx + boxW > dragStartY - rightMargin)
                cx = Math.min(panelWidth - 12 - boxW, (dragStartY - rightMargin - boxW) - 1);
            // The top clamp runs after the bottom clamp, so a box taller than the area stays
            // pinned to the top.
            if (cy + boxH > top + bottom)
                cy = (top + bottom - boxH) - 1;
            if (cy < top)
                cy = top;
            // A box wider than the space left of the margin is pinned at x = 1.
            if (cx < 0)
                cx = 1;
            g.setColor(colorScheme.colorSlotO);
            g.fillRect(cx, cy, boxW, boxH);
            g.setColor(colorScheme.colorSlotP);
            g.drawRect(cx, cy, boxW, boxH);
            // A zero change gets the same colour as a rise.
            if (change < 0.0D)
                g.setColor(colorScheme.colorSlotAiUpper);
            else
                g.setColor(colorScheme.colorSlotAhUpper);
            // Saved so the dashed stroke applies only to the three separator lines.
            Stroke savedStroke = g.getStroke();
            g.drawString(changeStr, cx + (boxW - changeWidth) / 2, cy + 14 + barPad);
            g.setColor(colorScheme.colorSlotY2);
            g.setStroke(thinStroke);
            g.drawLine(cx + 1, cy + 18 + extraFlag, (cx + boxW) - 1, cy + 18 + extraFlag);
            g.drawLine(cx + 1, cy + 48 + extraSpacing, (cx + boxW) - 1, cy + 48 + extraSpacing);
            g.drawLine(cx + 1, cy + 78 + row3Offset, (cx + boxW) - 1, cy + 78 + row3Offset);
            g.setStroke(savedStroke);
            g.setColor(colorScheme.colorSlotIUpper);
            g.drawString(labels[0], cx + 6, (cy + 32 + barGap) + barPad);
            g.drawString(labels[1], cx + 6, (cy + 44 + (barGap << 1)) + barPad);
            g.drawString(labels[2], cx + 6, (cy + 62 + barGap * 3) + barPad);
            g.drawString(labels[3], cx + 6, (cy + 74 + (barGap << 2)) + barPad);
            g.drawString(values[0], cx + xOffset1, (cy + 32 + barGap) + barPad);
            g.drawString(values[1], cx + xOffset1, (cy + 44 + (barGap << 1)) + barPad);
            g.drawString(values[2], cx + xOffset1, (cy + 62 + barGap * 3) + barPad);
            g.drawString(values[3], cx + xOffset1, (cy + 74 + (barGap << 2)) + barPad);
            g.setColor(colorScheme.colorSlotAjUpper);
            g.drawString(barNum, cx + (boxW - gapWidth) / 2, (cy + 92 + barGap * 5) + barPad);
            g.drawString(daysWord, cx + (boxW - daysWidth) / 2, (cy + 104 + barGap * 6) + barPad);
            g.setClip(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
            // Reapplied on every draw while the measurement is shown.
            setCursor(crosshairCursor);
            return;
        }
    }

    /**
     * Draws one series according to its kind code.
     */
    private void drawIndicator(Graphics2D g, Chart chart, ChartSeries series) {

        // Null arguments return before any drawing. Kind codes with no case fall through the
        // switch and draw nothing.
        if (chart == null || series == null) return;
        int kind = series.getKind();
        switch (kind) {
            case 1: {
                // Price series are drawn only while flagged is set; otherwise kind 1 draws
                // nothing.
                if (flagged) {
                    PriceSeries ps = (PriceSeries)series;
                    int t = ps.getChartType();
                    // Every chart type leaves the inner switch with break, so this clip is always
                    // undone by restoreClip after it. A return inside the switch would leave the
                    // clip set on g.
                    setTrackClip(g, ps.getPane());
                    switch (t) {
                        case 1: case 6: case 9: case 11: {
                            drawOhlcBars(g, ps, false,
                                colorFor(ps.getColor(0)),
                                colorFor(ps.getColor(2)),
                                colorFor(ps.getColor(1)),
                                colorFor(ps.getColor(3)));

                            break;
                        } case 2: case 3: case 10: {
                            drawThickLines(g, ps, false,
                                colorFor(ps.getColor(4)),
                                colorFor(ps.getColor(5)),
                                t == 2 || t == 10,
                                ps.getLineStyle());
                            break;
                        } case 4: {
                            drawPolyline(g, ps, false,
                                colorFor(ps.getColor(6)),
                                colorFor(ps.getColor(7))
                            );
                            break;
                        } case 5: {
                            drawColumns(g, ps, false,
                                colorFor(ps.getColor(6)),
                                colorFor(ps.getColor(7)),
                                colorFor(ps.getColor(8)),
                                false);
                            break;
                        } case 7: {
                            drawListBars(g, ps, false, ps.getBars(),
                                colorFor(ps.getColor(4)),
                                colorFor(ps.getColor(5))
                            );
                            break;
                        } case 8: {
                            Color creColor = colorFor(ps.getColor(0));
                            Color plusColor= colorFor(ps.getColor(2));
                            Color nocolor = colorFor(ps.getColor(1));
                            Color minColor = colorFor(ps.getColor(3));
                            // A missing colour skips candle drawing altogether. This break only
                            // leaves the inner switch, so restoreClip below still runs.
                            if (creColor == null || plusColor == null ||
                               nocolor == null || minColor == null) break;

                            // Bars start 2 pixels left of the plot origin and are shifted further
                            // left by scrollOffset.
                            int gx = plotOriginX() - 2 - viewStart;
                            int x = 0;
                            int xadj = 0;
                            // w is half the slot and half is a quarter of it, so the wick sits at
                            // gx + half. With barWidth 10 and zoomLevel above 2: w = 5, half = 2,
                            // x = 1 and xadj = 1. The outline then spans gx - 1 to gx + 5 around a
                            // wick at gx + 2.
                            int w = barSpacing / 2;
                            int half = w / 2;
                            if (this.zoomLevel > 2 ) {
                                x = 1;
                                if (w %2 != 0) xadj = 1;
                            }
                            // When zoom is not 1, the position is accumulated in a float and
                            // truncated at each step, so rounding does not pile up. With barWidth
                            // 8 and zoom 1.3 the step is 10.4. After five bars the offset is 52,
                            // not the 50 that five truncated steps of 10 would give.
                            float tempX = gx;
                            ArrayList list = ps.getBars();
                            // An absent or empty bar list draws nothing. Like the colour check
                            // above, this break still reaches restoreClip.
                            if (list == null || list.size() == 0) break;
                            TradeRecord bar = (TradeRecord)list.get(
                                Math.min(Math.max(0, this.chartTop), list.size() -1));

                            boolean crop = hasData(ps);

                            // The loop stops at the end of the bar list as well as at the end of
                            // the visible window, so a short list draws fewer candles. firstIndex
                            // is used here without the clamp applied above, so it must not be
                            // negative.
                            for (int i = chartTop; i < chartTop + scrollPosition && i < list.size(); i++) {

                                bar = (TradeRecord)list.get(i);

                                // Despite the names, yOpen is the y of the high and yClose is the
                                // y of the low. Each wick runs from one of them to the nearer body
                                // edge.
                                int yOpen   = ps.toY(bar.getHigh());
                                int yClose  = ps.toY(bar.getLow());

                                int yOO = ps.toY(bar.getOpen());
                                int yCC = ps.toY(bar.getClose());

                                float fOO = bar.getOpen();
                                float fCC = bar.getClose();
                                float fPrev = bar.getPrevClose();

                                // outline colour from the move against the previous bar, body fill only for falling bars
                                Color c1, c;
                                // A close equal to the previous close counts as rising, and a
                                // close equal to the open counts as hollow. For example, previous
                                // close 10, open 12 and close 11 give the creColor outline with a
                                // plusColor body.
                                if (fCC >= fPrev && fCC >= fOO) {
                                    c1 = creColor; c = null;
                                } else if (fCC >= fPrev && fCC < fOO) {
                                    c1 = creColor; c = plusColor;
                                } else if (fCC < fPrev && fCC >= fOO) {
                                    c1 = nocolor;  c = null;
                                } else {
                                    c1 = nocolor;  c = minColor;
                                }

                                // The body top is yCC here and yOO in the else branch. The height
                                // is therefore non-negative only while toY gives higher prices a
                                // smaller y, and Graphics draws nothing for a negative height.
                                if (fCC >= fOO) {
                                    if (crop) {
                                        // The series' own mark colour wins over the pane's mark
                                        // colour 0. If both are null, the outline colour chosen
                                        // above stays.
                                        Color ct = markedOutlineColor(ps, i, false);
                                        if (ct == null) ct = ps.getPane().getMarkColor(0, i);
                                        if (ct != null) c1 = ct;
                                    }
                                    g.setColor(c1);
                                    g.drawLine(gx + half, yOpen, gx + half, Math.min(yOO, yCC));
                                    g.drawLine(gx + half, yClose, gx + half, Math.max(yOO, yCC));

                                    // When open and close map to the same y, the candle gets a
                                    // flat tick instead of a body.
                                    if (yOO != yCC) {
                                        // Hollow bodies (c is null) get only the outline.
                                        if (c != null) {
                                            if (crop) {
                                                // Body fills look up markedColor and then pane mark
                                                // colour 1, a slot separate from the outline's.
                                                Color ct = markedColor(ps, i);
                                                if (ct == null) ct = ps.getPane().getMarkColor(1, i);
                                                if (ct != null) c = ct;
                                            }
                                            g.setColor(c);
                                            g.fillRect(gx - xadj, yCC, w + x, yOO - yCC);
                                        }
                                        // The outline is drawn after the fill so that it stays
                                        // visible on top of it.
                                        g.setColor(c1);
                                        g.drawRect(gx - xadj, yCC, w + x, yOO - yCC);
                                    } else {
                                        g.drawLine(gx - xadj, yOO, gx + w + x, yOO);
                                    }
                                } else {
                                    if (crop) {
                                        Color  ct = markedOutlineColor(ps, i, false);
                                        if (ct == null) ct = ps.getPane().getMarkColor(0, i);
                                        if (ct != null) c1 = ct;
                                    }
                                    g.setColor(c1);
                                    g.drawLine(gx + half, yOpen, gx + half, Math.min(yOO, yCC));
                                    g.drawLine(gx + half, yClose, gx + half, Math.max(yOO, yCC));

                                    if (yOO != yCC) {
                                        if (c != null) {
                                            if (crop) {
                                                Color ct = markedColor(ps, i);
                                                if (ct == null) ct = ps.getPane().getMarkColor(1, i);
                                                if (ct != null) c = ct;
                                            }
                                            g.setColor(c);
                                            g.fillRect(gx - xadj, yOO, w + x, yCC - yOO);
                                        }
                                        g.setColor(c1);
                                        g.drawRect(gx - xadj, yOO, w + x, yCC - yOO);
                                    } else {
                                        g.drawLine(gx - xadj, yOO, gx + w + x, yOO);
                                    }
                                }
                                // At zoom 1 the step is exactly barWidth; any other zoom uses the
                                // float position instead.
                                if (this.scale == 1.0F) {
                                    gx += barSpacing;
                                } else {
                                    tempX = tempX + (barSpacing * scale);
                                    gx = (int)tempX;
                                }
                            }
                            break;
                        }
                    }

                    restoreClip(g);
                }
                break;
            } case 2: {
                VolumeIndicator vi = (VolumeIndicator)series;
                // OBV draws from aux values rather than values 0. In two-colour mode both sides
                // use colour 2.
                if (vi.getCategory() == ChartCategory.OBV) {
                    drawHorizontalLine(g, vi, 0, vi.getColor(4));
                    if (vi.isTwoColor()) {
                        drawTwoColorSeries(g, vi, null, vi.getAuxValues(0),
                            vi.getColor(2), vi.getColor(2));
                    } else {
                        drawSeries(g, vi, null, vi.getAuxValues(0),
                            vi.getColor(2));
                    }
                } else if (!vi.isTwoColor()) {
                    // Volume that is neither OBV nor two-colour is drawn as a step line. The
                    // two-colour path also takes the aux data and a third colour.
                    drawStepLine(g, vi);
                } else {
                    drawVolumeSeries(g, vi, null, vi.getAuxValues(0),
                        vi.getColor(0),vi.getColor(1), vi.getAuxData(), vi.getColor(3));
                }
                break;
            } case 3: {
                RsiIndicator rsi = (RsiIndicator) series;
                // A level of exactly 0 is treated as unset, so this path can never draw a level
                // line at zero.
                if (rsi.getFirstLevel() != 0.0F)
                    drawHorizontalLine(g, rsi, rsi.getFirstLevel(),rsi.getColor(1));
                if (rsi.getSecondLevel() != 0.0F)
                    drawHorizontalLine(g, rsi, rsi.getSecondLevel(),rsi.getColor(1));
                drawSeries(g, rsi, rsi.getValues(0), null,rsi.getColor(0));
                break;
            } case 4: {
                AdxIndicator adx = (AdxIndicator) series;

                drawHorizontalLine(g, adx, adx.getLevel(),adx.getColor(3));

                // Mode 0 draws the main line, plus two extra lines when enabled. Any other mode
                // draws only values 0 in colour 4. The level line is drawn in every mode.
                if (adx.getMode() == 0) {
                    drawSeriesAt(g, adx, adx.getValues(0), null, adx.getColor(0), 0);
                    if (adx.showsExtraLines()) {
                        drawSeriesAt(g, adx, adx.getValues(1), null, adx.getColor(1), 1);
                        drawSeriesAt(g, adx, adx.getValues(2), null, adx.getColor(2), 2);
                    }
                } else {
                    drawSeries(g, adx, adx.getValues(0), null,adx.getColor(4));
                }
                break;
            } case 5: {
                // The zero line is drawn before the series so that the series paints over it.
                drawHorizontalLine(g, series, 0, series.getColor(4));

                if (!series.isTwoColor()) {
                    drawSeriesAt(g, series, series.getValues(0), null,series.getColor(0), 0);
                    drawSeriesAt(g, series, series.getValues(1), null,series.getColor(1), 1);
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0), null,
                        series.getColor(2), series.getColor(3));
                }
                break;
            } case 6: {
                MacdIndicator macd = (MacdIndicator) series;

                drawHorizontalLine(g, macd, 0, macd.getColor(4));

                if (!macd.isTwoColor()) {
                    drawSeriesAt(g, macd, macd.getValues(0), null,macd.getColor(0), 0);

                    if (macd.getLineCount() > 1) {
                        drawSeriesAt(g, macd, macd.getValues(1), null,macd.getColor(1), 1);
                    }
                } else {
                    drawTwoColorSeries(g, macd, macd.getValues(0), null,
                        macd.getColor(2), macd.getColor(3));
                }
                break;
            } case 7: {
                drawHorizontalLine(g, series, 0, series.getColor(3));

                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null, series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 8: {
                Stochastic sto = (Stochastic)series;
                // Same rule as RSI: a level of 0 draws no line.
                if (sto.getFirstLevel() != 0.0F)
                    drawHorizontalLine(g, sto, sto.getFirstLevel(),sto.getColor(1));
                if (sto.getSecondLevel() != 0.0F)
                    drawHorizontalLine(g, sto, sto.getSecondLevel(),sto.getColor(1));

                drawSeriesAt(g, sto, sto.getValues(0), null,sto.getColor(0), 0);
                if (sto.getLineCount() > 1) {
                    drawSeriesAt(g, sto, sto.getValues(1), null,sto.getColor(2), 1);
                }
                break;
            } case 9: {
                drawBandSeries(g, series, false);
                break;
            } case 10: {
                drawType10(g, series);
                break;
            } case 11: {
                Envelope en = (Envelope)series;
                // Values, colours and slot arguments pair up out of order. Values 0 use colour 1
                // and slot 2, values 1 use colour 2 and slot 0, and values 2 use colour 0 and slot
                // 1. Each set also carries its matching aux values.
                if (en.showsFirstBand())
                    drawSeriesAt(g, en, en.getValues(0), en.getAuxValues(0),
                        en.getColor(1), 2);
                drawSeriesAt(g, en, en.getValues(1), en.getAuxValues(1),
                    en.getColor(2), 0);
                drawSeriesAt(g, en, en.getValues(2), en.getAuxValues(2),
                    en.getColor(0), 1);
                break;
            } case 12: {
                drawSeriesAt(g, series, series.getValues(0), null,series.getColor(0), 0);
                drawSeriesAt(g, series, series.getValues(1), null,series.getColor(1), 1);
                break;
            } case 13: {
                drawType13(g, series);
                break;
            } case 14: {
                MoneyFlowIndex mfi = (MoneyFlowIndex) series;
                if (mfi.getFirstLevel() != 0.0F)
                    drawHorizontalLine(g, mfi, mfi.getFirstLevel(),mfi.getColor(1));
                if (mfi.getSecondLevel() != 0.0F)
                    drawHorizontalLine(g, mfi, mfi.getSecondLevel(),mfi.getColor(1));

                drawSeries(g, mfi, mfi.getValues(0), null,mfi.getColor(0));
                break;
            } case 15: {
                CciIndicator cci = (CciIndicator) series;

                drawHorizontalLine(g, cci, 0, cci.getColor(3));
                // level lines only when the pane is tall enough
                if (cci.getPane().getHeight() > 80.0F) {
                    drawHorizontalLine(g, cci, cci.getHighLevel(),cci.getColor(3));
                    drawHorizontalLine(g, cci, cci.getLowLevel(),cci.getColor(3));
                }
                if (!cci.isTwoColor()) {
                    drawSeries(g, cci, cci.getValues(0), null,cci.getColor(0));
                } else {
                    drawTwoColorSeries(g, cci, cci.getValues(0), null,
                        cci.getColor(1),cci.getColor(2));
                }
                break;
            } case 16: {
                drawType16(g, series, false);
                break;
            } case 17: {
                // Here the zero line appears only in two-colour mode; kind 51 follows the same
                // rule.
                if (!series.isTwoColor()) {
                    drawSeriesAt(g, series, series.getValues(0), null,series.getColor(0), 0);
                    drawSeriesAt(g, series, series.getValues(1), null,series.getColor(1), 1);
                } else {
                    drawHorizontalLine(g, series, 0, series.getColor(2));
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(0),series.getColor(1));
                }
                break;
            } case 18: {
                drawType18(g, series, false);
                break;
            } case 19: {
                WilliamsRIndicator wr = (WilliamsRIndicator) series;
                if (wr.getFirstLevel() != 0.0F)
                    drawHorizontalLine(g, wr, wr.getFirstLevel(),wr.getColor(1));
                if (wr.getSecondLevel() != 0.0F)
                    drawHorizontalLine(g, wr, wr.getSecondLevel(),wr.getColor(1));

                drawSeries(g, wr, wr.getValues(0), null,wr.getColor(0));
                break;
            } case 20: {
                // This kind plots only the aux values, not values 0.
                drawSeries(g, series, null,series.getAuxValues(0),series.getColor(0));
                break;
            } case 21: {
                drawSeriesAt(g, series, series.getValues(0), null,series.getColor(0), 0);
                drawSeriesAt(g, series, series.getValues(1), null,series.getColor(1), 1);
                drawSeriesAt(g, series, series.getValues(2), null,series.getColor(2), 2);
                break;
            } case 22: {
                AroonIndicator ar = (AroonIndicator) series;

                if (ar.getMode() == 0) {
                    drawSeriesAt(g, ar, ar.getValues(0), null,ar.getColor(0), 0);
                    drawSeriesAt(g, ar, ar.getValues(1), null,ar.getColor(1), 1);
                } else {
                    drawHorizontalLine(g, ar, 0, ar.getColor(3));
                    if (!ar.isTwoColor()) {
                        drawSeries(g, ar, ar.getValues(0), null,ar.getColor(2));
                    } else {
                        drawTwoColorSeries(g, ar, ar.getValues(0), null,
                            ar.getColor(0),ar.getColor(1));
                    }
                }
                break;
            } case 23: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 24: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 25: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 26: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 27: {
                ChaikinIndicator ch = (ChaikinIndicator) series;

                // Mode 1 omits the zero line.
                if (ch.getMode() != 1) {
                    drawHorizontalLine(g, ch, 0, ch.getColor(1));
                }
                if (!ch.isTwoColor()) {
                    drawSeries(g, ch, ch.getValues(0), null,ch.getColor(0));
                } else {
                    drawTwoColorSeries(g, ch, ch.getValues(0),null,
                        ch.getColor(2),ch.getColor(3));
                }
                break;
            } case 28: {
                float[] data = series.getValues(0);
                Color color  = series.getColor(0);

                if (data != null) {
                    int     i;
                    int     first = series.getStartIndex();
                    // Points sit a quarter slot in from the slot's left edge; with barWidth 8 that
                    // is 2 pixels.
                    int     x = plotOriginX() - 2 - viewStart + barSpacing / 4;
                    int     w;
                    int     w2;

                    g.setColor(color);
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                    float   xx = x;

                    // The clip is set and undone under the same clip-mode test, so both checks
                    // must change together.
                    if (series.getPane().getClipMode() ==1)
                        setTrackClip(g, series.getPane());

                    g.setColor(color);
                    // The dot diameter is 2 plus the point size. With point size 3, w = 5 and w2 =
                    // 2, so the circle spans x - 2 to x + 3.
                    w2 = (w = 2 + series.getPointSize()) / 2;

                    boolean crop = hasData(series);

                    for (i = chartTop ; i < chartTop + scrollPosition; i++) {
                        // Float.MIN_VALUE marks a missing value
                        double  value = Float.MIN_VALUE;
                        // Indices past the end of the data keep the missing marker, so the loop
                        // does not need a bound on data.length.
                        if (data != null  &&  i < data.length) value = data[i];
                        // toY is called for missing values too. The resulting y is only used when
                        // the point is actually drawn.
                        int y = series.toY(value);
                        // The value is widened to double, but a float equal to Float.MIN_VALUE
                        // still compares equal after widening. So missing points of either sign
                        // are skipped, as are indices before getStartIndex.
                        if (i >= first &&  Math.abs(value) != Float.MIN_VALUE) {
                            // A per-bar colour, where present, replaces the series colour, and a
                            // null per-bar colour falls back to it. A marked colour then overrides
                            // both.
                            if (series.hasBarColors()) {
                                Color fc = series.getBarColor(i);
                                if (fc != null) {
                                    g.setColor(fc);
                                } else {
                                    g.setColor(color);
                                }
                            }
                            Color fc;
                            if (crop && (fc = markedColor(series, i)) != null) {
                                g.setColor(fc);
                            }
                            g.fillArc(x - w2, y - w2, w,w, 0, 360);
                        }
                        if (scale == 1.0F) {
                            x += barSpacing;
                        } else {
                            xx = xx + (barSpacing * scale);
                            x = (int)xx;
                        }
                    }
                    if (series.getPane().getClipMode() ==1)
                        restoreClip(g);

                    // Antialiasing is switched off afterwards rather than restored, so later
                    // drawing sees it off whatever it was before.
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
                }
                break;
            } case 29: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 30: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 31: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 32: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 33: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 34: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0), null,series.getColor(1),series.getColor(2));
                }
                break;
            } case 35: {
                UltimateOscillator uo = (UltimateOscillator) series;
                if ( uo.getFirstLevel() != 0.0F )
                    drawHorizontalLine(g, uo, uo.getFirstLevel(),uo.getColor(1));
                if ( uo.getSecondLevel() != 0.0F )
                    drawHorizontalLine(g, uo, uo.getSecondLevel(),uo.getColor(1));

                drawSeries(g, uo, uo.getValues(0), null,uo.getColor(0));
                break;
            } case 36: {
                drawHorizontalLine(g, series, 0, series.getColor(1));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(2),series.getColor(3));
                }
                break;
            } case 37: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 38: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 39: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 40: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 41: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 42: {
                drawType42(g, series, false);
                break;
            } case 43: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 44: {
                drawType44(g, series, false);
                break;
            } case 45: {
                CmoIndicator cmo = (CmoIndicator) series;
                if (cmo.getFirstLevel() != 0.0F)
                    drawHorizontalLine(g, cmo, cmo.getFirstLevel(),cmo.getColor(1));
                if (cmo.getSecondLevel() != 0.0F)
                    drawHorizontalLine(g, cmo, cmo.getSecondLevel(),cmo.getColor(1));

                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 46: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 47: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 48: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 49: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 50: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 51: {
                if (!series.isTwoColor()) {
                    drawSeriesAt(g, series, series.getValues(0), null,series.getColor(0), 0);
                    drawSeriesAt(g, series, series.getValues(1), null,series.getColor(1), 1);
                } else {
                    drawHorizontalLine(g, series, 0, series.getColor(2));
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(0),series.getColor(1));
                }
                break;
            } case 52: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 53: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 54: {
                PivotPoints pp = (PivotPoints) series;
                boolean[]   show = pp.getVisibleLevels();
                String[]  name = pp.getLevelNames();
                // Pivot points are drawn only when there are exactly seven level names. The
                // visibility array must then hold at least seven entries.
                if (name != null && 7 == name.length) {
                    for (int i = 0; i < 7; i++) {
                        if (show[i]) {
                            float[] data = pp.getValues(i);
                            Color color  = pp.getColor(i);
                            String  title = name[i];
                            boolean text = pp.showsNames();
                            if (data != null) {

                                int       i2;
                                int       lineX = 0;
                                int       prevX = 0;
                                int       y2 = 0;
                                int       x = plotOriginX() - 2 - viewStart + barSpacing / 4;
                                g.setColor(color);
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);

                                double  price = 0;
                                double  prevPrice = 0;
                                float     xx = x;

                                if (pp.getPane().getClipMode() ==1)
                                    setTrackClip(g, pp.getPane());

                                Stroke ps = g.getStroke();
                                // The stroke is saved here and restored below, but the font stays
                                // boldFont2 after this case.
                                g.setFont(sansBoldFont10);
                                g.setStroke(pp.getStroke());

                                // On the first pass prevX and y2 are still 0, so no segment is
                                // closed. A level whose y is 0 or less never closes a segment or
                                // gets a label.
                                for (i2 = chartTop ; i2 < chartTop + scrollPosition; i2++) {
                                    // Bars past the end of the data count as missing.
                                    price = Float.MIN_VALUE;
                                    if (data != null  &&  i2 < data.length) price = data[i2];
                                    int y1 = pp.toY(price);

                                    // the level changed: close the segment drawn so far
                                    if (prevX > 0  &&  y2 > 0  &&  y2 != y1) {
                                        int titleX = lineX;
                                        // The finished segment runs from lineX to the current x,
                                        // at the previous level's y.
                                        g.drawLine(lineX, y2, x, y2);
                                        // Label mode 2 puts the price at the segment start and
                                        // right-aligns the title to the segment end. Mode 3
                                        // right-aligns the price and keeps the title at the start.
                                        // Other modes print no price.
                                        if (pp.getPriceLabelMode() == 2 || pp.getPriceLabelMode() == 3) {
                                            if (pp.getPriceLabelMode() == 2) titleX = x - UiUtils.stringWidth(title, sansBoldFont10);
                                            // The precision is spliced into the pattern:
                                            // decimalPlaces 2 gives "%,.2f", so 1234.5 prints as
                                            // 1,234.50 with the default locale's grouping. The
                                            // label uses prevPrice because price already holds the
                                            // new level.
                                            String price2 = String.format("%,.*f".replace("*", String.format("%d", lineWidth)), prevPrice);
                                            if (pp.getPriceLabelMode() == 2)
                                                g.drawString(price2,
                                                    lineX, y2 -3);
                                            else
                                                g.drawString(price2,
                                                    x - UiUtils.stringWidth(price2, sansBoldFont10), y2 -3);
                                        }
                                        if (text) g.drawString(title, titleX, y2 -3);
                                        // The next segment starts where this one ended.
                                        lineX = x;
                                    }
                                    prevX = x;
                                    y2 = y1;
                                    prevPrice = price;
                                    // A segment starts at the first bar with a real price, so
                                    // leading missing values leave no line.
                                    if (lineX == 0  &&  price != Float.MIN_VALUE) lineX = x;

                                    if (scale == 1.0F) {
                                        x += barSpacing;
                                    } else {
                                        xx = xx + (barSpacing * scale);
                                        x = (int)xx;
                                    }
                                }
                                // the last segment runs to the right edge of the plot
                                if (prevX > 0  &&  y2 > 0) {
                                    int titleX = lineX;
                                    // The last level runs to the plot's right edge. With
                                    // panelWidth 800 and rightMargin 65, that is x = 729.
                                    g.drawLine(lineX, y2, dragStartY - rightMargin - 6, y2);
                                    if (pp.getPriceLabelMode() == 2 || pp.getPriceLabelMode() == 3) {
                                        if (pp.getPriceLabelMode() == 2) titleX = dragStartY - rightMargin - 6- UiUtils.stringWidth(title, sansBoldFont10);
                                        String price2 = String.format("%,.*f".replace("*", String.format("%d", lineWidth)), price);
                                        if (pp.getPriceLabelMode() == 2)
                                            g.drawString(price2, lineX,y2-3);
                                        else
                                            g.drawString(price2,
                                                dragStartY - rightMargin - 6- UiUtils.stringWidth(price2, sansBoldFont10), y2-3);

                                    } else if (pp.alignsNameRight()) {
                                        titleX = dragStartY - rightMargin - 6- UiUtils.stringWidth(title, sansBoldFont10);
                                    }
                                    if (text) g.drawString(title,titleX, y2-3);
                                }

                                if (pp.getPane().getClipMode() ==1)
                                    restoreClip(g);
                                // This puts back the stroke saved before the loop, so the level's
                                // stroke does not leak to later series.
                                g.setStroke(ps);
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_OFF);
                            }
                        }
                    }
                }
                break;
            } case 55: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 56: {
                drawType56(g, series, false);
                break;
            } case 57: {
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    // Both sides use colour 0.
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(0),series.getColor(0));
                }
                break;
            } case 58: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 59: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 60: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 108: {
                // six lines: the first three share colour 0, the rest colour 1
                for (int i = 0; i < 6;i++) {
                    int ci = i < 3 ? 0 : 1;
                    drawSeries(g, series, series.getValues(i), null,series.getColor(ci));
                }
                break;
            } case 61: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 62: {
                // Kinds 62, 63 and 88 reuse kind 13's drawing.
                drawType13(g, series);
                break;
            } case 63: {
                drawType13(g, series);
                break;
            } case 64: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isTwoColor()) {
                    drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                } else {
                    drawTwoColorSeries(g, series, series.getValues(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 66: {
                drawType66(g, series, false);
                break;
            } case 67: {
                ChoppinessIndicator choppinessIndicator = (ChoppinessIndicator)series;
                drawHorizontalLine(g, choppinessIndicator, 0, choppinessIndicator.getColor(1));
                // Same pane-height threshold of 80 as kind 15.
                if (choppinessIndicator.getPane().getHeight() > 80.0F) {
                    drawHorizontalLine(g, choppinessIndicator, choppinessIndicator.getHighLevel(),choppinessIndicator.getColor(1));
                    drawHorizontalLine(g, choppinessIndicator, choppinessIndicator.getLowLevel(),choppinessIndicator.getColor(1));
                }
                drawSeries(g, choppinessIndicator, choppinessIndicator.getValues(0), null,choppinessIndicator.getColor(0));
                break;
            } case 68: {
                drawType68(g, series);
                break;
            } case 69: {
                drawType69(g, series);
                break;
            } case 70: {
                drawType70(g, series);
                break;
            } case 71: {
                drawSeries(g, series, series.getValues(0), null,series.getColor(0));
                break;
            } case 72: {
                drawType72(g, series);
                break;
            } case 73: {
                drawType73(g, series);
                break;
            } case 74: {
                drawType74(g, series);
                break;
            } case 75: {
                drawType75(g, series);
                break;
            } case 76: {
                drawType76(g, series, false);
                break;
            } case 77: {
                drawType77(g, series);
                break;
            } case 78: {
                drawType78(g, series);
                break;
            } case 79: {
                drawType79(g, series);
                break;
            } case 80: {
                drawType80(g, series);
                break;
            } case 81: {
                drawType81(g, series);
                break;
            } case 82: {
                drawType82(g, series);
                break;
            } case 83: {
                drawType83(g, series);
                break;
            } case 84: {
                drawType84(g, series);
                break;
            } case 85: {
                drawType85(g, series);
                break;
            } case 86: {
                drawType86(g, series);
                break;
            } case 87: {
                drawType87(g, series);
                break;
            } case 88: {
                drawType13(g, series);
                break;
            } case 89: {
                drawType89(g, series);
                break;
            } case 90: {
                drawType90(g, series);
                break;
            } case 91: {
                drawType91(g, series);
                break;
            } case 92: {
                drawType92(g, series);
                break;
            } case 93: {
                drawType93(g, series);
                break;
            } case 94: {
                drawType94(g, series);
                break;
            } case 95: {
                drawType95(g, series);
                break;
            } case 96: {
                drawType96(g, series);
                break;
            } case 99: {
                drawType99(g, series);
                break;
            } case 101: {
                drawType101(g, series);
                break;
            } case 103: {
                drawType103(g, series);
                break;
            } case 104: {
                drawType104(g, series);
                break;
            } case 105: {
                drawType105(g, series);
                break;
            } case 106: {
                drawType106(g, series);
                break;
            } case 107: {
                drawType107(g, series);
                break;
            } case 109: {
                drawType109(g, series);
                break;
            } case 110: {
                drawType110(g, series);
                break;
            } case 111: {
                drawType111(g, series);
                break;
            } case 112: {
                drawType112(g, series);
                break;
            } case 113: {
                drawType113(g, series);
                break;
            } case 114: {
                drawType114(g, series);
                break;
            } case 115: {
                drawType115(g, series);
                break;
            } case 116: {
                drawType116(g, series);
                break;
            } case 117: {
                drawType117(g, series);
                break;
            } case 118: {
                drawType118(g, series, false);
                break;
            } case 119: {
                drawType119(g, series);
                break;
            } case 120: {
                drawType120(g, series);
                break;
            } case 121: {
                drawType121(g, series);
                break;
            }
        }
    }

    private void drawOhlcBars(Graphics2D gr, ChartSeries ser,
							  boolean perc, Color upCol, Color downCol,
							  Color bodyCol, Color wickCol)
	{
		if (upCol == null || downCol == null || bodyCol == null || wickCol == null)
			return;
		int x = getPlotLeft() - 2 - viewStart;
		int zoomInc = 0;
		int oddInc = 0;
		// With barWidth 8: halfBar 4 and centerOffset 2, so the vertical stroke runs two pixels
		// into the four-pixel body.
		int halfBar = barSpacing / 2;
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
		TradeRecord first = (TradeRecord) vals.get(Math.min(Math.max(0, chartTop), vals.size() - 1));
		float initialVal = first.finalCapital;
		int wickRefType = 0;
		if (ser instanceof PriceSeries)
			wickRefType = ((PriceSeries) ser).priceSource;
		// Per-bar colour lookups happen only when hasData holds for the series.
		boolean dynamicOverride = hasData(ser);
		for (int idx = chartTop;
			 idx < chartTop + scrollPosition && idx < vals.size();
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
			if (scale == 1f)
				x += barSpacing;
			else
				x = (int) (dexPlus += barSpacing * scale);
		}
	}

    private void drawThickLines(Graphics2D gr, ChartSeries ser,
								boolean perc, Color upCol, Color downCol,
								boolean drawLeftNub, int lineWidth)
	{
		if (upCol == null || downCol == null)
			return;
		int x = getPlotLeft() - 2 - viewStart;
		int halfBar = barSpacing / 2;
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
		TradeRecord first = (TradeRecord) vals.get(Math.min(Math.max(0, chartTop), vals.size() - 1));
		float initialVal = first.finalCapital;
		int wickRefType = 0;
		if (ser instanceof PriceSeries)
			wickRefType = ((PriceSeries) ser).priceSource;
		boolean dynamicOverride = hasData(ser);
		for (int idx = chartTop;
			 idx < chartTop + scrollPosition && idx < vals.size();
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
			if (scale == 1f)
				x += barSpacing;
			else
				x = (int) (dexPlus += barSpacing * scale);
		}
		gr.setStroke(old);
	}

    private void drawPolyline(Graphics2D gr, ChartSeries ser,
							  boolean perc, Color upCol, Color downCol)
	{
		if (upCol == null || downCol == null)
			return;
		int prevLeftX = 0, prevTopY = 0;
		int x = getPlotLeft() - 2 - viewStart + barSpacing / 4;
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
		int endIdx = chartTop + scrollPosition;
		int numPoints = endIdx - chartTop, curPoint = 0;
		// a single color allows drawing everything as one polyline
		if (upCol.equals(downCol) && numPoints > 0)
		{
			xPoints = new int[numPoints + 1];
			yPoints = new int[numPoints + 1];
		}
		TradeRecord first = (TradeRecord) vals.get(Math.min(Math.max(0, chartTop), vals.size() - 1));
		float initialVal = first.finalCapital;
		int wickRefType = 0;
		if (ser instanceof PriceSeries)
			wickRefType = ((PriceSeries) ser).priceSource;
		boolean dynamicOverride = hasData(ser);
		for (int idx = chartTop;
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
			if (scale == 1f)
				x += barSpacing;
			else
				x = (int) (dexPlus += barSpacing * scale);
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
		int x = getPlotLeft() - 2 - viewStart + barSpacing / 4;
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
		TradeRecord first = (TradeRecord) vals.get(Math.min(Math.max(0, chartTop), vals.size() - 1));
		float initialVal = first.finalCapital;
		for (int idx = chartTop;
			 idx < chartTop + scrollPosition && idx < vals.size();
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
				int curBarWidth = barSpacing;
				// Above zoom 1 one extra column is filled so fractional steps leave no gap between
				// neighbouring fills.
				if (scale > 1f)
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
			if (scale == 1f)
				x += barSpacing;
			else
				x = (int) (dexPlus += barSpacing * scale);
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
		int x = getPlotLeft() - 2 - viewStart + barSpacing / 4;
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
		for (int idx = chartTop;
			 idx < chartTop + scrollPosition; idx++)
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
				if (idx == chartTop || idx == chartTop + scrollPosition - 1)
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
			if (scale == 1f)
				x += barSpacing;
			else
				x = (int) (dexPlus += barSpacing * scale);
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
		int x = getPlotLeft() + barSpacing / 2;
		int prevX = getPlotLeft() - barSpacing / 2;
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
		for (int idx = chartTop;
			 idx < chartTop + scrollPosition &&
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
				if (scale == 1f)
					x += barSpacing;
				else
					x = (int) (dexPlus += barSpacing * scale);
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

    /** Renders data from OBV indicator, either its lines or its filled band. */
  private void drawObvIndex(Graphics2D g, ChartSeries series, boolean background) {
    ObvIndicator p = (ObvIndicator)series;
    if (!background) {
      boolean[] visible = p.getVisibleLines();
      float[][] lines = p.getLines();
      float[][] bands = p.bands;
      // When either lines or bands is null, no line is drawn at all.
      if (lines != null && bands != null) {
        for (int i = 0; i < lines.length; i++) {
          if (visible[i]) {
            // Las líneas 2 y 3 llevan su propia banda.
            float[] band = null;
            if (bands != null) {
              if (i == 2) {
                band = bands[0];
              } else if (i == 3) {
                band = bands[1];
              }
            }
            // visible is indexed like lines, so it must be at least as long.
            drawSeriesWithBand(g, p, lines[i], null, p.getColor(i), i, band);
          }
        }
        return;
      }
      return;
    }
    if (p.fillBands) {
      // Rellena la banda.
      Color fillColor = p.getColor(5);
      drawBand(g, p, 2, 3, fillColor, p.bands);
      return;
    }
  }

    /** Renders the ranges of a series as boxes, filled or outlined. */
  private void drawRangeBoxes(Graphics2D g, ChartSeries series, boolean filled) {
    float[][] ranges;
    if ((ranges = series.getLines()) == null) {
      return;
    }
    int top = (int)series.getChart().top;
    int height = (int)series.getChart().height;
    Stroke lastStroke = g.getStroke();
    selectionRect = g.getClipBounds();
    g.setStroke(series.getStroke());
    // The clip starts 7 px below the chart top and reaches half a bar past chartWidth, so the
    // right edge of the last box stays visible.
    g.setClip(0, top + 7, dragEndX + barSpacing / 2, height);
    int startIndex = 0;
    // Float.MIN_VALUE marks "no box open yet", so the first pass starts a box without drawing one.
    float lastUpper = Float.MIN_VALUE;
    float lastLower = Float.MIN_VALUE;
    if (filled) {
      g.setColor(series.getColor(1));
    } else {
      g.setColor(series.getColor(0));
    }
    // Starts one bar before the first visible bar, clamped at 0, so a box that began off-screen
    // gets its left edge at that bar rather than at the first visible one.
    for (int index = Math.max(chartTop - 1, 0); index <= chartTop + scrollPosition; index++) {
      int isLast;
      // On the closing pass (index equal to firstIndex + visibleCount) the condition
      // short-circuits before reading ranges, so that index is never read from the arrays; the
      // pass only closes the box still open.
      if ((isLast = index == chartTop + scrollPosition ? 1 : 0) != 0
          || ranges[0][index] != lastUpper || ranges[1][index] != lastLower) {
        // Cierra la caja anterior cuando cambia el rango.
        if (lastUpper != Float.MIN_VALUE && lastLower != Float.MIN_VALUE) {
          int x1 = xForIndex(startIndex) - barSpacing / 2 - 1;
          int x2 = xForIndex(index) - barSpacing / 2 - 1;
          int y1 = series.valueToY(lastUpper);
          int y2 = series.valueToY(lastLower);
          // The final box is widened by one bar so it also covers the last bar, unless index is
          // already past the end of the data.
          if (isLast != 0 && index < ranges[0].length) {
            x2 += barSpacing;
          }
          if (filled) {
            g.fillRect(x1, Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
          } else {
            g.drawRect(x1, Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
          }
        }
        startIndex = index;
        // On the closing pass there is no bar to read, so the last upper and lower values are
        // kept.
        if (isLast == 0) {
          lastUpper = ranges[0][index];
          lastLower = ranges[1][index];
        }
      }
    }
    g.setStroke(lastStroke);
    restoreClip(g);
  }

    /** Renders data from NDX indicator. */
  private void drawNdxIndex(Graphics2D g, ChartSeries series) {
    RwiIndicator p = (RwiIndicator)series;
    // Histogram display ignores mode: it draws values 2 in two colors over a zero base and
    // returns.
    if (p.isHistogram()) { // Si se debe trazar la señal y la base.
      // Traza la base
      drawHorizontalLine(g, p, 0.0, p.getColor(3));
      // Traza la señal.
      drawSeries(g, p, p.getValues(2), null,
        p.getColor(0), p.getColor(1));
      return;
    }
    // Mode 0 draws values 0 and 1. Modes 1 to 3 draw one series each. Any other mode draws
    // nothing.
    if (p.mode == 0) {
      drawSeriesAt(g, p, p.getValues(0), null,
        p.getColor(0), 0);
      // Traza la señal.
      drawSeriesAt(g, p, p.getValues(1), null,
        p.getColor(1), 1);
    } else if (p.mode
        == 1) {
      // Traza la señal.
      drawSeries(g, p, p.getValues(2), null,
        p.getColor(2));
    } else if (p.mode
        == 2) {
      // Traza la señal.
      drawSeries(g, p, p.getValues(0), null,
        p.getColor(0));
    } else if (p.mode
        == 3) {
      // Traza la señal.
      drawSeries(g, p, p.getValues(1), null,
        p.getColor(1));
    }
  }

    /** Renders boxes and labels around the bars of detected patterns. */
  private void drawPatternIndex(Graphics2D g, ChartSeries series) {
    // Pattern boxes are drawn only for chart types 1, 6 and 8.
    if (periodMultiplier != 1 && periodMultiplier != 6 && periodMultiplier != 8) {
      return;
    }
    PatternIndicator p = (PatternIndicator)series;
    float[][] patterns = p.getLines();
    ArrayList bars = p.getChart().bars;
    if (patterns != null && bars != null) {
      Stroke lastStroke = g.getStroke();
      applyChartClip(g, p.getChart(), false);
      g.setStroke(p.getStroke());
      g.setColor(p.getColor(0));
      g.setFont(sansFont9);
      for (int index = chartTop; index < chartTop + scrollPosition; index++) {
        int pattern;
        if ((pattern = (int)patterns[0][index]) != 0) {
          int startIndex = index;
          int highY;
          int lowY;
          int width;
          // Codes 14 and 15 span three bars; 4 to 7, 12 and 13 span two; all others span one. The
          // box starts at the earliest bar. The bars at index - 1 and index - 2 are read, so these
          // codes must not appear at the first bars.
          if (pattern != 14 && pattern != 15) {
            if (pattern != 4 && pattern != 5 && pattern != 6 && pattern != 7
                && pattern != 12 && pattern != 13) {
              // Patrón de una barra.
              TradeRecord bar = (TradeRecord)bars.get(index);
              highY = p.valueToY(bar.high);
              lowY = p.valueToY(bar.low);
              width = barSpacing + 2;
            } else {
              // Patrón de dos barras.
              TradeRecord bar = (TradeRecord)bars.get(index);
              TradeRecord previous = (TradeRecord)bars.get(index - 1);
              highY = p.valueToY(Math.max(bar.high, previous.high));
              lowY = p.valueToY(Math.min(bar.low, previous.low));
              // The width covers the bars plus 2 px. With barWidth 8 that is 10, 18 or 26 px.
              width = (barSpacing << 1) + 2;
              startIndex--;
            }
          } else {
            // Patrón de tres barras.
            TradeRecord bar = (TradeRecord)bars.get(index);
            TradeRecord previous = (TradeRecord)bars.get(index - 1);
            TradeRecord first = (TradeRecord)bars.get(index - 2);
            float high = Math.max(bar.high, previous.high);
            highY = p.valueToY(Math.max(high, first.high));
            float low = Math.min(bar.low, previous.low);
            lowY = p.valueToY(Math.min(low, first.low));
            width = barSpacing * 3 + 2;
            startIndex -= 2;
          }
          // A y of 0 from valueToY skips the box.
          if (highY != 0.0F && lowY != 0.0F) {
            int x = xForIndex(startIndex) - barSpacing / 2 - 1;
            int y = Math.min(highY, lowY) - 3;
            int height = Math.abs(highY - lowY) + 6;
            // For bars 7 px wide or narrower, the box moves one more pixel left.
            if (barSpacing <= 7) {
              x--;
            }
            g.drawRect(x, y, width, height);
            if (p.showLabels) {
              // Codes outside patternNames get an empty label.
              String label = pattern >= 0 && pattern < p.patternNames.length
                  ? p.patternNames[pattern] : "";
              int labelWidth = UiUtils.stringWidth(label, sansFont9);
              // The label is centered below the box, 14 px plus patternLabelPad under its bottom
              // edge.
              g.drawString(label, x + width / 2 - labelWidth / 2,
                  y + height + 14 + barOffset);
            }
          }
        }
      }
      g.setStroke(lastStroke);
      restoreClip(g);
      return;
    }
  }

    /** Draws the series as a stepped line. */
  private void drawPolygon(Graphics2D g, ChartSeries series) {
    Color color = series.getColor(0);
    float[] yValues;
    if ((yValues = series.getValues(0)) == null) {
      return;
    }
    int prevX = 0;
    int lastX = 0;
    int prevY = 0;
    int x = computeBaseY() - 2 - viewStart + barSpacing / 4;
    g.setColor(color);
    // Antialiasing is switched on here and set to off at the end; the previous hint is not saved.
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // Los valores inválidos toman el último valor válido.
    double lastValue = 1.401298464324817e-45;
    float myX = x;
    if (series.getChart().getClipMode() == 1) {
      applyChartClip(g, series.getChart(), false);
    }
    Stroke lastStroke = g.getStroke();
    g.setStroke(series.getStroke());
    // This loop runs mouseX bars from firstIndex, not visibleCount bars.
    int index2 = chartTop + chartLeft;
    for (int i = chartTop; i < index2; i++) {
      double value = 1.401298464324817e-45;
      if (i < yValues.length) {
        value = yValues[i];
      }
      if (value == 1.401298464324817e-45) {
        value = lastValue;
      } else {
        lastValue = value;
      }
      int indexY = series.valueToY(value);
      // Traza el segmento horizontal cuando cambia el valor.
      if (lastX > 0 && prevY > 0 && prevY != indexY) {
        g.drawLine(prevX, prevY, x, prevY);
        prevX = x;
      }
      lastX = x;
      prevY = indexY;
      // The first run begins at the first bar that has a valid value.
      if (prevX == 0 && value != 1.401298464324817e-45) {
        prevX = x;
      }
      // At zoom 1 the x step stays an integer. Otherwise the float position myX is accumulated and
      // then truncated, so rounding does not build up. Example: barWidth 8 and zoom 1.3 give steps
      // of 10.4, so myX is 10.4, 20.8, 31.2, 41.6 and x is 10, 20, 31, 41.
      if (scale == 1.0F) {
        x += barSpacing;
      } else {
        x = (int)(myX += barSpacing * scale);
      }
    }
    // The last level is extended to the right edge of the plot, 6 px short of the right margin.
    if (lastX > 0 && prevY > 0) {
      g.drawLine(prevX, prevY, dragStartY - rightMargin - 6, prevY);
    }
    if (series.getChart().getClipMode() == 1) {
      restoreClip(g);
    }
    g.setStroke(lastStroke);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
      RenderingHints.VALUE_ANTIALIAS_OFF);
  }

    /** Renders data from highlights indicator. */
  private void drawHigherLowerIndex(Graphics2D g, ChartSeries series) {
    // Traza la señal
    drawSeries(g, series, null, series.getSecondaryValues(0), series.getColor(0));
  }

    /** Renders data from candles indicator. */
  private void drawCandlesIndex(Graphics2D g, ChartSeries series) {
    // Traza la señal
    drawSeries(g, series, series.getValues(0), null, series.getColor(0));
  }

    /** Renders data from hlc bars indicator. */
  private void drawHlcBarsIndex(Graphics2D g, ChartSeries series) {
    // Traza la señal
    drawSeries(g, series, series.getValues(0), null, series.getColor(0));
  }

    /** Renders data from ohlc bars indicator. */
  private void drawOhlcBarsIndex(Graphics2D g, ChartSeries series) {
    // Traza la señal
    drawSeries(g, series, series.getValues(0), null, series.getColor(0));
  }

    /** Renders data from comparison indicator and its legend. */
  private void drawComparisonIndex(Graphics2D g, ChartSeries series, boolean columnsOnly) {
    ComparisonIndicator difference = (ComparisonIndicator)series;
    int k = difference.style;
    // With columnsOnly, only style 5 is drawn. The legend is drawn in that pass as well.
    if (columnsOnly && k != 5) { // 1- Verifies the visibility condition.
      return;
    }
    // 2- Rescues the list of symbols.
    ArrayList symbols;
    // 3- Verifies that the list of symbols exists and it is not empty.
    if ((symbols = difference.getSymbols()) != null && symbols.size() > 0) {
      // 4- Retrieves the baseline.
      drawHorizontalLine(g, difference, 0.0, difference.getReference().baseline);
      // 5- Loops for the symbols.
      for (int i = 0; i < symbols.size(); i++) {
        // Each symbol is selected with setData before its own draw call.
        difference.setData((String)symbols.get(i));
        // 6- Rescues the current color.
        Color currentColor;
        // Colors follow symbol position. A symbol without a color is skipped both here and in the
        // legend.
        if ((currentColor = difference.getColor(i)) != null) {
          // 7- Draws the symbol with the chosen style.
          if (k != 1 && k != 6) {
            if (k != 2 && k != 3) {
              if (k == 4) {
                drawPolyline(g, difference, true, currentColor, currentColor);
              } else if (k == 5) {
                drawColumns(g, difference, true, currentColor, currentColor,
                  currentColor, columnsOnly);
              } else if (k == 7) {
                drawListBars(g, difference, true,
                  difference.getAlternateColor(), currentColor, currentColor);
              }
            } else {
              drawThickLines(g, difference, true, currentColor,
                currentColor, k == 2, difference.lineThickness);
            }
          } else {
            Color barColor = currentColor;
            if (difference.getReference() != null) {
              barColor = difference.getReference().color;
            }
            drawOhlcBars(g, difference, true, currentColor, barColor, currentColor,
              currentColor);
          }
        }
      }
      // 8- Calculates the initial position.
      int x = 5;
      int y = (int)difference.getChart().top + 9;
      // 9- Traces the rectangle to draw the legend.
      Shape clip = g.getClip();
      // The legend is clipped to a 22 px strip 9 px below the chart top, left of the scale.
      // Entries past that width are cut off.
      g.setClip(0, y, // x, y
        dragStartY - rightMargin - 5, // w
        22); // h
      g.setFont(sansFont9);
      // 10- Draws the legend for each symbol.
      for (int i = 0; i < symbols.size(); i++) {
        // 11- Retrieves the symbol and the current color
        String symbol = (String)symbols.get(i);
        Color c = difference.getColor(i);
        if (symbol != null && c != null) {
          // 12- Draws the backing colored rectangle.
          g.setColor(colorScheme.legendBackground);
          g.fillRect(x, y + 5,
              UiUtils.stringWidth(symbol, sansFont9) + 28,
              18);
          // 13- Draws the stroke of color used by the graph.
          g.setColor(c);
          g.fillRect(x + 3, y + 12, 15, 2);
          // 14- Draws the name of the symbol.
          g.setColor(colorScheme.legendForeground);
          g.drawString(symbol,
              x + 23, y + 17 + headerPad);
          // Each entry advances by its text width plus 31 px: a 28 px backing box and a 3 px gap.
          x += 31 + UiUtils.stringWidth(symbol, sansFont9);
        }
      }
      g.setClip(clip);
      return;
    }
  }

    /** Renders data from momentum indicator. */
  private void drawMomentumIndex(Graphics2D g, ChartSeries series) {
    Momentum p = (Momentum)series;
    // Traza el mínimo si se registra
    if (p.lowerLevel != 0.0F) {
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(1));
    }
    // Traza el máximo si se registra
    if (p.upperLevel != 0.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(1));
    }
    // Traza la señal
    drawSeries(g, p, p.getValues(0), null, p.getColor(0));
  }

    /** Renders data from demarker indicator. */
  private void drawDeMarkerIndex(Graphics2D g, ChartSeries series) {
    DeMarkerIndicator p;
    Chart panel;
    // Nothing is drawn when the series has no chart.
    if ((panel = (p = (DeMarkerIndicator)series).getChart()) == null) {
      return;
    }
    // Traza el mínimo si se registra
    if (p.lowerLevel != 0.0F) {
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(1));
    }
    // Traza el máximo si se registra
    if (p.upperLevel != 0.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(1));
    }
    // The chart's high and low levels get 3 px ticks at the scale edge, with values written 7 px
    // inside the margin.
    double ph = panel.highLevel;
    double pl = panel.lowLevel;
    int hy = panel.valueToY(ph);
    int ly = panel.valueToY(pl);
    // Traza las marcas en la escala.
    g.setColor(colorScheme.axisColor);
    g.drawLine(dragStartY - rightMargin, hy, dragStartY -
            (rightMargin - 3), hy);
    g.drawLine(dragStartY - rightMargin, ly, dragStartY -
            (rightMargin - 3), ly);
    // Escribe los valores en la escala.
    g.drawString(formatValue(ph), dragStartY - (rightMargin -
            7), hy + 4 + headerPad);
    g.drawString(formatValue(pl), dragStartY - (rightMargin -
            7), ly + 4 + headerPad);
    // Traza la señal
    drawSeries(g, p, p.getValues(0), null, p.getColor(0));
  }

    /** Renders data from stochastic indicator. */
  private void drawStochasticIndex(Graphics2D g, ChartSeries series) {
    Stochastic p = (Stochastic)series;
    // Traza el mínimo si se registra
    if (p.lowerLevel != 0.0F) {
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(1));
    }
    // Traza el máximo si se registra
    if (p.upperLevel != 0.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(1));
    }
    // Traza la señal
    drawSeries(g, p, p.getValues(0), null, p.getColor(0));
  }

    /** Renders data from MCI indicator. */
  private void drawMciIndex(Graphics2D g, ChartSeries series) {
    ErgodicIndicator p = (ErgodicIndicator)series;
    // Traza la base
    drawHorizontalLine(g, p, 0.0, p.getColor(4));
    if (p.isHistogram()) {
      // Traza la señal.
      drawSeries(g, p, p.getValues(0), null,
        p.getColor(2), p.getColor(3));
    } else {
      // Traza la señal.
      drawSeries(g, p, p.getValues(0), null,
        p.getColor(0));
    }
    // In signal mode 0 the signal line is drawn on top of the main series.
    if (p.signalMode
        == 0) {
      // Traza la señal.
      drawSeriesAt(g, p, p.getValues(1), null,
        p.getColor(1), 1);
    }
  }

    /** Renders data from chandelier exit indicator. */
  private void drawChandelierIndex(Graphics2D g, ChartSeries series) {
    ChandelierExitsIndicator p = (ChandelierExitsIndicator)series;
    float[] sp = p.getValues(0);
    // Traza la señal.
    drawSeries(g, p, sp, null,
      p.getColor(p.colorIndex));
  }

    /** Renders data from macd indicator. */
  private void drawMacdIndex(Graphics2D g, ChartSeries series) {
    // Traza primero la base.
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    // The histogram uses colors 1 and 2 and returns early. The line uses color 0, and the zero
    // base uses color 3.
    if (series.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, series, series.getValues(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

    /** Renders data from trix indicator. */
  private void drawTrixIndex(Graphics2D g, ChartSeries series) {
    // Traza primero la base.
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, series, series.getValues(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

    /** Renders data from CCI indicator. */
  private void drawCciIndex(Graphics2D g, ChartSeries series) {
    // Traza primero la base.
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, series, series.getValues(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

    /** Renders data from RMI indicator. */
  private void drawRmiIndex(Graphics2D g, ChartSeries series) {
    RmiIndicator p = (RmiIndicator)series;
    // Traza el mínimo si se registra
    if (p.lowerLevel != 0.0F) {
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(1));
    }
    // Traza el máximo si se registra
    if (p.upperLevel != 0.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(1));
    }
    // Traza la señal
    drawSeries(g, p, p.getValues(0), null, p.getColor(0));
  }

    /** Renders data from PSAR indicator. */
  private void drawPsrIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

    /** Renders data from SHI indicator. */
  private void drawShiIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

    /** Renders data from volume indicator. */
  private void drawVolumeIndex(Graphics2D g, ChartSeries series) {
    REIndicator p = (REIndicator)series;
    // Traza la base
    drawHorizontalLine(g, p, 0.0, p.getColor(3));
    // Traza los niveles solo si la gráfica tiene altura suficiente.
    if (p.getChart().height > 80.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(3));
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(3));
    }
    if (p.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, p, p.getValues(0), null,
        p.getColor(1), p.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, p, p.getValues(0), null,
      p.getColor(0));
  }

    /** Renders a strip of colored blocks, one per bar, at the bottom of the chart. */
  private void drawStateIndex(Graphics2D g, ChartSeries series) {
    int prevX = 0;
    int height = 18;
    // Each block is barWidth / 1.2 wide, at least 1 px. Example: barWidth 8 gives 6.67, which
    // becomes 6.
    int width = Math.max((int)(barSpacing / 1.2F), 1);
    int x = computeBaseY() - width / 2;
    StateIndicator p = (StateIndicator)series;
    Chart panel = p.getChart();
    float myX = x;
    boolean[] states = p.getStates();
    if (panel != null && states != null && states.length != 0) {
      int top = (int)panel.top;
      int bottom = top + (int)panel.height;
      // The strip's top edge sits bottomMargin above the chart bottom. Compact mode makes it 26 px
      // tall instead of 18.
      int y = bottom - panel.bottomMargin;
      if (showTooltip) {
        height += 8;
      }
      applyChartClip(g, panel, false);
      // Each block spans from the previous x to the current x and takes its color from
      // states[index - 1]. The block for bar i is drawn on pass i + 1, so the loop runs one past
      // the last visible bar and up to states.length.
      for (int index = chartTop; index <= chartTop + scrollPosition && index <= states.length; index++) {
        // prevX > 0 skips the first pass; bars before getStartIndex() stay blank.
        if (prevX > 0 && index > p.getStartIndex()) {
          if (states[index - 1]) {
            g.setColor(p.getColor(0));
          } else {
            g.setColor(p.getColor(1));
          }
          g.fillRect(prevX, y, x - prevX, height);
        }
        prevX = x;
        if (scale == 1.0F) {
          x += barSpacing;
        } else {
          x = (int)(myX += barSpacing * scale);
        }
      }
      restoreClip(g);
      return;
    }
  }

    /** Renders data from price volume indicator. */
  private void drawPviIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

    /** Renders data from pfe indicator. */
  private void drawPfeIndex(Graphics2D g, ChartSeries series) {
    // Traza la base
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, series, series.getValues(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

    /** Renders data from negative volume indicator. */
  private void drawNviIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

    /** Renders data from QQE indicator. */
  private void drawQqeIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

    /** Renders data from MFI indicator. */
  private void drawMfiIndex(Graphics2D g, ChartSeries series) {
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, series, series.getValues(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

    /** Renders data from adl indicator. */
  private void drawAdlIndex(Graphics2D g, ChartSeries series) {
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isHistogram()) {
      // Traza el histograma.
      drawSeries(g, series, series.getValues(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getValues(0), null,
      series.getColor(0));
  }

    private void drawLabeledBars(Graphics2D graphics, ChartSeries series)
    {
        // Boxes are drawn only in display modes 1, 2, 3, 6 and 8.
        if (periodMultiplier != 1 && periodMultiplier != 6 && periodMultiplier != 8 && periodMultiplier != 2 && periodMultiplier != 3) return;
        GapIndicator gi = (GapIndicator) series;
        float df[][] = gi.getFloatData();
        Chart cd = gi.getChart();
        ArrayList cdt = cd.annotations;

        if (df == null || cdt == null) return;
        Stroke stk = graphics.getStroke();
        applyClip(graphics, gi.getChart(), false);
        graphics.setStroke(gi.getStroke());
        graphics.setColor(gi.getColor(0));
        graphics.setFont(sansFont9);
        for (int i = chartTop; i < chartTop + scrollPosition; i++) {
            int type = (int) df[0][i];
            // Index 0 is skipped because the box also needs the previous record.
            if (type != 0 && i > 0) {
                TradeRecord cd1 = (TradeRecord) cdt.get(i);
                TradeRecord cd0 = (TradeRecord) cdt.get(i - 1);
                int y0 = gi.pixelAt(Math.max(cd1.open, cd0.open));
                int y1 = gi.pixelAt(Math.min(cd1.close, cd0.close));
                // The box spans this bar and the previous one: barWidth 8 gives 18 px.
                int w = (barSpacing << 1) + 2;

                // A coordinate of 0 is treated as unplottable, and the box is skipped.
                if (y0 != 0f && y1 != 0f) {
                    // box around this bar and the previous one
                    int x = xForIndex(i - 1) - barSpacing / 2 - 1;
                    int y = Math.min(y0, y1) - 3;
                    int h = Math.abs(y0 - y1) + 6;
                    // Narrow bars need one more pixel on the left to enclose the previous bar.
                    if (barSpacing <= 7) x--;

                    graphics.drawRect(x, y, w, h);
                    if (gi.invert) {                               // name of the gap type below the box
                        // A type outside gapNames draws an empty label.
                        String s = type < 0 || type >= gi.gapNames.length ? "" : gi.gapNames[type];
                        graphics.drawString(s, x + w / 2 - UiUtils.stringWidth(s, sansFont9) / 2, y + h + 14 + barOffset);
                    }
                }
            }
        }

        // restore
        graphics.setStroke(stk);
        restoreClip(graphics);
    }

    private void drawValueLabels(Graphics2D graphics, ChartSeries series)
    {
        SupportResistance vi = (SupportResistance) series;
        ArrayList vals;
        int endIndex = chartTop + scrollPosition;
        Stroke stk = graphics.getStroke();
        applyClip(graphics, vi.getChart(), false);
        graphics.setStroke(vi.getStroke());
        graphics.setFont(sansBoldFont10);
        float levels[] = null;

        float startX;
        int lastX;
        vals = vi.levels;
        int mode = vi.displayMode;
        for (int p = 0; vals != null && p < vals.size(); p++) {
            Position2 ip = (Position2) vals.get(p);
            boolean found = false;
            if (ip.column != 1 && ip.column != 2) continue;
            // x position of the first visible bar. Each later bar moves it one step right.
            startX = lastX = baselineY() - 2 - viewStart + barSpacing / 4;
            levels = vi.getValues(ip.row);

            if (ip.column == 1) graphics.setColor(vi.getColor(0));
            else graphics.setColor(vi.getColor(1));

            // only the first defined value of each level is drawn
            for (int j = chartTop; j < endIndex && !found; j++) {
                // Float.MIN_VALUE marks "no value". It is also the default when levels is null or
                // shorter than j, so such bars are skipped.
                double sValue = Float.MIN_VALUE;

                if (levels != null && j < levels.length) sValue = levels[j];
                if (sValue != Float.MIN_VALUE) {
                    int ly = vi.pixelAt(sValue);
                    graphics.drawLine(lastX, ly, dragStartY - rightMargin - 1, ly);
                    if (mode == 2 || mode == 3) {
                        // The precision is spliced into the pattern. With decimalPlaces 2 the
                        // pattern is "%,.2f", so 1234.5 prints as "1,234.50".
                        String s = String.format("%,.*f".replace("*", String.format("%d", lineWidth)), sValue);
                        // Mode 3 right-aligns the label 4 px left of the right scale.
                        if (mode == 3) lastX = dragStartY - rightMargin - 4 - UiUtils.stringWidth(s, sansBoldFont10);
                        // shift the label below the line
                        if ((mode == 2 || vi.resistanceCount > 0) && ip.column == 1) ly += 15;
                        graphics.drawString(s, lastX, ly - 3);
                    }
                    found = true;
                }
                // At zoom 1 x advances by whole bars. Otherwise the float startX accumulates so
                // rounding does not drift: zoom 1.5 with barWidth 8 gives 12 px per bar.
                if (scale == 1f) lastX += barSpacing;
                else lastX = (int) (startX += scale * barSpacing);
            }
        }

        graphics.setStroke(stk);                                            // restore
        restoreClip(graphics);
    }

    private void drawStackedSeries(Graphics2D graphics, ChartSeries series)
    {
        ElliottWave wi = (ElliottWave) series;
        float[][] values = wi.getFloatData();
        ArrayList dates = asset.getRecords();

        if (values == null || dates == null) return;
        Stroke stk = graphics.getStroke();
        applyClip(graphics, wi.getChart(), false);

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        graphics.setStroke(wi.getStroke());

        graphics.setFont(baseFont);
        Color oldc;
        int offsets = wi.offset5;

        int endIndex = chartTop + scrollPosition;
        // The empty statement keeps endIndex unchanged. With the histogram on, or past the data
        // end, the loop instead stops before dates.size() - 1, even beyond the visible window.
        if (!wi.showHistogram && endIndex < dates.size()) ;
        else endIndex = dates.size() - 1;

        // labels at or right of this x are not drawn
        int ladd = xForIndex(Math.min(dates.size(), chartTop + scrollPosition));

        for (int pane = 0; pane < values.length; pane++) {
            if (!wi.isLevelEnabled(pane)) continue;
            int lastX = Integer.MIN_VALUE;
            int lastY = Integer.MIN_VALUE;

            oldc = wi.getColor(pane);

            // The connecting lines use the pane colour at alpha 150 so the labels stay readable
            // over them.
            Color alphaColor = new Color(oldc.getRed(), oldc.getGreen(), oldc.getBlue(), 150);

            for (int i = chartTop; i < endIndex; i++) {
                TradeRecord rec = (TradeRecord) dates.get(i);       // candle
                float v = values[pane][i];

                if (v != Float.MIN_VALUE) {
                    int y = 0, x = xForIndex(i);
                    boolean neg = false;
                    // offset5 picks which labels show: 0 shows all, 1 shows indexes up to 5, and 2
                    // shows indexes from 5 up.
                    boolean s1 = offsets == 0 || offsets == 1;
                    boolean s2 = offsets == 0 || offsets == 2;
                    int step;
                    int dy;
                    // Values of 10 or more carry a flag in the tens digit. Subtracting 10 leaves
                    // the label index, so 13 becomes flagged label 3.
                    if (v >= 10) {
                        neg = true;
                        v -= 10;
                    }

                    // Flagged odd labels and unflagged even labels anchor at the close and stack
                    // downward 14 px at a time. All others anchor at the open and stack upward 15
                    // px.
                    if (neg && (v == 1 || v == 3 || v == 5 || v == 7)
                            || !neg && (v == 0 || v == 2 || v == 4 || v == 6 || v == 8)) {
                        y = wi.pixelAt(rec.close);
                        step = 14;
                        dy = 16 + barOffset;
                    } else {
                        y = wi.pixelAt(rec.open);
                        step = -15;
                        dy = -6 - barOffset;
                    }
                    // make room for other labels on the same candle
                    for (int j = pane + 1; j < values.length; j++) {
                        float otherLabelValue = values[j][i];
                        if (otherLabelValue == Float.MIN_VALUE) continue;
                        if (otherLabelValue >= 10) otherLabelValue -= 10;
                        if (s1 && otherLabelValue <= 5 || s2 && otherLabelValue >= 5) dy += step;
                    }

                    Chart cd = wi.getChart();
                    if (wi.getChart() != null) {
                        int wPos = -1;
                        // Later series in the same chart with factor 103 are counted as well, but
                        // only those after this series' own position.
                        for (int j = 0; j < cd.getSeriesCount() && wPos == -1; j++) if (wi.equals(cd.getSeries(j))) wPos = j;
                        if (wPos != -1) for (int j = wPos + 1; j < cd.getSeriesCount(); j++) {
                            ChartSeries ti = cd.getSeries(j);
                            if (ti.getFactor() != 103) continue;
                            float next[][] = ti.getFloatData();
                            for (int k = 0; next != null && k < next.length; k++) {
                                float np = next[k][i];
                                if (np == Float.MIN_VALUE) continue;
                                if (np >= 10) np -= 10;
                                if (s1 && np <= 5 || s2 && np >= 5) dy += step;
                            }
                        }
                    }
                    // plot the labels
                    if ((s1 && v <= 5 || s2 && v >= 5) && x < ladd) {

                        // A pane or label index outside labelSets draws "0" instead of throwing.
                        String str = pane >= 0 && pane < wi.labelSets.length && (int) v >= 0 && (int) v < wi.labelSets[pane].length ? wi.labelSets[pane][((int) v)] : "0";
                        int strw = UiUtils.stringWidth(str, baseFont);
                        graphics.setColor(oldc);
                        graphics.drawString(str, x - strw / 2, y + dy);
                    }

                    if (wi.showHistogram) {      // connecting lines
                        if (offsets == 0 && v > 0 || s1 && v > 0 && v <= 5 || s2 && v > 5) {
                            // With no tracked point, scan back for the nearest earlier defined
                            // value and start the line from that candle.
                            if (lastX == Integer.MIN_VALUE)
                                for (int j = i - 1; j >= 0 && lastX == Integer.MIN_VALUE; j--) {
                                    float next = values[pane][j];
                                    if (next != Float.MIN_VALUE) {
                                        TradeRecord lastCandle = (TradeRecord) dates.get(j);
                                        lastX = xForIndex(j);                                   // first available x
                                        if (v == 1 || v == 3 || v == 5 || v == 7) {
                                            if (neg) lastY = wi.pixelAt(lastCandle.open);
                                            else lastY = wi.pixelAt(lastCandle.close);
                                        } else if (!neg) lastY = wi.pixelAt(lastCandle.open);
                                        else lastY = wi.pixelAt(lastCandle.close);
                                    }
                                }
                            if (lastX != Integer.MIN_VALUE && lastY != Integer.MIN_VALUE) {
                                // The connecting line uses the series clip, not the chart clip.
                                // Both must be restored afterwards so that later labels stay
                                // clipped to the chart.
                                restoreClip(graphics);
                                clipToSeries((Graphics) graphics, wi.getChart());
                                graphics.setColor(alphaColor);
                                graphics.drawLine(lastX, lastY, x, y);
                                // restore
                                restoreClip(graphics);
                                applyClip(graphics, wi.getChart(), false);
                            }
                        }
                        // track last label
                        if (s1 && v < 5 || s2 && v < 8) {
                            lastX = x;
                            lastY = y;
                        } else lastX = lastY = 0;
                    }
                }
            }
        }

        restoreClip(graphics);

        if (wi.showLabels) {
            applyClip(graphics, wi.getChart(), false);
            for (int j = 0; j < values.length; j++) {
                if (!wi.isLevelEnabled(j)) continue;
                Wave wave = null;
                if (wi.waves != null && j >= 0 && j < wi.waves.length) wave = wi.waves[j];
                if (wave != null) {
                    int x1 = xForIndex((int) wave.x1);
                    int x2 = xForIndex((int) wave.x2);
                    int y1 = wi.pixelAt(wave.y1);
                    int y2 = wi.pixelAt(wave.y2);
                    int y3 = wi.pixelAt(wave.y3);
                    if (x1 < ladd) {
                        oldc = wi.getColor(j);
                        // Wave triangles are filled at alpha 64 so the candles show through.
                        graphics.setColor(new Color(oldc.getRed(), oldc.getGreen(), oldc.getBlue(), 64));
                        graphics.fillPolygon(new int[]{x1, x2, x2}, new int[]{y1, y3, y2}, 3);
                    }
                }
            }
            restoreClip(graphics);
        }
        graphics.setStroke(stk);                                            // restore
        // Antialiasing is switched off, not returned to its earlier state.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    private void drawBandSeries(Graphics2D graphics, ChartSeries series)
    {
        BlastOffIndicator rv = (BlastOffIndicator) series;
        // level under drawing series
        if (rv.threshold != 0) drawHorizontalLine(graphics, rv, rv.threshold, rv.getColor(1));

        drawSeries(graphics, rv, rv.getValues(0), null, rv.getColor(0));
    }

    private void drawSimpleSeries(Graphics2D graphics, ChartSeries series)
    {
        // The zero line is drawn before the series so the series lies on top.
        drawHorizontalLine(graphics, series, 0.0, series.getColor(3));
        // A selected series is drawn as a band with two colours instead of one line.
        if (series.isSelected()) drawSeriesBand(graphics, series, series.getValues(0), null, series.getColor(1), series.getColor(2));
        else drawSeries(graphics, series, series.getValues(0), null, series.getColor(0));
    }

    private void drawDualLineSeries(Graphics2D graphics, ChartSeries series)
    {
        ConnorsRsi cci = (ConnorsRsi) series;
        // 2 fixed levels
        if (cci.lowerLevel != 0) drawHorizontalLine(graphics, cci, cci.lowerLevel, cci.getColor(1));
        if (cci.upperLevel != 0) drawHorizontalLine(graphics, cci, cci.upperLevel, cci.getColor(1));
        drawSeries(graphics, cci, cci.getValues(0), null, cci.getColor(0));
    }

    private void drawTriangleMarkers(Graphics2D graphics, ChartSeries series)
    {
        FractalIndicator si = (FractalIndicator) series;
        Chart chartData = si.getChart();
        // Markers are drawn only on panel type 1 and only while a data source exists.
        if (asset == null || chartData.getPanelType() != 1) return;
        ArrayList candles = asset.getRecords();
        float[][] values = si.getFloatData();
        int x = baselineY() - barSpacing / 2 - 1;
        float startX = x;
        // The last two candles never get a marker.
        int endIndex = candles.size() - 2;
        // Markers are at least 5 px wide and always odd so the apex is centred. barWidth 8 gives
        // dx 9, width 5, offset 0. barWidth 3 gives dx 5, width 3, offset 1.
        int dx = barSpacing < 5 ? 5 : barSpacing;
        int offset = barSpacing < 5 ? (5 - barSpacing) / 2 : 0;
        if (dx % 2 == 0) dx++;
        int width = dx / 2 + 1;

        applyClip(graphics, si.getChart(), false);

        Stroke oldstroke = graphics.getStroke();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setStroke(new BasicStroke(2));
        int sPos = chartTop;
        for (int i = sPos; i < sPos + scrollPosition && i < endIndex; i++) {

            // A positive first value draws an upward chevron 20 px above the open. A negative
            // second value draws a downward one 20 px below the close.
            if (values[0][i] > 0f) {           // up
                TradeRecord c0 = (TradeRecord) candles.get(i);     // candle
                int y = chartData.valueToCoord(c0.open);
                int ys = y - 20;
                graphics.setColor(si.getColor(0));
                graphics.drawLine(x - offset, ys, x + width, ys - width);
                graphics.drawLine(x + width - offset, ys - width, x + dx, ys);
            }
            if (values[1][i] < 0f) {           // down
                TradeRecord c0 = (TradeRecord) candles.get(i);     // candle
                int y = chartData.valueToCoord(c0.close);
                int ys = y + 20;
                graphics.setColor(si.getColor(1));
                graphics.drawLine(x - offset, ys, x + width, ys + width);
                graphics.drawLine(x + width - offset, ys + width, x + dx, ys);
            }

            if (scale == 1f) x += barSpacing;
            else x = (int) (startX += scale * barSpacing);
        }

        graphics.setStroke(oldstroke);                                            // restore
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        restoreClip(graphics);                                                   // remove clip
    }

    private void drawPlainSeries(Graphics2D graphics, ChartSeries series)
    {
        drawHorizontalLine(graphics, series, 0.0, series.getColor(3));
        if (series.isSelected()) drawSeriesBand(graphics, series, series.getValues(0), null, series.getColor(1), series.getColor(2));
        else drawSeries(graphics, series, series.getValues(0), null, series.getColor(0));
    }

    private void drawDualBarSeries(Graphics2D graphics, ChartSeries series)
    {
        JurikRsx ri = (JurikRsx) series;
        // 2 fixed levels
        if (ri.upperLevel != 0) drawHorizontalLine(graphics, ri, ri.upperLevel, ri.getColor(1));
        if (ri.lowerLevel != 0) drawHorizontalLine(graphics, ri, ri.lowerLevel, ri.getColor(1));
        drawSeries(graphics, ri, ri.getValues(0), null, ri.getColor(0));
    }

    private void drawBaseSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, series.getValues(0), null, series.getColor(0));
    }

    private void drawFlatSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, series.getValues(0), null, series.getColor(0));
    }

    private void drawLabeledSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, null, series.getAltValues(0), series.getColor(0));
    }

    private void drawAnnotatedSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, null, series.getAltValues(0), series.getColor(0));
    }

    private void drawDoubleMarked(Graphics2D graphics, ChartSeries series)
    {
        if (series.isSelected())
            drawSeriesBand(graphics, series, null, series.getAltValues(0), series.getColor(0), series.getColor(0));
        else drawSeries(graphics, series, null, series.getAltValues(0), series.getColor(0));
    }

    private void drawOutlineSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, series.getValues(0), null, series.getColor(0));
    }

    private void drawRowSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, series.getValues(0), null, series.getColor(0));
    }

    private void paintSeries(Graphics2D g, ChartSeries series, boolean volumePass) {
		int savedStart = 0;
		int savedX = 0;
		int savedWidth = 0;
		int savedYMax = 0;
		int savedMinPrice = 0;
		int savedYMin = 0;
		// X of the first visible bar. paintColoredLine and drawSeriesFull use the same formula, so
		// every series lines up on the same bar slots.
		int barStep = plotRight() - 2 - this.viewStart + this.barSpacing / 4;
		TpoProfile profile = (TpoProfile) series;
		float[] tpoMax = profile.getFloatRow(0);
		float[] tpoValue = profile.getFloatRow(1);
		float[] tpoMin = profile.getFloatRow(2);

		ArrayList barList = this.asset.getValues();
		if (tpoMax != null && tpoValue != null && tpoMin != null && barList != null) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (profile.getChart().getSeriesType() == 1) {
				applyClip(g, profile.getChart(), false);
			}

			Stroke savedStroke = g.getStroke();
			double valMax = 0.0D;
			double valClose = 0.0D;
			double valMin = 0.0D;
			if (this.timeFrame == TimeFrame.Diario && !isSpecialMode()) {
				int cellLeft;
				// The float copy carries the exact position under zoom, so rounding is not added
				// up bar after bar.
				float cellLeftF = (cellLeft = barStep - this.barSpacing / 4);
				int cellRight = this.barSpacing - 15 - this.cellWidth;
				for (int idx = chartTop; idx < chartTop + scrollPosition; idx++) {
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
					if (this.scale == 1.0F) {
						cellLeft += this.barSpacing;
					} else {
						cellLeft = (int) (cellLeftF += this.barSpacing * this.scale);
					}
				}
			} else {
				int lookBack = 0;
				float stepFloat = barStep;

				// step back to the first bar that shares the profile shown at the left edge
				for (; chartTop - lookBack > 0
						&& chartTop - lookBack + 1 < tpoMax.length
						&& tpoMax[chartTop - lookBack] == tpoMax[chartTop - lookBack + 1]; ++lookBack)
					;
				int stepPos;
				if (this.scale == 1.0F) {
					// Starts the walk lookBack bars left of the screen, so a profile cut off by
					// the left edge keeps its real width.
					stepPos = barStep - this.barSpacing * lookBack;
				} else {
					stepPos = (int) (stepFloat -= (float) this.barSpacing * lookBack * this.scale);
				}

				for (int idx = this.chartTop - lookBack; idx >= 0
						&& idx < this.chartTop + this.scrollPosition; ++idx) {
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
										- savedX - this.barSpacing, savedYMin
										- savedMinPrice);
							}
						} else {
							Calendar dateFrom = null;
							// The block at the left edge gets a date only when it starts at index
							// 0. A null date makes drawDayLabel draw nothing. Blocks after a
							// change always have savedStart > 0.
							if (savedStart > 0 || this.chartTop - lookBack == 0) {
								TradeRecord bar = (TradeRecord) barList.get(idx - 1);
								dateFrom = UiUtils.copyDate(bar.date);
							}

							drawDayLabel(g, profile, dateFrom, savedX,
									stepPos - this.barSpacing,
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
					if (this.scale == 1.0F) {
						stepPos += this.barSpacing;
					} else {
						stepPos = (int) (stepFloat += this.barSpacing * this.scale);
					}
				}

				// The loop never reaches a change after the final block, so that block is drawn
				// here, reaching to the right edge of the plot.
				if (savedYMax > 0 && savedMinPrice > 0 && savedYMin > 0) {
					if (volumePass) {
						if (profile.showPoc && profile.showMidline) {
							g.setColor(profile.getColor(7));
							g.fillRect(savedX, savedMinPrice, this.dragStartY
									- this.rightMargin - 6 - savedX,
									savedYMin - savedMinPrice);
						}
					} else {
						// If the previous block was narrower than three label-font sizes, the last
						// block gets that same width. Otherwise it runs to panelWidth -
						// rightMargin - 6.
						int axisAdj = savedWidth < this.arialBoldFont12
								.getSize() * 3 ? savedX + savedWidth
								: this.dragStartY - this.rightMargin - 6;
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
				g.setFont(this.titleFont);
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
						g.setColor(this.colorScheme.textColor);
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
								g.drawChars(s, 0, 1, xpos + (this.cellHeight - UiUtils.charWidth(s, 0, 1, this.titleFont)) / 2, i + body);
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
		series.setValueList(this.drawings);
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
				int px = this.plotRight() - 2 - this.viewStart + this.barSpacing / 4;
				float fPx = px;
				if (this.drawings != null && this.drawings.size() != 0) {
					Stroke savedStroke = gfx.getStroke();
					gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					gfx.setStroke(series.getStroke());
					int[] xs = null;
					int[] ys = null;
					int i = this.chartTop + this.scrollPosition;
					int nPts = 0;
					int capacity = i - this.chartTop;
					// one colour for both signs: draw the whole line as a single polyline
					if (linePen.equals(downPen) && capacity > 0) {
						xs = new int[capacity + 1];
						ys = new int[capacity + 1];
					}

					boolean perBarColor = hasData(series);

					for (int idx = this.chartTop; idx < i; ++idx) {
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

						if (this.scale == 1.0F) {
							px += this.barSpacing;
						} else {
							px = (int) (fPx += this.barSpacing * this.scale);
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
			int px = this.plotRight() - 2 - this.viewStart + this.barSpacing / 4;
			g.setColor(pen);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			float fPx = px;
			if (curve.getChart().getSeriesType() == 1) {
				applyClip(g, curve.getChart(), pendingBar != null);
			}

			Stroke savedStroke = g.getStroke();
			g.setStroke(curve.getStroke());
			int nRows = this.chartTop + this.scrollPosition;
			// Pending values follow the stored rows. extraIdx moves only after data and backup run
			// out.
			if (pendingBar != null) {
				nRows += pendingBar.length;
			}

			int[] xs = null;
			int[] ys = null;
			int nPts = 0;
			int n = nRows - this.chartTop;
			if (n > 0) {
				xs = new int[n + 1];
				ys = new int[n + 1];
			}

			int extraIdx = 0;

			int idx;
			for (idx = this.chartTop; idx < nRows; ++idx) {
				double val = Float.MIN_VALUE;
				if (data != null && idx < data.length) {
					val = (double) data[idx];
				} else if (backup != null && idx < backup.length) {
					val = backup[idx];
				} else if (pendingBar != null && extraIdx < pendingBar.length) {
					val = (double) pendingBar[extraIdx++];
				}

				// missing values at the visible edges are interpolated so the line reaches the border
				if (val == Float.MIN_VALUE && (idx == this.chartTop || idx == this.chartTop + this.scrollPosition - 1)) {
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

				if (this.scale == 1.0F) {
					px += this.barSpacing;
				} else {
					px = (int) (fPx += this.barSpacing * this.scale);
				}
			}

			if (xs != null && ys != null && nPts > 0) {
				if (hasData(curve)) {
					idx = 1;

					// Each segment takes the colour resolveColor gives for bar d. A null colour
					// falls back to pen.
					for (int d = this.chartTop + 1; idx < nPts; ++idx) {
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

    private void drawBars(Graphics2D g2, ChartSeries series, float[] floatData, double[] doubleData, Color bodyColor,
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
		int effectiveBarWidth = Math.max((int) (barSpacing / dashDotPattern[series.getPointSize()]), 1);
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
		for (int i = chartTop; i < chartTop + scrollPosition; i++) {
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
					if (barSpacing > 1) {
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
						if (barSpacing > 1) {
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
						if (barSpacing > 1) {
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
			if (scale == 1.0f) {
				xStart += barSpacing;
			} else {
				xStart = (int) (cursorX += barSpacing * scale);
			}
		}
		restoreClip(g2);
	}

    /**
	 * Bars from each Bar's finalCapital. In percent mode values are relative to the first visible
	 * bar and the baseline is 0; otherwise the baseline is the chart minimum.
	 */
	private void drawListBars(Graphics2D g2, ChartSeries series, boolean percentMode, ArrayList entryData,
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
		int effectiveBarWidth = Math.max((int) (barSpacing / dashDotPattern[series.getPointSize()]), 1);
		int xStart = plotBottom() - effectiveBarWidth / 2 + 1;
		float cursorX = xStart;
		int seriesEnd = series.getEndIndex();
		int seriesStartEntry = series.getStartIndex();
		if (percentMode) {
			baselineY = series.pixelAt(0.0);
		}
		// firstIndex is clamped into the list so the percent reference bar always exists.
		TradeRecord firstEntry = (TradeRecord) entryData.get(Math.min(Math.max(0, chartTop), entryData.size() - 1));
		float baselineCapital = firstEntry.finalCapital;
		int priceSourceMode = 0;
		// Source mode comes from the series when it is an Asset, else from dataSource, else stays
		// 0.
		if (series instanceof Asset) {
			Asset tmpSource = (Asset) series;
			priceSourceMode = tmpSource.priceSource;
		} else if (asset != null) {
			Asset tmpSource = asset;
			priceSourceMode = tmpSource.priceSource;
		}
		boolean hasWrappers = hasData(series);
		for (int i = chartTop; i < chartTop + scrollPosition; i++) {
			if (i >= seriesStart) {
				TradeRecord entry = (TradeRecord) entryData.get(i);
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
						if (barSpacing > 1) {
							g2.fillRect(xStart - 1, valueY, effectiveBarWidth, baselineY - valueY);
						} else if (xStart % 2 == 0) {
							int refY = valueY;
							if (i - 1 == seriesEnd) {
								if (seriesEnd < entryData.size()) {
									if (percentMode) {
										TradeRecord endEntry = (TradeRecord) entryData.get(seriesEnd);
										refY = series.pixelAt(percentChange(endEntry.finalCapital, baselineCapital));
									} else {
										TradeRecord endEntry = (TradeRecord) entryData.get(seriesEnd);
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
						if (barSpacing > 1) {
							g2.fillRect(xStart - 1, baselineY + 1, effectiveBarWidth, valueY - baselineY - 1);
						} else if (xStart % 2 == 0) {
							int refY = valueY;
							if (i - 1 == seriesStartEntry && seriesStartEntry < entryData.size()) {
								if (percentMode) {
									TradeRecord startEntry = (TradeRecord) entryData.get(seriesStartEntry);
									refY = series.pixelAt(percentChange(startEntry.finalCapital, baselineCapital));
								} else {
									TradeRecord startEntry = (TradeRecord) entryData.get(seriesStartEntry);
									refY = series.pixelAt(startEntry.finalCapital);
								}
							}
							g2.drawLine(xStart - 1, refY, xStart - 1, baselineY + 1);
						}
					}
				}
			}
			if (scale == 1.0f) {
				xStart += barSpacing;
			} else {
				xStart = (int) (cursorX += barSpacing * scale);
			}
		}
	}

    private void drawSeries(Graphics2D g2, ChartSeries series, int xIndex, int yIndex, Color color) {
		drawBand(g2, series, 0, yIndex, color, null);
	}

    private void drawBand(Graphics2D g2, ChartSeries series, int xIndex, int yIndex, Color color, float[][] rows) {
		int prevY2 = 0;
		int prevX = 0;
		int prevY1 = 0;
		int currentY1 = 0;
		int currentY2 = 0;
		int seriesStart = series.getOffset();
		// Band x starts a quarter bar right of the plot edge and is shifted left by the scroll
		// offset.
		int xPos = plotBottom() - 2 - viewStart + barSpacing / 4;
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
		int end = chartTop + scrollPosition;
		// extra rows continue the band past the series' own data
		if (rows != null && rows.length >= 2) {
			end += rows[0].length;
		}
		int rowOffset = 0;
		for (int i = chartTop; i < end; i++) {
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
						int barPx = barSpacing;
						// Above zoom 1 one extra column covers the gap left by truncated x steps.
						if (scale > 1.0f) {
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
			if (scale == 1.0f) {
				xPos += barSpacing;
			} else {
				xPos = (int) (cursorX += barSpacing * scale);
			}
		}
		if (series.getChart().getSeriesType() == 1) {
			restoreClip(g2);
		}
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

    private void drawMarkers(Graphics2D g2, Annotation annot, Chart chart) {
		int drawWidth = Math.max(barSpacing, 1);
		int currentX = plotBottom();
		int x = currentX - drawWidth / 2;
		int height = (int) chart.height + barOffset;
		int y = (int) chart.originY - 4 - barOffset;
		int lowerBandY = y + height - 18;
		float cursorX = x;
		int effWidth;
		if (scale == 1.0f) {
			effWidth = barSpacing;
		} else {
			effWidth = (int) (barSpacing * scale);
		}
		ArrayList items = null;
		if (asset != null) {
			items = asset.getItems();
		}
		if (items == null || items.size() == 0) {
			return;
		}
		// A type 4 annotation with a trade source is drawn only when the source matches the view.
		// A non-zero sequence must equal plotBottomDepth(); otherwise the time frame and start
		// index must match.
		if (annot.type == 4 && tradeSource != null) {
			boolean mismatch = false;
			if (tradeSource.sequence != 0) {
				if (tradeSource.sequence != plotBottomDepth()) {
					mismatch = true;
				}
			} else if (tradeSource.timeFrame != timeFrame || tradeSource.startIndex != periodValue) {
				mismatch = true;
			}
			if (mismatch) {
				return;
			}
		}
		String symbol = "";
		if (instrument != null) {
			symbol = instrument.code;
		}
		annot.seriesName = symbol;
		for (int i = chartTop; i < chartTop + scrollPosition; i++) {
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
			x = scale == 1.0f ? x + barSpacing : (int) (cursorX += barSpacing * scale);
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
		if (tradeSource != null) {
			if (isSpecialMode()) {
				prefetched = true;
			}
			pairTrades = tradeSource.trades;
			pairAssets = tradeSource.assets;
		} else if (annot.refKey != null) {
			// pairSeries takes precedence over the annotation's own plot.
			TradeSummary2 p = backtestResult != null ? backtestResult : annot.ownerPlot;
			boolean mismatch = false;
			if (p.sequence != 0) {
				if (p.sequence != plotBottomDepth()) {
					mismatch = true;
				}
			} else if (p.timeframe != timeFrame || p.period != periodValue) {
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
			int labelOffset = barSpacing / 2 / 2;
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
					if (topBar >= chartTop && topBar <= chartTop + scrollPosition) {
						TradeRecord bar = (TradeRecord) items.get(topBar);
						float price = bar.close;
						int refY = chart.valueToCoord(price);
						int tx = labelOffset - viewStart - 8 + xForIndex(topBar);
						// The up arrow sits 10 px below the bar's close; the down arrow sits 10 px
						// plus its own height above the bar's open.
						int ty = refY + 10;
						g2.drawImage(upIcon.getImage(), tx, ty, upIcon.getIconWidth(), upIcon.getIconHeight(), null);
					}
					if (bottomBar >= chartTop && bottomBar <= chartTop + scrollPosition) {
						TradeRecord bar = (TradeRecord) items.get(bottomBar);
						float price = bar.open;
						int refY = chart.valueToCoord(price);
						int tx = labelOffset - viewStart - 8 + xForIndex(bottomBar);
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

    private void drawHorizontalLine(Graphics2D g2, ChartSeries series, double value, Color color) {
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
		g2.setStroke(thinStroke);
		g2.setColor(color);
		g2.drawLine(1, y, dragStartY - rightMargin, y);
		g2.setStroke(oldStroke);
		g2.setFont(sansBoldFont10);
		g2.setColor(colorScheme.colorSlotDUpper);
		// Grouped, two decimals in the default locale, for example 12345.678 as "12,345.68". The
		// label sits in the right margin.
		g2.drawString(String.format("%,.2f", Double.valueOf(value)), dragStartY - (rightMargin - 7), y + 4 + headerPad);
		g2.drawLine(dragStartY - rightMargin, y, dragStartY - (rightMargin - 3), y);
	}

    private void drawIndicators(Graphics2D g2, Chart chart, int group) {
		if (chart == null) {
			return;
		}
		if (chart.getSeries(0).getGroup() != group) {
			return;
		}
		// Bit 128 suppresses every item, including the selected one.
		if ((chartModel.colorIndex & 128) != 0) {
			return;
		}
		ChartSeries series;
		if (chartModel != null && (series = chart.getSeries(0)) != null) {
			int period = UiUtils.toZeroBased(series.getFactor());
			int value = 0;
			if (series instanceof ValueProvider) {
				ValueProvider sc = (ValueProvider) series;
				value = sc.getValue();
			}
			ArrayList items;
			// Bit 4 draws the chart's overlays instead of the alarm list and disables the period
			// filter.
			if ((chartModel.colorIndex & 4) == 0) {
				items = this.items;
			} else {
				// chart overlays are drawn regardless of period
				period = -1;
				items = chart.overlays;
			}
			if (items != null && items.size() > 0) {
				ArrayList data = null;
				if (asset != null) {
					data = asset.getItems();
				}
				for (int i = 0; i < items.size(); i++) {
					ChartElement item = (ChartElement) items.get(i);
					// A click outside clears autoDate on every item, so all of them become
					// drawable.
					if (popupShown) {
						item.autoDate = false;
					}
					// Auto-dated items are drawn only while a note is being dragged.
					if (!item.autoDate || ctrlDown) {
						// An item must match both the period and the condition value unless the
						// filter is off.
						if ((item.group != period || item.spacing != value) && period != -1) {
							continue;
						}
						if (isVisibleEvent(item)) {
							item.refreshCache(instrument, data, timeFrame, periodValue, popupShown);
							drawItem(g2, item, chart);
						}
					}
				}
			}
		}
		// The selected item is drawn last, so it appears on top, in the panel it belongs to.
		if (selectedItem != null && currentChart.getSeries(0).getGroup() == group) {
			drawItem(g2, selectedItem, currentChart);
		}
	}

    /**
     * Draws one chart element (lines, channels, Fibonacci studies, icons and labels)
     * inside the given chart area.
     */
    private void drawItem(Graphics2D g2, ChartElement o, Chart c2) {
        boolean hover = false;
        boolean selected = false;
        if (o == null || c2 == null)
            return;
        // Elements starting more than 10 bars past the right of the window cannot reach the
        // visible area.
        if (o.getStartIndex() > chartTop + chartLeft + 10)
            return;
        int type = o.getType();
        ArrayList bars = null;
        if (asset != null) {
            bars = asset.getBars();
        }
        // Kinds not listed here are culled when they start over a screen's width left of the
        // window. The listed kinds are drawn regardless, since their lines can reach into view
        // from the left.
        if (type != 3 && type != 6 && type != 7 && type != 8 && type != 9 && type != 4 && type != 10
                && type != 11 && type != 12 && type != 13 && type != 19 && type != 14 && type != 20
                && type != 15 && type != 16 && type != 17 && type != 18 && type != 26
                && o.getStartIndex() < chartTop - scrollPosition)
            return;
        // The selected element is skipped unless it is being dragged or resized; text (type 1) is
        // always drawn.
        if (selectedItem != null && o.equals(selectedItem)) {
            if (!needsRepaint && !needsLayout && type != 1)
                return;
            selected = true;
        }
        // Clip to this chart area before drawing, so lines sent to far points stay inside it.
        setTrackClip((Graphics) g2, c2);
        // Hover applies to the active note, or to whatever is under the mouse when noteaction is
        // 25. A selected element never shows as hovered.
        if (!selected && (o.equals(draggedItem) || visibleBars == 25 && hitTest(o, panelWidth, panelHeight, c2)))
            hover = true;
        if (hover) {
            g2.setColor(colorScheme.colorSlotJUpper);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        } else {
            Color myColor = o.getColor();
            // Elements without their own colour use the theme colour.
            if (myColor == null)
                myColor = colorScheme.colorSlotIUpper;
            g2.setColor(myColor);
        }
        if (type == 21 || type == 22) {
            int wid = barSpacing / 2;
            // With barWidth 8, wid is 4 and the icon's left edge sits 2 - 8 = 6 pixels left of the
            // bar x, less scrollOffset.
            int xx = wid / 2 - viewStart - 8 + xForIndex(o.getStartIndex());
            // The icon's top sits 8 pixels above the value's y.
            int yy = c2.valueToY(o.getY1()) - 8;
            ImageIcon icone;
            if (type == 21)
                icone = new ImageIcon(PngImageBank.iconUp);
            else
                icone = new ImageIcon(PngImageBank.iconDown);
            g2.drawImage(icone.getImage(), xx, yy, icone.getIconWidth(), icone.getIconHeight(), null);
        }
        if (type == 1) {
            Font font = o.getFont();
            if (font == null)
                font = this.sansFont11;

            int xx = xForIndex(o.getStartIndex());
            int yy = c2.valueToY(o.getY1());

            g2.setFont(font);
            g2.drawString(o.getText(), xx - 4,
                    yy + 3 + o.getTextOffset());
        }

        // The stroke is saved so it can be restored at the end, since each kind sets its own.
        Stroke stroke = g2.getStroke();
        g2.setFont(this.sansBoldFont10);
        if (type == 3 || type == 6 || type == 2 || type == 7 || type == 8 || type == 9 || type == 10
                || type == 11 || type == 12 || type == 13 || type == 19 || type == 14 || type == 20
                || type == 15 || type == 16 || type == 17 || type == 18 || type == 4 || type == 26) {
            g2.setStroke(o.getStroke());
            int xIni = o.getStartIndex();
            int xFin = o.getEndIndex();
            if (type == 20) {
                fitTrendLine(o);

                // Options 2 and 3 start at bar 0 and options 1 and 3 end at the last bar; indices
                // outside the bars are clamped the same way.
                if (o.getOptions() == 2 || o.getOptions() == 3 || xIni < 0)
                    xIni = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3 || xFin > bars.size() - 1)
                    xFin = bars.size() - 1;
            }

            int xx = xForIndex(xIni);
            int yx = xForIndex(xFin);
            int yyIni = c2.valueToY(o.getY1());
            int yyFin = c2.valueToY(o.getY2());
            double valIni = o.getY1();

            // options 2 and 3 extend the line to the left edge, 1 and 3 to the right edge
            if ((type == 4 || type == 10 || type == 11 || type == 26
                    || o.getOptions() != 0 && (type == 3 || type == 6 || type == 20))
                    && (!selected || needsLayout)) {
                // These are the unextended end points, kept to compute the slope for the left-edge
                // pull below.
                double yx1 = yyIni;
                double yx2 = yyFin;
                double xx1 = xx;
                double xx2 = yx;
                boolean m1 = false;
                boolean m2 = false;

                // Kinds 4, 10, 11 and 26 always run to the right edge; the others extend only as
                // their options say.
                if (type != 10 && type != 11 && type != 4 && type != 26) {
                    // Extension needs two distinct positive indices; otherwise the ends stay where
                    // they are.
                    if (o.getStartIndex() > 0 && o.getEndIndex() > 0
                            && o.getStartIndex() != o.getEndIndex()) {
                        int yx1x = yyIni;
                        int yx2x = yyFin;
                        if (o.getOptions() == 2 || o.getOptions() == 3) {
                            // The last argument is an offset from xx, so 0 - xx aims at x = 0 and
                            // panelWidth - rightMargin - xx aims at the drawable edge.
                            yx1x = interpolateY(xx, yyIni, yx, yyFin, 0 - xx);
                            m1 = true;
                        }
                        if (o.getOptions() == 1 || o.getOptions() == 3) {
                            yx2x = interpolateY(xx, yyIni, yx, yyFin, dragStartY - rightMargin - xx);
                            m2 = true;
                        }
                        yyIni = yx1x;
                        yyFin = yx2x;
                    }
                } else {
                    m2 = true;
                }

                // A start left of the panel is pulled to x = 0 along the unextended segment, and
                // mm falls back to 1 for a vertical segment to avoid dividing by zero. From (-20,
                // 100) to (80, 50): m = -0.5 and b = 90, so yyIni becomes 90.
                if (m1 || xx < 0) {
                    double mm;
                    if (xx1 != xx2)
                        mm = (xx1 - xx2);
                    else
                        mm = 1;
                    double m = (yx1 - yx2) / (mm);
                    double b = yx1 - m * xx1;
                    xx = 0;
                    yyIni = (int) (m * 0.0 + b);
                }
                if (m2) {
                    // The right end stops at the drawable edge, rightMargin pixels short of the
                    // panel width.
                    yx = dragStartY - rightMargin;
                }
            }
            if (type == 7) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    // min and abs let the two corners come in either order.
                    g2.drawRect(Math.min(xx, yx), Math.min(yyIni, yyFin), Math.abs(yx - xx),
                            Math.abs(yyFin - yyIni));
                }
            } else if (type == 9) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    // A full 360-degree arc gives the ellipse inscribed in the box spanned by the
                    // two points.
                    g2.drawArc(Math.min(xx, yx), Math.min(yyIni, yyFin), Math.abs(yx - xx),
                            Math.abs(yyFin - yyIni), 0, 360);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 8) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    drawClippedLine(g2, xx, yyIni, yx, yyFin);
                    // The third point is optional; with it, the triangle is closed back to the
                    // first point.
                    if (o.getThirdIndex() >= 0) {
                        int xx2 = xForIndex(o.getThirdIndex());
                        int value = c2.valueToY(o.getY3());
                        drawClippedLine(g2, yx, yyFin, xx2, value);
                        drawClippedLine(g2, xx2, value, xx, yyIni);

                        // The third handle shows only on hover while it is being dragged.
                        if (hover && measuring)
                            g2.fillArc(xForIndex(o.getThirdIndex()) - 3, value - 3, 6, 6, 0, 360);
                    }
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 15) {
                // The two anchors give four lines: a, b, and two more steps of the same gap. After
                // that each gap is the sum of the two before it, so a = 10 and b = 15 give 10, 15,
                // 20, 25, 35, 50, 75 and so on.
                int lines = 4;
                int aPos = Math.min(o.getStartIndex(), o.getEndIndex());
                int bPos = Math.max(o.getStartIndex(), o.getEndIndex());
                // Both arrays are sized by screenSize, which has to exceed the number of lines the
                // loop generates.
                int[] xVals = new int[scrollPosition];
                int[] grades = new int[scrollPosition];
                xVals[0] = aPos;
                xVals[1] = bPos;
                xVals[2] = xVals[1] + (xVals[1] - xVals[0]);
                xVals[3] = xVals[2] + (xVals[1] - xVals[0]);
                grades[0] = 0;
                grades[1] = 1;
                grades[2] = 2;
                grades[3] = 3;
                // With equal anchors the gap is zero and the sequence would never grow, so the
                // loop runs only when bPos is greater. It stops after the first line at or past
                // the last bar.
                if (bPos > aPos) {
                    int last;
                    do {
                        xVals[lines] = xVals[lines - 1]
                                + (xVals[lines - 1] - xVals[lines - 2])
                                + (xVals[lines - 2] - xVals[lines - 3]);
                        grades[lines] = grades[lines - 1]
                                + (grades[lines - 1] - grades[lines - 2])
                                + (grades[lines - 2] - grades[lines - 3]);
                        last = xVals[lines];
                        lines++;
                    } while (last < bars.size());
                }
                int top = (int) c2.getTop();
                int bot = top + (int) c2.getHeight();
                for (int i = 0; i < lines; i++) {
                    int x = xForIndex(xVals[i]);
                    drawClippedLine(g2, x, top, x, bot);
                    if (i > 0 && xVals[i] - xVals[i - 1] > 1) {
                        xForIndex(xVals[i - 1]);
                    }
                }
                // The element's y values are rewritten to the middle of the chart area on every
                // paint, so both handles sit at mid-height whatever was stored.
                yyFin = yyIni = (top + bot) / 2;
                double median = c2.yToValue(yyIni);
                o.setY1(median);
                o.setY2(median);
            } else if (type == 16) {
                int aPos = o.getStartIndex();
                int bPos = o.getEndIndex();
                if (o.getOptions() == 2 || o.getOptions() == 3)
                    aPos = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3)
                    bPos = bars.size() - 1;
                // Indices are ordered and clamped into 0 .. bars.size() - 1 before the range
                // lookup.
                int min = Math.min(aPos, bPos);
                int max = Math.max(aPos, bPos);
                if (min < 0)
                    min = 0;
                if (max < 0)
                    max = 0;
                if (min >= bars.size())
                    min = bars.size() - 1;
                if (max >= bars.size())
                    max = bars.size() - 1;
                xx = xForIndex(min);
                yx = xForIndex(max);
                // Extended ends are drawn at the panel edges rather than at the x of bar 0 or of
                // the last bar.
                if (o.getOptions() == 2 || o.getOptions() == 3)
                    xx = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3)
                    yx = dragStartY - rightMargin;
                HitArea r = c2.getRange(min, max);
                // The levels come from the range of bars min..max: r.min 90 and r.max 120 give a
                // centre of 105 and outer lines at 110 and 100.
                double center = (r.max + r.min) / 2.0;
                int midy = c2.valueToY(center);
                int top = c2.valueToY(center + (r.max - center) / 3.0);
                int bot = c2.valueToY(center - (r.max - center) / 3.0);
                drawClippedLine(g2, xx, top, yx, top);
                drawClippedLine(g2, xx, bot, yx, bot);

                Stroke sto = g2.getStroke();
                g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                        BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                        4.0F, dotDash, 0.0F));
                drawClippedLine(g2, xx, midy, yx, midy);
                g2.setStroke(sto);
                // The centre is written back into y1 and y2 so the handles follow the midline.
                o.setY1(center);
                o.setY2(center);
                yyIni = c2.valueToY(center);
                yyFin = c2.valueToY(center);
            } else if (type == 17) {
                int aPos = o.getStartIndex();
                int bPos = o.getEndIndex();
                if (o.getOptions() == 2 || o.getOptions() == 3)
                    aPos = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3)
                    bPos = bars.size() - 1;
                int min = Math.min(aPos, bPos);
                int max = Math.max(aPos, bPos);
                if (min < 0)
                    min = 0;
                if (max < 0)
                    max = 0;
                if (min >= bars.size())
                    min = bars.size() - 1;
                if (max >= bars.size())
                    max = bars.size() - 1;
                xx = xForIndex(min);
                yx = xForIndex(max);
                if (o.getOptions() == 2 || o.getOptions() == 3)
                    xx = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3)
                    yx = dragStartY - rightMargin;
                HitArea r = c2.getRange(min, max);
                double center = (r.max + r.min) / 2.0;
                int low = c2.valueToY(r.min);
                int high = c2.valueToY(r.max);
                int midy = c2.valueToY(center);
                // Five levels split the range into quarters: r.min 100 and r.max 120 give lines at
                // 100, 105, 115 and 120, and a dashed one at 110.
                int top = c2.valueToY(r.min + (r.max - r.min) / 4.0);
                int bot = c2.valueToY(r.max - (r.max - r.min) / 4.0);
                drawClippedLine(g2, xx, low, yx, low);
                drawClippedLine(g2, xx, high, yx, high);
                drawClippedLine(g2, xx, top, yx, top);
                drawClippedLine(g2, xx, bot, yx, bot);

                Stroke sto = g2.getStroke();
                g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                        BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                        4.0F, dotDash, 0.0F));
                drawClippedLine(g2, xx, midy, yx, midy);
                g2.setStroke(sto);
                o.setY1(center);
                o.setY2(center);
                yyIni = c2.valueToY(center);
                yyFin = c2.valueToY(center);
            } else if (type == 18) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    // While selected, only the base segment and the leg to the third point are
                    // drawn.
                    if (selected) {
                        drawClippedLine(g2, xx, yyIni, yx, yyFin);
                        if (o.getThirdIndex() >= 0) {
                            drawClippedLine(g2, yx, yyFin, xForIndex(o.getThirdIndex()),
                                    c2.valueToY(o.getY3()));
                        }
                    } else {
                        // far points are kept scaled by 1000000 until they are used
                        int farX;
                        // The far x is a million times the drawable width, or its negative when
                        // the second point lies left of the first, so the median and outer lines
                        // run off the visible area in the direction of the base segment.
                        int upperX = farX = (dragStartY - rightMargin) * 1000000;
                        int lowerX = farX;
                        if (xx > yx) {
                            upperX = farX = -(dragStartY - rightMargin) * 1000000;
                            lowerX = farX;
                        }
                        // The third point, given by pos and value, carries one outer line; the
                        // other runs through its mirror image about the second point.
                        int pos = xForIndex(o.getThirdIndex());
                        int value = c2.valueToY(o.getY3());

                        double y2d;
                        int y2IniUp;
                        int y2Fin;

                        // A vertical base segment has no slope. The outer far x values are set
                        // unscaled, at xx plus and minus the horizontal distance to the third
                        // point, and the median ends at plus or minus a million chart heights.
                        if (xx == yx) {
                            int mm = xx;
                            upperX = xx + Math.abs(xx - pos);
                            lowerX = xx - Math.abs(xx - pos);
                            if (yyFin > yyIni)
                                y2d = (int) (c2.getHeight() * 1E06F);
                            else
                                y2d = -(int) (c2.getHeight() * 1E06F);
                            y2IniUp = mm;
                            y2Fin = (int) y2d;
                        } else {
                            // y2d is the median line's y at the scaled farX. The line through (xx,
                            // yyIni) and that point is the same line, evaluated again at farX /
                            // 1000000, which is the drawable edge or its negative.
                            double m = ((double) yyIni - yyFin) / ((double) xx - yx);
                            y2d = m * ((double) xx + (farX - xx)) + (yyIni - m * xx);

                            double m2 = (yyIni - y2d) / ((double) xx - farX);
                            double b = yyIni - m2 * xx;
                            y2IniUp = farX / 1000000;
                            y2Fin = (int) (m2 * y2IniUp + b);
                        }
                        drawClippedLine(g2, xx, yyIni, y2IniUp, y2Fin);

                        // This is the mirror of the third point's x about the second point: yx 100
                        // and pos 120 give 80.
                        int midBarPI;
                        if (pos > yx)
                            midBarPI = yx - (pos - yx);
                        else
                            midBarPI = yx + (yx - pos);

                        // This is the mirror of the third point's y about yyFin: yyFin 50 and
                        // value 70 give 30.
                        int yOffsetP;
                        if (value > yyFin)
                            yOffsetP = yyFin - (value - yyFin);
                        else
                            yOffsetP = yyFin + (yyFin - value);

                        drawClippedLine(g2, pos, value, midBarPI, yOffsetP);

                        // Each outer line aims at the far median point shifted by |value - yyFin|.
                        // Which line gets the plus and which the minus depends on whether the
                        // third point lies below its mirror. The slope uses the scaled far x, and
                        // that x is divided by 1000000 only after the slope and intercept are
                        // taken, so the drawn end lands at the unscaled edge.
                        if (value > yOffsetP) {
                            int y2CimaUp = (int) y2d;
                            // For a vertical base, upperX and lowerX are already unscaled, so the
                            // division is skipped together with the slope.
                            if (pos != upperX && xx != yx) {
                                double m = (value - (y2d + Math.abs(value - yyFin)))
                                        / ((double) pos - upperX);
                                double b = value - m * pos;
                                upperX /= 1000000;
                                y2CimaUp = (int) (m * upperX + b);
                            }
                            drawClippedLine(g2, pos, value, upperX, y2CimaUp);

                            int y2BaixoUp = (int) y2d;
                            if (midBarPI != lowerX && xx != yx) {
                                double m = (yOffsetP - (y2d - Math.abs(value - yyFin)))
                                        / ((double) midBarPI - lowerX);
                                double b = yOffsetP - m * midBarPI;
                                lowerX /= 1000000;
                                y2BaixoUp = (int) (m * lowerX + b);
                            }
                            drawClippedLine(g2, midBarPI, yOffsetP, lowerX, y2BaixoUp);
                        } else {
                            int y2CimaUp = (int) y2d;
                            if (pos != upperX && xx != yx) {
                                double m = (value - (y2d - Math.abs(value - yyFin)))
                                        / ((double) pos - upperX);
                                double b = value - m * pos;
                                upperX /= 1000000;
                                y2CimaUp = (int) (m * upperX + b);
                            }
                            drawClippedLine(g2, pos, value, upperX, y2CimaUp);

                            int y2BaixoUp = (int) y2d;
                            if (midBarPI != lowerX && xx != yx) {
                                double m = (yOffsetP - (y2d + Math.abs(value - yyFin)))
                                        / ((double) midBarPI - lowerX);
                                double b = yOffsetP - m * midBarPI;
                                lowerX /= 1000000;
                                y2BaixoUp = (int) (m * lowerX + b);
                            }
                            drawClippedLine(g2, midBarPI, yOffsetP, lowerX, y2BaixoUp);
                        }

                        if (hover && measuring)
                            g2.fillArc(xForIndex(o.getThirdIndex()) - 3, value - 3,
                                    6, 6, 0, 360);
                    }
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 12) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

                    Stroke sto = g2.getStroke();
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, dotDash, 0.0F));
                    drawClippedLine(g2, xx, yyIni, yx, yyFin);
                    g2.setStroke(sto);
                    double length = distance((double) xx, (double) yyIni, (double) yx, (double) yyFin);
                    // The radii are 38.2, 50 and 61.8 percent of the segment length, and the shift
                    // doubles them into the diameters drawArc expects. A length of 100 gives d382
                    // = 76.
                    int d382 = (int) (length * 0.382) << 1;
                    int d500 = (int) (length * 0.5) << 1;
                    int d618 = (int) (length * 0.618) << 1;
                    // The arcs are centred on the second point: the upper half (0 to 180 degrees)
                    // by default, the lower half when the first point has the larger y.
                    int angle = 180;
                    if (yyIni > yyFin)
                        angle = -180;
                    g2.drawArc(yx - d382 / 2, yyFin - d382 / 2, d382, d382, 0, angle);
                    g2.drawArc(yx - d500 / 2, yyFin - d500 / 2, d500, d500, 0, angle);
                    g2.drawArc(yx - d618 / 2, yyFin - d618 / 2, d618, d618, 0, angle);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 13) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

                    Stroke sto = g2.getStroke();
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, dotDash, 0.0F));
                    drawClippedLine(g2, xx, yyIni, yx, yyFin);
                    g2.setStroke(sto);
                    // The shift binds after the subtraction, so xFin is twice the drawable width,
                    // or its negative when the segment points left.
                    xFin = dragStartY - rightMargin << 1;
                    if (xx > yx)
                        xFin = -(dragStartY - rightMargin) << 1;
                    int yFinUp = interpolateY(xx, yyIni, yx, yyFin, xFin - xx);
                    // A vertical base has no slope, so the extension ends at plus or minus twice
                    // the chart height.
                    if (xx == yx) {
                        xFin = xx;
                        if (yyFin > yyIni)
                            yFinUp = (int) (c2.getHeight() * 2.0F);
                        else
                            yFinUp = -(int) (c2.getHeight() * 2.0F);
                    }
                    // The extension is skipped only for a vertical base while selected.
                    if (xx != yx || !selected) {
                        drawClippedLine(g2, yx, yyFin, xFin, yFinUp);
                    }

                    if (xx != yx) {
                        // Levels are measured from the larger y toward the smaller: yyIni 200 and
                        // yyFin 100 put the 0.382 level at 161.8. Each fan line runs from the
                        // first point through that level at the second point's x and on to xFin.
                        double m = Math.abs(yyFin - yyIni);
                        double fib0_382 = Math.max(yyIni, yyFin) - m * 0.382;
                        double fib0_5 = Math.max(yyIni, yyFin) - m * 0.5;
                        double fib0_618 = Math.max(yyIni, yyFin) - m * 0.618;

                        drawClippedLine(g2, xx, yyIni, xFin, interpolateY(xx, yyIni, yx, fib0_382, xFin - xx));
                        drawClippedLine(g2, xx, yyIni, xFin, interpolateY(xx, yyIni, yx, fib0_5, xFin - xx));
                        drawClippedLine(g2, xx, yyIni, xFin, interpolateY(xx, yyIni, yx, fib0_618, xFin - xx));
                    }
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 19) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

                    Stroke sto = g2.getStroke();
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, dotDash, 0.0F));
                    drawClippedLine(g2, xx, yyIni, yx, yyFin);
                    g2.setStroke(sto);
                    xFin = dragStartY - rightMargin << 1;
                    if (xx > yx)
                        xFin = -(dragStartY - rightMargin) << 1;
                    int yFinUp = interpolateY(xx, yyIni, yx, yyFin, xFin - xx);
                    if (xx == yx) {
                        xFin = xx;
                        if (yyFin > yyIni)
                            yFinUp = (int) (c2.getHeight() * 2.0F);
                        else
                            yFinUp = -(int) (c2.getHeight() * 2.0F);
                    }
                    if (xx != yx || !selected) {
                        drawClippedLine(g2, yx, yyFin, xFin, yFinUp);
                    }

                    if (xx != yx) {
                        // This is the same construction as type 13, with thirds in place of the
                        // 0.382, 0.5 and 0.618 ratios.
                        double m = Math.abs(yyFin - yyIni);
                        double fib0_3333 = Math.max(yyIni, yyFin) - m * 0.3333333333333333;
                        double fib0_6666 = Math.max(yyIni, yyFin) - m * 0.6666666666666666;

                        drawClippedLine(g2, xx, yyIni, xFin, interpolateY(xx, yyIni, yx, fib0_3333, xFin - xx));
                        drawClippedLine(g2, xx, yyIni, xFin, interpolateY(xx, yyIni, yx, fib0_6666, xFin - xx));
                    }
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 14 && o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                Stroke sto = g2.getStroke();
                g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                        BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                        4.0F, dotDash, 0.0F));
                drawClippedLine(g2, xx, yyIni, yx, yyFin);
                g2.setStroke(sto);
                // farX reaches 50 widths away so the angled fan lines still cross the whole area.
                int farX = (dragStartY - rightMargin) * 50;
                xFin = dragStartY - rightMargin << 1;
                if (xx > yx) {
                    farX = -(dragStartY - rightMargin) * 50;
                    xFin = -(dragStartY - rightMargin) << 1;
                }
                int yFinUp = interpolateY(xx, yyIni, yx, yyFin, xFin - xx);
                if (xx == yx) {
                    farX = xx;
                    xFin = xx;
                    if (yyFin > yyIni)
                        yFinUp = (int) (c2.getHeight() * 2.0F);
                    else
                        yFinUp = -(int) (c2.getHeight() * 2.0F);
                }
                if (xx != yx || !selected) {
                    drawClippedLine(g2, yx, yyFin, xFin, yFinUp);
                }

                if (xx != yx) {
                    // fan line angles in degrees, relative to the base line
                    double[] angles = {-37.5, -30.0, -26.25, -18.75, 37.5, 30.0, 26.25, 18.75};
                    double ladoo;
                    if (xx != yx)
                        ladoo = (double) xx - yx;
                    else
                        ladoo = 1.0;
                    double m = ((double) yyIni - yyFin) / ladoo;
                    double b = yyIni - m * xx;
                    // This is the base angle in degrees, from the screen-space slope; each fan
                    // line uses that angle minus an offset from the table.
                    double graus = Math.atan(m) / Math.PI * 180.0;
                    for (int i = 0; i < 8; i++) {
                        double angulo = graus - angles[i];
                        int endX = farX;
                        // Past plus or minus 90 degrees the line points the other way, so its end
                        // x changes side.
                        if (Math.abs(angulo) > 90.0)
                            endX = -endX;
                        drawClippedLine(g2, xx, yyIni, endX,
                                (int) (Math.tan(angulo * Math.PI / 180.0) * endX + b));
                    }
                }
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
            }

            if (type == 10) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    int x1 = xForIndex(o.getStartIndex());
                    int x2 = xForIndex(o.getEndIndex());
                    Stroke sto = g2.getStroke();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, dotDash, 0.0F));
                    if (hover) {
                        if (zooming)
                            g2.fillArc(Math.max(0, xForIndex(o.getStartIndex()) - 3), yyIni
                                    - 1, 6, 6, 0, 360);
                        else if (panning)
                            g2.fillArc(Math.max(0, xForIndex(o.getEndIndex()) - 3), yyFin
                                    - 3, 6, 6, 0, 360);
                    }

                    int x;
                    if (x1 < x2) {
                        x = x1;
                        drawClippedLine(g2, Math.max(0, x1), yyIni, Math.max(0, x2),
                                yyFin);
                    } else {
                        x = x2;
                        drawClippedLine(g2, Math.max(0, x2), yyFin, Math.max(0, x1),
                                yyIni);
                    }
                    g2.setStroke(sto);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                    if (x == yx)
                        x = Math.min(xx, yx);

                    double value = o.getY1();
                    double value2 = o.getY2();
                    // Level values run from y1 toward y2 by the percentages in fs: y1 100, y2 200
                    // and a 61.8 level give 161.8.
                    double sep = value2 - value;

                    // The asterisk is replaced by decimalPlaces, so 2 yields "%,.2f" and a level
                    // prints as 1,234.57.
                    String format = "%,.*f";
                    format = format.replace("*",
                            String.format("%d", lineWidth));
                    for (int i = 0; i < chartModel.getLevels().length; i++) {
                        double levelValue = value + sep * chartModel.getLevels()[i] / 100.0;
                        int levelY = c2.valueToY(levelValue);
                        drawClippedLine(g2, Math.max(0, x), levelY, Math.max(0, Math.max(xx, yx)), levelY);
                        // With a zero stroke width, a 3-pixel tick marks the start of each level.
                        if (o.getStrokeWidth() == 0) {
                            drawClippedLine(g2, Math.max(0, x), levelY - 1, Math
                                    .max(0, x), levelY + 1);
                        }
                        // Option 2 hides the labels; option 1 right-aligns them at the drawable
                        // edge, or at the later point while selected.
                        if (o.getOptions() != 2) {
                            int textX = x + 1;
                            String val = String.format(" (%,.1f%s)",
                                    chartModel.getLevels()[i], "%");
                            String val2 = String.format(format, levelValue);
                            String val3 = String.format("%s", val2) + val;

                            int stringWidth = UiUtils.stringWidth(val3,
                                    this.sansBoldFont10);
                            if (o.getOptions() == 1) {
                                if (!selected) {
                                    textX = dragStartY - rightMargin - 4
                                            - stringWidth;
                                } else {
                                    textX = Math.max(x1, x2) - stringWidth;
                                }
                            }
                            // While selected, labels are drawn only when the segment is wider than
                            // the text.
                            if (!selected
                                    || Math.abs(x1 - x2) > stringWidth)
                                g2.drawString(val3, Math.max(0, textX), levelY -
                                        3);
                        }
                    }
                }
            } else if (type == 11) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    int x1 = xForIndex(o.getStartIndex());
                    int x2 = xForIndex(o.getEndIndex());
                    Stroke sto = g2.getStroke();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, dotDash, 0.0F));
                    if (hover) {
                        if (zooming)
                            g2.fillArc(Math.max(0, xForIndex(o.getStartIndex()) - 3), yyIni
                                    - 1, 6, 6, 0, 360);
                        else if (panning)
                            g2.fillArc(Math.max(0, xForIndex(o.getEndIndex()) - 3), yyFin
                                    - 3, 6, 6, 0, 360);
                    }
                    drawClippedLine(g2, x1, yyIni, x2, yyFin);
                    if (o.getThirdIndex() >= 0) {
                        int x3 = xForIndex(o.getThirdIndex());
                        int y3 = c2.valueToY(o.getY3());
                        if (hover && measuring)
                            g2.fillArc(Math.max(0, xForIndex(o.getThirdIndex()) - 3), y3 - 3,
                                    6, 6, 0, 360);
                        // The second leg and the levels appear unless the element is selected
                        // without being both resized and dragged.
                        if (!selected || needsLayout && needsRepaint) {
                            drawClippedLine(g2, Math.max(0, x2), yyFin, Math.max(0, x3), y3);
                        }
                        g2.setStroke(sto);
                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_OFF);
                        if (!selected || needsLayout && needsRepaint) {
                            int levelY = 0;
                            double value = o.getY1();
                            double value2 = o.getY2();
                            double base = o.getY3();
                            // Extension levels project the first leg from the third point: y1 100,
                            // y2 150, y3 120 and a 161.8 extension give 120 + 80.9 = 200.9.
                            double sep = value - value2;

                            String format = "%,.*f";
                            format = format.replace("*",
                                    String.format("%d", lineWidth));
                            for (int i = 0; i < chartModel.getExtensions().length; i++) {
                                double levelValue = base - sep * chartModel.getExtensions()[i] / 100.0;
                                levelY = c2.valueToY(levelValue);
                                // Extension levels run from the third point to the drawable edge.
                                drawClippedLine(g2, Math.max(0, x3), levelY, dragStartY - rightMargin, levelY);
                                if (o.getStrokeWidth() == 0) {
                                    drawClippedLine(g2, Math.max(0, x3), levelY - 1, Math
                                            .max(0, x3), levelY + 1);
                                }
                                if (o.getOptions() != 2) {
                                    int textX = x3 + 1;
                                    String val = String.format(" (%,.1f%s)",
                                            chartModel.getExtensions()[i], "%");
                                    String val2 = String.format(format, levelValue);
                                    String val3 = String.format("%s", val2) + val;
                                    if (o.getOptions() == 1) {
                                        textX = dragStartY - rightMargin - 4
                                                - UiUtils.stringWidth(val3, this.sansBoldFont10);
                                    }
                                    g2.drawString(val3, Math.max(0, textX), levelY - 3);
                                }
                            }
                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);
                            g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                                    BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                                    4.0F, dotDash, 0.0F));
                            // The dashed guide runs from the third point across the first leg's
                            // width to the y of the last level drawn.
                            drawClippedLine(g2, Math.max(0, x3), y3,
                                    Math.max(0, x3 + Math.abs(x1 - x2)), levelY);
                            g2.setStroke(sto);
                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_OFF);
                        }
                    }
                }
            } else if (type == 26) {
                if (o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    int x1 = xForIndex(o.getStartIndex());
                    int x2 = xForIndex(o.getEndIndex());
                    Stroke sto = g2.getStroke();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, dotDash, 0.0F));
                    if (hover) {
                        if (zooming)
                            g2.fillArc(Math.max(0, xForIndex(o.getStartIndex()) - 3), yyIni
                                    - 1, 6, 6, 0, 360);
                        else if (panning)
                            g2.fillArc(Math.max(0, xForIndex(o.getEndIndex()) - 3), yyFin
                                    - 3, 6, 6, 0, 360);
                    }
                    int x;
                    if (x1 < x2) {
                        x = x1;
                        drawClippedLine(g2, Math.max(0, x1), yyIni, Math.max(0, x2),
                                yyFin);
                    } else {
                        x = x2;
                        drawClippedLine(g2, Math.max(0, x2), yyFin, Math.max(0, x1),
                                yyIni);
                    }
                    g2.setStroke(sto);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);

                    if (x == yx)
                        x = Math.min(xx, yx);

                    double value = o.getY1();
                    double value2 = o.getY2();
                    double sep = value2 - value;

                    float[] levels = o.getLevels();
                    String format = "%,.*f";
                    format = format.replace("*",
                            String.format("%d", lineWidth));
                    for (int i = 0; levels != null && i < levels.length; i++) {
                        // Here levels are fractions, not percentages, and go away from y2: y1 100,
                        // y2 95 and level 2 give 110. A null level array draws nothing.
                        double levelValue = value - sep * levels[i];
                        int levelY = c2.valueToY(levelValue);
                        drawClippedLine(g2, Math.max(0, x), levelY, Math.max(0, Math
                                .max(xx, yx)), levelY);

                        if (o.getStrokeWidth() == 0) {
                            drawClippedLine(g2, Math.max(0, x), levelY - 1, Math
                                    .max(0, x), levelY + 1);
                        }

                        if (!selected && o.getOptions() != 2) {
                            int textX = x + 1;
                            // The label adds the distance from y1 and the percent change from y1.
                            String val = String.format(" (%,.2f   %,.2f%s)",
                                    levelValue - value, (levelValue / value - 1.0) * 100.0, "%");
                            String val2 = String.format(format, levelValue);
                            String val3 = String.format("%s", val2) + val;

                            if (o.getOptions() == 1) {
                                textX = dragStartY - rightMargin - 4
                                        - UiUtils.stringWidth(val3, this.sansBoldFont10);
                            }
                            g2.drawString(val3, Math.max(0, textX), levelY - 3);
                        }
                        // The two fixed labels mark y1 and y2, to the left of the start.
                        if (selected || hover) {
                            String fpos = "Entrada";
                            String fpos2 = "Stop";
                            g2.drawString(fpos, Math.max(0, x) - 5
                                    - UiUtils.stringWidth(fpos, this.sansBoldFont10),
                                    c2.valueToY(o.getY1()) + 2);
                            g2.drawString(fpos2, Math.max(0, x) - 5
                                    - UiUtils.stringWidth(fpos2, this.sansBoldFont10),
                                    c2.valueToY(o.getY2()) + 2);
                        }
                    }
                }
            } else if (type != 2) {
                if (type == 4) {
                    // Float.MIN_VALUE marks a missing summary value
                    if (o.getSummaryIndex() != -1
                            && (valIni = c2.getSeries(0).getSummary(o.getSummaryIndex())) != 1.401298464324817e-45) {
                        yyIni = c2.valueToY(valIni);
                    }
                    // yyFin copies yyIni, so the line is horizontal, at the summary value when one
                    // exists.
                    yyFin = yyIni;
                }

                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                if ((type == 3 || type == 6 || type == 4 || type == 20)
                        && o.getStartIndex() >= 0 && o.getEndIndex() >= 0) {
                    drawClippedLine(g2, xx, yyIni, yx, yyFin);
                }
                // Hovered elements show a 6-pixel handle at whichever end is being dragged.
                if ((type == 3 || type == 6 || type == 7 || type == 8 || type == 9 || type == 20
                        || type == 15 || type == 16 || type == 17 || type == 12 || type == 13
                        || type == 19 || type == 14 || type == 18)
                        && o.getStartIndex() >= 0 && o.getEndIndex() >= 0 && hover) {
                    if (zooming)
                        g2.fillArc(xx - 3, yyIni - 3, 6, 6, 0, 360);
                    else if (panning)
                        g2.fillArc(yx - 3, yyFin - 3, 6, 6, 0, 360);
                    // A channel shows a second handle anchorOffset pixels from the main one.
                    if (type == 6) {
                        if (zooming)
                            g2.fillArc(xx - 3, yyIni - 3 + lastValue, 6, 6, 0, 360);
                        else if (panning)
                            g2.fillArc(yx - 3, yyFin - 3 + lastValue, 6, 6, 0, 360);
                    }
                }
                // The channel's second line is offset by the pixel distance between y1 and
                // channelY, so it stays parallel to the first.
                if (type == 6 && o.getStartIndex() >= 0 && o.getEndIndex() >= 0
                        && (!selected || needsLayout && needsRepaint)) {
                    int offset = c2.valueToY(o.getY1()) - c2.valueToY(o.getChannelY());
                    drawClippedLine(g2, xx, yyIni + offset, yx, yyFin + offset);
                }
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
            }
            // With a zero stroke width, a 3-pixel tick marks the start.
            if (type == 4 && o.getStrokeWidth() == 0) {
                drawClippedLine(g2, xx, yyIni - 1, xx, yyIni + 1);
            }

            // Within this block only types 2 and 4 reach here. They get a price label from valIni,
            // unless type 4 uses option 2.
            if (type != 3 && type != 6 && type != 7 && type != 8 && type != 9 && type != 10
                    && type != 11 && type != 12 && type != 13 && type != 19 && type != 14
                    && type != 20 && type != 15 && type != 16 && type != 17 && type != 18
                    && type != 26 && (type != 4 || o.getOptions() != 2)) {
                int yText = 3;
                int xText = xx + 1;
                String format = "%,.*f";
                format = format.replace("*",
                        String.format("%d", lineWidth));
                String val = String.format(format, valIni);
                if (type == 2) {
                    yText = 0;
                }
                if (type == 4 && o.getOptions() == 1) {
                    int stringWidth = UiUtils.stringWidth(val, this.sansBoldFont10);
                    xText = dragStartY - rightMargin - 4 - stringWidth;
                }
                g2.drawString(val, xText, yyIni - yText);
            }
        }

        // Restore the stroke saved on entry and leave antialiasing off for the next element.
        g2.setStroke(stroke);
        resetPaintState(g2);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    private void paintHighlightAt(Graphics2D g2, Chart panel, int group) {
        if (panel == null || panel.getSeries(0).getGroup() != group)
            return;
        // Group 0 follows hoverIndex2 and other groups follow bottomRowY. A value of -1 lets every
        // panel of the group through.
        int idx = group == 0 ? mouseX : mouseY;
        if (idx != -1 && idx != panel.pos)
            return;
        
        // A set alarmTemplate replaces the stored schedules, so only the template is drawn.
        if (alarmConfig != null) {
        	paintMarker(g2, panel, alarmConfig);
        	return;
        }
        if (chartModel.showBackground && instrument != null) {
        	String codigo = instrument.code;
        	ArrayList annotations = DataStore.getSchedules();
        	if (annotations == null || annotations.size() <= 0)
        		return;
			for (int i = 0; i < annotations.size(); i++) {
				ChartSpec s = (ChartSpec) annotations.get(i);
				if (codigo.equals(s.name))
					paintMarker(g2, panel, s);
			}
        }
    }

    private void paintMarker(Graphics2D g2, Chart panel, ChartSpec s) {
        if (s == null || s.endDate == null)
            return;
        ArrayList v = null;
        if (asset != null)
            v = asset.getValues();
        if (v == null || v.size() == 0)
            return;
        long seek = s.endDate.getTimeInMillis();
        long ts = 0;
        int dateIndex = -1;
        // A negative interval from SeriesConfig means intraday bars, which are matched by time
        // range rather than by calendar day.
        boolean bIntraDay = SeriesConfig.intervalMinutes(timeFrame, periodValue) < 0;
        // The scan covers only the visible bars, firstIndex up to firstIndex + visibleCount, and
        // it stops at the first bar that matches.
        for (int i = chartTop; i < chartTop + scrollPosition && dateIndex == -1; i++) {
	        if (bIntraDay) {
	        	TradeRecord r = (TradeRecord) v.get(i);
	        	if (i + 1 < v.size()) {
	        		TradeRecord rp = (TradeRecord) v.get(i + 1);
	        		// An intraday match needs seek to lie within bar i and bar i+1, both ends
	        		// included. The bar that has no successor can never match.
	        		if (s.endDate.getTimeInMillis() >= r.date.getTimeInMillis() &&
	        				s.endDate.getTimeInMillis() <= rp.date.getTimeInMillis())
	        			dateIndex = i;
	        	}        		        		
	        } else {
	            TradeRecord r = (TradeRecord) v.get(i);
	            Calendar cd = r.date;
	            // Without showTime, the bar date is cut to midnight so a marker anywhere in the
	            // day lines up with that day's bar.
	            if (!resizing)
	                cd = new GregorianCalendar(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd
	                        .get(Calendar.DAY_OF_MONTH));
	            long dt = cd.getTimeInMillis();
	            // A target earlier than the first visible bar is off-screen, so nothing is drawn.
	            if (i == chartTop && seek < dt)
	                return;
	            if (i > 0) {
	                TradeRecord rp = (TradeRecord) v.get(i - 1);
	                ts = rp.date.getTimeInMillis();
	            }
	            // A date at or after the previous bar and before this one belongs to the previous
	            // bar. A date on or after the last bar belongs to the last bar. On the first bar
	            // ts is 0, so any non-negative date passes the lower bound.
	            if (seek >= ts) {
	                if (seek < dt)
	                    dateIndex = i - 1;
	                else if (i == v.size() - 1)
	                    dateIndex = i;
	            }
	            // In display modes 9, 10 and 11 the match moves forward to the first bar whose
	            // open..close range holds the weight, and then one bar back.
	            if (dateIndex != -1 && (periodMultiplier == 9 || periodMultiplier == 10
	                    || periodMultiplier == 11)) {
	                boolean find = false;
	                for (int ii = dateIndex; ii < chartTop + scrollPosition && !find; ii++) {
	                    TradeRecord rr = (TradeRecord) v.get(ii);
	                    if (s.weight <= rr.open && s.weight >= rr.close) {
	                        find = true;
	                        dateIndex = ii - 1;
	                    }
	                }
	            }
	        }
        }
        if (dateIndex == -1)
            return;
        // With showTime the marker sits one bar to the right, except on the last bar.
        if (resizing && dateIndex < v.size() - 1)
            dateIndex++;
        // This is a quarter of the bar width, for example 8 gives 2.
        int mx = barSpacing / 2 / 2;
        int mex = 0, mey = 0;
        int mpx = 0;
        // Bars wider than 30 px enlarge the ring by the bar width, half on each side.
        if (barSpacing > 30)
            mpx = barSpacing;
        applyClip(g2, panel);
        g2.setFont(sansFont10);
        g2.setColor(colorScheme.colorSlotIUpper);
        if (s.groupIndex == 0) {
            mex = xForIndex(dateIndex) - 1 - viewStart;
            mey = panel.valueToCoord(s.weight);
            
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.fillArc(mex + mx - 3, mey - 3, 5, 5, 0, 360);
            g2.drawArc(mex + mx - 9 - mpx / 2, mey - 9 - mpx / 2, 17 + mpx, 17 + mpx, 0, 360);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        } else if (s.groupIndex == 1 || s.groupIndex == 2 || s.groupIndex == 3 || s.groupIndex == 4) {
            // Groups 1 and 2 draw a down arrow 10 px below the lowest close of the bar and its
            // neighbours. Groups 3 and 4 draw an up arrow above the highest open.
            if (s.groupIndex == 1 || s.groupIndex == 2) {
                ImageIcon img = new ImageIcon(PngImageBank.arrowDown);
                TradeRecord r = (TradeRecord) v.get(dateIndex);
                float value = r.close;
                if (dateIndex - 1 >= 0) {
                    TradeRecord r2 = (TradeRecord) v.get(dateIndex - 1);
                    value = Math.min(value, r2.close);
                }
                if (dateIndex + 1 < v.size()) {
                    TradeRecord r2 = (TradeRecord) v.get(dateIndex + 1);
                    value = Math.min(value, r2.close);
                }
                mex = mx - viewStart - 8 + xForIndex(dateIndex);
                mey = panel.valueToCoord(value) + 10;
                g2.drawImage(img.getImage(), mex, mey, img.getIconWidth(), img.getIconHeight(), null);
                
                
                String txt = s.extra;
                if (txt != null && txt.length() > 0) {
                    int mtx = xForIndex(dateIndex) - barSpacing / 2 - 1;
                    if (barSpacing <= 7)
                        mtx--;
                    int mwx = UiUtils.stringWidth(txt, sansFont9);
                    // The label is centred on the bar. For barWidth 8 at x = 100, mtx is 95, the
                    // centre is 100, and half the text width is taken off.
                    g2.drawString(txt, mtx + (barSpacing + 2) / 2 - mwx / 2,
                            (mey + img.getIconHeight()) + 11 + baselineOffset);
                }
            } else {
                ImageIcon img = new ImageIcon(PngImageBank.arrowUp);
                TradeRecord r = (TradeRecord) v.get(dateIndex);
                float value = r.open;
                if (dateIndex - 1 >= 0) {
                    TradeRecord r2 = (TradeRecord) v.get(dateIndex - 1);
                    value = Math.max(value, r2.open);
                }
                if (dateIndex + 1 < v.size()) {
                    TradeRecord r2 = (TradeRecord) v.get(dateIndex + 1);
                    value = Math.max(value, r2.open);
                }
                mex = mx - viewStart - 8 + xForIndex(dateIndex);
                mey = panel.valueToCoord(value) - 10 - img.getIconHeight();
                g2.drawImage(img.getImage(), mex, mey, img.getIconWidth(), img.getIconHeight(), null);
                String txt = s.extra;
                if (txt != null && txt.length() > 0) {
                    int mtx = xForIndex(dateIndex) - barSpacing / 2 - 1;
                    if (barSpacing <= 7)
                        mtx--;
                    int mwx = UiUtils.stringWidth(txt, sansFont9);
                    g2.drawString(txt, mtx + (barSpacing + 2) / 2 - mwx / 2, mey - 4 - baselineOffset);
                }
            }
        }
        restoreClip(g2);
    }

    private void paintLabels2(Graphics2D g2, Chart panel, int group) {
        if (!chartModel.fillArea || panel == null || panel.getSeries(0).getGroup() != group)
            return;
        int idx = group == 0 ? mouseX : mouseY;
        if (idx != -1 && idx != panel.pos)
            return;
        // The quote index is loaded on demand before the first lookup.
        if (!QuoteIndex.isLoaded())
            AppController.getInstance().ensureLoaded();
        if (instrument == null)
            return;
        String codigo = instrument.code;
        ArrayList vailsalvi = QuoteIndex.getQuotesBySymbol(codigo);
        if (vailsalvi == null || vailsalvi.size() <= 0)
            return;
        for (int i = 0; i < vailsalvi.size(); i++) {
            CorporateEvent s = (CorporateEvent) vailsalvi.get(i);
            ArrayList v = null;
            if (asset != null)
                v = asset.getValues();
            if (v == null || v.size() == 0)
                continue;
            long seek = s.date.getTimeInMillis();
            long ts = 0;
            int dateIndex = -1;
            for (int i2 = chartTop; i2 < chartTop + scrollPosition && dateIndex == -1; i2++) {
                TradeRecord r = (TradeRecord) v.get(i2);
                Calendar cd = r.date;
                if (!resizing)
                    cd = new GregorianCalendar(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd
                            .get(Calendar.DAY_OF_MONTH));
                long dt = cd.getTimeInMillis();
                if (i2 == chartTop && seek < dt)
                    break;
                if (i2 > 0) {
                    TradeRecord rp = (TradeRecord) v.get(i2 - 1);
                    ts = rp.date.getTimeInMillis();
                }
                if (seek >= ts) {
                    if (seek < dt)
                        dateIndex = i2 - 1;
                    else if (i2 == v.size() - 1)
                        dateIndex = i2;
                }
            }
            if (dateIndex == -1)
                continue;
            if (resizing && dateIndex < v.size() - 1)
                dateIndex++;

            int mtx = xForIndex(dateIndex) - 3;
            TradeRecord r = (TradeRecord) v.get(dateIndex);
            int mey = panel.valueToCoord(r.open);
            // Only the first character of the event kind is drawn, so the kind must not be empty.
            String txtImg = s.getKind().substring(0, 1);
            applyClip(g2, panel);
            g2.setFont(sansFont11);
            g2.setColor(colorScheme.colorSlotIUpper);
            g2.drawString(txtImg, mtx - 1, mey - 4);

            restoreClip(g2);
        }
    }

    // Ajustar alinhamento X (Eixo X)
    private int xForIndex(int index) {
        // For example, 10 bars after firstIndex with barWidth 8 and zoom 1.5 gives plotLeft() +
        // 120.
        return plotLeft() + (int) ((float) (index - chartTop) * barSpacing * scale);
    }

    private static float percentChange(float v, float lv) {
        float result = 0;
        // A zero reference returns 0. For example, 110 against 100 gives 10.
        if (lv != 0)
            result = (v / lv - 1) * 100.0f;
        return result;
    }

    private static double distance(double x0, double y0, double x1, double y1) {
        return Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
    }

    // Desenha a linha recortada aos limites de 0 a 4000
    private static void drawClippedLine(Graphics2D g2, int x0, int y0, int x1, int y1) {
        // Endpoints outside 0..4000 are moved onto that square along the line y = m*x + c. For
        // example, (-100, 50) to (100, 150) gives m = 0.5 and c = 100, so the first end becomes
        // (0, 100). Out-of-range x ends are clamped first. The y ends are clamped only when no x
        // end was moved and the line is not horizontal.
        if (x0 < 0 || x0 > 4000 || y0 < 0 || y0 > 4000 || x1 < 0 || x1 > 4000 || y1 < 0 || y1 > 4000) {
            boolean endpointAdjusted = false;
            // A vertical segment uses a divisor of 1 so the slope and intercept stay finite.
            double dx = (x0 != x1) ? (double) x0 - x1 : 1.0D;
            double m = ((double) y0 - y1) / dx;
            double c = y0 - m * x0;
            if (x0 < 0) {
                x0 = 0;
                y0 = (int) (m * 0 + c);
                endpointAdjusted = true;
            }
            if (x1 < 0) {
                x1 = 0;
                y1 = (int) (m * 0 + c);
                endpointAdjusted = true;
            }
            if (x0 > 4000) {
                x0 = 4000;
                y0 = (int) (m * 4000 + c);
                endpointAdjusted = true;
            }
            if (x1 > 4000) {
                x1 = 4000;
                y1 = (int) (m * 4000 + c);
                endpointAdjusted = true;
            }
            if (!endpointAdjusted && m != 0.0D) {
                if (y0 < 0) {
                    y0 = 0;
                    x0 = (int) ((0 - c) / m);
                }
                if (y0 > 4000) {
                    y0 = 4000;
                    x0 = (int) ((4000 - c) / m);
                }
                if (y1 < 0) {
                    y1 = 0;
                    x1 = (int) ((0 - c) / m);
                }
                if (y1 > 4000) {
                    y1 = 4000;
                    x1 = (int) ((4000 - c) / m);
                }
            }
            // When both ends are still outside vertically, the midpoint decides. If it lies
            // outside the square, nothing is drawn.
            if ((y0 < 0 || y0 > 4000) && (y1 < 0 || y1 > 4000)) {
                int cxaux = (x0 + x1) / 2;
                int cyaux = (int) (m * cxaux + c);
                if (cxaux < 0 || cxaux > 4000 || cyaux < 0 || cyaux > 4000)
                    return;
            }
        }
        g2.drawLine(x0, y0, x1, y1);
    }

    // Decidir se o elemento deve ser exibido conforme o período
    private boolean isVisibleEvent(ChartElement p) {
        boolean visible = false;
        // The low two bits of colorIndex pick the rule. 2 shows every element. 1 shows only the
        // current period, and for CustomTime only the same custom value. Any other value also
        // shows elements of coarser periods.
        int mc = chartModel.colorIndex & 3;
        if (mc == 2)
            visible = true;
        else if (mc == 1) {
            if (p.period == timeFrame) {
                if (timeFrame == TimeFrame.CustomTime) {
                    if (p.customValue == periodValue)
                        visible = true;
                } else
                    visible = true;
            }
        } else if (p.period == timeFrame) {
            if (timeFrame == TimeFrame.CustomTime) {
                if (p.customValue == periodValue)
                    visible = true;
            } else
                return true;
        }
        if (mc != 2 && mc != 1) {
            if (p.period == TimeFrame.Anual)
                visible = true;
            else if (p.period == TimeFrame.Trimestral) {
                if (timeFrame != TimeFrame.Anual)
                    visible = true;
            } else if (p.period == TimeFrame.Mensal) {
                if (timeFrame != TimeFrame.Anual && timeFrame != TimeFrame.Trimestral)
                    visible = true;
            } else if (p.period == TimeFrame.Semanal) {
                if (timeFrame != TimeFrame.Anual && timeFrame != TimeFrame.Trimestral && timeFrame != TimeFrame.Mensal)
                    visible = true;
            } else if (p.period == TimeFrame.Diario) {
                if (timeFrame != TimeFrame.Anual && timeFrame != TimeFrame.Trimestral && timeFrame != TimeFrame.Mensal
                        && timeFrame != TimeFrame.Semanal)
                    visible = true;
            } else if (p.period == TimeFrame.Intra120) {
                // Intra120 to Intra20 elements need showTime. Intra15 and finer ones depend only
                // on viewMode.
                if (resizing)
                    visible = true;
            } else if (p.period == TimeFrame.Intra90) {
                if (resizing && timeFrame != TimeFrame.Intra120)
                    visible = true;
            } else if (p.period == TimeFrame.Intra60) {
                if (resizing && timeFrame != TimeFrame.Intra120 && timeFrame != TimeFrame.Intra90)
                    visible = true;
            } else if (p.period == TimeFrame.Intra45) {
                if (resizing && timeFrame != TimeFrame.Intra120 && timeFrame != TimeFrame.Intra90
                        && timeFrame != TimeFrame.Intra60)
                    visible = true;
            } else if (p.period == TimeFrame.Intra30) {
                if (resizing && timeFrame != TimeFrame.Intra120 && timeFrame != TimeFrame.Intra90
                        && timeFrame != TimeFrame.Intra60 && timeFrame != TimeFrame.Intra45)
                    visible = true;
            } else if (p.period == TimeFrame.Intra20) {
                if (resizing && timeFrame != TimeFrame.Intra120 && timeFrame != TimeFrame.Intra90
                        && timeFrame != TimeFrame.Intra60 && timeFrame != TimeFrame.Intra45
                        && timeFrame != TimeFrame.Intra30)
                    visible = true;
            } else if (p.period == TimeFrame.Intra15) {
                if (timeFrame == TimeFrame.Intra10 || timeFrame == TimeFrame.Intra5 || timeFrame == TimeFrame.Intra4
                        || timeFrame == TimeFrame.Intra3 || timeFrame == TimeFrame.Intra2 || timeFrame == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra10) {
                if (timeFrame == TimeFrame.Intra5 || timeFrame == TimeFrame.Intra4 || timeFrame == TimeFrame.Intra3
                        || timeFrame == TimeFrame.Intra2 || timeFrame == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra5) {
                if (timeFrame == TimeFrame.Intra4 || timeFrame == TimeFrame.Intra3 || timeFrame == TimeFrame.Intra2
                        || timeFrame == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra4) {
                if (timeFrame == TimeFrame.Intra3 || timeFrame == TimeFrame.Intra2 || timeFrame == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra3) {
                if (timeFrame == TimeFrame.Intra2 || timeFrame == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra2) {
                if (timeFrame == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.CustomTime) {
                // A custom element shows when its value is at least the current interval in
                // minutes.
                if (p.customValue >= SeriesConfig.intervalMinutes(timeFrame, periodValue))
                    visible = true;
            }
        }
        return visible;
    }

    // Recorte de desenho
    
    private void applyClip(Graphics g, Chart panel) {
        applyClip(g, panel, false);
    }

    private void applyClip(Graphics g, Chart panel, boolean isVolume) {
        // The current clip is saved for restoreClip. Each applyClip must be undone by restoreClip
        // before the next applyClip or clipToSeries, or the saved clip is lost.
        selectionRect = g.getClipBounds();
        // Volume panels give up another 6 px on the right.
        int neg = isVolume ? 6 : 0;
        if (panel != null) {
            int cy = (int) panel.originY;
            int ch = (int) panel.height - 10;
            if (panel.getSeriesType() == 2) {
                ChartSeries s = panel.getSeries(0);
                if (s instanceof IndicatorSeries) {
                    IndicatorSeries is = (IndicatorSeries) s;
                    // OBV volume starts its clip 4 px lower and 4 px shorter.
                    if (is.volumeType == VolumeIndicator.OBV) {
                        cy += 4;
                        ch -= 4;
                    }
                }
            }
            // The clip leaves 5 px at the top and 5 at the bottom and excludes the right margin.
            g.setClip(0, cy + 5, dragStartY - rightMargin - neg, ch);
        }
    }

    private void clipToSeries(Graphics g, Chart panel) {
        selectionRect = g.getClipBounds();
        if (panel != null) {
            int cy = (int) panel.originY;
            int cx = panel.annotationCount();
            int ch = (int) panel.height - 10;
            // For price series the bar count is the number of values, not the annotation count.
            if (panel.getSeriesType() == 1) {
                ChartSeries s = panel.getSeries(0);
                if (s != null && s instanceof PriceSeries) {
                    ArrayList v = s.getValues();
                    if (v != null)
                        cx = v.size();
                }
            }
            // The clip ends at the x of the last drawn bar, so nothing is painted past the data.
            g.setClip(0, cy + 5, xForIndex(Math.min(cx, chartTop + scrollPosition)), ch);
        }
    }

    private void restoreClip(Graphics g) {
        if (selectionRect != null)
            g.setClip(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);
        else
            g.setClip(0, 0, getWidth(), getHeight());
    }

    private static void drawHLine(Graphics g, int x0, int x1, int y, int yref) {
        // Lines within 20 px of yref are skipped so they don't overlap it.
        if (Math.abs(y - yref) > 20)
            g.drawLine(x0, y, x1, y);
    }

    private static void drawLabelIfVisible(Graphics g, String text, int x, int y, int yref) {
        // The 4 px shift compares the text's upper part, not its baseline, with yref.
        if (Math.abs(y - 4 - yref) > 20)
            g.drawString(text, x, y);
    }

    private float snapToValue(int idx, int ypos, Chart panel) {
        // Float.MIN_VALUE is the smallest positive float, not the most negative one. It is
        // returned when blinkOn is off, when the index is out of range, or when the pointer is
        // outside the bar.
        float value = Float.MIN_VALUE;
        if (!showCrosshair)
            return value;
        if (panel != null && panel.getSeriesCount() > 0) {
            ChartSeries s = panel.getSeries(0);
            ArrayList v = s.getValues();
            if (v != null && v.size() > 0 && idx >= 0 && idx < v.size()) {
                TradeRecord r = (TradeRecord) v.get(idx);
                int yo = panel.valueToCoord(r.open);
                int yc = panel.valueToCoord(r.close);
                // Snapping works only within 30 px beyond open and close. The nearest of the four
                // values wins, and ties go to open, close, initialCapital and finalCapital in that
                // order.
                if (ypos >= yo - 30 && ypos <= yc + 30) {
                    int yi = panel.valueToCoord(r.initialCapital);
                    int yf = panel.valueToCoord(r.finalCapital);
                    int dyo = Math.abs(ypos - yo);
                    int dyc = Math.abs(ypos - yc);
                    int dyi = Math.abs(ypos - yi);
                    int dyf = Math.abs(ypos - yf);
                    if (dyo <= dyc && dyo <= dyi && dyo <= dyf)
                        value = r.open;
                    else if (dyc <= dyo && dyc <= dyi && dyc <= dyf)
                        value = r.close;
                    else if (dyi <= dyo && dyi <= dyc && dyi <= dyf)
                        value = r.initialCapital;
                    else
                        value = r.finalCapital;
                }
            }
        }
        return value;
    }

    private static boolean hasData(ChartSeries s) {
        // A series with no entries still counts as having data when it is a price series whose
        // chart holds any top-drawn series.
        if (s.getEntryCount() > 0)
            return true;
        if (s instanceof PriceSeries) {
            Chart p = s.getChart();
            if (p != null) {
                boolean found = false;
                if (p.series != null && p.series.size() > 0)
                    for (int i = 0; i < p.series.size() && !found; i++) {
                        ChartSeries x = (ChartSeries) p.series.get(i);
                        if (x.isTopDrawn())
                            found = true;
                    }
                if (found)
                    return true;
            }
        }
        return false;
    }

    private Color colorFor(ChartSeries series, int index) {
        return resolveColor(series, index, true, -1);
    }

    private Color colorFor(ChartSeries series, int index, boolean allowEntry) {
        return resolveColor(series, index, false, -1);
    }

    private Color resolveColor(ChartSeries series, int targetSeries,
      boolean isMainChart, int index)
  {
    Color color = null;

    // A series with no entries returns null.
    if (series.getEntryCount() > 0)
    {
      // Legends are queried with the series-mapped index, not the caller's raw index.
      index = series.mapIndex(index);
      ArrayList x = null;

      if (asset != null)
      {
        x = asset.getValues();
      }

      int countLegends = 0;

      // The first legend that yields a colour wins; later legends are not consulted.
      for (;
           (countLegends < series.getEntryCount()) && (color == null);
           countLegends++
           )
      {
        Annotation legend = series.getEntry(countLegends);

        color = legend.resolveColor(
            0,
            targetSeries,
            isMainChart,
            index,
            x,
            isSpecialMode());

        // Mode 0 is tried first, and mode 2 only if mode 0 gives null for this legend.
        if (color == null)
        {
          color =   legend.resolveColor(
              2,
              targetSeries,
              isMainChart,
              index,
              x,
              isSpecialMode());
        }
      }

      if (series instanceof PriceSeries)
      {
        color = applyAlpha(color);
      }
    }

    return color;
  }

    private Color applyAlpha(final Color color)
  {
    Color color1  = color;

    // An alphaValue of 0 means the colour is returned unchanged, not made fully transparent. For
    // example, 128 keeps the RGB and makes it about half transparent.
    if (compactMode && (alphaValue > 0))
    {
      color1  =   new Color( color.getRed(),
          color.getGreen(),
          color.getBlue(),
          alphaValue );
    }

    return color1;
  }

    // Lazily builds and caches the lookup table indexed by TimeFrame ordinal.
  private static int[] buildIntervalOrdinals()

  {
    // The static is read once into a local so the null check and the return use the same value.
    // Without locking, two threads may each build a table, but both build identical contents.
    final int[] a = switchTable;

    if (a != null)
    {
      return a;
    }

    // Sized by the enum's own constant count, so every ordinal is a valid index; any constant not
    // assigned below maps to 0.
    int[] result = new int[TimeFrame.values().length];

    try
    {
      result[TimeFrame.Anual.ordinal()] = 5;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.CustomTicks.ordinal()] = 24;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.CustomTime.ordinal()] = 19;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Diario.ordinal()] = 1;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra1.ordinal()] = 6;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra10.ordinal()] = 11;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra120.ordinal()] = 18;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra15.ordinal()] = 12;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra2.ordinal()] = 7;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra20.ordinal()] = 13;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra3.ordinal()] = 8;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra30.ordinal()] = 14;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra4.ordinal()] = 9;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra45.ordinal()] = 15;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra5.ordinal()] = 10;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra60.ordinal()] = 16;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra90.ordinal()] = 17;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Mensal.ordinal()] = 3;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Semanal.ordinal()] = 2;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Ticks1.ordinal()] = 20;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Ticks10.ordinal()] = 21;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Ticks100.ordinal()] = 22;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Ticks1000.ordinal()] = 23;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Trimestral.ordinal()] = 4;
    }
    catch (  NoSuchFieldError x)
    {
    }

    switchTable = result;
    return result;
  }
}
