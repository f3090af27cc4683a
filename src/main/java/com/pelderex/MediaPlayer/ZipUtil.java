/*
 * Gzips a string into a byte-per-char String and reverses that step. Compressed bytes are carried
 * as ISO-8859-1 text because each byte 0 to 255 maps to exactly one char and back. Null or empty
 * input is returned unchanged.
 */
package com.pelderex.MediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

class ZipUtil
{

    public static String compress(String str)
            throws IOException
    {
        if (str == null || str.length() == 0)
        {
            return str;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);

        // The input is encoded with the platform default charset; uncompress decodes with the same
        // default.
        gzip.write(str.getBytes());
        gzip.close();

        // ISO-8859-1 turns each compressed byte into one char, so uncompress can recover the exact
        // bytes.
        return out.toString("ISO-8859-1");
    }

    public static String uncompress(String str)
            throws IOException
    {
        if (str == null || str.length() == 0)
        {
            return str;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        GZIPInputStream gunzip = new GZIPInputStream(in);

        byte[] buffer = new byte[256];
        int n;
        // read returns -1 at end of stream; a 0 count just writes nothing and loops again.
        while ( (n = gunzip.read(buffer)) >= 0)
        {
            out.write(buffer, 0, n);
        }

        return out.toString();
    }
}
