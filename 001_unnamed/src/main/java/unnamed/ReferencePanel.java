/*
 * Edits a SmoothingIndicator that draws from another series. A read-only field shows the chosen
 * source, the "..." button picks it through an IndicatorDialog, and an integer field holds the
 * offset stored in the indicator's period. The constructor rebuilds the source series from its
 * stored name when needed. It then works on the object newInstance returns instead of the
 * indicator's own source. pushToSettings stores that selection's toString as the source name and
 * the parsed offset, then notifies the change listener.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

final class ReferencePanel extends IndicatorOptionsPanel implements
		ActionListener {

	private JTextField indicatorNameField;
	private JTextField offsetField;
	private JButton chooseButton;
	private ChartSeries selectedIndicator = null;
	private SmoothingIndicator indicator = null;

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	ReferencePanel(SmoothingIndicator indicatorSettings, boolean embedded) {
		this.settings = indicatorSettings;
		this.indicator = indicatorSettings;
		this.embedded = embedded;

		setLayout(null);

		this.setOpaque(false);

		this.setBounds(7, 7, 280, 300);

		JLabel indicatorLabel = new JLabel("Indicador");
		JLabel offsetLabel = new JLabel("Valor");
		JLabel colorLabel = new JLabel("Cor");

		indicatorNameField = new JTextField();
		indicatorNameField.setEditable(false);
		offsetField = new JTextField();
		offsetField.addKeyListener(new TextInputFilter(4, false, true));

		chooseButton = new JButton("...");
		chooseButton.setToolTipText("Clique aqui para selecionar");
		chooseButton.addActionListener(this);

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		indicatorLabel.setBounds(10, 15, 216, 14);
		indicatorNameField.setBounds(10, 30, 216, 20);
		chooseButton.setBounds(233, 29, 30, 22);
		offsetLabel.setBounds(10, 60, 120, 14);
		offsetField.setBounds(10, 75, 120, 20);
		colorLabel.setBounds(10, 105, 100, 14);
		colorButton.setBounds(10, 120, 120, 21);

		add(indicatorLabel);
		add(indicatorNameField);
		add(chooseButton);
		add(offsetLabel);
		add(offsetField);

		if (!embedded) {
			add(colorLabel);
			add(colorButton);
			layoutLineOptions(150);
		}

		indicatorNameField.setText(indicator.getSourceTitle());
		offsetField.setText(Integer.toString(indicator.period));

		// A stored name with no live series is rebuilt through MovingAverages.createSeries. A null
		// or empty name leaves sourceIndicator, and so selectedIndicator, null.
		if (indicator.sourceName != null && indicator.sourceName.length() > 0) {
			if (indicator.sourceIndicator == null) {
				indicator.sourceIndicator = MovingAverages
						.createSeries(indicator.sourceName);
			}
		}

		selectedIndicator = indicator.sourceIndicator;

		if (selectedIndicator != null) {
			// Dialog choices replace only selectedIndicator. This class never assigns
			// indicator.sourceIndicator after construction, and only the name reaches the
			// indicator, through pushToSettings.
			selectedIndicator = selectedIndicator.newInstance();
		}

		updateSelection();
	}

	@Override
	final boolean isInputValid() {
		if (!requireField(indicatorNameField, "indicador"))
			return false;

		if (!validateField(offsetField, "valor do deslocamento", "",
				Integer.MIN_VALUE))
			return false;

		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			super.pushToSettings();

			if (selectedIndicator != null) {
				// The source is kept by its toString form, the same string the constructor hands
				// to MovingAverages.createSeries when sourceIndicator is missing.
				indicator.setSourceName(selectedIndicator.toString());
			} else {
				indicator.setSourceName("");
			}

			try {
				indicator.period = Integer.parseInt(offsetField.getText());
			} catch (NumberFormatException e) {
				// The period keeps its last value until the field holds a number.
			}

			if (changeListener == null)
				return;

			changeListener.stateChanged(new ChangeEvent(indicator));
		} catch (Exception e) {
		}
	}

	@Override
	final void updateSelection() {
		colorButton.setColor(indicator.getColor(0));
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(colorButton)) {
			Color color = colorButton.color;
			indicator.putColor(0, color, true);
		} else if (event.getSource().equals(chooseButton)) {
			IndicatorDialog dialog = new IndicatorDialog(
					SwingUtilities.windowForComponent(owner), selectedIndicator);
			dialog.setVisible(true);

			// Cancelling leaves the selection and the field as they were. A confirmed dialog with
			// a null indicator empties the name field, so requireField then fails, while the push
			// stores an empty source name.
			if (dialog.confirmed) {
				selectedIndicator = dialog.indicator;

				String displayName = "";

				if (selectedIndicator != null) {
					displayName = selectedIndicator.getDisplayName();

					// A null or empty display name falls back to buildTitle so the read-only field
					// never stays blank for a real selection.
					if ((displayName == null) || (displayName.length() == 0)) {
						displayName = selectedIndicator.buildTitle();
					}
				}

				indicatorNameField.setText(displayName);
				pushToSettings();
			}
		}
	}
}
