/*
 * Edits a VolumeProfile series: the number of price blocks and, when not embedded, the colors for
 * positive and negative volume. The constructor fills the block count from priceLevels and selects
 * the first list entry, which through valueChanged and updateSelection loads that entry's color
 * into the color button. Picking a color stores it back at the selected list index. pushToSettings
 * writes the block count and notifies the inherited changeListener.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//this component manipulates the volume profile block properties
final class VolumeBlocksPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
    
    private JList itemList;
    private JTextField blocksField;
    private VolumeProfile settings = null;
    /**
     * List positions double as color indices: 0 for positive volume, 1 for negative volume.
     */
    private String labels[] = {"Volume positivo", "Volume negativo"};
    
    /** Creates a new instance of VolumeBlocksPanel */
    VolumeBlocksPanel(VolumeProfile dataSettings, boolean embedded) {
        this.settings = dataSettings;
        super.settings = dataSettings;
        this.embedded = embedded;
        setLayout(null);
        setOpaque(false);
        setBounds(7,7,280,300);
        
        JLabel labelBlocks = new JLabel("Blocos");
        JLabel labelColor = new JLabel("Cores");
        
        blocksField = new JTextField();
        
        blocksField.addKeyListener(new TextInputFilter(2, false));
        
        itemList = new JList();
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemList.setModel(new DefaultListModel());
        itemList.setBounds(0, 0, 120, 34);
        itemList.addListSelectionListener(this);
        
        DefaultListModel listModel = (DefaultListModel)itemList.getModel();
        for (int i = 0; i < labels.length; i++) {
            listModel.addElement(labels[i]);
        }
        
        // The list's own bounds, 120 by 34, are used only to size this scroll pane.
        JScrollPane scrollList = new JScrollPane(itemList);
        
        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");
        
        labelBlocks.setBounds(10, 15, 120, 14);
        blocksField.setBounds(10, 30, 120, 20);
        
        labelColor.setBounds(10, 60, 100, 14);
        scrollList.setBounds(10, 75, itemList.getWidth(), itemList.getHeight());
        colorButton.setBounds(142, 75, 120, 21);
        
        add(labelBlocks);
        add(blocksField);
        
        // Embedded panels show only the block count; the color controls are built but never added.
        if (!embedded) {
            add(labelColor);
            add(scrollList);
            add(colorButton);
        }
        
        blocksField.setText(Integer.toString(settings.priceLevels));
        // Must run after colorButton exists, since the resulting selection event calls
        // updateSelection.
        itemList.setSelectedIndex(0);
    }
    
    ChartSeries getSettings() {
        return settings;
    }
    
    /**
     * Only checks that the field is filled; text that is not an integer passes here and fails
     * later in pushToSettings.
     */
    boolean isInputValid() {
        if (!requireField(blocksField, "n" + "\u00fa" + "mero de blocos"))
            return false;
        
        return true;
    }
    
    /**
     * A NumberFormatException from the block count is caught and ignored, leaving priceLevels
     * unchanged and sending no ChangeEvent.
     */
    void pushToSettings() {
        try {
            super.pushToSettings();
            
            settings.priceLevels = Integer.parseInt(blocksField.getText());
            
            if (changeListener == null) return;
            changeListener.stateChanged(new ChangeEvent(settings));
        } catch (Exception e) {}
    }
    
    void updateSelection() {
        // Looks up the color by the selected list position, matching the index actionPerformed
        // writes to.
        colorButton.setColor(settings.getColor(itemList.getSelectedIndex()));
    }
    
    public void actionPerformed(ActionEvent action) {
        if (action.getSource().equals(colorButton)) {
            settings.putColor(itemList.getSelectedIndex(), colorButton.color, true);
        }
    }
    
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource().equals(itemList))
            updateSelection();
    }
    
}
