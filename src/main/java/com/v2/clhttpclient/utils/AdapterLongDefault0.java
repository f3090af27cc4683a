/*
 * A Gson type adapter for Long values, with the same rules as the Integer one but narrowing to 64
 * bits. Non-number tokens are skipped as 0, text goes through BigDecimal, and unparsable text
 * gives 0. write passes the value through unchanged.
 */
package com.v2.clhttpclient.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Reads a long that comes as null, "", a string that is not a number or any other non-number value
 * as 0, so one bad field does not fail the whole reply. Numbers sent as strings ("12") or with a fraction ("12.0", as a
 * re-serialised map gives them) are read.
 */
public class AdapterLongDefault0 extends TypeAdapter<Long> {

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        // A null Long is written as JSON null.
        out.value(value);
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
            // Consumes the whole unwanted value, nested content included, so the next field reads
            // from the right place.
            in.skipValue();
            return 0L;
        }
        try {
            // "1.5e3" gives 1500 and "12.9" gives 12. A value past the long range keeps only its
            // low 64 bits.
            return new BigDecimal(in.nextString().trim()).longValue();
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
