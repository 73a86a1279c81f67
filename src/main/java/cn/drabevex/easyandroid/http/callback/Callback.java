package cn.drabevex.easyandroid.http.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * Hears how a request sent with execute(Callback) ended. Both methods run on OkHttp's thread.
 */
public abstract class Callback {

    /**
     * The server answered (any status); the response is closed after this returns.
     */
    public abstract void onResponse(Response response) throws IOException;

    /**
     * No answer: the server could not be reached, or the connection failed.
     */
    public abstract void onFailure(IOException e);
}
