/*
 * Holds operation names for the benefits load task; the category list passes
 * GET_BENEFITS_CLIENT_ALUMINI twice to BenefitsTask.executeTask.
 */
package com.melralor.upn.benefitsnew;

public class BenefitsConstant {

    public final static String GET_BENEFITS_CLIENT_ALUMINI      = "BenefitsListAlumniClientV2";
    public final static String RESPONSE_TIDINGS                 = "BenefitsListAlumniResponse";

    public final static String NEWS_GET_NEWS_CLIENT       = "newsGetNewsClient";

}
