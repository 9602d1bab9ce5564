/*
 * Modal picker that lets the user choose one chart from a list by typing a name prefix. The
 * constructor copies the given charts into compact entries that remember their original position,
 * builds a fixed-layout form, and fills the list through applyFilter. Each key release in the
 * search field stores the trimmed text and rebuilds the list from those copies, then selects the
 * first match. OK, Enter or a double-click stores the selected entry and sets the confirmed flag
 * before hiding, while Cancel or Escape only hides. Callers show the dialog, then read getResult
 * and getSelectedChart.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

final class ChartSearchDialog extends AutoSizeDialog implements ActionListener, KeyListener, MouseListener, WindowListener {

// instance data ----------------------------------------------------------------------------------------

    private Color backgroundColor = new Color(230, 230, 230);

    /**
     * Set only on the confirming path of actionPerformed; stays false when the dialog is cancelled
     * or closed from the title bar.
     */
    private boolean confirmed = false;
    /**
     * Lets windowActivated move focus to the search field on the first activation only, so later
     * reactivations keep the user's focus.
     */
    private boolean firstTime = true;
    /**
     * True while keyReleased rebuilds the list, which tells applyFilter to skip its
     * scroll-to-selection step.
     */
    private boolean filtering = false;

    // controls
    private JList chartList;
    private JTextField searchField;
    private JScrollPane listScrollPane;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Trimmed text of the search field; empty means every chart is listed.
     */
    private String filterText = "";
    private SeriesConfig selectedChart;
    /**
     * Compact copies of the caller's charts; stays null when the caller passes null or an empty
     * list, and then the list shows nothing.
     */
    private ArrayList charts;

// constructor(s)  --------------------------------------------------------------------------------------

    ChartSearchDialog(final Window owner, final ArrayList charts) {
        super(owner);

        if (charts != null && charts.size() > 0) {
            this.charts = new ArrayList(charts.size());

            for (int i = 0; i < charts.size(); i++) {
                // Each chart is rebuilt from its toString form, so the dialog works on its own
                // objects; tabIndex keeps the index in the caller's list, e.g. the third chart
                // gets 2, and that survives the sort in applyFilter.
                SeriesConfig chart = new SeriesConfig((((SeriesConfig)charts.get(i))).toString());
                chart.compact = true;
                chart.tabIndex = i;
                this.charts.add(chart);
            }
        }

        setModal(true);
        setLayout(null);
        setSize(217, 386);
        setResizable(false);

        // Registered so windowActivated can set the initial focus.
        addWindowListener(this);

        this.setTitle("Localizar gr\u00e1fico");
        this.getContentPane().setBackground(backgroundColor);

        // add keystrokes
        this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Both keys reach actionPerformed with the root pane as source, and the command string
        // tells them apart.
        this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // create controls
        searchField = new JTextField();

        chartList = new JList();
        chartList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        chartList.setModel(new DefaultListModel());
        chartList.addMouseListener(this);

        JLabel nameLabel = new JLabel("Ativo");
        listScrollPane = new JScrollPane(chartList);

        TextInputFilter filter = new TextInputFilter(50);
        filter.upperCase = true;
        searchField.addKeyListener(filter);

        // set control bounds:
        // note: dialog width = 217, dialog height = 386
        nameLabel.setBounds(14, 12, 183, 14);
        searchField.setBounds(14, 27, 183, 20);
        chartList.setBounds(0, 0, 183, 242);
        // The scroll pane takes the list's size, 183 by 242, so the list bounds serve only as the
        // size source for the pane.
        listScrollPane.setBounds(14, 59, chartList.getWidth(), chartList.getHeight());

        okButton = new JButton("OK");
        okButton.addActionListener(this);
        okButton.setBounds(123, 317, 75, 24);

        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);
        cancelButton.setBounds(36, 317, 75, 24);

        this.add(nameLabel);
        this.add(searchField);
        this.add(listScrollPane);
        this.add(cancelButton);
        this.add(okButton);
        searchField.addKeyListener(this);

        Rectangle r = getBounds();
        Dimension d = getToolkit().getScreenSize();

        // Centers on the screen: a 1920 by 1080 screen puts the 217 by 386 dialog at (851, 347).
        setLocation((d.width - r.width) / 2, (d.height - r.height) / 2);

        UiUtils.applyFonts(this);

        // Fills the list with every chart before the dialog is first shown, since filterText
        // starts empty.
        applyFilter();
    }

// methods -------------------------------------------------------------------------------------------------------------

    final boolean getResult() {
        // True only after OK, Enter or a double-click found a selected row.
        return confirmed;
    }

    final SeriesConfig getSelectedChart() {
        // Null unless the dialog was confirmed; the value is one of the compact copies, so its
        // tabIndex points back into the caller's list.
        return selectedChart;
    }

    private void applyFilter() {
        DefaultListModel model = (DefaultListModel)chartList.getModel();
        // The old model is cleared and a fresh one is built, so the list never mixes entries from
        // two filters.
        model.clear();
        model = new DefaultListModel();

        if (charts != null && charts.size() > 0) {
            ArrayList temp = new ArrayList(charts.size());
            SeriesConfig chart;

            // keep only the charts whose name starts with the filter text
            for (int i = 0; i < charts.size(); i++) {
                chart = (SeriesConfig)charts.get(i);

                // Matching is a case-sensitive prefix test on the chart name: filter text "AB"
                // keeps "ABC" and drops "XAB" and "abc".
                if (filterText == null || filterText.length() == 0) {
                    temp.add(chart);
                }
                else if (chart.name.startsWith(filterText))
                    temp.add(chart);
            }

            // sort the matching charts
            Collections.sort(temp);

            // The sort above uses the charts' natural order, so SeriesConfig must be comparable or
            // Collections.sort throws ClassCastException.
            for (int i = 0; i < temp.size(); i++) {
                model.addElement(temp.get(i));
            }
       }

        chartList.setModel(model);
        // Replacing the model leaves no row selected; callers that need a selection set it
        // afterwards, as keyReleased does.
        chartList.setSelectedIndex(-1);
        JScrollBar bar = listScrollPane.getVerticalScrollBar();

        // Scrolls back to the top so the first match is visible after each filter change.
        if (bar != null)
            bar.setValue(0);

        // make sure the selected chart is visible
        if (!filtering && chartList.getSelectedIndex() >= 0 && model.size() > 16)
            listScrollPane.getViewport().setViewPosition(new Point(0, chartList.getSelectedIndex() * 16));
    }

//-------------------------------------------------------------------------------------------------

    public final void keyPressed(KeyEvent e) {
        // Down arrow moves focus from the search field into the list and advances the selection by
        // one: from no selection (-1) it selects row 0, and on the last row it does nothing.
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            int i;

            chartList.requestFocus();

            i = chartList.getSelectedIndex();

            if (i < chartList.getModel().getSize() - 1)
                chartList.setSelectedIndex(i + 1);
        }
    }

    public final void keyReleased(KeyEvent e) {
        // Runs on every key release, arrows included, so the list is rebuilt and the top match
        // preselected, which lets Enter confirm it at once.
        filtering = true;
        filterText = searchField.getText().trim();
        applyFilter();

        if (chartList.getModel().getSize() > 0)
            chartList.setSelectedIndex(0);

        filtering = false;
    }

    public final void keyTyped(KeyEvent e) {}

    /**
     * Handles events triggered by controls on this dialog (buttons and keystrokes).
     *
     * @param evt the event generated.
     */
    public final void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        String cmd = evt.getActionCommand();

        // Cancel and Escape only hide the dialog, leaving confirmed false and selectedChart
        // unchanged.
        if (source.equals(cancelButton) || (source.equals(this.getRootPane()) && cmd.equals("ESC"))) {
            // close dialog as a cancel action
            setVisible(false);
        }
        else if (source.equals(okButton) || (source.equals(this.getRootPane()) && cmd.equals("ENTER"))) {
            // Refuses to confirm without a selected row, keeping the dialog open and returning
            // focus to the list.
            if (chartList.getModel().getSize() == 0 || chartList.getSelectedIndex() < 0) {
                UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar um gr\u00e1fico.");
                chartList.requestFocus();
                return;
            }

            selectedChart = (SeriesConfig)chartList.getSelectedValue();
            confirmed = true;
            setVisible(false);
        }
    }

//-------------------------------------------------------------------------

    public final void mouseClicked(MouseEvent e) {
        if (e.getSource().equals(chartList)) {
            if (e.getClickCount() == 2) {
                // A double-click is replayed as an OK press, so it goes through the same selection
                // check.
                this.actionPerformed(new ActionEvent(okButton, 0, ""));
            }
        }
    }

    public final void mouseExited(MouseEvent e) {}
    public final void mouseEntered(MouseEvent e) {}
    public final void mousePressed(MouseEvent e) {}
    public final void mouseReleased(MouseEvent e) {}

//-------------------------------------------------------------------------

    public final void windowActivated(WindowEvent e) {
        // Only the first activation sets focus, to the search field, so typing filters straight
        // away.
        if (firstTime) {
            firstTime = false;
            searchField.requestFocus();
        }
    }

    public final void windowOpened(WindowEvent e) {}
    public final void windowClosed(WindowEvent e) {}
    public final void windowClosing(WindowEvent e) {}
    public final void windowIconified(WindowEvent e) {}
    public final void windowDeactivated(WindowEvent e) {}
    public final void windowDeiconified(WindowEvent e) {}
}
