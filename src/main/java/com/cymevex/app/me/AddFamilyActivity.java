/*
 * Runs a screen that links a family member's account or phone number to the signed-in user under a
 * nickname, with an optional square head photo. The intent extras fill the form and pick a mode. A
 * loader over UserColumns quietly records the user's own id and phone. A tap on the title action
 * or the bottom button checks the input, posts a multipart request, and hands the reply to
 * bindListener. On success bindListener writes the local T_BINDER table, broadcasts a refresh and
 * leaves for the main screen. The photo flow (camera or gallery, then crop) writes one temp file
 * at photoPath, and the upload attaches that file only if it exists.
 */
package com.cymevex.app.me;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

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
import com.cymevex.app.data.AccountBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.db.BindColumns;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.framework.GlobalInit;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.net.NetUtils;
import com.cymevex.app.ui.activity.MainActivity;
import com.cymevex.app.utils.MenuUtils;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.StrUtils;
import com.jimi.child.R;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFamilyActivity extends BaseActivity implements Response.ErrorListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final int REQUEST_CONTACT = 0;
    /**
     * Set by bindOrEdit just before the request and read again in bindListener to build the SQL,
     * so they must not change while a request is in flight.
     */
    private String phoneStr, remarkStr;
    private static final String TAG = AddFamilyActivity.class.getSimpleName();
    private RelativeLayout num_rl, name_rl, sex_rl, headimage_rl;
    private RelativeLayout address_rl;
    private TextView add_family_tv1;
    private RelativeLayout add_family_rl2, add_family_rl3;
    private TextView add_family_tv3;
    private EditText add_family_tv4;
    private EditText add_family_et;
    private ImageView add_family_im;
    MenuUtils menuUtils;
    private boolean isAddImage;
    /**
     * Read by bindOrEdit and bindListener. With hasBindData they choose between blocking a
     * duplicate, updating a row, or deleting a pending row before inserting.
     */
    private boolean isNotifiIncoming, isRequestBind;
    private String mBindId;
    private Map<String, String> map;
    private Map<String, File> fileMap;
    private SoftReference<Bitmap> headBmp;
    private AccountBean mAccountBean;
    private AccountBean mOriginalAccountBean;
    private String mName;
    private String mPhone;

    private TextView right_text;
    private File mUploadFile;
    /**
     * USER_ID from the last row the user loader delivered; sent as the id in updateHeadPortrait.
     */
    private String serverID;

    private Button btn;
    private Context mContext;
    /**
     * When true and isRequestBind is false, a successful reply updates the nickname of the
     * existing row instead of inserting one, and the duplicate check in bindOrEdit is skipped.
     */
    private boolean hasBindData;

    /**
     * Phone of the last row the user loader delivered. bindOrEdit refuses to bind this number,
     * along with the member number and phone kept in preferences.
     */
    private String bindPhone = "";

    private View vertical;
    /**
     * A fresh UUID per activity instance, so each screen writes its own temp image. The camera,
     * crop, decode and upload steps all resolve to this same file through photoPath.
     */
    private String photoName = Access.getUUID() + ".jpg";
    private String photoPath = "";
    /**
     * Set only in getBundleData's skip branch. The title action then goes straight to the main
     * screen without sending a bind request.
     */
    private boolean flag = false;
    /**
     * Confirm-bind mode. On success, bindListener shows bind_success and looks up the stored
     * BINDER_ID for the refresh broadcast, instead of showing bind_send_suc.
     */
    private boolean toastFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_family);
        
        setTitleText(R.string.add_my_family);
        mContext = this;
        
        // Must be set before any photo or upload code runs, since every one of those steps reads
        // this path.
        photoPath = GlobalInit.getInstance(AddFamilyActivity.this).getTempPath() + photoName;
        
        right_text = (TextView) findViewById(R.id.title_right_text);
        add_family_tv1 = (TextView) findViewById(R.id.add_family_tv1);
        vertical = findViewById(R.id.add_family_vertical);
        add_family_rl2 = (RelativeLayout) findViewById(R.id.add_family_rl2);
        add_family_rl3 = (RelativeLayout) findViewById(R.id.add_family_rl3);
        add_family_tv3 = (TextView) findViewById(R.id.add_family_tv3);
        add_family_tv4 = (EditText) findViewById(R.id.add_family_tv4);
        add_family_et = (EditText) findViewById(R.id.add_family_et);
        add_family_im = (ImageView) findViewById(R.id.add_family_im);
        btn = (Button) findViewById(R.id.btn);

        // Runs before getBundleData. Whenever extras exist, getBundleData then sets the number
        // field to the account extra (or empty text), replacing the phone written here.
        intentExtra();
        EmojiFilter.setEditTextNoSpecialText(mContext,add_family_tv4);
        getBundleData();
        btn.setOnClickListener(this);
        setclick();
        initMenu();
        // The query runs in the background. serverID and bindPhone stay at their defaults until
        // onLoadFinished fires, so a very early tap checks the self-binding rule without
        // bindPhone.
        getLoaderManager().restartLoader(0, null, this);

        // 昵称中的单引号替换为空格
        add_family_tv4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed range. setText fires this callback
                // again, but the second pass finds no quote and stops, so the recursion is one
                // level deep. For example, "Tom's" becomes "Tom s" and the cursor is moved to the
                // end, because setText resets it.
                String editable = add_family_tv4.getText().toString();
                if (editable.contains("'")) {
                    editable = editable.replace("'", " ");
                    add_family_tv4.setText(editable);
                    add_family_tv4.setSelection(editable.length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 获取页面传过来的数据
     */
    private void getBundleData() {
        // Chooses the screen mode from the extras. With no extras, or without bindId, the title
        // action reads finish and the number comes from account. With bindId, the number is
        // locked, and isBinds further switches to confirm-bind. The remaining branch is the skip
        // mode.
        Bundle b = getIntent().getExtras();

        if (b == null) {
            setRightTitleText(R.string.finish);
        } else {
            String account = (String) b.get("account");

            String isBinds = (String) b.get("isBinds");
            mBindId = (String) b.get("bindId");

            // b is known non-null here, so this branch depends only on whether bindId is missing
            // or empty.
            if (b == null || TextUtils.isEmpty((String) b.get("bindId"))) {
                setRightTitleText(R.string.finish);// 完成按钮

                if (account == null) {
                    account = "";
                }

                add_family_et.setText(account);
            } else {
                // Making the number field not focusable keeps the user from changing the account
                // being confirmed. Hiding the contact entry and its divider removes the other way
                // in.
                if (!TextUtils.isEmpty(mBindId)) {
                    if (!TextUtils.isEmpty(isBinds)) {
                        setTitleText(R.string.comfirm_bind);
                        add_family_tv1.setVisibility(View.GONE);
                        vertical.setVisibility(View.GONE);
                        toastFlag = true;
                    }
                    setRightTitleText(R.string.finish);// 完成按钮
                    add_family_et.setText(account);
                    add_family_et.setFocusable(false);
                } else {
                    add_family_et.setText(account);
                    flag = true;
                    setRightTitleText(R.string.jump);// 跳过按钮
                    btn.setVisibility(View.VISIBLE);
                    findViewById(R.id.exit).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The avatar image itself is not registered here, so its onClick case only runs if another
     * part of the code routes clicks from it.
     */
    private void setclick() {
        add_family_tv1.setOnClickListener(this);
        add_family_rl2.setOnClickListener(this);
        add_family_rl3.setOnClickListener(this);
        add_family_tv3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in order: network, non-empty number, non-empty nickname. The REFRESH_RED
            // broadcast (redFunction 12 with mBindId) is sent before the skip check and before any
            // server reply, so it fires whether or not the bind later succeeds.
            case R.id.title_right_text:// 完成事件
                if (NetUtils.isConnected(AddFamilyActivity.this) == false) {
				showMessage(getString(R.string.not_notwork_hint));
			} else {
                if (TextUtils.isEmpty(add_family_et.getText().toString().trim())) {
                    Toast.makeText(AddFamilyActivity.this, "请输入几觅号", Toast.LENGTH_SHORT).show();
                    // This break sits inside the if but still leaves the whole switch, ending the
                    // click with only the toast.
                    break;
                }
                if (TextUtils.isEmpty(add_family_tv4.getText().toString().trim())) {
                    Toast.makeText(AddFamilyActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent2 = new Intent();
                intent2.putExtra("redFunction", "12");
                intent2.putExtra("mBindId", mBindId);
                intent2.setAction("REFRESH_RED");
                sendBroadcast(intent2);

                if (flag) {
                    jumpToPage(MainActivity.class, null, false,0);
                    finish();
                    break;
                }

                // The progress dialog opened here is closed by every bindOrEdit path that sends
                // nothing; otherwise bindListener or errorListener closes it.
                showProgress("请稍等...");
                bindOrEdit();
            }
            break;
            case R.id.add_family_tv1:
                // Finishing here discards the typed nickname and any chosen photo.
                Intent intent = new Intent(AddFamilyActivity.this, CustomPhoneActivity.class);
                intent.putExtra("fromjump", "addfamily");
                startActivity(intent);
                finish();
                break;
            case R.id.add_family_rl2:// 头像
                menuUtils.showMenu();
                break;
            case R.id.add_family_im:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                isAddImage = true;
                break;
            case R.id.add_family_rl3:
            case R.id.add_family_tv3:
                add_family_tv4.requestFocus();
                InputMethodManager imm2 = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            // Same field checks as the title action, but with no REFRESH_RED broadcast and no
            // skip. This path is also used in skip mode, and bindOrEdit does the network check.
            case R.id.btn:
                if (TextUtils.isEmpty(add_family_et.getText().toString().trim())) {
                    Toast.makeText(AddFamilyActivity.this, "请输入几觅号", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(add_family_tv4.getText().toString().trim())) {
                    Toast.makeText(AddFamilyActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
                    break;
                }
                showProgress("请稍等...");
                bindOrEdit();
                break;
            case R.id.exit:
                finish();
                break;
        }
    }

    // 绑定的完成按钮
    private void bindOrEdit() {
        // Checks run in this order, and each failure closes the progress dialog: network,
        // nickname, self-binding, empty number, format, duplicate. Numbers longer than ten
        // characters are treated as mobile numbers and must pass StrUtils.isMobile; shorter ones
        // skip that test. For example, an 11-character number must pass isMobile, while "12345"
        // goes straight to the duplicate check.
        if (NetUtils.isConnected(AddFamilyActivity.this) == false) {
            showMessage(getString(R.string.not_notwork_hint));
            closeProgress();
        } else {
            remarkStr = add_family_tv4.getText().toString().trim();
            phoneStr = add_family_et.getText().toString().trim();
            if ("".equals(remarkStr)) {
                showMessage(getString(R.string.fill_name));
                closeProgress();
            } else if (phoneStr.equals(PreferenceUtil.getMemberNum(AddFamilyActivity.this))
                    || phoneStr.equals(PreferenceUtil.getPhone(AddFamilyActivity.this)) || phoneStr.equals(bindPhone)) {
                showMessage(getString(R.string.not_bind_self));
                closeProgress();
            } else if ("".equals(phoneStr)) {
                showMessage(getString(R.string.acti_phone_correct));
                closeProgress();
            } else if (phoneStr.length() > 10) {
                if (!StrUtils.isMobile(phoneStr)) {
                    showMessage(getString(R.string.acti_phone_correct));
                    closeProgress();
                } else {
                    // Blocks the request only when not editing, when getBingPhone finds a row with
                    // status 1, and unless both isRequestBind and isNotifiIncoming are true. For
                    // example, with all three flags false and an active row for the number, the
                    // user sees the already-bound hint.
                    if (!hasBindData && getBingPhone(phoneStr) == true && (!isRequestBind || !isNotifiIncoming)) {
                        showMessage(phoneStr + getString(R.string.self_exists_bind_hint));
                        closeProgress();
                    } else {
                        if (hasBindData) {
                            // An extra message only. The progress dialog stays up until a reply
                            // arrives.
                            showMessage(getString(R.string.updating));
                        }
                        uploadSerBindOrEdit(phoneStr, remarkStr);
                    }
                }
            } else {
                if (!hasBindData && getBingPhone(phoneStr) == true && (!isRequestBind || !isNotifiIncoming)) {
                    showMessage(phoneStr + getString(R.string.self_exists_bind_hint));
                    closeProgress();
                } else {
                    if (hasBindData) {
                        showMessage(getString(R.string.updating));
                    }
                    uploadSerBindOrEdit(phoneStr, remarkStr);
                }
            }
        }
    }

    /**
     * 判断此号码是否已经被本人绑定
     */
    private Boolean getBingPhone(String phone) {
        // Returns true if any T_BINDER row for this phone has BIND_STATUS "1". A null or empty
        // result gives false. Single quotes are doubled so the phone stays inside the SQL literal.
        // Each row must carry BIND_STATUS, because equals is called on its value.
        Boolean mark = false;
        String where_condition = "select * from T_BINDER where BINDER_PHONE ='" + phone.replace("'", "''") + "'";
        // 数据库中获取所有被绑定人信息
        List<Map<String, String>> dataList = Access.getListMap(where_condition);
        if (dataList != null) {
            int size = dataList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (dataList.get(i).get("BIND_STATUS").equals("1")) {
                        mark = true;
                    }
                }
            }
        } else {
            mark = false;
        }
        return mark;
    }

    /**
     * 上传到服务器绑定或者修改
     */
    private void uploadSerBindOrEdit(final String phone, final String remark) {
        // Sends id (the stored user id), remark, number and device_token, plus whatever
        // HttpClientUtil.addVolComm adds. The request is tagged with TAG so onErrorResponse can
        // cancel it by tag. Replies go to bindListener, failures to errorListener.
        Map<String, String> map = new HashMap<String, String>();
        String myid = PreferenceUtil.getId(AddFamilyActivity.this);
        map.put("id", myid);
        fileMap = new HashMap<>();

        map.put("remark", remark);

        String device_token = JPushInterface.getRegistrationID(mContext);

        map.put("number", phone);

        mUploadFile = new File(photoPath);
        // head_photo is attached only after a capture or crop has produced a file at photoPath;
        // otherwise the file map is sent as null.
        if (mUploadFile != null && mUploadFile.exists() && mUploadFile.isFile()) {
            fileMap.put("head_photo", mUploadFile);
        } else {
            fileMap = null;
        }
        // Falls back to the stored REGISTRATION_ID when JPush has none yet.
        if (device_token == null) {
            device_token = PreferenceUtil.getStringValue(mContext, "REGISTRATION_ID");
        }

        map.put("device_token", device_token);

        HttpClientUtil.addVolComm(AddFamilyActivity.this, map);
        HttpClientUtil.httpPostUploadFileRequest("http://bind.example:8074/yunTP/api/userbind/bind", fileMap, map, bindListener, errorListener, TAG);
    }

    /**
     * These two ids must match the case labels in MenuClickListener, because that is how the
     * chosen menu entry is told apart.
     */
    private void initMenu() {
        String[] titles = new String[]{getString(R.string.photograph), getString(R.string.local_album)};
        int[] ids = new int[]{0X10000011, 0X10000012};
        menuUtils = new MenuUtils(this, titles, ids, new MenuClickListener());
    }

    class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The menu is hidden before the switch, so it closes even if starting the camera or
            // picker throws.
            menuUtils.hideMenu();
            switch (view.getId()) {
                case 0x10000011:// 拍摄
                    try {
                        // 拍摄照片的方式
                        if (Environment.getExternalStorageState().equals(
                                android.os.Environment.MEDIA_MOUNTED)) {
                            Intent intent1 = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(GlobalInit.getInstance(AddFamilyActivity.this).getTempPath() + photoName)));
                            startActivityForResult(intent1, 100);
                        } else {
                            showMessage(getString(R.string.insert_sd));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0X10000012:// 打开相册
                    try {
                        // 打开相册的方式
                        Intent intent2 = new Intent(Intent.ACTION_PICK);
                        intent2.setType("image/*");
                        startActivityForResult(intent2, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK (-1) is handled. The chain is: camera (100) crops the temp file in place,
        // gallery (200) crops the picked image into the temp file, and crop (300) decodes the temp
        // file into the avatar view. Case 10 instead takes a bitmap returned in the "data" extra
        // and saves it to photoPath.
        Uri uri = null;
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            switch (requestCode) {
                case 10:
                    try {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap photo = extras.getParcelable("data");
                            FileOutputStream stream = new FileOutputStream(
                                    new File(photoPath));
                            // PNG is lossless, so Bitmap.compress ignores the quality of 75 here.
                            photo.compress(Bitmap.CompressFormat.PNG, 75, stream);
                            add_family_im
                                    .setImageBitmap(photo);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case 100:
                    try {
                        // Requests a 1:1 crop scaled to 300×300, written back over photoPath.
                        // return-data false means no bitmap comes back in the intent, so case 300
                        // reads the file instead.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 300);
                        intent.putExtra("outputY", 300);
                        intent.putExtra("scale", true);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        intent.putExtra("return-data", false);
                        intent.putExtra("outputFormat",
                                Bitmap.CompressFormat.PNG.toString());
                        intent.putExtra("noFaceDetection", true); // no face
                        // detection
                        startActivityForResult(intent, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 200:
                    // If the gallery returns no uri, nothing happens and the old photo, if any,
                    // stays in place.
                    uri = data.getData();

                    if (uri != null) {
                        Intent i = new Intent("com.android.camera.action.CROP");
                        i.setDataAndType(uri, "image/*");
                        i.putExtra("crop", "true");
                        i.putExtra("aspectX", 1);
                        i.putExtra("aspectY", 1);
                        i.putExtra("outputX", 300);
                        i.putExtra("outputY", 300);
                        i.putExtra("scale", true);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        i.putExtra("return-data", false);
                        i.putExtra("outputFormat",
                                Bitmap.CompressFormat.PNG.toString());
                        i.putExtra("noFaceDetection", true); // no face
                        // detection
                        startActivityForResult(i, 300);
                    }
                    break;
                case 300:
                    try {
                        // Builds the same path as photoPath. If decoding fails, decodeFile returns
                        // null and the view is cleared. The SoftReference does not keep the bitmap
                        // alive; the ImageView's own reference does.
                        headBmp = new SoftReference<Bitmap>(BitmapFactory.decodeFile(GlobalInit.getInstance(AddFamilyActivity.this).getTempPath() + photoName));
                        add_family_im.setImageBitmap(headBmp.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Uploads only the photo, with id set to serverID, and reports the result with toasts.
     * ret_code 0 succeeds only when url is present and non-empty; 100 goes to
     * mProcessBusy.processReturn100. Transport errors reach this activity's onErrorResponse.
     */
    private void updateHeadPortrait() {
        if (NetUtils.isConnected(AddFamilyActivity.this) == false) {
            showMessage(getString(R.string.not_notwork_hint));
        }
        fileMap = new HashMap<String, File>();
        mUploadFile = new File(photoPath);
        Log.d("ygl","photoPath==="+photoPath);
        Log.d("ygl","mUploadFile==="+mUploadFile);
        if (mUploadFile != null && mUploadFile.exists() && mUploadFile.isFile()) {
            fileMap.put("headphoto", mUploadFile);
        } else {
            fileMap = null;
        }

        Map<String, String> uploadPortraitMap = new HashMap<String, String>();
        uploadPortraitMap.put("id", serverID);

        Map<String, File> uploadFileMap = new HashMap<String, File>();
        uploadFileMap.put("headphoto", mUploadFile);
        HttpClientUtil.addVolComm(AddFamilyActivity.this, uploadPortraitMap);
        HttpClientUtil.httpPostUploadFileRequest("http://bind.example:8074/yunTP/api/userbind/bind", uploadFileMap, uploadPortraitMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        try {
                            JSONObject obj = new JSONObject(data);
                            String retCode = obj.getString("ret_code");
                            if ("0".equals(retCode)) {
                                if (obj.has("url")) {
                                    String headPortraitUrl = obj.getString("url");
                                    // ret_code 0 with an empty url shows no message at all.
                                    if (!"".equals(headPortraitUrl)) {
                                        showMessage("上传头像成功~");
                                    }
                                } else {
                                    showMessage("上传头像失败");
                                }
                            } else {
                                if ("100".equals(retCode)) {
                                    mProcessBusy.processReturn100(retCode);
                                } else {
                                    showMessage("上传头像失败");
                                }
                            }
                        } catch (Exception e) {
                            showMessage("上传头像失败");
                        }
                    }
                }, this, TAG);
    }

    /**
     * 绑定或修改资料回调
     */
    Response.Listener<String> bindListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String data) {
            closeProgress();
            if (data != null) {
                try {
                    JSONObject obj = new JSONObject(data);
                    Log.i("result", data);
                    String retCode = obj.getString("ret_code");
                    if ("0".equals(retCode)) {
                        String sql;
                        // The single & on booleans gives the same result as && here; both sides
                        // are plain fields.
                        if (hasBindData & !isRequestBind) {
                            sql = "update T_BINDER set BINDER_NAME = '" + remarkStr.replace("'", "''")
                                    + "',DEFAULT_BIND = '0' Where BINDER_PHONE = '" + phoneStr.replace("'", "''")
                                    + "'";
                        } else {
                            if (isRequestBind || isNotifiIncoming) {
                                // Removes the pending row for this phone through the provider, so
                                // no quoting is needed. If nothing was deleted, the method returns
                                // with a message and the screen stays open.
                                int count = getContentResolver().delete(BindColumns.CONTENT_URI, "BINDER_PHONE=?", new String[]{phoneStr});
                                if (count < 1) {
                                    showMessage("添加请求绑定失败~");
                                    return;
                                }
                            }
                            // New rows start with BIND_STATUS '0' and an empty BINDER_ID.
                            // getBingPhone blocks only on status 1, so this pending row does not
                            // block a repeat request. CREATE_TIME holds epoch milliseconds.
                            sql = "insert into T_BINDER(ID,BINDER_NAME,BINDER_PHONE,BINDER_ID,BIND_STATUS,CREATE_TIME,DEFAULT_BIND,HEAD_PHOTO)"
                                    + " values('" + Access.getUUID()
                                    + "','" + remarkStr.replace("'", "''") + "','" + phoneStr.replace("'", "''") + "','','0','"
                                    + System.currentTimeMillis() + "','0','')";
                        }
                        String bindid = "";
                        if (!Access.cudDB(sql)) {
                            if (hasBindData & !isRequestBind) {
                                showMessage(getString(R.string.modi_failure));
                            } else {
                                showMessage("绑定失败");
                            }
                        } else {
                            if (hasBindData & !isRequestBind) {
                                showMessage(getString(R.string.update_successfully));
                            } else if (toastFlag) {
                                showMessage(getString(R.string.bind_success));
                                // Picks the BINDER_ID of the last row whose phone matches. If only
                                // the row just inserted matches, bindid stays empty.
                                List<Map<String, String>> dataList = Access.getListMap("select * from T_BINDER");
                                if (dataList != null && dataList.size() != 0) {
                                    for (int i = 0; i < dataList.size(); i++) {
                                        Map<String, String> map = dataList.get(i);
                                        if (map.get("BINDER_PHONE").equals(phoneStr)) {
                                            bindid = map.get("BINDER_ID");
                                        }
                                    }
                                }
                            } else {
                                showMessage(getString(R.string.bind_send_suc));
                            }
                            // Sent on every successful write, with from_id empty unless the
                            // confirm-bind lookup found an id.
                            Intent intent = new Intent();
                            intent.putExtra("from_id", bindid);
                            intent.setAction("action.refresh.bindActivity");
                            sendBroadcast(intent);
                            // 跳转到我的家人页面
                            if (isNotifiIncoming) {
                                Intent inent = new Intent(mContext, MyFamilyActivity.class);
                                inent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(inent);
                            } else {
                                // Both branches then go on to open the main screen and finish this
                                // one.
                                setResult(124);
                            }
                            jumpToPage(MainActivity.class, null, false,0);
                            finish();
                        }
                    } else if ("1".equals(retCode)) {
                        String msg = obj.getString("ret_msg");
                        if (msg.equals("USER_BIND_EXIST")) {
                            ToastUtil.showToast(mContext, getString(R.string.user_bind_exist));
                        } else if (msg.equals("USER_BIND_NOT_EXIST")) {
                            // Messages not listed here show nothing, and the screen stays open
                            // with the progress dialog already closed.
                            Toast.makeText(mContext, "绑定关系不存在", 1000).show();
                        } else if (msg.equals("USER_ACCOUNT_NOT_EXIT")) {
                            Toast.makeText(mContext, R.string.user_account_not_exist, 1000).show();
                        } else if (msg.equals("USER_SEND_SMS_BIND")) {
                            Toast.makeText(mContext, R.string.user_phone_not_exist, 1000).show();
                        }
                    } else if ("2".equals(retCode)) {
                        showMessage("绑定失败！！");
                        finish();
                    } else if ("3".equals(retCode)) {
                        showMessage("用户不存在!");
                    } else if (!"100".equals(retCode)) {
                        showMessage("绑定失败！！！");
                        finish();
                    }
                } catch (JSONException e) {
                    showMessage("绑定失败！！！！！");
                    finish();
                    Log.d("ygl", "e==" + e);
                }
            } else {
                showMessage("绑定失败！！！！！！");
                finish();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets skip mode when the screen is destroyed.
        flag = false;
    }

    /**
     * Used as the error listener of updateHeadPortrait. Cancelling by TAG also drops any bind
     * request from this screen still in flight.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        closeProgress();
        MyApplication.getInstance().cancelPendingRequests(TAG);
    }

    /** 监听网络错误的回调函数 */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            closeProgress();
            if (volleyError instanceof NetworkError) {

            } else if (volleyError instanceof ServerError) {

            } else if (volleyError instanceof AuthFailureError) {

            } else if (volleyError instanceof ParseError) {

            } else if (volleyError instanceof NoConnectionError) {

            } else if (volleyError instanceof TimeoutError) {

            }
            showMessage(getString(R.string.error));
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every column of every row, with no selection and no sort order.
        return new CursorLoader(this, UserColumns.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each row overwrites the two fields, so the last row wins. For example, with two rows,
        // serverID and bindPhone both come from the second.
        if (cursor != null && cursor.getCount() > 0) {
            int j = cursor.getCount();

            for (int i = 0; i < j; i++) {
                cursor.moveToPosition(i);

                serverID = cursor.getString(cursor.getColumnIndex("USER_ID"));
                bindPhone = cursor.getString(cursor.getColumnIndex("USER_PHONE"));
                Log.d("khb", "serverID==" + serverID);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
    /**
     * Prefills only when a name extra is present. The phone passes through StrUtils.repaleStr
     * before use, and the cursor is moved to the end of the number.
     */
    private void intentExtra() {
        Intent intent = getIntent();
        mName = intent.getStringExtra("name");
        mPhone = intent.getStringExtra("phone");
        if (!TextUtils.isEmpty(mName)){
            if (!TextUtils.isEmpty(mPhone)){
                mPhone = StrUtils.repaleStr(mPhone," ","");
            }
            add_family_tv4.setText(mName);
            add_family_et.setText(mPhone);
            if (!TextUtils.isEmpty(mPhone)){
                add_family_et.setSelection(mPhone.length());
            }
        }
    }
}
