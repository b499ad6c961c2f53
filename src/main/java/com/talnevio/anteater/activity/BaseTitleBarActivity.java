/*
 * Places every content layout under a title bar. Both setContentView overloads wrap the content in
 * a vertical layout whose first child is a TitleBar that takes 8% of the height. The title setters
 * and right-button setters find their views inside that bar, so they work only after
 * setContentView has built it. initTitle is called on each onResume, which is where subclasses set
 * their title. initListeners makes the left title text finish the activity.
 */
package com.talnevio.anteater.activity;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rey.material.widget.TextView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.view.PercentLinearLayout;
import com.talnevio.anteater.view.titlebar.TitleBar;
import com.util.log.Logger;

public abstract class BaseTitleBarActivity extends BaseActivity {

    public abstract void initTitle();

    protected TitleBar titleBar;
    protected TextView leftTextView;

    /**
     * Builds the wrapper, stores the new TitleBar in titleBar, and returns the wrapper, which is
     * then passed to the framework's setContentView.
     */
    protected View wrapWithTitleBar(View container) {
        LinearLayout parent = new PercentLinearLayout(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            parent.setFitsSystemWindows(true);
        }

        parent.setOrientation(LinearLayout.VERTICAL);

        titleBar = new TitleBar(this);
        PercentLinearLayout.LayoutParams params = new PercentLinearLayout.LayoutParams(PercentLinearLayout.LayoutParams.MATCH_PARENT,
                PercentLinearLayout.LayoutParams.MATCH_PARENT);
        // The bar's height is 8% of the wrapper's height, e.g. 80 px when the wrapper is 1000 px
        // tall.
        params.getPercentLayoutInfo().heightPercent = 0.08f;
        titleBar.setLayoutParams(params);

        // 把titlebar放入布局
        parent.addView(titleBar);
        parent.addView(container);

        // Reuses the LinearLayout params the container has after it is added, and gives it
        // match-parent params only if it has none.
        LinearLayout.LayoutParams containerLP = (LinearLayout.LayoutParams) container.getLayoutParams();
        if (containerLP == null) {
            containerLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        }
        container.setLayoutParams(containerLP);
        parent.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return parent;
    }

    /**
     * 设置标题文字
     */
    @Override
    public void setTitleText(String title) {
        // Looks up the title view in the whole window, so the content must already be set;
        // initTitle runs in onResume, after onCreate's setContentView.
        android.widget.TextView textview = findView(R.id.titlebar_title);
        textview.setText(title);
    }


    /**
     * 带图标的右标题
     */
    @Override
    public void setRightImage(int drawableId, View.OnClickListener clickListener) {
        // Shows the image button and hides the text button, so only one right control is visible
        // at a time.
        getRightImageView().setImageResource(drawableId);
        getRightImageView().setVisibility(View.VISIBLE);
        getRightImageView().setOnClickListener(clickListener);
        getRightTextView().setVisibility(View.GONE);
    }

    /**
     * 带文字的右标题
     */
    @Override
    public void setRightText(String rightText, View.OnClickListener clickListener) {
        // The reverse of setRightImage: the text button is shown and the image button is hidden.
        getRightTextView().setText(rightText);
        getRightTextView().setOnClickListener(clickListener);
        getRightTextView().setVisibility(View.VISIBLE);
        getRightImageView().setVisibility(View.GONE);
    }

    public void setRightText(String rightText) {
        // Passes a null listener, so this call sets the text without a click action.
        setRightText(rightText, null);
    }

    // 第二个右标题
    public void setRightImageTwo(int drawableId, View.OnClickListener clickListener) {

        getRightImageViewTwo().setImageResource(drawableId);
        getRightImageViewTwo().setVisibility(View.VISIBLE);
        getRightImageViewTwo().setOnClickListener(clickListener);

    }
    protected View inflateContent(int resid) {
        // Inflating with no parent drops the root's layout attributes from the XML, which leaves
        // wrapWithTitleBar to give the container its params.
        View view = this.getLayoutInflater().inflate(resid, null, false);
        return wrapWithTitleBar(view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Every title-bar screen closes when the left title text is tapped; this listener does not
        // go through the base one-second click filter.
        getLeftTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                finish();
            }
        });
    }

    /**
     * 描述: 获取右图标View.
     */
    @Override
    public ImageView getRightImageView() {
        return getTitleBar().getRightImgView();
    }

    /**
     * 描述: 获取右文字View.
     */
    @Override
    public android.widget.TextView getRightTextView() {
        return getTitleBar().getRightTxtView();
    }

    /**
     * Null until wrapWithTitleBar runs, so the right-view getters throw if they are called before
     * setContentView.
     */
    public final TitleBar getTitleBar() {
        return titleBar;
    }


    public android.widget.TextView getLeftTextView() {
        // Looked up once and cached.
        if (leftTextView == null) {
            leftTextView = findView(R.id.titlebar_left_txt);
        }
        return leftTextView;
    }


    public ImageView getRightImageViewTwo() {
        return getTitleBar().getRightImgViewTwo();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Logger.log(tag, "onAttachFragment");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after every resume, so the title is set again each time the screen comes back.
        initTitle();
    }

    /**
     * titleBar content area
     */
    @Override
    public void setContentView(int resid) {
        super.setContentView(inflateContent(resid));
    }

    /**
     * titleBar content area
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(wrapWithTitleBar(view));
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and then goes through setTitleText.
        setTitleText(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        android.widget.TextView textView = findView(R.id.titlebar_title);
        textView.setText(title);
    }
}
