/*
 * Status message for a web-based mailbox login: a status code plus, depending on the case, a page
 * address, account details, script name, captcha image address, cookie and session id. Three
 * constructors cover the status-only case, the status with the Android marker, and the full login
 * request.
 */
package com.talnevio.anteater.model;

public class QQWebModel {

    /**
     * 获取网页Cookie
     */

    /**
     * 网站签名，功能类型为3才有返回
     */
    public String cookie;

    /**
     * 用户子标识，功能类型为3才有返回
     */
    public String sid;

    /**
     * 0正常返回值（或正在加载）1:账号密码错误 2:js失效 3:成功获取cookie 4：成功获取缓存网页 5：判断错误  6：动态内容，apk抓取
     */
    public int status;

    /**
     * 网址
     */
    public String url;

    /**
     * 邮箱名字
     */
    public String site;

    /**
     * 邮箱账号
     */
    public String username;

    /**
     * 电子邮箱密码
     */
    public String password;

    /**
     * 解析网页使用的JS文件名
     */
    public String email_js;

    /**
     * 验证码的图片url
     */
    public String content;

    /**
     * 上一次抓取时间，功能类型为2报错
     */
    public String time;

    /**
     * android独有的标记
     */
    public String androidFinish;

    public QQWebModel(int status, String androidFinish) {
        this.status = status;
        this.androidFinish = androidFinish;
    }

    /**
     * All arguments after status are strings, so swapping username and password, or url and site,
     * still compiles without any warning.
     */
    public QQWebModel(int status, String url, String site, String username, String password, String email_js, String content, String time) {
        this.status = status;
        this.url = url;
        this.site = site;
        this.username = username;
        this.password = password;
        this.email_js = email_js;
        this.content = content;
        this.time = time;
    }

    public QQWebModel(int status) {
        this.status = status;
    }
}
