/*
 * Turns an image file into a reduced, upright bitmap and writes it compressed to a path.
 * saveCompressed prepares the target directory and stream, then asks decodeScaled for pixels.
 * decodeScaled measures the source, has calculateSampleSize pick a power-of-two reduction, decodes
 * at that reduction and rotates by the EXIF orientation. Nothing is kept between calls.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class BitmapCodec {

    /**
     * 缩小并旋转图片后压缩保存到指定路径
     * @param srcFile 源图片文件
     * @param expWidth 目标图片宽度
     * @param expHeight 目标图片高度
     * @param compressFormat 图片压缩的方式
     * @param quality 图片压缩的质量(0-100)
     * @param mRelPath 压缩后生成的文件路径（目录＋文件名）
     * @return 压缩后生成的文件
     */
    static File saveCompressed(File srcFile, int expWidth, int expHeight, Bitmap.CompressFormat compressFormat,
            int quality, String mRelPath) throws IOException {
        FileOutputStream out = null;
        File file = new File(mRelPath);
        File       fileParent = file.getParentFile();
        // Parent directories must exist before FileOutputStream opens, or the open fails.
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        try {
            out = new FileOutputStream(mRelPath);
            decodeScaled(srcFile, expWidth, expHeight).compress(compressFormat, quality, out);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
        return new File(mRelPath);
    }

    /**
     * 按采样率解码图片，并根据EXIF方向信息旋转后返回位图
     *
     * @param photoFile 源图片文件
     * @param width     目标宽度
     * @param height    目标高度
     * @return 旋转方向被调整后的位图
     */
    static Bitmap decodeScaled(File photoFile, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this mode decodeFile only fills outWidth and outHeight, so the source is measured
        // without allocating its pixels.
        options.inJustDecodeBounds = true;
        // 把图片的信息放入option 里去
        BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
        // 得到图片的缩放比率并赋值到options.inSampleSize 里头
        options.inSampleSize = calculateSampleSize(options, width, height);
        // Cleared again so the second decodeFile returns pixels; left set, it would return null
        // and hit the IOException below.
        options.inJustDecodeBounds = false;
        // 参照对应的图片file， 根据经过缩放比率压缩后的图片options来decode 一张压缩后的图片
        Bitmap bmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
        if (bmp == null) {
            throw new IOException("Cannot decode image: " + photoFile.getAbsolutePath());
        }
        // 根据照片的路径获取一个ExifInterface对象
        ExifInterface exifInterface = new ExifInterface(photoFile.getAbsolutePath());
        // 获取图片旋转方向的信息，取不到的话设置Undefined
        int          rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        int          rotationInDegrees;
        Matrix matrix = new Matrix();
        // Only the three plain rotations are applied; mirrored, transposed, normal or undefined
        // orientations keep an identity matrix. With ROTATE_90 a 2000x1500 decode becomes
        // 1500x2000.
        if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationInDegrees = 90;
            matrix.postRotate(rotationInDegrees);
        } else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationInDegrees = 180;
            matrix.postRotate(rotationInDegrees);
        } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationInDegrees = 270;
            matrix.postRotate(rotationInDegrees);
        }
        // 调用Bitmap.createBitmap生成一张旋转方向被调整后的图片Bitmap
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        return bmp;
    }

    /*
     * 计算2的幂次采样率：在宽高都不小于请求尺寸的前提下取最大值
     * */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int   height      = options.outHeight;
        final int   width       = options.outWidth;
        int         inSimpleSize = 1;
        // Example with a 4000x3000 source and a 612x816 request: the halves are 2000 and 1500. At
        // 1 both pass, so the rate doubles to 2; at 2, 750 < 816 stops it, and the decode is
        // 2000x1500. Sizes are compared before EXIF rotation.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth  = width / 2;
            // 只要一半尺寸按当前采样率仍不小于请求尺寸，就把采样率翻倍
            while ((halfHeight / inSimpleSize) >= reqHeight && (halfWidth / inSimpleSize) >= reqWidth) {
                inSimpleSize *= 2;
            }
        }
        return inSimpleSize;
    }


}
