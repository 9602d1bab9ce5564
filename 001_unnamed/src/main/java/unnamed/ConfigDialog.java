/*
 * Modal Swing dialog that edits a working copy of an IndicatorStyle for a times-and-trades view:
 * broker highlight colours, a quantity rule, aggression display, columns, interval and text size.
 * init builds every control at absolute pixel positions and fills a sorted broker table from
 * DataService.getLabels(). It then loads the copy's fields into the controls and syncs which
 * controls are enabled. actionPerformed handles every button, checkbox and the ESC/ENTER key
 * bindings; OK validates, writes the controls back into settings and sets confirmed, while Cancel
 * only hides. Broker colours live in the settings' colour map keyed by broker code, kept in step
 * by valueChanged on row selection and saveBrokerColor on a tick or colour change.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The dialog is its own listener for buttons, key bindings, window events and table selection, so
 * actionPerformed tells sources apart by identity.
 */
final class ConfigDialog extends AutoSizeDialog implements ActionListener, WindowListener, ListSelectionListener {
   
   /**
    * Shared background for the outer pane and the three titled panels.
    */
   private Color panelColor = new Color(236, 236, 236);
   private JButton okButton;
   private JButton cancelButton;
   private JButton filterButton;
   private JButton intervalButton;
   private JButton columnsButton;
   private JButton defaultButton;
   private JTextField quantityField;
   private JTextField minLotField;
   private JCheckBox monitorBrokerCheck;
   private JCheckBox monitorQuantityCheck;
   private JCheckBox monitorAggressionCheck;
   private JCheckBox strengthGraphCheck;
   private JCheckBox excludeDirectCheck;
   private JCheckBox groupCheck;
   /**
    * Package-visible and shown only in book mode; this class never copies its state into settings.
    */
   JCheckBox applyToBookCheck;
   private JComboBox conditionCombo;
   private JComboBox textSizeCombo;
   private ColorPickerPanel brokerColorButton;
   private ColorPickerPanel quantityColorButton;
   private ColorPickerPanel sellerColorButton;
   private ColorPickerPanel buyerColorButton;
   private JTable brokerTable;

   /**
    * Working copy edited by the dialog, package-visible so it can be read together with confirmed
    * once the modal dialog returns.
    */
   IndicatorStyle settings = null;

   /**
    * Code of the broker in the selected table row, or null when no row is selected;
    * saveBrokerColor does nothing while it is null.
    */
   private Integer selectedBrokerCode = null;
   /**
    * Lets windowActivated move focus to OK on the first activation only.
    */
   private boolean firstTime = true;
   /**
    * Set only by a successful OK or ENTER; Cancel, ESC and closing the window leave it false.
    */
   boolean confirmed = false;
   
   /**
    * When false, the apply-to-book checkbox is hidden and the dialog shrinks by 31 pixels.
    */
   private boolean bookMode = false;

   ConfigDialog(final Window parent, 
                final IndicatorStyle settings, 
                final boolean book) {
      super(parent);
      // The passed style is copied by round-tripping through its string form, so the dialog writes
      // only to its own instance and the caller's object is unchanged on Cancel; a null style
      // starts from IndicatorStyle's defaults.
      if (settings!=null) {
         this.settings = new IndicatorStyle(settings.toString());
      } else {
         this.settings = new IndicatorStyle();
      }
      this.bookMode = book;
      init();
   }
   
   private void init() {
      this.setModal(true);
      // With a null layout every component below is placed with setBounds, so moving one means
      // editing its coordinates by hand.
      this.setLayout(null);
      this.setSize( new Dimension(358, 498) );
      this.setResizable(false);
      this.setTitle("Configurar times & trades");
      // ESC and ENTER reach actionPerformed with the root pane as source and these strings as
      // action commands, wherever focus is inside the window.
      this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke('\u001B', 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
      this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke('\n', 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
      UiUtils.setAppIcons(this);
      
      final JPanel pane = new JPanel();
      pane.setLayout(null);
      pane.setBounds(0, 0, this.getWidth(), this.getHeight());
      pane.setBackground( this.panelColor );
      
      this.okButton = new JButton("OK");
      this.cancelButton = new JButton("Cancelar");
      this.filterButton = new JButton("Filtrar");
      this.intervalButton = new JButton("Intervalo");
      this.columnsButton = new JButton("Colunas");
      this.defaultButton = new JButton("Padr\u00e3o");
      
      this.monitorBrokerCheck = new JCheckBox("Monitorar");
      this.monitorBrokerCheck.setOpaque( false );
      this.monitorBrokerCheck.setBounds(241, 40, 90, 17);
      this.monitorBrokerCheck.addActionListener( this );      
      
      this.monitorQuantityCheck = new JCheckBox("Monitorar");
      this.monitorQuantityCheck.setOpaque( false );
      this.monitorQuantityCheck.setBounds(7, 22, 90, 17);
      this.monitorQuantityCheck.addActionListener( this );
      this.monitorAggressionCheck = new JCheckBox("Monitorar");
      this.monitorAggressionCheck.setOpaque( false );
      this.monitorAggressionCheck.setBounds(7, 22, 90, 17);
      this.monitorAggressionCheck.addActionListener( this );
      this.strengthGraphCheck = new JCheckBox("Gr\u00e1fico de for\u00e7a");
      this.strengthGraphCheck.setOpaque( false );
      this.strengthGraphCheck.setBounds(124, 22, 140, 17);
      this.strengthGraphCheck.addActionListener( this );
      this.excludeDirectCheck = new JCheckBox("Excluir ordens diretas (mesma corretora)");
      this.excludeDirectCheck.setOpaque( false );
      this.excludeDirectCheck.setBounds(7, 52, 250, 17);
      this.excludeDirectCheck.addActionListener( this );
      this.groupCheck = new JCheckBox("Agrupar");
      this.groupCheck.setOpaque( false );
      this.groupCheck.setBounds(263, 267, 90, 17);
      this.groupCheck.addActionListener( this );
      this.applyToBookCheck = new JCheckBox("Aplicar configura\u00e7\u00f5es de monitoramento ao livro de ofertas"); 
      this.applyToBookCheck.setOpaque( false );
      this.applyToBookCheck.setBounds( 10, 404, 350, 17);
      this.applyToBookCheck.addActionListener( this );
      
      final JLabel brokerColorLabel = new JLabel("Cor");
      brokerColorLabel.setBounds(245, 63, 65, 14);
      final JLabel minLotLabel = new JLabel("Lote m\u00ednimo");
      minLotLabel.setBounds(180, 23, 108, 14);
      final JLabel conditionLabel = new JLabel("Condi\u00e7\u00e3o");
      conditionLabel.setBounds(11, 45, 108, 14);
      final JLabel valueLabel = new JLabel("Valor");
      valueLabel.setBounds(128, 45, 108, 14);
      final JLabel quantityColorLabel = new JLabel("Cor");
      quantityColorLabel.setBounds(245, 45, 65, 14);
      final JLabel buyerLabel = new JLabel("Comprador");
      buyerLabel.setBounds(11, 82, 108, 14);
      final JLabel sellerLabel = new JLabel("Vendedor");
      sellerLabel.setBounds(128, 82, 108, 14);
      
      this.conditionCombo = new JComboBox();
      this.conditionCombo.addItem("Igual");
      this.conditionCombo.addItem("Diferente");
      this.conditionCombo.addItem("Menor");
      this.conditionCombo.addItem("Maior");
      this.conditionCombo.addItem("Menor ou igual");
      this.conditionCombo.addItem("Maior ou igual");
      // Index 5 is the last entry. The position of each of these six items is the number stored in
      // settings.comparison, so reordering them changes the meaning of saved rules.
      this.conditionCombo.setSelectedIndex(5);
      this.conditionCombo.setBounds(11, 60, 108, 21);
      
      this.quantityField = new JTextField();
      this.quantityField.addKeyListener(new TextInputFilter(10, false));
      this.quantityField.setBounds(128, 60, 108, 21);
      
      this.minLotField = new JTextField();
      this.minLotField.addKeyListener( new TextInputFilter(8, false) );
      this.minLotField.setBounds(245, 20, 71, 21);
      
      this.brokerColorButton = new ColorPickerPanel(this, Color.blue, this);
      this.brokerColorButton.setToolTipText("Clique aqui para alterar a cor de destaque");
      this.brokerColorButton.setBounds(245, 78, 71, 21);
      this.quantityColorButton = new ColorPickerPanel(this, Color.red, this);
      this.quantityColorButton.setToolTipText("Clique aqui para alterar a cor de destaque");
      this.quantityColorButton.setBounds(245, 60, 71, 21);
      this.buyerColorButton = new ColorPickerPanel(this, Color.white, this);
      this.buyerColorButton.setToolTipText("Clique aqui para alterar a cor de destaque");
      this.buyerColorButton.setBounds(11, 97, 108, 21);
      this.sellerColorButton = new ColorPickerPanel(this, Color.white, this);
      this.sellerColorButton.setToolTipText("Clique aqui para alterar a cor de destaque");
      this.sellerColorButton.setBounds(128, 97, 108, 21);
      
      this.brokerTable = new JTable();
      this.brokerTable.setRowHeight(18);
      this.brokerTable.setShowGrid(true);
      this.brokerTable.setFocusable(true);
      this.brokerTable.setBackground(Color.WHITE);
      this.brokerTable.setGridColor(new Color(192, 192, 192));
      this.brokerTable.setSelectionForeground(Color.BLACK);
      this.brokerTable.setSelectionBackground(new Color(216, 228, 248));
      // Single selection, so selectedBrokerCode always refers to exactly one broker.
      this.brokerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.brokerTable.getTableHeader().setUI( new 
         DraggableTableHeaderUI());
      this.brokerTable.getTableHeader().setFont(UiUtils.getFont() );
      this.brokerTable.setFont( UiUtils.getFont() );
      this.brokerTable.getTableHeader().setReorderingAllowed( false );
      this.brokerTable.getSelectionModel().addListSelectionListener( this );
      final String[] columnNames = { "C\u00f3d.", "Nome" };
      // Cells cannot be edited, so clicks only select rows.
      this.brokerTable.setModel( new NonEditableTableModel3(this, columnNames, 0) );
      final TableCellRenderer headerRenderer = this.brokerTable.getTableHeader().getDefaultRenderer();
      this.brokerTable.getTableHeader().setDefaultRenderer( new CellRenderer(23, headerRenderer) );
      this.brokerTable.setDefaultRenderer( Object.class, new CellRenderer(new Color(231, 232, 219)) );
      this.brokerTable.getColumnModel().getColumn(1).setPreferredWidth( 220 );
      final JScrollPane brokerScroll = UiUtils.wrapScroll(this.brokerTable);
      final DefaultTableModel model = (DefaultTableModel)this.brokerTable.getModel();
	  final Enumeration keys;
	  Hashtable ht = DataService.getLabels();
	  // Each label entry whose trimmed label is non-blank becomes one row of code and name;
	  // entries with a null or blank label are skipped.
	  if ((ht!=null) && ((keys=ht.keys())!=null)) {
	     while(keys.hasMoreElements()) {
			final CodedEntry pe = (CodedEntry)ht.get(
			   ((Integer)keys.nextElement()));
			String s = pe.label;
			if (s!=null) {
			   s = s.trim();
			   if (s.length()>0) {
			      final Vector<String> v = new Vector<String>();
			      // The code is zero-padded to three digits after a leading space: code 7 becomes
			      // " 007", which valueChanged trims and parses back to 7.
			      v.add(String.format(" %03d", (int) pe.code));
			      v.add(String.format(" %s", pe.label));
			      model.addRow(v);
			   }
			}
		 }
	  }
      // Sorting column 0 as text gives numeric order because the codes share the same padded
      // width, e.g. " 007" before " 045" before " 120".
      UiUtils.applySort(this.brokerTable, 
         new RowSorter.SortKey(0, SortOrder.ASCENDING));
      brokerScroll.setBounds(11, 18, 225, 114);
      this.brokerTable.setBounds(11, 18, 225, 114);
      this.brokerTable.getTableHeader().setPreferredSize(new Dimension(220, 23));
      final JLabel textSizeLabel = new JLabel("Texto");
      this.textSizeCombo = new JComboBox();
      this.textSizeCombo.addItem("Padr\u00e3o");
      this.textSizeCombo.addItem("Pequeno");
      this.textSizeCombo.addItem("M\u00e9dio");
      this.textSizeCombo.addItem("Grande");
      this.textSizeCombo.addItem("Extra grande");
      this.textSizeCombo.setToolTipText("Tamanho do texto");
      
      final JPanel brokerPane = new JPanel();
      final JPanel quantityPane = new JPanel();
      final JPanel aggressionPane = new JPanel();
      brokerPane.setLayout(null);
      brokerPane.setBackground(this.panelColor);
      brokerPane.setBounds(12, 9, 328, 144);
      brokerPane.setBorder( new TitledBorder("Corretoras") );
      brokerPane.add( brokerScroll );
      brokerPane.add( this.monitorBrokerCheck );
      brokerPane.add( brokerColorLabel );
      brokerPane.add( this.brokerColorButton );
      brokerPane.add( this.filterButton);
      quantityPane.setLayout(null);
      quantityPane.setBackground(this.panelColor);
      quantityPane.setBounds(12, 161, 328, 93);
      quantityPane.setBorder( new TitledBorder("Quantidade") );
      quantityPane.add( this.monitorQuantityCheck );
      quantityPane.add( minLotLabel );
      quantityPane.add( this.minLotField );
      quantityPane.add( conditionLabel );
      quantityPane.add( this.conditionCombo );
      quantityPane.add( valueLabel );
      quantityPane.add( this.quantityField );
      quantityPane.add( quantityColorLabel );
      quantityPane.add( this.quantityColorButton );
      aggressionPane.setLayout(null);
      aggressionPane.setBackground(this.panelColor);
      aggressionPane.setBounds(12, 262, 248, 130);
      aggressionPane.setBorder( new TitledBorder("Agress\u00e3o") );
      aggressionPane.add( this.monitorAggressionCheck );
      aggressionPane.add( this.strengthGraphCheck );
      aggressionPane.add( this.excludeDirectCheck );
      aggressionPane.add( buyerLabel );
      aggressionPane.add( this.buyerColorButton );
      aggressionPane.add( sellerLabel );
      aggressionPane.add( this.sellerColorButton );
      
      this.okButton.setBounds(269, 433, 70, 24);
      this.cancelButton.setBounds(185, 433, 74, 24);
      this.defaultButton.setBounds(105, 433, 70, 24);
      this.filterButton.setBounds(245, 109, 71, 24);
      this.intervalButton.setBounds(266, 289, 73, 24);
      this.columnsButton.setBounds(266, 322, 73, 24);
      textSizeLabel.setBounds(267, 353, 71, 14);
      this.textSizeCombo.setBounds(267, 368, 71, 21);
      this.okButton.addActionListener( this );
      this.cancelButton.addActionListener( this );
      this.filterButton.addActionListener( this );
      this.intervalButton.addActionListener( this );
      this.columnsButton.addActionListener( this );
      this.defaultButton.addActionListener( this );
      this.defaultButton.setToolTipText("Restaurar os valores iniciais");
      pane.add( brokerPane );
      pane.add( quantityPane );
      pane.add( aggressionPane );
      pane.add( this.groupCheck );
      pane.add( this.intervalButton );
      pane.add( this.columnsButton );
      pane.add( textSizeLabel );
      pane.add( this.textSizeCombo );
      pane.add( this.applyToBookCheck );
      pane.add( this.defaultButton );
      pane.add( this.cancelButton );
      pane.add( this.okButton );
      this.add( pane );
      this.addWindowListener( this );
      
      // Outside book mode the checkbox row is dropped: the window loses 31 pixels of height and
      // the three bottom buttons move up by the same amount, from y 433 to 402.
      if (!this.bookMode) {
         this.setSize(this.getWidth(), this.getHeight()-31);
         this.applyToBookCheck.setVisible( false );
         this.okButton.setBounds(269, 433-31, 70, 24);
         this.cancelButton.setBounds(185, 433-31, 74, 24);
         this.defaultButton.setBounds(105, 433-31, 70, 24);
      }
      
      // Centring uses the final size, which is why it runs after the book-mode resize.
      final Rectangle bounds = this.getBounds();
      final Dimension screen = this.getToolkit().getScreenSize();
      this.setLocation((screen.width - bounds.width) / 2, (screen.height - bounds.height) / 2);
      
      UiUtils.applyFonts( this );
      
      // A threshold of -1 means quantity monitoring is off; only otherwise are the rule's value,
      // comparison index and colour loaded.
      if (this.settings.threshold!=-1) {
         this.monitorQuantityCheck.setSelected(true);
         this.quantityField.setText( Integer.toString(this.settings.threshold) );
         this.conditionCombo.setSelectedIndex( this.settings.comparison );
         this.quantityColorButton.setColor(this.settings.ruleColor);
      }
      // Mapping used here and written back on OK: enabled is grouping, showFirst is aggression
      // monitoring, showSecond is the strength graph, reversed is the direct-order exclusion,
      // firstColor is seller, secondColor is buyer, period is the minimum lot and offset is the
      // text size index.
      this.groupCheck.setSelected(this.settings.enabled);
      this.monitorAggressionCheck.setSelected( this.settings.showFirst );
      this.strengthGraphCheck.setSelected( this.settings.showSecond );
      this.excludeDirectCheck.setSelected( this.settings.reversed );
      this.sellerColorButton.setColor( this.settings.firstColor );
      this.buyerColorButton.setColor( this.settings.secondColor );
      this.minLotField.setText( Integer.toString(this.settings.period) );
      this.textSizeCombo.setSelectedIndex( this.settings.offset );
      
      // valueChanged ignores its event, so null is accepted; with no row selected it clears
      // selectedBrokerCode and disables the broker check and colour. The update calls then set
      // enabled states from the loaded values, and updateAggressionControls clears the
      // strength-graph and exclusion boxes if aggression monitoring was loaded off.
      valueChanged( null );
      updateMonitorBroker();
      updateQuantityControls();
      updateAggressionControls();
   }
   
   @Override
   public final void actionPerformed(final ActionEvent e) {
      final Object source = e.getSource();
      final String command = e.getActionCommand();
      // Events are dropped while hidden, so the root-pane key bindings and other sources do
      // nothing once OK or Cancel has closed the dialog.
      if(!this.isVisible())
         return;
      if( (source.equals(cancelButton)) || 
          (source.equals(this.getRootPane()) && 
           command.equals("ESC")) ) {
         // Hides without touching confirmed; results of the filter, interval and column dialogs
         // already stored stay only in the working copy.
         this.setVisible(false);
      } else if( (source.equals(okButton)) ||
                 (source.equals(this.getRootPane()) && 
                  command.equals("ENTER")) ) {
         // Validation stops at the first failure: the minimum lot must be non-empty, then, only
         // with quantity monitoring on, the value must be non-empty and parse as an int.
         boolean dataok = true;
         dataok &= UiUtils.requireText(this, this.minLotField,
            "\u00c9 necess\u00e1rio especificar o lote m\u00ednimo.");
         if( dataok && this.monitorQuantityCheck.isSelected() ) {
            dataok &= UiUtils.requireText(this, this.quantityField,
               "\u00c9 necess\u00e1rio especificar a quantidade a ser monitorada.");
         }
         int threshold = -1;
         if( dataok && this.monitorQuantityCheck.isSelected() ) {
            try {
               // Text outside int range such as "9999999999" exceeds Integer.MAX_VALUE, throws,
               // and is reported as an invalid quantity.
               threshold = Integer.parseInt(this.quantityField.getText());
            } catch (NumberFormatException ex) {
               dataok = false;
               UiUtils.showWarning(this, "Quantidade inv\u00e1lida.");
               this.quantityField.requestFocus();
            }
         }
         if( dataok ) {
            this.setVisible( false );
            this.settings.enabled = this.groupCheck.isSelected();
            this.settings.showSecond = this.strengthGraphCheck.isSelected();
            this.settings.period = Integer.parseInt(this.minLotField.getText());
            this.settings.reversed = this.excludeDirectCheck.isSelected();
            this.settings.showFirst = this.monitorAggressionCheck.isSelected();
            this.settings.firstColor = this.sellerColorButton.color;
            this.settings.secondColor = this.buyerColorButton.color;
            this.settings.offset = this.textSizeCombo.getSelectedIndex();
            // With quantity monitoring off only threshold is reset to -1; comparison and ruleColor
            // keep their previous values in settings.
            if( this.monitorQuantityCheck.isSelected() ) {
               this.settings.threshold = threshold;
               this.settings.comparison = this.conditionCombo.getSelectedIndex();
               this.settings.ruleColor = this.quantityColorButton.color;
            } else {
               this.settings.threshold = -1;
            }
            this.confirmed = true;
         }
      } else if( source.equals(this.filterButton)) {
         // The filter dialog receives the current value list, and its selected ids replace that
         // list only if it was accepted.
         final BrokerFilterDialog dialog = new BrokerFilterDialog(this, this.settings.getValues());
         dialog.setVisible(true);
         if(dialog.accepted) {
            this.settings.setValues(dialog.selectedIds);
         }
      } else if (source.equals(this.intervalButton)) {
         // extraA, extraB and extraC carry the interval type, start and end, replaced only when
         // the interval dialog is confirmed.
         final TradeIntervalDialog dialog = new TradeIntervalDialog(this, 
            this.settings.extraA, this.settings.extraB, this.settings.extraC);
         dialog.setVisible(true);
         if(dialog.confirmed) {
            this.settings.extraA = dialog.intervalType;
            this.settings.extraB = dialog.intervalFrom;
            this.settings.extraC = dialog.intervalTo;
         }
      } else if (source.equals(this.columnsButton)) {
         // The column dialog gets the aggression state as currently ticked, not as saved.
         final ColumnsDialog dialog = new ColumnsDialog(this, 
            this.settings.mask,
            this.monitorAggressionCheck.isSelected());
         dialog.setVisible(true);
         if(dialog.confirmado) {
            final boolean[] m = dialog.colunasVisiveis;
            // The returned visibility array is copied element by element into a new array; a null
            // or empty result sets the mask to null.
            if ((m!=null)&&(m.length>0)) {
               this.settings.mask = new boolean[m.length];
               for(int i=0; i<m.length; i++) {
                  this.settings.mask[i] = m[i];
               }
            } else {
               this.settings.mask = null;
            }
         }
      } else if(source.equals(this.defaultButton)) {
         // Restores controls only; text size and the quantity and broker colour pickers keep their
         // current values.
         this.quantityField.setText("");
         this.minLotField.setText("1");
         this.monitorBrokerCheck.setSelected(false);
         this.monitorQuantityCheck.setSelected(false);
         this.monitorAggressionCheck.setSelected(true);
         this.groupCheck.setSelected(false);
         this.strengthGraphCheck.setSelected(true);
         this.excludeDirectCheck.setSelected(false);
         this.conditionCombo.setSelectedIndex(5);
         this.sellerColorButton.setColor(new Color(89, 205, 255));
         this.buyerColorButton.setColor(new Color(255, 200, 108));
         
         // These three are edited in place in the working copy: every column made visible, every
         // broker colour and filter value removed. They stay so even if the dialog is then
         // cancelled, though only within this copy.
         boolean[] mask = this.settings.mask;
         Hashtable colors = this.settings.getColorByValue();
         ArrayList values = this.settings.getValues();
         
         if (mask!=null) for(int i=0; i<mask.length; i++)
            mask[i] = true;
         if (colors!=null) colors.clear();
         if (values!=null) values.clear();
         
         // updateMonitorBroker runs while the broker check is already off, so a selected broker's
         // entry would be removed. If a row was selected, clearSelection then fires valueChanged,
         // which nulls selectedBrokerCode and disables the broker controls.
         this.updateMonitorBroker();
         this.updateQuantityControls();
         this.updateAggressionControls();
         this.brokerTable.clearSelection();
      } else if(source.equals(this.monitorBrokerCheck)) {
         this.updateMonitorBroker();
      } else if(source.equals(this.monitorQuantityCheck)) {
         this.updateQuantityControls();
      } else if(source.equals(this.monitorAggressionCheck)) {
         this.updateAggressionControls();
      } else if(source.equals(this.brokerColorButton)) {
         this.saveBrokerColor();
      }
   }
   
   /**
    * Enables the colour picker only when the broker check is both enabled, meaning a row is
    * selected, and ticked, then stores or removes the selected broker's colour to match the tick.
    */
   private void updateMonitorBroker() {
      this.brokerColorButton.setEnabled(this.monitorBrokerCheck.isEnabled() && this.monitorBrokerCheck.isSelected());
      this.saveBrokerColor();
   }
   
   /**
    * Condition, value and colour follow the quantity check; the minimum lot field stays enabled
    * because OK requires it in every case.
    */
   private void updateQuantityControls() {
      this.conditionCombo.setEnabled(this.monitorQuantityCheck.isSelected());
      this.quantityField.setEnabled(this.monitorQuantityCheck.isSelected());
      this.quantityColorButton.setEnabled(this.monitorQuantityCheck.isSelected());
   }
   
   /**
    * Unticking aggression monitoring also clears its two sub-options, so they are saved as false;
    * ticking it again does not restore them.
    */
   private void updateAggressionControls() {
      this.strengthGraphCheck.setEnabled(this.monitorAggressionCheck.isSelected());
      this.excludeDirectCheck.setEnabled(this.monitorAggressionCheck.isSelected());
      this.sellerColorButton.setEnabled(this.monitorAggressionCheck.isSelected());
      this.buyerColorButton.setEnabled(this.monitorAggressionCheck.isSelected());
      if(!this.monitorAggressionCheck.isSelected()) {
         this.strengthGraphCheck.setSelected(false);
         this.excludeDirectCheck.setSelected(false);
      }
   }
   
   /**
    * Keys the colour map by broker code: when ticked, code 7 maps to the picker's colour, e.g.
    * blue; when unticked, code 7 is removed. Nothing happens with no selected broker or the code
    * -1.
    */
   private void saveBrokerColor() {
      if (this.selectedBrokerCode!=null) {
      if (this.selectedBrokerCode!=-1) {
      
      final Hashtable ht = settings.getColorByValue();
      if (this.monitorBrokerCheck.isSelected()) {
         ht.put(this.selectedBrokerCode, 
            this.brokerColorButton.color);
      } else {
         ht.remove(this.selectedBrokerCode);
      }
      
      }
      }
   }

   @Override
   public final void valueChanged(final ListSelectionEvent e) {
      try {
         final int iSel = this.brokerTable.getSelectedRow();
         this.monitorBrokerCheck.setEnabled(iSel>=0);
         this.brokerColorButton.setEnabled(iSel>=0);
         if (iSel>=0) {
            final Hashtable ht = settings.getColorByValue();
            this.selectedBrokerCode = 
            new Integer(Integer.parseInt(
               this.brokerTable.getValueAt(iSel,0).toString().trim()));
            if ((this.selectedBrokerCode!=null)&&
            (ht.containsKey(this.selectedBrokerCode))) {
               this.monitorBrokerCheck.setSelected(true);
               this.brokerColorButton.setColor(
               (Color)ht.get(this.selectedBrokerCode));
               this.monitorBrokerCheck.setSelected(true);
            } else {
               this.brokerColorButton.setColor(Color.blue);
               this.monitorBrokerCheck.setSelected(false);
            }
         } else {
            this.selectedBrokerCode = null;
            this.monitorBrokerCheck.setSelected(false);
         }
         // The final enabled state follows the tick, overriding the enable set at the top for a
         // selected row without a stored colour.
         this.brokerColorButton.setEnabled(this.monitorBrokerCheck.isSelected());
      } catch (Exception ex) {
      }
   }

   @Override
   public final void windowActivated(final WindowEvent e) {
      if(this.firstTime) {
         this.firstTime = false;
         this.okButton.requestFocus();
      }
   }
   
   @Override
   public final void windowOpened(final WindowEvent e) { }
   
   @Override
   public final void windowClosed(final WindowEvent e) { }
   
   @Override
   public final void windowClosing(final WindowEvent e) { }
   
   @Override
   public final void windowIconified(final WindowEvent e) { }
   
   @Override
   public final void windowDeactivated(final WindowEvent e) { }
   
   @Override
   public final void windowDeiconified(final WindowEvent e) { }
}
