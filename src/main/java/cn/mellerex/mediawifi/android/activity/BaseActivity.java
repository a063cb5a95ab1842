/*
 * Base activity over MellerexBaseActivity that gives subclasses the shared preferences helper in
 * spu.
 */
package cn.mellerex.mediawifi.android.activity;

import android.os.Bundle;

import cn.mellerex.framework.android.activity.MellerexBaseActivity;
import cn.mellerex.mediawifi.android.utils.SharedPreferencesUtil;

public abstract class BaseActivity<T> extends MellerexBaseActivity<T> {

    protected SharedPreferencesUtil spu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so spu is already set during anything the parent's
        // onCreate runs.
        spu = SharedPreferencesUtil.getInstance(this);
        super.onCreate(savedInstanceState);
    }
}
