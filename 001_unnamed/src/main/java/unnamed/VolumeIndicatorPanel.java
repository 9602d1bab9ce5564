/*
 * Edits a VolumeIndicator series: which volume measure it plots, histogram or line display,
 * whether projected volume is shown, and the colors of the visible items. The combo's choice
 * decides which entries the color list offers and how list positions map to color indices in the
 * settings, so rebuildItems, updateSelection and actionPerformed must agree on that mapping. Every
 * change to the type or the histogram box goes through rebuildItems, which redoes the standalone
 * layout, refills the list and calls pushToSettings, so settings and listeners update at once.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//this component manipulates the volume indicator properties
final class VolumeIndicatorPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
    
    private JList itemList;
    private JComboBox typeCombo;
    private JCheckBox projectedCheck, histogramCheck, firstRuleCheck;
    private VolumeIndicator settings = null;
    /**
     * When true, the combo holds only the current type, the list always offers the Valor and
     * Limite entries, and pushToSettings never changes volumeType.
     */
    private boolean typeFixed = false;
    /**
     * Entries 0 to 2 are offered for Financeiro, Negocios and Quantidade, and entries 3 and 4 for
     * OBV or a fixed type; their color indices differ from these positions, as updateSelection
     * shows.
     */
    private String labels[] = {"Alta", "Baixa", "Projetado", "Valor", "Limite"};
    
    /** Creates a new instance of VolumeIndicatorPanel */
    VolumeIndicatorPanel(VolumeIndicator dataSettings, boolean typeFixed, boolean embedded) {
        this.settings = dataSettings;
        super.settings = dataSettings;
        this.typeFixed = typeFixed;
        this.embedded = embedded;
        
        setLayout(null);
        setOpaque(false);
        setBounds(7,7,280,300);
        
        JLabel labelType = new JLabel("Tipo");
        JLabel labelColor = new JLabel("Cores");
        
        typeCombo = new JComboBox();
        // With a fixed type exactly one item is added, so the selected index is 0 whatever the
        // type; this is why the later index tests also check typeFixed.
        if (!typeFixed || settings.volumeType == ChartCategory.Financeiro)
            typeCombo.addItem("Financeiro");
        if (!typeFixed || settings.volumeType == ChartCategory.Negocios)
            typeCombo.addItem("Neg" + "\u00f3" + "cios");
        if (!typeFixed || settings.volumeType == ChartCategory.Quantidade)
            typeCombo.addItem("Quantidade");
        if (!typeFixed || settings.volumeType == ChartCategory.OBV)
            typeCombo.addItem("OBV");
        
        histogramCheck = new JCheckBox("Histograma");
        histogramCheck.setOpaque(false);
        histogramCheck.addActionListener(this);
        projectedCheck = new JCheckBox("Exibir volume projetado");
        projectedCheck.setOpaque(false);
        projectedCheck.addActionListener(this);
        
        firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        firstRuleCheck.setOpaque(false);
        firstRuleCheck.setVisible(false);
        
        itemList = new JList();
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemList.setModel(new DefaultListModel());
        itemList.setBounds(0, 0, 120, 50);
        itemList.addListSelectionListener(this);
        
        JScrollPane scrollList = new JScrollPane(itemList);
        
        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");
        
        labelType.setBounds(10, 15, 50, 14);
        typeCombo.setBounds(10, 30, 120, 20);
        histogramCheck.setBounds(138, 30, 120, 20);
        
        labelColor.setBounds(10, 60, 100, 14);
        scrollList.setBounds(10, 75, itemList.getWidth(), itemList.getHeight());
        colorButton.setBounds(142, 75, 120, 21);
        
        // Standalone position; the embedded branch below moves the box beside the combo and
        // shortens its text.
        projectedCheck.setBounds(6, 179, 150, 17);
        
        firstRuleCheck.setBounds(6, 62, 250, 17);
        
        add(labelType);
        add(typeCombo);
        
        if (!embedded)
            add(histogramCheck);
        
        add(projectedCheck);
        
        if (!embedded) {
            add(labelColor);
            add(scrollList);
            add(colorButton);
        } else {
            projectedCheck.setText("Projetado");
            projectedCheck.setBounds(138, 32, 150, 17);
        }
        
        add(firstRuleCheck);
        
        // These selections happen before typeCombo's action listener is registered, so they do not
        // trigger the type-change handling that would reset the histogram box and rebuild the
        // list.
        if (typeFixed || settings.volumeType == ChartCategory.Financeiro)
            typeCombo.setSelectedIndex(0);
        else if (settings.volumeType == ChartCategory.Negocios)
            typeCombo.setSelectedIndex(1);
        else if (settings.volumeType == ChartCategory.Quantidade)
            typeCombo.setSelectedIndex(2);
        else if (settings.volumeType == ChartCategory.OBV)
            typeCombo.setSelectedIndex(3);
        
        projectedCheck.setSelected(settings.showProjection);
        histogramCheck.setSelected(settings.isSelected());
        firstRuleCheck.setSelected(settings.isLocked());
        // Calls pushToSettings, so building the panel already writes the initial control state
        // into settings and notifies changeListener if one is set.
        rebuildItems();
        
        typeCombo.addActionListener(this);
        
        histogramCheck.addActionListener(this);
        
        if (!embedded)
            firstRuleCheck.setVisible(false);
    }
    
    ChartSeries getSettings() {
        return settings;
    }
    
    boolean isInputValid() {
        return true;
    }
    
    /**
     * When the type is not fixed, combo indices 0 to 3 map to Financeiro, Negocios, Quantidade and
     * OBV, the order in which the items were added.
     */
    void pushToSettings() {
        super.pushToSettings();
        if (!typeFixed) {
            if (typeCombo.getSelectedIndex() == 0)
                settings.volumeType = ChartCategory.Financeiro;
            else if (typeCombo.getSelectedIndex() == 1)
                settings.volumeType = ChartCategory.Negocios;
            else if (typeCombo.getSelectedIndex() == 2)
                settings.volumeType = ChartCategory.Quantidade;
            else if (typeCombo.getSelectedIndex() == 3)
                settings.volumeType = ChartCategory.OBV;
        }
        if (histogramCheck.isVisible())
            settings.setSelected(histogramCheck.isSelected());
        // Projection is forced off for OBV or whenever the box is hidden; e.g. switching to OBV
        // after enabling projection stores false.
        if (projectedCheck.isVisible() && typeCombo.getSelectedIndex() != 3) {
            settings.showProjection = projectedCheck.isSelected();
        } else
            settings.showProjection = false;
        // Locked stays false unless an embedded panel shows the first-rule box, which is hidden
        // when not embedded.
        settings.setLocked(false);
        if (embedded && firstRuleCheck.isVisible())
            settings.setLocked(firstRuleCheck.isSelected());
        if (changeListener == null) return;
        changeListener.stateChanged(new ChangeEvent(settings));
    }
    
    /**
     * Standalone panels place the options for the chosen display at y 135 and pass -1 for the
     * other style.
     */
    private void rebuildItems() {
        if (!embedded) {
            if (histogramCheck.isSelected()) {
                layoutLineOptions(-1);
                layoutBarOptions(135);
            } else {
                layoutLineOptions(135);
                layoutBarOptions(-1);
            }
        }
        
        // The projection box is hidden for OBV and for a fixed type.
        projectedCheck.setVisible(typeCombo.getSelectedIndex() != 3 && !typeFixed);
        
        DefaultListModel listModel = (DefaultListModel)itemList.getModel();
        listModel.clear();
        if (typeCombo.getSelectedIndex() == 3 || typeFixed) {
            listModel.addElement(labels[3]);
            listModel.addElement(labels[4]);
        } else {
            listModel.addElement(labels[0]);
            listModel.addElement(labels[1]);
            listModel.addElement(labels[2]);
        }
        // Selecting the first entry fires valueChanged, so the color button shows that entry's
        // color for the new list contents.
        itemList.setSelectedIndex(0);
        
        pushToSettings();
    }
    
    /**
     * Turns the list position into a color index: for OBV or a fixed type, 0 gives color 2 and 1
     * gives color 4; otherwise 0, 1 and 2 give colors 0, 1 and 3. No selection counts as position
     * 0.
     */
    void updateSelection() {
        int selection = itemList.getSelectedIndex();
        if (selection < 0) {
            selection = 0;
        }
        
        if (typeCombo.getSelectedIndex() == 3 || typeFixed) {
            if (selection == 0)
                colorButton.setColor(settings.getColor(2));
            else if (selection == 1)
                colorButton.setColor(settings.getColor(4));
        } else {
            if (selection == 0)
                colorButton.setColor(settings.getColor(0));
            else if (selection == 1)
                colorButton.setColor(settings.getColor(1));
            else if (selection == 2)
                colorButton.setColor(settings.getColor(3));
        }
    }
    
    public void actionPerformed(ActionEvent action) {
        if (action.getSource().equals(typeCombo)) {
            // Switching to OBV clears the histogram box and any other type sets it, before the
            // list is rebuilt for the new type.
            histogramCheck.setSelected(!typeCombo.getSelectedItem().equals("OBV"));
            rebuildItems();
        } else if (action.getSource().equals(histogramCheck)) {
            rebuildItems();
        } else if (action.getSource().equals(colorButton)) {
            int selection = itemList.getSelectedIndex();
            if (selection < 0) {
                selection = 0;
            }
            Color color = colorButton.color;
            
            // Uses the same position-to-index mapping as updateSelection, so a picked color is
            // stored where it was read from; e.g. Limite under OBV writes color 4.
            if (typeCombo.getSelectedIndex() == 3 || typeFixed) {
                if (selection == 0)
                    settings.putColor(2, color, true);
                else if (selection == 1)
                    settings.putColor(4, color, true);
            } else {
                if (selection == 0)
                    settings.putColor(0, color, true);
                else if (selection == 1)
                    settings.putColor(1, color, true);
                else if (selection == 2)
                    settings.putColor(3, color, true);
            }
        } else if (action.getSource().equals(projectedCheck)) {
            // Only the projection flag changes here, so pushing is enough; the list entries do not
            // depend on this box.
            pushToSettings();
        }
    }
    
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource().equals(itemList))
            updateSelection();
    }
    
}
