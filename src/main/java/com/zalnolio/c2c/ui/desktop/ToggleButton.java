/*
 * A text view that switches between two labels on each click and uses the selected state to mark
 * the on state, so a selector background can follow it. Its starting state and both labels come
 * from the toggle, textOn and textOff attributes of the MenuItem styleable.
 */
package com.zalnolio.c2c.ui.desktop;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalnolio.c2c.R;

public class ToggleButton extends TextView{

	private boolean toggle = false;
	private String on = ""; // 第一状态显示
	private String off = ""; // 第二状态显示
	
	
	public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.parseStyle(context,attrs);
	}
	
	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);  //在xml中使用就用这个
		this.parseStyle(context,attrs);
	}
	
	public ToggleButton(Context context) {
		super(context);
		this.parseStyle(context,null);
	}
	
	public void init(){
		
	}
	
	/**
	 * When built in code without attributes, both labels stay empty and the state stays off until
	 * setToggle is called.
	 */
	private void parseStyle(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.MenuItem);
			toggle = ta.getBoolean(R.styleable.MenuItem_toggle, false);
			on = ta.getString(R.styleable.MenuItem_textOn);
			off = ta.getString(R.styleable.MenuItem_textOff);
			
			if (toggle){
				this.setText(on);
			} else {
				this.setText(off);
			}
			this.setSelected(toggle);
			
			ta.recycle();
		}
	}

	public interface onClickToggleListener{
		void onClick(View v, boolean toggle);
	}
	
	/**
	 * The click handler flips the state and applies it through setToggle before the listener runs,
	 * so the listener receives the new value: a view that was off reports true.
	 */
	public void setOnClickToggleListenter(final onClickToggleListener l){
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (toggle){
					toggle = false;
				} else {
					toggle = true;
				}
				setToggle(toggle);
				if (l != null){
					l.onClick(v, toggle);
				}
				
			}
		});
		this.getCompoundDrawables();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	/**
	 * Updates the flag, label and selected state together without notifying any listener, so it
	 * suits changes made in code.
	 */
	public void setToggle(boolean toggle){
		this.toggle = toggle;
		if (toggle){
			this.setText(on);
		} else {
			this.setText(off);
		}
		this.setSelected(toggle);
	}
}
