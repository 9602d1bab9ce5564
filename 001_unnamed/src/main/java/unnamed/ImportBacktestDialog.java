/*
 * Modal dialog that lets the user pick one backtest configuration name from either the registered
 * configurations or the bundled examples, then reports the choice through the confirmed and
 * selectedName fields. The constructor lays out fixed-position components, centres the window and
 * calls setup, which clears confirmed and fills the list. Changing the source combo refills the
 * list. Import (or Enter) stores the selected name and hides the dialog. Close (or Escape) hides
 * it without changing confirmed, so callers check confirmed once the modal dialog is hidden.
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
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

final class ImportBacktestDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
  private Color backgroundColor = new Color(0xe6,0xe6,0xe6);
  /**
   * Becomes true only after a successful import; setup resets it, so callers that reuse the dialog
   * should call setup before showing it again.
   */
  boolean confirmed = false;
  /**
   * Lets windowActivated move focus to the Close button on the first activation only, not on every
   * refocus.
   */
  private boolean firstTime = true;
  /**
   * Holds the toString of the imported list entry; setup does not reset it.
   */
  String selectedName = null;
  private JList configList;
  JComboBox sourceCombo;
  private JScrollPane listScroll;
  private JButton closeButton,importButton;
  private JLabel countLabel;
  ImportBacktestDialog(Window parent)
  {
    super(parent);
    this.setModal(true);
    this.setLayout(null);
    this.setSize(456,491);
    this.setResizable(false);
    this.addWindowListener(this);
    this.setTitle("Importar backtest");
    this.getContentPane().setBackground(this.backgroundColor);
    // Bind ESC and ENTER to the dialog's root pane.
    this.getRootPane().registerKeyboardAction(
      this,
      "ESC",
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
    // Enter reaches actionPerformed with the root pane as source and the command "ENTER", which is
    // treated the same as clicking Import.
    this.getRootPane().registerKeyboardAction(
      this,
      "ENTER",
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
    // Create UI components.
    this.configList = new JList();
    this.configList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.configList.setModel(new DefaultListModel());
    this.countLabel = new JLabel("Configurações disponíveis");
    this.listScroll = new JScrollPane(this.configList);
    this.countLabel.setBounds(14,12,300,14);
    // The list's bounds only supply the size for the scroll pane below; inside the scroll pane its
    // viewport handles placement.
    this.configList.setBounds(0,0,422,386);
    this.listScroll.setBounds(
      14,
      27,
      this.configList.getWidth(),
      this.configList.getHeight());
    this.sourceCombo = new JComboBox();
    this.sourceCombo.addItem("Backtests já configurados");
    this.sourceCombo.addItem("Exemplos de Backtest");
    this.sourceCombo.setBounds(14,427,248,21);
    // The listener is added after this, so selecting the first source here fires no refresh; the
    // first fill happens in setup.
    this.sourceCombo.setSelectedIndex(0);
    this.sourceCombo.addActionListener(this);
    this.closeButton = new javax.swing.JButton("Fechar");
    this.closeButton.addActionListener(this);
    this.closeButton.setBounds(362,426,75,24);
    this.importButton = new javax.swing.JButton("Importar");
    this.importButton.addActionListener(this);
    this.importButton.setBounds(275,426,75,24);
    // Add UI components.
    this.add(this.countLabel);
    this.add(this.listScroll);
    this.add(this.importButton);
    this.add(this.closeButton);
    this.add(this.sourceCombo);
    // Center the window on screen.
    Rectangle size = this.getBounds();
    Dimension screen = this.getToolkit().getScreenSize();
    this.setLocation(
      (screen.width-size.width)/2,
      (screen.height-size.height)/2);
    // Apply the dialog fonts.
    UiUtils.applyFonts(this);
    this.setup();
  }
  /**
   * Resets the result flag and reloads the list from the source currently chosen in the combo.
   */
  final void setup()
  {
    this.confirmed = false;
    this.refreshList();
  }
  /**
   * Source 0 rebuilds the model from the registry keys; any other source hands the list to
   * ExamplesDialog to fill. The label then shows the model's size.
   */
  private void refreshList()
  {
    DefaultListModel model = (DefaultListModel)this.configList.getModel();
    ArrayList items;
    if (this.sourceCombo.getSelectedIndex()==0)
    {
      model.clear();
      items = IndicatorRegistry.keys();
      // A null or empty key list leaves the model cleared, so the label reads 0.
      if (items!=null && items.size()>0)
        for (int i=0;i<items.size();i++)
          model.addElement(items.get(i));
    }
    else
      ExamplesDialog.fillExamples(this.configList);
    this.countLabel.setText(String.format("Configurações disponíveis: %d",model.size()));
  }
  /**
   * Dispatches on the event source: Close/Escape, then Import/Enter, then the source combo.
   */
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    // Get the reference to the object that originated the event.
    Object object = e.getSource();
    // Get the reference to the command associated with the event.
    String command = e.getActionCommand();
    int index;
    // Check if the user cancelled the operation.
    if (object.equals(this.closeButton) || (object.equals(this.getRootPane()) && command.equals("ESC")))
      // Hide the dialog.
      this.setVisible(false);
    else
      // Check if the user clicked the import button or pressed Enter.
      if (object.equals(this.importButton) || (object.equals(this.getRootPane()) && command.equals("ENTER")))
      {
        // Check if the user selected a backtest.
        if ((index=this.configList.getSelectedIndex())<0)
        {
          // The dialog stays open with confirmed unchanged, and focus returns to the list so the
          // user can choose.
          UiUtils.showWarning(this,"É necessário selecionar um backtest.");
          this.configList.requestFocus();
          return;
        }
        // Get the selected backtest.
        this.selectedName = this.configList.getSelectedValue().toString();
        // Set before hiding so the caller sees the flag as soon as the modal dialog closes.
        this.confirmed = true;
        this.setVisible(false);
      }
      else
        if (object.equals(this.sourceCombo))
          this.refreshList();
  }
  @Override
  public final void windowActivated(WindowEvent e)
  {
    if (this.firstTime)
    {
      this.firstTime = false;
      this.closeButton.requestFocus();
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
