/*
 * A modal dialog that edits a caller's boolean array of six portfolio display options in place.
 * Each checkbox starts from its matching element, and OK or Enter writes all six back only when at
 * least one box is checked. Cancel or Escape hides the dialog without touching the array, so the
 * array passed in holds the outcome once the dialog is hidden.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

final class PortfolioDisplayOptionsDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
	private Color backgroundColor = new Color(230,230,230);
	private boolean firstTime = true;
	/**
	 * This is the caller's array itself, not a copy; it needs at least six elements, indexed in
	 * checkbox order from general to user portfolios.
	 */
	private boolean[] options = null;
	
	private JCheckBox showGeneral = null;
	private JCheckBox showIndices = null;
	private JCheckBox showSectors = null;
	private JCheckBox showSubsectors = null;
	private JCheckBox showSegments = null;
	private JCheckBox showUserPortfolios = null;
	
	private JButton okButton = null;
	private JButton cancelButton = null;
	
	// ------------------------------------------------------------------------
	PortfolioDisplayOptionsDialog(Window owner, boolean[] options)
	{
		super(owner);
		
		this.options = options;
		this.setModal(true);
		this.setLayout(null);
		this.setSize(270,219);
		this.setResizable(false);
		this.addWindowListener(this);
		this.setTitle("Opções de exibição de portfólio");
		this.getContentPane().setBackground(this.backgroundColor);
		// Both keystrokes share this listener, and their action command strings tell them apart in
		// actionPerformed.
		this.getRootPane().registerKeyboardAction(this,"ESC",KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.getRootPane().registerKeyboardAction(this,"ENTER",KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		this.okButton = new JButton("OK");
		this.okButton.addActionListener(this);
		this.cancelButton = new JButton("Cancelar");
		this.cancelButton.addActionListener(this);
		
		this.showGeneral = new JCheckBox("Exibir portfólios gerais");
		this.showIndices = new JCheckBox("Exibir portfólios dos índices Bovespa");
		this.showSectors = new JCheckBox("Exibir portfólios dos setores");
		this.showSubsectors = new JCheckBox("Exibir portfólios dos subsetores");
		this.showSegments = new JCheckBox("Exibir portfólios dos segmentos");
		this.showUserPortfolios = new JCheckBox("Exibir portfólios criados pelo usuário");
		
		this.showGeneral.setBackground(this.backgroundColor);
		this.showIndices.setBackground(this.backgroundColor);
		this.showSectors.setBackground(this.backgroundColor);
		this.showSubsectors.setBackground(this.backgroundColor);
		this.showSegments.setBackground(this.backgroundColor);
		this.showUserPortfolios.setBackground(this.backgroundColor);
		
		// The checkboxes are stacked 20 pixels apart, starting at y=12.
		this.showGeneral.setBounds(14,12,220,20);
		this.showIndices.setBounds(14,32,220,20);
		this.showSectors.setBounds(14,52,220,20);
		this.showSubsectors.setBounds(14,72,220,20);
		this.showSegments.setBounds(14,92,220,20);
		this.showUserPortfolios.setBounds(14,112,220,20);
		
		// Each box starts from the matching array element, so the dialog opens showing the
		// caller's current choices.
		this.showGeneral.setSelected(this.options[0]);
		this.showIndices.setSelected(this.options[1]);
		this.showSectors.setSelected(this.options[2]);
		this.showSubsectors.setSelected(this.options[3]);
		this.showSegments.setSelected(this.options[4]);
		this.showUserPortfolios.setSelected(this.options[5]);
		
		this.add(this.showGeneral);
		this.add(this.showIndices);
		this.add(this.showSectors);
		this.add(this.showSubsectors);
		this.add(this.showSegments);
		this.add(this.showUserPortfolios);
		
		this.add(this.cancelButton);
		this.add(this.okButton);
		
		// The buttons are right-aligned, with OK last, and leave a 12-pixel gap between them.
		this.okButton.setBounds(176,150,75,24);
		this.cancelButton.setBounds(89,150,75,24);
		
		Rectangle rect = this.getBounds();
		Dimension dim = this.getToolkit().getScreenSize();
		// Centers the dialog on screen, e.g. a 1920x1080 screen and the 270x219 size give
		// (825,430).
		this.setLocation((dim.width-rect.width)/2,(dim.height-rect.height)/2);
		UiUtils.applyFonts((Container)this);
	}
	
	// ------------------------------------------------------------------------
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		String actionCommand = event.getActionCommand();
		
		// Escape and Enter arrive with the root pane as their source, so the action command
		// decides which branch runs.
		if( source.equals(this.cancelButton) || (source.equals(this.getRootPane()) && actionCommand.equals("ESC")) )
		{
			this.setVisible(false);
		}
		else if( source.equals(this.okButton) || (source.equals(this.getRootPane()) && actionCommand.equals("ENTER")) )
		{
			// Counting the checked boxes keeps at least one option on: with none checked, a
			// warning is shown, the dialog stays open and the array is left unchanged.
			int count = 0;
			
			if( this.showGeneral.isSelected() ) count++;
			if( this.showIndices.isSelected() ) count++;
			if( this.showSectors.isSelected() ) count++;
			if( this.showSubsectors.isSelected() ) count++;
			if( this.showSegments.isSelected() ) count++;
			if( this.showUserPortfolios.isSelected() ) count++;
			
			if( count == 0 )
			{
				UiUtils.showWarning(this,"É necessário selecionar pelo menos uma opção.");
				return;
			}
			
			// The array is written only after that check passes, and always all six elements
			// together.
			this.options[0] = this.showGeneral.isSelected();
			this.options[1] = this.showIndices.isSelected();
			this.options[2] = this.showSectors.isSelected();
			this.options[3] = this.showSubsectors.isSelected();
			this.options[4] = this.showSegments.isSelected();
			this.options[5] = this.showUserPortfolios.isSelected();
			
			this.setVisible(false);
		}
	}
	
	// ------------------------------------------------------------------------
	public final void windowActivated(WindowEvent event)
	{
		if( this.firstTime == true )
		{
			// Focus moves to OK on the first activation only, so later activations keep whatever
			// the user last focused.
			this.firstTime = false;
			this.okButton.requestFocus();
		}
	}
	// ------------------------------------------------------------------------
	public final void windowOpened(WindowEvent e) {}
	public final void windowClosed(WindowEvent e) {}
	public final void windowClosing(WindowEvent e) {}
	public final void windowIconified(WindowEvent e) {}
	public final void windowDeactivated(WindowEvent e) {}
	public final void windowDeiconified(WindowEvent e) {}
	
	// ------------------------------------------------------------------------
}
