/*
 * Builds a dialog from the dialog_custom layout and passes the two button taps to listeners the
 * caller supplies; the texts are set afterwards through the setters. The listeners are attached as
 * given, so the dialog closes only if a listener dismisses it.
 */
package garvidor.companyapp.training.Component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import garvidor.companyapp.training.R;

/** The app's question dialog: a title, a message, an ok and a cancel button. */
public class Dialog_Custom extends Dialog {
    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView tvOk;
    private final TextView tvCancel;

    public Dialog_Custom(Context context, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(context);
        // Must come before setContentView: Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        tvOk = findViewById(R.id.tvOk);
        tvCancel = findViewById(R.id.tvCancel);
        tvOk.setOnClickListener(okListener);
        tvCancel.setOnClickListener(cancelListener);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setMessag(String message) {
        tvMessage.setText(message);
    }

    public void setOkText(String text) {
        tvOk.setText(text);
    }

    public void setCancelText(String text) {
        tvCancel.setText(text);
    }
}
