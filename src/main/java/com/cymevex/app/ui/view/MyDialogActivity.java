/*
 * Shows a borderless, transparent, dialog-style activity as a system alert window, with its title
 * taken from the "title" intent extra. Confirm opens the family-members screen and closes the
 * dialog; cancel just closes it.
 */
package com.cymevex.app.ui.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.me.MyFamilyActivity;
import com.jimi.child.R;

public class MyDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mTitle_tv;
    private TextView mConfirm_tv;
    private TextView mCancel_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, because the framework only accepts window features
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        //设置为系统提示窗口类型
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        setContentView(R.layout.activity_my_dialog);
        mTitle_tv = (TextView) findViewById(R.id.title_tv);
        mConfirm_tv = (TextView) findViewById(R.id.confirm_tv);
        mCancel_tv = (TextView) findViewById(R.id.cancel_tv);

        mCancel_tv.setOnClickListener(this);
        mConfirm_tv.setOnClickListener(this);

        // A missing "title" extra gives null, which leaves the title blank.
        String title = getIntent().getStringExtra("title");
        mTitle_tv.setText(title);

        mConfirm_tv.setText("查看");
        mCancel_tv.setText("取消");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm_tv:
                //进入家庭成员页面
                Intent intent = new Intent();
                // The activity is started from the application context rather than this activity,
                // so FLAG_ACTIVITY_NEW_TASK is required for the start to be allowed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(MyApplication.getAppContext(), MyFamilyActivity.class);
                MyApplication.getAppContext().startActivity(intent);
                finish();
                break;
            case R.id.cancel_tv:
                finish();
                break;
            default:
                break;
        }
    }
}
