/*
 * A feedback form: onViewCreated builds the title, optional category radio buttons, content and
 * contact fields, an image grid and contact shortcuts from the fragment arguments and app config,
 * and submission goes through FeedbackHttpClient.add. Picked image paths live in mChooseImgList:
 * onActivityResult appends picker results, the grid's delete buttons remove them, and
 * refreshImgItem rebuilds the grid from that list after each change. onInitData shows a
 * non-cancelable policy dialog unless the stored agreement value is 1. Agreeing stores 1 and
 * registers push services; refusing stores 2 and goes back. A successful submission sets RESULT_OK
 * and finishes the host activity.
 */
package cn.drabevex.android.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushHttpClient;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.huawei.HuaweiPushUtils;
import cn.drabevex.easyandroid.imageselector.ImageSelector;
import cn.drabevex.easyandroid.oppo.OppoPushUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.share.ShareUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.system.PushNotificationUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

/**
 * One onClick serves submit, my feedback and the four contact shortcuts, and tells them apart by
 * view id.
 */
public class FeedbackAddFragment extends EasyFragment implements View.OnClickListener {
    private TitleBar mTitleBar;
    private RadioGroup mRadioGroup;
    private EditText mContentEditText;
    private EditText mContactInfoEditText;


    // 照片列表
    private ArrayList<String> mChooseImgList = new ArrayList<>();
    private RecyclerView mImgRecyclerView;
    private FeedbackAddImageListAdapter mAdapter;
    /**
     * Read from the arguments in onViewCreated and sent unchanged with the submission.
     */
    private String custom;


    /**
     * Defaults the arguments so a caller that puts none still yields empty strings here; put
     * returns the fragment, which lets the host chain its puts.
     */
    public FeedbackAddFragment() {
        put("title", "");
        put("content", "");
        put("tag", "");
        put("param", "");
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.feedback_add_fragment , container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        custom = BundleUtils.getExtra(getArguments(), "custom", "");

        String title = BundleUtils.getExtra(getArguments(), "title", "");
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);// 顶部导航
        // An empty title argument falls back to the setting_feedback string.
        mTitleBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.setting_feedback) : title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        mRadioGroup = ViewFindUtils.findView(view, R.id.feedback_add_tag);
        // The config value is a semicolon-separated list of categories; when it is empty, both the
        // radio group and its heading are hidden.
        String tags = ConfigUtils.getConfig(activity, "feedback_tags_template");
        if (TextUtils.isEmpty(tags)) {
            mRadioGroup.setVisibility(View.GONE);
            ViewFindUtils.setVisibility(view, R.id.feedback_add_tag_title, View.GONE);
        } else {
            mRadioGroup.setVisibility(View.VISIBLE);
            ViewFindUtils.setVisibility(view, R.id.feedback_add_tag_title, View.VISIBLE);
            String tag = BundleUtils.getExtra(getArguments(), "tag", "");
            // A tag passed in by the caller that is not in the config is put first, e.g. tags
            // "A;B" with tag "C" become "C;A;B", and C is checked. Whole entries are compared, so
            // a tag that is only part of one ("A" in "AB") is still put first; an empty tag adds
            // only an empty entry, which is skipped.
            if(!(";" + tags + ";").contains(";" + tag + ";")) {
                tags = tag + ";" + tags;
            }
            // Empty entries, such as those from ";;" or a leading separator, are skipped, so no
            // blank button is made.
            for (String tagItem : tags.split(";")) {
                if(!TextUtils.isEmpty(tagItem)) {
                    // Inflated with the group as parent so it gets the group's layout params, but
                    // not attached until addView below.
                    RadioButton button = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.feedback_add_radio_button_layout, mRadioGroup, false);
                    ViewFindUtils.setText(button, -1, tagItem);
                    mRadioGroup.addView(button);
                    // Only the entry equal to the passed tag starts checked; with an empty tag
                    // none is checked, and the user must pick one before submit passes its check.
                    if(TextUtils.equals(tag, tagItem)) {
                        button.setChecked(true);
                    }
                }
            }
        }

        mContentEditText = ViewFindUtils.findView(view, R.id.feedback_add_content);
        // Prefills the content from the arguments, e.g. text passed in by the calling screen.
        mContentEditText.setText(BundleUtils.getExtra(getArguments(), "content", ""));

        mContactInfoEditText = ViewFindUtils.findView(view, R.id.feedback_add_contact_info);

        ViewFindUtils.setOnClickListener(view, R.id.feedback_add_submit, this);
        ViewFindUtils.setOnClickListener(view, R.id.feedback_add_my_feedback, this);

        // 添加图片区
        mAdapter = new FeedbackAddImageListAdapter(activity);
        mImgRecyclerView = ViewFindUtils.findView(view, R.id.feedback_add_img_recyclerview);
        // Four columns, matching the limit of four photos at which refreshImgItem stops adding the
        // add tile.
        mImgRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        mImgRecyclerView.setNestedScrollingEnabled(false);
        mImgRecyclerView.setAdapter(mAdapter);
        // 添加更多添加按钮
        refreshImgItem();

        // When EasyPreferences.isStoreVerify is true, both the image heading and the grid are
        // hidden.
        ViewFindUtils.setVisible(view, R.id.feedback_add_img_title, !EasyPreferences.isStoreVerify(activity));
        ViewFindUtils.setVisible(view, R.id.feedback_add_img_recyclerview, !EasyPreferences.isStoreVerify(activity));

        // 联系方式
        ViewFindUtils.setVisible(view, R.id.feedback_add_phone, !TextUtils.isEmpty(ConfigUtils.getConfig(activity, "phone_number")));
        ViewFindUtils.setOnClickListener(view, R.id.feedback_add_phone, this);
        ViewFindUtils.setVisible(view, R.id.feedback_add_weixin, !TextUtils.isEmpty(ConfigUtils.getConfig(activity, "weixin_name")));
        ViewFindUtils.setOnClickListener(view, R.id.feedback_add_weixin, this);
        ViewFindUtils.setVisible(view, R.id.feedback_add_weibo, !TextUtils.isEmpty(ConfigUtils.getConfig(activity, "weibo_name")));
        ViewFindUtils.setOnClickListener(view, R.id.feedback_add_weibo, this);
        ViewFindUtils.setVisible(view, R.id.feedback_add_qq_group, !TextUtils.isEmpty(ConfigUtils.getConfig(activity, "qq_group_number")));
        ViewFindUtils.setOnClickListener(view, R.id.feedback_add_qq_group, this);

        // Sets the navigation bar to white for this form.
        activity.setNavigationBar(Color.WHITE, null, null);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // Any stored value other than 1 shows the dialog, including 2 from an earlier refusal, so
        // it comes back each time the data is initialised.
        if(PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            // The message is the locally stored tips text, or the default string, passed through
            // HanziFantiUtils, then the agree tip and two colored clickable links that open the
            // agreement and policy URLs from config.
            Spanny spanny = new Spanny(HanziFantiUtils.convert(activity, PreferencesUtils.getLocal(activity, "policy_agreement_dialog_tips", activity.getString(R.string.user_login_policy_dialog_message))))
                    .append(activity.getString(R.string.user_login_policy_dialog_agree_tips))
                    .append(activity.getString(R.string.about_agreement), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View v) {
                            EasyTypeAction.startAction(activity, activity.getString(R.string.about_agreement), "url", ConfigUtils.getConfig(activity, "url_agreement"));
                        }
                    }).append(activity.getString(R.string.user_login_policy_agreement_tips_and))
                    .append(activity.getString(R.string.about_policy), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View v) {
                            EasyTypeAction.startAction(activity, activity.getString(R.string.about_policy), "url", ConfigUtils.getConfig(activity, "url_policy"));
                        }
                    });
            // cancelable(false) keeps the dialog up until one of the two buttons is pressed.
            EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice)
                    .content(spanny)
                    .positiveButton(R.string.user_login_policy_dialog_agree, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int button) {
                            // The consent is stored first, then push is registered with the
                            // application context; the callback results are ignored. It also
                            // creates two notification channels (the package name and package name
                            // plus ".update") and subscribes the "brand" topic tag.
                            PolicyAgreementUtils.setPolicyAgreementAllow(activity, 1);
                            PushAgentUtils.registerPushAgent(activity.getApplicationContext(), new PushAgentUtils.PushAgentCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailure(String s, String s1) {
                                }
                            });
                            HuaweiPushUtils.registerPushAgent(activity.getApplicationContext());
                            OppoPushUtils.registerPushAgent(activity.getApplicationContext());
                            PushNotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName(), activity.getString(R.string.notification_channel_default));
                            PushNotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName() + ".update", activity.getString(R.string.notification_channel_update));
                            PushHttpClient.subscribeTopicTags(activity.getApplicationContext(), "brand", null);
                        }
                    })
                    .negativeButton(R.string.user_login_policy_dialog_not_agree, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int button) {
                            // Stores the refusal as 2 and leaves the form through the back action.
                            PolicyAgreementUtils.setPolicyAgreementAllow(activity, 2);
                            activity.onBackPressed();
                        }
                    })
                    .cancelable(false)
                    .show(activity);
        }
    }

    /**
     * Rebuilds the grid from a copy of the picked paths plus an empty string as the add tile when
     * fewer than four are picked, e.g. two paths give [p1, p2, ""] and four give no add tile. A
     * null list is replaced by an empty one first.
     */
    public void refreshImgItem() {
        if (mChooseImgList == null) {
            mChooseImgList = new ArrayList<>();
        }
        ArrayList<String> data = new ArrayList<>();
        data.addAll(mChooseImgList);
        if (mChooseImgList.size() < 4) {
            data.add("");
        }
        mAdapter.setItems(data, 4);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_add_submit) {
            // Submit stops with a toast when no category button is checked (id -1) or the content
            // is empty; the contact field may stay empty.
            if (mRadioGroup.getCheckedRadioButtonId() < 0) {
                ToastUtils.show(activity, R.string.feedback_add_tag_hint);
                return;
            }
            if (TextUtils.isEmpty(mContentEditText.getText())) {
                ToastUtils.show(activity, R.string.feedback_add_content_hint);
                return;
            }
            // The category sent is the text of the checked radio button.
            String tag = ViewFindUtils.getText(mRadioGroup, mRadioGroup.getCheckedRadioButtonId()).toString();
            // The loading dialog stays up until the callback below dismisses it.
            LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);
            // Sends an empty string as the first argument, the push device token, the content, the
            // picked paths, the contact text, the category and custom.
            FeedbackHttpClient.add(activity, "", PushAgentUtils.getDeviceToken(activity.getApplicationContext()), mContentEditText.getText().toString(), mChooseImgList, mContactInfoEditText.getText().toString(), tag, custom, new Consumer<EasyBaseEvent>() {
                @Override
                public void accept(EasyBaseEvent event) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    // Code 0 shows the server message in a dialog whose OK sets RESULT_OK and
                    // finishes the activity; any other code only toasts the message and leaves the
                    // form filled for another try.
                    if (event.code == 0) {
                        EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice)
                                .content(event.message)
                                .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialog, int button) {
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    }
                                })
                                .show(activity);
                    }
                    if (event.code != 0) {
                        ToastUtils.show(activity, event.message);
                    }
                }
            });
        } else if (v.getId() == R.id.feedback_add_my_feedback) {
            // Opens the server's feedback list page, passing this device's push token as the
            // deviceToken query parameter.
            String deviceToken = PushAgentUtils.getDeviceToken(activity);
            EasyTypeAction.startAction(activity, "", "url", EasyPreferences.getServerUrl(activity) + "/feedback/userList?deviceToken=" + deviceToken);
        } else if (v.getId() == R.id.feedback_add_phone) {
            // Starts a tel: action with the configured phone number.
            EasyTypeAction.startAction(activity, "", "action", "tel:" + ConfigUtils.getConfig(activity, "phone_number"));
        } else if (v.getId() == R.id.feedback_add_weixin) {
            // The name is copied to the clipboard first; only when the copy reports result 1 and
            // the clip is non-empty is weixin opened, with a copied toast on success and a
            // not-installed toast otherwise.
            String weixin = ConfigUtils.getConfig(activity, "weixin_name");
            ClipboardUtils.copyToClipboard(activity, weixin, new ClipboardUtils.ClipboardListener<CharSequence>() {
                @Override
                public void onClipboard(int result, CharSequence weixinClip) {
                    if (result == 1 && !TextUtils.isEmpty(weixinClip)) {
                        if (ShareUtils.openWeixin(activity, weixin)) {
                            ToastUtils.show(activity, R.string.tips_weixin_copyed);
                        } else {
                            ToastUtils.show(activity, R.string.social_weixin_not_install);
                        }
                    }
                }
            });
        } else if (v.getId() == R.id.feedback_add_weibo) {
            // Toasts not installed when the profile cannot be opened; the QQ group branch below
            // works the same way.
            if (!ShareUtils.openWeiboProfileInfo(activity, null)) {
                ToastUtils.show(activity, R.string.social_weibo_not_install);
            }
        } else if (v.getId() == R.id.feedback_add_qq_group) {
            if (!ShareUtils.openQQGroupCard(activity, null)) {
                ToastUtils.show(activity, R.string.social_qq_not_install);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only image selector results with RESULT_OK and data are used; their paths are appended
        // to the picked list and the grid is rebuilt.
        if (requestCode == ImageSelector.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            mChooseImgList.addAll(ImageSelector.getSelectFilePathList(data));
            refreshImgItem();
        }
    }

    /**
     * An inner, non-static class, so its listeners reach the fragment's mChooseImgList,
     * refreshImgItem and activity.
     */
    class FeedbackAddImageListAdapter extends CommonAdapter<String> {
        public FeedbackAddImageListAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_post_add_image_item);
        }

        @Override
        public void convert(ViewHolder holder, String item, int pos) {
            // Every tile, photo or add tile, opens the image selector on tap; isFastClick drops
            // rapid repeated taps so only one selector starts.
            if (item != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //防抖动
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        ImageSelector.create()
                                .pick(true)
                                .start(activity);
                    }
                });
                // The empty string is the add tile: it shows the add icon and hides the delete
                // button.
                if (TextUtils.isEmpty(item)) {
                    holder.setImageResource(R.id.circle_post_add_image_item, R.drawable.circle_post_add_image);
                    holder.setVisible(R.id.circle_post_add_image_item_delete, false);
                } else {
                    // A real path is loaded into the image, with image_default as placeholder, and
                    // gets a delete button.
                    holder.setImageUrl(R.id.circle_post_add_image_item, activity,  item, R.drawable.image_default);
                    holder.setVisible(R.id.circle_post_add_image_item_delete, true);
                    holder.setOnClickListener(R.id.circle_post_add_image_item_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //防抖动
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            // remove(item) drops the first equal path only, so a path picked twice
                            // loses one copy per tap, and the grid is rebuilt.
                            mChooseImgList.remove(item);
                            refreshImgItem();
                        }
                    });
                }
            }
        }
    }
}
