/*
 * Edits a BlastOffIndicator, which has a threshold value and two color slots named Valor and
 * Limite. The slots are chosen from a single-selection list and edited through one color button.
 * The list selection decides which slot the button shows (updateSelection) and which slot it
 * writes (actionPerformed). pushToSettings parses the threshold back into the indicator, sets the
 * lock flag and notifies changeListener. When embedded, only the first-rule checkbox is added, so
 * the threshold keeps the text loaded from the indicator.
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

final class LimitPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
    private JList levelList;
    private JTextField limitField;
    private JCheckBox useFirstRuleCheck;

    private BlastOffIndicator config = null;
    /**
     * List row i edits color slot i: row 0 Valor is slot 0, row 1 Limite is slot 1.
     */
    private String[] levelNames = new String[]{"Valor", "Limite"};

    LimitPanel(BlastOffIndicator indicator, boolean inRule) {
        this.config = indicator;
        settings = indicator;
        embedded = inRule;

        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel limitCaption = new JLabel("Limite");
        JLabel levelsCaption = new JLabel("Cores");

        limitField = new JTextField();
        limitField.addKeyListener(new TextInputFilter(5, true));

        useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        useFirstRuleCheck.setOpaque(false);
        useFirstRuleCheck.setVisible(false);

        levelList = new JList();
        levelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        levelList.setModel(new DefaultListModel());
        // These bounds exist so the scroll pane can copy the list's width and height further down;
        // the scroll pane does the actual placing.
        levelList.setBounds(0, 0, 120, 34);
        levelList.addListSelectionListener(this);

        DefaultListModel model = (DefaultListModel) levelList.getModel();

        for (int i = 0; i < levelNames.length; i++)
            model.addElement(levelNames[i]);

        JScrollPane listPanel = new JScrollPane(levelList);

        int top = 60;

        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");

        limitCaption.setBounds(10, top - 45, 120, 14);
        limitField.setBounds(10, top - 30, 120, 20);

        levelsCaption.setBounds(10, top, 100, 14);
        // Takes the 120 by 34 size set on the list, enough for the two rows.
        listPanel.setBounds(10, top + 15, levelList.getWidth(), levelList.getHeight());

        colorButton.setBounds(142, top + 15, 120, 21);

        // Placed near the top, where it stands alone when the panel is embedded and the other
        // controls are not added.
        useFirstRuleCheck.setBounds(6, 17, 250, 17);

        if (!embedded) {
            add(limitCaption);
            add(limitField);
            add(levelsCaption);
            add(listPanel);
            add(colorButton);

            layoutLineOptions(top + 60);
        }

        add(useFirstRuleCheck);

        // String.format uses the default locale, so a threshold of 1.5 may show as "1,50".
        // Validation and pushToSettings both swap the comma for a dot before parsing, which gives
        // 1.5 again.
        limitField.setText(String.format("%1.2f", config.threshold));
        useFirstRuleCheck.setSelected(config.isLocked());

        // Selecting row 0 fires valueChanged, which loads slot 0's color into the button; the
        // listener was attached before this call.
        levelList.setSelectedIndex(0);

        if (!embedded)
            useFirstRuleCheck.setVisible(false);
    }

    @Override
    final ChartSeries getSettings() {
        return config;
    }

    @Override
    final boolean isInputValid() {
        if (!validateField(limitField, "limite", "o", -1))
            return false;

        try {
            // On a parse failure, the message and the offending field are left in msg and
            // textField for the caller.
            Float.parseFloat(limitField.getText().replace(",", "."));
        } catch (Exception ex) {
            msg = "O limite é inválido.";
            textField = limitField;
            return false;
        }

        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            super.pushToSettings();

            // A parse failure jumps to the catch, skipping the lock update and the change event.
            config.threshold = Float.parseFloat(limitField.getText().replace(",", "."));
            // The lock is cleared on every push and restored from the checkbox only when embedded
            // and the checkbox is visible.
            config.setLocked(false);

            if (embedded && useFirstRuleCheck.isVisible())
                config.setLocked(useFirstRuleCheck.isSelected());

            if (changeListener == null)
                return;

            changeListener.stateChanged(new ChangeEvent(config));
        } catch (Exception ex) {
        }
    }

    @Override
    final void updateSelection() {
        // The button shows the color of the slot that matches the selected row.
        colorButton.setColor(config.getColor(levelList.getSelectedIndex()));
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(colorButton)) {
            // Writes into the slot of the selected row without a pushToSettings call or a change
            // event.
            config.putColor(levelList.getSelectedIndex(), colorButton.color, true);
        }
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        if (e.getSource().equals(levelList)) {
            updateSelection();
        }
    }
}
