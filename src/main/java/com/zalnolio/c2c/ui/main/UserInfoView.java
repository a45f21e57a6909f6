/*
 * A row view that shows a user's portrait and display name; every constructor inflates its layout
 * into the view itself. setData picks the name through a chain of fallbacks, picks an avatar URL,
 * and loads it with Universal Image Loader, using a default portrait while loading, for an empty
 * URL and on failure. Taps on the portrait go to the caller's listener together with the bound
 * user. Because UserListAdapter recycles rows, each setData call replaces the click listener, so a
 * tap always reports the row's current user.
 */
package com.zalnolio.c2c.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.view.CircleImageView;
import com.zalnolio.c2c.base.view.EmojiTextView;
import com.zalnolio.c2c.net.data.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class UserInfoView extends RelativeLayout {

    private CircleImageView civUserPrtrait;
    private EmojiTextView tvNickname;

    public UserInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserInfoView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Using this view as the root attaches the layout's children to it, so findViewById on the
        // returned view finds them.
        View view = View.inflate(getContext(), R.layout.item_user_info, this);
        civUserPrtrait = (CircleImageView) view.findViewById(R.id.civ_user_portrait);
        tvNickname = (EmojiTextView) view.findViewById(R.id.tv_nickname);
    }

    /**
     * userInfo must not be null. listener may be null, and then portrait taps do nothing.
     */
    public void setData(final UserInfo userInfo, final OnUserInfoViewListener listener) {
        // The name is the remark, then the other nickname, then the nickname, then the id. For
        // example, an empty remark and an other nickname of "Bo" show "Bo" even if a nickname is
        // set.
        String name = userInfo.getRemark();
        if (TextUtils.isEmpty(name)) {
            name = userInfo.getOtherNickName();
            if (TextUtils.isEmpty(name)) {
                name = userInfo.getNickName();
                if (TextUtils.isEmpty(name)) {
                    name = userInfo.getId();
                }
            }
        }
        // Joining with "" turns a null name into the text "null" when every fallback is empty.
        tvNickname.setText("" + name);
        // A non-empty other avatar always wins over the user's own avatar. If both are empty, the
        // loader shows its empty-URI image.
        if(!TextUtils.isEmpty(userInfo.getOtherAvatar())) {
        		loadImage(userInfo.getOtherAvatar(), civUserPrtrait, R.drawable.ic_portrait_def, R.drawable.ic_portrait_def, R.drawable.ic_portrait_def);        	
        }else {
        		loadImage(userInfo.getAvatar(), civUserPrtrait, R.drawable.ic_portrait_def, R.drawable.ic_portrait_def, R.drawable.ic_portrait_def);
        }
        Log.d("song", "userInfo=="+userInfo);
        civUserPrtrait.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickPortrait(v, userInfo);
                }
            }
        });
    }

    public void loadImage(String uri, ImageView view, int loadingIcon, int emptyUriIcon,
            int failIcon, SimpleImageLoadingListener listener) {
        // The options are rebuilt on every call and include a new Handler bound to the calling
        // thread's Looper, so this must run on a thread that has one, such as the UI thread.
        // Images are cached in memory and on disk, downsampled by powers of two and decoded as
        // RGB_565.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingIcon)
                .showImageForEmptyUri(emptyUriIcon).showImageOnFail(failIcon)
                .resetViewBeforeLoading(false).delayBeforeLoading(0)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).handler(new Handler())
                .build();

        // Without a listener, the overload that takes no listener is used.
        if (listener == null) {
            ImageLoader.getInstance().displayImage(uri, view, options);
        } else {
            ImageLoader.getInstance().displayImage(uri, view, options, listener);
        }
    }

    public void loadImage(String uri, ImageView view, int loadingIcon, int emptyUriIcon, int failIcon) {
        loadImage(uri, view, loadingIcon, emptyUriIcon, failIcon, null);
    }
    
    /**
     * Implemented by the screen that hosts the list, to react when a portrait is tapped.
     */
    public interface OnUserInfoViewListener {
        void onClickPortrait(View v, UserInfo userInfo);
    }

}
