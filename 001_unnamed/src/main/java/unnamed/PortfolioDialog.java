/*
 * Presents the groups from AssetCatalog.getGroups in a combo box and returns the user's choice in
 * selectedPortfolio, with confirmed set to true. Keys that AssetCatalog.getItem resolves to an
 * Asset are listed as Asset objects after the remaining keys, which are listed as plain names, and
 * each part is sorted on its own. The incoming selection is preselected by equals, and OK refuses
 * to close while nothing is selected. A valid OK, cancel and Escape all dispose the window as well
 * as hiding it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

final class PortfolioDialog extends AutoSizeDialog implements ActionListener, WindowListener{
	private Color backgroundColor = new Color(236,236,236);
	private JButton okButton, cancelButton;
	private JComboBox portfolioCombo;
	/**
	 * Holds either a String group name or an Asset, matching the combo item types; it is the
	 * initial selection and, after OK, the chosen item.
	 */
	Object selectedPortfolio;
	boolean confirmed = false;
	private boolean firstTime = true;

	PortfolioDialog(Window owner, Object selectedPortfolio){
		super(owner);
		this.selectedPortfolio = selectedPortfolio;
		init();
	}
	
	private void init(){
		int width = 467, height = 113;
		setModal(true);
		setLayout(null);
		setSize(width,height);
		setResizable(false);
		setTitle("Selecionar portfólio");
		KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0); 
		getRootPane().registerKeyboardAction(this, "ESC", k, JComponent.WHEN_IN_FOCUSED_WINDOW);
		k = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		getRootPane().registerKeyboardAction(this, "ENTER", k, JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Every control sits on one null-layout panel sized to the dialog, and that panel carries
		// the background colour.
		JPanel panel = new JPanel();
			panel.setLayout(null);
			panel.setBounds(0,0,getWidth(),getHeight());
			panel.setBackground(backgroundColor);
		okButton = new JButton("OK");
		cancelButton = new JButton("Cancelar");
		portfolioCombo = new JComboBox();
			portfolioCombo.setMaximumRowCount(20);
			portfolioCombo.setBounds(14,14,433,21);
		okButton.setBounds(372,48,77,24);
		cancelButton.setBounds(285,48,74,24);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		panel.add(portfolioCombo);
		panel.add(cancelButton);
		panel.add(okButton);
		this.add(panel);
		this.addWindowListener(this);
		
		// Centering reads the size set above; on a 1920x1080 screen the 467x113 dialog lands at
		// (726, 483).
		Rectangle r = getBounds();
		Dimension d = getToolkit().getScreenSize();
		this.setLocation((d.width-r.width)/2,(d.height-r.height)/2);
		UiUtils.applyFonts(this);
		Hashtable table = AssetCatalog.getGroups();
		ArrayList assets = new ArrayList();
		ArrayList names = new ArrayList();
		Enumeration e = table.keys();
		while(e.hasMoreElements()){
		  // Each key is cast to String for the lookup; a key with an Asset goes to assets, the
		  // others to names.
		  Object key = e.nextElement();
		  Asset asset;
		  if((asset = AssetCatalog.getItem((String)key)) != null) assets.add(asset);
		  else names.add(key);
		}
		// Sorting uses the natural ordering of Asset and of the key strings, so the Hashtable's
		// enumeration order is not kept.
		Collections.sort(assets);
		Collections.sort(names);
		for(int i=0;i<names.size();i++) portfolioCombo.addItem(names.get(i));
		for(int i=0;i<assets.size();i++) portfolioCombo.addItem(assets.get(i));
		boolean selectedItem = false;
		// Stops at the first item equal to selectedPortfolio; with no match the combo keeps the
		// first added item, which the default model selects automatically.
		for(int i=0;(i < portfolioCombo.getItemCount()) && !selectedItem;i++){
		  Object item = portfolioCombo.getItemAt(i);
		  if((selectedPortfolio != null) && item.equals(selectedPortfolio)){
			 portfolioCombo.setSelectedIndex(i);
			 selectedItem = true;
		  }
		}
		// A null initial selection clears the combo so OK demands an explicit choice.
		if(selectedPortfolio == null) portfolioCombo.setSelectedIndex(-1);
	}

	public final void actionPerformed(ActionEvent e){
	  Object o = e.getSource();
	  String cmd = e.getActionCommand();
	  if(o.equals(cancelButton) || (o.equals(getRootPane()) && cmd.equals("ESC"))){
	     this.setVisible(false);
	     dispose();
	     return;
	  }
	  if(o.equals(okButton) || (o.equals(getRootPane()) && cmd.equals("ENTER"))){
		boolean status = true;
	    // Index -1 means nothing is chosen, which follows from a null initial selection or an
	    // empty catalog.
	    if(portfolioCombo.getSelectedIndex() < 0){
	   	  UiUtils.showWarning(this,"É necessário selecionar um portfólio.");
	   	  portfolioCombo.requestFocus();
	   	  status = false;
	    }
	    if(status){
	      selectedPortfolio = portfolioCombo.getSelectedItem();
	      confirmed = true;
		  this.setVisible(false);
		  this.dispose();
		}
	    return;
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
