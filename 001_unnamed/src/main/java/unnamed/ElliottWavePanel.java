/*
 * Edits an ElliottWave's settings in a Swing form with fixed positions. The constructor builds the
 * widgets, copies the current settings into them and lays them out in one of two arrangements,
 * depending on embedded. isInputValid checks the typed values, and pushToSettings copies the
 * widget state back into the indicator and then notifies the change listener. The per-cycle color
 * pickers report to actionPerformed, which writes every picker's color back at once.
 * updateSelection runs the other way, loading each cycle's stored color into its picker. In
 * embedded mode the cycle checkboxes, trend combo and line options stay off the panel, and a
 * series combo picks the one cycle to enable.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

final class ElliottWavePanel extends IndicatorOptionsPanel implements ActionListener {
	private ElliottWave indicator = null;
	/**
	 * Number of cycles, taken from the indicator's label count. It sizes both parallel arrays
	 * below, so cycleChecks[i] and colorButtons[i] both refer to cycle i.
	 */
	private int cycleCount = 0;
	private JCheckBox[] cycleChecks;
	private ColorPickerPanel[] colorButtons;
	private JTextField overlap2Field;
	private JTextField overlap4Field;
	private JComboBox trendCombo;
	private JComboBox seriesCombo;
	private JComboBox directionCombo;
	private JCheckBox projectionCheck;
	private JCheckBox wave3Check;
	private JCheckBox connectCheck;
	private JCheckBox firstRuleCheck;

	ElliottWavePanel(final ElliottWave settings, final boolean embedded) {
		this.indicator = settings;
		super.settings = settings;
		super.embedded = embedded;

		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);

		final JLabel overlap2Label = new JLabel("Sobrep. O2");
		final JLabel overlap4Label = new JLabel("Sobrep. O4");
		final JLabel showLabel = new JLabel("Exibir");
		final JLabel trendLabel = new JLabel("Tend\u00EAncia");
		this.overlap2Field = new JTextField();
		// Limits typed input. The 0 to 100 range for both overlap fields is enforced later, in
		// isInputValid.
		this.overlap2Field.addKeyListener(new TextInputFilter(3, false));
		this.overlap2Field.setToolTipText("Percentual, de 0 a 100, que a onda 2 pode corrigir sobre a onda 1");
		this.overlap4Field = new JTextField();
		this.overlap4Field.addKeyListener(new TextInputFilter(3, false));
		this.overlap4Field.setToolTipText("Percentual, de 0 a 100, que a onda 4 pode corrigir sobre a onda 1");
		this.trendCombo = new JComboBox();
		this.trendCombo.addItem("Impuls\u00E3o e corre\u00E7\u00E3o");
		this.trendCombo.addItem("Impuls\u00E3o");
		this.trendCombo.addItem("Corre\u00E7\u00E3o");
		this.directionCombo = new JComboBox();
		this.directionCombo.addItem("Alta");
		this.directionCombo.addItem("Baixa");
		this.connectCheck = new JCheckBox("Interligar pontos");
		this.connectCheck.setOpaque(false);
		this.connectCheck.setToolTipText("Interligar todos os pontos que formam as ondas");
		this.wave3Check = new JCheckBox("Onda 3 > onda 1 ou 5");
		this.wave3Check.setOpaque(false);
		this.wave3Check.setToolTipText("Onda 3 deve ser maior que a onda 1 ou maior que a onda 5");
		this.projectionCheck = new JCheckBox("Proje\u00E7\u00E3o");
		this.projectionCheck.setOpaque(false);
		// Built from the same label array that sizes the cycle arrays, so pushToSettings can
		// compare the selected series index with each cycle index.
		this.seriesCombo = createBox(this.indicator.getLabels());
		this.firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
		this.firstRuleCheck.setOpaque(false);
		this.firstRuleCheck.setVisible(false);

		final String[] labels = this.indicator.getLabels();
		this.cycleCount = labels.length;
		this.cycleChecks = new JCheckBox[this.cycleCount];
		this.colorButtons = new ColorPickerPanel[this.cycleCount];

		// Cycles fill two columns of five rows: indexes 0 to 4 sit at x 10 and the rest at x 150,
		// with y = 15 + (i % 5) * 19. For example, cycle 6 lands at x 150, y 34.
		for (int i = 0; i < this.cycleCount; ++i) {
			final int x;
			if (i < 5)
				x = 10;
			else
				x = 150;

			// The this is the picker's listener, so a color change reaches actionPerformed and is
			// saved straight away.
			this.colorButtons[i] = new ColorPickerPanel(this.owner, Color.WHITE, this);
			final ColorPickerPanel colorButton = this.colorButtons[i];
			final boolean changing = false;
			colorButton.showArrow = false;
			colorButton.repaint();
			this.colorButtons[i].setBounds(x, 15 + (i % 5) * 19, 17, 17);
			this.colorButtons[i].setToolTipText("Clique aqui para alterar a cor");
			// Each checkbox sits just right of its picker and starts from the indicator's enabled
			// flag for that cycle.
			this.cycleChecks[i] = new JCheckBox(labels[i]);
			this.cycleChecks[i].setBounds(x + 18, 15 + (i % 5) * 19, 120, 17);
			this.cycleChecks[i].setSelected(this.indicator.isLevelEnabled(i));
			this.cycleChecks[i].setOpaque(false);
			// Embedded panels create the pickers and checkboxes but do not add them, so they are
			// not displayed, yet saveColors and updateSelection still read and write them.
			if (!this.embedded) {
				this.add(this.colorButtons[i]);
				this.add(this.cycleChecks[i]);
			}
		}

		showLabel.setBounds(10, 115, 127, 14);
		this.trendCombo.setBounds(10, 130, 127, 20);
		trendLabel.setBounds(150, 115, 112, 14);
		this.directionCombo.setBounds(150, 130, 112, 20);
		overlap2Label.setBounds(10, 158, 59, 14);
		this.overlap2Field.setBounds(10, 173, 59, 20);
		overlap4Label.setBounds(78, 158, 59, 14);
		this.overlap4Field.setBounds(78, 173, 59, 20);
		this.connectCheck.setBounds(146, 173, 120, 20);
		this.wave3Check.setBounds(6, 199, 135, 20);
		this.projectionCheck.setBounds(146, 199, 112, 20);
		if (!this.embedded)
			this.add(showLabel);
		if (!this.embedded)
			this.add(this.trendCombo);
		this.add(trendLabel);
		this.add(this.directionCombo);
		this.add(overlap2Label);
		this.add(this.overlap2Field);
		this.add(overlap4Label);
		this.add(this.overlap4Field);
		this.add(this.wave3Check);
		if (!this.embedded) {
			this.add(this.connectCheck);
			this.add(this.projectionCheck);
			// The inherited line style and width controls are placed at y 224 and then given
			// explicit bounds, in two columns under the checkboxes.
			this.layoutLineOptions(224);
			this.lineStyleLabel.setBounds(10, 224, 127, 14);
			this.lineStyleBox.setBounds(10, 239, 127, 21);
			this.lineWidthLabel.setBounds(150, 224, 112, 14);
			this.lineWidthBox.setBounds(150, 239, 112, 21);
		} else {
			overlap2Label.setBounds(10, 15, 120, 14);
			this.overlap2Field.setBounds(10, 30, 120, 20);
			overlap4Label.setBounds(142, 15, 120, 14);
			this.overlap4Field.setBounds(142, 30, 120, 20);
			trendLabel.setBounds(10, 60, 120, 14);
			this.directionCombo.setBounds(10, 75, 120, 20);
			this.wave3Check.setBounds(6, 104, 150, 17);
			this.firstRuleCheck.setBounds(6, 128, 250, 17);
			overlap2Label.setText("Sobreposi\u00E7\u00E3o onda 2");
			overlap4Label.setText("Sobreposi\u00E7\u00E3o onda 4");

			final JLabel seriesLabel = new JLabel("Item (s\u00E9rie)");
			seriesLabel.setBounds(142, 60, 120, 14);
			this.seriesCombo.setBounds(142, 75, 120, 20);
			this.add(seriesLabel);
			this.add(this.seriesCombo);
			if (this.indicator.getSourceIndex() == 0)
				this.indicator.setSourceIndex(0);
		}
		// Added in both layouts but hidden at first. The embedded branch of pushToSettings reads
		// it only while it is visible.
		this.add(this.firstRuleCheck);

		selectIndex(this.seriesCombo, this.indicator.getSourceIndex());

		// Overlap 2 is stored in upperLevel and overlap 4 in lowerLevel.
		this.overlap2Field.setText(Integer.toString(this.indicator.upperLevel));
		this.overlap4Field.setText(Integer.toString(this.indicator.lowerLevel));
		// The trend combo items are added in the order that trend indexes them (0 to 2).
		this.trendCombo.setSelectedIndex(this.indicator.trend);
		this.directionCombo.setSelectedIndex(this.indicator.direction);
		// The wave 3 rule is stored inverted in showArrows: a checked box means showArrows is
		// false, and pushToSettings writes it back the same way.
		this.wave3Check.setSelected(!this.indicator.showArrows);
		this.projectionCheck.setSelected(this.indicator.showLabels);
		// Connecting the points maps to showHistogram, just as projection maps to showLabels.
		this.connectCheck.setSelected(this.indicator.showHistogram);
		this.firstRuleCheck.setSelected(this.indicator.isLocked());
		// Loads each cycle's stored color into its picker, replacing the white the pickers were
		// created with.
		this.updateSelection();
		if (!this.embedded)
			this.firstRuleCheck.setVisible(false);
	}

	@Override
	final ChartSeries getSettings() {
		return this.indicator;
	}

	@Override
	final boolean isInputValid() {
		// Counts selected cycles, but the loop stops at the first one found, so i ends as 0 or 1
		// and only tells whether any cycle is checked.
		int i = 0;
		for (int j = 0; j < this.cycleChecks.length && i == 0; ++j)
			if (this.cycleChecks[j].isSelected())
				++i;

		if (i == 0) {
			this.msg = "\u00C9 necess\u00E1rio selecionar pelo menos um ciclo.";
			return false;
		} else if (!this.validateField(this.overlap2Field, "sobreposi\u00E7\u00E3o da onda 2", "a", -1)) {
			return false;
		} else if (!this.validateField(this.overlap4Field, "sobreposi\u00E7\u00E3o da onda 4", "a", -1)) {
			return false;
		} else {
			// Range check: 0 and 100 pass, while 101 or -1 fail. The failing field is kept in
			// textField alongside msg.
			final int v2 = Integer.parseInt(this.overlap2Field.getText());
			if (v2 < 0 || v2 > 100) {
				this.msg = "A sobreposi\u00E7\u00E3o da onda 2 deve estar entre 0 e 100.";
				this.textField = this.overlap2Field;
				return false;
			} else {
				final int v4 = Integer.parseInt(this.overlap4Field.getText());
				if (v4 < 0 || v4 > 100) {
					this.msg = "A sobreposi\u00E7\u00E3o da onda 4 deve estar entre 0 e 100.";
					this.textField = this.overlap4Field;
					return false;
				} else {
					return true;
				}
			}
		}
	}

	@Override
	final void pushToSettings() {
		// The inherited push runs first, then the colors, then the fields below. Any exception,
		// such as a parse failure, drops into the empty catch: steps already done stay applied and
		// the listener is not notified.
		try {
			super.pushToSettings();
			this.saveColors();
			if (!this.embedded)
				for (int i = 0; i < this.cycleCount; ++i)
					this.indicator.setLevelEnabled(i, this.cycleChecks[i].isSelected());
			else {
				for (int i = 0; this.seriesCombo != null && i < this.cycleCount; ++i)
					this.indicator.setLevelEnabled(i, i == this.seriesCombo.getSelectedIndex());
				this.connectCheck.setSelected(true);
			}
			this.indicator.upperLevel = Integer.parseInt(this.overlap2Field.getText());
			this.indicator.lowerLevel = Integer.parseInt(this.overlap4Field.getText());
			this.indicator.trend = this.trendCombo.getSelectedIndex();
			this.indicator.direction = this.directionCombo.getSelectedIndex();
			this.indicator.showArrows = !this.wave3Check.isSelected();
			this.indicator.showLabels = this.projectionCheck.isSelected();
			this.indicator.showHistogram = this.connectCheck.isSelected();
			// The lock is cleared on every push. It is set again only in embedded mode, from a
			// visible first-rule checkbox.
			this.indicator.setLocked(false);
			if (this.embedded) {
				this.indicator.setSourceIndex(this.seriesCombo.getSelectedIndex());
				if (this.firstRuleCheck.isVisible())
					this.indicator.setLocked(this.firstRuleCheck.isSelected());
			}
			// The listener receives the indicator as the event source, after every field has been
			// written.
			if (super.changeListener == null)
				return;
			final ChangeEvent changeEvent = new ChangeEvent(indicator);
			super.changeListener.stateChanged(changeEvent);
		} catch (final Exception exception) {
		}
	}

	@Override
	final void updateSelection() {
		for (int i = 0; i < this.cycleCount; ++i)
			this.colorButtons[i].setColor(this.indicator.getColor(i));
	}

	private void saveColors() {
		for (int i = 0; i < this.cycleCount; ++i) {
			final ColorPickerPanel colorButton = this.colorButtons[i];
			// Writes every picker's color under its cycle index with the flag true, not just the
			// color that changed.
			this.indicator.putColor(i, colorButton.color, true);
		}
	}

	@Override
	public final void actionPerformed(final ActionEvent actionEvent) {
		// Only picker events trigger a save; any other action source is ignored.
		if (!(actionEvent.getSource() instanceof ColorPickerPanel))
			return;
		this.saveColors();
	}
}
