/*
 * Screen for adding, viewing, editing or deleting one emergency (SOS) contact made of a name, a
 * phone number and an optional head picture. The launching intent picks the starting mode through
 * a "titleflag" string or an "EmergencyBean" under "data", and setUIByOperateFlag switches widgets
 * between add, browse and edit. Head pictures from the camera, the album or the phone's contacts
 * all end up in one temp file, photoPath. addEmergency checks that file to decide whether to
 * upload it. Saving and deleting are Volley POSTs whose listeners report the server's ret_code,
 * return the bean through setResult and finish the screen.
 */
package com.cymevex.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.landenia.side.filter.EmojiFilter;
import com.cymevex.app.contacts.CustomPhoneActivity;
import com.cymevex.app.data.EmergencyBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.dialog.EditLinearLayout;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.dialog.TextLinearLayout;
import com.cymevex.app.framework.GlobalInit;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.ContactInfoUtil;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.FileUtil;
import com.cymevex.app.utils.Logger;
import com.cymevex.app.utils.MenuUtils;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.StrUtils;
import com.jimi.child.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SosContactOperateActivity extends BaseActivity implements
        View.OnClickListener {
    private Context ctx;
    private TextView mRightView;
    TextLinearLayout addFromContact;
    EditLinearLayout nameInput;
    EditText nameInputEdit;
    EditLinearLayout numInput;
    EditText numInputEdit;
    ImageView headIv;
    TextView deleteTV;
    public static final int OPERATE_ADD_FLAG = 1;
    public static final int OPERATE_BROWER_FLAG = 2;
    public static final int OPERATE_EDIT_FLAG = 3;
    EmergencyBean emergency;
    MenuUtils menuUtils;
    private String order;
    /**
     * One of the OPERATE_* constants, starting in add mode; onCreate may replace it from the
     * intent, and loadData or a title-bar click may change it later.
     */
    private int currentOperateFlag = OPERATE_ADD_FLAG;
    /**
     * Held softly so the decoded cropped album picture does not keep the bitmap alive once the
     * ImageView no longer needs it.
     */
    private SoftReference<Bitmap> headBmp;
    private boolean isSlectPicd;
    /**
     * Set by addEmergency to the temp head file and deleted after a successful save.
     */
    private File mUploadFile;
    /**
     * A fresh UUID per activity instance, so camera output, crop output and contact pictures of
     * this screen all share one file name that differs from other instances.
     */
    private String photoName = Access.getUUID() + ".jpg";
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private String photoPath = "";
    private Bitmap bitmap;
    private String name, num;
    private Boolean isSelect = false;
    private String mName;
    private String mPhone;
    private String mTitleFlag="";
    private static final String TAG = SosContactOperateActivity.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shortcut_sos_contact_operate_activity);
        setTitleText(R.string.sos_constact_title);
        setRightTitleText(R.string.finish);
        ctx = this;
        // Same path that the camera, crop and contact-picture branches write to and that
        // addEmergency later checks for an upload.
        photoPath = GlobalInit
                .getInstance((Activity) ctx).getTempPath() + photoName;
        // Set when this screen is relaunched from the contacts picker, so the mode in use before
        // the jump (for example "3" for edit) comes back; parseInt throws on a non-numeric value.
        mTitleFlag=getIntent().getStringExtra("titleflag");
        if (!TextUtils.isEmpty(mTitleFlag)) {
            currentOperateFlag = Integer.parseInt(mTitleFlag);
            }

        initView();
        initMenu();
        loadData();
    }

    private void initView() {
        mRightView = (TextView) findViewById(R.id.title_right_text);
        if (!DateUtil.isZh(this.getApplicationContext())) {
      	} 
              
        addFromContact = (TextLinearLayout) findViewById(R.id.add_layout);
        nameInput = (EditLinearLayout) findViewById(R.id.input_name);
        numInput = (EditLinearLayout) findViewById(R.id.input_num);
        headIv = (ImageView) findViewById(R.id.head_iv);
        deleteTV = (TextView) findViewById(R.id.deleteBtn);
        nameInputEdit = nameInput.getInputView();
        numInputEdit = numInput.getInputView();
        numInputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        addFromContact.setLeftImg(R.drawable.contact_icon);
        addFromContact.setContent(getString(R.string.add_from_contacts));
        // Non-Chinese locales get four trailing spaces on the name title, likely to line its input
        // up with the number row.
        if (DateUtil.isZh(this.getApplicationContext())) {
        	nameInput.setTitle(getString(R.string.name));
    	} else {
    		nameInput.setTitle(getString(R.string.name) + "    ");
    	}
        numInput.setTitle(getString(R.string.number));
        numInput.setInputType(InputType.TYPE_CLASS_PHONE);
        addFromContact.setOnClickListener(this);
        headIv.setOnClickListener(this);
        deleteTV.setOnClickListener(this);
        setUIByOperateFlag(currentOperateFlag);
    }

    /**
     * Strips emoji from the name field as the user types: when filtering changes the text it is
     * written back, the cursor moves to the end and a toast explains why.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            String editable = nameInputEdit.getText().toString();
            String str = EmojiFilter.stringFilter(editable.toString());
            // Comparing before writing back stops an endless loop, because setText fires
            // onTextChanged again but the second pass finds nothing left to filter.
            if (!editable.equals(str)) {
                nameInputEdit.setText(str);
                nameInputEdit.setSelection(str.length());
                Toast.makeText(SosContactOperateActivity.this,
                        getResources().getString(R.string.not_special_char),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Extras "name" and "phone" are copied into the inputs once and then removed from the intent,
     * so a later resume does not overwrite what the user typed since.
     */
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();

        mName = intent.getStringExtra("name");
        Logger.e("----->1", "" + mName);
        mPhone = intent.getStringExtra("phone");
        Logger.e("----->1", "" + mPhone);

        if (!TextUtils.isEmpty(mName)) {
            nameInputEdit.setText("" + mName);
            Logger.e("----->2", "" + mName);
            numInputEdit.setText("" + mPhone);
            Logger.e("----->2", "" + mPhone);
            intent.removeExtra("name");
            intent.removeExtra("phone");
        }
    }

    /**
     * 根据操作的动作来改变布局的各组件的属性
     * 
     * @param operateFlag
     */
    @SuppressWarnings("deprecation")
	private void setUIByOperateFlag(int operateFlag) {
        // ADD makes everything editable and hides delete; BROWSE makes the inputs non-focusable
        // and relabels the right title "edit"; EDIT restores focus and shows delete; any other
        // value changes nothing.
        switch (operateFlag) {
        case OPERATE_ADD_FLAG:
            setTitleText(R.string.add_sos_constact);
            headIv.setClickable(true);
            nameInput.getInputView().setFocusable(true);
            numInput.getInputView().setFocusable(true);
            nameInput.getInputView().setHint(R.string.name);
            numInput.getInputView().setHint(R.string.number);
            addFromContact.setVisibility(View.VISIBLE);
            deleteTV.setVisibility(View.GONE);
            break;
        case OPERATE_BROWER_FLAG:
            setTitleText(R.string.sos_constact_title);
            setRightTitleText(R.string.edit);
            addFromContact.setVisibility(View.GONE);
            headIv.setClickable(false);
            nameInput.getInputView().setFocusable(false);
            numInput.getInputView().setFocusable(false);
            deleteTV.setVisibility(View.GONE);
            break;
        case OPERATE_EDIT_FLAG:
            setTitleText(R.string.edit_sos_constact);
            setRightTitleText(R.string.finish);
            nameInput.getInputView().requestFocusFromTouch();
            headIv.setClickable(true);
            numInput.getInputView().setFocusable(true);
            numInput.getInputView().setFocusableInTouchMode(true);
            numInput.getInputView().requestFocus();
            numInput.getInputView().requestFocusFromTouch();
            nameInput.getInputView().setFocusable(true);
            nameInput.getInputView().setFocusableInTouchMode(true);
            // The name field requests focus last, so it ends up holding the cursor even though the
            // number field was asked first.
            nameInput.getInputView().requestFocus();
            nameInput.getInputView().requestFocusFromTouch();
            addFromContact.setVisibility(View.VISIBLE);
            deleteTV.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * 初始化菜单
     */
    private void initMenu() {
        // Each title pairs by index with the id below; MenuClickListener switches on those same
        // ids, so both lists and the switch must change together.
        String[] titles = new String[] {
                getString(R.string.photograph),
                getString(R.string.local_album), };
        int[] ids = new int[] { 268435473,
                268435474, };
        menuUtils = new MenuUtils(this, titles, ids, new MenuClickListener());
    }

    private void loadData() {
        // A passed bean means an existing contact: loadData then forces browse mode and fills the
        // fields, overriding any "titleflag" mode chosen in onCreate.
        emergency = (EmergencyBean) getIntent().getSerializableExtra("data");
        order = getIntent().getStringExtra("order");
        
        
        // The order is kept in preferences as well because addEmergency reads it from there, so an
        // order stored by an earlier instance still applies when this one received none.
        if (!TextUtils.isEmpty(order)) {
        	 PreferenceUtil.setStringValue(mContext, "Soscutorder", order);
		}
        if (emergency != null) {
            isHasDate = true;
            currentOperateFlag = OPERATE_BROWER_FLAG;
            setUIByOperateFlag(currentOperateFlag);
            nameInputEdit.setText(emergency.getName());
            numInputEdit.setText(emergency.getPhone());

            // Cursor goes to the end of each prefilled value so that typing in edit mode appends.
            nameInputEdit.setSelection(nameInputEdit.getText().length());
            numInputEdit.setSelection(numInputEdit.getText().length());
            // 设置头像图片
            if (emergency.getHeadImgUrl() != null
                    && !TextUtils.isEmpty(emergency.getHeadImgUrl().trim())) {
                // Loads the server picture into headIv only for a non-blank URL; otherwise the
                // layout's default image stays.
                HttpClientUtil.httpImageLoader(emergency.getHeadImgUrl(),
                        headIv, R.drawable.shortcut_sos_default_portrait_icon,
                        R.drawable.shortcut_sos_default_portrait_icon, null,
                        TAG);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_iv:
            // 隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden first so it does not cover the photo menu.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            menuUtils.showMenu();
            break;
        case R.id.exit:
            finish();
            break;
        case R.id.title_right_text:
            // In browse mode the right title only switches to edit; in add or edit mode it
            // validates and saves.
            switch (currentOperateFlag) {
            case OPERATE_BROWER_FLAG:
                currentOperateFlag = OPERATE_EDIT_FLAG;
                setUIByOperateFlag(currentOperateFlag);
                break;
            default:
                // 添加/编辑紧急联系人
                name = nameInputEdit.getText().toString();
                num = numInputEdit.getText().toString();
                // getText().toString() never returns null, so only the blank check matters here; "
                // " is rejected as empty.
                if (name != null && name.trim().equalsIgnoreCase("")) {
                    showMessage(getString(R.string.enter_conname));
                } else if (name.length()>8) {
				    showMessage("姓名过长！");
				} else {
                    // Only digits, '+' and '-' are accepted, and the '*' lets an empty number
                    // through; "+86-123" passes, "138 0000" fails on the space.
                    if (num.matches("^[0-9+-]*$")) {
                        if (checkInternet())
                            addEmergency();
                    } else {
                        showMessage(getString(R.string.enter_cor_num));

                        // After a bad number, focus and the soft keyboard are sent to both the
                        // wrapper and its inner EditText so the user can correct it at once.
                        numInputEdit.requestFocus();
                        numInput.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) numInput
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(numInput, 0);
                        InputMethodManager newinputManager = (InputMethodManager) numInputEdit
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        newinputManager.showSoftInput(numInputEdit, 0);
                    }
                }
                break;
            }
            break;
        case R.id.add_layout:
            Intent intent = new Intent(SosContactOperateActivity.this,
                    CustomPhoneActivity.class);
            intent.putExtra("fromjump", "sos");
            // Passing the current mode lets the relaunched screen come back in the same mode
            // through onCreate.
            intent.putExtra("titleflag", ""+currentOperateFlag);
			startActivity(intent);
			// This instance finishes, so picked contact data reaches a new instance through the
			// "name"/"phone" extras read in onResume, not through onActivityResult.
			finish();
            break;
        case R.id.deleteBtn:
            // The first listener (cancel) does nothing; the second (ok) shows progress and starts
            // the delete request.
            MyDialog mDialog = new MyDialog(SosContactOperateActivity.this,
                    getResources().getString(R.string.delete_message),
                    getResources().getString(R.string.cancel),
                    getResources().getString(R.string.ok),
                    new MyDialog.OnUnbindDialogListener() {
                        @Override
                        public void execute() {
                        }
                    }, new MyDialog.OnUnbindDialogListener() {
                        @Override
                        public void execute() {
                            showProgress(getString(R.string.deleting_contacts));
                            deleteEmergency();
                        }
                    });
            mDialog.show();
            break;
        default:
            break;
        }
    }

    /**
     * Handles the two photo-menu entries; the menu is hidden before either action is launched.
     */
    class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            menuUtils.hideMenu();
            switch (v.getId()) {
            case 268435473:// 拍照
                try {
                    // The camera writes straight to external storage, so it is only launched when
                    // storage is mounted.
                    if (Environment.getExternalStorageState().equals(
                            android.os.Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The full-size shot goes to the temp file, which request 100 below then
                        // feeds to the cropper.
                        intent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(GlobalInit.getInstance(
                                        (Activity) ctx).getTempPath()
                                        + photoName)));
                        startActivityForResult(intent, 100);
                    } else {
                        showMessage(getString(R.string.insert_sd));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 268435474:// 本地相册
                try {
                    // Request 200 receives the chosen image's Uri, which is then cropped.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * activity元素的回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the previous picture and fields stay as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // Result of the camera crop: the cropper was told to return the bitmap in the "data"
            // extra, so it is read there and written to photoPath for upload.
            case 10:
                try {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.getParcelable("data") != null) {
                        Bitmap photo = (Bitmap) extras.getParcelable("data");
                        FileOutputStream stream = new FileOutputStream(
                                new File(photoPath));
                        // For PNG the quality argument of Bitmap.compress is ignored, so 75 has no
                        // effect.
                        photo.compress(Bitmap.CompressFormat.PNG, 75, stream);
                        stream.close();
                        headIv.setImageBitmap(photo);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // Camera finished: its file is cropped to a 1:1 square of 300x300 and the bitmap is
            // returned inline (request 10).
            case 100:

                try {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(
                            Uri.fromFile(new File(photoPath)),
                            IMAGE_UNSPECIFIED);

                    intent.putExtra("crop", "true");
                    // aspectX aspectY 是宽高的比例
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    // outputX outputY 是裁剪图片宽高
                    intent.putExtra("outputX", 300);
                    intent.putExtra("outputY", 300);
                    intent.putExtra("scale", true);
                    intent.putExtra("return-data", true);
                    intent.putExtra("outputFormat",
                            Bitmap.CompressFormat.PNG.toString());
                    intent.putExtra("noFaceDetection", true); // no face detection
                    startActivityForResult(intent, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Album pick: unlike the camera path, the crop result is written to photoPath
            // ("output" with return-data false) and read back from disk in request 300.
            case 200:
                Uri uri = data.getData();

                if (uri != null) {

                    Intent i = new Intent("com.android.camera.action.CROP");
                    i.setDataAndType(uri, "image/*");
                    i.putExtra("crop", "true");

                    i.putExtra("aspectX", 1);
                    i.putExtra("aspectY", 1);
                    i.putExtra("outputX", 300);
                    i.putExtra("outputY", 300);
                    i.putExtra("scale", true);
                    i.putExtra("output",
                            Uri.fromFile(new File(photoPath)));
                    i.putExtra("return-data", false);
                    i.putExtra("outputFormat",
                            Bitmap.CompressFormat.PNG.toString());
                    i.putExtra("noFaceDetection", true);
                    startActivityForResult(i, 300);
                }
                break;

            // Decodes the cropped file from the temp path; any failure is swallowed and headIv
            // keeps its previous picture.
            case 300:
                try {
                    headBmp = new SoftReference<Bitmap>(
                            BitmapFactory
                                    .decodeFile(GlobalInit
                                            .getInstance((Activity) ctx)
                                            .getTempPath() + photoName));
                    headIv.setImageBitmap(headBmp.get());
                } catch (Exception e) {
                }
                break;
            // Contact-picker branch: it takes the number, name and photo from the first row the
            // returned Uri yields.
            case 400:
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = this
                            .managedQuery(contactData, null, null, null, null);
                    if (c.getCount() > 0 && c.moveToFirst()) {
                        String phoneNum = ContactInfoUtil.getContactPhone(ctx,
                                c);
                        String contactName = ContactInfoUtil.getContactName(c);
                        Logger.e("------>>>", "" + contactName);
                        bitmap = ContactInfoUtil.getContactHeadPic(this, c);

                        if (!TextUtils.isEmpty(phoneNum)) {
                            // Spaces are stripped so a formatted number such as "138 0000 0000"
                            // can pass the digit check in onClick.
                            phoneNum = StrUtils.repaleStr(phoneNum, " ", "");
                        }

                        numInputEdit.setText(phoneNum);
                        isSelect = true;
                        if (bitmap != null) {
                            headIv.setImageBitmap(bitmap);
                            // 保存头像
                            try {

                                // The contact photo overwrites the shared temp file as JPEG so
                                // addEmergency uploads it like a camera picture.
                                FileOutputStream fos = new FileOutputStream(
                                        GlobalInit.getInstance().getTempPath()
                                                + photoName);
                                bitmap.compress(Bitmap.CompressFormat.JPEG,
                                        100, fos);
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else
                            headIv.setImageResource(R.drawable.headimage);

                        nameInputEdit.setText(contactName);
                        nameInputEdit.setSelection(nameInputEdit.getText().length());
                        numInputEdit.setSelection(numInputEdit.getText().length());
                        if (Build.VERSION.SDK_INT < 14)
                            c.close();
                    }
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * True when the screen opened with an existing bean; the save listener uses it to choose
     * between the update and add messages.
     */
    private boolean isHasDate;

    /**
     * 添加/编辑紧急联系人
     */
    Response.Listener<String> addEmergencyListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            closeProgress();
            // A null or empty body is reported as a network problem; otherwise ret_code "0" is
            // success, "1" and "2" map to their own messages and "100" goes to mProcessBusy.
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String retCode = obj.getString("ret_code");
                    if ("0".equalsIgnoreCase(retCode)) {
                        if (isHasDate) {
                            showMessage(getResources().getString(
                                    R.string.update_successfully));
                        } else {
                            showMessage(getResources().getString(
                                    R.string.add_successfully));
                        }

                        // The bean's picture URL is replaced only when the server returns a
                        // non-empty "headphoto".
                        if(!"".equals(obj.getString("headphoto"))){
                        String headPortraitUrl = obj.getString("headphoto");
                        emergency.setHeadImgUrl(headPortraitUrl);
                        }
                        // After success the upload flag is reset and the mode goes back to browse
                        // before the temp file is deleted and the bean is returned with result
                        // code 124.
                        isSlectPicd = false;
                        currentOperateFlag = OPERATE_BROWER_FLAG;
                        setUIByOperateFlag(currentOperateFlag);
                        // 删除临时头像文件
                        FileUtil.delete(mUploadFile);
                        setResult(124, (new Intent()).putExtra("data", emergency));
                        finish();
                    } else if ("1".equalsIgnoreCase(retCode)) {
                        showMessage(getString(R.string.systemException));
                    } else if ("2".equalsIgnoreCase(retCode)) {
                        showMessage(getResources().getString(R.string.add_fail));
                    } else if ("100".equals(retCode)) {
                        mProcessBusy.processReturn100(retCode);
                    } else {
                        showMessage(getResources().getString(
                                R.string.network_anomaly));
                    }
                } catch (JSONException e) {
                    showMessage(getResources().getString(
                            R.string.network_anomaly));
                }
            } else {
                showMessage(getResources()
                        .getString(R.string.network_anomaly));
            }
			// Runs on every path, so the screen closes after any response, success or failure.
			finish();
        }
    };
    /**
     * 删除紧急联系人
     */
    Response.Listener<String> deleteEmergencyListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            // Mirrors the save listener's ret_code handling; only "0" sets result code 125 with
            // the bean, and every path ends in finish().
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String retCode = obj.getString("ret_code");
                    if ("0".equalsIgnoreCase(retCode)) {
                        showMessage(getResources()
                                .getString(R.string.delete_suc));
                        setResult(125,
                                (new Intent()).putExtra("data", emergency));
                    } else if ("1".equalsIgnoreCase(retCode)) {
                        showMessage(getResources().getString(
                                R.string.systemException));
                    } else if ("2".equalsIgnoreCase(retCode)) {
                        showMessage(getResources().getString(
                                R.string.delete_fail));
                    } else if ("100".equals(retCode)) {
                        mProcessBusy.processReturn100(retCode);
                    } else {
                        showMessage(getResources().getString(
                                R.string.network_anomaly));
                    }
                } catch (JSONException e) {
                    showMessage(getResources().getString(
                            R.string.network_anomaly));
                }
            } else {
                showMessage(getResources()
                        .getString(R.string.network_anomaly));
            }
			finish();
        }
    };
    /**
     * 
     * 描述：添加 or 修改紧急联系人
     */
    private void addEmergency() {

        // The temp file exists only if a picture was taken, cropped or copied from a contact
        // during this instance, because its name is unique per instance.
        mUploadFile = new File(GlobalInit
                .getInstance().getTempPath() + photoName);
        if (mUploadFile.exists() && mUploadFile.isFile()) {
            isSlectPicd = true;
        }
        StringBuffer sb = new StringBuffer();
        // Order comes from preferences, not the field, so a value saved by loadData in an earlier
        // instance is still used.
        String localorder=PreferenceUtil.getStringValue(mContext, "Soscutorder") ;
        // Builds a JSON-like object with bare keys: only the name is escaped by JSONObject.quote,
        // while phone and order are wrapped in plain quotes. For name Ann, number 123 and order 2
        // it yields {name:"Ann",phone:"123",order:"2"}.
        sb.append("{name:").append(JSONObject.quote(name)).append(",");
        sb.append("phone:").append("\"" + num + "\"").append(",");
        sb.append("order:").append("\"" + localorder + "\"").append("}");

        Map<String, String> map = new HashMap<String, String>();
        map.put("parent_id",
                PreferenceUtil.getParentID(ctx));
        map.put("emergency_json", sb.toString());
        map.put("timestamp",
                "" + System.currentTimeMillis());

        // head_type "1" sends the temp file as part "headphoto"; "2" sends no file and passes a
        // null file map.
        Map<String, File> fileMap = new HashMap<String, File>();
        if (isSlectPicd) {
            map.put("head_type", "1");
            fileMap.put("headphoto", mUploadFile);
        } else {
            map.put("head_type", "2");
            fileMap = null;
        }
        // The bean is updated before the request, so on success the listener returns it with the
        // new values; a new bean also gets the order, an id and a timestamp.
        if (emergency != null) {
            emergency.setName(name);
            emergency.setPhone(num);
        } else {
            emergency = new EmergencyBean();
            emergency.setName(name);
            emergency.setPhone(num);
            emergency.setOrder(order);
            emergency.setId(getId());
            emergency.setTimestamp("" + System.currentTimeMillis());
        }
        showProgress(getString(R.string.saving_information));
        // addVolComm adds the shared parameters to the map before the upload request sends it.
        HttpClientUtil.addVolComm(this, map);
        HttpClientUtil.httpPostUploadFileRequest("http://api.server.example:8074/yunTP/api/install/save_emergency.do", fileMap,
        		map, addEmergencyListener, errorListener, TAG);
    }

    /**
     * 
     * 描述：删除紧急联系人
     * 
     */
    private void deleteEmergency() {
        // The server identifies the contact by parent id and the "order" extra this screen was
        // opened with.
        Map<String, String> map = new HashMap<String, String>();
        map.put("parent_id",
                PreferenceUtil.getParentID(ctx));
        map.put("timestamp",
                "" + System.currentTimeMillis());
        map.put("order", order);
        HttpClientUtil.addVolComm(this, map);
        HttpClientUtil.httpPostForNormal("http://api.server.example:8074/yunTP/api/install/emergency/delete.do",
        				map, deleteEmergencyListener, errorListener, null);
    }


    /**
     * 网络请求错误
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            closeProgress();
            // NoConnectionError extends Volley's NetworkError, so it is caught by this first
            // branch; only network and timeout errors show a message.
            if (error instanceof NetworkError) {
                showMessage(getResources()
                        .getString(R.string.network_anomaly));
            } else if (error instanceof ServerError) {
            } else if (error instanceof AuthFailureError) {
            } else if (error instanceof ParseError) {
            } else if (error instanceof NoConnectionError) {
            } else if (error instanceof TimeoutError) {
                showMessage(getResources().getString(
                        R.string.connection_timeout));
            }
            // Every error also cancels queued requests tagged with MyApplication's simple name.
            MyApplication.getInstance().cancelPendingRequests(
                    MyApplication.class.getSimpleName());
        }
    };
}
