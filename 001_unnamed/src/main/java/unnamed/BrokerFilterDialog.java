/*
 * Shows a modal two-list picker for choosing brokers by code: the constructor copies the incoming
 * codes, init builds a fixed-position layout and splits every labelled entry from
 * DataService.getLabels() into the selected (left) and available (right) lists. The arrow buttons
 * call moveItems to shift entries between the lists and keep the receiving list sorted. OK or
 * Enter rebuilds selectedIds from the left list and sets accepted. Cancel or Escape closes with
 * accepted unchanged, so the caller reads both fields after the modal call returns.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

final class BrokerFilterDialog extends AutoSizeDialog
	implements ActionListener, WindowListener
{
	private Color backgroundColor = new Color(236, 236, 236);
	private Font font = null;
	/**
	 * Set to true only on the OK/Enter path; cancel and Escape leave it false, so the caller can
	 * tell whether selectedIds holds a confirmed choice.
	 */
	boolean accepted = false;
	private boolean firstTime = true;
	private JButton okButton;
	private JButton cancelButton;
	private JButton insertButton;
	private JButton removeButton;
	private JList availableList;
	private JList selectedList;
	/**
	 * Broker codes as Integer objects: seeded from the constructor argument, then rebuilt on OK
	 * from the left list, so a code with no loaded label drops out.
	 */
	ArrayList selectedIds = new ArrayList();


	BrokerFilterDialog(Window parentWindow, ArrayList ids)
	{
		super(parentWindow);

		// The codes are copied into this dialog's own list, so the clear on OK leaves the caller's
		// list untouched; null or empty input leaves it empty.
		if ((ids != null) && (ids.size() > 0))
		{
			selectedIds.addAll(ids);
		}

		font = UiUtils.fontFor("Arial", false, 11f);
		init();
	}


	private void init()
	{
		setModal(true);
		setLayout(null);
		setSize(492, 299);
		setResizable(false);
		setTitle("Filtrar corretoras");
		// Condition 2 is JComponent.WHEN_IN_FOCUSED_WINDOW; both keys arrive with the root pane as
		// source, so the ESC and ENTER commands are what actionPerformed uses to tell them apart.
		getRootPane().registerKeyboardAction
			(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 2);
		getRootPane().registerKeyboardAction
			(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 2);

		UiUtils.setAppIcons(this);

		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBounds(0, 0, this.getWidth(), this.getHeight());
		panel.setBackground(backgroundColor);

		okButton = new JButton("OK");
		cancelButton = new JButton("Cancelar");
		// The left-pointing arrow moves entries toward the left list, which holds the selected
		// brokers; the right-pointing one moves them back.
		insertButton = new JButton("\u25C4");
		removeButton = new JButton("\u25BA");

		availableList = new JList();
		selectedList = new JList();

		insertButton.setBounds(221, 90, 44, 25);
		removeButton.setBounds(221, 123, 44, 25);

		insertButton.setToolTipText("Inserir corretora(s)");
		removeButton.setToolTipText("Remover corretora(s)");

		insertButton.addActionListener(this);
		removeButton.addActionListener(this);

		selectedList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selectedList.setModel(new DefaultListModel());
		selectedList.setBounds(0, 0, 200, 194);

		availableList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		availableList.setModel(new DefaultListModel());
		availableList.setBounds(0, 0, 200, 194);

		// The scroll panes take the 200x194 size given to their lists, so those list bounds only
		// serve to size the panes.
		JScrollPane scrollLeft = new JScrollPane(selectedList);
		JScrollPane scrollRight = new JScrollPane(availableList);
		scrollLeft.setBounds(12, 27, selectedList.getWidth(), selectedList.getHeight());
		scrollRight.setBounds(274, 27, availableList.getWidth(), availableList.getHeight());

		JLabel selectedLabel = new JLabel("Selecionadas");
		JLabel availableLabel = new JLabel("Disponíveis");
		selectedLabel.setBounds(12, 12, 100, 14);
		availableLabel.setBounds(274, 12, 100, 14);

		cancelButton.setBounds(321, 234, 74, 24);
		okButton.setBounds(405, 234, 70, 24);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		this.add(selectedLabel);
		this.add(availableLabel);
		this.add(scrollLeft);
		this.add(scrollRight);
		this.add(insertButton);
		this.add(removeButton);
		this.add(cancelButton);
		this.add(okButton);

		// Centers on screen, e.g. a 1920x1080 screen gives ((1920-492)/2, (1080-299)/2) = (714,
		// 390).
		Rectangle dim = this.getBounds();
		Dimension screenDim = this.getToolkit().getScreenSize();
		this.setLocation
			((screenDim.width - dim.width) / 2, (screenDim.height - dim.height) / 2);

		//APPLY FONT
		UiUtils.applyFonts((Container)this);
		// Set after the general font pass, so this is the last font applied to the two arrow
		// buttons.
		insertButton.setFont(font);
		removeButton.setFont(font);

		//LOAD BROKER DATA
		CodedEntry codedEntry;
		final ArrayList brokerList = new ArrayList();

		Hashtable table = DataService.getLabels();
		String name;

		if (table != null)
		{
			Enumeration keys = table.keys();

			while (keys.hasMoreElements())
			{
				codedEntry = (CodedEntry)table.get((Integer)keys.nextElement());
				// Entries whose label is null or blank are skipped and never shown in either list.
				if (((name = codedEntry.label) != null) && (name.trim().length() > 0))
				{
					brokerList.add(codedEntry);
				}
			}
			// Relies on CodedEntry's natural ordering; moveItems uses the same ordering to
			// re-sort.
			Collections.sort(brokerList);
		}

		DefaultListModel selectedListModel =
			(DefaultListModel)selectedList.getModel();
		DefaultListModel availableListModel =
			(DefaultListModel)availableList.getModel();
		selectedListModel.clear();
		availableListModel.clear();

		for (int i = 0; i < brokerList.size(); i ++)
		{
			codedEntry = (CodedEntry)brokerList.get(i);

			// Each entry lands in exactly one list: the left one if its code is among the incoming
			// codes, otherwise the right one.
			if ((selectedIds != null) &&
				selectedIds.contains(new Integer(codedEntry.code)))
			{
				selectedListModel.addElement(codedEntry);
			}
			else
			{
				availableListModel.addElement(codedEntry);
			}
		}
	}


	/**
	 * Moves every selected entry of src to dest, re-sorts dest, then keeps a selection in src near
	 * where it was so repeated clicks keep moving items.
	 */
	private void moveItems(JList src, JList dest)
	{
		int i;
		DefaultListModel srcModel = (DefaultListModel)src.getModel();
		DefaultListModel destModel = (DefaultListModel)dest.getModel();
		int orgSelectedIndex = src.getSelectedIndex();

		// With nothing selected it only informs the user, preselects the first entry if any, and
		// returns without moving anything.
		if (src.getSelectedIndex() < 0)
		{
			JOptionPane.showMessageDialog
				(this, "É necessário selecionar uma corretora.", "Atenção", JOptionPane.INFORMATION_MESSAGE);

			if (srcModel.size() > 0)
			{
				src.setSelectedIndex(0);
			}
			src.requestFocus();
			return;
		}

		Object[] selectedObjs = src.getSelectedValues();

		if (selectedObjs != null)
		{
			for (i = 0; i < selectedObjs.length; i ++)
			{
				destModel.addElement(selectedObjs[i]);
				// removeElement drops the first equal element, which is the moved entry since each
				// entry appears once.
				srcModel.removeElement(selectedObjs[i]);
			}
		}

		// Appending puts moved entries at the end, so dest is copied out, cleared, sorted and
		// refilled to restore order.
		ArrayList oldSortedList = new ArrayList();

		for (i = 0; i < destModel.getSize(); i ++)
		{
			oldSortedList.add((CodedEntry)destModel.get(i));
		}

		destModel.clear();
		Collections.sort(oldSortedList);

		for (i = 0; i < oldSortedList.size(); i ++)
		{
			destModel.addElement(oldSortedList.get(i));
		}

		// getSelectedIndex gave the lowest selected index; e.g. index 4 of 5 entries with one
		// moved leaves 4 entries, so the last one, index 3, is selected instead.
		if (orgSelectedIndex >= 0)
		{
			if (srcModel.size() > orgSelectedIndex)
			{
				src.setSelectedIndex(orgSelectedIndex);
			}
			else if (srcModel.size() > 0)
			{
				src.setSelectedIndex(srcModel.size() - 1);
			}
		}
	}


	public final void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		String command = e.getActionCommand();

		// Closes without touching selectedIds or accepted.
		if (source.equals(cancelButton) ||
			(source.equals(getRootPane()) && command.equals("ESC")))
		{
			setVisible(false);
			dispose();
		}
		else if (source.equals(okButton) ||
			(source.equals(getRootPane()) && command.equals("ENTER")))
		{
			int i;
			CodedEntry codedEntry;

			// The list is rebuilt in the left list's displayed order, which is sorted.
			if (this.selectedIds == null)
			{
				this.selectedIds = new ArrayList();
			}
			else
			{
				selectedIds.clear();
			}
			DefaultListModel selectedListModel =
				(DefaultListModel)selectedList.getModel();

			for (i = 0; i < selectedListModel.size(); i ++)
			{
				codedEntry = (CodedEntry)selectedListModel.get(i);
				selectedIds.add(new Integer(codedEntry.code));
			}
			accepted = true;
			setVisible(false);
			dispose();
		}
		else if (source.equals(insertButton))
		{
			moveItems(availableList, selectedList);
		}
		else if (source.equals(removeButton))
		{
			moveItems(selectedList, availableList);
		}
	}


	/**
	 * Focus goes to OK only on the first activation, so later activations keep the user's focus.
	 */
	public final void windowActivated(WindowEvent e)
	{
		if (firstTime == true)
		{
			firstTime = false;
			okButton.requestFocus();
		}
	}
	public final void windowOpened(WindowEvent e) {}
	public final void windowIconified(WindowEvent e) {}
	public final void windowDeiconified(WindowEvent e) {}
	public final void windowDeactivated(WindowEvent e) {}
	public final void windowClosing(WindowEvent e) {}
	public final void windowClosed(WindowEvent e) {}
}
