/*
 * Shows one side of a remote-desktop connection request as a single panel whose visible parts
 * follow one of three Type states: an outgoing request waiting with a cancel button, an incoming
 * request with accept and reject buttons, and an established connection with a hang-up button.
 * Callers fill in the remote avatar, name and hint through the setters, then switch panels with
 * setType as the request progresses. All four buttons route through this view's onClick, which
 * forwards to the one OnBtnClickListener if one is set. Avatars given as a URL load asynchronously
 * through the shared Universal Image Loader instance.
 */
package com.zalnolio.c2c.ui.desktop;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.view.CircleImageView;
import com.zalnolio.c2c.base.view.EmojiTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class DesktopRequestView extends RelativeLayout implements View.OnClickListener{
	public static enum Type {REQUESTING, REQUEST_NOTIFY, REQUEST_SUCC};


	private ImageView ivRemoteImage;
	private EmojiTextView tvRemoteUsername;
	private TextView tvHintContent;
	private LinearLayout llRequestNotify;
	private ImageButton btnAccept;
	private ImageButton btnReject;

	private LinearLayout llRequesting;
	private ImageButton btnCancel;
	private RelativeLayout rlRequesSucc;
	private ImageButton btnHandUp;
	
	public DesktopRequestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public DesktopRequestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public DesktopRequestView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Every constructor ends here, so the child views exist before any setter or setType call.
	 * Inflating with this as root attaches the layout directly as children of this RelativeLayout.
	 */
	private void init(){
		View view = View.inflate(getContext(), R.layout.view_desktop_request, this);
		ivRemoteImage = (CircleImageView) view.findViewById(R.id.iv_remote_image);
		tvRemoteUsername = (EmojiTextView) view.findViewById(R.id.tv_remote_username);
		tvHintContent = (TextView) view.findViewById(R.id.tv_connect_hint);
		llRequestNotify = (LinearLayout) view.findViewById(R.id.ll_request_notify);
		btnAccept = (ImageButton) view.findViewById(R.id.btn_accept);
		btnReject = (ImageButton) view.findViewById(R.id.btn_reject);
		llRequesting = (LinearLayout) view.findViewById(R.id.ll_requesting);
		btnCancel = (ImageButton) view.findViewById(R.id.btn_cancel);
		rlRequesSucc = (RelativeLayout) view.findViewById(R.id.rl_request_succ);
		btnHandUp = (ImageButton) view.findViewById(R.id.btn_handgup);
		
		btnAccept.setOnClickListener(this);
		btnReject.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnHandUp.setOnClickListener(this);
	}
	
	/**
	 * Each state sets the visibility of all six parts, so states can follow each other in any
	 * order without an earlier panel still showing. onlyPullImage matters only for REQUEST_NOTIFY:
	 * with true, the avatar, name and hint appear but the accept and reject row stays hidden.
	 * REQUESTING and REQUEST_NOTIFY overwrite the hint text, so a custom hint must be set after
	 * setType.
	 */
	public void setType(Type type, boolean onlyPullImage){
		switch (type) {
		case REQUESTING:
			ivRemoteImage.setVisibility(View.VISIBLE);
			tvRemoteUsername.setVisibility(View.VISIBLE);
			tvHintContent.setVisibility(View.VISIBLE);
			llRequestNotify.setVisibility(View.GONE);
			llRequesting.setVisibility(View.VISIBLE);
			rlRequesSucc.setVisibility(View.GONE);
			
			tvHintContent.setText(R.string.desktop_request_requesting_hint);
			break;
		case REQUEST_NOTIFY:
			ivRemoteImage.setVisibility(View.VISIBLE);
			tvRemoteUsername.setVisibility(View.VISIBLE);
			tvHintContent.setVisibility(View.VISIBLE);
			if (onlyPullImage) {
				llRequestNotify.setVisibility(View.GONE);
			} else {
				llRequestNotify.setVisibility(View.VISIBLE);
			}
			llRequesting.setVisibility(View.GONE);
			rlRequesSucc.setVisibility(View.GONE);
			
			tvHintContent.setText(R.string.desktop_request_notify_hint);
			break;
		case REQUEST_SUCC:
			ivRemoteImage.setVisibility(View.GONE);
			tvRemoteUsername.setVisibility(View.GONE);
			tvHintContent.setVisibility(View.GONE);
			llRequestNotify.setVisibility(View.GONE);
			llRequesting.setVisibility(View.GONE);
			rlRequesSucc.setVisibility(View.VISIBLE);
			
			break;

		default:
			break;
		}
	}
	
	public interface OnBtnClickListener{
		public void onAccept();
		public void onReject();
		public void onCancel();
		public void onHandUp();
	}
	
	private OnBtnClickListener listener;
	public void setOnBtnClickListener(OnBtnClickListener listener){
		this.listener = listener;
	}
	
	public void setRemoteImage(int resId){
		ivRemoteImage.setImageResource(resId);
	}
	
	/**
	 * A null or empty URL returns without touching the view, so the previous image stays. The
	 * default portrait is shown while loading, for an empty URI and on failure.
	 */
	public void setRemoteImage(String url){
		if (!TextUtils.isEmpty(url)){
			loadImage(url, ivRemoteImage, R.drawable.ic_portrait_def, R.drawable.ic_portrait_def, R.drawable.ic_portrait_def);
		}
	}
	
	public void setRemoteUsername(int resId){
		tvRemoteUsername.setText(resId);
	}
	
	public void setRemoteUsername(String username){
		tvRemoteUsername.setText(username);
	}
	
	public void setRemoteHintContent(int resId){
		tvHintContent.setText(resId);
	}
	
	public void setRemoteHintContent(String hint){
		tvHintContent.setText(hint);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Accepting switches from the answer buttons to the requesting panel before the listener
		// runs, so the waiting state shows even with no listener. The hint text is not changed
		// here.
		if (vid == R.id.btn_accept){
			llRequestNotify.setVisibility(View.GONE);
			llRequesting.setVisibility(View.VISIBLE);
			if (listener != null){
				listener.onAccept();
			}
		} else if (vid == R.id.btn_reject){
			if (listener != null){
				listener.onReject();
			}
		} else if (vid == R.id.btn_cancel){
			if (listener != null){
				listener.onCancel();
			}
		} else if (vid == R.id.btn_handgup){
			if (listener != null){
				listener.onHandUp();
			}
		}
	}
	
	/**
	 * Builds new display options on every call. Images are downsampled by a power of two to fit
	 * the view and decoded as RGB_565, which uses two bytes per pixel instead of four. The Handler
	 * is created on the calling thread, so this must run on a thread with a Looper, normally the
	 * main thread.
	 */
	public void loadImage(String uri, ImageView imageView, int loadingIcon, int emptyUriIcon, int failIcon, SimpleImageLoadingListener listener) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		// 设置图片在下载期间显示的图片
		.showImageOnLoading(loadingIcon)
		// 设置图片Uri为空或是错误的时候显示的图片
		.showImageForEmptyUri(emptyUriIcon)
		// 设置图片加载/解码过程中错误时候显示的图片
		.showImageOnFail(failIcon)
		.resetViewBeforeLoading(false).delayBeforeLoading(0)// 加载图片之前延时
		// 设置下载的图片是否缓存在内存中
		.cacheInMemory(true)
		// 设置下载的图片是否缓存在SD卡中
		.cacheOnDisk(true)
		// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.considerExifParams(false)
		// 设置图片以如何的编码方式显示
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		// 设置图片的解码类型
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())// 不进行特殊处理
		.handler(new Handler())
		.build();// 构建完成

		// A null listener selects the overload without a callback, which lets the five-argument
		// loadImage pass null.
		if (listener == null) {
			ImageLoader.getInstance().displayImage(uri, imageView, options);
		} else {
			ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
		}
	}
	
	public void loadImage(String uri, ImageView imageView, int loadingIcon, int emptyUriIcon, int failIcon) {
		loadImage(uri, imageView, loadingIcon, emptyUriIcon, failIcon, null);
	}
}
