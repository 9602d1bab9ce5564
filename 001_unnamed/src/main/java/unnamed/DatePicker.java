/*
 * A Swing date field: a text field shows the selected date as dd/mm/yyyy and can be edited one
 * part at a time with arrow, Home, End, Page and digit keys. Clicking the calendar icon opens a
 * 195x195 popup panel with a day grid, a month grid and a 12-year grid, only one visible at a
 * time, which browses viewDate without changing the selection. The popup is added to the picker's
 * grandparent container, or to its parent if there is none, and removed again by hidePopup.
 * Keyboard edits and clicks in the popup all go through selectDate, which stores the new date,
 * updates the text and notifies the registered ActionListeners only when the value really changed.
 * The popup pieces are built lazily by the first setViewMode call, which needs viewDate set first.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * The picker is itself the key, focus and mouse listener for its own children and, while the popup
 * is open, for the container holding the popup; each handler tells sources apart by comparing
 * event.getSource() with the stored components.
 */
final class DatePicker extends JPanel implements FocusListener, KeyListener, MouseListener, MouseMotionListener {
    /**
     * These are children of popup, created once by the first setViewMode call and afterwards only
     * shown, hidden and refilled.
     */
    private JPanel monthGrid, weekdayHeader, dayGrid, yearGrid, navBar;

    /**
     * dayCells has 42 cells (6 rows of 7, Sunday first), and monthCells and yearCells have 12 each
     * (3 rows of 4). Each cell's only child, at index 0, is the JLabel that the layout methods
     * rewrite.
     */
    private JPanel[] monthCells, dayCells, yearCells;
    JTextField textField;
    JLabel iconLabel;
    private JLabel yearLabel, prevButton, nextButton, monthLabel, todayLabel, closeLabel;
    /**
     * Digits typed so far for the current part of the date. It is cleared when fieldIndex changes,
     * so "1" then "2" in the month part builds 12.
     */
    private String typedText = "";
    /**
     * Parallel to dayCells and refilled by layoutDays, so a click on day cell i selects
     * dayDates[i].
     */
    private Calendar[] dayDates;

    /**
     * The value shown in the text field; setSelectedDate stores the passed reference itself, not a
     * copy.
     */
    Calendar selectedDate = null;
    /**
     * Moving cursor of layoutDays; after a pass it points one day past the last cell. A click on
     * the year label resets it to a copy of viewDate, and layoutYears borders the year cell
     * matching its year.
     */
    private Calendar gridStart = null;

    /**
     * Month and year being browsed in the popup; copied from selectedDate when the popup opens and
     * changed by navigation without touching selectedDate.
     */
    Calendar viewDate = null;
    /**
     * Created on the first addActionListener call; fireActionEvent returns early while it is null.
     */
    private ArrayList<ActionListener> listeners = null;

    /**
     * popupShown tells whether popup is currently attached to a container. When embedded is true
     * the popup is never attached here: setBounds sizes it to fill the panel, and the today and
     * close labels also fire a "Close" action.
     */
    boolean popupShown = false;
    boolean embedded = false;

    JPanel popup;
    /**
     * First year of the 12-year grid, recomputed from viewDate on every setViewMode call.
     */
    private int decadeStart = 0;

    /**
     * fieldIndex selects the part of the field text that the keys edit: range 0-3, 4-6 or 7-11 of
     * the 11-character text built by setSelectedDate.
     */
    private int viewMode = 0, fieldIndex = 0; // 0=day; 1=month; 2=year

    ThemeColors theme = null;
    /**
     * accentColor fills the navigation bar, disabledColor greys day cells outside the viewed
     * month, hoverColor is the background of the grid cell under the mouse, and selectionColor is
     * the border of the highlighted day, month or year.
     */
    private final Color accentColor = new Color(0, 85, 234), disabledColor = new Color(170, 170, 170), hoverColor = new Color(202, 229, 238), selectionColor = new Color(109, 189, 209);

    private Font headerFont = UiUtils.fontFor("Arial", false, 13), boldFont = UiUtils.fontFor("SansSerif", true, 11), dayFont = UiUtils.fontFor("SansSerif", false, 11);

    private final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

    /**
     * monthNames is indexed by Calendar.MONTH (0 is January) and cut to three letters in the month
     * grid; weekdayNames starts with Sunday, matching the Sunday-first day grid.
     */
    private final String[] monthNames = new String[]{"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"},
            weekdayNames = new String[]{"dom", "seg", "ter", "qua", "qui", "sex", "sáb"};

    /**
     * With a null layout, the children get their positions only from setBounds. refresh
     * dereferences iconLabel and textField, so it must run after both exist, and setSelectedDate
     * then fills the field with the current date.
     */
    DatePicker() {
        super.setLayout(null);
        super.setFocusable(true);
        super.setCursor(handCursor);
        super.setBackground(ThemePalette.backgroundColor);
        if (iconLabel == null) {
            // Clicks on the icon toggle the popup in mouseClicked.
            iconLabel = new JLabel(new ImageIcon(PngImageBank.calendarIcon));
            iconLabel.addMouseListener(this);
            iconLabel.setCursor(handCursor);
            add(iconLabel);
        }
        if (textField == null) {
            // Key presses on the field go to keyPressed, and clicks to mouseClicked, which picks
            // the date part from the click's x position.
            textField = new JTextField();
            textField.addKeyListener(this);
            textField.addFocusListener(this);
            textField.addMouseListener(this);
            textField.setCursor(handCursor);
            textField.setFont(UiUtils.getDefaultFont());
            add(textField);
        }
        refresh();
        setSelectedDate(Calendar.getInstance());
    }

    /**
     * Null and duplicate listeners are ignored, so each registered listener is called once per
     * event, in the order of registration.
     */
    final void addActionListener(ActionListener listener) {
        if (listener != null) {
            if (listeners == null)
                listeners = new ArrayList<>();
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    final Calendar getSelectedDate() {
        // A copy is returned, so changes made by the caller do not affect the picker's own date.
        return (Calendar) selectedDate.clone();
    }

    /**
     * Each %t conversion takes its own argument, so the date is passed three times. The text is a
     * leading space then a zero-padded two-digit day, two-digit month and four-digit year
     * separated by slashes, 11 characters in all. Listeners are not notified here; selectDate does
     * that.
     */
    final void setSelectedDate(Calendar date) {
        selectedDate = date;
        if (selectedDate != null)
            textField.setText(String.format(" %td/%tm/%tY", selectedDate, selectedDate, selectedDate));
        else
            textField.setText("");
    }

    /**
     * Clears both borders and takes colours from theme when one is set, otherwise from
     * ThemePalette; the panel background always follows the field's background.
     */
    final void refresh() {
        iconLabel.setBorder(null);
        textField.setBorder(null);
        if (theme == null) {
            textField.setForeground(ThemePalette.caretColor);
            textField.setBackground(ThemePalette.scrollColor);
            super.setBackground(ThemePalette.scrollColor);
        } else {
            textField.setForeground(theme.textColor);
            textField.setBackground(theme.backgroundColor);
            super.setBackground(theme.backgroundColor);
        }
        if (isVisible())
            repaint();
    }

    /**
     * Notifies only on a real change: both dates present and unequal, or exactly one of them null.
     * Calendar.equals compares the full instant and calendar settings, so the same day at a
     * different time of day counts as a change.
     */
    private void selectDate(Calendar calendar) {
        boolean changed = false;
        if ((selectedDate != null && calendar != null && !selectedDate.equals(calendar)) || (selectedDate == null && calendar != null) || (selectedDate != null && calendar == null))
            changed = true;
        setSelectedDate(calendar);
        if (changed)
            fireActionEvent("");
    }

    /**
     * Every event has id 0 and the given command: "" for a change of selection, "Close" when an
     * embedded picker's today or close label is clicked.
     */
    private void fireActionEvent(String action) {
        if (listeners == null || listeners.size() <= 0)
            return;
        for (int i = 0; i < listeners.size(); i++) {
            ActionListener listener = listeners.get(i);
            listener.actionPerformed(new ActionEvent(this, 0, action));
        }
    }

    /**
     * Sends a synthetic click at (0,0) to the mouse listeners registered on the picker panel
     * itself, so they learn the popup was opened or closed.
     */
    private void fireMouseClicked() {
        MouseListener[] listeners = getMouseListeners();
        for (int i = 0; listeners != null && i < listeners.length; i++)
            listeners[i].mouseClicked(new MouseEvent(this, 0, 0L, 0, 0, 0, 0, false));
    }

    /**
     * Only acts for a non-embedded picker with an open popup. It picks the container the same way
     * mouseClicked did when showing the popup (the grandparent if any, else the parent), so the
     * popup and this listener are removed from the container that holds them.
     */
    private void hidePopup() {
        if (!embedded && popupShown && popup != null) {
            Container comp = getParent();
            if (comp != null && comp.getParent() != null)
                comp = comp.getParent();
            if (comp != null) {
                popupShown = false;
                comp.removeMouseListener(this);
                comp.remove(popup);
                comp.validate();
                comp.repaint();
                fireMouseClicked();
            }
        }
    }

    /**
     * viewDate must be set before this call because it is read at once. The first call builds the
     * whole popup; later calls only update labels, tooltips, visibility and the cells of the
     * active grid.
     */
    void setViewMode(int viewMode) {
        this.viewMode = viewMode;

        // first year of the 12-year grid: one year before the decade start
        decadeStart = viewDate.get(Calendar.YEAR);
        // Worked example: viewDate year 1987 gives 1980, then 1979, so the year grid runs 1979 to
        // 1990.
        decadeStart -= decadeStart % 10;
        decadeStart -= 1;

        if (popup == null) {
            popup = new JPanel();
            popup.setLayout(null);
            // All child bounds below are derived from this fixed 195x195 size.
            popup.setSize(195, 195);
            popup.addMouseListener(this);
            popup.setBackground(Color.white);
            popup.setBorder(new LineBorder(new Color(107, 126, 143)));
        }
        if (navBar == null) {
            navBar = new JPanel();
            navBar.setLayout(null);
            navBar.setBackground(accentColor);
            // Inset 3 px on each side, so the bar is 189 px wide; labels placed inside it use the
            // bar's coordinates.
            navBar.setBounds(3, 3, popup.getWidth() - 3 * 2, 23);
            popup.add(navBar);

            prevButton = UiUtils.addLabel(navBar, "◄", Color.white, headerFont, 8, 5, 13, 13);
            // The next arrow lands at x 195 - 27 = 168 inside the bar.
            nextButton = UiUtils.addLabel(navBar, "►", Color.white, headerFont, popup.getWidth() - 9 - 18, 5, 13, 13);
            // Month and year labels get zero bounds here; setViewMode sizes and places them for
            // each mode.
            monthLabel = UiUtils.addLabel(navBar, "", Color.white, boldFont, 0, 0, 0, 0);
            yearLabel = UiUtils.addLabel(navBar, "", Color.white, boldFont, 0, 0, 0, 0);
            prevButton.setCursor(handCursor);
            prevButton.addMouseListener(this);
            nextButton.setCursor(handCursor);
            nextButton.addMouseListener(this);
            monthLabel.setToolTipText("Selecionar mês");
            monthLabel.setCursor(handCursor);
            monthLabel.addMouseListener(this);
            yearLabel.setToolTipText("Selecionar ano");
            yearLabel.setCursor(handCursor);
            yearLabel.addMouseListener(this);
        }
        if (weekdayHeader == null) {
            // Sits at y 28, just under the navigation bar, and is 189 px wide, so each of the
            // seven weekday columns is 27 px wide.
            weekdayHeader = UiUtils.addColorPanel(popup, Color.white, 3, 28, popup.getWidth() - 3 * 2, 20);

            double x = 0, w = (popup.getWidth() - 3 * 2) / 7D;
            for (int col = 0; col < 7; col++) {
                JPanel cell = UiUtils.addColorPanel(weekdayHeader, Color.white, (int) x, 0, (int) w, 23 - 6);
                JLabel label = UiUtils.addLabel(cell, weekdayNames[col], Color.blue, dayFont, 0, 0, 0, 0);
                UiUtils.centerLabel(cell, label);
                x += w;
            }
            // 1 px black separator under the weekday names.
            UiUtils.addColorPanel(weekdayHeader, Color.black, 3, 19, weekdayHeader.getWidth() - 3 * 2, 1);
        }
        if (dayGrid == null) {
            // Placed at y 52 with height 195 - 56 - 19 = 120, giving 6 rows of 20 px and 7 columns
            // of 27 px.
            dayGrid = UiUtils.addColorPanel(popup, Color.white, 3, 52, popup.getWidth() - 3 * 2, popup.getHeight() - 28 * 2 - 19);

            // Positions accumulate as doubles and are cast only per cell, so fractional widths do
            // not add up to drift across a row.
            double x = 0, y = 0, w = dayGrid.getWidth() / 7D, h = dayGrid.getHeight() / 6D;
            dayCells = new JPanel[7 * 6];
            dayDates = new Calendar[7 * 6];
            for (int row = 0, i = 0; row < 6; row++) {
                x = 0;
                for (int col = 0; col < 7; col++, i++) {
                    dayCells[i] = UiUtils.addColorPanel(dayGrid, Color.white, (int) x, (int) y, (int) w, (int) h);
                    // Starts empty; layoutDays sets the text, colour and centring.
                    UiUtils.addLabel(dayCells[i], "", Color.black, dayFont, 0, 0, 0, 0);
                    dayCells[i].setCursor(handCursor);
                    dayCells[i].addMouseListener(this);
                    x += w;
                }
                y += h;
            }
        }
        if (monthGrid == null) {
            // Covers the same area as the weekday header and day grid: y 28, height 195 - 28 - 27
            // = 140, so cells are 47.25 by about 46.7 px before truncation.
            monthGrid = UiUtils.addColorPanel(popup, Color.white, 3, 28, popup.getWidth() - 3 * 2, popup.getHeight() - 28 - 27);

            double x = 0, y = 0, w = monthGrid.getWidth() / 4d, h = monthGrid.getHeight() / 3d;
            monthCells = new JPanel[12];
            for (int row = 0, i = 0; row < 3; row++) {
                x = 0;
                for (int col = 0; col < 4; col++, i++) {
                    monthCells[i] = UiUtils.addColorPanel(monthGrid, Color.white, (int) x, (int) y, (int) w, (int) h);
                    UiUtils.addLabel(monthCells[i], "", Color.black, dayFont, 0, 0, 0, 0);
                    monthCells[i].setCursor(handCursor);
                    monthCells[i].addMouseListener(this);
                    x += w;
                }
                y += h;
            }
        }
        if (yearGrid == null) {
            // Occupies the same rectangle as the month grid, and its cell sizes are taken from
            // monthGrid, which is built first.
            yearGrid = UiUtils.addColorPanel(popup, Color.white, 3, 28, popup.getWidth() - 3 * 2, popup.getHeight() - 28 - 27);

            double x = 0, y = 0, w = monthGrid.getWidth() / 4d, h = monthGrid.getHeight() / 3d;
            yearCells = new JPanel[12];
            for (int row = 0, i = 0; row < 3; row++) {
                x = 0;
                for (int col = 0; col < 4; col++, i++) {
                    yearCells[i] = UiUtils.addColorPanel(yearGrid, Color.white, (int) x, (int) y, (int) w, (int) h);
                    UiUtils.addLabel(yearCells[i], "", Color.black, dayFont, 0, 0, 0, 0);
                    yearCells[i].setCursor(handCursor);
                    yearCells[i].addMouseListener(this);
                    x += w;
                }
                y += h;
            }
        }
        if (todayLabel == null) {
            // The "today" text is computed once, when the popup is first built, and is not updated
            // afterwards.
            Calendar today = Calendar.getInstance();
            String str = String.format("Hoje: %td/%tm/%tY", today, today, today);
            // Bottom row at y 195 - 16 - 6 = 173, with the close label at x 195 - 48 = 147 on the
            // same row.
            todayLabel = UiUtils.addLabel(popup, str, Color.black, boldFont, 8, popup.getHeight() - 16 - 6, 105, 18);
            todayLabel.setToolTipText("Selecionar data de hoje");
            todayLabel.setCursor(handCursor);
            todayLabel.addMouseListener(this);
            closeLabel = UiUtils.addLabel(popup, "Fechar", Color.black, boldFont, popup.getWidth() - 3 - 45, popup.getHeight() - 16 - 6, 48, 18);
            closeLabel.setCursor(handCursor);
            closeLabel.addMouseListener(this);
        }
        // Set in every mode but shown only in day mode.
        monthLabel.setText(monthNames[viewDate.get(Calendar.MONTH)]);
        // In year mode the label is the grid's range, such as "1979-1990"; in day mode it is " de
        // " and the year, shown after the month name; in month mode it is the bare year. Arguments
        // a format does not use are ignored by String.format.
        yearLabel.setText(String.format(viewMode == 2 ? "%d-%d" : viewMode == 0 ? " de %d" : "%d", viewMode == 2 ? decadeStart : viewDate.get(Calendar.YEAR), decadeStart + 11));
        int yearWidth = UiUtils.stringWidth(yearLabel.getText(), yearLabel.getFont());
        if (viewMode == 0) {
            prevButton.setToolTipText("Mês anterior");
            nextButton.setToolTipText("Mês seguinte");
            int monthWidth = UiUtils.stringWidth(monthLabel.getText(), monthLabel.getFont());
            // The month and year labels are centred as a pair across the popup's width; the -3
            // offsets the navigation bar's own 3 px inset, since label positions are relative to
            // the bar.
            monthLabel.setBounds((popup.getWidth() - (monthWidth + yearWidth)) / 2 - 3, 2, monthWidth, 20);
            yearLabel.setBounds(monthLabel.getX() + monthWidth, 2, yearWidth, 20);
            yearGrid.setVisible(false);
            monthGrid.setVisible(false);
            monthLabel.setVisible(true);
            dayGrid.setVisible(true);
            weekdayHeader.setVisible(true);
        } else {
            monthLabel.setVisible(false);
            dayGrid.setVisible(false);
            weekdayHeader.setVisible(false);
            yearLabel.setBounds((popup.getWidth() - yearWidth) / 2, 2, yearWidth, 20);
            if (viewMode == 1) {
                prevButton.setToolTipText("Ano anterior");
                nextButton.setToolTipText("Ano seguinte");
                yearGrid.setVisible(false);
                monthGrid.setVisible(true);
            } else {
                prevButton.setToolTipText("Anos anteriores");
                nextButton.setToolTipText("Anos seguintes");
                monthGrid.setVisible(false);
                yearGrid.setVisible(true);
            }
        }
        // Each layout method returns at once unless its mode is active, so only the visible grid
        // is refilled.
        layoutDays();
        layoutMonths();
        layoutYears();
    }

    private void layoutDays() {
        if (viewMode != 0)
            return;
        Color color;
        // step back from the 1st of the month to the previous Sunday
        gridStart = (Calendar) viewDate.clone();
        gridStart.set(Calendar.DAY_OF_MONTH, 1);
        // The do-while always steps back at least one day, so a month whose 1st is a Sunday starts
        // a full week earlier, with a first row taken entirely from the previous month.
        do {
            gridStart.add(Calendar.DAY_OF_MONTH, -1);
        } while (gridStart.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);

        // j is the column; resetting it to -1 at column 6 makes the loop increment start the next
        // row at 0. Columns 0 (Sunday) and 6 (Saturday) are red.
        for (int i = 0, j = 0; i < dayCells.length; i++, j++) {
            color = j == 0 || j == 6 ? Color.red : Color.black;
            if (j == 6)
                j = -1;
            // Days outside the viewed month are greyed, overriding the weekend red.
            if (gridStart.get(Calendar.MONTH) != viewDate.get(Calendar.MONTH))
                color = disabledColor;

            JLabel comp = (JLabel) dayCells[i].getComponent(0);
            comp.setForeground(color);
            comp.setText(String.format("%d", gridStart.get(Calendar.DAY_OF_MONTH)));
            // gridStart carries the time of day of viewDate, which was cloned from selectedDate
            // when the popup opened, so Calendar.equals can match the selected day exactly.
            if (gridStart.equals(selectedDate))
                dayCells[i].setBorder(new LineBorder(selectionColor));
            else
                dayCells[i].setBorder(null);
            dayCells[i].setBackground(Color.white);
            // Stored as a clone because gridStart keeps moving forward.
            dayDates[i] = (Calendar) gridStart.clone();

            UiUtils.centerLabel(dayCells[i], comp);
            // After centring, the label is nudged 1 px down.
            comp.setLocation(comp.getX(), comp.getY() + 1);
            gridStart.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Fills the twelve month cells with three-letter names and borders the cell of viewDate's
     * month.
     */
    private void layoutMonths() {
        if (viewMode != 1)
            return;
        for (int i = 0; i < monthCells.length; i++) {
            JLabel comp = (JLabel) monthCells[i].getComponent(0);
            comp.setText(monthNames[i].substring(0, 3));
            UiUtils.centerLabel(yearCells[i], comp);
            if (viewDate.get(Calendar.MONTH) == i)
                monthCells[i].setBorder(new LineBorder(selectionColor));
            else
                monthCells[i].setBorder(null);
            monthCells[i].setBackground(Color.white);
        }
    }

    /**
     * Labels cells decadeStart to decadeStart + 11 and borders the cell whose year equals
     * gridStart's year.
     */
    private void layoutYears() {
        if (viewMode != 2)
            return;
        for (int i = 0; i < yearCells.length; i++) {
            JLabel comp = (JLabel) yearCells[i].getComponent(0);
            comp.setText(String.format("%d", decadeStart + i));
            UiUtils.centerLabel(yearCells[i], comp);
            if (gridStart.get(Calendar.YEAR) == decadeStart + i)
                yearCells[i].setBorder(new LineBorder(selectionColor));
            else
                yearCells[i].setBorder(null);
            yearCells[i].setBackground(Color.white);
        }
    }

    /**
     * Only panels placed directly in one of the three grids change background, so the navigation
     * bar and the popup itself keep their colours.
     */
    private void setCellColor(MouseEvent event, Color color) {
        Object target = event.getSource();
        if (target instanceof JPanel) {
            JPanel panel = (JPanel) target;
            Container comp = panel.getParent();
            if (comp != null && (comp.equals(dayGrid) || comp.equals(monthGrid) || comp.equals(yearGrid)))
                panel.setBackground(color);
        }
        if (textField != null && iconLabel != null) {
            // Events from other components put the field text back to its normal colour, undoing
            // the hover colour that mouseEntered sets for any source.
            if (!target.equals(textField) && !target.equals(iconLabel)) {
                if (theme == null)
                    textField.setForeground(ThemePalette.caretColor);
                else
                    textField.setForeground(theme.textColor);
            }
        }
    }

    /**
     * Indexes wrap around, with -1 becoming 2 and 3 becoming 0, so Left and Right cycle through
     * day, month and year. The popup is closed, and the text selection is moved onto the chosen
     * part of " dd/mm/yyyy".
     */
    private void setFieldIndex(int fieldIndex) {
        if (this.fieldIndex != fieldIndex)
            typedText = "";
        hidePopup();
        if (fieldIndex < 0)
            fieldIndex = 2;
        else if (fieldIndex > 2)
            fieldIndex = 0;
        this.fieldIndex = fieldIndex;
        if (fieldIndex == 0)
            selectText(0, 3);
        else if (fieldIndex == 1)
            selectText(4, 6);
        else if (fieldIndex == 2)
            selectText(7, 11);
    }

    private void selectText(int initPos, int endPos) {
        textField.setSelectionStart(initPos);
        textField.setSelectionEnd(endPos);
    }

    /**
     * Goes to the 1st, adds one month and steps back one day. For February of a leap year this
     * gives 1 March minus one day, so 29.
     */
    private static int lastDayOfMonth(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.DATE, 1);
        day.add(Calendar.MONTH, 1);
        day.add(Calendar.DATE, -1);
        return day.get(Calendar.DATE);
    }

    /**
     * text holds only digits from keyPressed: at most 2 for day and month and at most 4 for year,
     * so parsing cannot overflow. Day must fall within the current month of the selected date and
     * month within 1 to 12; any year is accepted. typedText keeps text even when it is rejected.
     */
    private boolean applyTypedText(String text) {
        boolean valid = false;
        int value = Integer.parseInt(text);
        Calendar calendar = selectedDate == null ? Calendar.getInstance() : (Calendar) selectedDate.clone();
        if (fieldIndex == 0) {
            if (value > 0 && value <= lastDayOfMonth(calendar)) {
                valid = true;
                calendar.set(Calendar.DATE, value);
            }
        } else if (fieldIndex == 1) {
            if (value > 0 && value <= 12) {
                valid = true;
                // Adding the difference rather than calling set lets Calendar.add pin the day to
                // the new month's length, so day 31 moved into a 30-day month becomes 30 instead
                // of rolling into the next month.
                calendar.add(Calendar.MONTH, value - 1 - calendar.get(Calendar.MONTH));
            }
        } else if (fieldIndex == 2) {
            valid = true;
            calendar.set(Calendar.YEAR, value);
        }
        if (valid) {
            selectDate(calendar);
            // Passing the same index keeps typedText, and it reselects the edited part after
            // setSelectedDate replaced the whole text.
            setFieldIndex(fieldIndex);
        }
        typedText = text;
        return valid;
    }

    /**
     * When bigger is true, the increment is added to the current part, with carry handled by
     * Calendar.add (for example, the last day of a month plus one becomes the 1st of the next).
     * Otherwise the part jumps to its limit: day to first or last of the month, month to January
     * or December, year to 1900 or 2100.
     */
    private void shiftDate(int increment, boolean bigger) {
        Calendar calendar = selectedDate == null ? Calendar.getInstance() : (Calendar) selectedDate.clone();
        if (bigger) {
            if (fieldIndex == 0)
                calendar.add(Calendar.DATE, increment);
            else if (fieldIndex == 1)
                calendar.add(Calendar.MONTH, increment);
            else if (fieldIndex == 2)
                calendar.add(Calendar.YEAR, increment);
        } else {
            if (fieldIndex == 0) {
                if (increment == 1)
                    calendar.set(Calendar.DATE, lastDayOfMonth(calendar));
                else
                    calendar.set(Calendar.DATE, 1);
            } else if (fieldIndex == 1) {
                if (increment == 1)
                    calendar.set(Calendar.MONTH, 11);
                else
                    calendar.set(Calendar.MONTH, 0);
            } else if (fieldIndex == 2) {
                if (increment == 1)
                    calendar.set(Calendar.YEAR, 2100);
                else
                    calendar.set(Calendar.YEAR, 1900);
            }
        }
        selectDate(calendar);
        setFieldIndex(fieldIndex);
    }

    /**
     * Passes the tooltip on to the field and icon, which cover the panel and would otherwise hide
     * it.
     */
    @Override
    public final void setToolTipText(String text) {
        super.setToolTipText(text);
        textField.setToolTipText(text);
        iconLabel.setToolTipText(text);
    }

    /**
     * When not embedded, the icon takes the 16x16 area at the left and the field starts at x 18
     * and fills the remaining width; any move or resize closes an open popup. When embedded, the
     * popup is sized to the whole panel.
     */
    @Override
    public final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        if (!embedded) {
            iconLabel.setBounds(0, 2, 16, 16);
            textField.setBounds(8 + 9 + 1, 0, width - (8 + 9 + 1), height);
            hidePopup();
        } else if (popup != null)
            popup.setBounds(0, 0, width, height);
    }

    /**
     * Down and Up add -1 or +1 to the current part; Home and Page Down jump to its minimum, End
     * and Page Up to its maximum. Every key event is consumed, so the text field never edits its
     * text by itself.
     */
    @Override
    public final void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_RIGHT)
            setFieldIndex(fieldIndex + 1);
        else if (event.getKeyCode() == KeyEvent.VK_LEFT)
            setFieldIndex(fieldIndex - 1);
        else if (event.getKeyCode() == KeyEvent.VK_DOWN)
            shiftDate(-1, true);
        else if (event.getKeyCode() == KeyEvent.VK_UP)
            shiftDate(1, true);
        else if (event.getKeyCode() == KeyEvent.VK_HOME)
            shiftDate(-1, false);
        else if (event.getKeyCode() == KeyEvent.VK_END)
            shiftDate(1, false);
        else if (event.getKeyCode() == KeyEvent.VK_PAGE_UP)
            shiftDate(1, false);
        else if (event.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
            shiftDate(-1, false);
        else if (event.getKeyCode() == KeyEvent.VK_ESCAPE && popupShown)
            hidePopup();
        else {
            char keyChar = event.getKeyChar();
            if (keyChar >= '0' && keyChar <= '9') {
                String text = typedText;
                // Day and month keep at most 2 buffered digits and year at most 4, then start
                // over. If the longer value is rejected, the key alone is tried: in the month
                // part, "1" then "3" gives 13, which fails, so month 3 is applied.
                if (fieldIndex < 2) {
                    if (typedText.length() >= 2)
                        text = "";
                } else if (typedText.length() >= 4)
                    text = "";
                if (!applyTypedText(text + keyChar))
                    applyTypedText(String.valueOf(keyChar));
            }
        }
        event.consume();
    }

    @Override
    public final void keyTyped(KeyEvent event) {
        // Consumed as well, so typed characters are never inserted into the field.
        event.consume();
    }

    @Override
    public final void keyReleased(KeyEvent event) {
    }

    @Override
    public final void focusGained(FocusEvent event) {
        // The caret is hidden because the field shows its current part through the text selection.
        textField.getCaret().setVisible(false);
    }

    @Override
    public final void focusLost(FocusEvent event) {
        // Losing focus closes the popup; opening it requests focus for the text field for this
        // reason.
        hidePopup();
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        Object target = event.getSource();
        if (target.equals(textField)) {
            // Clicks left of x 17 pick the day, left of x 33 the month, and anywhere else the
            // year.
            if (event.getX() < 17)
                setFieldIndex(0);
            else if (event.getX() < 16 + 17)
                setFieldIndex(1);
            else
                setFieldIndex(2);
        } else if (target.equals(iconLabel)) {
            if (popupShown)
                hidePopup();
            else {
                // The popup opens on the month of the selected date.
                viewDate = (Calendar) selectedDate.clone();
                setViewMode(0);
                if (!embedded) {
                    Container comp = getParent();
                    // The popup goes just below the picker. When the parent has a parent of its
                    // own, the offset is shifted by the parent's position and the popup is added
                    // to the grandparent, so it can extend past the parent's bounds.
                    int xx = getX(), yy = getY() + getHeight();
                    if (comp != null && comp.getParent() != null) {
                        xx += comp.getX();
                        yy += comp.getY();
                        comp = comp.getParent();
                    }
                    if (comp != null) {
                        popupShown = true;
                        selectText(0, 0);
                        textField.requestFocus();
                        popup.setBounds(xx, yy, popup.getWidth(), popup.getHeight());
                        comp.addMouseListener(this);
                        // Index 0 puts the popup first in its container's child order, so it is
                        // painted above its siblings.
                        comp.add(popup, 0);
                        comp.validate();
                        comp.repaint();
                        fireMouseClicked();
                    }
                }
            }
        } else if (target.equals(prevButton)) {
            // In year mode, viewDate moves to the year before the grid, so setViewMode computes
            // the previous decade: with decadeStart 1979, year 1978 gives a grid of 1969 to 1980.
            // Next, with decadeStart + 12 = 1991, gives 1989 to 2000.
            if (viewMode == 0)
                viewDate.add(Calendar.MONTH, -1);
            else if (viewMode == 1)
                viewDate.add(Calendar.YEAR, -1);
            else if (viewMode == 2)
                viewDate.set(Calendar.YEAR, decadeStart - 1);
            setViewMode(viewMode);
        } else if (target.equals(nextButton)) {
            if (viewMode == 0)
                viewDate.add(Calendar.MONTH, 1);
            else if (viewMode == 1)
                viewDate.add(Calendar.YEAR, 1);
            else if (viewMode == 2)
                viewDate.set(Calendar.YEAR, decadeStart + 12);
            setViewMode(viewMode);
        } else if (target.equals(monthLabel))
            setViewMode(1);
        else if (target.equals(yearLabel)) {
            // gridStart is copied from viewDate so that layoutYears borders the year being
            // browsed.
            gridStart = (Calendar) viewDate.clone();
            setViewMode(2);
        } else if (target.equals(todayLabel)) {
            hidePopup();
            // Selects the current instant, including the time of day.
            selectDate(Calendar.getInstance());
            if (embedded)
                fireActionEvent("Close");
        } else if (target.equals(closeLabel)) {
            hidePopup();
            if (embedded)
                fireActionEvent("Close");
        } else if (viewMode == 0) {
            boolean stop = false;
            for (int i = 0; !stop && i < dayCells.length; i++) {
                if (target.equals(dayCells[i])) {
                    hidePopup();
                    selectDate(dayDates[i]);
                    stop = true;
                }
            }
        } else if (viewMode == 1) {
            boolean flag = false;
            for (int i = 0; !flag && i < monthCells.length; i++) {
                if (target.equals(monthCells[i])) {
                    // As in applyTypedText, the difference is added so the day is pinned to the
                    // length of the chosen month; the grid then switches back to days.
                    viewDate.add(Calendar.MONTH, i - viewDate.get(Calendar.MONTH));
                    setViewMode(0);
                    flag = true;
                }
            }
        } else if (viewMode == 2) {
            boolean flag = false;
            for (int i = 0; !flag && i < yearCells.length; i++) {
                if (target.equals(yearCells[i])) {
                    // After a year is chosen, the popup returns to the day grid for that year,
                    // keeping viewDate's month.
                    viewDate.set(Calendar.YEAR, decadeStart + i);
                    setViewMode(0);
                    flag = true;
                }
            }
        }
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        if (textField != null) {
            if (theme == null)
                textField.setForeground(ThemePalette.caretColor);
            else
                textField.setForeground(theme.textColor);
        }
        setCellColor(event, Color.white);
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
        if (textField != null) {
            if (theme == null)
                textField.setForeground(ThemePalette.warnColor);
            else
                textField.setForeground(theme.hoverColor);
        }
        setCellColor(event, hoverColor);
    }

    @Override
    public final void mousePressed(MouseEvent event) {
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
    }

    @Override
    public final void mouseDragged(MouseEvent event) {
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
    }
}
