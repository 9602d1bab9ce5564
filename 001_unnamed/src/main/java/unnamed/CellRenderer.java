/*
 * Styles each JTable cell by picking background, foreground, font weight, alignment and tooltip
 * from an integer mode fixed at construction and from optional colouring switches and rule objects
 * that callers set between paints. getTableCellRendererComponent first lets
 * DefaultTableCellRenderer fill in the text. A renderer built with a fallback renderer returns a
 * new HeaderCellLabel aligned by mode and skips all colouring. Otherwise rows are striped, then
 * mode-specific rules, history flashes, quote highlights, rule palettes or a final per-mode pass
 * repaint the cell. Mode 5 keeps the last value per field and symbol in cellHistory so
 * applyChangeColor can flash changes, and setColor colours values by sign.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

final class CellRenderer extends DefaultTableCellRenderer {
    /**
     * Static, so every instance shares one list, filled by whichever instance runs init first. A
     * header found here is left-aligned and any other is right-aligned. Matching is exact, so
     * "Compra " and "Venda " only match headers that keep the trailing space.
     */
    private static ArrayList columnTitles = null;
    /**
     * Per-instance list whose index picks the matching history table in cellHistory. An index
     * below 5 ("%", "% mês", "% ano", "% semana", "Preço") turns on numeric up/down and sign
     * colouring in applyChangeColor and setColor.
     */
    private ArrayList fieldTitles = null;
    /**
     * Put on this renderer on the non-fallback path, and only when the table font is size 10 or
     * larger.
     */
    private static EmptyBorder headerBorder = new EmptyBorder(3, 2, 2, 2);
    /**
     * Put on each HeaderCellLabel built on the fallback path.
     */
    private static EmptyBorder cellBorder = new EmptyBorder(2, 3, 2, 7);
    /**
     * Holds one Hashtable per fieldTitles entry, in the same order, mapping a trimmed symbol to
     * the last value string painted for it. Keying by symbol instead of row keeps a re-sorted
     * table from flashing unchanged values.
     */
    private ArrayList cellHistory = null;
    /**
     * Chooses the palette in init and the branches taken while painting. Modes 0, 51, 53 and 55
     * get a white base and other modes a black one.
     */
    private int mode = 0;
    /**
     * Together with blinkOn, drives flashing: the phase flips at most once a second, and only
     * while column 0 is painted.
     */
    private long lastBlinkTime = System.currentTimeMillis();
    private boolean blinkOn = false;
    /**
     * When set in mode 5, changes cost-related columns: "Custo" is bold yellow, profit/loss
     * columns are bold green or red by sign, and other columns lose bold.
     */
    boolean showCosts = false;
    /**
     * Selects pickCustomColor on the mode <= 0 path. It is checked before colorByRange, the flash
     * colours and colorRules, so it wins over them.
     */
    boolean colorByFunction = false;
    /**
     * On the mode <= 0 path, colours the first three columns by column and draws each remaining
     * cell as a ProfitBar.
     */
    boolean colorByRange = false;
    /**
     * Gates both the change flash in applyChangeColor and the auction, call and strike highlights
     * in mode 5.
     */
    boolean highlightEnabled = true;
    ChartStyle colorRules = null;
    IndicatorStyle colorScheme = null;
    /**
     * Float.MIN_VALUE is the smallest positive float and is used here as "no strike set". Any
     * other value is compared exactly against a quote's strikePrice.
     */
    double strikePrice = Float.MIN_VALUE;
    /**
     * Set only by the (int, JTable) constructor. Mode 5 scans its columns, and setColor returns at
     * once while it is null.
     */
    private JTable table = null;
    /**
     * Only tested for null: a non-null value routes every cell to the HeaderCellLabel path. The
     * renderer itself is never called.
     */
    private TableCellRenderer fallbackRenderer = null;
    /**
     * Base colours. init overwrites background, selectedBackground and alternateBackground
     * according to mode.
     */
    Color background = Color.black;
    Color selectedBackground;
    Color alternateBackground;
    /**
     * Foreground pair used by setColor and applyChangeColor. Despite its name, redBackground is
     * also used as a text colour for negative values.
     */
    Color whiteText = Color.white;
    Color redBackground = Color.red;
    Color whiteForeground = Color.white;
    Color greenBackground = Color.green;
    Color blackForeground = Color.black;
    Color yellowBackground = Color.yellow;
    Color blackForegroundAlt = Color.black;
    /**
     * Set by setFlashColors. A non-null flashColorA turns on blinking for the mode <= 0 path.
     */
    private Color flashColorA = null;
    private Color flashColorB = null;
    /**
     * Fallback colour when pickCustomColor or colorRules find no specific match.
     */
    private Color neutralColor = new Color(210, 210, 210);
    /**
     * Buy/sell backgrounds: side 1 or "C" gets buyBlue, side 2 or "V" gets sellGreen, in modes 50
     * to 55.
     */
    private Color buyBlue = new Color(44, 78, 197);
    private Color sellGreen = new Color(0, 65, 0);
    /**
     * Opaque order-status palette, used for every column but 2 in mode 50 and for column 8 in mode
     * 52.
     */
    private Color whiteRowA = new Color(0xFF, 0xFF, 0xFF);
    private Color yellowLight = new Color(248, 251, 181);
    private Color greenLight = new Color(172, 253, 168);
    private Color blueLight = new Color(194, 220, 254);
    private Color pinkLight = new Color(252, 194, 204);
    private Color purpleLight = new Color(240, 207, 254);
    private Color creamLight = new Color(241, 243, 226);
    private Color whiteRowB = new Color(0xFF, 0xFF, 0xFF);
    /**
     * The same status colours with alpha 120, used for mode 52 columns other than 2 and 8.
     */
    private Color yellowTranslucent = new Color(248, 251, 181, 120);
    private Color greenTranslucent = new Color(172, 253, 168, 120);
    private Color blueTranslucent = new Color(194, 220, 254, 120);
    private Color pinkTranslucent = new Color(252, 194, 204, 120);
    private Color purpleTranslucent = new Color(240, 207, 254, 120);
    private Color creamTranslucent = new Color(241, 243, 226, 120);
    /**
     * Backgrounds for column 0 in colour-by-range mode when the text lacks a leading space.
     */
    private Color darkGray = new Color(42, 42, 42);
    /**
     * Background for columns 1 and 2 in colour-by-range mode.
     */
    private Color navyColor = new Color(0, 16, 64);
    /**
     * Odd-row stripe for unselected cells in modes 10 and above before any final per-mode pass.
     */
    private Color paleGreen = new Color(236, 255, 236);
    /**
     * Even/odd backgrounds for a quote in a call phase.
     */
    private Color lightBlue = new Color(136, 196, 255);
    private Color mediumBlue = new Color(106, 181, 255);
    /**
     * Odd-row auction background; even rows use Color.orange.
     */
    private static Color auctionYellow = new Color(255, 211, 62);
    /**
     * Marks the row whose quote strike equals strikePrice.
     */
    private static Color strikeGreen = new Color(57, 87, 2);

    /**
     * init must run after mode is set because it picks the palette from mode.
     */
    CellRenderer() { init(); }
    /**
     * The alternate stripe is assigned after init so it replaces the stripe init chose.
     */
    CellRenderer(Color altBackground) { init(); alternateBackground = altBackground; }
    /**
     * Mode and table are stored before init so the palette matches the mode; this table feeds mode
     * 5 history and setColor.
     */
    CellRenderer(int colorMode, JTable funcTable) { mode = colorMode; table = funcTable; init(); }
    /**
     * Any non-null renderer makes this instance build header labels instead of colouring cells.
     */
    CellRenderer(int colorMode, TableCellRenderer renderer) { mode = colorMode; fallbackRenderer = renderer; init(); }

    /**
     * While a is non-null, mode <= 0 cells blink between a (black text) and b (white text).
     */
    final void setFlashColors(Color a, Color b) { flashColorA = a; flashColorB = b; }
    final void setColorRules(ChartStyle rules) { colorRules = rules; }
    final void setColorScheme(IndicatorStyle scheme) { colorScheme = scheme; }

    /**
     * Centres text by default, sets the three palette colours from mode, and fills the shared
     * title list, this instance's field list and one empty history table per field. Each list is
     * filled only while null, so repeated calls add nothing.
     */
    private void init() {
        setHorizontalAlignment(SwingConstants.CENTER);
        // All four light palettes share the same selection blue and differ only in the alternate
        // stripe.
        if (mode == 0) { selectedBackground = new Color(61, 128, 223); alternateBackground = new Color(238, 244, 255); background = Color.white; }
        else if (mode == 51) { selectedBackground = new Color(61, 128, 223); alternateBackground = new Color(231, 232, 219); background = Color.white; }
        else if (mode == 53) { selectedBackground = new Color(61, 128, 223); alternateBackground = new Color(241, 242, 234); background = Color.white; }
        else if (mode == 55) { selectedBackground = new Color(61, 128, 223); alternateBackground = new Color(247, 254, 222); background = Color.white; }
        else { selectedBackground = new Color(49, 106, 197); alternateBackground = new Color(26, 26, 26); background = Color.black; }

        // Static list, so only the first instance's init fills it.
        if (columnTitles == null) {
            columnTitles = new ArrayList<>();
            columnTitles.add("Data"); columnTitles.add("Hora"); columnTitles.add("Ativo");
            columnTitles.add("Setor"); columnTitles.add("Subsetor"); columnTitles.add("Segmento");
            columnTitles.add("Descrição"); columnTitles.add("Agência"); columnTitles.add("Título");
            columnTitles.add("Comprador"); columnTitles.add("Vendedor"); columnTitles.add("Nº");
            columnTitles.add("Cód."); columnTitles.add("Corretora");
            columnTitles.add("Corretora of. compra"); columnTitles.add("Corretora of. venda");
            columnTitles.add("Corretora compra"); columnTitles.add("Corretora venda");
            columnTitles.add("País"); columnTitles.add("Região"); columnTitles.add("Data mod.");
            columnTitles.add("Hora mod."); columnTitles.add("Fase"); columnTitles.add("Estado");
            columnTitles.add("Tipo opção"); columnTitles.add("Data venc.");
            columnTitles.add("Término"); columnTitles.add("Término leilão");
            columnTitles.add("Data e hora"); columnTitles.add("Validade");
            columnTitles.add("Status"); columnTitles.add("C/V"); columnTitles.add("Lado");
            columnTitles.add("Observação"); columnTitles.add("Tipo"); columnTitles.add("Código");
            columnTitles.add("Nome"); columnTitles.add("Agressor"); columnTitles.add("Exercício");
            columnTitles.add("Situação"); columnTitles.add("Compra "); columnTitles.add("Venda ");
            columnTitles.add("Opção"); columnTitles.add("Alarme"); columnTitles.add("Tipo do preço");
        }

        // A new instance always starts with this null, so each renderer gets its own copy.
        if (fieldTitles == null) {
            fieldTitles = new ArrayList<>();
            fieldTitles.add("%"); fieldTitles.add("% mês"); fieldTitles.add("% ano");
            fieldTitles.add("% semana"); fieldTitles.add("Preço"); fieldTitles.add("Data");
            fieldTitles.add("Hora"); fieldTitles.add("Máximo"); fieldTitles.add("Mínimo");
            fieldTitles.add("Abertura"); fieldTitles.add("Fech. ant."); fieldTitles.add("Negócios");
            fieldTitles.add("Médio"); fieldTitles.add("Volume"); fieldTitles.add("Volume proj.");
            fieldTitles.add("Qtde. total"); fieldTitles.add("Qtde. compra"); fieldTitles.add("Qtde. venda");
            fieldTitles.add("Qtde. último"); fieldTitles.add("Of. compra"); fieldTitles.add("Of. venda");
            fieldTitles.add("Corretora of. compra"); fieldTitles.add("Corretora of. venda");
            fieldTitles.add("Corretora compra"); fieldTitles.add("Corretora venda");
            fieldTitles.add("Data mod."); fieldTitles.add("Hora mod."); fieldTitles.add("Preço teórico");
            fieldTitles.add("Qtde. teórica"); fieldTitles.add("Estado"); fieldTitles.add("Fase");
            fieldTitles.add("Término leilão"); fieldTitles.add("Volat. hist."); fieldTitles.add("Volat. imp.");
            fieldTitles.add("VI / VH"); fieldTitles.add("Intrínseco"); fieldTitles.add("Extrínseco");
            fieldTitles.add("Teórico"); fieldTitles.add("Strike"); fieldTitles.add("Delta");
            fieldTitles.add("Gama"); fieldTitles.add("Vega"); fieldTitles.add("Theta");
            fieldTitles.add("Rho");
        }

        if (cellHistory == null) {
            cellHistory = new ArrayList<>();
            // One table per field, so fieldTitles.indexOf(title) directly addresses the history
            // for that field.
            for (int i = 0; i < fieldTitles.size(); i++) cellHistory.add(new Hashtable());
        }
    }

    /**
     * Builds the cell in layers, where each later step may overwrite an earlier one: base text,
     * stripes, per-mode styling, switch-driven colouring, then the final per-mode pass. Most parse
     * and lookup failures are swallowed, leaving whatever styling was already applied.
     */
    @Override
    public final Component getTableCellRendererComponent(JTable jTable, Object obj, boolean selected, boolean focused, int row, int col) {
        // Passing false for focus makes the superclass install its no-focus border. The next lines
        // may replace it, so focus never draws a border here.
        super.getTableCellRendererComponent(jTable, obj, selected, false, row, col);
        try {
            JLabel label = null;
            // Header titles decide alignment, bolding and history tracking, so every rule keyed by
            // title depends on this exact string.
            String columnTitle = jTable.getColumnModel().getColumn(col).getHeaderValue().toString();
            // With a fallback renderer, a fresh HeaderCellLabel is built and returned, and this
            // renderer's own colours are not applied to it. The label is only non-null on this
            // path.
            if (fallbackRenderer != null) label = new HeaderCellLabel(jTable, obj, focused, col);
            // Only the fallback path uses the wider cellBorder, and only on the label, not on this
            // renderer.
            if (fallbackRenderer == null) { if (jTable.getFont().getSize() >= 10) setBorder(CellRenderer.headerBorder); }
            else label.setBorder(CellRenderer.cellBorder);
            if (fallbackRenderer != null) {
                // Modes 5 and 0 align header labels like their cells: a title from columnTitles
                // goes left, anything else goes right.
                if (mode == 5 || mode == 0) {
                    if (CellRenderer.columnTitles.contains(columnTitle)) label.setHorizontalAlignment(SwingConstants.LEFT);
                    else label.setHorizontalAlignment(SwingConstants.RIGHT);
                    return label;
                }
                // For the remaining modes left is the default, and each branch below only moves
                // chosen columns to the right.
                label.setHorizontalAlignment(SwingConstants.LEFT);
                // Mode 99 right-aligns columns 4 and up except 11 and 12, matching its cell
                // alignment below.
                if (mode == 99) {
                    if (col > 3 && col != 11 && col != 12) label.setHorizontalAlignment(SwingConstants.RIGHT);
                    return label;
                }
                // Mode 98 does the same but keeps only column 11 on the left.
                if (mode == 98) {
                    if (col > 3 && col != 11) label.setHorizontalAlignment(SwingConstants.RIGHT);
                    return label;
                }
                if (mode == 97) {
                    if (col == 1) label.setHorizontalAlignment(SwingConstants.RIGHT);
                    return label;
                }
                if (mode == 96) {
                    if (col > 0) label.setHorizontalAlignment(SwingConstants.RIGHT);
                    return label;
                }
                // Mode 94 never reaches this branch with a different result because the alignment
                // just set is already left for column 0.
                if (mode == 94) {
                    if (col == 0) label.setHorizontalAlignment(SwingConstants.LEFT);
                    else label.setHorizontalAlignment(SwingConstants.RIGHT);
                    return label;
                }
                // Covers every mode 10 and up not handled above, including 50 to 55 and 93. Only
                // modes 10, 11 and 12 move any column right, so for example a mode 51 header stays
                // left in every column.
                if (mode >= 10) {
                    if ((mode == 10 && (col == 2 || col == 3)) || (mode == 11 && (col == 3 || col == 4)) || (mode == 12 && col != 0 && col != 7)) {
                        label.setHorizontalAlignment(SwingConstants.RIGHT);
                    }
                    return label;
                }
                // Mode 1 right-aligns from column 3, and modes 2 to 9 from column 2; lower modes
                // stay left.
                if (mode == 1 && col >= 3) label.setHorizontalAlignment(SwingConstants.RIGHT);
                if (mode >= 2 && col >= 2) label.setHorizontalAlignment(SwingConstants.RIGHT);
                return label;
            }
            // Stripe choice: selection wins, then odd rows get the alternate colour. For example,
            // unselected row 3 is painted alternateBackground and row 4 background.
            Color cellBg;
            if (selected) cellBg = selectedBackground;
            else if (row % 2 != 0) cellBg = alternateBackground;
            else cellBg = background;
            setBackground(cellBg);
            Color fg;
            // Only mode 0 uses dark text on its light palette; all other modes start with white
            // text, which suits their dark bases.
            if (mode == 0 && !selected) fg = Color.black;
            else fg = Color.white;
            setForeground(fg);
            // Modes above zero are styled here. Zero and negative modes take the else branch,
            // which is the only place the colorByFunction, colorByRange, flash and colorRules
            // switches are read.
            if (mode > 0) {
                setHorizontalAlignment(SwingConstants.LEFT);
                Font font = getFont();
                if (font != null) {
                    if (mode == 5) {
                        // Saved so the strike highlight later applies only if no flash, auction or
                        // call colour has replaced the stripe since.
                        Color startBackground = getBackground();
                        if (!selected) setForeground(whiteText);
                        setFont(font.deriveFont(Font.PLAIN));
                        setHorizontalAlignment(SwingConstants.RIGHT);
                        if (CellRenderer.columnTitles.contains(columnTitle)) setHorizontalAlignment(SwingConstants.LEFT);
                        // Bold for the symbol column, any title containing "%" and "Preço".
                        // showCosts below can make these plain again.
                        if (columnTitle.equals("Ativo") || columnTitle.indexOf("%") != -1 || columnTitle.equals("Preço")) setFont(font.deriveFont(Font.BOLD));
                        // Selected cells neither compare nor store history, so a value that
                        // changed while selected is still compared with the older stored value
                        // once the row is deselected.
                        if (fieldTitles.contains(columnTitle) && !selected) {
                            // remember the last value per symbol so changes can be flashed
                            try {
                                // markCol is the column whose sign setColor uses when nothing
                                // changed. It is normally the column itself, but for "Preço" it
                                // becomes the "%" column, so an unchanged price is coloured by the
                                // sign of the percent change.
                                int markCol = 0;
                                String symbol = null;
                                boolean found = false;
                                boolean isPrice = false;
                                String prevValue = null;
                                String currValue = null;
                                if (columnTitle.equals("Preço")) isPrice = true;
                                // Scans the table field, not the painted table, and reads the
                                // value at the same row index for this header and for the "Ativo"
                                // symbol.
                                for (int c = 0; c < table.getColumnModel().getColumnCount(); c++) {
                                    Object header = table.getColumnModel().getColumn(c).getHeaderValue();
                                    if (header.equals(columnTitle)) {
                                        currValue = table.getValueAt(row, c).toString();
                                        found = true;
                                        if (!isPrice) markCol = c;
                                    }
                                    if (header.equals("Ativo")) symbol = table.getValueAt(row, c).toString().trim();
                                    if (isPrice && header.equals("%")) markCol = c;
                                }
                                // Both the header and a symbol column must be found, otherwise
                                // nothing is compared or stored.
                                if (found && symbol != null) {
                                    int fieldIdx = fieldTitles.indexOf(columnTitle);
                                    // Compare first, then store: applyChangeColor sees the
                                    // previous value, and the next paint of the same value finds
                                    // equal strings and falls back to sign colouring, so a flash
                                    // lasts until the next repaint.
                                    if (((Hashtable) cellHistory.get(fieldIdx)).containsKey(symbol)) prevValue = (String) ((Hashtable) cellHistory.get(fieldIdx)).get(symbol);
                                    applyChangeColor(row, markCol, currValue, prevValue, fieldIdx);
                                    ((Hashtable) cellHistory.get(fieldIdx)).put(symbol, currValue);
                                }
                            } catch (Exception e) { }
                        }
                        // Finds the quote for this row's symbol; the scan stops once HistoryCache
                        // returns a non-null instrument.
                        StockQuote quote = null;
                        for (int c = 0; c < table.getColumnModel().getColumnCount() && quote == null; c++) {
                            Object header = table.getColumnModel().getColumn(c).getHeaderValue();
                            if (header.equals("Ativo")) quote = HistoryCache.getInstrument(table.getValueAt(row, c).toString().trim());
                        }
                        if (quote != null && highlightEnabled) {
                            boolean inAuction = false;
                            boolean inCall = false;
                            // Phases 2 and 4 always count as a call. Phase 0 counts only while
                            // UiUtils.minutesOfDay(quote.date) lies within 15 of the value from
                            // MarginSchedule.getMinMargin, inclusive. If that value is 600, times
                            // 585 to 600 qualify and 584 does not.
                            if (quote.phase == 0 || quote.phase == 2 || quote.phase == 4) {
                                if (quote.phase == 0) {
                                    int time = UiUtils.minutesOfDay(quote.date);
                                    int opening = MarginSchedule.getMinMargin(quote.symbol, Calendar.getInstance());
                                    if (time >= opening - 15 && time <= opening) inCall = true;
                                } else inCall = true;
                            } else if (quote.getTradingState() == 3 && quote.theoreticalPrice != 0.0F && quote.theoreticalQuantity != 0.0F) inAuction = true;
                            if (inAuction) {
                                // Auction rows alternate orange and auctionYellow with black text,
                                // and the tooltip shows the session time, theoretical price and
                                // change.
                                if (row % 2 == 0) setBackground(Color.orange);
                                else setBackground(auctionYellow);
                                setForeground(Color.black);
                                // The percent sign is passed as an argument so the format
                                // string needs no escaped %.
                                setToolTipText(String.format("<html>%s em leilão até %02d:%02d:%02dhs<br>Preço teórico: %,.2f<br>Variação: %,.2f%s</html>",
                                        quote.symbol, quote.getSessionCalendar().get(Calendar.HOUR_OF_DAY), quote.getSessionCalendar().get(Calendar.MINUTE), quote.getSessionCalendar().get(Calendar.SECOND),
                                        quote.theoreticalPrice, quote.getChangePercent(), "%"));
                            } else if (inCall) {
                                // Call rows alternate light and medium blue with black text; the
                                // tooltip names which call the phase is.
                                if (row % 2 == 0) setBackground(lightBlue);
                                else setBackground(mediumBlue);
                                setForeground(Color.black);
                                setToolTipText(quote.phase == 0 ? "Call de Abertura do Mercado"
                                        : quote.phase == 2 ? "Call de Fechamento do Mercado"
                                        : quote.phase == 4 ? "Call de Abertura do After Market" : "");
                            } else if (columnTitle.equals("Ativo")) {
                                String tip = quote.getSector();
                                if (quote.getKind() == 4) {
                                    String country = AssetCatalog.getIndexCountry(quote.symbol);
                                    if (country.length() > 0 && !country.equals("Brasil")) tip = String.format("%s - %s", tip, country);
                                } else if (quote.getKind() == 5) {
                                    String futureName = null;
                                    String symbol = quote.symbol;
                                    if (symbol.endsWith("FUT")) futureName = AssetCatalog.lookupFutureName(symbol);
                                    if (futureName != null && futureName.length() > 0) tip = String.format("%s - %s", tip, futureName);
                                }
                                setToolTipText(tip);
                            } else setToolTipText(null);
                            // Auction, call and change colours take precedence, because the strike
                            // colour is used only when the background still equals the one saved
                            // at the start of mode 5 styling.
                            if (strikePrice != Float.MIN_VALUE) {
                                if (quote.strikePrice == strikePrice && (startBackground == null || startBackground.equals(getBackground()))) {
                                    setBackground(strikeGreen);
                                    setToolTipText("Strike mais próximo da cotação");
                                }
                            }
                        }
                        // Titles starting "Compra" or "Venda" are bold. "Custo" is bold with
                        // yellow text unless selected. The two max profit/loss titles are bold and
                        // coloured by sign, and every other column is made plain.
                        if (showCosts) {
                            if (!columnTitle.startsWith("Compra") && !columnTitle.startsWith("Venda")) {
                                if (columnTitle.equals("Custo")) {
                                    setFont(font.deriveFont(Font.BOLD));
                                    if (!selected) setForeground(Color.yellow);
                                } else if (!columnTitle.equals("Prejuízo máx.") && !columnTitle.equals("Lucro máx.")) {
                                    setFont(font.deriveFont(Font.PLAIN));
                                } else {
                                    setFont(font.deriveFont(Font.BOLD));
                                    if (!selected) {
                                        try {
                                            // Strips dots and turns the comma into a decimal
                                            // point, so "1.234,50" becomes 1234.50. A zero or
                                            // unparseable value keeps the current text colour.
                                            float result = Float.parseFloat(obj.toString().trim().replace(".", "").replace(",", "."));
                                            if (result > 0.0F) setForeground(Color.green);
                                            else if (result < 0.0F) setForeground(Color.red);
                                        } catch (Exception e) { }
                                    }
                                }
                            } else setFont(font.deriveFont(Font.BOLD));
                        }
                    } else {
                        // Mode 1: columns from 2 are bold, and from column 3 they are
                        // right-aligned and, when unselected, coloured by the sign of column 5 in
                        // the same row of the table field.
                        if (mode == 1) {
                            if (col >= 2) setFont(font.deriveFont(Font.BOLD));
                            if (col >= 3) {
                                if (!selected) setColor(row, 5, 0);
                                setHorizontalAlignment(SwingConstants.RIGHT);
                            }
                        }
                        // Modes 10 and up, including 50 to 55 and 93 to 99, get their alignment
                        // and a white/paleGreen stripe with black text here. The final per-mode
                        // pass below can still override these.
                        if (mode >= 10) {
                            setHorizontalAlignment(SwingConstants.LEFT);
                            if ((mode == 10 && (col == 2 || col == 3)) || (mode == 11 && (col == 3 || col == 4)) || (mode == 12 && col != 0 && col != 7)) {
                                setHorizontalAlignment(SwingConstants.RIGHT);
                            }
                            if (!selected) {
                                setForeground(Color.black);
                                if (row % 2 == 0) setBackground(Color.white);
                                else setBackground(paleGreen);
                            }
                        } else if (mode >= 2) {
                            if (col > 0) setFont(font.deriveFont(Font.BOLD));
                            if (col >= 2) setHorizontalAlignment(SwingConstants.RIGHT);
                            if (col >= 5 && !selected) setColor(row, 6, 0);
                        }
                    }
                }
            } else {
                // Mode zero and below align like the mode 0 header labels: left for known titles,
                // right otherwise.
                setHorizontalAlignment(SwingConstants.RIGHT);
                if (CellRenderer.columnTitles.contains(columnTitle)) setHorizontalAlignment(SwingConstants.LEFT);
                Color chosen;
                if (colorByFunction) {
                    // A null result leaves the stripe and text colours from above untouched.
                    chosen = pickCustomColor(jTable, row, col, obj, selected);
                    if (chosen != null) {
                        setBackground(chosen);
                        // Text colour follows the background's luminance, so dark rule colours get
                        // white text.
                        if (UiUtils.luminance(chosen) < 0.5f) setForeground(Color.white);
                        else setForeground(Color.black);
                    }
                } else if (colorByRange) {
                    // Column 0 is yellow when the text starts with a space and dark gray
                    // otherwise. Columns 1 and 2 are always navy.
                    if (col == 0) {
                        if (obj != null && obj.toString().startsWith(" ")) { setBackground(Color.yellow); setForeground(Color.black); }
                        else { setBackground(darkGray); setForeground(Color.white); }
                    } else if (col == 1 || col == 2) { setBackground(navyColor); setForeground(Color.white); }
                    else if (obj != null) {
                        float valA = 0f;
                        float valB = Float.MIN_VALUE;
                        float valC = Float.MIN_VALUE;
                        // Only commas become points, and the trimmed text is split on single
                        // spaces. For example, "12,5 3 4" yields 12.5, and with showFirst also 3
                        // and 4, while missing values stay Float.MIN_VALUE.
                        String[] tokens = obj.toString().trim().replace(",", ".").split(" ");
                        if (tokens != null) {
                            if (tokens.length > 0 && tokens[0].length() > 0) valA = Float.parseFloat(tokens[0]);
                            if (colorScheme != null && colorScheme.showFirst) {
                                if (tokens.length >= 2 && tokens[1].length() > 0) valB = Float.parseFloat(tokens[1]);
                                if (tokens.length >= 3 && tokens[2].length() > 0) valC = Float.parseFloat(tokens[2]);
                            }
                        }
                        // This returns a separate ProfitBar component. Without a colour scheme
                        // the method falls through and returns this renderer with the previous
                        // colours.
                        if (colorScheme != null) return new ProfitBar(valA, valB, valC, colorScheme.secondColor, colorScheme.firstColor);
                    }
                } else if (flashColorA != null) {
                    // Only column 0 advances the blink phase, once more than 1000 ms have passed.
                    // Other columns read the current phase, and blinking moves only when column 0
                    // is repainted.
                    if (col == 0) {
                        long now = System.currentTimeMillis();
                        if (now - lastBlinkTime > 1000L) { blinkOn = !blinkOn; lastBlinkTime = now; }
                    }
                    if (blinkOn) { setBackground(flashColorB); setForeground(Color.white); }
                    else { setBackground(flashColorA); setForeground(Color.black); }
                } else if (colorRules != null) {
                    chosen = null;
                    try {
                        if (colorRules.hasContent()) {
                            // A value that is not a ReportCell throws here. The catch turns that
                            // into the default palette below.
                            ReportCell rowValue = (ReportCell) obj;
                            // Volume comes from the PriceLevel at the cell's row. Detailed cells
                            // use field 2 (alt rows) or 5 (active rows), and others use field 1
                            // (bottomRowsB) or 4 (bottomRowsA). Any other field or an out-of-range
                            // row leaves -1, which turns the volume rule off.
                            int volume = -1;
                            ArrayList volumeRows = null;
                            if (rowValue.detailed) {
                                if (rowValue.field == 2) volumeRows = rowValue.source.getActiveAltRows();
                                else if (rowValue.field == 5) volumeRows = rowValue.source.getActiveRows();
                            } else if (rowValue.field == 1) volumeRows = rowValue.source.bottomRowsB;
                            else if (rowValue.field == 4) volumeRows = rowValue.source.bottomRowsA;
                            if (volumeRows != null && rowValue.row >= 0 && rowValue.row < volumeRows.size()) volume = (int) ((PriceLevel) volumeRows.get(rowValue.row)).quantity;
                            // periodLength picks the comparison against periodStart: 0 equal, 1
                            // not equal, 2 less, 3 greater, 4 at most, 5 at least. For example,
                            // with periodLength 3 and periodStart 500, a volume of 800 gets
                            // baseColor.
                            if (colorRules.periodStart != -1 && colorRules.baseColor != null && volume != -1) {
                                if (colorRules.periodLength == 0 && volume == colorRules.periodStart) chosen = colorRules.baseColor;
                                else if (colorRules.periodLength == 1 && volume != colorRules.periodStart) chosen = colorRules.baseColor;
                                else if (colorRules.periodLength == 2 && volume < colorRules.periodStart) chosen = colorRules.baseColor;
                                else if (colorRules.periodLength == 3 && volume > colorRules.periodStart) chosen = colorRules.baseColor;
                                else if (colorRules.periodLength == 4 && volume <= colorRules.periodStart) chosen = colorRules.baseColor;
                                else if (colorRules.periodLength == 5 && volume >= colorRules.periodStart) chosen = colorRules.baseColor;
                            }
                            // If no volume rule matched, detailed cells look up their PriceLevel
                            // count in colorsByIndex, using alt rows for fields up to 3 and active
                            // rows above. Non-detailed cells look up -1.
                            if (chosen == null) {
                                int idxVal = -1;
                                if (rowValue.detailed) {
                                    ArrayList idxRows = (rowValue.field <= 3) ? rowValue.source.getActiveAltRows() : rowValue.source.getActiveRows();
                                    if (idxRows != null && rowValue.row >= 0 && rowValue.row < idxRows.size()) idxVal = ((PriceLevel) idxRows.get(rowValue.row)).count;
                                }
                                if (colorRules.colorsByIndex != null && colorRules.colorsByIndex.size() > 0) {
                                    // The key is boxed because the map is keyed by Integer, and
                                    // lookup equality is by value.
                                    Integer code = new Integer(idxVal);
                                    if (colorRules.colorsByIndex.containsKey(code)) chosen = (Color) colorRules.colorsByIndex.get(code);
                                }
                            }
                            if (chosen == null) chosen = neutralColor;
                        }
                    } catch (Exception ex) { chosen = null; }
                    // The fallback palette is used when rules are empty-free but failed, such as a
                    // non-ReportCell object, or when colorRules has no content. Once rules have
                    // content and parse, chosen is at least neutralColor.
                    if (chosen == null) {
                        // When lineColor or fillColor is set it replaces both shades for its half
                        // of the table. The left half is columns below columnCount/2, so with 6
                        // columns, 0 to 2 are left.
                        boolean leftSet = false, rightSet = false;
                        Color winnerLeft, fallbackLeft;
                        if (colorRules.lineColor == null) { winnerLeft = new Color(255, 226, 178); fallbackLeft = new Color(0xFF, 0xFF, 235); }
                        else { winnerLeft = colorRules.lineColor; fallbackLeft = colorRules.lineColor; leftSet = true; }
                        Color winnerRight, fallbackRight;
                        if (colorRules.fillColor == null) { winnerRight = new Color(158, 226, 255); fallbackRight = new Color(235, 0xFF, 0xFF); }
                        else { winnerRight = colorRules.fillColor; fallbackRight = colorRules.fillColor; rightSet = true; }
                        chosen = (col < jTable.getColumnCount() / 2) ? winnerLeft : winnerRight;
                        // The gradient is drawn only when neither custom colour is set. cap is the
                        // visible height divided by 18, clamped to the row count, and the step is
                        // 70/cap. For example, height 360 gives cap 20 and step 3, so row 5 on the
                        // left moves (255,226,178) to (255,241,193).
                        if (!leftSet && !rightSet) {
                            int rBase = chosen.getRed(), gBase = chosen.getGreen(), bBase = chosen.getBlue();
                            int stepLimit = 1;
                            int cap = 1;
                            int vr = jTable.getVisibleRect().height;
                            if (vr > 18) { cap = vr / 18; stepLimit = Math.max(70 / cap, 1); }
                            if (cap > jTable.getRowCount()) cap = jTable.getRowCount();
                            if (row <= cap) {
                                if (col < jTable.getColumnCount() / 2) {
                                    gBase = Math.min(255, gBase + stepLimit * row);
                                    bBase = Math.min(255, bBase + stepLimit * row);
                                } else {
                                    rBase = Math.min(255, rBase + stepLimit * row);
                                    gBase = Math.min(255, gBase + stepLimit * row);
                                }
                                setBackground(new Color(rBase, gBase, bBase));
                            } else if (row % 2 == 0) {
                                if (col < jTable.getColumnCount() / 2) setBackground(fallbackLeft);
                                else setBackground(fallbackRight);
                            } else setBackground(Color.white);
                        } else setBackground(chosen);
                        // Text colour is chosen from the final background, which may be a gradient
                        // shade, not chosen.
                        if (UiUtils.luminance(getBackground()) < 0.5f) setForeground(Color.white);
                        else setForeground(Color.black);
                    } else {
                        setBackground(chosen);
                        if (UiUtils.luminance(chosen) < 0.5f) setForeground(Color.white);
                        else setForeground(Color.black);
                    }
                }
            }
            // Mode 93 tints every cell, selected or not, green (alpha 48) when row 0 column 6 is
            // zero or positive and red (alpha 20) otherwise. " - " and unparseable values count as
            // zero. Columns after 3 get dark green or red text by their own sign.
            if (mode == 93) {
                float fChg = 0f;
                try { if (!jTable.getValueAt(0, 6).toString().equals(" - ")) fChg = Float.parseFloat(jTable.getValueAt(0, 6).toString().trim().replace(".", "").replace(",", ".")); } catch (Exception e) { }
                setForeground(Color.black);
                setFont(getFont().deriveFont(Font.BOLD));
                if (fChg >= 0f) setBackground(new Color(0, 255, 0, 48));
                else setBackground(new Color(255, 0, 0, 20));
                if (col == 0) setHorizontalAlignment(SwingConstants.LEFT); else setHorizontalAlignment(SwingConstants.RIGHT);
                if (col > 3 && !obj.equals(" - ")) {
                    try {
                        float fv = Float.parseFloat(obj.toString().trim().replace(".", "").replace(",", "."));
                        if (fv > 0f) setForeground(ThemePalette.darkGreen);
                        else if (fv < 0f) setForeground(ThemePalette.darkRed);
                    } catch (Exception e) { }
                }
            } else {
                // Mode 94: column 0 left, others right. Columns after 2 are bold, and unselected
                // columns after 3 are coloured by sign.
                if (mode == 94) {
                    if (col == 0) setHorizontalAlignment(SwingConstants.LEFT); else setHorizontalAlignment(SwingConstants.RIGHT);
                    if (col > 2) {
                        setFont(getFont().deriveFont(Font.BOLD));
                        if (col > 3 && !selected) {
                            try {
                                float fv2 = Float.parseFloat(obj.toString().trim().replace(".", "").replace(",", "."));
                                if (fv2 > 0f) setForeground(ThemePalette.darkGreen);
                                else if (fv2 < 0f) setForeground(ThemePalette.darkRed);
                            } catch (Exception e) { }
                        }
                    }
                } else if (mode == 95) {
                    setHorizontalAlignment(SwingConstants.LEFT);
                } else if (mode == 99) {
                    setHorizontalAlignment(SwingConstants.LEFT);
                    if (col > 3 && col != 11 && col != 12) setHorizontalAlignment(SwingConstants.RIGHT);
                    if (col == 7 || col == 8) {
                        setFont(getFont().deriveFont(Font.BOLD));
                        if (!selected) {
                            try {
                                float fv3 = Float.parseFloat(obj.toString().trim().replace(".", "").replace(",", "."));
                                if (fv3 > 0f) setForeground(ThemePalette.darkGreen);
                                else if (fv3 < 0f) setForeground(ThemePalette.darkRed);
                            } catch (Exception e) { }
                        }
                    }
                } else if (mode == 98) {
                    setHorizontalAlignment(SwingConstants.LEFT);
                    if (col > 3 && col != 11) setHorizontalAlignment(SwingConstants.RIGHT);
                    if (col == 7 || col == 8) {
                        setFont(getFont().deriveFont(Font.BOLD));
                        if (!selected) {
                            try {
                                float fv4 = Float.parseFloat(obj.toString().trim().replace(".", "").replace(",", "."));
                                if (fv4 > 0f) setForeground(ThemePalette.darkGreen);
                                else if (fv4 < 0f) setForeground(ThemePalette.darkRed);
                            } catch (Exception e) { }
                        }
                    }
                } else if (mode == 97) {
                    // Mode 97: the first column is a left-aligned label with a pale gray
                    // background unless selected, and the rest are right-aligned and bold.
                    if (col == 0) {
                        setHorizontalAlignment(SwingConstants.LEFT);
                        if (!selected) setBackground(ThemePalette.paleGray230);
                    } else {
                        setHorizontalAlignment(SwingConstants.RIGHT);
                        setFont(getFont().deriveFont(Font.BOLD));
                    }
                } else if (mode == 96) {
                    // Mode 96: every column after 0 is right-aligned, and columns 4 and 5 are bold
                    // and coloured by sign when unselected.
                    setHorizontalAlignment(SwingConstants.LEFT);
                    if (col > 0) setHorizontalAlignment(SwingConstants.RIGHT);
                    if (col == 4 || col == 5) {
                        setFont(getFont().deriveFont(Font.BOLD));
                        if (!selected) {
                            try {
                                float fv5 = Float.parseFloat(obj.toString().trim().replace(".", "").replace(",", "."));
                                if (fv5 > 0f) setForeground(ThemePalette.darkGreen);
                                else if (fv5 < 0f) setForeground(ThemePalette.darkRed);
                            } catch (Exception e) { }
                        }
                    }
                } else if (mode >= 50 && mode <= 55) {
                    // Modes 50 to 55 align by title first. The white, bold, centred columns below
                    // rely on the buy/sell backgrounds set further down for contrast.
                    if (CellRenderer.columnTitles.contains(columnTitle)) setHorizontalAlignment(SwingConstants.LEFT);
                    else setHorizontalAlignment(SwingConstants.RIGHT);
                    if (((mode == 50 || mode == 52) && col == 2) || (mode == 51 && col == 1) || (mode == 55 && col == 1)) {
                        setForeground(Color.white);
                        setFont(getFont().deriveFont(Font.BOLD));
                        setHorizontalAlignment(SwingConstants.CENTER);
                    } else if ((mode == 51 && col == 6) || (mode == 51 && col == 7) || (mode == 53 && (col == 0 || col >= 3))) {
                        setFont(getFont().deriveFont(Font.BOLD));
                    }
                    // Mode 54 tints like mode 93 but reads row 0 column 5. Only columns 3 to 5 are
                    // sign-coloured and right-aligned, and others go left.
                    if (mode == 54) {
                        float fChg2 = 0f;
                        try { if (!jTable.getValueAt(0, 5).toString().equals(" - ")) fChg2 = Float.parseFloat(jTable.getValueAt(0, 5).toString().trim().replace(".", "").replace(",", ".")); } catch (Exception e) { }
                        setForeground(Color.black);
                        setFont(getFont().deriveFont(Font.BOLD));
                        if (fChg2 >= 0f) setBackground(new Color(0, 255, 0, 48));
                        else setBackground(new Color(255, 0, 0, 20));
                        if (col == 3 || col == 4 || col == 5) {
                            if (!obj.equals(" - ")) {
                                try {
                                    float fv6 = Float.parseFloat(obj.toString().trim().replace(".", "").replace(",", "."));
                                    if (fv6 > 0f) setForeground(ThemePalette.darkGreen);
                                    else if (fv6 < 0f) setForeground(ThemePalette.darkRed);
                                } catch (Exception e) { }
                            }
                        } else setHorizontalAlignment(SwingConstants.LEFT);
                    } else if (!selected) {
                        try {
                            // Needs a DefaultTableModel. Any other model throws here, and the
                            // catch keeps the stripes from the modes 10 and up block.
                            DefaultTableModel model = (DefaultTableModel) jTable.getModel();
                            int viewRow = row;
                            // Converting the view row keeps a sorted or filtered view reading
                            // model column 10 for the same record. That value is an index into the
                            // order list.
                            int modelRow = jTable.convertRowIndexToModel(viewRow);
                            if (mode == 50 || mode == 52) {
                                ArrayList rowList = null;
                                int rowIdx = Integer.parseInt(model.getValueAt(modelRow, 10).toString());
                                if (mode == 50) rowList = MarketState.getOrders();
                                else if (mode == 52) rowList = MarketState.getMergedOrders();
                                // An out-of-range index leaves the earlier white/paleGreen stripe.
                                if (rowIdx >= 0 && rowList != null && rowIdx < rowList.size()) {
                                    Order optItem = (Order) rowList.get(rowIdx);
                                    // Column 2 shows the order side: 1 buyBlue, 2 sellGreen, any
                                    // other side keeps the stripe.
                                    if (col == 2) {
                                        if (optItem.side == 1) setBackground(buyBlue);
                                        else if (optItem.side == 2) setBackground(sellGreen);
                                    } else if (mode != 50 && col != 8) {
                                        if (optItem.status.charAt(0) == '0') {
                                            if (optItem.scheduled) setBackground(purpleTranslucent);
                                            else setBackground(whiteRowB);
                                        } else if (optItem.status.charAt(0) == '1') setBackground(yellowTranslucent);
                                        else if (optItem.status.charAt(0) == '2') setBackground(greenTranslucent);
                                        else if (optItem.status.charAt(0) == '4') setBackground(blueTranslucent);
                                        else if (optItem.status.charAt(0) == '8') setBackground(pinkTranslucent);
                                        else if (optItem.status.charAt(0) == 'A') setBackground(purpleTranslucent);
                                        else setBackground(creamTranslucent);
                                    } else if (optItem.status.charAt(0) == '0') {
                                        if (optItem.scheduled) setBackground(purpleLight);
                                        else setBackground(whiteRowA);
                                    } else if (optItem.status.charAt(0) == '1') setBackground(yellowLight);
                                    else if (optItem.status.charAt(0) == '2') setBackground(greenLight);
                                    else if (optItem.status.charAt(0) == '4') setBackground(blueLight);
                                    else if (optItem.status.charAt(0) == '8') setBackground(pinkLight);
                                    else if (optItem.status.charAt(0) == 'A') setBackground(purpleLight);
                                    else setBackground(creamLight);
                                }
                            } else if (col != 1 || mode == 53) {
                                if (row % 2 == 0) setBackground(Color.white);
                                else setBackground(alternateBackground);
                            } else if (obj != null) {
                                if (obj.equals("C")) setBackground(buyBlue);
                                else if (obj.equals("V")) setBackground(sellGreen);
                            }
                            // In mode 51, column 6 gets white text on dark green or red by sign,
                            // and column 7 only the text colour. " - " is skipped.
                            if (mode == 51) {
                                if (col == 6) {
                                    if (!obj.equals(" - ")) {
                                        try {
                                            float fv7 = Float.parseFloat(obj.toString().trim().replace(".", "").replace(",", "."));
                                            if (fv7 > 0f) { setForeground(Color.white); setBackground(ThemePalette.darkGreen); }
                                            else if (fv7 < 0f) { setForeground(Color.white); setBackground(ThemePalette.darkRed); }
                                        } catch (Exception e) { }
                                    }
                                } else if (col == 7 && !obj.equals(" - ")) {
                                    try {
                                        float fv8 = Float.parseFloat(obj.toString().trim().replace(".", "").replace(",", "."));
                                        if (fv8 > 0f) setForeground(ThemePalette.darkGreen);
                                        else if (fv8 < 0f) setForeground(ThemePalette.darkRed);
                                    } catch (Exception e) { }
                                }
                            } else if (mode == 53 && (col == 3 || col == 4 || col == 5) && !obj.equals(" - ")) {
                                try {
                                    float fv9 = Float.parseFloat(obj.toString().trim().replace(".", "").replace(",", "."));
                                    if (fv9 > 0f) setForeground(ThemePalette.darkGreen);
                                    else if (fv9 < 0f) setForeground(ThemePalette.darkRed);
                                } catch (Exception e) { }
                            }
                        } catch (Exception e) { }
                    }
                }
            }
        } catch (Exception ex) { }
        // Every path except the HeaderCellLabel and ProfitBar returns this renderer. Any exception
        // leaves the cell partly styled.
        return this;
    }

    /**
     * Colours the text of the table field's cell by sign for the first five fields: positive
     * green, negative red, zero white. Other fields are always white, and a parse failure or
     * missing table keeps the current colour. For example, "1.250,00" becomes 1250.00 and turns
     * green.
     */
    private void setColor(int row, int col, int fieldIndex) {
        try {
            if (table == null) return;
            Object obj = table.getValueAt(row, col);
            String sVal = obj.toString().trim().replace(".", "").replace(",", ".");
            if (fieldIndex < 5) {
                if (Float.parseFloat(sVal) > 0.0d) setForeground(greenBackground);
                else if (Float.parseFloat(sVal) < 0.0d) setForeground(redBackground);
                else setForeground(whiteText);
            } else setForeground(whiteText);
        } catch (Exception ex) { }
    }

    /**
     * Flashes only when highlighting is on and both strings exist and differ. The first five
     * fields compare numerically, so "10,50" to "10,60" gives black on green, and a textual change
     * with an equal number ("10,5" to "10,50") also counts as up. Other fields flash black on
     * yellow, and no change falls back to setColor on markCol.
     */
    private void applyChangeColor(int row, int col, String curr, String prev, int fieldIndex) {
        if (highlightEnabled && curr != null && prev != null && !curr.equals(prev)) {
            try {
                if (fieldIndex < 5) {
                    String sC = curr.trim().replace(".", "").replace(",", ".");
                    String sP = prev.trim().replace(".", "").replace(",", ".");
                    if (Float.parseFloat(sC) >= Float.parseFloat(sP)) { setForeground(blackForeground); setBackground(greenBackground); }
                    else { setForeground(whiteForeground); setBackground(redBackground); }
                } else { setForeground(blackForegroundAlt); setBackground(yellowBackground); }
            } catch (Exception ex) { }
        } else setColor(row, col, fieldIndex);
    }

    /**
     * Returns null for selected cells, a missing scheme or a null value, so the caller keeps the
     * stripe. Any exception also returns null, even where a neutral fallback would otherwise
     * apply.
     */
    private Color pickCustomColor(JTable jTable, int row, int col, Object obj, boolean selected) {
        Color result = null;
        try {
            if (!selected && colorScheme != null && obj != null) {
                if (obj instanceof TradeCell) {
                    TradeCell cellVal = (TradeCell) obj;
                    // With showFirst, column 6 of a trade is coloured by side: 1 secondColor, 2
                    // firstColor, otherwise neutralColor.
                    if (colorScheme.showFirst && col == 6) {
                        if (cellVal.trade != null && cellVal.trade.side == 1) result = colorScheme.secondColor;
                        else if (cellVal.trade != null && cellVal.trade.side == 2) result = colorScheme.firstColor;
                        if (result == null) result = neutralColor;
                    } else if (colorScheme.hasColorRules()) {
                        int qtVal = -1;
                        // The rule colour is tried with the absolute volume for field 3, and with
                        // -1 for other fields. The mapped colour then uses the buyer code for
                        // field 4, the seller code for field 5, or -1.
                        if (cellVal.trade != null && cellVal.field == 3) qtVal = (int) Math.abs(cellVal.trade.volume);
                        result = colorScheme.getRuleColor(qtVal);
                        if (result == null) {
                            int ptVal = -1;
                            if (cellVal.trade != null) {
                                if (cellVal.field == 4) ptVal = cellVal.trade.buyerCode;
                                else if (cellVal.field == 5) ptVal = cellVal.trade.sellerCode;
                            }
                            result = colorScheme.getMappedColor(ptVal);
                        }
                        if (result == null) result = neutralColor;
                    }
                } else if (colorScheme.hasColorRules()) {
                    String cellStr = obj.toString();
                    // A plain cell written as " n " (leading space, exactly one trailing space,
                    // longer than 2) is treated as a quantity. Dots and commas are removed, so "
                    // 1.500 " gives 1500 for getRuleColor.
                    if (cellStr.length() > 2 && cellStr.startsWith(" ") && cellStr.endsWith(" ") && !cellStr.endsWith("  ")) {
                        result = colorScheme.getRuleColor(Math.abs(Integer.parseInt(cellStr.trim().replace(".", "").replace(",", ""))));
                    }
                    if (result == null) {
                        int scanC = 0;
                        boolean found = false;
                        // Otherwise the first cell in the row ending in two spaces is parsed as a
                        // code for getMappedColor. If that text is not an integer, the catch
                        // returns null instead of neutralColor.
                        while (scanC < jTable.getColumnCount() && !found) {
                            Object scanVal = jTable.getValueAt(row, scanC);
                            if (scanVal.toString().endsWith("  ")) {
                                result = colorScheme.getMappedColor(Integer.parseInt(scanVal.toString().trim()));
                                found = true;
                            }
                            scanC++;
                        }
                    }
                    if (result == null) result = neutralColor;
                }
            }
        } catch (Exception ex) { result = null; }
        // A TradeCell outside column 6 whose scheme has no colour rules also returns null here.
        return result;
    }
}
