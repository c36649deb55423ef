/*
 * Shows the signed-in user's profile, read from UserHelper's static fields, and lets the user
 * change the avatar, nickname, birthday, address and sex, or log out. Each edit runs its network
 * call on a plain background thread and reports back through one main-thread Handler. The toast
 * text travels through the shared toastStr field, which is written just before the message is
 * sent. After a successful change, HANDLER_SETDATA_SUCCESS refetches the profile and redraws it
 * with initTextView. Avatar picking goes through LQRPhotoSelectUtils, which depends on
 * onActivityResult being forwarded and on permission results retrying the camera or album action.
 */
package com.mivador.kz.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talsarex.myworklib.activity.Activity_ImgPreview;
import com.talsarex.myworklib.helper.AndroidPermission;
import com.talsarex.myworklib.photoview.LQRPhotoSelectUtils;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.helper.NetDataLayer;
import com.mivador.kz.helper.UserHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable row and the logout button, and onClick dispatches
 * by view id.
 */
public class Activity_UserInfo extends Activity_Base implements View.OnClickListener {

    /**
     * Holds the activity itself, set at the start of init. Dialogs, Glide and toasts use it,
     * including inside Handler and dialog callbacks.
     */
    private Context context;
    private LinearLayout layout_edit_face;
    private LinearLayout layout_edit_username;
    private LinearLayout layout_edit_phone;
    private LinearLayout layout_edit_sex;
    private LinearLayout layout_edit_birthday_date;
    private LinearLayout layout_edit_address;

    private CircleImageView headImage;
    private TextView tv_edit_phone;
    private TextView tv_edit_username;
    private TextView tv_edit_sex;
    private TextView tv_edit_birthday_date;
    private TextView tv_edit_address;
    private ImageView iv_edit_sex;

    /**
     * Values of Message.what that the worker threads send to handler.
     */
    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_SETDATA_SUCCESS = 2;
    private final int HANDLER_UPLOADIMAGE_SUCCESS = 3;

    /**
     * Worker threads write this just before sending HANDLER_SHOW_TOAST, and the handler reads it
     * only when it handles the message. A second write before that moment changes the text that is
     * shown.
     */
    String toastStr = "";

    /**
     * Created in init. onActivityResult and onRequestPermissionsResult call into it, so it must
     * exist before any photo flow starts.
     */
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // The order matters: views must be found before init, because init calls initTextView,
        // which writes to them, and before addListener attaches listeners to them.
        getViewId();
        init();
        addListener();

    }
    /**
     * Set in onFinish to the Uri of the most recently picked or captured image.
     */
    Uri imageUri = null;
    /**
     * The no-argument Handler binds to the looper of the thread that creates it. Field
     * initialisation runs with the activity on the main thread, so handleMessage may touch views.
     */
    private android.os.Handler handler = new android.os.Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HANDLER_SHOW_TOAST:
                    UserHelper.showToast(context,toastStr);
                    break;
                case HANDLER_SETDATA_SUCCESS:
                    // The callback ignores isSuccess, so the views are redrawn whether or not the
                    // refetch succeeded.
                    UserHelper.getUserInfData(context, new UserHelper.SetData() {
                        @Override
                        public void setSuccess(boolean isSuccess) {
                            initTextView();
                        }
                    });
                    break;
            }
        }
    };
    //接受来自服务器的数据进行数据的更新
    private void initTextView(){
        // An empty URL shows the logo directly. A URL that fails to load also falls back to the
        // logo through Glide's error image.
        if(UserHelper.userFace.length() > 0) {
            Glide.with(context)
                    .load(UserHelper.userFace)
                    .error(R.drawable.logo)
                    .into(headImage);
        }else{
            headImage.setImageResource(R.drawable.logo);
        }
        // The literal text "null" counts as no phone, so the placeholder label is shown instead.
        if(UserHelper.telephone.length()>0 && !UserHelper.telephone.equals("null")) {
            tv_edit_phone.setText(UserHelper.telephone);
        }else{
            tv_edit_phone.setText("未绑定手机号");
        }
        // Unlike phone, birthday and address, the name is not checked for the literal "null".
        if(UserHelper.userName.length()>0) {
            tv_edit_username.setText(UserHelper.userName);
        }else{
            tv_edit_username.setText("");
        }
        // Only "0" selects the male label and icon. Any other value, including an empty string,
        // shows female. This matches the Sex=0 and Sex=1 values sent by modifyUserSex.
        if(UserHelper.userSex.equals("0")) {
            tv_edit_sex.setText("男");
            iv_edit_sex.setImageResource(R.mipmap.sex_man);
        }else{
            tv_edit_sex.setText("女");
            iv_edit_sex.setImageResource(R.mipmap.sex_women);
        }
        if(!UserHelper.birthdayDate.isEmpty() && !UserHelper.birthdayDate.equals("null")) {
            tv_edit_birthday_date.setText(UserHelper.birthdayDate);
        }else{
            tv_edit_birthday_date.setText("");
        }
        if (!UserHelper.address.isEmpty() && !UserHelper.address.equals("null")) {
            tv_edit_address.setText(UserHelper.address);
        }else{
            tv_edit_address.setText("");
        }
    }
    //获取各个控件
    private void getViewId(){
            // Each cast must match the view type declared in activity_user_info, or findViewById's
            // result fails at runtime with ClassCastException.
            layout_edit_face = (LinearLayout) findViewById(R.id.layout_edit_face);
            layout_edit_username = (LinearLayout)findViewById(R.id.layout_edit_username);
            layout_edit_phone = (LinearLayout)findViewById(R.id.layout_edit_phone);
            layout_edit_sex = (LinearLayout)findViewById(R.id.layout_edit_sex);
            layout_edit_birthday_date = (LinearLayout)findViewById(R.id.layout_edit_birthday_date);
            layout_edit_address = (LinearLayout) findViewById(R.id.layout_edit_address);

            headImage = (CircleImageView) findViewById(R.id.iv_edit_face);
            tv_edit_phone = (TextView) findViewById(R.id.tv_edit_phone);
            tv_edit_username = (TextView) findViewById(R.id.tv_edit_username);
            tv_edit_sex = (TextView) findViewById(R.id.tv_edit_sex);
            tv_edit_birthday_date = (TextView) findViewById(R.id.tv_edit_birthday_date);
            tv_edit_address = (TextView) findViewById(R.id.tv_edit_address);
            iv_edit_sex = (ImageView) findViewById(R.id.iv_edit_sex);
    }

    //给各个控件添加点击事件
    private void addListener(){
            // layout_edit_phone gets no listener here, and onClick has no case for it, so tapping
            // the phone row does nothing.
            findViewById(R.id.radio_btn_logout).setOnClickListener(this);
            layout_edit_face.setOnClickListener(this);
            layout_edit_username.setOnClickListener(this);
            layout_edit_sex.setOnClickListener(this);
            layout_edit_birthday_date.setOnClickListener(this);
            layout_edit_address.setOnClickListener(this);
    }

    //初始化数据
    private void init(){
        // Must be assigned first, because getUserInfData, initTextView and the photo selector's
        // callbacks all use context.
        context = this;
        titletext.setText("个人资料");
        // The fetch completes later through the callback. Meanwhile the initTextView call just
        // below draws whatever values UserHelper already holds, so the screen is filled at once
        // and then refreshed.
        UserHelper.getUserInfData(context, new UserHelper.SetData() {
            @Override
            public void setSuccess(boolean isSuccess) {
                initTextView();
            }
        });
        initTextView();
        // onFinish receives the chosen or captured image file. The upload runs off the main
        // thread, and every outcome is reported back through handler.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                Log.e("Activity_UserInfo",outputFile.getAbsolutePath());
                imageUri = outputUri;
                final String path = outputFile.getAbsolutePath();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The user id goes into the query string, and the file at path is sent
                            // as the body.
                            String result = NetDataLayer.uploadFile(path,"https://www.server.example/KuaiZhenSSM/android/user/uploadImage?userId=" + UserHelper.userId);
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing "success" key reads as false and takes the failure branch.
                            // A null or non-JSON response makes the JSONObject constructor throw,
                            // which ends in the server-error toast.
                            if(jsonObject.optBoolean("success")){
                                toastStr = "头像上传成功";
                                // The new avatar URL from "data" is written both to App.sp, so it
                                // persists, and to UserHelper.userFace, so the next initTextView
                                // shows it.
                                App.sp.putString("userFace",jsonObject.optString("data"));
                                UserHelper.userFace = jsonObject.optString("data");
                                // Messages are handled in the order sent: the refetch starts
                                // first, then the toast appears. The third message has no case in
                                // handleMessage.
                                handler.sendEmptyMessage(HANDLER_SETDATA_SUCCESS);
                                handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                                handler.sendEmptyMessage(HANDLER_UPLOADIMAGE_SUCCESS);
                            }else{
                                toastStr = "头像上传失败";
                                handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                            }
                        }catch (Exception e){
                            toastStr = "服务器出错";
                            handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        }
                    }
                }).start();
            }
        }, true);
    }
    //上传图片到服务器
    public class Upload extends AsyncTask<String,Void,String>{
        //1.上传的文件
        File file;

        //2.要上传文件的构造函数
        public Upload(File file){
            this.file = file;
        }
        @Override
        protected String doInBackground(String... strings) {
            // execute must be called with at least one string. With none, strings[0] throws
            // ArrayIndexOutOfBoundsException.
            return NetDataLayer.uploadFile(file,strings[0]);
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a null response counts as failure, and the response body is not parsed.
            if(s != null){
                Toast.makeText(Activity_UserInfo.this.getBaseContext(),"上传成功",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(Activity_UserInfo.this.getBaseContext(),"上传失败",Toast.LENGTH_SHORT).show();
            }
        }
    }
    //修改用户头像请求事件处理
    private void modifyUserFace(){
        // The item index chosen in the dialog maps to: 0 view the avatar, 1 take a photo, 2 pick
        // from the album.
        final String[] mItems = new String[]{"查看头像", "拍照","相册选择"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(mItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        // The previewer receives the avatar as a one-element JSON array,
                        // [{"imageUrl": <userFace>}], and opens at index 0 with the logo as its
                        // drawable.
                        JSONArray jsonArray = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("imageUrl",UserHelper.userFace);
                            jsonArray.put(jsonObject);
                            Activity_ImgPreview.startPreview(Activity_UserInfo.this,0,jsonArray.toString(),R.drawable.logo,true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // When this returns false nothing happens here. The photo is taken later
                        // in onRequestPermissionsResult, if the CAMERA_CODE request is granted.
                        if(AndroidPermission.getCameraPermissions(Activity_UserInfo.this)){
                            mLqrPhotoSelectUtils.takePhoto();
                        }
                        break;
                    case 2:
                        // As with the camera case, a false result defers selectPhoto to the
                        // EXTERNAL_STORAGE_CODE branch of onRequestPermissionsResult.
                        if(AndroidPermission.getExternalStoragePermissions(Activity_UserInfo.this)){
                            mLqrPhotoSelectUtils.selectPhoto();
                        }
                        break;
                } } });
        Dialog dialog = builder.create();
        dialog.show();
    }

    //更改用户资料请求处理
    private void modifyUserData(String title,final int operType,String defaultValue){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_bottom,null);
        TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
        final TextView tv_sure = (TextView) v.findViewById(R.id.tv_sure);
        TextView tv_operType = (TextView) v.findViewById(R.id.tv_operType);
        final EditText et_operType = (EditText) v.findViewById(R.id.et_operType);
        tv_operType.setText(title);
        if(defaultValue.length() > 0){
            et_operType.setText(defaultValue);
        }
        // The dialog is created without a builder view and shown first. Its window then receives
        // the custom bottom-sheet view, gravity, animation, full width and transparent background.
        final Dialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(v);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog has no builder-set view. Clearing this flag lets the soft keyboard open for
        // the EditText placed in the window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String editTextStr = et_operType.getText().toString().trim();
                // Input that is blank after trimming only shows a toast asking for the field, and
                // the dialog stays open so the user can retry.
                if(editTextStr.length() == 0){
                    UserHelper.showToast(context,"请输入" + title);
                }else{
                    // The dialog closes before the request is sent. The outcome arrives later as a
                    // toast through handler.
                    dialog.dismiss();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String result = "";
                                switch (operType){
                                    case 0:
                                        // Phone changes go through a dedicated NetDataLayer call.
                                        // The other fields share one form-encoded POST endpoint.
                                        result = NetDataLayer.http_updatePhone("updatePhone",UserHelper.userId,editTextStr);
                                        break;
                                    case 1:
                                        // The user's text is URL-encoded as UTF-8 so characters
                                        // such as & or = cannot break the form body. For example,
                                        // "a&b" is sent as "a%26b".
                                        result = NetDataLayer.get_Http_Post("https://www.server.example/KuaiZhenSSM/android/user/updateUserData","UserID=" + UserHelper.userId + "&UserName=" + URLEncoder.encode(editTextStr, "UTF-8"));
                                        break;
                                    case 2:
                                        result = NetDataLayer.get_Http_Post("https://www.server.example/KuaiZhenSSM/android/user/updateUserData","UserID=" + UserHelper.userId + "&BirthDay=" + URLEncoder.encode(editTextStr, "UTF-8"));
                                        break;
                                    case 3:
                                        result = NetDataLayer.get_Http_Post("https://www.server.example/KuaiZhenSSM/android/user/updateUserData","UserID=" + UserHelper.userId + "&address=" + URLEncoder.encode(editTextStr, "UTF-8"));
                                        break;
                                    // An unmatched operType leaves result as "". new
                                    // JSONObject("") then throws, and the user sees the
                                    // server-error toast.
                                    default :
                                        break;
                                }
                                JSONObject jsonObject = new JSONObject(result);
                                if(jsonObject.optBoolean("success")){
                                    toastStr = "修改成功";
                                    handler.sendEmptyMessage(HANDLER_SETDATA_SUCCESS);
                                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                                }else{
                                    toastStr = "修改信息失败";
                                    handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                toastStr = "服务器出错";
                                handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                            }
                        }
                    }).start();
                }
            }
        });
    }

    //更改用户性别请求处理
    public void modifyUserSex(){
        // The index of the chosen item maps directly to the Sex value sent: 0 for the first item,
        // 1 for the second.
        String[] items = {"男","女"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
              new Thread(new Runnable() {
                  @Override
                  public void run() {
                      try {
                          String result = "";
                         switch (which){
                             case 0:
                                 result = NetDataLayer.get_Http_Post("https://www.server.example/KuaiZhenSSM/android/user/updateUserData","UserID=" + UserHelper.userId + "&Sex=0");
                                 break;
                             case 1:
                                 result = NetDataLayer.get_Http_Post("https://www.server.example/KuaiZhenSSM/android/user/updateUserData","UserID=" + UserHelper.userId + "&Sex=1");
                                 break;
                         }
                          // A null or non-JSON response throws here and is caught below, producing
                          // the server-error toast.
                          JSONObject jsonObject = new JSONObject(result);
                          if(jsonObject.optBoolean("success")){
                              toastStr = "修改成功";
                              handler.sendEmptyMessage(HANDLER_SETDATA_SUCCESS);
                              handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                          }else{
                              Activity_UserInfo.this.toastStr = "修改信息失败";
                              handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                          }
                      }catch (Exception e){
                          toastStr = "服务器出错";
                          handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                      }
                  }
              }).start();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        // Back presses and outside touches no longer dismiss the dialog, so it closes only when
        // the user picks one of the two items.
        dialog.setCancelable(false);
    }

    //事件监听
    @Override
    public void onClick(View v) {
        // The nickname, birthday and address rows open the shared edit dialog with operType 1, 2
        // and 3, each prefilled with the current UserHelper value.
        switch (v.getId()){
            case R.id.layout_edit_face:
                modifyUserFace();
                break;
            case R.id.layout_edit_username:
                this.modifyUserData("昵称",1,UserHelper.userName);
                break;
            case R.id.layout_edit_address:
                this.modifyUserData("地址",3,UserHelper.address);
                break;
            case R.id.layout_edit_sex:
                modifyUserSex();
                break;
            case R.id.layout_edit_birthday_date:
                this.modifyUserData("生日日期",2,UserHelper.birthdayDate);
                break;
            case R.id.radio_btn_logout:
                // UserHelper's logout routine runs before finish closes the screen.
                UserHelper.loginOut();
                finish();
                break;
        }
    }
    //调用图片选择器处理返回事件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding every result lets the selector finish a camera or album request and call
        // onFinish. It must run after super.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }
    //动态权限请求结果的处理
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case AndroidPermission.CAMERA_CODE:
                // grantResults may be empty when the permission prompt is interrupted, and that
                // case is treated as a denial. On grant, the action the user first picked is
                // retried.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    mLqrPhotoSelectUtils.takePhoto();
                }else{
                    // After a denial the user is offered a shortcut to grant the permission
                    // manually, using the framework AlertDialog rather than the support one used
                    // elsewhere.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                    builder.setMessage("拍照需要相机权限\n是否去设置");
                    builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The intent opens this app's page in system settings, identified by a
                            // "package:" Uri built from the app's package name.
                            Intent intent = new Intent()
                                    .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.fromParts("package", context.getPackageName(), null));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    // With cancelling disabled, the user must choose either the settings button or
                    // the cancel button.
                    dialog.setCancelable(false);
                    dialog.show();
                }
                break;
            case AndroidPermission.EXTERNAL_STORAGE_CODE:
                // Same pattern as the camera case: on grant the album picker opens, and on denial
                // a dialog offers the settings page.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    mLqrPhotoSelectUtils.selectPhoto();
                }else{
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                    builder.setMessage("访问相册需要存储权限\n是否去设置");
                    builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent()
                                    .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.fromParts("package", context.getPackageName(), null));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
                break;
        }
    }
}
