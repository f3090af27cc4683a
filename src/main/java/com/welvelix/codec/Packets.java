/*
 * Encodes a string as a packet of a four-byte type, a four-byte length and then the UTF-8 bytes.
 */
package com.welvelix.codec;

import com.v2.clsdk.core.util.ByteArrays;
import com.v2.clsdk.core.util.SdkException;

import java.io.UnsupportedEncodingException;

public class Packets {

    public static class StringPacket {

        public int type;
        public int length;
        public String text;

        public StringPacket() {}

        public StringPacket(int typeCode, String string) {
            type = typeCode;
            text = string;
        }

        /**
         * length counts UTF-8 bytes, not characters, and is stored in the field as a side effect.
         * For example, "é" gives length 2 and a 10-byte packet. text must be non-null, or getBytes
         * throws NullPointerException.
         */
        public byte[] encode() throws SdkException, UnsupportedEncodingException {
            length = text.getBytes("UTF-8").length;

            // layout: 4-byte type, 4-byte length, UTF-8 text
            byte[] dest = new byte[8 + length];

            System.arraycopy(ByteArrays.intToBytes(type), 0, dest, 0, 4);
            System.arraycopy(ByteArrays.intToBytes(length), 0, dest, 4, 4);
            System.arraycopy(text.getBytes("UTF-8"), 0, dest, 8, text.getBytes("UTF-8").length);

            return dest;
        }
    }
}
