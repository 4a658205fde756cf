/*
 * Robolectric tests that drive Act_UploadMessage through its taps and check the HTTP requests it
 * makes, against a MockWebServer that setUp starts and points Global.BASE_URL at. Files are picked
 * through Picks, a content provider registered in setUp that serves files written to the app's
 * files folder. The helpers pick, submit, awaitRequest and awaitStarted fake the picker result,
 * queue server answers before the tap, and poll the looper until a request or a started screen
 * appears. uploadingFile is static on the screen, so setUp clears it before each test.
 */
package garvidor.companyapp.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.Act_Record_Voice_New;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.UploadMessage.Act_UploadMessage;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Dialog.Dialog_Ok;
import garvidor.companyapp.training.Base_Partion.Splash.Splash;
import garvidor.companyapp.training.Component.Global;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class UploadMessageTest {
    /**
     * A successful answer from the message API, reused for every call that only needs to succeed.
     */
    private static final String OK = "{\"status\":true,\"message\":\"ok\"}";
    /**
     * The toast the screen shows when submit finds no acceptable file; it is compared word for
     * word.
     */
    private static final String SELECT_FILE = "فایل مورد نظر خود را انتخاب نمایید";
    /**
     * JUnit makes a new test instance, and so a new server, for each test, and tearDown shuts it
     * down.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;

    /** A file manager's picks: content://picks/PATH, typed by the file's extension. */
    public static class Picks extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The MIME type comes only from the extension, and any extension not listed is
            // reported as text/plain.
            String path = uri.getPath();
            return path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".png") ? "image/png" : path.endsWith(".mov") ? "video/QuickTime" : "text/plain";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any query gets one row whose value is the URI's path, so the screen gets the real
            // file path back from a one-column query.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        // Every request goes to the mock server under /api/, which the path checks below expect.
        Global.BASE_URL = server.url("/api/").toString();
        // The flag is static, so without this reset it would carry over from a test that left an
        // upload running.
        Act_UploadMessage.uploadingFile = false;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("uuid", "u1").putString("api_token", "t1")
                .putInt("max_size_upload", 2).commit();
        // Permissions are granted up front, so tapping the media button goes straight to the
        // picker; the no-network test denies one again to see the request.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(Picks.class).create("picks");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Act_UploadMessage start(String type, int typeProduct) {
        // type selects text, image, video or voice. type_product changes the confirmation dialog's
        // type and is sent in the message request.
        Intent intent = new Intent(app, Act_UploadMessage.class).putExtra("type", type).putExtra("product_uuid", "p1")
                .putExtra("type_product", typeProduct);
        return Robolectric.buildActivity(Act_UploadMessage.class, intent).setup().get();
    }

    private Uri file(String name, int size) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return Uri.parse("content://picks" + file.getPath());
    }

    private static void pick(Act_UploadMessage screen, Uri uri) {
        Launch.click(screen.iv_media);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The screen wraps its ACTION_GET_CONTENT request in another intent, so the real request
        // is the one held in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
        // The picked URI is delivered as if the picker had returned OK.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void submit(Act_UploadMessage screen, String... answers) {
        for (String answer : answers) {
            // Answers are queued before the tap because the request may go out while the click's
            // looper work runs.
            server.enqueue(new MockResponse().setBody(answer));
        }
        Launch.click(screen.findViewById(R.id.rlSubmit));
    }

    private RecordedRequest awaitRequest() throws Exception {
        RecordedRequest request = null;
        // Polling runs up to 500 rounds of 10 ms settling, about five seconds, before giving up
        // with null. The settling keeps the main looper running, so callbacks that send the next
        // request are delivered.
        for (int i = 0; i < 500 && request == null; i++) {
            Launch.settle(10);
            request = server.takeRequest(1, TimeUnit.MILLISECONDS);
        }
        return request;
    }

    private static Intent awaitStarted(Activity screen, Class<?> type) throws Exception {
        for (int i = 0; i < 500; i++) {
            Launch.settle(10);
            // Other started intents found along the way are consumed and dropped, so a later call
            // cannot see them.
            for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) {
                    return started;
                }
            }
        }
        return null;
    }

    private void assertUploadedThenSent(Act_UploadMessage screen, String type) throws Exception {
        // Two answers are queued: the upload returns file_uuid F1, and then the message call
        // succeeds.
        submit(screen, "{\"status\":true,\"file_uuid\":\"F1\"}", OK);
        RecordedRequest upload = awaitRequest();
        assertEquals("/api/file/upload", upload.getPath());
        // The multipart body must carry the type field, set to the media type, ahead of the file
        // part.
        assertTrue(upload.getBody().readUtf8().matches("(?s).*name=\"type\".*\r\n\r\n" + type + "\r\n.*name=\"file\".*"));
        RecordedRequest message = awaitRequest();
        // The message request must name the uploaded file's id.
        assertTrue(message.getBody().readUtf8().contains("file_uuid=F1&product_uuid=p1"));
        assertEquals(3, awaitStarted(screen, Dialog_Ok.class).getIntExtra("type", 0));
        // Once the upload is over, the progress bar is at 100 and the static flag is cleared.
        assertEquals(100, screen.progressView_horizontal.getProgress());
        assertFalse(Act_UploadMessage.uploadingFile);
    }

    @Test
    public void textMessageIsCreatedOnTheServerThenConfirmed() throws Exception {
        Act_UploadMessage question = start("text", 2);
        // An empty description is refused before any request is sent; only a toast appears.
        Launch.click(question.findViewById(R.id.rlSubmit));
        assertEquals("لطفا متن پیام خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        question.et_description.setText("سوال اول");
        submit(question, OK);
        RecordedRequest request = awaitRequest();
        assertEquals("/api/message/store", request.getPath());
        // Fields are form-encoded in this fixed order, unused fields are sent empty, and the
        // description is URL-encoded.
        assertEquals("uuid=u1&api_token=t1&description=" + Uri.encode("سوال اول") + "&title=&file_uuid=&product_uuid=p1"
                + "&parent_uuid=&receiver_uuid=&kind=0&type_product=2&link=&type=0", request.getBody().readUtf8());
        // type_product 2 gives confirmation dialog type 1, while type_product 0 below gives type
        // 3.
        assertEquals(1, awaitStarted(question, Dialog_Ok.class).getIntExtra("type", 0));

        Act_UploadMessage comment = start("text", 0);
        comment.et_description.setText("نظر");
        submit(comment, OK);
        assertEquals(3, awaitStarted(comment, Dialog_Ok.class).getIntExtra("type", 0));
    }

    @Test
    public void jpegUnderTheLimitIsUploadedOtherImagesAreRefused() throws Exception {
        Act_UploadMessage screen = start("image", 0);
        // Each rejected pick leaves no file chosen, one for being over the limit and the other for
        // being a png. Submit with no answers queued then only shows a toast.
        pick(screen, file("big.jpg", 2000));
        pick(screen, file("a.png", 10));
        submit(screen);
        assertEquals(SELECT_FILE, ShadowToast.getTextOfLatestToast());
        // 1999 bytes is just under the limit.
        pick(screen, file("a.jpg", 1999));
        assertUploadedThenSent(screen, "image");
    }

    @Test
    public void listedVideoTypeIsUploaded() throws Exception {
        Act_UploadMessage screen = start("video", 0);
        pick(screen, file("a.txt", 10));
        submit(screen);
        assertEquals(SELECT_FILE, ShadowToast.getTextOfLatestToast());
        // .mov is reported as video/QuickTime, which the video screen accepts, unlike the text
        // file before it.
        pick(screen, file("a.mov", 100));
        assertUploadedThenSent(screen, "video");
    }

    @Test
    public void recordedVoiceIsUploadedAsVoice() throws Exception {
        Act_UploadMessage screen = start("voice", 0);
        // On the voice screen, the media button opens the recorder instead of a file picker.
        Launch.click(screen.iv_media);
        ShadowActivity.IntentForResult recorder = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Act_Record_Voice_New.class.getName(), recorder.intent.getComponent().getClassName());
        File voice = new File(app.getFilesDir(), "my_voice.m4a");
        Files.write(voice.toPath(), new byte[500]);
        // The recorder returns a display size, a byte size and a file URI; a byte size of 5000 is
        // over the limit.
        Intent recorded = new Intent().putExtra("size_voice", "500بایت").putExtra("size", 5000L).putExtra("myUriVoice", Uri.fromFile(voice).toString());
        shadowOf(screen).receiveResult(recorder.intent, Activity.RESULT_OK, recorded);
        submit(screen);
        assertEquals(SELECT_FILE, ShadowToast.getTextOfLatestToast());
        // This result differs only in its size of 500, which is accepted. The warning line then
        // shows the base name without extension and the display size.
        shadowOf(screen).receiveResult(recorder.intent, Activity.RESULT_OK, recorded.putExtra("size", 500L));
        assertEquals("نام فایل : my_voice\n حجم فایل : 500بایت", screen.tv_warn_upload.getText().toString());
        assertUploadedThenSent(screen, "voice");
    }

    @Test
    public void pickedFileCanBeDeletedAndAnUploadCancelled() throws Exception {
        Act_UploadMessage screen = start("image", 0);
        pick(screen, file("a.jpg", 100));
        Launch.click(screen.delete_file);
        // Deleting asks for confirmation, and tapping OK clears the picked file.
        Launch.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        submit(screen);
        assertEquals(SELECT_FILE, ShadowToast.getTextOfLatestToast());

        pick(screen, file("a.jpg", 100));
        // NO_RESPONSE leaves the upload hanging, so the flag stays set while the cancel paths are
        // tried.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Launch.click(screen.findViewById(R.id.rlSubmit));
        assertTrue(Act_UploadMessage.uploadingFile);
        // Back during an upload opens a dialog instead of finishing, and Cancel on that dialog
        // keeps the upload going.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        Launch.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel));
        // The cancel-upload button, confirmed with OK, stops the upload, clears the flag and drops
        // the picked file, so submit shows the toast again.
        Launch.click(screen.findViewById(R.id.ivCancel_upload));
        Launch.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        assertFalse(Act_UploadMessage.uploadingFile);
        Launch.click(screen.findViewById(R.id.rlSubmit));
        assertEquals(SELECT_FILE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unauthorizedAnswerLogsOut() throws Exception {
        Act_UploadMessage screen = start("text", 0);
        screen.et_description.setText("x");
        // This 401 answers the message call, and the OK that submit queues afterwards answers the
        // logout request.
        server.enqueue(new MockResponse().setResponseCode(401));
        submit(screen, OK);
        assertTrue(awaitStarted(screen, Splash.class) != null);
        assertTrue(screen.isFinishing());
        // Logging out removes the stored token.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("api_token", null));
        assertEquals("/api/message/store", awaitRequest().getPath());
        RecordedRequest logout = awaitRequest();
        assertEquals("/api/user/logout", logout.getPath());
        // The logout call sends the uuid and token that were stored before.
        assertTrue(logout.getBody().readUtf8().startsWith("uuid=u1&api_token=t1"));
    }

    @Test
    public void withoutNetworkNothingIsSentAndPermissionsAreAskedOneAtATime() throws Exception {
        // With no active network, the submit tap must stop before sending anything and show the
        // check_net string.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Act_UploadMessage screen = start("text", 0);
        screen.et_description.setText("x");
        submit(screen);
        assertEquals(0, server.getRequestCount());
        assertEquals(app.getString(R.string.check_net), ShadowToast.getTextOfLatestToast());

        // Denying one permission makes the media tap ask for it, and the request names only that
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Act_UploadMessage image = start("image", 0);
        Launch.click(image.iv_media);
        // Robolectric records the permission request as a started activity, with the permission
        // names in this extra.
        Intent asked = shadowOf(image).getNextStartedActivity();
        assertEquals("[" + Manifest.permission.READ_EXTERNAL_STORAGE + "]",
                java.util.Arrays.toString(asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
    }
}
