/*
 * Gathers the server endpoint URLs as public static strings. Each one is made by appending an
 * action path to a single base address, which the zhcs.server system property can replace.
 */
package com.eltevan.apps.zhcs.tv.utils;

public class ApiConstant {
    private final static String TAG = ApiConstant.class.getSimpleName();
    public static String password_key = "CHANGEME";
    // The server's address; the system property zhcs.server points the app at another one.
    public static String DRAVAZO_DOMAIN = System.getProperty("zhcs.server", "http://tv.server.example/zhcsserver_tv");

    //交警相关接口
    public static String API_POLICE_CAR = DRAVAZO_DOMAIN + "/jdc_info.action";//机动车辆信息查询
    /**
     * Each URL is concatenated once, when the class initializes. Reassigning DRAVAZO_DOMAIN
     * afterwards leaves these strings pointing at the old base.
     */
    public static String API_POLICE_JSZ = DRAVAZO_DOMAIN + "/jsz_info.action";//机动车驾驶证信息
    public static String API_POLICE_ILLEGAL = DRAVAZO_DOMAIN + "/jtwf_info.action";//交通违法信息

    //新闻相关接口
    public static String API_TYPE = DRAVAZO_DOMAIN + "/SearchSubAppByParentId.action?phonewidth=1280&phoneheight=720&aa0201=00000000040001";//查询应用类别列表
    public static String API_NEWS_TYPE = DRAVAZO_DOMAIN + "/SearchNewsClass.action";//查询新闻类别列表
    public static String API_NEWS_LIST = DRAVAZO_DOMAIN + "/SearchNewsList.action";//查询新闻列表
    public static String API_NEWS_DETAIL = DRAVAZO_DOMAIN + "/ViewNewsDetail.action";//查看新闻详情

    /**
     * These fields are static but not final, so any code may reassign them at runtime.
     */
    public static String API_PHONE_VERIFYCODE = DRAVAZO_DOMAIN + "/AddSmsVerifyCode.action";//获取验证码接口
    public static String API_REGISTER = DRAVAZO_DOMAIN + "/AddCustomer.action";//注册接口
    public static String API_LOGIN = DRAVAZO_DOMAIN + "/ChkLogin.action";//登陆接口
    public static String API_SIGN = DRAVAZO_DOMAIN + "/AddSignin.action";//签到接口

    /**
     * The help, feedback and about-us fields all hold the same URL; nothing here tells the three
     * requests apart.
     */
    public static String API_HELP = DRAVAZO_DOMAIN + "/RetrieveParaDetail.action";//帮助中心
    public static String API_FEEDBACK = DRAVAZO_DOMAIN + "/RetrieveParaDetail.action";//意见反馈
    public static String API_ABOUTUS = DRAVAZO_DOMAIN + "/RetrieveParaDetail.action";//关于我们
    public static String API_FORGET_PW = DRAVAZO_DOMAIN + "/ModPasswordByVerifyCode.action";//忘记密码


}
