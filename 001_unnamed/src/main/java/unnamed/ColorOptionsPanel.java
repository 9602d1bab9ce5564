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
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Opções de ADVANCE/DECLINE.
 */
final class ColorOptionsPanel extends IndicatorOptionsPanel implements
	ActionListener, ListSelectionListener {
	/**
	 * Caixa de seleção de índice,setor,subsetor ou segmento.
	 */
	private JComboBox indexBox;
	/**
	 * Seleção do tipo de cálculo.
	 */
	private JCheckBox histogramBox;
	/**
	 * Lista das cores. Contém valores HIGH, LOW e RANGE.
	 */
	private JList colorList;
	/**
	 * Indicador.
	 */
	private AdvanceDeclineIndicator2 config = null;
	/**
	 * Controle para inicialização.
	 */
	private boolean initialized = false;
	/**
	 * Label dos campos.
	 */
	private String[] optionLabels = { "Valor", "Alta", "Baixa", "Limite", };

	/**
	 * Construtor default.
	 * 
	 * @param settings
	 *            Config do objeto.
	 * @param embedded
	 *            Flag, verdadeiro se o dialog onde todos os painéis estão
	 *            inseridos não deve ter seus controles de estilo de linha etc.
	 *            mostrados.
	 */
	ColorOptionsPanel(final AdvanceDeclineIndicator2 settings,
		final boolean embedded) {
		super();
		this.config = settings;
		this.settings = settings;
		this.embedded = embedded;

		// Inicializa objetos.
		this.setLayout(null);
		this.setOpaque(false);

		// Largura e altura do painel.
		this.setBounds(7, 7, 280, 300);

		final JLabel labelAsset, labelColor;
		labelAsset = new JLabel("Índice, setor, subsetor ou segmento");
		labelColor = new JLabel("Cores");

		// Box de valores
		indexBox = new JComboBox();
		indexBox.setMaximumRowCount(20);

		histogramBox = new JCheckBox("Histograma");
		histogramBox.setOpaque(false);
		histogramBox.addActionListener(this);

		colorList = new JList();
		colorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		colorList.setModel(new DefaultListModel());
		colorList.setBounds(0, 0, 120, 50);
		colorList.addListSelectionListener(this);
		final JScrollPane scrollPane = new JScrollPane(colorList);

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		labelAsset.setBounds(10, 15, 252, 14);
		indexBox.setBounds(10, 30, 252, 20);
		histogramBox.setBounds(6, 58, 120, 20);
		labelColor.setBounds(10, 85, 100, 14);
		// The scroll pane takes the list's 120 by 50 size.
		scrollPane.setBounds(10, 100, colorList.getWidth(), colorList
			.getHeight());
		colorButton.setBounds(142, 100, 120, 21);

		this.add(labelAsset);
		this.add(indexBox);
		// In embedded mode only the index box is added. The other controls exist but stay off the
		// panel, and layoutForHistogram skips the line and bar controls.
		if (!embedded) {
			this.add(histogramBox);
			this.add(labelColor);
			this.add(scrollPane);
			this.add(colorButton);
		}

		// The index box is filled before the list model is built, so the pushToSettings inside
		// updateListModel can read a selection. The index listener is attached afterwards so that
		// the fill does not trigger it.
		this.refresh();
		this.histogramBox.setSelected(config.isSelected());
		layoutForHistogram(config.isSelected());
		updateListModel();
		this.indexBox.addActionListener(this);
	}

	/**
	 * @return Retorna o indicador deste painel.
	 */
	@Override
	final ChartSeries getSettings() {
		return config;
	}

	/**
	 * Atualiza a caixa de texto com as informações do catálogo.
	 */
	@Override
	final void refresh() {
		if (!initialized) {
			// fillIndexBox appends, so it runs only while the box is empty. initialized stays
			// false until the catalog yields items, which lets a later refresh retry.
			IndicatorOptionsPanel.fillIndexBox(indexBox, config.symbol);
			if (indexBox.getItemCount() > 0) {
				initialized = true;
			}
		}
	}

	/**
	 * Verifica se os dados nas caixas de texto são válidos.
	 * 
	 * @return Retorna false se houver problema na validação dos textbox.
	 */
	@Override
	final boolean isInputValid() {
		// The index is -1 when the stored symbol was not found or the list is empty.
		if (indexBox.getSelectedIndex() < 0) {
			msg = "É necessário selecionar um índice, setor, subsetor ou segmento.";
			return false;
		}
		return true;
	}

	/**
	 * Atualiza o modelo com os dados nas caixas de texto. A função do método é
	 * fazer o set dos novos valores digitados sem validar as caixas de texto.
	 */
	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();
			// With no selected index this throws. The catch ends the update without storing the
			// histogram flag or notifying the listener.
			final Asset index = (Asset) indexBox.getSelectedItem();
			config.symbol = index.code;
			config.setSelected(histogramBox.isSelected());
			if (changeListener == null) {
				return;
			}
			changeListener.stateChanged(new ChangeEvent(config));
		} catch (final Exception e) {
		}
	}

	/**
	 * Atualiza o conteúdo da caixa de texto com as opções de cores.
	 */
	@SuppressWarnings("unchecked")
	private void updateListModel() {
		final DefaultListModel model;
		model = (DefaultListModel) colorList.getModel();
		model.clear();

		// With the histogram on, the rows are Alta and Baixa; with it off, Valor. Limite is always
		// last. Row positions map to color slots in updateSelection and actionPerformed.
		if (histogramBox.isSelected()) {
			for (int i = 1; i < 3; i++) {
				model.addElement(optionLabels[i]);
			}
		} else {
			model.addElement(optionLabels[0]);
		}
		// Inclui o range.
		model.addElement(optionLabels[optionLabels.length - 1]);

		// Selecting row 0 fires valueChanged, which refreshes the color button for the new rows.
		colorList.setSelectedIndex(0);
		this.pushToSettings();
	}

	/**
	 * Ajusta o layout quando o histograma é selecionado.
	 * 
	 * @param histogram
	 *            A seleção.
	 */
	private void layoutForHistogram(final boolean histogram) {
		if (!embedded) {
			if (histogram) {
				layoutLineOptions(-1);
				layoutBarOptions(160);
			} else {
				layoutLineOptions(160);
				layoutBarOptions(-1);
			}
		}
	}

	/**
	 * Atualiza o botão de cores.
	 */
	@Override
	final void updateSelection() {
		// Color slots follow the optionLabels index: 0 value, 1 high, 2 low, 3 range. No selection
		// is treated as row 0.
		int index = colorList.getSelectedIndex();
		if (index < 0) {
			index = 0;
		}
		if (!histogramBox.isSelected()) {
			// 0. Value
			// 1. Range
			if (index == 0) {
				colorButton.setColor(config.getColor(0));
			} else if (index == 1) {
				colorButton.setColor(config.getColor(3));
			}
		} else {
			// 0. High
			// 1. Low
			// 2. Range
			if (index == 0) {
				colorButton.setColor(config.getColor(1));
			} else if (index == 1) {
				colorButton.setColor(config.getColor(2));
			} else if (index == 2) {
				colorButton.setColor(config.getColor(3));
			}
		}
	}

	/**
	 * Trata os eventos.
	 * 
	 * @param e
	 *            Evento do botão de cores ou das caixas de índice ou
	 *            histograma.
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// The picked color goes to the same slot that updateSelection reads for that row.
		if (e.getSource().equals(colorButton)) {
			int index = colorList.getSelectedIndex();
			if (index < 0) {
				index = 0;
			}
			final Color color = colorButton.color;

			if (!histogramBox.isSelected()) {
				// 0. Value
				// 1. Range
				if (index == 0) {
					config.putColor(0, color, true);
				} else if (index == 1) {
					config.putColor(3, color, true);
				}
			} else {
				// 0. High
				// 1. Low
				// 2. Range
				if (index == 0) {
					config.putColor(1, color, true);
				} else if (index == 1) {
					config.putColor(2, color, true);
				} else if (index == 2) {
					config.putColor(3, color, true);
				}
			}
		} else if (e.getSource().equals(indexBox)) {
			// This blocks pushes until the box has been filled from the catalog.
			if (initialized) {
				this.pushToSettings();
			}
		} else if (e.getSource().equals(histogramBox)) {
			layoutForHistogram(histogramBox.isSelected());
			updateListModel();
		}
	}

	/**
	 * Trata a seleção de um item na lista colorList.
	 * 
	 * @param e
	 *            Evento.
	 */
	@Override
	public final void valueChanged(final ListSelectionEvent e) {
		if (e.getSource().equals(colorList)) {
			updateSelection();
		}
	}
}
