/*
 * Sends text pasted by the user to WaterMarkHttpClient.parseVideoUrl and, on success, opens
 * SaveActivity with the returned video URL. A loading dialog stays up while the request runs. It
 * is dismissed first in both the success and the error callback. The JSON reply decides the
 * outcome through its "code" field.
 */
package cn.drabevex.watermark.ui.func;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.http.WaterMarkHttpClient;
import cn.drabevex.watermark.ui.common.SaveActivity;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class ParseVideoActivity extends EasyActivity {
    private TitleBar mTitleBar;
    private EditText mParseText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parse_video);

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mParseText = ViewFindUtils.findView(view, R.id.edit_parse_text);

        mTitleBar.setTitle(R.string.text_home_lable_func_title_1);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        ViewFindUtils.setOnClickListener(view, R.id.btn_parse, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onParseClick(view);
            }
        });
    }

    private void onParseClick(View view) {
        // Empty input shows a toast and sends no request.
        if (TextUtils.isEmpty(mParseText.getText())) {
            ToastUtils.show(activity, R.string.error_message_parse_video);
        } else {
            LoadingDialogFragment.newInstance()
                    .text(R.string.text_tips_parse_video)
                    .show(activity);
            // The whole text is sent unchanged, and the reply is parsed into a JsonObject.
            WaterMarkHttpClient.parseVideoUrl(activity, mParseText.getText().toString())
                    .observeToJson()
                    .subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Throwable {
                            LoadingDialogFragment.dismissCurrent(activity);
                            // A code of 0 means success and reads data.videoUrl. For example,
                            // {"code":0,"data":{"videoUrl":"..."}} opens SaveActivity, while any
                            // other code shows the reply's "message".
                            if (jsonObject.get("code").getAsInt() == 0) {
                                String videoUrl = jsonObject.getAsJsonObject("data").get("videoUrl").getAsString();
                                // The URL is passed under the "videoPath" extra key.
                                startActivity(new Intent(activity, SaveActivity.class).putExtra("videoPath", videoUrl));
                            } else {
                                ToastUtils.show(activity, jsonObject.get("message").getAsString());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            LoadingDialogFragment.dismissCurrent(activity);
                            // Network or parsing errors show the throwable's message as a toast.
                            ToastUtils.show(activity, throwable.getMessage());
                        }
                    });
        }
    }

    @Override
    public void onInitData() {
        // Loads a banner ad into the layout_ad container.
        new AdPlus().loadBannerAd(activity, ViewFindUtils.findView(view, R.id.layout_ad), null);
    }

    @Override
    public void setNavigationBar(@ColorInt int tintColor, View statusBarView, View navigationbarView) {
        super.setNavigationBar(tintColor, ViewFindUtils.findView(this.view, R.id.layout_ad), navigationbarView);
    }
}
