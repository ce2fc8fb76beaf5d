/*
 * Constants for the app, extending the chat UI library's EaseConstant so callers can reach both
 * sets through one class. Besides message, list-item and broadcast keys, it holds parallel arrays
 * that screens read by the same index. There are 11 report titles matched to 11 report page paths,
 * and 7 work-list titles matched to 7 page paths and 7 icons. Adding, removing or reordering one
 * entry therefore means changing the same position in every matching array. HttpError gathers
 * user-facing network error texts, and RedPacketConstant gathers the red-packet message attribute
 * and extra keys.
 */
package com.zalvevia.china_erp.model.constants;

import com.hyphenate.easeui.EaseConstant;
import com.zalvevia.china_erp.R;

/**
 * 常量
 */
public class Constant  extends EaseConstant{
    /**
     * Values for account state; ACCOUNT_CONFLICT is the plain word conflict rather than a prefixed
     * key.
     */
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";
    /**
     * Keys with the item_ prefix naming the fixed list entries for new friends, groups, chat rooms
     * and robots.
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";

    /**
     * Name of the message attribute that carries the robot message type.
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";


    /**
     * Broadcast action names; the sender and the receiver must use exactly these strings,
     * including the CHANAGED spelling in the constant names.
     */
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

    /**
     * Local asset pages addressed by position, as the trailing index comments show; inserting an
     * entry shifts every later index, so index 6 would no longer load the hot-customer page.
     */
    public static String[] mainUrlList = {
                                          "file:///android_asset/work.html",//0
                                          "file:///android_asset/messagelist.html",//1
                                          "file:///android_asset/customer.html",//2
                                          "file:///android_asset/saletab.html",//3
                                          "file:///android_asset/dproduct-tab.html",//4
                                          "file:///android_asset/product-count.html",//5
                                          "file:///android_asset/crm/Hot_customer.html"};//6
    //报表手机版 title
    public static  String[] REPORT_TITLES = {
            "销售流水","订单应收","进球日报", "精炼日报",
            "泥跳领料","成型日报","成瓷分析","制泥损耗",
            "成型损耗","烧成损耗-产品","烧成损耗-排班"};
    //报表手机版 url
    public static  String[] REPORT_URLS = {
            "report/cnOrderDetail.html","chinaWare-alyz_Ram.html","chinaWare-alyz.html?key=jq","chinaWare-alyz.html?key=jl",
            "chinaWare-alyz.html?key=nt","chinaWare-alyz.html?key=cx","chinaWare-alyz_three.html?key=cc","chinaWare-alyz_three.html?key=zn",
            "chinaWare-alyz_three.html?key=cxsh","chinaWare-alyz_three.html?key=sc","chinaWare-alyz_three.html?key=pb"};
    //工作列表
    public static  String[] WORK_TITLES = {
            "待审批","公告","万年历","档案","日志","拜访签到","考勤签到"};
    //工作列表 -url
    public static  String[] WORK_URLS = {
            "oa/oa.html","oa/send_list.html","work/calendar.html","crm/cusFile.html",
            "work/daily_list.html","拜访签到","考勤签到"};
    //工作列表 -img
    public static  int[] WORK_IMGS  = {
            R.drawable.shp_01,R.drawable.work_3,R.drawable.rl_01,
            R.drawable.work_501,R.drawable.clock,R.drawable.clock,R.drawable.calandar};

    /**
     * Mutable static starting as standard; readers see whatever value was assigned last.
     */
    public static String belongSys = "standard";

    /**
     * 请求错误信息提示
     */
    public class HttpError {
        /**
         * User-facing Chinese texts for request failures, one per kind of error, with
         * UNKNOWN_ERROR as the general network error text.
         */
        public static final String NOTFOUND_ERROR = "连接地址错误";
        public static final String ANDRIOD_ERROR = "程序异常错误";
        public static final String SERVER_ERROR = "服务器故障";
        public static final String TIMEOUT_ERROR = "网络超时";
        public static final String NET_ERROR = "网络连接错误";
        public static final String BINDACCOUNT_ERROR = "帐号绑定错误";
        public static final String PERMISSION_ERROR = "您没有权限访问";
        public static final String UNKNOWN_ERROR = "网络错误";
    }


    /**
     * Red-packet keys: MESSAGE_ATTR_* name attributes set on chat messages, and EXTRA_* name
     * values passed between screens.
     */
    public class RedPacketConstant {
        public static final String MESSAGE_ATTR_IS_RED_PACKET_MESSAGE = "is_money_msg";
        // 领取红包消息
        public static final String MESSAGE_ATTR_IS_RED_PACKET_ACK_MESSAGE = "is_open_money_msg";
        public static final String MESSAGE_ATTR_RED_PACKET_TYPE = "money_type_special";
        public static final String MESSAGE_ATTR_SPECIAL_RECEIVER_ID = "special_money_receiver_id";

        public static final String EXTRA_RED_PACKET_TYPE = "red_packet_type";
        public static final String EXTRA_RED_PACKET_RECEIVER_NAME = "money_receiver";
        public static final String EXTRA_RED_PACKET_RECEIVER_ID = "money_receiver_id";
        public static final String EXTRA_RED_PACKET_GREETING = "money_greeting";
        /**
         * This extra key is just ID, unlike the other extras, which use a money_ or red_packet_
         * prefix.
         */
        public static final String EXTRA_RED_PACKET_ID = "ID";
        public static final String EXTRA_RED_PACKET_GROUP_ID = "money_from_group_id";
        public static final String EXTRA_RED_PACKET_SENDER_ID = "money_sender_id";
        public static final String EXTRA_RED_PACKET_SENDER_NAME = "money_sender";
        public static final String EXTRA_SPONSOR_NAME = "money_sponsor_name";
        public static final String GROUP_RED_PACKET_TYPE_EXCLUSIVE = "member";
        /**
         * Broadcast action for refreshing group red packets, which must match on both the sending
         * and the receiving side.
         */
        public static final String REFRESH_GROUP_RED_PACKET_ACTION = "refresh_group_money_action";
    }

}
