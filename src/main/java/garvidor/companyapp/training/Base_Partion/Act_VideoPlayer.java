/*
 * Plays one training video full screen with ExoPlayer, choosing the source from the intent's
 * "type" extra: 1 streams a remote URL through a local caching HTTP proxy, 2 plays a plain file
 * from the channel directory, and any other value decrypts an AES/CTR file from the video
 * directory while it plays. onCreate binds views and reads remote config, then either asks to stop
 * a running PlayerService or goes straight to initi, which builds the player and wires the speed,
 * resize and favourite-file controls. The lifecycle callbacks share playbackPosition, time_video,
 * start_date and pause_video. onResume stamps start_date, onPause records the watched span and,
 * with auto-play on, the position in the database, and a resume after a pause seeks back to that
 * position. A movable watermark overlay is resized to follow the video surface.
 */
package garvidor.companyapp.training.Base_Partion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import garvidor.companyapp.training.Base_Partion.Fav_File.Dialog.Dialog_FavFile;
import garvidor.companyapp.training.Base_Partion.Splash.Model.Obj_Configs;
import garvidor.companyapp.training.Base_Partion.Splash.Splash;
import garvidor.companyapp.training.Base_Partion.Training.Model.Obj_ViewFile;
import garvidor.companyapp.training.Component.ClsSharedPreference;
import garvidor.companyapp.training.Component.Dialog_Custom;
import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.Component.WaterMarkMovable;
import garvidor.companyapp.training.Component.ZoomableExoPlayerView;
import garvidor.companyapp.training.Data.DbAdapter;
import garvidor.companyapp.training.R;
import garvidor.companyapp.training.Service.PlayerService;
import garvidor.companyapp.training.utils.EncryptedFileDataSourceFactory;

public class Act_VideoPlayer extends AppCompatActivity implements Player.EventListener, VideoListener {
    @BindView(R.id.exo_player_view)
    ZoomableExoPlayerView videoplay;

    @BindView(R.id.tvWait)
    TextView tvWait;

    @BindView(R.id.pb_loading)
    ProgressBar pb_loading;

    public SimpleExoPlayer exoPlayer;
    public MediaSource mediaSource;
    public DataSource.Factory dataSourceFactory;
    private ClsSharedPreference sharedPreference;
    public TrackSelector trackSelector;
    public DefaultBandwidthMeter bandwidthMeter;
    public ExoTrackSelection.Factory trackSelectionFactory;
    private TextView tvSpeed;
    @BindView(R.id.rl_favfile)
    RelativeLayout rl_favfile;
    @BindView(R.id.tv_favfile)
    TextView tv_favfile;
    /**
     * Set only in onPause; onResume reads it to tell a return from the background apart from the
     * first start, and only acts in the former case.
     */
    private boolean pause_video = false;
    public WaterMarkMovable waterMark = null;
    @BindView(R.id.rlSizeWaterMark)
    RelativeLayout rlSizeWaterMark;
    private String name_file;
    private String img_file;
    private String img_train;
    private String name_train;
    private String id_train;
    private String id_file;
    private int type;
    private String file_name;
    private ImageView mFullScreenIcon;
    private List<Obj_Configs> configs;
    private Context contInst;
    private ImageView ivResizeMode;
    private Dialog_Custom Dialog_CustomeInst;
    private String time_file;
    private String img_course;
    private String id_course;
    private String name_course;
    /**
     * start_date is stamped in onResume and end_date in insert_watched_file, so one watched record
     * spans one resume-to-pause interval; time_video holds the position in milliseconds, as a
     * string, taken at pause.
     */
    private String end_date = "";
    private String start_date = "";
    private String time_video = "";
    private PhoneStateListener phoneStateListener;
    /**
     * Stays -1 until initi reads the "watermarkable" extra, which defaults to 0; only the value 1
     * makes the watermark container visible.
     */
    private int hasWaterMark = -1;
    private ProgressDialog mProgressDialog;
    private Cipher mCipher;

    public static final String AES_ALGORITHM = "AES";
    /**
     * CTR is a stream mode, so it needs no padding and the ciphertext has the same length as the
     * plain video bytes.
     */
    public static final String AES_TRANSFORMATION = "AES/CTR/NoPadding";
    private DbAdapter dbAdapter;


    /**
     * Used only by onResume, which clears any pending callbacks and messages on it.
     */
    public Handler handler = new Handler();
    /**
     * Position in milliseconds. selectById fills it from the database, onPause captures it, and
     * both onResume and playVideoWithDecrypteOffline seek to it.
     */
    public long playbackPosition = 0;

    private static int PAUSE_TIME_OUT = 5000;
    /**
     * Created lazily by getProxy and used only for type 1 streams; onDestroy shuts it down when it
     * exists.
     */
    private HttpProxyCacheServer proxy;

    @OnClick(R.id.screen_rotate)
    public void screen_rotate() {
        // Toggles between sensor portrait and sensor landscape. Any other requested orientation,
        // such as the unspecified one at first launch, goes to portrait on the first tap.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

    }

    /**
     * When PlayerService is running, the video waits on the user's choice. OK sends the service
     * its stop action and then runs initi, while cancel closes the activity, so audio and video
     * never play together from here.
     */
    private void checkRunningAudioPlayer() {
        if (isMyServiceRunning(PlayerService.class)) {
            Dialog_CustomeInst = new Dialog_Custom(contInst, view -> {
                Dialog_CustomeInst.dismiss();
                Intent intent = new Intent(contInst, PlayerService.class);
                intent.setAction("garvidor.company.training.component.action.stopservicep");
                startService(intent);
                initi();
            }, view -> {
                Dialog_CustomeInst.dismiss();
                finish();
            });
            // Without these two calls, back or an outside tap could dismiss the dialog with
            // neither branch run, leaving the screen with no player at all.
            Dialog_CustomeInst.setCanceledOnTouchOutside(false);
            Dialog_CustomeInst.setCancelable(false);
            Dialog_CustomeInst.setTitle("توقف پخش");
            Dialog_CustomeInst.setMessag("پخش فایل صوتی متوقف شود؟");
            Dialog_CustomeInst.setOkText("بلی");
            Dialog_CustomeInst.setCancelText("نه،ادامه بده");
            Dialog_CustomeInst.show();
        } else {
            initi();
        }

    }

    // Applies the requested resize mode (unknown values wrap back to FIT) and updates its icon
    private int getNewResizeMode(int resizeMode) {
        int newResizeMode;
        int imgResize;
        switch (resizeMode) {
            case AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH:
                newResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH;
                imgResize = R.drawable.ic_resize_fix_width;
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT:
                newResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT;
                imgResize = R.drawable.ic_resize_fix_height;
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_FILL:
                newResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
                imgResize = R.drawable.ic_resize_fill;
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_ZOOM:
                newResizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
                imgResize = R.drawable.ic_resize_zoom;
                break;
            case AspectRatioFrameLayout.RESIZE_MODE_FIT:
            default:
                newResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
                imgResize = R.drawable.ic_resize_fit;
                break;
        }
        // Persisting the chosen mode lets the resize button step to the next mode from the stored
        // value rather than from the view.
        sharedPreference.setLastResizeMode(newResizeMode);
        ivResizeMode.setImageDrawable(getResources().getDrawable(imgResize));
        return newResizeMode;
    }

    /**
     * Requires exoPlayer to exist already, so initi calls it only after one of the source branches
     * has built the player. The label reads, for example, "1.5x". It turns blue above normal speed
     * and gray at 1 or below.
     */
    private void setSpeedExoPlayer(float speed) {
        PlaybackParameters param = new PlaybackParameters(speed);
        exoPlayer.setPlaybackParameters(param);
        tvSpeed.setText(speed + "x");
        if (speed > 1) {
            tvSpeed.setTextColor(getResources().getColor(R.color.blue_34bedb));
        } else {
            tvSpeed.setTextColor(getResources().getColor(R.color.gray_a6a6a6));
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android M, or when context or permissions is null, the loop is skipped and the
        // answer is true; otherwise the first permission not granted returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void initi() {
        // These fields feed the type 1 and type 2 branches below. The encrypted path builds its
        // own meter and selector inside playVideoWithDecrypteOffline.
        bandwidthMeter = new DefaultBandwidthMeter();
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
                new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getResources().getString(R.string.app_name)), bandwidthMeter));

        PlayerControlView playbackControlView = videoplay.findViewById(R.id.exo_controller);
        mFullScreenIcon = playbackControlView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenIcon.setVisibility(View.GONE);
        tvSpeed = playbackControlView.findViewById(R.id.tvSpeed);

        // Must come before the resize setup just below, because getNewResizeMode writes the chosen
        // mode back through this object.
        sharedPreference = new ClsSharedPreference(contInst);

        ivResizeMode = playbackControlView.findViewById(R.id.ivResizeMode);
        ivResizeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ExoPlayer resize constants run FIT=0, FIXED_WIDTH=1, FIXED_HEIGHT=2, FILL=3,
                // ZOOM=4. Each tap adds 1 to the stored mode, so ZOOM (4) becomes 5, falls to the
                // default branch and wraps back to FIT.
                videoplay.setResizeMode(getNewResizeMode(sharedPreference.getLastResizeMode() + 1));
            }
        });
        // Restores the last saved mode at startup and sets the matching icon.
        videoplay.setResizeMode(getNewResizeMode(sharedPreference.getLastResizeMode()));

        Intent intent = getIntent();
        time_file = intent.getStringExtra("time_file");
        name_file = intent.getStringExtra("name_file");
        name_train = intent.getStringExtra("name_train");
        name_course = intent.getStringExtra("name_course");
        id_file = intent.getStringExtra("id_file");
        id_train = intent.getStringExtra("id_train");
        id_course = intent.getStringExtra("id_course");
        img_file = intent.getStringExtra("img_file");
        img_course = intent.getStringExtra("course_img");
        img_train = intent.getStringExtra("train_img");

        // Both ringing and an active call pause playback; the idle state does nothing, so playback
        // does not resume by itself after the call.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: pause playback
                    exoPlayer.setPlayWhenReady(false);
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold
                    exoPlayer.setPlayWhenReady(false);
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // getSystemService can return null on devices without telephony, in which case no call
        // monitoring is registered.
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }


        // The favourite button shows only when the caller passes favVisibility as true; a missing
        // extra hides it.
        if (getIntent().getBooleanExtra("favVisibility", false)) {
            tv_favfile.setVisibility(View.VISIBLE);
        } else {
            tv_favfile.setVisibility(View.GONE);
        }


        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvWait.getLayoutParams();
        // Pushes the waiting text up by one fifth of the value returned by Global.getSizeScreen.
        layoutParams.setMargins(0, 0, 0, Global.getSizeScreen(contInst) / 5);
        tvWait.setLayoutParams(layoutParams);


        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WAKE_LOCK,
        };
        // The request is asynchronous, so setup continues below without waiting for the user's
        // answer.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

        file_name = intent.getStringExtra("file_name");
        type = intent.getIntExtra("type", 0);
        videoplay.requestFocus();
        hasWaterMark = intent.getIntExtra("watermarkable", 0);
        // With type 1, the player reads the proxy's local URL instead of the remote one, so
        // HttpProxyCacheServer can cache the stream on disk while serving it.
        if (type == 1) {
            proxy = getProxy(contInst);
            if (file_name != null) {
                String proxyUrl = proxy.getProxyUrl(file_name);
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                        new DefaultExtractorsFactory())
                        .createMediaSource(Uri.parse(proxyUrl));

                exoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();
                videoplay.setPlayer(exoPlayer);  //Set media controller
                videoplay.setControllerHideOnTouch(true);
                videoplay.setControllerAutoShow(true);
                videoplay.setUseController(true);
                exoPlayer.addListener(this);
                // The two false arguments keep the current position and state instead of resetting
                // them when preparing.
                exoPlayer.prepare(mediaSource, false, false);
                exoPlayer.setPlayWhenReady(true);
            } else {
                finish();
                Toast.makeText(contInst, "خطا در محتوای فایل", Toast.LENGTH_SHORT).show();
                return;
            }

        } else if (type == 2) {
            // Type 2 plays an unencrypted file named file_name inside
            // Global.GET_DIRECTORY_FILE_CHANNEL through the default data source.
            mediaSource = buildMediaSource(Uri.fromFile(new File(Global.GET_DIRECTORY_FILE_CHANNEL + "/" + file_name)));
            exoPlayer = new SimpleExoPlayer.Builder(contInst).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();
            videoplay.setPlayer(exoPlayer);
            videoplay.setControllerHideOnTouch(true);
            videoplay.setControllerAutoShow(true);
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.prepare(mediaSource);
        } else {
            if (!hasPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 1);
            }

            // The stored encrypted file's name is derived from file_name by
            // Global.namefileEncrtput, not used as is.
            File file = new File(Global.GET_DIRECTORY_FILE_VIDEO + "/", Global.namefileEncrtput(file_name));
            if (file.exists()) {
                // selectById must run before playVideoWithDecrypteOffline, because that method
                // seeks to playbackPosition right after prepare; with auto-play off the position
                // stays 0.
                if (sharedPreference.get_auto_play()) {
                    selectById();
                }
                playVideoWithDecrypteOffline(file);
            } else {
                finish();
                Toast.makeText(contInst, "خطا در محتوای فایل", Toast.LENGTH_SHORT).show();
                return;
            }

        }

        // Registers the activity for player events, which drive the loading spinner, and for video
        // events, where onSurfaceSizeChanged keeps the watermark aligned.
        exoPlayer.addListener(this);
        exoPlayer.addVideoListener(Act_VideoPlayer.this);

        tvSpeed.setOnClickListener(view -> {
            Context wrapper = new ContextThemeWrapper(contInst, R.style.menu_driver);
            PopupMenu popup = new PopupMenu(wrapper, view);
            // Each menu item stores a fixed speed: item_halfpastonex 1.5, item_eightpastonex 1.8,
            // item_twopastonex 1.2, item_twox 2 and item_onex 1. Any other id keeps the stored
            // speed, which is then applied again.
            popup.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.item_halfpastonex:
                        sharedPreference.setLastSpeedVideoPlayer(1.5f);
                        break;
                    case R.id.item_eightpastonex:
                        sharedPreference.setLastSpeedVideoPlayer(1.8f);
                        break;
                    case R.id.item_twopastonex:
                        sharedPreference.setLastSpeedVideoPlayer(1.2f);
                        break;
                    case R.id.item_twox:
                        sharedPreference.setLastSpeedVideoPlayer(2f);
                        break;
                    case R.id.item_onex:
                        sharedPreference.setLastSpeedVideoPlayer(1f);
                        break;
                    default:
                        break;

                }
                setSpeedExoPlayer(sharedPreference.getLastSpeedVideoPlayer());
                return false;
            });
            popup.inflate(R.menu.speed_video_menu);
            popup.show();
        });

        // Applies the speed saved from an earlier session, so it carries across videos.
        setSpeedExoPlayer(sharedPreference.getLastSpeedVideoPlayer());
    }

    private void initiWaterMark() {
        Log.d("TAG", "initiWaterMark: " + hasWaterMark);
        // Clearing the container before adding means each call replaces the overlay rather than
        // stacking another one. A new overlay is added 100 ms later even when the container is
        // hidden.
        rlSizeWaterMark.setVisibility(hasWaterMark == 1 ? View.VISIBLE : View.GONE);
        rlSizeWaterMark.removeAllViews();
        new Handler().postDelayed(() -> {
            waterMark = new WaterMarkMovable(Act_VideoPlayer.this);
            rlSizeWaterMark.addView(waterMark);
        }, 100);
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names against the running services the system reports,
        // with no cap on the number returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static HttpProxyCacheServer newProxy(Context context) {

        // The cap is 1024 * 1024 * 1024 = 1,073,741,824 bytes, that is 1 GiB of cached video.
        return new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(1024 * 1024 * 1024)
                .build();
    }

    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                .createMediaSource(uri);
    }

    private void savePosition() {
        // Stores the current position in milliseconds, as a string, keyed by file_name. A failed
        // update is only logged, and close still runs after it.
        dbAdapter.open();
        try {
            dbAdapter.UPDATE_Final_Time(file_name, String.valueOf(exoPlayer.getCurrentPosition()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbAdapter.close();
    }

    private void selectById() {
        dbAdapter.open();
        // A null or empty stored value gives 0. Otherwise time_file, when passed in the intent,
        // wins over the stored value: with "42000" stored, a null time_file gives 42000, and a
        // time_file of "5000" gives 5000. A non-numeric string makes Long.valueOf throw
        // NumberFormatException here.
        playbackPosition = dbAdapter.Select_Pos_By_Id(file_name) == null || dbAdapter.Select_Pos_By_Id(file_name).equals("") ? 0 :
                Long.valueOf(time_file == null ? dbAdapter.Select_Pos_By_Id(file_name) : time_file);
        dbAdapter.close();
    }

    public HttpProxyCacheServer getProxy(Context context) {
        HttpProxyCacheServer proxy = this.proxy;
        // Builds the proxy on first use and returns the same instance afterwards.
        return (proxy == null) ? (this.proxy = newProxy(context)) : proxy;
    }

    private void setConfigs() {
        try {
            configs = Splash.CONFIGS;
            // Hides the favourite layout only when config entry 19 has type 20 and status 0. A
            // null list or one with fewer than 20 entries throws inside the try, so the layout
            // stays visible.
            if (configs.get(19).getType() == 20) {
                if (configs.get(19).getStatus() == 0) {
                    rl_favfile.setVisibility(View.GONE);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump intercept view inflation for every view in this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    public void insert_watched_file() {
        try {
            dbAdapter.open();
            Obj_ViewFile obj_viewfile = new Obj_ViewFile();
            // end_date is now, while start_date comes from the last onResume, so the record covers
            // that single visible interval.
            end_date = getCurrentTimeUsingCalendar();
            obj_viewfile.setId_file(id_file);
            obj_viewfile.setId_user(sharedPreference.get_uuid());
            obj_viewfile.setTime(time_video);
            obj_viewfile.setType_file("1");
            obj_viewfile.setStart_date(start_date);
            obj_viewfile.setEnd_date(end_date);
            dbAdapter.INSERT_ViewFile(obj_viewfile);
            dbAdapter.close();
            // After a record is inserted, the three course-list flags are reset to false. Any
            // exception before this point skips both the reset and dbAdapter.close.
            sharedPreference.set_list_course_all(false);
            sharedPreference.set_list_course_doing(false);
            sharedPreference.set_list_course_complete(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tv_favfile)
    public void tv_favfile() {
        // Pauses playback first, so the position and duration passed on to Dialog_FavFile match
        // what the user sees.
        exoPlayer.setPlayWhenReady(false);
        time_file = String.valueOf(exoPlayer.getCurrentPosition());
        String final_time_video = String.valueOf(exoPlayer.getDuration());
        Intent intent = new Intent(contInst, Dialog_FavFile.class);
        intent.putExtra("time_file", time_file);
        intent.putExtra("final_time_file", final_time_video);
        intent.putExtra("link_file", file_name);
        intent.putExtra("name_file", name_file);
        intent.putExtra("id_file", id_file);
        intent.putExtra("course_name", name_course);
        intent.putExtra("id_course", id_course);
        intent.putExtra("train_name", name_train);
        intent.putExtra("id_train", id_train);
        intent.putExtra("train_img", img_train);
        intent.putExtra("course_img", img_course);
        intent.putExtra("img_file", img_file);
        intent.putExtra("type_file", "video");
       startActivity(intent);
    }


    public String getCurrentTimeUsingCalendar() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        // Locale.US keeps ASCII digits whatever the device locale, so every stored timestamp
        // follows the pattern yyyy-MM-dd HH:mm:ss.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return dateFormat.format(date);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The position is saved only when auto-play is enabled, because only then is it read back
        // by selectById.
        if (sharedPreference.get_auto_play()) {
            savePosition();
        }
        finish();
        overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window and hides it in the
        // recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
        setContentView(R.layout.activity_video_player);
        ButterKnife.bind(this);
        // contInst must be set before checkRunningAudioPlayer, because both the dialog and initi
        // use it.
        contInst = this;


        // Created before checkRunningAudioPlayer, because initi may call selectById and
        // playVideoWithDecrypteOffline, which open it.
        dbAdapter = new DbAdapter(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setConfigs();
        checkRunningAudioPlayer();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops call monitoring, optionally saves the position, releases the player and stops the
        // proxy. Everything sits in one try, so the first failure skips the remaining steps and is
        // only logged.
        try {
            Global.clearCache();
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            if (sharedPreference.get_auto_play()) {
                savePosition();
            }
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            if (proxy != null) {
                proxy.shutdown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Shows the spinner while the player is loading media data.
        pb_loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause for onResume. The current position becomes both playbackPosition and the
        // watched time of the record inserted next.
        pause_video = true;
        if (exoPlayer != null) {
            playbackPosition = exoPlayer.getCurrentPosition();
            time_video = String.valueOf(exoPlayer.getCurrentPosition());
            insert_watched_file();
            if (sharedPreference.get_auto_play()) {
                savePosition();
            }
            // Leaves the player prepared but paused, so a later resume only needs to seek.
            exoPlayer.setPlayWhenReady(false);
            Global.clearCache();
        }

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters params) {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPlayerError(ExoPlaybackException exceptions) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The spinner follows the play/pause intent, not the buffering state: it shows whenever
        // playback is paused and hides once play is requested.
        if (!playWhenReady) {
            pb_loading.setVisibility(View.VISIBLE);
        } else {
            pb_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRenderedFirstFrame() {
        VideoListener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Stamps the start of the interval that the next onPause records.
        start_date = getCurrentTimeUsingCalendar();
        File file = null;
        try {
            // Any failure here, for example a null file_name, is swallowed and leaves file null,
            // which the check below handles.
            file = new File(Global.GET_DIRECTORY_FILE_VIDEO + "/", Global.namefileEncrtput(file_name));
        } catch (Exception e) {
        }

        if (pause_video) {
            handler.removeCallbacksAndMessages(null);
            // Streams (type 1) skip the file check. For the other types, a missing local file ends
            // the activity, releasing the player only if it was set to play.
            if (type != 1) {
                if (file == null || !file.exists()) {
                    if (exoPlayer != null) {
                        if (exoPlayer.getPlayWhenReady()) {
                            exoPlayer.release();
                        }
                        finish();
                    }
                    return;
                }
                if (sharedPreference.get_auto_play()) {
                    selectById();
                }

            }
            // Seeks to the remembered or reloaded position and stays paused, so the user resumes
            // playback by hand.
            exoPlayer.seekTo(playbackPosition);
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSurfaceSizeChanged(final int width, final int height) {

        // Sizes the watermark container to the rendered surface, so the overlay covers exactly the
        // video area.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlSizeWaterMark.getLayoutParams();
        lp.width = width;
        lp.height = height;
        rlSizeWaterMark.setLayoutParams(lp);
        if (waterMark != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Replaces the literal "98*" with "0" in the stored phone value, so "98*123"
                    // would display as "0123".
                    waterMark.setText(sharedPreference.get_phone().replace("98*", "0"));
                    waterMark.postInvalid();
                }
            }, 100);
        }
        // Runs on every surface size change and replaces the overlay with a fresh one.
        initiWaterMark();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        VideoListener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }


    public void playVideoWithDecrypteOffline(File file) {
        dbAdapter.open();
        // The database stores a key number for each file, and Global.getkf turns that number into
        // the key text whose bytes form the AES key.
        int number_k = dbAdapter.getKeyNumber(file_name);
        dbAdapter.close();
        String ivKey = "0000000000000000";
        // AES in CTR mode needs a 16-byte IV; the fixed 16-character string supplies it.
        byte[] iv = ivKey.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(Global.getkf(number_k).getBytes(), AES_ALGORITHM);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        try {
            mCipher = Cipher.getInstance(AES_TRANSFORMATION);
            // If the key bytes are not a valid AES length, init throws and the error is only
            // logged, leaving the cipher uninitialised for the data source below.
            mCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        // This local selector shadows the field of the same name, so this player does not use the
        // selector built in initi.
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        exoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();
        videoplay.setPlayer(exoPlayer);  //Set media controller
        videoplay.setControllerHideOnTouch(true);
        videoplay.setControllerAutoShow(true);

        // The player reads the file through this factory, which receives the cipher, key and IV,
        // so the decrypted video is produced in memory as it plays.
        EncryptedFileDataSourceFactory encryptedFileDataSourceFactory = new EncryptedFileDataSourceFactory(mCipher, secretKeySpec, ivParameterSpec, bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        try {
            Uri path = Uri.fromFile(file);
            MediaSource extractorMediaSource = new ProgressiveMediaSource.Factory(encryptedFileDataSourceFactory, extractorsFactory).createMediaSource(path);
            exoPlayer.prepare(extractorMediaSource);
            // Seeks right after prepare, so a position restored by selectById takes effect before
            // playback starts.
            exoPlayer.seekTo(playbackPosition);
            exoPlayer.setPlayWhenReady(true);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }
}
