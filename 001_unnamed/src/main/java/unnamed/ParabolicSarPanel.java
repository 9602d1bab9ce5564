/*
 * Builds a fixed-position Swing form for editing a Parabolic SAR series. It has three decimal text
 * fields for the starting acceleration, its step and its ceiling. When the panel is not embedded,
 * it also shows a two-entry list and a color picker that together edit one of two color slots. The
 * constructor copies the current values into the controls, and isInputValid checks the text
 * fields, leaving a message and the field at fault in inherited state. pushToSettings writes the
 * parsed numbers back into the same ParabolicSar object and notifies the inherited change
 * listener, while list selection and picker actions move colors between the controls and the
 * slots.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ParabolicSarPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
   private JTextField initialAccelField;
   private JTextField incrementField;
   private JTextField maxAccelField;
   private JList valuesList;
   private JCheckBox useFirstRuleCheck;
   private ParabolicSar sarSettings = null;
   /**
    * List entries in order; entry index i selects color slot i of the series, so the first entry
    * edits slot 0 and the second slot 1.
    */
   private String[] trendLabels = new String[]{"Alta", "Baixa"};

    ParabolicSarPanel(ParabolicSar param, boolean isEmbeded) {
      // Both references point to the same object: the typed one reaches the SAR fields, and the
      // inherited one is what the base class works with.
      this.sarSettings = param;
      this.settings = param;
      this.embedded = isEmbeded;
      this.setLayout(null);
      this.setOpaque(false);
      this.setBounds(7, 7, 280, 300);
      JLabel lblInitialAccel = new JLabel("Aceleração inicial");
      JLabel lblStep = new JLabel("Incremeto");
      JLabel lblMaxAccel = new JLabel("Aceleração máxima");
      JLabel valuesLabel = new JLabel("Cores");
      this.initialAccelField = new JTextField();
      this.incrementField = new JTextField();
      this.maxAccelField = new JTextField();
      this.initialAccelField.addKeyListener(new TextInputFilter(4, true));
      this.incrementField.addKeyListener(new TextInputFilter(4, true));
      this.maxAccelField.addKeyListener(new TextInputFilter(4, true));
      // Each field gets the input filter first and then this panel as a key listener, through a
      // KeyListener the panel inherits, since this class declares none itself.
      this.initialAccelField.addKeyListener(this);
      this.incrementField.addKeyListener(this);
      this.maxAccelField.addKeyListener(this);
      this.useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
      this.useFirstRuleCheck.setOpaque(false);
      this.useFirstRuleCheck.setVisible(false);
      this.valuesList = new JList();
      // Single selection, so exactly one color slot is edited at a time.
      this.valuesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // The model is set explicitly as a DefaultListModel so that it can be cast back below and
      // filled with addElement.
      this.valuesList.setModel(new DefaultListModel());
      this.valuesList.setBounds(0, 0, 120, 34);
      this.valuesList.addListSelectionListener(this);
      DefaultListModel listModel = (DefaultListModel)this.valuesList.getModel();
      for(int i = 0; i < this.trendLabels.length; ++i)
         listModel.addElement(this.trendLabels[i]); 
      JScrollPane listPane = new JScrollPane(this.valuesList);
      this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
      this.colorButton.setToolTipText("Clique aqui para alterar a cor");
      lblInitialAccel.setBounds(10, 15, 120, 14);
      this.initialAccelField.setBounds(10, 30, 120, 20);
      lblStep.setBounds(142, 15, 120, 14);
      this.incrementField.setBounds(142, 30, 120, 20);
      lblMaxAccel.setBounds(10, 60, 120, 14);
      this.maxAccelField.setBounds(10, 75, 120, 20);
      valuesLabel.setBounds(10, 105, 100, 14);
      // The scroll pane takes its size from the list bounds set above, 120 by 34, read before any
      // layout could change them.
      listPane.setBounds(10, 120, this.valuesList.getWidth(), this.valuesList.getHeight());
      this.colorButton.setBounds(142, 120, 120, 21);
      this.useFirstRuleCheck.setBounds(6, 107, 250, 17);
      this.add(lblInitialAccel);
      this.add(this.initialAccelField);
      this.add(lblStep);
      this.add(this.incrementField);
      this.add(lblMaxAccel);
      this.add(this.maxAccelField);
      // An embedded panel shows only the three numeric fields; the color list, the picker and the
      // point options are added only for a standalone panel.
      if (!this.embedded) {
         this.add(valuesLabel);
         this.add(listPane);
         this.add(this.colorButton);
         this.layoutPointOptions(165);
      } 
      this.add(this.useFirstRuleCheck);
      // Values are formatted with two decimals in the default locale, which may print a comma, for
      // example 0.02 as "0,02"; this is why every parse below turns commas into dots first.
      this.initialAccelField.setText(String.format("%1.2f", new Object[]{this.sarSettings.initialAcceleration}));
      this.incrementField.setText(String.format("%1.2f", new Object[]{this.sarSettings.accelerationStep}));
      this.maxAccelField.setText(String.format("%1.2f", new Object[]{this.sarSettings.maxAcceleration}));
      // The checkbox starts hidden and is hidden again below for a standalone panel, but it still
      // mirrors the series' locked state.
      this.useFirstRuleCheck.setSelected(this.sarSettings.isLocked());
      // Selecting entry 0 fires valueChanged, which loads the picker with slot 0's color; this has
      // to follow the creation of colorButton, or updateSelection would dereference null.
      this.valuesList.setSelectedIndex(0);
      if (!this.embedded)
         this.useFirstRuleCheck.setVisible(false); 
   }

   @Override
   final ChartSeries getSettings() {
      return this.sarSettings;
   }

   /**
    * Runs the inherited field checks first, then parses each field with a comma accepted as the
    * decimal point and rejects text that fails to parse or gives zero or less. The first failure
    * returns false with msg holding the text and textField the field at fault. For example "0,02"
    * parses to 0.02 and passes, while "0" fails the greater-than-zero test.
    */
   @Override
   final boolean isInputValid() {
      if (!this.validateField(this.initialAccelField, "aceleração incial", "a", 0))
         return false; 
      if (!this.requireField(this.incrementField, "incremento"))
         return false; 
      if (!this.validateField(this.maxAccelField, "aceleração máxima", "a", 0))
         return false; 
      float initialAccel;
      try {
         initialAccel = Float.parseFloat(this.initialAccelField.getText().replace(',', '.'));
      } catch (Exception ex) {
         this.msg = "A aceleração inicial é inválida.";
         this.textField = this.initialAccelField;
         return false;
      } 
      if (initialAccel <= 0.0f) {
         this.msg = "A aceleração inicial deve ser maior que zero.";
         this.textField = this.initialAccelField;
         return false;
      } 
      float step;
      try {
         step = Float.parseFloat(this.incrementField.getText().replace(',', '.'));
      } catch (Exception ex) {
         this.msg = "O incremento é inválido.";
         this.textField = this.incrementField;
         return false;
      } 
      if (step <= 0.0f) {
         this.msg = "O incremento deve ser maior que zero.";
         this.textField = this.incrementField;
         return false;
      } 
      float finalAccel;
      try {
         finalAccel = Float.parseFloat(this.maxAccelField.getText().replace(',', '.'));
      } catch (Exception ex) {
         this.msg = "A aceleração máxima é inválida.";
         this.textField = this.maxAccelField;
         return false;
      } 
      if (finalAccel <= 0.0f) {
         this.msg = "A aceleração máxima deve ser maior que zero.";
         this.textField = this.maxAccelField;
         return false;
      } 
      return true;
   }

   /**
    * Writes the base settings first, then overwrites the three SAR values; any exception, such as
    * a parse failure, ends the method quietly, keeping the assignments already made and firing no
    * change event.
    */
   @Override
   final void pushToSettings() {
      try {
         super.pushToSettings();
         this.sarSettings.initialAcceleration = Float.parseFloat(this.initialAccelField.getText().replace(",", "."));
         this.sarSettings.accelerationStep = Float.parseFloat(this.incrementField.getText().replace(",", "."));
         this.sarSettings.maxAcceleration = Float.parseFloat(this.maxAccelField.getText().replace(",", "."));
         // Locked is cleared first and set from the checkbox only for an embedded panel whose
         // checkbox is visible; in every other case the series ends up unlocked.
         this.sarSettings.setLocked(false);
         if (this.embedded && this.useFirstRuleCheck.isVisible())
            this.sarSettings.setLocked(this.useFirstRuleCheck.isSelected()); 
         // With no listener registered, the values are stored but no event is sent.
         if (this.changeListener == null)
            return; 
         this.changeListener.stateChanged(new ChangeEvent(this.sarSettings));
      } catch (Exception ex) {}
   }

   /**
    * The selected list index is used directly as the color slot; with entry 1 selected, slot 1's
    * color is shown in the picker.
    */
   @Override
   final void updateSelection() {
      this.colorButton.setColor(this.sarSettings.getColor(this.valuesList.getSelectedIndex()));
   }

   /**
    * Only the color picker's actions are handled, and the chosen color goes into the slot of the
    * entry currently selected in the list.
    */
   @Override
   public final void actionPerformed(ActionEvent event) {
      if (event.getSource().equals(this.colorButton))
         this.sarSettings.putColor(this.valuesList.getSelectedIndex(), this.colorButton.color, true); 
   }

   /**
    * Every selection change, including the one made in the constructor, refreshes the picker.
    */
   @Override
   public final void valueChanged(ListSelectionEvent event) {
      if (event.getSource().equals(this.valuesList))
         this.updateSelection(); 
   }
}
