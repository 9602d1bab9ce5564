/*
 * Builds a Swing form that edits one price series' chart options and writes them back into that
 * series. The constructor creates the controls, loads their state from the series, then calls
 * updateTypeOptions. That method rebuilds the color mode list and hands off to layoutControls,
 * which shows, hides and places the type-dependent controls and ends in pushToSettings, so every
 * relayout also stores the form. Control listeners route through actionPerformed and mouseClicked
 * back into these same methods. The embedded flag, fixed at construction, picks the full or the
 * short type list, and many index tests branch on it.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * Options panel for a price series. With embedded false it offers the full chart type list plus
 * color, scale and thickness controls. With embedded true it offers a short type list and a value
 * combo. Type combo indices map to chartType codes: in the full list index i is code i + 1; in the
 * short list indices 0..4 are codes 1, 6, 9, 10 and 11.
 */
final class IndicatorOptionsPanel2
extends IndicatorOptionsPanel
implements ActionListener, MouseListener {

   /**
    * The series being edited, typed as PriceSeries here; getSettings returns it, and
    * pushToSettings writes into this object directly rather than into a copy held by the panel.
    */
   private PriceSeries settings;

   /**
    * valueCombo is created only in embedded mode and stays null otherwise, so code that runs in
    * either mode null-checks it first.
    */
   private JComboBox<String> typeCombo, valueCombo, maTypeCombo, thicknessCombo;

   private JCheckBox indexCheck, frontCheck, scaleCheck, smoothCheck,
         noRepaintCheck, endDateCheck, wickCheck;

   private JComboBox<String> colorModeCombo, colorBaseCombo, boxTypeCombo,
         priceSourceCombo;

   private JTextField periodsField, atrPeriodsField, boxSizeField;

   private JLabel typeLabel, valueLabel, selectButton, maTypeLabel, periodsLabel,
         thicknessLabel, boxTypeLabel, boxSizeLabel, priceSourceLabel,
         atrPeriodsLabel;

   private JButton optionsButton;

   /**
    * Indexer asset chosen in the form. It can stay set while indexCheck is unchecked;
    * pushToSettings stores its code only when both are present.
    */
   private Asset indexer;

   /**
    * Indexing option returned by IndexingOptionsDialog, kept here and copied into indexShift on
    * each pushToSettings.
    */
   private int indexOptions;

   /**
    * Filter for the asset picker, built on the first click of selectButton and reused by later
    * dialogs.
    */
   private EntryFilter indexerOptions;

   /**
    * Reentry guard for layoutControls: set for the whole relayout and cleared in a finally block,
    * so a listener fired by a control change during relayout cannot start a nested one.
    */
   private boolean updating = false;

   /**
    * Color mode captions: positions 0..3 are offered for candle-like types, 4 and 5 for the other
    * types, and 6 only for the area type. updateSelection and actionPerformed map the chosen
    * position to a color slot of the series.
    */
   private String[] colorModeNames = new String[] { "Alta: contorno",
         "Alta: interior", "Baixa: contorno", "Baixa: interior", "Alta", "Baixa",
         "Preenchimento" };

   @Override
   final ChartSeries getSettings() {
      return this.settings;
   }

   /**
    * Builds all controls, adds the ones the mode needs, loads their state from the series and runs
    * the first layout. Listeners for type, scale, smooth, box type and value are attached only at
    * the end, so the setSelectedIndex calls made while loading do not reach actionPerformed.
    * colorModeCombo is listened to from the start, which lets its selection changes refresh the
    * color button.
    */
   IndicatorOptionsPanel2(PriceSeries indicator, boolean expertAdvisor) {
      this.settings = indicator;
      // The base class has its own settings field, so it is pointed at the same series as this
      // class's typed field.
      super.settings = indicator;
      this.embedded = expertAdvisor;
      // Null layout: every control is placed with setBounds, here, in layoutControls and in
      // onShow, so moving one control means changing its coordinates by hand in each place.
      this.setLayout(null);
      this.setOpaque(false);
      this.setBounds(7, 7, 280, 300);
      JLabel lb_colors = new JLabel("Cores"),
            lb_colorBase = new JLabel("Cores baseadas em");
      this.typeLabel = new JLabel("Tipo");
      this.valueLabel = new JLabel("Valor");
      this.periodsLabel = new JLabel("Períodos");
      this.maTypeLabel = new JLabel("Tipo da média móvel");
      this.thicknessLabel = new JLabel("Espessura da barra");
      this.boxTypeLabel = new JLabel("Tipo do Box");
      this.boxSizeLabel = new JLabel("Tamanho do Box");
      this.priceSourceLabel = new JLabel("Valor");
      this.atrPeriodsLabel = new JLabel("Períodos ATR");
      this.typeCombo = new JComboBox<String>();
      this.typeCombo.setMaximumRowCount(20);
      // List order fixes the stored codes: position i is saved as chartType i + 1, so inserting an
      // item shifts every later code unless the load and push ladders change too.
      if (!this.embedded) {
         this.typeCombo.addItem("Candlestick");
         this.typeCombo.addItem("Barra");
         this.typeCombo.addItem("Barra (-A)");
         this.typeCombo.addItem("Linha");
         this.typeCombo.addItem("Área");
         this.typeCombo.addItem("Heikin-Ashi");
         this.typeCombo.addItem("Histograma");
         this.typeCombo.addItem("Hollow Candles");
         this.typeCombo.addItem("Renko");
         this.typeCombo.addItem("Range Bar");
         this.typeCombo.addItem("Range Candle");
      } else {
         this.typeCombo.addItem("Normal");
         this.typeCombo.addItem("Heikin-Ashi");
         this.typeCombo.addItem("Renko");
         this.typeCombo.addItem("Range Bar");
         this.typeCombo.addItem("Range Candle");
         this.valueCombo = new JComboBox<String>();
         this.valueCombo.setMaximumRowCount(25);
         this.valueCombo.addItem("Fechamento");
         this.valueCombo.addItem("Abertura");
         this.valueCombo.addItem("Máximo");
         this.valueCombo.addItem("Mínimo");
         this.valueCombo.addItem("Médio");
         this.valueCombo.addItem("Var. %");
         this.valueCombo.addItem("Var. Pts");
         this.valueCombo.addItem("Max - Min");
         this.valueCombo.addItem("Fech - Aber");
         this.valueCombo.addItem("Aber - Fech");
         this.valueCombo.addItem("Abs(Fech - Aber)");
         this.valueCombo.addItem("Data: dia");
         this.valueCombo.addItem("Data: mês");
         this.valueCombo.addItem("Data: ano");
         this.valueCombo.addItem("Data: hora");
         this.valueCombo.addItem("Data: minuto");
         this.valueCombo.addItem("Data: segundo");
         this.valueCombo.addItem("Data: minutos/dia");
         this.valueCombo.addItem("Data: segundos/dia");
         this.valueCombo.addItem("Data: dia/semana");
         this.valueCombo.addItem("Fechamento ant.");
      }
      // Position is stored as sizeMode; layoutControls shows the ATR period for 0 and the box size
      // for 1 and 2.
      this.boxTypeCombo = new JComboBox<String>();
      this.boxTypeCombo.addItem("ATR"); // 0
      this.boxTypeCombo.addItem("Valor fixo"); // 1
      this.boxTypeCombo.addItem("Ticks"); // 2
      // Preço para Renko/Range Bars
      this.priceSourceCombo = new JComboBox<String>();
      // Position is stored as priceField, so the seven entries give it the range 0..6.
      this.priceSourceCombo.addItem("Fechamento");
      this.priceSourceCombo.addItem("Abertura");
      this.priceSourceCombo.addItem("Máximo");
      this.priceSourceCombo.addItem("Mínimo");
      this.priceSourceCombo.addItem("(H + L) / 2");
      this.priceSourceCombo.addItem("(H + L + C) / 3"); // typical
      this.priceSourceCombo.addItem("(O + H + L + C) / 4");
      this.thicknessCombo = new JComboBox<String>();
      this.thicknessCombo.setMaximumRowCount(10);
      // Thickness 1..5 is shown, but barOffset stores the zero-based position, so a thickness of 3
      // is saved as 2.
      for (int i = 1; i <= 5; i += 1) {
         this.thicknessCombo.addItem(String.format("%d", i));
      }
      this.scaleCheck = new JCheckBox("Escala: apenas preço");
      this.scaleCheck.setToolTipText(
            "Selecione esta opção para não incluir na escala " + "os valores de outros indicadores");
      this.scaleCheck.setOpaque(false);
      this.smoothCheck = new JCheckBox("Suavizar (média móvel)");
      this.smoothCheck.setToolTipText(
            "Selecione esta opção para suavizar o Heikin-Ashi " + "utilizando uma média móvel");
      this.smoothCheck.setOpaque(false);
      // Attached early; setSelected during loading fires no action event, so turning indexing on
      // while loading does not trigger layoutControls.
      this.indexCheck = new JCheckBox("Indexar ativo");
      this.indexCheck.addActionListener(this);
      this.indexCheck.setOpaque(false);
      this.optionsButton = new JButton("...");
      this.optionsButton.setToolTipText("Opções de indexação");
      this.optionsButton.addActionListener(this);
      this.frontCheck = new JCheckBox("Indicadores na frente");
      this.frontCheck.setToolTipText(
            "Selecione esta opção para exibir " + "os indicadores na frente do preço");
      this.frontCheck.setOpaque(false);
      this.noRepaintCheck = new JCheckBox("Evitar redesenho");
      this.noRepaintCheck.setToolTipText(
            "Utilizar apenas candles/barras fechadas " + "no cálculo");
      this.noRepaintCheck.setOpaque(false);
      this.endDateCheck = new JCheckBox("Data final");
      this.endDateCheck.setToolTipText(
            "Definir a data do candle/barra: final ou inicial");
      this.endDateCheck.setOpaque(false);
      this.wickCheck = new JCheckBox("Exibir pavio");
      this.wickCheck.setOpaque(false);
      // A clickable label rather than a button; its clicks are handled in mouseClicked.
      this.selectButton = new HoverLabel("Selecionar", Color.black, Color.blue);
      this.selectButton.setToolTipText("Selecionar indexador");
      this.selectButton.addMouseListener(this);
      this.maTypeCombo = this.createMovingAverageBox();
      this.periodsField = new JTextField();
      this.periodsField.addKeyListener(new TextInputFilter(3,
            false));
      this.atrPeriodsField = new JTextField();
      this.atrPeriodsField.addKeyListener(new TextInputFilter(3,
            false));
      this.boxSizeField = new JTextField();
      this.boxSizeField.addKeyListener(new TextInputFilter(7,
            true));
      // Items are filled by updateTypeOptions, not here, because they depend on the selected type.
      this.colorModeCombo = new JComboBox<String>();
      this.colorModeCombo.setMaximumRowCount(10);
      this.colorModeCombo.addActionListener(this);
      this.colorBaseCombo = new JComboBox<String>();
      this.colorBaseCombo.setMaximumRowCount(10);
      this.colorBaseCombo.addItem("Fech x Aber");
      this.colorBaseCombo.addItem("Variação %");
      // Starts white; updateSelection loads the color of the selected slot, and actionPerformed
      // treats events from this control as a new pick to store.
      this.colorButton = new ColorPickerPanel(this.owner, Color.white, this);
      this.colorButton.setToolTipText("Clique aqui para alterar a cor");
      // positions
      this.typeLabel.setBounds(10, 15, 50, 14);
      this.typeCombo.setBounds(10, 30, 120, 21);
      this.scaleCheck.setBounds(138, 32, 140, 17);
      lb_colors.setBounds(10, 60, 120, 14);
      this.colorModeCombo.setBounds(10, 75, 120, 21);
      this.colorButton.setBounds(142, 75, 120, 21);
      lb_colorBase.setBounds(10, 105, 120, 14);
      this.colorBaseCombo.setBounds(10, 120, 120, 21);
      this.frontCheck.setBounds(138, 122, 140, 17);
      this.thicknessLabel.setBounds(10, 151, 100, 14);
      this.thicknessCombo.setBounds(10, 166, 120, 21);
      // Smoothing and box rows hang from a base row: 152 in full mode, 60 in embedded mode, where
      // the color and thickness rows are absent. With 152 the smooth check sits at 152, the
      // average row at 178, the box type row at 147 and the price source row at 187.
      int y = 152, y2;
      if (this.embedded) {
         y = 60;
      }
      y2 = y;
      this.smoothCheck.setBounds(6, y2, 200, 17);
      y2 += 26;
      this.maTypeLabel.setBounds(10, y2, 120, 14);
      this.maTypeCombo.setBounds(10, y2 + 15, 120, 21);
      this.periodsLabel.setBounds(142, y2, 100, 14);
      this.periodsField.setBounds(142, y2 + 15, 120, 21);
      // The box type row sits just above the average row and overlaps the smooth check; they never
      // show together, since the smooth check is for Heikin-Ashi and box controls are for Renko
      // and range types.
      this.boxTypeLabel.setBounds(10, y2 - 31, 120, 14);
      this.boxTypeCombo.setBounds(10, y2 - 31 + 15, 120, 21);
      // ATR periods and box size share one slot; layoutControls shows at most one of them, chosen
      // by the box type.
      this.atrPeriodsLabel.setBounds(142, y2 - 31, 120, 14);
      this.atrPeriodsField.setBounds(142, y2 - 31 + 15, 120, 21);
      this.boxSizeLabel.setBounds(142, y2 - 31, 120, 14);
      this.boxSizeField.setBounds(142, y2 - 31 + 15, 120, 21);
      this.priceSourceLabel.setBounds(10, y2 + 9, 120, 14);
      this.priceSourceCombo.setBounds(10, y2 + 9 + 15, 120, 21);
      this.add(this.typeLabel);
      this.add(this.typeCombo);
      // Full mode adds scale, color and thickness controls; embedded mode puts the value combo in
      // the right column of the type row instead.
      if (!this.embedded) {
         this.add(this.scaleCheck);
         this.add(lb_colors);
         this.add(this.colorModeCombo);
         this.add(this.colorButton);
         this.add(lb_colorBase);
         this.add(this.colorBaseCombo);
         this.add(this.thicknessLabel);
         this.add(this.thicknessCombo);
      } else {
         this.valueLabel.setBounds(142, 15, 50, 14);
         this.valueCombo.setBounds(142, 30, 120, 21);
         this.add(this.valueLabel);
         this.add(this.valueCombo);
      }
      // These controls are always added; layoutControls decides which of them are visible.
      this.add(this.smoothCheck);
      this.add(this.noRepaintCheck);
      this.add(this.endDateCheck);
      this.add(this.wickCheck);
      this.add(this.maTypeLabel);
      this.add(this.maTypeCombo);
      this.add(this.periodsLabel);
      this.add(this.periodsField);
      this.add(this.boxTypeLabel);
      this.add(this.boxTypeCombo);
      this.add(this.atrPeriodsLabel);
      this.add(this.atrPeriodsField);
      this.add(this.boxSizeLabel);
      this.add(this.boxSizeField);
      this.add(this.priceSourceCombo);
      this.add(this.priceSourceLabel);
      this.add(this.indexCheck);
      this.add(this.optionsButton);
      this.add(this.selectButton);
      if (!this.embedded) {
         this.add(this.frontCheck);
      }
      label_load:
      {
         // Full mode loads type, scale and color base, then leaves the block so the short-list
         // mapping below is skipped.
         if (!this.embedded) {
            label_loadType:
            {
               // Each chartType code 1..11 selects index code - 1. Any other code leaves the first
               // item selected, as JComboBox selects its first added item.
               if ((this.settings.chartType) == 1) {
                  this.typeCombo.setSelectedIndex(0);
                  break label_loadType;
               }

               if ((this.settings.chartType) == 2) {
                  this.typeCombo.setSelectedIndex(1);
                  break label_loadType;
               }

               if ((this.settings.chartType) == 3) {
                  this.typeCombo.setSelectedIndex(2);
                  break label_loadType;
               }

               if ((this.settings.chartType) == 4) {
                  this.typeCombo.setSelectedIndex(3);
                  break label_loadType;
               }

               if ((this.settings.chartType) == 5) {
                  this.typeCombo.setSelectedIndex(4);
                  break label_loadType;
               }

               if ((this.settings.chartType) == 6) {
                  this.typeCombo.setSelectedIndex(5);
                  break label_loadType;
               }

               if ((this.settings.chartType) == 7) {
                  this.typeCombo.setSelectedIndex(6);
                  break label_loadType;
               }

               if ((this.settings.chartType) == 8) {
                  this.typeCombo.setSelectedIndex(7);
                  break label_loadType;
               }

               if ((this.settings.chartType) == 9) {
                  this.typeCombo.setSelectedIndex(8);
                  break label_loadType;
               }

               if ((this.settings.chartType) == 10) {
                  this.typeCombo.setSelectedIndex(9);
                  break label_loadType;
               }

               if ((this.settings.chartType) == 11) {
                  this.typeCombo.setSelectedIndex(10);
               }
            }

            this.scaleCheck.setSelected(this.settings.showAxis);
            // Color base has two entries: a priceSource of 0 selects the first and any other value
            // the second, so a stored 5 comes back as 1 on the next push.
            if (this.settings.priceSource == 0) {
               this.colorBaseCombo.setSelectedIndex(0);
            } else {
               this.colorBaseCombo.setSelectedIndex(1);
            }
            break label_load;
         }

         // Short list: only codes 1, 6, 9, 10 and 11 have an entry; any other code leaves Normal
         // selected.
         if ((this.settings.chartType) == 1) {
            this.typeCombo.setSelectedIndex(0);
         } else if ((this.settings.chartType) == 6) {
            this.typeCombo.setSelectedIndex(1);
         } else if ((this.settings.chartType) == 9) {
            this.typeCombo.setSelectedIndex(2);
         } else if ((this.settings.chartType) == 10) {
            this.typeCombo.setSelectedIndex(3);
         } else if ((this.settings.chartType) == 11) {
            this.typeCombo.setSelectedIndex(4);
         }

         // Position 0 is already selected by default, so only values from 1 up to the last entry
         // are applied; anything else keeps position 0.
         if (this.settings.getCurrentIndex() > 0 &&
               this.settings.getCurrentIndex() < this.valueCombo.getItemCount()) {
            this.valueCombo.setSelectedIndex(this.settings.getCurrentIndex());
         }
      } // label_load
      // These load in both modes, even into controls a mode never adds, such as frontCheck in
      // embedded mode, so their stored values pass through unchanged.
      this.frontCheck.setSelected(this.settings.showValues);
      this.smoothCheck.setSelected(this.settings.smoothed);
      this.noRepaintCheck.setSelected(this.settings.dropIncomplete);
      this.endDateCheck.setSelected(this.settings.useClose);
      this.wickCheck.setSelected(this.settings.withHighLow);
      this.selectMethod(this.maTypeCombo, this.settings.smoothingMethod);
      this.periodsField.setText(Integer.toString(this.settings.getCount()));
      // JComboBox.setSelectedIndex throws IllegalArgumentException for positions below -1 or past
      // the last item, so sizeMode must lie in -1..2 and priceField in -1..6 here.
      this.boxTypeCombo.setSelectedIndex(this.settings.sizeMode);
      this.priceSourceCombo.setSelectedIndex(this.settings.priceField);
      this.atrPeriodsField.setText(Integer.toString(this.settings.atrPeriod));
      // %1.2f follows the default locale and may write a comma as the decimal separator, which
      // pushToSettings turns back into a dot; a size of 5 shows as 5.00 or 5,00.
      this.boxSizeField.setText(
            String.format("%1.2f", this.settings.boxSize));
      if (!this.embedded) {
         // Thickness loads only in full mode and only for a barOffset of 0..4; otherwise the first
         // item, thickness 1, stays selected.
         int value = this.settings.barOffset;
         if (value >= 0 && value < this.thicknessCombo.getItemCount()) {
            this.thicknessCombo.setSelectedIndex(value);
         }
      }
      // When the catalog lookup returns an asset, indexing is switched on and its code shown;
      // otherwise indexer stays null and the check box stays off.
      this.indexer = AssetCatalog.getItem(this.settings.indexName);
      this.indexOptions = this.settings.indexShift;
      if (this.indexer != null) {
         this.indexCheck.setSelected(true);
         this.setIndexer(this.indexer);
      }
      // Must run after loading, because the layout reads the loaded selections and then writes
      // them back.
      this.updateTypeOptions();
      this.typeCombo.addActionListener(this);
      this.scaleCheck.addActionListener(this);
      this.smoothCheck.addActionListener(this);
      this.boxTypeCombo.addActionListener(this);
      if (this.valueCombo != null) {
         this.valueCombo.addActionListener(this);
      }
   }// end constructor

   @Override
   final void onShow() {
      super.onShow();
      if (this.typeCombo != null) {
         this.typeCombo.setVisible(false);
      }
      if (this.typeLabel != null) {
         this.typeLabel.setVisible(false);
      }
      if (this.valueCombo != null) {
         this.valueCombo.setVisible(false);
      }
      if (this.valueLabel != null) {
         this.valueLabel.setVisible(false);
      }
      if (this.indexCheck != null) {
         this.indexCheck.setVisible(false);
      }
      if (this.optionsButton != null) {
         this.optionsButton.setVisible(false);
      }
      this.smoothCheck.setBounds(6, 15, 200, 17);
      this.maTypeLabel.setBounds(10, 41, 120, 14);
      this.maTypeCombo.setBounds(10, 56, 120, 21);
      this.periodsLabel.setBounds(142, 41, 100, 14);
      this.periodsField.setBounds(142, 56, 120, 21);
   }

   @Override
   final boolean isInputValid() {
    label2:
      {
         if (this.periodsField.isVisible()) {
            if (!this.requireField(this.periodsField, "número de períodos")) {
               return false;
            } else {
               break label2;
            }
         }
      } // label2
      label3:
      {
         if (this.atrPeriodsField.isVisible()) {
            if (!this.requireField(this.atrPeriodsField, "número de períodos ATR")) {
               return false;
            } else {
               break label3;
            }
         }
      } // label3
      label4:
      {
         if (this.boxSizeField.isVisible()) {
            if (!this.requireField(this.boxSizeField, "tamanho do box")) {
               return false;
            } else {
               break label4;
            }
         }
      } // label4
      label5:
      {
         // Skipped once onShow has hidden indexCheck.
         if (this.indexCheck.isVisible() && this.indexCheck.isSelected() &&
               this.indexer == null) {
            msg = "É necessário selecionar um indexador.";
            return false;
         }
         break label5;
      } // label5
      return true;
   }// end validateInput

   @Override
   final void pushToSettings() {
      try {
         super.pushToSettings();
         // Full list: position i becomes code i + 1. Color base and thickness are written only
         // here, since embedded mode never adds those controls.
         if (!this.embedded) {
            if (this.typeCombo.getSelectedIndex() == 0) {
               this.settings.chartType = 1;
            } else if (this.typeCombo.getSelectedIndex() == 1) {
               this.settings.chartType = 2;
            } else if (this.typeCombo.getSelectedIndex() == 2) {
               this.settings.chartType = 3;
            } else if (this.typeCombo.getSelectedIndex() == 3) {
               this.settings.chartType = 4;
            } else if (this.typeCombo.getSelectedIndex() == 4) {
               this.settings.chartType = 5;
            } else if (this.typeCombo.getSelectedIndex() == 5) {
               this.settings.chartType = 6;
            } else if (this.typeCombo.getSelectedIndex() == 6) {
               this.settings.chartType = 7;
            } else if (this.typeCombo.getSelectedIndex() == 7) {
               this.settings.chartType = 8;
            } else if (this.typeCombo.getSelectedIndex() == 8) {
               this.settings.chartType = 9;
            } else if (this.typeCombo.getSelectedIndex() == 9) {
               this.settings.chartType = 10;
            } else if (this.typeCombo.getSelectedIndex() == 10) {
               this.settings.chartType = 11;
            }
            this.settings.showAxis = this.scaleCheck.isSelected();
            this.settings.priceSource = this.colorBaseCombo.getSelectedIndex();
            this.settings.barOffset = this.thicknessCombo.getSelectedIndex();
         } else {
            // Short list: positions 0..4 become codes 1, 6, 9, 10 and 11; with no selection (-1)
            // chartType keeps its value.
            if (this.typeCombo.getSelectedIndex() == 0) {
               this.settings.chartType = 1;
            } else if (this.typeCombo.getSelectedIndex() == 1) {
               this.settings.chartType = 6;
            } else if (this.typeCombo.getSelectedIndex() == 2) {
               this.settings.chartType = 9;
            } else if (this.typeCombo.getSelectedIndex() == 3) {
               this.settings.chartType = 10;
            } else if (this.typeCombo.getSelectedIndex() == 4) {
               this.settings.chartType = 11;
            }
            this.settings.setCurrentIndex(this.valueCombo.getSelectedIndex());
         }
         this.settings.showValues = this.frontCheck.isSelected();
         this.settings.smoothed = this.smoothCheck.isSelected();
         this.settings.dropIncomplete = this.noRepaintCheck.isSelected();
         this.settings.useClose = this.endDateCheck.isSelected();
         this.settings.withHighLow = this.wickCheck.isSelected();
         this.settings.smoothingMethod = this.getSelectedMethod(this.maTypeCombo);
         // A parse failure jumps to the catch. Fields assigned above keep their new values;
         // everything below, including indexName and the change notification, is skipped. Hidden
         // fields are not validated, so one left empty keeps the stored value.
         if (this.periodsField.getText().length() > 0)
            this.settings.setCount(Integer.parseInt(this.periodsField.getText()));
         this.settings.sizeMode = this.boxTypeCombo.getSelectedIndex();
         this.settings.priceField = this.priceSourceCombo.getSelectedIndex();
         if (this.atrPeriodsField.getText().length() > 0)
            this.settings.atrPeriod = Integer.parseInt(this.atrPeriodsField.getText());
         if (this.boxSizeField.getText().length() > 0)
            this.settings.boxSize = Float.parseFloat(
                  this.boxSizeField.getText().replace(",", "."));
         // Unchecking indexCheck stores an empty indexName while indexer keeps its asset, so
         // checking it again restores the same asset.
         if (this.indexCheck.isSelected() && this.indexer != null) {
            this.settings.indexName = this.indexer.code;
         } else {
            this.settings.indexName = "";
         }
         this.settings.indexShift = this.indexOptions;
         // Without a listener the values are stored and nothing is notified.
         if (this.changeListener == null) {
            return;
         }
         this.changeListener.stateChanged(new ChangeEvent(this.settings));
      } catch (Exception ex) {
         // invalid input: keep the previous values
         return;
      }
   }// end applySettings

   /**
    * Rebuilds the color mode list and the Heikin-Ashi smoothing visibility for the selected type,
    * then lays out. Called for type and box type changes and once by the constructor. The rebuilt
    * list starts at its first mode, and layoutControls selects that entry again, which reaches
    * updateSelection through the combo's listener.
    */
   private void updateTypeOptions() {
      // update color mode options
      this.colorModeCombo.removeAllItems();
      // Full-list positions 0, 5, 7, 8 and 10 are Candlestick, Heikin-Ashi, Hollow Candles, Renko
      // and Range Candle, which get the four up/down outline and body modes.
      if (this.typeCombo.getSelectedIndex() == 0 ||
            this.typeCombo.getSelectedIndex() == 5 ||
            this.typeCombo.getSelectedIndex() == 7 ||
            this.typeCombo.getSelectedIndex() == 8 ||
            this.typeCombo.getSelectedIndex() == 10) {
         for (int i = 0; i < 4; i += 1) {
            this.colorModeCombo.addItem(this.colorModeNames[i]);
         }
      } else {
         // Other types get the plain up and down modes; Área, position 4, also gets the fill mode.
         this.colorModeCombo.addItem(this.colorModeNames[4]);
         this.colorModeCombo.addItem(this.colorModeNames[5]);
         if (this.typeCombo.getSelectedIndex() == 4) {
            this.colorModeCombo.addItem(this.colorModeNames[6]);
         }
      }
      // Linha (position 3) and Histograma (position 6) in full mode pass row 151, the thickness
      // row, to the layout helpers; other cases pass -1.
      if (!this.embedded && this.typeCombo.getSelectedIndex() == 3) {
         this.layoutLineOptions(151);
      } else {
         this.layoutLineOptions(-1);
      }
      if (!this.embedded && this.typeCombo.getSelectedIndex() == 6) {
         this.layoutBarOptions(151);
      } else {
         this.layoutBarOptions(-1);
      }
      // smooth Heikin-Ashi
      int i = 5;
      if (this.embedded) {
         i = 1;
      }
      this.smoothCheck.setVisible(this.typeCombo.getSelectedIndex() == i);
      // lay out controls
      this.layoutControls();
   }// end updateTypeOptions

   /**
    * Shows, hides and places the type-dependent controls for the current selections, working down
    * the form with a running row y, then stores the form. Example, full mode, Heikin-Ashi with
    * smoothing on: y = 152 + 27 + 45 = 224, so indexCheck lands at 224 and the selector label at
    * 244.
    */
   private void layoutControls() {
      // avoid loops caused by event triggers
      if (this.updating) {
         return;
      }
      boolean lines = false;
      int index = this.typeCombo.getSelectedIndex();
      try {
         this.updating = true;
         boolean smoothed;
         if (!this.embedded) {
            // lines covers the two bar types, positions 1 and 2, the only ones that show
            // thickness.
            lines = (index == 1 || index == 2);
            smoothed = (index == 5 && this.smoothCheck.isSelected());
         } else {
            smoothed = (index == 1 && this.smoothCheck.isSelected());
         }
         boolean indexing = this.indexCheck.isSelected();
         this.maTypeLabel.setVisible(smoothed);
         this.periodsLabel.setVisible(smoothed);
         this.maTypeCombo.setVisible(smoothed);
         this.periodsField.setVisible(smoothed);
         this.thicknessLabel.setVisible(lines);
         this.thicknessCombo.setVisible(lines);

         // Each relayout returns to the first color mode, and the button then shows that mode's
         // color.
         this.colorModeCombo.setSelectedIndex(0);

         int y;
         if (this.embedded) {
            y = 60;
         } else {
            y = 152;
         }

         // smooth check box
         if (this.smoothCheck.isVisible()) {
            y += 27;
         }

         // smoothing options
         if (smoothed) {
            y += 45;
         }

         // line and bar/histogram options
         if (!this.embedded && (lines || index == 3 || index == 6)) {
            // Line, bar and histogram types add one 45-pixel row for their own options.
            y += 45;
         }

         // indexer selection
         this.indexCheck.setBounds(6, y, 90, 17);
         this.selectButton.setBounds(10, y + 20, 250, 14);
         this.selectButton.setVisible(indexing);
         this.optionsButton.setBounds(101, y - 1, 30, 22);
         this.optionsButton.setVisible(indexing);

         // box options: Renko and range types
         int firstBoxType;
         // Box controls apply from Renko onward, covering Renko, Range Bar and Range Candle in
         // either list.
         if (this.embedded) {
            firstBoxType = 2;
         } else {
            firstBoxType = 8;
         }
         this.boxTypeLabel.setVisible(this.typeCombo.getSelectedIndex() >= firstBoxType);
         this.boxTypeCombo.setVisible(this.typeCombo.getSelectedIndex() >= firstBoxType);
         this.priceSourceLabel.setVisible(this.typeCombo.getSelectedIndex() >= firstBoxType);
         this.priceSourceCombo.setVisible(this.typeCombo.getSelectedIndex() >= firstBoxType);
         // ATR period
         this.atrPeriodsLabel.setVisible(this.typeCombo.getSelectedIndex() >= firstBoxType &&
               this.boxTypeCombo.getSelectedIndex() == 0);
         this.atrPeriodsField.setVisible(this.typeCombo.getSelectedIndex() >= firstBoxType &&
               this.boxTypeCombo.getSelectedIndex() == 0);
         // box size
         this.boxSizeLabel.setVisible(this.typeCombo.getSelectedIndex() >= firstBoxType &&
               (this.boxTypeCombo.getSelectedIndex() == 1 ||
                     this.boxTypeCombo.getSelectedIndex() == 2));
         this.boxSizeField.setVisible(this.typeCombo.getSelectedIndex() >= firstBoxType &&
               (this.boxTypeCombo.getSelectedIndex() == 1 ||
                     this.boxTypeCombo.getSelectedIndex() == 2));
         // indexer selection below the box options
         if (this.boxTypeCombo.isVisible()) {
            int z;
            if (this.embedded) {
               z = 140;
            } else {
               z = 229;
            }

            // update labels
            if (this.typeCombo.getSelectedIndex() > firstBoxType) { // Range Bars/Candles
               this.priceSourceCombo.setVisible(false);
               this.priceSourceLabel.setVisible(false);
               this.boxTypeLabel.setText("Tipo do Range");
               this.boxSizeLabel.setText("Valor");
               z -= 41;
            } else { // Renko
               this.priceSourceCombo.setVisible(true);
               this.priceSourceLabel.setVisible(true);
               this.boxTypeLabel.setText("Tipo do Box");
               this.boxSizeLabel.setText("Tamanho do Box");
            }
            // update positions
            this.indexCheck.setBounds(6, z, 90, 17);
            this.selectButton.setBounds(10, z + 20, 250, 17);
            this.optionsButton.setBounds(101, z - 1, 30, 22);
         } // renko/range types
         // repaint, date and wick options
         if ((!this.embedded && index >= 8) ||
               (this.embedded && index >= 2)) {
            if ((!this.embedded && index == 8) ||
                  (this.embedded && index == 2)) {
               this.noRepaintCheck.setBounds(138,
                     this.priceSourceCombo.getY() + 2, 140, 17);
               this.endDateCheck.setBounds(138, this.indexCheck.getY() - 3,
                     140, 17);
               this.wickCheck.setBounds(138, this.indexCheck.getY() + 20,
                     140, 17);
               this.wickCheck.setVisible(true);
            } else {
               // Range types take the hidden price source row, whose bounds still stand: 202 - 13
               // gives 189 for noRepaint and endDate, and the indexer row moves to 210 below them.
               this.noRepaintCheck.setBounds(6,
                     this.priceSourceCombo.getY() - 13, 140, 17);
               this.endDateCheck.setBounds(138, this.noRepaintCheck.getY(),
                     140, 17);
               this.indexCheck.setBounds(6, this.noRepaintCheck.getY() + 21,
                     90, 17);
               this.selectButton.setBounds(10,
                     this.noRepaintCheck.getY() + 20 + 21, 250, 17);
               this.optionsButton.setBounds(101,
                     this.noRepaintCheck.getY() + 21 - 1, 30, 22);
               this.wickCheck.setVisible(false);
            }
            this.noRepaintCheck.setVisible(true);
            this.endDateCheck.setVisible(true);
         } else {
            this.noRepaintCheck.setVisible(false);
            this.endDateCheck.setVisible(false);
            this.wickCheck.setVisible(false);
         }
         // tick-based boxes
         if (this.boxTypeCombo.isVisible() &&
               this.boxTypeCombo.getSelectedIndex() == 2) {
            this.priceSourceCombo.setVisible(false);
            this.priceSourceLabel.setVisible(false);
            this.endDateCheck.setVisible(false);
            this.noRepaintCheck.setVisible(false);
            this.indexCheck.setBounds(6, this.indexCheck.getY() - 8, 140, 17);
            this.wickCheck.setBounds(6, this.indexCheck.getY() - 25, 140, 17);
            // Tick boxes show the size as an integer, and applySettings below parses this text
            // back. A size of 2.75 in the field therefore becomes 2 as soon as tick mode is laid out.
            try {
               this.boxSizeField.setText(String.format("%d",
                     (int) Float.parseFloat(this.boxSizeField.getText().replace(",", "."))));
            } catch (NumberFormatException ex) {
               // keep the text as typed
            }
         }
         // Every relayout writes the whole form back into the series. The constructor reaches this
         // point through updateTypeOptions, so opening the panel already stores the loaded values.
         // A chartType code with no matching list entry is stored as the first entry's code.
         this.pushToSettings();
         // Re-applies the indexer caption; setIndexer ignores null, so the label keeps its text
         // when no asset is chosen.
         this.setIndexer(this.indexer);
      } finally {
         this.updating = false;
      }
   }// end layoutControls

   /**
    * Stores the asset and shows its code on selectButton. A null asset changes nothing, so this
    * method can replace the indexer but never clear it.
    */
   private void setIndexer(Asset asset) {
      if (asset != null) {
         this.indexer = asset;
         this.selectButton.setText(asset.code);
      }
   }

   @Override
   final void updateSelection() {
      int x = this.colorModeCombo.getSelectedIndex();
      if (x < 0) {
         x = 0;
      }
    label7:
      {
         if (this.typeCombo.getSelectedIndex() == 0 ||
               this.typeCombo.getSelectedIndex() == 5 ||
               this.typeCombo.getSelectedIndex() == 7 ||
               this.typeCombo.getSelectedIndex() == 8 ||
               this.typeCombo.getSelectedIndex() == 10) {
            if (x == 0) {
               this.colorButton.setColor(this.settings.getColor(0));
            } else if (x == 1) {
               this.colorButton.setColor(this.settings.getColor(2));
            } else if (x == 2) {
               this.colorButton.setColor(this.settings.getColor(1));
            } else if (x == 3) {
               this.colorButton.setColor(this.settings.getColor(3));
            }
            break label7;
         }

         // Barra, Barra (-A), Histograma and Range Bar share the up and down slots 4 and 5.
         if (this.typeCombo.getSelectedIndex() == 1 ||
               this.typeCombo.getSelectedIndex() == 2 ||
               this.typeCombo.getSelectedIndex() == 6 ||
               this.typeCombo.getSelectedIndex() == 9) {
            if (x == 0) {
               this.colorButton.setColor(this.settings.getColor(4));
            } else if (x == 1) {
               this.colorButton.setColor(this.settings.getColor(5));
            }
            break label7;
         }

         if (x == 0) {
            this.colorButton.setColor(this.settings.getColor(6));
         } else if (x == 1) {
            this.colorButton.setColor(this.settings.getColor(7));
         } else if (x == 2) {
            this.colorButton.setColor(this.settings.getColor(8));
         }
      } // label7
   }// end updateSelection

   @Override
   public final void actionPerformed(ActionEvent e) {
      Object first = null;
      first = e.getSource();
      if (first.equals(this.typeCombo)) {
         this.updateTypeOptions();
      } else if (first.equals(this.colorButton)) {
         int x = this.colorModeCombo.getSelectedIndex();
         if (x < 0) {
            x = 0;
         }
         // A picked color goes straight into the series through putColor, without pushToSettings.
         Color color = this.colorButton.color;
       label9:
         {
            if (this.typeCombo.getSelectedIndex() == 0 ||
                  this.typeCombo.getSelectedIndex() == 5 ||
                  this.typeCombo.getSelectedIndex() == 7 ||
                  this.typeCombo.getSelectedIndex() == 8 ||
                  this.typeCombo.getSelectedIndex() == 10) {
               if (x == 0) {
                  this.settings.putColor(0, color, true);
               } else if (x == 1) {
                  this.settings.putColor(2, color, true);
               } else if (x == 2) {
                  this.settings.putColor(1, color, true);
               } else if (x == 3) {
                  this.settings.putColor(3, color, true);
               }
               break label9;
            }

            if (this.typeCombo.getSelectedIndex() == 1 ||
                  this.typeCombo.getSelectedIndex() == 2 ||
                  this.typeCombo.getSelectedIndex() == 6 ||
                  this.typeCombo.getSelectedIndex() == 9) {
               if (x == 0) {
                  this.settings.putColor(4, color, true);
               } else if (x == 1) {
                  this.settings.putColor(5, color, true);
               }
               break label9;
            }

            if (x == 0) {
               this.settings.putColor(6, color, true);
            } else if (x == 1) {
               this.settings.putColor(7, color, true);
            } else if (x == 2) {
               this.settings.putColor(8, color, true);
            }
         } // label9
      } else if (e.getSource().equals(this.colorModeCombo)) {
         this.updateSelection();
      } else if (first.equals(this.scaleCheck)) {
         this.pushToSettings();
      } else if (first.equals(this.smoothCheck)) {
         this.layoutControls();
      } else if (first.equals(this.boxTypeCombo)) {
         this.updateTypeOptions();
      } else if (first.equals(this.indexCheck)) {
         this.layoutControls();
      } else if (first.equals(this.optionsButton)) {
         // The dialog starts from the current indexOptions and its result is read as soon as
         // setVisible returns; only a confirmed dialog replaces the value, which reaches the
         // series at the next pushToSettings.
         IndexingOptionsDialog dialog;
         (dialog = new IndexingOptionsDialog(
               SwingUtilities.windowForComponent(this.owner),
               this.indexOptions)).setVisible(true);
         if (dialog.confirmado) {
            this.indexOptions = dialog.division;
         }
      }
      // valueCombo is null in full mode, hence the check before comparing with it.
      if ((first.equals(this.typeCombo) ||
            (this.valueCombo != null && first.equals(this.valueCombo)))) {
         if (this.embedded) {
            if (this.changeListener != null) {
               this.changeListener.stateChanged(new ChangeEvent(this));
            }
         }
      }
   }// end actionPerformed

   @Override
   public final void mouseClicked(MouseEvent e) {
      if (e.getSource().equals(this.selectButton)) {
         if (this.indexerOptions == null) {
            this.indexerOptions = new EntryFilter();
            this.indexerOptions.setShowType3(false);
            this.indexerOptions.setShowType2(false);
            this.indexerOptions.setShowType8(false);
         }
         AssetDialog dialog;
         (dialog = new AssetDialog(
               SwingUtilities.windowForComponent(this.owner),
               this.indexer, this.indexerOptions)).setTitle("Selecionar indexador");
         dialog.setVisible(true);
         if (dialog.result) {
            this.setIndexer(dialog.selectedAsset);
            this.pushToSettings();
         }
      }
   }

   /**
    * Only clicks on selectButton matter, so the other mouse events do nothing.
    */
   @Override
   public final void mouseExited(MouseEvent e) {
   }

   @Override
   public final void mousePressed(MouseEvent e) {
   }

   @Override
   public final void mouseEntered(MouseEvent e) {
   }

   @Override
   public final void mouseReleased(MouseEvent e) {
   }

}// end class IndicatorOptionsPanel2
