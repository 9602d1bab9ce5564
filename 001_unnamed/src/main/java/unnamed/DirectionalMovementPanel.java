/*
 * Builds a fixed-position Swing panel that edits an AdxIndicator's periods, average, momentum,
 * limit, DI display and per-line colours. The constructor picks which controls to add from
 * settings.variant and the embedded flag, then fills them from the settings object. isInputValid
 * checks the text fields; pushToSettings parses them back into the settings and notifies
 * changeListener when one is set. Selecting a line in the list shows that line's colour on the
 * colour button, and picking a colour writes it to the matching colour slot. Variant 0 maps list
 * positions straight to slots; any other variant maps its two rows to slots 4 and 3.
 */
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
 * Exibe as opções de configuração de variáveis do indicador de Movimento Direcional.
 */
final class DirectionalMovementPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	// controles auxiliares
	private JList levelsList;
	/**
	 * momentumField is added to the panel only when variant is 1, but all four fields are always
	 * created and filled.
	 */
	private JTextField periodsField, averageField, momentumField, limitField;
	private JCheckBox diCheckBox, firstRuleIndicatorCheckBox;
	private JComboBox seriesItemCombo;
	private JLabel seriesItemLabel;

	// configurações do indicador
	private AdxIndicator settings = null;

	/**
	 * Variant 0 lists all four names; other variants list only "Valor" and "Limite", which sit at
	 * positions 0 and 3 here.
	 */
	private String[] levelNames = { "Valor", "DI +", "DI -", "Limite" };

	/**
	 * Instancia a tela de configurações do indicador de Movimento Direcional.
	 * 
	 * @param settings as configurações utilizadas para alimentar a tela
	 */
	DirectionalMovementPanel(AdxIndicator settings, boolean isEmbedded) {
		this.settings = settings;
		// Both the typed field and the superclass field point to the same object; super.settings
		// must be set before createBox reads its labels further down.
		super.settings = settings;
		this.embedded = isEmbedded;
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel periodsLabel = new JLabel("Períodos");
		JLabel averageLabel = new JLabel("Média");
		JLabel momentumLabel = new JLabel("Momentum");
		JLabel limitLabel = new JLabel("Limite");
		JLabel colorsLabel = new JLabel("Cores");

		periodsField = new JTextField();
		averageField = new JTextField();
		momentumField = new JTextField();
		limitField = new JTextField();

		periodsField.addKeyListener(new TextInputFilter(3, false));
		averageField.addKeyListener(new TextInputFilter(3, false));
		momentumField.addKeyListener(new TextInputFilter(3, false));
		limitField.addKeyListener(new TextInputFilter(5, true));
		// Only these three fields get the panel itself as an extra key listener; limitField keeps
		// just its input filter.
		periodsField.addKeyListener(this);
		averageField.addKeyListener(this);
		momentumField.addKeyListener(this);

		diCheckBox = new JCheckBox("Exibir DI+/DI-");
		diCheckBox.setOpaque(false);
		diCheckBox.addActionListener(this);

		seriesItemCombo = createBox(super.settings.getLabels());

		firstRuleIndicatorCheckBox = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleIndicatorCheckBox.setOpaque(false);
		firstRuleIndicatorCheckBox.setVisible(false);

		// configura a lista de linhas
		levelsList = new JList();
		levelsList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		levelsList.setModel(new DefaultListModel());
		levelsList.addListSelectionListener(this);

		DefaultListModel model = (DefaultListModel) levelsList.getModel();

		// The list is 66 px tall for four rows and 34 px for two; the scroll pane copies these
		// bounds later, so they must be set first.
		if (this.settings.variant == 0) {
			levelsList.setBounds(0, 0, 120, 66);

			for (int i = 0; i < levelNames.length; i++)
				model.addElement(levelNames[i]);
		} else {
			levelsList.setBounds(0, 0, 120, 34);
			model.addElement(levelNames[0]);
			model.addElement(levelNames[3]);
		}

		JScrollPane levelsPanel = new JScrollPane(levelsList);

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		periodsLabel.setBounds(10, 15, 120, 14);
		periodsField.setBounds(10, 30, 120, 20);
		averageLabel.setBounds(142, 15, 120, 14);
		averageField.setBounds(142, 30, 120, 20);

		momentumLabel.setBounds(10, 60, 120, 14);
		momentumField.setBounds(10, 75, 120, 20);
		// Limit starts at the same spot as momentum; for variant 1 both are added, so limit is
		// moved to the right column.
		limitLabel.setBounds(10, 60, 120, 14);
		limitField.setBounds(10, 75, 120, 20);

		colorsLabel.setBounds(10, 105, 100, 14);
		levelsPanel.setBounds(10, 120, levelsList.getWidth(), levelsList.getHeight());
		colorButton.setBounds(142, 120, 120, 21);
		diCheckBox.setBounds(6, 243, 120, 17);
		firstRuleIndicatorCheckBox.setBounds(6, 107, 250, 17);

		add(periodsLabel);
		add(periodsField);
		add(averageLabel);
		add(averageField);

		if (this.settings.variant == 1) {
			add(momentumLabel);
			add(momentumField);
			limitLabel.setBounds(142, 60, 120, 14);
			limitField.setBounds(142, 75, 120, 20);
		}

		// When embedded, the limit, colour controls and DI checkbox are never added; embedded
		// variant 0 instead places the series item combo where the limit would be.
		if (!embedded) {
			add(limitLabel);
			add(limitField);
			add(colorsLabel);
			add(levelsPanel);
			add(colorButton);

			if (this.settings.variant == 0) {
				add(diCheckBox);
				layoutLineOptions(197);
			} else {
				layoutLineOptions(165);
			}
		} else if (this.settings.variant == 0) {
			seriesItemLabel = new JLabel("Item (série)");
			seriesItemLabel.setBounds(10, 60, 120, 14);
			seriesItemCombo.setBounds(10, 75, 120, 20);
			
			add(seriesItemLabel);
			add(seriesItemCombo);

			if (this.settings.getSourceIndex() == 0)
				this.settings.setSourceIndex(0);
		}

		add(firstRuleIndicatorCheckBox);

		// The limit is shown with two decimals, for example 25 becomes "25.00" or "25,00"
		// depending on the default locale, which is why parsing swaps commas for dots.
		periodsField.setText(Integer.toString(this.settings.getCount()));
		averageField.setText(Integer.toString(this.settings.smoothing));
		momentumField.setText(Integer.toString(this.settings.smoothPeriod));
		limitField.setText(String.format("%1.2f", this.settings.multiplier));
		diCheckBox.setSelected(this.settings.showBands);
		selectIndex(seriesItemCombo, this.settings.getSourceIndex());
		firstRuleIndicatorCheckBox.setSelected(this.settings.isLocked());
		// Selecting row 0 fires valueChanged, so the colour button starts with the first line's
		// colour.
		levelsList.setSelectedIndex(0);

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
	 * Oculta os controles de item da série e de indicador da primeira regra.
	 */
	@Override
	final void onShow() {
		// The null checks matter because seriesItemLabel exists only for embedded variant 0.
		super.onShow();

		if (seriesItemCombo != null)
			seriesItemCombo.setVisible(false);
		
		if (seriesItemLabel != null)
			seriesItemLabel.setVisible(false);

		if (firstRuleIndicatorCheckBox != null)
			firstRuleIndicatorCheckBox.setVisible(false);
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

		if (!validateField(averageField, "média", "a", 1))
			return false;

		if (this.settings.variant == 1 && !requireField(momentumField, "momentum"))
			return false;

		// The limit only has to parse as a float once commas become dots: "25,00" passes as 25.0,
		// while "abc" stores the message and the failing field in msg and textField.
		try {
			Float.parseFloat(limitField.getText().replace(",", "."));
		} catch (NumberFormatException e) {
			msg = "O limite é inválido.";
			textField = limitField;
			return false;
		}

		return true;
	}

	/**
	 * Altera os valores das variáveis das configurações do indicador com base nas entradas do usuário.
	 */
	@Override
	final void pushToSettings() {
		// If a field fails to parse, the exception is swallowed there: earlier assignments remain
		// and the listener is not notified.
		try {
			super.pushToSettings();

			settings.setCount(Integer.parseInt(periodsField.getText()));
			settings.smoothing = Integer.parseInt(averageField.getText());
			settings.multiplier = Float.parseFloat(limitField.getText().replace(",", "."));
			// The lock is cleared first and set again only when embedded with a visible checkbox,
			// so any other case ends unlocked.
			settings.setLocked(false);

			// Momentum is read only for variant 1 and the DI checkbox only for other variants,
			// matching the controls the constructor added.
			if (settings.variant == 1)
				settings.smoothPeriod = Integer.parseInt(momentumField.getText());
			else
				settings.showBands = diCheckBox.isSelected();

			// The combo is added only for embedded variant 0, and its visibility decides whether
			// the source index is written.
			if (embedded && seriesItemCombo.isVisible()) {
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
	 * Atualiza os componentes da tela com base em uma mudança na seleção da lista de níveis.
	 */
	@Override
	final void updateSelection() {
		int index = levelsList.getSelectedIndex();

		if (index < 0)
			index = 0;

		// For variant 1, list position 0 ("Valor") reads colour slot 4 and position 1 ("Limite")
		// reads slot 3; other positions leave the button unchanged.
		if (settings.variant == 0) {
			colorButton.setColor(settings.getColor(index));
		} else {
			if (index == 0)
				colorButton.setColor(settings.getColor(4));
			else if (index == 1)
				colorButton.setColor(settings.getColor(3));
		}
	}

	/**
	 * Aplica uma reação a um evento da interface gráfica.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The picker was built with this panel as its listener, so its events arrive here and use
		// the same slot mapping as updateSelection.
		if (e.getSource().equals(colorButton)) {
			int index = this.levelsList.getSelectedIndex();
			Color color = colorButton.color;

			if (index < 0)
				index = 0;

			if (settings.variant == 0) {
				settings.putColor(index, color, true);
			} else {
				if (index == 0)
					settings.putColor(4, color, true);
				else if (index == 1)
					settings.putColor(3, color, true);
			}
		} else if (e.getSource().equals(diCheckBox)) {
			// Toggling DI+/DI- applies at once through pushToSettings, with no separate confirm
			// step.
			pushToSettings();
		}
	}

	/**
	 * Aplica uma reação a uma seleção do usuário sobre um item da lista de níveis.
	 */
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		// Only the levels list is registered for selection events, so this check keeps other
		// sources from changing the colour button.
		if (e.getSource().equals(this.levelsList))
			updateSelection();
	}
}
