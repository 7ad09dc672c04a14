/*
 * Names the filter request and the reply array holding the filters.
 */
package com.melralor.upn.filter;

@SuppressWarnings("WeakerAccess")
public class FilterConstants {
    public static final String FILTER_LIST = "filterList";
    public static final String AREA_LIST = "filters";
}
