/*
 * Edits offer-book display options in a modal dialog over a separate ChartStyle built from the
 * caller's settings, reusing its generic fields: interval holds the group count, mode the minimum
 * lot, visible the force-graph flag, offset the text size, periodStart/periodLength/baseColor the
 * quantity monitor, lineColor/fillColor the buyer and seller colors, and the color map per-broker
 * highlights. init lays out fixed-position controls, fills the broker table from
 * DataService.getLabels() and loads the settings. actionPerformed routes the buttons, monitor
 * check boxes, broker color picker and ESC/ENTER; OK validates, writes the fields back and sets
 * confirmed. Broker colors enter the color map at once, keyed by selectedBrokerCode.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

final class OfferBookConfigDialog extends AutoSizeDialog implements ActionListener, WindowListener, ListSelectionListener {
	/**
	 * Background applied to the root panel and to every titled panel.
	 */
	private Color backgroundColor = new Color(236, 236, 236);
	private JButton okButton, cancelButton, filterButton, defaultButton;
	private JTextField groupCountField, quantityField, minLotField;
	private JCheckBox forceGraphCheckBox, monitorBrokerCheckBox, monitorQuantityCheckBox;
    /**
     * Package-visible and shown only in advanced mode; this class never reads its state, and no
     * settings field is written from it.
     */
    JCheckBox applyMonitorCheckBox;
	private JComboBox conditionComboBox, textSizeComboBox;
	private ColorPickerPanel brokerColorButton, quantityColorButton, buyerColorButton, sellerColorButton;
	private JTable brokerTable;
	/**
	 * Working copy that the dialog edits; the object passed to the constructor is only read
	 * through toString and is never written here.
	 */
	ChartStyle settings = null;
	/**
	 * Code of the broker in the selected table row, or null with no selection; saveBrokerColor
	 * writes to the color map under this key, so it must be current before any save.
	 */
	private Integer selectedBrokerCode = null;
	/**
	 * Set to true only when OK or ENTER passes validation; Cancel, ESC and closing the window
	 * leave it unchanged.
	 */
	boolean confirmed = false;
	/**
	 * firstTime makes windowActivated move focus just once; advancedMode decides whether the apply
	 * check box row is shown and the dialog kept at full height.
	 */
	private boolean firstTime = true, advancedMode = false;

	OfferBookConfigDialog(Window owner, ChartStyle settings, boolean showMonitorOptions) {
        super(owner);
        // Building from the string form gives the dialog its own ChartStyle, so edits made before
        // Cancel do not land in the caller's object; a null argument starts from the no-argument
        // defaults.
        if (settings != null) {
            this.settings = new ChartStyle(settings.toString());
        } else {
            this.settings = new ChartStyle();
        }
        this.advancedMode = showMonitorOptions;
        init();
    }

	private void init() {
		setModal(true);
		// With a null layout here and on every panel, each control relies on the setBounds call
		// beside it; moving one means editing its coordinates by hand.
		setLayout(null);
		setSize(358, 494);
		setResizable(false);
		setTitle("Configurar livro de ofertas");
		// Both keys are bound on the root pane with this dialog as listener; actionPerformed tells
		// them apart by the source being the root pane plus the command string.
		getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		UiUtils.setAppIcons(this);
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(null);
		centerPanel.setBounds(0, 0, getWidth(), getHeight());
		centerPanel.setBackground(backgroundColor);
		okButton = new JButton("OK");
		cancelButton = new JButton("Cancelar");
		filterButton = new JButton("Filtrar");
		defaultButton = new JButton("Padr\u00e3o");
		JLabel groupCountLabel = new JLabel("N\u00famero de agrupamentos");
		groupCountLabel.setBounds(11, 22, 140, 14);
		groupCountField = new JTextField();
		groupCountField.setBounds(143, 20, 42, 21);
		groupCountField.addKeyListener(new TextInputFilter(5, false));
		groupCountField.setToolTipText("Total de agrupamentos (pre\u00e7os diferentes) no livro resumido");
		forceGraphCheckBox = new JCheckBox("Gr\u00e1fico de for\u00e7a");
		forceGraphCheckBox.setOpaque(false);
		forceGraphCheckBox.setBounds(7, 22, 115, 17);
		forceGraphCheckBox.setToolTipText("Exibir gr\u00e1fico de for\u00e7a compradora X vendedora");
		monitorBrokerCheckBox = new JCheckBox("Monitorar");
		monitorBrokerCheckBox.setOpaque(false);
		monitorBrokerCheckBox.setBounds(241, 40, 90, 17);
		monitorBrokerCheckBox.addActionListener(this);
		monitorQuantityCheckBox = new JCheckBox("Monitorar");
		monitorQuantityCheckBox.setOpaque(false);
		monitorQuantityCheckBox.setBounds(7, 22, 90, 17);
		monitorQuantityCheckBox.addActionListener(this);
		applyMonitorCheckBox = new JCheckBox("Aplicar configura\u00e7\u00f5es de monitoramento ao times & trades");
		applyMonitorCheckBox.setOpaque(false);
		applyMonitorCheckBox.setBounds(10, 400, 350, 17);
		applyMonitorCheckBox.addActionListener(this);
		JLabel brokerColorLabel = new JLabel("Cor");
		brokerColorLabel.setBounds(245, 63, 65, 14);
		JLabel minLotLabel = new JLabel("Lote m\u00ednimo");
		minLotLabel.setBounds(180, 23, 108, 14);
		JLabel conditionLabel = new JLabel("Condi\u00e7\u00e3o");
		conditionLabel.setBounds(11, 45, 108, 14);
		JLabel quantityValueLabel = new JLabel("Valor");
		quantityValueLabel.setBounds(128, 45, 108, 14);
		JLabel quantityColorLabel = new JLabel("Cor");
		quantityColorLabel.setBounds(245, 45, 65, 14);
		JLabel buyerColorLabel = new JLabel("Comprador");
		buyerColorLabel.setBounds(11, 18, 108, 14);
		JLabel sellerColorLabel = new JLabel("Vendedor");
		sellerColorLabel.setBounds(128, 18, 108, 14);
		conditionComboBox = new JComboBox();
		conditionComboBox.addItem("Igual");
		conditionComboBox.addItem("Diferente");
		conditionComboBox.addItem("Menor");
		conditionComboBox.addItem("Maior");
		conditionComboBox.addItem("Menor ou igual");
		conditionComboBox.addItem("Maior ou igual");
		// Index 5 is the last entry and the default condition; the index is stored in and restored
		// from settings.periodLength, so the item order must stay as it is.
		conditionComboBox.setSelectedIndex(5);
		conditionComboBox.setBounds(11, 60, 108, 21);
		quantityField = new JTextField();
		quantityField.addKeyListener(new TextInputFilter(10, false));
		quantityField.setBounds(128, 60, 108, 21);
		minLotField = new JTextField();
		minLotField.addKeyListener(new TextInputFilter(8, false));
		minLotField.setBounds(245, 20, 71, 21);
		// Each picker gets this dialog as listener, but actionPerformed handles actions only from
		// brokerColorButton, by saving the selected broker's color.
		brokerColorButton = new ColorPickerPanel(this, Color.blue, this);
		brokerColorButton.setToolTipText("Clique aqui para alterar a cor de destaque");
		brokerColorButton.setBounds(245, 78, 71, 21);
		quantityColorButton = new ColorPickerPanel(this, Color.red, this);
		quantityColorButton.setToolTipText("Clique aqui para alterar a cor de destaque");
		quantityColorButton.setBounds(245, 60, 71, 21);
		sellerColorButton = new ColorPickerPanel(this, Color.white, this);
		sellerColorButton.setToolTipText("Clique aqui para alterar a cor de destaque");
		sellerColorButton.setBounds(11, 33, 108, 21);
		buyerColorButton = new ColorPickerPanel(this, Color.white, this);
		buyerColorButton.setToolTipText("Clique aqui para alterar a cor de destaque");
		buyerColorButton.setBounds(128, 33, 108, 21);
		brokerTable = new JTable();
		brokerTable.setRowHeight(18);
		brokerTable.setShowGrid(true);
		brokerTable.setFocusable(true);
		brokerTable.setBackground(Color.WHITE);
		brokerTable.setGridColor(new Color(192, 192, 192));
		brokerTable.setSelectionForeground(Color.BLACK);
		brokerTable.setSelectionBackground(new Color(216, 228, 248));
		brokerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		brokerTable.getTableHeader().setUI(new DraggableTableHeaderUI());
		brokerTable.getTableHeader().setFont(UiUtils.getFont());
		brokerTable.setFont(UiUtils.getFont());
		brokerTable.getTableHeader().setReorderingAllowed(false);
		brokerTable.getSelectionModel().addListSelectionListener(this);
		String[] columnNames = { "C\u00f3d.", "Nome" };
		// Cells are read-only, so the table serves only for picking a broker.
		brokerTable.setModel(new NonEditableTableModel2(this, columnNames, 0));
		TableCellRenderer headerRenderer = brokerTable.getTableHeader().getDefaultRenderer();
		brokerTable.getTableHeader().setDefaultRenderer(new CellRenderer(23, headerRenderer));
		brokerTable.setDefaultRenderer(Object.class, new CellRenderer(new Color(231, 232, 219)));
		brokerTable.getColumnModel().getColumn(1).setPreferredWidth(220);
		JScrollPane brokerScrollPane = UiUtils.wrapScroll(brokerTable);
		DefaultTableModel model = (DefaultTableModel) brokerTable.getModel();
		// Both names end up pointing at the Hashtable from DataService.getLabels(), keyed by
		// Integer with CodedEntry values; a null result leaves the table empty.
		Hashtable brokers, colors = DataService.getLabels();
		if ((brokers = colors) != null) {
            Enumeration keys = brokers.keys();
			while (keys.hasMoreElements()) {
				CodedEntry broker = (CodedEntry) brokers.get((Integer) keys.nextElement());
				String brokerDescription;
				// Entries with a null or blank label are skipped. The code is zero-padded after a
				// leading space, e.g. code 7 becomes " 007"; valueChanged trims and parses this
				// text to get the code back.
				if ((brokerDescription = broker.label) != null && brokerDescription.trim().length() > 0) {
					Vector row = new Vector();
					row.add(String.format(" %03d", (int) broker.code));
					row.add(String.format(" %s", brokerDescription));
					model.addRow(row);
				}
			}
		}
		// Column 0 holds text, so the ascending sort compares strings; the three-digit padding
		// keeps it in numeric order for codes below 1000, e.g. " 007" before " 120".
		UiUtils.applySort(brokerTable, new RowSorter.SortKey(0, SortOrder.ASCENDING));
		brokerScrollPane.setBounds(11, 18, 225, 114);
		brokerTable.setBounds(11, 18, 225, 114);
		brokerTable.getTableHeader().setPreferredSize(new Dimension(220, 23));
		JLabel textSizeLabel = new JLabel("Texto");
		textSizeComboBox = new JComboBox();
		textSizeComboBox.addItem("Padr\u00e3o");
		textSizeComboBox.addItem("Pequeno");
		textSizeComboBox.addItem("M\u00e9dio");
		textSizeComboBox.addItem("Grande");
		textSizeComboBox.addItem("Extra grande");
		textSizeComboBox.setToolTipText("Tamanho do texto");
		JPanel summaryPanel = new JPanel();
		JPanel chartPanel = new JPanel();
		JPanel brokerPanel = new JPanel();
		JPanel quantityPanel = new JPanel();
		JPanel colorsPanel = new JPanel();
		summaryPanel.setLayout(null);
		summaryPanel.setBackground(backgroundColor);
		summaryPanel.setBounds(12, 9, 199, 53);
		summaryPanel.setBorder(new TitledBorder("Livro resumido"));
		summaryPanel.add(groupCountLabel);
		summaryPanel.add(groupCountField);
		chartPanel.setLayout(null);
		chartPanel.setBackground(backgroundColor);
		chartPanel.setBounds(219, 9, 121, 53);
		chartPanel.setBorder(new TitledBorder("Exibir"));
		chartPanel.add(forceGraphCheckBox);
		brokerPanel.setLayout(null);
		brokerPanel.setBackground(backgroundColor);
		brokerPanel.setBounds(12, 70, 328, 144);
		brokerPanel.setBorder(new TitledBorder("Corretoras"));
		brokerPanel.add(brokerScrollPane);
		brokerPanel.add(monitorBrokerCheckBox);
		brokerPanel.add(brokerColorLabel);
		brokerPanel.add(brokerColorButton);
		brokerPanel.add(filterButton);
		quantityPanel.setLayout(null);
		quantityPanel.setBackground(backgroundColor);
		quantityPanel.setBounds(12, 222, 328, 93);
		quantityPanel.setBorder(new TitledBorder("Quantidade"));
		quantityPanel.add(monitorQuantityCheckBox);
		quantityPanel.add(minLotLabel);
		quantityPanel.add(minLotField);
		quantityPanel.add(conditionLabel);
		quantityPanel.add(conditionComboBox);
		quantityPanel.add(quantityValueLabel);
		quantityPanel.add(quantityField);
		quantityPanel.add(quantityColorLabel);
		quantityPanel.add(quantityColorButton);
		colorsPanel.setLayout(null);
		colorsPanel.setBackground(backgroundColor);
		colorsPanel.setBounds(12, 323, 247, 66);
		colorsPanel.setBorder(new TitledBorder("Cores"));
		colorsPanel.add(buyerColorLabel);
		colorsPanel.add(sellerColorButton);
		colorsPanel.add(sellerColorLabel);
		colorsPanel.add(buyerColorButton);
		textSizeLabel.setBounds(267, 341, 71, 14);
		textSizeComboBox.setBounds(267, 356, 71, 21);
		okButton.setBounds(269, 429, 70, 24);
		cancelButton.setBounds(185, 429, 74, 24);
		defaultButton.setBounds(105, 429, 70, 24);
		filterButton.setBounds(245, 109, 71, 24);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		filterButton.addActionListener(this);
		defaultButton.addActionListener(this);
		defaultButton.setToolTipText("Restaurar os valores iniciais");
		centerPanel.add(summaryPanel);
		centerPanel.add(chartPanel);
		centerPanel.add(brokerPanel);
		centerPanel.add(quantityPanel);
		centerPanel.add(colorsPanel);
		centerPanel.add(textSizeLabel);
		centerPanel.add(textSizeComboBox);
		centerPanel.add(applyMonitorCheckBox);
		centerPanel.add(defaultButton);
		centerPanel.add(cancelButton);
		centerPanel.add(okButton);
		add(centerPanel);
		addWindowListener(this);
		// Without advanced mode the apply check box row is hidden, the dialog shrinks from 494 to
		// 464 pixels high and the three bottom buttons move up from y 429 to 399.
		if (!advancedMode) {
			setSize(358, 464);
			applyMonitorCheckBox.setVisible(false);
			okButton.setBounds(269, 399, 70, 24);
			cancelButton.setBounds(185, 399, 74, 24);
			defaultButton.setBounds(105, 399, 70, 24);
		}
		Rectangle dialogBounds = getBounds();
		Dimension screenSize = getToolkit().getScreenSize();
		// Centering uses the final size, so it must follow the shrink above; e.g. a 1920x1080
		// screen and a 358x494 dialog give location (781, 293).
		setLocation((screenSize.width - dialogBounds.width) / 2, (screenSize.height - dialogBounds.height) / 2);
		UiUtils.applyFonts(this);
		groupCountField.setText(String.format("%d", settings.interval));
		forceGraphCheckBox.setSelected(settings.visible);
		// A periodStart of -1 means quantity monitoring is off; otherwise it holds the monitored
		// quantity, periodLength the condition index and baseColor the highlight color.
		if (settings.periodStart != -1) {
			monitorQuantityCheckBox.setSelected(true);
			quantityField.setText(Integer.toString(settings.periodStart));
			conditionComboBox.setSelectedIndex(settings.periodLength);
			quantityColorButton.setColor(settings.baseColor);
		}
		minLotField.setText(Integer.toString(settings.mode));
		// A null lineColor or fillColor stands for the built-in buyer or seller color, which is
		// shown instead; OK stores null again when that default is kept.
		if (settings.lineColor != null) {
			buyerColorButton.setColor(settings.lineColor);
		} else {
			buyerColorButton.setColor(new Color(89, 205, 255));
		}
		if (settings.fillColor != null) {
			sellerColorButton.setColor(settings.fillColor);
		} else {
			sellerColorButton.setColor(new Color(255, 200, 108));
		}
		// offset must fit the five text-size items; JComboBox.setSelectedIndex throws
		// IllegalArgumentException for an index below -1 or past the last item, which would abort
		// construction.
		textSizeComboBox.setSelectedIndex(settings.offset);
		// Called with no selection, valueChanged disables the broker check box and color picker
		// and clears selectedBrokerCode; this must come before updateBrokerControls so
		// saveBrokerColor finds no code and writes nothing.
		valueChanged(null);
		updateBrokerControls();
		updateQuantityControls();
    }

	public final void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		String command = evt.getActionCommand();
		int groupCount;
		// Events arriving while the dialog is hidden, including after OK or Cancel has hidden it,
		// are dropped.
		if (!isVisible()) {
			return;
		}
		if (source.equals(cancelButton) || source.equals(getRootPane()) && command.equals("ESC")) {
			setVisible(false);
		} else if (source.equals(okButton) || source.equals(getRootPane()) && command.equals("ENTER")) {
			boolean valid;
			// Checks run in order and stop at the first failure: group count present, minimum lot
			// present, group count at least 1, then the quantity only while monitoring is on; on
			// any failure the dialog stays open.
			if (!(valid = UiUtils.requireText(this, groupCountField, "\u00c9 necess\u00e1rio especificar o n\u00famero de agrupamentos do livro resumido."))) {
				// Empty value
			} else if (!(valid = UiUtils.requireText(this, minLotField, "\u00c9 necess\u00e1rio especificar o lote m\u00ednimo."))) {
				// Empty value
			} else if ((groupCount = Integer.parseInt(groupCountField.getText())) <= 0) {
				UiUtils.showWarning(this, "O n\u00famero de agrupamentos do livro resumido n\u00e3o pode ser menor que 1.");
				valid = false;
				groupCountField.requestFocus();
			} else {
				valid = !monitorQuantityCheckBox.isSelected() || UiUtils.requireText(this, quantityField, "\u00c9 necess\u00e1rio especificar a quantidade a ser monitorada.");
				// Parsing as long first lets a value like 3000000000 be rejected with a warning
				// instead of failing in Integer.parseInt below, since Integer.MAX_VALUE is
				// 2147483647.
				if (valid && monitorQuantityCheckBox.isSelected() && Long.parseLong(quantityField.getText()) > Integer.MAX_VALUE) {
					UiUtils.showWarning(this, "A quantidade a ser monitorada \u00e9 muito grande.");
					valid = false;
					quantityField.requestFocus();
				}
			}
			if (valid) {
				setVisible(false);
				settings.interval = Integer.parseInt(groupCountField.getText());
				settings.mode = Integer.parseInt(minLotField.getText());
				settings.visible = forceGraphCheckBox.isSelected();
				settings.offset = textSizeComboBox.getSelectedIndex();
				// Keeping exactly the default buyer or seller color saves null, matching how init
				// treats null as that default.
				if (buyerColorButton.color.equals(new Color(89, 205, 255))) {
					settings.lineColor = null;
				} else {
					settings.lineColor = buyerColorButton.color;
				}
				if (sellerColorButton.color.equals(new Color(255, 200, 108))) {
					settings.fillColor = null;
				} else {
					settings.fillColor = sellerColorButton.color;
				}
				if (monitorQuantityCheckBox.isSelected()) {
					settings.periodStart = Integer.parseInt(quantityField.getText());
					settings.periodLength = conditionComboBox.getSelectedIndex();
					settings.baseColor = quantityColorButton.color;
				} else {
					// Turning monitoring off only marks periodStart as -1; periodLength and
					// baseColor keep their previous values.
					settings.periodStart = -1;
				}
				confirmed = true;
			}
		} else if (source.equals(filterButton)) {
			BrokerFilterDialog dialog;
			// The filter dialog gets the current index list and, when accepted, its selectedIds
			// replace it in the working settings at once, whether or not OK follows.
			dialog = new BrokerFilterDialog(this, settings.getIndexes());
	        dialog.setVisible(true);
			if (dialog.accepted) {
				settings.setIndexes(dialog.selectedIds);
			}
		} else if (source.equals(defaultButton)) {
			// Reset display settings
			quantityField.setText("");
			// Text size and the quantity color are left unchanged by this reset, while the broker
			// color map and index list are emptied in place on the working settings at once.
			minLotField.setText("1");
			groupCountField.setText("5000");
			forceGraphCheckBox.setSelected(true);
			monitorBrokerCheckBox.setSelected(false);
			monitorQuantityCheckBox.setSelected(false);
			conditionComboBox.setSelectedIndex(5);
			buyerColorButton.setColor(new Color(89, 205, 255));
			sellerColorButton.setColor(new Color(255, 200, 108));
			Hashtable colorMap = settings.getColorMap();
			ArrayList indexes = settings.getIndexes();
			if (colorMap != null) {
                colorMap.clear();
            }
			if (indexes != null) {
                indexes.clear();
            }
			// Clearing selectedBrokerCode first makes saveBrokerColor inside updateBrokerControls
			// return early; if a row was selected, clearSelection then fires valueChanged, which
			// disables the broker controls.
			selectedBrokerCode = null;
			updateBrokerControls();
			updateQuantityControls();
			brokerTable.clearSelection();
		} else if (source.equals(monitorBrokerCheckBox)) {
			// Toggling the broker check box enables or disables the color picker and adds or
			// removes the selected broker's entry in the color map.
			updateBrokerControls();
		} else if (source.equals(monitorQuantityCheckBox)) {
			updateQuantityControls();
		} else if (source.equals(brokerColorButton)) {
			saveBrokerColor();
		}
	}

	/**
	 * The picker is enabled only when a row is selected, which is what enables the check box, and
	 * monitoring is checked; the color map is then brought in line with that state.
	 */
	private void updateBrokerControls() {
		brokerColorButton.setEnabled(monitorBrokerCheckBox.isEnabled() && monitorBrokerCheckBox.isSelected());
		saveBrokerColor();
	}

	private void updateQuantityControls() {
		conditionComboBox.setEnabled(monitorQuantityCheckBox.isSelected());
		quantityField.setEnabled(monitorQuantityCheckBox.isSelected());
		quantityColorButton.setEnabled(monitorQuantityCheckBox.isSelected());
	}

	/**
	 * Writes the picker's color for the selected broker when monitored and removes the entry
	 * otherwise; nothing happens with no selection or a code of -1. put and remove run on
	 * getColorMap's result without a null check, so a map must exist here.
	 */
	private void saveBrokerColor() {
		if (selectedBrokerCode == null || selectedBrokerCode == -1) {
			return;
		}
		Hashtable colorMap = settings.getColorMap();
		if (monitorBrokerCheckBox.isSelected()) {
			colorMap.put(selectedBrokerCode, brokerColorButton.color);
		} else {
			colorMap.remove(selectedBrokerCode);
		}
	}

	/**
	 * Reads the broker code from column 0 of the selected view row, e.g. " 045" trims to 45, then
	 * shows its stored color with the check box set, or blue with it cleared when the code has no
	 * entry; any exception during the update is swallowed.
	 */
	public final void valueChanged(ListSelectionEvent evt) {
		int selectedIndex;
		try {
			boolean enabled;
			// The check box is enabled only while a row is selected; the picker's enabled state
			// set next is overridden at the end to match the check box.
			monitorBrokerCheckBox.setEnabled((enabled = (selectedIndex = brokerTable.getSelectedRow()) >= 0));
			brokerColorButton.setEnabled(enabled);
			if (selectedIndex >= 0) {
				Hashtable colorMap = settings.getColorMap();
				selectedBrokerCode = new Integer(Integer.parseInt(brokerTable.getValueAt(selectedIndex, 0).toString().trim()));
				if (selectedBrokerCode != null && colorMap.containsKey(selectedBrokerCode)) {
					monitorBrokerCheckBox.setSelected(true);
					brokerColorButton.setColor((Color) colorMap.get(selectedBrokerCode));
					monitorBrokerCheckBox.setSelected(true);
				} else {
					brokerColorButton.setColor(Color.BLUE);
					monitorBrokerCheckBox.setSelected(false);
				}
			} else {
				selectedBrokerCode = null;
				monitorBrokerCheckBox.setSelected(false);
			}
			brokerColorButton.setEnabled(monitorBrokerCheckBox.isSelected());
		} catch (Exception e) {
			// Ignore
		}
	}

	public final void windowActivated(WindowEvent evt) {
		// Focus goes to OK only on the first activation, so later activations keep the focus where
		// the user left it.
		if (firstTime) {
			firstTime = false;
			okButton.requestFocus();
		}
	}

	/**
	 * These WindowListener methods are required by the interface and do nothing.
	 */
	public final void windowClosed(WindowEvent evt) {
	}

	public final void windowDeactivated(WindowEvent evt) {
	}

	public final void windowDeiconified(WindowEvent evt) {
	}

	public final void windowIconified(WindowEvent evt) {
	}

	public final void windowOpened(WindowEvent evt) {
	}

	/**
	 * Closing from the window frame runs no code here, so confirmed keeps its value and the
	 * controls are not written back into the working settings.
	 */
	public final void windowClosing(WindowEvent evt) {
	}
}
