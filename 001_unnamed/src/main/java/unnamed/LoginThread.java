/*
 * Logs in on a background thread. It copies the account and options from the dialog into the
 * controller, sets loggingIn, builds the components, then polls until the login state settles.
 * Success calls finishLoad; a timeout, a login still pending or any exception logs out, shows an
 * error and requests a login reset. loggingIn is cleared at the end on every path.
 */
package unnamed;

final class LoginThread extends Thread {
    private AppController frame;
    private final LoginDialog loginRequest;

    LoginThread(AppController controller, LoginDialog request) {
        super();

        frame = controller;
        loginRequest = request;
    }

    @Override
    public final void run() {
        int counter = 0;
        boolean error = false;

        try {
            AppController.setLoginBusy(frame, true);

            frame.loggingIn = true;

            AppController.setLoginRunning(frame, false);

            frame.account = loginRequest.account;
            frame.loginStartTime = System.currentTimeMillis();

            frame.autoLogin = loginRequest.autoLogin;
            frame.rememberEmail = loginRequest.rememberEmail;

            frame.category = frame.account.category;

            frame.initComponents();

            // wait up to 50 polls of 500 ms for the login to settle
            while (true) {
                Thread.sleep(500);

                counter++;

                // The loop leaves once loggingIn, syncEnabled and pending are all false, or after
                // 50 polls of 500 ms, about 25 seconds.
                if (!(frame.loggingIn || frame.syncEnabled || frame.pending) || counter >= 50)
                    break;
            }

            // Reaching 50 polls counts as an error even if the state settled on that last poll.
            if (frame.loggingIn || counter >= 50)
                error = true;
        } catch (Exception e) {
            error = true;
        } finally {
            try {
                if (!error) {
                    AppController.finishLoad(frame);
                } else {
                    frame.accountService.logout();

                    AppController.showLoginError(frame, "Atenção: ocorreu um falha na operação de login.",
                            ThemePalette.brightRed);

                    AppController.setLoginReset(frame, true);
                }

                frame.loggingIn = false;
            } catch (Exception e) {
                frame.loggingIn = false;

                AppController.showLoginError(frame, "Atenção: ocorreu um falha na operação de login.",
                        ThemePalette.brightRed);

                AppController.setLoginReset(frame, true);
            }
        }
    }
}
