package com.talnevio.anteater.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * 封装Glide
 */
public class ImageLoader {

    public static String TAG = ImageLoader.class.getSimpleName();

    /**
     * 加载至activity中的控件上
     *
     * @param activity  要加载到的activity
     * @param src       要加载的图片连接
     * @param imageView 要加载到的控件
     */
    public static void loadWithActivity(Activity activity, String src, ImageView imageView) {
        // Glide.with(activity) ties the load to that activity's lifecycle.
        Glide.with(activity)
                .load(src)
                .asBitmap()
                .into(new BitmapImageViewTarget(imageView));
    }


    /**
     * 加载至context上
     *
     * @param context   要加载到的context中
     * @param src       要加载的图片连接
     * @param imageView 要加载到的控件
     */
    public static void loadWithContext(Context context, String src, ImageView imageView) {
        Glide.with(context)
                .load(src)
                .asBitmap()
                .into(new BitmapImageViewTarget(imageView));
    }

    /**
     * 加载含占位图的图片
     *
     * @param context       要加载到的context中
     * @param src           要加载的图片连接
     * @param imageView     要加载到的控件
     * @param placeHolderID 没有加载成功时显示的资源ID
     */
    public static void loadWithPlaceholder(Context context, String src, ImageView imageView, int placeHolderID) {
        Glide.with(context)
                .load(src)
                .asBitmap()
                .placeholder(placeHolderID)
                .error(placeHolderID)
                .into(new BitmapImageViewTarget(imageView));
    }

    /**
     * 加载至fragment
     *
     * @param fragment  要加载到的fragment
     * @param resId     图片的资源ID
     * @param imageView 要加载到的控件
     */
    public static void loadResourceWithFragment(Fragment fragment, int resId, ImageView imageView) {
        // Boxing picks the Integer overload of load instead of the String one.
        Glide.with(fragment)
                .load(Integer.valueOf(resId))
                .asBitmap()
                .into(new BitmapImageViewTarget(imageView));
    }


    /**
     * 加载base64位图
     *
     * @param base64    图片的base64编码
     * @param imageView 要加载到的控件
     */
    public static void loadBase64(String base64, ImageView imageView) {
        try {
            // Malformed Base64 throws IllegalArgumentException, which is swallowed, leaving the
            // view as it was. Bytes that do not decode to an image give a null bitmap, which
            // clears the view.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (Exception e) {
        }
    }

    /**
     * Same placeholder handling as loadWithPlaceholder, plus one transformation such as
     * CircleCropTransformation.
     */
    public static void loadWithTransformation(Context context, String src, ImageView imageView,
                                              BitmapTransformation transformation, int placeHolderId) {
        Glide.with(context)
                .load(src)
                .asBitmap()
                .transform(transformation)
                .placeholder(placeHolderId)
                .error(placeHolderId)
                .into(new BitmapImageViewTarget(imageView));
    }
}
