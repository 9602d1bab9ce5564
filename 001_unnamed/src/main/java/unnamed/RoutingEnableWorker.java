package unnamed;

import javax.swing.event.ChangeEvent;

/**
 * Background thread that asks the controller to enable order routing with the given mode, trading
 * flag and filter, waits for the request to finish, then reports the outcome and refreshes the
 * account dialog. It writes the request flags and parameters to the controller and MarketState,
 * then polls every 100 ms until requestPending is cleared elsewhere or the dialog is hidden. The
 * finally block restores the busy state and the cursor, whether or not the wait was interrupted.
 */
final class RoutingEnableWorker extends Thread
{
    private final AccountDialog dialog;
    private AccountDialog accountDialog;

    /**
     * Values captured at construction, so the thread uses the settings that were chosen when it
     * was created.
     */
    private final int routingMode;
    private final String routingFilter;
    private final boolean routingEnabled;


    RoutingEnableWorker(AccountDialog accountDialog, AccountDialog dialog, int routingMode, boolean routingEnabled, String routingFilter)
    {
        this.accountDialog = accountDialog;
        this.dialog = dialog;

        this.routingMode = routingMode;
        this.routingEnabled = routingEnabled;
        this.routingFilter = routingFilter;
    }

    public final void run()
    {
        try
        {
            try
            {
                dialog.setCursor(accountDialog.waitCursor);
                accountDialog.controller.setBusy(true);

                // Solicita a ativação do roteamento ao controlador
                accountDialog.controller.routingEnableRequested = true;
                accountDialog.controller.requestPending = true;
                accountDialog.controller.routingMode = routingMode;
                // The routing parameter is reset to empty on each enable request.
                accountDialog.controller.routingParameter = "";
                accountDialog.controller.tradingEnabled = routingEnabled;

                // The filter goes only to MarketState, as the session tag; the mode and the
                // trading flag go to both the controller and MarketState.
                MarketState.setSessionTag(routingFilter);
                MarketState.setMode(routingMode);
                MarketState.setTradingEnabled(routingEnabled);

                do
                {
                    Thread.sleep(100);
                }
                while(dialog.isVisible() && accountDialog.controller.requestPending);
            }
            catch(Exception e)
            {
            }
            finally
            {
                accountDialog.controller.setBusy(false);
                dialog.setCursor(accountDialog.defaultCursor);
            }

            if(accountDialog.controller.requestSucceeded)
            {
                UiUtils.showWarning(dialog, "Roteamento de Ordens ativado com sucesso.");
            }
            else
            {
                String text = MarketState.getErrorMessage();

                // Used when MarketState holds no error text.
                if(text.length() == 0)
                    text = "Falha na ativação do Roteamento de Ordens.";

                UiUtils.showWarning(dialog, text);
            }

            accountDialog.updateRoutingButton();
            accountDialog.controller.stateChanged(new ChangeEvent(dialog));
        }
        catch(Exception e)
        {
        }
    }
}
