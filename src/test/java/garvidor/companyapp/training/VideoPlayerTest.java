package garvidor.companyapp.training;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import garvidor.companyapp.training.Base_Partion.Act_VideoPlayer;
import garvidor.companyapp.training.Base_Partion.Fav_File.Dialog.Dialog_FavFile;
import garvidor.companyapp.training.Base_Partion.Splash.Splash;
import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.Component.WaterMarkMovable;
import garvidor.companyapp.training.Data.DbAdapter;
import garvidor.companyapp.training.Service.PlayerService;
import garvidor.companyapp.training.utils.EncryptedFileDataSourceFactory;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String FILE = "http://host/lesson.mp4";
    private Context app;
    private byte[] video;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Splash.CONFIGS = null;
        video = Files.readAllBytes(new File("src/test/resources/sample.mp4").toPath());
        File stored = new File(Global.GET_DIRECTORY_FILE_VIDEO, Global.namefileEncrtput(FILE));
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), Launch.encrypt(video, 1, "AES/CTR/NoPadding"));
        GlobalTest.storeKeyNumber(app, FILE, 1);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("uuid", "u1").putString("phone", "98*9121234567").putBoolean("auto_play", true).commit();
    }

    private Act_VideoPlayer start(Intent intent) {
        return Robolectric.buildActivity(Act_VideoPlayer.class, intent.setClass(app, Act_VideoPlayer.class)).setup().get();
    }

    private Intent offline() {
        return new Intent(app, Act_VideoPlayer.class).putExtra("type", 0).putExtra("file_name", FILE).putExtra("id_file", "f1")
                .putExtra("name_file", "Lesson").putExtra("favVisibility", true).putExtra("watermarkable", 1);
    }

    private Act_VideoPlayer startOffline() {
        return start(offline());
    }

    private static void awaitReady(Act_VideoPlayer player) throws Exception {
        for (int i = 0; i < 1000 && player.exoPlayer.getPlaybackState() != Player.STATE_READY
                && player.exoPlayer.getPlaybackState() != Player.STATE_ENDED; i++) {
            Launch.settle(10);
        }
        assertTrue(player.exoPlayer.getDuration() > 900);
    }

    @Test
    public void offlineFileIsDecryptedWithItsKeyAndResumesAtTheSavedPosition() throws Exception {
        DbAdapter db = new DbAdapter(app).open();
        db.UPDATE_Final_Time(FILE, "400");
        db.close();
        Act_VideoPlayer player = startOffline();
        assertTrue(player.exoPlayer.getCurrentPosition() >= 400 && player.exoPlayer.getCurrentPosition() < 600);
        awaitReady(player);
        assertEquals("video/avc", player.exoPlayer.getCurrentTrackGroups().get(0).getFormat(0).sampleMimeType);
        assertTrue(start(offline().putExtra("file_name", "http://host/gone.mp4")).isFinishing());
    }

    @Test
    public void encryptedDataSourceReadsFromAnyPosition() throws Exception {
        File stored = new File(Global.GET_DIRECTORY_FILE_VIDEO, Global.namefileEncrtput(FILE));
        SecretKeySpec key = new SecretKeySpec(Global.getkf(1).getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec("0000000000000000".getBytes());
        DataSource source = new EncryptedFileDataSourceFactory(Cipher.getInstance("AES/CTR/NoPadding"), key, iv, null).createDataSource();
        assertEquals(100, source.open(new DataSpec(Uri.fromFile(stored), 1000 + 7, 100)));
        byte[] read = new byte[150];
        int length = 0;
        for (int n; (n = source.read(read, length, read.length - length)) > 0; ) {
            length += n;
        }
        source.close();
        assertEquals(100, length);
        assertArrayEquals(Arrays.copyOfRange(video, 1007, 1107), Arrays.copyOf(read, 100));
    }

    @Test
    public void onlineFileIsFetchedFromTheServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(video)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(video)));
        Act_VideoPlayer player = start(new Intent().putExtra("type", 1).putExtra("file_name", server.url("/files/a.mp4").toString()));
        awaitReady(player);
        assertEquals("/files/a.mp4", server.takeRequest().getPath());
        server.shutdown();

        Act_VideoPlayer empty = start(new Intent().putExtra("type", 1));
        assertTrue(empty.isFinishing());
        assertEquals("خطا در محتوای فایل", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelFilePlaysFromTheChannelFolder() throws Exception {
        File channel = new File(Global.GET_DIRECTORY_FILE_CHANNEL, "c.mp4");
        channel.getParentFile().mkdirs();
        Files.write(channel.toPath(), video);
        awaitReady(start(new Intent().putExtra("type", 2).putExtra("file_name", "c.mp4")));
    }

    @Test
    public void speedMenuSetsAndRemembersTheSpeed() {
        Act_VideoPlayer player = startOffline();
        TextView speed = player.findViewById(R.id.tvSpeed);
        assertEquals("1.0x", speed.getText().toString());
        speed.performClick();
        ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals(5, items.getCount());
        items.performItemClick(null, 2, 0);
        assertEquals("1.5x", speed.getText().toString());
        assertEquals(app.getColor(R.color.blue_34bedb), speed.getCurrentTextColor());
        assertEquals(1.5f, player.exoPlayer.getPlaybackParameters().speed, 0.001);
        assertEquals("1.5x", ((TextView) startOffline().findViewById(R.id.tvSpeed)).getText().toString());
    }

    private static ListView findList(View view) {
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    @Test
    public void resizeModeCyclesBackToFitAndIsRemembered() {
        Act_VideoPlayer player = startOffline();
        View resize = player.findViewById(R.id.ivResizeMode);
        resize.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, ((PlayerView) startOffline().findViewById(R.id.exo_player_view)).getResizeMode());
        for (int i = 0; i < 4; i++) {
            resize.performClick();
        }
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, ((PlayerView) player.findViewById(R.id.exo_player_view)).getResizeMode());
    }

    @Test
    public void rotateSwitchesBetweenPortraitAndLandscape() {
        Act_VideoPlayer player = startOffline();
        Launch.click(player.findViewById(R.id.screen_rotate));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
        Launch.click(player.findViewById(R.id.screen_rotate));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void favouritePausesAndOpensTheDialogWithTheFileDetails() throws Exception {
        Act_VideoPlayer player = startOffline();
        awaitReady(player);
        Launch.click(player.findViewById(R.id.tv_favfile));
        assertFalse(player.exoPlayer.getPlayWhenReady());
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(Dialog_FavFile.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.valueOf(player.exoPlayer.getDuration()), intent.getStringExtra("final_time_file"));
        long time = Long.parseLong(intent.getStringExtra("time_file"));
        assertTrue(time >= 0 && time <= player.exoPlayer.getDuration());
        assertEquals(FILE, intent.getStringExtra("link_file"));
        assertEquals("Lesson", intent.getStringExtra("name_file"));
        assertEquals("f1", intent.getStringExtra("id_file"));
        assertEquals("video", intent.getStringExtra("type_file"));
    }

    @Test
    public void watermarkShowsThePhoneWhenWatermarkable() throws Exception {
        Act_VideoPlayer player = startOffline();
        player.onSurfaceSizeChanged(300, 200);
        Launch.settle(200);
        ViewGroup area = player.findViewById(R.id.rlSizeWaterMark);
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals(300, area.getLayoutParams().width);
        WaterMarkMovable mark = (WaterMarkMovable) area.getChildAt(0);
        java.lang.reflect.Field text = WaterMarkMovable.class.getDeclaredField("text");
        text.setAccessible(true);
        assertEquals("09121234567", text.get(mark));
    }

    @Test
    public void pauseWritesTheWatchedFileAndThePosition() throws Exception {
        ActivityController<Act_VideoPlayer> controller = Robolectric.buildActivity(Act_VideoPlayer.class, offline()).setup();
        controller.get().exoPlayer.seekTo(700);
        controller.pause();
        DbAdapter db = new DbAdapter(app).open();
        assertEquals("700", db.Select_Pos_By_Id(FILE));
        db.close();
        try (Cursor row = app.openOrCreateDatabase(DbAdapter.DATABASE_NAME, 0, null)
                .rawQuery("SELECT id_file, id_user, type_file, time, start_date FROM " + DbAdapter.TABLE_VIEW_FILE, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("f1 u1 1 700", row.getString(0) + " " + row.getString(1) + " " + row.getString(2) + " " + row.getString(3));
            assertEquals(19, row.getString(4).length());
        }
    }

    @Test
    public void runningAudioServiceIsStoppedOnlyWhenTheUserAgrees() {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, PlayerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
        Act_VideoPlayer player = startOffline();
        assertEquals(null, player.exoPlayer);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        assertEquals(PlayerService.ACTION_STOP, shadowOf(player).getNextStartedService().getAction());
        assertNotNull(player.exoPlayer);

        Act_VideoPlayer left = startOffline();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertTrue(left.isFinishing());
    }

    @Test
    public void config20WithStatus0HidesTheFavourite() {
        Splash.CONFIGS = new Gson().fromJson("[" + String.join(",", Collections.nCopies(19, "{}")) + ",{\"type\":20,\"status\":0}]",
                new TypeToken<java.util.List<garvidor.companyapp.training.Base_Partion.Splash.Model.Obj_Configs>>() {
                }.getType());
        assertEquals(View.GONE, startOffline().findViewById(R.id.rl_favfile).getVisibility());
    }

    @Test
    public void ringingOrActiveCallPausesPlayback() {
        Robolectric.buildActivity(Act_VideoPlayer.class, offline()).setup().destroy();
        Act_VideoPlayer player = startOffline();
        assertTrue(player.exoPlayer.getPlayWhenReady());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.exoPlayer.getPlayWhenReady());
        player.exoPlayer.setPlayWhenReady(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(player.exoPlayer.getPlayWhenReady());
    }
}
