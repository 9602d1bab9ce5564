/*
 * Edits the settings of a TpoProfile indicator in an absolutely positioned Swing panel. The
 * constructor builds the controls and copies into them the indicator's timeframe, value-area
 * percentage, start offset, eight display flags, row count and source index. isInputValid checks
 * the percentage, and pushToSettings writes everything back and notifies changeListener. Colors
 * are edited per item: selecting a row in itemList loads that item's color into colorButton, and
 * pressing colorButton stores it back with putColor.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class MarketProfileSettingsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	private TpoProfile indicator = null;
	private JList itemList;
	private JComboBox minutesCombo;
	private JTextField factorField;
	private JComboBox dayCombo;
	private JComboBox seriesCombo;
	private JButton optionsButton;
	/**
	 * Mirrors eight indicator booleans by index, from 0 showPoc to 7 showLastValue. The
	 * constructor and pushToSettings must keep the same index order.
	 */
	private boolean displayFlags[] = new boolean[8];
	private int displayMode = 0;
	/**
	 * Each row's position is the color index passed to getColor and putColor, so reordering rows
	 * changes which color each row edits.
	 */
	private String itemNames[] = {"Ponto de controle", "Área de valor (VAH)", "Área de valor (VAL)", "Área de valor", "Balanço inicial",
								  "Abertura", "Fechamento", "Preenchimento"};

	MarketProfileSettingsPanel(TpoProfile st, boolean dlg) {
		settings = indicator = st;
		embedded = dlg;

		setLayout(null);
		setOpaque(false);
		setBounds(7, 7, 280, 300);

		JLabel lbTempo = new JLabel("Tempo (minutos)");
		JLabel lbFator = new JLabel("Fator (%)");
		JLabel lbReferencia = new JLabel("Referência");
		JLabel lbCores = new JLabel("Cores");

		itemList = new JList();
		itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemList.setModel(new DefaultListModel());
		itemList.addListSelectionListener(this);

		DefaultListModel dlm = (DefaultListModel)itemList.getModel();

		for (int i = 0; i < itemNames.length; i++) {
			dlm.addElement(itemNames[i]);
		}

		JScrollPane lscroller = new JScrollPane(itemList);

		minutesCombo = new JComboBox();
		minutesCombo.addItem("30");
		minutesCombo.addItem("60");
		minutesCombo.addItem("90");
		minutesCombo.addItem("120");
		minutesCombo.addItem("240");

		factorField = new JTextField();
		factorField.addKeyListener(new TextInputFilter(3, false));
		factorField.addKeyListener(this);

		dayCombo = new JComboBox();
		dayCombo.addItem("Dia atual");
		dayCombo.addItem("Dia anterior");

		seriesCombo = createBox(settings.getLabels());
		optionsButton = new JButton("Opções de exibição");
		optionsButton.addActionListener(this);

		colorButton = new ColorPickerPanel(owner, Color.white, this);

		colorButton.setToolTipText("Clique aqui para alterar a cor");

		lbTempo.setBounds(10, 15, 100, 14);
		minutesCombo.setBounds(10, 30, 120, 20);

		lbFator.setBounds(142, 15, 100, 14);
		factorField.setBounds(142, 30, 120, 20);

		lbReferencia.setBounds(10, 60, 100, 14);
		dayCombo.setBounds(10, 75, 120, 20);
		optionsButton.setBounds(142, 73, 120, 24);

		lbCores.setBounds(10, 105, 100, 14);
		colorButton.setBounds(142, 120, 120, 21);
		itemList.setBounds(0, 0, 120, 66);
		lscroller.setBounds(10, 120, itemList.getWidth(), itemList.getHeight());

		add(lbTempo);
		add(minutesCombo);
		add(lbFator);
		add(factorField);
		add(lbReferencia);
		add(dayCombo);

		// Only the standalone panel shows the display options and colors. The embedded panel shows
		// the series choice instead, and only then is seriesCombo written back.
		if (!embedded) {
			add(optionsButton);
			add(lbCores);
			add(lscroller);
			add(colorButton);

			layoutLineOptions(199);
		} else {
			JLabel lbSerie = new JLabel("Item (série)");

			lbSerie.setBounds(142, 60, 120, 14);
			seriesCombo.setBounds(142, 75, 120, 20);

			add(lbSerie);
			add(seriesCombo);

			if (indicator.getSourceIndex() == 0) {
				indicator.setSourceIndex(0);
			}
		}

		// Selecting row 0 fires valueChanged, which calls updateSelection and loads item 0's
		// color. This works only because colorButton was already created above.
		itemList.setSelectedIndex(0);
		selectIndex(seriesCombo, indicator.getSourceIndex());

		// Maps 30, 60, 90, 120 and 240 minutes to combo positions 0 to 4. Any other value leaves
		// the combo on its first item, so a later pushToSettings stores 30.
		if (indicator.timeframeMinutes == 30) {
			minutesCombo.setSelectedIndex(0);
		} else if (indicator.timeframeMinutes == 60) {
			minutesCombo.setSelectedIndex(1);
		} else if (indicator.timeframeMinutes == 90) {
			minutesCombo.setSelectedIndex(2);
		} else if (indicator.timeframeMinutes == 120) {
			minutesCombo.setSelectedIndex(3);
		} else if (indicator.timeframeMinutes == 240) {
			minutesCombo.setSelectedIndex(4);
		}

		factorField.setText(Integer.toString(indicator.valueAreaPercent));
		// Index 0 is the current day and 1 the previous day. JComboBox throws
		// IllegalArgumentException for an offset above 1 or below -1.
		dayCombo.setSelectedIndex(indicator.startOffset);

		displayFlags[0] = indicator.showPoc;
		displayFlags[1] = indicator.showVah;
		displayFlags[2] = indicator.showVal;
		displayFlags[3] = indicator.showVolumeProfile;
		displayFlags[4] = indicator.showLabels;
		displayFlags[5] = indicator.showBackground;
		displayFlags[6] = indicator.showMidline;
		displayFlags[7] = indicator.showLastValue;

		displayMode = indicator.rowCount;
	}

	@Override
	final ChartSeries getSettings() {
		return indicator;
	}

	@Override
	final boolean isInputValid() {
		// On failure, msg and textField tell the caller what to report. Once validateField accepts
		// the text, a value such as 150 is still rejected by the cap of 100 below.
		if (!validateField(factorField, "fator (%)", "o", 0)) {
			return false;
		}

		if (Integer.parseInt(factorField.getText()) > 100) {
			msg = "O fator (%) não pode ser maior que 100.";
			textField = factorField;
			return false;
		}

		return true;
	}

	@Override
	final void pushToSettings() {
		try {
			// Base settings are written first. If a later parse throws, the exception is caught
			// and dropped, so the remaining assignments and the change notification are skipped.
			super.pushToSettings();

			if (minutesCombo.getSelectedIndex() == 0) {
				indicator.timeframeMinutes = 30;
			} else if (minutesCombo.getSelectedIndex() == 1) {
				indicator.timeframeMinutes = 60;
			} else if (minutesCombo.getSelectedIndex() == 2) {
				indicator.timeframeMinutes = 90;
			} else if (minutesCombo.getSelectedIndex() == 3) {
				indicator.timeframeMinutes = 120;
			} else if (minutesCombo.getSelectedIndex() == 4) {
				indicator.timeframeMinutes = 240;
			}

			indicator.valueAreaPercent = Integer.parseInt(factorField.getText());
			indicator.startOffset = dayCombo.getSelectedIndex();

			indicator.showPoc = displayFlags[0];
			indicator.showVah = displayFlags[1];
			indicator.showVal = displayFlags[2];
			indicator.showVolumeProfile = displayFlags[3];
			indicator.showLabels = displayFlags[4];
			indicator.showBackground = displayFlags[5];
			indicator.showMidline = displayFlags[6];
			indicator.showLastValue = displayFlags[7];
			indicator.rowCount = displayMode;

			if (embedded && seriesCombo.isVisible()) {
				indicator.setSourceIndex(seriesCombo.getSelectedIndex());
			}

			if (changeListener != null) {
				changeListener.stateChanged(new ChangeEvent(indicator));
			}
		} catch (Exception ignore) {
		}
	}

	@Override
	final void updateSelection() {
		int idx = itemList.getSelectedIndex();

		// With no row selected, item 0's color is shown, matching the index used for storing in
		// actionPerformed.
		if (idx < 0) {
			idx = 0;
		}

		colorButton.setColor(indicator.getColor(idx));
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(colorButton)) {
			int idx = itemList.getSelectedIndex();

			if (idx < 0) {
				idx = 0;
			}

			indicator.putColor(idx, colorButton.color, true);
		} else if (e.getSource().equals(optionsButton)) {
			// The dialog receives the flags array itself, so any changes it makes to the flags
			// reach pushToSettings through that array. displayMode is read from its transparency
			// field after setVisible returns.
			DisplayOptionsDialog fontDialog = new DisplayOptionsDialog(SwingUtilities.windowForComponent(owner), displayFlags, displayMode);
			fontDialog.setVisible(true);
			displayMode = fontDialog.transparency;
			requestFocus();
		}
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if (e.getSource().equals(itemList)) {
			updateSelection();
		}
	}
}
