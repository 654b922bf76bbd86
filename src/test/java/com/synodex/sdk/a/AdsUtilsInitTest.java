/*
 * Checks what AdsUtils.init does with the app's meta-data and with its log sender, against a local
 * HTTP log server. Before each test a LogServer on a free port puts each posted body into
 * received, and HttpUtils.LOG_SERVER_URL is pointed at it. After each test the base reset runs,
 * the server stops and the URL is put back. The tests cover three cases: ids replaced by meta-data
 * with the init event reaching the server, debug keeping the test ids and sending nothing, and a
 * flag file turning on a dated log file.
 */
package com.synodex.sdk.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.synodex.sdk.a.utils.HttpUtils;
import com.synodex.sdk.a.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import logserver.LogServer;

public class AdsUtilsInitTest extends AdsTestBase {
    /**
     * The server's handler thread adds to this list while the test thread reads it, so it needs a
     * thread-safe list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * This is read when the test object is built, before startLogServer overwrites the static URL,
     * so reset can restore it.
     */
    private final String defaultUrl = HttpUtils.LOG_SERVER_URL;
    private HttpServer server;

    @Before
    public void startLogServer() throws Exception {
        // Port 0 lets the system choose a free port, and the real port is then read back from the
        // server's address.
        server = LogServer.start(0, received::add);
        HttpUtils.LOG_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/adlog";
    }

    @After
    @Override
    public void reset() throws IllegalAccessException {
        super.reset();
        server.stop(0);
        // The URL is static, so without this a later test would post to a server that has stopped.
        HttpUtils.LOG_SERVER_URL = defaultUrl;
    }

    @Test
    public void gameMetaDataReplacesIdsAndTheInitEventReachesTheLogServer() throws Exception {
        // With debug off, the real ids are used and the init event is sent. The empty Audience
        // Network id leaves BANNER_ID at "YOUR_PLACEMENT_ID", as asserted below.
        metaData("fy_ad_debug", 0);
        metaData("fy_admob_banner_id", "ca-app-pub-1/2");
        // This is an int entry, but it is asserted as the string "1234567".
        metaData("fy_unity_game_id", 1234567);
        metaData("fy_fb_banner_id", "");
        AdsUtils.getInstance().init(activity, game);
        waitFor("the init event", 5000, () -> !received.isEmpty());

        JSONObject message = new JSONObject(received.get(0));
        assertEquals(1, message.getJSONObject("adlog").getInt("init"));
        assertEquals("com.synodex.sdk.a", message.getJSONObject("deviceInfo").getString("package"));
        assertEquals("ca-app-pub-1/2", AdsUtils.ADMOB_BANNER_ID);
        assertEquals("1234567", AdsUtils.unityGameID);
        assertEquals("YOUR_PLACEMENT_ID", AdsUtils.BANNER_ID);
    }

    @Test
    public void debugKeepsTheTestIdsAndSendsNothing() throws Exception {
        metaData("fy_admob_banner_id", "ca-app-pub-1/2");
        AdsUtils.getInstance().init(activity, game);
        // An empty jobQueue shows the sender has taken the event, and the 300 ms sleep gives a
        // send time to arrive before the test asserts that none did.
        waitFor("the sender to take the init event", 5000, AdsUtils.jobQueue::isEmpty);
        Thread.sleep(300);
        assertTrue(received.isEmpty());
        assertTrue(AdsUtils.TEST_MODE);
        assertEquals("ca-app-pub-3940256099942544/6300978111", AdsUtils.ADMOB_BANNER_ID);
    }

    @Test
    public void debugFlagFileTurnsOnTheDatedLogFile() throws Exception {
        // createNewFile returns false for a file that already exists, so a leftover flag file
        // fails the test here.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "debug").createNewFile());
        AdsUtils.getInstance().init(activity, game);
        File log = new File(Environment.getExternalStorageDirectory(),
                activity.getPackageName() + "/" + Utils.getDateTimeStr("yyyyMMdd") + ".log");
        // The log is written in the background, so the test waits up to 10 s for it to be
        // non-empty.
        waitFor("the log file", 10000, () -> log.length() > 0);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("loadedTimeout"));
    }
}
