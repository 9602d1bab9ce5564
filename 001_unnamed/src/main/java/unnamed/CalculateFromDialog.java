/*
 * Shows a modal dialog that lets the user choose which series a calculation starts from and edit
 * that choice's parameters. The constructor builds a combo from the given item names and option
 * editors, keeping only some entries, and preselects the entry that matches the current source.
 * Picking an entry swaps its editor into the parameters panel. The "..." button opens a nested
 * dialog of the same class to choose an indicator. On OK the chosen editor's settings are pushed
 * and copied into `source` and `confirmed` is set. Callers read `confirmed`, `source` and
 * `indicator` once the modal `setVisible(true)` returns.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * One `actionPerformed` handles the buttons, the combo and the Escape/Enter keystrokes; it tells
 * them apart by event source and command.
 */
final class CalculateFromDialog extends AutoSizeDialog implements ActionListener, WindowListener {

    private Color	background = new Color (230, 230, 230);

    private JButton okButton, cancelButton, configButton;
    /**
     * `labels` and `options` are parallel lists: combo item j shows `labels` j, and `options` j is
     * the editor panel for it, so `actionPerformed` uses the combo index directly on `options`.
     */
    private ArrayList  labels  = new ArrayList();
    private ArrayList  options = new ArrayList();
    private JComboBox sourceCombo;
    private JPanel paramPanel;
    private String[] itemNames;
    private IndicatorOptionsPanel[] paramEditors;
    /**
     * Lets `windowActivated` move focus to OK only on the first activation, not each time the
     * dialog regains focus.
     */
    private boolean firstTime = true;
    private JTextField valueField;//indicator

    /**
     * Set true only by the OK/Enter path after the selected panel accepts its input; Cancel and
     * Escape leave it false.
     */
    boolean confirmed = false;

    /**
     * Index into `paramEditors` of the editor whose settings filter the list; a value outside the
     * array leaves `curr` null.
     */
    private int pos = -1;
    ChartSeries		source;
    PriceSeries		indicator = null;

    CalculateFromDialog(Window owner, ChartSeries source, 
                        PriceSeries indic, int pos, 
                        String[] items, IndicatorOptionsPanel[] editors) {
        super(owner);

        this.pos = pos;
        this.indicator = indic;
        this.source       = source;
        this.paramEditors = editors;
        this.itemNames    = items;

        init();
    }

    private void init() {

        // Being modal, `setVisible(true)` blocks until the dialog hides itself, which is what lets
        // the config branch read the nested dialog's result right after showing it.
        setModal(true);
        // With no layout manager, each component's position comes only from its `setBounds` call
        // below.
        setLayout(null);
        setSize(316, 383); 
        setResizable(false);
        this.addWindowListener(this);

        this.setTitle("Calcular a partir de...");
        this.getContentPane().setBackground(background);

        // Escape and Enter fire `actionPerformed` with the root pane as source and commands "ESC"
        // and "ENTER", which is how they are told apart from the buttons.
        this.getRootPane().registerKeyboardAction(this, 
                                    "ESC", 
                                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, 
                                    "ENTER", 
                                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                    JComponent.WHEN_IN_FOCUSED_WINDOW);


        //-- indicator label + combo
        JLabel   lblIndicator	= new JLabel("Indicador");
        sourceCombo     = new JComboBox();
        sourceCombo.setMaximumRowCount(20);
        sourceCombo.addActionListener(this);

        lblIndicator.setBounds(14, 12, 282, 14);
        sourceCombo.setBounds(14, 27, 282, 20);

        //-- Source label + textfield = 55 + 70			
        JLabel   lblFrom       = new JLabel("Calcular a partir de...");
        valueField  = new JTextField();
        valueField.setEditable(false);
        lblFrom.setBounds(14, 55, 282, 14);
        valueField.setBounds(14, 70, 246, 20);

        //-- Params panel: 106 + 200
        paramPanel = new JPanel();
        paramPanel.setLayout(null);
        paramPanel.setOpaque(false);
        paramPanel.setBounds(12, 106, 286, 200);
        paramPanel.setBorder(new TitledBorder("Parâmetros"));

        //-- ok+cancel: 317 + 24
        okButton           = new JButton("OK");
        okButton.addActionListener(this);
        okButton.setBounds(222, 317, 75, 24);

        cancelButton       = new JButton("Cancelar");
        cancelButton.addActionListener(this);
        cancelButton.setBounds(135, 317, 75, 24);

        //-- config button			
        configButton = new JButton("...");
        configButton.addActionListener(this);
        configButton.setToolTipText("Configurar");
        configButton.setBounds(267, 69, 30, 22);

        // Stays 0 when no entry matches the source, so the first listed item is selected.
        int index = 0;
        ChartSeries curr = null;
        //-- settings of the editor at the given position
        if((pos >= 0) && (pos < this.paramEditors.length))
            curr = paramEditors[pos].getSettings();

        // A null source becomes a default `PriceSeries`, so the factor comparison below always has
        // a series to compare.
        if(source == null)
            source		 = new PriceSeries();

        for(int i=0; i<this.itemNames.length; i++ ) {

            boolean isValid = false;
            IndicatorOptionsPanel panel = this.paramEditors[i];
            if(panel == null) 
                continue;

            ChartSeries ser = panel.getSettings();

            //-- series with factor 1 are always listed
            if(ser.getFactor() == 1) 
                isValid = true;
            //-- add to list if valid
            else if(curr != null) {

                //-- if the series settings is not visible and is not a candle
                //-- add to list...
                if(!curr.isLegendVisible() && !curr.isCandle() ) 
                    isValid = true;
            }

            if(source != null) {

                //-- use the entry matching the current source
                if(source.getFactor() == ser.getFactor() ) {

                    //-- if both are ValueProviders, we must compare values 
                    boolean validExisting = false;
                    // A source that provides a value matches only a series that lacks one or holds
                    // an equal value; a source without one matches on factor alone.
                    if(source instanceof ValueProvider) {
                        if( !(ser instanceof ValueProvider) ||
                            ((ValueProvider)source).getValue() == (((ValueProvider)ser).getValue()) )
                            validExisting = true;
                    }
                    else
                        validExisting = true;

                    if(validExisting) {
                        panel = source.createLegend(true);
                        index = this.labels.size();
                    }
                }
            }

            //-- only add to list if is valid
            if(isValid) {
                this.labels.add(this.itemNames[i]);
                this.options.add(panel);
            }
        }

        //-- fill the combo with the labels...
        for(int j=0; j<this.labels.size(); j++)
            sourceCombo.addItem(this.labels.get(j));

        //-- select matching item
        if((index >= 0) && (index < sourceCombo.getItemCount()))
            sourceCombo.setSelectedIndex(index);

        this.add(lblIndicator);
        this.add(this.sourceCombo);
        this.add(lblFrom);
        this.add(this.valueField);
        this.add(configButton);
        this.add(this.paramPanel);
        this.add(this.cancelButton);
        this.add(this.okButton);

        //-- center on screen
        Rectangle frameBounds  = this.getBounds();
        Dimension screenBounds = this.getToolkit().getScreenSize();
        int x = (screenBounds.width - frameBounds.width)/2;
        int y = (screenBounds.height - frameBounds.height)/2;
        this.setLocation(x, y);

        // Runs after every component is added so all of them get the fonts.
        UiUtils.applyFonts((Container) this);
    }

    /**
     * Swaps the shown editor: strips trailing `JPanel` children of `paramPanel`, adds the new
     * panel, enables the config button only for non-bar settings whose factor is not 1, and fills
     * the name field to match.
     */
    private void showParams(IndicatorOptionsPanel panel) {

        //-- remove current
        for(;;) {

            // Removes children from the end and stops at the first one that is not a `JPanel`, so
            // only trailing panels are taken out.
            if((this.paramPanel.getComponentCount() <= 0) ||
               !(this.paramPanel.getComponent(this.paramPanel.getComponentCount()-1) instanceof JPanel) )
                break;

            int index = this.paramPanel.getComponentCount()-1;
            this.paramPanel.getComponent(index).setVisible(false);
            this.paramPanel.remove(index);
        }

        //-- add new
        if(panel != null) {
            this.paramPanel.add(panel);
            panel.onHide();
            panel.refresh();
            panel.setVisible(true);
            panel.setOwner(this);
        }

        //-- set 'config button' enabled state
        this.configButton.setEnabled( (panel != null) && 
                                      (panel.getSettings().getFactor() != 1)  && 
                                      !panel.getSettings().isBar() );

        //-- set indicator name
        if( this.configButton.isEnabled() ) {

            String label;
            // Uses the indicator's display name, falling back to its built title when that name is
            // null or empty; with no indicator it shows "Preço".
            if(this.indicator != null) {
                label = this.indicator.getDisplayName();
                if((label == null) || (label.length() == 0) )
                    label = this.indicator.buildTitle();
            }
            else
                label = "Preço";

            this.valueField.setText(label);

        }
        else
            this.valueField.setText("");

        // Fonts are reapplied because the panel just added has not had them set.
        UiUtils.applyFonts((Container) this.paramPanel);
    }

    //-- ActionListener

    public final void actionPerformed(ActionEvent e) {

        boolean cancel = false;

        Object src = e.getSource();
        String cmd = e.getActionCommand();

        if(src.equals(this.cancelButton) || (src.equals(this.getRootPane()) && cmd.equals("ESC")) )
            cancel = true;

        if(cancel) {
            this.setVisible(false);
            return;
        }
        else if(src.equals(okButton) || (src.equals(this.getRootPane()) && cmd.equals("ENTER")) ) {

            int index = this.sourceCombo.getSelectedIndex();

            // OK is accepted when no valid item is selected, or when the selected panel reports
            // valid input; in the first case `confirmed` becomes true with `source` left as it
            // was.
            if( (index < 0) || (index >= this.options.size()) || 
                ((IndicatorOptionsPanel)this.options.get(index)).isInputValid() ) 
            {

                if((index >= 0) && (index < this.options.size())) {

                    final IndicatorOptionsPanel panel = (IndicatorOptionsPanel)this.options.get(index);
                    // Pushing the edited fields into the settings first makes `newInstance` below
                    // reflect what the user typed.
                    panel.pushToSettings();

                    this.source = ((IndicatorOptionsPanel)this.options.get(index)).getSettings().newInstance();

                    // Unless chartType is 6, 9, 10 or 11, a null or empty indexName turns the result
                    // into null, still with confirmed true. Any PriceSeries clears indicator.
                    if(this.source instanceof PriceSeries) {

                        final PriceSeries ps = (PriceSeries)this.source;

                        //-- price types other than 6, 9, 10 and 11 need an index name
                        if(((ps.chartType != 6) && 
                            (ps.chartType != 9) && 
                            (ps.chartType != 10) &&
                            (ps.chartType != 11) && 
                            (ps.indexName == null || ps.indexName.length() == 0 ))
                          ) 
                            this.source = null;

                        //-- a price source has no indicator
                        this.indicator = null;
                    }
                }

                this.confirmed = true;
                this.setVisible(false);
            }
            else {
                // Invalid input shows the panel's message and focuses its text field when it has
                // one; the dialog stays open for correction.
                final String s = ((IndicatorOptionsPanel)this.options.get(index)).getMessage();
                JOptionPane.showMessageDialog(this, s, "Atenção", JOptionPane.INFORMATION_MESSAGE);
                if(((IndicatorOptionsPanel)this.options.get(index)).getTextField() != null)
                    ((IndicatorOptionsPanel)this.options.get(index)).getTextField().requestFocus();
            }
        }
        //-- on config click, show dialog similar this
        else if(src.equals(this.configButton)) {

            // The nested dialog offers one "Preço" entry backed by a new `PriceSeries` editor,
            // receives the current indicator as its source so it can preselect it, and uses pos 0.
            String   labels[]  = new String[1];
            labels[0] = "Preço";

            IndicatorOptionsPanel options[] = new IndicatorOptionsPanel[1];
            options[0] = new IndicatorOptionsPanel2(new PriceSeries(), true);

            final CalculateFromDialog dlg = new CalculateFromDialog(this, this.indicator, null , 0, labels, options);

            //-- place with an offset from this dialog
            final Point parentLoc  = this.getLocation();
            // Offsets the nested dialog by 16,38 from this one so both stay visible.
            final Point newLoc = new Point(parentLoc.x + 16, parentLoc.y + 38);
            dlg.setLocation(newLoc);

            dlg.setVisible(true);

            if(dlg.confirmed) {

                // The nested dialog's `source` may be null after its own OK rules, and then the
                // field shows "Preço".
                this.indicator = (PriceSeries)dlg.source;
                String label;
                if(this.indicator != null) {
                    label = this.indicator.getDisplayName();
                    if((label == null) || (label.length() == 0) )
                        label = this.indicator.buildTitle();

                    this.valueField.setText(label);
                }
                else
                    this.valueField.setText("Preço");
            }
        }
        else if( src.equals(sourceCombo) ) {

            // Each combo selection shows the matching editor in the parameters panel.
            int index = this.sourceCombo.getSelectedIndex();
            if((index >= 0) && (index < this.options.size()))
               this.showParams((IndicatorOptionsPanel)this.options.get(index));
        }
    }

    public final void windowActivated(WindowEvent e) {
        if(this.firstTime) {
            this.firstTime = false;
            okButton.requestFocus();
        }
    }

    /**
     * The remaining window events are required by `WindowListener` and do nothing here.
     */
    public final void windowOpened(WindowEvent e) 		{	}
    public final void windowClosed(WindowEvent e) 		{	}
    public final void windowClosing(WindowEvent e) 		{	}
    public final void windowIconified(WindowEvent e) 	{	}
    public final void windowDeactivated(WindowEvent e)  {	}
    public final void windowDeiconified(WindowEvent e) 	{	}
}
