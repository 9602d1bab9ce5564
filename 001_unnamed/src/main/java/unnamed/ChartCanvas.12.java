package unnamed;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.event.ChangeListener;

final class ChartCanvas extends JPanel implements ActionListener,
        AdjustmentListener, KeyListener, MouseListener, MouseMotionListener,
        MouseWheelListener, Runnable, ChangeListener {

    private float zoom = 1.0f;
    private int panelHeight = 0;
    private int panelWidth = 0;

    /** [BR] Posições do cursor */
    private int mouseX2 = 0;
     /** [BR] Posições do cursor */
    private int mouseY = 0;
    private int editOffsetX = 0;

    /** [BR] nº de dígitos após o separador decimal */
    int decimalPlaces = 2;
    private static ChartCanvas instance = null;

    int hoverIndex3 = 0;

    /** [BR] Margem à direita */
    private int rightMargin = 65;
    private long lastUpdateTime;
    boolean dragging = false;
    /** [BR] Flag usada no tooltip, para exibir, ou não, o horário */
    private boolean showTime = false;
    boolean crosshairEnabled = true;
    private boolean loadingData = false;
    boolean showOverlay = false;
    /** [BR] true enquanto o tooltip está exibido */
    private boolean armed = false;

    private boolean dragDisabled = false;

    private boolean alertFlag = false;

    private boolean clickedConfig = false;

    private boolean clickedMaximize = false;

    private boolean clickedNewWindow = false;

    private boolean editing = false;

    private GradientTextPanel dataModel = null;

    private DatePicker activeFilter = null;

    private ToolbarButton activeTool = null;

    private Font labelFont, boldFont, labelFont2, axisFont, fontCurrent;

    /**
     * The dash pattern uses 4 px on and 4 px off, because a single-element array repeats for both.
     */
    private final float[] dashPattern = { 4.0f };

    private final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    PriceSeries dataSource = null;
    private Chart activePanel = null;

    ArrayList annotations = null;

    /** [BR] Cores do tema */
    ThemeColors theme;

    private Asset annotation = null;

    FibonacciRetracement settings = new FibonacciRetracement();

    int displayMode = 1;

    /**
     * The bar and trade tooltip is drawn only while toolMode is 27.
     */
    int toolMode = 27;

    private ChartElement selectedItem = null;

    ChartElement selectedAlarm = null;

    /** [BR] Nota que estiver sob o cursor do mouse */
    private ChartElement activeNote = null;

    private Order pendingOrder = null;

    private Order activeResize = null;

    private boolean armedPitch = false;

    private boolean clipActionDone = false;

    private boolean ctrlDown = false;

    private boolean allowEdit = false;

    /** [BR] menu de contexto das notas */
    private JPopupMenu contextMenu = null;

    /** [BR] Separador do item de alerta de nota */
    private JSeparator menuSeparator = null;

    /** [BR] Item de menu do alerta de nota */
    private JCheckBoxMenuItem alarmBreakItem = null;

    Calendar calendar2 = null, endDate = null;

    /** [BR] Espaçamentos do box do tooltip */
    private int barGap, barPad, labelWidth;

    TradeStatistics emptyIcon;

    TradeSummary2 pairSeries;

    /** [BR] Exibe o menu de contexto da nota sob o cursor, ou o tooltip do trade ou da barra sob o cursor */
    private void paintHoverTooltip(Graphics2D g, int i) {

        // Painting happens only when the cursor is inside the panel, i matches editOffsetX, no
        // drag, edit or click state is pending, and at least 500 ms have passed since
        // lastUpdateTime. Every other path ends with armed set to false.
        if (mouseX2 > 0 && mouseY > 0 && i == editOffsetX
                && pendingOrder == null && activeResize == null && !armedPitch
                && !clipActionDone && !allowEdit && !ctrlDown && !alertFlag
                && !clickedConfig && !clickedNewWindow && !clickedMaximize
                && (System.currentTimeMillis() - lastUpdateTime >= 500)
                && dataSource != null) {

            if (settings.extendRight) {
                // Aguarda 750ms antes de exibir o menu da nota
                if (activeNote != null && !editing && System.currentTimeMillis() - lastUpdateTime > 750) {

                    // The menu sits 15 px right of the cursor. When editOffsetX is positive, the
                    // cursor x is relative to a second area one panelWidth to the right.
                    int xc = mouseX2 + 15;
                    if (editOffsetX > 0) {
                        xc += panelWidth;
                    }
                    // Any exception while rebuilding the alarm entries is swallowed, and the menu
                    // is still shown below with whatever entries it had.
                    try {

                        boolean needSeparator = false, hasSeparator = false;

                        // Menu actions operate on selectedAlarm, so it is pointed at the note
                        // under the cursor before the menu opens.
                        selectedAlarm = activeNote;

                        // The check mark is cleared first so a previous note's alarm state does
                        // not carry over to this one.
                        alarmBreakItem.setSelected(false);

                        // A highlight of -2 leaves the menu's alarm entries untouched, and -1
                        // means no alarm. Any other id whose entry no longer exists in DataStore
                        // is reset to -1 before a new alarm is offered.
                        if (selectedAlarm != null && annotation != null && selectedAlarm.highlight != -2) {
                            if (selectedAlarm.highlight != -1 && DataStore.findEntryById(selectedAlarm.highlight) != null) {
                                alarmBreakItem.setSelected(true);
                                needSeparator = true;
                            } else {
                                selectedAlarm.setHighlight(-1);
                                // Because && binds tighter than ||, this reads as (kind other than
                                // 5 in equity mode) or (kind 5 in options mode); adding terms
                                // without parentheses changes which assets offer the alarm item.
                                if (annotation.kind != 5 && AppController.getInstance().acceptsRegularAssets() || annotation.kind == 5 && AppController.getInstance().acceptsType5Assets()) {
                                    if (selectedAlarm.type == 4 || selectedAlarm.type == 10
                                            || selectedAlarm.type == 11 || selectedAlarm.type == 26
                                            || selectedAlarm.type == 3 || selectedAlarm.type == 6
                                            || selectedAlarm.type == 13 || selectedAlarm.type == 19
                                            || selectedAlarm.type == 18 || selectedAlarm.type == 17
                                            || selectedAlarm.type == 16 || selectedAlarm.type == 20) {
                                        // An alarm is offered only while DataStore has room, so a
                                        // full store hides the item instead of failing later.
                                        if (DataStore.getEntryCount() < DataStore.getMaxEntries()) {
                                            needSeparator = true;
                                        }
                                    }
                                }
                            }
                        }

                        // Verifica se o menu de contexto já contém a opção de alarme
                        MenuElement[] es = contextMenu.getSubElements();
                        // The separator and the alarm item are always added and removed together,
                        // so finding the item alone tells whether both are already in the menu.
                        if (es != null && es.length > 0) {
                            for (int j = 0; j < es.length && !hasSeparator; j++) {
                                if (es[j].equals(alarmBreakItem)) {
                                    hasSeparator = true;
                                }
                            }
                        }

                        // Adding or removing only on a change of state keeps repeated repaints
                        // from stacking duplicate separators and items in the menu.
                        if (needSeparator) {
                            // Exibe separador e opção de alarme
                            if (!hasSeparator) {
                                contextMenu.add(menuSeparator);
                            }
                            if (!hasSeparator) {
                                contextMenu.add(alarmBreakItem);
                            }
                        } else {

                            // Nota não tem um alarme
                            if (hasSeparator) {
                                contextMenu.remove(menuSeparator);
                            }
                            if (hasSeparator) {
                                contextMenu.remove(alarmBreakItem);
                            }
                        }

                    } catch (Exception exc) {
                        // Ignora exceções
                    }

                    // Returning here with armed false means no bar or trade tooltip is painted in
                    // the same pass as the note menu.
                    contextMenu.show(this, xc, mouseY);
                    setCursor(handCursor);
                    armed = false;
                    return;

                }
                // Esconde o menu
                if (contextMenu.isVisible()) {
                    contextMenu.setVisible(false);
                }
            }

            ArrayList buffer = dataSource.getItems();
            if (buffer != null && buffer.size() != 0 && !loadingData && !showOverlay
                    && !dragging && !editing && selectedItem == null && activeNote == null
                    && !dragDisabled && toolMode == 27) {

                int barsCount = buffer.size();
                // The parameter i is overwritten with the hovered bar index here, and only bars
                // inside the series get a tooltip.
                if ((i = hoverIndex()) >= 0 && i < barsCount) {

                    if (crosshairEnabled) {

                        Trade2 grp2 = null;
                        int counter = 0;
                        boolean currentTrade = false, robotMode = false;

                        if (annotations != null && annotations.size() > 0 && dataSource != null) {
                            for (int j = 0; j < annotations.size() && grp2 == null; j++) {

                                Legend ae1;
                                String base = "";
                                boolean partial = false;
                                ArrayList itemBag = null, itemList = null;

                                ae1 = (Legend) annotations.get(j);

                                if (ae1.type == 3) {
                                    // pairSeries takes precedence over the legend's own ownerPlot
                                    // when both are set.
                                    TradeSummary2 summary = pairSeries;
                                    if (annotation != null) {
                                        base = annotation.code;
                                    }
                                    if (summary == null) {
                                        summary = ae1.ownerPlot;
                                    }
                                    if (summary != null) {
                                        itemBag = summary.trades;
                                        itemList = summary.assets;
                                        robotMode = summary.active;
                                    }
                                } else if (ae1.type == 4) {
                                    if (annotation != null) {
                                        base = annotation.code;
                                    }
                                    if (emptyIcon != null) {
                                        // The partial flag changes how trade dates map to bar
                                        // indices in getEntryBarIndex and getExitBarIndex.
                                        if (isSpecialMode()) {
                                            partial = true;
                                        }
                                        itemBag = emptyIcon.trades;
                                        itemList = emptyIcon.assets;
                                        robotMode = true;
                                    }
                                }

                                if (itemList != null || itemBag != null) {

                                    // Posições abertas: a partir da barra de entrada
                                    if (itemList != null && itemList.size() > 0) {
                                        // Open positions are searched before closed trades. The
                                        // first match stops both loops, so an open position hides
                                        // any closed trade on the same bar.
                                        for (int k = 0; k < itemList.size() && grp2 == null; k++) {
                                            Trade2 scans = (Trade2) itemList.get(k);
                                            if (base.equals(scans.symbol) && i >= scans.getEntryBarIndex(buffer, partial)) {
                                                grp2 = scans;
                                                // counter is the 1-based position within whichever
                                                // list matched, so open positions and closed trades
                                                // are numbered separately.
                                                counter = k + 1;
                                                currentTrade = true;
                                            }
                                        }
                                    }

                                    // Trades fechados: da barra de entrada até a barra de saída
                                    if (grp2 == null && itemBag != null && itemBag.size() > 0) {
                                        for (int k = 0; k < itemBag.size() && grp2 == null; k++) {
                                            Trade2 scans = (Trade2) itemBag.get(k);
                                            if (base.equals(scans.symbol)) {
                                                int ix2 = scans.getEntryBarIndex(buffer, partial);
                                                int ix3 = scans.getExitBarIndex(buffer, partial);

                                                // A closed trade covers bars from entry up to but
                                                // not including exit. A trade that enters and exits
                                                // on one bar matches only that bar. For entry 10 and
                                                // exit 13, bars 10 to 12 match.
                                                if ((ix2 == ix3 && i == ix2) || (i >= ix2 && i < ix3)) {
                                                    grp2 = scans;
                                                    counter = k + 1;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (grp2 != null) {

                            String[] ss = new String[9];

                            // [BR] String com máscara para formatação dos preços de entrada/saída
                            String mascara = "%,.*f".replace("*", String.format("%d", decimalPlaces));
                            String ds, dd, dp, stx;

                            // Display modes 1, 6, 8, 9 and 11 count "candles", and all other modes
                            // count "barras".
                            if (displayMode == 1 || displayMode == 6
                                    || displayMode == 8 || displayMode == 9
                                    || displayMode == 11) {
                                ds = "Nº candles:";
                            } else {
                                ds = "Nº barras:";
                            }

                            // Robot mode shows dates with time, while backtest trades show the
                            // date only.
                            if (robotMode) {
                                ss[0] = UiUtils.formatDateTime(grp2.entryDate).trim();
                                ss[1] = UiUtils.formatDateTime(grp2.exitDate).trim();
                            } else {
                                ss[0] = UiUtils.formatDate(grp2.entryDate).trim();
                                ss[1] = UiUtils.formatDate(grp2.exitDate).trim();
                            }

                            if (currentTrade) {
                                dd = "Data atual:";
                                dp = "Preço atual:";
                                if (emptyIcon != null) {
                                    stx = "Robô: Carteira";
                                } else {
                                    stx = "Backtest: Carteira";
                                }
                            } else {
                                dd = "Data saída:";
                                dp = "Preço saída:";
                                if (emptyIcon != null) {
                                    stx = String.format("Robô: Trade %d", counter);
                                } else {
                                    stx = String.format("Backtest: Trade %d", counter);
                                }
                            }

                            ss[2] = String.format("%d", grp2.getBarCount());
                            ss[3] = String.format(mascara, grp2.getEntryPrice());
                            ss[4] = String.format(mascara, grp2.getExitPrice());
                            ss[5] = String.format("%,.0f", grp2.quantity);
                            ss[6] = grp2.getSideDescription();

                            ss[7] = String.format("%,.2f", grp2.getProfitLoss());
                            ss[8] = String.format("%,.2f (%,.2f%s)", grp2.getProfitPoints(), grp2.getProfitPercent(), "%");

                            // [BR] Mede largura de cada string e a do título, afim de criar box grande o suficiente para conter o preenchimento
                            int wa = 0, wd = UiUtils.stringWidth(stx, labelFont2.deriveFont(Font.BOLD));

                            for (int w = 0; w < 9; w++) {
                                int wi;
                                if ((wi = UiUtils.stringWidth(ss[w], axisFont)) > wa) {
                                    wa = wi;
                                }
                            }

                            Color upd;
                            if (grp2.getProfitPoints() > 0) {
                                upd = theme.upColor;
                            } else if (grp2.getProfitPoints() < 0) {
                                upd = theme.downColor;
                            } else {
                                upd = theme.textColor;
                            }

                            // Nine rows are spaced 14 px plus barGap apart, starting at 32. The
                            // last baseline is at 144 + 9*barGap + barPad, so the box height is
                            // 150 + 10*barGap; with barGap 2 that is 170. Values start at x 94 +
                            // labelWidth, and the extra 6 px of width is the right padding.
                            int alt = 150 + (barGap * 10), lar = Math.max(wa + 100 + labelWidth, wd + 8);

                            int posi = mouseX2 + 20, posv = mouseY + 20;

                            // A box that would cross the right margin flips to the left of the
                            // cursor. Example: with panelWidth 800, rightMargin 65, lar 200 and
                            // mouseX2 700, 720 + 200 exceeds 735, so posi = min(480, 535) = 480.
                            if (posi + lar > panelWidth - rightMargin) {
                                posi = Math.min((mouseX2 - 20) - lar, (panelWidth - rightMargin) - lar);
                            }

                            // The box is pulled up to fit the panel. Clamping to 0 afterwards
                            // means a box taller than the panel keeps its top edge visible.
                            if (posv + alt > panelHeight) {
                                posv = panelHeight - alt;
                            }

                            if (posv < 0) {
                                posv = 0;
                            }
                            if (posi < 0) {
                                posi = 0;
                            }

                            g.setColor(theme.tooltipBackground);
                            g.fillRect(posi, posv, lar, alt);
                            g.setColor(theme.tooltipBorder);
                            g.drawRect(posi, posv, lar, alt);
                            g.setColor(theme.textColor);
                            g.setFont(labelFont2.deriveFont(Font.BOLD));

                            // Exibe o título, já centrado
                            g.drawString(stx, posi + ((lar - wd) / 2), posv + 16 + barPad);

                            g.setFont(axisFont);
                            g.drawString("Data entrada:", posi + 6, posv + 32 + barGap + barPad);
                            g.drawString(dd, posi + 6, posv + 46 + (barGap << 1) + barPad);
                            g.drawString(ds, posi + 6, posv + 60 + (barGap * 3) + barPad);
                            g.drawString("Preço entrada:", posi + 6, posv + 74 + (barGap << 2) + barPad);
                            g.drawString(dp, posi + 6, posv + 88 + (barGap * 5) + barPad);
                            g.drawString("Quantidade:", posi + 6, posv + 102 + (barGap * 6) + barPad);
                            g.drawString("Posição:", posi + 6, posv + 116 + (barGap * 7) + barPad);
                            g.drawString("Resultado:", posi + 6, posv + 130 + (barGap << 3) + barPad);
                            g.drawString("Variação:", posi + 6, posv + 144 + (barGap * 9) + barPad);

                            g.drawString(ss[0], posi + 94 + labelWidth, posv + 32 + barGap + barPad);
                            g.drawString(ss[1], posi + 94 + labelWidth, posv + 46 + (barGap << 1) + barPad);
                            g.drawString(ss[2], posi + 94 + labelWidth, posv + 60 + (barGap * 3) + barPad);
                            g.drawString(ss[3], posi + 94 + labelWidth, posv + 74 + (barGap << 2) + barPad);
                            g.drawString(ss[4], posi + 94 + labelWidth, posv + 88 + (barGap * 5) + barPad);
                            g.drawString(ss[5], posi + 94 + labelWidth, posv + 102 + (barGap * 6) + barPad);
                            g.drawString(ss[6], posi + 94 + labelWidth, posv + 116 + (barGap * 7) + barPad);

                            // Only the result and variation rows take the profit colour, which
                            // follows the sign of getProfitPoints.
                            g.setColor(upd);
                            g.drawString(ss[7], posi + 94 + labelWidth, posv + 130 + (barGap << 3) + barPad);
                            g.drawString(ss[8], posi + 94 + labelWidth, posv + 144 + (barGap * 9) + barPad);

                        } else {

                            // Without a matching trade, the tooltip shows the bar's OHLC data
                            // instead.
                            BarData rsl2 = (BarData) buffer.get(i);

                            // Na última barra, o título é 'Último', e não 'Fechamento'
                            String[] ss = new String[8];
                            String ds = "Fechamento:";
                            String dd;
                            // Only the last bar in the series is labelled "Último".
                            if (i == buffer.size() - 1) {
                                ds = "Último:";
                            }

                            int val = rsl2.date.get(Calendar.DAY_OF_MONTH);
                            int ms1 = rsl2.date.get(Calendar.MONTH) + 1;
                            int ms2 = rsl2.date.get(Calendar.YEAR);
                            if (showTime) {
                                int hr = rsl2.date.get(Calendar.HOUR_OF_DAY);
                                int mn = rsl2.date.get(Calendar.MINUTE);
                                // Exibe os segundos apenas se houver
                                int sg = rsl2.date.get(Calendar.SECOND);
                                // Seconds are shown only when they are nonzero, so a bar at
                                // exactly 10:30:00 shows as 10:30.
                                if (sg > 0) {
                                    dd = String.format("%02d/%02d/%02d %02d:%02d:%02d", val, ms1, ms2, hr, mn, sg);
                                } else {
                                    dd = String.format("%02d/%02d/%02d %02d:%02d", val, ms1, ms2, hr, mn);
                                }
                            } else {
                                // The %02d pattern only sets a minimum width, so a four-digit year
                                // is printed in full.
                                dd = String.format("%02d/%02d/%02d", val, ms1, ms2);
                            }

                            // [BR] String com máscara para formatação dos preços
                            String mascara = "%,.*f".replace("*", String.format("%d", decimalPlaces));

                            // This change is measured from the previous bar's close, not from this
                            // bar's open.
                            float td = rsl2.close - rsl2.previousClose;

                            ss[0] = String.format(mascara, rsl2.open);
                            ss[1] = String.format(mascara, rsl2.high);
                            ss[2] = String.format(mascara, rsl2.low);
                            ss[3] = String.format(mascara, rsl2.close);
                            ss[4] = String.format("%,.2f (%,.2f%s)", td, rsl2.getReturnPercent(), "%");
                            ss[5] = String.format("%,d", rsl2.trades);
                            ss[6] = String.format("%,.0f", rsl2.quantity);
                            ss[7] = String.format("%,.0f", rsl2.volume);

                            // [BR] Mede largura de cada string e a da data/hora, afim de criar box grande o suficiente para conter o preenchimento
                            int wa = 0, wd = UiUtils.stringWidth(dd, boldFont.deriveFont(Font.BOLD));

                            for (int w = 0; w < 8; w++) {
                                int wi;
                                if ((wi = UiUtils.stringWidth(ss[w], axisFont)) > wa) {
                                    wa = wi;
                                }
                            }

                            Color upd;
                            // The variation row is coloured by the sign of getProfit, not by td.
                            if (rsl2.getProfit() > 0) {
                                upd = theme.upColor;
                            } else if (rsl2.getProfit() < 0) {
                                upd = theme.downColor;
                            } else {
                                upd = theme.textColor;
                            }

                            // Eight rows give a height of 136 + 9*barGap, one row less than the
                            // trade box.
                            int alt = 136 + (barGap * 9), lar = Math.max(wa + 92 + labelWidth, wd + 8);

                            int posi = mouseX2 + 20, posv = mouseY + 20;

                            if (posi + lar > panelWidth - rightMargin) {
                                posi = Math.min((mouseX2 - 20) - lar, (panelWidth - rightMargin) - lar);
                            }

                            if (posv + alt > panelHeight) {
                                posv = panelHeight - alt;
                            }
                            if (posv < 0) {
                                posv = 0;
                            }
                            if (posi < 0) {
                                posi = 0;
                            }

                            g.setColor(theme.tooltipBackground);
                            g.fillRect(posi, posv, lar, alt);
                            g.setColor(theme.tooltipBorder);
                            g.drawRect(posi, posv, lar, alt);
                            g.setColor(theme.textColor);
                            g.setFont(boldFont.deriveFont(Font.BOLD));

                            // Exibe o título, já centrado
                            g.drawString(dd, posi + ((lar - wd) / 2), posv + 16 + barPad);

                            g.setFont(axisFont);
                            g.drawString("Abertura:", posi + 6, posv + 32 + barGap + barPad);
                            g.drawString("Máximo:", posi + 6, posv + 46 + (barGap << 1) + barPad);
                            g.drawString("Mínimo:", posi + 6, posv + 60 + (barGap * 3) + barPad);
                            g.drawString(ds, posi + 6, posv + 74 + (barGap << 2) + barPad);
                            g.drawString("Variação:", posi + 6, posv + 88 + (barGap * 5) + barPad);
                            g.drawString("Negócios:", posi + 6, posv + 102 + (barGap * 6) + barPad);
                            g.drawString("Quantidade:", posi + 6, posv + 116 + (barGap * 7) + barPad);
                            g.drawString("Volume:", posi + 6, posv + 130 + (barGap << 3) + barPad);

                            g.drawString(ss[0], posi + 86 + labelWidth, posv + 32 + barGap + barPad);
                            g.drawString(ss[1], posi + 86 + labelWidth, posv + 46 + (barGap << 1) + barPad);
                            g.drawString(ss[2], posi + 86 + labelWidth, posv + 60 + (barGap * 3) + barPad);
                            g.drawString(ss[3], posi + 86 + labelWidth, posv + 74 + (barGap << 2) + barPad);
                            g.setColor(upd);
                            g.drawString(ss[4], posi + 86 + labelWidth, posv + 88 + (barGap * 5) + barPad);

                            // The colour is reset after the variation row so the count rows are
                            // drawn in the normal text colour.
                            g.setColor(theme.textColor);
                            g.drawString(ss[5], posi + 86 + labelWidth, posv + 102 + (barGap * 6) + barPad);
                            g.drawString(ss[6], posi + 86 + labelWidth, posv + 116 + (barGap * 7) + barPad);
                            g.drawString(ss[7], posi + 86 + labelWidth, posv + 130 + (barGap << 3) + barPad);

                        }

                        // When crosshairEnabled is false, armed keeps whatever value it had before
                        // this call.
                        armed = true;
                    }

                } else {
                    armed = false;
                }

            } else {
                armed = false;
            }

        } else {
            armed = false;
        }

    }

}
