/*
 * Builds and shows the monitor window: a seven-column table over the shared IPSTableModel, with
 * headers and widths taken from two parallel arrays. It then loads the property file, creates the
 * worker thread, logs in and starts polling. Any failure in loading or login ends the process with
 * status 1. Closing the window interrupts the thread, waits briefly so it can quit the session,
 * then exits.
 */
import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class IPSWin extends JFrame
{
	// This is the main table. It displays the running connections.
	static JTable table;
	static JScrollPane scrollPane;
	static IPSTableModel dataModel;

	static IPSThread workThread;

	static Properties properties;

	// Columns for table
	static int[] colWidths = {
		40,	//sock
		75,	//user
		150,	//status
		60,	//idle
		110,	//remoteip
		60,	//Dur
		300	//filename
		};

	static String[] headerString = {
		"Sock",
		"User",
		"Status",
		"Idle",
		"RemoteIP",
		"Dur",
		"Filename"
		};

	IPSWin(String fileName)
	{
		// Both arrays must hold one entry for each of the model's seven columns, or getColumn and
		// the header lookup fail.
		final int columnCount = colWidths.length;

		/*
		This takes care of what to do if the user
		closes the window manually.
		*/
		WindowAdapter l =
			new WindowAdapter() {
				public void windowClosing(WindowEvent evt)
				{
					try {
						workThread.interrupt();
						// Waits at most 500 ms for run() to send QUIT before the process ends.
						workThread.join(500);
					}
					catch (InterruptedException ie) {
						// Client is trying to exit, so it really doesn't matter...
					}
					System.exit(0);
				}
			};

		setSize( 640, 200 );
		setTitle( "IPS Monitor Utility" );

		dataModel = new IPSTableModel();

		table = new JTable(dataModel);
		table.setShowHorizontalLines(false);
		// Keeps the preferred widths, which add up to 795 pixels against a 640-pixel frame, so the
		// scroll pane scrolls sideways instead of squeezing the columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumnModel tcm = table.getColumnModel();

		for (int i=0; i < columnCount; i++)
		{
			TableColumn column = tcm.getColumn(i);
			column.setHeaderValue (headerString[i]);
			column.setPreferredWidth(colWidths[i]);
		}

		scrollPane = new JScrollPane(table);

		getContentPane().setBackground(Color.white);
		/* add the scrollpane to the frame */
		getContentPane().add(scrollPane);

		// Add the window closing listener
		addWindowListener(l);

		// At this point, load the property list from the given file
		try (FileInputStream in = new FileInputStream(fileName))
		{
			properties = new Properties(); 
			// The keys read later are HostAddress, Port, UserName, Password and RefreshInterval.
			properties.load(in);
		}
		catch (FileNotFoundException fn)
		{
			System.out.println("FileNotFoundException: " + fileName + " not found!");
			System.exit(1);
		}
		catch (IOException ioe)
		{
			System.out.println("IOException: properties.load() failed!");
			System.exit(1);
		}

		workThread = new IPSThread(dataModel, properties);
		
		// The thread is started only after a successful login, so run always has a connected
		// client.
		if ( workThread.startConnection() ) 
		{ 
			workThread.start();	
			// Uses the same default port of 21 as the thread.
			setTitle ("IPS Monitor Utility -- " + properties.getProperty("HostAddress") + ":" + properties.getProperty("Port","21") );
		}
		else
		{
			System.out.println("Connection not starting...");
			System.exit(1);
		}

		// Reached only after a successful login, since every failure above exits first.
		this.show();
	}
}
