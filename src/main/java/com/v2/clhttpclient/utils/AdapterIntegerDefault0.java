package com.v2.clhttpclient.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads an int that comes as null, "", a string that is not a number or any other non-number value
 * as 0, so one bad field does not fail the whole reply. Numbers sent as strings ("12") are read.
 */
public class AdapterIntegerDefault0 extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
            in.skipValue();
            return 0;
        }
        try {
            return Integer.parseInt(in.nextString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
