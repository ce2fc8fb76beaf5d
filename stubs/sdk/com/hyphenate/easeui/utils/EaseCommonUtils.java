package com.hyphenate.easeui.utils;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;

/** Stand-in for EaseUI's EaseCommonUtils: message digests, expression messages and the users' initial letters. */
public class EaseCommonUtils {
    private static Transliterator toLatin;

    /** The text of a text message; a bracketed kind for the others. */
    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT:
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            case FILE:
                return "[文件]";
            default:
                return "";
        }
    }

    public static EMMessage createExpressionMessage(String toChatUsername, String expressioName, String identityCode) {
        return EMMessage.createTxtSendMessage(expressioName != null ? "[" + expressioName + "]" : "[表情]", toChatUsername);
    }

    /** A-Z from the first letter of the nickname (of its pinyin for Chinese), else "#". */
    public static void setUserInitialLetter(EaseUser user) {
        String letter = "#";
        String nick = user.getNick();
        if (!TextUtils.isEmpty(nick)) {
            String first = nick.substring(0, 1);
            if (Build.VERSION.SDK_INT >= 29) {
                synchronized (EaseCommonUtils.class) {
                    if (toLatin == null) toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
                    first = toLatin.transliterate(first);
                }
            }
            char c = first.isEmpty() ? '#' : Character.toUpperCase(first.charAt(0));
            if (c >= 'A' && c <= 'Z') letter = String.valueOf(c);
        }
        user.setInitialLetter(letter);
    }
}
