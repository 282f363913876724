/*
 * Builds and reformats compact timestamp strings. The get methods read the device clock through
 * android Time and join year, month, day and, in two of them, hour, minute and second, with every
 * field after the year zero-padded to two digits by checkDigit; the two methods without West in
 * their name subtract 1911 from the year. The format methods parse such compact strings with
 * SimpleDateFormat and rewrite them with slashes, a space and colons, and hand back the input
 * unchanged when parsing fails. No state is shared, so calls may come in any order.
 */
package ezek.tool;

import android.text.format.Time;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormat 
{
	
	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private TimeFormat() {}
	
	/**
	 * return string type date that cht
	 * @return	strTime
	 */
	public static String getTime()
	{
		Time time = new Time();
		time.setToNow();
		StringBuffer sBuffer = new StringBuffer();
		// The offset year is not padded, so 2024 becomes 113 and the full result is 13 characters,
		// such as 1130305142907.
		sBuffer.append(time.year-1911);
		// Time.month counts from zero, so March is 2 and becomes "03" after adding one and
		// padding.
		sBuffer.append(checkDigit(time.month + 1));
		sBuffer.append(checkDigit(time.monthDay));
		sBuffer.append(checkDigit(time.hour));
		sBuffer.append(checkDigit(time.minute));
		sBuffer.append(checkDigit(time.second));
		String strTime = sBuffer.toString();
		return strTime;
	}
	
	/**
	 * return string type date that western
	 * @return	strTime
	 */
	public static String getTimeWest()
	{
		Time time = new Time();
		time.setToNow();
		StringBuffer sBuffer = new StringBuffer();
		// With a four-digit year the result is 14 characters, such as 20240305142907.
		sBuffer.append(time.year);
		sBuffer.append(checkDigit(time.month + 1));
		sBuffer.append(checkDigit(time.monthDay));
		sBuffer.append(checkDigit(time.hour));
		sBuffer.append(checkDigit(time.minute));
		sBuffer.append(checkDigit(time.second));
		String strTime = sBuffer.toString();
		return strTime;
	}
	
	/**
	 * return string type date that cht
	 * @return	strTime
	 */
	public static String getTimeToDay()
	{
		Time time = new Time();
		time.setToNow();
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(time.year-1911);
		sBuffer.append(checkDigit(time.month + 1));
		sBuffer.append(checkDigit(time.monthDay));
		String strTime = sBuffer.toString();
		return strTime;
	}
	
	/**
	 * return string type date that western
	 * @return	strTime
	 */
	public static String getTimeWestToDay()
	{
		Time time = new Time();
		time.setToNow();
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(time.year);
		sBuffer.append(checkDigit(time.month + 1));
		sBuffer.append(checkDigit(time.monthDay));
		String strTime = sBuffer.toString();
		return strTime;
	}
	
	public static String TimeNoSecond(String time)
	{	
		// Eleven characters cover a three-digit year plus month, day, hour and minute (3+2+2+2+2),
		// dropping the seconds; a shorter input throws StringIndexOutOfBoundsException.
		String s = time.substring(0 , 11);
		return s;
	}
	
	public static String TimeNoSecondWest(String time)
	{	
		// Twelve characters cover a four-digit year plus month, day, hour and minute.
		String s = time.substring(0 , 12);
		return s;
	}
	
	public static String dateWestFormat(String str)
	{
		// For example, 20240305142907 becomes 2024/03/05 14:29:07; the default lenient parsing
		// rolls out-of-range fields over instead of failing.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = null;
		try {
			date = formatter.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			// A string that cannot be parsed is returned as given, so callers cannot tell success
			// from failure by the type alone.
			return str;
		}
		SimpleDateFormat newFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String sFormat = newFormat.format(date);
		Log.e("devlog",sFormat);
		return sFormat;
	}
	
	public static String dateWestNoSecFormat(String str)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = null;
		try {
			date = formatter.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return str;
		}
		SimpleDateFormat newFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String sFormat = newFormat.format(date);
		Log.e("devlog",sFormat);
		return sFormat;
	}
	
	public static String dateWestFormatToDay(String str)
	{	
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		try {
			date = formatter.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return str;
		}
		SimpleDateFormat newFormat = new SimpleDateFormat("yyyy/MM/dd");
		String sFormat = newFormat.format(date);
		Log.e("devlog",sFormat);
		return sFormat;
	}
	
	public static String dateFormat(String str)
	{
		// Three y letters read exactly three year digits, so 1130305142907 parses as year 113 and
		// is written back as 113/03/05 14:29:07.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyMMddHHmmss");
		Date date = null;
		try {
			date = formatter.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return str;
		}
		SimpleDateFormat newFormat = new SimpleDateFormat("yyy/MM/dd HH:mm:ss");
		String sFormat = newFormat.format(date);
		Log.e("devlog",sFormat);
		return sFormat;
	}
	
	public static String dateNoSecFormat(String str)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyMMddHHmm");
		Date date = null;
		try {
			date = formatter.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return str;
		}
		SimpleDateFormat newFormat = new SimpleDateFormat("yyy/MM/dd HH:mm");
		String sFormat = newFormat.format(date);
		Log.e("devlog",sFormat);
		return sFormat;
	}
	
	public static String dateFormatToDay(String str)
	{	
		SimpleDateFormat formatter = new SimpleDateFormat("yyyMMdd");
		Date date = null;
		try {
			date = formatter.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return str;
		}
		SimpleDateFormat newFormat = new SimpleDateFormat("yyy/MM/dd");
		String sFormat = newFormat.format(date);
		return sFormat;
	}
	
	public static String checkDigit(int number)
	{
		// Only values below ten gain a leading zero, such as 7 to "07"; 12 stays "12".
		return number < 10 ? "0" + number : String.valueOf(number);
	}
	
	public static String replaceString(String str)
	{	
		// The slash is a literal in the regular expression, so 2024/03/05 becomes 20240305, while
		// spaces and colons remain.
		str = str.replaceAll("/", "");
		return str;
	}
	
}
