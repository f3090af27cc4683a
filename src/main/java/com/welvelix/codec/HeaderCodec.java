/*
 * Encodes a four-byte type header holding typeCode, which is 1793 unless changed, via
 * ByteArrays.intToBytes.
 */
package com.welvelix.codec;

import com.v2.clsdk.core.util.ByteArrays;
import com.v2.clsdk.core.util.SdkException;

import java.io.UnsupportedEncodingException;

public class HeaderCodec {

    public static class TypeHeader {

        //typecode
        public int typeCode = 1793;

        /**
         * Copies exactly four bytes, so intToBytes must return at least four.
         */
        public byte[] encode() throws SdkException, UnsupportedEncodingException {
            byte[] dest = new byte[4];

            System.arraycopy(ByteArrays.intToBytes(typeCode), 0, dest, 0, 4);

            return dest;

        }
    }
}
