/*
 * Loads data whenever the fragment is shown. After the base setup, the current hidden state is
 * replayed through onHiddenChanged, which calls loadData only when the fragment is visible and
 * added.
 */
package com.talnevio.anteater.fragment.base;

import android.os.Bundle;

import com.util.log.Logger;

/**
 * 显示时加载数据的Fragment
 */
public abstract class BaseMainMenuFragment extends BaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onHiddenChanged(isHidden());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Logger.log(tag, tag + " onHiddenChanged : " + hidden);
		if (!hidden && isAdded()) {
			loadData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
