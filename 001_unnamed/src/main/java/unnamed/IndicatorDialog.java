/*
 * Shows a modal picker in which the user chooses a chart series from a combo box and edits its
 * parameters in a panel swapped into the "Parâmetros" box, or, in fixed mode, types a plain number
 * instead. The constructor picks the mode. init builds parallel lists of entry names and option
 * panels and preselects the entry that matches the incoming indicator. actionPerformed then
 * handles combo changes, OK and cancel. On OK the result is left in package-visible fields:
 * confirmed becomes true, and indicator holds a new instance built from the chosen panel's
 * settings or, in fixed mode, is null while fixedValue holds the typed number.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

final class IndicatorDialog extends AutoSizeDialog implements ActionListener, WindowListener{
	private Color backgroundColor = new Color(230,230,230);
	/**
	 * Becomes true only when OK or Enter passes validation; cancel and Escape leave it false.
	 */
	boolean confirmed = false;
	/**
	 * Lets windowActivated move focus to OK only on the first activation.
	 */
	private boolean firstTime = true;
	/**
	 * Each constructor sets this explicitly, so the initializer value is always overwritten; true
	 * means combo entry 0 stands for a typed number.
	 */
	private boolean fixedMode = true;
	ChartSeries indicator;
	/**
	 * Input and output number for fixed mode; Float.MIN_VALUE marks that no fixed value applies,
	 * as set on OK when a series is chosen.
	 */
	float fixedValue;
	private JComboBox indicatorCombo;
	private JPanel paramsPanel;
	private JPanel valuePanel;
	private JTextField valueField;
	private JButton okButton, cancelButton;
	/**
	 * Parallel lists: index i of names is the combo text at index i and index i of itens is its
	 * options panel, which may be null, so a combo index maps straight to its panel.
	 */
	private ArrayList names = new ArrayList(), itens = new ArrayList(); 
	
	IndicatorDialog(Window owner, ChartSeries indicator){
		super(owner);
		fixedMode = false;
		this.indicator = indicator;
		init();
	}
	
	IndicatorDialog(Window owner, ChartSeries indicator, float fixedValue){
		super(owner);
		fixedMode = true;
		this.indicator = indicator;
		this.fixedValue = fixedValue;
		init();
	}
	
	private void init(){
		int width = 316, height = 338;
		setModal(true);
		setLayout(null);
		setSize(width, height);
		setResizable(false);
		addWindowListener(this);
		setTitle("Selecionar indicador");
		getContentPane().setBackground(backgroundColor);
		// Escape and Enter are bound on the root pane with the commands ESC and ENTER, which
		// actionPerformed recognizes by the root pane as source, so the keys work whichever child
		// has focus.
		KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0); 
		getRootPane().registerKeyboardAction(this, "ESC", k, JComponent.WHEN_IN_FOCUSED_WINDOW);
		k = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		getRootPane().registerKeyboardAction(this, "ENTER", k, JComponent.WHEN_IN_FOCUSED_WINDOW);
		JLabel lblIndicatorCombo = new JLabel("Valor Fixo ou Indicador");
			lblIndicatorCombo.setBounds(14,12,282,14);
			if(!fixedMode) lblIndicatorCombo.setText("Indicador");
		indicatorCombo = new JComboBox();
			indicatorCombo.setMaximumRowCount(20);
			// The dialog listens to its own combo, so selections made in code further down also
			// swap the parameter panel through actionPerformed.
			indicatorCombo.addActionListener(this);
			indicatorCombo.setBounds(14,27,282,20);
		paramsPanel = new JPanel();
			paramsPanel.setLayout(null);
			paramsPanel.setOpaque(false);
			paramsPanel.setBounds(12,61,286,200);
			paramsPanel.setBorder(new TitledBorder("Parâmetros"));
        // Holds the fixed-value field; it is shown in paramsPanel in place of an options panel
        // whenever the chosen entry has none.
        valuePanel = new JPanel();
        	valuePanel.setLayout(null);
        	valuePanel.setOpaque(false);
        	valuePanel.setBounds(7,7,280,300);
        JLabel lblValue = new JLabel("Valor");
        	valueField = new JTextField();
        	valueField.addKeyListener(new TextInputFilter(14,true,true));
        	lblValue.setBounds(10,15,120,14);
        	valueField.setBounds(10,30,120,20);
        	valuePanel.add(lblValue);
    	   	valuePanel.add(valueField);
		okButton = new JButton("OK");
			okButton.addActionListener(this);
			okButton.setBounds(222,272,75,24);
		cancelButton = new JButton("Cancelar");
			cancelButton.addActionListener(this);
			cancelButton.setBounds(135,272,75,24);
			
	    String[] itensNames;
	    // The names and panels arrays are read with the same index i, so they are treated as
	    // parallel; fixed mode takes the value lists instead of the indicator lists.
	    itensNames = (fixedMode)?RuleDialog.getValueNames(): RuleDialog.getIndicatorNames();
	    IndicatorOptionsPanel[] itensPanels;
	    itensPanels = (fixedMode)? RuleDialog.getValuePanels(): RuleDialog.getIndicatorPanels();
	    int selected = -1;
	    // entries that are not offered in this dialog
	    HashSet remove = new HashSet();
	    remove.add("Elliott Wave");
	    remove.add("Padrões de Candlestick");
	    remove.add("Trend Following");
	    // Skipped names are dropped from names and itens together, keeping the two lists aligned
	    // even though combo indices then differ from source array indices.
	    for(int i=0;i<itensNames.length;i++){
	      if(!remove.contains(itensNames[i])){
	    	  
	    	 IndicatorOptionsPanel sp = itensPanels[i];
	    	 if(sp != null){
	    		// An operand panel is not used directly; a fresh ArithmeticIndicator supplies its
	    		// own legend panel in its place.
	    		if(sp instanceof IndicatorOperandPanel){
	    		  ArithmeticIndicator arit = new ArithmeticIndicator();
	    		  sp = arit.createLegend(true);
	    		}
	    	 }
	     	 if(sp != null){
	    		ChartSeries ind = sp.getSettings();
	    		if(indicator != null){
		    		// An entry whose default settings share the incoming indicator's factor (and
		    		// value, when both carry one) becomes the preselection, and the indicator's
		    		// own legend panel, carrying its current parameters, replaces the default
		    		// panel. names.size() is read before the add below, so it equals this entry's
		    		// future index; if several entries match, the last one wins.
		    		if(indicator.getFactor() == ind.getFactor()){
		    		  boolean isEquals = false;
		    		  // values are compared only when both sides provide one
		    		  if((indicator instanceof ValueProvider) && (ind instanceof ValueProvider)){
		    			 isEquals = (((ValueProvider)indicator).getValue() == ((ValueProvider)ind).getValue());	 
		    		  }else isEquals = true;
		    		  if(isEquals){
		    		   sp = indicator.createLegend(true);
		    		   selected = names.size();
		    		  }
		    		}
	    		}
	    	}
	     names.add(itensNames[i]);
	     itens.add(sp);
	    }
	  }
	  for(int i=0;i<names.size();i++) indicatorCombo.addItem(names.get(i));
	  // A matched entry wins; otherwise a fixedValue other than the Float.MIN_VALUE marker selects
	  // entry 0 and fills the field, e.g. 2.5f formats with %1.3f as "2.500" before
	  // UiUtils.trimTrailingZeros is applied.
	  if((selected >= 0) && (selected < indicatorCombo.getItemCount()))
			indicatorCombo.setSelectedIndex(selected);
	  else if(fixedValue != Float.MIN_VALUE){
		 indicatorCombo.setSelectedIndex(0);
		 valueField.setText(UiUtils.trimTrailingZeros(String.format("%1.3f",new Float(fixedValue))));
	  }
	  add(lblIndicatorCombo);
	  add(indicatorCombo);
	  add(paramsPanel);
	  add(cancelButton);
	  add(okButton);
	  
	  // Centering reads the size set above, so it must follow setSize; on a 1920x1080 screen the
	  // 316x338 dialog lands at (802, 371).
	  Rectangle r = getBounds();
	  Dimension d = getToolkit().getScreenSize();
	  this.setLocation((d.width-r.width)/2,(d.height-r.height)/2);
	  UiUtils.applyFonts(this);
	}
	
	/**
	 * Returns false after warning and focusing the offending field, which keeps the dialog open.
	 * An entry with a panel is judged by that panel's isInputValid and getMessage. In indicator
	 * mode no selection checks nothing and returns true. In fixed mode the text must parse once a
	 * comma is replaced by a dot, e.g. "1,5" passes as 1.5.
	 */
	private boolean validateInput(){
	  int i = indicatorCombo.getSelectedIndex();
	  // In fixed mode, index 0 is not checked as a SettingsPanel, and index 0 or no selection
	  // requires text in the value field.
	  if(((i > 0) || (!fixedMode && (i == 0))) && (i < itens.size())){
		 if(!((IndicatorOptionsPanel) itens.get(i)).isInputValid()){
			 showWarning(((IndicatorOptionsPanel) itens.get(i)).getMessage());
			 if(((IndicatorOptionsPanel) itens.get(i)).getTextField() != null)
				((IndicatorOptionsPanel) itens.get(i)).getTextField().requestFocus();
			 return false;
		 }
	  }
	  else if(fixedMode){
		if(!UiUtils.requireText(this,valueField,"É necessário especificar o valor fixo."))
		   return false;
		try{
		  // The parsed number is discarded; actionPerformed reads the field again through
		  // UiUtils.readFloat.
		  Float.parseFloat(valueField.getText().replace(',', '.'));
		}catch(Exception e){
		  showWarning("Valor fixo é inválido.");
		  valueField.requestFocus();
		  return false;
		}
	  }
	  return true;
	}
	
	private void showWarning(String msg){
		JOptionPane.showMessageDialog(this,msg,"Atenção",JOptionPane.INFORMATION_MESSAGE);
	}
		
	/**
	 * Dispatches on the event source: cancel or Escape hides the dialog with confirmed still
	 * false, OK or Enter validates and stores the result, and a combo change swaps the parameter
	 * panel.
	 */
	public final void actionPerformed(ActionEvent e){
	  Object o = e.getSource();
	  String cmd = e.getActionCommand();
	  if(o.equals(cancelButton) || (o.equals(getRootPane()) && cmd.equals("ESC"))){
	     this.setVisible(false);
	     return;
	  }
	  if(o.equals(okButton) || (o.equals(getRootPane()) && cmd.equals("ENTER"))){
		if(!validateInput())
	      return;
		int i = indicatorCombo.getSelectedIndex();
		if(fixedMode){
			// In fixed mode, index 0 or no selection means the typed number, so indicator is
			// cleared; any later index yields a series and resets fixedValue to the marker.
			if((i > 0) && (i < itens.size())){
				((IndicatorOptionsPanel) itens.get(i)).pushToSettings();
				indicator = ((IndicatorOptionsPanel) itens.get(i)).getSettings().newInstance();
				fixedValue = Float.MIN_VALUE;
			}else{
				indicator = null;
				fixedValue = UiUtils.readFloat(valueField);
			}
		}else if((i >= 0) && (i < itens.size())){
			((IndicatorOptionsPanel) itens.get(i)).pushToSettings();
			indicator = ((IndicatorOptionsPanel) itens.get(i)).getSettings().newInstance();
		}
		confirmed = true;
	    this.setVisible(false);
	    return;
	  }
	  if(o.equals(indicatorCombo)){
	    int i = indicatorCombo.getSelectedIndex();
	    if((i < 0) || (i >= itens.size())) return;
	    IndicatorOptionsPanel panelop = (IndicatorOptionsPanel) itens.get(i);
	    // Removes every JPanel at the end of paramsPanel, hiding each first, so only the newly
	    // chosen panel or the value panel remains.
	    while((paramsPanel.getComponentCount() > 0) && (paramsPanel.getComponent(paramsPanel.getComponentCount()-1) instanceof JPanel)){
	    	int lastcid = paramsPanel.getComponentCount()-1;
	        Component lastc = paramsPanel.getComponent(lastcid);
	        lastc.setVisible(false);
	        paramsPanel.remove(lastcid);
	    }
	    if(panelop != null){
	      paramsPanel.add(panelop);
	      panelop.onHide();
	      panelop.refresh();
	      panelop.setVisible(true);
	      panelop.setOwner(this);
	      // A MovingAverageEditor is additionally notified of a change with a new PriceSeries.
	      if(panelop instanceof MovingAverageEditor) 
	    	((SettingsPanelHost)panelop).notifyChange(true, new PriceSeries());
	    }else{
	      paramsPanel.add(valuePanel);
	      valuePanel.setVisible(true);
	    }
	    // Reapplies fonts to whichever panel was just added.
	    UiUtils.applyFonts(paramsPanel);
	  }
	}
	
	public final void windowActivated(java.awt.event.WindowEvent e) {
	    if(firstTime){
			firstTime = false;
			okButton.requestFocus();
	    }
	}
	
	public final void windowOpened(java.awt.event.WindowEvent e) {}
	public final void windowClosed(java.awt.event.WindowEvent e) {}
	public final void windowClosing(java.awt.event.WindowEvent e) {}
	public final void windowIconified(java.awt.event.WindowEvent e) {}
	public final void windowDeactivated(java.awt.event.WindowEvent e) {}
	public final void windowDeiconified(java.awt.event.WindowEvent e) {}
}
