/*
 * Installs its chrome client in the only constructor, the layout-inflation one, and needs a
 * context that is an Activity. Both file-request paths end in openFileChooser. Each new request
 * replaces the stored callback, so only the latest request can be answered.
 */
package com.melriren.util.webviewutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.content.Context;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Web view of the resource page. When the page asks for a file, it keeps the page's callback
 * (see {@link #getUploadFile()}) and opens the system picker on the host activity with request
 * code 0; the activity hands the picked file to that callback.
 */
public class X5WebView extends WebView {

    /** Request code of the file picker. */
    public static final int FILE_CHOOSER_REQUEST = 0;

    private ValueCallback<Uri> uploadFile;

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                uploadFile = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // An empty accept type opens the picker for every type; otherwise the page's MIME
                // type filters it.
                intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
                ((Activity) getContext()).startActivityForResult(
                        Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                // Newer web views ask here; the single picked file is passed on as an array.
                String[] types = params.getAcceptTypes();
                // Only the first accept type is passed on, and with none the empty string falls
                // back to every type; a cancelled pick reaches the page as null rather than as an
                // empty array.
                openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri uri) {
                        callback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                    }
                }, types != null && types.length > 0 ? types[0] : "", "");
                // True tells the web view the request is handled, so the page waits for the
                // callback.
                return true;
            }
        });
    }

    /** The callback of the page's last file request, or null if it has made none. */
    public ValueCallback<Uri> getUploadFile() {
        return uploadFile;
    }
}
