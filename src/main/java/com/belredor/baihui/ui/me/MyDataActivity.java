/*
 * Shows and edits the signed-in user's profile: nickname, avatar, gender, age and phone. On create
 * these are read from the preferences store sp into the views. Tapping the title's right button
 * saves the form. If path holds a locally picked image, that image is first posted as a multipart
 * upload, and the server picture address from the reply replaces path. The SOAP update is then
 * sent with the form values; with no local image it goes out straight away. The shared
 * loginHandler parses both replies into userModel, and isRequest makes onClick ignore every tap
 * while either call is outstanding.
 */
package com.belredor.baihui.ui.me;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.LoginHandler;
import com.belredor.baihui.http.AjaxCallBack;
import com.belredor.baihui.http.AjaxParams;
import com.belredor.baihui.http.FinalHttp;
import com.belredor.baihui.http.entryhandler.HttpResult;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.DialogUtil;
import com.belredor.baihui.utils.ImageUtil;
import com.belredor.baihui.utils.MD5Util;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.TakePictureUtil;
import com.belredor.baihui.view.CircleBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

/**
 * 设置--个人信息
 */

public class MyDataActivity extends BaseActivity {

    /**
     * 方法名
     */
    private String methodName = "getAppMesssage";
    /**
     * Method name handed to loginHandler.updateXML to build the message body; the SOAP call itself
     * is always made under methodName.
     */
    private String updateMethod = "UpdateUserInfo";
    /**
     * Multipart endpoint for avatar uploads, built on the same base as the SOAP namespace.
     */
    private String uploadUrl = Config.namesPace + "/hzfwh-web/public/zhuhai/uploadFile";

    /**
     * Parses both the upload reply and the update reply; its userModel holds the returnCode,
     * returnMsg and pic read by the most recent parse.
     */
    private LoginHandler loginHandler;

    private ImageView ivFace;
    private ImageView ivAdd;
    private EditText etNickName;
    private EditText etAge;
    private EditText etPhone;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Picture source chooser, created on the first avatar tap and reused afterwards.
     */
    private Dialog dialog;
    private TakePictureUtil tpu;
    private Uri outputUri;
    /**
     * Avatar location: null until an image is picked, a plain local file path after a camera,
     * album or crop result, and a server address after a successful upload or after sendRequest
     * falls back to the cached urlPic; onClick uses the presence of "http" to tell a local path
     * from a server one.
     */
    private String path;
    /**
     * Target file returned by startCamera, handed back to onStartCammeraResult when the camera
     * returns.
     */
    private File file;

    private TextView tvMan;
    private TextView tvWoman;

    /**
     * Gender code sent to the server and stored under userGender: "1" for the man option, "2" for
     * the woman option.
     */
    private String sex = "1";

    /**
     * True from the moment a request is sent until its callback runs; onClick ignores all taps
     * while it is set, so a second save cannot start during the first.
     */
    private boolean isRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.my_data_activity);

        loginHandler = new LoginHandler();
        tpu = new TakePictureUtil();

        // Must run before showDataToView, which uses imageLoader and options to draw the saved
        // avatar.
        initOption();

        tvTitle.setText("账号信息");

        TextView tvRight = (TextView) findViewById(R.id.title_view_tv_right);
        tvRight.setOnClickListener(this);
        tvRight.setText("修改");

        ivFace = (ImageView) findViewById(R.id.iv_face);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        etNickName = (EditText) findViewById(R.id.et_nickname);
        tvMan = (TextView) findViewById(R.id.tv_man);
        tvWoman = (TextView) findViewById(R.id.tv_woman);
        etAge = (EditText) findViewById(R.id.et_age);
        etPhone = (EditText) findViewById(R.id.et_phone);

        ivFace.setOnClickListener(this);
        ivAdd.setOnClickListener(this);

        tvMan.setOnClickListener(this);
        tvWoman.setOnClickListener(this);

        findViewById(R.id.tv_phone).setOnClickListener(this);

        showDataToView();
    }

    /**
     * Fills the form from the preferences cache. A nickname stored as the text "null" is shown as
     * empty. With a saved urlPic the avatar is loaded and the add icon hidden; without one the add
     * icon stays visible. A missing gender defaults to "1", and any value other than "1" selects
     * the woman option.
     */
    private void showDataToView() {
        String name = sp.getStringData("nickname", "");// 昵称
        if (TextUtils.isEmpty(name) || "null".equals(name)) {
            name = "";
        }
        etNickName.setText(name);

        String faceUrl = sp.getStringData("urlPic", "");// 头像地址
        if (!TextUtils.isEmpty(faceUrl)) {
            ivAdd.setVisibility(View.GONE);
            imageLoader.displayImage(faceUrl, ivFace, options);
        } else {
            ivAdd.setVisibility(View.VISIBLE);
        }

        sex = sp.getStringData("userGender", "1");// 用户性别

        if ("1".equals(sex)) {
            tvMan.setSelected(true);
        } else {
            tvWoman.setSelected(true);
        }

        etAge.setText(sp.getStringData("userAge", ""));
        etPhone.setText(sp.getStringData("phone", ""));
    }


    /**
     * Avatar options: an empty URI shows the default person drawable, images are cached in memory
     * and on disc, decoded at power-of-two subsamples and drawn through CircleBitmapDisplayer.
     */
    private void initOption() {
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.person_default)
                .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new CircleBitmapDisplayer()).build();

        imageLoader = ImageLoader.getInstance();
    }


    /**
     * webservice请求
     *
     * @param which 请求标识
     */
    private void sendRequest(int which) {
        // Only which 0 adds a message property; the update method name travels inside that XML,
        // not as the SOAP method.
        SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
        switch (which) {
            case 0:
                // With no new image picked, the cached urlPic is sent so the current avatar is
                // kept; this also fills path, so later saves skip the upload while it holds an
                // address.
                if (path == null) {
                    path = sp.getStringData("urlPic", "");
                }

                // updateXML receives userId, userName, the trimmed nickname and age, the gender
                // code, an empty value and the avatar path, in that order.
                soapObject.addProperty("message", loginHandler.updateXML(updateMethod, sp.getStringData("userId", ""),
                        sp.getStringData("userName", ""), etNickName.getText().toString().trim(),
                        etAge.getText().toString().trim(), sex, "", path));
                break;
        }

        isRequest = true;
        showLoading();
        SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName, new com.belredor.baihui.soap.AjaxCallBack<SoapResult>() {

            @Override
            public void onSuccess(SoapResult t) {

                dismissLoading();
                isRequest = false;
                // A null result, an empty property list and a null first property each end with
                // their own toast and leave the cache unchanged.
                if (t == null) {
                    Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
                } else {
                    if (t.object.getPropertyCount() == 0) {
                        Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
                    } else {
                        String result = t.object.getPropertyAsString(0);
                        System.out.println("result->" + result);
                        if (result == null) {
                            Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        switch (t.which) {
                            case 0:
                                try {
                                    // Parse errors are only printed; the returnCode check below
                                    // still runs on loginHandler.userModel.
                                    ParseXML.parse(result, loginHandler);
                                } catch (ParserConfigurationException e) {
                                    e.printStackTrace();
                                } catch (SAXException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // A returnCode of "0" copies the saved values into the cache so
                                // showDataToView shows them next time, then closes the screen;
                                // phone is neither sent nor stored here. Any other code shows the
                                // server's returnMsg and keeps the screen open.
                                if ("0".equals(loginHandler.userModel.returnCode)) {
                                    sp.setStringData("nickname", etNickName.getText().toString().trim());// 昵称
                                    sp.setStringData("userGender", sex);// 用户性别
                                    sp.setStringData("userAge", etAge.getText().toString().trim());// 用户年龄
                                    // An empty path leaves the cached avatar as it was.
                                    if (path != null && !"".equals(path)) {
                                        sp.setStringData("urlPic", path);// 头像地址
                                    }

                                    Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                                    doFinish();
                                } else {
                                    Toast.makeText(activity, loginHandler.userModel.returnMsg, Toast.LENGTH_SHORT)
                                            .show();
                                }
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int which, Throwable throwable) {
                dismissLoading();
                isRequest = false;
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, which);
    }

    /**
     * 上传头像
     *
     * @param which which
     */
    private void uploadImg(int which) {
        AjaxParams params = new AjaxParams();
        switch (which) {

            case 0:
                // The current time in milliseconds is the nonce; it is part of the signed string
                // and is also sent as its own field.
                String nonceStr = System.currentTimeMillis() + "";
                // Fields appear in the fixed order hospitalId, method, nonceStr, openId, then key;
                // for a nonce of 123 the string reads
                // hospitalId=REGION&method=uploadFile&nonceStr=123&openId=REGION&key= followed by
                // Config.key, and only its MD5 digest is put in the request.
                String signature = "hospitalId=REGION&method=uploadFile&nonceStr=" + nonceStr
                        + "&openId=REGION&key=" + Config.key;
                params = new AjaxParams();
                params.put("signature", MD5Util.crypt(signature));
                params.put("nonceStr", nonceStr);
                params.put("hospitalId", "REGION");
                params.put("openId", "REGION");

                // 上传头像
                System.out.println("path-->"+path);
                // The image is decoded to a bitmap bounded by 400 by 400 and streamed under the
                // file's own name. Any exception here shows a toast, resets the loading state and
                // returns before anything is posted.
                try {
                    File file = new File(path);
                    params.put("multiFile",
                            ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(400, 400, path, false)),
                            file.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                    dismissLoading();
                    isRequest = false;
                    return;
                }

                break;
        }
        isRequest = true;
        showLoading();
        // The reply is handled by postAjaxCallBack, which chains into sendRequest(0) on success.
        FinalHttp.fp.post(uploadUrl, params, postAjaxCallBack, which);
    }

    /**
     * Handles the avatar upload reply. It clears isRequest before sendRequest(0) sets it again, so
     * the flag stays raised across the whole save except between the two calls.
     */
    private AjaxCallBack<HttpResult> postAjaxCallBack = new AjaxCallBack<HttpResult>() {
        @Override
        public void onSuccess(HttpResult t) {
            System.out.println("result->" + t.baseJson);

            isRequest = false;
            dismissLoading();

            // The first and last characters are cut off before parsing; a 10-character body keeps
            // characters 1 through 8. A null body or one of length 2 or less is parsed unchanged.
            if (t.baseJson != null && t.baseJson.length() > 2) {
                t.baseJson = t.baseJson.substring(1, t.baseJson.length() - 1);
            }

            try {
                ParseXML.parse(t.baseJson, loginHandler);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // On returnCode "0" the server's pic value replaces the local path, so the update
            // sends, and the cache later stores, the server address rather than the device file.
            if ("0".equals(loginHandler.userModel.returnCode)) {
                path = loginHandler.userModel.pic;
                sendRequest(0);
            } else {
                Toast.makeText(activity, loginHandler.userModel.returnMsg, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onFailure(int which, Throwable throwable) {
            isRequest = false;
            dismissLoading();
            Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    public void onClick(View v) {
        if (!isRequest) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.title_view_tv_right:
                    // A null path (no new image) or one containing "http" skips the upload and
                    // sends the update directly; any other path is uploaded first.
                    if (path == null || path.contains("http")) {
                        sendRequest(0);
                    } else {
                        uploadImg(0);
                    }
                    break;
                case R.id.tv_man:
                    // Each gender tap sets the code and selects only its own option, so exactly
                    // one is shown as selected.
                    sex = "1";
                    tvMan.setSelected(true);
                    tvWoman.setSelected(false);
                    break;
                case R.id.tv_woman:
                    sex = "2";
                    tvMan.setSelected(false);
                    tvWoman.setSelected(true);
                    break;
                case R.id.iv_face:
                case R.id.iv_add:
                    // The camera, album and cancel cases below each call dialog.dismiss(), so they
                    // depend on the dialog having been created here first.
                    if (dialog == null) {
                        dialog = new DialogUtil().picDialog(MyDataActivity.this, this);
                    }
                    dialog.show();
                    break;
                case R.id.dialog_public_tv_camera:
                    dialog.dismiss();
                    // The returned file is kept so the camera result can be matched to it in
                    // onActivityResult.
                    file = tpu.startCamera(MyDataActivity.this);
                    break;
                case R.id.dialog_public_tv_album:
                    dialog.dismiss();
                    tpu.selectPictrue(MyDataActivity.this);
                    break;
                case R.id.dialog_public_tv_cancel:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the helper is given the captured file and 350 by 350 bounds, and returns
        // a map with the image path or null; on null, path and the preview stay as they were.
        if (requestCode == TakePictureUtil.REQUEST_CAMERA) {// 拍摄返回
            HashMap<String, Object> hp = tpu.onStartCammeraResult(MyDataActivity.this,
                    file, 350, 350);
            if (file != null) {
                System.out.println("file 1-->"+file.getPath());
            }
            if (hp == null) {
                return;
            }
            path = (String) hp.get("path");
            System.out.println("path 1-->"+path);

            if (!path.startsWith("file://")) {
                imageLoader.displayImage("file://" + path, ivFace, options);
            } else {
                imageLoader.displayImage(path, ivFace, options);
            }

        } else if (requestCode == TakePictureUtil.REQUEST_ALBUM) {// 相册返回
            // Album result: same handling as the camera branch, but the picked image is taken from
            // the returned intent.
            HashMap<String, Object> hp = tpu.onSelectPicResult(MyDataActivity.this,
                    data, 350, 350);
            if (hp == null) {
                return;
            }
            path = (String) hp.get("path");
            System.out.println("path 2-->"+path);
            if (!path.startsWith("file://")) {
                imageLoader.displayImage("file://" + path, ivFace, options);
            } else {
                imageLoader.displayImage(path, ivFace, options);
            }

        } else if (requestCode == 3) {// 图片裁剪返回
            // Request code 3 takes the image location from outputUri; the bitmap in the returned
            // intent is only checked for null and logged.
            if (data != null) {
                Bitmap bitmap = data.getParcelableExtra("data");
                System.out.println("bitmap-->" + (bitmap == null));
            }
            path = outputUri.getPath();
            System.out.println("path 3-->"+path);
            if (!path.startsWith("file://")) {
                imageLoader.displayImage("file://" + path, ivFace, options);
            } else {
                imageLoader.displayImage(path, ivFace, options);
            }
        }
        // The base class sees every result after this screen has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
