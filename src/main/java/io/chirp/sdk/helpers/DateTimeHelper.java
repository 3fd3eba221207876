package io.chirp.sdk.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time formatting.
 */
public class DateTimeHelper {

    /**
     * @param millis milliseconds since the epoch
     * @return ISO 8601 text in UTC, e.g. 2017-06-01T10:15:30.000Z
     */
    public static String convertToIso8601(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
