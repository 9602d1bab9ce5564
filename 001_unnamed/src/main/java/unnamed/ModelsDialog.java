/*
 * Lets the user rename or delete stored series models, and writes the edited set back to
 * DataStore2 only when OK is pressed after a change. init builds a modal dialog with fixed
 * positions, reads every key from DataStore2 into modelNames, and parses each stored value into a
 * SeriesConfig held in modelsByName. It then fills the list. Rename and removal work only on these
 * two in-memory copies, and populateList rebuilds the visible list from modelNames after each
 * edit. Cancel, Escape, or OK without a change leave the store untouched, and getResult tells the
 * caller whether it was rewritten.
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
import java.util.Collections;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

final class ModelsDialog extends AutoSizeDialog implements ActionListener, WindowListener {
  private Color backgroundColor = new Color(230, 230, 230);
  /**
   * Becomes true only after OK has rewritten the store; callers read it through getResult once the
   * modal dialog returns.
   */
  private boolean result = false;
  /**
   * Set by a successful rename or any removal; OK rewrites the store only when this is true.
   */
  private boolean changed = false;
  /**
   * Lets windowActivated move focus to OK on the first activation only.
   */
  private boolean firstTime = true;

  private JList modelList;
  private JScrollPane scrollPane;

  private JButton okButton;
  private JButton cancelButton;
  private JButton editButton;
  private JButton removeButton;

  /**
   * Display order of the model names. List index i shows element i, which edit and remove rely on
   * when they use the selected index. Null when the store could not be read.
   */
  private ArrayList modelNames = null;
  /**
   * Maps each name to its parsed SeriesConfig. Removal drops the name only from modelNames, so OK
   * writes back just the names still listed.
   */
  private Hashtable modelsByName = new Hashtable();

  ModelsDialog(Window parent) {
    super(parent);
    init();
  }

  final boolean getResult() {
    return result;
  }

  private void init() {
    setModal(true);
    setLayout(null);
    setSize(456, 427);
    setResizable(false);
    addWindowListener(this);
    setTitle("Configurar modelos");
    getContentPane().setBackground(backgroundColor);

    // Escape and Enter reach actionPerformed with the root pane as source and these strings as
    // action command. They therefore act like Cancel and OK wherever focus is inside the dialog.
    getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    modelList = new JList();
    modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    modelList.setModel(new DefaultListModel());
    
    JLabel label = new JLabel("Modelos cadastrados");

    scrollPane = new JScrollPane(modelList);
    label.setBounds(14, 12, 300, 14);
    modelList.setBounds(0, 0, 422, 322);
    // The scroll pane takes the list's preset size as its own, giving 422 by 322 at (14, 27).
    scrollPane.setBounds(14, 27, modelList.getWidth(), modelList.getHeight());

    okButton = new JButton("OK");
    okButton.addActionListener(this);
    okButton.setBounds(362, 362, 75, 24);

    cancelButton = new JButton("Cancelar");
    cancelButton.addActionListener(this);
    cancelButton.setBounds(275, 362, 75, 24);
    
    editButton = new JButton("Alterar");
    editButton.addActionListener(this);
    editButton.setBounds(188, 362, 75, 24);
    editButton.setToolTipText("Alterar modelo selecionado");
    
    removeButton = new JButton("Remover");
    removeButton.addActionListener(this);
    removeButton.setBounds(101, 362, 75, 24);
    removeButton.setToolTipText("Remover modelo selecionado");
 
    add(label);
    add(scrollPane);
    add(removeButton);
    add(editButton);
    add(cancelButton);
    add(okButton);

    Rectangle frameBounds = getBounds();
    Dimension screenSize = getToolkit().getScreenSize();
    // Centers using the size at this moment; for example, 456 by 427 on a 1920 by 1080 screen
    // gives (732, 326).
    this.setLocation((screenSize.width - frameBounds.width) / 2, (screenSize.height - frameBounds.height) / 2);

    UiUtils.applyFonts(this);

    // Any exception while reading the store is reported and leaves the dialog with no models, so
    // nothing can be written back.
    try {
      modelNames = DataStore2.keys();
      modelsByName.clear();

      if (modelNames != null && modelNames.size() > 0) {
        for (int i = 0; i < modelNames.size(); i++) {
          String modelName = (String)modelNames.get(i);
          // Each stored value is turned into text and parsed. A failure here jumps to the catch,
          // which discards every model read so far, not just the one that failed.
          SeriesConfig t = new SeriesConfig(DataStore2.get(modelName).toString());
          modelsByName.put(modelName, t);
        }
      }
    } catch (Exception e) {
      modelNames = null;
      modelsByName.clear();
      UiUtils.showWarning(this, "Não foi possível ler os modelos cadastrados.");
    }
    
    refresh();
  }
  
  private void refresh() {
    populateList(null);
  }
  
  /**
   * Rebuilds the list from modelNames and selects the entry equal to modelName; with null, this
   * call selects nothing. Exceptions are swallowed, so the list stays as far as it got.
   */
  private void populateList(String modelName) {
    try {
      DefaultListModel model = (DefaultListModel)modelList.getModel();
      
      model.clear();
  
      if (modelNames != null && modelNames.size() > 0) {
        for (int i = 0; i < modelNames.size(); i++) {
          String s = (String)modelNames.get(i);
          model.addElement(s);

          if (modelName != null && s.equals(modelName)) {
            modelList.setSelectedIndex(i);
          }
        }
      }
      
      // Remove is enabled only with two or more models, so the list can never be emptied through
      // it.
      this.removeButton.setEnabled(model.size() > 1);
    } catch (Exception e) {
    }
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    Object object = evt.getSource();
    String actionCommand = evt.getActionCommand();

    // Events that arrive while the dialog is hidden are ignored.
    if (!isVisible()) return;

    if (object.equals(cancelButton) || object.equals(getRootPane()) && actionCommand.equals("ESC")) {
      this.setVisible(false);
      return;
    }

    if (evt.getSource().equals(okButton) || object.equals(getRootPane()) && actionCommand.equals("ENTER")) {
      this.setVisible(false);

      if (changed) {
        // The store is cleared and refilled from modelNames in its current order. Removed names
        // disappear, and renamed models are stored under their new key.
        DataStore2.clear();

        for (int i = 0; i < modelNames.size(); i++) {
          String modelName = (String)modelNames.get(i);
          DataStore2.put(modelName, (SeriesConfig)modelsByName.get(modelName));
        }
        
        // The in-memory copies are emptied once written; result marks the rewrite for the caller.
        modelNames.clear();
        modelsByName.clear();
        result = true;
      }

      return;
    }
    else if (evt.getSource().equals(editButton)) {

      int index;

      if ((index = modelList.getSelectedIndex()) < 0) {
        UiUtils.showWarning(this, "É necessário selecionar um modelo.");
        modelList.requestFocus();
        return;
      }
      
      String modelName = modelList.getSelectedValue().toString();
      // After setVisible returns, the dialog's confirmed and templateName fields hold the outcome
      // of the edit.
      TemplateDialog dialog = new TemplateDialog(this, modelName, -1);
      dialog.setVisible(true);
      requestFocus();

      if (dialog.confirmed) {
        String modelNameNew = dialog.templateName;
        
        // Keeping the same name changes nothing. The duplicate check is case-sensitive, so
        // renaming to "abc" is accepted when "Abc" exists.
        if (!modelName.equals(modelNameNew)) {
          if (modelNames.contains(modelNameNew)) {
            UiUtils.showWarning(this, "Já existe um modelo com esse nome.");
            return;
          }
  
          SeriesConfig template = (SeriesConfig)modelsByName.get(modelName);

          modelsByName.remove(modelName);
          modelsByName.put(modelNameNew, template);
          
          // The selected index still matches modelNames because the list mirrors it. The names are
          // then sorted case-insensitively and the renamed entry is reselected. Since the sort is
          // stable, renaming "b" to "A" in [a, b, c] leaves [a, A, c].
          modelNames.set(index, modelNameNew);
  
          Collections.sort(modelNames, String.CASE_INSENSITIVE_ORDER);
          populateList(modelNameNew);
          
          changed = true;
        }
      }
      
      return;
    }
    else if (evt.getSource().equals(removeButton)) {
      int index;

      if ((index = modelList.getSelectedIndex()) < 0) {
        UiUtils.showWarning(this, "É necessário selecionar um modelo.");
        modelList.requestFocus();
        return;
      }
      
      modelNames.remove(index);
      populateList(null);
      changed = true;
      
      // After removal, the selection stays at the same position, or moves to the new last item
      // when the last one was removed; removing index 2 of 3 selects index 1.
      if (index < modelNames.size() && modelNames.size() > 0) {
        modelList.setSelectedIndex(index);
      }
      else {
        modelList.setSelectedIndex(modelNames.size() - 1);
      }
      
      return;
    }
  }

  @Override
  public final void windowActivated(WindowEvent evt) {
    // Only the first activation moves focus to OK; later reactivations leave focus where it was.
    if (firstTime) {
      firstTime = false;
      okButton.requestFocus();
    }
  }

  @Override
  public final void windowOpened(WindowEvent evt) {
  }

  @Override
  public final void windowClosed(WindowEvent evt) {
  }

  @Override
  public final void windowClosing(WindowEvent evt) {
  }

  @Override
  public final void windowIconified(WindowEvent evt) {
  }

  @Override
  public final void windowDeactivated(WindowEvent evt) {
  }

  @Override
  public final void windowDeiconified(WindowEvent evt) {
  }
}
