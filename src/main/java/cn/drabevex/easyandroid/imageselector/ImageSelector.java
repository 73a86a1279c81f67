package cn.drabevex.easyandroid.imageselector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens ImageSelectorActivity for a result (request code 10041); the picked paths come back in
 * ImageSelectorActivity.EXTRA_RESULT.
 */
public class ImageSelector {
    public static final int REQUEST_CODE = 10041;

    private boolean pick;
    private boolean showCamera;
    private int maxCount = 1;
    private ArrayList<String> selectedList;

    public static ImageSelector create() {
        return new ImageSelector();
    }

    /**
     * Hands the choice to the system picker (one image).
     */
    public ImageSelector pick(boolean pick) {
        this.pick = pick;
        return this;
    }

    public ImageSelector showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /**
     * More than 1 chooses several from the grid.
     */
    public ImageSelector maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /**
     * Paths shown as chosen when the grid opens (several only).
     */
    public ImageSelector selectedList(ArrayList<String> selectedList) {
        this.selectedList = selectedList;
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class)
                .putExtra(ImageSelectorActivity.EXTRA_PICK, pick)
                .putExtra(ImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(ImageSelectorActivity.EXTRA_MAX_COUNT, maxCount);
        if (selectedList != null) {
            intent.putStringArrayListExtra(ImageSelectorActivity.EXTRA_SELECTED_LIST, selectedList);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The picked paths of a result; empty when it holds none.
     */
    public static List<String> getSelectFilePathList(Intent data) {
        List<String> list = data == null ? null : data.getStringArrayListExtra(ImageSelectorActivity.EXTRA_RESULT);
        return list == null ? new ArrayList<String>() : list;
    }
}
