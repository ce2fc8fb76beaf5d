/*
 * Started service that copies the user list held in AppVar.lists into SPUtils preferences on a
 * background thread. For each user it stores the display name and, when one is present, the photo.
 * Binding is refused by returning null. Android calls onCreate once per live service instance, so
 * later start requests do not repeat the copy while the service keeps running.
 */
package com.zalvevia.china_erp.model.pojo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.hyphenate.easeui.utils.SPUtils;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.model.bean.EmpInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 储存用户名称和头像的 Service
 */

public class SaveUserInfoServer extends Service {

    private myThread myThread;

    private ArrayList<EmpInfo> mData;
    private Context mContext;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = this.getApplicationContext();
        // The same list object as AppVar.lists, not a copy, so the thread sees any changes made to
        // it before it reads it.
        this.mData = AppVar.lists;
        myThread = new myThread(mData);
        new Thread(myThread).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class myThread implements Runnable{

        private List<EmpInfo> lists;

        public myThread(List<EmpInfo> lists) {
            this.lists = lists;
        }

        @Override
        public void run() {
            try {
                // Names are keyed by the username as given and photos by its lower-case form. Any
                // exception, including the NullPointerException from a null list, ends the loop,
                // and entries stored before it are kept.
                for (EmpInfo info : lists) {
                    SPUtils.putStringUserName(mContext,info.ImUserName,info.cnName);

                    if(info.photo != null && info.photo.length()>0) {
                        SPUtils.putStringUserPhoto(mContext, info.ImUserName.toLowerCase(), info.photo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
