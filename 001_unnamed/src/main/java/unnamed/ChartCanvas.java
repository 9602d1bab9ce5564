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

final class ChartCanvas extends JPanel
   implements ActionListener, AdjustmentListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener, Runnable, ChangeListener
{
   private int viewStart = 0;
   private int barSpacing = 8;
   int zoomLevel = 5;
   private float scale = 1.0F;
   private int lastValue = Integer.MIN_VALUE;
   int scrollPosition = 0;
   private int chartLeft = 0;
   private int chartTop = 0;
   private int chartWidth = 0;
   private int chartHeight = 0;
   private int axisWidth = 0;
   private int mouseX = -1;
   private int mouseY = -1;
   private int dragStartX = 0;
   private int dragStartY = 0;
   private int dragEndX = 0;
   private int dragEndY = 0;
   private int panelWidth = 0;
   private int panelHeight = 0;
   private int headerHeight = 0;
   private int footerHeight = 0;
   private int scaleWidth = 0;
   private int dateAxisHeight = 0;
   private int selectedIndex = -1;
   private int hoverIndex = -1;
   private int cursorIndex = -1;
   int lineWidth = 2;
   private static int lastWidth = -1;
   private static int lastHeight = -1;
   private static int lastZoom = -1;
   private static ChartCanvas instance = null;
   private float minPrice = -1.0F;
   private float maxPrice = -1.0F;
   private float priceRange = 0.0F;
   private float priceStep = 0.0F;
   private float crossPrice = -1.0F;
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
   private boolean printing = false;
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
   private final float[] solidDash = {1.0F};
   private final float[] dotDash = {4.0F};
   private final float[] dashPattern = {6.0F, 6.0F};
   private final float[] dashDotPattern = {3.0F, 2.0F, 1.2F};
   /**
    * A single-entry dash array is used for both the on and off lengths, so this stroke draws 1 px
    * dashes with 1 px gaps. Cap 0 is CAP_BUTT and join 0 is JOIN_MITER.
    */
   private final BasicStroke thinStroke = new BasicStroke(1.0F, 0, 0, 1.0F, solidDash, 0.0F);
   /**
    * Draws 6 px dashes with 6 px gaps; the 6.0F before the array is the miter limit.
    */
   private final BasicStroke dashedStroke = new BasicStroke(1.0F, 0, 0, 6.0F, dashPattern, 0.0F);
   /**
    * The numbers are the java.awt.Cursor type constants: 12 HAND, 13 MOVE, 3 WAIT, 8 N_RESIZE, 11
    * E_RESIZE, 1 CROSSHAIR, 0 DEFAULT.
    */
   private final Cursor handCursor = new Cursor(12);
   private final Cursor moveCursor = new Cursor(13);
   final Cursor waitCursor = new Cursor(3);
   private final Cursor resizeNCursor = new Cursor(8);
   private final Cursor resizeECursor = new Cursor(11);
   private final Cursor crosshairCursor = new Cursor(1);
   final Cursor defaultCursor = new Cursor(0);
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
   int visibleBars = 27;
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

      OptionChain.register(this);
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
      alarm.kind = AssetLookup.getNewId();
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
         condition.showLabels = this.asset.type2 == 6;
         condition.showValues = this.asset.smoothed;
         condition.lineWidth2 = this.asset.getLineWidth();
         condition.style = this.asset.style;
         condition.label2 = this.asset.indexName;
         condition.showLevel17 = this.asset.dropIncomplete;
         condition.showLevel18 = this.asset.useClose;
         condition.showLevel19 = this.asset.withHighLow;
         condition.reversed = this.asset.type2 == 9;
         condition.fibDigits = this.asset.sizeMode;
         condition.fibOffset = this.asset.priceField;
         condition.period = this.asset.atrPeriod;
         condition.opacity = this.asset.boxSize;
         // Type 10 gives lineIndex 0 and type 11 gives 1. For any other type, lineIndex is left
         // untouched.
         condition.extendLines = this.asset.type2 == 10 || this.asset.type2 == 11;
         if (condition.extendLines) {
            if (this.asset.type2 == 10) {
               condition.lineIndex = 0;
            } else {
               condition.lineIndex = 1;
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
               int group = GroupIds.groupOf(series.getFactor());
               // Spacing is 0 unless the first series is a TimedCondition. Items with a nonzero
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
            AppController.getInstance().notifyAlarmsChanged();
         }
      }

   }

   /**
    * Recomputes the condition of the alarm linked to the item by its highlight id. Returns true
    * only when that alarm exists and its first rule holds an ActionCondition.
    */
   private boolean applyAlarm(ChartElement item, Chart chart)
   {
      boolean applied = false;
      if (item != null) {
         if (item.highlight != -1) {
            ChartSpec alarm;
            if ((alarm = AssetLookup.findEntryById5(item.highlight))
                  != null) {
               ArrayList entries;
               Rule rule;
               ChartSeries indicator;
               // Only the first rule's left indicator is refreshed. Any other rules, or a left
               // indicator that is not an ActionCondition, leave the alarm untouched.
               if ((entries = alarm.entries) != null && entries.size() > 0
                     && (indicator = (rule = (Rule) entries.get(0)).leftIndicator) != null
                     && indicator instanceof BreakoutDrawing) {
                  BreakoutDrawing condition;
                  (condition = (BreakoutDrawing) indicator).calculatePoints(item, this.chartModel);
                  if (this.asset != null) {
                     condition.showLabels = this.asset.type2 == 6;
                     condition.showValues = this.asset.smoothed;
                     condition.lineWidth2 = this.asset.getLineWidth();
                     condition.style = this.asset.style;
                     condition.label2 = this.asset.indexName;
                     condition.showLevel17 = this.asset.dropIncomplete;
                     condition.showLevel18 = this.asset.useClose;
                     condition.showLevel19 = this.asset.withHighLow;
                     condition.reversed = this.asset.type2 == 9;
                     condition.fibDigits = this.asset.sizeMode;
                     condition.fibOffset = this.asset.priceField;
                     condition.period = this.asset.atrPeriod;
                     condition.opacity = this.asset.boxSize;
                     condition.extendLines = this.asset.type2 == 10 || this.asset.type2 == 11;
                     if (condition.extendLines) {
                        if (this.asset.type2 == 10) {
                           condition.lineIndex = 0;
                        } else {
                           condition.lineIndex = 1;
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
    * happen only when AssetLookup reports that an entry was actually removed.
    */
   private static void notifyAlarm(ChartElement item)
   {
      if (item != null) {
         if (item.highlight != -1) {
            if (AssetLookup.removeEntryById(item.highlight)) {
               AlarmsWindow.forceRefresh();
               AppController.getInstance().notifyAlarmsChanged();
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
}
