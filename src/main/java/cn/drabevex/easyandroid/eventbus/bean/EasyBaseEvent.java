package cn.drabevex.easyandroid.eventbus.bean;

/**
 * A server answer's outcome: code 0 is success, anything else comes with a message to show.
 */
public class EasyBaseEvent {
    public int code;
    public String message;

    public EasyBaseEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
