package com.evrovan.upd.alex.httprequest.a;

/** HTTP statuses that carry no body: 1xx, 204 No Content, 304 Not Modified. */
public class HttpStatusCodes {
    public static final int NO_BODY_RANGE_START = 100;
    public static final int NO_BODY_RANGE_END = 200;
    public static final int NO_BODY_CODE = 204;
    public static final int OTHER_NO_BODY_CODE = 304;
}
