/*
 * Shows a splash image for five seconds or until it is tapped, then opens the main screen or the
 * guide and closes itself. The image comes from the stored URL when one is saved, otherwise from
 * the bundled drawable. The timer and a tap both lead to jumpToMainActivity. The timer is
 * cancelled on a tap and on destroy, and the back key is ignored.
 */
package cn.mellerex.mediawifi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.mediawifi.android.MediaWifiApplication;
import cn.mellerex.mediawifi.android.R;
import cn.mellerex.mediawifi.android.data.provider.ADDataProvider;
import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private final static int SHOW_TIME = 5000;

    @ViewItem(id = R.id.iv_splash, clickable = true)
    private ImageView vImageView;

    private Timer timer;

    private int mandatoryUpgradeVersionCode = 0;

    private ADDataProvider adDataProvider;
    private LocationClient locationClient;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_splash);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        MobclickAgent.onEvent(this, "start_app", getIntent().getAction());
        locationClient = MediaWifiApplication.getInstance().locationClient;
        adDataProvider = new ADDataProvider(this);
        if (spu.getSplashUrl() != null){
            imageLoader.displayImage(spu.getSplashUrl(),vImageView);
        }else{
            vImageView.setImageResource(R.drawable.splash);
        }
        timer = new Timer();//实例化Timer类
        // The task runs on the Timer's own background thread after SHOW_TIME milliseconds, not on
        // the UI thread.
        timer.schedule(new TimerTask() {
            public void run() {
                jumpToMainActivity();
            }
        }, SHOW_TIME);//5000毫秒,即5秒
    }


    /**
     * 跳转到主界面
     */
    private void jumpToMainActivity() {
        //判断是否是首次启动
        Intent intent;
        // Equal versions mean the app has already started at this version, so the main screen
        // opens; otherwise the guide opens. For example, a stored 12 with a current 13 goes to the
        // guide.
        if (MediaWifiApplication.getInstance().getVersionCode() == spu.getLastVersion()) {
            //不是首次启动
            intent = new Intent(this, MainActivity.class);
        } else {
            //首次启动
            intent = new Intent(this, GuideActivity.class);
        }
        startActivity(intent);
        //关闭Splash界面
        finish();
    }

    /**
     * Back does nothing, so the splash can be left only through the timer or a tap.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_splash:
                jumpToMainActivity();
                // Cancelled after the jump so the pending task does not open a second screen.
                timer.cancel();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * A splash that is closed, or made again on rotation, opens no screen from its timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
