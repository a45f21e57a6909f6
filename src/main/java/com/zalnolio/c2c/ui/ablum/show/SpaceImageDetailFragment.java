/*
 * Shows a list of ImageUrl images as full-screen pages in a ViewPager. One page view per image is
 * built up front in mViews, and ViewPagerAdapter only attaches and detaches those views. On the
 * starting page a SmoothImageView animates in from the origin rectangle with the thumbnail; once
 * the animation completes, the full image loads into the ZoomImageView, which then replaces the
 * thumbnail. Each time a page is selected, its neighbours are prepared the same way without
 * visible animation, and their zoom is reset. In album mode a bottom bar shows the total and a
 * send button that returns RESULT_OK.
 */
package com.zalnolio.c2c.ui.ablum.show;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseFragment;
import com.zalnolio.c2c.base.view.TitleBar;
import com.zalnolio.c2c.ui.ablum.show.bean.ImageUrl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class SpaceImageDetailFragment extends BaseFragment {
   /**
    * 进入方式，从聊天界面进入，从相册界面进入
    */
   public static final int FROM_CHATING = 1, FROM_ALBUM = 2;
   //请求参数
   public static final String EXTRA_MODE = "mode";
   public static final String EXTRA_DATAS = "datas";
   public static final String EXTRA_POSITION = "position";
   public static final String EXTRA_LOCATION_X = "locationX";
   public static final String EXTRA_LOCATION_Y = "locationY";
   public static final String EXTRA_WIDTH = "width";
   public static final String EXTRA_HEIGHT = "height";

   /**
    * Used for the starting page's thumbnail: shows the placeholder drawable while loading, for an
    * empty URI and on failure, and downsamples by powers of two.
    */
   public static DisplayImageOptions options = new DisplayImageOptions.Builder()
               .showImageOnLoading(R.drawable.ic_cc_album_pic_no) // 占位符
           .showImageForEmptyUri(R.drawable.ic_cc_album_pic_no)// 消息内容连接地址为空时显示
           .showImageOnFail(R.drawable.ic_cc_album_pic_no)     // 错误占位符
           .resetViewBeforeLoading(false)                     // 默认
           .delayBeforeLoading(0)                             // 默认
           .cacheInMemory(true)                               // 缓存在内存中
           .cacheOnDisk(true)                                 // 缓存在sd卡上
           .considerExifParams(false)                         // 默认
           .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 采样比例
           .bitmapConfig(Bitmap.Config.RGB_565)               // 图片的解码格式
           .displayer(new SimpleBitmapDisplayer())            // 默认
           .handler(new Handler())                            // 默认
           .build();

   /**
    * No placeholders, so the zoom view stays empty until the full image arrives; it is used for
    * the starting page's full image.
    */
   public static DisplayImageOptions simpleOptions = new DisplayImageOptions.Builder()
               .showImageOnLoading(null)                       // 占位符
           .showImageForEmptyUri(null)                         // 消息内容连接地址为空时显示
           .showImageOnFail(null)                              // 错误占位符
           .resetViewBeforeLoading(false)                      // 默认
           .delayBeforeLoading(0)                              // 默认
           .cacheInMemory(true)                                // 缓存在内存中
           .cacheOnDisk(true)                                  // 缓存在sd卡上
           .considerExifParams(false)                          // 默认
           .bitmapConfig(Bitmap.Config.RGB_565)                // 图片的解码格式
           .displayer(new SimpleBitmapDisplayer())             // 默认
           .handler(new Handler())                             // 默认
           .build();

   /**
    * Same as simpleOptions but waits 1000 ms before loading; it is used for the full images of
    * neighbouring pages.
    */
   public static DisplayImageOptions simpleOptions2 = new DisplayImageOptions.Builder()
               .showImageOnLoading(null)                       // 占位符
           .showImageForEmptyUri(null)                         // 消息内容连接地址为空时显示
           .showImageOnFail(null)                              // 错误占位符
           .resetViewBeforeLoading(false)                      // 默认
           .delayBeforeLoading(1000)
           .cacheInMemory(true)                                // 缓存在内存中
           .cacheOnDisk(true)                                  // 缓存在sd卡上
           .considerExifParams(false)                          // 默认
           .bitmapConfig(Bitmap.Config.RGB_565)                // 图片的解码格式
           .displayer(new SimpleBitmapDisplayer())             // 默认
           .handler(new Handler())                             // 默认
           .build();

   /**
    * FROM_CHATING or FROM_ALBUM; it decides whether position and origin extras are read and
    * whether the bottom bar shows.
    */
   private int mode;
   private ArrayList<ImageUrl> mDatas;
   /**
    * Index of the first page shown; stays 0 outside chat mode.
    */
   private int mPosition;
   /**
    * Screen position and size of the tapped source image, used as the start of the zoom-in
    * animation; all four stay 0 outside chat mode.
    */
   private int mLocationX;
   private int mLocationY;
   private int mWidth;
   private int mHeight;

   /**
    * One prebuilt page per entry in mDatas, in the same order, so a page index is also a list
    * index.
    */
   private ArrayList<View> mViews;

   private ViewPager viewPager;
   private TextView originalTv;
   private TextView sendTv;
   private View bottomLayout;
   private TitleBar tbTitle;

   @Override
   protected int getLayoutResId() {
      return R.layout.cc_fragment_space_image_detail;


   }

   @Override
   public void init(Intent intent) {
      initValues(intent);
      initView();
   }


   private void initValues(Intent intent) {
      // Falls back to chat mode when the extra is missing.
      mode = intent.getIntExtra(EXTRA_MODE, FROM_CHATING);
      mDatas = intent.getParcelableArrayListExtra(EXTRA_DATAS);
      if (mode == FROM_CHATING) {
         mPosition = intent.getIntExtra(EXTRA_POSITION, 0);
         mLocationX = intent.getIntExtra(EXTRA_LOCATION_X, 0);
         mLocationY = intent.getIntExtra(EXTRA_LOCATION_Y, 0);
         mWidth = intent.getIntExtra(EXTRA_WIDTH, 0);
         mHeight = intent.getIntExtra(EXTRA_HEIGHT, 0);
      }
      mViews = new ArrayList<>();
   }

   private void initView() {
      viewPager = (ViewPager) find(R.id.viewPager);
      originalTv = (TextView) find(R.id.tv_original);
      sendTv = (TextView) find(R.id.tv_send);
      tbTitle = (TitleBar) find(R.id.tb_title);
      tbTitle.setTitle(getString(R.string.cc_album_preview));
      tbTitle.setLeftLayoutClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            SpaceImageDetailFragment.this.getActivity().finish();
         }
      });

      if (mode == FROM_ALBUM) {
         find(R.id.rl_bottom).setVisibility(View.VISIBLE);
         find(R.id.tv_preview).setVisibility(View.GONE);
         TextView tvTotal = (TextView) find(R.id.tv_total_count);
         tvTotal.setVisibility(View.VISIBLE);
         // The total is the number of images in the list, not the number selected.
         tvTotal.setText(mDatas.size() + "");
         sendTv.setVisibility(View.VISIBLE);
         sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The result carries no data, only RESULT_OK.
               SpaceImageDetailFragment.this.getActivity().setResult(Activity.RESULT_OK);
               SpaceImageDetailFragment.this.getActivity().finish();
            }
         });

      }

      // i is the page index; it is stored as the zoom view's tag so showBigPic can find the
      // matching thumbnail later.
      int i = 0;
      for (ImageUrl imageUrl : mDatas) {
         String thumbUrl = getThumbUrl(imageUrl);
         final String url = getUrl(imageUrl);
         View view = getActivity().getLayoutInflater().inflate(R.layout.cc_view_album_detail, null);
         mViews.add(view);
         SmoothImageView smoothImageView = (SmoothImageView) view.findViewById(R.id.iv_thumb);
         final ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.iv_pic);
         zoomImageView.setTag(i);
         // 如果是当前图片，显示缩放大图效果
         if (i == mPosition) {

            // The full image loads only after the zoom-in animation completes, and is shown once
            // it finishes loading.
            smoothImageView.setSmoothListener(new SmoothImageView.SmoothListener() {
               @Override
               public void complete() {
                  ImageLoader.getInstance().displayImage(url, zoomImageView, simpleOptions, new SimpleImageLoadingListener() {
                     @Override
                     public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        showBigPic(view);
                     }
                  });
               }
            });
            // The origin must be set before transformIn, so the animation starts from the source
            // rectangle.
            smoothImageView.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
            smoothImageView.transformIn();
            smoothImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            ImageLoader.getInstance().displayImage(thumbUrl, smoothImageView, options);
         } else {
            // Other pages start black; their images load through initItem once they become
            // neighbours of the current page.
            smoothImageView.setBackgroundColor(Color.BLACK);
         }
         i++;
      }
      // Prepares the pages on both sides of the start page before the pager is shown.
      initSide(mPosition);
      // Keeps up to three pages on each side attached, so nearby prebuilt views stay in the pager.
      viewPager.setOffscreenPageLimit(3);
      viewPager.setAdapter(new ViewPagerAdapter());
      // Set after the adapter, so the index is within the adapter's page count.
      viewPager.setCurrentItem(mPosition);

      viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         public void onPageSelected(int position) {
            // Each newly selected page loads its neighbours and resets their zoom.
            initSide(position);
            // 滑动时还原之前的图片
            reduction(position);
         }

         public void onPageScrolled(int arg0, float arg1, int arg2) {
         }

         public void onPageScrollStateChanged(int arg0) {
         }
      });

   }


   public void onBackPressed() {
      getActivity().finish();

   }

   @Override
   public void onPause() {
      super.onPause();
      if (getActivity().isFinishing()) {
         // Disables the exit animation when the activity is finishing.
         getActivity().overridePendingTransition(0, 0);
      }
   }

   private String getThumbUrl(ImageUrl imageUrl) {
      return TextUtils.isEmpty(imageUrl.getExtraUrl()) ? "file:///" + imageUrl.getLocalPath() : imageUrl.getExtraUrl();
   }

   private String getUrl(ImageUrl imageUrl) {
      // Prefers the local file over the remote URL, the opposite order from getThumbUrl.
      return !TextUtils.isEmpty(imageUrl.getLocalPath()) ? "file:///" + imageUrl.getLocalPath() : imageUrl.getUrl();
   }

   private void showBigPic(View view) {
      view.setVisibility(View.VISIBLE);
      // The view is the ZoomImageView that finished loading; its tag gives the page index, whose
      // thumbnail is then hidden.
      mViews.get((Integer) view.getTag()).findViewById(R.id.iv_thumb).setVisibility(View.GONE);
   }

   private void initSide(final int position) {
      initItem(position - 1);
      initItem(position + 1);
   }

   public void initItem(final int position) {
      // Out-of-range indexes are ignored, so calling with position - 1 on the first page or
      // position + 1 on the last does nothing.
      if (position < 0 || position > mViews.size() - 1) {
         return;
      }
      final SmoothImageView thumbView = (SmoothImageView) mViews.get(position).findViewById(R.id.iv_thumb);
      // A null drawable marks a page not yet prepared; pages already holding a thumbnail, such as
      // the start page, are not set up again.
      if (thumbView.getDrawable() == null) {
         thumbView.setSmoothListener(new SmoothImageView.SmoothListener() {
            @Override
            public void complete() {
               ImageLoader.getInstance().displayImage(getUrl(mDatas.get(position)), (ZoomImageView) mViews.get(position).findViewById(R.id.iv_pic), simpleOptions2, new SimpleImageLoadingListener() {
                  @Override
                  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                     showBigPic(view);
                  }
               });
            }
         });
         thumbView.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
         // Zero duration places the thumbnail at once, and its completion then starts the delayed
         // full-image load.
         thumbView.setDuration(0);
         thumbView.transformIn();

         // No options are passed, so the loader's default display options apply to neighbour
         // thumbnails.
         ImageLoader.getInstance().displayImage(getThumbUrl(mDatas.get(position)), thumbView);

      }
   }


   /**
    * Resets the zoom of the pages on both sides of the selected one, so swiping back shows them
    * unzoomed.
    */
   private void reduction(final int position) {
      // 滑动时还原之前的图片
      if (position > 0) {
         ((ZoomImageView) mViews.get(position - 1).findViewById(R.id.iv_pic)).reduction();
         ((ZoomImageView) mViews.get(position - 1).findViewById(R.id.iv_pic)).reduction();
      }
      // The upper bound check skips the right neighbour when the last page is selected.
      if (position < mViews.size() - 1) {
         ((ZoomImageView) mViews.get(position + 1).findViewById(R.id.iv_pic)).reduction();
         ((ZoomImageView) mViews.get(position + 1).findViewById(R.id.iv_pic)).reduction();
      }
   }

   /**
    * Serves the prebuilt views in mViews instead of inflating pages; each view is its own page
    * key.
    */
   class ViewPagerAdapter extends PagerAdapter {

      @Override
      public int getCount() {
         return mViews.size();
      }

      @Override
      public boolean isViewFromObject(View arg0, Object arg1) {
         return arg0 == arg1;
      }


      @Override
      public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
         // Only detaches the view; it stays in mViews and is added again by instantiateItem when
         // needed.
         arg0.removeView(mViews.get(arg1));
      }

      @Override
      public Object instantiateItem(ViewGroup arg0, int arg1) {
         arg0.addView(mViews.get(arg1));
         return mViews.get(arg1);
      }

   }

}
