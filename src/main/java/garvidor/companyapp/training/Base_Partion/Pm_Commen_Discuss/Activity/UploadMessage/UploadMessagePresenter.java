/*
 * Runs the message screen's three server calls (creating a message, uploading a file and logging
 * out) and turns each reply into calls on UploadMessageView. Every public method shows its own
 * wait indicator and passes its Retrofit call to enqueue with the matching view callbacks, so one
 * shared path decides between 401, success, server failure and network failure. Calls in flight
 * are kept in a list so that onDestroy can cancel them when the screen goes away. Upload progress
 * is measured by ProgressBody while OkHttp writes the file, then posted to the main thread.
 */
package garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.UploadMessage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import garvidor.companyapp.training.BaseModel.Ser_Status_Change;
import garvidor.companyapp.training.Component.FileUtils;
import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.Network.RetrofitApiInterface;
import garvidor.companyapp.training.Srtuctures.UnauthorizedView;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the message screen's calls to the server: each shows its wait, then reports success, a
 * server failure (status false), a failure, or 401 Unauthorized back to the screen.
 */
public class UploadMessagePresenter {
    private final RetrofitApiInterface retrofitApiInterface;
    private final UploadMessageView view;
    private final UnauthorizedView unauthorizedView;
    /**
     * Calls sent but not yet answered; each is added in enqueue and removed by its own callback.
     */
    private final List<Call<?>> calls = new ArrayList<>();
    /**
     * Used by ProgressBody, whose writeTo runs on OkHttp's thread, to reach the view on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadMessagePresenter(RetrofitApiInterface retrofitApiInterface, UploadMessageView view, UnauthorizedView unauthorizedView) {
        this.retrofitApiInterface = retrofitApiInterface;
        this.view = view;
        this.unauthorizedView = unauthorizedView;
    }

    public void Create_Message(String uuid, String api_token, String description, String title, String file_uuid,
                               String product_uuid, String parent_uuid, String receiver_uuid, int kind,
                               int type_product, String link, int type) {
        view.showWait();
        enqueue(retrofitApiInterface.Create_Message(uuid, api_token, description, title, file_uuid, product_uuid,
                        parent_uuid, receiver_uuid, kind, type_product, link, type),
                view::removeWait, view::Create_Message, view::onServerFailure, view::onFailure);
    }

    public void uploadFile(String api_token, String uuid, Uri uri, String type, String section, int kind) {
        File file = new File("" + FileUtils.getPath(Global.getAppContext(), uri));
        // The form part is named file and keeps the local file name; its body is ProgressBody, so
        // the bytes are read from disk only while the request is written.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), new ProgressBody(file));
        view.showWait_upload();
        // Each text field goes as a text/plain part; kind is sent as its decimal digits, so 3
        // becomes "3".
        enqueue(retrofitApiInterface.uploadFile(text(api_token), text(uuid), text(type), text(section),
                        text(String.valueOf(kind)), part),
                view::removeWait_upload, view::Upload_Message, view::onServerFailure_upload, view::onFailure_upload);
    }

    public void Logout(String uuid, String api_token, String device_id, String mac, int type) {
        view.showWait_logout();
        enqueue(retrofitApiInterface.Logout(uuid, api_token, device_id, mac, type),
                view::removeWait_logout, view::Responce_logout, view::onServerFailure_logout, view::onFailure_logout);
    }

    /** Cancels the calls in flight; a cancelled call reports nothing. */
    public void onDestroy() {
        // Cancelling an enqueued call makes Retrofit report onFailure with isCanceled true, which
        // enqueue's callback skips, so the view hears nothing more from these calls.
        for (Call<?> call : calls) {
            call.cancel();
        }
        calls.clear();
    }

    private static RequestBody text(String value) {
        // A null value is sent as an empty part.
        return RequestBody.create(MediaType.parse("text/plain"), value == null ? "" : value);
    }

    /**
     * Shared reply path for the three calls: T is the reply type, and its isStatus decides
     * success. With the callback executor AppModule gives Retrofit, these callbacks arrive on the
     * main thread, so the list and the view are touched only there.
     */
    private <T extends Ser_Status_Change> void enqueue(Call<T> call, Runnable removeWait, Consumer<T> success,
                                                       Consumer<T> serverFailure, Consumer<String> failure) {
        calls.add(call);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                calls.remove(call);
                removeWait.run();
                // A 401 goes only to unauthorizedView; neither success nor serverFailure is
                // called, whatever the body.
                if (response.code() == 401) {
                    unauthorizedView.SetLogOut();
                } else if (response.body() != null && response.body().isStatus()) {
                    success.accept(response.body());
                } else {
                    serverFailure.accept(response.body());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                calls.remove(call);
                // A cancelled call stops here, before removeWait, so a destroyed screen isn't
                // touched.
                if (call.isCanceled()) {
                    return;
                }
                removeWait.run();
                failure.accept(t.getMessage());
            }
        });
    }

    /** The file's bytes, with the share sent so far reported to the screen in percent. */
    private class ProgressBody extends RequestBody {
        private final File file;

        ProgressBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Math.max keeps the divisor at least 1, so an empty file causes no division by zero;
            // such a file writes nothing, and only onFinish is posted.
            long total = Math.max(1, file.length());
            long sent = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = new FileInputStream(file)) {
                for (int read; (read = in.read(buffer)) != -1; ) {
                    sink.write(buffer, 0, read);
                    sent += read;
                    // The share sent so far, rounded down: for a 20,000-byte file, chunks of 8192
                    // give 40, then 81, then 100.
                    int percent = (int) (100 * sent / total);
                    // percent is a fresh local on each pass, so each posted lambda shows the value
                    // for its own chunk.
                    mainHandler.post(() -> view.showWait_percent(percent));
                }
            }
            // Posted after the last byte is written into the sink, before the server's reply
            // arrives.
            mainHandler.post(view::onFinish);
        }
    }
}
