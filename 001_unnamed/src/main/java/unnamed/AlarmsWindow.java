/*
 * Builds and runs a Swing window with three tabs: running alarms, fired alarms and asset search
 * results. Each tab has a sortable table that is rebuilt from lists held by DataStore. A
 * one-second Swing timer calls refresh. It decides from change flags, a 60-second age check and a
 * static force flag whether updateTables or updateSearchTable must rebuild rows, and the first
 * rebuild makes the window visible. One set of buttons is relabelled per tab in stateChanged, and
 * actionPerformed picks an action from the event source plus the button's current label, so both
 * methods must use the same label text.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * The frame is its own listener for buttons, the ESC key, the timer, resizes, table double-clicks,
 * window activation and tab changes, so every handler below tells events apart by comparing the
 * event source with a field.
 */
final class AlarmsWindow extends JFrame implements ActionListener,ComponentListener,MouseListener,WindowListener,ChangeListener {
  private Color backgroundColor = new Color(235,235,235);
  private ArrayList alarms = null; // Alarmes em execução
  /**
   * Holds the list last read from DataStore.getSchedules(). Rows were added to the fired table in
   * this list's order, so a model row index taken from that table is also an index into this list.
   */
  private ArrayList firedAlarms = null;
  private ArrayList assets = null;
  /**
   * Holds the StockQuote items from DataStore.getRules(). Search-table model rows map one to one
   * onto this list, which the chart and export actions depend on.
   */
  private ArrayList searchResults = null;
  /**
   * These three sort keys are saved before each rebuild removes a table's sorter and are applied
   * again afterwards, so the user's chosen column survives refreshes. By default the running table
   * sorts column 1 ascending, the fired table column 0 descending and the search table column 0
   * ascending.
   */
  private RowSorter.SortKey alarmSortKey = new RowSorter.SortKey(1,SortOrder.ASCENDING);
  private RowSorter.SortKey firedSortKey = new RowSorter.SortKey(0,SortOrder.DESCENDING);
  private RowSorter.SortKey searchSortKey = new RowSorter.SortKey(0,SortOrder.ASCENDING);
  private final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
  private final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
  private JPanel runningPanel = null;
  private JPanel firedPanel = null;
  private JPanel searchPanel = null;
  private JScrollPane runningScroll = null;
  private JScrollPane firedScroll = null;
  private JScrollPane searchScroll = null;
  private JTabbedPane tabs = null;
  private JButton closeButton = null;
  private JButton optionsButton = null;
  private JButton setupsButton = null;
  private JButton copyButton = null;
  private JButton insertButton = null;
  private JButton editButton = null;
  private JButton removeButton = null;
  private JLabel totalLabel = null;
  private JTable runningTable = null;
  private JTable firedTable = null;
  private JTable searchTable = null;
  private AppController controller = null;
  private FindAssetsDialog searchDialog = null;
  private AlarmEditDialog alarmEditDialog = null;
  private SetupManagerDialog setupsDialog = null;
  private AlarmOptionsDialog settingsDialog = null;
  /**
   * The chooser is static, so it is shared by every instance. Whichever export branch runs first
   * creates it, and the other branch then reuses that same object.
   */
  private static JFileChooser exportChooser = null;
  private Timer timer;
  /**
   * These hold the last measured size used for layout. They are -1 until init or stateChanged
   * reads a real size.
   */
  private int width = -1;
  private int height = -1;
  private int refreshCountA = 0;
  private int refreshCountB = 0;
  private int refreshCountC = 0;
  /**
   * This flag makes updateTables rebuild the running table on its next call even when the
   * 60-second age check would not.
   */
  private boolean alarmsChanged = false;
  /**
   * This is true until the first window activation, which uses it to focus the close button only
   * once.
   */
  private boolean firstTime = true;
  /**
   * While true, both tables are rebuilt on the next updateTables call, and that call then shows
   * the window and clears the controller's busy state.
   */
  private boolean firstUpdate = true;
  /**
   * Set when a search is requested and cleared when updateSearchTable next runs. While it is set,
   * the wait cursor stays on and an empty result triggers the no-asset alert.
   */
  private boolean chartPending = false;
  /**
   * These three flags guard refresh, updateTables and updateSearchTable against re-entry. The
   * synchronized methods alone would not block a nested call on the same thread.
   */
  private boolean refreshing = false;
  /**
   * This flag is raised when alarms are inserted, copied or edited. While it is up and the
   * controller is processing alarms, rows whose kind is in pendingIds show a pending state.
   */
  private boolean pendingFlag = false;
  private boolean searchUpdating = false;
  private boolean updating = false;
  /**
   * Both fields are static, so forceRefresh affects every instance. Setting lastUpdateMillis to 0
   * also makes the 60-second age check in updateTables pass.
   */
  private static boolean forceUpdate = false;
  private static long lastUpdateMillis = 0;
  /**
   * Holds the kind values of alarms added or edited since the pending state was last cleared. It
   * is emptied together with pendingFlag in clearPending and refresh.
   */
  private HashSet pendingIds = new HashSet();
  /**
   * Each width array has one entry per column name below: 6, 6 and 8 entries. The export loops
   * read exactly 6 and 8 columns to match.
   */
  private int runningColumnWidths[] = new int[] {105,65,65,40,410,65};
  private int firedColumnWidths[] = new int[] {115,100,65,65,40,355};
  private int searchColumnWidths[] = new int[] {100,60,80,80,80,80,120,140};
  private String runningColumns[] = new String[] {"Data de criação","Ativo","Preço","%","Setup ou Regras","Estado"};
  private String firedColumns[] = new String[] {"Data de disparo","Data de criação","Ativo","Preço","%","Setup ou Regras"};
  private String searchColumns[] = new String[] {"Ativo","%","Preço","Abertura","Máximo","Mínimo","Volume","Última cotação"};

  AlarmsWindow(AppController controller) {
      super();
      this.controller = controller;
      // The category list is kept only so it can be handed to the asset search dialog.
      assets = DataStore.getCategories();
      alarms = DataStore.getEntries(); // Lista de alarmes
      // init creates the components, and its timer performs the first data load. The window stays
      // hidden until that first updateTables call finishes.
      init();
  }

  // Cria a janela
  private void init() {
    // init is called both here and on every resize. The null checks make component creation happen
    // only once, while the bounds code further down runs on every call to re-anchor everything to
    // the current size.
    if (tabs == null) {
      setLayout(null);
      setVisible(false);
      setTitle("Alarmes");
      getContentPane().setBackground(backgroundColor);
      // Cria listener para a tecla ESC
      getRootPane().registerKeyboardAction(this,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
      setSize(850,469);
      addWindowListener(this); // Ativa window listener
      addComponentListener(this); // Ativa component listener
      // Busy is switched off again only in the finally block of the first updateTables call.
      controller.setBusy(true);
      tabs = new JTabbedPane();
      tabs.addChangeListener(this);
      add(tabs);
      UiUtils.setAppIcons(this);
      Rectangle windowRect = getBounds();
      Dimension dim = getToolkit().getScreenSize(); // Resolução da tela
      // The 850x469 frame is centred on screen, with its top-left corner at half of the screen
      // size minus the frame size on each axis.
      setLocation((dim.width-windowRect.width)/2,(dim.height-windowRect.height)/2);
    }
    if (runningPanel == null) {
      runningPanel = new JPanel();
      runningPanel.setLayout(null);
      runningPanel.setBackground(Color.white);
      tabs.addTab("Em execução",runningPanel);
    }
    if (firedPanel == null) {
      firedPanel = new JPanel();
      firedPanel.setLayout(null);
      firedPanel.setBackground(Color.white);
      tabs.addTab("Disparados",firedPanel);
    }
    if (searchPanel == null) {
      searchPanel = new JPanel();
      searchPanel.setLayout(null);
      searchPanel.setBackground(Color.white);
      tabs.addTab("Localização de ativos",searchPanel);
    }
    width = getContentPane().getWidth();
    height = getContentPane().getHeight();
    // Before the frame has been laid out the content pane reports zero size. These fallbacks let
    // the first layout pass place components sensibly.
    if (width == 0) {
      width = 850;
    }
    if (height == 0) {
      height = 449;
    }
    if (runningTable == null) {
      runningTable = UiUtils.createTable(10,runningColumns,runningColumnWidths);
      runningTable.setGridColor(new Color(192,192,192));
      runningTable.addMouseListener(this);
      runningScroll = UiUtils.wrapScroll(runningTable);
      runningPanel.add(runningScroll);
    }
    if (firedTable == null) {
      firedTable = UiUtils.createTable(11,firedColumns,firedColumnWidths);
      firedTable.setGridColor(new Color(192,192,192));
      firedTable.addMouseListener(this);
      firedScroll = UiUtils.wrapScroll(firedTable);
      firedPanel.add(firedScroll);
    }
    if (searchTable == null) {
      searchTable = UiUtils.createTable(12,searchColumns,searchColumnWidths);
      searchTable.setGridColor(new Color(192,192,192));
      searchTable.addMouseListener(this);
      searchScroll = UiUtils.wrapScroll(searchTable);
      searchPanel.add(searchScroll);
    }
    if (closeButton == null) {
      // Botão Fechar
      closeButton = new JButton("Fechar");
      closeButton.addActionListener(this);
      closeButton.setSize(75,24);
      closeButton.setPreferredSize(closeButton.getSize());
      closeButton.setFont(UiUtils.getFont());
      // Botão Opções
      optionsButton = new JButton("Opções");
      optionsButton.addActionListener(this);
      optionsButton.setSize(75,24);
      optionsButton.setPreferredSize(optionsButton.getSize());
      optionsButton.setFont(UiUtils.getFont());
      optionsButton.setToolTipText("Opções de disparo de alarmes");
      // Botão Setups
      setupsButton = new JButton("Setups");
      setupsButton.addActionListener(this);
      setupsButton.setSize(75,24);
      setupsButton.setPreferredSize(setupsButton.getSize());
      setupsButton.setFont(UiUtils.getFont());
      setupsButton.setToolTipText("Configuração de setups");
      // Botão Inserir
      insertButton = new JButton("Inserir");
      insertButton.addActionListener(this);
      insertButton.setSize(75,24);
      insertButton.setPreferredSize(insertButton.getSize());
      insertButton.setFont(UiUtils.getFont());
      insertButton.setToolTipText("Inserir novo alarme");
      // Botão Copiar
      copyButton = new JButton("Copiar");
      copyButton.addActionListener(this);
      copyButton.setSize(75,24);
      copyButton.setPreferredSize(copyButton.getSize());
      copyButton.setFont(UiUtils.getFont());
      copyButton.setToolTipText("Copiar alarme selecionado");
      // Botão Editar
      editButton = new JButton("Alterar");
      editButton.addActionListener(this);
      editButton.setSize(75,24);
      editButton.setPreferredSize(editButton.getSize());
      editButton.setFont(UiUtils.getFont());
      editButton.setToolTipText("Alterar alarme selecionado");
      // Botão Remover
      removeButton = new JButton("Remover");
      removeButton.addActionListener(this);
      removeButton.setSize(82,24);
      removeButton.setPreferredSize(removeButton.getSize());
      removeButton.setFont(UiUtils.getFont());
      removeButton.setToolTipText("Remover alarme selecionado");
      // Label Total
      totalLabel = new JLabel();
      add(removeButton);
      add(editButton);
      add(copyButton);
      add(insertButton);
      add(setupsButton);
      add(optionsButton);
      add(closeButton);
      add(totalLabel);
    }
    // Buttons are anchored to the right and bottom edges. With a width of 850, close sits at x=762
    // and each button to its left is 85 pixels further over (options 677, setups 592, insert 507,
    // copy 422), then edit at 338 and the wider remove button at 246.
    tabs.setBounds(14,14,width-26,height-60);
    totalLabel.setBounds(14,height-30,100,14);
    closeButton.setBounds(width-88,height-35,75,24);
    optionsButton.setBounds(width-173,height-35,75,24);
    setupsButton.setBounds(width-258,height-35,75,24);
    insertButton.setBounds(width-343,height-35,75,24);
    copyButton.setBounds(width-428,height-35,75,24);
    editButton.setBounds(width-512,height-35,75,24);
    removeButton.setBounds(width-604,height-35,82,24);
    // All three scroll panes share the same bounds, inset inside the tab area, so each tab's table
    // fills its own panel.
    runningScroll.setBounds(8,6,tabs.getWidth()-22,tabs.getHeight()-41);
    firedScroll.setBounds(8,6,tabs.getWidth()-22,tabs.getHeight()-41);
    searchScroll.setBounds(8,6,tabs.getWidth()-22,tabs.getHeight()-41);
    // The timer is created only on the first init call. The null check keeps later resize-driven
    // calls from starting extra timers.
    if (timer == null) {
      UiUtils.applyFonts(this);
      timer = new Timer(1000,this);
      // With zero initial delay, the first refresh runs right away. It sees firstUpdate set, fills
      // both tables and shows the window.
      timer.setInitialDelay(0); // Start Timer without waiting
      timer.start(); // Start Timer
    }
  }

  // Processa eventos dos botões, da tecla ESC e do timer
  public final void actionPerformed(ActionEvent event) {
    // This one method handles every action. Several buttons do different things depending on the
    // label stateChanged gave them for the selected tab, so each branch checks the source and
    // often the text as well.
    if (event.getSource().equals(closeButton) || event.getSource().equals(getRootPane())) {
      setVisible(false);
    } else
    if (event.getSource().equals(optionsButton)) {
      // The options button reads "Opções" on the first two tabs and something else on the search
      // tab, where it opens the asset search instead. The confirmed flag is read right after
      // setVisible returns, so each dialog must block until it closes.
      if (optionsButton.getText().equals("Opções")) {
        if (settingsDialog == null) {
          settingsDialog = new AlarmOptionsDialog(this,DataStore.getConfig().copy());
        } else {
          // Each dialog is created once and reloaded with fresh data on later uses, rather than
          // built again.
          settingsDialog.loadConfig(DataStore.getConfig().copy());
        }
        settingsDialog.setVisible(true);
        requestFocus();
        if (settingsDialog.confirmed) {
          DataStore.setConfig(settingsDialog.config);
          controller.alarmsChanged();
          updateTables();
        }
      } else {
        if (searchDialog == null) {
          searchDialog = new FindAssetsDialog(this,alarms,assets,controller.searchOptions);
        } else {
          searchDialog.loadData(alarms,assets,controller.searchOptions);
        }
        searchDialog.setVisible(true);
        requestFocus();
        if (searchDialog.confirmed) {
          // The search is not run here. The controller gets the chosen spec and target plus a
          // request flag. Results arrive later, when DataStore.consumeRulesChanged() reports a
          // change to refresh, which then calls updateSearchTable to clear chartPending and
          // restore the cursor.
          controller.searchSpec = searchDialog.selectedAlarm;
          controller.searchTarget = searchDialog.selectedPortfolio;
          controller.searchRequested = true;
          chartPending = true;
          setCursor(waitCursor);
        }
      }
    } else
    if (event.getSource().equals(setupsButton)) { // Configurar setups
      if (setupsDialog == null) {
        setupsDialog = new SetupManagerDialog(this);
      } else {
        setupsDialog.setup();
      }
      setupsDialog.setVisible(true);
      requestFocus();
      // The controller is notified and the tables are rebuilt only when the setup dialog reports a
      // change.
      if (setupsDialog.modified) {
        controller.alarmsChanged();
        updateTables();
      }
    } else
    if (event.getSource().equals(insertButton)) { // Inserir
      if (insertButton.getText().equals("Inserir")) { // Inserir novo alarme
        if (alarmEditDialog == null) {
          alarmEditDialog = new AlarmEditDialog(this,null,alarms,controller.editorContext,controller.acceptsRegularAssets(),controller.acceptsType5Assets());
        } else {
          alarmEditDialog.loadAlarm(null,alarms,controller.editorContext,controller.acceptsRegularAssets(),controller.acceptsType5Assets());
        }
        alarmEditDialog.setVisible(true);
        requestFocus();
        if (alarmEditDialog.confirmed) {
          setCursor(waitCursor);
          // With no portfolio selected, the edited alarm is added once under a fresh ID. With a
          // portfolio, the alarm is copied once for each member asset of that group.
          if (alarmEditDialog.portfolio == null) {
            ChartSpec alarm = alarmEditDialog.alarm;
            alarm.kind = DataStore.getNewId();
            alarms.add(alarm);
            pendingIds.add(alarm.kind);
          } else {
            String key;
            // The group key is the asset code when the selection is an Asset, otherwise the
            // selection's string form.
            if (alarmEditDialog.portfolio instanceof Asset) {
              key = ((Asset)alarmEditDialog.portfolio).code;
            } else {
              key = alarmEditDialog.portfolio.toString();
            }
            ArrayList itemList = AssetCatalog.getGroup(key);
            if ((itemList != null) && (itemList.size() > 0)) {
              // The loop also stops as soon as the alarm list reaches DataStore.getMaxEntries(),
              // so a large group can be cut short without any message.
              for (int i=0; (i < itemList.size()) && (alarms.size() < DataStore.getMaxEntries()); i++) {
                Asset asset = AssetCatalog.getItem((String)itemList.get(i));
                if (asset != null) {
                  // Ativos do tipo 5 e demais ativos são filtrados separadamente
                  boolean match = controller.acceptsRegularAssets() || (asset.kind == 5);
                  match = match && (controller.acceptsType5Assets() || (asset.kind != 5));
                  if (match) {
                    boolean duplicate = false; // Verdadeiro se alarme já existe
                    ChartSpec alarm = alarmEditDialog.alarm.copy();
                    alarm.setName(asset.code);
                    // The duplicate check runs against the whole list, including copies added
                    // earlier in this same loop. Repeated codes in a group therefore yield one
                    // alarm each.
                    for (int k=0; (k < alarms.size()) && !duplicate; k++) {
                      if (alarm.equals(alarms.get(k))) {
                        duplicate = true;
                      }
                    }
                    if (!duplicate) {
                      alarm.kind = DataStore.getNewId();
                      alarms.add(alarm);
                      pendingIds.add(alarm.kind);
                    }
                  }
                }
              }
            }
          }
          markPendingAndUpdate();
          setCursor(defaultCursor);
        }
      } else
      if (insertButton.getText().equals("Visualizar gráfico")) { // Visualiza gráfico
        // This branch runs on the search tab, where the insert button is labelled "Visualizar
        // gráfico".
        int rowIndex = searchTable.getSelectedRow(); // Linha selecionada
        if (rowIndex < 0) {
          UiUtils.showWarning(this,"É necessário selecionar um ativo.");
          searchTable.requestFocus();
          return;
        }
        // The selected view row is mapped to a model row, because sorting reorders the view. Model
        // rows were added in searchResults order, so the model index selects the matching quote.
        rowIndex = searchTable.convertRowIndexToModel(rowIndex);
        try {
          // The search dialog's chosen alarm is used as a template with the row's symbol set as
          // its name, so the dialog must have been opened at least once before this runs.
          ChartSpec alarm = searchDialog.selectedAlarm.copy();
          alarm.setName(((StockQuote)searchResults.get(rowIndex)).symbol);
          SeriesConfig cfg = DataStore.buildDisplayData(alarm,DataStore.isVisible(alarm));
          if (cfg != null) {
            controller.openChart(cfg,null,null,null);
          }
        } catch (Exception e) {
          UiUtils.showWarning(this,"Falha ao abrir gráfico.");
        }
      } else
      if (insertButton.getText().equals("Remover")) { // Remover alarme disparado
        // This branch runs on the fired tab, where the insert button is labelled "Remover".
        int rowIndex = firedTable.getSelectedRow(); // Linha selecionada
        if (rowIndex < 0) {
          UiUtils.showWarning(this,"É necessário selecionar um alarme.");
          firedTable.requestFocus();
          return;
        }
        rowIndex = firedTable.convertRowIndexToModel(rowIndex);
        Object options[] = new Object[] {"Não","Sim","Tudo"};
        // The custom options give return values 0 for "Não", 1 for "Sim" and 2 for "Tudo", and -1
        // if the dialog is closed. The test choice > 0 therefore covers only Sim and Tudo.
        int choice = JOptionPane.showOptionDialog(this,"Confirma a remoção do alarme selecionado ?","Atenção",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
        requestFocus();
        if (choice > 0) {
          if (choice == 1) {
            controller.removeFiredAlarm = true; // Sinaliza remoção de alarme disparado
            controller.firedAlarmIndex = rowIndex; // Alarme a remover
            // The model index doubles as the schedule index, because the fired table was filled in
            // DataStore.getSchedules() order. The controller gets the same index through
            // firedAlarmIndex.
            DataStore.removeSchedule(rowIndex);
          } else {
            controller.clearFiredAlarms = true; // Sinaliza remoção de todos alarmes disparados
            DataStore.clearSchedules(); // Remover todos os alarmes disparados
          }
          updateTables();
        }
      }
    } else
    if (event.getSource().equals(copyButton) && copyButton.getText().equals("Visualizar gráfico")) { // Visualiza gráfico
      int rowIndex = firedTable.getSelectedRow(); // Linha selecionada
      if (rowIndex < 0) {
        UiUtils.showWarning(this,"É necessário selecionar um alarme.");
        firedTable.requestFocus();
        return;
      }
      rowIndex = firedTable.convertRowIndexToModel(rowIndex);
      try {
        // The row's spec is passed to openChart together with the display data, unlike the search
        // chart, which passes null for it.
        ChartSpec alarm = ((ChartSpec)firedAlarms.get(rowIndex)).copy();
        SeriesConfig cfg = DataStore.buildDisplayData(alarm,DataStore.isVisible(alarm));
        if (cfg != null) {
          controller.openChart(cfg,alarm,null,null);
        }
      } catch (Exception e) {
        UiUtils.showWarning(this,"Falha ao abrir gráfico.");
      }
    } else
    if (event.getSource().equals(copyButton) && copyButton.getText().equals("Salvar portfólio")) { // Salvar como portfólio
      PortfolioSaveDialog dialog = new PortfolioSaveDialog(this);
      dialog.setVisible(true);
      if (dialog.confirmed) {
        try {
          String name = dialog.name;
          ArrayList symbolList = new ArrayList();
          // A quantity of zero or less, or of 200 or more, becomes 200. For example, 50 stays 50,
          // 0 becomes 200 and 250 becomes 200. Codes are read from the first rows in the table's
          // current sorted view, then sorted alphabetically before saving.
          int count = (dialog.quantity <= 0) || (dialog.quantity >= 200) ? 200 : dialog.quantity;
          for (int i=0; (searchTable != null) && (i < Math.min(count,searchTable.getRowCount())); i++) {
            symbolList.add(searchTable.getValueAt(i,0).toString().trim()); // Código do ativo
          }
          Collections.sort(symbolList);
          controller.savePortfolio(name,symbolList);
          UiUtils.showWarning(this,"Portfólio salvo com sucesso.");
        } catch (Exception e) {
          UiUtils.showWarning(this,"Falha ao salvar portfólio.");
        }
      }
    } else
    if (event.getSource().equals(editButton) && editButton.getText().equals("Exportar") && (tabs.getSelectedIndex() == 1)) {
      boolean success = false;
      if (exportChooser == null) {
        exportChooser = new ConfirmOverwriteFileChooser(this);
        FileNameExtensionFilter filterCSV = new FileNameExtensionFilter("Arquivo CSV (*.csv)","csv");
        FileNameExtensionFilter filterTXT = new FileNameExtensionFilter("Arquivo Texto (*.txt)","txt");
        exportChooser.setMultiSelectionEnabled(false);
        exportChooser.setDialogTitle("Exportar para arquivo");
        exportChooser.addChoosableFileFilter(filterCSV);
        exportChooser.addChoosableFileFilter(filterTXT);
        exportChooser.setFileFilter(filterCSV);
      }
      exportChooser.setSelectedFile(new File("Alarmes_disparados.csv"));
      if (exportChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        try {
          // The output uses semicolon-separated columns, CRLF line ends and trimmed cell text,
          // with null cells left empty. Rows follow the table's current sorted view, and
          // getBytes() encodes them with the platform default charset.
          StringBuffer buffer = new StringBuffer(10240);
          buffer.append("Data de disparo;Data de criação;Ativo;Preço;%;Setup ou Regras\r\n");
          for (int i=0; i < firedTable.getRowCount(); i++) {
            for (int j=0; j < 6; j++) {
              Object value = firedTable.getValueAt(i,j);
              if (j > 0) {
                buffer.append(";");
              }
              if (value != null) {
                buffer.append(value.toString().trim());
              }
            }
            buffer.append("\r\n");
          }
          FileOutputStream stream = new FileOutputStream(exportChooser.getSelectedFile());
          try {
            stream.write(buffer.toString().getBytes());
          } finally {
            stream.close();
          }
          success = true;
        } catch (Exception e) {
        } finally {
          if (success) {
            UiUtils.showWarning(this,"Histórico de alarmes disparados exportado com sucesso.");
          } else {
            UiUtils.showWarning(this,"Falha ao exportar histórico de alarmes disparados para arquivo.");
          }
        }
      }
    } else
    if (event.getSource().equals(editButton) && editButton.getText().equals("Exportar") && (tabs.getSelectedIndex() == 2)) {
      boolean success = false;
      if (exportChooser == null) {
        exportChooser = new ConfirmOverwriteFileChooserCopy(this);
        FileNameExtensionFilter filterCSV = new FileNameExtensionFilter("Arquivo CSV (*.csv)","csv");
        FileNameExtensionFilter filterTXT = new FileNameExtensionFilter("Arquivo Texto (*.txt)","txt");
        exportChooser.setMultiSelectionEnabled(false);
        exportChooser.setDialogTitle("Exportar para arquivo");
        exportChooser.addChoosableFileFilter(filterCSV);
        exportChooser.addChoosableFileFilter(filterTXT);
        exportChooser.setFileFilter(filterCSV);
      }
      exportChooser.setSelectedFile(new File("Ativos_localizados.csv"));
      if (exportChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        try {
          StringBuffer buffer = new StringBuffer(10240);
          // The header lists the eight search columns in the same order the loop below reads them.
          buffer.append("Ativo;%;Preço;Abertura;Máximo;Mínimo;Volume;Última cotação\r\n");
          for (int i=0; i < searchTable.getRowCount(); i++) {
            for (int j=0; j < 8; j++) {
              Object value = searchTable.getValueAt(i,j);
              if (j > 0) {
                buffer.append(";");
              }
              if (value != null) {
                buffer.append(value.toString().trim());
              }
            }
            buffer.append("\r\n");
          }
          FileOutputStream stream = new FileOutputStream(exportChooser.getSelectedFile());
          try {
            stream.write(buffer.toString().getBytes());
          } finally {
            stream.close();
          }
          success = true;
        } catch (Exception e) {
        } finally {
          if (success) {
            UiUtils.showWarning(this,"Resultado exportado com sucesso.");
          } else {
            UiUtils.showWarning(this,"Falha ao exportar resultado para arquivo.");
          }
        }
      }
    } else
    if (event.getSource().equals(editButton) || event.getSource().equals(copyButton)) { // Editar ou copiar
      int rowIndex = runningTable.getSelectedRow(); // Linha selecionada
      if (rowIndex < 0) {
        UiUtils.showWarning(this,"É necessário selecionar um alarme.");
        runningTable.requestFocus();
        return;
      }
      rowIndex = runningTable.convertRowIndexToModel(rowIndex);
      ChartSpec alarm = ((ChartSpec)alarms.get(rowIndex)).copy();
      if (event.getSource().equals(copyButton)) {
        // Alarms for which isSimple() returns true are refused for copying. A copy that is allowed
        // has its name cleared so the dialog starts without an asset.
        if (alarm.isSimple()) { // É alarme de rompimento ?
          UiUtils.showWarning(this,"Não é possível copiar um alarme de rompimento.");
          runningTable.requestFocus();
          return;
        }
        alarm.setName("");
      }
      if (alarmEditDialog == null) {
        alarmEditDialog = new AlarmEditDialog(this,alarm,alarms,controller.editorContext,controller.acceptsRegularAssets(),controller.acceptsType5Assets());
      } else {
        alarmEditDialog.loadAlarm(alarm,alarms,controller.editorContext,controller.acceptsRegularAssets(),controller.acceptsType5Assets());
      }
      alarmEditDialog.setVisible(true);
      requestFocus();
      if (alarmEditDialog.confirmed) {
        if (event.getSource().equals(copyButton)) {
          // A copy gets a new ID from DataStore and is appended to the list. An edit replaces the
          // entry at its model index, and its pending mark uses the original alarm's kind.
          alarm = alarmEditDialog.alarm;
          alarm.kind = DataStore.getNewId();
          alarms.add(alarm);
          pendingIds.add(alarm.kind);
        } else {
          alarms.set(rowIndex,alarmEditDialog.alarm);
          pendingIds.add(alarm.kind);
        }
        markPendingAndUpdate();
      }
    } else if (event.getSource().equals(removeButton)) { // Remover alarme
      int rowIndex = runningTable.getSelectedRow(); // Linha selecionada
      if (rowIndex < 0) {
        UiUtils.showWarning(this,"É necessário selecionar um alarme.");
        runningTable.requestFocus();
        return;
      }
      rowIndex = runningTable.convertRowIndexToModel(rowIndex);
      Object options[] = new Object[] {"Não","Sim","Tudo"};
      int choice = JOptionPane.showOptionDialog(this,"Confirma a remoção do alarme selecionado ?","Atenção",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
      requestFocus();
      if (choice > 0) {
        if (choice == 1) {
          // Setting alarmsChanged makes the next updateTables pass rebuild the running table from
          // DataStore even within the 60-second window. The controller is notified after the table
          // has been rebuilt.
          alarms.remove(rowIndex); // Remover alarme
        } else {
          alarms.clear(); // Remover todos alarmes
        }
        alarmsChanged = true;
        updateTables();
        controller.alarmsChanged();
      }
    } else if (event.getSource().equals(timer)) { // Atualizar tabelas
      refresh();
    }
  }

  /**
   * alarmsChanged forces the running table to be rebuilt. pendingFlag lets rows in pendingIds show
   * as pending, and refresh clears it once the controller stops processing alarms.
   */
  private void markPendingAndUpdate() {
    alarmsChanged = true;
    pendingFlag = true;
    controller.alarmsChanged();
    updateTables();
  }

  // Processa evento de alteração no painel de abas
  public final void stateChanged(ChangeEvent event) {
    if (event.getSource().equals(tabs)) {
      // Sizes here come from the root pane, while init measures the content pane, so the two can
      // place buttons slightly differently.
      width = getRootPane().getWidth();
      height = getRootPane().getHeight();
      if ((removeButton != null) && (insertButton != null)) {
        int count = 0; // Contador
        if (tabs.getSelectedIndex() == 0) {
          copyButton.setVisible(true);
          removeButton.setVisible(true);
          editButton.setVisible(true);
          insertButton.setVisible(true);
          optionsButton.setVisible(true);
          copyButton.setText("Copiar");
          optionsButton.setText("Opções");
          insertButton.setText("Inserir");
          editButton.setText("Alterar");
          insertButton.setBounds(width-343,height-35,75,24);
          copyButton.setBounds(width-428,height-35,75,24);
          editButton.setBounds(width-512,height-35,75,24);
          insertButton.setToolTipText("Inserir novo alarme");
          copyButton.setToolTipText("Copiar alarme selecionado");
          optionsButton.setToolTipText("Opções de disparo de alarmes");
          editButton.setToolTipText("Alterar alarme selecionado");
          if (alarms != null) {
            count = alarms.size(); // Quantidade de alarmes
          }
          // On the running tab, insert and copy are disabled once the alarm count reaches
          // DataStore.getMaxEntries(), the same limit the portfolio insert loop respects.
          insertButton.setEnabled(count < DataStore.getMaxEntries());
          copyButton.setEnabled(count < DataStore.getMaxEntries());
        } else
        if (tabs.getSelectedIndex() == 1) {
          removeButton.setVisible(false);
          insertButton.setVisible(true);
          optionsButton.setVisible(true);
          // On the fired tab the chart, export and remove buttons are hidden while there are no
          // fired alarms. Widening the copy button to 120 shifts the export button left to
          // width-558.
          editButton.setVisible((firedAlarms != null) && (firedAlarms.size() > 0));
          copyButton.setVisible((firedAlarms != null) && (firedAlarms.size() > 0));
          insertButton.setVisible((firedAlarms != null) && (firedAlarms.size() > 0));
          optionsButton.setText("Opções");
          insertButton.setText("Remover");
          copyButton.setText("Visualizar gráfico");
          editButton.setText("Exportar");
          insertButton.setBounds(width-343,height-35,75,24);
          copyButton.setBounds(width-473,height-35,120,24);
          editButton.setBounds(width-558,height-35,75,24);
          copyButton.setToolTipText(null);
          optionsButton.setToolTipText("Opções de disparo de alarmes");
          insertButton.setToolTipText("Remover alarme disparado");
          editButton.setToolTipText("Exportar histórico para arquivo");
          if (firedAlarms != null) {
            count = firedAlarms.size(); // Quantidade de alarmes
          }
          insertButton.setEnabled(true);
          copyButton.setEnabled(true);
        } else
        if (tabs.getSelectedIndex() == 2) {
          removeButton.setVisible(false);
          optionsButton.setVisible(true);
          // On the search tab the same three buttons are hidden until results exist. The options
          // button becomes "Localizar", which actionPerformed routes to the search dialog.
          editButton.setVisible((searchResults != null) && (searchResults.size() > 0));
          copyButton.setVisible((searchResults != null) && (searchResults.size() > 0));
          insertButton.setVisible((searchResults != null) && (searchResults.size() > 0));
          optionsButton.setText("Localizar");
          copyButton.setText("Salvar portfólio");
          insertButton.setText("Visualizar gráfico");
          editButton.setText("Exportar");
          insertButton.setBounds(width-388,height-35,120,24);
          copyButton.setBounds(width-518,height-35,120,24);
          editButton.setBounds(width-603,height-35,75,24);
          copyButton.setToolTipText(null);
          insertButton.setToolTipText(null);
          optionsButton.setToolTipText("Localizar ativos");
          editButton.setToolTipText("Exportar resultado para arquivo");
          if (searchResults != null) {
            count = searchResults.size(); // Quantidade de ativos
          }
          insertButton.setEnabled(true);
          copyButton.setEnabled(true);
        }
        if (count > 0) {
          // The total is formatted with locale grouping, so a count of 1234 shows as "Total:
          // 1,234" in a comma-grouping locale. A count of zero shows no text.
          totalLabel.setText(String.format("Total: %,d",count));
        } else {
          totalLabel.setText(""); // Texto vazio
        }
      }
    }
  }

  // Retorna verdadeiro se tem alarmes pendentes
  final boolean hasPending() {
    // Lets other code see whether alarms edited here still await processing. clearPending below
    // resets both the flag and the tracked IDs.
    return pendingFlag;
  }

  // Limpa flag de alarmes pendentes
  final void clearPending() {
    pendingFlag = false;
    pendingIds.clear();
  }

  // Força atualização nas tabelas da janela de alarmes
  static void forceRefresh() {
    // The next refresh sees forceUpdate and rebuilds both tables. The zeroed timestamp also passes
    // the 60-second test on its own.
    forceUpdate = true;
    lastUpdateMillis = 0;
  }

  // Atualização periódica das tabelas
  final void refresh() {
    // The timer ticks every second. This guard makes a tick that arrives while a refresh is still
    // running return at once instead of nesting.
    if (refreshing) {
      return; // Sai do método
    }
    try {
      refreshing = true;
      // The table rebuild runs when any of five conditions holds: MarginSchedule.isValid(),
      // DataStore.consumeLoaded(), the force flag, the first update or pending alarms. Because of
      // short-circuit evaluation, consumeLoaded is not called when MarginSchedule.isValid() is
      // true.
      if (MarginSchedule.isValid() || DataStore.consumeLoaded() || forceUpdate || firstUpdate || pendingFlag) {
        updateTables();
      }
      if (DataStore.consumeRulesChanged()) {
        updateSearchTable();
      }
      stateChanged(new ChangeEvent(tabs));
      // When the controller finishes processing, the pending marks are dropped and a forced
      // rebuild replaces "Pendente" with each alarm's enabled state.
      if (pendingFlag && !controller.processingAlarms) {
        pendingFlag = false;
        pendingIds.clear();
        forceUpdate = true;
        updateTables();
      }
    } catch (Exception e) {
    } finally {
      refreshing = false;
    }
  }

  // Atualiza as tabelas de alarmes em execução e disparados
  private synchronized void updateTables() {
    if (updating) {
      return; // Sai do método
    }
    try {
      updating = true;
      boolean refreshLabel = false;
      // The running table is rebuilt only on the first update, after local changes, on a forced
      // refresh or when the last rebuild is over 60 seconds old. Pending-state changes therefore
      // rely on the force flag to appear at once.
      if (firstUpdate || alarmsChanged || forceUpdate || ((System.currentTimeMillis()-lastUpdateMillis) > 60000)) {
        int rowIndex = runningTable.getSelectedRow(); // Linha selecionada
        alarms = DataStore.getEntries(); // Lista de alarmes
        if (runningTable.getRowSorter() != null) {
          // The current sort key is saved and the sorter is removed before rows are cleared and
          // refilled, so rows go in in model order. The saved key is applied once at the end, and
          // a sorter with no key makes get(0) throw into the catch below.
          alarmSortKey = runningTable.getRowSorter().getSortKeys().get(0);
          runningTable.setRowSorter(null);
        }
        DefaultTableModel model = (DefaultTableModel) runningTable.getModel();
        model.setNumRows(0);
        if ((alarms != null) && (alarms.size() > 0)) {
          for (int i=0; i < alarms.size(); i++) {
            Vector data = new Vector();
            ChartSpec alarm = (ChartSpec) alarms.get(i);
            data.add(UiUtils.formatDate(alarm.date,false)); // Data de criação
            data.add(" "+alarm.name); // Ativo
            // Price and percent come from HistoryCache by asset name. An alarm whose asset is not
            // cached shows blank cells instead.
            StockQuote stock = HistoryCache.getInstrument(alarm.name);
            if (stock != null) {
              data.add(String.format("%,.2f ",stock.finalCapital)); // Preço
              data.add(String.format("%,.2f ",stock.getReturnPercent())); // Percentual
            } else {
              data.add(" "); // Preço
              data.add(" "); // Percentual
            }
            data.add(" "+IndicatorLabel.resolveName(alarm));
            // "Pendente" appears only when three conditions all hold: the local pending flag is
            // up, the controller is processing alarms, and this alarm's kind was marked here.
            // Otherwise the row shows the alarm's enabled state.
            if (pendingFlag && controller.processingAlarms && pendingIds.contains(alarm.kind)) {
              data.add(" Pendente");
            } else {
              if (alarm.enabled) {
                data.add(" Ativado"); // Ativado
              } else {
                data.add(" Desativado"); // Desativado
              }
            }
            model.addRow(data);
          }
        }
        UiUtils.applySort(runningTable,alarmSortKey);
        // The selection is restored by view position after the rebuild, not by alarm, and only if
        // that row still exists.
        if ((rowIndex >= 0) && (rowIndex < model.getRowCount())) {
          runningTable.setRowSelectionInterval(rowIndex,rowIndex);
        }
        lastUpdateMillis = System.currentTimeMillis();
        alarmsChanged = false;
        refreshLabel = true;
      }
      // The fired table is rebuilt only on the first update, on a forced refresh or when
      // DataStore.consumeSchedulesChanged() reports a change. It is not tied to the running
      // table's 60-second age check.
      if (firstUpdate || forceUpdate || DataStore.consumeSchedulesChanged()) {
        firedAlarms = DataStore.getSchedules();
        int rowIndex = firedTable.getSelectedRow(); // Linha selecionada
        if (firedTable.getRowSorter() != null) {
          firedSortKey = firedTable.getRowSorter().getSortKeys().get(0);
          firedTable.setRowSorter(null);
        }
        DefaultTableModel model = (DefaultTableModel) firedTable.getModel();
        model.setNumRows(0);
        if ((firedAlarms != null) && (firedAlarms.size() > 0)) {
          for (int i=0; i < firedAlarms.size(); i++) {
            Vector data = new Vector();
            ChartSpec alarm = (ChartSpec) firedAlarms.get(i);
            data.add(UiUtils.formatDate(alarm.endDate,true)); // Data de disparo
            data.add(UiUtils.formatDate(alarm.date,false)); // Data de criação
            data.add(" "+alarm.name); // Ativo
            data.add(String.format("%,.2f ",alarm.weight)); // Preço
            float ratio = alarm.ratio;
            // Values within ±0.005 are shown as zero, so -0.004 displays as 0.00 instead of -0.00.
            if (Math.abs(ratio) <= 0.005f) {
              ratio = 0.0f;
            }
            data.add(String.format("%,.2f ",ratio)); // Percentual
            data.add(" "+IndicatorLabel.resolveName(alarm));
            model.addRow(data);
          }
        }
        UiUtils.applySort(firedTable,firedSortKey);
        if ((rowIndex >= 0) && (rowIndex < model.getRowCount())) {
          firedTable.setRowSelectionInterval(rowIndex,rowIndex);
        }
        refreshLabel = true;
      }
      // The buttons and total label are re-synced only when at least one table was rebuilt, so
      // counts and visibility match the new rows.
      if (refreshLabel) {
        stateChanged(new ChangeEvent(tabs));
      }
    } catch (Exception e) {
    } finally {
      // These run even when a rebuild threw. The force flag is always consumed, and the first call
      // always shows the window and clears the busy state that init set.
      forceUpdate = false;
      updating = false;
      if (firstUpdate) {
        setVisible(true);
        repaint();
        controller.setBusy(false);
        firstUpdate = false;
      }
    }
  }

  // Atualiza conteúdo da tabela de localização
  private synchronized void updateSearchTable() {
    if (searchUpdating) {
      return; // Sai do método
    }
    try {
      searchUpdating = true;
      // Search rows come from DataStore.getRules(), and the sort key and selection are saved and
      // restored the same way as for the other two tables.
      searchResults = DataStore.getRules();
      int rowIndex = searchTable.getSelectedRow(); // Linha selecionada
      if (searchTable.getRowSorter() != null) {
        searchSortKey = searchTable.getRowSorter().getSortKeys().get(0);
        searchTable.setRowSorter(null);
      }
      DefaultTableModel model = (DefaultTableModel) searchTable.getModel();
      model.setNumRows(0);
      if ((searchResults != null) && (searchResults.size() > 0)) {
        for (int i=0; i < searchResults.size(); i++) {
          Vector data = new Vector();
          StockQuote stock = (StockQuote) searchResults.get(i);
          data.add(" "+stock.symbol); // Código
          data.add(String.format("%,.2f ",stock.getReturnPercent())); // Percentual
          data.add(String.format("%,.2f ",stock.finalCapital)); // Preço
          data.add(String.format("%,.2f ",stock.initialCapital)); // Preço de abertura
          data.add(String.format("%,.2f ",stock.open)); // Preço máximo
          data.add(String.format("%,.2f ",stock.close)); // Preço mínimo
          data.add(String.format("%,.0f ",stock.maxDrawdown)); // Volume
          // Each result must also be a StockQuote. Otherwise the cast throws, the exception is
          // swallowed, and the table keeps only the rows added so far.
          data.add(UiUtils.formatDate(stock.tradeDate,true)); // Última cotação
          model.addRow(data);
        }
      }
      UiUtils.applySort(searchTable,searchSortKey);
      if ((rowIndex >= 0) && (rowIndex < model.getRowCount())) {
        searchTable.setRowSelectionInterval(rowIndex,rowIndex);
      }
      stateChanged(new ChangeEvent(tabs));
      // Only the first rebuild after a search request restores the cursor. When that request
      // produced no results, a separate thread is started with this window as both of its
      // arguments.
      if (chartPending) {
        chartPending = false;
        setCursor(defaultCursor);
        if ((searchResults == null) || (searchResults.size() == 0)) {
          NoAssetAlertThread thread = new NoAssetAlertThread(this,this);
          thread.start();
        }
      }
    } catch (Exception e) {
    } finally {
      searchUpdating = false;
    }
  }
  
  // Processa eventos de mouse
  public final void mouseClicked(MouseEvent event) {
    // Double-clicks reuse actionPerformed with synthetic events. The clicked table is always on
    // the visible tab, so the button's current label picks edit on the running tab and the chart
    // view on the fired and search tabs.
    if (event.getClickCount() == 2) {
      if (event.getSource().equals(runningTable)) { // Editar alarme
        actionPerformed(new ActionEvent(editButton,0,""));
      } else
      if (event.getSource().equals(firedTable)) { // Visualizar gráfico
        actionPerformed(new ActionEvent(copyButton,0,""));
      } else
      if (event.getSource().equals(searchTable)) { // Visualizar gráfico
        actionPerformed(new ActionEvent(insertButton,0,""));
      }
    }
  }

  public final void mouseExited(MouseEvent event) {}
  public final void mousePressed(MouseEvent event) {}
  public final void mouseEntered(MouseEvent event) {}
  public final void mouseReleased(MouseEvent event) {}

  // Processa eventos de redimensionamento na janela
  public final void componentResized(ComponentEvent event) {
    // Re-running init only recomputes bounds, because every creation step is guarded by a null
    // check.
    init(); // Reposiciona os componentes
  }

  public final void componentHidden(ComponentEvent event) {}
  public final void componentMoved(ComponentEvent event) {}
  public final void componentShown(ComponentEvent event) {}

  // Processa ativação
  public final void windowActivated(WindowEvent event) {
    // Only the first activation moves focus to the close button; later activations keep whatever
    // focus the user left.
    if (firstTime) {
      closeButton.requestFocus();
      firstTime = false;
    }
  }

  // Processa outras opções de windows listener
  public final void windowOpened(WindowEvent event) {}
  public final void windowClosed(WindowEvent event) {}
  public final void windowClosing(WindowEvent event) {}
  public final void windowIconified(WindowEvent event) {}
  public final void windowDeactivated(WindowEvent event) {}
  public final void windowDeiconified(WindowEvent event) {}
}
