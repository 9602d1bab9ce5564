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
	boolean confirmed = false;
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

	RobotConfig settings = null;

	SettingsDialog(Window window, RobotConfig settings) {
		super(window);

		this.settings = settings;

		SettingsDialog dialog = this;

		this.setModal(true);
		// With a null layout, a component without setBounds has zero size and never shows. Every
		// control below is placed by hand.
		dialog.setLayout(null);
		dialog.setSize(339, 414);
		dialog.setResizable(false);
		dialog.addWindowListener(this);
		dialog.setTitle("Parâmetros de Negociação");
		dialog.getContentPane().setBackground(this.backgroundColor);
		// Condition 2 is WHEN_IN_FOCUSED_WINDOW, so Esc and Enter work from any control. Their
		// events arrive with the root pane as source and "ESC" or "ENTER" as command.
		dialog.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		dialog.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		JLabel brokerLabel = new JLabel("Corretora");
		JLabel priceSourceLabel = new JLabel("Preço nos setups");
		JLabel priceTypeLabel = new JLabel("Tipo do preço");
		JLabel spreadLabel = new JLabel("Spread (em ticks)");

		dialog.brokerCombo = new JComboBox();
		dialog.brokerCombo.addItem("Simulador");
		dialog.brokerCombo.addItem("XP Investimentos");

		dialog.priceSourceCombo = new JComboBox();
		dialog.priceSourceCombo.addItem("Cotação atual");
		dialog.priceSourceCombo.addItem("Usar Max/Min");

		dialog.priceTypeCombo = new JComboBox();
		dialog.priceTypeCombo.addItem("Opções: Preço Entrada/Saída");
		dialog.priceTypeCombo.addItem("Cotação atual (último negócio)");
		dialog.priceTypeCombo.addItem("Oferta de venda (Ask)");
		dialog.priceTypeCombo.addItem("Oferta de compra (Bid)");
		dialog.priceTypeCombo.addItem("À mercado");
		dialog.priceTypeCombo.addActionListener(this);

		dialog.spreadField = new JTextField();
		dialog.spreadField.addKeyListener(new TextInputFilter(3, false));
		dialog.spreadField.setToolTipText("Spread a ser aplicado no preço (em ticks)");

		dialog.orderTimeoutCheck = new JCheckBox("Limite execução ordens (seg)");
		dialog.candleTimeCheck = new JCheckBox("Tempo antes fechamento (seg)");

		dialog.startTimeCheck = new JCheckBox("Horário inicial (HH:MM)");
		dialog.endTimeCheck = new JCheckBox("Horário final (HH:MM)");
		dialog.closeTimeCheck = new JCheckBox("Horário zerar (HH:MM)");

		dialog.maxProfitCheck = new JCheckBox("Lucro máximo no dia (R$)");
		dialog.maxLossCheck = new JCheckBox("Prejuízo máximo no dia (R$)");
		dialog.maxTradesCheck = new JCheckBox("Máximo de trades no dia");

		dialog.orderTimeoutCheck.setOpaque(false);
		dialog.candleTimeCheck.setOpaque(false);
		dialog.startTimeCheck.setOpaque(false);
		dialog.endTimeCheck.setOpaque(false);
		dialog.closeTimeCheck.setOpaque(false);
		dialog.maxProfitCheck.setOpaque(false);
		dialog.maxLossCheck.setOpaque(false);
		dialog.maxTradesCheck.setOpaque(false);

		dialog.orderTimeoutCheck.addActionListener(this);
		dialog.candleTimeCheck.addActionListener(this);
		dialog.startTimeCheck.addActionListener(this);
		dialog.endTimeCheck.addActionListener(this);
		dialog.closeTimeCheck.addActionListener(this);
		dialog.maxProfitCheck.addActionListener(this);
		dialog.maxLossCheck.addActionListener(this);
		dialog.maxTradesCheck.addActionListener(this);

		dialog.orderTimeoutField = new JTextField();
		dialog.orderTimeoutField.addKeyListener(new TextInputFilter(4, false));
		dialog.orderTimeoutField.setToolTipText("Tempo limite (em segundos) para a execução das ordens. Depois deste tempo a ordem é cancelada.");

		dialog.candleTimeField = new JTextField();
		dialog.candleTimeField.addKeyListener(new TextInputFilter(4, false, true));
		dialog.candleTimeField.setToolTipText("Tempo (em segundos) antes do fechamento do candle.");

		dialog.startTimeField = new JTextField();
		dialog.startTimeField.addKeyListener(new TextInputFilter(5));
		dialog.startTimeField.setToolTipText("Define o horário (HH:MM) inicial para a execução do robô e envio das ordens.");

		dialog.endTimeField = new JTextField();
		dialog.endTimeField.addKeyListener(new TextInputFilter(5));
		dialog.endTimeField.setToolTipText("Define o horário (HH:MM) final para a execução do robô e envio das ordens.");

		dialog.closeTimeField = new JTextField();
		dialog.closeTimeField.addKeyListener(new TextInputFilter(5));
		dialog.closeTimeField.setToolTipText("Define um horário (HH:MM) para que as posições em aberto sejam zeradas.");

		dialog.maxProfitField = new JTextField();
		dialog.maxProfitField.addKeyListener(new TextInputFilter(8, true, false));
		dialog.maxProfitField.setToolTipText("Limita o lucro máximo. Uma vez atingido este limite o robô encerra sua execução no dia.");

		dialog.maxLossField = new JTextField();
		dialog.maxLossField.addKeyListener(new TextInputFilter(8, true, false));
		dialog.maxLossField.setToolTipText("Limita o prejuízo máximo. Uma vez atingido este limite o robô encerra sua execução no dia.");

		dialog.maxTradesField = new JTextField();
		dialog.maxTradesField.addKeyListener(new TextInputFilter(4, false));
		dialog.maxTradesField.setToolTipText("Limita o número máximo de trades no dia. Uma vez atingido este limite o robô encerra sua execução no dia.");

		dialog.okButton = new JButton("OK");
		dialog.okButton.addActionListener(this);
		dialog.okButton.setBounds(245, 349, 75, 24);

		dialog.cancelButton = new JButton("Cancelar");
		dialog.cancelButton.addActionListener(this);
		dialog.cancelButton.setBounds(158, 349, 75, 24);

		JPanel optionsPanel;
		(optionsPanel = new JPanel()).setLayout(null);
		optionsPanel.setOpaque(false);
		// Controls added to this panel take coordinates relative to the panel, not the dialog.
		optionsPanel.setBounds(12, 98, 309, 224);
		optionsPanel.setBorder(new TitledBorder("Opções"));

		optionsPanel.add(dialog.orderTimeoutCheck);
		optionsPanel.add(dialog.orderTimeoutField);
		optionsPanel.add(dialog.candleTimeCheck);
		optionsPanel.add(dialog.candleTimeField);
		optionsPanel.add(dialog.startTimeCheck);
		optionsPanel.add(dialog.startTimeField);
		optionsPanel.add(dialog.endTimeCheck);
		optionsPanel.add(dialog.endTimeField);
		optionsPanel.add(dialog.closeTimeCheck);
		optionsPanel.add(dialog.closeTimeField);
		optionsPanel.add(dialog.maxProfitCheck);
		optionsPanel.add(dialog.maxProfitField);
		optionsPanel.add(dialog.maxLossCheck);
		optionsPanel.add(dialog.maxLossField);
		optionsPanel.add(dialog.maxTradesCheck);
		optionsPanel.add(dialog.maxTradesField);

		brokerLabel.setBounds(14, 12, 185, 14);
		dialog.brokerCombo.setBounds(14, 27, 185, 20);

		priceSourceLabel.setBounds(213, 12, 97, 14);
		dialog.priceSourceCombo.setBounds(213, 27, 97, 20);

		priceTypeLabel.setBounds(14, 55, 185, 14);
		dialog.priceTypeCombo.setBounds(14, 70, 185, 20);

		spreadLabel.setBounds(213, 55, 97, 14);
		dialog.spreadField.setBounds(213, 70, 97, 20);

		dialog.orderTimeoutCheck.setBounds(7, 19, 180, 17);
		dialog.orderTimeoutField.setBounds(201, 17, 97, 20);
		dialog.candleTimeCheck.setBounds(7, 44, 180, 17);
		dialog.candleTimeField.setBounds(201, 42, 97, 20);

		dialog.startTimeCheck.setBounds(7, 69, 180, 17);
		dialog.startTimeField.setBounds(201, 67, 97, 20);
		dialog.endTimeCheck.setBounds(7, 94, 180, 17);
		dialog.endTimeField.setBounds(201, 92, 97, 20);
		dialog.closeTimeCheck.setBounds(7, 119, 180, 17);
		dialog.closeTimeField.setBounds(201, 117, 97, 20);

		dialog.maxProfitCheck.setBounds(7, 144, 180, 17);
		dialog.maxProfitField.setBounds(201, 142, 97, 20);
		dialog.maxLossCheck.setBounds(7, 169, 180, 17);
		dialog.maxLossField.setBounds(201, 167, 97, 20);
		dialog.maxTradesCheck.setBounds(7, 194, 180, 17);
		dialog.maxTradesField.setBounds(201, 192, 97, 20);

		JPanel footerPanel;
		(footerPanel = new JPanel()).setLayout(null);
		footerPanel.setOpaque(false);
		// Starting at -10 with a width of 500 and a bottom edge at 414 puts the border's sides and
		// bottom outside the visible area. It draws only as a line above the buttons.
		footerPanel.setBounds(-10, 334, 500, 80);
		footerPanel.setBorder(new TitledBorder(""));

		dialog.add(brokerLabel);
		dialog.add(dialog.brokerCombo);
		dialog.add(priceSourceLabel);
		dialog.add(dialog.priceSourceCombo);
		dialog.add(priceTypeLabel);
		dialog.add(dialog.priceTypeCombo);
		dialog.add(spreadLabel);
		dialog.add(dialog.spreadField);
		dialog.add(optionsPanel);
		dialog.add(footerPanel);
		// The footer panel overlaps the buttons and was added before them. It is non-opaque, so
		// they stay visible through it.
		dialog.add(dialog.cancelButton);
		dialog.add(dialog.okButton);

		Rectangle bounds = dialog.getBounds();
		Dimension screenSize = dialog.getToolkit().getScreenSize();

		// This uses the 339x414 size set above, so it must come after setSize. On a 1920x1080
		// screen the dialog lands at (790, 333).
		dialog.setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
		UiUtils.applyFonts((Container)dialog);

		SettingsDialog self = this;

		this.confirmed = false;
		this.settings = settings;

		// 99 selects the simulator, 10 the second broker
		if (self.settings.stopLevel == 99) {
			self.brokerCombo.setSelectedIndex(0);
		} else if (self.settings.stopLevel == 10) {
			self.brokerCombo.setSelectedIndex(1);
		} else {
			// Any other stopLevel leaves no broker selected, and OK refuses to save until one is
			// picked.
			self.brokerCombo.setSelectedIndex(-1);
		}

		// visible true maps to "Cotação atual" (index 0) and false maps to "Usar Max/Min".
		if (self.settings.visible) {
			self.priceSourceCombo.setSelectedIndex(0);
		} else {
			self.priceSourceCombo.setSelectedIndex(1);
		}

		// timeout is used directly as the combo index. It must be within -1..4, or
		// setSelectedIndex throws IllegalArgumentException.
		self.priceTypeCombo.setSelectedIndex(self.settings.timeout);
		// The spread is shown even for price type 0, where OK does not require it.
		self.spreadField.setText(String.format("%d", new Object[] { Integer.valueOf(self.settings.delay) }));

		// times are stored as minutes since midnight
		if (self.settings.barCount > 0) {
			self.startTimeCheck.setSelected(true);
			self.startTimeField.setEditable(true);
			self.startTimeField.setText(String.format("%02d:%02d", new Object[] {
					Integer.valueOf(self.settings.barCount / 60),
					Integer.valueOf(self.settings.barCount % 60) }));
		} else {
			self.startTimeCheck.setSelected(false);
			self.startTimeField.setEditable(false);
			self.startTimeField.setText("");
		}

		if (self.settings.barStep > 0) {
			self.endTimeCheck.setSelected(true);
			self.endTimeField.setEditable(true);
			self.endTimeField.setText(String.format("%02d:%02d", new Object[] {
					Integer.valueOf(self.settings.barStep / 60),
					Integer.valueOf(self.settings.barStep % 60) }));
		} else {
			self.endTimeCheck.setSelected(false);
			self.endTimeField.setEditable(false);
			self.endTimeField.setText("");
		}

		if (self.settings.group > 0) {
			self.closeTimeCheck.setSelected(true);
			self.closeTimeField.setEditable(true);
			self.closeTimeField.setText(String.format("%02d:%02d", new Object[] {
					Integer.valueOf(self.settings.group / 60),
					Integer.valueOf(self.settings.group % 60) }));
		} else {
			self.closeTimeCheck.setSelected(false);
			self.closeTimeField.setEditable(false);
			self.closeTimeField.setText("");
		}

		// String.format uses the default locale, so the decimal separator shown follows that
		// locale.
		if (self.settings.bias > 0.0F) {
			self.maxProfitCheck.setSelected(true);
			self.maxProfitField.setEditable(true);
			self.maxProfitField.setText(String.format("%1.2f", new Object[] { Float.valueOf(self.settings.bias) }));
		} else {
			self.maxProfitCheck.setSelected(false);
			self.maxProfitField.setEditable(false);
			self.maxProfitField.setText("");
		}

		if (self.settings.skew > 0.0F) {
			self.maxLossCheck.setSelected(true);
			self.maxLossField.setEditable(true);
			self.maxLossField.setText(String.format("%1.2f", new Object[] { Float.valueOf(self.settings.skew) }));
		} else {
			self.maxLossCheck.setSelected(false);
			self.maxLossField.setEditable(false);
			self.maxLossField.setText("");
		}

		if (self.settings.retention > 0) {
			self.orderTimeoutCheck.setSelected(true);
			self.orderTimeoutField.setEditable(true);
			self.orderTimeoutField.setText(String.format("%d", new Object[] { Integer.valueOf(self.settings.retention) }));
		} else {
			self.orderTimeoutCheck.setSelected(false);
			self.orderTimeoutField.setEditable(false);
			self.orderTimeoutField.setText("");
		}

		// Unlike the other options, any nonzero slot, including a negative one, counts as enabled.
		if (self.settings.slot != 0) {
			self.candleTimeCheck.setSelected(true);
			self.candleTimeField.setEditable(true);
			self.candleTimeField.setText(String.format("%d", new Object[] { Integer.valueOf(self.settings.slot) }));
		} else {
			self.candleTimeCheck.setSelected(false);
			self.candleTimeField.setEditable(false);
			self.candleTimeField.setText("");
		}

		if (self.settings.phase > 0) {
			self.maxTradesCheck.setSelected(true);
			self.maxTradesField.setEditable(true);
			self.maxTradesField.setText(String.format("%d", new Object[] { Integer.valueOf(self.settings.phase) }));
		} else {
			self.maxTradesCheck.setSelected(false);
			self.maxTradesField.setEditable(false);
			self.maxTradesField.setText("");
		}

	}

	/**
	 * Cancel or Esc hides the dialog without writing anything. OK or Enter validates, then saves
	 * and hides. A checkbox toggles its field.
	 */
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		String actionCommand = event.getActionCommand();

		// Keyboard actions all come from the root pane, so the command string tells Esc from
		// Enter.
		if (!source.equals(this.cancelButton) && (!source.equals(this.getRootPane()) || actionCommand.equals("ESC") == false)) {
			if (!source.equals(this.okButton) && (!source.equals(this.getRootPane()) || actionCommand.equals("ENTER") == false)) {
				if (source.equals(this.startTimeCheck)) {
					// Unchecking clears the text. A re-checked option therefore starts empty, and
					// OK will demand a value for it.
					if (this.startTimeCheck.isSelected()) {
						this.startTimeField.setEditable(true);
					} else {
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
				// All checks run before any write. The first failure warns, focuses the field and
				// returns, leaving the dialog open and the settings untouched.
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

				// A spread is required only for price types other than index 0.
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

				if (this.maxProfitCheck.isSelected() && !this.requireValidField(this.maxProfitField, "É necessário especificar o lucro máximo.")) {
					return;
				}

				if (this.maxLossCheck.isSelected() && !this.requireValidField(this.maxLossField, "É necessário especificar o prejuízo máximo.")) {
					return;
				}

				if (this.maxTradesCheck.isSelected() && !this.requireValidField(this.maxTradesField, "É necessário especificar o número máximo de trades no dia.")) {
					return;
				}

				// No else is needed here, because the check above guarantees index 0 or 1.
				if (this.brokerCombo.getSelectedIndex() == 0) {
					this.settings.stopLevel = 99;
				} else if (this.brokerCombo.getSelectedIndex() == 1) {
					this.settings.stopLevel = 10;
				}

				if (this.priceSourceCombo.getSelectedIndex() == 0) {
					this.settings.visible = true;
				} else {
					this.settings.visible = false;
				}

				this.settings.timeout = this.priceTypeCombo.getSelectedIndex();
				this.settings.delay = UiUtils.readIntOr(this.spreadField, 0);

				// An unchecked option is stored as 0, which the constructor reads back as
				// unchecked.
				if (this.startTimeCheck.isSelected()) {
					this.settings.barCount = parseTimeField(this.startTimeField);
				} else {
					this.settings.barCount = 0;
				}

				if (this.endTimeCheck.isSelected()) {
					this.settings.barStep = parseTimeField(this.endTimeField);
				} else {
					this.settings.barStep = 0;
				}

				if (this.closeTimeCheck.isSelected()) {
					this.settings.group = parseTimeField(this.closeTimeField);
				} else {
					this.settings.group = 0;
				}

				if (this.maxProfitCheck.isSelected()) {
					this.settings.bias = UiUtils.readFloat(this.maxProfitField);
				} else {
					this.settings.bias = 0.0F;
				}

				if (this.maxLossCheck.isSelected()) {
					this.settings.skew = UiUtils.readFloat(this.maxLossField);
				} else {
					this.settings.skew = 0.0F;
				}

				if (this.orderTimeoutCheck.isSelected()) {
					this.settings.retention = UiUtils.readInt(this.orderTimeoutField);
				} else {
					this.settings.retention = 0;
				}

				if (this.candleTimeCheck.isSelected()) {
					this.settings.slot = UiUtils.readInt(this.candleTimeField);
				} else {
					this.settings.slot = 0;
				}

				if (this.maxTradesCheck.isSelected()) {
					this.settings.phase = UiUtils.readInt(this.maxTradesField);
				} else {
					this.settings.phase = 0;
				}

				// Set before hiding. Hiding a modal dialog returns control to the caller's
				// setVisible(true), which then reads confirmed.
				this.confirmed = true;
				this.setVisible(false);
			}
		} else {
			// Settings are left as they were. confirmed keeps its prior value, which is false for
			// a new dialog.
			this.setVisible(false);
		}
	}

	/**
	 * Used for the profit, loss and trade-count fields. Returning false makes the OK handler stop.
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
	 * Accepts only exactly five characters with ':' at index 2, hours 0..23 and minutes 0..59.
	 * "09:30" passes and "9:30" fails. Integer.parseInt takes a leading '+', so "+9:30" passes as
	 * 9:30.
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
			// Non-digits such as "ab:30" make parseInt throw, and the entry is treated as invalid.
			valid = false;
		}
		// The generic format warning shows here, after requireText has already accepted the field
		// as filled.
		if (!valid) {
			UiUtils.showWarning(this, "O horário deve estar no formato HH:MM");
			field.requestFocus();
		}
		return valid;
	}

	// converts "HH:MM" to minutes since midnight, 0 when unparsable
	private static int parseTimeField(JTextField field) {
		int totalMinutes = 0;
		try {
			String text = field.getText();
			int hours = Integer.parseInt(text.substring(0, 2));
			int minutes = Integer.parseInt(text.substring(3, 5));
			// Example: "17:45" gives 17*60 + 45 = 1065. Checked fields have already passed
			// validateTimeField, so the catch normally does not fire.
			totalMinutes = hours * 60 + minutes;
		} catch (Exception e) {
			totalMinutes = 0;
		}
		return totalMinutes;
	}

	public final void windowActivated(WindowEvent event) {
		// OK gets focus only on the first activation. Later reactivations keep whatever focus the
		// user left.
		if (this.firstTime) {
			this.firstTime = false;
			this.okButton.requestFocus();
		}

	}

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
