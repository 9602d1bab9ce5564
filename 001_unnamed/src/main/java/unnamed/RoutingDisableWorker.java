/*
 * Background thread that asks the controller to disable order routing, waits for the request to
 * finish, then reports the result and refreshes the account dialog. It sets the request flags on
 * the controller and polls every 100 ms until requestPending is cleared elsewhere or the dialog is
 * hidden. The finally block restores the busy state and the cursor. If the session is no longer
 * logged in afterwards, the thread resets the controller state and replays a broker-combo action
 * on the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.event.ChangeEvent;

final class RoutingDisableWorker extends Thread
{
    private final AccountDialog dialog;
    private AccountDialog accountDialog;


    RoutingDisableWorker(AccountDialog accountDialog, AccountDialog dialog)
    {
        this.accountDialog = accountDialog;
        this.dialog = dialog;
    }

    public final void run()
    {
        try
        {
            try
            {
                dialog.setCursor(accountDialog.waitCursor);
                accountDialog.controller.setBusy(true);

                // Solicita a desativação do roteamento ao controlador
                accountDialog.controller.routingDisableRequested = true;
                accountDialog.controller.requestPending = true;

                // Hiding the dialog ends the wait early; the reported result is then whatever
                // requestSucceeded holds at that moment.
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
                UiUtils.showWarning(dialog, "Roteamento de Ordens desativado com sucesso.");
            }
            else
            {
                String text = MarketState.getErrorMessage();

                // An empty error message falls back to this generic text.
                if(text.length() == 0)
                    text = "Falha na desativação do Roteamento de Ordens.";

                UiUtils.showWarning(dialog, text);
            }

            accountDialog.updateRoutingButton();
            accountDialog.controller.stateChanged(new ChangeEvent(dialog));

            if(!MarketState.isLoggedIn())
            {
                accountDialog.controller.resetState();
                accountDialog.actionPerformed(new ActionEvent(accountDialog.brokerCombo, 0, ""));
            }
        }
        catch(Exception e)
        {
        }
    }
}
