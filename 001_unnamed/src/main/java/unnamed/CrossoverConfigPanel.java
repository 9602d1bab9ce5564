/*
 * Edits a RaviIndicator through a fixed-position Swing form: a moving-average type combo, a
 * price-source combo, two period fields and, when not embedded, a color button and the base
 * class's line options. The constructor copies the indicator's values into the controls before
 * attaching the combo listeners, so loading writes nothing back. Later combo changes call
 * pushToSettings, which runs the base push, copies every control into the same indicator object
 * and notifies changeListener with that indicator as the event source. Color-button presses write
 * color slot 0 directly instead.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Painel de configuração de um indicador com médias móveis de período curto e longo.
 */
final class CrossoverConfigPanel
	extends IndicatorOptionsPanel
	implements ActionListener, ListSelectionListener
{
    //-------------------------------------------------------------------------
    //  Atributos
    //-------------------------------------------------------------------------

    private JLabel valueLabel;
	private JComboBox typeCombo, sourceCombo;
    private JTextField shortPeriodField, longPeriodField;
    private JCheckBox firstRuleCheck;

    // Referência a configurações
    private RaviIndicator settings = null;

    // ---------------------------------------------------------------------------------------------
    // Construtor
    // ---------------------------------------------------------------------------------------------

	CrossoverConfigPanel( RaviIndicator settings, boolean embedded )
	{
		// This typed field and the base-class field point at the same indicator, so the base push
		// and this class's writes to priceIndex, calcMode and the periods land on one object.
		this.settings = settings;
		super.settings = settings;
		this.embedded = embedded;

		JLabel shortPeriodLabel, longPeriodLabel, typeLabel, colorLabel;

		// With a null layout nothing is sized automatically; each component added below needs its
		// explicit setBounds call in the layout block or it will not show.
		setLayout( null );
        setOpaque( false );
        setBounds( 7, 7, 280, 300 );

		typeLabel = new JLabel( "Tipo da m\u00e9dia m\u00f3vel" );
		shortPeriodLabel = new JLabel( "Per\u00edodo curto" );
		longPeriodLabel = new JLabel( "Per\u00edodo longo" );
		colorLabel = new JLabel( "Cor" );
		valueLabel = new JLabel( "Valor" );

		// Campos

		typeCombo = createMovingAverageBox();
        
		// Each item's position is what is stored as settings.priceIndex and restored with
		// setSelectedIndex, so inserting or reordering items changes the meaning of stored
		// indexes.
		sourceCombo = new JComboBox();
		sourceCombo.addItem( "Fechamento" );
		sourceCombo.addItem( "Abertura" );
		sourceCombo.addItem( "M\u00e1ximo" );
		sourceCombo.addItem( "M\u00ednimo" );
		sourceCombo.addItem( "M\u00e9dio" );

		shortPeriodField = new JTextField();
		longPeriodField = new JTextField();

		shortPeriodField.addKeyListener( new TextInputFilter( 3, false ) );
		longPeriodField.addKeyListener( new TextInputFilter( 3, false ) );
		shortPeriodField.addKeyListener( this );
		longPeriodField.addKeyListener( this );
        
        // Starts hidden, and the constructor hides it again outside embedded mode; pushToSettings
        // reads it only while the panel is embedded and the box is visible, otherwise the
        // indicator ends up unlocked.
        firstRuleCheck = new JCheckBox( "Utilizar indicador da primeira regra" );
        firstRuleCheck.setOpaque( false );
        firstRuleCheck.setVisible( false );

		// Botão para abrir o seletor de cores

		colorButton = new ColorPickerPanel( owner, Color.white, this );
		colorButton.setToolTipText( "Clique aqui para alterar a cor" );

		// Layout

		typeLabel.setBounds( 10, 15, 120, 14 );
		typeCombo.setBounds( 10, 30, 120, 20 );
		valueLabel.setBounds( 142, 15, 50, 14 );
		sourceCombo.setBounds( 142, 30, 120, 20 );
		shortPeriodLabel.setBounds( 10, 60, 120, 14 );
		shortPeriodField.setBounds( 10, 75, 120, 20 );
		longPeriodLabel.setBounds( 142, 60, 120, 14 );
		longPeriodField.setBounds( 142, 75, 120, 20 );
		colorLabel.setBounds( 10, 105, 100, 14 );
		colorButton.setBounds( 10, 120, 120, 21 );
        firstRuleCheck.setBounds(0+6, 107, 250, 17);

		// Campos

		add( typeLabel );
		add( typeCombo );
		add( valueLabel );
		add( sourceCombo );
		add( shortPeriodLabel );
		add( shortPeriodField );
		add( longPeriodLabel );
		add( longPeriodField );

		// Embedded panels leave out the color label, color button and line options; the color
		// button is still created, so updateSelection and actionPerformed can use it without null
		// checks.
		if( ! this.embedded )
		{
            add( colorLabel );
			add( colorButton );
            
			layoutLineOptions( 150 );
		}
        
        add(firstRuleCheck);

		// Valores iniciais

		selectMethod( typeCombo, settings.calcMode );
		sourceCombo.setSelectedIndex( settings.priceIndex );
		shortPeriodField.setText( Integer.toString( settings.shortPeriod ) );
		longPeriodField.setText( Integer.toString( settings.longPeriod ) );
        firstRuleCheck.setSelected( settings.isLocked() );

		// Cor inicial do botão
		updateSelection();

		typeCombo.addActionListener( this );
		sourceCombo.addActionListener( this );
        
        if( ! this.embedded )
            this.firstRuleCheck.setVisible( false );
	}

    @Override
    final ChartSeries getSettings()
    {
        return this.settings;
    }

    // ---------------------------------------------------------------------------------------------
    // Verificação
    // ---------------------------------------------------------------------------------------------

	@Override
	final boolean isInputValid()
	{
		// The long period is checked only if the short one passed; the two periods are not
		// compared with each other.
		if( ! requireField( shortPeriodField, "per\u00edodo curto" ) )
			return false;

        if( ! requireField( longPeriodField, "per\u00edodo longo" ) )
            return false;

        return true;
	}
	
	// ---------------------------------------------------------------------------------------------
	// Etapa de aplicação
	// ---------------------------------------------------------------------------------------------

	@Override
	final void pushToSettings()
	{
        // Any exception, such as parseInt on an empty period, ends the push silently: assignments
        // made before the failing line stay in the indicator and no change event is sent. Example:
        // short '9' and long '' set priceIndex, calcMode and shortPeriod to 9, then stop at the
        // long period.
        try
        {
            super.pushToSettings();

            settings.priceIndex = sourceCombo.getSelectedIndex();
            settings.calcMode = getSelectedMethod( typeCombo );

            settings.shortPeriod = Integer.parseInt( shortPeriodField.getText() );
            settings.longPeriod = Integer.parseInt( longPeriodField.getText() );
            // The lock is cleared on every push and set again only from the checkbox of an
            // embedded panel where it is visible.
            settings.setLocked( false );
            
            if( this.embedded && this.firstRuleCheck.isVisible() )
                settings.setLocked( firstRuleCheck.isSelected() );
            
            if( changeListener == null )
                return;
            
            changeListener.stateChanged( new ChangeEvent( settings ) );
        }
        catch( Exception e )
        {
            return; // Not valid
        }
    }

    @Override
    final void updateSelection()
    {
        this.colorButton.setColor( this.settings.getColor( 0 ) );
    }

    ////////////////////////////////
    //  Gestores de Eventos
    ////////////////////////////////

	/*
	 * Cor, tipo de média móvel ou valor.
	 */
    @Override
    public final void actionPerformed( ActionEvent event )
    {
        // Color changes go straight to slot 0 without a full push; a change in either combo
        // re-reads the whole form, period fields included.
        if( event.getSource().equals( this.colorButton ) )
            this.settings.putColor( 0, this.colorButton.color, true );
        else if( event.getSource().equals( typeCombo ) || event.getSource().equals( sourceCombo ) )
            pushToSettings();
    }

	/*
	 * Tipo de média móvel ou valor.
	 */
	@Override
	public final void valueChanged ( ListSelectionEvent event )
	{
		if( event.getSource().equals( typeCombo ) )
			pushToSettings();
		else if( event.getSource().equals( sourceCombo ) )
            pushToSettings();
    }
}
