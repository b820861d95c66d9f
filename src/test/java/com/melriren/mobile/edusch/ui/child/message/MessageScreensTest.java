package com.melriren.mobile.edusch.ui.child.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SplashActivity;

import org.junit.Test;

/** The message screens, reached from the messages tab of the main screen. */
public class MessageScreensTest extends AppTestBase {

    /** Logs the saved account in and opens the messages tab. */
    private MainActivity openMessagesTab() {
        saveAccount(USER, PASSWORD);
        launch(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        waitUntil("log-in", () -> server.isOnline(server.userId(USER)));
        view(main, R.id.id_tab_bottom_recent).performClick();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) view(activity, id)).getText().toString();
    }

    /** The list rows, laid out as the screen shows them. */
    private static View row(Activity activity, int position) {
        ListView list = view(activity, R.id.lv_message);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }

    @Test
    public void newsAndCompanyNoticesNewestFirstOpenTheirPage() {
        MainActivity main = openMessagesTab();
        server.publishNews(0, "第一条新闻", "内容一");
        long second = server.publishNews(0, "第二条新闻", "内容二");
        server.publishNews(1, "公司放假通知", "周五放假");
        waitUntil("the news on the tab", () -> text(main, R.id.tv_message_hey6_detail).equals("第二条新闻")
                && text(main, R.id.tv_message_company_detail).equals("公司放假通知"));

        view(main, R.id.ll_message_hey6).performClick();
        Hey6Activity news = next(Hey6Activity.class);
        assertEquals("示例科技", text(news, R.id.tv_activity_title));
        assertEquals(2, ((ListView) view(news, R.id.lv_message)).getCount());
        String first = screenText(row(news, 0));
        assertTrue(first, first.contains("第二条新闻") && first.contains("内容二"));
        assertTrue(screenText(row(news, 1)).contains("第一条新闻"));

        row(news, 0).findViewById(R.id.ll_message_item).performClick();
        WebActivity page = next(WebActivity.class);
        assertEquals("蓝鲸教育", text(page, R.id.tv_activity_title));
        assertEquals("http://127.0.0.1:8888/binzu/msg/" + second + ".html",
                shadowOf((WebView) view(page, R.id.wv_web_browser)).getLastLoadedUrl());

        view(main, R.id.ll_message_company).performClick();
        Hey6Activity notices = next(Hey6Activity.class);
        assertEquals("公司通知", text(notices, R.id.tv_activity_title));
        assertEquals(1, ((ListView) view(notices, R.id.lv_message)).getCount());
        assertTrue(screenText(row(notices, 0)).contains("公司放假通知"));
    }
}
