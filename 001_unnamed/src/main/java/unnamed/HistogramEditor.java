/*
 * Swing options panel that edits an MfiHistogram rule's color, histogram flag and first-rule lock.
 * The constructor copies the rule's selected and locked flags into the checkboxes and lays out the
 * matching option block. pushToSettings writes the flags back and then notifies changeListener. A
 * color click goes straight into the rule through actionPerformed. Toggling the histogram box only
 * swaps which option block is laid out. When embedded, only the first-rule checkbox is added to
 * the panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class HistogramEditor extends IndicatorOptionsPanel implements ActionListener {
	private javax.swing.JCheckBox histogramCheck;
	private javax.swing.JCheckBox firstRuleCheck;

	/**
	 * Refers to the same object as the inherited settings field, typed as MfiHistogram so its
	 * histogram flags can be read and written.
	 */
	private MfiHistogram rule = null;

	HistogramEditor(MfiHistogram settings, boolean embedded) {
		super();
		this.rule = settings;
		this.settings = settings;
		this.embedded = embedded;

		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		histogramCheck = new javax.swing.JCheckBox("Histograma");
		histogramCheck.setOpaque(false);
		histogramCheck.addActionListener(this);

		firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		firstRuleCheck.setOpaque(false);
		firstRuleCheck.setVisible(false);

		javax.swing.JLabel colorLabel = new javax.swing.JLabel("Cor");
		colorButton = new ColorPickerPanel(owner, java.awt.Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		colorLabel.setBounds(10, 15, 100, 14);
		colorButton.setBounds(10, 30, 120, 21);
		histogramCheck.setBounds(138, 30, 120, 20);
		firstRuleCheck.setBounds(6, 17, 250, 17);

		if (!this.embedded) {
			this.add(colorLabel);
			this.add(colorButton);
			this.add(histogramCheck);
		}
		this.add(firstRuleCheck);

		histogramCheck.setSelected(rule.isSelected());
		firstRuleCheck.setSelected(rule.isLocked());
		setHistogramLayout(rule.isSelected());
		updateSelection();
		if (!this.embedded) {
			firstRuleCheck.setVisible(false);
		}
	}

	@Override
	final ChartSeries getSettings() {
		return rule;
	}

	// Shows either the line or the bar options, depending on the histogram mode
	private void setHistogramLayout(boolean selected) {
		if (!this.embedded) {
			// A checked histogram passes -1 for the line options and 60 (17 + 43) for the bar
			// options; unchecked swaps the two values.
			if (selected) {
				this.layoutLineOptions(-1);
				this.layoutBarOptions(17 + 43);
			} else {
				this.layoutLineOptions(17 + 43);
				this.layoutBarOptions(-1);
			}
		}
	}

	@Override
	final boolean isInputValid() {
		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();
			rule.setSelected(histogramCheck.isSelected());
			// Locked is reset first, so it stays true only when embedded and the first-rule box is
			// visible and checked.
			rule.setLocked(false);

			if (this.embedded && firstRuleCheck.isVisible()) {
				rule.setLocked(firstRuleCheck.isSelected());
			}

			if (changeListener == null) {
				return;
			}
			changeListener.stateChanged(new javax.swing.event.ChangeEvent(rule));

		} catch (Exception ex) {
		}
	}

	@Override
	final void updateSelection() {
		// The histogram uses a single color, slot 0.
		colorButton.setColor(rule.getColor(0));
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(this.colorButton)) {
			rule.putColor(0, this.colorButton.color, true);
		} else if (event.getSource().equals(histogramCheck)) {
			setHistogramLayout(histogramCheck.isSelected());
		}
	}
}
