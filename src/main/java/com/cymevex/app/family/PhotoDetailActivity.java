package com.cymevex.app.family;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.data.MyPhotoBean;
import com.cymevex.app.utils.BitmapHelper;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

/** One photo of a feed ("MyPhotoBean"): who posted it, when, its title and its pictures. */
public class PhotoDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_my_family);
		MyPhotoBean photo = (MyPhotoBean) getIntent().getSerializableExtra("MyPhotoBean");
		setTitleText(photo.getHead_nick());
		((TextView) findViewById(R.id.head_nick_tv)).setText(photo.getHead_nick());
		((TextView) findViewById(R.id.create_time_tv)).setText(photo.getCreate_time());
		((TextView) findViewById(R.id.photo_title_tv)).setText(photo.getTitle());
		BitmapHelper.getBitmapUtils(this).display((ImageView) findViewById(R.id.photo_iv), photo.getPhoto_urls().split(",")[0]);
	}
}
