/*
 * Application subclass that works as a process-wide singleton for login session values, location
 * fields and instant-messaging setup. onCreate stores the static context and instance, then
 * initialises the IM SDK (options, call receiver, message and connection listeners), DemoHelper,
 * location and the Baidu map SDK. denglu depends on easeUI, which is set during that init: it
 * loads cached contacts into the static lists, installs the profile and notification providers,
 * and, when fewer than 20 contacts are cached, fetches the list over HTTP and hands it to the
 * handler, which saves it and starts a service. Static helpers check for and install app updates.
 */
package com.zalvevia.china_erp;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvevia.china_erp.control.oldAcy.ECChatActivity;
import com.zalvevia.china_erp.control.oldAcy.LoginActivity;
import com.zalvevia.china_erp.control.oldAcy.VideoCallActivity;
import com.zalvevia.china_erp.control.oldAcy.VoiceCallActivity;
import com.zalvevia.china_erp.model.bean.EmpInfo;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.model.pojo.OnHttpResult;
import com.zalvevia.china_erp.model.pojo.SaveUserInfoServer;
import com.zalvevia.china_erp.model.pojo.onHttpOver;
import com.zalvevia.china_erp.utils.ChatUtils;
import com.zalvevia.china_erp.utils.L;
import com.zalvevia.china_erp.utils.LocationUtil;
import com.zalvevia.china_erp.utils.combest_util.CallReceiver;
import com.zalvevia.china_erp.utils.combest_util.DemoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVar extends Application {
    /*
    *   登陆标识，默认为 0
    */
    public static int LoginType = 0;
    /**
     * 是否WIFI联网
     */
    private static boolean ConnWIFI = false;
    /**
     * 是否移动网络联网
     */
    private static boolean ConnMobile = false;

    /**
     * This class only reads these flags, in getLaunchIntent; video is checked first, so if both
     * are true a notification tap opens the video call screen.
     */
    public boolean isVideoCalling;
    public boolean isVoiceCalling;
    /* IM */
    private EMConnectionListener connectionListener;
    /**
     * Assigned only after EaseUI.init returns true; setEaseUIProviders, getNotifier and the
     * message listener all dereference it.
     */
    private EaseUI easeUI;
    protected EMMessageListener messageListener = null;

    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static AppVar instance;
    private static Context context;
    /**
     * Contact list shared across the app: denglu fills it from the ChatUtils cache, a successfully
     * parsed server response replaces it, and getUserInfo scans it for avatars and nicknames.
     */
    public static ArrayList<EmpInfo> lists;
    /**
     * Built while the Application is constructed on the main thread, so handleMessage runs there;
     * denglu's HTTP callback posts what=100 to it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 100:
                    //获取到了 环信好友信息列表
                    L.d(" 环信好友信息  :   " + lists);

                    // Saves the contacts before starting the service that stores user info; it
                    // reads the static lists field, not msg.obj.
                    ChatUtils.saveIMEUserInfo(lists,context);
                    //启动后台服务保存用户信息
                    startService(new Intent(context, SaveUserInfoServer.class));
                    break;
            }
        }
    };
    /**
     * Holds only the part of the cookie text before "; path=", as trimmed by setCookies.
     */
    private String cookies = "";
    private String ou = "";
    private String userName = "";
    private String account = "";
    private String password = "";
    private String deptNum = "";
    private String deptName = "";
    private String etJobTitle = "";
    private String ImUserName = "";
    private String ImPassWord = "";
    /**
     * Null rather than empty, both at start and after resetUserInfo, so callers of getRoles must
     * check for null.
     */
    private Vector<String> roles = null;
    private String mail = "";
    /**
     * Unlike the other strings, this starts as null; getServer treats null and empty the same way.
     */
    private String server;
    private String bestURL = "";
    private boolean isInit = false;

    /**
     * 重置所有的用户信息
     */
    public void resetUserInfo() {
        // Clears the session and account fields only; location fields, bestURL and the static
        // contact list are left as they are.
        cookies = "";
        userName = "";
        account = "";
        password = "";
        ou = "";
        deptNum = "";
        deptName = "";
        etJobTitle = "";
        ImUserName = "";
        ImPassWord = "";
        roles = null;
        mail = "";
        server = "";
    }

    private String poiAddress; // poi地址
    private double lat; // 纬度
    private double lng; // 经度
    private String street; // 街道地址
    private String allAddress; // 全地址

    /**
     * An inner, non-static class, so each manager holds a reference to this Application.
     */
    private appActManager actManager = new appActManager(); // app中的Activity管理器,获取activity
    private Context mContext;

    public appActManager getActManager() {
        return actManager;
    }

    /* 百度地图相关 */
    public LocationUtil locationUtil;
    public Vibrator mVibrator;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static context and instance are set before initEasemob and the other setup below,
        // which may call getContext or getInstance.
        context = getApplicationContext();
        mContext = this;
        instance = this;
        // Runs first among the setup steps; it sets easeUI, which setEaseUIProviders and
        // getNotifier need later.
        initEasemob();
        // 环信 封装的 数据库 等
        DemoHelper.getInstance().init(mContext);

        //百度地图相关
        locationUtil = new LocationUtil(getApplicationContext());
        mVibrator =((Vibrator)getApplicationContext().getSystemService(getApplicationContext().VIBRATOR_SERVICE));

        SDKInitializer.initialize(getApplicationContext());
    }



    /**
     * 初始化环信IM
     */
    private void initEasemob() {
        /** 初始化环信IM */
        // 调用easeUI的api初始化
        if (EaseUI.getInstance().init(mContext, initOptions())) {
            //debug mode, you'd better set it to false, if you want release
            // your App officially.
            EMClient.getInstance().setDebugMode(true);

            // The filter matches only the SDK's incoming-call broadcast action, so CallReceiver
            // receives only call broadcasts.
            IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
            // Reuses an existing receiver instead of creating a second one; the field is declared
            // near the end of the class.
            if (callReceiver == null) {
                callReceiver = new CallReceiver();
            }

            //register incoming call receiver
            mContext.registerReceiver(callReceiver, callFilter);

            //注册消息事件监听
            registerMessageListener();

            isInit = true;

            // The connection listener, like the message listener, is registered only when init
            // succeeds; if init fails, none are registered and easeUI stays null.
            setGlobalListeners();
            easeUI = EaseUI.getInstance();
        }
    }
    //加载一次外网，拉取数据
    public void denglu(onHttpOver callback) {
        // Exceptions thrown while reading the cache or installing the providers go to onError; the
        // outcome of the HTTP request never reaches callback.
        try {
            lists = ChatUtils.getAllEaseUserListByEmpInfo(context);
            L.d("缓存的环信好友信息： " + lists.toString()
            );
            L.d("缓存的环信好友信息条数:  " + lists.size());
            setEaseUIProviders();

            // The cache is refreshed only when it is small: 19 cached entries trigger a fetch,
            // while 20 or more keep the cache as it is.
            if(lists.size() < 20)
            {
                HttpUtils http = new HttpUtils();
                String url = String.format("http://%s/%s/combest_mopcontroller.nsf/CBXsp_getUserList.xsp",
                        LinkInfo.Host +
                        AppVar.getInstance().getServer("/"), ou);
                http.send(HttpRequest.HttpMethod.GET,url ,
                    null,
                    new RequestCallBack() {
                        @Override
                        public void onSuccess(ResponseInfo responseInfo) {
                            L.d("环信好友列表： " + responseInfo.result.toString());

                            Gson gson = new Gson();
                            // The TypeToken keeps the generic List<EmpInfo> type, so Gson builds
                            // EmpInfo elements; Gson's default List is an ArrayList, which lets
                            // the result be assigned to parsed.
                            TypeToken<List<EmpInfo>> typeToken = new TypeToken<List<EmpInfo>>(){};
                            ArrayList<EmpInfo> parsed = null;
                            try {
                                //解析
                                parsed = gson.fromJson(responseInfo.result.toString(), typeToken.getType());
                            } catch (JsonSyntaxException e) {
                                try {
                                    e.printStackTrace();
                                } catch (JsonSyntaxException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            if (parsed == null) {
                                return;   // 空或无法解析的列表：保留原有列表，不保存
                            }
                            // The static list is replaced before posting, so getUserInfo sees the
                            // new contacts even before the handler saves them.
                            lists = parsed;
                            L.d("获取到的好友数据： " + lists.size());
                            Message msg = new Message();
                            msg.what = 100;
                            msg.obj = lists;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            L.d("获取环信好友列表失败");
                        }
                    });
            }

            // Called right after the request is queued, or skipped, so callers continue before the
            // contact refresh finishes.
            callback.onOver("");
        } catch (Exception e) {
            callback.onError("登录异常，请重试");
            e.printStackTrace();
        }
    }

    /**
     * Requires easeUI from initEasemob. Profile lookups go to getUserInfo, and the notification
     * provider builds only the displayed text and the launch intent.
     */
    protected void setEaseUIProviders() {
        // 设置头像提供者
        easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return getUserInfo(username);
            }
        });
        // 设置通知推送提供者
        easeUI.getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {

            @Override
            public String getTitle(EMMessage message) {
                return null;
            }

            @Override
            public int getSmallIcon(EMMessage message) {
                return 0;
            }

            @Override
            public String getDisplayedText(EMMessage message) {
                // 此处可以设置通知的简要消息
                String ticker = EaseCommonUtils.getMessageDigest(message, mContext);
                if(message.getType() == EMMessage.Type.TXT){
                    // Replaces bracketed tokens of two or three characters, so "ok [abc]" becomes
                    // "ok [表情]", while "[a]" or "[abcd]" stay unchanged.
                    ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                }
                // getUserInfo always returns a non-null EaseUser, with a nickname set only when
                // the sender is found in lists.
                EaseUser user = getUserInfo(message.getFrom());
                if(user != null) {
                    if(EaseAtMessageHelper.get().isAtMeMsg(message)) {
                        // An @-mention of this user takes priority over the usual "nick: text"
                        // digest.
                        return String.format(mContext.getString(R.string.at_your_in_group), user.getNick());
                    }
                    return user.getNick() + ": " + ticker;
                }else{
                    if(EaseAtMessageHelper.get().isAtMeMsg(message)) {
                        return String.format(mContext.getString(R.string.at_your_in_group), message.getFrom());
                    }
                    return message.getFrom() + ": " + ticker;
                }
            }

            @Override
            public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                // 返回null时使用默认的通知栏文本
                return null;
            }

            @Override
            public Intent getLaunchIntent(EMMessage message) {
                // 用户点击通知后跳转的Intent
                Intent intent = new Intent(mContext, ECChatActivity.class);
                if(isVideoCalling){
                    intent = new Intent(mContext, VideoCallActivity.class);
                }else if(isVoiceCalling){
                    intent = new Intent(mContext, VoiceCallActivity.class);
                }else{
                    // chatType extra: 1 for single chat, 2 for group, 3 for any other type; userId
                    // is the sender for single chat and the recipient (group or room id)
                    // otherwise.
                    EMMessage.ChatType chatType = message.getChatType();
                    if (chatType == EMMessage.ChatType.Chat) { // single chat message
                        intent.putExtra("userId", message.getFrom());
                        intent.putExtra("chatType", 1); // 单聊
                    } else { // group chat message
                        // message.getTo() is group id
                        intent.putExtra("userId", message.getTo());
                        if(chatType == EMMessage.ChatType.GroupChat){
                            intent.putExtra("chatType", 2); // 群聊
                        }else{
                            intent.putExtra("chatType", 3); // 聊天室
                        }

                    }
                }
                return intent;
            }
        });
    }

    /**
     * Builds a new EaseUser on each call through a linear scan of lists. The first entry whose
     * ImUserName matches sets the nickname to cnName and the avatar path to <external
     * storage>/CoolImage/<username>.jpg, for example .../CoolImage/u1.jpg for "u1". With no match,
     * both stay unset.
     */
    private EaseUser getUserInfo(String username) {
        // 从本地工具类中获取对应用户的头像和name
        EaseUser easeUser = new EaseUser(username);

        // 找到好友，设置头像和昵称，没找到，使用默认的样式
        if(AppVar.lists != null)
        {
            for(EmpInfo info : AppVar.lists)
            {
                if(AppVar.lists.equals("") || AppVar.lists == null) continue;
                // username must be non-null; an entry with a null ImUserName simply fails to
                // match.
                if(username.equals(info.ImUserName))
                {
                    // The path is only built here; the file is not checked for existence.
                    String path =
                            Environment.getExternalStorageDirectory() + "/CoolImage/";
                    //设置头像
                    easeUser.setAvatar(path + username + ".jpg");
                    //设置昵称
                    easeUser.setNick(info.cnName);
                    break;
                }
            }
        }

        return easeUser;
    }
    /**
     * 获取通知器
     */
    public EaseNotifier getNotifier(){
        // Throws NullPointerException if IM init did not succeed, because easeUI is then null.
        return easeUI.getNotifier();
    }

    private EMOptions initOptions() {
        EMOptions options = new EMOptions();
        // 自动登录
        options.setAutoLogin(true);
        //设置是否需要已读回执
        options.setRequireAck(true);
        //设置是否需要已送达回执
        options.setRequireDeliveryAck(true);
        //设置是否需要服务器回执，默认是true
        options.setRequireServerAck(true);
        // 不按服务器时间排序消息
        options.setSortMessageByServerTime(false);
        // 不自动同意好友邀请
        options.setAcceptInvitationAlways(false);
        // 收到群邀请后，直接加入群，无需验证，默认为True
        options.setAutoAcceptGroupInvitation(true);
        // 环信 离开群后是否删除消息
        options.setDeleteMessagesAsExitGroup(true);
        // 允许聊天室所有者离开聊天室
        options.allowChatroomOwnerLeave(true);

        return options;
    }

    /* im */

    public static Context getContext(){
        return context;
    }

    public String getCookies() {
        return cookies;
    }

    /**
     * cookies must be non-null. Keeps the text before the first "; path=", so "a=1; path=/"
     * becomes "a=1".
     */
    public void setCookies(String cookies) {
        if (cookies.contains("; path="))
            this.cookies = cookies.substring(0, cookies.indexOf("; path="));
        else
            this.cookies = cookies;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    // 获取组织单位
    public String getOu() {
        return ou;
    }

    public void setOu(String ou) {
        this.ou = ou;
    }

    public String getDeptNum() {
        return deptNum;
    }

    public void setDeptNum(String deptNum) {
        this.deptNum = deptNum;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public Vector<String> getRoles() {
        return roles;
    }

    public String getUserJob() {
        return etJobTitle;
    }

    public void setUserJob(String etJobTitle) {
        this.etJobTitle = etJobTitle;
    }

    public void setRoles(Vector<String> roles) {
        this.roles = roles;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getImUserName() {
        return ImUserName;
    }

    public void setImUserName(String imUserName) {
        ImUserName = imUserName;
    }

    public String getImPassWord() {
        return ImPassWord;
    }

    public void setImPassWord(String imPassWord) {
        ImPassWord = imPassWord;
    }

    public void setBestURL(String bestURL) {
        this.bestURL = bestURL;
    }

    public static AppVar getInstance() {
        return instance;
    }

    /**
     * Returns the prefix plus server, or "" when server is null or empty; for example,
     * getServer("/") with server "app" gives "/app".
     */
    public String getServer(String s) {
        if (TextUtils.isEmpty(server))
            return "";
        return s + server;
    }

    public void setServer(String server) {
        // Values longer than 24 characters are stored as empty, so getServer then returns "";
        // server must be non-null.
        if (server.length() > 24)
            this.server = "";
        else
            this.server = server;
    }

    /**
     * app中的Activity管理器
     */
    public class appActManager {
        private List<Activity> ActList = new ArrayList<Activity>();

        /**
         * Before adding, drops activities that are already finishing, looping backwards so each
         * removal does not shift indices still to be visited; duplicates are not checked.
         */
        public void addActivity(Activity activity) {
            for (int i = ActList.size() - 1; i >= 0; i--) {
                if (ActList.get(i).isFinishing()) ActList.remove(i);   // 已结束的不再持有
            }
            ActList.add(activity);
        }

        public void finishActivity() {
            // Calls finish on each held activity but does not clear the list; finished entries are
            // pruned on the next addActivity.
            for (Activity activity : ActList) {
                activity.finish();
            }
        }
    }

    /**
     * 用来突破64k方法数限制
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to install here, before onCreate runs code that loads classes from
        // secondary dex files.
        MultiDex.install(this);
    }

    protected void setGlobalListeners(){
        connectionListener = new EMConnectionListener() {
            @Override
            public void onDisconnected(int error) {
                // Only USER_REMOVED and USER_LOGIN_ANOTHER_DEVICE are acted on; other disconnect
                // errors are ignored.
                if(error == EMError.USER_REMOVED){
                    /* 用户被移除 */
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // NEW_TASK is required to start an activity from the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("account_removed", true);
                    mContext.startActivity(intent);
                    // LoginType records the reason after launching login: 2 for account removed, 1
                    // for login on another device.
                    LoginType = 2;
                }else if(error == EMError.USER_LOGIN_ANOTHER_DEVICE){
                    /* 显示帐号在其他地方登陆 */
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("conflict", true);
                    mContext.startActivity(intent);
                    LoginType = 1;
                }
            }

            @Override
            public void onConnected() {
            }
        };
        //注册连接监听
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    /**
     * 消息监听器
     */
    protected void registerMessageListener() {
        // SDK中已经提供了对消息的监听，您需要做的是：
        // 调用 EMClient.getInstance().chatManager().addMessageListener 将监听器加入；
        // 在监听器中处理接收到的消息

        messageListener = new EMMessageListener() {
            private BroadcastReceiver broadCastReceiver = null;

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    L.d(  "环信SDK   registerMessageListener ->>>>       onMessageReceived id : " + message.getMsgId());
                    // 系统不在前台弹出通知
                    if(!easeUI.hasForegroundActivies()){
                        // A notification is raised only when EaseUI reports no foreground
                        // activity.
                        getNotifier().onNewMsg(message);
                    }
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    // The cast assumes every message delivered to this callback has a command
                    // body; the action is only logged.
                    EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
                    final String action = cmdMsgBody.action();//获取自定义action
                    L.d("环信SDK   registerMessageListener    ->>>>>   onCmdMessageReceived :    " + String.format("Command：action:%s,message:%s", action, message.toString()));
                }
            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> messages) {

            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> message) {

            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {

            }
        };
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public static boolean isConnWIFI() {
        return ConnWIFI;
    }

    public static void setConnWIFI(boolean connWIFI) {
        ConnWIFI = connWIFI;
    }

    public static boolean isConnMobile() {
        return ConnMobile;
    }

    public static void setConnMobile(boolean connMobile) {
        ConnMobile = connMobile;
    }

    public String getAllAddress() {
        return allAddress;
    }

    public void setAllAddress(String allAddress) {
        this.allAddress = allAddress;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPoiAddress() {
        return poiAddress;
    }

    public void setPoiAddress(String poiAddress) {
        this.poiAddress = poiAddress;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Debug-style string of the location fields, labelled AppVar; null fields print as "null".
     */
    public String addressInfo() {

        return "AppVar{" +
                "poiAddress='" + poiAddress + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", street='" + street + '\'' +
                ", allAddress='" + allAddress + '\'' +
                '}';
    }

    /**
     * 来电广播接收器
     */
    private CallReceiver callReceiver;

    /* 软件自动更新 */
    // 安装apk,这个方法需要在安装环境中调用
    public static void update(Context context) {
        // Expects the APK at the root of external storage under a fixed file name. The process is
        // killed right after the installer is launched.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "示例应用.apk"));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // 设置intent的Action属性
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 通过startActivity来跳到指定页面
        context.startActivity(intent);
        //安装完成后， 退出应用
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 获取版本name
    public static void getVersionByServrer(final Context context, final OnHttpResult onHttpResult) {
        HttpUtils http = new HttpUtils();
        String httpUrl = "http://" + LinkInfo.Host + AppVar.getInstance().getServer("/") + "/domcfg.nsf/CBXsp_AppUpdateCheck.xsp?belongSys=sgjt";
        http.send(HttpRequest.HttpMethod.GET, httpUrl, null, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // 从服务器获取版本号
                String versionName = AppVar.getAppVersionName(context); // 启动应用是安装的版本号
                String json = responseInfo.result.toString();
                try {
                    JSONObject jb = new JSONObject(json);
                    String verCode = jb.optString("verCode");
                    String appName = jb.optString("appName");
                    // Any difference between versions counts as an update, not only a newer one:
                    // installed "1.2" against "1.3" or "1.1" both call onSuccessful. A missing
                    // verCode becomes "" through optString, which also differs unless versionName
                    // is empty.
                    if(!versionName.equals(verCode))
                    {
                        onHttpResult.onSuccessful(appName);
                    }else{
                        onHttpResult.onFailure("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors, HTTP failures and equal versions all report onFailure with an
                    // empty string, so callers cannot tell them apart.
                    onHttpResult.onFailure("");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                onHttpResult.onFailure("");
            }
        });
    }

    // 通过包管理器，获取应用版本信息
    public static String getAppVersionName(Context context){
        String versionName = "";
        int versionCode = 0;

        // A failed package lookup is only printed, and the method falls through to return the
        // initial empty string.
        try{
            // // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            //getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            // A null or empty version name returns "", so callers always get a non-null string.
            if(versionName == null || versionName.length() <= 0){
                return "";
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
