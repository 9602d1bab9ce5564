package unnamed;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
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
        implements ActionListener, AdjustmentListener, KeyListener, MouseListener,
                   MouseMotionListener, MouseWheelListener, Runnable, ChangeListener {
    private int scrollOffset = 0;
    private int barWidth = 8;
    int zoomLevel = 5;
    private float zoom = 1;
    int visibleCount = 0;
    private int mouseX = 0;
    private int firstIndex = 0;
    private int pressY = 0;
    private int dragDeltaX = 0;
    private int hoverIndex2 = -1;
    private int bottomRowY = -1;
    private int panelHeight = 0;
    private int panelWidth = 0;
    private int gapCount = 0;
    private int chartHeight = 0;

    int decimalPlaces = 2;
    private static ChartCanvas instance = null;

    int selectedIndex = -1;
    int hoverIndex3 = 0;
    private int rightMargin = 65; // Dynamic: calculated from visible series ranges
    private int lastAxisWidth = 65; // Last stable width for hysteresis
    private Font boldFont;
    private Font boldFont2;
    private Font fontHuge;
    private Font axisFont;
    private Color barColor = null;
    Asset dataSource = null;
    ArrayList items = null;

    private ArrayList bars = null;
    ColorScheme2 theme;
    private Instrument annotation = null;
    TimeFrame viewMode = TimeFrame.Diario;
    ChartModel settings = new ChartModel();
    private final int[][] zoomSteps;

    ArrayList changeListeners;
    private int barOffset;
    private int headerPad;

    /**
     * Paints the background, the axes, the grid, the series and the watermark for the panes whose
     * first series belongs to the given group. It first fits the right axis width to the widest
     * value label.
     */
    private void paintChart(Graphics2D chartGraphics, int group) {
        Paint oldPaint = chartGraphics.getPaint();

        int requiredRightMargin = 0;
        for (int i = 0; items != null && i < items.size(); i++) {
            Chart series = (Chart) items.get(i);
            int labelWidth = ValueLabel.measureWidth(series.minValue, series.maxValue, decimalPlaces, boldFont2);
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
        if (requiredRightMargin > lastAxisWidth || lastAxisWidth - requiredRightMargin > 10) {
            finalRightMargin = requiredRightMargin;
            lastAxisWidth = requiredRightMargin;
        } else {
            finalRightMargin = lastAxisWidth;
        }

        // The whole horizontal layout is rebuilt only when the axis width actually changes. This
        // resets zoom, barWidth and scrollOffset from zoomLevel and moves the view back to the
        // newest bars, or to selectedIndex.
        if (finalRightMargin != rightMargin) {
            rightMargin = finalRightMargin;
            int level = zoomLevel;
            zoom = 1.0F;
            if (zoomLevel >= 0) {
                barWidth = zoomSteps[level][0];
                scrollOffset = zoomSteps[level][1];
            } else {
                scrollOffset = 0;
                if (level == -1) {
                    barWidth = 3;
                } else if (level == -2) {
                    barWidth = 2;
                } else if (level == -3) {
                    barWidth = 1;
                } else {
                    // Below -3 the one-pixel bars shrink by 0.8 per step
                    barWidth = 1;

                    // Each level below -3 multiplies zoom by 0.8. For example, level -5 runs the
                    // loop for -3 and -4, so zoom = 0.8 * 0.8 = 0.64.
                    for (int step = -3; step > level; --step) {
                        zoom *= 0.8F;
                    }
                }
            }

            ArrayList quotes = null;
            if (dataSource != null) {
                quotes = dataSource.getQuotes();
            }

            if (quotes != null) {
                // Despite its name, this holds the horizontal plot width: the panel minus the axis
                // strip and 3 px.
                chartHeight = panelWidth - (rightMargin + 3);
                // This reserves settings.rightSpacePercent of the width as empty space right of
                // the last bar. For example, 1000 px at 10 leaves 900.
                chartHeight -= (int) (chartHeight / 100.0F * settings.rightSpacePercent);
                // This is the number of bars that fit in the plot width. For example, 900 / (8 *
                // 1.0) = 112.
                visibleCount = (int) (chartHeight / (barWidth * zoom));
                mouseX = (int) ((panelWidth - (rightMargin + 3)) / (barWidth * zoom));
                if (visibleCount > quotes.size()) {
                    firstIndex = 0;
                    visibleCount = quotes.size();
                    if (zoomLevel < 0 && barWidth == 1) {
                        // When every quote fits at the one-pixel level, zoom is raised so the bars
                        // fill the plot width. For example, 900 px and 299 quotes give a zoom of
                        // 3.0.
                        zoom = (float) chartHeight / (visibleCount + 1);
                    }
                } else {
                    // The window is anchored to the end, so the newest bars are shown.
                    firstIndex = quotes.size() - visibleCount;
                }

                pressY = 0;
                dragDeltaX = firstIndex;

                // A selected index makes the window end at that bar. If it would start before 0 or
                // run past the last quote, the window falls back to starting at 0.
                if (selectedIndex != -1) {
                    firstIndex = selectedIndex - visibleCount;
                    if (firstIndex < 0 ||
                            firstIndex > quotes.size() - visibleCount) {
                        firstIndex = 0;
                    }
                }
            }

            gapCount = panelWidth - (rightMargin + 3);

            // The vertical scale of each non-empty chart is recomputed for the new visible range.
            // This only happens when the layout changed.
            for (int i = 0; i < items.size(); ++i) {
                Chart series;
                if ((series = (Chart) items.get(i)).getSeriesCount() > 0) {
                    series.updateScale(firstIndex, firstIndex + visibleCount, viewMode);
                }
            }
        }

        // A gradient is used only when the two background colours differ. Otherwise a flat fill is
        // drawn.
        if (!theme.backgroundTop.equals(theme.backgroundBottom)) {
            chartGraphics.setPaint(new GradientPaint(0.0F, 0.0F, theme.backgroundTop, 0.0F, panelHeight - 20, theme.backgroundBottom));
        } else {
            chartGraphics.setColor(theme.backgroundTop);
        }

        // The plot area leaves out the right axis strip and the 20 px strip at the bottom.
        chartGraphics.fillRect(0, 0, panelWidth - rightMargin, panelHeight - 20);
        // The previous paint is restored so the gradient does not leak into the axis strip fills.
        chartGraphics.setPaint(oldPaint);
        chartGraphics.setColor(theme.axisBackground);
        chartGraphics.fillRect(panelWidth - rightMargin, 0, rightMargin, panelHeight);
        chartGraphics.fillRect(0, panelHeight - 20, panelWidth - rightMargin, 20);
        barColor = theme.paneColor1;

        for (int i = 0; items != null && i < items.size(); ++i) {
            int labelY = 0;
            int labelHeight = 0;
            Chart series;
            int hover;
            // Group 0 panes use hoverIndex2 and the other groups use bottomRowY. A value of -1
            // paints every pane, while any other value paints only the pane whose pos matches.
            if ((series = (Chart) items.get(i)).getSeries(0).getGroup() == 0) {
                hover = hoverIndex2;
            } else {
                hover = bottomRowY;
            }

            if ((hover == -1 || hover == series.pos) && series.getSeries(0).getGroup() == group) {
                // The band fill is used only for type 2 panes below the first one, and only while
                // no single pane is picked.
                if (series.getSeriesType() == 2 && hover == -1 && series.pos > 0) {
                    if (!theme.paneTop.equals(theme.paneBottom)) {
                        chartGraphics.setPaint(new GradientPaint(0.0F, series.originY - 5.0F, theme.paneTop, 0.0F,
                                series.originY - 5.0F + series.height, theme.paneBottom));
                    } else {
                        chartGraphics.setColor(theme.paneTop);
                    }

                    chartGraphics.fillRect(0, (int) (series.originY - 5.0F), panelWidth - rightMargin, (int) series.height);
                    chartGraphics.setPaint(oldPaint);
                }

                // Axes and series are drawn only when bars is non-empty. Otherwise labelY and
                // labelHeight stay 0, so the watermark is skipped too.
                if (bars != null && bars.size() > 0) {
                    int seriesType;
                    if ((seriesType = series.getSeriesType()) == 1) {
                        labelHeight = (int) series.height;
                        labelY = (int) series.originY;
                    }

                    chartGraphics.setFont(axisFont);
                    Color paneColor = barColor;
                    int paneTop = (int) series.originY;
                    int paneHeight = (int) series.height;
                    if (series.getSeries(0).getGroup() == 0) {
                        hover = hoverIndex2;
                    } else {
                        hover = bottomRowY;
                    }

                    if (hover == -1 && series.pos > 0) {
                        Paint paneOldPaint = chartGraphics.getPaint();
                        chartGraphics.setColor(paneColor);
                        if (!theme.isFlat()) {
                            if (!theme.backgroundTop.equals(theme.backgroundBottom)) {
                                // barOffset extends the fill upward above the pane top.
                                chartGraphics.setPaint(new GradientPaint(0.0F, paneTop - 5 - barOffset, theme.backgroundTop, 0.0F,
                                        paneTop - 5 - barOffset + paneHeight, theme.backgroundBottom));
                            } else {
                                chartGraphics.setColor(theme.backgroundTop);
                            }
                        }

                        chartGraphics.fillRect(0, paneTop - 5 - barOffset, panelWidth - rightMargin, paneHeight + barOffset);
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
                            chartGraphics.setColor(theme.axisTextColor);
                            chartGraphics.drawLine(panelWidth - rightMargin, maxCoord, panelWidth - (rightMargin - 3), maxCoord);
                            chartGraphics.drawLine(panelWidth - rightMargin, minCoord, panelWidth - (rightMargin - 3), minCoord);
                            chartGraphics.setColor(theme.axisTextColor);
                            chartGraphics.drawString(formatValue(minVal), panelWidth - (rightMargin - 7), minCoord + 4 + headerPad);
                            chartGraphics.drawString(formatValue(maxVal), panelWidth - (rightMargin - 7), maxCoord + 4 + headerPad);
                            // Inner ticks are drawn only for panes taller than 100 px. The stacked
                            // 75 and 25 ticks also need more than 200 px.
                            if (series.height > 100.0F) {
                                if (settings.showGrid) {
                                    chartGraphics.setColor(theme.gridColor);
                                    if (!series.getSeries(0).isStacked() || series.height > 200.0F) {
                                        chartGraphics.drawLine(0, upperCoord, panelWidth - (rightMargin + 1), upperCoord);
                                    }

                                    chartGraphics.drawLine(0, lowerCoord, panelWidth - (rightMargin + 1), lowerCoord);
                                    if (series.getSeries(0).isStacked() && series.height > 200.0F) {
                                        chartGraphics.drawLine(0, bottomCoord, panelWidth - (rightMargin + 1), bottomCoord);
                                    }
                                }

                                if (!series.getSeries(0).isStacked() || series.height > 200.0F) {
                                    chartGraphics.setColor(theme.axisTextColor);
                                    chartGraphics.drawLine(panelWidth - rightMargin, upperCoord, panelWidth - (rightMargin - 3), upperCoord);
                                    chartGraphics.setColor(theme.axisTextColor);
                                    chartGraphics.drawString(formatValue(upperTick), panelWidth - (rightMargin - 7), upperCoord + 4 + headerPad);
                                }

                                chartGraphics.setColor(theme.axisTextColor);
                                chartGraphics.drawLine(panelWidth - rightMargin, lowerCoord, panelWidth - (rightMargin - 3), lowerCoord);
                                chartGraphics.setColor(theme.axisTextColor);
                                chartGraphics.drawString(formatValue(lowerTick), panelWidth - (rightMargin - 7), lowerCoord + 4 + headerPad);
                                if (series.getSeries(0).isStacked() && series.height > 200.0F) {
                                    chartGraphics.setColor(theme.axisTextColor);
                                    chartGraphics.drawLine(panelWidth - rightMargin, bottomCoord, panelWidth - (rightMargin - 3), bottomCoord);
                                    chartGraphics.setColor(theme.axisTextColor);
                                    chartGraphics.drawString(formatValue(bottomTick), panelWidth - (rightMargin - 7), bottomCoord + 4 + headerPad);
                                }
                            }
                        } else if (series.getSeries(0).isWeighted()) {
                            int zeroCoord = series.valueToCoord(0.0D);
                            // A min or max label is skipped when it lies within 20 px of the zero
                            // line.
                            if (minCoord != zeroCoord && Math.abs(minCoord - zeroCoord) > 20) {
                                chartGraphics.setColor(theme.axisTextColor);
                                chartGraphics.drawString(formatValue(minVal), panelWidth - (rightMargin - 7), minCoord + 4 + headerPad);
                                chartGraphics.drawLine(panelWidth - rightMargin, minCoord, panelWidth - (rightMargin - 3), minCoord);
                            }

                            if (maxCoord != zeroCoord && Math.abs(maxCoord - zeroCoord) > 20) {
                                chartGraphics.setColor(theme.axisTextColor);
                                chartGraphics.drawString(formatValue(maxVal), panelWidth - (rightMargin - 7), maxCoord + 4 + headerPad);
                                chartGraphics.drawLine(panelWidth - rightMargin, maxCoord, panelWidth - (rightMargin - 3), maxCoord);
                            }
                        }
                    }

                    // Alternate pane colors from one series to the next
                    if (barColor.equals(theme.paneColor1)) {
                        // The pane colour alternates only between panes that pass the filter
                        // above, so hidden panes do not shift the alternation.
                        barColor = theme.paneColor2;
                    } else {
                        barColor = theme.paneColor1;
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
                            if (settings.showGrid) {
                                chartGraphics.setColor(theme.gridColor);
                                chartGraphics.drawLine(0, lowCoord, panelWidth - (rightMargin + 1), lowCoord);
                                chartGraphics.drawLine(0, highCoord, panelWidth - (rightMargin + 1), highCoord);
                            }

                            chartGraphics.setColor(theme.axisTextColor);
                            chartGraphics.drawString(ValueLabel.formatValue(lowLevel, series.maxValue, decimalPlaces), panelWidth - (rightMargin - 7), lowCoord + 4 + headerPad);
                            chartGraphics.drawString(ValueLabel.formatValue(highLevel, series.maxValue, decimalPlaces), panelWidth - (rightMargin - 7), highCoord + 4 + headerPad);
                            chartGraphics.drawLine(panelWidth - rightMargin, lowCoord, panelWidth - (rightMargin - 3), lowCoord);
                            chartGraphics.drawLine(panelWidth - rightMargin, highCoord, panelWidth - (rightMargin - 3), highCoord);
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
                            format = "%,.*f".replace("*", String.format("%d", decimalPlaces));
                        }

                        if (settings.showGrid) {
                            chartGraphics.setColor(theme.gridColor);
                            drawHLine((Graphics) chartGraphics, 0, panelWidth - (rightMargin + 1), series.valueToCoord(mid), zeroCoord);
                            // These thresholds use the usable height, which is the pane height
                            // minus its margins. The quarter grid lines need more than 265 px, the
                            // eighth labels more than 165 px, and the quarter labels more than 65
                            // px.
                            if (series.height - series.marginTop - series.marginBottom > 265.0F) {
                                drawHLine((Graphics) chartGraphics, 0, panelWidth - (rightMargin + 1), series.valueToCoord(upperQuarter), zeroCoord);
                                drawHLine((Graphics) chartGraphics, 0, panelWidth - (rightMargin + 1), series.valueToCoord(lowerQuarter), zeroCoord);
                            }

                            drawHLine((Graphics) chartGraphics, 0, panelWidth - (rightMargin + 1), series.valueToCoord(series.minValue), zeroCoord);
                            drawHLine((Graphics) chartGraphics, 0, panelWidth - (rightMargin + 1), series.valueToCoord(series.maxValue), zeroCoord);
                        }

                        chartGraphics.setColor(theme.axisTextColor);
                        drawHLine((Graphics) chartGraphics, panelWidth - rightMargin, panelWidth - (rightMargin - 3), series.valueToCoord(mid), zeroCoord);
                        drawHLine((Graphics) chartGraphics, panelWidth - rightMargin, panelWidth - (rightMargin - 3), series.valueToCoord(series.minValue), zeroCoord);
                        drawHLine((Graphics) chartGraphics, panelWidth - rightMargin, panelWidth - (rightMargin - 3), series.valueToCoord(series.maxValue), zeroCoord);
                        drawLabelIfVisible(chartGraphics, String.format(format, mid), panelWidth - (rightMargin - 7), series.valueToCoord(mid) + 4 + headerPad, zeroCoord);
                        drawLabelIfVisible(chartGraphics, String.format(format, series.minValue), panelWidth - (rightMargin - 7), series.valueToCoord(series.minValue) + 4 + headerPad, zeroCoord);
                        drawLabelIfVisible(chartGraphics, String.format(format, series.maxValue), panelWidth - (rightMargin - 7), series.valueToCoord(series.maxValue) + 4 + headerPad, zeroCoord);
                        if (series.height - series.marginTop - series.marginBottom > 165.0F) {
                            drawHLine((Graphics) chartGraphics, panelWidth - rightMargin, panelWidth - (rightMargin - 3), series.valueToCoord(upperEighth), zeroCoord);
                            drawHLine((Graphics) chartGraphics, panelWidth - rightMargin, panelWidth - (rightMargin - 3), series.valueToCoord(upperMidEighth), zeroCoord);
                            drawHLine((Graphics) chartGraphics, panelWidth - rightMargin, panelWidth - (rightMargin - 3), series.valueToCoord(lowerMidEighth), zeroCoord);
                            drawHLine((Graphics) chartGraphics, panelWidth - rightMargin, panelWidth - (rightMargin - 3), series.valueToCoord(lowerEighth), zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, upperEighth), panelWidth - (rightMargin - 7), series.valueToCoord(upperEighth) + 4 + headerPad, zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, upperMidEighth), panelWidth - (rightMargin - 7), series.valueToCoord(upperMidEighth) + 4 + headerPad, zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, lowerMidEighth), panelWidth - (rightMargin - 7), series.valueToCoord(lowerMidEighth) + 4 + headerPad, zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, lowerEighth), panelWidth - (rightMargin - 7), series.valueToCoord(lowerEighth) + 4 + headerPad, zeroCoord);
                        }

                        if (series.height - series.marginTop - series.marginBottom > 65.0F) {
                            drawHLine((Graphics) chartGraphics, panelWidth - rightMargin, panelWidth - (rightMargin - 3), series.valueToCoord(upperQuarter), zeroCoord);
                            drawHLine((Graphics) chartGraphics, panelWidth - rightMargin, panelWidth - (rightMargin - 3), series.valueToCoord(lowerQuarter), zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, upperQuarter), panelWidth - (rightMargin - 7), series.valueToCoord(upperQuarter) + 4 + headerPad, zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, lowerQuarter), panelWidth - (rightMargin - 7), series.valueToCoord(lowerQuarter) + 4 + headerPad, zeroCoord);
                        }
                    }
                }
            }

            // Instrument name drawn as a watermark over the price pane
            if (labelHeight != 0 && labelY != 0 && annotation != null && settings != null && settings.showWatermark) {
                // Antialiasing is switched on only for the watermark and is then set off, whatever
                // state it had before.
                chartGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int textWidth = UiUtils.stringWidth(annotation.name, fontHuge);
                chartGraphics.setFont(fontHuge);
                if (theme.isDark()) {
                    chartGraphics.setColor(ChartColors.watermarkDark);
                } else {
                    chartGraphics.setColor(ChartColors.watermarkLight);
                }

                // The name is centred in the plot width. Its baseline is labelY + (labelHeight +
                // 72) / 2, so a 400 px pane puts it 236 px below the pane top.
                chartGraphics.drawString(annotation.name, (panelWidth - rightMargin - textWidth) / 2, labelY + (labelHeight + 72) / 2);
                chartGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
        }

        // The border is drawn last so that no fill covers it.
        chartGraphics.setColor(theme.borderColor);
        chartGraphics.drawLine(panelWidth - rightMargin, 0, panelWidth - rightMargin, panelHeight - 20);
        chartGraphics.drawLine(0, panelHeight - 20, panelWidth - rightMargin, panelHeight - 20);
    }
}
