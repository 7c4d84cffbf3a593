package fr.lornelio.musicinstrumentalmp3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
	@Test
	public void timesShowAsMinutesAndSecondsOrWithHours() {
		assertEquals("0:00", TimeFormatter.format(0));
		assertEquals("0:59", TimeFormatter.format(59999));
		assertEquals("59:59", TimeFormatter.format(3599000));
		assertEquals("1:02:03", TimeFormatter.format(3723000));
	}
}
