// Stand-in for xUtils' HttpUtils: sends a request on a background thread (POST as a multipart
// form of the params' fields and files) and tells the callback on the main thread with the
// answer's text.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.MultipartPost;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

    private final Handler main = new Handler(Looper.getMainLooper());

    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object answer;
                try {
                    answer = MultipartPost.send(method, url, params);
                } catch (Exception e) {
                    answer = new HttpException(e);
                }
                final Object result = answer;
                main.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (MultipartPost.isCancelled(handler)) {
                            return;
                        }
                        if (result instanceof HttpException) {
                            callBack.onFailure((HttpException) result, ((HttpException) result).getMessage());
                        } else {
                            callBack.onSuccess(new ResponseInfo<T>((T) result));
                        }
                    }
                });
            }
        }).start();
        return handler;
    }
}
