/*
 * Reads the text from the launching Intent, shows it as a caption, and draws it as a square QR
 * code two thirds as wide as the screen. encode turns ZXing's bit matrix into an ARGB bitmap one
 * pixel per cell. An encoding failure is only logged, which leaves the image view empty.
 */
package com.melriren.mobile.edusch.ui.child.me;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.UIUtils;
import com.melriren.util.log.BaseLog;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码名片: shows the text of the extra "QRDispalyActivity.QRSITNG" (a user's phone / user
 * name) as a QR code, which SearchFriendActivity's scanner reads back as the search keyword.
 */
public class QRDisplayActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Callers must put the text under exactly this key, spelled as it stands.
     */
    private static final String QRSITNG = "QRDispalyActivity.QRSITNG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_activity_qrdispaly);
        UIUtils.initSystemBarStyle(this);
        ((Button) findViewById(R.id.btn_return)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_activity_title)).setText(R.string.abc_qr_card);

        String text = getIntent().getStringExtra(QRSITNG);
        ((TextView) findViewById(R.id.tv_name)).setText(text);
        // Two thirds of the screen width, so the code fits in portrait.
        int size = UIUtils.getScreenWidth(this) * 2 / 3;
        try {
            ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(encode(text, size));
        } catch (WriterException e) {
            // On failure the caption still shows the text, but no code is drawn.
            BaseLog.print("QRDisplayActivity encode failed: " + e);
        }
    }

    /**
     * Encodes text (UTF-8, so Chinese names work) as a black-on-white QR code of size x size pixels.
     */
    private static Bitmap encode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of 1 module keeps a thin white quiet zone around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text,
                BarcodeFormat.QR_CODE, size, size, hints);
        // The bitmap takes its size from the matrix rather than from size, so its pixels match the
        // matrix cell for cell.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: with width 300, cell (2, 1) goes to index 1 * 300
                // + 2 = 302.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_return) {
            finish();
        }
    }
}
