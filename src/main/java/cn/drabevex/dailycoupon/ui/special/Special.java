package cn.drabevex.dailycoupon.ui.special;

/**
 * A banner from the server: its image, and what a tap does (type, action and args, as
 * EasyTypeAction takes them).
 */
public class Special {
    private String banner;
    private String type;
    private String action;
    private String args;
    private String specialName;

    public String getBanner() {
        return banner;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getArgs() {
        return args;
    }

    public String getSpecialName() {
        return specialName;
    }
}
