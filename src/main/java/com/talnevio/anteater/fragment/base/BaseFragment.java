/*
 * Base for support-library fragments that runs a fixed setup once the host activity exists. It
 * stores the application context and creates the request tag set, seeded with the simple class
 * name. It then calls initData, initView and initListener in that order; loadData is not called
 * here. The click and list-item callbacks are final and share one timestamp, so a tap within a
 * second of the last accepted one never reaches onViewClick or onItemViewClick. When the view is
 * destroyed, each recorded tag is cancelled on the shared Volley queue, and a nested fragment
 * passes startActivityForResult up to its parent.
 */
package com.talnevio.anteater.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.VolleyHelper;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.util.log.Logger;

import java.util.HashSet;

/**
 * 子类需实现抽象方法：<br>
 * 1.{@link #initData(Bundle)} <br>
 * 2.{@link #initView()} <br>
 * 3.{@link #initListener()} <br>
 * 4.{@link #loadData()}
 */
public abstract class BaseFragment extends RxFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 获取网络请求参数 */
	private ApiRequestParams helper;
	/** 用来避免重复点击 */
	private long lastClickTime = 0;
	/** 类名，用作日志与请求标记 */
	public String tag = this.getClass().getSimpleName();

	/** Application的上下文 */
	public Context appContext;
	/** 网络请求标记 */
	public HashSet<String> requestTags;

	/**
	 * 获取父Activity的控件
	 */
	public <T extends View> T findActivityView(int id) {
		// Valid only while attached, because getActivity() returns null otherwise.
		return getActivity().findViewById(id);
	}

	/** 取消该Fragment的网络请求 */
	protected void cancelRequests() {
		// requestTags is null until onActivityCreated, so the fallback cancels by the class-name
		// tag, which is the same tag seeded there.
		if (null != requestTags) {
			for (String str : requestTags) {
				VolleyHelper.getRequestQueue().cancelAll(str);
			}
		} else {
			VolleyHelper.getRequestQueue().cancelAll(tag);
		}
	}

	/**
	 * 初始化数据 <br>
	 * 在{@link #onActivityCreated(Bundle)} 调用
	 */
	protected abstract void initData(Bundle savedInstanceState);

	/**
	 * 点击事件执行
	 */
	public void onViewClick(View view) {
	}

	/**
	 * 列表点击事件
	 */
	public void onItemViewClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * 增加requestTag
	 */
	public void addRequestTag(String tag) {
		// onActivityCreated must have run first, since requestTags is null before it; a tag added
		// twice is kept once.
		requestTags.add(tag);
	}

	/** 优先从Fragment的View中查找控件，否则从父Activity中查找 */
	protected <T extends View> T findFragmentView(int id) {
		// getView() is null before onCreateView returns a view and after that view is destroyed.
		if (null != getView())
			return getView().findViewById(id);
		return findActivityView(id);
	}

	/**
	 * 初始化View <br>
	 * 在{@link #onActivityCreated(Bundle)} 调用
	 */
	protected abstract void initView();

	/** 初始化监听器 */
	protected abstract void initListener();

	/** 加载数据并填充 */
	protected abstract void loadData();

	/** 获取网络请求参数 */
	public ApiRequestParams getHelper() {
		if (null == helper)
			helper = ApiRequestParams.getInstance();
		return helper;
	}

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.log(tag, tag + "  onActivityCreated");
		appContext = getActivity().getApplicationContext();
		// A fresh set is made on every onActivityCreated, so any tags added before this point are
		// dropped.
		requestTags = new HashSet<>();
		addRequestTag(tag);
		initData(savedInstanceState);
		initView();
		initListener();
	}

	@Override
	public final void onClick(View v) {
		// 防止快速点击
		if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000) {
			lastClickTime = SystemClock.elapsedRealtime();
			onViewClick(v);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(tag, tag + "  onCreateView");
		// Fragment's default returns null, so a subclass that shows a layout must override this.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log(tag, tag + "  onDestroy");
	}

	@Override
	public void onDestroyView() {
		// Requests are cancelled before super, so responses for this view are not delivered after
		// it is torn down.
		cancelRequests();
		super.onDestroyView();
		Logger.log(tag, tag + "  onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.log(tag, tag + "  onDetach");
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 防止快速点击
		if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000) {
			lastClickTime = SystemClock.elapsedRealtime();
			onItemViewClick(parent, view, position, id);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.log(tag, tag + "  onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(tag, tag + "  onResume");
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The activity is started from the parent, so the parent's onActivityResult receives the
		// result.
		Fragment parent = getParentFragment();
		if (null != parent) {
			parent.startActivityForResult(intent, requestCode);
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}
}
