/*
 * Lists stored messages for one domain and opens the selected message's page. initViewAndData
 * reads the "flag" extra, titles the screen, and queries MessageModel for rows whose domainid is
 * "0" (flag 0) or the stored domain id. It reverses the result and hands it to MessageAdapter. The
 * activity is the click listener for both the return button and every list row. Each row carries
 * its position in its tag, so onClick can find the message URL and start WebActivity. Preview
 * images go through Universal Image Loader, fading in only the first time each URI finishes
 * loading.
 */
package com.melriren.mobile.edusch.ui.child.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melriren.bean.MessageItemBean;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.MessageModel;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 和6 Activity
 */
public class Hey6Activity extends SwipeBackActivity implements View.OnClickListener {

    Button btn_return;

    ListView lv_message;

    MessageAdapter messageAdapter;

    /**
     * This is the same list object the adapter displays, so a row position indexes it directly.
     */
    List<MessageItemBean> queryForFieldValues;

    /**
     * 0 selects the fixed domain "0". Any other value selects the domain saved in preferences and
     * is forwarded to WebActivity.
     */
    int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化界面和数据
        initViewAndData();
        // 注册事件
        registerEvent();
    }

    /**
     * @Description: 连接事件和监听器
     */
    private void registerEvent() {
        btn_return.setOnClickListener(this);
    }

    /**
     * @Description: 初始化ui和数据
     */
    private void initViewAndData() {
        setContentView(R.layout.abc_activity_hey6);
        UIUtils.initSystemBarStyle(this);
        // Defaults to 0 when the intent has no "flag" extra.
        flag = getIntent().getIntExtra("flag", 0);
        btn_return = (Button) findViewById(R.id.btn_return);
        ((TextView) findViewById(R.id.tv_activity_title)).setText(flag == 0 ? "示例科技" : "公司通知");
        lv_message = (ListView) findViewById(R.id.lv_message);
        loadMessages();
    }

    /**
     * @Description: 按域查询消息并绑定到列表
     */
    private void loadMessages() {
        Map<String, Object> domainfield = new HashMap<String, Object>();

        // domainid is matched as a string. Flag 0 queries "0".
        if (flag == 0)
            domainfield.put("domainid", String.valueOf(0));
        else {
            // Reads key "domainid" from the "domainid" preferences file. When it is missing, the
            // query becomes "-1".
            int hostid = getSharedPreferences("domainid", 0).getInt("domainid", -1);
            domainfield.put("domainid", String.valueOf(hostid));
        }

        queryForFieldValues = new MessageModel().queryForFieldValues(
                MessageItemBean.class, domainfield);
        // Reversed in place, so the last row the query returns is shown first. onClick indexes
        // this reversed list too.
        Collections.reverse(queryForFieldValues);
        messageAdapter = new MessageAdapter(this, queryForFieldValues);
        lv_message.setAdapter(messageAdapter);
    }

    /**
     * @Description: 对点击事件分发
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                finish();
                break;

            // Rows reach this case because the adapter sets this activity as each row's listener.
            case R.id.ll_message_item:
                // 记录当前元素的点击位置
                int positon = (Integer) v.getTag();
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("flag", flag);
                intent.putExtra("addr", queryForFieldValues.get(positon).getMsgurl());
                startActivity(intent);
                break;
        }
    }

    /**
     * 内部类，负责列表适配
     */
    public static class MessageAdapter extends BaseAdapter {

        // 列表绑定的数据
        List data;

        View.OnClickListener activity;

        LayoutInflater mFlater; // 布局装载器对象

        ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        DisplayImageOptions options;

        /**
         * @param activity 列表项点击监听器，同时须为Activity
         * @param data     列表绑定的消息数据
         */
        public MessageAdapter(View.OnClickListener activity, List data) {
            super();
            this.activity = activity;
            this.data = data;
            this.mFlater = ((Activity) activity).getLayoutInflater();
            // default_web is shown while loading, for an empty URI and on failure. Images are
            // cached in memory and on disk, and EXIF orientation is honoured.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_web)
                    .showImageForEmptyUri(R.drawable.default_web)
                    .showImageOnFail(R.drawable.default_web).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered. Its child views are
            // cached in a ViewHolder stored as the row's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mFlater.inflate(
                        R.layout.message_lv_item, null);
                viewHolder = new ViewHolder();

                // 消息详情控件
                viewHolder.ll_message_item = (LinearLayout) convertView.findViewById(R.id.ll_message_item);
                viewHolder.tv_message_date = (TextView) convertView.findViewById(R.id.tv_message_date);
                viewHolder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
                viewHolder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
                viewHolder.iv_message_bitmap = (ImageView) convertView.findViewById(R.id.iv_message_bitmap);
                viewHolder.tv_message_detail = (TextView) convertView.findViewById(R.id.tv_message_detail);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final MessageItemBean msgBean = (MessageItemBean) data.get(position);

            // 更新消息列表项
            viewHolder.tv_message_date.setText(msgBean.getMsgtime().split(" ")[1]);
            viewHolder.tv_message_title.setText(msgBean.getMsgtitle());
            viewHolder.tv_message_time.setText(msgBean.getMsgtime().split(" ")[0]);
            viewHolder.tv_message_detail.setText(msgBean.getMsgintro());

            // Listener and position tag are reset on every bind, because a recycled row still
            // carries the previous item's position.
            viewHolder.ll_message_item.setOnClickListener(activity);
            viewHolder.ll_message_item.setTag(position);

            // The image URL is the server URL followed by the message's preview path.
            ImageLoader.getInstance().displayImage(CONSTANTS.getServerUrl() + msgBean.getMsgpreview(), viewHolder.iv_message_bitmap, options, animateFirstListener);
            return convertView;
        }


        static class ViewHolder {

            ImageView iv_message_bitmap;
            LinearLayout ll_message_item;
            TextView tv_message_date;
            TextView tv_message_title;
            TextView tv_message_time;
            TextView tv_message_detail;
        }

        /**
         * displayedImages is static and synchronized, so it is shared by all adapters in the
         * process. The 500 ms fade runs only the first time a given URI completes. Later
         * completions for that URI, such as cached reloads while scrolling, show with no
         * animation.
         */
        private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

            static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        displayedImages.add(imageUri);
                    }
                }
            }
        }
    }
}
