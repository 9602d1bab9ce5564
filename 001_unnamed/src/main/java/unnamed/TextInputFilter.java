package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * Key filter for a text field. It limits the text length. In numeric mode it also restricts input
 * to digits, one ',' separator and optional signs. Upper or lower case is applied after each key
 * release.
 */
final class TextInputFilter implements KeyListener
{    
    // Attributes:
    private JTextField edit = null;
    
    /**
     * upperCase wins when both case flags are set.
     */
    boolean upperCase = false;
    boolean lowerCase = false;
    /**
     * Compared with the length of the whole field text. With 0, every typed character is blocked
     * unless text is selected.
     */
    int maxLength = 0;
    
    private boolean numericOnly = false;
    private boolean allowSign = false;
    private boolean allowDecimal = false;
    
    // Create a filter with maximum text length:
    TextInputFilter(int maxLength)
    {
        this.numericOnly = false;
        this.maxLength = maxLength;
    } // end constructor
    
    // Create a numeric filter with maximum number of characters:
    TextInputFilter(int maxLength, boolean decimal)
    {
        this.numericOnly = true;
        this.maxLength = maxLength;
        this.allowDecimal = decimal;
    } // end constructor
   
    // Create a numeric filter with maximum number of
    // characters and a sign option:
    TextInputFilter(int maxLength, boolean decimal, boolean sign)
    {
        this.numericOnly = true;
        this.maxLength = maxLength;
        this.allowDecimal = decimal;
        this.allowSign = sign;
    } // end constructor
        
    public final void keyTyped(KeyEvent e)
    {
        // true means the key is accepted; the event is consumed only when this stays false.
        boolean accepted = false;
        
        char key = e.getKeyChar();
        // Backspace, Enter and Delete always pass, ignoring the length and numeric rules.

        // Allow delete operations:
        if (key == KeyEvent.VK_BACK_SPACE || key == KeyEvent.VK_ENTER || key == KeyEvent.VK_DELETE)
            accepted = true;
        
        // Check for text input:
        else
        {
            // Check text field -- Block further input 
            // if max length has been reached:
            if (e.getSource() instanceof JTextField)
            {
                // Remembered so keyReleased can rewrite the case of the same field.
                this.edit = (JTextField)e.getSource();
                String selection = this.edit.getSelectedText();
                // A non-empty selection will be replaced by the typed key, so typing is allowed
                // even at the limit.
                if (this.edit.getText().length() >= this.maxLength &&
                (selection == null || selection.length() == 0))
                {
                    e.consume();
                    return;
                } // end if
                
                // Check for decimal input:
                if (this.numericOnly)
                {
                    // Only ',' is taken as decimal separator, and only while the text holds none.
                    if (this.allowDecimal && key == ',')
                    {
                        String text = this.edit.getText();
                        
                        // Can type one decimal separator:
                        if (text != null && text.indexOf(',') == -1)
                            accepted = true;                        
                     } // end if 
                } // end if
            } // end if
            
            // Allow any character in text mode, digits in numeric mode:
            if (!this.numericOnly || (key >= '0' && key <= '9'))
                accepted = true;
            
            // Check for numeric sign input:
            if (this.allowSign && (key == '-' || key == '+'))
                accepted = true;
        } // end else
        
        // Disallow the operation:
        if (!accepted)
            e.consume(); 
    } // end method
  
    public final void keyPressed(KeyEvent e)
    {        
    } // end method
    
    public final void keyReleased(KeyEvent e)
    {
        // Stays null until a key has been typed into a JTextField, so no case conversion happens
        // before that.
        if (this.edit != null)
        {
            boolean update = false;
            int end = this.edit.getSelectionEnd();
            int start = this.edit.getSelectionStart();
            
            // Upper case:
            if (this.upperCase)
            {
                update = true;
                // setText moves the caret, so the selection read above is restored afterwards.
                this.edit.setText(this.edit.getText().toUpperCase());                
            } // end if

            // Lower case:
            else 
            if (this.lowerCase)
            {
                update = true;
                this.edit.setText(this.edit.getText().toLowerCase());
            } // end if
            
            // Update the text selection:
            if (update)
            {
                this.edit.setSelectionStart(start);
                this.edit.setSelectionEnd(end);
            } // end if
        } // end if
    } // end method

} // end class
