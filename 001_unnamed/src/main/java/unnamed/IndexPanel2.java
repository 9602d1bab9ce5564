/*
 * An options panel where the user picks an index, sector, subsector or segment and a line colour,
 * and the choices are written into an AdvanceDeclineLine config. The constructor lays out the
 * controls at fixed positions, fills the combo through refresh and loads the colour button from
 * the config. Only after that does it register the combo listener. A combo change stores the
 * chosen symbol and notifies changeListener, while the colour button writes colour slot 0 straight
 * away. An embedded panel leaves out the colour controls and line options.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

final class IndexPanel2 extends IndicatorOptionsPanel implements ActionListener {
	
	private AdvanceDeclineLine config = null;

	private JComboBox indexCombo;
	
	/**
	 * Becomes true only once the combo holds at least one item; until then refresh keeps trying to
	 * fill it and combo events are ignored.
	 */
	private boolean initialized = false;

	IndexPanel2(AdvanceDeclineLine pConfig, boolean pEmbedded) {
		
		config = pConfig;
		// The inherited settings field and config point to the same object, so the base class
		// methods act on this panel's config.
		settings = config;
		embedded = pEmbedded;
		
		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);
		
		JLabel indexLabel = new JLabel("Índice, setor, subsetor ou segmento");
		JLabel colorLabel = new JLabel("Cor");

		indexCombo = new JComboBox();
		indexCombo.setMaximumRowCount(20);
		
		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		indexLabel.setBounds(10, 15, 252, 14);
		indexCombo.setBounds(10, 30, 252, 20);
		colorLabel.setBounds(10, 60, 100, 14);
		colorButton.setBounds(10, 75, 120, 21);
		
		add(indexLabel);
		add(indexCombo);
		// Colour controls and line options exist only in the standalone panel; the line options
		// start at y=105, below the colour button.
		if (! embedded) {
			add(colorLabel);
			add(colorButton);
			layoutLineOptions(105);
		}
		refresh();
		updateSelection();
		
		// The listener is added last so that selecting items while the combo fills does not call
		// pushToSettings during construction.
		indexCombo.addActionListener(this);
	}
	
	@Override
	final ChartSeries getSettings() {
		return config;
	}
	
	// Fills the combo once; retried until items are available
	@Override
	final void refresh() {
		if (! initialized) {
			fillIndexBox(indexCombo, config.indexSymbol);
			if (indexCombo.getItemCount() > 0)
				initialized = true;
		}
	}

	@Override
	final boolean isInputValid() {
		// A selected index of -1 means nothing is selected, which includes the case of an empty
		// combo.
		if (indexCombo.getSelectedIndex() < 0) {
			msg = "É necessário selecionar um índice, setor, subsetor ou segmento.";
			return false;
		}
		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();
			Asset selectedInstrument = (Asset)indexCombo.getSelectedItem();
			// Only the code of the selected Asset is kept in the config.
			config.indexSymbol = selectedInstrument.code;
			if (changeListener == null)
				return;
			changeListener.stateChanged(new ChangeEvent(config));
		} catch (Exception ex) {}
	}

	@Override
	final void updateSelection() {
		
		// Colour slot 0 is the single line colour this panel edits.
		colorButton.setColor(config.getColor(0));
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(colorButton)) {
			config.putColor(0, colorButton.color, true);
		} else if (e.getSource().equals(indexCombo)) {
			// Combo events are ignored until the combo has been filled.
			if (initialized)
				pushToSettings();
		}
	}

}
