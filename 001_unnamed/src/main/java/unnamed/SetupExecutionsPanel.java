/*
 * Swing panel that lists a chart's setup executions and lets the user insert, edit or remove them,
 * or open the setup manager. On construction it fills executions with copy() of each chart tag
 * annotation, held in a new list. Insert and edit go through one reused ExecutionDialog, reading
 * its confirmed flag and config once setVisible returns. Every change to executions is followed by
 * refreshList, which rebuilds the list text with a prefix for each annotation type. The Setups
 * button opens a reused SetupManagerDialog and reloads the shared setups only when that dialog
 * reports a change.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

final class SetupExecutionsPanel extends JPanel implements ActionListener
{
    private JButton setupsButton;
    private JButton insertButton;
    private JButton editButton;
    private JButton removeButton;

    private JList executionsList;
    private JScrollPane scrollPane;

    private ExecutionDialog executionDialog = null;
    private SetupManagerDialog setupsDialog = null;

    private JDialog owner = null;
    private AppController setupRegistry = null;
    private ChartToolbar source = null;

    /**
     * Package-visible list of Annotation entries; it stays null until the chart has tags or the
     * first insert creates it.
     */
    ArrayList executions = null;

    /**
     * Chart items from the source, passed to the ExecutionDialog when it is first created.
     */
    private ArrayList setups = null;

    /**
     * Set to true in refreshList's finally block; loadSource builds the controls only while it is
     * false.
     */
    private boolean initialized = false;

    /**
     * Creates a new instance of <code>SetupExecutionsPanel</code>.
     */
    SetupExecutionsPanel(JDialog owner, ChartToolbar source)
    {
        this.owner = owner;

        // Shared controller, used only to reload setups after the setup manager reports changes.
        setupRegistry = AppController.getInstance();
        loadSource(source);
    }

    /**
     * Loads the setup executions of the given source and builds the panel on first use.
     */
    private void loadSource(ChartToolbar source)
    {
        this.source = source;

        // With a null source nothing is loaded and executions stays null, so the list stays empty.
        if (this.source != null)
        {
            this.setups = this.source.getChartItems();

            ChartCanvas chart = this.source.chart;
            // Executions are only created when the chart has at least one tag, each stored through
            // copy().
            if (chart.chartModel.tags != null && chart.chartModel.tags.size() > 0)
            {
                executions = new ArrayList();
                for (int k = 0; k < chart.chartModel.tags.size(); k++)
                {
                    Annotation setupLegend = (Annotation) chart.chartModel.tags.get(k);
                    executions.add(setupLegend.copy());
                }
            }
            source.refresh();
        }
        if (!initialized)
        {

            this.setLayout(null);
            this.setOpaque(false);

            this.executionsList = new JList();
            this.executionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.executionsList.setModel(new DefaultListModel());
            this.executionsList.setBounds(0, 0, 494, 274);

            this.scrollPane = new JScrollPane(this.executionsList);
            // The scroll pane reuses the list's 494 by 274 size as its width and height.
            this.scrollPane.setBounds(14, 27, this.executionsList.getWidth(), this.executionsList.getHeight());

            this.insertButton = new JButton("Inserir");
            this.insertButton.setBounds(522, 27, 85, 24);
            this.insertButton.addActionListener(this);
            this.insertButton.setToolTipText("Inserir execução de setups");

            this.editButton = new JButton("Alterar");
            this.editButton.setBounds(522, 61, 85, 24);
            this.editButton.addActionListener(this);
            this.editButton.setToolTipText("Alterar execução de setups");

            this.removeButton = new JButton("Remover");
            this.removeButton.setBounds(522, 95, 85, 24);
            this.removeButton.addActionListener(this);
            this.removeButton.setToolTipText("Remover execução de setups");

            this.setupsButton = new JButton("Setups");
            this.setupsButton.setBounds(522, 129, 85, 24);
            this.setupsButton.addActionListener(this);
            this.setupsButton.setToolTipText("Configuração de setups");

            this.add(this.scrollPane);
            this.add(this.insertButton);
            this.add(this.editButton);
            this.add(this.removeButton);
            this.add(this.setupsButton);

            this.refreshList();
        }
        else
            refreshList();
    }

    private void refreshList()
    {
        try
        {
            // initialized is false while the model is rebuilt and is set back to true in finally,
            // even if rebuilding throws.
            initialized = false;

            DefaultListModel model = (DefaultListModel) executionsList.getModel();

            // With executions null, the model is left as it is rather than cleared.
            if (executions != null)
            {
                model.clear();

                for (int k = 0; k < executions.size(); k++)
                {
                    Annotation legend = (Annotation) executions.get(k);
                    // Null entries are skipped and get no row.
                    if (legend == null) continue;

                    String text = legend.label;

                    // Types 0 to 4 get a prefix such as Status or Robô; any other type shows just
                    // the label.
                    if (legend.type == 0)
                        text = String.format("Status: %s", legend.label);
                    else if (legend.type == 1)
                        text = String.format("Cruzamento: %s", legend.label);
                    else if (legend.type == 2)
                        text = String.format("Entrada e Saída: %s", legend.label);
                    else if (legend.type == 3)
                        text = String.format("Backtest: %s", legend.label);
                    else if (legend.type == 4)
                        text = String.format("Robô: %s", legend.label);

                    model.addElement(text);
                }
            }
        }
        finally { initialized = true; }
    }

    /*
     * implements ActionListener
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();

        if (source.equals(this.insertButton))
        {
            // The dialog is created once and reused; loadConfig(null) prepares it for a new entry.
            if (this.executionDialog == null)
                this.executionDialog = new ExecutionDialog(this.owner, this.setups, null);
            else
                this.executionDialog.loadConfig(null);

            this.executionDialog.setVisible(true);
            this.requestFocus();

            // If confirmed, the dialog's config is appended, creating the list if needed, and the
            // new last row is selected.
            if (this.executionDialog.confirmed)
            {
                if (this.executions == null)
                    this.executions = new ArrayList();

                Annotation legend = this.executionDialog.config;
                this.executions.add(legend);

                refreshList();

                DefaultListModel model = (DefaultListModel) executionsList.getModel();
                if (model.size() > 0)
                {
                    executionsList.setSelectedIndex(model.size() - 1); // last item
                }
            }
        }
        else if (source.equals(this.removeButton))
        {
            int index = executionsList.getSelectedIndex();
            if (index < 0)
            {
                UiUtils.showWarning((Component) this, "É necessário selecionar uma execução de setups.");
                executionsList.requestFocus(); return;
            }
            // showOptionDialog returns the chosen index: 0 (Não) keeps everything, 1 (Sim) removes
            // the selected entry and 2 (Tudo) clears the list. Closing the dialog returns -1,
            // which also keeps everything.
            Object[] options = { "Não" , "Sim", "Tudo" };
            int response = JOptionPane.showOptionDialog(this,
                "Confirma a remoção da execução de setups selecionada ?", "Atenção",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);

            this.requestFocus();

            if (response > 0)
            {
                if (response == 1) // yes
                    executions.remove(index);
                else // remove all
                    executions.clear();

                refreshList();

                // Selection stays on the same index if it still exists, otherwise it moves to the
                // last row. For example, removing index 2 of 3 entries selects index 1. Clearing
                // the list leaves no selection.
                if (executions.size() > 0)
                {
                    if (index < executions.size()) // same item
                        executionsList.setSelectedIndex(index);
                    else
                        executionsList.setSelectedIndex(executions.size() - 1);
                }
            }
        }
        else if (source.equals(this.editButton))
        {
            int index = executionsList.getSelectedIndex();
            if (index < 0)
            {
                UiUtils.showWarning((Component) this, "É necessário selecionar uma execução de setups.");
                executionsList.requestFocus(); return;
            }
            Annotation legend = (Annotation) executions.get(index);
            // The dialog works on a copy, so cancelling leaves the stored entry as it was; only on
            // confirm is the entry replaced at the same index.
            legend = legend.copy(); // duplicate

            if (this.executionDialog == null)
                this.executionDialog = new ExecutionDialog(this.owner, this.setups, legend);
            else
                this.executionDialog.loadConfig(legend);

            this.executionDialog.setVisible(true);
            this.requestFocus();

            if (this.executionDialog.confirmed)
            {
                legend = this.executionDialog.config;

                executions.set(index, legend); // replace

                refreshList();

                executionsList.setSelectedIndex(index);
            }
        }
        else if (source.equals(this.setupsButton))
        {
            // Created once; on later clicks setup() is called on the existing dialog before it is
            // shown again.
            if (this.setupsDialog == null)
                this.setupsDialog = new SetupManagerDialog(this.owner);
            else
                this.setupsDialog.setup();

            this.setupsDialog.setVisible(true);
            this.requestFocus();

            // reloadSetups runs only when the dialog's modified flag is set.
            if (this.setupsDialog.modified)
                setupRegistry.reloadSetups(); // only if modified
        }
    }
}
