/*
 * Holds resize and output settings and hands them, with the joined output path, to
 * BitmapCodec.saveCompressed; setters return this so calls can be chained before compress.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * 图片压缩器：按最大宽高缩小图片，并以指定格式和质量保存到目录中
 */

public class ImageCompressor {
    /**
     * Used as the requested width for power-of-two sampling, so the output stays at or above it
     * when the source is wider: a 4000x3000 source comes out 2000x1500.
     */
    private int                  maxWidth  = 612;
    private int                  maxHeight = 816;
    private Bitmap.CompressFormat format   = Bitmap.CompressFormat.JPEG;
    /**
     * Passed straight to Bitmap.compress, which takes 0 to 100 and ignores it for lossless PNG.
     */
    private int                  quality   = 80;
    private String               directory;

    /** construct you must have a context for the getCacheDir() */
    public ImageCompressor(Context context) {
        this.directory = context.getCacheDir().getPath() + File.separator + "images";
    }

    /**
     * 设置缩小到的图片宽度
     * @param gnWidh 图片宽度
     */
    public ImageCompressor setMaxWidth(int gnWidh) {
        this.maxWidth = gnWidh;
        return this;
    }

    /**
     * 设置缩小到的图片高度
     * @param gnHeight 图片高度
     */
    public ImageCompressor setMaxHeight(int gnHeight) {
        this.maxHeight = gnHeight;
        return this;
    }

    /**
     * 设置图片压缩格式
     * */
    public ImageCompressor setFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    /**
     * 我们可以设置照片的质量，0-100%，越低越模糊，容量越小。
     * @param quality 压缩质量
     */
    public ImageCompressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * 设置缩小后图片存到那个文件夹
     * @param directory 目标文件夹
     */
    public ImageCompressor setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    /**
     * Writes to directory + separator + fileName, replacing any existing file of that name.
     */
    public File compress(File photoFile, String fileName) throws IOException {
        return BitmapCodec.saveCompressed(photoFile, maxWidth, maxHeight, format, quality, directory + File.separator + fileName);
    }


}
