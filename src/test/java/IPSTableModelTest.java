/*
 * Unit tests for IPSTableModel: updateItems must turn a SITE list reply into rows with formatted
 * cells, and parseStatus must report a malformed status and give transfer times that do not depend
 * on the default time zone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

public class IPSTableModelTest
{
	/**
	 * JUnit creates a new test instance for each test method, so each test starts from an empty
	 * model.
	 */
	IPSTableModel model = new IPSTableModel();

	@Test
	public void updateItemsTurnsReplyLinesIntoRows()
	{
		// The second row has no Filename field and the third ends with an empty one, yet both
		// still count, so three rows are expected.
		model.updateItems(new String[] {
			"200-list",
			" ",
			" Sock|User|Status|Idle|RemoteIP|Dur|Filename",
			" 3|alice|11-50,20,30|65|10.0.0.2|3600|/pub/a.zip",
			" 4|bob|10-0,0,0|7|10.0.0.3|90",
			" 5|carl|14-0,0,0|7|10.0.0.3|90|",
			"200 end" });

		assertEquals(3, model.getRowCount());
		assertEquals(Integer.valueOf(3), model.getValueAt(0, 0));
		assertEquals("alice", model.getValueAt(0, 1));
		assertTrue((String) model.getValueAt(0, 2), ((String) model.getValueAt(0, 2)).startsWith("DL (50%, 20kB/s, "));
		// An idle time of 65 seconds reads as 00:01:05, and the Dur value 3600 reads as 01:00:00
		// in column 5.
		assertEquals("00:01:05", model.getValueAt(0, 3));
		assertEquals("10.0.0.2", model.getValueAt(0, 4));
		assertEquals("01:00:00", model.getValueAt(0, 5));
		assertEquals("/pub/a.zip", model.getValueAt(0, 6));
		assertEquals("Idle", model.getValueAt(1, 2));
		assertNull(model.getValueAt(1, 6));
		assertEquals("Site", model.getValueAt(2, 2));
	}

	@Test
	public void malformedStatusShowsTheParseError()
	{
		// The status has no comma-separated fields after the dash, so parseStatus returns the
		// exception's text instead of throwing.
		assertEquals("java.text.ParseException: MessageFormat parse error!", model.parseStatus("11-50"));
	}

	@Test
	public void transferTimeIsTheSameInEveryTimeZone()
	{
		TimeZone local = TimeZone.getDefault();
		try
		{
			TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
			String gmt = model.parseStatus("12-50,20,65");
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
			assertEquals(gmt, model.parseStatus("12-50,20,65"));
		}
		finally
		{
			TimeZone.setDefault(local);
		}
	}

	@Test
	public void replyWithoutBlankLineEmptiesTheTable()
	{
		model.updateItems(new String[] { "200-list", " ", " head", " 3|a|0-0,0,0|1|h|2|f", "200 end" });
		assertEquals(1, model.getRowCount());
		// Without the blank line before the header, the same reply yields no rows at all.
		model.updateItems(new String[] { "200-list", " 3|a|0-0,0,0|1|h|2|f", "200 end" });
		assertEquals(0, model.getRowCount());
	}
}
