/*
 * Swing panel that edits a SpreadIndicator: which price to use, whether it is a percentage, the
 * asset symbol and the line color. The constructor maps the indicator's PriceSource to a combo
 * index and loads the asset from AssetCatalog. Clicking the asset label opens an AssetDialog. A
 * confirmed choice updates the label and calls pushToSettings, which maps the combo index back to
 * a PriceSource and notifies the change listener. The combo and the percent check have no
 * listeners here, so their values reach the indicator only when pushToSettings runs.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

final class PriceSourceOptionsPanel extends IndicatorOptionsPanel implements
        ActionListener, MouseListener {

    private JLabel assetLabel;
    private JComboBox priceTypeCombo;
    private JCheckBox percentageCheck;
    private JCheckBox useFirstRuleCheck;
    private SpreadIndicator indicator = null;
    /**
     * Built on the first click on the asset label and reused, so its filters are set only once.
     */
    private EntryFilter searchOptions;
    /**
     * Null until an asset is loaded or chosen; isInputValid rejects that state.
     */
    private Asset selectedAsset = null;

    PriceSourceOptionsPanel(SpreadIndicator indicator, boolean embedded) {
        super();
        this.indicator = indicator;
        this.settings = indicator;
        this.embedded = embedded;

        setLayout(null);
        this.setOpaque(false);
        this.setBounds(7, 7, 280, 300);

        JLabel valueLabel = new JLabel("Valor");
        JLabel colorLabel = new JLabel("Cor");

        priceTypeCombo = new JComboBox();
        priceTypeCombo.setMaximumRowCount(20);
        fillPriceSourceBox(priceTypeCombo);
        percentageCheck = new JCheckBox("Valor percentual");
        percentageCheck.setOpaque(false);
        useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        useFirstRuleCheck.setOpaque(false);
        useFirstRuleCheck.setVisible(false);

        assetLabel = new HoverLabel("Selecionar ativo", Color.black, Color.blue);
        assetLabel.setToolTipText("Selecionar ativo");
        assetLabel.addMouseListener(this);

        colorButton = new ColorPickerPanel(this.owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");
        valueLabel.setBounds(10, 15, 120, 14);
        priceTypeCombo.setBounds(10, 30, 120, 21);
        percentageCheck.setBounds(138, 30, 120, 20);
        colorLabel.setBounds(10, 60, 100, 14);
        colorButton.setBounds(10, 75, 120, 21);

        this.add(valueLabel);
        this.add(priceTypeCombo);
        this.add(percentageCheck);

        // Embedded panels have no color controls, so the asset label moves up to y 60; standalone
        // it sits at 152 below the line options at 105.
        int y = 60;
        if (!embedded) {
            this.add(colorLabel);
            this.add(colorButton);
            y = 152;
            layoutLineOptions(105);
        }
        this.add(assetLabel);
        this.add(useFirstRuleCheck);

        assetLabel.setBounds(10, y, 250, 14);
        useFirstRuleCheck.setBounds(6, y + 21, 250, 17);

        // Index order 0 to 4 is Fechamento, Abertura, Maximo, Minimo, Medio; pushToSettings maps
        // it back in the same order, so both must stay aligned.
        if (this.indicator.priceSource == PriceSource.Fechamento) {
            priceTypeCombo.setSelectedIndex(0);
        } else if (this.indicator.priceSource == PriceSource.Abertura) {
            priceTypeCombo.setSelectedIndex(1);
        } else if (this.indicator.priceSource == PriceSource.Maximo) {
            priceTypeCombo.setSelectedIndex(2);
        } else if (this.indicator.priceSource == PriceSource.Minimo) {
            priceTypeCombo.setSelectedIndex(3);
        } else if (this.indicator.priceSource == PriceSource.Medio) {
            priceTypeCombo.setSelectedIndex(4);
        }

        percentageCheck.setSelected(this.indicator.percent);
        useFirstRuleCheck.setSelected(this.indicator.isLocked());
        // If the stored symbol is not in the catalog, selectedAsset stays null and the label keeps
        // its default text.
        selectedAsset = AssetCatalog.getItem(this.indicator.symbol);
        if (selectedAsset != null) {
            setAsset(selectedAsset);
        }
        updateSelection();

        if (!embedded) {
            useFirstRuleCheck.setVisible(false);
        }
    }

    @Override
    final ChartSeries getSettings() {
        return this.indicator;
    }

    /**
     * Ignores null, so a cancelled or empty dialog result keeps the previous asset.
     */
    private void setAsset(Asset asset) {
        if (asset == null) {
            return;
        }
        selectedAsset = asset;
        assetLabel.setText(asset.toString());
    }

    /**
     * Verifica se os dados introduzidos são válidos.
     *
     * @return Retorna <code>true</code> se a configuração é satisfatória,
     * <code>false</code> em caso contrário.
     */
    @Override
    final boolean isInputValid() {
        if (selectedAsset == null) {
            msg = "\u00c9 necess\u00e1rio selecionar um ativo.";
            return false;
        }
        return true;
    }

    /**
     * Aplica as configurações ao indicador.
     */
    @Override
    final void pushToSettings() {
        try {
            // When selectedAsset is null, reading its code throws and the catch returns. Price
            // source and percent are already written, but symbol, lock and the listener are not.
            super.pushToSettings();

            if (priceTypeCombo.getSelectedIndex() == 0) {
                this.indicator.priceSource = PriceSource.Fechamento;
            } else if (priceTypeCombo.getSelectedIndex() == 1) {
                this.indicator.priceSource = PriceSource.Abertura;
            } else if (priceTypeCombo.getSelectedIndex() == 2) {
                this.indicator.priceSource = PriceSource.Maximo;
            } else if (priceTypeCombo.getSelectedIndex() == 3) {
                this.indicator.priceSource = PriceSource.Minimo;
            } else if (priceTypeCombo.getSelectedIndex() == 4) {
                this.indicator.priceSource = PriceSource.Medio;
            }
            this.indicator.percent = percentageCheck.isSelected();
            this.indicator.symbol = this.selectedAsset.code;
            // The lock is cleared first and restored from the check only in an embedded panel
            // where the check is visible.
            this.indicator.setLocked(false);
            if (embedded && useFirstRuleCheck.isVisible()) {
                this.indicator.setLocked(useFirstRuleCheck.isSelected());
            }

            if (this.changeListener == null) {
                return;
            }
            ChangeEvent evt = new ChangeEvent(this.indicator);
            this.changeListener.stateChanged(evt);
        } catch (Exception ex) {
            return;
        }
    }

    @Override
    final void updateSelection() {
        // The panel has a single color, slot 0, which actionPerformed also writes.
        colorButton.setColor(this.indicator.getColor(0));
    }

    /**
     * Chamado quando ocorre uma ação com um componente.
     *
     * @param evt Informações do evento.
     */
    public final void actionPerformed(ActionEvent evt) {
        if (evt.getSource().equals(colorButton)) {
            indicator.putColor(0, colorButton.color, true);
        }
    }

    /**
     * Chamado quando ocorre um evento de botão do mouse.
     *
     * @param evt Informações do evento.
     */
    public final void mouseClicked(MouseEvent evt) {
        if (evt.getSource().equals(this.assetLabel)) {
            // The filter hides types 2, 3 and 8 from the dialog.
            if (searchOptions == null) {
                searchOptions = new EntryFilter();
                searchOptions.setShowType3(false);
                searchOptions.setShowType2(false);
                searchOptions.setShowType8(false);
            }
            AssetDialog dlg = new AssetDialog(
                    SwingUtilities.windowForComponent(owner), selectedAsset, searchOptions);
            dlg.setTitle("Selecionar ativo");
            dlg.setVisible(true);
            // The result is read right after setVisible returns. Only a confirmed choice changes
            // the asset and pushes settings.
            if (dlg.result) {
                setAsset(dlg.selectedAsset);
                pushToSettings();
            }

            // Focus is requested whether or not an asset was chosen.
            requestFocus();
        }
    }

    /**
     * Método de implementação de MouseListener.
     */
    public final void mouseExited(MouseEvent evt) {
    }

    /**
     * Método de implementação de MouseListener.
     */
    public final void mousePressed(MouseEvent evt) {
    }

    /**
     * Método de implementação de MouseListener.
     */
    public final void mouseEntered(MouseEvent evt) {
    }

    /**
     * Método de implementação de MouseListener.
     */
    public final void mouseReleased(MouseEvent evt) {
    }
}
