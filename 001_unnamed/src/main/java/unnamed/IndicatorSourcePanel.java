/*
 * Edits a BetaIndicator through a fixed-position Swing form with a period count, a price source, a
 * color and an asset picked from a dialog. The constructor copies the indicator's current values
 * into the controls. pushToSettings copies them back and notifies changeListener, and isInputValid
 * checks that a period and an asset are present. Clicking the asset label opens AssetDialog; on a
 * result it applies the chosen asset and pushes at once. Color button events write color slot 0
 * directly.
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
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

final class IndicatorSourcePanel extends IndicatorOptionsPanel implements ActionListener, MouseListener {
    private JLabel assetLabel;
    private JComboBox priceCombo;
    private JTextField periodField;
    private JCheckBox useFirstRuleCheck;

    /**
     * Holds the same indicator as the inherited settings field, typed concretely so its count,
     * price source, symbol and lock can be read and set.
     */
    private BetaIndicator config = null;
    /**
     * Created on the first asset-label click and reused by later dialogs, so the filter settings
     * made there stay in effect.
     */
    private EntryFilter searchOptions;
    /**
     * Stays null until the catalog or the dialog yields an asset; isInputValid rejects the form
     * while it is null.
     */
    private Asset asset = null;

    IndicatorSourcePanel(BetaIndicator indicator, boolean inRule) {
        this.config = indicator;
        settings = indicator;
        embedded = inRule;

        setLayout(null);
        setOpaque(false);
        setBounds(7, 7, 280, 300);

        JLabel limitCaption = new JLabel("Períodos");
        JLabel valueCaption = new JLabel("Valor");
        JLabel colorCaption = new JLabel("Cor");

        // Rows are placed relative to this baseline: captions at top-45, inputs at top-30, and the
        // color caption and button at top and top+15.
        int top = 60;

        periodField = new JTextField();
        periodField.addKeyListener(new TextInputFilter(3, false));
        periodField.addKeyListener(this);

        priceCombo = new JComboBox();
        priceCombo.addItem("Fechamento");
        priceCombo.addItem("Abertura");
        priceCombo.addItem("Máximo");
        priceCombo.addItem("Mínimo");
        priceCombo.addItem("Médio");

        assetLabel = new HoverLabel("Selecionar ativo", Color.black, Color.blue);
        assetLabel.setToolTipText("Selecionar ativo");
        assetLabel.addMouseListener(this);

        useFirstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
        useFirstRuleCheck.setOpaque(false);
        useFirstRuleCheck.setVisible(false);

        colorButton = new ColorPickerPanel(owner, Color.white, this);
        colorButton.setToolTipText("Clique aqui para alterar a cor");

        limitCaption.setBounds(10, top - 45, 120, 14);
        periodField.setBounds(10, top - 30, 120, 20);

        valueCaption.setBounds(142, top - 45, 50, 14);
        priceCombo.setBounds(142, top - 30, 120, 20);

        colorCaption.setBounds(10, top, 100, 14);
        colorButton.setBounds(10, top + 15, 120, 21);

        add(limitCaption);
        add(periodField);
        add(valueCaption);
        add(priceCombo);

        // Color and line options appear only on a standalone panel, where the asset row moves down
        // to y 152. An embedded panel shows the asset row at y 60, in place of the color row.
        if (!embedded) {
            add(colorCaption);
            add(colorButton);

            layoutLineOptions(105);

            top = 152;
        }

        add(assetLabel);
        add(useFirstRuleCheck);

        assetLabel.setBounds(10, top, 250, 14);
        useFirstRuleCheck.setBounds(6, top + 21, 250, 17);

        periodField.setText(Integer.toString(config.getCount()));

        // Combo indices follow the order the items were added: 0 Fechamento, 1 Abertura, 2 Máximo,
        // 3 Mínimo, 4 Médio. Any other price source leaves the first added item selected.
        if (config.priceSource == PriceSource.Fechamento) {
            priceCombo.setSelectedIndex(0);
        } else if (config.priceSource == PriceSource.Abertura) {
            priceCombo.setSelectedIndex(1);
        } else if (config.priceSource == PriceSource.Maximo) {
            priceCombo.setSelectedIndex(2);
        } else if (config.priceSource == PriceSource.Minimo) {
            priceCombo.setSelectedIndex(3);
        } else if (config.priceSource == PriceSource.Medio) {
            priceCombo.setSelectedIndex(4);
        }

        useFirstRuleCheck.setSelected(config.isLocked());

        // If the stored symbol has no catalog item, the label keeps its prompt text and the asset
        // stays unset.
        asset = AssetCatalog.getItem(config.symbol);

        if (asset != null)
            setAsset(asset);

        // Loads color slot 0 into the color button.
        updateSelection();

        if (!embedded)
            useFirstRuleCheck.setVisible(false);
    }

    @Override
    final ChartSeries getSettings() {
        return config;
    }

    /**
     * Null is ignored, so a dialog that yields no asset keeps the previous choice and label.
     */
    private void setAsset(Asset value) {
        if (value != null) {
            asset = value;
            assetLabel.setText(value.toString());
        }
    }

    @Override
    final boolean isInputValid() {
        if (!requireField(periodField, "número de períodos"))
            return false;

        // The message is left in the inherited msg field.
        if (asset == null) {
            msg = "É necessário selecionar um ativo.";
            return false;
        }

        return true;
    }

    @Override
    final void pushToSettings() {
        try {
            super.pushToSettings();

            // A parse failure here, or a null asset further down, jumps to the catch. The
            // remaining writes and the change event are then skipped, while values already
            // assigned stay.
            config.setCount(Integer.parseInt(periodField.getText()));

            // Uses the same index-to-price mapping as the constructor, in reverse.
            if (priceCombo.getSelectedIndex() == 0)
                config.priceSource = PriceSource.Fechamento;
            else if (priceCombo.getSelectedIndex() == 1)
                config.priceSource = PriceSource.Abertura;
            else if (priceCombo.getSelectedIndex() == 2)
                config.priceSource = PriceSource.Maximo;
            else if (priceCombo.getSelectedIndex() == 3)
                config.priceSource = PriceSource.Minimo;
            else if (priceCombo.getSelectedIndex() == 4)
                config.priceSource = PriceSource.Medio;

            config.symbol = asset.code;

            // The lock is cleared on every push and set again only when the panel is embedded and
            // the checkbox is visible.
            config.setLocked(false);

            if (embedded && useFirstRuleCheck.isVisible())
                config.setLocked(useFirstRuleCheck.isSelected());

            if (changeListener == null)
                return;

            // The event carries the indicator itself as its source.
            changeListener.stateChanged(new ChangeEvent(config));
        } catch (Exception ex) {
        }
    }

    @Override
    final void updateSelection() {
        colorButton.setColor(config.getColor(0));
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(colorButton)) {
            // The color goes straight into slot 0 without a pushToSettings call or a change event.
            config.putColor(0, colorButton.color, true);
        }
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (e.getSource().equals(assetLabel)) {
            if (searchOptions == null) {
                searchOptions = new EntryFilter();
                searchOptions.setShowType3(false);
                searchOptions.setShowType2(false);
                searchOptions.setShowType8(false);
            }

            AssetDialog dialog = new AssetDialog(SwingUtilities.windowForComponent(owner), asset, searchOptions);
            dialog.setTitle("Selecionar ativo");
            dialog.setVisible(true);

            // On a confirmed result the new asset is applied and pushed immediately, so its code
            // reaches the indicator's symbol and the listener without another edit.
            if (dialog.result) {
                setAsset(dialog.selectedAsset);
                pushToSettings();
            }

            // Takes focus back to this panel once the dialog step is done.
            requestFocus();
        }
    }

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
}
