/*
 * Checks TimeUtils' conversions between dates and the SDK's text and BCD byte layouts by
 * converting one fixed moment, 2024-01-02 03:04:05, and comparing each result to a literal. Text
 * layouts are checked both ways, along with what an unparseable string, the epoch and null give.
 * Byte layouts are checked from Date, from Calendar and back.
 */
package com.ra29.android.blesdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtilsTest {

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyyMMddHHmmss").parse(text);
    }

    @Test
    public void formatsAndParsesTheNamedLayouts() throws Exception {
        Date d = date("20240102030405");
        // The "Not" layouts here drop the century, so 2024 gives "24" and the digits run year,
        // month, day, hour, minute, second.
        assertEquals("240102030405", TimeUtils.dateToNotYMDHMS(d));
        assertEquals("2401020304", TimeUtils.dateToNotYMDHM(d));
        assertEquals("2024-01-02 03:04:05", TimeUtils.dateToYMDHMS(d));
        assertEquals("20240102", TimeUtils.dateToNotYMD(d));
        assertEquals("030405", TimeUtils.dateToNotTime(d));
        assertEquals("2024年01月02日 03:04:05", TimeUtils.date2YMDHMS(d));
        assertEquals(d, TimeUtils.dateFromNotYMDHMS("240102030405"));
        assertEquals(d, TimeUtils.dateFromYMDHMS("2024-01-02 03:04:05"));
        assertEquals(date("20240102030400"), TimeUtils.dateFromYMDHM("2024-01-02 03:04"));
        // Fourteen digits with the weekday "02" between day and hour; comparing whole seconds
        // keeps any milliseconds in the returned Calendar out of the check.
        assertEquals(d.getTime() / 1000, TimeUtils.dateFromNotYMDWHMS("24010202030405").getTimeInMillis() / 1000);
        // An unparseable string yields the epoch, Date(0), rather than null or an exception.
        assertEquals(new Date(0), TimeUtils.dateFromYMDHMS("not a date"));
        assertEquals("", TimeUtils.dateToYMDHMS(new Date(0)));
        assertEquals("", TimeUtils.dateToNotYMDHMS(null));
        assertEquals("03", TimeUtils.pad(3));
        // pad2 maps hour 0 to 12 and pad3 gives hour 13 the suffix " PM", as on a twelve-hour
        // clock.
        assertEquals("12", TimeUtils.pad2(0));
        assertEquals(" PM", TimeUtils.pad3(13));
    }

    @Test
    public void datePlusTimeJoinsTheDayOfOneWithTheTimeOfTheOther() throws Exception {
        // The day 2024-01-02 must come from the first argument and 03:04:05 from the second, so
        // the first one's 23:59:59 and the second one's 1999-09-09 are both dropped.
        Calendar joined = TimeUtils.datePlusTime(date("20240102235959"), date("19990909030405"));
        assertEquals(date("20240102030405"), joined.getTime());
    }

    @Test
    public void encodesDatesAsBcdBytes() throws Exception {
        Date d = date("20240102030405");
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Each decimal pair becomes one byte's two hex digits, so year 24 is 0x24 and month 01 is
        // 0x01, and the century is not sent.
        byte[] yearToMinute = {0x24, 0x01, 0x02, 0x03, 0x04};
        assertArrayEquals(yearToMinute, TimeUtils.dateToBytesYMDHM(d));
        assertArrayEquals(yearToMinute, TimeUtils.dateToNotYMDHM_Bytes(d));
        assertArrayEquals(yearToMinute, TimeUtils.dateToNotYMDHM_Bytes(cal));
        assertArrayEquals(new byte[]{0x24, 0x01, 0x02, 0x03, 0x04, 0x05}, TimeUtils.dateToBytesYMDHMS(d));
        assertArrayEquals(new byte[]{0x24, 0x01, 0x02}, TimeUtils.dateToBytesYMD(d));
        assertArrayEquals(new byte[]{0x03, 0x04}, TimeUtils.dateToBytesTime(d));
        // 2024-01-02 is a Tuesday: weekday 2 after the 0.
        assertArrayEquals(new byte[]{0x24, 0x01, 0x02, 0x02, 0x03, 0x04, 0x05}, TimeUtils.calToBytesYMDWHMS(cal));

        // And back: 0x24 0x12 0x31 is 2024-12-31, 0x13 0x45 is 13:45.
        Calendar day = TimeUtils.dateFromNotYMD_Bytes(new byte[]{0x24, 0x12, 0x31});
        assertEquals(2024, day.get(Calendar.YEAR));
        // Calendar months are zero-based, so the BCD month 0x12 must come out as DECEMBER, which
        // is 11.
        assertEquals(Calendar.DECEMBER, day.get(Calendar.MONTH));
        assertEquals(31, day.get(Calendar.DAY_OF_MONTH));
        Calendar time = TimeUtils.dateFromNotTime_Bytes(new byte[]{0x13, 0x45});
        assertEquals(13, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, time.get(Calendar.MINUTE));
    }
}
