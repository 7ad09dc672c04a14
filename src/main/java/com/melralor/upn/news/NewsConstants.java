package com.melralor.upn.news;

import com.melralor.upn.benefitsnew.BenefitsConstant;

/**
 * Names used by the news list. The service is BenefitsConstant.NEWS_GET_NEWS_CLIENT
 * ("newsGetNewsClient"); its reply is
 * {"newsGetNewsResponse":{"status":"OK"|"NOK","message" (NOK),
 * "news":[{"id","title","desc" (HTML),"date","url"}]}}.
 */
public class NewsConstants {

    public static final String NEWS_GET_NEWS_CLIENT = BenefitsConstant.NEWS_GET_NEWS_CLIENT;
    public static final String NEWS_RESPONSE = "newsGetNewsResponse";
    public static final String NEWS_LIST = "news";

    public static final String ACTION_GET_NEWS = "ACTION_GET_NEWS";

    /**
     * Notification code of the news, marked read when the list opens.
     */
    public static final String NOTIFICATION_CODE = "new";
}
