/*
 * Checks how the main screen treats members and non-members. launch opens MainActivity with or
 * without the show-main extra and waits for the billing connection that the screen's checks rely
 * on. A user with no saved membership is redirected to the promotion screen with member controls
 * dimmed. A saved member stays, sees the expiry text and the stored fake-device model, and can use
 * the frame switch and full-screen entry. When billing is already connected before launch,
 * show-main keeps even a non-member on the screen.
 */
package com.melsavio.ad86;

import static com.melsavio.ad86.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import com.melsavio.ad86.event.FakeDeviceBean;
import com.melsavio.ad86.event.UserInfoBean;
import com.melsavio.ad86.fragment.FakeFragment;
import com.melsavio.ad86.util.GoogleBillingUtils;
import com.melsavio.ad86.util.LoginUtil;
import com.melsavio.ad86.util.PreferencesUtils;
import com.melsavio.stub.AccountServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AccountServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.reset(mServer);
    }

    private static ActivityController<MainActivity> launch(boolean showMain) throws InterruptedException {
        Intent intent = new Intent(App.mApp, MainActivity.class).putExtra(MainActivity.EXTRA_SHOW_MAIN, showMain);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Every test waits for the billing connection here, so assertions run after the screen has
        // had its billing answer.
        waitFor(() -> GoogleBillingUtils.get().isServiceConnected());
        return controller;
    }

    @Test
    public void newUserIsSentToPromote() throws Exception {
        MainActivity activity = launch(false).get();
        waitFor(activity::isFinishing);
        assertEquals(PromoteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With no saved user, the fake-device row is disabled and the member feature group is
        // drawn at 0.6 alpha.
        assertFalse(activity.findViewById(R.id.tv_fake_content).isEnabled());
        assertEquals(0.6f, activity.findViewById(R.id.vip_fun_group).getAlpha(), 0.01f);
    }

    @Test
    public void memberStaysSeesExpiryAndUsesFeatures() throws Exception {
        UserInfoBean user = new UserInfoBean();
        user.mobile = "13800000005";
        // 5 * 86400000 ms is five days. The expiry is formatted in the default time zone with the
        // same pattern the membership fields use, so it stays in the future for the whole test.
        user.plus_expire_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 5 * 86400000L));
        LoginUtil.saveUser(user);
        PreferencesUtils.putObject(App.mApp, FakeFragment.SP_FAKE_DEVICE_INFO, new FakeDeviceBean("Xiaomi 14"));

        ActivityController<MainActivity> controller = launch(false);
        MainActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        String state = ((TextView) activity.findViewById(R.id.main_login_state)).getText().toString();
        // The state text is passed as the assertion message so a failure shows what the screen
        // actually printed.
        assertTrue(state, state.startsWith(activity.getString(R.string.plus_already_pruch)) && state.contains("会员到期"));
        assertEquals("Xiaomi 14", ((TextView) activity.findViewById(R.id.tv_fake_content)).getText().toString());
        // a model picked on the fake-device screen shows on return
        PreferencesUtils.putObject(App.mApp, FakeFragment.SP_FAKE_DEVICE_INFO, new FakeDeviceBean("Pixel 9"));
        // pause then resume makes the screen read the preference again, which is why the new model
        // appears without rebuilding the activity.
        controller.pause().resume();
        assertEquals("Pixel 9", ((TextView) activity.findViewById(R.id.tv_fake_content)).getText().toString());

        ((Switch) activity.findViewById(R.id.tv_frame_content)).setChecked(true);
        // Turning the switch on writes 1 to the system setting and true to the app preference.
        assertEquals(1, Settings.System.getInt(App.mApp.getContentResolver(), "cz_fps_rate_switch", 0));
        assertTrue(PreferencesUtils.getBoolean(App.mApp, "sp_show_frame", false));

        activity.findViewById(R.id.group_full_screen).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipFunActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void showMainKeepsNonMemberWhenBillingAnswersAtOnce() throws Exception {
        // Billing is started and connected before the activity exists, so its answer is available
        // as soon as the screen asks.
        GoogleBillingUtils.get().init(App.mApp);
        waitFor(() -> GoogleBillingUtils.get().isServiceConnected());
        MainActivity activity = launch(true).get();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a non-member's frame switch changes nothing
        ((Switch) activity.findViewById(R.id.tv_frame_content)).setChecked(true);
        // The system setting keeps its default of 0, showing that the switch handler left it
        // untouched for a non-member.
        assertEquals(0, Settings.System.getInt(App.mApp.getContentResolver(), "cz_fps_rate_switch", 0));
    }
}
