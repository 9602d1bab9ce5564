package unnamed;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

final class LinkDdeServer implements Runnable
{
	//Fields
	private static volatile boolean running = false;
	private static volatile ServerSocket serverSocket = null;
	
	//Methods
	static boolean isRunning()
	{
		return(running);
	}
	
	static void restoreState()
	{
		final byte arrayOfBytes[];
		String strStatus;
		
		if (AppController.getInstance() != null)
		{
			strStatus = "";
			
			// A missing or unreadable file leaves the status empty, so the listener stays off.
			if ((arrayOfBytes = UiUtils.readFile("LinkDDE.db")) != null)
			{
				strStatus = new String(arrayOfBytes);
			}
			
			if (strStatus.equals("ativado") == true)
			{
				LinkDdeServer.start();
			}
		}
		
		return;
	}
	
	static void saveState()
	{
		final String strStatus;
		
		if (AppController.getInstance() != null)
		{
			if (running == true)
			{
				strStatus = "ativado";
			}
			else
			{
				strStatus = "desativado";
			}
			
			UiUtils.writeAppFile("LinkDDE.db", strStatus.getBytes());
		}
		
		return;
	}
	
	static void start()
	{
		if (AppController.getInstance() != null)
		{
			if (LinkDdeServer.isRunning() == false)
			{
				// Set before the thread starts so the loop in run sees true on entry; a second
				// start while running does nothing.
				running = true;
				
				new Thread(new LinkDdeServer()).start();
				new StartupDelayThread().start();
			}
		}
		
		return;
	}
	
	static void stop()
	{
		if (AppController.getInstance() != null)
		{
			try
			{
				// Clearing running first and then closing the socket makes a blocked accept throw,
				// and the catch in run then leaves the loop.
				running = false;
				
				if (serverSocket != null && serverSocket.isClosed() == false)
				{
					serverSocket.close();
				}
			}
			catch(final Exception exception)
			{
				return;
			}
			finally
			{
				serverSocket = null;
			}
		}
		
		return;
	}
	
	public final void run()
	{
		Socket socket;
		
		while(running == true)
		{
			try
			{
				if (serverSocket == null)
				{
					final ServerSocket localSocket = new ServerSocket();
					serverSocket = localSocket;
					localSocket.bind(new InetSocketAddress("127.0.0.1", 7750));
					
					// A stop that ran before the socket was published is seen here.
					if (running == false)
					{
						localSocket.close();
					}
				}
				
				if ((socket = serverSocket.accept()) != null)
				{
					new QuoteSocketHandler(socket);
				}
				
				Thread.sleep(100);
			}
			catch(final Exception exception)
			{
				// On any failure, such as the port being in use, the socket is dropped, and after
				// 100 ms the loop binds a new one as long as running is still true.
				try
				{
					if (serverSocket != null && serverSocket.isClosed() == false)
					{
						serverSocket.close();
					}
				}
				catch(final Exception ignored)
				{
					
				}
				finally
				{
					serverSocket = null;
				}
				
				try
				{
					Thread.sleep(100);
				}
				catch(final InterruptedException interruptedException)
				{
					
				}
			}
		}
		
		return;
	}
}
