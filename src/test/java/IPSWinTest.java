/*
 * Integration tests that run IPSServer on a free loopback port in a daemon thread and write a
 * temporary ini file that points IPSWin and IPSThread at it. One test opens the window, waits for
 * a row for its own connection, then stops the polling thread and checks that the server's
 * connection list is empty. Another checks that table change events come on the event dispatch
 * thread and that retries after a dropped connection are spaced by RefreshInterval. A third checks
 * that a wrong password is refused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/*
Runs the program's classes against the stand-in IPS server, started
in-process on a free port. The window needs a display (Xvfb in .ci/run).
*/

public class IPSWinTest
{
	/**
	 * Shared by the server thread and every test; the server reads UserName and Password from it
	 * on each PASS.
	 */
	static Properties properties = new Properties();
	static File iniFile;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port, which is stored in the properties before they
		// are written to the ini file.
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		properties.setProperty("HostAddress", "localhost");
		properties.setProperty("Port", "" + server.getLocalPort());
		properties.setProperty("UserName", "admin");
		properties.setProperty("Password", "secret");
		properties.setProperty("RefreshInterval", "1");
		iniFile = File.createTempFile("IPSMon", ".ini");
		iniFile.deleteOnExit();
		properties.store(new FileOutputStream(iniFile), null);

		Thread serverThread = new Thread() {
			public void run()
			{
				try { IPSServer.serve(server, properties); } catch (Exception e) { }
			}
		};
		// The accept loop never returns, so the thread is a daemon and does not keep the JVM
		// running after the tests.
		serverThread.setDaemon(true);
		serverThread.start();
	}

	@Test
	public void windowListsItsOwnConnectionAndQuitsOnClose() throws Exception
	{
		IPSWin win = new IPSWin(iniFile.getPath());
		assertEquals("IPS Monitor Utility -- localhost:" + properties.getProperty("Port"), win.getTitle());
		String headers = "";
		for (int i = 0; i < IPSWin.dataModel.getColumnCount(); i++)
			headers += IPSWin.table.getColumnModel().getColumn(i).getHeaderValue() + " ";
		assertEquals("Sock User Status Idle RemoteIP Dur Filename ", headers);

		int row = -1;
		// Polls up to 50 times at 100 ms, about 5 s. The server reports status 14, shown as Site,
		// only for the connection whose SITE command it is answering, which is the window's own
		// connection.
		for (int i = 0; i < 50 && row < 0; i++)
		{
			Thread.sleep(100);
			for (int r = 0; r < IPSWin.dataModel.getRowCount(); r++)
				if ("Site".equals(IPSWin.dataModel.getValueAt(r, 2)))
					row = r;
		}
		assertTrue("no row for the window's own connection", row >= 0);
		assertEquals("admin", IPSWin.dataModel.getValueAt(row, 1));
		assertEquals("127.0.0.1", IPSWin.dataModel.getValueAt(row, 4));

		// The connection list is checked only after the thread has ended, so its connection must
		// already be closed by then.
		IPSWin.workThread.interrupt();
		IPSWin.workThread.join();
		win.dispose();
		assertEquals(0, IPSServer.connections.size());
	}

	@Test
	public void pollingUpdatesTheTableOnTheEventThreadAndWaitsAfterADrop() throws Exception
	{
		// Index 0 records that a change event arrived, and index 1 whether it arrived on the event
		// dispatch thread; the array lets the lambda write both.
		final boolean[] onEventThread = new boolean[2];
		IPSTableModel model = new IPSTableModel();
		model.addTableModelListener(e -> {
			onEventThread[0] = true;
			onEventThread[1] = SwingUtilities.isEventDispatchThread();
		});
		IPSThread thread = new IPSThread(model, properties);
		assertTrue(thread.startConnection());
		thread.start();
		PrintStream console = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try
		{
			for (int i = 0; i < 50 && !onEventThread[0]; i++)
				Thread.sleep(100);
			assertTrue("the table was changed off the event thread", onEventThread[1]);

			// The server drops the connection: the thread waits RefreshInterval between attempts.
			System.setOut(new PrintStream(output, true));
			// Each closed socket makes its server thread remove itself from the Vector, so the
			// loop iterates over a copy.
			for (Object connection : IPSServer.connections.toArray())
				((IPSServer) connection).socket.close();
			Thread.sleep(1500);
		}
		finally
		{
			System.setOut(console);
			thread.interrupt();
			thread.join();
		}
		// Counts the failure messages printed during the 1.5 s; with a RefreshInterval of 1, no
		// more than two attempts fit in that time.
		int failures = output.toString().split("site command failed").length - 1;
		assertTrue("retried " + failures + " times in 1.5 s", failures <= 2);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		// The new properties fall back to the shared ones, so only Password differs; the server
		// answers 530, and quit closes the connection that is still open.
		Properties wrong = new Properties(properties);
		wrong.setProperty("Password", "wrong");
		IPSThread thread = new IPSThread(new IPSTableModel(), wrong);
		assertFalse(thread.startConnection());
		thread.ftpConnection.quit();
	}
}
