/*
 * Signs the user in with a phone number or email plus a code that the server sends on request. The
 * get-token button asks HttpService for a code and starts a countdown that runs on mHandler. The
 * counter lives in mTime, which both the countdown and the phone text watcher read to decide
 * whether the button may be enabled. A login starts from the button or the keyboard's done action,
 * goes through validation, then calls getLogin followed by getUserInfo. Once both succeed, the
 * activity finishes and opens InvitationActivity or MainActivity, depending on the EXTRA_FROM
 * value it was started with.
 */
package com.melsavio.ad86;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.ad86.event.AccessTokenInfoBean;
import com.melsavio.ad86.event.TokenInfoBean;
import com.melsavio.ad86.event.UserInfoBean;
import com.melsavio.ad86.util.HttpService;
import com.melsavio.utils.ui.ToastUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class LoginActivity extends AppCompatActivity {

    /**
     * Key of the intent extra. Its value, copied into mIntentFrom, decides which screen opens
     * after a successful login.
     */
    public static String EXTRA_FROM = "extra_from";
    private String mIntentFrom;
    private EditText mPhoneView;

    private EditText mPasswordView;
    private View mProgressView;
    private Button mBtnLogin;
    private TextView mGetToken;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the activity, so
     * each countdown tick runs on the UI thread and may update views.
     */
    Handler mHandler = new Handler();
    /**
     * Seconds left on the get-token countdown. Zero means no countdown is running, and only then
     * may the text watcher enable the button.
     */
    AtomicInteger mTime = new AtomicInteger(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPhoneView = findViewById(R.id.login_phone);
        mIntentFrom = getIntent().getStringExtra(EXTRA_FROM);

        mPasswordView = findViewById(R.id.login_password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key of a hardware keyboard. Returning true consumes
                // the event so no further handling occurs.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mBtnLogin = findViewById(R.id.sign_in_button);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        mGetToken = findViewById(R.id.login_get_token);
        mProgressView = findViewById(R.id.login_progress);
        mGetToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhoneToken();
            }
        });
        mPhoneView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This check runs on every edit. A valid number still leaves the button disabled
                // while the countdown is running.
                mGetToken.setEnabled(isPhoneValid(s.toString()) && mTime.get() == 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });

    }

    private void getPhoneToken() {
        // Invalid input returns before the countdown starts, so the button is not locked and no
        // request is sent.
        if (!isPhoneValid(mPhoneView.getText().toString())) {
            return;
        }
        // The countdown starts before the request goes out, which blocks repeat taps at once.
        // Starting from 60, the first tick shows 59 immediately.
        changeCodeState(60);
        HttpService.getInstance().getPhoneToken(mPhoneView.getText().toString().trim(), new HttpService.CZCallBack<TokenInfoBean>() {
            @Override
            public void onSuccess(TokenInfoBean tokenInfoBean) {
                mPasswordView.requestFocus();
            }

            @Override
            public void onFail(String code) {
                // Setting the counter to 1 makes the next tick decrement it to 0. That re-enables
                // the button and restores its label, ending the countdown early.
                changeCodeState(1);
            }
        });
    }

    private void attemptLogin() {
        String phone = mPhoneView.getText().toString();
        String password = mPasswordView.getText().toString();
        // Invalid input returns with no message and no request.
        if (!isPhoneValid(phone) || !isPasswordValid(password)) {
            return;
        }
        // The progress view is shown and the button disabled to block duplicate logins. Every
        // failure path below reverses both.
        showProgress(true);
        mBtnLogin.setEnabled(false);
        goLogin(phone, password);
    }

    private void goLogin(String phone, String code) {
        HttpService.getInstance().getLogin(phone, code, new HttpService.CZCallBack<AccessTokenInfoBean>() {
            @Override
            public void onSuccess(AccessTokenInfoBean tokenInfoBean) {
                // Login only counts once user info is fetched; if that fails, the login fails.
                HttpService.getInstance().getUserInfo(new HttpService.CZCallBack<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean userInfoBean) {
                        LoginActivity.this.finish();
                        PlusService.isQuery = true;
                        // Only the exact value "FreeActivity" leads to the invitation screen. Any
                        // other value, including null when the activity was started through
                        // start(Context), opens MainActivity with showMain true.
                        if ("FreeActivity".equals(mIntentFrom)){
                            InvitationActivity.start(LoginActivity.this);
                        } else {
                            MainActivity.start(LoginActivity.this,true);
                        }
                    }

                    @Override
                    public void onFail(String code) {
                        showProgress(false);
                        mBtnLogin.setEnabled(true);
                        ToastUtils.showToast(LoginActivity.this, R.string.login_fail);
                    }
                });
            }

            @Override
            public void onFail(String code) {
                showProgress(false);
                mBtnLogin.setEnabled(true);
                ToastUtils.showToast(LoginActivity.this, R.string.login_fail);
            }
        });

    }

    /**
     * Accepts exactly 11 characters, or any text containing "@" so that an email also passes. For
     * example, "12345678901" and "a@b" are valid, while "1234" is not.
     */
    private boolean isPhoneValid(String phone) {
        return phone.length() == 11 || phone.contains("@");
    }

    /**
     * All pending ticks are cleared before the first tick is posted, so two countdowns never run
     * at once. The first tick is posted without delay.
     */
    private void changeCodeState(int time) {
        mTime.set(time);
        mGetToken.setEnabled(false);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(countDown);
    }

    /**
     * Each tick decrements mTime. At 0 it re-enables the button; otherwise it shows the remaining
     * seconds and reposts itself after 1000 ms. Starting from 60, the label reads 59 at once and 1
     * after 58 seconds, and the button comes back after about 59 seconds.
     */
    Runnable countDown = new Runnable() {
        @Override
        public void run() {
            int secondsLeft = mTime.decrementAndGet();
            if (secondsLeft == 0) {
                // This drops any other pending copy of the tick before the button is re-enabled.
                mHandler.removeCallbacks(countDown);
                mGetToken.setEnabled(true);
                mGetToken.setText(R.string.login_get_token);
            } else {
                mGetToken.setText(getResources().getString(R.string.login_get_token_agin, secondsLeft));
                mHandler.postDelayed(countDown, 1000);
            }
        }
    };


    private boolean isPasswordValid(String password) {
        // Requires at least 5 characters, so "1234" is rejected and "12345" passes.
        return password.length() > 4;
    }

    /**
     * Shows or hides the progress view.
     */
    private void showProgress(boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending countdown ticks are cancelled here so that they do not run against the views
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Puts from into EXTRA_FROM; it is read in onCreate and compared in goLogin.
     */
    public static void start(Context context, String from){
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_FROM,from);
        context.startActivity(intent);
    }
}
