/*
 * Logs in to the server named in the settings and then polls it in a loop with the SITE command,
 * handing the reply lines to the table model. startConnection must succeed before the thread is
 * started, because run uses the connection it creates. Each round waits RefreshInterval seconds.
 * An interrupt ends the loop, after which run sends QUIT.
 */
import java.io.IOException;
import java.util.Properties;

import javax.swing.SwingUtilities;

import kasper.net.NumericServerResponse;
import kasper.net.ftp.FTPClient;
import kasper.net.ftp.FTPServerResponse;

/*
This is the 'work thread' which executes the SITE RADM LIST SOCKET
command and passes the resulting strings to the callback method
which parses and stores the results.
*/

class IPSThread extends Thread
{
	FTPClient ftpConnection;

	IPSTableModel dataModel;
	
	String hostName, userName, passWord;
	int port;
	int sleepDelay;

	IPSThread(IPSTableModel model, Properties p)
	{
		dataModel = model;
		
		hostName = p.getProperty("HostAddress");
		// A Port value that is not an integer throws NumberFormatException here.
		port = (new Integer(p.getProperty("Port","21"))).intValue();
		userName = p.getProperty("UserName");
		passWord = p.getProperty("Password");
		// Seconds turned into milliseconds, so the default 5 gives 5000.
		sleepDelay = (new Integer(p.getProperty("RefreshInterval","5"))).intValue() * 1000;
	}
	
	public
	boolean startConnection()
	{
		NumericServerResponse response=null;
	
		ftpConnection = new FTPClient();
		try 
		{ 
			Thread.sleep(500);
			response = ftpConnection.connect(hostName, port);
		}
		catch (IOException ioe)
		{
			System.out.println("IOException: connect failed!");
		}
		catch (InterruptedException ie)
		{
			// why would you ever interrupt at start time?
		}
		
		// Reply 220 means the server is ready; response stays null if connect threw.
		if (response != null && response.getResponseCode() == 220)
		{
			try
			{
				response = ftpConnection.user(userName);

				// Reply 331 asks for a password; a server that answers 230 to USER alone skips
				// this.
				if (response.getResponseCode() == 331)
					response = ftpConnection.pass(passWord);
					
				if (response.getResponseCode() == 230)
					return true;

				System.out.println("Login failed!");
				return false;
			}
			catch (IOException ioe)
			{			
				System.out.println("IOException: Login failed!");
				return false;
			}
		}
		else
		{
			// Prints null when the connect call failed.
			System.out.println(response);
		}
		
		return false;
	}
	
	/*
	run() is the heartbeat method of this thread. It periodically
	sends the site query and passes the results to the
	IPSTableModel.updateItems() callback to display them.
	
	This callback parses the results and stores it in the
	Vector itemVector.
	*/

	public
	void run()
	{
		FTPServerResponse sresp = null;

		while ( !isInterrupted() ) 
		{ 
			try
			{ 
				sresp = ftpConnection.site("RADM LIST SOCKET");
				
				if (sresp.getResponseCode() == 200) 
				{
					// The table is changed on the event thread, which also reads it to repaint.
					final String[] lines = sresp.getResponses();
					SwingUtilities.invokeLater(() -> dataModel.updateItems(lines));
				}
				else
					System.out.println("IPSThread.run() : Bad command! (Retrying)");
				
				sleep(sleepDelay); 
			}
			catch (IOException ioe)
			{
				System.out.println("IOException: site command failed!");
				// Waits before the next attempt too, so a dropped connection doesn't spin.
				try { sleep(sleepDelay); } catch (InterruptedException ie) { break; }
			}
			catch (InterruptedException ie)
			{
				// An interrupt during sleep clears the interrupted flag, so the loop test alone
				// would not see it and must be left here.
				break;
			}
		}
		
		try
		{
			ftpConnection.quit();
		}
		catch (IOException ioe)
		{
			System.out.println("IOException: quit failed!");
		}
	}
}
