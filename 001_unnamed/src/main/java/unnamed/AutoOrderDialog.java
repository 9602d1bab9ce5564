/*
 * Shows a modal form that creates or edits one automatic order tied to an alarm. The constructor
 * copies the AlarmOrder's fields into Swing controls, and the order's fields are written back only
 * when OK or Enter passes every check in actionPerformed. A null order means creation: the form
 * lists the alarms that loadAlarms found without an order, and choosing one prefills the form from
 * another order on the same asset or from that asset's TradeRule. On confirm the linked ChartSpec
 * is adjusted and AppController is notified. Callers read confirmed and order once the modal
 * setVisible(true) returns.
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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * Implements both listener interfaces itself. Every control and both root-pane key bindings report
 * to the single actionPerformed, which tells them apart by event source and, for the keys, by
 * action command.
 */
final class AutoOrderDialog extends AutoSizeDialog implements ActionListener, WindowListener {
    private Color backgroundColor = new Color(230, 230, 230);
    /**
     * Set to true only at the end of a fully validated OK, just before the dialog hides. Every
     * other way of hiding the dialog leaves it false, and callers use it to tell a saved order
     * from an abandoned one.
     */
    boolean confirmed = false;
    /**
     * True when the constructor received a null order. It chooses the alarm combo over the
     * read-only description, turns on the alarm-selection and duplicate checks on OK, and is the
     * only mode in which orderKey is written.
     */
    private boolean creating = false;
    /**
     * Lets windowActivated move focus to OK only on the first activation. Later activations, such
     * as returning from a warning or from TrailingStopDialog, keep the focus set by the code that
     * showed the warning.
     */
    private boolean firstTime = true;
    /**
     * Raised while loadAlarms refills alarmCombo. Emptying and filling a combo can fire action
     * events at this dialog, and the alarm branch of actionPerformed ignores events while this is
     * set, so building the list never prefills the form.
     */
    private boolean loadingAlarms = false;
    private JLabel stopLossLabel;
    private JLabel stopGainLabel;
    private JTextField quantityField;
    private JTextField alarmDescription;
    private JTextField stopLossField;
    private JTextField stopGainField;
    private JTextField variationField;
    private JTextField maxPositionField;
    private JTextField maxProfitField;
    private JTextField maxLossField;
    private JTextField startTimeField;
    private JTextField endTimeField;
    private JTextField closeTimeField;
    /**
     * Empty, non-editable field that sits in the same rectangle as extraFunctionCombo and is shown
     * whenever the combo is hidden, so the row never shows a gap.
     */
    private JTextField extraPlaceholder;
    private JCheckBox maxPositionCheck;
    private JCheckBox maxProfitCheck;
    private JCheckBox maxLossCheck;
    private JCheckBox startTimeCheck;
    private JCheckBox endTimeCheck;
    private JCheckBox closeAtDayEndCheck;
    private JCheckBox extraFunctionCheck;
    private JComboBox sideCombo;
    private JComboBox alarmCombo;
    private JComboBox tradeTypeCombo;
    private JComboBox priceTypeCombo;
    private JComboBox stopLossTypeCombo;
    private JComboBox stopGainTypeCombo;
    private JComboBox extraFunctionCombo;
    private JCheckBox movingStopCheck;
    private JButton movingStopButton;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Working copies of the moving-stop settings. They are loaded from the order's alpha, beta and
     * gamma, replaced when TrailingStopDialog reports confirmed, and written back to the order
     * only by a successful OK. When the moving-stop box is ticked, value1 and value3 must both be
     * non-zero or OK refuses.
     */
    private float movingStopValue1;
    private float movingStopValue2;
    private float movingStopValue3;
    /**
     * When editing, this is the caller's own object, so a successful OK changes it in place. When
     * creating, the constructor replaces null with a fresh AlarmOrder that the caller reads
     * afterwards.
     */
    AlarmOrder order = null;


    /**
     * Builds the controls at fixed coordinates, then loads the order into them. Listeners are
     * attached before any value is loaded, so the setSelectedIndex calls on the stop-type and
     * trade-type combos run actionPerformed and set field editability, labels and the day-end
     * option as a side effect.
     */
    AutoOrderDialog(Window owner, AlarmOrder alarmOrder) {
        super(owner);
        this.order = alarmOrder;
        setModal(true);
        // With no layout manager, every component below is placed by explicit setBounds relative
        // to its parent. Moving one control means adjusting its neighbours' numbers by hand, and
        // the fixed 434 x 540 size assumes these positions.
        setLayout(null);
        setSize(434, 540);
        setResizable(false);
        addWindowListener(this);
        getContentPane().setBackground(backgroundColor);
        // Escape and Enter are bound with WHEN_IN_FOCUSED_WINDOW, so the keys
        // work whichever control has focus. actionPerformed compares the command strings "ESC" and
        // "ENTER".
        getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        JLabel alarmLabel = new JLabel("Alarme");
        JLabel sideLabel = new JLabel("Lado");
        JLabel quantityLabel = new JLabel("Qtde.");
        JLabel priceTypeLabel = new JLabel("Tipo do preço");
        JLabel stopLossTypeLabel = new JLabel("Tipo");
        JLabel stopGainTypeLabel = new JLabel("Tipo");
        JLabel positionLabel = new JLabel("Posição");
        JLabel variationLabel = new JLabel("Variação limite (%)");
        this.maxPositionCheck = new JCheckBox("Posição máxima");
        this.maxProfitCheck = new JCheckBox("Lucro máximo (R$)");
        this.maxLossCheck = new JCheckBox("Prejuízo máximo (R$)");
        this.startTimeCheck = new JCheckBox("Horário inicial (HH:MM)");
        this.endTimeCheck = new JCheckBox("Horário final (HH:MM)");
        this.closeAtDayEndCheck = new JCheckBox("Zerar no final do dia");
        this.extraFunctionCheck = new JCheckBox("Função extra");
        this.maxPositionCheck.setOpaque(false);
        this.maxProfitCheck.setOpaque(false);
        this.maxLossCheck.setOpaque(false);
        this.startTimeCheck.setOpaque(false);
        this.endTimeCheck.setOpaque(false);
        this.closeAtDayEndCheck.setOpaque(false);
        this.extraFunctionCheck.setOpaque(false);
        this.maxPositionCheck.addActionListener(this);
        this.maxProfitCheck.addActionListener(this);
        this.maxLossCheck.addActionListener(this);
        this.startTimeCheck.addActionListener(this);
        this.endTimeCheck.addActionListener(this);
        this.closeAtDayEndCheck.addActionListener(this);
        this.extraFunctionCheck.addActionListener(this);
        this.stopLossLabel = new JLabel("Valor");
        this.stopGainLabel = new JLabel("Valor");
        this.alarmDescription = new JTextField();
        this.alarmDescription.setEditable(false);
        this.quantityField = new JTextField();
        // Quantity and max position share TextInputFilter(11, false); the stop, variation, profit
        // and loss fields share (8, true, false); the three time fields use (5). The filter class
        // decides what those arguments allow.
        this.quantityField.addKeyListener(new TextInputFilter(11, false));
        this.stopLossField = new JTextField();
        this.stopLossField.addKeyListener(new TextInputFilter(8, true, false));
        this.stopGainField = new JTextField();
        this.stopGainField.addKeyListener(new TextInputFilter(8, true, false));
        this.movingStopCheck = new JCheckBox("Stop Móvel");
        this.movingStopCheck.setOpaque(false);
        this.movingStopCheck.addActionListener(this);
        this.movingStopButton = new JButton("...");
        this.movingStopButton.addActionListener(this);
        this.movingStopButton.setToolTipText("Configurar stop móvel");
        this.variationField = new JTextField();
        this.variationField.addKeyListener(new TextInputFilter(8, true, false));
        this.variationField.setToolTipText("Variação limite para operações de compra e venda à mercado");
        this.maxPositionField = new JTextField();
        this.maxPositionField.addKeyListener(new TextInputFilter(11, false));
        this.maxPositionField.setToolTipText("Limita a posição máxima (qtde.) para as operações. Uma vez atingido este limite o disparo de alarmes não aciona o envio da ordem automática");
        this.maxProfitField = new JTextField();
        this.maxProfitField.addKeyListener(new TextInputFilter(8, true, false));
        this.maxProfitField.setToolTipText("Limita o lucro máximo. Uma vez atingido este limite o disparo de alarmes não aciona o envio da ordem automática");
        this.maxLossField = new JTextField();
        this.maxLossField.addKeyListener(new TextInputFilter(8, true, false));
        this.maxLossField.setToolTipText("Limita o prejuízo máximo. Uma vez atingido este limite o disparo de alarmes não aciona o envio da ordem automática");
        this.startTimeField = new JTextField();
        this.startTimeField.addKeyListener(new TextInputFilter(5));
        this.startTimeField.setToolTipText("Define o horário (HH:MM) inicial para o envio das ordens. Alarmes disparados antes deste horário não acionam o envio da ordem automática");
        this.endTimeField = new JTextField();
        this.endTimeField.addKeyListener(new TextInputFilter(5));
        this.endTimeField.setToolTipText("Define o horário (HH:MM) final para o envio das ordens. Alarmes disparados após este horário não acionam o envio da ordem automática");
        this.closeTimeField = new JTextField();
        this.closeTimeField.addKeyListener(new TextInputFilter(5));
        this.closeTimeField.setToolTipText("Permite que a posição seja zerada no final do dia e define um horário limite para isso (HH:MM)");
        this.extraPlaceholder = new JTextField();
        this.extraPlaceholder.setEditable(false);
        // Showing up to 20 rows lets a long alarm list open without much scrolling. Its action
        // events drive the prefill branch of actionPerformed.
        this.alarmCombo = new JComboBox();
        this.alarmCombo.setMaximumRowCount(20);
        this.alarmCombo.addActionListener(this);
        this.sideCombo = new JComboBox();
        // Item order is part of the stored encoding. The selected index plus one becomes
        // order.side, 1 or 2 before any extra-function offset, so reordering or inserting items
        // would change what saved orders mean.
        this.sideCombo.addItem("Compra");
        this.sideCombo.addItem("Venda");
        // The selected index is stored as order.triggerKind and restored with setSelectedIndex, so
        // these four items must stay in this order for saved values to keep their meaning.
        this.priceTypeCombo = new JComboBox();
        this.priceTypeCombo.addItem("Disparo do alarme");
        this.priceTypeCombo.addItem("Oferta de venda (Ask)");
        this.priceTypeCombo.addItem("Oferta de compra (Bid)");
        this.priceTypeCombo.addItem("À mercado");
        // Index 0 means no stop, and indexes 1 to 3 are stored as order.shares here and order.lots
        // in the gain combo. Index 3 is the one whose stored value the constructor shows without
        // decimals.
        this.stopLossTypeCombo = new JComboBox();
        this.stopLossTypeCombo.addItem("Nenhum");
        this.stopLossTypeCombo.addItem("Percentual");
        this.stopLossTypeCombo.addItem("Valor fixo (pts)");
        this.stopLossTypeCombo.addItem("Ticks");
        this.stopLossTypeCombo.addActionListener(this);
        this.stopGainTypeCombo = new JComboBox();
        this.stopGainTypeCombo.addItem("Nenhum");
        this.stopGainTypeCombo.addItem("Percentual");
        this.stopGainTypeCombo.addItem("Valor fixo (pts)");
        this.stopGainTypeCombo.addItem("Ticks");
        this.stopGainTypeCombo.addActionListener(this);
        // Index 1 is saved as order.enabled true and index 0 as false. Choosing index 0 also
        // disables and clears the close-at-day-end option.
        this.tradeTypeCombo = new JComboBox();
        this.tradeTypeCombo.addItem("Geral");
        this.tradeTypeCombo.addItem("Intraday");
        this.tradeTypeCombo.addActionListener(this);
        // Indexes 0, 1 and 2 become side offsets 10, 20 and 40 when the order is saved, and the
        // constructor reverses that mapping.
        this.extraFunctionCombo = new JComboBox();
        this.extraFunctionCombo.addItem("Inverter posição");
        this.extraFunctionCombo.addItem("Abrir posição");
        this.extraFunctionCombo.addItem("Encerrar posição");
        // Starts with no selection, so ticking the extra-function box forces a deliberate choice.
        // OK refuses while the box is ticked and nothing is selected.
        this.extraFunctionCombo.setSelectedIndex(-1);
        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this);
        this.okButton.setBounds(340, 475, 75, 24);
        this.cancelButton = new JButton("Cancelar");
        this.cancelButton.addActionListener(this);
        this.cancelButton.setBounds(253, 475, 75, 24);
        // This panel is 145 high against 112 for the gain panel because it also holds the
        // moving-stop checkbox and button near y = 112.
        JPanel stopLossPanel = new JPanel();
        stopLossPanel.setLayout(null);
        stopLossPanel.setOpaque(false);
        stopLossPanel.setBounds(12, 98, 129, 145);
        stopLossPanel.setBorder(new TitledBorder("Stop Loss"));
        stopLossPanel.add(stopLossTypeLabel);
        stopLossPanel.add(this.stopLossTypeCombo);
        stopLossPanel.add(this.stopLossLabel);
        stopLossPanel.add(this.stopLossField);
        stopLossPanel.add(this.movingStopCheck);
        stopLossPanel.add(this.movingStopButton);
        JPanel stopGainPanel = new JPanel();
        stopGainPanel.setLayout(null);
        stopGainPanel.setOpaque(false);
        stopGainPanel.setBounds(151, 98, 129, 112);
        stopGainPanel.setBorder(new TitledBorder("Stop Gain"));
        stopGainPanel.add(stopGainTypeLabel);
        stopGainPanel.add(this.stopGainTypeCombo);
        stopGainPanel.add(this.stopGainLabel);
        stopGainPanel.add(this.stopGainField);
        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(null);
        optionsPanel.setOpaque(false);
        optionsPanel.setBounds(12, 249, 268, 199);
        optionsPanel.setBorder(new TitledBorder("Opções"));
        optionsPanel.add(this.extraFunctionCheck);
        optionsPanel.add(this.extraPlaceholder);
        optionsPanel.add(this.extraFunctionCombo);
        optionsPanel.add(this.maxPositionCheck);
        optionsPanel.add(this.maxPositionField);
        optionsPanel.add(this.maxProfitCheck);
        optionsPanel.add(this.maxProfitField);
        optionsPanel.add(this.maxLossCheck);
        optionsPanel.add(this.maxLossField);
        optionsPanel.add(this.startTimeCheck);
        optionsPanel.add(this.startTimeField);
        optionsPanel.add(this.endTimeCheck);
        optionsPanel.add(this.endTimeField);
        optionsPanel.add(this.closeAtDayEndCheck);
        optionsPanel.add(this.closeTimeField);
        // alarmCombo and alarmDescription occupy the same rectangle. The constructor makes exactly
        // one visible: the combo when creating, the read-only description when editing.
        alarmLabel.setBounds(14, 12, 400, 14);
        this.alarmCombo.setBounds(14, 27, 400, 20);
        this.alarmDescription.setBounds(14, 27, 400, 20);
        priceTypeLabel.setBounds(14, 55, 170, 14);
        this.priceTypeCombo.setBounds(14, 70, 170, 20);
        sideLabel.setBounds(198, 55, 80, 14);
        this.sideCombo.setBounds(198, 70, 80, 20);
        quantityLabel.setBounds(292, 55, 122, 14);
        this.quantityField.setBounds(292, 70, 122, 20);
        positionLabel.setBounds(292, 98, 122, 14);
        this.tradeTypeCombo.setBounds(292, 113, 122, 20);
        variationLabel.setBounds(292, 141, 122, 14);
        this.variationField.setBounds(292, 156, 122, 20);
        stopLossTypeLabel.setBounds(11, 19, 107, 14);
        this.stopLossTypeCombo.setBounds(11, 35, 107, 20);
        this.stopLossLabel.setBounds(11, 64, 107, 14);
        this.stopLossField.setBounds(11, 80, 107, 20);
        this.movingStopCheck.setBounds(7, 113, 80, 20);
        this.movingStopButton.setBounds(91, 112, 28, 22);
        stopGainTypeLabel.setBounds(11, 19, 107, 14);
        this.stopGainTypeCombo.setBounds(11, 35, 107, 20);
        this.stopGainLabel.setBounds(11, 64, 107, 14);
        this.stopGainField.setBounds(11, 80, 107, 20);
        this.extraFunctionCheck.setBounds(7, 19, 140, 17);
        // Shares its rectangle with extraFunctionCombo; the checkbox handler and the load code
        // always show one and hide the other.
        this.extraPlaceholder.setBounds(150, 17, 107, 20);
        this.extraFunctionCombo.setBounds(150, 17, 107, 20);
        this.maxPositionCheck.setBounds(7, 44, 140, 17);
        this.maxPositionField.setBounds(150, 42, 107, 20);
        this.maxProfitCheck.setBounds(7, 69, 140, 17);
        this.maxProfitField.setBounds(150, 67, 107, 20);
        this.maxLossCheck.setBounds(7, 94, 140, 17);
        this.maxLossField.setBounds(150, 92, 107, 20);
        this.startTimeCheck.setBounds(7, 119, 140, 17);
        this.startTimeField.setBounds(150, 117, 107, 20);
        this.endTimeCheck.setBounds(7, 144, 140, 17);
        this.endTimeField.setBounds(150, 142, 107, 20);
        this.closeAtDayEndCheck.setBounds(7, 169, 140, 17);
        this.closeTimeField.setBounds(150, 167, 107, 20);
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(null);
        bottomPanel.setOpaque(false);
        // Spans x from -10 to 490 on a 434-wide dialog, so its left and right edges fall outside
        // the window and mostly the top edge of its border shows above the buttons.
        bottomPanel.setBounds(-10, 460, 500, 80);
        bottomPanel.setBorder(new TitledBorder(""));
        add(alarmLabel);
        add(this.alarmCombo);
        add(this.alarmDescription);
        add(priceTypeLabel);
        add(this.priceTypeCombo);
        add(sideLabel);
        add(this.sideCombo);
        add(quantityLabel);
        add(this.quantityField);
        add(stopLossPanel);
        add(stopGainPanel);
        add(positionLabel);
        add(this.tradeTypeCombo);
        add(variationLabel);
        add(this.variationField);
        add(optionsPanel);
        add(bottomPanel);
        add(this.cancelButton);
        add(this.okButton);
        // Centres the dialog on the screen from its fixed size. For example, on a 1920 x 1080
        // screen it lands at ((1920 - 434) / 2, (1080 - 540) / 2) = (743, 270).
        Rectangle bounds = getBounds();
        Dimension screenSize = getToolkit().getScreenSize();
        setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
        // UiUtils.applyFonts is given the dialog only after every component has been added, so all
        // of them are already inside the container it receives.
        UiUtils.applyFonts((Container)this);
        AlarmOrder currentOrder = this.order;
        this.confirmed = false;
        this.order = currentOrder;
        // A null order means creation: the dialog makes its own AlarmOrder and fills orderKey
        // later from the chosen alarm. An existing order keeps its orderKey, because only the
        // create path writes it.
        if(this.order == null) {
            setTitle("Inserir Ordem Automática");
            this.order = new AlarmOrder();
            this.creating = true;

        } else {
            setTitle("Alterar Ordem Automática");
            this.creating = false;
        }

        // The alarm list is filled before any other combo value is set. Because loadingAlarms is
        // raised during the fill, the alarm handler stays silent, and the list ends with no
        // selection.
        this.loadAlarms();
        // order.shares and order.lots are the stop-type indexes. Setting them fires each combo's
        // branch of actionPerformed, which makes the value field editable or empties it and sets
        // its label. Stored values must lie in 0..3, since setSelectedIndex rejects an index
        // outside the list.
        this.stopLossTypeCombo.setSelectedIndex(this.order.shares);
        this.stopGainTypeCombo.setSelectedIndex(this.order.lots);
        if(this.order.shares > 0) {
            // Ticks, type 3, are shown as whole numbers and the other types with two decimals. For
            // example, low 2.5 with type 1 shows "2.50", and low 5 with type 3 shows "5".
            this.stopLossField.setText(String.format(this.order.shares != 3?"%1.2f":"%1.0f", new Object[]{Float.valueOf(this.order.low)}));
        }

        if(this.order.lots > 0) {
            this.stopGainField.setText(String.format(this.order.lots != 3?"%1.2f":"%1.0f", new Object[]{Float.valueOf(this.order.high)}));
        }

        // A period above zero marks a saved moving stop. The OK path stores the stop-loss type
        // there when a moving stop is saved, and 0 otherwise.
        if(this.order.period > 0) {
            this.movingStopCheck.setSelected(true);
            this.movingStopButton.setVisible(true);
            this.movingStopValue1 = this.order.alpha;
            this.movingStopValue2 = this.order.beta;
            this.movingStopValue3 = this.order.gamma;

        } else {
            this.movingStopCheck.setSelected(false);
            this.movingStopButton.setVisible(false);
            this.movingStopValue1 = 0.0F;
            this.movingStopValue2 = 0.0F;
            this.movingStopValue3 = 0.0F;
        }

        // order.enabled is the intraday choice: true selects index 1. Selecting index 0 fires the
        // trade-type branch, which disables, unticks and clears the day-end option; the stepC
        // block below then sets that tick again from the order.
        if(this.order.enabled) {
            this.tradeTypeCombo.setSelectedIndex(1);

        } else {
            this.tradeTypeCombo.setSelectedIndex(0);
        }

        // The variation is always shown with two decimals, even for a new order, so the field is
        // never empty at first.
        this.variationField.setText(String.format("%1.2f", new Object[]{Float.valueOf(this.order.ratio)}));
        // For a new order, price type and side start unselected and quantity starts empty. OK
        // refuses until the user fills them in.
        if(this.creating) {
            this.priceTypeCombo.setSelectedIndex(-1);
            this.sideCombo.setSelectedIndex(-1);
            this.quantityField.setText("");
            this.alarmDescription.setVisible(false);
            this.alarmCombo.setVisible(true);

        } else {
            // The side code carries the extra function as an offset of 10, 20 or 40
            int sideIndex = this.order.side;
            // For example, side 42 becomes 2, which selects index 1 (Venda), and side 21 becomes 1
            // (Compra). An order without an offset keeps side 1 or 2 unchanged.
            if(sideIndex > 40) {
                sideIndex -= 40;

            } else if(sideIndex > 20) {
                sideIndex -= 20;

            } else if(sideIndex > 10) {
                sideIndex -= 10;
            }

            // triggerKind is used directly as the price-type index, matching how OK stores it.
            this.priceTypeCombo.setSelectedIndex(this.order.triggerKind);
            this.sideCombo.setSelectedIndex(sideIndex - 1);
            // threshold holds the quantity as a float and is shown without decimals, so 300.0
            // appears as "300".
            this.quantityField.setText(String.format("%1.0f", new Object[]{Float.valueOf(this.order.threshold)}));
            this.alarmDescription.setVisible(true);
            this.alarmCombo.setVisible(false);
            // orderKey is looked up as an alarm id. If that alarm no longer exists, the
            // description stays empty, and the OK path then skips the asset rules and the alarm
            // update.
            ChartSpec alarm = DataStore.findEntryById(this.order.orderKey);
            if(alarm != null) {
                IndicatorLabel listItem = new IndicatorLabel(alarm);
                this.alarmDescription.setText(listItem.toString());
            }
        }

        // The same thresholds pick the extra-function index: above 40 gives 2, above 20 gives 1,
        // above 10 gives 0. A side without an offset hides the combo and shows the empty
        // placeholder.
        if(this.order.side > 10) {
            this.extraFunctionCheck.setSelected(true);
            this.extraFunctionCombo.setVisible(true);
            this.extraPlaceholder.setVisible(false);
            if(this.order.side > 40) {
                this.extraFunctionCombo.setSelectedIndex(2);

            } else if(this.order.side > 20) {
                this.extraFunctionCombo.setSelectedIndex(1);

            } else if(this.order.side > 10) {
                this.extraFunctionCombo.setSelectedIndex(0);
            }

        } else {
            this.extraFunctionCheck.setSelected(false);
            this.extraFunctionCombo.setVisible(false);
            this.extraPlaceholder.setVisible(true);
        }

        // Sets the day-end enabled state again from the final trade-type selection, so it matches
        // regardless of which combo events fired earlier.
        if(this.tradeTypeCombo.getSelectedIndex() == 0) {
            this.closeAtDayEndCheck.setEnabled(false);

        } else {
            this.closeAtDayEndCheck.setEnabled(true);
        }

        // delta, epsilon and zeta use zero for "no limit". A positive value ticks the box, makes
        // the field editable and fills it: a whole number for position, two decimals for the money
        // limits.
        if(this.order.delta > 0.0F) {
            this.maxPositionCheck.setSelected(true);
            this.maxPositionField.setEditable(true);
            this.maxPositionField.setText(String.format("%1.0f", new Object[]{Float.valueOf(this.order.delta)}));

        } else {
            this.maxPositionCheck.setSelected(false);
            this.maxPositionField.setEditable(false);
            this.maxPositionField.setText("");
        }

        if(this.order.epsilon > 0.0F) {
            this.maxProfitCheck.setSelected(true);
            this.maxProfitField.setEditable(true);
            this.maxProfitField.setText(String.format("%1.2f", new Object[]{Float.valueOf(this.order.epsilon)}));

        } else {
            this.maxProfitCheck.setSelected(false);
            this.maxProfitField.setEditable(false);
            this.maxProfitField.setText("");
        }

        if(this.order.zeta > 0.0F) {
            this.maxLossCheck.setSelected(true);
            this.maxLossField.setEditable(true);
            this.maxLossField.setText(String.format("%1.2f", new Object[]{Float.valueOf(this.order.zeta)}));

        } else {
            this.maxLossCheck.setSelected(false);
            this.maxLossField.setEditable(false);
            this.maxLossField.setText("");
        }

        // stepA, stepB and stepC hold minutes after midnight, and 0 means unset. For example, 570
        // shows as 570 / 60 = 9 and 570 % 60 = 30, so "09:30". A saved time of 00:00 is stored as
        // 0 and therefore reloads unticked.
        if(this.order.stepA > 0) {
            this.startTimeCheck.setSelected(true);
            this.startTimeField.setEditable(true);
            this.startTimeField.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(this.order.stepA / 60), Integer.valueOf(this.order.stepA % 60)}));

        } else {
            this.startTimeCheck.setSelected(false);
            this.startTimeField.setEditable(false);
            this.startTimeField.setText("");
        }

        if(this.order.stepB > 0) {
            this.endTimeCheck.setSelected(true);
            this.endTimeField.setEditable(true);
            this.endTimeField.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(this.order.stepB / 60), Integer.valueOf(this.order.stepB % 60)}));

        } else {
            this.endTimeCheck.setSelected(false);
            this.endTimeField.setEditable(false);
            this.endTimeField.setText("");
        }

        if(this.order.stepC > 0) {
            this.closeAtDayEndCheck.setSelected(true);
            this.closeTimeField.setEditable(true);
            this.closeTimeField.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(this.order.stepC / 60), Integer.valueOf(this.order.stepC % 60)}));

        } else {
            this.closeAtDayEndCheck.setSelected(false);
            this.closeTimeField.setEditable(false);
            this.closeTimeField.setText("");
        }

    }


    // Fills the alarm list with alarms on tradable assets that have no automatic order yet
    private void loadAlarms() {
        // The try/finally lowers loadingAlarms on every exit: the return after a fill, the
        // fall-through when there are no entries, and a thrown exception.
        try {
            this.loadingAlarms = true;
            // The combo is emptied first, so it also ends up empty when the store has no entries
            // and nothing is added.
            this.alarmCombo.removeAllItems();
            ArrayList entries = DataStore.getEntries();
            ArrayList orders = MarketState.getAutoOrders();
            if(entries != null && entries.size() > 0) {
                ArrayList filteredSymbols = new ArrayList(entries.size());

                for(int i = 0; i < entries.size(); ++i) {
                    ChartSpec current = (ChartSpec)entries.get(i);
                    boolean alreadyHasOrder = false;
                    // Entries whose name has no catalog asset, or whose asset kind is 4 or 6, are
                    // left out. validateOrderQuantity refuses the same two kinds.
                    Asset asset = AssetCatalog.getItem(current.name);
                    if(asset != null && asset.kind != 4 && asset.kind != 6) {
                        if(orders != null && orders.size() > 0) {
                            // An entry counts as taken when any existing order's orderKey equals
                            // the entry's kind, and the scan stops at the first match. For
                            // example, with orders keyed 5 and 9, an entry of kind 9 is skipped
                            // and one of kind 7 is listed.
                            for(int j = 0; j < orders.size() && !alreadyHasOrder; ++j) {
                                AlarmOrder order = (AlarmOrder)orders.get(j);
                                if(current.kind == order.orderKey) {
                                    alreadyHasOrder = true;
                                }
                            }
                        }

                        if(!alreadyHasOrder) {
                            filteredSymbols.add(new IndicatorLabel(current));
                        }
                    }
                }

                // Sorted by IndicatorLabel's natural ordering before being added, so that class
                // decides the drop-down order, not the store.
                Collections.sort(filteredSymbols);
                for(int i = 0; i < filteredSymbols.size(); ++i) {
                    this.alarmCombo.addItem(filteredSymbols.get(i));
                }

                // Adding the first item to an empty combo selects it, so the selection is cleared
                // afterwards. The user must pick an alarm, and OK warns if none is chosen.
                this.alarmCombo.setSelectedIndex(-1);
                return;
            }

        } finally {
            this.loadingAlarms = false;
        }

    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        String command = event.getActionCommand();
        // Cancel only hides the dialog: confirmed stays false, and the order is untouched because
        // nothing is written before the OK path finishes its checks.
        if(source.equals(this.cancelButton) || source.equals(this.getRootPane()) && command.equals("ESC")) {
            this.setVisible(false);
            return ;
        }

        // Checks run in a fixed order and stop at the first failure, which shows a warning,
        // usually focuses the offending control, and returns with the dialog still open. Only
        // after every check passes are the order's fields written, so a refused OK leaves an
        // edited order unchanged.
        if(source.equals(this.okButton) || source.equals(this.getRootPane()) && command.equals("ENTER")) {
            Asset selectedAsset = null;
            IndicatorLabel selectedEntry = null;
            // When creating, the asset comes from the chosen alarm entry. The duplicate scan
            // repeats loadAlarms' orderKey test against a fresh call to
            // MarketState.getAutoOrders().
            if(this.creating) {
                if(this.alarmCombo.getSelectedIndex() < 0) {
                    UiUtils.showWarning(this, "É necessário selecionar um alarme.");
                    this.alarmCombo.requestFocus();
                    return ;
                }

                selectedEntry = (IndicatorLabel)this.alarmCombo.getSelectedItem();
                if(selectedEntry != null) {
                    selectedAsset = AssetCatalog.getItem(selectedEntry.source.name);
                }

                ArrayList orders = MarketState.getAutoOrders();
                if(orders != null && orders.size() > 0) {
                    int targetKey = selectedEntry.source.kind;

                    for(int i = 0; i < orders.size(); ++i) {
                        AlarmOrder existing = (AlarmOrder)orders.get(i);
                        if(existing.orderKey == targetKey) {
                            UiUtils.showWarning(this, "Já existe uma ordem inserida para este alarme.");
                            this.alarmCombo.requestFocus();
                            return ;
                        }
                    }
                }

            } else {
                // When editing, the asset is reached through the order's alarm. If that alarm is
                // gone, selectedAsset stays null and validateOrderQuantity skips its asset rules.
                ChartSpec alarm = DataStore.findEntryById(this.order.orderKey);
                if(alarm != null) {
                    selectedAsset = AssetCatalog.getItem(alarm.name);
                }
            }

            if(this.priceTypeCombo.getSelectedIndex() < 0) {
                UiUtils.showWarning(this, "É necessário selecionar o tipo do preço.");
                this.priceTypeCombo.requestFocus();
                return ;
            }

            if(this.sideCombo.getSelectedIndex() < 0) {
                UiUtils.showWarning(this, "É necessário selecionar o lado.");
                this.sideCombo.requestFocus();
                return ;
            }

            // The quantity must be present, positive and valid for the asset's kind; the word
            // "quantidade" fills the warning messages.
            if(!this.validateOrderQuantity(this.quantityField, selectedAsset, "quantidade")) {
                return ;
            }


            // Only presence is checked here. The number is read later with readFloatOr and a
            // default of 0.
            if(!UiUtils.requireText(this, this.variationField, "É necessário especificar a variação limite.")) {
                return ;
            }


            // Stop values are checked only when a stop type is chosen. The text must parse as a
            // float, with a comma accepted as the decimal point, and be above zero. With type 0
            // the field is ignored and low is saved as 0.
            if(this.stopLossTypeCombo.getSelectedIndex() > 0) {
                if(!this.checkRequiredNumber(this.stopLossField, "É necessário especificar o stop loss.")) {
                    return ;
                }

                if(UiUtils.readFloat(this.stopLossField) <= 0.0F) {
                    UiUtils.showWarning(this, "O stop loss deve ser maior que 0.");
                    this.stopLossField.requestFocus();
                    return ;
                }
            }

            // A ticked moving stop needs its settings first: value1 and value3 both zero-free,
            // which only a confirmed TrailingStopDialog or a loaded order provides.
            if(this.movingStopCheck.isSelected() && (this.movingStopValue1 == 0.0F || this.movingStopValue3 == 0.0F)) {
                UiUtils.showWarning(this, "É necessário configurar o stop móvel.");
                this.movingStopButton.requestFocus();
                return ;
            }

            if(this.stopGainTypeCombo.getSelectedIndex() > 0) {
                if(!this.checkRequiredNumber(this.stopGainField, "É necessário especificar o stop gain.")) {
                    return ;
                }

                if(UiUtils.readFloat(this.stopGainField) <= 0.0F) {
                    UiUtils.showWarning(this, "O stop gain deve ser maior que 0.");
                    this.stopGainField.requestFocus();
                    return ;
                }
            }

            // The extra function is optional, but once ticked one of its three items must be
            // selected.
            if(this.extraFunctionCheck.isSelected() && this.extraFunctionCombo.getSelectedIndex() < 0) {
                UiUtils.showWarning(this, "É necessário selecionar uma função extra.");
                this.extraFunctionCombo.requestFocus();
                return ;
            }

            // Max position goes through the same rules as the quantity and must then be at least
            // the quantity. For example, with quantity 300, a max of 200 is refused and 300 or 400
            // passes.
            if(this.maxPositionCheck.isSelected()) {
                if(!this.validateOrderQuantity(this.maxPositionField, selectedAsset, "posição máxima")) {
                    return ;
                }

                if(UiUtils.readInt(this.maxPositionField) < UiUtils.readInt(this.quantityField)) {
                    UiUtils.showWarning(this, "A posição máxima deve ser maior ou igual a qtde.");
                    this.maxPositionField.requestFocus();
                    return ;
                }
            }

            // Profit and loss limits only need to parse as numbers; no sign or range check is made
            // here.
            if(this.maxProfitCheck.isSelected() && !this.checkRequiredNumber(this.maxProfitField, "É necessário especificar o lucro máximo.")) {
                return ;
            }

            if(this.maxLossCheck.isSelected() && !this.checkRequiredNumber(this.maxLossField, "É necessário especificar o prejuízo máximo.")) {
                return ;
            }

            // Each ticked time must pass checkTimeField. The start and end times are not compared
            // with each other.
            if(this.startTimeCheck.isSelected() && !this.checkTimeField(this.startTimeField, "É necessário especificar o horário inicial (HH:MM).")) {
                return ;
            }

            if(this.endTimeCheck.isSelected() && !this.checkTimeField(this.endTimeField, "É necessário especificar o horário final (HH:MM).")) {
                return ;
            }

            if(this.closeAtDayEndCheck.isSelected() && !this.checkTimeField(this.closeTimeField, "É necessário especificar o horário limite (HH:MM).")) {
                return ;
            }


            // orderKey is written only when creating, from the chosen entry's kind, the same value
            // loadAlarms and the duplicate check compare against.
            if(this.creating) {
                if(selectedEntry != null) {
                    this.order.orderKey = selectedEntry.source.kind;
                }
            }

            this.order.triggerKind = this.priceTypeCombo.getSelectedIndex();
            // side is set afresh to 1 or 2 here and only then raised by the extra-function offset
            // below. Starting from the combo each time keeps an old offset from stacking onto a
            // new one.
            this.order.side = this.sideCombo.getSelectedIndex() + 1;
            // The quantity is read as an int and stored in the float threshold field.
            this.order.threshold = UiUtils.readInt(this.quantityField);
            this.order.enabled = this.tradeTypeCombo.getSelectedIndex() == 1;
            this.order.ratio = UiUtils.readFloatOr(this.variationField, 0.0F);
            this.order.shares = this.stopLossTypeCombo.getSelectedIndex();
            this.order.lots = this.stopGainTypeCombo.getSelectedIndex();
            // The stop value is kept only for a real stop type. Type 0 stores 0 even if the field
            // once held text.
            if(this.stopLossTypeCombo.getSelectedIndex() > 0) {
                this.order.low = UiUtils.readFloatOr(this.stopLossField, 0.0F);

            } else {
                this.order.low = 0.0F;
            }

            // A moving stop is saved only with a stop-loss type. period takes that type, so it is
            // above zero exactly when a moving stop is on, and all four fields return to zero
            // otherwise.
            if(this.stopLossTypeCombo.getSelectedIndex() > 0 && this.movingStopCheck.isSelected()) {
                this.order.period = this.order.shares;
                this.order.alpha = this.movingStopValue1;
                this.order.beta = this.movingStopValue2;
                this.order.gamma = this.movingStopValue3;

            } else {
                this.order.period = 0;
                this.order.alpha = 0.0F;
                this.order.beta = 0.0F;
                this.order.gamma = 0.0F;
            }

            if(this.stopGainTypeCombo.getSelectedIndex() > 0) {
                this.order.high = UiUtils.readFloatOr(this.stopGainField, 0.0F);

            } else {
                this.order.high = 0.0F;
            }

            // Each unticked option is saved as 0, the value the constructor reads as "off".
            if(this.maxPositionCheck.isSelected()) {
                this.order.delta = (float)UiUtils.readInt(this.maxPositionField);

            } else {
                this.order.delta = 0.0F;
            }

            if(this.maxProfitCheck.isSelected()) {
                this.order.epsilon = UiUtils.readFloat(this.maxProfitField);

            } else {
                this.order.epsilon = 0.0F;
            }

            if(this.maxLossCheck.isSelected()) {
                this.order.zeta = UiUtils.readFloat(this.maxLossField);

            } else {
                this.order.zeta = 0.0F;
            }

            // Ticked times become minutes after midnight through parseMinutes, so "09:30" is
            // stored as 570.
            if(this.startTimeCheck.isSelected()) {
                this.order.stepA = parseMinutes(this.startTimeField);

            } else {
                this.order.stepA = 0;
            }

            if(this.endTimeCheck.isSelected()) {
                this.order.stepB = parseMinutes(this.endTimeField);

            } else {
                this.order.stepB = 0;
            }

            if(this.closeAtDayEndCheck.isSelected()) {
                this.order.stepC = parseMinutes(this.closeTimeField);

            } else {
                this.order.stepC = 0;
            }

            // Encode the extra function into the side code
            if(this.extraFunctionCheck.isSelected()) {
                // For example, Venda (side 2) with Encerrar posição (index 2) is saved as 42,
                // which the constructor decodes back to sideCombo index 1 and extraFunctionCombo
                // index 2.
                if(this.extraFunctionCombo.getSelectedIndex() == 0) {
                    this.order.side += 10;

                } else if(this.extraFunctionCombo.getSelectedIndex() == 1) {
                    this.order.side += 20;

                } else if(this.extraFunctionCombo.getSelectedIndex() == 2) {
                    this.order.side += 40;
                }
            }

            // Adjust the linked alarm and notify the controller
            ChartSpec alarm = DataStore.findEntryById(this.order.orderKey);
            // The alarm is adjusted only if it still exists; the order is confirmed either way.
            if(alarm != null) {
                // -1 means the alarm uses the configured interval. With no configuration the value
                // stays -1, and the floor below turns it into 60.
                int interval = alarm.repeatInterval;
                if(interval == -1) {
                    NotificationSettings configuration = DataStore.getConfig();
                    if(configuration != null) {
                        interval = configuration.triggerIntervalSeconds;
                    }
                }

                // Every confirmed order forces these two flags on its alarm and raises
                // repeatInterval to at least 60: an interval of 30 becomes 60, and 120 stays 120.
                // alarmsChanged runs after the changes, so the controller sees the updated alarm.
                alarm.armBeforeTrigger = false;
                alarm.oncePerCandle = true;
                alarm.repeatInterval = Math.max(60, interval);
                AppController.getInstance().alarmsChanged();
            }

            // confirmed is set before hiding. For a modal dialog, setVisible(false) is what lets
            // the caller's setVisible(true) return and read it.
            this.confirmed = true;
            this.setVisible(false);
            return ;
        }

        if(event.getSource().equals(this.alarmCombo)) {
            try {
                // Prefill acts only in create mode on a real selection. Events fired during
                // loadAlarms, the reset to -1, and edit mode, where the combo is hidden, are
                // ignored.
                if(!this.creating || this.loadingAlarms || this.alarmCombo.getSelectedIndex() < 0) {
                    return ;
                }

                Object selectedItem = this.alarmCombo.getSelectedItem();
                if(selectedItem == null) {
                    return ;
                }

                IndicatorLabel selectedEntry = (IndicatorLabel)selectedItem;
                String targetName = selectedEntry.source.name;
                AlarmOrder exactMatch = null;
                ArrayList orders = MarketState.getAutoOrders();
                if(orders != null && orders.size() > 0) {
                    // Matches by asset name, not by alarm. The first order whose alarm has the
                    // same name as the chosen entry supplies the values, and orders whose alarm no
                    // longer exists are skipped.
                    for(int count = 0; count < orders.size() && exactMatch == null; ++count) {
                        AlarmOrder candidate = (AlarmOrder)orders.get(count);
                        ChartSpec linkedAlarm = DataStore.findEntryById(candidate.orderKey);
                        if(linkedAlarm != null && targetName.equals(linkedAlarm.name)) {
                            exactMatch = candidate;
                            break;
                        }
                    }
                }

                if(exactMatch != null) {
                    // Copies the matched order's settings the way the constructor loads
                    // this.order, with these differences: stop values always show two decimals,
                    // price type and side are not copied, and only a side from 10 to 19 turns the
                    // extra function on, at index 0.
                    this.stopLossTypeCombo.setSelectedIndex(exactMatch.shares);
                    this.stopGainTypeCombo.setSelectedIndex(exactMatch.lots);
                    if(exactMatch.shares > 0) {
                        this.stopLossField.setText(String.format("%1.2f", new Object[]{Float.valueOf(exactMatch.low)}));
                    }

                    if(exactMatch.lots > 0) {
                        this.stopGainField.setText(String.format("%1.2f", new Object[]{Float.valueOf(exactMatch.high)}));
                    }

                    if(exactMatch.period > 0) {
                        this.movingStopCheck.setSelected(true);
                        this.movingStopButton.setVisible(true);
                        this.movingStopValue1 = exactMatch.alpha;
                        this.movingStopValue2 = exactMatch.beta;
                        this.movingStopValue3 = exactMatch.gamma;

                    } else {
                        this.movingStopCheck.setSelected(false);
                        this.movingStopButton.setVisible(false);
                        this.movingStopValue1 = 0.0F;
                        this.movingStopValue2 = 0.0F;
                        this.movingStopValue3 = 0.0F;
                    }

                    if(exactMatch.enabled) {
                        this.tradeTypeCombo.setSelectedIndex(1);

                    } else {
                        this.tradeTypeCombo.setSelectedIndex(0);
                    }

                    this.variationField.setText(String.format("%1.2f", new Object[]{Float.valueOf(exactMatch.ratio)}));
                    this.quantityField.setText(String.format("%1.0f", new Object[]{Float.valueOf(exactMatch.threshold)}));
                    if(exactMatch.side >= 10 && exactMatch.side < 20) {
                        this.extraFunctionCheck.setSelected(true);
                        this.extraFunctionCombo.setVisible(true);
                        this.extraPlaceholder.setVisible(false);
                        this.extraFunctionCombo.setSelectedIndex(0);

                    } else {
                        this.extraFunctionCheck.setSelected(false);
                        this.extraFunctionCombo.setVisible(false);
                        this.extraPlaceholder.setVisible(true);
                    }

                    if(this.tradeTypeCombo.getSelectedIndex() == 0) {
                        this.closeAtDayEndCheck.setEnabled(false);

                    } else {
                        this.closeAtDayEndCheck.setEnabled(true);
                    }

                    if(exactMatch.delta > 0.0F) {
                        this.maxPositionCheck.setSelected(true);
                        this.maxPositionField.setEditable(true);
                        this.maxPositionField.setText(String.format("%1.0f", new Object[]{Float.valueOf(exactMatch.delta)}));

                    } else {
                        this.maxPositionCheck.setSelected(false);
                        this.maxPositionField.setEditable(false);
                        this.maxPositionField.setText("");
                    }

                    if(exactMatch.epsilon > 0.0F) {
                        this.maxProfitCheck.setSelected(true);
                        this.maxProfitField.setEditable(true);
                        this.maxProfitField.setText(String.format("%1.2f", new Object[]{Float.valueOf(exactMatch.epsilon)}));

                    } else {
                        this.maxProfitCheck.setSelected(false);
                        this.maxProfitField.setEditable(false);
                        this.maxProfitField.setText("");
                    }

                    if(exactMatch.zeta > 0.0F) {
                        this.maxLossCheck.setSelected(true);
                        this.maxLossField.setEditable(true);
                        this.maxLossField.setText(String.format("%1.2f", new Object[]{Float.valueOf(exactMatch.zeta)}));

                    } else {
                        this.maxLossCheck.setSelected(false);
                        this.maxLossField.setEditable(false);
                        this.maxLossField.setText("");
                    }

                    if(exactMatch.stepA > 0) {
                        this.startTimeCheck.setSelected(true);
                        this.startTimeField.setEditable(true);
                        this.startTimeField.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(exactMatch.stepA / 60), Integer.valueOf(exactMatch.stepA % 60)}));

                    } else {
                        this.startTimeCheck.setSelected(false);
                        this.startTimeField.setEditable(false);
                        this.startTimeField.setText("");
                    }

                    if(exactMatch.stepB > 0) {
                        this.endTimeCheck.setSelected(true);
                        this.endTimeField.setEditable(true);
                        this.endTimeField.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(exactMatch.stepB / 60), Integer.valueOf(exactMatch.stepB % 60)}));

                    } else {
                        this.endTimeCheck.setSelected(false);
                        this.endTimeField.setEditable(false);
                        this.endTimeField.setText("");
                    }

                    if(exactMatch.stepC > 0) {
                        this.closeAtDayEndCheck.setSelected(true);
                        this.closeTimeField.setEditable(true);
                        this.closeTimeField.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(exactMatch.stepC / 60), Integer.valueOf(exactMatch.stepC % 60)}));

                    } else {
                        this.closeAtDayEndCheck.setSelected(false);
                        this.closeTimeField.setEditable(false);
                        this.closeTimeField.setText("");
                    }

                    return ;
                }

                // With no order on the same asset, defaults come from the asset's TradeRule.
                // stopLossType and stopGainType give the stop types, stopLoss and stopGain the stop
                // values, and quantity the quantity. Options the rule lacks are cleared.
                TradeRule rule = AppController.findRule(targetName);
                // With no rule for the asset, the form keeps whatever it showed before the
                // selection.
                if(rule == null) {
                    return ;
                }

                // Setting the rule's stop types fires each combo's branch, which enables or clears
                // the value field, so the types must lie in 0..3.
                this.stopLossTypeCombo.setSelectedIndex(rule.stopLossType);
                this.stopGainTypeCombo.setSelectedIndex(rule.stopGainType);
                if(rule.stopLossType > 0) {
                    this.stopLossField.setText(String.format("%1.2f", new Object[]{Float.valueOf(rule.stopLoss)}));
                }

                if(rule.stopGainType > 0) {
                    this.stopGainField.setText(String.format("%1.2f", new Object[]{Float.valueOf(rule.stopGain)}));
                }

                if(rule.intraday) {
                    this.tradeTypeCombo.setSelectedIndex(1);

                } else {
                    this.tradeTypeCombo.setSelectedIndex(0);
                }

                // The rule's variation and quantity overwrite the fields. The quantity uses %d
                // because it is an int here, unlike an order's float threshold.
                this.variationField.setText(String.format("%1.2f", new Object[]{Float.valueOf(rule.ratio)}));
                this.quantityField.setText(String.format("%d", new Object[]{Integer.valueOf(rule.quantity)}));
                this.extraFunctionCheck.setSelected(false);
                this.extraFunctionCombo.setVisible(false);
                this.extraPlaceholder.setVisible(true);
                if(this.tradeTypeCombo.getSelectedIndex() == 0) {
                    this.closeAtDayEndCheck.setEnabled(false);

                } else {
                    this.closeAtDayEndCheck.setEnabled(true);
                }

                this.maxPositionCheck.setSelected(false);
                this.maxPositionField.setEditable(false);
                this.maxPositionField.setText("");
                this.maxProfitCheck.setSelected(false);
                this.maxProfitField.setEditable(false);
                this.maxProfitField.setText("");
                this.maxLossCheck.setSelected(false);
                this.maxLossField.setEditable(false);
                this.maxLossField.setText("");
                this.startTimeCheck.setSelected(false);
                this.startTimeField.setEditable(false);
                this.startTimeField.setText("");
                this.endTimeCheck.setSelected(false);
                this.endTimeField.setEditable(false);
                this.endTimeField.setText("");
                this.closeAtDayEndCheck.setSelected(false);
                this.closeTimeField.setEditable(false);
                this.closeTimeField.setText("");
                return ;
            } catch (Exception exception) {
                return ;
            }
        }

        if(source.equals(this.stopLossTypeCombo)) {
            // Type 0 makes the value field read-only and empty, and unticks and disables the
            // moving stop, which the OK path ignores anyway without a stop type.
            if(this.stopLossTypeCombo.getSelectedIndex() == 0) {
                this.stopLossField.setEditable(false);
                this.stopLossField.setText("");
                this.movingStopCheck.setSelected(false);
                this.movingStopCheck.setEnabled(false);
                return ;

            } else {
                this.stopLossField.setEditable(true);
                this.movingStopCheck.setEnabled(true);
            }

            // Types 1 to 3 only change the label to show the unit: percent, points or ticks.
            if(this.stopLossTypeCombo.getSelectedIndex() == 1) {
                this.stopLossLabel.setText("Valor (%)");
                return ;
            }

            if(this.stopLossTypeCombo.getSelectedIndex() == 2) {
                this.stopLossLabel.setText("Valor (pts)");
                return ;
            }

            if(this.stopLossTypeCombo.getSelectedIndex() == 3) {
                this.stopLossLabel.setText("Valor (ticks)");
                return ;
            }

        } else if(source.equals(this.stopGainTypeCombo)) {
            // The gain combo follows the same pattern as stop loss but has no moving stop to
            // manage.
            if(this.stopGainTypeCombo.getSelectedIndex() == 0) {
                this.stopGainField.setEditable(false);
                this.stopGainField.setText("");
                return ;

            } else {
                this.stopGainField.setEditable(true);
            }

            if(this.stopGainTypeCombo.getSelectedIndex() == 1) {
                this.stopGainLabel.setText("Valor (%)");
                return ;
            }

            if(this.stopGainTypeCombo.getSelectedIndex() == 2) {
                this.stopGainLabel.setText("Valor (pts)");
                return ;
            }

            if(this.stopGainTypeCombo.getSelectedIndex() == 3) {
                this.stopGainLabel.setText("Valor (ticks)");
                return ;
            }

        } else {
            if(source.equals(this.movingStopCheck)) {
                // Ticking only shows the settings button. The working values survive unticking,
                // but OK writes zeros to the order whenever the box is off.
                if(this.movingStopCheck.isSelected()) {
                    this.movingStopButton.setVisible(true);
                    return ;

                } else {
                    this.movingStopButton.setVisible(false);
                    return ;
                }
            }

            if(source.equals(this.movingStopButton)) {
                // The current stop-loss type and working values are passed in, and
                // dialog.confirmed is read once setVisible(true) returns. Only a confirmed result
                // replaces the three values, which reach the order only on OK.
                TrailingStopDialog dialog = new TrailingStopDialog(this, this.stopLossTypeCombo.getSelectedIndex(), this.movingStopValue1, this.movingStopValue2, this.movingStopValue3);
                dialog.setVisible(true);
                if(dialog.confirmed) {
                    this.movingStopValue1 = dialog.gain;
                    this.movingStopValue2 = dialog.distance;
                    this.movingStopValue3 = dialog.frequency;
                    return ;
                }

                return ;
            }

            if(source.equals(this.tradeTypeCombo)) {
                int traderTypeIndex = this.tradeTypeCombo.getSelectedIndex();
                // General trading cannot use the day-end close, so choosing index 0 disables,
                // unticks and empties it. Intraday only re-enables the box and leaves it unticked.
                if(traderTypeIndex == 0) {
                    this.closeAtDayEndCheck.setEnabled(false);
                    this.closeAtDayEndCheck.setSelected(false);
                    this.closeTimeField.setText("");
                    return ;

                } else {
                    this.closeAtDayEndCheck.setEnabled(true);
                    return ;
                }

            } else {
                if(source.equals(this.extraFunctionCheck)) {
                    // Each tick resets the combo to no selection, so the user must choose again
                    // and OK checks that a choice was made.
                    if(this.extraFunctionCheck.isSelected()) {
                        this.extraFunctionCombo.setVisible(true);
                        this.extraFunctionCombo.setSelectedIndex(-1);
                        this.extraPlaceholder.setVisible(false);
                        return ;

                    } else {
                        this.extraFunctionCombo.setVisible(false);
                        this.extraPlaceholder.setVisible(true);
                        return ;
                    }
                }

                // Each option checkbox below follows one rule: ticking makes its field editable,
                // and unticking makes it read-only and clears it. An unticked option therefore
                // never carries old text into a later tick.
                if(source.equals(this.maxPositionCheck)) {
                    if(this.maxPositionCheck.isSelected()) {
                        this.maxPositionField.setEditable(true);
                        return ;

                    } else {
                        this.maxPositionField.setEditable(false);
                        this.maxPositionField.setText("");
                        return ;
                    }
                }

                if(source.equals(this.maxProfitCheck)) {
                    if(this.maxProfitCheck.isSelected()) {
                        this.maxProfitField.setEditable(true);
                        return ;

                    } else {
                        this.maxProfitField.setEditable(false);
                        this.maxProfitField.setText("");
                        return ;
                    }
                }

                if(source.equals(this.maxLossCheck)) {
                    if(this.maxLossCheck.isSelected()) {
                        this.maxLossField.setEditable(true);
                        return ;

                    } else {
                        this.maxLossField.setEditable(false);
                        this.maxLossField.setText("");
                        return ;
                    }
                }

                if(source.equals(this.startTimeCheck)) {
                    if(this.startTimeCheck.isSelected()) {
                        this.startTimeField.setEditable(true);
                        return ;

                    } else {
                        this.startTimeField.setEditable(false);
                        this.startTimeField.setText("");
                        return ;
                    }
                }

                if(source.equals(this.endTimeCheck)) {
                    if(this.endTimeCheck.isSelected()) {
                        this.endTimeField.setEditable(true);
                        return ;

                    } else {
                        this.endTimeField.setEditable(false);
                        this.endTimeField.setText("");
                        return ;
                    }
                }

                if(source.equals(this.closeAtDayEndCheck)) {
                    if(this.closeAtDayEndCheck.isSelected()) {
                        this.closeTimeField.setEditable(true);
                        return ;

                    } else {
                        this.closeTimeField.setEditable(false);
                        this.closeTimeField.setText("");
                        return ;
                    }
                }
            }
        }

    }

    /**
     * Checks a quantity-like field, used for both quantity and max position, with the given word
     * placed in the warnings. It checks in this order: the field is non-empty, the value is
     * positive, then the rules for the asset's kind. A null asset skips the kind rules and passes.
     */
    private boolean validateOrderQuantity(JTextField quantityField, Asset asset, String label) {
        if(quantityField.getText().length() == 0) {
            UiUtils.showWarning(this, String.format("É necessário especificar a %s.", new Object[]{label}));
            quantityField.requestFocus();
            return false;
        }

        if(UiUtils.readInt(quantityField) <= 0) {
            UiUtils.showWarning(this, String.format("A %s deve ser maior que 0 (zero).", new Object[]{label}));
            quantityField.requestFocus();
            return false;
        }

        if(asset != null) {
            // Kinds 4 and 6 are refused outright, matching the filter in loadAlarms; this warning
            // does not move focus.
            if(asset.kind == 4 || asset.kind == 6) {
                UiUtils.showWarning(this, "Ativo não disponível para negociação.");
                return false;
            }

            // For example, when the related asset's lot is 100, 99 passes and 100 is refused. When
            // no related asset is found, any positive quantity passes.
            if(asset.kind == 8) {
                // Compare against the standard lot of the underlying spot asset (code without its last character)
                String code = asset.code;
                Asset parentAsset = AssetCatalog.getItem(code.substring(0, code.length() - 1));
                if(parentAsset != null && UiUtils.readInt(quantityField) >= parentAsset.getLotSize()) {
                    UiUtils.showWarning(this, String.format("A %s não pode ser maior ou igual que o lote padrão do mercado a vista.", new Object[]{label}));
                    quantityField.requestFocus();
                    return false;
                }

                return true;
            }

            // Other kinds must be whole lots. With getLotSize() of 100, 300 passes and 250 is
            // refused.
            if(UiUtils.readInt(quantityField) % asset.getLotSize() != 0) {
                UiUtils.showWarning(this, String.format("A %s deve ser múltipla do lote padrão.", new Object[]{label}));
                quantityField.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * Requires text through UiUtils.requireText, then accepts it only if Float.parseFloat succeeds
     * after commas become dots. So "1,5" and "1.5" pass while "1,5,0" fails. The parsed value is
     * discarded, and callers read the field again through UiUtils.
     */
    private boolean checkRequiredNumber(JTextField field, String message) {
        if(!UiUtils.requireText(this, field, message)) {
            return false;
        }

        try {
            Float.parseFloat(field.getText().replace(',', '.'));
            return true;

        } catch (Exception exception) {
            UiUtils.showWarning(this, "Valor inválido.");
            field.requestFocus();
            return false;
        }
    }

    /**
     * Accepts exactly five characters with the separator at index 2, hour 0 to 23 and minute 0 to
     * 59: "09:30" passes, while "9:30" and "24:00" fail. An empty field gets the caller's message
     * from requireText. Any other failure, including a parse error, gets the fixed HH:MM warning
     * and focus.
     */
    private boolean checkTimeField(JTextField field, String message) {
        boolean valid = false;
        if(!UiUtils.requireText(this, field, message)) {
            return false;
        }

        try {
            String value = field.getText();
            if(value.length() == 5 && value.charAt(2) == 58) {
                int hour = Integer.parseInt(value.substring(0, 2));
                int minute = Integer.parseInt(value.substring(3, 5));
                if(hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59) {
                    valid = true;
                }
            }
        } catch (Exception exception) {
            valid = false;
        }

        if(!valid) {
            UiUtils.showWarning(this, "O horário deve estar no formato HH:MM");
            field.requestFocus();
        }

        return valid;
    }

    /**
     * Converts HH:MM into minutes after midnight: "09:30" gives 9 * 60 + 30 = 570. It assumes
     * checkTimeField has passed; text it cannot cut or parse yields 0, which the order treats as
     * unset.
     */
    private static int parseMinutes(JTextField field) {
        int minutes = 0;
        try {
            String value = field.getText();
            minutes = Integer.parseInt(value.substring(0, 2)) * 60 + Integer.parseInt(value.substring(3, 5));
        } catch (Exception exception) {
            minutes = 0;
        }

        return minutes;
    }

    @Override
    public final void windowActivated(WindowEvent event) {
        // windowActivated fires each time the dialog regains activation, so the flag limits the
        // focus move to the first showing.
        if(this.firstTime) {
            this.firstTime = false;
            this.okButton.requestFocus();
        }

    }
    /**
     * The remaining WindowListener callbacks do nothing and exist only to satisfy the interface.
     * Since only the OK path sets confirmed, a window closed any other way reports false.
     */
    @Override
    public final void windowDeactivated(WindowEvent event) {}
    @Override
    public final void windowClosed(WindowEvent event) {}
    @Override
    public final void windowClosing(WindowEvent event) {}
    @Override
    public final void windowDeiconified(WindowEvent event) {}
    @Override
    public final void windowIconified(WindowEvent event) {}
    @Override
    public final void windowOpened(WindowEvent event) {}
}
