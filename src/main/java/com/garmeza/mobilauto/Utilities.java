/*
 * Static helpers: converting strings and loosely typed objects to booleans and numbers with a
 * fallback default, formatting and parsing date-times in one fixed day.month.year pattern, debug
 * logging, padding and repeated replacement of strings, decimal rounding, number and currency
 * formatting, localized minute words, version comparison and Base64 decoding. The object
 * converters pass strings on to the string converters, and most of them judge a Vector by its
 * first element. currencyToString builds on doubleToString, which truncates through
 * mathDoubleRound before formatting. getMinuteString reads its plural rules from the application's
 * localization values, and currency patterns come from Preferences.
 */
package com.garmeza.mobilauto;

import android.util.Base64;
import android.util.Log;

import com.codename1.util.MathUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class Utilities {

    /**
     * Lazily created by getInstance; every member of the class is static, so the instance carries
     * no state of its own.
     */
    private static Utilities instance = null;
    private static boolean isFirstWrite = true;
    /**
     * Plural-method values are bit flags read by getMinuteString; with no flag set, a count below
     * 2 takes its own form and anything larger takes MINUTE-PLURAL.
     */
    private static final int PLURAL_METHOD_NULL = 0;
    /**
     * With this bit set, counts 0 to 9 each map to their own MINUTE-n key, and larger counts use
     * MINUTE-PLURAL unless PLURAL_METHOD_NON_DIGIT_MOD is also set.
     */
    private static final int PLURAL_METHOD_DIGIT = 1;
    /**
     * Takes effect only together with PLURAL_METHOD_DIGIT: counts above 9 are reduced modulo 10
     * before the key is chosen, so a code of 3 turns 23 into the MINUTE-3 key.
     */
    private static final int PLURAL_METHOD_NON_DIGIT_MOD = 2;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static Utilities getInstance() {
        if (instance == null) {
            instance = new Utilities();
        }
        return instance;
    }

    /**
     * Delegates to the Codename One MathUtil implementation; arguments are in the same y, x order
     * as Math.atan2.
     */
    public static double atan2(double opposite, double adjacent) {
        return MathUtil.atan2(opposite, adjacent);
    }

    /**
     * Null and "" always count as empty; with bCheckTrimmedEmpty set, whitespace-only strings such
     * as "  " count as empty too.
     */
    public static boolean isStringEmpty(String s, boolean bCheckTrimmedEmpty) {
        return (s == null) || (s.equals("")) || (bCheckTrimmedEmpty && (s.trim().equals("")));
    }

    public static long getNowDateLong() {
        return System.currentTimeMillis();
    }

    public static boolean stringToBoolean(String s) {
        return stringToBoolean(s, false);
    }

    /**
     * Blank input returns bDefault. Otherwise the trimmed, lower-cased text is matched against
     * "true" and "false" through Comparator, and anything else is read as an integer where values
     * above 0 mean true: "2" gives true, "0" gives false, and "yes" fails to parse and so yields
     * bDefault, because the default is passed on as 1 or 0.
     */
    public static boolean stringToBoolean(String s, boolean bDefault) {
        if (isStringEmpty(s, true))
        {
            return bDefault;
        }

        s = s.trim().toLowerCase();

        if (Comparator.compare(s, "true") == Comparator.RESULT_EQUAL)
        {
            return true;
        }

        if (Comparator.compare(s, "false") == Comparator.RESULT_EQUAL)
        {
            return false;
        }

        return stringToInteger(s, bDefault ? 1 : 0) > 0;
    }

    public static int stringToInteger(String s) {
        return stringToInteger(s, 0);
    }

    /**
     * Only blank strings are checked before Integer.parseInt, and the text is not trimmed here, so
     * " 5" fails to parse and returns nDefault, as do values outside the int range such as
     * "3000000000".
     */
    public static int stringToInteger(String s, int nDefault) {
        if (isStringEmpty(s, true)) {
            return nDefault;
        }

        try {
            return Integer.parseInt(s);
        } catch (Exception ex) {
            return nDefault;
        }
    }

    public static long stringToLong(String s) {
        return stringToLong(s, 0);
    }

    /**
     * Follows the same rules as stringToInteger, using Long.parseLong: untrimmed or unparsable
     * text gives nDefault.
     */
    public static long stringToLong(String s, long nDefault) {
        if (isStringEmpty(s, true)) {
            return nDefault;
        }

        try {
            return Long.parseLong(s);
        } catch (Exception ex) {
            return nDefault;
        }
    }

    public static double stringToDouble(String s) {
        return stringToDouble(s, 0);
    }

    /**
     * Comma and dot are both taken as the decimal separator; a comma is turned into a dot before
     * Double.parseDouble.
     */
    public static double stringToDouble(String s, double nDefault) {
        if (isStringEmpty(s, true)) {
            return nDefault;
        }

        try {

            s = s.trim();

            final int nLength = s.length();
            // Removing both separators shortens the string by the number of separators, and the
            // test below passes only when at most one was removed: "1,5" has length 3 and 2
            // without stops, 2 > 1, so it parses as 1.5; "1.234,5" has length 7 and 5 without
            // stops, 5 > 5 fails and nDefault comes back.
            final String sNoStops = s.replace(",", "").replace(".", "");
            final int nNoStopsLength = sNoStops.isEmpty() ? 0 : sNoStops.length();

            // Accept at most one decimal separator
            if (nNoStopsLength > (nLength - 2))
            {
                return Double.parseDouble(s.replace(',', '.'));
            }
            else
            {
                return nDefault;
            }
        } catch (Exception ex) {
            return nDefault;
        }
    }

    public static long stringToDateTime(String s) {
        return stringToDateTime(s, -1);
    }

    /**
     * Parses day.month.year hour:minute:second with a new SimpleDateFormat on each call, in the
     * default time zone, and returns epoch milliseconds. Blank or unparsable text gives nDefault,
     * which is -1 in the one-argument form. A parse error prints its stack trace, and other
     * exceptions go through log.
     */
    public static long stringToDateTime(String s, long nDefault) {

        try {
            if (isStringEmpty(s, true)) {
                return nDefault;
            }

            s = s.trim();

            final String sFormat = "dd.MM.yyyy' 'HH:mm:ss";

            SimpleDateFormat dateFormat = new SimpleDateFormat(sFormat);
            Date date = dateFormat.parse(s);
            if (date != null) {
                return date.getTime();
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            log("stringToDateTime(" + s + "):" + ex.toString() + "|" + ex.getMessage());
        }

        return nDefault;
    }

    /**
     * Each message is prefixed with the current time in dateTimeToString format and sent to the
     * Android debug log, tagged with the package name taken from the PlatformUtilities context; a
     * null message logs only the time.
     */
    public static void log(String sMessage) {
        final String sThisLog = Utilities.dateTimeToString(getNowDateLong()) + " " + ((sMessage == null) ? "" : sMessage);
        Log.d(PlatformUtilities.getContext().getPackageName(), sThisLog);
    }

    /**
     * Prints the string followed by its UTF-16 code units in decimal, so "AB" prints as
     * AB===[65,66]; the isStringEmpty test on the accumulator decides when a comma is needed.
     */
    public static void logStringAsArray(String s) {
        if (s == null) {
            System.out.println("");
            return;
        }

        try {
            String sThisString = "";

            int nLength = s.length();

            for (int nCounter = 0; nCounter < nLength; nCounter++) {
                sThisString += (isStringEmpty(sThisString, false) ? "" : ",") + Integer.toString((int) s.charAt(nCounter));
            }
            System.out.println(s + "===[" + sThisString + "]");
        } catch (Exception ex) {
            System.out.println(s);
        }
    }

    /**
     * Prints the byte values separated by commas. Java bytes are signed, so 0xFF prints as -1. A
     * null array prints an empty line.
     */
    public static void logByteArray(byte[] b) {
        if (b == null) {
            System.out.println("");
            return;
        }

        try {
            String sThisString = "";

            int nLength = b.length;

            for (int nCounter = 0; nCounter < nLength; nCounter++) {
                sThisString += (isStringEmpty(sThisString, false) ? "" : ",") + Integer.toString(b[nCounter]);
            }
            System.out.println(sThisString);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns false for a non-positive duration or when the sleep throws, for example on
     * interruption. It yields first, then sleeps only for the part of nSleepMillis not already
     * spent in the yield; if the clock shows the yield took the whole time, it returns true
     * without sleeping.
     */
    public static boolean threadSleep(long nSleepMillis) {
        if (nSleepMillis <= 0) {
            return false;
        }

        try {
            long nStartDateLong = getNowDateLong();

            Thread.yield();

            long nEndDateLong = getNowDateLong();
            long nTimePassed = 0;

            // The elapsed time counts only when both readings are positive and the clock moved
            // forward; otherwise the full duration is slept.
            if ((nStartDateLong > 0) && (nEndDateLong > 0) && (nStartDateLong < nEndDateLong)) {
                nTimePassed = (nEndDateLong - nStartDateLong);
                if (nTimePassed >= nSleepMillis) {
                    return true;
                }
            }

            nSleepMillis -= nTimePassed;

            if (nSleepMillis > 0) {
                Thread.sleep(nSleepMillis);
            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static char characterToUpperCase(char c) {
        return Character.toUpperCase(c);
    }

    /**
     * Null and "" both map to "", so callers never receive null; the conversion uses the default
     * locale.
     */
    public static String stringToUpperCase(String s) {
        if (isStringEmpty(s, false))
        {
            return "";
        }
        else
        {
            return s.toUpperCase();
        }
    }

    public static char characterToLowerCase(char c) {
        return Character.toLowerCase(c);
    }

    /**
     * Mirrors stringToUpperCase: null becomes "" and the conversion uses the default locale.
     */
    public static String stringToLowerCase(String s) {
        if (isStringEmpty(s, false))
        {
            return "";
        }
        else
        {
            return s.toLowerCase();
        }
    }

    public static String dateTimeToString(long nTime) {
        return dateTimeToString(new Date(nTime));
    }
    
    /**
     * Prepends sPad until the length reaches at least nLength, so stringPadLeft("7", "0", 3) gives
     * "007". A pad longer than one character can overshoot the target, and a source that is
     * already long enough comes back unchanged.
     */
    public static String stringPadLeft(String sSource, String sPad, int nLength) {
    	while (sSource.length() < nLength)
    	{
    		sSource = sPad + sSource;
    	}
    	
    	return sSource;
    }
    
    /**
     * Appends sPad under the same stop rule as stringPadLeft, so ("7", "0", 3) gives "700".
     */
    public static String stringPadRight(String sSource, String sPad, int nLength) {
    	while (sSource.length() < nLength)
    	{
    		sSource = sSource + sPad;
    	}
    	
    	return sSource;
    }
    
    /**
     * Uses the same fixed pattern as stringToDateTime, so stringToDateTime can parse its output
     * back, though milliseconds are dropped. A null date gives "", and a formatting failure is
     * logged and also gives "".
     */
    public static String dateTimeToString(Date date) {
    	if (date == null)
    	{
    		return "";
    	}

        try {
            final String sFormat = "dd.MM.yyyy' 'HH:mm:ss";

            SimpleDateFormat dateFormat = new SimpleDateFormat(sFormat);
            return dateFormat.format(date);
        } catch (Exception ex) {
            log("dataTimeToString(" + date.toString() + "):" + ex.getMessage());
        }

        return "";
    }

    /**
     * Class.forName loads and initializes the named class; catching Throwable means link and
     * initialization errors also count as unsupported.
     */
    public static boolean supportsClass(String sClassName) {
        boolean bSupportsClass = false;

        if (isStringEmpty(sClassName, false)) {
            return false;
        }

        try {
            if (Class.forName(sClassName) != null) {
                bSupportsClass = true;
            }
        } catch (Throwable ex) {
            /*NOP*/ }

        return bSupportsClass;
    }

    /**
     * Reads the PLURAL_METHOD localization value and returns it as the flag set used by
     * getMinuteString; empty, unparsable or negative values give PLURAL_METHOD_NULL.
     */
    public static int getPluralMethod() {
        String sPluralMethod = Application.getInstance().localization_getValue("PLURAL_METHOD");
        if (isStringEmpty(sPluralMethod, false) 
                || ((sPluralMethod.length() >= 2) && (sPluralMethod.substring(0, 2) == "!!"))) {
            return PLURAL_METHOD_NULL;
        }

        int nPluralMethodCode = stringToInteger(sPluralMethod, PLURAL_METHOD_NULL);
        if (nPluralMethodCode < 0) {
            nPluralMethodCode = PLURAL_METHOD_NULL;
        }

        return nPluralMethodCode;
    }

    /**
     * Maps 0 to 9 to their own MINUTE-n localization keys and any other value, including the -1
     * passed by getMinuteString, to MINUTE-PLURAL.
     */
    private static String getMinuteStringInternal(int nNumber) {
        switch (nNumber) {
            case 0:
                return Application.getInstance().localization_getValue("MINUTE-0");
            case 1:
                return Application.getInstance().localization_getValue("MINUTE-1");
            case 2:
                return Application.getInstance().localization_getValue("MINUTE-2");
            case 3:
                return Application.getInstance().localization_getValue("MINUTE-3");
            case 4:
                return Application.getInstance().localization_getValue("MINUTE-4");
            case 5:
                return Application.getInstance().localization_getValue("MINUTE-5");
            case 6:
                return Application.getInstance().localization_getValue("MINUTE-6");
            case 7:
                return Application.getInstance().localization_getValue("MINUTE-7");
            case 8:
                return Application.getInstance().localization_getValue("MINUTE-8");
            case 9:
                return Application.getInstance().localization_getValue("MINUTE-9");
            default:
                return Application.getInstance().localization_getValue("MINUTE-PLURAL");
        }
    }

    /**
     * Builds the count, a space and the localized word; negative counts give "". With method 1, 23
     * uses MINUTE-PLURAL; with method 3, 23 becomes 3 and uses MINUTE-3; with no digit flag, 0 and
     * 1 use their own keys and 2 or more use MINUTE-PLURAL.
     */
    public static String getMinuteString(int nMinutes) {
        if (nMinutes < 0) {
            return "";
        }

        // The number text is built before nMinutes may be reduced modulo 10, so the output still
        // shows the original count, such as "23 ".
        String sMinuteString = Integer.toString(nMinutes) + " ";

        int nPluralMethod = getPluralMethod();
        if ((nPluralMethod & PLURAL_METHOD_DIGIT) > 0) {
            if (nMinutes > 9) {
                if ((nPluralMethod & PLURAL_METHOD_NON_DIGIT_MOD) > 0) {
                    nMinutes %= 10;
                } else {
                    return sMinuteString + getMinuteStringInternal(-1);
                }
            }

            return sMinuteString + getMinuteStringInternal(nMinutes);
        }

        if (nMinutes < 2) {
            return sMinuteString + getMinuteStringInternal(nMinutes);
        } else {
            return sMinuteString + getMinuteStringInternal(-1);
        }
    }

    /**
     * The string is built right to left. Milliseconds are padded to 3 digits and the other units
     * to 2. The highest shown unit keeps its full count instead of wrapping. 3725123
     * ms with all flags gives "01:02:05.123"; without hours it gives "62:05.123". Negative input
     * is treated as 0.
     */
    public static String timeDifferenceToString(long nMillis, boolean bShowHours, boolean bShowMinutes, boolean bShowSeconds, boolean bShowMillis) {
        if (nMillis < 0) {
            nMillis = 0;
        }

        StringBuffer sThisDate = new StringBuffer();
        long nRest = 0;
        int nLengthDelta = 0;

        // Each unit is inserted at the front; nLengthDelta records the length before the insert so
        // that the padding loop counts only the new digits.
        if (bShowMillis) // milisecond
        {
            nLengthDelta = sThisDate.length();
            sThisDate.insert(0, nMillis % 1000);
            while ((sThisDate.length() - nLengthDelta) < 3) {
                sThisDate.insert(0, 0);
            }
        }

        // From here on, nMillis and nRest hold whole seconds, and each later division moves both
        // one unit up, so nRest is the full count used whenever the next larger unit is hidden.
        nRest = (nMillis /= 1000);

        if (bShowSeconds) // second
        {
            if (sThisDate.length() > 0) {
                sThisDate.insert(0, ".");
            }

            nLengthDelta = sThisDate.length();

            sThisDate.insert(0, bShowMinutes ? (nMillis % 60) : nRest);
            while ((sThisDate.length() - nLengthDelta) < 2) {
                sThisDate.insert(0, 0);
            }
        }

        nRest = (nMillis /= 60);

        if (bShowMinutes) // minute
        {
            if (sThisDate.length() > 0) {
                sThisDate.insert(0, ":");
            }

            nLengthDelta = sThisDate.length();

            sThisDate.insert(0, bShowHours ? (nMillis % 60) : nRest);
            while ((sThisDate.length() - nLengthDelta) < 2) {
                sThisDate.insert(0, 0);
            }
        }

        nRest = (nMillis /= 60);

        if (bShowHours) // hour
        {
            if (sThisDate.length() > 0) {
                sThisDate.insert(0, ":");
            }

            nLengthDelta = sThisDate.length();

            // Hours are never wrapped, so 90000000 ms gives "25:00:00" when hours, minutes and
            // seconds are shown.
            sThisDate.insert(0, nRest);
            while ((sThisDate.length() - nLengthDelta) < 2) {
                sThisDate.insert(0, 0);
            }
        }

        return sThisDate.toString();
    }

    public static boolean objectToBoolean(Object value)
    {
        return objectToBoolean(value, false);
    }
    
    /**
     * Null, an empty Vector and unhandled types give bDefault, and a non-empty Vector is judged by
     * its first element. Numbers count as true only when above 0, and Doubles are truncated first,
     * so 0.9 gives false.
     */
    public static boolean objectToBoolean(Object value, boolean bDefault)
    {
        if (value == null)
        {
            return bDefault;
        }
        
        if (value instanceof Boolean)
        {
            return ((Boolean) value).booleanValue();
        }

        if (value instanceof Integer)
        {
            return ((Integer) value).intValue() > 0;
        }

        if (value instanceof Long)
        {
            return ((Long) value).longValue() > 0;
        }

        if (value instanceof Double)
        {
            return ((Double) value).longValue() > 0;
        }

        if (value instanceof String)
        {
            // Strings are read only as integers here, unlike stringToBoolean, so "true" yields
            // bDefault and "5" yields true.
            return stringToInteger((String) value, bDefault ? 1 : 0) > 0;
        }

        if (value instanceof Vector)
        {
            final Vector aValue = (Vector) value;
            if (!aValue.isEmpty())
            {
                return objectToBoolean(aValue.elementAt(0), bDefault);
            }
        }
        
        return bDefault;
    }

    public static int objectToInteger(Object oValue) {
        return objectToInteger(oValue, 0);
    }

    /**
     * Uses the same dispatch as objectToBoolean: a Boolean gives 1 or 0, a non-empty Vector uses
     * its first element, and unknown types give nDefault.
     */
    public static int objectToInteger(Object oValue, int nDefault) {
        if (oValue == null) {
            return nDefault;
        }

        if (oValue instanceof Boolean) {
            return ((Boolean) oValue) ? 1 : 0;
        }

        if (oValue instanceof Integer) {
            return (Integer) oValue;
        }

        if (oValue instanceof Long) {
            // The cast keeps only the low 32 bits, so a Long of 4294967297 becomes 1.
            return (int) ((Long) oValue).longValue();
        }

        if (oValue instanceof Double) {
            // Double.intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
            return ((Double) oValue).intValue();
        }

        if (oValue instanceof String) {
            return stringToInteger((String) oValue, nDefault);
        }

        if (oValue instanceof Vector) {
            Vector aValue = (Vector) oValue;
            if (!aValue.isEmpty()) {
                return objectToInteger(aValue.elementAt(0), nDefault);
            }
        }

        return nDefault;
    }

    public static long objectToLong(Object oValue) {
        return objectToLong(oValue, 0);
    }

    /**
     * Has no Vector branch, so a Vector falls through to nDefault; strings go through
     * stringToLong.
     */
    public static long objectToLong(Object oValue, long nDefault) {
        if (oValue == null) {
            return nDefault;
        }

        if (oValue instanceof Boolean) {
            return (long) ((Boolean) oValue ? 1 : 0);
        }

        if (oValue instanceof Integer) {
            return (long) ((Integer) oValue);
        }

        if (oValue instanceof Long) {
            return ((Long) oValue).longValue();
        }

        if (oValue instanceof Double) {
            return ((Double) oValue).longValue();
        }

        if (oValue instanceof String) {
            return stringToLong((String) oValue, nDefault);
        }

        return nDefault;
    }

    public static double objectToDouble(Object oValue) {
        return objectToDouble(oValue, 0);
    }

    /**
     * Strings go through stringToDouble, so "1,5" gives 1.5; a non-empty Vector uses its first
     * element.
     */
    public static double objectToDouble(Object oValue, double nDefault) {
        if (oValue == null) {
            return nDefault;
        }

        if (oValue instanceof Boolean) {
            return (double) ((Boolean) oValue ? 1 : 0);
        }

        if (oValue instanceof Integer) {
            return (double) ((Integer) oValue);
        }

        if (oValue instanceof Long) {
            return (double) ((Long) oValue).longValue();
        }

        if (oValue instanceof Double) {
            return (double) ((Double) oValue);
        }

        if (oValue instanceof String) {
            return stringToDouble((String) oValue, nDefault);
        }

        if (oValue instanceof Vector) {
            Vector aValue = (Vector) oValue;
            if (!aValue.isEmpty()) {
                return objectToDouble(aValue.elementAt(0), nDefault);
            }
        }

        return nDefault;
    }

    /**
     * Booleans become "1" and "0", which objectToBoolean and objectToInteger read back as the same
     * values. A non-empty Vector gives the text of its first element; anything else, an empty
     * Vector included, uses toString.
     */
    public static String objectToString(Object oValue) {
        if (oValue == null) {
            return "";
        }

        if (oValue instanceof Boolean) {
            return ((Boolean) oValue) ? "1" : "0";
        }

        if (oValue instanceof Vector) {
            Vector aValue = (Vector) oValue;
            if (!aValue.isEmpty()) {
                return objectToString(aValue.elementAt(0));
            }
        }

        return oValue.toString();
    }

    /**
     * An empty source gives "" and an empty target returns the source unchanged; otherwise every
     * occurrence is replaced through the recursive StringBuffer form.
     */
    public static String stringReplace(String sOriginal, String sTarget, String sNew) {
        if (isStringEmpty(sOriginal, false)) {
            return "";
        }

        if (isStringEmpty(sTarget, false)) {
            return sOriginal;
        }

        return stringReplace(new StringBuffer(sOriginal), sTarget, sNew);
    }

	/**
	 * Each call finds the first occurrence from the start, replaces it in sbOriginal itself and
	 * recurses, stopping when no match is left. Because the search always restarts at the
	 * beginning, text formed by a replacement is matched again: replacing "--" with "-" in "a---b"
	 * gives "a--b" and then "a-b". An empty sNew deletes each match.
	 */
	private static String stringReplace(StringBuffer sbOriginal, String sTarget, String sNew)
    {
        if (sbOriginal == null)
        {
            return "";
        }

        final String sOriginal = sbOriginal.toString();

        if (isStringEmpty(sOriginal, false))
        {
            return "";
        }

        if (isStringEmpty(sTarget, false))
        {
            return sOriginal;
        }

        final int nFoundIndex = sOriginal.indexOf(sTarget);
        if (nFoundIndex >= 0)
        {
            sbOriginal.delete(nFoundIndex, nFoundIndex + sTarget.length());

            if (!isStringEmpty(sNew, false))
            {
                sbOriginal.insert(nFoundIndex, sNew);
            }

			return stringReplace(sbOriginal, sTarget, sNew);
		} 
        else 
        {
			return sOriginal;
        }
    }

	/**
	 * Relies on the private stringReplace editing the buffer in place, so its return values are
	 * not needed. CRLF pairs become LF first, then runs of newlines collapse to one, so
	 * "a\r\n\r\nb" becomes "a\nb".
	 */
	public static String stringClear(String sOriginal)
    {
        StringBuffer sbOriginal = new StringBuffer();

        sbOriginal.append(sOriginal);

        stringReplace(sbOriginal, "\r\n", "\n");
        stringReplace(sbOriginal, "\n\n", "\n");

        return sbOriginal.toString();
    }

    /**
     * Uses zero decimal places with the default rounding type, so 2.7 gives 2.0 and -2.7 gives
     * -2.0.
     */
    public static double mathDoubleRound(double d)
    {
        return mathDoubleRound(d, (byte) 0);
    }

    /**
     * Passes rounding type -1 and step -1, which select truncation toward zero with a step of 1.
     */
    public static double mathDoubleRound(double d, byte nDecimalPlaces)
    {
        return mathDoubleRound(d, nDecimalPlaces, (byte) -1, (byte) -1);
    }

    /**
     * Scales d so that the wanted digit sits in the units place, rounds to a whole multiple of
     * nStep, then scales back. Types 0 to 3 use HALF_UP, HALF_EVEN, CEILING and FLOOR, and any
     * other type truncates toward zero. Negative nDecimalPlaces round to tens, hundreds and so on.
     */
    public static double mathDoubleRound(double d, byte nDecimalPlaces, byte nRoundingType, byte nStep)
    {
        if (d == 0.0) return 0.0;

        // A non-positive step means plain rounding to whole units.
        if (nStep <= 0)
        {
            nStep = 1;
        }
        
        long nDecimalPlacesRatio = 1;

        // For 2.567 with 2 places the ratio is 100 and d becomes 256.7; for 1234 with -2 places d
        // becomes 12.34.
        if (nDecimalPlaces != 0)
        {
            //Get the 10 power of requested decimal places
            nDecimalPlacesRatio = (long) Math.pow(10, Math.abs(nDecimalPlaces));
            if (nDecimalPlaces > 0)
            {
                //Multiply or divide the value with the ratio, in decimal so that 1.15 gives 115
                d = BigDecimal.valueOf(d).multiply(BigDecimal.valueOf(nDecimalPlacesRatio)).doubleValue();
            }
            else
            {
                //Multiply or divide the value with the ratio
                d /= nDecimalPlacesRatio;
            }
        }
        
        if (d != 0.0)
        {
            switch (nRoundingType)
            {
                case 0:
                case 1:
                case 2:
                case 3:

                    // Dividing by the step makes the rounding land on multiples of it: 17 with
                    // step 5 and type 0 becomes 3.4, rounds to 3 and is scaled back to 15.
                    if (nStep > 1)
                    {
                        d /= nStep;
                    }

                    RoundingMode roundingMode = RoundingMode.HALF_UP;

                    switch (nRoundingType)
                    {
                        case 1:
                            roundingMode = RoundingMode.HALF_EVEN;
                            break;

                        case 2:
                            roundingMode = RoundingMode.CEILING;
                            break;

                        case 3:
                            roundingMode = RoundingMode.FLOOR;
                            break;
                    }

                    // The value is already scaled to whole units here, so scale 0 rounds it to an
                    // integer under the chosen mode.
                    d = (new BigDecimal(d)).setScale(0, roundingMode).doubleValue();
                    break;

                default:
                    //Do "round up" for values < 0 and "round down" for values > 0
                    final int nSign = (d >= 0) ? 1 : -1;
                    // Truncation toward zero: 256.7 becomes 256 and -256.7 becomes -256, so 2.567
                    // with 2 places ends as 2.56.
                    d = nSign * Math.floor(Math.abs(d) / nStep);
                    break;
            }
        }
        
        //Restore scale
        d *= nStep;

        // Undoes the scaling done at the start: 256 / 100 gives 2.56, and 12 * 100 gives 1200.
        if (nDecimalPlaces != 0)
        {
            if (nDecimalPlaces > 0)
            {
                //Multiply or divide the value with the ratio
                d /= nDecimalPlacesRatio;
            }
            else
            {
                //Multiply or divide the value with the ratio
                d *= nDecimalPlacesRatio;
            }
        }
        
        // The final rounding to nDecimalPlaces clears binary noise left by the division; with
        // negative places the scale is negative, and 1200 stays 1200.
        return (new BigDecimal(d)).setScale(nDecimalPlaces, RoundingMode.HALF_UP).doubleValue();
    }
    
    /**
     * Formats through the locale-aware path of doubleToString.
     */
    public static String currencyToString(double d, byte nDecimalPlaces)
    {
        return currencyToString(d, nDecimalPlaces, true);
    }

    /**
     * Chooses a pattern from the currency format preferences, then fills it with the absolute
     * amount and the currency symbol, so the sign comes only from the pattern. An unknown negative
     * format puts the minus first, then the symbol, then the amount; an unknown positive format
     * puts the symbol first.
     */
    public static String currencyToString(double d, byte nDecimalPlaces, boolean bUseLocale)
    {
        String sPattern = null;

        // %1$s is the amount, %2$s is the currency symbol
        if (d >= 0)
        {
            switch (Preferences.getInstance().getCurrencyFormat())
            {
                case 1 /*"1.1$"*/ :
                    sPattern = "%1$s%2$s";
                    break;

                case 2 /*"$ 1.1"*/ :
                    sPattern = "%2$s %1$s";
                    break;

                case 3 /*"1.1 $"*/ :
                    sPattern = "%1$s %2$s";
                    break;

                default:
                    sPattern = "%2$s%1$s"; //"$1.1"
                    break;
            }
        }
        else
        {
            final byte nNegativeFormat = Preferences.getInstance().getCurrencyNegativeFormat();

            switch (nNegativeFormat)
            {
                case 0 /*"($1.1)"*/:
                    sPattern = "(%2$s%1$s)";
                    break;

                case 2 /*"$-1.1"*/:
                    sPattern = "%2$s-%1$s";
                    break;

                case 3 /*"$1.1-"*/:
                    sPattern = "%2$s%1$s-";
                    break;

                case 4 /*"(1.1$)"*/:
                    sPattern = "(%1$s%2$s)";
                    break;

                case 5 /*"-1.1$"*/:
                    sPattern = "-%1$s%2$s";
                    break;

                case 6 /*"1.1-$"*/:
                    sPattern = "%1$s-%2$s";
                    break;

                case 7 /*"1.1$-"*/:
                    sPattern = "%1$s%2$s-";
                    break;

                case 8 /*"-1.1 $"*/:
                    sPattern = "-%1$s %2$s";
                    break;

                case 9 /*"-$ 1.1"*/:
                    sPattern = "-%2$s %1$s";
                    break;

                case 10 /*"1.1 $-"*/:
                    sPattern = "%1$s %2$s-";
                    break;

                case 11 /*"$ 1.1-"*/:
                    sPattern = "%2$s %1$s-";
                    break;

                case 12 /*"$ -1.1"*/:
                    sPattern = "%2$s -%1$s";
                    break;

                case 13 /*"1.1- $"*/:
                    sPattern = "%1$s- %2$s";
                    break;

                case 14 /*"($ 1.1)"*/:
                    sPattern = "(%2$s %1$s)";
                    break;

                case 15 /*"(1.1 $)"*/:
                    sPattern = "(%1$s %2$s)";
                    break;

                default:
                    sPattern = "-%2$s%1$s"; // "-$1.1"
                    break;
            }
        }

        // A negative nDecimalPlaces means automatic: whole amounts show no decimals and others
        // show 2, and 1 is raised to 2. So -3.5 with -1 formats 3.50 and, under the default
        // negative format, gives a minus, the symbol and then 3.50.
        if ((nDecimalPlaces < 0) && isDoubleInteger(d))
        {
            nDecimalPlaces = 0;
        }

        return String.format(sPattern,
                doubleToString(Math.abs(d), (nDecimalPlaces < 0) ? 2 : ((nDecimalPlaces == 1) ? 2 : (int) nDecimalPlaces), bUseLocale),
                Preferences.getInstance().getCurrencySymbol());
    }

    /**
     * True for whole finite values; NaN fails the equality and infinities are excluded, so both
     * give false.
     */
    private static boolean isDoubleInteger(double d)
    {
        return ((d == Math.floor(d)) && !Double.isInfinite(d));
    }

    /**
     * Automatic decimals: 3.0 gives "3" and 3.25 gives "3.25".
     */
    public static String doubleToString(double d)
    {
        return doubleToString(d, -1);
    }

    public static String doubleToString(double d, int nDecimalPlaces)
    {
        return doubleToString(d, nDecimalPlaces, true);
    }

    /**
     * With negative nDecimalPlaces, whole values print without a fraction and others through
     * Double.toString. Otherwise the value is first truncated by mathDoubleRound, so 2.567 with 2
     * places shows 2.56, not 2.57, and zero places print the int part.
     */
    public static String doubleToString(double d, int nDecimalPlaces, boolean bUseLocale)
    {
        if (nDecimalPlaces < 0)
        {
            if (isDoubleInteger(d))
            {
                // The int cast saturates, so whole values beyond the int range print as
                // Integer.MAX_VALUE or Integer.MIN_VALUE.
                return Integer.toString((int) d);
            }
            else
            {
                return Double.toString(d);
            }
        }

        final double dRounded = mathDoubleRound(d, (byte) nDecimalPlaces);

        if (nDecimalPlaces == 0)
        {
            return Integer.toString((int) dRounded);
        }

        // String.format prints exactly nDecimalPlaces digits using the default locale's separator,
        // so 2.5 with 2 places gives "2.50" or "2,50".
        if (bUseLocale)
        {
            return String.format(
                    "%.0" + Integer.toString(nDecimalPlaces) + "f", dRounded);
        }

        // DecimalFormat with pattern "0" and only a maximum fraction count drops trailing zeros,
        // so 2.5 with 2 places gives "2.5".
        DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
        df.setMaximumFractionDigits(nDecimalPlaces);
        return df.format(dRounded);
    }

    /**
     * Compares dot-separated numeric components from left to right, treating missing or unparsable
     * components as 0. Equal versions give 0; otherwise the result is the first version's
     * differing component when that is larger, or the negated component of the second: "1.10"
     * against "1.9" gives 10, "1.2" against "1.2.0" gives 0, and "1.0" against "1.5" gives -5.
     */
    public static int versionStringCompare(String sV1, String sV2)
    {
        //Fix possible empty string
        sV1 = isStringEmpty(sV1, false) ? "" : sV1.trim();
        sV2 = isStringEmpty(sV2, false) ? "" : sV2.trim();

        int nStringLength1 = sV1.length();
        int nStringLength2 = sV2.length();

        int nCharacterIndex1 = 0;
        int nCharacterIndex2 = 0;

        int nSeparatorIndex1 = 0;
        int nSeparatorIndex2 = 0;

        int nSeparatorIndex1TopBound = 0;
        int nSeparatorIndex2TopBound = 0;

        int nVersionIndex1 = -1;
        int nVersionIndex2 = -1;

        // Each pass reads the next component from each string unless one is still pending; an
        // index of -1 marks a component not yet read or past the end.
        while (true)
        {
            if ((nCharacterIndex1 < nStringLength1) && (nVersionIndex1 < 0))
            {
                //Find top version bound
                nSeparatorIndex1TopBound = sV1.indexOf(".", nCharacterIndex1);
                nSeparatorIndex1 = (nSeparatorIndex1TopBound > nCharacterIndex1) ? nSeparatorIndex1TopBound : nStringLength1;
                nVersionIndex1 = stringToInteger(sV1.substring(nCharacterIndex1, nSeparatorIndex1), -1);
            }

            if ((nCharacterIndex2 < nStringLength2) && (nVersionIndex2 < 0))
            {
                //Find top version bound
                nSeparatorIndex2TopBound = sV2.indexOf(".", nCharacterIndex2);
                nSeparatorIndex2 = (nSeparatorIndex2TopBound > nCharacterIndex2) ? nSeparatorIndex2TopBound : nStringLength2;
                nVersionIndex2 = stringToInteger(sV2.substring(nCharacterIndex2, nSeparatorIndex2), -1);
            }

            //Stop if no more digits or the same
            if ((nVersionIndex1 < 0) && (nVersionIndex2 < 0)) return 0;

            // A side that has run out, or whose component does not parse, compares as 0, so
            // trailing ".0" parts are ignored.
            if (nVersionIndex1 < 0)
            {
                nVersionIndex1 = 0;
            }

            if (nVersionIndex2 < 0)
            {
                nVersionIndex2 = 0;
            }

            // Equal components move both cursors past their separator; when no dot followed, the
            // separator index is the string length, so the cursor ends beyond it and no further
            // reads happen on that side.
            if (nVersionIndex1 == nVersionIndex2)
            {
                if (nSeparatorIndex1 > nCharacterIndex1)
                {
                    nCharacterIndex1 = nSeparatorIndex1 + 1;
                }
                else
                {
                    nCharacterIndex1 = nStringLength1;
                }
                if (nSeparatorIndex2 > nCharacterIndex2)
                {
                    nCharacterIndex2 = nSeparatorIndex2 + 1;
                }
                else
                {
                    nCharacterIndex2 = nStringLength2;
                }
                nSeparatorIndex1 = 0;
                nSeparatorIndex2 = 0;

                nSeparatorIndex1TopBound = 0;
                nSeparatorIndex2TopBound = 0;

                nVersionIndex1 = -1;
                nVersionIndex2 = -1;

                continue;
            }

            //Return the values of the unequal
            return (nVersionIndex1 > nVersionIndex2) ? nVersionIndex1 : -nVersionIndex2;
        }
    }

    /**
     * Decodes with Android Base64.DEFAULT, then drops trailing zero bytes. An all-zero or empty
     * result gives null; if nothing was trimmed the decoded array itself is returned, otherwise a
     * shorter copy.
     */
    public static byte[] base64Decode(String sBase64)
    {
        final byte[] baBase64 = Base64.decode(sBase64, Base64.DEFAULT);
        
        int nLength = baBase64.length;

        // Fix possible zeroed tail
        while ((nLength > 0) && (baBase64[nLength - 1] == (byte) 0))
        {
            nLength--;
        }
        
        if (nLength <= 0)
        {
            return null;
        }
        else if (nLength == baBase64.length)
        {
            return baBase64;
        }
        else
        {
            final byte[] baTemp = new byte[nLength];
            
            for (int nCounter = 0; nCounter < nLength; nCounter++)
            {
                baTemp[nCounter] = baBase64[nCounter];
            }
            
            return baTemp;
        }
    }
	
    public static boolean isIntegerPositive(int nValue)
	{
		return nValue > 0;
	}
}
