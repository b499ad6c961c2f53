/*
 * Shows the first-run guide as a five-page ViewPager with a dot indicator, each page a
 * GuideImageFragment given an image name from ic_guide1 to ic_guide5. initListener binds the
 * adapter and indicator and listens for page changes, so that the next button appears only on the
 * last page. Tapping the button stores in preferences that the guide is done, together with the
 * app version code, then asks WelcomeActivity to show its welcome fragment.
 */
package com.talnevio.anteater.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.WelcomeActivity;
import com.talnevio.anteater.fragment.base.BaseFragment;
import com.talnevio.anteater.util.DeviceInfo;
import com.talnevio.anteater.util.PreferenceHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;

/**
 * Description: 引导界面
 */
public class GuideFragment extends BaseFragment {
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private View nextButton;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // The host activity is cast to WelcomeActivity, so this fragment relies on being shown
        // inside it.
        if(v.getId()==nextButton.getId()){
            PreferenceHelper.getInstance(appContext).putBoolean("GUIDE_IS_DONE", true);
            if (appContext != null) {
                int versionCode = DeviceInfo.getVersionCode(appContext);
                PreferenceHelper.getInstance(appContext).putInt("VERSION_CODE", versionCode);
            }
            ((WelcomeActivity)getActivity()).showWelcomeFragment();
        }
    }

    @Override
    protected void initView() {
        viewPager = findFragmentView(R.id.fra_guide_viewPager);
        indicator = findFragmentView(R.id.fra_guide_indicator_dot);
        nextButton=findFragmentView(R.id.fra_guide_btn);

    }

    @Override
    protected void initListener() {
        nextButton.setOnClickListener(this);
        // The pages use the child fragment manager, because they are nested inside this fragment.
        viewPager.setAdapter(new GuideFragmentAdapter(this,getChildFragmentManager()));
        viewPager.setPageMargin(0);
        // The page listener is set on the indicator after setViewPager, since the indicator takes
        // the pager's change events and passes them on.
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                // The adapter set above returns 5 from getCount(), so the next button shows only on page
                // 4 and is hidden on the others.
                if (position == viewPager.getAdapter().getCount() - 1) {
                    nextButton.setVisibility(View.VISIBLE);
                }else{
                    nextButton.setVisibility(View.GONE);
                }
            }
            @Override public void onPageScrollStateChanged(int state) {
            }

            @Override public void onPageScrolled(int position, float positionOffset,
                                                 int positionOffsetPixels) {
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view=inflater.inflate(R.layout.fragment_guide, container, false);
        return view;
    }

    static class GuideFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Held weakly so the adapter does not keep the fragment alive; getItem reads it only to
         * get the activity for instantiate.
         */
        WeakReference<GuideFragment> fragmentRef;
        public GuideFragmentAdapter(GuideFragment fragment,FragmentManager fm) {
            super(fm);
            this.fragmentRef=new WeakReference<GuideFragment>(fragment);
        }


        @Override
        public Fragment getItem(int position) {
            Bundle bundle=new Bundle();
            // Position 0 gives "ic_guide1" and position 4 gives "ic_guide5"; GuideImageFragment
            // looks this name up as a mipmap. "pos" carries the zero-based index.
            bundle.putString("id", "ic_guide" + (position + 1));
            bundle.putInt("pos", position);
            return Fragment.instantiate(fragmentRef.get().getActivity(), GuideImageFragment.class.getName(), bundle);
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

}
