/*
 * Edits one IndicatorConfig in a modal form: its label, the AND/OR criterion stored as mode, the
 * ordered Rule entries, group flags, and an access password kept in tag with an owner in unit. The
 * constructor lays out fixed-position controls and then calls load, which can be called again to
 * reuse the dialog for another setup. All button and key events go through actionPerformed, which
 * opens the rule, template, group or password dialogs as needed and rebuilds the list widget from
 * setup.entries. OK checks the name, the rule count and name uniqueness against setups before
 * setting accepted.
 */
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
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

final class RuleSetDialog extends AutoSizeDialog implements ActionListener, WindowListener {
	private Color backgroundColor = new Color(230,230,230);
	boolean accepted = false;
	private boolean firstTime = true;
	/**
	 * Position of this setup in setups, found by label in load; -1 for a new setup or when no
	 * label matches. OK skips this index when checking for duplicate names.
	 */
	private int editIndex = -1;
	/**
	 * Pending password; it is copied to setup.tag only on OK, so Cancel discards a change made
	 * through the password button.
	 */
	private String password = null;
	private JComboBox criteriaBox;
	private JTextField nameField;
	private JList rulesList;
	private JScrollPane rulesScroll;
	private JButton okButton, cancelButton, insertButton, editButton, removeButton;
	private JButton templatesButton, moveUpButton, moveDownButton, groupsButton;
	private JButton passwordButton;
	/**
	 * Created on first use and reused afterwards, as templateDialog is.
	 */
	private RuleDialog ruleDialog = null;
	private SetupManagerDialog templateDialog = null;
	/**
	 * Label and mode from the fields, tag and unit are written only on OK. Rules, flags and a
	 * template's label are written to setup as soon as each action is confirmed.
	 */
	IndicatorConfig setup;
	private ArrayList setups;
	
	RuleSetDialog(Window parent, IndicatorConfig bg, ArrayList sets){
		super(parent);
		setup = bg;
		setups = sets;
		setModal(true);
		setLayout(null);
		setSize(456,421);
		setResizable(false);
		addWindowListener(this);
		getContentPane().setBackground(backgroundColor);
		getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		rulesList = new JList();
		nameField = new JTextField();
		nameField.addKeyListener(new TextInputFilter(50));
		
		rulesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		rulesList.setModel(new DefaultListModel());
		
		JLabel nameLabel = new JLabel("Nome");
		JLabel rulesLabel = new JLabel("Regras");
		JLabel criteriaLabel = new JLabel("Critério");
		rulesScroll = new JScrollPane(rulesList);
		criteriaBox = new JComboBox();
		criteriaBox.addItem("Todas as regras devem ser verdadeiras (E)");
		criteriaBox.addItem("Pelo menos uma regra deve ser verdadeira (OU)");
		
		nameLabel.setBounds(14,12,332,14);
		nameField.setBounds(14,27,332,20);
		
		criteriaLabel.setBounds(14,55,332,14);
		criteriaBox.setBounds(14,70,332,20);
		
		rulesLabel.setBounds(14,98,180,14);
		rulesList.setBounds(0,0,422,178);
		// The list's bounds serve only to size the scroll pane that holds it.
		rulesScroll.setBounds(14,113,rulesList.getWidth(),rulesList.getHeight());
		
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		okButton.setBounds(362,356,75,24);
		
		cancelButton = new JButton("Cancelar");
		cancelButton.addActionListener(this);
		cancelButton.setBounds(275,356,75,24);
		
		insertButton = new JButton("Inserir");
		insertButton.addActionListener(this);
		insertButton.setBounds(362,304,75,24);
		insertButton.setToolTipText("Inserir nova regra");
		
		editButton = new JButton("Alterar");
		editButton.addActionListener(this);
		editButton.setBounds(275,304,75,24);
		editButton.setToolTipText("Alterar regra selecionada");
		
		removeButton = new JButton("Remover");
		removeButton.addActionListener(this);
		removeButton.setBounds(188,304,75,24);
		removeButton.setToolTipText("Remover regra selecionada");

		moveUpButton = new JButton("\u25B2");
		moveUpButton.addActionListener(this);
		moveUpButton.setBounds(144,304,32,24);
		moveUpButton.setToolTipText("Mover regra para cima");
		
		moveDownButton = new JButton("\u25BC");
		moveDownButton.addActionListener(this);
		moveDownButton.setBounds(100,304,32,24);
		moveDownButton.setToolTipText("Mover regra para baixo");
		
		templatesButton = new JButton("Modelos");
		templatesButton.addActionListener(this);
		templatesButton.setBounds(13,304,75,24);
		templatesButton.setToolTipText("Importar regras de modelos pré-configurados");
		
		groupsButton = new JButton("Grupos");
		groupsButton.addActionListener(this);
		groupsButton.setBounds(359,69,78,22);
		groupsButton.setToolTipText("Definir critérios específicos por grupo");

		passwordButton = new JButton("Senha");
		passwordButton.addActionListener(this);
		passwordButton.setBounds(359,26,78,22);
		passwordButton.setToolTipText("Definir senha de acesso para esta setup");
		
		JPanel botPan = new JPanel();
		botPan.setLayout(null);
		botPan.setOpaque(false);
		botPan.setBounds(-10,341,650,80);
		botPan.setBorder(new TitledBorder(""));
		
		add(nameLabel);
		add(nameField);
		add(passwordButton);
		add(criteriaLabel);
		add(criteriaBox);
		add(groupsButton);
		add(rulesLabel);
		add(rulesScroll);
		add(templatesButton);
		add(moveDownButton);
		add(moveUpButton);
		add(removeButton);
		add(editButton);
		add(insertButton);
		add(botPan);
		add(cancelButton);
		add(okButton);
		
		Rectangle rectf = this.getBounds();
		Dimension ss = this.getToolkit().getScreenSize();
		setLocation((ss.width-rectf.width)/2,(ss.height-rectf.height)/2); 
		
		UiUtils.applyFonts(this);
		
		// Called last, after every control exists, because load writes into nameField, criteriaBox
		// and rulesList.
		load(setup,setups);
	}
	
	/**
	 * Resets per-use state so one instance can serve repeated edits. firstTime is not reset, so
	 * the focus step in windowActivated happens once per instance.
	 */
	final void load(IndicatorConfig bg, ArrayList sets){
		accepted = false;
		setup = bg;
		setups = sets;
		editIndex = -1;
		// A null setup means insert, so a fresh IndicatorConfig is created. An existing setup with
		// an empty label is treated as a copy and titled accordingly.
		if(setup == null){
			setTitle("Inserir setup");
			setup = new IndicatorConfig();
		}
		else{
			if(setup.label.length() > 0)
				setTitle("Alterar setup");
			else
				setTitle("Copiar setup");
		}
		nameField.setText(setup.label);
		// mode must be a valid index into the two criteria items: 0 for all rules (AND) and 1 for
		// at least one (OR).
		criteriaBox.setSelectedIndex(setup.mode);
		
		if(setups != null && setups.size() > 0){
			// Stops at the first setup whose label equals this one; for example, labels [A, B, C]
			// and setup B give editIndex 1.
			for(int ctr=0; ctr<setups.size() && editIndex == -1; ctr++){
				if(
					setup.label.equals(
					((IndicatorConfig)setups.get(ctr)).label)
				){
					editIndex = ctr;
				}
			}
		}
		
		refreshRules();
		password = setup.tag;
	}
	
	/**
	 * Rebuilds the list from setup.rules so list index i always matches rule i. Offsets are shown
	 * for every rule only when at least one rule has a positive left or right offset.
	 */
	private void refreshRules(){
		ArrayList rules = setup.entries;
		DefaultListModel dlm = (DefaultListModel)rulesList.getModel();
		dlm.clear();
		if(rules != null && rules.size() > 0){
			boolean validOffsets = false;
			
			for(int ctr=0; ctr<rules.size() && !validOffsets; ctr++){
				Rule r = (Rule)rules.get(ctr);
				if(r.leftOffset > 0 || r.rightOffset > 0)
					validOffsets = true;
			}
			
			for(int ctr=0; ctr<rules.size(); ctr++){
				dlm.addElement(((Rule)rules.get(ctr)).describe(validOffsets));
			}
			// Always selects the first row; callers that need another row set it afterwards, as
			// edit and remove do.
			rulesList.setSelectedIndex(0);
		}
	}
	
	public final void actionPerformed(ActionEvent e){
		Object eo = e.getSource();
		String ec = e.getActionCommand();
		if(eo.equals(cancelButton) ||
		   (eo.equals(getRootPane()) && ec.equals("ESC")))
		{
			setVisible(false);
		}
		else if(eo.equals(okButton) ||
				(eo.equals(getRootPane()) && ec.equals("ENTER")))
		{
			// Checks run in order: a non-empty trimmed name, at least one rule, then a unique
			// name. Each failure warns and returns with the dialog still open.
			if(
				nameField.getText().trim().length() == 0)
			{
				UiUtils.showWarning(this,"É necessário especificar o nome do setup.");
				nameField.requestFocus();
				return;
			}
			if(setup.entries == null || setup.entries.size() == 0){
				UiUtils.showWarning(this,"É necessário inserir pelo menos uma regra.");
				insertButton.requestFocus();
				return;
			}

			setup.label = nameField.getText().trim();
			setup.mode = criteriaBox.getSelectedIndex();
			
			if(setups != null && setups.size() > 0){
				for(int ctr=0; ctr<setups.size(); ctr++){
					// Compares against every other setup and skips editIndex so a setup can keep
					// its own name; for example, renaming the setup at index 1 to the label of
					// index 0 is refused.
					if(
						ctr != editIndex && 
						setup.label.equals(
						((IndicatorConfig)setups.get(ctr)).label)
					){
						UiUtils.showWarning(this,"Já existe um setup cadastrado com este nome.");
						return;
					}
				}
			}
			
			setup.tag = password;
			// A non-empty password keeps any existing owner and takes the user's name only when
			// none is set. No password clears the owner.
			if(password != null && password.length() > 0){
				if(setup.unit == null || setup.unit.length() == 0){
					setup.unit = AppController.getInstance().getUserName();
				}
			}
			else{
				setup.unit = null;
			}
				
			// accepted is set before hiding so the caller sees it when setVisible(true) returns.
			accepted = true;
			setVisible(false);
		}
		else if(eo.equals(insertButton)){
			// Allows at most 50 rules: with 50 present, the insert is refused before the rule
			// dialog opens.
			if(setup.entries != null && setup.entries.size() >= 50){
				UiUtils.showWarning(this,"O número máximo de regras é 50.");
				return;
			}
			if(ruleDialog == null)
				ruleDialog = new RuleDialog(this);
			// Passes the current entries to the rule dialog. On confirm its rule is appended and
			// the list rebuilt, which selects row 0.
			ruleDialog.loadRule(null,null,setup.entries);
			ruleDialog.setVisible(true);
			requestFocus();
			if(ruleDialog.confirmed){
				if(setup.entries == null){
					setup.entries = new ArrayList();
				}
				setup.entries.add(ruleDialog.rule);
				refreshRules();
			}
		}
		else if(eo.equals(editButton)){
			int selectedRuleIndex = rulesList.getSelectedIndex();
			if(selectedRuleIndex < 0){
				UiUtils.showWarning(this,"É necessário selecionar uma regra.");
				rulesList.requestFocus();
				
				return;
			}
			// Edits a copy so Cancel leaves the stored rule intact. The object stored afterwards
			// is r itself, the same copy passed to loadRule.
			Rule r = (Rule)setup.entries.get(selectedRuleIndex);
			r = r.copy();
			if(ruleDialog == null)
				ruleDialog = new RuleDialog(this);
			ruleDialog.loadRule(null,r,setup.entries);
			ruleDialog.setVisible(true);
			requestFocus();
			
			if(ruleDialog.confirmed){
				setup.entries.set(selectedRuleIndex, r);
				refreshRules();
				// Reselects the edited row, since refreshRules moved the selection to row 0.
				rulesList.setSelectedIndex(selectedRuleIndex);
			}
		}
		else if(eo.equals(removeButton)){
			int selectedRuleIndex = rulesList.getSelectedIndex();
			if(selectedRuleIndex < 0){
				UiUtils.showWarning(this,"É necessário selecionar uma regra.");
				rulesList.requestFocus();
				return;
			}
			Object[] options = {"Sim","Não"};
			// A Yes/No choice with "Não" as the default; only YES_OPTION removes, so closing the
			// box keeps the rule.
			int opt = JOptionPane.showOptionDialog(
				this,
				"Confirma a remoção da regra selecionada ?",
				"Atenção",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,options[1]);
			requestFocus();
			if(opt == JOptionPane.YES_OPTION){
				setup.entries.remove(selectedRuleIndex);
				refreshRules();
				
				// Keeps the selection at the same position or on the new last row; for example,
				// removing row 2 of 3 leaves 2 rows and selects row 1.
				int valueCount = ((DefaultListModel)rulesList.getModel()).size();
				if(valueCount > 0){
					if(selectedRuleIndex < valueCount)
						rulesList.setSelectedIndex(selectedRuleIndex);
					else
						rulesList.setSelectedIndex(valueCount-1);
				}
			}
		}
		else if(eo.equals(moveUpButton)){
			moveRule(rulesList, true);
		}
		else if(eo.equals(moveDownButton)){
			moveRule(rulesList,false);
		}
		else if(eo.equals(templatesButton)){
			// Created once; when reused, setup() is called before it is shown again.
			if(templateDialog == null)
				templateDialog = new SetupManagerDialog(this, true, true);
			else
				templateDialog.setup();
			templateDialog.setVisible(true);
			requestFocus();
			
			if(
				templateDialog.confirmed && 
				templateDialog.selectedSetup != null
			){
				ArrayList rules = setup.entries;
				ArrayList templateRules = templateDialog.selectedSetup.entries;
				
				if(rules == null){
					rules = new ArrayList();
					setup.entries = rules;
				}
				
				// Import mode 0 applies unless the template dialog is in preset mode with an
				// import-mode box. Mode 0 replaces label, flags, mode and all rules; any other
				// value appends only the rules not already present.
				int importMode = 0;
				if(templateDialog.presetMode && templateDialog.importModeBox != null)
					importMode = templateDialog.importModeBox.getSelectedIndex();
				
				if(importMode == 0){
					setup.label = templateDialog.selectedSetup.label;
					setup.flags = templateDialog.selectedSetup.flags;
					setup.mode = templateDialog.selectedSetup.mode;
					rules.clear();
					
					// Copies each rule so the template's own rule objects are not placed in this
					// setup's list.
					for(int ctr=0; ctr<templateRules.size(); ctr++)
						rules.add(((Rule)templateRules.get(ctr)).copy());
							
					nameField.setText(templateDialog.selectedSetup.label);
					criteriaBox.setSelectedIndex(templateDialog.selectedSetup.mode);
				}
				else{
					int ctr, ctr2;
					boolean found;
					
					for(ctr=0; ctr<templateRules.size(); ctr++){
						found = false;
						// Duplicates are found with Rule.equals; for example, existing [A, B] and
						// template [B, C] give [A, B, C].
						for(ctr2=0; ctr2<rules.size() && !found; ctr2++){
							if(
								((Rule)templateRules.get(ctr)).equals(
								rules.get(ctr2)))
							{
								found = true;
							}
						}
						if(!found){
							rules.add(
								((Rule)templateRules.get(ctr)).copy());
						}
					}
				}
				refreshRules();
			}
		}
		else if(eo.equals(groupsButton)){
			// Flags are replaced only when the group dialog is confirmed, and go into setup at
			// once rather than on OK.
			GroupCriteriaDialog gcd = new GroupCriteriaDialog(this, setup.flags);
			gcd.setVisible(true);
			requestFocus();
			if(gcd.confirmed){
				setup.flags = gcd.criteria;
			}
		}
		else if(eo.equals(passwordButton)){
			// Opens in define mode with the pending password; an accepted result updates only the
			// pending field.
			PasswordDialog pd = new PasswordDialog(this, password, false);
			pd.setVisible(true);
			requestFocus();
			if(pd.accepted){
				password = pd.password;
			}
		}
	}
	
	/**
	 * Swaps the selected row with its neighbour in both the list model and setup.entries, so index
	 * i stays in step in each without a full rebuild. At the top or bottom nothing moves, but the
	 * row is reselected; for example, moving row 2 up swaps rows 1 and 2 and selects row 1.
	 */
	private void moveRule(JList list, boolean modeUp){
		DefaultListModel dlm = (DefaultListModel)list.getModel();
		ArrayList rules = setup.entries;

		Object movedItem;
		Rule movedRule;
		int selectedIndex  = list.getSelectedIndex();
		
		// With no selection it warns and selects row 0 if any rows exist.
		if(selectedIndex < 0){
			UiUtils.showWarning(this,"É necessário selecionar uma regra.");
			if(dlm.size() > 0)
				list.setSelectedIndex(0);
			list.requestFocus();
			
			return;
		}

		if(modeUp){
			if(selectedIndex > 0){
				movedItem = dlm.elementAt(selectedIndex);
				dlm.setElementAt(dlm.elementAt(selectedIndex-1),selectedIndex);
				dlm.setElementAt(movedItem,selectedIndex-1);
				movedRule = (Rule)rules.get(selectedIndex);
				rules.set(selectedIndex,(Rule)rules.get(selectedIndex-1));
				rules.set(selectedIndex-1,movedRule);
				selectedIndex--;
			}
		}
		else{
			if(selectedIndex < dlm.size()-1){
				movedItem = dlm.elementAt(selectedIndex);
				dlm.setElementAt(dlm.elementAt(selectedIndex+1),selectedIndex);
				dlm.setElementAt(movedItem,selectedIndex+1);
				movedRule = (Rule)rules.get(selectedIndex);
				rules.set(selectedIndex,(Rule)rules.get(selectedIndex+1));
				rules.set(selectedIndex+1,movedRule);
				selectedIndex++;
			}
		}
		list.setSelectedIndex(selectedIndex);
	}
	
	public final void windowActivated(WindowEvent e){
		// Focuses OK on the first activation only; later activations, such as returning from a
		// child dialog, leave focus where it is.
		if(firstTime){
			firstTime = false;
			okButton.requestFocus();
		}
	}
	public final void windowOpened(WindowEvent e){}
	public final void windowClosed(WindowEvent e){}
	public final void windowClosing(WindowEvent e){}
	public final void windowIconified(WindowEvent e){}
	public final void windowDeactivated(WindowEvent e){}
	public final void windowDeiconified(WindowEvent e){}
}
