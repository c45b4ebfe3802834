/*
 * Stands in for the kasper.net library's NumericServerResponse: a server reply's numeric code and
 * its text, which toString gives back as it came.
 */
package kasper.net;

public class NumericServerResponse
{
	int responseCode;
	String text;

	public NumericServerResponse(int code, String replyText)
	{
		responseCode = code;
		text = replyText;
	}

	public
	int getResponseCode()
	{
		return responseCode;
	}

	public
	String toString()
	{
		return text;
	}
}
