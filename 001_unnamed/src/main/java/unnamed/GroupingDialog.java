/*
 * Modal dialog that picks an asset group and a period group, each stored as a two-digit code or
 * empty, with an extra quotes entry on the asset side stored as "C". init fills both combos with
 * an empty entry followed by Grupo 01 to Grupo 10 and preselects the entries that match the codes
 * passed in. On OK, actionPerformed turns the combo indices back into codes in assetGroup and
 * periodGroup and sets result. Callers read those fields after the dialog closes.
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

final class GroupingDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
    private Color      backgroundColor   = new Color(230, 230, 230);
    /**
     * True only after OK or Enter; Cancel and Escape leave it false and the group fields as they
     * were passed in.
     */
    boolean            result            = false;
    private boolean    firstTime         = true;
    private JComboBox  assetCombo;
    private JComboBox  periodCombo;
    private JButton    okButton;
    private JButton    cancelButton;
    /**
     * Holds the current code on entry and is overwritten on OK: "" for none, "01" to "10", or "C"
     * for the last asset entry.
     */
    String             assetGroup        = "";
    String             periodGroup       = "";

    /**
     * Both strings must be non-null, since init calls length() and equals on them.
     */
    GroupingDialog (Window parent, String assetGroup, String periodGroup)
    {
        super(parent);
        
        this.assetGroup  = assetGroup;
        this.periodGroup = periodGroup;
        
        init();
    }
    
    private void init ()
    {
        String     group;
        Dimension  dim;
        Rectangle  r;
        JLabel     assetLabel;
        JLabel     periodLabel;
        int        i;
        setModal(true);
        setLayout(null);
        setSize(288, 128);
        setResizable(false);
        addWindowListener(this);
        setTitle("Alterar agrupamento");
        getContentPane().setBackground(backgroundColor);
        getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        assetLabel = new JLabel("Ativo");
        periodLabel = new JLabel("Per" + Character.toString('í') + "odo");
        assetCombo = new JComboBox();
        assetCombo.setMaximumRowCount(20);
        assetCombo.setSelectedIndex(-1);
        periodCombo = new JComboBox();
        periodCombo.setMaximumRowCount(20);
        periodCombo.setSelectedIndex(-1);
        assetLabel.setBounds(14, 12, 100, 14);
        assetCombo.setBounds(14, 27, 120, 21);
        periodLabel.setBounds(148, 12, 100, 14);
        periodCombo.setBounds(148, 27, 120, 21);
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        okButton.setBounds(194, 63, 75, 24);
        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);
        cancelButton.setBounds(107, 63, 75, 24);
        add(assetLabel);
        add(assetCombo);
        add(periodLabel);
        add(periodCombo);
        add(cancelButton);
        add(okButton);
        // Index i of each combo holds group i, so index 0 is the empty entry; the asset combo
        // later gets one extra entry at index 11.
        for (i = 0; i <= 10; i++)
        {
            if (i > 0) group = String.format("Grupo %02d", i);
            else group = "";
            assetCombo.addItem(group);
            periodCombo.addItem(group);
            // Matching is by suffix and the loop keeps going, so the last matching entry wins;
            // "05" selects index 5, "Grupo 05".
            if ((assetGroup.length() > 0) && (group.endsWith(assetGroup))) assetCombo.setSelectedIndex(i);
            if ((periodGroup.length() > 0) && (group.endsWith(periodGroup))) periodCombo.setSelectedIndex(i);
        }
        assetCombo.addItem("Cota" + Character.toString('ç') + Character.toString('õ') + "es");
        // Code "C" selects the extra last entry, which the loop never matches.
        if (assetGroup.equals("C")) assetCombo.setSelectedIndex(assetCombo.getItemCount() -1);
        r = getBounds();
        dim = getToolkit().getScreenSize();
        setLocation((dim.width - r.width) / 2, (dim.height - r.height) / 2);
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
            // Maps the index back to a code: the last asset entry gives "C", index 7 gives "07",
            // and 0 or no selection (-1) gives an empty string.
            if (assetCombo.getSelectedIndex() == assetCombo.getItemCount() - 1) assetGroup = "C";
            else if (assetCombo.getSelectedIndex() > 0) assetGroup = String.format("%02d", assetCombo.getSelectedIndex());
            else assetGroup = "";
            if (periodCombo.getSelectedIndex() > 0) periodGroup = String.format("%02d", periodCombo.getSelectedIndex());
            else periodGroup = "";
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
            // Focus goes to OK only on the first activation.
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
