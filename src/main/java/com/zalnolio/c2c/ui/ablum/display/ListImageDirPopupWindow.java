package com.zalnolio.c2c.ui.ablum.display;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalnolio.c2c.R;
import com.zalnolio.c2c.ui.ablum.display.adapter.AlbumDirAdapter;
import com.zalnolio.c2c.ui.ablum.display.bean.ImageFloder;

import java.util.List;

/**
 * The list of picture folders below the album's title; choosing one tells OnImageDirSelected.
 */
public class ListImageDirPopupWindow extends PopupWindow {

	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

	private OnImageDirSelected onImageDirSelected;

	public ListImageDirPopupWindow(int width, int height, final List<ImageFloder> floders, View view) {
		super(view, width, height, true);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		ListView listView = (ListView) view.findViewById(R.id.lv_list_dir);
		listView.setAdapter(new AlbumDirAdapter(view.getContext(), floders, R.layout.cc_item_album_list_dir));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				if (onImageDirSelected != null) {
					onImageDirSelected.selected(floders.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected onImageDirSelected) {
		this.onImageDirSelected = onImageDirSelected;
	}
}
