/*
 * Builds a fixed-position Swing dialog over the setup list held by DataStore, then routes every
 * button, key and double click through actionPerformed. The JList mirrors
 * DataStore.getCategories() in the same order, so a selected list index is used directly as an
 * index into that store list. Changes go through editSetup or the remove branch, which write to
 * the store list, rebuild its index, set modified and reload the JList. setup() resets the results
 * and reloads the list, so a caller reusing the dialog calls it before showing it again.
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Modal list of the setups kept in DataStore.getCategories(). With (Window) it manages them:
 * insert, change, copy and remove through RuleSetDialog, and modified tells the caller that the
 * list changed. With pickMode it picks one: confirmed and selectedSetup are read back. presetMode
 * adds importModeBox (0 replaces the caller's setup, 1 appends the rules).
 */
final class SetupManagerDialog extends AutoSizeDialog implements ActionListener, MouseListener {

	private Color backgroundColor = new Color(230, 230, 230);

	/**
	 * Reset by setup(). confirmed turns true only when OK finds a selection. modified turns true
	 * after any insert, change, copy or removal is written to the store.
	 */
	boolean confirmed = false;
	boolean modified = false;
	boolean presetMode = false;
	private boolean pickMode = false;

	/**
	 * Holds the store's own entry from getSelection, not a copy.
	 */
	IndicatorConfig selectedSetup = null;

	JComboBox importModeBox = null;

	private JList setupList;
	private JButton okButton, cancelButton, insertButton, editButton, copyButton, removeButton;
	/**
	 * Created on first use, then reused through load for each later edit.
	 */
	private RuleSetDialog ruleSetDialog = null;

	SetupManagerDialog(Window owner) {
		this(owner, false, false);
	}

	SetupManagerDialog(Window owner, boolean pickMode, boolean presetMode) {
		super(owner);
		this.pickMode = pickMode;
		this.presetMode = presetMode;
		setModal(true);
		setLayout(null);
		// The extra 40 pixels in preset mode hold the import row, matching the y += 40 below.
		setSize(456, presetMode ? 376 : 336);
		setResizable(false);
		setTitle(pickMode ? "Selecionar setup" : "Setups");
		getContentPane().setBackground(backgroundColor);
		// Both key actions arrive with the root pane as source and "ESC" or "ENTER" as command,
		// which actionPerformed checks.
		getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		JLabel listLabel = new JLabel("Setups");
		listLabel.setBounds(14, 12, 180, 14);
		setupList = new JList(new DefaultListModel());
		setupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setupList.addMouseListener(this);
		JScrollPane scroll = new JScrollPane(setupList);
		scroll.setBounds(14, 27, 422, 230);
		add(listLabel);
		add(scroll);

		// Button row sits at 271, or at 311 when the import row is above it.
		int y = 271;
		if (presetMode) {
			JLabel importLabel = new JLabel("Importação");
			importLabel.setBounds(14, y, 180, 14);
			importModeBox = new JComboBox();
			importModeBox.addItem("Substituir o setup pelo modelo");
			importModeBox.addItem("Acrescentar as regras do modelo");
			importModeBox.setBounds(14, y + 15, 332, 20);
			add(importLabel);
			add(importModeBox);
			y += 40;
		}

		// Only one button set exists. In pick mode the manager buttons stay null, and in manager
		// mode okButton stays null. Both modes use cancelButton, so closing goes through the same
		// branch.
		if (pickMode) {
			okButton = new JButton("OK");
			okButton.setBounds(362, y, 75, 24);
			okButton.addActionListener(this);
			cancelButton = new JButton("Cancelar");
			cancelButton.setBounds(275, y, 75, 24);
			cancelButton.addActionListener(this);
			add(cancelButton);
			add(okButton);
		} else {
			insertButton = new JButton("Inserir");
			insertButton.setBounds(14, y, 75, 24);
			insertButton.addActionListener(this);
			editButton = new JButton("Alterar");
			editButton.setBounds(101, y, 75, 24);
			editButton.addActionListener(this);
			copyButton = new JButton("Copiar");
			copyButton.setBounds(188, y, 75, 24);
			copyButton.addActionListener(this);
			removeButton = new JButton("Remover");
			removeButton.setBounds(275, y, 75, 24);
			removeButton.addActionListener(this);
			cancelButton = new JButton("Fechar");
			cancelButton.setBounds(362, y, 75, 24);
			cancelButton.addActionListener(this);
			add(insertButton);
			add(editButton);
			add(copyButton);
			add(removeButton);
			add(cancelButton);
		}

		// Centres the dialog. For example, a 1920-pixel-wide screen and width 456 give x = (1920 -
		// 456) / 2 = 732.
		Rectangle bounds = getBounds();
		Dimension screenSize = getToolkit().getScreenSize();
		setLocation((screenSize.width - bounds.width) / 2, (screenSize.height - bounds.height) / 2);
		UiUtils.applyFonts((Container) this);
		// Runs last because refreshList needs setupList to exist.
		setup();
	}

	/**
	 * Reloads the list and clears the results, before each reuse of the dialog.
	 */
	final void setup() {
		confirmed = false;
		modified = false;
		selectedSetup = null;
		refreshList(0);
	}

	/**
	 * A selection out of range, such as 0 on an empty list, leaves nothing selected.
	 */
	private void refreshList(int selection) {
		ArrayList setups = DataStore.getCategories();
		DefaultListModel model = (DefaultListModel) setupList.getModel();
		model.clear();
		for (int i = 0; i < setups.size(); i++)
			model.addElement(((IndicatorConfig) setups.get(i)).label);
		if (selection >= 0 && selection < model.size())
			setupList.setSelectedIndex(selection);
	}

	private IndicatorConfig getSelection() {
		int index = setupList.getSelectedIndex();
		ArrayList setups = DataStore.getCategories();
		// Warns and returns null when nothing is selected, so callers must check for null.
		if (index < 0 || index >= setups.size()) {
			UiUtils.showWarning(this, "É necessário selecionar um setup.");
			return null;
		}
		return (IndicatorConfig) setups.get(index);
	}

	/**
	 * Edits a copy, so Cancel leaves the stored setup as it was. The copy replaces the original
	 * at index, or is appended when index is -1.
	 */
	private void editSetup(IndicatorConfig copy, int index) {
		ArrayList setups = DataStore.getCategories();
		if (ruleSetDialog == null)
			ruleSetDialog = new RuleSetDialog(this, copy, setups);
		else
			ruleSetDialog.load(copy, setups);
		ruleSetDialog.setVisible(true);
		// The store changes only on acceptance. Cancel leaves the store list, the modified flag
		// and the JList untouched.
		if (ruleSetDialog.accepted) {
			if (index >= 0)
				setups.set(index, ruleSetDialog.setup);
			else
				setups.add(ruleSetDialog.setup);
			// The category index is rebuilt after every change to the store list.
			DataStore.rebuildCategoryIndex();
			modified = true;
			// An appended setup is selected, e.g. with three setups the new one lands at index 3.
			refreshList(index >= 0 ? index : setups.size() - 1);
		}
	}

	/**
	 * A setup with a password whose owner (unit) is another user opens only after that password
	 * is entered ("Setup protegido").
	 */
	private boolean unlocked(IndicatorConfig setup) {
		// No prompt is shown when there is no password, no owner, or the owner is the current
		// user.
		if (setup.tag == null || setup.tag.length() == 0 || setup.unit == null
				|| setup.unit.equals(AppController.getInstance().getUserName()))
			return true;
		PasswordDialog dialog = new PasswordDialog(this, setup.tag, true);
		dialog.setVisible(true);
		return dialog.accepted;
	}

	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		String command = event.getActionCommand();
		// Closing keeps confirmed false and selectedSetup null, as setup() left them.
		if (source.equals(cancelButton) || (source.equals(getRootPane()) && command.equals("ESC"))) {
			setVisible(false);
		} else if ((okButton != null && source.equals(okButton)) || (pickMode && source.equals(getRootPane()) && command.equals("ENTER"))) {
			IndicatorConfig setup = getSelection();
			if (setup != null) {
				selectedSetup = setup;
				confirmed = true;
				setVisible(false);
			}
		} else if (source.equals(insertButton)) {
			editSetup(null, -1);
		} else if (source.equals(editButton)) {
			IndicatorConfig setup = getSelection();
			if (setup != null && unlocked(setup))
				editSetup(new IndicatorConfig(setup.toString()), setupList.getSelectedIndex());
		} else if (source.equals(copyButton)) {
			IndicatorConfig setup = getSelection();
			if (setup != null && unlocked(setup)) {
				// An empty name makes RuleSetDialog treat it as a copy.
				IndicatorConfig copy = new IndicatorConfig(setup.toString());
				copy.label = "";
				editSetup(copy, -1);
			}
		} else if (source.equals(removeButton)) {
			IndicatorConfig setup = getSelection();
			if (setup != null && JOptionPane.showConfirmDialog(this, String.format("Remover o setup %s?", setup.label),
					"Confirmação", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Removes by list index, which matches the store index, then selects the first
				// entry.
				DataStore.getCategories().remove(setupList.getSelectedIndex());
				DataStore.rebuildCategoryIndex();
				modified = true;
				refreshList(0);
			}
		}
	}

	public final void mouseClicked(MouseEvent event) {
		// A double click picks the setup, or opens it for change in the manager.
		if (event.getClickCount() == 2) {
			// Synthesises the button's event, so a double click runs the same checks as pressing
			// OK or Alterar.
			if (pickMode)
				actionPerformed(new ActionEvent(okButton, ActionEvent.ACTION_PERFORMED, "OK"));
			else
				actionPerformed(new ActionEvent(editButton, ActionEvent.ACTION_PERFORMED, "Alterar"));
		}
	}

	public final void mousePressed(MouseEvent event) {
	}

	public final void mouseReleased(MouseEvent event) {
	}

	public final void mouseEntered(MouseEvent event) {
	}

	public final void mouseExited(MouseEvent event) {
	}
}
