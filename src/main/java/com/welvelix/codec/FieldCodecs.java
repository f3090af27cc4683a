/*
 * Decodes fixed-size numeric fields from the start of a byte array using ByteArrays helpers.
 */
package com.welvelix.codec;

import com.v2.clsdk.core.util.ByteArrays;
import com.v2.clsdk.core.util.SdkException;

import java.io.UnsupportedEncodingException;

public class FieldCodecs {

    public static class IntField {

        private int value;

        public int getValue() {
            return value;
        }

        /**
         * Reads only the first four bytes and ignores the rest; a source shorter than four bytes
         * makes System.arraycopy throw ArrayIndexOutOfBoundsException.
         */
        public void parse(byte[] source) throws DecodeException, SdkException, UnsupportedEncodingException {
            byte[] buf = new byte[4];
            System.arraycopy(source, 0, buf, 0, 4);
            this.value = (int)ByteArrays.bytesToUnsignedInt(buf);
        }
    }

    public static class LongField {

        private long value;

        public long getValue() {
            return value;
        }

        /**
         * Works like IntField.parse but copies eight bytes and uses bytesToLong without an
         * unsigned conversion.
         */
        public void parse(byte[] source) throws DecodeException, SdkException, UnsupportedEncodingException {
            byte[] buf = new byte[8];
            System.arraycopy(source, 0, buf, 0, 8);
            this.value = ByteArrays.bytesToLong(buf);
        }
    }
}
