/*
 * Writes drawing images and their thumbnails as PNG files under CONSTANTS.FILE_DIRECTORY, and
 * loads images back at reduced size. updateDrawPicture and updateThumbnail build a file path from
 * a timestamp plus suffix constants. They write through outFile and return that path, or null if
 * the write failed; the thumbnail is scaled down by width first. scalePictureFromFile decodes
 * twice to subsample large files, and bitmap2byte encodes a bitmap to JPEG in memory.
 */
package com.melriren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.melriren.util.log.BaseLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片相关工具类
 */
public class BitmapUtils {


    /**
     * 文件夹不存在时创建。
     */
    public static void createDir() {
        // mkdirs also creates missing parent folders; its result is not checked.
        File dir = new File(CONSTANTS.FILE_DIRECTORY);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 删除文件
     *
     * @param filePath
     */
    public static void delFile(String filePath) {
        File file = new File(filePath);
        // The boolean from delete is ignored, so a missing file passes without error.
        file.delete();
    }

    /**
     * 更新绘图记录
     *
     * @param bitMap
     * @param time
     * @return 图片路径，写入失败时为 null
     */
    public static String updateDrawPicture(Bitmap bitMap, long time) {
        // updateThumbnail does not call createDir, so it relies on the folder already existing
        // from this or an earlier call.
        createDir();
        BaseLog.print(bitMap.getWidth() + "=====" + bitMap.getHeight());
        // The same time value always yields the same path, so saving again overwrites the earlier
        // file.
        String imagePath = CONSTANTS.FILE_DIRECTORY + time + CONSTANTS.FILE_MID_SUFFIX_BIG + CONSTANTS.FILE_SUFFIX;
        return outFile(bitMap, imagePath) ? imagePath : null;
    }

    /**
     * 更新白板缩略图
     *
     * @param bitMap
     * @param time
     * @return 图片路径，写入失败时为 null
     */
    public static String updateThumbnail(Bitmap bitMap, long time) {
        String imagePath;
        Bitmap thbmapBitmap = null;
        Matrix matrix = new Matrix();
        float sc = CONSTANTS.THUMBNAIL_WIDTH_H; // 缩略图的宽度
        float nhv = 0f;
        int bmpWidth = bitMap.getWidth();
        int bmpHeight = bitMap.getHeight();
        // Portrait images scale to THUMBNAIL_WIDTH_V and others to THUMBNAIL_WIDTH_H. One factor
        // on both axes keeps the aspect ratio: a 270 target on a 1080x720 image gives 0.25, so
        // 270x180.
        if (bmpHeight > bmpWidth) {
            nhv = CONSTANTS.THUMBNAIL_WIDTH_V / bmpWidth; // 竖图按宽170缩放
        } else {
            nhv = sc / bmpWidth; // 总的来说是按照宽270的比例来的
        }
        matrix.postScale(nhv, nhv);
        thbmapBitmap = Bitmap.createBitmap(bitMap, 0, 0, bmpWidth, bmpHeight, matrix, true);
        imagePath = CONSTANTS.FILE_DIRECTORY + time + CONSTANTS.FILE_MID_SUFFIX_SMALL + CONSTANTS.FILE_SUFFIX;
        return outFile(thbmapBitmap, imagePath) ? imagePath : null;
    }


    /**
     * 图片缩放
     *
     * @param bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // With both factors at 1.0, the result has the same width and height as the input.
        float scale_width = 1.0f;
        float scale_height = 1.0f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale_width, scale_height);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        BaseLog.print("scaleBitmap newBitmap info:" + newBitmap.getWidth() + ":" + newBitmap.getHeight());
        return newBitmap;
    }

    /**
     * 输出文件
     *
     * @param bmBitmap
     * @param filePath
     * @return 是否写入成功
     */
    private static boolean outFile(Bitmap bmBitmap, String filePath) {
        OutputStream fOut = null;
        try {
            File file = new File(filePath);
            fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored. A false from compress skips to
            // the final return false.
            if (bmBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                fOut.flush();
                fOut.close();
                return true;
            }
        } catch (IOException e) {
            BaseLog.print("Gogo tell you:outFile is fial.");
        } finally {
            // Runs on every path, so the stream is closed even after an exception; close errors
            // are only logged.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    BaseLog.print("Gogo tell you:outFile is fial.");
                }
            }
        }
        return false;
    }


    public static byte[] bitmap2byte(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG encoding drops any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }


    /**
     * 从SDCard读取某张图片
     *
     * @param pathName 文件路径
     * @param width    期望的宽度
     * @param height   期望的高度
     * @return Bitmap
     */
    public static Bitmap scalePictureFromFile(String pathName, int width, int height) {
        //第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // In this pass decodeFile returns no bitmap and only fills outWidth and outHeight.
        BitmapFactory.decodeFile(pathName, options);
        //计算缩放比例
        int originalHeight = options.outHeight;
        int originalWidth = options.outWidth;
        int scale = 1;
        if (height > 0 && width > 0) {
            // Integer division, and min keeps both sides at least the requested size. Example:
            // 4000x3000 asked at 1000x1000 gives min(3, 4) = 3. BitmapFactory rounds inSampleSize
            // down to a power of two, and values of 1 or less, such as 0 for a small image, mean
            // full size.
            scale = Math.min(originalHeight / height, originalWidth / width);
        }
        //第二次解析将inJustDecodeBounds设置为false，按缩放比例加载图片。
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        // Returns null if the file is missing or cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        return bitmap;
    }


}
