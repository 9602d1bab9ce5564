/*
 * Edits an ElliottOscillator indicator: short and long periods, moving-average type, a histogram
 * switch, and a color list whose rows depend on that switch. The constructor copies the indicator
 * into the controls, then lays out and fills the color rows. Filling the rows ends with
 * pushToSettings, so every rebuild writes the controls into the indicator and notifies
 * changeListener. Toggling histogramCheck reruns layout and row building. updateSelection and
 * actionPerformed share a table that turns a row number into a color slot according to the current
 * mode.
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

final class MovingAverageSettingsPanel3 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	/**
	 * The object being edited, also stored in the inherited settings field and returned by
	 * getSettings.
	 */
	private ElliottOscillator indicator = null;

	private JList colorList;
	private JTextField shortPeriodField, longPeriodField;
	private JComboBox maTypeCombo;
	private JCheckBox histogramCheck, useFirstRuleBox;
	
	/**
	 * Labels chosen by refreshColorList: "Valor" only in line mode, "Alta" and "Baixa" only in
	 * histogram mode, and the last entry in both modes.
	 */
	private String[] colorNames = { "Valor", "Alta", "Baixa", "Limite" };

	MovingAverageSettingsPanel3( ElliottOscillator settings, boolean embedded ) {
		indicator = settings;
		super.settings = indicator;
		super.embedded = embedded;
		setLayout( null );
		setOpaque( false );
		setBounds( 7, 7, 280, 300 );
		JLabel shortLabel = new JLabel( "Período curto" );
		JLabel longLabel = new JLabel( "Período longo" );
		JLabel maTypeLabel = new JLabel( "Tipo da média móvel" );
		JLabel colorsLabel = new JLabel( "Cores" );
		shortPeriodField = new JTextField();
		longPeriodField = new JTextField();
		shortPeriodField.addKeyListener( new TextInputFilter( 3, false ) );
		longPeriodField.addKeyListener( new TextInputFilter( 3, false ) );
		// The panel also takes key events from both period fields. Its own declaration names only
		// ActionListener and ListSelectionListener, so that listener type has to come from
		// IndicatorOptionsPanel.
		shortPeriodField.addKeyListener( this );
		longPeriodField.addKeyListener( this );
		maTypeCombo = createMovingAverageBox();
		histogramCheck = new JCheckBox( "Histograma" );
		histogramCheck.setOpaque( false );
		// Clicks arrive in actionPerformed, which relays out the panel and rebuilds the color
		// rows.
		histogramCheck.addActionListener( this );
		useFirstRuleBox = new JCheckBox( "Utilizar indicador da primeira regra" );
		useFirstRuleBox.setOpaque( false );
		useFirstRuleBox.setVisible( false );
    	colorList = new JList();
    	colorList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    	colorList.setModel( new DefaultListModel() );
    	// Used only as a size (120 by 50) that is read back below for listScroll.
    	colorList.setBounds( 0, 0, 120, 50 );
    	colorList.addListSelectionListener( this );
    	JScrollPane listScroll = new JScrollPane( colorList );
    	colorButton = new ColorPickerPanel( owner, Color.white, this );
    	colorButton.setToolTipText( "Clique aqui para alterar a cor" );
		shortLabel.setBounds( 10, 15, 120, 14 );
		shortPeriodField.setBounds( 10, 30, 120, 20 );
		longLabel.setBounds( 142, 15, 120, 14 );
		longPeriodField.setBounds( 142, 30, 120, 20 );
		maTypeLabel.setBounds( 10, 60, 120, 14 );
		maTypeCombo.setBounds( 10, 75, 120, 20 );
		histogramCheck.setBounds( 142 - 4, 75, 120, 20 );
		colorsLabel.setBounds( 10, 105, 100, 14 );
		listScroll.setBounds( 10, 120, colorList.getWidth(), colorList.getHeight() );
		colorButton.setBounds( 142, 120, 120, 21 );
		useFirstRuleBox.setBounds( 6, 107, 250, 17 );
		add( shortLabel );
		add( shortPeriodField );
		add( longLabel );
		add( longPeriodField );
		add( maTypeLabel );
		add( maTypeCombo );
        if( !embedded ) {
			add( histogramCheck );
			add( colorsLabel );
			add( listScroll );
			add( colorButton );
        }
		add( useFirstRuleBox );
		shortPeriodField.setText( Integer.toString( indicator.fastPeriod ) );
		longPeriodField.setText( Integer.toString( indicator.slowPeriod ) );
		// Setting the box from code fires no ActionEvent, so the calls below set up layout and
		// rows for the loaded state.
		histogramCheck.setSelected( indicator.isSelected() );
		useFirstRuleBox.setSelected( indicator.isLocked() );
		selectMethod( maTypeCombo, indicator.averageType );
		layoutForHistogram( indicator.isSelected() );
		// Builds the rows and then calls apply(). As a result, construction already writes the
		// fields to indicator and, with useFirstRuleBox still hidden, sets the locked flag to
		// false.
		refreshColorList();
        if( !embedded )
    		useFirstRuleBox.setVisible( false );
	}

	@Override
	final ChartSeries getSettings() {

		return indicator;
	}

	/**
	 * Checks only the two period fields, in order. No relation between the short and long values
	 * is checked here.
	 */
	@Override
	final boolean isInputValid() {
		
		if( !requireField( shortPeriodField, "período curto" ) )
			return false;
		if( !requireField( longPeriodField, "período longo" ) )
			return false;
 		return true;
	}

	/**
	 * Writes fastPeriod, slowPeriod, the histogram flag and averageType in that order. A parse
	 * failure ends the method silently. refreshColorList also runs this on each toggle, so
	 * toggling histogramCheck while the long field is empty rebuilds the rows for the new mode.
	 * The indicator keeps its old histogram flag, averageType and lock, and no ChangeEvent is
	 * sent.
	 */
	@Override
	final void pushToSettings() {
	
		try {
			super.pushToSettings();
			indicator.fastPeriod = Integer.parseInt( shortPeriodField.getText() );
			indicator.slowPeriod = Integer.parseInt( longPeriodField.getText() );
			indicator.setSelected( histogramCheck.isSelected() );
			indicator.averageType = getSelectedMethod( maTypeCombo );
			// The lock is reset on every push and restored from useFirstRuleBox only when the
			// panel is embedded and the box is visible.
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
	 * The inherited layout helper for the current mode gets 180 and the other gets -1. Embedded
	 * panels skip both calls.
	 */
	private void layoutForHistogram( boolean histogram ) {

		if( !embedded ) {
			if( histogram ) {
				layoutLineOptions( -1 );
				layoutBarOptions( 180 );
			}
			else {
				layoutLineOptions( 180 );
				layoutBarOptions( -1 );
			}
		}
	}
	
	/**
	 * Rebuilds the rows for the current mode: two rows (Valor, Limite) in line mode and three
	 * (Alta, Baixa, Limite) in histogram mode. It then selects row 0 and pushes the controls into
	 * the indicator.
	 */
	private void refreshColorList() {

		DefaultListModel listModel = (DefaultListModel)colorList.getModel();
		listModel.clear();
		if( !histogramCheck.isSelected() )
			for( int i = 0; i <= 0; i++ )
				listModel.addElement( colorNames[ i ] );
		else
			for( int i = 1; i < 3; i++ )
				listModel.addElement( colorNames[ i ] );
		listModel.addElement( colorNames[ colorNames.length - 1 ] );
		colorList.setSelectedIndex( 0 );
		// A histogram toggle therefore reaches the indicator and changeListener right away, with
		// no separate apply step.
		pushToSettings();
	}

	/**
	 * Row-to-slot table: in line mode row 0 shows slot 0 and row 1 shows slot 3; in histogram mode
	 * rows 0, 1 and 2 show slots 1, 2 and 3. A row outside the table leaves colorButton unchanged.
	 */
	@Override
	final void updateSelection() {

		int selected = colorList.getSelectedIndex();
		// The selection can read -1 while the rows are being cleared or before one is chosen; in
		// that case row 0 is used.
		if( selected < 0 )
			selected = 0;
		if( !histogramCheck.isSelected() ) {
			if( selected == 0 )
				colorButton.setColor( indicator.getColor( 0 ) );
			else if( selected == 1 )
				colorButton.setColor( indicator.getColor( 3 ) );
		}
		else {
			if( selected == 0 )
				colorButton.setColor( indicator.getColor( 1 ) );
			else if( selected == 1 )
				colorButton.setColor( indicator.getColor( 2 ) );
			else if( selected == 2 )
				colorButton.setColor( indicator.getColor( 3 ) );
		}
	}
	
	/**
	 * Writes colors with the same row-to-slot table as updateSelection, so the two have to change
	 * together.
	 */
	@Override
	public final void actionPerformed( ActionEvent e ) {
		
		if( e.getSource().equals( colorButton ) ) {
			int selected = colorList.getSelectedIndex();
			if( selected < 0 )
				selected = 0;
			Color color = colorButton.color;
			if( !histogramCheck.isSelected() ) {
				if( selected == 0 )
					indicator.putColor( 0, color, true );
				else if( selected == 1 )
					indicator.putColor( 3, color, true );
			}
			else {
				if( selected == 0 )
					indicator.putColor( 1, color, true );
				else if( selected == 1 )
					indicator.putColor( 2, color, true );
				else if( selected == 2 )
					indicator.putColor( 3, color, true );
			}
		}
		else if( e.getSource().equals( histogramCheck ) ) {
			// Layout is changed first; the row rebuild then selects row 0 and pushes the new
			// histogram flag.
			layoutForHistogram( histogramCheck.isSelected() );
			refreshColorList();
		}
	}

	/**
	 * Runs on every selection change of colorList, including the ones caused by refreshColorList.
	 */
	@Override
	public final void valueChanged( ListSelectionEvent e ) {

		if( e.getSource().equals( colorList ) )
			updateSelection();
	}

}
