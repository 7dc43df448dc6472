/*
 * Collects a free-consultation form (symptom text, duration, age, sex, medication flag, department
 * and up to six photos) and submits it to one doctor, whose id arrives in the launching Intent.
 * Three request kinds share sendRequest: 0 submits the consultation over SOAP, 1 uploads one photo
 * by HTTP multipart post, and 2 loads the department list over SOAP. With photos attached,
 * submission is a chain: each upload's callback appends the returned picture reference to pic and
 * either uploads the next photo or fires the final submit. The path list always ends with an
 * "index" placeholder (the add-photo tile) until six real photos fill it. The isRequest flag
 * blocks all clicks while any request is in flight.
 */
package com.belredor.baihui.ui.ask;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.AskHandler;
import com.belredor.baihui.handler.BigDeptHandler;
import com.belredor.baihui.http.AjaxCallBack;
import com.belredor.baihui.http.AjaxParams;
import com.belredor.baihui.http.FinalHttp;
import com.belredor.baihui.http.entryhandler.HttpResult;
import com.belredor.baihui.model.ImgModel;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.DialogUtil;
import com.belredor.baihui.utils.ImageUtil;
import com.belredor.baihui.utils.MD5Util;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.TakePictureUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

public class AskFeeActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private TextView tvUse, tvDept, tvMan, tvWoman;
    private GridView gvImg;
    private EditText etContent, etLast, etAge;

    private Dialog dialog, deptDialog, delDialog;
    private File file;
    private AskImgAdapter adapter;
    private AskBigDeptAdapter deptAdapter;
    /**
     * Both SOAP calls go through the single wrapper method methodName; askMethod and bigDeptMethod
     * only name the inner operation inside the XML message. sex is "1" for man and "2" for woman,
     * bigDeptId stays empty until a department is picked, and pic collects the comma-joined
     * picture references returned by uploads.
     */
    private String doctorId, methodName = "getAppMesssage", askMethod = "SubmitFreeConsult", bigDeptMethod = "GetOcBigDeptList", 
            uploadUrl = Config.namesPace + "/hzfwh-web/public/zhuhai/uploadFile", bigDeptId = "", pic = "", sex = "1";
    /**
     * Photo models shown in the grid; a trailing entry whose path is "index" is the add-photo
     * placeholder, so size() is the real photo count plus one until six real photos leave no
     * placeholder.
     */
    private ArrayList<ImgModel> path = new ArrayList<ImgModel>();
    private TakePictureUtil tpu = new TakePictureUtil();
    /**
     * index is the position of the photo currently being uploaded in the chain; del is the grid
     * position awaiting delete confirmation.
     */
    private int index, del;
    /**
     * True from the moment a request is sent until its callback runs; onClick ignores every view
     * while it is set.
     */
    private boolean isRequest;
    private BigDeptHandler deptHandler = new BigDeptHandler();
    private AskHandler askHandler = new AskHandler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.ask_fee_activity);
        doctorId = getIntent().getStringExtra("doctorId");
        tvTitle.setText("免费咨询");
        TextView tvRight = (TextView) findViewById(R.id.title_view_tv_right);
        tvRight.setText("发布");
        tvRight.setOnClickListener(this);
        
        gvImg = (GridView) findViewById(R.id.gv_img);
        tvUse = (TextView) findViewById(R.id.tv_use);
        tvDept = (TextView) findViewById(R.id.tv_dept);
        tvMan = (TextView) findViewById(R.id.tv_man);
        tvWoman = (TextView) findViewById(R.id.tv_woman);
        etContent = (EditText) findViewById(R.id.et_content);
        etLast = (EditText) findViewById(R.id.et_keep);
        etAge = (EditText) findViewById(R.id.et_age);
        
        tvUse.setOnClickListener(this);
        tvDept.setOnClickListener(this);
        tvMan.setOnClickListener(this);
        tvWoman.setOnClickListener(this);
        tvMan.setSelected(true);
        
        // Seed the grid with only the add-photo placeholder, so a fresh form has path.size() == 1.
        ImgModel imgModel = new ImgModel();
        imgModel.path = "index";
        imgModel.bm = BitmapFactory.decodeResource(getResources(), R.drawable.add_photo);
        path.add(imgModel);
        
        adapter = new AskImgAdapter(this, path);
        gvImg.setAdapter(adapter);
        gvImg.setOnItemClickListener(this);
        gvImg.setOnItemLongClickListener(this);
        
        // Prefetch the department list so the department picker can open without waiting.
        sendRequest(2, null, null, null);
    }

    @Override
    public void onClick(View v) {
        // Dialog buttons are routed here too, so a busy request also blocks the camera, album,
        // delete and department dialogs.
        if (!isRequest) {
            switch (v.getId()) {
            case R.id.title_view_tv_right:
                String content = etContent.getText().toString().trim();
                if ("".equals(content)) {
                    Toast.makeText(activity, "请描述症状", Toast.LENGTH_SHORT).show();
                    return;
                }
                String age = etAge.getText().toString().trim();
                if ("".equals(age)) {
                    Toast.makeText(activity, "请输入你的年龄", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                String last = etLast.getText().toString().trim();
                if ("".equals(last)) {
                    Toast.makeText(activity, "请描述症状持续时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // Reset the upload chain so a retried submit starts from the first photo with an
                // empty picture list.
                index = 0;
                pic = "";
                // More than one entry means at least one real photo besides the placeholder, so
                // photos are uploaded first and the submit happens from the upload callback.
                if (path.size() > 1) {
                    sendRequest(1, content, last, age);
                } else {
                    sendRequest(0, content, last, age);
                }
                break;
            case R.id.dialog_public_tv_camera:
                dialog.dismiss();
                file = tpu.startCamera(this);
                break;
            case R.id.dialog_public_tv_album:
                dialog.dismiss();
                tpu.selectPicFromLocal(this);
                break;
            case R.id.dialog_public_tv_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_man:
                sex = "1";
                tvMan.setSelected(true);
                tvWoman.setSelected(false);
                break;
            case R.id.tv_woman:
                sex = "2";
                tvMan.setSelected(false);
                tvWoman.setSelected(true);
                break;
            case R.id.tv_use:
                if (tvUse.isSelected()) {
                    tvUse.setSelected(false);
                    tvUse.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ask_use, 0);
                } else {
                    tvUse.setSelected(true);
                    tvUse.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ask_use_p, 0);
                }
                break;
            case R.id.tv_dept:
                // An empty list means the startup fetch failed or returned nothing; refetch
                // instead of opening an empty picker.
                if (deptHandler.list.size() == 0) {
                    sendRequest(2, null, null, null);
                    return;
                }
                // The picker is built once around deptHandler.list and reused on later taps.
                if (deptDialog == null) {
                    deptAdapter = new AskBigDeptAdapter(this, deptHandler.list);
                    deptDialog = new DialogUtil().typeDialog(this, this, deptAdapter);
                    TextView tvType = (TextView) deptDialog.findViewById(R.id.tv_type);
                    tvType.setText("请选择科室");
                }
                deptDialog.show();
                break;
            case R.id.dialog_tv_cancel:
                delDialog.dismiss();
                break;
            case R.id.dialog_tv_sure:
                // del was set by the long-press handler just before this dialog was shown.
                path.remove(del);
                delDialog.dismiss();
                // Removing one of six real photos leaves five with no placeholder, so the
                // add-photo tile is appended again; e.g. six real photos, delete one, add
                // placeholder, size back to 6.
                if (path.size() == 5 && !"index".equals(path.get(4).path)) {
                    ImgModel imgModel = new ImgModel();
                    imgModel.path = "index";
                    imgModel.bm = BitmapFactory.decodeResource(getResources(), R.drawable.add_photo);
                    path.add(imgModel);
                }
                adapter.notifyDataSetChanged();
                break;
            }
            super.onClick(v);
        }
    }

    /**
     * which chooses the request: 0 builds the consultation XML from the arguments and form state,
     * 1 builds a signed multipart upload of path.get(index), 2 builds the department-list XML.
     * desc, symptomTime and age are only read for 0.
     */
    private void sendRequest(int which, String desc, String symptomTime, String age) {
        SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
        AjaxParams params = new AjaxParams();
        switch (which) {
        case 0:
            // Medication status sent as text, chosen by the tvUse toggle.
            String drug = "目前没有用药";
            if (tvUse.isSelected()) {
                drug = "已经在用药";
            }
            soapObject.addProperty("message", askHandler.submitXML(askMethod, sp.getStringData("userId", ""), doctorId,
                    desc, symptomTime, drug, bigDeptId, pic, age, sex));
            break;
        case 1: 
            // The millisecond timestamp serves as the nonce; the signature is the MD5 of the fixed
            // query string with that nonce and Config.key appended.
            String signature, nonceStr = System.currentTimeMillis() + "";
            
            signature = "hospitalId=REGION&method=uploadFile&nonceStr=" + nonceStr + "&openId=REGION&key="
                    + Config.key;
            
            params = new AjaxParams();
            params.put("signature", MD5Util.crypt(signature));
            params.put("nonceStr", nonceStr);
            params.put("hospitalId", "REGION");
            params.put("openId", "REGION");
            
            ImgModel m = path.get(index);
            System.out.println("path-->" + m.path);
            try {
                // The photo is re-read from disk at up to 800 by 800 and streamed, keeping the
                // original file name.
                File file = new File(m.path);
                params.put("multiFile", ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(800, 800, m.path, false)), 
                        file.getName());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                dismissLoading();
                isRequest = false;
                return;
            }
            break;
        case 2:
            soapObject.addProperty("message", deptHandler.getBigDeptXML(bigDeptMethod));
            break;
        }
        // Set only after the request is fully built, so the early return in the upload case leaves
        // the form usable.
        isRequest = true;
        showLoading();
        // Uploads use the HTTP client and postAjaxCallBack; both SOAP kinds share ajaxCallBack,
        // which tells them apart by which.
        if (which == 1) {
            FinalHttp.fp.post(uploadUrl, params, postAjaxCallBack, which);
        } else {
            SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName, ajaxCallBack, which);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
        case R.id.gv_img:
            // Only the placeholder tile opens the camera/album chooser; taps on real photos do
            // nothing.
            if ("index".equals(path.get(position).path)) {
                if (dialog == null) {
                    dialog = new DialogUtil().picDialog(this, this);
                }
                dialog.show();
            }
            break;
        case R.id.common_lv:
            // A click on this list is treated as a department pick and stores its id and name for
            // the next submit.
            deptDialog.dismiss();
            bigDeptId = deptHandler.list.get(position).bigDeptId;
            tvDept.setText(deptHandler.list.get(position).bigDeptName);
            break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only real photos can be deleted; long-pressing the placeholder is consumed without
        // effect.
        if (!"index".equals(path.get(position).path)) {
            if (delDialog == null) {
                delDialog = new DialogUtil().sureDialog(this, "确定删除？", "取消", this);
            }
            delDialog.show();
            del = position;
        }
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TakePictureUtil.REQUEST_CAMERA) {
            HashMap<String, Object> hp = tpu.onStartCammeraResult(this, file, 300, 300);
            if (hp == null) {
                return;
            }
            // Size 6 means five real photos plus the placeholder, so the new photo takes slot 5
            // and no placeholder is re-added, capping photos at six. Otherwise the photo replaces
            // the placeholder and a new one is appended, e.g. size 2 becomes 3.
            if (path.size() == 6) {
                // Sixth picture replaces the add-photo slot
                ImgModel im = new ImgModel();
                im.path = (String) hp.get("path");
                im.bm = (Bitmap) hp.get("bitmap");
                path.set(5, im);
            } else {
                ImgModel im = new ImgModel();
                im.path = (String) hp.get("path");
                im.bm = (Bitmap) hp.get("bitmap");
                
                path.set(path.size() - 1, im);
                ImgModel imgModel = new ImgModel();
                imgModel.path = "index";
                imgModel.bm = BitmapFactory.decodeResource(getResources(), R.drawable.add_photo);
                path.add(imgModel);
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == TakePictureUtil.REQUEST_ALBUM) {
            // Same slot logic as the camera branch, fed from the chosen album image.
            HashMap<String, Object> hp = tpu.onSelectPicResult(this, data, 300, 300);
            if (hp == null) {
                return;
            }
            if (path.size() == 6) {
                ImgModel im = new ImgModel();
                im.path = (String) hp.get("path");
                im.bm = (Bitmap) hp.get("bitmap");
                path.set(5, im);
            } else {
                ImgModel im = new ImgModel();
                im.path = (String) hp.get("path");
                im.bm = (Bitmap) hp.get("bitmap");
                
                path.set(path.size() - 1, im);
                ImgModel imgModel = new ImgModel();
                imgModel.path = "index";
                imgModel.bm = BitmapFactory.decodeResource(getResources(), R.drawable.add_photo);
                path.add(imgModel);
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Handles each photo upload response and drives the rest of the chain; the response is parsed
     * with deptHandler, whose baseModel carries the return code and picture reference.
     */
    private AjaxCallBack<HttpResult> postAjaxCallBack = new AjaxCallBack<HttpResult>() {

        public void onSuccess(HttpResult result) {
            System.out.println("result->" + result.baseJson);
            isRequest = false;
            dismissLoading();
            // Drops the first and last characters, which wrap the XML body in the response;
            // strings of two characters or fewer are left as they are.
            if (result.baseJson != null && result.baseJson.length() > 2) {
                result.baseJson = result.baseJson.substring(1, result.baseJson.length() - 1);
            }
            try {
                ParseXML.parse(result.baseJson, deptHandler);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Trace with path [A, B, placeholder]: A uploads, pic "a", index 1; B is real, so pic
            // "a," and upload B; then pic "a,b", index 2 hits the placeholder and the consultation
            // is submitted.
            if ("0".equals(deptHandler.baseModel.returnCode)) {
                pic += deptHandler.baseModel.pic;
                index++;
                // Running past the end happens when six real photos left no placeholder.
                if (index >= path.size()) {
                    sendRequest(0, etContent.getText().toString().trim(), etLast.getText().toString().trim(), 
                            etAge.getText().toString().trim());
                } else {
                    if ("index".equals(path.get(index).path)) {
                        System.out.println("pic-->" + pic);
                        sendRequest(0, etContent.getText().toString().trim(), etLast.getText().toString().trim(), 
                                etAge.getText().toString().trim());
                    } else {
                        pic += ",";
                        sendRequest(1, null, null, null);
                    }
                }
            } else {
                // The chain stops with pic partly filled; a new submit resets index and pic and
                // uploads every photo again.
                Toast.makeText(activity, deptHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
            }
        }

        // Any upload failure aborts the chain without submitting the consultation.
        public void onFailure(int which, Throwable throwable) {
            isRequest = false;
            dismissLoading();
            Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
        };
    };
    
    /**
     * Handles both SOAP replies, the consultation submit (which 0) and the department list (which
     * 2); the answer XML is the first property of the result object.
     */
    private com.belredor.baihui.soap.AjaxCallBack<SoapResult> ajaxCallBack = new com.belredor.baihui.soap.AjaxCallBack<SoapResult>() {

        public void onSuccess(SoapResult result) {
            dismissLoading();
            isRequest = false;
            // A missing or empty SOAP body is reported without parsing.
            if (result.object == null || result.object.getPropertyCount() == 0) {
                Toast.makeText(activity, "数据有误", Toast.LENGTH_SHORT).show();
                return;
            }
            String xml = result.object.getPropertyAsString(0);
            System.out.println("result->" + xml);
            if (xml == null) {
                Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.which == 0) {
                try {
                    ParseXML.parse(xml, askHandler);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if ("0".equals(askHandler.baseModel.returnCode)) {
                    
                    Toast.makeText(activity, "你的咨询已提交成功", Toast.LENGTH_SHORT).show();
                    // Lets the calling screen know a consultation was created before this one
                    // closes.
                    setResult(RESULT_OK);
                    doFinish();
                } else {
                    Toast.makeText(activity, askHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other which is the department list; parsing it into deptHandler fills the
                // data the department picker reads.
                try {
                    ParseXML.parse(xml, deptHandler);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Departments are loaded silently; only a non-zero return code is shown to the
                // user.
                if (!"0".equals(deptHandler.baseModel.returnCode)) {
                    Toast.makeText(activity, deptHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Failure of either SOAP call only clears the busy state, so the user can retry the submit
        // or reopen the department picker.
        public void onFailure(int which, Throwable throwable) {
            dismissLoading();
            isRequest = false;
            Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
        }
    };
}
