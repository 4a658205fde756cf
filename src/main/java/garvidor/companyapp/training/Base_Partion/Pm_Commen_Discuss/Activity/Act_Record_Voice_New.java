/*
 * Records one voice clip from the microphone into a fixed file in the app's cache and hands it
 * back to the calling screen. A tap on tv_record either starts a recording or, when one is
 * running, stops it. A non-null recorder field is what marks a recording in progress, so
 * startRecording, stopRecording and onDestroy each set or clear it. Stopping finishes the screen
 * with RESULT_OK; leaving any other way ends it without a result set here.
 */
package garvidor.companyapp.training.Base_Partion.Pm_Commen_Discuss.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;

import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.R;

/**
 * Records a voice message. The first tap starts recording, the second stops it and returns
 * "size_voice" (display text), "size" (bytes) and "myUriVoice" (a URI string) to the caller.
 */
public class Act_Record_Voice_New extends AppCompatActivity {
    /**
     * Request code sent along with the microphone permission request.
     */
    private static final int PERMISSION_RECORD_REQUEST_CODE = 1;
    @BindView(R.id.tv_record)
    public TextView tv_record;
    private MediaRecorder recorder;
    private File voiceFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice);
        ButterKnife.bind(this);
        // The file name never changes, so each recording overwrites the previous clip.
        voiceFile = new File(getCacheDir(), "my_voice.m4a");
    }

    @OnClick(R.id.tv_record)
    public void tv_record() {
        if (recorder != null) {
            stopRecording();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // A grant doesn't start recording by itself; once the permission is in place, the next
            // tap reaches startRecording.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_RECORD_REQUEST_CODE);
        } else {
            startRecording();
        }
    }

    private void startRecording() {
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder, and the output
        // file before prepare; another order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(voiceFile.getPath());
        try {
            recorder.prepare();
            recorder.start();
            tv_record.setText(R.string.record_stop);
        } catch (IOException | RuntimeException e) {
            // The half-set-up recorder is released and the field cleared, so the next tap tries to
            // start again instead of calling stop on it.
            recorder.release();
            recorder = null;
            Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        recorder.stop();
        recorder.release();
        recorder = null;
        Intent data = new Intent();
        // The length is read after stop and release, once the recorder has finished writing the
        // file.
        data.putExtra("size_voice", Global.getFileSize(voiceFile.length()));
        data.putExtra("size", voiceFile.length());
        data.putExtra("myUriVoice", Uri.fromFile(voiceFile).toString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onDestroy() {
        // Leaving the screen while recording lands here: the recorder is freed and no result is
        // set.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
