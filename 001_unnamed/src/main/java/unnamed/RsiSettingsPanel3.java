/*
 * Edits an ImiIndicator's period count, upper and lower levels, fixed 0 to 100 scale choice and
 * two colors in a fixed-layout Swing panel. The constructor fills the controls from the indicator,
 * and isInputValid checks the count and both levels. pushToSettings writes the values back and
 * notifies changeListener. colorList chooses which color colorButton shows and stores: Valor at
 * index 0 or Limite at 1. The embedded panel shows only the period field; the levels, colors and
 * scale box appear only in the standalone panel.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class RsiSettingsPanel3 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private ImiIndicator indicator = null;
	private JList colorList;
	private JTextField periodField;
	private JTextField overboughtField;
	private JTextField oversoldField;
	private String itemNames[] = {"Valor", "Limite"};
	private JCheckBox fixedScaleCheckBox;
	private JCheckBox firstRuleCheckBox;

	RsiSettingsPanel3(ImiIndicator st, boolean dlg) {
		settings = indicator = st;
		embedded = dlg;

		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);

		JLabel lbPeriodos = new JLabel("Períodos");
		JLabel lbSobrecompra = new JLabel("Sobrecompra");
		JLabel lbSobrevenda = new JLabel("Sobrevenda");
		JLabel lbCores = new JLabel("Cores");

		periodField = new JTextField();
		overboughtField = new JTextField();
		oversoldField = new JTextField();

		periodField.addKeyListener(new TextInputFilter(3, false));
		overboughtField.addKeyListener(new TextInputFilter(5, true));
		oversoldField.addKeyListener(new TextInputFilter(5, true));

		periodField.addKeyListener(this);

		fixedScaleCheckBox = new JCheckBox("Escala fixa (0 a 100)");
		fixedScaleCheckBox.setOpaque(false);
		fixedScaleCheckBox.addActionListener(this);

		firstRuleCheckBox = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheckBox.setOpaque(false);
		firstRuleCheckBox.setVisible(false);

		colorList = new JList();
		colorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		colorList.setModel(new DefaultListModel());
		colorList.setBounds(0, 0, 120, 34);
		colorList.addListSelectionListener(this);

		DefaultListModel dlm = (DefaultListModel)colorList.getModel();

		for (int i = 0; i < itemNames.length; i++) {
			dlm.addElement(itemNames[i]);
		}

		JScrollPane lscroller = new JScrollPane(colorList);

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		lbPeriodos.setBounds(10, 15, 120, 14);
		periodField.setBounds(10, 30, 120, 20);

		lbSobrecompra.setBounds(10, 60, 120, 14);
		overboughtField.setBounds(10, 75, 120, 20);

		lbSobrevenda.setBounds(142, 60, 120, 14);
		oversoldField.setBounds(142, 75, 120, 20);

		lbCores.setBounds(10, 105, 100, 14);
		lscroller.setBounds(10, 120, colorList.getWidth(), colorList.getHeight());
		colorButton.setBounds(142, 120, 120, 21);

		fixedScaleCheckBox.setBounds(6, 210, 140, 17);
		firstRuleCheckBox.setBounds(6, 62, 250, 17);

		add(lbPeriodos);
		add(periodField);

		if (!embedded) {
			add(lbSobrecompra);
			add(overboughtField);
			add(lbSobrevenda);
			add(oversoldField);
			add(lbCores);
			add(lscroller);
			add(colorButton);

			layoutLineOptions(165);

			add(fixedScaleCheckBox);
		}

		add(firstRuleCheckBox);

		periodField.setText(Integer.toString(indicator.getCount()));
		// %1.2f formats with the default locale, so where commas are the decimal sign 70.0 shows
		// as 70,00. The parsers later turn the comma back into a dot.
		overboughtField.setText(String.format("%1.2f", indicator.upperLevel));
		oversoldField.setText(String.format("%1.2f", indicator.lowerLevel));
		fixedScaleCheckBox.setSelected(indicator.isEnabled());
		firstRuleCheckBox.setSelected(indicator.isLocked());

		// Selecting Valor fires valueChanged, which loads color 0. updateSelection and
		// actionPerformed pass the selected index without clamping, so they rely on a row being
		// selected.
		colorList.setSelectedIndex(0);

		if (!embedded) {
			firstRuleCheckBox.setVisible(false);
		}
	}

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	@Override
	final boolean isInputValid() {
		if (!requireField(periodField, "número de períodos")) {
			return false;
		}

		if (!validateField(overboughtField, "nível de sobrecompra", "o", -1)) {
			return false;
		}

		if (!validateField(oversoldField, "nível de sobrevenda", "o", -1)) {
			return false;
		}

		// The comma-to-dot replacement reads both 30,5 and 30.5 as 30.5.
		float escOverbought = 0.0f;

		try {
			escOverbought = Float.parseFloat(overboughtField.getText().replace(',', '.'));
		} catch (Exception ex) {
			msg = "O nível de sobrecompra é inválido.";
			textField = overboughtField;
			return false;
		}

		float escOversold = 0.0f;

		try {
			escOversold = Float.parseFloat(oversoldField.getText().replace(',', '.'));
		} catch (Exception ex) {
			msg = "O nível de sobreVenda é inválido.";
			textField = oversoldField;
			return false;
		}

		// Equal levels pass. For example, overbought 70 with oversold 30 passes, while 30 with 70
		// is rejected and reported against the overbought field.
		if (escOverbought < escOversold) {
			msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
			textField = overboughtField;
			return false;
		}

		return true;
	}

	@Override
	final void pushToSettings() {

		try {
			super.pushToSettings();

			// Any parse failure skips the remaining assignments and the notification, since the
			// exception is caught and dropped.
			indicator.setCount(Integer.parseInt(periodField.getText()));
			indicator.upperLevel = Float.parseFloat(overboughtField.getText().replace(",", "."));
			indicator.lowerLevel = Float.parseFloat(oversoldField.getText().replace(",", "."));
			// setEnabled carries the state of the fixed-scale check box.
			indicator.setEnabled(fixedScaleCheckBox.isSelected());
			// The lock is cleared unless the embedded panel shows the first-rule box and it is
			// ticked.
			indicator.setLocked(false);

			if (embedded && firstRuleCheckBox.isVisible()) {
				indicator.setLocked(firstRuleCheckBox.isSelected());
			}

			if (changeListener != null) {
				changeListener.stateChanged(new ChangeEvent(indicator));
			}
		} catch (Exception ignore) {
		}
	}

	@Override
	final void updateSelection() {
		colorButton.setColor(indicator.getColor(colorList.getSelectedIndex()));
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(colorButton)) {
			indicator.putColor(colorList.getSelectedIndex(), colorButton.color, true);
		} else if (e.getSource().equals(fixedScaleCheckBox)) {
			pushToSettings();
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if (e.getSource().equals(colorList)) {
			updateSelection();
		}
	}
}
