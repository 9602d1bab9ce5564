/*
 * Edits the starting value of a VolumeIndexIndicator series, held in its period field, plus its
 * single color when the panel is not embedded. The constructor lays out and fills the widgets and
 * calls updateSelection directly, because no list selection exists to load the color. isInputValid
 * checks the text, and pushToSettings writes it back and fires a ChangeEvent to the inherited
 * changeListener.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

//this component manipulates the volume indicator base value properties
final class BaseValuePanel extends IndicatorOptionsPanel implements ActionListener {
    
    private JTextField baseValueField;
    private JCheckBox firstRuleCheck;
    private VolumeIndexIndicator settings = null;
    
    /** Creates a new instance of BaseValuePanel */
    BaseValuePanel(VolumeIndexIndicator dataSettings, boolean embedded) {
        this.settings = dataSettings;
        super.settings = dataSettings;
        this.embedded = embedded;
        setLayout(null);
        setOpaque(false);
        setBounds(7,7,280,300);
        
        JLabel label1 = new JLabel("Valor base (inicial)");
        JLabel labelColor = new JLabel("Cor");
        
        baseValueField = new JTextField();
        
        baseValueField.addKeyListener(new TextInputFilter(5, false));
        
        baseValueField.addKeyListener(this);
        
        firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        firstRuleCheck.setOpaque(false);
        // Starts hidden and is hidden again at the end of the constructor when not embedded; while
        // it is hidden, pushToSettings leaves the locked flag false.
        firstRuleCheck.setVisible(false);
        
        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");
        
        label1.setBounds(10, 15, 120, 14);
        baseValueField.setBounds(10, 30, 120, 20);
        
        labelColor.setBounds(10, 60, 100, 14);
        colorButton.setBounds(10, 75, 120, 21);
        
        firstRuleCheck.setBounds(6, 62, 250, 17);
        
        add(label1);
        add(baseValueField);
        
        if (!embedded) {
            add(labelColor);
            add(colorButton);
            layoutLineOptions(105);
        }
        
        add(firstRuleCheck);
        
        baseValueField.setText(Integer.toString(settings.period));
        firstRuleCheck.setSelected(settings.isLocked());
        updateSelection();
        
        if (!embedded)
            firstRuleCheck.setVisible(false);
    }
    
    ChartSeries getSettings() {
        return settings;
    }
    
    /**
     * Checks that the field is filled with a valid integer; the value is stored in apply.
     */
    boolean isInputValid() {
        // An empty field fails through requireField; text such as "12a" fails Integer.parseInt and
        // sets msg and textField to this field.
        if (!requireField(baseValueField, "valor base (inicial)"))
            return false;
        try {
            Integer.parseInt(baseValueField.getText());
        } catch (NumberFormatException e) {
            msg = "O valor base (inicial) \u00e9 inv\u00e1lido.";
            textField = baseValueField;
            return false;
        }
        
        return true;
    }
    
    /**
     * Exceptions are swallowed: if parsing fails, period keeps its old value, locked is not reset
     * and no ChangeEvent fires.
     */
    void pushToSettings() {
        try {
            super.pushToSettings();
            
            settings.period = Integer.parseInt(baseValueField.getText());
            // Locked is reset first so it ends false unless an embedded panel has the first-rule
            // box visible to copy from.
            settings.setLocked(false);
            if (embedded && firstRuleCheck.isVisible()) {
                settings.setLocked(firstRuleCheck.isSelected());
            }
            
            if (changeListener == null) return;
            changeListener.stateChanged(new ChangeEvent(settings));
        } catch (Exception e) {}
    }
    
    void updateSelection() {
        // Color index 0 is the only one this panel reads or writes.
        colorButton.setColor(settings.getColor(0));
    }
    
    public void actionPerformed(ActionEvent action) {
        if (action.getSource().equals(colorButton)) {
            settings.putColor(0, colorButton.color, true);
        }
    }
    
}
