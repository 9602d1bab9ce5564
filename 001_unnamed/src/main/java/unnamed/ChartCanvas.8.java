package unnamed;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

final class ChartCanvas extends JPanel implements ActionListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener, Runnable, ChangeListener {
	private int panelHeight = 0;
	private int mouseY = 0;
	private static ChartCanvas instance = null;
	int state = 0;
	private long lastRepaintTime;
	boolean dragging = false;
	private boolean busy = false;
	private boolean showTime = false;
	private boolean loadingData = false;
	private boolean needsRefresh = false;
	private boolean animate = true;
	private boolean chartVisible = true;
	private boolean autoScroll = false;
	private boolean editing = false;
	JTextField inputField = null;
	private Font boldFont;
	private Font boldFont2;
	final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private Chart activeItem = null;
	ArrayList items = null;
	private ArrayList bars = null;
	ThemeColors theme;
	private Asset annotation = null;
	private ChartTool activeTool = null;
	private Order pendingOrder = null;
	private Order activeResize = null;
	private Order draggedOrderOrig = null;
	private boolean armedClip = false;
	private boolean armedSplit = false;
	private boolean armedPitch = false;
	private boolean clipActionDone = false;
	private boolean clickedOutside = false;
	Calendar calendar2 = null;
	private String label;
	private static boolean highlightEnabled = false;
	private int barOffset;
	boolean keyboardEnabled;
	private int keyCode;

	@Override
	public final void keyReleased(KeyEvent keyevent) {
		// Branches on the stored keyCode field, not on the code carried by the released event.
		if (keyCode == KeyEvent.VK_ENTER) {
			if (this.pendingOrder != null && !clipActionDone) {
				// Enter confirms the pending order by running the mouse-release handling with a
				// null event.
				mouseReleased(null);
				return;
			}
		} else if (keyCode == KeyEvent.VK_ESCAPE) {
			if (this.pendingOrder != null && !clipActionDone) {
				this.pendingOrder = null;
				repaint();
			}
			// Escape also cancels an in-progress resize or drag, clearing every armed flag and
			// restoring the default cursor.
			if (this.activeResize != null || this.draggedOrderOrig != null) {
				this.activeResize = null;
				this.draggedOrderOrig = null;
				armedClip = false;
				this.editing = false;
				this.armedSplit = false;
				this.armedPitch = false;
				this.setCursor(this.defaultCursor);
				this.repaint();
				return;
			}
		} else if (MarketState.isLoggedIn() && this.keyboardEnabled && this.activeItem != null && this.annotation != null && autoScroll) {
			int alertKind = AppController.getAccessLevel(this.annotation);
			// Only one pending order can exist at a time, so a new one starts only when
			// pendingOrder is null.
			if (annotation.kind != 4 && annotation.kind != 6 && (alertKind == 1 || alertKind == 3) && pendingOrder == null) {
				// Shift starts a buy order, Ctrl a sell order
				int side = 0;
				if (keyCode == 16) {
					side = 1;
				} else if (keyCode == 17) {
					side = 2;
				}
				if (side != 0) {
					String symbol = AssetCatalog.getDisplayName(annotation.code);
					TradeRule rule = AppController.findRule(symbol);
					StockQuote quote = HistoryCache.getInstrument(symbol);
					if (rule != null && quote != null) {
						pendingOrder = new Order();
						pendingOrder.side = side;
						pendingOrder.setStatus("0");
						pendingOrder.symbol = symbol;
						pendingOrder.quantity = rule.kind;
						pendingOrder.kind = 1;
						// A zero quantity from the rule falls back to the annotation's maximum
						// value.
						if (pendingOrder.quantity == 0.0F) {
							pendingOrder.quantity = annotation.getMaxValue();
						}
						// The plot band runs from originY+10 to originY+height-15, e.g. originY
						// 100 and height 200 give 110..285.
						int minY = (int) activeItem.originY + 10;
						int maxY = minY + (int) activeItem.height - 25;
						float price;
						// Price under the pointer when it is inside the plot, else the last traded price
						if (autoScroll && mouseY >= minY && mouseY <= maxY) {
							price = (float) activeItem.coordToValue(this.mouseY);
						} else {
							price = quote.lastPrice;
						}
						// Truncates the price down to a whole multiple of the code step, e.g.
						// 10.37 with step 0.05 gives (int)207.4 = 207, so 10.35.
						float price2 = (int) (price / annotation.getCodeNumber()) * annotation.getCodeNumber();
						// Checked before placeOrder, so a blocked order never gets a price and is
						// dropped.
						if (MarketState.isOrderBlocked(pendingOrder)) {
							pendingOrder = null;
							UiUtils.showWarning((Component) this, "Ordem bloqueada: preju\u00edzo m\u00e1ximo no dia foi atingido.");
							return;
						}
						placeOrder(quote, price2);
					}
				}
			}
		}
	}

	/**
	 * A null quote is looked up again by symbol; if it is still null the order stays kind 1 at the
	 * given price.
	 */
	private void placeOrder(StockQuote quote, float price) {
		if (quote == null) {
			quote = HistoryCache.getInstrument(pendingOrder.symbol);
		}
		pendingOrder.price = price;
		pendingOrder.kind = 1;
		if (quote != null) {
			// A buy above or a sell below the last price becomes a stop order
			if ((pendingOrder.side == 1 && price > quote.lastPrice)
					|| (pendingOrder.side == 2 && price < quote.lastPrice)) {
				pendingOrder.kind = 2;
				pendingOrder.triggerCode = 83;
				pendingOrder.avgPrice = price;
				if (pendingOrder.side == 1) {
					// The trigger sits one step times the multiplier beyond the price, e.g. a buy
					// at 10.35 with step 0.05 and multiplier 2 triggers at 10.45.
					pendingOrder.triggerPrice = price
							+ (annotation.getCodeNumber() * MarketState.getMultiplier(annotation));
				} else {
					pendingOrder.triggerPrice = price
							- (annotation.getCodeNumber() * MarketState.getMultiplier(annotation));
				}
				// The order price is then replaced by the trigger price.
				pendingOrder.price = pendingOrder.triggerPrice;
			}
		}
		this.repaint();
	}

	final void refresh() {
		updateLayout();
		// Zeroing lastRepaintTime marks the chart as not yet drawn since this layout change.
		lastRepaintTime = 0L;
		needsRefresh = false;
		// No repaint while dragging, busy or a tool is active, so a gesture in progress is not
		// redrawn under it.
		if (!dragging && !busy && activeTool == null) {
			repaint();
		}
	}

	@Override
	public final void requestFocus() {
		// While the input field exists, focus goes to it so that typing reaches the field.
		super.requestFocus();
		if (inputField != null) {
			this.inputField.requestFocus();
		}
	}

	@Override
	public final void paint(Graphics g) {
		try {
			Graphics2D graphics2d = (Graphics2D) g;
			graphics2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			graphics2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
			// A non-empty label replaces the whole chart.
			if (this.label != null && this.label.length() > 0) {
				int i = getWidth() - 1;
				graphics2d.setColor(this.theme.colorSlotE);
				graphics2d.fillRect(0, 0, i, this.panelHeight);
				graphics2d.setColor(this.theme.colorSlotC);
				graphics2d.drawLine(0, 0, 0, this.panelHeight);
				graphics2d.drawLine(i, 0, i, this.panelHeight);
				graphics2d.drawLine(0, this.panelHeight, i, this.panelHeight);
				graphics2d.setFont(this.boldFont);
				graphics2d.setColor(this.theme.colorSlotIUpper);
				graphics2d.drawString(this.label, 8, 16 + barOffset);
				return;
			}
			if (this.bars == null || this.loadingData || !this.animate || !this.chartVisible) {
				int width = (getWidth()) - 1;
				graphics2d.setColor(this.theme.colorSlotE);
				graphics2d.fillRect(0, 0, width, this.panelHeight);
				graphics2d.setColor(this.theme.colorSlotC);
				graphics2d.drawLine(0, 0, 0, this.panelHeight);
				graphics2d.drawLine(width, 0, width, this.panelHeight);
				graphics2d.drawLine(0, this.panelHeight, width, this.panelHeight);
				if (this.annotation != null) {
					graphics2d.setFont(this.boldFont);
					graphics2d.setColor(this.theme.colorSlotIUpper);
					graphics2d.drawString("Aguarde, carregando dados...", 8, 16 + barOffset);
				}
				return;
			}
			if (this.bars.size() > 0 && this.items != null && this.items.size() > 0) {
				this.paintLayer(graphics2d, 0);
				this.paintLayer(graphics2d, 1);
			} else {
				// paintChart runs before the background fill, so the fill and message paint over
				// its output.
				this.paintChart(graphics2d, -1);
				int j = (getWidth()) - 1;
				graphics2d.setColor(this.theme.colorSlotE);
				graphics2d.fillRect(0, 0, j, this.panelHeight);
				graphics2d.setColor(this.theme.colorSlotC);
				graphics2d.drawLine(0, 0, 0, this.panelHeight);
				graphics2d.drawLine(j, 0, j, this.panelHeight);
				graphics2d.drawLine(0, this.panelHeight, j, this.panelHeight);
				graphics2d.setFont(this.boldFont);
				graphics2d.setColor(this.theme.colorSlotIUpper);
				if (this.showTime && !ChartCanvas.highlightEnabled) {
					graphics2d.drawString("Os gr\u00e1ficos intraday est\u00e3o dispon\u00edveis apenas para Assinantes Tempo Real", 8, 16 + barOffset);
				} else {
					graphics2d.drawString("Nenhum dado dispon\u00edvel para exibi\u00e7\u00e3o do gr\u00e1fico", 8, 16 + barOffset);
				}
			}
			if (this.inputField != null) {
				this.paintChildren(graphics2d);
			}
			// Only full-chart and no-data paints record the time. The label, loading and exception
			// paths leave it unchanged.
			this.lastRepaintTime = System.currentTimeMillis();
			this.clickedOutside = false;
			return;
		} catch (Exception _ex) {
			return;
		}
	}

}
