/*
 * Builds and drives one chart cell: a header strip of Swing controls (symbol, indicator, date,
 * period and type pickers, quote labels), a ChartCanvas and a horizontal scroll bar, all added to
 * a shared container panel. Stored settings flow in through applySettings, which selects combo
 * entries and pushes interval, view mode, series and zoom into the chart while suppressEvents
 * keeps the combo listeners quiet. User choices flow back through actionPerformed and applyPeriod
 * into the SeriesConfig and out to one ChangeListener, while clicks become ActionEvents named
 * "Ativo", "Indicador" and "Grafico" for one ActionListener. layoutComponents and paintHeader both
 * place the cell by layoutType and pos, and finish detaches it again.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One object serves as listener for its own combos, labels, scroll bar, date picker and chart, so
 * each handler branches on the event source instead of using separate listener objects.
 */
final class ChartToolbar implements ActionListener, MouseListener {
    /**
     * Only handed to the ChartCanvas constructor; nothing else in this class reads it.
     */
    private GradientTextPanel data;
    ChartCanvas chart;
    /**
     * Horizontal bar shared with the chart; this class only positions it, themes it and moves
     * focus to the chart when it is clicked.
     */
    private JScrollBar scrollBar;
    /**
     * Also handed to the chart, so the chart and this toolbar both act on the same picker.
     */
    DatePicker dateField;
    /**
     * Chart type list; the selected index is stored as settings.symbolId and turned into a chart
     * view mode through SeriesConfig.shiftIndex.
     */
    JComboBox typeCombo;
    /**
     * Period list whose indexes are stored as settings.period; see the index layout where the
     * items are added.
     */
    JComboBox periodCombo;
    private JLabel timeLabel;
    private JLabel priceLabel;
    private HoverLabel indicatorLabel;
    private HoverLabel indicatorButton;
    private HoverLabel symbolButton;
    private HoverLabel configButton;
    /**
     * One-pixel light grey dividers between header controls; updateHeader gives them real bounds
     * and visibility.
     */
    private JPanel separatorSymbol;
    private JPanel separatorName;
    private JPanel separatorIndicator;
    private JPanel separatorDate;
    private JPanel separatorBeforeType;
    private JPanel separatorEnd;
    /**
     * Uses a null layout, so every child needs explicit bounds from updateHeader or
     * updateQuoteLabels or it stays at its initial size.
     */
    private JPanel headerPanel;
    JPanel container;
    /**
     * Current series configuration, possibly null; most writers check for null before storing
     * choices back into it.
     */
    SeriesConfig settings;
    /**
     * Holds a single listener: addActionListener replaces it rather than adding to a list.
     */
    private ActionListener actionListener;
    private ChangeListener changeListener;
    String name = null;
    /**
     * String form of the last config applied; applySettings returns early when the next config
     * prints the same. While null the comparison is skipped entirely.
     */
    private String lastKey = null;
    /**
     * Slot of this cell inside the split layouts; set from tabIndex at construction and never
     * reassigned here, while tabIndex itself can change through setTabIndex.
     */
    private int pos = 0;
    /**
     * 0 is one full-width cell with chart dates hidden, 1 one inset cell, 2 two cells side by
     * side, 3 one left cell plus two stacked on the right, and any other value a two-by-two grid.
     */
    private int layoutType = 0;
    int tabIndex = 0;
    /**
     * Period index last applied; a period event equal to it is dropped, so choosing the entry
     * already in force does nothing.
     */
    int lastPeriodIndex = 0;
    /**
     * When true, updateHeader shows the config button and shifts the symbol 28 px right;
     * updateQuoteLabels then needs 28 px more free space.
     */
    boolean showConfig = false;
    /**
     * Raised for the whole body of applySettings so its own combo selections do not run the
     * user-choice branches of actionPerformed.
     */
    private boolean suppressEvents = false;

    /**
     * Raised around programmatic switches to "Ticks" so the period handler ignores them.
     */
    boolean ignoreSelection = false;

    /**
     * Quote from the last updateQuoteLabels call with a non-null asset; kept when the asset is
     * null and reused by applyTheme for the price colour.
     */
    private StockQuote lastQuote = null;

    /**
     * Static, so every toolbar shares one reference date; it is taken at class load and only
     * refreshToday replaces it.
     */
    private static Calendar today = Calendar.getInstance();

    /**
     * Creates every control and adds chart, header and scroll bar to the container, but sizes
     * almost nothing: layoutComponents and updateHeader must run before the cell looks right.
     */
    ChartToolbar(JPanel panel, GradientTextPanel data, int tabIndex, int layoutType) {
        this.container = panel;
        this.tabIndex = tabIndex;
        this.data = data;
        this.pos = tabIndex;
        this.layoutType = layoutType;
        this.symbolButton = new HoverLabel("", true);
        this.indicatorButton = new HoverLabel("Indicador", true);
        this.indicatorLabel = new HoverLabel(new ImageIcon(PngImageBank.indicatorImage));
        this.symbolButton.setToolTipText("Selecionar ativo");
        this.indicatorLabel.setToolTipText("Inserir indicador");
        this.indicatorButton.setToolTipText("Inserir indicador");
        // The text button is registered as a mouse listener on the icon label, so it receives the
        // icon's mouse events as well as its own.
        this.indicatorLabel.addMouseListener(this.indicatorButton);
        this.indicatorLabel.addMouseListener(this);
        this.symbolButton.addMouseListener(this);
        this.indicatorButton.addMouseListener(this);
        this.headerPanel = new JPanel();
        this.headerPanel.setLayout(null);
        this.headerPanel.setOpaque(true);
        // All six dividers start at 1x1; updateHeader replaces these bounds.
        this.separatorSymbol = UiUtils.addColorPanel(this.headerPanel, Color.lightGray, 1, 1, 1, 1);
        this.separatorName = UiUtils.addColorPanel(this.headerPanel, Color.lightGray, 1, 1, 1, 1);
        this.separatorIndicator = UiUtils.addColorPanel(this.headerPanel, Color.lightGray, 1, 1, 1, 1);
        this.separatorDate = UiUtils.addColorPanel(this.headerPanel, Color.lightGray, 1, 1, 1, 1);
        this.separatorBeforeType = UiUtils.addColorPanel(this.headerPanel, Color.lightGray, 1, 1, 1, 1);
        this.separatorEnd = UiUtils.addColorPanel(this.headerPanel, Color.lightGray, 1, 1, 1, 1);
        // Start empty at 1x1; updateQuoteLabels fills in text and places them at the header's
        // right edge.
        this.timeLabel = UiUtils.addLabel(this.headerPanel, "", Color.black, UiUtils.getFont(), 0, 0, 1, 1);
        this.priceLabel = UiUtils.addLabel(this.headerPanel, "", Color.black, UiUtils.getBoldFont(), 0, 0, 1, 1);
        // Both quote labels hug the right edge of their boxes.
        this.timeLabel.setHorizontalAlignment(JLabel.RIGHT);
        this.priceLabel.setHorizontalAlignment(JLabel.RIGHT);
        // These fonts replace the ones just passed to addLabel.
        this.timeLabel.setFont(UiUtils.fontFor("Arial", false, 11.0F));
        this.priceLabel.setFont(UiUtils.fontFor("Arial", true, 11.0F));
        this.headerPanel.add(this.symbolButton);
        this.headerPanel.add(this.indicatorLabel);
        this.headerPanel.add(this.indicatorButton);
        // Orientation 0 is JScrollBar.HORIZONTAL.
        this.scrollBar = new JScrollBar(0);
        this.scrollBar.addMouseListener(this);
        this.scrollBar.setUI(new ScrollBarUI());
        this.dateField = new DatePicker();
        this.dateField.addMouseListener(this);
        this.dateField.setToolTipText("Última data exibida no gráfico");
        // The chart gets the scroll bar and date picker so it can drive them itself.
        this.chart = new ChartCanvas(this.data, this.scrollBar, this.dateField);
        this.chart.addMouseListener(this);

        if (layoutType == 0) {
            this.chart.showDates = false;
        }

        // Item order maps to settings.symbolId, and paintHeader reads the type label by that
        // index, so entries must not be reordered.
        this.typeCombo = new JComboBox();
        this.typeCombo.addActionListener(this);
        this.typeCombo.setToolTipText("Tipo do gráfico");
        this.typeCombo.setMaximumRowCount(20);
        this.typeCombo.setFocusable(true);
        this.typeCombo.addItem("Candlestick");
        this.typeCombo.addItem("Barra");
        this.typeCombo.addItem("Barra (-A)");
        this.typeCombo.addItem("Linha");
        this.typeCombo.addItem("Área");
        this.typeCombo.addItem("Heikin-Ashi");
        this.typeCombo.addItem("Histograma");
        this.typeCombo.addItem("Hollow Candles");
        this.typeCombo.addItem("Renko");
        this.typeCombo.addItem("Range Bar");
        this.typeCombo.addItem("Range Candle");

        this.periodCombo = new JComboBox();
        this.periodCombo.addActionListener(this);
        this.periodCombo.setToolTipText("Período do gráfico");
        this.periodCombo.setMaximumRowCount(25);
        this.periodCombo.setFocusable(true);
        // Index order is a stored contract (settings.period). 0–4 are Diário to Anual, 5–17 are
        // the fixed minute periods, 18 "Personalizar" and 19 "Ticks" start workers, and the 20
        // base items end there. Index 20 is reserved for one appended custom label. isIntraday
        // relies on everything past index 4.
        this.periodCombo.addItem("Diário");
        this.periodCombo.addItem("Semanal");
        this.periodCombo.addItem("Mensal");
        this.periodCombo.addItem("Trimestral");
        this.periodCombo.addItem("Anual");
        this.periodCombo.addItem("1 minuto");
        this.periodCombo.addItem("2 minutos");
        this.periodCombo.addItem("3 minutos");
        this.periodCombo.addItem("4 minutos");
        this.periodCombo.addItem("5 minutos");
        this.periodCombo.addItem("10 minutos");
        this.periodCombo.addItem("15 minutos");
        this.periodCombo.addItem("20 minutos");
        this.periodCombo.addItem("30 minutos");
        this.periodCombo.addItem("45 minutos");
        this.periodCombo.addItem("60 minutos");
        this.periodCombo.addItem("90 minutos");
        this.periodCombo.addItem("120 minutos");
        this.periodCombo.addItem("Personalizar");
        this.periodCombo.addItem("Ticks");
        // The config button goes straight onto the header; mouseClicked and mousePressed both
        // react when it is the event source.
        this.configButton = UiUtils.addIconButton(this.headerPanel, UiUtils.getResources().configIcon, "Configurar", this);
        this.headerPanel.add(this.periodCombo);
        this.headerPanel.add(this.typeCombo);
        this.headerPanel.add(this.dateField);
        this.container.add(this.chart);
        this.container.add(this.headerPanel);
        this.container.add(this.scrollBar);
    }

    /**
     * Detaches the cell: marks the chart as loading, removes the three components from the
     * container and unhooks this object from the controls. Any exception is swallowed, so a
     * partial teardown still returns normally.
     */
    final void finish() {
        try {
            this.chart.loading = true;
            this.container.remove(this.chart);
            this.container.remove(this.headerPanel);
            this.container.remove(this.scrollBar);
            this.scrollBar.removeMouseListener(this);
            this.dateField.removeMouseListener(this);
            this.typeCombo.removeActionListener(this);
            this.periodCombo.removeActionListener(this);
            this.indicatorLabel.removeMouseListener(this);
            this.symbolButton.removeMouseListener(this);
            this.indicatorButton.removeMouseListener(this);
        } catch (Exception e) {
        }

    }

    /**
     * While unit-based bars are in use (settings.count > 0), the period combo is pinned to
     * "Ticks". ignoreSelection is raised around the change so actionPerformed does not treat it as
     * a user choice. With no settings it does nothing.
     */
    final void selectTicksPeriod() {
        if (this.settings != null && this.settings.count > 0) {
            this.ignoreSelection = true;
            this.periodCombo.setSelectedIndex(19);
            this.ignoreSelection = false;
        }

    }

    /**
     * Reads settings without a null check, so settings must be set before calling; a count above
     * zero means unit-based bars are active.
     */
    final int getUnitCount() {
        return this.settings.count;
    }

    /**
     * Reports chart.showVolume, which setLocked writes and a click on the date picker copies from
     * its popupShown flag.
     */
    final boolean isLocked() {
        return this.chart.showVolume;
    }

    final void layoutComponents(boolean sidePanel, boolean sideBar) {
        // Width reserved on the right: 142 px for the side panel, only while logged in, plus 32 px
        // for the side bar.
        int reserved = 0;
        if (sidePanel && MarketState.isLoggedIn()) {
            reserved += 142;
        }

        if (sideBar) {
            reserved += 32;
        }

        // Half-cell sizes for the split layouts. Example: container 1000x600 with both
        // reservations gives reserved 174, halfWidth (1000-174-4)/2 = 411 and halfHeight
        // (600-47)/2 = 276.
        int halfWidth = (this.container.getWidth() - reserved - 4) / 2;
        int halfHeight = (this.container.getHeight() - 47) / 2;
        // Each branch stacks a 24 px header, the chart below it and a 17 px scroll bar under the
        // chart.
        if (this.layoutType == 0) {
            this.headerPanel.setBounds(0, 0, this.container.getWidth() - reserved, 24);
            this.scrollBar.setBounds(0, this.container.getHeight() - 37, this.container.getWidth() - reserved, 17);
            this.chart.setBounds(0, 24, this.container.getWidth() - reserved, this.container.getHeight() - 60);
        } else if (this.layoutType == 1) {
            this.headerPanel.setBounds(1, 42, this.container.getWidth() - reserved - 6, 24);
            this.scrollBar.setBounds(1, this.container.getHeight() - 42, this.container.getWidth() - reserved - 6, 17);
            this.chart.setBounds(1, 66, this.container.getWidth() - reserved - 6, this.container.getHeight() - 107);
        } else if (this.layoutType == 2) {
            if (this.pos == 0) {
                this.headerPanel.setBounds(1, 42, halfWidth, 24);
                this.scrollBar.setBounds(1, this.container.getHeight() - 22, halfWidth, 17);
                this.chart.setBounds(1, 66, halfWidth, this.container.getHeight() - 87);
            } else {
                this.headerPanel.setBounds(halfWidth, 42, halfWidth, 24);
                this.scrollBar.setBounds(halfWidth, this.container.getHeight() - 22, halfWidth, 17);
                this.chart.setBounds(halfWidth, 66, halfWidth, this.container.getHeight() - 87);
            }
        } else if (this.layoutType == 3) {
            if (this.pos == 0) {
                this.headerPanel.setBounds(1, 42, halfWidth, 24);
                this.scrollBar.setBounds(1, this.container.getHeight() - 22, halfWidth, 17);
                this.chart.setBounds(1, 66, halfWidth, this.container.getHeight() - 87);
            } else if (this.pos == 1) {
                this.headerPanel.setBounds(halfWidth, 42, halfWidth, 24);
                this.scrollBar.setBounds(halfWidth, halfHeight + 42 - 18, halfWidth, 17);
                this.chart.setBounds(halfWidth, 66, halfWidth, halfHeight - 41);
            } else {
                this.headerPanel.setBounds(halfWidth, halfHeight + 41, halfWidth, 24);
                this.scrollBar.setBounds(halfWidth, this.container.getHeight() - 22, halfWidth, 17);
                this.chart.setBounds(halfWidth, halfHeight + 65, halfWidth, halfHeight - 40);
            }
        } else if (this.pos == 0) {
            this.headerPanel.setBounds(1, 42, halfWidth, 24);
            this.scrollBar.setBounds(1, halfHeight + 42 - 18, halfWidth, 17);
            this.chart.setBounds(1, 66, halfWidth, halfHeight - 41);
        } else if (this.pos == 1) {
            this.headerPanel.setBounds(1, halfHeight + 41, halfWidth, 24);
            this.scrollBar.setBounds(1, halfHeight + halfHeight + 42 - 17, halfWidth, 17);
            this.chart.setBounds(1, halfHeight + 65, halfWidth, halfHeight - 40);
        } else if (this.pos == 2) {
            this.headerPanel.setBounds(halfWidth, 42, halfWidth, 24);
            this.scrollBar.setBounds(halfWidth, halfHeight + 42 - 18, halfWidth, 17);
            this.chart.setBounds(halfWidth, 66, halfWidth, halfHeight - 41);
        } else {
            this.headerPanel.setBounds(halfWidth, halfHeight + 41, halfWidth, 24);
            this.scrollBar.setBounds(halfWidth, halfHeight + halfHeight + 42 - 17, halfWidth, 17);
            this.chart.setBounds(halfWidth, halfHeight + 65, halfWidth, halfHeight - 40);
        }

    }

    final void updateHeader(Asset asset) {
        // Starting at -16 without an asset puts the indicator icon at x 8 (offset + 24), flush
        // with where the symbol would start.
        int offset = -16;
        boolean dateFits = true;
        boolean typeFits = true;
        if (asset != null) {
            int symbolX = 8;
            String text;
            // Above 800 px of chart width the full asset text is shown; otherwise only its code.
            if (this.chart.getWidth() > 800) {
                text = asset.toString();
            } else {
                text = asset.code;
            }

            this.symbolButton.setText(text);
            offset = UiUtils.stringWidth(text, this.symbolButton.getFont());
            if (this.showConfig) {
                this.configButton.setBounds(7, 5, 16, 14);
                this.configButton.setVisible(true);
                this.separatorSymbol.setBounds(28, 1, 1, 22);
                this.separatorSymbol.setVisible(true);
                offset += 28;
                symbolX += 28;
            } else {
                this.configButton.setVisible(false);
                this.separatorSymbol.setVisible(false);
            }

            // The symbol label's width is the running offset, which includes the 28 px shift when
            // the config button is shown.
            this.symbolButton.setBounds(symbolX, 5, offset, 14);
            this.separatorName.setBounds(offset + 15, 1, 1, 22);
            this.symbolButton.setVisible(true);
            this.separatorName.setVisible(true);
        } else {
            this.configButton.setVisible(false);
            this.symbolButton.setVisible(false);
            this.separatorSymbol.setVisible(false);
            this.separatorName.setVisible(false);
        }

        // The remaining controls are placed after the symbol label's width
        this.indicatorLabel.setBounds(offset + 24, 4, 17, 17);
        this.indicatorButton.setBounds(offset + 46, 5, 45, 14);
        this.separatorIndicator.setBounds(offset + 98, 1, 1, 22);
        this.dateField.setBounds(offset + 107, 2, 80, 21);
        this.separatorDate.setBounds(offset + 190, 1, 1, 22);
        this.periodCombo.setBounds(offset + 196, 2, 82, 21);
        this.separatorBeforeType.setBounds(offset + 280, 1, 1, 22);
        this.typeCombo.setBounds(offset + 286, 2, 102, 21);
        this.separatorEnd.setBounds(offset + 390, 1, 1, 22);
        // Below 700 px the date picker is dropped and period, type and the last divider move 92 px
        // left into its place.
        if (this.chart.getWidth() < 700) {
            this.dateField.setVisible(false);
            this.separatorDate.setVisible(false);
            this.periodCombo.setBounds(offset + 104, 2, 82, 21);
            this.separatorBeforeType.setBounds(offset + 188, 1, 1, 22);
            this.typeCombo.setBounds(offset + 194, 2, 102, 21);
            this.separatorEnd.setBounds(offset + 298, 1, 1, 22);
            dateFits = false;
        } else {
            this.dateField.setVisible(true);
            this.separatorDate.setVisible(true);
        }

        // Below 550 px the type combo is dropped as well.
        if (this.chart.getWidth() < 550) {
            this.typeCombo.setVisible(false);
            this.separatorEnd.setVisible(false);
            typeFits = false;
        } else {
            this.typeCombo.setVisible(true);
            this.separatorEnd.setVisible(true);
        }

        // Final pass: each control stays visible only if its right end lies before panelRight, the
        // header's x plus width; the type combo also needs one active chart column.
        int panelRight = this.headerPanel.getX() + this.headerPanel.getWidth();
        if (this.typeCombo.getX() + this.typeCombo.getWidth() < panelRight && this.chart.countActiveColumns() == 1 && typeFits) {
            this.typeCombo.setVisible(true);
        } else {
            this.typeCombo.setVisible(false);
        }

        if (this.dateField.getX() + this.dateField.getWidth() < panelRight && dateFits) {
            this.dateField.setVisible(true);
        } else {
            this.dateField.setVisible(false);
        }

        if (this.periodCombo.getX() + this.periodCombo.getWidth() < panelRight) {
            this.periodCombo.setVisible(true);
        } else {
            this.periodCombo.setVisible(false);
        }

        // The closing divider follows the type combo, whichever check decided it.
        this.separatorEnd.setVisible(this.typeCombo.isVisible());
        // Runs last because the quote labels' room depends on the control positions just set.
        this.updateQuoteLabels(asset);
    }

    final void updateQuoteLabels(Asset asset) {
        // Free space needed after the right end of each visible combo, 230 px or 258 px with the
        // config button. Example: header 900 wide with the type combo ending at 600 leaves 300,
        // enough to show the quote.
        int minSpace = 230;
        if (this.showConfig) {
            minSpace += 28;
        }

        if (asset != null) {
            // With a null asset the previous quote is kept and shown again.
            this.lastQuote = HistoryCache.getInstrument(asset.code);
        }

        if (this.lastQuote != null && (!this.typeCombo.isVisible() || this.headerPanel.getWidth() - (this.typeCombo.getX() + this.typeCombo.getWidth()) >= minSpace) && (!this.periodCombo.isVisible() || this.headerPanel.getWidth() - (this.periodCombo.getX() + this.periodCombo.getWidth()) >= minSpace)) {
            // Dark-theme colours by default; light mode swaps in a dark green and black so the
            // text stays readable.
            Color upColor = Color.green;
            Color downColor = Color.red;
            Color flatColor = Color.white;
            if (this.chart.colorScheme.isLightMode()) {
                upColor = ThemePalette.darkGreen;
                flatColor = Color.black;
            }
            String arrow;
            // The arrow and colour follow the sign of getReturnPercent. The absolute change is
            // computed separately from finalCapital - previousFinal.
            if (this.lastQuote.getReturnPercent() > 0.0F) {
                arrow = "▲";
                this.priceLabel.setForeground(upColor);
            } else if (this.lastQuote.getReturnPercent() < 0.0F) {
                arrow = "▼";
                this.priceLabel.setForeground(downColor);
            } else {
                arrow = "♦";
                this.priceLabel.setForeground(flatColor);
            }

            Calendar date = this.lastQuote.date;
            // Shows only the quote's time of day, on a 24-hour clock.
            this.timeLabel.setText(String.format("%tH:%tM:%tS", date, date, date));
            float change = this.lastQuote.finalCapital - this.lastQuote.previousFinal;
            // Uses the default locale's separators. Example: finalCapital 12.5, previousFinal 12.0,
            // 4.17% gives "12.50 ▲ 0.50 (4.17%)" in an English locale.
            this.priceLabel.setText(String.format("%,.2f %s %,.2f (%,.2f%s)", this.lastQuote.finalCapital, arrow, change, this.lastQuote.getReturnPercent(), "%"));
            int textWidth = UiUtils.stringWidth(this.priceLabel.getText(), this.priceLabel.getFont());
            // The time sits in a 50 px box 59 px from the right, and the price label ends 56 px
            // from the right, sized to its measured text.
            this.timeLabel.setBounds(this.headerPanel.getWidth() - 59, 5, 50, 14);
            this.priceLabel.setBounds(this.headerPanel.getWidth() - 56 - textWidth, 5, textWidth, 14);
            this.timeLabel.setVisible(true);
            this.priceLabel.setVisible(true);
            // Revalidates the null-layout header after the labels move.
            this.headerPanel.validate();
        } else {
            this.timeLabel.setVisible(false);
            this.priceLabel.setVisible(false);
        }
    }

    /**
     * Draws a static copy of header and chart into g for the same cell arrangement as
     * layoutComponents, using plain text instead of live controls. It shifts g into the cell's
     * slot, draws the strip at y 21 to 44, paints the chart offscreen below it, then undoes the
     * shifts and the chart's bounds.
     */
    final void paintHeader(Graphics2D g) {
        String symbolText = this.symbolButton.getText();
        String dateText = this.dateField.textField.getText();
        // The type label is picked by settings.symbolId; without settings it is empty.
        String typeText = this.settings == null ? "" : this.typeCombo.getItemAt(this.settings.symbolId).toString();
        String periodText = this.getPeriodText();
        int typeWidth = UiUtils.stringWidth(typeText, UiUtils.getFont());
        int dateWidth = UiUtils.stringWidth(dateText, UiUtils.getFont());
        int symbolWidth = UiUtils.stringWidth(symbolText, UiUtils.getFont());
        int periodWidth = UiUtils.stringWidth(periodText, UiUtils.getFont());
        // Unlike layoutComponents, the half width here subtracts a fixed 36 px instead of the
        // reserved side width.
        int halfWidth = (this.container.getWidth() - 36) / 2;
        int halfHeight = (this.container.getHeight() - 47) / 2;
        Rectangle bounds = this.chart.getBounds();
        ThemeColors theme = this.chart.colorScheme;
        // Right-hand slots: layout 2 pos 1, layout 3 pos 1 and 2, grid pos 2 and 3, matching
        // layoutComponents. The same test undoes the shift after drawing.
        if (this.layoutType == 2 && this.pos == 1 || this.layoutType == 3 && this.pos > 0 || this.layoutType == 4 && this.pos > 1) {
            g.translate(halfWidth - 1, 0);
        }

        // Lower slots: layout 3 pos 2 and grid pos 1 and 3 are shifted down by halfHeight - 18.
        if (this.layoutType == 3 && this.pos == 2 || this.layoutType == 4 && (this.pos == 1 || this.pos == 3)) {
            g.translate(0, halfHeight - 18);
        }

        // In layout 3 the full-height left chart is drawn 19 px shorter; the saved bounds are
        // restored at the end.
        if (this.layoutType == 3 && this.pos == 0) {
            this.chart.setBounds(bounds.x, bounds.y, bounds.width, bounds.height - 19);
        }

        g.setColor(theme.borderColor);
        g.drawRect(1, 21, this.chart.getWidth() - 1, 23);
        g.setColor(theme.backgroundColor);
        g.fillRect(2, 22, this.chart.getWidth() - 2, 22);
        g.setColor(Color.lightGray);
        // Dividers are placed from measured text widths. Example: symbol 50 px and date 60 px wide
        // put the first two at x 66 and x 137.
        g.drawLine(symbolWidth + 16, 22, symbolWidth + 16, 43);
        g.drawLine(symbolWidth + dateWidth + 27, 22, symbolWidth + dateWidth + 27, 43);
        g.drawLine(symbolWidth + dateWidth + periodWidth + 43, 22, symbolWidth + dateWidth + periodWidth + 43, 43);
        // The type label and its divider are drawn only for one active column and a half width
        // above 500 px.
        if (this.chart.countActiveColumns() == 1 && halfWidth > 500) {
            g.drawLine(symbolWidth + dateWidth + periodWidth + typeWidth + 59, 22, symbolWidth + dateWidth + periodWidth + typeWidth + 59, 43);
        }

        g.setFont(UiUtils.getFont());
        g.setColor(theme.textColor);
        g.drawString(symbolText, 8, 37);
        g.drawString(dateText, symbolWidth + 20, 37);
        g.drawString(periodText, symbolWidth + dateWidth + 35, 37);
        if (this.chart.countActiveColumns() == 1 && halfWidth > 500) {
            g.drawString(typeText, symbolWidth + dateWidth + periodWidth + 51, 37);
        }

        if (this.timeLabel.isVisible()) {
            g.setFont(this.timeLabel.getFont());
            g.setColor(this.timeLabel.getForeground());
            g.drawString(this.timeLabel.getText(), this.headerPanel.getWidth() - 50, 37);
        }

        if (this.priceLabel.isVisible()) {
            int priceWidth = UiUtils.stringWidth(this.priceLabel.getText(), this.priceLabel.getFont());
            // Antialiasing is switched on just for the price text; the previous hint is put back
            // only when one was set.
            Object previousHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setFont(this.priceLabel.getFont());
            g.setColor(this.priceLabel.getForeground());
            g.drawString(this.priceLabel.getText(), this.headerPanel.getWidth() - 56 - priceWidth, 37);
            if (previousHint != null) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, previousHint);
            }
        }

        // Image type 1 is BufferedImage.TYPE_INT_RGB. The chart is resized to its current bounds,
        // painted offscreen and drawn under the header at (1, 45).
        BufferedImage image = new BufferedImage(this.chart.getWidth(), this.chart.getHeight(), 1);
        Graphics2D imageGraphics = image.createGraphics();
        this.chart.resize();
        this.chart.paint(imageGraphics);
        imageGraphics.dispose();
        image.flush();
        g.drawImage(image, 1, 45, null);
        if (this.layoutType == 2 && this.pos == 1 || this.layoutType == 3 && this.pos > 0 || this.layoutType == 4 && this.pos > 1) {
            g.translate(-(halfWidth - 1), 0);
        }

        if (this.layoutType == 3 && this.pos == 2 || this.layoutType == 4 && (this.pos == 1 || this.pos == 3)) {
            g.translate(0, -(halfHeight - 18));
        }

        // Restores the on-screen bounds and resizes again so the live chart matches the window
        // after the export.
        this.chart.setBounds(bounds);
        this.chart.resize();
    }

    /**
     * Pushes the chart's colour scheme into every header control; new combo UIs are installed on
     * each call.
     */
    final void applyTheme() {
        ThemeColors theme = this.chart.colorScheme;
        this.typeCombo.setUI(new ComboBoxUI(false, theme));
        this.periodCombo.setUI(new ComboBoxUI(false, theme));
        this.dateField.theme = theme;
        this.dateField.refresh();
        this.indicatorButton.setColors(theme.textColor, theme.hoverColor);
        this.symbolButton.setColors(theme.textColor, theme.hoverColor);
        this.scrollBar.setBorder(new LineBorder(theme.borderColor, 1));
        this.headerPanel.setBackground(theme.backgroundColor);
        this.headerPanel.setBorder(new LineBorder(theme.borderColor, 1));
        this.timeLabel.setForeground(theme.textColor);
        // Same sign-based colouring as updateQuoteLabels, so the price changes colour with the
        // theme without being reformatted.
        if (this.lastQuote != null) {
            Color upColor = Color.green;
            Color downColor = Color.red;
            Color flatColor = Color.white;
            if (this.chart.colorScheme.isLightMode()) {
                upColor = ThemePalette.darkGreen;
                flatColor = Color.BLACK;
            }
            if (this.lastQuote.getReturnPercent() > 0.0F) {
                this.priceLabel.setForeground(upColor);
            } else if (this.lastQuote.getReturnPercent() < 0.0F) {
                this.priceLabel.setForeground(downColor);
            } else {
                this.priceLabel.setForeground(flatColor);
            }
        }

    }

    /**
     * The two combo selections at the end are not suppressed, so they pass through actionPerformed
     * and can reach the change listener.
     */
    final void resetChart() {
        this.chart.setDragging(false);
        this.chart.setInterval(TimeFrame.Diario);
        this.chart.setViewMode(1);
        this.chart.setConfig(new FibonacciRetracement());
        this.periodCombo.setSelectedIndex(0);
        this.typeCombo.setSelectedIndex(0);
    }

    final void setSettings(SeriesConfig config) {
        this.applySettings(config, false);
    }

    /**
     * Loads config into controls and chart. It skips a config whose string form matches the last
     * one unless force is set, and a null config clears the chart's series.
     */
    final void applySettings(SeriesConfig config, boolean force) {
        String key = "";
        // force resets lastKey before the comparison below.
        if (force) {
            this.lastKey = "";
        }

        if (this.lastKey != null && config != null) {
            key = config.toString();
            if (this.lastKey.equals(config.toString())) {
                return;
            }
        }

        try {
            // Blocks both combo handlers while entries are selected below; cleared in finally even
            // when a step throws.
            this.suppressEvents = true;
            this.settings = config;
            this.lastKey = key;
            if (this.settings != null) {
                try {
                    // The chart's auto-resize stays off for the batch of setters and is turned
                    // back on in finally.
                    this.chart.setAutoResize(false);
                    // A symbolId past the end of the type list leaves type and view mode
                    // unchanged.
                    if (this.settings.symbolId < this.typeCombo.getItemCount()) {
                        this.typeCombo.setSelectedIndex(this.settings.symbolId);
                        this.chart.setViewMode(SeriesConfig.shiftIndex(this.settings.symbolId));
                    }

                    // Ticks: up to ten appended entries past the 20 base items are removed, then
                    // one label is added at index 20 and selected. Example: subPeriod 5 adds "5
                    // ticks"; subPeriod 1 adds "1 tick".
                    if (this.settings.period == 19) {
                        for (int i = 0; this.periodCombo.getItemCount() > 20 && i < 10; ++i) {
                            this.periodCombo.removeItemAt(this.periodCombo.getItemCount() - 1);
                        }

                        if (this.settings.subPeriod == 1) {
                            this.periodCombo.addItem("1 tick");
                        } else {
                            this.periodCombo.addItem(String.format("%d ticks", this.settings.subPeriod));
                        }

                        this.periodCombo.setSelectedIndex(20);
                        this.chart.periodValue = this.settings.subPeriod;
                        this.chart.setInterval(SeriesConfig.frequencyFromIndex(this.settings.period));
                    } else if (this.settings.period == 18) {
                        for (int i = 0; this.periodCombo.getItemCount() > 20 && i < 10; ++i) {
                            this.periodCombo.removeItemAt(this.periodCombo.getItemCount() - 1);
                        }

                        this.periodCombo.addItem(String.format("%d minutos", this.settings.subPeriod));
                        this.periodCombo.setSelectedIndex(20);
                        this.chart.periodValue = this.settings.subPeriod;
                        this.chart.setInterval(SeriesConfig.frequencyFromIndex(this.settings.period));
                    } else if (this.settings.period < this.periodCombo.getItemCount()) {
                        this.periodCombo.setSelectedIndex(this.settings.period);
                        this.chart.setInterval(SeriesConfig.frequencyFromIndex(this.settings.period));
                    }

                    // Recording the shown index means a later user pick of the same entry is
                    // ignored by actionPerformed.
                    this.lastPeriodIndex = this.periodCombo.getSelectedIndex();
                    this.chart.setConfig(new FibonacciRetracement(this.settings.description));
                    this.chart.setCurrentSeries(AssetCatalog.getItem(this.settings.name), true);
                    this.chart.setZoomLevel(this.settings.precision);
                    this.chart.lineWidth = this.settings.step;
                } finally {
                    this.chart.setAutoResize(true);
                }

                // Timestamped with the current time after each non-null apply.
                this.settings.calendar = Calendar.getInstance();
            } else {
                this.chart.setCurrentSeries((Asset) null, true);
            }

            this.updateTypeVisibility();
        } finally {
            this.suppressEvents = false;
        }

        // Runs after suppressEvents is cleared, so the switch to "Ticks" is made with
        // ignoreSelection raised instead.
        this.selectTicksPeriod();
    }

    final SeriesConfig getSettings() {
        return this.settings;
    }

    final boolean isPopupShown() {
        return this.dateField.popupShown;
    }

    final ChartCanvas getChart() {
        return this.chart;
    }

    final ArrayList getChartItems() {
        return this.chart.charts;
    }

    /**
     * Keys collected from the chart, with settings.name appended when settings exist and it is not
     * already there.
     */
    final ArrayList getAvailableSymbols() {
        ArrayList symbols = this.chart.collectKeys();
        if (this.settings != null && !symbols.contains(this.settings.name)) {
            symbols.add(this.settings.name);
        }

        return symbols;
    }

    final String getName() {
        return this.name;
    }

    final void setName(String name) {
        this.name = name;
    }

    final void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    final int getTabIndex() {
        return this.tabIndex;
    }

    final int getZoom() {
        return this.chart.lineWidth;
    }

    final void setMode(int mode) {
        this.chart.setViewMode(mode);
    }

    final int getChartType() {
        return this.chart.periodMultiplier;
    }

    final void setPeriod(TimeFrame period) {
        this.chart.setInterval(period);
    }

    final TimeFrame getPeriod() {
        return this.chart.timeFrame;
    }

    /**
     * Empty without settings or without a selected entry.
     */
    final String getPeriodText() {
        return this.settings != null && this.periodCombo.getSelectedIndex() >= 0 ? this.periodCombo.getItemAt(this.periodCombo.getSelectedIndex()).toString() : "";
    }

    /**
     * ticks wins over everything, then index 19, then index 18, then the combo label. Example:
     * (18, 7, 0) gives "7 minutos", (3, 0, 0) gives "Trimestral", an index outside the list gives
     * an empty string.
     */
    final String formatPeriod(int periodIndex, int count, int ticks) {
        String text = "";
        if (ticks > 0) {
            text = String.format("%d ticks", ticks);
        } else if (periodIndex == 19) {
            if (count == 1) {
                text = "1 tick";
            } else {
                text = String.format("%d ticks", count);
            }
        } else if (periodIndex == 18) {
            text = String.format("%d minutos", count);
        } else if (this.periodCombo != null && periodIndex >= 0 && periodIndex < this.periodCombo.getItemCount()) {
            text = this.periodCombo.getItemAt(periodIndex).toString();
        }

        return text;
    }

    final void selectPeriodIndex(int index) {
        this.periodCombo.setSelectedIndex(index);
    }

    final void setTickSize(int tickSize) {
        this.chart.periodValue = tickSize;
    }

    final int getTickSize() {
        return this.chart.periodValue;
    }

    final void setFilter(FibonacciRetracement filter) {
        this.chart.setConfig(filter);
    }

    final FibonacciRetracement getFilter() {
        return this.chart.chartModel;
    }

    final ThemeColors getTheme() {
        return this.chart.colorScheme;
    }

    final void selectTool(int tool, ToolbarButton button) {
        this.chart.selectTool(tool, button);
    }

    final void setHighlight(boolean highlight) {
        this.chart.showLegend = highlight;
    }

    final void setOutlined(boolean outlined) {
        this.chart.autoScale = outlined;
        this.chart.repaint();
    }

    final void setLogScale(boolean logScale) {
        // The scale type lives in the chart settings: 1 is linear, anything else logarithmic.
        this.chart.chartModel.anchorMode = logScale ? 2 : 1;
        this.chart.setConfig(this.chart.chartModel);
    }

    final void setGridVisible(boolean gridVisible) {
        this.chart.showCrosshair = gridVisible;
        this.chart.refreshCharts();
        this.chart.refresh();
    }

    /**
     * True only while tool 1 is selected and the chart's input field exists and is visible.
     */
    final boolean isEditing() {
        return this.chart.selectedTool == 1 && this.chart.inputField != null && this.chart.inputField.isVisible();
    }

    /**
     * The crosshair cursor follows the flag; switching off restores the chart's defaultCursor.
     */
    final void setDragMode(boolean dragMode) {
        this.chart.showTooltip = dragMode;
        if (this.chart.showTooltip) {
            this.chart.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        } else {
            this.chart.setCursor(this.chart.defaultCursor);
        }

    }

    final void setSnap(boolean snap) {
        this.chart.showGrid = snap;
    }

    final void setLocked(boolean locked) {
        this.chart.showVolume = locked;
    }

    final void setBusy(boolean busy) {
        this.chart.setDragging(busy);
    }

    /**
     * Suspending turns the chart's auto-resize off, and resuming turns it back on.
     */
    final void setSuspended(boolean suspended) {
        this.chart.setAutoResize(!suspended);
    }

    final void resetView() {
        this.chart.setSelectedIndex(-1);
    }

    /**
     * Both loaders store the asset code in settings when both exist; this one passes true to
     * setCurrentSeries.
     */
    final void loadAsset(Asset asset) {
        if (this.settings != null && asset != null) {
            this.settings.name = asset.code;
        }

        this.chart.setCurrentSeries(asset, true);
        this.updateTypeVisibility();
    }

    /**
     * Same as loadAsset but passes false to setCurrentSeries; reload is not consulted.
     */
    final void switchAsset(Asset asset, boolean reload) {
        if (this.settings != null && asset != null) {
            this.settings.name = asset.code;
        }

        this.chart.setCurrentSeries(asset, false);
        this.updateTypeVisibility();
    }

    /**
     * The type combo and its end separator are shown only in display mode 1: the chart holds one
     * price pane (countActiveColumns), whatever its type.
     */
    private void updateTypeVisibility() {
        if (this.chart != null && this.typeCombo != null && this.separatorEnd != null) {
            this.typeCombo.setVisible(this.chart.countActiveColumns() == 1);
            this.separatorEnd.setVisible(this.typeCombo.isVisible());
        }
    }

    final void setIndex(int index) {
        this.chart.setZoomLevel(index);
    }

    final int getIndex() {
        return this.chart.zoomLevel;
    }

    /**
     * Unlike movePrevious, there is no bound check before stepping.
     */
    final void moveNext() {
        this.chart.setZoomLevel(this.chart.zoomLevel + 1);
    }

    final void movePrevious() {
        ArrayList bars = null;
        if (this.chart.asset != null) {
            bars = this.chart.asset.getValues();
        }

        // Does not step back while zoomLevel is negative and visibleBarCount is at or beyond the
        // bar count.
        if (this.chart.zoomLevel < 0 && bars != null && this.chart.visibleBarCount >= bars.size()) {
            return;
        }

        this.chart.setZoomLevel(this.chart.zoomLevel - 1);
    }

    final void setScrollPosition(int position) {
        this.chart.setSelectedIndex(position);
    }

    final int getScrollPosition() {
        return this.chart.selectedSeries;
    }

    final int getMaxIndex() {
        return this.chart.getItemCount();
    }

    /**
     * A negative selection counts as the item count. delta 0 jumps to 0; a step past the count
     * selects -1. Example: 100 items, selection -1, delta -5 selects 95; selection 98, delta 5
     * selects -1. The result is written to settings, which must be set.
     */
    final void scrollBy(int delta) {
        int position;
        if ((position = this.chart.selectedSeries) < 0) {
            position = this.chart.getItemCount();
        }

        if (delta == 0) {
            position = 0;
        } else if (position + delta > this.chart.getItemCount()) {
            delta = 0;
            position = -1;
        }

        this.chart.setSelectedIndex(position + delta);
        this.settings.lastIndex = this.chart.selectedSeries;
    }

    /**
     * Affects every toolbar, since today is static.
     */
    static void refreshToday() {
        today = Calendar.getInstance();
    }

    /**
     * Only the day of month is compared; month and year are not. The first date is always
     * accepted and stored. A changed date on today's day is rejected and stored when the last one
     * fell on another day. On the same day it is accepted once the last date's minute of day
     * reaches the symbol's max margin (or with no settings), and otherwise rejected and stored.
     * All other dates are accepted without storing.
     */
    final boolean acceptDate(Calendar date) {
        Calendar last;
        if ((last = this.chart.rangeStart) == null) {
            this.chart.rangeStart = date;
            return true;
        } else if (today.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH) && !last.equals(date)) {
            if (last.get(Calendar.DAY_OF_MONTH) != date.get(Calendar.DAY_OF_MONTH)) {
                this.chart.rangeStart = date;
                return false;
            } else if (this.settings == null || UiUtils.minutesOfDay(last) >= MarginSchedule.getMaxMargin(this.settings.name, last)) {
                return true;
            } else {
                this.chart.rangeStart = date;
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns true and changes nothing when the stored end is at or after the quote's date, or
     * when no quote exists; otherwise stores the quote's date and returns false. With no stored
     * end a quote for the symbol must exist.
     */
    final boolean updateLastDate(String symbol) {
        Calendar last = this.chart.rangeEnd;
        StockQuote quote = HistoryCache.getInstrument(symbol);
        if (last != null) {
            if (quote == null) {
                return true;
            }

            if (last.compareTo(quote.date) >= 0) {
                return true;
            }
        }

        this.chart.rangeEnd = quote.date;
        return false;
    }

    /**
     * True only when MarginSchedule is valid, a filter exists and is hidden, and isIntraday
     * holds.
     */
    final boolean isValidForDisplay() {
        if (MarginSchedule.isValid()) {
            FibonacciRetracement filter;
            if ((filter = this.getFilter()) != null) {
                if (filter.hidden && this.isIntraday()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Any index above 4 counts: the minute periods, "Personalizar", "Ticks" and an appended custom
     * entry, or a chart in special mode.
     */
    final boolean isIntraday() {
        return this.periodCombo.getSelectedIndex() > 4 || this.chart.isSpecialMode();
    }

    final void resize() {
        this.chart.resize();
    }

    final void refresh() {
        this.chart.refresh();
    }

    /**
     * Replaces any earlier listener, and the chart gets the same one.
     */
    final void addActionListener(ActionListener listener) {
        this.actionListener = listener;
        this.chart.actionListener = listener;
    }

    /**
     * The listener is stored here and appended once to the chart's list, which is created on first
     * use. Replacing it leaves the earlier one in the chart's list, and null is stored but not
     * added.
     */
    final void addChangeListener(ChangeListener listener) {
        this.changeListener = listener;
        if (this.changeListener != null) {
            if (this.chart.changeListeners == null) {
                this.chart.changeListeners = new ArrayList<>();
            }

            if (!this.chart.changeListeners.contains(this.changeListener)) {
                this.chart.changeListeners.add(this.changeListener);
            }
        }
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        try {
            Object source;
            // Type branch: ignored while settings are being applied.
            if ((source = event.getSource()).equals(this.typeCombo)) {
                if (this.suppressEvents) {
                    return;
                }

                // Whether unit-based bars were active is noted before the view mode changes.
                boolean hadUnits = false;
                if (this.settings != null && this.settings.count > 0) {
                    hadUnits = true;
                }

                int previousType = this.chart.periodMultiplier;
                this.chart.setViewMode(SeriesConfig.shiftIndex(this.typeCombo.getSelectedIndex()));
                if (this.settings != null) {
                    this.settings.symbolId = this.typeCombo.getSelectedIndex();
                }

                // A special-mode type takes its unit count from the chart; leaving unit mode
                // zeroes the count and puts the period combo back to the stored period.
                if (this.chart.isSpecialMode() && this.settings != null) {
                    this.settings.count = this.chart.getPeriodCount();
                } else if (hadUnits) {
                    this.settings.count = 0;
                    if (this.periodCombo.getSelectedIndex() != this.settings.period) {
                        this.periodCombo.setSelectedIndex(this.settings.period);
                    }
                }

                // Re-pins "Ticks" if a unit count is still set, then reports the change.
                this.selectTicksPeriod();
                if (this.changeListener != null && !this.suppressEvents) {
                    this.changeListener.stateChanged(new ChangeEvent(this));
                }

                // Switching to or from type values 6, 9, 10 or 11 asks the chart to reload; other
                // type changes do not.
                if (this.chart.periodMultiplier != previousType && (this.chart.periodMultiplier == 6 || previousType == 6 || this.chart.periodMultiplier == 9 || previousType == 9 || this.chart.periodMultiplier == 10 || previousType == 10 || this.chart.periodMultiplier == 11 || previousType == 11)) {
                    this.chart.requestReload();
                }

                return;
            }

            // Period branch: anything else is ignored.
            if (!source.equals(this.periodCombo)) {
                return;
            }

            if (this.suppressEvents) {
                return;
            }

            // While unit-based bars are active, every pick snaps back to "Ticks" without being
            // applied.
            if (this.getUnitCount() > 0) {
                this.ignoreSelection = true;
                this.periodCombo.setSelectedIndex(19);
                this.ignoreSelection = false;
                return;
            }

            // Programmatic selections and a repeat of the last applied index stop here.
            if (this.ignoreSelection || this.suppressEvents || this.periodCombo.getSelectedIndex() == this.lastPeriodIndex) {
                return;
            }

            int selectedIndex;
            if ((selectedIndex = this.periodCombo.getSelectedIndex()) == this.lastPeriodIndex) {
                return;
            }

            // "Ticks" and "Personalizar" start a worker given this toolbar instead of applying the
            // period here.
            if (selectedIndex == 19) {
                (new TickCountWorker(this)).start();
                return;
            }

            if (selectedIndex == 18) {
                (new MinutesWorker(this)).start();
                return;
            }

            // A fixed pick removes up to ten custom entries appended after the 20 base items.
            for (int i = 0; this.periodCombo.getItemCount() > 20 && i < 10; ++i) {
                this.periodCombo.removeItemAt(this.periodCombo.getItemCount() - 1);
            }

            this.applyPeriod(selectedIndex);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the chart interval. When the stored period differs, it resets lastIndex to -1, restamps
     * calendar and stores the index; then it re-pins "Ticks" if needed, notifies and records the
     * shown index. Example: moving from 0 to 9 ("5 minutos") sets lastIndex to -1.
     */
    void applyPeriod(int periodIndex) {
        this.chart.setInterval(SeriesConfig.frequencyFromIndex(periodIndex));
        if (this.settings != null && this.settings.period != periodIndex) {
            this.settings.lastIndex = -1;
            this.settings.calendar = Calendar.getInstance();
            this.settings.period = periodIndex;
        }

        this.selectTicksPeriod();
        if (this.changeListener != null && !this.suppressEvents) {
            this.changeListener.stateChanged(new ChangeEvent(this));
        }

        this.lastPeriodIndex = this.periodCombo.getSelectedIndex();
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        try {
            Object source;
            // The symbol label asks the action listener to pick an asset with command "Ativo".
            if ((source = event.getSource()).equals(this.symbolButton)) {
                if (this.actionListener != null) {
                    this.actionListener.actionPerformed(new ActionEvent(this, 0, "Ativo"));
                }

                return;
            }

            // The icon and text form one control that sends "Indicador".
            if (source.equals(this.indicatorLabel) || source.equals(this.indicatorButton)) {
                if (this.actionListener != null) {
                    this.actionListener.actionPerformed(new ActionEvent(this, 0, "Indicador"));
                }

                return;
            }

            // A click on the date picker copies its popup state into the chart flag that isLocked
            // reports.
            if (source.equals(this.dateField)) {
                this.chart.showVolume = this.dateField.popupShown;
                return;
            }

            // Clicking the scroll bar hands keyboard focus back to the chart.
            if (source.equals(this.scrollBar)) {
                this.chart.requestFocus();
                return;
            }

            if (!source.equals(this.configButton)) {
                return;
            }

            // The config button sends a ChangeEvent whose source is the string "Config", not this
            // toolbar.
            if (this.changeListener != null && !this.suppressEvents) {
                this.changeListener.stateChanged(new ChangeEvent("Config"));
            }
        } catch (Exception e) {
        }

    }

    @Override
    public final void mouseReleased(MouseEvent event) {
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        try {
            // Any press on the chart or on its config button reports "Grafico", for example to
            // mark this cell as the active one before "Config" opens its settings.
            if ((event.getSource() instanceof ChartCanvas || event.getSource() == this.configButton) && this.actionListener != null) {
                this.actionListener.actionPerformed(new ActionEvent(this, 0, "Grafico"));
            }
        } catch (Exception e) {
        }

    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
    }
}
