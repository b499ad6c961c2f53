/*
 * Dialog with an animated GIF spinner and an optional message. The first show runs onCreate, which
 * finds the views and applies content; setContent therefore only shows if called before that. show
 * then starts the animation, while cancel, dismiss and detaching from the window stop it and clear
 * the image.
 */
package com.talnevio.anteater.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.talnevio.anteater.R;

public class LoadingDialog extends AppCompatDialog {
    ImageView progressImage;

    TextView contentText;

    String content;
    /**
     * Zero selects the bundled ic_loading GIF.
     */
    int imageResId;

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Loads the GIF through Glide into progressImage and starts it. The null check covers the case
     * where Glide has not set a drawable yet. Stopping also clears the image so the GIF is
     * released.
     */
    private void updateLoading(boolean loading) {
        if (loading) {
            if (imageResId == 0) {
                Glide.with(getContext()).load(Integer.valueOf(R.drawable.ic_loading)).asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(progressImage);
            } else {
                Glide.with(getContext()).load(Integer.valueOf(imageResId)).asGif().into(progressImage);
            }

            GifDrawable drawable = (GifDrawable) progressImage.getDrawable();
            if (drawable != null && !drawable.isRunning()) {
                drawable.start();
            }
        } else {
            GifDrawable drawable = (GifDrawable) progressImage.getDrawable();
            if(drawable != null) {
                drawable.stop();
            }
            progressImage.setImageDrawable(null);
        }
    }

    @Override
    public void cancel() {
        updateLoading(false);
        super.cancel();
    }

    @Override
    public void dismiss() {
        // Any exception from stopping or dismissing is dropped, so dismiss never throws.
        try {
            updateLoading(false);
            super.dismiss();
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_circular);
        findViews();
        showContent();
    }

    private void findViews() {
        contentText = findViewById(R.id.progress_content);
        progressImage = findViewById(R.id.progress_pv_circular);
    }

    private void showContent() {
        if(!TextUtils.isEmpty(content) && contentText != null) {
            contentText.setText(content);
        }
    }

    public LoadingDialog setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public void onDetachedFromWindow() {
        updateLoading(false);
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        // super.show comes first because on the first show it runs onCreate, which assigns
        // progressImage.
        super.show();
        updateLoading(true);
    }
}
