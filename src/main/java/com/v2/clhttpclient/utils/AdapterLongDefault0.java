package com.v2.clhttpclient.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a long that comes as null, "", a string that is not a number or any other non-number value
 * as 0, so one bad field does not fail the whole reply. Numbers sent as strings ("12") are read.
 */
public class AdapterLongDefault0 extends TypeAdapter<Long> {

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        out.value(value);
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
            in.skipValue();
            return 0L;
        }
        try {
            return Long.parseLong(in.nextString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
