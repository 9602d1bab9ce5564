package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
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

/**
 * Chart panel that also acts as its own listener for actions, scrolling, keys, mouse, wheel and
 * change events. The painting shown here draws position and order labels over each chart and
 * provides a two-tone dashed line helper.
 */
final class ChartCanvas extends JPanel
	implements ActionListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener, Runnable, ChangeListener {

    private int firstIndex = 0;
    /**
     * Set to -1 when nothing is hovered, which lets every chart draw its labels.
     */
    private int hoverIndex2 = -1;
    /**
     * Set to -1 when nothing is hovered. It is read in place of hoverIndex2 when the active item's
     * first series is not in group 0.
     */
    private int bottomRowY = -1;
    private int panelWidth = 0;
	int decimalPlaces = 2;
    private int lastIndex = 0;
	private static ChartCanvas instance = null;
	int hoverIndex3 = 0;
    /**
     * Width in pixels kept free on the right for the price axis. All price boxes and line ends are
     * measured back from panelWidth by this amount.
     */
    private int rightMargin = 65;
    private Font labelFont2;
    private Font axisFont;
    private final BasicStroke dashedStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 6f, dashSix, 0f);
    private Chart activeItem = null;
    ThemeColors theme;
    private Rectangle bounds = null;
    private Asset annotation = null;
    private Order pendingOrder = null;
    private Order activeResize = null;
	private boolean ctrlDown = false;
    private int ascentOffset;
    private int dayGap;
    private int baselineOffset;
    /**
     * Chooses how prices are labelled: 0 draws a boxed value in the right margin, 1 draws plain
     * text just left of the margin, and 2 draws a box joined to the label. Any other value draws
     * no price.
     */
    int labelStyle;
    boolean keyboardEnabled;

    /**
     * Draws the position label, every active order line with its stop line, and the pending order
     * for the annotation's symbol onto one chart. It returns early unless this chart's first
     * series is in the given group, the user is logged in, keyboard mode is on and an annotation
     * is set. It expects activeItem, theme and both fonts to be non-null.
     */
    private void paintLabels(Graphics2D g, Chart chart, int group) {
        // Only the chart at the hovered position is labelled while a hover index is set
        int hoverIndex = (activeItem.getSeries(0).getGroup() == 0) ? hoverIndex2 : bottomRowY;
        if ((hoverIndex != -1) && (hoverIndex != chart.pos)) {
            return;
        }

        if ((chart.getSeries(0).getGroup() != group) || !MarketState.isLoggedIn()) {
            return;
        }
        if (!keyboardEnabled) {
            return;
        }
        if(annotation == null){
            return;
        }
        Asset asset = annotation;
        String symbol = AssetCatalog.getDisplayName(asset.code);
        // Builds the format from decimalPlaces. With 2 it becomes "%,.2f", so 1234.5 prints as
        // "1,234.50".
        String priceFormat = "%,.*f".replace("*", String.format("%d", decimalPlaces));

        Color orangeBg = new Color(121, 100, 15);
        Color greenBg = ThemePalette.darkGreen;

        // The previous clip is kept in bounds. The new clip limits drawing to this chart's band,
        // leaving off its bottom 10 pixels. For example, with originY 100 and height 300, only
        // rows 100 to 389 are drawn.
        bounds = g.getClipBounds();
        g.setClip(0, (int) chart.originY, panelWidth, (int) chart.height - 10);
        TradeRule rule = AppController.findRule(symbol);
        Position position = MarketState.getPosition(symbol);


        // The position label needs both a position and a rule. The order lines further down are
        // drawn even when either one is missing.
        if ((position != null) && (rule != null)) {

            int labelX = anchorX();
            String positionLabel = "";
            String priceValue = "";
            float profitValue = 0, profitPercent = 0;
            int pixelY = 0;
            String percentSuffix = "%";

            // A null or empty description skips the whole position label, including its price.
            if ((positionLabel = position.describe(rule.enabled)) != null && (positionLabel.length() > 0)) {

                // rule.enabled selects the buy-side fields; otherwise the sell-side fields are
                // used.
                if (rule.enabled) {
                    // With kind 5 the figure in brackets is a price difference shown with " pts",
                    // not a percent.
                    if (annotation.kind == 5) {
                        profitPercent = 0;
                        if (position.buyPrice > 0) {
                            // The sign follows the quantity. With buyPrice 100 and price 102.5, a
                            // positive quantity gives 2.5 and any other quantity gives -2.5.
                            if (position.buyQuantity > 0) {
                                profitPercent = position.price - position.buyPrice;
                            } else {
                                profitPercent = position.buyPrice - position.price;
                            }
                        }
                        // Gaps of 0.005 or less are set to zero so that "%,.2f" prints "0.00"
                        // rather than "-0.00".
                        if (Math.abs(profitPercent) <= 0.005f) {
                            profitPercent = 0;
                        }
                        percentSuffix = " pts";
                    } else {
                        profitPercent = position.getBuyProfitPercent();
                    }
                    // The profit amount always comes from getBuyProfit, whatever the kind.
                    profitValue = position.getBuyProfit();
                    priceValue = String.format(priceFormat, position.buyPrice);
                    pixelY = chart.valueToPixel(position.buyPrice);
                } else {
                    if (annotation.kind == 5) {
                        profitPercent = 0;
                        if (position.sellPrice > 0) {
                            if (position.sellQuantity > 0) {
                                profitPercent = position.price - position.sellPrice;
                            } else {
                                profitPercent = position.sellPrice - position.price;
                            }
                        }
                        if (Math.abs(profitPercent) <= 0.005f) {
                            profitPercent = 0;
                        }
                        percentSuffix = " pts";
                    } else {
                        profitPercent = position.getSellProfitPercent();
                    }
                    profitValue = position.getSellProfit();
                    priceValue = String.format(priceFormat, position.sellPrice);
                    pixelY = chart.valueToPixel(position.sellPrice);
                }

                // For example, a profit of 1234.5 and 2.5 percent give "1,234.50  (2.50%)".
                String pnlString = String.format("%,.2f", profitValue) + "  (" + String.format("%,.2f", profitPercent) + (percentSuffix) + ")";
                // Only strictly positive profit gets a "+". Zero still counts as a gain and gets
                // the green box below.
                if (profitValue > 0) {
                    pnlString = "+" + pnlString;
                }

                int positionWidth = UiUtils.stringWidth(positionLabel, labelFont2);
                int priceWidth = UiUtils.stringWidth(priceValue, axisFont);
                int pnlWidth = UiUtils.stringWidth(pnlString, labelFont2);

                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // Determine background color based on profit value
                Color posionTagClr = (profitValue >= 0) ? ThemePalette.darkGreen : ThemePalette.darkRed;

                // Set background color for position
                g.setColor(posionTagClr);

                // Draw position background rectangle
                g.fillRect(labelX, pixelY - 9 - ascentOffset + baselineOffset, positionWidth + pnlWidth + 22, 18 + dayGap);

                // Draw line from the position label to the price axis
                g.drawLine(labelX + positionWidth + pnlWidth + 22, pixelY, panelWidth - rightMargin - 1, pixelY);

                // Draw position text
                g.setFont(labelFont2);
                g.setColor(Color.white);
                g.drawString(positionLabel, labelX + 5, pixelY + 5 + baselineOffset);

                // Draw Profit Text
                g.drawString(pnlString, labelX + positionWidth + 17, pixelY + 5 + baselineOffset);

                // Draw border for position
                if (theme.getFlagOne()) {
                    g.setColor(Color.black);
                } else {
                    g.setColor(ThemePalette.dimGray);
                }
                g.drawRect(labelX, pixelY - 9 - ascentOffset + baselineOffset, positionWidth + pnlWidth + 22, 18 + dayGap);

                // draw Separator line
                if (theme.getFlagOne()) {
                    g.setColor(Color.black);
                } else {
                    g.setColor(ThemePalette.gray138);
                }
                g.drawLine(labelX + positionWidth + 11, pixelY - 9 - ascentOffset + baselineOffset, labelX + positionWidth + 11, pixelY + 9);

                if (labelStyle == 0) {
                    // Set color and draw price background rectangle
                    g.setColor(posionTagClr);
                    // The box starts 5 pixels into the margin and the text 4 pixels further in.
                    // With panelWidth 800 and rightMargin 65, the box is at x 740 and the text at
                    // 744.
                    g.fillRect(panelWidth - (rightMargin - 5), pixelY - 8 - ascentOffset + baselineOffset, priceWidth + 6, 15 + dayGap);

                    // Short tick toward the price box
                    g.drawLine(panelWidth - rightMargin + 1, pixelY, panelWidth - (rightMargin - 4), pixelY);

                    // Draw price border and text
                    if (theme.getFlagOne()) {
                        g.setColor(Color.black);
                    } else {
                        g.setColor(ThemePalette.dimGray);
                    }
                    g.drawRect(panelWidth - (rightMargin - 5), pixelY - 8 - ascentOffset + baselineOffset, priceWidth + 6, 15 + dayGap);
                    g.setFont(axisFont);
                    g.setColor(Color.white);
                    g.drawString(priceValue, panelWidth - (rightMargin - 9), pixelY + 4 + baselineOffset);
                } else if (labelStyle == 1) {
					Color color = null;
					if (profitValue >= 0) {
						if (theme.getFlagOne()) {
							color = ThemePalette.darkGreen;
						} else {
							color = Color.green;
						}
					} else{
						if (theme.getFlagOne()) {
							color = ThemePalette.darkRed;
						} else {
							color = Color.red;
						}
					}
                    // Draw the price text in the profit color
                    g.setColor(color);
                    g.setFont(axisFont);
					// The text is right-aligned 4 pixels before the margin, with its baseline 3
					// pixels above the line so it sits over it.
					g.drawString(priceValue, panelWidth - rightMargin - priceWidth - 4, pixelY - 3);
                } else if (labelStyle == 2) {
                    //Separate price area next to the profit text
                    int clr = labelX + positionWidth + pnlWidth + 22;
                    int priceAreaWidth = UiUtils.stringWidth(priceValue, labelFont2);
                    g.setColor(posionTagClr);
                    g.fillRect(clr, pixelY - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
                    if (theme.getFlagOne()) {
                        g.setColor(Color.black);
                    } else {
                        g.setColor(ThemePalette.dimGray);
                    }
                    g.drawRect(clr, pixelY - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
                    //draw Separator line
                    if (theme.getFlagOne()) {
                        g.setColor(Color.black);
                    } else {
                        g.setColor(ThemePalette.gray138);
                    }
                    g.drawLine(clr, pixelY - 9 - ascentOffset + baselineOffset, clr, pixelY - 9 - ascentOffset + baselineOffset + 18 + dayGap);

                    // Draw price text
                    g.setFont(labelFont2);
                    g.setColor(Color.white);
                    g.drawString(priceValue, clr + 5, pixelY + 5 + baselineOffset);
                }
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
        }

            ArrayList orders = MarketState.getOrders();
            // This is 60 percent of firstIndex in integer arithmetic; for example, 25 gives 15.
            // Order labels are right-aligned at this x and their lines start there.
            int float2 = firstIndex * 60 / 100;
		int pixelX = xForIndex(lastIndex + float2);
            if (orders != null) {
                if (orders.size() > 0) {
                    float dashSize[] = {2f};
                    for (int index = 0; index < orders.size(); index++) {
                        Order order = (Order) orders.get(index);
                        // file is a separate reference so the resize substitution below leaves
                        // order untouched.
                        Order file = order;
                        if (!order.symbol.equals(symbol)) {
                            continue;
                        }
                        if (!file.isActive()) {
                            continue;
                        }
                        // While the same order id is in activeResize, that copy is drawn in place
                        // of the stored order. With ctrlDown set, the order is not drawn at all.
                        if (activeResize != null) {
                            if (activeResize.id.equals(file.id)) {
                                file = (ctrlDown) ? null : activeResize;
                            }
                        }
                        if (file != null) {
                            String tag = file.getTitle();
                            String price = String.format(priceFormat, file.getEffectivePrice());
                            // An order with a null or empty title draws nothing, not even its stop
                            // line.
                            if ((tag != null) && (tag.length() > 0)) {
                                // The stroke is kept so it can be put back after the cross and the
                                // dashed connector.
                                Stroke strk = g.getStroke();
                                int y = chart.valueToPixel(file.getEffectivePrice());
                                int labelWidth = UiUtils.stringWidth(tag, labelFont2);
                                int textWidth = UiUtils.stringWidth(price, axisFont);
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                                //Order Title label
                                Color orderColor =  (file.side == 1) ? orangeBg : greenBg;
                                g.setColor(orderColor);
                                // The box's right edge is at pixelX, with the text 5 pixels inside
                                // it.
                                g.fillRect(pixelX - labelWidth - 10, y - 9 - ascentOffset + baselineOffset, labelWidth + 10, 18 + dayGap);

                                // Draw horizontal line
                                g.drawLine(pixelX, y, panelWidth - rightMargin - 1, y);

                                // Draw original label text
                                g.setFont(labelFont2);
                                g.setColor(Color.white);
                                g.drawString(tag, pixelX - labelWidth - 5, y + 5 + baselineOffset);


                                if (theme.getFlagOne()) {
                                    g.setColor(Color.black);
                                } else {
                                    g.setColor(ThemePalette.dimGray);
                                }
                                g.drawRect(pixelX - labelWidth - 10, y - 9 - ascentOffset + baselineOffset, labelWidth + 10, 18 + dayGap);

                                //Draw Cross in Orders
                                g.setStroke(new BasicStroke(2.0f));
                                if (theme.getFlagOne()) {
                                    g.setColor(Color.black);
                                } else {
                                    g.setColor(Color.white);
                                }
                                //center: top left, bottom right ----- top right, bottom left
                                g.drawLine(pixelX - labelWidth - 22, y - 3, pixelX - labelWidth - 16, y + 3);
                                g.drawLine(pixelX - labelWidth - 22, y + 3, pixelX - labelWidth - 16, y - 3);
                                g.setStroke(strk);

                                if (labelStyle == 0) {
                                    // Value background rectangle
                                    g.setColor(orderColor);
                                    g.fillRect(panelWidth - (rightMargin - 5), y - 8 - ascentOffset + baselineOffset, textWidth + 6, 15 + dayGap);
                                    // Short tick toward the value box
                                    g.drawLine(panelWidth - rightMargin + 1, y, panelWidth - (rightMargin - 4), y);

                                    if (theme.getFlagOne()) {
                                        g.setColor(Color.black);
                                    } else {
                                        g.setColor(ThemePalette.dimGray);
                                    }
                                    g.drawRect(panelWidth - (rightMargin - 5), y - 8 - ascentOffset + baselineOffset, textWidth + 6, 15 + dayGap);

                                    g.setFont(axisFont);
                                    g.setColor(Color.white);
                                    g.drawString(price, panelWidth - (rightMargin - 9), y + 4 + baselineOffset);
                                } else if (labelStyle == 1) {
                                    if (theme.getFlagOne()) {
                                        g.setColor(Color.black);
                                    } else {
                                        g.setColor(Color.white);
                                    }
                                    g.setFont(axisFont);
                                    g.drawString(price, panelWidth - rightMargin - textWidth - 4, y - 3);
                                } else if (labelStyle == 2) {
                                    //Separate price area next to the label
                                    int priceAreaWidth = UiUtils.stringWidth(price, labelFont2);
                                    g.setColor(orderColor);
                                    // In style 2 the price box starts at pixelX, covering the
                                    // start of the order line.
                                    g.fillRect(pixelX, y - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
                                    if (theme.getFlagOne()) {
                                        g.setColor(Color.black);
                                    } else {
                                        g.setColor(ThemePalette.dimGray);
                                    }
                                    g.drawRect(pixelX, y - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
                                    //draw Separator line
                                    if (theme.getFlagOne()) {
                                        g.setColor(Color.black);
                                    } else {
                                        g.setColor(ThemePalette.gray138);
                                    }
                                    g.drawLine(pixelX, y - 9 - ascentOffset + baselineOffset, pixelX, y - 9 - ascentOffset + baselineOffset + 18 + dayGap);

                                    // Draw price text
                                    g.setFont(labelFont2);
                                    g.setColor(Color.white);
                                    g.drawString(price, pixelX + 5, y + 5 + baselineOffset);
                                }

                                // Draw stop loss line if it exists
                                String stopTag = file.getStopLabel();
                                if ((stopTag != null) && (stopTag.length() > 0)) {
                                    // y is reused for the stop price, so the entry y is kept here
                                    // for the connector.
                                    int tempY = y;
                                    float stopPrice = file.stopPrice;
                                    String stopPriceStr = String.format(priceFormat, stopPrice);
                                    y = chart.valueToPixel(stopPrice);
                                    int stopTextWidth = UiUtils.stringWidth(stopPriceStr, axisFont);

                                    // StopLoss Title label
                                    g.setColor(orderColor);
                                    // The stop box shares the entry box's left edge and width, so
                                    // the dashed connector runs along both left edges.
                                    g.fillRect(pixelX - labelWidth - 10, y - 9 - ascentOffset + baselineOffset, labelWidth + 10, 18 + dayGap);

                                     // Draw horizontal line
                                    g.drawLine(pixelX, y, panelWidth - rightMargin - 1, y);

                                    // Draw original label text
                                    g.setFont(labelFont2);
                                    g.setColor(Color.white);
                                    g.drawString(stopTag, pixelX - labelWidth - 5, y + 5 + baselineOffset);


                                    // Draw dashed line for stop loss
                                    g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dashSize, 0.0f));
                                    g.setColor(orderColor);
                                    // The connector runs from 9 pixels below the entry centre to 9
                                    // pixels above the stop centre.
                                    g.drawLine(pixelX - labelWidth - 10, tempY + 9, pixelX - labelWidth - 10, y - 9);

                                    // Draw border around stop label
                                    g.setStroke(strk);
                                    if (theme.getFlagOne()) {
                                        g.setColor(Color.black);
                                    } else {
                                        g.setColor(ThemePalette.dimGray);
                                    }
                                    g.drawRect(pixelX - labelWidth - 10, y - 9 - ascentOffset + baselineOffset, labelWidth + 10, 18 + dayGap);

									//Draw Cross in StopLoss
									g.setStroke(new BasicStroke(2.0f));
									if (theme.getFlagOne()) {
										g.setColor(Color.black);
									} else {
										g.setColor(Color.white);
									}

									//center: top left, bottom right ----- top right, bottom left
									g.drawLine(pixelX - labelWidth - 22, y - 3, pixelX - labelWidth - 16, y + 3);
									g.drawLine(pixelX - labelWidth - 22, y + 3, pixelX - labelWidth - 16, y - 3);
									g.setStroke(strk);

									//Draw Stop price
									if (labelStyle == 0) {
										// Stop price background rectangle
										g.setColor(orderColor);
										g.fillRect(panelWidth - (rightMargin - 5), y - 8 - ascentOffset + baselineOffset, stopTextWidth + 6, 15 + dayGap);

										// Short tick toward the stop price box
										g.drawLine(panelWidth - rightMargin + 1, y, panelWidth - (rightMargin - 4), y);

										if (theme.getFlagOne()) {
											g.setColor(Color.black);
										} else {
											g.setColor(ThemePalette.dimGray);
										}
                                        g.drawRect(panelWidth - (rightMargin - 5), y - 8 - ascentOffset + baselineOffset, stopTextWidth + 6, 15 + dayGap);

										// Draw stop price text
                                        g.setFont(axisFont);
										g.setColor(Color.white);
										g.drawString(stopPriceStr, panelWidth - (rightMargin - 9), y + 4 + baselineOffset);
                                    } else if (labelStyle == 1) {
                                        if (theme.getFlagOne()) {
                                            g.setColor(Color.black);
                                        } else {
                                            g.setColor(Color.white);
                                        }
                                        g.setFont(axisFont);
                                        g.drawString(stopPriceStr, panelWidth - rightMargin - stopTextWidth - 4, y - 3);
                                    } else if (labelStyle == 2) {
                                        //Separate price area next to the label
                                        int priceAreaWidth = UiUtils.stringWidth(stopPriceStr, labelFont2);
                                        g.setColor(orderColor);
                                        g.fillRect(pixelX, y - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
                                        if (theme.getFlagOne()) {
                                            g.setColor(Color.black);
                                        } else {
                                            g.setColor(ThemePalette.dimGray);
                                        }
                                        g.drawRect(pixelX, y - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
                                        //draw Separator line
                                        if (theme.getFlagOne()) {
                                            g.setColor(Color.black);
                                        } else {
                                            g.setColor(ThemePalette.gray138);
                                        }
                                        g.drawLine(pixelX, y - 9 - ascentOffset + baselineOffset, pixelX, y - 9 - ascentOffset + baselineOffset + 18 + dayGap);

                                        // Draw price text
                                        g.setFont(labelFont2);
                                        g.setColor(Color.white);
                                        g.drawString(stopPriceStr, pixelX + 5, y + 5 + baselineOffset);
                                    }
                                }
                                // Antialiasing is switched back off after each order so later
                                // drawing is not smoothed.
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                            }
                        }
                    }
                }
            }

            // The pending order uses the same layout as the listed orders, but without a cross or
            // stop line.
            if(pendingOrder != null) {
	            if ((pendingOrder.symbol.equals(symbol)) && pendingOrder.isActive()) {
	                String tag = pendingOrder.getTitle();
	                String price = String.format(priceFormat, pendingOrder.getEffectivePrice());
	                if ((tag != null) && (tag.length() > 0)) {
	                    int y = chart.valueToPixel(pendingOrder.getEffectivePrice());
	                    int labelWidth = UiUtils.stringWidth(tag, labelFont2);
	                    int textWidth = UiUtils.stringWidth(price, axisFont);
	                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


	                    //Order Title label
	                    Color orderColor =  (pendingOrder.side == 1) ? orangeBg : greenBg;
	                    g.setColor(orderColor);
	                    g.fillRect(pixelX - labelWidth - 10, y - 9 - ascentOffset + baselineOffset, labelWidth + 10, 18 + dayGap);

	                    // Draw horizontal line
	                    g.drawLine(pixelX, y, panelWidth - rightMargin - 1, y);

	                    // Draw original label text
	                    g.setFont(labelFont2);
	                    g.setColor(Color.white);
	                    g.drawString(tag, pixelX - labelWidth - 5, y + 5 + baselineOffset);

	                    if (theme.getFlagOne()) {
	                        g.setColor(Color.black);
	                    } else {
	                        g.setColor(ThemePalette.dimGray);
	                    }
	                    g.drawRect(pixelX - labelWidth - 10, y - 9 - ascentOffset + baselineOffset, labelWidth + 10, 18 + dayGap);

	                    if (labelStyle == 0) {
	                        // Value background rectangle
	                        g.setColor(orderColor);
	                        g.fillRect(panelWidth - (rightMargin - 5), y - 8 - ascentOffset + baselineOffset, textWidth + 6, 15 + dayGap);

	                        // Short tick toward the value box
	                        g.drawLine(panelWidth - rightMargin + 1, y, panelWidth - (rightMargin - 4), y);

	                        // Value box border
	                        if (theme.getFlagOne()) {
	                            g.setColor(Color.black);
	                        } else {
	                            g.setColor(ThemePalette.dimGray);
	                        }
	                        g.drawRect(panelWidth - (rightMargin - 5), y - 8 - ascentOffset + baselineOffset, textWidth + 6, 15 + dayGap);

	                        g.setFont(axisFont);
	                        g.setColor(Color.white);
	                        g.drawString(price, panelWidth - (rightMargin - 9), y + 4 + baselineOffset);
	                    } else if (labelStyle == 1) {
	                        if (theme.getFlagOne()) {
	                            g.setColor(Color.black);
	                        } else {
	                            g.setColor(Color.white);
	                        }
	                        g.setFont(axisFont);
	                        g.drawString(price, panelWidth - rightMargin - textWidth - 4, y - 3);
	                    } else if (labelStyle == 2) {
	                        //Separate price area next to the label
	                        int priceAreaWidth = UiUtils.stringWidth(price, labelFont2);
	                        g.setColor(orderColor);
	                        g.fillRect(pixelX, y - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
	                        if (theme.getFlagOne()) {
	                            g.setColor(Color.black);
	                        } else {
	                            g.setColor(ThemePalette.dimGray);
	                        }
	                        g.drawRect(pixelX, y - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
	                        //draw Separator line
	                        if (theme.getFlagOne()) {
	                            g.setColor(Color.black);
	                        } else {
	                            g.setColor(ThemePalette.gray138);
	                        }
	                        g.drawLine(pixelX, y - 9 - ascentOffset + baselineOffset, pixelX, y - 9 - ascentOffset + baselineOffset + 18 + dayGap);

	                        // Draw price text
	                        g.setFont(labelFont2);
	                        g.setColor(Color.white);
	                        g.drawString(price, pixelX + 5, y + 5 + baselineOffset);
	                    }
	                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	                }
	            }
	        }

            // The overlay is drawn last, so it sits on top of all labels.
            paintOverlay(g);
    }

    /**
     * First draws a solid line in dashBackground, then the dashed stroke in dashForeground over
     * it, so the gaps show the background colour instead of the chart. The caller's stroke is
     * restored afterwards.
     */
    private void drawDashedLine(Graphics2D g, int x1, int y1, int x2, int y2) {
        Stroke stroke = g.getStroke();
        g.setColor(theme.dashBackground);
        g.drawLine(x1, y1, x2, y2);
        g.setStroke(dashedStroke);
        g.setColor(theme.dashForeground);
        g.drawLine(x1, y1, x2, y2);
        g.setStroke(stroke);
    }
}
