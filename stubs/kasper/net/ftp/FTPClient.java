/*
 * Stands in for the kasper.net library's FTPClient, with only the calls IPSThread makes. Each
 * command is handed on to commons-net, and its reply comes back as an FTPServerResponse.
 */
package kasper.net.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;

public class FTPClient
{
	FTP ftp = new FTP();

	public
	FTPServerResponse connect(String host, int port) throws IOException
	{
		ftp.connect(host, port);
		return reply();
	}

	public
	FTPServerResponse user(String name) throws IOException
	{
		ftp.user(name);
		return reply();
	}

	public
	FTPServerResponse pass(String password) throws IOException
	{
		ftp.pass(password);
		return reply();
	}

	public
	FTPServerResponse site(String parameters) throws IOException
	{
		ftp.site(parameters);
		return reply();
	}

	public
	void quit() throws IOException
	{
		try
		{
			ftp.quit();
		}
		finally
		{
			ftp.disconnect();
		}
	}

	FTPServerResponse reply()
	{
		return new FTPServerResponse(ftp.getReplyCode(), ftp.getReplyStrings());
	}
}
