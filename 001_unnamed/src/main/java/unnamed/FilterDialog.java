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
    private ArrayList stockList = new ArrayList();
    private ArrayList sectorList = new ArrayList();
    private ArrayList subsectorList = new ArrayList();
    private ArrayList segmentList = new ArrayList();
    private EntryFilter settings;
    private Hashtable assetMap = null;

    FilterDialog(Window parent, EntryFilter settings, Hashtable assetMap, boolean compact)
    {
        super(parent);
        this.settings = settings;
        this.compact = compact;
        this.assetMap = assetMap;
        init();
    }

    private void init()
    {
        FilterDialog frame = this;

        frame.setModal(true);

        frame.setLayout(null);
        frame.setSize(467, 375);
        frame.setResizable(false);
        frame.addWindowListener(this);
        frame.setTitle("Filtrar ativos");

        frame.getContentPane().setBackground(frame.backgroundColor);

        frame.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        frame.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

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
        // Text typed into the name field is forced to upper case.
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

        // Four label-plus-combo rows of 42 px bring y to 12 + 4 * 42 = 180. Lot and name move
        // right to x = 114, leaving the left column for the type checkboxes, which also start at y
        // = 180.
        x = 114;
        lotLabel.setBounds(x, y, 180, 14);
        y += 15;
        lotCombo.setBounds(x, y, 333, 20);
        y += 27;
        nameLabel.setBounds(x, y, 180, 14);
        y += 15;
        nameField.setBounds(x, y, 333, 20);

        x = 10;
        y = 180;
        actionCheck.setBackground(frame.backgroundColor);
        optionCheck.setBackground(frame.backgroundColor);
        termCheck.setBackground(frame.backgroundColor);
        indexCheck.setBackground(frame.backgroundColor);
        contractCheck.setBackground(frame.backgroundColor);
        currencyCheck.setBackground(frame.backgroundColor);
        fractionalCheck.setBackground(frame.backgroundColor);
        actionCheck.setBounds(x, y, 90, 20);
        y += 18;
        // Fracionário sits second in the column, although it maps to type 8.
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
        // Seven rows of 18 px end at y = 306, where the buttons are placed.
        y += 18;

        String info = "Tipo do ativo";
        actionCheck.setToolTipText(info);
        optionCheck.setToolTipText(info);
        termCheck.setToolTipText(info);
        indexCheck.setToolTipText(info);
        contractCheck.setToolTipText(info);
        currencyCheck.setToolTipText(info);
        fractionalCheck.setToolTipText(info);

        frame.okButton = new JButton("OK");
        frame.okButton.addActionListener(frame);
        frame.okButton.setBounds(373, y, 75, 24);

        frame.cancelButton = new JButton("Cancelar");
        frame.cancelButton.addActionListener(frame);
        frame.cancelButton.setBounds(286, y, 75, 24);

        frame.clearButton = new JButton("Limpar");
        frame.clearButton.addActionListener(frame);
        frame.clearButton.setBounds(199, y, 75, 24);

        frame.add(indexLabel);
        frame.add(indexCombo);
        frame.add(sectorLabel);
        frame.add(sectorCombo);
        frame.add(subsectorLabel);
        frame.add(subsectorCombo);
        frame.add(segmentLabel);
        frame.add(segmentCombo);
        frame.add(lotLabel);
        frame.add(lotCombo);
        frame.add(nameLabel);
        frame.add(nameField);
        frame.add(actionCheck);
        frame.add(fractionalCheck);
        frame.add(optionCheck);
        frame.add(termCheck);
        frame.add(indexCheck);
        frame.add(contractCheck);
        frame.add(currencyCheck);
        frame.add(frame.clearButton);
        frame.add(frame.cancelButton);
        frame.add(frame.okButton);

        // Codes from assetMap are sorted into four lists. Kind 4 is tested first and goes to the
        // index combo whatever its group. The rest go by group prefix. Codes missing from the
        // catalog or matching no prefix are dropped.
        Enumeration enu = frame.assetMap.keys();
        while (enu.hasMoreElements())
        {
            String assetCode;
            Asset asset;
            if ((asset = AssetCatalog.getItem(assetCode = (String)enu.nextElement())) != null)
                if (asset.kind == 4)
                    frame.stockList.add(asset);
                else
                    if (asset.group.startsWith("SETOR:"))
                        frame.sectorList.add(asset);
                    else
                        if (asset.group.startsWith("SUBSETOR:"))
                            frame.subsectorList.add(asset);
                        else
                            if (asset.group.startsWith("SEGMENTO:"))
                                frame.segmentList.add(asset);
        }

        populateCombo(frame.indexCombo, frame.stockList, frame.settings.getCategory());
        populateCombo(frame.sectorCombo, frame.sectorList, frame.settings.getTagFilter());
        populateCombo(frame.subsectorCombo, frame.subsectorList, frame.settings.getNameFilter());
        populateCombo(frame.segmentCombo, frame.segmentList, frame.settings.getValueFilter());

        frame.nameField.setText(frame.settings.getText());
        frame.actionCheck.setSelected(frame.settings.isShowType1());
        frame.optionCheck.setSelected(frame.settings.isShowType2());
        frame.termCheck.setSelected(frame.settings.isShowType3());
        frame.indexCheck.setSelected(frame.settings.isShowType4());
        frame.contractCheck.setSelected(frame.settings.isShowType5());
        frame.currencyCheck.setSelected(frame.settings.isShowType6());
        frame.fractionalCheck.setSelected(frame.settings.isShowType8());

        // Lot labels use '.' as a thousands separator, which is stripped before parsing.
        frame.lotCombo.addItem("TODOS");
        frame.lotCombo.addItem("1");
        frame.lotCombo.addItem("5");
        frame.lotCombo.addItem("10");
        frame.lotCombo.addItem("100");
        frame.lotCombo.addItem("1.000");
        frame.lotCombo.addItem("10.000");
        frame.lotCombo.addItem("100.000");

        boolean found = false;

        for(int i = 1; i < frame.lotCombo.getItemCount() && !found; i++){
            String level;
            // For example "10.000" becomes 10000 and is compared with the saved level.
            if(Integer.parseInt(level = frame.lotCombo.getItemAt(i).toString().replace(".", "")) == frame.settings.getLevel()){
                frame.lotCombo.setSelectedIndex(i);
                found = true;
            }
        }

        Rectangle screenRect = frame.getBounds();
        Dimension d = frame.getToolkit().getScreenSize();
        int offsetX = 0;
        int offsetY = 0;
        // Compact mode shifts the centred position by 16 px right and 29 px down.
        if(frame.compact){
            offsetX += 16;
            offsetY += 29;
        }
        frame.setLocation(((d.width - screenRect.width) / 2) + offsetX, ((d.height - screenRect.height) / 2) + offsetY);

        UiUtils.applyFonts((Container) frame);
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

    public final void actionPerformed(ActionEvent e)
    {
        FilterDialog frame = this;
        Object src = e.getSource();
        String action = e.getActionCommand();

        if(src.equals(frame.cancelButton) || (src.equals(frame.getRootPane()) && action.equals("ESC"))){
            frame.setVisible(false);
        }else if(src.equals(frame.okButton) || (src.equals(frame.getRootPane()) && action.equals("ENTER"))){
            // Only the index combo uses type 1, so the category stored is the first word of its
            // display name.
            frame.settings.setCategory(readComboValue(frame.indexCombo, 1));
            frame.settings.setTagFilter(readComboValue(frame.sectorCombo, 0));
            frame.settings.setNameFilter(readComboValue(frame.subsectorCombo, 0));
            frame.settings.setValueFilter(readComboValue(frame.segmentCombo, 0));
            frame.settings.setLevel(Integer.parseInt(readComboValue(frame.lotCombo, 2)));
            frame.settings.setText(frame.nameField.getText());
            frame.settings.setShowType1(frame.actionCheck.isSelected());
            frame.settings.setShowType2(frame.optionCheck.isSelected());
            frame.settings.setShowType3(frame.termCheck.isSelected());
            frame.settings.setShowType4(frame.indexCheck.isSelected());
            frame.settings.setShowType5(frame.contractCheck.isSelected());
            frame.settings.setShowType6(frame.currencyCheck.isSelected());
            frame.settings.setShowType8(frame.fractionalCheck.isSelected());
            frame.result = true;
            frame.setVisible(false);
        }else  if(src.equals(frame.clearButton)){
            // Limpar resets the controls only. Settings change only when OK is pressed, and the
            // dialog stays open.
            frame.indexCombo.setSelectedIndex(0);
            frame.sectorCombo.setSelectedIndex(0);
            frame.subsectorCombo.setSelectedIndex(0);
            frame.segmentCombo.setSelectedIndex(0);
            frame.lotCombo.setSelectedIndex(0);
            frame.nameField.setText("");
            frame.actionCheck.setSelected(true);
            frame.optionCheck.setSelected(true);
            frame.termCheck.setSelected(true);
            frame.indexCheck.setSelected(true);
            frame.contractCheck.setSelected(true);
            frame.currencyCheck.setSelected(true);
            frame.fractionalCheck.setSelected(true);
        }
    }

    public final void windowActivated(WindowEvent e)
    {
        FilterDialog frame = this;
        // Like the export dialog, OK takes focus only on the first activation.
        if(frame.firstTime){
            frame.firstTime = false;
            frame.okButton.requestFocus();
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
