/*
 * Modal Swing dialog that edits the trigger fields of a ChartSpec in place: arm before trigger,
 * once per candle, trigger on candle close with seconds before close, and the repeat interval. The
 * constructor lays out the controls with absolute bounds, centres the window and calls loadConfig.
 * actionPerformed handles OK, Cancel, ESC, ENTER and the close checkbox, validating the text
 * fields before writing every control back into config and setting confirmed.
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

final class TriggerOptionsDialog extends AutoSizeDialog  implements ActionListener, WindowListener {
   
   private Color backgroundColor = new Color(230, 230, 230);
   /**
    * confirmed becomes true only after OK has written the values. loadConfig resets it, and it can
    * be read once the modal setVisible(true) returns.
    */
   boolean confirmed = false;
   private JCheckBox armCheck, singleShotCheck, closeCheck;
   private JTextField  alarmIntervalField, closeSecondsField;
   private JButton okButton, cancelButton;
   
   // settings that will be configured
   ChartSpec config;
   
   /**
    * conf is stored and, at the end of the constructor, passed to loadConfig to fill the controls.
    */
   TriggerOptionsDialog(Window parent, ChartSpec conf) {
      super(parent);
      
      config = conf;
      
      setModal(true);
      setLayout(null);
      
      setSize(244, 221);
      setResizable(false);
      addWindowListener(this);
      setTitle("Opções de disparo");
      getContentPane().setBackground(backgroundColor);
      
      // register the key actions to the root pane for the ESC and ENTER keys
      getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(
         KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
      // ESC and ENTER report the root pane as their source, with commands that actionPerformed
      // compares against, and they fire whichever control has focus.
      getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(
         KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
      
      JLabel closeSecondsLabel = new JLabel("Tempo antes fechamento (seg)");
      JLabel alarmIntervalLabel = new JLabel("Intervalo entre disparos (seg)");
      
      alarmIntervalField = new JTextField();
      // The interval field uses a TextInputFilter with argument 5 and the close-seconds field one
      // with argument 3; OK still checks each for empty text.
      alarmIntervalField.addKeyListener(new TextInputFilter(5,false));
      alarmIntervalField.setToolTipText("Intervalo mínimo entre cada disparo (em segundos)");
      
      armCheck = new JCheckBox("Engatilhar antes de disparar");
      armCheck.setToolTipText("Para engatilhar a avaliação do alarme deve inicialmente retornar falso");
      armCheck.setOpaque(false);
      
      singleShotCheck = new JCheckBox("Disparo único por candle");
      singleShotCheck.setToolTipText("Disparar uma única vez por candle no gráfico");
      singleShotCheck.setOpaque(false);
      
      closeCheck = new JCheckBox("Disparar no fechamento do candle");
      closeCheck.setToolTipText("Disparar somente no fechamento do candle");
      closeCheck.setOpaque(false);
      // Only closeCheck has a listener, so toggling it updates closeSecondsField at once.
      closeCheck.addActionListener(this);

      closeSecondsField = new JTextField();
      closeSecondsField.addKeyListener(new TextInputFilter(3,false));
      closeSecondsField.setToolTipText("Segundos antes do fechamento");
      
      // There are no grouping panels here, so these coordinates are relative to the content pane.
      armCheck.setBounds(10, 15, 190, 17);
      singleShotCheck.setBounds(10, 36, 190, 17);
      closeCheck.setBounds(10, 57, 190, 17);
      closeSecondsLabel.setBounds(14, 83, 150, 14);
      closeSecondsField.setBounds(174, 81, 50, 20);
      alarmIntervalLabel.setBounds(14, 109, 150, 14);
      alarmIntervalField.setBounds(174, 107, 50, 20);
      
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(null);
      buttonPanel.setOpaque(false);
      // The panel starts at x -10 and spans 650 pixels, far wider than the 244-pixel window, with
      // an empty-titled border, so its sides fall outside the view. It holds no components; the
      // buttons are added to the dialog over it at y 155.
      buttonPanel.setBounds(-10, 141, 650, 80);
      buttonPanel.setBorder(new TitledBorder(""));
      
      
      
      okButton = new JButton("OK");
      okButton.addActionListener(this);
      okButton.setBounds(150, 155, 75, 24);
 
      cancelButton = new JButton("Cancelar");
      cancelButton.addActionListener(this);
      cancelButton.setBounds(63, 155, 75, 24);
      
      // add components to the window
      add(armCheck);
      add(singleShotCheck);
      add(closeCheck);
      add(closeSecondsLabel);
      add(closeSecondsField);
      add(alarmIntervalLabel);
      add(alarmIntervalField);
     
      add(buttonPanel);
      add(cancelButton);
      add(okButton);
      
      // Centred on screen: a 1920x1080 screen places the 244x221 dialog at (838, 429) after
      // integer division.
      Rectangle f = getBounds();
      Dimension s = getToolkit().getScreenSize();
     
      setLocation((s.width - f.width) / 2, (s.height - f.height) / 2);
      
      UiUtils.applyFonts(this);
      loadConfig(conf);
   }
   
   // load trigger options
   final void loadConfig(ChartSpec conf) {
      
      // Resetting confirmed means a reused dialog reports true only after a new OK.
      confirmed = false;
      config = conf;
      
      
      armCheck.setSelected(conf.armBeforeTrigger);
      singleShotCheck.setSelected(conf.oncePerCandle);
      closeCheck.setSelected(conf.triggerOnClose);
      
      // Seconds before close are shown only when triggerOnClose is set; otherwise the field is
      // blank and read-only, as the closeCheck handler leaves it.
      if (closeCheck.isSelected()) {
         closeSecondsField.setEditable(true);
         closeSecondsField.setText(Integer.toString(conf.secondsBeforeClose));
      } else {
         closeSecondsField.setEditable(false);
         closeSecondsField.setText("");
      }
      
      // repeatInterval is shown in the field labelled as the interval between triggers.
      alarmIntervalField.setText(Integer.toString(conf.repeatInterval));
   }
   
   public final void actionPerformed(ActionEvent ev) {
      Object src = ev.getSource();
      String cmd = ev.getActionCommand();
      
      // Cancel or ESC hides the dialog without touching config, so confirmed stays false.
      if (src.equals(cancelButton) ||
         (src.equals(getRootPane()) && cmd.equals("ESC"))) {
         
         setVisible(false);
      } else if (src.equals(okButton) ||
         (src.equals(getRootPane()) && cmd.equals("ENTER"))) {
         
         // check the entered values
        
          if (closeCheck.isSelected()  && closeSecondsField.getText().trim().length() == 0) {
            // Only two checks run, both for empty text: close seconds while closeCheck is
            // selected, then the interval. The first failure focuses that field and keeps the
            // dialog open.
            UiUtils.showWarning(this,"É necessário especificar o tempo antes do fechamento (seg).");
            closeSecondsField.requestFocus();
            return;
         } else if (alarmIntervalField.getText().trim().length() == 0) {
            UiUtils.showWarning(this,"É necessário especificar o intervalo entre disparos (seg).");
            alarmIntervalField.requestFocus();
            return;
         }
         
         // values are valid at this point
         // setup the settings object to reflect the controls
        
         config.armBeforeTrigger = armCheck.isSelected();
         config.oncePerCandle = singleShotCheck.isSelected();
         config.triggerOnClose = closeCheck.isSelected();
         // The fallbacks are 0 and 60. With closeCheck off, the close-seconds field is empty, so
         // readIntOr receives blank text.
         config.secondsBeforeClose = UiUtils.readIntOr(closeSecondsField, 0);
         config.repeatInterval = UiUtils.readIntOr(alarmIntervalField, 60);
      
       
         // confirmed is set only after every config field has been written.
         confirmed = true;
         setVisible(false);
      } 
      else if (src.equals(closeCheck)) {
    	  if (closeCheck.isSelected()) {
              closeSecondsField.setEditable(true);
              
              // Filling in "0" lets the OK check pass when the option is turned on without typing
              // a value.
              if (closeSecondsField.getText() == null || closeSecondsField.getText().length() == 0) {
            	  closeSecondsField.setText("0");
              }
           } else {
              // Clearing the field makes OK store the fallback of 0 for secondsBeforeClose.
              closeSecondsField.setEditable(false);
              closeSecondsField.setText("");
           }
      }
   }
   
  
   public final void windowActivated(WindowEvent ev) {
      // Focus moves to OK every time the window becomes active.
      okButton.requestFocus();
   }
   
   /**
    * The remaining WindowListener methods are empty.
    */
   public final void windowOpened(WindowEvent ev) {
   }
   
   public final void windowClosed(WindowEvent ev) {
   }
   
   public final void windowClosing(WindowEvent ev) {
   }
   
   public final void windowIconified(WindowEvent ev) {
   }
   
   public final void windowDeactivated(WindowEvent ev) {
   }
   
   public final void windowDeiconified(WindowEvent ev) {
   }

}
