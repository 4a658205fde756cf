/*
 * Application class that sets up process-wide state in onCreate and offers static helpers that the
 * rest of the app calls through Global. onCreate stores the application context in the static
 * context field, which NetworkConnection, getAppContext, isPackageInstalled and the storage and
 * device-id helpers read, so those helpers work only after it has run. Stored PDF and voice files
 * live under hidden folders on external storage that checkEnvoirmentHide creates, named by
 * namefileEncrtput. A per-file key number from DbAdapter selects which natively supplied key getkf
 * assembles, both for decryption in createByteArrayOfFile and for passing the key to the external
 * PDF reader. IntentMain turns a type/action/title/value set into a launch of an in-app screen,
 * the browser or a social app.
 */
package garvidor.companyapp.training.Component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.ButterKnife;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.google.android.gms.security.ProviderInstaller;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.DriverManager;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import garvidor.companyapp.training.Base_Partion.Act_ShowPic_adpter;
import garvidor.companyapp.training.Base_Partion.Act_VideoPlayer;
import garvidor.companyapp.training.Base_Partion.Act_WebView_Click;
import garvidor.companyapp.training.Base_Partion.Category_SIngle.Act_Category_Single;
import garvidor.companyapp.training.Base_Partion.CourseNew.Activity.Act_Course_Single_New;
import garvidor.companyapp.training.Base_Partion.Main.Dialog.Dialog_DownloadPdfReader;
import garvidor.companyapp.training.Base_Partion.SingleProduct.Activity.Act_ShopProductSingle;
import garvidor.companyapp.training.Base_Partion.Training.Activity.Train_Single.Act_Training_Single;
import garvidor.companyapp.training.Base_Partion.Training.Activity.Train_Single_Percent.Act_Training_Single_Percent;
import garvidor.companyapp.training.Data.DbAdapter;
import garvidor.companyapp.training.Network.AppModule;
import garvidor.companyapp.training.Network.ApplicationComponent;
import garvidor.companyapp.training.Network.DaggerApplicationComponent;
import garvidor.companyapp.training.Network.NetComponent;
import garvidor.companyapp.training.R;

/**
 * Most members are static so screens can reach them without holding the instance, but IntentMain
 * and getGitHubComponent are instance methods and need the Application object itself.
 */
public class Global extends MultiDexApplication {

    public static boolean add_user;


    public static boolean isplaying = false;
    /**
     * Mutable static, so code elsewhere can point the API root somewhere else at runtime;
     * BASE_GARVIDOR below holds the site root.
     */
    public static String BASE_URL = "https://academy.company.example/api/";
    public static final int DIVICE_OS = 0;

    //...........App Install
    public static String refreshedToken;
    public static String BASE_GARVIDOR_PDF = "http://panel.company.example/uploads/application/pdfReader_V2.apk";
    /**
     * Used twice in openWithExternalPdfReaderGarvidor: as the package name to look up and as the
     * intent action sent to that package.
     */
    public static final String PACKAGE_PDFREADER = "com.mpt.pdfreader";
    /**
     * Extra key; the reader receives the value "encrypte" under it together with the file path and
     * the key.
     */
    public static final String PACKAGE_PDFREADER_TYPEFile = "typeFile";
    /**
     * Minimum versionCode the installed reader must report; a lower version sends the user to
     * Dialog_DownloadPdfReader instead of opening the file.
     */
    public static int BASE_GARVIDOR_PDF_VERSION = 2;

    //............. Social .............
    public static final String BASE_URL_TELEGRAM_CHANNEL = "https://t.me/";
    public static final String BASE_URL_FACEBOOK = "https://facebook.com/";
    public static final String BASE_URL_TELEGRAM = "http://telegram.me/";
    public static final String BASE_URL_INSTAGRAM = "http://instagram.com/";
    public static final String BASE_URL_TWITTER = "https://twitter.com/";
    /**
     * Package names used by IntentMain to aim a view intent at the app, with a plain browser
     * intent as the fallback on ActivityNotFoundException.
     */
    public static final String TELEGRAM_PACKAGE = "org.telegram.messenger";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    //............. END > Social .............

    public static String BASE_GARVIDOR = "https://academy.company.example/";
    public static final String RULES_URL = "http://privacy.company.example/app";

    public static final String AGENT_UUID = "";

    //.................. DIRECTORY
    public static final String GET_DIRECTORY_FILE_VOICE = Environment.getExternalStorageDirectory() + File.separator + ".AndroidData/.psapp/.vfs/.vfs_vas23";
    public static final String GET_DIRECTORY_FILE_VOICE_DELETE = Environment.getExternalStorageDirectory() + File.separator + ".AndroidData/.psapp/.vfs";
    public static final String GET_DIRECTORY_FILE_PDF = Environment.getExternalStorageDirectory() + File.separator + ".AndroidData/.psapp/.pfs/.pfs_vas34";
    public static final String GET_DIRECTORY_FILE_PDF_DELETE = Environment.getExternalStorageDirectory() + File.separator + ".AndroidData/.psapp/.pfs";
    public static final String GET_DIRECTORY_FILE_DELETE = Environment.getExternalStorageDirectory() + File.separator + ".AndroidData/.psapp";

    public static final String GET_DIRECTORY_FILE_IMAGE = Environment.getExternalStorageDirectory() + File.separator + ".AndroidData/.psapp/.img";
    /**
     * Same path as GET_DIRECTORY_FILE_IMAGE.
     */
    public static final String GET_DIRECTORY_FILE_IMAGE_TEMP = Environment.getExternalStorageDirectory() + File.separator + ".AndroidData/.psapp/.img";

    /**
     * Unlike the others, this sits outside .AndroidData; checkEnvoirmentHide creates it as
     * .psapp/.files.
     */
    public static final String GET_DIRECTORY_FILE_VIDEO = Environment.getExternalStorageDirectory() + File.separator + ".psapp/.files";
    /**
     * Same path as GET_DIRECTORY_FILE_DELETE, the root of the .AndroidData tree.
     */
    public static final String GET_DIRECTORY_FILE_VIDEO_TEMP = Environment.getExternalStorageDirectory() + File.separator + ".AndroidData/.psapp";

    public static final String GET_DIRECTORY_FILE_CHANNEL = Environment.getExternalStorageDirectory() + File.separator + ".AndroidData/.psapp/.cfs/.cfs_vas38";
    /**
     * The app's external cache video-cache folder, with the package name written out; clearCache
     * empties it.
     */
    public static final String GET_DIRECTORY_CLEAR_CACHE = Environment.getExternalStorageDirectory() + "/Android/data/" +
            "garvidor.companyapp.training" + "/cache/video-cache/";
    public static AppModule appModule;

    public static final String PAUSE_PROGRESS = "pause_string";
    public static final String PLAY_PROGRESS = "player_string";
    public static final String STATE_PROGRESS = "state_string";
    public static final String FINISH_DOWNLOAD = "finish_download";
    public static final String DELETE_PROGRESS = "delete_string";
    /**
     * Written by getActionBarHeight and returned again when the theme has no actionBarSize, so it
     * keeps its last value (0 before the first success).
     */
    public static int actionBarHeight;
    /**
     * Instance field set in onCreate; IntentMain reads the file URL prefix and the percent-mode
     * flag from it.
     */
    private ClsSharedPreference sharedPreference;
    /**
     * Set to the application context in onCreate; null before that, so every static helper that
     * reads it requires onCreate to have run.
     */
    public static Context context;
    /**
     * Dagger component built in onCreate and returned by getGitHubComponent.
     */
    public static ApplicationComponent applicationComponent;
    public static MediaSession mMediaSession;

    static {
        // Loads the native library when the class is initialised, before any getk* native method
        // can be called; if it is missing, System.loadLibrary throws UnsatisfiedLinkError and
        // class initialisation fails.
        System.loadLibrary("datak");
    }


    private NetComponent mNetComponent;

    /**
     * چک کردن اتصال به اینترنت
     */
    public static boolean NetworkConnection() {

        // Reads the static context, so it throws NullPointerException if called before onCreate.
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // False when there is no active network at all, and also when one exists but is not yet
        // connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * ایجاد یک فایل درون گوشی حافظه داخلی
     */
    public static boolean checkEnvoirmentHide() {

        // Stays false unless the whole creation block runs without an exception.
        boolean issuccess = false;

        boolean ext = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!ext) {
            // Unmounted storage shows a toast and returns false without touching the file system.
            Toast.makeText(context, "فضای خالی برای ایجاد فایل ذخیره سازی وجود ندارد", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // .psapp and .psapp/.files at the storage root hold video (see
                // GET_DIRECTORY_FILE_VIDEO); everything else sits under .AndroidData/.psapp.
                String dotAndriodFolders = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + ".psapp";
                String dotFiles = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + ".psapp/.files";
                String dotAndriodFolders_admob = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + ".AndroidData";

                String dotAndriodFolders_admob_pic = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + ".AndroidData/.psapp";

                String dotAndriodFolders_admob_pic_pdf = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + ".AndroidData/.psapp/.pfs";
                String dotAndriodFolders_admob_pic_img = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + ".AndroidData/.psapp/.img";
                String dotAndriodFolders_admob_pic_vfs = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + ".AndroidData/.psapp/.vfs";
                String dotAndriodFolders_admob_pic_cfs = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + ".AndroidData/.psapp/.cfs";


                // These index-40 paths are only checked, never created here; each loop below
                // creates indexes 0 to 39 when its index-40 folder is absent.
                String dotAndriodFolders_pfs_vas_deleted = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + ".AndroidData/.psapp/.pfs/.pfs_vas40";
                String dotAndriodFolders_vfs_vas_deleted = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + ".AndroidData/.psapp/.vfs/.vfs_vas40";
                String dotAndriodFolders_cfs_vas_deleted = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + ".AndroidData/.psapp/.cfs/.cfs_vas40";


                File directoryAndriod = new File(dotAndriodFolders_admob);
                File directoryAndriod_admob_pic = new File(dotAndriodFolders_admob_pic);
                File directoryAPP_PSAPP = new File(dotAndriodFolders);
                File directoryAPP_vfs = new File(dotAndriodFolders_admob_pic_vfs);
                File directoryAPP_IMG = new File(dotAndriodFolders_admob_pic_img);
                File directoryAPP_pfs = new File(dotAndriodFolders_admob_pic_pdf);
                File directoryAPP_cfs = new File(dotAndriodFolders_admob_pic_cfs);
                File directoryAPP_FILES = new File(dotFiles);
                File directoryAndriod_SERVICE_vfs_DEL = new File(dotAndriodFolders_vfs_vas_deleted);
                File directoryAndriod_SERVICE_pfs_DEL = new File(dotAndriodFolders_pfs_vas_deleted);
                File directoryAndriod_SERVICE_cfs_DEL = new File(dotAndriodFolders_cfs_vas_deleted);

                // Parents are created before children, although mkdirs would also create missing
                // parents; no mkdirs result is checked.
                if (!(directoryAndriod).exists()) {
                    directoryAndriod.mkdirs();
                }
                if (!(directoryAndriod_admob_pic).exists()) {
                    directoryAndriod_admob_pic.mkdirs();
                }

                if (!(directoryAPP_PSAPP).exists()) {
                    directoryAPP_PSAPP.mkdirs();
                }
                if (!(directoryAPP_FILES).exists()) {
                    directoryAPP_FILES.mkdirs();
                }
                if (!(directoryAPP_IMG).exists()) {
                    directoryAPP_IMG.mkdirs();
                }
                if (!(directoryAPP_vfs).exists()) {
                    directoryAPP_vfs.mkdirs();
                }
                if (!(directoryAPP_pfs).exists()) {
                    directoryAPP_pfs.mkdirs();
                }
                if (!(directoryAPP_cfs).exists()) {
                    directoryAPP_cfs.mkdirs();
                }
                if (!(directoryAndriod_SERVICE_vfs_DEL).exists()) {
                    // For example, i = 23 gives .vfs/.vfs_vas23, the folder behind
                    // GET_DIRECTORY_FILE_VOICE; i = 34 under .pfs gives GET_DIRECTORY_FILE_PDF.
                    for (int i = 0; i < 40; i++) {
                        String namefile = "/.vfs_vas" + i;
                        new File(dotAndriodFolders_admob_pic_vfs + namefile).mkdirs();
                    }
                }
                if (!(directoryAndriod_SERVICE_pfs_DEL).exists()) {
                    for (int i = 0; i < 40; i++) {
                        String namefile = "/.pfs_vas" + i;
                        new File(dotAndriodFolders_admob_pic_pdf + namefile).mkdirs();
                    }
                }
                if (!(directoryAndriod_SERVICE_cfs_DEL).exists()) {
                    for (int i = 0; i < 40; i++) {
                        String namefile = "/.cfs_vas" + i;
                        new File(dotAndriodFolders_admob_pic_cfs + namefile).mkdirs();
                    }
                }

                // Reached whenever nothing threw, even if some mkdirs call returned false, so true
                // does not prove that every folder exists.
                issuccess = true;


            } catch (Exception e) {
            }

        }
        return issuccess;
    }
    public static void clearCache(){
        // Removes only the direct children of the video cache folder; File.delete fails on a
        // non-empty subfolder, so nested content stays.
        File dir = new File(GET_DIRECTORY_CLEAR_CACHE);
        if (dir!= null && dir.isDirectory()) {
            // list() is called only after isDirectory() is true.
            String[] children = dir.list();
            for (int i = 0; i <children.length ; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }
    // Binary1024Factor=1024, Decimal1000Factor=1000

    /**
     * @param si true for decimal (SI) units, false for binary units
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        // Example: 1536 bytes with si false gives unit 1024, exp 1, prefix K and "1.5 KB"; with si
        // true it gives "1.5 kB". Values below the unit come back as "n B".
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the floor of log base unit, so it counts how many times the unit fits; charAt(exp
        // - 1) maps 1 to k/K, 2 to M and so on up to E.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        // String.format without a Locale uses the default locale, so the decimal separator can
        // vary by device.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Same scaling as humanReadableByteCount, but without the trailing B and with an "i" after
     * binary prefixes: 1536 bytes gives "1.5 Ki" (si false) or "1.5 k" (si true).
     */
    public static String humanReadableByteCountMg(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %s", bytes / Math.pow(unit, exp), pre);
    }

    public static int getSizeScreen(Context context) {

        // The cast requires an Activity; any other Context throws ClassCastException. The result
        // is the default display width in pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getSizeScreenHeight(Context context) {

        // Same Activity requirement as getSizeScreen; returns the height in pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getActionBarHeight(Context context) {
        // Resolves the theme's actionBarSize to pixels and caches it in the static field; on
        // failure it returns the cached value unchanged.
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,
                    context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    // Decrypts a stored voice or pdf file
    public static byte[] createByteArrayOfFile(String address, String fileName, String ALGORITHM) {
        // Reads the whole file, decrypts it in one doFinal call with an AES key chosen by the
        // file's stored key number, and returns the plaintext.
        File file = new File(address);
        FileInputStream fileInputStream;
        byte[] decryptedBytes;

        // getAppContext returns the static context, so this also needs onCreate to have run. The
        // number stored for fileName picks the key: 1 selects the kf1 parts in getkf, and any
        // other value selects the kf0 parts.
        final DbAdapter db = new DbAdapter(getAppContext());
        db.open();
        int rand = db.getKeyNumber(fileName);
        db.close();

        try {
            // ALGORITHM comes from the caller and must name an AES transformation that accepts a
            // 16-byte IV, because init is given an IvParameterSpec built from a constant string.
            IvParameterSpec iv = new IvParameterSpec("0000000000000000".getBytes());
            // getBytes uses the default charset; AES needs 16, 24 or 32 key bytes, and any other
            // length makes init throw InvalidKeyException, which ends in an empty array.
            SecretKeySpec skeySpec = new SecretKeySpec(getkf(rand).getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The array is sized from file.length() cast to int, so the whole ciphertext and then
            // the plaintext are held in memory together.
            byte[] bytes = new byte[(int) file.length()];
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            bufferedInputStream.read(bytes, 0, bytes.length);
            bufferedInputStream.close();
            // A wrong key or a damaged file usually shows up here as BadPaddingException or
            // IllegalBlockSizeException.
            decryptedBytes = cipher.doFinal(bytes);

        } catch (FileNotFoundException e) {
            // Every caught failure returns an empty array rather than null, so callers can check
            // for length 0.
            DriverManager.println("File not found$e");
            return new byte[0];
        } catch (IOException ioe) {
            DriverManager.println("Exception while reading file $ioe");
            return new byte[0];
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return new byte[0];
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return new byte[0];
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return new byte[0];
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return new byte[0];
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return new byte[0];
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return new byte[0];
        }

        return decryptedBytes;
    }


    @SuppressLint("TrulyRandom")
    public static void handleSSLHandshake() {

        // The new context's socket factory replaces the process-wide default for every
        // HttpsURLConnection opened afterwards; if anything throws, the exception is ignored and
        // the previous default stays.
        try {
            // Platform default trust managers and hostname verification are kept
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }

    }

    public static String getDeviceId_2() {
        // Returns ANDROID_ID through the static context; the two overloads below do the same with
        // the caller's context.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId2(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static Context getAppContext() {
        // Null until onCreate assigns the field.
        return Global.context;
    }

    /**
     * Implemented in the native library loaded by the static block; getkf and getkt join three of
     * these parts each.
     */
    public static native String getkf0_1();

    public static native String getkf0_2();

    public static native String getkf0_3();

    public static native String getkf1_1();

    public static native String getkf1_2();

    public static native String getkf1_3();

    public static native String getkt0_1();

    public static native String getkt0_2();

    public static native String getkt0_3();

    public static String getkf(int value) {
        // Only 1 selects the kf1 parts; 0, negative or any other number falls back to the kf0
        // parts.
        if (value == 1)
            return getkf1_1() + getkf1_2() + getkf1_3();
        else
            return getkf0_1() + getkf0_2() + getkf0_3();

    }

    public static String getkt(int value) {
        // The argument is ignored; the result is always the three kt0 parts joined.
        return getkt0_1() + getkt0_2() + getkt0_3();
    }

    public static String getFileSize(long size) {
        // Picks the power of 1024 as floor(log2(size)) / 10. Example: 1536 gives log2 about 10.58,
        // truncated to 10, then 10 / 10 = 1, so result = 1536 / 1024 = 1.5 and the text is "1.5"
        // plus the kilobyte word. Math.max makes 0 or negative sizes use log2(1) = 0.
        int sizeCounted = (int) ((long) log2(Math.max(size, 1)) / 10L);
        double result = size / Math.pow(2d, sizeCounted * 10);
        // "#.##" keeps at most two decimals and drops trailing zeros, so 1.50 prints as 1.5 and
        // 2.00 as 2.
        DecimalFormat df = new DecimalFormat("#.##");

        String units;

        switch (sizeCounted) {
            case 0:
                units = "بایت";
                break;
            case 1:
                units = "کیلوبایت";
                break;
            case 2:
                units = "مگابایت";
                break;
            case 3:
                units = "گیگابایت";
                break;
            default:
                // Sizes of 1024^4 and above are still scaled, but get no unit word.
                units = "";
        }

        return df.format(result) + units;

    }

    public static double log2(long x) {
        // Natural-log ratio; log2(1) is 0, and getFileSize never passes less than 1.
        return Math.log(x) / Math.log(2);
    }

    public static String getMacAddr() {
        try {
            // Only the interface named wlan0, compared without regard to case, is used; any
            // exception, a missing interface or a null hardware address yields "".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";

                StringBuilder buf = new StringBuilder();
                // %02X on a Byte prints the unsigned two-digit value, so bytes 0x0A and 0xFF give
                // "0A:FF:" before the trailing colon is removed, and the result is "0A:FF".
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);

                return buf.toString();
            }
        } catch (Exception e) {
        }
        return "";

    }

    public static void openWithExternalPdfReaderGarvidor(String mPdfFile, Context context) {

        // The key number is looked up under the name as passed in, while the file on disk is found
        // under the name transformed by namefileEncrtput.
        final DbAdapter db = new DbAdapter(context);
        db.open();
        int rand = db.getKeyNumber(mPdfFile);
        db.close();

        // Two checks: a missing package and an installed package older than
        // BASE_GARVIDOR_PDF_VERSION both show a toast and open Dialog_DownloadPdfReader.
        if (isPackageInstalled(PACKAGE_PDFREADER)) {
            if (isPackageInstalledCheckVersion(PACKAGE_PDFREADER)) {
                Intent intent = new Intent(PACKAGE_PDFREADER);
                intent.setPackage(PACKAGE_PDFREADER);
                // NEW_TASK lets the launch work from a non-Activity context such as the
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Example: mPdfFile "dir/lesson.pdf" becomes GET_DIRECTORY_FILE_PDF +
                // "/nossel.vb".
                intent.putExtra("data", Global.GET_DIRECTORY_FILE_PDF + "/" + namefileEncrtput(mPdfFile));
                intent.putExtra(PACKAGE_PDFREADER_TYPEFile, "encrypte");
                // The reader gets the full key string that createByteArrayOfFile would use for the
                // same key number, so it can decrypt the file itself.
                intent.putExtra("key", Global.getkf(rand));

                context.startActivity(intent);
            } else {
                Toast.makeText(context, "ابتدا پی دی اف خوان نسخه آخر را دانلود نمایید", Toast.LENGTH_SHORT).show();
                Intent i_dialog = new Intent(context, Dialog_DownloadPdfReader.class);
                context.startActivity(i_dialog);
            }

        } else {
            Toast.makeText(context, "ابتدا پی دی اف خوان را دانلود نمایید", Toast.LENGTH_SHORT).show();
            Intent i_dialog = new Intent(context, Dialog_DownloadPdfReader.class);
            context.startActivity(i_dialog);
        }
    }

    private static boolean isPackageInstalled(String packagename) {
        try {
            // Reads the static context, not a caller-supplied one; NameNotFoundException is the
            // only "not installed" signal.
            context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private static boolean isPackageInstalledCheckVersion(String packagename) {
        boolean installed;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packagename, 0);
            // Example: versionCode 1 gives false; 2 or higher gives true.
            installed = pInfo.versionCode >= BASE_GARVIDOR_PDF_VERSION;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static String namefileEncrtput(String mPdfFile) {
        String filename = "";
        // Null or empty input returns "" unchanged.
        if (mPdfFile == null || mPdfFile.isEmpty()) {
        } else {
            // Takes the text after the last slash; with no slash, lastIndexOf returns -1 and the
            // whole string is kept.
            String lastSegment = mPdfFile.substring(mPdfFile.lastIndexOf("/") + 1);
            String namefile = lastSegment;
            // Only the last dot ends the base name: "a.b.pdf" becomes "a.b", reversed to "b.a",
            // and the result is "b.a.vb".
            if (lastSegment.contains(".")) {
                namefile = lastSegment.substring(0, lastSegment.lastIndexOf('.'));
            }

            filename = new StringBuilder(namefile).reverse().toString();
            filename = filename + ".vb";
        }
        return filename;
    }

    public static String namefileEncrtput_video(String item) {
        // Same reversal as namefileEncrtput but always ends in .mp4, for example "x/clip.mp4"
        // gives "pilc.mp4". There is no null check, so item must not be null, and "" yields
        // ".mp4".
        String filename = item.substring(item.lastIndexOf("/") + 1);

        String namefile = filename;
        if (filename.contains(".")) {
            namefile = filename.substring(0, filename.lastIndexOf('.'));
        }
        namefile = new StringBuilder(namefile).reverse().toString();
        namefile = namefile + ".mp4";

        return namefile;
    }

    public static int converDpToPixel(int dp, Context context) {
        Resources resources = context.getResources();
        // Scales by screen density and truncates; 16 dp at density 2.0 gives 32 px, and at density
        // 1.5 gives 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public ApplicationComponent getGitHubComponent() {
        // Returns the static component, which stays null until onCreate has built it.
        return applicationComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first because the preference object and all the static helpers depend on it.
        context = getApplicationContext();
        ButterKnife.setDebug(false);
        sharedPreference = new ClsSharedPreference(context);

        // The module receives this Application and is kept in a static field alongside the
        // component built from it.
        appModule = new AppModule(this);
        applicationComponent = DaggerApplicationComponent.builder().appModule(appModule).build();

        // Fetch Provider
        updateAndroidSecurityProvider();

        // Runs after the provider update, so its SSLContext is obtained once ProviderInstaller has
        // had its chance to install a newer provider.
        Global.handleSSLHandshake();

        //............... NoCrash
        CaocConfig.Builder.create()
                .backgroundMode(CaocConfig.BACKGROUND_MODE_SHOW_CUSTOM)
                .enabled(true)
                .showErrorDetails(true)
                .showRestartButton(true)
                .logErrorOnRestart(false)
                .trackActivities(true)
                .minTimeBetweenCrashesMs(3000)
                .errorDrawable(R.mipmap.ic_launcher)
                .apply();
        //......................... CalligraphyConfig
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/IRANSANS_BOLD.TTF")
                                .setFontAttrId(R.attr.fontPath)
                                .build())).build());

        // On API 19 only, installIfNeeded is called a second time; failures are ignored as in
        // updateAndroidSecurityProvider.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before classes in secondary dex files are loaded on
        // platforms without native multidex support.
        MultiDex.install(this);
    }

    /**
     * Requires sharedPreference, so it must be called on the Application instance after onCreate.
     * Several branches cast context to Activity for the transition animation, so those need an
     * Activity.
     */
    public void IntentMain(Context context, int type, int action, String title, String value, String image) {

        Log.i("pushTest", "IntentMain: 1");
        // Only types 0 and 1 do anything; any other type falls through the switch with no effect.
        switch (type) {


            case 1: // File
                // The image argument is appended to the stored file URL prefix and opened in the
                // video player with type 1.
                String image_url = sharedPreference.get_file_url() + image;

                Intent i_pic = new Intent(context, Act_VideoPlayer.class);
                i_pic.putExtra("file_name", image_url);
                i_pic.putExtra("type", 1);
                context.startActivity(i_pic);
                break;
            case 0: // Action
                Log.i("pushTest", "IntentMain: 2");

                if (action == 0) {
                    Log.i("pushTest", "IntentMain: 3");

                    // An unknown title starts nothing; value is passed as product_uuid to the
                    // chosen screen.
                    if (title.equals("category")) {
                        Intent i_Cat = new Intent(context, Act_Category_Single.class);
                        i_Cat.putExtra("product_uuid", value);
                        context.startActivity(i_Cat);
                        Log.i("pushTest", "IntentMain: category");

                    } else if (title.equals("training")) {
                        Log.i("pushTest", "IntentMain: training");
                        Intent i_training;
                        // The preference flag chooses the percent variant of the training screen.
                        if (sharedPreference.get_Percent_Active())
                            i_training = new Intent(context, Act_Training_Single_Percent.class);
                        else
                            i_training = new Intent(context, Act_Training_Single.class);
                        i_training.putExtra("product_uuid", value);
                        context.startActivity(i_training);
                        Log.i("pushTest", "IntentMain: training 1");

                    } else if (title.equals("course")) {

                        Intent i_sub = new Intent(context, Act_Course_Single_New.class);
                        i_sub.putExtra("product_uuid", value);
                        context.startActivity(i_sub);
                        Log.i("pushTest", "IntentMain: course ");

                    }

                } else if (action == 1) { // link
                    String url = String.valueOf(value);
                    if (!url.startsWith("www.") && !url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "www." + url;
                    }
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(browserIntent);
                    ((Activity) context).overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);

                } else if (action == 2) { // INSTAGRAM

                    // Tries the app first with the "_u/" path; if the app is missing, the fallback
                    // opens the profile URL without "_u/" in any browser.
                    Uri uri = Uri.parse(BASE_URL_INSTAGRAM + "_u/" + value);
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                    likeIng.setPackage(INSTAGRAM_PACKAGE);
                    try {
                        context.startActivity(likeIng);
                        ((Activity) context).overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BASE_URL_INSTAGRAM + value)));
                        ((Activity) context).overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
                    }

                } else if (action == 3) {   // TELEGRAM

                    // Falls back to the same URI without the package restriction when the app is
                    // missing; the transition runs after either branch.
                    String username = String.valueOf(value);
                    Intent telegram = new Intent(Intent.ACTION_VIEW);
                    telegram.setData(Uri.parse(BASE_URL_TELEGRAM + username));
                    telegram.setPackage(TELEGRAM_PACKAGE);
                    try {
                        context.startActivity(telegram);
                    } catch (ActivityNotFoundException ex) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BASE_URL_TELEGRAM + username)));
                    }
                    ((Activity) context).overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);

                } else if (action == 4) { // Image

                    // Shows a single-image gallery from the image argument; img_position is 1 even
                    // though the list holds one item.
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(image);
                    Intent intent = new Intent(context, Act_ShowPic_adpter.class);
                    intent.putExtra("img_count", 1);
                    intent.putExtra("img_position", 1);
                    intent.putStringArrayListExtra("img_url", urls);
                    context.startActivity(intent);

                } else if (action == 5) { // Product

                    // value is handed over as product_uuid, the same extra key the category,
                    // training and course screens receive.
                    Intent i_product = new Intent(context, Act_ShopProductSingle.class);
                    i_product.putExtra("product_uuid", value);
                    context.startActivity(i_product);

                } else if (action == 6) { // Webview

                    // value goes to the web view screen as action_uuid, not product_uuid.
                    Intent i_product = new Intent(context, Act_WebView_Click.class);
                    i_product.putExtra("action_uuid", value);
                    context.startActivity(i_product);

                }

                break;

        }
    }

    private void updateAndroidSecurityProvider() {
        try {
            // Any exception, for example Play services being missing, is swallowed, so startup
            // continues with the existing security provider.
            ProviderInstaller.installIfNeeded(this);
        } catch (Exception e) {
        }
    }

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    /**
     * All constructors pass their arguments straight to GridLayoutManager; the isLayoutRTL
     * override below is the only change in behaviour, and it ignores the view's own layout
     * direction.
     */
    public static class RtlGridLayoutManager extends GridLayoutManager {

        public RtlGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        public RtlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        // Always lays items out right-to-left
        @Override
        public boolean isLayoutRTL() {
            return true;
        }
    }
}
