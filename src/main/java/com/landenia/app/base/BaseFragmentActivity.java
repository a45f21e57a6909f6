package com.landenia.app.base;

/** A BaseActivity that hosts fragments (AppCompatActivity already manages them). */
public class BaseFragmentActivity extends BaseActivity {
}
