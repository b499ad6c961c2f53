/*
 * An ImageView that draws a touch ripple by delegating to a RippleManager. Each constructor and
 * setRippleStyle pass style data to the manager's onCreate. Touch events go to both the normal
 * handler and the manager. Any click listener is handed to the manager, and the manager is
 * installed as the view's real listener.
 */
package com.talnevio.anteater.view.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.rey.material.drawable.RippleDrawable;
import com.rey.material.widget.RippleManager;

/**
 * 带点击效果的ImageView
 */

public class TitleImageView extends ImageView {
    private RippleManager rippleManager;
    public TitleImageView(Context context) {
        super(context);
        initRippleManager(context, null, 0, 0);
    }

    public TitleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRippleManager(context, attrs, 0, 0);
    }

    public TitleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRippleManager(context, attrs, defStyleAttr, 0);
    }

    private void initRippleManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        onCreateRipple(context, attrs, defStyleAttr, defStyleRes);
    }

    private void onCreateRipple(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        getRippleManager().onCreate(this, context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Re-runs the manager setup with only a style resource, so TitleBar can apply its ripple style
     * after construction.
     */
    public void setRippleStyle(int style){
        onCreateRipple(getContext(), null, 0, style);
    }

    /**
     * Created on first use. The double check under the class lock gives each view a single manager
     * even if first calls overlap.
     */
    protected RippleManager getRippleManager() {
        if (rippleManager == null) {
            synchronized (RippleManager.class) {
                if (rippleManager == null)
                    rippleManager = new RippleManager();
            }
        }

        return rippleManager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass runs first so normal press and click handling still happens; the result
        // is true if either side consumed the event.
        boolean ret = super.onTouchEvent(event);
        if (getRippleManager().onTouchEvent(this, event))
            ret = true;

        return ret;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        Drawable old = getBackground();
        // When the current background is a ripple, a plain drawable is placed inside it instead of
        // replacing it, so the ripple survives background changes; a new ripple replaces the old
        // one outright.
        if (old instanceof RippleDrawable && !(d instanceof RippleDrawable))
            ((RippleDrawable) old).setBackgroundDrawable(d);
        else
            super.setBackgroundDrawable(d);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        RippleManager rm = getRippleManager();
        // The else branch passes the manager back into this method; this check ends that recursion
        // and stores the manager as the real listener.
        if (l == rm)
            super.setOnClickListener(l);
        else {
            rm.setOnClickListener(l);
            setOnClickListener(rm);
        }
    }

}
