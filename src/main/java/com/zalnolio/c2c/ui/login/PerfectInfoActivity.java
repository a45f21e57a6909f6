/*
 * Lets a signed-in user fill in a profile (portrait, nickname, sex and birthday) and submit it
 * before moving on to the main screen. A portrait comes from the camera or an album screen and
 * goes to the system crop activity. The cropped file is shown, then uploaded, and the upload
 * result is kept in cropUrl, which a later submit sends as the avatar. Nickname length is counted
 * with [[...]] emoji tokens left out, and text past the limit is trimmed as it is typed. Sex and
 * birthday are picked in bottom dialogs and read back from their text views, and from the sex
 * view's tag, when the user submits.
 */
package com.zalnolio.c2c.ui.login;

import android.app.Activity;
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
import android.widget.TextView;

import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseActivity;
import com.zalnolio.c2c.base.view.CircleImageView;
import com.zalnolio.c2c.base.view.EmojiEditText;
import com.zalnolio.c2c.base.view.TitleBar;
import com.zalnolio.c2c.net.UrlConfig;
import com.zalnolio.c2c.net.data.SubmitUserInfo;
import com.zalnolio.c2c.net.params.SubmitUserInfoParams;
import com.zalnolio.c2c.net.request.Request;
import com.zalnolio.c2c.net.request.SubmitUserInfoRequest;
import com.zalnolio.c2c.net.result.SubmitUserInfoRequestResult;
import com.zalnolio.c2c.ui.ablum.display.AlbumActivity;
import com.zalnolio.c2c.ui.main.C2CMainActivity;
import com.zalnolio.c2c.utils.ImagePathUtils;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;
import com.zalnolio.c2c.utils.UploadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PerfectInfoActivity extends BaseActivity {

    /**
     * Upper limit for the nickname as counted by getLength, where each [[...]] token counts as
     * zero characters.
     */
    private final static int NICKNAME_LENGTH = 32;

    private CircleImageView civPortrait;
    private EmojiEditText etNickname;
    private TextView tvSex;
    private TextView tvBirthday;

    /**
     * Request codes that onActivityResult uses to tell the album, camera and crop results apart.
     */
    public static final int REQUEST_ALBUM = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_CROP_PICTURE = 3;
    /**
     * Server result of the last successful portrait upload; it stays null until an upload succeeds
     * and is sent as the avatar on submit.
     */
    private String cropUrl;
    /**
     * File the crop activity is told to write; startPhotoZoom(Uri) sets it anew for each crop and
     * the crop result branch reads it back.
     */
    private String cropTempPath;
    /**
     * Birthday text built while the date dialog is open, as year/month/day with a 1-based month;
     * it reaches tvBirthday only when the user confirms.
     */
    private String dateBirthday;
    /**
     * File the camera app is asked to write the photo to; it is saved with the instance state so
     * the camera result can still find it.
     */
    private String cameraPath;
    /**
     * 正则表达式匹配两个指定字符串中间的内容
     */
    String endStart = "[[";
    /**
     * Matches one emoji token: "[[", the shortest run of characters, then "]]". With
     * String.matches the whole string must be one token, so "[[smile]]" matches but "[[a]]b" does
     * not.
     */
    String patternString = "\\[\\[(.*?)\\]\\]";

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
        // Puts back the paths saved above so that a result arriving after the activity was
        // recreated still points at the right file.
        cameraPath = savedInstanceState.getString("cameraPath");
        cropTempPath = savedInstanceState.getString("cropTempPath");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_perfrct_info;
    }

    @Override
    public void init(Intent intent) {
        initView();
    }

    private void initView() {
        TitleBar titleBar = find(R.id.tb_title);
        titleBar.setTitle(getString(R.string.perfect_info_title));
        titleBar.setRightText(getString(R.string.perfect_info_right));
        // The right-hand title action skips the form and goes straight to the main screen without
        // submitting anything.
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMain();
            }
        });

        // Each id found with true here is one of the ids that onClick(int) dispatches on.
        find(R.id.iv_select_portrait, true);
        civPortrait = find(R.id.civ_portrait);
        etNickname = find(R.id.et_nickname);
        tvSex = find(R.id.tv_sex);
        tvBirthday = find(R.id.tv_birthday);
        find(R.id.btn_submit, true);

        find(R.id.rl_nickname, true);
        find(R.id.rl_sex, true);
        find(R.id.rl_birthday, true);

        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s1 = s.toString();
                // Past the limit, one trailing unit is removed: the whole last [[...]] token if
                // the text ends with one, otherwise the last character. setText re-enters this
                // watcher, so trimming repeats until the count fits. Example: typing a 33rd plain
                // letter removes just that letter and shows the toast.
                if (getLength(s1) > NICKNAME_LENGTH) {
                    String emojiContent = etNickname.getEmojiText();
                    /**
                     * 不能处理超过一个表情的情况，因为也无法知道操作的哪一个表情
                     */
                    int indexOf = emojiContent.lastIndexOf(endStart);
                    String nStr;
                    if (indexOf == -1) {
                        nStr = emojiContent.substring(0, emojiContent.length() - 1);
                    } else {
                        // 利用substring截取子串时，方法的第二个参数可为字符串的长度
                        String endStr = emojiContent.substring(indexOf, emojiContent.length());
                        // Example: "abc[[b]]" gives endStr "[[b]]", which matches, so nStr is
                        // "abc"; "abc[[b" does not match, so only the final "b" is dropped.
                        if (endStr.matches(patternString)) {
                            nStr = emojiContent.substring(0, indexOf);
                        } else {
                            nStr = emojiContent.substring(0, emojiContent.length() - 1);
                        }
                    }
                    etNickname.setText(nStr);
                    // The replaced text would otherwise leave the cursor at the start; this puts
                    // it back at the end.
                    etNickname.setSelection(etNickname.length());
                    showToast(getString(R.string.nickname_max_length, NICKNAME_LENGTH));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * 获取一个含有表情的字符串的长度
     *
     * @param s 含有表情的字符串
     * @return 字符串长度
     */
    private int getLength(String s) {
        // Returns 0 for null or empty input. Otherwise it strips every [[...]] token and counts
        // the UTF-16 characters left. Example: "hi[[smile]]!" becomes "hi!", so the length is 3.
        int length = 0;
        if (TextUtils.isEmpty(s))
            return length;

        String tmp = new String(s);
        Pattern pattern = Pattern.compile(patternString);
        Matcher m = pattern.matcher(tmp);

        String noEmojiStr = m.replaceAll("");

        Log.d("emoji_str", "length === " + noEmojiStr.length());

        length = noEmojiStr.length();
        return length;
    }

    /**
     * With focus true the field becomes focusable, gets the keyboard and has its cursor moved to
     * the end. With false it becomes unfocusable and the keyboard is hidden, so the nickname can
     * only be edited again by tapping its row.
     */
    private void setEditFocus(EditText editText, boolean focus) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
            String string = editText.getText().toString();
            if (!TextUtils.isEmpty(string)) {
                editText.setSelection(string.length());
            }
        } else {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.clearFocus();
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

    }

    /**
     * 点击响应事件
     */
    @Override
    public void onClick(int id) {
        // Every branch except the nickname row first takes focus and the keyboard away from the
        // nickname field before opening a dialog or submitting.
        if (id == R.id.iv_select_portrait) {
            setEditFocus(etNickname, false);
            showImageSelectMenu();
        } else if (id == R.id.rl_nickname) {
            setEditFocus(etNickname, true);
        } else if (id == R.id.rl_sex) {
            setEditFocus(etNickname, false);
            showSexDialog();
        } else if (id == R.id.rl_birthday) {
            setEditFocus(etNickname, false);
            int year = -1;
            int month = -1;
            int day = -1;
            // The birthday text is split back in the same year/month/day form that the date dialog
            // writes, to preset the picker. Text that does not give exactly three parts leaves all
            // three at -1, and the picker then opens on today.
            String birthday = tvBirthday.getText().toString().trim();
            if (!TextUtils.isEmpty(birthday)) {
                String[] split = birthday.split("/");
                if (split != null && split.length == 3) {
                    year = Integer.valueOf(split[0]);
                    month = Integer.valueOf(split[1]);
                    day = Integer.valueOf(split[2]);
                }
            }
            showDateDialog(year, month, day);
        } else if (id == R.id.btn_submit) {
            setEditFocus(etNickname, false);

            // Fields are checked in order: nickname, sex, then birthday. The first empty one shows
            // its toast and stops the submit.
            String nickName = etNickname.getEmojiText();
            if (TextUtils.isEmpty(nickName)) {
                Logd("--------nickname is empty ");
                showToast(R.string.my_info_nickname_is_empty);
                return;
            }

            String sex = tvSex.getText().toString().trim();
            if (TextUtils.isEmpty(sex)) {
                Logd("--------sex is empty ");
                showToast(R.string.my_info_sex_is_empty);
                return;
            }

            String birthday = tvBirthday.getText().toString().trim();
            if (TextUtils.isEmpty(birthday)) {
                Logd("--------birth is empty ");
                showToast(R.string.my_info_birthday_is_empty);
                return;
            }

            // The numeric sex code is the tag copied from the chosen button in showSexDialog, so
            // that tag must be a numeric string; it stays -1 when no tag is set. The avatar sent
            // is whatever cropUrl holds at this moment.
            String sexStr = (String) tvSex.getTag();
            int sex2 = -1;
            if (!TextUtils.isEmpty(sexStr)) {
                sex2 = Integer.valueOf(sexStr);
            }
            submitUserInfoRequest(nickName, cropUrl, sex2, birthday);
        }
    }

    private void toMain() {
        // finish() removes this screen, so pressing back from the main screen does not return to
        // the form.
        Intent i = new Intent(this, C2CMainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The album screen returns its choices as the "pics" string list; each non-empty path is
        // passed to startPhotoZoom.
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK) {
            ArrayList<String> pics = data.getStringArrayListExtra("pics");
            for (String sPic : pics) {
                if (!TextUtils.isEmpty(sPic)) {
                    Logd("get pic : " + sPic);
                    startPhotoZoom(sPic);
                }
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // Because the camera was given EXTRA_OUTPUT, the photo is in the cameraPath file
            // rather than in the result intent. The photo is added to the media store and then
            // cropped; if the file is missing, a toast is shown instead.
            File tempFile = new File(cameraPath);
            if (tempFile != null && tempFile.exists()) {
                ImagePathUtils.insertToMediaStore(getContentResolver(), tempFile);
                startPhotoZoom(tempFile);
            } else {
                showToast(R.string.perfect_info_no_camera_file);
            }
        } else if (requestCode == REQUEST_CROP_PICTURE && resultCode == Activity.RESULT_OK) {
            // The cropped file is shown at once, before the upload finishes. Success replaces
            // cropUrl with the server's result; failure puts the view back to the portrait that a
            // submit would actually send.
            File tempFile = new File(cropTempPath);
            Uri fromFile = Uri.fromFile(tempFile);
            civPortrait.setImageURI(fromFile);
            UploadUtils.doUpload(PerfectInfoActivity.this, UrlConfig.upload_file, cropTempPath, new UploadUtils.UploadFileCallback() {
                @Override
                public void onUploadSuccess(String result) {
                    Logd("--------onUploadSuccess " + result);
                    // The returned string is stored as it comes and sent unchanged as the avatar
                    // on the next submit.
                    cropUrl = result;
                }

                @Override
                public void onUploadFailed(String error) {
                    Logd("--------onUploadFailed " + error);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // the picture was not kept: show the portrait that a submit sends
                            civPortrait.setImageDrawable(null);
                            if (cropUrl != null) {
                                loadImage(cropUrl, civPortrait, R.drawable.ic_portrait_def, R.drawable.ic_portrait_def, R.drawable.ic_portrait_def);
                            }
                            showToast(R.string.my_info_upload_failed);
                        }
                    });
                }
            });

        }
    }

    private void openAlbum() {
        Intent intent = new Intent(this, AlbumActivity.class);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void takeCamera() {
        // The file name is "SM_" plus the current time in milliseconds plus ".jpg", under the
        // camera directory. The path is kept in the field because the camera result does not carry
        // it.
        cameraPath = ImagePathUtils.getCameraPath() + "SM_" + System.currentTimeMillis() + ".jpg";
        File tempFile = new File(cameraPath);
        if (tempFile != null) {
            // If starting the camera throws (for example, when no app handles the capture action),
            // the exception is only printed and no result ever arrives.
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
     * A path whose file does not exist is skipped without any message.
     */
    private void startPhotoZoom(String path) {
        File tempFile = new File(path);
        if (tempFile != null && tempFile.exists()) {
            startPhotoZoom(tempFile);
        }
    }

    private void startPhotoZoom(File tempFile) {
        Uri uri = getUri(tempFile);
        startPhotoZoom(uri);
    }

    /**
     * Each crop writes to a fresh time-named file under the crop directory. The request asks for a
     * 1:1 crop scaled to 600x600 JPEG, written to the output file rather than returned in the
     * intent ("return-data" false). On Android N and above, read permission is granted because the
     * input there is a FileProvider content Uri from getUri.
     */
    private void startPhotoZoom(Uri uri) {
        cropTempPath = ImagePathUtils.getCropPath() + File.separator + System.currentTimeMillis() + ".jpg";
        File tempFile = new File(cropTempPath);
        Uri uritempFile = Uri.fromFile(tempFile);

        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("return-data", false);
        intent.putExtra("output", uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, REQUEST_CROP_PICTURE);
    }

    private Uri getUri(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(PerfectInfoActivity.this, getPackageName() + ".provider", file);
        }
        return uri;
    }

    /**
     * Each menu button closes the bottom dialog before it starts the camera or the album, and
     * cancel only closes it.
     */
    private void showImageSelectMenu() {
        showBottomDialog(R.layout.dialog_image_select_menu, new BaseActivity.OnBottomDialogCallback() {
            @Override
            public void onInitView(View view) {
                Button btn_camera = find(view, R.id.btn_camera);
                Button btn_album = find(view, R.id.btn_album);
                Button btn_cancel = find(view, R.id.btn_cancel);

                btn_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelBottomDialog();
                        takeCamera();
                    }
                });

                btn_album.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelBottomDialog();
                        openAlbum();
                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelBottomDialog();
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * A value of -1 means "not set", and each -1 part falls back to today's date. The month
     * arrives 1-based and is shifted to the picker's 0-based month. Example: 1990/5/7 initialises
     * the picker with (1990, 4, 7), and dateBirthday starts as "1990/5/7". Setting the max date to
     * now keeps future dates from being picked.
     */
    private void showDateDialog(final int year, final int month, final int day) {
        Log.d("song", "init = " + year + "/" + month + "/" + day);
        showBottomDialog(R.layout.dialog_date, new OnBottomDialogCallback() {

            @Override
            public void onInitView(View view) {
                DatePicker dpPicker = find(view, R.id.dp_picker);
                Button btnComfirm = find(view, R.id.btn_comfirm);

                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);// 注意，月份默认比正常小，所以要加一
                int mDay = c.get(Calendar.DAY_OF_MONTH);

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
                // dateBirthday is preset here so that confirming without moving the picker still
                // writes the date being shown.
                dateBirthday = mYear + "/" + (mMonth + 1) + "/" + mDay;
                dpPicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        dateBirthday = year + "/" + (month + 1) + "/" + day;
                    }
                });

                btnComfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelBottomDialog();
                        // Confirm is the only way the birthday text changes; dismissing the dialog
                        // any other way keeps the old value.
                        tvBirthday.setText(dateBirthday);
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * Choosing a button copies both its visible label and its tag to tvSex. The label shows the
     * choice, and submit parses the tag as the numeric sex code.
     */
    private void showSexDialog() {
        showBottomDialog(R.layout.dialog_sex, new OnBottomDialogCallback() {

            @Override
            public void onInitView(View view) {
                final Button btnMale = find(view, R.id.btn_male);
                final Button btnFemale = find(view, R.id.btn_female);

                btnMale.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelBottomDialog();
                        tvSex.setText(btnMale.getText());
                        tvSex.setTag(btnMale.getTag());
                    }
                });

                btnFemale.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelBottomDialog();
                        tvSex.setText(btnFemale.getText());
                        tvSex.setTag(btnFemale.getTag());
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * Builds the request from the token, account id and login type stored in shared preferences
     * plus the four given values. It starts the request and then shows a progress dialog, which
     * every callback closes. Only success saves the values locally and opens the main screen;
     * failure and error just log, leaving the form open so the user can submit again.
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
                toMain();
            }

            @Override
            public void onFailed(SubmitUserInfoRequestResult result) {
                Logd("submit userinfo failed: " + result);
                cancelProgressDialog();
            }

            @Override
            public void onError(String error) {
                cancelProgressDialog();
                Logd("submit userinfo error: " + error);
            }
        });
        request.request();
        showProgressDialog(getString(R.string.perfect_submit_info));
    }
}
