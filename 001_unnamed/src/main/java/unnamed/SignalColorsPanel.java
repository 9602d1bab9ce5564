package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Exibe as opções de configuração de variáveis e linhas do indicador cujo sinal é exibido como histograma.
 */
final class SignalColorsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	// controles auxiliares
	private JList colorsList;
	private JCheckBox histogramCheckBox;

	// configurações do indicador
	private FuturesAlgorithm settings = null;

	/**
	 * The list shows the first two names plus the last one, so positions 0 to 2 match colour slots
	 * 0 to 2.
	 */
	private String[] signalNames = { "Compra", "Venda", "Limite" };

	/**
	 * Instancia a tela de configurações do indicador de sinais curvos cuja exibição pode ser alternada com histograma.
	 * 
	 * @param settings as configurações utilizadas para alimentar a tela
	 */
	SignalColorsPanel(FuturesAlgorithm settings, boolean isEmbedded) {
		this.settings = settings;
		super.settings = settings;
		this.embedded = isEmbedded;
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		JLabel colorsLabel = new JLabel("Cores");

		histogramCheckBox = new JCheckBox("Histograma");
		histogramCheckBox.setOpaque(false);
		histogramCheckBox.addActionListener(this);

		// configura a lista de linhas
		colorsList = new JList();
		colorsList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		colorsList.setModel(new DefaultListModel());
		// A height of 50 fits three rows, and the scroll pane copies it.
		colorsList.setBounds(0, 0, 120, 50);
		colorsList.addListSelectionListener(this);

		JScrollPane colorPanel = new JScrollPane(colorsList);

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		histogramCheckBox.setBounds(6, 15, 120, 20);
		colorsLabel.setBounds(10, 45, 100, 14);
		colorPanel.setBounds(10, 60, colorsList.getWidth(), colorsList.getHeight());
		colorButton.setBounds(142, 60, 120, 21);

		// When embedded none of these controls is added, and the panel only keeps the histogram
		// flag.
		if (!embedded) {
			add(histogramCheckBox);
			add(colorsLabel);
			add(colorPanel);
			add(colorButton);
		}

		// Must run before fillColorList, because that call applies the checkbox state back to the
		// settings. Set later, the stored flag would be overwritten with false.
		histogramCheckBox.setSelected(this.settings.isSelected());
		updateLayout(this.settings.isSelected());
		fillColorList();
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
		// There are no text fields, so there is nothing to reject.
		return true;
	}

	/**
	 * Altera os valores das variáveis das configurações do indicador com base nas entradas do usuário.
	 */
	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();

			settings.setSelected(histogramCheckBox.isSelected());

			if (changeListener == null)
				return;

			changeListener.stateChanged(new ChangeEvent(settings));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Atualiza o estado dos componentes da tela com base na seleção do tipo de exibição do indicador.
	 * 
	 * @param isHistogram indica se a série é apresentada como histograma
	 */
	private void updateLayout(boolean isHistogram) {
		if (!embedded) {
			if (isHistogram) {
				// The two layouts are exclusive: one gets position 120 and the other -1.
				layoutLineOptions(-1);
				layoutBarOptions(120);
			} else {
				layoutLineOptions(120);
				layoutBarOptions(-1);
			}
		}
	}

	/**
	 * Preenche a lista de cores, seleciona o primeiro item e aplica as configurações.
	 */
	private void fillColorList() {
		DefaultListModel model = (DefaultListModel) colorsList.getModel();
		
		// Required because this runs again on every histogram toggle, and without it the items
		// would duplicate.
		model.clear();

		for (int i = 0; i < 2; i++) // linhas 0 e 1
			model.addElement(signalNames[i]);

		// Always the last name, so this stays the third row even if names are added to the array.
		model.addElement(signalNames[signalNames.length - 1]);

		colorsList.setSelectedIndex(0);
		// Also called from the constructor, so a change event fires during construction whenever a
		// listener is already set.
		pushToSettings();
	}

	/**
	 * Atualiza os componentes da tela com base em uma mudança na seleção da lista de linhas.
	 */
	@Override
	final void updateSelection() {
		int index = colorsList.getSelectedIndex();

		if (index < 0)
			index = 0;

		// The list position is used directly as the colour slot.
		colorButton.setColor(settings.getColor(index));
	}

	/**
	 * Aplica uma reação a um evento da interface gráfica.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(this.colorButton)) {
			int index = colorsList.getSelectedIndex();
			Color color = colorButton.color;

			if (index < 0)
				index = 0;

			settings.putColor(index, color, true);
		} else if (e.getSource().equals(histogramCheckBox)) {
			updateLayout(histogramCheckBox.isSelected());
			// fillColorList ends in applySettings, so the toggle is saved and reported without a
			// separate call.
			fillColorList();
		}
	}

	/**
	 * Aplica uma reação a uma seleção do usuário sobre um item da lista de cores.
	 */
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if (e.getSource().equals(this.colorsList))
			updateSelection();
	}
}
