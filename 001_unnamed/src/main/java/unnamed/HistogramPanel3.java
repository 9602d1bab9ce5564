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
 * Define a interface de configuração de indicadores derivados de séries de histograma.
 */
final class HistogramPanel3 extends IndicatorOptionsPanel implements ActionListener, ListSelectionListener
{
   //OBTÉM A REFERÊNCIA DO INDICADOR SENDO CONFIGURADO COM ESTE PAINEL
   private RmoIndicator indicator = null;
   
   private JTextField periodField; //Usado para a informação do número de períodos
   private JCheckBox histogramCheck; //Usado para sinalizar o uso do indicador como histograma
   private JCheckBox firstRuleCheck; //Indica se o indicador será o da primeira regra
   private JList valueList; //Lista de seleção das séries de dados

   /**
    * Line mode lists Valor and Limite; histogram mode lists Alta, Baixa and Limite. Limite must
    * stay last, because refreshValues adds the last entry as the final row.
    */
   private String[] itemNames = { "Alta", "Baixa", "Valor", "Limite" }; //Nome das séries de dados

   /**
    * Cria e exibe painel de configuração.
    * @param series Indicador a ser configurado.
    * @param isEmbedded Indica se o painel de configuração é embutido (sem histograma e cores).
    */
   HistogramPanel3(RmoIndicator series, boolean isEmbedded)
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
      JLabel colorLbl = new JLabel("Cores");

      //Caixas de texto para os períodos
      periodField = new JTextField();
      periodField.addKeyListener(new TextInputFilter(3, false));
      periodField.addKeyListener(this);
      
      //Checkbox que definirá o uso do indicador como histograma
      histogramCheck = new JCheckBox("Histograma");
      histogramCheck.setOpaque(false);
      histogramCheck.addActionListener(this);
      
      //Checkbox que indicará o uso do indicador da primeira regra
      firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
      firstRuleCheck.setOpaque(false);
      firstRuleCheck.setVisible(false);

      //Lista de seleção de séries
      valueList = new JList();
      valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      valueList.setModel(new DefaultListModel());
      // Sized for up to three rows; the scroll pane bounds below copy this size.
      valueList.setBounds(0, 0, 120, 50);
      valueList.addListSelectionListener(this);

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
      histogramCheck.setBounds(138, 30, 120, 20);
      colorLbl.setBounds(10, 60, 100, 14);
      scroller.setBounds(10, 75, valueList.getWidth(), valueList.getHeight());
      colorButton.setBounds(142, 75, 120, 21);
      firstRuleCheck.setBounds(6, 62, 250, 17);
      
      //========================================================================
      //ADICIONA OS CONTROLES NO PAINEL
      //========================================================================
      
      //Controles que sempre serão exibidos
      this.add(periodLbl);
      this.add(periodField);

      //Controles que podem ser removidos
      if(!embedded)
      {
         this.add(histogramCheck);
         this.add(colorLbl);
         this.add(scroller);
         this.add(colorButton);
      }
      this.add(firstRuleCheck);
      
      //Carrega a configuração do objeto para este painel
      periodField.setText(Integer.toString(indicator.getCount()));
      // The checkbox must hold the indicator's mode before refreshValues, which builds the list
      // from it.
      histogramCheck.setSelected(indicator.isSelected());
      firstRuleCheck.setSelected(indicator.isLocked());
      applyHistogramLayout(indicator.isSelected());
      // This ends in applySettings, so building the panel already writes the fields back and
      // notifies any listener. The lock is cleared here while the rule checkbox is still hidden.
      // The period text is set first so parseInt does not throw on an empty field.
      refreshValues(); //Preenche a lista de séries de acordo com o modo
      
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
         
         indicator.setCount(Integer.parseInt(periodField.getText()));
         // The histogram mode is stored through setSelected.
         indicator.setSelected(histogramCheck.isSelected());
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
    * Ajusta a exibição dos controles de parâmetros de acordo com o modo histograma ou linha.
    * @param asHistogram Indica se os componentes serão ajustados para o modo histograma.
    */
   private void applyHistogramLayout(boolean asHistogram)
   {
      // Does nothing when embedded, since those controls are not added. -1 is passed for the
      // option group the current mode does not use.
      if(!embedded)
      {
         if(asHistogram)
         {
            layoutLineOptions(-1);
            layoutBarOptions(135);
         }
         else
         {
            layoutLineOptions(135);
            layoutBarOptions(-1);
         }
      }
   }

   /**
    * Atualiza os valores no componente de seleção de itens.
    */
   private void refreshValues()
   {
      //Atualiza os valores para seleção
      DefaultListModel model = (DefaultListModel)valueList.getModel();
      // Clearing drops the selection, so valueChanged can fire with index -1. updateSelection
      // treats that as row 0.
      model.clear();
      if(histogramCheck.isSelected())
      {
         for(int i = 0; i < 2; i++) model.addElement(itemNames[i]);
      }
      else
      {
         model.addElement(itemNames[2]);
      }
      
      //Sempre insere o limite no último item
      model.addElement(itemNames[itemNames.length - 1]);
      
      //Seleciona o primeiro item
      valueList.setSelectedIndex(0);
      
      //Força atualização geral
      pushToSettings();
   }
   
   /**
    * Exibe no seletor a cor da série selecionada na lista.
    */
   @Override
   final void updateSelection()
   {
      // Rows map to color slots by mode. In line mode, row 0 maps to slot 0 and row 1 to slot 3.
      // In histogram mode, rows 0, 1 and 2 map to slots 1, 2 and 3. Keep this in step with
      // refreshValues and actionPerformed.
      int index = valueList.getSelectedIndex();
      
      if(index < 0) index = 0;
      
      if(!this.histogramCheck.isSelected())
      {
         if(index == 0)colorButton.setColor(this.indicator.getColor(0));
         else if(index == 1)colorButton.setColor(this.indicator.getColor(3));
      }
      else
      {
         if(index == 0)colorButton.setColor(this.indicator.getColor(1));
         else if(index == 1)colorButton.setColor(this.indicator.getColor(2));
         else if(index == 2)colorButton.setColor(this.indicator.getColor(3));
      }
   }

   /**
    * Executa uma ação que a interface reconheça.
    * @param act Objeto que informa qual controle foi ativado.
    */
   @Override
   public final void actionPerformed(ActionEvent act)
   {
      //Evento do botão de seleção de cores
      if(act.getSource().equals(this.colorButton))
      {
         int index = valueList.getSelectedIndex();
         
         // Same clamp and row-to-slot mapping as updateSelection. For example, Limite in line mode
         // is row 1 and writes slot 3.
         if(index < 0) index = 0;
         
         
         Color color = colorButton.color;
         if(!this.histogramCheck.isSelected())
         {
            if(index == 0)this.indicator.putColor(0, color, true);
            else if(index == 1)this.indicator.putColor(3, color, true);
         }
         else
         {
            if(index == 0)this.indicator.putColor(1, color, true);
            else if(index == 1)this.indicator.putColor(2, color, true);
            else if(index == 2)this.indicator.putColor(3, color, true);
         }
      }
      else if(act.getSource().equals(this.histogramCheck))
      {
         // The layout switches before the list is rebuilt. refreshValues then applies settings, so
         // the new mode reaches the indicator right away.
         applyHistogramLayout(histogramCheck.isSelected());
         refreshValues();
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
         updateSelection(); //Carrega a cor da série selecionada
      }
   }
}
