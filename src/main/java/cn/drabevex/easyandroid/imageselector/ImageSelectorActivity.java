/*
 * Lets the user choose images, either by handing off to the system picker or through its own grid
 * of device images. In pick mode the activity turns translucent, starts the system picker and
 * returns the chosen image's path without showing a layout of its own. Otherwise it asks for the
 * image-read permission, loads JPEG and PNG rows from MediaStore with a loader, and fills a
 * three-column grid plus a folder list shown over it. An optional camera tile captures into a temp
 * file. The selected paths live in one list shared by the grid adapter and the done button, and
 * results go back as a string ArrayList under EXTRA_RESULT.
 */
package cn.drabevex.easyandroid.imageselector;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.compressor.FileUtil;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileProviderUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * onInitData reads mPick and the views set up in onCreate, so it only works once onCreate has
 * filled them.
 */
public class ImageSelectorActivity extends EasyActivity {
	public static final String EXTRA_PICK = "EXTRA_PICK";
	public static final String EXTRA_SHOW_CAMERA = "EXTRA_SHOW_CAMERA";
	public static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
	public static final String EXTRA_SELECTED_LIST = "EXTRA_SELECTED_LIST";
	public static final String EXTRA_RESULT = "EXTRA_RESULT";
	public static final int REQUEST_CAMERA = 10042;
	public static final int REQUEST_PICK = 10043;

	private TitleBar mTitleBar;
	private TextView mTitleRightText;
	private RecyclerView mRecyclerView;
	private ImageSelectorAdapter mAdapter;
	private RecyclerView mFolderRecyclerView;
	private FolderSelectorAdapter mFolderAdapter;
	private FrameLayout mFolderLayout;
	private LoadingLayout mLoadingLayout;
	/**
	 * True only for a single-image request, because onCreate clears it whenever mMaxCount is above
	 * one.
	 */
	private boolean mPick;
	/**
	 * Also cleared in onCreate when the CAMERA permission check fails, so no camera tile is built
	 * then.
	 */
	private boolean mShowCamera;
	private int mMaxCount;
	/**
	 * Holds the capture target between showCameraAction and onActivityResult, and is read again
	 * when the camera returns.
	 */
	private File mTempFile = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// All three extras are read before super.onCreate, because the theme choice below depends
		// on them.
		mPick = BundleUtils.getExtra(getIntent(), EXTRA_PICK, false);
		mShowCamera = BundleUtils.getExtra(getIntent(), EXTRA_SHOW_CAMERA, false);
		mMaxCount = BundleUtils.getExtra(getIntent(), EXTRA_MAX_COUNT, 1);
		// Multi-select always uses the in-app grid, since the system pick intent started in
		// onInitData returns a single item.
		if (mMaxCount > 1) {
			mPick = false;
		}
		// In pick mode the theme must be set before the window is created, and the early return
		// skips the layout, because onInitData launches the system picker at once.
		if (mPick) {
			setTheme(R.style.EasyAndroid_NoActionBar_Translucent);
			super.onCreate(savedInstanceState);
			return;
		} else {
			super.onCreate(savedInstanceState);
		}

		setContentView(R.layout.image_selector_activity);
		List<String> selectedList = new ArrayList<>();
		// An incoming selection is used only in multi-select mode; single mode always starts with
		// an empty list.
		if (mMaxCount > 1 && BundleUtils.hasExtra(getIntent(), EXTRA_SELECTED_LIST)) {
			selectedList = BundleUtils.getExtraStringArrayList(getIntent(), EXTRA_SELECTED_LIST, new ArrayList<>());
		}

		mTitleBar = ViewFindUtils.findView(this.view, R.id.titlebar);
		mTitleBar.setTitle(new Spanny(getString(R.string.image_selector_folder_all)).append(" ▼", new RelativeSizeSpan(0.7f)));
		mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
		mTitleBar.getTitleView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickUtils.isFastClick()) {
					return;
				}
				// Tapping the title toggles the folder panel and plays the matching slide
				// animation for each direction.
				if (mFolderLayout.getVisibility() == View.VISIBLE) {
					mFolderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_out));
					mFolderLayout.setVisibility(View.GONE);
				} else {
					mFolderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_in));
					mFolderLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// If PackageManagerUtils.hasConfigPermissions reports false for CAMERA, the camera tile is
		// dropped before the adapter is built.
		if (!PackageManagerUtils.hasConfigPermissions(activity, Manifest.permission.CAMERA)) {
			mShowCamera = false;
		}

		mLoadingLayout = ViewFindUtils.findView(this.view, R.id.loading_layout);
		mLoadingLayout.setBackgroundColor(Color.parseColor("#000000"));

		// selectedList is handed to the adapter as its live selection, so later toggles change
		// this same list.
		mAdapter = new ImageSelectorAdapter(activity, mShowCamera, mMaxCount, selectedList);
		mRecyclerView = ViewFindUtils.findView(this.view, R.id.image_selector_recyclerview);
		mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
		mRecyclerView.setAdapter(mAdapter);

		mFolderLayout = ViewFindUtils.findView(this.view, R.id.image_selector_folder_layout);
		mFolderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFolderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_out));
				mFolderLayout.setVisibility(View.GONE);
			}
		});
		mFolderAdapter = new FolderSelectorAdapter(activity);
		mFolderRecyclerView = ViewFindUtils.findView(this.view, R.id.image_selector_folder_recyclerview);
		mFolderRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		mFolderRecyclerView.setAdapter(mFolderAdapter);

		// The done action exists only in multi-select mode. Its "1" label is a placeholder that
		// updateDoneText replaces straight away.
		if (mMaxCount > 1) {
			mTitleRightText = (TextView)mTitleBar.setRightAction(new TitleBar.AbstractAction("1") {
				@Override
				public void performAction(View view) {
					// With nothing selected the done action cancels instead of returning an empty
					// result.
					if (mAdapter.getSelectList() != null && mAdapter.getSelectList().size() > 0) {
						onMultiImageSelected();
					} else {
						setResult(RESULT_CANCELED);
						finish();
					}
				}
			});
			updateDoneText();
		}
	}

	@Override
	public void onInitData() {
		if (mPick) {
			// On API 33 and above the photo picker action is used, and older versions fall back to
			// ACTION_PICK. Both restrict the type to images.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				startActivityForResult(new Intent(MediaStore.ACTION_PICK_IMAGES, MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("image/*"), REQUEST_PICK);
			} else {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("image/*"), REQUEST_PICK);
			}
			// Pick mode never loads the grid, so no storage permission is requested.
			return;
		}

		// true lets the permission helper show its explanation dialog on this first request.
		showStorageAction(true);
	}

	/**
	 * Called only after the read permission is granted. Loader id 0 is reused, so a repeat call
	 * reattaches to the existing loader rather than starting a second one.
	 */
	public void initLoader() {
		mLoadingLayout.showLoadingText("");
		getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
			// Columns are read by index below: 0 id, 1 display name, 2 file path, 3 date added, 4
			// MIME type, 5 size.
			private final String[] IMAGE_PROJECTION = {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.SIZE};

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				// The two selection args fill the two MIME placeholders in order, jpeg then png;
				// the size check holds for both. Results are sorted newest first.
				return new CursorLoader(
					activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
					IMAGE_PROJECTION[5] + ">0" + " AND (" +
						IMAGE_PROJECTION[4] + "=? OR " +
						IMAGE_PROJECTION[4] + "=?) ",
					new String[]{"image/jpeg", "image/png"}, IMAGE_PROJECTION[3] + " DESC");
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
				// The spinner is hidden even when the cursor is null, so a failed query leaves an
				// empty screen rather than a spinner.
				mLoadingLayout.hide();
				if (data == null) {
					return;
				}
				ArrayList<Image> items = new ArrayList<>();
				ArrayList<Folder> folders = new ArrayList<>();
				// An empty cursor leaves both adapters untouched, so the camera tile is not added
				// either.
				if (data.getCount() > 0) {
					data.moveToFirst();
					do {
						String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
						String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
						String id = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
						// Rows whose file path is empty or no longer on disk are skipped, so
						// neither the grid nor the folders list them.
						if (TextUtils.isEmpty(path) || !(new File(path).exists())) {
							continue;
						}
						// Rows under this storage prefix are skipped entirely.
						if (path.startsWith("/storage/emulated/999/")) {
							continue;
						}
						Image image = null;
						if (!TextUtils.isEmpty(name)) {
							// The content URI is the images collection URI with the row id
							// appended, and the grid loads thumbnails from it.
							image = new Image(name, path, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + ""));
							items.add(image);
						}
						// A row with no name is left out of its folder as it is of the grid.
						if (image != null) {
							File parent = new File(path).getParentFile();
							if (parent != null && parent.exists()) {
								String parentPath = parent.getAbsolutePath();
								Folder folder = getFolderByPath(folders, parentPath);
								// Folders are matched by absolute parent path. The "all" entry has
								// an empty path, so it never matches a real directory.
								boolean isNewFolder = folder == null;
								if (folder == null) {
									folder = new Folder(parent.getName(), parentPath, image);
								}
								folder.getImages().add(image);
								// the first entry is the "all images" folder
								if (folders.size() <= 0) {
									folders.add(new Folder(getString(R.string.image_selector_folder_all), "", image));
								}
								// Trace: the first image in /a creates folder a, then "all" is
								// inserted, then a, giving [all, a]. A later image in /b gives
								// [all, a, b], so "all" always stays at index 0.
								if (isNewFolder) {
									folders.add(folder);
								}
							}
						}
					} while (data.moveToNext());
					// The camera tile goes in first, so it sits at position 0 ahead of the
					// newest-first images. onActivityResult depends on this layout.
					mAdapter.setCamera();
					mAdapter.addItems(items);
					mFolderAdapter.setItems(folders);
				}
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
			}

			// Linear search by path, which returns null when the list is null or nothing matches.
			private Folder getFolderByPath(ArrayList<Folder> folders, String path) {
				if (folders != null) {
					for (Folder folder : folders) {
						if (TextUtils.equals(folder.getPath(), path)) {
							return folder;
						}
					}
				}
				return null;
			}
		});
	}

	/**
	 * Does nothing in single mode, where mTitleRightText is never set. Example: 2 of 9 selected
	 * formats the label with "2" and "9" and enables the button.
	 */
	public void updateDoneText() {
		if (mTitleRightText != null) {
			int count = 0;
			if (mAdapter != null && mAdapter.getSelectList().size() > 0) {
				mTitleRightText.setEnabled(true);
				count = mAdapter.getSelectList().size();
			} else {
				mTitleRightText.setEnabled(false);
			}
			ViewFindUtils.setTextFt(mTitleRightText, -1, getString(R.string.image_selector_action_button_string, getString(R.string.image_selector_action_done),
				count + "", mAdapter.getMaxCount() + ""));
		}
	}

	public void showStorageAction(boolean ask) {
		// API 33 and above use the image-only media permission, and older versions use the general
		// external-storage read permission.
		String permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);
		EasyPermission.with(activity).permissions(permission).askAlertShowOnce(ask)
			.askAlertContent(R.string.easypermission_read_external_storage).neverAskAlertContent(R.string.easypermission_read_external_storage)
			.start(new EasyPermission.PermissionCallback() {
				@Override
				public void onPermissionGranted(int requestCode, @NonNull String[] permissions) {
					mLoadingLayout.hide();
					initLoader();
				}

				@Override
				public void onPermissionDenied(int requestCode, @NonNull String[] permissions) {
					// On denial a message with a retry button is shown. The retry passes false, so
					// the helper's explanation dialog is not forced again.
					View button = mLoadingLayout.showText(getString(R.string.easypermission_read_external_storage), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showStorageAction(false);
						}
					});
					ViewFindUtils.setTextColorRes(button, R.id.loading_button, R.color.white);
				}
			});
	}

	/**
	 * The camera tile is its only caller, and that tile refuses to call it once the selection is
	 * full.
	 */
	public void showCameraAction(boolean ask) {
		EasyPermission.with(activity).permissions(Manifest.permission.CAMERA).askAlertShowOnce(ask)
			.askAlertContent(R.string.easypermission_camera).neverAskAlertContent(R.string.easypermission_camera)
			.start(new EasyPermission.PermissionCallback() {
				@Override
				public void onPermissionGranted(int requestCode, @NonNull String[] permissions) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// If no activity handles image capture, a toast is shown and no temp file is
					// created.
					if (intent.resolveActivity(getPackageManager()) == null) {
						ToastUtils.show(activity, R.string.image_selector_msg_no_camera);
						return;
					}
					// The capture file goes in the app's cache tmp directory with an IMG_ prefix
					// and a .jpg suffix.
					try {
						File tmpDir = new File(CacheUtils.getCacheTmpDir(activity));
						mTempFile = File.createTempFile("IMG_", ".jpg", tmpDir);
					} catch (IOException e) {
						LogUtils.e(e, e.getMessage());
					}
					if (mTempFile == null || !mTempFile.exists()) {
						ToastUtils.show(activity, R.string.image_selector_error_image_not_exist);
						return;
					}
					// The camera app gets a FileProvider URI as EXTRA_OUTPUT, so it writes the
					// photo straight into mTempFile.
					Uri fileUri = FileProviderUtils.getUriForFile(activity, mTempFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					startActivityForResult(intent, REQUEST_CAMERA);
				}

				@Override
				public void onPermissionDenied(int requestCode, @NonNull String[] permissions) {
					ToastUtils.show(activity, R.string.image_selector_permission_camera);
				}
			});
	}

	public void onMultiImageSelected() {
		Intent intent = new Intent();
		ArrayList<String> resultList = new ArrayList<>();
		for (String path : mAdapter.getSelectList()) {
			// Each selected path becomes a FileProvider URI, is passed to FileUtil.from, and the
			// absolute path of the file it returns goes into the result.
			resultList.add(FileUtil.from(activity, FileProviderUtils.getUriForFile(activity, new File(path))).getAbsolutePath());
		}
		intent.putStringArrayListExtra(EXTRA_RESULT, resultList);
		setResult(RESULT_OK, intent);
		finish(R.anim.easy_hold, R.anim.easy_fade_out);
	}

	/**
	 * Single mode returns the raw path as given, without the FileUtil.from step that multi mode
	 * uses.
	 */
	public void onSingleImageSelected(String path) {
		Intent intent = new Intent();
		ArrayList<String> selectImages = new ArrayList<>();
		selectImages.add(path);
		intent.putStringArrayListExtra(EXTRA_RESULT, selectImages);
		setResult(RESULT_OK, intent);
		finish(R.anim.easy_hold, R.anim.easy_fade_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves mTempFile in the cache and changes nothing on screen.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (mTempFile != null && mTempFile.exists()) {
				// In multi mode the new photo is added to the grid and selected instead of ending
				// the activity.
				if (mAdapter != null && mAdapter.getMaxCount() > 1) {
					Image imageFile = new Image(mTempFile.getName(), mTempFile.getAbsolutePath(), FileProviderUtils.getUriForFile(activity, mTempFile));
					// Index 1 is just after the camera tile at 0, which must exist for this
					// request to have started. Passing 1 to select refreshes that same row.
					mAdapter.addItem(1, imageFile);
					mAdapter.select(imageFile, 1);
				} else {
					onSingleImageSelected(mTempFile.getAbsolutePath());
				}
			}
		}
		if (requestCode == REQUEST_PICK) {
			if (resultCode == RESULT_OK && data != null) {
				onSingleImageSelected(FileUtil.from(activity, data.getData()).getAbsolutePath());
			} else {
				// A cancelled or empty pick finishes at once, because pick mode has no UI of its
				// own to fall back to.
				finish(R.anim.easy_hold, R.anim.easy_fade_out);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open folder panel first and only leaves the screen when the panel is
		// hidden.
		if (mFolderLayout.getVisibility() == View.VISIBLE) {
			mFolderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_out));
			mFolderLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Picks the camera or image layout for each item through its two delegates, based on the
	 * item's camera flag.
	 */
	public class ImageSelectorAdapter extends MultiItemTypeAdapter<Image> {
		boolean showCamera = true;
		int maxCount = 1;
		/**
		 * Paths of the selected images. This is the same list onCreate passed in, so
		 * updateDoneText and onMultiImageSelected see every change.
		 */
		List<String> selectList;

		public ImageSelectorAdapter(EasyActivity activity, boolean showCamera, int maxCount, List<String> selectList) {
			super(activity);
			this.showCamera = showCamera;
			this.maxCount = maxCount;
			this.selectList = selectList;

			addItemViewDelegate(new ItemDelegateCamera());
			addItemViewDelegate(new ItemDelegateImage());
		}

		/**
		 * The camera entry is an Image with empty name and path and the camera flag set. Nothing
		 * is added when the tile is disabled.
		 */
		public void setCamera() {
			if (isShowCamera()) {
				setItem(new Image("", "", null, true));
			}
		}

		public boolean isShowCamera() {
			return showCamera;
		}

		public int getMaxCount() {
			return maxCount;
		}

		public List<String> getSelectList() {
			return selectList;
		}

		/**
		 * Adds only the paths for which getList().contains reports a match for an Image built from
		 * that path, so paths with no grid item are ignored.
		 */
		public void setSelectList(ArrayList<String> selectImages) {
			for (int i = 0; selectImages != null && i < selectImages.size(); i++) {
				if (getList() != null && getList().contains(new Image("", selectImages.get(i), null))) {
					getSelectList().add(selectImages.get(i));
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Toggles by path, so the same photo selected twice is removed instead of duplicated. This
		 * method does not enforce maxCount, so callers check it first.
		 */
		public void select(Image model, int position) {
			if (getSelectList().contains(model.getPath())) {
				getSelectList().remove(model.getPath());
			} else {
				getSelectList().add(model.getPath());
			}
			notifyItemChanged(position);
			updateDoneText();
		}

		public class ItemDelegateCamera implements ItemViewDelegate<Image> {
			public ItemDelegateCamera() {
			}

			@Override
			public int getItemViewLayoutId() {
				return R.layout.image_selector_item_camera;
			}

			@Override
			public boolean isForViewType(Image item, int position) {
				return item.isCamera();
			}

			@Override
			public void convert(ViewHolder holder, Image model, int position) {
				if (model == null) {
					return;
				}
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ClickUtils.isFastClick()) {
							return;
						}
						// In single mode nothing is ever selected, so size 0 never equals 1 and
						// the camera always opens. In multi mode a full selection blocks capture.
						if (maxCount == getSelectList().size()) {
							ToastUtils.show(activity, String.format(activity.getString(R.string.image_selector_msg_amount_limit), maxCount + ""));
						} else {
							showCameraAction(true);
						}
					}
				});
			}
		}

		public class ItemDelegateImage implements ItemViewDelegate<Image> {
			public ItemDelegateImage() {
			}

			@Override
			public int getItemViewLayoutId() {
				return R.layout.image_selector_item_image;
			}

			@Override
			public boolean isForViewType(Image item, int position) {
				return !item.isCamera();
			}

			@Override
			public void convert(ViewHolder holder, Image model, int position) {
				if (model == null) {
					return;
				}
				// Loader rows carry a content URI. When an image has no URI, its path is turned
				// into a FileProvider URI instead.
				GlideUtils.with(activity).load(model.getUri() == null ? FileProviderUtils.getUriForFile(activity, new File(model.getPath())) : model.getUri())
					.transforms(new CenterCrop(), new RoundedCorners(DimenUtils.dp2px(activity, 10)))
					.into((ImageView)holder.getView(R.id.image_selector_item_image_image));
				// Checkboxes appear only in multi mode. The mask and checked icon both follow
				// whether the path is in the selection.
				holder.setVisibility(R.id.image_selector_item_image_checkmark, getMaxCount() > 1 ? View.VISIBLE : View.GONE);
				holder.setVisibility(R.id.image_selector_item_image_mask, getSelectList().contains(model.getPath()) ? View.VISIBLE : View.GONE);
				holder.setImageResource(R.id.image_selector_item_image_checkmark,
					getSelectList().contains(model.getPath()) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_normal);

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ClickUtils.isFastClick()) {
							return;
						}
						// Single mode returns the tapped image at once without touching the
						// selection list.
						if (getMaxCount() <= 1) {
							onSingleImageSelected(model.getPath());
						} else if (maxCount == getSelectList().size() && !getSelectList().contains(model.getPath())) {
							ToastUtils.show(activity, String.format(activity.getString(R.string.image_selector_msg_amount_limit), maxCount + ""));
						} else {
							select(model, position);
						}
					}
				});
			}
		}
	}

	/**
	 * Lists the folders built by the loader, with the "all" entry at index 0. Tapping a row
	 * refills the image grid and closes the panel.
	 */
	class FolderSelectorAdapter extends CommonAdapter<Folder> {
		/**
		 * Index of the folder whose images the grid shows, which starts at 0, the "all" entry.
		 */
		private int chooseItem = 0;

		public FolderSelectorAdapter(EasyActivity activity) {
			super(activity, R.layout.image_selector_folder_item);
		}

		@Override
		public void convert(ViewHolder holder, Folder folder, final int position) {
			if (folder != null) {
				holder.setTextFt(R.id.image_selector_folder_item_name, folder.getName());
				// The count is hidden for row 0, the "all" entry, and the indicator marks only the
				// chosen row.
				holder.setVisibility(R.id.image_selector_folder_item_size, (position == 0 ? View.GONE : View.VISIBLE));
				holder.setVisibility(R.id.image_selector_folder_item_indicator, (position == chooseItem ? View.VISIBLE : View.INVISIBLE));

				if (folder.getImages() != null) {
					holder.setTextFt(R.id.image_selector_folder_item_size, folder.getImages().size() + activity.getString(R.string.image_selector_photo_unit));
				} else {
					holder.setTextFt(R.id.image_selector_folder_item_size, "*" + activity.getString(R.string.image_selector_photo_unit));
				}
				if (folder.getCover() != null) {
					GlideUtils.with(activity).load(folder.getCover().getUri() == null ? FileProviderUtils.getUriForFile(activity, new File(folder.getCover().getPath())) : folder.getCover().getUri())
						.transforms(new CenterCrop(), new RoundedCorners(DimenUtils.dp2px(activity, 10)))
						.into((ImageView)holder.getView(R.id.image_selector_folder_item_cover));
				}

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ClickUtils.isFastClick()) {
							return;
						}
						// Both the old and new rows are refreshed so the indicator moves from one
						// to the other.
						int oldItem = chooseItem;
						chooseItem = position;
						notifyItemChanged(oldItem);
						notifyItemChanged(position);

						// Row 0 rebuilds the grid from every folder's image list, including index
						// 0's own list, in folder order. Other rows show just that folder's
						// images.
						if (position == 0) {
							mAdapter.clear();
							mAdapter.setCamera();
							ArrayList<Image> images = new ArrayList<>();
							for (int i = 0; i < getList().size(); i++) {
								images.addAll(getItem(i).getImages());
							}
							mAdapter.addItems(images);
						} else {
							mAdapter.clear();
							mAdapter.setCamera();
							mAdapter.addItems(folder.getImages());
						}
						// The title gets the folder name plus the smaller arrow, matching the
						// format set in onCreate.
						mTitleBar.setTitle(new Spanny(folder.getName()).append(" ▼", new RelativeSizeSpan(0.7f)));

						mFolderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_out));
						mFolderLayout.setVisibility(View.GONE);
					}
				});
			}
		}
	}
}
