/*
 * Shows the logged-in user's profile and handles changing the avatar and logging out. The name,
 * job and account come from AppVar, and the avatar is decoded from a base64 string kept in the
 * "userInfo" preferences. Changing the avatar is a chain of results: the user picks the camera
 * (request 1) or the gallery (request 2), onActivityResult passes the image Uri to carpImg, and
 * the cropped result (request 200) is shown, saved as base64 and uploaded. mPhotoUri links those
 * steps, since it is set by request 1 or 2 and read back when 200 arrives. Logging out clears
 * stored login data, opens LoginActivity and signs out of the Hyphenate chat client.
 */
package com.zalvevia.china_erp.control.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.oldAcy.LoginActivity;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.BitmapUtils;
import com.zalvevia.china_erp.utils.combest_util.FileUpload;
import com.zalvevia.china_erp.utils.ToastUtils;
import com.zalvevia.china_erp.utils.L;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MySetActivity extends Activity implements View.OnClickListener {

    private Context mContext;
    /**
     * Static, and assigned from the application context in initView.
     */
    private static AppVar mApp;

    private ImageView mBack, mPhoto;
    private TextView mUserAccount, mUserName, mUserJob;

    private LinearLayout mChangePwd, mLoginOut, mAbout;

    private Uri mPhotoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_myset);
        initView();
    }

    private void initView() {
        mContext = this;
        mApp = (AppVar) mContext.getApplicationContext();

        mBack = (ImageView) findViewById(R.id.id_mySet_back);
        mPhoto = (ImageView) findViewById(R.id.id_TakePhoto);
        mUserName = (TextView) findViewById(R.id.id_userName);
        mUserJob = (TextView) findViewById(R.id.id_userJob);
        mUserAccount = (TextView) findViewById(R.id.id_userAccount);

        mChangePwd = (LinearLayout) findViewById(R.id.id_changePwd);
        mLoginOut = (LinearLayout) findViewById(R.id.id_loginOut);
        mAbout = (LinearLayout) findViewById(R.id.id_about);

        mBack.setOnClickListener(this);
        mPhoto.setOnClickListener(this);
        mChangePwd.setOnClickListener(this);
        mLoginOut.setOnClickListener(this);
        mAbout.setOnClickListener(this);

        mBack.setVisibility(View.VISIBLE);

        //设置数据
        mUserName.setText(mApp.getUserName());
        mUserJob.setText(mApp.getUserJob());
        mUserAccount.setText(mApp.getAccount());
        // The avatar is read from the "userInfo" preferences, where the crop result below writes
        // it.
        String base64Img = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("photo","");
        L.d("用户头像base64位的编码  : " + base64Img);
        Bitmap bitmap = BitmapUtils.base64ToBitmap(base64Img);
        mPhoto.setImageBitmap(bitmap);
    }

    private void takePhoto() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

        dialog.setTitle("选择图片方式")
                .setMessage("请选择头像选择方式");
        // The request codes 1 and 2 set here are the ones onActivityResult switches on to tell the
        // camera result from the gallery result.
        dialog.setNegativeButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //点击拍照触发的事件
                //设置为拍照页面的意图
                Intent intent_c = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //启动意图
                startActivityForResult(intent_c, 1);
            }
        }).setPositiveButton("本地", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                //设置意图类型
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                //启动意图
                startActivityForResult(intent, 2);
            }
        }).show();
    }

    public void loginOut() {
        //先清理SharedPreferences
        mContext.getSharedPreferences("baseUserInfo", Context.MODE_PRIVATE).edit().clear().commit();
        mApp.resetUserInfo();
        mApp.getActManager().finishActivity();

        Intent intent = new Intent(mContext, LoginActivity.class);
        // If LoginActivity is already in the task, CLEAR_TOP removes the activities above it
        // instead of stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);

        // Passing true asks the chat SDK to also unbind the device from push. All three callbacks
        // are empty, so the result of the chat logout does not affect this screen.
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });

        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, camera or crop usually returns no Intent, so nothing changes.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    Bundle bundle = data.getExtras();
                    // The camera may return a Uri, or only a small thumbnail bitmap under "data".
                    // In the second case the thumbnail is inserted into MediaStore, so that both
                    // the crop step and the later upload have a Uri to read from.
                    if (data.getData() != null) {
                        mPhotoUri = data.getData();
                    } else {
                        mPhotoUri = Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(), (Bitmap) bundle.get("data"), null, null));
                    }

                    carpImg(mPhotoUri);
                    break;
                case 2:
                    //拿到传递过来的图片uri
                    mPhotoUri = data.getData();
                    carpImg(mPhotoUri);
                    break;
                case 200:
                    // Because carpImg asks for return-data, the 100x100 crop comes back as a
                    // Bitmap extra rather than a Uri.
                    Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                    final AppVar appVar = (AppVar) mContext.getApplicationContext();

                    if (bitmap != null) {
                        mPhoto.setImageBitmap(bitmap);
                        String photo = BitmapUtils.bitmapToBase64(bitmap);
                        mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("photo", photo).commit();
                    }
                    // Gives a 14-digit timestamp name to which ".jpg" is added.
                    final String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));

                    try {
                        // The upload reads the uncropped image at mPhotoUri, so the server gets
                        // that full image, not the 100x100 bitmap shown and saved above.
                        InputStream in = mContext.getContentResolver().openInputStream(mPhotoUri);
                        // 读到流结束：available() 和一次 read 都可能只给出一部分
                        final byte[] buff = FileUpload.getBytes(in);

                        // The upload runs on its own thread. buff is filled completely before the
                        // thread starts, so closing the stream right after does not affect it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new FileUpload(mContext,
                                        String.format(LinkInfo.postUserPhotoUrl, LinkInfo.Host + AppVar.getInstance().getServer("/"), appVar.getOu()),
                                        buff, filename + ".jpg").execute();
                            }
                        }).start();
                        in.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showT(mContext, "头像上传失败");
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 剪切裁剪图片
     */
    private void carpImg(Uri uri) {
        // Asks the system crop activity for a square 1:1 crop scaled to 100x100 pixels and
        // returned as data, with request 200 so that onActivityResult can recognise it.
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);  //输出图片大小
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 200);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_mySet_back:
                finish();
                break;
            case R.id.id_TakePhoto:
                takePhoto();
                break;
            case R.id.id_changePwd:
                startActivity(new Intent(mContext, ChangePwdActivity.class));
                break;
            case R.id.id_loginOut:
                loginOut();
                break;
            default:
                break;
        }
    }
}
