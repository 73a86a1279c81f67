package cn.drabevex.watermark.entity;

/**
 * One tile of the home page's grid: icon, title and description resources, and the request code
 * that starts its picker and picks the screen it opens.
 */
public class HomePageItem {
    private int image;
    private int name;
    private int desc;
    private int requestCode;

    public HomePageItem(int image, int name, int desc, int requestCode) {
        this.image = image;
        this.name = name;
        this.desc = desc;
        this.requestCode = requestCode;
    }

    public int getImage() {
        return image;
    }

    public int getName() {
        return name;
    }

    public int getDesc() {
        return desc;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
