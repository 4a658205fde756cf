/*
 * Drives one screen of the app inside Robolectric from system properties and reports what a person
 * would see. The steps run in a fixed order. Preferences and the base URL are written before the
 * activity is built, so the screen reads them as it starts. A downloaded video is stored before
 * the player opens, input is typed before any click, and output is printed only after the looper
 * has settled. GlobalTest and UploadMessageTest reuse the static helpers encrypt, click and
 * settle.
 */
package garvidor.companyapp.training;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import garvidor.companyapp.training.Base_Partion.Act_VideoPlayer;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.UploadMessage.Act_UploadMessage;
import garvidor.companyapp.training.Component.Global;

/**
 * The start command's runner, the part of a device's "am start" (not a test: the plain test run
 * leaves it out). Robolectric creates Global from the manifest; this writes the signed-in user's
 * preferences (-Dprefs), sets Global.BASE_URL (-Dbase_url), starts -Dscreen with -Dextras, types
 * -Dinput and taps -Dclick, stores -Ddownload (a plain video) as the app's download screen would, as a person would, lets the screen settle, then prints its visible
 * texts and writes target/SCREEN.png. Values are "key=value;key:int=1;key:bool=true".
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Global app = (Global) RuntimeEnvironment.getApplication();
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        parse("prefs", (key, value) -> {
            if (value instanceof Integer) prefs.putInt(key, (Integer) value);
            else if (value instanceof Boolean) prefs.putBoolean(key, (Boolean) value);
            else prefs.putString(key, (String) value);
        });
        // commit writes synchronously, so the values are in place before the activity reads them.
        prefs.commit();
        if (System.getProperty("base_url") != null) {
            Global.BASE_URL = System.getProperty("base_url");
        }
        String screen = System.getProperty("screen", "Act_UploadMessage");
        // Only two screens are known: any other name starts Act_UploadMessage, though that name is
        // still used for the printed header and the picture file.
        Class<? extends Activity> type = screen.equals("Act_VideoPlayer") ? Act_VideoPlayer.class : Act_UploadMessage.class;
        Intent intent = new Intent(app, type);
        parse("extras", (key, value) -> {
            if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
            else intent.putExtra(key, (String) value);
        });
        if (System.getProperty("download") != null) {
            // The stored name is the file_name extra run through namefileEncrtput, so -Dextras
            // must carry file_name for the player to find the file.
            File stored = new File(Global.GET_DIRECTORY_FILE_VIDEO, Global.namefileEncrtput(intent.getStringExtra("file_name")));
            stored.getParentFile().mkdirs();
            // The file is encrypted with CTR and key 0, as EncryptedFileDataSourceFactory decrypts
            // it, and it is written before the activity exists so it is already there when the
            // player opens.
            Files.write(stored.toPath(), encrypt(Files.readAllBytes(Paths.get(System.getProperty("download"))), 0, "AES/CTR/NoPadding"));
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // One second of settling lets startup requests and posted work finish before any input is
        // typed.
        settle(1000);
        parse("input", (id, text) -> ((TextView) find(activity, id)).setText((String) text));
        // Clicks run in the listed order, and each is followed by three seconds of settling so its
        // network replies and posted UI updates land before the next click.
        for (String id : System.getProperty("click", "").split(",")) {
            if (!id.isEmpty()) {
                click(find(activity, id));
                settle(3000);
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen);
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // This drains every queued started intent; an implicit intent has no component, so its
        // action is printed instead.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + (next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction()) + " " + next.getExtras());
        }
        // The whole decor view is drawn into an ARGB bitmap of its laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", screen + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /** A file as the app's download screen stores it: encrypted with key number keyNumber. */
    static byte[] encrypt(byte[] plain, int keyNumber, String transformation) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        // The key is the string Global gives for the key number, taken as bytes. The same IV is
        // used for every file, so decryption must use it too.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Global.getkf(keyNumber).getBytes(), "AES"),
                new IvParameterSpec("0000000000000000".getBytes()));
        // doFinal encrypts the whole input at once. With CBC and PKCS5Padding the output is padded
        // to a multiple of 16 bytes; with CTR it keeps the input's length.
        return cipher.doFinal(plain);
    }

    /** A tap, then the main looper runs what it posted (ButterKnife takes one tap a frame). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void settle(long millis) throws InterruptedException {
        // The main looper's clock and real time advance together in 10 ms steps (100 steps for
        // 1000 ms). Background threads get real time to post back, and the looper runs their posts
        // on the next step.
        for (long waited = 0; waited < millis; waited += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static View find(Activity activity, String id) {
        // The view id is looked up by its resource name, so an unknown name finds no view.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static void printTexts(View view) {
        // A view that is not shown hides its whole subtree, so nothing under it is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, which is what a person would read.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("text: " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void parse(String property, BiConsumer<String, Object> put) {
        // An unset property splits to one empty entry, which has no '=' and is skipped.
        for (String pair : System.getProperty(property, "").split(";")) {
            int equals = pair.indexOf('=');
            if (equals < 0) {
                continue;
            }
            // Only the key is trimmed. The value keeps its spaces and may itself contain '=',
            // since only the first '=' splits the pair.
            String key = pair.substring(0, equals).trim();
            String value = pair.substring(equals + 1);
            // A type suffix is stripped from the key, so "age:int=3" gives ("age", 3); ":int" is 4
            // characters and ":bool" is 5. A value that is not a number makes parseInt throw.
            if (key.endsWith(":int")) {
                put.accept(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                put.accept(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                put.accept(key, value);
            }
        }
    }
}
