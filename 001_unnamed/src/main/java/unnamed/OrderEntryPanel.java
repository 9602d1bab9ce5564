/*
 * Builds a fixed-layout Swing order ticket for the trade rule chosen with setSelectedPosition,
 * which also sets the selectedAsset and selectedPosition fields that every other handler reads. A
 * 200 ms Swing timer calls actionPerformed, which reloads market data through MarketState and
 * HistoryCache and rewrites the bid/ask, position and profit labels for that rule. The same method
 * handles the order buttons: it checks the asset, access level, quantity and lot rules, prices an
 * Order from the current quote and the rule's ratio, and passes it to AppController.submitOrder.
 * The spinner and key-release handlers keep the quantity text field and the rule's stored quantity
 * in step and persist each change.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance listens to its own buttons, timer, quantity field keys, spinner changes and resize
 * events, so each handler first tells sources apart by comparing the event source with the fields
 * below.
 */
final class OrderEntryPanel extends JPanel implements ActionListener, ComponentListener, KeyListener, ChangeListener {
   /**
    * Bold 12-point Arial font, applied only to the nine buttons at the end of the constructor.
    */
   private Font font = null;
   private AppController router;
   /**
    * Owner window passed to every warning dialog shown by the handlers.
    */
   Window parentWindow;
   private GradientButton buyMarketButton,
                   buyAskButton,
                   buyBidButton,
                   sellMarketButton,
                   sellAskButton,
                   sellBidButton,
                   zeroButton,
                   reverseButton,
                   configButton;
   private JTextField statusField, quantityField;
   private JSpinner quantitySpinner;
   TitledPanel bidAskPanel, positionPanel;
   private JPanel headerLine;
   private JLabel bidLabel, bidValue,
            askLabel, askValue,
            sideLabel, sideValue,
            avgPriceLabel, avgPriceValue,
            quantityLabel,
            qtyLabel, qtyValue,
            realizedPnlLabel, realizedPnlValue,
            projPnlLabel, projPnlValue,
            totalPnlLabel, totalPnlValue;
    /**
     * Fires every 200 ms with this panel as listener; its ticks reach actionPerformed and take the
     * refresh branch there.
     */
    Timer timer;
    /**
     * Catalog entry for the last rule given to setSelectedPosition; a null rule leaves it
     * unchanged, and it can hold an untradable kind 4 or 6 asset, which the handlers check again.
     */
    private Asset selectedAsset;
    /**
     * Non-null only while a tradable rule is selected; the order, configure, spinner and key
     * handlers all depend on it, and its ratio, intraday and quantity fields drive pricing,
     * display and persistence.
     */
    TradeRule selectedPosition;
    /**
     * Replaced by setTheme; applyTheme and the timer's colouring read isLightMode from it.
     */
    private ThemeColors theme = null;
    /**
     * Spinner width in pixels: 20 on Windows, changed to 16 elsewhere before the spinner bounds
     * are set.
     */
    private int spinnerWidth = 20;
    /**
     * Previous spinner value, compared only to decide whether the spinner went up or down; the
     * spinner's own number is not used as a quantity.
     */
    private int lastSpinnerValue = 0;

OrderEntryPanel(Window parentWindow, AppController router) {
    this.parentWindow = parentWindow;
    this.router = router;
    this.theme = new ThemeColors();
    this.font = UiUtils.fontFor("Arial", true, 12f);
  // With no layout manager, every child shown on this panel and on the two titled panels needs the
  // explicit setBounds calls further down, or it stays at zero size.
  this.setLayout(null);
  // Temporary colour only; applyTheme at the end of construction replaces it with the theme
  // background.
  this.setBackground(Color.red);
  this.addComponentListener(this);
  this.headerLine = new JPanel();
  Insets buttonMargin = new Insets(0, 0, 0, 0);
  Color buyHoverColor = new Color(72, 183, 72);
  Color buyNormalColor = new Color(255, 225, 40);
  Color neutralButtonColor = new Color(142, 142, 142);
  // The narrower spinner width must be chosen here, before the spinner bounds are set below.
  if (!UiUtils.isWindowsOs()) {
      this.spinnerWidth = 16;
  }

  this.buyMarketButton = new GradientButton("Cp Merc");
  this.buyMarketButton.setMargin(buttonMargin);
  this.buyMarketButton.setBackground(buyNormalColor);
  this.buyMarketButton.setForeground(Color.black);
  this.buyMarketButton.addActionListener(this);

  this.buyAskButton = new GradientButton("Cp Ask");
  this.buyAskButton.setMargin(buttonMargin);
  this.buyAskButton.setBackground(buyNormalColor);
  this.buyAskButton.setForeground(Color.black);
  this.buyAskButton.addActionListener(this);

  this.buyBidButton = new GradientButton("Cp Bid");
  this.buyBidButton.setMargin(buttonMargin);
  this.buyBidButton.setBackground(buyNormalColor);
  this.buyBidButton.setForeground(Color.black);
  this.buyBidButton.addActionListener(this);

  this.sellMarketButton = new GradientButton("Vd Merc");
  this.sellMarketButton.setMargin(buttonMargin);
  this.sellMarketButton.setBackground(buyHoverColor);
  this.sellMarketButton.setForeground(Color.white);
  this.sellMarketButton.addActionListener(this);

  this.sellAskButton = new GradientButton("Vd Ask");
  this.sellAskButton.setMargin(buttonMargin);
  this.sellAskButton.setBackground(buyHoverColor);
  this.sellAskButton.setForeground(Color.white);
  this.sellAskButton.addActionListener(this);

  this.sellBidButton = new GradientButton("Vd Bid");
  this.sellBidButton.setMargin(buttonMargin);
  this.sellBidButton.setBackground(buyHoverColor);
  this.sellBidButton.setForeground(Color.white);
  this.sellBidButton.addActionListener(this);

  this.zeroButton = new GradientButton("Zerar");
  this.zeroButton.setMargin(buttonMargin);
  this.zeroButton.setBackground(Color.red);
  this.zeroButton.setForeground(Color.white);
  this.zeroButton.addActionListener(this);

  this.reverseButton = new GradientButton("Inverter");
  this.reverseButton.setMargin(buttonMargin);
  this.reverseButton.setBackground(neutralButtonColor);
  this.reverseButton.setForeground(Color.white);
  this.reverseButton.addActionListener(this);

  this.configButton = new GradientButton("Configurar");
  // The config button takes no focus, so clicking it leaves keyboard focus where it was.
  this.configButton.setFocusable(false);
  this.configButton.setMargin(buttonMargin);
  this.configButton.setBackground(new Color(230, 230, 230));
  this.configButton.setForeground(Color.black);
  this.configButton.addActionListener(this);

  this.statusField = new JTextField();
  this.statusField.setEditable(false);
  this.statusField.setBackground(new Color(225, 225, 225));
  this.quantityField = new JTextField();
  // The filter listener is added before this panel, so it sees each key first; keyReleased here
  // then parses and persists the field text.
  this.quantityField.addKeyListener(new TextInputFilter(11, false));
  this.quantityField.addKeyListener(this);
  // Starts at "0" so the spinner handler has a number to parse before anything is typed.
  this.quantityField.setText("0");

  this.quantitySpinner = new JSpinner();
  // The spinner takes no focus and starts at 0, matching lastSpinnerValue, so its first change
  // compares against the same value.
  this.quantitySpinner.setFocusable(false);
  this.quantitySpinner.setValue(new Integer(0));
  this.quantitySpinner.addChangeListener(this);
  this.quantityLabel = new JLabel("Qtde");

  // Bold form of the default label font, shared by every value label so values stand out from
  // their captions.
  Font boldCellFont = this.quantityLabel.getFont().deriveFont(Font.BOLD);

  this.bidLabel = new JLabel("Bid:");
  // Comma-decimal placeholders match the text the timer writes when no quote or profit data exist.
  this.bidValue = new JLabel("0,00");
  this.askLabel = new JLabel("Ask:");
  this.askValue = new JLabel("0,00");
  this.bidLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  this.askLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  this.bidValue.setFont(boldCellFont);
  this.askValue.setFont(boldCellFont);

  this.sideLabel = new JLabel("Lado:");
  this.sideValue = new JLabel("-");
  this.qtyLabel = new JLabel("Qtde:");
  this.qtyValue = new JLabel("0");
  this.avgPriceLabel = new JLabel("P. M\u00e9dio:");
  this.avgPriceValue = new JLabel("0,00");
  this.projPnlLabel = new JLabel("L/P Proj:");
  this.projPnlValue = new JLabel("0,00");
  this.realizedPnlLabel = new JLabel("L/P Apur:");
  this.realizedPnlValue = new JLabel("0,00");
  this.totalPnlLabel = new JLabel("L/P Tot:");
  this.totalPnlValue = new JLabel("0,00");
  this.sideLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  this.qtyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  this.avgPriceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  this.projPnlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  this.realizedPnlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  this.totalPnlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
  this.avgPriceValue.setHorizontalAlignment(SwingConstants.RIGHT);
  this.projPnlValue.setHorizontalAlignment(SwingConstants.RIGHT);
  this.realizedPnlValue.setHorizontalAlignment(SwingConstants.RIGHT);
  this.totalPnlValue.setHorizontalAlignment(SwingConstants.RIGHT);
  this.sideValue.setFont(boldCellFont);
  this.qtyValue.setFont(boldCellFont);
  this.avgPriceValue.setFont(boldCellFont);
  this.projPnlValue.setFont(boldCellFont);
  this.realizedPnlValue.setFont(boldCellFont);
  this.totalPnlValue.setFont(boldCellFont);

  // Child bounds set later for bidAskPanel and positionPanel are relative to these panels, not to
  // this one.
  this.bidAskPanel = new TitledPanel();
  this.bidAskPanel.setLayout(null);
  this.bidAskPanel.setOpaque(false);
  this.bidAskPanel.setTitle("Ofertas");
  this.bidAskPanel.add(this.bidLabel);
  this.bidAskPanel.add(this.bidValue);
  this.bidAskPanel.add(this.askLabel);
  this.bidAskPanel.add(this.askValue);
  this.positionPanel = new TitledPanel();
  this.positionPanel.setLayout(null);
  this.positionPanel.setOpaque(false);
  this.positionPanel.setTitle("Posi\u00e7\u00e3o");
  this.positionPanel.add(this.sideLabel);
  this.positionPanel.add(this.sideValue);
  this.positionPanel.add(this.qtyLabel);
  this.positionPanel.add(this.qtyValue);
  this.positionPanel.add(this.avgPriceLabel);
  this.positionPanel.add(this.avgPriceValue);
  this.positionPanel.add(this.projPnlLabel);
  this.positionPanel.add(this.projPnlValue);
  this.positionPanel.add(this.realizedPnlLabel);
  this.positionPanel.add(this.realizedPnlValue);
  this.positionPanel.add(this.totalPnlLabel);
  this.positionPanel.add(this.totalPnlValue);
  this.add(this.headerLine);
  this.add(this.statusField);
  this.add(this.quantityLabel);
  this.add(this.quantityField);
  this.add(this.quantitySpinner);
  this.add(this.buyMarketButton);
  this.add(this.buyAskButton);
  this.add(this.buyBidButton);
  this.add(this.zeroButton);
  this.add(this.reverseButton);
  this.add(this.sellMarketButton);
  this.add(this.sellAskButton);
  this.add(this.sellBidButton);
  this.add(this.bidAskPanel);
  this.add(this.positionPanel);
  this.add(this.configButton);
  // applyTheme reads every label and both titled panels, so it can only run once all of them
  // exist, as they do here.
  this.applyTheme();
  // The timer is started inside the constructor, so refresh ticks can arrive as soon as the panel
  // is shown; hidden ticks return early.
  this.timer = new javax.swing.Timer(200, this);
  this.timer.start();
  this.headerLine.setBounds(0, 0, 140, 1);
  this.bidAskPanel.setBounds(6, 210, 127, 60);
  this.positionPanel.setBounds(6, 276, 127, 138);
  this.buyMarketButton.setBounds(6, 80, 60, 25);
  this.buyBidButton.setBounds(6, 113, 60, 25);
  this.buyAskButton.setBounds(6, 146, 60, 25);
  this.zeroButton.setBounds(6, 179, 60, 25);
  this.sellMarketButton.setBounds(73, 80, 60, 25);
  this.sellAskButton.setBounds(73, 113, 60, 25);
  this.sellBidButton.setBounds(73, 146, 60, 25);
  this.reverseButton.setBounds(73, 179, 60, 25);
  this.statusField.setBounds(6, 8, 127, 22);
  this.quantityLabel.setBounds(6, 35, 108, 14);
  this.quantityField.setBounds(6, 50, 108, 22);
  // The spinner starts at x 113, just after the quantity field, and its width comes from
  // spinnerWidth.
  this.quantitySpinner.setBounds(113, 50, this.spinnerWidth, 22);
  this.bidLabel.setBounds(5, 20, 50, 14);
  this.askLabel.setBounds(5, 39, 50, 14);
  this.bidValue.setBounds(62, 20, 80, 14);
  this.askValue.setBounds(62, 39, 80, 14);
  this.sideLabel.setBounds(5, 20, 50, 14);
  this.qtyLabel.setBounds(5, 39, 50, 14);
  this.avgPriceLabel.setBounds(5, 58, 50, 14);
  this.projPnlLabel.setBounds(5, 77, 50, 14);
  this.realizedPnlLabel.setBounds(5, 96, 50, 14);
  this.totalPnlLabel.setBounds(5, 115, 50, 14);
  this.sideValue.setBounds(62, 20, 55, 14);
  this.qtyValue.setBounds(62, 39, 55, 14);
  this.avgPriceValue.setBounds(62, 58, 55, 14);
  this.projPnlValue.setBounds(62, 77, 55, 14);
  this.realizedPnlValue.setBounds(62, 96, 55, 14);
  this.totalPnlValue.setBounds(62, 115, 55, 14);
  // Uses the same formula as componentResized; while the panel has no size yet, getWidth is 0, so
  // the resize handler moves the button again once real dimensions arrive.
  this.configButton.setBounds((this.getWidth() - 90) / 2, Math.max(400, this.getHeight() - 32), 90, 24);
  // The button fonts are set after this call, so the bold Arial font replaces whatever applyFonts
  // gave the buttons.
  UiUtils.applyFonts(this);
  this.buyMarketButton.setFont(this.font);
  this.buyAskButton.setFont(this.font);
  this.buyBidButton.setFont(this.font);
  this.sellMarketButton.setFont(this.font);
  this.sellAskButton.setFont(this.font);
  this.sellBidButton.setFont(this.font);
  this.zeroButton.setFont(this.font);
  this.reverseButton.setFont(this.font);
  this.configButton.setFont(this.font);
}

  /**
   * Colours are applied at once rather than waiting for the next timer tick, and repaint redraws
   * the panel with them.
   */
  final void setTheme(ThemeColors theme) {
    this.theme = theme;
    this.applyTheme();
    this.repaint();
  }

  /**
   * Asset types 4 and 6 are treated as untradable. For a tradable rule, the quantity field shows
   * its quantity and the title shows Intraday or Geral depending on intraday. Anything else clears the
   * selection and resets the field to "0". The status text is refreshed in every case.
   */
  final void setSelectedPosition(TradeRule position) {
    // Stays false unless the rule maps to a known tradable asset, so every other path falls into
    // the reset branch below.
    boolean selected = false;
    if (position != null) {
        // The rule name is turned into a display name before lookup; a name that maps to no
        // catalog entry leaves selectedAsset null and the selection cleared.
        this.selectedAsset = AssetCatalog.getItem(AssetCatalog.getDisplayName(position.name));
        // asset types 4 and 6 are not tradable
        if (this.selectedAsset != null && this.selectedAsset.kind != 4 && this.selectedAsset.kind != 6) {
            selected = true;
            this.selectedPosition = position;
            // Shows the rule's stored quantity, the value the spinner and key handlers write back
            // and persist.
            this.quantityField.setText(String.format("%d", new Object[] { this.selectedPosition.quantity }));
            if (this.selectedPosition.intraday) {
                this.positionPanel.setTitle("Posi\u00e7\u00e3o Intraday");
            } else {
                this.positionPanel.setTitle("Posi\u00e7\u00e3o Geral");
            }
        }
    }

    // Covers a null rule, an unknown asset and kinds 4 and 6 alike: no rule stays selected, so the
    // timer shows zeros and order buttons stop at their checks.
    if (!selected) {
        this.selectedPosition = null;
        this.quantityField.setText("0");
        this.positionPanel.setTitle("Posi\u00e7\u00e3o");
    }

    // The session label from MarketState is written whether or not a rule was selected.
    this.statusField.setText(MarketState.getSessionLabel());
  }

    /**
     * Sets caption and value colours for the current theme, black in light mode and white
     * otherwise; the three profit value labels are left out because the timer colours them by sign
     * right after calling this.
     */
    private void applyTheme() {
        this.setBackground(this.theme.backgroundColor);
        this.headerLine.setBackground(this.theme.headerColor);
        this.bidAskPanel.setTheme(this.theme);
        this.positionPanel.setTheme(this.theme);
        if (this.theme.isLightMode()) {
            this.quantityLabel.setForeground(Color.black);
            this.bidLabel.setForeground(Color.black);
            this.bidValue.setForeground(Color.black);
            this.askLabel.setForeground(Color.black);
            this.askValue.setForeground(Color.black);
            this.sideLabel.setForeground(Color.black);
            this.sideValue.setForeground(Color.black);
            this.qtyLabel.setForeground(Color.black);
            this.qtyValue.setForeground(Color.black);
            this.avgPriceLabel.setForeground(Color.black);
            this.avgPriceValue.setForeground(Color.black);
            this.projPnlLabel.setForeground(Color.black);
            this.realizedPnlLabel.setForeground(Color.black);
            this.totalPnlLabel.setForeground(Color.black);
        } else {
            this.quantityLabel.setForeground(Color.white);
            this.bidLabel.setForeground(Color.white);
            this.bidValue.setForeground(Color.white);
            this.askLabel.setForeground(Color.white);
            this.askValue.setForeground(Color.white);
            this.sideLabel.setForeground(Color.white);
            this.sideValue.setForeground(Color.white);
            this.qtyLabel.setForeground(Color.white);
            this.qtyValue.setForeground(Color.white);
            this.avgPriceLabel.setForeground(Color.white);
            this.avgPriceValue.setForeground(Color.white);
            this.projPnlLabel.setForeground(Color.white);
            this.realizedPnlLabel.setForeground(Color.white);
            this.totalPnlLabel.setForeground(Color.white);
        }
    }

  @Override
  public final void actionPerformed(ActionEvent event) {
      try {
          Object eventTarget = event.getSource();
          StockQuote quote;
          Position position;
          AverageCost unrealizedProfit;
          // Timer ticks take this branch and always return from it, so they never reach the button
          // handling below.
          if (eventTarget.equals(this.timer)) {
              // Hidden panels skip the whole refresh, including the MarketState call.
              if (!this.isVisible()) {
                  return;
              }

              quote = null;
              position = null;
              unrealizedProfit = null;
              // Reapplied on every tick, so a theme change shows within 200 ms even without
              // setTheme being called.
              this.applyTheme();
              // Market values are refreshed before they are read, so the quote, position and
              // aggregate below come from one refresh.
              MarketState.refreshValues();
              // With no selected rule all three stay null, and the code below falls back to zeros
              // and dashes.
              if (this.selectedPosition != null) {
                  quote = HistoryCache.getInstrument(this.selectedPosition.name);
                  position = MarketState.getPosition(this.selectedPosition.name);
                  unrealizedProfit = MarketState.getAggregate(this.selectedPosition.name, this.selectedPosition.intraday);
              }

              if (quote != null) {
                  // bestBid fills the Bid label and bestAsk the Ask label, and the order
                  // buttons use the same mapping. Prices below 100000 get two decimals and larger
                  // ones none. Grouping and decimal symbols follow the default locale.
                  if (Math.max(quote.bestBid, quote.bestAsk) < 100000.0F) {
                      this.bidValue.setText(String.format("%,.2f", quote.bestBid));
                      this.askValue.setText(String.format("%,.2f", quote.bestAsk));
                  } else {
                      this.bidValue.setText(String.format("%,.0f", quote.bestBid));
                      this.askValue.setText(String.format("%,.0f", quote.bestAsk));
                  }
              } else {
                  this.bidValue.setText("0,00");
                  this.askValue.setText("0,00");
              }

                // These defaults stand when there is no position: side stays empty until the
                // zero-quantity check turns it into a dash.
                String sideText = "";
                float qty = 0.0F;
                float avgPrice = 0.0F;
                if (position != null) {
                    // When intraday is set (the title reads Intraday), the buy* fields are read.
                    // Otherwise the sell* fields are read.
                    if (this.selectedPosition.intraday) {
                        sideText = position.getBuySideLabel();
                        qty = Math.abs(position.buyQuantity);
                        avgPrice = position.buyPrice;
                    } else {
                        sideText = position.getSellSideLabel();
                        qty = Math.abs(position.sellQuantity);
                        avgPrice = position.sellPrice;
                    }
                }

              // A flat position shows a dash and a zero average price even if the position object
              // held a leftover price.
              if (qty == 0.0F) {
                  sideText = "-";
                  avgPrice = 0.0F;
              }

              this.sideValue.setText(sideText);
              // Quantity shows with no decimals and locale grouping, for example 1500 as 1,500 in
              // an English locale.
              this.qtyValue.setText(String.format("%,.0f", qty));
              // The same 100000 cutoff as the quote labels: 25.5 shows as 25.50, while 150000
              // shows with no decimals.
              if (avgPrice < 100000.0F) {
                  this.avgPriceValue.setText(String.format("%,.2f", avgPrice));
              } else {
                  this.avgPriceValue.setText(String.format("%,.0f", avgPrice));
              }

              // Each profit figure is coloured by its own sign: above zero green, below zero red,
              // exactly zero the plain text colour; light mode uses the darker palette shades
              // instead of pure green and red.
              if (unrealizedProfit != null) {
                  this.projPnlValue.setText(String.format("%,.2f", unrealizedProfit.getUnrealizedProfit()));
                  this.realizedPnlValue.setText(String.format("%,.2f", unrealizedProfit.getRealizedProfit()));
                  this.totalPnlValue.setText(String.format("%,.2f", unrealizedProfit.getTotalProfit()));
                  if (this.theme.isLightMode()) {
                      if (unrealizedProfit.getUnrealizedProfit() > 0.0F) {
                          this.projPnlValue.setForeground(ThemePalette.darkGreen);
                      } else if (unrealizedProfit.getUnrealizedProfit() < 0.0F) {
                          this.projPnlValue.setForeground(ThemePalette.darkRed);
                      } else {
                          this.projPnlValue.setForeground(Color.black);
                      }

                      if (unrealizedProfit.getRealizedProfit() > 0.0F) {
                          this.realizedPnlValue.setForeground(ThemePalette.darkGreen);
                      } else if (unrealizedProfit.getRealizedProfit() < 0.0F) {
                          this.realizedPnlValue.setForeground(ThemePalette.darkRed);
                      } else {
                          this.realizedPnlValue.setForeground(Color.black);
                      }

                      if (unrealizedProfit.getTotalProfit() > 0.0F) {
                          this.totalPnlValue.setForeground(ThemePalette.darkGreen);
                      } else if (unrealizedProfit.getTotalProfit() < 0.0F) {
                          this.totalPnlValue.setForeground(ThemePalette.darkRed);
                      } else {
                          this.totalPnlValue.setForeground(Color.black);
                      }
                  } else {
                      if (unrealizedProfit.getUnrealizedProfit() > 0.0F) {
                          this.projPnlValue.setForeground(Color.green);
                      } else if (unrealizedProfit.getUnrealizedProfit() < 0.0F) {
                          this.projPnlValue.setForeground(Color.red);
                      } else {
                          this.projPnlValue.setForeground(Color.white);
                      }

                      if (unrealizedProfit.getRealizedProfit() > 0.0F) {
                          this.realizedPnlValue.setForeground(Color.green);
                      } else if (unrealizedProfit.getRealizedProfit() < 0.0F) {
                          this.realizedPnlValue.setForeground(Color.red);
                      } else {
                          this.realizedPnlValue.setForeground(Color.white);
                      }

                      if (unrealizedProfit.getTotalProfit() > 0.0F) {
                          this.totalPnlValue.setForeground(Color.green);
                      } else if (unrealizedProfit.getTotalProfit() < 0.0F) {
                          this.totalPnlValue.setForeground(Color.red);
                      } else {
                          this.totalPnlValue.setForeground(Color.white);
                      }
                  }
              } else {
                  // With no aggregate the three profit labels show zero in the plain text colour
                  // of the current theme.
                  this.projPnlValue.setText("0,00");
                  this.realizedPnlValue.setText("0,00");
                  this.totalPnlValue.setText("0,00");
                  if (this.theme.isLightMode()) {
                      this.projPnlValue.setForeground(Color.black);
                      this.realizedPnlValue.setForeground(Color.black);
                      this.totalPnlValue.setForeground(Color.black);
                  } else {
                      this.projPnlValue.setForeground(Color.white);
                      this.realizedPnlValue.setForeground(Color.white);
                      this.totalPnlValue.setForeground(Color.white);
                  }
              }

              // shrink the value labels to the widest text, up to 55 pixels
              int avgPriceWidth = UiUtils.stringWidth(this.avgPriceValue.getText(), this.avgPriceValue.getFont());
              int unrealizedWidth = UiUtils.stringWidth(this.projPnlValue.getText(), this.projPnlValue.getFont());
              int realizedWidth = UiUtils.stringWidth(this.realizedPnlValue.getText(), this.realizedPnlValue.getFont());
              int totalWidth = UiUtils.stringWidth(this.totalPnlValue.getText(), this.totalPnlValue.getFont());
              // The widest of the four texts sets one shared width, capped at 55: widths 30, 42,
              // 38 and 40 give all four labels 42; any text over 55 pixels makes all four 55.
              int maxBaseWidth = Math.max(Math.max(avgPriceWidth, unrealizedWidth), Math.max(realizedWidth, totalWidth));
              this.avgPriceValue.setBounds(62, 58, Math.min(maxBaseWidth, 55), 14);
              this.projPnlValue.setBounds(62, 77, Math.min(maxBaseWidth, 55), 14);
              this.realizedPnlValue.setBounds(62, 96, Math.min(maxBaseWidth, 55), 14);
              this.totalPnlValue.setBounds(62, 115, Math.min(maxBaseWidth, 55), 14);
              // Returning here keeps a timer event from falling through to the button checks.
              return;
          }

          // The configure action needs a selected tradable rule; the task is queued with
          // invokeLater so it runs on the event thread after this handler returns.
          if (eventTarget.equals(this.configButton)) {
              if (this.selectedPosition == null) {
                  UiUtils.showWarning(this.parentWindow, "\u00c9 necess\u00e1rio selecionar um ativo negoci\u00e1vel.");
                  return;
              }
              SwingUtilities.invokeLater(new ConfigureTicketTask(this));
              return;
          }

          // Only the order buttons remain past this point; events from other sources are dropped.
          if (!(eventTarget instanceof GradientButton)) {
              return;
          }

          // The checks below run in order and stop at the first failure with a warning: asset
          // chosen, tradable kind, real-time access, quantity present, quantity positive, then lot
          // rules.
          if (this.selectedAsset == null) {
              UiUtils.showWarning(this.parentWindow, "\u00c9 necess\u00e1rio selecionar o ativo.");
              return;
          }

          if (this.selectedAsset.kind == 4 || this.selectedAsset.kind == 6) {
              UiUtils.showWarning(this.parentWindow, "Este ativo n\u00e3o \u00e9 negoci\u00e1vel.");
              return;
          }

          // Only access levels 1 and 3 let an order go on; every other level is refused.
          int access = AppController.getAccessLevel(this.selectedAsset);
          if (access != 1 && access != 3) {
              UiUtils.showWarning(this.parentWindow, "Para negociar este ativo \u00e9 necess\u00e1rio ter acesso em tempo real.");
              return;
          }

          // An empty field is caught here before readInt is called, so the user sees a specific
          // message and focus returns to the field.
          if (this.quantityField.getText().length() == 0) {
              UiUtils.showWarning(this.parentWindow, "\u00c9 necess\u00e1rio especificar a quantidade.");
              this.quantityField.requestFocus();
              return;
          }

          if (UiUtils.readInt(this.quantityField) <= 0) {
              UiUtils.showWarning(this.parentWindow, "A quantidade deve ser maior que 0 (zero).");
              this.quantityField.requestFocus();
              return;
          }

          int orderSide;
          double priceWindow;
          // Kind 8 assets are checked against the lot of a related asset instead of their own;
          // every other kind needs a multiple of its own lot, so with lot 100 a quantity of 250 is
          // refused and 300 passes.
          if (this.selectedAsset.kind == 8) {
              // the spot asset's symbol is this symbol without its last character
              String symbol = this.selectedAsset.code;
              Asset derivative = AssetCatalog.getItem(symbol.substring(0, symbol.length() - 1));
              // With a related lot of 100, quantities 1 through 99 pass and 100 or more are
              // refused; if no related asset is found the quantity passes unchecked.
              if (derivative != null && UiUtils.readInt(this.quantityField) >= derivative.getLotSize()) {
                  UiUtils.showWarning(this.parentWindow, "A quantidade n\u00e3o pode ser maior ou igual que o lote padr\u00e3o do mercado a vista.");
                  this.quantityField.requestFocus();
                  return;
              }
          } else if (UiUtils.readInt(this.quantityField) % this.selectedAsset.getLotSize() != 0) {
              UiUtils.showWarning(this.parentWindow, "A quantidade deve ser m\u00faltipla do lote padr\u00e3o.");
              this.quantityField.requestFocus();
              return;
          }

          Order newOrder = new Order();
          newOrder.symbol = this.selectedAsset.code;
          // The order quantity is read as a float from the same field that was just checked as an
          // int; zero and reverse replace it below.
          newOrder.quantity = UiUtils.readFloat(this.quantityField);
          // The quote is fetched again by the asset code, not reused from a timer tick, so prices
          // reflect the latest cache entry.
          quote = HistoryCache.getInstrument(this.selectedAsset.code);
          // Without a cached quote or a selected rule no branch runs and nothing is submitted, and
          // no warning is shown.
          if (quote != null && this.selectedPosition != null) {
              if (eventTarget.equals(this.buyMarketButton)) {
                  // A market buy starts from bestAsk (the Ask column), raises it by ratio percent
                  // and truncates to a whole number of ticks, so rounding moves the price down.
                  // Example: ask 20.00, ratio 1, tick 0.5 gives 20.20, 40 whole ticks, price
                  // 20.00.
                  float bestPrice = quote.bestAsk;
                  priceWindow = this.selectedAsset.getTickSize();
                  if (bestPrice == 0.0F) {
                      UiUtils.showWarning(this.parentWindow, "Nenhuma oferta de venda dispon\u00edvel.");
                      return;
                  }

                  // offset by the configured percentage and round down to the tick size; a price
                  // on a tick may divide to just under its count in float, so 0.01 of a tick is
                  // added first
                  float adjustedPrice = bestPrice + bestPrice / 100.0F * this.selectedPosition.ratio;
                  int tickMultiplier = (int)(adjustedPrice / priceWindow + 1.0e-2d);
                  float finalPrice = (float)((double)tickMultiplier * priceWindow);
                  orderSide = 1;
                  newOrder.side = orderSide;
                  newOrder.price = finalPrice;
              } else if (eventTarget.equals(this.buyBidButton)) {
                  // Limit buttons use the chosen book price as it is, with no ratio offset and no
                  // tick rounding, and refuse a zero price: buy* buttons set side 1 and sell*
                  // buttons side 2.
                  if (quote.bestBid == 0.0F) {
                      UiUtils.showWarning(this.parentWindow, "Nenhuma oferta de compra dispon\u00edvel.");
                      return;
                  }

                  orderSide = 1;
                  newOrder.side = orderSide;
                  newOrder.price = quote.bestBid;
              } else if (eventTarget.equals(this.buyAskButton)) {
                  if (quote.bestAsk == 0.0F) {
                      UiUtils.showWarning(this.parentWindow, "Nenhuma oferta de venda dispon\u00edvel.");
                      return;
                  }

                  orderSide = 1;
                  newOrder.side = orderSide;
                  newOrder.price = quote.bestAsk;
              } else if (eventTarget.equals(this.sellMarketButton)) {
                  // Market sell reads bestBid and refuses it when zero, before any price
                  // arithmetic.
                  float bestPrice = quote.bestBid;
                  priceWindow = this.selectedAsset.getTickSize();
                  if (bestPrice == 0.0F) {
                      UiUtils.showWarning(this.parentWindow, "Nenhuma oferta de compra dispon\u00edvel.");
                      return;
                  }

                  // A market sell starts from bestBid (the Bid column), lowers it by ratio
                  // percent and truncates to whole ticks, so rounding pushes the price further
                  // down. Example: bid 20.00, ratio 1, tick 0.5 gives 19.80, 39 whole ticks, price
                  // 19.50.
                  float adjustedPrice = bestPrice - bestPrice / 100.0F * this.selectedPosition.ratio;
                  int tickMultiplier = (int)(adjustedPrice / priceWindow + 1.0e-2d);
                  float finalPrice = (float)((double)tickMultiplier * priceWindow);
                  orderSide = 2;
                  newOrder.side = orderSide;
                  newOrder.price = finalPrice;
              } else if (eventTarget.equals(this.sellBidButton)) {
                  if (quote.bestBid == 0.0F) {
                      UiUtils.showWarning(this.parentWindow, "Nenhuma oferta de compra dispon\u00edvel.");
                      return;
                  }

                  orderSide = 2;
                  newOrder.side = orderSide;
                  newOrder.price = quote.bestBid;
              } else if (eventTarget.equals(this.sellAskButton)) {
                  if (quote.bestAsk == 0.0F) {
                      UiUtils.showWarning(this.parentWindow, "Nenhuma oferta de venda dispon\u00edvel.");
                      return;
                  }

                  orderSide = 2;
                  newOrder.side = orderSide;
                  newOrder.price = quote.bestAsk;
              } else if (eventTarget.equals(this.zeroButton) || eventTarget.equals(this.reverseButton)) {
                  // The position is read by asset code, and the intraday flag picks the buy or
                  // sell fields of the position, as the timer does for display.
                  orderSide = 0;
                  float qty = 0.0F;
                  position = MarketState.getPosition(this.selectedAsset.code);
                  if (position != null) {
                      if (this.selectedPosition.intraday) {
                          orderSide = position.getBuySide();
                          qty = Math.abs(position.buyQuantity);
                      } else {
                          orderSide = position.getSellSide();
                          qty = Math.abs(position.sellQuantity);
                      }
                  }

                  // A quantity of zero, or a missing position, stops both buttons with a message
                  // that depends on which one was pressed.
                  if (!(qty > 0.0F)) {
                      if (eventTarget.equals(this.zeroButton)) {
                          UiUtils.showWarning(this.parentWindow, "Posi\u00e7\u00e3o do ativo j\u00e1 est\u00e1 zerada.");
                          return;
                      } else {
                          UiUtils.showWarning(this.parentWindow, "Nenhuma posi\u00e7\u00e3o a ser invertida.");
                          return;
                      }
                  } else {
                      // The opposite side's book price is offset by ratio percent away from the
                      // book, like the market buttons, then truncated to whole ticks below.
                      float adjustedPrice = 0.0F;
                      double baseSide = this.selectedAsset.getTickSize();
                      // trade against the current position's side
                      if (orderSide == 1) {
                          orderSide = 2;
                          newOrder.side = orderSide;
                          if (quote.bestBid == 0.0F) {
                              UiUtils.showWarning(this.parentWindow, "Nenhuma oferta de compra dispon\u00edvel.");
                              return;
                          }

                          // Side 1 becomes a sell priced from bestBid; for bid 10.00 and ratio 2
                          // the price before rounding is 9.80.
                          adjustedPrice = quote.bestBid - quote.bestBid / 100.0F * this.selectedPosition.ratio;
                      } else if (orderSide == 2) {
                          orderSide = 1;
                          newOrder.side = orderSide;
                          if (quote.bestAsk == 0.0F) {
                              UiUtils.showWarning(this.parentWindow, "Nenhuma oferta de venda dispon\u00edvel.");
                              return;
                          }

                          adjustedPrice = quote.bestAsk + quote.bestAsk / 100.0F * this.selectedPosition.ratio;
                      }

                      // Price and quantity are set only when a side of 1 or 2 produced a nonzero
                      // price.
                      if (adjustedPrice != 0.0F) {
                          // Same tick truncation as the market buttons: 9.80 with tick 0.05 gives
                          // 196.01 after the 0.01 nudge, truncated to 196 ticks, price 9.80.
                          float finalPrice = (float)((double)((int)((double)adjustedPrice / baseSide + 1.0e-2d)) * baseSide);
                          if (eventTarget.equals(this.zeroButton)) {
                              // Zero sends the open quantity and reverse twice it: an open 300
                              // gives 300 for zero and 600 for reverse.
                              newOrder.quantity = qty;
                          } else {
                              newOrder.quantity = qty * 2.0F;
                          }

                          newOrder.price = finalPrice;
                      }
                  }
              }

              // The rule goes along with the order, and focus moves back to the panel after
              // submission.
              this.router.submitOrder(newOrder, this.selectedPosition);
              this.requestFocus();
              return;
          }

      } catch (Exception e) {
          // Any exception in the handler ends it silently, with no warning or log, whether during
          // a refresh tick or an order.
          return;
      }
  }

  /**
   * Turns spinner clicks into one-lot steps on the quantity field and, when a rule is selected,
   * stores and persists the result.
   */
  @Override
  public final void stateChanged(ChangeEvent event) {
      try {
          Object eventTarget = event.getSource();
          if (!eventTarget.equals(this.quantitySpinner)) {
              return;
          }

           // For a missing or untradable asset no stepping happens and the field is reset to "0"
           // at the end of the method.
           if (this.selectedAsset != null && this.selectedAsset.kind != 4 && this.selectedAsset.kind != 6) {
               float quantity = 0.0F;
               float lotSize = this.selectedAsset.getLotSize();

               float newQuantity;
               int spinnerValue;
               try {
                   // snap the typed quantity to the lot size, then step one lot up or down
                   try {
                       // Commas become periods so text typed with a comma decimal still parses;
                       // unparsable text leaves quantity 0, so one upward click gives exactly one
                       // lot.
                       quantity = Float.parseFloat(this.quantityField.getText().replace(",", "."));
                       // Rounds down to a whole lot before stepping: with lot 100, typed 250
                       // becomes 200, so up gives 300 and down gives 100.
                       quantity = quantity - (float)((long)quantity % (long)lotSize);
                   } catch (Exception ignored) {
                   }

                   spinnerValue = ((Integer)this.quantitySpinner.getValue()).intValue();
                   // Only the direction matters: any rise over the last value adds one lot, and an
                   // equal or lower value removes one.
                   if (spinnerValue > this.lastSpinnerValue) {
                       newQuantity = quantity + lotSize;
                   } else {
                       newQuantity = quantity - lotSize;
                   }

                   // Stepping down from below one lot clamps at zero: typed 30 with lot 100
                   // becomes 0, minus 100, then 0.
                   if (newQuantity < 0.0F) {
                       newQuantity = 0.0F;
                   }

                   // Saved before the rule check, so the next click compares correctly even when
                   // no rule is selected.
                   this.lastSpinnerValue = spinnerValue;
                   // Written with no decimals and no grouping, so Integer.parseInt below can read
                   // it back.
                   this.quantityField.setText(String.format("%.0f", newQuantity));
                   if (this.selectedPosition == null) {
                       return;
                   }

                   // The stepped quantity is stored in the rule's quantity field and persisted.
                   // setSelectedPosition later shows this value back in the field.
                   this.selectedPosition.quantity = Integer.parseInt(this.quantityField.getText());
                   AppController.persistRule(this.selectedPosition);
                   return;
               } catch (Exception e) {
                   return;
               }
           }

           // Also runs when no asset is selected, so the spinner cannot build a quantity for
           // nothing.
           this.quantityField.setText("0");
       } catch (Exception e) {
           return;
       }
   }

  /**
   * No work on key press or key typed; only key release stores the quantity.
   */
  @Override
  public final void keyTyped(KeyEvent event) {
  }

  @Override
  public final void keyPressed(KeyEvent event) {
  }

  /**
   * Stores the field's number into the selected rule after every key release, so edits survive a
   * later setSelectedPosition.
   */
  @Override
  public final void keyReleased(KeyEvent event) {
      try {
          if (this.selectedAsset != null && this.selectedAsset.kind != 4 && this.selectedAsset.kind != 6) {
              if (this.selectedPosition != null) {
                  // Empty or non-numeric text makes parseInt throw, the catch below swallows it,
                  // and the rule keeps its previous quantity.
                  this.selectedPosition.quantity = Integer.parseInt(this.quantityField.getText());
                  AppController.persistRule(this.selectedPosition);
              }

              return;
          }

          // With no asset or an untradable one, any typed text is replaced by "0".
          this.quantityField.setText("0");
      } catch (Exception e) {
          return;
      }
  }

  @Override
  public final void componentResized(ComponentEvent event) {
      // Centres the 90-pixel config button and keeps it at least 400 pixels down: width 140 and
      // height 450 place it at x 25, y 418; height 300 keeps y at 400.
      this.configButton.setBounds((this.getWidth() - 90) / 2, Math.max(400, this.getHeight() - 32), 90, 24);
  }

  @Override
  public final void componentHidden(ComponentEvent event) {
  }

  @Override
  public final void componentMoved(ComponentEvent event) {
  }

  @Override
  public final void componentShown(ComponentEvent event) {
  }
}
