package cn.drabevex.easyandroid.imageselector;

import static cn.drabevex.watermark.VideoTestHelper.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.easypermission.EasyPermissionActivity;
import cn.drabevex.easyandroid.util.file.FileProviderUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    private EasyActivity host;

    /** MediaStore's images as an SQLite table, so the selector's own query, order and all, runs. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; setUp swaps in a fresh
         * database before each test.
         */
        static SQLiteDatabase db;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Passes projection, selection, arguments and sort order straight to SQLite, so the
            // selector's WHERE and ORDER BY are evaluated as written; grouping is not supported.
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** FileProvider keeps its roots in a static map: each test's own folders, not another one's. */
    private static void clearFileProviderRoots() throws Exception {
        // Depends on FileProvider's private field name; if it changes, getDeclaredField throws
        // NoSuchFieldException and every test fails in setUp.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        clearFileProviderRoots();
        // A null path gives an in-memory database, gone when closed in tearDown; the columns carry
        // the MediaStore names the selector reads.
        Media.db = SQLiteDatabase.create(null);
        Media.db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, date_added INTEGER, mime_type TEXT, _size INTEGER)");
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // date_added sets the expected newest-first grid b.png (300), c.jpg (200), a.jpg (100).
        // The newer d.gif (400) and gone.jpg (500) are expected in no test's grid: one is a GIF,
        // the other loses its file below.
        image("DCIM/Camera/a.jpg", 100, "image/jpeg");
        image("Pictures/Shots/b.png", 300, "image/png");
        image("DCIM/Camera/c.jpg", 200, "image/jpeg");
        image("Pictures/Shots/d.gif", 400, "image/gif");
        image("DCIM/Camera/gone.jpg", 500, "image/jpeg");
        // The row stays in the table while its file is removed, leaving a media entry that points
        // at nothing.
        new File(root, "DCIM/Camera/gone.jpg").delete();
        // setup() takes the host through create, start and resume, so it can launch activities for
        // result.
        host = Robolectric.buildActivity(EasyActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        clearFileProviderRoots();
        Media.db.close();
    }

    /**
     * Each file holds its own relative path as text, so read() can tell which source a returned
     * path or copy came from; _size is the written length.
     */
    private void image(String path, long added, String mime) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), path.getBytes(StandardCharsets.UTF_8));
        Media.db.execSQL("INSERT INTO images(_display_name, _data, date_added, mime_type, _size) VALUES(?,?,?,?,?)",
                new Object[]{file.getName(), file.getPath(), added, mime, file.length()});
    }

    private String path(String name) {
        return new File(root, name).getPath();
    }

    /** The selector as ImageSelector starts it on the host. */
    private ImageSelectorActivity start(ImageSelector selector) {
        // Under Robolectric the host only records the intent; the selector is then built from that
        // same intent so its extras arrive as in the app.
        selector.start(host);
        // Consumes the recorded intent, so the next call to getNextStartedActivityForResult sees
        // only later launches.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ImageSelector.REQUEST_CODE, started.requestCode);
        return Robolectric.buildActivity(ImageSelectorActivity.class, started.intent).setup().get();
    }

    /** EasyPermissionActivity, started for the selector's permission request. */
    private static EasyPermissionActivity permission(Activity activity) {
        // Each call consumes one started intent, so every permission request the selector makes
        // needs its own call here.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyPermissionActivity.class.getName(), ask.getComponent().getClassName());
        return Robolectric.buildActivity(EasyPermissionActivity.class, ask).setup().get();
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A first 100 ms lets posted loading work run. It then waits until the adapter has items
        // and each one has a child view, so tests can index children by position.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private List<String> grid(Activity activity) {
        List<String> paths = new ArrayList<>();
        for (Image image : ((ImageSelectorActivity.ImageSelectorAdapter) list(activity, R.id.image_selector_recyclerview).getAdapter()).getList()) {
            // The camera tile carries no path and is listed as "camera".
            paths.add(image.isCamera() ? "camera" : image.getPath());
        }
        return paths;
    }

    private static void tap(View view) {
        // Advances the main looper 600 ms before each click, so consecutive taps are at least that
        // far apart in looper time.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    private static List<String> result(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only valid after checking the activity is finishing with RESULT_OK; the path list is
        // decoded from the result intent.
        return ImageSelector.getSelectFilePathList(shadowOf(activity).getResultIntent());
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void pickModeHandsOffToTheSystemPickerAndReturnsThePathOrClosesOnCancel() throws Exception {
        ImageSelectorActivity activity = start(ImageSelector.create().pick(true));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // The picker returns a FileProvider content Uri for b.png, not a file path.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(FileProviderUtils.getUriForFile(app, new File(path("Pictures/Shots/b.png")))));
        List<String> picked = result(activity);
        // Checked by content rather than by name, so the returned path may be the picked file
        // itself or a copy of it.
        assertEquals("Pictures/Shots/b.png", read(picked.get(0)));

        activity = start(ImageSelector.create().pick(true));
        // A cancelled picker with null data must finish the selector with RESULT_CANCELED and no
        // paths.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void afterStoragePermissionGridShowsJpegAndPngNewestFirstInFoldersAFolderFiltersAndATapReturnsIt() {
        // a row with no name is in neither the grid nor its folder
        Media.db.execSQL("INSERT INTO images(_display_name, _data, date_added, mime_type, _size) VALUES(?,?,?,?,?)",
                new Object[]{"", path("DCIM/Camera/a.jpg"), 50, "image/jpeg", 1});
        // Without the image permission, the selector first shows an explanation dialog; its
        // positive button leads on to EasyPermissionActivity.
        ImageSelectorActivity activity = start(ImageSelector.create());
        EasyAlertDialogFragment ask = (EasyAlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EasyAlertDialogFragment.TAG);
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        EasyPermissionActivity permission = permission(activity);
        // Feeding back a denial leaves the loading button showing the permission text as a retry
        // control.
        permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        TextView retry = activity.findViewById(R.id.loading_button);
        assertEquals(app.getString(R.string.easypermission_read_external_storage), retry.getText().toString());
        // Granted before the retry tap, so the second request (consumed by permission() below)
        // succeeds and loading runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        tap(retry);
        permission(activity);
        // Only JPEG and PNG files that exist appear, newest first; the nameless row dated 50 adds
        // no second a.jpg.
        assertEquals(Arrays.asList(path("Pictures/Shots/b.png"), path("DCIM/Camera/c.jpg"), path("DCIM/Camera/a.jpg")), grid(activity));
        RecyclerView folders = activity.findViewById(R.id.image_selector_folder_recyclerview);
        List<String> names = new ArrayList<>();
        for (Folder folder : ((ImageSelectorActivity.FolderSelectorAdapter) folders.getAdapter()).getList()) {
            names.add(folder.getName());
        }
        // The "all" entry comes first, then one entry per parent directory, named after that
        // directory.
        assertEquals(Arrays.asList(app.getString(R.string.image_selector_folder_all), "Shots", "Camera"), names);

        // Tapping the title opens the folder panel; child 2 is Camera, because child 0 is the
        // "all" entry and child 1 is Shots.
        tap(((TitleBar) activity.findViewById(R.id.titlebar)).getTitleView());
        tap(list(activity, R.id.image_selector_folder_recyclerview).getChildAt(2));
        assertEquals(View.GONE, activity.findViewById(R.id.image_selector_folder_layout).getVisibility());
        assertEquals(Arrays.asList(path("DCIM/Camera/c.jpg"), path("DCIM/Camera/a.jpg")), grid(activity));

        // In the Camera-only grid child 1 is a.jpg; in the default mode one tap finishes with that
        // single path.
        tap(list(activity, R.id.image_selector_recyclerview).getChildAt(1));
        assertEquals(Arrays.asList(path("DCIM/Camera/a.jpg")), result(activity));
    }

    @Test
    public void multiModeTogglesUpToTheLimitAndDoneReturnsThem() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // maxCount(2) turns on multi-select; with the permission already granted no dialog
        // appears, but a request still goes through EasyPermissionActivity.
        ImageSelectorActivity activity = start(ImageSelector.create().maxCount(2));
        permission(activity);
        RecyclerView grid = list(activity, R.id.image_selector_recyclerview);
        TextView done = (TextView) ((ViewGroup) activity.findViewById(R.id.easy_titlebar_right)).getChildAt(0);
        // The done button stays disabled until something is selected.
        assertFalse(done.isEnabled());
        // Taps select b.png, select then deselect c.jpg, and select a.jpg, leaving two of two
        // selected.
        tap(grid.getChildAt(0));
        tap(grid.getChildAt(1));
        tap(grid.getChildAt(1));
        tap(grid.getChildAt(2));
        assertEquals("完成(2/2)", done.getText().toString());
        // A third pick at the limit is refused with a toast that names the limit, 2.
        tap(grid.getChildAt(1));
        assertEquals(app.getString(R.string.image_selector_msg_amount_limit, "2"), ShadowToast.getTextOfLatestToast());
        tap(done);
        List<String> picked = result(activity);
        assertEquals(2, picked.size());
        // b.png then a.jpg, which matches both the tap order and the grid order.
        assertEquals("Pictures/Shots/b.png", read(picked.get(0)));
        assertEquals("DCIM/Camera/a.jpg", read(picked.get(1)));
    }

    @Test
    public void cameraTileTakesAPhotoIntoATempFileOrSaysWhatIsMissing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        // showCamera(true) puts the camera tile at grid position 0.
        ImageSelectorActivity activity = start(ImageSelector.create().showCamera(true));
        permission(activity);
        assertEquals("camera", grid(activity).get(0));
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Main");
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent can resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        File tmp = new File(app.getExternalCacheDir(), "tmp");
        // While a plain file named tmp sits in the external cache directory, tapping the camera
        // tile must end in the image-not-exist toast.
        Files.write(tmp.toPath(), new byte[0]);
        tap(list(activity, R.id.image_selector_recyclerview).getChildAt(0));
        permission(activity);
        assertEquals(app.getString(R.string.image_selector_error_image_not_exist), ShadowToast.getTextOfLatestToast());

        // With that file gone, the same tap must start the camera for result.
        tmp.delete();
        tap(list(activity, R.id.image_selector_recyclerview).getChildAt(0));
        permission(activity);
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.REQUEST_CAMERA, shot.requestCode);
        // Writes through the EXTRA_OUTPUT Uri as a camera app would, before the OK result is
        // delivered.
        try (OutputStream out = app.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write("photo".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        List<String> photo = result(activity);
        // The returned file is named with the IMG_ prefix and holds exactly the bytes written
        // through the Uri.
        assertTrue(new File(photo.get(0)).getName().startsWith("IMG_"));
        assertEquals("photo", read(photo.get(0)));
    }
}
