package com.draroro.http;

/**
 * Form fields of a request; a File among them makes the request multipart.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
