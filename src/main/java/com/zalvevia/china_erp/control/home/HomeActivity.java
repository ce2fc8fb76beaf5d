/*
 * Runs the app's main screen, where five bottom tabs switch among fragments that are stacked in
 * one container. onCreate tints the status bar, registers the activity and a connectivity
 * receiver, builds the tabs through initViews, selects tab 0, then asks the server for the current
 * version. On success it offers an update; the APK is downloaded on a background thread to
 * external storage with a progress dialog, or the link is opened in the browser when no storage is
 * mounted. The lists mTvs, mIvs, mFragments, mImgsGray and mImgsBlue are all indexed by tab
 * position, so initViews must fill them before setTabSelection reads them. The back key has to be
 * pressed twice within two seconds to finish.
 */
package com.zalvevia.china_erp.control.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.fragment.AddressBookFragment;
import com.zalvevia.china_erp.control.home.fragment.CustomerFragment;
import com.zalvevia.china_erp.control.home.fragment.EaseChatFragment;
import com.zalvevia.china_erp.control.home.fragment.MySettingFragment;
import com.zalvevia.china_erp.control.home.fragment.MyWorkFragment;
import com.zalvevia.china_erp.control.home.fragment.QuickFragment;
import com.zalvevia.china_erp.control.home.fragment.ReportFragment;
import com.zalvevia.china_erp.control.home.staticutil.NetWorkRecevice;
import com.zalvevia.china_erp.model.constants.Constant;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.model.pojo.OnHttpResult;
import com.zalvevia.china_erp.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 主页面
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Icon resource ids for unselected tabs, index-aligned with mIvs; filled in initViews
     * according to the build variant.
     */
    private ArrayList<Integer> mImgsGray = new ArrayList<>();
    /**
     * Icon resource ids for the selected tab, index-aligned with mImgsGray.
     */
    private ArrayList<Integer> mImgsBlue = new ArrayList<>();
    /**
     * The labels are also used as fragment tags, which lets a recreated activity find the same
     * fragments again.
     */
    private String[] mTabTexts;  // 文字
    private LinearLayout mLL_Tab1;
    private LinearLayout mLL_Tab2;
    private LinearLayout mLL_Tab3;
    private LinearLayout mLL_Tab4;
    private LinearLayout mLL_Tab5;
    /**
     * Label views in tab order 0..4, matching the clicks handled in onClick.
     */
    private ArrayList<TextView> mTvs = new ArrayList<>();
    private ArrayList<ImageView> mIvs = new ArrayList<>();
    private ImageView mIv_Tab1;
    private ImageView mIv_Tab2;
    private ImageView mIv_Tab3;
    private ImageView mIv_Tab4;
    private ImageView mIv_Tab5;
    private TextView mTv_Tab1;
    private TextView mTv_Tab2;
    private TextView mTv_Tab3;
    private TextView mTv_Tab4;
    private TextView mTv_Tab5;
    private FragmentManager mFragmentManager;
    /**
     * Holds exactly five fragments in tab order; the variant decides which of the created
     * fragments are included.
     */
    private ArrayList<Fragment> mFragments;
    /**
     * A static field, so it points at the badge view of the most recently initialised
     * HomeActivity.
     */
    public static TextView mUnMsg;
    private ReportFragment mReportFragmen;
    private CustomerFragment mCustomerFragment;
    private EaseChatFragment mEaseChatFragment;
    private QuickFragment mQuickFragment;
    private AddressBookFragment mAddressBookFragment;
    private MyWorkFragment mMyWorkFragment;
    private MySettingFragment mMySettingFragment;
    /**
     * Shared by initViews and setTabSelection; each of them begins a fresh transaction and commits
     * it before returning.
     */
    private FragmentTransaction mTransaction;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private NetWorkRecevice mNetWorkRecevice;

    /**
     * 按两次退出相关.
     */
    private long mkeyTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor only exists from API 21, hence the version check; any exception is
        // printed, so a styling failure does not stop the screen from loading.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#FF393C42"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_home);

        // The cast holds only while the application class is AppVar.
        AppVar appVar = (AppVar) getApplicationContext();
        appVar.getActManager().addActivity(this);

        // 注册网络监听器，检测网络
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetWorkRecevice = new NetWorkRecevice();
        this.registerReceiver(mNetWorkRecevice, intentFilter);

        initViews();

        // Must follow initViews, which fills the lists this call indexes.
        setTabSelection(0);

        // 检查服务器上的版本，有新版本时提示更新
        AppVar.getVersionByServrer(getApplicationContext(), new OnHttpResult() {
            @Override
            public void onSuccessful(Object result) {
                // The download URL is built by filling LinkInfo.downLoadNewAppUrl with the host
                // plus server path and the version string the server returned.
                upDataApp(String.format(LinkInfo.downLoadNewAppUrl,
                        LinkInfo.Host + AppVar.getInstance().getServer("/"), result.toString()));
            }

            // A failed version check is ignored and no prompt appears.
            @Override
            public void onFailure(String error) {
            }
        });
    }

    public void initViews() {
        mFragmentManager = getSupportFragmentManager();
        // 布局按钮
        mLL_Tab1 = (LinearLayout) this.findViewById(R.id.tab1);
        mLL_Tab2 = (LinearLayout) this.findViewById(R.id.tab2);
        mLL_Tab3 = (LinearLayout) this.findViewById(R.id.tab3);
        mLL_Tab4 = (LinearLayout) this.findViewById(R.id.tab4);
        mLL_Tab5 = (LinearLayout) this.findViewById(R.id.tab5);
        // 图标
        mIv_Tab1 = (ImageView) this.findViewById(R.id.image1);
        mIv_Tab2 = (ImageView) this.findViewById(R.id.image2);
        mIv_Tab3 = (ImageView) this.findViewById(R.id.image3);
        mIv_Tab4 = (ImageView) this.findViewById(R.id.image4);
        mIv_Tab5 = (ImageView) this.findViewById(R.id.image5);
        mIvs = new ArrayList<>();
        mIvs.add(mIv_Tab1);
        mIvs.add(mIv_Tab2);
        mIvs.add(mIv_Tab3);
        mIvs.add(mIv_Tab4);
        mIvs.add(mIv_Tab5);
        // 文字
        mTv_Tab1 = (TextView) this.findViewById(R.id.text1);
        mTv_Tab2 = (TextView) this.findViewById(R.id.text2);
        mTv_Tab3 = (TextView) this.findViewById(R.id.text3);
        mTv_Tab4 = (TextView) this.findViewById(R.id.text4);
        mTv_Tab5 = (TextView) this.findViewById(R.id.text5);
        mTvs = new ArrayList<>();
        mTvs.add(mTv_Tab1);
        mTvs.add(mTv_Tab2);
        mTvs.add(mTv_Tab3);
        mTvs.add(mTv_Tab4);
        mTvs.add(mTv_Tab5);
        // 点击监听
        mLL_Tab1.setOnClickListener(this);
        mLL_Tab2.setOnClickListener(this);
        mLL_Tab3.setOnClickListener(this);
        mLL_Tab4.setOnClickListener(this);
        mLL_Tab5.setOnClickListener(this);

        mUnMsg = (TextView) this.findViewById(R.id.unread_msg_number);

        // 导入fragment
        mFragments = new ArrayList<>();
        mReportFragmen = new ReportFragment();
        mCustomerFragment = new CustomerFragment();
        mEaseChatFragment = new EaseChatFragment();
        mQuickFragment = new QuickFragment();
        mAddressBookFragment = new AddressBookFragment();
        mMyWorkFragment = new MyWorkFragment();
        mMySettingFragment = new MySettingFragment();

        // One transaction gathers all the adds and is committed at the end of this method.
        mTransaction = mFragmentManager.beginTransaction();

        mImgsGray = new ArrayList<>();
        mImgsBlue = new ArrayList<>();
        // 加载
        if (Constant.belongSys.equals("standard")) {
            L.d("-----   加载标准版");
            mFragments.add(mEaseChatFragment);
            mFragments.add(mQuickFragment);
            mFragments.add(mAddressBookFragment);
            mFragments.add(mMyWorkFragment);
            mFragments.add(mMySettingFragment);

            mImgsGray.add(R.mipmap.tab_message_1);
            mImgsGray.add(R.mipmap.tab_quick_1);
            mImgsGray.add(R.mipmap.tab_address_1);
            mImgsGray.add(R.mipmap.tab_work_1);
            mImgsGray.add(R.mipmap.tab_my_1);

            mImgsBlue.add(R.mipmap.tab_message_2);
            mImgsBlue.add(R.mipmap.tab_quick_2);
            mImgsBlue.add(R.mipmap.tab_address_2);
            mImgsBlue.add(R.mipmap.tab_work_2);
            mImgsBlue.add(R.mipmap.tab_my_2);

            mTabTexts = new String[]{"消息", "快捷", "通讯录", "工作", "我的"};
        } else {
            L.d("加载瓷器版");
            mFragments.add(mEaseChatFragment);
            mFragments.add(mReportFragmen);
            mFragments.add(mQuickFragment);
            mFragments.add(mAddressBookFragment);
            mFragments.add(mMyWorkFragment);

            mImgsGray.add(R.mipmap.tab_message_1);
            mImgsGray.add(R.mipmap.tab_report_1);
            mImgsGray.add(R.mipmap.tab_quick_1);
            mImgsGray.add(R.mipmap.tab_address_1);
            mImgsGray.add(R.mipmap.tab_work_1);

            mImgsBlue.add(R.mipmap.tab_message_2);
            mImgsBlue.add(R.mipmap.tab_report_2);
            mImgsBlue.add(R.mipmap.tab_quick_2);
            mImgsBlue.add(R.mipmap.tab_address_2);
            mImgsBlue.add(R.mipmap.tab_work_2);

            mTabTexts = new String[]{"消息", "报表", "快捷", "通讯录", "工作"};
        }

        // The bound is mTvs.size(), which is 5, and it matches the five labels and five fragments
        // added above. Example: after process recreation the tag "消息" finds the restored chat
        // fragment, so index 0 is replaced by it and no second copy is added.
        for (int i = 0; i < mTvs.size(); i++) {
            mTvs.get(i).setText(mTabTexts[i]);
            // 重建时沿用 FragmentManager 已恢复的 fragment，不再叠加新的
            Fragment restored = mFragmentManager.findFragmentByTag(mTabTexts[i]);
            if (restored != null) {
                mFragments.set(i, restored);
            } else {
                mTransaction.add(R.id.content, mFragments.get(i), mTabTexts[i]);
            }
        }

        // Commits run in order, so the hide/show transaction that setTabSelection commits next is
        // applied after these adds.
        mTransaction.commit();
    }

    /**
     * index must be 0..4; larger values throw from the list lookups.
     */
    private void setTabSelection(int index) {
        // 恢复全灰
        for (int i = 0; i < mTvs.size(); i++) {
            mTvs.get(i).setTextColor(Color.rgb(190, 190, 190));
            mIvs.get(i).setImageResource(mImgsGray.get(i));
        }
        // 选中高亮
        mIvs.get(index).setImageResource(mImgsBlue.get(index));
        mTvs.get(index).setTextColor(Color.rgb(56, 172, 255));

        // Fragments are hidden and shown rather than replaced, so each one stays added and keeps
        // its state across tab switches.
        mTransaction = mFragmentManager.beginTransaction();
        // 所有fragment隐藏
        for (int i = 0; i < mFragments.size(); i++) {
            mTransaction.hide(mFragments.get(i));
        }
        // 显示选中的
        mTransaction.show(mFragments.get(index));

        mTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Clicks map to a position, not to a fragment: tab2 shows the report fragment in one
        // variant and the quick fragment in the other.
        switch (view.getId()) {
            case R.id.tab1:
                setTabSelection(0);
                break;
            case R.id.tab2:
                setTabSelection(1);
                break;
            case R.id.tab3:
                setTabSelection(2);
                break;
            case R.id.tab4:
                setTabSelection(3);
                break;
            case R.id.tab5:
                setTabSelection(4);
                break;
            default:
                break;
        }
    }

    /**
     * 按两次退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mkeyTime starts at 0, so the first press always shows the toast. Example: a press at
            // t=10000 stores the time; a press at 11500 differs by 1500 ≤ 2000 and finishes; a
            // press at 12500 instead differs by 2500 and restarts the wait.
            if ((System.currentTimeMillis() - mkeyTime) > 2000) {
                mkeyTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
            // Consuming BACK keeps the default handling from finishing the activity on the first
            // press.
            return true;
        }
        // Keys other than BACK keep the default behaviour.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // 注销 onCreate 中注册的网络监听器
        unregisterReceiver(mNetWorkRecevice);
        // The receiver is unregistered before super.onDestroy, mirroring its registration in
        // onCreate.
        super.onDestroy();
    }

    /*
    * 提示有新版本，确认后下载安装包
    */
    private void upDataApp(String url) {
        // A final copy lets the anonymous listener capture the URL.
        final String path = url;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否要更新");
        //setMessage是设置对话框的内容
        builder.setMessage("检测到新版本，是否立即更新？");
        // The negative button is labelled "update now" and starts the download; the neutral button
        // only shows a toast, and there is no positive button.
        builder.setNegativeButton("现在更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downFile(path);
            }
        });
        builder.setNeutralButton("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), "取消更新", Toast.LENGTH_SHORT).show();
            }
        });
        builder.create().show();
    }

    /**
     * 进度条
     */
    private ProgressDialog pBar;

    private void downFile(final String url) {
        // The in-app download runs only when external storage is mounted read/write; otherwise the
        // URL is handed to ACTION_VIEW.
        String state = Environment.getExternalStorageState();
        //state得到的是内存卡的状态，mounted是指拿内存卡可读可写
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            pBar = new ProgressDialog(this);    //进度条，在下载的时候实时更新进度，提高用户友好度
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pBar.setTitle("正在下载");
            pBar.setMessage("请稍候...\n小提示:如果应用无法安装可以先卸载掉旧版本，在内存卡根目录找到下载好的APK就可以点击安装了");
            pBar.setProgress(0);
            // The dialog cannot be cancelled, so it stays up while the thread writes the file.
            pBar.setCancelable(false);//点击返回按钮不让取消
            pBar.show();
            // Network access must stay off the main thread, so the whole download runs in this
            // thread.
            new Thread() {
                // 开启一个线程下载，避免在主线程中访问网络
                @Override
                public void run() {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    HttpResponse response;
                    try {
                        response = client.execute(get);
                        // 获取实体
                        HttpEntity entity = response.getEntity();
                        // 总长度
                        int length = (int) entity.getContentLength();
                        //最大值设为100 则每次写入则需要占比,当前长度除以总长度
                        pBar.setMax(100);
                        InputStream is = entity.getContent();
                        FileOutputStream fileOutputStream = null;
                        if (is != null) {
                            File file = new File(
                                    Environment.getExternalStorageDirectory(), "示例应用.apk");//新建文件用来存下载的内容
                            fileOutputStream = new FileOutputStream(file);//新建流等待接收下载的内容
                            byte[] buf = new byte[1024];//临时存储，字节数组
                            int ch = -1;
                            //count是用来统计目前读取的总字节数
                            int count = 0;
                            // read returns the number of bytes filled or -1 at the end, and only
                            // ch bytes are written because the last chunk is usually partial.
                            while ((ch = is.read(buf)) != -1) {
                                //向文件写东西，之前必须要有个文件，所以上面必须要有个新建文件
                                fileOutputStream.write(buf, 0, ch);//写入文件
                                count += ch;//每次得到的数据进行相加
                                // 长度未知或过小时不更新进度
                                if (length >= 100) {
                                    // The length >= 100 guard keeps length/100 above zero, so the
                                    // division cannot fail. Example: with length 204800,
                                    // length/100 is 2048, and after 102400 bytes the progress is
                                    // 50.
                                    pBar.setProgress((count / (length / 100)));//设置进度，百分比
                                }
                            }
                        }
                        // The stream is null when getContent returned null; nothing is written in
                        // that case, and the install step is still posted.
                        if (fileOutputStream != null) {
                            //写入了就应该flush一下
                            fileOutputStream.flush();
                            //防止没有进入if （is！=null）则fileOutputStream=null会出错
                            fileOutputStream.close();
                        }
                        // 下载完成
                        // 取消进度框
                        pBar.dismiss();
                        // 下载完成后，要在主线程（UI线程）里实现安装apk的操作
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "下载完毕，即将进入安装", Toast.LENGTH_SHORT).show();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                AppVar.update(getApplicationContext());
                            }
                        });
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        pBar.dismiss();
                    } catch (IOException e) {
                        e.printStackTrace();
                        pBar.dismiss();
                    }
                }
            }.start();
        } else {
            // 使用系统浏览器下载
            Toast.makeText(this, "没有检测到内存卡,即将开启外部浏览器下载", Toast.LENGTH_SHORT).show();
            // The fallback lets whatever app handles the URL (usually the browser) perform the
            // download.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

}
