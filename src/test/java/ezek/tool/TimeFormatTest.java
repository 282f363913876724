/*
 * Checks how TimeFormat turns compact digit strings into slash-and-colon forms. It covers ROC
 * dates, whose year here has three digits, and western dates with four-digit years, along with
 * two-digit padding and dropping the seconds. It also checks that input not matching a pattern
 * comes back unchanged, and that the current-time getters agree with each other.
 */
package ezek.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatTest {
    @Test
    public void formatsRocAndWesternDates() {
        assertEquals("113/01/02 03:04:05", TimeFormat.dateFormat("1130102030405"));
        assertEquals("113/01/02 03:04", TimeFormat.dateNoSecFormat("11301020304"));
        assertEquals("113/01/02", TimeFormat.dateFormatToDay("1130102"));
        assertEquals("2024/01/02 03:04:05", TimeFormat.dateWestFormat("20240102030405"));
        assertEquals("2024/01/02 03:04", TimeFormat.dateWestNoSecFormat("202401020304"));
        // replaceString must turn the formatted day back into the bare digits 20240102.
        assertEquals("20240102", TimeFormat.replaceString(TimeFormat.dateWestFormatToDay("20240102")));
        assertEquals("07", TimeFormat.checkDigit(7));
        assertEquals("12", TimeFormat.checkDigit(12));
        // The last two digits, the seconds, are dropped, so 13 digits become 11.
        assertEquals("11301020304", TimeFormat.TimeNoSecond("1130102030405"));
        assertEquals("202401020304", TimeFormat.TimeNoSecondWest("20240102030405"));

        // A value that does not fit the pattern, such as a date without its time, comes back as it is.
        assertEquals("1130102", TimeFormat.dateFormat("1130102"));
        assertEquals("1130102", TimeFormat.dateNoSecFormat("1130102"));
        // An empty string comes back empty and does not throw.
        assertEquals("", TimeFormat.dateFormatToDay(""));
        assertEquals("20240102", TimeFormat.dateWestFormat("20240102"));
        assertEquals("20240102", TimeFormat.dateWestNoSecFormat("20240102"));
        assertEquals("", TimeFormat.dateWestFormatToDay(""));

        // The ROC year is the western year less 1911; month to second follow, two digits each.
        String west = TimeFormat.getTimeWest(), roc = TimeFormat.getTime();
        // The western time is yyyyMMddHHmmss, 14 digits.
        assertEquals(14, west.length());
        // Month through second take the last 10 digits, so what remains is the ROC year. For
        // example, 2024 gives 113, and a 13-digit ROC time keeps its first three digits.
        assertEquals(Integer.parseInt(west.substring(0, 4)) - 1911, Integer.parseInt(roc.substring(0, roc.length() - 10)));
        String day = TimeFormat.getTimeToDay();
        // substring(4) of the western yyyyMMdd leaves MMdd, which must equal the last four digits
        // of the ROC day.
        assertEquals(TimeFormat.getTimeWestToDay().substring(4), day.substring(day.length() - 4));
    }
}
