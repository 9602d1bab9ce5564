package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// Painel para definir as cores das séries de alta e de baixa do indicador
final class SeriesColorPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
  private JLabel seriesLabel;       // Item (série)
  private JComboBox seriesBox;      // Itens (série)
  private JList colorList;          // Lista de cores
  private FractalIndicator option = null;  // Opções do indicador (this.settings)
  /**
   * Row i of colorList edits color i, so only indices 0 and 1 are valid.
   */
  private String itemNames[] = { "Alta", "Baixa" };  // Nomes dos itens (séries)

  // Construtor
  SeriesColorPanel(FractalIndicator settings, boolean embedded) {
    option = settings;  // Opções do indicador
    this.settings = settings;
    this.embedded = embedded;
    setLayout(null);
    setOpaque(false);
    setBounds(7, 7, 280, 300);

    // Componentes da interface gráfica
    JLabel colorLabel = new JLabel("Cores");
    seriesBox = createBox(this.settings.getLabels());
    colorList = new JList();
    colorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    DefaultListModel listModel = new DefaultListModel();
    colorList.setModel(listModel);
    // The height of 34 is sized for the two rows; the scroll pane at line 305 copies these bounds.
    colorList.setBounds(0, 0, 120, 34);
    colorList.addListSelectionListener(this);
    JScrollPane ps = new JScrollPane(colorList);
    colorButton = new ColorPickerPanel(owner, Color.white, this);
    colorButton.setToolTipText("Clique aqui para alterar a cor");

    // Posiciona os componentes
    colorLabel.setBounds(10, 15, 100, 14);
    ps.setBounds(10, 30, colorList.getWidth(), colorList.getHeight());
    colorButton.setBounds(142, 30, 120, 21);

    // Incluir os componentes no painel
    if(!this.embedded) {
      add(colorLabel);
      add(ps);
      add(colorButton);
    }
    else {
      seriesLabel = new JLabel("Item (série)");
      seriesLabel.setBounds(10, 15, 120, 14);
      seriesBox.setBounds(10, 30, 120, 20);
      add(seriesLabel);
      add(seriesBox);
      if(option.getSourceIndex() == 0)
        option.setSourceIndex(0);  // Item (série)
    }
    selectIndex(seriesBox, option.getSourceIndex());
    // loadItems calls applySettings during construction. In embedded mode this writes the series
    // index and notifies any listener before the panel is ever shown.
    loadItems();
  }

  // Obtém as configurações do indicador
  @Override
  final ChartSeries getSettings() {
    return option;
  }

  // Oculta a seleção do item (série)
  @Override
  final void onShow() {
    // seriesBox is always created, while seriesLabel exists only in embedded mode, hence the null
    // checks.
    super.onShow();
    // Once hidden, the series box makes applySettings skip the source index, so only the value
    // applied during construction takes effect.
    if(seriesBox != null)
      seriesBox.setVisible(false);
    if(seriesLabel != null)
      seriesLabel.setVisible(false);
  }

  // Expressões de validação do formulário (true, se os campos forem válidos)
  @Override
  final boolean isInputValid() { return true; }

  // Aplica os valores do formulário às configurações do indicador
  @Override
  final void pushToSettings() {
    try {
      super.pushToSettings();
      if(embedded && seriesBox.isVisible())
        option.setSourceIndex(seriesBox.getSelectedIndex());  // Item (série)
      if(changeListener == null)
        return;
      changeListener.stateChanged(new ChangeEvent(option));
    }
    catch (Exception ex) {}
  }

  // Preenche a lista com os itens (séries)
  private void loadItems() {

    // Itens (séries)
    DefaultListModel listModel = (DefaultListModel) colorList.getModel();
    // Clearing first keeps repeated calls from duplicating rows.
    listModel.clear();
    for(int index = 0; index < itemNames.length; index++)
      listModel.addElement(itemNames[index]);
    // Selecting a row fires valueChanged, so the button shows the color of row 0.
    colorList.setSelectedIndex(0);  // Seleciona o primeiro item da lista
    pushToSettings();  // Aplica as configurações
  }

  // Atualiza a cor selecionada
  @Override
  final void updateSelection() {
    colorButton.setColor(option.getColor(colorList.getSelectedIndex()));  // Cor
  }

  // Eventos
  @Override
  public final void actionPerformed(ActionEvent event) {
    if(event.getSource().equals(colorButton))
      option.putColor(colorList.getSelectedIndex(), colorButton.color, true);  // Cor
  }
  @Override
  public final void valueChanged(ListSelectionEvent event) {
    if(event.getSource().equals(colorList))
      updateSelection();
  }
}
