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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Modal editor for a EntryFilter. On OK every control is written straight into the settings
 * object passed in, and result records that OK was used.
 */
final class FilterDialog extends AutoSizeDialog implements ActionListener, WindowListener
{
    private Color backgroundColor = new Color(230, 230, 230);
    boolean result = false;
    private boolean firstTime = true;
    /**
     * When set, the dialog opens shifted away from the exact screen centre.
     */
    private boolean compact = false;
    private JComboBox indexCombo;
    private JComboBox sectorCombo;
    private JComboBox subsectorCombo;
    private JComboBox segmentCombo;
    private JComboBox lotCombo;
    private JCheckBox actionCheck;
    private JCheckBox optionCheck;
    private JCheckBox termCheck;
    private JCheckBox indexCheck;
    private JCheckBox contractCheck;
    private JCheckBox currencyCheck;
    private JCheckBox fractionalCheck;
    private JTextField nameField;
    private JButton okButton;
    private JButton cancelButton;
    private JButton clearButton;
    /**
     * Index entries, filled in init from assets whose kind is 4.
     */
    private ArrayList stockList = new ArrayList();
    /**
     * Sector, subsector and segment entries, chosen by the prefix of each asset's group.
     */
    private ArrayList sectorList = new ArrayList();
    private ArrayList subsectorList = new ArrayList();
    private ArrayList segmentList = new ArrayList();
    /**
     * Caller's filter object, read in init and changed in place only on OK.
     */
    private EntryFilter settings;
    /**
     * Only its keys are used, as asset codes looked up in AssetCatalog; the dialog reads nothing
     * else from it.
     */
    private Hashtable assetMap = null;

    FilterDialog(Window parent, EntryFilter settings, Hashtable assetMap, boolean compact)
    {
        super(parent);
        this.settings = settings;
        this.compact = compact;
        this.assetMap = assetMap;
        init();
    }

    /**
     * The order matters: controls must exist and be added before populateCombo and the setSelected
     * calls load values into them.
     */
    private void init()
    {

        this.setModal(true);

        this.setLayout(null);
        this.setSize(467, 375);
        this.setResizable(false);
        this.addWindowListener(this);
        this.setTitle("Filtrar ativos");

        this.getContentPane().setBackground(this.backgroundColor);

        this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JLabel indexLabel = new JLabel("Índice");
        JLabel sectorLabel = new JLabel("Setor");
        JLabel subsectorLabel = new JLabel("Subsetor");
        JLabel segmentLabel = new JLabel("Segmento");
        JLabel nameLabel = new JLabel("Nome");
        JLabel lotLabel = new JLabel("Lote padrão");

        indexCombo = new JComboBox();
        sectorCombo = new JComboBox();
        subsectorCombo = new JComboBox();
        segmentCombo = new JComboBox();
        lotCombo = new JComboBox();
        nameField = new JTextField();
        TextInputFilter inputFilter = new TextInputFilter(50);
        inputFilter.upperCase = true;
        nameField.addKeyListener(inputFilter);
        actionCheck = new JCheckBox("Ação");
        optionCheck = new JCheckBox("Opção");
        termCheck = new JCheckBox("Termo");
        indexCheck = new JCheckBox("Índice");
        contractCheck = new JCheckBox("Contrato");
        currencyCheck = new JCheckBox("Câmbio");
        fractionalCheck = new JCheckBox("Fracionário");

        // The label and combo pairs step down by 15 and 27: the labels sit at y 12, 54, 96 and
        // 138, and the lot label at 180.
        int y = 12;
        int x = 14;
        indexLabel.setBounds(x, y, 180, 14);
        y += 15;
        indexCombo.setBounds(x, y, 433, 20);
        y += 27;
        sectorLabel.setBounds(x, y, 180, 14);
        y += 15;
        sectorCombo.setBounds(x, y, 433, 20);
        y += 27;
        subsectorLabel.setBounds(x, y, 180, 14);
        y += 15;
        subsectorCombo.setBounds(x, y, 433, 20);
        y += 27;
        segmentLabel.setBounds(x, y, 180, 14);
        y += 15;
        segmentCombo.setBounds(x, y, 433, 20);
        y += 27;

        // The lot and name rows move right to x = 114, leaving the left column free for the
        // checkboxes.
        x = 114;
        lotLabel.setBounds(x, y, 180, 14);
        y += 15;
        lotCombo.setBounds(x, y, 333, 20);
        y += 27;
        nameLabel.setBounds(x, y, 180, 14);
        y += 15;
        nameField.setBounds(x, y, 333, 20);

        // The checkboxes start at y = 180, beside the lot row; after seven 18-pixel steps y is
        // 306, which becomes the button row.
        x = 10;
        y = 180;
        // The checkboxes are opaque, so their backgrounds match the dialog grey instead of showing
        // their default colour.
        actionCheck.setBackground(this.backgroundColor);
        optionCheck.setBackground(this.backgroundColor);
        termCheck.setBackground(this.backgroundColor);
        indexCheck.setBackground(this.backgroundColor);
        contractCheck.setBackground(this.backgroundColor);
        currencyCheck.setBackground(this.backgroundColor);
        fractionalCheck.setBackground(this.backgroundColor);
        actionCheck.setBounds(x, y, 90, 20);
        y += 18;
        fractionalCheck.setBounds(x, y, 90, 20);
        y += 18;
        optionCheck.setBounds(x, y, 90, 20);
        y += 18;
        termCheck.setBounds(x, y, 90, 20);
        y += 18;
        indexCheck.setBounds(x, y, 90, 20);
        y += 18;
        contractCheck.setBounds(x, y, 90, 20);
        y += 18;
        currencyCheck.setBounds(x, y, 90, 20);
        y += 18;

        String info = "Tipo do ativo";
        actionCheck.setToolTipText(info);
        optionCheck.setToolTipText(info);
        termCheck.setToolTipText(info);
        indexCheck.setToolTipText(info);
        contractCheck.setToolTipText(info);
        currencyCheck.setToolTipText(info);
        fractionalCheck.setToolTipText(info);

        // The buttons share the y the checkbox loop left behind; going right to left they are OK,
        // Cancel and Clear, each 12 pixels apart.
        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this);
        this.okButton.setBounds(373, y, 75, 24);

        this.cancelButton = new JButton("Cancelar");
        this.cancelButton.addActionListener(this);
        this.cancelButton.setBounds(286, y, 75, 24);

        this.clearButton = new JButton("Limpar");
        this.clearButton.addActionListener(this);
        this.clearButton.setBounds(199, y, 75, 24);

        this.add(indexLabel);
        this.add(indexCombo);
        this.add(sectorLabel);
        this.add(sectorCombo);
        this.add(subsectorLabel);
        this.add(subsectorCombo);
        this.add(segmentLabel);
        this.add(segmentCombo);
        this.add(lotLabel);
        this.add(lotCombo);
        this.add(nameLabel);
        this.add(nameField);
        this.add(actionCheck);
        this.add(fractionalCheck);
        this.add(optionCheck);
        this.add(termCheck);
        this.add(indexCheck);
        this.add(contractCheck);
        this.add(currencyCheck);
        this.add(this.clearButton);
        this.add(this.cancelButton);
        this.add(this.okButton);

        // Codes with no catalog entry are skipped. An asset of kind 4 goes to the index list
        // whatever its group; the others are placed by the first group prefix that matches and
        // dropped if none does.
        Enumeration enu = this.assetMap.keys();
        while (enu.hasMoreElements())
        {
            String assetCode;
            Asset asset;
            if ((asset = AssetCatalog.getItem(assetCode = (String)enu.nextElement())) != null)
                if (asset.kind == 4)
                    this.stockList.add(asset);
                else
                    if (asset.group.startsWith("SETOR:"))
                        this.sectorList.add(asset);
                    else
                        if (asset.group.startsWith("SUBSETOR:"))
                            this.subsectorList.add(asset);
                        else
                            if (asset.group.startsWith("SEGMENTO:"))
                                this.segmentList.add(asset);
        }

        // Each combo maps to one EntryFilter property: index to category, sector to tagFilter,
        // subsector to nameFilter and segment to valueFilter. actionPerformed must write back to
        // the same properties.
        populateCombo(this.indexCombo, this.stockList, this.settings.getCategory());
        populateCombo(this.sectorCombo, this.sectorList, this.settings.getTagFilter());
        populateCombo(this.subsectorCombo, this.subsectorList, this.settings.getNameFilter());
        populateCombo(this.segmentCombo, this.segmentList, this.settings.getValueFilter());

        this.nameField.setText(this.settings.getText());
        this.actionCheck.setSelected(this.settings.isShowType1());
        this.optionCheck.setSelected(this.settings.isShowType2());
        this.termCheck.setSelected(this.settings.isShowType3());
        this.indexCheck.setSelected(this.settings.isShowType4());
        this.contractCheck.setSelected(this.settings.isShowType5());
        this.currencyCheck.setSelected(this.settings.isShowType6());
        this.fractionalCheck.setSelected(this.settings.isShowType8());

        // The labels use dots as thousands separators; readComboValue and the loop below strip
        // them before parsing, so "10.000" becomes 10000.
        this.lotCombo.addItem("TODOS");
        this.lotCombo.addItem("1");
        this.lotCombo.addItem("5");
        this.lotCombo.addItem("10");
        this.lotCombo.addItem("100");
        this.lotCombo.addItem("1.000");
        this.lotCombo.addItem("10.000");
        this.lotCombo.addItem("100.000");

        boolean found = false;

        for(int i = 1; i < this.lotCombo.getItemCount() && !found; i++){
            String level;
            if(Integer.parseInt(level = this.lotCombo.getItemAt(i).toString().replace(".", "")) == this.settings.getLevel()){
                this.lotCombo.setSelectedIndex(i);
                found = true;
            }
        }

        Rectangle screenRect = this.getBounds();
        Dimension d = this.getToolkit().getScreenSize();
        int offsetX = 0;
        int offsetY = 0;
        // Compact mode moves the dialog 16 pixels right and 29 down from the centred position.
        if(this.compact){
            offsetX += 16;
            offsetY += 29;
        }
        this.setLocation(((d.width - screenRect.width) / 2) + offsetX, ((d.height - screenRect.height) / 2) + offsetY);

        UiUtils.applyFonts((Container) this);
    }

    private static void populateCombo(JComboBox combo, ArrayList assetArray, String selectedItem)
    {
        Asset asset;

        Collections.sort(assetArray);

        combo.addItem("TODOS");
        combo.setSelectedIndex(0);
        combo.setMaximumRowCount(20);

        for(int i = 0; i < assetArray.size(); i++){
            String name;
            int x;
            // A display name of the form "X: Y" is shown as just "Y"; names without ": " are kept
            // whole.
            if((x = (name = (asset = (Asset)assetArray.get(i)).toString()).indexOf(": ")) != -1)
                name = name.substring(x + 2);
            combo.addItem(name);

            if((asset = (Asset)assetArray.get(i)).code.equals(selectedItem))
                combo.setSelectedIndex(i + 1);
            else if(name.equals(selectedItem))
                combo.setSelectedIndex(i + 1);
        }
    }

    private static String readComboValue(JComboBox combo, int type)
    {
        String value = "";
        int index;

        if((index = combo.getSelectedIndex()) > 0){

            value = combo.getItemAt(index).toString();

            if(type == 1)
                value = value.substring(0, value.indexOf(" "));
        }

        if(type == 2){
            if(value.length() > 0)
                value = value.replace(".", "");
            else
                value = "0";
        }

        return value;
    }

    /**
     * Cancel and Escape hide the dialog without touching settings, so only OK or Enter change the
     * caller's filter.
     */
    public final void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        String action = e.getActionCommand();

        if(src.equals(this.cancelButton) || (src.equals(this.getRootPane()) && action.equals("ESC"))){
            this.setVisible(false);
        }else if(src.equals(this.okButton) || (src.equals(this.getRootPane()) && action.equals("ENTER"))){
            // Each control is written to the same property it was loaded from in init; the
            // checkboxes map to showType1 to 6 and showType8.
            this.settings.setCategory(readComboValue(this.indexCombo, 1));
            this.settings.setTagFilter(readComboValue(this.sectorCombo, 0));
            this.settings.setNameFilter(readComboValue(this.subsectorCombo, 0));
            this.settings.setValueFilter(readComboValue(this.segmentCombo, 0));
            this.settings.setLevel(Integer.parseInt(readComboValue(this.lotCombo, 2)));
            this.settings.setText(this.nameField.getText());
            this.settings.setShowType1(this.actionCheck.isSelected());
            this.settings.setShowType2(this.optionCheck.isSelected());
            this.settings.setShowType3(this.termCheck.isSelected());
            this.settings.setShowType4(this.indexCheck.isSelected());
            this.settings.setShowType5(this.contractCheck.isSelected());
            this.settings.setShowType6(this.currencyCheck.isSelected());
            this.settings.setShowType8(this.fractionalCheck.isSelected());
            this.result = true;
            this.setVisible(false);
        }else  if(src.equals(this.clearButton)){
            this.indexCombo.setSelectedIndex(0);
            this.sectorCombo.setSelectedIndex(0);
            this.subsectorCombo.setSelectedIndex(0);
            this.segmentCombo.setSelectedIndex(0);
            this.lotCombo.setSelectedIndex(0);
            this.nameField.setText("");
            this.actionCheck.setSelected(true);
            this.optionCheck.setSelected(true);
            this.termCheck.setSelected(true);
            this.indexCheck.setSelected(true);
            this.contractCheck.setSelected(true);
            this.currencyCheck.setSelected(true);
            this.fractionalCheck.setSelected(true);
        }
    }

    /**
     * Focuses OK on first activation only, so Enter applies the loaded filter straight away.
     */
    public final void windowActivated(WindowEvent e)
    {
        if(this.firstTime){
            this.firstTime = false;
            this.okButton.requestFocus();
        }
    }

    public final void windowOpened(WindowEvent e)
    {
    }

    public final void windowClosed(WindowEvent e)
    {
    }

    public final void windowClosing(WindowEvent e)
    {
    }

    public final void windowIconified(WindowEvent e)
    {
    }

    public final void windowDeactivated(WindowEvent e)
    {
    }

    public final void windowDeiconified(WindowEvent e)
    {
    }
}
