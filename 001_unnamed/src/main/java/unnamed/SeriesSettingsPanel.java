/*
 * Shows a Swing form for editing a ComparisonIndicator: chart type, a list of asset codes each
 * with its own color, bar width, and optional moving-average smoothing. The constructor maps
 * config.chartType codes 1 to 7 onto combo indexes 0 to 6 and loads the asset list from
 * config.getBuffer(). Row 0 of that list is tied to sharedItem and cannot be removed. Add and
 * remove keep assetNames and the list model aligned by index. The type selection, the embedded
 * flag and the smooth box decide which option controls are visible, and pushToSettings writes
 * everything back before notifying changeListener.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

final class SeriesSettingsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener
{
	// controls
	
	private Font font = null;
	private JList assetList;
	private JComboBox typeCombo;
	private JComboBox maTypeCombo;
	private JButton addButton;
	private JButton removeButton;
	private JCheckBox smoothCheckBox;
	private JComboBox barWidthCombo;
	private JTextField periodsField;
	private JLabel maTypeLabel;
	private JLabel periodsLabel;
	private JLabel barWidthLabel;
	
	// state
	
	private ComparisonIndicator config = null;
	/**
	 * Row i of the list model, entry i here and color index i in the config all refer to the same
	 * asset.
	 */
	private ArrayList assetNames = null;
	/**
	 * Created on the first add and then reused, with three entry types hidden from the asset
	 * dialog.
	 */
	private EntryFilter dialogOptions;
	
	
	// constructor
	/**
	 * Cria um novo painel para o controle de uma serie de grafico.
	 * 
	 * config:		configuracao inicial
	 * embedded:	true se o painel estah embutido.
	 */
	SeriesSettingsPanel(ComparisonIndicator config, boolean embedded)
	{
		this.config = config;
		this.settings = config;
		this.embedded = embedded;
		font = UiUtils.fontFor("Arial", true, 14.0F);
		
		// setup
		this.setLayout(null);
		this.setOpaque(false);
		this.setBounds(7, 7, 280, 300);
		
		// create controls
		JLabel typeLabel = new JLabel("Tipo");
		JLabel assetsLabel = new JLabel("Ativos");
		JLabel colorLabel = new JLabel("Cor");
		this.maTypeLabel = new JLabel("Tipo da média móvel");
		this.periodsLabel = new JLabel("Períodos");
		this.barWidthLabel = new JLabel("Espessura da barra");
		this.typeCombo = new JComboBox();
		this.typeCombo.addItem("Candlestick");
		this.typeCombo.addItem("Barra");
		this.typeCombo.addItem("Barra (-A)");
		this.typeCombo.addItem("Linha");
		this.typeCombo.addItem("Área");
		this.typeCombo.addItem("Heikin-Ashi");
		this.typeCombo.addItem("Histograma");
		this.barWidthCombo = new JComboBox();
		this.barWidthCombo.setMaximumRowCount(10);
		for (int i = 1; i <= 5; i++)
			this.barWidthCombo.addItem(String.format("%d", i));
		this.smoothCheckBox = new JCheckBox("Suavizar (média móvel)");
		this.smoothCheckBox.setToolTipText("Selecione esta opção para suavizar o Heikin-Ashi utilizando uma média móvel");
		this.smoothCheckBox.setOpaque(false);
		this.addButton = new JButton("+");
		this.addButton.setToolTipText("Inserir ativo");
		this.addButton.setFont(this.font);
		this.removeButton = new JButton("–");
		this.removeButton.setToolTipText("Remover ativo");
		this.removeButton.setFont(this.font);
		this.maTypeCombo = createMovingAverageBox();
		this.periodsField = new JTextField();
		this.periodsField.addKeyListener(new TextInputFilter(3, false));
		this.assetList = new JList();
		this.assetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.assetList.setModel(new DefaultListModel());
		// Only used to size the scroll pane, which becomes 120 by 98 pixels.
		this.assetList.setBounds(0, 0, 120, 98);
		this.assetList.addListSelectionListener(this);
		JScrollPane assetsScroll = new JScrollPane(this.assetList);
		this.colorButton = new ColorPickerPanel(this.owner, Color.WHITE, this);
		this.colorButton.setToolTipText("Clique aqui para alterar a cor");
		
		// position controls
		typeLabel.setBounds(10, 15, 50, 14);
		this.typeCombo.setBounds(10, 30, 120, 21);
		assetsLabel.setBounds(10, 60, 120, 14);
		assetsScroll.setBounds(10, 75, this.assetList.getWidth(), this.assetList.getHeight());
		colorLabel.setBounds(142, 60, 120, 14);
		this.colorButton.setBounds(142, 75, 120, 21);
		this.addButton.setBounds(142, 110, 54, 24);
		this.removeButton.setBounds(142, 146, 54, 24);
		
		// The bar-width controls and the smooth checkbox share the area around y 183.
		// updateVisibility and updateFieldVisibility never show both at once: width appears only
		// for indexes 1 and 2 when not embedded, and smoothing only for index 5 (or index 1 when
		// embedded).
		this.barWidthLabel.setBounds(10, 183, 100, 14);
		this.barWidthCombo.setBounds(10, 198, 120, 21);
		
		this.smoothCheckBox.setBounds(6, 184, 200, 17);
		this.maTypeLabel.setBounds(10, 210, 120, 14);
		this.maTypeCombo.setBounds(10, 225, 120, 21);
		this.periodsLabel.setBounds(142, 210, 100, 14);
		this.periodsField.setBounds(142, 225, 120, 21);
		
		this.add(typeLabel);
		this.add(this.typeCombo);
		this.add(assetsLabel);
		this.add(assetsScroll);
		this.add(this.colorButton);
		this.add(colorLabel);
		this.add(this.addButton);
		this.add(this.removeButton);
		this.add(this.barWidthLabel);
		this.add(this.barWidthCombo);
		this.add(this.smoothCheckBox);
		this.add(this.maTypeLabel);
		this.add(this.maTypeCombo);
		this.add(this.periodsLabel);
		this.add(this.periodsField);
		
		// update controls
		if (this.config.chartType == 1)
			this.typeCombo.setSelectedIndex(0);
		else if (this.config.chartType == 2)
			this.typeCombo.setSelectedIndex(1);
		else if (this.config.chartType == 3)
			this.typeCombo.setSelectedIndex(2);
		else if (this.config.chartType == 4)
			this.typeCombo.setSelectedIndex(3);
		else if (this.config.chartType == 5)
			this.typeCombo.setSelectedIndex(4);
		else if (this.config.chartType == 6)
			this.typeCombo.setSelectedIndex(5);
		else if (this.config.chartType == 7)
			this.typeCombo.setSelectedIndex(6);
			
		this.smoothCheckBox.setSelected(this.config.smoothed);
		selectMethod(this.maTypeCombo, this.config.maType);
		this.periodsField.setText(Integer.toString(this.config.getCount()));
		
		// shift is used as the bar-width index, 0 to 4 for labels "1" to "5"; an out-of-range
		// value keeps the first entry.
		int sw = this.config.shift;
		if (sw >= 0 && sw < this.barWidthCombo.getItemCount())
			this.barWidthCombo.setSelectedIndex(sw);
		
		// update assets list
		this.assetNames = this.config.getBuffer();
		
		// A null or empty buffer leaves the list empty, and setSelectedIndex(0) then selects
		// nothing; refresh can later supply row 0.
		if (this.assetNames != null && this.assetNames.size() > 0)
		{
			if (sharedItem != null)
				this.assetNames.set(0, sharedItem.code);
			
			DefaultListModel assetModel = (DefaultListModel) this.assetList.getModel();
			for (int i = 0; i < this.assetNames.size(); i++)
				assetModel.addElement(this.assetNames.get(i));
		}
		
		// The list listener is already registered, so this sets the color button to row 0's color
		// and disables remove.
		this.assetList.setSelectedIndex(0);
		// Called directly because the combo's action listener is only added below, so the
		// selections made above do not trigger actionPerformed.
		updateVisibility();
		
		// register events
		this.typeCombo.addActionListener(this);
		this.addButton.addActionListener(this);
		this.removeButton.addActionListener(this);
		this.smoothCheckBox.addActionListener(this);
	}
	
	// public
	/**
	 * Retorna as configurações atuais do painel.
	 */
	@Override
	final ChartSeries getSettings()
	{
		return this.config;
	}
	
	/**
	 * Atualiza o painel com base no item selecionado.
	 */
	@Override
	final void refresh()
	{
		// Keeps row 0 of both the list model and assetNames equal to the shared item's code,
		// adding it when either is empty.
		if (sharedItem == null)
			return;
			
		String code = sharedItem.code;
		
		DefaultListModel assetModel = (DefaultListModel) assetList.getModel();
		
		if (assetModel.size() > 0)
			assetModel.setElementAt(code, 0);
		else
			assetModel.addElement(code);
		
		if (assetNames == null)
			assetNames = new ArrayList();
		
		if (assetNames.size() > 0)
			assetNames.set(0, code);
		else
			assetNames.add(code);
	}
	
	/**
	 * Retorna true se as configurações são válidas.
	 */
	@Override
	final boolean isInputValid()
	{
		// Periods are only required while the smoothing fields are shown.
		if (periodsField.isVisible())
		{
			if (!requireField(periodsField, "número de períodos"))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Aplica os valores definidos ao painel.
	 */
	@Override
	final void pushToSettings()
	{
		try
		{
			super.pushToSettings();
			
			// Inverse of the constructor mapping, index plus 1; with no selection (-1), chartType
			// stays unchanged.
			if (typeCombo.getSelectedIndex() == 0)
				config.chartType = 1;
			else if (typeCombo.getSelectedIndex() == 1)
				config.chartType = 2;
			else if (typeCombo.getSelectedIndex() == 2)
				config.chartType = 3;
			else if (typeCombo.getSelectedIndex() == 3)
				config.chartType = 4;
			else if (typeCombo.getSelectedIndex() == 4)
				config.chartType = 5;
			else if (typeCombo.getSelectedIndex() == 5)
				config.chartType = 6;
			else if (typeCombo.getSelectedIndex() == 6)
				config.chartType = 7;
				
			config.smoothed = smoothCheckBox.isSelected();
			config.maType = getSelectedMethod(maTypeCombo);
			// A hidden periods field is not validated, so unparseable text keeps the stored count.
			try
			{
				config.setCount(Integer.parseInt(periodsField.getText()));
			}
			catch (NumberFormatException nfe)
			{
			}
			config.shift = barWidthCombo.getSelectedIndex();
			
			// Besides the immediate update done by add, the config also learns of removals here.
			config.setSymbols(assetNames);
			
			if (changeListener == null) return;
			changeListener.stateChanged(new ChangeEvent(config));
		}
		catch (Exception ex)
		{
		}
	}
		
	// internal	
	
	private void updateVisibility()
	{
		// Line options follow "Linha" (index 3) and bar options follow "Histograma" (index 6),
		// both placed at y 183; every other type passes -1 to them.
		if (typeCombo.getSelectedIndex() == 3)
			layoutLineOptions(183);
		else
			layoutLineOptions(-1);
		if (typeCombo.getSelectedIndex() == 6)
			layoutBarOptions(183);
		else
			layoutBarOptions(-1);
		// The smooth checkbox belongs to "Heikin-Ashi" (index 5) normally, but to "Barra" (index
		// 1) when embedded.
		int comboSelection = 5;
		if (embedded) {
			comboSelection = 1;
		}
		smoothCheckBox.setVisible(typeCombo.getSelectedIndex() == comboSelection);
		updateFieldVisibility();
	}
	
	private void updateFieldVisibility()
	{
		boolean widthVisible = false;
		boolean smoothingVisible = false;
		int selection = typeCombo.getSelectedIndex();

		// Example: non-embedded with "Heikin-Ashi" selected and the box unchecked hides the
		// moving-average type and periods fields, so isInputValid skips the periods check.
		if (embedded) {
			smoothingVisible = selection == 1 && smoothCheckBox.isSelected();
		} else {
			widthVisible = selection == 1 || selection == 2;
			smoothingVisible = selection == 5 && smoothCheckBox.isSelected();
		}

		maTypeLabel.setVisible(smoothingVisible);
		periodsLabel.setVisible(smoothingVisible);
		maTypeCombo.setVisible(smoothingVisible);
		periodsField.setVisible(smoothingVisible);
		barWidthLabel.setVisible(widthVisible);
		barWidthCombo.setVisible(widthVisible);
	}
	
	/**
	 * Atualiza o painel com base na configuração da série ativa (selecionada).
	 */
	@Override
	final void updateSelection()
	{
		int sel = assetList.getSelectedIndex();
		
		// With no row selected, the color of row 0 is shown and edited.
		if (sel < 0)
			sel = 0;
		
		colorButton.setColor(config.getColor(sel));
	}
		
	// action events
	
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		
		if (source.equals(typeCombo))
		{
			updateVisibility();
		}
		else if (source.equals(colorButton))
		{
			int sel = assetList.getSelectedIndex();
			
			if (sel < 0)
				sel = 0;
			
			config.putColor(sel, colorButton.color, true);
		}
		else if (source.equals(smoothCheckBox))
		{
			updateFieldVisibility();
		}
		else if (source.equals(addButton))
		{
			if (dialogOptions == null)
			{
				dialogOptions = new EntryFilter();
				dialogOptions.setShowType3(false);
				dialogOptions.setShowType2(false);
				dialogOptions.setShowType8(false);
			}
			
			AssetDialog dlg = new AssetDialog(SwingUtilities.windowForComponent(owner), null, dialogOptions);
			
			dlg.setTitle("Inserir ativo");
			dlg.setVisible(true);
			
			if (dlg.result)		
			{
				if (assetNames == null)
					assetNames = new ArrayList();
				
				Asset item = dlg.selectedAsset;
				String code = item.code;
				
				// Duplicate codes are ignored. A new code goes to both lists, the config gets it
				// at once, and the new last row becomes selected, which updates the color button
				// and enables remove.
				if (!assetNames.contains(code))
				{
					assetNames.add(code);
					
					DefaultListModel assetModel = (DefaultListModel) assetList.getModel();
					assetModel.addElement(code);
					config.setSymbols(assetNames);
					assetList.setSelectedIndex(assetModel.size() - 1);
				}
			}
		}
		else if (source.equals(removeButton))
		{
			int rem = assetList.getSelectedIndex();
			DefaultListModel assetModel = (DefaultListModel) assetList.getModel();
			
			// rem > 0 protects row 0. After the last row is removed, the selection moves up; for
			// example, with 3 rows, removing row 2 leaves size 2 and selects row 1.
			if (rem > 0 && rem < assetModel.size())
			{
				assetNames.remove(rem);
				assetModel.removeElementAt(rem);
				
				if (rem >= assetModel.size())
					rem--;
				
				assetList.setSelectedIndex(rem);
			}
		}
		
		// Only when embedded, a type change notifies at once, with the panel rather than the
		// config as the event source.
		if (source.equals(typeCombo) && embedded && changeListener != null)
			changeListener.stateChanged(new ChangeEvent(this));
	}
	
	// list events
	
	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
		// Remove is enabled only for rows after the first, whatever component fired the event.
		removeButton.setEnabled(assetList.getSelectedIndex() > 0);
		
		if (e.getSource().equals(assetList))
			updateSelection();
	}
}
