/*
 * Builds a fixed-position Swing form for a pair-trade z-score series: a period count and a price
 * source chosen from five combo entries. It also has a clickable label that opens an asset picker
 * for the paired symbol and, outside embedded use, a color picker for the single color slot. The
 * constructor loads these controls from the series, and isInputValid requires a period count and a
 * chosen asset. pushToSettings writes everything back and notifies the inherited change listener.
 * Choosing an asset in the dialog pushes the settings at once.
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

final class PeriodIndicatorPanel extends IndicatorOptionsPanel implements ActionListener, MouseListener {
   private JTextField periodsField;
   private JComboBox priceTypeCombo;
   private JLabel assetLabel;
   private PairTradeZScoreIndicator indicator = null;
   private Asset selectedAsset = null;
   /**
    * Search filter for the asset dialog, created on the first click and kept for later clicks.
    */
   private EntryFilter searchOptions;

    PeriodIndicatorPanel(PairTradeZScoreIndicator i, boolean isEmbeded) {
      // This field and the inherited settings field hold the same indicator object.
      this.indicator = i;
      this.settings = i;
      this.embedded = isEmbeded;
      this.setLayout(null);
      this.setOpaque(false);
      this.setBounds(7, 7, 280, 300);
      int y = 0;
      JLabel lblPeriods = new JLabel("Períodos");
      JLabel lblPriceType = new JLabel("Valor");
      JLabel colorLabel = new JLabel("Cor");
      this.periodsField = new JTextField();
      this.periodsField.addKeyListener(new TextInputFilter(4, false));
      this.periodsField.addKeyListener(this);
      // Item order matters: indexes 0 to 4 map to Fechamento, Abertura, Maximo, Minimo and Medio,
      // both when loading in the constructor and when saving in pushToSettings, so a reordered
      // list needs both chains changed.
      this.priceTypeCombo = new JComboBox();
      this.priceTypeCombo.addItem("Fechamento");
      this.priceTypeCombo.addItem("Abertura");
      this.priceTypeCombo.addItem("Máximo");
      this.priceTypeCombo.addItem("Mínimo");
      this.priceTypeCombo.addItem("Médio");
      this.assetLabel = new HoverLabel("Selecionar ativo", Color.black, Color.blue);
      this.assetLabel.setToolTipText("Selecionar ativo");
      this.assetLabel.addMouseListener(this);
      this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
      this.colorButton.setToolTipText("Clique aqui para alterar a cor");
      lblPeriods.setBounds(10, 15, 120, 14);
      this.periodsField.setBounds(10, 30, 120, 20);
      lblPriceType.setBounds(142, 15, 50, 14);
      this.priceTypeCombo.setBounds(142, 30, 120, 20);
      colorLabel.setBounds(10, 60, 100, 14);
      this.colorButton.setBounds(10, 75, 120, 21);
      this.add(lblPeriods);
      this.add(this.periodsField);
      this.add(lblPriceType);
      this.add(this.priceTypeCombo);
      // The asset label goes below whatever precedes it: at y 152 after the color row and the line
      // options laid out from 105, or at y 60 right under the first row when embedded.
      if (!this.embedded) {
         this.add(colorLabel);
         this.add(this.colorButton);
         this.layoutLineOptions(105); 
         y = 152;
      } else {
         y = 60;
      } 
      this.add(this.assetLabel);
      this.assetLabel.setBounds(10, y, 250, 14);
      this.periodsField.setText(Integer.toString(this.indicator.getCount()));
      // A price source outside these five leaves the combo on its first item, which Swing selects
      // when the first item is added.
      if (this.indicator.priceSource == PriceSource.Fechamento) {
         this.priceTypeCombo.setSelectedIndex(0);
      } else if (this.indicator.priceSource == PriceSource.Abertura) {
         this.priceTypeCombo.setSelectedIndex(1);
      } else if (this.indicator.priceSource == PriceSource.Maximo) {
         this.priceTypeCombo.setSelectedIndex(2);
      } else if (this.indicator.priceSource == PriceSource.Minimo) {
         this.priceTypeCombo.setSelectedIndex(3);
      } else if (this.indicator.priceSource == PriceSource.Medio) {
         this.priceTypeCombo.setSelectedIndex(4);
      } 
      // The stored symbol is looked up in the catalog; when nothing is found, selectedAsset stays
      // null, the label keeps its prompt text, and validation fails until an asset is picked.
      this.selectedAsset = AssetCatalog.getItem(this.indicator.pairSymbol);
      if (this.selectedAsset != null)
         this.setAsset(this.selectedAsset); 
      // Loads the picker from slot 0 even when the picker is not added to the panel.
      this.updateSelection();
   }

   @Override
   final ChartSeries getSettings() {
      return this.indicator;
   }

   private void setAsset(Asset asset) {
      // A null asset is ignored, so the previous choice and label text stay.
      if (asset != null) {
         this.selectedAsset = asset;
         this.assetLabel.setText(asset.toString());
      } 
   }

   /**
    * Only the presence of the period text is checked here, not its numeric value. A missing asset
    * sets msg but not textField, since no text field holds the asset.
    */
   @Override
   final boolean isInputValid() {
      if (!this.requireField(this.periodsField, "número de períodos"))
         return false; 
      if (this.selectedAsset == null) {
         this.msg = "É necessário selecionar um ativo.";
         return false;
      } 
      return true;
   }

   /**
    * Base settings are written first, then the count, the price source and the pair symbol. Any
    * exception, for instance from parseInt or from a null selectedAsset, stops the method quietly,
    * leaving earlier assignments in place and firing no event. The series is always left unlocked.
    */
   @Override
   final void pushToSettings() {
        try {
            super.pushToSettings();
            this.indicator.setCount(Integer.parseInt(this.periodsField.getText()));
            if (this.priceTypeCombo.getSelectedIndex() == 0) {
                this.indicator.priceSource = PriceSource.Fechamento;
            } else if (this.priceTypeCombo.getSelectedIndex() == 1) {
                this.indicator.priceSource = PriceSource.Abertura;
            } else if (this.priceTypeCombo.getSelectedIndex() == 2) {
                this.indicator.priceSource = PriceSource.Maximo;
            } else if (this.priceTypeCombo.getSelectedIndex() == 3) {
                this.indicator.priceSource = PriceSource.Minimo;
            } else if (this.priceTypeCombo.getSelectedIndex() == 4) {
                this.indicator.priceSource = PriceSource.Medio;
            } 
            this.indicator.pairSymbol = this.selectedAsset.code;
            this.indicator.setLocked(false);
            if (this.changeListener == null)
                return; 
            this.changeListener.stateChanged(new ChangeEvent(this.indicator));
        } catch (Exception ex) {}
   }

   /**
    * This series has a single color slot, slot 0.
    */
   @Override
   final void updateSelection() {
      this.colorButton.setColor(this.indicator.getColor(0));
   }

   /**
    * Picker actions always store into slot 0.
    */
   @Override
   public final void actionPerformed(ActionEvent event) {
      if (event.getSource().equals(this.colorButton))
         this.indicator.putColor(0, this.colorButton.color, true); 
   }

   /**
    * On the first click a filter is built with three entry types switched off; later clicks reuse
    * the same filter object.
    */
   @Override
   public final void mouseClicked(MouseEvent e) {
      if (e.getSource().equals(this.assetLabel)) {
         if (this.searchOptions == null) {
            this.searchOptions = new EntryFilter();
            this.searchOptions.setShowType3(false);
            this.searchOptions.setShowType2(false);
            this.searchOptions.setShowType8(false);
         } 
         AssetDialog selector = new AssetDialog(SwingUtilities.windowForComponent(this.owner), this.selectedAsset, this.searchOptions);
         selector.setTitle("Selecionar ativo");
         selector.setVisible(true);
         // result is read once setVisible returns; when it is true the picked asset is shown and
         // pushed straight to the series, otherwise nothing changes.
         if (selector.result) {
            this.setAsset(selector.selectedAsset);
            this.pushToSettings();
         } 
         // Focus returns to the panel whether or not an asset was chosen.
         this.requestFocus();
      } 
   }

   /**
    * The remaining MouseListener callbacks are required by the interface and do nothing.
    */
   @Override
   public final void mouseReleased(MouseEvent e) {}

   @Override
   public final void mousePressed(MouseEvent e) {}

   @Override
   public final void mouseEntered(MouseEvent e) {}

   @Override
   public final void mouseExited(MouseEvent e) {}
}
