package cn.drabevex.android.preload;

/**
 * One item the server hands the app at start-up, kept in preferences under its key.
 */
public class Preload {
    public String key;
    public String value;
}
