/*
 * Shows the signed-in user's profile and lets the user edit and submit it: portrait, nickname,
 * account id, sex and birthday, all read from SharedPreferencesUtils. The title bar's right button
 * toggles an edit mode. Entering it enables the rows and shows the portrait picker. Leaving it
 * runs checkMyInfo, which validates the fields and sends a SubmitUserInfoRequest. A new portrait
 * goes from the camera or album to a system crop activity and then to an upload; the returned URL
 * is kept in cropUrl and sent with the next save. A successful save writes the values back to
 * SharedPreferencesUtils and the UserInfoDbCache entry, and makes the screen return RESULT_OK when
 * it is closed.
 */
package com.zalnolio.c2c.ui.info;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseActivity;
import com.zalnolio.c2c.base.view.CircleImageView;
import com.zalnolio.c2c.base.view.EmojiEditText;
import com.zalnolio.c2c.base.view.TitleBar;
import com.zalnolio.c2c.db.UserInfoDbCache;
import com.zalnolio.c2c.net.UrlConfig;
import com.zalnolio.c2c.net.data.SubmitUserInfo;
import com.zalnolio.c2c.net.data.UserInfo;
import com.zalnolio.c2c.net.params.SubmitUserInfoParams;
import com.zalnolio.c2c.net.request.Request;
import com.zalnolio.c2c.net.request.SubmitUserInfoRequest;
import com.zalnolio.c2c.net.result.SubmitUserInfoRequestResult;
import com.zalnolio.c2c.ui.ablum.display.AlbumActivity;
import com.zalnolio.c2c.ui.login.LoginActivity;
import com.zalnolio.c2c.utils.ImagePathUtils;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;
import com.zalnolio.c2c.utils.UploadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyInfoActivity extends BaseActivity {


    private ImageView ivSelectPortrait;
    private EmojiEditText etNickname;
    private TextView tvId;
    private TextView tvBirthday;
    private TextView tvSex;
    private CircleImageView civPortrait;
    private RelativeLayout rlNickName;
    private RelativeLayout rlId;
    private RelativeLayout rlBirthday;
    private RelativeLayout rlSex;
    /**
     * Date chosen in the open birthday dialog, in year/month/day form with a 1-based month. It is
     * copied to tvBirthday only when the dialog's confirm button is pressed.
     */
    private String dateBirthday;
    /**
     * Set only after a successful submit. Both the title bar's back button and the system back key
     * then return RESULT_OK.
     */
    private boolean isEditUserInfo = false;//是否编辑过资料

    /**
     * 是否为编辑模式
     */
    private boolean isEdit = false;
    public static final String EXTRA_USERINFO = "userInfo";
    /**
     * Request codes that onActivityResult uses to tell the album, camera and crop results apart.
     * The album and camera results both lead to a crop, and only the crop result shows and uploads
     * the picture.
     */
    public static final int REQUEST_ALBUM = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_CROP_PICTURE = 3;


    /**
     * Maximum nickname length as counted by getLength, so [[...]] emoji placeholders do not count
     * toward it.
     */
    public static final int NICKNAME_LENGTH = 32;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_my_info;
    }

    @Override
    public void init(Intent intent) {
        // The views must be found before initData fills them.
        initView();
        initData();
    }

    /**
     * 初始化界面表格内容
     */
    private void initData() {
        //头像
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getImageUrl())) {
            loadImage(SharedPreferencesUtils.getImageUrl(), civPortrait, R.drawable.ic_portrait_def, R.drawable.ic_portrait_def, R.drawable.ic_portrait_def);
        }
        //昵称
        etNickname.setText(SharedPreferencesUtils.getNickname());

        //账号id
        tvId.setText(SharedPreferencesUtils.getAccountId());

        //性别
        String sex = getResources().getString(SharedPreferencesUtils.getSex() == 0 ? R.string.dialog_sex_male : R.string.dialog_sex_female);
        // A stored sex code of 0 shows the male label, and any other value shows the female label.
        tvSex.setText(sex);
        // The numeric code goes in the tag as a string, and checkMyInfo parses it back into the
        // code it submits. The sex dialog replaces it with the tapped button's tag.
        tvSex.setTag(String.valueOf(SharedPreferencesUtils.getSex()));

        //生日
        tvBirthday.setText(SharedPreferencesUtils.getBirthday());
    }

    private void initView() {
        TitleBar tbTitle = (TitleBar) find(R.id.tb_title);
        civPortrait = (CircleImageView) find(R.id.civ_portrait);
        ivSelectPortrait = (ImageView) find(R.id.iv_select_portrait, true);
        etNickname = (EmojiEditText) find(R.id.et_nickname);
        tvId = (TextView) find(R.id.tv_id);
        tvBirthday = (TextView) find(R.id.tv_birthday);
        tvSex = (TextView) find(R.id.tv_sex);
        rlNickName = (RelativeLayout) find(R.id.rl_nickname, true);
        rlId = (RelativeLayout) find(R.id.rl_id, true);
        rlBirthday = (RelativeLayout) find(R.id.rl_birthday, true);
        rlSex = (RelativeLayout) find(R.id.rl_sex, true);



        // The nickname field starts unfocusable, so the keyboard cannot open until the nickname
        // row is tapped in edit mode. setEditStatus(false) disables the rows and hides the
        // portrait picker.
        setEditFocus(etNickname, false);
        setEditStatus(isEdit);

        tbTitle.setRightText(getString(R.string.my_info_title_right_edit));
        tbTitle.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK only if a save succeeded during this visit, the same rule
                // onBackPressed follows.
                if (isEditUserInfo) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        tbTitle.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While editing, the button validates and submits. Edit mode is left only when
                // checkMyInfo returns true, which happens once the request is sent and before the
                // server answers.
                if (isEdit) {
                    boolean check = checkMyInfo();
                    if (check) {
                        tbTitle.setRightText(getString(R.string.my_info_title_right_edit));
                        isEdit = false;
                    }
                } else {
                    isEdit = true;
                    tbTitle.setRightText(getString(R.string.my_info_title_right_complete));
                }
                // Runs in both branches, so a failed check keeps the rows enabled and the picker
                // visible.
                setEditStatus(isEdit);
            }
        });

        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is counted without emoji placeholders. Over the limit, the text is cut
                // back and set again, which calls this watcher again with the shorter text.
                String connect = (String) s.toString();
                if (getLength(connect) > NICKNAME_LENGTH) {
                    String nStr;
                    String emojiContent = (String)etNickname.getEmojiText();
                    // If the text ends in a complete [[...]] placeholder, the whole placeholder is
                    // removed so no partial code is left. Otherwise the last count characters, the
                    // size of the change that overflowed, are removed from the end. For example,
                    // 33 plain characters after typing one has count 1 and no [[ marker, so it is
                    // cut to the first 32.
                    int index = emojiContent.lastIndexOf(endStart);
                    if (index == -1) {
                        nStr = emojiContent.substring(0, emojiContent.length()
                                - count);
                    } else {
                        String endStr = emojiContent.substring(index, emojiContent.length());
                        if (endStr.matches(patternString)) {
                            nStr = emojiContent.substring(0, index);
                        } else {
                            nStr = emojiContent
                                    .substring(0, emojiContent.length()
                                            - count);
                        }
                    }
                    etNickname.setText(nStr);
                    // Moves the cursor to the end, because setText does not keep the earlier
                    // cursor position.
                    etNickname.setSelection(etNickname.length());
                    showToast(getString(R.string.nickname_max_length, NICKNAME_LENGTH));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    // Length of the text with [[...]] emoji placeholders removed
    private int getLength(String path) {
        // Null or empty text counts as 0. Non-greedy matching removes each placeholder on its own,
        // so "ab[[x]]c[[y]]" becomes "abc" with length 3 rather than "ab".
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        String tmp = new String(path);

        String patternString = "\\[\\[(.*?)\\]\\]";
        Pattern pattern = Pattern.compile(patternString);
        Matcher m = pattern.matcher(tmp);
        String emoji_str = m.replaceAll("");
        Log.d("emoji_str", "length === " + emoji_str.length());
        return emoji_str.length();
    }

    /**
     * Start marker and full-match pattern of an emoji placeholder, used by the nickname watcher to
     * test whether the text ends in one.
     */
    String endStart = "[[";
    String patternString = "\\[\\[(.*?)\\]\\]";

    private boolean checkMyInfo() {
        // Hides the keyboard and locks the field before reading it. The nickname is read through
        // getEmojiText, the same form the watcher trims.
        setEditFocus(etNickname, false);
        String nickName = etNickname.getEmojiText().toString();
        if (TextUtils.isEmpty(nickName)) {
            showToast(R.string.my_info_nickname_is_empty);
            return false;
        }

        // An empty nickname, sex or birthday stops the save with its own toast and returns false,
        // which keeps edit mode.
        String sex = tvSex.getText().toString().trim();
        if (TextUtils.isEmpty(sex)) {
            showToast(R.string.my_info_sex_is_empty);
            return false;
        }
        String birth = tvBirthday.getText().toString().trim();
        if (TextUtils.isEmpty(birth)) {
            showToast(R.string.my_info_birthday_is_empty);
            return false;
        }
        String tag = (String) tvSex.getTag();
        // A missing tag submits -1 as the sex code.
        int sexCode = -1;
        if (!TextUtils.isEmpty(tag)) {
            sexCode = Integer.valueOf(tag);
        }
        // without a new upload the portrait stays the one already saved
        submitUserInfoRequest(nickName, cropUrl != null ? cropUrl : SharedPreferencesUtils.getImageUrl(), sexCode, birth);
        // True means only that the request was started; its listener reports success or failure
        // later.
        return true;
    }

    /**
     * Disabled rows do not deliver clicks, so onClick sees them only in edit mode. The portrait
     * picker icon is hidden rather than disabled.
     */
    private void setEditStatus(boolean isEdit) {
        rlNickName.setEnabled(isEdit);
        rlId.setEnabled(isEdit);
        rlBirthday.setEnabled(isEdit);
        rlSex.setEnabled(isEdit);
        ivSelectPortrait.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置显示键盘
     */
    private void setEditFocus(EditText v, boolean isFocus) {
        // Showing the keyboard focuses the field and puts the cursor after the existing text.
        // Hiding it also makes the field unfocusable, so taps on the field cannot bring the
        // keyboard back until the nickname row is tapped.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (isFocus) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            imm.showSoftInput(v, 0);
            String text = v.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                v.setSelection(text.length());
            }
        } else {
            v.setFocusable(false);
            v.setFocusableInTouchMode(false);
            v.clearFocus();
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(int id) {
        // Every other row closes the nickname keyboard before opening its dialog. The id row has
        // no action here.
        if (id == R.id.rl_nickname) {
            setEditFocus(etNickname, true);
        } else if (id == R.id.rl_birthday) {
            setEditFocus(etNickname, false);
            String birthday = tvBirthday.getText().toString().trim();
            int year = -1;
            int month = -1;
            int day = -1;
            if (!TextUtils.isEmpty(birthday)) {
                // The birthday text is read as year/month/day with a 1-based month; for example,
                // 1990/5/20 gives 1990, 5 and 20. Any other shape leaves -1 in all three, and the
                // dialog then starts at today.
                String[] split = birthday.split("/");
                if (split != null && split.length == 3) {
                    year = Integer.valueOf(split[0]);
                    month = Integer.valueOf(split[1]);
                    day = Integer.valueOf(split[2]);
                }
            }
            showDateDialog(year, month, day);
        } else if (id == R.id.rl_sex) {
            setEditFocus(etNickname, false);
            showSexDialog();
        } else if (id == R.id.iv_select_portrait) {
            setEditFocus(etNickname, false);
            showImageSelectDialog();
        }
    }


    @Override
    public void onBackPressed() {
        // Same result rule as the title bar's back button.
        if (isEditUserInfo) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();

    }

    /**
     * Path of the file the camera app is asked to write, read back when REQUEST_CAMERA returns. It
     * is kept across recreation by onSaveInstanceState.
     */
    private String cameraPath;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the camera or crop app may outlive this screen, which is then made anew
        outState.putString("cameraPath", cameraPath);
        outState.putString("cropTempPath", cropTempPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Without these, a recreated screen would have null paths when the camera or crop result
        // arrives.
        cameraPath = savedInstanceState.getString("cameraPath");
        cropTempPath = savedInstanceState.getString("cropTempPath");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK) {
            // The album screen returns the picked paths in the "pics" extra. Each non-empty path
            // whose file exists is sent to the crop step.
            ArrayList<String> paths = data.getStringArrayListExtra("pics");
            for (String path : paths) {
                if (!TextUtils.isEmpty(path)) {
                    Logd("get pic : " + path);
                    startPhotoZoom(path);
                }
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The camera writes to cameraPath rather than returning data. The file is added to the
            // media store through ImagePathUtils and then cropped. If no file exists, a toast
            // reports that nothing was captured.
            File tempFile = new File(cameraPath);
            if (tempFile != null && tempFile.exists()) {
                ImagePathUtils.insertToMediaStore(getContentResolver(), tempFile);
                startPhotoZoom(tempFile);
            } else {
                showToast(R.string.perfect_info_no_camera_file);
            }
        } else if (requestCode == REQUEST_CROP_PICTURE && resultCode == RESULT_OK) {
            // The crop app wrote to cropTempPath, so the preview is shown from that file at once
            // while it uploads. cropUrl is set only when the upload succeeds.
            File tempFile = new File(cropTempPath);
            Uri uri = Uri.fromFile(tempFile);
            civPortrait.setImageURI(uri);
            UploadUtils.doUpload(this, UrlConfig.upload_file, cropTempPath, new UploadUtils.UploadFileCallback() {
                @Override
                public void onUploadSuccess(String url) {
                    // Only the URL is stored here; it reaches the server with the next save, not
                    // now.
                    Logd("--------onUploadSuccess " + url);
                    cropUrl = url;
                }

                @Override
                public void onUploadFailed(String msg) {
                    Logd("--------onUploadFailed " + msg);
                    // Posted to the UI thread, because the view and toast changes must run there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // the picture was not kept: show the portrait that a save keeps
                            loadImage(cropUrl != null ? cropUrl : SharedPreferencesUtils.getImageUrl(), civPortrait,
                                    R.drawable.ic_portrait_def, R.drawable.ic_portrait_def, R.drawable.ic_portrait_def);
                            showToast(R.string.my_info_upload_failed);
                        }
                    });
                }
            });
        }
    }


    private void openAlbum() {
        startActivityForResult(new Intent(this, AlbumActivity.class), REQUEST_ALBUM);
    }

    private void takeCamera() {
        // A timestamped name under ImagePathUtils.getCameraPath(), SM_ followed by the current
        // milliseconds and .jpg, gives each capture its own file.
        cameraPath = ImagePathUtils.getCameraPath() + "SM_" + System.currentTimeMillis() + ".jpg";

        File tempFile = new File(cameraPath);
        if (tempFile != null) {
            // A failure to start the camera is only logged, and no result arrives.
            try {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(tempFile));
                startActivityForResult(intent, REQUEST_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logd("onTakeCamera tempFile==null");
        }
    }

    /**
     * Paths whose file does not exist are skipped with no message.
     */
    private void startPhotoZoom(String path) {
        File tempFile = new File(path);
        if (tempFile != null && tempFile.exists()) {
            startPhotoZoom(tempFile);
        }
    }
    private void startPhotoZoom(File file) {
        Uri imageUri = getUri(file);
        startPhotoZoom(imageUri);
    }

    /**
     * Up to API 23 a plain file URI is used. From API 24, handing a file URI to another app throws
     * FileUriExposedException, so a FileProvider content URI under the authority packageName +
     * ".provider" is used instead.
     */
    private Uri getUri(File file) {
        Uri imageUri;
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            imageUri = Uri.fromFile(file);
        }else {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        }
        return imageUri;
    }
    /**
     * Output file of the current crop, read by onActivityResult and kept across recreation.
     */
    private String cropTempPath;
    /**
     * URL of the last uploaded portrait. It stays null until an upload succeeds, and until then
     * checkMyInfo falls back to the stored URL.
     */
    private String cropUrl;
    private void startPhotoZoom(Uri uri) {
        // Each crop writes to a new timestamped file under the crop directory.
        cropTempPath = ImagePathUtils.getCropPath() + File.separator + System.currentTimeMillis() + ".jpg";
        File tempFile = new File(cropTempPath);
        Uri imageUri = Uri.fromFile(tempFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Grants the crop app read access to the source image, which it needs when the source is a
        // FileProvider content URI.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // Asks for a square 1:1 crop scaled to 600 by 600 and written as JPEG to the EXTRA_OUTPUT
        // file. return-data false keeps the bitmap out of the result Intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CROP_PICTURE);
    }

    private void showSexDialog() {
        showBottomDialog(R.layout.dialog_sex, new OnBottomDialogCallback() {
            @Override
            public void onInitView(View view) {
                Button btnMale = (Button) find(view, R.id.btn_male);
                Button btnFemale = (Button) find(view, R.id.btn_female);
                btnMale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelBottomDialog();
                        // Copies the button's label to tvSex and the button's tag to tvSex's tag;
                        // checkMyInfo parses that tag as the sex code.
                        tvSex.setText(btnMale.getText());
                        tvSex.setTag(btnMale.getTag());
                    }
                });

                btnFemale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelBottomDialog();
                        tvSex.setText(btnFemale.getText());
                        tvSex.setTag(btnFemale.getTag());
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
    }

    private void showImageSelectDialog() {
        // Camera and album both end in the crop flow that onActivityResult handles. Cancel only
        // closes the dialog.
        showBottomDialog(R.layout.dialog_image_select_menu, new OnBottomDialogCallback() {
            @Override
            public void onInitView(View view) {
                Button btnCamera = (Button) find(view, R.id.btn_camera);
                Button btnAlbum = (Button) find(view, R.id.btn_album);
                Button btnCancel = (Button) find(view, R.id.btn_cancel);
                btnCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelBottomDialog();
                        takeCamera();
                    }
                });

                btnAlbum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelBottomDialog();
                        openAlbum();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelBottomDialog();
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
    }

    /**
     * 选择日期
     */
    private void showDateDialog(final int year, final int month, final int day) {
        Log.d("song", "init = " + year + "/" + month + "/" + day);
        showBottomDialog(R.layout.dialog_date, new OnBottomDialogCallback() {
            @Override
            public void onInitView(View view) {
                DatePicker dpPicker = (DatePicker) find(view, R.id.dp_picker);
                Button btnComfirm = (Button) find(view, R.id.btn_comfirm);
                // Today's date fills any part passed as -1. A given month is 1-based and is
                // changed to DatePicker's 0-based month, so 5 becomes 4.
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                // The picker cannot go past the current time, so a future birthday cannot be
                // chosen.
                dpPicker.setMaxDate(System.currentTimeMillis());
                Log.d("song", "date = " + mYear + "/" + mMonth + "/" + mDay);
                if (year != -1) {
                    mYear = year;
                }
                if (month != -1) {
                    mMonth = month - 1;
                }
                if (day != -1) {
                    mDay = day;
                }
                Log.d("song", "date2 = " + mYear + "/" + mMonth + "/" + mDay);
                // Seeded with the starting date so that confirming without moving the picker still
                // writes a value; for example, 1990, 4 and 20 give 1990/5/20.
                dateBirthday = mYear + "/" + (mMonth + 1) + "/" + mDay;

                dpPicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The month is turned back to 1-based to keep the year/month/day form that
                        // onClick parses.
                        dateBirthday = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                    }
                });
                btnComfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelBottomDialog();
                        // Only confirm copies the date; dismissing the dialog leaves the old text.
                        tvBirthday.setText(dateBirthday);
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
    }


    /**
     * Posts the edited fields together with the stored token, account id and login type. Local
     * storage changes only in onSuccess, so a failed or errored request leaves the old profile in
     * SharedPreferencesUtils.
     */
    private void submitUserInfoRequest(final String nickName, final String avatarUrl, final int sex, final String birthday) {
        Logd("submitUserInfoRequest " + nickName + "/ " + avatarUrl + "/ " + sex + "/ " + birthday);
        SubmitUserInfoParams params = new SubmitUserInfoParams();
        params.setUrl("http://203.0.113.10/c2c/user/set_user_info");
        params.setToken(SharedPreferencesUtils.getToken());
        params.setAccoutId(SharedPreferencesUtils.getAccountId());
        params.setNickName(nickName);
        params.setAvatar(avatarUrl);
        params.setType(SharedPreferencesUtils.loginType());
        params.setSex(sex);
        params.setBirthday(birthday);
        SubmitUserInfoRequest request = new SubmitUserInfoRequest(params);
        request.setRequestListener(new Request.RequestListener<SubmitUserInfoRequestResult, SubmitUserInfo>() {
            @Override
            public void onSuccess(SubmitUserInfo data) {
                cancelProgressDialog();
                Logd("submit userinfo ronSuccess: ");
                SharedPreferencesUtils.setNickname(nickName);
                SharedPreferencesUtils.setImageUrl(avatarUrl);
                SharedPreferencesUtils.setBirthday(birthday);
                SharedPreferencesUtils.setSex(sex);
                Log.d("song", "SharedPreferencesUtils.getAccountId() === " + SharedPreferencesUtils.getAccountId());
                // The cached UserInfo for this account is updated with the same four values and
                // saved, so it matches SharedPreferencesUtils.
                UserInfo userInfo = UserInfoDbCache.getInstance().findUserInfo(SharedPreferencesUtils.getAccountId());
                Log.d("song", "userInfo === " + userInfo);
                userInfo.setNickName(nickName);
                userInfo.setSex(sex);
                userInfo.setBirthday(birthday);
                userInfo.setAvatar(avatarUrl);
                UserInfoDbCache.getInstance().saveUserInfo(userInfo);

                isEditUserInfo = true;
            }

            @Override
            public void onFailed(SubmitUserInfoRequestResult result) {
                Logd("submit userinfo failed: " + result);
                cancelProgressDialog();
                // An illegal_token result gets its own message, and every other result type shows
                // the generic edit-failed toast.
                switch (result.getResultType()) {
                    case illegal_token:
                        showToast(R.string.illegal_token);
                        break;
                    default:
                        showToast(R.string.my_info_edit_failed);
                        break;
                }
            }

            @Override
            public void onError(String error) {
                cancelProgressDialog();
                Logd("submit userinfo error: " + error);
                showToast(R.string.my_info_edit_error);
            }
        });
        request.request();
        // The progress dialog is shown after request() starts, and each of the three callbacks
        // closes it.
        showProgressDialog(getString(R.string.my_info_submit_loading));
    }

    /**
     * Clears the login through SharedPreferencesUtils.logout, stops the A2ASDKDecorator instance
     * and calls postFinishNotify. It then opens LoginActivity and finishes this screen.
     */
    public void finishAllToLogin() {
        SharedPreferencesUtils.logout();
        A2ASDKDecorator.getInstance().stop();
        postFinishNotify();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
