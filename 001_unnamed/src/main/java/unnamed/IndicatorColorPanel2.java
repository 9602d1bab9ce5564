package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

// Painel para definir a cor do indicador
final class IndicatorColorPanel2 extends IndicatorOptionsPanel implements ActionListener {
  /**
   * Hidden in every mode by this class; its state still mirrors the lock flag, and applySettings
   * reads it only when embedded and visible.
   */
  private JCheckBox useFirstRuleBox;  // Utilizar indicador da primeira regra
  private WilliamsADIndicator option = null;  // Opções do indicador (this.settings)

  // Construtor
  IndicatorColorPanel2(WilliamsADIndicator settings, boolean embedded) {
    option = settings;  // Opções do indicador
    this.settings = settings;
    this.embedded = embedded;
    setLayout(null);
    setOpaque(false);
    setBounds(7, 7, 280, 300);

    // Componentes da interface gráfica
    useFirstRuleBox = new JCheckBox("Utilizar indicador da primeira regra");
    useFirstRuleBox.setOpaque(false);
    useFirstRuleBox.setVisible(false);
    JLabel colorLabel = new JLabel("Cor");
    colorButton = new ColorPickerPanel(owner, Color.white, this);
    colorButton.setToolTipText("Clique aqui para alterar a cor");

    // Posiciona os componentes
    colorLabel.setBounds(10, 15, 100, 14);
    colorButton.setBounds(10, 30, 120, 21);
    useFirstRuleBox.setBounds(6, 17, 250, 17);

    // Incluir os componentes no painel
    if(!this.embedded) {
      add(colorLabel);
      add(colorButton);
      layoutLineOptions(60);
    }
    add(useFirstRuleBox);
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
  final boolean isInputValid() { return true; }

  // Aplica os valores do formulário às configurações do indicador
  @Override
  final void pushToSettings() {
    try {
      super.pushToSettings();
      // The lock is cleared first so that a hidden checkbox always leaves the setting unlocked.
      // Only an embedded panel with a visible box can restore it.
      option.setLocked(false);      // Desbloquear a configuração
      if(embedded && useFirstRuleBox.isVisible())
        option.setLocked(useFirstRuleBox.isSelected());
      // Without a listener the values are still written to the settings; only the notification is
      // skipped.
      if(changeListener == null)
        return;
      changeListener.stateChanged(new ChangeEvent(option));
    }
    catch (Exception ex) {}
  }

  // Atualiza a cor selecionada
  @Override
  final void updateSelection() {
    // Slot 0 is the only color this panel edits; actionPerformed writes the same slot.
    colorButton.setColor(option.getColor(0));  // Cor
  }

  // Eventos
  @Override
  public final void actionPerformed(ActionEvent event) {
    // The color is stored in the settings at once, without waiting for applySettings.
    if(event.getSource().equals(colorButton))
      option.putColor(0, colorButton.color, true);  // Cor
  }
}
