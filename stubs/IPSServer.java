/*
 * Stands in for the IPS FTP server, with only what IPSMon sends: USER, PASS, SITE RADM LIST SOCKET
 * and QUIT. It reads Port, UserName and Password from the same property file as the program
 * (default IPSMon.ini), listens on the loopback address and serves each control connection in its
 * own thread. The SITE reply lists every connection open at that moment, the asking one included,
 * one "sock|user|status|idle|remoteip|dur|filename" line each; the stand-in moves no files.
 *
 * Usage:	java -cp target/ipsmon.jar IPSServer  (inipath)
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.Vector;

public class IPSServer extends Thread
{
	// The open connections, in the order they came.
	static Vector connections = new Vector();
	static int nextSock = 1;

	Socket socket;
	Properties properties;
	Writer out;
	int sock;
	volatile String user = "";
	// 0 connected, 1 after USER, 10 logged in, 14 while its own SITE command is answered
	volatile int status = 0;
	volatile long lastCommand;
	long connected;

	public static void main(String[] args) throws IOException
	{
		Properties p = new Properties();
		p.load(new FileInputStream(args.length != 0 ? args[0] : "IPSMon.ini"));
		int port = Integer.parseInt(p.getProperty("Port", "21"));
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("IPS stand-in listening on " + server.getLocalSocketAddress());
		serve(server, p);
	}

	static void serve(ServerSocket server, Properties p) throws IOException
	{
		while (true)
			new IPSServer(server.accept(), p).start();
	}

	IPSServer(Socket s, Properties p)
	{
		socket = s;
		properties = p;
		connected = lastCommand = System.currentTimeMillis();
		synchronized (connections)
		{
			sock = nextSock++;
			connections.addElement(this);
		}
	}

	public
	void run()
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
			reply("220 IPS stand-in ready");

			String line;
			while ((line = in.readLine()) != null && !line.trim().equalsIgnoreCase("QUIT"))
			{
				lastCommand = System.currentTimeMillis();
				reply(answer(line));
			}
			// Out of the list before the client sees 221.
			connections.removeElement(this);
			reply("221 Goodbye");
		}
		catch (IOException ioe)
		{
			// The client went away; it is dropped below.
		}
		finally
		{
			connections.removeElement(this);
			try
			{
				socket.close();
			}
			catch (IOException ioe)
			{
			}
		}
	}

	String answer(String line)
	{
		int space = line.indexOf(' ');
		String command = (space < 0 ? line : line.substring(0, space)).toUpperCase();
		String argument = (space < 0) ? "" : line.substring(space + 1).trim();

		if (command.equals("USER"))
		{
			user = argument;
			status = 1;
			return "331 Password required for " + argument;
		}
		else if (command.equals("PASS"))
		{
			if (user.equals(properties.getProperty("UserName")) && argument.equals(properties.getProperty("Password")))
			{
				status = 10;
				return "230 User " + user + " logged in";
			}
			return "530 Login incorrect";
		}
		else if (command.equals("SITE"))
		{
			if (status != 10)
				return "530 Not logged in";
			if (!argument.equalsIgnoreCase("RADM LIST SOCKET"))
				return "500 Unknown SITE command: " + argument;
			status = 14;
			String list = list();
			status = 10;
			return list;
		}
		return "502 Command not implemented: " + command;
	}

	/*
	list() builds the multi-line reply that IPSTableModel.updateItems reads:
	the 200- line, an empty line, the header, one row a connection and the
	closing 200 line. Text lines start with a space, so that no row is taken
	for the end of the reply.
	*/

	String list()
	{
		long now = System.currentTimeMillis();
		StringBuffer reply = new StringBuffer("200-Connections\r\n \r\n Sock|User|Status|Idle|RemoteIP|Dur|Filename\r\n");

		synchronized (connections)
		{
			for (int i = 0; i < connections.size(); i++)
			{
				IPSServer c = (IPSServer) connections.elementAt(i);
				reply.append(" " + c.sock + "|" + c.user + "|" + c.status + "-0,0,0|" + (now - c.lastCommand) / 1000
					+ "|" + c.socket.getInetAddress().getHostAddress() + "|" + (now - c.connected) / 1000 + "|\r\n");
			}
		}
		return reply.append("200 End of list").toString();
	}

	void reply(String text) throws IOException
	{
		out.write(text + "\r\n");
		out.flush();
	}
}
