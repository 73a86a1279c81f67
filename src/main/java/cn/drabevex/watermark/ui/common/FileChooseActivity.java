/*
 * Lets the user browse external storage and returns a path to the caller through the activity
 * result under "path". Browsing starts at the storage root. Each tap on a folder calls setItems,
 * which lists that folder and writes its path into mPathTextView. That text is the only record of
 * the current folder, and both back navigation and the confirm action read it. With
 * chooseDirectory set to "1", the confirm button returns the shown folder and file taps do
 * nothing; otherwise, tapping a file returns that file.
 */
package cn.drabevex.watermark.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.watermark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooseActivity extends EasyActivity {
    TitleBar mTitleBar;
    RecyclerView mRecyclerView;
    CommonAdapter<File> mAdapter;
    TextView mPathTextView;
    /**
     * "1" selects folder mode; an absent extra leaves this null, and any value other than "1"
     * gives file mode.
     */
    String chooseDirectory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().hasExtra("chooseDirectory")) {
            chooseDirectory = BundleUtils.getExtra(getIntent(), "chooseDirectory", "");
        }
        setContentView(R.layout.activity_file_choose);

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle("选择");
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        if(TextUtils.equals(chooseDirectory, "1")){
            mTitleBar.setTitle("选择");
            mTitleBar.setRightAction(new TitleBar.AbstractAction("确定") {
                @Override
                public void performAction(View view) {
                    // The shown text is the last folder passed to setItems, so this returns the
                    // folder currently listed.
                    setResult(RESULT_OK, new Intent().putExtra("path", mPathTextView.getText().toString()));
                    finish();
                }
            });
        }

        mAdapter = new CommonAdapter<File>(activity, R.layout.file_choose_item) {
            @Override
            public void convert(ViewHolder holder, final File item, int position) {
                holder.setText(R.id.file_choose_path, item.getName());
                if(item.isDirectory()){
                    holder.setImageResource(R.id.file_choose_icon, R.drawable.file_directory);
                }else{
                    // The icon is picked by MIME type, checked in the order text, image, video,
                    // zip; a missing type or any other type shows the unknown icon.
                    String mimeType = FileUtils.getMimeType(item);
                    if(TextUtils.isEmpty(mimeType)){
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_unknown);
                    }else if(mimeType.startsWith("text/")){
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_txt);
                    }else if(mimeType.startsWith("image/")){
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_pic);
                    }else if(mimeType.startsWith("video/")){
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_video);
                    }else if(mimeType.equals("application/zip")){
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_zip);
                    }else{
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_unknown);
                    }
                }
                // Set on every bind because rows are recycled and the listener must capture this
                // row's file.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(item.isDirectory()){
                            FileChooseActivity.this.setItems(item);
                        }else if(!TextUtils.equals(chooseDirectory, "1")){
                            setResult(RESULT_OK, new Intent().putExtra("path", item.getAbsolutePath()));
                            finish();
                        }
                    }
                });
            }
        };

        // This RecyclerView id comes from the library's resources, not the app's.
        mRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.swipe_target);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        mPathTextView = ViewFindUtils.findView(view, R.id.file_choose_path);
    }

    /**
     * dir must be non-null. Keeps folders that list at least one entry, plus non-empty files whose
     * MIME type starts with "video/"; an unreadable folder shows an empty list, but its path is
     * still displayed.
     */
    public void setItems(File dir){
        File[] files = dir.listFiles();
        List<File> fileItems = new ArrayList<>();
        // listFiles() returns null for unreadable directories
        if (files != null) {
            for (File file : files) {
                if(file.isDirectory() && file.list() != null && file.list().length > 0){
                    fileItems.add(file);
                }else if(file.length() > 0){
                    if(FileUtils.getMimeType(file) != null && FileUtils.getMimeType(file).startsWith("video/")) {
                        fileItems.add(file);
                    }
                }
            }
        }
        // Folders sort before files, and within each group String.compareTo orders names
        // case-sensitively, so "B.mp4" comes before "a.mp4".
        Collections.sort(fileItems, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if(o1.isDirectory() && o2.isFile()) {
                    return -1;
                }
                if(o1.isFile() && o2.isDirectory()) {
                    return 1;
                }
                return o1.getName().compareTo(o2.getName());
            }
        });

        mAdapter.setItems(fileItems);
        mPathTextView.setText(dir.getAbsolutePath());
    }

    @Override
    public void onInitData() {
        super.onInitData();

        // The first listing is the external storage root.
        setItems(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
    }

    @Override
    public void onBackPressed() {
        // At the storage root, or before any path is shown, back leaves the activity; anywhere
        // else it lists the parent of the shown folder.
        if(TextUtils.isEmpty(mPathTextView.getText()) || mPathTextView.getText().equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
            super.onBackPressed();
        }else{
            setItems((new File(mPathTextView.getText().toString())).getParentFile());
        }

    }
}
