package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

// Painel para configurar a variação limite e a cor do indicador
final class LimitVariationPanel extends IndicatorOptionsPanel implements ActionListener {
  private JCheckBox useFirstRuleBox;  // Utilizar indicador da primeira regra
  private JTextField limitField;      // Variação limite
  private ZigZagIndicator option = null;  // Opções do indicador (this.settings)

  // Construtor
  LimitVariationPanel(ZigZagIndicator settings, boolean embedded) {
    option = settings;  // Opções do indicador
    this.settings = settings;
    this.embedded = embedded;
    setLayout(null);
    setOpaque(false);
    setBounds(7, 7, 280, 300);

    // Componentes da interface gráfica
    JLabel limitLabel = new JLabel("Variação limite (%)");
    JLabel colorLabel = new JLabel("Cor");
    limitField = new JTextField();
    limitField.addKeyListener(new TextInputFilter(5, true));
    limitField.addKeyListener(this);
    useFirstRuleBox = new JCheckBox("Utilizar indicador da primeira regra");
    useFirstRuleBox.setOpaque(false);
    useFirstRuleBox.setVisible(false);
    colorButton = new ColorPickerPanel(owner, Color.white, this);
    colorButton.setToolTipText("Clique aqui para alterar a cor");

    // Posiciona os componentes
    limitLabel.setBounds(10, 15, 120, 14);
    limitField.setBounds(10, 30, 120, 20);
    colorLabel.setBounds(142, 15, 100, 14);
    colorButton.setBounds(142, 30, 120, 21);
    useFirstRuleBox.setBounds(6, 62, 250, 17);

    // Incluir os componentes no painel
    add(limitLabel);
    add(limitField);
    if(!this.embedded) {
      add(colorLabel);
      add(colorButton);
      layoutLineOptions(60);
    }
    add(useFirstRuleBox);
    // "%1.2f" uses the default locale and may produce a comma decimal, for example "5,00". Parsing
    // replaces ',' with '.' so that text reads back as 5.00.
    limitField.setText(String.format("%1.2f", option.deviation));  // Variação limite
    useFirstRuleBox.setSelected(option.isLocked());

    // Mostra a cor selecionada
    updateSelection();

    // Oculta o item de configuração de acordo com a regra
    if(!this.embedded)
      useFirstRuleBox.setVisible(false);
  }

  // Obtém as configurações do indicador
  @Override
  final ChartSeries getSettings() { return option; }

  // Expressões de validação do formulário (true, se os campos forem válidos)
  @Override
  final boolean isInputValid() {
    if(!validateField(limitField, "variação limite", "a", 0))
      return false;
    try {
      Float.parseFloat(limitField.getText().replace(',', '.'));
    }
    catch (Exception ex) {
      msg = "A variação limite é inválida.";
      textField = limitField;
      return false;
    }
    // The limit must be strictly positive: "0,00" and "-1" are both rejected with the message
    // below.
    if(Float.parseFloat(limitField.getText().replace(',', '.')) <= 0) {
      msg = "A variação limite não pode ser menor ou igual a 0.";
      textField = limitField;
      return false;
    }
    return true;
  }

  // Aplica os valores do formulário às configurações do indicador
  @Override
  final void pushToSettings() {
    try {
      super.pushToSettings();

      // Variação limite
      option.deviation = Float.parseFloat(limitField.getText().replace(",", "."));
      // Unlocked first so that a hidden checkbox always ends unlocked; only an embedded panel with
      // a visible box applies the checkbox state.
      option.setLocked(false);      // Desbloquear a configuração
      if(embedded && useFirstRuleBox.isVisible())
        option.setLocked(useFirstRuleBox.isSelected());
      if(changeListener == null)
        return;
      changeListener.stateChanged(new ChangeEvent(option));
    }
    catch (Exception ex) {}
  }

  // Atualiza a cor selecionada
  @Override
  final void updateSelection() {
    // Slot 0 is the single color of this indicator, matching actionPerformed.
    colorButton.setColor(option.getColor(0));  // Cor
  }

  // Eventos
  @Override
  public final void actionPerformed(ActionEvent event) {
    if(event.getSource().equals(colorButton))
      option.putColor(0, colorButton.color, true);  // Cor
  }
}
