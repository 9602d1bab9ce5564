package unnamed;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

final class      ChartCanvas     extends JPanel
                                 implements ActionListener, AdjustmentListener,
                                            KeyListener, MouseListener,
                                            MouseMotionListener, MouseWheelListener,
                                            Runnable, ChangeListener {

   private int barWidth = 8;
   private float zoom = 1;
   /**
    * Integer.MIN_VALUE means no anchor offset. Release and exit put it back.
    */
   private int anchorOffset = Integer.MIN_VALUE;
   private int firstIndex = 0, pressX = 0;
   private int hoverIndex2 = -1;
   private int bottomRowY = -1;
   private int panelHeight = 0, panelWidth = 0;
   private int mouseX2 = 0, mouseY = 0;
   
   private int anchorX = 0, anchorY = 0;
   private int editOffsetX = 0;
   
   private int dragToIndex = -1;
   private static int NO_INDEX = -1;
   
   private static ChartCanvas instance = null;
   int hoverIndex3 = 0;
   private int rightMargin = 65;
   boolean dragging = false, cursorLocked = false;
   
   private boolean busy = false, autoScroll2 = false;
   boolean showOverlay = false;
   private boolean draggingNote = false;
   private boolean dragDisabled = false, dirty3 = false, draggingRegion = false;
   private boolean draggingLoop = false, draggingMarker = false;
   private boolean dragStartHandle = false, dragEndHandle = false, dragMidHandle = false;
   private boolean alertFlag = false, clickedConfig = false, clickedMaximize = false;
   private boolean clickedNewWindow = false, confirmDelete = false, autoScroll = false;
   private boolean editing = false;
   
   JTextField inputField = null;
   
   private ToolbarButton activeTool = null;
   private Font boldFont;
   private Font boldFont2;
   private final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
   final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
   
   private int hitTrackIndex = 0;
   ChartDataSource dataSource = null;
   private Chart activePanel = null;
   private Chart activeItem = null;
   
   ArrayList items = null;
   private Asset annotation = null;
   
   FibonacciRetracement settings = new FibonacciRetracement();
   int toolMode = 27;
   private ArrayList alarmList = null;
   
   private ChartElement selectedItem = null;
   private ChartElement cachedItem = null;
   private ChartElement activeNote = null;
   
   private Order pendingOrder = null;
   private Order activeResize = null;
   private Order draggedOrderOrig = null;
   private boolean armedClip = false, armedSplit = false;
   private boolean armedPitch = false, clipActionDone = false;
   private boolean ctrlDown = false, allowEdit = false;
   private OrderEntryDialog propertiesDialog = null;
   Calendar calendar = null;
   ActionListener actionListener;
   boolean keyboardEnabled;
   
   @Override
   public final void mouseWheelMoved(MouseWheelEvent e) {
      if(actionListener != null) {
         String command;
         int i;
         
         // Negative rotation sends K01. Zero or positive sends K02, and the event names the root
         // pane as source.
         if((i = e.getWheelRotation()) < 0) {
            command = "K01";
         }
         else {
            command = "K02";
         }
         actionListener.actionPerformed(new ActionEvent(AppController.getInstance().getRootPane(), 0, command));
      }
   }
   
   @Override
   public final void mouseExited(MouseEvent e) {
      Chart mGraph;
      
      // Leaving during a drag or while busy keeps all hover and drag state.
      if(dragging) {
         return;
      }
      autoScroll = false;
      if(!this.busy) {
         this.mouseX2 = -1;
         this.mouseY = -1;
         
         // Drag handles stay set while a press is in progress.
         if(!this.editing) {
            this.dragStartHandle = false;
            this.dragEndHandle = false;
            this.dragMidHandle = false;
            this.alertFlag = false;
            this.clickedConfig = false;
            this.clickedMaximize = false;
            this.clickedNewWindow = false;
            this.anchorOffset = Integer.MIN_VALUE;
            if(this.activeNote != null) {
               this.activeNote.autoDate = false;
            }
            this.cachedItem = null;
            this.activeNote = null;
            this.draggingNote = false;
            this.draggingRegion = false;
            this.draggingLoop = false;
            this.draggingMarker = false;
         }
         
         if(this.items != null) {
            // Clears hover, selection and stacking on every chart so nothing stays lit after the
            // pointer leaves.
            for(int i = 0; i < this.items.size(); i++) {
               mGraph = (Chart) this.items.get(i);
               mGraph.highlighted = false;
               ((Chart) this.items.get(i)).setSelected(false);
               ((Chart) this.items.get(i)).stacked = false;
            }
         }
         this.repaint();
      }
   }
   
   @Override
   public final void mousePressed(MouseEvent e) {
      Chart mGraph;
      boolean flag;
      int j, k, l, i1;
      int postionIndex = 0;
      ChartElement dwgItem;
      
      if(dragging) {
         return;
      }
      if(this.busy) {
         this.requestFocus();
         return;
      }
      
      ArrayList drawingItems;
      int hoverIndex;
      
      this.editing = true;
      this.anchorX = e.getX();
      this.anchorY = e.getY();
      hoverIndex = hoverIndex2;
      // With confirmDelete on, a press right of panelWidth belongs to the second half: x is made
      // local to it and only charts of series group 1 are tried.
      if(confirmDelete && this.anchorX > panelWidth) {
         postionIndex = 1;
         anchorX -= panelWidth;
         hoverIndex = bottomRowY;
      }
      editOffsetX = postionIndex;
      drawingItems = null;
      if(this.dataSource != null) {
         drawingItems = this.dataSource.getItems();
      }
      // the right button leaves the current drawing tool
      if(e.getButton() == MouseEvent.BUTTON3) {
         // Right click does nothing in mode 27, the mode it returns to. Otherwise it drops the
         // tool and the unfinished drawing.
         if(this.toolMode == 27) {
            return;
         }
         if(this.activeTool != null) {
            this.activeTool.setActive(false);
         }
         this.setDataSource(27, null);
         this.editing = false;
         this.selectedItem = null;
      }
      
      if(this.toolMode == 25) {
         // remove the item under the cursor
         if(items != null && items.size() > 0) {
            
            flag = false;
            for(int g = 0; g < items.size(); g++) {
               boolean mPoint = false;
               
               mGraph = (Chart) items.get(g);
               ChartSeries dataSrc;
               if((dataSrc = mGraph.getSeries(0)) != null && settings != null) {
                  
                  j = MovingAverages.priceTypeToCode(dataSrc.getFactor());
                  
                  i1 = 0;
                  if(dataSrc instanceof ValueProvider) {
                     i1 = ((ValueProvider) dataSrc).getValue();
                  }
                  
                  ArrayList anns;
                  // Bit 4 of colorIndex chooses between each chart's own overlays and the shared
                  // alarm list.
                  if((settings.colorIndex & 4) == 0) {
                     anns = this.alarmList;
                  }
                  else {
                     j = -1;
                     anns = mGraph.overlays;
                  }
                  if(anns != null && anns.size() > 0) {
                     int l2 = 0;
                     // The index moves on only when nothing was removed, and the loop stops at the
                     // first hit, so one click removes at most one item per chart.
                     do {
                        if(l2 >= anns.size() || mPoint) {
                           break;
                        }
                        dwgItem = (ChartElement) anns.get(l2);
                        // Items whose group or spacing differ from the series are skipped, except
                        // when j is -1 for per-panel overlays, where every item is tested.
                        if((dwgItem.group != j || dwgItem.spacing != i1) && j != -1) {
                           ;
                        }
                        else if(hitTest(dwgItem, this.anchorX, this.anchorY, mGraph)) {
                           mPoint = true;
                           anns.remove(l2);
                           notifyAlarm(dwgItem);
                        }
                        
                        if(!mPoint) {
                           l2++;
                        }
                     } while(true);
                  }
                  if(mPoint) {
                     if((settings.colorIndex & 4) != 0) {
                        // With per-chart overlays the anchors of that chart's list are rebuilt
                        // after the removal.
                        settings.setItemAnchors(anns, g);
                     }
                     flag = true;
                  }
                  
               }
            }
            
            if(flag) {
               this.repaint();
               this.fireChange(this);
            }
         }
      }
      else {
         if(this.draggingNote && this.activeNote != null) {
            return;
         }
         if(this.dragDisabled && this.dragToIndex >= 0) {
            return;
         }
         if(this.draggingRegion || this.draggingLoop || this.draggingMarker) {
            return;
         }
      }
      flag = false;
      if(this.items != null && this.items.size() > 0) {
         // Takes the first chart whose pos matches the hover (any when -1), whose series group
         // matches and whose band from originY to originY + height holds the press. With no match,
         // activePanel and hitTrackIndex keep their old values.
         for(int i = 0; i < this.items.size() && !flag; i++) {
            mGraph = (Chart) this.items.get(i);
            if(hoverIndex != -1 && hoverIndex != mGraph.pos) {
               continue;
            }
            if(mGraph.getSeries(0).getGroup() != postionIndex) {
               continue;
            }
            if((float) anchorY < mGraph.originY || (float) anchorY > mGraph.originY + mGraph.height) {
               continue;
            }
            flag = true;
            this.activePanel = mGraph;
            this.hitTrackIndex = i;
         }
         
      }
      
      if(this.toolMode == 3 || this.toolMode == 6 || this.toolMode == 2 || this.toolMode == 7 ||
         this.toolMode == 8 || this.toolMode == 9 || this.toolMode == 10 || this.toolMode == 11 ||
         this.toolMode == 12 || this.toolMode == 13 || this.toolMode == 19 || this.toolMode == 14 ||
         this.toolMode == 20 || this.toolMode == 15 || this.toolMode == 16 || this.toolMode == 17 ||
         this.toolMode == 18 || this.toolMode == 4 || this.toolMode == 21 || this.toolMode == 22 ||
         this.toolMode == 26) {
         // Presses on the price scale (rightMargin) or in the bottom 21 px start no drawing.
         if(this.anchorX < this.panelWidth - this.rightMargin && this.anchorY < this.panelHeight - 21) {
            // autoScroll2 is set while a two-click drawing waits for its second point. That click
            // keeps selectedItem and commits it.
            if(!this.autoScroll2) {
               this.selectedItem = new ChartElement();
               // Pixel to bar index: firstIndex 100, x 240, barWidth 8 and zoom 1.5 give 240 / 8 /
               // 1.5 = 20, so index 120.
               this.selectedItem.setIndex1(this.firstIndex + (int) ((float) this.anchorX / (float) this.barWidth / this.zoom), drawingItems);
               this.selectedItem.setY1Value(this.activePanel.coordToValue(this.anchorY));
               this.selectedItem.setType(this.toolMode);
               float snapped;
               // snapValue returns Float.MIN_VALUE when there is nothing to snap to.
               if((snapped = this.snapValue(this.selectedItem.getIndex1(), this.anchorY, this.activePanel)) != Float.MIN_VALUE) {
                  this.selectedItem.setY1Value(snapped);
               }
               if(this.toolMode == 11 || this.toolMode == 10 || this.toolMode == 4 || this.toolMode == 26) {
                  this.selectedItem.setOptions(1);
               }
               this.selectedItem.setStyle(ItemStore.findByCode(this.toolMode));
            }
            // one-click tools are finished at once, the others on the second click
            if(this.toolMode != 3 && this.toolMode != 6 && this.toolMode != 7 && this.toolMode != 8 &&
               this.toolMode != 9 && this.toolMode != 10 && this.toolMode != 11 && this.toolMode != 12 &&
               this.toolMode != 13 && this.toolMode != 19 && this.toolMode != 14 && this.toolMode != 20 &&
               this.toolMode != 15 && this.toolMode != 16 && this.toolMode != 17 && this.toolMode != 18 &&
               this.toolMode != 26) {
               // Only modes 2, 4, 21 and 22 get here. Their end point is the same price one bar to
               // the right.
               this.selectedItem.setY2Value(this.selectedItem.y1);
               this.selectedItem.setIndex2(this.selectedItem.getIndex1() + 1, drawingItems);
               this.commitPendingDrawing();
            }
            else if(this.autoScroll2) {
               this.commitPendingDrawing();
               this.autoScroll2 = false;
            }
         }
         this.dirty3 = false;
         this.fireChange(this);
      }
      
      if(this.toolMode == 1) {
         if(this.activePanel != null) {
            // A text still being typed is committed before a new field opens.
            if(this.inputField != null && this.selectedItem != null) {
               this.selectedItem.setText(this.inputField.getText());
               this.remove(this.inputField);
               this.inputField = null;
               this.commitPendingDrawing();
            }
            // % binds tighter than -, so only mouseX2 % barWidth is taken off the press x before
            // the text field is placed.
            k = this.anchorX - this.mouseX2 % this.barWidth;
            final int specialItemNo;
            // Keeps the 200-px field inside the plot: with panelWidth 800 and rightMargin 65 the
            // limit is 735, so k = 600 gives 800 and k moves left by 65 to 535.
            if((specialItemNo = k + 200) > this.panelWidth - this.rightMargin) {
               k += this.panelWidth - this.rightMargin - specialItemNo;
            }
            l = this.anchorY;
            i1 = (int) (this.activePanel.originY + this.activePanel.height);
            // Keeps the 20-px field above the panel's bottom edge: with a bottom at 400 and a
            // press at 390 only 10 px remain, so the field starts at 380.
            if((i1 -= l) < 20) {
               l -= 20 - i1;
            }
            this.inputField = new JTextField();
            this.inputField.setFont(this.boldFont);
            this.inputField.setBounds(k, l, 200, 20);
            this.inputField.addKeyListener(this);
            this.add(this.inputField);
            this.inputField.requestFocus();
            this.selectedItem = new ChartElement();
            // The text item covers the field's box: from k to k + 200 in bars and from l to l + 20
            // in value.
            this.selectedItem.setIndex1(this.firstIndex + (int) ((float) k / (float) this.barWidth / this.zoom), drawingItems);
            this.selectedItem.setY1Value(this.activePanel.coordToValue(l));
            this.selectedItem.setIndex2(this.firstIndex + (int) ((float) (k + 200) / (float) this.barWidth / this.zoom), drawingItems);
            this.selectedItem.setY2Value(this.activePanel.coordToValue(l + 20));
            this.selectedItem.setType(this.toolMode);
            this.selectedItem.setStyle(ItemStore.findByCode(this.toolMode));
            this.notifyListeners();
         }
      }
      else {
         this.requestFocus();
      }
      if(this.toolMode == 27 && !this.showOverlay) {
         // firstIndex at press is kept in pressX.
         this.pressX = this.firstIndex;
         if(!this.draggingNote && !this.cursorLocked) {
            this.setCursor(this.handCursor);
         }
         this.repaint();
      }
   }

   @Override
   public final void mouseReleased(MouseEvent e) {
      if(busy) {
         return;
      }
      if(dragging) {
         return;
      }
      ArrayList drawingItems = null;
      if(this.dataSource != null) {
         drawingItems = this.dataSource.getItems();
      }
      // Each order action below sets one of these flags, and while it stays set later releases
      // skip this block.
      if(!this.clipActionDone && !this.allowEdit && !this.ctrlDown) {
         // autoScroll is true only while the pointer is inside the panel, so releases outside do
         // nothing here.
         if(this.autoScroll) {
            // Priority is the pending order first, then the resized order (clip, then split, then
            // the dialog), then armedPitch.
            if(this.pendingOrder != null) {
               clipActionDone = true;
               AppController.getInstance().applyOrderRule(this.pendingOrder, AppController.findRule(this.pendingOrder.symbol));
            }
            else
            if(activeResize != null) {
               if(armedClip) {
                  allowEdit = true;
                  AppController.getInstance().clipOrder(activeResize);
                  armedClip = false;
                  draggedOrderOrig = null;
               }
               else
               if(armedSplit) {
                  armedSplit = false;
                  ctrlDown = true;
                  AppController.getInstance().splitOrder(activeResize);
               }
               else {
                  // The open dialog is hidden before its reference is replaced, so two property
                  // dialogs never stay shown.
                  if ((propertiesDialog != null) && (propertiesDialog.isVisible())) {
                     propertiesDialog.setVisible(false);
                  }
                  propertiesDialog = new OrderEntryDialog(this.activeResize, AppController.getInstance());
                  propertiesDialog.setVisible(true);
               }
            }
            else
            if(armedPitch) {
               String s = AssetCatalog.getDisplayName(annotation.code);
               TradeRule pricingRule = AppController.findRule(s);
               Position position = MarketState.getPosition(s);
               StockQuote quote = HistoryCache.getInstrument(s);
               int k;
               double mul;
               
               if(pricingRule != null && position != null && quote != null) {
                  float price = 0.0F;
                  float minVal;
                  mul = annotation.getCodeNumber(); 
                  // An enabled rule takes the buy side and buy quantity, otherwise the sell side.
                  // A zero quantity places nothing.
                  if(pricingRule.enabled) {
                     k = position.getBuySide();
                     minVal = Math.abs(position.buyQuantity);
                  }
                  else
                  {
                     k = position.getSellSide();
                     minVal = Math.abs(position.sellQuantity);
                  }
                  // Side 1 prices ratio percent under the low, side 2 ratio percent over the high:
                  // a low of 50 with ratio 2 gives 49. Any other side leaves 0, and the reference
                  // price is used.
                  if(k == 1)
                     price = quote.lowPrice - (quote.lowPrice / 100F) * pricingRule.ratio;
                  else
                  if(k == 2)
                     price = quote.highPrice + (quote.highPrice / 100F) * pricingRule.ratio;
                  if(price == 0.0F)
                     price = quote.referencePrice;
                  if(price != 0.0F && minVal != 0.0F) {
                     // Rounds the price toward zero to a whole multiple of getCodeNumber(): 49.37
                     // with 0.05 gives 987 steps, that is 49.35.
                     int x1 = (int)(price / mul);
                     float mult = (float)((double)x1 * mul);
                     OrderEntryDialog oeDialog = AppController.getInstance().getOrderDialog();
                     if(oeDialog != null) {
                        if(k == 1)
                           oeDialog.setTabIndex(1);
                        else
                        if(k == 2)
                           oeDialog.setTabIndex(0);
                        oeDialog.fillFromAsset(AssetCatalog.getItem(s), minVal, mult);
                        oeDialog.focusRequested = true;
                        oeDialog.setVisible(true);
                     }
                  }
               }
               // Cleared even when no dialog opened, so one arm gives at most one try.
               armedPitch = false;
            }
         }
      }
      if(toolMode == 27) {
         if(!showOverlay && !cursorLocked) {
            setCursor(defaultCursor);
         }
         editing = false;
      } else {
         if(this.selectedItem != null && this.toolMode != 1 && this.dirty3) {
            // Modes 6, 8, 18 and 11 are not committed on release. They wait for a second click
            // through autoScroll2.
            if(this.toolMode != 6 && this.toolMode != 8 && this.toolMode != 18 && this.toolMode != 11) {
               this.commitPendingDrawing();
            }
            else {
               if(this.toolMode == 6) {
                  int i = this.selectedItem.getIndex1();
                  int j = this.selectedItem.getIndex2();
                  // Makes index1 the earlier bar and swaps the prices with it, so each price stays
                  // with its point.
                  if(j < i) {
                     double d2 = this.selectedItem.y1;
                     double d4 = this.selectedItem.y2;
                     this.selectedItem.setIndex1(j, drawingItems);
                     this.selectedItem.setIndex2(i, drawingItems);
                     this.selectedItem.setY1Value(d4);
                     this.selectedItem.setY2Value(d2);
                  }
                  // Types 7 and 9 are made top-left to bottom-right. i and j are read before the
                  // swap, so min and max still hold.
                  if(this.selectedItem.type == 7 || this.selectedItem.type == 9) {
                     double d3 = this.selectedItem.y1;
                     double d5 = this.selectedItem.y2;
                     this.selectedItem.setIndex1(Math.min(i, j), drawingItems);
                     this.selectedItem.setIndex2(Math.max(i, j), drawingItems);
                     this.selectedItem.setY1Value(Math.max(d3, d5));
                     this.selectedItem.setY2Value(Math.min(d3, d5));
                  }
                  
                  // A zero-width drawing is widened to five bars.
                  if(i == j) {
                     this.selectedItem.setIndex2(j + 5, drawingItems);
                  }
               }
               this.autoScroll2 = true;
               this.dirty3 = false;
            }
         }
         if(this.activeNote != null) {
            if(this.activeNote.type == 3 || this.activeNote.type == 6 || this.activeNote.type == 7 || this.activeNote.type == 9 || this.activeNote.type == 20 || this.activeNote.type == 15 || this.activeNote.type == 16 || this.activeNote.type == 17) {
               int k1 = this.activeNote.getIndex1();
               int l1 = this.activeNote.getIndex2();
               if(l1 < k1) {
                  double d6 = this.activeNote.y1;
                  double d7 = this.activeNote.y2;
                  this.activeNote.setIndex1(l1, drawingItems);
                  this.activeNote.setIndex2(k1, drawingItems);
                  this.activeNote.setY1Value(d7);
                  this.activeNote.setY2Value(d6);
                  
                  // Swapping the ends moves y1, so extra is rebuilt to keep its old pixel distance
                  // from the first point rather than its old value.
                  if(this.activeNote.type == 6) {
                     int k2 = this.activePanel.valueToCoord(d6) - this.activePanel.valueToCoord(this.activeNote.extra);
                     this.activeNote.setExtra(this.activePanel.coordToValue(this.activePanel.valueToCoord(d7) - k2));
                  }
               }
               if(this.activeNote.type == 7 || this.activeNote.type == 9) {
                  double d8 = this.activeNote.y1;
                  double d9 = this.activeNote.y2;
                  this.activeNote.setIndex1(Math.min(k1, l1), drawingItems);
                  this.activeNote.setIndex2(Math.max(k1, l1), drawingItems);
                  this.activeNote.setY1Value(Math.max(d8, d9));
                  this.activeNote.setY2Value(Math.min(d8, d9));
               }
               if(k1 == l1 && this.activeNote.type == 6) {
                  this.activeNote.setIndex2(l1 + 5, drawingItems);
               }
            }
         }
      }
      if(this.draggingNote) {
         // After a note drag on per-chart overlays, that chart's anchors are rebuilt.
         if(this.activePanel != null && this.settings != null && (this.settings.colorIndex & 4) != 0) {
            this.settings.setItemAnchors(this.activePanel.overlays, this.activePanel.pos);
         }
         this.fireChange(this);
      }
      this.dragStartHandle = false;
      this.dragEndHandle = false;
      this.dragMidHandle = false;
      this.anchorOffset = Integer.MIN_VALUE;
      if(this.activeNote != null) {
         this.activeNote.autoDate = false;
         this.refreshAlarms();
      }
      this.cachedItem = null;
      this.activeNote = null;
      this.draggingNote = false;
      this.draggingRegion = false;
      this.draggingLoop = false;
      this.draggingMarker = false;
      // editing stays on while a two-click drawing is pending, so mouseExited keeps its drag
      // state.
      if(!this.autoScroll2) {
         this.editing = false;
      }
      // A left release over a header button fires its command and returns before the repaint
      // below.
      if(e != null && e.getButton() == MouseEvent.BUTTON1) {
         if(this.clickedConfig) {
            this.mouseX2 = 0;
            this.mouseY = 0;

            this.fireCommand("IndConfig");
            return;
         }
         if(this.alertFlag) {
            this.fireCommand("IndClose");
            return;
         }
         if(this.clickedMaximize) {
            this.fireCommand("IndMaximize");
            // Assumes items is set whenever the maximize button was hit.
            for(int i = 0; i < this.items.size(); i++) {
               Chart mGraph = (Chart) this.items.get(i);
               mGraph.stacked = false;
            }

            return;
         }
         if(this.clickedNewWindow) {
            this.fireCommand("NewWindow");
            return;
         }
      }
      this.repaint();
   }
   
   @Override
   public final void mouseDragged(MouseEvent e) {
      // A drag is handled like a move, then repainted.
      this.mouseMoved(e);
      this.repaint();
   }
   
   @Override
   public final void mouseEntered(MouseEvent e) {
      this.autoScroll = true;
   }
   
   @Override
   public final void mouseClicked(MouseEvent e) {
     
   }
   
   @Override
   public final void keyTyped(KeyEvent e) {
   	if (inputField == null || selectedItem == null)
   		return;
   	// Enter commits the typed text. Both Enter and Escape (27) close the field and drop the item.
   	if (e.getKeyChar() == '\n') {
   		selectedItem.setText(inputField.getText());
   		commitPendingDrawing();
   	}
   	if (e.getKeyChar() == '\n' || e.getKeyChar() == 27) {
   		remove(inputField);
   		requestFocus();
   		selectedItem = null;
   		inputField = null;
   		repaint();
   	}
   }
   
   private int keyCode;
   @Override
   public final void keyPressed(KeyEvent e) {
      float f = 0.0F;
      
      // Stored for every key, even when no order is moved.
      this.keyCode = e.getKeyCode();
      
      // Up and down move the pending order by one getCodeNumber() step, page keys by ten: a price
      // of 10.00 with 0.01 gives 10.01 or 9.90.
      if(MarketState.isLoggedIn() && this.keyboardEnabled && this.activeItem != null && this.annotation != null) {
         
         if(this.pendingOrder != null) {
            if(this.keyCode == KeyEvent.VK_UP) {
               f = this.pendingOrder.price + this.annotation.getCodeNumber();
            }
            else
            if(this.keyCode == KeyEvent.VK_DOWN) {
               f = this.pendingOrder.price - this.annotation.getCodeNumber();
            }
            else
            if(this.keyCode == KeyEvent.VK_PAGE_UP) {
               f = this.pendingOrder.price + this.annotation.getCodeNumber() * 10F;
            }
            else
            if(this.keyCode == KeyEvent.VK_PAGE_DOWN) {
               f = this.pendingOrder.price - this.annotation.getCodeNumber() * 10F;
            }
            // 0 means no key was handled, so a result of exactly 0 is also ignored.
            if(f != 0.0F) {
               this.placeOrder(HistoryCache.getInstrument(this.pendingOrder.symbol), f);
               e.consume();
            }
         }
      }
   }
}
