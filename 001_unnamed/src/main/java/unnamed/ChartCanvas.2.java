package unnamed;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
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
    private int scrollOffset = 0;
    private int barWidth = 8;
    int zoomLevel = 5;
    private float zoom = 1;
    private int anchorOffset = Integer.MIN_VALUE;
    int visibleCount = 0;
    private int firstIndex = 0;
    private int mouseX2 = 0;
    private int mouseY = 0;
    private static int cursorStateA = -1;
    private static int NO_INDEX = -1;
    private static int cursorStateC = -1;
    private static ChartCanvas instance = null;
    private float defaultScale = -1;
    int selectedIndex = -1;
    int hoverIndex3 = 0;
    private long lastRepaintTime;
    private long lastUpdateTime;
    boolean cursorLocked = false;
    private boolean busy = false;
    private boolean loadingData = false;
    private boolean dirty2 = false;
    private boolean animate = true;
    private boolean draggingNote = false;
    private boolean dragStartHandle = false;
    private boolean dragEndHandle = false;
    private boolean dragMidHandle = false;
    private boolean chartVisible = true;
    private GradientTextPanel dataModel = null;
    JTextField inputField = null;
    private ActiveFilter activeFilter = null;
    private ToolbarButton activeTool = null;
    private Font boldFont;
    private Font boldFont2;
    private Font labelFont2;
    private Font fontCurrent;
    private Font arrowFont;
    private final BasicStroke dashStroke = new BasicStroke(1, 0, 0, 1, dashOne, 0);
    private final Cursor crosshairCursor2 = new Cursor(1);
    final Cursor defaultCursor = new Cursor(0);
    PriceSeries dataSource = null;
    private Chart activePanel = null;
    ArrayList items = null;
    private ArrayList bars = null;
    ThemeColors theme;
    private Asset annotation = null;
    TimeFrame viewMode = TimeFrame.Diario;
    FibonacciRetracement settings = new FibonacciRetracement();
    int displayMode = 1;
    int toolMode = 27;
    private Calendar calendar = GregorianCalendar.getInstance();
    private ArrayList alarmList = null;
    private ChartElement selectedItem = null;
    private ChartElement cachedItem = null;
    ChartElement selectedAlarm = null;
    private ChartElement activeNote = null;
    private Order pendingOrder = null;
    private boolean clipActionDone = false;
    private boolean ctrlDown = false;
    private boolean allowEdit = false;
    private boolean clickedOutside = false;
    private boolean dirty = false;
    private JMenuItem removeItem = null;
    private JMenuItem duplicateItem = null;
    private JMenuItem configMenu = null;
    private JCheckBoxMenuItem alarmBreakItem = null;
    ArrayList changeListeners;
    private int baselineOffset;
    private int cellHeight;
    private int cellWidth;
    boolean compactMode;

    // Display mode 9 with size mode 2 draws range bars instead of time bars.
    final boolean isSpecialMode() {
        return displayMode == 9 && dataSource != null && dataSource.sizeMode == 2;
    }

    final int getPeriodCount() {
        if (isSpecialMode()) {
            // The box size is truncated to int. Outside range-bar mode the count is 0.
            return (int) dataSource.boxSize;
        }
        return 0;
    }

    final void setViewMode(int viewMode) {
        final boolean displayChanged = displayMode != viewMode;
        // Entering or leaving modes 9, 10 or 11 changes the layout and needs a full resize. Other
        // switches only need a refresh.
        boolean needResize2 = (((displayMode == 9) || (viewMode == 9)) || ((displayMode == 10) || (viewMode == 10))
                || ((displayMode == 11) || (viewMode == 11)));
        displayMode = viewMode;
        this.dirty2 = true;
        refreshData();
        if (animate) {
            if (needResize2)
                resize();
            else
                refresh();
        }
        if (displayChanged) {
            clickedOutside = true;
            dirty = true;
        }
    }

    final void setInterval(TimeFrame interval) {
        boolean changed = false;
        if (viewMode != interval) {
            selectedIndex = -1;
            changed = true;
        }
        viewMode = interval;
        this.dirty2 = true;
        if ((annotation != null) && animate)
            setCurrentSeries(annotation, true);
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
            clickedOutside = true;
            dirty = true;
        }
    }

    final void setConfig(FibonacciRetracement config) {
        // A null config is ignored. Otherwise the theme and zoom are applied and the series is
        // reloaded only while the chart is shown.
        if (config != null) {
            this.settings = config;
            this.dirty2 = true;
            this.theme.load(config.kind);
            applyZoom(config.zOrder);
            mouseX2 = 0;
            mouseY = 0;
            if ((annotation != null) && animate && chartVisible)
                setCurrentSeries(annotation, true);
            clickedOutside = true;
            dirty = true;
        }
    }

    final ArrayList getItems() {
        // Falls back to the instrument's own bars when no data source is set.
        return dataSource != null ? dataSource.getItems() : bars;
    }

    final ArrayList collectKeys() {
        ArrayList codes = new ArrayList();
        ArrayList legs = null;
        ArrayList it2 = null;
        if (settings != null) {
            legs = settings.tags;
            it2 = settings.parseLevels(null);
            if (it2 == null)
            	settings.parseLevels(theme);
        }

        if (annotation != null) {
            codes.add(annotation.code);
            if (dataSource != null && this.displayMode == 9 && dataSource.sizeMode == 2) {
                String s = "";
                if (dataSource.withHighLow)
                    s = "_P";
                // Range-bar key, e.g. code ABC with boxSize 5 and high/low enabled gives
                // "ABC_R5_P".
                codes.add(String.format("%s_R%d%s", annotation.code, (int) dataSource.boxSize, s));
            }
        }

        if ((it2 != null) && it2.size() > 0) {
            for (int i = 0; i < it2.size(); ++i) {
                ArrayList q = ((Chart) it2.get(i)).getTags();
                if ((q != null) && (q.size() > 0))
                    codes.addAll(q);
            }
        }
        if ((legs != null) && (legs.size() > 0)) {
            // Keys from several legends are merged without duplicates. Their order in the result
            // is not fixed.
            HashSet args = new HashSet();
            for (int j = 0; j < legs.size(); ++j) {
                HashSet tmp = ((Legend) legs.get(j)).collectKeys();
                if ((tmp != null) && (tmp.size() > 0))
                    args.addAll(tmp);
            }
            codes.addAll(args);
        }
        return codes;
    }

    static int getStoredD() {
        return cursorStateC;
    }

    static int getStoredC() {
        return NO_INDEX;
    }

    static int getStoredB() {
        return cursorStateA;
    }

    static ChartCanvas getInstance() {
        return instance;
    }

    /**
     * Switching tools discards any selection, drag in progress and open text input.
     */
    final void setDataSource(int tool, ToolbarButton btn) {
        selectedItem = null;
        this.dragStartHandle = false;
        this.dragEndHandle = false;
        this.dragMidHandle = false;
        activeTool = btn;
        toolMode = tool;
        draggingNote = false;
        anchorOffset = Integer.MIN_VALUE;
        if (inputField != null) {
            remove(inputField);
            inputField = null;
        }
        // A locked cursor is left alone. Tool 27 uses the default cursor, all others the
        // crosshair.
        if (!cursorLocked) {
            if (toolMode == 27) {
                setCursor(defaultCursor);
            } else {
                setCursor(crosshairCursor2);
            }
        }
        repaint();
    }

    final void requestReload() {
        loadingData = true;
        repaint();
    }

    final void setCurrentSeries(Asset instrument, boolean isVisible) {
        boolean success = false;
        try {
            // A different or null instrument forces a full reset of the selection, whatever the
            // caller passed.
            if ((annotation == null) || (instrument == null) || !annotation.equals(instrument))
                isVisible = true;
            annotation = instrument;
            if (isVisible) {
                selectedIndex = -1;
                this.dirty2 = true;
            }
            if (instrument != null) {
                if (loadingData) {
                    ArrayList codes = collectKeys();
                    if (codes.size() > 0) {
                        for (int i = 0; i < codes.size(); ++i) {
                            TimeFrame iv = viewMode;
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
                            if (key.length() > 2 && HistoryCache.getBars(key, iv, hoverIndex3) == null)
                                if (HistoryCache.getBars(key, TimeFrame.Diario, 0) == null) {
                                    requestReload();
                                    // Returns with annotation already replaced but bars, alarmList
                                    // and the layout left as they were.
                                    return;
                                }

                        }

                    }
                }
                alarmList = ItemStore.getOrCreateList(instrument.code);
                try {
                    // The existing list is cleared and refilled rather than replaced, so holders
                    // of the same list see the new bars.
                    if (bars != null)
                        bars.clear();
                    ArrayList barsTmp = HistoryCache.getBars(instrument.code, viewMode, hoverIndex3);
                    if (barsTmp != null) {
                        if (bars == null)
                            bars = new ArrayList(barsTmp.size());
                        bars.addAll(barsTmp);
                        success = true;
                    } else {
                        requestReload();
                    }
                } catch (Exception exception) {
                    bars = null;
                }
                refreshData();
                updateInfoLabel();
            } else {
                bars = null;
            }
            resize();
        } catch (Exception exception) {
            bars = null;
        }
        // loadingData stays set until bars for the instrument were actually found.
        if (success)
            loadingData = false;
    }

    /**
     * Selects the bar for the given date. The previous date is kept in tmp to tell whether the
     * move goes forward. With isVisible false, dates outside the data snap to the edges.
     */
    final void setDate(Calendar time, boolean isVisible) {
        Calendar tmp = calendar;
        calendar = time;
        ArrayList items = null;
        if (dataSource != null)
            items = dataSource.getItems();
        if ((calendar != null) && (items != null)) {
            boolean found = false;
            for (int i = 0; (i < items.size()) && !found; ++i) {
                TradeRecord r = (TradeRecord) items.get(i);
                if (UiUtils.sameDay(calendar, r.date)) {
                    // The selection is one past the matching item's position.
                    selectedIndex = i + 1;
                    found = true;
                }
            }
            if (!isVisible) {
                if (items.size() > 0) {
                    if (calendar.compareTo(((TradeRecord) items.get(0)).date) <= 0) {
                        found = true;
                        selectedIndex = 0;
                    }
                    // Runs after the same-day search and after the first-item check. A date on or
                    // after the last item always ends with no selection, even if an earlier rule
                    // matched.
                    if (calendar.compareTo(((TradeRecord) items.get(items.size() - 1)).date) >= 0) {
                        found = true;
                        selectedIndex = -1;
                    }
                }
                if (!found) {
                    for (int j = 0; (j < items.size()) && !found; ++j) {
                        if (j > 0) {
                            Calendar c5 = ((TradeRecord) items.get(j - 1)).date;
                            Calendar c6 = ((TradeRecord) items.get(j)).date;
                            if ((calendar.compareTo(c5) >= 0) && (calendar.compareTo(c6) <= 0)) {
                                selectedIndex = j;
                                // A date falling between two bars selects the later bar when
                                // moving forward from the previous date, and the earlier one
                                // otherwise.
                                if ((tmp != null) && (calendar.compareTo(tmp) >= 0))
                                    selectedIndex = selectedIndex + 1;
                                found = true;
                            }
                        }
                    }
                }

            } else if (!found)
                selectedIndex = -1;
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
        if (dataSource != null)
            items = dataSource.getItems();
        if ((items != null) && (items.size() > 0)) {
            // Example: firstIndex 10, y 25 pixels past plotOffset and barWidth 8 gives 10 + 25/8 =
            // 13. Division truncates toward zero, so positions up to one bar before the plot still
            // map to firstIndex.
            index = firstIndex + (y - plotOffset()) / barWidth;
            if (index < 0)
                index = 0;
            if (index > items.size() - 1)
                index = items.size() - 1;
        }
        return index;
    }

    /**
     * Negative levels fix barWidth and reset scrollOffset; levels 0 and up leave barWidth
     * unchanged here. zoom is always reset to 1 first, so repeated calls never compound the scale.
     */
    final void setZoomLevel(int val) {
        zoom = 1;
        if (val < 0) {
            scrollOffset = 0;
            if (val == -1)
                barWidth = 3;
            else if (val == -2)
                barWidth = 2;
            else if (val == -3)
                barWidth = 1;
            else {
                barWidth = 1;
                // Each step below -3 shrinks the scale by a further 20%. For example, val -5 runs
                // the loop for j = -3 and -4, so zoom = 0.8 * 0.8 = 0.64 and barWidth stays 1.
                for (int j = -3; j > val; --j)
                    zoom *= 0.8F;
            }
        }
        // Levels of 37 or more are not stored, but the compact-mode sizing below still runs on the
        // previous zoomLevel.
        if (val < 37) {
            zoomLevel = val;
            if (compactMode || animate)
                resize();
        }
        if (compactMode) {
            fontCurrent = labelFont2;
            cellWidth = 0;
            cellHeight = fontCurrent.getSize();
            if (viewMode == TimeFrame.Diario) {
                // Integer division: any barWidth under 17 gives 0, which the clamp below raises to
                // 1.
                cellHeight = barWidth / 17;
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
                switch (timeFrameTable()[viewMode.ordinal()]) {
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
            // keeps the existing labelFont2 instance.
            if (cellHeight != fontCurrent.getSize())
                fontCurrent = labelFont2.deriveFont((float) cellHeight);
        }
    }

    final void setSelectedIndex(int index) {
        selectedIndex = index;
        // Any real selection is raised to at least visibleCount. -1 (no selection) is kept as is.
        if ((selectedIndex != -1) && (selectedIndex < visibleCount))
            selectedIndex = visibleCount;
        resize();
    }

    final int getItemCount() {
        ArrayList items = null;
        if (dataSource != null)
            items = dataSource.getItems();
        return items != null ? items.size() : 0;
    }

    final void setDragging(boolean dragging) {
        busy = dragging;
        if (!busy) {
            mouseX2 = -1;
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
        if (e.getSource().equals(configMenu)) {
            cachedItem = null;
            selectedItem = null;
            activeNote = null;
            openDialog("ItemGraficoConfig");
        }else if (e.getSource().equals(duplicateItem)) {
            if ((selectedAlarm != null) && (activePanel != null)) {
                ChartElement clone = selectedAlarm.copy();
                double val = 0;
                int ncoord = -1;
                // Each copied anchor is shifted 20 pixels on the value axis.
                if (clone.getIndex1() != -1) {
                    val = clone.y1;
                    ncoord = activePanel.valueToCoord(val);
                    clone.setY1Value(val + activePanel.coordToValue(ncoord + 20) - val);
                }
                if (clone.getIndex2() != -1) {
                    val = clone.y2;
                    ncoord = activePanel.valueToCoord(val);
                    clone.setY2Value(val + activePanel.coordToValue(ncoord + 20) - val);
                }
                if (clone.getIndex3() != -1) {
                    val = clone.extra3;
                    ncoord = activePanel.valueToCoord(val);
                    clone.setExtra3(val + activePanel.coordToValue(ncoord + 20) - val);
                }
                // A zero extra value counts as unset and is not shifted.
                if (clone.extra != 0) {
                    val = clone.extra;
                    ncoord = activePanel.valueToCoord(val);
                    clone.setExtra(val + activePanel.coordToValue(ncoord + 20) - val);
                }
                // The copy starts unlinked from any alarm entry of the original.
                clone.setHighlight(-1);
                ArrayList alarms = null;
                if (dataSource != null)
                    alarms = dataSource.getItems();
                clone.refreshCache(annotation, alarms, viewMode, hoverIndex3, false);
                selectedItem = clone;
                commitPendingDrawing();
                return;
            }
        }else if (e.getSource().equals(removeItem)) {
            if ((selectedAlarm != null) && (settings != null)) {
                // Bit 4 of colorIndex selects where drawings live. When clear, they are in the
                // per-instrument alarmList. When set, they are in the active panel's overlays and
                // are written back with that panel's index.
                if ((settings.colorIndex & 4) == 0) {
                    if ((alarmList != null) && alarmList.contains(selectedAlarm)) {
                        alarmList.remove(selectedAlarm);
                        repaint();
                        fireChange(this);
                    }
                } else if ((items != null) && (items.size() > 0) && (activePanel != null)) {
                    boolean panelRemoved = false;
                    for (int j = 0; (j < items.size()) && !panelRemoved; ++j) {
                        Chart c5 = (Chart) items.get(j);
                        if (c5.equals(activePanel)) {
                            ArrayList items3 = activePanel.overlays;
                            if (items3.contains(selectedAlarm)) {
                                items3.remove(selectedAlarm);
                                settings.setItemAnchors(items3, j);
                                repaint();
                                fireChange(this);
                            }
                            panelRemoved = true;
                        }
                    }
                }
                // Called even when the element was not found in either list.
                notifyAlarm(selectedAlarm);
                return;
            }
        } else if (e.getSource().equals(alarmBreakItem) && (selectedAlarm != null) && (annotation != null)) {
            ArrayList entries = DataStore.getEntries();
            // A highlight of -1 means no linked alarm entry. The menu item toggles between
            // creating one and removing the existing one.
            if (selectedAlarm.highlight == -1) {
                entry = createAlarm(selectedAlarm, -1);
                if (entry != null)
                    entries.add(entry);
            } else {
                entry = DataStore.findEntryById(selectedAlarm.highlight);
                if (entry != null)
                    entries.remove(entry);
                selectedAlarm.setHighlight(-1);
            }
            // Panel-stored drawings must be written back so the changed highlight is kept.
            if ((activePanel != null) && (settings != null) && ((settings.colorIndex & 4) != 0)) {
                settings.setItemAnchors(activePanel.overlays, activePanel.pos);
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
            if (clipActionDone)
                pendingOrder = null;
            clipActionDone = false;
            allowEdit = false;
            ctrlDown = false;
            repaint();
        }
    }

    final void setAutoResize(boolean autoResize) {
        animate = autoResize;
        repaint();
    }

    final void setShowLabels(boolean showLabels) {
        chartVisible = showLabels;
        repaint();
    }

}
