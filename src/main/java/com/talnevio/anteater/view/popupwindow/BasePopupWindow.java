/*
 * Gives each popup in this package a shared setup: every constructor runs setupPopup, which sizes
 * the window to fill the screen over a colored backdrop and dismisses it when its content view is
 * clicked. Subclasses pass an inflated layout to the View constructor. They call whichever of
 * initData, initViews and bindListeners they need from their own constructors, and find child
 * views with findView.
 */
package com.talnevio.anteater.view.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jakewharton.rxbinding.view.RxView;

import rx.functions.Action1;

public abstract class BasePopupWindow extends PopupWindow{
    public BasePopupWindow(View contentView) {
        super(contentView);
        setupPopup();
    }

    public BasePopupWindow() {
        setupPopup();
    }

    public BasePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPopup();
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPopup();
    }

    /**
     * 初始化
     */
    private void setupPopup() {
        setOutsideTouchable(true); //可触摸区域外
        setBackgroundDrawable(new ColorDrawable(0x65000000)); //背景深度
        setWidth(WindowManager.LayoutParams.MATCH_PARENT); //宽度
        setHeight(WindowManager.LayoutParams.MATCH_PARENT); //高度

        //点击其他区域后关闭
        if(getContentView() != null && isOutsideTouchable()) {
            // Runs inside the super constructor, before any subclass field is set; only the View
            // constructor has a content view by now, so the Context constructors attach no click
            // handler here.
            RxView.clicks(getContentView()).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    dismiss();
                }
            });
        }
    }

    /**
     * 初始化数据
     */
    abstract protected void initData();

    /**
     * 初始化视图
     */
    abstract protected void initViews();

    /**
     * 绑定监听器
     */
    abstract protected void bindListeners();

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        //点击其他区域后关闭
        if(touchable && getContentView() != null) {
            // Clicks go to the deepest clickable view, so only taps on the content view itself,
            // not on clickable children, reach this and dismiss the popup.
            RxView.clicks(getContentView()).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Needs a content view, which the Context constructors leave null until setContentView is
     * called; the result is cast unchecked to whatever T the caller expects.
     */
    protected <T extends View> T findView(int viewId) {
        return getContentView().findViewById(viewId);
    }
}
