package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * Define a interface de configuração de indicadores derivados de séries de preço.
 */
final class SourcePanel extends IndicatorOptionsPanel implements ActionListener
{
   //OBTÉM A REFERÊNCIA DO INDICADOR SENDO CONFIGURADO COM ESTE PAINEL
   private PriceRocIndicator indicator = null;
   
   private JTextField periodField; //Usado para a informação do número de períodos
   private JComboBox sourceCombo;  //Usado para a informação da fonte de preços
   private JCheckBox firstRuleCheck; //Indica se o indicador será o da primeira regra

   /**
    * Cria e exibe painel de configuração.
    * @param series Indicador a ser configurado.
    * @param isEmbedded Indica se o painel de configuração é embutido (sem seleção de cor).
    */
   SourcePanel(PriceRocIndicator series, boolean isEmbedded)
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
      JLabel sourceLbl = new JLabel("Valor");
      JLabel colorLbl = new JLabel("Cor");
      
      //Caixas de texto para os períodos
      periodField = new JTextField();
      periodField.addKeyListener(new TextInputFilter(3, false));
      periodField.addKeyListener(this);

      //Lista de fontes de preço
      sourceCombo = new JComboBox();
      // Index order matters: 0 Fechamento through 4 Medio must match both PriceSource chains in
      // this class.
      sourceCombo.addItem("Fechamento");
      sourceCombo.addItem("Abertura");
      sourceCombo.addItem("Máximo");
      sourceCombo.addItem("Mínimo");
      sourceCombo.addItem("Médio");
      
      // Checkbox que define o indicador como sendo o primário
      firstRuleCheck = new JCheckBox("Utilizar indicador da primeira regra");
      firstRuleCheck.setOpaque(false);
      // Hidden from creation. Its state is read only for an embedded panel with the box visible.
      firstRuleCheck.setVisible(false);
      
      //Seletor de cores
      colorButton = new ColorPickerPanel(owner, Color.white, this);
      colorButton.setToolTipText("Clique aqui para alterar a cor");
      
      //========================================================================
      //DEFINE A POSIÇÃO DE CADA CONTROLE NO PAINEL DE OPÇÕES
      //========================================================================
      
      //Nome dos controles de configuração
      periodLbl.setBounds(10, 15, 120, 14);
      periodField.setBounds(10, 30, 120, 20);
      sourceLbl.setBounds(142, 15, 50, 14);
      sourceCombo.setBounds(142, 30, 120, 20);
      colorLbl.setBounds(10, 60, 100, 14);
      colorButton.setBounds(10, 75, 120, 21);
      firstRuleCheck.setBounds(6, 62, 250, 17);
      
      //========================================================================
      //ADICIONA OS CONTROLES NO PAINEL
      //========================================================================
      
      //Controles que sempre serão exibidos
      this.add(periodLbl);
      this.add(periodField);
      this.add(sourceLbl);
      this.add(sourceCombo);
      
      //Controles que podem ser removidos
      if(!embedded)
      {
         this.add(colorLbl);
         this.add(colorButton);
         layoutLineOptions(105);
      }
      this.add(firstRuleCheck);
      
      //Carrega a configuração do objeto para este painel
      periodField.setText(Integer.toString(indicator.getCount()));
      
      // An unmatched priceSource leaves the first item selected, and the next apply stores
      // Fechamento.
      if(this.indicator.priceSource == PriceSource.Fechamento)this.sourceCombo.setSelectedIndex(0);
      else if(this.indicator.priceSource == PriceSource.Abertura)this.sourceCombo.setSelectedIndex(1);
      else if(this.indicator.priceSource == PriceSource.Maximo)this.sourceCombo.setSelectedIndex(2);
      else if(this.indicator.priceSource == PriceSource.Minimo)this.sourceCombo.setSelectedIndex(3);
      else if(this.indicator.priceSource == PriceSource.Medio)this.sourceCombo.setSelectedIndex(4);
      
      firstRuleCheck.setSelected(this.indicator.isLocked());
      // Called before listeners are attached, so it only shows the slot 0 color.
      updateSelection();
      // Attached after loading the selection, since setSelectedIndex fires an action event that
      // would otherwise run applySettings inside the constructor.
      sourceCombo.addActionListener(this);
    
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

         // An empty or invalid period throws here. The catch returns silently, leaving source,
         // lock and listener untouched while super.applySettings has already run.
         indicator.setCount(Integer.parseInt(periodField.getText()));
         if(this.sourceCombo.getSelectedIndex() == 0)this.indicator.priceSource = PriceSource.Fechamento;
         else if(this.sourceCombo.getSelectedIndex() == 1)this.indicator.priceSource = PriceSource.Abertura;
         else if(this.sourceCombo.getSelectedIndex() == 2)this.indicator.priceSource = PriceSource.Maximo;
         else if(this.sourceCombo.getSelectedIndex() == 3)this.indicator.priceSource = PriceSource.Minimo;
         else if(this.sourceCombo.getSelectedIndex() == 4)this.indicator.priceSource = PriceSource.Medio;
         
         // Cleared before the embedded check, so any other case ends unlocked.
         indicator.setLocked(false);

         if(embedded && firstRuleCheck.isVisible())
         {
            indicator.setLocked(firstRuleCheck.isSelected());
         }

         // The indicator is already updated; only the notification depends on the listener.
         if(changeListener == null) return;
         changeListener.stateChanged(new ChangeEvent(indicator));
      }
      catch(Exception err)
      {
         return;
      }
   }
   
   /**
    * Exibe no seletor a cor da série do indicador.
    */
   @Override
   final void updateSelection()
   {
      //Carrega a cor da série no seletor de cores
      colorButton.setColor(this.indicator.getColor(0));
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
         // Slot 0 is the only color this panel edits, matching updateSelection.
         indicator.putColor(0, colorButton.color, true);
      }
      else if(act.getSource().equals(sourceCombo))
      {
         // A new price source applies all fields, including the current period text.
         pushToSettings();
      }
   }
}
