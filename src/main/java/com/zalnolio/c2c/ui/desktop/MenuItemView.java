/*
 * A menu entry made of an icon and a label, inflated from a layout into this LinearLayout and set
 * up from the MenuItem XML attributes. setEnabled stores the enabled state in isEnable and passes
 * it to the icon and label for their drawable states. The click wrapper installed by
 * setOnMenuItemClickListenr checks isEnable, so a disabled item takes clicks without reporting
 * them.
 */
package com.zalnolio.c2c.ui.desktop;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolio.c2c.R;

public class MenuItemView extends LinearLayout {
	private TextView mText;
	private ImageView mImage;
	private boolean isEnable = true;
	

	public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	public MenuItemView(Context context) {
		super(context);
		initView(context, null);
	}

	/**
	 * isEnable is reset before parsing, so an item built without attributes starts enabled.
	 */
	private void initView(Context context, AttributeSet attrs){
		isEnable = true;
		LayoutInflater.from(context).inflate(R.layout.view_menu_item, this);
		mImage = (ImageView) findViewById(R.id.iv_image);
		mText = (TextView) findViewById(R.id.tv_text);
		this.parseStyle(context, attrs);
	}

	/**
	 * Attributes are read only when the view comes from XML. Image, background and text color are
	 * each applied only if present. Missing or empty text hides the label, so a later setText
	 * fills a hidden view unless its visibility is restored. The enabled attribute defaults to
	 * true and goes through the overridden setEnabled.
	 */
	private void parseStyle(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.MenuItem);
			Drawable drawable = ta.getDrawable(R.styleable.MenuItem_image);
			Drawable background = ta.getDrawable(R.styleable.MenuItem_background);
			ColorStateList colors = ta.getColorStateList(R.styleable.MenuItem_textColor);
			String content = ta.getString(R.styleable.MenuItem_text);
			ta.getBoolean(R.styleable.MenuItem_checked, false);
			boolean isEnabled = ta.getBoolean(R.styleable.MenuItem_enabled, true);
			if (drawable != null) {
				mImage.setImageDrawable(drawable);
			}
			if (background != null){
				this.setBackgroundDrawable(background);
			}
			if (colors != null) {
				mText.setTextColor(colors);
			}
			if (colors != null) {
				mText.setTextColor(colors);
			}
			if (!TextUtils.isEmpty(content)) {
				mText.setText(content);
			} else {
				mText.setVisibility(View.GONE);
			}

			setEnabled(isEnabled);
			
			ta.recycle();
		}
	}

	public void setText(String text) {
		mText.setText(text);
	}
	
	public void setTextColor(int id){
		mText.setTextColor(id);
	}

	public void setImage(int res) {
		mImage.setImageResource(res);
	}
	
	/**
	 * super is not called, so the layout's own enabled flag is unchanged. Clicks are filtered only
	 * by isEnable in the listener wrapper.
	 */
	@Override
	public void setEnabled(boolean isEnable){
		this.isEnable = isEnable;
		mImage.setEnabled(isEnable);
		mText.setEnabled(isEnable);
	}

	public interface OnMenuItemClickListenr {
		public void onMenuItemClick(View v);
	}

	public void setOnMenuItemClickListenr(final OnMenuItemClickListenr l) {
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEnable && l != null) {
					l.onMenuItemClick(v);
				}
			}
		});
	}
}
