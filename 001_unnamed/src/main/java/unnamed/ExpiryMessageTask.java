/*
 * A Runnable that warns about subscription expiry. The wording depends on the days left: today,
 * tomorrow, or the formatted expiry date. Any exception is swallowed, so no message appears in
 * that case.
 */
package unnamed;

import java.awt.Component;
import java.util.Calendar;

final class ExpiryMessageTask implements Runnable {
    private final int daysLeft;
    private final Calendar expiryDate;
    private final Component owner;

    ExpiryMessageTask(AppController controller, int daysLeft, Calendar expirationDate, Component owner) {
        this.daysLeft = daysLeft;
        this.expiryDate = expirationDate;
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            String message;

            switch (daysLeft) {
                case 0:
                    message = "Sua assinatura vence hoje.";
                    break;
                case 1:
                    message = "Sua assinatura vence amanh\u00e3.";
                    break;
                // Any other value lands here, including negatives and values above 1. For example,
                // daysLeft 5 shows the expiry date formatted by formatDateMinutes.
                default:
                    message = String.format("Sua assinatura vence em %s.", UiUtils
                            .formatDateMinutes(expiryDate, false));
                    break;
            }

            if (message == null || message.length() <= 0)
                return;

            UiUtils.showWarning(owner, message);
        } catch (Exception e) {
        }
    }
}
