package unnamed;

import java.awt.Component;

import javax.swing.JOptionPane;

final class MessageDialogRunner implements Runnable
{
	//Fields
	private final Component parent;
	private final String message;
	
	//Methods
	MessageDialogRunner(final Component component, final String message)
	{
		super();
		
		this.parent = component;
		this.message = message;
		
		return;
	}
	
	public final void run()
	{
		final String strTitle;
		
		// showMessageDialog blocks until the dialog is dismissed, so UiUtils.lock is held for that
		// whole time.
		synchronized(UiUtils.lock)
		{
			strTitle = "Atenção";
			
			JOptionPane.showMessageDialog(this.parent, this.message, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}
		
		return;
	}
}
