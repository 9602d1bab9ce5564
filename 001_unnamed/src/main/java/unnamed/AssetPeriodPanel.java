/*
 * Edits a PairTradeBetaIndicator's period count, the bar price it reads, its paired asset and,
 * when not embedded, its line color. The constructor copies the current settings into the
 * controls. isInputValid checks them, and pushToSettings writes them back and notifies
 * changeListener. Clicking the asset label opens an AssetDialog, and a confirmed choice is pushed
 * at once; the color picker writes color index 0 directly through actionPerformed.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

final class AssetPeriodPanel extends IndicatorOptionsPanel
	implements ActionListener, MouseListener {
	private JLabel assetLabel;
	private JComboBox valueTypeCombo;
	private JTextField periodsField;
	private PairTradeBetaIndicator settings = null;
	private EntryFilter assetSearchOptions;	
	private Asset selectedAsset = null;

	/**
	 * Both this class's typed field and the base class field hold the same settings object, so
	 * base methods and this class act on one instance.
	 */
	AssetPeriodPanel(PairTradeBetaIndicator settings, boolean embedded) {
		this.settings = settings;
		super.settings = settings;
		this.embedded = embedded;
		setLayout(null);

		final int lf = 10, tf1 = 15, tf2 = 30, lt = 60, tt = 75;
		final int sep = 132;		
		setOpaque(false);
		setBounds(7, 7, 280, 300);

		final JLabel periodsLabel = new JLabel("Períodos");
		final JLabel valueLabel = new JLabel("Valor");
		final JLabel colorLabel = new JLabel("Cor");
		
		periodsField = new JTextField();
		periodsField.addKeyListener(new TextInputFilter(4, false));
		periodsField.addKeyListener(this);		
		
		valueTypeCombo = new JComboBox();		
		valueTypeCombo.addItem("Fechamento");
		valueTypeCombo.addItem("Abertura");
		valueTypeCombo.addItem("Máximo");
		valueTypeCombo.addItem("Mínimo");
		valueTypeCombo.addItem("Médio");		
				
		assetLabel = new HoverLabel("Selecionar ativo", Color.black, Color.blue);
		assetLabel.setToolTipText("Selecionar ativo");
		assetLabel.addMouseListener(this);

		colorButton = new ColorPickerPanel(owner, Color.white, this);
		colorButton.setToolTipText("Clique aqui para alterar a cor");

		periodsLabel.setBounds(lf, tf1, 120, 14);
		periodsField.setBounds(lf, tf2, 120, 20);

		valueLabel.setBounds(lf + sep, tf1, 50, 14);
		valueTypeCombo.setBounds(lf + sep, tf2, 120, 20);

		colorLabel.setBounds(lf, lt, 100, 14);
		colorButton.setBounds(lf, tt, 120, 21);
					
		add(periodsLabel);
		add(periodsField);
		add(valueLabel);
		add(valueTypeCombo);		

		// When embedded, the asset label takes the color row's place at y 60. Otherwise it sits at
		// 152, below the line options placed from y 105.
		int yc = lt;
		
		if (!embedded) {			
			add(colorLabel);
			add(colorButton);
			layoutLineOptions(105);

			yc += 92;
		}
		add(assetLabel);
		assetLabel.setBounds(lf, yc, 250, 14);

		periodsField.setText(Integer.toString(settings.getCount()));				
			
		// The combo's item order fixes the mapping 0 Fechamento, 1 Abertura, 2 Maximo, 3 Minimo, 4
		// Medio, and pushToSettings reverses it by the same indices. Any other priceSource leaves
		// the first added item selected.
		if (settings.priceSource == PriceSource.Fechamento) {
			valueTypeCombo.setSelectedIndex(0);
		}
		else if (settings.priceSource == PriceSource.Abertura) {
			valueTypeCombo.setSelectedIndex(1);
		}
		else if (settings.priceSource == PriceSource.Maximo) {
			valueTypeCombo.setSelectedIndex(2);
		}
		else if (settings.priceSource == PriceSource.Minimo) {
			valueTypeCombo.setSelectedIndex(3);
		}
		else if (settings.priceSource == PriceSource.Medio) {
			valueTypeCombo.setSelectedIndex(4);
		}

		// An unknown pairSymbol leaves selectedAsset null and the label on its prompt, so
		// isInputValid fails until an asset is picked.
		selectedAsset = AssetCatalog.getItem(settings.pairSymbol);
			
		if (selectedAsset != null)			
			setSelectedAsset(selectedAsset);
			
		updateSelection();
	}
	
	@Override
	ChartSeries getSettings() {
		return settings;	
	}

	/**
	 * A null asset is ignored, keeping the previous selection and label text.
	 */
	private void setSelectedAsset(Asset asset) {
		if (asset == null)
			return;
		selectedAsset = asset;
		assetLabel.setText(asset.toString());
	}
	
	/**
	 * Valida os campos e determina se as informações estão corretas.
	 * @return Será <i>true</i> caso os dados estejam corretos, caso contrário será <i>false</i>.
	 */
	@Override
	boolean isInputValid() {
		if (!requireField(periodsField, "número de períodos"))
			return false;
		if (selectedAsset == null) {
			msg = "É necessário selecionar um ativo.";
			return false;
		}
		return true;
	}

	/**
	 * Transfere os dados informado nos campos para o objeto que guarda as configurações do indicador.
	 */
	@Override
	void pushToSettings() {		
		// Fields are written in the order count, price source, pair symbol, then unlock. Any
		// exception is swallowed, earlier writes stay and no change event is sent. For example, an
		// empty periods field stops at parseInt, before priceSource changes.
		try {
			super.pushToSettings();
			settings.setCount(Integer.parseInt(periodsField.getText()));

			if (valueTypeCombo.getSelectedIndex() == 0)
				settings.priceSource = PriceSource.Fechamento;
			else if (valueTypeCombo.getSelectedIndex() == 1)
				settings.priceSource = PriceSource.Abertura;
			else if (valueTypeCombo.getSelectedIndex() == 2)
				settings.priceSource = PriceSource.Maximo;
			else if (valueTypeCombo.getSelectedIndex() == 3)
				settings.priceSource = PriceSource.Minimo;
			else if (valueTypeCombo.getSelectedIndex() == 4)
				settings.priceSource = PriceSource.Medio;

			settings.pairSymbol = selectedAsset.code;
			settings.setLocked(false);

			if (changeListener == null)
				return;
			changeListener.stateChanged(new ChangeEvent(settings));
		}
		catch (Exception e) {		
		}
	}

	@Override
	void updateSelection() {
		colorButton.setColor(settings.getColor(0));
	}

	public void actionPerformed(ActionEvent e) {		
		if (e.getSource().equals(colorButton)) {
			settings.putColor(0, colorButton.color, true);			
		}
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {	
	}

	public void mousePressed(MouseEvent event) {	
	}

	public void mouseReleased(MouseEvent event) {	
	}

	public void mouseClicked(MouseEvent event) {
		if (event.getSource().equals(assetLabel)) {
			// The filter is built once and reused, so later dialogs open with the same three show
			// options turned off.
			if (assetSearchOptions == null) {
				assetSearchOptions = new EntryFilter();
				assetSearchOptions.setShowType3(false);
				assetSearchOptions.setShowType2(false);
				assetSearchOptions.setShowType8(false);
			}
			AssetDialog assetSearch = 
				new AssetDialog(SwingUtilities.windowForComponent(owner), 
					selectedAsset, assetSearchOptions);
			assetSearch.setTitle("Selecionar ativo");
			assetSearch.setVisible(true);			
			// The result is read as soon as setVisible returns. A confirmed choice updates the
			// label and is applied to settings immediately.
			if (assetSearch.result) {
				setSelectedAsset(assetSearch.selectedAsset);
				pushToSettings();
			}
			requestFocus();
		}
	}
}
