/*
 * The activity sets no layout: onCreate only launches the picker, and onActivityResult does the
 * rest. It decodes, crops and writes the JPEG, then uploads it with xUtils HttpUtils behind a
 * non-cancelable CustomProgress. The activity finishes on cancel, on a save error, and after the
 * upload answers either way, so each launch handles one photo.
 */
package com.melriren.mobile.edusch.picture.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.CustomProgress;
import com.melriren.util.CONSTANTS;
import com.melriren.util.log.BaseLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Changes the own avatar: the user picks a photo with the system picker, its centre square is
 * saved as CONSTANTS.PICTURE_PATH + ulUserID + ".jpeg" (the file the profile screens show) and
 * uploaded to uploadHeadPic.jspx as the multipart part "file" with the query "userid".
 */
public class ImageLoaderActivity extends Activity {

    private static final int REQUEST_PICK = 1;
    /** Side of the saved avatar, in pixels. */
    private static final int HEAD_SIZE = 200;

    private CustomProgress progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start; after re-creation the picker is already open and its result
        // still arrives in onActivityResult, so launching again would open a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code just closes the screen and leaves the saved
        // avatar as it was.
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK) {
            finish();
            return;
        }
        File file = new File(CONSTANTS.PICTURE_PATH + EMeetingApplication.getUlUserID() + ".jpeg");
        try {
            Bitmap head = squareHead(data.getData());
            // If the directory cannot be made, the FileOutputStream constructor throws
            // FileNotFoundException, an IOException, and the catch below handles it.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Writes quality 80 of 100; any earlier avatar is overwritten because
                // FileOutputStream truncates the file.
                head.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            BaseLog.print("ImageLoaderActivity save failed: " + e);
            Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        upload(file);
    }

    /**
     * Decodes the picked image at no less than HEAD_SIZE, then cuts its centre square and scales
     * it to HEAD_SIZE x HEAD_SIZE.
     */
    private Bitmap squareHead(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        decode(uri, options);
        int side = Math.min(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the shorter side, halved once more, would still reach
        // HEAD_SIZE. For a 1000 x 1500 photo: 1000/2 = 500 gives 2, 1000/4 = 250 gives 4, and
        // 1000/8 = 125 stops, so the photo decodes at 250 x 375.
        while (side / (options.inSampleSize * 2) >= HEAD_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(uri, options);
        // decodeStream returns null for data it cannot decode; the IOException sends that case to
        // the caller's save-failed path.
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        // The side is recomputed from the decoded bitmap because sampling changed the size. For
        // 250 x 375 the square is 250 at offset (0, 62), which is then scaled to 200.
        side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        // Each decode opens a fresh stream, because the bounds pass has already consumed the first
        // one.
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private void upload(File file) {
        progress = CustomProgress.show(this, null, false, null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userid", String.valueOf(EMeetingApplication.getUlUserID()));
        params.addBodyParameter("file", file);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, CONSTANTS.uploadImageHead(), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response body is not inspected, so any HTTP success counts as done.
                        progress.dismiss();
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The avatar is already saved locally, so only the server copy is stale.
                        progress.dismiss();
                        Toast.makeText(ImageLoaderActivity.this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }
}
