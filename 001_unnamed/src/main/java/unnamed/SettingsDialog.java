/*
 * Builds a fixed-layout form from a RobotConfig, then routes every button, key and checkbox event
 * through one nested test of the event source in actionPerformed. The constructor copies each
 * config field into a combo, a text field or a checkbox-plus-field pair, where a zero value means
 * that option is off. Toggling a checkbox unlocks or clears its field. Cancel or Escape only hides
 * the dialog, while OK or Enter runs the checks in a fixed order and writes every field back after
 * the last one passes. The caller, blocked by modality, reads confirmed once the dialog hides.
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
 * Modal editor for a RobotConfig object. Values are written back to that object only when OK
 * or Enter passes every check, and only then is confirmed set to true.
 */
final class SettingsDialog extends AutoSizeDialog implements ActionListener, WindowListener {
	private Color backgroundColor = new Color(230,230,230);
	/**
	 * Stays false after Cancel, Escape or any failed check, so once setVisible(true) returns a
	 * caller can tell a saved edit from a dismissed one.
	 */
	boolean confirmed = false;
	/**
	 * Cleared by the first windowActivated call.
	 */
	private boolean firstTime = true;

	private JComboBox brokerCombo;
	private JComboBox priceTypeCombo;
	private JComboBox priceSourceCombo;

	private JTextField startTimeField;
	private JTextField endTimeField;
	private JTextField closeTimeField;

	private JTextField maxProfitField;
	private JTextField maxLossField;

	private JTextField orderTimeoutField;
	private JTextField candleTimeField;
	private JTextField maxTradesField;
	private JTextField spreadField;

	private JCheckBox startTimeCheck;
	private JCheckBox endTimeCheck;
	private JCheckBox closeTimeCheck;
	private JCheckBox maxProfitCheck;
	private JCheckBox maxLossCheck;
	private JCheckBox orderTimeoutCheck;
	private JCheckBox candleTimeCheck;
	private JCheckBox maxTradesCheck;

	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Edited in place: the constructor reads this object and a successful OK overwrites its
	 * fields, so the caller sees the changes through its own reference.
	 */
	RobotConfig settings = null;

	/**
	 * settings must be non-null, since the constructor reads its fields right away to fill the
	 * form.
	 */
	SettingsDialog(Window window, RobotConfig settings) {
		super(window);

		this.settings = settings;


		// Being modal, the caller's setVisible(true) blocks until actionPerformed hides the
		// dialog, and only then are confirmed and settings ready to read.
		this.setModal(true);
		// With no layout manager every component needs an explicit setBounds below, or it stays at
		// zero size and never shows.
		this.setLayout(null);
		this.setSize(339, 414);
		this.setResizable(false);
		this.addWindowListener(this);
		this.setTitle("Parâmetros de Negociação");
		this.getContentPane().setBackground(this.backgroundColor);
		// The action command strings "ESC" and "ENTER" are what actionPerformed compares against,
		// because these key events come from the root pane rather than from a button.
		this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		JLabel brokerLabel = new JLabel("Corretora");
		JLabel priceSourceLabel = new JLabel("Preço nos setups");
		JLabel priceTypeLabel = new JLabel("Tipo do preço");
		JLabel spreadLabel = new JLabel("Spread (em ticks)");

		this.brokerCombo = new JComboBox();
		this.brokerCombo.addItem("Simulador");
		this.brokerCombo.addItem("XP Investimentos");

		this.priceSourceCombo = new JComboBox();
		this.priceSourceCombo.addItem("Cotação atual");
		this.priceSourceCombo.addItem("Usar Max/Min");

		this.priceTypeCombo = new JComboBox();
		this.priceTypeCombo.addItem("Opções: Preço Entrada/Saída");
		this.priceTypeCombo.addItem("Cotação atual (último negócio)");
		this.priceTypeCombo.addItem("Oferta de venda (Ask)");
		this.priceTypeCombo.addItem("Oferta de compra (Bid)");
		this.priceTypeCombo.addItem("À mercado");
		// Price type changes also reach actionPerformed but match none of its branches, so they
		// have no effect there.
		this.priceTypeCombo.addActionListener(this);

		this.spreadField = new JTextField();
		this.spreadField.addKeyListener(new TextInputFilter(3, false));
		this.spreadField.setToolTipText("Spread a ser aplicado no preço (em ticks)");

		this.orderTimeoutCheck = new JCheckBox("Limite execução ordens (seg)");
		this.candleTimeCheck = new JCheckBox("Tempo antes fechamento (seg)");

		this.startTimeCheck = new JCheckBox("Horário inicial (HH:MM)");
		this.endTimeCheck = new JCheckBox("Horário final (HH:MM)");
		this.closeTimeCheck = new JCheckBox("Horário zerar (HH:MM)");

		this.maxProfitCheck = new JCheckBox("Lucro máximo no dia (R$)");
		this.maxLossCheck = new JCheckBox("Prejuízo máximo no dia (R$)");
		this.maxTradesCheck = new JCheckBox("Máximo de trades no dia");

		// Non-opaque checkboxes let the grey content-pane background show through instead of the
		// look-and-feel's own fill.
		this.orderTimeoutCheck.setOpaque(false);
		this.candleTimeCheck.setOpaque(false);
		this.startTimeCheck.setOpaque(false);
		this.endTimeCheck.setOpaque(false);
		this.closeTimeCheck.setOpaque(false);
		this.maxProfitCheck.setOpaque(false);
		this.maxLossCheck.setOpaque(false);
		this.maxTradesCheck.setOpaque(false);

		this.orderTimeoutCheck.addActionListener(this);
		this.candleTimeCheck.addActionListener(this);
		this.startTimeCheck.addActionListener(this);
		this.endTimeCheck.addActionListener(this);
		this.closeTimeCheck.addActionListener(this);
		this.maxProfitCheck.addActionListener(this);
		this.maxLossCheck.addActionListener(this);
		this.maxTradesCheck.addActionListener(this);

		this.orderTimeoutField = new JTextField();
		this.orderTimeoutField.addKeyListener(new TextInputFilter(4, false));
		this.orderTimeoutField.setToolTipText("Tempo limite (em segundos) para a execução das ordens. Depois deste tempo a ordem é cancelada.");

		this.candleTimeField = new JTextField();
		this.candleTimeField.addKeyListener(new TextInputFilter(4, false, true));
		this.candleTimeField.setToolTipText("Tempo (em segundos) antes do fechamento do candle.");

		this.startTimeField = new JTextField();
		this.startTimeField.addKeyListener(new TextInputFilter(5));
		this.startTimeField.setToolTipText("Define o horário (HH:MM) inicial para a execução do robô e envio das ordens.");

		this.endTimeField = new JTextField();
		this.endTimeField.addKeyListener(new TextInputFilter(5));
		this.endTimeField.setToolTipText("Define o horário (HH:MM) final para a execução do robô e envio das ordens.");

		this.closeTimeField = new JTextField();
		this.closeTimeField.addKeyListener(new TextInputFilter(5));
		this.closeTimeField.setToolTipText("Define um horário (HH:MM) para que as posições em aberto sejam zeradas.");

		this.maxProfitField = new JTextField();
		this.maxProfitField.addKeyListener(new TextInputFilter(8, true, false));
		this.maxProfitField.setToolTipText("Limita o lucro máximo. Uma vez atingido este limite o robô encerra sua execução no dia.");

		this.maxLossField = new JTextField();
		this.maxLossField.addKeyListener(new TextInputFilter(8, true, false));
		this.maxLossField.setToolTipText("Limita o prejuízo máximo. Uma vez atingido este limite o robô encerra sua execução no dia.");

		this.maxTradesField = new JTextField();
		this.maxTradesField.addKeyListener(new TextInputFilter(4, false));
		this.maxTradesField.setToolTipText("Limita o número máximo de trades no dia. Uma vez atingido este limite o robô encerra sua execução no dia.");

		this.okButton = new JButton("OK");
		this.okButton.addActionListener(this);
		this.okButton.setBounds(245, 349, 75, 24);

		this.cancelButton = new JButton("Cancelar");
		this.cancelButton.addActionListener(this);
		this.cancelButton.setBounds(158, 349, 75, 24);

		JPanel optionsPanel;
		(optionsPanel = new JPanel()).setLayout(null);
		optionsPanel.setOpaque(false);
		optionsPanel.setBounds(12, 98, 309, 224);
		optionsPanel.setBorder(new TitledBorder("Opções"));

		optionsPanel.add(this.orderTimeoutCheck);
		optionsPanel.add(this.orderTimeoutField);
		optionsPanel.add(this.candleTimeCheck);
		optionsPanel.add(this.candleTimeField);
		optionsPanel.add(this.startTimeCheck);
		optionsPanel.add(this.startTimeField);
		optionsPanel.add(this.endTimeCheck);
		optionsPanel.add(this.endTimeField);
		optionsPanel.add(this.closeTimeCheck);
		optionsPanel.add(this.closeTimeField);
		optionsPanel.add(this.maxProfitCheck);
		optionsPanel.add(this.maxProfitField);
		optionsPanel.add(this.maxLossCheck);
		optionsPanel.add(this.maxLossField);
		optionsPanel.add(this.maxTradesCheck);
		optionsPanel.add(this.maxTradesField);

		brokerLabel.setBounds(14, 12, 185, 14);
		this.brokerCombo.setBounds(14, 27, 185, 20);

		priceSourceLabel.setBounds(213, 12, 97, 14);
		this.priceSourceCombo.setBounds(213, 27, 97, 20);

		priceTypeLabel.setBounds(14, 55, 185, 14);
		this.priceTypeCombo.setBounds(14, 70, 185, 20);

		spreadLabel.setBounds(213, 55, 97, 14);
		this.spreadField.setBounds(213, 70, 97, 20);

		this.orderTimeoutCheck.setBounds(7, 19, 180, 17);
		this.orderTimeoutField.setBounds(201, 17, 97, 20);
		this.candleTimeCheck.setBounds(7, 44, 180, 17);
		this.candleTimeField.setBounds(201, 42, 97, 20);

		this.startTimeCheck.setBounds(7, 69, 180, 17);
		this.startTimeField.setBounds(201, 67, 97, 20);
		this.endTimeCheck.setBounds(7, 94, 180, 17);
		this.endTimeField.setBounds(201, 92, 97, 20);
		this.closeTimeCheck.setBounds(7, 119, 180, 17);
		this.closeTimeField.setBounds(201, 117, 97, 20);

		this.maxProfitCheck.setBounds(7, 144, 180, 17);
		this.maxProfitField.setBounds(201, 142, 97, 20);
		this.maxLossCheck.setBounds(7, 169, 180, 17);
		this.maxLossField.setBounds(201, 167, 97, 20);
		this.maxTradesCheck.setBounds(7, 194, 180, 17);
		this.maxTradesField.setBounds(201, 192, 97, 20);

		JPanel footerPanel;
		(footerPanel = new JPanel()).setLayout(null);
		footerPanel.setOpaque(false);
		// Starts left of the content pane and is wider than the 339-wide dialog, so its left and
		// right edges fall outside the visible area.
		footerPanel.setBounds(-10, 334, 500, 80);
		footerPanel.setBorder(new TitledBorder(""));

		this.add(brokerLabel);
		this.add(this.brokerCombo);
		this.add(priceSourceLabel);
		this.add(this.priceSourceCombo);
		this.add(priceTypeLabel);
		this.add(this.priceTypeCombo);
		this.add(spreadLabel);
		this.add(this.spreadField);
		this.add(optionsPanel);
		this.add(footerPanel);
		this.add(this.cancelButton);
		this.add(this.okButton);

		// getBounds is read after setSize, so width and height are 339 and 414; on a 1920x1080
		// screen the dialog lands at ((1920 - 339) / 2, (1080 - 414) / 2) = (790, 333).
		Rectangle bounds = this.getBounds();
		Dimension screenSize = this.getToolkit().getScreenSize();

		this.setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
		UiUtils.applyFonts((Container)this);


		this.confirmed = false;
		this.settings = settings;

		// 99 selects the simulator, 10 the second broker
		if (this.settings.brokerCode == 99) {
			this.brokerCombo.setSelectedIndex(0);
		} else if (this.settings.brokerCode == 10) {
			this.brokerCombo.setSelectedIndex(1);
		} else {
			// Any other brokerCode leaves no broker selected, and OK refuses to save until one is
			// picked.
			this.brokerCombo.setSelectedIndex(-1);
		}

		// useCurrentPrice true maps to "Cotação atual" (index 0) and false maps to "Usar Max/Min".
		if (this.settings.useCurrentPrice) {
			this.priceSourceCombo.setSelectedIndex(0);
		} else {
			this.priceSourceCombo.setSelectedIndex(1);
		}

		// priceType is used directly as the combo index. It must be within -1..4, or
		// setSelectedIndex throws IllegalArgumentException.
		this.priceTypeCombo.setSelectedIndex(this.settings.priceType);
		// Spread is always filled in, even for the price type where OK does not demand it.
		this.spreadField.setText(String.format("%d", new Object[] { Integer.valueOf(this.settings.spread) }));

		// times are stored as minutes since midnight
		if (this.settings.startTime > 0) {
			this.startTimeCheck.setSelected(true);
			this.startTimeField.setEditable(true);
			this.startTimeField.setText(String.format("%02d:%02d", new Object[] {
					Integer.valueOf(this.settings.startTime / 60),
					Integer.valueOf(this.settings.startTime % 60) }));
		} else {
			this.startTimeCheck.setSelected(false);
			this.startTimeField.setEditable(false);
			this.startTimeField.setText("");
		}

		if (this.settings.endTime > 0) {
			this.endTimeCheck.setSelected(true);
			this.endTimeField.setEditable(true);
			this.endTimeField.setText(String.format("%02d:%02d", new Object[] {
					Integer.valueOf(this.settings.endTime / 60),
					Integer.valueOf(this.settings.endTime % 60) }));
		} else {
			this.endTimeCheck.setSelected(false);
			this.endTimeField.setEditable(false);
			this.endTimeField.setText("");
		}

		if (this.settings.closeTime > 0) {
			this.closeTimeCheck.setSelected(true);
			this.closeTimeField.setEditable(true);
			this.closeTimeField.setText(String.format("%02d:%02d", new Object[] {
					Integer.valueOf(this.settings.closeTime / 60),
					Integer.valueOf(this.settings.closeTime % 60) }));
		} else {
			this.closeTimeCheck.setSelected(false);
			this.closeTimeField.setEditable(false);
			this.closeTimeField.setText("");
		}

		// %1.2f follows the default locale, so the separator may be a comma; requireValidField
		// accepts either because it swaps ',' for '.' before parsing.
		if (this.settings.maxProfit > 0.0F) {
			this.maxProfitCheck.setSelected(true);
			this.maxProfitField.setEditable(true);
			this.maxProfitField.setText(String.format("%1.2f", new Object[] { Float.valueOf(this.settings.maxProfit) }));
		} else {
			this.maxProfitCheck.setSelected(false);
			this.maxProfitField.setEditable(false);
			this.maxProfitField.setText("");
		}

		if (this.settings.maxLoss > 0.0F) {
			this.maxLossCheck.setSelected(true);
			this.maxLossField.setEditable(true);
			this.maxLossField.setText(String.format("%1.2f", new Object[] { Float.valueOf(this.settings.maxLoss) }));
		} else {
			this.maxLossCheck.setSelected(false);
			this.maxLossField.setEditable(false);
			this.maxLossField.setText("");
		}

		// retention drives the order timeout field; zero or a negative value shows that option
		// off.
		if (this.settings.retention > 0) {
			this.orderTimeoutCheck.setSelected(true);
			this.orderTimeoutField.setEditable(true);
			this.orderTimeoutField.setText(String.format("%d", new Object[] { Integer.valueOf(this.settings.retention) }));
		} else {
			this.orderTimeoutCheck.setSelected(false);
			this.orderTimeoutField.setEditable(false);
			this.orderTimeoutField.setText("");
		}

		// Unlike the other options, any nonzero candleTime, including a negative one, counts as enabled.
		if (this.settings.candleTime != 0) {
			this.candleTimeCheck.setSelected(true);
			this.candleTimeField.setEditable(true);
			this.candleTimeField.setText(String.format("%d", new Object[] { Integer.valueOf(this.settings.candleTime) }));
		} else {
			this.candleTimeCheck.setSelected(false);
			this.candleTimeField.setEditable(false);
			this.candleTimeField.setText("");
		}

		if (this.settings.maxTrades > 0) {
			this.maxTradesCheck.setSelected(true);
			this.maxTradesField.setEditable(true);
			this.maxTradesField.setText(String.format("%d", new Object[] { Integer.valueOf(this.settings.maxTrades) }));
		} else {
			this.maxTradesCheck.setSelected(false);
			this.maxTradesField.setEditable(false);
			this.maxTradesField.setText("");
		}

	}

	/**
	 * Every control shares this one listener, so the method first decides which control or key
	 * produced the event and then acts; a source matching no branch falls through with no effect.
	 */
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		String actionCommand = event.getActionCommand();

		// Cancel, or Escape arriving from the root pane, skips everything and goes straight to the
		// final else, which hides the dialog without touching settings or confirmed.
		if (!source.equals(this.cancelButton) && (!source.equals(this.getRootPane()) || actionCommand.equals("ESC") == false)) {
			// OK, or Enter from the root pane, takes the else branch that validates and saves;
			// anything else is handled as a checkbox toggle.
			if (!source.equals(this.okButton) && (!source.equals(this.getRootPane()) || actionCommand.equals("ENTER") == false)) {
				if (source.equals(this.startTimeCheck)) {
					if (this.startTimeCheck.isSelected()) {
						this.startTimeField.setEditable(true);
					} else {
						// Unchecking clears the field as well as locking it, so rechecking starts
						// empty and OK will ask for a fresh value.
						this.startTimeField.setEditable(false);
						this.startTimeField.setText("");
					}
				} else if (source.equals(this.endTimeCheck)) {
					if (this.endTimeCheck.isSelected()) {
						this.endTimeField.setEditable(true);
					} else {
						this.endTimeField.setEditable(false);
						this.endTimeField.setText("");
					}
				} else if (source.equals(this.closeTimeCheck)) {
					if (this.closeTimeCheck.isSelected()) {
						this.closeTimeField.setEditable(true);
					} else {
						this.closeTimeField.setEditable(false);
						this.closeTimeField.setText("");
					}
				} else if (source.equals(this.maxProfitCheck)) {
					if (this.maxProfitCheck.isSelected()) {
						this.maxProfitField.setEditable(true);
					} else {
						this.maxProfitField.setEditable(false);
						this.maxProfitField.setText("");
					}
				} else if (source.equals(this.maxLossCheck)) {
					if (this.maxLossCheck.isSelected()) {
						this.maxLossField.setEditable(true);
					} else {
						this.maxLossField.setEditable(false);
						this.maxLossField.setText("");
					}
				} else if (source.equals(this.orderTimeoutCheck)) {
					if (this.orderTimeoutCheck.isSelected()) {
						this.orderTimeoutField.setEditable(true);
					} else {
						this.orderTimeoutField.setEditable(false);
						this.orderTimeoutField.setText("");
					}
				} else if (source.equals(this.candleTimeCheck)) {
					if (this.candleTimeCheck.isSelected()) {
						this.candleTimeField.setEditable(true);
					} else {
						this.candleTimeField.setEditable(false);
						this.candleTimeField.setText("");
					}
				} else if (source.equals(this.maxTradesCheck)) {
					if (this.maxTradesCheck.isSelected()) {
						this.maxTradesField.setEditable(true);
					} else {
						this.maxTradesField.setEditable(false);
						this.maxTradesField.setText("");
					}
				}
			} else {
				// Each check shows its own warning, focuses the offending control and returns,
				// leaving the dialog open; since writes only start after the last check, a failure
				// never leaves the config half updated.
				if (this.brokerCombo.getSelectedIndex() < 0) {
					UiUtils.showWarning(this, "É necessário selecionar uma corretora.");
					this.brokerCombo.requestFocus();
					return;
				}

				if (this.priceTypeCombo.getSelectedIndex() < 0) {
					UiUtils.showWarning(this, "É necessário selecionar o tipo do preço.");
					this.priceTypeCombo.requestFocus();
					return;
				}

				// Spread is demanded only for price types after the first entry; for index 0 an
				// empty spread is accepted, and readIntOr below is called with 0 as its fallback.
				if (this.priceTypeCombo.getSelectedIndex() > 0 && !UiUtils.requireText(this, this.spreadField, "É necessário especificar o spread no preço.")) {
					return;
				}

				if (this.orderTimeoutCheck.isSelected() && !UiUtils.requireText(this, this.orderTimeoutField, "É necessário especificar o limite para execução de ordens (seg).")) {
					return;
				}

				if (this.candleTimeCheck.isSelected() && !UiUtils.requireText(this, this.candleTimeField, "É necessário especificar o tempo antes do fechamento (seg).")) {
					return;
				}

				if (this.startTimeCheck.isSelected() && !this.validateTimeField(this.startTimeField, "É necessário especificar o horário inicial (HH:MM).")) {
					return;
				}

				if (this.endTimeCheck.isSelected() && !this.validateTimeField(this.endTimeField, "É necessário especificar o horário final (HH:MM).")) {
					return;
				}

				if (this.closeTimeCheck.isSelected() && !this.validateTimeField(this.closeTimeField, "É necessário especificar o horário para zerar (HH:MM).")) {
					return;
				}

				// These three use requireValidField, which adds a float-parse check on top of the
				// non-empty check.
				if (this.maxProfitCheck.isSelected() && !this.requireValidField(this.maxProfitField, "É necessário especificar o lucro máximo.")) {
					return;
				}

				if (this.maxLossCheck.isSelected() && !this.requireValidField(this.maxLossField, "É necessário especificar o prejuízo máximo.")) {
					return;
				}

				if (this.maxTradesCheck.isSelected() && !this.requireValidField(this.maxTradesField, "É necessário especificar o número máximo de trades no dia.")) {
					return;
				}

				// The two-item combo and the earlier index check leave only 0 or 1, so one of
				// these branches always sets brokerCode.
				if (this.brokerCombo.getSelectedIndex() == 0) {
					this.settings.brokerCode = 99;
				} else if (this.brokerCombo.getSelectedIndex() == 1) {
					this.settings.brokerCode = 10;
				}

				// The constructor always selects 0 or 1 and a non-editable combo gives the user no
				// way to clear it, so any other index means Max/Min.
				if (this.priceSourceCombo.getSelectedIndex() == 0) {
					this.settings.useCurrentPrice = true;
				} else {
					this.settings.useCurrentPrice = false;
				}

				// The combo index is stored as is, matching how the constructor restores it with
				// setSelectedIndex.
				this.settings.priceType = this.priceTypeCombo.getSelectedIndex();
				this.settings.spread = UiUtils.readIntOr(this.spreadField, 0);

				// An unchecked option writes 0, the same value the constructor treats as off, so
				// the next opening shows it unchecked; a checked "00:00" also parses to 0 and
				// reloads unchecked.
				if (this.startTimeCheck.isSelected()) {
					this.settings.startTime = parseTimeField(this.startTimeField);
				} else {
					this.settings.startTime = 0;
				}

				if (this.endTimeCheck.isSelected()) {
					this.settings.endTime = parseTimeField(this.endTimeField);
				} else {
					this.settings.endTime = 0;
				}

				if (this.closeTimeCheck.isSelected()) {
					this.settings.closeTime = parseTimeField(this.closeTimeField);
				} else {
					this.settings.closeTime = 0;
				}

				if (this.maxProfitCheck.isSelected()) {
					this.settings.maxProfit = UiUtils.readFloat(this.maxProfitField);
				} else {
					this.settings.maxProfit = 0.0F;
				}

				if (this.maxLossCheck.isSelected()) {
					this.settings.maxLoss = UiUtils.readFloat(this.maxLossField);
				} else {
					this.settings.maxLoss = 0.0F;
				}

				if (this.orderTimeoutCheck.isSelected()) {
					this.settings.retention = UiUtils.readInt(this.orderTimeoutField);
				} else {
					this.settings.retention = 0;
				}

				if (this.candleTimeCheck.isSelected()) {
					// Whatever sign readInt returns is kept, and the constructor's nonzero test
					// shows the option enabled again next time.
					this.settings.candleTime = UiUtils.readInt(this.candleTimeField);
				} else {
					this.settings.candleTime = 0;
				}

				if (this.maxTradesCheck.isSelected()) {
					this.settings.maxTrades = UiUtils.readInt(this.maxTradesField);
				} else {
					this.settings.maxTrades = 0;
				}

				// Set before setVisible(false), whose hiding is what lets the modal caller
				// continue and read it.
				this.confirmed = true;
				this.setVisible(false);
			}
		} else {
			// Hiding here leaves confirmed false and every settings field as it was.
			this.setVisible(false);
		}
	}

	/**
	 * Returns true only when requireText accepts the field and its text parses as a float once
	 * commas become dots, so "12,50" passes as 12.5 while "12,5,0" fails with a generic warning
	 * and focus back on the field.
	 */
	private boolean requireValidField(JTextField field, String message) {
		if (!UiUtils.requireText(this, field, message)) {
			return false;
		}
		try {
			Float.parseFloat(field.getText().replace(',', '.'));
		} catch (Exception e) {
			UiUtils.showWarning(this, "Valor inválido.");
			field.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Accepts exactly five characters with ':' at index 2, hours 0-23 and minutes 0-59: "09:05"
	 * passes, while "9:05" (length 4), "24:00" and "12:60" fail. Non-digit parts make parseInt
	 * throw, and the catch turns that into the same HH:MM warning; an empty field is rejected by
	 * requireText first.
	 */
	private boolean validateTimeField(JTextField field, String message) {
		boolean valid = false;
		if (!UiUtils.requireText(this, field, message)) {
			return false;
		}
		try {
			String text;
			if ((text = field.getText()).length() == 5 && text.charAt(2) == ':') {
				int hours = Integer.parseInt(text.substring(0, 2));
				int minutes = Integer.parseInt(text.substring(3, 5));
				valid = hours >= 0 && hours <= 23 && minutes >= 0 && minutes <= 59;
			}
		} catch (Exception e) {
			valid = false;
		}
		if (!valid) {
			UiUtils.showWarning(this, "O horário deve estar no formato HH:MM");
			field.requestFocus();
		}
		return valid;
	}

	// converts "HH:MM" to minutes since midnight, 0 when unparsable
	private static int parseTimeField(JTextField field) {
		// Only called after validateTimeField passed for the same field; "09:05" gives 9 * 60 + 5
		// = 545, the value the constructor turns back into "09:05".
		int totalMinutes = 0;
		try {
			String text = field.getText();
			int hours = Integer.parseInt(text.substring(0, 2));
			int minutes = Integer.parseInt(text.substring(3, 5));
			totalMinutes = hours * 60 + minutes;
		} catch (Exception e) {
			totalMinutes = 0;
		}
		return totalMinutes;
	}

	/**
	 * The flag is cleared before requesting focus, so later activations, such as returning from
	 * another window, leave the user's focus where it was.
	 */
	public final void windowActivated(WindowEvent event) {
		if (this.firstTime) {
			this.firstTime = false;
			this.okButton.requestFocus();
		}

	}

	/**
	 * Empty, like the other window listener methods below; closing from the title bar runs none of
	 * the save logic, so confirmed is not set by it.
	 */
	public final void windowOpened(WindowEvent event) {
	}

	public final void windowClosed(WindowEvent event) {
	}

	public final void windowClosing(WindowEvent event) {
	}

	public final void windowIconified(WindowEvent event) {
	}

	public final void windowDeactivated(WindowEvent event) {
	}

	public final void windowDeiconified(WindowEvent event) {
	}
}
