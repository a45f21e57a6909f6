/*
 * Shows the user agreement, even over the lock screen, and reports the choice to the caller
 * through setResult. Both buttons finish with RESULT_OK and a "type" extra of "agree" or
 * "disagree", so the caller has to read that extra rather than the result code. The back key is
 * swallowed, so the user has to press one of the two buttons.
 */
package com.cymevex.app.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jimi.child.R;

/**
 * 用户协议
 */

public class UserAgreementActivity extends Activity implements View.OnClickListener{

    private Button agreeBtn, disAgreeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags keep the screen on, wake it, and let the window appear above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.user_agreement_act);
        initView();
    }

    private void initView(){
        agreeBtn = (Button)findViewById(R.id.agree_btn);
        agreeBtn.setOnClickListener(this);
        disAgreeBtn = (Button)findViewById(R.id.disagree_btn);
        disAgreeBtn.setOnClickListener(this);

        TextView message_tv = (TextView)findViewById(R.id.message_tv);
        // The message is the app name from the platform resources followed directly by the
        // agreement text.
        message_tv.setText(getString(org.platform.R.string.app_name) + getString(R.string.user_agreement));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.agree_btn:
                intent.putExtra("type", "agree");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.disagree_btn:
                intent.putExtra("type", "disagree");
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
