package cn.drabevex.easyandroid.eventbus.bean;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A list answer, {"code":0,"message":"…","list":[…]}, with its items read into T.
 */
public class EasyListEvent<T> extends EasyBaseEvent {
    public List<T> list;
    /**
     * The answer's "data" object, when it has one.
     */
    public JsonObject data;

    public EasyListEvent(int code, String message, List<T> list, JsonObject data) {
        super(code, message);
        this.list = list;
        this.data = data;
    }
}
