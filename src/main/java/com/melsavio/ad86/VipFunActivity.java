package com.melsavio.ad86;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.melsavio.ad86.fragment.FakeFragment;
import com.melsavio.ad86.fragment.OverlordFragment;

public class VipFunActivity extends AppCompatActivity {
    Fragment fragment;
    private static String EXTRA_ID = "id";

    @LayoutRes
    int mLayoutId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_fun);
        mLayoutId = getIntent().getIntExtra(EXTRA_ID, 0);
        // A missing extra reads as 0, which is never a valid layout id, so starting without one
        // fails fast.
        if (mLayoutId == 0) {
            throw new IllegalArgumentException("id is must");
        }
        // Only these two layouts map to a fragment. Any other id leaves fragment null and makes
        // the transaction below fail.
        switch (mLayoutId) {
            case R.layout.frag_fake_device:
                fragment = FakeFragment.newInstance();
                break;
            case R.layout.frag_overlord:
                fragment = OverlordFragment.newInstance();
                break;
        }
        // Committing with state loss allowed avoids an exception if the state was already saved,
        // at the cost of possibly dropping this transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    public static void start(Context context, @LayoutRes int layout) {
        Intent intent = new Intent(context, VipFunActivity.class);
        intent.putExtra(EXTRA_ID, layout);
        context.startActivity(intent);
    }
}
