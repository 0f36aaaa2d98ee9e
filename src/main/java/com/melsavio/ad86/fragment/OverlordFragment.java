/*
 * Shows the installed apps with checkboxes under a master switch, and hands the checked package
 * names to VipExtraUtil.updateOverlordPackage. The selection is stored under KEY_CHECKED_PKG and
 * the switch under "sp_overlord_switch". mPkgList holds the names that get sent. mTmpPkgList keeps
 * them aside while the switch is off, so the rows can still show them and switching back on
 * restores them. Every change reaches VipExtraUtil through updateOverlordPackage, which collapses
 * changes less than 300 ms apart into one call on mHandler.
 */
package com.melsavio.ad86.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.melsavio.ad86.R;
import com.melsavio.ad86.event.AppInfoBean;
import com.melsavio.ad86.util.DataManager;
import com.melsavio.ad86.util.PreferencesUtils;
import com.melsavio.ad86.util.VipExtraUtil;
import com.melsavio.ad86.widget.CommonAdapter;
import com.melsavio.ad86.widget.ViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OverlordFragment extends Fragment {
    public static String KEY_CHECKED_PKG = "key_checked_pkg";

    /**
     * Read by the rows to pick which set to show and whether checkboxes are enabled; checkbox
     * changes are ignored while it is false.
     */
    boolean mSwitchOpen = false;


    CommonAdapter mAdapter;
    List<AppInfoBean> mData = new ArrayList<>();
    ListView mLv;
    Set<String> mPkgList;
    Set<String> mTmpPkgList;
    private static final int MSG_UPDATE_PACKAGE = 1;
    private static final int MSG_SWITCH_ENABLE = 2;
    Switch mSwitch;
    private ImageView mBack;
    private TextView mTitle;
    public static OverlordFragment newInstance() {
        return new OverlordFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.frag_overlord, viewGroup, false);
        mBack = view.findViewById(R.id.back);
        mTitle = view.findViewById(R.id.title);
        mSwitch = view.findViewById(R.id.yun_switch);
        mLv = view.findViewById(R.id.yun_rv);
        // initView runs first so the adapter and switch listener exist before initData sets the
        // switch, which may fire that listener.
        initView();
        initData();
        return view;
    }


    private void initData() {
        // Defaults to on when nothing is stored.
        mSwitchOpen = PreferencesUtils.getBoolean(getActivity(), "sp_overlord_switch", true);
        mSwitch.setChecked(mSwitchOpen);
        Set<String> data = PreferencesUtils.getStringSet(getActivity(), KEY_CHECKED_PKG);
        // A fresh HashSet, so add and remove edit this fragment's own set.
        mPkgList = new HashSet<String>(data);
        mTmpPkgList = new HashSet<String>(mPkgList);
        // The app list is loaded off the main thread; mData is refilled in place on the main
        // thread, because the adapter holds the same list object, and the adapter is notified.
        new AsyncTask<Void, Void, List<AppInfoBean>>() {
            @Override
            protected List<AppInfoBean> doInBackground(Void... voids) {
                return DataManager.get().loadAllApp();
            }

            @Override
            protected void onPostExecute(List<AppInfoBean> apps) {
                super.onPostExecute(apps);
                mData.clear();
                mData.addAll(apps);
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void initView() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        mTitle.setText(R.string.funtion_full_screen);
        mSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mSwitchOpen = isChecked;
                PreferencesUtils.putBoolean(getActivity(), "sp_overlord_switch", isChecked);
                // Turning on restores the snapshot if it has entries, else the stored set, which
                // the off branch never overwrites. Example: with {a, b} selected, turning off
                // saves {a, b} aside and empties mPkgList, so an empty list is sent; turning on
                // copies {a, b} back and sends it.
                if (isChecked) {
                    mPkgList = PreferencesUtils.getStringSet(getActivity(), KEY_CHECKED_PKG);
                    if (mTmpPkgList == null || mTmpPkgList.isEmpty()) {
                        mPkgList = new HashSet<String>(PreferencesUtils.getStringSet(getActivity(), KEY_CHECKED_PKG));
                    } else {
                        mPkgList = new HashSet<String>(mTmpPkgList);

                    }
                } else {
                    mTmpPkgList = new HashSet<String>(mPkgList);
                    mPkgList.clear();
                }
                updateOverlordPackage();
                // Redraws the rows so their checked state and enabled flag follow the switch.
                mAdapter.notifyDataSetChanged();
            }
        });
        mLv.setAdapter(mAdapter = new CommonAdapter<AppInfoBean>(getActivity(), mData, R.layout.item_yun_app) {
            @Override
            public void convert(ViewHolder holder, final AppInfoBean item) {
                holder.setText(R.id.item_name, item.title.toString());
                holder.setImageDrawable(R.id.item_icon, item.getImageDrawable());
                CheckBox cb = (CheckBox) holder.getView(R.id.item_cb);
                // The listener is replaced on each bind so a reused row acts on its current item.
                // It is set before the checked state below; with the switch on, that state equals
                // membership in mPkgList, so any callback it fires leaves the set unchanged.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if (mSwitchOpen) {
                            if (checked) {
                                add(item.getPkgName());
                            } else {
                                remove(item.getPkgName());
                            }
                        }

                    }
                });
                // With the switch off, rows show the snapshot because the off path empties
                // mPkgList.
                if (mSwitchOpen) {
                    holder.setChecked(R.id.item_cb, mPkgList.contains(item.getPkgName()));
                } else {
                    holder.setChecked(R.id.item_cb, mTmpPkgList.contains(item.getPkgName()));
                }
                cb.setEnabled(mSwitchOpen);
            }
        });
    }

    /**
     * Persists the whole set after each change; a duplicate add or a remove of an absent name
     * changes nothing but still reschedules the update.
     */
    private void add(String pkg) {
        mPkgList.add(pkg);
        PreferencesUtils.putStringSet(getActivity(), KEY_CHECKED_PKG, mPkgList);
        updateOverlordPackage();
    }

    private void remove(String pkg) {
        mPkgList.remove(pkg);
        PreferencesUtils.putStringSet(getActivity(), KEY_CHECKED_PKG, mPkgList);
        updateOverlordPackage();
    }

    /**
     * Drops any pending message before queueing a new one 300 ms out, so changes at 0, 100 and 200
     * ms give one call at about 500 ms.
     */
    private void updateOverlordPackage() {
        mHandler.removeMessages(MSG_UPDATE_PACKAGE);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PACKAGE, 300);
    }

    /**
     * Built with no Looper argument, so it uses the looper of the thread that creates the
     * fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PACKAGE:
                    // Copies mPkgList when the message runs, so the call gets the latest
                    // selection.
                    List<String> pkgs = new ArrayList<>();
                    pkgs.addAll(mPkgList);
                    VipExtraUtil.updateOverlordPackage(pkgs);
                    break;
                default:
                    break;
            }
        }
    };
}
