/*
 * Opens the system share sheet for one file. The file is exposed through a FileProvider content
 * URI, with a MIME type guessed from its extension.
 */
package com.zh.bt.scale.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 系统分享
 */
public class AndroidShare {

    /**
     * Must match the provider's authorities in AndroidManifest.xml.
     */
    private static final String AUTHORITY = "com.zh.bt.scale.fileprovider";

    /**
     * Used both to build the content URI and to launch the chooser.
     */
    private Activity mActivity;

    public AndroidShare(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 分享文件
     *
     * @param path  文件路径
     * @param title 选择框标题
     */
    public void systemShareFile(String path, String title) {
        File file = new File(path);
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths the
        // provider is set up to share.
        Uri uri = FileProvider.getUriForFile(mActivity, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to this one URI only.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivity(Intent.createChooser(intent, title));
    }

    private String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }
}
