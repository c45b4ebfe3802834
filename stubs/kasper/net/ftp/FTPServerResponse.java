/*
 * Stands in for the kasper.net library's FTPServerResponse: an FTP reply kept as all its lines,
 * first to last, the opening "200-..." and closing "200 ..." lines of a multi-line reply included.
 */
package kasper.net.ftp;

import kasper.net.NumericServerResponse;

public class FTPServerResponse extends NumericServerResponse
{
	String[] responses;

	public FTPServerResponse(int code, String[] lines)
	{
		super(code, String.join("\r\n", lines));
		responses = lines;
	}

	public
	String[] getResponses()
	{
		return responses;
	}
}
