package unnamed;

import javax.swing.JFrame;

/**
 * Aguarda a conclusão da operação em andamento e apresenta
 * ao usuário uma mensagem com o resultado obtido.
 * 
 * @see RobotWindow
 */
final class ShareNotifyTask implements Runnable
{
	private RobotWindow owner;
	private final JFrame frame;
	
	ShareNotifyTask(final RobotWindow owner, final JFrame frame) {
		this.owner = owner;
		this.frame = frame;
	}
	
	@Override
	public final void run() {
		try {
			this.frame.setCursor(this.owner.waitCursor);
			
			// Polls every 100 ms while status is -1, and gives up after 100 steps (about 10
			// seconds). Whatever status is left then picks the message.
			int step = 0;
			
			/** AGUARDA A ATUALIZAÇÃO **/
			while (this.owner.controller.status == -1 && step < 100) {
				step++; Thread.sleep(100);
			}

			if (this.owner.controller.status == 10) {
				UiUtils.showWarning(this.frame, "Operação executada com sucesso.");
			} else if (this.owner.controller.status == 1) {
				UiUtils.showWarning(this.frame, "Usuário (login) não localizado.");
			} else {
				UiUtils.showWarning(this.frame, "Falha ao executar operação.");
			}
		} catch (Exception e) {
			return;
		} finally {
			// Runs on every path, including an interrupted sleep, so the wait cursor never stays
			// on.
			this.frame.setCursor(this.owner.defaultCursor);
		}
	}
}
