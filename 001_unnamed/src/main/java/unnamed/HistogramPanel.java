/*
 * A Swing options panel that edits an AdvanceDeclineIndicator: a combo picks the symbol, a
 * checkbox switches histogram mode, and a list with a color picker sets one color per plotted
 * value. The checkbox controls both the layout (updateLayout) and the list rows (rebuildList). The
 * selected row maps to a color slot of the indicator, which is read in updateSelection and written
 * in actionPerformed. pushToSettings copies the combo item and the checkbox state into the shared
 * indicator and then notifies changeListener. When embedded, only the combo and its label are
 * added, but the hidden controls are still created and read.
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

@SuppressWarnings("serial")
final class HistogramPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private JComboBox                indexCombo;
	private JList                    valueList;
	private JCheckBox                histogramBox;
	private AdvanceDeclineIndicator  indicator = null;
	/**
	 * rebuildList shows row 0 alone in line mode and rows 1 and 2 in histogram mode. The last
	 * entry is added in both modes.
	 */
	private String[]                 valueLabels = { "Valor", "Alta", "Baixa", "Limite" };
	/**
	 * Becomes true only once the combo has items. Until then, refresh keeps trying to fill it and
	 * combo action events are not pushed.
	 */
	private boolean                  initialized = false;


	HistogramPanel(AdvanceDeclineIndicator indicator, boolean embedded) {

		// The base class and this panel share the same indicator object, so super.pushToSettings
		// and the assignments below act on one instance.
		super.settings = this.indicator = indicator;
		super.embedded = embedded;
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);
		JLabel    indexLabel = new JLabel("Índice, setor, subsetor ou segmento");
		JLabel   colorsLabel = new JLabel("Cores");

		this.indexCombo = new JComboBox();
		this.indexCombo.setMaximumRowCount(20);
		this.histogramBox = new JCheckBox("Histograma");
		this.histogramBox.setOpaque(false);
		this.histogramBox.addActionListener(this);

		this.valueList = new JList();
		this.valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.valueList.setModel(new DefaultListModel());
		this.valueList.setBounds(0, 0, 120, 50);
		this.valueList.addListSelectionListener(this);
		JScrollPane valueScroller = new JScrollPane(this.valueList);

		this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");

		indexLabel.setBounds( 10, 15, 252, 14);
		this.indexCombo.setBounds( 10, 30,  252, 20);
		this.histogramBox.setBounds( 6, 58, 120, 20);
		 colorsLabel.setBounds( 10, 85, 100, 14);
		   // The scroller takes the 120x50 size given to the list above, so resizing the list also
		   // resizes the scroller.
		   valueScroller.setBounds(10,
		                           100,
		                           this.valueList.getWidth(),
		                           this.valueList.getHeight());
		this.colorButton.setBounds(142, 100, 120, 21);

		this.add(indexLabel);
		this.add(this.indexCombo);
		if (!this.embedded) {
			this.add(this.histogramBox);
			this.add(colorsLabel);
			this.add(valueScroller);
			this.add(this.colorButton);
		}
		 
		// refresh has to fill the combo first. The checkbox is then set from the indicator before
		// updateLayout and rebuildList, because both of them read it. rebuildList ends in
		// pushToSettings, so building the panel already writes back to the indicator.
		this.refresh();
		  this.histogramBox.setSelected(this.indicator.isSelected());
		  this.updateLayout(this.indicator.isSelected());
		  this.rebuildList();
		  // added last, after the box has been filled
		  this.indexCombo.addActionListener(this);
	}

	@Override
	final ChartSeries getSettings() { return this.indicator; }

	@Override
	final void refresh() {

		if (!this.initialized) {
			fillIndexBox(this.indexCombo, this.indicator.symbol);
			// If the fill added nothing, initialized stays false and the next refresh fills it
			// again.
			if (this.indexCombo.getItemCount() > 0) this.initialized = true;
		}
	}

	@Override
	final boolean isInputValid() {

		// An index of -1 means nothing is selected. That is the only case rejected, with the
		// message left in the inherited msg field.
		if (this.indexCombo.getSelectedIndex() < 0) {
			msg = "É necessário selecionar um índice, setor, subsetor ou segmento.";
			return false;
		} else
			return true;
	}


	@Override
	final void pushToSettings() {

		try {
			super.pushToSettings();
			// The cast expects Asset items. With no selection the result is null, the exception
			// goes to the catch, and symbol stays as it was. super.pushToSettings has already run
			// by then.
			this.indicator.symbol  = ((Asset) this.indexCombo.getSelectedItem()).code;
			this.indicator.setSelected(this.histogramBox.isSelected());
			if (changeListener == null) return;
			changeListener.stateChanged(new ChangeEvent(this.indicator));
		} catch (Exception ex) {
			// invalid input is ignored
		}
	}


	/**
	 * Histogram mode gives Alta, Baixa, Limite; line mode gives Valor, Limite. Selecting row 0
	 * fires valueChanged, which loads the first slot's color into the picker.
	 */
	private void rebuildList() {

		DefaultListModel model = (DefaultListModel) this.valueList.getModel();
		model.clear();
		if (this.histogramBox.isSelected())
			for (int i=1; i<3; i++)
				model.addElement(this.valueLabels[i]);
		else
			model.addElement(this.valueLabels[0]);
		model.addElement(this.valueLabels[this.valueLabels.length - 1]);
		this.valueList.setSelectedIndex(0);
		pushToSettings();
	}


	/**
	 * One mode gets 160 and the other gets -1 from the inherited layout helpers. Nothing happens
	 * when embedded.
	 */
	private void updateLayout(boolean histogram) {
		if (!embedded) {
			if (histogram) {
				layoutLineOptions(-1);
				layoutBarOptions(160);
			} else {
				layoutLineOptions(160);
				layoutBarOptions(-1);
			}
		}

	}


	@Override
	final void updateSelection() {

		// With no selection, the first row is used.
		int index = this.valueList.getSelectedIndex();
		if (index < 0) index = 0;
		// Slot mapping. In line mode, row 0 is slot 0 and row 1 is slot 3. In histogram mode, rows
		// 0, 1, 2 are slots 1, 2, 3. Limite is always slot 3.
		if (!this.histogramBox.isSelected())
			if (index == 0)
				this.colorButton.setColor(this.indicator.getColor(0));
			else if (index == 1)
				this.colorButton.setColor(this.indicator.getColor(3));
			else
				;
		else
			if      (index == 0)
				this.colorButton.setColor(this.indicator.getColor(1));
			else if (index == 1)
				this.colorButton.setColor(this.indicator.getColor(2));
			else if (index == 2)
				this.colorButton.setColor(this.indicator.getColor(3));
	}


	@Override
	public final void actionPerformed(ActionEvent event) {

		// The slot mapping here must stay the same as in updateSelection, or a color picked on one
		// row would be stored in another row's slot.
		if (event.getSource().equals(this.colorButton)) {
			int index = this.valueList.getSelectedIndex();
			if (index < 0) index = 0;
			Color color = this.colorButton.color;
			if (!this.histogramBox.isSelected()) {
				if (index == 0) this.indicator.putColor(0, color, true);
				else if (index == 1)
					this.indicator.putColor(3, color, true);
			} else {
				if      (index == 0) this.indicator.putColor(1, color, true);
				else if (index == 1)
					this.indicator.putColor(2, color, true);
				else if (index == 2)
					this.indicator.putColor(3, color, true);
			}
		} else if (event.getSource().equals(this.indexCombo) && this.initialized) {
			pushToSettings();
		} else if (event.getSource().equals(this.histogramBox)) {
			// Toggling rebuilds the list, which resets the selection to row 0 and pushes settings.
			updateLayout(this.histogramBox.isSelected());
			rebuildList();
		}
	}


	@Override
	public final void valueChanged(ListSelectionEvent event) {

		if (event.getSource().equals(this.valueList)) updateSelection();
	}

}
