/*
 * Swing panel that lists chart studies together with the drawings attached to each, and shows an
 * editor subpanel for the selected row. setChart takes a toolbar and loads its drawing set. That
 * set is either per-study working copies read from ItemStore or, when the chart model's colorIndex
 * has the 4 bit set, each item's own overlays. rebuildList then fills the list model and a
 * parallel list of SeriesSettingsPanel2 editors, one editor per row. showSelectedPanel shows only
 * the selected editor, commits the one being left, and builds an editor's controls the first time
 * it is shown; validateInputs checks and commits every editor. A static list of per-type style
 * templates is shared by all instances, reloaded by setChart and kept through saveDrawing,
 * findDrawing, removeDrawing and persistDrawings.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens both to its own Remove button and all-periods checkbox (actionPerformed) and to list
 * selection (valueChanged); actionPerformed tells its two sources apart by comparing the event
 * source.
 */
final class DrawingsPanel extends JPanel implements ActionListener, ListSelectionListener
{
    /**
     * Light grey background applied only in standalone mode; embedded mode makes the panel
     * transparent instead.
     */
    private Color panelBackground = new Color(236, 236, 236);
    private JButton removeButton;
    private JCheckBox showAllCheckBox;
    /**
     * Holds one row per study, prefixed with itemPrefix, followed by one indented row per matching
     * drawing; row i always corresponds to element i of studyPanels.
     */
    JList studyList;
    /**
     * Wraps studyList; rebuildList moves its viewport to keep a selected row in view when the list
     * grows long.
     */
    private JScrollPane listScrollPane;
    /**
     * Titled box that holds every editor at once; only the selected editor is visible in it.
     */
    private JPanel parametersPanel;
    /**
     * Editors in the same order as the list rows, so a list index is also an index here;
     * rebuildList empties and refills both together.
     */
    private ArrayList studyPanels = new ArrayList();
    /**
     * Editor currently shown; its edits are committed with applyChanges when another row is shown,
     * and it is reset to null on every rebuild.
     */
    private SeriesSettingsPanel2 selectedPanel = null;
    /**
     * Name taken from the toolbar's settings, used as the ItemStore key for the per-study drawing
     * list.
     */
    String studyCode = null;
    private ChartToolbar chart = null;
    /**
     * Working copies of the stored drawings for studyCode, used only when drawings are not shared;
     * edits and removals act on these copies, not on the stored list.
     */
    ArrayList visibleDrawings = null;
    /**
     * Chart items listed as studies; each element is cast to Chart, and its series 0 decides which
     * drawings belong to it.
     */
    ArrayList drawingList = null;
    /**
     * Highlight ids of drawings removed through the Remove button; a study-row removal adds only
     * ids other than -1, while a drawing-row removal adds the id as it is.
     */
    ArrayList removedIds = new ArrayList();
    /**
     * Marks study rows; actionPerformed tells a study row from a drawing row by this prefix, so
     * drawing rows must not start with it (they start with five spaces).
     */
    private String itemPrefix = "► ";
    /**
     * True when the chart model's colorIndex has the 4 bit set; then each item's own overlays are
     * listed and no group filter applies.
     */
    private boolean sharedDrawings = false;
    /**
     * Standalone panels get their own background, the Estudo label and a taller list; embedded
     * ones are transparent and select the first row after each rebuild.
     */
    private boolean standalone = false;
    /**
     * False while rebuildList runs, so selection events fired by model changes do not reach
     * showSelectedPanel; setChart also reads it to decide whether the controls still have to be
     * created.
     */
    private boolean initialized = false;
    /**
     * Style templates shared by every instance; saveDrawing keeps one per type by replacing the
     * first match, and setChart clears the previous list and replaces it with
     * ItemStore.snapshotNames().
     */
    private static ArrayList allDrawings = null;

    /**
     * standalone and drawingList are stored before setChart because setChart reads both; in
     * standalone mode setChart may replace drawingList with the toolbar's items. setChart also
     * creates all controls and fills the list.
     */
    DrawingsPanel(ChartToolbar toolbar, boolean standalone, ArrayList drawingList)
    {
        super();
        this.standalone = standalone;
        this.drawingList = drawingList;
        setChart(toolbar);
    }

    /**
     * Stores element's style as the template for its type: the first template of the same type is
     * replaced by element.copyStyle(), otherwise the copy is appended. Example: with templates of
     * types 3 and 7, saving a type-7 element overwrites the second entry and the list stays at
     * two. Does nothing for a null element or before setChart has loaded any templates.
     */
    static void saveDrawing(ChartElement element)
    {
        if (element != null && allDrawings != null)
        {
            ChartElement styleCopy = element.copyStyle();
            boolean replaced = false;
            ChartElement existing;

            // The replaced flag stops the loop after the first match, so later entries of the same
            // type are left as they are.
            for (int index = 0; index < allDrawings.size() && !replaced; index++)
            {
                existing = (ChartElement)allDrawings.get(index);

                if (existing.type == styleCopy.type)
                {
                    allDrawings.set(index, styleCopy);
                    replaced = true;
                }
            }

            if (!replaced)
            {
                allDrawings.add(styleCopy);
            }
        }
    }

    /**
     * Returns the first template whose type equals the given code, or null when none matches or no
     * templates are loaded yet.
     */
    static ChartElement findDrawing(int type)
    {
        ChartElement found = null;

        if (allDrawings != null)
        {
            for (int index = 0; index < allDrawings.size() && found == null; index++)
            {
                ChartElement element = (ChartElement)allDrawings.get(index);

                if (element.type == type)
                {
                    found = element;
                }
            }
        }

        return found;
    }

    /**
     * Removes only the first template of the given type; the search finishes before the removal,
     * so the list is not changed while it is being indexed.
     */
    static void removeDrawing(int type)
    {
        if (allDrawings != null)
        {
            ChartElement found = null;

            for (int index = 0; index < allDrawings.size() && found == null; index++)
            {
                ChartElement element = (ChartElement)allDrawings.get(index);

                if (element.type == type)
                {
                    found = element;
                }
            }

            if (found != null)
            {
                allDrawings.remove(found);
            }
        }
    }

    /**
     * Hands the whole template list to ItemStore together with the chart's filter; chart is
     * dereferenced without a check, so a toolbar must have been set through setChart.
     */
    final void persistDrawings()
    {
        ItemStore.replaceDefault(allDrawings, chart.getFilter());
    }

    /**
     * Switches the panel to another toolbar. It reloads the templates, decides shared mode,
     * refreshes the drawing copies and, in standalone mode, the study list. It then builds the
     * controls on first use and fills the list; both branches at the end call rebuildList.
     */
    final void setChart(ChartToolbar toolbar)
    {
        // Shared mode is recomputed for each toolbar and stays false when the toolbar, its chart
        // or its chart model is absent.
        sharedDrawings = false;
        chart = toolbar;

        // The previous template list is emptied before the reference is replaced, so anything
        // still holding the old list sees it empty.
        if (allDrawings != null)
        {
            allDrawings.clear();
        }

        // The new template list comes from ItemStore whatever toolbar is given, including null.
        allDrawings = ItemStore.snapshotNames();

        if (chart != null)
        {
            if (chart.chart != null && chart.chart.chartModel != null)
            {
                FibonacciRetracement chartModel = chart.chart.chartModel;

                // Only the 4 bit of colorIndex is tested; for example, colorIndex 5 or 12 selects
                // shared mode and 3 does not.
                if ((chartModel.colorIndex & 4) != 0)
                {
                    sharedDrawings = true;
                }
            }

            // In shared mode the stored per-study list is not loaded, so visibleDrawings keeps
            // whatever it held before.
            if (!sharedDrawings && chart.settings != null)
            {
                SeriesConfig config = chart.settings;
                studyCode = config.name;
                ArrayList stored = ItemStore.getOrCreateList(studyCode);

                // The existing list object is reused across toolbar switches; only its contents
                // are replaced.
                if (visibleDrawings != null)
                {
                    visibleDrawings.clear();
                }
                else
                {
                    visibleDrawings = new ArrayList(stored.size());
                }

                for (int index = 0; index < stored.size(); index++)
                {
                    // Each stored element is copied, so removing or editing a row changes
                    // visibleDrawings without touching the ItemStore list.
                    visibleDrawings.add(((ChartElement)stored.get(index)).copy());
                }
            }

            if (standalone)
            {
                if (!sharedDrawings)
                {
                    // Not shared: the toolbar's own item list is used directly, and each item is
                    // deselected.
                    drawingList = chart.getChartItems();

                    if (drawingList != null && drawingList.size() > 0)
                    {
                        for (int index = 0; index < drawingList.size(); index++)
                        {
                            ((Chart)drawingList.get(index)).setSelected(false);
                        }
                    }
                }
                else
                {
                    // Shared: drawingList becomes a new list of item copies while the toolbar's
                    // originals are deselected; when the toolbar has no items, drawingList keeps
                    // its previous value.
                    ArrayList items;

                    if ((items = chart.getChartItems()) != null && items.size() > 0)
                    {
                        drawingList = new ArrayList();

                        for (int index = 0; index < items.size(); index++)
                        {
                            drawingList.add(((Chart)items.get(index)).copy());
                            ((Chart)items.get(index)).setSelected(false);
                        }
                    }
                }

                toolbar.refresh();
            }
        }

        // Controls are created once, and later calls only refill the list; initialized is not set
        // here but by rebuildList, which runs next on both branches.
        if (!initialized)
        {
            // Standalone sizes. Embedded mode makes the list 32 px shorter (242), lifts the button
            // row by 31 px (to 278) and widens the parameters box by 35 px (to 321).
            int listHeight = 274;
            int buttonTop = 309;
            int extraWidth = 0;
            // Absolute layout, so every child gets explicit bounds.
            this.setLayout(null);

            if (standalone)
            {
                this.setBackground(panelBackground);
            }
            else
            {
                this.setOpaque(false);
                listHeight -= 32;
                buttonTop -= 31;
                extraWidth = 35;
            }

            removeButton = new JButton("Remover");
            showAllCheckBox = new JCheckBox("Exibir todos os períodos");
            showAllCheckBox.setOpaque(false);
            // Starts checked, so the first fill lists drawings of every period.
            showAllCheckBox.setSelected(true);
            studyList = new JList();
            // Single selection keeps exactly one editor visible at a time.
            studyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            studyList.setModel(new DefaultListModel());
            studyList.setBounds(0, 0, 261, listHeight);
            studyList.addListSelectionListener(this);
            listScrollPane = new JScrollPane(studyList);
            // The scroll pane takes the list's size, so the list's own bounds only serve to size
            // the pane.
            listScrollPane.setBounds(14, 27, studyList.getWidth(), studyList.getHeight());
            JLabel studyLabel = new JLabel("Estudo");
            studyLabel.setBounds(14, 12, 100, 14);
            parametersPanel = new JPanel();
            parametersPanel.setLayout(null);
            parametersPanel.setOpaque(false);
            parametersPanel.setBounds(287, 20, extraWidth + 286, 284);
            parametersPanel.setBorder(new TitledBorder("Parâmetros"));
            JPanel bottomPanel = new JPanel();
            bottomPanel.setLayout(null);
            bottomPanel.setOpaque(false);
            // Frame with an empty-titled border placed partly off the left edge; nothing is added
            // to it.
            bottomPanel.setBounds(-10, 344, 650, 80);
            bottomPanel.setBorder(new TitledBorder(""));
            removeButton.setBounds(14, buttonTop, 85, 24);
            showAllCheckBox.setBounds(106, buttonTop + 4, 160, 17);
            removeButton.addActionListener(this);
            showAllCheckBox.addActionListener(this);
            removeButton.setToolTipText("Remover estudo selecionado");
            showAllCheckBox.setToolTipText("Exibir estudos de todos os períodos");
            add(listScrollPane);
            add(studyLabel);
            add(parametersPanel);
            add(removeButton);
            add(showAllCheckBox);
            add(bottomPanel);

            if (!standalone)
            {
                // The Estudo label is added in both modes but hidden when embedded.
                studyLabel.setVisible(false);
            }

            rebuildList();
        }
        else
        {
            rebuildList();
        }
    }

    /**
     * Rebuilds the list model and the parallel editor list from drawingList and the current
     * drawing source. For each item with a series 0 it counts the matching drawings. An item with
     * none gets no row; otherwise it gets a study row and editor, followed by one row and one
     * editor per matching drawing. The finally block turns selection handling back on and shows
     * the selected editor even when filling throws.
     */
    final void rebuildList()
    {
        try
        {
            // Cleared so the selection events caused by clear, addElement and setSelectedIndex are
            // ignored by showSelectedPanel until the finally block.
            initialized = false;
            selectedPanel = null;
            DefaultListModel model = (DefaultListModel)studyList.getModel();

            // With no drawingList the model and the editors are left as they were.
            if (drawingList != null)
            {
                model.clear();

                // Editors are removed from the parameters box as well as from the list, so no
                // editor from the previous fill stays on screen.
                while (studyPanels.size() > 0)
                {
                    SeriesSettingsPanel2 panel = (SeriesSettingsPanel2)studyPanels.get(0);
                    parametersPanel.remove(panel);
                    studyPanels.remove(panel);
                }

                // The drawing being edited on the chart is matched below by toString rather than
                // by reference, because in non-shared mode the listed drawings are copies.
                ChartElement selectedElement = chart.chart.editedItem;
                TimeFrame period = chart.getPeriod();
                boolean showAll = showAllCheckBox.isSelected();

                for (int index = 0; index < drawingList.size(); index++)
                {
                    Chart item;
                    ChartSeries series;

                    // Items whose series 0 is null are skipped entirely and get no row.
                    if ((series = (item = (Chart)drawingList.get(index)).getSeries(0)) != null)
                    {
                        // The study's group index and its spacing (zero unless the series is a
                        // ValueProvider) select which drawings belong to this study.
                        int group = MovingAverages.codeToIndex(series.getFactor());
                        int spacing = 0;

                        if (series instanceof ValueProvider)
                        {
                            spacing = ((ValueProvider)series).getValue();
                        }

                        ArrayList drawings;

                        if (!sharedDrawings)
                        {
                            drawings = visibleDrawings;
                        }
                        else
                        {
                            // Shared mode lists the item's own overlays and sets group to -1, so
                            // every overlay matches.
                            drawings = item.overlays;
                            group = -1;
                        }

                        if (drawings != null && drawings.size() > 0)
                        {
                            // A first pass only counts matches, so a study with no matching
                            // drawing gets no row at all.
                            int matchCount = 0;

                            for (int drawingIndex = 0; drawingIndex < drawings.size(); drawingIndex++)
                            {
                                ChartElement element = (ChartElement)drawings.get(drawingIndex);

                                // a group of -1 matches every drawing
                                if ((element.group == group && element.spacing == spacing) || group == -1)
                                {
                                    // With the all-periods box cleared, drawings whose period
                                    // differs from the chart's current TimeFrame are skipped and
                                    // not counted.
                                    if (!showAll && element.period != period)
                                    {
                                        continue;
                                    }

                                    ++matchCount;
                                }
                            }

                            if (matchCount > 0)
                            {
                                // Study row: the prefix followed by the series title; its editor
                                // gets a null element, which later shows only a hint.
                                model.addElement(String.format("%s%s", itemPrefix, series.buildTitle()));
                                // index, the item's position in drawingList, is passed to every
                                // editor of this study; the Remove action reads it back as
                                // seriesIndex.
                                SeriesSettingsPanel2 studyPanel = new SeriesSettingsPanel2(this, null, chart, index, chart.isIntraday());
                                studyPanels.add(studyPanel);
                                parametersPanel.add(studyPanel);

                                // The second pass applies the same filter and adds a row and an
                                // editor for each match, in list order.
                                for (int drawingIndex = 0; drawingIndex < drawings.size(); drawingIndex++)
                                {
                                    ChartElement element;

                                    if ((element = (ChartElement)drawings.get(drawingIndex)).group == group && element.spacing == spacing || group == -1)
                                    {
                                        if (!showAll && element.period != period)
                                        {
                                            continue;
                                        }

                                        Object[] formatArgs = new Object[1];
                                        StringBuffer sb = new StringBuffer(50);

                                        // Type codes map to display labels; a code not listed here
                                        // appends nothing, so its row shows only the period in
                                        // parentheses.
                                        if (element.type == 1)
                                        {
                                            sb.append("Texto");
                                        }
                                        else if (element.type == 2)
                                        {
                                            sb.append("Valor Y");
                                        }
                                        else if (element.type == 3)
                                        {
                                            sb.append("Reta");
                                        }
                                        else if (element.type == 4)
                                        {
                                            sb.append("Reta Horizontal");
                                        }
                                        else if (element.type == 6)
                                        {
                                            sb.append("Canal");
                                        }
                                        else if (element.type == 7)
                                        {
                                            sb.append("Retângulo");
                                        }
                                        else if (element.type == 8)
                                        {
                                            sb.append("Triângulo");
                                        }
                                        else if (element.type == 9)
                                        {
                                            sb.append("Elipse");
                                        }
                                        else if (element.type == 10)
                                        {
                                            sb.append("Preço de Fibonacci");
                                        }
                                        else if (element.type == 11)
                                        {
                                            sb.append("Projeção de Fibonacci");
                                        }
                                        else if (element.type == 12)
                                        {
                                            sb.append("Arco de Fibonacci");
                                        }
                                        else if (element.type == 13)
                                        {
                                            sb.append("Fibonacci Fan");
                                        }
                                        else if (element.type == 19)
                                        {
                                            sb.append("Speed Lines");
                                        }
                                        else if (element.type == 20)
                                        {
                                            sb.append("Regressão Linear");
                                        }
                                        else if (element.type == 14)
                                        {
                                            sb.append("Gann Fan");
                                        }
                                        else if (element.type == 15)
                                        {
                                            sb.append("Time Zones");
                                        }
                                        else if (element.type == 16)
                                        {
                                            sb.append("Tirone Levels");
                                        }
                                        else if (element.type == 17)
                                        {
                                            sb.append("Quadrant Lines");
                                        }
                                        else if (element.type == 18)
                                        {
                                            sb.append("Andrew´s Pitchfork");
                                        }
                                        else if (element.type == 21)
                                        {
                                            sb.append("Seta para cima");
                                        }
                                        else if (element.type == 22)
                                        {
                                            sb.append("Seta para baixo");
                                        }
                                        else if (element.type == 26)
                                        {
                                            sb.append("Risco/Ganho");
                                        }

                                        // Every drawing row ends with its period, formatted by
                                        // SeriesConfig.formatFrequency.
                                        sb.append(String.format(" (%s)", SeriesConfig.formatFrequency(element.period, element.customValue, 0)));
                                        formatArgs[0] = sb.toString();
                                        // Five leading spaces indent drawing rows and keep them
                                        // from starting with itemPrefix.
                                        model.addElement(String.format("     %s", formatArgs));

                                        // Selecting here fires valueChanged, which is ignored
                                        // while initialized is false.
                                        if (selectedElement != null && selectedElement.toString().equals(element.toString()))
                                        {
                                            studyList.setSelectedIndex(model.getSize() - 1);
                                        }

                                        // The editor is added right after its row is, which keeps
                                        // editor and row indices equal.
                                        SeriesSettingsPanel2 elementPanel = new SeriesSettingsPanel2(this, element, chart, index, chart.isIntraday());
                                        studyPanels.add(elementPanel);
                                        parametersPanel.add(elementPanel);
                                    }
                                }
                            }
                        }
                    }
                }

                // scroll to the selection, assuming 16-pixel rows
                if (studyList.getSelectedIndex() >= 0 && model.size() > 15)
                {
                    // Scrolls only when the list has more than 15 rows; the offset is the index
                    // times 16, so row 20 scrolls to y 320.
                    listScrollPane.getViewport().setViewPosition(new Point(0, studyList.getSelectedIndex() << 4));
                }
            }

            // Embedded mode selects the first row whenever there is one, replacing any selection
            // restored from the edited drawing.
            if (!standalone)
            {
                if (model.size() > 0)
                {
                    studyList.setSelectedIndex(0);
                }
            }
        }
        finally
        {
            // Runs even when filling threw, so the panel is never left with selection handling
            // switched off.
            initialized = true;
            showSelectedPanel();
        }
    }

    /**
     * Shows the editor whose index equals the list selection (row 0 when nothing is selected) and
     * hides the rest, committing the editor being left first. An editor's controls are created the
     * first time it is shown. They are laid out in 45-pixel rows from y 15 and filled from its
     * element, and the editor is then marked initialized. Later displays only resync its enabled
     * checkbox.
     */
    private void showSelectedPanel()
    {
        // Skips work during rebuildList, while rows and editors are out of step.
        if (!initialized)
        {
            return;
        }

        int selectedIndex;

        if ((selectedIndex = studyList.getSelectedIndex()) < 0)
        {
            selectedIndex = 0;
        }

        DefaultListModel model = (DefaultListModel)studyList.getModel();

        // With no rows nothing is shown or committed, but fonts are still applied at the end.
        if (model.size() > 0)
        {
            for (int index = 0; index < studyPanels.size(); index++)
            {
                boolean visible = index == selectedIndex;
                ((SeriesSettingsPanel2)studyPanels.get(index)).setVisible(visible);

                if (visible)
                {
                    // The previous editor commits its edits before the new one takes over; when
                    // the same row is shown again, that editor commits itself.
                    if (selectedPanel != null)
                    {
                        selectedPanel.applyChanges();
                    }

                    selectedPanel = (SeriesSettingsPanel2)studyPanels.get(index);
                    SeriesSettingsPanel2 panel;

                    // An editor built earlier only has its enabled checkbox resynced.
                    if ((panel = selectedPanel).initialized)
                    {
                        panel.syncEnabledCheckBox();
                    }
                    else
                    {
                        // the panel's controls are built lazily on first display
                        panel.setLayout(null);
                        panel.setOpaque(false);
                        panel.setBounds(7, 7, 280, 300);

                        // Study rows, whose editor has a null element, get only a hint label and
                        // no fields.
                        if (panel.series == null)
                        {
                            JLabel hintLabel = new JLabel("Selecione qualquer estudo abaixo para edição.");
                            hintLabel.setBounds(10, 15, 250, 14);
                            panel.add(hintLabel);
                            panel.initialized = true;
                        }
                        else
                        {
                            int top = 15;
                            // Date fields get a 10-character filter, or 16 when the editor is
                            // compact.
                            int dateLength = 10;

                            if (panel.compact)
                            {
                                dateLength = 16;
                            }

                            ChartElement element = panel.series;

                            // Types 20, 15, 17 and 16 take the else branch with only X1 and X2;
                            // every other type starts with an X1/Y1 row at y 15.
                            if (element.type != 20 && element.type != 15 && element.type != 17 && element.type != 16)
                            {
                                JLabel x1Label = new JLabel("X1");
                                JLabel y1Label = new JLabel("Y1");
                                panel.tdFrom = new JTextField();
                                panel.tdFrom.addKeyListener(new TextInputFilter(dateLength));
                                panel.tdLower = new JTextField();
                                panel.tdLower.addKeyListener(new TextInputFilter(20, true, true));
                                x1Label.setBounds(10, 15, 120, 14);
                                panel.tdFrom.setBounds(10, 30, 120, 20);
                                y1Label.setBounds(142, 15, 120, 14);
                                panel.tdLower.setBounds(142, 30, 120, 20);
                                panel.add(x1Label);
                                panel.add(panel.tdFrom);
                                panel.add(y1Label);
                                panel.add(panel.tdLower);
                                // Each filled row advances top by 45, so the next row starts below
                                // it.
                                top += 45;

                                // Two-point types add an X2/Y2 row at y 60.
                                if (element.type == 3 || element.type == 6 || element.type == 7 || element.type == 8 || element.type == 9 || element.type == 10 || element.type == 11 || element.type == 12 || element.type == 13 || element.type == 19 || element.type == 20 || element.type == 14 || element.type == 15 || element.type == 16 || element.type == 17 || element.type == 18 || element.type == 26)
                                {
                                    JLabel x2Label = new JLabel("X2");
                                    JLabel y2Label = new JLabel("Y2");
                                    panel.tdTo = new JTextField();
                                    panel.tdTo.addKeyListener(new TextInputFilter(dateLength));
                                    panel.tdUpper = new JTextField();
                                    panel.tdUpper.addKeyListener(new TextInputFilter(20, true, true));
                                    x2Label.setBounds(10, 60, 120, 14);
                                    panel.tdTo.setBounds(10, 75, 120, 20);
                                    y2Label.setBounds(142, 60, 120, 14);
                                    panel.tdUpper.setBounds(142, 75, 120, 20);
                                    panel.add(x2Label);
                                    panel.add(panel.tdTo);
                                    panel.add(y2Label);
                                    panel.add(panel.tdUpper);
                                    top += 45;
                                }

                                // Type 6 (Canal) adds an Amplitude row, filled further down with
                                // y1 minus extra.
                                if (element.type == 6)
                                {
                                    JLabel amplitudeLabel = new JLabel("Amplitude");
                                    panel.tlrStride = new JTextField();
                                    panel.tlrStride.addKeyListener(new TextInputFilter(20, true, true));
                                    amplitudeLabel.setBounds(10, top, 120, 14);
                                    panel.tlrStride.setBounds(10, top + 15, 120, 20);
                                    panel.add(amplitudeLabel);
                                    panel.add(panel.tlrStride);
                                    top += 45;
                                }

                                // Types 11, 8 and 18 add a third point row, X3 and Y3, below the
                                // rows already placed.
                                if (element.type == 11 || element.type == 8 || element.type == 18)
                                {
                                    JLabel x3Label = new JLabel("X3");
                                    JLabel y3Label = new JLabel("Y3");
                                    panel.tdExpires = new JTextField();
                                    panel.tdExpires.addKeyListener(new TextInputFilter(dateLength));
                                    panel.tlrWidth = new JTextField();
                                    panel.tlrWidth.addKeyListener(new TextInputFilter(20, true, true));
                                    x3Label.setBounds(10, top, 120, 14);
                                    panel.tdExpires.setBounds(10, top + 15, 120, 20);
                                    y3Label.setBounds(142, top, 120, 14);
                                    panel.tlrWidth.setBounds(142, top + 15, 120, 20);
                                    panel.add(x3Label);
                                    panel.add(panel.tdExpires);
                                    panel.add(y3Label);
                                    panel.add(panel.tlrWidth);
                                    top += 45;
                                }
                            }
                            else
                            {
                                // Time-only layout with X1 and X2 side by side and no price
                                // fields, so tdLower and tdUpper stay null and are neither filled
                                // nor validated.
                                JLabel x1Label = new JLabel("X1");
                                JLabel x2Label = new JLabel("X2");
                                panel.tdFrom = new JTextField();
                                panel.tdFrom.addKeyListener(new TextInputFilter(dateLength));
                                panel.tdTo = new JTextField();
                                panel.tdTo.addKeyListener(new TextInputFilter(dateLength));
                                x1Label.setBounds(10, 15, 120, 14);
                                panel.tdFrom.setBounds(10, 30, 120, 20);
                                x2Label.setBounds(142, 15, 120, 14);
                                panel.tdTo.setBounds(142, 30, 120, 20);
                                panel.add(x1Label);
                                panel.add(panel.tdFrom);
                                panel.add(x2Label);
                                panel.add(panel.tdTo);
                                top += 45;
                            }

                            // Type 26 (Risco/Ganho) gets a target list with add and remove
                            // buttons, whose actions go to the editor itself.
                            if (element.type == 26)
                            {
                                panel.cbLevels = new JComboBox();
                                panel.cbLevels.setMaximumRowCount(20);
                                float[] levels;

                                if ((levels = panel.series.levels) != null && levels.length > 0)
                                {
                                    for (int levelIndex = 0; levelIndex < levels.length; levelIndex++)
                                    {
                                        // Each level is shown with two decimals in the default
                                        // locale's number format.
                                        panel.cbLevels.addItem(String.format("%1.2f", new Float(levels[levelIndex])));
                                    }
                                }

                                panel.cbLevels.setSelectedIndex(0);
                                panel.bAdd = new JButton("+");
                                panel.bRemove = new JButton("–");
                                panel.bAdd.setToolTipText("Inserir alvo");
                                panel.bRemove.setToolTipText("Remover alvo");
                                panel.bAdd.addActionListener(panel);
                                panel.bRemove.addActionListener(panel);
                                // Both buttons share one bold 14-point Arial font from UiUtils.
                                Font buttonFont = UiUtils.fontFor("Arial", true, 14.0F);
                                panel.bAdd.setFont(buttonFont);
                                panel.bRemove.setFont(buttonFont);
                                JLabel targetsLabel = new JLabel("Alvos (fator)");
                                targetsLabel.setBounds(10, top, 120, 14);
                                panel.cbLevels.setBounds(10, top + 15, 120, 21);
                                panel.bAdd.setBounds(142, top + 14, 55, 23);
                                panel.bRemove.setBounds(208, top + 14, 55, 23);
                                panel.add(targetsLabel);
                                panel.add(panel.cbLevels);
                                panel.add(panel.bAdd);
                                panel.add(panel.bRemove);
                                top += 45;
                            }

                            JLabel colorLabel = new JLabel("Cor");
                            // The color picker starts white and is set to the element's color
                            // further down.
                            panel.bColor = new ColorPickerPanel(panel.owner, Color.white, panel);
                            panel.bColor.setToolTipText("Clique aqui para alterar a cor");

                            // Types 3, 6, 20, 17 and 16 get an extension choice; its index is
                            // taken from element.options.
                            if (element.type == 3 || element.type == 6 || element.type == 20 || element.type == 17 || element.type == 16)
                            {
                                JLabel extensionLabel = new JLabel("Extensão");
                                panel.cbType = new JComboBox();
                                panel.cbType.addItem("Nenhuma");
                                panel.cbType.addItem("À direita");
                                panel.cbType.addItem("À esquerda");
                                panel.cbType.addItem("Direita e esquerda");
                                panel.add(extensionLabel);
                                panel.add(panel.cbType);
                                extensionLabel.setBounds(10, top, 120, 14);
                                panel.cbType.setBounds(10, top + 15, 120, 21);
                                top += 45;
                            }

                            // Types 4, 10, 11 and 26 get a display choice labelled Níveis for 10
                            // and 11 and Preço for 4 and 26; it also reads element.options, and no
                            // type falls in both this group and the extension group.
                            if (element.type == 4 || element.type == 10 || element.type == 11 || element.type == 26)
                            {
                                JLabel optionsLabel = new JLabel();

                                if (element.type != 4 && element.type != 26)
                                {
                                    optionsLabel.setText("Níveis");
                                }
                                else
                                {
                                    optionsLabel.setText("Preço");
                                }

                                panel.cbExtend = new JComboBox();
                                panel.cbExtend.addItem("Exibir à esquerda");
                                panel.cbExtend.addItem("Exibir à direita");
                                panel.cbExtend.addItem("Não exibir");
                                panel.add(optionsLabel);
                                panel.add(panel.cbExtend);
                                optionsLabel.setBounds(10, top, 120, 14);
                                panel.cbExtend.setBounds(10, top + 15, 120, 21);
                                top += 45;
                            }

                            // Text drawings (type 1) get a text field plus font family, style and
                            // size choices, with the color picker beside the size choice.
                            if (element.type == 1)
                            {
                                JLabel textLabel = new JLabel("Texto");
                                panel.tText = new JTextField();
                                panel.tText.addKeyListener(new TextInputFilter(100));
                                textLabel.setBounds(10, top, 120, 14);
                                panel.tText.setBounds(10, top + 15, 252, 20);
                                panel.add(textLabel);
                                panel.add(panel.tText);
                                top += 45;
                                JLabel fontLabel = new JLabel("Fonte");
                                JLabel styleLabel = new JLabel("Estilo");
                                JLabel sizeLabel = new JLabel("Tamanho");
                                panel.cbFontFamily = new JComboBox();
                                panel.cbFontFamily.setMaximumRowCount(16);
                                Font[] fonts;

                                // Families are collected from every installed font with duplicates
                                // dropped, since many fonts share a family; Arial is the only
                                // choice when no fonts are reported.
                                if ((fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) != null && fonts.length > 0)
                                {
                                    ArrayList families = new ArrayList(fonts.length);

                                    for (int fontIndex = 0; fontIndex < fonts.length; fontIndex++)
                                    {
                                        String family = fonts[fontIndex].getFamily();

                                        if (!families.contains(family))
                                        {
                                            panel.cbFontFamily.addItem(family);
                                            families.add(family);
                                        }
                                    }

                                    families.clear();
                                }
                                else
                                {
                                    panel.cbFontFamily.addItem("Arial");
                                }

                                panel.cbHAlign = new JComboBox();
                                panel.cbHAlign.setMaximumRowCount(16);

                                // cbHAlign holds the editor's fontStyles entries and cbVAlign its
                                // fontSizes entries; both are later selected by index from the
                                // element.
                                for (int styleIndex = 0; styleIndex < panel.fontStyles.length; styleIndex++)
                                {
                                    panel.cbHAlign.addItem(panel.fontStyles[styleIndex]);
                                }

                                panel.cbVAlign = new JComboBox();
                                panel.cbVAlign.setMaximumRowCount(16);

                                for (int sizeIndex = 0; sizeIndex < panel.fontSizes.length; sizeIndex++)
                                {
                                    panel.cbVAlign.addItem(panel.fontSizes[sizeIndex]);
                                }

                                fontLabel.setBounds(10, top, 120, 14);
                                panel.cbFontFamily.setBounds(10, top + 15, 120, 21);
                                styleLabel.setBounds(142, top, 120, 14);
                                panel.cbHAlign.setBounds(142, top + 15, 120, 21);
                                sizeLabel.setBounds(10, top + 45, 120, 14);
                                panel.cbVAlign.setBounds(10, top + 60, 120, 21);
                                panel.add(fontLabel);
                                panel.add(panel.cbFontFamily);
                                panel.add(styleLabel);
                                panel.add(panel.cbHAlign);
                                panel.add(sizeLabel);
                                panel.add(panel.cbVAlign);
                                // For type 1 the color picker sits on the size row, so no separate
                                // color row is used.
                                colorLabel.setBounds(142, top + 45, 100, 14);
                                panel.bColor.setBounds(142, top + 60, 120, 21);
                                panel.add(colorLabel);
                                panel.add(panel.bColor);
                                top += 45;
                            }
                            else
                            {
                                // Non-text types put the color picker on its own row at x 10, or
                                // to the right of the row just above.
                                int colorLeft = 10;

                                // these types share the previous row with the color picker
                                if (element.type == 4 || element.type == 10 || element.type == 11 || element.type == 3 || element.type == 6 || element.type == 20 || element.type == 17 || element.type == 16 || element.type == 26)
                                {
                                    // Stepping top back by 45 undoes the previous row's advance;
                                    // type 4 reaches here with top 105 after its Preço row at 60,
                                    // so the color picker lands at x 142 on that row.
                                    colorLeft = 142;
                                    top -= 45;
                                }

                                // Arrow types 21 and 22 get no color picker.
                                if (element.type != 21 && element.type != 22)
                                {
                                    colorLabel.setBounds(colorLeft, top, 100, 14);
                                    panel.bColor.setBounds(colorLeft, top + 15, 120, 21);
                                    panel.add(colorLabel);
                                    panel.add(panel.bColor);
                                }

                                // Type 2 and the arrows get no line style row; the other types add
                                // it below, with three dash styles and widths 1 to 5.
                                if (element.type != 2 && element.type != 21 && element.type != 22)
                                {
                                    top += 45;
                                    JLabel lineStyleLabel = new JLabel("Estilo da linha");
                                    JLabel lineWidthLabel = new JLabel("Espessura da linha");
                                    panel.cbFontStyle = new JComboBox();
                                    panel.cbFontStyle.addItem("Normal");
                                    panel.cbFontStyle.addItem("Pontilhada");
                                    panel.cbFontStyle.addItem("Tracejada");
                                    panel.cbFontSize = new JComboBox();
                                    panel.cbFontSize.setMaximumRowCount(10);

                                    for (int width = 1; width <= 5; width++)
                                    {
                                        panel.cbFontSize.addItem(String.format("%d", new Integer(width)));
                                    }

                                    lineStyleLabel.setBounds(10, top, 120, 14);
                                    panel.cbFontStyle.setBounds(10, top + 15, 120, 21);
                                    lineWidthLabel.setBounds(142, top, 120, 14);
                                    panel.cbFontSize.setBounds(142, top + 15, 120, 21);
                                    panel.add(lineStyleLabel);
                                    panel.add(panel.cbFontStyle);
                                    panel.add(lineWidthLabel);
                                    panel.add(panel.cbFontSize);
                                }
                            }

                            // Type 4 adds a follow-price choice whose first entry is blank; it is
                            // filled from element.offset plus one.
                            if (element.type == 4)
                            {
                                top += 45;
                                panel.lMsg = new JLabel("Seguir preço");
                                panel.cbLevel = new JComboBox();
                                panel.cbLevel.addItem(" ");
                                panel.cbLevel.addItem("Fechamento");
                                panel.cbLevel.addItem("Abertura");
                                panel.cbLevel.addItem("Máximo");
                                panel.cbLevel.addItem("Mínimo");
                                panel.cbLevel.addItem("Médio");
                                panel.cbLevel.addItem("Cotação");
                                panel.cbLevel.addActionListener(panel);
                                panel.lMsg.setBounds(10, top, 120, 14);
                                panel.cbLevel.setBounds(10, top + 15, 120, 21);
                                panel.add(panel.lMsg);
                                panel.add(panel.cbLevel);
                            }

                            // Every type except the arrows gets the Definir como padrão checkbox.
                            if (element.type != 21 && element.type != 22)
                            {
                                top += 45;
                                panel.cbActive = new JCheckBox("Definir como padrão");
                                panel.cbActive.setOpaque(false);
                                panel.cbActive.setBounds(6, top, 140, 17);
                                panel.cbActive.addActionListener(panel);
                                panel.add(panel.cbActive);
                            }

                            ArrayList items;

                            // The breakout alarm checkbox is offered only for the listed types,
                            // when the element's highlight is not -2 and the editor's model has an
                            // item at seriesIndex.
                            if ((element.type == 4 || element.type == 10 || element.type == 11 || element.type == 26 || element.type == 3 || element.type == 6 || element.type == 13 || element.type == 19 || element.type == 18 || element.type == 17 || element.type == 16 || element.type == 20) && panel.series.highlight != -2 && panel.model != null && (items = panel.model.getChartItems()) != null && panel.seriesIndex < items.size())
                            {
                                int alarmLeft = 6;

                                // Types 11, 26, 6 and 18 place the alarm beside the default
                                // checkbox at x 138; the others put it 23 px below.
                                if (element.type != 11 && element.type != 26 && element.type != 6 && element.type != 18)
                                {
                                    top += 23;
                                }
                                else
                                {
                                    alarmLeft = 138;
                                }

                                panel.cbVisible = new JCheckBox("Alarme rompimento");
                                panel.cbVisible.setOpaque(false);
                                panel.cbVisible.setBounds(alarmLeft, top, 140, 17);
                                panel.cbVisible.addActionListener(panel);
                                panel.add(panel.cbVisible);

                                // Checked only when highlight is an id other than -1 that
                                // DataStore still finds.
                                if (panel.series.highlight != -1 && DataStore.findEntryById(panel.series.highlight) != null)
                                {
                                    panel.cbVisible.setSelected(true);
                                }
                            }

                            if (panel.tdFrom != null)
                            {
                                // An empty formatted date disables its field, and validateInputs
                                // skips disabled date fields.
                                panel.tdFrom.setText(panel.formatDate(panel.series.date1));

                                if (panel.tdFrom.getText().length() == 0)
                                {
                                    panel.tdFrom.setEnabled(false);
                                }
                            }

                            if (panel.tdTo != null)
                            {
                                panel.tdTo.setText(panel.formatDate(panel.series.date2));

                                if (panel.tdTo.getText().length() == 0)
                                {
                                    panel.tdTo.setEnabled(false);
                                }
                            }

                            if (panel.tdExpires != null)
                            {
                                panel.tdExpires.setText(panel.formatDate(panel.series.date3));

                                if (panel.tdExpires.getText().length() == 0)
                                {
                                    panel.tdExpires.setEnabled(false);
                                }
                            }

                            if (panel.tdLower != null)
                            {
                                // Prices are shown with two decimals in the default locale's
                                // number format.
                                panel.tdLower.setText(String.format("%1.2f", new Double(panel.series.y1)));
                            }

                            if (panel.tdUpper != null)
                            {
                                panel.tdUpper.setText(String.format("%1.2f", new Double(panel.series.y2)));
                            }

                            if (panel.tlrWidth != null)
                            {
                                panel.tlrWidth.setText(String.format("%1.2f", new Double(panel.series.extra3)));
                            }

                            if (panel.tlrStride != null)
                            {
                                // The Amplitude field shows the difference y1 minus extra rather
                                // than a single stored value.
                                panel.tlrStride.setText(String.format("%1.2f", new Double(panel.series.y1 - panel.series.extra)));
                            }

                            if (panel.tText != null)
                            {
                                panel.tText.setText(panel.series.text);
                            }

                            if (panel.cbFontStyle != null)
                            {
                                // Stored style values are used directly as combo indices, so each
                                // must lie within its combo's item count.
                                panel.cbFontStyle.setSelectedIndex(panel.series.strokeStyle);
                            }

                            if (panel.cbFontSize != null)
                            {
                                // The width is stored as an index, so 0 shows 1 and 4 shows 5.
                                panel.cbFontSize.setSelectedIndex(panel.series.strokeWidth);
                            }

                            if (panel.cbHAlign != null)
                            {
                                panel.cbHAlign.setSelectedIndex(panel.series.fontStyle);
                            }

                            if (panel.cbVAlign != null)
                            {
                                panel.cbVAlign.setSelectedIndex(panel.series.fontSizeIndex);
                            }

                            if (panel.cbExtend != null)
                            {
                                panel.cbExtend.setSelectedIndex(panel.series.options);
                            }

                            if (panel.cbType != null)
                            {
                                panel.cbType.setSelectedIndex(panel.series.options);
                            }

                            // Falls back to ThemePalette.caretColor when the element has no color.
                            if (panel.series != null && panel.series.color != null)
                            {
                                panel.bColor.setColor(panel.series.color);
                            }
                            else
                            {
                                panel.bColor.setColor(ThemePalette.caretColor);
                            }

                            if (panel.cbFontFamily != null)
                            {
                                String fontName;

                                // A missing or empty font name selects Arial; setSelectedItem
                                // leaves the first family selected when the name is not in the
                                // list.
                                if ((fontName = panel.series.fontName) == null || fontName.length() == 0)
                                {
                                    fontName = "Arial";
                                }

                                panel.cbFontFamily.setSelectedItem(fontName);
                            }

                            if (panel.cbLevel != null)
                            {
                                // offset -1 leaves the blank entry selected, while offset 0
                                // selects Fechamento at index 1.
                                if (panel.series.offset != -1)
                                {
                                    panel.cbLevel.setSelectedIndex(panel.series.offset + 1);
                                }
                            }

                            // Runs after every control exists; marking the editor initialized
                            // afterwards keeps this construction from running again for it.
                            panel.syncEnabledCheckBox();
                            panel.initialized = true;
                        }
                    }
                }
            }
        }

        // Runs on every call that gets past the initialized check, including when the list is
        // empty.
        UiUtils.applyFonts(this);
    }

    /**
     * Checks editors in row order and commits each valid one with applyChanges. At the first
     * editor with an invalid field it selects that row, shows the editor and reports panel.msg in
     * a dialog. It then focuses panel.tf when set and returns false, so earlier editors are
     * already committed and later ones are untouched. Editors never shown have no controls, skip
     * the checks and are still committed.
     */
    final boolean validateInputs()
    {
        for (int index = 0; index < studyPanels.size(); index++)
        {
            SeriesSettingsPanel2 panel = (SeriesSettingsPanel2)studyPanels.get(index);
            boolean valid = true;

            // Only the first failing field per editor is reported, in the order X1, X2, X3, Y1,
            // Y2, Y3, Amplitude, Texto, then targets.
            if (panel.initialized)
            {
                // Date fields are checked only while enabled; fields that were empty when built
                // are disabled.
                if (panel.tdFrom != null && panel.tdFrom.isEnabled() && !panel.validateField(panel.tdFrom, "X1", "o", true, false))
                {
                    valid = false;
                }
                else if (panel.tdTo != null && panel.tdTo.isEnabled() && !panel.validateField(panel.tdTo, "X2", "o", true, false))
                {
                    valid = false;
                }
                else if (panel.tdExpires != null && panel.tdExpires.isEnabled() && !panel.validateField(panel.tdExpires, "X3", "o", true, false))
                {
                    valid = false;
                }
                else if (panel.tdLower != null && !panel.validateField(panel.tdLower, "Y1", "o", false, true))
                {
                    valid = false;
                }
                else if (panel.tdUpper != null && !panel.validateField(panel.tdUpper, "Y2", "o", false, true))
                {
                    valid = false;
                }
                else if (panel.tlrWidth != null && !panel.validateField(panel.tlrWidth, "Y3", "o", false, true))
                {
                    valid = false;
                }
                else if (panel.tlrStride != null && !panel.validateField(panel.tlrStride, "Amplitude", "a", false, true))
                {
                    valid = false;
                }
                else if (panel.tText != null && !panel.validateField(panel.tText, "Texto", "o", false, false))
                {
                    valid = false;
                }
                else if (panel.cbLevels != null && panel.cbLevels.getItemCount() == 0)
                {
                    panel.msg = "É necessário especificar pelo menos um alvo.";
                    panel.tf = null;
                    valid = false;
                }
            }

            if (!valid)
            {
                // Row index equals editor index, so selecting index brings up this editor.
                studyList.setSelectedIndex(index);
                showSelectedPanel();
                String message = panel.msg;
                JOptionPane.showMessageDialog(this, message, "Atenção", JOptionPane.INFORMATION_MESSAGE);

                if (panel.tf != null)
                {
                    panel.tf.requestFocus();
                }

                return false;
            }

            // Each valid editor is committed before the next one is checked.
            panel.applyChanges();
        }

        return true;
    }

    /**
     * Remove deletes drawings of the selected row from the current drawing source and rebuilds the
     * list; the checkbox only rebuilds with the new period filter.
     */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        Object source;
        int selectedIndex;

        if ((source = event.getSource()).equals(removeButton))
        {
            // Nothing happens without a selected row.
            if ((selectedIndex = studyList.getSelectedIndex()) >= 0)
            {
                String selectedText = "";
                DefaultListModel model = (DefaultListModel)studyList.getModel();

                // Guards the model read; if it is skipped, selectedText stays empty and the row is
                // handled as a drawing row.
                if (selectedIndex < model.size())
                {
                    selectedText = model.get(selectedIndex).toString();
                }

                boolean rebuild = false;

                if (selectedPanel != null)
                {
                    // The editor's seriesIndex locates the study item in drawingList, and group
                    // and spacing are recomputed the same way rebuildList filters.
                    int seriesIndex = selectedPanel.seriesIndex;
                    Chart item = (Chart)drawingList.get(seriesIndex);
                    ChartSeries series = item.getSeries(0);
                    int group = MovingAverages.codeToIndex(series.getFactor());
                    int spacing = 0;

                    if (series instanceof ValueProvider)
                    {
                        spacing = ((ValueProvider)series).getValue();
                    }

                    if (series != null)
                    {
                        ArrayList drawings;

                        if (!sharedDrawings)
                        {
                            drawings = visibleDrawings;
                        }
                        else
                        {
                            drawings = item.overlays;
                            group = -1;
                        }

                        if (drawings != null)
                        {
                            // a study row removes all its drawings, a drawing row only that drawing
                            if (selectedText.startsWith(itemPrefix))
                            {
                                // Matches are gathered first and removed afterwards, so the list
                                // is not changed while its indices are walked.
                                ArrayList toRemove = new ArrayList();

                                for (int index = 0; index < drawings.size(); index++)
                                {
                                    ChartElement element = (ChartElement)drawings.get(index);

                                    if (element.group == group && element.spacing == spacing || group == -1)
                                    {
                                        // A study-wide removal records only highlight ids other
                                        // than -1.
                                        if (element.highlight != -1)
                                        {
                                            removedIds.add(new Integer(element.highlight));
                                        }

                                        toRemove.add(element);
                                    }
                                }

                                for (int index = 0; index < toRemove.size(); index++)
                                {
                                    drawings.remove(toRemove.get(index));
                                }

                                toRemove.clear();
                            }
                            else
                            {
                                // A drawing row removes just its own element and records its
                                // highlight whatever its value.
                                ChartElement element = selectedPanel.series;
                                removedIds.add(new Integer(element.highlight));

                                if (drawings.contains(element))
                                {
                                    drawings.remove(element);
                                }
                            }

                            // An emptied source sets rebuild, which moves the selection one more
                            // row up below.
                            if (drawings.size() == 0)
                            {
                                rebuild = true;
                            }
                        }
                    }
                }

                // Keeps the selection in range after a row disappears: removing the last of 5 rows
                // (index 4) selects index 3, and rebuild moves it up one more, to 2.
                if (selectedIndex >= model.size() - 1)
                {
                    --selectedIndex;
                }

                if (rebuild)
                {
                    --selectedIndex;
                }

                rebuildList();

                // Selection is restored after rebuildList; an index outside the new model, such as
                // -1, selects nothing.
                if (selectedIndex >= 0 && selectedIndex < model.size())
                {
                    studyList.setSelectedIndex(selectedIndex);
                }
            }
        }
        else if (source.equals(showAllCheckBox))
        {
            // Refills the list with the period filter now in effect.
            rebuildList();
        }
    }

    @Override
    public final void valueChanged(ListSelectionEvent event)
    {
        // Selection changes made while rebuilding are dropped by showSelectedPanel's initialized
        // check.
        if (event.getSource().equals(studyList))
        {
            showSelectedPanel();
        }
    }
}
