/*
 * Builds a fixed-layout Swing ticket that enters or edits one order, checks the input and hands
 * the result to the controller. The constructor places every component, then either fills the
 * fields from the given order, locking side, type and validity, or shows the fields of the default
 * type; stateChanged then tints the form by side. The type combo drives showType, which hides
 * unused fields, and send checks only the visible ones. The dialog listens for its own keys,
 * buttons, combo, tabs and asset label, so actionPerformed dispatches on event source and command.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Buy/sell ticket. Tab 0 buys (side 1) and tab 1 sells (side 2). Types: 0 "Limitada" (kind 1,
 * price), 1 "Start" and 2 "Stop" (kind 2, trigger code 'S' or 'L', trigger in triggerPrice and
 * limit in avgPrice), 3 "Stop duplo" (kind 2, code 'G', plus the second trigger in stopPrice and
 * its limit in limitPrice). Validity 0 is the day, 1 until cancelled. A new ticket is sent through
 * AppController.sendOrder (ORDSND); opened with an order, the ticket shows it and sends its
 * changed price and quantity through AppController.modifyOrder.
 */
final class OrderEntryDialog extends AutoSizeDialog implements ActionListener, ChangeListener, MouseListener {

	/**
	 * Bottom colour of the gradient on the buy tab; sellColor is used on the sell tab.
	 */
	private Color buyColor = new Color(255, 225, 40);
	private Color sellColor = new Color(72, 183, 72);

	JTextField quantityField, priceField, triggerPriceField, limitPriceField, stopTriggerField, stopLimitField;
	JButton sendButton, clearButton;
	JComboBox orderTypeCombo, validityCombo;
	/** Set by a caller before setVisible(true): the quantity field then takes the focus. */
	boolean focusRequested = false;

	/**
	 * Receives sendOrder and modifyOrder, and supplies the asset-type flags passed to AssetDialog.
	 */
	private AppController controller;
	/**
	 * The order being edited, or null for a new ticket; it decides labels, title, the clear action
	 * and which controller call send makes.
	 */
	private Order order;
	/**
	 * Null until chosen in AssetDialog, passed to fillFromAsset or looked up for the edited order;
	 * send stops while it is null.
	 */
	private Asset asset = null;
	/**
	 * One filter object shared by every AssetDialog opened from this ticket.
	 */
	private EntryFilter assetSearchOptions = new EntryFilter();
	private JTabbedPane sideTabs;
	private GradientPanel formPanel;
	private HoverLabel assetLabel;
	private JLabel priceLabel, triggerLabel, limitLabel, stopTriggerLabel, stopLimitLabel;

	OrderEntryDialog(Order order, AppController controller) {
		super(AppController.getWindow());
		this.order = order;
		this.controller = controller;
		setLayout(null);
		setSize(300, 290);
		setResizable(false);
		// ESC and ENTER reach actionPerformed with the root pane as source and these strings as
		// commands, whichever field has the focus.
		getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		sideTabs = new JTabbedPane();
		sideTabs.addTab("Compra", new JPanel());
		sideTabs.addTab("Venda", new JPanel());
		// The layout is null throughout, so each component is placed by setBounds; the tabs are
		// only a 24-pixel strip, and formPanel sits below them.
		sideTabs.setBounds(0, 0, 294, 24);
		sideTabs.addChangeListener(this);

		formPanel = new GradientPanel(this);
		formPanel.setLayout(null);
		formPanel.setBounds(0, 24, 294, 238);

		assetLabel = new HoverLabel("Clique aqui para selecionar o ativo", Color.black, Color.blue);
		assetLabel.setToolTipText("Selecionar ativo");
		assetLabel.addMouseListener(this);
		assetLabel.setBounds(10, 8, 270, 16);

		JLabel typeLabel = new JLabel("Tipo");
		orderTypeCombo = new JComboBox();
		orderTypeCombo.addItem("Limitada");
		orderTypeCombo.addItem("Start");
		orderTypeCombo.addItem("Stop");
		orderTypeCombo.addItem("Stop duplo");
		orderTypeCombo.addActionListener(this);
		JLabel validityLabel = new JLabel("Validade");
		validityCombo = new JComboBox();
		validityCombo.addItem("Hoje");
		validityCombo.addItem("Até cancelar");
		JLabel quantityLabel = new JLabel("Qtde.");
		quantityField = new JTextField();
		quantityField.addKeyListener(new TextInputFilter(11, false));
		priceLabel = new JLabel("Preço");
		priceField = new JTextField();
		priceField.addKeyListener(new TextInputFilter(8, true));
		triggerLabel = new JLabel("Disparo");
		triggerPriceField = new JTextField();
		triggerPriceField.addKeyListener(new TextInputFilter(8, true));
		limitLabel = new JLabel("Limite");
		limitPriceField = new JTextField();
		limitPriceField.addKeyListener(new TextInputFilter(8, true));
		stopTriggerLabel = new JLabel("Disparo (2)");
		stopTriggerField = new JTextField();
		stopTriggerField.addKeyListener(new TextInputFilter(8, true));
		stopLimitLabel = new JLabel("Limite (2)");
		stopLimitField = new JTextField();
		stopLimitField.addKeyListener(new TextInputFilter(8, true));
		// Enviar and Limpar for a new order, Alterar and Restaurar when editing.
		sendButton = new JButton(order == null ? "Enviar" : "Alterar");
		sendButton.addActionListener(this);
		clearButton = new JButton(order == null ? "Limpar" : "Restaurar");
		clearButton.addActionListener(this);

		typeLabel.setBounds(10, 32, 130, 14);
		orderTypeCombo.setBounds(10, 47, 130, 20);
		validityLabel.setBounds(152, 32, 130, 14);
		validityCombo.setBounds(152, 47, 130, 20);
		quantityLabel.setBounds(10, 75, 130, 14);
		quantityField.setBounds(10, 90, 130, 20);
		priceLabel.setBounds(152, 75, 130, 14);
		priceField.setBounds(152, 90, 130, 20);
		triggerLabel.setBounds(10, 118, 130, 14);
		triggerPriceField.setBounds(10, 133, 130, 20);
		limitLabel.setBounds(152, 118, 130, 14);
		limitPriceField.setBounds(152, 133, 130, 20);
		stopTriggerLabel.setBounds(10, 161, 130, 14);
		stopTriggerField.setBounds(10, 176, 130, 20);
		stopLimitLabel.setBounds(152, 161, 130, 14);
		stopLimitField.setBounds(152, 176, 130, 20);
		clearButton.setBounds(10, 206, 130, 24);
		sendButton.setBounds(152, 206, 130, 24);

		formPanel.add(assetLabel);
		formPanel.add(typeLabel);
		formPanel.add(orderTypeCombo);
		formPanel.add(validityLabel);
		formPanel.add(validityCombo);
		formPanel.add(quantityLabel);
		formPanel.add(quantityField);
		formPanel.add(priceLabel);
		formPanel.add(priceField);
		formPanel.add(triggerLabel);
		formPanel.add(triggerPriceField);
		formPanel.add(limitLabel);
		formPanel.add(limitPriceField);
		formPanel.add(stopTriggerLabel);
		formPanel.add(stopTriggerField);
		formPanel.add(stopLimitLabel);
		formPanel.add(stopLimitField);
		formPanel.add(clearButton);
		formPanel.add(sendButton);
		add(sideTabs);
		add(formPanel);
		// The tab order comes from FormFocusPolicy rather than from the add order.
		setFocusTraversalPolicy(new FormFocusPolicy(this));

		Rectangle bounds = getBounds();
		Dimension screenSize = getToolkit().getScreenSize();
		// Centres the window: on a 1920 × 1080 screen a 300 × 290 dialog goes to (810, 395).
		setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
		// Runs after every component is added, so each one gets the fonts.
		UiUtils.applyFonts((Container) this);
		// Editing fills the fields and calls showType itself; a new ticket only needs showType for
		// the default type 0.
		if (order != null)
			showOrder();
		else
			showType();
		// Called directly to set the side colour and title once; stateChanged ignores its
		// argument.
		stateChanged(null);
	}

	/**
	 * Fills the ticket for an asset: the quantity and the price go to the fields of the selected
	 * type.
	 */
	final void fillFromAsset(Asset asset, float quantity, float price) {
		// A null asset keeps the current one, so the call can set only quantity and price.
		if (asset != null) {
			this.asset = asset;
			assetLabel.setText(asset.toString());
		}
		// The quantity has no decimals and the price two, so 100 and 12.5 become "100" and
		// "12.50".
		quantityField.setText(String.format("%1.0f", quantity));
		if (orderTypeCombo.getSelectedIndex() == 0) {
			priceField.setText(String.format("%1.2f", price));
		} else {
			// Types 1 to 3 put the price in both trigger and limit; the second pair of Stop duplo
			// is left untouched.
			triggerPriceField.setText(String.format("%1.2f", price));
			limitPriceField.setText(String.format("%1.2f", price));
		}
	}

	/** Tab 0 is the buy side and tab 1 the sell side. */
	final void setTabIndex(int index) {
		sideTabs.setSelectedIndex(index);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Runs after super.setVisible so the field can take the focus; the flag is reset, so the
		// request happens once.
		if (visible && focusRequested) {
			focusRequested = false;
			quantityField.requestFocus();
			quantityField.selectAll();
		}
	}

	/** Shows the fields the selected type uses. */
	private void showType() {
		int type = orderTypeCombo.getSelectedIndex();
		priceLabel.setVisible(type == 0);
		priceField.setVisible(type == 0);
		triggerLabel.setVisible(type > 0);
		triggerPriceField.setVisible(type > 0);
		limitLabel.setVisible(type > 0);
		limitPriceField.setVisible(type > 0);
		stopTriggerLabel.setVisible(type == 3);
		stopTriggerField.setVisible(type == 3);
		stopLimitLabel.setVisible(type == 3);
		stopLimitField.setVisible(type == 3);
	}

	/** Puts the order given to the constructor into the fields; type, validity and side stay fixed. */
	private void showOrder() {
		setTitle(String.format("Ordem: %s", order.symbol));
		asset = AssetCatalog.getItem(order.symbol);
		assetLabel.setText(asset != null ? asset.toString() : order.symbol);
		// Removing the listener keeps the asset of an existing order from being changed.
		assetLabel.removeMouseListener(this);
		// Side 2 selects the sell tab, and any other side the buy tab.
		sideTabs.setSelectedIndex(order.side == 2 ? 1 : 0);
		sideTabs.setEnabled(false);
		int type = 0;
		if (order.kind == 2)
			type = order.triggerCode == 83 ? 1 : order.triggerCode == 71 ? 3 : 2;
		orderTypeCombo.setSelectedIndex(type);
		orderTypeCombo.setEnabled(false);
		// Only validity 1 selects until cancelled; any other value shows as the day.
		validityCombo.setSelectedIndex(order.validity == 1 ? 1 : 0);
		validityCombo.setEnabled(false);
		quantityField.setText(String.format("%1.0f", order.quantity));
		// Every price field is filled, hidden ones too; showType then shows only those of the
		// type.
		priceField.setText(String.format("%1.2f", order.price));
		triggerPriceField.setText(String.format("%1.2f", order.triggerPrice));
		limitPriceField.setText(String.format("%1.2f", order.avgPrice));
		stopTriggerField.setText(String.format("%1.2f", order.stopPrice));
		stopLimitField.setText(String.format("%1.2f", order.limitPrice));
		showType();
	}

	private boolean checkPrice(JTextField field) {
		// Hidden fields pass, so only the prices of the type are checked; empty or unreadable text
		// counts as 0 and fails.
		if (field.isVisible() && UiUtils.readFloatOr(field, 0.0F) <= 0.0F) {
			UiUtils.showWarning(this, "É necessário especificar o preço.");
			field.requestFocus();
			return false;
		}
		return true;
	}

	private void send() {
		// Checks run as asset, quantity, lot, then prices; each failure warns and returns before
		// anything is built.
		if (asset == null) {
			UiUtils.showWarning(this, "É necessário selecionar o ativo.");
			return;
		}
		// Unreadable text gives 0, which fails the check below.
		int quantity = UiUtils.readIntOr(quantityField, 0);
		if (quantity <= 0) {
			UiUtils.showWarning(this, "É necessário especificar a quantidade.");
			quantityField.requestFocus();
			return;
		}
		// Skipped for asset kind 8 and when the lot size is not above zero; with a lot of 100, 150
		// leaves 50 and is refused, while 300 passes.
		if (asset.kind != 8 && asset.getLotSize() > 0 && quantity % asset.getLotSize() != 0) {
			UiUtils.showWarning(this, "A quantidade deve ser múltipla do lote padrão.");
			quantityField.requestFocus();
			return;
		}
		// Checked in screen order; the first failing visible field gets the focus and stops the
		// send.
		if (!checkPrice(priceField) || !checkPrice(triggerPriceField) || !checkPrice(limitPriceField)
				|| !checkPrice(stopTriggerField) || !checkPrice(stopLimitField))
			return;
		// Editing starts from order.copy(), so fields set nowhere below come from the order shown;
		// a new ticket starts from new Order().
		Order newOrder = order != null ? order.copy() : new Order();
		int type = orderTypeCombo.getSelectedIndex();
		newOrder.symbol = asset.code;
		// Tab 0 gives side 1 and tab 1 side 2, the values showOrder reads back.
		newOrder.side = sideTabs.getSelectedIndex() + 1;
		newOrder.quantity = quantity;
		newOrder.validity = validityCombo.getSelectedIndex();
		// Only a new order gets the current time as expiry date; an edited order keeps its own.
		if (order == null)
			newOrder.expiryDate = Calendar.getInstance();
		newOrder.kind = type == 0 ? 1 : 2;
		if (type == 0) {
			newOrder.price = UiUtils.readFloatOr(priceField, 0.0F);
		} else {
			// Type 1 gets 83, type 2 gets 76 and type 3 gets 71, the codes showOrder maps back to
			// types.
			newOrder.triggerCode = type == 1 ? 83 : type == 2 ? 76 : 71;
			newOrder.triggerPrice = UiUtils.readFloatOr(triggerPriceField, 0.0F);
			newOrder.avgPrice = UiUtils.readFloatOr(limitPriceField, 0.0F);
			// price repeats the trigger, so the confirmation text below shows the trigger for
			// these types.
			newOrder.price = newOrder.triggerPrice;
			if (type == 3) {
				newOrder.stopPrice = UiUtils.readFloatOr(stopTriggerField, 0.0F);
				newOrder.limitPrice = UiUtils.readFloatOr(stopLimitField, 0.0F);
			}
		}
		// The account option "Exibir mensagem de confirmação no envio de ordens".
		Object[] options = { "Sim", "Não" };
		// Asked only when confirmation is on; any answer but index 0, closing the dialog included,
		// cancels the send.
		if (MarketState.isConfirmOrders() && JOptionPane.showOptionDialog(this,
				String.format("%s %,d %s a %,.2f?", newOrder.side == 1 ? "Comprar" : "Vender", quantity, asset.code, newOrder.price),
				"Confirmação", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) != 0)
			return;
		// An edit closes the ticket after modifyOrder, while a new order leaves it open with its
		// fields for another send.
		if (order != null) {
			controller.modifyOrder(newOrder);
			setVisible(false);
		} else {
			controller.sendOrder(newOrder);
		}
	}

	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		String command = event.getActionCommand();
		// ESC only hides the ticket; nothing is sent.
		if (source.equals(getRootPane()) && command.equals("ESC")) {
			setVisible(false);
		} else if (source.equals(sendButton) || (source.equals(getRootPane()) && command.equals("ENTER"))) {
			send();
		} else if (source.equals(clearButton)) {
			// Restaurar reloads the values of the order; Limpar clears the text fields but keeps
			// asset, side, type and validity.
			if (order != null) {
				showOrder();
			} else {
				quantityField.setText("");
				priceField.setText("");
				triggerPriceField.setText("");
				limitPriceField.setText("");
				stopTriggerField.setText("");
				stopLimitField.setText("");
			}
			quantityField.requestFocus();
		} else if (source.equals(orderTypeCombo)) {
			showType();
		}
	}

	/** The form takes the color of the side: yellow to buy, green to sell. */
	public final void stateChanged(ChangeEvent event) {
		// Tab 1 gives the sell colour, and any other index the buy colour.
		Color color = sideTabs.getSelectedIndex() == 1 ? sellColor : buyColor;
		formPanel.topColor = Color.white;
		formPanel.bottomColor = color;
		// Only a new ticket gets a side title; an edited one keeps the "Ordem: symbol" title from
		// showOrder.
		if (order == null)
			setTitle(sideTabs.getSelectedIndex() == 1 ? "Ordem de Venda" : "Ordem de Compra");
		formPanel.repaint();
	}

	public final void mouseClicked(MouseEvent event) {
		if (event.getSource().equals(assetLabel)) {
			// The asset is read from the dialog once setVisible(true) returns, and changes only
			// when result is true and an asset was chosen, so a cancel keeps the current one.
			AssetDialog dialog = new AssetDialog(this, asset, assetSearchOptions, controller.acceptsRegularAssets(), controller.acceptsType5Assets());
			dialog.setTitle("Selecionar ativo");
			dialog.setVisible(true);
			if (dialog.result && dialog.selectedAsset != null) {
				asset = dialog.selectedAsset;
				assetLabel.setText(asset.toString());
			}
		}
	}

	/**
	 * Only clicks are used; the other listener methods are empty.
	 */
	public final void mousePressed(MouseEvent event) {
	}

	public final void mouseReleased(MouseEvent event) {
	}

	public final void mouseEntered(MouseEvent event) {
	}

	public final void mouseExited(MouseEvent event) {
	}
}
