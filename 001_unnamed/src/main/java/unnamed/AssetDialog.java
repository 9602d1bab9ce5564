/*
 * Lets the user pick one asset from a modal list. refreshList queries AssetCatalog with
 * assetSource, adds the current asset if the catalog lacks it, and keeps rows whose code starts
 * with the typed prefix and, when filterByType is set, whose kind passes the two type flags. Each
 * key release in filterField reruns refreshList under the updatingFilter guard, while choosing a
 * row writes its code back into the field through valueChanged. OK, Enter or a double-click store
 * the chosen row in selectedAsset and set result, while Cancel or Escape only hide the dialog;
 * callers then read getResult and getSelectedAsset.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal asset picker. The list shows the AssetCatalog assets that match assetSource, narrowed by
 * a code prefix typed in filterField and, with the five-argument constructor, by kind.
 */
final class AssetDialog extends AutoSizeDialog implements ActionListener, KeyListener, MouseListener, WindowListener, ListSelectionListener
{
    private Color        backgroundColor   = new Color(230, 230, 230);
    /**
     * Set to true only when OK, Enter or a double-click closes the dialog with a row selected;
     * load resets it to false.
     */
    boolean              result            = false;
    /**
     * Makes windowActivated move focus to filterField only on the first activation after load.
     */
    private boolean      firstTime         = true;
    /**
     * True while keyReleased rebuilds the list, so valueChanged leaves the typed text alone and
     * refreshList skips scrolling to the selection.
     */
    private boolean      updatingFilter    = false;
    /**
     * With filterByType set, false hides every asset whose kind is not 5.
     */
    private boolean      showTypeFive      = false;
    /**
     * With filterByType set, false hides every asset whose kind is 5; with both flags false no
     * asset is listed.
     */
    private boolean      showOtherTypes    = false;
    private boolean      filterByType      = false;
    private JList        assetList;
    private JTextField   filterField;
    private JScrollPane  scrollPane;
    private JButton      okButton;
    private JButton      cancelButton;
    private JButton      filterButton;
    /**
     * Trimmed contents of filterField, matched as a case-sensitive prefix of each asset code;
     * empty means no prefix filter.
     */
    private String       filterText        = "";
    Asset         selectedAsset;
    /**
     * Last result of AssetCatalog.filter, possibly with selectedAsset added and the list
     * re-sorted.
     */
    private ArrayList    assets;
    /**
     * Criteria passed to AssetCatalog.filter and to FilterDialog; refreshList replaces null with a
     * new EntryFilter.
     */
    private EntryFilter      assetSource;

    /**
     * Fields are assigned before init because init calls load, whose refreshList reads assetSource
     * and selectedAsset.
     */
    AssetDialog (Window parent, Asset selectedAsset, EntryFilter assetSource)
    {
        super(parent);
        
        this.selectedAsset = selectedAsset;
        this.assetSource   = assetSource;
        
        init();
    }
    
    /**
     * Same as the three-argument constructor, but also turns on the kind filter driven by
     * showTypeFive and showOtherTypes.
     */
    AssetDialog (Window parent, Asset selectedAsset, EntryFilter assetSource, boolean showTypeFive, boolean showOtherTypes)
    {
        super(parent);
        
        this.selectedAsset = selectedAsset;
        this.assetSource   = assetSource;
        this.filterByType  = true;
        this.showTypeFive  = showTypeFive;
        this.showOtherTypes = showOtherTypes;
        
        init();
    }
    
    final boolean getResult ()
    {
        return (result);
    }
    
    final Asset getSelectedAsset ()
    {
        return (selectedAsset);
    }
    
    /**
     * Resets the dialog for a new pick and fills the list. With a current asset, refreshList
     * selects its row and valueChanged writes its code into filterField, so the later selectAll
     * lets the first keystroke replace that code.
     */
    private void load (Asset selectedAsset)
    {
        filterText = "";
        this.selectedAsset = selectedAsset;
        result = false;
        firstTime = true;
        if (selectedAsset != null) setTitle("Selecionar ativo");
        else
        {
            setTitle("Inserir gr" + Character.toString('á') + "fico");
            filterField.setText("");
        }
        refreshList();
        if ((selectedAsset != null) && (filterField.getText().length() > 0)) filterField.selectAll();
    }
    
    private void init ()
    {
        Dimension         dim;
        Rectangle         r;
        JLabel            lb;
        TextInputFilter  keyFilter;
        setModal(true);
        setLayout(null);
        setSize(467, 386);
        setResizable(false);
        addWindowListener(this);
        getContentPane().setBackground(backgroundColor);
        // Escape and Enter reach actionPerformed with the root pane as source and these strings as
        // action commands, whichever child has focus.
        getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        filterField = new JTextField();
        assetList = new JList();
        assetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        assetList.setModel(new DefaultListModel());
        assetList.addListSelectionListener(this);
        assetList.addMouseListener(this);
        lb = new JLabel("Ativo");
        scrollPane = new JScrollPane(assetList);
        keyFilter = new TextInputFilter(50);
        keyFilter.upperCase = true;
        filterField.addKeyListener(keyFilter);
        lb.setBounds(14, 12, 180, 14);
        filterField.setBounds(14, 27, 433, 20);
        assetList.setBounds(0, 0, 433, 242);
        // The scroll pane takes the list's 433x242 size; refreshList divides that height by 16 to
        // estimate how many rows are visible.
        scrollPane.setBounds(14, 59, assetList.getWidth(), assetList.getHeight());
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        okButton.setBounds(373, 317, 75, 24);
        cancelButton = new JButton("Cancelar");
        cancelButton.addActionListener(this);
        cancelButton.setBounds(286, 317, 75, 24);
        filterButton = new JButton("Filtrar");
        filterButton.addActionListener(this);
        filterButton.setBounds(199, 317, 75, 24);
        filterButton.setToolTipText("Filtrar ativos");
        add(lb);
        add(filterField);
        add(scrollPane);
        add(filterButton);
        add(cancelButton);
        add(okButton);
        load(selectedAsset);
        filterField.addKeyListener(this);
        r = getBounds();
        dim = getToolkit().getScreenSize();
        // Centres the dialog on screen; a 1920x1080 screen puts the 467x386 window at (726, 347).
        setLocation((dim.width - r.width) / 2, (dim.height - r.height) / 2);
        UiUtils.applyFonts((Container)this);
    }
    
    /**
     * Rebuilds the model from the catalog on each call, so changes to assetSource made through the
     * filter dialog show up.
     */
    private void refreshList ()
    {
        DefaultListModel  keys;
        DefaultListModel  filtered;
        JScrollBar        scroll;
        Asset      asset;
        int               i = 0;
        int               selectedIndex = -1;
        int               position;
        boolean           insert;
        boolean           found;
        keys = (DefaultListModel)assetList.getModel();
        keys.clear();
        filtered = new DefaultListModel();
        if (assetSource == null) assetSource = new EntryFilter();
        assets = AssetCatalog.filter(assetSource);
        if ((assets != null) && (assets.size() > 0))
        {
            // posição do ativo dentro da lista filtrada
            position = 0;
            if (selectedAsset != null)
            {
                // Linear search by code that stops at the first match.
                for (i = 0, found = false; (i < assets.size()) && (!found); i++)
                {
                    if (((Asset)assets.get(i)).code.equals(selectedAsset.code)) found = true;
                }
                // A current asset that the catalog filter dropped is added and the list re-sorted
                // by Asset's natural order, so it can still be shown and preselected.
                if (!found)
                {
                    assets.add(selectedAsset);
                    Collections.sort(assets);
                }
            }
            for (i = 0; i < assets.size(); i++)
            {
                insert = true;
                if ((filterText != null) && (filterText.length() > 0))
                {
                    asset = (Asset)assets.get(i);
                    if (!asset.code.startsWith(filterText)) insert = false;
                }
                if (insert && filterByType)
                {
                    asset = (Asset)assets.get(i);
                    // Example: with showTypeFive false, a kind-3 asset is dropped here; with
                    // showOtherTypes false, a kind-5 asset is dropped on the next line.
                    if (insert && (!showTypeFive) && (asset.kind != 5)) insert = false;
                    if (insert && (!showOtherTypes) && (asset.kind == 5)) insert = false;
                }
                if (insert)
                {
                    filtered.addElement(assets.get(i));
                    if (selectedAsset != null)
                    {
                        asset = (Asset)assets.get(i);
                        // position counts only rows that passed the filters, so selectedIndex
                        // indexes the new model rather than assets; it stays -1 when the current
                        // asset was filtered out, which clears the selection.
                        if (asset.code.equals(selectedAsset.code)) selectedIndex = position;
                    }
                    position++;
                }
            }
        }
        assetList.setModel(filtered);
        assetList.setSelectedIndex(selectedIndex);
        scroll = scrollPane.getVerticalScrollBar();
        if (scroll != null) scroll.setValue(0);
        // Rows are taken as 16 pixels high: 242 / 16 gives 15 visible rows, so with more rows the
        // view moves to the selected row's top, e.g. row 20 at y = 320. This is skipped while
        // typing, so the list stays at its top.
        if ((!updatingFilter) && (assetList.getSelectedIndex() >= 0) && (filtered.size() > assetList.getHeight() / 16))
        {
            scrollPane.getViewport().setViewPosition(new Point(0, assetList.getSelectedIndex() << 4));
        }
    }
    
    /**
     * Copies the selected row's code into filterField, except during keyReleased's rebuild, where
     * it would overwrite what the user is typing.
     */
    public final void valueChanged (ListSelectionEvent evt)
    {
        Asset  selected;
        if ((assetList.getSelectedIndex() >= 0) && (!updatingFilter))
        {
            selected = (Asset)assetList.getSelectedValue();
            filterField.setText(selected.code);
        }
    }
    
    /**
     * Down arrow moves focus into the list and advances the selection by one, stopping at the last
     * row; with no selection (-1) it selects row 0, and with an empty list nothing changes.
     */
    public final void keyPressed (KeyEvent evt)
    {
        if (evt.getKeyCode() == KeyEvent.VK_DOWN)
        {
            assetList.requestFocus();
            if (assetList.getSelectedIndex() < assetList.getModel().getSize() - 1) assetList.setSelectedIndex(assetList.getSelectedIndex() + 1);
        }
    }
    /**
     * Reapplies the prefix on every key release and preselects the first match, so Enter picks it;
     * the flag is cleared at the end so later row choices update filterField again.
     */
    public final void keyReleased (KeyEvent evt)
    {
        updatingFilter = true;
        filterText = filterField.getText().trim();
        refreshList();
        if (assetList.getModel().getSize() > 0) assetList.setSelectedIndex(0);
        updatingFilter = false;
    }
    public final void keyTyped    (KeyEvent evt) {}
    
    /**
     * Escape and Cancel hide the dialog and leave result false and selectedAsset unchanged.
     */
    public final void actionPerformed (ActionEvent evt)
    {
        Object         src;
        String         cmd;
        FilterDialog   fd;
        src = evt.getSource();
        cmd = evt.getActionCommand();
        if ((src.equals(cancelButton)) || ((src.equals(getRootPane())) && (cmd.equals("ESC"))))
        {
            setVisible(false);
            return;
        }
        if ((src.equals(okButton)) || ((src.equals(getRootPane())) && (cmd.equals("ENTER"))))
        {
            // OK is refused while nothing is selected, including when the list is empty, and focus
            // returns to the list.
            if ((assetList.getModel().getSize() == 0) || (assetList.getSelectedIndex() < 0))
            {
                UiUtils.showWarning(this, "É necess" + Character.toString('á') + "rio selecionar um ativo.");
                assetList.requestFocus();
                return;
            }
            selectedAsset = (Asset)assetList.getSelectedValue();
            result = true;
            setVisible(false);
            return;
        }
        if (src.equals(filterButton))
        {
            // FilterDialog gets the same assetSource object; the list is rebuilt only when its
            // result is true after setVisible returns.
            fd = new FilterDialog(this, assetSource, AssetCatalog.getGroups(), true);
            fd.setVisible(true);
            requestFocus();
            if (fd.result) refreshList();
            return;
        }
    }
    
    public final void mouseClicked (MouseEvent evt)
    {
        // A double-click goes through the OK branch of actionPerformed, so the same
        // empty-selection check applies.
        if ((evt.getSource().equals(assetList)) && (evt.getClickCount() == 2)) actionPerformed(new ActionEvent(okButton, 0, ""));
    }
    public final void mouseExited      (MouseEvent evt) {}
    public final void mouseEntered     (MouseEvent evt) {}
    public final void mousePressed     (MouseEvent evt) {}
    public final void mouseReleased    (MouseEvent evt) {}
    public final void windowActivated  (WindowEvent evt)
    {
        // Runs once per load, since load sets firstTime back to true.
        if (firstTime)
        {
            firstTime = false;
            filterField.requestFocus();
        }
    }
    public final void windowOpened     (WindowEvent evt) {}
    public final void windowClosed     (WindowEvent evt) {}
    public final void windowClosing    (WindowEvent evt) {}
    public final void windowIconified  (WindowEvent evt) {}
    public final void windowDeactivated(WindowEvent evt) {}
    public final void windowDeiconified(WindowEvent evt) {}
}
