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

// Painel para definir as propriedades da média móvel e as cores das séries do indicador
final class MovingAveragePanel10 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
  private JComboBox sourceBox;      // Tipo de média móvel
  private JComboBox typeBox;        // Valor base
  private JComboBox seriesBox;      // Item (série)
  private JList colorList;          // Lista das cores
  private AlligatorIndicator option = null;  // Opções do indicador (this.settings)
  /**
   * Row order must match the color indices: row i of colorList reads and writes color i, so the
   * valid selections are 0 to 2.
   */
  private String itemNames[] = { "Jaw", "Teeth", "Lips" };  // Nomes dos itens (séries)

  // Construtor
  MovingAveragePanel10(AlligatorIndicator settings, boolean embedded) {
    option = settings;  // Opções do indicador
    this.settings = settings;
    this.embedded = embedded;
    setLayout(null);
    setOpaque(false);
    setBounds(7, 7, 280, 300);

    // Componentes da interface gráfica
    JLabel averageLabel = new JLabel("Tipo da média móvel");
    JLabel valueLabel = new JLabel("Valor");
    sourceBox = createMovingAverageBox();
    typeBox = new JComboBox();
    typeBox.setMaximumRowCount(20);
    // Box positions 0 to 4 map to PriceSource values both in the constructor and in applySettings.
    // Adding or reordering items means updating both chains.
    typeBox.addItem("Fechamento");  // Index: Opção 0
    typeBox.addItem("Abertura");    // Index: Opção 1
    typeBox.addItem("Máximo");      // Index: Opção 2
    typeBox.addItem("Mínimo");      // Index: Opção 3
    typeBox.addItem("Médio");       // Index: Opção 4
    seriesBox = createBox(this.settings.getLabels());
    JLabel colorLabel = new JLabel("Cores");
    colorList = new JList();
    colorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    DefaultListModel listModel = new DefaultListModel();
    colorList.setModel(listModel);
    // These bounds only give the scroll pane its size at line 159 (120 x 50).
    colorList.setBounds(0, 0, 120, 50);
    // The listener is registered before colorButton exists. Adding elements does not change the
    // selection, so no event reaches updateSelection until row 0 is selected at the end of the
    // constructor.
    colorList.addListSelectionListener(this);
    for(int index = 0; index < itemNames.length; index++)
      listModel.addElement(itemNames[index]);
    JScrollPane ps = new JScrollPane(colorList);
    colorButton = new ColorPickerPanel(owner, Color.white, this);
    colorButton.setToolTipText("Clique aqui para alterar a cor");

    // Posiciona os componentes
    averageLabel.setBounds(10, 15, 120, 14);
    sourceBox.setBounds(10, 30, 120, 20);
    valueLabel.setBounds(142, 15, 50, 14);
    typeBox.setBounds(142, 30, 120, 20);

    colorLabel.setBounds(10, 60, 100, 14);
    ps.setBounds(10, 75, colorList.getWidth(), colorList.getHeight());
    colorButton.setBounds(142, 75, 120, 21);

    // Incluir os componentes no painel
    add(averageLabel);
    add(sourceBox);
    add(valueLabel);
    add(typeBox);
    // Outside embedded mode the color controls and line options are shown. Embedded, the series
    // selector takes the same place (y 60 and 75) instead.
    if(!this.embedded) {
      add(colorLabel);
      add(ps);
      add(colorButton);
      layoutLineOptions(135);
    }
    else {
      JLabel seriesLabel = new JLabel("Item (série)");      // Item (série)
      seriesLabel.setBounds(10, 60, 120, 14);
      seriesBox.setBounds(10, 75, 120, 20);
      add(seriesLabel);
      add(seriesBox);
      if(option.getSourceIndex() == 0)
        option.setSourceIndex(0);  // Item (série)
    }

    // Seleciona o tipo da média
    selectMethod(sourceBox, option.smoothing);  // Tipo de média
    // A priceSource that matches none of these keeps the box on its first item, Fechamento.
    // applySettings would then write Fechamento back.
    if(option.priceSource == PriceSource.Fechamento)
      typeBox.setSelectedIndex(0);      // Fechamento
    else if(option.priceSource == PriceSource.Abertura)
      typeBox.setSelectedIndex(1);      // Abertura
    else if(option.priceSource == PriceSource.Maximo)
      typeBox.setSelectedIndex(2);      // Máximo
    else if(option.priceSource == PriceSource.Minimo)
      typeBox.setSelectedIndex(3);      // Mínimo
    else if(option.priceSource == PriceSource.Medio)
      typeBox.setSelectedIndex(4);      // Médio
    selectIndex(seriesBox, option.getSourceIndex());  // Item (série)

    // A lista de cores sempre entra com o primeiro item selecionado
    colorList.setSelectedIndex(0);
  }

  // Obtém as configurações do indicador
  @Override
  final ChartSeries getSettings() { return option; }

  // Expressões de validação do formulário (true, se os campos forem válidos)
  @Override
  final boolean isInputValid() { return true; }

  // Aplica os valores do formulário às configurações do indicador
  @Override
  final void pushToSettings() {
    // Any exception ends the method silently. Fields already assigned keep their new values and
    // the listener is not notified.
    try {
      super.pushToSettings();

      // Tipo de média móvel
      option.smoothing = getSelectedMethod(sourceBox);

      // Seleciona o valor base
      if(typeBox.getSelectedIndex() == 0)
        option.priceSource = PriceSource.Fechamento;
      else if(typeBox.getSelectedIndex() == 1)
        option.priceSource = PriceSource.Abertura;
      else if(typeBox.getSelectedIndex() == 2)
        option.priceSource = PriceSource.Maximo;
      else if(typeBox.getSelectedIndex() == 3)
        option.priceSource = PriceSource.Minimo;
      else if(typeBox.getSelectedIndex() == 4)
        option.priceSource = PriceSource.Medio;
      // The series index is written only in embedded mode, the only mode where seriesBox is added
      // to the panel.
      if(embedded)
        option.setSourceIndex(seriesBox.getSelectedIndex());  // Item (série)
      if(changeListener == null)
        return;
      changeListener.stateChanged(new ChangeEvent(option));
    }
    catch (Exception ex) {}
  }

  // Atualiza a cor selecionada
  @Override
  final void updateSelection() {
    // This relies on a row being selected. SINGLE_SELECTION allows at most one, and the
    // constructor selects row 0.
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
    // Selecting another row only refreshes the button; no color is written until the button fires.
    if(event.getSource().equals(colorList))
      updateSelection();
  }
}
