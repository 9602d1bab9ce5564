/*
 * Modal Swing dialog that edits a NotificationSettings object in place. init builds an
 * absolute-positioned form of four titled panels, fills the sound combo from
 * DataStore.getSoundNames, and ends by calling loadConfig to copy the settings into the controls.
 * actionPerformed is the single handler for the buttons, the close-candle checkbox and the ESC and
 * ENTER keystrokes registered on the root pane. On OK it validates the text fields, writes every
 * control back into config and sets confirmed. The Test button toggles its own label, and
 * stateChanged puts it back when an event from a SoundPlayer arrives.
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// dialog box to set alarm notification options like popup, email and sound
final class AlarmOptionsDialog extends AutoSizeDialog implements ActionListener, WindowListener, ChangeListener {
   
   /**
    * Light grey for the content pane; the checkboxes and panels are made non-opaque so this colour
    * shows behind them.
    */
   private Color backgroundColor = new Color(230, 230, 230);
   // true if the user clicked on the OK button
   boolean confirmed = false;
   
   /**
    * loadConfig and the OK branch of actionPerformed each map these checkboxes one-to-one to
    * boolean fields of NotificationSettings.
    */
   private JCheckBox soundCheck, popupCheck, emailCheck, armCheck, singleShotCheck, closeCheck;
   /**
    * Items come from DataStore.getSoundNames, but the stored value is taken from
    * DataStore.getSoundFiles at the same index, so both arrays must list the sounds in the same
    * order.
    */
   private JComboBox soundCombo;
   private JTextField ringCountField, ringIntervalField, alarmIntervalField, closeSecondsField;
   /**
    * testButton works as a start/stop toggle, and its label text ("Testar" or "Parar") decides
    * which action a click performs.
    */
   private JButton okButton, cancelButton, testButton;
   
   // settings that will be configured
   NotificationSettings config;
   
   /**
    * conf must be stored before init runs, because init ends with loadConfig(config).
    */
   AlarmOptionsDialog(Window parent,NotificationSettings conf) {
      super(parent);
      
      config = conf;
      init();
   }  
   
   @SuppressWarnings("unchecked")
   private void init() {
      // Because the dialog is modal, setVisible(true) blocks the caller until a handler hides it,
      // and confirmed can be read after that call returns.
      setModal(true);
      // With a null layout every component is placed by setBounds in pixels relative to its
      // container; the panels below also use null layout.
      setLayout(null);
      
      setSize(503, 303);
      setResizable(false);
      addWindowListener(this);
      setTitle("Opções de alarme");
      getContentPane().setBackground(backgroundColor);
      
      // register the key actions to the root pane for the ESC and ENTER keys
      getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(
         KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
      // Both keystrokes report the root pane as their source, with the commands "ESC" and "ENTER",
      // which is how actionPerformed tells them apart from button clicks; WHEN_IN_FOCUSED_WINDOW
      // makes them fire whichever field has focus.
      getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(
         KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
      
      soundCheck = new JCheckBox("Ativado: emitir sinal sonoro");
      soundCheck.setOpaque(false);
      
      popupCheck = new JCheckBox("Ativado: exibir janela popup");
      popupCheck.setOpaque(false);
      
      emailCheck = new JCheckBox("Ativado: enviar aviso por e-mail");
      emailCheck.setOpaque(false);
      
      soundCombo = new JComboBox();
      soundCombo.setMaximumRowCount(20);
      testButton = new JButton("Testar");
      testButton.addActionListener(this);
      testButton.setBounds(117,59,90,22);
      
      JLabel soundLabel = new JLabel("Som");
      JLabel ringCountLabel = new JLabel("Nº de toques");
      JLabel ringIntervalLabel = new JLabel("Intervalo (ms)");
      JLabel closeSecondsLabel = new JLabel("Tempo antes fechamento (seg)");
      JLabel alarmIntervalLabel = new JLabel("Intervalo entre disparos (seg)");
      
      ringCountField = new JTextField();
      // Each text field gets its own TextInputFilter with a per-field number (2 here, 5 for both
      // intervals, 3 for close seconds); actionPerformed still checks each field for empty text.
      ringCountField.addKeyListener(new TextInputFilter(2,false));
      ringCountField.setToolTipText("Número de vezes que o sinal sonoro será tocado");
      
      ringIntervalField = new JTextField();
      ringIntervalField.addKeyListener(new TextInputFilter(5,false));
      ringIntervalField.setToolTipText("Intervalo entre cada toque (em milisegundos)");
      
      alarmIntervalField = new JTextField();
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
      // closeCheck is the only checkbox with a listener, so that toggling it immediately enables
      // or clears closeSecondsField in actionPerformed.
      closeCheck.addActionListener(this);

      closeSecondsField = new JTextField();
      closeSecondsField.addKeyListener(new TextInputFilter(3,false));
      closeSecondsField.setToolTipText("Segundos antes do fechamento");
      
      JPanel soundPanel = new JPanel();
      soundPanel.setLayout(null);
      soundPanel.setOpaque(false);
      soundPanel.setBounds(12, 12, 222, 140);
      soundPanel.setBorder(new TitledBorder("Sinal sonoro"));
      
      JPanel visualPanel = new JPanel();
      visualPanel.setLayout(null);
      visualPanel.setOpaque(false);
      visualPanel.setBounds(12, 160, 222, 47);
      visualPanel.setBorder(new TitledBorder("Sinal visual (gráfico)"));
      
      JPanel mailPanel = new JPanel();
      mailPanel.setLayout(null);
      mailPanel.setOpaque(false);
      mailPanel.setBounds(12, 215, 222, 47);
      mailPanel.setBorder(new TitledBorder("e-mail"));
      
      JPanel dispPanel = new JPanel();
      dispPanel.setLayout(null);
      dispPanel.setOpaque(false);
      dispPanel.setBounds(245, 12, 240, 140);
      dispPanel.setBorder(new TitledBorder("Controle de disparo"));
      
      // The three checkboxes share the same bounds because each sits in a different panel and
      // coordinates are relative to the panel.
      soundCheck.setBounds(11, 19, 190, 17);
      popupCheck.setBounds(11, 19, 190, 17);
      emailCheck.setBounds(11, 19, 190, 17);
      soundLabel.setBounds(15, 45, 90, 14);
      soundCombo.setBounds(15, 60, 90, 20);
      
      ringCountLabel.setBounds(15, 90, 90, 14);
      ringCountField.setBounds(15, 105, 90, 20);
      ringIntervalLabel.setBounds(117, 90, 90, 14);
      ringIntervalField.setBounds(117, 105, 90, 20);
  
      armCheck.setBounds(11, 19, 190, 17);
      singleShotCheck.setBounds(11, 40, 190, 17);
      closeCheck.setBounds(11, 61, 190, 17);
      closeSecondsLabel.setBounds(15, 85, 150, 14);
      closeSecondsField.setBounds(175, 83, 50, 20);
      alarmIntervalLabel.setBounds(15, 111, 150, 14);
      alarmIntervalField.setBounds(175, 109, 50, 20);
      
      soundPanel.add(soundCheck);
      soundPanel.add(soundLabel);
      soundPanel.add(soundCombo);
      soundPanel.add(testButton);
      soundPanel.add(ringCountLabel);
      soundPanel.add(ringCountField);
      soundPanel.add(ringIntervalLabel);
      soundPanel.add(ringIntervalField);

      visualPanel.add(popupCheck);
      
      mailPanel.add(emailCheck);
      
      dispPanel.add(armCheck);
      dispPanel.add(singleShotCheck);
      dispPanel.add(closeCheck);
      dispPanel.add(closeSecondsLabel);
      dispPanel.add(closeSecondsField);
      dispPanel.add(alarmIntervalLabel);
      dispPanel.add(alarmIntervalField);

      
      okButton = new JButton("OK");
      okButton.addActionListener(this);
      okButton.setBounds(409, 238, 75, 24);
 
      cancelButton = new JButton("Cancelar");
      cancelButton.addActionListener(this);
      cancelButton.setBounds(322, 238, 75, 24);
      
      // add components to the window
      add(soundPanel);
      add(visualPanel);
      add(mailPanel);
      add(dispPanel);
      add(cancelButton);
      add(okButton);
      
      // setup the complete list of available sound files
      String[] files = DataStore.getSoundNames();
      
      // A null or empty list leaves the combo with no items.
      if (files != null && files.length > 0) {
         for (int i = 0; i < files.length; i++) soundCombo.addItem(files[i]);
      }
      
      // getBounds already reflects setSize, so the dialog is centred: on a 1920x1080 screen the
      // 503x303 dialog goes to (708, 388) after integer division.
      Rectangle f = getBounds();
      Dimension s = getToolkit().getScreenSize();
     
      setLocation((s.width - f.width) / 2, (s.height - f.height) / 2);
     
      
      // Fonts are applied before loadConfig fills the controls with values.
      UiUtils.applyFonts(this);
      loadConfig(config);
   }
   
   // load alarm options
   final void loadConfig(NotificationSettings conf) {
      
      // Resetting confirmed means a reused dialog reports true only after a new OK.
      confirmed = false;
      config = conf;
      soundCheck.setSelected(conf.soundEnabled);
      popupCheck.setSelected(conf.popupEnabled);
      emailCheck.setSelected(conf.emailEnabled);
      ringCountField.setText(Integer.toString(conf.repeatCount));
      ringIntervalField.setText(Integer.toString(conf.intervalMillis));
      
      // select configured sound
      String[] files = DataStore.getSoundFiles();
      
      // A sound is selected only when the file list has as many entries as the combo has items, so
      // the indexes line up. If soundFile equals files[3], item 3 is selected. On a size mismatch
      // or no match, the combo keeps its current selection.
      if (files != null && files.length == soundCombo.getItemCount()) {
         boolean found = false;
         
         for (int i = 0; i < files.length && !found; i++) {
            if (files[i].equals(conf.soundFile)) {
               found = true;
               soundCombo.setSelectedIndex(i);
            }
         }
      }
      
      armCheck.setSelected(conf.armBeforeTrigger);
      singleShotCheck.setSelected(conf.oncePerCandle);
      closeCheck.setSelected(conf.triggerOnClose);
      
      // Close seconds are shown only when triggerOnClose is set; otherwise the field stays blank
      // and read-only, the same state the closeCheck handler produces.
      if (closeCheck.isSelected()) {
         closeSecondsField.setEditable(true);
         closeSecondsField.setText(Integer.toString(conf.secondsBeforeClose));
      } else {
         closeSecondsField.setEditable(false);
         closeSecondsField.setText("");
      }
      
      alarmIntervalField.setText(Integer.toString(conf.triggerIntervalSeconds));
   }
   
   public final void actionPerformed(ActionEvent ev) {
      Object src = ev.getSource();
      String cmd = ev.getActionCommand();
      
      // Cancel or ESC only hides the dialog; config is untouched and confirmed stays false from
      // loadConfig.
      if (src.equals(cancelButton) ||
         (src.equals(getRootPane()) && cmd.equals("ESC"))) {
         
         setVisible(false);
      } else if (src.equals(okButton) ||
         (src.equals(getRootPane()) && cmd.equals("ENTER"))) {
         
         // check the entered values
         if (ringCountField.getText().trim().length() == 0) {
            // The checks run in form order and stop at the first failure, focusing that field and
            // leaving the dialog open. Only ring count is parsed and must be at least 1. The other
            // fields are only checked for non-empty text, and close seconds only while closeCheck
            // is selected.
            UiUtils.showWarning(this,"É necessário especificar o número de toques.");
            ringCountField.requestFocus();
            return;
         } else if (UiUtils.readInt(ringCountField) <= 0) {
            UiUtils.showWarning(this,"O número de toques deve ser maior ou igual a 1.");
            ringCountField.requestFocus();
            return;
         } else if (ringIntervalField.getText().trim().length() == 0) {
            UiUtils.showWarning(this,"É necessário especificar o intervalo entre os toques (ms).");
            ringIntervalField.requestFocus();
            return;
         } else if (closeCheck.isSelected()  && closeSecondsField.getText().trim().length() == 0) {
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
         config.soundEnabled = soundCheck.isSelected();
         config.popupEnabled = popupCheck.isSelected();
         config.emailEnabled = emailCheck.isSelected();
         // The second argument of readIntOr is a fallback for each field: 10 rings, 500 ms, 0
         // seconds before close and 60 seconds between triggers.
         config.repeatCount = UiUtils.readIntOr(ringCountField, 10);
         config.intervalMillis = UiUtils.readIntOr(ringIntervalField, 500);
         // Stores the file entry that sits at the selected combo index, not the display name shown
         // in the combo.
         config.soundFile = DataStore.getSoundFiles()[soundCombo.getSelectedIndex()];
         
         config.armBeforeTrigger = armCheck.isSelected();
         config.oncePerCandle = singleShotCheck.isSelected();
         config.triggerOnClose = closeCheck.isSelected();
         // When closeCheck is off, the field was cleared, so readIntOr receives empty text with
         // fallback 0.
         config.secondsBeforeClose = UiUtils.readIntOr(closeSecondsField, 0);
         config.triggerIntervalSeconds = UiUtils.readIntOr(alarmIntervalField, 60);
       
         // confirmed is set only after every config field has been written.
         confirmed = true;
         setVisible(false);
      } else if (src.equals(testButton)) {
         // A "Testar" label starts background playback with the current ring count (fallback 1)
         // and interval (fallback 500) and changes the label to "Parar"; otherwise
         // SoundPlayer.stop is called, and only stateChanged sets the label back.
         if (testButton.getText().equals("Testar")) {
            UiUtils.notifyInBackground(this,DataStore.getSoundFiles()[soundCombo.getSelectedIndex()],
               UiUtils.readIntOr(ringCountField, 1),UiUtils.readIntOr(ringIntervalField, 500));
            testButton.setText("Parar");
         } else {
            SoundPlayer.stop();
         }
      } else if (src.equals(closeCheck)) {
    	  if (closeCheck.isSelected()) {
              closeSecondsField.setEditable(true);
              
              // Filling in "0" lets the close-seconds check on OK pass when the user enables the
              // option without typing a value.
              if (closeSecondsField.getText() == null || closeSecondsField.getText().length() == 0) {
            	  closeSecondsField.setText("0");
              }
           } else {
              // Clearing the field makes OK store the readIntOr fallback of 0 for
              // secondsBeforeClose.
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
   
   // check for events from the sound player
   public final void stateChanged(ChangeEvent ev) {
      // Any ChangeEvent whose source is a SoundPlayer resets the label, so the next click starts a
      // test again.
      if (ev.getSource() instanceof SoundPlayer) {
         testButton.setText("Testar");
      }
   }
}
