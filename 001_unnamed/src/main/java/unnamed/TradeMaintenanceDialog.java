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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog. After it hides, the caller reads confirmed, then action, quantity, price and, for
 * operations edited in the order dialog, order.
 */
final class TradeMaintenanceDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
  private Color backgroundColor = new Color(0xe6,0xe6,0xe6);
  boolean confirmed = false;
  private boolean firstTime = true;
  private JComboBox operationCombo;
  private JTextField quantityField,priceField;
  private JButton okButton,cancelButton;
  private Asset asset = null;
  private Trade2 trade = null;
  private boolean openEnabled = false;
  /**
   * Stays -1 until an operation is confirmed.
   */
  int action = -1;
  double quantity = 0, price = 0;
  Order order = null;
  TradeMaintenanceDialog(Window parent, Trade2 trade, Asset asset, boolean openEnabled)
  {
    super(parent);
    // Store references.
    this.trade = trade;
    this.asset = asset;
    // Store the open trade enable parameter.
    this.openEnabled = openEnabled;
    this.setModal(true);
    this.setLayout(null);
    this.setSize(248,184);
    this.setResizable(false);
    this.addWindowListener(this);
    this.setTitle("Manutenção");
    this.getContentPane().setBackground(this.backgroundColor);
    // Bind ESC and ENTER to the dialog's root pane.
    this.getRootPane().registerKeyboardAction(
      this,
      "ESC",
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
    this.getRootPane().registerKeyboardAction(
      this,
      "ENTER",
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
    // Create UI components.
    JLabel operationLabel = new JLabel("Operação");
    JLabel quantityLabel = new JLabel("Qtde.");
    JLabel priceLabel = new JLabel("Preço");
    this.quantityField = new JTextField();
    this.quantityField.addKeyListener(new TextInputFilter(11,false));
    this.priceField = new JTextField();
    this.priceField.addKeyListener(new TextInputFilter(8,true));
    this.operationCombo = new JComboBox();
    // Combo indexes follow insertion order. With a trade: 0 removes the selected trade, 1 removes
    // all, 2 adjusts, 3 inverts, 4 closes, 5 opens. Without a trade only the open entry can exist,
    // at index 0. With openEnabled also false the combo is empty, so OK only ever warns.
    if (this.trade!=null)
    {
      this.operationCombo.addItem("Remover trade selecionado");
      this.operationCombo.addItem("Remover todos os trades");
      if (this.openEnabled)
      {
        this.operationCombo.addItem("Ajustar/alterar posição");
        this.operationCombo.addItem("Inverter posição");
        this.operationCombo.addItem("Encerrar posição");
      }
    }
    if (this.openEnabled)
      this.operationCombo.addItem("Abrir posição");
    // The selection is cleared before the listener is attached, so no event fires during
    // construction and the user must pick an operation.
    this.operationCombo.setSelectedIndex(-1);
    this.operationCombo.addActionListener(this);
    this.okButton = new javax.swing.JButton("OK");
    this.okButton.addActionListener(this);
    this.okButton.setBounds(154,119,75,24);
    this.cancelButton = new javax.swing.JButton("Cancelar");
    this.cancelButton.addActionListener(this);
    this.cancelButton.setBounds(67,119,75,24);
    // Set UI components bounds.
    operationLabel.setBounds(14,12,214,14);
    this.operationCombo.setBounds(14,27,214,20);
    priceLabel.setBounds(14,55,100,14);
    this.priceField.setBounds(14,70,100,20);
    quantityLabel.setBounds(128,55,100,14);
    this.quantityField.setBounds(128,70,100,20);
    // Make non-editable.
    this.priceField.setEditable(false);
    this.quantityField.setEditable(false);
    // Create an empty bordered panel at the bottom of the window.
    JPanel filler = new JPanel();
    filler.setLayout(null);
    filler.setOpaque(false);
    // The panel starts left of the window and is wider than it, so only the top edge of its border
    // shows, as a separator above the buttons.
    filler.setBounds(-10,104,500,80);
    filler.setBorder(new TitledBorder(""));
    // Add UI components.
    this.add(operationLabel);
    this.add(this.operationCombo);
    if (this.openEnabled)
    {
      this.add(priceLabel);
      this.add(this.priceField);
      this.add(quantityLabel);
      this.add(this.quantityField);
    }
    else
    {
      // Adjust the size of the window.
      this.setSize(248,141);
      // Without the price and quantity row the window is 43 pixels shorter, and the buttons and
      // panel move up by the same amount (119 to 76, 104 to 61).
      this.okButton.setBounds(154,76,75,24);
      this.cancelButton.setBounds(67,76,75,24);
      filler.setBounds(-10,61,500,80);
    }
    this.add(filler);
    this.add(this.cancelButton);
    this.add(this.okButton);
    // Center the window on screen.
    Rectangle size = this.getBounds();
    Dimension screen = this.getToolkit().getScreenSize();
    this.setLocation(
      (screen.width-size.width)/2,
      (screen.height-size.height)/2);
    // Apply the dialog fonts.
    UiUtils.applyFonts(this);
  }
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    // Get the reference to the object that originated the event.
    Object object = e.getSource();
    // Get the reference to the command associated with the event.
    String command = e.getActionCommand();
    // Check if the user cancelled the operation.
    if (object.equals(this.cancelButton) || (object.equals(this.getRootPane()) && command.equals("ESC")))
      // Hide the dialog.
      this.setVisible(false);
    else
      // Check if the user clicked the OK button.
      if (object.equals(this.okButton) || (object.equals(this.getRootPane()) && command.equals("ENTER")))
      {
        // Check if the user selected the requested operation.
        if (this.operationCombo.getSelectedIndex()<0)
        {
          UiUtils.showWarning(this,"É necessário selecionar a operação.");
          return;
        }
        // Validate price and quantity when adjusting the position.
        if (this.operationCombo.getSelectedIndex()==2)
        {
          // Fetch symbol details.
          Asset symbol = AssetCatalog.getItem(this.trade.symbol);
          // Validate the price.
          if (!this.validateField(this.priceField,"É necessário especificar o preço."))
            return;
          // Validate the quantity.
          if (this.quantityField.getText().length()==0)
          {
            UiUtils.showWarning(this,"É necessário especificar a quantidade.");
            this.quantityField.requestFocus();
            return;
          }
          if (UiUtils.readInt(this.quantityField)<=0)
          {
            UiUtils.showWarning(this,"A quantidade deve ser maior que 0 (zero).");
            this.quantityField.requestFocus();
            return;
          }
          // Check the quantity against the asset's kind and standard lot.
          if (symbol!=null)
          {
            // This path runs only for index 2, which exists only when a trade was given, so
            // this.trade was non-null for the lookup above. Kinds 4 and 6 are refused outright.
            if (symbol.kind==4)
            {
              UiUtils.showWarning(this,"Ativo não disponível para negociação.");
              return;
            }
            else
              if (symbol.kind==6)
              {
                UiUtils.showWarning(this,"Ativo não disponível para negociação.");
                return;
              }
              else
                if (symbol.kind==8)
                {
                  // Strip the last character to get the original asset's code.
                  String code = symbol.code.substring(0, symbol.code.length()-1);
                  // Fetch the original asset.
                  Asset original = AssetCatalog.getItem(code);
                  // Ensure the quantity is less than the original asset's standard lot.
                  if (original!=null && UiUtils.readInt(this.quantityField)>=original.getLotSize())
                  {
                    // For kind 8 the related asset's code is symbol.code without its last
                    // character, so an empty code would make substring throw. If no related asset
                    // is found, this limit is skipped.
                    UiUtils.showWarning(this,"A quantidade não pode ser maior ou igual que o lote padrão do mercado a vista.");
                    this.quantityField.requestFocus();
                    return;
                  }
                }
                else
                {
                  // Check if the quantity is a multiple of the standard lot.
                  if (UiUtils.readInt(this.quantityField)%symbol.getLotSize()!=0)
                  {
                    // Reached when the quantity is not a whole number of lots: with a lot of 100,
                    // 250 lands here and 300 passes.
                    UiUtils.showWarning(this,"A quantidade deve ser múltipla do lote padrão.");
                    this.quantityField.requestFocus();
                    return;
                  }
                }
          }
        }
        // Get the requested command.
        this.action = (this.trade==null && this.operationCombo.getItemCount()==1 ? 5 :
          this.operationCombo.getSelectedIndex());
        // action maps the lone entry shown without a trade to 5, the index that open has when a
        // trade exists. order is set only on the order-dialog path; otherwise quantity and price
        // come from the fields, and blank ones read as 0.
        if (this.order==null)
        {
          // Get the quantity and price specified by the user.
          this.quantity = UiUtils.readFloatOr(this.quantityField,0.0f);
          this.price = UiUtils.readFloatOr(this.priceField,0.0f);
        }
        else
        {
          // Use the order's quantity and price.
          this.quantity = this.order.quantity;
          this.price = this.order.price;
        }
        // Confirm operation.
        this.confirmed = true;
        // Hide the dialog.
        this.setVisible(false);
      }
      else
        // Check if the user selected an operation.
        if (object.equals(this.operationCombo))
          // Check if the operation is edited in the order dialog.
          if (this.trade==null || this.operationCombo.getSelectedIndex()>2)
          {
            // Create the window that edits the order.
            OrderInsertDialog dialog = new OrderInsertDialog(
              this.getOwner(),
              this.trade,
              this.asset,
              this.operationCombo.getSelectedItem().toString().toLowerCase());
            // Show it to the user.
            dialog.setVisible(true);
            // Check if the user did not cancel the operation.
            if (dialog.confirmed)
            {
              // Get the requested command.
              this.action = (this.trade==null && this.operationCombo.getItemCount()==1 ? 5 :
                this.operationCombo.getSelectedIndex());
              // Get the resulting order.
              this.order = dialog.order;
              // Get the quantity and price specified by the user.
              this.quantity = this.order.quantity;
              this.price = this.order.price;
              // Confirm operation.
              this.confirmed = true;
            }
            // Hide the dialog.
            this.setVisible(false);
          }
          else
          {
            // Only indexes 0 to 2 with a trade reach here. Higher indexes and choices made without
            // a trade go to the order dialog, which hides this dialog either way and leaves
            // confirmed false on cancel. Removals take no price or quantity, so both fields are
            // cleared and locked.
            if (this.operationCombo.getSelectedIndex()<2)
            {
              this.priceField.setEditable(false);
              this.quantityField.setEditable(false);
              this.priceField.setText("");
              this.quantityField.setText("");
            }
            else
            {
              this.priceField.setEditable(true);
              if (this.operationCombo.getSelectedIndex()==2)
                this.quantityField.setEditable(true);
              else
                this.quantityField.setEditable(false);
              // Fill in default values from the selected trade.
              if (this.trade!=null)
              {
                // Prefilled from the trade: entry price with four decimals, quantity with none, so
                // 12.5 shows as 12.5000 and 200 as 200.
                this.priceField.setText(String.format("%1.4f",this.trade.getEntryPrice()));
                this.quantityField.setText(String.format("%1.0f",this.trade.quantity));
              }
            }
          }
  }
  /**
   * Returns false when the required-text check fails, which makes the OK handling stop without
   * confirming.
   */
  private boolean validateField(JTextField field, String emptyMsg)
  {
    // Check if the user specified the field's value.
    if (!UiUtils.requireText(this,field,emptyMsg))
      return false;
    // Validate the field's value.
    try
    {
      Float.parseFloat(field.getText().replace(',', '.'));
    }
    catch (Exception e)
    {
      // Inform it to the user then leave.
      UiUtils.showWarning(this,"Valor inválido.");
      field.requestFocus();
      return false;
    }
    return true;
  }
  @Override
  public final void windowActivated(WindowEvent e)
  {
    // Focus goes to OK only on the first activation, so later reactivations keep whatever the user
    // focused.
    if (this.firstTime)
    {
      this.firstTime = false;
      this.okButton.requestFocus();
    }
  }
  // Empty methods.
  @Override
  public final void windowOpened(WindowEvent e) {}
  @Override
  public final void windowClosed(WindowEvent e) {}
  @Override
  public final void windowClosing(WindowEvent e) {}
  @Override
  public final void windowIconified(WindowEvent e) {}
  @Override
  public final void windowDeactivated(WindowEvent e) {}
  @Override
  public final void windowDeiconified(WindowEvent e) {}
}
