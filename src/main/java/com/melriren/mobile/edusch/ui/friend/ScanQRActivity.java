/*
 * Reuses the inherited QR capture screen, gives it a transparent title bar with its own title, and
 * returns the decoded text to the caller as the activity result.
 */
package com.melriren.mobile.edusch.ui.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.melriren.luo.projection.camera.CaptureQRActivity;
import com.melriren.mobile.edusch.R;

public class ScanQRActivity extends CaptureQRActivity implements View.OnClickListener {

    @Override
   // 处理扫描结果，将文本返回给调用方
    public void handleDecode(final Result result, Bitmap barcode, float scaleFactor) {
        // A decode without a bitmap is ignored, and the scanner stays open.
        if (barcode != null) {
            beepManager.playBeepSoundAndVibrate();
            Log.d("MYSCAN", "文本消息为:"+result.getText());
            // The Intent(String) constructor stores the text as the intent's action, so the caller
            // must read it with getAction(), not from an extra.
            Intent intent = new Intent(result.getText());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This class never sets a layout, so the views looked up below must come from what the
        // parent's onCreate set up.
        super.onCreate(savedInstanceState);
        LinearLayout ll_title = (LinearLayout)findViewById(R.id.ll_activity_title);
        ll_title.setBackgroundColor(Color.TRANSPARENT);


        Button btn_return = (Button)findViewById(R.id.btn_return);
        btn_return.setOnClickListener(this);

        TextView tv_title = (TextView)findViewById(R.id.tv_activity_title);
        tv_title.setText("扫描二维码");



    }

    @Override
    public void onClick(View v) {
        // Leaving through this button finishes without setResult, so the caller sees
        // RESULT_CANCELED.
        switch (v.getId()){
            case R.id.btn_return:
                finish();
                break;
        }
    }
}
