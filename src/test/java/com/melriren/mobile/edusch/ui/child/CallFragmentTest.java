/*
 * Drives the resources tab of the main screen under Robolectric against the test server, calling
 * the page's script bridge object the way the loaded page would. openResources must run first in
 * each test, because it fills the shared fields main, web, api and page that every helper reads.
 * The helpers download, row and state all go through that bridge: they add rows to table_down,
 * start or change downloads, and read progress back from the same selectTable JSON the page polls.
 * freshDevice runs before each test and mounts the card, empties the video folder and drops the
 * cached database helper, so one test's downloads never show up in another.
 */
package com.melriren.mobile.edusch.ui.child;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melriren.AppTestBase;
import com.melriren.EMeetingApplication;
import com.melriren.download.executors.DownLoadManager;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.webviewutil.X5WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallFragmentTest extends AppTestBase {

    private MainActivity main;
    /** The system web view inside the X5 view, where the page runs. */
    private WebView web;
    /**
     * The object the page reaches as mobileapi; calling its methods here is how each test plays
     * the page's script.
     */
    private CallFragment.MyJavaScriptInterface api;
    /**
     * HTML of the page the web view last loaded, fetched again over HTTP from the same address so
     * that regexes can find the script calls it makes.
     */
    private String page;

    @Before
    public void freshDevice() {
        // A mounted SD card without earlier downloads, and a new process: Robolectric keeps the
        // app's statics (the download database helper) from test to test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // listFiles gives null when the folder does not exist yet, hence the empty-array fallback
        // in the loop.
        File[] videos = new File(CONSTANTS.MICRO_VIDEO).listFiles();
        for (File f : videos == null ? new File[0] : videos) {
            f.delete();
        }
        // With the static cleared, the app has to build a new helper over a new database for this
        // test.
        EMeetingApplication.dateBaseHelper = null;
    }

    /** Logs in, waits for the server's menus, opens the resources tab and reads the page it loads. */
    private void openResources() throws Exception {
        main = startMain();
        // The tab needs the resource address that the menus store in the cfg preferences; it
        // counts as ready once it ends with /res/.
        waitUntil("the resource address from the menus", () -> app.getSharedPreferences("cfg", 0)
                .getString("source_visit_url", "").endsWith("/res/"));
        view(main, R.id.id_tab_bottom_call).performClick();
        waitUntil("the web view", () -> main.findViewById(R.id.wv_web_browser) != null);
        // The inner system web view is the one whose shadow records loaded URLs and registered
        // bridge objects.
        web = (WebView) ((X5WebView) main.findViewById(R.id.wv_web_browser)).getView();
        api = (CallFragment.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("mobileapi");
        page = new String(httpGet(shadowOf(web).getLastLoadedUrl()), StandardCharsets.UTF_8);
    }

    /**
     * Returns group 1 of the first match; when nothing matches, the test fails with the regex as
     * its message.
     */
    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    /** What the page's download button does: record the video in table_down, then start it. */
    private File download() {
        // Matches the first download('id','name','title','url') call in the page, each argument
        // running up to its closing quote.
        Matcher m = Pattern.compile("download\\('([^']*)','([^']*)','([^']*)','([^']*)'\\)").matcher(page);
        assertTrue(m.find());
        String id = m.group(1), name = m.group(2), title = m.group(3), url = m.group(4);
        // A row is inserted only when none exists for this id, so a second call for the same video
        // reuses the row rather than adding a duplicate.
        if (!api.execSql("select id from table_down where down_id = '" + id + "'")) {
            assertTrue(api.insertSql("insert into table_down (down_id, down_file_url, down_state, down_file_size,"
                    + " down_file_size_ing, down_name, down_abstract, down_details, down_store_name) values ('" + id
                    + "', '" + url + "', 0, 0, 0, '" + name + "', '" + title + "', '" + title + "', '" + name + "')"));
        }
        // startDownload answers 1 for an id that has a row, and the file is written to the video
        // folder under the page's name.
        assertEquals(1, api.startDownload(id, url));
        return new File(CONSTANTS.MICRO_VIDEO, name);
    }

    /** The row the page's progress poll (selectTable) shows for this task, or null. */
    private JsonObject row(String id) {
        // selectTable returns a JSON array of table_down rows; the first row whose down_id equals
        // id is returned.
        for (JsonElement e : JsonParser.parseString(api.selectTable()).getAsJsonArray()) {
            if (id.equals(e.getAsJsonObject().get("down_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private int state(String id) {
        // Throws NullPointerException when the row is gone, so it is only used while the task's
        // row still exists.
        return row(id).get("down_state").getAsInt();
    }

    @Test
    public void resourcesTabLoadsPageAndLinksShowTitleBar() throws Exception {
        openResources();
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(app.getSharedPreferences("cfg", 0).getString("source_visit_url", null), url);
        assertTrue(page.contains("mobileapi.handleTopBar(0)"));
        View titleBar = view(main, R.id.titleLayout);
        // The page calls handleTopBar(0), so the app's own title bar is hidden while this page
        // shows.
        assertEquals(View.GONE, titleBar.getVisibility());

        // The first link is resolved against the page address, so a relative href such as a.html
        // under .../res/ becomes .../res/a.html.
        String link = new URL(new URL(url), find("<a href=\"([^\"]+)\"", page)).toString();
        // Returning true means the client loads the link itself; doing so also shows the title bar
        // and back button.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals(View.VISIBLE, view(main, R.id.btn_return).getVisibility());
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        api.handleTopBar(0);
        // The visibility is checked only after settle lets the work queued by handleTopBar run.
        settle(50);
        assertEquals(View.GONE, titleBar.getVisibility());
        api.handleTopBar(1);
        settle(50);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
    }

    @Test
    public void downloadShowsProgressPausesAndResumes() throws Exception {
        openResources();
        // Throttles the server so the download is still running when the test pauses it.
        server.setDownloadRate(1024 * 1024);
        File file = download();
        // Sizes in the rows are megabytes, so down_file_size_ing >= 1 means at least a megabyte
        // has arrived; state 1 is downloading.
        waitUntil("a megabyte", () -> state("82") == 1 && row("82").get("down_file_size_ing").getAsInt() >= 1);
        assertEquals(3, row("82").get("down_file_size").getAsInt());

        // Action 1 on a running task pauses it (state 3); the same action is used again below to
        // resume.
        assertEquals(0, api.handelDownload("82", 1));
        assertEquals(3, state("82"));
        settle(300);
        // The length is read after 300 ms and compared after 600 more, showing that no bytes
        // arrive while paused.
        long kept = file.length();
        settle(600);
        assertEquals(kept, file.length());

        server.setDownloadRate(0);
        // Rate 0 is set before resuming, and the task must now run to state 2, the whole file.
        assertEquals(0, api.handelDownload("82", 1));
        waitUntil("the whole file", () -> state("82") == 2);
        // The file must match the served video byte for byte, so the resumed download has to
        // continue from the bytes already kept.
        assertArrayEquals(httpGet(find("download\\('[^']*','[^']*','[^']*','([^']*)'\\)", page)),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cancelRemovesRowAndFileAndUnknownTasksAreRefused() throws Exception {
        openResources();
        // An id with no table_down row is not started (0), and handelDownload answers -1 for an id
        // it has no task for.
        assertEquals(0, api.startDownload("404", "http://127.0.0.1:8888/none"));
        assertEquals(-1, api.handelDownload("404", 1));
        server.setDownloadRate(512 * 1024);
        File file = download();
        waitUntil("bytes on the card", () -> state("82") == 1 && file.length() > 0);
        // Action 2 cancels: the row leaves selectTable and the partial file is deleted.
        assertEquals(0, api.handelDownload("82", 2));
        assertEquals(null, row("82"));
        assertFalse(file.exists());
        // The check is repeated after 500 ms so that a download thread still finishing cannot
        // bring the file back.
        settle(500);
        assertFalse(file.exists());
    }

    @Test
    public void failedDownloadsEndAsErrors() throws Exception {
        openResources();
        String video = find("download\\('[^']*','[^']*','[^']*','([^']*)'\\)", page);
        // a video the server no longer has, and one shorter than the page recorded
        String[][] rows = {{"e1", video + ".old", "0"}, {"e2", video, "3145729"}};
        for (String[] r : rows) {
            assertTrue(api.insertSql("insert into table_down (down_id, down_file_url, down_state, down_file_size,"
                    + " down_file_size_ing, down_name) values ('" + r[0] + "', '" + r[1] + "', 0, " + r[2] + ", 0, '"
                    + r[0] + ".wmv')"));
            assertEquals(1, api.startDownload(r[0], r[1]));
        }
        for (String[] r : rows) {
            // Each task is waited on until the download manager no longer runs it; its row must
            // then show state 5.
            waitUntil(r[0] + " ended", () -> !DownLoadManager.getInstance().isTaskRunning(r[0]));
            assertEquals(r[0], 5, state(r[0]));
        }
        // The download that came up short leaves no partial file on the card.
        assertFalse(new File(CONSTANTS.MICRO_VIDEO, "e2.wmv").exists());
    }

    @Test
    public void pageRunsSqlOnTheDownloadTable() throws Exception {
        openResources();
        // 5242879 bytes is one byte under 5 * 1048576, so selectTable must report 4 megabytes for
        // this row.
        assertTrue(api.insertSql("insert into table_down (down_id, down_name, down_state, down_file_size)"
                + " values ('a1', 'a.mp4', 2, 5242879)"));
        // A failing statement makes insertSql answer false instead of throwing.
        assertFalse(api.insertSql("insert into no_such_table values (1)"));
        // execSql is true only when the query finds a row.
        assertTrue(api.execSql("select id from table_down where down_id = 'a1'"));
        assertFalse(api.execSql("select id from table_down where down_id = 'zz'"));
        // execBatch answers 1 for a batch whose statements all ran, and 0 when it is refused.
        assertEquals(1, api.execBatch(new String[] {
                "update table_down set down_name = 'b.mp4' where down_id = 'a1'",
                "insert into table_down (down_id, down_state) values ('a2', 1)"}));
        assertEquals("b.mp4", row("a1").get("down_name").getAsString());
        assertEquals(4, row("a1").get("down_file_size").getAsInt()); // megabytes, rounded down
        assertEquals(3, state("a2")); // "downloading" with no task running shows as paused
        assertTrue(api.execSql("select id from table_down where down_id = 'a2' and down_state = 3"));

        // A page of another site, reached by a link, runs no SQL on the app's database.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8888/res/");
        // After navigating to that page, every SQL call through the bridge is refused: insert and
        // query answer false and the batch answers 0.
        assertFalse(api.insertSql("insert into table_down (down_id, down_state) values ('a3', 1)"));
        assertFalse(api.execSql("select id from table_down where down_id = 'a1'"));
        assertEquals(0, api.execBatch(new String[] {"update table_down set down_name = 'c.mp4'"}));
        // Nothing the refused calls tried took effect: a1 keeps its name and a3 was never added.
        assertEquals("b.mp4", row("a1").get("down_name").getAsString());
        assertEquals(null, row("a3"));
    }

    /** The system's media store: the camera intent's file is scanned and handed on by its address. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Paths handed to call, in order; the field is static so the test can read it, and the
         * test that uses it clears it first.
         */
        static final List<String> scanned = new ArrayList<String>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Each call is answered with a content URI numbered by how many paths have been seen
            // so far, so the first scan gives .../video/media/1.
            scanned.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/" + scanned.size()));
            return out;
        }

        /**
         * The other provider methods do nothing; only call is used here.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void recordedVideoIsOfferedForUpload() throws Exception {
        MediaProvider.scanned.clear();
        // Registers the provider under the media store authority, so the app's calls to the media
        // store reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        openResources();
        String uploadPage = find("opencamera\\('([^']*)'\\)", page);
        // opencamera answers 0 and starts video capture for a result.
        assertEquals(0, api.opencamera(uploadPage));
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // The first scanned path is the camera's output file: VID_ followed by date and time,
        // under kemi/upload/video.
        File file = new File(MediaProvider.scanned.get(0));
        assertTrue(file.getPath(), file.getPath().matches(".*/kemi/upload/video/VID_\\d{8}_\\d{6}\\.mp4"));
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // 1024 zero bytes are written as the recorded video before the camera's result arrives.
        try (FileOutputStream video = new FileOutputStream(file)) {
            video.write(new byte[1024]);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(out));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您要上传到我的微课空间吗?", shadowOf(prompt).getMessage().toString());
        // Confirming the prompt loads the upload page that was named in the page's opencamera
        // call.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertEquals(uploadPage, shadowOf(web).getLastLoadedUrl());

        // The upload page's file field opens the picker; a cancelled pick answers the page too.
        List<Uri> picked = new ArrayList<Uri>();
        // The first round cancels with no data and the second returns the URI; the callback must
        // get null and then the URI, so the page hears back both times.
        for (Intent result : new Intent[] {null, new Intent().setData(out)}) {
            ((X5WebView) main.findViewById(R.id.wv_web_browser)).getWebChromeClient()
                    .openFileChooser(picked::add, "video/*", "");
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                    result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        assertEquals(Arrays.asList(null, out), picked);

        // With no card mounted the camera still opens, and keeps the video where it stores them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(0, api.opencamera(uploadPage));
        camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        assertFalse(camera.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
    }
}
