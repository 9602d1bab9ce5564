/*
 * Lets the user edit the stop settings of the panel's selected position in a StopConfigDialog. The
 * dialog is given selectedPosition.copy(), and its config is read back only when confirmed is set.
 * On confirmation every stop, ratio, intraday and moving-stop field is written into
 * panel.selectedPosition, the position panel is retitled, and the rule is saved through
 * AppController.persistRule.
 */
package unnamed;

final class ConfigureTicketTask implements Runnable {
   private OrderEntryPanel panel;

   ConfigureTicketTask(OrderEntryPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void run() {
      StopConfigDialog dialog = new StopConfigDialog(this.panel.parentWindow, this.panel.selectedPosition.copy());
      dialog.setTitle("Configurar Boleta");
      dialog.setVisible(true);
      // When the dialog is left unconfirmed, nothing is written back, the title stays as it was
      // and nothing is persisted.
      if(dialog.confirmed) {
         TradeRule config = dialog.config;
         TradeRule position = this.panel.selectedPosition;
         // All ten fields come from dialog.config and go into the live panel.selectedPosition, not
         // into the object handed to the dialog.
         position.stopLoss = config.stopLoss;
         (position = this.panel.selectedPosition).stopGain = config.stopGain;
         (position = this.panel.selectedPosition).stopLossType = config.stopLossType;
         (position = this.panel.selectedPosition).stopGainType = config.stopGainType;
         (position = this.panel.selectedPosition).ratio = config.ratio;
         (position = this.panel.selectedPosition).intraday = config.intraday;
         (position = this.panel.selectedPosition).movingStopType = config.movingStopType;
         (position = this.panel.selectedPosition).movingStopPoints = config.movingStopPoints;
         (position = this.panel.selectedPosition).movingStopIncrement = config.movingStopIncrement;
         (position = this.panel.selectedPosition).movingStopLimit = config.movingStopLimit;
         // The position title follows the intraday flag just copied from the dialog.
         if((position = this.panel.selectedPosition).intraday) {
            this.panel.positionPanel.setTitle("Posição Intraday");
         } else {
            this.panel.positionPanel.setTitle("Posição Geral");
         }

         // Saving comes last, so the stored rule already holds every copied field.
         AppController.persistRule(this.panel.selectedPosition);
      }

   }
}
