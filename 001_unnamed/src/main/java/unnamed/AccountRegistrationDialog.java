package unnamed;

import java.awt.Color;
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

final class AccountRegistrationDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
    private Color backgroundColor = new Color(230, 230, 230);
    boolean saved = false;

	private boolean firstTime = true;

	DatedEntry account;

	private JTextField nameField;
	private JTextField documentField;
	private JTextField emailField;
    private JPasswordField passwordField;
	private JPasswordField confirmPasswordField;

	private JLabel documentLabel;
	private JLabel nameLabel;

	private JComboBox documentTypeBox;

	private TextInputFilter documentKeyFilter;
	
	private JButton okButton;
	private JButton cancelButton;
	
	private QuoteServerClient store;

    // Declara se há diálogo de registro de conta aberto.
    private static boolean dialogShown = false;
    static boolean isDialogShown()
    {
        return dialogShown;
    }
    
    @SuppressWarnings({ "unchecked", "unused", "static-access" })
	AccountRegistrationDialog(Window parent, QuoteServerClient store, DatedEntry account)
	{
		super(parent);
		
		this.store = store;
		this.account = account;

		this.setModal(true);
		this.setLayout(null);
		this.setSize(350, 320);
		this.setResizable(false);
		this.addWindowListener(this);

        this.getContentPane().setBackground(backgroundColor);

        this.getRootPane().registerKeyboardAction(this, "ESC",   KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),  JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Criação dos componentes da dialog
		JLabel emailLabel          = new JLabel("e-mail");
		JLabel documentTypeLabel   = new JLabel("Tipo doc.");
		JLabel passwordLabel       = new JLabel("Senha (mínimo de 6 caracteres)");
		JLabel confirmPasswordLabel= new JLabel("Confirmação da senha");
				
		nameLabel                  = new JLabel("Nome completo (igual documento)");
		documentLabel              = new JLabel("Documento (somente números)");
		
		documentTypeBox = new JComboBox();
		
		documentTypeBox.addItem("CPF");
		documentTypeBox.addItem("CNPJ");
		
		documentTypeBox.setSelectedIndex(-1);
		documentTypeBox.addActionListener(this);
		documentTypeBox.setToolTipText("Selecione o tipo do documento");
		
		nameField    = new JTextField();
		documentField= new JTextField();
		emailField   = new JTextField();
		
		passwordField       = new JPasswordField();
		confirmPasswordField= new JPasswordField();
		
		TextInputFilter nameFilter    = new TextInputFilter(50);
		TextInputFilter emailFilter   = new TextInputFilter(50);

		TextInputFilter passwordFilter= new TextInputFilter(20);

		documentKeyFilter = new TextInputFilter(11, false);
		
		emailFilter.lowerCase = true;

		nameField.addKeyListener(nameFilter);
		documentField.addKeyListener(documentKeyFilter);
		emailField.addKeyListener(emailFilter);
		passwordField.addKeyListener(passwordFilter);
		confirmPasswordField.addKeyListener(passwordFilter);
		
		documentTypeLabel.setBounds(14, 12, 70, 14);
		documentLabel.setBounds(96, 12, 250, 14);

		nameLabel.setBounds(14, 57, 250, 14);
		emailLabel.setBounds(14, 102, 180, 14);
		passwordLabel.setBounds(14, 147, 180, 14);
		confirmPasswordLabel.setBounds(14, 192, 180, 14);
		
		documentTypeBox.setBounds(14, 27, 70, 20);
		documentField.setBounds(96, 27, 234, 20);
		
		nameField.setBounds(14, 72, 316, 20);
		emailField.setBounds(14, 117, 316, 20);
		passwordField.setBounds(14, 162, 205, 20);
		confirmPasswordField.setBounds(14, 207, 205, 20);
		
		okButton = new JButton("OK");
		
		okButton.addActionListener(this);
		okButton.setBounds(256, 250, 75, 24);

		cancelButton = new JButton("Cancelar");
		
		cancelButton.addActionListener(this);
		cancelButton.setBounds(169, 250, 75, 24);
		
		if (account == null)
		{
			setTitle("Nova Conta (Teste Grátis)");

			this.account = new DatedEntry();
		}
		
		else
		{
			setTitle("Minha Conta");
			
			if (account.description.length() == 11)
				documentLabel.setText("CPF");
			else
			{
				documentLabel.setText("CNPJ");
				nameLabel.setText("Razão social");
			}
			
			nameField.setEditable(false);
			documentField.setEditable(false);
			emailField.setEditable(false);

			passwordLabel.setVisible(false);
			passwordField.setVisible(false);
			confirmPasswordLabel.setVisible(false);
			confirmPasswordField.setVisible(false);
			cancelButton.setVisible(false);
			
			documentTypeBox.setVisible(false);
			documentTypeLabel.setVisible(false);

			documentLabel.setBounds(14, 12, 180, 14);
			documentField.setBounds(14, 27, 316, 20);
			
			okButton.setBounds(256, 160, 75, 24);
			okButton.setText("Fechar");

			setSize(350, 230);
			
			nameField.setText(account.name);
			documentField.setText(UiUtils.formatTaxId(account.description));
			emailField.setText(account.email);
		}
		
		add(documentTypeLabel);
		add(documentTypeBox);
		add(documentLabel);
		add(documentField);
		add(nameLabel);
		add(nameField);
		add(emailLabel);
		add(emailField);
		add(passwordLabel);
		add(passwordField);
		add(confirmPasswordLabel);
		add(confirmPasswordField);
		add(cancelButton);
		add(okButton);

        // Calcula a posição inicial da janela
		Rectangle dialogRect = getBounds();
		Dimension screenSize = getToolkit().getScreenSize();

		setLocation((screenSize.width - dialogRect.width) / 2, (screenSize.height - dialogRect.height) / 2);

        UiUtils.applyFonts(this);
	}
	
    // Invocado quando um action event ocorre
    @SuppressWarnings("unchecked")
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		String command = event.getActionCommand();
		
        if (source.equals(cancelButton) ||
        		
                (source.equals(getRootPane()) &&
                        command.equals("ESC")))
        {
        	dialogShown = false;
            setVisible(false);
        }
		
        else if (source.equals(okButton) ||
        		
                (source.equals(getRootPane()) &&
                        command.equals("ENTER")))
        {
        	if (nameField.isEditable())
        	{
        		if (documentTypeBox.getSelectedIndex() < 0)
        		{
            	    UiUtils.showWarning(this, "É necessário selecionar o tipo do documento.");

            	    documentTypeBox.requestFocus();
            	    
            		return;
        		}
    	
        		else if (documentTypeBox.getSelectedIndex() == 0)
        		{
    				if (!UiUtils.requireText(this, documentField, "É necessário especificar o CPF."))
    					return;
    				
    				if (!UiUtils.isValidCpf(UiUtils.readText(documentField)))
    				{
            	        UiUtils.showWarning(this, "CPF inválido.");
            	        
            	        documentField.requestFocus();
            	        
                		return;
    				}
    				
    				if (!UiUtils.requireText(this, nameField, "É necessário especificar o nome completo."))
    					return;
        		}
        		
        		else
        		{
				    if (!UiUtils.requireText(this, documentField, "É necessário especificar o CNPJ."))
					    return;
			
				    if (!UiUtils.isValidCnpj(UiUtils.readText(documentField)))
				    {
            	        UiUtils.showWarning(this, "CNPJ inválido.");
            	        
            	        documentField.requestFocus();
            	        
                		return;
				    }
				    
    				if (!UiUtils.requireText(this, nameField, "É necessário especificar a razão social."))
    					return;
        		}

        		if (!UiUtils.requireText(this, emailField, "É necessário especificar o e-mail."))
        		    return;

	            if (!UiUtils.isEmail(UiUtils.readText(emailField)))
	            {
    	            UiUtils.showWarning(this, "e-mail inválido.");
    	            
    	            emailField.requestFocus();
    	
            		return;
	            }

			    if (!UiUtils.requireText(this, passwordField, "É necessário especificar a senha."))
				    return;
			
			    String password = UiUtils.readText(passwordField);
			
			    if (password.length() < 6)
			    {
				    UiUtils.showWarning(this, "A senha deve ter pelo menos 6 caracteres.");
				
				    passwordField.requestFocus();
				
        			return;
			    }

			    if (password.indexOf("/") != -1)
			    {
				    UiUtils.showWarning(this, "A senha não pode conter barra: /");
				
				    passwordField.requestFocus();
				
        			return;
			    }
			
			    if (!UiUtils.requireText(this, confirmPasswordField, "É necessário especificar a confirmação da senha."))
				    return;

			    if (!password.equals(UiUtils.readText(confirmPasswordField)))
			    {
				    UiUtils.showWarning(this, "Senha não confere.");
				
				    passwordField.requestFocus();
				
        			return;
			    }
			
			    account.name = UiUtils.readText(nameField);
			    account.description = UiUtils.readText(documentField);
    	        account.setCode(UiUtils.readText(emailField));
    	        account.email = account.code;
			    account.notes = password;
			    
			    this.setVisible(false);

			    store.sendNewUserCode(account.code);
    	        
    	        AccountCodeDialog codeDialog = new AccountCodeDialog(this, store, account);
    	        
    	        codeDialog.setVisible(true);
    	        
    	        if (codeDialog.confirmed)
    	        {
        	        AccountDialog accountDialog;
    	        	
                    accountDialog = new AccountDialog(this, account, null);

                    accountDialog.setTitle("Nova Conta de Usuário");

                    for (int tabIndex = accountDialog.tabbedPane.getTabCount() - 1; tabIndex > 0; --tabIndex)
      	      	        accountDialog.tabbedPane.remove(tabIndex);

      	      	    accountDialog.addressLabel.setText("Endereço completo");
      	      	    accountDialog.complementLabel.setText("Complemento (opcional)");
      	      	    accountDialog.cityLabel.setText("Cidade (sem abreviações)");
      	      	    accountDialog.zipLabel.setText("CEP (somente números)");
      	      	    
      	      	    if (accountDialog.account.description.length() == 11)
      	      	    {
      	      	        accountDialog.phoneLabel.setText("Telefone fixo (opcional)");
      	      	        accountDialog.birthDateLabel.setText("Data de nascimento (DD/MM/AAAA)");
      	      	    }

      	      	    else
      	      	    {
      	      	        accountDialog.mobileLabel.setText("Telefone fixo");
      	      	        accountDialog.phoneLabel.setText("Celular (opcional)");
      	      	    }
      	      	    
                    accountDialog.stateCombo.setVisible(true);
                    accountDialog.stateNameField.setVisible(false);
                    
                    accountDialog.addressField.setEditable(true);
                    accountDialog.complementField.setEditable(true);
                    accountDialog.neighborhoodField.setEditable(true);
                    accountDialog.cityField.setEditable(true);
                    accountDialog.stateNameField.setEditable(true);
                    accountDialog.zipField.setEditable(true);
                    
                    accountDialog.areaCodeField.setEditable(true);
                    accountDialog.phoneField.setEditable(true);
                    accountDialog.mobileAreaCodeField.setEditable(true);
                    accountDialog.mobileField.setEditable(true);
                    accountDialog.contactField.setEditable(true);

                    accountDialog.numberField.setEditable(true);
                    accountDialog.birthDateField.setEditable(true);

      	      	    TextInputFilter upperTextFilter = new TextInputFilter(50);
      	      	    
      	      	    upperTextFilter.upperCase = true;

      	      	    TextInputFilter complementFilter = new TextInputFilter(50);
      	      	    
      	      	    complementFilter.upperCase = true;

                    TextInputFilter spareFilter = new TextInputFilter(50);

                    spareFilter.upperCase = true;

      	      	    TextInputFilter cityFilter = new TextInputFilter(50);
      	      	    
      	      	    cityFilter.upperCase = true;
      	      	    
                    TextInputFilter zipFilter = new TextInputFilter(8, false);

                    TextInputFilter areaCodeFilter = new TextInputFilter(2, false);

                    TextInputFilter phoneFilter = new TextInputFilter(9, false);

                    TextInputFilter mobileAreaCodeFilter = new TextInputFilter(2, false);

                    TextInputFilter mobileFilter = new TextInputFilter(9, false);

                    TextInputFilter contactFilter = new TextInputFilter(50);
                    
                    contactFilter.upperCase = true;

                    TextInputFilter numberFilter = new TextInputFilter(6, false);

                    TextInputFilter birthDateFilter = new TextInputFilter(10);

                    accountDialog.addressField.addKeyListener(upperTextFilter);
                    accountDialog.complementField.addKeyListener(complementFilter);
                    accountDialog.neighborhoodField.addKeyListener(upperTextFilter);
                    accountDialog.cityField.addKeyListener(cityFilter);

                    accountDialog.zipField.addKeyListener(zipFilter);

                    accountDialog.areaCodeField.addKeyListener(areaCodeFilter);
                    accountDialog.phoneField.addKeyListener(phoneFilter);
                    accountDialog.mobileAreaCodeField.addKeyListener(mobileAreaCodeFilter);
                    accountDialog.mobileField.addKeyListener(mobileFilter);
                    accountDialog.contactField.addKeyListener(contactFilter);
                    
                    accountDialog.numberField.addKeyListener(numberFilter);
                    accountDialog.birthDateField.addKeyListener(birthDateFilter);

                    accountDialog.closeButton.setVisible(false);
                    
                    accountDialog.getRootPane().registerKeyboardAction(accountDialog, "ESC",   KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
                    accountDialog.getRootPane().registerKeyboardAction(accountDialog, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),  JComponent.WHEN_IN_FOCUSED_WINDOW);

                    accountDialog.saveButton = new JButton("OK");
              	    
              	    accountDialog.saveButton.addActionListener(accountDialog);
              	    
              	    accountDialog.saveButton.setBounds(563, 317, 75, 24);
      	      	    accountDialog.saveButton.setEnabled(false);

                    accountDialog.extraButton = new JButton("Cancelar");
              	    
              	    accountDialog.extraButton.addActionListener(accountDialog);
              	    
              	    accountDialog.extraButton.setBounds(476, 317, 75, 24);

              	    accountDialog.acceptCheckbox = new JCheckBox("Declaro que as informações acima são verdadeiras.");
              	    
              	    accountDialog.acceptCheckbox.addActionListener(accountDialog);
              	    
              	    accountDialog.acceptCheckbox.setBounds(10, 321, 350, 17);
              	    accountDialog.acceptCheckbox.setOpaque(false);

              	    accountDialog.add(accountDialog.acceptCheckbox);
              	    accountDialog.add(accountDialog.extraButton);
              	    accountDialog.add(accountDialog.saveButton);

      	      	    accountDialog.setVisible(true);

      	      	    if (accountDialog.confirmed)
      	      	    {
      	      	    	account.category = store.registerUser(account);

      	      	    	dialogShown = false;
						
  					    // Resultado de um só caractere indica e-mail (1) ou documento (2) já cadastrado
  					    if (account.category != null && account.category.length() == 1 && account.category.charAt(0) == '\u0001')
  					    {
					    	UiUtils.showWarning(this, "e-mail já cadastrado.");

					    	return;
  					    }
						
					    else if (account.category != null && account.category.length() == 1 && account.category.charAt(0) == '\u0002')
					    {
						    if (account.description.length() == 11)
						    	UiUtils.showWarning(this, "CPF já cadastrado.");
						
						    else
							    UiUtils.showWarning(this, "CNPJ já cadastrado.");

						    return;
					    }
						
					    else if (account.category == null)
					    {
						    UiUtils.showWarning(this, "Falha na criação da conta de usuário.");
						
						    account = null;
					    }
						
					    else if (account.category.length() > 16)
					    {
					        store.setUserData(accountDialog.data);
						
						    UiUtils.showWarning(this, "Conta de usuário cadastrada com sucesso.");
						
						    saved = true;
					    }
      	      	    }
    	        }
            }
        	
        	else
         	    setVisible(false);

        	dialogShown = false;
        }
        
        else if (source.equals(documentTypeBox))
        {
        	if (documentTypeBox.getSelectedIndex() == 0)
        	{
        		nameLabel.setText("Nome completo (igual documento)");
        		documentLabel.setText("CPF (somente números)");
        		
        		documentKeyFilter.maxLength = 11;
        	}
		
        	else if (documentTypeBox.getSelectedIndex() == 1)
        	{
        		nameLabel.setText("Razão social");
        		documentLabel.setText("CNPJ (somente números)");
        		
        		documentKeyFilter.maxLength = 14;
        	}
		
        	documentField.setText("");
	    
        	documentField.requestFocus();
        }
  	}
	
    // Starts when this window is activated.
    public final void windowActivated(WindowEvent event)
    {
    	dialogShown = true;
    	
		if (firstTime)
		{
			firstTime = false;
			
			if (documentTypeBox.isVisible())
				documentTypeBox.requestFocus();
			
			else
				okButton.requestFocus();
		}
    }
    
    // Invoked when a window has been closed.
    public final void windowClosed(WindowEvent event)
    {
    	dialogShown = false;
    }
    
    // Invoked when the user attempts to close the window.
    public final void windowClosing(WindowEvent event)
    {
    	dialogShown = false;
    }
    
    // Invoked when a window is changed from a normal to a minimized state.
    public final void windowIconified(WindowEvent event)
    {
    }
    
    // Invoked when the Window is no longer the active Window.
    public final void windowDeactivated(WindowEvent event)
    {
    }
    
    // Invoked when a window is changed from a minimized to a normal state.
    public final void windowDeiconified(WindowEvent event)
    {
    }
    
    // Starts when this window is opened.
    public final void windowOpened(WindowEvent event)
    {
    	dialogShown = true;
    }
}
