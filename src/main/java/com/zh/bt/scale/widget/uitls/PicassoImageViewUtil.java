/*
 * Loads images into ImageViews with Picasso from four kinds of source: files in the app's assets
 * under def_goods, files on storage, Android resource ids and URL strings. Each source has a plain
 * and a CircleCornerForm-transformed variant. Each variant sizes the image either with fit(),
 * which waits for the view's layout, or with an explicit resize(width, height), and always
 * center-crops. File and URL loaders take an errorRes that is applied only when positive.
 * showGoodImages picks one of the other helpers from a goods image name, falling back to a default
 * mipmap.
 */
package com.zh.bt.scale.widget.uitls;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zh.bt.scale.R;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.SdcardUtils;

import java.io.File;

public class PicassoImageViewUtil {
    /**
     * 显示assets图片
     */
    public static void showAssetsImage(Context context, String imageFileName, ImageView mIvHead) {
        Picasso.get()
                .load("file:///android_asset/def_goods/" + imageFileName)
                .fit()
                .centerCrop()
                .into(mIvHead);
    }
    /**
     * Same asset source and sizing as showAssetsImage, with the CircleCornerForm transform added.
     */
    public static void showAssetsImageOnCircle(Context context, String imageFileName, ImageView mIvHead) {
        Picasso.get()
                .load("file:///android_asset/def_goods/" + imageFileName)
                .transform(new CircleCornerForm())
                .fit()
                .centerCrop()
                .into(mIvHead);
    }
    /**
     * 显示assets图片
     */
    public static void showAssetsImage(Context context, String imageFileName, ImageView mIvHead, int width, int height) {
        // resize sets the target size in pixels up front, so the request does not wait for layout.
        Picasso.get()
                .load("file:///android_asset/def_goods/" + imageFileName)
                .resize(width,height)
                .centerCrop()
                .into(mIvHead);
    }
    public static void showAssetsImageOnCircle(Context context, String imageFileName, ImageView mIvHead, int width, int height) {
        Picasso.get()
                .load("file:///android_asset/def_goods/" + imageFileName)
                .transform(new CircleCornerForm())
                .resize(width,height)
                .centerCrop()
                .into(mIvHead);
    }
    /**
     * 显示文件图片
     */
    public static void showFileImage(Context context, String filePath, ImageView mIvHead, int errorRes) {
        // A non-positive errorRes means no error image. Picasso's error(int) rejects 0, so that
        // call stays in the else branch.
        if(errorRes<=0)
        {
            // new File(filePath) throws NullPointerException on a null path before Picasso is
            // reached.
            Picasso.get()
                    .load(new File(filePath))
                    .fit()
                    .centerCrop()
                    .into(mIvHead);
        }else{
            Picasso.get()
                    .load(new File(filePath))
                    .error(errorRes)
                    .fit()
                    .centerCrop()
                    .into(mIvHead);
        }
    }
    /**
     * 显示文件图片
     */
    public static void showFileImage(Context context, String filePath, ImageView mIvHead, int width, int height, int errorRes) {
        // Same errorRes rule as the fit() variant, with a fixed width and height instead.
        if(errorRes<=0)
        {
            Picasso.get()
                    .load(new File(filePath))
                    .resize(width,height)
                    .centerCrop()
                    .into(mIvHead);
        }else{
            Picasso.get()
                    .load(new File(filePath))
                    .error(errorRes)
                    .resize(width,height)
                    .centerCrop()
                    .into(mIvHead);
        }
    }
    /**
     * 显示文件图片
     */
    public static void showFileImageOnCircle(Context context, String filePath, ImageView mIvHead, int errorRes) {
        // Circular variant. When errorRes is positive, the error drawable is shown if the file
        // cannot be decoded.
        if(errorRes<=0){
            Picasso.get()
                    .load(new File(filePath))
                    .transform(new CircleCornerForm())
                    .fit()
                    .centerCrop()
                    .into(mIvHead);
        }else{
            Picasso.get()
                    .load(new File(filePath))
                    .error(errorRes)
                    .transform(new CircleCornerForm())
                    .fit()
                    .centerCrop()
                    .into(mIvHead);
        }
    }
    /**
     * 显示文件图片
     */
    public static void showFileImageOnCircle(Context context, String filePath, ImageView mIvHead, int width, int height, int errorRes) {
        if(errorRes<=0){
            Picasso.get()
                    .load(new File(filePath))
                    .transform(new CircleCornerForm())
                    .resize(width,height)
                    .centerCrop()
                    .into(mIvHead);
        }else{
            Picasso.get()
                    .load(new File(filePath))
                    .error(errorRes)
                    .transform(new CircleCornerForm())
                    .resize(width,height)
                    .centerCrop()
                    .into(mIvHead);
        }
    }
    /**
     * 显示资源图片
     */
    public static void showResImage(Context context, int resId, ImageView drawableIv) {
        // Loads a resource id such as R.mipmap.def_good_now, not a path.
        Picasso.get()
                .load(resId)
                .fit()
                .centerCrop()
                .into(drawableIv);
    }
    public static void showResImageOnCircle(Context context, int resId, ImageView drawableIv, int width, int height) {
        Picasso.get()
                .load(resId)
                .transform(new CircleCornerForm())
                .resize(width,height)
                .centerCrop()
                .into(drawableIv);
    }
    /**
     * 显示资源图片
     */
    public static void showResImage(Context context, int resId, ImageView drawableIv, int width, int height) {
        Picasso.get()
                .load(resId)
                .resize(width,height)
                .centerCrop()
                .into(drawableIv);
    }
    /**
     * 显示资源图片
     */
    public static void showResImageOnCircle(Context context, int resId, ImageView drawableIv) {
        Picasso.get()
                .load(resId)
                .transform(new CircleCornerForm())
                .fit()
                .centerCrop()
                .into(drawableIv);
    }
    /**
     * 显示网络图片
     */
    public static void showNetImage(Context context, String url, ImageView mIvHead, int errorRes) {
        // The URL string goes to Picasso unchanged, and errorRes follows the same non-positive
        // rule as the file loaders.
        if(errorRes<=0)
        {
            Picasso.get()
                    .load(url)
                    .fit()
                    .centerCrop()
                    .into(mIvHead);
        }else{
            Picasso.get()
                    .load(url)
                    .error(errorRes)
                    .fit()
                    .centerCrop()
                    .into(mIvHead);
        }

    }
    /**
     * 显示网络图片
     */
    public static void showNetImageOnCircle(Context context, String url, ImageView mIvHead, int errorRes) {
        if(errorRes<=0){
            Picasso.get()
                    .load(url)
                    .transform(new CircleCornerForm())
                    .fit()
                    .centerCrop()
                    .into(mIvHead);
        }else{
            Picasso.get()
                    .load(url)
                    .error(errorRes)
                    .transform(new CircleCornerForm())
                    .fit()
                    .centerCrop()
                    .into(mIvHead);
        }

    }
    /**
     * 显示网络图片
     */
    public static void showNetImage(Context context, String url, ImageView mIvHead, int width, int height, int errorRes) {
        // Sized network variant, using explicit width and height for centerCrop.
        if(errorRes<=0){
            Picasso.get()
                    .load(url)
                    .resize(width,height)
                    .centerCrop()
                    .into(mIvHead);
        }else{
            Picasso.get()
                    .load(url)
                    .error(errorRes)
                    .resize(width,height)
                    .centerCrop()
                    .into(mIvHead);
        }

    }
    /**
     * 显示网络图片
     */
    public static void showNetImageOnCircle(Context context, String url, ImageView mIvHead, int width, int height, int errorRes) {
        if(errorRes<=0) {
            Picasso.get()
                    .load(url)
                    .transform(new CircleCornerForm())
                    .resize(width, height)
                    .centerCrop()
                    .into(mIvHead);
        } else {
            Picasso.get()
                    .load(url)
                    .error(errorRes)
                    .transform(new CircleCornerForm())
                    .resize(width, height)
                    .centerCrop()
                    .into(mIvHead);
        }
    }

    /**
     * Three cases. An empty name, by ScaleUtil.isStringEmpty, shows R.mipmap.def_good_now. A name
     * starting with "good", such as good7.png, loads SdcardUtils.SOC_CACHE_DIR + "/good7.png" with
     * that mipmap on error. Any other name, such as apple.png, loads assets def_goods/apple.png
     * with no error image.
     */
    public static void showGoodImages(Context context,String imageName,ImageView view){
        if(!ScaleUtil.isStringEmpty(imageName)){
            // startsWith is case-sensitive, so Good7.png goes to the assets branch.
            if(imageName.startsWith("good")){
                showFileImageOnCircle(context,  SdcardUtils.SOC_CACHE_DIR+"/"+imageName, view, R.mipmap.def_good_now);
            }else{
                showAssetsImageOnCircle(context, imageName, view);
            }
        }else{
            showResImageOnCircle(context,R.mipmap.def_good_now,view);
        }
    }
    /**
     * Same three-way choice as the overload above, passing width and height through to resize.
     */
    public static void showGoodImages(Context context,String imageName,ImageView view,int width,int height){
        if(!ScaleUtil.isStringEmpty(imageName)){
            if(imageName.startsWith("good")){
                showFileImageOnCircle(context,  SdcardUtils.SOC_CACHE_DIR+"/"+imageName, view,width,height, R.mipmap.def_good_now);

            }else{
                showAssetsImageOnCircle(context, imageName, view,width,height);
            }
        }else{
            showResImageOnCircle(context,R.mipmap.def_good_now,view,width,height);
        }
    }
}
