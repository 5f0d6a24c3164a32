package net.dramerio.mutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helper methods to work with dates.
 */
public class DateUtil {


    // Format used to print the date humanly readable.
    public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

    public static final String EXTENDED_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS";

	private static final String DATE_FORMAT2 = "EEE MMM dd HH:mm:ss 'CEST' yyyy";
	
	/**
	 * Order matters to both parse helpers: the first pattern that parses wins, and
	 * DateFormat.parse(String) may stop before the end of the text.
	 */
	private static final String[] DATE_FORMATS = { EXTENDED_DATE_FORMAT, DATE_FORMAT, DATE_FORMAT2 };
    
    /**
     * Returns {@link Date} object without millisecond part for the specified {@link Date} object.
     * 
     * @param date the {@link Date} object
     * @return null if a null date was specified else the {@link Date} object
     *  without millisecond part 
     */
    public static final Date getDateWithoutMillis(Date date) {
        // Null in gives null out rather than an exception.
        if (date != null) {
            long t = date.getTime();
            // Truncates toward the epoch, e.g. 1500 becomes 1000, but -1500 becomes -1000 because
            // % keeps the sign.
            return new Date(t - (t % 1000));
        } else {
            return null;
        }
    }
    
    /**
     * This method calculates the gap between the two specified dates.
     * 
     * @param from {@link Date}
     * @param to {@link Date}
     * @return the milliseconds between these date
     */
    public static final long getMillisBetweenDates(Date from, Date to) {
        
        long fromMillis = from.getTime();
        long toMillis = to.getTime();
        
        return toMillis - fromMillis;
    }
    
    /**
     * This method calculates the seconds between the two specified dates.
     * 
     * @param from {@link Date}
     * @param to {@link Date}
     * @return the seconds between these date
     */
    public static final long getSecondsBetweenDates(Date from, Date to) {
        
        // Integer division truncates toward zero, e.g. 1999 ms gives 1 and -1500 ms gives -1.
        return getMillisBetweenDates(from, to) / 1000;
    }

    /**
     * Get a human readable string of the date.
     *
     * @param dt The date to print.
     */
    public static String toNiceDateString(Date dt) {
        // Fixed English locale, so month and day names do not depend on the JVM default; the
        // two-argument overload uses the default instead.
        return toNiceDateString(dt, DATE_FORMAT, Locale.ENGLISH);
    }
    
    /**
     * Get a human readable string of the date.
     *
     * @param dt The date to print.
     * @param format The date format to use.
     */
    public static String toNiceDateString(Date dt, String format) {
        return toNiceDateString(dt, format, Locale.getDefault());
    }

    public static String toNiceDateString(Date dt, String format, Locale locale) {
    	if (dt != null) {
    		// A new formatter per call, because SimpleDateFormat keeps parse state and is not
    		// thread-safe.
    		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
    		return sdf.format(dt);
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * Adds the millis to the Date
     * @param org the {@link Date} to add millis to
     * @param incMillis the amount of millis to add to the date
     * @return a new {@link Date} containing the Date of the original with the increase of millis
     */
    public static final Date addMillis(Date org, long incMillis) {
        long lng = org.getTime();
        return new Date(lng + incMillis);
    }

	public static Date addDays(Date td, int days) {
		Calendar now = Calendar.getInstance();
		now.setTime(td);
		// Calendar rolls over into the next month or year, in the default time zone, so one day is
		// not always 24 hours.
		now.add(Calendar.DAY_OF_YEAR, days);
		return now.getTime();
	}

	public static void main(String[] args) {
		System.out.println(new Date(1235985514000L));
	}

	public static Date parse(String date, String format) throws ParseException {
		// When ObjectHelper.isVoid holds for date, null is returned and no parsing is attempted.
		if(!ObjectHelper.isVoid(date)) {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
			return sdf.parse(date);
		} else {
			return null;
		}
	}
	
	public static Date parse(String date, String[] formats) throws ParseException {
		if(!ObjectHelper.isVoid(date)) { 
			String format;
			// Each format is tried in array order and the first result is returned. An empty
			// array, or no match, ends in a ParseException with offset 0.
			for(String element : formats) {
				try {
					format = element;
					return parse(date, format);
				}
				catch (ParseException e) {
					// ignored
				}
			}
			throw new ParseException("Unnable to parse date: " + date, 0);
		} else {
			return null;
		}
	}
    
    /**
     * Parses the specified value to a {@link Date} object, trying the default
     * format first and then each of the known date formats.
     * 
     * @param value the value to parse
     * @return the parsed date else null if the parsing fails
     */
    public static Date parseDate(String value) {
        Date result = null;
		SimpleDateFormat sdf;
        try {
        	// The no-argument formatter uses the default pattern and locale. Only if it fails are
        	// DATE_FORMATS tried.
        	sdf = new SimpleDateFormat();
			result = sdf.parse(value);
		} catch (ParseException e) {
			String format;
			for(String element : DateUtil.DATE_FORMATS) {
				try {
					format = element;
					sdf = new SimpleDateFormat(format, Locale.getDefault());
					result = sdf.parse(value);
					break;
				}
				catch (ParseException pe) {
					// Reset after each failed pattern, so null is returned when nothing matches.
					result = null;
				}
			}
		}

        return result;
    }
}
