/*
 * Runs the screen for composing a product message of type text, image, video or voice, with an
 * optional attached file that is validated, uploaded and then linked to the message. onCreate
 * reads the extras and shapes the form by type. Tapping the media icon opens either a voice
 * recorder or a system file chooser, and onActivityResult checks the returned file's type and size
 * before storing it in uriFile or myUriVoice. On submit, text goes straight to Create_Message,
 * while other types are uploaded first and Upload_Message then creates the message with the
 * returned file id. The static uploadingFile flag gates picking, submitting, deleting and leaving
 * the screen.
 */
package garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.UploadMessage;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.rey.material.widget.ProgressView;
import com.wang.avi.AVLoadingIndicatorView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

import javax.inject.Inject;

import garvidor.companyapp.training.BaseModel.Ser_Status_Change;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity.Act_Record_Voice_New;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Dialog.Dialog_Ok;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Model.Ser_Message_Store;
import garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Model.Ser_Upload_File;
import garvidor.companyapp.training.Base_Partion.Splash.Splash;
import garvidor.companyapp.training.Component.ClsSharedPreference;
import garvidor.companyapp.training.Component.Dialog_Custom;
import garvidor.companyapp.training.Component.FileUtils;
import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.Network.RetrofitApiInterface;
import garvidor.companyapp.training.R;
import garvidor.companyapp.training.Srtuctures.UnauthorizedView;

public class Act_UploadMessage extends AppCompatActivity implements UploadMessageView, UnauthorizedView {
    /**
     * Request code for the voice recorder. It differs from FILE_SELECT_CODE so onActivityResult
     * can tell the two results apart.
     */
    private static final int FILE_voice = 5;
    /**
     * Static, so its value is shared by every instance of this class and outlives any one activity
     * while the process lives. It is true from showWait_upload until removeWait_upload or
     * cancelUpload.
     */
    public static boolean uploadingFile;
    private static final int FILE_SELECT_CODE = 0;
    /**
     * One of three request codes (with the read and write codes below) that
     * onRequestPermissionsResult switches on to choose its message.
     */
    private static final int PERMISSION_REQUEST_PARTIAL_WAKE_LOCK = 3;
    @BindView(R.id.progressView_horizontal)
    public ProgressBar progressView_horizontal;
    @BindView(R.id.ct_public_private)
    public ConstraintLayout ct_public_private;
    @BindView(R.id.rl_upload)
    public RelativeLayout rl_upload;
    @BindView(R.id.clRoot)
    public ConstraintLayout clRoot;
    @BindView(R.id.tv_title)
    public TextView tv_title_toolbar;
    @BindView(R.id.et_description_upload_question)
    public EditText et_description;
    @BindView(R.id.cl_file)
    public ConstraintLayout cl_file;
    @BindView(R.id.rlBgUpload)
    public RelativeLayout rlBgUpload;
    @BindView(R.id.tv_submit)
    public TextView tv_submit;
    @BindView(R.id.delete_file)
    public TextView delete_file;
    @BindView(R.id.tv_warn_upload_file_question)
    public TextView tv_warn_upload;
    @BindView(R.id.iv_media_question)
    public ImageView iv_media;
    @BindView(R.id.tv_size_file)
    public TextView tv_size_file;
    @BindView(R.id.AVLoading)
    public AVLoadingIndicatorView AVLoading;
    @BindView(R.id.pv_uploadImage)
    public ProgressView pv_uploadImage;
    @BindView(R.id.tv_progress_percentage)
    public TextView tv_progress_percentage;
    /**
     * Filled by the injection call in onCreate, which runs before the presenter is built. Swapping
     * that order would hand the presenter a null interface.
     */
    @Inject
    public RetrofitApiInterface retrofitApiInterface;
    private final int PERMISSION_WRITE_REQUEST_CODE = 1;
    private final int PERMISSION_READ_REQUEST_CODE = 2;
    @BindView(R.id.sw_public_private)
    public Switch sw_public;
    private UploadMessagePresenter uploadMessagePresenter;
    /**
     * file_uuid stays "" for text messages and becomes the server-returned id after an upload.
     * type is expected to be "text", "image", "video" or "voice", the cases the code branches on.
     */
    private String product_uuid, file_uuid, description, type;
    private ClsSharedPreference sharedPreference;
    /**
     * Size in bytes. It is compared as sizeFile / 1000 against get_max_size_upload, so that limit
     * is in units of 1000 bytes. For example, 5,400,000 bytes gives 5400, which passes a limit of
     * 10000.
     */
    private long sizeFile = 0;
    private String size_voice;
    /**
     * Set only by a valid chooser pick. validation checks this before myUriVoice, so a chooser
     * file takes precedence over a recording.
     */
    private Uri uriFile = null;
    /**
     * Set from the recorder's result. It is cleared again when the recording is over the size
     * limit, on cancel and on delete.
     */
    private Uri myUriVoice=null;
    private Context continst;
    private int type_product;
    /**
     * Sent with the message. validation overwrites it at each submit from the public switch: 1
     * when checked, 0 otherwise.
     */
    private int kind = 1;
    private Animation animationGoTop, animationGoBottom;
    private Dialog_Custom Dialog_CustomeInst;
    private int percent;
    /**
     * Static reference to the most recently created instance, assigned in onCreate and returned by
     * getInstance.
     */
    private static Act_UploadMessage act_uploadMessage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_question);
        ((Global) getApplication()).getGitHubComponent().inject_upload_question(this);
        // Binding must follow setContentView, because ButterKnife looks the annotated views up in
        // the inflated layout.
        ButterKnife.bind(this);
        continst = this;
        act_uploadMessage = this;
        sharedPreference = new ClsSharedPreference(this);
        // This activity is passed as both the upload view and the unauthorized view, so every
        // presenter callback below lands here.
        uploadMessagePresenter = new UploadMessagePresenter(retrofitApiInterface, this, this);

        // animationGoTop slides 120 px up into place over 500 ms. animationGoBottom, below, slides
        // 120 px down and is started in cancelUpload.
        animationGoTop = new TranslateAnimation(0, 0, 120, 0);
        animationGoTop.setDuration(500);

        animationGoBottom = new TranslateAnimation(0, 0, 0, 120);
        animationGoBottom.setDuration(500);

        // The extras are read without a null check. type_product defaults to 0, and 2 selects
        // question wording while any other value selects comment wording.
        Bundle bundle = getIntent().getExtras();
        type_product = bundle.getInt("type_product", 0);
        type = bundle.getString("type");
        product_uuid = bundle.getString("product_uuid");

        if (type_product == 2) {
            ct_public_private.setVisibility(View.GONE);
            tv_submit.setText(R.string.questiontext);
            et_description.setHint(R.string.sabtsoal);
        } else {
            ct_public_private.setVisibility(View.GONE);
            tv_submit.setText(R.string.sendcomment);
            et_description.setHint(R.string.sabtcomment);
        }

        checkTypeOfQuestion(type);
    }

    private void checkTypeOfQuestion(String type) {
        // The hint divides the limit by 1000 and labels it in megabytes. For example, a limit of
        // 20000 shows 20.
        tv_size_file.setHint("حداکثر حجم فایل انتخابی : " + sharedPreference.get_max_size_upload() / 1000 + " مگابایت");
        // A "text" message hides the file box entirely. An unmatched type leaves the layout's
        // default title and icon.
        switch (type) {
            case "text":
                tv_title_toolbar.setText("ثبت پیام متنی");
                cl_file.setVisibility(View.GONE);
                break;
            case "image":
                tv_title_toolbar.setText("ثبت پیام عکسی");
                tv_warn_upload.setText("فایل مورد نظر خود را آپلود نمایید");
                iv_media.setImageDrawable(getResources().getDrawable(R.drawable.ic_upload_file_gray_42dp));
                break;
            case "video":
                tv_title_toolbar.setText("ثبت پیام وید\u064aویی");
                tv_warn_upload.setText("فایل مورد نظر خود را آپلود نمایید");
                iv_media.setImageDrawable(getResources().getDrawable(R.drawable.ic_upload_file_gray_42dp));
                break;
            case "voice":
                tv_title_toolbar.setText("ثبت پیام صوتی");
                tv_warn_upload.setText("فایل مورد نظر خود را آپلود نمایید");
                iv_media.setImageDrawable(getResources().getDrawable(R.drawable.ic_upload_file_gray_42dp));
                break;
        }
    }

    @OnClick(R.id.iv_media_question)
    public void IvClicked() {
        TypeQuestion(type);
    }

    /**
     * While an upload runs, it only shows a wait toast. Otherwise "voice" opens the recorder,
     * "video" and "image" open the chooser, and "text" does nothing.
     */
    private void TypeQuestion(String type) {
        if (!uploadingFile) {
            if (type.equals("voice")) {
                Intent intent_voice = new Intent(this, Act_Record_Voice_New.class);
                startActivityForResult(intent_voice, FILE_voice);

            } else if (type.equals("video") || type.equals("image")) {
                showFileChooser();
            }
        } else {
            Toast.makeText(continst, "در حال آپلود . منتظر بمانید", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each check/request pair below covers one permission. The request results only produce toasts
     * in onRequestPermissionsResult.
     */
    private boolean checkPermissionWakeLock() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionWakeLock() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WAKE_LOCK}, PERMISSION_REQUEST_PARTIAL_WAKE_LOCK);
    }

    private boolean checkPermissionReadEx() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionReadEx() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_REQUEST_CODE);
    }

    private boolean checkPermissionWriteEx() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionWriteEx() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_REQUEST_CODE);
    }

    /**
     * The permissions are checked in a fixed order: wake lock, read, then write. The first missing
     * one is requested and the method returns without opening the chooser, so the user must tap
     * again after granting. For example, with wake lock granted and read denied, only the read
     * request is made.
     */
    private void showFileChooser() {
        if (checkPermissionWakeLock()) {
            if (checkPermissionReadEx()) {
                if (checkPermissionWriteEx()) {
                    if (Global.NetworkConnection()) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // Accepts any MIME type here. Filtering by type happens afterwards in
                        // onActivityResult.
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        try {
                            // The chooser can fail with ActivityNotFoundException when no
                            // installed app handles GET_CONTENT. That case is caught and reported
                            // in a snackbar.
                            startActivityForResult(Intent.createChooser(intent, "فایلی را انتخاب کنید"), FILE_SELECT_CODE);
                        } catch (android.content.ActivityNotFoundException ex) {
                            Snackbar.make(findViewById(R.id.root), "لطفا یک نرم افزار مدیریت فایل نصب کنید.", Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(findViewById(R.id.root), "اینترنت خود را چک کنید!", Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    requestPermissionWriteEx();
                }
            } else {
                requestPermissionReadEx();
            }
        } else {
            requestPermissionWakeLock();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_WRITE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(continst, "دسترسی ثبت شد", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(continst, "دسترسی به نوشتن بر روی کارت حافظه برای برنامه نیاز است", Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_READ_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(continst, "دسترسی ثبت شد", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(continst, "دسترسی به خواندن محتوا از کارت حافظه برای برنامه نیاز است", Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_REQUEST_PARTIAL_WAKE_LOCK:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(continst, "دسترسی ثبت شد", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(continst, "دسترسی WAKE_LOCK برای برنامه نیاز است", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @OnClick(R.id.rlSubmit)
    public void rlSubmit() {
        validation();
    }

    private void validation() {
        // The description and the public switch are read at submit time. Upload_Message later
        // re-reads the description but reuses this kind.
        description = et_description.getText().toString();
        if (sw_public.isChecked()) {
            kind = 1;
        } else {
            kind = 0;
        }
        // A text message skips uploading and calls Create_Message directly with an empty
        // file_uuid. An empty description is rejected first.
        if (type.equals("text")) {
            if (description.length() == 0) {
                Toast.makeText(continst, "لطفا متن پیام خود را وارد نمایید", Toast.LENGTH_SHORT).show();
            } else {
                file_uuid = "";
                if (Global.NetworkConnection()) {
                    uploadMessagePresenter.Create_Message(sharedPreference.get_uuid(),
                            sharedPreference.get_api_token(),
                            description,
                            "",
                            file_uuid,
                            product_uuid,
                            "",
                            "",
                            kind,
                            type_product,
                            "",
                            0);
                } else {
                    Toast.makeText(continst, R.string.check_net, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Other types upload first, and the file id comes back through Upload_Message. A
            // chooser file is sent with the current type, while a recording is always sent as
            // "voice".
            if (!uploadingFile) {
                if (uriFile != null) {
                    if (Global.NetworkConnection()) {
                        uploadMessagePresenter.uploadFile(sharedPreference.get_api_token(), sharedPreference.get_uuid(), uriFile, type, "message", 0);
                    } else {
                        Toast.makeText(continst, R.string.check_net, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (myUriVoice == null) {
                        Toast.makeText(continst, "فایل مورد نظر خود را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Global.NetworkConnection()) {
                            uploadMessagePresenter.uploadFile(sharedPreference.get_api_token(),
                                    sharedPreference.get_uuid(),
                                    myUriVoice,
                                    "voice",
                                    "message",
                                    0);
                        } else {
                            Toast.makeText(continst, R.string.check_net, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                Toast.makeText(continst, "در حال آپلود . منتظر بمانید", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void iv_back() {
        // Same behavior as onBackPressed: while uploading it asks for confirmation instead of
        // closing.
        if (uploadingFile) {
            showdialog();
        } else {
            finish();
            overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled pick or recording keeps whatever was selected
        // before.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FILE_voice:
                    // The recorder returns a display size string, the byte size under "size" and
                    // the URI as a string under "myUriVoice".
                    size_voice = data.getStringExtra("size_voice");
                    sizeFile = data.getLongExtra("size", 0);
                    myUriVoice = Uri.parse(data.getStringExtra("myUriVoice"));
                    cl_file.setBackground(getResources().getDrawable(R.drawable.shape_border_dashlinered));
                    delete_file.setVisibility(View.VISIBLE);

                    // On overflow, myUriVoice is cleared, so a later submit reports that no file
                    // is selected.
                    if (sharedPreference.get_max_size_upload() > (sizeFile / 1000)) {
                        tv_warn_upload.setTextColor(getResources().getColor(R.color.gray_a3a3a3));
                        tv_warn_upload.setText("حجم فایل : " + size_voice);
                        tv_size_file.setVisibility(View.GONE);

                        tv_warn_upload.setText("نام فایل : my_voice\n حجم فایل : " + size_voice);
                        iv_media.setImageDrawable(getResources().getDrawable(R.drawable.ic_addedvoice_file));
                    } else {
                        myUriVoice = null;
                        Snackbar.make(findViewById(R.id.root), getResources().getString(R.string.max_size_error), Snackbar.LENGTH_SHORT).show();
                    }
                    break;

                case FILE_SELECT_CODE:
                    ContentResolver resolver = getContentResolver();
                    if (data != null && data.getData() != null) {

                        // Clears any earlier selection before checking. A rejected pick therefore
                        // leaves no file selected, even if the previous pick was valid.
                        uriFile = null;
                        tv_warn_upload.setText("فایل خود را وارد نمایید");
                        Uri _uri = data.getData();
                        // The MIME type comes from the content resolver. When it is null, the
                        // error_format snackbar is shown and nothing is stored.
                        String mime = resolver.getType(_uri);
                        if (mime != null) {
                            // Lowercasing the type makes the list match regardless of case, for
                            // example "video/MP4" and "video/mp4".
                            mime = mime.toLowerCase();
                            // The byte size is read from the filesystem path that
                            // FileUtils.getPath resolves for the URI.
                            File file = new File("" + FileUtils.getPath(continst, _uri));
                            sizeFile = file.length();
                            if (type.equals("video")) {
                                // Only these seven video MIME types are accepted. Any other type
                                // shows a format error and returns.
                                if (mime.equals("video/mp4") || mime.equals("video/ogg")
                                        || mime.equals("video/m4v")
                                        || mime.equals("video/x-matroska")
                                        || mime.equals("video/quicktime")
                                        || mime.equals("video/avi")
                                        || mime.equals("video/x-ms-wmv")) {
                                    // Same size rule as for voice. For example, 30,000,000 bytes
                                    // gives 30000, which is rejected under a limit of 25000.
                                    if (sharedPreference.get_max_size_upload() > (sizeFile / 1000)) {
                                        uriFile = _uri;
                                        tv_warn_upload.setTextColor(getResources().getColor(R.color.gray_a3a3a3));
                                        iv_media.setImageDrawable(getResources().getDrawable(R.drawable.ic_added_file));
                                        cl_file.setBackground(getResources().getDrawable(R.drawable.shape_border_dashlinered));
                                        delete_file.setVisibility(View.VISIBLE);
                                        tv_warn_upload.setText(file.getName() + "\n حجم فایل : " + Global.humanReadableByteCount(file.length(), false));
                                    } else {
                                        Snackbar.make(findViewById(R.id.root), getResources().getString(R.string.max_size_error), Snackbar.LENGTH_SHORT).show();
                                        // Each early return skips the visibility updates at the
                                        // end of this branch, so the progress bar and hint stay as
                                        // they were.
                                        return;
                                    }
                                } else {
                                    Snackbar.make(findViewById(R.id.root), "فرمت فایل انتخابی صحیح نمی باشد.", Snackbar.LENGTH_SHORT).show();
                                    return;
                                }
                            } else if (type.equals("image")) {
                                // Images must be JPEG, reported as either "image/jpeg" or
                                // "image/jpg".
                                if (mime.equals("image/jpeg") || mime.equals("image/jpg")) {
                                    if (sharedPreference.get_max_size_upload() > (sizeFile / 1000)) {
                                        uriFile = _uri;
                                        tv_warn_upload.setTextColor(getResources().getColor(R.color.gray_a3a3a3));
                                        iv_media.setImageDrawable(getResources().getDrawable(R.drawable.ic_addedimage_file));
                                        cl_file.setBackground(getResources().getDrawable(R.drawable.shape_border_dashlinered));
                                        delete_file.setVisibility(View.VISIBLE);
                                        tv_warn_upload.setText(file.getName() + "\n حجم فایل : " + Global.humanReadableByteCount(file.length(), false));
                                    } else {
                                        Snackbar.make(findViewById(R.id.root), getResources().getString(R.string.max_size_error), Snackbar.LENGTH_SHORT).show();
                                        return;
                                    }
                                } else {
                                    Snackbar.make(findViewById(R.id.root), "نوع فایل انتخاب شده باید jpg یا jpeg باشد.", Snackbar.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                // A type other than video or image stores nothing and returns.
                                return;
                            }
                            // Reached only after an accepted pick: it shows the file label and
                            // icon, hides the size hint and hides any leftover progress bar.
                            tv_warn_upload.setVisibility(View.VISIBLE);
                            tv_size_file.setVisibility(View.GONE);
                            iv_media.setVisibility(View.VISIBLE);
                            progressView_horizontal.setVisibility(View.GONE);
                        } else {
                            Snackbar.make(findViewById(R.id.root), getResources().getString(R.string.error_format), Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(findViewById(R.id.root), getResources().getString(R.string.pick_error), Snackbar.LENGTH_SHORT).show();
                    }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (uploadingFile) {
            showdialog();
        } else {
            finish();
            overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
        }
    }

    @Override
    public void Create_Message(Ser_Message_Store ser_message_store) {
        tv_size_file.setVisibility(View.GONE);
        sharedPreference.setReload(true);
        Intent intent = new Intent(continst, Dialog_Ok.class);
        if (type_product == 2) {
            intent.putExtra("type", 1);
        } else {
            intent.putExtra("type", 3);
        }
        startActivity(intent);
    }

    @Override
    public void showWait() {
        AVLoading.setVisibility(View.VISIBLE);
        tv_submit.setVisibility(View.INVISIBLE);
    }

    @Override
    public void removeWait() {
        AVLoading.setVisibility(View.INVISIBLE);
        tv_submit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(String appErrorMessage) {
        Toast.makeText(this, R.string.errorserver, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        pv_uploadImage.setProgress(100f);
    }

    @Override
    public void onServerFailure(Ser_Message_Store ser_message_store) {
        Toast.makeText(this, R.string.error_server_Failure, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void Upload_Message(Ser_Upload_File ser_upload_file) {

        file_uuid = ser_upload_file.getFile_uuid();
        description = et_description.getText().toString();

        if (ser_upload_file.isStatus()) {
            uploadMessagePresenter.Create_Message(sharedPreference.get_uuid(),
                    sharedPreference.get_api_token(),
                    description,
                    "",
                    file_uuid,
                    product_uuid,
                    "",
                    "",
                    kind,
                    type_product,
                    "",
                    0);
        } else {
            progressView_horizontal.setProgress(0);
            Toast.makeText(continst, "خطا در اپلود فایل", Toast.LENGTH_SHORT).show();
        }
        tv_size_file.setVisibility(View.GONE);
    }

    @Override
    public void onFailure_upload(String appErrorMessage) {
        Toast.makeText(this, R.string.errorserver, Toast.LENGTH_SHORT).show();
        progressView_horizontal.setProgress(0);
    }

    @Override
    public void onServerFailure_upload(Ser_Upload_File ser_upload_file) {
        Toast.makeText(this, R.string.error_server_Failure, Toast.LENGTH_SHORT).show();
        progressView_horizontal.setProgress(0);
    }

    @Override
    public void showWait_upload() {
        Toast.makeText(continst, "در انتظار اپلود", Toast.LENGTH_SHORT).show();
        uploadingFile = true;
        progressView_horizontal.setVisibility(View.VISIBLE);
        progressView_horizontal.setProgress(0);
        iv_media.setVisibility(View.GONE);
        tv_warn_upload.setVisibility(View.GONE);
        delete_file.setVisibility(View.VISIBLE);
        delete_file.setText("لغو بارگذاری");
    }

    @Override
    public void removeWait_upload() {
        uploadingFile = false;
    }

    @Override
    public void showWait_logout() {

    }

    @Override
    public void removeWait_logout() {

    }

    @Override
    public void Responce_logout(Ser_Status_Change ser_status_change) {
        sharedPreference.logoutUser();

        Intent intent = new Intent(continst, Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        continst.startActivity(intent);
        Toast.makeText(continst, "خارج شدید", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure_logout(String appErrorMessage) {
        sharedPreference.logoutUser();
        Intent intent = new Intent(continst, Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
       continst.startActivity(intent);
        Toast.makeText(continst, "خارج شدید", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onServerFailure_logout(Ser_Status_Change ser_status_change) {
        sharedPreference.logoutUser();
        Intent intent = new Intent(continst, Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        continst.startActivity(intent);
        Toast.makeText(continst, "خارج شدید", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWait_percent(int percent) {
        this.percent = percent;
        progressView_horizontal.setProgress(percent);
    }

    @Override
    public void SetLogOut() {
        uploadMessagePresenter.Logout(sharedPreference.get_uuid(), sharedPreference.get_api_token(), Global.getDeviceId_2(), Global.getMacAddr(), 0);
        sharedPreference.logoutUser();
        Intent intent = new Intent(Act_UploadMessage.this, Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_FROM_BACKGROUND);
        startActivity(intent);
        finish();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Shown when leaving during an upload. Confirming cancels the upload and closes the screen,
     * while declining only dismisses and the upload continues.
     */
    private void showdialog() {
        Dialog_CustomeInst = new Dialog_Custom(continst, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog_CustomeInst is overwritten by each of the three dialog builders.
                // Dismissing therefore always targets the most recently built dialog.
                Dialog_CustomeInst.dismiss();
                cancelUpload();
                finish();
                overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_CustomeInst.dismiss();
            }
        });
        Dialog_CustomeInst.setMessag("آیا مایل به لغو آپلود هستید ؟");
        Dialog_CustomeInst.setOkText("بلی");
        Dialog_CustomeInst.setTitle("لغو آپلود");
        Dialog_CustomeInst.setCancelText("نه ادامه میدهم");
        Dialog_CustomeInst.show();
    }

    private void dialog_deleteFile() {
        // Confirming removes the chosen file through deletefile. Declining only dismisses the
        // dialog.
        Dialog_CustomeInst = new Dialog_Custom(continst, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_CustomeInst.dismiss();
                deletefile();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_CustomeInst.dismiss();
            }
        });
        Dialog_CustomeInst.setMessag("آیا مایل به حذف فایل هستید ؟");
        Dialog_CustomeInst.setOkText("بلی");
        Dialog_CustomeInst.setTitle("حذف فایل");
        Dialog_CustomeInst.setCancelText("خیر");
        Dialog_CustomeInst.show();
    }

    @OnClick(R.id.ivCancel_upload)
    public void onClickIvCancel_upload(View view) {
        dialogCancelUpload();
    }

    @OnClick(R.id.delete_file)
    public void onClickdelete_file(View view) {
        // The same view deletes a chosen file when idle and cancels the upload while one runs,
        // matching the label set in showWait_upload.
        if (!uploadingFile)
            dialog_deleteFile();
        else {
            dialogCancelUpload();
        }
    }

    private void dialogCancelUpload() {
        // Like showdialog, but confirming cancels the upload and keeps this screen open.
        Dialog_CustomeInst = new Dialog_Custom(continst, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_CustomeInst.dismiss();
                cancelUpload();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_CustomeInst.dismiss();
            }
        });
        Dialog_CustomeInst.setMessag("آیا مایل به لغو آپلود هستید ؟");
        Dialog_CustomeInst.setOkText("بلی");
        Dialog_CustomeInst.setTitle("لغو آپلود");
        Dialog_CustomeInst.setCancelText("نه ادامه میدهم");
        Dialog_CustomeInst.show();
    }

    private void cancelUpload() {
        // The presenter is told to stop before the flag and both URIs are cleared. The next submit
        // then needs a new pick, and the file box is restored to its empty look.
        uploadMessagePresenter.onDestroy();
        uploadingFile = false;
        uriFile = null;
        myUriVoice=null;
        rl_upload.setVisibility(View.GONE);
        rl_upload.startAnimation(animationGoBottom);
        progressView_horizontal.setVisibility(View.GONE);
        iv_media.setVisibility(View.VISIBLE);
        tv_warn_upload.setVisibility(View.VISIBLE);
        delete_file.setVisibility(View.GONE);
        tv_warn_upload.setText("فایل مورد نظر خود را آپلود نمایید");
        iv_media.setImageDrawable(getResources().getDrawable(R.drawable.ic_upload_file_gray_42dp));
        cl_file.setBackground(getResources().getDrawable(R.drawable.shape_border_dashline));
    }

    private void deletefile() {
        // Unlike cancelUpload, this restores the max-size hint and the gray text color. It leaves
        // uploadingFile alone, since the delete click reaches it only when no upload runs.
        delete_file.setVisibility(View.GONE);
        tv_size_file.setVisibility(View.VISIBLE);

        tv_size_file.setHint("حداکثر حجم فایل انتخابی : " + sharedPreference.get_max_size_upload() / 1000 + " مگابایت");
        cl_file.setBackground(getResources().getDrawable(R.drawable.shape_border_dashline));
        uploadMessagePresenter.onDestroy();
        tv_warn_upload.setText("فایل مورد نظر خود را آپلود نمایید");
        tv_warn_upload.setTextColor(getResources().getColor(R.color.gray_afafaf));
        iv_media.setImageDrawable(getResources().getDrawable(R.drawable.ic_upload_file_gray_42dp));
        uriFile = null;
        myUriVoice=null;
        uploadMessagePresenter.onDestroy();
    }

    /**
     * Returns the instance last assigned in onCreate, or null if none has been created yet.
     */
    public static Act_UploadMessage getInstance() {
        return act_uploadMessage;
    }
}
