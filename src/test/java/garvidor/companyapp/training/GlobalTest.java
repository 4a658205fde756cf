/*
 * Robolectric tests for the static helpers and routing of the Global application class, each run
 * against the application Robolectric builds plus a bare Activity made fresh in setUp. They cover
 * startup wiring, network and storage checks, size formatting, screen metrics, the encrypted-file
 * helpers and the stored names they use, device ids, the hand-off to the external PDF reader, push
 * routing and the right-to-left grid. storeKeyNumber writes the key-number row that Global's
 * decrypting helpers look up by file name, so a test must call it before the call under test.
 */
package garvidor.companyapp.training;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cat.ereza.customactivityoncrash.config.CaocConfig;
import garvidor.companyapp.training.Base_Partion.Act_ShowPic_adpter;
import garvidor.companyapp.training.Base_Partion.Act_VideoPlayer;
import garvidor.companyapp.training.Base_Partion.Act_WebView_Click;
import garvidor.companyapp.training.Base_Partion.Category_SIngle.Act_Category_Single;
import garvidor.companyapp.training.Base_Partion.CourseNew.Activity.Act_Course_Single_New;
import garvidor.companyapp.training.Base_Partion.Main.Dialog.Dialog_DownloadPdfReader;
import garvidor.companyapp.training.Base_Partion.SingleProduct.Activity.Act_ShopProductSingle;
import garvidor.companyapp.training.Base_Partion.Training.Activity.Train_Single.Act_Training_Single;
import garvidor.companyapp.training.Base_Partion.Training.Activity.Train_Single_Percent.Act_Training_Single_Percent;
import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.Data.DbAdapter;
import io.github.inflationx.viewpump.ViewPump;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {
    private Global app;
    private Activity activity;

    @Before
    public void setUp() {
        // The cast holds because Robolectric creates the application class named in the manifest,
        // which these tests expect to be Global.
        app = (Global) RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so tests can start other
        // activities from it and lay out views in it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A row of the download screen: which key a stored file was encrypted with. */
    static void storeKeyNumber(Context context, String file, int keyNumber) {
        // A DbAdapter is opened and closed first so the database exists before the raw insert
        // below writes into its file table.
        DbAdapter db = new DbAdapter(context).open();
        db.close();
        ContentValues row = new ContentValues();
        row.put("name", file);
        row.put("key_number", keyNumber);
        // The row is inserted straight into the database by name, bypassing DbAdapter, so only the
        // two columns the lookup needs are set.
        context.openOrCreateDatabase(DbAdapter.DATABASE_NAME, 0, null).insert(DbAdapter.TABLE_FILE, null, row);
    }

    @Test
    public void appStartSetsUpContextInjectionCrashScreenAndFonts() {
        // The context must be the very instance Robolectric created, which shows startup stored
        // it.
        assertEquals(app, Global.getAppContext());
        assertNotNull(app.getGitHubComponent());
        // The crash screen's config is global, so an error drawable equal to the launcher icon
        // shows that startup configured it.
        assertEquals(R.mipmap.ic_launcher, (int) CaocConfig.Builder.create().get().getErrorDrawable());
        assertNotNull(ViewPump.get());
    }

    @Test
    public void networkConnectionFollowsTheConnectivityService() {
        // Robolectric starts with an active network, so the check is true until the shadow's
        // active network is cleared.
        assertTrue(Global.NetworkConnection());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Global.NetworkConnection());
    }

    @Test
    public void checkEnvoirmentHideMakesTheHiddenTreeOrToastsWhenUnmounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, the call creates the hidden folder tree and returns true; the loop
        // below checks each folder.
        assertTrue(Global.checkEnvoirmentHide());
        File root = new File(Environment.getExternalStorageDirectory(), ".AndroidData/.psapp");
        for (String dir : new String[]{".vfs/.vfs_vas39", ".pfs/.pfs_vas0", ".cfs/.cfs_vas39", ".img", ".cfs/.cfs_vas38"}) {
            assertTrue(dir, new File(root, dir).isDirectory());
        }
        // Only the listed folder numbers are made, so the next one up must not exist.
        assertFalse(new File(root, ".vfs/.vfs_vas40").exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".psapp/.files").isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, the call returns false and shows a toast instead of creating
        // anything.
        assertFalse(Global.checkEnvoirmentHide());
        assertEquals("فضای خالی برای ایجاد فایل ذخیره سازی وجود ندارد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheEmptiesTheVideoCacheFolder() throws Exception {
        File cache = new File(Global.GET_DIRECTORY_CLEAR_CACHE);
        // A file is put in the folder first, so the test proves that clearCache removes contents
        // rather than finding the folder already empty.
        cache.mkdirs();
        Files.write(new File(cache, "a.mp4").toPath(), new byte[10]);
        Global.clearCache();
        assertEquals(0, cache.list().length);
        // The cache path sits under the app's external data folder, named by its package.
        assertTrue(Global.GET_DIRECTORY_CLEAR_CACHE.contains("/Android/data/" + app.getPackageName() + "/cache/video-cache"));
    }

    @Test
    public void sizesChangeUnitAtTheirBoundaries() {
        // With si true the unit is 1000, so 999 stays in bytes and 1000 becomes 1.0 kB. With si
        // false the unit is 1024, so 1000 stays in bytes.
        assertEquals("999 B", Global.humanReadableByteCount(999, true));
        assertEquals("1.0 kB", Global.humanReadableByteCount(1000, true));
        assertEquals("1000 B", Global.humanReadableByteCount(1000, false));
        // 1572864 is 1.5 × 1048576, so with binary units it prints as 1.5 of the second unit up.
        assertEquals("1.5 MB", Global.humanReadableByteCount(1572864, false));
        assertEquals("1.0 Mi", Global.humanReadableByteCountMg(1048576, false));
        // getFileSize changes unit at each step of 1024. 1023 stays in bytes, 1024 is 1 of the
        // next unit, 1572864 is 1.5 of the third, and 2L << 30 (2147483648) is 2 of the fourth.
        // Whole values print with no decimal.
        assertEquals("1023بایت", Global.getFileSize(1023));
        assertEquals("1کیلوبایت", Global.getFileSize(1024));
        assertEquals("1.5مگابایت", Global.getFileSize(1572864));
        assertEquals("2گیگابایت", Global.getFileSize(2L << 30));
    }

    @Test
    public void screenSizesComeFromTheDisplayAndTheme() {
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, Global.getSizeScreen(activity));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, Global.getSizeScreenHeight(activity));
        // Only a positive value is checked, because the height comes from a theme attribute.
        assertTrue(Global.getActionBarHeight(activity) > 0);
        float density = activity.getResources().getDisplayMetrics().density;
        // The expected value truncates 10 dp times density to an int; at density 1.0 that is 10.
        assertEquals((int) (10 * density), Global.converDpToPixel(10, activity));
    }

    @Test
    public void createByteArrayOfFileDecryptsWithTheStoredKeyNumber() throws Exception {
        byte[] plain = "صدای درس اول".getBytes("UTF-8");
        File voice = new File(app.getFilesDir(), "voice.vb");
        // The file is encrypted with key number 1 in CBC. The lookup below finds that number
        // through the row for voice.mp3, not through the file's own path.
        Files.write(voice.toPath(), Launch.encrypt(plain, 1, "AES/CBC/PKCS5Padding"));
        storeKeyNumber(app, "voice.mp3", 1);
        // Decryption must use the key number found by the second argument, the file's listed name.
        assertArrayEquals(plain, Global.createByteArrayOfFile(voice.getPath(), "voice.mp3", "AES/CBC/PKCS5Padding"));
        // Another file name has no row, so key 0 is tried and decryption fails
        assertEquals(0, Global.createByteArrayOfFile(voice.getPath(), "other.mp3", "AES/CBC/PKCS5Padding").length);
        // A path that does not exist also gives an empty array rather than an exception.
        assertEquals(0, Global.createByteArrayOfFile(new File(app.getFilesDir(), "missing").getPath(), "voice.mp3", "AES/CBC/PKCS5Padding").length);
    }

    @Test
    public void keysFromTheNativeLibraryAre16BytesAndDiffer() {
        // Each key string must be 16 bytes, the size of an AES-128 key, because encrypt and the
        // PDF hand-off use its bytes as a key.
        assertEquals(16, Global.getkf(0).getBytes().length);
        assertEquals(16, Global.getkf(1).getBytes().length);
        assertEquals(16, Global.getkt(0).getBytes().length);
        assertNotEquals(Global.getkf(0), Global.getkf(1));
        assertNotEquals(Global.getkf(0), Global.getkt(0));
        // Key number 5 yields the same key as number 0.
        assertEquals(Global.getkf(0), Global.getkf(5));
    }

    @Test
    public void deviceIdsComeFromSettings() {
        // Robolectric's Settings.Secure store is written directly, so all three id getters can be
        // checked against one known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", Global.getDeviceId_2());
        assertEquals("a1b2", Global.getDeviceId(app));
        assertEquals("a1b2", Global.getDeviceId2(app));
        // The MAC helper is only checked for being non-null.
        assertNotNull(Global.getMacAddr());
    }

    @Test
    public void pdfReaderGetsTheEncryptedFileOnlyFromVersion2() {
        // The row gives book.pdf key number 1, which must come back as the key extra.
        storeKeyNumber(app, "book.pdf", 1);
        PackageInfo reader = new PackageInfo();
        reader.packageName = Global.PACKAGE_PDFREADER;
        reader.versionCode = 2;
        // Installing a PackageInfo in the shadow package manager is what makes the reader's
        // package and version visible to Global.
        shadowOf(app.getPackageManager()).installPackage(reader);
        Global.openWithExternalPdfReaderGarvidor("book.pdf", activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Global.PACKAGE_PDFREADER, intent.getPackage());
        // The reader gets the path of the stored encrypted file, whose name is book.pdf reversed
        // with a .vb extension, not the plain name.
        assertEquals(Global.GET_DIRECTORY_FILE_PDF + "/koob.vb", intent.getStringExtra("data"));
        assertEquals("encrypte", intent.getStringExtra(Global.PACKAGE_PDFREADER_TYPEFile));
        assertEquals(Global.getkf(1), intent.getStringExtra("key"));

        // Reinstalling with version 1 replaces the earlier entry, so the same call now sends the
        // user to download the reader instead.
        reader.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(reader);
        Global.openWithExternalPdfReaderGarvidor("book.pdf", activity);
        assertEquals(Dialog_DownloadPdfReader.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ابتدا پی دی اف خوان نسخه آخر را دانلود نمایید", ShadowToast.getTextOfLatestToast());

        // With no reader installed at all, the same download screen opens but with a different
        // toast.
        shadowOf(app.getPackageManager()).deletePackage(Global.PACKAGE_PDFREADER);
        Global.openWithExternalPdfReaderGarvidor("book.pdf", activity);
        assertEquals(Dialog_DownloadPdfReader.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ابتدا پی دی اف خوان را دانلود نمایید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedFileNamesAreReversed() {
        // Only the last path segment is used: its base name is reversed and the extension is
        // replaced by .vb. A null URL gives an empty name.
        assertEquals("koob.vb", Global.namefileEncrtput("http://host/files/book.pdf"));
        assertEquals("", Global.namefileEncrtput(null));
        // The video variant reverses the base name but keeps .mp4.
        assertEquals("1nossel.mp4", Global.namefileEncrtput_video("http://host/lesson1.mp4"));
    }

    /**
     * Runs one routing call and returns the activity it started, or null if it started none.
     */
    private Intent route(int type, int action, String title, String value, String image) {
        app.IntentMain(activity, type, action, title, value, image);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void pushRoutesStartTheirScreensWithTheirExtras() {
        // file_url is the prefix for the video path, and percent_active picks which training
        // screen opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("file_url", "http://files/").putBoolean("percent_active", true).commit();
        // Type 1 opens the player with file_url followed by the image argument, whatever the
        // action and title.
        Intent video = route(1, 0, "", "", "v.mp4");
        assertScreen(Act_VideoPlayer.class, video);
        assertEquals("http://files/v.mp4", video.getStringExtra("file_name"));
        assertEquals(1, video.getIntExtra("type", 0));

        // With type 0 and action 0, the title value chooses the screen.
        assertScreen(Act_Category_Single.class, route(0, 0, "category", "c1", ""));
        Intent training = route(0, 0, "training", "t1", "");
        assertScreen(Act_Training_Single_Percent.class, training);
        assertEquals("t1", training.getStringExtra("product_uuid"));
        assertScreen(Act_Course_Single_New.class, route(0, 0, "course", "k1", ""));
        assertEquals("http://www.example.com", route(0, 1, "", "example.com", "").getDataString());
        assertEquals("https://a.b", route(0, 1, "", "https://a.b", "").getDataString());

        // Actions 2 and 3 build a profile link from the value and pin the intent to that app's
        // package.
        Intent instagram = route(0, 2, "", "page", "");
        assertEquals("http://instagram.com/_u/page", instagram.getDataString());
        assertEquals(Global.INSTAGRAM_PACKAGE, instagram.getPackage());
        Intent telegram = route(0, 3, "", "chan", "");
        assertEquals("http://telegram.me/chan", telegram.getDataString());
        assertEquals(Global.TELEGRAM_PACKAGE, telegram.getPackage());

        // Action 4 opens the picture viewer with a one-item list holding the image URL.
        Intent image = route(0, 4, "", "", "http://img/1.jpg");
        assertScreen(Act_ShowPic_adpter.class, image);
        assertEquals("http://img/1.jpg", image.getStringArrayListExtra("img_url").get(0));
        assertEquals(1, image.getIntExtra("img_count", 0));
        Intent product = route(0, 5, "", "p1", "");
        assertScreen(Act_ShopProductSingle.class, product);
        assertEquals("p1", product.getStringExtra("product_uuid"));
        Intent web = route(0, 6, "", "w1", "");
        assertScreen(Act_WebView_Click.class, web);
        assertEquals("w1", web.getStringExtra("action_uuid"));

        // With percent_active false, the same training route opens the other training screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("percent_active", false).commit();
        assertScreen(Act_Training_Single.class, route(0, 0, "training", "t1", ""));
    }

    @Test
    public void rtlGridLaysItemsOutRightToLeft() {
        RecyclerView list = new RecyclerView(activity);
        // The grid has two columns, and in a right-to-left layout the first item should sit in the
        // right column.
        list.setLayoutManager(new Global.RtlGridLayoutManager(activity, 2));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // Adding the list to the activity gives it a window, and the explicit measure and layout
        // below then place the children without waiting for a frame.
        activity.setContentView(list, new FrameLayout.LayoutParams(200, 200));
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 200);
        // Position 0 must lie to the right of position 1, the reverse of a normal
        // GridLayoutManager.
        assertTrue(list.getChildAt(0).getLeft() > list.getChildAt(1).getLeft());
    }
}
