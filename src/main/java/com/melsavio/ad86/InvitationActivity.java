/*
 * Shows a form where the user enters an invitation code and submits it to the server through
 * HttpService. When the server accepts the code, the activity opens MainActivity with showMain set
 * to true. When it rejects the code, the error code is looked up in mErrorTexts and the matching
 * message is shown in mTvError. The close button only finishes the activity.
 */
package com.melsavio.ad86;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.button.MaterialButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.ad86.event.RequestUtil;
import com.melsavio.ad86.util.HttpService;
import com.orhanobut.logger.Logger;

public class InvitationActivity extends AppCompatActivity {

    TextView mTvError;
    EditText mEtCode;
    MaterialButton mSubmit;
    /**
     * Maps the failure code passed to onFail to the text shown; a code missing from the map gives
     * null, so the error view becomes visible with no text.
     */
    private ArrayMap<String, String> mErrorTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        mTvError = findViewById(R.id.invation_error);
        mEtCode = findViewById(R.id.invation_et);
        mSubmit = findViewById(R.id.invation_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mErrorTexts = new ArrayMap<>();
        mErrorTexts.put("plus_invite_self", "不能填写自己的邀请码");
        mErrorTexts.put("plus_invite_code_not_exists", "邀请码无效");
        mErrorTexts.put("plus_invited", "你已不是新用户，无法参加此活动");
        mErrorTexts.put("unknow", getString(R.string.invitation_error));
        mErrorTexts.put("oauth.invalid_request", "请重新登录");

    }

    private void checkCode() {
        // The old error is hidden before a new check, so a stale message is not shown while the
        // request is pending. Empty input sends nothing and leaves the error hidden.
        mTvError.setVisibility(View.INVISIBLE);
        String code = mEtCode.getText().toString();
        if (!TextUtils.isEmpty(code)) {
            HttpService.getInstance().startRequest(RequestUtil.checkInvation(code), new HttpService.CZCallBack<Object>() {
                @Override
                public void onSuccess(Object result) {
                    // Passing true keeps MainActivity from redirecting to PromoteActivity through
                    // goAdActivity.
                    MainActivity.start(InvitationActivity.this,true);
                }

                @Override
                public void onFail(String code) {
                    // This code is the server's failure code, not the entered invitation code; the
                    // parameter shadows the local variable.
                    Logger.v(code);
                    mTvError.setVisibility(View.VISIBLE);
                    mTvError.setText(mErrorTexts.get(code));
                }
            });
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, InvitationActivity.class));
    }
}
