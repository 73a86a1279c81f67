package cn.drabevex.android.feedback;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;

/**
 * Forwards the optional extras title, content, tag and custom to the feedback form. A missing
 * extra is passed on as an empty string.
 */
public class FeedbackActivity extends EasyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        String title = BundleUtils.getExtra(getIntent(), "title", "");// 反馈默认标题
        String content = BundleUtils.getExtra(getIntent(), "content", "");// 反馈默认内容
        String tag = BundleUtils.getExtra(getIntent(), "tag", "");// 反馈识别标签样式
        String custom = BundleUtils.getExtra(getIntent(), "custom", "");
        // Committed at once so the form exists when onCreate returns; with no back stack, Back
        // closes the activity. A recreated activity keeps the restored form and its input.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.blank_activity, new FeedbackAddFragment()
                            .put("title", title)
                            .put("content", content)
                            .put("tag", tag)
                            .put("custom", custom))
                    .disallowAddToBackStack()
                    .commitNowAllowingStateLoss();
        }
    }
}
