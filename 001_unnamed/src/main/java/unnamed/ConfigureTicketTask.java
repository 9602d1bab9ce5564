package unnamed;

/**
 * Opens the stop configuration dialog for the panel's selected position. Confirmed values are
 * written back onto that same position.
 */
final class ConfigureTicketTask implements Runnable {
   private OrderEntryPanel panel;

   ConfigureTicketTask(OrderEntryPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void run() {
      // The dialog works on the result of copy(). Fields reach the selected position only when
      // confirmed.
      StopConfigDialog dialog = new StopConfigDialog(this.panel.parentWindow, this.panel.selectedPosition.copy());
      dialog.setTitle("Configurar Boleta");
      dialog.setVisible(true);
      if(dialog.confirmed) {
         TradeRule config = dialog.config;
         TradeRule position = this.panel.selectedPosition;
         position.stepA = config.stepA;
         (position = this.panel.selectedPosition).stepB = config.stepB;
         (position = this.panel.selectedPosition).periodStart = config.periodStart;
         (position = this.panel.selectedPosition).periodEnd = config.periodEnd;
         (position = this.panel.selectedPosition).ratio = config.ratio;
         (position = this.panel.selectedPosition).enabled = config.enabled;
         (position = this.panel.selectedPosition).group = config.group;
         (position = this.panel.selectedPosition).stepC = config.stepC;
         (position = this.panel.selectedPosition).stepD = config.stepD;
         (position = this.panel.selectedPosition).stepE = config.stepE;
         // The position title follows the enabled flag just copied from the dialog.
         if((position = this.panel.selectedPosition).enabled) {
            this.panel.positionPanel.setTitle("Posição Intraday");
         } else {
            this.panel.positionPanel.setTitle("Posição Geral");
         }

         // The rule is applied only after every field has been written back.
         AppController.persistRule(this.panel.selectedPosition);
      }

   }
}
