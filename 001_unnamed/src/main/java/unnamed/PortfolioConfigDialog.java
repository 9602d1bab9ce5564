package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Diálogo de configuração e organização de portfólios.
 */
final class PortfolioConfigDialog extends AutoSizeDialog implements ActionListener, WindowListener {

    /** Cor de fundo base aplicada aos painéis do diálogo. */
    private Color backgroundColor = new Color(236, 236, 236);

    /** Fonte aplicada aos botões de seta. */
    private Font font = null;

    /** Botão para confirmar o diálogo. */
    private JButton okButton;

    /** Botão para cancelar o diálogo. */
    private JButton cancelButton;

    /** Botão para mover ativos selecionados para incluí-los no portfólio corrente. */
    private JButton addAssetButton;

    /** Botão para remover ativos selecionados da lista de participantes atual. */
    private JButton removeAssetButton;

    /** Botão para subir na ordem de exibição o ativo selecionado. */
    private JButton moveAssetUpButton;

    /** Botão para descer na ordem de exibição o ativo selecionado. */
    private JButton moveAssetDownButton;

    /** Botão para aplicar um filtro sobre a lista de ativos disponíveis. */
    private JButton filterAssetsButton;

    /** Botão para mover uma coluna da lista de disponíveis para a lista de selecionadas. */
    private JButton addColumnButton;

    /** Botão para remover uma coluna da lista de selecionadas e devolvê-la aos disponíveis. */
    private JButton removeColumnButton;

    /** Botão para mover a coluna selecionada uma posição acima na ordem visual. */
    private JButton moveColumnUpButton;

    /** Botão para mover a coluna selecionada uma posição abaixo na ordem visual. */
    private JButton moveColumnDownButton;

    /** Botão para criar um novo portfólio, opcionalmente a partir de um existente. */
    private JButton newPortfolioButton;

    /** Botão para remover o portfólio atualmente selecionado. */
    private JButton removePortfolioButton;

    /** Botão para renomear o portfólio atual. */
    private JButton renamePortfolioButton;

    /** Botão que abre opções específicas de exibição para o portfólio atual. */
    private JButton portfolioOptionsButton;

    /** Caixa de seleção que ativa a ordenação automática dos ativos selecionados. */
    private JCheckBox sortColumnsCheckBox;

    /** JComboBox com a relação de portfólios cadastrados e disponíveis no diálogo. */
    JComboBox portfolioComboBox;

    /** Seletor do tamanho do texto. */
    private JComboBox fontSizeComboBox;

    /** Seletor do esquema de cores. */
    private JComboBox colorSchemeComboBox;

    /** Lista com os ativos disponíveis que ainda não fazem parte do portfólio exibido. */
    private JList availableAssetsList;

    /** Lista contendo os ativos atualmente vinculados ao portfólio exibido. */
    private JList selectedAssetsList;

    /** Lista com as colunas disponíveis que não estão sendo exibidas. */
    private JList availableColumnsList;

    /** Lista com as colunas atualmente selecionadas e exibidas na grade principal. */
    private JList selectedColumnsList;

    /** Rótulo superior indicando quantos ativos estão listados como selecionados. */
    private JLabel selectedAssetsLabel;

    /** Rótulo superior indicando quantas colunas estão marcadas como visíveis. */
    private JLabel selectedColumnsLabel;

    /** Filtro estático reaproveitado entre instâncias para intermediar pesquisas por ativos. */
    private static EntryFilter assetFilter = null;

    /** Nome do portfólio originalmente informado na inicialização do editor. */
    private String portfolioName;

    /** Instância viva das configurações de tabela editadas durante o diálogo. */
    private TableLayout settings = null;

    /** Componente notificado quando o usuário confirma alterações no diálogo. */
    private ChangeListener changeListener = null;

    /** Mapa com os portfólios carregados; a chave define o nome e o valor a lista de ativos. */
    Hashtable portfolios = null;

    /** Indica se o portfólio selecionado é do sistema e, portanto, não pode ser editado. */
    private boolean headerSelected = true;

    /** Controla se a primeira ativação da janela já ocorreu, para dar foco ao botão OK. */
    private boolean firstTime = true;

    /** Opções de exibição de portfólio editadas durante a sessão. */
    private boolean[] flags;

    /** Vetor contendo o nome amigável de cada coluna conhecida pela grade de cotações. */
    private String[] columnNames = null;

    /** Constructor da classe PortfolioConfigDialog que cria um objeto AutoSizeDialog com base em seu parent.
     * @param parent janela parent do diálogo
     * @param settings configurações de cotações utilizadas pelo aplicativo
     * @param portfolios Hashtable com portfólios, do tipo (Portfólio, Lista de ativos)
     * @param portfolioName nome do portfólio atualmente selecionado
     * @param changeListener listener para notificar o parent quando o diálogo for confirmado
     */
    PortfolioConfigDialog(Window parent, TableLayout settings, Hashtable portfolios, String portfolioName, ChangeListener changeListener) {

        // The parent window must reach the base dialog first; Java requires this call before any
        // field assignment.
        super(parent);

        this.settings = settings;

        this.changeListener = changeListener;

        this.portfolioName = portfolioName;
        // The dialog always works on its own map, so edits made here never touch the caller's
        // lists. For example, removing a code from portfolio "A" here leaves the caller's list for
        // "A" as it was, even if the dialog is cancelled.
        this.portfolios = new Hashtable();

        // A null map leaves this.portfolios empty, so the combo ends up with no items and both
        // asset lists stay empty.
        if (portfolios != null) {
            // copia as listas de ativos de cada portfólio informado.

            Enumeration enumeration = portfolios.keys();

            while (enumeration.hasMoreElements()) {

                String indexName = (String)enumeration.nextElement();
                ArrayList sourceList = (ArrayList)portfolios.get(indexName);

                ArrayList cloneList = new ArrayList();

                // Every entry is cast to String, so the lists must hold asset codes; any other
                // element type throws ClassCastException here.
                for (int i = 0; i < sourceList.size(); i++) cloneList.add((String)sourceList.get(i));

                this.portfolios.put(indexName, cloneList);
            }
        }

        // The arrow buttons are given this font only after UiUtils.applyFonts runs at the end of
        // init, so it is the last font set on them.
        this.font = UiUtils.fontFor("Arial", false, 11f);

        // init reads settings, portfolios and font, so it has to run after all three are assigned
        // above.
        init();
    }

    /** Método utilizado para inicialização dos componentes do diálogo.
     */
    private void init() {

        // Being modal, the dialog blocks the caller's setVisible(true) until one of the handlers
        // hides it again.
        setModal(true);
        // With a null layout every component is placed by setBounds, and the fixed 765x566 size
        // with resizing disabled keeps those absolute coordinates valid.
        setLayout(null);
        setSize(765, 566);
        setResizable(false);
        setTitle("Configurar cotações");

        // The keyboard actions report the root pane as their source, with the command strings
        // "ESC" and "ENTER". actionPerformed tells them apart from the buttons by exactly that
        // pair.
        this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        UiUtils.setAppIcons(this);

        JPanel mainPanel = new JPanel();

        mainPanel.setLayout(null);
        mainPanel.setBounds(0, 0, this.getWidth(), this.getHeight());
        mainPanel.setBackground(backgroundColor);

        okButton = new JButton("OK");
        cancelButton = new JButton("Cancelar");

        // Add moves assets from the right-hand available list into the left-hand selected list,
        // and remove moves them back; the same pairing is used for the column buttons.
        addAssetButton = new JButton("\u25c4");
        removeAssetButton = new JButton("\u25ba");
        moveAssetUpButton = new JButton("\u25b2");
        moveAssetDownButton = new JButton("\u25bc");
        filterAssetsButton = new JButton("Filtrar");

        addColumnButton = new JButton("\u25c4");
        removeColumnButton = new JButton("\u25ba");
        moveColumnUpButton = new JButton("\u25b2");
        moveColumnDownButton = new JButton("\u25bc");

        newPortfolioButton = new JButton("Inserir");
        removePortfolioButton = new JButton("Remover");
        renamePortfolioButton = new JButton("Alterar");
        portfolioOptionsButton = new JButton("Opções");

        sortColumnsCheckBox = new JCheckBox("Ordenar colunas");
        sortColumnsCheckBox.setOpaque(false);

        availableAssetsList = new JList();
        selectedAssetsList = new JList();

        availableColumnsList = new JList();
        selectedColumnsList = new JList();

        // buttons setBounds

        addAssetButton.setBounds(345, 67, 44, 23);
        removeAssetButton.setBounds(345, 97, 44, 23);
        moveAssetUpButton.setBounds(345, 127, 44, 23);
        moveAssetDownButton.setBounds(345, 157, 44, 23);
        filterAssetsButton.setBounds(656, 12, 68, 20);

        addAssetButton.setToolTipText("Inserir ativo(s)");
        removeAssetButton.setToolTipText("Remover ativo(s)");
        moveAssetUpButton.setToolTipText("Mover ativo para cima");
        moveAssetDownButton.setToolTipText("Mover ativo para baixo");
        filterAssetsButton.setToolTipText("Filtrar ativos");

        selectedAssetsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        selectedAssetsList.setModel(new DefaultListModel());
        // The list bounds only serve to size the scroll pane below (325x178); inside the scroll
        // pane the viewport lays the list out.
        selectedAssetsList.setBounds(0, 0, 325, 178);

        availableAssetsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        availableAssetsList.setModel(new DefaultListModel());
        availableAssetsList.setBounds(0, 0, 325, 178);

        JScrollPane selectedAssetsScroll = new JScrollPane(selectedAssetsList);
        JScrollPane availableAssetsScroll = new JScrollPane(availableAssetsList);

        // Selected entries sit on the left at x=11 and available ones on the right at x=398. The
        // gap between x=336 and x=398 holds the arrow buttons at x=345.
        selectedAssetsScroll.setBounds(11, 35, selectedAssetsList.getWidth(), selectedAssetsList.getHeight());
        availableAssetsScroll.setBounds(398, 35, availableAssetsList.getWidth(), availableAssetsList.getHeight());

        // With no horizontal scroll bar, entries wider than 325 pixels are clipped.
        selectedAssetsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        availableAssetsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        selectedAssetsLabel = new JLabel("Selecionados");
        JLabel availableAssetsLabel = new JLabel("Disponíveis");

        selectedAssetsLabel.setBounds(11, 20, 150, 14);
        availableAssetsLabel.setBounds(398, 20, 100, 14);

        // columns drawing

        selectedColumnsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        selectedColumnsList.setModel(new DefaultListModel());
        selectedColumnsList.setBounds(0, 0, 325, 130);

        availableColumnsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        availableColumnsList.setModel(new DefaultListModel());
        availableColumnsList.setBounds(0, 0, 325, 130);

        JScrollPane selectedColumnsScroll = new JScrollPane(selectedColumnsList);
        JScrollPane availableColumnsScroll = new JScrollPane(availableColumnsList);

        // These scroll panes reuse the asset coordinates because they are positioned relative to
        // columnsPanel, not to the dialog.
        selectedColumnsScroll.setBounds(11, 35, selectedColumnsList.getWidth(), selectedColumnsList.getHeight());
        availableColumnsScroll.setBounds(398, 35, availableColumnsList.getWidth(), availableColumnsList.getHeight());

        selectedColumnsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        availableColumnsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        selectedColumnsLabel = new JLabel("Selecionadas");
        JLabel availableColumnsLabel = new JLabel("Disponíveis");

        selectedColumnsLabel.setBounds(11, 20, 150, 14);
        availableColumnsLabel.setBounds(398, 20, 100, 14);

        addColumnButton.setBounds(345, 44, 44, 23);
        removeColumnButton.setBounds(345, 74, 44, 23);
        moveColumnUpButton.setBounds(345, 104, 44, 23);
        moveColumnDownButton.setBounds(345, 134, 44, 23);

        addColumnButton.setToolTipText("Inserir coluna(s)");
        removeColumnButton.setToolTipText("Remover coluna(s)");
        moveColumnUpButton.setToolTipText("Mover coluna para cima");
        moveColumnDownButton.setToolTipText("Mover coluna para baixo");

        // others drawing

        portfolioComboBox = new JComboBox();
        portfolioComboBox.setMaximumRowCount(20);
        portfolioComboBox.setBounds(11, 20, 397, 21);
        // The combo reports its selection changes to actionPerformed, which ignores them while the
        // dialog is hidden, so the items added during init do not trigger refreshLists.
        portfolioComboBox.addActionListener(this);

        JLabel fontSizeLabel = new JLabel("Texto");

        fontSizeComboBox = new JComboBox();
        // The position of each option is what gets stored: the selected index becomes
        // settings.extraDigit, so reordering these items changes the meaning of saved values.
        fontSizeComboBox.addItem("Padrão");
        fontSizeComboBox.addItem("Pequeno");
        fontSizeComboBox.addItem("Médio");
        fontSizeComboBox.addItem("Grande");
        fontSizeComboBox.addItem("Extra grande");
        fontSizeComboBox.setToolTipText("Tamanho do texto");

        JLabel colorSchemeLabel = new JLabel("Esquema de cores");

        colorSchemeComboBox = new JComboBox();
        colorSchemeComboBox.setMaximumRowCount(20);
        // As with the text size, the selected index (0 to 12) is stored as settings.extraValue, so
        // the order of these entries has to stay fixed.
        colorSchemeComboBox.addItem("Padrão");
        colorSchemeComboBox.addItem("Azul");
        colorSchemeComboBox.addItem("Bege");
        colorSchemeComboBox.addItem("Branco");
        colorSchemeComboBox.addItem("Cinza");
        colorSchemeComboBox.addItem("Verde");
        colorSchemeComboBox.addItem("Vermelho");
        colorSchemeComboBox.addItem("Aqua");
        colorSchemeComboBox.addItem("Sky");
        colorSchemeComboBox.addItem("Snow");
        colorSchemeComboBox.addItem("Silver");
        colorSchemeComboBox.addItem("Navy");
        colorSchemeComboBox.addItem("Sunset");

        // portfolio buttons

        newPortfolioButton.setBounds(418, 19, 64, 23);
        removePortfolioButton.setBounds(492, 19, 76, 23);
        renamePortfolioButton.setBounds(578, 19, 68, 23);
        portfolioOptionsButton.setBounds(656, 19, 68, 23);

        newPortfolioButton.setToolTipText("Inserir novo portfólio");
        removePortfolioButton.setToolTipText("Remover portfólio selecionado");
        renamePortfolioButton.setToolTipText("Alterar nome do portfólio selecionado");
        portfolioOptionsButton.setToolTipText("Opções de exibição de portfólio");

        JPanel assetsPanel = new JPanel();
        JPanel columnsPanel = new JPanel();

        JPanel portfolioPanel = new JPanel();

        portfolioPanel.setLayout(null);
        portfolioPanel.setBackground(backgroundColor);
        // The three titled panels are stacked: portfolio at y 9 to 62, columns at 69 to 246 and
        // assets at 253 to 478. The general controls sit below them directly on mainPanel, at y
        // 488 to 525.
        portfolioPanel.setBounds(12, 9, 735, 53);
        portfolioPanel.setBorder(new TitledBorder("Portfólio"));

        portfolioPanel.add(portfolioComboBox);
        portfolioPanel.add(newPortfolioButton);
        portfolioPanel.add(removePortfolioButton);
        portfolioPanel.add(renamePortfolioButton);
        portfolioPanel.add(portfolioOptionsButton);

        columnsPanel.setLayout(null);
        columnsPanel.setBackground(backgroundColor);
        columnsPanel.setBounds(12, 69, 735, 177);
        columnsPanel.setBorder(new TitledBorder("Colunas"));

        columnsPanel.add(selectedColumnsLabel);
        columnsPanel.add(availableColumnsLabel);

        columnsPanel.add(selectedColumnsScroll);
        columnsPanel.add(availableColumnsScroll);

        columnsPanel.add(addColumnButton);
        columnsPanel.add(removeColumnButton);
        columnsPanel.add(moveColumnUpButton);
        columnsPanel.add(moveColumnDownButton);

        assetsPanel.setLayout(null);
        assetsPanel.setBackground(backgroundColor);
        assetsPanel.setBounds(12, 253, 735, 225);
        assetsPanel.setBorder(new TitledBorder("Ativos"));

        assetsPanel.add(selectedAssetsLabel);
        assetsPanel.add(availableAssetsLabel);

        assetsPanel.add(selectedAssetsScroll);
        assetsPanel.add(availableAssetsScroll);

        assetsPanel.add(addAssetButton);
        assetsPanel.add(removeAssetButton);
        assetsPanel.add(moveAssetUpButton);
        assetsPanel.add(moveAssetDownButton);
        assetsPanel.add(filterAssetsButton);

        // controles gerais

        fontSizeLabel.setBounds(14, 488, 105, 14);
        fontSizeComboBox.setBounds(14, 503, 105, 21);

        colorSchemeLabel.setBounds(131, 488, 110, 14);
        colorSchemeComboBox.setBounds(131, 503, 110, 21);

        sortColumnsCheckBox.setBounds(249, 505, 150, 17);

        cancelButton.setBounds(592, 501, 74, 24);
        okButton.setBounds(676, 501, 70, 24);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        addAssetButton.addActionListener(this);
        removeAssetButton.addActionListener(this);
        moveAssetUpButton.addActionListener(this);
        moveAssetDownButton.addActionListener(this);
        filterAssetsButton.addActionListener(this);

        addColumnButton.addActionListener(this);
        removeColumnButton.addActionListener(this);
        moveColumnUpButton.addActionListener(this);
        moveColumnDownButton.addActionListener(this);

        newPortfolioButton.addActionListener(this);
        removePortfolioButton.addActionListener(this);
        renamePortfolioButton.addActionListener(this);
        portfolioOptionsButton.addActionListener(this);

        sortColumnsCheckBox.addActionListener(this);

        mainPanel.add(portfolioPanel);
        mainPanel.add(columnsPanel);
        mainPanel.add(assetsPanel);

        mainPanel.add(fontSizeLabel);
        mainPanel.add(fontSizeComboBox);

        mainPanel.add(colorSchemeLabel);
        mainPanel.add(colorSchemeComboBox);

        mainPanel.add(sortColumnsCheckBox);

        mainPanel.add(cancelButton);
        mainPanel.add(okButton);

        this.add(mainPanel);

        this.addWindowListener(this);

        // The dialog is centred on the screen with integer division. For example, a 1920x1080
        // screen and a 765x566 dialog give (1155/2, 514/2) = (577, 257).
        Rectangle rect = this.getBounds();
        Dimension screenSize = this.getToolkit().getScreenSize();

        this.setLocation((screenSize.width - rect.width) / 2, (screenSize.height - rect.height) / 2);

        UiUtils.applyFonts(this);

        addColumnButton.setFont(font);
        removeColumnButton.setFont(font);
        moveColumnUpButton.setFont(font);
        moveColumnDownButton.setFont(font);

        addAssetButton.setFont(font);
        removeAssetButton.setFont(font);
        moveAssetUpButton.setFont(font);
        moveAssetDownButton.setFont(font);

        // With no settings supplied, a new TableLayout takes their place in the field. From then
        // on that object is the one read here, written on OK and passed to the listener.
        if (settings == null) settings = new TableLayout();

        // setSelectedIndex throws IllegalArgumentException for an index outside the item count, so
        // extraDigit must lie in 0 to 4 and extraValue in 0 to 12.
        sortColumnsCheckBox.setSelected(settings.sortActive);
        fontSizeComboBox.setSelectedIndex(settings.extraDigit);
        colorSchemeComboBox.setSelectedIndex(settings.extraValue);

        DefaultListModel selectedColumnsModel = (DefaultListModel)selectedColumnsList.getModel();
        DefaultListModel availableColumnsModel = (DefaultListModel)availableColumnsList.getModel();

        // order[i] is the display position of the column with fixed id i, and visible[i] tells
        // whether that column is shown.
        int[] order = settings.getColumnOrder();
        boolean[] visible = settings.getColumnVisibility();

        // columnNames is indexed by fixed column id and holds "header - description".
        // transferItems and the OK handler map list entries back to ids by comparing against these
        // strings, taking the first match.
        columnNames = new String[settings.columnCount];

        // Visible columns are placed at their display position in orderedColumnNames. For example,
        // columns 0, 3 and 5 visible with positions 0, 2 and 1 give [name0, name5, name3]. A
        // position at or beyond the visible count is skipped.
        String[] orderedColumnNames = new String[settings.countVisibleColumns()];

        for (int i = 0; i < columnNames.length; i++) {

            columnNames[i] = String.format("%s - %s", TableLayout.getColumnHeader(i), TableLayout.getColumnDescription(i));

            // Ids beyond the visibility array, or marked hidden, are appended to the available
            // list in ascending id order; transferItems later relies on that order when it returns
            // columns.
            if (i < visible.length && visible[i]) {

                int index = order[i];
                if (index < orderedColumnNames.length) orderedColumnNames[index] = columnNames[i];

            } else {

                availableColumnsModel.addElement(columnNames[i]);
            }
        }

        for (int i = 0; i < orderedColumnNames.length; i++) {

            selectedColumnsModel.addElement(orderedColumnNames[i]);
        }

        // A portfolio name that AssetCatalog recognises becomes an Asset entry, and any other name
        // stays a String. refreshLists, storeSelectedAssets and the OK handler all use instanceof
        // Asset on combo items to tell system portfolios from user ones.
        ArrayList indexedAssets = new ArrayList(); // system-defined portfolios
        ArrayList customIndexedAssets = new ArrayList(); // user-defined portfolios

        Enumeration enumeration = this.portfolios.keys();

        while (enumeration.hasMoreElements()) {

            String indexName = (String)enumeration.nextElement();

            Asset asset = null;

            if ((asset = AssetCatalog.getItem(indexName)) != null) {

                indexedAssets.add(asset);
            } else {

                customIndexedAssets.add(indexName);
            }
        }

        // Assets are sorted by their own natural ordering and user names alphabetically, each
        // group separately.
        Collections.sort(indexedAssets);
        Collections.sort(customIndexedAssets);

        // portfólios do usuário primeiro

        for (int i = 0; i < customIndexedAssets.size(); i++) {

            // User portfolios are listed first; new ones created later are also inserted at index
            // 0.
            portfolioComboBox.addItem(customIndexedAssets.get(i));
        }

        // portfólios do sistema em seguida

        for (int i = 0; i < indexedAssets.size(); i++) {

            portfolioComboBox.addItem(indexedAssets.get(i));
        }

        boolean found = false;

        // Matching uses each item's toString, so an Asset item is selected only if its toString
        // equals the name that was passed in.
        for (int i = 0; i < portfolioComboBox.getItemCount() && !found; i++) {

            if (portfolioComboBox.getItemAt(i).toString().equals(this.portfolioName)) {

                portfolioComboBox.setSelectedIndex(i);
                found = true;
            }
        }

        // When the name is not found, the first item is used instead. If the combo is empty
        // nothing is selected, and refreshLists then leaves both asset lists empty.
        if (!found && portfolioComboBox.getItemCount() > 0) portfolioComboBox.setSelectedIndex(0);

        // This call is needed because the selection events fired above were ignored while the
        // dialog is not yet visible.
        refreshLists();

        // The six display flags are copied into this array, which PortfolioDisplayOptionsDialog
        // receives. Its contents go back into settings only on OK.
        flags = new boolean[6];

        flags[0] = settings.auxFlag0;
        flags[1] = settings.auxFlag1;
        flags[2] = settings.auxFlag2;
        flags[3] = settings.auxFlag3;
        flags[4] = settings.auxFlag4;
        flags[5] = settings.auxFlag5;
    }

    /** Recarrega as listas de ativos conforme o portfólio selecionado.
     */
    private void refreshLists() {

        DefaultListModel assetsSelection = (DefaultListModel)selectedAssetsList.getModel();
        DefaultListModel assetsAvailable = (DefaultListModel)availableAssetsList.getModel();

        // Both models are cleared before anything else, so with no selected portfolio the lists
        // stay empty and only the labels change.
        assetsSelection.clear();
        assetsAvailable.clear();

        String portfolio = null;
        int index = -1;

        if ((index = portfolioComboBox.getSelectedIndex()) >= 0) {

            Object item = portfolioComboBox.getItemAt(index);

            // For a system portfolio the map key is the Asset's code, and every editing button is
            // disabled, which makes its list read-only. The filter, options and new-portfolio
            // buttons stay enabled.
            if (item instanceof Asset) {

                portfolio = ((Asset)item).code;

                addAssetButton.setEnabled(false);
                removeAssetButton.setEnabled(false);

                removePortfolioButton.setEnabled(false);
                renamePortfolioButton.setEnabled(false);

                moveAssetUpButton.setEnabled(false);
                moveAssetDownButton.setEnabled(false);

                headerSelected = true;

            } else {

                // For a user portfolio the combo item is the name string itself, and it is also
                // the map key.
                portfolio = item.toString();

                addAssetButton.setEnabled(true);
                removeAssetButton.setEnabled(true);

                moveAssetUpButton.setEnabled(true);

                renamePortfolioButton.setEnabled(true);
                removePortfolioButton.setEnabled(true);

                // Manual reordering is disabled while automatic sorting is on, because
                // transferItems re-sorts the target list after every transfer and would discard a
                // manual order.
                moveAssetUpButton.setEnabled(!sortColumnsCheckBox.isSelected());
                moveAssetDownButton.setEnabled(!sortColumnsCheckBox.isSelected());

                headerSelected = false;
            }
        }

        if (portfolios != null && portfolio != null) {

            ArrayList scrollAssets = (ArrayList)portfolios.get(portfolio);

            int i = 0;

            // The filter is created once and kept in a static field, so the last filter chosen
            // carries over to later openings of the dialog.
            if (assetFilter == null) {

                assetFilter = new EntryFilter();
            }

            ArrayList availableAssets = AssetCatalog.getItems();

            for (i = 0; availableAssets != null && i < availableAssets.size(); i++) {

                Asset asset = (Asset)availableAssets.get(i);

                // Catalog assets whose kind is 7 are never offered in the available list.
                if (asset.kind == 7) continue;

                // Assets already in the portfolio are left out by code, so an asset never appears
                // in both lists at once.
                if (scrollAssets != null && scrollAssets.contains(asset.code)) continue;

                // The filter narrows only the available list; the selected list below shows every
                // member, whatever the filter.
                if (!assetFilter.matches(asset)) continue;

                assetsAvailable.addElement(asset);
            }

            // Members appear in their stored order. Codes the catalog does not recognise are not
            // displayed, and because storeSelectedAssets rebuilds the map list from this model,
            // those codes leave the map after the next edit.
            for (i = 0; scrollAssets != null && i < scrollAssets.size(); i++) {

                Asset asset = null;

                if ((asset = AssetCatalog.getItem((String)scrollAssets.get(i))) != null) {

                    assetsSelection.addElement(asset);
                }
            }
        }

        // Both counters are refreshed here, although only the asset lists were rebuilt.
        selectedAssetsLabel.setText(String.format("Selecionados: %d", selectedAssetsList.getModel().getSize()));
        selectedColumnsLabel.setText(String.format("Selecionadas: %d", selectedColumnsList.getModel().getSize()));
    }

    /** Transfere os itens selecionados de uma lista para a outra.
     */
    private void transferItems(JList sourceList, JList targetList, boolean assets) {

        DefaultListModel sourceModel = (DefaultListModel)sourceList.getModel();
        DefaultListModel targetModel = (DefaultListModel)targetList.getModel();

        // The first selected index is kept so that the selection can be restored at the same
        // position once the items have moved.
        int index = sourceList.getSelectedIndex();

        // With nothing selected the method warns, selects the first item as a hint, focuses the
        // list and returns without moving anything.
        if (sourceList.getSelectedIndex() < 0) {

            showWarning(String.format("É necessário selecionar %s.", assets ? "um ativo" : "uma coluna"));

            if (sourceModel.size() > 0) sourceList.setSelectedIndex(0);
            sourceList.requestFocus();

            return;
        }

        Object[] transferItems = sourceList.getSelectedValues();

        // The 200 limit applies only to transfers into the selected assets list, and it is all or
        // nothing. For example, 195 members plus 6 selected gives 201, so nothing moves, while 195
        // plus 5 is accepted.
        if (targetList.equals(selectedAssetsList) && transferItems != null && transferItems.length + targetModel.size() > 200) {

            showAssetLimitExceeded();

            return;
        }

        for (int i = 0; transferItems != null && i < transferItems.length; i++) {

            boolean transferFlag = true; // quando falso cancela a transferência individual

            String item = transferItems[i].toString();

            // Column 0 (columnNames[0]) can never go back to the available list. Only that item is
            // skipped; the other selected columns still move.
            if (!assets && item.equals(columnNames[0]) && targetList.equals(availableColumnsList)) {

                showWarning("A coluna Ativo não pode ser removida.");
                selectedColumnsList.requestFocus();

                transferFlag = false;
            }

            if (transferFlag) {

                // When a column goes back to the available list, it is inserted to keep that list
                // in id order, and columns added to the selected list are simply appended. Assets
                // are always appended too.
                if (!assets && !(sourceList.equals(availableColumnsList))) {

                    // insere a coluna antes da primeira coluna seguinte já presente no destino
                    int insertIndex = 0;

                    int itemIndex = 0;
                    boolean found = false;

                    for (int k = 0; k < columnNames.length && !found; k++) {

                        if (item.equals(columnNames[k])) {

                            itemIndex = k;
                            found = true;
                        }
                    }

                    if (found) {

                        found = false;

                        // The search starts at the column's own id and finds the first following
                        // id already present in the target. For example, with ids 2, 7 and 9
                        // available, returning id 5 finds 7 at position 1 and gives 2, 5, 7, 9.
                        // With no higher id present, the column is appended.
                        for (int k = itemIndex; k < columnNames.length && !found; k++) {

                            for (int m = 0; m < targetModel.size() && !found; m++) {

                                if (columnNames[k].equals(targetModel.elementAt(m))) {

                                    insertIndex = m;
                                    found = true;
                                }
                            }
                        }
                    }

                    if (found) {

                        targetModel.insertElementAt(transferItems[i], insertIndex);

                    } else {

                        targetModel.addElement(transferItems[i]);
                    }

                } else {

                    targetModel.addElement(transferItems[i]);
                }

                // removeElement drops the first element equal to the moved item from the source
                // model.
                sourceModel.removeElement(transferItems[i]);
            }
        }

        // With sorting on, the target list of an asset transfer is rebuilt in Asset natural order,
        // whichever direction the assets moved.
        if (assets && sortColumnsCheckBox.isSelected()) {

            // reordenar os ativos listados

            ArrayList reorderedList = new ArrayList();

            for (int i = 0; i < targetModel.getSize(); i++){

                reorderedList.add((Asset)targetModel.get(i));
            }

            targetModel.clear();

            Collections.sort(reorderedList);

            for (int i = 0; i < reorderedList.size(); i++) targetModel.addElement(reorderedList.get(i));
        }

        // Each asset transfer is written into the current portfolio's list at once, so switching
        // portfolios later does not lose it.
        if (assets) storeSelectedAssets();

        // The selection is restored at the old index if it still exists, otherwise at the new last
        // item. For example, moving the last of 4 items selects index 2.
        if (index >= 0) {

            if (sourceModel.size() > index) {

                sourceList.setSelectedIndex(index);

            } else if (sourceModel.size() > 0) {

                sourceList.setSelectedIndex(sourceModel.size() - 1);
            }
        }
    }

    /**
     * Swaps the selected item with its neighbour and keeps it selected. Only the first selected
     * index moves, and a multiple selection collapses to that item. At the top or bottom nothing
     * swaps, but the item is selected again. For example, [A, B, C] with B moved up gives [B, A,
     * C] with index 0 selected.
     */
    private void moveItem(JList list, boolean direction, boolean assets) { // true=up and false=down

        DefaultListModel model = (DefaultListModel)list.getModel();
        int index = -1;

        if ((index = list.getSelectedIndex()) < 0) {

            showWarning(String.format("É necessário selecionar %s.", assets ? "um ativo" : "uma coluna"));

            if (model.size() > 0) list.setSelectedIndex(0);
            list.requestFocus();

            return;
        }

        if (direction) {

            if (index > 0) {

                Object value = model.elementAt(index);

                model.setElementAt(model.elementAt(index - 1), index);

                model.setElementAt(value, index - 1);

                index--;
            }

        } else {

            if (index < model.size() - 1) {

                Object value = model.elementAt(index);

                model.setElementAt(model.elementAt(index + 1), index);

                model.setElementAt(value, index + 1);

                index++;
            }
        }

        list.setSelectedIndex(index);

        // Asset moves are stored in the map right away, whereas column order is read from the list
        // only when OK is pressed.
        if (assets) storeSelectedAssets();
    }

    /**
     * Resolves the current portfolio's key the same way refreshLists does, then rewrites that
     * portfolio's map list from the selected assets model in display order. transferItems and
     * moveItem call it after every asset change.
     */
    private void storeSelectedAssets() {

        int index = -1;
        String portfolio = null;

        if (portfolios == null) return;

        if ((index = portfolioComboBox.getSelectedIndex()) >= 0) {

            Object item = portfolioComboBox.getItemAt(index);

            if (item instanceof Asset) {

                portfolio = ((Asset)item).code;

            } else {

                portfolio = item.toString();
            }
        }

        if (portfolio != null && portfolios.containsKey(portfolio)) {

            ArrayList indexedAssets = (ArrayList)portfolios.get(portfolio);
            DefaultListModel model = (DefaultListModel)selectedAssetsList.getModel();

            // The list is cleared and refilled in place, so the same ArrayList object stays in the
            // map. A rename moves that object to the new key, so it carries the current content.
            indexedAssets.clear();

            for (int i = 0; i < model.size(); i++) {

                Asset asset = (Asset)model.elementAt(i);

                indexedAssets.add(asset.code);
            }
        }
    }

    /** action performed no diálogo.
     * @param event evento
     */
    public final void actionPerformed(ActionEvent event) {

        Object source = event.getSource();
        String command = event.getActionCommand();

        // Events that arrive while the dialog is hidden are dropped, which covers the combo
        // selections fired during init.
        if (!this.isVisible()) return;

        // Cancel or Escape only hides the dialog. The settings object is not written and the
        // listener is not notified, so the edited copy is discarded.
        if (source.equals(this.cancelButton) || (source.equals(this.getRootPane()) && command.equals("ESC"))) {

            setVisible(false);

        } else if (source.equals(okButton) || (source.equals(getRootPane()) && command.equals("ENTER"))) {

            boolean quit = true;

            // Only user portfolios (String items) are checked. The first one holding more than 200
            // assets is selected, the warning is shown and the dialog stays open. Such a list can
            // arise, for example, by creating a portfolio from a larger system portfolio.
            for (int i = 0; i < portfolioComboBox.getItemCount(); i++) {

                String item = "";
                boolean stringValue = false;
                Object object = null;

                if ((object = portfolioComboBox.getItemAt(i)) instanceof Asset) {

                    item = ((Asset)object).code;

                } else {

                    item = object.toString();
                    stringValue = true;
                }

                // System portfolios, and names missing from the map, are skipped by the limit
                // check.
                if (item == null || !portfolios.containsKey(item) || !stringValue) continue;

                ArrayList list = (ArrayList)portfolios.get(item);

                if (list.size() > 200) {

                    portfolioComboBox.setSelectedIndex(i);

                    showAssetLimitExceeded();

                    quit = false;

                    break;
                }
            }

            if (quit) {

                // somente os portfólios do usuário são gravados nas configurações

                Hashtable userPortfolios = new Hashtable();

                // The saved map contains only the String items, that is the user portfolios, each
                // with the list object edited in this dialog.
                for (int i = 0; i < portfolioComboBox.getItemCount(); i++) {

                    Object object = portfolioComboBox.getItemAt(i);

                    if (object instanceof String) {

                        String name = object.toString();

                        userPortfolios.put(name, (ArrayList)portfolios.get(name));
                    }
                }

                settings.keyedLists = userPortfolios;

                // order[k] becomes the row of column k in the selected list, and visible[k]
                // becomes true for that column. For example, [name0, name4, name2] gives
                // order[0]=0, order[4]=1 and order[2]=2, with ids 0, 2 and 4 visible. Hidden
                // columns keep order 0 and visible false.
                int[] order = new int[columnNames.length];
                boolean[] visible = new boolean[columnNames.length];

                DefaultListModel selectedColumnsModel = (DefaultListModel)selectedColumnsList.getModel();

                for (int i = 0; i < selectedColumnsModel.size(); i++) {

                    boolean found = false;
                    Object column = selectedColumnsModel.elementAt(i);

                    for (int k = 0; column != null && k < columnNames.length && !found; k++) {

                        if (column.equals(columnNames[k])) {

                            found = true;
                            order[k] = i;
                            visible[k] = true;
                        }
                    }
                }

                // a coluna de ordenação deixou de ser exibida: volta para a primeira coluna

                if (!visible[settings.sortColumnIndex]) {

                    // If the column used for sorting is no longer visible, sorting falls back to
                    // column 0 in ascending order; sortColumnIndex must be a valid index into
                    // visible.
                    settings.sortColumnIndex = 0;
                    settings.sortOrder = SortOrder.ASCENDING;
                }

                settings.sortActive = sortColumnsCheckBox.isSelected();
                settings.extraDigit = fontSizeComboBox.getSelectedIndex();
                settings.extraValue = colorSchemeComboBox.getSelectedIndex();

                // The full order array is applied, including the zero entries of hidden columns.
                settings.setColumnOrder(order);

                // The per-column visibility fields are written only when the array length equals
                // settings.columnCount. Indices 0 through 48 are assigned one by one, so the array
                // must have at least 49 entries here.
                if (visible.length == settings.columnCount) {

                    settings.columnVisible0 = visible[0];
                    settings.columnVisible1 = visible[1];
                    settings.columnVisible2 = visible[2];
                    settings.columnVisible3 = visible[3];
                    settings.columnVisible4 = visible[4];
                    settings.columnVisible5 = visible[5];
                    settings.columnVisible6 = visible[6];
                    settings.columnVisible7 = visible[7];
                    settings.columnVisible8 = visible[8];
                    settings.columnVisible9 = visible[9];
                    settings.columnVisible10 = visible[10];
                    settings.columnVisible11 = visible[11];
                    settings.columnVisible12 = visible[12];
                    settings.columnVisible13 = visible[13];
                    settings.columnVisible14 = visible[14];
                    settings.columnVisible15 = visible[15];
                    settings.columnVisible16 = visible[16];
                    settings.columnVisible17 = visible[17];
                    settings.columnVisible18 = visible[18];
                    settings.columnVisible19 = visible[19];
                    settings.columnVisible20 = visible[20];
                    settings.columnVisible21 = visible[21];
                    settings.columnVisible22 = visible[22];
                    settings.columnVisible23 = visible[23];
                    settings.columnVisible24 = visible[24];
                    settings.columnVisible25 = visible[25];
                    settings.columnVisible26 = visible[26];
                    settings.columnVisible27 = visible[27];
                    settings.columnVisible28 = visible[28];
                    settings.columnVisible29 = visible[29];
                    settings.columnVisible30 = visible[30];
                    settings.columnVisible31 = visible[31];
                    settings.columnVisible32 = visible[32];
                    settings.columnVisible33 = visible[33];
                    settings.columnVisible34 = visible[34];
                    settings.columnVisible35 = visible[35];
                    settings.columnVisible36 = visible[36];
                    settings.columnVisible37 = visible[37];
                    settings.columnVisible38 = visible[38];
                    settings.columnVisible39 = visible[39];
                    settings.columnVisible40 = visible[40];
                    settings.columnVisible41 = visible[41];
                    settings.columnVisible42 = visible[42];
                    settings.columnVisible43 = visible[43];
                    settings.columnVisible44 = visible[44];
                    settings.columnVisible45 = visible[45];
                    settings.columnVisible46 = visible[46];
                    settings.columnVisible47 = visible[47];
                    settings.columnVisible48 = visible[48];
                    // cachedFlagMask is assigned only in this branch, together with the visibility
                    // fields.
                    settings.cachedFlagMask = Integer.MIN_VALUE;
                }

                // The display flags edited through the options dialog reach settings only here, on
                // a confirmed OK.
                settings.auxFlag0 = flags[0];
                settings.auxFlag1 = flags[1];
                settings.auxFlag2 = flags[2];
                settings.auxFlag3 = flags[3];
                settings.auxFlag4 = flags[4];
                settings.auxFlag5 = flags[5];

                // The listener receives the settings object as the event source, which is how it
                // reads the values that were just written.
                setVisible(false);

                if (changeListener != null) changeListener.stateChanged(new ChangeEvent(settings));
            }

        } else if (source.equals(portfolioComboBox)) {

            refreshLists(); // atualizar listas

        } else if (source.equals(newPortfolioButton)) {

            // All list selections are cleared before each sub-dialog opens, so stale selections
            // are not carried over.
            clearSelection();

            // Index -1 asks PortfolioNameDialog for a new name. Its accepted, name and
            // importSourceIndex fields are read as soon as setVisible returns.
            PortfolioNameDialog dialog = new PortfolioNameDialog(this, portfolioComboBox, -1);

            dialog.setVisible(true);

            this.requestFocus();

            if (dialog.accepted) {

                ArrayList assets = new ArrayList();

                // A non-negative import index seeds the new portfolio with a copy of that
                // portfolio's codes. The source can be a system portfolio, so the copy may exceed
                // 200 until OK enforces the limit.
                if (dialog.importSourceIndex >= 0) {

                    Object object = portfolioComboBox.getItemAt(dialog.importSourceIndex);
                    String portfolio = "";

                    if (object instanceof Asset) {

                        portfolio = ((Asset)object).code;

                    } else {

                        portfolio = object.toString();
                    }

                    if (object != null && portfolios.containsKey(portfolio)) {

                        ArrayList sourceAssets = (ArrayList)portfolios.get(portfolio);

                        for (int i = 0; i < sourceAssets.size(); i++) assets.add((String)sourceAssets.get(i));
                    }
                }

                // Hashtable.put replaces any list already stored under the same name.
                portfolios.put(dialog.name, assets);

                // The new portfolio goes to the top of the combo, and selecting it fires the combo
                // event, which runs refreshLists.
                portfolioComboBox.insertItemAt(dialog.name, 0);
                portfolioComboBox.setSelectedIndex(0);
            }

        } else if (source.equals(removePortfolioButton)) {

            clearSelection();

            int index = portfolioComboBox.getSelectedIndex();

            String portfolio = portfolioComboBox.getItemAt(index).toString();

            String[] options = new String[] { "Sim", "Não" };
            int option = 1;

            // The options are Sim (0) and Não (1), with Não as the default. Closing the prompt
            // returns a value other than 0, so it is treated as a no.
            if ((option = JOptionPane.showOptionDialog(this, String.format("Deseja remover o portfólio selecionado: %s ?", portfolio), "Atenção",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1])) == 0) {

                if (portfolios.containsKey(portfolio)) {

                    portfolios.remove(portfolio);

                    portfolioComboBox.removeItemAt(index);

                    // The same index is selected after the removal, which shows the next
                    // portfolio, or the previous one when the last was removed. For example,
                    // removing index 2 of 3 selects index 1; removing the only item gives -1,
                    // which clears the selection.
                    if (index >= portfolioComboBox.getItemCount()) index--;

                    portfolioComboBox.setSelectedIndex(index);
                }
            }

            this.requestFocus();

        } else if (source.equals(renamePortfolioButton)) {

            clearSelection();

            int index = portfolioComboBox.getSelectedIndex();

            PortfolioNameDialog dialog = new PortfolioNameDialog(this, portfolioComboBox, index);

            dialog.setVisible(true);

            this.requestFocus();

            if (dialog.accepted) {

                // The name at the index is read after the sub-dialog closes. The same list object
                // is then moved to the new key, so its assets survive the rename.
                String oldName = portfolioComboBox.getItemAt(index).toString();
                ArrayList oldList = (ArrayList)portfolios.get(oldName);

                portfolios.remove(oldName);
                portfolios.put(dialog.name, oldList);

                // Removing and re-inserting at the same index keeps the portfolio's place in the
                // combo. The final selection refreshes the lists.
                portfolioComboBox.removeItemAt(index);
                portfolioComboBox.insertItemAt(dialog.name, index);
                portfolioComboBox.setSelectedIndex(index);
            }

        } else if (source.equals(portfolioOptionsButton)) {

            clearSelection();

            PortfolioDisplayOptionsDialog dialog = null;

            // The dialog receives the flags array; any changes it makes to that array reach
            // settings only if OK is pressed afterwards.
            dialog = new PortfolioDisplayOptionsDialog(this, flags);

            dialog.setVisible(true);

            this.requestFocus();

        } else if (source.equals(addAssetButton)) {

            transferItems(availableAssetsList, selectedAssetsList, true);

            // transferItems does not update the counter, so the caller does it after each asset
            // transfer, and the same goes for columns below.
            selectedAssetsLabel.setText(String.format("Selecionados: %d", selectedAssetsList.getModel().getSize()));

        } else if (source.equals(removeAssetButton)) {

            transferItems(selectedAssetsList, availableAssetsList, true);

            selectedAssetsLabel.setText(String.format("Selecionados: %d", selectedAssetsList.getModel().getSize()));

        } else if (source.equals(filterAssetsButton)) {

            // FilterDialog gets the shared static filter and this dialog's map. The lists are
            // rebuilt only when it reports a result.
            FilterDialog dialog = new FilterDialog(this, assetFilter, this.portfolios, false);

            dialog.setVisible(true);

            this.requestFocus();

            if (dialog.result) {

                refreshLists();
            }

        } else if (source.equals(addColumnButton)) {

            transferItems(availableColumnsList, selectedColumnsList, false);

            selectedColumnsLabel.setText(String.format("Selecionadas: %d", selectedColumnsList.getModel().getSize()));

        } else if (source.equals(removeColumnButton)) {

            transferItems(selectedColumnsList, availableColumnsList, false);

            selectedColumnsLabel.setText(String.format("Selecionadas: %d", selectedColumnsList.getModel().getSize()));

        } else if (source.equals(moveColumnUpButton)) {

            moveItem(selectedColumnsList, true, false);

        } else if (source.equals(moveColumnDownButton)) {

            moveItem(selectedColumnsList, false, false);

        } else if (source.equals(moveAssetUpButton)) {

            moveItem(selectedAssetsList, true, true);

        } else if (source.equals(moveAssetDownButton)) {

            moveItem(selectedAssetsList, false, true);

        } else if (source.equals(sortColumnsCheckBox)) {

            // The checkbox changes only whether the move buttons are enabled. The current list is
            // not re-sorted until the next transfer, and headerSelected keeps the buttons off for
            // system portfolios.
            moveAssetUpButton.setEnabled(!headerSelected && !sortColumnsCheckBox.isSelected());
            moveAssetDownButton.setEnabled(!headerSelected && !sortColumnsCheckBox.isSelected());
        }
    }

    /**
     * Called before each portfolio sub-dialog opens, so that none of the four lists keeps a
     * selection across it.
     */
    private void clearSelection() {

        availableAssetsList.clearSelection();
        selectedAssetsList.clearSelection();

        availableColumnsList.clearSelection();
        selectedColumnsList.clearSelection();
    }

    /**
     * The warning is followed by focus on the selected assets list, where the excess would be
     * trimmed.
     */
    private void showAssetLimitExceeded() {

        showWarning("O número máximo de ativos para portfólios criados pelo usuário é 200.");

        selectedAssetsList.requestFocus();
    }

    /**
     * Every warning in the dialog goes through this method, with the same title and an information
     * icon.
     */
    private void showWarning(String warning) {

        JOptionPane.showMessageDialog(this, warning, "Atenção", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Only the first activation moves focus to OK; later activations, such as returning from a
     * sub-dialog, leave focus where it is.
     */
    public final void windowActivated(WindowEvent event) {
        if (firstTime) {
            firstTime = false;
            okButton.requestFocus();
        }
    }
    /**
     * The remaining WindowListener callbacks do nothing, so closing the window from its frame runs
     * none of the OK logic and leaves settings unwritten.
     */
    public final void windowClosed(WindowEvent event) {
    }
    public final void windowClosing(WindowEvent event) {
    }
    public final void windowDeactivated(WindowEvent event) {
    }
    public final void windowDeiconified(WindowEvent event) {
    }
    public final void windowIconified(WindowEvent event) {
    }
    public final void windowOpened(WindowEvent event) {
    }
}
