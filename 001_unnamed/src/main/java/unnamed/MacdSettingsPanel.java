/*
 * Edits an ElderImpulse indicator through a Swing form with fixed positions: moving-average type,
 * price source, short, long, signal and average periods, and a list of six color rows tied to a
 * color picker. The constructor copies the indicator's current values into the controls.
 * isInputValid runs the inherited field checks, and pushToSettings copies the controls back into
 * the indicator and notifies changeListener. Colors take a separate path: selecting a row shows
 * that slot's color on colorButton, and an action from colorButton writes the color straight into
 * the indicator. When embedded is true, the color controls are not added to the panel.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class MacdSettingsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	/**
	 * The object being edited. The constructor also stores it in the inherited settings field,
	 * getSettings returns it, and pushToSettings assigns its fields directly.
	 */
	private ElderImpulse indicator = null;

	private JList colorList;
	private JTextField shortPeriodField, longPeriodField, signalField, maField;
	private JComboBox priceSourceCombo, maTypeCombo;
	private JCheckBox useFirstRuleBox;
	
	/**
	 * Labels of the colorList rows. A row's position is used unchanged as the color slot index in
	 * updateSelection and actionPerformed, so this order has to follow the indicator's slot order.
	 */
	private String[] colorNames = { "Alta: contorno", "Alta: interior", "Baixa: contorno", "Baixa: interior", "Diverg.: contorno", "Diverg.: interior" };

	MacdSettingsPanel( ElderImpulse settings, boolean embedded ) {
		indicator = settings;
		super.settings = indicator;
		super.embedded = embedded;
		setLayout( null );
		setOpaque( false );
		setBounds( 7, 7, 280, 300 );
		JLabel shortLabel = new JLabel( "Período curto" );
		JLabel longLabel = new JLabel( "Período longo" );
		JLabel signalLabel = new JLabel( "Sinal" );
		JLabel maLabel = new JLabel( "Média móvel" );
		JLabel maTypeLabel = new JLabel( "Tipo da média móvel" );
		JLabel valueLabel = new JLabel( "Valor" );
		JLabel colorsLabel = new JLabel( "Cores" );
		maTypeCombo = createMovingAverageBox();
		priceSourceCombo = new JComboBox();
		priceSourceCombo.addItem( "Fechamento" );
		priceSourceCombo.addItem( "Abertura" );
		priceSourceCombo.addItem( "Máximo" );
		priceSourceCombo.addItem( "Mínimo" );
		priceSourceCombo.addItem( "Médio" );
		shortPeriodField = new JTextField();
		longPeriodField = new JTextField();
		signalField = new JTextField();
		maField = new JTextField();
		shortPeriodField.addKeyListener( new TextInputFilter( 3, false ) );
		longPeriodField.addKeyListener( new TextInputFilter( 3, false ) );
		signalField.addKeyListener( new TextInputFilter( 3, false ) );
		maField.addKeyListener( new TextInputFilter( 3, false ) );
		useFirstRuleBox = new JCheckBox( "Utilizar indicador da primeira regra" );
		useFirstRuleBox.setOpaque( false );
		// Starts hidden and no code in this class shows it; pushToSettings reads it only while it
		// is visible.
		useFirstRuleBox.setVisible( false );
    	colorList = new JList();
    	colorList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    	colorList.setModel( new DefaultListModel() );
    	// These bounds do not place the list on screen; their width and height (120 by 66) are
    	// read back below to size listScroll.
    	colorList.setBounds( 0, 0, 120, 66 );
    	// The listener is attached before the rows are added, so the setSelectedIndex(0) at the
    	// end of the constructor reaches updateSelection.
    	colorList.addListSelectionListener( this );
		DefaultListModel listModel = (DefaultListModel)colorList.getModel();
		for( int i = 0; i < colorNames.length; i++ )
			listModel.addElement( colorNames[ i ] );
    	JScrollPane listScroll = new JScrollPane( colorList );
    	// colorButton must exist before the final row selection, because that selection calls
    	// updateSelection, which reads colorButton.
    	colorButton = new ColorPickerPanel( owner, Color.white, this );
    	colorButton.setToolTipText( "Clique aqui para alterar a cor" );
		maTypeLabel.setBounds( 10, 15, 120, 14 );
		maTypeCombo.setBounds( 10, 30, 120, 20 );
		valueLabel.setBounds( 142, 15, 50, 14 );
		priceSourceCombo.setBounds( 142, 30, 120, 20 );
		shortLabel.setBounds( 10, 60, 120, 14 );
		shortPeriodField.setBounds( 10, 75, 120, 20 );
		longLabel.setBounds( 142, 60, 120, 14 );
		longPeriodField.setBounds( 142, 75, 120, 20 );
		signalLabel.setBounds( 10, 105, 120, 14 );
		signalField.setBounds( 10, 120, 120, 20 );
		maLabel.setBounds( 142, 105, 120, 14 );
		maField.setBounds( 142, 120, 120, 20 );
		colorsLabel.setBounds( 10, 150, 100, 14 );
		listScroll.setBounds( 10, 165, colorList.getWidth(), colorList.getHeight() );
		colorButton.setBounds( 142, 165, 120, 21 );
		useFirstRuleBox.setBounds( 6, 152, 250, 17 );
		add( maTypeLabel );
		add( maTypeCombo );
		add( valueLabel );
		add( priceSourceCombo );
		add( shortLabel );
		add( shortPeriodField );
		add( longLabel );
		add( longPeriodField );
		add( signalLabel );
		add( signalField );
		add( maLabel );
		add( maField );
		add( maTypeLabel );
		add( maTypeCombo );
        // Embedded panels get no color controls, but updateSelection still runs and sets
        // colorButton's color.
        if( !embedded ) {
			add( colorsLabel );
			add( listScroll );
			add( colorButton );
        }
		add( useFirstRuleBox );
		shortPeriodField.setText( Integer.toString( indicator.fastPeriod ) );
		longPeriodField.setText( Integer.toString( indicator.slowPeriod ) );
		signalField.setText( Integer.toString( indicator.signalPeriod ) );
		maField.setText( Integer.toString( indicator.emaPeriod ) );
		useFirstRuleBox.setSelected( indicator.isLocked() );
		selectMethod( maTypeCombo, indicator.smoothing );
		// Maps the enum to combo positions in the order the items were added (0 Fechamento through
		// 4 Medio). A value that matches none of the five, such as null, leaves the first item
		// selected, because JComboBox selects the first item added.
		if( indicator.priceSource == PriceSource.Fechamento )
			priceSourceCombo.setSelectedIndex( 0 );
		else if( indicator.priceSource == PriceSource.Abertura )
			priceSourceCombo.setSelectedIndex( 1 );
		else if( indicator.priceSource == PriceSource.Maximo )
			priceSourceCombo.setSelectedIndex( 2 );
		else if( indicator.priceSource == PriceSource.Minimo )
			priceSourceCombo.setSelectedIndex( 3 );
		else if( indicator.priceSource == PriceSource.Medio )
			priceSourceCombo.setSelectedIndex( 4 );
		// Fires valueChanged, so colorButton starts out showing the color of slot 0.
		colorList.setSelectedIndex( 0 );
        if( !embedded )
    		useFirstRuleBox.setVisible( false );
	}

	@Override
	final ChartSeries getSettings() {

		return indicator;
	}

	/**
	 * Checks the short, long, signal and average fields in that order and returns false at the
	 * first one that fails its inherited check. The extra arguments to validateField are passed as
	 * they stand.
	 */
	@Override
	final boolean isInputValid() {
		
		if( !requireField( shortPeriodField, "período curto" ) )
			return false;
		if( !requireField( longPeriodField, "período longo" ) )
			return false;
		if( !validateField( signalField, "sinal", "o", 1 ) )
			return false;
		if( !validateField( maField, "média", "a", 1 ) )
			return false;
 		return true;
	}

	/**
	 * Copies the controls into the indicator in a fixed order, then notifies changeListener. Any
	 * exception ends the method silently. For example, with signal "9" and an empty long field,
	 * signalPeriod becomes 9 and fastPeriod is set. Parsing the long field then throws, so
	 * slowPeriod, emaPeriod, smoothing, priceSource and the lock keep their old values and no
	 * ChangeEvent is sent.
	 */
	@Override
	final void pushToSettings() {
	
		try {
			super.pushToSettings();
			indicator.signalPeriod = Integer.parseInt( signalField.getText() );
			indicator.fastPeriod = Integer.parseInt( shortPeriodField.getText() );
			indicator.slowPeriod = Integer.parseInt( longPeriodField.getText() );
			indicator.emaPeriod = Integer.parseInt( maField.getText() );
			indicator.smoothing = getSelectedMethod( maTypeCombo );
			// The reverse of the constructor's enum-to-index mapping. Index -1 (no selection)
			// matches no branch and keeps the previous priceSource.
			if( priceSourceCombo.getSelectedIndex() == 0 )
				indicator.priceSource = PriceSource.Fechamento;
			else if( priceSourceCombo.getSelectedIndex() == 1 )
				indicator.priceSource = PriceSource.Abertura;
			else if( priceSourceCombo.getSelectedIndex() == 2 )
				indicator.priceSource = PriceSource.Maximo;
			else if( priceSourceCombo.getSelectedIndex() == 3 )
				indicator.priceSource = PriceSource.Minimo;
			else if( priceSourceCombo.getSelectedIndex() == 4 )
				indicator.priceSource = PriceSource.Medio;
			// The lock is cleared on every push and set again only from useFirstRuleBox when the
			// panel is embedded and the box is visible. In every other case, a lock stored on the
			// indicator is dropped.
			indicator.setLocked( false );
			if( embedded && useFirstRuleBox.isVisible() )
				indicator.setLocked( useFirstRuleBox.isSelected() );
			if( changeListener == null )
				return;
			changeListener.stateChanged( new ChangeEvent( indicator ) );
		}
		catch( Exception e ) {
		}
	}
	
	/**
	 * Loads colorButton with the color whose slot number equals the selected row.
	 */
	@Override
	final void updateSelection() {
		
		colorButton.setColor( indicator.getColor( colorList.getSelectedIndex() ) );
	}

	/**
	 * Handles only events whose source is colorButton, and stores the picked color in the slot
	 * numbered like the selected row.
	 */
	@Override
	public final void actionPerformed( ActionEvent e ) {
		
		if( e.getSource().equals( colorButton ) ) {
			indicator.putColor( colorList.getSelectedIndex(), colorButton.color, true );
		}
	}

	/**
	 * Runs on every selection event of colorList, including the one fired at the end of the
	 * constructor.
	 */
	@Override
	public final void valueChanged( ListSelectionEvent e ) {

		if( e.getSource().equals( colorList ) )
			updateSelection();
	}
}
