/*
 * Builds a white vertical title bar: it inflates R.layout.common_titlebar into itself, keeps the
 * percent-based row found by R.id.titlebar_titlebar, and appends a thin grey divider below it.
 * Callers get right-side controls lazily through the getRight methods. Each one reuses a child if
 * its stored id still resolves; otherwise it makes one with createImageView or createTextView,
 * gives it a generated id and attaches it to that row. The second image is placed left of the
 * first by id, so the first image must exist for that rule to point at it.
 */
package com.talnevio.anteater.view.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rey.material.util.ViewUtil;
import com.rey.material.widget.TextView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.util.CommonUtils;

public class TitleBar extends LinearLayout {
    private final String TAG = TitleBar.class.getSimpleName();

    private PercentRelativeLayout contentLayout;
    private View divider;
    /**
     * Ids of the lazily created right-side children. 0 means the child has not been created yet,
     * and an id is replaced by a freshly generated one whenever its lookup fails.
     */
    private int rightImgId, rightTxtId, rightImgTwoId;

    public TitleBar(Context context) {
        super(context);
        initView();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * All three constructors end here, so the divider is always added after the inflated content
     * and stays the last child.
     */
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // Passing this with attachToRoot true adds the layout's views directly to this
        // LinearLayout, ahead of the divider.
        LayoutInflater.from(getContext()).inflate(R.layout.common_titlebar, this, true);
        contentLayout = findViewById(R.id.titlebar_titlebar);
        divider = new View(getContext());
        // The divider is 0.5 dp high, converted to pixels by CommonUtils.dipToPx, and spans the
        // full width of the bar.
        LayoutParams dividerLps = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dipToPx(getContext(), 0.5f));
        divider.setLayoutParams(dividerLps);
        divider.setBackgroundColor(Color.parseColor("#b2b2b2"));
        addView(divider);
    }

    public TitleImageView createImageView() {
        // The height fills the row, while the percent info set below overrides the width to 12% of
        // the row; for example, a 400 px wide row gives a 48 px image slot.
        PercentRelativeLayout.LayoutParams lps = new PercentRelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        TitleImageView imageView = new TitleImageView(getContext());
        imageView.setRippleStyle(R.style.TextView_Button_Touch_Light);
        lps.getPercentLayoutInfo().widthPercent = 0.12f;
        imageView.setLayoutParams(lps);
        // Uses 5 dp of side padding and 10 dp top and bottom, and CENTER scaling keeps the icon
        // unscaled in the middle of its slot.
        int paddingX = CommonUtils.dipToPx(getContext(), 5);
        int paddingY = CommonUtils.dipToPx(getContext(), 10);
        imageView.setPadding(paddingX, paddingY, paddingX, paddingY);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        return imageView;
    }

    public TextView createTextView() {
        // Wraps its content in both directions; getRightTxtView adds the alignment rules that
        // position it in the row.
        PercentRelativeLayout.LayoutParams lps = new PercentRelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(getContext());
        textView.applyStyle(R.style.TitleBar_TextView);
        textView.setLayoutParams(lps);
        int padding = CommonUtils.dipToPx(getContext(), 10);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    public TitleImageView getRightImgView() {
        TitleImageView right = null;
        // The stored id is looked up first so repeated calls return the same view; findViewById
        // searches the whole bar, including the inflated row.
        if (rightImgId > 0) {
            right = findViewById(rightImgId);
        }
        if (right == null) {
            rightImgId = ViewUtil.generateViewId();
            right = createImageView();
            right.setId(rightImgId);
            // The cast holds because createImageView set PercentRelativeLayout.LayoutParams, which
            // extend RelativeLayout.LayoutParams.
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) right.getLayoutParams();
            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            contentLayout.addView(right, lps);
        }
        return right;
    }

    public TitleImageView getRightImgViewTwo() {
        TitleImageView right = null;
        if (rightImgTwoId > 0) {
            right = findViewById(rightImgTwoId);
        }
        if (right == null) {
            rightImgTwoId = ViewUtil.generateViewId();
            right = createImageView();
            right.setId(rightImgTwoId);
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) right.getLayoutParams();
            // Anchored by rightImgId, so the first right image must have been created by
            // getRightImgView before this call for the rule to refer to a real view.
            lps.addRule(RelativeLayout.LEFT_OF, rightImgId);
            contentLayout.addView(right, lps);
        }
        return right;
    }

    public TextView getRightTxtView() {
        TextView right = null;
        if (rightTxtId > 0) {
            right = findViewById(rightTxtId);
        }
        if (right == null) {
            rightTxtId = ViewUtil.generateViewId();
            right = createTextView();
            right.setId(rightTxtId);
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) right.getLayoutParams();
            // Takes the same right-edge position that getRightImgView uses for its image, and is
            // centred vertically because its height only wraps the text.
            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lps.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(right, lps);
        }
        return right;
    }
}
