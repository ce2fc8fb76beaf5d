/*
 * Shows the signed-in user's name, job, account and cached avatar, and handles avatar change,
 * password change and logout. The avatar flow chains three activity results: the camera (request
 * 1) or a content picker (request 2) yields a source URI in mPhotoUri, carpImg sends it to a crop
 * activity (request 200), and the cropped bitmap is shown and cached as Base64 in the "userInfo"
 * preferences while the source image is uploaded through FileUpload. loginOut is static and works
 * from the application instance alone.
 */
package com.zalvevia.china_erp.control.home.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zalvevia.china_erp.AppVar;
import com.zalvevia.china_erp.R;
import com.zalvevia.china_erp.control.home.ChangePwdActivity;
import com.zalvevia.china_erp.control.oldAcy.LoginActivity;
import com.zalvevia.china_erp.model.constants.LinkInfo;
import com.zalvevia.china_erp.utils.BitmapUtils;
import com.zalvevia.china_erp.utils.combest_util.FileUpload;
import com.zalvevia.china_erp.utils.ToastUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class Note:
 * 1.我的页面：用户信息、头像、修改密码、退出登录（与 MySetActivity 相同）
 */
public class MySettingFragment extends Fragment implements View.OnClickListener {
    private View mView;
    private Context mContext;
    private AppVar mApp;
    private ImageView mPhoto;
    /**
     * Set by the camera or picker result and read again when the crop result arrives, so it must
     * keep its value between those two results.
     */
    private Uri mPhotoUri;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_myset, null);
        initViews();
        return mView;
    }

    private void initViews() {
        mContext = getActivity();
        mApp = (AppVar) mContext.getApplicationContext();

        mPhoto = (ImageView) mView.findViewById(R.id.id_TakePhoto);
        mPhoto.setOnClickListener(this);
        mView.findViewById(R.id.id_changePwd).setOnClickListener(this);
        mView.findViewById(R.id.id_loginOut).setOnClickListener(this);

        //设置数据
        ((TextView) mView.findViewById(R.id.id_userName)).setText(mApp.getUserName());
        ((TextView) mView.findViewById(R.id.id_userJob)).setText(mApp.getUserJob());
        ((TextView) mView.findViewById(R.id.id_userAccount)).setText(mApp.getAccount());
        // Reads the Base64 avatar that the crop result stores under the same preferences file and
        // key.
        String base64Img = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("photo", "");
        mPhoto.setImageBitmap(BitmapUtils.base64ToBitmap(base64Img));
    }

    private void takePhoto() {
        new AlertDialog.Builder(mContext)
                .setTitle("选择图片方式")
                .setMessage("请选择头像选择方式")
                .setNegativeButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Request code 1; onActivityResult accepts either a returned URI or a
                        // thumbnail bitmap from the camera app.
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
                    }
                }).setPositiveButton("本地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Request code 2: a content picker limited to images, whose result carries
                        // the chosen URI.
                        startActivityForResult(intent, 2);
                    }
                }).show();
    }

    /**
     * 退出登录；只用应用上下文，此页面未显示过时（如瓷器版）也可调用
     */
    public static void loginOut() {
        // Uses AppVar.getInstance() rather than a fragment context, so it runs without this
        // fragment being attached.
        AppVar app = AppVar.getInstance();
        //先清理SharedPreferences
        app.getSharedPreferences("baseUserInfo", Context.MODE_PRIVATE).edit().clear().commit();
        app.resetUserInfo();
        // Local state is cleared and open activities finished before the login screen is started.
        app.getActManager().finishActivity();

        Intent intent = new Intent(app, LoginActivity.class);
        // 清空任务栈，返回键不再回到旧会话的页面
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);

        // Every callback is empty, so the login screen is shown regardless of how the IM logout
        // turns out.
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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and crops return no data, and those results are ignored here.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Some camera apps return a URI; others return only a small bitmap in the "data"
                // extra, which is inserted into the media store to obtain a URI the crop activity
                // can open.
                if (data.getData() != null) {
                    mPhotoUri = data.getData();
                } else {
                    mPhotoUri = Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(), (Bitmap) data.getExtras().get("data"), null, null));
                }
                carpImg(mPhotoUri);
                break;
            case 2:
                mPhotoUri = data.getData();
                carpImg(mPhotoUri);
                break;
            // Crop result: because return-data was set, the cropped bitmap comes back in the
            // "data" extra.
            case 200:
                Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                if (bitmap != null) {
                    mPhoto.setImageBitmap(bitmap);
                    String photo = BitmapUtils.bitmapToBase64(bitmap);
                    mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("photo", photo).commit();
                }
                // The pattern yields a 14-digit local timestamp, so the uploaded file name is
                // those digits plus ".jpg".
                final String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                try {
                    // Reads the bytes at mPhotoUri, the source picked or captured under request 1
                    // or 2; any exception while reading or starting the upload ends in an
                    // upload-failed toast.
                    InputStream in = mContext.getContentResolver().openInputStream(mPhotoUri);
                    // 读到流结束：available() 和一次 read 都可能只给出一部分
                    final byte[] buff = FileUpload.getBytes(in);
                    in.close();
                    // The URL template is filled with the host plus the server path and
                    // mApp.getOu(), and execute() starts the upload.
                    new FileUpload(mContext,
                            String.format(LinkInfo.postUserPhotoUrl, LinkInfo.Host + AppVar.getInstance().getServer("/"), mApp.getOu()),
                            buff, filename + ".jpg").execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showT(mContext, "头像上传失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 剪切裁剪图片
     */
    private void carpImg(Uri uri) {
        Intent intent = new Intent();
        // Implicit crop intent; its result returns to onActivityResult as request 200.
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//裁剪框比例
        intent.putExtra("aspectY", 1);
        // A 1:1 frame scaled to 100x100 pixels; return-data asks for the result as an inline
        // bitmap extra.
        intent.putExtra("outputX", 100);  //输出图片大小
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 200);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_TakePhoto:
                takePhoto();
                break;
            case R.id.id_changePwd:
                startActivity(new Intent(mContext, ChangePwdActivity.class));
                break;
            case R.id.id_loginOut:
                // Calls the static logout, which relies on the application instance rather than
                // this fragment.
                loginOut();
                break;
            default:
                break;
        }
    }
}
