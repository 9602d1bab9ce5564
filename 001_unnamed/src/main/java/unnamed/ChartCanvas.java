package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import javax.swing.event.ChangeEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import javax.swing.MenuElement;
import java.util.Collections;

final class ChartCanvas extends JPanel
   implements ActionListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener, Runnable, ChangeListener
{
   private int viewStart = 0;
   private int barSpacing = 8;
   int zoomLevel = 5;
   private float scale = 1.0F;
   private int lastValue = Integer.MIN_VALUE;
   int visibleBarCount = 0;
   private int barCapacity = 0;
   private int firstBar = 0;
   private int pressFirstBar = 0;
   private int maxFirstBar = 0;
   private int axisWidth = 0;
   private int maximizedLeft = -1;
   private int maximizedRight = -1;
   private int bottomEdge = 0;
   private int rightEdge = 0;
   private int plotWidth = 0;
   private int barAreaWidth = 0;
   private int mouseX = 0;
   private int mouseY = 0;
   private int pressX = 0;
   private int pressY = 0;
   private int pointerSide = 0;
   private int dateAxisHeight = 0;
   private int selectedIndex = -1;
   private int hoverIndex = -1;
   private int cursorIndex = -1;
   int lineWidth = 2;
   private static int lastWidth = -1;
   private static int lastHeight = -1;
   private static int lastZoom = -1;
   private static ChartCanvas instance = null;
   private float upperHeight = -1.0F;
   private float lowerHeight = -1.0F;
   private float upperPercent = 0.0F;
   private float lowerPercent = 0.0F;
   private float lowerTop = -1.0F;
   int selectedSeries = -1;
   int displayMode = 0;
   int periodValue = 0;
   private int leftMargin = 65;
   private int rightMargin = 65;
   private long lastClickTime;
   private long lastRepaintTime;
   boolean showGrid = false;
   boolean showVolume = false;
   boolean loading = false;
   private boolean dragging = false;
   private boolean resizing = false;
   boolean autoScale = true;
   private boolean logScale = false;
   private boolean drawingLine = false;
   private boolean movingLine = false;
   private boolean selecting = false;
   private boolean showCursor = true;
   boolean showCrosshair = false;
   boolean showTooltip = false;
   boolean showLegend = false;
   private boolean shiftDown = false;
   private boolean ctrlDown = false;
   private boolean altDown = false;
   private boolean buttonDown = false;
   private boolean mouseInside = false;
   private boolean needsLayout = false;
   private boolean needsRepaint = false;
   private boolean zooming = false;
   private boolean panning = false;
   private boolean measuring = false;
   private boolean editing = false;
   private boolean textMode = false;
   private boolean snapToPrice = false;
   private boolean showPeriods = false;
   private boolean showSeparators = false;
   private boolean showScale = true;
   boolean showDates = true;
   private boolean frozen = false;
   private boolean pressed = false;
   private GradientTextPanel statusBar = null;
   JTextField inputField = null;
   private DatePicker activeFilter = null;
   private ToolbarButton toolButton = null;
   private Font sansFont9;
   private Font sansFont10;
   private Font sansFont11;
   private Font arialFont11;
   private Font sansBoldFont10;
   private Font largeFont;
   private Font arialBoldFont12;
   private Font arialBoldFont11;
   private Font titleFont;
   private Font baseFont;
   private Color backgroundColor = null;
   Color foregroundColor = null;
   private final float[] onePixelDash = {1.0F};
   private final float[] dotDash = {4.0F};
   private final float[] dashPattern = {6.0F, 6.0F};
   private final float[] dashDotPattern = {3.0F, 2.0F, 1.2F};
   /**
    * A single-entry dash array is used for both the on and off lengths, so this stroke draws 1 px
    * dashes with 1 px gaps.
    */
   private final BasicStroke dottedStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0F, onePixelDash, 0.0F);
   /**
    * Draws 6 px dashes with 6 px gaps; the 6.0F before the array is the miter limit.
    */
   private final BasicStroke dashedStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 6.0F, dashPattern, 0.0F);
   private final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
   private final Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);
   final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
   private final Cursor resizeNCursor = new Cursor(Cursor.N_RESIZE_CURSOR);
   private final Cursor resizeECursor = new Cursor(Cursor.E_RESIZE_CURSOR);
   private final Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
   final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
   private float[] pointsX = new float[20];
   private float[] pointsY = new float[20];
   private float[] pointValues = new float[20];
   private int pointCount = 0;
   PriceSeries asset = null;
   private Chart currentChart = null;
   private Chart hoverChart = null;
   ArrayList charts = null;
   ArrayList indicators = null;
   private ArrayList drawings = null;
   private ArrayList markers = new ArrayList<>();
   ThemeColors colorScheme;
   private Rectangle selectionRect = null;
   private Asset instrument = null;
   private JScrollBar scrollBar = null;
   TimeFrame timeFrame = TimeFrame.Diario;
   FibonacciRetracement chartModel = new FibonacciRetracement();
   int periodMultiplier = 1;
   int selectedTool = 27;
   private Calendar startCalendar = GregorianCalendar.getInstance();
   private Calendar endCalendar = GregorianCalendar.getInstance();
   private ArrayList items = null;
   private ChartElement selectedItem = null;
   private ChartElement hoverItem = null;
   ChartElement editedItem = null;
   private ChartElement draggedItem = null;
   private Order selectedOrder = null;
   private Order hoverOrder = null;
   private Order draggedOrder = null;
   private boolean orderDragging = false;
   private boolean orderMoved = false;
   private boolean stopDragging = false;
   private boolean targetDragging = false;
   private boolean orderSelected = false;
   private boolean orderHover = false;
   private boolean orderPending = false;
   private boolean orderConfirmed = false;
   private OrderEntryDialog orderDialog = null;
   private boolean popupShown = false;
   private boolean popupPending = false;
   private JPopupMenu popupMenu = null;
   private JMenuItem removeItem = null;
   private JMenuItem duplicateItem = null;
   private JMenuItem configureItem = null;
   private JSeparator alarmSeparator = null;
   private JCheckBoxMenuItem breakoutAlarmItem = null;
   ChartSpec alarmConfig = null;
   Calendar rangeStart = null;
   Calendar rangeEnd = null;
   ActionListener actionListener;
   private final String[] monthNames = {"Jan", "Fev", "Mar", "Abr", "Mai",
         "Jun", "Jul", "Ago", "Set", "Out", "Nov", "Dez"};
   private final int[][] zoomSteps;
   private String label;
   private static boolean highlightEnabled = false;
   ArrayList changeListeners;
   private int barOffset;
   private int headerPad;
   private int dotOffset;
   private int ascentOffset;
   private int dayGap;
   private int baselineOffset;
   private int labelDx;
   private int labelPadY;
   private int dateHeightPadding;
   private int barHeight;
   private int barGap;
   private int barPad;
   private int labelWidth;
   private int extraFlag;
   private int extraSpacing;
   private int row3Offset;
   private int cellHeight;
   private int cellWidth;
   boolean compactMode;
   private int alphaValue;
   int labelStyle;
   boolean keyboardEnabled;
   private int keyCode;
   TradeStatistics tradeSource;
   TradeSummary2 backtestResult;
   private boolean flagged;
   private static int[] switchTable;
   private boolean armedSplit = false;
   private boolean keepSelection = false;

   ChartCanvas(GradientTextPanel statusBar, JScrollBar scrollBar, DatePicker activeFilter)
   {
      // each step pairs a bar spacing with a size level
      int[] step4 = new int[2];
      step4[0] = 4;
      int[] step5 = new int[2];
      step5[0] = 5;
      int[] step6 = new int[2];
      step6[0] = 6;
      int[] step7 = new int[2];
      step7[0] = 7;
      int[] step8 = new int[2];
      step8[0] = 8;
      int[] step9 = new int[2];
      step9[0] = 9;
      int[] step10 = new int[2];
      step10[0] = 10;
      int[] step11 = new int[2];
      step11[0] = 11;
      // Steps 4 to 11 come from new int[2], whose second slot stays 0, so the table runs {4,0} …
      // {11,0}, {12,1} … {960,6}. Size levels therefore range from 0 to 6 and never drop as the
      // spacing grows.
      this.zoomSteps = new int[][]{step4, step5, step6, step7,
            step8, step9, step10, step11, new int[]{12, 1},
            new int[]{13, 1}, new int[]{14, 1}, new int[]{15, 1},
            new int[]{16, 2}, new int[]{17, 2}, new int[]{18, 2},
            new int[]{19, 2}, new int[]{20, 3}, new int[]{21, 3},
            new int[]{22, 3}, new int[]{23, 4}, new int[]{24, 4},
            new int[]{25, 4}, new int[]{26, 5}, new int[]{27, 5},
            new int[]{28, 5}, new int[]{29, 5}, new int[]{30, 6},
            new int[]{31, 6}, new int[]{32, 6}, new int[]{40, 6},
            new int[]{50, 6}, new int[]{62, 6},
            new int[]{80, 6}, new int[]{120, 6},
            new int[]{240, 6}, new int[]{480, 6},
            new int[]{960, 6}};
      this.label = "";
      this.changeListeners = null;
      this.barOffset = 0;
      this.headerPad = 0;
      this.dotOffset = 0;
      this.ascentOffset = 0;
      this.dayGap = 0;
      this.baselineOffset = 0;
      this.labelDx = 0;
      this.labelPadY = 0;
      this.dateHeightPadding = 0;
      this.barHeight = 0;
      this.barGap = 0;
      this.barPad = 0;
      this.labelWidth = 0;
      this.extraFlag = 0;
      this.extraSpacing = 0;
      this.row3Offset = 0;
      this.cellHeight = 0;
      this.cellWidth = 0;
      this.compactMode = false;
      this.alphaValue = 0;
      this.labelStyle = 0;
      this.keyboardEnabled = false;
      this.keyCode = 0;
      this.tradeSource = null;
      this.backtestResult = null;
      this.flagged = true;
      this.statusBar = statusBar;
      this.scrollBar = scrollBar;
      this.activeFilter = activeFilter;
      this.colorScheme = new ThemeColors();
      setLayout(null);
      addKeyListener(this);
      addMouseListener(this);
      addMouseMotionListener(this);
      // Wheel events reach this canvas only when UiUtils reports Windows; on other systems
      // mouseWheelMoved is never registered.
      if (UiUtils.isWindowsOs()) {
         addMouseWheelListener(this);
      }

      // The scroll bar and the filter may be null; in that case the canvas simply gets no
      // adjustment or action events from them.
      if (this.scrollBar != null) {
         this.scrollBar.addAdjustmentListener(this);
      }

      if (this.activeFilter != null) {
         this.activeFilter.addActionListener(this);
      }

      MarketState.addChangeListener(this);
      this.configureItem = new JMenuItem("Configurar",
                              new ImageIcon(UiUtils.getResources().configureIcon));
      this.duplicateItem =
            new JMenuItem("Duplicar",
                          new ImageIcon(UiUtils.getResources().duplicateIcon));
      this.removeItem = new JMenuItem("Remover",
                              new ImageIcon(UiUtils.getResources().removeIcon));
      this.breakoutAlarmItem = new JCheckBoxMenuItem("Alarme de rompimento");
      this.alarmSeparator = new JSeparator();
      this.configureItem.addActionListener(this);
      this.duplicateItem.addActionListener(this);
      this.removeItem.addActionListener(this);
      this.breakoutAlarmItem.addActionListener(this);
      if (!UiUtils.isWindowsOs()) {
         this.configureItem.setFont(UiUtils.getFont());
         this.duplicateItem.setFont(UiUtils.getFont());
         this.removeItem.setFont(UiUtils.getFont());
         this.breakoutAlarmItem.setFont(UiUtils.getFont());
      }

      this.popupMenu = new JPopupMenu();
      this.popupMenu.add(this.configureItem);
      this.popupMenu.add(this.duplicateItem);
      this.popupMenu.add(new JSeparator());
      this.popupMenu.add(this.removeItem);
      this.popupMenu.setCursor(this.handCursor);
      // Level 0 keeps the base font sizes and zeroes every offset, so the canvas starts unscaled.
      this.applyZoom(0);
      (new Thread(this)).start();
   }

   final void applyZoom(int sizeLevel)
   {
      // Every font is rebuilt at its base size before any derivation. Calling applyZoom again with
      // another level therefore starts from the base sizes rather than compounding an earlier
      // deriveSized.
      this.sansFont9 = UiUtils.fontFor("SansSerif", false, 9.0F);
      this.sansFont10 = UiUtils.fontFor("SansSerif", false, 10.0F);
      this.sansFont11 = UiUtils.fontFor("SansSerif", false, 11.0F);
      this.arialFont11 = UiUtils.fontFor("Arial", false, 11.0F);
      this.sansBoldFont10 = UiUtils.fontFor("SansSerif", true, 10.0F);
      this.largeFont = UiUtils.fontFor("Arial", false, 110.0F);
      this.arialBoldFont12 = UiUtils.fontFor("Arial", true, 12.0F);
      this.arialBoldFont11 = UiUtils.fontFor("Arial", true, 11.0F);
      // titleFont is bound to the base 12 pt object here. The derivation below replaces
      // arialBoldFont12 but not titleFont, and baseFont is never derived, so both keep their base
      // sizes at every level.
      this.titleFont = this.arialBoldFont12;
      this.baseFont = UiUtils.fontFor("Arial", false, 11.0F);
      this.setZoomLevel(this.zoomLevel);
      if (sizeLevel > 0) {
         this.sansFont9 = UiUtils.deriveSized(this.sansFont9, sizeLevel);
         this.sansFont10 = UiUtils.deriveSized(this.sansFont10, sizeLevel);
         this.sansFont11 = UiUtils.deriveSized(this.sansFont11, sizeLevel);
         this.arialFont11 = UiUtils.deriveSized(this.arialFont11, sizeLevel);
         this.sansBoldFont10 = UiUtils.deriveSized(this.sansBoldFont10, sizeLevel);
         this.largeFont =
               UiUtils.deriveSized(this.largeFont, sizeLevel);
         this.arialBoldFont12 = UiUtils.deriveSized(this.arialBoldFont12, sizeLevel);
         this.arialBoldFont11 = UiUtils.deriveSized(this.arialBoldFont11, sizeLevel);
      }

      // Only levels 0 to 4 assign the layout offsets. Any other level leaves them as the previous
      // call set them, and a negative level also skips the font derivation.
      if (sizeLevel == 0) {
         this.barOffset = 0;
         this.headerPad = 0;
         this.dotOffset = 0;
         this.ascentOffset = 0;
         this.dayGap = 0;
         this.baselineOffset = 0;
         this.labelDx = 0;
         this.labelPadY = 0;
         this.dateHeightPadding = 0;
         this.barHeight = 0;
         this.barGap = 0;
         this.barPad = 0;
         this.labelWidth = 0;
         this.extraFlag = 0;
         this.extraSpacing = 0;
         this.row3Offset = 0;
      } else if (sizeLevel == 1) {
         // Level 1 is the only level with negative offsets. For example, labelWidth is -8 here
         // against 0, 15, 25 and 55 for levels 0, 2, 3 and 4.
         this.barOffset = -1;
         this.headerPad = -1;
         this.dotOffset = 0;
         this.ascentOffset = -1;
         this.dayGap = -1;
         this.baselineOffset = 0;
         this.labelDx = 0;
         this.labelPadY = -1;
         this.dateHeightPadding = -1;
         this.barHeight = -1;
         this.barGap = -1;
         this.barPad = -1;
         this.labelWidth = -8;
         this.extraFlag = 0;
         this.extraSpacing = -2;
         this.row3Offset = -4;
      } else if (sizeLevel == 2) {
         this.barOffset = 2;
         this.headerPad = 1;
         this.dotOffset = -1;
         this.ascentOffset = 2;
         this.dayGap = 2;
         this.baselineOffset = 1;
         this.labelDx = 0;
         this.labelPadY = 1;
         this.dateHeightPadding = 0;
         this.barHeight = 1;
         this.barGap = 2;
         this.barPad = 1;
         this.labelWidth = 15;
         this.extraFlag = 2;
         this.extraSpacing = 6;
         this.row3Offset = 10;
      } else if (sizeLevel == 3) {
         this.barOffset = 3;
         this.headerPad = 1;
         this.dotOffset = -1;
         this.ascentOffset = 3;
         this.dayGap = 3;
         this.baselineOffset = 2;
         this.labelDx = 1;
         this.labelPadY = 1;
         this.dateHeightPadding = 0;
         this.barHeight = 1;
         this.barGap = 3;
         this.barPad = 2;
         this.labelWidth = 25;
         this.extraFlag = 3;
         this.extraSpacing = 9;
         this.row3Offset = 15;
      } else if (sizeLevel == 4) {
         this.barOffset = 6;
         this.headerPad = 2;
         this.dotOffset = -2;
         this.ascentOffset = 7;
         this.dayGap = 8;
         this.baselineOffset = 4;
         this.labelDx = 2;
         this.labelPadY = 2;
         this.dateHeightPadding = 0;
         this.barHeight = 3;
         this.barGap = 7;
         this.barPad = 5;
         this.labelWidth = 55;
         this.extraFlag = 8;
         this.extraSpacing = 20;
         this.row3Offset = 35;
      }

   }

   final ChartSpec createAlarm(ChartElement item, int chartIndex)
   {
      ChartSpec alarm = new ChartSpec();
      Chart chart = this.currentChart;
      if (this.instrument != null) {
         alarm.setName(this.instrument.code);
      }

      // An index outside the chart list falls back to the current chart. If that is also null, no
      // sourceName is set.
      if (this.charts != null && chartIndex >= 0 && chartIndex < this.charts.size()) {
         chart = (Chart) this.charts.get(chartIndex);
      }

      alarm.setDescription("Alarme disparado !");
      alarm.kind = DataStore.getNewId();
      // The item keeps the new alarm's id. applyAlarm and notifyAlarm look the alarm up by this
      // id, and a highlight of -1 means no alarm is linked.
      item.setHighlight(alarm.kind);
      ArrayList rules = new ArrayList<>();
      Rule rule = new Rule();
      rule.periodicity = this.timeFrame;
      rule.customValue = this.periodValue;
      rule.constant = 1.0F;
      BreakoutDrawing condition = new BreakoutDrawing();
      condition.calculatePoints(item, this.chartModel);
      // These settings are the same as those copied in applyAlarm, so an alarm built here and one
      // refreshed later carry equal values. A change to one block needs the same change in the
      // other.
      if (this.asset != null) {
         condition.heikinAshi = this.asset.chartType == 6;
         condition.smoothed = this.asset.smoothed;
         condition.lineWidth2 = this.asset.getLineWidth();
         condition.smoothingMethod = this.asset.smoothingMethod;
         condition.indexName = this.asset.indexName;
         condition.dropIncomplete = this.asset.dropIncomplete;
         condition.useClose = this.asset.useClose;
         condition.withHighLow = this.asset.withHighLow;
         condition.renko = this.asset.chartType == 9;
         condition.sizeMode = this.asset.sizeMode;
         condition.priceField = this.asset.priceField;
         condition.atrPeriod = this.asset.atrPeriod;
         condition.boxSize = this.asset.boxSize;
         // Type 10 gives rangeKind 0 and type 11 gives 1. For any other type, rangeKind is left
         // untouched.
         condition.rangeChart = this.asset.chartType == 10 || this.asset.chartType == 11;
         if (condition.rangeChart) {
            if (this.asset.chartType == 10) {
               condition.rangeKind = 0;
            } else {
               condition.rangeKind = 1;
            }
         }
      }

      // Charts of series type 1, the kind countActiveColumns counts, get no sourceName.
      if (chart != null && chart.getSeriesType() != 1) {
         condition.sourceName = chart.getSeries(0).toString();
      }

      rule.leftIndicator = condition;
      alarm.setEntries(rules);
      rules.add(rule);
      return alarm;
   }

   final void refreshAlarms()
   {
      if (this.charts != null && this.charts.size() > 0) {
         boolean changed = false;

         for (int chartIndex = 0; chartIndex < this.charts.size(); ++chartIndex) {
            Chart chart = (Chart) this.charts.get(chartIndex);
            ChartSeries series;
            // A chart whose first series is null contributes neither its overlays nor the shared
            // items.
            if ((series = chart.getSeries(0)) != null) {
               int group = MovingAverages.codeToIndex(series.getFactor());
               // Spacing is 0 unless the first series is a ValueProvider. Items with a nonzero
               // spacing therefore match only such series, or a chart whose group is -1.
               int spacing = 0;
               if (series instanceof ValueProvider) {
                  spacing = ((ValueProvider) series).getValue();
               }

               ArrayList overlays;
               if ((overlays = chart.overlays) != null && overlays.size() > 0)
                  for (int overlayIndex = 0; overlayIndex < overlays.size(); ++overlayIndex) {
                     // Compound |= runs applyAlarm for every overlay even after one has returned
                     // true; a short-circuit || would skip the rest.
                     changed |= this.applyAlarm((ChartElement) overlays.get(overlayIndex), chart);
                  }

               if (this.items != null && this.items.size() > 0)
                  for (int itemIndex = 0; itemIndex < this.items.size(); ++itemIndex) {
                     ChartElement item = (ChartElement) this.items.get(itemIndex);
                     // a group of -1 matches every item
                     if (item.group != group || item.spacing != spacing) {
                        if (group != -1) {
                           continue;
                        }
                     }

                     changed |= this.applyAlarm(item, chart);
                  }
            }
         }

         // The window refresh and the change notice run once, after all charts, and only when some
         // alarm was updated.
         if (changed) {
            AlarmsWindow.forceRefresh();
            AppController.getInstance().alarmsChanged();
         }
      }

   }

   /**
    * Recomputes the condition of the alarm linked to the item by its highlight id. Returns true
    * only when that alarm exists and its first rule holds an BreakoutDrawing.
    */
   private boolean applyAlarm(ChartElement item, Chart chart)
   {
      boolean applied = false;
      if (item != null) {
         if (item.highlight != -1) {
            ChartSpec alarm;
            if ((alarm = DataStore.findEntryById(item.highlight))
                  != null) {
               ArrayList entries;
               Rule rule;
               ChartSeries indicator;
               // Only the first rule's left indicator is refreshed. Any other rules, or a left
               // indicator that is not an BreakoutDrawing, leave the alarm untouched.
               if ((entries = alarm.entries) != null && entries.size() > 0
                     && (indicator = (rule = (Rule) entries.get(0)).leftIndicator) != null
                     && indicator instanceof BreakoutDrawing) {
                  BreakoutDrawing condition;
                  (condition = (BreakoutDrawing) indicator).calculatePoints(item, this.chartModel);
                  if (this.asset != null) {
                     condition.heikinAshi = this.asset.chartType == 6;
                     condition.smoothed = this.asset.smoothed;
                     condition.lineWidth2 = this.asset.getLineWidth();
                     condition.smoothingMethod = this.asset.smoothingMethod;
                     condition.indexName = this.asset.indexName;
                     condition.dropIncomplete = this.asset.dropIncomplete;
                     condition.useClose = this.asset.useClose;
                     condition.withHighLow = this.asset.withHighLow;
                     condition.renko = this.asset.chartType == 9;
                     condition.sizeMode = this.asset.sizeMode;
                     condition.priceField = this.asset.priceField;
                     condition.atrPeriod = this.asset.atrPeriod;
                     condition.boxSize = this.asset.boxSize;
                     condition.rangeChart = this.asset.chartType == 10 || this.asset.chartType == 11;
                     if (condition.rangeChart) {
                        if (this.asset.chartType == 10) {
                           condition.rangeKind = 0;
                        } else {
                           condition.rangeKind = 1;
                        }
                     }
                  }

                  // As in createAlarm, a chart of series type 1 or a null chart keeps whatever
                  // sourceName the condition already had.
                  if (chart != null && chart.getSeriesType() != 1) {
                     condition.sourceName = chart.getSeries(0).toString();
                  }

                  applied = true;
               }
            }
         }
      }

      return applied;
   }

   /**
    * Makes the chart at chartIndex current and removes the alarm linked to each of its overlays.
    * Only the upper bound is checked, so chartIndex must not be negative.
    */
   final void selectColumn(int chartIndex)
   {
      if (this.charts != null && chartIndex < this.charts.size()) {
         this.currentChart = (Chart) this.charts.get(chartIndex);
         ArrayList overlays;
         if ((overlays = this.currentChart.overlays) != null && overlays.size() > 0) {
            for (int overlayIndex = 0; overlayIndex < overlays.size(); ++overlayIndex) {
               notifyAlarm((ChartElement) overlays.get(overlayIndex));
            }
         }

      }
   }

   /**
    * Removes the alarm linked to the item. The window refresh, change notice and config save
    * happen only when DataStore reports that an entry was actually removed.
    */
   private static void notifyAlarm(ChartElement item)
   {
      if (item != null) {
         if (item.highlight != -1) {
            if (DataStore.removeEntryById(item.highlight)) {
               AlarmsWindow.forceRefresh();
               AppController.getInstance().alarmsChanged();
               AppController.getInstance().persistConfig(true);
            }
         }
      }

   }

   /**
    * highlightEnabled is static, so this switch applies to every canvas at once.
    */
   static void setHighlightEnabled(boolean enabled)
   {
      highlightEnabled = enabled;
   }

   /**
    * Counts charts whose series type is 1. A null or empty chart list gives 0.
    */
   final int countActiveColumns()
   {
      int count = 0;
      if (this.charts != null && this.charts.size() > 0) {
         for (int chartIndex = 0; chartIndex < this.charts.size(); ++chartIndex) {
            if (((Chart) this.charts.get(chartIndex)).getSeriesType() == 1) {
               ++count;
            }
         }

         return count;
      } else {
         return count;
      }
   }


    // Display mode 9 with size mode 2 draws range bars instead of time bars.
    final boolean isSpecialMode() {
        return periodMultiplier == 9 && asset != null && asset.sizeMode == 2;
    }

    final int getPeriodCount() {
        if (isSpecialMode()) {
            // The box size is truncated to int. Outside range-bar mode the count is 0.
            return (int) asset.boxSize;
        }
        return 0;
    }

    final void setViewMode(int viewMode) {
        final boolean displayChanged = periodMultiplier != viewMode;
        // Entering or leaving modes 9, 10 or 11 changes the layout and needs a full resize. Other
        // switches only need a refresh.
        boolean needResize = (((periodMultiplier == 9) || (viewMode == 9)) || ((periodMultiplier == 10) || (viewMode == 10))
                || ((periodMultiplier == 11) || (viewMode == 11)));
        periodMultiplier = viewMode;
        this.selecting = true;
        refreshCharts();
        if (showCursor) {
            if (needResize)
                resize();
            else
                refresh();
        }
        if (displayChanged) {
            popupShown = true;
            popupPending = true;
        }
    }

    final void setInterval(TimeFrame interval) {
        boolean changed = false;
        if (timeFrame != interval) {
            selectedSeries = -1;
            changed = true;
        }
        timeFrame = interval;
        this.selecting = true;
        if ((instrument != null) && showCursor)
            setCurrentSeries(instrument, true);
        // Each time frame gets its own default zoom. In range-bar mode level 5 is always used.
        if (isSpecialMode() || interval == TimeFrame.Intra1 || interval == TimeFrame.Intra2 || interval == TimeFrame.Intra3
                || interval == TimeFrame.Intra4 || interval == TimeFrame.Intra5 || interval == TimeFrame.Intra10
                || interval == TimeFrame.Intra15 || interval == TimeFrame.Intra20 || interval == TimeFrame.Intra30)
            setZoomLevel(5);
        else if (interval == TimeFrame.Intra45)
            setZoomLevel(6);
        else if (interval == TimeFrame.Intra60)
            setZoomLevel(6);
        else if (interval == TimeFrame.Intra90)
            setZoomLevel(7);
        else if (interval == TimeFrame.Intra120)
            setZoomLevel(7);
        else if (interval == TimeFrame.Diario) {
            if (!compactMode)
                setZoomLevel(3);
            else
                setZoomLevel(33);
        } else if (interval == TimeFrame.Semanal)
            setZoomLevel(5);
        else if (interval == TimeFrame.Mensal || interval == TimeFrame.Trimestral)
            setZoomLevel(20);
        else if (interval == TimeFrame.Anual)
            setZoomLevel(26);
        else
            setZoomLevel(5);
        // The selection and dirty flags are reset only when the frame actually changed.
        if (changed) {
            popupShown = true;
            popupPending = true;
        }
    }

    final void setConfig(FibonacciRetracement config) {
        // A null config is ignored. Otherwise the theme and zoom are applied and the series is
        // reloaded only while the chart is shown.
        if (config != null) {
            this.chartModel = config;
            this.selecting = true;
            this.colorScheme.load(config.kind);
            applyZoom(config.zOrder);
            mouseX = 0;
            mouseY = 0;
            if ((instrument != null) && showCursor && showScale)
                setCurrentSeries(instrument, true);
            popupShown = true;
            popupPending = true;
        }
    }

    final ArrayList getItems() {
        // Falls back to the instrument's own bars when no data source is set.
        return asset != null ? asset.getValues() : drawings;
    }

    final ArrayList collectKeys() {
        ArrayList codes = new ArrayList();
        ArrayList legs = null;
        ArrayList levelItems = null;
        if (chartModel != null) {
            legs = chartModel.tags;
            levelItems = chartModel.parseLevels(null);
            if (levelItems == null)
            	chartModel.parseLevels(colorScheme);
        }

        if (instrument != null) {
            codes.add(instrument.code);
            if (asset != null && this.periodMultiplier == 9 && asset.sizeMode == 2) {
                String s = "";
                if (asset.withHighLow)
                    s = "_P";
                // Range-bar key, e.g. code ABC with boxSize 5 and high/low enabled gives
                // "ABC_R5_P".
                codes.add(String.format("%s_R%d%s", instrument.code, (int) asset.boxSize, s));
            }
        }

        if ((levelItems != null) && levelItems.size() > 0) {
            for (int i = 0; i < levelItems.size(); ++i) {
                ArrayList q = ((Chart) levelItems.get(i)).getTags();
                if ((q != null) && (q.size() > 0))
                    codes.addAll(q);
            }
        }
        if ((legs != null) && (legs.size() > 0)) {
            // Keys from several legends are merged without duplicates. Their order in the result
            // is not fixed.
            HashSet args = new HashSet();
            for (int j = 0; j < legs.size(); ++j) {
                HashSet tmp = ((Annotation) legs.get(j)).collectKeys();
                if ((tmp != null) && (tmp.size() > 0))
                    args.addAll(tmp);
            }
            codes.addAll(args);
        }
        return codes;
    }

    static int getStoredD() {
        return lastZoom;
    }

    static int getStoredC() {
        return lastHeight;
    }

    static int getStoredB() {
        return lastWidth;
    }

    static ChartCanvas getInstance() {
        return instance;
    }

    /**
     * Switching tools discards any selection, drag in progress and open text input.
     */
    final void selectTool(int tool, ToolbarButton btn) {
        selectedItem = null;
        this.zooming = false;
        this.panning = false;
        this.measuring = false;
        toolButton = btn;
        selectedTool = tool;
        ctrlDown = false;
        lastValue = Integer.MIN_VALUE;
        if (inputField != null) {
            remove(inputField);
            inputField = null;
        }
        // A locked cursor is left alone. Tool 27 uses the default cursor, all others the
        // crosshair.
        if (!showVolume) {
            if (selectedTool == 27) {
                setCursor(defaultCursor);
            } else {
                setCursor(crosshairCursor);
            }
        }
        repaint();
    }

    final void requestReload() {
        logScale = true;
        repaint();
    }

    final void setCurrentSeries(Asset instrument, boolean isVisible) {
        boolean success = false;
        try {
            // A different or null instrument forces a full reset of the selection, whatever the
            // caller passed.
            if ((this.instrument == null) || (instrument == null) || !this.instrument.equals(instrument))
                isVisible = true;
            this.instrument = instrument;
            if (isVisible) {
                selectedSeries = -1;
                this.selecting = true;
            }
            if (instrument != null) {
                if (logScale) {
                    ArrayList codes = collectKeys();
                    if (codes.size() > 0) {
                        for (int i = 0; i < codes.size(); ++i) {
                            TimeFrame iv = timeFrame;
                            String key = (String) codes.get(i);
                            if (isSpecialMode()) {
                                iv = TimeFrame.Intra1;
                                // In range-bar mode only range keys are checked, against
                                // one-minute data. Other keys are emptied so the length test below
                                // skips them.
                                if (key.indexOf("_R") == -1)
                                    key = "";
                            }
                            // Reloading is requested only when a key has neither data for the
                            // current frame nor daily data.
                            if (key.length() > 2 && HistoryCache.getBars(key, iv, periodValue) == null)
                                if (HistoryCache.getBars(key, TimeFrame.Diario, 0) == null) {
                                    requestReload();
                                    // Returns with annotation already replaced but bars, items
                                    // and the layout left as they were.
                                    return;
                                }

                        }

                    }
                }
                items = ItemStore.getOrCreateList(instrument.code);
                try {
                    // The existing list is cleared and refilled rather than replaced, so holders
                    // of the same list see the new bars.
                    if (drawings != null)
                        drawings.clear();
                    ArrayList barsTmp = HistoryCache.getBars(instrument.code, timeFrame, periodValue);
                    if (barsTmp != null) {
                        if (drawings == null)
                            drawings = new ArrayList(barsTmp.size());
                        drawings.addAll(barsTmp);
                        success = true;
                    } else {
                        requestReload();
                    }
                } catch (Exception exception) {
                    drawings = null;
                }
                refreshCharts();
                updateInfoLabel();
            } else {
                drawings = null;
            }
            resize();
        } catch (Exception exception) {
            drawings = null;
        }
        // logScale stays set until bars for the instrument were actually found.
        if (success)
            logScale = false;
    }

    /**
     * Selects the bar for the given date. The previous date is kept in tmp to tell whether the
     * move goes forward. With isVisible false, dates outside the data snap to the edges.
     */
    final void setDate(Calendar time, boolean isVisible) {
        Calendar tmp = startCalendar;
        startCalendar = time;
        ArrayList items = null;
        if (asset != null)
            items = asset.getValues();
        if ((startCalendar != null) && (items != null)) {
            boolean found = false;
            for (int i = 0; (i < items.size()) && !found; ++i) {
                TradeRecord r = (TradeRecord) items.get(i);
                if (UiUtils.sameDay(startCalendar, r.date)) {
                    // The selection is one past the matching item's position.
                    selectedSeries = i + 1;
                    found = true;
                }
            }
            if (!isVisible) {
                if (items.size() > 0) {
                    if (startCalendar.compareTo(((TradeRecord) items.get(0)).date) <= 0) {
                        found = true;
                        selectedSeries = 0;
                    }
                    // Runs after the same-day search and after the first-item check. A date on or
                    // after the last item always ends with no selection, even if an earlier rule
                    // matched.
                    if (startCalendar.compareTo(((TradeRecord) items.get(items.size() - 1)).date) >= 0) {
                        found = true;
                        selectedSeries = -1;
                    }
                }
                if (!found) {
                    for (int j = 0; (j < items.size()) && !found; ++j) {
                        if (j > 0) {
                            Calendar prevDate = ((TradeRecord) items.get(j - 1)).date;
                            Calendar nextDate = ((TradeRecord) items.get(j)).date;
                            if ((startCalendar.compareTo(prevDate) >= 0) && (startCalendar.compareTo(nextDate) <= 0)) {
                                selectedSeries = j;
                                // A date falling between two bars selects the later bar when
                                // moving forward from the previous date, and the earlier one
                                // otherwise.
                                if ((tmp != null) && (startCalendar.compareTo(tmp) >= 0))
                                    selectedSeries = selectedSeries + 1;
                                found = true;
                            }
                        }
                    }
                }

            } else if (!found)
                selectedSeries = -1;
            resize();
            if (found)
                fireChange(this);
        }
    }

    /**
     * Maps a pixel position along the bar axis to an item index. Returns -1 when there are no
     * items; otherwise the result is clamped to 0..size-1.
     */
    private int indexAt(int y) {
        int index = -1;
        ArrayList items = null;
        if (asset != null)
            items = asset.getValues();
        if ((items != null) && (items.size() > 0)) {
            // Example: firstBar 10, y 25 pixels past centeredOffset() and barSpacing 8 gives 10 + 25/8 =
            // 13. Division truncates toward zero, so positions up to one bar before the plot still
            // map to firstBar.
            index = firstBar + (y - centeredOffset()) / barSpacing;
            if (index < 0)
                index = 0;
            if (index > items.size() - 1)
                index = items.size() - 1;
        }
        return index;
    }

    /**
     * Negative levels fix barSpacing and reset viewStart; levels 0 and up leave barSpacing
     * unchanged here. zoom is always reset to 1 first, so repeated calls never compound the scale.
     */
    final void setZoomLevel(int level) {
        scale = 1;
        if (level < 0) {
            viewStart = 0;
            if (level == -1)
                barSpacing = 3;
            else if (level == -2)
                barSpacing = 2;
            else if (level == -3)
                barSpacing = 1;
            else {
                barSpacing = 1;
                // Each step below -3 shrinks the scale by a further 20%. For example, level -5 runs
                // the loop for j = -3 and -4, so zoom = 0.8 * 0.8 = 0.64 and barSpacing stays 1.
                for (int j = -3; j > level; --j)
                    scale *= 0.8F;
            }
        }
        // Levels of 37 or more are not stored, but the compact-mode sizing below still runs on the
        // previous zoomLevel.
        if (level < 37) {
            zoomLevel = level;
            if (compactMode || showCursor)
                resize();
        }
        if (compactMode) {
            titleFont = arialBoldFont12;
            cellWidth = 0;
            cellHeight = titleFont.getSize();
            if (timeFrame == TimeFrame.Diario) {
                // Integer division: any barSpacing under 17 gives 0, which the clamp below raises to
                // 1.
                cellHeight = barSpacing / 17;
            } else if (zoomLevel <= 7) {
                switch (zoomLevel) {
                    default:
                        break;
                    case -5:
                        cellHeight = 1;
                        break;
                    case -4:
                        cellHeight = 2;
                        break;
                    case -3:
                        cellHeight = 3;
                        break;
                    case -2:
                        cellHeight = 4;
                        break;
                    case -1:
                        cellHeight = 5;
                        break;
                    case 0:
                        cellHeight = 6;
                        break;
                    case 1:
                        cellHeight = 7;
                        break;
                    case 2:
                        cellHeight = 8;
                        break;
                    case 3:
                        cellHeight = 9;
                        break;
                    case 4:
                        cellHeight = 10;
                        break;
                    case 5:
                        cellHeight = 11;
                        break;
                }
                // Shortens cells further for certain frames, keyed by the value timeFrameTable
                // holds for this frame's ordinal. This can push cellHeight to zero or below.
                switch (buildIntervalOrdinals()[timeFrame.ordinal()]) {
                    default:
                        break;
                    case 14:
                        cellHeight -= 2;
                        break;
                    case 15:
                        cellHeight -= 3;
                        break;
                    case 16:
                        cellHeight -= 4;
                        break;
                    case 17:
                        cellHeight -= 5;
                        break;
                    case 18:
                        cellHeight -= 6;
                        break;
                }

            }
            // Keeps the cell height in 1..12 whatever the lookups produced.
            if (cellHeight <= 0)
                cellHeight = 1;
            else if (cellHeight > 12)
                cellHeight = 12;

            // Smaller cells get wider spacing. Heights above 9 keep the cellWidth of 0 set
            // earlier.
            if (cellHeight <= 4)
                cellWidth = 3;
            else if (cellHeight <= 7)
                cellWidth = 2;
            else if (cellHeight <= 9)
                cellWidth = 1;
            // A new font is derived only when the size actually changes, so an unchanged height
            // keeps the existing arialBoldFont12 instance.
            if (cellHeight != titleFont.getSize())
                titleFont = arialBoldFont12.deriveFont((float) cellHeight);
        }
    }

    final void setSelectedIndex(int index) {
        selectedSeries = index;
        // Any real selection is raised to at least visibleBarCount. -1 (no selection) is kept as is.
        if ((selectedSeries != -1) && (selectedSeries < visibleBarCount))
            selectedSeries = visibleBarCount;
        resize();
    }

    final int getItemCount() {
        ArrayList items = null;
        if (asset != null)
            items = asset.getValues();
        return items != null ? items.size() : 0;
    }

    final void setDragging(boolean dragging) {
        this.dragging = dragging;
        if (!this.dragging) {
            mouseX = -1;
            mouseY = -1;
            // Finishing a drag replays a mouse release with a null event, so mouseReleased must
            // accept null.
            mouseReleased(null);
        }
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ChartSpec entry = null;
        if (e.getSource().equals(activeFilter)) {
            Calendar d = activeFilter.getSelectedDate();
            setDate(d, false);
            return;
        }
        if (e.getSource().equals(configureItem)) {
            hoverItem = null;
            selectedItem = null;
            draggedItem = null;
            fireChange("ItemGraficoConfig");
        }else if (e.getSource().equals(duplicateItem)) {
            if ((editedItem != null) && (currentChart != null)) {
                ChartElement clone = editedItem.copy();
                double val = 0;
                int ncoord = -1;
                // Each copied anchor is shifted 20 pixels on the value axis.
                if (clone.getIndex1() != -1) {
                    val = clone.y1;
                    ncoord = currentChart.valueToCoord(val);
                    clone.setY1Value(val + currentChart.coordToValue(ncoord + 20) - val);
                }
                if (clone.getIndex2() != -1) {
                    val = clone.y2;
                    ncoord = currentChart.valueToCoord(val);
                    clone.setY2Value(val + currentChart.coordToValue(ncoord + 20) - val);
                }
                if (clone.getIndex3() != -1) {
                    val = clone.extra3;
                    ncoord = currentChart.valueToCoord(val);
                    clone.setExtra3(val + currentChart.coordToValue(ncoord + 20) - val);
                }
                // A zero extra value counts as unset and is not shifted.
                if (clone.extra != 0) {
                    val = clone.extra;
                    ncoord = currentChart.valueToCoord(val);
                    clone.setExtra(val + currentChart.coordToValue(ncoord + 20) - val);
                }
                // The copy starts unlinked from any alarm entry of the original.
                clone.setHighlight(-1);
                ArrayList alarms = null;
                if (asset != null)
                    alarms = asset.getValues();
                clone.refreshCache(instrument, alarms, timeFrame, periodValue, false);
                selectedItem = clone;
                commitPendingDrawing();
                return;
            }
        }else if (e.getSource().equals(removeItem)) {
            if ((editedItem != null) && (chartModel != null)) {
                // Bit 4 of colorIndex selects where drawings live. When clear, they are in the
                // per-instrument items. When set, they are in the active panel's overlays and
                // are written back with that panel's index.
                if ((chartModel.colorIndex & 4) == 0) {
                    if ((items != null) && items.contains(editedItem)) {
                        items.remove(editedItem);
                        repaint();
                        fireChange(this);
                    }
                } else if ((charts != null) && (charts.size() > 0) && (currentChart != null)) {
                    boolean panelRemoved = false;
                    for (int j = 0; (j < charts.size()) && !panelRemoved; ++j) {
                        Chart chart = (Chart) charts.get(j);
                        if (chart.equals(currentChart)) {
                            ArrayList overlays = currentChart.overlays;
                            if (overlays.contains(editedItem)) {
                                overlays.remove(editedItem);
                                chartModel.setItemAnchors(overlays, j);
                                repaint();
                                fireChange(this);
                            }
                            panelRemoved = true;
                        }
                    }
                }
                // Called even when the element was not found in either list.
                notifyAlarm(editedItem);
                return;
            }
        } else if (e.getSource().equals(breakoutAlarmItem) && (editedItem != null) && (instrument != null)) {
            ArrayList entries = DataStore.getEntries();
            // A highlight of -1 means no linked alarm entry. The menu item toggles between
            // creating one and removing the existing one.
            if (editedItem.highlight == -1) {
                entry = createAlarm(editedItem, -1);
                if (entry != null)
                    entries.add(entry);
            } else {
                entry = DataStore.findEntryById(editedItem.highlight);
                if (entry != null)
                    entries.remove(entry);
                editedItem.setHighlight(-1);
            }
            // Panel-stored drawings must be written back so the changed highlight is kept.
            if ((currentChart != null) && (chartModel != null) && ((chartModel.colorIndex & 4) != 0)) {
                chartModel.setItemAnchors(currentChart.overlays, currentChart.pos);
                fireChange(this);
            }
            AlarmsWindow.forceRefresh();
            AppController.getInstance().alarmsChanged();
            AppController.getInstance().persistConfig(true);
            setCursor(defaultCursor);
        }
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        if (e.getSource().toString().startsWith("OrderList")) {
            // The pending order is dropped only if the clip action had completed. The edit flags
            // are always reset.
            if (orderHover)
                selectedOrder = null;
            orderHover = false;
            orderConfirmed = false;
            orderPending = false;
            repaint();
        }
    }

    final void setAutoResize(boolean autoResize) {
        showCursor = autoResize;
        repaint();
    }

    final void setShowLabels(boolean showLabels) {
        showScale = showLabels;
        repaint();
    }


	void refreshCharts(){
		if(drawings==null || drawings.size()==0 || chartModel==null || !showScale) return;
		if(charts==null)selecting=true;
		if(selecting){
			int index=0;
			charts=chartModel.parseLevels(colorScheme);
			if(charts!=null && charts.size()>0){
				// The old selection is kept only if its index still exists, else the first chart
				// is selected.
				if(keepSelection && pointCount>=0 && pointCount<charts.size())
					index=pointCount;
				currentChart=(Chart)charts.get(index);
			}
		}
		if(charts!=null && charts.size()>0){
			boolean found=false;
			boolean secondary=false;
			int size=drawings.size();
			for(int i=0;i<charts.size();i++){
				Chart chart=(Chart)charts.get(i);
				if(chart.getSeriesType()==1){
					chart.annotations=barsForChart(chart);
					size=Math.min(size, chart.annotationCount());
				}
				if(chart.getSeries(0).getGroup()!=0)secondary=true;
			}
			showSeparators=secondary;

			// No bars for some price chart means the data must be reloaded first.
			if(size==0){requestReload();return;}

			// A pending scroll reset takes effect only once charts are rebuilt.
			if(popupPending){
				popupShown=true;
				popupPending=false;
			}
			// every price chart is cut to the same number of bars
			if(drawings.size()!=size){
				// Trimming from the front keeps the newest bars, so all price charts end on the
				// same bar.
				int max=Math.max(size, 0);
				while(drawings.size()>max)
					drawings.remove(0);
			}

			for(int i=0;i<charts.size();i++){
				Chart chart=(Chart)charts.get(i);
				if(chart.getSeriesType()==1){
					boolean turnover=false;
					if(!found){
						// The first price chart supplies asset for every other chart and
						// signal.
						hoverChart=chart;
						asset=(PriceSeries)hoverChart.getSeries(0);
						found=true;
					}
					for(int a=0; a<chart.getSeriesCount(); a++){
						if(chart.getSeries(a).getFactor()==10)
							turnover=true;
					}
					asset.chartType=periodMultiplier;
					chart.enabled=turnover;

					if(chart.annotations!=null){
						int max=Math.max(size, 0);
						while(chart.annotations.size()>max)
							chart.annotations.remove(0);
					}
					chart.layout(chart.annotations,instrument,timeFrame,periodValue);
					if(showCrosshair)
						((PriceSeries)chart.getSeries(0)).computeMarks();
				}
			}

			if(!found){
				asset=new PriceSeries();
				asset.setValueList(drawings);
			}
			boolean compactWas=compactMode;
			for(int i=0;i<charts.size();i++){
				Chart chart=(Chart)charts.get(i);
				chart.render(colorScheme, false);
				if(chart.getSeriesType()==2){
					for(int a=0; a<chart.getSeriesCount(); a++){
						ChartSeries sec=chart.getSeries(a);
						if(sec!=null && sec instanceof VolumeIndicator && asset!=null){
							VolumeIndicator prof=(VolumeIndicator)sec;
							prof.priceSource=asset.priceSource;
						}
					}
				}
				if(chart.getSeriesType()==1){
					boolean hasProfile=false;
					int rows=0;
					for(int a=0; a<chart.getSeriesCount(); a++){
						ChartSeries sec=chart.getSeries(a);
						if(sec!=null && sec instanceof TpoProfile){
							hasProfile=true;
							TpoProfile prof=(TpoProfile)sec;
							flagged=prof.showLastValue;
							rows=prof.rowCount;
						}
					}
					if(!hasProfile)flagged=true;
					compactMode=hasProfile;
					if(compactMode)
						alphaValue=Math.max(1, (int)(rows/100.0f*255.0f));
				}
				else chart.layout(asset.getValues(),instrument,timeFrame,periodValue);
			}
			// Turning compact mode on or off re-applies the interval.
			if(compactWas!=compactMode)setInterval(timeFrame);
		}

		indicators=chartModel.tags;
		if(indicators!=null && indicators.size()>0 && asset!=null){
			for(int i=0; i<charts.size(); i++){
				Chart pan=(Chart)charts.get(i);
				pan.index=i;
				for(int a=0; a<pan.getSeriesCount(); a++)
					pan.getSeries(a).clearEntries();
			}
			for(int s=0; s<indicators.size(); s++){
				Annotation legenda=(Annotation)indicators.get(s);
				// break compute only skips the calculation. The legend is still attached to series
				// below.
				compute: {
					if(legenda.type==4){
						// The group is looked up once and shared by every type 4 legend.
						if(tradeSource==null)
							tradeSource=ItemCache.getGroupByName(legenda.refKey);
						legenda.ownerGroup=tradeSource;
					}
					else if(legenda.type==3 && backtestResult!=null){
						legenda.ownerPlot=backtestResult;
					}
					else{
						String t=instrument.code;
						ArrayList list=charts;
						ArrayList data=asset.getValues();

						// Nothing is computed while a backtest runs.
						if(list==null || list.size()==0 || BacktestFrame.isBusy())
							break compute;
						try{
							if(legenda.type==0){
								if(legenda.items!=null && legenda.items.size()>0){
									for(int i=0; i<legenda.items.size(); i++){
										LegendItem ruleItem=(LegendItem)legenda.items.get(i);
										IndicatorConfig rule=DataStore.findCategory(ruleItem.name);
										if(rule!=null)
											ruleItem.mask=rule.evaluate(t,timeFrame,periodValue,legenda.mode==1,data).flags;
									}
								}
							}
							else if(legenda.type==1){
								if(legenda.scope>=0 && legenda.scope<list.size()){
									ChartSeries seriesA=null, seriesB=null;
									Chart chart=(Chart)list.get(legenda.scope);
									legenda.extra=0;
									legenda.weightGrid=null;
									int count=Annotation.countRows(chart.getSeries(0));
									if(count>0){
										// rowStart and rowEnd are 1-based series numbers. 0 means
										// a constant line at baseLow or upperBound.
										if(legenda.rowStart>0){
											int a=legenda.rowStart-1;
											if(a>=chart.getSeriesCount())break compute;
											seriesA=chart.getSeries(a);
										}
										if(legenda.rowEnd>0){
											int a=legenda.rowEnd-1;
											if(a>=chart.getSeriesCount())break compute;
											seriesB=chart.getSeries(a);
										}
										legenda.weightGrid=new double[2][count];

										if(seriesA==null){
											for(int a=0; a<legenda.weightGrid[0].length; a++)
												legenda.weightGrid[0][a]=legenda.lowerBound;
										}
										else{
											Annotation.fillValues(seriesA,legenda.colStart,legenda.weightGrid[0]);
											// extra ends up as the larger offset of the two
											// series.
											legenda.extra=seriesA.getOffset();
										}

										if(seriesB==null){
											for(int a=0; a<legenda.weightGrid[1].length; a++)
												legenda.weightGrid[1][a]=legenda.upperBound;
										}
										else{
											Annotation.fillValues(seriesB,legenda.colEnd,legenda.weightGrid[1]);
											if(seriesB.getOffset()>legenda.extra)
												legenda.extra=seriesB.getOffset();
										}
									}
								}
							}
							else if(legenda.type==2){
								IndicatorConfig entryRule=DataStore.findCategory(legenda.primaryKey);
								IndicatorConfig exitRule=DataStore.findCategory(legenda.secondaryKey);
								legenda.maskGrid=null;
								if(entryRule!=null && exitRule!=null){
									MovingAverages entry=entryRule.evaluate(t,timeFrame,periodValue,legenda.mode==1,data);
									MovingAverages exit=exitRule.evaluate(t,timeFrame,periodValue,legenda.mode==1,data);
									Chart chart=(Chart)list.get(legenda.scope);
									int count=Annotation.countRows(chart.getSeries(0));
									legenda.maskGrid=new boolean[2][count];
									// Float.MIN_VALUE marks a price as unset. No trade is open
									// while entryPrice holds it.
									float entryPrice=Float.MIN_VALUE, exitPrice=Float.MIN_VALUE;
									float target=Float.MIN_VALUE, stop=Float.MIN_VALUE;
									int entryRow=-1, exitRow=-1;
									for(int i=0; i<count; i++){
										TradeRecord bar=(TradeRecord)data.get(i);
										if(entryPrice==Float.MIN_VALUE){
											if(entry.flags[i]){
												entryPrice=bar.close;
												// repeat 0 is a long trade: stop sits offsetX
												// percent below entry, target offsetY percent above.
												// Entry 50, offsetX 2, offsetY 4 gives stop 49 and
												// target 52. repeat 1 mirrors this.
												if(legenda.repeat==0){
													if(legenda.offsetX!=0.0f)
														stop=entryPrice-entryPrice/100.0f*legenda.offsetX;
													if(legenda.offsetY!=0.0f)
														target=entryPrice+entryPrice/100.0f*legenda.offsetY;
												}
												else{
													if(legenda.offsetX!=0.0f)
														stop=entryPrice+entryPrice/100.0f*legenda.offsetX;
													if(legenda.offsetY!=0.0f)
														target=entryPrice-entryPrice/100.0f*legenda.offsetY;
												}
												entryRow=i;
											}
										}
										else{
											// Stop is checked before target, so a bar that touches
											// both closes the trade at the stop. If the bar gapped
											// below the stop, its high is used as the fill.
											if(legenda.repeat==0 && stop!=Float.MIN_VALUE && bar.close<=stop){
												if(bar.open<stop) exitPrice=bar.open;
												else exitPrice=stop;
											}
											else if(legenda.repeat==0 && target!=Float.MIN_VALUE && bar.open>=target){
												if(bar.close>target) exitPrice=bar.close;
												else exitPrice=target;
											}
											else if(legenda.repeat==1 && stop!=Float.MIN_VALUE && bar.open>=stop){
												if(bar.close>stop) exitPrice=bar.close;
												else exitPrice=stop;
											}
											else if(legenda.repeat==1 && target!=Float.MIN_VALUE && bar.close<=target){
												if(bar.open<target) exitPrice=bar.open;
												else exitPrice=target;
											}
											else if(exit.flags[i])exitPrice=bar.close;
											if(exitPrice!=Float.MIN_VALUE)
												exitRow=i;
										}
										// Row 0 flags every bar from entry onward while a trade is
										// open.
										if(entryRow!=-1)legenda.maskGrid[0][i]=true;
										else{
											legenda.maskGrid[0][i]=false;
											legenda.maskGrid[1][i]=false;
										}

										// row 1 marks the whole trade as a gain or a loss
										if(exitRow!=-1){
											boolean mask;
											if(legenda.repeat==0)
												mask=exitPrice>=entryPrice;
											else
												mask=exitPrice<=entryPrice;
											// The whole span from entry to exit, both ends
											// included, gets the same gain or loss flag. The reset
											// that follows lets the next bar open a new trade.
											for(int a=entryRow; a<=exitRow; a++)
												legenda.maskGrid[1][a]=mask;
											entryPrice=exitPrice=target=stop=Float.MIN_VALUE;
											entryRow=exitRow=-1;
										}
									}
								}
							}
							else if(legenda.type==3){
								Profile rule=IndicatorRegistry.get(legenda.refKey);
								if(rule!=null){
									Profile copy=rule.copy();
									ArrayList system=new ArrayList<>();
									system.add(t);
									copy.extras=system;
									StrategyRunner run=new StrategyRunner(copy);
									// In mode 1 the runner keeps its own timeframe. Otherwise it
									// follows the chart's.
									if(legenda.mode!=1){
										run.timeframe=timeFrame;
										run.periodSize=periodValue;
										run.daily=HistoryCache.isIntraday(run.timeframe);
									}
									legenda.ownerPlot=run.runBacktest(data,legenda.mode==1);
								}
							}
						}
						catch(Exception ex){}
					}
				}

				for(int i=0; i<charts.size(); i++){
					Chart pan=(Chart)charts.get(i);
					// Only types 0, 2 and 3 are attached. Scope 0 means every chart, otherwise
					// chart scope-1.
					if(legenda.type!=0 && legenda.type!=2 && legenda.type!=3)continue;
					int scope=legenda.scope-1;
					if(scope==-1 || scope==i){
						for(int a=0; a<pan.getSeriesCount(); a++){
							ChartSeries sec=pan.getSeries(a);
							if(legenda.hasMatchingItem(a))
								sec.addEntry(legenda);
						}
						if(legenda.hasSplitItem())
							pan.locked=true;
					}
				}
			}
		}
		// Special mode always counts as intraday.
		if(isSpecialMode())resizing=true;
		else
			resizing=HistoryCache.isIntraday(timeFrame);
		selecting=false;
	}

	private ArrayList barsForChart(Chart chart){
		PriceSeries sec=null;
		try{
			if(chart!=null && chart.getSeriesType()==1 && chart.getSeriesCount()>0)
				sec=(PriceSeries)chart.getSeries(0);
		}
		catch(Exception ex){}

		ArrayList result=drawings;
		if(sec!=null){
			String name=sec.indexName;
			// A price series naming another symbol shows this asset's bars divided by that
			// symbol's bars. Daily bars are the fallback when none exist for the current
			// timeframe.
			if(name!=null && name.length()>0 && instrument!=null && !instrument.code.equals(name)){
				ArrayList a=HistoryCache.getBars(name,timeFrame,periodValue);
				if(a==null || a.size()==0) a=HistoryCache.getBars(name,TimeFrame.Diario,0);
				result=HistoryCache.divideBars(drawings,a,sec.indexShift);
			}
		}
		return result;
	}

	void updateLayout(){
		try{
			if(charts!=null && charts.size()!=0){
				maximizedLeft=layoutPanels(0);
				maximizedRight=layoutPanels(1);
				ArrayList list=null;
				if(asset!=null)
					list=asset.getValues();
				if(list!=null && list.size()>0){
					// all bars fit: pick the widest zoom step that still shows them all
					if((int)(plotWidth/(barSpacing*scale))>=list.size()){
						viewStart=0;
						if(zoomLevel<0 && scale>2.0f){
							zoomLevel=0;
							scale=1.0f;
						}
						if(zoomLevel>=0){
							barSpacing=plotWidth/list.size();
							int level;
							// Walks down from level 36 to the widest step no wider than the
							// computed width. It stops at level 0 even if that step is wider.
							for(level=36; level>0 && zoomSteps[level][0]>barSpacing; level--){}
							zoomLevel=level;
							barSpacing=zoomSteps[level][0];
							viewStart=zoomSteps[zoomLevel][1];
						}
						// Above 32 px the gap is a quarter of the bar, so 40 px bars get a 10 px
						// gap.
						if(barSpacing>32)
							viewStart=(int)(barSpacing*0.25);
						plotWidth=(int)(list.size()*(barSpacing*scale));
					}
					// The date picker follows the last visible bar.
					int last=firstBar+visibleBarCount-1;
					if(last>=0 && last<list.size()){
						if(activeFilter!=null)
							activeFilter.setSelectedDate(((TradeRecord)list.get(last)).date);
						startCalendar=((TradeRecord)list.get(last)).date;
					}
				}
				for(int i=0; i<charts.size(); i++){
					Chart chart=(Chart)charts.get(i);
					if(chart.getSeriesCount()>0){
						chart.updateScale(firstBar,firstBar+visibleBarCount,timeFrame);
						if(chart.getSeries(0).getFactor()==1)
							chart.scaleType=chartModel.anchorMode;
					}
				}
				barAreaWidth=rightEdge-(rightMargin+3);
			}
		}
		catch(Exception ex){}
	}

	private int layoutPanels(int area){
		int maximized=-1;
		int bottom=bottomEdge-15;
		int available=bottomEdge-19;
		int pos=0;
		for(int i=0; i<charts.size(); i++){
			Chart chart=(Chart)charts.get(i);
			if(chart.getSeries(0).getGroup()==area){
				chart.pos=pos;
				pos++;
			}
		}
		int used=0;
		// Walks from the last chart to the first, so panels stack upward from the bottom edge.
		for(int i=charts.size()-1; i>=0; i--){
			Chart chart=(Chart)charts.get(i);
			if(chart.getSeries(0).getGroup()==area){
				// the topmost panel takes what is left over
				int rest=0;
				// Heights are percentages of the available space: 25 percent of 400 is 100 px. The
				// panel with pos 0 also takes the rest, so rounding and percents not summing to
				// 100 end up in it.
				int panelHeight=(int)(available/100.0f*chart.heightPercent);
				if(chart.pos==0)
					rest=available-(used+panelHeight);
				bottom-=panelHeight;
				chart.originY=bottom-rest;
				chart.height=panelHeight+rest;
				used+=panelHeight;
				// A maximized panel covers the whole area. Its pos is returned, or -1 when none is
				// maximized.
				if(chart.compact){
					chart.originY=4.0f;
					chart.height=available;
					maximized=chart.pos;
				}
				if(chart.getSeriesType()==1){
					int top=21;
					int bottomMargin=16;
					if(showCrosshair){
						top+=8;
						bottomMargin+=8;
					}
					if(chart.enabled)
						top+=12;
					if(chart.locked)
						bottomMargin+=6;
					// Margin percents apply to the height left after the fixed top and bottom
					// margins.
					float unit=(chart.height-top-bottomMargin)/100.0f;
					chart.marginTop=top+(int)(unit*chartModel.startX);
					chart.marginBottom=bottomMargin+(int)(unit*chartModel.startY);
				}
				else if(chart.getSeriesType()==76){
					chart.marginTop=18;
					chart.marginBottom=6;
				}
				// Every panel is pushed down and shortened by topOffset.
				chart.originY=chart.originY+barOffset;
				chart.height=chart.height-barOffset;
				pointsX[i]=chart.height;
				pointsY[i]=chart.originY;
				pointValues[i]=chart.heightPercent;
			}
		}
		return maximized;
	}


	/**
	 * Updates the information label with the values of the bar under the mouse
	 */
	private void updateInfoLabel() {
		//if canvas is hidden, don't update...
		if (!statusBar.isVisible()) {
			return;
		}

		//if no data source is present...
		if (asset == null) {
			return;
		}

		ArrayList priceSet = asset.getValues();
		if (priceSet == null || priceSet.size() == 0 || logScale) {
			statusBar.setText("");
			return;
		}

		// Without a mouse position the label shows the last bar.
		int index = priceSet.size() - 1;
		if (mouseX > 0) {
			index = lastVisibleIndex();
			if (index > priceSet.size() - 1) {
				index = priceSet.size() - 1;
			} else if (index < firstBar) {
				index = firstBar;
			}
		}

		// selectedIndex starts at -1, so the first call always fills the label; later calls skip the
		// work when the bar under the mouse is unchanged.
		if (index == selectedIndex) {
			return;
		}

		if (index < 0 || index >= priceSet.size()) {
			return;
		}

		TradeRecord pData = ((TradeRecord)priceSet.get(index));
		selectedIndex = index;

		endCalendar = pData.date;
		// The * is replaced by lineWidth, e.g. 2 gives "%,.2f".
		String format = "%,.*f";
		// Opens of a million or more show every value without decimals.
		if (pData.open >= 1000000) {
			format = "%,.0f";
		}else {
			format = format.replace("*", String.format("%d", lineWidth));
		}

		String date = "";
		if (resizing) {
			date = String.format("%td/%tm/%tY %tH:%tM:%tS", this.endCalendar,
					this.endCalendar, this.endCalendar, this.endCalendar,
					this.endCalendar, this.endCalendar);
		} else {
			date = String.format("%td/%tm/%tY", this.endCalendar,
					this.endCalendar, this.endCalendar);
		}

		float variation = pData.finalCapital - pData.previousFinal;
		String pricestring = String.format(format, pData.initialCapital);
		String strOpen = String.format(format, pData.open);
		String strClose = String.format(format, pData.close);
		String strFinal = String.format(format, pData.finalCapital);
		String strReturn = String.format("%,.2f", pData.getReturnPercent()) + "%";
		String maxDrawdown = String.format("%,.0f", pData.maxDrawdown);
		String text = String.format("Data: %s   Abertura: %s   Máximo: %s   Mínimo: %s   Fechamento: %s   ", date, pricestring, strOpen, strClose, strFinal)
				+ String.format("Variação: %,.2f (%s)   Volume: %s", variation, strReturn, maxDrawdown);

		//at the last element the closing value is labelled as the latest one
		if (index == priceSet.size() - 1) {
			text = text.replace("Fechamento", "Último");
		}

		statusBar.setText(text);
	}

	/**
	 * Stores the drawing element being edited, once it is complete
	 */
	private void commitPendingDrawing() {
		ChartSeries rs;
		ArrayList priceSet = null;

		if (asset != null) {
			priceSet = asset.getValues();
		}

		if (selectedItem == null || currentChart == null) {
			return;
		}

		// A text element (type 1) with blank text is not stored.
		if (selectedItem.type == 1 && (selectedItem.text == null || selectedItem.text.trim().length() == 0)) {
			return;
		}

		// For these tool types the first point must lie left of the second; the indices and y
		// values are swapped together so each point keeps its own price.
		if (selectedItem.type != 10 && selectedItem.type != 12
				&& selectedItem.type != 13
				&& selectedItem.type != 19 && selectedItem.type != 18 && selectedItem.type != 14
				&& selectedItem.type != 26) {
			int x1 = selectedItem.getIndex1(), x2 = selectedItem.getIndex2();
			if (x2 < x1) {
				double tempY = selectedItem.y1;
				double tempY2 = selectedItem.y2;
				selectedItem.setIndex1(x2, priceSet);
				selectedItem.setIndex2(x1, priceSet);
				selectedItem.setY1Value(tempY2);
				selectedItem.setY2Value(tempY);
			}
		}
		if ((rs = currentChart.getSeries(0)) == null || chartModel == null) {
			return;
		}

		selectedItem.dirty = true;
		selectedItem.period = timeFrame;

		selectedItem.customValue = this.periodValue;
		
		//stores the dates and overflows at the element's x positions
		selectedItem.date1 = ChartElement.getCalendarAt(priceSet, selectedItem.x1);
		selectedItem.date2 = ChartElement.getCalendarAt(priceSet, selectedItem.x2);
		selectedItem.date3 = ChartElement.getCalendarAt(priceSet, selectedItem.x3);
		selectedItem.autoOffset1 = ChartElement.getOverflow(priceSet, selectedItem.x1);
		selectedItem.autoOffset2 = ChartElement.getOverflow(priceSet, selectedItem.x2);
		selectedItem.autoOffset3 = ChartElement.getOverflow(priceSet, selectedItem.x3);

		// With bit 4 of colorIndex clear, the element goes to items tied to the series' group
		// and spacing; otherwise it joins the panel overlays, whose list is created on first use.
		if ((chartModel.colorIndex & 4) == 0) {
			selectedItem.setGroup(MovingAverages.codeToIndex(rs.getFactor()));

			if (rs instanceof ValueProvider) {
				selectedItem.setSpacing(((ValueProvider) rs).getValue());
			} else {
				selectedItem.setSpacing(0);
			}

			items.add(selectedItem);
		} else {
			ArrayList ichimokuItems = currentChart.overlays;
			if (ichimokuItems == null) {
				ichimokuItems = new ArrayList();
				currentChart.overlays = ichimokuItems;
			}

			ichimokuItems.add(selectedItem);
			chartModel.setItemAnchors(ichimokuItems, pointCount);
		}

		// Clearing the selection makes later calls return early until a new element is started.
		selectedItem = null;
		repaint();
		notifyListeners();
	}

	/**
	 * Fits the trend line to the closing prices by linear regression over the
	 * element's index range, extended to the start and/or end by its options
	 *
	 * @param item the element whose end values are set when two or more bars are fitted
	 */
	private void fitTrendLine(ChartElement item) {
		ArrayList priceSet;
		if ((priceSet = asset.getValues()) == null
				|| priceSet.size() == 0) {
			return;
		}

		// Ordering the indices lets a line drawn right-to-left fit the same range.
		int index1 = Math.min(item.getIndex1(), item.getIndex2()), index2 = Math.max(item.getIndex1(), item.getIndex2());

		// Clamp both indices into 0..size-1.
		if (index1 < 0) {
			index1 = 0;
		}
		if (index2 < 0) {
			index2 = 0;
		}
		if (index1 > priceSet.size() - 1) {
			index1 = priceSet.size() - 1;
		}
		if (index2 > priceSet.size() - 1) {
			index2 = priceSet.size() - 1;
		}

		int xmin = index1, xmax = index2;

		// Option 2 extends the fit to the first bar, 1 to the last bar, 3 to both. For example,
		// indices 5..9 with option 1 and 20 records give xmin 5, xmax 19 and sum closes 5..18 with
		// n = 14.
		if (item.options == 2) {
			xmin = 0;
		} else if (item.options == 1) {
			xmax = priceSet.size() - 1;
		} else if (item.options == 3) {
			xmin = 0;
			xmax = priceSet.size() - 1;
		}

		double xy = 0;
		double x = 0;
		double y = 0;
		double xx = 0;
		double _y0;
		double a;
		double price;
		int n = xmax - xmin;

		for (_y0 = xmin; _y0 >= 0 && _y0 < xmax; _y0++) {
			if (_y0 >= priceSet.size()) {
				break;
			}

			price = MovingAverages.getPrice(((TradeRecord) (priceSet.get((int) _y0))), PriceSource.Fechamento);
			xy += _y0 * price;
			x += _y0;
			y += price;
			xx += _y0 * _y0;
		}

		// Least-squares slope over the summed points; n equals their count because the loop stops
		// before xmax. Fewer than two points give no slope (0 / 0), so the ends are left as drawn.
		if (n < 2) {
			return;
		}
		a = (n * xy - (x * y)) / (n * xx - (x * x));

		// The loop counter is reused here as the intercept, (sum of y - slope * sum of x) / n.
		_y0 = (y - a * x) / n;
		// The end values are the fitted line evaluated at xmin and xmax, so an extended range
		// moves the ends as well.
		item.setY1Value((float) (_y0 + a * xmin));
		item.setY2Value((float) (_y0 + a * xmax));
	}


	private boolean hitTest(ChartElement elem, int x, int y, Chart panel) {
		if (panel == null || elem == null)
			return false;

		if (!isVisibleEvent(elem))
			return false;

		// bar index under the cursor
		int i = firstBar + (int) ((float) x / barSpacing / scale);
		int firstVisible;

		// Lines of these types extended to the left start at index 0, so no cursor position lies
		// before them.
		if ((elem.options == 2 || elem.options == 3)
				&& (elem.type == 3 || elem.type == 6 || elem.type == 20)) {
			firstVisible = 0;
		} else {
			// Earliest anchor of the drawing; a cursor left of every anchor cannot hit it.
			firstVisible = elem.getIndex1();

			if (elem.type == 3 || elem.type == 6 || elem.type == 7 || elem.type == 8
					|| elem.type == 9 || elem.type == 10 || elem.type == 11
					|| elem.type == 12 || elem.type == 13 || elem.type == 19
					|| elem.type == 20 || elem.type == 14 || elem.type == 15
					|| elem.type == 16 || elem.type == 17 || elem.type == 18
					|| elem.type == 26)
				firstVisible = Math.min(firstVisible, elem.getIndex2());

			if (elem.type == 11 || elem.type == 8 || elem.type == 18)
				firstVisible = Math.min(firstVisible, elem.getIndex3());
		}

		if (i < firstVisible)
			return false;

		ArrayList assetItems = null;
		if (asset != null)
			assetItems = asset.getValues();

		// Slack, in bars, allowed past the ends of lines; widened to 5 when bars are under 2 px
		// wide.
		int threshold = 1;
		int y1 = panel.valueToCoord(elem.y1);
		int y2 = panel.valueToCoord(elem.y2);

		// anchored to the value of a bar when a bar index is set
		if (elem.type == 4) {
			if (elem.offset != -1) {
				ChartSeries s = panel.getSeries(0);
				double v = s.getSummary(elem.offset);
				// Float.MIN_VALUE marks a missing value
				if (v != Float.MIN_VALUE)
					y1 = panel.valueToCoord(v);
			}
		}

		if (barSpacing < 2) {
			threshold = 5;
		}

		// Levels are percentages of the y1 to y2 move, measured from y1. With a = 100, b = 200 and
		// level 50 the line sits at 150.
		if (elem.type == 10) {
			double a = panel.coordToValue(y1);
			double b = panel.coordToValue(y2);
			double r = b - a;
			for (int ii = 0; ii < chartModel.levels.length; ii++) {
				int yat = panel.valueToCoord(a + r * chartModel.levels[ii] / 100.0);
				if (y > yat - 8 && y < yat + 8)
					return true;
			}
		}

		// Levels project from the third point against the first move. With a = 100, b = 150 and
		// level 100, r = -50 and the line sits at c + 50.
		if (elem.type == 11) {
			int y3 = panel.valueToCoord(elem.extra3);
			double a = panel.coordToValue(y1);
			double b = panel.coordToValue(y2);
			double c = panel.coordToValue(y3);
			double r = a - b;
			for (int ii = 0; ii < chartModel.extensions.length; ii++) {
				int yat = panel.valueToCoord(c - r * chartModel.extensions[ii] / 100.0);
				if (y > yat - 8 && y < yat + 8)
					return true;
			}
		}

		// These levels are fractions rather than percentages, and they are subtracted from a.
		if (elem.type == 26) {
			double a = panel.coordToValue(y1);
			double b = panel.coordToValue(y2);
			double r = b - a;
			float[] vals = elem.levels;
			for (int ii = 0; vals != null && ii < vals.length; ii++) {
				int yat = panel.valueToCoord(a - r * vals[ii]);
				if (y > yat - 8 && y < yat + 8)
					return true;
			}
		}

		// When the anchors are under 16 px apart the segment is tested as a box, because its slope
		// would be too steep for the distance test.
		if (elem.type == 12 || elem.type == 13 || elem.type == 19 || elem.type == 14) {
			int x1 = xForIndex(elem.getIndex1());
			int x2 = xForIndex(elem.getIndex2());
			if (x > Math.min(x1, x2) - 8 && x < Math.max(x1, x2) + 8) {
				if (Math.abs(x1 - x2) < 8 * 2) {
					if (y > Math.min(y1, y2) - 8 && y < Math.max(y1, y2) + 8)
						return true;
				} else {
					int yt = crossX(elem.getIndex1(), y1, elem.getIndex2(), y2, i - elem.getIndex1());
					if (yt >= 0 && Math.abs(y - yt) < 10)
						return true;
				}
			}
		}

		// Box drawings have anchor 1 on the left; only the 8 px band around the border counts as a
		// hit.
		if (elem.type == 7 || elem.type == 9) {
			int x1 = xForIndex(elem.getIndex1());
			int x2 = xForIndex(elem.getIndex2());
			int ymin = Math.min(y1, y2);
			int ymax = Math.max(y1, y2);

			// only the border of the box counts
			if (x > x1 - 8 && x < x2 + 8 && y > ymin - 8 && y < ymax + 8) {
				if (x < x1 + 8 || x > x2 - 8)
					return true;
				if (y < ymin + 8 || y > ymax - 8)
					return true;
			}
			return false;
		} else if (elem.type == 8) {
			int x1 = xForIndex(elem.getIndex1());
			int x2 = xForIndex(elem.getIndex2());
			int x3 = xForIndex(elem.getIndex3());
			int y3 = panel.valueToCoord(elem.extra3);

			if (!(x > Math.min(x1, x2) - 8 && x < Math.max(x1, x2) + 8))
				;
			else {
				if (Math.abs(x1 - x2) < 8 * 2) {
					if (y > Math.min(y1, y2) - 8 && y < Math.max(y1, y2) + 8)
						return true;
				} else {
					int yt = crossX(elem.getIndex1(), y1, elem.getIndex2(), y2, i - elem.getIndex1());
					if (yt >= 0 && Math.abs(y - yt) < 10)
						return true;
				}
			}

			if (!(x > Math.min(x2, x3) - 8 && x < Math.max(x2, x3) + 8))
				;
			else {
				if (Math.abs(x2 - x3) < 8 * 2) {
					if (y > Math.min(y2, y3) - 8 && y < Math.max(y2, y3) + 8)
						return true;
				} else {
					int yt = crossX(elem.getIndex2(), y2, elem.getIndex3(), y3, i - elem.getIndex2());
					if (yt >= 0 && Math.abs(y - yt) < 10)
						return true;
				}
			}

			if (x > Math.min(x3, x1) - 8 && x < Math.max(x3, x1) + 8) {
				if (Math.abs(x3 - x1) < 8 * 2) {
					if (y > Math.min(y3, y1) - 8 && y < Math.max(y3, y1) + 8)
						return true;
				} else {
					int yt = crossX(elem.getIndex3(), y3, elem.getIndex1(), y1, i - elem.getIndex3());
					if (yt >= 0 && Math.abs(y - yt) < 10)
						return true;
				}
			}
			return false;
		} else if (elem.type == 15) {
			// Vertical lines span the whole panel height, so y only needs to fall inside the
			// panel.
			y1 = (int) panel.originY;
			y2 = y1 + (int) panel.height;
			if (y < y1 || y > y2)
				return false;

			int first = 0, last = 4;
			int xmin = Math.min(elem.getIndex1(), elem.getIndex2());
			int xmax = Math.max(elem.getIndex1(), elem.getIndex2());
			int[] xr = new int[visibleBarCount];
			xr[first] = xmin;
			xr[first + 1] = xmax;
			// With xmin 10 and xmax 15 the first entries are 10, 15, 20, 25, followed by 35 and
			// 50.
			xr[first + 2] = xr[first + 1] + (xr[first + 1] - xr[first]);
			xr[first + 3] = xr[first + 2] + (xr[first + 1] - xr[first]);

			// each further line is spaced by the sum of the two previous gaps
			if (xmax > xmin)
				do {
					xr[last] = xr[last - 1] + (xr[last - 1] - xr[last - 2]) + (xr[last - 2] - xr[last - 3]);
				} while (xr[last++] < assetItems.size());

			for (int ii = first; ii < last; ii++)
				if (i == xr[ii])
					return true;
			return false;
		} else if (elem.type == 17) {
			// Options 2 and 3 extend to the first bar, options 1 and 3 to the last bar. The pixel
			// check uses the unclamped indices; the data range uses indices clamped into the
			// items.
			int x1 = elem.getIndex1(), x2 = elem.getIndex2();

			if (elem.options == 2 || elem.options == 3)
				x1 = 0;
			if (elem.options == 1 || elem.options == 3)
				x2 = assetItems.size() - 1;

			int x1c = Math.min(x1, x2);
			int x2c = Math.max(x1, x2);
			x1 = xForIndex(x1c);
			x2 = xForIndex(x2c);

			if (x < x1 - 8 || x > x2 + 8)
				return false;

			if (x1c < 0)
				x1c = 0;
			if (x2c < 0)
				x2c = 0;
			if (x1c >= assetItems.size())
				x1c = assetItems.size() - 1;
			if (x2c >= assetItems.size())
				x2c = assetItems.size() - 1;

			HitArea r = panel.getDataRange(x1c, x2c);
			// Lines at the low, the high, the middle and both quarters of the range.
			int[] ys = new int[] { panel.valueToCoord(r.min),
					panel.valueToCoord(r.max),
					panel.valueToCoord((r.max + r.min) / 2.0),
					panel.valueToCoord(r.min + (r.max - r.min) / 4.0),
					panel.valueToCoord(r.max - (r.max - r.min) / 4.0) };

			for (int ii = 0; ii < ys.length; ii++) {
				if (y > ys[ii] - 8 && y < ys[ii] + 8)
					return true;
			}

			return false;
		} else if (elem.type == 16) {
			// Lines at the middle and a third of the half range either side. With min 100 and max
			// 160 they sit at 130, 140 and 120.
			int x1 = elem.getIndex1(), x2 = elem.getIndex2();

			if (elem.options == 2 || elem.options == 3)
				x1 = 0;
			if (elem.options == 1 || elem.options == 3)
				x2 = assetItems.size() - 1;

			int x1c = Math.min(x1, x2);
			int x2c = Math.max(x1, x2);
			x1 = xForIndex(x1c);
			x2 = xForIndex(x2c);

			if (x < x1 - 8 || x > x2 + 8)
				return false;

			if (x1c < 0)
				x1c = 0;
			if (x2c < 0)
				x2c = 0;
			if (x1c >= assetItems.size())
				x1c = assetItems.size() - 1;
			if (x2c >= assetItems.size())
				x2c = assetItems.size() - 1;

			HitArea r = panel.getDataRange(x1c, x2c);
			int[] ys = new int[] {
					panel.valueToCoord((r.max + r.min) / 2.0),
					panel.valueToCoord((r.max + r.min) / 2.0 + (r.max - (r.max + r.min) / 2.0)
							/ 3.0),
					panel.valueToCoord((r.max + r.min) / 2.0 - (r.max - (r.max + r.min) / 2.0)
							/ 3.0) };

			for (int ii = 0; ii < ys.length; ii++) {
				if (y > ys[ii] - 8 && y < ys[ii] + 8)
					return true;
			}

			return false;
		} else if (elem.type == 18) {
			int x1 = xForIndex(elem.getIndex1());
			int x2 = xForIndex(elem.getIndex2());
			int x3 = xForIndex(elem.getIndex3());
			// far ends of the rays, well past the right edge
			int x4 = (rightEdge - rightMargin) * 3;
			int x6 = x4, x7 = x4;

			// When anchor 1 is right of anchor 2 the rays run left, ending at x = 0.
			if (x1 > x2) {
				x4 = 0;
				x6 = 0;
				x7 = 0;
			}

			int y3 = panel.valueToCoord(elem.extra3);
			int yt = crossX(x1, y1, x2, y2, x - x1);

			// For a vertical base, yt is moved twice the panel height away, up or down as y1 and
			// y2 require.
			if (x1 == x2) {
				x4 = x1;
				x6 = x1 + Math.abs(x1 - x3);
				x7 = x1 - Math.abs(x1 - x3);
				if (y1 > y2)
					yt = -(int) panel.height << 1;
				else
					yt = (int) panel.height << 1;
			}

			if (x >= Math.min(x1, x4) && x <= Math.max(x1, x4)) {
				if (yt >= 0 && Math.abs(y - yt) < 10)
					return true;
			}

			// Point 5 is point 3 mirrored through point 2.
			int x5;
			if (x3 > x2)
				x5 = x2 - (x3 - x2);
			else
				x5 = x2 + (x2 - x3);
			int y5;
			if (y3 > y2)
				y5 = y2 - (y3 - y2);
			else
				y5 = y2 + (y2 - y3);

			if (x >= Math.min(x3, x5) && x <= Math.max(x3, x5)) {
				int yt5 = crossX(x3, y3, x5, y5, x - x3);
				if (yt5 >= 0 && Math.abs(y - yt5) < 10)
					return true;
			}

			int y6, y7;
			if (y3 > y5) {
				y6 = yt + Math.abs(y3 - y2);
				y7 = yt - Math.abs(y3 - y2);
			} else {
				y6 = yt - Math.abs(y3 - y2);
				y7 = yt + Math.abs(y3 - y2);
			}

			if (x >= Math.min(x3, x6) && x <= Math.max(x3, x6)) {
				int yt6 = crossX(x3, y3, x6, y6, x - x3);
				if (yt6 >= 0 && Math.abs(y - yt6) < 10)
					return true;
			}

			if (x >= Math.min(x5, x7) && x <= Math.max(x5, x7)) {
				int yt7 = crossX(x5, y5, x7, y7, x - x5);
				if (yt7 >= 0 && Math.abs(y - yt7) < 10)
					return true;
			}

			return false;
		} else if (elem.type == 21 || elem.type == 22) {
			// Only the anchor bar itself matches, within 15 px vertically.
			if (!(Math.abs(y - y1) < 15 && i == elem.getIndex1()))
				return false;
			return true;
		} else {
			// The label's hit area runs from its anchor for the width of its text. Type 2 shows y1
			// as its text.
			if (elem.type == 1 || elem.type == 2) {
				int ptt = 10;

				String name = elem.text;
				if (elem.type == 2)
					name = String.format("%,.2f", elem.y1);
				int nameWidth = UiUtils.stringWidth(name, sansFont11) + 5;

				// The text width is converted to bars with integer division: 45 px at barSpacing 8
				// is 5 bars.
				if (i > elem.getIndex1() + nameWidth / barSpacing)
					return false;

				// Type 1 text sits 7 px lower and gets a 20 px tolerance.
				if (elem.type == 1) {
					y1 += 7;
					ptt = 20;
				}

				if (Math.abs(y - y1) < ptt)
					return true;
			}

			int yt = y1;
			if (elem.type != 4)
				yt = crossX(elem.getIndex1(), y1, elem.getIndex2(), y2, i - elem.getIndex1());

			// A negative crossing is treated as a miss.
			if (!(yt < 0 || Math.abs(y - yt) >= 10)) {
				if (elem.type == 3 || elem.type == 6 || elem.type == 20) {
					int min = Math.min(elem.getIndex1(), elem.getIndex2());
					int max = Math.max(elem.getIndex1(), elem.getIndex2());

					// extended lines reach the start and/or past the end of the data
					if (elem.options == 2 || elem.options == 3)
						min = 0;
					if (elem.options == 1 || elem.options == 3)
						max = assetItems.size() + visibleBarCount;
					if (min < 0)
						min = 0;
					if (max > assetItems.size() + visibleBarCount)
						max = assetItems.size() + visibleBarCount;
					if (!(i < min - threshold || i > max + threshold))
						return true;
					return false;
				} else
					return true;
			}

			// The channel's parallel line is shifted by the gap between y1 and channelY.
			if (elem.type == 6) {
				int ydelta = y1 - panel.valueToCoord(elem.extra);
				yt = crossX(elem.getIndex1(), y1 + ydelta, elem.getIndex2(), y2 + ydelta, i
						- elem.getIndex1());
				if (Math.abs(y - yt) < 10)
					return true;
			}

			// Short type 3 lines, under 10 bars, also hit anywhere inside their bounding box.
			if (elem.type == 3 && Math.abs(elem.getIndex1() - elem.getIndex2()) < 10
					&& i >= Math.min(elem.getIndex1(), elem.getIndex2()) - threshold
					&& i <= Math.max(elem.getIndex1(), elem.getIndex2()) + threshold
					&& y >= Math.min(y1, y2) && y <= Math.max(y1, y2))
				return true;

			return false;
		}
	}

	/**
	 * True inside a 17 by 17 px square centred on (cx, cy), edges included.
	 */
	private static boolean nearPoint(int px, int py, int cx, int cy) {
		return (px >= cx - 8 && px <= cx + 8 && py >= cy - 8 && py <= cy + 8);
	}

	// y of the line through (x1, y1) and (x2, y2), taken x past x1
	private static int crossX(double x1, double y1, double x2, double y2, double x) {
		// Equal x values use 1 as the divisor to avoid a division by zero.
		double dx = (x1 != x2) ? (x1 - x2) : 1.0;
		double m = (y1 - y2) / dx;
		double b = y1 - m * x1;
		return (int) (m * (x1 + x) + b);
	}

	/**
	 * x where the position label starts: the point 60% across the visible bars, where the order
	 * labels end.
	 */
	private int priceLabelX() {
		return xForIndex(firstBar + barCapacity * 60 / 100);
	}

	/**
	 * With barAreaWidth 400 and 20 bars of 8 px this gives (403 - 152) / 2 = 125. It is 5 when
	 * there is no data or bars are 1 px.
	 */
	private int centeredOffset() {
		int yoffset = 5;
		ArrayList list = null;
		if (asset != null)
			list = asset.getValues();
		if (list != null && barSpacing > 1) {
			int n = list.size();
			if (n > visibleBarCount)
				n = visibleBarCount;
			yoffset = (barAreaWidth + 3 - (n * barSpacing - barSpacing)) / 2;
		}
		return yoffset;
	}

	/**
	 * With the mouse inside, the bar under it, clamped to firstBar and the last item. Otherwise
	 * the last visible bar. With no data, 0.
	 */
	private int lastVisibleIndex() {
		int index = 0;
		ArrayList assetItems = null;
		if (asset != null)
			assetItems = asset.getValues();
		if (assetItems != null && assetItems.size() > 0) {
			index = assetItems.size() - 1;
			if (mouseX > 0) {
				if (barSpacing > 1)
					index = firstBar + (mouseX - centeredOffset() / 2) / barSpacing;
				else
					index = firstBar + (int) ((mouseX - centeredOffset() / 2) / (barSpacing * scale));
				if (index > assetItems.size() - 1)
					index = assetItems.size() - 1;
				else if (index < firstBar)
					index = firstBar;
			} else if (firstBar + visibleBarCount - 1 < index)
				index = firstBar + visibleBarCount - 1;
		}
		return index;
	}

	/**
	 * Polls every 250 ms until loading is set. It repaints on request, or once the mouse has
	 * been still for 500 ms.
	 */
	@Override
	public final void run() {
		try {
			long lastUpdate = 0;
			for (; !loading;) {
				try {
					boolean active = orderHover || orderConfirmed || orderPending;
					if ((frozen || pressed || movingLine || active) && !dragging && showCursor) {
						if (showScale) {
							// The info label is refreshed only when lastRepaintTime has changed
							// since the last pass.
							if (drawings != null && !logScale && lastUpdate != lastRepaintTime) {
								lastUpdate = lastRepaintTime;
								updateInfoLabel();
							}

							long idle = System.currentTimeMillis() - lastRepaintTime;
							if ((movingLine || active || ((!shiftDown && mouseX >= 0 && mouseY >= 0) && idle >= 500))
									&& instrument != null && !logScale) {
								// Cleared before repainting so that one request gives one repaint.
								movingLine = false;
								repaint();
							}
						}
					}
					Thread.sleep(250);
				} catch (Exception e) {}
			}
		} catch (Exception ex) {}
	}

	final void resize() {
		rightEdge = getWidth() - 1;
		bottomEdge = getHeight() - 1;

		if (charts != null && charts.size() > 0) {
			boolean found = false;
			for (int i = 0; i < charts.size() && !found; i++) {
				Chart panel = (Chart) charts.get(i);
				if (panel.getSeries(0).getGroup() != 0)
					found = true;
			}
			showSeparators = found;
		}

		// When any panel's first series has a nonzero group, the chart uses half the width.
		if (showSeparators)
			rightEdge = getWidth() / 2;

		int level = zoomLevel;
		if (zoomLevel >= 0) {
			barSpacing = zoomSteps[level][0];
			viewStart = zoomSteps[level][1];
		}

		ArrayList list = null;
		if (asset != null)
			list = asset.getValues();
		if (list != null) {
			barAreaWidth = rightEdge - (rightMargin + 3);
			barAreaWidth -= (int) (barAreaWidth / 100.0F * chartModel.lineWidth);
			// Steps the zoom down until a bar fits in the chart width less 10 px.
			while (barSpacing > barAreaWidth - 10 && zoomLevel > 0 && rightEdge > 0) {
				zoomLevel--;
				barSpacing = zoomSteps[zoomLevel][0];
				viewStart = zoomSteps[zoomLevel][1];
			}

			// Bars wider than 32 px get a gap of a quarter of their width.
			if (barSpacing > 32)
				viewStart = (int) (barSpacing * 0.25);

			visibleBarCount = (int) (barAreaWidth / (barSpacing * scale));
			barCapacity = (int) ((rightEdge - (rightMargin + 3)) / (barSpacing * scale));

			// When all the bars fit, the view starts at 0; otherwise it shows the last
			// visibleBarCount bars.
			if (visibleBarCount > list.size()) {
				firstBar = 0;
				visibleBarCount = list.size();
				if (zoomLevel < 0 && barSpacing == 1)
					scale = barAreaWidth / (float) (visibleBarCount + 1);
			} else
				firstBar = list.size() - visibleBarCount;

			pressFirstBar = 0;
			maxFirstBar = firstBar;
			// A stored selection keeps the view ending just before it; if that start is out of
			// range, the view starts at 0.
			if (selectedSeries != -1) {
				firstBar = selectedSeries - visibleBarCount;
				if (firstBar < 0 || firstBar > list.size() - visibleBarCount)
					firstBar = 0;
			}
		}

		selectedIndex = -1;

		JScrollBar newBar = scrollBar;
		// scrollBar stays null while the bar is reconfigured, so adjustmentValueChanged ignores
		// the events this raises.
		scrollBar = null;
		ArrayList list2 = null;
		if (asset != null)
			list2 = asset.getValues();
		if (newBar != null) {
			newBar.setMinimum(0);
			newBar.setMaximum(0);
			newBar.setVisibleAmount(0);
			if (list2 != null)
				newBar.setMaximum(list2.size());
			else
				newBar.setMaximum(0);
			newBar.setVisibleAmount(visibleBarCount);
			newBar.setValue(firstBar);
		}
		scrollBar = newBar;

		refresh();
	}

	@Override
	public final void adjustmentValueChanged(AdjustmentEvent e) {
		ArrayList list = null;
		if (asset != null)
			list = asset.getValues();
		// Scroll events are ignored while pressed.
		if (scrollBar != null && list != null && !pressed) {
			firstBar = scrollBar.getValue();
			updateSelectedIndex();
			updateLayout();
			repaint();
			fireChange(this);
		}
	}

	/**
	 * The index just past the last visible bar, or -1 when that lies beyond the data.
	 */
	private void updateSelectedIndex() {
		selectedSeries = firstBar + visibleBarCount;
		ArrayList list = null;
		if (asset != null)
			list = asset.getValues();
		if (list == null || selectedSeries >= list.size())
			selectedSeries = -1;
	}

	private void notifyListeners() {
		fireChange(this);
	}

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
		if (showGrid) return;
		// A null event reruns the hover logic at the last stored position.
		if (event!=null) {
			mouseX = event.getX();
			mouseY = event.getY();
		}
		int side = 0;
		int hoverIndex = maximizedLeft;
		// In split view the right half reuses the same coordinates. For example, with rightEdge
		// 500, x 620 becomes 120 on side 1, and maximizedRight is used instead of maximizedLeft.
		if (showSeparators && mouseX > rightEdge) {
			side = 1;
			mouseX-=rightEdge;
			hoverIndex = maximizedRight;
		}
		pointerSide = side;
		lastRepaintTime=System.currentTimeMillis();
		ArrayList items = null;
		if (asset != null)
			items = asset.getValues();
		// lastRepaintTime is already updated even when this returns early.
		if (items == null ||dragging)
			return;
		int changed = 0;
		if (selectedOrder != null) {
			if (!orderHover && !orderConfirmed && !orderPending) {
				int top = (int) hoverChart.getOriginY()+10;
				int bottom = top+(int) hoverChart.getHeight()-25;
				if (mouseY>=top && mouseY<=bottom) {
					float rawPrice = (float) hoverChart.coordToValue(mouseY);
					// Casting truncates toward zero, so the price snaps to a whole tick. For
					// example, with tick 0.5 a raw 10.7 gives 21 ticks, which is 10.5. Negative
					// values round up instead of down.
					int tickIndex = (int)(rawPrice/instrument.getTickSize());
					float snappedPrice = tickIndex*instrument.getTickSize();
					selectedOrder.setPrice(snappedPrice);
					StockQuote quote;
					if ((quote=HistoryCache.getInstrument(selectedOrder.getSymbol()))!=null) {
						// a price beyond the last quote turns the order into a two-price order
						if (selectedOrder.getSide()==1 && snappedPrice > quote.getFinalCapital() || selectedOrder.getSide()==2 && snappedPrice < quote.getFinalCapital()) {
							// When a side 1 order is above the last price, or a side 2 order is
							// below it, the snapped price becomes the trigger. The limit sits one
							// tick times the stop spread beyond it. For example, with tick 0.01 and
							// stop spread 5, a side 1 order at 10.00 gets a limit of 10.05. The
							// order price then follows that limit.
							selectedOrder.setKind(2);
							selectedOrder.setTriggerCode(83);
							selectedOrder.setTriggerPrice(snappedPrice);
							if (selectedOrder.getSide()==1)
								selectedOrder.setAvgPrice(snappedPrice+instrument.getTickSize()*MarketState.getStopSpread(instrument));
							else
								selectedOrder.setAvgPrice(snappedPrice-instrument.getTickSize()*MarketState.getStopSpread(instrument));
							selectedOrder.setPrice(selectedOrder.getAvgPrice());
						} else {
							// Returning to the plain type clears trigger and limit, so a
							// conversion made earlier in the same hover does not linger.
							selectedOrder.setKind(1);
							selectedOrder.setTriggerCode(0);
							selectedOrder.setAvgPrice(0.0F);
							selectedOrder.setTriggerPrice(0.0F);
						}
					}
				}
			}
		} else if (pressed) {
			int deltaX = pressX-mouseX;
			int deltaY = pressY-mouseY;
			if (hoverOrder!=null) {
				if (!orderHover && !orderConfirmed && !orderPending) {
					// The order is only treated as moved after more than 1 px of vertical travel.
					// The snapshot is taken once, and every later delta is applied to it, so moves
					// never accumulate.
					if (!orderMoved && Math.abs(deltaY)>1) {
						orderMoved = true;
						if (draggedOrder==null)
							draggedOrder = hoverOrder.copy();
					}
					if (orderMoved) {
						boolean allowed = true;
						// The delta is in value units, measured from anchor to mouse, and snapped
						// to whole ticks. Subtracting it from the snapshot makes a downward drag
						// lower the price.
						float rawDelta = (float) (hoverChart.coordToValue(pressY)-hoverChart.coordToValue(mouseY));
						int tickCount = (int)(rawDelta/instrument.getTickSize());
						float snappedDelta = tickCount*instrument.getTickSize();
						StockQuote quote;
						// a moved price may not cross the last quote
						if (draggedOrder.getKind()==2&&(quote=HistoryCache.getInstrument(draggedOrder.getSymbol()))!=null) {
							if (targetDragging) {
								// A leg is rejected if its limit or trigger would pass from one
								// side of the last price to the other. Landing exactly on the last
								// price is not counted as crossing.
								if (draggedOrder.getAvgPrice()<quote.getFinalCapital() && draggedOrder.getAvgPrice()-snappedDelta>quote.getFinalCapital())
									allowed=false;
								else if (draggedOrder.getAvgPrice()>quote.getFinalCapital() && draggedOrder.getAvgPrice()-snappedDelta<quote.getFinalCapital())
									allowed=false;
								else if (draggedOrder.getTriggerPrice()<quote.getFinalCapital() && draggedOrder.getTriggerPrice()-snappedDelta>quote.getFinalCapital())
									allowed=false;
								else if (draggedOrder.getTriggerPrice()>quote.getFinalCapital() && draggedOrder.getTriggerPrice()-snappedDelta<quote.getFinalCapital())
									allowed=false;
							}
							if (orderSelected) {
								if (draggedOrder.getLimitPrice()<quote.getFinalCapital() && draggedOrder.getLimitPrice()-snappedDelta>quote.getFinalCapital())
									allowed=false;
								else if (draggedOrder.getLimitPrice()>quote.getFinalCapital() && draggedOrder.getLimitPrice()-snappedDelta<quote.getFinalCapital())
									allowed=false;
								else if (draggedOrder.getStopPrice()<quote.getFinalCapital() && draggedOrder.getStopPrice()-snappedDelta>quote.getFinalCapital())
									allowed=false;
								else if (draggedOrder.getStopPrice()>quote.getFinalCapital() && draggedOrder.getStopPrice()-snappedDelta<quote.getFinalCapital())
									allowed=false;
							}
						}
						// A rejected step leaves the order at the last accepted prices.
						if (allowed) {
							if (draggedOrder.getKind()==1) {
								hoverOrder.setPrice(draggedOrder.getPrice()-snappedDelta);
							} else if (draggedOrder.getKind()==2) {
								if (targetDragging) {
									hoverOrder.setAvgPrice(draggedOrder.getAvgPrice()-snappedDelta);
									hoverOrder.setTriggerPrice(draggedOrder.getTriggerPrice()-snappedDelta);
								}
								if (orderSelected) {
									hoverOrder.setLimitPrice(draggedOrder.getLimitPrice()-snappedDelta);
									hoverOrder.setStopPrice(draggedOrder.getStopPrice()-snappedDelta);
								}
								// For kind 2 the order price always follows the first limit.
								hoverOrder.setPrice(hoverOrder.getAvgPrice());
							}
						}
					}
				}
			} else if (mouseInside) {
				if (charts!=null && dateAxisHeight>=0 && dateAxisHeight<charts.size()) {
					Chart chart=(Chart)charts.get(dateAxisHeight);
					// The plot starts 21 px below the chart top, plus 8 when compact and 12 when
					// enabled. For example, height 221 and offset 21 give a plot of 200, and the
					// mouse 71 px below the chart top gives 25%.
					int topOffset=21;
					if (showCrosshair)
						topOffset+=8;
					if (chart.isEnabled())
						topOffset+=12;
					float plotHeight=chart.getHeight()-topOffset;
					float percent=(mouseY-(chart.getOriginY()+topOffset))/plotHeight*100.0F;
					// A new top band is accepted only if it is non-negative and its sum with the
					// current top band stays at or below 90.
					if (percent>=0 && percent+chartModel.getStartX()<=90) {
						chartModel.setStartX(percent);
						changed = 1;
						resize();
					}
				}
			} else if (needsLayout) {
				if (charts!=null && dateAxisHeight>=0 && dateAxisHeight<charts.size()) {
					Chart chart=(Chart)charts.get(dateAxisHeight);
					int topOffset=21;
					int bottomOffset=16;
					if (showCrosshair) {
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
					float percent=(plotHeight-(mouseY-(chart.getOriginY()+topOffset)))/plotHeight*100.0F;
					if (percent>=0 && percent+chartModel.getStartY()<=90) {
						chartModel.setStartY(percent);
						changed = 1;
						resize();
					}
				}
			} else if (needsRepaint) {
				// This is measured from the right edge. For example, mouse x 300 in a plot 400
				// wide gives 25%, and values are limited to 0 through 90.
				float percent=((float) barAreaWidth-mouseX)/barAreaWidth*100.0F;
				if (percent>=0 && percent<=90) {
					chartModel.setLineWidth(percent);
					changed = 1;
					resize();
				}
			} else if (altDown && cursorIndex>=0) {
				// Dragging the divider up by deltaY grows the lower pane and lifts its top. The
				// pane above (hoverIndex) shrinks, except that index 0 takes the opposite sign.
				// Both heights must stay at least 40 px, and the mouse must be at y 60 or more.
				float newHeight = lowerHeight+deltaY;
				float newY2;
				if (this.hoverIndex>0)
					newY2 = upperHeight-deltaY;
				else
					newY2 = upperHeight+deltaY;
				if (newY2>=40 && newHeight>=40 && mouseY>=60) {
					if (this.hoverIndex>0)
						pointsX[this.hoverIndex] = upperHeight-deltaY;
					else
						pointsX[this.hoverIndex] = upperHeight+deltaY;
					pointsX[cursorIndex] = lowerHeight+deltaY;
					pointsY[cursorIndex] = lowerTop-deltaY;
					if (charts!=null) {
						// The loop starts at 1, so the first chart's height and top are never
						// taken from the arrays.
						for (int k=1; k<charts.size(); k++) {
							Chart chart=(Chart) charts.get(k);
							chart.setHeight(pointsX[k]);
							chart.setOriginY(pointsY[k]);
						}
						// Exceptions while adjusting percents are swallowed, so the layout is
						// still stored.
						try {
							// Ajusta os fatores de escala de acordo
							Chart upper=(Chart)charts.get(this.hoverIndex);
							Chart lower=(Chart)charts.get(cursorIndex);
							// The shift is the drag as a share of bottomEdge. For example, 30 px
							// over 600 moves 5 percentage points from the upper pane to the lower.
							float delta = (float)deltaY/bottomEdge*100;
							upper.setHeightPercent(upperPercent-delta);
							lower.setHeightPercent(lowerPercent+delta);
						} catch (Exception ignored) {}
						chartModel.setLevelItems(charts);
					}
					changed = 1;
					updateLayout();
				}
			} else if (ctrlDown && draggedItem!=null && selectedItem==null && currentChart!=null) {
				if (!chartModel.isExtendLeft()) {
					// The drawing is recalculated and copied on the first move of a drag. Later
					// moves offset this copy, not the live drawing.
					if (hoverItem == null) {
						draggedItem.refreshCache(instrument, items, timeFrame, periodValue, false);
						hoverItem = draggedItem.copy();
					}
					double px1 = currentChart.valueToCoord(hoverItem.getY1())-deltaY;
					double px2 = currentChart.valueToCoord(hoverItem.getY2())-deltaY;
					double px3 = currentChart.valueToCoord(hoverItem.getExtra3())-deltaY;
					double px4 = currentChart.valueToCoord(hoverItem.getExtra())-deltaY;
					int type = draggedItem.getType();
					// A point moves when its own handle is held, when no handle is held (the whole
					// drawing moves), or when the type is outside the listed handle types.
					if (zooming || !zooming && !panning && !measuring || type != 3 && type != 6 && type != 20 && type != 7 && type != 8 && type != 9
							&& type != 13 && type != 19 && type != 14 && type != 10 && type != 11 && type != 12 && type != 15
							&& type != 17 && type != 18 && type != 16 && type != 26) {
						draggedItem.dirty = true;
						// Pixels become bars by dividing by barSpacing and zoom. For example, 40 px
						// at width 8 and zoom 1 is 5 bars. Dragging right gives a negative deltaX,
						// so the point moves to later bars.
						draggedItem.setIndex1(hoverItem.getIndex1()-(int)((float)deltaX/barSpacing/scale),items);
						draggedItem.setY1Value(currentChart.coordToValue(px1));
						float snappedValue;
						// snapToValue returns Float.MIN_VALUE for "no snap", and the unsnapped
						// value is kept.
						if ((snappedValue=snapToValue(draggedItem.getIndex1(),(int)px1,currentChart))!=Float.MIN_VALUE)
							draggedItem.setY1Value(snappedValue);
					}
					if (panning || !zooming && !panning && !measuring || type != 3 && type != 6 && type != 20 && type != 7 && type != 8 && type != 9
							&& type != 13 && type != 19 && type != 14 && type != 10 && type != 11 && type != 12 && type != 15
							&& type != 17 && type != 18 && type != 16 && type != 26) {
						draggedItem.dirty = true;
						draggedItem.setIndex2(hoverItem.getIndex2()-(int)((float)deltaX/barSpacing/scale),items);
						draggedItem.setY2Value(currentChart.coordToValue(px2));
						float snappedValue;
						if ((snappedValue=snapToValue(draggedItem.getIndex2(),(int)px2,currentChart))!=Float.MIN_VALUE)
							draggedItem.setY2Value(snappedValue);
					}
					if (measuring || !zooming && !panning && !measuring || type != 3 && type != 6 && type != 20 && type != 7 && type != 8
							&& type != 9 && type != 13 && type != 19 && type != 14 && type != 10 && type != 11 && type != 12
							&& type != 15 && type != 17 && type != 18 && type != 16 && type != 26) {
						draggedItem.dirty = true;
						draggedItem.setIndex3(hoverItem.getIndex3()-(int)((float)deltaX/barSpacing/scale),items);
						draggedItem.setExtra3(currentChart.coordToValue(px3));
						float snappedValue;
						if ((snappedValue=snapToValue(draggedItem.getIndex3(),(int)px3,currentChart))!=Float.MIN_VALUE)
							draggedItem.setExtra3(snappedValue);
					}
					// With no handle held, Y4 moves with the drawing. With a handle held, Y4 stays
					// lastValue pixels from Y1.
					if (!zooming && !panning && !measuring) {
						draggedItem.dirty = true;
						draggedItem.setExtra(currentChart.coordToValue(px4));
					} else if (lastValue != Integer.MIN_VALUE) {
						draggedItem.dirty = true;
						draggedItem.setExtra(currentChart.coordToValue(currentChart.valueToCoord(draggedItem.getY1())-lastValue));
					}
					notifyListeners();
				}
			} else if (selectedTool == 27 && !showTooltip) {
				// pan the view
				firstBar = pressFirstBar+(int) ((float)deltaX/barSpacing/scale);
				if (firstBar<0)
					firstBar = 0;
				else if (firstBar>maxFirstBar)
					firstBar = maxFirstBar;
				updateSelectedIndex();
				if (scrollBar != null)
					scrollBar.setValue(firstBar);
				notifyListeners();
				updateLayout();
			}
			// While a new drawing is being placed, its second point follows the mouse. Once
			// drawingLine is set, the later stage moves Y4 (mode 6) or the third point instead.
			if ((selectedTool==3||selectedTool==6||selectedTool==2||selectedTool==7||selectedTool==8||selectedTool==9||selectedTool==10||selectedTool==11||selectedTool==12
					||selectedTool==13||selectedTool==19||selectedTool==14||selectedTool==20||selectedTool==15||selectedTool==16||selectedTool==17||selectedTool==18
					||selectedTool==26) && selectedItem!=null && draggedItem==null) {
				if (!drawingLine) {
					selectedItem.setY2Value(currentChart.coordToValue(mouseY));
					selectedItem.setIndex2(firstBar+(int)((float)mouseX/barSpacing/scale),items);
					float snappedValue;
					if ((snappedValue=snapToValue(selectedItem.getIndex2(),mouseY,currentChart))!=Float.MIN_VALUE)
						selectedItem.setY2Value(snappedValue);
				}
				if (selectedTool==6 && drawingLine) {
					int barIndex=firstBar+(int)((float)mouseX/barSpacing/scale);
					double px1=selectedItem.getIndex1();
					double px2=currentChart.valueToCoord(selectedItem.getY1());
					double px3=selectedItem.getIndex2();
					double px4=currentChart.valueToCoord(selectedItem.getY2());
					int edgeIndex = crossX(px1, px2, px3, px4, barIndex - px1);
					// This reduces to mouseY minus edgeIndex. For example, mouseY 200 and
					// edgeIndex 180 place Y4 20 px above Y1 on screen.
					int shift = (int)(mouseY-px4-(edgeIndex-px4));
					selectedItem.setExtra(currentChart.coordToValue(px2-shift));
				}
				if ((selectedTool==11||selectedTool==8||selectedTool==18) && drawingLine) {
					selectedItem.setExtra3(currentChart.coordToValue(mouseY));
					selectedItem.setIndex3(firstBar+(int)((float)mouseX/barSpacing/scale), items);
					float snappedValue;
					if ((snappedValue=snapToValue(selectedItem.getIndex3(),mouseY,currentChart))!=Float.MIN_VALUE)
						selectedItem.setExtra3(snappedValue);
				}
				repaint();
				notifyListeners();
			}
		} else {
			// Order and position hover are tested only when logged in, trading is enabled, an
			// asset is set, and no modifier state is active.
			if (MarketState.isLoggedIn() && keyboardEnabled && instrument!=null && !orderHover && !orderConfirmed && !orderPending) {
				Order hit=null;
				boolean found=false;
				boolean onCancel=false;
				ArrayList orders;
				if (currentChart!=null && hoverChart!=null && currentChart.equals(hoverChart) && (orders=MarketState.getOrders())!=null && orders.size()>0) {
					String name = AssetCatalog.getDisplayName(instrument.code);
					for (int k=0; k<orders.size() && !found; k++) {
						Order candidate=(Order) orders.get(k);
						if (candidate.getSymbol().equals(name) && candidate.isActive()) {
							int candY=hoverChart.valueToCoord(candidate.getPrice());
							// Order labels end at the bar 60% across the view. For example,
							// firstBar 100 with 50 visible bars puts it at bar 130. The hit box
							// is ±10 px high and spans from the text width plus 28 px left of
							// there to the right margin.
							int xA = xForIndex(firstBar+barCapacity*60/100);
							int xStart=xA-UiUtils.stringWidth(candidate.getTitle(), arialBoldFont12)-28;
							int xEnd=rightEdge-rightMargin;
							if (candY>=mouseY-10 && candY<=mouseY+10 && mouseX>=xStart && mouseX<=xEnd) {
								found=true;
								hit=candidate;
								// The leftmost 16 px of the box is the cancel button.
								if (mouseX<xStart+16)
									onCancel=true;
							}
							// For kind 2, the second trigger line is tested only if the first line
							// missed.
							if (!found && candidate.getKind()==2) {
								float stopPrice=candidate.getStopPrice();
								int candY2=hoverChart.valueToCoord(stopPrice);
								int xB = xForIndex(firstBar+barCapacity*60/100);
								int xStart2=xB-UiUtils.stringWidth(candidate.getStopLabel(), arialBoldFont12)-28;
								int xEnd2=rightEdge-rightMargin;
								if (candY2>=mouseY-10 && candY2<=mouseY+10 && mouseX>=xStart2 && mouseX<=xEnd2) {
									found=true;
									hit=candidate;
									if (mouseX<xStart2+16)
										onCancel=true;
								}
							}
						}
					}
				}
				if (found) {
					hoverOrder=hit.copy();
					setCursor(handCursor);
					// These returns skip the position test and all later hover logic, including
					// the repaint at the end.
					if (onCancel) {
						orderDragging = true;
						setToolTipText("Cancelar ordem");
						return;
					}
					orderDragging=false;
					setToolTipText("Alterar ordem");
					if (hoverOrder.getKind()==2) {
						float price=(float) hoverChart.coordToValue(mouseY);
						// The leg whose limit is nearer the mouse price is selected, and a tie
						// selects the second leg.
						if (Math.abs(hoverOrder.getAvgPrice()-price)<Math.abs(hoverOrder.getLimitPrice()-price)) {
							targetDragging = true;
							orderSelected = false;
							return;
						}
						orderSelected = true;
						targetDragging = false;
						return;
					}
					targetDragging = false;
					orderSelected = false;
					return;
				}
				hoverOrder=null;
				orderDragging=false;
				String name;
				Position position=MarketState.getPosition(name=AssetCatalog.getDisplayName(instrument.code));
				TradeRule rule=AppController.findRule(name);
				String label;
				// A position is hit only if it has a non-empty label. The box spans the label and
				// P&L text plus 22 px, ±10 px high.
				if (position!=null && rule!=null && (label=position.describe(rule.isIntraday()))!=null && label.length()>0) {
					int labelX=priceLabelX();
					int yPos;
					float pnl;
					if (rule.isIntraday()) {
						yPos=hoverChart.valueToCoord(position.buyPrice);
						pnl=position.getBuyProfit();
					} else {
						yPos=hoverChart.valueToCoord(position.sellPrice);
						pnl=position.getSellProfit();
					}
					// The result uses grouping, two decimals and the default locale. A positive
					// value gets a plus sign, so 1234.5 becomes "+1,234.50".
					String pnlText=String.format("%,.2f", pnl);
					if (pnl>0)
						pnlText="+"+pnlText;
					int labelWidth = UiUtils.stringWidth(label, arialBoldFont12);
					int pnlWidth = UiUtils.stringWidth(pnlText, arialBoldFont12);
					if (yPos>=mouseY-10 && yPos<=mouseY+10 && mouseX>=labelX && mouseX<=labelX+labelWidth+pnlWidth+22)
						found=true;
				}
				if (found) {
					setCursor(handCursor);
					stopDragging=true;
					setToolTipText("Zerar posi\u00e7\u00e3o");
					return;
				}
				stopDragging=false;
				setToolTipText(null);
			}
			if (selectedTool==27 && !showTooltip) {
				draggedItem = null;
				ctrlDown = false;
				if (selectedItem == null && charts!=null && charts.size()>0) {
					boolean found=false;
					for (int idx=0; idx<charts.size() && !found; idx++) {
						Chart chart=(Chart)charts.get(idx);
						ChartSeries series=chart.getSeries(0);
						if ((hoverIndex==-1 || hoverIndex==chart.getPos()) && series!=null && chartModel!=null && series.getGroup()==side) {
							int groupCode=MovingAverages.codeToIndex(series.getFactor());
							int valueOffset=0;
							if (series instanceof ValueProvider)
								valueOffset=((ValueProvider)series).getValue();
							ArrayList candidates;
							// With flag 4 clear, shared elements must match the series group and
							// value offset. With it set, every element of the chart is accepted.
							if ((chartModel.getColorIndex() & 4) == 0)
								candidates = this.items;
							else {
								candidates=chart.getOverlays();
								groupCode=-1;
							}
							for (int j=0; candidates!=null && j<candidates.size() && !ctrlDown; j++) {
								ChartElement item=(ChartElement) candidates.get(j);
								if ((item.getGroup()==groupCode && item.getSpacing()==valueOffset || groupCode==-1) && hitTest(item, mouseX, mouseY, chart)) {
									found = true;
									currentChart = chart;
									pointCount = idx;
									draggedItem = item;
									int type=draggedItem.getType();
									// Types outside this list have no handles. Listed types look
									// for handles only while drawings are unlocked.
									if (type != 3 && type != 6 && type != 7 && type != 8 && type != 9 && type != 10
											&& type != 11 && type != 12 && type != 13 && type != 19 && type != 14 && type != 20
											&& type != 15 && type != 16 && type != 17 && type != 18 && type != 26) {
										zooming = false;
										panning = false;
										measuring = false;
									} else if (!chartModel.isExtendLeft()) {
										// find which handle of the drawing lies under the mouse
										int y1Px=currentChart.valueToCoord(draggedItem.getY1());
										int y2Px=currentChart.valueToCoord(draggedItem.getY2());
										int y3Px=currentChart.valueToCoord(draggedItem.getExtra3());
										int x1=xForIndex(draggedItem.getIndex1());
										int x2=xForIndex(draggedItem.getIndex2());
										int x3=xForIndex(draggedItem.getIndex3());
										int offsetPx=y1Px-currentChart.valueToCoord(draggedItem.getExtra());
										// Type 6 also has handles shifted by the Y1-to-Y4 pixel
										// offset.
										if (nearPoint(mouseX,mouseY,x1,y1Px) || type==6 && nearPoint(mouseX,mouseY,x1,y1Px+offsetPx)) {
											zooming = true;
											panning = false;
											measuring = false;
										} else if (nearPoint(mouseX,mouseY,x2,y2Px) || type==6 && nearPoint(mouseX,mouseY,x2,y2Px+offsetPx)) {
											panning = true;
											zooming = false;
											measuring = false;
										} else if (nearPoint(mouseX,mouseY,x3,y3Px) && (type==11 || type==8 || type==18)) {
											measuring = true;
											zooming = false;
											panning = false;
										} else {
											zooming = false;
											panning = false;
											measuring = false;
										}
										// Integer.MIN_VALUE marks lastValue as unset, and it is
										// captured only then.
										if (type==6 && lastValue==Integer.MIN_VALUE)
											lastValue=currentChart.valueToCoord(draggedItem.getY1())-currentChart.valueToCoord(draggedItem.getExtra());
									}
									if (!showVolume) {
										if (!zooming && !panning && !measuring && !chartModel.isExtendLeft())
											setCursor(moveCursor);
										else
											setCursor(handCursor);
										ctrlDown = true;
									}
								}
							}
						}
					}
				}
			}
			if (!showVolume) {
				if (selectedTool==27 && !showTooltip) {
					if (!ctrlDown)
						setCursor(defaultCursor);
				} else if (mouseX<=rightEdge-rightMargin && mouseY<=bottomEdge-21) {
					if (!ctrlDown)
						setCursor(crosshairCursor);
				} else
					setCursor(defaultCursor);
			}
			altDown=false;
			// Dividers are tested only without a row restriction. Each zone is ±4 px around 5 px
			// above a chart top, skipping the first chart.
			if (pointsY!=null && pointsY.length>0 && hoverIndex==-1) {
				for (int i=1; i<pointsY.length && !altDown; i++) {
					float thresholdY = pointsY[i]-5.0F;
					if (mouseY>thresholdY-4.0F && mouseY<thresholdY+4.0F && mouseX<rightEdge-rightMargin && i<charts.size() && ((Chart)charts.get(i)).getSeries(0).getGroup()==side) {
						cursorIndex = i;
						lowerHeight = pointsX[i];
						lowerTop = pointsY[i];
						lowerPercent = pointValues[i];
						altDown = true;
						if (!showVolume)
							setCursor(resizeNCursor);
					}
				}
				int upper;
				// The pane dragged against is the one directly above.
				if (altDown && (upper=cursorIndex-1)>=0) {
					this.hoverIndex=upper;
					upperHeight = pointsX[upper];
					upperPercent = pointValues[upper];
				}
			}
			mouseInside=false;
			needsLayout=false;
			needsRepaint=false;
			if (charts!=null && charts.size()>0) {
				if (selectedTool==27 && !showTooltip && hoverIndex==-1 && mouseX<rightEdge-rightMargin) {
					boolean found=false;
					for (int idx=0; idx<charts.size() && !found; idx++) {
						Chart chart=(Chart)charts.get(idx);
						if (chart.getSeriesType()==1 && chart.getSeries(0).getGroup()==side) {
							int yTop=(int)chart.getOriginY()+chart.getMarginTop();
							int yBottom=(int)chart.getOriginY()+(int)chart.getHeight()-chart.getMarginBottom();
							if (mouseY>yTop-4 && mouseY<yTop+4) {
								if (!showVolume)
									setCursor(resizeNCursor);
								mouseInside=true;
								found=true;
							} else if (mouseY>yBottom-4 && mouseY<yBottom+4) {
								if (!showVolume)
									setCursor(resizeNCursor);
								needsLayout=true;
								found=true;
							} else {
								int extra=0;
								int baseX;
								// For example, rightEdge 800 and margin 65 give a baseX of 732,
								// and 25% moves the marker to 549. The extra value nudges the hit
								// zone.
								int rightX=(baseX=rightEdge-(rightMargin+3))-(int)(baseX/100.0F*chartModel.getLineWidth());
								if (chartModel.getLineWidth() <= 0.5)
									extra = 5;
								else if (chart.isLocked())
									extra = -6;
								if (mouseY>chart.getOriginY()+15.0F && mouseY<chart.getOriginY()+chart.getHeight() && mouseX>rightX-extra-4 && mouseX<rightX-extra+4) {
									if (!showVolume)
										setCursor(resizeECursor);
									needsRepaint = true;
									found=true;
								}
							}
						}
						if (found)
							dateAxisHeight=idx;
					}
				}
				boolean closeHit=false;
				boolean configHit=false;
				boolean maxHit=false;
				boolean newWindowHit=false;
				// The new-window button is the 14 px strip left of the margin in the top 15 px. It
				// is offered only on side 0 and when hoverIndex is at most 0.
				if (showDates && hoverIndex<=0 && side==0 && mouseX>=rightEdge-rightMargin-16 && mouseX<=rightEdge-rightMargin-2 && mouseY>0 && mouseY<=15) {
					newWindowHit=true;
					instance=this;
				}
				if (!newWindowHit) {
					showPeriods = false;
					for (int i=0; i<charts.size(); i++) {
						boolean chartHit=false;
						Chart chart=(Chart)charts.get(i);
						// The first chart gets a close box only when showDates is set.
						if ((i>0 || showDates) && (hoverIndex==-1 || hoverIndex==chart.getPos())) {
							if (mouseX>=rightEdge-rightMargin-10 && mouseX<=rightEdge-rightMargin-4) {
								float topY=chart.getOriginY()+6.0F;
								if (mouseY>=topY-7.0F && mouseY<=topY-1.0F && chart.getSeries(0).getGroup()==side) {
									chartHit=true;
									closeHit=true;
									chart.setHighlighted(true);
									lastHeight=i;
									instance = this;
								}
							}
							if (!chartHit)
								chart.setHighlighted(false);
						}
					}
					if (closeHit) {
						editing=true;
						textMode=false;
						snapToPrice=false;
						showPeriods=false;
						setCursor(handCursor);
						setToolTipText("Fechar");
					} else {
						editing=false;
						setToolTipText(null);
						boolean hasMaximized=false;
						for (int i=0; i<charts.size(); i++) {
							int offsetA=0;
							boolean chartHit=false;
							Chart chart=(Chart)charts.get(i);
							if (hoverIndex==-1 || hoverIndex==chart.getPos()) {
								// Without buttons, the first chart's maximize box moves 13 px
								// right.
								if (!showDates)
									offsetA=13;
								if (i!=0 && mouseX>=rightEdge-rightMargin-22 && mouseX<=rightEdge-rightMargin-15
										|| i==0 && mouseX>=rightEdge-rightMargin-24+offsetA && mouseX<=rightEdge-rightMargin-18+offsetA) {
									float topY=chart.getOriginY()+6.0F;
									if ((i!=0 && mouseY>=topY-9.0F && mouseY<=topY-1.0F
											|| i==0 && mouseY>0 && mouseY<=15) && chart.getSeries(0).getGroup()==side) {
										int count=0;
										for (int m=0; m<charts.size(); m++) {
											if (((Chart)charts.get(m)).getSeries(0).getGroup()==side)
												count++;
										}
										// Maximize is offered only when more than one chart shares
										// this side.
										if (count>1) {
											chartHit=true;
											maxHit=true;
											chart.setStacked(true);
											if (chart.compact)
												hasMaximized=true;
											lastZoom=i;
											instance = this;
										}
									}
								}
								if (!chartHit)
									chart.setStacked(false);
							}
						}
						if (maxHit) {
							snapToPrice=true;
							showPeriods=false;
							editing=false;
							textMode=false;
							setCursor(handCursor);
							if (!hasMaximized)
								setToolTipText("Maximizar");
							else
								setToolTipText("Restaurar");
						} else {
							snapToPrice=false;
							setToolTipText(null);
							int openIndex=-1;
							// While a chart is maximized, only that chart is tested. seriesBase
							// counts only tested charts, so lastWidth is a flat index
							// across them.
							for (int i=0; i<charts.size() && openIndex==-1; i++) {
								if (((Chart)charts.get(i)).compact)
									openIndex=i;
							}
							int seriesBase=0;
							for (int i=0; i<charts.size(); i++) {
								boolean chartHit=false;
								Chart chart=(Chart)charts.get(i);
								if (openIndex==-1 || openIndex==i) {
									int labelW = UiUtils.stringWidth(chart.describe(lineWidth), titleFont);
									if (mouseX>0 && mouseX<Math.min(labelW+10, rightEdge-rightMargin-15)) {
										float topY=chart.getOriginY()+3.0F;
										if (i==0)
											topY=6.0F;
										if (mouseY>=topY-8.0F && mouseY<=topY+8.0F+barOffset && chart.getSeries(0).getGroup()==side) {
											chartHit=true;
											configHit=true;
											chart.setSelected(true);
											boolean seriesHit=false;
											int sepWidth = UiUtils.stringWidth("    ", titleFont);
											int seriesX = 8;
											// Series labels are laid out from x 8, with a
											// four-space gap between them.
											for (int s=0; s<chart.getSeriesCount() && !seriesHit; s++) {
												ChartSeries series=chart.getSeries(s);
												int seriesW = UiUtils.stringWidth(series.getLabelAt(lineWidth), titleFont);
												if (mouseX>=seriesX && mouseX<=seriesX+seriesW) {
													seriesHit = true;
													series.setDirty(true);
													lastWidth=seriesBase+s;
													instance = this;
												}
												seriesX+=seriesW+sepWidth;
											}
										}
									}
									if (!chartHit)
										chart.setSelected(false);
									seriesBase+=chart.getSeriesCount();
								}
							}
							if (configHit) {
								textMode=true;
								editing=false;
								snapToPrice=false;
								showPeriods=false;
								setCursor(handCursor);
								setToolTipText("Configurar");
							} else {
								textMode=false;
								setToolTipText(null);
							}
						}
					}
				} else {
					showPeriods=true;
					snapToPrice=false;
					textMode=false;
					editing=false;
					setCursor(handCursor);
					setToolTipText("Abrir este gr\u00e1fico em nova janela");
				}
				if (!maxHit) {
					for (int i=0; i<charts.size(); i++)
						((Chart)charts.get(i)).setStacked(false);
				}
			}
		}
		if (selectedItem!=null)
			buttonDown = true;
		// No repaint happens while an input field is open. Repaints within 10 ms of the last one
		// are deferred through movingLine.
		if (this.inputField == null) {
			if (System.currentTimeMillis()-lastClickTime>10L)
				repaint();
			else
				movingLine = true;
		}
		// Band or divider changes notify listeners once more.
		if (changed!=0)
			notifyListeners();
	}

   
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
      if(showGrid) {
         return;
      }
      frozen = false;
      if(!this.dragging) {
         this.mouseX = -1;
         this.mouseY = -1;
         
         // Drag handles stay set while a press is in progress.
         if(!this.pressed) {
            this.zooming = false;
            this.panning = false;
            this.measuring = false;
            this.editing = false;
            this.textMode = false;
            this.snapToPrice = false;
            this.showPeriods = false;
            this.lastValue = Integer.MIN_VALUE;
            if(this.draggedItem != null) {
               this.draggedItem.autoDate = false;
            }
            this.hoverItem = null;
            this.draggedItem = null;
            this.ctrlDown = false;
            this.mouseInside = false;
            this.needsLayout = false;
            this.needsRepaint = false;
         }
         
         if(this.charts != null) {
            // Clears hover, selection and stacking on every chart so nothing stays lit after the
            // pointer leaves.
            for(int i = 0; i < this.charts.size(); i++) {
               mGraph = (Chart) this.charts.get(i);
               mGraph.highlighted = false;
               ((Chart) this.charts.get(i)).setSelected(false);
               ((Chart) this.charts.get(i)).stacked = false;
            }
         }
         this.repaint();
      }
   }
   
   @Override
   public final void mousePressed(MouseEvent e) {
      Chart chart;
      boolean flag;
      int j, k, l, i1;
      int side = 0;
      ChartElement dwgItem;
      
      if(showGrid) {
         return;
      }
      if(this.dragging) {
         this.requestFocus();
         return;
      }
      
      ArrayList drawingItems;
      int hoverIndex;
      
      this.pressed = true;
      this.pressX = e.getX();
      this.pressY = e.getY();
      hoverIndex = maximizedLeft;
      // With showSeparators on, a press right of rightEdge belongs to the second half: x is made
      // local to it and only charts of series group 1 are tried.
      if(showSeparators && this.pressX > rightEdge) {
         side = 1;
         pressX -= rightEdge;
         hoverIndex = maximizedRight;
      }
      pointerSide = side;
      drawingItems = null;
      if(this.asset != null) {
         drawingItems = this.asset.getValues();
      }
      // the right button leaves the current drawing tool
      if(e.getButton() == MouseEvent.BUTTON3) {
         // Right click does nothing in mode 27, the mode it returns to. Otherwise it drops the
         // tool and the unfinished drawing.
         if(this.selectedTool == 27) {
            return;
         }
         if(this.toolButton != null) {
            this.toolButton.setActive(false);
         }
         this.selectTool(27, null);
         this.pressed = false;
         this.selectedItem = null;
      }
      
      if(this.selectedTool == 25) {
         // remove the item under the cursor
         if(charts != null && charts.size() > 0) {
            
            flag = false;
            for(int g = 0; g < charts.size(); g++) {
               boolean mPoint = false;
               
               chart = (Chart) charts.get(g);
               ChartSeries dataSrc;
               if((dataSrc = chart.getSeries(0)) != null && chartModel != null) {
                  
                  j = MovingAverages.codeToIndex(dataSrc.getFactor());
                  
                  i1 = 0;
                  if(dataSrc instanceof ValueProvider) {
                     i1 = ((ValueProvider) dataSrc).getValue();
                  }
                  
                  ArrayList anns;
                  // Bit 4 of colorIndex chooses between each chart's own overlays and the shared
                  // alarm list.
                  if((chartModel.colorIndex & 4) == 0) {
                     anns = this.items;
                  }
                  else {
                     j = -1;
                     anns = chart.overlays;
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
                        else if(hitTest(dwgItem, this.pressX, this.pressY, chart)) {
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
                     if((chartModel.colorIndex & 4) != 0) {
                        // With per-chart overlays the anchors of that chart's list are rebuilt
                        // after the removal.
                        chartModel.setItemAnchors(anns, g);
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
         if(this.ctrlDown && this.draggedItem != null) {
            return;
         }
         if(this.altDown && this.cursorIndex >= 0) {
            return;
         }
         if(this.mouseInside || this.needsLayout || this.needsRepaint) {
            return;
         }
      }
      flag = false;
      if(this.charts != null && this.charts.size() > 0) {
         // Takes the first chart whose pos matches the hover (any when -1), whose series group
         // matches and whose band from originY to originY + height holds the press. With no match,
         // currentChart and pointCount keep their old values.
         for(int i = 0; i < this.charts.size() && !flag; i++) {
            chart = (Chart) this.charts.get(i);
            if(hoverIndex != -1 && hoverIndex != chart.pos) {
               continue;
            }
            if(chart.getSeries(0).getGroup() != side) {
               continue;
            }
            if((float) pressY < chart.originY || (float) pressY > chart.originY + chart.height) {
               continue;
            }
            flag = true;
            this.currentChart = chart;
            this.pointCount = i;
         }
         
      }
      
      if(this.selectedTool == 3 || this.selectedTool == 6 || this.selectedTool == 2 || this.selectedTool == 7 ||
         this.selectedTool == 8 || this.selectedTool == 9 || this.selectedTool == 10 || this.selectedTool == 11 ||
         this.selectedTool == 12 || this.selectedTool == 13 || this.selectedTool == 19 || this.selectedTool == 14 ||
         this.selectedTool == 20 || this.selectedTool == 15 || this.selectedTool == 16 || this.selectedTool == 17 ||
         this.selectedTool == 18 || this.selectedTool == 4 || this.selectedTool == 21 || this.selectedTool == 22 ||
         this.selectedTool == 26) {
         // Presses on the price scale (rightMargin) or in the bottom 21 px start no drawing.
         if(this.pressX < this.rightEdge - this.rightMargin && this.pressY < this.bottomEdge - 21) {
            // drawingLine is set while a two-click drawing waits for its second point. That click
            // keeps selectedItem and commits it.
            if(!this.drawingLine) {
               this.selectedItem = new ChartElement();
               // Pixel to bar index: firstBar 100, x 240, barSpacing 8 and zoom 1.5 give 240 / 8 /
               // 1.5 = 20, so index 120.
               this.selectedItem.setIndex1(this.firstBar + (int) ((float) this.pressX / (float) this.barSpacing / this.scale), drawingItems);
               this.selectedItem.setY1Value(this.currentChart.coordToValue(this.pressY));
               this.selectedItem.setType(this.selectedTool);
               float snapped;
               // snapValue returns Float.MIN_VALUE when there is nothing to snap to.
               if((snapped = this.snapToValue(this.selectedItem.getIndex1(), this.pressY, this.currentChart)) != Float.MIN_VALUE) {
                  this.selectedItem.setY1Value(snapped);
               }
               if(this.selectedTool == 11 || this.selectedTool == 10 || this.selectedTool == 4 || this.selectedTool == 26) {
                  this.selectedItem.setOptions(1);
               }
               this.selectedItem.applyStyle(ItemStore.findByCode(this.selectedTool));
            }
            // one-click tools are finished at once, the others on the second click
            if(this.selectedTool != 3 && this.selectedTool != 6 && this.selectedTool != 7 && this.selectedTool != 8 &&
               this.selectedTool != 9 && this.selectedTool != 10 && this.selectedTool != 11 && this.selectedTool != 12 &&
               this.selectedTool != 13 && this.selectedTool != 19 && this.selectedTool != 14 && this.selectedTool != 20 &&
               this.selectedTool != 15 && this.selectedTool != 16 && this.selectedTool != 17 && this.selectedTool != 18 &&
               this.selectedTool != 26) {
               // Only modes 2, 4, 21 and 22 get here. Their end point is the same price one bar to
               // the right.
               this.selectedItem.setY2Value(this.selectedItem.y1);
               this.selectedItem.setIndex2(this.selectedItem.getIndex1() + 1, drawingItems);
               this.commitPendingDrawing();
            }
            else if(this.drawingLine) {
               this.commitPendingDrawing();
               this.drawingLine = false;
            }
         }
         this.buttonDown = false;
         this.fireChange(this);
      }
      
      if(this.selectedTool == 1) {
         if(this.currentChart != null) {
            // A text still being typed is committed before a new field opens.
            if(this.inputField != null && this.selectedItem != null) {
               this.selectedItem.setText(this.inputField.getText());
               this.remove(this.inputField);
               this.inputField = null;
               this.commitPendingDrawing();
            }
            // % binds tighter than -, so only mouseX % barSpacing is taken off the press x before
            // the text field is placed.
            k = this.pressX - this.mouseX % this.barSpacing;
            final int fieldRight;
            // Keeps the 200-px field inside the plot: with rightEdge 800 and rightMargin 65 the
            // limit is 735, so k = 600 gives 800 and k moves left by 65 to 535.
            if((fieldRight = k + 200) > this.rightEdge - this.rightMargin) {
               k += this.rightEdge - this.rightMargin - fieldRight;
            }
            l = this.pressY;
            i1 = (int) (this.currentChart.originY + this.currentChart.height);
            // Keeps the 20-px field above the panel's bottom edge: with a bottom at 400 and a
            // press at 390 only 10 px remain, so the field starts at 380.
            if((i1 -= l) < 20) {
               l -= 20 - i1;
            }
            this.inputField = new JTextField();
            this.inputField.setFont(this.sansFont11);
            this.inputField.setBounds(k, l, 200, 20);
            this.inputField.addKeyListener(this);
            this.add(this.inputField);
            this.inputField.requestFocus();
            this.selectedItem = new ChartElement();
            // The text item covers the field's box: from k to k + 200 in bars and from l to l + 20
            // in value.
            this.selectedItem.setIndex1(this.firstBar + (int) ((float) k / (float) this.barSpacing / this.scale), drawingItems);
            this.selectedItem.setY1Value(this.currentChart.coordToValue(l));
            this.selectedItem.setIndex2(this.firstBar + (int) ((float) (k + 200) / (float) this.barSpacing / this.scale), drawingItems);
            this.selectedItem.setY2Value(this.currentChart.coordToValue(l + 20));
            this.selectedItem.setType(this.selectedTool);
            this.selectedItem.applyStyle(ItemStore.findByCode(this.selectedTool));
            this.notifyListeners();
         }
      }
      else {
         this.requestFocus();
      }
      if(this.selectedTool == 27 && !this.showTooltip) {
         // firstBar at press is kept in pressFirstBar.
         this.pressFirstBar = this.firstBar;
         if(!this.ctrlDown && !this.showVolume) {
            this.setCursor(this.handCursor);
         }
         this.repaint();
      }
   }

   @Override
   public final void mouseReleased(MouseEvent e) {
      if(dragging) {
         return;
      }
      if(showGrid) {
         return;
      }
      ArrayList drawingItems = null;
      if(this.asset != null) {
         drawingItems = this.asset.getValues();
      }
      // Each order action below sets one of these flags, and while it stays set later releases
      // skip this block.
      if(!this.orderHover && !this.orderConfirmed && !this.orderPending) {
         // frozen is true only while the pointer is inside the panel, so releases outside do
         // nothing here.
         if(this.frozen) {
            // Priority is the pending order first, then the resized order (clip, then split, then
            // the dialog), then stopDragging.
            if(this.selectedOrder != null) {
               orderHover = true;
               AppController.getInstance().submitOrder(this.selectedOrder, AppController.findRule(this.selectedOrder.symbol));
            }
            else
            if(hoverOrder != null) {
               if(orderDragging) {
                  orderConfirmed = true;
                  AppController.getInstance().modifyOrder(hoverOrder);
                  orderDragging = false;
                  draggedOrder = null;
               }
               else
               if(armedSplit) {
                  armedSplit = false;
                  orderPending = true;
                  AppController.getInstance().modifyOrder(hoverOrder);
               }
               else {
                  // The open dialog is hidden before its reference is replaced, so two property
                  // dialogs never stay shown.
                  if ((orderDialog != null) && (orderDialog.isVisible())) {
                     orderDialog.setVisible(false);
                  }
                  orderDialog = new OrderEntryDialog(this.hoverOrder, AppController.getInstance());
                  orderDialog.setVisible(true);
               }
            }
            else
            if(stopDragging) {
               String s = AssetCatalog.getDisplayName(instrument.code);
               TradeRule pricingRule = AppController.findRule(s);
               Position position = MarketState.getPosition(s);
               StockQuote quote = HistoryCache.getInstrument(s);
               int k;
               double mul;
               
               if(pricingRule != null && position != null && quote != null) {
                  float price = 0.0F;
                  float minVal;
                  mul = instrument.getTickSize(); 
                  // An intraday rule takes the buy side and buy quantity, otherwise the sell side.
                  // A zero quantity places nothing.
                  if(pricingRule.intraday) {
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
                     price = quote.bestAsk - (quote.bestAsk / 100F) * pricingRule.ratio;
                  else
                  if(k == 2)
                     price = quote.bestBid + (quote.bestBid / 100F) * pricingRule.ratio;
                  if(price == 0.0F)
                     price = quote.previousFinal;
                  if(price != 0.0F && minVal != 0.0F) {
                     // Rounds the price toward zero to a whole multiple of getTickSize(): 49.37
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
               stopDragging = false;
            }
         }
      }
      if(selectedTool == 27) {
         if(!showTooltip && !showVolume) {
            setCursor(defaultCursor);
         }
         pressed = false;
      } else {
         if(this.selectedItem != null && this.selectedTool != 1 && this.buttonDown) {
            // Modes 6, 8, 18 and 11 are not committed on release. They wait for a second click
            // through drawingLine.
            if(this.selectedTool != 6 && this.selectedTool != 8 && this.selectedTool != 18 && this.selectedTool != 11) {
               this.commitPendingDrawing();
            }
            else {
               if(this.selectedTool == 6) {
                  int i = this.selectedItem.getIndex1();
                  int j = this.selectedItem.getIndex2();
                  // Makes index1 the earlier bar and swaps the prices with it, so each price stays
                  // with its point.
                  if(j < i) {
                     double y1 = this.selectedItem.y1;
                     double y2 = this.selectedItem.y2;
                     this.selectedItem.setIndex1(j, drawingItems);
                     this.selectedItem.setIndex2(i, drawingItems);
                     this.selectedItem.setY1Value(y2);
                     this.selectedItem.setY2Value(y1);
                  }
                  // Types 7 and 9 are made top-left to bottom-right. i and j are read before the
                  // swap, so min and max still hold.
                  if(this.selectedItem.type == 7 || this.selectedItem.type == 9) {
                     double y1 = this.selectedItem.y1;
                     double y2 = this.selectedItem.y2;
                     this.selectedItem.setIndex1(Math.min(i, j), drawingItems);
                     this.selectedItem.setIndex2(Math.max(i, j), drawingItems);
                     this.selectedItem.setY1Value(Math.max(y1, y2));
                     this.selectedItem.setY2Value(Math.min(y1, y2));
                  }
                  
                  // A zero-width drawing is widened to five bars.
                  if(i == j) {
                     this.selectedItem.setIndex2(j + 5, drawingItems);
                  }
               }
               this.drawingLine = true;
               this.buttonDown = false;
            }
         }
         if(this.draggedItem != null) {
            if(this.draggedItem.type == 3 || this.draggedItem.type == 6 || this.draggedItem.type == 7 || this.draggedItem.type == 9 || this.draggedItem.type == 20 || this.draggedItem.type == 15 || this.draggedItem.type == 16 || this.draggedItem.type == 17) {
               int index1 = this.draggedItem.getIndex1();
               int index2 = this.draggedItem.getIndex2();
               if(index2 < index1) {
                  double y1 = this.draggedItem.y1;
                  double y2 = this.draggedItem.y2;
                  this.draggedItem.setIndex1(index2, drawingItems);
                  this.draggedItem.setIndex2(index1, drawingItems);
                  this.draggedItem.setY1Value(y2);
                  this.draggedItem.setY2Value(y1);
                  
                  // Swapping the ends moves y1, so extra is rebuilt to keep its old pixel distance
                  // from the first point rather than its old value.
                  if(this.draggedItem.type == 6) {
                     int extraOffset = this.currentChart.valueToCoord(y1) - this.currentChart.valueToCoord(this.draggedItem.extra);
                     this.draggedItem.setExtra(this.currentChart.coordToValue(this.currentChart.valueToCoord(y2) - extraOffset));
                  }
               }
               if(this.draggedItem.type == 7 || this.draggedItem.type == 9) {
                  double y1 = this.draggedItem.y1;
                  double y2 = this.draggedItem.y2;
                  this.draggedItem.setIndex1(Math.min(index1, index2), drawingItems);
                  this.draggedItem.setIndex2(Math.max(index1, index2), drawingItems);
                  this.draggedItem.setY1Value(Math.max(y1, y2));
                  this.draggedItem.setY2Value(Math.min(y1, y2));
               }
               if(index1 == index2 && this.draggedItem.type == 6) {
                  this.draggedItem.setIndex2(index2 + 5, drawingItems);
               }
            }
         }
      }
      if(this.ctrlDown) {
         // After a note drag on per-chart overlays, that chart's anchors are rebuilt.
         if(this.currentChart != null && this.chartModel != null && (this.chartModel.colorIndex & 4) != 0) {
            this.chartModel.setItemAnchors(this.currentChart.overlays, this.currentChart.pos);
         }
         this.fireChange(this);
      }
      this.zooming = false;
      this.panning = false;
      this.measuring = false;
      this.lastValue = Integer.MIN_VALUE;
      if(this.draggedItem != null) {
         this.draggedItem.autoDate = false;
         this.refreshAlarms();
      }
      this.hoverItem = null;
      this.draggedItem = null;
      this.ctrlDown = false;
      this.mouseInside = false;
      this.needsLayout = false;
      this.needsRepaint = false;
      // pressed stays on while a two-click drawing is pending, so mouseExited keeps its drag
      // state.
      if(!this.drawingLine) {
         this.pressed = false;
      }
      // A left release over a header button fires its command and returns before the repaint
      // below.
      if(e != null && e.getButton() == MouseEvent.BUTTON1) {
         if(this.textMode) {
            this.mouseX = 0;
            this.mouseY = 0;

            this.fireChange("IndConfig");
            return;
         }
         if(this.editing) {
            this.fireChange("IndClose");
            return;
         }
         if(this.snapToPrice) {
            this.fireChange("IndMaximize");
            // Assumes items is set whenever the maximize button was hit.
            for(int i = 0; i < this.charts.size(); i++) {
               Chart mGraph = (Chart) this.charts.get(i);
               mGraph.stacked = false;
            }

            return;
         }
         if(this.showPeriods) {
            this.fireChange("NewWindow");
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
      this.frozen = true;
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
   @Override
   public final void keyPressed(KeyEvent e) {
      float f = 0.0F;
      
      // Stored for every key, even when no order is moved.
      this.keyCode = e.getKeyCode();
      
      // Up and down move the pending order by one getTickSize() step, page keys by ten: a price
      // of 10.00 with 0.01 gives 10.01 or 9.90.
      if(MarketState.isLoggedIn() && this.keyboardEnabled && this.hoverChart != null && this.instrument != null) {
         
         if(this.selectedOrder != null) {
            // A stop order moves by its trigger, not by its limit, which sits the stop spread beyond.
            float base = this.selectedOrder.kind == 2 ? this.selectedOrder.triggerPrice : this.selectedOrder.price;
            if(this.keyCode == KeyEvent.VK_UP) {
               f = base + this.instrument.getTickSize();
            }
            else
            if(this.keyCode == KeyEvent.VK_DOWN) {
               f = base - this.instrument.getTickSize();
            }
            else
            if(this.keyCode == KeyEvent.VK_PAGE_UP) {
               f = base + this.instrument.getTickSize() * 10F;
            }
            else
            if(this.keyCode == KeyEvent.VK_PAGE_DOWN) {
               f = base - this.instrument.getTickSize() * 10F;
            }
            // 0 means no key was handled, so a result of exactly 0 is also ignored.
            if(f != 0.0F) {
               this.placeOrder(HistoryCache.getInstrument(this.selectedOrder.symbol), f);
               e.consume();
            }
         }
      }
   }


	@Override
	public final void keyReleased(KeyEvent e) {
		// Branches on the stored keyCode field, not on the code carried by the released event.
		if (keyCode == KeyEvent.VK_ENTER) {
			if (this.selectedOrder != null && !orderHover) {
				// Enter confirms the pending order by running the mouse-release handling with a
				// null event.
				mouseReleased(null);
				return;
			}
		} else if (keyCode == KeyEvent.VK_ESCAPE) {
			if (this.selectedOrder != null && !orderHover) {
				this.selectedOrder = null;
				repaint();
			}
			// Escape also cancels an in-progress resize or drag, clearing every armed flag and
			// restoring the default cursor.
			if (this.hoverOrder != null || this.draggedOrder != null) {
				this.hoverOrder = null;
				this.draggedOrder = null;
				orderDragging = false;
				this.pressed = false;
				this.armedSplit = false;
				this.stopDragging = false;
				this.setCursor(this.defaultCursor);
				this.repaint();
				return;
			}
		} else if (MarketState.isLoggedIn() && this.keyboardEnabled && this.hoverChart != null && this.instrument != null && frozen) {
			int alertKind = AppController.getAccessLevel(this.instrument);
			// Only one pending order can exist at a time, so a new one starts only when
			// selectedOrder is null.
			if (instrument.kind != 4 && instrument.kind != 6 && (alertKind == 1 || alertKind == 3) && selectedOrder == null) {
				// Shift starts a buy order, Ctrl a sell order
				int side = 0;
				if (keyCode == KeyEvent.VK_SHIFT) {
					side = 1;
				} else if (keyCode == KeyEvent.VK_CONTROL) {
					side = 2;
				}
				if (side != 0) {
					String symbol = AssetCatalog.getDisplayName(instrument.code);
					TradeRule rule = AppController.findRule(symbol);
					StockQuote quote = HistoryCache.getInstrument(symbol);
					if (rule != null && quote != null) {
						selectedOrder = new Order();
						selectedOrder.side = side;
						selectedOrder.setStatus("0");
						selectedOrder.symbol = symbol;
						selectedOrder.quantity = rule.quantity;
						selectedOrder.kind = 1;
						// A zero quantity from the rule falls back to the annotation's maximum
						// value.
						if (selectedOrder.quantity == 0.0F) {
							selectedOrder.quantity = instrument.getLotSize();
						}
						// The plot band runs from originY+10 to originY+height-15, e.g. originY
						// 100 and height 200 give 110..285.
						int minY = (int) hoverChart.originY + 10;
						int maxY = minY + (int) hoverChart.height - 25;
						float price;
						// Price under the pointer when it is inside the plot, else the last traded price
						if (frozen && mouseY >= minY && mouseY <= maxY) {
							price = (float) hoverChart.coordToValue(this.mouseY);
						} else {
							price = quote.finalCapital;
						}
						// Truncates the price down to a whole multiple of the code step, e.g.
						// 10.37 with step 0.05 gives (int)207.4 = 207, so 10.35.
						float price2 = (int) (price / instrument.getTickSize()) * instrument.getTickSize();
						// Checked before placeOrder, so a blocked order never gets a price and is
						// dropped.
						if (MarketState.isOrderEligible(selectedOrder)) {
							selectedOrder = null;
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
			quote = HistoryCache.getInstrument(selectedOrder.symbol);
		}
		selectedOrder.price = price;
		selectedOrder.kind = 1;
		selectedOrder.avgPrice = 0.0F;
		if (quote != null) {
			// A buy above or a sell below the last price becomes a stop order
			if ((selectedOrder.side == 1 && price > quote.finalCapital)
					|| (selectedOrder.side == 2 && price < quote.finalCapital)) {
				selectedOrder.kind = 2;
				selectedOrder.triggerCode = 83;
				selectedOrder.triggerPrice = price;
				if (selectedOrder.side == 1) {
					// The limit sits one step times the stop spread beyond the trigger, e.g. a buy
					// triggered at 10.35 with step 0.05 and stop spread 2 has its limit at 10.45.
					selectedOrder.avgPrice = price
							+ (instrument.getTickSize() * MarketState.getStopSpread(instrument));
				} else {
					selectedOrder.avgPrice = price
							- (instrument.getTickSize() * MarketState.getStopSpread(instrument));
				}
				// The order price is then replaced by the limit price.
				selectedOrder.price = selectedOrder.avgPrice;
			}
		}
		this.repaint();
	}

	final void refresh() {
		updateLayout();
		// Zeroing lastRepaintTime marks the chart as not yet drawn since this layout change.
		lastClickTime = 0L;
		movingLine = false;
		// No repaint while dragging, busy or a tool is active, so a gesture in progress is not
		// redrawn under it.
		if (!showGrid && !dragging && toolButton == null) {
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
				graphics2d.setColor(this.colorScheme.borderColor);
				graphics2d.fillRect(0, 0, i, this.bottomEdge);
				graphics2d.setColor(this.colorScheme.titleColor);
				graphics2d.drawLine(0, 0, 0, this.bottomEdge);
				graphics2d.drawLine(i, 0, i, this.bottomEdge);
				graphics2d.drawLine(0, this.bottomEdge, i, this.bottomEdge);
				graphics2d.setFont(this.sansFont11);
				graphics2d.setColor(this.colorScheme.caretColor);
				graphics2d.drawString(this.label, 8, 16 + barOffset);
				return;
			}
			if (this.drawings == null || this.logScale || !this.showCursor || !this.showScale) {
				int width = (getWidth()) - 1;
				graphics2d.setColor(this.colorScheme.borderColor);
				graphics2d.fillRect(0, 0, width, this.bottomEdge);
				graphics2d.setColor(this.colorScheme.titleColor);
				graphics2d.drawLine(0, 0, 0, this.bottomEdge);
				graphics2d.drawLine(width, 0, width, this.bottomEdge);
				graphics2d.drawLine(0, this.bottomEdge, width, this.bottomEdge);
				if (this.instrument != null) {
					graphics2d.setFont(this.sansFont11);
					graphics2d.setColor(this.colorScheme.caretColor);
					graphics2d.drawString("Aguarde, carregando dados...", 8, 16 + barOffset);
				}
				return;
			}
			if (this.drawings.size() > 0 && this.charts != null && this.charts.size() > 0) {
				this.paintLayer(graphics2d, 0);
				this.paintLayer(graphics2d, 1);
			} else {
				// paintChart runs before the background fill, so the fill and message paint over
				// its output.
				this.paintChart(graphics2d, -1);
				int j = (getWidth()) - 1;
				graphics2d.setColor(this.colorScheme.borderColor);
				graphics2d.fillRect(0, 0, j, this.bottomEdge);
				graphics2d.setColor(this.colorScheme.titleColor);
				graphics2d.drawLine(0, 0, 0, this.bottomEdge);
				graphics2d.drawLine(j, 0, j, this.bottomEdge);
				graphics2d.drawLine(0, this.bottomEdge, j, this.bottomEdge);
				graphics2d.setFont(this.sansFont11);
				graphics2d.setColor(this.colorScheme.caretColor);
				if (this.resizing && !ChartCanvas.highlightEnabled) {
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
			this.lastClickTime = System.currentTimeMillis();
			this.popupShown = false;
			return;
		} catch (Exception _ex) {
			return;
		}
	}


    // Paints one layer of the chart: time axis labels, the panes with their headers, series and overlays.
    private void paintLayer(Graphics2D g, int layer) {
        int savedWidth = this.rightEdge;
        // Layer 1 is only painted while showSeparators is set; the width saved above is put back
        // after painting.
        if (!this.showSeparators && layer == 1) {
            return;
        }

        try {
            int layerHover;
            if (layer == 0) {
                layerHover = this.maximizedLeft;
            } else {
                layerHover = this.maximizedRight;
            }

            // With an odd component width the right-hand layer gets one extra pixel so the two
            // halves fill the whole width; the bump is undone at the end.
            if (layer == 1 && this.getWidth() % 2 != 0) {
                ++this.rightEdge;
            }

            this.paintChart(g, layer);
            // markers is rebuilt on every paint and holds the records to label, oldest first.
            this.markers.clear();
            int labelCount;
            if (this.resizing) {
                boolean labelEvery = false;
                TimeFrame frame = this.timeFrame;
                // The frame sets the label spacing. Special mode is labelled like Intra1. Custom
                // intervals map by periodValue: up to 14 to Intra10, up to 30 to Intra30, up to 60
                // to Intra60, up to 90 to Intra90, and above that to Intra120. Tick views label
                // any bar that fits.
                if (this.isSpecialMode()) {
                    frame = TimeFrame.Intra1;
                } else if (this.timeFrame == TimeFrame.CustomTime) {
                    if (this.periodValue <= 14) {
                        frame = TimeFrame.Intra10;
                    } else if (this.periodValue <= 30) {
                        frame = TimeFrame.Intra30;
                    } else if (this.periodValue <= 60) {
                        frame = TimeFrame.Intra60;
                    } else if (this.periodValue <= 90) {
                        frame = TimeFrame.Intra90;
                    } else {
                        frame = TimeFrame.Intra120;
                    }
                } else if (this.timeFrame == TimeFrame.Ticks1 || this.timeFrame == TimeFrame.Ticks10 || this.timeFrame == TimeFrame.Ticks100 || this.timeFrame == TimeFrame.Ticks1000 || this.timeFrame == TimeFrame.CustomTicks) {
                    labelEvery = true;
                }

                // Only Intra1 to Intra5, Intra10 and tick views take the minute-based branch
                // below.
                if (frame != TimeFrame.Intra1 && frame != TimeFrame.Intra2 && frame != TimeFrame.Intra3 && frame != TimeFrame.Intra4 && frame != TimeFrame.Intra5 && frame != TimeFrame.Intra10 && !labelEvery) {
                    // Longer intraday bars: mark changes of day, month and year
                    labelCount = 0;
                    int day = 0;
                    int month = 0;
                    int year = 0;
                    int left = this.centeredOffset();
                    // The tick sits a quarter bar minus 2 px right of the bar x, less the scroll
                    // offset; barSpacing 8 gives 0 - viewStart.
                    int tickOffset = this.barSpacing / 4 - 2 - this.viewStart;
                    float xf = (float) left;
                    ArrayList records = null;
                    if (this.asset != null) {
                        records = this.asset.getValues();
                    }

                    int x;
                    // At zoom 1 x moves in whole bar widths. Otherwise positions accumulate in the
                    // float xf and are truncated at each step, so rounding does not build up over
                    // many bars. Example: left 10, 50 visible bars and barSpacing 8 start x at 10 +
                    // 49 * 8 = 402.
                    if (this.scale == 1.0F) {
                        x = left + (this.visibleBarCount - 1) * this.barSpacing;
                    } else {
                        x = (int) (xf += (float) (this.visibleBarCount - 1) * (float) this.barSpacing * this.scale);
                    }

                    int lastX = x;

                    // Walks from the newest visible bar back to the oldest. k > 0 is needed
                    // because each step reads the previous record.
                    for (int k = this.firstBar + this.visibleBarCount - 1; k >= this.firstBar && k > 0; --k) {
                        // The first bar is always tested; after a label, bars within 120 px of it
                        // are skipped, so labels never crowd.
                        if (labelCount == 0 || x < lastX - 120) {
                            TradeRecord mark = null;
                            TradeRecord record = (TradeRecord) records.get(k);
                            Calendar date = record.date;
                            Calendar prevDate = ((TradeRecord) records.get(k - 1)).date;
                            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
                            // Tracking starts from the newest visible bar.
                            if (year == 0) {
                                year = date.get(Calendar.YEAR);
                                month = date.get(Calendar.MONTH);
                                day = date.get(Calendar.DAY_OF_MONTH);
                            }

                            // Marks the first bar of a new day: the previous record is on a
                            // different day from both this bar and the day already tracked.
                            if (prevDate.get(Calendar.DAY_OF_MONTH) != day && prevDate.get(Calendar.DAY_OF_MONTH) != date.get(Calendar.DAY_OF_MONTH)) {
                                mark = record;
                                day = date.get(Calendar.DAY_OF_MONTH);
                            }

                            if (prevDate.get(Calendar.MONTH) != month && prevDate.get(Calendar.MONTH) != date.get(Calendar.MONTH)) {
                                mark = record;
                                month = date.get(Calendar.MONTH);
                            }

                            if (prevDate.get(Calendar.YEAR) != year && prevDate.get(Calendar.YEAR) != date.get(Calendar.YEAR)) {
                                mark = record;
                                year = date.get(Calendar.YEAR);
                            }

                            if (mark != null) {
                                // The scan runs newest first, so inserting at the front keeps
                                // markers oldest first.
                                if (this.markers.size() > 0) {
                                    this.markers.add(0, mark);
                                } else {
                                    this.markers.add(mark);
                                }

                                lastX = x;
                                ++labelCount;
                            }
                        }

                        if (this.scale == 1.0F) {
                            x -= this.barSpacing;
                        } else {
                            x = (int) (xf -= (float) this.barSpacing * this.scale);
                        }
                    }

                    for (int k = 0; k < this.markers.size(); ++k) {
                        String label = null;
                        TradeRecord record = (TradeRecord) this.markers.get(k);
                        Color color = this.colorScheme.borderColor;
                        Calendar date = record.date;
                        // The checks go day, month, year, so a coarser change overwrites the
                        // label: a new year shows the year, not the month or day. day, month and
                        // year still hold the values left by the scan, which is why k == 0 forces
                        // a label.
                        if (k == 0 || day != date.get(Calendar.DAY_OF_MONTH)) {
                            day = date.get(Calendar.DAY_OF_MONTH);
                            label = String.format("%td", date);
                        }

                        if (k == 0 || month != date.get(Calendar.MONTH)) {
                            color = this.colorScheme.textColor;
                            month = date.get(Calendar.MONTH);
                            label = this.monthNames[month];
                        }

                        if (k == 0 || year != date.get(Calendar.YEAR)) {
                            color = this.colorScheme.textColor;
                            year = date.get(Calendar.YEAR);
                            label = Integer.toString(date.get(Calendar.YEAR));
                        }

                        if (label != null) {
                            // The oldest label always names the month, in the highlight color,
                            // whatever changed.
                            if (k == 0) {
                                label = this.monthNames[date.get(Calendar.MONTH)];
                                color = this.colorScheme.textColor;
                            }

                            int barX = this.xForIndex(record.pos);
                            if (this.chartModel.showLevels) {
                                g.setColor(this.colorScheme.titleColor);
                                g.drawLine(barX + tickOffset, 0, barX + tickOffset, this.bottomEdge - 21);
                            }

                            g.setColor(this.colorScheme.headerColor);
                            // A 4 px tick sits under the chart area; the grid line above stops one
                            // pixel short of it.
                            g.drawLine(barX + tickOffset, this.bottomEdge - 20, barX + tickOffset, this.bottomEdge - 17);
                            g.setColor(color);
                            g.setFont(this.sansFont11);
                            g.drawString(label, barX + tickOffset + this.labelDx, this.bottomEdge - 5 + this.labelPadY);
                        }
                    }
                } else {
                    // Short intraday or tick bars: mark round minutes and day changes
                    labelCount = 0;
                    int day = 0;
                    int left = this.centeredOffset();
                    int tickOffset = this.barSpacing / 4 - 2 - this.viewStart;
                    float xf = (float) left;
                    ArrayList records = null;
                    if (this.asset != null) {
                        records = this.asset.getValues();
                    }

                    int x;
                    if (this.scale == 1.0F) {
                        x = left + (this.visibleBarCount - 1) * this.barSpacing;
                    } else {
                        x = (int) (xf += (float) (this.visibleBarCount - 1) * (float) this.barSpacing * this.scale);
                    }

                    // Find the first bar of the last visible day, if more than one day is visible
                    int dayStart = -1;
                    Calendar lastDay = null;
                    for (int k = this.firstBar + this.visibleBarCount - 1; k >= this.firstBar && k > 0 && dayStart == -1; --k) {
                        TradeRecord record = (TradeRecord) records.get(k);
                        if (lastDay == null) {
                            lastDay = record.date;
                        } else if (!UiUtils.sameDay(lastDay, record.date)) {
                            // dayStart is the first bar of the newest visible day and the loop
                            // stops there. If every visible bar is on one day it stays -1.
                            dayStart = k + 1;
                        }
                    }

                    int lastX = x;
                    int start;
                    if (dayStart != -1) {
                        start = dayStart;
                    } else {
                        start = this.firstBar + this.visibleBarCount - 1;
                    }

                    // These display modes and custom-minute views label any bar, still at least
                    // 120 px apart.
                    if (this.timeFrame == TimeFrame.CustomTime || this.periodMultiplier == 9 || this.periodMultiplier == 10 || this.periodMultiplier == 11) {
                        labelEvery = true;
                    }

                    // With a day boundary visible, the backward scan starts at that day's first
                    // bar, and the rest of the newest day is labelled left to right by the pass
                    // below.
                    for (int k = start; k >= this.firstBar && k > 0; --k) {
                        if (labelCount == 0 || x < lastX - 120) {
                            TradeRecord mark = null;
                            TradeRecord record = (TradeRecord) records.get(k);
                            Calendar date = record.date;
                            Calendar prevDate = ((TradeRecord) records.get(k - 1)).date;
                            if (day == 0) {
                                day = date.get(Calendar.DAY_OF_MONTH);
                            }

                            int minute = date.get(Calendar.MINUTE);
                            // Only round minutes get a label: Intra1 every 5, Intra2 and Intra10
                            // every 10, Intra3 and Intra5 every 15, Intra4 every 20. labelEvery
                            // accepts any bar. The 120 px spacing still applies.
                            if (frame == TimeFrame.Intra1 && minute % 5 == 0 || frame == TimeFrame.Intra2 && minute % 10 == 0 || frame == TimeFrame.Intra3 && minute % 15 == 0 || frame == TimeFrame.Intra4 && minute % 20 == 0 || frame == TimeFrame.Intra5 && minute % 15 == 0 || frame == TimeFrame.Intra10 && minute % 10 == 0 || labelEvery) {
                                mark = record;
                            }

                            // A day change always gets a label, even off a round minute.
                            if (prevDate.get(Calendar.DAY_OF_MONTH) != day && prevDate.get(Calendar.DAY_OF_MONTH) != date.get(Calendar.DAY_OF_MONTH)) {
                                mark = record;
                                day = date.get(Calendar.DAY_OF_MONTH);
                            }

                            if (mark != null) {
                                if (this.markers.size() > 0) {
                                    this.markers.add(0, mark);
                                } else {
                                    this.markers.add(mark);
                                }

                                lastX = x;
                                ++labelCount;
                            }
                        }

                        if (this.scale == 1.0F) {
                            x -= this.barSpacing;
                        } else {
                            x = (int) (xf -= (float) this.barSpacing * this.scale);
                        }
                    }

                    if (dayStart != -1) {
                        int dayX = this.xForIndex(dayStart);
                        int lastLabelX = dayX;
                        day = lastDay.get(Calendar.DAY_OF_MONTH);

                        // lastLabelX starts at the x of dayStart, so that bar, already covered by
                        // the backward pass, is not added twice. Each new label needs to be more
                        // than 120 px right of the previous one.
                        for (int k = dayStart; k < this.firstBar + this.visibleBarCount && k < records.size(); ++k) {
                            if (lastLabelX == 0 || lastLabelX < dayX - 120) {
                                TradeRecord mark = null;
                                TradeRecord record = (TradeRecord) records.get(k);
                                Calendar date = record.date;
                                int minute = date.get(Calendar.MINUTE);
                                if (frame == TimeFrame.Intra1 && minute % 5 == 0 || frame == TimeFrame.Intra2 && minute % 10 == 0 || frame == TimeFrame.Intra3 && minute % 15 == 0 || frame == TimeFrame.Intra4 && minute % 20 == 0 || frame == TimeFrame.Intra5 && minute % 15 == 0 || frame == TimeFrame.Intra10 && minute % 10 == 0 || labelEvery) {
                                    mark = record;
                                }

                                if (k == 0 || day != date.get(Calendar.DAY_OF_MONTH)) {
                                    mark = record;
                                    day = date.get(Calendar.DAY_OF_MONTH);
                                }

                                if (mark != null) {
                                    this.markers.add(mark);
                                    lastLabelX = dayX;
                                    ++labelCount;
                                }
                            }

                            if (this.scale == 1.0F) {
                                dayX += this.barSpacing;
                            } else {
                                dayX = (int) (xf += (float) this.barSpacing * this.scale);
                            }
                        }
                    }

                    for (int k = 0; k < this.markers.size(); ++k) {
                        TradeRecord record = (TradeRecord) this.markers.get(k);
                        Color color = this.colorScheme.borderColor;
                        Calendar date = record.date;
                        String label;
                        // A label on the same day as the one before shows HH:MM. The first label
                        // and each new day show the day of month in the highlight color.
                        if (k != 0 && day == date.get(Calendar.DAY_OF_MONTH)) {
                            label = String.format("%tH:%tM", date, date);
                        } else {
                            color = this.colorScheme.textColor;
                            day = date.get(Calendar.DAY_OF_MONTH);
                            label = String.format("%td", date);
                        }

                        if (label != null) {
                            if (k == 0) {
                                label = String.format("%td", date);
                                color = this.colorScheme.textColor;
                            }

                            int barX = this.xForIndex(record.pos);
                            if (this.chartModel.showLevels) {
                                g.setColor(this.colorScheme.titleColor);
                                g.drawLine(barX + tickOffset, 0, barX + tickOffset, this.bottomEdge - 21);
                            }

                            g.setColor(this.colorScheme.headerColor);
                            g.drawLine(barX + tickOffset, this.bottomEdge - 20, barX + tickOffset, this.bottomEdge - 17);
                            g.setColor(color);
                            g.setFont(this.sansFont11);
                            g.drawString(label, barX + tickOffset + this.labelDx, this.bottomEdge - 5 + this.labelPadY);
                        }
                    }
                }
            } else {
                // Daily and longer bars: mark changes of month and year
                labelCount = 0;
                int month = 0;
                int year = 0;
                int left = this.centeredOffset();
                int tickOffset = this.barSpacing / 4 - 2 - this.viewStart;
                float xf = (float) left;
                ArrayList records = null;
                if (this.asset != null) {
                    records = this.asset.getValues();
                }

                int x;
                if (this.scale == 1.0F) {
                    x = left + (this.visibleBarCount - 1) * this.barSpacing;
                } else {
                    x = (int) (xf += (float) (this.visibleBarCount - 1) * (float) this.barSpacing * this.scale);
                }

                int lastX = x;

                for (int k = this.firstBar + this.visibleBarCount - 1; k >= this.firstBar && k > 0; --k) {
                    if (labelCount == 0 || x < lastX - 120) {
                        TradeRecord mark = null;
                        TradeRecord record = (TradeRecord) records.get(k);
                        Calendar date = record.date;
                        Calendar prevDate = ((TradeRecord) records.get(k - 1)).date;
                        if (year == 0) {
                            year = date.get(Calendar.YEAR);
                            month = date.get(Calendar.MONTH);
                        }

                        if (prevDate.get(Calendar.MONTH) != month && prevDate.get(Calendar.MONTH) != date.get(Calendar.MONTH)) {
                            mark = record;
                            month = date.get(Calendar.MONTH);
                        }

                        // Unlike the month check, year follows the previous record's year. Once a
                        // boundary is marked, bars further back in that same earlier year do not
                        // mark it again.
                        if (prevDate.get(Calendar.YEAR) != year) {
                            mark = record;
                            year = prevDate.get(Calendar.YEAR);
                        }

                        if (mark != null) {
                            if (this.markers.size() > 0) {
                                this.markers.add(0, mark);
                            } else {
                                this.markers.add(mark);
                            }

                            lastX = x;
                            ++labelCount;
                        }
                    }

                    if (this.scale == 1.0F) {
                        x -= this.barSpacing;
                    } else {
                        x = (int) (xf -= (float) this.barSpacing * this.scale);
                    }
                }

                for (int k = 0; k < this.markers.size(); ++k) {
                    String label = null;
                    TradeRecord record = (TradeRecord) this.markers.get(k);
                    Color color;
                    // In the yearly view every label uses the highlight color; otherwise only year
                    // changes and the first label do.
                    if (this.timeFrame != TimeFrame.Anual) {
                        color = this.colorScheme.borderColor;
                    } else {
                        color = this.colorScheme.textColor;
                    }

                    Calendar date = record.date;
                    if (k == 0 || month != date.get(Calendar.MONTH)) {
                        month = date.get(Calendar.MONTH);
                        label = this.monthNames[month];
                    }

                    if (k == 0 || year != date.get(Calendar.YEAR)) {
                        year = date.get(Calendar.YEAR);
                        label = Integer.toString(date.get(Calendar.YEAR));
                        if (this.timeFrame != TimeFrame.Anual) {
                            color = this.colorScheme.textColor;
                        }
                    }

                    if (label != null) {
                        // The oldest label always shows the year.
                        if (k == 0) {
                            label = Integer.toString(date.get(Calendar.YEAR));
                            color = this.colorScheme.textColor;
                        }

                        int barX = this.xForIndex(record.pos);
                        if (this.chartModel.showLevels) {
                            g.setColor(this.colorScheme.titleColor);
                            g.drawLine(barX + tickOffset, 0, barX + tickOffset, this.bottomEdge - 21);
                        }

                        g.setColor(this.colorScheme.headerColor);
                        g.drawLine(barX + tickOffset, this.bottomEdge - 20, barX + tickOffset, this.bottomEdge - 17);
                        g.setColor(color);
                        g.setFont(this.sansFont11);
                        g.drawString(label, barX + tickOffset + this.labelDx, this.bottomEdge - 5 + this.labelPadY);
                    }
                }
            }

            // Nothing labelled: fall back to the first, middle and last visible bars
            if (labelCount == 0) {
                // The positions are the first, the middle and one past the last visible bar; an
                // index past the data is clamped to the last record. Only min(visibleBarCount, 3) of
                // them are used, so with one visible bar only the first gets a label.
                int[] positions = new int[]{this.firstBar, this.firstBar + this.visibleBarCount / 2, this.firstBar + this.visibleBarCount};
                int lastX = 0;
                int tickOffset = this.barSpacing / 4 - 2 - this.viewStart;
                ArrayList records = null;
                if (this.asset != null) {
                    records = this.asset.getValues();
                }

                for (int k = 0; k < Math.min(this.visibleBarCount, 3); ++k) {
                    int index = positions[k];
                    if (index >= records.size()) {
                        index = records.size() - 1;
                    }

                    Calendar date = ((TradeRecord) records.get(index)).date;
                    // This x ignores zoom and uses plain barSpacing steps from barAreaLeft.
                    int barX = this.centeredOffset() + (index - this.firstBar) * this.barSpacing;
                    // A label is skipped if it would fall within 120 px of the previous one.
                    if (lastX == 0 || barX - lastX > 120) {
                        String label;
                        if (this.resizing) {
                            label = String.format("%tH:%tM", date, date);
                        } else {
                            label = String.format("%td/%s", date, this.monthNames[date.get(Calendar.MONTH)]);
                        }

                        if (this.chartModel.showLevels) {
                            g.setColor(this.colorScheme.titleColor);
                            g.drawLine(barX + tickOffset, 0, barX + tickOffset, this.bottomEdge - 21);
                        }

                        g.setColor(this.colorScheme.headerColor);
                        g.drawLine(barX + tickOffset, this.bottomEdge - 20, barX + tickOffset, this.bottomEdge - 17);
                        g.setFont(this.sansFont11);
                        g.setColor(this.colorScheme.borderColor);
                        g.drawString(label, barX + tickOffset + this.labelDx, this.bottomEdge - 5 + this.labelPadY);
                        lastX = barX;
                    }
                }
            }

            for (int k = 0; k < this.charts.size(); ++k) {
                // Each pane has its own try, so a failure in one pane leaves the others painted.
                try {
                    Chart chart = (Chart) this.charts.get(k);
                    // While a pane is hovered (value not -1), only that pane is painted in this
                    // layer.
                    if (layerHover != -1 && layerHover != chart.pos) {
                        continue;
                    }

                    // Panes of the other layer, and panes 20 px tall or less, are skipped
                    // entirely.
                    if (chart.getSeries(0).getGroup() == layer && chart.height > 20.0F) {
                        boolean ascending = true;
                        Shape clip = g.getClip();
                        int top = (int) chart.originY;
                        int textY = top + 7;
                        int gradientTop = top - 4;
                        int gradientBottom = top + 15;
                        // A pane whose top is at or above the panel's top edge gets no header.
                        if (top > 0) {
                            int paneHover;
                            if (chart.getSeries(0).getGroup() == 0) {
                                paneHover = this.maximizedLeft;
                            } else {
                                paneHover = this.maximizedRight;
                            }

                            // Pane header background
                            if (!this.colorScheme.isShadowEnabled()) {
                                Paint paint = g.getPaint();
                                // The topmost pane on theme index 0 gets a fixed gradient; other
                                // panes take the theme's two colors. The fill reaches barOffset px
                                // higher.
                                if (top < 10 && this.colorScheme.getIndex() == 0) {
                                    g.setPaint(new GradientPaint(15.0F, (float) gradientTop, new Color(62, 101, 120), 15.0F, (float) gradientBottom, Color.black));
                                } else {
                                    g.setPaint(new GradientPaint(0.0F, (float) gradientTop, this.colorScheme.toolbarColor, 0.0F, (float) gradientBottom, this.colorScheme.inverseColor));
                                }

                                g.fillRect(0, gradientTop - this.barOffset, this.rightEdge - this.rightMargin, gradientBottom - gradientTop + this.barOffset);
                                g.setPaint(paint);
                            }

                            // There is no dashed separator for a pane starting within 10 px of the
                            // top.
                            if (top > 10) {
                                Stroke stroke = g.getStroke();
                                g.setStroke(this.dottedStroke);
                                g.setColor(this.colorScheme.gridColor);
                                g.drawLine(0, top - 5 - this.barOffset, this.rightEdge - this.rightMargin, top - 5 - this.barOffset);
                                g.setStroke(stroke);
                            }

                            // The title clip stops 32 px short of the right margin so long titles
                            // do not run under the header buttons. The previous clip is restored
                            // after drawing.
                            g.setClip(0, Math.max(0, top - 5 - this.barOffset), this.rightEdge - this.rightMargin - 32, 20);
                            if (chart.selected) {
                                g.setColor(this.colorScheme.highlightColor);
                            } else {
                                g.setColor(this.colorScheme.iconColor);
                            }

                            String title = chart.describe(this.lineWidth);
                            g.setFont(this.arialBoldFont11);
                            if (chart.selected) {
                                g.drawLine(8, textY + 1, UiUtils.stringWidth(title, this.arialBoldFont11) + 6, textY + 1);
                            }

                            g.drawString(title, 8, textY);
                            g.setClip(clip);
                            if (!this.showGrid) {
                                // Pane header buttons
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                // The first pane of layer 0 gets a plus-in-box button, red while
                                // showPeriods. Every other pane gets a cross, red when
                                // highlighted and raised 1 px while a pane is hovered.
                                if (chart.pos <= 0 && chart.getSeries(0).getGroup() <= 0) {
                                    if (this.showDates) {
                                        if (this.showPeriods) {
                                            g.setColor(Color.red);
                                        } else {
                                            g.setColor(this.colorScheme.iconColor);
                                        }

                                        g.drawRect(this.rightEdge - this.rightMargin - 12, textY - 9, 8, 8);
                                        g.drawLine(this.rightEdge - this.rightMargin - 10, textY - 5, this.rightEdge - this.rightMargin - 6, textY - 5);
                                        g.drawLine(this.rightEdge - this.rightMargin - 8, textY - 7, this.rightEdge - this.rightMargin - 8, textY - 3);
                                    }
                                } else {
                                    int shift = 0;
                                    if (paneHover != -1) {
                                        shift = 1;
                                    }

                                    if (chart.highlighted) {
                                        g.setColor(Color.red);
                                    } else {
                                        g.setColor(this.colorScheme.iconColor);
                                    }

                                    g.drawLine(this.rightEdge - this.rightMargin - 10, textY - 7 - shift, this.rightEdge - this.rightMargin - 4, textY - 1 - shift);
                                    g.drawLine(this.rightEdge - this.rightMargin - 10, textY - 1 - shift, this.rightEdge - this.rightMargin - 4, textY - 7 - shift);
                                }

                                // This button only appears with more than one pane and is red when
                                // stacked.
                                if (this.charts != null && this.charts.size() > 1) {
                                    if (chart.stacked) {
                                        g.setColor(Color.red);
                                    } else {
                                        g.setColor(this.colorScheme.iconColor);
                                    }

                                    if (!chart.compact) {
                                        int shift = 0;
                                        int paneCount = 0;

                                        for (int n = 0; n < this.charts.size(); ++n) {
                                            if (((Chart) this.charts.get(n)).getSeries(0).getGroup() == layer) {
                                                ++paneCount;
                                            }
                                        }

                                        // Drawn only when this layer holds more than one pane.
                                        // Without the new-window button the icon moves 13 px right
                                        // into its slot.
                                        if (paneCount > 1) {
                                            if (chart.pos <= 0 && chart.getSeries(0).getGroup() <= 0) {
                                                if (!this.showDates) {
                                                    shift = 13;
                                                }

                                                g.drawRect(this.rightEdge - this.rightMargin - 25 + shift, textY - 9, 8, 8);
                                                g.drawLine(this.rightEdge - this.rightMargin - 24 + shift, textY - 8, this.rightEdge - this.rightMargin - 17 + shift, textY - 8);
                                            } else {
                                                g.drawRect(this.rightEdge - this.rightMargin - 22, textY - 8, 7, 7);
                                                g.drawLine(this.rightEdge - this.rightMargin - 21, textY - 7, this.rightEdge - this.rightMargin - 15, textY - 7);
                                            }
                                        }
                                    } else {
                                        int shift = 0;
                                        if (chart.pos <= 0 && chart.getSeries(0).getGroup() <= 0) {
                                            if (!this.showDates) {
                                                shift = 13;
                                            }

                                            g.drawRect(this.rightEdge - this.rightMargin - 22 + shift, textY - 9, 5, 5);
                                            g.drawRect(this.rightEdge - this.rightMargin - 24 + shift, textY - 6, 5, 5);
                                            g.setColor(this.colorScheme.toolbarColor);
                                            g.fillRect(this.rightEdge - this.rightMargin - 23 + shift, textY - 5, 4, 4);
                                        } else {
                                            if (paneHover != -1) {
                                                shift = 1;
                                            }

                                            g.drawRect(this.rightEdge - this.rightMargin - 20, textY - 8 - shift, 5, 5);
                                            g.drawRect(this.rightEdge - this.rightMargin - 22, textY - 5 - shift, 5, 5);
                                            g.setColor(this.colorScheme.toolbarColor);
                                            g.fillRect(this.rightEdge - this.rightMargin - 21, textY - 4 - shift, 4, 4);
                                        }
                                    }
                                }

                                // Antialiasing is set back to off, not to whatever it was before.
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                            }
                        }

                        // For price series, showValues picks the paint order, and the series
                        // painted last ends up on top. Each series has its own try so one failure
                        // does not stop the rest.
                        if (chart.getSeriesType() == 1) {
                            ascending = ((PriceSeries) chart.getSeries(0)).showValues;
                        }

                        if (ascending) {
                            for (int n = 0; n < chart.getSeriesCount(); ++n) {
                                try {
                                    this.drawIndicator(g, chart, chart.getSeries(n));
                                } catch (Exception ignored) {
                                }
                            }
                        } else {
                            for (int n = chart.getSeriesCount() - 1; n >= 0; --n) {
                                try {
                                    this.drawIndicator(g, chart, chart.getSeries(n));
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        this.drawIndicators(g, chart, layer);
                        this.paintHighlightAt(g, this.hoverChart, layer);
                        this.paintCorporateEvents(g, this.hoverChart, layer);
                        if (chart.getSeriesType() == 1) {
                            if (!this.showGrid && layerHover == -1) {
                                // Handles for the price pane margins
                                if (this.drawings != null && this.drawings.size() != 0 && (!this.showTooltip && this.selectedTool == 27)) {
                                    int shift = 0;
                                    int bottomY = (int) chart.originY + (int) chart.height - 17;
                                    int upperY = (int) chart.originY + chart.marginTop;
                                    int lowerY = (int) chart.originY + (int) chart.height - chart.marginBottom;
                                    int markerTop = (int) chart.originY + 12;
                                    // At lineWidth 0.5 or less the marker is drawn 5 px further
                                    // left; on a locked pane it moves 6 px right.
                                    if (this.chartModel.lineWidth <= 0.5F) {
                                        shift = 5;
                                    } else if (chart.locked) {
                                        shift = -6;
                                    }

                                    int usableWidth = this.rightEdge - (this.rightMargin + 3);
                                    // lineWidth is a percentage of the usable width, measured from
                                    // the right. Example: rightEdge 865 and rightMargin 65 give
                                    // 797 usable px; lineWidth 10 puts the marker at 797 - 79 =
                                    // 718.
                                    int markerX = usableWidth - (int) ((float) usableWidth / 100.0F * this.chartModel.lineWidth);
                                    // Dashed guides show only while both mouse coordinates are
                                    // positive and the matching handle is being dragged.
                                    if (this.mouseX > 0 && this.mouseY > 0) {
                                        if (this.mouseInside) {
                                            this.drawDashedLine(g, 1, upperY, this.rightEdge - this.rightMargin - 11, upperY);
                                        }

                                        if (this.needsLayout) {
                                            this.drawDashedLine(g, 1, lowerY, this.rightEdge - this.rightMargin - 11, lowerY);
                                        }

                                        if (this.needsRepaint) {
                                            this.drawDashedLine(g, markerX - shift, markerTop, markerX - shift, bottomY + 4);
                                        }
                                    }

                                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                    g.setFont(this.baseFont);
                                    g.setColor(this.colorScheme.hoverColor);
                                    g.drawString("◄", this.rightEdge - this.rightMargin - 9, upperY + 4);
                                    g.drawString("◄", this.rightEdge - this.rightMargin - 9, lowerY + 4);
                                    g.drawString("▲", markerX - 4 - shift, bottomY + 12);
                                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                                }
                            }

                            if (this.showCrosshair) {
                                this.paintTradeMarkers(g, chart);
                            }

                            if (chart.enabled) {
                                this.paintLegendSwatches(g, chart);
                            }

                            if (!this.showGrid) {
                                // Real-time or delayed quote indicator
                                int status;
                                // Drawn only for a market status of 0 or more. Statuses 1 and 3
                                // show the real-time text with a green dot; any other value shows
                                // the delayed text in red.
                                if (this.chartModel != null && this.chartModel.showTrend && (status = AppController.getAccessLevel(this.instrument)) >= 0) {
                                    int statusY = (int) chart.originY + (int) chart.height - 16;
                                    // Moved up 6 px on a locked pane and 8 px more in compact
                                    // mode, the same offsets the countdown below uses.
                                    if (chart.locked) {
                                        statusY -= 6;
                                    }

                                    if (this.showCrosshair) {
                                        statusY -= 8;
                                    }

                                    Color dotColor;
                                    String statusText;
                                    if (status != 1 && status != 3) {
                                        if (this.colorScheme.isLightMode()) {
                                            dotColor = ThemePalette.darkRed;
                                        } else {
                                            dotColor = Color.red;
                                        }

                                        statusText = "Atraso de 15 min";
                                    } else {
                                        if (this.colorScheme.isLightMode()) {
                                            dotColor = ThemePalette.darkGreen;
                                        } else {
                                            dotColor = Color.green;
                                        }

                                        statusText = "Tempo Real";
                                    }

                                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                    g.setFont(this.sansBoldFont10);
                                    g.setColor(dotColor);
                                    g.fillArc(8, statusY - 14 + this.dotOffset, 8, 8, 0, 360);
                                    g.setColor(this.colorScheme.disabledColor);
                                    g.drawString(statusText, 20, statusY - 6);
                                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                                }

                                // Time left until the current bar closes, or the tick count of the bar
                                if (this.resizing && this.chartModel != null && this.chartModel.hidden && !this.isSpecialMode()) {
                                    TradeRecord lastBar = (TradeRecord) this.drawings.get(this.drawings.size() - 1);
                                    int liveStatus = AppController.getAccessLevel(this.instrument);
                                    if (liveStatus == 1 || liveStatus == 3) {
                                        int interval = SeriesConfig.intervalMinutes(this.timeFrame, this.periodValue);
                                        String s;
                                        if (interval > 0) {
                                            int startMinute = MarginSchedule.getMinMargin(this.instrument.code, lastBar.date);
                                            GregorianCalendar barEnd = new GregorianCalendar(lastBar.date.get(Calendar.YEAR), lastBar.date.get(Calendar.MONTH), lastBar.date.get(Calendar.DAY_OF_MONTH));
                                            // The bar ends at midnight of the bar's date plus the
                                            // start minute plus whole intervals past the one
                                            // holding the bar. Example: start 600, bar at minute
                                            // 607, interval 5 gives 600 + (7 / 5 + 1) * 5 = 610.
                                            // Integer division truncates toward zero, so a bar
                                            // before the start minute also ends at start +
                                            // interval.
                                            barEnd.add(Calendar.MINUTE, startMinute + ((UiUtils.minutesOfDay(lastBar.date) - startMinute) / interval + 1) * interval);
                                            int remaining = 0;
                                            Calendar now = Calendar.getInstance();
                                            if (now.getTimeInMillis() <= barEnd.getTimeInMillis()) {
                                                // Remaining time is in whole seconds and stays 0
                                                // once the bar end has passed.
                                                remaining = (int) ((barEnd.getTimeInMillis() - now.getTimeInMillis()) / 1000L);
                                            }

                                            int hours = remaining / 3600;
                                            int minutes = remaining % 3600 / 60;
                                            int seconds = remaining % 60;
                                            // Example: 3725 s gives "01:02:05"; under an hour only
                                            // minutes and seconds are shown.
                                            if (hours > 0) {
                                                s = String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)});
                                            } else {
                                                s = String.format("%02d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)});
                                            }
                                        } else if (interval != -1) {
                                            // The negated interval is shown after the bar's count,
                                            // e.g. interval -100 with count 37 gives "37/100". An
                                            // interval of -1 shows an empty string.
                                            s = String.format("%d/%d", new Object[]{lastBar.count, Integer.valueOf(-interval)});
                                        } else {
                                            s = "";
                                        }

                                        // The text is right-aligned at the right margin, then
                                        // drawn 12 px further left.
                                        int textX = this.rightEdge - this.rightMargin - UiUtils.stringWidth(s, this.arialBoldFont12);
                                        int y = (int) chart.originY + (int) chart.height - 16;
                                        if (chart.locked) {
                                            y -= 6;
                                        }

                                        if (this.showCrosshair) {
                                            y -= 8;
                                        }

                                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                        g.setFont(this.arialBoldFont12);
                                        g.setColor(this.colorScheme.disabledColor);
                                        g.drawString(s, textX - 12, y - 6);
                                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                                    }
                                }
                            }
                        }

                        if (this.indicators != null && this.indicators.size() > 0) {
                            for (int n = 0; n < this.indicators.size(); ++n) {
                                try {
                                    Annotation legend = (Annotation) this.indicators.get(n);
                                    if (legend.type != 0 && legend.type != 2 && legend.type != 3 && legend.type != 4) {
                                        continue;
                                    }

                                    // scope is a 1-based pane index, and 0 draws the legend on
                                    // every pane. Only legend types 0, 2, 3 and 4 are drawn here.
                                    int scope = legend.scope - 1;
                                    if (scope == chart.index || scope == -1) {
                                        this.drawMarkers(g, legend, chart);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            this.paintLegend(g, layer);
            this.paintLabels(g, this.hoverChart, layer);
            this.drawCursorOverlay(g, layer);
            if (this.showTooltip) {
                this.drawTooltip(g, layer);
            }

            this.paintHoverTooltip(g, layer);
            // An optional border line runs down the left edge for the whole panel height.
            if (this.foregroundColor != null) {
                g.setColor(this.foregroundColor);
                g.drawLine(0, 0, 0, this.bottomEdge);
            }
        } catch (Exception ignored) {
        }

        // These steps run after the catch, so they happen even when painting threw. Layer 0 leaves
        // the graphics shifted right by one panel width so layer 1 paints beside it. Layer 1
        // restores rightEdge before shifting back, so the two translations cancel even when its
        // width was bumped.
        if (this.showSeparators) {
            this.rightEdge = savedWidth;
            if (layer == 0) {
                g.translate(this.rightEdge, 0);
                return;
            }

            g.translate(-this.rightEdge, 0);
        }
    }


    /**
     * Draws the position label, every active order line with its stop line, and the pending order
     * for the annotation's symbol onto one chart. It returns early unless this chart's first
     * series is in the given group, the user is logged in, keyboard mode is on and an annotation
     * is set. It expects hoverChart, theme and both fonts to be non-null.
     */
    private void paintLabels(Graphics2D g, Chart chart, int group) {
        // Only the chart at the hovered position is labelled while a hover index is set
        int hoverIndex = (hoverChart.getSeries(0).getGroup() == 0) ? maximizedLeft : maximizedRight;
        if ((hoverIndex != -1) && (hoverIndex != chart.pos)) {
            return;
        }

        if ((chart.getSeries(0).getGroup() != group) || !MarketState.isLoggedIn()) {
            return;
        }
        if (!keyboardEnabled) {
            return;
        }
        if(instrument == null){
            return;
        }
        Asset asset = instrument;
        String symbol = AssetCatalog.getDisplayName(asset.code);
        // Builds the format from lineWidth. With 2 it becomes "%,.2f", so 1234.5 prints as
        // "1,234.50".
        String priceFormat = "%,.*f".replace("*", String.format("%d", lineWidth));

        Color orangeBg = new Color(121, 100, 15);
        Color greenBg = ThemePalette.darkGreen;

        // The previous clip is kept for the restoreClip at the end. The new clip limits drawing to
        // this chart's band, leaving off its bottom 10 pixels. For example, with originY 100 and
        // height 300, only rows 100 to 389 are drawn.
        selectionRect = g.getClipBounds();
        g.setClip(0, (int) chart.originY, rightEdge, (int) chart.height - 10);
        TradeRule rule = AppController.findRule(symbol);
        Position position = MarketState.getPosition(symbol);


        // The position label needs both a position and a rule. The order lines further down are
        // drawn even when either one is missing.
        if ((position != null) && (rule != null)) {

            int labelX = priceLabelX();
            String positionLabel = "";
            String priceValue = "";
            float profitValue = 0, profitPercent = 0;
            int pixelY = 0;
            String percentSuffix = "%";

            // A null or empty description skips the whole position label, including its price.
            if ((positionLabel = position.describe(rule.intraday)) != null && (positionLabel.length() > 0)) {

                // rule.intraday selects the buy-side fields; otherwise the sell-side fields are
                // used.
                if (rule.intraday) {
                    // With kind 5 the figure in brackets is a price difference shown with " pts",
                    // not a percent.
                    if (instrument.kind == 5) {
                        profitPercent = 0;
                        if (position.buyPrice > 0) {
                            // The sign follows the quantity. With buyPrice 100 and price 102.5, a
                            // positive quantity gives 2.5 and any other quantity gives -2.5.
                            if (position.buyQuantity > 0) {
                                profitPercent = position.price - position.buyPrice;
                            } else {
                                profitPercent = position.buyPrice - position.price;
                            }
                        }
                        // Gaps of 0.005 or less are set to zero so that "%,.2f" prints "0.00"
                        // rather than "-0.00".
                        if (Math.abs(profitPercent) <= 0.005f) {
                            profitPercent = 0;
                        }
                        percentSuffix = " pts";
                    } else {
                        profitPercent = position.getBuyProfitPercent();
                    }
                    // The profit amount always comes from getBuyProfit, whatever the kind.
                    profitValue = position.getBuyProfit();
                    priceValue = String.format(priceFormat, position.buyPrice);
                    pixelY = chart.valueToPixel(position.buyPrice);
                } else {
                    if (instrument.kind == 5) {
                        profitPercent = 0;
                        if (position.sellPrice > 0) {
                            if (position.sellQuantity > 0) {
                                profitPercent = position.price - position.sellPrice;
                            } else {
                                profitPercent = position.sellPrice - position.price;
                            }
                        }
                        if (Math.abs(profitPercent) <= 0.005f) {
                            profitPercent = 0;
                        }
                        percentSuffix = " pts";
                    } else {
                        profitPercent = position.getSellProfitPercent();
                    }
                    profitValue = position.getSellProfit();
                    priceValue = String.format(priceFormat, position.sellPrice);
                    pixelY = chart.valueToPixel(position.sellPrice);
                }

                // For example, a profit of 1234.5 and 2.5 percent give "1,234.50  (2.50%)".
                String pnlString = String.format("%,.2f", profitValue) + "  (" + String.format("%,.2f", profitPercent) + (percentSuffix) + ")";
                // Only strictly positive profit gets a "+". Zero still counts as a gain and gets
                // the green box below.
                if (profitValue > 0) {
                    pnlString = "+" + pnlString;
                }

                int positionWidth = UiUtils.stringWidth(positionLabel, arialBoldFont12);
                int priceWidth = UiUtils.stringWidth(priceValue, arialBoldFont11);
                int pnlWidth = UiUtils.stringWidth(pnlString, arialBoldFont12);

                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // Determine background color based on profit value
                Color posionTagClr = (profitValue >= 0) ? ThemePalette.darkGreen : ThemePalette.darkRed;

                // Set background color for position
                g.setColor(posionTagClr);

                // Draw position background rectangle
                g.fillRect(labelX, pixelY - 9 - ascentOffset + baselineOffset, positionWidth + pnlWidth + 22, 18 + dayGap);

                // Draw line from the position label to the price axis
                g.drawLine(labelX + positionWidth + pnlWidth + 22, pixelY, rightEdge - rightMargin - 1, pixelY);

                // Draw position text
                g.setFont(arialBoldFont12);
                g.setColor(Color.white);
                g.drawString(positionLabel, labelX + 5, pixelY + 5 + baselineOffset);

                // Draw Profit Text
                g.drawString(pnlString, labelX + positionWidth + 17, pixelY + 5 + baselineOffset);

                // Draw border for position
                if (colorScheme.isLightMode()) {
                    g.setColor(Color.black);
                } else {
                    g.setColor(ThemePalette.dimGray);
                }
                g.drawRect(labelX, pixelY - 9 - ascentOffset + baselineOffset, positionWidth + pnlWidth + 22, 18 + dayGap);

                // draw Separator line
                if (colorScheme.isLightMode()) {
                    g.setColor(Color.black);
                } else {
                    g.setColor(ThemePalette.gray138);
                }
                g.drawLine(labelX + positionWidth + 11, pixelY - 9 - ascentOffset + baselineOffset, labelX + positionWidth + 11, pixelY + 9);

                if (labelStyle == 0) {
                    // Set color and draw price background rectangle
                    g.setColor(posionTagClr);
                    // The box starts 5 pixels into the margin and the text 4 pixels further in.
                    // With rightEdge 800 and rightMargin 65, the box is at x 740 and the text at
                    // 744.
                    g.fillRect(rightEdge - (rightMargin - 5), pixelY - 8 - ascentOffset + baselineOffset, priceWidth + 6, 15 + dayGap);

                    // Short tick toward the price box
                    g.drawLine(rightEdge - rightMargin + 1, pixelY, rightEdge - (rightMargin - 4), pixelY);

                    // Draw price border and text
                    if (colorScheme.isLightMode()) {
                        g.setColor(Color.black);
                    } else {
                        g.setColor(ThemePalette.dimGray);
                    }
                    g.drawRect(rightEdge - (rightMargin - 5), pixelY - 8 - ascentOffset + baselineOffset, priceWidth + 6, 15 + dayGap);
                    g.setFont(arialBoldFont11);
                    g.setColor(Color.white);
                    g.drawString(priceValue, rightEdge - (rightMargin - 9), pixelY + 4 + baselineOffset);
                } else if (labelStyle == 1) {
					Color color = null;
					if (profitValue >= 0) {
						if (colorScheme.isLightMode()) {
							color = ThemePalette.darkGreen;
						} else {
							color = Color.green;
						}
					} else{
						if (colorScheme.isLightMode()) {
							color = ThemePalette.darkRed;
						} else {
							color = Color.red;
						}
					}
                    // Draw the price text in the profit color
                    g.setColor(color);
                    g.setFont(arialBoldFont11);
					// The text is right-aligned 4 pixels before the margin, with its baseline 3
					// pixels above the line so it sits over it.
					g.drawString(priceValue, rightEdge - rightMargin - priceWidth - 4, pixelY - 3);
                } else if (labelStyle == 2) {
                    //Separate price area next to the profit text
                    int clr = labelX + positionWidth + pnlWidth + 22;
                    int priceAreaWidth = UiUtils.stringWidth(priceValue, arialBoldFont12);
                    g.setColor(posionTagClr);
                    g.fillRect(clr, pixelY - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
                    if (colorScheme.isLightMode()) {
                        g.setColor(Color.black);
                    } else {
                        g.setColor(ThemePalette.dimGray);
                    }
                    g.drawRect(clr, pixelY - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
                    //draw Separator line
                    if (colorScheme.isLightMode()) {
                        g.setColor(Color.black);
                    } else {
                        g.setColor(ThemePalette.gray138);
                    }
                    g.drawLine(clr, pixelY - 9 - ascentOffset + baselineOffset, clr, pixelY - 9 - ascentOffset + baselineOffset + 18 + dayGap);

                    // Draw price text
                    g.setFont(arialBoldFont12);
                    g.setColor(Color.white);
                    g.drawString(priceValue, clr + 5, pixelY + 5 + baselineOffset);
                }
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
        }

            ArrayList orders = MarketState.getOrders();
            // This is 60 percent of barCapacity in integer arithmetic; for example, 25 gives 15.
            // Order labels are right-aligned at this x and their lines start there.
            int labelOffset = barCapacity * 60 / 100;
		int pixelX = xForIndex(firstBar + labelOffset);
            if (orders != null) {
                if (orders.size() > 0) {
                    float dashSize[] = {2f};
                    for (int index = 0; index < orders.size(); index++) {
                        Order order = (Order) orders.get(index);
                        // drawnOrder is a separate reference so the resize substitution below leaves
                        // order untouched.
                        Order drawnOrder = order;
                        if (!order.symbol.equals(symbol)) {
                            continue;
                        }
                        if (!drawnOrder.isActive()) {
                            continue;
                        }
                        // While the same order id is in hoverOrder, that copy is drawn in place
                        // of the stored order. With ctrlDown set, the order is not drawn at all.
                        if (hoverOrder != null) {
                            if (hoverOrder.id.equals(drawnOrder.id)) {
                                drawnOrder = (orderPending) ? null : hoverOrder;
                            }
                        }
                        if (drawnOrder != null) {
                            String tag = drawnOrder.getTitle();
                            String price = String.format(priceFormat, drawnOrder.getEffectivePrice());
                            // An order with a null or empty title draws nothing, not even its stop
                            // line.
                            if ((tag != null) && (tag.length() > 0)) {
                                // The stroke is kept so it can be put back after the cross and the
                                // dashed connector.
                                Stroke strk = g.getStroke();
                                int y = chart.valueToPixel(drawnOrder.getEffectivePrice());
                                int labelWidth = UiUtils.stringWidth(tag, arialBoldFont12);
                                int textWidth = UiUtils.stringWidth(price, arialBoldFont11);
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                                //Order Title label
                                Color orderColor =  (drawnOrder.side == 1) ? orangeBg : greenBg;
                                g.setColor(orderColor);
                                // The box's right edge is at pixelX, with the text 5 pixels inside
                                // it.
                                g.fillRect(pixelX - labelWidth - 10, y - 9 - ascentOffset + baselineOffset, labelWidth + 10, 18 + dayGap);

                                // Draw horizontal line
                                g.drawLine(pixelX, y, rightEdge - rightMargin - 1, y);

                                // Draw original label text
                                g.setFont(arialBoldFont12);
                                g.setColor(Color.white);
                                g.drawString(tag, pixelX - labelWidth - 5, y + 5 + baselineOffset);


                                if (colorScheme.isLightMode()) {
                                    g.setColor(Color.black);
                                } else {
                                    g.setColor(ThemePalette.dimGray);
                                }
                                g.drawRect(pixelX - labelWidth - 10, y - 9 - ascentOffset + baselineOffset, labelWidth + 10, 18 + dayGap);

                                //Draw Cross in Orders
                                g.setStroke(new BasicStroke(2.0f));
                                if (colorScheme.isLightMode()) {
                                    g.setColor(Color.black);
                                } else {
                                    g.setColor(Color.white);
                                }
                                //center: top left, bottom right ----- top right, bottom left
                                g.drawLine(pixelX - labelWidth - 22, y - 3, pixelX - labelWidth - 16, y + 3);
                                g.drawLine(pixelX - labelWidth - 22, y + 3, pixelX - labelWidth - 16, y - 3);
                                g.setStroke(strk);

                                if (labelStyle == 0) {
                                    // Value background rectangle
                                    g.setColor(orderColor);
                                    g.fillRect(rightEdge - (rightMargin - 5), y - 8 - ascentOffset + baselineOffset, textWidth + 6, 15 + dayGap);
                                    // Short tick toward the value box
                                    g.drawLine(rightEdge - rightMargin + 1, y, rightEdge - (rightMargin - 4), y);

                                    if (colorScheme.isLightMode()) {
                                        g.setColor(Color.black);
                                    } else {
                                        g.setColor(ThemePalette.dimGray);
                                    }
                                    g.drawRect(rightEdge - (rightMargin - 5), y - 8 - ascentOffset + baselineOffset, textWidth + 6, 15 + dayGap);

                                    g.setFont(arialBoldFont11);
                                    g.setColor(Color.white);
                                    g.drawString(price, rightEdge - (rightMargin - 9), y + 4 + baselineOffset);
                                } else if (labelStyle == 1) {
                                    if (colorScheme.isLightMode()) {
                                        g.setColor(Color.black);
                                    } else {
                                        g.setColor(Color.white);
                                    }
                                    g.setFont(arialBoldFont11);
                                    g.drawString(price, rightEdge - rightMargin - textWidth - 4, y - 3);
                                } else if (labelStyle == 2) {
                                    //Separate price area next to the label
                                    int priceAreaWidth = UiUtils.stringWidth(price, arialBoldFont12);
                                    g.setColor(orderColor);
                                    // In style 2 the price box starts at pixelX, covering the
                                    // start of the order line.
                                    g.fillRect(pixelX, y - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
                                    if (colorScheme.isLightMode()) {
                                        g.setColor(Color.black);
                                    } else {
                                        g.setColor(ThemePalette.dimGray);
                                    }
                                    g.drawRect(pixelX, y - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
                                    //draw Separator line
                                    if (colorScheme.isLightMode()) {
                                        g.setColor(Color.black);
                                    } else {
                                        g.setColor(ThemePalette.gray138);
                                    }
                                    g.drawLine(pixelX, y - 9 - ascentOffset + baselineOffset, pixelX, y - 9 - ascentOffset + baselineOffset + 18 + dayGap);

                                    // Draw price text
                                    g.setFont(arialBoldFont12);
                                    g.setColor(Color.white);
                                    g.drawString(price, pixelX + 5, y + 5 + baselineOffset);
                                }

                                // Draw stop loss line if it exists
                                String stopTag = drawnOrder.getStopLabel();
                                if ((stopTag != null) && (stopTag.length() > 0)) {
                                    // y is reused for the stop price, so the entry y is kept here
                                    // for the connector.
                                    int tempY = y;
                                    float stopPrice = drawnOrder.stopPrice;
                                    String stopPriceStr = String.format(priceFormat, stopPrice);
                                    y = chart.valueToPixel(stopPrice);
                                    int stopTextWidth = UiUtils.stringWidth(stopPriceStr, arialBoldFont11);

                                    // StopLoss Title label
                                    g.setColor(orderColor);
                                    // The stop box shares the entry box's left edge and width, so
                                    // the dashed connector runs along both left edges.
                                    g.fillRect(pixelX - labelWidth - 10, y - 9 - ascentOffset + baselineOffset, labelWidth + 10, 18 + dayGap);

                                     // Draw horizontal line
                                    g.drawLine(pixelX, y, rightEdge - rightMargin - 1, y);

                                    // Draw original label text
                                    g.setFont(arialBoldFont12);
                                    g.setColor(Color.white);
                                    g.drawString(stopTag, pixelX - labelWidth - 5, y + 5 + baselineOffset);


                                    // Draw dashed line for stop loss
                                    g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dashSize, 0.0f));
                                    g.setColor(orderColor);
                                    // The connector runs from 9 pixels below the entry centre to 9
                                    // pixels above the stop centre.
                                    g.drawLine(pixelX - labelWidth - 10, tempY + 9, pixelX - labelWidth - 10, y - 9);

                                    // Draw border around stop label
                                    g.setStroke(strk);
                                    if (colorScheme.isLightMode()) {
                                        g.setColor(Color.black);
                                    } else {
                                        g.setColor(ThemePalette.dimGray);
                                    }
                                    g.drawRect(pixelX - labelWidth - 10, y - 9 - ascentOffset + baselineOffset, labelWidth + 10, 18 + dayGap);

									//Draw Cross in StopLoss
									g.setStroke(new BasicStroke(2.0f));
									if (colorScheme.isLightMode()) {
										g.setColor(Color.black);
									} else {
										g.setColor(Color.white);
									}

									//center: top left, bottom right ----- top right, bottom left
									g.drawLine(pixelX - labelWidth - 22, y - 3, pixelX - labelWidth - 16, y + 3);
									g.drawLine(pixelX - labelWidth - 22, y + 3, pixelX - labelWidth - 16, y - 3);
									g.setStroke(strk);

									//Draw Stop price
									if (labelStyle == 0) {
										// Stop price background rectangle
										g.setColor(orderColor);
										g.fillRect(rightEdge - (rightMargin - 5), y - 8 - ascentOffset + baselineOffset, stopTextWidth + 6, 15 + dayGap);

										// Short tick toward the stop price box
										g.drawLine(rightEdge - rightMargin + 1, y, rightEdge - (rightMargin - 4), y);

										if (colorScheme.isLightMode()) {
											g.setColor(Color.black);
										} else {
											g.setColor(ThemePalette.dimGray);
										}
                                        g.drawRect(rightEdge - (rightMargin - 5), y - 8 - ascentOffset + baselineOffset, stopTextWidth + 6, 15 + dayGap);

										// Draw stop price text
                                        g.setFont(arialBoldFont11);
										g.setColor(Color.white);
										g.drawString(stopPriceStr, rightEdge - (rightMargin - 9), y + 4 + baselineOffset);
                                    } else if (labelStyle == 1) {
                                        if (colorScheme.isLightMode()) {
                                            g.setColor(Color.black);
                                        } else {
                                            g.setColor(Color.white);
                                        }
                                        g.setFont(arialBoldFont11);
                                        g.drawString(stopPriceStr, rightEdge - rightMargin - stopTextWidth - 4, y - 3);
                                    } else if (labelStyle == 2) {
                                        //Separate price area next to the label
                                        int priceAreaWidth = UiUtils.stringWidth(stopPriceStr, arialBoldFont12);
                                        g.setColor(orderColor);
                                        g.fillRect(pixelX, y - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
                                        if (colorScheme.isLightMode()) {
                                            g.setColor(Color.black);
                                        } else {
                                            g.setColor(ThemePalette.dimGray);
                                        }
                                        g.drawRect(pixelX, y - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
                                        //draw Separator line
                                        if (colorScheme.isLightMode()) {
                                            g.setColor(Color.black);
                                        } else {
                                            g.setColor(ThemePalette.gray138);
                                        }
                                        g.drawLine(pixelX, y - 9 - ascentOffset + baselineOffset, pixelX, y - 9 - ascentOffset + baselineOffset + 18 + dayGap);

                                        // Draw price text
                                        g.setFont(arialBoldFont12);
                                        g.setColor(Color.white);
                                        g.drawString(stopPriceStr, pixelX + 5, y + 5 + baselineOffset);
                                    }
                                }
                                // Antialiasing is switched back off after each order so later
                                // drawing is not smoothed.
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                            }
                        }
                    }
                }
            }

            // The pending order uses the same layout as the listed orders, but without a cross or
            // stop line.
            if(selectedOrder != null) {
	            if ((selectedOrder.symbol.equals(symbol)) && selectedOrder.isActive()) {
	                String tag = selectedOrder.getTitle();
	                String price = String.format(priceFormat, selectedOrder.getEffectivePrice());
	                if ((tag != null) && (tag.length() > 0)) {
	                    int y = chart.valueToPixel(selectedOrder.getEffectivePrice());
	                    int labelWidth = UiUtils.stringWidth(tag, arialBoldFont12);
	                    int textWidth = UiUtils.stringWidth(price, arialBoldFont11);
	                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


	                    //Order Title label
	                    Color orderColor =  (selectedOrder.side == 1) ? orangeBg : greenBg;
	                    g.setColor(orderColor);
	                    g.fillRect(pixelX - labelWidth - 10, y - 9 - ascentOffset + baselineOffset, labelWidth + 10, 18 + dayGap);

	                    // Draw horizontal line
	                    g.drawLine(pixelX, y, rightEdge - rightMargin - 1, y);

	                    // Draw original label text
	                    g.setFont(arialBoldFont12);
	                    g.setColor(Color.white);
	                    g.drawString(tag, pixelX - labelWidth - 5, y + 5 + baselineOffset);

	                    if (colorScheme.isLightMode()) {
	                        g.setColor(Color.black);
	                    } else {
	                        g.setColor(ThemePalette.dimGray);
	                    }
	                    g.drawRect(pixelX - labelWidth - 10, y - 9 - ascentOffset + baselineOffset, labelWidth + 10, 18 + dayGap);

	                    if (labelStyle == 0) {
	                        // Value background rectangle
	                        g.setColor(orderColor);
	                        g.fillRect(rightEdge - (rightMargin - 5), y - 8 - ascentOffset + baselineOffset, textWidth + 6, 15 + dayGap);

	                        // Short tick toward the value box
	                        g.drawLine(rightEdge - rightMargin + 1, y, rightEdge - (rightMargin - 4), y);

	                        // Value box border
	                        if (colorScheme.isLightMode()) {
	                            g.setColor(Color.black);
	                        } else {
	                            g.setColor(ThemePalette.dimGray);
	                        }
	                        g.drawRect(rightEdge - (rightMargin - 5), y - 8 - ascentOffset + baselineOffset, textWidth + 6, 15 + dayGap);

	                        g.setFont(arialBoldFont11);
	                        g.setColor(Color.white);
	                        g.drawString(price, rightEdge - (rightMargin - 9), y + 4 + baselineOffset);
	                    } else if (labelStyle == 1) {
	                        if (colorScheme.isLightMode()) {
	                            g.setColor(Color.black);
	                        } else {
	                            g.setColor(Color.white);
	                        }
	                        g.setFont(arialBoldFont11);
	                        g.drawString(price, rightEdge - rightMargin - textWidth - 4, y - 3);
	                    } else if (labelStyle == 2) {
	                        //Separate price area next to the label
	                        int priceAreaWidth = UiUtils.stringWidth(price, arialBoldFont12);
	                        g.setColor(orderColor);
	                        g.fillRect(pixelX, y - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
	                        if (colorScheme.isLightMode()) {
	                            g.setColor(Color.black);
	                        } else {
	                            g.setColor(ThemePalette.dimGray);
	                        }
	                        g.drawRect(pixelX, y - 9 - ascentOffset + baselineOffset, priceAreaWidth + 10, 18 + dayGap);
	                        //draw Separator line
	                        if (colorScheme.isLightMode()) {
	                            g.setColor(Color.black);
	                        } else {
	                            g.setColor(ThemePalette.gray138);
	                        }
	                        g.drawLine(pixelX, y - 9 - ascentOffset + baselineOffset, pixelX, y - 9 - ascentOffset + baselineOffset + 18 + dayGap);

	                        // Draw price text
	                        g.setFont(arialBoldFont12);
	                        g.setColor(Color.white);
	                        g.drawString(price, pixelX + 5, y + 5 + baselineOffset);
	                    }
	                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	                }
	            }
	        }

            // The overlay is drawn last, so it sits on top of all labels.
            drawCursorOverlay(g, group);
            restoreClip(g);
    }

    /**
     * First draws a solid line in dashBackground, then the dashed stroke in dashForeground over
     * it, so the gaps show the background colour instead of the chart. The caller's stroke is
     * restored afterwards.
     */
    private void drawDashedLine(Graphics2D g, int x1, int y1, int x2, int y2) {
        Stroke stroke = g.getStroke();
        g.setColor(colorScheme.backgroundColor);
        g.drawLine(x1, y1, x2, y2);
        g.setStroke(dashedStroke);
        g.setColor(colorScheme.foreColor);
        g.drawLine(x1, y1, x2, y2);
        g.setStroke(stroke);
    }

	// cursor overlay: crosshair with its value and date labels, then the panel border
	private void drawCursorOverlay(Graphics2D g, int panelId) {
		// While the context menu is open only the border is drawn, so the crosshair and labels
		// never appear over it. This border code must stay in step with the copy at the end.
		if (popupMenu.isVisible()) {
			g.setColor(colorScheme.titleColor);
			g.drawLine(0, bottomEdge, rightEdge, bottomEdge);
			if (panelId == 0) {
				g.drawLine(0, 0, 0, bottomEdge);
				g.drawLine(rightEdge, 0, rightEdge, bottomEdge);
			} else {
				g.drawLine(0, 0, 0, bottomEdge - 20);
				g.drawLine(rightEdge - 1, 0, rightEdge - 1, bottomEdge);
			}
			return;
		}
		boolean notePending = false;
		if (orderHover || orderConfirmed || orderPending)
			notePending = true;
		// Holding Ctrl brings the cursor back while shot options are shown. Any pending drawing,
		// an active clip or a pending note hides it completely.
		if ((!showSeparators || showLegend) && selectedOrder == null && hoverOrder == null && !stopDragging
				&& !notePending) {
			boolean drawCrosshair = false;
			// Limits the cursor to the plot area, excluding the value axis on the right and the
			// 20-pixel date strip at the bottom.
			if (mouseX > 0 && mouseY > 0 && mouseX < rightEdge - rightMargin && mouseY < bottomEdge - 20
					&& !showGrid && !mouseInside && !needsLayout && !needsRepaint && !editing
					&& !textMode && !showPeriods && !snapToPrice) {
				drawCrosshair = true;
				// Only the lines depend on the tool mode. The value and date labels still follow
				// whenever the cursor is inside the plot area.
				if (selectedTool == 27 && autoScale) {
					g.setColor(colorScheme.caretColor);
					g.drawLine(0, mouseY, rightEdge - rightMargin, mouseY);
					g.drawLine(mouseX, 0, mouseX, bottomEdge - 20);
				}
			}
			if (drawCrosshair && drawings != null && drawings.size() > 0) {
				Color labelFill;
				Color labelText;
				Color labelBorder;
				if (colorScheme.isLightMode()) {
					labelFill = ThemePalette.darkGray;
					labelText = Color.white;
					labelBorder = Color.black;
				} else {
					labelFill = Color.white;
					labelText = Color.black;
					labelBorder = ThemePalette.silverGray;
				}
				// value label at the crosshair's y position
				String valueText = null;
				if (charts != null && charts.size() > 0) {
					// If any chart is compact, only the first compact chart can supply the value
					// label.
					int compactIdx = -1;
					for (int i = 0; i < charts.size() && compactIdx == -1; i++) {
						Chart chart = (Chart) charts.get(i);
						if (chart.compact)
							compactIdx = i;
					}
					// The first chart in list order whose range contains the cursor wins.
					for (int i = 0; i < charts.size() && valueText == null; i++) {
						if (compactIdx != -1 && compactIdx != i)
							continue;
						Chart chart = (Chart) charts.get(i);
						// Only charts whose first series belongs to this panel are considered.
						if (chart.getSeries(0).getGroup() != panelId)
							continue;
						float top = chart.originY;
						float bottom = top + chart.height;
						int seriesType = chart.getSeriesType();
						// Type 1 maps the absolute y with a log scale and accepts 5 pixels above
						// and 10 below the chart. The other types map the offset from the chart
						// top inside narrower margins.
						if (seriesType == 1 && mouseY > top - 5 && mouseY < bottom + 10) {
							valueText = PlotPoint.formatValue(chart.pixelToLogValue(mouseY), chart.maxValue,
									lineWidth);
						} else if ((seriesType == 2 || seriesType == 57) && mouseY > top + 6 && mouseY < bottom - 5) {
							valueText = PlotPoint.formatValue(chart.pixelToCategoryValue(mouseY - top),
									chart.maxValue, lineWidth);
						} else if (mouseY > top + 8 && mouseY < bottom - 5) {
							valueText = PlotPoint.formatValue(chart.pixelToLinearValue(mouseY - top), chart.maxValue,
									lineWidth);
						}
					}
				}
				if (valueText != null) {
					int valueWidth = UiUtils.stringWidth(valueText, arialFont11);
					g.setColor(labelFill);
					g.fillRect(rightEdge - (rightMargin - 5), mouseY - 8 - ascentOffset + baselineOffset,
							valueWidth + 6, 15 + dayGap);
					g.drawLine(rightEdge - rightMargin + 1, mouseY, rightEdge - (rightMargin - 4), mouseY);
					g.setColor(labelBorder);
					g.drawRect(rightEdge - (rightMargin - 5), mouseY - 8 - ascentOffset + baselineOffset,
							valueWidth + 6, 15 + dayGap);
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g.setColor(labelText);
					g.setFont(arialFont11);
					g.drawString(valueText, rightEdge - (rightMargin - 9), mouseY + 4 + baselineOffset);
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				}
				// date label under the x-axis at the crosshair bar
				ArrayList dateItems = asset != null ? asset.getValues() : null;
				String dateText = null;
				if (dateItems != null && dateItems.size() > 0) {
					int barIndex = lastVisibleIndex();
					// An index outside the data list leaves the date label out.
					if (barIndex >= 0 && barIndex < dateItems.size()) {
						TradeRecord bar = (TradeRecord) dateItems.get(barIndex);
						Calendar cal = bar.date;
						if (resizing)
							dateText = cal.get(Calendar.SECOND) > 0
									? String.format("%td/%tm/%tY %tH:%tM:%tS", cal, cal, cal, cal, cal, cal)
									: String.format("%td/%tm/%tY %tH:%tM", cal, cal, cal, cal, cal);
						else
							dateText = String.format("%td/%tm/%tY", cal, cal, cal);
					}
				}
				if (dateText != null) {
					int dateWidth = UiUtils.stringWidth(dateText, arialFont11);
					// Centres the box on the cursor, e.g. mouseX = 100 and dateWidth = 60 give
					// boxLeft = 67 and a 66-pixel box.
					int boxLeft = mouseX - dateWidth / 2 - 3;
					if (boxLeft < 0)
						boxLeft = 0;
					else if (boxLeft + dateWidth + 6 > rightEdge)
						boxLeft = rightEdge - dateWidth - 3;
					g.setColor(labelFill);
					g.fillRect(boxLeft, bottomEdge - 20 + 3, dateWidth + 6, 15 + dateHeightPadding);
					g.drawLine(mouseX, bottomEdge - 20, mouseX, bottomEdge - 20 + 4);
					g.setColor(labelBorder);
					g.drawRect(boxLeft, bottomEdge - 20 + 3, dateWidth + 6, 15 + dateHeightPadding);
					// Antialiasing is turned on only for the label text and switched off again
					// afterwards.
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g.setColor(labelText);
					g.setFont(arialFont11);
					g.drawString(dateText, boxLeft + 4, bottomEdge - 20 + 15 + barHeight);
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				}
			}
		}
		// border
		g.setColor(colorScheme.titleColor);
		g.drawLine(0, bottomEdge, rightEdge, bottomEdge);
		// Panel 0 draws its right edge at rightEdge. Other panels draw it one pixel in and stop
		// their left edge above the date strip.
		if (panelId == 0) {
			g.drawLine(0, 0, 0, bottomEdge);
			g.drawLine(rightEdge, 0, rightEdge, bottomEdge);
		} else {
			g.drawLine(0, 0, 0, bottomEdge - 20);
			g.drawLine(rightEdge - 1, 0, rightEdge - 1, bottomEdge);
		}
	}


    /** [BR] Exibe o menu de contexto da nota sob o cursor, ou o tooltip do trade ou da barra sob o cursor */
    private void paintHoverTooltip(Graphics2D g, int i) {

        // Painting happens only when the cursor is inside the panel, i matches pointerSide, no
        // drag, edit or click state is pending, and at least 500 ms have passed since
        // lastRepaintTime. Every other path ends with armed set to false.
        if (mouseX > 0 && mouseY > 0 && i == pointerSide
                && selectedOrder == null && hoverOrder == null && !stopDragging
                && !orderHover && !orderConfirmed && !orderPending && !editing
                && !textMode && !showPeriods && !snapToPrice
                && (System.currentTimeMillis() - lastRepaintTime >= 500)
                && asset != null) {

            if (chartModel.extendRight) {
                // Aguarda 750ms antes de exibir o menu da nota
                if (draggedItem != null && !pressed && System.currentTimeMillis() - lastRepaintTime > 750) {

                    // The menu sits 15 px right of the cursor. When pointerSide is positive, the
                    // cursor x is relative to a second area rightEdge px to the right.
                    int xc = mouseX + 15;
                    if (pointerSide > 0) {
                        xc += rightEdge;
                    }
                    // Any exception while rebuilding the alarm entries is swallowed, and the menu
                    // is still shown below with whatever entries it had.
                    try {

                        boolean needSeparator = false, hasSeparator = false;

                        // Menu actions operate on editedItem, so it is pointed at the note
                        // under the cursor before the menu opens.
                        editedItem = draggedItem;

                        // The check mark is cleared first so a previous note's alarm state does
                        // not carry over to this one.
                        breakoutAlarmItem.setSelected(false);

                        // A highlight of -2 leaves the menu's alarm entries untouched, and -1
                        // means no alarm. Any other id whose entry no longer exists in DataStore
                        // is reset to -1 before a new alarm is offered.
                        if (editedItem != null && instrument != null && editedItem.highlight != -2) {
                            if (editedItem.highlight != -1 && DataStore.findEntryById(editedItem.highlight) != null) {
                                breakoutAlarmItem.setSelected(true);
                                needSeparator = true;
                            } else {
                                editedItem.setHighlight(-1);
                                // Because && binds tighter than ||, this reads as (kind other than
                                // 5 in equity mode) or (kind 5 in options mode); adding terms
                                // without parentheses changes which assets offer the alarm item.
                                if (instrument.kind != 5 && AppController.getInstance().acceptsRegularAssets() || instrument.kind == 5 && AppController.getInstance().acceptsType5Assets()) {
                                    if (editedItem.type == 4 || editedItem.type == 10
                                            || editedItem.type == 11 || editedItem.type == 26
                                            || editedItem.type == 3 || editedItem.type == 6
                                            || editedItem.type == 13 || editedItem.type == 19
                                            || editedItem.type == 18 || editedItem.type == 17
                                            || editedItem.type == 16 || editedItem.type == 20) {
                                        // An alarm is offered only while DataStore has room, so a
                                        // full store hides the item instead of failing later.
                                        if (DataStore.getEntryCount() < DataStore.getMaxEntries()) {
                                            needSeparator = true;
                                        }
                                    }
                                }
                            }
                        }

                        // Verifica se o menu de contexto já contém a opção de alarme
                        MenuElement[] es = popupMenu.getSubElements();
                        // The separator and the alarm item are always added and removed together,
                        // so finding the item alone tells whether both are already in the menu.
                        if (es != null && es.length > 0) {
                            for (int j = 0; j < es.length && !hasSeparator; j++) {
                                if (es[j].equals(breakoutAlarmItem)) {
                                    hasSeparator = true;
                                }
                            }
                        }

                        // Adding or removing only on a change of state keeps repeated repaints
                        // from stacking duplicate separators and items in the menu.
                        if (needSeparator) {
                            // Exibe separador e opção de alarme
                            if (!hasSeparator) {
                                popupMenu.add(alarmSeparator);
                            }
                            if (!hasSeparator) {
                                popupMenu.add(breakoutAlarmItem);
                            }
                        } else {

                            // Nota não tem um alarme
                            if (hasSeparator) {
                                popupMenu.remove(alarmSeparator);
                            }
                            if (hasSeparator) {
                                popupMenu.remove(breakoutAlarmItem);
                            }
                        }

                    } catch (Exception exc) {
                        // Ignora exceções
                    }

                    // Returning here with armed false means no bar or trade tooltip is painted in
                    // the same pass as the note menu.
                    popupMenu.show(this, xc, mouseY);
                    setCursor(handCursor);
                    shiftDown = false;
                    return;

                }
                // Esconde o menu
                if (popupMenu.isVisible()) {
                    popupMenu.setVisible(false);
                }
            }

            ArrayList buffer = asset.getValues();
            if (buffer != null && buffer.size() != 0 && !logScale && !showTooltip
                    && !showGrid && !pressed && selectedItem == null && draggedItem == null
                    && !altDown && selectedTool == 27) {

                int barsCount = buffer.size();
                // The parameter i is overwritten with the hovered bar index here, and only bars
                // inside the series get a tooltip.
                if ((i = lastVisibleIndex()) >= 0 && i < barsCount) {

                    if (autoScale) {

                        Trade2 trade = null;
                        int counter = 0;
                        boolean currentTrade = false, robotMode = false;

                        if (indicators != null && indicators.size() > 0 && asset != null) {
                            for (int j = 0; j < indicators.size() && trade == null; j++) {

                                Annotation annotation;
                                String base = "";
                                boolean partial = false;
                                ArrayList itemBag = null, itemList = null;

                                annotation = (Annotation) indicators.get(j);

                                if (annotation.type == 3) {
                                    // backtestResult takes precedence over the legend's own ownerPlot
                                    // when both are set.
                                    TradeSummary2 summary = backtestResult;
                                    if (instrument != null) {
                                        base = instrument.code;
                                    }
                                    if (summary == null) {
                                        summary = annotation.ownerPlot;
                                    }
                                    if (summary != null) {
                                        itemBag = summary.trades;
                                        itemList = summary.assets;
                                        robotMode = summary.active;
                                    }
                                } else if (annotation.type == 4) {
                                    if (instrument != null) {
                                        base = instrument.code;
                                    }
                                    if (tradeSource != null) {
                                        // The partial flag changes how trade dates map to bar
                                        // indices in getEntryBarIndex and getExitBarIndex.
                                        if (isSpecialMode()) {
                                            partial = true;
                                        }
                                        itemBag = tradeSource.trades;
                                        itemList = tradeSource.assets;
                                        robotMode = true;
                                    }
                                }

                                if (itemList != null || itemBag != null) {

                                    // Posições abertas: a partir da barra de entrada
                                    if (itemList != null && itemList.size() > 0) {
                                        // Open positions are searched before closed trades. The
                                        // first match stops both loops, so an open position hides
                                        // any closed trade on the same bar.
                                        for (int k = 0; k < itemList.size() && trade == null; k++) {
                                            Trade2 candidate = (Trade2) itemList.get(k);
                                            if (base.equals(candidate.symbol) && i >= candidate.findEntryBarIndex(buffer, partial)) {
                                                trade = candidate;
                                                // counter is the 1-based position within whichever
                                                // list matched, so open positions and closed trades
                                                // are numbered separately.
                                                counter = k + 1;
                                                currentTrade = true;
                                            }
                                        }
                                    }

                                    // Trades fechados: da barra de entrada até a barra de saída
                                    if (trade == null && itemBag != null && itemBag.size() > 0) {
                                        for (int k = 0; k < itemBag.size() && trade == null; k++) {
                                            Trade2 candidate = (Trade2) itemBag.get(k);
                                            if (base.equals(candidate.symbol)) {
                                                int entryBar = candidate.findEntryBarIndex(buffer, partial);
                                                int exitBar = candidate.findExitBarIndex(buffer, partial);

                                                // A closed trade covers bars from entry up to but
                                                // not including exit. A trade that enters and exits
                                                // on one bar matches only that bar. For entry 10 and
                                                // exit 13, bars 10 to 12 match.
                                                if ((entryBar == exitBar && i == entryBar) || (i >= entryBar && i < exitBar)) {
                                                    trade = candidate;
                                                    counter = k + 1;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (trade != null) {

                            String[] ss = new String[9];

                            // [BR] String com máscara para formatação dos preços de entrada/saída
                            String mascara = "%,.*f".replace("*", String.format("%d", lineWidth));
                            String ds, dd, dp, stx;

                            // Display modes 1, 6, 8, 9 and 11 count "candles", and all other modes
                            // count "barras".
                            if (periodMultiplier == 1 || periodMultiplier == 6
                                    || periodMultiplier == 8 || periodMultiplier == 9
                                    || periodMultiplier == 11) {
                                ds = "Nº candles:";
                            } else {
                                ds = "Nº barras:";
                            }

                            // Robot mode shows dates with time, while backtest trades show the
                            // date only.
                            if (robotMode) {
                                ss[0] = UiUtils.formatDate(trade.entryDate, true).trim();
                                ss[1] = UiUtils.formatDate(trade.exitDate, true).trim();
                            } else {
                                ss[0] = UiUtils.formatDate(trade.entryDate, false).trim();
                                ss[1] = UiUtils.formatDate(trade.exitDate, false).trim();
                            }

                            if (currentTrade) {
                                dd = "Data atual:";
                                dp = "Preço atual:";
                                if (tradeSource != null) {
                                    stx = "Robô: Carteira";
                                } else {
                                    stx = "Backtest: Carteira";
                                }
                            } else {
                                dd = "Data saída:";
                                dp = "Preço saída:";
                                if (tradeSource != null) {
                                    stx = String.format("Robô: Trade %d", counter);
                                } else {
                                    stx = String.format("Backtest: Trade %d", counter);
                                }
                            }

                            ss[2] = String.format("%d", trade.getBarCount());
                            ss[3] = String.format(mascara, trade.getEntryPrice());
                            ss[4] = String.format(mascara, trade.getExitPrice());
                            ss[5] = String.format("%,.0f", trade.quantity);
                            ss[6] = trade.getSideDescription();

                            ss[7] = String.format("%,.2f", trade.getProfitLoss());
                            ss[8] = String.format("%,.2f (%,.2f%s)", trade.getProfitPoints(), trade.getProfitPercent(), "%");

                            // [BR] Mede largura de cada string e a do título, afim de criar box grande o suficiente para conter o preenchimento
                            int wa = 0, wd = UiUtils.stringWidth(stx, arialBoldFont12.deriveFont(Font.BOLD));

                            for (int w = 0; w < 9; w++) {
                                int wi;
                                if ((wi = UiUtils.stringWidth(ss[w], arialBoldFont11)) > wa) {
                                    wa = wi;
                                }
                            }

                            Color upd;
                            if (trade.getProfitPoints() > 0) {
                                upd = colorScheme.greenSoft;
                            } else if (trade.getProfitPoints() < 0) {
                                upd = colorScheme.redSoft;
                            } else {
                                upd = colorScheme.textColor;
                            }

                            // Nine rows are spaced 14 px plus barGap apart, starting at 32. The
                            // last baseline is at 144 + 9*barGap + barPad, so the box height is
                            // 150 + 10*barGap; with barGap 2 that is 170. Values start at x 94 +
                            // labelWidth, and the extra 6 px of width is the right padding.
                            int alt = 150 + (barGap * 10), lar = Math.max(wa + 100 + labelWidth, wd + 8);

                            int posi = mouseX + 20, posv = mouseY + 20;

                            // A box that would cross the right margin flips to the left of the
                            // cursor. Example: with rightEdge 800, rightMargin 65, lar 200 and
                            // mouseX 700, 720 + 200 exceeds 735, so posi = min(480, 535) = 480.
                            if (posi + lar > rightEdge - rightMargin) {
                                posi = Math.min((mouseX - 20) - lar, (rightEdge - rightMargin) - lar);
                            }

                            // The box is pulled up to fit the panel. Clamping to 0 afterwards
                            // means a box taller than the panel keeps its top edge visible.
                            if (posv + alt > bottomEdge) {
                                posv = bottomEdge - alt;
                            }

                            if (posv < 0) {
                                posv = 0;
                            }
                            if (posi < 0) {
                                posi = 0;
                            }

                            g.setColor(colorScheme.tooltipColor);
                            g.fillRect(posi, posv, lar, alt);
                            g.setColor(colorScheme.borderColor);
                            g.drawRect(posi, posv, lar, alt);
                            g.setColor(colorScheme.textColor);
                            g.setFont(arialBoldFont12.deriveFont(Font.BOLD));

                            // Exibe o título, já centrado
                            g.drawString(stx, posi + ((lar - wd) / 2), posv + 16 + barPad);

                            g.setFont(arialBoldFont11);
                            g.drawString("Data entrada:", posi + 6, posv + 32 + barGap + barPad);
                            g.drawString(dd, posi + 6, posv + 46 + (barGap << 1) + barPad);
                            g.drawString(ds, posi + 6, posv + 60 + (barGap * 3) + barPad);
                            g.drawString("Preço entrada:", posi + 6, posv + 74 + (barGap << 2) + barPad);
                            g.drawString(dp, posi + 6, posv + 88 + (barGap * 5) + barPad);
                            g.drawString("Quantidade:", posi + 6, posv + 102 + (barGap * 6) + barPad);
                            g.drawString("Posição:", posi + 6, posv + 116 + (barGap * 7) + barPad);
                            g.drawString("Resultado:", posi + 6, posv + 130 + (barGap << 3) + barPad);
                            g.drawString("Variação:", posi + 6, posv + 144 + (barGap * 9) + barPad);

                            g.drawString(ss[0], posi + 94 + labelWidth, posv + 32 + barGap + barPad);
                            g.drawString(ss[1], posi + 94 + labelWidth, posv + 46 + (barGap << 1) + barPad);
                            g.drawString(ss[2], posi + 94 + labelWidth, posv + 60 + (barGap * 3) + barPad);
                            g.drawString(ss[3], posi + 94 + labelWidth, posv + 74 + (barGap << 2) + barPad);
                            g.drawString(ss[4], posi + 94 + labelWidth, posv + 88 + (barGap * 5) + barPad);
                            g.drawString(ss[5], posi + 94 + labelWidth, posv + 102 + (barGap * 6) + barPad);
                            g.drawString(ss[6], posi + 94 + labelWidth, posv + 116 + (barGap * 7) + barPad);

                            // Only the result and variation rows take the profit colour, which
                            // follows the sign of getProfitPoints.
                            g.setColor(upd);
                            g.drawString(ss[7], posi + 94 + labelWidth, posv + 130 + (barGap << 3) + barPad);
                            g.drawString(ss[8], posi + 94 + labelWidth, posv + 144 + (barGap * 9) + barPad);

                        } else {

                            // Without a matching trade, the tooltip shows the bar's OHLC data
                            // instead.
                            TradeRecord bar = (TradeRecord) buffer.get(i);

                            // Na última barra, o título é 'Último', e não 'Fechamento'
                            String[] ss = new String[8];
                            String ds = "Fechamento:";
                            String dd;
                            // Only the last bar in the series is labelled "Último".
                            if (i == buffer.size() - 1) {
                                ds = "Último:";
                            }

                            int day = bar.date.get(Calendar.DAY_OF_MONTH);
                            int month = bar.date.get(Calendar.MONTH) + 1;
                            int year = bar.date.get(Calendar.YEAR);
                            if (resizing) {
                                int hr = bar.date.get(Calendar.HOUR_OF_DAY);
                                int mn = bar.date.get(Calendar.MINUTE);
                                // Exibe os segundos apenas se houver
                                int sg = bar.date.get(Calendar.SECOND);
                                // Seconds are shown only when they are nonzero, so a bar at
                                // exactly 10:30:00 shows as 10:30.
                                if (sg > 0) {
                                    dd = String.format("%02d/%02d/%02d %02d:%02d:%02d", day, month, year, hr, mn, sg);
                                } else {
                                    dd = String.format("%02d/%02d/%02d %02d:%02d", day, month, year, hr, mn);
                                }
                            } else {
                                // The %02d pattern only sets a minimum width, so a four-digit year
                                // is printed in full.
                                dd = String.format("%02d/%02d/%02d", day, month, year);
                            }

                            // [BR] String com máscara para formatação dos preços
                            String mascara = "%,.*f".replace("*", String.format("%d", lineWidth));

                            // This change is measured from the previous bar's close, not from this
                            // bar's open.
                            float td = bar.finalCapital - bar.previousFinal;

                            ss[0] = String.format(mascara, bar.initialCapital);
                            ss[1] = String.format(mascara, bar.open);
                            ss[2] = String.format(mascara, bar.close);
                            ss[3] = String.format(mascara, bar.finalCapital);
                            ss[4] = String.format("%,.2f (%,.2f%s)", td, bar.getReturnPercent(), "%");
                            ss[5] = String.format("%,d", bar.count);
                            ss[6] = String.format("%,.0f", bar.extra);
                            ss[7] = String.format("%,.0f", bar.maxDrawdown);

                            // [BR] Mede largura de cada string e a da data/hora, afim de criar box grande o suficiente para conter o preenchimento
                            int wa = 0, wd = UiUtils.stringWidth(dd, sansFont11.deriveFont(Font.BOLD));

                            for (int w = 0; w < 8; w++) {
                                int wi;
                                if ((wi = UiUtils.stringWidth(ss[w], arialBoldFont11)) > wa) {
                                    wa = wi;
                                }
                            }

                            Color upd;
                            // The variation row is coloured by the sign of getProfit, not by td.
                            if (bar.getProfit() > 0) {
                                upd = colorScheme.greenSoft;
                            } else if (bar.getProfit() < 0) {
                                upd = colorScheme.redSoft;
                            } else {
                                upd = colorScheme.textColor;
                            }

                            // Eight rows give a height of 136 + 9*barGap, one row less than the
                            // trade box.
                            int alt = 136 + (barGap * 9), lar = Math.max(wa + 92 + labelWidth, wd + 8);

                            int posi = mouseX + 20, posv = mouseY + 20;

                            if (posi + lar > rightEdge - rightMargin) {
                                posi = Math.min((mouseX - 20) - lar, (rightEdge - rightMargin) - lar);
                            }

                            if (posv + alt > bottomEdge) {
                                posv = bottomEdge - alt;
                            }
                            if (posv < 0) {
                                posv = 0;
                            }
                            if (posi < 0) {
                                posi = 0;
                            }

                            g.setColor(colorScheme.tooltipColor);
                            g.fillRect(posi, posv, lar, alt);
                            g.setColor(colorScheme.borderColor);
                            g.drawRect(posi, posv, lar, alt);
                            g.setColor(colorScheme.textColor);
                            g.setFont(sansFont11.deriveFont(Font.BOLD));

                            // Exibe o título, já centrado
                            g.drawString(dd, posi + ((lar - wd) / 2), posv + 16 + barPad);

                            g.setFont(arialBoldFont11);
                            g.drawString("Abertura:", posi + 6, posv + 32 + barGap + barPad);
                            g.drawString("Máximo:", posi + 6, posv + 46 + (barGap << 1) + barPad);
                            g.drawString("Mínimo:", posi + 6, posv + 60 + (barGap * 3) + barPad);
                            g.drawString(ds, posi + 6, posv + 74 + (barGap << 2) + barPad);
                            g.drawString("Variação:", posi + 6, posv + 88 + (barGap * 5) + barPad);
                            g.drawString("Negócios:", posi + 6, posv + 102 + (barGap * 6) + barPad);
                            g.drawString("Quantidade:", posi + 6, posv + 116 + (barGap * 7) + barPad);
                            g.drawString("Volume:", posi + 6, posv + 130 + (barGap << 3) + barPad);

                            g.drawString(ss[0], posi + 86 + labelWidth, posv + 32 + barGap + barPad);
                            g.drawString(ss[1], posi + 86 + labelWidth, posv + 46 + (barGap << 1) + barPad);
                            g.drawString(ss[2], posi + 86 + labelWidth, posv + 60 + (barGap * 3) + barPad);
                            g.drawString(ss[3], posi + 86 + labelWidth, posv + 74 + (barGap << 2) + barPad);
                            g.setColor(upd);
                            g.drawString(ss[4], posi + 86 + labelWidth, posv + 88 + (barGap * 5) + barPad);

                            // The colour is reset after the variation row so the count rows are
                            // drawn in the normal text colour.
                            g.setColor(colorScheme.textColor);
                            g.drawString(ss[5], posi + 86 + labelWidth, posv + 102 + (barGap * 6) + barPad);
                            g.drawString(ss[6], posi + 86 + labelWidth, posv + 116 + (barGap * 7) + barPad);
                            g.drawString(ss[7], posi + 86 + labelWidth, posv + 130 + (barGap << 3) + barPad);

                        }

                        // When autoScale is false, armed keeps whatever value it had before
                        // this call.
                        shiftDown = true;
                    }

                } else {
                    shiftDown = false;
                }

            } else {
                shiftDown = false;
            }

        } else {
            shiftDown = false;
        }

    }

    /**
     * Paints the background, the axes, the grid, the series and the watermark for the panes whose
     * first series belongs to the given group. It first fits the right axis width to the widest
     * value label.
     */
    private void paintChart(Graphics2D chartGraphics, int group) {
        Paint oldPaint = chartGraphics.getPaint();

        int requiredRightMargin = 0;
        for (int i = 0; charts != null && i < charts.size(); i++) {
            Chart series = (Chart) charts.get(i);
            int labelWidth = PlotPoint.measureWidth(series.minValue, series.maxValue, lineWidth, sansBoldFont10);
            if (labelWidth > requiredRightMargin) {
                requiredRightMargin = labelWidth;
            }
        }
        // This adds 18 px to the widest label to leave room for the 3 px tick and the 7 px text
        // offset.
        requiredRightMargin = requiredRightMargin + 18;

        int finalRightMargin;
        // The axis width grows as soon as a label needs more room, but shrinks only when it would
        // lose more than 10 px. This stops the layout from jumping as values change. For example,
        // with leftMargin 80, a need of 75 keeps 80, while a need of 69 drops it to 69.
        if (requiredRightMargin > leftMargin || leftMargin - requiredRightMargin > 10) {
            finalRightMargin = requiredRightMargin;
            leftMargin = requiredRightMargin;
        } else {
            finalRightMargin = leftMargin;
        }

        // The whole horizontal layout is rebuilt only when the axis width actually changes. This
        // resets zoom, barSpacing and viewStart from zoomLevel and moves the view back to the
        // newest bars, or to selectedIndex.
        if (finalRightMargin != rightMargin) {
            rightMargin = finalRightMargin;
            int level = zoomLevel;
            scale = 1.0F;
            if (zoomLevel >= 0) {
                barSpacing = zoomSteps[level][0];
                viewStart = zoomSteps[level][1];
            } else {
                viewStart = 0;
                if (level == -1) {
                    barSpacing = 3;
                } else if (level == -2) {
                    barSpacing = 2;
                } else if (level == -3) {
                    barSpacing = 1;
                } else {
                    // Below -3 the one-pixel bars shrink by 0.8 per step
                    barSpacing = 1;

                    // Each level below -3 multiplies zoom by 0.8. For example, level -5 runs the
                    // loop for -3 and -4, so zoom = 0.8 * 0.8 = 0.64.
                    for (int step = -3; step > level; --step) {
                        scale *= 0.8F;
                    }
                }
            }

            ArrayList quotes = null;
            if (asset != null) {
                quotes = asset.getValues();
            }

            if (quotes != null) {
                // barAreaWidth starts as the horizontal plot width: the panel minus the axis
                // strip and 3 px.
                barAreaWidth = rightEdge - (rightMargin + 3);
                // This reserves settings.lineWidth of the width as empty space right of
                // the last bar. For example, 1000 px at 10 leaves 900.
                barAreaWidth -= (int) (barAreaWidth / 100.0F * chartModel.lineWidth);
                // This is the number of bars that fit in barAreaWidth. For example, 900 / (8 *
                // 1.0) = 112.
                visibleBarCount = (int) (barAreaWidth / (barSpacing * scale));
                barCapacity = (int) ((rightEdge - (rightMargin + 3)) / (barSpacing * scale));
                if (visibleBarCount > quotes.size()) {
                    firstBar = 0;
                    visibleBarCount = quotes.size();
                    if (zoomLevel < 0 && barSpacing == 1) {
                        // When every quote fits at the one-pixel level, zoom is raised so the bars
                        // fill barAreaWidth. For example, 900 px and 299 quotes give a zoom of
                        // 3.0.
                        scale = (float) barAreaWidth / (visibleBarCount + 1);
                    }
                } else {
                    // The window is anchored to the end, so the newest bars are shown.
                    firstBar = quotes.size() - visibleBarCount;
                }

                pressFirstBar = 0;
                maxFirstBar = firstBar;

                // A selected index makes the window end at that bar. If it would start before 0 or
                // run past the last quote, the window falls back to starting at 0.
                if (selectedSeries != -1) {
                    firstBar = selectedSeries - visibleBarCount;
                    if (firstBar < 0 ||
                            firstBar > quotes.size() - visibleBarCount) {
                        firstBar = 0;
                    }
                }
            }

            plotWidth = rightEdge - (rightMargin + 3);

            // The vertical scale of each non-empty chart is recomputed for the new visible range.
            // This only happens when the layout changed.
            for (int i = 0; i < charts.size(); ++i) {
                Chart series;
                if ((series = (Chart) charts.get(i)).getSeriesCount() > 0) {
                    series.updateScale(firstBar, firstBar + visibleBarCount, timeFrame);
                }
            }
        }

        // A gradient is used only when the two background colours differ. Otherwise a flat fill is
        // drawn.
        if (!colorScheme.backgroundColor.equals(colorScheme.backgroundTint)) {
            chartGraphics.setPaint(new GradientPaint(0.0F, 0.0F, colorScheme.backgroundColor, 0.0F, bottomEdge - 20, colorScheme.backgroundTint));
        } else {
            chartGraphics.setColor(colorScheme.backgroundColor);
        }

        // The plot area leaves out the right axis strip and the 20 px strip at the bottom.
        chartGraphics.fillRect(0, 0, rightEdge - rightMargin, bottomEdge - 20);
        // The previous paint is restored so the gradient does not leak into the axis strip fills.
        chartGraphics.setPaint(oldPaint);
        chartGraphics.setColor(colorScheme.headerColor);
        chartGraphics.fillRect(rightEdge - rightMargin, 0, rightMargin, bottomEdge);
        chartGraphics.fillRect(0, bottomEdge - 20, rightEdge - rightMargin, 20);
        backgroundColor = colorScheme.rowColor;

        for (int i = 0; charts != null && i < charts.size(); ++i) {
            int labelY = 0;
            int labelHeight = 0;
            Chart series;
            int hover;
            // Group 0 panes use maximizedLeft and the other groups use maximizedRight. A value of -1
            // paints every pane, while any other value paints only the pane whose pos matches.
            if ((series = (Chart) charts.get(i)).getSeries(0).getGroup() == 0) {
                hover = maximizedLeft;
            } else {
                hover = maximizedRight;
            }

            if ((hover == -1 || hover == series.pos) && series.getSeries(0).getGroup() == group) {
                // The band fill is used only for type 2 panes below the first one, and only while
                // no single pane is picked.
                if (series.getSeriesType() == 2 && hover == -1 && series.pos > 0) {
                    if (!colorScheme.backgroundColor.equals(colorScheme.backgroundTint)) {
                        chartGraphics.setPaint(new GradientPaint(0.0F, series.originY - 5.0F, colorScheme.backgroundColor, 0.0F,
                                series.originY - 5.0F + series.height, colorScheme.backgroundTint));
                    } else {
                        chartGraphics.setColor(colorScheme.backgroundColor);
                    }

                    chartGraphics.fillRect(0, (int) (series.originY - 5.0F), rightEdge - rightMargin, (int) series.height);
                    chartGraphics.setPaint(oldPaint);
                }

                // Axes and series are drawn only when bars is non-empty. Otherwise labelY and
                // labelHeight stay 0, so the watermark is skipped too.
                if (drawings != null && drawings.size() > 0) {
                    int seriesType;
                    if ((seriesType = series.getSeriesType()) == 1) {
                        labelHeight = (int) series.height;
                        labelY = (int) series.originY;
                    }

                    chartGraphics.setFont(arialBoldFont11);
                    Color paneColor = backgroundColor;
                    int paneTop = (int) series.originY;
                    int paneHeight = (int) series.height;
                    if (series.getSeries(0).getGroup() == 0) {
                        hover = maximizedLeft;
                    } else {
                        hover = maximizedRight;
                    }

                    if (hover == -1 && series.pos > 0) {
                        Paint paneOldPaint = chartGraphics.getPaint();
                        chartGraphics.setColor(paneColor);
                        if (colorScheme.isShadowEnabled()) {
                            if (!colorScheme.backgroundColor.equals(colorScheme.backgroundTint)) {
                                // barOffset extends the fill upward above the pane top.
                                chartGraphics.setPaint(new GradientPaint(0.0F, paneTop - 5 - barOffset, colorScheme.backgroundColor, 0.0F,
                                        paneTop - 5 - barOffset + paneHeight, colorScheme.backgroundTint));
                            } else {
                                chartGraphics.setColor(colorScheme.backgroundColor);
                            }
                        }

                        chartGraphics.fillRect(0, paneTop - 5 - barOffset, rightEdge - rightMargin, paneHeight + barOffset);
                        chartGraphics.setPaint(paneOldPaint);
                    }

                    if (series.getSeriesCount() > 0) {
                        double minVal = series.minValue;
                        double maxVal = series.maxValue;
                        int minCoord = series.valueToCoord(minVal);
                        int maxCoord = series.valueToCoord(maxVal);
                        if (series.getSeries(0).isNumeric()) {
                            // Ticks for numeric series sit at one third and two thirds of the
                            // range. For example, min 0 and max 90 give ticks at 30 and 60.
                            double upperTick = maxVal - (maxVal - minVal) / 3.0D;
                            double lowerTick = minVal + (maxVal - minVal) / 3.0D;
                            double bottomTick = 0.0D;
                            // Stacked series always get fixed ticks at 25, 50 and 75, whatever
                            // their range.
                            if (series.getSeries(0).isStacked()) {
                                upperTick = 75.0D;
                                lowerTick = 50.0D;
                                bottomTick = 25.0D;
                            }

                            int upperCoord = series.valueToCoord(upperTick);
                            int lowerCoord = series.valueToCoord(lowerTick);
                            int bottomCoord = series.valueToCoord(bottomTick);
                            chartGraphics.setColor(colorScheme.labelColor);
                            chartGraphics.drawLine(rightEdge - rightMargin, maxCoord, rightEdge - (rightMargin - 3), maxCoord);
                            chartGraphics.drawLine(rightEdge - rightMargin, minCoord, rightEdge - (rightMargin - 3), minCoord);
                            chartGraphics.setColor(colorScheme.labelColor);
                            chartGraphics.drawString(formatValue(minVal), rightEdge - (rightMargin - 7), minCoord + 4 + headerPad);
                            chartGraphics.drawString(formatValue(maxVal), rightEdge - (rightMargin - 7), maxCoord + 4 + headerPad);
                            // Inner ticks are drawn only for panes taller than 100 px. The stacked
                            // 75 and 25 ticks also need more than 200 px.
                            if (series.height > 100.0F) {
                                if (chartModel.showPrices) {
                                    chartGraphics.setColor(colorScheme.gridColor);
                                    if (!series.getSeries(0).isStacked() || series.height > 200.0F) {
                                        chartGraphics.drawLine(0, upperCoord, rightEdge - (rightMargin + 1), upperCoord);
                                    }

                                    chartGraphics.drawLine(0, lowerCoord, rightEdge - (rightMargin + 1), lowerCoord);
                                    if (series.getSeries(0).isStacked() && series.height > 200.0F) {
                                        chartGraphics.drawLine(0, bottomCoord, rightEdge - (rightMargin + 1), bottomCoord);
                                    }
                                }

                                if (!series.getSeries(0).isStacked() || series.height > 200.0F) {
                                    chartGraphics.setColor(colorScheme.labelColor);
                                    chartGraphics.drawLine(rightEdge - rightMargin, upperCoord, rightEdge - (rightMargin - 3), upperCoord);
                                    chartGraphics.setColor(colorScheme.labelColor);
                                    chartGraphics.drawString(formatValue(upperTick), rightEdge - (rightMargin - 7), upperCoord + 4 + headerPad);
                                }

                                chartGraphics.setColor(colorScheme.labelColor);
                                chartGraphics.drawLine(rightEdge - rightMargin, lowerCoord, rightEdge - (rightMargin - 3), lowerCoord);
                                chartGraphics.setColor(colorScheme.labelColor);
                                chartGraphics.drawString(formatValue(lowerTick), rightEdge - (rightMargin - 7), lowerCoord + 4 + headerPad);
                                if (series.getSeries(0).isStacked() && series.height > 200.0F) {
                                    chartGraphics.setColor(colorScheme.labelColor);
                                    chartGraphics.drawLine(rightEdge - rightMargin, bottomCoord, rightEdge - (rightMargin - 3), bottomCoord);
                                    chartGraphics.setColor(colorScheme.labelColor);
                                    chartGraphics.drawString(formatValue(bottomTick), rightEdge - (rightMargin - 7), bottomCoord + 4 + headerPad);
                                }
                            }
                        } else if (series.getSeries(0).isWeighted()) {
                            int zeroCoord = series.valueToCoord(0.0D);
                            // A min or max label is skipped when it lies within 20 px of the zero
                            // line.
                            if (minCoord != zeroCoord && Math.abs(minCoord - zeroCoord) > 20) {
                                chartGraphics.setColor(colorScheme.labelColor);
                                chartGraphics.drawString(formatValue(minVal), rightEdge - (rightMargin - 7), minCoord + 4 + headerPad);
                                chartGraphics.drawLine(rightEdge - rightMargin, minCoord, rightEdge - (rightMargin - 3), minCoord);
                            }

                            if (maxCoord != zeroCoord && Math.abs(maxCoord - zeroCoord) > 20) {
                                chartGraphics.setColor(colorScheme.labelColor);
                                chartGraphics.drawString(formatValue(maxVal), rightEdge - (rightMargin - 7), maxCoord + 4 + headerPad);
                                chartGraphics.drawLine(rightEdge - rightMargin, maxCoord, rightEdge - (rightMargin - 3), maxCoord);
                            }
                        }
                    }

                    // Alternate pane colors from one series to the next
                    if (backgroundColor.equals(colorScheme.rowColor)) {
                        // The pane colour alternates only between panes that pass the filter
                        // above, so hidden panes do not shift the alternation.
                        backgroundColor = colorScheme.subtleColor;
                    } else {
                        backgroundColor = colorScheme.rowColor;
                    }

                    paintSeries(chartGraphics, series);
                    // Types 1 and 76 get the divided price scale. Type 2 indicator panes get two
                    // level lines instead.
                    if (seriesType != 1 && seriesType != 76) {
                        if (seriesType == 2 && series.getSeries(0) instanceof VolumeIndicator) {
                            VolumeIndicator indicator = (VolumeIndicator) series.getSeries(0);
                            double lowLevel;
                            double highLevel;
                            // OBV levels sit at 15% and 85% of the range, and other indicators at
                            // 30% and 80%. For example, min 0 and max 100 give levels 30 and 80 in
                            // the non-OBV case.
                            if (indicator.volumeType == ChartCategory.OBV) {
                                lowLevel = series.minValue + (series.maxValue - series.minValue) * 0.15D;
                                highLevel = series.minValue + (series.maxValue - series.minValue) * 0.85D;
                            } else {
                                lowLevel = series.minValue + (series.maxValue - series.minValue) * 0.3D;
                                highLevel = series.minValue + (series.maxValue - series.minValue) * 0.8D;
                            }

                            int lowCoord = series.valueToCoord(lowLevel);
                            int highCoord = series.valueToCoord(highLevel);
                            if (chartModel.showPrices) {
                                chartGraphics.setColor(colorScheme.gridColor);
                                chartGraphics.drawLine(0, lowCoord, rightEdge - (rightMargin + 1), lowCoord);
                                chartGraphics.drawLine(0, highCoord, rightEdge - (rightMargin + 1), highCoord);
                            }

                            chartGraphics.setColor(colorScheme.labelColor);
                            chartGraphics.drawString(PlotPoint.formatValue(lowLevel, series.maxValue, lineWidth), rightEdge - (rightMargin - 7), lowCoord + 4 + headerPad);
                            chartGraphics.drawString(PlotPoint.formatValue(highLevel, series.maxValue, lineWidth), rightEdge - (rightMargin - 7), highCoord + 4 + headerPad);
                            chartGraphics.drawLine(rightEdge - rightMargin, lowCoord, rightEdge - (rightMargin - 3), lowCoord);
                            chartGraphics.drawLine(rightEdge - rightMargin, highCoord, rightEdge - (rightMargin - 3), highCoord);
                        }
                    } else {
                        int zeroCoord = 0;
                        // Only type 76 passes a real zero coordinate to the line and label
                        // helpers. Every other type passes 0.
                        if (seriesType == 76) {
                            zeroCoord = series.valueToCoord(0.0D);
                        }

                        // Price scale split into halves, quarters and eighths
                        double mid = (series.maxValue + series.minValue) / 2.0D;
                        // For example, min 100 and max 200 give a mid of 150, quarters at 175 and
                        // 125, and eighths at 187.5, 162.5, 137.5 and 112.5.
                        double upperQuarter = (series.maxValue + mid) / 2.0D;
                        double lowerQuarter = (series.minValue + mid) / 2.0D;
                        double upperEighth = (series.maxValue + upperQuarter) / 2.0D;
                        double upperMidEighth = (upperQuarter + mid) / 2.0D;
                        double lowerMidEighth = (mid + lowerQuarter) / 2.0D;
                        double lowerEighth = (series.minValue + lowerQuarter) / 2.0D;
                        String format;
                        // Values of one million or more are shown without decimals. Otherwise
                        // lineWidth is spliced into the pattern, so 2 gives "%,.2f".
                        if (series.maxValue >= 1000000.0D) {
                            format = "%,.0f";
                        } else {
                            format = "%,.*f".replace("*", String.format("%d", lineWidth));
                        }

                        if (chartModel.showPrices) {
                            chartGraphics.setColor(colorScheme.gridColor);
                            drawHLine((Graphics) chartGraphics, 0, rightEdge - (rightMargin + 1), series.valueToCoord(mid), zeroCoord);
                            // These thresholds use the usable height, which is the pane height
                            // minus its margins. The quarter grid lines need more than 265 px, the
                            // eighth labels more than 165 px, and the quarter labels more than 65
                            // px.
                            if (series.height - series.marginTop - series.marginBottom > 265.0F) {
                                drawHLine((Graphics) chartGraphics, 0, rightEdge - (rightMargin + 1), series.valueToCoord(upperQuarter), zeroCoord);
                                drawHLine((Graphics) chartGraphics, 0, rightEdge - (rightMargin + 1), series.valueToCoord(lowerQuarter), zeroCoord);
                            }

                            drawHLine((Graphics) chartGraphics, 0, rightEdge - (rightMargin + 1), series.valueToCoord(series.minValue), zeroCoord);
                            drawHLine((Graphics) chartGraphics, 0, rightEdge - (rightMargin + 1), series.valueToCoord(series.maxValue), zeroCoord);
                        }

                        chartGraphics.setColor(colorScheme.labelColor);
                        drawHLine((Graphics) chartGraphics, rightEdge - rightMargin, rightEdge - (rightMargin - 3), series.valueToCoord(mid), zeroCoord);
                        drawHLine((Graphics) chartGraphics, rightEdge - rightMargin, rightEdge - (rightMargin - 3), series.valueToCoord(series.minValue), zeroCoord);
                        drawHLine((Graphics) chartGraphics, rightEdge - rightMargin, rightEdge - (rightMargin - 3), series.valueToCoord(series.maxValue), zeroCoord);
                        drawLabelIfVisible(chartGraphics, String.format(format, mid), rightEdge - (rightMargin - 7), series.valueToCoord(mid) + 4 + headerPad, zeroCoord);
                        drawLabelIfVisible(chartGraphics, String.format(format, series.minValue), rightEdge - (rightMargin - 7), series.valueToCoord(series.minValue) + 4 + headerPad, zeroCoord);
                        drawLabelIfVisible(chartGraphics, String.format(format, series.maxValue), rightEdge - (rightMargin - 7), series.valueToCoord(series.maxValue) + 4 + headerPad, zeroCoord);
                        if (series.height - series.marginTop - series.marginBottom > 165.0F) {
                            drawHLine((Graphics) chartGraphics, rightEdge - rightMargin, rightEdge - (rightMargin - 3), series.valueToCoord(upperEighth), zeroCoord);
                            drawHLine((Graphics) chartGraphics, rightEdge - rightMargin, rightEdge - (rightMargin - 3), series.valueToCoord(upperMidEighth), zeroCoord);
                            drawHLine((Graphics) chartGraphics, rightEdge - rightMargin, rightEdge - (rightMargin - 3), series.valueToCoord(lowerMidEighth), zeroCoord);
                            drawHLine((Graphics) chartGraphics, rightEdge - rightMargin, rightEdge - (rightMargin - 3), series.valueToCoord(lowerEighth), zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, upperEighth), rightEdge - (rightMargin - 7), series.valueToCoord(upperEighth) + 4 + headerPad, zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, upperMidEighth), rightEdge - (rightMargin - 7), series.valueToCoord(upperMidEighth) + 4 + headerPad, zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, lowerMidEighth), rightEdge - (rightMargin - 7), series.valueToCoord(lowerMidEighth) + 4 + headerPad, zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, lowerEighth), rightEdge - (rightMargin - 7), series.valueToCoord(lowerEighth) + 4 + headerPad, zeroCoord);
                        }

                        if (series.height - series.marginTop - series.marginBottom > 65.0F) {
                            drawHLine((Graphics) chartGraphics, rightEdge - rightMargin, rightEdge - (rightMargin - 3), series.valueToCoord(upperQuarter), zeroCoord);
                            drawHLine((Graphics) chartGraphics, rightEdge - rightMargin, rightEdge - (rightMargin - 3), series.valueToCoord(lowerQuarter), zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, upperQuarter), rightEdge - (rightMargin - 7), series.valueToCoord(upperQuarter) + 4 + headerPad, zeroCoord);
                            drawLabelIfVisible(chartGraphics, String.format(format, lowerQuarter), rightEdge - (rightMargin - 7), series.valueToCoord(lowerQuarter) + 4 + headerPad, zeroCoord);
                        }
                    }
                }
            }

            // Instrument's sector drawn as a watermark over the price pane
            if (labelHeight != 0 && labelY != 0 && instrument != null && chartModel != null && chartModel.locked) {
                // Antialiasing is switched on only for the watermark and is then set off, whatever
                // state it had before.
                chartGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int textWidth = UiUtils.stringWidth(instrument.sector, largeFont);
                chartGraphics.setFont(largeFont);
                if (!colorScheme.isLightMode()) {
                    chartGraphics.setColor(ThemePalette.translucentGray);
                } else {
                    chartGraphics.setColor(ThemePalette.translucentLightGray);
                }

                // The sector is centred in the plot width. Its baseline is labelY + (labelHeight +
                // 72) / 2, so a 400 px pane puts it 236 px below the pane top.
                chartGraphics.drawString(instrument.sector, (rightEdge - rightMargin - textWidth) / 2, labelY + (labelHeight + 72) / 2);
                chartGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
        }

        // The border is drawn last so that no fill covers it.
        chartGraphics.setColor(colorScheme.borderColor);
        chartGraphics.drawLine(rightEdge - rightMargin, 0, rightEdge - rightMargin, bottomEdge - 20);
        chartGraphics.drawLine(0, bottomEdge - 20, rightEdge - rightMargin, bottomEdge - 20);
    }

    // ── ChartCanvas.paintSeries ──────────────────────────────────────────────

    /**
     * Master series renderer: dispatches each {@link ChartSeries} in the
     * chart to the appropriate low‑level draw method, then paints any
     * user {@link Annotation} markups on top.
     */
    private void paintSeries(Graphics2D g, Chart chart) {
        for (int i = 0; i < chart.getSeriesCount(); i++) {
            // A series that throws is skipped, and the remaining series still draw.
            try {
                ChartSeries series = chart.getSeries(i);
                int seriesType = series.getFactor();

                if (seriesType == 1) {
                    PriceSeries ps = (PriceSeries) series;
                    int chartId = ps.chartType;
                    if (chartId == 5) {
                        drawColumns(g, series, false,
                            series.getColor(6),
                            series.getColor(7),
                            series.getColor(8), true);
                    }
                } else if (seriesType == 9) {
                    drawBandSeries(g, series, true);
                } else if (seriesType == 16) {
                    drawLineSeries(g, series, true);
                } else if (seriesType == 42) {
                    drawHistogramSeries(g, series, true);
                } else if (seriesType == 44) {
                    drawSegmentSeries(g, series, true);
                } else if (seriesType == 56) {
                    drawObvIndex(g, series, true);
                } else if (seriesType == 18) {
                    drawBarSeries(g, series, true);
                } else if (seriesType == 65) {
                    // Horizontal two-coloured profile bars drawn from the left edge of the visible bars
                    VolumeProfile shade = (VolumeProfile) series;
                    float[][] plotData = shade.buildProfile(
                        asset.getValues(), firstBar, firstBar + visibleBarCount);

                    if (plotData != null) {
                        // Each profile half gets (plotWidth - 10) / 2 px, scaled by the row's
                        // fraction. For example, plotWidth 110 and a fraction of 0.4 give a
                        // width of 20 px.
                        float halfWidth = (plotWidth - 10) / 2.0F;
                        int x = centeredOffset() - 2 - viewStart + (barSpacing / 4);
                        for (int p = 0; p < plotData.length; p++) {
                            int y_bottom = shade.pixelAt(plotData[p][0]);
                            int y_top = shade.pixelAt(plotData[p][1]);
                            int w1 = (int) (halfWidth * plotData[p][2]);
                            int w2 = (int) (halfWidth * plotData[p][3]);
                            // Leaves a 1 px gap above and below each row (hence the fill at y_top
                            // + 1) and never goes below 1 px in height.
                            int h = Math.max(Math.abs(y_top - y_bottom) - 2, 1);

                            if (w1 > 0) {
                                g.setColor(shade.getColor(0));
                                g.fillRect(x, y_top + 1, w1, h);
                            }
                            if (w2 > 0) {
                                g.setColor(shade.getColor(1));
                                // The second colour starts where the first ends, so the two parts
                                // sit side by side.
                                g.fillRect(x + w1, y_top + 1, w2, h);
                            }
                        }
                    }
                } else if (seriesType == 66) {
                    drawRangeBoxes(g, series, true);
                } else if (seriesType == 76) {
                    drawComparisonIndex(g, series, true);
                } else if (seriesType == 118) {
                    paintSeries(g, series, true);
                }
            } catch (Exception _ex) {
            }
        }

        // ── Paint the type 1 annotations of this chart as a band between two lines ──
        if (indicators != null && indicators.size() > 0) {
            for (int i = 0; i < indicators.size(); i++) {
                // A failing annotation is skipped, and the others still paint.
                try {
                    Annotation annot = (Annotation) indicators.get(i);
                    if (annot.type == 1 && annot.scope == chart.index) {
                        int prevX = 0;
                        int prevY2 = 0;
                        int y2 = 0;
                        int prevY1 = 0;
                        int y1 = 0;
                        int index = annot.extra;
                        int x = centeredOffset() - 2 - viewStart + (barSpacing / 4);
                        double[][] vals = annot.weightGrid;
                        if (vals != null) {
                            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);

                            Color c1 = new Color(annot.fillColor.getRed(),
                                    annot.fillColor.getGreen(),
                                    annot.fillColor.getBlue(), 150);
                            Color c2 = new Color(annot.altColor.getRed(),
                                    annot.altColor.getGreen(),
                                    annot.altColor.getBlue(), 150);

                            // The clamp range reaches 10 px above the pane and 20 px below it, so
                            // values far off screen still draw a band running to the edge.
                            double max = chart.coordToValue(chart.originY - 10f);
                            double min = chart.coordToValue(chart.originY + chart.height + 20f);
                            float xDrawOffset = x;

                            boolean flag = false;
                            for (int pos = firstBar; pos < firstBar + visibleBarCount; pos++) {
                                if (pos >= index) {
                                    double val1 = vals[0][pos];
                                    double val2 = vals[1][pos];
                                    // Float.MIN_VALUE in either row marks a missing value; such
                                    // bars are skipped but still advance x below.
                                    if (val1 != Float.MIN_VALUE && val2 != Float.MIN_VALUE) {
                                        if (val1 < min) val1 = min;
                                        if (val2 < min) val2 = min;
                                        if (val1 > max) val1 = max;
                                        if (val2 > max) val2 = max;
                                        y1 = chart.valueToPixel(val1);
                                        y2 = chart.valueToPixel(val2);
                                        // The first valid point only records its y. Filling starts
                                        // once a previous point exists, so the band always begins
                                        // at its second valid point.
                                        if (!flag && (prevY1 > 0 || prevY2 > 0)) {
                                            flag = true;
                                        }
                                        if (prevX > 0 && flag) {
                                            int maxStep = barSpacing;
                                            if (scale > 1.0f) maxStep++;

                                            // Fills each pixel column between the previous x and
                                            // this one. The extra column when zoomed in covers the
                                            // gap left by truncating the fractional x.
                                            for (int j = 0; j < maxStep; j++) {
                                                int prevPrevY = crossX(prevX, prevY1, x, y1, j);
                                                int prevY = crossX(prevX, prevY2, x, y2, j);
                                                // A smaller pixel y is higher on screen, so c1 shows
                                                // where the first line lies above the second and c2
                                                // shows the reverse.
                                                if (prevPrevY < prevY) {
                                                    g.setColor(c1);
                                                } else {
                                                    g.setColor(c2);
                                                }
                                                g.drawLine(prevX + j, prevPrevY, prevX + j, prevY);
                                            }
                                        }
                                    }
                                }
                                // Runs for every bar, drawn or not, so x stays in step with the
                                // bars. y1 and y2 are not reset, so a skipped bar carries the last
                                // valid y forward.
                                prevX = x;
                                prevY2 = y2;
                                prevY1 = y1;
                                // When zoomed, x is kept as a float sum and truncated each time,
                                // so rounding never builds up. For example, barSpacing 8 at zoom 1.3
                                // gives 10.4, 20.8, 31.2, which draw at 10, 20, 31.
                                if (scale == 1.0f) {
                                    x += barSpacing;
                                } else {
                                    xDrawOffset += barSpacing * scale;
                                    x = (int) xDrawOffset;
                                }
                            }
                            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_OFF);
                        }
                    }
                } catch (Exception _ex) {
                }
            }
        }
    }

    // ── ChartCanvas.formatValue ──────────────────────────────────────────────

    /**
     * Formats a price‑axis value to the appropriate precision.
     * Values of 1 000 000 and more are shown in millions with an "M" suffix,
     * with 2, 1 or 0 decimal places; smaller values use {@link #lineWidth}.
     */
    private String formatValue(double value) {
        String suffix = "";
        double divisor = 1.0D;
        double absVal = Math.abs(value);

        String fmt;
        if (absVal >= 1e6) {
            // Values of one million or more are shown in millions. For example, 12 345 678 becomes
            // "12.3M" and 1 500 000 becomes "1.50M". Since the test uses the absolute value,
            // negatives format the same way.
            if (absVal < 1e7) fmt = "%,.2f%s";
            else if (absVal < 1e8) fmt = "%,.1f%s";
            else fmt = "%,.0f%s";
            divisor = 1e6;
            suffix = "M";
        } else {
            // Builds the format from lineWidth, so 2 gives "%,.2f%s" and 1234.5 gives
            // "1,234.50". Grouping follows the default locale of String.format.
            String pattern = "%,.*f%s".replace("*", String.format("%d", lineWidth));
            fmt = pattern;
        }
        return String.format(fmt, value / divisor, suffix);
    }

    // ── ChartCanvas.paintLegend ──────────────────────────────────────────────

    /**
     * Paints the price‑axis fly‑out labels for each chart pane of the
     * given group, while the mouse is over the chart or the settings ask for it.
     */
    private void paintLegend(Graphics2D g, int type) {
        // popupMenu must be set before painting. No labels appear while the menu is open or
        // while pressed.
        if (popupMenu.isVisible()) return;
        if (pressed) return;

        boolean show = false;
        // Labels show only while the mouse is inside the item area (left of the right margin,
        // above the bottom 20 px) and not dragging, unless showExtensions forces them on.
        if (mouseX > 0 && mouseY > 0
                && mouseX < rightEdge - rightMargin
                && mouseY < bottomEdge - 20
                && !showGrid) {
            show = true;
        } else if (chartModel.showExtensions) {
            show = true;
        }

        if (!show) return;
        if (charts == null || charts.size() <= 0) return;

        int colWidth = lastVisibleIndex();
        for (int k = 0; k < charts.size(); k++) {
            Chart chart = (Chart) charts.get(k);
            // Group 0 panes follow maximizedLeft and the other groups follow maximizedRight. A value
            // of -1 labels every pane; any other value labels only the pane at that pos.
            int i = chart.getSeries(0).getGroup() == 0 ? maximizedLeft : maximizedRight;
            if (i != -1 && i != chart.pos) continue;
            if (chart.getSeries(0).getGroup() != type) continue;

            ArrayList tags = new ArrayList();
            collect:
            if (chart.series != null && chart.series.size() > 0) {
                // A price chart with its axis shown uses only its own values, and the labelled
                // break skips the other series.
                if (chart.getSeriesType() == 1) {
                    PriceSeries priceSeries = (PriceSeries) chart.series.get(0);
                    if (priceSeries.showAxis) {
                        tags.addAll(priceSeries.computeValues(colWidth, lineWidth));
                        break collect;
                    }
                }
                for (int i1 = 0; i1 < chart.series.size(); i1++) {
                    ChartSeries price = (ChartSeries) chart.series.get(i1);
                    ArrayList columns;
                    if ((columns = price.computeValues(colWidth, lineWidth)) != null && columns.size() > 0) {
                        // Drop labels already collected with the same value and colour
                        ArrayList bounds = null;
                        // Drops new labels that exactly equal a collected label in both value and
                        // colour, so overlaid series do not stack identical tags.
                        for (int col = 0; col < columns.size(); col++) {
                            for (int j = 0; j < tags.size(); j++) {
                                PlotPoint tagA = (PlotPoint) columns.get(col);
                                PlotPoint tagB = (PlotPoint) tags.get(j);
                                boolean isSame = false;
                                if (tagB != null && tagA.value == tagB.value
                                        && tagA.color.equals(tagB.color)) {
                                    isSame = true;
                                }
                                if (isSame) {
                                    if (bounds == null) bounds = new ArrayList();
                                    bounds.add((PlotPoint) columns.get(col));
                                }
                            }
                        }
                        if (bounds != null && bounds.size() > 0) {
                            for (int bound = 0; bound < bounds.size(); bound++) {
                                columns.remove(bounds.get(bound));
                            }
                        }
                        if (columns.size() > 0) {
                            tags.addAll(columns);
                        }
                    }
                }
            }

            if (tags.size() > 0) {
                int baseY = (int) chart.originY;
                int height = (int) chart.height;
                paintTagLabels(g, tags, baseY, height);
            }
        }
    }

    // ── ChartCanvas.paintTagLabels ───────────────────────────────────────────

    /**
     * Paints colored tag boxes on the price axis. Overlapping labels are
     * moved apart before drawing.
     */
    private void paintTagLabels(Graphics2D g, ArrayList tags, int originY, int height) {
        if (tags == null) return;

        int changeNeeded = 0;
        // Each label takes a slot of 17 + tagPadding px, while the box drawn is 15 + tagPadding
        // px, which leaves 2 px between stacked boxes.
        int labelH = 17 + dayGap;

        // ── Anti‑collision ─────────────────────────────────────────
        if (tags.size() > 1 && height > tags.size() * labelH) {
            // PlotPoint must be Comparable. The passes below treat neighbours in the sorted list
            // as neighbours on screen.
            Collections.sort(tags);
            for (int k = 0; k < tags.size() - 1; k++) {
                PlotPoint tag = (PlotPoint) tags.get(k);
                PlotPoint next = (PlotPoint) tags.get(k + 1);
                // Two labels overlap when their y values are less than 18 px apart. The lower one
                // is pushed down one slot if it stays clear of the pane bottom.
                if (tag.labelY + 9 > next.labelY - 9) {
                    if (tag.labelY + labelH < originY + height - (labelH + 1)) {
                        next.labelY = tag.labelY + labelH;
                    } else {
                        changeNeeded = 1;
                    }
                }
            }

            if (changeNeeded == 1) {
                changeNeeded = 0;
                // The downward pass ran out of room, so this pass pushes labels up from the bottom
                // while they stay below originY.
                for (int k = tags.size() - 1; k > 0; k--) {
                    PlotPoint tag = (PlotPoint) tags.get(k);
                    PlotPoint prev = (PlotPoint) tags.get(k - 1);
                    if (prev.labelY + 9 > tag.labelY - 9) {
                        if (tag.labelY - labelH > originY) {
                            prev.labelY = tag.labelY - labelH;
                        } else {
                            changeNeeded = 1;
                        }
                    }
                }

                // Still no room: spread the labels evenly around the pane's middle
                if (changeNeeded == 1) {
                    // Stacks all labels centred in the pane. For example, with height 200, four
                    // tags and labelH 20, the first starts at originY + 60.
                    int y = originY + (height - tags.size() * labelH) / 2;
                    for (int i1 = 0; i1 < tags.size(); i1++) {
                        ((PlotPoint) tags.get(i1)).labelY = y + i1 * labelH;
                    }
                }
            }
        }

        // ── Draw each label ────────────────────────────────────────
        for (int index = 0; index < tags.size(); index++) {
            PlotPoint pt = (PlotPoint) tags.get(index);
            // pt.y1 is the value's own y and pt.labelY is the label's possibly moved y. A label is
            // skipped when either lies outside the pane.
            if (pt.y1 > originY + height || pt.labelY > originY + height) continue;
            if (pt.y1 < originY || pt.labelY < originY) continue;

            Color colour = pt.color;
            int x1 = pt.y1;
            int y1 = pt.labelY;
            String s = pt.text;

            if (s != null && s.length() > 0 && !pressed) {
                int textW = UiUtils.stringWidth(s, arialBoldFont11);

                g.setColor(colour);
                g.fillRect(rightEdge - (rightMargin - 5),
                    y1 - 8 - ascentOffset + baselineOffset,
                    textW + 6, 15 + dayGap);

                g.setColor(colorScheme.borderColor);
                g.drawRect(rightEdge - (rightMargin - 5),
                    y1 - 8 - ascentOffset + baselineOffset,
                    textW + 6, 15 + dayGap);

                // Dark fills get white text and light fills get black text.
                if (UiUtils.luminance(colour) < 0.5f) {
                    g.setColor(Color.white);
                } else {
                    g.setColor(Color.black);
                }
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g.setFont(arialBoldFont11);
                g.drawString(s, rightEdge - (rightMargin - 9),
                    y1 + 4 + baselineOffset);

                g.setColor(colour);
                // The leader line joins the value's y at the axis edge to the moved label.
                g.drawLine(rightEdge - rightMargin + 1, x1,
                    rightEdge - (rightMargin - 4), y1);

                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
            }
        }
    }

    // ── ChartCanvas.paintLegendSwatches ──────────────────────────────────────

    /**
     * Paints inline colour swatches and labels for each MA series in the
     * chart's legend row.
     */
    private void paintLegendSwatches(Graphics2D g, Chart chart) {
        int x = 5;
        int y = (int) chart.originY + 9;
        Shape oldClip = g.getClip();
        int maxW = rightEdge - rightMargin - 5;
        // Clips the legend to a 22 px strip left of the right margin so long rows are cut off. The
        // old clip is restored at the end.
        g.setClip(0, y, maxW, 22);

        for (int i = 0; i < chart.getSeriesCount(); i++) {
            ChartSeries series = chart.getSeries(i);
            if (series.getFactor() != 10) continue;

            MovingAverage ma = (MovingAverage) series;
            MovingAverageType maType = ma.m;
            PriceSource priceSource = ma.priceSource;
            String label = MovingAverage.buildLabel(maType, priceSource, ma.getCount(), ma.offset, 0);

            Color color1 = ma.getColor(0);
            Color color2 = ma.getColor(1);

            g.setFont(sansFont9);
            g.setColor(colorScheme.backgroundColor);
            g.fillRect(x, y + 5, UiUtils.stringWidth(label, sansFont9) + 28, 18);

            // One colour, or a null second colour, gives a single 2 px line. Two colours give two
            // stacked lines.
            if (color2 == null || color1.equals(color2)) {
                g.setColor(color1);
                g.fillRect(x + 3, y + 12, 15, 2);
            } else {
                g.setColor(color1);
                g.fillRect(x + 3, y + 11, 15, 2);
                g.setColor(color2);
                g.fillRect(x + 3, y + 13, 15, 2);
            }

            g.setColor(colorScheme.textColor);
            g.drawString(label, x + 23, (y + 17) + headerPad);
            // Moves past the 28 px box padding plus 3 px of spacing.
            x += 31 + UiUtils.stringWidth(label, sansFont9);
        }

        g.setClip(oldClip);
    }

    // ── ChartCanvas.paintTradeMarkers ────────────────────────────────────────

    /**
     * Paints a "T" above and an "F" below every visible bar that has an
     * entry in the price series' upper and lower mark lists.
     */
    private void paintTradeMarkers(Graphics2D g, Chart chart) {
        if (chart.getSeriesType() != 1) return;

        PriceSeries p = (PriceSeries) chart.getSeries(0);
        ArrayList ups = p.upMarks;
        ArrayList downs = p.downMarks;

        int upStart = 0;
        int downStart = 0;
        int x = centeredOffset() - 2;
        g.setFont(sansFont11);
        g.setColor(colorScheme.textColor);
        float xDrawOffset = x;

        ArrayList items = null;
        if (asset != null) items = asset.getValues();
        if (items == null) return;

        // The last two items never get markers, and with fewer than three items nothing is drawn.
        int last = items.size() - 2;

        for (int pos = firstBar; pos < firstBar + visibleBarCount && pos < last; pos++) {

            // ── "T" above the bar ────────────────────────────────────
            if (ups != null && ups.size() > 0) {
                // The search resumes at the last matched index, which only finds every mark if ups
                // is ordered by pos. Only the first match for a bar is drawn.
                int upIndex = upStart;
                for (boolean hasPositions = false; upIndex < ups.size() && !hasPositions; upIndex++) {
                    TradeRecord item = (TradeRecord) ups.get(upIndex);
                    if (item.pos == pos) {
                        g.drawString("T", x - 1, chart.valueToPixel(item.open) - 4);
                        upStart = upIndex;
                        hasPositions = true;
                    }
                }
            }

            // ── "F" below the bar ────────────────────────────────────
            if (downs != null && downs.size() > 0) {
                // The same resume rule applies here, so downs must also be ordered by pos.
                int downIndex = downStart;
                for (boolean hasPositions = false; downIndex < downs.size() && !hasPositions; downIndex++) {
                    TradeRecord item = (TradeRecord) downs.get(downIndex);
                    if (item.pos == pos) {
                        g.drawString("F", x - 1,
                                (chart.valueToPixel(item.close) + 14) + barOffset);
                        downStart = downIndex;
                        hasPositions = true;
                    }
                }
            }

            if (scale == 1.0f) {
                x += barSpacing;
            } else {
                xDrawOffset += barSpacing * scale;
                x = (int) xDrawOffset;
            }
        }
    }

    // Draws the measurement line and info box between the anchor point and the cursor
    private void drawTooltip(Graphics2D g, int layer) {
        // Draws only while pressed with nothing selected, no active note, drag allowed, and only
        // on the layer that matches the group of the active panel's first series.
        if (pressed && selectedItem == null && draggedItem == null && currentChart != null && currentChart.getSeries(0).getGroup() == layer && !altDown) {
            // Saved here and restored at the end, so painting after the tooltip is not held to the
            // reduced clip.
            Rectangle clipBounds = g.getClipBounds();
            int top = (int)currentChart.originY - 4;
            int bottom = (int)currentChart.height - 1;
            // The clip leaves out the right margin of rightMargin pixels, so the line and box
            // never paint over that strip.
            g.setClip(0, top, rightEdge - rightMargin, bottom);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setFont(arialBoldFont11);
            g.setColor(colorScheme.caretColor);
            g.drawLine(pressX, pressY, mouseX, mouseY);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            ArrayList dadosarray = null;
            if (asset != null) {
                dadosarray = asset.getValues();
            }
            int indexFinal = indexAt(mouseX);
            int indexInicial = indexAt(pressX);
            TradeRecord d1 = (TradeRecord) dadosarray.get(indexFinal);
            Calendar date1 = d1.date;
            TradeRecord d2 = (TradeRecord) dadosarray.get(indexInicial);
            Calendar date2 = d2.date;
            // Counts both end bars, so anchor and cursor on the same bar give 1, and indices 10
            // and 13 give 4.
            int gap = Math.abs(indexFinal - indexInicial) + 1;
            long diffDates = date1.getTimeInMillis() - date2.getTimeInMillis();
            // Whole days, truncated and without sign: a 36-hour span gives 1, in either drag
            // direction.
            int days = (int)(Math.abs(diffDates) / 86400000L);
            double val1 = currentChart.coordToValue(mouseY);
            double val2 = currentChart.coordToValue(pressY);
            double change = MovingAverages.percentChange(val1, val2);
            String barNumWord = "barra";
            // These display modes take the "candle" word, all others "barra"; either becomes
            // plural when more than one bar is spanned.
            if (periodMultiplier == 1 || periodMultiplier == 6 || periodMultiplier == 8 || periodMultiplier == 9 || periodMultiplier == 11) {
                barNumWord = "candle";
            }
            if (gap > 1) {
                barNumWord = (new StringBuilder()).append(barNumWord).append("s").toString();
            }
            String daysWord = String.format("%d dias", new Object[] {
                Integer.valueOf(days)
            });
            String barNum = String.format("%d %s", new Object[] {
                Integer.valueOf(gap), barNumWord
            });
            String changeStr = String.format("%,.2f (%,.2f%s)", new Object[] {
                Double.valueOf(val1 - val2), Double.valueOf(change), "%"
            });
            // Sets the precision from lineWidth, so 2 gives "%,.2f" and 4 gives "%,.4f".
            String fmt = (new StringBuilder()).append("%,.*f").toString().replace("*", String.format("%d", new Object[] {
                Integer.valueOf(lineWidth)
            }));
            // Replaces the generic "%d dias" text for zero and one day.
            if (days == 0) {
                daysWord = "mesmo dia";
            } else if (days == 1) {
                daysWord = "1 dia";
            }
            String priceWord;
            if (currentChart.getSeriesType() == 1) {
                priceWord = "Pre\347o";
            } else {
                priceWord = "Valor";
            }
            String labels[] = {
                String.format("%s final:  ", new Object[] {
                    priceWord
                }), String.format("%s inicial:  ", new Object[] {
                    priceWord
                }), "Data final:  ", "Data inicial:  "
            };
            String values[] = {
                String.format(fmt, new Object[] {
                    Double.valueOf(val1)
                }), String.format(fmt, new Object[] {
                    Double.valueOf(val2)
                }), UiUtils.formatDateMinutes(date1, resizing), UiUtils.formatDateMinutes(date2, resizing)
            };
            int maxLabelWidth = 0;
            int maxValueWidth = 0;
            for (int i = 0; i < 4; i++) {
                int w = UiUtils.stringWidth(labels[i], arialBoldFont11);
                if (w > maxLabelWidth) {
                    maxLabelWidth = w;
                }
            }

            for (int i = 0; i < 4; i++) {
                int w = UiUtils.stringWidth(values[i], arialBoldFont11);
                if (w > maxValueWidth) {
                    maxValueWidth = w;
                }
            }

            // Seven rows each add barGap, so a barGap of 0 gives a 108-pixel box and 2 gives 122.
            int boxH = 108 + barGap * 7;
            int boxW = maxLabelWidth + maxValueWidth + 14;
            int changeWidth = UiUtils.stringWidth(changeStr, arialBoldFont11);
            int daysWidth = UiUtils.stringWidth(daysWord, arialBoldFont11);
            int gapWidth = UiUtils.stringWidth(barNum, arialBoldFont11);
            int valueOffset = maxLabelWidth + 8;
            int cx = mouseX + 12;
            int cy = mouseY - 45;
            int largestTextWidth = Math.max(Math.max(changeWidth, daysWidth), gapWidth);
            // Widens the box so the centred change, bar and day lines fit.
            if (boxW < largestTextWidth)
                boxW = largestTextWidth;
            // On overflow at the right the box moves to the left of the cursor, but never past the
            // margin edge.
            if (cx + boxW > rightEdge - rightMargin)
                cx = Math.min(mouseX - 12 - boxW, (rightEdge - rightMargin - boxW) - 1);
            // The top clamp runs after the bottom clamp, so a box taller than the area stays
            // pinned to the top.
            if (cy + boxH > top + bottom)
                cy = (top + bottom - boxH) - 1;
            if (cy < top)
                cy = top;
            // A box wider than the space left of the margin is pinned at x = 1.
            if (cx < 0)
                cx = 1;
            g.setColor(colorScheme.labelColor);
            g.fillRect(cx, cy, boxW, boxH);
            g.setColor(colorScheme.tabColor);
            g.drawRect(cx, cy, boxW, boxH);
            // A zero change gets the same colour as a rise.
            if (change < 0.0D)
                g.setColor(colorScheme.redSoft);
            else
                g.setColor(colorScheme.greenSoft);
            // Saved so the dashed stroke applies only to the three separator lines.
            Stroke savedStroke = g.getStroke();
            g.drawString(changeStr, cx + (boxW - changeWidth) / 2, cy + 14 + barPad);
            g.setColor(colorScheme.gridColor);
            g.setStroke(dottedStroke);
            g.drawLine(cx + 1, cy + 18 + extraFlag, (cx + boxW) - 1, cy + 18 + extraFlag);
            g.drawLine(cx + 1, cy + 48 + extraSpacing, (cx + boxW) - 1, cy + 48 + extraSpacing);
            g.drawLine(cx + 1, cy + 78 + row3Offset, (cx + boxW) - 1, cy + 78 + row3Offset);
            g.setStroke(savedStroke);
            g.setColor(colorScheme.caretColor);
            g.drawString(labels[0], cx + 6, (cy + 32 + barGap) + barPad);
            g.drawString(labels[1], cx + 6, (cy + 44 + (barGap << 1)) + barPad);
            g.drawString(labels[2], cx + 6, (cy + 62 + barGap * 3) + barPad);
            g.drawString(labels[3], cx + 6, (cy + 74 + (barGap << 2)) + barPad);
            g.drawString(values[0], cx + valueOffset, (cy + 32 + barGap) + barPad);
            g.drawString(values[1], cx + valueOffset, (cy + 44 + (barGap << 1)) + barPad);
            g.drawString(values[2], cx + valueOffset, (cy + 62 + barGap * 3) + barPad);
            g.drawString(values[3], cx + valueOffset, (cy + 74 + (barGap << 2)) + barPad);
            g.setColor(colorScheme.cyanSoft);
            g.drawString(barNum, cx + (boxW - gapWidth) / 2, (cy + 92 + barGap * 5) + barPad);
            g.drawString(daysWord, cx + (boxW - daysWidth) / 2, (cy + 104 + barGap * 6) + barPad);
            g.setClip(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
            // Reapplied on every draw while the measurement is shown.
            setCursor(crosshairCursor);
            return;
        }
    }

    /**
     * Draws one series according to its kind code.
     */
    private void drawIndicator(Graphics2D g, Chart chart, ChartSeries series) {

        // Null arguments return before any drawing. Kind codes with no case fall through the
        // switch and draw nothing.
        if (chart == null || series == null) return;
        int kind = series.getFactor();
        switch (kind) {
            case 1: {
                // Price series are drawn only while flagged is set; otherwise kind 1 draws
                // nothing.
                if (flagged) {
                    PriceSeries ps = (PriceSeries)series;
                    int t = ps.getType();
                    // Every chart type leaves the inner switch with break, so this clip is always
                    // undone by restoreClip after it. A return inside the switch would leave the
                    // clip set on g.
                    clipToSeries(g, ps.getChart());
                    switch (t) {
                        case 1: case 6: case 9: case 11: {
                            drawOhlcBars(g, ps, false,
                                applyAlpha(ps.getColor(0)),
                                applyAlpha(ps.getColor(2)),
                                applyAlpha(ps.getColor(1)),
                                applyAlpha(ps.getColor(3)));

                            break;
                        } case 2: case 3: case 10: {
                            drawThickLines(g, ps, false,
                                applyAlpha(ps.getColor(4)),
                                applyAlpha(ps.getColor(5)),
                                t == 2 || t == 10,
                                ps.getLineStyle());
                            break;
                        } case 4: {
                            drawPolyline(g, ps, false,
                                applyAlpha(ps.getColor(6)),
                                applyAlpha(ps.getColor(7))
                            );
                            break;
                        } case 5: {
                            drawColumns(g, ps, false,
                                applyAlpha(ps.getColor(6)),
                                applyAlpha(ps.getColor(7)),
                                applyAlpha(ps.getColor(8)),
                                false);
                            break;
                        } case 7: {
                            drawListBars(g, ps, false, ps.getValues(),
                                applyAlpha(ps.getColor(4)),
                                applyAlpha(ps.getColor(5))
                            );
                            break;
                        } case 8: {
                            Color creColor = applyAlpha(ps.getColor(0));
                            Color plusColor= applyAlpha(ps.getColor(2));
                            Color nocolor = applyAlpha(ps.getColor(1));
                            Color minColor = applyAlpha(ps.getColor(3));
                            // A missing colour skips candle drawing altogether. This break only
                            // leaves the inner switch, so restoreClip below still runs.
                            if (creColor == null || plusColor == null ||
                               nocolor == null || minColor == null) break;

                            // Bars start 2 pixels left of the plot origin and are shifted further
                            // left by viewStart.
                            int gx = centeredOffset() - 2 - viewStart;
                            int x = 0;
                            int xadj = 0;
                            // w is half the slot and half is a quarter of it, so the wick sits at
                            // gx + half. With barSpacing 10 and zoomLevel above 2: w = 5, half = 2,
                            // x = 1 and xadj = 1. The outline then spans gx - 1 to gx + 5 around a
                            // wick at gx + 2.
                            int w = barSpacing / 2;
                            int half = w / 2;
                            if (this.zoomLevel > 2 ) {
                                x = 1;
                                if (w %2 != 0) xadj = 1;
                            }
                            // When zoom is not 1, the position is accumulated in a float and
                            // truncated at each step, so rounding does not pile up. With barSpacing
                            // 8 and zoom 1.3 the step is 10.4. After five bars the offset is 52,
                            // not the 50 that five truncated steps of 10 would give.
                            float tempX = gx;
                            ArrayList list = ps.getValues();
                            // An absent or empty bar list draws nothing. Like the colour check
                            // above, this break still reaches restoreClip.
                            if (list == null || list.size() == 0) break;
                            TradeRecord bar = (TradeRecord)list.get(
                                Math.min(Math.max(0, this.firstBar), list.size() -1));

                            boolean crop = hasData(ps);

                            // The loop stops at the end of the bar list as well as at the end of
                            // the visible window, so a short list draws fewer candles. firstBar
                            // is used here without the clamp applied above, so it must not be
                            // negative.
                            for (int i = firstBar; i < firstBar + visibleBarCount && i < list.size(); i++) {

                                bar = (TradeRecord)list.get(i);

                                // Each wick runs from yHigh or yLow to the nearer body edge.
                                int yHigh   = ps.pixelAt(bar.getOpen());
                                int yLow  = ps.pixelAt(bar.getClose());

                                int yOO = ps.pixelAt(bar.getInitialCapital());
                                int yCC = ps.pixelAt(bar.getFinalCapital());

                                float fOO = bar.getInitialCapital();
                                float fCC = bar.getFinalCapital();
                                float fPrev = bar.getPreviousFinal();

                                // outline colour from the move against the previous bar, body fill only for falling bars
                                Color c1, c;
                                // A close equal to the previous close counts as rising, and a
                                // close equal to the open counts as hollow. For example, previous
                                // close 10, open 12 and close 11 give the creColor outline with a
                                // plusColor body.
                                if (fCC >= fPrev && fCC >= fOO) {
                                    c1 = creColor; c = null;
                                } else if (fCC >= fPrev && fCC < fOO) {
                                    c1 = creColor; c = plusColor;
                                } else if (fCC < fPrev && fCC >= fOO) {
                                    c1 = nocolor;  c = null;
                                } else {
                                    c1 = nocolor;  c = minColor;
                                }

                                // The body top is yCC here and yOO in the else branch. The height
                                // is therefore non-negative only while toY gives higher prices a
                                // smaller y, and Graphics draws nothing for a negative height.
                                if (fCC >= fOO) {
                                    if (crop) {
                                        // The series' own mark colour wins over the pane's mark
                                        // colour 0. If both are null, the outline colour chosen
                                        // above stays.
                                        Color ct = colorFor(ps, i, false);
                                        if (ct == null) ct = ps.getChart().getColor(0, i);
                                        if (ct != null) c1 = ct;
                                    }
                                    g.setColor(c1);
                                    g.drawLine(gx + half, yHigh, gx + half, Math.min(yOO, yCC));
                                    g.drawLine(gx + half, yLow, gx + half, Math.max(yOO, yCC));

                                    // When open and close map to the same y, the candle gets a
                                    // flat tick instead of a body.
                                    if (yOO != yCC) {
                                        // Hollow bodies (c is null) get only the outline.
                                        if (c != null) {
                                            if (crop) {
                                                // Body fills look up markedColor and then pane mark
                                                // colour 1, a slot separate from the outline's.
                                                Color ct = colorFor(ps, i);
                                                if (ct == null) ct = ps.getChart().getColor(1, i);
                                                if (ct != null) c = ct;
                                            }
                                            g.setColor(c);
                                            g.fillRect(gx - xadj, yCC, w + x, yOO - yCC);
                                        }
                                        // The outline is drawn after the fill so that it stays
                                        // visible on top of it.
                                        g.setColor(c1);
                                        g.drawRect(gx - xadj, yCC, w + x, yOO - yCC);
                                    } else {
                                        g.drawLine(gx - xadj, yOO, gx + w + x, yOO);
                                    }
                                } else {
                                    if (crop) {
                                        Color  ct = colorFor(ps, i, false);
                                        if (ct == null) ct = ps.getChart().getColor(0, i);
                                        if (ct != null) c1 = ct;
                                    }
                                    g.setColor(c1);
                                    g.drawLine(gx + half, yHigh, gx + half, Math.min(yOO, yCC));
                                    g.drawLine(gx + half, yLow, gx + half, Math.max(yOO, yCC));

                                    if (yOO != yCC) {
                                        if (c != null) {
                                            if (crop) {
                                                Color ct = colorFor(ps, i);
                                                if (ct == null) ct = ps.getChart().getColor(1, i);
                                                if (ct != null) c = ct;
                                            }
                                            g.setColor(c);
                                            g.fillRect(gx - xadj, yOO, w + x, yCC - yOO);
                                        }
                                        g.setColor(c1);
                                        g.drawRect(gx - xadj, yOO, w + x, yCC - yOO);
                                    } else {
                                        g.drawLine(gx - xadj, yOO, gx + w + x, yOO);
                                    }
                                }
                                // At zoom 1 the step is exactly barSpacing; any other zoom uses the
                                // float position instead.
                                if (this.scale == 1.0F) {
                                    gx += barSpacing;
                                } else {
                                    tempX = tempX + (barSpacing * scale);
                                    gx = (int)tempX;
                                }
                            }
                            break;
                        }
                    }

                    restoreClip(g);
                }
                break;
            } case 2: {
                VolumeIndicator vi = (VolumeIndicator)series;
                // OBV draws from aux values rather than values 0. In two-colour mode both sides
                // use colour 2.
                if (vi.volumeType == ChartCategory.OBV) {
                    drawHorizontalLine(g, vi, 0, vi.getColor(4));
                    if (vi.isSelected()) {
                        drawSeriesBand(g, vi, null, vi.getDoubleRow(0),
                            vi.getColor(2), vi.getColor(2));
                    } else {
                        drawSeries(g, vi, null, vi.getDoubleRow(0),
                            vi.getColor(2));
                    }
                } else if (!vi.isSelected()) {
                    // Volume that is neither OBV nor two-colour is drawn as a step line. The
                    // two-colour path also takes the aux data and a third colour.
                    drawStepLine(g, vi);
                } else {
                    drawBars(g, vi, null, vi.getDoubleRow(0),
                        vi.getColor(0),vi.getColor(1), vi.getProjectedValue(), vi.getColor(3));
                }
                break;
            } case 3: {
                RsiIndicator rsi = (RsiIndicator) series;
                // A level of exactly 0 is treated as unset, so this path can never draw a level
                // line at zero.
                if (rsi.upperLevel != 0.0F)
                    drawHorizontalLine(g, rsi, rsi.upperLevel,rsi.getColor(1));
                if (rsi.lowerLevel != 0.0F)
                    drawHorizontalLine(g, rsi, rsi.lowerLevel,rsi.getColor(1));
                drawSeries(g, rsi, rsi.getFloatRow(0), null,rsi.getColor(0));
                break;
            } case 4: {
                AdxIndicator adx = (AdxIndicator) series;

                drawHorizontalLine(g, adx, adx.getMultiplier(),adx.getColor(3));

                // Mode 0 draws the main line, plus two extra lines when enabled. Any other mode
                // draws only values 0 in colour 4. The level line is drawn in every mode.
                if (adx.variant == 0) {
                    drawSeriesAt(g, adx, adx.getFloatRow(0), null, adx.getColor(0), 0);
                    if (adx.isShowBands()) {
                        drawSeriesAt(g, adx, adx.getFloatRow(1), null, adx.getColor(1), 1);
                        drawSeriesAt(g, adx, adx.getFloatRow(2), null, adx.getColor(2), 2);
                    }
                } else {
                    drawSeries(g, adx, adx.getFloatRow(0), null,adx.getColor(4));
                }
                break;
            } case 5: {
                // The zero line is drawn before the series so that the series paints over it.
                drawHorizontalLine(g, series, 0, series.getColor(4));

                if (!series.isSelected()) {
                    drawSeriesAt(g, series, series.getFloatRow(0), null,series.getColor(0), 0);
                    drawSeriesAt(g, series, series.getFloatRow(1), null,series.getColor(1), 1);
                } else {
                    drawSeriesBand(g, series, series.getFloatRow(0), null,
                        series.getColor(2), series.getColor(3));
                }
                break;
            } case 6: {
                MacdIndicator macd = (MacdIndicator) series;

                drawHorizontalLine(g, macd, 0, macd.getColor(4));

                if (!macd.isSelected()) {
                    drawSeriesAt(g, macd, macd.getFloatRow(0), null,macd.getColor(0), 0);

                    if (macd.getSignalPeriod() > 1) {
                        drawSeriesAt(g, macd, macd.getFloatRow(1), null,macd.getColor(1), 1);
                    }
                } else {
                    drawSeriesBand(g, macd, macd.getFloatRow(0), null,
                        macd.getColor(2), macd.getColor(3));
                }
                break;
            } case 7: {
                drawHorizontalLine(g, series, 0, series.getColor(3));

                if (!series.isSelected()) {
                    drawSeries(g, series, series.getFloatRow(0), null, series.getColor(0));
                } else {
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 8: {
                Stochastic sto = (Stochastic)series;
                // Same rule as RSI: a level of 0 draws no line.
                if (sto.upperLevel != 0.0F)
                    drawHorizontalLine(g, sto, sto.upperLevel,sto.getColor(1));
                if (sto.lowerLevel != 0.0F)
                    drawHorizontalLine(g, sto, sto.lowerLevel,sto.getColor(1));

                drawSeriesAt(g, sto, sto.getFloatRow(0), null,sto.getColor(0), 0);
                if (sto.getSignalPeriod() > 1) {
                    drawSeriesAt(g, sto, sto.getFloatRow(1), null,sto.getColor(2), 1);
                }
                break;
            } case 9: {
                drawBandSeries(g, series, false);
                break;
            } case 10: {
                drawStepLine(g, series);
                break;
            } case 11: {
                Envelope en = (Envelope)series;
                // Values, colours and slot arguments pair up out of order. Values 0 use colour 1
                // and slot 2, values 1 use colour 2 and slot 0, and values 2 use colour 0 and slot
                // 1. Each set also carries its matching aux values.
                if (en.getShowMiddleLine())
                    drawSeriesAt(g, en, en.getFloatRow(0), en.getDoubleRow(0),
                        en.getColor(1), 2);
                drawSeriesAt(g, en, en.getFloatRow(1), en.getDoubleRow(1),
                    en.getColor(2), 0);
                drawSeriesAt(g, en, en.getFloatRow(2), en.getDoubleRow(2),
                    en.getColor(0), 1);
                break;
            } case 12: {
                drawSeriesAt(g, series, series.getFloatRow(0), null,series.getColor(0), 0);
                drawSeriesAt(g, series, series.getFloatRow(1), null,series.getColor(1), 1);
                break;
            } case 13: {
                drawZeroCrossings(g, series);
                break;
            } case 14: {
                MoneyFlowIndex mfi = (MoneyFlowIndex) series;
                if (mfi.upperLevel != 0.0F)
                    drawHorizontalLine(g, mfi, mfi.upperLevel,mfi.getColor(1));
                if (mfi.lowerLevel != 0.0F)
                    drawHorizontalLine(g, mfi, mfi.lowerLevel,mfi.getColor(1));

                drawSeries(g, mfi, mfi.getFloatRow(0), null,mfi.getColor(0));
                break;
            } case 15: {
                CciIndicator cci = (CciIndicator) series;

                drawHorizontalLine(g, cci, 0, cci.getColor(3));
                // level lines only when the pane is tall enough
                if (cci.getChart().height > 80.0F) {
                    drawHorizontalLine(g, cci, cci.getUpperLimit(),cci.getColor(3));
                    drawHorizontalLine(g, cci, cci.getLowerLimit(),cci.getColor(3));
                }
                if (!cci.isSelected()) {
                    drawSeries(g, cci, cci.getFloatRow(0), null,cci.getColor(0));
                } else {
                    drawSeriesBand(g, cci, cci.getFloatRow(0), null,
                        cci.getColor(1),cci.getColor(2));
                }
                break;
            } case 16: {
                drawLineSeries(g, series, false);
                break;
            } case 17: {
                // Here the zero line appears only in two-colour mode; kind 51 follows the same
                // rule.
                if (!series.isSelected()) {
                    drawSeriesAt(g, series, series.getFloatRow(0), null,series.getColor(0), 0);
                    drawSeriesAt(g, series, series.getFloatRow(1), null,series.getColor(1), 1);
                } else {
                    drawHorizontalLine(g, series, 0, series.getColor(2));
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(0),series.getColor(1));
                }
                break;
            } case 18: {
                drawBarSeries(g, series, false);
                break;
            } case 19: {
                WilliamsRIndicator wr = (WilliamsRIndicator) series;
                if (wr.upperLevel != 0.0F)
                    drawHorizontalLine(g, wr, wr.upperLevel,wr.getColor(1));
                if (wr.lowerLevel != 0.0F)
                    drawHorizontalLine(g, wr, wr.lowerLevel,wr.getColor(1));

                drawSeries(g, wr, wr.getFloatRow(0), null,wr.getColor(0));
                break;
            } case 20: {
                // This kind plots only the aux values, not values 0.
                drawSeries(g, series, null,series.getDoubleRow(0),series.getColor(0));
                break;
            } case 21: {
                drawSeriesAt(g, series, series.getFloatRow(0), null,series.getColor(0), 0);
                drawSeriesAt(g, series, series.getFloatRow(1), null,series.getColor(1), 1);
                drawSeriesAt(g, series, series.getFloatRow(2), null,series.getColor(2), 2);
                break;
            } case 22: {
                AroonIndicator ar = (AroonIndicator) series;

                if (ar.variant == 0) {
                    drawSeriesAt(g, ar, ar.getFloatRow(0), null,ar.getColor(0), 0);
                    drawSeriesAt(g, ar, ar.getFloatRow(1), null,ar.getColor(1), 1);
                } else {
                    drawHorizontalLine(g, ar, 0, ar.getColor(3));
                    if (!ar.isSelected()) {
                        drawSeries(g, ar, ar.getFloatRow(0), null,ar.getColor(2));
                    } else {
                        drawSeriesBand(g, ar, ar.getFloatRow(0), null,
                            ar.getColor(0),ar.getColor(1));
                    }
                }
                break;
            } case 23: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 24: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 25: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 26: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 27: {
                ChaikinIndicator ch = (ChaikinIndicator) series;

                // Mode 1 omits the zero line.
                if (ch.variant != 1) {
                    drawHorizontalLine(g, ch, 0, ch.getColor(1));
                }
                if (!ch.isSelected()) {
                    drawSeries(g, ch, ch.getFloatRow(0), null,ch.getColor(0));
                } else {
                    drawSeriesBand(g, ch, ch.getFloatRow(0),null,
                        ch.getColor(2),ch.getColor(3));
                }
                break;
            } case 28: {
                float[] data = series.getFloatRow(0);
                Color color  = series.getColor(0);

                if (data != null) {
                    int     i;
                    int     first = series.getStartIndex();
                    // Points sit a quarter slot in from the slot's left edge; with barSpacing 8 that
                    // is 2 pixels.
                    int     x = centeredOffset() - 2 - viewStart + barSpacing / 4;
                    int     w;
                    int     w2;

                    g.setColor(color);
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                    float   xx = x;

                    // The clip is set and undone under the same clip-mode test, so both checks
                    // must change together.
                    if (series.getChart().getSeriesType() ==1)
                        clipToSeries(g, series.getChart());

                    g.setColor(color);
                    // The dot diameter is 2 plus the point size. With point size 3, w = 5 and w2 =
                    // 2, so the circle spans x - 2 to x + 3.
                    w2 = (w = 2 + series.getPointSize()) / 2;

                    boolean crop = hasData(series);

                    for (i = firstBar ; i < firstBar + visibleBarCount; i++) {
                        // Float.MIN_VALUE marks a missing value
                        double  value = Float.MIN_VALUE;
                        // Indices past the end of the data keep the missing marker, so the loop
                        // does not need a bound on data.length.
                        if (data != null  &&  i < data.length) value = data[i];
                        // toY is called for missing values too. The resulting y is only used when
                        // the point is actually drawn.
                        int y = series.pixelAt(value);
                        // The value is widened to double, but a float equal to Float.MIN_VALUE
                        // still compares equal after widening. So missing points of either sign
                        // are skipped, as are indices before getStartIndex.
                        if (i >= first &&  Math.abs(value) != Float.MIN_VALUE) {
                            // A per-bar colour, where present, replaces the series colour, and a
                            // null per-bar colour falls back to it. A marked colour then overrides
                            // both.
                            if (series.isInteractive()) {
                                Color fc = series.getDefaultColor(i);
                                if (fc != null) {
                                    g.setColor(fc);
                                } else {
                                    g.setColor(color);
                                }
                            }
                            Color fc;
                            if (crop && (fc = colorFor(series, i)) != null) {
                                g.setColor(fc);
                            }
                            g.fillArc(x - w2, y - w2, w,w, 0, 360);
                        }
                        if (scale == 1.0F) {
                            x += barSpacing;
                        } else {
                            xx = xx + (barSpacing * scale);
                            x = (int)xx;
                        }
                    }
                    if (series.getChart().getSeriesType() ==1)
                        restoreClip(g);

                    // Antialiasing is switched off afterwards rather than restored, so later
                    // drawing sees it off whatever it was before.
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
                }
                break;
            } case 29: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 30: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 31: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 32: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 33: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 34: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isSelected()) {
                    drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                } else {
                    drawSeriesBand(g, series, series.getFloatRow(0), null,series.getColor(1),series.getColor(2));
                }
                break;
            } case 35: {
                UltimateOscillator uo = (UltimateOscillator) series;
                if ( uo.upperLevel != 0.0F )
                    drawHorizontalLine(g, uo, uo.upperLevel,uo.getColor(1));
                if ( uo.lowerLevel != 0.0F )
                    drawHorizontalLine(g, uo, uo.lowerLevel,uo.getColor(1));

                drawSeries(g, uo, uo.getFloatRow(0), null,uo.getColor(0));
                break;
            } case 36: {
                drawHorizontalLine(g, series, 0, series.getColor(1));
                if (!series.isSelected()) {
                    drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                } else {
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(2),series.getColor(3));
                }
                break;
            } case 37: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isSelected()) {
                    drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                } else {
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 38: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isSelected()) {
                    drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                } else {
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 39: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 40: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 41: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isSelected()) {
                    drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                } else {
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 42: {
                drawHistogramSeries(g, series, false);
                break;
            } case 43: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 44: {
                drawSegmentSeries(g, series, false);
                break;
            } case 45: {
                CmoIndicator cmo = (CmoIndicator) series;
                if (cmo.upperLevel != 0.0F)
                    drawHorizontalLine(g, cmo, cmo.upperLevel,cmo.getColor(1));
                if (cmo.lowerLevel != 0.0F)
                    drawHorizontalLine(g, cmo, cmo.lowerLevel,cmo.getColor(1));

                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 46: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isSelected()) {
                    drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                } else {
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 47: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 48: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isSelected()) {
                    drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                } else {
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 49: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 50: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isSelected()) {
                    drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                } else {
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 51: {
                if (!series.isSelected()) {
                    drawSeriesAt(g, series, series.getFloatRow(0), null,series.getColor(0), 0);
                    drawSeriesAt(g, series, series.getFloatRow(1), null,series.getColor(1), 1);
                } else {
                    drawHorizontalLine(g, series, 0, series.getColor(2));
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(0),series.getColor(1));
                }
                break;
            } case 52: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 53: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 54: {
                PivotPoints pp = (PivotPoints) series;
                boolean[]   show = pp.getVisibleLines();
                String[]  name = pp.getLabels();
                // Pivot points are drawn only when there are exactly seven level names. The
                // visibility array must then hold at least seven entries.
                if (name != null && 7 == name.length) {
                    for (int i = 0; i < 7; i++) {
                        if (show[i]) {
                            float[] data = pp.getFloatRow(i);
                            Color color  = pp.getColor(i);
                            String  title = name[i];
                            boolean text = pp.isShowLabels();
                            if (data != null) {

                                int       i2;
                                int       lineX = 0;
                                int       prevX = 0;
                                int       y2 = 0;
                                int       x = centeredOffset() - 2 - viewStart + barSpacing / 4;
                                g.setColor(color);
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);

                                double  price = 0;
                                double  prevPrice = 0;
                                float     xx = x;

                                if (pp.getChart().getSeriesType() ==1)
                                    clipToSeries(g, pp.getChart());

                                Stroke ps = g.getStroke();
                                // The stroke is saved here and restored below, but the font stays
                                // sansBoldFont10 after this case.
                                g.setFont(sansBoldFont10);
                                g.setStroke(pp.getStroke());

                                // On the first pass prevX and y2 are still 0, so no segment is
                                // closed. A level whose y is 0 or less never closes a segment or
                                // gets a label.
                                for (i2 = firstBar ; i2 < firstBar + visibleBarCount; i2++) {
                                    // Bars past the end of the data count as missing.
                                    price = Float.MIN_VALUE;
                                    if (data != null  &&  i2 < data.length) price = data[i2];
                                    int y1 = pp.pixelAt(price);

                                    // the level changed: close the segment drawn so far
                                    if (prevX > 0  &&  y2 > 0  &&  y2 != y1) {
                                        int titleX = lineX;
                                        // The finished segment runs from lineX to the current x,
                                        // at the previous level's y.
                                        g.drawLine(lineX, y2, x, y2);
                                        // Label mode 2 puts the price at the segment start and
                                        // right-aligns the title to the segment end. Mode 3
                                        // right-aligns the price and keeps the title at the start.
                                        // Other modes print no price.
                                        if (pp.getDrawMode() == 2 || pp.getDrawMode() == 3) {
                                            if (pp.getDrawMode() == 2) titleX = x - UiUtils.stringWidth(title, sansBoldFont10);
                                            // The precision is spliced into the pattern:
                                            // lineWidth 2 gives "%,.2f", so 1234.5 prints as
                                            // 1,234.50 with the default locale's grouping. The
                                            // label uses prevPrice because price already holds the
                                            // new level.
                                            String price2 = String.format("%,.*f".replace("*", String.format("%d", lineWidth)), prevPrice);
                                            if (pp.getDrawMode() == 2)
                                                g.drawString(price2,
                                                    lineX, y2 -3);
                                            else
                                                g.drawString(price2,
                                                    x - UiUtils.stringWidth(price2, sansBoldFont10), y2 -3);
                                        }
                                        if (text) g.drawString(title, titleX, y2 -3);
                                        // The next segment starts where this one ended.
                                        lineX = x;
                                    }
                                    prevX = x;
                                    y2 = y1;
                                    prevPrice = price;
                                    // A segment starts at the first bar with a real price, so
                                    // leading missing values leave no line.
                                    if (lineX == 0  &&  price != Float.MIN_VALUE) lineX = x;

                                    if (scale == 1.0F) {
                                        x += barSpacing;
                                    } else {
                                        xx = xx + (barSpacing * scale);
                                        x = (int)xx;
                                    }
                                }
                                // the last segment runs to the right edge of the plot
                                if (prevX > 0  &&  y2 > 0) {
                                    int titleX = lineX;
                                    // The last level runs to the plot's right edge. With
                                    // rightEdge 800 and rightMargin 65, that is x = 729.
                                    g.drawLine(lineX, y2, rightEdge - rightMargin - 6, y2);
                                    if (pp.getDrawMode() == 2 || pp.getDrawMode() == 3) {
                                        if (pp.getDrawMode() == 2) titleX = rightEdge - rightMargin - 6- UiUtils.stringWidth(title, sansBoldFont10);
                                        String price2 = String.format("%,.*f".replace("*", String.format("%d", lineWidth)), price);
                                        if (pp.getDrawMode() == 2)
                                            g.drawString(price2, lineX,y2-3);
                                        else
                                            g.drawString(price2,
                                                rightEdge - rightMargin - 6- UiUtils.stringWidth(price2, sansBoldFont10), y2-3);

                                    } else if (pp.getDrawMode() == 1) {
                                        titleX = rightEdge - rightMargin - 6- UiUtils.stringWidth(title, sansBoldFont10);
                                    }
                                    if (text) g.drawString(title,titleX, y2-3);
                                }

                                if (pp.getChart().getSeriesType() ==1)
                                    restoreClip(g);
                                // This puts back the stroke saved before the loop, so the level's
                                // stroke does not leak to later series.
                                g.setStroke(ps);
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_OFF);
                            }
                        }
                    }
                }
                break;
            } case 55: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isSelected()) {
                    drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                } else {
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 56: {
                drawObvIndex(g, series, false);
                break;
            } case 57: {
                if (!series.isSelected()) {
                    drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                } else {
                    // Both sides use colour 0.
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(0),series.getColor(0));
                }
                break;
            } case 58: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 59: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isSelected()) {
                    drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                } else {
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 60: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 108: {
                // six lines: the first three share colour 0, the rest colour 1
                for (int i = 0; i < 6;i++) {
                    int ci = i < 3 ? 0 : 1;
                    drawSeries(g, series, series.getFloatRow(i), null,series.getColor(ci));
                }
                break;
            } case 61: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 62: {
                // Kinds 62, 63 and 88 reuse kind 13's drawing.
                drawZeroCrossings(g, series);
                break;
            } case 63: {
                drawZeroCrossings(g, series);
                break;
            } case 64: {
                drawHorizontalLine(g, series, 0, series.getColor(3));
                if (!series.isSelected()) {
                    drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                } else {
                    drawSeriesBand(g, series, series.getFloatRow(0),null,
                        series.getColor(1),series.getColor(2));
                }
                break;
            } case 66: {
                drawRangeBoxes(g, series, false);
                break;
            } case 67: {
                ChoppinessIndicator choppinessIndicator = (ChoppinessIndicator)series;
                drawHorizontalLine(g, choppinessIndicator, 0, choppinessIndicator.getColor(1));
                // Same pane-height threshold of 80 as kind 15.
                if (choppinessIndicator.getChart().height > 80.0F) {
                    drawHorizontalLine(g, choppinessIndicator, choppinessIndicator.getUpperRatio(),choppinessIndicator.getColor(1));
                    drawHorizontalLine(g, choppinessIndicator, choppinessIndicator.getLowerRatio(),choppinessIndicator.getColor(1));
                }
                drawSeries(g, choppinessIndicator, choppinessIndicator.getFloatRow(0), null,choppinessIndicator.getColor(0));
                break;
            } case 68: {
                drawNdxIndex(g, series);
                break;
            } case 69: {
                drawPatternIndex(g, series);
                break;
            } case 70: {
                drawPolygon(g, series);
                break;
            } case 71: {
                drawSeries(g, series, series.getFloatRow(0), null,series.getColor(0));
                break;
            } case 72: {
                drawHigherLowerIndex(g, series);
                break;
            } case 73: {
                drawCandlesIndex(g, series);
                break;
            } case 74: {
                drawHlcBarsIndex(g, series);
                break;
            } case 75: {
                drawOhlcBarsIndex(g, series);
                break;
            } case 76: {
                drawComparisonIndex(g, series, false);
                break;
            } case 77: {
                drawMomentumIndex(g, series);
                break;
            } case 78: {
                drawDeMarkerIndex(g, series);
                break;
            } case 79: {
                drawStochasticIndex(g, series);
                break;
            } case 80: {
                drawMciIndex(g, series);
                break;
            } case 81: {
                drawChandelierIndex(g, series);
                break;
            } case 82: {
                drawMacdIndex(g, series);
                break;
            } case 83: {
                drawTrixIndex(g, series);
                break;
            } case 84: {
                drawCciIndex(g, series);
                break;
            } case 85: {
                drawRmiIndex(g, series);
                break;
            } case 86: {
                drawPsrIndex(g, series);
                break;
            } case 87: {
                drawShiIndex(g, series);
                break;
            } case 88: {
                drawZeroCrossings(g, series);
                break;
            } case 89: {
                drawVolumeIndex(g, series);
                break;
            } case 90: {
                drawStateIndex(g, series);
                break;
            } case 91: {
                drawPviIndex(g, series);
                break;
            } case 92: {
                drawPfeIndex(g, series);
                break;
            } case 93: {
                drawNviIndex(g, series);
                break;
            } case 94: {
                drawQqeIndex(g, series);
                break;
            } case 95: {
                drawMfiIndex(g, series);
                break;
            } case 96: {
                drawAdlIndex(g, series);
                break;
            } case 99: {
                drawLabeledBars(g, series);
                break;
            } case 101: {
                drawValueLabels(g, series);
                break;
            } case 103: {
                drawStackedSeries(g, series);
                break;
            } case 104: {
                drawBandSeries(g, series);
                break;
            } case 105: {
                drawSimpleSeries(g, series);
                break;
            } case 106: {
                drawDualLineSeries(g, series);
                break;
            } case 107: {
                drawTriangleMarkers(g, series);
                break;
            } case 109: {
                drawPlainSeries(g, series);
                break;
            } case 110: {
                drawDualBarSeries(g, series);
                break;
            } case 111: {
                drawBaseSeries(g, series);
                break;
            } case 112: {
                drawFlatSeries(g, series);
                break;
            } case 113: {
                drawLabeledSeries(g, series);
                break;
            } case 114: {
                drawAnnotatedSeries(g, series);
                break;
            } case 115: {
                drawDoubleMarked(g, series);
                break;
            } case 116: {
                drawOutlineSeries(g, series);
                break;
            } case 117: {
                drawRowSeries(g, series);
                break;
            } case 118: {
                paintSeries(g, series, false);
                break;
            } case 119: {
                paintPrimarySeries(g, series);
                break;
            } case 120: {
                paintColoredLine(g, series);
                break;
            } case 121: {
                paintDualSeries(g, series);
                break;
            }
        }
    }


    private void drawOhlcBars(Graphics2D gr, ChartSeries ser,
							  boolean perc, Color upCol, Color downCol,
							  Color bodyCol, Color wickCol)
	{
		if (upCol == null || downCol == null || bodyCol == null || wickCol == null)
			return;
		int x = centeredOffset() - 2 - viewStart;
		int zoomInc = 0;
		int oddInc = 0;
		// With barSpacing 8: halfBar 4 and centerOffset 2, so the vertical stroke runs two pixels
		// into the four-pixel body.
		int halfBar = barSpacing / 2;
		int centerOffset = halfBar / 2;
		// Above zoomLevel 2 the body gets one extra pixel, and an odd halfBar shifts it one pixel
		// left; e.g. barSpacing 10 gives halfBar 5 and a body starting at x - 1, six pixels wide.
		if (zoomLevel > 2)
		{
			zoomInc = 1;
			if (halfBar % 2 != 0)
				oddInc = 1;
		}
		float dexPlus = x;
		ArrayList vals = ser.getValues();
		if (vals == null || vals.size() == 0)
			return;
		// reference value for percent mode = first visible bar
		TradeRecord first = (TradeRecord) vals.get(Math.min(Math.max(0, firstBar), vals.size() - 1));
		float initialVal = first.finalCapital;
		int wickRefType = 0;
		if (ser instanceof PriceSeries)
			wickRefType = ((PriceSeries) ser).priceSource;
		// Per-bar colour lookups happen only when hasData holds for the series.
		boolean dynamicOverride = hasData(ser);
		for (int idx = firstBar;
			 idx < firstBar + visibleBarCount && idx < vals.size();
			 idx++)
		{
			TradeRecord tr = (TradeRecord) vals.get(idx);
			int open, close, top, bottom;
			if (perc)
			{
				open = ser.pixelAt(percentChange(tr.open, initialVal));
				close = ser.pixelAt(percentChange(tr.close, initialVal));
				top = ser.pixelAt(percentChange(tr.initialCapital, initialVal));
				bottom = ser.pixelAt(percentChange(tr.finalCapital, initialVal));
			}
			else
			{
				open = ser.pixelAt(tr.open);
				close = ser.pixelAt(tr.close);
				top = ser.pixelAt(tr.initialCapital);
				bottom = ser.pixelAt(tr.finalCapital);
			}
			float tClose = tr.finalCapital;
			// With priceSource 0 a bar is compared with its own initialCapital; any other source
			// compares it with previousFinal.
			float tRef = (wickRefType == 0) ? tr.initialCapital : tr.previousFinal;

			// The two branches differ in whether the body rectangle starts at bottom or at top, so
			// each passes drawRect the height it computes from the other.
			if (tr.finalCapital >= tr.initialCapital)
			{
				Color curColor = (tClose >= tRef) ? upCol : bodyCol;
				if (dynamicOverride)
				{
					// Per-bar outline colour: colorFor first, then chart colour slot 0; the fill
					// below uses slot 1. A null from both keeps the default.
					Color ec = colorFor(ser, idx, false);
					if (ec == null)
						ec = ser.getChart().getColor(0, idx);
					if (ec != null)
						curColor = ec;
				}
				gr.setColor(curColor);
				gr.drawLine(x + centerOffset, open, x + centerOffset, bottom);
				gr.drawLine(x + centerOffset, top, x + centerOffset, close);
				if (top != bottom)
				{
					Color wc = (tClose >= tRef) ? downCol : wickCol;
					if (dynamicOverride)
					{
						Color ec = colorFor(ser, idx);
						if (ec == null)
							ec = ser.getChart().getColor(1, idx);
						if (ec != null)
							wc = ec;
					}
					// The fill is skipped when the interior would be less than one pixel wide;
					// only the outline is drawn then.
					if (halfBar + zoomInc > 1)
					{
						gr.setColor(wc);
						gr.fillRect(x - oddInc + 1, bottom + 1, halfBar + zoomInc - 1, top - bottom - 1);
					}
					gr.setColor(curColor);
					gr.drawRect(x - oddInc, bottom, halfBar + zoomInc, top - bottom);
				}
				else
				{
					// flat body: a single horizontal tick
					gr.drawLine(x - oddInc, top, x + halfBar + zoomInc, top);
				}
			}
			else
			{
				Color curColor = (tClose >= tRef) ? upCol : bodyCol;
				if (dynamicOverride)
				{
					Color ec = colorFor(ser, idx, false);
					if (ec == null)
						ec = ser.getChart().getColor(0, idx);
					if (ec != null)
						curColor = ec;
				}
				gr.setColor(curColor);
				gr.drawLine(x + centerOffset, open, x + centerOffset, top);
				gr.drawLine(x + centerOffset, bottom, x + centerOffset, close);
				if (top != bottom)
				{
					Color wc = (tClose >= tRef) ? downCol : wickCol;
					if (dynamicOverride)
					{
						Color ec = colorFor(ser, idx);
						if (ec == null)
							ec = ser.getChart().getColor(1, idx);
						if (ec != null)
							wc = ec;
					}
					if (halfBar + zoomInc > 1)
					{
						gr.setColor(wc);
						gr.fillRect(x - oddInc + 1, top + 1, halfBar + zoomInc - 1, bottom - top - 1);
					}
					gr.setColor(curColor);
					gr.drawRect(x - oddInc, top, halfBar + zoomInc, bottom - top);
				}
				else
				{
					// flat body: a single horizontal tick
					gr.drawLine(x - oddInc, top, x + halfBar + zoomInc, top);
				}
			}
			// At zoom 1 the step is an exact integer; otherwise the float accumulator carries the
			// fraction so bars do not drift, e.g. barSpacing 8 at zoom 1.1 gives x offsets 8, 17, 26
			// (8.8, 17.6, 26.4 truncated) rather than 8, 16, 24.
			if (scale == 1f)
				x += barSpacing;
			else
				x = (int) (dexPlus += barSpacing * scale);
		}
	}

    private void drawThickLines(Graphics2D gr, ChartSeries ser,
								boolean perc, Color upCol, Color downCol,
								boolean drawLeftNub, int lineWidth)
	{
		if (upCol == null || downCol == null)
			return;
		int x = centeredOffset() - 2 - viewStart;
		int halfBar = barSpacing / 2;
		// A wider stroke takes one pixel off halfBar so the ticks stay inside the bar slot; e.g.
		// barSpacing 8 with lineWidth 1 gives halfBar 3, quarterBar 1 and a right tick ending at x +
		// 3.
		if (lineWidth > 0)
			halfBar--;
		int quarterBar = halfBar / 2;
		float dexPlus = x;
		ArrayList vals = ser.getValues();
		if (vals == null || vals.size() == 0)
			return;
		Stroke old = gr.getStroke();
		gr.setStroke(new BasicStroke(lineWidth + 1));
		TradeRecord first = (TradeRecord) vals.get(Math.min(Math.max(0, firstBar), vals.size() - 1));
		float initialVal = first.finalCapital;
		int wickRefType = 0;
		if (ser instanceof PriceSeries)
			wickRefType = ((PriceSeries) ser).priceSource;
		boolean dynamicOverride = hasData(ser);
		for (int idx = firstBar;
			 idx < firstBar + visibleBarCount && idx < vals.size();
			 idx++)
		{
			TradeRecord tr = (TradeRecord) vals.get(idx);
			int open, close, top, bottom;
			if (perc)
			{
				open = ser.pixelAt(percentChange(tr.open, initialVal));
				close = ser.pixelAt(percentChange(tr.close, initialVal));
				top = ser.pixelAt(percentChange(tr.initialCapital, initialVal));
				bottom = ser.pixelAt(percentChange(tr.finalCapital, initialVal));
			}
			else
			{
				open = ser.pixelAt(tr.open);
				close = ser.pixelAt(tr.close);
				top = ser.pixelAt(tr.initialCapital);
				bottom = ser.pixelAt(tr.finalCapital);
			}

			Color curColor = (tr.finalCapital >= ((wickRefType == 0) ? tr.initialCapital : tr.previousFinal)) ? upCol : downCol;
			if (dynamicOverride)
			{
				Color ec = colorFor(ser, idx);
				if (ec == null)
					ec = ser.getChart().getColor(0, idx);
				if (ec != null)
					curColor = ec;
			}
			gr.setColor(curColor);
			gr.drawLine(x + quarterBar, open, x + quarterBar, close);
			if (drawLeftNub)
				gr.drawLine(x - 1, top,
							x + quarterBar, top);
			gr.drawLine(x + quarterBar, bottom,
						x + (quarterBar << 1) + 1, bottom);
			if (scale == 1f)
				x += barSpacing;
			else
				x = (int) (dexPlus += barSpacing * scale);
		}
		gr.setStroke(old);
	}

    private void drawPolyline(Graphics2D gr, ChartSeries ser,
							  boolean perc, Color upCol, Color downCol)
	{
		if (upCol == null || downCol == null)
			return;
		int prevLeftX = 0, prevTopY = 0;
		int x = centeredOffset() - 2 - viewStart + barSpacing / 4;
		float dexPlus = x;
		ArrayList vals = ser.getValues();
		if (vals == null || vals.size() == 0)
			return;
		Stroke old = gr.getStroke();
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
		gr.setStroke(ser.getStroke());
		int xPoints[] = null, yPoints[] = null;
		// When up and down colours are equal the points are collected into arrays and drawn as one
		// polyline; arrays get one spare slot, and only curPoint entries are drawn.
		int endIdx = firstBar + visibleBarCount;
		int numPoints = endIdx - firstBar, curPoint = 0;
		// a single color allows drawing everything as one polyline
		if (upCol.equals(downCol) && numPoints > 0)
		{
			xPoints = new int[numPoints + 1];
			yPoints = new int[numPoints + 1];
		}
		TradeRecord first = (TradeRecord) vals.get(Math.min(Math.max(0, firstBar), vals.size() - 1));
		float initialVal = first.finalCapital;
		int wickRefType = 0;
		if (ser instanceof PriceSeries)
			wickRefType = ((PriceSeries) ser).priceSource;
		boolean dynamicOverride = hasData(ser);
		for (int idx = firstBar;
			 idx < endIdx && idx < vals.size();
			 idx++)
		{
			TradeRecord tr = (TradeRecord) vals.get(idx);
			int topY;
			if (perc)
			{
				topY = ser.pixelAt(percentChange(tr.finalCapital, initialVal));
			}
			else
			{
				topY = ser.pixelAt(tr.finalCapital);
			}
			if (xPoints != null && yPoints != null)
			{
				xPoints[curPoint] = x;
				yPoints[curPoint] = topY;
				curPoint++;
			}
			else
			{
				// A zero or negative prevLeftX counts as no previous point, so a point at x <= 0
				// never starts a segment.
				if (prevLeftX > 0)
				{
					float tClose = tr.finalCapital;
					float tRef = (wickRefType == 0) ? tr.initialCapital : tr.previousFinal;
					if (tClose >= tRef)
						gr.setColor(upCol);
					else
						gr.setColor(downCol);
					if (dynamicOverride)
					{
						Color ec = colorFor(ser, idx);
						if (ec != null)
							gr.setColor(ec);
					}
					gr.drawLine(prevLeftX, prevTopY, x, topY);
				}
				prevLeftX = x;
				prevTopY = topY;
			}
			if (scale == 1f)
				x += barSpacing;
			else
				x = (int) (dexPlus += barSpacing * scale);
		}
		if (xPoints != null && yPoints != null && curPoint > 0)
		{
			gr.setColor(upCol);
			gr.drawPolyline(xPoints, yPoints, curPoint);
		}
		gr.setStroke(old);
		// Antialiasing is switched off on exit, whatever it was on entry.
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_OFF);
	}

    private void drawColumns(Graphics2D gr, ChartSeries ser,
							 boolean perc, Color upCol, Color downCol,
							 Color zeroCol, boolean fillDown)
	{
		if (upCol == null || downCol == null || zeroCol == null)
			return;
		// Without fillDown this style is just the polyline.
		if (!fillDown)
		{
			drawPolyline(gr, ser, perc, upCol, downCol);
			return;
		}
		int prevLeftX = 0, prevTopY = 0;
		int x = centeredOffset() - 2 - viewStart + barSpacing / 4;
		Chart chart = ser.getChart();
		// The fill reaches down to 0, or to the chart minimum when that is above 0; e.g. minValue
		// 50 fills down to the pixel of 50.
		int zeroY = ser.pixelAt(Math.max(chart.minValue, 0.));
		float dexPlus = x;
		ArrayList vals = ser.getValues();
		if (vals == null || vals.size() == 0)
			return;
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
		TradeRecord first = (TradeRecord) vals.get(Math.min(Math.max(0, firstBar), vals.size() - 1));
		float initialVal = first.finalCapital;
		for (int idx = firstBar;
			 idx < firstBar + visibleBarCount && idx < vals.size();
			 idx++)
		{
			TradeRecord tr = (TradeRecord) vals.get(idx);
			int topY;
			if (perc)
				topY = ser.pixelAt(
					percentChange(tr.finalCapital, initialVal));
			else
				topY = ser.pixelAt(tr.finalCapital);
			if (prevLeftX > 0)
			{
				int curBarWidth = barSpacing;
				// Above zoom 1 one extra column is filled so fractional steps leave no gap between
				// neighbouring fills.
				if (scale > 1f)
					curBarWidth++;
				gr.setColor(zeroCol);
				if (curBarWidth > 1)
				{
					// fill the area below the segment column by column
					for (int i = 0; i < curBarWidth; i++)
						gr.drawLine(prevLeftX + i, zeroY,
									prevLeftX + i,
									crossX(prevLeftX, prevTopY,
												 x, topY, i));
				}
				else
					gr.drawLine(prevLeftX, zeroY, prevLeftX, topY);
			}
			prevLeftX = x;
			prevTopY = topY;
			if (scale == 1f)
				x += barSpacing;
			else
				x = (int) (dexPlus += barSpacing * scale);
		}
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_OFF);
	}

    private void drawStepLine(Graphics2D gr, ChartSeries ser)
	{
		Color upCol = ser.getColor(0), downCol = ser.getColor(1);
		// No down colour, or one equal to the up colour, needs no per-segment colouring, so the
		// plain series drawer is used.
		if (downCol == null || upCol.equals(downCol))
		{
			drawSeries(gr, ser, ser.getFloatRow(0),
					   ser.getDoubleRow(0), upCol);
			return;
		}
		int prevLeftX = 0, prevTopY = 0;
		int x = centeredOffset() - 2 - viewStart + barSpacing / 4;
		float dexPlus = x;
		double prevVal = 0.;
		double val = 0.;
		float[] fData = ser.getFloatRow(0);
		double[] dData = ser.getDoubleRow(0);
		if (fData == null && dData == null)
			return;
		Stroke old = gr.getStroke();
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
		gr.setStroke(ser.getStroke());
		// Series type 1 is clipped to the chart while drawing, and the clip is restored after the
		// loop.
		if (ser.getChart().getSeriesType() == 1)
			applyClip(gr, ser.getChart(), false);
		boolean dynamicOverride = hasData(ser);
		for (int idx = firstBar;
			 idx < firstBar + visibleBarCount; idx++)
		{
			// Float.MIN_VALUE marks a missing value
			val = Float.MIN_VALUE;
			if (fData != null && idx < fData.length)
				val = fData[idx];
			else if (dData != null && idx < dData.length)
				val = dData[idx];
			if (val == Float.MIN_VALUE)
			{
				// A missing value is interpolated only at the first and last visible index, so the
				// line still enters and leaves the window; gaps inside the window stay unfilled.
				if (idx == firstBar || idx == firstBar + visibleBarCount - 1)
				{
					if (fData != null && idx < fData.length)
						val = ChartSeries.interpolateFloat(fData, idx);
					else if (dData != null && idx < dData.length)
						val = ChartSeries.interpolateDouble(dData, idx);
				}
			}
			int topY = ser.pixelAt(val);
			// A segment is drawn only when both ends hold real values, so an interior gap breaks
			// the line instead of dropping it to the sentinel's pixel.
			if (prevLeftX > 0 && val != Float.MIN_VALUE
				&& prevVal != Float.MIN_VALUE)
			{
				if (val >= prevVal)
					gr.setColor(upCol);
				else
					gr.setColor(downCol);
				if (dynamicOverride)
				{
					Color ec = colorFor(ser, idx);
					if (ec != null)
						gr.setColor(ec);
				}
				drawClippedLine(gr, prevLeftX, prevTopY, x, topY);
			}
			prevLeftX = x;
			prevTopY = topY;
			prevVal = val;
			if (scale == 1f)
				x += barSpacing;
			else
				x = (int) (dexPlus += barSpacing * scale);
		}
		if (ser.getChart().getSeriesType() == 1)
			restoreClip(gr);
		gr.setStroke(old);
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_OFF);
	}

    /**
	 * Two rows are drawn as horizontal steps; flags pick which row shows at each index, and a
	 * vertical join is drawn where the shown row switches.
	 */
	private void drawZeroCrossings(Graphics2D gr, ChartSeries ser)
	{
		int prevLeftY = 0, prevRightY = 0;
		int offset = ser.getOffset();
		// This walk ignores viewStart and starts half a bar right of the plot edge, with prevX
		// half a bar to its left.
		int x = centeredOffset() + barSpacing / 2;
		int prevX = centeredOffset() - barSpacing / 2;
		boolean prevZero = false;
		float dexPlus = x;
		float[][] data = ser.getFloatData();
		boolean[] flags = ser.getFlags();
		if (data == null || flags == null)
			return;
		if (ser.getChart().getSeriesType() == 1)
			applyClip(gr, ser.getChart(), false);
		Stroke old = gr.getStroke();
		gr.setStroke(ser.getStroke());
		boolean dynamicOverride = hasData(ser);
		for (int idx = firstBar;
			 idx < firstBar + visibleBarCount &&
				 idx < data[0].length; idx++)
		{
			try
			{
				float leftVal = data[0][idx];
				float rightVal = data[1][idx];
				int topY = ser.pixelAt(leftVal);
				int bottomY = ser.pixelAt(rightVal);
				// Nothing is drawn before the series offset or until both previous Y values are
				// positive.
				if (idx >= offset && prevX > 0
					&& prevLeftY > 0 && prevRightY > 0)
				{
					if (flags[idx])
					{
						// abs() makes the missing-value test catch both signs of the sentinel.
						if (Math.abs(rightVal) !=
							Float.MIN_VALUE)
						{
							gr.setColor(ser.getColor(0));
							if (dynamicOverride)
							{
								Color ec = resolveColor(
									ser, idx, true, 0);
								if (ec != null)
									gr.setColor(ec);
							}
							// prevZero records that the last step came from the other row, which
							// is when a vertical join is needed.
							if (!prevZero && prevX > 0)
							{
								if (prevRightY == 0)
									prevRightY = bottomY;
								gr.drawLine(prevX, prevRightY,
											prevX, bottomY);
							}
							gr.drawLine(prevX, bottomY,
										x, bottomY);
							prevZero = false;
						}
					}
					else
					{
						if (Math.abs(leftVal) !=
							Float.MIN_VALUE)
						{
							gr.setColor(ser.getColor(1));
							if (dynamicOverride)
							{
								Color ec = resolveColor(
									ser, idx, true, 1);
								if (ec != null)
									gr.setColor(ec);
							}
							if (prevZero && prevX > 0)
							{
								if (prevLeftY == 0)
									prevLeftY = topY;
								gr.drawLine(prevX, prevLeftY,
											prevX, topY);
							}
							gr.drawLine(prevX, topY,
										x, topY);
							prevZero = true;
						}
					}
				}
				prevX = x;
				prevLeftY = topY;
				prevRightY = bottomY;
				if (scale == 1f)
					x += barSpacing;
				else
					x = (int) (dexPlus += barSpacing * scale);
			}
			catch (Exception e){}
		}
		gr.setStroke(old);
		if (ser.getChart().getSeriesType() == 1)
			restoreClip(gr);
	}

    private void drawBandSeries(Graphics2D gr, ChartSeries ser, boolean perc)
	{
		BollingerBands bb = (BollingerBands) ser;
		// In percent mode only the range between rows 0 and 2 is drawn, and only for outputMode 0.
		if (perc)
		{
			if (bb.outputMode == 0)
				drawSeries(gr, bb, 0, 2, bb.getColor(0));
		}
		else if (bb.outputMode == 0)
		{
			// Row 2 is drawn first, then row 0, then the optional middle row 1, so the middle line
			// ends up on top.
			drawSeriesAt(gr, bb, bb.getFloatRow(2),
						 bb.getDoubleRow(2), bb.getColor(1), 2);
			drawSeriesAt(gr, bb, bb.getFloatRow(0),
						 bb.getDoubleRow(0), bb.getColor(3), 0);
			if (bb.showMiddleLine)
				drawSeriesAt(gr, bb, bb.getFloatRow(1),
							 bb.getDoubleRow(1), bb.getColor(2), 1);
		}
		else if (bb.outputMode == 1)
			drawSeries(gr, bb, bb.getFloatRow(0), bb.getDoubleRow(0),
					   bb.getColor(4));
		else if (bb.outputMode == 2)
		{
			// outputMode 2 draws reference lines at 1.0 and 0.0 beneath the row 0 series.
			drawHorizontalLine(gr, bb, 1.0, bb.getColor(5));
			drawHorizontalLine(gr, bb, 0.0, bb.getColor(5));
			drawSeries(gr, bb, bb.getFloatRow(0), bb.getDoubleRow(0),
					   bb.getColor(4));
		}
	}

    private void drawLineSeries(Graphics2D gr, ChartSeries ser, boolean perc)
	{
		DonchianChannels dc = (DonchianChannels) ser;
		if (perc)
		{
			// Here the percent range spans rows 0 and 1, and row 2 is the optional middle line.
			if (dc.mode == 0)
				drawSeries(gr, dc, 0, 1, dc.getColor(0));
		}
		else if (dc.mode == 0)
		{
			drawSeriesAt(gr, dc, dc.getFloatRow(0),
						 dc.getDoubleRow(0), dc.getColor(1), 0);
			drawSeriesAt(gr, dc, dc.getFloatRow(1),
						 dc.getDoubleRow(1), dc.getColor(2), 1);
			if (dc.showMiddle)
				drawSeriesAt(gr, dc, dc.getFloatRow(2),
							 dc.getDoubleRow(2), dc.getColor(3), 2);
		}
		else
			drawSeries(gr, dc, dc.getFloatRow(0),
					   dc.getDoubleRow(0), dc.getColor(0));
	}

    private void drawBarSeries(Graphics2D gr, ChartSeries ser, boolean perc)
	{
		AtrIndicator atr = (AtrIndicator) ser;
		if (perc)
		{
			if (atr.variant == 2)
				drawSeries(gr, atr, 0, 2, atr.getColor(0));
		}
		else if (atr.variant == 2)
		{
			drawSeriesAt(gr, atr, atr.getFloatRow(2),
						 atr.getDoubleRow(2), atr.getColor(1), 2);
			drawSeriesAt(gr, atr, atr.getFloatRow(0),
						 atr.getDoubleRow(0), atr.getColor(3), 0);
			if (atr.showMiddleBand)
				drawSeriesAt(gr, atr, atr.getFloatRow(1),
							 atr.getDoubleRow(1), atr.getColor(2), 1);
		}
		else
			drawSeries(gr, atr, atr.getFloatRow(0),
					   atr.getDoubleRow(0), atr.getColor(0));
	}

    private void drawHistogramSeries(Graphics2D gr,
									 ChartSeries ser, boolean perc)
	{
		AccelerationBandsIndicator ab = (AccelerationBandsIndicator) ser;
		if (perc)
			drawSeries(gr, ab, 0, 2, ab.getColor(0));
		else
		{
			drawSeriesAt(gr, ab, ab.getFloatRow(2),
						 ab.getDoubleRow(2), ab.getColor(1), 2);
			drawSeriesAt(gr, ab, ab.getFloatRow(0),
						 ab.getDoubleRow(0), ab.getColor(3), 0);
			if (ab.showMiddleBand)
				drawSeriesAt(gr, ab, ab.getFloatRow(1),
							 ab.getDoubleRow(1), ab.getColor(2), 1);
		}
	}

    private void drawSegmentSeries(Graphics2D gr, ChartSeries ser, boolean perc)
	{
		KeltnerChannels kc = (KeltnerChannels) ser;
		if (perc)
			drawSeries(gr, kc, 0, 2, kc.getColor(0));
		else
		{
			drawSeriesAt(gr, kc, kc.getFloatRow(2),
						 kc.getDoubleRow(2), kc.getColor(1), 2);
			drawSeriesAt(gr, kc, kc.getFloatRow(0),
						 kc.getDoubleRow(0), kc.getColor(3), 0);
			if (kc.showLowerBand)
				drawSeriesAt(gr, kc, kc.getFloatRow(1),
							 kc.getDoubleRow(1), kc.getColor(2), 1);
		}
	}

    /** Renders data from OBV indicator, either its lines or its filled band. */
  private void drawObvIndex(Graphics2D g, ChartSeries series, boolean background) {
    IchimokuIndicator p = (IchimokuIndicator)series;
    if (!background) {
      boolean[] visible = p.getLineVisibility();
      float[][] lines = p.getFloatData();
      float[][] bands = p.cloudValues;
      // When either lines or bands is null, no line is drawn at all.
      if (lines != null && bands != null) {
        for (int i = 0; i < lines.length; i++) {
          if (visible[i]) {
            // Las líneas 2 y 3 llevan su propia banda.
            float[] band = null;
            if (bands != null) {
              if (i == 2) {
                band = bands[0];
              } else if (i == 3) {
                band = bands[1];
              }
            }
            // visible is indexed like lines, so it must be at least as long.
            drawSeriesFull(g, p, lines[i], null, p.getColor(i), i, band);
          }
        }
        return;
      }
      return;
    }
    if (p.cloudVisible) {
      // Rellena la banda.
      Color fillColor = p.getColor(5);
      drawBand(g, p, 2, 3, fillColor, p.cloudValues);
      return;
    }
  }

    /** Renders the ranges of a series as boxes, filled or outlined. */
  private void drawRangeBoxes(Graphics2D g, ChartSeries series, boolean filled) {
    float[][] ranges;
    if ((ranges = series.getFloatData()) == null) {
      return;
    }
    int top = (int)series.getChart().originY;
    int height = (int)series.getChart().height;
    Stroke lastStroke = g.getStroke();
    selectionRect = g.getClipBounds();
    g.setStroke(series.getStroke());
    // The clip starts 7 px below the chart top and reaches half a bar past plotWidth, so the
    // right edge of the last box stays visible.
    g.setClip(0, top + 7, plotWidth + barSpacing / 2, height);
    int startIndex = 0;
    // Float.MIN_VALUE marks "no box open yet", so the first pass starts a box without drawing one.
    float lastUpper = Float.MIN_VALUE;
    float lastLower = Float.MIN_VALUE;
    if (filled) {
      g.setColor(series.getColor(1));
    } else {
      g.setColor(series.getColor(0));
    }
    // Starts one bar before the first visible bar, clamped at 0, so a box that began off-screen
    // gets its left edge at that bar rather than at the first visible one.
    for (int index = Math.max(firstBar - 1, 0); index <= firstBar + visibleBarCount; index++) {
      int isLast;
      // On the closing pass (index equal to firstBar + visibleBarCount) the condition
      // short-circuits before reading ranges, so that index is never read from the arrays; the
      // pass only closes the box still open.
      if ((isLast = index == firstBar + visibleBarCount ? 1 : 0) != 0
          || ranges[0][index] != lastUpper || ranges[1][index] != lastLower) {
        // Cierra la caja anterior cuando cambia el rango.
        if (lastUpper != Float.MIN_VALUE && lastLower != Float.MIN_VALUE) {
          int x1 = xForIndex(startIndex) - barSpacing / 2 - 1;
          int x2 = xForIndex(index) - barSpacing / 2 - 1;
          int y1 = series.pixelAt(lastUpper);
          int y2 = series.pixelAt(lastLower);
          // The final box is widened by one bar so it also covers the last bar, unless index is
          // already past the end of the data.
          if (isLast != 0 && index < ranges[0].length) {
            x2 += barSpacing;
          }
          if (filled) {
            g.fillRect(x1, Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
          } else {
            g.drawRect(x1, Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
          }
        }
        startIndex = index;
        // On the closing pass there is no bar to read, so the last upper and lower values are
        // kept.
        if (isLast == 0) {
          lastUpper = ranges[0][index];
          lastLower = ranges[1][index];
        }
      }
    }
    g.setStroke(lastStroke);
    restoreClip(g);
  }

    /** Renders data from NDX indicator. */
  private void drawNdxIndex(Graphics2D g, ChartSeries series) {
    RwiIndicator p = (RwiIndicator)series;
    // Histogram display ignores mode: it draws values 2 in two colors over a zero base and
    // returns.
    if (p.isSelected()) { // Si se debe trazar la señal y la base.
      // Traza la base
      drawHorizontalLine(g, p, 0.0, p.getColor(3));
      // Traza la señal.
      drawSeriesBand(g, p, p.getFloatRow(2), null,
        p.getColor(0), p.getColor(1));
      return;
    }
    // Mode 0 draws values 0 and 1. Modes 1 to 3 draw one series each. Any other mode draws
    // nothing.
    if (p.calcMode == 0) {
      drawSeriesAt(g, p, p.getFloatRow(0), null,
        p.getColor(0), 0);
      // Traza la señal.
      drawSeriesAt(g, p, p.getFloatRow(1), null,
        p.getColor(1), 1);
    } else if (p.calcMode
        == 1) {
      // Traza la señal.
      drawSeries(g, p, p.getFloatRow(2), null,
        p.getColor(2));
    } else if (p.calcMode
        == 2) {
      // Traza la señal.
      drawSeries(g, p, p.getFloatRow(0), null,
        p.getColor(0));
    } else if (p.calcMode
        == 3) {
      // Traza la señal.
      drawSeries(g, p, p.getFloatRow(1), null,
        p.getColor(1));
    }
  }

    /** Renders boxes and labels around the bars of detected patterns. */
  private void drawPatternIndex(Graphics2D g, ChartSeries series) {
    // Pattern boxes are drawn only for chart types 1, 6 and 8.
    if (periodMultiplier != 1 && periodMultiplier != 6 && periodMultiplier != 8) {
      return;
    }
    CandlePatternIndicator p = (CandlePatternIndicator)series;
    float[][] patterns = p.getFloatData();
    ArrayList bars = asset.getValues();
    if (patterns != null && bars != null) {
      Stroke lastStroke = g.getStroke();
      applyClip(g, p.getChart(), false);
      g.setStroke(p.getStroke());
      g.setColor(p.getColor(0));
      g.setFont(sansFont9);
      for (int index = firstBar; index < firstBar + visibleBarCount; index++) {
        int pattern;
        if ((pattern = (int)patterns[0][index]) != 0) {
          int startIndex = index;
          int highY;
          int lowY;
          int width;
          // Codes 14 and 15 span three bars; 4 to 7, 12 and 13 span two; all others span one. The
          // box starts at the earliest bar. The bars at index - 1 and index - 2 are read, so these
          // codes must not appear at the first bars.
          if (pattern != 14 && pattern != 15) {
            if (pattern != 4 && pattern != 5 && pattern != 6 && pattern != 7
                && pattern != 12 && pattern != 13) {
              // Patrón de una barra.
              TradeRecord bar = (TradeRecord)bars.get(index);
              highY = p.pixelAt(bar.open);
              lowY = p.pixelAt(bar.close);
              width = barSpacing + 2;
            } else {
              // Patrón de dos barras.
              TradeRecord bar = (TradeRecord)bars.get(index);
              TradeRecord previous = (TradeRecord)bars.get(index - 1);
              highY = p.pixelAt(Math.max(bar.open, previous.open));
              lowY = p.pixelAt(Math.min(bar.close, previous.close));
              // The width covers the bars plus 2 px. With barSpacing 8 that is 10, 18 or 26 px.
              width = (barSpacing << 1) + 2;
              startIndex--;
            }
          } else {
            // Patrón de tres barras.
            TradeRecord bar = (TradeRecord)bars.get(index);
            TradeRecord previous = (TradeRecord)bars.get(index - 1);
            TradeRecord first = (TradeRecord)bars.get(index - 2);
            float high = Math.max(bar.open, previous.open);
            highY = p.pixelAt(Math.max(high, first.open));
            float low = Math.min(bar.close, previous.close);
            lowY = p.pixelAt(Math.min(low, first.close));
            width = barSpacing * 3 + 2;
            startIndex -= 2;
          }
          // A y of 0 from valueToY skips the box.
          if (highY != 0.0F && lowY != 0.0F) {
            int x = xForIndex(startIndex) - barSpacing / 2 - 1;
            int y = Math.min(highY, lowY) - 3;
            int height = Math.abs(highY - lowY) + 6;
            // For bars 7 px wide or narrower, the box moves one more pixel left.
            if (barSpacing <= 7) {
              x--;
            }
            g.drawRect(x, y, width, height);
            if (p.useFilter) {
              // Codes outside patternNames get an empty label.
              String label = pattern >= 0 && pattern < p.patternDescriptions.length
                  ? p.patternDescriptions[pattern] : "";
              int labelWidth = UiUtils.stringWidth(label, sansFont9);
              // The label is centered below the box, 14 px plus patternLabelPad under its bottom
              // edge.
              g.drawString(label, x + width / 2 - labelWidth / 2,
                  y + height + 14 + barOffset);
            }
          }
        }
      }
      g.setStroke(lastStroke);
      restoreClip(g);
      return;
    }
  }

    /** Draws the series as a stepped line. */
  private void drawPolygon(Graphics2D g, ChartSeries series) {
    Color color = series.getColor(0);
    float[] yValues;
    if ((yValues = series.getFloatRow(0)) == null) {
      return;
    }
    int prevX = 0;
    int lastX = 0;
    int prevY = 0;
    int x = centeredOffset() - 2 - viewStart + barSpacing / 4;
    g.setColor(color);
    // Antialiasing is switched on here and set to off at the end; the previous hint is not saved.
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // Los valores inválidos toman el último valor válido.
    double lastValue = Float.MIN_VALUE;
    float myX = x;
    if (series.getChart().getSeriesType() == 1) {
      applyClip(g, series.getChart(), false);
    }
    Stroke lastStroke = g.getStroke();
    g.setStroke(series.getStroke());
    // This loop runs barCapacity bars from firstBar, not visibleBarCount bars.
    int index2 = firstBar + barCapacity;
    for (int i = firstBar; i < index2; i++) {
      double value = Float.MIN_VALUE;
      if (i < yValues.length) {
        value = yValues[i];
      }
      if (value == Float.MIN_VALUE) {
        value = lastValue;
      } else {
        lastValue = value;
      }
      int indexY = series.pixelAt(value);
      // Traza el segmento horizontal cuando cambia el valor.
      if (lastX > 0 && prevY > 0 && prevY != indexY) {
        g.drawLine(prevX, prevY, x, prevY);
        prevX = x;
      }
      lastX = x;
      prevY = indexY;
      // The first run begins at the first bar that has a valid value.
      if (prevX == 0 && value != Float.MIN_VALUE) {
        prevX = x;
      }
      // At zoom 1 the x step stays an integer. Otherwise the float position myX is accumulated and
      // then truncated, so rounding does not build up. Example: barSpacing 8 and zoom 1.3 give steps
      // of 10.4, so myX is 10.4, 20.8, 31.2, 41.6 and x is 10, 20, 31, 41.
      if (scale == 1.0F) {
        x += barSpacing;
      } else {
        x = (int)(myX += barSpacing * scale);
      }
    }
    // The last level is extended to the right edge of the plot, 6 px short of the right margin.
    if (lastX > 0 && prevY > 0) {
      g.drawLine(prevX, prevY, rightEdge - rightMargin - 6, prevY);
    }
    if (series.getChart().getSeriesType() == 1) {
      restoreClip(g);
    }
    g.setStroke(lastStroke);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
      RenderingHints.VALUE_ANTIALIAS_OFF);
  }

    /** Renders data from highlights indicator. */
  private void drawHigherLowerIndex(Graphics2D g, ChartSeries series) {
    // Traza la señal
    drawSeries(g, series, null, series.getDoubleRow(0), series.getColor(0));
  }

    /** Renders data from candles indicator. */
  private void drawCandlesIndex(Graphics2D g, ChartSeries series) {
    // Traza la señal
    drawSeries(g, series, series.getFloatRow(0), null, series.getColor(0));
  }

    /** Renders data from hlc bars indicator. */
  private void drawHlcBarsIndex(Graphics2D g, ChartSeries series) {
    // Traza la señal
    drawSeries(g, series, series.getFloatRow(0), null, series.getColor(0));
  }

    /** Renders data from ohlc bars indicator. */
  private void drawOhlcBarsIndex(Graphics2D g, ChartSeries series) {
    // Traza la señal
    drawSeries(g, series, series.getFloatRow(0), null, series.getColor(0));
  }

    /** Renders data from comparison indicator and its legend. */
  private void drawComparisonIndex(Graphics2D g, ChartSeries series, boolean columnsOnly) {
    ComparisonIndicator difference = (ComparisonIndicator)series;
    int k = difference.chartType;
    // With columnsOnly, only style 5 is drawn. The legend is drawn in that pass as well.
    if (columnsOnly && k != 5) { // 1- Verifies the visibility condition.
      return;
    }
    // 2- Rescues the list of symbols.
    ArrayList symbols;
    // 3- Verifies that the list of symbols exists and it is not empty.
    if ((symbols = difference.getBuffer()) != null && symbols.size() > 0) {
      // 4- Retrieves the baseline.
      drawHorizontalLine(g, difference, 0.0, difference.source.gridColor);
      // 5- Loops for the symbols.
      for (int i = 0; i < symbols.size(); i++) {
        // Each symbol is selected with setData before its own draw call.
        difference.setData((String)symbols.get(i));
        // 6- Rescues the current color.
        Color currentColor;
        // Colors follow symbol position. A symbol without a color is skipped both here and in the
        // legend.
        if ((currentColor = difference.getColor(i)) != null) {
          // 7- Draws the symbol with the chosen style.
          if (k != 1 && k != 6) {
            if (k != 2 && k != 3) {
              if (k == 4) {
                drawPolyline(g, difference, true, currentColor, currentColor);
              } else if (k == 5) {
                drawColumns(g, difference, true, currentColor, currentColor,
                  currentColor, columnsOnly);
              } else if (k == 7) {
                drawListBars(g, difference, true,
                  difference.getValues(), currentColor, currentColor);
              }
            } else {
              drawThickLines(g, difference, true, currentColor,
                currentColor, k == 2, difference.getLineWidth());
            }
          } else {
            Color barColor = currentColor;
            if (difference.source != null) {
              barColor = difference.source.backgroundColor;
            }
            drawOhlcBars(g, difference, true, currentColor, barColor, currentColor,
              currentColor);
          }
        }
      }
      // 8- Calculates the initial position.
      int x = 5;
      int y = (int)difference.getChart().originY + 9;
      // 9- Traces the rectangle to draw the legend.
      Shape clip = g.getClip();
      // The legend is clipped to a 22 px strip 9 px below the chart top, left of the scale.
      // Entries past that width are cut off.
      g.setClip(0, y, // x, y
        rightEdge - rightMargin - 5, // w
        22); // h
      g.setFont(sansFont9);
      // 10- Draws the legend for each symbol.
      for (int i = 0; i < symbols.size(); i++) {
        // 11- Retrieves the symbol and the current color
        String symbol = (String)symbols.get(i);
        Color c = difference.getColor(i);
        if (symbol != null && c != null) {
          // 12- Draws the backing colored rectangle.
          g.setColor(colorScheme.backgroundColor);
          g.fillRect(x, y + 5,
              UiUtils.stringWidth(symbol, sansFont9) + 28,
              18);
          // 13- Draws the stroke of color used by the graph.
          g.setColor(c);
          g.fillRect(x + 3, y + 12, 15, 2);
          // 14- Draws the name of the symbol.
          g.setColor(colorScheme.textColor);
          g.drawString(symbol,
              x + 23, y + 17 + headerPad);
          // Each entry advances by its text width plus 31 px: a 28 px backing box and a 3 px gap.
          x += 31 + UiUtils.stringWidth(symbol, sansFont9);
        }
      }
      g.setClip(clip);
      return;
    }
  }

    /** Renders data from momentum indicator. */
  private void drawMomentumIndex(Graphics2D g, ChartSeries series) {
    ImiIndicator p = (ImiIndicator)series;
    // Traza el mínimo si se registra
    if (p.lowerLevel != 0.0F) {
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(1));
    }
    // Traza el máximo si se registra
    if (p.upperLevel != 0.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(1));
    }
    // Traza la señal
    drawSeries(g, p, p.getFloatRow(0), null, p.getColor(0));
  }

    /** Renders data from demarker indicator. */
  private void drawDeMarkerIndex(Graphics2D g, ChartSeries series) {
    DeMarkerIndicator p;
    Chart panel;
    // Nothing is drawn when the series has no chart.
    if ((panel = (p = (DeMarkerIndicator)series).getChart()) == null) {
      return;
    }
    // Traza el mínimo si se registra
    if (p.lowerLevel != 0.0F) {
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(1));
    }
    // Traza el máximo si se registra
    if (p.upperLevel != 0.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(1));
    }
    // The chart's high and low levels get 3 px ticks at the scale edge, with values written 7 px
    // inside the margin.
    double ph = panel.maxValue;
    double pl = panel.minValue;
    int hy = panel.valueToCoord(ph);
    int ly = panel.valueToCoord(pl);
    // Traza las marcas en la escala.
    g.setColor(colorScheme.labelColor);
    g.drawLine(rightEdge - rightMargin, hy, rightEdge -
            (rightMargin - 3), hy);
    g.drawLine(rightEdge - rightMargin, ly, rightEdge -
            (rightMargin - 3), ly);
    // Escribe los valores en la escala.
    g.drawString(formatValue(ph), rightEdge - (rightMargin -
            7), hy + 4 + headerPad);
    g.drawString(formatValue(pl), rightEdge - (rightMargin -
            7), ly + 4 + headerPad);
    // Traza la señal
    drawSeries(g, p, p.getFloatRow(0), null, p.getColor(0));
  }

    /** Renders data from stochastic indicator. */
  private void drawStochasticIndex(Graphics2D g, ChartSeries series) {
    StcIndicator p = (StcIndicator)series;
    // Traza el mínimo si se registra
    if (p.lowerLevel != 0.0F) {
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(1));
    }
    // Traza el máximo si se registra
    if (p.upperLevel != 0.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(1));
    }
    // Traza la señal
    drawSeries(g, p, p.getFloatRow(0), null, p.getColor(0));
  }

    /** Renders data from MCI indicator. */
  private void drawMciIndex(Graphics2D g, ChartSeries series) {
    ErgodicIndicator p = (ErgodicIndicator)series;
    // Traza la base
    drawHorizontalLine(g, p, 0.0, p.getColor(4));
    if (p.isSelected()) {
      // Traza la señal.
      drawSeriesBand(g, p, p.getFloatRow(0), null,
        p.getColor(2), p.getColor(3));
    } else {
      // Traza la señal.
      drawSeries(g, p, p.getFloatRow(0), null,
        p.getColor(0));
    }
    // In signal mode 0 the signal line is drawn on top of the main series.
    if (p.oscillatorMode
        == 0) {
      // Traza la señal.
      drawSeriesAt(g, p, p.getFloatRow(1), null,
        p.getColor(1), 1);
    }
  }

    /** Renders data from chandelier exit indicator. */
  private void drawChandelierIndex(Graphics2D g, ChartSeries series) {
    ChandelierExitsIndicator p = (ChandelierExitsIndicator)series;
    float[] sp = p.getFloatRow(0);
    // Traza la señal.
    drawSeries(g, p, sp, null,
      p.getColor(p.direction));
  }

    /** Renders data from macd indicator. */
  private void drawMacdIndex(Graphics2D g, ChartSeries series) {
    // Traza primero la base.
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    // The histogram uses colors 1 and 2 and returns early. The line uses color 0, and the zero
    // base uses color 3.
    if (series.isSelected()) {
      // Traza el histograma.
      drawSeriesBand(g, series, series.getFloatRow(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getFloatRow(0), null,
      series.getColor(0));
  }

    /** Renders data from trix indicator. */
  private void drawTrixIndex(Graphics2D g, ChartSeries series) {
    // Traza primero la base.
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isSelected()) {
      // Traza el histograma.
      drawSeriesBand(g, series, series.getFloatRow(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getFloatRow(0), null,
      series.getColor(0));
  }

    /** Renders data from CCI indicator. */
  private void drawCciIndex(Graphics2D g, ChartSeries series) {
    // Traza primero la base.
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isSelected()) {
      // Traza el histograma.
      drawSeriesBand(g, series, series.getFloatRow(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getFloatRow(0), null,
      series.getColor(0));
  }

    /** Renders data from RMI indicator. */
  private void drawRmiIndex(Graphics2D g, ChartSeries series) {
    RmiIndicator p = (RmiIndicator)series;
    // Traza el mínimo si se registra
    if (p.lowerLevel != 0.0F) {
      drawHorizontalLine(g, p, p.lowerLevel, p.getColor(1));
    }
    // Traza el máximo si se registra
    if (p.upperLevel != 0.0F) {
      drawHorizontalLine(g, p, p.upperLevel, p.getColor(1));
    }
    // Traza la señal
    drawSeries(g, p, p.getFloatRow(0), null, p.getColor(0));
  }

    /** Renders data from PSAR indicator. */
  private void drawPsrIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getFloatRow(0), null,
      series.getColor(0));
  }

    /** Renders data from SHI indicator. */
  private void drawShiIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getFloatRow(0), null,
      series.getColor(0));
  }

    /** Renders data from volume indicator. */
  private void drawVolumeIndex(Graphics2D g, ChartSeries series) {
    REIndicator p = (REIndicator)series;
    // Traza la base
    drawHorizontalLine(g, p, 0.0, p.getColor(3));
    // Traza los niveles solo si la gráfica tiene altura suficiente.
    if (p.getChart().height > 80.0F) {
      drawHorizontalLine(g, p, p.upperLimit, p.getColor(3));
      drawHorizontalLine(g, p, p.lowerLimit, p.getColor(3));
    }
    if (p.isSelected()) {
      // Traza el histograma.
      drawSeriesBand(g, p, p.getFloatRow(0), null,
        p.getColor(1), p.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, p, p.getFloatRow(0), null,
      p.getColor(0));
  }

    /** Renders a strip of colored blocks, one per bar, at the bottom of the chart. */
  private void drawStateIndex(Graphics2D g, ChartSeries series) {
    int prevX = 0;
    int height = 18;
    // Each block is barSpacing / 1.2 wide, at least 1 px. Example: barSpacing 8 gives 6.67, which
    // becomes 6.
    int width = Math.max((int)(barSpacing / 1.2F), 1);
    int x = centeredOffset() - width / 2;
    TrendFollowing p = (TrendFollowing)series;
    Chart panel = p.getChart();
    float myX = x;
    boolean[] states = p.getFlags();
    if (panel != null && states != null && states.length != 0) {
      int top = (int)panel.originY;
      int bottom = top + (int)panel.height;
      // The strip's top edge sits bottomMargin above the chart bottom. Compact mode makes it 26 px
      // tall instead of 18.
      int y = bottom - panel.marginBottom;
      if (showCrosshair) {
        height += 8;
      }
      applyClip(g, panel, false);
      // Each block spans from the previous x to the current x and takes its color from
      // states[index - 1]. The block for bar i is drawn on pass i + 1, so the loop runs one past
      // the last visible bar and up to states.length.
      for (int index = firstBar; index <= firstBar + visibleBarCount && index <= states.length; index++) {
        // prevX > 0 skips the first pass; bars before getStartIndex() stay blank.
        if (prevX > 0 && index > p.getStartIndex()) {
          if (states[index - 1]) {
            g.setColor(p.getColor(0));
          } else {
            g.setColor(p.getColor(1));
          }
          g.fillRect(prevX, y, x - prevX, height);
        }
        prevX = x;
        if (scale == 1.0F) {
          x += barSpacing;
        } else {
          x = (int)(myX += barSpacing * scale);
        }
      }
      restoreClip(g);
      return;
    }
  }

    /** Renders data from price volume indicator. */
  private void drawPviIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getFloatRow(0), null,
      series.getColor(0));
  }

    /** Renders data from pfe indicator. */
  private void drawPfeIndex(Graphics2D g, ChartSeries series) {
    // Traza la base
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isSelected()) {
      // Traza el histograma.
      drawSeriesBand(g, series, series.getFloatRow(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getFloatRow(0), null,
      series.getColor(0));
  }

    /** Renders data from negative volume indicator. */
  private void drawNviIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getFloatRow(0), null,
      series.getColor(0));
  }

    /** Renders data from QQE indicator. */
  private void drawQqeIndex(Graphics2D g, ChartSeries series) {
    drawSeries(g, series, series.getFloatRow(0), null,
      series.getColor(0));
  }

    /** Renders data from MFI indicator. */
  private void drawMfiIndex(Graphics2D g, ChartSeries series) {
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isSelected()) {
      // Traza el histograma.
      drawSeriesBand(g, series, series.getFloatRow(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getFloatRow(0), null,
      series.getColor(0));
  }

    /** Renders data from adl indicator. */
  private void drawAdlIndex(Graphics2D g, ChartSeries series) {
    drawHorizontalLine(g, series, 0.0, series.getColor(3));
    if (series.isSelected()) {
      // Traza el histograma.
      drawSeriesBand(g, series, series.getFloatRow(0), null,
        series.getColor(1), series.getColor(2));
      return;
    }
    // Traza la señal.
    drawSeries(g, series, series.getFloatRow(0), null,
      series.getColor(0));
  }

    private void drawLabeledBars(Graphics2D graphics, ChartSeries series)
    {
        // Boxes are drawn only in display modes 1, 2, 3, 6 and 8.
        if (periodMultiplier != 1 && periodMultiplier != 6 && periodMultiplier != 8 && periodMultiplier != 2 && periodMultiplier != 3) return;
        GapIndicator gi = (GapIndicator) series;
        float df[][] = gi.getFloatData();
        Chart cd = gi.getChart();
        ArrayList cdt = cd.annotations;

        if (df == null || cdt == null) return;
        Stroke stk = graphics.getStroke();
        applyClip(graphics, gi.getChart(), false);
        graphics.setStroke(gi.getStroke());
        graphics.setColor(gi.getColor(0));
        graphics.setFont(sansFont9);
        for (int i = firstBar; i < firstBar + visibleBarCount; i++) {
            int type = (int) df[0][i];
            // Index 0 is skipped because the box also needs the previous record.
            if (type != 0 && i > 0) {
                TradeRecord cd1 = (TradeRecord) cdt.get(i);
                TradeRecord cd0 = (TradeRecord) cdt.get(i - 1);
                int y0 = gi.pixelAt(Math.max(cd1.open, cd0.open));
                int y1 = gi.pixelAt(Math.min(cd1.close, cd0.close));
                // The box spans this bar and the previous one: barSpacing 8 gives 18 px.
                int w = (barSpacing << 1) + 2;

                // A coordinate of 0 is treated as unplottable, and the box is skipped.
                if (y0 != 0f && y1 != 0f) {
                    // box around this bar and the previous one
                    int x = xForIndex(i - 1) - barSpacing / 2 - 1;
                    int y = Math.min(y0, y1) - 3;
                    int h = Math.abs(y0 - y1) + 6;
                    // Narrow bars need one more pixel on the left to enclose the previous bar.
                    if (barSpacing <= 7) x--;

                    graphics.drawRect(x, y, w, h);
                    if (gi.invert) {                               // name of the gap type below the box
                        // A type outside gapNames draws an empty label.
                        String s = type < 0 || type >= gi.gapNames.length ? "" : gi.gapNames[type];
                        graphics.drawString(s, x + w / 2 - UiUtils.stringWidth(s, sansFont9) / 2, y + h + 14 + barOffset);
                    }
                }
            }
        }

        // restore
        graphics.setStroke(stk);
        restoreClip(graphics);
    }

    private void drawValueLabels(Graphics2D graphics, ChartSeries series)
    {
        SupportResistance vi = (SupportResistance) series;
        ArrayList vals;
        int endIndex = firstBar + visibleBarCount;
        Stroke stk = graphics.getStroke();
        applyClip(graphics, vi.getChart(), false);
        graphics.setStroke(vi.getStroke());
        graphics.setFont(sansBoldFont10);
        float levels[] = null;

        float startX;
        int lastX;
        vals = vi.levels;
        int mode = vi.displayMode;
        for (int p = 0; vals != null && p < vals.size(); p++) {
            Position2 ip = (Position2) vals.get(p);
            boolean found = false;
            if (ip.column != 1 && ip.column != 2) continue;
            // x position of the first visible bar. Each later bar moves it one step right.
            startX = lastX = centeredOffset() - 2 - viewStart + barSpacing / 4;
            levels = vi.getFloatRow(ip.row);

            if (ip.column == 1) graphics.setColor(vi.getColor(0));
            else graphics.setColor(vi.getColor(1));

            // only the first defined value of each level is drawn
            for (int j = firstBar; j < endIndex && !found; j++) {
                // Float.MIN_VALUE marks "no value". It is also the default when levels is null or
                // shorter than j, so such bars are skipped.
                double sValue = Float.MIN_VALUE;

                if (levels != null && j < levels.length) sValue = levels[j];
                if (sValue != Float.MIN_VALUE) {
                    int ly = vi.pixelAt(sValue);
                    graphics.drawLine(lastX, ly, rightEdge - rightMargin - 1, ly);
                    if (mode == 2 || mode == 3) {
                        // The precision is spliced into the pattern. With lineWidth 2 the
                        // pattern is "%,.2f", so 1234.5 prints as "1,234.50".
                        String s = String.format("%,.*f".replace("*", String.format("%d", lineWidth)), sValue);
                        // Mode 3 right-aligns the label 4 px left of the right scale.
                        if (mode == 3) lastX = rightEdge - rightMargin - 4 - UiUtils.stringWidth(s, sansBoldFont10);
                        // shift the label below the line
                        if ((mode == 2 || vi.resistanceCount > 0) && ip.column == 1) ly += 15;
                        graphics.drawString(s, lastX, ly - 3);
                    }
                    found = true;
                }
                // At zoom 1 x advances by whole bars. Otherwise the float startX accumulates so
                // rounding does not drift: zoom 1.5 with barSpacing 8 gives 12 px per bar.
                if (scale == 1f) lastX += barSpacing;
                else lastX = (int) (startX += scale * barSpacing);
            }
        }

        graphics.setStroke(stk);                                            // restore
        restoreClip(graphics);
    }

    private void drawStackedSeries(Graphics2D graphics, ChartSeries series)
    {
        ElliottWave wi = (ElliottWave) series;
        float[][] values = wi.getFloatData();
        ArrayList dates = asset.getValues();

        if (values == null || dates == null) return;
        Stroke stk = graphics.getStroke();
        applyClip(graphics, wi.getChart(), false);

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        graphics.setStroke(wi.getStroke());

        graphics.setFont(baseFont);
        Color oldc;
        int offsets = wi.trend;

        int endIndex = firstBar + visibleBarCount;
        // The empty statement keeps endIndex unchanged. With the histogram on, or past the data
        // end, the loop instead stops before dates.size() - 1, even beyond the visible window.
        if (!wi.showHistogram && endIndex < dates.size()) ;
        else endIndex = dates.size() - 1;

        // labels at or right of this x are not drawn
        int ladd = xForIndex(Math.min(dates.size(), firstBar + visibleBarCount));

        for (int pane = 0; pane < values.length; pane++) {
            if (!wi.isLevelEnabled(pane)) continue;
            int lastX = Integer.MIN_VALUE;
            int lastY = Integer.MIN_VALUE;

            oldc = wi.getColor(pane);

            // The connecting lines use the pane colour at alpha 150 so the labels stay readable
            // over them.
            Color alphaColor = new Color(oldc.getRed(), oldc.getGreen(), oldc.getBlue(), 150);

            for (int i = firstBar; i < endIndex; i++) {
                TradeRecord rec = (TradeRecord) dates.get(i);       // candle
                float v = values[pane][i];

                if (v != Float.MIN_VALUE) {
                    int y = 0, x = xForIndex(i);
                    boolean neg = false;
                    // trend picks which labels show: 0 shows all, 1 shows indexes up to 5, and 2
                    // shows indexes from 5 up.
                    boolean s1 = offsets == 0 || offsets == 1;
                    boolean s2 = offsets == 0 || offsets == 2;
                    int step;
                    int dy;
                    // Values of 10 or more carry a flag in the tens digit. Subtracting 10 leaves
                    // the label index, so 13 becomes flagged label 3.
                    if (v >= 10) {
                        neg = true;
                        v -= 10;
                    }

                    // Flagged odd labels and unflagged even labels anchor at the close and stack
                    // downward 14 px at a time. All others anchor at the open and stack upward 15
                    // px.
                    if (neg && (v == 1 || v == 3 || v == 5 || v == 7)
                            || !neg && (v == 0 || v == 2 || v == 4 || v == 6 || v == 8)) {
                        y = wi.pixelAt(rec.close);
                        step = 14;
                        dy = 16 + barOffset;
                    } else {
                        y = wi.pixelAt(rec.open);
                        step = -15;
                        dy = -6 - barOffset;
                    }
                    // make room for other labels on the same candle
                    for (int j = pane + 1; j < values.length; j++) {
                        float otherLabelValue = values[j][i];
                        if (otherLabelValue == Float.MIN_VALUE) continue;
                        if (otherLabelValue >= 10) otherLabelValue -= 10;
                        if (s1 && otherLabelValue <= 5 || s2 && otherLabelValue >= 5) dy += step;
                    }

                    Chart cd = wi.getChart();
                    if (wi.getChart() != null) {
                        int wPos = -1;
                        // Later series in the same chart with factor 103 are counted as well, but
                        // only those after this series' own position.
                        for (int j = 0; j < cd.getSeriesCount() && wPos == -1; j++) if (wi.equals(cd.getSeries(j))) wPos = j;
                        if (wPos != -1) for (int j = wPos + 1; j < cd.getSeriesCount(); j++) {
                            ChartSeries ti = cd.getSeries(j);
                            if (ti.getFactor() != 103) continue;
                            float next[][] = ti.getFloatData();
                            for (int k = 0; next != null && k < next.length; k++) {
                                float np = next[k][i];
                                if (np == Float.MIN_VALUE) continue;
                                if (np >= 10) np -= 10;
                                if (s1 && np <= 5 || s2 && np >= 5) dy += step;
                            }
                        }
                    }
                    // plot the labels
                    if ((s1 && v <= 5 || s2 && v >= 5) && x < ladd) {

                        // A pane or label index outside labelSets draws "0" instead of throwing.
                        String str = pane >= 0 && pane < wi.labelSets.length && (int) v >= 0 && (int) v < wi.labelSets[pane].length ? wi.labelSets[pane][((int) v)] : "0";
                        int strw = UiUtils.stringWidth(str, baseFont);
                        graphics.setColor(oldc);
                        graphics.drawString(str, x - strw / 2, y + dy);
                    }

                    if (wi.showHistogram) {      // connecting lines
                        if (offsets == 0 && v > 0 || s1 && v > 0 && v <= 5 || s2 && v > 5) {
                            // With no tracked point, scan back for the nearest earlier defined
                            // value and start the line from that candle.
                            if (lastX == Integer.MIN_VALUE)
                                for (int j = i - 1; j >= 0 && lastX == Integer.MIN_VALUE; j--) {
                                    float next = values[pane][j];
                                    if (next != Float.MIN_VALUE) {
                                        TradeRecord lastCandle = (TradeRecord) dates.get(j);
                                        lastX = xForIndex(j);                                   // first available x
                                        if (v == 1 || v == 3 || v == 5 || v == 7) {
                                            if (neg) lastY = wi.pixelAt(lastCandle.open);
                                            else lastY = wi.pixelAt(lastCandle.close);
                                        } else if (!neg) lastY = wi.pixelAt(lastCandle.open);
                                        else lastY = wi.pixelAt(lastCandle.close);
                                    }
                                }
                            if (lastX != Integer.MIN_VALUE && lastY != Integer.MIN_VALUE) {
                                // The connecting line uses the series clip, not the chart clip.
                                // Both must be restored afterwards so that later labels stay
                                // clipped to the chart.
                                restoreClip(graphics);
                                clipToSeries((Graphics) graphics, wi.getChart());
                                graphics.setColor(alphaColor);
                                graphics.drawLine(lastX, lastY, x, y);
                                // restore
                                restoreClip(graphics);
                                applyClip(graphics, wi.getChart(), false);
                            }
                        }
                        // track last label
                        if (s1 && v < 5 || s2 && v < 8) {
                            lastX = x;
                            lastY = y;
                        } else lastX = lastY = Integer.MIN_VALUE;
                    }
                }
            }
        }

        restoreClip(graphics);

        if (wi.showLabels) {
            applyClip(graphics, wi.getChart(), false);
            for (int j = 0; j < values.length; j++) {
                if (!wi.isLevelEnabled(j)) continue;
                Wave wave = null;
                if (wi.waves != null && j >= 0 && j < wi.waves.length) wave = wi.waves[j];
                if (wave != null) {
                    int x1 = xForIndex((int) wave.x1);
                    int x2 = xForIndex((int) wave.x2);
                    int y1 = wi.pixelAt(wave.y1);
                    int y2 = wi.pixelAt(wave.lowerLimit);
                    int y3 = wi.pixelAt(wave.upperLimit);
                    if (x1 < ladd) {
                        oldc = wi.getColor(j);
                        // Wave triangles are filled at alpha 64 so the candles show through.
                        graphics.setColor(new Color(oldc.getRed(), oldc.getGreen(), oldc.getBlue(), 64));
                        graphics.fillPolygon(new int[]{x1, x2, x2}, new int[]{y1, y3, y2}, 3);
                    }
                }
            }
            restoreClip(graphics);
        }
        graphics.setStroke(stk);                                            // restore
        // Antialiasing is switched off, not returned to its earlier state.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    private void drawBandSeries(Graphics2D graphics, ChartSeries series)
    {
        BlastOffIndicator rv = (BlastOffIndicator) series;
        // level under drawing series
        if (rv.threshold != 0) drawHorizontalLine(graphics, rv, rv.threshold, rv.getColor(1));

        drawSeries(graphics, rv, rv.getFloatRow(0), null, rv.getColor(0));
    }

    private void drawSimpleSeries(Graphics2D graphics, ChartSeries series)
    {
        // The zero line is drawn before the series so the series lies on top.
        drawHorizontalLine(graphics, series, 0.0, series.getColor(3));
        // A selected series is drawn as a band with two colours instead of one line.
        if (series.isSelected()) drawSeriesBand(graphics, series, series.getFloatRow(0), null, series.getColor(1), series.getColor(2));
        else drawSeries(graphics, series, series.getFloatRow(0), null, series.getColor(0));
    }

    private void drawDualLineSeries(Graphics2D graphics, ChartSeries series)
    {
        ConnorsRsi cci = (ConnorsRsi) series;
        // 2 fixed levels
        if (cci.lowerLevel != 0) drawHorizontalLine(graphics, cci, cci.lowerLevel, cci.getColor(1));
        if (cci.upperLevel != 0) drawHorizontalLine(graphics, cci, cci.upperLevel, cci.getColor(1));
        drawSeries(graphics, cci, cci.getFloatRow(0), null, cci.getColor(0));
    }

    private void drawTriangleMarkers(Graphics2D graphics, ChartSeries series)
    {
        FractalIndicator si = (FractalIndicator) series;
        Chart chartData = si.getChart();
        // Markers are drawn only on panel type 1 and only while a data source exists.
        if (asset == null || chartData.getSeriesType() != 1) return;
        ArrayList candles = asset.getValues();
        float[][] values = si.getFloatData();
        int x = centeredOffset() - barSpacing / 2 - 1;
        float startX = x;
        // The last two candles never get a marker.
        int endIndex = candles.size() - 2;
        // Markers are at least 5 px wide and always odd so the apex is centred. barSpacing 8 gives
        // dx 9, width 5, offset 0. barSpacing 3 gives dx 5, width 3, offset 1.
        int dx = barSpacing < 5 ? 5 : barSpacing;
        int offset = barSpacing < 5 ? (5 - barSpacing) / 2 : 0;
        if (dx % 2 == 0) dx++;
        int width = dx / 2 + 1;

        applyClip(graphics, si.getChart(), false);

        Stroke oldstroke = graphics.getStroke();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setStroke(new BasicStroke(2));
        int sPos = firstBar;
        for (int i = sPos; i < sPos + visibleBarCount && i < endIndex; i++) {

            // A positive first value draws an upward chevron 20 px above the open. A negative
            // second value draws a downward one 20 px below the close.
            if (values[0][i] > 0f) {           // up
                TradeRecord c0 = (TradeRecord) candles.get(i);     // candle
                int y = chartData.valueToCoord(c0.open);
                int ys = y - 20;
                graphics.setColor(si.getColor(0));
                graphics.drawLine(x - offset, ys, x + width, ys - width);
                graphics.drawLine(x + width - offset, ys - width, x + dx, ys);
            }
            if (values[1][i] < 0f) {           // down
                TradeRecord c0 = (TradeRecord) candles.get(i);     // candle
                int y = chartData.valueToCoord(c0.close);
                int ys = y + 20;
                graphics.setColor(si.getColor(1));
                graphics.drawLine(x - offset, ys, x + width, ys + width);
                graphics.drawLine(x + width - offset, ys + width, x + dx, ys);
            }

            if (scale == 1f) x += barSpacing;
            else x = (int) (startX += scale * barSpacing);
        }

        graphics.setStroke(oldstroke);                                            // restore
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        restoreClip(graphics);                                                   // remove clip
    }

    private void drawPlainSeries(Graphics2D graphics, ChartSeries series)
    {
        drawHorizontalLine(graphics, series, 0.0, series.getColor(3));
        if (series.isSelected()) drawSeriesBand(graphics, series, series.getFloatRow(0), null, series.getColor(1), series.getColor(2));
        else drawSeries(graphics, series, series.getFloatRow(0), null, series.getColor(0));
    }

    private void drawDualBarSeries(Graphics2D graphics, ChartSeries series)
    {
        JurikRsx ri = (JurikRsx) series;
        // 2 fixed levels
        if (ri.upperLevel != 0) drawHorizontalLine(graphics, ri, ri.upperLevel, ri.getColor(1));
        if (ri.lowerLevel != 0) drawHorizontalLine(graphics, ri, ri.lowerLevel, ri.getColor(1));
        drawSeries(graphics, ri, ri.getFloatRow(0), null, ri.getColor(0));
    }

    private void drawBaseSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, series.getFloatRow(0), null, series.getColor(0));
    }

    private void drawFlatSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, series.getFloatRow(0), null, series.getColor(0));
    }

    private void drawLabeledSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, null, series.getDoubleRow(0), series.getColor(0));
    }

    private void drawAnnotatedSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, null, series.getDoubleRow(0), series.getColor(0));
    }

    private void drawDoubleMarked(Graphics2D graphics, ChartSeries series)
    {
        if (series.isSelected())
            drawSeriesBand(graphics, series, null, series.getDoubleRow(0), series.getColor(0), series.getColor(0));
        else drawSeries(graphics, series, null, series.getDoubleRow(0), series.getColor(0));
    }

    private void drawOutlineSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, series.getFloatRow(0), null, series.getColor(0));
    }

    private void drawRowSeries(Graphics2D graphics, ChartSeries series)
    {
        drawSeries(graphics, series, series.getFloatRow(0), null, series.getColor(0));
    }

    private void paintSeries(Graphics2D g, ChartSeries series, boolean volumePass) {
		int savedStart = 0;
		int savedX = 0;
		int savedWidth = 0;
		int savedYMax = 0;
		int savedMinPrice = 0;
		int savedYMin = 0;
		// X of the first visible bar. paintColoredLine and drawSeriesFull use the same formula, so
		// every series lines up on the same bar slots.
		int barStep = centeredOffset() - 2 - this.viewStart + this.barSpacing / 4;
		TpoProfile profile = (TpoProfile) series;
		float[] tpoMax = profile.getFloatRow(0);
		float[] tpoValue = profile.getFloatRow(1);
		float[] tpoMin = profile.getFloatRow(2);

		ArrayList barList = this.asset.getValues();
		if (tpoMax != null && tpoValue != null && tpoMin != null && barList != null) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (profile.getChart().getSeriesType() == 1) {
				applyClip(g, profile.getChart(), false);
			}

			Stroke savedStroke = g.getStroke();
			double valMax = 0.0D;
			double valClose = 0.0D;
			double valMin = 0.0D;
			if (this.timeFrame == TimeFrame.Diario && !isSpecialMode()) {
				int cellLeft;
				// The float copy carries the exact position under zoom, so rounding is not added
				// up bar after bar.
				float cellLeftF = (cellLeft = barStep - this.barSpacing / 4);
				int cellRight = this.barSpacing - 15 - this.cellWidth;
				for (int idx = firstBar; idx < firstBar + visibleBarCount; idx++) {
					// Past the end of a row, the value from the previous index is kept and that
					// bar repeats the last level.
					if (idx < tpoMax.length) valMax = tpoMax[idx];
					if (idx < tpoValue.length) valClose = tpoValue[idx];
					if (idx < tpoMin.length) valMin = tpoMin[idx];

					int yMax = profile.pixelAt(valMax);
					int yCurrent = profile.pixelAt(valClose);
					int yMin = profile.pixelAt(valMin);

					if (volumePass) {
						if (profile.showMidline) {
							g.setColor(profile.getColor(7));
							g.fillRect(cellLeft, yCurrent, cellRight, yMin - yCurrent);
						}
					} else {
						TradeRecord bar = (TradeRecord) barList.get(idx);
						drawDayLabel(g, profile, bar.date, cellLeft,
								cellLeft + cellRight, yMax, yCurrent, yMin);
					}

					// At zoom 1 the step is a plain integer. Otherwise each x is cut from the
					// running float. With barSpacing 8 and zoom 1.3 this gives 0, 10, 20, 31, 41
					// instead of 0, 10, 20, 30, 40.
					if (this.scale == 1.0F) {
						cellLeft += this.barSpacing;
					} else {
						cellLeft = (int) (cellLeftF += this.barSpacing * this.scale);
					}
				}
			} else {
				int lookBack = 0;
				float stepFloat = barStep;

				// step back to the first bar that shares the profile shown at the left edge
				for (; firstBar - lookBack > 0
						&& firstBar - lookBack + 1 < tpoMax.length
						&& tpoMax[firstBar - lookBack] == tpoMax[firstBar - lookBack + 1]; ++lookBack)
					;
				int stepPos;
				if (this.scale == 1.0F) {
					// Starts the walk lookBack bars left of the screen, so a profile cut off by
					// the left edge keeps its real width.
					stepPos = barStep - this.barSpacing * lookBack;
				} else {
					stepPos = (int) (stepFloat -= (float) this.barSpacing * lookBack * this.scale);
				}

				for (int idx = this.firstBar - lookBack; idx >= 0
						&& idx < this.firstBar + this.visibleBarCount; ++idx) {
					if (idx < tpoMax.length)
						valMax = (double) tpoMax[idx];
					if (idx < tpoValue.length)
						valClose = (double) tpoValue[idx];
					if (idx < tpoMin.length)
						valMin = (double) tpoMin[idx];

					int yMax = profile.pixelAt(valMax);
					int yCurrent = profile.pixelAt(valClose);
					int yMin = profile.pixelAt(valMin);
					// A block is drawn only when one of the three levels changes from the previous
					// bar. The zero checks stop this on the first pass, which also keeps idx - 1
					// from being read at idx 0.
					if (savedYMax != 0 && savedMinPrice != 0 && savedYMin != 0
							&& (
							valMax != (double) tpoMax[idx - 1]
							|| valClose != (double) tpoValue[idx - 1]
							|| valMin != (double) tpoMin[idx - 1])) {
						if (volumePass) {
							if (profile.showMidline) {
								g.setColor(profile.getColor(7));
								g.fillRect(savedX, savedMinPrice, stepPos
										- savedX - this.barSpacing, savedYMin
										- savedMinPrice);
							}
						} else {
							Calendar dateFrom = null;
							// The block at the left edge gets a date only when it starts at index
							// 0. A null date makes drawDayLabel draw nothing. Blocks after a
							// change always have savedStart > 0.
							if (savedStart > 0 || this.firstBar - lookBack == 0) {
								TradeRecord bar = (TradeRecord) barList.get(idx - 1);
								dateFrom = UiUtils.copyDate(bar.date);
							}

							drawDayLabel(g, profile, dateFrom, savedX,
									stepPos - this.barSpacing,
									savedYMax, savedMinPrice,
									savedYMin);
							// Width of the last drawn block, reused below to size the open block.
							savedWidth = stepPos - savedX;
						}

						savedStart = idx;
						savedX = stepPos;
					}

					savedYMax = yMax;
					savedMinPrice = yCurrent;
					savedYMin = yMin;
					if (this.scale == 1.0F) {
						stepPos += this.barSpacing;
					} else {
						stepPos = (int) (stepFloat += this.barSpacing * this.scale);
					}
				}

				// The loop never reaches a change after the final block, so that block is drawn
				// here, reaching to the right edge of the plot.
				if (savedYMax > 0 && savedMinPrice > 0 && savedYMin > 0) {
					if (volumePass) {
						if (profile.showPoc && profile.showMidline) {
							g.setColor(profile.getColor(7));
							g.fillRect(savedX, savedMinPrice, this.rightEdge
									- this.rightMargin - 6 - savedX,
									savedYMin - savedMinPrice);
						}
					} else {
						// If the previous block was narrower than three label-font sizes, the last
						// block gets that same width. Otherwise it runs to rightEdge -
						// rightMargin - 6.
						int axisAdj = savedWidth < this.arialBoldFont12
								.getSize() * 3 ? savedX + savedWidth
								: this.rightEdge - this.rightMargin - 6;
						TradeRecord recodBar = (TradeRecord) barList.get(savedStart);
						drawDayLabel(g, profile, UiUtils.copyDate(recodBar.date), savedX,
								axisAdj, savedYMax, savedMinPrice,
								savedYMin);
					}
				}
			}

			// Must test the same condition as the applyClip call so the clip is restored only when
			// it was set.
			if (profile.getChart().getSeriesType() == 1) {
				restoreClip(g);
			}

			g.setStroke(savedStroke);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
	}

    private void drawDayLabel(Graphics2D g, TpoProfile profile, Calendar dateCal,
			int dayLeft, int dayRight, int yMax, int yCurrent, int yMin) {
		if (dateCal != null) {
			// Profiles are looked up by the day's time in milliseconds. A null date or a missing
			// key draws nothing.
			Long dateKey = Long.valueOf(dateCal.getTimeInMillis());
			ChartStyle2 style = !profile.barByTime.containsKey(dateKey) ? null
					: (ChartStyle2) profile.barByTime.get(dateKey);
			if (style != null) {
				int minSep = 0;
				g.setFont(this.titleFont);
				g.setStroke(profile.getStroke());
				int yFrom = profile.pixelAt((double) style.marginTop);
				int yTo = profile.pixelAt((double) style.marginRight);
				// Rows between the two pixel bounds, both included. With yFrom 100, yTo 160 and
				// cellHeight 12 this gives 6. cellHeight must not be zero.
				int cellCount = (yTo - yFrom) / this.cellHeight + 1;
				int row = 0;
				// With a step of at least 0.05, letters sit on a baseline 3 px above the bottom of
				// their cell. Otherwise the baseline is at the top of the cell.
				int body = (style.axisHeight >= 0.05F) ? this.cellHeight - 3 : 0;
				String[] lines = new String[cellCount];
				Chart chart = profile.getChart();
				// Blocks under three cells wide skip the letters and always draw the level lines.
				boolean narrowCell = dayRight - dayLeft < this.cellHeight * 3;

				// one row of letters per price cell of the profile
				if (profile.showVal && !narrowCell) {
					int i = yFrom;
					while (i <= yTo) {
						double upper = chart.pixelToLogValue(i);
						double lower = chart.pixelToLogValue(i + this.cellHeight);
						float level = (float) upper;
						g.setColor(this.colorScheme.textColor);
						// Later tests override earlier ones, so the three marked levels win over
						// the value-area colour. Snapping level to them makes the lookup hit the
						// exact key.
						if (profile.showPoc && level <= style.labelSize && level >= style.axisWidth) {
							g.setColor(profile.getColor(3));
						}
						if (style.titleSize <= upper && style.titleSize > lower) {
							g.setColor(profile.getColor(0));
							level = style.titleSize;
						} else if (style.labelSize <= upper && style.labelSize > lower) {
							g.setColor(profile.getColor(1));
							level = style.labelSize;
						} else if (style.axisWidth <= upper && style.axisWidth > lower) {
							g.setColor(profile.getColor(2));
							level = style.axisWidth;
						} else if (style.lineWidth <= upper && style.lineWidth >= lower) {
							level = style.lineWidth;
						}
						if (style.axisHeight > 0.01F) {
							// Rounds down to the step. Level 101.37 with step 0.25 gives (int)
							// 405.48 = 405, so 101.25.
							level = (int) (level / style.axisHeight) * style.axisHeight;
						}
						// colorMap is keyed by price in hundredths: 101.25 becomes 10125.
						int levelIndex = (int) (level * 100.0F);
						if (style.colorMap.containsKey(levelIndex)) {
							char[] s = new char[1];
							lines[row] = (String) style.colorMap.get(levelIndex);
							int xpos = dayLeft + 1;
							// Letters are one cell apart and stop two cells before dayRight. The
							// slot at that limit shows '.' to mark a cut row.
							for (int k = 0; k < lines[row].length() && xpos < dayRight - (this.cellHeight << 1); k++, xpos += this.cellHeight) {
								if (xpos + this.cellHeight < dayRight - (this.cellHeight << 1)) {
									s[0] = lines[row].charAt(k);
								} else {
									s[0] = '.';
								}
								g.drawChars(s, 0, 1, xpos + (this.cellHeight - UiUtils.charWidth(s, 0, 1, this.titleFont)) / 2, i + body);
							}
						}
						i += this.cellHeight;
						row++;
					}
				}

				// The level line starts after the letters of its row so it does not cross them.
				int lineStart = dayLeft + labelWidth(profile.showVal, lines, yFrom,
						profile.pixelAt(style.titleSize), this.cellHeight, profile.getLineWidth());
				if (narrowCell || lineStart < dayRight - (this.cellHeight << 1)) {
					g.setColor(profile.getColor(0));
					g.drawLine(lineStart, yMax, dayRight, yMax);
				}
				// With the last value hidden, the side bars and triangle move 3 px right.
				if (!profile.showLastValue) {
					minSep = 3;
				}
				if (profile.showPoc) {
					int ref = dayLeft + labelWidth(profile.showVal, lines, yFrom,
							profile.pixelAt(style.labelSize), this.cellHeight, profile.getLineWidth());
					if (narrowCell || ref < dayRight - (this.cellHeight << 1)) {
						g.setColor(profile.getColor(1));
						g.drawLine(ref, yCurrent, dayRight, yCurrent);
					}
					int level1 = dayLeft + labelWidth(profile.showVal, lines, yFrom,
							profile.pixelAt(style.axisWidth), this.cellHeight, profile.getLineWidth());
					if (narrowCell || level1 < dayRight - (this.cellHeight << 1)) {
						g.setColor(profile.getColor(2));
						g.drawLine(level1, yMin, dayRight, yMin);
					}
				}

				if (!narrowCell) {
					if (profile.showVah) {
						int offset = 0;
						if (profile.showVolumeProfile) {
							// When the volume range overlaps the value area, the value-area bar
							// moves 7 px further left so the two bars do not cover each other.
							if (style.barWidth >= style.labelSize && style.marginLeft <= style.axisWidth) {
								offset = 7;
							} else if (style.marginLeft <= style.labelSize && style.marginLeft >= style.axisWidth) {
								offset = 7;
							} else if (style.barWidth >= style.axisWidth && style.barWidth <= style.labelSize) {
								offset = 7;
							}
						}
						g.setColor(profile.getColor(3));
						g.fillRect(dayLeft - 9 - offset + minSep + this.cellWidth, yCurrent, 4 - this.cellWidth, yCurrent == yMin ? 0 : yMin - yCurrent);
					}
					if (profile.showVolumeProfile) {
						int level = profile.pixelAt(style.barWidth);
						int level2 = profile.pixelAt(style.marginLeft);
						g.setColor(profile.getColor(4));
						g.fillRect(dayLeft - 9 + minSep + this.cellWidth, level, 4 - this.cellWidth, level2 - level);
					}

					// triangle pointing right at the opening price
					if (profile.showLabels) {
						int ballonR = profile.pixelAt(style.marginBottom);
						g.setStroke(new BasicStroke(1.0F));
						g.setColor(profile.getColor(5));
						int column = 0;
						int x = dayLeft - 14 + minSep;
						int top = ballonR - 7;
						int end = 13;

						// Seven columns, each 1 px lower and 2 px shorter (13, 11, ..., 1), form a
						// triangle. Columns below cellWidth are skipped.
						while (column < 7) {
							if (column >= this.cellWidth) {
								g.drawLine(x + column, top, x + column, top + end);
							}

							++column;
							++top;
							end -= 2;
						}
					}

					// triangle pointing left at the closing price, after its label
					if (profile.showBackground) {
						// The triangle goes 5 px past the label on its row. If it would fall
						// within two cells of dayRight, it is not drawn.
						int ref = dayLeft + 5
								+ labelWidth(profile.showVal && !narrowCell, lines, yFrom,
										profile.pixelAt(style.lineWidth), this.cellHeight, 7);
						if (ref < dayRight - (this.cellHeight << 1)) {
							int level = profile.pixelAt(style.lineWidth);
							g.setStroke(new BasicStroke(1.0F));
							g.setColor(profile.getColor(6));
							int column = 0;
							int start = ref;
							int top = level - 7;
							int len = 13;

							while (column < 7) {
								if (column >= this.cellWidth) {
									g.drawLine(start - column, top, start - column, top + len);
								}

								++column;
								++top;
								len -= 2;
							}
						}
					}
				}
			}
		}
	}

    /**
	 * Pixel width of the longest label on the row at yPos. A neighbour row also counts when yPos
	 * lies within margin + 1 px of the shared edge. "ABC" with cellHeight 12 gives 5 + 36 = 41.
	 * Without labels it returns 0.
	 */
	private static int labelWidth(boolean showPrice, String[] lines, int top,
			int yPos, int cellHeight, int margin) {
		if (showPrice) {
			String text = "";
			int index = (yPos - top) / cellHeight;
			int prev = index - 1;
			int next = index + 1;
			int ref = top + index * cellHeight;
			int nextRef = ref + cellHeight;

			if (index >= 0 && index < lines.length && lines[index] != null
					&& lines[index].length() > text.length()) {
				text = lines[index];
			}

			if (yPos <= ref + margin + 1 && prev >= 0 && prev < lines.length
					&& lines[prev] != null && lines[prev].length() > text.length()) {
				text = lines[prev];
			}

			if (yPos >= nextRef - margin - 1 && next >= 0 && next < lines.length
					&& lines[next] != null && lines[next].length() > text.length()) {
				text = lines[next];
			}

			return 5 + text.length() * cellHeight;
		} else {
			return 0;
		}
	}

    private void paintPrimarySeries(Graphics2D g, ChartSeries series) {
		// If setting the bar list changes the first value, the layout is out of date. The canvas
		// resizes and skips drawing this time.
		double alpha = series.getValue(0, 0);
		series.setValueList(this.drawings);
		if (alpha != series.getValue(0, 0)) {
			this.resize();
			return;
		}

		this.drawSeries(g, series, series.getFloatRow(0), null,
				series.getColor(0));
	}

    private void paintColoredLine(Graphics2D gfx, ChartSeries series) {
		this.drawHorizontalLine(gfx, series, 0.0, series.getColor(2));
		if (series.isSelected()) {
			this.drawSeriesBand(gfx, series, series.getFloatRow(0), null,
					series.getColor(0), series.getColor(1));
		} else {
			float[] values = series.getFloatRow(0);
			Color upPen = series.getColor(0);
			Color downPen = series.getColor(1);
			Color linePen = upPen;
			if (values != null && linePen != null && downPen != null) {
				int xp = 0;
				int yp = 0;
				int px = this.centeredOffset() - 2 - this.viewStart + this.barSpacing / 4;
				float fPx = px;
				if (this.drawings != null && this.drawings.size() != 0) {
					Stroke savedStroke = gfx.getStroke();
					gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					gfx.setStroke(series.getStroke());
					int[] xs = null;
					int[] ys = null;
					int i = this.firstBar + this.visibleBarCount;
					int nPts = 0;
					int capacity = i - this.firstBar;
					// one colour for both signs: draw the whole line as a single polyline
					if (linePen.equals(downPen) && capacity > 0) {
						xs = new int[capacity + 1];
						ys = new int[capacity + 1];
					}

					boolean perBarColor = hasData(series);

					for (int idx = this.firstBar; idx < i; ++idx) {
						// Float.MIN_VALUE marks a missing value. Here a missing value is drawn at
						// zero.
						double val = Float.MIN_VALUE;
						if (values != null && idx < values.length) {
							val = (double) values[idx];
						}

						if (val == Float.MIN_VALUE) {
							val = 0.0D;
						}

						int yPos = series.pixelAt(val);
						if (xs != null && ys != null) {
							xs[nPts] = px;
							ys[nPts] = yPos;
							++nPts;
						} else {
							// The first point has no segment ending at it.
							if (xp > 0) {
								if (val >= 0.0D) {
									gfx.setColor(linePen);
								} else {
									gfx.setColor(downPen);
								}

								Color barColor;
								if (perBarColor && (barColor = this.colorFor(series, idx)) != null) {
									gfx.setColor(barColor);
								}

								gfx.drawLine(xp, yp, px, yPos);
							}

							xp = px;
							yp = yPos;
						}

						if (this.scale == 1.0F) {
							px += this.barSpacing;
						} else {
							px = (int) (fPx += this.barSpacing * this.scale);
						}
					}

					if (xs != null && ys != null && nPts > 0) {
						gfx.setColor(linePen);
						gfx.drawPolyline(xs, ys, nPts);
					}

					gfx.setStroke(savedStroke);
					gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_OFF);
				}
			}
		}
	}

    private void paintDualSeries(Graphics2D g, ChartSeries series) {
		DoubleStochastic curve = (DoubleStochastic) series;
		// A level of zero means no guide line.
		if (curve.lowerLevel != 0.0F) {
			this.drawHorizontalLine(g, curve, curve.lowerLevel,
					curve.getColor(2));
		}

		if (curve.upperLevel != 0.0F) {
			this.drawHorizontalLine(g, curve, curve.upperLevel,
					curve.getColor(2));
		}

		this.drawSeriesAt(g, curve, curve.getFloatRow(0), null,
				curve.getColor(0), 0);
		// The second line is drawn only when dSmoothing is above 1.
		if (curve.dSmoothing > 1) {
			this.drawSeriesAt(g, curve, curve.getFloatRow(1), null,
					curve.getColor(1), 1);
		}
	}

    private void drawSeries(Graphics2D g, ChartSeries curve,
			float[] data, double[] backup, Color pen) {
		this.drawSeriesFull(g, curve, data, backup, pen, 0, null);
	}

    private void drawSeriesAt(Graphics2D g, ChartSeries curve,
			float[] data, double[] backup, Color pen, int offset) {
		this.drawSeriesFull(g, curve, data, backup, pen, offset, null);
	}

    private void drawSeriesFull(Graphics2D g, ChartSeries curve,
			float[] data, double[] backup, Color pen, int offset,
			float[] pendingBar) {
		if (data != null || backup != null) {
			int dataOffset = curve.getOffset();
			int px = this.centeredOffset() - 2 - this.viewStart + this.barSpacing / 4;
			g.setColor(pen);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			float fPx = px;
			if (curve.getChart().getSeriesType() == 1) {
				applyClip(g, curve.getChart(), pendingBar != null);
			}

			Stroke savedStroke = g.getStroke();
			g.setStroke(curve.getStroke());
			int nRows = this.firstBar + this.visibleBarCount;
			// Pending values follow the stored rows. extraIdx moves only after data and backup run
			// out.
			if (pendingBar != null) {
				nRows += pendingBar.length;
			}

			int[] xs = null;
			int[] ys = null;
			int nPts = 0;
			int n = nRows - this.firstBar;
			if (n > 0) {
				xs = new int[n + 1];
				ys = new int[n + 1];
			}

			int extraIdx = 0;

			int idx;
			for (idx = this.firstBar; idx < nRows; ++idx) {
				double val = Float.MIN_VALUE;
				if (data != null && idx < data.length) {
					val = (double) data[idx];
				} else if (backup != null && idx < backup.length) {
					val = backup[idx];
				} else if (pendingBar != null && extraIdx < pendingBar.length) {
					val = (double) pendingBar[extraIdx++];
				}

				// missing values at the visible edges are interpolated so the line reaches the border
				if (val == Float.MIN_VALUE && (idx == this.firstBar || idx == this.firstBar + this.visibleBarCount - 1)) {
					if (data != null && idx < data.length) {
						val = (double) ChartSeries.interpolateFloat(data, idx);
					} else if (backup != null && idx < backup.length) {
						val = ChartSeries.interpolateDouble(backup, idx);
					}
				}

				int yPos = curve.pixelAt(val);
				// Points before the series offset, missing points and pixels of a million or more
				// are dropped. The line joins across the gap instead of breaking.
				if (idx >= dataOffset
						&&
						Math.abs(val) != Float.MIN_VALUE
						&&
						Math.abs(yPos) < 1000000) {
					xs[nPts] = px;
					ys[nPts] = yPos;
					++nPts;
				}

				if (this.scale == 1.0F) {
					px += this.barSpacing;
				} else {
					px = (int) (fPx += this.barSpacing * this.scale);
				}
			}

			if (xs != null && ys != null && nPts > 0) {
				if (hasData(curve)) {
					idx = 1;

					// Each segment takes the colour resolveColor gives for bar d. A null colour
					// falls back to pen.
					for (int d = this.firstBar + 1; idx < nPts; ++idx) {
						Color barColor;
						if ((barColor = this.resolveColor(curve, d, true, offset)) != null) {
							g.setColor(barColor);
						} else {
							g.setColor(pen);
						}

						g.drawLine(xs[idx - 1], ys[idx - 1], xs[idx], ys[idx]);
						++d;
					}
				} else {
					g.drawPolyline(xs, ys, nPts);
				}
			}

			if (curve.getChart().getSeriesType() == 1) {
				restoreClip(g);
			}

			g.setStroke(savedStroke);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
	}

    private void drawSeriesBand(Graphics2D g, ChartSeries curve,
			float[] data, double[] backup, Color posPen, Color negPen) {
		this.drawBars(g, curve, data, backup, posPen, negPen, Float.MIN_VALUE, null);
	}

    private void drawBars(Graphics2D g2, ChartSeries series, float[] floatData, double[] doubleData, Color bodyColor,
			Color borderColor, double highlightValue, Color highlightColor) {
		if (floatData == null && doubleData == null) {
			return;
		}
		if (bodyColor == null || borderColor == null) {
			return;
		}
		boolean upwardBars = false;
		int lastEntry = 0;
		int baselineY = series.pixelAt(0.0);
		int seriesStart = series.getOffset();
		// Point size indexes barWidthRatios, so it must be 0..2. For example, barSpacing 8 gives
		// 8/3=2 at size 0 and 8/1.2=6 at size 2. The width never drops below 1 pixel.
		int effectiveBarWidth = Math.max((int) (barSpacing / dashDotPattern[series.getPointSize()]), 1);
		int xStart = centeredOffset() - effectiveBarWidth / 2 + 1;
		float cursorX = xStart;
		int seriesEnd = series.getEndIndex();
		int seriesStartEntry = series.getStartIndex();
		boolean[] directionFlags = series.getFlags();
		if (directionFlags != null) {
			upwardBars = true;
		}
		if (floatData != null) {
			lastEntry = floatData.length - 1;
		} else if (doubleData != null) {
			lastEntry = doubleData.length - 1;
		}
		Chart owner = series.getChart();
		applyClip(g2, owner, false);
		boolean hasWrappers = hasData(series);
		// Entries before the series offset are skipped but still advance x, so columns stay
		// aligned across series.
		for (int i = firstBar; i < firstBar + visibleBarCount; i++) {
			if (i >= seriesStart) {
				// Float.MIN_VALUE marks a missing value
				double value = Float.MIN_VALUE;
				if (floatData != null && i < floatData.length) {
					value = floatData[i];
				} else if (doubleData != null && i < doubleData.length) {
					value = doubleData[i];
				}
				// highlightValue equal to Float.MIN_VALUE turns the highlight off. Otherwise the
				// highlight is drawn only at the series' last array index, and before that entry's
				// own bar, so the bar paints over it.
				if (highlightValue != Float.MIN_VALUE && highlightColor != null && i == lastEntry) {
					int highlightY = series.pixelAt(highlightValue);
					g2.setColor(highlightColor);
					if (barSpacing > 1) {
						g2.fillRect(xStart - 1, highlightY, effectiveBarWidth, baselineY - highlightY + (upwardBars ? 1 : 0));
					} else if (xStart % 2 == 0) {
						int refY = highlightY;
						// The bar just after seriesEnd starts its line from the value at seriesEnd
						// rather than its own.
						if (i - 1 == seriesEnd) {
							if (floatData != null && seriesEnd < floatData.length) {
								refY = series.pixelAt(floatData[seriesEnd]);
							} else if (doubleData != null && seriesEnd < doubleData.length) {
								refY = series.pixelAt(doubleData[seriesEnd]);
							}
						}
						g2.drawLine(xStart - 1, refY, xStart - 1, baselineY);
					}
				}
				int valueY = series.pixelAt(value);
				Color barColor;
				if (value != Float.MIN_VALUE) {
					if (value >= 0.0) {
						if ((directionFlags == null) || directionFlags[i]) {
							g2.setColor(bodyColor);
						} else {
							g2.setColor(borderColor);
						}
						if (hasWrappers && (barColor = colorFor(series, i)) != null) {
							g2.setColor(barColor);
						}
						if (barSpacing > 1) {
							// When direction flags exist, up bars are one pixel taller so they
							// reach the baseline row.
							g2.fillRect(xStart - 1, valueY, effectiveBarWidth, baselineY - valueY + (upwardBars ? 1 : 0));
						} else if (xStart % 2 == 0) {
							int refY = valueY;
							if (i - 1 == seriesEnd) {
								if (floatData != null && seriesEnd < floatData.length) {
									refY = series.pixelAt(floatData[seriesEnd]);
								} else if (doubleData != null && seriesEnd < doubleData.length) {
									refY = series.pixelAt(doubleData[seriesEnd]);
								}
							}
							g2.drawLine(xStart - 1, refY, xStart - 1, baselineY);
						}
					} else {
						g2.setColor(borderColor);
						if (hasWrappers && (barColor = colorFor(series, i)) != null) {
							g2.setColor(barColor);
						}
						if (barSpacing > 1) {
							// Negative bars start one pixel below the baseline, so they never
							// overlap the positive bars' baseline row.
							g2.fillRect(xStart - 1, baselineY + 1, effectiveBarWidth, valueY - baselineY - 1);
						} else if (xStart % 2 == 0) {
							int refY = valueY;
							if (i - 1 == seriesStartEntry) {
								if (floatData != null && seriesStartEntry < floatData.length) {
									refY = series.pixelAt(floatData[seriesStartEntry]);
								} else if (doubleData != null && seriesStartEntry < doubleData.length) {
									refY = series.pixelAt(doubleData[seriesStartEntry]);
								}
							}
							g2.drawLine(xStart - 1, refY, xStart - 1, baselineY + 1);
						}
					}
				}
			}
			// At zoom 1 the step stays integral. Otherwise a float cursor accumulates the step and
			// is truncated each time, so rounding does not drift. For example, barSpacing 8 at zoom
			// 1.3 steps 10.4, giving offsets 10, 20, 31, 41.
			if (scale == 1.0f) {
				xStart += barSpacing;
			} else {
				xStart = (int) (cursorX += barSpacing * scale);
			}
		}
		restoreClip(g2);
	}

    /**
	 * Bars from each Bar's finalCapital. In percent mode values are relative to the first visible
	 * bar and the baseline is 0; otherwise the baseline is the chart minimum.
	 */
	private void drawListBars(Graphics2D g2, ChartSeries series, boolean percentMode, ArrayList entryData,
			Color bodyColor, Color borderColor) {
		if (entryData == null || entryData.size() == 0) {
			return;
		}
		if (bodyColor == null || borderColor == null) {
			return;
		}
		int seriesStart = series.getOffset();
		Chart owner = series.getChart();
		int baselineY = series.pixelAt(owner.minValue);
		int effectiveBarWidth = Math.max((int) (barSpacing / dashDotPattern[series.getPointSize()]), 1);
		int xStart = centeredOffset() - effectiveBarWidth / 2 + 1;
		float cursorX = xStart;
		int seriesEnd = series.getEndIndex();
		int seriesStartEntry = series.getStartIndex();
		if (percentMode) {
			baselineY = series.pixelAt(0.0);
		}
		// firstBar is clamped into the list so the percent reference bar always exists.
		TradeRecord firstEntry = (TradeRecord) entryData.get(Math.min(Math.max(0, firstBar), entryData.size() - 1));
		float baselineCapital = firstEntry.finalCapital;
		int priceSourceMode = 0;
		// Source mode comes from the series when it is an Asset, else from asset, else stays
		// 0.
		if (series instanceof PriceSeries) {
			PriceSeries tmpSource = (PriceSeries) series;
			priceSourceMode = tmpSource.priceSource;
		} else if (asset != null) {
			PriceSeries tmpSource = asset;
			priceSourceMode = tmpSource.priceSource;
		}
		boolean hasWrappers = hasData(series);
		for (int i = firstBar; i < firstBar + visibleBarCount; i++) {
			if (i >= seriesStart) {
				TradeRecord entry = (TradeRecord) entryData.get(i);
				float value;
				if (percentMode) {
					value = percentChange(entry.finalCapital, baselineCapital);
				} else {
					value = entry.finalCapital;
				}
				int valueY = series.pixelAt(value);
				if (value != Float.MIN_VALUE) {
					if (value >= 0.0f) {
						float referenceValue = entry.finalCapital;
						float referenceCapital;
						// Mode 0 compares a bar with its own initial capital; other modes compare
						// it with the previous bar's final value.
						if (priceSourceMode == 0) {
							referenceCapital = entry.initialCapital;
						} else {
							referenceCapital = entry.previousFinal;
						}
						Color barColor;
						if (referenceValue >= referenceCapital) {
							g2.setColor(bodyColor);
						} else {
							g2.setColor(borderColor);
						}
						if (hasWrappers && (barColor = colorFor(series, i)) != null) {
							g2.setColor(barColor);
						}
						if (barSpacing > 1) {
							g2.fillRect(xStart - 1, valueY, effectiveBarWidth, baselineY - valueY);
						} else if (xStart % 2 == 0) {
							int refY = valueY;
							if (i - 1 == seriesEnd) {
								if (seriesEnd < entryData.size()) {
									if (percentMode) {
										TradeRecord endEntry = (TradeRecord) entryData.get(seriesEnd);
										refY = series.pixelAt(percentChange(endEntry.finalCapital, baselineCapital));
									} else {
										TradeRecord endEntry = (TradeRecord) entryData.get(seriesEnd);
										refY = series.pixelAt(endEntry.finalCapital);
									}
								}
							}
							g2.drawLine(xStart - 1, refY, xStart - 1, baselineY);
						}
					} else {
						g2.setColor(borderColor);
						if (hasWrappers) {
							Color barColor = colorFor(series, i);
							if (barColor != null) {
								g2.setColor(barColor);
							}
						}
						if (barSpacing > 1) {
							g2.fillRect(xStart - 1, baselineY + 1, effectiveBarWidth, valueY - baselineY - 1);
						} else if (xStart % 2 == 0) {
							int refY = valueY;
							if (i - 1 == seriesStartEntry && seriesStartEntry < entryData.size()) {
								if (percentMode) {
									TradeRecord startEntry = (TradeRecord) entryData.get(seriesStartEntry);
									refY = series.pixelAt(percentChange(startEntry.finalCapital, baselineCapital));
								} else {
									TradeRecord startEntry = (TradeRecord) entryData.get(seriesStartEntry);
									refY = series.pixelAt(startEntry.finalCapital);
								}
							}
							g2.drawLine(xStart - 1, refY, xStart - 1, baselineY + 1);
						}
					}
				}
			}
			if (scale == 1.0f) {
				xStart += barSpacing;
			} else {
				xStart = (int) (cursorX += barSpacing * scale);
			}
		}
	}

    private void drawSeries(Graphics2D g2, ChartSeries series, int xIndex, int yIndex, Color color) {
		drawBand(g2, series, 0, yIndex, color, null);
	}

    private void drawBand(Graphics2D g2, ChartSeries series, int xIndex, int yIndex, Color color, float[][] rows) {
		int prevY2 = 0;
		int prevX = 0;
		int prevY1 = 0;
		int currentY1 = 0;
		int currentY2 = 0;
		int seriesStart = series.getOffset();
		// Band x starts a quarter bar right of the plot edge and is shifted left by the scroll
		// offset.
		int xPos = centeredOffset() - 2 - viewStart + barSpacing / 4;
		float[][] singles = series.getFloatData();
		double[][] doubles = series.getDoubleData();
		if (singles == null && doubles == null) {
			return;
		}
		Chart owner = series.getChart();
		g2.setColor(color);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (owner.getSeriesType() == 1) {
			applyClip(g2, series.getChart(), rows != null);
		}
		// Values are clamped between the values at 10 px above and 20 px below the plot. Off-chart
		// points therefore still produce nearby pixel coordinates, and the fill stays continuous
		// at the edges.
		double minY = owner.coordToValue(owner.originY - 10.0f);
		double maxY = owner.coordToValue(owner.originY + owner.height + 20.0f);
		boolean isFirst = false;
		float cursorX = xPos;
		int end = firstBar + visibleBarCount;
		// extra rows continue the band past the series' own data
		if (rows != null && rows.length >= 2) {
			end += rows[0].length;
		}
		int rowOffset = 0;
		for (int i = firstBar; i < end; i++) {
			if (i >= seriesStart) {
				double y1 = Float.MIN_VALUE;
				double y2 = Float.MIN_VALUE;
				// Row 0's length stands for the length of every row.
				if (singles != null && i < singles[0].length) {
					y1 = singles[xIndex][i];
					y2 = singles[yIndex][i];
				} else if (doubles != null && i < doubles[0].length) {
					y1 = doubles[xIndex][i];
					y2 = doubles[yIndex][i];
				} else if (rows != null && rowOffset < rows[0].length) {
					y1 = rows[0][rowOffset];
					y2 = rows[1][rowOffset];
					rowOffset++;
				}
				if (y1 != Float.MIN_VALUE && y2 != Float.MIN_VALUE) {
					if (y1 < maxY) {
						y1 = maxY;
					}
					if (y2 < maxY) {
						y2 = maxY;
					}
					if (y1 > minY) {
						y1 = minY;
					}
					if (y2 > minY) {
						y2 = minY;
					}
					currentY1 = series.pixelAt(y1);
					currentY2 = series.pixelAt(y2);
					// The previous coordinates start at 0, so nothing is filled until a previous
					// point with a positive pixel exists.
					if (!isFirst && (prevY1 > 0 || prevY2 > 0)) {
						isFirst = true;
					}
					if (prevX > 0 && isFirst) {
						int barPx = barSpacing;
						// Above zoom 1 one extra column covers the gap left by truncated x steps.
						if (scale > 1.0f) {
							barPx++;
						}
						// The band is filled column by column between the two interpolated edges.
						for (int j = 0; j < barPx; j++) {
							int t1 = crossX(prevX, prevY1, xPos, currentY1, j);
							int t2 = crossX(prevX, prevY2, xPos, currentY2, j);
							g2.drawLine(prevX + j, t1, prevX + j, t2);
						}
					}
				}
			}
			// Missing entries leave currentY unchanged, so the next segment starts at this slot's
			// x with the last drawn y.
			prevX = xPos;
			prevY1 = currentY1;
			prevY2 = currentY2;
			if (scale == 1.0f) {
				xPos += barSpacing;
			} else {
				xPos = (int) (cursorX += barSpacing * scale);
			}
		}
		if (series.getChart().getSeriesType() == 1) {
			restoreClip(g2);
		}
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

    private void drawMarkers(Graphics2D g2, Annotation annot, Chart chart) {
		int drawWidth = Math.max(barSpacing, 1);
		int currentX = centeredOffset();
		int x = currentX - drawWidth / 2;
		int height = (int) chart.height + barOffset;
		int y = (int) chart.originY - 4 - barOffset;
		int lowerBandY = y + height - 18;
		float cursorX = x;
		int effWidth;
		if (scale == 1.0f) {
			effWidth = barSpacing;
		} else {
			effWidth = (int) (barSpacing * scale);
		}
		ArrayList items = null;
		if (asset != null) {
			items = asset.getValues();
		}
		if (items == null || items.size() == 0) {
			return;
		}
		// A type 4 annotation with a trade source is drawn only when the source matches the view.
		// A non-zero sequence must equal getPeriodCount(); otherwise the time frame and start
		// index must match.
		if (annot.type == 4 && tradeSource != null) {
			boolean mismatch = false;
			if (tradeSource.pendingCount != 0) {
				if (tradeSource.pendingCount != getPeriodCount()) {
					mismatch = true;
				}
			} else if (tradeSource.timeFrame != timeFrame || tradeSource.startIndex != periodValue) {
				mismatch = true;
			}
			if (mismatch) {
				return;
			}
		}
		String symbol = "";
		if (instrument != null) {
			symbol = instrument.code;
		}
		annot.seriesName = symbol;
		for (int i = firstBar; i < firstBar + visibleBarCount; i++) {
			int bandHeight = height;
			y = (int) chart.originY - 4 - barOffset;
			// Colour kinds are tried in order 1, 2, 3. Only kind 3 draws in the 18 px strip at the
			// bottom of the band.
			Color markerColor = annot.resolveColor(1, i, items, isSpecialMode());
			if (markerColor == null) {
				markerColor = annot.resolveColor(2, i, items, isSpecialMode());
			}
			if (markerColor == null && (markerColor = annot.resolveColor(3, i, items, isSpecialMode())) != null) {
				bandHeight = 18;
				y = lowerBandY;
			}
			if (markerColor != null) {
				// Alpha 80 keeps the price bars visible through the markers.
				g2.setColor(new Color(markerColor.getRed(), markerColor.getGreen(), markerColor.getBlue(), 80));
				g2.fillRect(x, y, Math.max(effWidth, 1), bandHeight - 1);
			}
			x = scale == 1.0f ? x + barSpacing : (int) (cursorX += barSpacing * scale);
		}
		if (annot.type != 3 && annot.type != 4) {
			return;
		}
		if (chart.getSeriesType() != 1) {
			return;
		}
		boolean prefetched = false;
		ArrayList pairTrades = null;
		ArrayList pairAssets = null;
		if (tradeSource != null) {
			if (isSpecialMode()) {
				prefetched = true;
			}
			pairTrades = tradeSource.trades;
			pairAssets = tradeSource.assets;
		} else if (annot.refKey != null) {
			// backtestResult takes precedence over the annotation's own plot.
			TradeSummary2 p = backtestResult != null ? backtestResult : annot.ownerPlot;
			boolean mismatch = false;
			if (p.sequence != 0) {
				if (p.sequence != getPeriodCount()) {
					mismatch = true;
				}
			} else if (p.timeframe != timeFrame || p.period != periodValue) {
				mismatch = true;
			}
			if (mismatch) {
				return;
			}
			pairTrades = p.trades;
			pairAssets = p.assets;
		}
		if (pairTrades == null && pairAssets == null) {
			return;
		}
		// Entries from the trade list come first, then those from the asset list. Index i <
		// pairTrades.size() is what separates them below.
		ArrayList allTrades = null;
		if (pairTrades != null && pairTrades.size() > 0) {
			allTrades = new ArrayList(pairTrades.size());
			allTrades.addAll(pairTrades);
		}
		if (pairAssets != null && pairAssets.size() > 0) {
			if (allTrades == null) {
				allTrades = new ArrayList(pairAssets.size());
			}
			allTrades.addAll(pairAssets);
		}
		if (allTrades == null || allTrades.size() <= 0) {
			return;
		}
		// A robot's trades hold the entry date in exitDate, as RobotWindow shows them; backtest
		// trades keep the names.
		boolean robotDates = tradeSource != null;
		if (annot.showLabels) {
			applyClip(g2, chart, false);
			// A quarter bar, for example 2 px at barSpacing 8.
			int labelOffset = barSpacing / 2 / 2;
			ImageIcon upIcon = new ImageIcon(PngImageBank.arrowUp);
			ImageIcon downIcon = new ImageIcon(PngImageBank.arrowDown);
			for (int i = 0; i < allTrades.size(); i++) {
				Trade2 tr = (Trade2) allTrades.get(i);
				if (symbol.equals(tr.symbol)) {
					int topBar, bottomBar;
					int entryBar = robotDates ? tr.findExitBarIndex(items, prefetched) : tr.findEntryBarIndex(items, prefetched);
					int exitBar = robotDates ? tr.findEntryBarIndex(items, prefetched) : tr.findExitBarIndex(items, prefetched);
					if (tr.side == 0) {
						topBar = entryBar;
						bottomBar = exitBar;
						// For entries from the asset list, the exit bar is dropped in both
						// branches, so only one arrow is drawn.
						if (pairTrades == null || i >= pairTrades.size()) {
							bottomBar = -1;
						}
					} else {
						topBar = exitBar;
						bottomBar = entryBar;
						if (pairTrades == null || i >= pairTrades.size()) {
							topBar = -1;
						}
					}
					if (topBar >= firstBar && topBar <= firstBar + visibleBarCount) {
						TradeRecord bar = (TradeRecord) items.get(topBar);
						float price = bar.close;
						int refY = chart.valueToCoord(price);
						int tx = labelOffset - viewStart - 8 + xForIndex(topBar);
						// The up arrow sits 10 px below the bar's close; the down arrow sits 10 px
						// plus its own height above the bar's open.
						int ty = refY + 10;
						g2.drawImage(upIcon.getImage(), tx, ty, upIcon.getIconWidth(), upIcon.getIconHeight(), null);
					}
					if (bottomBar >= firstBar && bottomBar <= firstBar + visibleBarCount) {
						TradeRecord bar = (TradeRecord) items.get(bottomBar);
						float price = bar.open;
						int refY = chart.valueToCoord(price);
						int tx = labelOffset - viewStart - 8 + xForIndex(bottomBar);
						int ty = refY - 10 - downIcon.getIconHeight();
						g2.drawImage(downIcon.getImage(), tx, ty, downIcon.getIconWidth(), downIcon.getIconHeight(), null);
					}
				}
			}
			restoreClip(g2);
		}
		if (!annot.showBorder) {
			return;
		}
		applyClip((Graphics) g2, chart);
		Color profitColor;
		Color lossColor;
		// Light mode darkens the annotation colours and dark mode lightens them. Both use alpha
		// 150.
		if (ThemePalette.isLightMode()) {
			profitColor = UiUtils.darken(annot.fillColor);
			lossColor = UiUtils.darken(annot.altColor);
		} else {
			profitColor = UiUtils.getLightColor(annot.fillColor);
			lossColor = UiUtils.getLightColor(annot.altColor);
		}
		Color c3 = new Color(profitColor.getRed(), profitColor.getGreen(), profitColor.getBlue(), 150);
		Color c4 = new Color(lossColor.getRed(), lossColor.getGreen(), lossColor.getBlue(), 150);
		Stroke oldStroke = g2.getStroke();
		BasicStroke thickStroke = new BasicStroke(4.0f);
		g2.setStroke(thickStroke);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int i = 0; i < allTrades.size(); i++) {
			Trade2 tr = (Trade2) allTrades.get(i);
			int startBar = robotDates ? tr.findExitBarIndex(items, prefetched) : tr.findEntryBarIndex(items, prefetched);
			int endBar = robotDates ? tr.findEntryBarIndex(items, prefetched) : tr.findExitBarIndex(items, prefetched);
			if (startBar < 0 || startBar == Integer.MIN_VALUE) {
				continue;
			}
			if (endBar < 0 || endBar == Integer.MIN_VALUE) {
				continue;
			}
			if (!symbol.equals(tr.symbol)) {
				continue;
			}
			int sxEntry = xForIndex(startBar);
			int sxExit = xForIndex(endBar);
			// trades that are still open run to the last bar
			if (pairTrades == null || i >= pairTrades.size()) {
				sxExit = xForIndex(items.size() - 1);
			}
			int syEntry = chart.valueToCoord(tr.getEntryPrice());
			int syExit = chart.valueToCoord(tr.getExitPrice());
			// Zero profit counts as profit.
			if (tr.getProfitLoss() >= 0.0) {
				g2.setColor(c3);
			} else {
				g2.setColor(c4);
			}
			// Entry and exit on the same x would give a zero-length line, so none is drawn.
			if (sxEntry != sxExit) {
				g2.drawLine(sxEntry, syEntry, sxExit, syExit);
			}
		}
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setStroke(oldStroke);
		restoreClip(g2);
	}

    private void drawHorizontalLine(Graphics2D g2, ChartSeries series, double value, Color color) {
		Stroke oldStroke = g2.getStroke();
		int y = series.pixelAt(value);
		Chart chart = series.getChart();
		int z = (int) chart.originY + 10;
		int maxY = (int) (z + chart.height) - 15;
		// The line is drawn only between 10 px below the plot top and 5 px above its bottom.
		if (y < z || y > maxY) {
			return;
		}
		g2.setStroke(dottedStroke);
		g2.setColor(color);
		g2.drawLine(1, y, rightEdge - rightMargin, y);
		g2.setStroke(oldStroke);
		g2.setFont(sansBoldFont10);
		g2.setColor(colorScheme.foreColor);
		// Grouped, two decimals in the default locale, for example 12345.678 as "12,345.68". The
		// label sits in the right margin.
		g2.drawString(String.format("%,.2f", Double.valueOf(value)), rightEdge - (rightMargin - 7), y + 4 + headerPad);
		g2.drawLine(rightEdge - rightMargin, y, rightEdge - (rightMargin - 3), y);
	}

    private void drawIndicators(Graphics2D g2, Chart chart, int group) {
		if (chart == null) {
			return;
		}
		if (chart.getSeries(0).getGroup() != group) {
			return;
		}
		// Bit 128 suppresses every item, including the selected one.
		if ((chartModel.colorIndex & 128) != 0) {
			return;
		}
		ChartSeries series;
		if (chartModel != null && (series = chart.getSeries(0)) != null) {
			int period = MovingAverages.codeToIndex(series.getFactor());
			int value = 0;
			if (series instanceof ValueProvider) {
				ValueProvider sc = (ValueProvider) series;
				value = sc.getValue();
			}
			ArrayList items;
			// Bit 4 draws the chart's overlays instead of the alarm list and disables the period
			// filter.
			if ((chartModel.colorIndex & 4) == 0) {
				items = this.items;
			} else {
				// chart overlays are drawn regardless of period
				period = -1;
				items = chart.overlays;
			}
			if (items != null && items.size() > 0) {
				ArrayList data = null;
				if (asset != null) {
					data = asset.getValues();
				}
				for (int i = 0; i < items.size(); i++) {
					ChartElement item = (ChartElement) items.get(i);
					// A click outside clears autoDate on every item, so all of them become
					// drawable.
					if (popupShown) {
						item.autoDate = false;
					}
					// Auto-dated items are drawn only while a note is being dragged.
					if (!item.autoDate || ctrlDown) {
						// An item must match both the period and the condition value unless the
						// filter is off.
						if ((item.group != period || item.spacing != value) && period != -1) {
							continue;
						}
						if (isVisibleEvent(item)) {
							item.refreshCache(instrument, data, timeFrame, periodValue, popupShown);
							drawItem(g2, item, chart);
						}
					}
				}
			}
		}
		// The selected item is drawn last, so it appears on top, in the panel it belongs to.
		if (selectedItem != null && currentChart.getSeries(0).getGroup() == group) {
			drawItem(g2, selectedItem, currentChart);
		}
	}

    /**
     * Draws one chart element (lines, channels, Fibonacci studies, icons and labels)
     * inside the given chart area.
     */
    private void drawItem(Graphics2D g2, ChartElement o, Chart chart) {
        boolean hover = false;
        boolean selected = false;
        if (o == null || chart == null)
            return;
        // Elements starting more than 10 bars past the right of the window cannot reach the
        // visible area.
        if (o.getIndex1() > firstBar + barCapacity + 10)
            return;
        int type = o.getType();
        ArrayList bars = null;
        if (asset != null) {
            bars = asset.getValues();
        }
        // Kinds not listed here are culled when they start over a screen's width left of the
        // window. The listed kinds are drawn regardless, since their lines can reach into view
        // from the left.
        if (type != 3 && type != 6 && type != 7 && type != 8 && type != 9 && type != 4 && type != 10
                && type != 11 && type != 12 && type != 13 && type != 19 && type != 14 && type != 20
                && type != 15 && type != 16 && type != 17 && type != 18 && type != 26
                && o.getIndex1() < firstBar - visibleBarCount)
            return;
        // The selected element is skipped unless it is being dragged or resized; text (type 1) is
        // always drawn.
        if (selectedItem != null && o.equals(selectedItem)) {
            if (!buttonDown && !ctrlDown && type != 1)
                return;
            selected = true;
        }
        // Clip to this chart area before drawing, so lines sent to far points stay inside it.
        clipToSeries((Graphics) g2, chart);
        // Hover applies to the active note, or to whatever is under the mouse when noteaction is
        // 25. A selected element never shows as hovered.
        if (!selected && (o.equals(draggedItem) || selectedTool == 25 && hitTest(o, mouseX, mouseY, chart)))
            hover = true;
        if (hover) {
            g2.setColor(colorScheme.warnColor);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        } else {
            Color myColor = o.getColor();
            // Elements without their own colour use the theme colour.
            if (myColor == null)
                myColor = colorScheme.caretColor;
            g2.setColor(myColor);
        }
        if (type == 21 || type == 22) {
            int wid = barSpacing / 2;
            // With barSpacing 8, wid is 4 and the icon's left edge sits 2 - 8 = 6 pixels left of the
            // bar x, less viewStart.
            int xx = wid / 2 - viewStart - 8 + xForIndex(o.getIndex1());
            // The icon's top sits 8 pixels above the value's y.
            int yy = chart.valueToCoord(o.getY1()) - 8;
            ImageIcon icone;
            if (type == 21)
                icone = new ImageIcon(PngImageBank.iconUp);
            else
                icone = new ImageIcon(PngImageBank.iconDown);
            g2.drawImage(icone.getImage(), xx, yy, icone.getIconWidth(), icone.getIconHeight(), null);
        }
        if (type == 1) {
            Font font = o.getFont();
            if (font == null)
                font = this.sansFont11;

            int xx = xForIndex(o.getIndex1());
            int yy = chart.valueToCoord(o.getY1());

            g2.setFont(font);
            g2.drawString(o.getText(), xx - 4,
                    yy + 3 + o.getFontSize());
        }

        // The stroke is saved so it can be restored at the end, since each kind sets its own.
        Stroke stroke = g2.getStroke();
        g2.setFont(this.sansBoldFont10);
        if (type == 3 || type == 6 || type == 2 || type == 7 || type == 8 || type == 9 || type == 10
                || type == 11 || type == 12 || type == 13 || type == 19 || type == 14 || type == 20
                || type == 15 || type == 16 || type == 17 || type == 18 || type == 4 || type == 26) {
            g2.setStroke(o.getStroke());
            int xIni = o.getIndex1();
            int xFin = o.getIndex2();
            if (type == 20) {
                fitTrendLine(o);

                // Options 2 and 3 start at bar 0 and options 1 and 3 end at the last bar; indices
                // outside the bars are clamped the same way.
                if (o.getOptions() == 2 || o.getOptions() == 3 || xIni < 0)
                    xIni = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3 || xFin > bars.size() - 1)
                    xFin = bars.size() - 1;
            }

            int xxIni = xForIndex(xIni);
            int xxFin = xForIndex(xFin);
            int yyIni = chart.valueToCoord(o.getY1());
            int yyFin = chart.valueToCoord(o.getY2());
            double valIni = o.getY1();

            // options 2 and 3 extend the line to the left edge, 1 and 3 to the right edge
            if ((type == 4 || type == 10 || type == 11 || type == 26
                    || o.getOptions() != 0 && (type == 3 || type == 6 || type == 20))
                    && (!selected || ctrlDown)) {
                // These are the unextended end points, kept to compute the slope for the left-edge
                // pull below.
                double yx1 = yyIni;
                double yx2 = yyFin;
                double xx1 = xxIni;
                double xx2 = xxFin;
                boolean m1 = false;
                boolean m2 = false;

                // Kinds 4, 10, 11 and 26 always run to the right edge; the others extend only as
                // their options say.
                if (type != 10 && type != 11 && type != 4 && type != 26) {
                    // Extension needs two distinct positive indices; otherwise the ends stay where
                    // they are.
                    if (o.getIndex1() > 0 && o.getIndex2() > 0
                            && o.getIndex1() != o.getIndex2()) {
                        int newYyIni = yyIni;
                        int newYyFin = yyFin;
                        if (o.getOptions() == 2 || o.getOptions() == 3) {
                            // The last argument is an offset from xxIni, so 0 - xxIni aims at x = 0 and
                            // rightEdge - rightMargin - xxIni aims at the drawable edge.
                            newYyIni = crossX(xxIni, yyIni, xxFin, yyFin, 0 - xxIni);
                            m1 = true;
                        }
                        if (o.getOptions() == 1 || o.getOptions() == 3) {
                            newYyFin = crossX(xxIni, yyIni, xxFin, yyFin, rightEdge - rightMargin - xxIni);
                            m2 = true;
                        }
                        yyIni = newYyIni;
                        yyFin = newYyFin;
                    }
                } else {
                    m2 = true;
                }

                // A start left of the panel is pulled to x = 0 along the unextended segment, and
                // mm falls back to 1 for a vertical segment to avoid dividing by zero. From (-20,
                // 100) to (80, 50): m = -0.5 and b = 90, so yyIni becomes 90.
                if (m1 || xxIni < 0) {
                    double mm;
                    if (xx1 != xx2)
                        mm = (xx1 - xx2);
                    else
                        mm = 1;
                    double m = (yx1 - yx2) / (mm);
                    double b = yx1 - m * xx1;
                    xxIni = 0;
                    yyIni = (int) (m * 0.0 + b);
                }
                if (m2) {
                    // The right end stops at the drawable edge, rightMargin pixels short of the
                    // panel width.
                    xxFin = rightEdge - rightMargin;
                }
            }
            if (type == 7) {
                if (o.getIndex1() >= 0 && o.getIndex2() >= 0) {
                    // min and abs let the two corners come in either order.
                    g2.drawRect(Math.min(xxIni, xxFin), Math.min(yyIni, yyFin), Math.abs(xxFin - xxIni),
                            Math.abs(yyFin - yyIni));
                }
            } else if (type == 9) {
                if (o.getIndex1() >= 0 && o.getIndex2() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    // A full 360-degree arc gives the ellipse inscribed in the box spanned by the
                    // two points.
                    g2.drawArc(Math.min(xxIni, xxFin), Math.min(yyIni, yyFin), Math.abs(xxFin - xxIni),
                            Math.abs(yyFin - yyIni), 0, 360);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 8) {
                if (o.getIndex1() >= 0 && o.getIndex2() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    drawClippedLine(g2, xxIni, yyIni, xxFin, yyFin);
                    // The third point is optional; with it, the triangle is closed back to the
                    // first point.
                    if (o.getIndex3() >= 0) {
                        int xx2 = xForIndex(o.getIndex3());
                        int value = chart.valueToCoord(o.getExtra3());
                        drawClippedLine(g2, xxFin, yyFin, xx2, value);
                        drawClippedLine(g2, xx2, value, xxIni, yyIni);

                        // The third handle shows only on hover while it is being dragged.
                        if (hover && measuring)
                            g2.fillArc(xForIndex(o.getIndex3()) - 3, value - 3, 6, 6, 0, 360);
                    }
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 15) {
                // The two anchors give four lines: a, b, and two more steps of the same gap. After
                // that each gap is the sum of the two before it, so a = 10 and b = 15 give 10, 15,
                // 20, 25, 35, 50, 75 and so on.
                int lines = 4;
                int aPos = Math.min(o.getIndex1(), o.getIndex2());
                int bPos = Math.max(o.getIndex1(), o.getIndex2());
                // Both arrays are sized by screenSize, which has to exceed the number of lines the
                // loop generates.
                int[] xVals = new int[visibleBarCount];
                int[] grades = new int[visibleBarCount];
                xVals[0] = aPos;
                xVals[1] = bPos;
                xVals[2] = xVals[1] + (xVals[1] - xVals[0]);
                xVals[3] = xVals[2] + (xVals[1] - xVals[0]);
                grades[0] = 0;
                grades[1] = 1;
                grades[2] = 2;
                grades[3] = 3;
                // With equal anchors the gap is zero and the sequence would never grow, so the
                // loop runs only when bPos is greater. It stops after the first line at or past
                // the last bar.
                if (bPos > aPos) {
                    int last;
                    do {
                        xVals[lines] = xVals[lines - 1]
                                + (xVals[lines - 1] - xVals[lines - 2])
                                + (xVals[lines - 2] - xVals[lines - 3]);
                        grades[lines] = grades[lines - 1]
                                + (grades[lines - 1] - grades[lines - 2])
                                + (grades[lines - 2] - grades[lines - 3]);
                        last = xVals[lines];
                        lines++;
                    } while (last < bars.size());
                }
                int top = (int) chart.originY;
                int bot = top + (int) chart.getHeight();
                for (int i = 0; i < lines; i++) {
                    int x = xForIndex(xVals[i]);
                    drawClippedLine(g2, x, top, x, bot);
                    if (i > 0 && xVals[i] - xVals[i - 1] > 1) {
                        xForIndex(xVals[i - 1]);
                    }
                }
                // The element's y values are rewritten to the middle of the chart area on every
                // paint, so both handles sit at mid-height whatever was stored.
                yyFin = yyIni = (top + bot) / 2;
                double median = chart.coordToValue(yyIni);
                o.setY1Value(median);
                o.setY2Value(median);
            } else if (type == 16) {
                int aPos = o.getIndex1();
                int bPos = o.getIndex2();
                if (o.getOptions() == 2 || o.getOptions() == 3)
                    aPos = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3)
                    bPos = bars.size() - 1;
                // Indices are ordered and clamped into 0 .. bars.size() - 1 before the range
                // lookup.
                int min = Math.min(aPos, bPos);
                int max = Math.max(aPos, bPos);
                if (min < 0)
                    min = 0;
                if (max < 0)
                    max = 0;
                if (min >= bars.size())
                    min = bars.size() - 1;
                if (max >= bars.size())
                    max = bars.size() - 1;
                xxIni = xForIndex(min);
                xxFin = xForIndex(max);
                // Extended ends are drawn at the panel edges rather than at the x of bar 0 or of
                // the last bar.
                if (o.getOptions() == 2 || o.getOptions() == 3)
                    xxIni = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3)
                    xxFin = rightEdge - rightMargin;
                HitArea r = chart.getDataRange(min, max);
                // The levels come from the range of bars min..max: r.min 90 and r.max 120 give a
                // centre of 105 and outer lines at 110 and 100.
                double center = (r.max + r.min) / 2.0;
                int midy = chart.valueToCoord(center);
                int top = chart.valueToCoord(center + (r.max - center) / 3.0);
                int bot = chart.valueToCoord(center - (r.max - center) / 3.0);
                drawClippedLine(g2, xxIni, top, xxFin, top);
                drawClippedLine(g2, xxIni, bot, xxFin, bot);

                Stroke sto = g2.getStroke();
                g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                        BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                        4.0F, dotDash, 0.0F));
                drawClippedLine(g2, xxIni, midy, xxFin, midy);
                g2.setStroke(sto);
                // The centre is written back into y1 and y2 so the handles follow the midline.
                o.setY1Value(center);
                o.setY2Value(center);
                yyIni = chart.valueToCoord(center);
                yyFin = chart.valueToCoord(center);
            } else if (type == 17) {
                int aPos = o.getIndex1();
                int bPos = o.getIndex2();
                if (o.getOptions() == 2 || o.getOptions() == 3)
                    aPos = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3)
                    bPos = bars.size() - 1;
                int min = Math.min(aPos, bPos);
                int max = Math.max(aPos, bPos);
                if (min < 0)
                    min = 0;
                if (max < 0)
                    max = 0;
                if (min >= bars.size())
                    min = bars.size() - 1;
                if (max >= bars.size())
                    max = bars.size() - 1;
                xxIni = xForIndex(min);
                xxFin = xForIndex(max);
                if (o.getOptions() == 2 || o.getOptions() == 3)
                    xxIni = 0;
                if (o.getOptions() == 1 || o.getOptions() == 3)
                    xxFin = rightEdge - rightMargin;
                HitArea r = chart.getDataRange(min, max);
                double center = (r.max + r.min) / 2.0;
                int low = chart.valueToCoord(r.min);
                int high = chart.valueToCoord(r.max);
                int midy = chart.valueToCoord(center);
                // Five levels split the range into quarters: r.min 100 and r.max 120 give lines at
                // 100, 105, 115 and 120, and a dashed one at 110.
                int top = chart.valueToCoord(r.min + (r.max - r.min) / 4.0);
                int bot = chart.valueToCoord(r.max - (r.max - r.min) / 4.0);
                drawClippedLine(g2, xxIni, low, xxFin, low);
                drawClippedLine(g2, xxIni, high, xxFin, high);
                drawClippedLine(g2, xxIni, top, xxFin, top);
                drawClippedLine(g2, xxIni, bot, xxFin, bot);

                Stroke sto = g2.getStroke();
                g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                        BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                        4.0F, dotDash, 0.0F));
                drawClippedLine(g2, xxIni, midy, xxFin, midy);
                g2.setStroke(sto);
                o.setY1Value(center);
                o.setY2Value(center);
                yyIni = chart.valueToCoord(center);
                yyFin = chart.valueToCoord(center);
            } else if (type == 18) {
                if (o.getIndex1() >= 0 && o.getIndex2() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    // While selected, only the base segment and the leg to the third point are
                    // drawn.
                    if (selected) {
                        drawClippedLine(g2, xxIni, yyIni, xxFin, yyFin);
                        if (o.getIndex3() >= 0) {
                            drawClippedLine(g2, xxFin, yyFin, xForIndex(o.getIndex3()),
                                    chart.valueToCoord(o.getExtra3()));
                        }
                    } else {
                        // far points are kept scaled by 1000000 until they are used
                        int farX;
                        // The far x is a million times the drawable width, or its negative when
                        // the second point lies left of the first, so the median and outer lines
                        // run off the visible area in the direction of the base segment.
                        int upperX = farX = (rightEdge - rightMargin) * 1000000;
                        int lowerX = farX;
                        if (xxIni > xxFin) {
                            upperX = farX = -(rightEdge - rightMargin) * 1000000;
                            lowerX = farX;
                        }
                        // The third point, given by pos and value, carries one outer line; the
                        // other runs through its mirror image about the second point.
                        int pos = xForIndex(o.getIndex3());
                        int value = chart.valueToCoord(o.getExtra3());

                        double y2d;
                        int y2IniUp;
                        int y2Fin;

                        // A vertical base segment has no slope. The outer far x values are set
                        // unscaled, at xxIni plus and minus the horizontal distance to the third
                        // point, and the median ends at plus or minus a million chart heights.
                        if (xxIni == xxFin) {
                            int mm = xxIni;
                            upperX = xxIni + Math.abs(xxIni - pos);
                            lowerX = xxIni - Math.abs(xxIni - pos);
                            if (yyFin > yyIni)
                                y2d = (int) (chart.getHeight() * 1E06F);
                            else
                                y2d = -(int) (chart.getHeight() * 1E06F);
                            y2IniUp = mm;
                            y2Fin = (int) y2d;
                        } else {
                            // y2d is the median line's y at the scaled farX. The line through (xxIni,
                            // yyIni) and that point is the same line, evaluated again at farX /
                            // 1000000, which is the drawable edge or its negative.
                            double m = ((double) yyIni - yyFin) / ((double) xxIni - xxFin);
                            y2d = m * ((double) xxIni + (farX - xxIni)) + (yyIni - m * xxIni);

                            double m2 = (yyIni - y2d) / ((double) xxIni - farX);
                            double b = yyIni - m2 * xxIni;
                            y2IniUp = farX / 1000000;
                            y2Fin = (int) (m2 * y2IniUp + b);
                        }
                        drawClippedLine(g2, xxIni, yyIni, y2IniUp, y2Fin);

                        // This is the mirror of the third point's x about the second point: xxFin 100
                        // and pos 120 give 80.
                        int midBarPI;
                        if (pos > xxFin)
                            midBarPI = xxFin - (pos - xxFin);
                        else
                            midBarPI = xxFin + (xxFin - pos);

                        // This is the mirror of the third point's y about yyFin: yyFin 50 and
                        // value 70 give 30.
                        int yOffsetP;
                        if (value > yyFin)
                            yOffsetP = yyFin - (value - yyFin);
                        else
                            yOffsetP = yyFin + (yyFin - value);

                        drawClippedLine(g2, pos, value, midBarPI, yOffsetP);

                        // Each outer line aims at the far median point shifted by |value - yyFin|.
                        // Which line gets the plus and which the minus depends on whether the
                        // third point lies below its mirror. The slope uses the scaled far x, and
                        // that x is divided by 1000000 only after the slope and intercept are
                        // taken, so the drawn end lands at the unscaled edge.
                        if (value > yOffsetP) {
                            int y2CimaUp = (int) y2d;
                            // For a vertical base, upperX and lowerX are already unscaled, so the
                            // division is skipped together with the slope.
                            if (pos != upperX && xxIni != xxFin) {
                                double m = (value - (y2d + Math.abs(value - yyFin)))
                                        / ((double) pos - upperX);
                                double b = value - m * pos;
                                upperX /= 1000000;
                                y2CimaUp = (int) (m * upperX + b);
                            }
                            drawClippedLine(g2, pos, value, upperX, y2CimaUp);

                            int y2BaixoUp = (int) y2d;
                            if (midBarPI != lowerX && xxIni != xxFin) {
                                double m = (yOffsetP - (y2d - Math.abs(value - yyFin)))
                                        / ((double) midBarPI - lowerX);
                                double b = yOffsetP - m * midBarPI;
                                lowerX /= 1000000;
                                y2BaixoUp = (int) (m * lowerX + b);
                            }
                            drawClippedLine(g2, midBarPI, yOffsetP, lowerX, y2BaixoUp);
                        } else {
                            int y2CimaUp = (int) y2d;
                            if (pos != upperX && xxIni != xxFin) {
                                double m = (value - (y2d - Math.abs(value - yyFin)))
                                        / ((double) pos - upperX);
                                double b = value - m * pos;
                                upperX /= 1000000;
                                y2CimaUp = (int) (m * upperX + b);
                            }
                            drawClippedLine(g2, pos, value, upperX, y2CimaUp);

                            int y2BaixoUp = (int) y2d;
                            if (midBarPI != lowerX && xxIni != xxFin) {
                                double m = (yOffsetP - (y2d + Math.abs(value - yyFin)))
                                        / ((double) midBarPI - lowerX);
                                double b = yOffsetP - m * midBarPI;
                                lowerX /= 1000000;
                                y2BaixoUp = (int) (m * lowerX + b);
                            }
                            drawClippedLine(g2, midBarPI, yOffsetP, lowerX, y2BaixoUp);
                        }

                        if (hover && measuring)
                            g2.fillArc(xForIndex(o.getIndex3()) - 3, value - 3,
                                    6, 6, 0, 360);
                    }
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 12) {
                if (o.getIndex1() >= 0 && o.getIndex2() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

                    Stroke sto = g2.getStroke();
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, dotDash, 0.0F));
                    drawClippedLine(g2, xxIni, yyIni, xxFin, yyFin);
                    g2.setStroke(sto);
                    double length = distance((double) xxIni, (double) yyIni, (double) xxFin, (double) yyFin);
                    // The radii are 38.2, 50 and 61.8 percent of the segment length, and the shift
                    // doubles them into the diameters drawArc expects. A length of 100 gives d382
                    // = 76.
                    int d382 = (int) (length * 0.382) << 1;
                    int d500 = (int) (length * 0.5) << 1;
                    int d618 = (int) (length * 0.618) << 1;
                    // The arcs are centred on the second point: the upper half (0 to 180 degrees)
                    // by default, the lower half when the first point has the larger y.
                    int angle = 180;
                    if (yyIni > yyFin)
                        angle = -180;
                    g2.drawArc(xxFin - d382 / 2, yyFin - d382 / 2, d382, d382, 0, angle);
                    g2.drawArc(xxFin - d500 / 2, yyFin - d500 / 2, d500, d500, 0, angle);
                    g2.drawArc(xxFin - d618 / 2, yyFin - d618 / 2, d618, d618, 0, angle);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 13) {
                if (o.getIndex1() >= 0 && o.getIndex2() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

                    Stroke sto = g2.getStroke();
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, dotDash, 0.0F));
                    drawClippedLine(g2, xxIni, yyIni, xxFin, yyFin);
                    g2.setStroke(sto);
                    // The shift binds after the subtraction, so xFin is twice the drawable width,
                    // or its negative when the segment points left.
                    xFin = rightEdge - rightMargin << 1;
                    if (xxIni > xxFin)
                        xFin = -(rightEdge - rightMargin) << 1;
                    int yFinUp = crossX(xxIni, yyIni, xxFin, yyFin, xFin - xxIni);
                    // A vertical base has no slope, so the extension ends at plus or minus twice
                    // the chart height.
                    if (xxIni == xxFin) {
                        xFin = xxIni;
                        if (yyFin > yyIni)
                            yFinUp = (int) (chart.getHeight() * 2.0F);
                        else
                            yFinUp = -(int) (chart.getHeight() * 2.0F);
                    }
                    // The extension is skipped only for a vertical base while selected.
                    if (xxIni != xxFin || !selected) {
                        drawClippedLine(g2, xxFin, yyFin, xFin, yFinUp);
                    }

                    if (xxIni != xxFin) {
                        // Levels are measured from the larger y toward the smaller: yyIni 200 and
                        // yyFin 100 put the 0.382 level at 161.8. Each fan line runs from the
                        // first point through that level at the second point's x and on to xFin.
                        double m = Math.abs(yyFin - yyIni);
                        double fib0_382 = Math.max(yyIni, yyFin) - m * 0.382;
                        double fib0_5 = Math.max(yyIni, yyFin) - m * 0.5;
                        double fib0_618 = Math.max(yyIni, yyFin) - m * 0.618;

                        drawClippedLine(g2, xxIni, yyIni, xFin, crossX(xxIni, yyIni, xxFin, fib0_382, xFin - xxIni));
                        drawClippedLine(g2, xxIni, yyIni, xFin, crossX(xxIni, yyIni, xxFin, fib0_5, xFin - xxIni));
                        drawClippedLine(g2, xxIni, yyIni, xFin, crossX(xxIni, yyIni, xxFin, fib0_618, xFin - xxIni));
                    }
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 19) {
                if (o.getIndex1() >= 0 && o.getIndex2() >= 0) {
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

                    Stroke sto = g2.getStroke();
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, dotDash, 0.0F));
                    drawClippedLine(g2, xxIni, yyIni, xxFin, yyFin);
                    g2.setStroke(sto);
                    xFin = rightEdge - rightMargin << 1;
                    if (xxIni > xxFin)
                        xFin = -(rightEdge - rightMargin) << 1;
                    int yFinUp = crossX(xxIni, yyIni, xxFin, yyFin, xFin - xxIni);
                    if (xxIni == xxFin) {
                        xFin = xxIni;
                        if (yyFin > yyIni)
                            yFinUp = (int) (chart.getHeight() * 2.0F);
                        else
                            yFinUp = -(int) (chart.getHeight() * 2.0F);
                    }
                    if (xxIni != xxFin || !selected) {
                        drawClippedLine(g2, xxFin, yyFin, xFin, yFinUp);
                    }

                    if (xxIni != xxFin) {
                        // This is the same construction as type 13, with thirds in place of the
                        // 0.382, 0.5 and 0.618 ratios.
                        double m = Math.abs(yyFin - yyIni);
                        double fib0_3333 = Math.max(yyIni, yyFin) - m * 0.3333333333333333;
                        double fib0_6666 = Math.max(yyIni, yyFin) - m * 0.6666666666666666;

                        drawClippedLine(g2, xxIni, yyIni, xFin, crossX(xxIni, yyIni, xxFin, fib0_3333, xFin - xxIni));
                        drawClippedLine(g2, xxIni, yyIni, xFin, crossX(xxIni, yyIni, xxFin, fib0_6666, xFin - xxIni));
                    }
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            } else if (type == 14 && o.getIndex1() >= 0 && o.getIndex2() >= 0) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                Stroke sto = g2.getStroke();
                g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                        BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                        4.0F, dotDash, 0.0F));
                drawClippedLine(g2, xxIni, yyIni, xxFin, yyFin);
                g2.setStroke(sto);
                // farX reaches 50 widths away so the angled fan lines still cross the whole area.
                int farX = (rightEdge - rightMargin) * 50;
                xFin = rightEdge - rightMargin << 1;
                if (xxIni > xxFin) {
                    farX = -(rightEdge - rightMargin) * 50;
                    xFin = -(rightEdge - rightMargin) << 1;
                }
                int yFinUp = crossX(xxIni, yyIni, xxFin, yyFin, xFin - xxIni);
                if (xxIni == xxFin) {
                    farX = xxIni;
                    xFin = xxIni;
                    if (yyFin > yyIni)
                        yFinUp = (int) (chart.getHeight() * 2.0F);
                    else
                        yFinUp = -(int) (chart.getHeight() * 2.0F);
                }
                if (xxIni != xxFin || !selected) {
                    drawClippedLine(g2, xxFin, yyFin, xFin, yFinUp);
                }

                if (xxIni != xxFin) {
                    // fan line angles in degrees, relative to the base line
                    double[] angles = {-37.5, -30.0, -26.25, -18.75, 37.5, 30.0, 26.25, 18.75};
                    double ladoo;
                    if (xxIni != xxFin)
                        ladoo = (double) xxIni - xxFin;
                    else
                        ladoo = 1.0;
                    double m = ((double) yyIni - yyFin) / ladoo;
                    double b = yyIni - m * xxIni;
                    // This is the base angle in degrees, from the screen-space slope; each fan
                    // line uses that angle minus an offset from the table.
                    double graus = Math.atan(m) / Math.PI * 180.0;
                    for (int i = 0; i < 8; i++) {
                        double angulo = graus - angles[i];
                        int endX = farX;
                        // Past plus or minus 90 degrees the line points the other way, so its end
                        // x changes side.
                        if (Math.abs(angulo) > 90.0)
                            endX = -endX;
                        drawClippedLine(g2, xxIni, yyIni, endX,
                                (int) (Math.tan(angulo * Math.PI / 180.0) * endX + b));
                    }
                }
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
            }

            if (type == 10) {
                if (o.getIndex1() >= 0 && o.getIndex2() >= 0) {
                    int x1 = xForIndex(o.getIndex1());
                    int x2 = xForIndex(o.getIndex2());
                    Stroke sto = g2.getStroke();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, dotDash, 0.0F));
                    if (hover) {
                        if (zooming)
                            g2.fillArc(Math.max(0, xForIndex(o.getIndex1()) - 3), yyIni
                                    - 1, 6, 6, 0, 360);
                        else if (panning)
                            g2.fillArc(Math.max(0, xForIndex(o.getIndex2()) - 3), yyFin
                                    - 3, 6, 6, 0, 360);
                    }

                    int x;
                    if (x1 < x2) {
                        x = x1;
                        drawClippedLine(g2, Math.max(0, x1), yyIni, Math.max(0, x2),
                                yyFin);
                    } else {
                        x = x2;
                        drawClippedLine(g2, Math.max(0, x2), yyFin, Math.max(0, x1),
                                yyIni);
                    }
                    g2.setStroke(sto);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                    if (x == xxFin)
                        x = Math.min(xxIni, xxFin);

                    double value = o.getY1();
                    double value2 = o.getY2();
                    // Level values run from y1 toward y2 by the percentages in fs: y1 100, y2 200
                    // and a 61.8 level give 161.8.
                    double sep = value2 - value;

                    // The asterisk is replaced by lineWidth, so 2 yields "%,.2f" and a level
                    // prints as 1,234.57.
                    String format = "%,.*f";
                    format = format.replace("*",
                            String.format("%d", lineWidth));
                    for (int i = 0; i < chartModel.getLevels().length; i++) {
                        double levelValue = value + sep * chartModel.getLevels()[i] / 100.0;
                        int levelY = chart.valueToCoord(levelValue);
                        drawClippedLine(g2, Math.max(0, x), levelY, Math.max(0, Math.max(xxIni, xxFin)), levelY);
                        // With a zero stroke width, a 3-pixel tick marks the start of each level.
                        if (o.getStrokeWidth() == 0) {
                            drawClippedLine(g2, Math.max(0, x), levelY - 1, Math
                                    .max(0, x), levelY + 1);
                        }
                        // Option 2 hides the labels; option 1 right-aligns them at the drawable
                        // edge, or at the later point while selected.
                        if (o.getOptions() != 2) {
                            int textX = x + 1;
                            String val = String.format(" (%,.1f%s)",
                                    chartModel.getLevels()[i], "%");
                            String val2 = String.format(format, levelValue);
                            String val3 = String.format("%s", val2) + val;

                            int stringWidth = UiUtils.stringWidth(val3,
                                    this.sansBoldFont10);
                            if (o.getOptions() == 1) {
                                if (!selected) {
                                    textX = rightEdge - rightMargin - 4
                                            - stringWidth;
                                } else {
                                    textX = Math.max(x1, x2) - stringWidth;
                                }
                            }
                            // While selected, labels are drawn only when the segment is wider than
                            // the text.
                            if (!selected
                                    || Math.abs(x1 - x2) > stringWidth)
                                g2.drawString(val3, Math.max(0, textX), levelY -
                                        3);
                        }
                    }
                }
            } else if (type == 11) {
                if (o.getIndex1() >= 0 && o.getIndex2() >= 0) {
                    int x1 = xForIndex(o.getIndex1());
                    int x2 = xForIndex(o.getIndex2());
                    Stroke sto = g2.getStroke();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, dotDash, 0.0F));
                    if (hover) {
                        if (zooming)
                            g2.fillArc(Math.max(0, xForIndex(o.getIndex1()) - 3), yyIni
                                    - 1, 6, 6, 0, 360);
                        else if (panning)
                            g2.fillArc(Math.max(0, xForIndex(o.getIndex2()) - 3), yyFin
                                    - 3, 6, 6, 0, 360);
                    }
                    drawClippedLine(g2, x1, yyIni, x2, yyFin);
                    if (o.getIndex3() >= 0) {
                        int x3 = xForIndex(o.getIndex3());
                        int y3 = chart.valueToCoord(o.getExtra3());
                        if (hover && measuring)
                            g2.fillArc(Math.max(0, xForIndex(o.getIndex3()) - 3), y3 - 3,
                                    6, 6, 0, 360);
                        // The second leg and the levels appear unless the element is selected
                        // without being both resized and dragged.
                        if (!selected || ctrlDown && buttonDown) {
                            drawClippedLine(g2, Math.max(0, x2), yyFin, Math.max(0, x3), y3);
                        }
                        g2.setStroke(sto);
                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_OFF);
                        if (!selected || ctrlDown && buttonDown) {
                            int levelY = 0;
                            double value = o.getY1();
                            double value2 = o.getY2();
                            double base = o.getExtra3();
                            // Extension levels project the first leg from the third point: y1 100,
                            // y2 150, y3 120 and a 161.8 extension give 120 + 80.9 = 200.9.
                            double sep = value - value2;

                            String format = "%,.*f";
                            format = format.replace("*",
                                    String.format("%d", lineWidth));
                            for (int i = 0; i < chartModel.getExtensions().length; i++) {
                                double levelValue = base - sep * chartModel.getExtensions()[i] / 100.0;
                                levelY = chart.valueToCoord(levelValue);
                                // Extension levels run from the third point to the drawable edge.
                                drawClippedLine(g2, Math.max(0, x3), levelY, rightEdge - rightMargin, levelY);
                                if (o.getStrokeWidth() == 0) {
                                    drawClippedLine(g2, Math.max(0, x3), levelY - 1, Math
                                            .max(0, x3), levelY + 1);
                                }
                                if (o.getOptions() != 2) {
                                    int textX = x3 + 1;
                                    String val = String.format(" (%,.1f%s)",
                                            chartModel.getExtensions()[i], "%");
                                    String val2 = String.format(format, levelValue);
                                    String val3 = String.format("%s", val2) + val;
                                    if (o.getOptions() == 1) {
                                        textX = rightEdge - rightMargin - 4
                                                - UiUtils.stringWidth(val3, this.sansBoldFont10);
                                    }
                                    g2.drawString(val3, Math.max(0, textX), levelY - 3);
                                }
                            }
                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);
                            g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                                    BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                                    4.0F, dotDash, 0.0F));
                            // The dashed guide runs from the third point across the first leg's
                            // width to the y of the last level drawn.
                            drawClippedLine(g2, Math.max(0, x3), y3,
                                    Math.max(0, x3 + Math.abs(x1 - x2)), levelY);
                            g2.setStroke(sto);
                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_OFF);
                        }
                    }
                }
            } else if (type == 26) {
                if (o.getIndex1() >= 0 && o.getIndex2() >= 0) {
                    int x1 = xForIndex(o.getIndex1());
                    int x2 = xForIndex(o.getIndex2());
                    Stroke sto = g2.getStroke();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setStroke(new BasicStroke(o.getStrokeWidth() + 1,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            4.0F, dotDash, 0.0F));
                    if (hover) {
                        if (zooming)
                            g2.fillArc(Math.max(0, xForIndex(o.getIndex1()) - 3), yyIni
                                    - 1, 6, 6, 0, 360);
                        else if (panning)
                            g2.fillArc(Math.max(0, xForIndex(o.getIndex2()) - 3), yyFin
                                    - 3, 6, 6, 0, 360);
                    }
                    int x;
                    if (x1 < x2) {
                        x = x1;
                        drawClippedLine(g2, Math.max(0, x1), yyIni, Math.max(0, x2),
                                yyFin);
                    } else {
                        x = x2;
                        drawClippedLine(g2, Math.max(0, x2), yyFin, Math.max(0, x1),
                                yyIni);
                    }
                    g2.setStroke(sto);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);

                    if (x == xxFin)
                        x = Math.min(xxIni, xxFin);

                    double value = o.getY1();
                    double value2 = o.getY2();
                    double sep = value2 - value;

                    float[] levels = o.getLevels();
                    String format = "%,.*f";
                    format = format.replace("*",
                            String.format("%d", lineWidth));
                    for (int i = 0; levels != null && i < levels.length; i++) {
                        // Here levels are fractions, not percentages, and go away from y2: y1 100,
                        // y2 95 and level 2 give 110. A null level array draws nothing.
                        double levelValue = value - sep * levels[i];
                        int levelY = chart.valueToCoord(levelValue);
                        drawClippedLine(g2, Math.max(0, x), levelY, Math.max(0, Math
                                .max(xxIni, xxFin)), levelY);

                        if (o.getStrokeWidth() == 0) {
                            drawClippedLine(g2, Math.max(0, x), levelY - 1, Math
                                    .max(0, x), levelY + 1);
                        }

                        if (!selected && o.getOptions() != 2) {
                            int textX = x + 1;
                            // The label adds the distance from y1 and the percent change from y1.
                            String val = String.format(" (%,.2f   %,.2f%s)",
                                    levelValue - value, (levelValue / value - 1.0) * 100.0, "%");
                            String val2 = String.format(format, levelValue);
                            String val3 = String.format("%s", val2) + val;

                            if (o.getOptions() == 1) {
                                textX = rightEdge - rightMargin - 4
                                        - UiUtils.stringWidth(val3, this.sansBoldFont10);
                            }
                            g2.drawString(val3, Math.max(0, textX), levelY - 3);
                        }
                        // The two fixed labels mark y1 and y2, to the left of the start.
                        if (selected || hover) {
                            String fpos = "Entrada";
                            String fpos2 = "Stop";
                            g2.drawString(fpos, Math.max(0, x) - 5
                                    - UiUtils.stringWidth(fpos, this.sansBoldFont10),
                                    chart.valueToCoord(o.getY1()) + 2);
                            g2.drawString(fpos2, Math.max(0, x) - 5
                                    - UiUtils.stringWidth(fpos2, this.sansBoldFont10),
                                    chart.valueToCoord(o.getY2()) + 2);
                        }
                    }
                }
            } else if (type != 2) {
                if (type == 4) {
                    // Float.MIN_VALUE marks a missing summary value
                    if (o.getOffset() != -1
                            && (valIni = chart.getSeries(0).getSummary(o.getOffset())) != Float.MIN_VALUE) {
                        yyIni = chart.valueToCoord(valIni);
                    }
                    // yyFin copies yyIni, so the line is horizontal, at the summary value when one
                    // exists.
                    yyFin = yyIni;
                }

                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                if ((type == 3 || type == 6 || type == 4 || type == 20)
                        && o.getIndex1() >= 0 && o.getIndex2() >= 0) {
                    drawClippedLine(g2, xxIni, yyIni, xxFin, yyFin);
                }
                // Hovered elements show a 6-pixel handle at whichever end is being dragged.
                if ((type == 3 || type == 6 || type == 7 || type == 8 || type == 9 || type == 20
                        || type == 15 || type == 16 || type == 17 || type == 12 || type == 13
                        || type == 19 || type == 14 || type == 18)
                        && o.getIndex1() >= 0 && o.getIndex2() >= 0 && hover) {
                    if (zooming)
                        g2.fillArc(xxIni - 3, yyIni - 3, 6, 6, 0, 360);
                    else if (panning)
                        g2.fillArc(xxFin - 3, yyFin - 3, 6, 6, 0, 360);
                    // A channel shows a second handle lastValue pixels from the main one.
                    if (type == 6) {
                        if (zooming)
                            g2.fillArc(xxIni - 3, yyIni - 3 + lastValue, 6, 6, 0, 360);
                        else if (panning)
                            g2.fillArc(xxFin - 3, yyFin - 3 + lastValue, 6, 6, 0, 360);
                    }
                }
                // The channel's second line is offset by the pixel distance between y1 and
                // channelY, so it stays parallel to the first.
                if (type == 6 && o.getIndex1() >= 0 && o.getIndex2() >= 0
                        && (!selected || ctrlDown && buttonDown)) {
                    int offset = chart.valueToCoord(o.getY1()) - chart.valueToCoord(o.getExtra());
                    drawClippedLine(g2, xxIni, yyIni + offset, xxFin, yyFin + offset);
                }
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF);
            }
            // With a zero stroke width, a 3-pixel tick marks the start.
            if (type == 4 && o.getStrokeWidth() == 0) {
                drawClippedLine(g2, xxIni, yyIni - 1, xxIni, yyIni + 1);
            }

            // Within this block only types 2 and 4 reach here. They get a price label from valIni,
            // unless type 4 uses option 2.
            if (type != 3 && type != 6 && type != 7 && type != 8 && type != 9 && type != 10
                    && type != 11 && type != 12 && type != 13 && type != 19 && type != 14
                    && type != 20 && type != 15 && type != 16 && type != 17 && type != 18
                    && type != 26 && (type != 4 || o.getOptions() != 2)) {
                int yText = 3;
                int xText = xxIni + 1;
                String format = "%,.*f";
                format = format.replace("*",
                        String.format("%d", lineWidth));
                String val = String.format(format, valIni);
                if (type == 2) {
                    yText = 0;
                }
                if (type == 4 && o.getOptions() == 1) {
                    int stringWidth = UiUtils.stringWidth(val, this.sansBoldFont10);
                    xText = rightEdge - rightMargin - 4 - stringWidth;
                }
                g2.drawString(val, xText, yyIni - yText);
            }
        }

        // Restore the stroke saved on entry and leave antialiasing off for the next element.
        g2.setStroke(stroke);
        restoreClip(g2);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    private void paintHighlightAt(Graphics2D g2, Chart panel, int group) {
        if (panel == null || panel.getSeries(0).getGroup() != group)
            return;
        // Group 0 follows maximizedLeft and other groups follow maximizedRight. A value of -1 lets every
        // panel of the group through.
        int idx = group == 0 ? maximizedLeft : maximizedRight;
        if (idx != -1 && idx != panel.pos)
            return;
        
        // A set alarmTemplate replaces the stored schedules, so only the template is drawn.
        if (alarmConfig != null) {
        	paintMarker(g2, panel, alarmConfig);
        	return;
        }
        if (chartModel.showBackground && instrument != null) {
        	String codigo = instrument.code;
        	ArrayList annotations = DataStore.getSchedules();
        	if (annotations == null || annotations.size() <= 0)
        		return;
			for (int i = 0; i < annotations.size(); i++) {
				ChartSpec s = (ChartSpec) annotations.get(i);
				if (codigo.equals(s.name))
					paintMarker(g2, panel, s);
			}
        }
    }

    private void paintMarker(Graphics2D g2, Chart panel, ChartSpec s) {
        if (s == null || s.endDate == null)
            return;
        ArrayList v = null;
        if (asset != null)
            v = asset.getValues();
        if (v == null || v.size() == 0)
            return;
        long seek = s.endDate.getTimeInMillis();
        long ts = 0;
        int dateIndex = -1;
        // A negative interval from SeriesConfig means intraday bars, which are matched by time
        // range rather than by calendar day.
        boolean bIntraDay = SeriesConfig.intervalMinutes(timeFrame, periodValue) < 0;
        // The scan covers only the visible bars, firstBar up to firstBar + visibleBarCount, and
        // it stops at the first bar that matches.
        for (int i = firstBar; i < firstBar + visibleBarCount && dateIndex == -1; i++) {
	        if (bIntraDay) {
	        	TradeRecord r = (TradeRecord) v.get(i);
	        	if (i + 1 < v.size()) {
	        		TradeRecord rp = (TradeRecord) v.get(i + 1);
	        		// An intraday match needs seek to lie within bar i and bar i+1, both ends
	        		// included. The bar that has no successor can never match.
	        		if (s.endDate.getTimeInMillis() >= r.date.getTimeInMillis() &&
	        				s.endDate.getTimeInMillis() <= rp.date.getTimeInMillis())
	        			dateIndex = i;
	        	}        		        		
	        } else {
	            TradeRecord r = (TradeRecord) v.get(i);
	            Calendar cd = r.date;
	            // Without resizing, the bar date is cut to midnight so a marker anywhere in the
	            // day lines up with that day's bar.
	            if (!resizing)
	                cd = new GregorianCalendar(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd
	                        .get(Calendar.DAY_OF_MONTH));
	            long dt = cd.getTimeInMillis();
	            // A target earlier than the first visible bar is off-screen, so nothing is drawn.
	            if (i == firstBar && seek < dt)
	                return;
	            if (i > 0) {
	                TradeRecord rp = (TradeRecord) v.get(i - 1);
	                ts = rp.date.getTimeInMillis();
	            }
	            // A date at or after the previous bar and before this one belongs to the previous
	            // bar. A date on or after the last bar belongs to the last bar. On the first bar
	            // ts is 0, so any non-negative date passes the lower bound.
	            if (seek >= ts) {
	                if (seek < dt)
	                    dateIndex = i - 1;
	                else if (i == v.size() - 1)
	                    dateIndex = i;
	            }
	            // In display modes 9, 10 and 11 the match moves forward to the first bar whose
	            // open..close range holds the weight, and then one bar back.
	            if (dateIndex != -1 && (periodMultiplier == 9 || periodMultiplier == 10
	                    || periodMultiplier == 11)) {
	                boolean find = false;
	                for (int ii = dateIndex; ii < firstBar + visibleBarCount && !find; ii++) {
	                    TradeRecord rr = (TradeRecord) v.get(ii);
	                    if (s.weight <= rr.open && s.weight >= rr.close) {
	                        find = true;
	                        dateIndex = ii - 1;
	                    }
	                }
	            }
	        }
        }
        if (dateIndex == -1)
            return;
        // With resizing the marker sits one bar to the right, except on the last bar.
        if (resizing && dateIndex < v.size() - 1)
            dateIndex++;
        // This is a quarter of the bar width, for example 8 gives 2.
        int mx = barSpacing / 2 / 2;
        int mex = 0, mey = 0;
        int mpx = 0;
        // Bars wider than 30 px enlarge the ring by the bar width, half on each side.
        if (barSpacing > 30)
            mpx = barSpacing;
        applyClip(g2, panel);
        g2.setFont(sansFont10);
        g2.setColor(colorScheme.caretColor);
        if (s.groupIndex == 0) {
            mex = xForIndex(dateIndex) - 1 - viewStart;
            mey = panel.valueToCoord(s.weight);
            
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.fillArc(mex + mx - 3, mey - 3, 5, 5, 0, 360);
            g2.drawArc(mex + mx - 9 - mpx / 2, mey - 9 - mpx / 2, 17 + mpx, 17 + mpx, 0, 360);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        } else if (s.groupIndex == 1 || s.groupIndex == 2 || s.groupIndex == 3 || s.groupIndex == 4) {
            // Groups 1 and 2 draw a down arrow 10 px below the lowest close of the bar and its
            // neighbours. Groups 3 and 4 draw an up arrow above the highest open.
            if (s.groupIndex == 1 || s.groupIndex == 2) {
                ImageIcon img = new ImageIcon(PngImageBank.arrowDown);
                TradeRecord r = (TradeRecord) v.get(dateIndex);
                float value = r.close;
                if (dateIndex - 1 >= 0) {
                    TradeRecord r2 = (TradeRecord) v.get(dateIndex - 1);
                    value = Math.min(value, r2.close);
                }
                if (dateIndex + 1 < v.size()) {
                    TradeRecord r2 = (TradeRecord) v.get(dateIndex + 1);
                    value = Math.min(value, r2.close);
                }
                mex = mx - viewStart - 8 + xForIndex(dateIndex);
                mey = panel.valueToCoord(value) + 10;
                g2.drawImage(img.getImage(), mex, mey, img.getIconWidth(), img.getIconHeight(), null);
                
                
                String txt = s.extra;
                if (txt != null && txt.length() > 0) {
                    int mtx = xForIndex(dateIndex) - barSpacing / 2 - 1;
                    if (barSpacing <= 7)
                        mtx--;
                    int mwx = UiUtils.stringWidth(txt, sansFont9);
                    // The label is centred on the bar. For barSpacing 8 at x = 100, mtx is 95, the
                    // centre is 100, and half the text width is taken off.
                    g2.drawString(txt, mtx + (barSpacing + 2) / 2 - mwx / 2,
                            (mey + img.getIconHeight()) + 11 + baselineOffset);
                }
            } else {
                ImageIcon img = new ImageIcon(PngImageBank.arrowUp);
                TradeRecord r = (TradeRecord) v.get(dateIndex);
                float value = r.open;
                if (dateIndex - 1 >= 0) {
                    TradeRecord r2 = (TradeRecord) v.get(dateIndex - 1);
                    value = Math.max(value, r2.open);
                }
                if (dateIndex + 1 < v.size()) {
                    TradeRecord r2 = (TradeRecord) v.get(dateIndex + 1);
                    value = Math.max(value, r2.open);
                }
                mex = mx - viewStart - 8 + xForIndex(dateIndex);
                mey = panel.valueToCoord(value) - 10 - img.getIconHeight();
                g2.drawImage(img.getImage(), mex, mey, img.getIconWidth(), img.getIconHeight(), null);
                String txt = s.extra;
                if (txt != null && txt.length() > 0) {
                    int mtx = xForIndex(dateIndex) - barSpacing / 2 - 1;
                    if (barSpacing <= 7)
                        mtx--;
                    int mwx = UiUtils.stringWidth(txt, sansFont9);
                    g2.drawString(txt, mtx + (barSpacing + 2) / 2 - mwx / 2, mey - 4 - baselineOffset);
                }
            }
        }
        restoreClip(g2);
    }

    private void paintCorporateEvents(Graphics2D g2, Chart panel, int group) {
        if (!chartModel.fillArea || panel == null || panel.getSeries(0).getGroup() != group)
            return;
        int idx = group == 0 ? maximizedLeft : maximizedRight;
        if (idx != -1 && idx != panel.pos)
            return;
        // The quote index is loaded on demand before the first lookup.
        if (!QuoteIndex.isLoaded())
            AppController.getInstance().ensureLoaded();
        if (instrument == null)
            return;
        String codigo = instrument.code;
        ArrayList events = QuoteIndex.getQuotesBySymbol(codigo);
        if (events == null || events.size() <= 0)
            return;
        for (int i = 0; i < events.size(); i++) {
            CorporateEvent s = (CorporateEvent) events.get(i);
            ArrayList v = null;
            if (asset != null)
                v = asset.getValues();
            if (v == null || v.size() == 0)
                continue;
            long seek = s.date.getTimeInMillis();
            long ts = 0;
            int dateIndex = -1;
            for (int i2 = firstBar; i2 < firstBar + visibleBarCount && dateIndex == -1; i2++) {
                TradeRecord r = (TradeRecord) v.get(i2);
                Calendar cd = r.date;
                if (!resizing)
                    cd = new GregorianCalendar(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd
                            .get(Calendar.DAY_OF_MONTH));
                long dt = cd.getTimeInMillis();
                if (i2 == firstBar && seek < dt)
                    break;
                if (i2 > 0) {
                    TradeRecord rp = (TradeRecord) v.get(i2 - 1);
                    ts = rp.date.getTimeInMillis();
                }
                if (seek >= ts) {
                    if (seek < dt)
                        dateIndex = i2 - 1;
                    else if (i2 == v.size() - 1)
                        dateIndex = i2;
                }
            }
            if (dateIndex == -1)
                continue;
            if (resizing && dateIndex < v.size() - 1)
                dateIndex++;

            int mtx = xForIndex(dateIndex) - 3;
            TradeRecord r = (TradeRecord) v.get(dateIndex);
            int mey = panel.valueToCoord(r.open);
            // Only the first character of the event kind is drawn, so the kind must not be empty.
            String txtImg = s.getKind().substring(0, 1);
            applyClip(g2, panel);
            g2.setFont(sansFont11);
            g2.setColor(colorScheme.caretColor);
            g2.drawString(txtImg, mtx - 1, mey - 4);

            restoreClip(g2);
        }
    }

    // Ajustar alinhamento X (Eixo X)
    private int xForIndex(int index) {
        // For example, 10 bars after firstBar with barSpacing 8 and zoom 1.5 gives centeredOffset() +
        // 120.
        return centeredOffset() + (int) ((float) (index - firstBar) * barSpacing * scale);
    }

    private static float percentChange(float v, float lv) {
        float result = 0;
        // A zero reference returns 0. For example, 110 against 100 gives 10.
        if (lv != 0)
            result = (v / lv - 1) * 100.0f;
        return result;
    }

    private static double distance(double x0, double y0, double x1, double y1) {
        return Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
    }

    // Desenha a linha recortada aos limites de 0 a 4000
    private static void drawClippedLine(Graphics2D g2, int x0, int y0, int x1, int y1) {
        // Endpoints outside 0..4000 are moved onto that square along the line y = m*x + c. For
        // example, (-100, 50) to (100, 150) gives m = 0.5 and c = 100, so the first end becomes
        // (0, 100). Out-of-range x ends are clamped first. The y ends are clamped only when no x
        // end was moved and the line is not horizontal.
        if (x0 < 0 || x0 > 4000 || y0 < 0 || y0 > 4000 || x1 < 0 || x1 > 4000 || y1 < 0 || y1 > 4000) {
            boolean endpointAdjusted = false;
            // A vertical segment uses a divisor of 1 so the slope and intercept stay finite.
            double dx = (x0 != x1) ? (double) x0 - x1 : 1.0D;
            double m = ((double) y0 - y1) / dx;
            double c = y0 - m * x0;
            if (x0 < 0) {
                x0 = 0;
                y0 = (int) (m * 0 + c);
                endpointAdjusted = true;
            }
            if (x1 < 0) {
                x1 = 0;
                y1 = (int) (m * 0 + c);
                endpointAdjusted = true;
            }
            if (x0 > 4000) {
                x0 = 4000;
                y0 = (int) (m * 4000 + c);
                endpointAdjusted = true;
            }
            if (x1 > 4000) {
                x1 = 4000;
                y1 = (int) (m * 4000 + c);
                endpointAdjusted = true;
            }
            if (!endpointAdjusted && m != 0.0D) {
                if (y0 < 0) {
                    y0 = 0;
                    x0 = (int) ((0 - c) / m);
                }
                if (y0 > 4000) {
                    y0 = 4000;
                    x0 = (int) ((4000 - c) / m);
                }
                if (y1 < 0) {
                    y1 = 0;
                    x1 = (int) ((0 - c) / m);
                }
                if (y1 > 4000) {
                    y1 = 4000;
                    x1 = (int) ((4000 - c) / m);
                }
            }
            // When both ends are still outside vertically, the midpoint decides. If it lies
            // outside the square, nothing is drawn.
            if ((y0 < 0 || y0 > 4000) && (y1 < 0 || y1 > 4000)) {
                int cxaux = (x0 + x1) / 2;
                int cyaux = (int) (m * cxaux + c);
                if (cxaux < 0 || cxaux > 4000 || cyaux < 0 || cyaux > 4000)
                    return;
            }
        }
        g2.drawLine(x0, y0, x1, y1);
    }

    // Decidir se o elemento deve ser exibido conforme o período
    private boolean isVisibleEvent(ChartElement p) {
        boolean visible = false;
        // The low two bits of colorIndex pick the rule. 2 shows every element. 1 shows only the
        // current period, and for CustomTime only the same custom value. Any other value also
        // shows elements of coarser periods.
        int mc = chartModel.colorIndex & 3;
        if (mc == 2)
            visible = true;
        else if (mc == 1) {
            if (p.period == timeFrame) {
                if (timeFrame == TimeFrame.CustomTime) {
                    if (p.customValue == periodValue)
                        visible = true;
                } else
                    visible = true;
            }
        } else if (p.period == timeFrame) {
            if (timeFrame == TimeFrame.CustomTime) {
                if (p.customValue == periodValue)
                    visible = true;
            } else
                return true;
        }
        if (mc != 2 && mc != 1) {
            if (p.period == TimeFrame.Anual)
                visible = true;
            else if (p.period == TimeFrame.Trimestral) {
                if (timeFrame != TimeFrame.Anual)
                    visible = true;
            } else if (p.period == TimeFrame.Mensal) {
                if (timeFrame != TimeFrame.Anual && timeFrame != TimeFrame.Trimestral)
                    visible = true;
            } else if (p.period == TimeFrame.Semanal) {
                if (timeFrame != TimeFrame.Anual && timeFrame != TimeFrame.Trimestral && timeFrame != TimeFrame.Mensal)
                    visible = true;
            } else if (p.period == TimeFrame.Diario) {
                if (timeFrame != TimeFrame.Anual && timeFrame != TimeFrame.Trimestral && timeFrame != TimeFrame.Mensal
                        && timeFrame != TimeFrame.Semanal)
                    visible = true;
            } else if (p.period == TimeFrame.Intra120) {
                // Intra120 to Intra20 elements need resizing. Intra15 and finer ones depend only
                // on timeFrame.
                if (resizing)
                    visible = true;
            } else if (p.period == TimeFrame.Intra90) {
                if (resizing && timeFrame != TimeFrame.Intra120)
                    visible = true;
            } else if (p.period == TimeFrame.Intra60) {
                if (resizing && timeFrame != TimeFrame.Intra120 && timeFrame != TimeFrame.Intra90)
                    visible = true;
            } else if (p.period == TimeFrame.Intra45) {
                if (resizing && timeFrame != TimeFrame.Intra120 && timeFrame != TimeFrame.Intra90
                        && timeFrame != TimeFrame.Intra60)
                    visible = true;
            } else if (p.period == TimeFrame.Intra30) {
                if (resizing && timeFrame != TimeFrame.Intra120 && timeFrame != TimeFrame.Intra90
                        && timeFrame != TimeFrame.Intra60 && timeFrame != TimeFrame.Intra45)
                    visible = true;
            } else if (p.period == TimeFrame.Intra20) {
                if (resizing && timeFrame != TimeFrame.Intra120 && timeFrame != TimeFrame.Intra90
                        && timeFrame != TimeFrame.Intra60 && timeFrame != TimeFrame.Intra45
                        && timeFrame != TimeFrame.Intra30)
                    visible = true;
            } else if (p.period == TimeFrame.Intra15) {
                if (timeFrame == TimeFrame.Intra10 || timeFrame == TimeFrame.Intra5 || timeFrame == TimeFrame.Intra4
                        || timeFrame == TimeFrame.Intra3 || timeFrame == TimeFrame.Intra2 || timeFrame == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra10) {
                if (timeFrame == TimeFrame.Intra5 || timeFrame == TimeFrame.Intra4 || timeFrame == TimeFrame.Intra3
                        || timeFrame == TimeFrame.Intra2 || timeFrame == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra5) {
                if (timeFrame == TimeFrame.Intra4 || timeFrame == TimeFrame.Intra3 || timeFrame == TimeFrame.Intra2
                        || timeFrame == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra4) {
                if (timeFrame == TimeFrame.Intra3 || timeFrame == TimeFrame.Intra2 || timeFrame == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra3) {
                if (timeFrame == TimeFrame.Intra2 || timeFrame == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.Intra2) {
                if (timeFrame == TimeFrame.Intra1)
                    visible = true;
            } else if (p.period == TimeFrame.CustomTime) {
                // A custom element shows when its value is at least the current interval in
                // minutes.
                if (p.customValue >= SeriesConfig.intervalMinutes(timeFrame, periodValue))
                    visible = true;
            }
        }
        return visible;
    }

    // Recorte de desenho
    
    private void applyClip(Graphics g, Chart panel) {
        applyClip(g, panel, false);
    }

    private void applyClip(Graphics g, Chart panel, boolean isVolume) {
        // The current clip is saved for restoreClip. Each applyClip must be undone by restoreClip
        // before the next applyClip or clipToSeries, or the saved clip is lost.
        selectionRect = g.getClipBounds();
        // Volume panels give up another 6 px on the right.
        int neg = isVolume ? 6 : 0;
        if (panel != null) {
            int cy = (int) panel.originY;
            int ch = (int) panel.height - 10;
            if (panel.getSeriesType() == 2) {
                ChartSeries s = panel.getSeries(0);
                if (s instanceof VolumeIndicator) {
                    VolumeIndicator is = (VolumeIndicator) s;
                    // OBV volume starts its clip 4 px lower and 4 px shorter.
                    if (is.volumeType == ChartCategory.OBV) {
                        cy += 4;
                        ch -= 4;
                    }
                }
            }
            // The clip leaves 5 px at the top and 5 at the bottom and excludes the right margin.
            g.setClip(0, cy + 5, rightEdge - rightMargin - neg, ch);
        }
    }

    private void clipToSeries(Graphics g, Chart panel) {
        selectionRect = g.getClipBounds();
        if (panel != null) {
            int cy = (int) panel.originY;
            int cx = panel.annotationCount();
            int ch = (int) panel.height - 10;
            // For price series the bar count is the number of values, not the annotation count.
            if (panel.getSeriesType() == 1) {
                ChartSeries s = panel.getSeries(0);
                if (s != null && s instanceof PriceSeries) {
                    ArrayList v = s.getValues();
                    if (v != null)
                        cx = v.size();
                }
            }
            // The clip ends at the x of the last drawn bar, so nothing is painted past the data.
            g.setClip(0, cy + 5, xForIndex(Math.min(cx, firstBar + visibleBarCount)), ch);
        }
    }

    private void restoreClip(Graphics g) {
        if (selectionRect != null)
            g.setClip(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);
        else
            g.setClip(0, 0, getWidth(), getHeight());
    }

    private static void drawHLine(Graphics g, int x0, int x1, int y, int yref) {
        // Lines within 20 px of yref are skipped so they don't overlap it.
        if (Math.abs(y - yref) > 20)
            g.drawLine(x0, y, x1, y);
    }

    private static void drawLabelIfVisible(Graphics g, String text, int x, int y, int yref) {
        // The 4 px shift compares the text's upper part, not its baseline, with yref.
        if (Math.abs(y - 4 - yref) > 20)
            g.drawString(text, x, y);
    }

    private float snapToValue(int idx, int ypos, Chart panel) {
        // Float.MIN_VALUE is the smallest positive float, not the most negative one. It is
        // returned when the magnet (showLegend) is off, when the index is out of range, or when the
        // pointer is outside the bar.
        float value = Float.MIN_VALUE;
        if (!showLegend)
            return value;
        if (panel != null && panel.getSeriesCount() > 0) {
            ChartSeries s = panel.getSeries(0);
            ArrayList v = s.getValues();
            if (v != null && v.size() > 0 && idx >= 0 && idx < v.size()) {
                TradeRecord r = (TradeRecord) v.get(idx);
                int yo = panel.valueToCoord(r.open);
                int yc = panel.valueToCoord(r.close);
                // Snapping works only within 30 px beyond open and close. The nearest of the four
                // values wins, and ties go to open, close, initialCapital and finalCapital in that
                // order.
                if (ypos >= yo - 30 && ypos <= yc + 30) {
                    int yi = panel.valueToCoord(r.initialCapital);
                    int yf = panel.valueToCoord(r.finalCapital);
                    int dyo = Math.abs(ypos - yo);
                    int dyc = Math.abs(ypos - yc);
                    int dyi = Math.abs(ypos - yi);
                    int dyf = Math.abs(ypos - yf);
                    if (dyo <= dyc && dyo <= dyi && dyo <= dyf)
                        value = r.open;
                    else if (dyc <= dyo && dyc <= dyi && dyc <= dyf)
                        value = r.close;
                    else if (dyi <= dyo && dyi <= dyc && dyi <= dyf)
                        value = r.initialCapital;
                    else
                        value = r.finalCapital;
                }
            }
        }
        return value;
    }

    private static boolean hasData(ChartSeries s) {
        // A series with no entries still counts as having data when it is a price series whose
        // chart holds any top-drawn series.
        if (s.getEntryCount() > 0)
            return true;
        if (s instanceof PriceSeries) {
            Chart p = s.getChart();
            if (p != null) {
                boolean found = false;
                if (p.series != null && p.series.size() > 0)
                    for (int i = 0; i < p.series.size() && !found; i++) {
                        ChartSeries x = (ChartSeries) p.series.get(i);
                        if (x.isTopDrawn())
                            found = true;
                    }
                if (found)
                    return true;
            }
        }
        return false;
    }

    private Color colorFor(ChartSeries series, int index) {
        return resolveColor(series, index, true, -1);
    }

    private Color colorFor(ChartSeries series, int index, boolean allowEntry) {
        return resolveColor(series, index, false, -1);
    }

    private Color resolveColor(ChartSeries series, int targetSeries,
      boolean isMainChart, int index)
  {
    Color color = null;

    // A series with no entries returns null.
    if (series.getEntryCount() > 0)
    {
      // Legends are queried with the series-mapped index, not the caller's raw index.
      index = series.mapIndex(index);
      ArrayList x = null;

      if (asset != null)
      {
        x = asset.getValues();
      }

      int countLegends = 0;

      // The first legend that yields a colour wins; later legends are not consulted.
      for (;
           (countLegends < series.getEntryCount()) && (color == null);
           countLegends++
           )
      {
        Annotation legend = series.getEntry(countLegends);

        color = legend.resolveColor(
            0,
            targetSeries,
            isMainChart,
            index,
            x,
            isSpecialMode());

        // Mode 0 is tried first, and mode 2 only if mode 0 gives null for this legend.
        if (color == null)
        {
          color =   legend.resolveColor(
              2,
              targetSeries,
              isMainChart,
              index,
              x,
              isSpecialMode());
        }
      }

      if (series instanceof PriceSeries)
      {
        color = applyAlpha(color);
      }
    }

    return color;
  }

    private Color applyAlpha(final Color color)
  {
    Color result  = color;

    // An alphaValue of 0 means the colour is returned unchanged, not made fully transparent. For
    // example, 128 keeps the RGB and makes it about half transparent.
    if (compactMode && (alphaValue > 0) && color != null)
    {
      result  =   new Color( color.getRed(),
          color.getGreen(),
          color.getBlue(),
          alphaValue );
    }

    return result;
  }

    // Lazily builds and caches the lookup table indexed by TimeFrame ordinal.
  private static int[] buildIntervalOrdinals()

  {
    // The static is read once into a local so the null check and the return use the same value.
    // Without locking, two threads may each build a table, but both build identical contents.
    final int[] cached = switchTable;

    if (cached != null)
    {
      return cached;
    }

    // Sized by the enum's own constant count, so every ordinal is a valid index; any constant not
    // assigned below maps to 0.
    int[] result = new int[TimeFrame.values().length];

    try
    {
      result[TimeFrame.Anual.ordinal()] = 5;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.CustomTicks.ordinal()] = 24;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.CustomTime.ordinal()] = 19;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Diario.ordinal()] = 1;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra1.ordinal()] = 6;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra10.ordinal()] = 11;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra120.ordinal()] = 18;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra15.ordinal()] = 12;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra2.ordinal()] = 7;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra20.ordinal()] = 13;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra3.ordinal()] = 8;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra30.ordinal()] = 14;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra4.ordinal()] = 9;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra45.ordinal()] = 15;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra5.ordinal()] = 10;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra60.ordinal()] = 16;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Intra90.ordinal()] = 17;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Mensal.ordinal()] = 3;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Semanal.ordinal()] = 2;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Ticks1.ordinal()] = 20;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Ticks10.ordinal()] = 21;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Ticks100.ordinal()] = 22;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Ticks1000.ordinal()] = 23;
    }
    catch (  NoSuchFieldError x)
    {
    }

    try
    {
      result[TimeFrame.Trimestral.ordinal()] = 4;
    }
    catch (  NoSuchFieldError x)
    {
    }

    switchTable = result;
    return result;
  }
}
