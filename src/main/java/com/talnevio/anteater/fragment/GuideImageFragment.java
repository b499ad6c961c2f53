/*
 * Fills one guide page with a full-size, center-cropped ImageView, which is itself the fragment's
 * view. The image comes from the URL_IMG argument when one is given; otherwise it comes from the
 * mipmap named by the id argument. cancelRequests clears the drawable when the base class cancels
 * requests.
 */
package com.talnevio.anteater.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talnevio.anteater.fragment.base.BaseFragment;
import com.talnevio.anteater.util.image.ImageLoader;

/**
 * Description: 引导界面ImageFragment
 */
public class GuideImageFragment extends BaseFragment {
    private String linkUrl;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void cancelRequests() {
        super.cancelRequests();
        View content=getView();
        // getView returns the ImageView created in onCreateView, so clearing its drawable drops
        // the loaded image from the view.
        if(content!=null&&content instanceof ImageView){
            ((ImageView) content).setImageDrawable(null);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        String url=getArguments().getString("URL_IMG");
        ImageView imageView=new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // GuideFragment passes no URL_IMG, so its pages take this branch; getIdentifier returns 0
        // when no mipmap has the given name.
        if(TextUtils.isEmpty(url)){
            int resId = container.getResources().getIdentifier(getArguments().getString("id"), "mipmap", container.getContext().getPackageName());
            ImageLoader.loadResourceWithFragment(this,resId,imageView);
        }else{
            linkUrl=getArguments().getString("URL_LINK");
            // A URL image is loaded by Glide and tied to this fragment's lifecycle; URL_LINK is
            // read only in this case.
            Glide.with(this).load(url).centerCrop().into(imageView);
        }
        return imageView;
    }
}
