/*
 * Modal dialog that lets the user choose a model name from DataStore2.keys() and a scope for
 * applying it. init fills the model combo and the scope combo, which holds three fixed entries
 * followed by Grupo 01 to Grupo 10. OK or Enter requires a model, stores its name in selectedModel
 * and sets result; callers then read getResult, getSelectedModel and getSelectedOption.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

final class ModelDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
    private Color        backgroundColor   = new Color(230, 230, 230);
    /**
     * Set only when OK or Enter confirms a selected model; Cancel and Escape leave it false.
     */
    private boolean      result            = false;
    private boolean      firstTime         = true;
    private JComboBox    modelCombo;
    private JComboBox    optionCombo;
    private JButton      okButton;
    private JButton      cancelButton;
    private String       selectedModel     = "";
    /**
     * Start index for the scope combo, where 0 selects the first fixed entry; getSelectedOption
     * overwrites it.
     */
    private int          optionIndex       = 0;

    ModelDialog (Window window)
    {
        super(window);
        
        init();
    }
    
    final boolean getResult ()
    {
        return (result);
    }
    
    final String getSelectedModel ()
    {
        return (selectedModel);
    }
    
    /**
     * Reads the combo's live index on every call, so it reports the choice on screen even after
     * Cancel. Values run 0 to 12: 0 to 2 are the fixed entries and 3 to 12 are Grupo 01 to Grupo
     * 10, so group = index - 2.
     */
    final int getSelectedOption ()
    {
        optionIndex = optionCombo.getSelectedIndex();
        
        return (optionIndex);
    }
    
    private void init ()
    {
        Dimension  dim;
        Rectangle  r;
        JLabel     label;
        ArrayList  keys;
        int        i;
        setModal(true);
        setLayout(null);
        setSize(391, 128);
        setResizable(false);
        addWindowListener(this);
        setTitle("Aplicar modelo");
        getContentPane().setBackground(backgroundColor);
        getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        label = new JLabel("Modelo");
        modelCombo = new JComboBox();
        modelCombo.setMaximumRowCount(20);
        label.setBounds(14, 12, 200, 14);
        modelCombo.setBounds(14, 27, 357, 21);
        optionCombo = new JComboBox();
        optionCombo.setMaximumRowCount(15);
        optionCombo.addItem("Gr" + Character.toString('á') + "fico atual");
        optionCombo.addItem("Gr" + Character.toString('á') + "ficos simultaneos");
        optionCombo.addItem("Todos os gr" + Character.toString('á') + "ficos");
        for (i = 1; i <= 10; i++) optionCombo.addItem(String.format("Grupo %02d", i));
        optionCombo.setBounds(14, 64, 182, 22);
        optionCombo.setSelectedIndex(optionIndex);
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        okButton.setBounds(297, 63, 75, 24);
        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);
        cancelButton.setBounds(210, 63, 75, 24);
        add(label);
        add(modelCombo);
        add(optionCombo);
        add(cancelButton);
        add(okButton);
        // A null or empty key list leaves the model combo empty, so OK can only show the warning.
        if (((keys = DataStore2.keys()) != null) && (keys.size() > 0))
        {
            // Names appear in the order DataStore2.keys returns them.
            for (i = 0; i < keys.size(); i++) modelCombo.addItem(keys.get(i));
            // The returned list is emptied once its names are in the combo.
            keys.clear();
        }
        // With several models none is preselected, so the user must pick one; a single model is
        // preselected.
        if (modelCombo.getItemCount() > 1) modelCombo.setSelectedIndex(-1);
        else if (modelCombo.getItemCount() == 1) modelCombo.setSelectedIndex(0);
        r = getBounds();
        dim = getToolkit().getScreenSize();
        setLocation(((dim.width - r.width) / 2), ((dim.height - r.height) / 2));
        UiUtils.applyFonts((Container)this);
    }
    
    public final void actionPerformed (ActionEvent evt)
    {
        Object  src;
        String  cmd;
        src = evt.getSource();
        cmd = evt.getActionCommand();
        if ((src.equals(cancelButton)) || ((src.equals(getRootPane())) && (cmd.equals("ESC"))))
        {
            setVisible(false);
            return;
        }
        if ((src.equals(okButton)) || ((src.equals(getRootPane())) && (cmd.equals("ENTER"))))
        {
            // Only the model needs checking, because the scope combo was given index 0 and a
            // non-editable combo keeps a selection.
            if (modelCombo.getSelectedIndex() < 0)
            {
                UiUtils.showWarning(this, "É necess" + Character.toString('á') + "rio selecionar um modelo.");
                modelCombo.requestFocus();
                return;
            }
            // The item's toString() becomes selectedModel.
            selectedModel = modelCombo.getItemAt(modelCombo.getSelectedIndex()).toString();
            result = true;
            setVisible(false);
            return;
        }
    }
    
    public final void windowActivated (WindowEvent evt)
    {
        if (firstTime)
        {
            firstTime = false;
            // The first activation puts focus on OK.
            okButton.requestFocus();
        }
    }
    public final void windowOpened     (WindowEvent evt) {}
    public final void windowClosed     (WindowEvent evt) {}
    public final void windowClosing    (WindowEvent evt) {}
    public final void windowIconified  (WindowEvent evt) {}
    public final void windowDeactivated(WindowEvent evt) {}
    public final void windowDeiconified(WindowEvent evt) {}
}
