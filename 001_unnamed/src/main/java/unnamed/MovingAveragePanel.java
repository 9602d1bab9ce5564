package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Exibe as opções de configuração de variáveis do indicador de Média Móvel.
 */
final class MovingAveragePanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	// controles auxiliares
	private JList linesList;
	private JComboBox typeCombo, seriesItemCombo;
	private JTextField periodsField, widthField;
	private JCheckBox centerLineCheckBox, firstRuleIndicatorCheckBox;

	// configurações do indicador
	private AccelerationBandsIndicator settings = null;

	// índices de cor correspondentes a cada item da lista de linhas
	private int[] values = { 1, 2, 3, 0 };
	/**
	 * Keep in the same order and length as values; the selected list position indexes values to
	 * find the colour slot.
	 */
	private String[] lineNames = { "Linha superior", "Linha central", "Linha inferior", "Preenchimento" };

	/**
	 * Instancia a tela de configurações do indicador de Média Móvel.
	 * 
	 * @param settings as configurações utilizadas para alimentar a tela
	 */
	MovingAveragePanel(AccelerationBandsIndicator settings, boolean isEmbedded) {
		this.settings = settings;
		super.settings = settings;
		this.embedded = isEmbedded;
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel typeLabel = new JLabel("Tipo da média móvel");
		JLabel periodsLabel = new JLabel("Períodos");
		JLabel widthLabel = new JLabel("Largura");
		JLabel colorsLabel = new JLabel("Cores");

		typeCombo = createMovingAverageBox();
		seriesItemCombo = createBox(super.settings.getLabels());
		periodsField = new JTextField();
		widthField = new JTextField();

		// Periods accept at most 3 characters and no decimal separator; width accepts 5 characters
		// with a separator.
		periodsField.addKeyListener(new TextInputFilter(3, false));
		widthField.addKeyListener(new TextInputFilter(5, true));
		// The panel itself is registered as a KeyListener, which it inherits, since it is not in
		// the implements list.
		periodsField.addKeyListener(this);
		widthField.addKeyListener(this);

		centerLineCheckBox = new JCheckBox("Exibir linha central");
		centerLineCheckBox.setOpaque(false);
		centerLineCheckBox.addActionListener(this);

		firstRuleIndicatorCheckBox = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleIndicatorCheckBox.setOpaque(false);
		// Starts hidden. applySettings reads its state only while it is visible, so otherwise the
		// lock is always cleared.
		firstRuleIndicatorCheckBox.setVisible(false);

		// configura a lista de linhas
		linesList = new JList();
		linesList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		linesList.setModel(new DefaultListModel());
		linesList.addListSelectionListener(this);
		linesList.setBounds(0, 0, 120, 66);

		DefaultListModel model = (DefaultListModel) linesList.getModel();

		for (int i = 0; i < lineNames.length; i++)
			model.addElement(lineNames[i]);

		JScrollPane linesPanel = new JScrollPane(linesList);

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		typeLabel.setBounds(10, 15, 120, 14);
		typeCombo.setBounds(10, 30, 120, 20);
		periodsLabel.setBounds(10, 60, 50, 14);
		periodsField.setBounds(10, 75, 120, 20);
		widthLabel.setBounds(142, 60, 120, 14);
		widthField.setBounds(142, 75, 120, 20);
		colorsLabel.setBounds(10, 105, 100, 14);
		// Reads the list bounds set above, so the list's setBounds must come first or the scroll
		// pane gets a zero size.
		linesPanel.setBounds(10, 120, linesList.getWidth(), linesList.getHeight());
		colorButton.setBounds(142, 120, 120, 21);
		centerLineCheckBox.setBounds(6, 243, 120, 17);
		firstRuleIndicatorCheckBox.setBounds(6, 107, 250, 17);
		
		add(typeLabel);
		add(typeCombo);

		if (embedded) {
			JLabel seriesItemLabel = new JLabel("Item (série)");
			seriesItemLabel.setBounds(142, 15, 120, 14);
			seriesItemCombo.setBounds(142, 30, 120, 20);

			add(seriesItemLabel);
			add(seriesItemCombo);

			if (this.settings.getSourceIndex() == 0)
				this.settings.setSourceIndex(0);
		}

		add(periodsLabel);
		add(periodsField);
		add(widthLabel);
		add(widthField);

		if (!embedded) {
			add(colorsLabel);
			add(linesPanel);
			add(colorButton);
			layoutLineOptions(197);
			add(centerLineCheckBox);
		}

		add(firstRuleIndicatorCheckBox);

		selectMethod(typeCombo, this.settings.maType);
		selectIndex(seriesItemCombo, this.settings.getSourceIndex());
		periodsField.setText(Integer.toString(this.settings.getCount()));
		// The format follows the default locale and may print a comma, for example 1.5 as "1,50".
		// Both validateFields and applySettings turn the comma back into a dot before parsing.
		widthField.setText(String.format("%1.2f", this.settings.multiplier));
		centerLineCheckBox.setSelected(this.settings.showMiddleBand);
		firstRuleIndicatorCheckBox.setSelected(this.settings.isLocked());
		
		// Fires valueChanged, so the colour button starts with slot values[0] = 1, the upper line.
		linesList.setSelectedIndex(0);
		// Added after the stored type is selected, so loading it is not reported as a user action.
		typeCombo.addActionListener(this);

		if (!embedded)
			firstRuleIndicatorCheckBox.setVisible(false);
	}

	/**
	 * Obtém a instância das configurações do indicador inicial vinculada à tela atual.
	 * 
	 * @return a instância das configurações
	 */
	@Override
	final ChartSeries getSettings() {
		return settings;
	}

	/**
	 * Verifica se o conteúdo de todos os campos da tela é válido.
	 * 
	 * @return retorna um valor true se os dados são válidos; caso contrário, false
	 */
	@Override
	final boolean isInputValid() {
		if (!requireField(periodsField, "número de períodos"))
			return false;

		// The positive-width rule is checked separately below, where zero is also rejected.
		if (!validateField(widthField, "largura", "a", Integer.MIN_VALUE))
			return false;

		try {
			Float.parseFloat(widthField.getText().replace(',', '.'));
		} catch (Exception e) {
			msg = "A largura é inválida.";
			textField = widthField;
			return false;
		}

		// "0,00" becomes 0.00 and is refused here.
		if (Float.parseFloat(widthField.getText().replace(',', '.')) <= 0) {
			msg = "A largura não pode ser menor ou igual a 0.";
			textField = widthField;
			return false;
		}

		return true;
	}

	/**
	 * Altera os valores das variáveis das configurações do indicador com base nas entradas do usuário.
	 */
	@Override
	final void pushToSettings() {
		// Assignments run in order. If a parse throws, the earlier ones stay applied and no change
		// event is sent.
		try {
			super.pushToSettings();

			settings.maType = getSelectedMethod(typeCombo);
			settings.setCount(Integer.parseInt(periodsField.getText()));
			settings.multiplier = Float.parseFloat(widthField.getText().replace(",", "."));
			settings.showMiddleBand = centerLineCheckBox.isSelected();
			// The lock is cleared first and restored only from a visible checkbox in embedded
			// mode.
			settings.setLocked(false);

			if (embedded) {
				// The series item combo exists on screen only in embedded mode, so the source
				// index is written only then.
				settings.setSourceIndex(seriesItemCombo.getSelectedIndex());

				if (firstRuleIndicatorCheckBox.isVisible())
					settings.setLocked(firstRuleIndicatorCheckBox.isSelected());
			}

			if (changeListener == null)
				return;

			changeListener.stateChanged(new ChangeEvent(this.settings));
		} catch (Exception e) {
		}
	}

	/**
	 * Atualiza os componentes da tela com base em uma mudança na seleção da lista de linhas.
	 */
	@Override
	final void updateSelection() {
		// Maps the list position to a colour slot. For example, "Linha central" at position 1
		// reads colour 2. A cleared selection leaves the button as it is.
		if (this.linesList.getSelectedIndex() >= 0)
			colorButton.setColor(settings.getColor(values[this.linesList.getSelectedIndex()]));
	}

	/**
	 * Aplica uma reação a um evento da interface gráfica.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(colorButton) && this.linesList.getSelectedIndex() >= 0) {
			settings.putColor(values[this.linesList.getSelectedIndex()], this.colorButton.color, true);
		} else if (e.getSource().equals(centerLineCheckBox) || e.getSource().equals(typeCombo)) {
			// Toggling the centre line or picking a type applies at once, so the chart updates
			// without a confirm step.
			pushToSettings();
		}
	}

	/**
	 * Aplica uma reação a uma seleção do usuário sobre um item da lista de linhas.
	 */
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if (e.getSource().equals(this.linesList)) {
			updateSelection();
		} else if (e.getSource().equals(this.typeCombo)) {
			pushToSettings();
		}
	}
}
