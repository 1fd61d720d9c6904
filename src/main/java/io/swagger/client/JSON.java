/*
 * Builds the Gson setup that every client shares. createGson returns a new Gson each call, with
 * its own adapter instance, and routes every DateTime field through the nested adapter. All other
 * types keep Gson's default reflection mapping. The adapter prints ISO-8601 text on write and
 * parses it back on read.
 */
package io.swagger.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * The JSON mapping every REST client (and the stand-in server) uses.
 */
public class JSON {
    /**
     * The class holds only static helpers, so the private constructor keeps it from being
     * instantiated.
     */
    private JSON() {
    }

    /**
     * A Gson that also reads and writes Joda-Time DateTime as an ISO-8601 string, such as
     * "2019-03-01T08:30:00.000Z".
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeTypeAdapter())
                .create();
    }

    /**
     * Writes with milliseconds and the zone offset; reads any ISO-8601 date-time and keeps the
     * offset it was written with.
     */
    static final class DateTimeTypeAdapter extends TypeAdapter<DateTime> {
        private final DateTimeFormatter printer = ISODateTimeFormat.dateTime();
        private final DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser().withOffsetParsed();

        @Override
        public void write(JsonWriter out, DateTime date) throws IOException {
            if (date == null) {
                out.nullValue();
            } else {
                out.value(printer.print(date));
            }
        }

        @Override
        public DateTime read(JsonReader in) throws IOException {
            // A JSON null token has to be consumed with nextNull before returning, or the reader
            // is left sitting on that token.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // parseDateTime throws IllegalArgumentException for text that is not ISO-8601.
            return parser.parseDateTime(in.nextString());
        }
    }
}
