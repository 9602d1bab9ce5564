/*
 * Builds the options form for an UltimateOscillator, with three period fields, overbought and
 * oversold levels, a two-row list that picks which of the indicator's colors the color picker
 * edits, and a fixed-scale check box. The constructor fills every field from the indicator.
 * isInputValid checks the text, and pushToSettings writes it back to the indicator and notifies
 * the inherited changeListener. In embedded mode only the period fields and the first-rule check
 * box are added, but the other fields are still filled. Selecting a list row runs updateSelection,
 * which loads that row's color into the picker, and each picker action stores the picked color
 * under the same row index.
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

final class BandsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
	private JList list;
	private JTextField shortPeriodField, mediumPeriodField, longPeriodField;
	private JTextField overboughtField, oversoldField;
	private JCheckBox fixedScaleCheck, useFirstRuleCheck;
	
	private UltimateOscillator indicator = null;
	/**
	 * Rows map to color indices by position: row 0 ("Valor") is color 0 and row 1 ("Limite") is
	 * color 1, and both updateSelection and actionPerformed rely on this.
	 */
	private String columnNames[] = { "Valor", "Limite" };

	BandsPanel(UltimateOscillator indicator, boolean isEmbedded) {
		this.indicator = indicator;
		this.settings = indicator;
		this.embedded = isEmbedded;
		
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);
		
		JLabel lblshortPeriod = new JLabel("Período curto");
		JLabel lblmediumPeriod = new JLabel("Período médio");
		JLabel lbllongPeriod = new JLabel("Período longo");
		JLabel lblOverbought = new JLabel("Sobrecompra");
		JLabel lblOversold = new JLabel("Sobrevenda");
		JLabel lblColor = new JLabel("Cores");

		this.shortPeriodField = new JTextField();
		this.mediumPeriodField = new JTextField();
		this.longPeriodField = new JTextField();
		this.overboughtField = new JTextField();
		this.oversoldField = new JTextField();
		
		this.shortPeriodField.addKeyListener(new TextInputFilter(3, false));
		this.mediumPeriodField.addKeyListener(new TextInputFilter(3, false));
		this.longPeriodField.addKeyListener(new TextInputFilter(3, false));
		this.overboughtField.addKeyListener(new TextInputFilter(5, true));
		this.oversoldField.addKeyListener(new TextInputFilter(5, true));
				
		// Only the period fields report keys to this panel, which is a key listener through its
		// base class; the level fields carry only their input filter.
		this.shortPeriodField.addKeyListener(this);
		this.mediumPeriodField.addKeyListener(this);
		this.longPeriodField.addKeyListener(this);

		this.fixedScaleCheck = new JCheckBox("Escala fixa (0 a 100)");
		this.fixedScaleCheck.setOpaque(false);
		this.fixedScaleCheck.addActionListener(this);

		this.useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		this.useFirstRuleCheck.setOpaque(false);
		this.useFirstRuleCheck.setVisible(false);

		this.list = new JList<String>();
		this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.list.setModel(new DefaultListModel<String>());
		this.list.setBounds(0, 0, 120, 34);
		this.list.addListSelectionListener(this);
		
		DefaultListModel listModel = (DefaultListModel) this.list.getModel();
		for (int _t = 0; _t < this.columnNames.length; _t++) {
			listModel.addElement(this.columnNames[_t]);
		}
		
		JScrollPane scrollPane = new JScrollPane(this.list);

		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		lblshortPeriod.setBounds(10, 15, 120, 14);
		this.shortPeriodField.setBounds(10, 30, 120, 20);
		lblmediumPeriod.setBounds(142, 15, 120, 14);
		this.mediumPeriodField.setBounds(142, 30, 120, 20);
		
		lbllongPeriod.setBounds(10, 60, 120, 14);
		this.longPeriodField.setBounds(10, 75, 120, 20);
		
		lblOverbought.setBounds(10, 105, 120, 14);
		this.overboughtField.setBounds(10, 120, 120, 20);
		lblOversold.setBounds(142, 105, 120, 14);
		this.oversoldField.setBounds(142, 120, 120, 20);

		lblColor.setBounds(10, 150, 100, 14);
		// The scroll pane takes the list's own size, 120 by 34, set above.
		scrollPane.setBounds(10, 165, this.list.getWidth(), this.list.getHeight());
		this.colorButton.setBounds(142, 165, 120, 21);
		this.fixedScaleCheck.setBounds(6, 250, 140, 17);
		// A y of 107 is the overbought row's position, which is free only when embedded, because
		// that row is then not added.
		this.useFirstRuleCheck.setBounds(6, 107, 250, 17);
		
		this.add(lblshortPeriod);
		this.add(this.shortPeriodField);
		this.add(lblmediumPeriod);
		this.add(this.mediumPeriodField);
		this.add(lbllongPeriod);
		this.add(this.longPeriodField);
		
		if(!this.embedded) {		
			this.add(lblOverbought);
			this.add(this.overboughtField);
			this.add(lblOversold);
			this.add(this.oversoldField);
			this.add(lblColor);
			this.add(scrollPane);
			this.add(this.colorButton);
			this.layoutLineOptions(207);
			this.add(this.fixedScaleCheck);
		}

		this.add(this.useFirstRuleCheck);

		// Fields are filled even when they are not added, so in embedded mode validation and
		// pushToSettings read the indicator's current levels back unchanged.
		this.shortPeriodField.setText(Integer.toString(this.indicator.shortPeriod));
		this.mediumPeriodField.setText(Integer.toString(this.indicator.mediumPeriod));
		this.longPeriodField.setText(Integer.toString(this.indicator.longPeriod));
		// String.format follows the default locale, so the levels may appear with a comma, e.g.
		// 70,00; parsing later turns ',' into '.' so either form is accepted.
		this.overboughtField.setText(String.format("%1.2f", this.indicator.upperLevel));
		this.oversoldField.setText(String.format("%1.2f", this.indicator.lowerLevel));
		this.fixedScaleCheck.setSelected(this.indicator.isEnabled());
		this.useFirstRuleCheck.setSelected(this.indicator.isLocked());
		
		// Selecting row 0 fires valueChanged through the listener added above, which runs
		// updateSelection and shows color 0 in the picker, so no explicit call is needed here.
		this.list.setSelectedIndex(0);
		
		if(!this.embedded) {
			this.useFirstRuleCheck.setVisible(false);
		}
	}

	@Override
	final ChartSeries getSettings() {
		return this.indicator;
	}

	@Override
	final boolean isInputValid() {
		// Checks run in field order and stop at the first failure. Each parse failure found here
		// records its message and field in the inherited msg and textField.
		if(!this.requireField(this.shortPeriodField, "período curto"))
			return false;

		if(!this.requireField(this.mediumPeriodField, "período médio"))
			return false;

		if(!this.requireField(this.longPeriodField, "período longo"))
			return false;
		
		if(!this.validateField(this.overboughtField, "nível de sobrecompra", "o", -1))
			return false;
		
		if(!this.validateField(this.oversoldField, "nível de sobrevenda", "o", -1))
			return false;
		
		float _overbought = 0f, _oversold = 0f;
		
		try {
			_overbought = Float.parseFloat(this.overboughtField.getText().replace(',', '.'));
		} catch (Exception _e) {
			msg = "O nível de sobrecompra é inválido.";
			textField = this.overboughtField;
			return false;
		}
		
		try {
			_oversold = Float.parseFloat(this.oversoldField.getText().replace(',', '.'));
		} catch (Exception _e) {
			msg = "O nível de sobreVenda é inválido.";
			textField = this.oversoldField;
			return false;
		}
		
		// Equal levels pass and only an overbought level below the oversold one fails, e.g. 20
		// against 80 is rejected while 80 against 20 passes.
		if(_overbought < _oversold) {
			msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
			textField = this.overboughtField;
			return false;
		}

		return true;
	}

	@Override
	final void pushToSettings() {
		// Base settings are pushed first. If any parse below throws, the values already assigned
		// stay, the later ones are skipped, and the empty catch means no change event is sent.
		try {
			super.pushToSettings();

			this.indicator.shortPeriod = Integer.parseInt(this.shortPeriodField.getText());
			this.indicator.mediumPeriod = Integer.parseInt(this.mediumPeriodField.getText());
			this.indicator.longPeriod = Integer.parseInt(this.longPeriodField.getText());
			this.indicator.upperLevel = Float.parseFloat(this.overboughtField.getText().replace(",", "."));
			this.indicator.lowerLevel = Float.parseFloat(this.oversoldField.getText().replace(",", "."));
			this.indicator.setEnabled(this.fixedScaleCheck.isSelected());
			// The lock is cleared first, so it stays false unless the embedded branch below sets
			// it from the visible check box.
			this.indicator.setLocked(false);

			// Determina se o indicador deve utilizar a configuração de exibição
			// da primeira regra
			if(this.embedded && this.useFirstRuleCheck.isVisible())
				this.indicator.setLocked(this.useFirstRuleCheck.isSelected());

			if(this.changeListener != null)
				this.changeListener.stateChanged(new ChangeEvent(this.indicator));
		} catch (Exception _e) {
		}
	}

	@Override
	final void updateSelection() {
		// The selected list row is used directly as the color index.
		this.colorButton.setColor(this.indicator.getColor(this.list.getSelectedIndex()));		
	}

	@Override
	public final void actionPerformed(ActionEvent _e) {
		// A picker action stores the color under the selected row, while toggling the fixed-scale
		// box pushes all settings at once and notifies listeners.
		if (_e.getSource().equals(this.colorButton))
			this.indicator.putColor(this.list.getSelectedIndex(), this.colorButton.color, true);
		else if(_e.getSource().equals(this.fixedScaleCheck))
			this.pushToSettings();
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if (e.getSource().equals(this.list))
			this.updateSelection();
	}
}
