/*
 * Converts between Date, Calendar, display strings and the compact digit and byte forms used
 * elsewhere in the SDK. Display helpers format with the default locale or with fixed patterns. The
 * compact forms are yyMMdd-style digit strings, and the byte forms pack each two-digit decimal
 * pair into one BCD-style byte by parsing it as hexadecimal. Most string builders return "" for a
 * null or epoch-zero date, and most parsers fall back to the epoch instead of throwing. Byte
 * encoders call the digit-string builders first, so their output layout follows those strings.
 */
package com.ra29.android.blesdk.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * The constructor is private and throws, so the class is used only through its static methods.
     */
    private TimeUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static String localDateFormat(Date date) {
        if (date == null)
            return "";
        // Uses the default locale's DEFAULT date style, so the text differs between devices;
        // localDateFormat(String) parses the same style back.
        return DateFormat.getDateInstance().format(date);
    }

    public static String localTimeFormat(Date date) {
        if (date == null)
            return "";
        // Always 24-hour HH:mm regardless of locale, e.g. 9:05 PM gives "21:05".
        return String.format("%1$tH:%1$tM", date);

    }

    public static String localDateTimeFormat(Date date) {
        if (date == null)
            return "";
        return DateFormat.getDateTimeInstance().format(date);
    }

    public static Date localDateTimeFormat(String date) {
        // Starts at the epoch so unparsable text yields Date(0), the same value the dateTo
        // formatters treat as empty.
        Date result = new Date(0);
        try {
            result = DateFormat.getDateTimeInstance().parse(date);
        } catch (ParseException e) {

        }
        return result;
    }

    public static Date localDateFormat(String date) {
        Date result = new Date(0);
        try {
            result = DateFormat.getDateInstance().parse(date);
        } catch (ParseException e) {

        }
        return result;
    }

    public static Date localTimeFormat(String date) {
        Date result = new Date(0);
        try {
            // Parses only the default-locale time style, so the date fields of the result fall on
            // the epoch day.
            result = DateFormat.getTimeInstance().parse(date);
        } catch (ParseException e) {

        }
        return result;
    }

    public static Calendar localCalDateTimeFormat(String date) {
        // The Calendar starts at the current time and is overwritten with the parsed instant, or
        // with the epoch when parsing fails.
        Calendar result = Calendar.getInstance();
        try {
            result.setTime(DateFormat.getDateTimeInstance().parse(date));
        } catch (ParseException e) {
            result.setTime(new Date(0));
        }
        return result;
    }

    public static Calendar localCalDateFormat(String date) {
        Calendar result = Calendar.getInstance();
        try {
            result.setTime(DateFormat.getDateInstance().parse(date));
        } catch (ParseException e) {
            result.setTime(new Date(0));
        }
        return result;
    }

    public static Calendar localCalTimeFormat(String date) {
        Calendar result = Calendar.getInstance();
        // Fixed 24-hour pattern, so "07:30" yields 07:30 on the epoch day in the default time
        // zone; any exception, not only ParseException, falls back to the epoch.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        try {
            result.setTime(format.parse(date));
        } catch (Exception ex) {
            result.setTime(new Date(0));
        }
        return result;
    }

    // 从日期控件和时间控件中得到格式化的日期文本
    public static String localCalDateFrom(int year, int month, int day) {
        Calendar buf = Calendar.getInstance();
        // month is zero-based as in Calendar.MONTH, and the time fields keep the current time,
        // which the date-only formatting then drops.
        buf.set(year, month, day);
        return localDateFormat(buf.getTime());
    }

    public static String localCalTimeFrom(int hourOfDay, int minute) {
        Calendar buf = Calendar.getInstance();
        // Keeps today's date and the current seconds and replaces only hour and minute before
        // formatting as HH:mm.
        buf.set(buf.get(Calendar.YEAR), buf.get(Calendar.MONTH),
                buf.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
        return localTimeFormat(buf.getTime());
    }

    // 针对24小时制补零
    public static String pad(int c) {
        // For 0 to 9 a leading zero is added, e.g. 7 gives "07"; 10 and above are returned
        // unchanged.
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    // 针对12小时制补零
    public static String pad2(int c) {
        // Maps a 0-23 hour to a 12-hour clock hour without padding: 0 gives "12", 12 stays "12",
        // 15 gives "3", 9 stays "9".
        if (c == 12)
            return String.valueOf(c);
        else if (c == 0) {
            return String.valueOf(c + 12);
        } else if (c > 12) {
            return String.valueOf(c - 12);
        } else
            return String.valueOf(c);
    }

    public static String pad3(int c) {
        // Suffix that pairs with pad2, including its leading space: hours 12 and above give " PM",
        // hours below 12 give " AM".
        if (c == 12)
            return " PM";
        else if (c == 0) {
            return " AM";
        } else if (c > 12) {
            return " PM";
        } else
            return " AM";
    }

    public static Date dateFromFormat(String dt , String frmt) {
        Date result = null;
        // A new SimpleDateFormat is built on each call, so no formatter state is shared between
        // calls; a parse failure returns the epoch, never null.
        SimpleDateFormat format = new SimpleDateFormat(frmt);
        try {
            result = format.parse(dt);
        } catch (Exception ex) {
            return new Date(0);
        }
        return result;
    }

    /**
     * 输入格式是：yyMMdd0WHHmmss
     *
     * @param date
     * @return
     */
    public static Calendar dateFromNotYMDWHMS(String date) {
        // Reads fixed positions: 0-1 year offset from 2000, 2-3 month (converted to zero-based),
        // 4-5 day, 8-9 hour, 10-11 minute, 12-13 second; positions 6-7, the 0W weekday pair, are
        // skipped. Milliseconds keep the current value because set() does not clear them, and
        // short or non-digit input throws.
        Calendar dt = Calendar.getInstance();
        dt.set(2000 + Integer.parseInt(date.substring(0, 2), 10), Integer.parseInt(
                date.substring(2, 4), 10) - 1, Integer.parseInt(date.substring(4, 6),
                10), Integer.parseInt(date.substring(8, 10),
                10), Integer.parseInt(date.substring(10, 12), 10), Integer.parseInt(
                date.substring(12, 14), 10));
        return dt;
    }

    public static Calendar dateFromYMDHMSS(String date) {

        Calendar calendar = Calendar.getInstance();
        // Same positional decoding as dateFromNotYMDWHMS, so positions 6-7 are ignored here as
        // well and the input must be at least 14 characters long.
        calendar.set(2000 + Integer.parseInt(date.substring(0, 2), 10), Integer.parseInt(
                date.substring(2, 4), 10) - 1, Integer.parseInt(date.substring(4, 6),
                10), Integer.parseInt(date.substring(8, 10),
                10), Integer.parseInt(date.substring(10, 12), 10), Integer.parseInt(
                date.substring(12, 14), 10));

        return calendar;
    }

    public static Calendar dateFromNotYMDHM(String date) {
        Calendar dt = Calendar.getInstance();
        // Ten-digit yyMMddHHmm input; seconds and milliseconds are left at the current time's
        // values.
        dt.set(2000 + Integer.parseInt(date.substring(0, 2), 10),
                Integer.parseInt(date.substring(2, 4), 10) - 1,
                Integer.parseInt(date.substring(4, 6), 10),
                Integer.parseInt(date.substring(6, 8), 10),
                Integer.parseInt(date.substring(8, 10), 10)
        );
        return dt;
    }


    public static Date dateFromYMDHMS(String dt) {
        Date result = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            result = format.parse(dt);
        } catch (Exception ex) {
            return new Date(0);
        }
        return result;
    }

    public static String date2YMDHMS(Date date) {
        String result = null;
        // Year, month and day carry CJK unit suffixes with a space before the time; any formatting
        // exception yields "".
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        try {
            result = format.format(date);
        } catch (Exception ex) {
            return "";
        }
        return result;
    }

    public static String date2YMDHMS2(Date date) {
        String result = null;
        // Fourteen digits with no separators, the four-digit-year counterpart of dateToNotYMDHMS.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            result = format.format(date);
        } catch (Exception ex) {
            return "";
        }
        return result;
    }

    /**
     * 将导航准则日期值转化成普通格式的处理 输入参数是：yyMMddHHmmss
     */
    public static Date dateFromNotYMDHMS(String dt) {
        Date result = null;
        // Two-digit year parsing follows SimpleDateFormat's rule of placing the year within 80
        // years before and 20 after the current date, not simply 2000 plus yy as the positional
        // parsers do.
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        try {
            result = format.parse(dt);
        } catch (Exception ex) {
            return new Date(0);
        }
        return result;
    }

    /**
     * 将普通日期值转化成导航准则的处理 输出参数是：yyMMddHHmmss
     *
     * @return
     */
    public static String dateToNotYMDHMS(Date dt) {
        if (dt == null)
            return "";
        if (dt.getTime() == 0)
            return "";
        // Formats a four-digit year and then drops its first two characters, giving the 12 digits
        // yyMMddHHmmss.
        return String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", dt).substring(
                2);
    }

    /**
     * 将普通日期值转化成导航准则的处理 输出参数是：yyMMddHHmm
     *
     * @param dt
     * @return
     */
    public static String dateToNotYMDHM(Date dt) {
        if (dt == null)
            return "";
        if (dt.getTime() == 0)
            return "";
        // Same trimming as dateToNotYMDHMS but without seconds, giving 10 digits.
        return String.format("%1$tY%1$tm%1$td%1$tH%1$tM", dt).substring(2);
    }

    /**
     * 将普通日期值转化成导航准则的处理 输出参数是：yyyyMMddHHmmssSSS
     *
     * @param dt
     * @return
     */
    public static String dateToNotYMDHMSL(Date dt) {
        if (dt == null)
            return "";
        if (dt.getTime() == 0)
            return "";
        // Keeps the four-digit year and appends milliseconds, giving 17 digits.
        return String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL", dt);
    }

    /**
     * 将导航准则（日期时间）转化成字节组处理 输出参数是：日期时间字节表达方式
     *
     * @return
     */
    public static byte[] dateToBytesYMDHM(Date dt) {
        // dateToNotYMDHMS returns "" for a null or epoch date, which makes the first substring
        // throw; otherwise only the first five pairs, yyMMddHHmm, are packed and seconds are
        // dropped.
        String data = dateToNotYMDHMS(dt);
        byte[] dts = new byte[5];
        // Each decimal pair is parsed as hex, so the digits are stored as BCD: minute "45" becomes
        // byte 0x45, not 45.
        dts[0] = (byte) Integer.parseInt(data.substring(0, 2), 16);
        dts[1] = (byte) Integer.parseInt(data.substring(2, 4), 16);
        dts[2] = (byte) Integer.parseInt(data.substring(4, 6), 16);
        dts[3] = (byte) Integer.parseInt(data.substring(6, 8), 16);
        dts[4] = (byte) Integer.parseInt(data.substring(8, 10), 16);
        return dts;
    }

    /**
     * 将普通日期值转化成YYMMDDHHMMSS的处理 输出参数是：日期时间字节表达方式
     *
     * @return
     */
    public static byte[] dateToBytesYMDHMS(Date dt) {
        String data = dateToNotYMDHMS(dt);
        // Six BCD bytes in yy, MM, dd, HH, mm, ss order, one per digit pair of dateToNotYMDHMS.
        byte[] dts = new byte[6];
        dts[0] = (byte) Integer.parseInt(data.substring(0, 2), 16);
        dts[1] = (byte) Integer.parseInt(data.substring(2, 4), 16);
        dts[2] = (byte) Integer.parseInt(data.substring(4, 6), 16);
        dts[3] = (byte) Integer.parseInt(data.substring(6, 8), 16);
        dts[4] = (byte) Integer.parseInt(data.substring(8, 10), 16);
        dts[5] = (byte) Integer.parseInt(data.substring(10, 12), 16);
        return dts;
    }

    /**
     * 将普通日期值（日期：年月日）转化成字节组的处理 输入参数是：Date 输出参数是：字节表达的日期
     *
     * @return
     */
    public static byte[] dateToBytesYMD(Date dt) {
        if (dt == null)
            return null;
        if (dt.getTime() == 0)
            return null;
        // The year has four digits, so packing starts at index 2 to skip the century; null, not an
        // empty array, is returned for null or epoch input.
        String data = String.format("%1$tY%1$tm%1$td", dt);
        byte[] dts = new byte[3];
        dts[0] = (byte) Integer.parseInt(data.substring(2, 4), 16);
        dts[1] = (byte) Integer.parseInt(data.substring(4, 6), 16);
        dts[2] = (byte) Integer.parseInt(data.substring(6, 8), 16);
        return dts;
    }

    /**
     * 将普通日期值（时间小时和分钟）转化成字节组的处理 输入参数是：Date 输出参数是：字节表达的日期
     *
     * @return
     */
    public static byte[] dateToBytesTime(Date dt) {
        if (dt == null)
            return null;
        // No epoch check here, so Date(0) still packs the local hour and minute of that instant.
        String data = String.format("%1$tH%1$tM", dt);
        byte[] dts = new byte[2];
        dts[0] = (byte) Integer.parseInt(data.substring(0, 2), 16);
        dts[1] = (byte) Integer.parseInt(data.substring(2, 4), 16);
        return dts;
    }

    /**
     * 将小时:分钟格式的日期时间转化成使用在Android中的字符串HH:mm的处理
     *
     * @param dt
     * @return
     */
    public static String dateToTime(Date dt) {
        if (dt == null)
            return "";
        return String.format("%1$tH:%1$tM", dt);
    }

    /**
     * 将小时:分钟格式的日期时间转化成使用在Android中的字符串HHmmss的处理
     *
     * @param dt
     * @return
     */
    public static String dateToNotTime(Date dt) {
        if (dt == null)
            return "";
        // Six digits HHmmss with no separators; datePlusTime uses this as its time half.
        return String.format("%1$tH%1$tM%1$tS", dt);
    }

    /**
     * 将日期时间格式的日期时间转化成使用在Android中的字符串yyyy-MM-dd HH:mm:ss的处理
     *
     * @param dt
     * @return
     */
    public static String dateToYMDHMS(Date dt) {
        if (dt == null)
            return "";
        if (dt.getTime() == 0)
            return "";
        return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", dt);
    }

    /**
     * 将日期时间格式的日期时间转化成使用在Android中的字符串yyyy-MM-dd HH:mm:ss.SSS的处理
     */
    public static String dateToYMDHMSL(Date dt) {
        if (dt == null)
            return "";
        if (dt.getTime() == 0)
            return "";
        // %tL adds the three-digit millisecond field after a dot.
        return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", dt);
    }

    /**
     * 将小时:分钟格式的日期时间转化成使用在Android中的字符串yyyy-MM-dd HH:mm的处理
     *
     * @param dt
     * @return
     */
    public static String dateToYMDHM(Date dt) {
        if (dt == null)
            return "";
        if (dt.getTime() == 0)
            return "";
        return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM", dt);
    }

    /**
     * 将小时:分钟格式的日期时间转化成使用在Android中的字符串yyyy-MM-dd的处理
     *
     * @param dt
     * @return
     */
    public static String dateToYMD(Date dt) {
        if (dt == null)
            return "";
        if (dt.getTime() == 0)
            return "";
        return String.format("%1$tY-%1$tm-%1$td", dt);
    }

    /**
     * 将小时:分钟格式的日期时间转化成使用在Android中的字符串yyyyMMdd的处理
     *
     * @param dt
     * @return
     */
    public static String dateToNotYMD(Date dt) {
        if (dt == null)
            return "";
        if (dt.getTime() == 0)
            return "";
        return String.format("%1$tY%1$tm%1$td", dt);
    }

    /**
     * 将普通日期值转化成导航准则的处理 输出参数是：yyMMdd0WHHmmss
     *
     * @param cal
     * @return
     */
    public static String calToNotYMDWHMS(Calendar cal) {
        int week;
        // Calendar numbers Sunday as 1 through Saturday as 7; this maps them to 0 for Sunday and
        // 1-6 for Monday to Saturday.
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            week = 0;
        } else {
            week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        }
        // Argument 2 is a literal 0 and argument 3 the weekday, producing the "0W" pair between
        // day and hour; the two leading year digits are then cut, leaving the 14 characters
        // yyMMdd0WHHmmss.
        return String.format("%1$tY%1$tm%1$td%2$d%3$d%1$tH%1$tM%1$tS", cal, 0,
                week).substring(2);
    }

    /**
     * 将导航准则（星期、日期、时间Calendar）转化成字节组处理 输出参数是：星期、日期、时间字节表达方式
     *
     * @return
     */
    public static byte[] calToBytesYMDWHMS(Calendar cal) {
        String dt = calToNotYMDWHMS(cal);
        byte[] dts = new byte[7];
        // Seven BCD bytes; the fourth byte is 0x0W, e.g. Wednesday gives 0x03.
        dts[0] = (byte) Integer.parseInt(dt.substring(0, 2), 16);
        dts[1] = (byte) Integer.parseInt(dt.substring(2, 4), 16);
        dts[2] = (byte) Integer.parseInt(dt.substring(4, 6), 16);
        dts[3] = (byte) Integer.parseInt(dt.substring(6, 8), 16);
        dts[4] = (byte) Integer.parseInt(dt.substring(8, 10), 16);
        dts[5] = (byte) Integer.parseInt(dt.substring(10, 12), 16);
        dts[6] = (byte) Integer.parseInt(dt.substring(12, 14), 16);
        return dts;
    }

    /**
     * 从一个日期值和一个时间值得到一个新的日期时间值的处理 输出参数是：日期时间CAL表达方式
     *
     * @return
     */
    public static Calendar datePlusTime(Date mDate, Date mTime) {
        Calendar cal = Calendar.getInstance();
        // Joins the yyyyMMdd of mDate with the HHmmss of mTime; if mDate is null or epoch its part
        // is "", the 14-digit parse fails and the result is the epoch.
        String buf = dateToNotYMD(mDate) + dateToNotTime(mTime);
        cal.setTime(dateFromFormat(buf, "yyyyMMddHHmmss"));
        return cal;
    }

    /**
     * 将周日期字节表达方式转换成日期表达方式
     *
     * @param date
     * @return
     */
    public static Calendar dateFromNotYMD_Bytes(byte[] date) {
        Calendar dt = Calendar.getInstance();
        // The text is parsed pair by pair as decimal, which reverses the BCD packing used by the
        // encoders; only year, month and day are set, so the time of day stays at the current
        // time.
        String data = HexUtil.encodeHexStr(date);
        dt.set(2000 + Integer.parseInt(data.substring(0, 2), 10), Integer.parseInt(data.substring(2, 4), 10) - 1,
                Integer.parseInt(data.substring(4, 6), 10));
        return dt;
    }

    /**
     * 将周时间字节表达方式转换成时间表达方式
     *
     * @param date
     * @return
     */
    public static Calendar dateFromNotTime_Bytes(byte[] date) {
        Calendar dt = Calendar.getInstance();
        String data = HexUtil.encodeHexStr(date);
        // Only hour and minute are replaced; the date, seconds and milliseconds stay those of the
        // current time.
        dt.set(Calendar.HOUR_OF_DAY, Integer.parseInt(data.substring(0, 2), 10));
        dt.set(Calendar.MINUTE, Integer.parseInt(data.substring(2, 4), 10));
        return dt;
    }

    /**
     * 将普通日期值（日期：年月日）转化成字节组的处理
     * 输入参数是：Date
     * 输出参数是：字节表达的日期
     *
     * @return
     */
    public static byte[] dateToNotYMD_Bytes(Date dt) {
        if (dt == null)
            return null;
        if (dt.getTime() == 0)
            return null;
        // Same packing as dateToBytesYMD: three BCD bytes yy, MM, dd, with null for null or epoch
        // input.
        String data = String.format("%1$tY%1$tm%1$td", dt);
        byte[] dts = new byte[3];
        dts[0] = (byte) Integer.parseInt(data.substring(2, 4), 16);
        dts[1] = (byte) Integer.parseInt(data.substring(4, 6), 16);
        dts[2] = (byte) Integer.parseInt(data.substring(6, 8), 16);
        return dts;
    }

    /**
     * 将普通日期值（时间小时和分钟）转化成字节组的处理
     * 输入参数是：Date
     * 输出参数是：字节表达的日期
     *
     * @return
     */
    public static byte[] dateToNotTime_Bytes(Date dt) {
        if (dt == null)
            return null;
        // Same as dateToBytesTime: two BCD bytes for hour and minute, with no epoch check.
        String data = String.format("%1$tH%1$tM", dt);
        byte[] dts = new byte[2];
        dts[0] = (byte) Integer.parseInt(data.substring(0, 2), 16);
        dts[1] = (byte) Integer.parseInt(data.substring(2, 4), 16);
        return dts;
    }

    public static byte[] dateToNotYMDHM_Bytes(Date dtime) {
        // Uses the 12-digit yyMMddHHmmss string, so the bytes are yy, MM, dd, HH, mm; a null or
        // epoch date makes the substring calls throw.
        String dt = dateToNotYMDHMS(dtime);
        byte[] dts = new byte[5];
        dts[0] = (byte) Integer.parseInt(dt.substring(0, 2), 16);
        dts[1] = (byte) Integer.parseInt(dt.substring(2, 4), 16);
        dts[2] = (byte) Integer.parseInt(dt.substring(4, 6), 16);
        dts[3] = (byte) Integer.parseInt(dt.substring(6, 8), 16);
        dts[4] = (byte) Integer.parseInt(dt.substring(8, 10), 16);
        return dts;
    }

    public static byte[] dateToNotYMDHM_Bytes(Calendar cal) {
        // The Calendar overload reads the 14-character yyMMdd0WHHmmss form, so it skips indices
        // 6-7, the weekday pair, to produce the same five yy, MM, dd, HH, mm bytes as the Date
        // overload.
        String dt = calToNotYMDWHMS(cal);
        byte[] dts = new byte[5];
        dts[0] = (byte) Integer.parseInt(dt.substring(0, 2), 16);
        dts[1] = (byte) Integer.parseInt(dt.substring(2, 4), 16);
        dts[2] = (byte) Integer.parseInt(dt.substring(4, 6), 16);
        dts[3] = (byte) Integer.parseInt(dt.substring(8, 10), 16);
        dts[4] = (byte) Integer.parseInt(dt.substring(10, 12), 16);
        return dts;
    }


    public static String parseDate(Date dt) {
        if (dt == null)
            return "";
        if (dt.getTime() == 0)
            return "";
        // Same output as dateToYMDHMS, built with a SimpleDateFormat instead of String.format.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(dt);
    }
    public static Date dateFromYMDHM(String d){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Unlike the other parsers, a failure here prints the stack trace and returns null rather
        // than the epoch, so callers must check for null.
        try {
            return simpleDateFormat.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static String date2YYMDHMS(Date dt){
        String result = null;
        // Same as date2YMDHMS but with no space between the day suffix and the hour.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
        try {
            result = format.format(dt);
        } catch (Exception ex) {
            return "";
        }
        return result;
    }


}
