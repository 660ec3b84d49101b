/*
 * Confirmation dialog for deleting a message. setContent stores the id and type, and a tap on the
 * delete view passes them to the listener before the dialog closes. Both setters return the dialog
 * so calls can be chained.
 */
package com.mx.welvilor.message;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.next.innovation.takatak.lite.R;

public class MessageDeleteDialog extends AppCompatDialog implements View.OnClickListener {

    private DeleteConfirmListener listener;
    private String contentId;
    private String contentType;

    public MessageDeleteDialog(Context context) {
        super(context, R.style.CustomNonFloatingDialogTheme);
        setContentView(R.layout.dialog_msg);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.bg).setOnClickListener(this);
    }

    public MessageDeleteDialog setListener(DeleteConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Taps on the background or the delete view dismiss the dialog; any other id returns
        // without dismissing.
        switch (view.getId()) {
            case R.id.bg:
                break;
            case R.id.delete:
                // setListener must be called before the delete view is tapped, because the
                // listener is invoked directly.
                listener.onConfirm(contentId, contentType);
                break;
            default:
                return;
        }
        dismiss();
    }

    public MessageDeleteDialog setContent(String contentId, String contentType) {
        this.contentId = contentId;
        this.contentType = contentType;
        return this;
    }

    public interface DeleteConfirmListener {
        void onConfirm(String msgId, String msType);
    }
}
