/*
 * Waits two seconds, then calls MovingAverages.launchExternalChart, ignoring any exception.
 */
package unnamed;

final class StartupDelayThread extends Thread
{
	//Methods
	public final void run()
	{
		try
		{
			Thread.sleep(2000);
			
			MovingAverages.launchExternalChart();
		}
		catch(final Exception exception)
		{
			
		}
		
		return;
	}
}
