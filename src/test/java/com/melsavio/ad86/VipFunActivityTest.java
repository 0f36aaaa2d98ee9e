/*
 * Robolectric tests that open VipFunActivity with a layout id and drive two of its screens. The
 * first test holds AsyncTask work on a paused executor, so it can check that the loaded app list
 * reaches the adapter only after the main looper runs. It then checks three points about the
 * checkboxes and the master switch. Ticks are saved to preferences at once. They reach the
 * CZ_OVERLORD_PACKAGES system setting only after a delay. The switch decides whether that setting
 * holds the saved choice or an empty string. The second test checks that picking a row of the
 * device list saves that model.
 */
package com.melsavio.ad86;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;

import com.melsavio.ad86.event.FakeDeviceBean;
import com.melsavio.ad86.fragment.FakeFragment;
import com.melsavio.ad86.fragment.OverlordFragment;
import com.melsavio.ad86.util.PreferencesUtils;
import com.melsavio.ad86.util.VipExtraUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class VipFunActivityTest {

    /**
     * setup() runs the activity through create, start and resume. The layout resource id travels
     * in the "id" extra, which picks the screen under test.
     */
    private static VipFunActivity open(int layout) {
        Intent intent = new Intent(App.mApp, VipFunActivity.class).putExtra("id", layout);
        return Robolectric.buildActivity(VipFunActivity.class, intent).setup().get();
    }

    /**
     * Settings.System.getString gives null while the key has never been written, so callers
     * compare against a value read earlier rather than a fixed one.
     */
    private static String overlordPackages() {
        return Settings.System.getString(App.mApp.getContentResolver(), VipExtraUtil.CZ_OVERLORD_PACKAGES);
    }

    @Test
    public void fullScreenAppsPersistAndApplyAfterDebounce() throws Exception {
        // Overriding the executor keeps the background load queued until runAll, which exposes the
        // state between the load and its delivery on the main thread.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        VipFunActivity activity = open(R.layout.frag_overlord);
        ListView list = activity.findViewById(R.id.yun_rv);
        // the app list loads in the background; the adapter's list changes only on the main
        // thread, then the list lays out its rows
        background.runAll();
        assertEquals(0, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(list.getChildCount() > 0);
        CheckBox cb = list.getChildAt(0).findViewById(R.id.item_cb);
        String pkg = App.mApp.getPackageName();

        // Captured first because the setting's starting value is whatever earlier steps left.
        String before = overlordPackages();
        cb.performClick();
        cb.performClick();
        cb.performClick();
        assertTrue(PreferencesUtils.getStringSet(activity, OverlordFragment.KEY_CHECKED_PKG).contains(pkg));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 200 ms after the last click the setting is unchanged, and by 300 ms it holds the
        // package, so the write waits out a delay rather than following each click.
        assertEquals(before, overlordPackages());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(pkg, overlordPackages());

        // the master switch off sends an empty list and keeps the saved choice
        ((Switch) activity.findViewById(R.id.yun_switch)).setChecked(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("", overlordPackages());
        assertFalse(PreferencesUtils.getBoolean(activity, "sp_overlord_switch", true));
        assertTrue(PreferencesUtils.getStringSet(activity, OverlordFragment.KEY_CHECKED_PKG).contains(pkg));
        // Asking for a fresh row, with null as the recycled view, shows that rows built while the
        // switch is off get a disabled checkbox.
        assertFalse(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.item_cb)).isEnabled());

        ((Switch) activity.findViewById(R.id.yun_switch)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(pkg, overlordPackages());
    }

    @Test
    public void fakeDeviceIsSaved() {
        VipFunActivity activity = open(R.layout.frag_fake_device);
        ListView list = activity.findViewById(R.id.fake_lv);
        // Position 1 and id 1 select the second row, matched below against index 1 of
        // fake_device_models.
        list.performItemClick(list, 1, 1);
        FakeDeviceBean bean = (FakeDeviceBean) PreferencesUtils.getObject(activity, FakeFragment.SP_FAKE_DEVICE_INFO);
        assertEquals(activity.getResources().getStringArray(R.array.fake_device_models)[1], bean.model);
    }
}
