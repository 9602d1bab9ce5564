/*
 * Edits DeMarkerIndicator settings: period count, moving-average type, overbought and oversold
 * levels, two colors and a lock flag. The constructor fills the controls from settings,
 * isInputValid checks the fields and their order, and pushToSettings parses them back and notifies
 * changeListener. A two-row list chooses which color the single picker shows and edits, and its
 * row index is used directly as the settings color index. When embedded, only the period and
 * average-type controls and the lock checkbox are added.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class LevelsPanel extends IndicatorOptionsPanel
	implements ActionListener, ListSelectionListener {
	private JList levelsList;
	private JComboBox maTypeCombo;
	private JTextField periodsField, overboughtField, oversoldField;
	private JCheckBox firstRuleCheck;
	private DeMarkerIndicator settings = null;
	/**
	 * Entry order matters because each label's list index is the color slot read by
	 * updateSelection and written by actionPerformed.
	 */
	private String[] listLabels = { "Valor", "Limite" };
	
	LevelsPanel(DeMarkerIndicator settings, boolean embedded) {
		this.settings = settings;
		super.settings = settings;
		this.embedded = embedded;
		setLayout(null);

		final int lf = 10, tf1 = 15, tf2 = 30, lt = 60, tt = 75;
		final int sep = 132, tt2 = 120;		
		setOpaque(false);
		setBounds(7, 7, 280, 300);

		final JLabel periodsLabel = new JLabel("Períodos");
		final JLabel maTypeLabel = new JLabel("Tipo da média móvel");
		final JLabel overboughtLabel = new JLabel("Sobrecompra");
		final JLabel oversoldLabel = new JLabel("Sobrevenda");
		final JLabel colorsLabel = new JLabel("Cores");

		maTypeCombo = createMovingAverageBox();
		periodsField = new JTextField();
		overboughtField = new JTextField();
		oversoldField = new JTextField();
		periodsField.addKeyListener(new TextInputFilter(3, false));
		overboughtField.addKeyListener(new TextInputFilter(5, true));
		oversoldField.addKeyListener(new TextInputFilter(5, true));
		periodsField.addKeyListener(this);
		firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheck.setOpaque(false);
		firstRuleCheck.setVisible(false);
		
		levelsList = new JList();
		levelsList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		levelsList.setModel(new DefaultListModel());
		// The scroll pane later copies this 120 by 34 size from the list, so these bounds must be
		// set before that call or the pane gets zero size.
		levelsList.setBounds(0, 0, 120, 34);
		levelsList.addListSelectionListener(this);

		DefaultListModel listModel = (DefaultListModel) levelsList.getModel();

		for (int i = 0; i < listLabels.length; i++)
			listModel.addElement(listLabels[i]);

		JScrollPane scrollPane = new JScrollPane(levelsList);

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		periodsLabel.setBounds(lf, tf1, 120, 14);
		periodsField.setBounds(lf, tf2, 120, 20);

		maTypeLabel.setBounds(lf + sep, tf1, 120, 14);
		maTypeCombo.setBounds(lf + sep, tf2, 120, 20);

		overboughtLabel.setBounds(lf, lt, 120, 14);
		overboughtField.setBounds(lf, tt, 120, 20);

		oversoldLabel.setBounds(lf + sep, lt, 120, 14);
		oversoldField.setBounds(lf + sep, tt, 120, 20);

		colorsLabel.setBounds(lf, lt + 45, 100, 14);
		scrollPane.setBounds(lf, tt2, levelsList.getWidth(), levelsList.getHeight());

		colorButton.setBounds(lf + sep, tt2, 120, 21);
		firstRuleCheck.setBounds(lf - 4, tt - 13, 250, 17);

		add(periodsLabel);
		add(periodsField);
		add(maTypeLabel);
		add(maTypeCombo);

		if (!embedded) {
			add(overboughtLabel);
			add(overboughtField);
			add(oversoldLabel);
			add(oversoldField);
			add(colorsLabel);
			add(scrollPane);
			add(colorButton);

			// Line options start at y 165, under the color row at y 120.
			layoutLineOptions(tt2 + 45);
		}
		add(firstRuleCheck);

		periodsField.setText(Integer.toString(settings.getCount()));
		// String.format uses the default locale, so a level of 70 may show as "70,00". For that
		// reason both parsers turn the comma into a dot before parsing.
		overboughtField.setText(String.format("%1.2f", settings.upperLevel));
		oversoldField.setText(String.format("%1.2f", settings.lowerLevel));
		selectMethod(maTypeCombo, settings.maType);
		firstRuleCheck.setSelected(settings.isLocked());
		// Selecting row 0 fires valueChanged, which loads color 0 into the picker. With no
		// selection, getSelectedIndex would be -1.
		levelsList.setSelectedIndex(0);
		
		if (!embedded) {
			firstRuleCheck.setVisible(false);
		}		
	}	
	
	@Override
	ChartSeries getSettings() {
		return settings;	
	}
	
	/**
	 * Valida os campos e determina se as informações estão corretas.
	 * @return Será <i>true</i> caso os dados estejam corretos, caso contrário será <i>false</i>.
	 */
	@Override
	boolean isInputValid() {		
		if (!requireField(periodsField, "número de períodos"))
			return false;
		if (!validateField(overboughtField, "nível de sobrecompra", "o", -1))
			return false;
		if (!validateField(oversoldField, "nível de sobrevenda", "o", -1))
			return false;
		// The parse repeats the comma-to-dot conversion, so "80,5" reads as 80.5.
		float overbought;
		try {
			overbought = Float.parseFloat(overboughtField.getText().replace(',', '.'));
		}
		catch (Exception e) {
			msg = "O nível de sobrecompra é inválido.";
			textField = overboughtField;
			return false;
		}
		float oversold;		
		try {
			oversold = Float.parseFloat(oversoldField.getText().replace(',', '.'));
		}
		catch (Exception e) {
			msg = "O nível de sobreVenda é inválido.";
			textField = oversoldField;
			return false;
		}
		// Equal levels pass. Only overbought strictly below oversold fails: for example, 20 and 80
		// give 20 < 80, and textField then points at the overbought field.
		if (overbought < oversold) {
			msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
			textField = overboughtField;
			return false;
		}
		return true;
	}

	/**
	 * Transfere os dados informado nos campos para o objeto que guarda as configurações do indicador.
	 */
	@Override
	void pushToSettings() {
		// A parse failure stops the transfer and is swallowed, leaving later settings unchanged
		// and sending no change event. For example, an empty periods field leaves the levels and
		// average type as they were.
		try {
			super.pushToSettings();
			settings.setCount(Integer.parseInt(periodsField.getText()));
			settings.upperLevel = Float.parseFloat(overboughtField.getText().replace(",", "."));
			settings.lowerLevel = Float.parseFloat(oversoldField.getText().replace(",", "."));
			settings.maType = getSelectedMethod(maTypeCombo);
			// The lock is cleared first. It is set from the checkbox only when the panel is
			// embedded and the checkbox is visible.
			settings.setLocked(false);

			if (embedded) {
				if (firstRuleCheck.isVisible()) {
					settings.setLocked(firstRuleCheck.isSelected());
				}				
			}
			if (changeListener == null)
				return;
			changeListener.stateChanged(new ChangeEvent(settings));
		}
		catch (Exception e) { 			
		}		
	}

	@Override
	void updateSelection() {
		// Shows the color at the selected row: 0 for "Valor", 1 for "Limite".
		colorButton.setColor(settings.getColor(levelsList.getSelectedIndex()));
	}	

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(colorButton)) {
			settings.putColor(levelsList.getSelectedIndex(), colorButton.color, true);
		}
	}

	/**
	 * Runs on each selection change, so the picker shows the chosen row's color before it is
	 * edited.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource().equals(levelsList)) {
			updateSelection();
		}
	}
}
