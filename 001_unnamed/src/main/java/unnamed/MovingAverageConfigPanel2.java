/*
 * Edits a Qstick indicator: period count, moving-average type and histogram flag, plus a level
 * list whose selected entry decides which color slot the color button shows and edits. The list
 * content depends on the histogram flag, so toggling the checkbox re-lays out the base class's
 * line or bar options and rebuilds the list. Rebuilding ends in pushToSettings, which copies the
 * form into the indicator and notifies changeListener. A list selection only refreshes the color
 * button, while a color press writes the mapped slot at once.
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

/**
 * Permite definir as configurações de uma média móvel.
 */
final class MovingAverageConfigPanel2
	extends IndicatorOptionsPanel
	implements ActionListener, ListSelectionListener
{
    //-------------------------------------------------------------------------
    //  Atributos
    //-------------------------------------------------------------------------

    private JList list;
    private JComboBox typeCombo;
    private JTextField periodField;
    /**
     * histogramCheck drives both the level list content and the layout; firstRuleCheck is read
     * only when the panel is embedded and the box is visible.
     */
    private JCheckBox histogramCheck, firstRuleCheck;

    // Referência a configurações
    private Qstick settings = null;

    // Nomes dos níveis
    private String[] levelNames = { "Valor", "Alta", "Baixa", "Limite" };

    // ---------------------------------------------------------------------------------------------
    // Construtor
    // ---------------------------------------------------------------------------------------------

    MovingAverageConfigPanel2( Qstick settings, boolean embedded )
    {
		this.settings = settings;
		super.settings = settings;
		this.embedded = embedded;


		JLabel countLabel, typeLabel, colorLabel;
		JScrollPane levelScroll;

		setLayout( null );
        setOpaque( false );
        setBounds( 7, 7, 280, 300 );

		typeLabel = new JLabel( "Tipo da m\u00e9dia m\u00f3vel" );
		countLabel = new JLabel( "Per\u00edodos" );
		colorLabel = new JLabel( "Cores" );

		// Campos

		periodField = new JTextField();
		periodField.addKeyListener( new TextInputFilter( 3, false ) );
		periodField.addKeyListener( this );

		histogramCheck = new JCheckBox( "Histograma" );
		histogramCheck.setOpaque( false );
		// Clicks reach actionPerformed; setSelected in the constructor fires no ActionEvent, so
		// loading the initial value does not rebuild the list early.
		histogramCheck.addActionListener( this );
        
        firstRuleCheck = new JCheckBox( "Utilizar indicador da primeira regra" );
        firstRuleCheck.setOpaque( false );
        firstRuleCheck.setVisible( false );

		// No listener is attached to the type combo, so a new type reaches the indicator only the
		// next time pushToSettings runs.
		typeCombo = createMovingAverageBox();

		// Lista para identificar as séries/linhas do indicador

		list = new JList();
		list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		list.setModel( new DefaultListModel() );
		list.setBounds( 0, 0, 120, 50 );
		// Selection changes made in code by refreshLevelList also arrive in valueChanged.
		list.addListSelectionListener( this );

		levelScroll = new JScrollPane( list );

		// Botão para abrir o seletor de cores

		colorButton = new ColorPickerPanel( owner, Color.white, this );
		colorButton.setToolTipText( "Clique aqui para alterar a cor" );

		// Layout

		countLabel.setBounds( 10, 15, 120, 14 );
		periodField.setBounds( 10, 30, 120, 20 );
		typeLabel.setBounds( 10, 60, 120, 14 );
		typeCombo.setBounds( 10, 75, 120, 20 );
		histogramCheck.setBounds( 138, 75, 120, 20 );
		colorLabel.setBounds( 10, 105, 100, 14 );
		// The scroll pane reuses the 120x50 size given to the list above.
		levelScroll.setBounds( 10, 120, list.getWidth(), list.getHeight() );
		colorButton.setBounds( 142, 120, 120, 21 );
        firstRuleCheck.setBounds(0+6, 107, 250, 17);

		// Campos

		add( countLabel );
		add( periodField );
		add( typeLabel );
		add( typeCombo );

		// Embedded panels show only the period and type controls; the histogram box still exists
		// and is still read by pushToSettings.
		if( ! this.embedded )
		{
			add( histogramCheck );
			add( colorLabel );
			add( levelScroll );
			add( colorButton );
		}
        
        add(firstRuleCheck);

		// Valores iniciais

		periodField.setText( Integer.toString( settings.getCount() ) );
		histogramCheck.setSelected( settings.isSelected() );
        firstRuleCheck.setSelected( settings.isLocked() );
        
        selectMethod( typeCombo, settings.averageType );
		setHistogramLayout( settings.isSelected() );

		// Fills the list, selects its first entry and then pushes the form, so constructing the
		// panel already writes the loaded values back and notifies changeListener if one is set.
		refreshLevelList();
        
        if( ! this.embedded )
            this.firstRuleCheck.setVisible( false );
    }

    @Override
    final ChartSeries getSettings()
    {
        return settings;
    }

    // ---------------------------------------------------------------------------------------------
    // Verificação
    // ---------------------------------------------------------------------------------------------

    @Override
    final boolean isInputValid()
    {
        if( ! requireField( periodField, "n\u00famero de per\u00edodos" ) )
            return false;

        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Etapa de aplicação
    // ---------------------------------------------------------------------------------------------

	@Override
	final void pushToSettings ()
	{
        try
        {
            super.pushToSettings();

            // An empty or non-numeric period throws here, before any of this panel's own values
            // are written; the catch swallows it and no change event is sent.
            settings.setCount( Integer.parseInt( periodField.getText() ) );
            settings.setSelected( histogramCheck.isSelected() );
            settings.averageType = getSelectedMethod( typeCombo );
            // The lock is cleared on each push and restored only from the visible checkbox of an
            // embedded panel.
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

    // ---------------------------------------------------------------------------------------------
    // Layouts
    // ---------------------------------------------------------------------------------------------

    private void setHistogramLayout( boolean enabled )
    {
        // Embedded panels keep the layout as is; otherwise histogram mode passes 180 to the bar
        // options and -1 to the line options, and line mode swaps the two values.
        if( this.embedded )
            return;
        
        if( enabled )
        {
            layoutLineOptions( -1 );
            layoutBarOptions( 180 );
        }
        else
        {
            layoutLineOptions( 180 );
            layoutBarOptions( -1 );
        }
    }

    private void refreshLevelList()
    {
        // Lista
        
        DefaultListModel lstLevels = ( DefaultListModel ) this.list.getModel();
        lstLevels.clear();
        
        // Histogram mode lists 'Alta' and 'Baixa' (levelNames 1 and 2), line mode only 'Valor';
        // 'Limite', the last name, is always appended, giving 3 or 2 entries.
        if( this.histogramCheck.isSelected() )
        {
            for( int i = 1; i < 3; i++ )
                lstLevels.addElement( this.levelNames[ i ] );
        }
        else
        {
            lstLevels.addElement( this.levelNames[ 0 ] );
        }
        
        lstLevels.addElement( this.levelNames[ this.levelNames.length - 1 ] );
        
        // Selecting index 0 fires valueChanged, which calls updateSelection, so the color button
        // shows the first level's color after each rebuild.
        this.list.setSelectedIndex( 0 );
        
        pushToSettings();
    }

    @Override
    final void updateSelection()
    {
        int levelIndex = this.list.getSelectedIndex();

        if( levelIndex < 0 )
            levelIndex = 0;

        // List index maps to a color slot by mode: in line mode index 0 to slot 0 and 1 to slot 3;
        // in histogram mode 0 to 1, 1 to 2 and 2 to 3. Example: in histogram mode selecting
        // 'Limite' (index 2) shows slot 3. No selection counts as index 0.
        if( ! this.histogramCheck.isSelected() )
        {
            if( levelIndex == 0 )
                this.colorButton.setColor( this.settings.getColor( 0 ) );
            else if( levelIndex == 1 )
                this.colorButton.setColor( this.settings.getColor( 3 ) );
        }
        else
        {
            if( levelIndex == 0 )
                this.colorButton.setColor( this.settings.getColor( 1 ) );
            else if( levelIndex == 1 )
                this.colorButton.setColor( this.settings.getColor( 2 ) );
            else if( levelIndex == 2 )
                this.colorButton.setColor( this.settings.getColor( 3 ) );
        }
    }

    ////////////////////////////////
    //  Gestores de Eventos
    ////////////////////////////////

    @Override
    public final void actionPerformed( ActionEvent event )
    {
        if( event.getSource().equals( this.colorButton ) )
        {
            int levelIndex = this.list.getSelectedIndex();

            if( levelIndex < 0 )
                levelIndex = 0;

            Color color = this.colorButton.color;

            // Writes the picked color into the same slot updateSelection reads for this index, so
            // the two mappings must stay in step.
            if( ! this.histogramCheck.isSelected() )
            {
                if( levelIndex == 0 )
                    this.settings.putColor( 0, color, true );
                else if( levelIndex == 1 )
                    this.settings.putColor( 3, color, true );
            }
            else
            {
                if( levelIndex == 0 )
                    this.settings.putColor( 1, color, true );
                else if( levelIndex == 1 )
                    this.settings.putColor( 2, color, true );
                else if( levelIndex == 2 )
                    this.settings.putColor( 3, color, true );
            }
        }
        else if( event.getSource().equals( this.histogramCheck ) )
        {
            // The layout is switched before the list is rebuilt; refreshLevelList then pushes the
            // new histogram flag to the indicator.
            setHistogramLayout( this.histogramCheck.isSelected() );
            refreshLevelList();
        }
    }

    @Override
    public final void valueChanged ( ListSelectionEvent event )
    {
        if( event.getSource().equals( this.list ) )
            updateSelection();
    }
}
