/*
 * Holds the fields of an update prompt with defaults; mode 2 selects forced handling and mode 1
 * optional handling in UpdateDownloader.
 */
package com.util.update;

public class UpdateInfo {
    public String url = "https://update.example/static/android/pack/app.apk";
    public int updateStatus;
    public int mode;
    public String title = "升级提示";
    public String message = "有最新版本";
    public String updateText = "去更新";
    public String cancelText = "取消";
}
