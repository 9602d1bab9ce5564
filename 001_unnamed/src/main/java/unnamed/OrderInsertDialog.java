/*
 * A modal form for one order: it collects asset, date, time, side, price and quantity, runs its
 * checks in a fixed order when OK or Enter is pressed, and on success builds the package-visible
 * order and sets confirmed before hiding itself. The caller shows the dialog and then reads
 * confirmed and order. Cancel or Escape only hides it and leaves both as they were. The
 * four-argument constructor turns on edit mode. Edit mode prefills date and time with the current
 * moment, locks a given asset and labels the side as a position. When an existing trade is kept,
 * its side and quantity are also locked. Clicking the asset label opens an asset picker, and the
 * first window activation chooses where focus starts.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

final class OrderInsertDialog extends AutoSizeDialog implements ActionListener, MouseListener, WindowListener {
    private Color backgroundColor = new Color(230, 230, 230);
    /**
     * Becomes true only after every check in actionPerformed passes; the caller reads it once the
     * modal setVisible(true) call returns.
     */
    boolean confirmed;
    /**
     * Lets windowActivated place the initial focus once instead of on every reactivation.
     */
    private boolean firstTime;
    private JLabel assetLabel;
    private JTextField dateField;
    private JTextField timeField;
    private JTextField quantityField;
    private JTextField priceField;
    private JComboBox sideCombo;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Selected asset. It stays null until a pick succeeds, unless edit mode supplies it or looks
     * it up from the existing trade; OK refuses to continue while it is null.
     */
    private Asset asset;
    /**
     * Created on the first label click and reused afterwards, so the picker gets the same filter
     * settings each time.
     */
    private EntryFilter assetSearchOptions;
    /**
     * Result read by the caller; assigned only when OK passes every check.
     */
    Order order;
    /**
     * Trade being maintained. When non-null, its side and quantity are shown read-only, and its
     * side decides the side written to the order. init clears it for actions starting with
     * "abrir".
     */
    private Trade2 existingOrder;
    /**
     * Edit-mode action text, shown in the title and tested for the "abrir" prefix.
     */
    private String action;
    private boolean editMode;

    /**
     * New-order form: no existing trade, a two-entry buy/sell combo, and a date that must lie
     * before today.
     */
    OrderInsertDialog(final Window window) {
        super(window);
        this.confirmed = false;
        this.firstTime = true;
        this.assetLabel = null;
        this.order = null;
        this.existingOrder = null;
        this.action = null;
        this.editMode = false;
        this.init();
    }

    /**
     * Edit-mode form. The fields are assigned before init because init reads editMode, action,
     * existingOrder and asset to choose the title, combo entries, locked fields and prefilled
     * values.
     */
    OrderInsertDialog(final Window window, final Trade2 existingOrder, final Asset asset, final String action) {
        super(window);
        this.confirmed = false;
        this.firstTime = true;
        this.assetLabel = null;
        this.order = null;
        this.existingOrder = null;
        this.action = null;
        this.editMode = false;
        this.existingOrder = existingOrder;
        this.asset = asset;
        this.editMode = true;
        this.action = action;
        this.init();
    }

    /**
     * Builds a form with absolute positioning. With a null layout, every component needs the
     * explicit bounds set below inside the fixed 362 by 210 window.
     */
    private void init() {
        this.setModal(true);
        this.setLayout(null);
        this.setSize(362, 210);
        this.setResizable(false);
        this.addWindowListener(this);
        this.setTitle("Inserir Ordem");
        this.getContentPane().setBackground(this.backgroundColor);
        // Escape and Enter fire anywhere in the window,
        // and actionPerformed tells them apart by command string.
        this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.assetLabel = new HoverLabel("Clique aqui para selecionar o ativo", Color.black, Color.blue);
        this.assetLabel.setToolTipText("Selecionar ativo");
        this.assetLabel.addMouseListener(this);
        final JLabel dateLabel = new JLabel("Data");
        final JLabel timeLabel = new JLabel("Horário");
        final JLabel sideLabel = new JLabel("Lado");
        final JLabel quantityLabel = new JLabel("Qtde.");
        final JLabel priceLabel = new JLabel("Preço");
        this.dateField = new JTextField();
        // The limits 10 and 8 match the lengths of the DD/MM/AAAA and HH:MM:SS formats that OK
        // checks.
        this.dateField.addKeyListener(new TextInputFilter(10));
        this.timeField = new JTextField();
        this.timeField.addKeyListener(new TextInputFilter(8));
        this.quantityField = new JTextField();
        this.quantityField.addKeyListener(new TextInputFilter(11, false));
        this.priceField = new JTextField();
        this.priceField.addKeyListener(new TextInputFilter(8, true));
        this.sideCombo = new JComboBox();
        // In edit mode the title shows the action. An action starting with "abrir" drops the
        // existing trade, so the form falls into the two-entry position combo branch below.
        if (this.editMode) {
            this.setTitle(String.format("Manutenção: %s", this.action));
            if (this.action.startsWith("abrir")) {
                this.existingOrder = null;
            }
        }
        // With no existing trade the combo starts with nothing selected (index -1), so OK refuses
        // until the user picks a side.
        if (this.existingOrder == null) {
            if (!this.editMode) {
                this.sideCombo.addItem("Compra");
                this.sideCombo.addItem("Venda");
            } else {
                this.sideCombo.addItem("Comprada");
                this.sideCombo.addItem("Vendida");
                sideLabel.setText("Posição");
            }
            this.sideCombo.setSelectedIndex(-1);
        } else {
            // The asset comes from the catalog by the trade's symbol and replaces any asset passed
            // to the constructor. The combo gets a single entry matching the trade's side.
            this.asset = AssetCatalog.getItem(this.existingOrder.symbol);
            sideLabel.setText("Posição");
            if (this.existingOrder.side == 0) {
                this.sideCombo.addItem("Comprada");
            } else {
                this.sideCombo.addItem("Vendida");
            }
            this.sideCombo.setSelectedIndex(0);
            // The quantity is shown with no decimals and cannot be edited; for example 300.0 is
            // shown as "300".
            this.quantityField.setText(String.format("%1.0f", Double.valueOf(this.existingOrder.quantity)));
            this.quantityField.setEditable(false);
        }
        // Prefilled date and time make windowActivated send the first focus to the price field. A
        // known asset is locked by removing the label's click listener, so the picker can no
        // longer be opened.
        if (this.editMode) {
            if (this.asset != null) {
                this.assetLabel.setText(this.asset.toString());
                this.assetLabel.setToolTipText("");
                this.assetLabel.removeMouseListener(this);
            }
            final Calendar calendar = GregorianCalendar.getInstance();
            this.dateField.setText(UiUtils.formatDate(calendar, false).trim());
            this.timeField.setText(UiUtils.formatTime(calendar).trim());
        }
        (this.okButton = new JButton("OK")).addActionListener(this);
        this.okButton.setBounds(268, 145, 75, 24);
        (this.cancelButton = new JButton("Cancelar")).addActionListener(this);
        this.cancelButton.setBounds(181, 145, 75, 24);
        this.assetLabel.setBounds(14, 12, 330, 14);
        dateLabel.setBounds(14, 38, 100, 14);
        this.dateField.setBounds(14, 53, 100, 20);
        timeLabel.setBounds(128, 38, 100, 14);
        this.timeField.setBounds(128, 53, 100, 20);
        sideLabel.setBounds(14, 81, 100, 14);
        this.sideCombo.setBounds(14, 96, 100, 20);
        priceLabel.setBounds(128, 81, 100, 14);
        this.priceField.setBounds(128, 96, 100, 20);
        quantityLabel.setBounds(242, 81, 100, 14);
        this.quantityField.setBounds(242, 96, 100, 20);
        final JPanel panel = new JPanel();
        panel.setLayout(null);
        panel.setOpaque(false);
        // This bordered strip sits behind the buttons. Starting at x -10 and 500 pixels wide, it
        // reaches past both sides of the 362-pixel window, so its side edges fall outside.
        panel.setBounds(-10, 130, 500, 80);
        panel.setBorder(new TitledBorder(""));
        this.add(this.assetLabel);
        this.add(dateLabel);
        this.add(this.dateField);
        this.add(timeLabel);
        this.add(this.timeField);
        this.add(sideLabel);
        this.add(this.sideCombo);
        this.add(priceLabel);
        this.add(this.priceField);
        this.add(quantityLabel);
        this.add(this.quantityField);
        this.add(panel);
        this.add(this.cancelButton);
        this.add(this.okButton);
        // Centres the window using the size set above; on a 1920x1080 screen the top-left corner
        // lands at (779, 435).
        final Rectangle bounds = this.getBounds();
        final Dimension screenSize = this.getToolkit().getScreenSize();
        this.setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
        UiUtils.applyFonts((Container) this);
    }

    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        final Object source = actionEvent.getSource();
        final String actionCommand = actionEvent.getActionCommand();
        // Cancel only hides the window; confirmed and order are left untouched.
        if (source.equals(this.cancelButton) || (source.equals(this.getRootPane()) && actionCommand.equals("ESC"))) {
            this.setVisible(false);
            return;
        }
        // Checks run in this order: asset, date, time, date before today (new orders only), side,
        // price, quantity. The first failure warns and returns, and the dialog stays open.
        if (source.equals(this.okButton) || (source.equals(this.getRootPane()) && actionCommand.equals("ENTER"))) {
            if (this.asset == null) {
                UiUtils.showWarning(this, "É necessário selecionar o ativo.");
                return;
            }
            if (!this.validateDate(this.dateField, "É necessário especificar a data.")) {
                return;
            }
            if (!this.validateTime(this.timeField, "É necessário especificar o horário.")) {
                return;
            }
            if (!this.editMode) {
                final Calendar today = UiUtils.getToday();
                final Calendar copyDate = UiUtils.copyDate(parseDateTime(this.dateField, this.timeField));
                // A compareTo result of 0 or less means today is not after the entered value, so
                // it is refused; only a value strictly before today passes.
                if (today.compareTo(copyDate) <= 0) {
                    UiUtils.showWarning(this, "A data deve ser anterior ao dia de hoje.");
                    this.dateField.requestFocus();
                    return;
                }
            }
            if (this.sideCombo.getSelectedIndex() < 0) {
                UiUtils.showWarning(this, "É necessário selecionar o lado.");
                this.sideCombo.requestFocus();
                return;
            }
            if (!this.validatePrice(this.priceField, "É necessário especificar o preço.")) {
                return;
            }
            if (!this.validateQuantity(this.quantityField, this.asset, "quantidade")) {
                return;
            }
            this.order = new Order();
            this.order.symbol = this.asset.code;
            // The first combo entry gives side 1 and the second gives side 2. A lone sold-position
            // entry gives side 2.
            this.order.side = (this.existingOrder != null && this.existingOrder.side != 0) ? 2 : this.sideCombo.getSelectedIndex() + 1;
            this.order.orderDate = parseDateTime(this.dateField, this.timeField);
            this.order.quantity = UiUtils.readFloatOr(this.quantityField, 0.0f);
            this.order.price = UiUtils.readFloatOr(this.priceField, 0.0f);
            this.confirmed = true;
            this.setVisible(false);
        }
    }

    /**
     * The empty-field message s goes to requireText. A filled field is then checked with
     * isValidDate, and focus returns to the field when the format is wrong.
     */
    private boolean validateDate(final JTextField textField, final String s) {
        if (!UiUtils.requireText(this, textField, s)) {
            return false;
        }
        final boolean valid = UiUtils.isValidDate(textField.getText());
        if (!valid) {
            UiUtils.showWarning(this, "A data deve estar no formato DD/MM/AAAA");
            textField.requestFocus();
        }
        return valid;
    }

    /**
     * Checks run in order: text present, integer value above zero, then the asset rules. fieldName
     * is inserted into each message.
     */
    private boolean validateQuantity(final JTextField textField, final Asset instrument, final String fieldName) {
        if (textField.getText().length() == 0) {
            UiUtils.showWarning(this, String.format("É necessário especificar a %s.", fieldName));
            textField.requestFocus();
            return false;
        }
        if (UiUtils.readInt(textField) <= 0) {
            UiUtils.showWarning(this, String.format("A %s deve ser maior que 0 (zero).", fieldName));
            textField.requestFocus();
            return false;
        }
        // Without an asset only the two checks above apply.
        if (instrument == null) {
            return true;
        }
        // Kinds 4 and 6 are refused whatever the quantity; this branch leaves focus where it is.
        if (instrument.kind == 4 || instrument.kind == 6) {
            UiUtils.showWarning(this, "Ativo não disponível para negociação.");
            return false;
        }
        if (instrument.kind == 8) {
            // the spot-market asset's code is this one without its last character
            final String code = instrument.code;
            final Asset spotAsset = AssetCatalog.getItem(code.substring(0, code.length() - 1));
            // The quantity must stay below the spot asset's lot. With a lot of 100, 99 passes and
            // 100 fails. If the catalog has no spot asset, any positive quantity passes.
            if (spotAsset != null && UiUtils.readInt(textField) >= spotAsset.getLotSize()) {
                UiUtils.showWarning(this, String.format("A %s não pode ser maior ou igual que o lote padrão do mercado a vista.", fieldName));
                textField.requestFocus();
                return false;
            }
            return true;
        }
        // Any other kind needs a whole multiple of its own lot; with a lot of 100, 300 passes and
        // 250 fails.
        if (UiUtils.readInt(textField) % instrument.getLotSize() != 0) {
            UiUtils.showWarning(this, String.format("A %s deve ser múltipla do lote padrão.", fieldName));
            textField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * After the empty-field check, a NaN result, which is also the fallback passed in, is turned
     * into an exception. That way one catch block reports both unreadable text and any exception
     * thrown while reading.
     */
    private boolean validatePrice(final JTextField textField, final String s) {
        if (!UiUtils.requireText(this, textField, s)) {
            return false;
        }
        try {
            if (Float.isNaN(UiUtils.readFloatOr(textField, Float.NaN))) {
                throw new NumberFormatException();
            }
            return true;
        } catch (Exception ex) {
            UiUtils.showWarning(this, "Valor inválido.");
            textField.requestFocus();
            return false;
        }
    }

    /**
     * Accepts exactly HH:MM:SS: length 8, colons at indexes 2 and 5, hours 0-23, minutes and
     * seconds 0-59. "09:30:00" passes; "9:30:00" fails on length and "24:00:00" on range. A parse
     * exception leaves b false, so it ends in the same warning.
     */
    private boolean validateTime(final JTextField textField, final String s) {
        boolean b = false;
        if (!UiUtils.requireText(this, textField, s)) {
            return false;
        }
        try {
            final String text = textField.getText();
            if (text.length() == 8 && text.charAt(2) == ':' && text.charAt(5) == ':') {
                final int int1 = Integer.parseInt(text.substring(0, 2));
                final int int2 = Integer.parseInt(text.substring(3, 5));
                final int int3 = Integer.parseInt(text.substring(6, 8));
                if (int1 >= 0 && int1 <= 23 && int2 >= 0 && int2 <= 59 && int3 >= 0 && int3 <= 59) {
                    b = true;
                }
            }
        } catch (Exception ex) {
        }
        if (!b) {
            UiUtils.showWarning(this, "O horário deve estar no formato HH:MM:SS");
            textField.requestFocus();
        }
        return b;
    }

    /**
     * Reads fixed positions in DD/MM/AAAA and HH:MM:SS. The month is lowered by one because
     * Calendar months count from 0, so "03" becomes 2. Returns null when any substring or number
     * cannot be read.
     */
    private static Calendar parseDateTime(final JTextField textField, final JTextField textField2) {
        GregorianCalendar gregorianCalendar = null;
        try {
            final String text = textField.getText();
            final String text2 = textField2.getText();
            gregorianCalendar = new GregorianCalendar(Integer.parseInt(text.substring(6, 10)),  // y
                                                      Integer.parseInt(text.substring(3, 5)) - 1, // mo-1
                                                      Integer.parseInt(text.substring(0, 2)), // d
                                                      Integer.parseInt(text2.substring(0, 2)), // h
                                                      Integer.parseInt(text2.substring(3, 5)), // mi
                                                      Integer.parseInt(text2.substring(6, 8))); // s
        } catch (Exception ex) {
        }
        return gregorianCalendar;
    }

    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
        // Only clicks on the asset label act. The filter is set up once with types 6, 4 and 3
        // switched off, and the current asset is passed to the picker.
        if (mouseEvent.getSource().equals(this.assetLabel)) {
            if (this.assetSearchOptions == null) {
                (this.assetSearchOptions = new EntryFilter()).setShowType6(false);
                this.assetSearchOptions.setShowType4(false);
                this.assetSearchOptions.setShowType3(false);
            }
            final AssetDialog assetSelectionDialog = new AssetDialog(this, this.asset, this.assetSearchOptions, AppController.getInstance().acceptsRegularAssets(), AppController.getInstance().acceptsType5Assets());
            assetSelectionDialog.setTitle("Selecionar ativo");
            assetSelectionDialog.setVisible(true);
            // A cancelled pick leaves the current asset unchanged.
            if (assetSelectionDialog.result) {
                Asset instrument = assetSelectionDialog.selectedAsset;
                // For new orders, a code whose display name differs is swapped for the catalog
                // entry under that display name. If that lookup returns null, the previous asset
                // is kept.
                if (!this.editMode) {
                    final String displayName = AssetCatalog.getDisplayName(instrument.code);
                    if (!displayName.equals(instrument.code)) {
                        instrument = AssetCatalog.getItem(displayName);
                    }
                }
                if (instrument != null) {
                    this.asset = instrument;
                    this.assetLabel.setText(this.asset.toString());
                }
            }
        }
    }

    /**
     * On the first activation only, focus goes to price when the date field holds text (as in edit
     * mode, which prefills it), and to the date field otherwise.
     */
    @Override
    public final void windowActivated(final WindowEvent windowEvent) {
        if (this.firstTime) {
            this.firstTime = false;
            if (this.dateField.getText() == null || this.dateField.getText().trim().length() != 0) {
                this.priceField.requestFocus();
                return;
            }
            this.dateField.requestFocus();
        }
    }

    /**
     * These mouse and window handlers exist only to satisfy the listener interfaces and do
     * nothing.
     */
    @Override
    public final void mouseExited(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseEntered(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
    }

    @Override
    public final void windowOpened(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowClosing(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowClosed(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowIconified(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeiconified(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeactivated(final WindowEvent windowEvent) {
    }
}
