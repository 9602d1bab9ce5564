/*
 * Lets the user switch a DinapoliIndicator between line and histogram display and choose the color
 * of each of its color slots. The checkbox and the color list drive each other. Toggling the
 * checkbox re-lays out the option rows and rebuilds the list. Rebuilding selects the first entry,
 * which loads that slot's color into the picker, and then pushes the checkbox state to the
 * indicator and notifies the change listener. Each list entry is tied to a fixed slot: in line
 * mode entries 0 and 1 use slots 0 and 3, and in histogram mode entries 0 to 2 use slots 1, 2 and
 * 3.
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
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class HistogramColorPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private JList list;
	private JCheckBox histogramCheckBox;
	private DinapoliIndicator indicator = null;
	/**
	 * refreshList uses index 0 only in line mode and indexes 1 and 2 only in histogram mode, and
	 * it always appends the last entry, so the list has two or three rows.
	 */
	private String[] labels = { "Valor", "Alta", "Baixa", "Limite" }; 

	HistogramColorPanel(DinapoliIndicator indicator, boolean embedded) {
		
		JLabel lColor;
		JScrollPane scrList;
		
		// Initialize
		this.indicator = indicator;
		// settings, embedded, owner, colorButton and changeListener are not declared here, so they
		// come from IndicatorOptionsPanel. settings must point at the same indicator that
		// getSettings returns.
		this.settings = this.indicator;
		this.embedded = embedded; 
		
		// With the layout set to null, every component is placed by the absolute setBounds calls
		// below.
		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);

		// Create components		
		lColor = new JLabel("Cores");	
		histogramCheckBox = new JCheckBox("Histograma");
		histogramCheckBox.setOpaque(false);
		histogramCheckBox.addActionListener(this);			
		list = new JList();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setModel(new DefaultListModel());
		list.setBounds(0, 0, 120, 50);
		list.addListSelectionListener(this);
		scrList = new JScrollPane(list);
		// This panel is passed as the listener, and actionPerformed tells picker clicks apart from
		// checkbox clicks by comparing the event source with colorButton.
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		// Layout components
		histogramCheckBox.setBounds(6, 15, 120, 20);
		lColor.setBounds(10, 41, 100, 14);		
		// The scroll pane takes the 120 by 50 size that was given to the list above.
		scrList.setBounds(10, 56, list.getWidth(), list.getHeight());		
		colorButton.setBounds(142, 56, 120, 21);

		// Attach controls
		if(!embedded) {
			add(histogramCheckBox);
			add(lColor);
			add(scrList);
			add(colorButton);		
		}
		
		// Initialize controls
		histogramCheckBox.setSelected(this.indicator.isSelected());
		// This runs after the checkbox has been set from the indicator, because refreshList reads
		// the checkbox to decide which labels to show. refreshList also calls pushToSettings, so
		// the change listener fires once during construction.
		updateLayout(this.indicator.isSelected());		
		refreshList();
	}

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	/**
	 * The option group that is not in use gets -1, and the active one is placed at y = 114. An
	 * embedded panel skips both calls.
	 */
	private void updateLayout(boolean isHistogram) {
		
		if(embedded == false) {		
			if(isHistogram) {
				layoutLineOptions(-1);
				layoutBarOptions(114);
			}
			else {
				layoutLineOptions(114);
				layoutBarOptions(-1);
			}
		}		
	}
	
	@Override
	final boolean isInputValid() {
		return true;
	}
	
	@Override
	final void pushToSettings() {
		// Any exception, including one from super.pushToSettings, is swallowed. In that case the
		// indicator may be left partly updated and the listener is not notified.
		try {
			super.pushToSettings();
			
			indicator.setSelected(histogramCheckBox.isSelected());

			if(changeListener == null)  
				return;
			changeListener.stateChanged(new ChangeEvent(indicator));				
		}
		catch(Exception e) {
		}
	}

	private void refreshList() {

		DefaultListModel model = (DefaultListModel) list.getModel();
		
		model.clear();
		
		// For example, with the checkbox ticked the model becomes Alta, Baixa, Limite. Unticked,
		// it becomes Valor, Limite.
		if(histogramCheckBox.isSelected()) {			
			for(int i = 1; i < 3; i++)
				model.addElement(labels[i]);
		}
		else
			model.addElement(labels[0]);

		model.addElement(labels[labels.length - 1]);
		
		// Selecting row 0 fires valueChanged, which loads that slot's color into the picker before
		// the settings are pushed.
		list.setSelectedIndex(0);
        pushToSettings();        
    }
		
	@Override
	final void updateSelection() {
		
		int idx = list.getSelectedIndex();
		
	    // The index is -1 while the model is cleared or when nothing is selected, so it falls back
	    // to the first row.
	    if(idx < 0)
	    	idx = 0;

	    // The slot mapping here must stay the same as the one in actionPerformed. Otherwise the
	    // picker would show one slot's color while a click stored it into another slot.
	    if(histogramCheckBox.isSelected() == false) {
			
			if(idx == 0)
				colorButton.setColor(indicator.getColor(0));
			else if(idx == 1)
				colorButton.setColor(indicator.getColor(3));			
		}
		else {			
			if(idx == 0)
				colorButton.setColor(indicator.getColor(1));
			else if(idx == 1)
				colorButton.setColor(indicator.getColor(2));			
			else if(idx == 2)
				colorButton.setColor(indicator.getColor(3));			
		}		
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		if(e.getSource().equals(colorButton)) {
			
			int idx = list.getSelectedIndex();
			// The picker's current color is written to the slot chosen by the same mapping that
			// updateSelection uses. The final true argument is passed through to putColor.
			Color color = colorButton.color;
			
			if(idx < 0)
				idx = 0;
			
			if(histogramCheckBox.isSelected() == false) {
			    
				if(idx == 0)
				    indicator.putColor(0, color, true);				
			    else if(idx == 1)
				    indicator.putColor(3, color, true);				
			}
			else {
				if(idx == 0)
				    indicator.putColor(1, color, true);				
			    else if(idx == 1)
				    indicator.putColor(2, color, true);				
			    else if(idx == 2)
				    indicator.putColor(3, color, true);				
			}
		}
		else if(e.getSource().equals(histogramCheckBox)) {
			// The layout is updated before the list is rebuilt. refreshList then pushes the new
			// histogram flag to the indicator.
			updateLayout(histogramCheckBox.isSelected());
			refreshList();
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if(e.getSource().equals(list))
			updateSelection();
	}
}
