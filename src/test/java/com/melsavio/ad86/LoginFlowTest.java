/*
 * Exercises the phone-code login screen end to end against the account server. Each test starts
 * the server and resets the shared singletons afterwards. loginScreen asks the server for a code,
 * and the tests then type either that issued code or a wrong one. They check the button states,
 * progress view and toasts, and which activity is started next: the main screen after a plain
 * login, or the invitation screen when login is reached from the free offer.
 */
package com.melsavio.ad86;

import static com.melsavio.ad86.AppTestSupport.login;
import static com.melsavio.ad86.AppTestSupport.nextStarted;
import static com.melsavio.ad86.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.ad86.util.LoginUtil;
import com.melsavio.stub.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private AccountServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.reset(mServer);
    }

    /**
     * Types the account, taps the get-code button, checks that the button disables at once, and
     * returns only after the server has recorded a code for that account, so callers can read it
     * with codeFor.
     */
    private LoginActivity loginScreen(Intent intent, String account) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_phone)).setText(account);
        TextView getToken = activity.findViewById(R.id.login_get_token);
        getToken.performClick();
        assertFalse(getToken.isEnabled());
        waitFor(() -> mServer.codeFor(account) != null);
        return activity;
    }

    @Test
    public void codeLoginOpensMainWhichStays() throws Exception {
        LoginActivity activity = loginScreen(new Intent(App.mApp, LoginActivity.class), "13800000006");
        // Right after the request the button label shows the countdown string formatted with 59.
        assertEquals(activity.getString(R.string.login_get_token_agin, 59), ((TextView) activity.findViewById(R.id.login_get_token)).getText().toString());

        // a code under five characters does nothing
        ((EditText) activity.findViewById(R.id.login_password)).setText("1234");
        activity.findViewById(R.id.sign_in_button).performClick();
        // The sign-in button stays enabled because the four-character code is rejected before any
        // request starts.
        assertTrue(activity.findViewById(R.id.sign_in_button).isEnabled());

        ((EditText) activity.findViewById(R.id.login_password)).setText(mServer.codeFor("13800000006"));
        activity.findViewById(R.id.sign_in_button).performClick();
        // The progress view is checked right after the click, before nextStarted runs the looper
        // and lets the login finish.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_progress).getVisibility());
        Intent main = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(MainActivity.EXTRA_SHOW_MAIN, false));
        assertTrue(LoginUtil.isLogin());
        assertEquals("13800000006", LoginUtil.getUserInfo().mobile);

        // The intent the login screen produced is fed into a real MainActivity. The wait for the
        // phone field proves the screen loaded the user, and the check that it is not finishing
        // shows it did not redirect away.
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(() -> ((TextView) mainActivity.findViewById(R.id.plus_phone)).getText().length() > 0);
        assertFalse(mainActivity.isFinishing());
        assertEquals("13800000006", ((TextView) mainActivity.findViewById(R.id.plus_phone)).getText().toString());
    }

    @Test
    public void failedLoginShowsToastAndCodeFailureReenables() throws Exception {
        // The code "000000" differs from the issued one, so the server refuses it and the screen
        // reports a failed login.
        LoginActivity activity = loginScreen(new Intent(App.mApp, LoginActivity.class), "13800000007");
        ((EditText) activity.findViewById(R.id.login_password)).setText("000000");
        activity.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> activity.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.sign_in_button).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());

        // a login whose user fetch then fails is a failed login too
        ShadowToast.reset();
        // Swapping the AsyncTask executor for a paused one means background work runs only at
        // runAll. That lets the test expire the server's tokens between the login reply and the
        // follow-up user fetch.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ((EditText) activity.findViewById(R.id.login_password)).setText(mServer.codeFor("13800000007"));
        activity.findViewById(R.id.sign_in_button).performClick();
        // The first runAll sends the login and idle delivers its reply. Tokens are then expired,
        // so the fetch run by the second runAll fails and its failure is delivered by the
        // following idle.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        mServer.expireAccessTokens();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.login_fail)));
        assertTrue(activity.findViewById(R.id.sign_in_button).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Restores the default AsyncTask executor so the rest of the test and later tests run
        // background work normally.
        ShadowPausedAsyncTask.reset();

        // With the server stopped, the code request for a new number fails, and the test waits for
        // the button to become enabled again. The server is restarted so tearDown can stop it.
        mServer.stop();
        ((EditText) activity.findViewById(R.id.login_phone)).setText("13800000008");
        TextView getToken = activity.findViewById(R.id.login_get_token);
        getToken.performClick();
        waitFor(getToken::isEnabled);
        mServer.start();
    }

    @Test
    public void freeOfferLeadsToInvitationCode() throws Exception {
        // Logs in as an existing user only to obtain a valid invite code from the server, then
        // logs out so the free-offer flow starts signed out.
        login(mServer, "inviter2@example.com");
        String code = mServer.user("inviter2@example.com").inviteCode;
        LoginUtil.exitLogin();

        FreeVipActivity free = Robolectric.buildActivity(FreeVipActivity.class).setup().get();
        free.findViewById(R.id.free_get).performClick();
        // The login screen is built from the intent the free-offer button started, so whatever
        // that intent carries is what sends a successful login to InvitationActivity instead of
        // the main screen.
        Intent loginIntent = shadowOf(free).getNextStartedActivity();
        LoginActivity activity = loginScreen(loginIntent, "13800000009");
        ((EditText) activity.findViewById(R.id.login_password)).setText(mServer.codeFor("13800000009"));
        activity.findViewById(R.id.sign_in_button).performClick();
        Intent invitationIntent = nextStarted(activity);
        assertEquals(InvitationActivity.class.getName(), invitationIntent.getComponent().getClassName());

        InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class, invitationIntent).setup().get();
        invitation.findViewById(R.id.invation_submit).performClick();
        // Submitting an empty field starts nothing.
        assertNull(shadowOf(invitation).getNextStartedActivity());

        ((EditText) invitation.findViewById(R.id.invation_et)).setText("WRONG");
        invitation.findViewById(R.id.invation_submit).performClick();
        TextView error = invitation.findViewById(R.id.invation_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("邀请码无效", error.getText().toString());

        ((EditText) invitation.findViewById(R.id.invation_et)).setText(code);
        invitation.findViewById(R.id.invation_submit).performClick();
        Intent main = nextStarted(invitation);
        assertTrue(main.getBooleanExtra(MainActivity.EXTRA_SHOW_MAIN, false));
    }
}
