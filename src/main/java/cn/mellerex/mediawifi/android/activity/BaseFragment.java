/*
 * Base fragment over MellerexBaseFragment that gives subclasses the shared preferences helper in
 * spu.
 */
package cn.mellerex.mediawifi.android.activity;

import android.os.Bundle;

import cn.mellerex.framework.android.activity.MellerexBaseFragment;
import cn.mellerex.mediawifi.android.utils.SharedPreferencesUtil;

public abstract class BaseFragment<T> extends MellerexBaseFragment<T> {

    protected SharedPreferencesUtil spu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is attached by onCreate, so getActivity() supplies the context; spu is set
        // before the parent's onCreate runs.
        spu = SharedPreferencesUtil.getInstance(getActivity());
        super.onCreate(savedInstanceState);
    }
}
