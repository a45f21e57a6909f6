/*
 * Shows a grid of local JPEG and PNG images and returns the paths the user picks to the calling
 * activity. init builds the views and starts a background scan of the media store that groups
 * images by parent folder, counts each folder's files and picks the largest folder. When the scan
 * finishes, the handler fills the grid from that folder and builds the folder popup. Choosing a
 * folder in the popup calls selected, which replaces the adapter. The adapter callback shows or
 * hides send, and send returns the selection under the "pics" extra with RESULT_OK.
 */
package com.zalnolio.c2c.ui.ablum.display;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseFragment;
import com.zalnolio.c2c.base.view.TitleBar;
import com.zalnolio.c2c.ui.ablum.display.adapter.AlbumPicAdapter;
import com.zalnolio.c2c.ui.ablum.display.bean.ImageFloder;
import com.zalnolio.c2c.ui.ablum.show.SpaceImageDetailActivity;
import com.zalnolio.c2c.ui.ablum.show.bean.ImageUrl;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AlbumFragment extends BaseFragment implements ListImageDirPopupWindow.OnImageDirSelected{

	private ProgressDialog mProgressDialog;

	/**
	 * Passed to each adapter through setMaxSelectedSize.
	 */
	private final int IMAGE_MAX_SIZE=1;
	/**
	 * 存储文件夹中的图片数量
	 */
	private int mPicsSize;
	/**
	 * 图片数量最多的文件夹
	 */
	private File mImgDir;
	/**
	 * 当前文件夹中的图片
	 */
	private List<String> mImgs;

	private GridView mGirdView;
	private AlbumPicAdapter mAdapter;
	/**
	 * 临时的辅助类，用于防止同一个文件夹的多次扫描
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();

	/**
	 * 扫描拿到所有的图片文件夹
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

	private TextView mImageCount;
	/**
	 * Sum of the per-folder file counts, added up on the scan thread.
	 */
	private int totalCount = 0;

	/**
	 * Sizes the folder popup at 70 percent of the screen height; for example, 1920 pixels gives
	 * 1344.
	 */
	private int mScreenHeight;

	private ListImageDirPopupWindow mListImageDirPopupWindow;

	private TextView sendTv;
	private TextView previewTv;
	private TitleBar titleBar;

	@Override
	protected int getLayoutResId() {
		return R.layout.cc_fragment_album;
	}

	@Override
	public void init(Intent intent) {
		initView();
		getImages();
	}

	private void initView() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;
		mGirdView = (GridView) find(R.id.gv_gridView);
		mImageCount = (TextView) find(R.id.tv_total_count);
		sendTv = (TextView) find(R.id.tv_send);
		previewTv = (TextView) find(R.id.tv_preview);
		titleBar = (TitleBar) find(R.id.tb_title);
		titleBar.setTitle(getString(R.string.cc_album_dir_all_pics));
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBar.setCenterLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup stays null until the scan handler builds it, so taps before that, or
				// after a skipped scan, do nothing.
				if (mListImageDirPopupWindow == null) {
					return;
				}
				mListImageDirPopupWindow.setAnimationStyle(R.style.style_album_anim_popup_dir);
				mListImageDirPopupWindow.showAsDropDown(titleBar, 0, 0);
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				// Dims the window while the popup is open; the dismiss listener restores alpha 1.0
				// and the title arrow.
				lp.alpha = 0.3f;
				getActivity().getWindow().setAttributes(lp);
				titleBar.setTitleImageResource(R.drawable.ic_cc_title_more2);
			}
		});
		sendTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The cast requires mSelectedImage to actually be an ArrayList, or it throws
				// ClassCastException.
				intent.putStringArrayListExtra("pics", (ArrayList<String>) mAdapter.mSelectedImage);
				getActivity().setResult(Activity.RESULT_OK,intent);
				getActivity().finish();
			}
		});
		previewTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mAdapter==null || mAdapter.mSelectedImage==null || mAdapter.mSelectedImage.size()<=0){
					return;
				}
				// Wraps each selected path in an ImageUrl and opens the viewer in album mode. A
				// RESULT_OK from the viewer is handled in onActivityResult.
				ArrayList<ImageUrl> datas = new ArrayList<>();
				for(int i=0;i<mAdapter.mSelectedImage.size();i++){
					ImageUrl imageUrl = new ImageUrl();
					imageUrl.setLocalPath(mAdapter.mSelectedImage.get(i));
					datas.add(imageUrl);
				}
				Intent intent =new Intent(getActivity(),SpaceImageDetailActivity.class);
				intent.putExtra("datas",datas);
				intent.putExtra("mode",SpaceImageDetailActivity.FROM_ALBUM);
				startActivityForResult(intent,AlbumActivity.REQUEST_CODE);
			}
		});
	}


	@Override
	public void selected(ImageFloder floder) {

		mImageCount.setVisibility(View.GONE);
		sendTv.setVisibility(View.GONE);

		mImgDir = new File(floder.getDir());
		// Lists the chosen folder on disk instead of reusing scan results, keeping only names
		// ending in lowercase .jpg or .png, so a file named a.JPG is left out.
		mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".jpg") || filename.endsWith(".png")){
					return true;
				}
				return false;
			}
		}));
		// A fresh adapter is built for each folder; the count and send views were hidden above and
		// reappear only when the callback reports a selection.
		mAdapter = new AlbumPicAdapter(getActivity().getApplicationContext(), mImgs, R.layout.cc_item_album_grid,
				mImgDir.getAbsolutePath(), callback
		);
		mAdapter.setMaxSelectedSize(IMAGE_MAX_SIZE);
		mGirdView.setAdapter(mAdapter);
		titleBar.setTitle(floder.getName());
		mListImageDirPopupWindow.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==AlbumActivity.REQUEST_CODE && resultCode== Activity.RESULT_OK){
			// Confirming from the preview goes through the same path as tapping send, returning
			// the current selection.
			sendTv.callOnClick();
		}
	}

	public void onBackPressed(){
		getActivity().finish();
	}
	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描，最终获得jpg和png最多的那个文件夹
	 */
	private void getImages() {
		// Without mounted external storage the scan is skipped, so mImgDir stays null and the
		// popup is never built.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getActivity().getApplicationContext(), "", Toast.LENGTH_SHORT).show();
			showToast(R.string.cc_album_no_sd_card);
			return;
		}
		// 显示进度条
		mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.cc_album_loading));
		// The query runs off the main thread and reports through mHandler, whose no-argument
		// constructor binds it to the thread that created the fragment.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String firstImage = null;
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getActivity().getContentResolver();
				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				// Rows come sorted by modification date ascending, since the sort clause gives no
				// direction.
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					// 拿到第一张图片的路径
					if (firstImage == null)
						firstImage = path;
					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					// A path with no parent cannot be grouped, so it is skipped.
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();
					ImageFloder imageFloder = null;
					// 利用一个HashSet防止多次扫描同一个文件夹（不加这个判断，图片多起来还是相当恐怖的~~）
					if (mDirPaths.contains(dirPath)) {
						continue;
					} else {
						mDirPaths.add(dirPath);
						// 初始化imageFloder
						imageFloder = new ImageFloder();
						imageFloder.setDir(dirPath);
						imageFloder.setFirstImagePath(path);
					}
					// The count comes from listing the folder on disk with the extension filter,
					// not from media store rows, so the two can differ.
					String[] files = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg") || filename.endsWith(".png"))
								return true;
							return false;
						}
					});
					// File.list returns null when the path is not a readable directory.
					if (files == null)
						continue;
					int picSize = files.length;
					totalCount += picSize;

					imageFloder.setCount(picSize);
					mImageFloders.add(imageFloder);

					// The strict comparison keeps the earlier folder on a tie; for counts 5, 8 and
					// 8, the first folder with 8 wins.
					if (picSize > mPicsSize) {
						mPicsSize = picSize;
						mImgDir = parentFile;
					}
				}
				mCursor.close();

				// 扫描完成，辅助的HashSet也就可以释放内存了
				mDirPaths = null;

				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(0x110);

			}
		}).start();

	}


	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Binding runs before the popup is built, and both read state that the scan thread
			// filled. The message code is never checked.
			mProgressDialog.dismiss();
			// 为View绑定数据
			data2View();
			// 初始化展示文件夹的popupWindw
			initListDirPopupWindw();
		};
	};

	/**
	 * 为View绑定数据
	 */
	private void data2View() {

		// mImgDir stays null when no scanned folder produced a file list.
		if (mImgDir == null) {
			showToast(R.string.cc_album_no_pics);
			return;
		}

		mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".jpg") || filename.endsWith(".png")){
					return true;
				}
				return false;
			}
		}));

		mAdapter = new AlbumPicAdapter(getActivity().getApplicationContext(), mImgs, R.layout.cc_item_album_grid,
				mImgDir.getAbsolutePath(), callback
		);
		mAdapter.setMaxSelectedSize(IMAGE_MAX_SIZE);
		mGirdView.setAdapter(mAdapter);

	}

	/**
	 * 初始化展示文件夹的popupWindw
	 */
	private void initListDirPopupWindw() {
		View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.cc_view_album_list_dir, null);
		// The popup spans the full width and 70 percent of the screen height, listing every folder
		// collected by the scan.
		mListImageDirPopupWindow = new ListImageDirPopupWindow(
				LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
				mImageFloders,
				view);

		mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1.0f;
				getActivity().getWindow().setAttributes(lp);
				titleBar.setTitleImageResource(R.drawable.ic_cc_title_more);
			}
		});

		// Registering this fragment makes a choice in the popup call selected.
		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}

	AlbumPicAdapter.UpdateCallback callback = new AlbumPicAdapter.UpdateCallback() {
		@Override
		public void update() {
			// A count of zero hides both views; any other count shows send but leaves mImageCount
			// unchanged.
			int num = mAdapter.mSelectedImage.size();
			if (num == 0) {
				mImageCount.setVisibility(View.GONE);
				sendTv.setVisibility(View.GONE);
			} else {
				sendTv.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onAlreadyMaxSize() {

		}

	};

}
