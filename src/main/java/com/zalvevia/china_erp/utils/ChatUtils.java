/*
 * Static helpers for Hyphenate chat: sending each kind of message, keeping a local contact list,
 * setting client options and running group actions. Contacts make one round trip. saveIMEUserInfo
 * writes usernames and nicknames to two comma-separated files in app storage, and the two list
 * readers split them back. getAllEaseUserList pairs them by position and sorts them, and
 * getAllEaseUserListByEmpInfo turns that sorted list back into EmpInfo entries. Each send method
 * builds an EMMessage and hands it to sendMessage. Group rename and message blocking run on their
 * own threads, while getImeUserInfo reads its response on the calling thread.
 */
package com.zalvevia.china_erp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.IMEUserInfo;
import com.hyphenate.easeui.utils.SPUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.model.bean.EmpInfo;
import com.zalvevia.china_erp.model.constants.LinkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods; no state is kept between calls.
 */
public class ChatUtils {

    /**
     * 发送文字消息
     * @param content
     * @param toChatUsername
     */
    public static void sendTextMessage(String content, String toChatUsername) {
        // Text that contains an @mention goes to sendAtMessage, which always sets the chat type to
        // group chat, so the target must be a group id.
        if (EaseAtMessageHelper.get().containsAtUsername(content)) {
            sendAtMessage(toChatUsername, content);
        } else {
            EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
            sendMessage(message);
        }
    }

    /**
     * 发送表情消息
     * @param toChatUsername
     * @param name
     * @param identityCode
     */
    public static void sendBigExpressionMessage(String toChatUsername,String name, String identityCode) {
        EMMessage message = EaseCommonUtils.createExpressionMessage(toChatUsername, name, identityCode);
        sendMessage(message);

    }



    /**
     * Builds the group text message and attaches em_at_list before it is handed to sendMessage.
     */
    public static void sendAtMessage(String toChatUsername, String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        message.setChatType(EMMessage.ChatType.GroupChat);
        //群主@所有人时设置为 ALL，否则设置被@的用户列表
        EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
        // Both conditions must hold for ALL: a member who is not the owner and writes @all still
        // gets an explicit username list taken from the text.
        if(EMClient.getInstance().getCurrentUser().equals(group.getOwner()) && EaseAtMessageHelper.get().containsAtAll(content)) {
            message.setAttribute("em_at_list", "ALL");
        }else {
            message.setAttribute("em_at_list", EaseAtMessageHelper.get().atListToJsonArray(EaseAtMessageHelper.get().getAtMessageUsernames(content)));
        }
        sendMessage(message);
    }

    /**
     * 发送图片信息
     * @param toChatUsername
     * @param imagePath
     */
    public static void sendImageMessage(String toChatUsername, String imagePath) {
        EMMessage message = EMMessage.createImageSendMessage(imagePath, false, toChatUsername);
        sendMessage(message);

    }



    /**
     * 发送位置信息
     * @param toChatUsername
     * @param latitude
     * @param longitude
     * @param locationAddress
     */
    public static void sendLocationMessage(String toChatUsername,double latitude, double longitude, String locationAddress) {
        EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, toChatUsername);
        sendMessage(message);
    }


    /**
     * 发送视频信息
     * @param toChatUsername
     * @param videoPath
     * @param thumbPath
     * @param videoLength
     */
    public static void sendVideoMessage(String toChatUsername,String videoPath, String thumbPath, int videoLength) {
        EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername);
        sendMessage(message);

    }


    /**
     * 发送文件信息
     * @param toChatUsername
     * @param filePath
     */
    public static void sendFileMessage(String toChatUsername,String filePath) {
        EMMessage message = EMMessage.createFileSendMessage(filePath, toChatUsername);
        sendMessage(message);
    }



    /**
     * Shared final step of every send helper; a null message is ignored without error.
     */
    public static void sendMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        //send message
        EMClient.getInstance().chatManager().sendMessage(message);

    }


    /**
     * 获取所有邮箱的集合
     *
     * @param context
     * @return
     */
    public static ArrayList<String> getAllContactsList(Context context) {
        // Reads the username file written by saveIMEUserInfo. Lines are joined with no separator,
        // and split without a limit drops trailing empty parts, so a file holding a,b, gives [a,
        // b]. A missing file or a read error leaves the text empty, and the split then yields a
        // list with one empty string.
        ArrayList<String> allContactsList = new ArrayList<>();
        InputStreamReader fileR;
        StringBuffer allContacts = new StringBuffer();
        try {
            File contactsFile = new File(context.getFilesDir(), "ZHYJ_ERP_IM" + ".txt");
            if (contactsFile.exists()) {
                FileInputStream stream = new FileInputStream(contactsFile);
                fileR = new InputStreamReader(stream);
                // 应用私有储存，读取文件里面的内容
                BufferedReader reads = new BufferedReader(fileR);
                String line = "";
                while ((line = reads.readLine()) != null) {
                    allContacts.append(line);
                }
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //分割字符串
        String[] split = allContacts.toString().split(",");
        for (int i = 0; i < split.length; i++) {
            allContactsList.add(split[i]);
        }
        return allContactsList;
    }

    /**
     * 获取所有用户名称的集合
     *
     * @param context
     * @return
     */
    public static ArrayList<String> getAllNickNameList(Context context) {
        // Reads the nickname file the same way but keeps empty parts. For two users with nicknames
        // A and an empty one, the file holds A,, and the result is [A, empty, empty], so index 1
        // still holds the second user's empty nickname.
        ArrayList<String> allContactsList = new ArrayList<>();
        InputStreamReader fileR;
        StringBuffer allContacts = new StringBuffer();
        try {
            File nickNameFile = new File(context.getFilesDir(), "ZHYJ_ERP_IM_NAME" + ".txt");
            if (nickNameFile.exists()) {
                FileInputStream stream = new FileInputStream(nickNameFile);
                fileR = new InputStreamReader(stream);
                // 应用私有储存，读取文件里面的内容
                BufferedReader reads = new BufferedReader(fileR);
                String line = "";
                while ((line = reads.readLine()) != null) {

                    allContacts.append(line);
                }
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //分割字符串，-1 保留末尾的空昵称，使其与用户名一一对应
        String[] split = allContacts.toString().split(",", -1);
        for (int i = 0; i < split.length; i++) {
            allContactsList.add(split[i]);
        }
        return allContactsList;
    }

    /**
     * 获取所有 EASE 用户 集合。侧滑显示列表的数据源
     *
     * @param context
     * @return
     */
    public static ArrayList<EaseUser> getAllEaseUserList(Context context) {

        ArrayList<EaseUser> EaseUserList = new ArrayList<>();

        // The two lists are paired by position, so entry i of each file must belong to the same
        // user; saveIMEUserInfo appends both in one loop to keep that order.
        ArrayList<String> UserNameList = getAllContactsList(context);
        ArrayList<String> NickNameList = getAllNickNameList(context);

        for (int i = 0; i < UserNameList.size(); i++) {
            String username = UserNameList.get(i);
            EaseUser user = new EaseUser(username);
            user.setNick(NickNameList.get(i));
            // Sets the initial letter that the comparator sorts on, so it must run before sorting.
            EaseCommonUtils.setUserInitialLetter(user);
            EaseUserList.add(user);
        }

        //排序
        Collections.sort(EaseUserList, new Comparator<EaseUser>() {

            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                // Orders by initial letter with # always last, and by nickname within one letter.
                // For initials B, #, A the order becomes A, B, #, and two users under A are
                // ordered by their nicknames.
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                    return lhs.getNick().compareTo(rhs.getNick());
                } else {
                    if ("#".equals(lhs.getInitialLetter())) {
                        return 1;
                    } else if ("#".equals(rhs.getInitialLetter())) {
                        return -1;
                    }
                    return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                }

            }
        });
        return EaseUserList;
    }

    /**
     * 获取所有EMIF用户的 js 集合. 用于 添加 Group Item 的 预览list
     *
     * @param context
     * @return
     */
    public static ArrayList<EmpInfo> getAllEaseUserListByEmpInfo(Context context) {
        // Rebuilds EmpInfo entries from the sorted users, so the result is in display order and
        // only username and nickname are filled.
        ArrayList<EaseUser> allEaseUserList = getAllEaseUserList(context);
        ArrayList<EmpInfo> list = new ArrayList<>();
        for (int i = 0; i < allEaseUserList.size(); i++) {
            String userName = allEaseUserList.get(i).getUsername();
            String nickName = allEaseUserList.get(i).getNickname();
            EmpInfo empInfo = new EmpInfo();
            empInfo.ImUserName = userName;
            empInfo.cnName = nickName;
            list.add(empInfo);
        }
        return list;
    }
    /**
     * 返回 InitOptions
     *
     * @return
     */
    public static EMOptions getInitOptions() {
        // Options for client setup: auto-login on, read, delivery and server acknowledgements
        // requested, and messages not sorted by server time.
        EMOptions options = new EMOptions();
        options.setAutoLogin(true);
        options.setRequireAck(true);
        options.setRequireDeliveryAck(true);
        options.setRequireServerAck(true);
        options.setSortMessageByServerTime(false);
        options.setAcceptInvitationAlways(false);//不要自动同意加好友邀请
        options.setAutoAcceptGroupInvitation(true);//自动同意添加群组
        options.setDeleteMessagesAsExitGroup(true);//退群同时删除聊天记录
        options.allowChatroomOwnerLeave(true);//允许聊天室所有者离开
        return options;
    }

    /**
     * 储存用户的邮箱和姓名
     */
    public static void saveIMEUserInfo(List<EmpInfo> lists,Context context) {
        // Builds both strings in one pass so positions line up. Entries with an empty username are
        // skipped in both, and every kept entry ends with a comma: users a/A and b/B give a,b, and
        // A,B, . A null cnName is written as the text null.
        String names = "";
        String nickname = "";
        // A null list leaves both files and the saved time untouched.
        if (lists != null) {
            for (EmpInfo info : lists) {
                if (!info.ImUserName.equals("")) {
                    names += info.ImUserName + ",";       // 用户名
                    nickname += info.cnName + ",";         // 用户昵称
                }
            }
            try {
                File dataDire = context.getFilesDir();
                // Each file is opened without append, so it replaces the previous content instead
                // of adding to it.
                FileOutputStream outFileStream = new FileOutputStream(new File(dataDire, "ZHYJ_ERP_IM" + ".txt"));
                outFileStream.write(names.getBytes());
                FileOutputStream outFileStream_nickname = new FileOutputStream(new File(dataDire, "ZHYJ_ERP_IM_NAME" + ".txt"));
                outFileStream_nickname.write(nickname.getBytes());
                //关闭文件输出流
                outFileStream.close();
                outFileStream_nickname.close();
                //记录获取完毕的时间
                SharedPreferences sp =  context.getSharedPreferences(
                        "Constant",
                        Context.MODE_PRIVATE);
                sp.edit().putLong("time",System.currentTimeMillis()).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更改群组的名称
     *
     * @param groupId
     * @param newName
     */
    public static void changeGroupName(final String groupId,final String newName) {

        //在子线程中修改群组名称
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the calling thread; a failure is only printed, and the caller gets
                    // no result either way.
                    EMClient.getInstance().groupManager().changeGroupName(groupId, newName);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 删除 会话
     *
     * @param groupId
     */
    public static void delectConverInfo(final String groupId){
        // The Runnable is invoked directly with run(), so the deletion happens synchronously on
        // the calling thread, not in the background.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().deleteConversation(groupId,true);
            }
        };
        runnable.run();
    }

    public static void delectAllConver(){
        Map<String, EMConversation> allConversations = EMClient.getInstance().chatManager().getAllConversations();
        L.d("--- + "+allConversations.size());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

            }
        };
        runnable.run();
    }

    /**
     * 屏蔽(取消屏蔽)群消息
     * @param isOpen
     * @param groupId
     */
    public static void toggleBlockGroup(final boolean isOpen,final String groupId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // True blocks the group's messages and false unblocks them; as with the
                    // rename, errors are only printed.
                    if (isOpen) {
                        EMClient.getInstance().groupManager().blockGroupMessage(groupId);
                    } else {
                        EMClient.getInstance().groupManager().unblockGroupMessage(groupId);
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }



    public static IMEUserInfo getImeUserInfo(Context context, String ImUserName) {

        // The URL is the current LinkInfo.Host, then the server path from AppVar, then a fixed
        // controller path, with the username added as the ImUserName query value.
        String url  =  "http://"+ LinkInfo.Host + AppVar.getInstance().getServer("/") + "/combestbkc/combest_mopcontroller.nsf/CBXsp_getUserInfoByUserId.xsp";
        InputStream web = httpUtils_.getWebInputStream(url+"?ImUserName="+ImUserName);
        // Without a stream nothing is cached and the result is null.
        if (web == null) {
            return null;
        }
        InputStreamReader inputStreamReader = new InputStreamReader(web);
        BufferedReader br = new BufferedReader(inputStreamReader);
        StringBuffer buffer = new StringBuffer();
        String line = "";
        // A read error is only printed, so parsing goes on with whatever was read; empty text then
        // fails as JSON and the method returns null.
        try {
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            br.close();
            inputStreamReader.close();
            web.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            JSONObject object = new JSONObject(buffer.toString());
            // optString gives an empty string for a missing key, so absent fields are cached as
            // empty rather than causing a failure.
            String photo  = object.optString("photo");
            String cnName = object.optString("cnName");
            L.d("获取到的用户信息:  "+buffer.toString());

            // Both values are cached under the lower-cased username before the result is built.
            SPUtils.putStringUserPhoto(context,ImUserName.toLowerCase(),photo);
            SPUtils.putStringUserName(context,ImUserName.toLowerCase(),cnName);
            // The photo is returned both decoded into a bitmap and as its raw base64 text.
            return new IMEUserInfo(BitmapUtils.base64ToBitmap(photo), cnName, photo);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
