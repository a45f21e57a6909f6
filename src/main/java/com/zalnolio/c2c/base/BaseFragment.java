package com.zalnolio.c2c.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base of the c2c fragments: shows getLayoutResId() and hands the activity's intent to init.
 */
public abstract class BaseFragment extends Fragment {

	private View rootView;

	protected abstract int getLayoutResId();

	public abstract void init(Intent intent);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutResId(), container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init(getActivity().getIntent());
	}

	public void showToast(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T find(int id) {
		return (T) rootView.findViewById(id);
	}
}
