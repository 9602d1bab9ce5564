package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

/** Serviço para representar a janela que exibe o conteúdo da notícia financeira selecionada. */
final class NoticeFrame extends JFrame implements ActionListener, ComponentListener, WindowListener {

  /** Cor de fundo da janela. */
  private Color backgroundColor = new Color(236, 236, 236);

  /** Cursor de espera. */
  Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

  /** Cursor padrão/indefinido. */
  Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

  /** Fonte dos botões de navegação desta janela. */
  private Font labelFont = null;

  /** Fonte monoespaçada para o campo da notícia. */
  Font textFont = new Font("Courier New", Font.PLAIN, 12);

  /** Referência a janela principal, que chamou a janela de notícias. */
  AppController mainWindow = null;

  /** Referência ao serviço responsável por carregar o conteúdo da notícia. */
  QuoteServerClient noticeSource = null;

  /** Painel para listar os componentes visuais da janela. */
  private JPanel contentPanel = null;

  /** Campo de texto para exibir a notícia. */
  JTextArea textArea = null;

  /** Componente com barras de rolagem para aninhar o campo texto da notícia. */
  private JScrollPane scrollPane = null;

  /** Botão para fechar a janela. */
  private JButton closeButton = null;

  /** Botão para representar a última notícia registrada, dependendo da ordenação na tabela da janela principal. */
  private JButton lastButton;

  /** Botão para representar a primeira notícia registrada, dependendo da ordenação na tabela da janela principal. */
  private JButton firstButton;

  /** Botão para representar a notícia anterior à notícia atual, dependendo da ordenação na tabela da janela principal. */
  private JButton previousButton;

  /** Botão para representar a próxima notícia após a notícia atual, dependendo da ordenação na tabela da janela principal. */
  private JButton nextButton;

  /** Largura desta janela. */
  private int width = -1;

  /** Altura desta janela. */
  private int height = -1;

  /** Posição atual do cursor referente a linha atualmente selecionada na tabela da janela principal. */
  int selectedRow = 0;

  /** Referência a tabela de notícias exibida na janela principal. */
  JTable table = null;

  /** Lista de notícias a serem exibidas nesta janela. */
  ArrayList notices = null;

  /** Modelo de dados da tabela principal. */
  DefaultTableModel tableModel = null;

  /** Indica se é a primeira vez que esta janela está sendo exibida. */
  private boolean firstTime = true;

  /** Construtor. Constrói a janela de exibição das notícias financeiras.
      @param table Tabela da janela principal que contém as notícias financeiras disponíveis.
      @param notices Lista das notícias disponíveis.
      @param noticeSource Serviço responsável por carregar o conteúdo da notícia.
      @param mainWindow Janela principal que chamou este componente.
      */
  NoticeFrame(final JTable table, final ArrayList notices, final QuoteServerClient noticeSource,
      final AppController mainWindow) {
    // selectedRow starts from the table's selection and is then moved by the four navigation
    // buttons without changing the table itself.
    super();
    this.noticeSource = noticeSource;
    this.table = table;
    this.mainWindow = mainWindow;
    this.notices = notices;
    this.labelFont = UiUtils.fontFor("Arial", false, 11f);
    // init both builds and lays out the window; it runs here and again on every resize.
    this.init();
  }

  /** Inicializa os componentes gráficos desta janela. */
  private void init() {
    // verifica se o tamanho da janela mudou.
    if ((this.getWidth() != this.width) || (this.getHeight() != this.height)) {
      // This is reached on the first call, because width and height start at -1, and after each
      // real size change. The main window stays marked busy until the layout below ends.
      this.mainWindow.setBusy(true);
      final boolean firstPass = (this.contentPanel == null);
      // Components are created only on the first pass; later passes just move and resize them.
      if (this.contentPanel == null) {
        this.contentPanel = new JPanel();
        this.contentPanel.setLayout(null);
        this.contentPanel.setBackground(this.backgroundColor);
        UiUtils.setAppIcons(this);
        this.setLayout(null);
        this.setSize(850, 642);
        this.setTitle("Notícia");
        this.getContentPane().setBackground(this.backgroundColor);
        // Escape is registered with no command; actionPerformed recognises it because the root
        // pane is the source.
        this.getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.add(this.contentPanel);
        this.addWindowListener(this);
        this.addComponentListener(this);
        final Rectangle r = this.getBounds();
        final Dimension dim = this.getToolkit().getScreenSize();
        // The window is centred on the screen, then shifted 20 pixels right and down.
        this.setLocation(((dim.width - r.width) / 2) + 20, ((dim.height - r.height) / 2) + 20);
      }
      // The stored size lets repeated resize events with an unchanged size skip all of this work.
      this.width = this.getWidth();
      this.height = this.getHeight();
      this.contentPanel.setBounds(0, 0, this.width, this.height);
      if (this.textArea == null) {
        this.textArea = new JTextArea();
        this.textArea.setLineWrap(true);
        this.textArea.setEditable(false);
        this.textArea.setWrapStyleWord(true);
        this.scrollPane = UiUtils.wrapScroll(this.textArea);
        this.contentPanel.add(this.scrollPane);
        this.contentPanel.setBackground(this.backgroundColor);
      }
      // This leaves 97 pixels below the text for the button row, which sits 70 pixels above the
      // bottom edge.
      this.scrollPane.setBounds(14, 14, this.width - 36, this.height - 97);
      this.textArea.setBounds(14, 14, this.width - 36, this.height - 97);
      if (this.firstButton == null) {
        this.firstButton = new JButton("||◄");
        this.firstButton.addActionListener(this);
        this.firstButton.setToolTipText("Notícia inicial");
        this.contentPanel.add(this.firstButton);
      }
      if (this.previousButton == null) {
        this.previousButton = new JButton("◄");
        this.previousButton.addActionListener(this);
        this.previousButton.setToolTipText("Notícia anterior");
        this.contentPanel.add(this.previousButton);
      }
      if (this.nextButton == null) {
        this.nextButton = new JButton("►");
        this.nextButton.addActionListener(this);
        this.nextButton.setToolTipText("Notícia seguinte");
        this.contentPanel.add(this.nextButton);
      }
      if (this.lastButton == null) {
        this.lastButton = new JButton("►||");
        this.lastButton.addActionListener(this);
        this.lastButton.setToolTipText("Notícia final");
        this.contentPanel.add(this.lastButton);
      }
      if (this.closeButton == null) {
        this.closeButton = new JButton("Fechar");
        this.closeButton.addActionListener(this);
        this.closeButton.setFont(UiUtils.getFont());
        this.contentPanel.add(this.closeButton);
      }
      if ((this.table != null) && firstPass) {
        // Only the first pass takes the position from the table's current selection; later passes
        // keep any moves made with the buttons. With nothing selected it becomes -1, and the
        // loader then shows nothing.
        this.selectedRow = this.table.getSelectedRow();
      }
      // The buttons are right-aligned, 60 pixels apart.
      this.closeButton.setBounds(this.width - 95, this.height - 70, 75, 24);
      this.lastButton.setBounds(this.width - 155, this.height - 70, 48, 24);
      this.nextButton.setBounds(this.width - 215, this.height - 70, 48, 24);
      this.previousButton.setBounds(this.width - 275, this.height - 70, 48, 24);
      this.firstButton.setBounds(this.width - 335, this.height - 70, 48, 24);
      UiUtils.applyFonts(this);
      // These are set after applyFonts so the four navigation buttons end up with labelFont
      // whatever applyFonts assigns.
      this.firstButton.setFont(this.labelFont);
      this.previousButton.setFont(this.labelFont);
      this.nextButton.setFont(this.labelFont);
      this.lastButton.setFont(this.labelFont);
      this.mainWindow.setBusy(false);
      // The text is reloaded on every pass, a resize included.
      this.startLoading();
      // verifica se está em um Macintosh e define uma nova fonte para o campo do
      // texto da notícia.
      if (UiUtils.isMacOs()) {
        // The loader reads textFont only when it runs, and only for notices with flags 3 or 4.
        this.textFont = new Font("Monaco", Font.PLAIN, 12);
      }
    }
  }

  /** Carrega o texto da notícia selecionada em uma thread separada. */
  private void startLoading() {
    // Each call starts a new thread, which reads selectedRow when it runs, not when it is started.
    new NoticeLoaderThread(this, this).start();
  }

  /** {@inheritDoc }*/
  @Override
  public final void actionPerformed(final ActionEvent e) {
    // verifica se foi o botão ou a tecla de escape.
    if (e.getSource().equals(this.closeButton) || e.getSource().equals(this.getRootPane())) {
      // This is reached by the Close button or by Escape (root pane as source); dispose releases
      // the window.
      this.setVisible(false);
      this.dispose();
    } else if (e.getSource().equals(this.firstButton)) {
      this.selectedRow = 0;
      this.startLoading();
    } else if (e.getSource().equals(this.previousButton)) {
      // Previous stops at row 0.
      if (this.selectedRow > 0) {
        this.selectedRow--;
      }
      this.startLoading();
    } else if (e.getSource().equals(this.nextButton)) {
      // Next and Last do nothing until the loader has set tableModel on its first run.
      if (this.tableModel != null) {
        // Next stops at the last row.
        if (this.selectedRow < (this.tableModel.getRowCount() - 1)) {
          this.selectedRow++;
        }
        this.startLoading();
      }
    } else if (e.getSource().equals(this.lastButton)) {
      if (this.tableModel != null) {
        // With an empty table this gives -1, which the loader rejects.
        this.selectedRow = this.tableModel.getRowCount() - 1;
        this.startLoading();
      }
    }
  }

  /** {@inheritDoc }*/
  @Override
  public final void componentResized(final ComponentEvent e) {
    this.init();
  }

  /** {@inheritDoc }*/
  @Override
  public final void componentHidden(final ComponentEvent e) {/* nada a fazer. */
  }

  /** {@inheritDoc }*/
  @Override
  public final void componentMoved(final ComponentEvent e) {/* nada a fazer. */
  }

  /** {@inheritDoc }*/
  @Override
  public final void componentShown(final ComponentEvent e) {/* nada a fazer. */
  }

  /** {@inheritDoc }*/
  @Override
  public final void windowActivated(final WindowEvent e) {
    if (this.firstTime) {
      // Focus goes to Close only on the first activation.
      this.closeButton.requestFocus();
      this.firstTime = false;
    }
  }

  /** {@inheritDoc }*/
  @Override
  public final void windowOpened(final WindowEvent e) {/* nada a fazer. */
  }

  /** {@inheritDoc }*/
  @Override
  public final void windowClosed(final WindowEvent e) {/* nada a fazer. */
  }

  /** {@inheritDoc }*/
  @Override
  public final void windowClosing(final WindowEvent e) {/* nada a fazer. */
  }

  /** {@inheritDoc }*/
  @Override
  public final void windowIconified(final WindowEvent e) {/* nada a fazer. */
  }

  /** {@inheritDoc }*/
  @Override
  public final void windowDeactivated(final WindowEvent e) {/* nada a fazer. */
  }

  /** {@inheritDoc }*/
  @Override
  public final void windowDeiconified(final WindowEvent e) {/* nada a fazer. */
  }
}
