/*
 * A modal dialog in which the user picks a portfolio and a model. The portfolio list is copied
 * from a combo box passed in by the caller. The model list is "Gráfico atual" followed by the keys
 * from DataStore2. The caller constructs the dialog, shows it, and once it hides reads getResult,
 * getSelectedPortfolio and getSelectedModel. The selections are stored only when OK or ENTER is
 * used with a portfolio chosen. In that case selectedModel is null for the current chart, or a
 * saved key's text otherwise.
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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

final class OpenPortfolioDialog extends AutoSizeDialog implements ActionListener, WindowListener {
   private Color backgroundColor = new Color(230, 230, 230);
   /**
    * Set to true only by the successful OK or ENTER path, so cancel, ESC or closing the window
    * leaves it false.
    */
   private boolean confirmed = false;
   /**
    * Makes windowActivated move focus to OK only on the first activation. Later activations, such
    * as returning from a warning box, keep the focus that actionPerformed requested on a combo.
    */
   private boolean firstTime = true;
   private JComboBox modelCombo;
   private JComboBox portfolioCombo;
   private JComboBox portfolios;
   private JButton okButton;
   private JButton cancelButton;
   private Object selectedPortfolio = null;
   /**
    * Stays "" until the dialog is confirmed; it is then null for the current chart or the saved
    * model's text.
    */
   private String selectedModel = "";

   /**
    * The caller's combo is only read, in init, and its items are copied. A null combo gives an
    * empty portfolio list.
    */
   OpenPortfolioDialog(Window owner, JComboBox portfolios) {
      super(owner);
      this.portfolios = portfolios;
      this.init();
   }

   final boolean getResult() {
      return this.confirmed;
   }

   final Object getSelectedPortfolio() {
      return this.selectedPortfolio;
   }

   final String getSelectedModel() {
      return this.selectedModel;
   }

   private void init() {
      this.setModal(true);
      this.setLayout(null);
      this.setSize(391, 171);
      this.setResizable(false);
      this.addWindowListener(this);
      this.setTitle("Abrir portfólio");
      this.getContentPane().setBackground(this.backgroundColor);
      // WHEN_IN_FOCUSED_WINDOW fires these keys anywhere in the window; the action command is how
      // actionPerformed tells ESC from ENTER.
      this.getRootPane().registerKeyboardAction(this, "ESC", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
      this.getRootPane().registerKeyboardAction(this, "ENTER", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
      JLabel portfolioLabel = new JLabel("Portfólio");
      JLabel modelLabel = new JLabel("Modelo");
      this.portfolioCombo = new JComboBox();
      this.portfolioCombo.setMaximumRowCount(20);
      portfolioLabel.setBounds(14, 12, 200, 14);
      this.portfolioCombo.setBounds(14, 27, 357, 21);
      this.modelCombo = new JComboBox();
      this.modelCombo.setMaximumRowCount(20);
      modelLabel.setBounds(14, 55, 200, 14);
      this.modelCombo.setBounds(14, 70, 357, 21);
      this.okButton = new JButton("OK");
      this.okButton.addActionListener(this);
      this.okButton.setBounds(297, 106, 75, 24);
      this.cancelButton = new JButton("Cancelar");
      this.cancelButton.addActionListener(this);
      this.cancelButton.setBounds(210, 106, 75, 24);
      this.add(portfolioLabel);
      this.add(this.portfolioCombo);
      this.add(modelLabel);
      this.add(this.modelCombo);
      this.add(this.cancelButton);
      this.add(this.okButton);
      // A null or empty source leaves portfolioCombo empty, so the line below selects -1 and OK
      // then shows the portfolio warning.
      if (this.portfolios != null && this.portfolios.getItemCount() > 0) {
         for(int i = 0; i < this.portfolios.getItemCount(); ++i) {
            this.portfolioCombo.addItem(this.portfolios.getItemAt(i));
         }
      }

      // With several portfolios the user must pick one explicitly
      this.portfolioCombo.setSelectedIndex(this.portfolioCombo.getItemCount() != 1 ? -1 : 0);
      // Index 0 is reserved for the current chart, so saved model keys start at index 1, which
      // actionPerformed relies on.
      this.modelCombo.addItem("Gráfico atual");
      ArrayList<?> models = DataStore2.keys();
      if (models != null && models.size() > 0) {
         for(int i = 0; i < models.size(); ++i) {
            this.modelCombo.addItem(models.get(i));
         }
      }

      if (models != null) {
         models.clear();
      }
      this.modelCombo.setSelectedIndex(0);
      // Centres the fixed 391×171 size on the screen; for example, a 1920×1080 screen gives (764,
      // 454).
      Rectangle b = this.getBounds();
      Dimension d = this.getToolkit().getScreenSize();
      this.setLocation((d.width - b.width) / 2, (d.height - b.height) / 2);
      UiUtils.applyFonts((Container) this);
   }

   @Override
   public final void actionPerformed(ActionEvent ev) {
      Object source = ev.getSource();
      String command = ev.getActionCommand();
      // Keyboard actions arrive with the root pane as source, so the command string separates ESC
      // from ENTER. && binds tighter than ||, so a button click matches without any command check.
      if (source.equals(this.cancelButton) || source.equals(this.getRootPane()) && command.equals("ESC")) {
         this.setVisible(false);
      } else if (source.equals(this.okButton) || source.equals(this.getRootPane()) && command.equals("ENTER")) {
         // The portfolio is checked first. On a missing choice the user gets a warning and focus
         // moves to that combo, while the dialog stays open and confirmed is unchanged.
         if (this.portfolioCombo.getSelectedIndex() < 0) {
            UiUtils.showWarning(this, "É necessário selecionar um portfólio.");
            this.portfolioCombo.requestFocus();
         } else if (this.modelCombo.getSelectedIndex() < 0) {
            UiUtils.showWarning(this, "É necessário selecionar um modelo.");
            this.modelCombo.requestFocus();
         } else {
            // Stores the item object itself as it was copied from the caller's combo, not its
            // text.
            this.selectedPortfolio = this.portfolioCombo.getItemAt(this.portfolioCombo.getSelectedIndex());
            int index;
            // Index 0 is the current chart, which means no saved model
            if ((index = this.modelCombo.getSelectedIndex()) > 0) {
               this.selectedModel = this.modelCombo.getItemAt(index).toString();
            } else {
               this.selectedModel = null;
            }

            this.confirmed = true;
            this.setVisible(false);
         }
      }

   }

   @Override
   public final void windowActivated(WindowEvent ev) {
      if (this.firstTime) {
         this.firstTime = false;
         this.okButton.requestFocus();
      }

   }

   /**
    * The remaining listener methods do nothing; closing from the title bar never sets confirmed.
    */
   @Override
   public final void windowOpened(WindowEvent ev) {
   }

   @Override
   public final void windowClosed(WindowEvent ev) {
   }

   @Override
   public final void windowClosing(WindowEvent ev) {
   }

   @Override
   public final void windowIconified(WindowEvent ev) {
   }

   @Override
   public final void windowDeactivated(WindowEvent ev) {
   }

   @Override
   public final void windowDeiconified(WindowEvent ev) {
   }
}
