/*
 * Tests the statistics path. StatisticalUtil.onEvent writes to the local file logger. forceUpload
 * sends the file's actions to the AccountServer's track endpoint on BackgroundThread. The file is
 * deleted only when the server accepts them. setUp empties the logger so each test counts only its
 * own actions. drainBackground waits for the background looper, so the assertions run after the
 * upload or commit has run.
 */
package com.melsavio.statisticsconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsavio.ad86.App;
import com.melsavio.ad86.AppTestSupport;
import com.melsavio.ad86.stat.StatisticalUtil;
import com.melsavio.stub.AccountServer;
import com.melsavio.updateconfig.BackgroundThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {
    private AccountServer mServer;
    private IStatsLogger mLogger;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
        mLogger = StatisticsManager.getStatsLogger(App.mApp, StatisticsManager.LOGGER_PREF_USE_LOCAL_FILE_LOGGER_EXPLICITELY);
        mLogger.deleteAll();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Waits until the background looper has run what was posted before. */
    private static void drainBackground() throws InterruptedException {
        // A Looper runs messages posted without a delay in order, so the latch opens only after
        // earlier posted work. A test that takes more than 20 seconds fails.
        CountDownLatch latch = new CountDownLatch(1);
        BackgroundThread.getHandler().post(latch::countDown);
        assertTrue(latch.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void eventReachesTrackAndFileIsDeleted() throws Exception {
        StatisticalUtil.onEvent("app_launch", "MainActivity");
        assertFalse(mLogger.readAll().isEmpty());

        StatisticsManager.getInstance(App.mApp).forceUpload();
        drainBackground();

        assertEquals(1, mServer.trackActions().size());
        assertEquals("app_launch", mServer.trackActions().get(0).getString("action"));
        assertEquals("MainActivity", mServer.trackActions().get(0).getString("name"));
        assertTrue(mLogger.readAll().isEmpty());
    }

    @Test
    public void refusedOrFailedUploadKeepsFile() throws Exception {
        StatisticalUtil.onEvent("click_sub");
        mServer.setTrackAccepted(false);
        StatisticsManager.getInstance(App.mApp).forceUpload();
        drainBackground();
        // A refused upload still reaches the server, which records the action, yet the file is
        // kept.
        assertEquals(1, mServer.trackActions().size());
        assertFalse(mLogger.readAll().isEmpty());

        // With the server down the upload fails outright, and the file must still survive.
        mServer.stop();
        StatisticsManager.getInstance(App.mApp).forceUpload();
        drainBackground();
        assertFalse(mLogger.readAll().isEmpty());
        mServer.start();
    }

    @Test
    public void loggerCommitsAtOneHundredItems() throws Exception {
        // 99 actions stay unwritten, so readAll is still empty.
        for (int i = 0; i < 99; i++) {
            mLogger.logAction("tick", String.valueOf(i));
        }
        drainBackground();
        assertTrue(mLogger.readAll().isEmpty());

        mLogger.logAction("tick", "99");
        drainBackground();
        // The hundredth action makes the logger commit. Entries are separated by "},", so 100
        // entries split into 100 pieces.
        assertEquals(100, mLogger.readAll().split("\\},").length);
    }
}
