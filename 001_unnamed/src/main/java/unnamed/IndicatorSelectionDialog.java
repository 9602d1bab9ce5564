/*
 * Builds a modal picker that lists indicators from RuleDialog, minus a fixed set of names and
 * those failing a factor or legend check, each paired with its own options panel. Picking an entry
 * in the combo swaps that panel into the bordered parameters area. OK validates the shown panel,
 * pushes its values into its settings and stores a fresh copy in indicator before hiding; Cancel
 * and Escape only hide. Callers pass in the current indicator, which preselects the matching entry
 * and seeds its panel, and read confirmed and indicator after the modal setVisible returns.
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
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * A dialog that lets the user pick an indicator and its parameters.
 * It displays a combo box of available indicators and, when an indicator
 * is selected, shows the corresponding parameter panel.
 * The chosen configuration is returned as a ChartSeries instance.
 */
final class IndicatorSelectionDialog extends AutoSizeDialog implements ActionListener, WindowListener {
    private Color backgroundColor = new Color(230, 230, 230);
    boolean confirmed = false;
    private boolean firstTime = true;
    /**
     * Holds the indicator passed in until OK succeeds with a selection, and the newly built one
     * after that; it stays unchanged on cancel.
     */
    ChartSeries indicator;
    private JComboBox indicatorCombo;
    private JPanel parametersPanel;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Parallel lists: combo item i shows entry i of indicatorNames and uses entry i of
     * indicatorBlocks as its panel. Panels are kept, so switching back to an entry shows the edits
     * made earlier.
     */
    private ArrayList indicatorNames = new ArrayList();
    private ArrayList indicatorBlocks = new ArrayList();

    IndicatorSelectionDialog(Window window, ChartSeries initialIndicator) {
        super(window);
        this.indicator = initialIndicator;
        this.init();
    }

    private void init() {
        this.setModal(true);
        this.setLayout(null);
        this.setSize(316, 338);
        this.setResizable(false);
        this.addWindowListener(this);
        this.setTitle("Selecionar indicador");
        this.getContentPane().setBackground(this.backgroundColor);
        // Escape and Enter are bound for the whole window (WHEN_IN_FOCUSED_WINDOW) as
        // "ESC" and "ENTER".
        this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        JLabel indicatorLabel = new JLabel("Indicador");
        indicatorLabel.setBounds(14, 12, 282, 14);
        this.indicatorCombo = new JComboBox<>();
        this.indicatorCombo.setMaximumRowCount(20);
        // Attached before any items are added, so the first addItem, which selects that item, and
        // the setSelectedIndex call further down both reach actionPerformed and fill the
        // parameters area.
        this.indicatorCombo.addActionListener(this);
        this.indicatorCombo.setBounds(14, 27, 282, 20);
        this.parametersPanel = new JPanel();
        this.parametersPanel.setLayout(null);
        this.parametersPanel.setOpaque(false);
        this.parametersPanel.setBounds(12, 61, 286, 200);
        this.parametersPanel.setBorder(new TitledBorder("Par\u00e2metros"));
        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this);
        this.okButton.setBounds(222, 272, 75, 24);
        this.cancelButton = new JButton("Cancelar");
        this.cancelButton.addActionListener(this);
        this.cancelButton.setBounds(135, 272, 75, 24);
        int selectedIdx = 0;
        // names and panels are read as parallel arrays, with index i of one matching index i of
        // the other.
        String[] names = RuleDialog.getIndicatorNames();
        IndicatorOptionsPanel[] panels = RuleDialog.getIndicatorPanels();
        HashSet excluded = new HashSet();
        excluded.add("Darvas Box");
        excluded.add("Elder Impulse System");
        excluded.add("Elliott Wave");
        excluded.add("Gap");
        excluded.add("Inside Bar/Candle");
        excluded.add("Padr\u00f5es de Candlestick");
        excluded.add("Trend Following");
        excluded.add("ZigZag");
        for (int i = 0; i < names.length; ++i) {
            if (excluded.contains(names[i])) continue;
            IndicatorOptionsPanel panel = panels[i];
            // Operand panels are replaced with a fresh panel from a new ArithmeticIndicator.
            if (panel != null && panel instanceof IndicatorOperandPanel) {
                panel = new ArithmeticIndicator().createLegend(true);
            }
            if (panel != null) {
                boolean add = false;
                ChartSeries legend = panel.getSettings();
                // An entry is listed only if its factor is 1, 113 or 114, or if its legend is
                // hidden.
                if (legend.getFactor() == 1 || legend.getFactor() == 113 || legend.getFactor() == 114 || !legend.isLegendVisible()) {
                    add = true;
                }
                // The initial indicator matches an entry with the same factor and, when both are
                // ValueProvider instances, the same getValue result as well. The matched entry
                // then gets a panel built from the initial indicator, and selectedIdx takes the
                // index it will get in the lists; for example, with two entries already kept,
                // selectedIdx becomes 2.
                if (this.indicator != null && this.indicator.getFactor() == legend.getFactor()) {
                    boolean added = false;
                    if (!(this.indicator instanceof ValueProvider) || !(legend instanceof ValueProvider) || ((ValueProvider)this.indicator).getValue() == ((ValueProvider)legend).getValue()) {
                        added = true;
                    }
                    if (added) {
                        panel = this.indicator.createLegend(true);
                        selectedIdx = this.indicatorNames.size();
                    }
                }
                if (add) {
                    this.indicatorNames.add(names[i]);
                    this.indicatorBlocks.add(panel);
                }
            }
        }
        for (int i = 0; i < this.indicatorNames.size(); ++i) {
            this.indicatorCombo.addItem(this.indicatorNames.get(i));
        }
        // Guards against an empty list, where setSelectedIndex would reject index 0.
        if (selectedIdx >= 0 && selectedIdx < this.indicatorCombo.getItemCount()) {
            this.indicatorCombo.setSelectedIndex(selectedIdx);
        }
        this.add(indicatorLabel);
        this.add(this.indicatorCombo);
        this.add(this.parametersPanel);
        this.add(this.cancelButton);
        this.add(this.okButton);
        Rectangle bounds = this.getBounds();
        Dimension screenSize = this.getToolkit().getScreenSize();
        this.setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
        UiUtils.applyFonts((Container) this);
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        Object eventSource = actionEvent.getSource();
        String command = actionEvent.getActionCommand();
        // Hides without calling dispose or changing confirmed, so the caller can still read the
        // dialog fields afterwards.
        if (eventSource.equals(this.cancelButton) || (eventSource.equals(this.getRootPane()) && command.equals("ESC"))) {
            this.setVisible(false);
            return;
        }
        if (eventSource.equals(this.okButton) || (eventSource.equals(this.getRootPane()) && command.equals("ENTER"))) {
            int selectedIdx = this.indicatorCombo.getSelectedIndex();
            // Validation is skipped when nothing usable is selected; OK then still confirms and
            // leaves indicator as it was passed in.
            boolean validationPassed = selectedIdx < 0 || selectedIdx >= this.indicatorBlocks.size() || ((IndicatorOptionsPanel)this.indicatorBlocks.get(selectedIdx)).isInputValid();
            if (validationPassed) {
                if ((selectedIdx = this.indicatorCombo.getSelectedIndex()) >= 0 && selectedIdx < this.indicatorBlocks.size()) {
                    ((IndicatorOptionsPanel)this.indicatorBlocks.get(selectedIdx)).pushToSettings();
                    // pushToSettings runs first, so newInstance is called on settings after the
                    // panel's values were pushed into them.
                    this.indicator = ((IndicatorOptionsPanel)this.indicatorBlocks.get(selectedIdx)).getSettings().newInstance();
                }
                this.confirmed = true;
                this.setVisible(false);
            } else {
                // On invalid input the panel's own message is shown, focus goes to its text field
                // when it has one, and the dialog stays open.
                String warnings = ((IndicatorOptionsPanel)this.indicatorBlocks.get(selectedIdx)).getMessage();
                JOptionPane.showMessageDialog(this, warnings, "Aten\u00e7\u00e3o", JOptionPane.INFORMATION_MESSAGE);
                if (((IndicatorOptionsPanel)this.indicatorBlocks.get(selectedIdx)).getTextField() != null) {
                    ((IndicatorOptionsPanel)this.indicatorBlocks.get(selectedIdx)).getTextField().requestFocus();
                }
            }
            return;
        }
        int selectedIdx;
        if (eventSource.equals(this.indicatorCombo) && (selectedIdx = this.indicatorCombo.getSelectedIndex()) >= 0 && selectedIdx < this.indicatorBlocks.size()) {
            IndicatorOptionsPanel panel = (IndicatorOptionsPanel)this.indicatorBlocks.get(selectedIdx);
            // Remove the previously shown parameter panels
            while (this.parametersPanel.getComponentCount() > 0 && this.parametersPanel.getComponent(this.parametersPanel.getComponentCount() - 1) instanceof JPanel) {
                int lastIdx = this.parametersPanel.getComponentCount() - 1;
                this.parametersPanel.getComponent(lastIdx).setVisible(false);
                this.parametersPanel.remove(lastIdx);
            }
            if (panel != null) {
                // The panel is added first; then onHide, refresh and setVisible(true) are called
                // on it in that order, and setOwner gives it this dialog.
                this.parametersPanel.add(panel);
                panel.onHide();
                panel.refresh();
                panel.setVisible(true);
                panel.setOwner(this);
                if (panel instanceof MovingAverageEditor) {
                    ((MovingAverageEditor)panel).notifyChange(true, new PriceSeries());
                }
            }
            // Runs applyFonts again on the area, since a panel swapped in later was not part of
            // the dialog when init applied it.
            UiUtils.applyFonts((Container) this.parametersPanel);
        }
    }

    @Override
    public final void windowActivated(WindowEvent windowEvent) {
        // Only the first activation moves focus to OK.
        if (this.firstTime) {
            this.firstTime = false;
            this.okButton.requestFocus();
        }
    }

    @Override
    public final void windowOpened(WindowEvent windowEvent) {
    }

    @Override
    public final void windowClosed(WindowEvent windowEvent) {
    }

    @Override
    public final void windowClosing(WindowEvent windowEvent) {
    }

    @Override
    public final void windowIconified(WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeactivated(WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeiconified(WindowEvent windowEvent) {
    }
}
