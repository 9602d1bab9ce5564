/*
 * An options panel for a DarvasBox indicator, working in one of two layouts. Standalone, it shows
 * a two-entry color list (outline and fill) beside a color button. Embedded, it shows a series
 * item combo instead. Picking a list entry calls updateSelection, which loads that slot's color
 * into the button; clicking the button stores the button's color back into the selected slot.
 * pushToSettings copies the combo index and lock state into the indicator and then notifies the
 * change listener.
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

final class ColorPickerPanel2 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {
    private JList colorList;
    private JComboBox itemCombo;
    private JCheckBox firstRuleCheck;

    /**
     * Refers to the same object as the inherited settings field, typed as DarvasBox so its source
     * index, lock and color slots can be reached.
     */
    private DarvasBox indicator = null;

    /**
     * The position of each name is the slot index passed to getColor and putColor: 0 is outline, 1
     * is fill.
     */
    private String[] modeNames = { "Contorno", "Preenchimento" };

    ColorPickerPanel2(DarvasBox s, boolean embedded) {
        indicator = s;

        settings = s;
        this.embedded = embedded;

        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        // The combo is built in both layouts, but it is added to the panel only when embedded.
        itemCombo = createBox(settings.getLabels());

        // Starts hidden, and nothing in this class makes it visible. pushToSettings reads it only
        // while it is visible.
        firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        firstRuleCheck.setOpaque(false);
        firstRuleCheck.setVisible(false);

        JLabel colorLabel = new JLabel("Cores");

        colorList = new JList();
        // Only one color slot is edited at a time.
        colorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        colorList.setModel(new DefaultListModel());
        // These bounds set the list's size, and the scroll pane at 349 copies that size, giving
        // 120x34.
        colorList.setBounds(0, 0, 120, 34);
        colorList.addListSelectionListener(this);

        DefaultListModel model = (DefaultListModel) colorList.getModel();
        for (int i = 0; i < modeNames.length; i++)
            model.addElement(modeNames[i]);

        JScrollPane colorListPane = new JScrollPane(colorList);
        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");

        colorLabel.setBounds(10, 15, 100, 14);
        colorListPane.setBounds(10, 30, colorList.getWidth(), colorList.getHeight());
        colorButton.setBounds(142, 30, 120, 21);
        firstRuleCheck.setBounds(6, 62, 250, 17);

        if (!this.embedded) {
            add(colorLabel);
            add(colorListPane);
            add(colorButton);
            layoutLineOptions(75);
        } else {
            JLabel itemLabel = new JLabel("Item (s\u00e9rie)");

            itemLabel.setBounds(10, 15, 120, 14);
            itemCombo.setBounds(10, 30, 120, 20);
            add(itemLabel);
            add(itemCombo);

            if (indicator.getSourceIndex() == 0)
                indicator.setSourceIndex(0);
        }

        add(firstRuleCheck);

        // Both controls start from the indicator's current values.
        selectIndex(itemCombo, indicator.getSourceIndex());
        firstRuleCheck.setSelected(indicator.isLocked());

        // The selection listener is already registered, so this selection fires valueChanged and
        // the button starts with the outline color.
        colorList.setSelectedIndex(0);

        if (!this.embedded)
            firstRuleCheck.setVisible(false);
    }

    @Override
    final ChartSeries getSettings() {
        return indicator;
    }

    @Override
    final boolean isInputValid() {
        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            super.pushToSettings();

            // The lock is cleared first. It ends up true only when the panel is embedded and the
            // checkbox is visible and ticked.
            indicator.setLocked(false);

            if (embedded) {
                indicator.setSourceIndex(itemCombo.getSelectedIndex());

                if (firstRuleCheck.isVisible())
                    indicator.setLocked(firstRuleCheck.isSelected());
            }

            // Without a listener, the values are still copied; only the notification is skipped.
            if (changeListener == null)
                return;

            changeListener.stateChanged(new ChangeEvent(indicator));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    final void updateSelection() {
        colorButton.setColor(indicator.getColor(colorList.getSelectedIndex()));
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Object o = e.getSource();

        // Only events from the color button are handled. The color goes into whichever slot the
        // list has selected.
        if (o.equals(colorButton))
            indicator.putColor(colorList.getSelectedIndex(), colorButton.color, true);
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        if (e.getSource().equals(colorList))
            updateSelection();
    }
}
