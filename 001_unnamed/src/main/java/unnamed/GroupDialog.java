/*
 * Modal dialog that lists chart tabs (SeriesConfig) and then standalone chart frames in a
 * read-only three-column table, showing each chart's two group codes as labels. Choosing Change,
 * or double-clicking a row, opens a GroupingDialog for that row and rewrites only the table
 * labels. On OK or Enter, if any row changed, every row is mapped back to codes and written into
 * the matching SeriesConfig by row order, and the result flag is set. Cancel or Escape just hides
 * the dialog. Callers read getResult once the modal dialog returns.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

final class GroupDialog extends AutoSizeDialog implements ActionListener, MouseListener,
        WindowListener {
    private Color bgColor = new Color(230, 230, 230);
    /**
     * Label prefix for a numbered group code; formatLabel adds it and the save path strips it
     * again.
     */
    private String groupName = " Grupo ";
    /**
     * Label shown for the code "C", which maps back to "C" when saving.
     */
    private String cName = " Cotações";
    /**
     * True only after OK or Enter wrote changed codes back into the series objects.
     */
    private boolean result = false;
    /**
     * Set once a Change dialog is confirmed; without it, OK writes nothing.
     */
    private boolean changed = false;
    private boolean init = true;

    private JTable tabela;
    private JScrollPane scrollPane;

    private JButton okButton;
    private JButton cancelButton;
    private JButton changeButton;

    /**
     * SeriesConfig items shown first; their fields are edited in place.
     */
    private ArrayList groups = null;
    /**
     * ChartFrame items whose chart configs are shown after the groups and edited in place.
     */
    private ArrayList standalones = null;

    GroupDialog(Window window, ArrayList arrayList, ArrayList arrayList2) {
        super(window);
        groups = arrayList;
        standalones = arrayList2;
        init();
    }

    final boolean getResult() {
        return result;
    }

    private void init() {
        setModal(true);
        // Absolute layout: every component below gets explicit bounds.
        setLayout(null);
        setSize(396, 421);
        setResizable(false);
        addWindowListener(this);
        setTitle("Agrupar gráficos");
        getContentPane().setBackground(bgColor);
        // Escape and Enter reach
        // actionPerformed from any focused component, with the root pane as source.
        getRootPane().registerKeyboardAction(this, "ESC",
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER",
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        tabela = new JTable();
        tabela.setRowHeight(18);
        tabela.setShowGrid(true);
        tabela.setFocusable(true);
        tabela.setBackground(Color.WHITE);
        tabela.setGridColor(new Color(192, 192, 192));
        tabela.setSelectionForeground(Color.BLACK);
        tabela.setSelectionBackground(new Color(216, 228, 248));
        tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tabela.getTableHeader().setUI(new DraggableTableHeaderUI());
        tabela.getTableHeader().setFont(UiUtils.getFont());
        tabela.setFont(UiUtils.getFont());
        tabela.addMouseListener(this);
        String[] titles = new String[] { "Gráfico", "Ativo", "Período" };
        // The model is read-only, so labels change only through the Change dialog.
        tabela
                .setModel(new NonEditableTableModel(
                        this, titles, 0));
        TableCellRenderer headerRenderer = tabela.getTableHeader().getDefaultRenderer();
        tabela.getTableHeader().setDefaultRenderer(new CellRenderer(20, headerRenderer));
        tabela.setDefaultRenderer(Object.class, new CellRenderer(20,
                tabela));
        tabela.getColumnModel().getColumn(0).setPreferredWidth(160);
        scrollPane = UiUtils.wrapScroll(tabela);
        DefaultTableModel model = (DefaultTableModel) tabela.getModel();
        model.setNumRows(0);
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); ++i) {
                SeriesConfig series = (SeriesConfig) groups.get(i);
                Vector<Object> v = new Vector<Object>(3);
                Object[] data = new Object[] { series.name, SeriesConfig.formatCode(series.period, series.subPeriod,
                        series.count) };
                // Each row is a title such as " Aba: name [code]" followed by the labels for
                // commentFirst and commentSecond.
                String text = String.format(" Aba: %s [%s]", data);
                v.add(text);
                String str = formatLabel(series.commentFirst);
                v.add(str);
                str = formatLabel(series.commentSecond);
                v.add(str);
                model.addRow(v);
            }
        }
        if (standalones != null && standalones.size() > 0) {
            for (int i = 0; i < standalones.size(); ++i) {
                ChartFrame frame = (ChartFrame) standalones.get(i);
                SeriesConfig series = frame.getChartConfig();
                Vector<Object> v = new Vector<Object>(3);
                Object[] adata = new Object[] { series.name, SeriesConfig.formatCode(series.period, series.subPeriod,
                        series.count) };
                String str = String.format(" Avulso: %s [%s]", adata);
                v.add(str);
                str = formatLabel(series.commentFirst);
                v.add(str);
                str = formatLabel(series.commentSecond);
                v.add(str);
                model.addRow(v);
            }
        }
        scrollPane.setBounds(14, 14, 362, 330);
        tabela.setBounds(14, 14, 362, 330);
        tabela.getTableHeader().setPreferredSize(new Dimension(362, 23));
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        okButton.setBounds(302, 356, 75, 24);
        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);
        cancelButton.setBounds(215, 356, 75, 24);
        changeButton = new JButton("Alterar");
        changeButton.addActionListener(this);
        changeButton.setBounds(128, 356, 75, 24);
        changeButton.setToolTipText("Alterar opções de agrupamento");
        add(scrollPane);
        add(changeButton);
        add(cancelButton);
        add(okButton);
        Rectangle rect = getBounds();
        Dimension size = getToolkit().getScreenSize();
        // Centres the dialog. On a 1920x1080 screen the 396x421 window goes to (762, 329), because
        // integer division rounds the halves down.
        setLocation((size.width - rect.width) / 2, (size.height - rect.height) / 2);
        UiUtils.applyFonts((Container) this);
    }

    /**
     * Turns a code into a label: null or empty gives "", "C" gives cName, and any other code gets
     * groupName in front, so "2" becomes " Grupo 2". The save and Change paths invert this,
     * mapping "" back to "" and " Grupo 2" to "2".
     */
    private String formatLabel(String code) {
        String result = "";
        if (code != null && code.length() != 0) {
            if (code.equals("C")) {
                result = cName;
            } else {
                result = String.format("%s%s", groupName, code);
            }
        }
        return result;
    }

    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String command = e.getActionCommand();
        // Anything other than the Cancel button or Escape goes to the inner branch. Those two fall
        // to the final else and hide the dialog without saving.
        if (!source.equals(cancelButton) && (!source.equals(getRootPane()) || !command.equals("ESC"))) {
            if (e.getSource().equals(okButton)
                    || (source.equals(getRootPane()) && "ENTER".equals(command))) {
                // Without a confirmed change, OK only hides the dialog and result stays false.
                if (changed) {
                    // table rows follow the order groups first, then standalones
                    int index = 0;
                    if (groups != null && groups.size() > 0) {
                        for (int i = 0; i < groups.size(); ++i) {
                            SeriesConfig series = (SeriesConfig) groups.get(i);
                            // Rows are read by position, so each list must still match the rows
                            // built in init.
                            String label1 = (String) tabela.getValueAt(index, 1);
                            String label2 = (String) tabela.getValueAt(index, 2);
                            String group1;
                            if (label1.equals(cName)) {
                                group1 = "C";
                            } else {
                                group1 = label1.replace(groupName, "");
                            }
                            String group2;
                            if (label2.equals(cName)) {
                                group2 = "C";
                            } else {
                                group2 = label2.replace(groupName, "");
                            }
                            series.commentFirst = group1;
                            series.commentSecond = group2;
                            ++index;
                        }
                    }
                    if (standalones != null && standalones.size() > 0) {
                        for (int i = 0; i < standalones.size(); ++i) {
                            ChartFrame frame = (ChartFrame) standalones.get(i);
                            SeriesConfig series = frame.getChartConfig();
                            String label1 = (String) tabela.getValueAt(index, 1);
                            String label2 = (String) tabela.getValueAt(index, 2);
                            String group1;
                            if (label1.equals(cName)) {
                                group1 = "C";
                            } else {
                                group1 = label1.replace(groupName, "");
                            }
                            String group2;
                            if (label2.equals(cName)) {
                                group2 = "C";
                            } else {
                                group2 = label2.replace(groupName, "");
                            }
                            series.commentFirst = group1;
                            series.commentSecond = group2;
                            ++index;
                        }
                    }
                    result = true;
                }
                // Hiding the modal dialog returns control to the caller, which then reads
                // getResult.
                setVisible(false);
            } else if (e.getSource().equals(changeButton)) {
                int index = tabela.getSelectedRow();
                // With no row selected, a warning is shown and focus returns to the table.
                if (index < 0) {
                    UiUtils.showWarning(this, "É necessário selecionar um gráfico.");
                    tabela.requestFocus();
                } else {
                    String label1 = (String) tabela.getValueAt(index, 1);
                    String label2 = (String) tabela.getValueAt(index, 2);
                    String group1;
                    if (label1.equals(cName)) {
                        group1 = "C";
                    } else {
                        group1 = label1.replace(groupName, "");
                    }
                    String group2;
                    if (label2.equals(cName)) {
                        group2 = "C";
                    } else {
                        group2 = label2.replace(groupName, "");
                    }
                    // The dialog gets the row's current codes. Its result, assetGroup and
                    // periodGroup are read right after setVisible returns.
                    GroupingDialog dialog = new GroupingDialog(this, group1, group2);
                    dialog.setVisible(true);
                    if (dialog.result) {
                        // Only the table labels change here; the series objects are updated on OK.
                        tabela.setValueAt(formatLabel(dialog.assetGroup), index, 1);
                        tabela.setValueAt(formatLabel(dialog.periodGroup), index, 2);
                        changed = true;
                    }
                }
            }
        } else {
            setVisible(false);
        }
    }

    public final void mouseClicked(MouseEvent e) {
        // A double-click on the table sends a synthetic event from the Change button, so it takes
        // the same path as clicking that button.
        if (e.getSource().equals(tabela) && e.getClickCount() == 2) {
            ActionEvent event = new ActionEvent(changeButton, 0, "");
            actionPerformed(event);
        }
    }

    public final void mouseExited(MouseEvent e) {
    }

    public final void mousePressed(MouseEvent e) {
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseReleased(MouseEvent e) {
    }

    public final void windowActivated(WindowEvent e) {
        // Only the first activation moves focus to OK, so later activations keep the user's focus.
        if (init) {
            init = false;
            okButton.requestFocus();
        }
    }

    public final void windowOpened(WindowEvent e) {
    }

    public final void windowClosed(WindowEvent e) {
    }

    public final void windowClosing(WindowEvent e) {
    }

    public final void windowIconified(WindowEvent e) {
    }

    public final void windowDeactivated(WindowEvent e) {
    }

    public final void windowDeiconified(WindowEvent e) {
    }
}
