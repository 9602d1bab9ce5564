package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Modal list of the sample backtests shipped in /res/examples.txt. Each line of that file holds
 * the sample name, the backtest configuration (Profile text) and the setups it uses
 * (IndicatorConfig text), separated by tabs. Importing a sample adds the setups that do not exist
 * yet and stores the configuration as "Exemplo: name".
 */
final class ExamplesDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
  private Color backgroundColor = new Color(0xe6,0xe6,0xe6);
  private static ArrayList examples = null;
  private static boolean imported = false;
  private static boolean changed = false;
  private boolean firstTime = true;
  private BacktestFrame owner;
  private JList exampleList;
  private JScrollPane listScroll;
  private JButton closeButton,importButton;
  private JLabel countLabel;
  ExamplesDialog(BacktestFrame owner)
  {
    super(owner);
    this.owner = owner;
    this.setModal(true);
    this.setLayout(null);
    this.setSize(456,491);
    this.setResizable(false);
    this.addWindowListener(this);
    this.setTitle("Exemplos de Backtest");
    this.getContentPane().setBackground(this.backgroundColor);
    this.getRootPane().registerKeyboardAction(
      this,
      "ESC",
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
    this.exampleList = new JList();
    this.exampleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.exampleList.setModel(new DefaultListModel());
    this.countLabel = new JLabel("Exemplos disponíveis");
    this.listScroll = new JScrollPane(this.exampleList);
    this.countLabel.setBounds(14,12,300,14);
    this.listScroll.setBounds(14,27,422,386);
    this.closeButton = new JButton("Fechar");
    this.closeButton.addActionListener(this);
    this.closeButton.setBounds(362,426,75,24);
    this.importButton = new JButton("Importar");
    this.importButton.addActionListener(this);
    this.importButton.setBounds(275,426,75,24);
    this.add(this.countLabel);
    this.add(this.listScroll);
    this.add(this.importButton);
    this.add(this.closeButton);
    Rectangle size = this.getBounds();
    Dimension screen = this.getToolkit().getScreenSize();
    this.setLocation(
      (screen.width-size.width)/2,
      (screen.height-size.height)/2);
    UiUtils.applyFonts(this);
    this.setup();
  }
  /**
   * Runs on construction and before each reuse: clears the import flag and reloads the list.
   */
  final void setup()
  {
    imported = false;
    fillExamples(this.exampleList);
    this.countLabel.setText(String.format("Exemplos disponíveis: %d",this.exampleList.getModel().getSize()));
  }
  /** True when the last showing imported a sample. */
  static boolean wasImported()
  {
    return imported;
  }
  /** True when the last loadExample added setups. */
  static boolean hasChanges()
  {
    return changed;
  }
  /** Forgets the last import. */
  static void resetSelection()
  {
    imported = false;
  }
  /** Fills the list (its model must be a DefaultListModel) with the sample names. */
  static void fillExamples(JList list)
  {
    DefaultListModel model = (DefaultListModel)list.getModel();
    model.clear();
    ArrayList items = getExamples();
    for (int i=0;i<items.size();i++)
      model.addElement(((String[])items.get(i))[0]);
  }
  /**
   * Returns the configuration of the named sample, or null when there is none. The setups it uses
   * that are not defined yet are added to the setup list, and hasChanges() then returns true.
   */
  static Profile loadExample(String name)
  {
    changed = false;
    ArrayList items = getExamples();
    for (int i=0;i<items.size();i++)
    {
      String[] fields = (String[])items.get(i);
      if (fields[0].equals(name) && fields.length > 1)
      {
        for (int j=2;j<fields.length;j++)
        {
          IndicatorConfig setup = new IndicatorConfig(fields[j]);
          if (setup.label.length() > 0 && DataStore.findCategory(setup.label) == null)
          {
            DataStore.getCategories().add(setup);
            changed = true;
          }
        }
        if (changed)
          DataStore.rebuildCategoryIndex();
        return new Profile(fields[1]);
      }
    }
    return null;
  }
  private static ArrayList getExamples()
  {
    if (examples == null)
    {
      examples = new ArrayList();
      byte[] data = AppController.loadResourceBytes("res/examples.txt");
      if (data != null)
      {
        String[] lines = new String(data,java.nio.charset.StandardCharsets.UTF_8).split("\n");
        for (int i=0;i<lines.length;i++)
          if (lines[i].trim().length() > 0 && !lines[i].startsWith("#"))
            examples.add(lines[i].trim().split("\t"));
      }
    }
    return examples;
  }
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    Object object = e.getSource();
    String command = e.getActionCommand();
    if (object.equals(this.closeButton) || (object.equals(this.getRootPane()) && command.equals("ESC")))
      this.setVisible(false);
    else
      if (object.equals(this.importButton))
      {
        if (this.exampleList.getSelectedIndex()<0)
        {
          UiUtils.showWarning(this,"É necessário selecionar um exemplo.");
          this.exampleList.requestFocus();
          return;
        }
        String name = this.exampleList.getSelectedValue().toString();
        Profile config = loadExample(name);
        if (config == null)
        {
          UiUtils.showWarning(this,"Falha ao importar exemplo.");
          return;
        }
        config.label = String.format("Exemplo: %s",name);
        IndicatorRegistry.put(config);
        imported = true;
        this.setVisible(false);
      }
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
