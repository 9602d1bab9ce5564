/*
 * Shows a modal dialog for choosing a set of rules and a portfolio to search assets with. The user
 * picks a rule type, which fills the rule combo with deduplicated, sorted names from setups or
 * alarms, then a rule name and a portfolio. On OK all three selections are checked, the chosen
 * name is resolved back to a setup or alarm, `selectedAlarm` and `selectedPortfolio` are filled,
 * and `confirmed` is set. `loadData` can refill the same dialog with new data, and earlier
 * selections are kept so they are preselected again.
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
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

final class FindAssetsDialog extends AutoSizeDialog implements ActionListener, WindowListener {
	
    private Color	background = new Color (230, 230, 230);

    /**
     * `portfolios` is the caller's combo, read only as the item source; `portfolioCombo` is this
     * dialog's own copy of those items plus an "all" entry.
     */
    private JComboBox ruleTypeCombo, ruleCombo, portfolioCombo, portfolios;
    private JButton okButton, cancelButton;
    /**
     * Untyped lists: `setups` are cast to `IndicatorConfig` and `alarms` to `ChartSpec` wherever
     * they are read.
     */
    private  ArrayList alarms, setups;
    
    boolean				    confirmed = false;
    /**
     * These selections survive between openings; `refreshRules` and `loadData` use them to
     * preselect the previous choice.
     */
    ChartSpec selectedAlarm = null;
    Object selectedPortfolio = null;
    private IndicatorConfig	selectedSetup = null;
    
    FindAssetsDialog(Window owner, ArrayList alarms, 
    		 ArrayList setups, JComboBox portfolios) {
        super(owner);

        this.setups = setups;
        this.alarms = alarms;
        this.portfolios = portfolios;
        init();
        
        // Must run after `init`, because it fills combos that `init` creates.
        this.loadData(this.alarms, this.setups, this.portfolios);
    }

    private void init() {

        setModal(true);
        setLayout(null);
        setSize(656, 211); 
        setResizable(false);
        this.addWindowListener(this);

        setTitle("Localizar ativos");
        getContentPane().setBackground(background);

        this.getRootPane().registerKeyboardAction(this, 
                                    "ESC", 
                                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, 
                                    "ENTER", 
                                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                    JComponent.WHEN_IN_FOCUSED_WINDOW);  
        
        //-- labels + combos
        JLabel   lblSetupNm   	= new JLabel("Tipo das regras");
        JLabel   lblRuleName		= new JLabel("Regras");
        JLabel   lblPortfolio		= new JLabel("Portfólio");

        ruleTypeCombo     	= new JComboBox();
        ruleTypeCombo.addItem("Setups cadastrados");
        ruleTypeCombo.addItem("Alarmes cadastrados");
        // No type is selected at first, so the rule list starts empty and OK asks for a type; the
        // listener is added afterwards, so this call does not reach `actionPerformed`.
        ruleTypeCombo.setSelectedIndex(-1);
        ruleTypeCombo.addActionListener(this);
        
        ruleCombo = new JComboBox();
        ruleCombo.setMaximumRowCount(10);
        
        portfolioCombo = new JComboBox();
        portfolioCombo.setMaximumRowCount(10);

        // layout
        int Y = 12;
        lblSetupNm.setBounds(14, Y, 180, 14); Y += 14 + 1;
        ruleTypeCombo.setBounds(14, Y, 180, 20); Y += 20 + 8;

        lblRuleName.setBounds(14, Y, 180, 14); Y += 14 + 1;
        ruleCombo.setBounds(14, Y, 622, 20); Y += 20 + 8;
        
        lblPortfolio.setBounds(14, Y, 180, 14); Y += 14 + 1;
        portfolioCombo.setBounds(14, Y, 622, 20); Y += 20 + 13;

        //-- ok+cancel: Y + 24
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        okButton.setBounds(562, Y, 75, 24); 
        
        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);
        cancelButton.setBounds(475, Y, 75, 24); 

        this.add(lblSetupNm);  
        this.add(this.ruleTypeCombo);
        this.add(lblRuleName);
        this.add(this.ruleCombo);
        this.add(lblPortfolio);
        this.add(this.portfolioCombo);
        this.add(cancelButton);
        this.add(okButton);

        //-- center on screen
        Rectangle frameBounds = this.getBounds();
        Dimension screenBounds = this.getToolkit().getScreenSize();
        int x = (screenBounds.width - frameBounds.width)/2;
        int y = (screenBounds.height - frameBounds.height)/2;
        this.setLocation(x, y);

        UiUtils.applyFonts((Container) this);
    }
    
    /**
     * Resets `confirmed` so a reopened dialog starts unconfirmed, rebuilds the rule list for the
     * current type, and rebuilds the portfolio list from the caller's combo.
     */
    void loadData(ArrayList alarms, ArrayList setups, JComboBox portfolios) {
        //-- init form
        this.confirmed = false;

        //-- use received data
        this.setups  	 = setups;
        this.alarms = alarms;
        this.portfolios = portfolios;

        int 	selectedIndex = -1;
        
        this.refreshRules();
        
        this.portfolioCombo.removeAllItems();
        // A synthetic asset listed as an extra portfolio choice alongside the caller's items.
        Asset all = new Asset();
        all.code = "A00Z";
        all.kind = 7;
        all.group = "TODAS AÇÕES";
        
        // With an empty caller combo, the portfolio list stays empty and the selection becomes -1.
        if ((this.portfolioCombo != null) && (this.portfolios.getItemCount() > 0)) {
        	//-- the "all" entry goes before the first asset
        	boolean allAdded = false;
        	for (int i = 0; i < this.portfolios.getItemCount(); i++) {
        		// The "all" entry is inserted once, just before the first `Asset`; e.g. items
        		// [group, asset1, asset2] become [group, all, asset1, asset2].
        		if (!allAdded && this.portfolios.getItemAt(i) instanceof Asset) {
            		this.portfolioCombo.addItem(all);
            		allAdded = true;
        		}
        		this.portfolioCombo.addItem(this.portfolios.getItemAt(i));
        	}

        	if (this.selectedPortfolio != null)
            	for (int i = 0; i < this.portfolioCombo.getItemCount(); i++)
            		if (this.selectedPortfolio.toString().equals(this.portfolioCombo.getItemAt(i).toString()))
            			selectedIndex = i;
        }
        // With no match this is -1, which clears the selection, and OK then asks for a portfolio.
        this.portfolioCombo.setSelectedIndex(selectedIndex);
    }
    
    /**
     * Fills the rule combo with setup labels for type 0 or alarm descriptions for type 1, without
     * duplicates, and leaves it empty when no type is selected.
     */
    private void refreshRules() {
    	int selectedIndex = -1;
    	
    	this.ruleCombo.removeAllItems();

    	ArrayList names = new ArrayList();
    	if (this.ruleTypeCombo.getSelectedIndex() == 0) {
        if (this.setups != null && this.setups.size() > 0)
            for (int i = 0; i < this.setups.size(); i++) {
                	IndicatorConfig setup = (IndicatorConfig)this.setups.get(i);
                	String name = setup.label;
                	if (!names.contains(name)) names.add(name);
                }
    	} else if (this.ruleTypeCombo.getSelectedIndex() == 1) {
    		if (this.alarms != null && this.alarms.size() > 0)
            	for (int i = 0; i < this.alarms.size(); i++) {
            		ChartSpec alarm = (ChartSpec)this.alarms.get(i);
            		// Alarms reporting `isSimple()` are left out of the list.
            		if (alarm.isSimple()) continue;
                	String name = alarm.describe(); 
                	if (!names.contains(name)) names.add(name);
            	}
    	}
    	
    	// Case-insensitive sort, so "alpha", "Beta" and "gamma" keep that order instead of
    	// uppercase names coming first.
    	Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
    	
    	for (int i = 0; i < names.size(); i++) {
    		String name = (String)names.get(i);
    		this.ruleCombo.addItem(name);
        	// Records the position of the name that matches the previous setup or alarm, so the
        	// previous choice is selected again; with no match the selection is -1.
        	if (this.ruleTypeCombo.getSelectedIndex() == 0) {
        		if (this.selectedSetup != null && this.selectedSetup.label.equals(name))
        			selectedIndex = this.ruleCombo.getItemCount() - 1;
        	} else {
        		if (this.selectedAlarm != null && this.selectedAlarm.describe().equals(name))
        			selectedIndex = this.ruleCombo.getItemCount() - 1;
        	}
        }
        this.ruleCombo.setSelectedIndex(selectedIndex);
    }

    //-- ActionListener
	
    public final void actionPerformed(ActionEvent e) {

        boolean cancel = false;

        Object src = e.getSource();
        String cmd = e.getActionCommand();

        /* ---------- Cancel? ---------- */
        //-- break here if cancel
        if(src.equals(cancelButton) || (src.equals(this.getRootPane()) && cmd.equals("ESC")) ) {
            this.setVisible(false);
            return;
        }

        /* ---------- OK? ---------- */
        else if(src.equals(okButton) || (src.equals(this.getRootPane()) && cmd.equals("ENTER")) ) {
            /* ---------- Valid data? ---------- */
        	if (this.ruleTypeCombo.getSelectedIndex() < 0) {
            	UiUtils.showWarning(this, "É necessário selecionar o tipo das regras.");
            	ruleTypeCombo.requestFocus();
            	return;
        	}
        	
        	if (this.ruleCombo.getSelectedIndex() < 0) {
        		UiUtils.showWarning(this, "É necessário selecionar um conjunto de regras.");
            	ruleCombo.requestFocus();
            	return;
        	}

        	if (this.portfolioCombo.getSelectedIndex() < 0) {
        		UiUtils.showWarning(this, "É necessário selecionar um portfólio.");
            	portfolioCombo.requestFocus();
            	return;
        	}

            // load selected
            this.selectedSetup = null;
            this.selectedAlarm = null;
            String selected = this.ruleCombo.getSelectedItem().toString();
            if (this.ruleTypeCombo.getSelectedIndex() == 0) {
            	// Stops at the first setup whose label equals the selected name; names were
            	// deduplicated, so among setups sharing a label only the first is used.
            	for (int i = 0; i < setups.size() && this.selectedSetup == null; i++) {
            		IndicatorConfig setup = (IndicatorConfig)setups.get(i);
            		if (selected.equals(setup.label)) {
            			this.selectedSetup = setup;
            			// create a new alarm
            			this.selectedAlarm = new ChartSpec();
            			this.selectedAlarm.setEntries(setup.entries);
            			this.selectedAlarm.flags = setup.flags;
            			this.selectedAlarm.setSequence(setup.mode);
            		}
            	}
            } else {
            	// Stops at the first alarm whose description matches, stores the result of its
            	// `copy()` and sets it enabled.
            	for (int i = 0; i < alarms.size() && this.selectedAlarm == null; i++) {
            		ChartSpec alarm = (ChartSpec)alarms.get(i);
            		if (selected.equals(alarm.describe())) {
            			this.selectedAlarm = alarm.copy();
            			this.selectedAlarm.enabled = true;
           			}
            	}
            }
            this.selectedPortfolio = this.portfolioCombo.getSelectedItem();

			this.confirmed = true;
            this.setVisible(false);

            return;
        } else if (src.equals(this.ruleTypeCombo)) {
        	this.refreshRules();
        }
    }


    /**
     * Moves focus to OK on every activation, so Enter confirms by default.
     */
    public final void windowActivated(WindowEvent e) {
        okButton.requestFocus();
    }

    public final void windowOpened(WindowEvent e) 		{	}
    public final void windowClosed(WindowEvent e) 		{	}
    public final void windowClosing(WindowEvent e) 		{	}
    public final void windowIconified(WindowEvent e) 	{	}
    public final void windowDeactivated(WindowEvent e) 	{	}
    public final void windowDeiconified(WindowEvent e) 	{	}
}
