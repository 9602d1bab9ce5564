package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Define a interface de configuração de indicadores derivados de variação momentum.
 */
final class MomentumPanel2 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener
{
   //OBTÉM A REFERÊNCIA DO INDICADOR SENDO CONFIGURADO COM ESTE PAINEL
   private RmiIndicator indicator = null;
   
   private JTextField periodField; //Usado para a informação do número de períodos
   private JTextField momentumField; //Usado para a informação do momentum
   private JTextField overboughtField; //Usado para a informação do limite superior
   private JTextField oversoldField; //Usado para a informação do limite inferior
   private JCheckBox fixedScaleCheck; //Indica se a escala é fixa (0 a 100)
   private JCheckBox firstRuleCheck; //Indica se o indicador será o da primeira regra
   
   private JList valueList; //Lista de seleção das séries de dados
   /**
    * The list position is the color slot: row 0 Valor and row 1 Limite are passed straight to
    * getColor and putColor.
    */
   private String[] itemNames = { "Valor", "Limite" }; //Nome das séries de dados

   /**
    * Cria e exibe painel de configuração.
    * @param series Indicador a ser configurado.
    * @param isEmbedded Indica se o painel de configuração é embutido (sem limites e cores).
    */
   MomentumPanel2(RmiIndicator series, boolean isEmbedded)
   {
      indicator = series;
      settings = series;
      embedded = isEmbedded;
      
      //CRIA E CONFIGURA O PAINEL PARA EXIBIR AS OPÇÕES DO INDICADOR
      setLayout(null);
      setOpaque(false); //Painel não opaco
      setBounds(7, 7, 280, 300);
      
      //========================================================================
      //CRIA OS CONTROLES PARA DEFINIÇÃO DOS PARÂMETROS DO INDICADOR
      //========================================================================
      
      //Indicadores texto que exibirão o nome dos controles de parâmetro
      JLabel periodLbl = new JLabel("Períodos");
      JLabel momentumLbl = new JLabel("Momentum");
      JLabel overboughtLbl = new JLabel("Sobrecompra");
      JLabel oversoldLbl = new JLabel("Sobrevenda");
      JLabel colorLbl = new JLabel("Cores");

      //Caixas de texto para os parâmetros
      periodField = new JTextField();
      momentumField = new JTextField();
      overboughtField = new JTextField();
      oversoldField = new JTextField();
      
      periodField.addKeyListener(new TextInputFilter(3, false));
      momentumField.addKeyListener(new TextInputFilter(3, false));
      overboughtField.addKeyListener(new TextInputFilter(5, true));
      oversoldField.addKeyListener(new TextInputFilter(5, true));
      periodField.addKeyListener(this);
      momentumField.addKeyListener(this);
      
      //Checkbox de escala fixa
      fixedScaleCheck = new JCheckBox("Escala fixa (0 a 100)");
      fixedScaleCheck.setOpaque(false);
      fixedScaleCheck.addActionListener(this);

      //Checkbox que indicará o uso do indicador da primeira regra
      firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
      firstRuleCheck.setOpaque(false);
      firstRuleCheck.setVisible(false);
      
      //Lista de seleção de séries
      valueList = new JList();
      valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      valueList.setModel(new DefaultListModel());
      // These bounds only set a size. The scroll pane bounds below read this width and height
      // back, so changing them resizes the scroller.
      valueList.setBounds(0, 0, 120, 34);
      // Registered before the model is filled. Adding elements does not change the selection, so
      // the first color load comes from setSelectedIndex(0) at the end of the constructor.
      valueList.addListSelectionListener(this);
      DefaultListModel model = (DefaultListModel)valueList.getModel();
      for(int i = 0; i < itemNames.length; i++) model.addElement(itemNames[i]);
      
      //Agrupador da caixa de seleção de séries
      JScrollPane scroller = new JScrollPane(valueList);

      //Seletor de cores
      colorButton = new ColorPickerPanel(owner, Color.white, this);
      colorButton.setToolTipText("Clique aqui para alterar a cor");
      
      //========================================================================
      //DEFINE A POSIÇÃO DE CADA CONTROLE NO PAINEL DE OPÇÕES
      //========================================================================
      
      //Nome dos controles de configuração
      periodLbl.setBounds(10, 15, 120, 14);
      periodField.setBounds(10, 30, 120, 20);
      momentumLbl.setBounds(142, 15, 120, 14);
      momentumField.setBounds(142, 30, 120, 20);
      overboughtLbl.setBounds(10, 60, 120, 14);
      overboughtField.setBounds(10, 75, 120, 20);
      oversoldLbl.setBounds(142, 60, 120, 14);
      oversoldField.setBounds(142, 75, 120, 20);
      colorLbl.setBounds(10, 105, 100, 14);
      scroller.setBounds(10, 120, valueList.getWidth(), valueList.getHeight());
      colorButton.setBounds(142, 120, 120, 21);
      firstRuleCheck.setBounds(6, 62, 250, 17);
      fixedScaleCheck.setBounds(6, 210, 140, 17);
      
      //========================================================================
      //ADICIONA OS CONTROLES NO PAINEL
      //========================================================================
      
      //Controles que sempre serão exibidos
      this.add(periodLbl);
      this.add(periodField);
      this.add(momentumLbl);
      this.add(momentumField);

      //Controles que podem ser removidos
      if(!embedded)
      {
         this.add(overboughtLbl);
         this.add(overboughtField);
         this.add(oversoldLbl);
         this.add(oversoldField);
         this.add(colorLbl);
         this.add(scroller);
         this.add(colorButton);
         layoutLineOptions(165);
         this.add(fixedScaleCheck);
      }
      this.add(firstRuleCheck);
      
      //Carrega a configuração do objeto para este painel
      periodField.setText(Integer.toString(indicator.getCount()));
      momentumField.setText(Integer.toString(indicator.momentumLength));
      // %1.2f uses the default locale, so the text may contain a decimal comma. Validation and
      // applySettings replace ',' with '.' before parsing, so "70,00" becomes 70.0.
      overboughtField.setText(String.format("%1.2f", indicator.upperLevel));
      oversoldField.setText(String.format("%1.2f", indicator.lowerLevel));
      fixedScaleCheck.setSelected(indicator.isEnabled());
      firstRuleCheck.setSelected(indicator.isLocked());
      // Fires valueChanged, which loads the Valor color into the picker. The constructor relies on
      // this instead of calling updateSelection.
      valueList.setSelectedIndex(0); //Seleciona "Valor"
      
      if(!embedded)firstRuleCheck.setVisible(false);
   }
   
   /**
    * Obtém o indicador sendo configurado pelo painel.
    * @return Objeto de configuração do indicador.
    */
   @Override
   final ChartSeries getSettings()
   {
      return indicator;
   }
   
   /**
    * Valida os campos do painel de configuração.
    * @return Indica se os dados contidos no painel são válidos e aceitáveis.
    */
   @Override
   final boolean isInputValid()
   {
      if(!requireField(periodField, "número de períodos"))
         return false;
      
      if(!requireField(momentumField, "momentum"))
         return false;
      
      if(!validateField(overboughtField, "nível de sobrecompra", "o", -1))
         return false;
      
      if(!validateField(oversoldField, "nível de sobrevenda", "o", -1))
         return false;
      
      float overbought, oversold;
      
      try
      {
         // Parsed again here so the two levels can be compared as numbers.
         overbought = Float.parseFloat(overboughtField.getText().replace(',', '.'));
      }
      catch(Exception err)
      {
         // On failure, msg and textField hold the message and the field to report. The first
         // failing check wins.
         msg = "O nível de sobrecompra é inválido.";
         textField = this.overboughtField;
         return false;
      }
      
      try
      {
         oversold = Float.parseFloat(oversoldField.getText().replace(',', '.'));
      }
      catch(Exception err)
      {
         msg = "O nível de sobreVenda é inválido.";
         textField = this.oversoldField;
         return false;
      }
      
      // Equal levels pass; only overbought below oversold is rejected, for example 30 against 70.
      if(overbought < oversold)
      {
         msg = "O nível de sobrecompra não deve ser menor que o de sobrevenda.";
         textField = this.overboughtField;
         return false;
      }
      
      return true;
   }

   /**
    * Atualiza o indicador de acordo com os parâmetros definidos no painel.
    */
   @Override
   final void pushToSettings()
   {
      try
      {
         super.pushToSettings();

         // Fields are assigned one by one. If a later parse throws, the fields already set keep
         // their new values and the listener is not notified.
         indicator.setCount(Integer.parseInt(periodField.getText()));
         indicator.momentumLength = Integer.parseInt(momentumField.getText());
         indicator.upperLevel = Float.parseFloat(overboughtField.getText().replace(",", "."));
         indicator.lowerLevel = Float.parseFloat(oversoldField.getText().replace(",", "."));
         // Written even when the panel is embedded and the checkbox is not added. In that case it
         // keeps the value loaded from isEnabled.
         indicator.setEnabled(fixedScaleCheck.isSelected());
         // Cleared first, so the lock survives only for an embedded panel with a visible checkbox.
         indicator.setLocked(false);
         
         if(embedded && firstRuleCheck.isVisible())
         {
            indicator.setLocked(firstRuleCheck.isSelected());
         }
         
         if(changeListener == null) return;
         changeListener.stateChanged(new ChangeEvent(indicator));
      }
      catch(Exception err)
      {
         return;
      }
   }
   
   /**
    * Exibe no seletor a cor da série selecionada na lista.
    */
   @Override
   final void updateSelection()
   {
      //Carrega a cor da série no seletor de cores
      colorButton.setColor(this.indicator.getColor(valueList.getSelectedIndex()));
   }
   
   /**
    * Executa uma ação que a interface reconheça.
    * @param act Objeto que informa qual controle foi ativado.
    */
   @Override
   public final void actionPerformed(ActionEvent act)
   {
      //Evento do botão de seleção de cores
      if(act.getSource().equals(colorButton))
      {
         // The selected row is the color slot. The constructor selects row 0, so a row is selected
         // from the start.
         indicator.putColor(valueList.getSelectedIndex(), colorButton.color, true);
      }
      else if(act.getSource().equals(fixedScaleCheck))
      {
         // Toggling fixed scale applies every field immediately, not just the checkbox.
         pushToSettings();
      }
   }
   
   /**
    * Recebe o evento de mudança de seleção.
    * @param e Informações sobre o evento.
    */
   @Override
   public final void valueChanged(ListSelectionEvent e)
   {
      if(e.getSource().equals(valueList))
      {
         updateSelection();
      }
   }
}
