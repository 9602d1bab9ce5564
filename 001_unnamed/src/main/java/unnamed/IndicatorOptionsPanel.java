package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

/**
 * Superclasse para os painéis de opções de indicadores.
 */
abstract class IndicatorOptionsPanel extends JPanel implements KeyListener {
	/**
	 * Mensagem de erro.
	 */
	protected String msg = null;
	/**
	 * Campo com erro.
	 */
	protected JTextField textField = null;
	/**
	 * Componente dono deste painel.
	 */
	protected Component owner = null;
	/**
	 * Botão de cores.
	 */
	protected ColorPickerPanel colorButton = null;
	/**
	 * Listener para mudanças nas opções.
	 */
	protected ChangeListener changeListener = null;
	/**
	 * Caixa de estilos de linha.
	 */
	protected JComboBox lineStyleBox;
	/**
	 * Caixa de espessuras da linha.
	 */
	protected JComboBox lineWidthBox;
	/**
	 * Caixa de espessuras da barra (não é útil para todos os indicadores).
	 */
	private JComboBox barWidthBox;
	/**
	 * Caixa de espessuras do ponto.
	 */
	private JComboBox pointWidthBox;
	/**
	 * Caixa de texto descritivo do estilo de linha.
	 */
	protected JLabel lineStyleLabel = null;
	/**
	 * Caixa de texto descritivo da espessura de linha.
	 */
	protected JLabel lineWidthLabel = null;
	/**
	 * Caixa de texto descritivo da espessura da barra.
	 */
	private JLabel barWidthLabel = null;
	/**
	 * Caixa de texto descritivo da espessura do ponto.
	 */
	private JLabel pointWidthLabel = null;
	/**
	 * Indicador manipulado.
	 */
	protected ChartSeries settings = null;
	/**
	 * Flag, verdadeiro se o dialog onde todos os painéis estão inseridos não
	 * deve ter seus controles de estilo de linha etc. mostrados.
	 */
	protected boolean embedded = false;
	/**
	 * Flag, verdadeiro se as opções de linha já foram criadas.
	 */
	private boolean lineOptionsBuilt = false;
	/**
	 * Flag, verdadeiro se as opções de barra já foram criadas.
	 */
	private boolean barOptionsBuilt = false;
	/**
	 * Flag, verdadeiro se as opções de ponto já foram criadas.
	 */
	private boolean pointOptionsBuilt = false;
	/**
	 * Item compartilhado.
	 */
	static Asset sharedItem = null;
	/**
	 * Valores da caixa de índices, carregados dos valores via método estático.
	 */
	private static ArrayList sortedItems = null;

	/**
	 * Atualiza a instance var compartilhada.
	 * 
	 * @param item
	 *            Valor passado.
	 */
	static void setSharedItem(final Asset item) {
		IndicatorOptionsPanel.sharedItem = item;
	}

	/**
	 * Atualiza o owner.
	 * 
	 * @param panel
	 *            Passado.
	 */
	final void setOwner(final Component panel) {
		this.owner = panel;
	}

	/**
	 * Método-callback chamado quando este painel é mostrado ao usuário.
	 */
	void onShow() {
	}

	/**
	 * Método-callback chamado quando este painel é escondido do usuário.
	 */
	void onHide() {
	}

	/**
	 * Inicializa a combo com as opções de séries de preço a serem utilizadas
	 * nos cálculos dos indicadores.
	 * 
	 * @param combo
	 *            A caixa.
	 */
	static void fillPriceSourceBox(final JComboBox combo) {
		if (combo != null) {
			// The index is read before clearing so the same position can be reselected after the
			// refill. A previous -1 clears the selection again.
			final int i = combo.getSelectedIndex();
			combo.removeAllItems();

			combo.addItem("Fechamento");
			combo.addItem("Abertura");
			combo.addItem("Máximo");
			combo.addItem("Mínimo");
			combo.addItem("Médio");

			if (i < combo.getItemCount()) {
				combo.setSelectedIndex(i);
			}
		}
	}

	/**
	 * Cria ou posiciona os componentes de definição de cores para LINHA e os
	 * anexa a este painel. Atualiza as propriedades deste painel conforme os
	 * valores de configuração do indicador atual.
	 * 
	 * @param y
	 *            Coordenada y.
	 */
	final void layoutLineOptions(final int y) {
		boolean show = false;
		boolean firstTime = false;
		// A y of -1 hides the line controls instead of placing them. They are only created on the
		// first call with a real y.
		if (y != -1) {
			if (!lineOptionsBuilt) {
				lineStyleLabel = new JLabel("Estilo da linha");
				lineWidthLabel = new JLabel("Espessura da linha");

				lineStyleBox = new JComboBox();
				lineStyleBox.addItem("Normal");
				lineStyleBox.addItem("Pontilhada");
				lineStyleBox.addItem("Tracejada");

				lineWidthBox = new JComboBox();
				lineWidthBox.setMaximumRowCount(10);
				for (int width = 1; width <= 5; width++) {
					lineWidthBox.addItem(String.format("%d", width));
				}

				this.add(lineStyleLabel);
				this.add(lineStyleBox);
				this.add(lineWidthLabel);
				this.add(lineWidthBox);
				firstTime = true;
				lineOptionsBuilt = true;
			}
			// Labels sit at y and boxes 15 pixels below them. The second column starts at x 142.
			lineStyleLabel.setBounds(10, y, 120, 14);
			lineStyleBox.setBounds(10, y + 15, 120, 21);
			lineWidthLabel.setBounds(142, y, 120, 14);
			lineWidthBox.setBounds(142, y + 15, 120, 21);

			show = true;
		}
		if (lineOptionsBuilt) {
			lineStyleLabel.setVisible(show);
			lineWidthLabel.setVisible(show);
			lineStyleBox.setVisible(show);
			lineWidthBox.setVisible(show);
		}

		// Acerta os valores conforme a nova configuração.
		if (settings != null) {
			int index;
			// Stored values are copied into the boxes only when they are first built, so later
			// layout calls keep what the user picked.
			if (firstTime) {

				if (lineStyleBox != null && lineStyleBox.isVisible()) {
					index = settings.getLineStyle();
					if (index >= 0 && index < lineStyleBox.getItemCount()) {
						lineStyleBox.setSelectedIndex(index);
					}
				}
				if (lineWidthBox != null && lineWidthBox.isVisible()) {
					// The stored width is a box index, not the shown number. Index 0 shows "1", so
					// a stored width of 2 selects "3". An out-of-range value leaves the box on its
					// first item.
					index = settings.getLineWidth();
					if (index >= 0 && index < lineWidthBox.getItemCount()) {
						lineWidthBox.setSelectedIndex(index);
					}
				}

			}
		}
		// Repaint dos componentes.
		UiUtils.applyFonts((Container) this);
	}

	/**
	 * Cria ou posiciona os componentes de definição de cores para BARRA e os
	 * anexa a este painel. Atualiza as propriedades deste painel conforme os
	 * valores de configuração do indicador atual.
	 * 
	 * @param y
	 *            Coordenada y.
	 */
	final void layoutBarOptions(final int y) {
		boolean show = false;
		boolean firstTime = false;
		if (y != -1) {
			if (!barOptionsBuilt) {
				barWidthLabel = new JLabel("Espessura da barra");

				barWidthBox = new JComboBox();
				barWidthBox.setMaximumRowCount(10);
				// Three entries, so only stored indices 0 to 2 are selected. Any other value keeps
				// "1".
				for (int width = 1; width <= 3; width++) {
					barWidthBox.addItem(String.format("%d", width));
				}

				this.add(barWidthLabel);
				this.add(barWidthBox);
				firstTime = true;
				barOptionsBuilt = true;
			}
			barWidthLabel.setBounds(10, y, 120, 14);
			barWidthBox.setBounds(10, y + 15, 120, 21);

			show = true;
		}
		if (barOptionsBuilt) {
			barWidthLabel.setVisible(show);
			barWidthBox.setVisible(show);
		}

		// Acerta os valores conforme a nova configuração.
		if (settings != null && firstTime) {
			int index;
			if (barWidthBox != null && barWidthBox.isVisible()) {
				// The bar width is read from the point-size setting, the same one pushToSettings
				// writes it to.
				index = settings.getPointSize();
				if (index >= 0 && index < barWidthBox.getItemCount()) {
					barWidthBox.setSelectedIndex(index);
				}
			}
		}
		// Repaint dos componentes.
		UiUtils.applyFonts((Container) this);
	}

	/**
	 * Cria ou posiciona os componentes de definição de cores e precisão e os
	 * anexa a este painel. Atualiza as propriedades deste painel conforme os
	 * valores de configuração do indicador atual.
	 * 
	 * @param y
	 *            Coordenada y.
	 */
	final void layoutPointOptions(final int y) {
		boolean show = false;
		boolean firstTime = false;

		if (y != -1) {
			if (!pointOptionsBuilt) {
				pointWidthLabel = new JLabel("Espessura do ponto");

				pointWidthBox = new JComboBox();
				pointWidthBox.setMaximumRowCount(10);
				for (int width = 1; width <= 5; width++) {
					pointWidthBox.addItem(String.format("%d", width));
				}

				this.add(pointWidthLabel);
				this.add(pointWidthBox);
				firstTime = true;
				pointOptionsBuilt = true;
			}
			pointWidthLabel.setBounds(10, y, 120, 14);
			pointWidthBox.setBounds(10, y + 15, 120, 21);

			show = true;
		}
		if (pointOptionsBuilt) {
			pointWidthLabel.setVisible(show);
			pointWidthBox.setVisible(show);
		}

		// Acerta os valores conforme a nova configuração.
		if (settings != null && firstTime) {
			int index;
			if (pointWidthBox != null && pointWidthBox.isVisible()) {
				// The point width is read from the precision setting, the same one pushToSettings
				// writes it to.
				index = settings.getPrecision();
				if (index >= 0 && index < pointWidthBox.getItemCount()) {
					pointWidthBox.setSelectedIndex(index);
				}
			}
		}
		// Repaint dos componentes.
		UiUtils.applyFonts((Container) this);
	}

	/**
	 * Cria e inicializa um combobox.
	 * 
	 * @param values
	 *            Constantes.
	 * @return Os boxes.
	 */
	static JComboBox createBox(final String[] values) {
		final JComboBox box;

		// Cria com no máximo 20 linhas visíveis.
		box = new JComboBox();
		box.setMaximumRowCount(20);

		// A null or empty array yields an empty box with the 20-row limit.
		if (values != null && values.length > 0) {
			for (int i = 0; i < values.length; i++) {
				box.addItem(values[i]);
			}
			return box;
		}
		return box;
	}

	/**
	 * Seleciona um índice do combo box.
	 * 
	 * @param combo
	 *            Box atual.
	 * @param i
	 *            Valor de indice.
	 */
	static void selectIndex(final JComboBox combo, final int i) {
		if (combo != null && i >= 0 && i < combo.getItemCount()) {
			combo.setSelectedIndex(i);
		}
	}

	/**
	 * Inicializa a combo com a lista de índices, setores, subsetores e
	 * segmentos.
	 * 
	 * @param combo
	 *            A combo box.
	 * @param selected
	 *            Item a ser marcado como selecionado.
	 */
	@SuppressWarnings("unchecked")
	static void fillIndexBox(final JComboBox combo, final String selected) {
		// The list is built once and cached in a static field shared by every panel. Later catalog
		// changes are not picked up.
		if (sortedItems == null) {
			final Hashtable groups = AssetCatalog.getGroups();
			// If the combo already holds items, nothing is built. sortedItems stays null and the
			// next check returns without touching the combo.
			if (combo == null || groups == null || combo.getItemCount() > 0) {
				return;
			}
			sortedItems = new ArrayList();
			String symbol;
			for (final Enumeration e = groups.keys(); e.hasMoreElements(); /**/) {
				symbol = (String) e.nextElement();
				final Asset item = AssetCatalog.getItem(symbol);
				if (item != null) {
					final String text = item.toString();
					// Tipo 4 ou textos de setor, subsetor e segmento.
					if (item.kind == 4
							|| text.startsWith("SETOR:")
							|| text.startsWith("SUBSETOR:")
							|| text.startsWith("SEGMENTO:")) {
						sortedItems.add(item);
					}
				}
			}
			Collections.sort(sortedItems); // Usa o Comparable de Asset.
		}

		if (combo == null || sortedItems == null) {
			return;
		}
		Asset item;
		int index = -1;

		// Every cached item is appended, so callers must pass an empty combo or the entries appear
		// twice.
		for (int i = 0; i < sortedItems.size(); i++) {
			item = (Asset) sortedItems.get(i);
			// A null selected never matches. If several items share the code, the last one wins.
			if (item.code.equals(selected)) {
				index = i;
			}
			combo.addItem(item);
		}
		// When no code matched, index is -1 and the box is left with no selection.
		combo.setSelectedIndex(index);
	}

	/**
	 * Inicializa a combo com os métodos de cálculo da média móvel.
	 * 
	 * @return Os boxes.
	 */
	static JComboBox createMovingAverageBox() {
		final JComboBox box;
		box = new JComboBox();
		box.setMaximumRowCount(20);

		// This order defines the indices used by selectMethod and getSelectedMethod. Inserting or
		// moving an entry requires changing both.
		box.addItem("Aritmética");
		box.addItem("Exponencial");
		box.addItem("Exponencial Dupla");
		box.addItem("Exponencial Tripla");
		box.addItem("Ponderada");
		box.addItem("Triangular");
		box.addItem("Wilder/Smoothed");
		box.addItem("Time Series");
		box.addItem("Adaptiva");
		box.addItem("Variável");
		box.addItem("VIDYA");
		box.addItem("Hull");
		box.addItem("Zero Lag");
		box.addItem("Volume Adjusted");
		box.addItem("Generalized DEMA");
		box.addItem("Tillson (T3)");

		return box;
	}

	/**
	 * Seleciona o método no combo box.
	 * 
	 * @param combo
	 *            Box atual.
	 * @param smooth
	 *            Método para a busca.
	 */
	static void selectMethod(final JComboBox combo,
		final MovingAverageType smooth) {
		// The indices mirror the order in createMovingAverageBox. A type not listed here leaves
		// the current selection unchanged.
		if (smooth == MovingAverageType.Aritmetica) {
			combo.setSelectedIndex(0);
		} else if (smooth == MovingAverageType.Exponencial) {
			combo.setSelectedIndex(1);
		} else if (smooth == MovingAverageType.ExponencialDupla) {
			combo.setSelectedIndex(2);
		} else if (smooth == MovingAverageType.ExponencialTripla) {
			combo.setSelectedIndex(3);
		} else if (smooth == MovingAverageType.Ponderada) {
			combo.setSelectedIndex(4);
		} else if (smooth == MovingAverageType.Triangular) {
			combo.setSelectedIndex(5);
		} else if (smooth == MovingAverageType.Wilder) {
			combo.setSelectedIndex(6);
		} else if (smooth == MovingAverageType.TimeSeries) {
			combo.setSelectedIndex(7);
		} else if (smooth == MovingAverageType.Adaptiva) {
			combo.setSelectedIndex(8);
		} else if (smooth == MovingAverageType.Variavel) {
			combo.setSelectedIndex(9);
		} else if (smooth == MovingAverageType.Vidya) {
			combo.setSelectedIndex(10);
		} else if (smooth == MovingAverageType.Hull) {
			combo.setSelectedIndex(11);
		} else if (smooth == MovingAverageType.ZeroLag) {
			combo.setSelectedIndex(12);
		} else if (smooth == MovingAverageType.VolumeAdjusted) {
			combo.setSelectedIndex(13);
		} else if (smooth == MovingAverageType.GeneralizedDema) {
			combo.setSelectedIndex(14);
		} else if (smooth == MovingAverageType.Tillson) {
			combo.setSelectedIndex(15);
		}
	}

	/**
	 * Retorna o método de suavização seleiconado.
	 * 
	 * @param combo
	 *            Box atual.
	 * @return Método de suavização.
	 */
	static MovingAverageType getSelectedMethod(final JComboBox combo) {
		// No selection (-1) and any index past 15 fall back to Aritmetica, as does index 0.
		MovingAverageType smooth = MovingAverageType.Aritmetica;
		if (combo.getSelectedIndex() == 1) {
			smooth = MovingAverageType.Exponencial;
		} else if (combo.getSelectedIndex() == 2) {
			smooth = MovingAverageType.ExponencialDupla;
		} else if (combo.getSelectedIndex() == 3) {
			smooth = MovingAverageType.ExponencialTripla;
		} else if (combo.getSelectedIndex() == 4) {
			smooth = MovingAverageType.Ponderada;
		} else if (combo.getSelectedIndex() == 5) {
			smooth = MovingAverageType.Triangular;
		} else if (combo.getSelectedIndex() == 6) {
			smooth = MovingAverageType.Wilder;
		} else if (combo.getSelectedIndex() == 7) {
			smooth = MovingAverageType.TimeSeries;
		} else if (combo.getSelectedIndex() == 8) {
			smooth = MovingAverageType.Adaptiva;
		} else if (combo.getSelectedIndex() == 9) {
			smooth = MovingAverageType.Variavel;
		} else if (combo.getSelectedIndex() == 10) {
			smooth = MovingAverageType.Vidya;
		} else if (combo.getSelectedIndex() == 11) {
			smooth = MovingAverageType.Hull;
		} else if (combo.getSelectedIndex() == 12) {
			smooth = MovingAverageType.ZeroLag;
		} else if (combo.getSelectedIndex() == 13) {
			smooth = MovingAverageType.VolumeAdjusted;
		} else if (combo.getSelectedIndex() == 14) {
			smooth = MovingAverageType.GeneralizedDema;
		} else if (combo.getSelectedIndex() == 15) {
			smooth = MovingAverageType.Tillson;
		}
		return smooth;
	}

	/**
	 * Atualiza o listener.
	 * 
	 * @param listener
	 *            Passado.
	 */
	final void setChangeListener(final ChangeListener listener) {
		this.changeListener = listener;
	}

	/**
	 * @return Retorna uma mensagem descritiva do problema na validação do
	 *         painel.
	 */
	final String getMessage() {
		return msg;
	}

	/**
	 * @return Retorna o campo inválido.
	 */
	final JTextField getTextField() {
		return textField;
	}

	/**
	 * Atualiza o modelo com os valores deste painel.
	 */
	void pushToSettings() {
		if (settings != null) {
			// Only visible boxes are written, so the hidden set (line or bar) keeps its stored
			// value. Embedded panels write none of these settings.
			if (!embedded) {
				if (lineStyleBox != null && lineStyleBox.isVisible()) {
					settings.setLineStyle(lineStyleBox.getSelectedIndex());
				}
				if (lineWidthBox != null && lineWidthBox.isVisible()) {
					settings.setLineWidth(lineWidthBox.getSelectedIndex());
				}
				if (barWidthBox != null && barWidthBox.isVisible()) {
					settings.setPointSize(barWidthBox.getSelectedIndex());
				}
				if (pointWidthBox != null && pointWidthBox.isVisible()) {
					settings.setPrecision(pointWidthBox.getSelectedIndex());
				}
			}
		}
	}

	/**
	 * Acerta a persistência dos valores neste painel em relação ao objeto
	 * passado.
	 * 
	 * @param item
	 *            Objeto carregado.
	 * @param defaults
	 *            Verdadeiro para utilizar os defaults do objeto passado.
	 */
	final void applyItem(final ThemeColors item, final boolean defaults) {
		ChartSeries series;
		// The series is loaded first so that updateSelection shows the loaded values.
		if (item != null && (series = getSettings()) != null) {
			series.load(item, defaults);
			this.updateSelection();
		}
	}

	/**
	 * Verifica se um campo obrigatório está preenchido com valor mínimo 1.
	 * 
	 * @param textField
	 *            Campo a ser validado.
	 * @param description
	 *            Descrição do campo.
	 * @return Retorna verdadeiro se o campo é válido.
	 */
	protected final boolean requireField(final JTextField textField,
		final String description) {
		// The field must be non-empty and, when numeric, at least 1. The empty article becomes "o"
		// in the message.
		return validateField(textField, description, "", 1);
	}

	/**
	 * Retorna verdadeiro se o campo de texto é válido, ou seja, não possui erros
	 * de validação e preenchimento mínimo exigido.
	 * 
	 * @param textField
	 *            Campo a ser validado.
	 * @param description
	 *            Descrição do campo.
	 * @param articleText
	 *            Material inicial da string a ser montada com o nome dos
	 *            campos, por exemplo para formar uma frase do tipo 'Estão
	 *            faltando AS PERIODICIDADES' o articleText seria 'AS'.
	 * @param minValue
	 *            Se for diferente de Integer.MIN_VALUE, o método também
	 *            verificará se o campo numérico superou o valor mínimo
	 *            permitido.
	 * @return Retorna verdadeiro se o campo é válido.
	 */
	protected final boolean validateField(final JTextField textField,
		final String description, final String articleText, final int minValue) {
		final String s;
		// An empty or null article becomes "o". It is lower-cased in the missing-field message and
		// upper-cased at the start of the minimum message. For example, article "as" and
		// description "periodicidades" give "É necessário especificar as periodicidades."
		if (articleText != null && articleText.length() > 0) {
			s = articleText;
		} else {
			s = "o";
		}
		if (textField.getText().length() == 0) {
			msg = String.format("É necessário especificar %s %s.",
				s.toLowerCase(), description);
			// The field is kept for getTextField. msg and textField are never reset on success, so
			// they hold the last failure.
			this.textField = textField;
			return false;
		}
		try {
			final int v = Integer.parseInt(textField.getText());
			if (minValue != Integer.MIN_VALUE && v < minValue) {
				msg = String.format("%s %s não pode ser menor que %d.", s
					.toUpperCase(), description, minValue);
				this.textField = textField;
				return false;
			}
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Método chamado para atualizar este painel em relação aos dados do
	 * catálogo (exemplo: caixas de combo que dependem dos dados do catálogo).
	 */
	void refresh() {
	}

	/**
	 * Atualiza o painel em relação ao valor passado.
	 */
	abstract void updateSelection();

	/**
	 * @return Retorna verdadeiro se não encontrar erros nos campos.
	 */
	abstract boolean isInputValid();

	/**
	 * Retorna o chartSeries deste painel.
	 * 
	 * @return O indicador.
	 */
	abstract ChartSeries getSettings();

	/**
	 * Não utilizado.
	 */
	@Override
	public void keyTyped(final KeyEvent e) {
	}

	/**
	 * Não utilizado.
	 */
	@Override
	public void keyPressed(final KeyEvent e) {
	}

	/**
	 * Atualiza o modelo ao soltar uma tecla.
	 */
	@Override
	public void keyReleased(final KeyEvent e) {
		// Every key release writes the visible controls to the model without validation, so the
		// model follows typing.
		pushToSettings();
	}
}
