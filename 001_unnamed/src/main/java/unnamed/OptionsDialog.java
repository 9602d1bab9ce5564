/*
 * Edits the option-analysis settings that StrategyBuilder holds and exposes through static getters
 * and setters: volatility periods and moving-average type, interest rate, exercise style, pricing
 * model, text size, and a traded-only filter. The constructor lays out five titled panels with
 * fixed positions and loads every control from StrategyBuilder. OK checks the inputs in a fixed
 * order; only if all pass does it write each control back through the matching setter and set
 * result. Cancel or Escape writes nothing. The Padrão button only resets the controls, so its
 * values reach StrategyBuilder through a later OK.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

final class OptionsDialog extends AutoSizeDialog implements ActionListener, WindowListener 
{
  private Color backgroundColor = new Color(236, 236, 236);
  private JButton okButton;
  private JButton cancelButton;
  private JButton defaultButton;
  
  private JTextField periodsField;
  private JTextField interestRateField;
  
  private JCheckBox americanCheck;
  private JCheckBox europeanCheck;
  private JCheckBox tradedOnlyCheck;
  /**
   * Filled and read through IndicatorOptionsPanel helpers, which map between combo entries and
   * MovingAverageType values.
   */
  private JComboBox  movingAverageCombo;
  private JComboBox  pricingModelCombo;
  private JComboBox  textSizeCombo;

  /**
   * True after a valid OK has written the settings back; stays false on Cancel or Escape.
   */
  boolean result = false;

  private boolean firstTime = true;

  OptionsDialog(Window parent) 
  {
    super(parent);


    this.setModal(true);
    this.setLayout(null);
    this.setSize(277, 326);
    this.setResizable(false);
    this.setTitle("Configurar opções");
    this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    UiUtils.applyMargins(this);

    JPanel buttonsPanel = new JPanel();
    buttonsPanel.setLayout(null);
    // The main panel covers the whole dialog. Each titled panel below positions its own label and
    // field with coordinates relative to itself, which is why several share (11, 18) and (11, 33).
    buttonsPanel.setBounds(0, 0, this.getWidth(), this.getHeight());
    buttonsPanel.setBackground(this.backgroundColor);

    this.okButton = new JButton("OK");
    this.cancelButton = new JButton("Cancelar");
    this.defaultButton = new JButton("Padrão");
    
    JLabel label5 = new JLabel("Períodos");
    
    label5.setBounds(11, 18, 108, 14);
    
    periodsField = new JTextField();
    periodsField.setBounds(11, 33, 108, 21);
    periodsField.addKeyListener(new TextInputFilter(3, false));

    JLabel label6 = new JLabel("Média móvel");
    
    label6.setBounds(128, 18, 108, 14);
    
    movingAverageCombo = IndicatorOptionsPanel.createMovingAverageBox();
    
    movingAverageCombo.setBounds(128, 33, 108, 21);

    americanCheck = new JCheckBox("Americana");
    europeanCheck = new JCheckBox("Européia");
    
    americanCheck.setOpaque(false);
    europeanCheck.setOpaque(false);

    // Positions are inside execPanel.
    americanCheck.setBounds(7, 20, 115, 17);
    europeanCheck.setBounds(7, 40, 90, 17);

    americanCheck.setToolTipText("Pode ser exercida a qualquer momento até a data de vencimento");
    europeanCheck.setToolTipText("Pode ser exercida somente na data de vencimento");
    
    JLabel label1 = new JLabel("% anual");
    
    label1.setBounds(11, 18, 108, 14);
    
    interestRateField = new JTextField();
    interestRateField.setBounds(11, 33, 108, 21);
    interestRateField.addKeyListener(new TextInputFilter(5, true));

    JLabel label2 = new JLabel("Modelo");
    
    label2.setBounds(11, 18, 108, 14);
    
    pricingModelCombo = new JComboBox();
    pricingModelCombo.addItem("Black & Scholes");
    pricingModelCombo.addItem("Binomial");
    pricingModelCombo.addItem("Monte Carlo");

    pricingModelCombo.setBounds(11, 33, 108, 21);

    JLabel label = new JLabel("Texto");
    
    textSizeCombo = new JComboBox();
    textSizeCombo.addItem("Padrão");
    textSizeCombo.addItem("Pequeno");
    textSizeCombo.addItem("Médio");
    textSizeCombo.addItem("Grande");
    textSizeCombo.addItem("Extra grande");
    textSizeCombo.setToolTipText("Tamanho do texto");

    label.setBounds(11, 18, 88, 14);
    textSizeCombo.setBounds(11, 33, 88, 21);
    
    tradedOnlyCheck = new JCheckBox("Apenas as opções negociadas");
    tradedOnlyCheck.setOpaque(false);
    
    // The traded-only box sits directly on the main panel below the grid of titled panels, not
    // inside one.
    tradedOnlyCheck.setBounds(11, 232, 250, 17);

    JPanel volPanel = new JPanel();
    JPanel ratePanel = new JPanel();
    JPanel execPanel = new JPanel();
    JPanel pricePanel = new JPanel();
    JPanel dispPanel = new JPanel();

    volPanel.setLayout(null);
    volPanel.setBackground(this.backgroundColor);
    volPanel.setBounds(12, 9, 247, 66);
    volPanel.setBorder(new TitledBorder("Volatilidade histórica"));

    volPanel.add(label5);
    volPanel.add(periodsField);
    volPanel.add(label6);
    volPanel.add(movingAverageCombo);
    
    ratePanel.setLayout(null);
    ratePanel.setBackground(this.backgroundColor);
    ratePanel.setBounds(12, 83, 130, 66);
    ratePanel.setBorder(new TitledBorder("Taxa de juros"));
    
    ratePanel.add(label1);
    ratePanel.add(interestRateField);
    
    execPanel.setLayout(null);
    execPanel.setBackground(this.backgroundColor);
    execPanel.setBounds(149, 83, 110, 66);
    execPanel.setBorder(new TitledBorder("Exercício"));
    
    execPanel.add(americanCheck);
    execPanel.add(europeanCheck);    
    
    pricePanel.setLayout(null);
    pricePanel.setBackground(this.backgroundColor);
    pricePanel.setBounds(12, 157, 130, 66);
    pricePanel.setBorder(new TitledBorder("Preço teórico"));

    pricePanel.add(label2);
    pricePanel.add(pricingModelCombo);
    
    dispPanel.setLayout(null);
    dispPanel.setBackground(this.backgroundColor);
    dispPanel.setBounds(149, 157, 110, 66);
    dispPanel.setBorder(new TitledBorder("Exibição"));
    
    dispPanel.add(label);
    dispPanel.add(textSizeCombo);

    this.okButton.setBounds(188, 261, 70, 24);
    this.cancelButton.setBounds(104, 261, 74, 24);
    this.defaultButton.setBounds(24, 261, 70, 24);
    
    this.okButton.addActionListener(this);
    this.cancelButton.addActionListener(this);
    this.defaultButton.addActionListener(this);

    this.defaultButton.setToolTipText("Restaurar os valores iniciais");

    buttonsPanel.add(volPanel);
    buttonsPanel.add(ratePanel);
    buttonsPanel.add(execPanel);
    buttonsPanel.add(pricePanel);
    buttonsPanel.add(dispPanel);
    
    buttonsPanel.add(tradedOnlyCheck);
    buttonsPanel.add(this.defaultButton);
    buttonsPanel.add(this.cancelButton);
    buttonsPanel.add(this.okButton);

    this.add(buttonsPanel);
    this.addWindowListener(this);

    Rectangle frameBounds = this.getBounds();
    Dimension screenSize = this.getToolkit().getScreenSize();
    this.setLocation((screenSize.width - frameBounds.width) / 2, (screenSize.height - frameBounds.height) / 2);

    UiUtils.applyFonts(this);

    // The rate is shown with two decimals in the default locale, so a rate of 10.5 may appear as
    // "10,50"; the OK handler accepts either separator.
    periodsField.setText(String.format("%d", StrategyBuilder.getPeriod()));
    interestRateField.setText(String.format("%1.2f", StrategyBuilder.getRate()));
    
    // exercise style: 0 = American, 1 = European, 3 = both
    americanCheck.setSelected(StrategyBuilder.getLookback() == 3 || StrategyBuilder.getLookback() == 0);
    // Any other stored value leaves both boxes unchecked, and OK then refuses to close until one
    // is checked.
    europeanCheck.setSelected(StrategyBuilder.getLookback() == 3 || StrategyBuilder.getLookback() == 1);

    // Both combos are loaded by index, so getScaleCode must be 0 to 2 and getExtra 0 to 4 to match
    // the entries above.
    pricingModelCombo.setSelectedIndex(StrategyBuilder.getScaleCode());
    textSizeCombo.setSelectedIndex(StrategyBuilder.getExtra());
    tradedOnlyCheck.setSelected(StrategyBuilder.isEnabled());
    
    IndicatorOptionsPanel.selectMethod(movingAverageCombo, StrategyBuilder.getMovingAverage());
  }

  @Override
  public final void actionPerformed(ActionEvent evt) 
  {
    Object object = evt.getSource();
    String actionCommand = evt.getActionCommand();

    // Events that arrive while the dialog is hidden are ignored.
    if (!isVisible()) return;

    if (object.equals(cancelButton) || object.equals(getRootPane()) && actionCommand.equals("ESC")) {
      this.setVisible(false);
      return;
    }

    if (object.equals(okButton) || object.equals(getRootPane()) && actionCommand.equals("ENTER")) {
      boolean valid = true;

      // Checks stop at the first failure and show one message, in this order: periods present,
      // periods above 1, rate present, and one exercise style chosen. For example, periods "1"
      // warns and never reaches the rate check.
      if (!UiUtils.requireText(this, this.periodsField, "É necessário especificar o número de períodos da volatilidade histórica.")) {
        valid = false;
      } else if (UiUtils.readInt(this.periodsField) <= 1) {
          UiUtils.showWarning(this, "O número de períodos não pode ser menor ou igual a 1.");
          valid = false;
      } else if (!UiUtils.requireText(this, this.interestRateField, "É necessário especificar a taxa de juros.")) {
        valid = false;
      } else if (!this.americanCheck.isSelected() && !this.europeanCheck.isSelected()) {
          UiUtils.showWarning(this, "É necessário selecionar pelo menos uma forma de exercício.");
          valid = false;
      }

      if (valid) {
        this.setVisible(false);

        // Periods are parsed here with Integer.parseInt; the check above only ensured the value
        // read through UiUtils was greater than 1.
        StrategyBuilder.setPeriod(Integer.parseInt(periodsField.getText()));
        StrategyBuilder.setMovingAverage(IndicatorOptionsPanel.getSelectedMethod(movingAverageCombo));
        StrategyBuilder.setScaleCode(pricingModelCombo.getSelectedIndex());
        StrategyBuilder.setExtra(textSizeCombo.getSelectedIndex());
        StrategyBuilder.setEnabled(tradedOnlyCheck.isSelected());
        
        // Validation guaranteed at least one box is checked, so exactly one of these branches
        // always sets the lookback.
        if (americanCheck.isSelected() && europeanCheck.isSelected()) {
          StrategyBuilder.setLookback(3);
        } else if (americanCheck.isSelected()) {
          StrategyBuilder.setLookback(0);
        } else if (europeanCheck.isSelected()) {
          StrategyBuilder.setLookback(1);
        }
        
        // keep the exact default rate when the field still shows it
        if (interestRateField.getText().replace(",", ".").equals(String.format("%1.2f", StrategyBuilder.computeRate()).replace(",", "."))) {
          // For example, if computeRate returns 10.6523, the field shows 10.65 or 10,65. If it
          // still does, the unrounded 10.6523 is stored. Otherwise the typed text is parsed with
          // commas turned into dots, so "11,25" becomes 11.25.
          StrategyBuilder.setRate(StrategyBuilder.computeRate());
        } else {
          StrategyBuilder.setRate(Float.parseFloat(interestRateField.getText().replace(",", ".")));
        }
        
        result = true;
      }

      return;
    }
    
    if (object.equals(defaultButton)) {
      // Resets the controls to 22 periods, the computed rate, the exponential average, the first
      // pricing model, both exercise styles and traded-only off. Text size is left as is, and
      // nothing reaches StrategyBuilder until OK.
      periodsField.setText("22");
      interestRateField.setText(String.format("%1.2f", StrategyBuilder.computeRate()));

      IndicatorOptionsPanel.selectMethod(movingAverageCombo, MovingAverageType.Exponencial);
      
      pricingModelCombo.setSelectedIndex(0);
      americanCheck.setSelected(true);
      europeanCheck.setSelected(true);
      tradedOnlyCheck.setSelected(false);
      
      return;
    }
  }

  @Override
  public final void windowActivated(WindowEvent evt) 
  {
    // Only the first activation moves focus to OK.
    if (firstTime) 
    {
      firstTime = false;
      okButton.requestFocus();
    }
  }

  @Override
  public final void windowOpened(WindowEvent evt) 
  {
  }

  @Override
  public final void windowClosed(WindowEvent evt) 
  {
  }

  @Override
  public final void windowClosing(WindowEvent evt) 
  {
  }

  @Override
  public final void windowIconified(WindowEvent evt) 
  {
  }

  @Override
  public final void windowDeactivated(WindowEvent evt) 
  {
  }

  @Override
  public final void windowDeiconified(WindowEvent evt) 
  {
  }
}
