/*
 * Edits an ElderRay indicator: its period count, a histogram switch, and a color list whose rows
 * depend on that switch. The constructor copies the indicator into the controls, then lays out and
 * fills the color rows. Filling the rows always ends in pushToSettings, which writes the controls
 * back and notifies changeListener. Toggling histogramCheck repeats layout and row building.
 * updateSelection and actionPerformed share one row-to-slot table that depends on the mode.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class PeriodsSettingsPanel extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener {

	/**
	 * The object being edited, also stored in the inherited settings field and returned by
	 * getSettings.
	 */
	private ElderRay indicator = null;

	private JList colorList;
	private JTextField periodsField;
	private JCheckBox histogramCheck, useFirstRuleBox;
	
	/**
	 * A name's position here is not its color slot. In histogram mode "Alta" uses slot 1 and
	 * "Baixa" slot 2; in line mode "Valor" uses slot 0; "Limite" uses slot 3 in both modes.
	 */
	private String[] colorNames = { "Alta", "Baixa", "Valor", "Limite" };

	PeriodsSettingsPanel( ElderRay settings, boolean embedded ) {
		indicator = settings;
		super.settings = indicator;
		super.embedded = embedded;
		setLayout( null );
		setOpaque( false );
		setBounds( 7, 7, 280, 300 );
		JLabel periodsLabel = new JLabel( "Períodos" );
		JLabel colorsLabel = new JLabel( "Cores" );
		periodsField = new JTextField();
		periodsField.addKeyListener( new TextInputFilter( 3, false ) );
    	// The class declares only ActionListener and ListSelectionListener, so taking key events
    	// depends on what IndicatorOptionsPanel provides.
    	periodsField.addKeyListener( this );
		histogramCheck = new JCheckBox( "Histograma" );
		histogramCheck.setOpaque( false );
		histogramCheck.addActionListener( this );
		useFirstRuleBox = new JCheckBox( "Utilizar indicador da primeira regra" );
		useFirstRuleBox.setOpaque( false );
		useFirstRuleBox.setVisible( false );
    	colorList = new JList();
    	colorList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    	colorList.setModel( new DefaultListModel() );
    	// Serves only as a size (120 by 50) read back below for listScroll.
    	colorList.setBounds( 0, 0, 120, 50 );
    	colorList.addListSelectionListener( this );
    	JScrollPane listScroll = new JScrollPane( colorList );
    	colorButton = new ColorPickerPanel( owner, Color.white, this );
    	colorButton.setToolTipText( "Clique aqui para alterar a cor" );
		periodsLabel.setBounds( 10, 15, 120, 14 );
		periodsField.setBounds( 10, 30, 120, 20 );
		histogramCheck.setBounds( 142 - 4, 30, 120, 20 );
		colorsLabel.setBounds( 10, 60, 100, 14 );
		listScroll.setBounds( 10, 75, colorList.getWidth(), colorList.getHeight() );
		colorButton.setBounds( 142, 75, 120, 21 );
		useFirstRuleBox.setBounds( 6, 62, 250, 17 );
		add( periodsLabel );
		add( periodsField );
        if( !embedded ) {
			add( histogramCheck );
			add( colorsLabel );
			add( listScroll );
			add( colorButton );
        }
		add( useFirstRuleBox );
		periodsField.setText( Integer.toString( indicator.getCount() ) );
		// A setSelected call from code fires no ActionEvent, so layout and rows are built by the
		// explicit calls that follow.
		histogramCheck.setSelected( indicator.isSelected() );
		useFirstRuleBox.setSelected( indicator.isLocked() );
		layoutForHistogram( indicator.isSelected() );
		// Fills the rows and then calls apply(). As a result, building the panel already writes
		// the fields back to indicator and, with useFirstRuleBox still hidden, sets the locked
		// flag to false.
		refreshColorList();
        if( !embedded )
    		useFirstRuleBox.setVisible( false );
	}

	@Override
	final ChartSeries getSettings() {

		return indicator;
	}

	@Override
	final boolean isInputValid() {
		
		// Only the presence check of the inherited helper applies; no range is checked here.
		if( !requireField( periodsField, "número de períodos" ) )
			return false;
 		return true;
	}

	/**
	 * setCount runs before setSelected. A parse failure, for example from an empty periods field,
	 * skips the histogram flag, the lock reset and the ChangeEvent without any message.
	 */
	@Override
	final void pushToSettings() {
	
		try {
			super.pushToSettings();
			indicator.setCount( Integer.parseInt( periodsField.getText() ) );
			indicator.setSelected( histogramCheck.isSelected() );
			// Clears any stored lock unless the panel is embedded and useFirstRuleBox is visible.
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
	 * The helper for the active mode gets 135 and the other gets -1. Embedded panels skip both.
	 */
	private void layoutForHistogram( boolean histogram ) {

		if( !embedded ) {
			if( histogram ) {
				layoutLineOptions( -1 );
				layoutBarOptions( 135 );
			}
			else {
				layoutLineOptions( 135 );
				layoutBarOptions( -1 );
			}
		}
	}

	/**
	 * Histogram mode yields three rows (Alta, Baixa, Limite) and line mode two (Valor, Limite).
	 * Row 0 is then selected and the controls are pushed into the indicator.
	 */
	private void refreshColorList() {
		
		DefaultListModel listModel = (DefaultListModel)colorList.getModel();
		listModel.clear();
		if( histogramCheck.isSelected() )
			for( int i = 0; i < 2; i++ )
				listModel.addElement( colorNames[ i ] );
		else
			listModel.addElement( colorNames[ 2 ] );
		listModel.addElement( colorNames[ colorNames.length - 1 ] );
		colorList.setSelectedIndex( 0 );
		pushToSettings();
	}

	/**
	 * Line mode maps row 0 to slot 0 and row 1 to slot 3. Histogram mode maps rows 0, 1 and 2 to
	 * slots 1, 2 and 3. A selection of -1, possible while rows are cleared, is treated as row 0.
	 */
	@Override
	final void updateSelection() {

		int selected = colorList.getSelectedIndex();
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
	 * Color writes use the same table as updateSelection. A histogramCheck click relays out the
	 * panel first, then rebuilds the rows, which also pushes the new flag to the indicator.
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
			layoutForHistogram( histogramCheck.isSelected() );
			refreshColorList();
		}
	}

	/**
	 * Runs on every colorList selection change, including those caused by refreshColorList.
	 */
	@Override
	public final void valueChanged( ListSelectionEvent e ) {

		if( e.getSource().equals( colorList ) )
			updateSelection();
	}

}
