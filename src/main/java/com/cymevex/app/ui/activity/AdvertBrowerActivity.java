/*
 * Shows either a web page or a block of HTML text, chosen by the isUrl intent extra, which
 * defaults to true. The url extra holds the address to load. When isUrl is false, the same extra
 * holds markup that is rendered into a TextView while the WebView is hidden. isShopping only picks
 * the title. Inside the WebView, http and https links stay in the view, other schemes go to an
 * external app, and the back key walks the page history before leaving the screen.
 */
package com.cymevex.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landenia.app.base.BaseActivity;
import com.jimi.child.R;

/**
 * 广告网页
 *
 */
public class AdvertBrowerActivity extends BaseActivity{
    private WebView mAdvertWebView;
    private ProgressBar loadProgressBar;
    private String url;
    private boolean mIsUrl;
    private TextView context;
    private WebSettings webSettings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_advert_main);
        mIsUrl = getIntent().getBooleanExtra("isUrl", true);
        boolean isShopping = getIntent().getBooleanExtra("isShopping",false);
        if(isShopping){
            setTitleText(R.string.shopping_website);
        }else{
            setTitleText(R.string.office_website);
        }
        mIsUrl = getIntent().getBooleanExtra("isUrl",true);
        initView();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only steps through page history while there is some. On the first page the key
        // falls through to the default handling, which leaves the activity.
        if (mAdvertWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            mAdvertWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void initView() {
        mAdvertWebView = (WebView) findViewById(R.id.advert_web_view);
        mAdvertWebView.setVerticalScrollBarEnabled(false);
        webSettings = mAdvertWebView.getSettings();  
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setDomStorageEnabled(true); 
        webSettings.setDefaultTextEncodingName("UTF-8");//设置字符集
        webSettings.setAppCacheEnabled(true);//设置缓存
        // Uses a cached copy whenever one exists, even an expired one, and goes to the network
        // only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setUseWideViewPort(true);//设置网页适应屏幕宽度
        //设置是否显示缩放控件
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultFontSize(12);
        mAdvertWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides once loading reports 100 and reappears, showing the current value,
                // for any lower progress.
                if (newProgress == 100) {
                    loadProgressBar.setVisibility(View.GONE);
                } else {
                    loadProgressBar.setVisibility(View.VISIBLE);
                    loadProgressBar.setProgress(newProgress);
                }
            }
        });
        mAdvertWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else {
                    // Non-web schemes are handed to whichever app handles ACTION_VIEW for them; if
                    // none resolves, the link is ignored.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        mContext.startActivity(intent);
                    }
                }
                // Returning true in both branches means the WebView never follows a link on its
                // own; web links load only through the explicit loadUrl above.
                return true;
            }
        });
        loadProgressBar = (ProgressBar) findViewById(R.id.load_progress_bar);
        context = (TextView) findViewById(R.id.context);
        if (mIsUrl) {
            url=getIntent().getStringExtra("url");
            mAdvertWebView.loadUrl(url);
        } else {
            url=getIntent().getStringExtra("url");
            // Here the url extra is treated as HTML markup, not an address, and is rendered as
            // styled text.
            context.setText(Html.fromHtml(url));
            mAdvertWebView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
                finish();
                break;
        }
    }
}
