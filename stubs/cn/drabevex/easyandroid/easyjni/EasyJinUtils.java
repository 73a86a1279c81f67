/*
 * Stands in for the native decrypt library, which can't be had: it decodes nothing and always
 * answers "", so the splash's signature check fails for every release build.
 */
package cn.drabevex.easyandroid.easyjni;

public class EasyJinUtils {

    public static String aesDecrypt(String text) {
        return "";
    }
}
