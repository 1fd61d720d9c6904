/*
 * Stateless text formatters: relative times come from DateUtils, counts are shortened by hand, and
 * HTML is flattened to plain text with Html.fromHtml.
 */
package mobi.quarador.music.standard.util;

import android.text.Html;
import android.text.format.DateUtils;

import java.util.Locale;

/**
 * Texts the screens show: times relative to now, counts, and HTML made plain.
 */
public final class HtmlUtils {
    private HtmlUtils() {
    }

    /**
     * How long before now the time was, as the platform says it ("5 minutes ago", "Yesterday",
     * older ones as a date); shortForm abbreviates it ("5 min. ago").
     */
    public static CharSequence formatTimeAgo(long now, long time, boolean shortForm) {
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS,
                shortForm ? DateUtils.FORMAT_ABBREV_RELATIVE : 0);
    }

    public static CharSequence formatTime(long now, long time, boolean shortForm) {
        // Same result as formatTimeAgo, with the same argument order.
        return formatTimeAgo(now, time, shortForm);
    }

    /** 999 as "999", 1200 as "1.2K", 1500000 as "1.5M"; one decimal, dropped when it is 0. */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        // The value is cut to one decimal, not rounded: 1999 gives 1.999, floor(19.99) is 19, so
        // 1.9 and "1.9K". 1000000 gives "1.0", which becomes "1M".
        double value = count < 1000000 ? count / 1000.0 : count / 1000000.0;
        String unit = count < 1000000 ? "K" : "M";
        // Locale.ROOT keeps "." as the decimal separator, so the ".0" check works in every locale.
        String text = String.format(Locale.ROOT, "%.1f", Math.floor(value * 10) / 10);
        return (text.endsWith(".0") ? text.substring(0, text.length() - 2) : text) + unit;
    }

    /** The text of an HTML fragment, with entities such as &amp;amp; decoded. */
    public static String decode(String html) {
        return Html.fromHtml(html).toString();
    }
}
