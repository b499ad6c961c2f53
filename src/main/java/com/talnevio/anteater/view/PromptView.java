/*
 * LinearLayout that swaps between a loading state and a tips state, the latter with a message, an
 * optional icon and an optional action button. initViews inflates both layouts and adds them as
 * children. showLoading and showErrorFull choose which one is visible and start or stop the GIF,
 * and every other show method funnels into showErrorFull. Button clicks reach
 * OnPromptClickListener, and the action string stored as the button's tag tells retry from empty.
 */
package com.talnevio.anteater.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.talnevio.anteater.R;
import com.talnevio.anteater.util.CommonUtils;

public class PromptView extends LinearLayout {
    /**
     * Pixel size of the tips text as inflated.
     */
    float textSize;
    private View tipsView;
    private View loadingView;
    private TextView tipsText;

    private TextView loadingText;
    private TextView errorText;
    private ImageView tipsImage;


    /**
     * These are instance fields, compared with equals in showErrorFull.
     */
    public final String actionNothing = "ACTION_NOTHING",
            actionEmpty = "ACTION_EMPTY",
            actionRetry = "ACTION_RETRY";
    private String currentAction = actionNothing;
    private OnPromptClickListener promptListener;

    public PromptView(Context context) {
        super(context);
        initViews();
    }

    public PromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The progress view is looked up on each call. Starting loads the GIF through Glide; stopping
     * halts it and clears the image.
     */
    private void loadProgress(boolean isLoad) {
        final ImageView pb = loadingView.findViewById(R.id.common_loading_progressbar);

        if (isLoad) {
            Glide.with(getContext()).load(Integer.valueOf(R.drawable.ic_loading)).asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pb);
            GifDrawable drawable = (GifDrawable) pb.getDrawable();
            if (drawable != null && !drawable.isRunning()) {
                drawable.start();
            }
        } else {
            GifDrawable drawable = (GifDrawable) pb.getDrawable();
            if(drawable != null) {
                drawable.stop();
            }
            pb.setImageDrawable(null);
        }
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        // With a null root, root layout attributes are dropped, and addView gives the default
        // vertical params: full width and wrapped height.
        loadingView = inflater.inflate(R.layout.common_view_loading, null);
        tipsView = inflater.inflate(R.layout.common_view_tips, null);

        tipsText = tipsView.findViewById(R.id.common_tips_text);
        loadingText = loadingView.findViewById(R.id.common_loading_text);
        errorText = tipsView.findViewById(R.id.common_tips_error);
        tipsImage = tipsView.findViewById(R.id.common_tips_image);

        textSize = tipsText.getTextSize();

        // Tips comes before loading in the vertical order, but only one of them is shown at a
        // time.
        addView(tipsView);
        addView(loadingView);

        bindRetryClick();
    }

    private void showTips() {
        tipsView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        this.setVisibility(View.VISIBLE);
    }

    public void bindRetryClick() {
        errorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing.
                if (promptListener != null) {
                    promptListener.onPromptClick(v);
                }
            }
        });
    }

    /**
     * No button, and the action is empty.
     */
    public void showEmpty(String text) {
        showErrorAction(false, actionEmpty, text);
    }

    public void showEmptyWithIcon(String text, int iconResId) {
        showErrorActionIcon(false, actionEmpty, text, iconResId);
    }

    /**
     * Shows the common_error text with the retry action.
     */
    public void showError(boolean showButton) {
        showErrorRes(showButton, R.string.common_error);
    }

    public void showErrorRes(boolean showButton, int stringResId) {
        showErrorMessage(showButton, getResources().getString(stringResId));
    }

    public void showErrorMessage(boolean showButton, String errorText) {
        showErrorAction(showButton, actionRetry, errorText);
    }

    public void showErrorAction(boolean showButton, String action, String actionText) {
        showErrorActionDrawable(showButton, action, actionText, null);
    }

    public void showErrorActionIcon(boolean showButton, String action, String actionText,
                                    int iconResId) {
        // A bad resource id throws Resources.NotFoundException.
        Drawable icon = getResources().getDrawable(iconResId);
        showErrorActionDrawable(showButton, action, actionText, icon);
    }

    public void showErrorActionDrawable(boolean showButton, String action, String actionText,
                                        Drawable icon) {
        // A null button text keeps the button's current label.
        showErrorFull(showButton, action, actionText, null, icon);
    }

    public void showErrorFull(boolean showButton, String action, String text,
                              String buttonText, Drawable icon) {
        // action must not be null. Only the empty action changes the tips text size, and later
        // calls with other actions leave that size in place.
        if (action.equals(actionEmpty)) {
            tipsText.setTextSize(CommonUtils.dipToPx(getContext(), 5.0f));
        }
        loadProgress(false);
        showTips();

        tipsText.setText(text);

        // The icon goes above the text. A null icon leaves any icon set by an earlier call.
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            tipsText.setCompoundDrawables(null, icon, null, null);
        }

        if (showButton) {
            errorText.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(buttonText)) {
                errorText.setText(buttonText);
            }

            // The tag lets the listener read the action from v.getTag().
            errorText.setTag(action);
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    public void hideAll() {
        tipsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        // tipsImage is hidden only here.
        tipsImage.setVisibility(View.GONE);
        this.setVisibility(View.GONE);

        loadProgress(false);
    }

    /**
     * Hides tips, shows the loading view and starts the GIF.
     */
    public void showLoading() {
        tipsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadProgress(true);
        this.setVisibility(View.VISIBLE);
    }

    public void showDefaultEmpty() {
        showEmpty(getResources().getString(R.string.common_empty));
    }

    /**
     * Changes the button label, not the tips message.
     */
    public void setErrorText(int stringResId) {
        setErrorText(getResources().getString(stringResId));
    }

    public void setErrorText(String text) {
        errorText.setText(text);
    }

    public void setOnPromptClickListener(OnPromptClickListener listener) {
        this.promptListener = listener;
    }

    /**
     * Receives the clicked button view, whose tag holds the action.
     */
    public interface OnPromptClickListener {
        void onPromptClick(View v);
    }
}
