package unnamed;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ChartCanvas
	extends JPanel
	implements
		ActionListener,
		AdjustmentListener,
		KeyListener,
		MouseListener,
		MouseMotionListener,
		MouseWheelListener,
		Runnable,
		ChangeListener
{
	private int barWidth = 8;
	private float zoom = 1.0F;
	private int anchorOffset = Integer.MIN_VALUE;
	private int visibleBarCount = 0;
	private int firstIndex = 0;
	private int dragStartIndex = 0;
	private int dragDeltaX = 0;
	private int hoverIndex2 = -1;
	private int bottomRowY = -1;
	private int panelHeight = 0;
	private int panelWidth = 0;
	private int plotWidth = 0;
	private int mouseX2 = 0;
	private int mouseY = 0;
	private int anchorX = 0;
	private int anchorY = 0;
	private int editOffsetX = 0;
	private int editOffsetY = 0;
	private int dragToIndex = -1;
	private int dragFromIndex = -1;
	int decimalPlaces = 2;
	/**
	 * These indices are static and shared by all canvases, and instance records which canvas set
	 * them last.
	 */
	private static int configSeriesIndex = -1;
	private static int closeChartIndex = -1;
	private static int maximizeChartIndex = -1;
	private static ChartCanvas instance = null;
	private float dragTopValue = -1.0F;
	private float dragBottomValue = -1.0F;
	private float baseValueA = 0.0F;
	private float baseValueB = 0.0F;
	private float dragBottomOrig = -1.0F;
	int hoverIndex3 = 0;
	private int rightMargin = 65;
	private long lastRepaintTime;
	private long lastUpdateTime;
	boolean dragging = false;
	boolean cursorLocked = false;
	private boolean busy = false;
	private boolean autoScroll2 = false;
	private boolean needsRefresh = false;
	boolean compact = false;
	boolean showOverlay = false;
	private boolean elementHovered = false;
	private boolean dividerHovered = false;
	private boolean drawingPending = false;
	private boolean draggingRegion = false;
	private boolean draggingLoop = false;
	private boolean draggingMarker = false;
	private boolean firstHandle = false;
	private boolean secondHandle = false;
	private boolean thirdHandle = false;
	private boolean closeHovered = false;
	private boolean configHovered = false;
	private boolean maximizeHovered = false;
	private boolean newWindowHovered = false;
	private boolean splitView = false;
	boolean showButtons = true;
	private boolean editing = false;
	JTextField inputField = null;
	private Font boldFont2;
	private Font labelFont2;
	private Font titleFont;
	private final Cursor handCursor = new Cursor (Cursor.HAND_CURSOR);
	private final Cursor moveCursor = new Cursor (Cursor.MOVE_CURSOR);
	private final Cursor northCursor = new Cursor (Cursor.N_RESIZE_CURSOR);
	private final Cursor eastResizeCursor = new Cursor (Cursor.E_RESIZE_CURSOR);
	private final Cursor crosshairCursor = new Cursor (Cursor.CROSSHAIR_CURSOR);
	final Cursor defaultCursor = new Cursor (Cursor.DEFAULT_CURSOR);
	private float[] barHeights = new float[20];
	private float[] barTops = new float[20];
	private float[] barWidths = new float[20];
	private int hitTrackIndex = 0;
	PriceSeries dataSource = null;
	private Chart activePanel = null;
	private Chart activeItem = null;
	ArrayList charts = null;
	private Asset asset = null;
	private JScrollBar scrollBar = null;
	TimeFrame viewMode = TimeFrame.Diario;
	FibonacciRetracement settings = new FibonacciRetracement();
	int toolMode = 27;
	private ArrayList sharedElements = null;
	private ChartElement selectedItem = null;
	private ChartElement cachedItem = null;
	private ChartElement activeNote = null;
	private Order pendingOrder = null;
	private Order hoveredOrder = null;
	private Order draggedOrderOrig = null;
	private boolean orderMoved = false;
	private boolean cancelOrderHovered = false;
	private boolean zeroPositionHovered = false;
	private boolean firstLegSelected = false;
	private boolean secondLegSelected = false;
	private boolean clipActionDone = false;
	private boolean ctrlDown = false;
	private boolean allowEdit = false;
	ArrayList changeListeners;
	private int barOffset;
	boolean tradingEnabled;
	/**
	 * Each listener receives its own event carrying value as the source. Nothing happens with no
	 * listeners.
	 */
	private void fireChange(Object value) {
		if (changeListeners == null || changeListeners.size() <= 0)
			return;
		for (int i = 0; i < changeListeners.size(); i++) {
			((ChangeListener) changeListeners.get(i)).stateChanged(new ChangeEvent(value));
		}
	}
	@Override
	public final void mouseMoved (MouseEvent event) {
		if (dragging) return;
		// A null event reruns the hover logic at the last stored position.
		if (event!=null) {
			mouseX2 = event.getX();
			mouseY = event.getY();
		}
		int side = 0;
		int hoverIndex = hoverIndex2;
		// In split view the right half reuses the same coordinates. For example, with panelWidth
		// 500, x 620 becomes 120 on side 1, restricted to the bottomRowY row.
		if (splitView && mouseX2 > panelWidth) {
			side = 1;
			mouseX2-=panelWidth;
			hoverIndex = bottomRowY;
		}
		editOffsetX = side;
		lastUpdateTime=System.currentTimeMillis();
		ArrayList items = null;
		if (dataSource != null)
			items = dataSource.getItems();
		// lastUpdateTime is already updated even when this returns early.
		if (items == null ||busy)
			return;
		int changed = 0;
		if (pendingOrder != null) {
			if (!clipActionDone && !allowEdit && !ctrlDown) {
				int top = (int) activeItem.getTop()+10;
				int bottom = top+(int) activeItem.getHeight()-25;
				if (mouseY>=top && mouseY<=bottom) {
					float rawPrice = (float) activeItem.yToValue(mouseY);
					// Casting truncates toward zero, so the price snaps to a whole tick. For
					// example, with tick 0.5 a raw 10.7 gives 21 ticks, which is 10.5. Negative
					// values round up instead of down.
					int tickIndex = (int)(rawPrice/asset.getTickSize());
					float snappedPrice = tickIndex*asset.getTickSize();
					pendingOrder.setPrice(snappedPrice);
					StockQuote quote;
					if ((quote=HistoryCache.getInstrument(pendingOrder.getSymbol()))!=null) {
						// a price beyond the last quote turns the order into a two-price order
						if (pendingOrder.getSide()==1 && snappedPrice > quote.getLastPrice() || pendingOrder.getSide()==2 && snappedPrice < quote.getLastPrice()) {
							// When a side 1 order is above the last price, or a side 2 order is
							// below it, the snapped price becomes the trigger. The limit sits one
							// tick times the multiplier beyond it. For example, with tick 0.01 and
							// multiplier 5, a side 1 order at 10.00 gets a limit of 10.05. The
							// order price then follows that limit.
							pendingOrder.setOrderType(2);
							pendingOrder.setTypeFlag(83);
							pendingOrder.setFirstTrigger(snappedPrice);
							if (pendingOrder.getSide()==1)
								pendingOrder.setFirstLimit(snappedPrice+asset.getTickSize()*MarketState.getMultiplier(asset));
							else
								pendingOrder.setFirstLimit(snappedPrice-asset.getTickSize()*MarketState.getMultiplier(asset));
							pendingOrder.setPrice(pendingOrder.getFirstLimit());
						} else {
							// Returning to the plain type clears trigger and limit, so a
							// conversion made earlier in the same hover does not linger.
							pendingOrder.setOrderType(1);
							pendingOrder.setTypeFlag(0);
							pendingOrder.setFirstLimit(0.0F);
							pendingOrder.setFirstTrigger(0.0F);
						}
					}
				}
			}
		} else if (editing) {
			int deltaX = anchorX-mouseX2;
			int deltaY = anchorY-mouseY;
			if (hoveredOrder!=null) {
				if (!clipActionDone && !allowEdit && !ctrlDown) {
					// The order is only treated as moved after more than 1 px of vertical travel.
					// The snapshot is taken once, and every later delta is applied to it, so moves
					// never accumulate.
					if (!orderMoved && Math.abs(deltaY)>1) {
						orderMoved = true;
						if (draggedOrderOrig==null)
							draggedOrderOrig = hoveredOrder.copy();
					}
					if (orderMoved) {
						boolean allowed = true;
						// The delta is in value units, measured from anchor to mouse, and snapped
						// to whole ticks. Subtracting it from the snapshot makes a downward drag
						// lower the price.
						float rawDelta = (float) (activeItem.yToValue(anchorY)-activeItem.yToValue(mouseY));
						int tickCount = (int)(rawDelta/asset.getTickSize());
						float snappedDelta = tickCount*asset.getTickSize();
						StockQuote quote;
						// a moved price may not cross the last quote
						if (draggedOrderOrig.getKind()==2&&(quote=HistoryCache.getInstrument(draggedOrderOrig.getSymbol()))!=null) {
							if (firstLegSelected) {
								// A leg is rejected if its limit or trigger would pass from one
								// side of the last price to the other. Landing exactly on the last
								// price is not counted as crossing.
								if (draggedOrderOrig.getFirstLimit()<quote.getLastPrice() && draggedOrderOrig.getFirstLimit()-snappedDelta>quote.getLastPrice())
									allowed=false;
								else if (draggedOrderOrig.getFirstLimit()>quote.getLastPrice() && draggedOrderOrig.getFirstLimit()-snappedDelta<quote.getLastPrice())
									allowed=false;
								else if (draggedOrderOrig.getFirstTrigger()<quote.getLastPrice() && draggedOrderOrig.getFirstTrigger()-snappedDelta>quote.getLastPrice())
									allowed=false;
								else if (draggedOrderOrig.getFirstTrigger()>quote.getLastPrice() && draggedOrderOrig.getFirstTrigger()-snappedDelta<quote.getLastPrice())
									allowed=false;
							}
							if (secondLegSelected) {
								if (draggedOrderOrig.getSecondLimit()<quote.getLastPrice() && draggedOrderOrig.getSecondLimit()-snappedDelta>quote.getLastPrice())
									allowed=false;
								else if (draggedOrderOrig.getSecondLimit()>quote.getLastPrice() && draggedOrderOrig.getSecondLimit()-snappedDelta<quote.getLastPrice())
									allowed=false;
								else if (draggedOrderOrig.getSecondTrigger()<quote.getLastPrice() && draggedOrderOrig.getSecondTrigger()-snappedDelta>quote.getLastPrice())
									allowed=false;
								else if (draggedOrderOrig.getSecondTrigger()>quote.getLastPrice() && draggedOrderOrig.getSecondTrigger()-snappedDelta<quote.getLastPrice())
									allowed=false;
							}
						}
						// A rejected step leaves the order at the last accepted prices.
						if (allowed) {
							if (draggedOrderOrig.getKind()==1) {
								hoveredOrder.setPrice(draggedOrderOrig.getPrice()-snappedDelta);
							} else if (draggedOrderOrig.getKind()==2) {
								if (firstLegSelected) {
									hoveredOrder.setFirstLimit(draggedOrderOrig.getFirstLimit()-snappedDelta);
									hoveredOrder.setFirstTrigger(draggedOrderOrig.getFirstTrigger()-snappedDelta);
								}
								if (secondLegSelected) {
									hoveredOrder.setSecondLimit(draggedOrderOrig.getSecondLimit()-snappedDelta);
									hoveredOrder.setSecondTrigger(draggedOrderOrig.getSecondTrigger()-snappedDelta);
								}
								// For kind 2 the order price always follows the first limit.
								hoveredOrder.setPrice(hoveredOrder.getFirstLimit());
							}
						}
					}
				}
			} else if (draggingRegion) {
				if (charts!=null && editOffsetY>=0 && editOffsetY<charts.size()) {
					Chart chart=(Chart)charts.get(editOffsetY);
					// The plot starts 21 px below the chart top, plus 8 when compact and 12 when
					// enabled. For example, height 221 and offset 21 give a plot of 200, and the
					// mouse 71 px below the chart top gives 25%.
					int topOffset=21;
					if (compact)
						topOffset+=8;
					if (chart.isEnabled())
						topOffset+=12;
					float plotHeight=chart.getHeight()-topOffset;
					float percent=(mouseY-(chart.getTop()+topOffset))/plotHeight*100.0F;
					// A new top band is accepted only if it is non-negative and its sum with the
					// current top band stays at or below 90.
					if (percent>=0 && percent+settings.getTopBandPercent()<=90) {
						settings.setTopBandPercent(percent);
						changed = 1;
						resize();
					}
				}
			} else if (draggingLoop) {
				if (charts!=null && editOffsetY>=0 && editOffsetY<charts.size()) {
					Chart chart=(Chart)charts.get(editOffsetY);
					int topOffset=21;
					int bottomOffset=16;
					if (compact) {
						topOffset+=8;
						bottomOffset+=8;
					}
					if (chart.isEnabled())
						topOffset+=12;
					if (chart.isLocked())
						bottomOffset+=6;
					float plotHeight=chart.getHeight()-bottomOffset-topOffset;
					// This is measured upward from the plot bottom. For example, the mouse 150 px
					// into a 200 px plot gives 25%.
					float percent=(plotHeight-(mouseY-(chart.getTop()+topOffset)))/plotHeight*100.0F;
					if (percent>=0 && percent+settings.getBottomBandPercent()<=90) {
						settings.setBottomBandPercent(percent);
						changed = 1;
						resize();
					}
				}
			} else if (draggingMarker) {
				// This is measured from the right edge. For example, mouse x 300 in a plot 400
				// wide gives 25%, and values are limited to 0 through 90.
				float percent=((float) plotWidth-mouseX2)/plotWidth*100.0F;
				if (percent>=0 && percent<=90) {
					settings.setRightBandPercent(percent);
					changed = 1;
					resize();
				}
			} else if (dividerHovered && dragFromIndex>=0) {
				// Dragging the divider up by deltaY grows the lower pane and lifts its top. The
				// pane above (dragToIndex) shrinks, except that index 0 takes the opposite sign.
				// Both heights must stay at least 40 px, and the mouse must be at y 60 or more.
				float newHeight = dragBottomValue+deltaY;
				float newY2;
				if (dragToIndex>0)
					newY2 = dragTopValue-deltaY;
				else
					newY2 = dragTopValue+deltaY;
				if (newY2>=40 && newHeight>=40 && mouseY>=60) {
					if (dragToIndex>0)
						barHeights[dragToIndex] = dragTopValue-deltaY;
					else
						barHeights[dragToIndex] = dragTopValue+deltaY;
					barHeights[dragFromIndex] = dragBottomValue+deltaY;
					barTops[dragFromIndex] = dragBottomOrig-deltaY;
					if (charts!=null) {
						// The loop starts at 1, so the first chart's height and top are never
						// taken from the arrays.
						for (int k=1; k<charts.size(); k++) {
							Chart chart=(Chart) charts.get(k);
							chart.setPanelHeight(barHeights[k]);
							chart.setPanelTop(barTops[k]);
						}
						// Exceptions while adjusting percents are swallowed, so the layout is
						// still stored.
						try {
							// Ajusta os fatores de escala de acordo
							Chart upper=(Chart)charts.get(dragToIndex);
							Chart lower=(Chart)charts.get(dragFromIndex);
							// The shift is the drag as a share of panelHeight. For example, 30 px
							// over 600 moves 5 percentage points from the upper pane to the lower.
							float delta = (float)deltaY/panelHeight*100;
							upper.setHeightPercent(baseValueA-delta);
							lower.setHeightPercent(baseValueB+delta);
						} catch (Exception ignored) {}
						settings.storeLayout(charts);
					}
					changed = 1;
					recalcViewport();
				}
			} else if (elementHovered && activeNote!=null && selectedItem==null && activePanel!=null) {
				if (!settings.isDrawingLocked()) {
					// The drawing is recalculated and copied on the first move of a drag. Later
					// moves offset this copy, not the live drawing.
					if (cachedItem == null) {
						activeNote.recalculate(asset, items, viewMode, hoverIndex3, false);
						cachedItem = activeNote.copy();
					}
					double px1 = activePanel.valueToY(cachedItem.getY1())-deltaY;
					double px2 = activePanel.valueToY(cachedItem.getY2())-deltaY;
					double px3 = activePanel.valueToY(cachedItem.getY3())-deltaY;
					double px4 = activePanel.valueToY(cachedItem.getY4())-deltaY;
					int type = activeNote.getType();
					// A point moves when its own handle is held, when no handle is held (the whole
					// drawing moves), or when the type is outside the listed handle types.
					if (firstHandle || !firstHandle && !secondHandle && !thirdHandle || type != 3 && type != 6 && type != 20 && type != 7 && type != 8 && type != 9
							&& type != 13 && type != 19 && type != 14 && type != 10 && type != 11 && type != 12 && type != 15
							&& type != 17 && type != 18 && type != 16 && type != 26) {
						activeNote.setDirty(true);
						// Pixels become bars by dividing by barWidth and zoom. For example, 40 px
						// at width 8 and zoom 1 is 5 bars. Dragging right gives a negative deltaX,
						// so the point moves to later bars.
						activeNote.setX1(cachedItem.getX1()-(int)((float)deltaX/barWidth/zoom),items);
						activeNote.setY1(activePanel.yToValue(px1));
						float snappedValue;
						// snapToValue returns Float.MIN_VALUE for "no snap", and the unsnapped
						// value is kept.
						if ((snappedValue=snapToValue(activeNote.getX1(),(int)px1,activePanel))!=Float.MIN_VALUE)
							activeNote.setY1(snappedValue);
					}
					if (secondHandle || !firstHandle && !secondHandle && !thirdHandle || type != 3 && type != 6 && type != 20 && type != 7 && type != 8 && type != 9
							&& type != 13 && type != 19 && type != 14 && type != 10 && type != 11 && type != 12 && type != 15
							&& type != 17 && type != 18 && type != 16 && type != 26) {
						activeNote.setDirty(true);
						activeNote.setX2(cachedItem.getX2()-(int)((float)deltaX/barWidth/zoom),items);
						activeNote.setY2(activePanel.yToValue(px2));
						float snappedValue;
						if ((snappedValue=snapToValue(activeNote.getX2(),(int)px2,activePanel))!=Float.MIN_VALUE)
							activeNote.setY2(snappedValue);
					}
					if (thirdHandle || !firstHandle && !secondHandle && !thirdHandle || type != 3 && type != 6 && type != 20 && type != 7 && type != 8
							&& type != 9 && type != 13 && type != 19 && type != 14 && type != 10 && type != 11 && type != 12
							&& type != 15 && type != 17 && type != 18 && type != 16 && type != 26) {
						activeNote.setDirty(true);
						activeNote.setX3(cachedItem.getX3()-(int)((float)deltaX/barWidth/zoom),items);
						activeNote.setY3(activePanel.yToValue(px3));
						float snappedValue;
						if ((snappedValue=snapToValue(activeNote.getX3(),(int)px3,activePanel))!=Float.MIN_VALUE)
							activeNote.setY3(snappedValue);
					}
					// With no handle held, Y4 moves with the drawing. With a handle held, Y4 stays
					// anchorOffset pixels from Y1.
					if (!firstHandle && !secondHandle && !thirdHandle) {
						activeNote.setDirty(true);
						activeNote.setY4(activePanel.yToValue(px4));
					} else if (anchorOffset != Integer.MIN_VALUE) {
						activeNote.setDirty(true);
						activeNote.setY4(activePanel.yToValue(activePanel.valueToY(activeNote.getY1())-anchorOffset));
					}
					notifyListeners();
				}
			} else if (toolMode == 27 && !showOverlay) {
				// pan the view
				firstIndex = dragStartIndex+(int) ((float)deltaX/barWidth/zoom);
				if (firstIndex<0)
					firstIndex = 0;
				else if (firstIndex>dragDeltaX)
					firstIndex = dragDeltaX;
				syncScrollValue();
				scrollBar.setValue(firstIndex);
				notifyListeners();
				recalcViewport();
			}
			// While a new drawing is being placed, its second point follows the mouse. Once
			// autoScroll2 is set, the later stage moves Y4 (mode 6) or the third point instead.
			if ((toolMode==3||toolMode==6||toolMode==2||toolMode==7||toolMode==8||toolMode==9||toolMode==10||toolMode==11||toolMode==12
					||toolMode==13||toolMode==19||toolMode==14||toolMode==20||toolMode==15||toolMode==16||toolMode==17||toolMode==18
					||toolMode==26) && selectedItem!=null && activeNote==null) {
				if (!autoScroll2) {
					selectedItem.setY2(activePanel.yToValue(mouseY));
					selectedItem.setX2(firstIndex+(int)((float)mouseX2/barWidth/zoom),items);
					float snappedValue;
					if ((snappedValue=snapToValue(selectedItem.getX2(),mouseY,activePanel))!=Float.MIN_VALUE)
						selectedItem.setY2(snappedValue);
				}
				if (toolMode==6 && autoScroll2) {
					int barIndex=firstIndex+(int)((float)mouseX2/barWidth/zoom);
					double px1=selectedItem.getX1();
					double px2=activePanel.valueToY(selectedItem.getY1());
					double px3=selectedItem.getX2();
					double px4=activePanel.valueToY(selectedItem.getY2());
					int edgeIndex = closestBoundary(px1, px2, px3, px4, barIndex - px1);
					// This reduces to mouseY minus edgeIndex. For example, mouseY 200 and
					// edgeIndex 180 place Y4 20 px above Y1 on screen.
					int shift = (int)(mouseY-px4-(edgeIndex-px4));
					selectedItem.setY4(activePanel.yToValue(px2-shift));
				}
				if ((toolMode==11||toolMode==8||toolMode==18) && autoScroll2) {
					selectedItem.setY3(activePanel.yToValue(mouseY));
					selectedItem.setX3(firstIndex+(int)((float)mouseX2/barWidth/zoom), items);
					float snappedValue;
					if ((snappedValue=snapToValue(selectedItem.getX3(),mouseY,activePanel))!=Float.MIN_VALUE)
						selectedItem.setY3(snappedValue);
				}
				repaint();
				notifyListeners();
			}
		} else {
			// Order and position hover are tested only when logged in, trading is enabled, an
			// asset is set, and no modifier state is active.
			if (MarketState.isLoggedIn() && tradingEnabled && asset!=null && !clipActionDone && !allowEdit && !ctrlDown) {
				Order hit=null;
				boolean found=false;
				boolean onCancel=false;
				ArrayList orders;
				if (activePanel!=null && activeItem!=null && activePanel.equals(activeItem) && (orders=MarketState.getOrders())!=null && orders.size()>0) {
					String name = AssetCatalog.getDisplayName(asset.getCode());
					for (int k=0; k<orders.size() && !found; k++) {
						Order candidate=(Order) orders.get(k);
						if (candidate.getSymbol().equals(name) && candidate.isActive()) {
							int candY=activeItem.priceToY(candidate.getDisplayPrice());
							// Order labels end at the bar 60% across the view. For example,
							// firstIndex 100 with 50 visible bars puts it at bar 130. The hit box
							// is ±10 px high and spans from the text width plus 28 px left of
							// there to the right margin.
							int xA = xForIndex(firstIndex+visibleBarCount*60/100);
							int xStart=xA-UiUtils.stringWidth(candidate.getTitle(), labelFont2)-28;
							int xEnd=panelWidth-rightMargin;
							if (candY>=mouseY-10 && candY<=mouseY+10 && mouseX2>=xStart && mouseX2<=xEnd) {
								found=true;
								hit=candidate;
								// The leftmost 16 px of the box is the cancel button.
								if (mouseX2<xStart+16)
									onCancel=true;
							}
							// For kind 2, the second trigger line is tested only if the first line
							// missed.
							if (!found && candidate.getKind()==2) {
								float stopPrice=candidate.getSecondTrigger();
								int candY2=activeItem.priceToY(stopPrice);
								int xB = xForIndex(firstIndex+visibleBarCount*60/100);
								int xStart2=xB-UiUtils.stringWidth(candidate.getSecondTitle(), labelFont2)-28;
								int xEnd2=panelWidth-rightMargin;
								if (candY2>=mouseY-10 && candY2<=mouseY+10 && mouseX2>=xStart2 && mouseX2<=xEnd2) {
									found=true;
									hit=candidate;
									if (mouseX2<xStart2+16)
										onCancel=true;
								}
							}
						}
					}
				}
				if (found) {
					hoveredOrder=hit.copy();
					setCursor(handCursor);
					// These returns skip the position test and all later hover logic, including
					// the repaint at the end.
					if (onCancel) {
						cancelOrderHovered = true;
						setToolTipText("Cancelar ordem");
						return;
					}
					cancelOrderHovered=false;
					setToolTipText("Alterar ordem");
					if (hoveredOrder.getKind()==2) {
						float price=(float) activeItem.yToValue(mouseY);
						// The leg whose limit is nearer the mouse price is selected, and a tie
						// selects the second leg.
						if (Math.abs(hoveredOrder.getFirstLimit()-price)<Math.abs(hoveredOrder.getSecondLimit()-price)) {
							firstLegSelected = true;
							secondLegSelected = false;
							return;
						}
						secondLegSelected = true;
						firstLegSelected = false;
						return;
					}
					firstLegSelected = false;
					secondLegSelected = false;
					return;
				}
				hoveredOrder=null;
				cancelOrderHovered=false;
				String name;
				Position position=MarketState.getPosition(name=AssetCatalog.getDisplayName(asset.getCode()));
				TradeRule rule=TradeRules.getTradeRule(name);
				String label;
				// A position is hit only if it has a non-empty label. The box spans the label and
				// P&L text plus 22 px, ±10 px high.
				if (position!=null && rule!=null && (label=position.getLabel(rule.isLong()))!=null && label.length()>0) {
					int labelX=priceLabelX();
					int yPos;
					float pnl;
					if (rule.isLong()) {
						yPos=activeItem.priceToY(position.getLongPrice());
						pnl=position.getLongResult();
					} else {
						yPos=activeItem.priceToY(position.getShortPrice());
						pnl=position.getShortResult();
					}
					// The result uses grouping, two decimals and the default locale. A positive
					// value gets a plus sign, so 1234.5 becomes "+1,234.50".
					String pnlText=String.format("%,.2f", pnl);
					if (pnl>0)
						pnlText="+"+pnlText;
					int labelWidth = UiUtils.stringWidth(label, labelFont2);
					int pnlWidth = UiUtils.stringWidth(pnlText, labelFont2);
					if (yPos>=mouseY-10 && yPos<=mouseY+10 && mouseX2>=labelX && mouseX2<=labelX+labelWidth+pnlWidth+22)
						found=true;
				}
				if (found) {
					setCursor(handCursor);
					zeroPositionHovered=true;
					setToolTipText("Zerar posi\u00e7\u00e3o");
					return;
				}
				zeroPositionHovered=false;
				setToolTipText(null);
			}
			if (toolMode==27 && !showOverlay) {
				activeNote = null;
				elementHovered = false;
				if (selectedItem == null && charts!=null && charts.size()>0) {
					boolean found=false;
					for (int idx=0; idx<charts.size() && !found; idx++) {
						Chart chart=(Chart)charts.get(idx);
						ChartSeries series=chart.getSeries(0);
						if ((hoverIndex==-1 || hoverIndex==chart.getPos()) && series!=null && settings!=null && series.getSide()==side) {
							int groupCode=GroupIndex.toZeroBased(series.getGroupCode());
							int valueOffset=0;
							if (series instanceof ValueProvider)
								valueOffset=((ValueProvider)series).getValueOffset();
							ArrayList candidates;
							// With flag 4 clear, shared elements must match the series group and
							// value offset. With it set, every element of the chart is accepted.
							if ((settings.getFlags() & 4) == 0)
								candidates = sharedElements;
							else {
								candidates=chart.getElements();
								groupCode=-1;
							}
							for (int j=0; candidates!=null && j<candidates.size() && !elementHovered; j++) {
								ChartElement item=(ChartElement) candidates.get(j);
								if ((item.getGroupCode()==groupCode && item.getValueOffset()==valueOffset || groupCode==-1) && hitTestItem(item, mouseX2, mouseY, chart)) {
									found = true;
									activePanel = chart;
									hitTrackIndex = idx;
									activeNote = item;
									int type=activeNote.getType();
									// Types outside this list have no handles. Listed types look
									// for handles only while drawings are unlocked.
									if (type != 3 && type != 6 && type != 7 && type != 8 && type != 9 && type != 10
											&& type != 11 && type != 12 && type != 13 && type != 19 && type != 14 && type != 20
											&& type != 15 && type != 16 && type != 17 && type != 18 && type != 26) {
										firstHandle = false;
										secondHandle = false;
										thirdHandle = false;
									} else if (!settings.isDrawingLocked()) {
										// find which handle of the drawing lies under the mouse
										int y1Px=activePanel.valueToY(activeNote.getY1());
										int y2Px=activePanel.valueToY(activeNote.getY2());
										int y3Px=activePanel.valueToY(activeNote.getY3());
										int x1=xForIndex(activeNote.getX1());
										int x2=xForIndex(activeNote.getX2());
										int x3=xForIndex(activeNote.getX3());
										int offsetPx=y1Px-activePanel.valueToY(activeNote.getY4());
										// Type 6 also has handles shifted by the Y1-to-Y4 pixel
										// offset.
										if (isNearPoint(mouseX2,mouseY,x1,y1Px) || type==6 && isNearPoint(mouseX2,mouseY,x1,y1Px+offsetPx)) {
											firstHandle = true;
											secondHandle = false;
											thirdHandle = false;
										} else if (isNearPoint(mouseX2,mouseY,x2,y2Px) || type==6 && isNearPoint(mouseX2,mouseY,x2,y2Px+offsetPx)) {
											secondHandle = true;
											firstHandle = false;
											thirdHandle = false;
										} else if (isNearPoint(mouseX2,mouseY,x3,y3Px) && (type==11 || type==8 || type==18)) {
											thirdHandle = true;
											firstHandle = false;
											secondHandle = false;
										} else {
											firstHandle = false;
											secondHandle = false;
											thirdHandle = false;
										}
										// Integer.MIN_VALUE marks anchorOffset as unset, and it is
										// captured only then.
										if (type==6 && anchorOffset==Integer.MIN_VALUE)
											anchorOffset=activePanel.valueToY(activeNote.getY1())-activePanel.valueToY(activeNote.getY4());
									}
									if (!cursorLocked) {
										if (!firstHandle && !secondHandle && !thirdHandle && !settings.isDrawingLocked())
											setCursor(moveCursor);
										else
											setCursor(handCursor);
										elementHovered = true;
									}
								}
							}
						}
					}
				}
			}
			if (!cursorLocked) {
				if (toolMode==27 && !showOverlay) {
					if (!elementHovered)
						setCursor(defaultCursor);
				} else if (mouseX2<=panelWidth-rightMargin && mouseY<=panelHeight-21) {
					if (!elementHovered)
						setCursor(crosshairCursor);
				} else
					setCursor(defaultCursor);
			}
			dividerHovered=false;
			// Dividers are tested only without a row restriction. Each zone is ±4 px around 5 px
			// above a chart top, skipping the first chart.
			if (barTops!=null && barTops.length>0 && hoverIndex==-1) {
				for (int i=1; i<barTops.length && !dividerHovered; i++) {
					float thresholdY = barTops[i]-5.0F;
					if (mouseY>thresholdY-4.0F && mouseY<thresholdY+4.0F && mouseX2<panelWidth-rightMargin && i<charts.size() && ((Chart)charts.get(i)).getSeries(0).getSide()==side) {
						dragFromIndex = i;
						dragBottomValue = barHeights[i];
						dragBottomOrig = barTops[i];
						baseValueB = barWidths[i];
						dividerHovered = true;
						if (!cursorLocked)
							setCursor(northCursor);
					}
				}
				int upper;
				// The pane dragged against is the one directly above.
				if (dividerHovered && (upper=dragFromIndex-1)>=0) {
					dragToIndex=upper;
					dragTopValue = barHeights[upper];
					baseValueA = barWidths[upper];
				}
			}
			draggingRegion=false;
			draggingLoop=false;
			draggingMarker=false;
			if (charts!=null && charts.size()>0) {
				if (toolMode==27 && !showOverlay && hoverIndex==-1 && mouseX2<panelWidth-rightMargin) {
					boolean found=false;
					for (int idx=0; idx<charts.size() && !found; idx++) {
						Chart chart=(Chart)charts.get(idx);
						if (chart.getLayoutKind()==1 && chart.getSeries(0).getSide()==side) {
							int yTop=(int)chart.getTop()+chart.getTopMargin();
							int yBottom=(int)chart.getTop()+(int)chart.getHeight()-chart.getBottomMargin();
							if (mouseY>yTop-4 && mouseY<yTop+4) {
								if (!cursorLocked)
									setCursor(northCursor);
								draggingRegion=true;
								found=true;
							} else if (mouseY>yBottom-4 && mouseY<yBottom+4) {
								if (!cursorLocked)
									setCursor(northCursor);
								draggingLoop=true;
								found=true;
							} else {
								int extra=0;
								int baseX;
								// For example, panelWidth 800 and margin 65 give a baseX of 732,
								// and 25% moves the marker to 549. The extra value nudges the hit
								// zone.
								int rightX=(baseX=panelWidth-(rightMargin+3))-(int)(baseX/100.0F*settings.getRightBandPercent());
								if (settings.getRightBandPercent() <= 0.5)
									extra = 5;
								else if (chart.isLocked())
									extra = -6;
								if (mouseY>chart.getTop()+15.0F && mouseY<chart.getTop()+chart.getHeight() && mouseX2>rightX-extra-4 && mouseX2<rightX-extra+4) {
									if (!cursorLocked)
										setCursor(eastResizeCursor);
									draggingMarker = true;
									found=true;
								}
							}
						}
						if (found)
							editOffsetY=idx;
					}
				}
				boolean closeHit=false;
				boolean configHit=false;
				boolean maxHit=false;
				boolean newWindowHit=false;
				// The new-window button is the 14 px strip left of the margin in the top 15 px. It
				// is offered only on side 0 and when hoverIndex is at most 0.
				if (showButtons && hoverIndex<=0 && side==0 && mouseX2>=panelWidth-rightMargin-16 && mouseX2<=panelWidth-rightMargin-2 && mouseY>0 && mouseY<=15) {
					newWindowHit=true;
					instance=this;
				}
				if (!newWindowHit) {
					newWindowHovered = false;
					for (int i=0; i<charts.size(); i++) {
						boolean chartHit=false;
						Chart chart=(Chart)charts.get(i);
						// The first chart gets a close box only when showButtons is set.
						if ((i>0 || showButtons) && (hoverIndex==-1 || hoverIndex==chart.getPos())) {
							if (mouseX2>=panelWidth-rightMargin-10 && mouseX2<=panelWidth-rightMargin-4) {
								float topY=chart.getTop()+6.0F;
								if (mouseY>=topY-7.0F && mouseY<=topY-1.0F && chart.getSeries(0).getSide()==side) {
									chartHit=true;
									closeHit=true;
									chart.setCloseHover(true);
									closeChartIndex=i;
									instance = this;
								}
							}
							if (!chartHit)
								chart.setCloseHover(false);
						}
					}
					if (closeHit) {
						closeHovered=true;
						configHovered=false;
						maximizeHovered=false;
						newWindowHovered=false;
						setCursor(handCursor);
						setToolTipText("Fechar");
					} else {
						closeHovered=false;
						setToolTipText(null);
						boolean hasMaximized=false;
						for (int i=0; i<charts.size(); i++) {
							int offsetA=0;
							boolean chartHit=false;
							Chart chart=(Chart)charts.get(i);
							if (hoverIndex==-1 || hoverIndex==chart.getPos()) {
								// Without buttons, the first chart's maximize box moves 13 px
								// right.
								if (!showButtons)
									offsetA=13;
								if (i!=0 && mouseX2>=panelWidth-rightMargin-22 && mouseX2<=panelWidth-rightMargin-15
										|| i==0 && mouseX2>=panelWidth-rightMargin-24+offsetA && mouseX2<=panelWidth-rightMargin-18+offsetA) {
									float topY=chart.getTop()+6.0F;
									if ((i!=0 && mouseY>=topY-9.0F && mouseY<=topY-1.0F
											|| i==0 && mouseY>0 && mouseY<=15) && chart.getSeries(0).getSide()==side) {
										int count=0;
										for (int m=0; m<charts.size(); m++) {
											if (((Chart)charts.get(m)).getSeries(0).getSide()==side)
												count++;
										}
										// Maximize is offered only when more than one chart shares
										// this side.
										if (count>1) {
											chartHit=true;
											maxHit=true;
											chart.setMaximizeHover(true);
											if (chart.isMaximized())
												hasMaximized=true;
											maximizeChartIndex=i;
											instance = this;
										}
									}
								}
								if (!chartHit)
									chart.setMaximizeHover(false);
							}
						}
						if (maxHit) {
							maximizeHovered=true;
							newWindowHovered=false;
							closeHovered=false;
							configHovered=false;
							setCursor(handCursor);
							if (!hasMaximized)
								setToolTipText("Maximizar");
							else
								setToolTipText("Restaurar");
						} else {
							maximizeHovered=false;
							setToolTipText(null);
							int openIndex=-1;
							// While a chart is maximized, only that chart is tested. seriesBase
							// counts only tested charts, so configSeriesIndex is a flat index
							// across them.
							for (int i=0; i<charts.size() && openIndex==-1; i++) {
								if (((Chart)charts.get(i)).isMaximized())
									openIndex=i;
							}
							int seriesBase=0;
							for (int i=0; i<charts.size(); i++) {
								boolean chartHit=false;
								Chart chart=(Chart)charts.get(i);
								if (openIndex==-1 || openIndex==i) {
									int labelW = UiUtils.stringWidth(chart.describe(decimalPlaces), titleFont);
									if (mouseX2>0 && mouseX2<Math.min(labelW+10, panelWidth-rightMargin-15)) {
										float topY=chart.getTop()+3.0F;
										if (i==0)
											topY=6.0F;
										if (mouseY>=topY-8.0F && mouseY<=topY+8.0F+barOffset && chart.getSeries(0).getSide()==side) {
											chartHit=true;
											configHit=true;
											chart.setConfigHover(true);
											boolean seriesHit=false;
											int sepWidth = UiUtils.stringWidth("    ", titleFont);
											int seriesX = 8;
											// Series labels are laid out from x 8, with a
											// four-space gap between them.
											for (int s=0; s<chart.getSeriesCount() && !seriesHit; s++) {
												ChartSeries series=chart.getSeries(s);
												int seriesW = UiUtils.stringWidth(series.describe(decimalPlaces), titleFont);
												if (mouseX2>=seriesX && mouseX2<=seriesX+seriesW) {
													seriesHit = true;
													series.setDirty(true);
													configSeriesIndex=seriesBase+s;
													instance = this;
												}
												seriesX+=seriesW+sepWidth;
											}
										}
									}
									if (!chartHit)
										chart.setConfigHover(false);
									seriesBase+=chart.getSeriesCount();
								}
							}
							if (configHit) {
								configHovered=true;
								closeHovered=false;
								maximizeHovered=false;
								newWindowHovered=false;
								setCursor(handCursor);
								setToolTipText("Configurar");
							} else {
								configHovered=false;
								setToolTipText(null);
							}
						}
					}
				} else {
					newWindowHovered=true;
					maximizeHovered=false;
					configHovered=false;
					closeHovered=false;
					setCursor(handCursor);
					setToolTipText("Abrir este gr\u00e1fico em nova janela");
				}
				if (!maxHit) {
					for (int i=0; i<charts.size(); i++)
						((Chart)charts.get(i)).setMaximizeHover(false);
				}
			}
		}
		if (selectedItem!=null)
			drawingPending = true;
		// No repaint happens while an input field is open. Repaints within 10 ms of the last one
		// are deferred through needsRefresh.
		if (this.inputField == null) {
			if (System.currentTimeMillis()-lastRepaintTime>10L)
				repaint();
			else
				needsRefresh = true;
		}
		// Band or divider changes notify listeners once more.
		if (changed!=0)
			notifyListeners();
	}
}
