/*
 * Names the app's cache directory under external storage, creates it on demand, and empties a
 * directory tree.
 */
package com.zh.bt.scale.common.utils;

import android.os.Environment;

import java.io.File;

public class SdcardUtils {

	private static final String TAG = "SdcardUtils";
	/**
	 * The path is computed once, when the class loads, from the external storage root.
	 */
	public static final String SOC_CACHE_DIR = Environment.getExternalStorageDirectory() + "/Example_Vendor";

	/**
	 * Returns true whenever storage is mounted, even if mkdirs failed; that failure is only
	 * logged.
	 */
	public static boolean init(){
		if(isExistSdcard()){
			File path = new File(SOC_CACHE_DIR);
			if(!path.exists()){
				if(!path.mkdirs()){
					LogUtils.e(TAG,"SOC_CACHE_DIR ："+path.getAbsolutePath() + "失败");
				}
			}
			return true;
		}else{
			return false;
		}
	}

	public static boolean isExistSdcard(){
		return	Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static void deleteDirAllFile(String path){
		File dirFile = new File(path);
		if(!dirFile.exists()){
			return;
		}
		if(dirFile.isDirectory()){
			String[] files = dirFile.list();
			// list() is null when the folder cannot be read; nothing is deleted then.
			if (files == null) {
				return;
			}
			for (String filePath : files) {
				File file = new File(path, filePath);
				if(file.isDirectory()){
					// Children are removed first, because File.delete only removes an empty
					// directory.
					deleteDirAllFile(file.getAbsolutePath());
					file.delete();
				}else {
					if(!file.delete()){
						LogUtils.e(TAG,"文件删除失败 name = " + filePath);
					}
				}
			}
		}else {
			// A plain file path deletes the file itself; a directory path keeps the top directory
			// and removes only its contents.
			dirFile.delete();
		}
	}
}
