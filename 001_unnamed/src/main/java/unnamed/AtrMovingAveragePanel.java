/*
 * Edits a VolatilityStops series in a fixed-position Swing form: the period count, the
 * moving-average method, separate long and short ATR factors, and either a color list (standalone)
 * or a source-series combo (embedded). The constructor builds and places the widgets, then loads
 * the current values from the settings. isInputValid checks the text fields, and pushToSettings
 * writes them back and notifies the inherited changeListener. Choosing Long or Short in the list
 * loads that entry's color into the color button through valueChanged and updateSelection, and a
 * color pick stores the color at the same list index through actionPerformed.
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
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//this component manipulates the atr moving average properties
final class AtrMovingAveragePanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
    
    private JList modeList;
    private JComboBox typeCombo;
    private JTextField periodsField, longFactorField, shortFactorField;
    private JComboBox seriesCombo;
    private JLabel seriesLabel;
    private JCheckBox firstRuleCheck;
    /**
     * Same object as the inherited settings field, kept with its concrete type so the ATR-specific
     * fields and methods can be reached without casts.
     */
    private VolatilityStops settings = null;
    /**
     * Position in this array is also the color index passed to getColor and putColor: 0 for Long,
     * 1 for Short.
     */
    private String labels[] = {"Long", "Short"};
    
    /** Creates a new instance of AtrMovingAveragePanel */
    AtrMovingAveragePanel(VolatilityStops dataSettings, boolean embedded) {
        this.settings = dataSettings;
        super.settings = dataSettings;
        this.embedded = embedded;
        setLayout(null);
        setOpaque(false);
        setBounds(7,7,280,300);
        
        JLabel label1 = new JLabel("Per" + "\u00ed" + "odos");
        JLabel label2 = new JLabel("Tipo da m" + "\u00e9" + "dia m" + "\u00f3" + "vel");
        JLabel label3 = new JLabel("Fator ATR (Long)");
        JLabel label4 = new JLabel("Fator ATR (Short)");
        JLabel labelColor = new JLabel("Cores");
        
        periodsField = new JTextField();
        longFactorField = new JTextField();
        shortFactorField = new JTextField();
        
        periodsField.addKeyListener(new TextInputFilter(3, false));
        longFactorField.addKeyListener(new TextInputFilter(5, true));
        shortFactorField.addKeyListener(new TextInputFilter(5, true));
        
        periodsField.addKeyListener(this);
        longFactorField.addKeyListener(this);
        shortFactorField.addKeyListener(this);
        
        typeCombo = createMovingAverageBox();
        
        seriesCombo = createBox(super.settings.getLabels());
        
        firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        firstRuleCheck.setOpaque(false);
        // Created hidden and never shown in this class; pushToSettings reads it only while it is
        // visible.
        firstRuleCheck.setVisible(false);
        
        modeList = new JList();
        modeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        modeList.setModel(new DefaultListModel());
        modeList.setBounds(0, 0, 120, 34);
        modeList.addListSelectionListener(this);
        
        DefaultListModel listModel = (DefaultListModel)modeList.getModel();
        for (int i = 0; i < labels.length; i++) {
            listModel.addElement(labels[i]);
        }
        
        JScrollPane scrollList = new JScrollPane(modeList);
        
        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");
        
        label1.setBounds(10, 15, 120, 14);
        periodsField.setBounds(10, 30, 120, 20);
        
        label2.setBounds(142, 15, 120, 14);
        typeCombo.setBounds(142, 30, 120, 20);
        
        label3.setBounds(10, 60, 120, 14);
        longFactorField.setBounds(10, 75, 120, 20);
        
        label4.setBounds(142, 60, 120, 14);
        shortFactorField.setBounds(142, 75, 120, 20);
        
        labelColor.setBounds(10, 105, 100, 14);
        scrollList.setBounds(10, 120, modeList.getWidth(), modeList.getHeight());
        colorButton.setBounds(142, 120, 120, 21);
        
        firstRuleCheck.setBounds(6, 152, 250, 17);
        
        add(label1);
        add(periodsField);
        add(label2);
        add(typeCombo);
        add(label3);
        add(longFactorField);
        add(label4);
        add(shortFactorField);
        
        // Standalone panels get color editing and line options starting at y 165, while embedded
        // panels show the source-series choice in the same spot instead.
        if (!embedded) {
            add(labelColor);
            add(scrollList);
            add(colorButton);
            layoutLineOptions(165);
        } else {
            seriesLabel = new JLabel("Item (s" + "\u00e9" + "rie)");
            seriesLabel.setBounds(10, 105, 120, 14);
            seriesCombo.setBounds(10, 120, 120, 20);
            add(seriesLabel);
            add(seriesCombo);
            if(settings.getSourceIndex() == 0){
                settings.setSourceIndex(0);
            }
        }
        
        add(firstRuleCheck);
        
        periodsField.setText(Integer.toString(settings.getCount()));
        // Formatting follows the default locale, so the decimal mark may be a comma; parsing turns
        // commas into dots, so either form reads back, e.g. "1,50" becomes 1.5.
        longFactorField.setText(String.format("%1.2f", settings.longMultiplier));
        shortFactorField.setText(String.format("%1.2f", settings.shortMultiplier));
        selectMethod(typeCombo, settings.method);
        selectIndex(seriesCombo, settings.getSourceIndex());
        firstRuleCheck.setSelected(settings.isLocked());
        // Selecting the first entry fires valueChanged, which loads the Long color into the color
        // button, so this must run after colorButton is created.
        modeList.setSelectedIndex(0);
    }
    
    ChartSeries getSettings() {
        return settings;
    }
    
    /**
     * Hides the embedded source-series controls after the inherited show logic; pushToSettings
     * writes the source index only while seriesCombo is visible, so afterwards the index is left
     * as it was.
     */
    void onShow() {
        super.onShow();
        if(seriesCombo != null){
            seriesCombo.setVisible(false);
        }
        if(seriesLabel != null){
            seriesLabel.setVisible(false);
        }
    }
    
    /**
     * Stops at the first failing field; for the factor checks done here it records a message in
     * msg and the offending field in textField. Each factor must parse as a float once commas
     * become dots and must be strictly positive, so "0" or "0,00" is rejected.
     */
    boolean isInputValid() {
        if (!requireField(periodsField, "n" + "\u00fa" + "mero de per" + "\u00ed" + "odos"))
            return false;
        if (!validateField(longFactorField, "fator long", "o", 0))
            return false;
        if (!validateField(shortFactorField, "fator short", "o", 0))
            return false;
        
        try {
            Float.parseFloat(longFactorField.getText().replace(',', '.'));
        } catch (Exception e) {
            msg = "O fator long " + "\u00e9" + " inv" + "\u00e1" + "lido.";
            textField = longFactorField;
            return false;
        }
        
        // Parsing is repeated because the try block above discards its result; by this point it is
        // known to succeed.
        if (Float.parseFloat(longFactorField.getText().replace(',', '.')) <= 0) {
            msg = "O fator long n" + "\u00e3" + "o pode ser menor ou igual a 0.";
            textField = longFactorField;
            return false;
        }
        
        try {
            Float.parseFloat(shortFactorField.getText().replace(',', '.'));
        } catch (Exception e) {
            msg = "O fator short " + "\u00e9" + " inv" + "\u00e1" + "lido.";
            textField = shortFactorField;
            return false;
        }
        
        if (Float.parseFloat(shortFactorField.getText().replace(',', '.')) <= 0) {
            msg = "O fator short n" + "\u00e3" + "o pode ser menor ou igual a 0.";
            textField = shortFactorField;
            return false;
        }
        
        return true;
    }
    
    /**
     * Writes the edited values into settings, then fires a ChangeEvent carrying the settings
     * object. Any exception, such as one from integer parsing of the period text, is caught and
     * ignored, so values assigned before it stay written and no event is sent.
     */
    void pushToSettings() {
        try {
            super.pushToSettings();
            
            settings.setCount(Integer.parseInt(periodsField.getText()));
            settings.longMultiplier = Float.parseFloat(longFactorField.getText().replace(",", "."));
            settings.shortMultiplier = Float.parseFloat(shortFactorField.getText().replace(",", "."));
            settings.method = getSelectedMethod(typeCombo);

            if (embedded) {
                // Source index and first-rule flag come only from visible controls, and the check
                // box is nested so it is ignored whenever the series combo is hidden.
                if (seriesCombo.isVisible()) {
                    settings.setSourceIndex(seriesCombo.getSelectedIndex());
                    if (firstRuleCheck.isVisible()) {
                        settings.setLocked(firstRuleCheck.isSelected());
                    }
                }
            }

            if (changeListener == null) return;
            changeListener.stateChanged(new ChangeEvent(settings));
        } catch (Exception e) {}
    }
    
    /**
     * The selected list index is used directly as the color index.
     */
    void updateSelection() {
        colorButton.setColor(settings.getColor(modeList.getSelectedIndex()));
    }
    
    /**
     * Stores the picked color under the selected entry's index, 0 for Long or 1 for Short.
     */
    public void actionPerformed(ActionEvent action) {
        if (action.getSource().equals(colorButton)) {
            settings.putColor(modeList.getSelectedIndex(), colorButton.color, true);
        }
    }
    
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource().equals(modeList))
            updateSelection();
    }
    
}
