/*
 * Runs a modal form for creating, changing or copying one alarm (a ChartSpec): its target asset or
 * portfolio, message, sound, chart symbol, rule mode, rule list and trigger options. The
 * constructor builds the widgets in init, which ends by calling loadAlarm; loadAlarm copies the
 * alarm into the widgets and into private fields and can be called again to reuse the dialog. Rule
 * buttons change alarm.entries in place and redraw the list through refreshRules, so the list rows
 * and the entries list must stay in the same order. Most other fields are written back to the
 * alarm only when OK passes validation, which also sets confirmed before hiding. Callers read
 * confirmed and alarm after setVisible(true) returns.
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

/**
 * Handles every button and combo itself through actionPerformed, and uses the window listener only
 * to focus OK on first activation.
 */
final class AlarmEditDialog extends AutoSizeDialog implements ActionListener, WindowListener {
	
    /**
     * Light grey fill for the content pane; the bottom panel is not opaque, so this colour shows
     * through it too.
     */
    private Color backgroundColor = new Color(230, 230, 230);
    /**
     * Set to false by each loadAlarm and to true only after OK passes all checks; Cancel and
     * Escape leave it false.
     */
    boolean confirmed = false;
    private boolean firstTime = true;
    /**
     * Position of the edited alarm inside alarmList, or -1 when it is not found there; OK's
     * duplicate check skips this position.
     */
    private int currentIndex = -1;
    
    /**
     * Combo index of the sound shown when the alarm was loaded, or -1 when no match was found; OK
     * compares against it to see whether the user picked another sound.
     */
    private int selectedSoundIndex = -1;
    
    private JLabel typeLabel;
    private JLabel soundLabel;
    
    private JComboBox ruleModeCombo;
    private JComboBox targetTypeCombo;
    private JComboBox enabledCombo;
    private JComboBox soundCombo;
    private JComboBox shapeCombo;
    private JTextField assetField;
    private JTextField messageField;    
    private JTextField textField;
    
    private JList ruleList;
    private JScrollPane ruleScrollPane;
    private JButton okButton;
    private JButton cancelButton;
    private JButton insertButton;
    private JButton editButton;
    private JButton removeButton;
    private JButton setupsButton;
    private JButton selectButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JButton groupsButton;
    private JButton optionsButton;
    
    private RuleDialog ruleEditor = null;
    private SetupManagerDialog setupDialog = null;
    private Asset asset;
    Object portfolio = null;
    private EntryFilter selection;
    
    /**
     * Working copies of the alarm's trigger options; the Options dialog changes only these, and OK
     * writes them back to the alarm.
     */
    private boolean armBeforeTrigger = true;
    private boolean oncePerCandle = false;
    private boolean triggerOnClose = false;
    private int secondsBeforeClose = 0;
	/**
	 * -1 means no interval has been set, and the Options button then seeds its dialog from the
	 * global notification settings.
	 */
	private int repeatInterval = -1;
    
    /**
     * These flags restrict which assets may be picked: without allowStockAsset only kind 5 assets
     * are kept, and without allowOtherAsset kind 5 assets are dropped.
     */
    private boolean allowStockAsset = false;
    private boolean allowOtherAsset = false;
		
    ChartSpec alarm;
    private ArrayList alarmList;
    
    AlarmEditDialog(Window owner, 
		    		ChartSpec alarm, ArrayList list, Asset asset, 
					boolean allowStockAsset, boolean allowOtherAsset) {
        super(owner);
        this.asset = asset;
        this.alarm = alarm;
        this.alarmList = list;
        this.allowStockAsset = allowStockAsset;
        this.allowOtherAsset = allowOtherAsset;
        init();
    }
    
    /**
     * Uses absolute positioning (null layout) for every widget, so each setBounds call below fixes
     * a place in the 456 by 504 window.
     */
    private void init() {
    	
        setModal(true);
        setLayout(null);
        setSize(456, 504);       
        setResizable(false);
        addWindowListener(this);
		getContentPane().setBackground(backgroundColor);
		
		// add key listeners
		getRootPane().registerKeyboardAction(this, "ESC",
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);		
		getRootPane().registerKeyboardAction(this, "ENTER",
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);		
		
		ruleList = new JList();
		assetField = new JTextField();
		assetField.setEditable(false);
		ruleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    // A DefaultListModel is required, because refreshRules, moveRule and the remove branch all
	    // cast the list model to it.
	    ruleList.setModel(new DefaultListModel());
	    
        typeLabel = new JLabel("Tipo");
        soundLabel = new JLabel("Som");
	    
	    final JLabel rulesLabel = new JLabel("Regras");
	    final JLabel messageLabel = new JLabel("Mensagem");
	    final JLabel operatorsLabel = new JLabel("Crit\u00e9rio");
	    final JLabel enabledLabel = new JLabel("Estado");
	    final JLabel symbolLabel = new JLabel("S\u00edmbolo no gr\u00e1fico");
	    final JLabel textLabel = new JLabel("Texto");	    	    			
		
		ruleScrollPane = new JScrollPane(ruleList);
		targetTypeCombo = new JComboBox();
		// Listeners go on targetTypeCombo and shapeCombo before loadAlarm runs, so the selections
		// loadAlarm makes also pass through actionPerformed.
		targetTypeCombo.addActionListener(this);
		ruleModeCombo = new JComboBox();
		// Item order matters: index 0 (AND) and 1 (OR) are stored in alarm.sequence and read back
		// with setSelectedIndex.
		ruleModeCombo.addItem("Todas as regras devem ser verdadeiras (E)");
		ruleModeCombo.addItem("Pelo menos uma regra deve ser verdadeira (OU)");

		enabledCombo = new JComboBox();
		enabledCombo.addItem("Ativado");
		enabledCombo.addItem("Desativado");

		shapeCombo = new JComboBox();
		// Indices 2 and 4 are the two choices with text; the shapeCombo branch of actionPerformed
		// makes the text field editable only for those.
		shapeCombo.addItem("C\u00edrculo");
		shapeCombo.addItem("Compra: seta para cima");
		shapeCombo.addItem("Compra: seta para cima + texto");
		shapeCombo.addItem("Venda: seta para baixo");
		shapeCombo.addItem("Venda: seta para baixo + texto");
		shapeCombo.addItem("Nenhum");
		shapeCombo.addActionListener(this);
		
		textField = new JTextField();
		textField.addKeyListener(new TextInputFilter(10));
		
		soundCombo = new JComboBox();
		soundCombo.setMaximumRowCount(20);
		String[] soundNames = DataStore.getSoundNames();
		// soundCombo is filled with sound names in the order DataStore returns them. loadAlarm
		// and OK turn a combo index into the entry at the same position of
		// DataStore.getSoundFiles(), so both arrays must keep the same order.
		if (soundNames != null && soundNames.length > 0) {
			for (int i=0; i < soundNames.length; i++) soundCombo.addItem(soundNames[i]);
		}
		messageField = new JTextField();
		messageField.addKeyListener(new TextInputFilter(50));
		
        typeLabel.setBounds(14, 12, 85, 14);
        targetTypeCombo.setBounds(14, 27, 85, 20);
        assetField.setBounds(112, 27, 235, 20);
        enabledLabel.setBounds(14, 55, 85, 14);
        enabledCombo.setBounds(14, 70, 85, 20);
        messageLabel.setBounds(112, 55, 100, 14);
        messageField.setBounds(112, 70, 324, 20);
        soundLabel.setBounds(359, 55, 78, 14);
        soundCombo.setBounds(359, 70, 78, 20);
        symbolLabel.setBounds(14, 98, 200, 14);
        shapeCombo.setBounds(14, 113, 200, 20);
        textLabel.setBounds(227, 98, 120, 14);
        textField.setBounds(227, 113, 120, 20);
        operatorsLabel.setBounds(14, 141, 180, 14);
		ruleModeCombo.setBounds(14, 156, 332, 20);
		rulesLabel.setBounds(14, 184, 180, 14);
		
		// The list's own bounds only supply the 422 by 178 size given to the scroll pane next.
		ruleList.setBounds(0, 0, 422, 178);
		ruleScrollPane.setBounds(14, 199, ruleList.getWidth(), ruleList.getHeight());
		
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		okButton.setBounds(362, 439, 75, 24);
		cancelButton = new JButton("Cancelar");
		cancelButton.addActionListener(this);
		cancelButton.setBounds(275, 439, 75, 24);
		
		insertButton = new JButton("Inserir");
		insertButton.addActionListener(this);
		insertButton.setBounds(362, 387, 75, 24);
		insertButton.setToolTipText("Inserir nova regra");
		editButton = new JButton("Alterar");
		editButton.addActionListener(this);
		editButton.setBounds(275, 387, 75, 24);
		editButton.setToolTipText("Alterar regra selecionada");
		removeButton = new JButton("Remover");
		removeButton.addActionListener(this);
		removeButton.setBounds(188, 387, 75, 24);
		removeButton.setToolTipText("Remover regra selecionada");
		
		moveUpButton = new JButton("\u25b2");
		moveUpButton.addActionListener(this);
		moveUpButton.setBounds(144, 387, 32, 24);
		moveUpButton.setToolTipText("Mover regra para cima");
		moveDownButton = new JButton("\u25bc");
		moveDownButton.addActionListener(this);	
		moveDownButton.setBounds(100, 387, 32, 24);
		moveDownButton.setToolTipText("Mover regra para baixo");
		
		setupsButton = new JButton("Setups");
		setupsButton.addActionListener(this);
		setupsButton.setBounds(13, 387, 75, 24);
		setupsButton.setToolTipText("Importar regras de setups cadastrados");		
		
		selectButton = new JButton("Selecionar");
		selectButton.addActionListener(this);
		selectButton.setBounds(359, 26, 78, 22);
		
		groupsButton = new JButton("Grupos");
		groupsButton.addActionListener(this);
		groupsButton.setBounds(359, 155, 78, 22);
		groupsButton.setToolTipText("Definir crit\u00e9rios espec\u00edficos por grupo");
		
		optionsButton = new JButton("Op\u00e7\u00f5es");
		optionsButton.addActionListener(this);
		optionsButton.setBounds(359, 112, 78, 22);
		optionsButton.setToolTipText("Definir op\u00e7\u00f5es de disparo do alarme");
		
	    final JPanel panel = new JPanel();
	    panel.setLayout(null);
	    panel.setOpaque(false);
	    // Starts 10 pixels left of the window and is wider than it, so only the top edge of its
	    // border shows, as a line above OK and Cancel.
	    panel.setBounds(-10, 424, 650, 80);
	    panel.setBorder(new TitledBorder(""));
    	    
		add(typeLabel);
		add(targetTypeCombo);
		add(assetField);
		add(selectButton);
		add(enabledLabel);
		add(enabledCombo);
		add(messageLabel);
		add(messageField);
		add(soundLabel);
		add(soundCombo);
		add(symbolLabel);
		add(shapeCombo);
		add(textLabel);
		add(textField);
		add(optionsButton);
		add(operatorsLabel);
		add(ruleModeCombo);		
		add(groupsButton);
		add(rulesLabel);
		add(ruleScrollPane);
		add(setupsButton);
		add(moveDownButton);
		add(moveUpButton);
		add(removeButton);
		// Swing removes a component from its old parent before adding it again, so the second call
		// leaves a single remove button in the window.
		add(removeButton);
		add(editButton);
		add(insertButton);
		
		add(panel);
		add(cancelButton);
		add(okButton);
		
        // Centres the window on the screen from the size set earlier; for example a 1920 by 1080
        // screen gives (1920 - 456) / 2 = 732 and (1080 - 504) / 2 = 288.
        Rectangle size = getBounds();
        Dimension screenSize = getToolkit().getScreenSize();
        this.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);

        UiUtils.applyFonts(this);
		loadAlarm(alarm, alarmList, asset, allowStockAsset, allowOtherAsset);						
    }
    
    /**
     * Resets all state taken from a previous alarm, then fills every widget from the given one; a
     * null alarm means insert mode and gets a fresh ChartSpec.
     */
    final void loadAlarm(ChartSpec alarm, 
    					 ArrayList alarmList, Asset asset, 
    					 boolean allowStockAsset, boolean allowOtherAsset) {
		
    	// With no asset given, the catalog item with code IBOV is used as the default.
    	if (asset == null) asset = AssetCatalog.getItem("IBOV");
    	this.asset = asset;
        
    	this.confirmed = false;
        
        this.alarm = alarm;
        this.alarmList = alarmList;        
		this.allowStockAsset = allowStockAsset;
		this.allowOtherAsset = allowOtherAsset;        
		
        currentIndex = -1;
        
        // The type combo is rebuilt on every load: only a new alarm gets the second Portfólio
        // choice, and an existing alarm hides the combo and widens the asset field to fill its
        // place.
        targetTypeCombo.removeAllItems();
        targetTypeCombo.addItem("Ativo");
        
		if (this.alarm == null) {
            setTitle("Inserir alarme");
            this.alarm = new ChartSpec();
            messageField.setText("Alarme disparado !");
            targetTypeCombo.addItem("Portf\u00f3lio");
            
            typeLabel.setText("Tipo");
            targetTypeCombo.setVisible(true);
            assetField.setBounds(112, 27, 235, 20);
            
        } else {
        	        	
            // An existing alarm with a name is edited and its asset is looked up by that name; one
            // with an empty name is treated as a copy and starts with no asset, so OK asks the
            // user to pick one.
            if (this.alarm.name.length() > 0) {
                setTitle("Alterar alarme");
            	this.asset = AssetCatalog.getItem(alarm.name);
            	asset = this.asset;
            }
            else {
                setTitle("Copiar alarme");
                this.asset = null;
            }

            ruleModeCombo.setSelectedIndex(this.alarm.sequence);
            messageField.setText(this.alarm.description);

            typeLabel.setText("Ativo");
            targetTypeCombo.setVisible(false);
            assetField.setBounds(14, 27, 333, 20);            
        }

		// Fires the type combo's action, which writes the asset text; the asset checks below then
		// overwrite that text.
		targetTypeCombo.setSelectedIndex(0);
		// Choosing the shape can run the shapeCombo branch, which clears the text field for shapes
		// without text, so the saved text is put in afterwards.
		shapeCombo.setSelectedIndex(this.alarm.groupIndex);
		textField.setText(this.alarm.extra);

		// Clearing this.asset here leaves the asset field blank and makes OK, Insert and Alter ask
		// for a new selection.
		if (!allowStockAsset) {
			if (asset.kind != 5) this.asset = null;
		}
		
		if (!allowOtherAsset) {
			if (asset.kind == 5) this.asset = null;
		}
		
		if (this.asset != null) assetField.setText(this.asset.toString());
		else assetField.setText("");
		
		if (this.alarm.enabled) {
			enabledCombo.setSelectedIndex(0);
		} else {
			enabledCombo.setSelectedIndex(1);
		}
		
        // The sound combo is shown only when a config exists and soundEnabled is set. The message
        // field narrows from 324 to 235 to make room for it.
        NotificationSettings config = null;
		if ((config = DataStore.getConfig()) != null) {
			if (config.soundEnabled) {
	            soundLabel.setVisible(true);
	            soundCombo.setVisible(true);
	            messageField.setBounds(112, 70, 235, 20);
	            		
	            // The alarm's own file (its suffix) wins over the global sound; an empty or null
	            // suffix keeps config.soundFile, which is what OK relies on when it stores an
	            // empty suffix.
	            String fileName = config.soundFile;
	            if (alarm != null) {
	                String alarmFileName = alarm.suffix;
	                if (alarmFileName != null && alarmFileName.length() > 0) {
		                if (!alarmFileName.equals(fileName)) fileName = alarmFileName;	                
	                }
	            }

	            selectedSoundIndex = -1;
	            
	            boolean found = false;
				String[] soundFiles = DataStore.getSoundFiles();
				// Matching runs only when the file list and the combo have the same length, so an
				// index is valid in both. Otherwise selectedSoundIndex stays -1 and OK treats the
				// sound as changed.
				if (soundFiles != null && (soundFiles.length == soundCombo.getItemCount())) {
					for (int i=0; i < soundFiles.length && !found; i++) {
						if (soundFiles[i].equals(fileName)) {
							found = true;
							soundCombo.setSelectedIndex(i);
							selectedSoundIndex = i;
						}
					}
				}				
				
            } else {
                soundLabel.setVisible(false);
                soundCombo.setVisible(false);
                messageField.setBounds(112, 70, 324, 20);
            }
		} else {
			soundLabel.setVisible(false);
			soundCombo.setVisible(false);
			messageField.setBounds(112, 70, 324, 20);
		}
		   
		// Looks the alarm up by equals and stops at the first match, leaving currentIndex at -1
		// when it is not in the list.
		if (alarmList != null && alarmList.size() > 0) {
			for (int i=0; i < alarmList.size() && currentIndex == -1; i++) {
    		    if (this.alarm.equals(alarmList.get(i))) currentIndex = i;
    		}
		}
						
		refreshRules();
		
		// A simple alarm cannot have its rules edited: the rule buttons and asset selection are
		// disabled, and the list shows one row from alarm.describe() in place of the rows
		// refreshRules wrote.
		if (this.alarm != null && this.alarm.isSimple()) {
	        selectButton.setEnabled(false);
			setupsButton.setEnabled(false);
			
			removeButton.setEnabled(false);
			editButton.setEnabled(false);
			insertButton.setEnabled(false);
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			
			DefaultListModel model = (DefaultListModel)ruleList.getModel();
			model.clear();
			model.addElement(alarm.describe());					
			
		} else {
	        selectButton.setEnabled(true);
	        setupsButton.setEnabled(true);
	        
			removeButton.setEnabled(true);
			editButton.setEnabled(true);
			
			insertButton.setEnabled(true);
			moveUpButton.setEnabled(true);
			moveDownButton.setEnabled(true);			
		}		
				
		// The options are copied into fields so that changes in the Options dialog are thrown away
		// if the user cancels this dialog.
		this.armBeforeTrigger = this.alarm.armBeforeTrigger;
		this.repeatInterval = this.alarm.repeatInterval;
		this.oncePerCandle = this.alarm.oncePerCandle;
		this.triggerOnClose = this.alarm.triggerOnClose;      	
		this.secondsBeforeClose = this.alarm.secondsBeforeClose;      	
		
    }
    
    /**
     * Rebuilds the list rows from alarm.entries in the same order, so row i always describes
     * entries.get(i).
     */
    private void refreshRules() {
    	
        ArrayList rules = this.alarm.entries;
        boolean lookExtra = false;
        
        DefaultListModel model = ((DefaultListModel)ruleList.getModel());
        model.clear();
        
		if (rules != null && rules.size() > 0) {
			// check if any rule has offsets
			Rule rule = null;
			// Stops at the first rule with a left or right offset above 0; the result is passed to
			// every describe call so all rows use the same format.
			for (int i=0; i < rules.size() && !lookExtra; i++) {
				rule = (Rule)rules.get(i);
				if (rule.leftOffset > 0 || rule.rightOffset > 0) lookExtra = true;
			}
			// fill model's list
	        for (int i=0; i < rules.size(); i++) {
	        	rule = (Rule)rules.get(i);
	        	model.addElement(rule.describe(lookExtra));
	        }
	        // Selects the first row; an empty rule list leaves nothing selected, so Alter, Remove
	        // and the move buttons then warn.
	        ruleList.setSelectedIndex(0);				
		}        		
		
    }
    
    /**
     * Finds the widget that fired through the event source and runs one branch per widget; Escape
     * and Enter run the same branches as Cancel and OK.
     */
    public final void actionPerformed(final ActionEvent event) {

    	final Object source = event.getSource();
		final String command = event.getActionCommand();
		
    	if (    source.equals(cancelButton) || 
    	        (source.equals(getRootPane()) && command.equals("ESC"))) {
    		// Only hides the dialog; confirmed stays false and nothing has been written to the
    		// alarm since loadAlarm.
    		setVisible(false);
    	}

		else if (
			source.equals(okButton) || 
		    (source.equals(getRootPane()) && command.equals("ENTER"))) {
			
			// Checks run in this order and each one stops at the first failure, moving focus to
			// the widget that needs input; the alarm is not changed until all four pass.
			if (targetTypeCombo.getSelectedIndex() == 0 && asset == null) {
				UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar um ativo.");
				selectButton.requestFocus();
				return;
			}
			
			if (targetTypeCombo.getSelectedIndex() == 1 && portfolio == null) {
				UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar um portf\u00f3lio.");
				selectButton.requestFocus();
				return;
			}
			
			if (messageField.getText().trim().length() == 0) {
				UiUtils.showWarning(this, "\u00c9 necess\u00e1rio especificar a mensagem do alarme.");
				messageField.requestFocus();
				return;
            }
			
			if (this.alarm.entries == null || this.alarm.entries.size() == 0) {
				UiUtils.showWarning(this, "\u00c9 necess\u00e1rio inserir pelo menos uma regra.");
				insertButton.requestFocus();
				return;						
			}			

			this.alarm.setSequence(ruleModeCombo.getSelectedIndex());
			this.alarm.setDescription(messageField.getText());
			
			int shape = shapeCombo.getSelectedIndex();
			this.alarm.groupIndex = shape;
			
			final String text = textField.getText();
			this.alarm.extra = text;
			
			if (enabledCombo.getSelectedIndex() == 0) this.alarm.enabled = true;
			else this.alarm.enabled = false;
			
			// Starts from the alarm's current suffix, so it is kept when sound is off, nothing is
			// selected or the user did not change the sound. For example, with config.soundFile
			// a.wav found at index 2, leaving index 2 keeps the suffix; picking index 4 whose file
			// is b.wav stores b.wav; picking the file that equals a.wav stores an empty suffix.
			String sound = this.alarm.suffix;
			NotificationSettings config;
			
			if ((config = DataStore.getConfig()) != null) {
				if (config.soundEnabled && soundCombo.getSelectedIndex() >= 0) {		
					// if nothing changed, do not insert a file name
					if (selectedSoundIndex == -1 || selectedSoundIndex != soundCombo.getSelectedIndex()) {
						// The combo index is used directly on the file array, which only works
						// while names and files share one order.
						String fileName = DataStore.getSoundFiles()[soundCombo.getSelectedIndex()];
						if (!fileName.equals(config.soundFile)) sound = fileName;
						else sound = "";
					}
				}
			}
			
			this.alarm.suffix = sound;

			// The name is set before the duplicate loop, so equals compares the edited alarm
			// against every other entry in alarmList; no duplicate check runs for a portfolio
			// target.
			if (targetTypeCombo.getSelectedIndex() == 0) {
				this.portfolio = null;				
				this.alarm.setName(asset.code);												
				
				if (this.alarmList != null && this.alarmList.size() > 0) {
					for (int i=0; i < this.alarmList.size(); i++) {
						if (i != currentIndex) {
	    					// check if it is new
	    					if (this.alarm.equals(this.alarmList.get(i))) {
	    						UiUtils.showWarning(this, "Este alarme j\u00e1 foi inserido.");
	    						return;
	    					}
						}
					}
				}				
			} 
			
			this.alarm.armBeforeTrigger = this.armBeforeTrigger;		
			this.alarm.repeatInterval = this.repeatInterval;
			this.alarm.oncePerCandle = this.oncePerCandle;		
			this.alarm.triggerOnClose = this.triggerOnClose;		
			this.alarm.secondsBeforeClose = this.secondsBeforeClose;
			
			confirmed = true;
			setVisible(false);
			
		} else if (source.equals(insertButton)) {				
			
		    // At most 50 rules: with 50 entries Insert warns and opens no editor.
		    if (this.alarm.entries != null && this.alarm.entries.size() >= 50) {
				UiUtils.showWarning(this, "O n\u00famero m\u00e1ximo de regras \u00e9 50.");
				return;		
		    }
			
			if (asset == null) {
				UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar um ativo.");
				selectButton.requestFocus();
				return;						
			}
							
			// The rule editor is created once and reused; loadRule gets the asset and the current
			// rule list, and a null rule, which is the insert case here.
			if (ruleEditor == null) ruleEditor = new RuleDialog(this);
			ruleEditor.loadRule(asset, null, this.alarm.entries);
			ruleEditor.setVisible(true);
			requestFocus();
			
			if (ruleEditor.confirmed) {
			    // The entries list is created on the first confirmed insert, as a new alarm may
			    // not have one yet.
			    if (this.alarm.entries == null) this.alarm.setEntries(new ArrayList());
				this.alarm.entries.add(ruleEditor.rule);
				refreshRules();
			}						
			
		} else if (source.equals(editButton)) {
			
			// an asset must be selected before editing a rule
			if (asset == null) {
				UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar um ativo.");
				selectButton.requestFocus();
				return;						
			}
			
			final int index = ruleList.getSelectedIndex();
	 		if (index < 0) {
				UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar uma regra.");
				ruleList.requestFocus();
	 			return;
	 		}
	 		
	 		// The editor gets a copy, and that copy goes back into the list only on confirm, so a
	 		// cancelled edit leaves the stored entry unchanged.
	 		final Rule entry = ((Rule)this.alarm.entries.get(index)).copy(); 
			
			if (ruleEditor == null) ruleEditor = new RuleDialog(this);
			ruleEditor.loadRule(asset, entry, this.alarm.entries);
			ruleEditor.setVisible(true);
			requestFocus();
			
			if (ruleEditor.confirmed) {
				// edit entry
				this.alarm.entries.set(index, entry);
				refreshRules();
				// refreshRules selects row 0, so the edited row is selected again afterwards.
				ruleList.setSelectedIndex(index);
			}
			
		} else if (source.equals(removeButton)) {
			
	 		final int index = ruleList.getSelectedIndex();
	 		if (index < 0) {
				UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar uma regra.");
				ruleList.requestFocus();
	 			return;
	 		}
	 		
			final Object[] options = {"Sim", "N\u00e3o"};
			final int option = JOptionPane.showOptionDialog(
				this,
				"Confirma a remo\u00e7\u00e3o da regra selecionada ?", 
				"Aten\u00e7\u00e3o",
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[1]);
			
			requestFocus();
			
			// After removal the same position stays selected, or the last row if the removed one
			// was last; for example removing row 2 of 3 leaves size 2, and since 2 is not below 2,
			// row 1 is selected.
			if (option == JOptionPane.YES_OPTION) {
				this.alarm.entries.remove(index);
				refreshRules();				
				final int size = ((DefaultListModel)ruleList.getModel()).size();
				if (size > 0) {
					if (index < size) ruleList.setSelectedIndex(index);
					else ruleList.setSelectedIndex(size - 1);
				}
			}
			
		} else if (source.equals(moveUpButton)) {
			
			moveRule(ruleList, true);
			
		} else if (source.equals(moveDownButton)) {
			
			moveRule(ruleList, false);
		}
		
		else if (source.equals(selectButton)) {
			
			// Type index 0 picks an asset, and the EntryFilter is kept across openings so the
			// asset dialog reopens with the same filter; index 1 picks a portfolio.
			if (targetTypeCombo.getSelectedIndex() == 0) {
				if (selection == null) selection = new EntryFilter();
				final AssetDialog selector = 
					new AssetDialog(this, asset, selection, allowStockAsset, allowOtherAsset);
				selector.setVisible(true);
				if (selector.result) {
					asset = selector.selectedAsset;
					if (asset != null) assetField.setText(asset.toString());
					else assetField.setText("");
				}
			} else {
				PortfolioDialog selector = new PortfolioDialog(this, portfolio);
				selector.setVisible(true);
				if (selector.confirmed) {
					portfolio = selector.selectedPortfolio;
					if (portfolio != null) assetField.setText(portfolio.toString());
					else assetField.setText("");
				}				
			}
			
		} else if (source.equals(setupsButton)) {
			
			// Created once and reused; later openings call setup() before showing it again.
			if (setupDialog == null) setupDialog = new SetupManagerDialog(this, true, false);
			else setupDialog.setup();
			
			setupDialog.setVisible(true);				
			requestFocus();
			
			// did the user chose a setup ?
			final IndicatorConfig config = setupDialog.selectedSetup;			
			if (setupDialog.confirmed && config != null) {
				
				this.alarm.setSequence(config.mode);
				
				// The alarm's entries list is cleared in place and refilled with copy() of each
				// rule in the chosen setup, and the setup's mode and flags are taken as well; the
				// rules the alarm had before are lost.
				ArrayList sourceEntries = this.alarm.entries;
				ArrayList destinationEntries = config.entries;
				
				if (sourceEntries == null) {
				    sourceEntries = new ArrayList();
					this.alarm.setEntries(sourceEntries);
				}
	    		sourceEntries.clear();

				for (int i=0; i < destinationEntries.size(); i++) 
					sourceEntries.add(((Rule)destinationEntries.get(i)).copy());
				
				ruleModeCombo.setSelectedIndex(config.mode);
				this.alarm.flags = config.flags;
				
				refreshRules();
				
			}
			
		} else if (source.equals(targetTypeCombo)) {

			// Shows whichever of asset or portfolio matches the chosen type; both stay stored, and
			// OK clears portfolio when the asset type is used.
			if (targetTypeCombo.getSelectedIndex() == 0) {
				if (asset != null) assetField.setText(asset.toString());
				else assetField.setText("");
			} else {
				if (portfolio != null) assetField.setText(portfolio.toString());
				else assetField.setText("");
			}
			
		} else if (source.equals(shapeCombo)) {
			
			// Only the two shapes with text (indices 2 and 4) keep the text field editable; any
			// other choice also empties it.
			int index = shapeCombo.getSelectedIndex();
			textField.setEditable(index == 2 || index == 4);
			if (!textField.isEditable()) textField.setText("");
			
		} else if (source.equals(groupsButton)) {
			
			// Group criteria go straight into alarm.flags on confirm, even if the user then
			// cancels this dialog.
			final GroupCriteriaDialog groupCriteriaDialog = new GroupCriteriaDialog(this, this.alarm.flags);							
			groupCriteriaDialog.setVisible(true);
			requestFocus();
			
			if (groupCriteriaDialog.confirmed) {
				this.alarm.flags = groupCriteriaDialog.criteria;
			}
						
		} else if (source.equals(optionsButton)) {
			
			// A fresh ChartSpec only carries the option values into the options dialog; its other
			// fields are not used.
			final ChartSpec config = new ChartSpec();
			
			// For example a loaded alarm with repeatInterval -1 opens the dialog with the global
			// triggerIntervalSeconds and other defaults, and after a confirm the chosen values
			// replace the -1.
			if (this.repeatInterval != -1) {
				config.armBeforeTrigger = armBeforeTrigger;
				config.repeatInterval = repeatInterval;
				config.oncePerCandle = oncePerCandle;
				config.triggerOnClose = triggerOnClose;
				config.secondsBeforeClose = secondsBeforeClose;
			} else {
				NotificationSettings acsetup = DataStore.getConfig();
				config.armBeforeTrigger = acsetup.armBeforeTrigger;
				config.repeatInterval = acsetup.triggerIntervalSeconds;
				config.oncePerCandle = acsetup.oncePerCandle;
				config.triggerOnClose = acsetup.triggerOnClose;			
				config.secondsBeforeClose = acsetup.secondsBeforeClose;							
			}
			
			final TriggerOptionsDialog triggerOptionsDialog = new TriggerOptionsDialog(this, config);							
			triggerOptionsDialog.setVisible(true);
			requestFocus();
			
			if (triggerOptionsDialog.confirmed) {
				this.armBeforeTrigger = triggerOptionsDialog.config.armBeforeTrigger;		
				this.repeatInterval = triggerOptionsDialog.config.repeatInterval;
				this.oncePerCandle = triggerOptionsDialog.config.oncePerCandle;		
				this.triggerOnClose = triggerOptionsDialog.config.triggerOnClose;		
				this.secondsBeforeClose = triggerOptionsDialog.config.secondsBeforeClose;				
			}
		}    	
    }
    
    /**
     * Swaps the selected row with its neighbour in both the list model and alarm.entries, keeping
     * row i and entry i matched as Alter and Remove expect.
     */
    private final void moveRule(final JList list, final boolean up) {

		final DefaultListModel model = (DefaultListModel)list.getModel();
		final ArrayList entries = this.alarm.entries;
		
 		int index = list.getSelectedIndex();
 		if (index < 0) {
			UiUtils.showWarning(this, "\u00c9 necess\u00e1rio selecionar uma regra.");
			// When nothing is selected, the first row is selected for the next try, if the list
			// has any rows.
			if (model.size() > 0) list.setSelectedIndex(0);
			list.requestFocus();
 			return;
 		}
 		
 		if (up) {
			// For example moving row 2 up swaps rows 1 and 2 in both lists and selects row 1; at
			// the top or bottom nothing is swapped and the same row is selected again.
			if (index > 0) {
				
				Object obj = model.elementAt(index);
				model.setElementAt(model.elementAt(index - 1), index);
				model.setElementAt(obj, index - 1);
				
				Rule listRule = (Rule)entries.get(index);
				entries.set(index, entries.get(index - 1));
				entries.set(index - 1, listRule);
				
				index -= 1;
			}
 		}
 		else {
			if (index < model.size() - 1) {
				
				Object obj = model.elementAt(index);
				model.setElementAt(model.elementAt(index + 1), index);
				model.setElementAt(obj, index + 1);
 				
				Rule listRule = (Rule)entries.get(index);
				entries.set(index, entries.get(index + 1));
				entries.set(index + 1, listRule);
				
				index += 1;
			}
 		}
 		
 		list.setSelectedIndex(index);
 		
    }    

    public final void windowOpened(WindowEvent e) {}
    public final void windowClosing(WindowEvent e) {}
    public final void windowClosed(WindowEvent e) {}
    public final void windowIconified(WindowEvent e) {}
    public final void windowDeiconified(WindowEvent e) {}
    
    /**
     * Only the first activation moves focus to OK, so returning from a child dialog does not take
     * focus away from the widget the user was on.
     */
    public final void windowActivated(WindowEvent e) {
		if (firstTime) {
			firstTime = false;
			okButton.requestFocus();
		}
	}
    
    public final void windowDeactivated(WindowEvent e) {}
    
}
