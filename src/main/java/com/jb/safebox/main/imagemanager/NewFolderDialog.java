/*
 * Builds a two-button dialog for naming a new folder. createView inflates the layout and wires
 * both buttons to this class, onClick forwards cancel to the listener's onLeftClick and confirm to
 * onRightClick, and the typed name is read through getFolderName.
 */
package com.jb.safebox.main.imagemanager;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;

import com.jb.safebox.R;
import com.jb.safebox.util.view.BaseDialog;
import com.jb.safebox.util.view.ConfirmListener;

public class NewFolderDialog extends BaseDialog implements View.OnClickListener {
    private AppCompatEditText nameInput;
    private AppCompatTextView confirmButton;
    private AppCompatTextView cancelButton;
    public String folderName;
    private ConfirmListener listener;

    @Override
    public View createView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.new_image_folder_dialog, null);

        nameInput = (AppCompatEditText) root.findViewById(R.id.new_image_folder_name);
        confirmButton = (AppCompatTextView) root.findViewById(R.id.new_image_folder_sure);
        confirmButton.setOnClickListener(this);
        cancelButton = (AppCompatTextView) root.findViewById(R.id.new_image_folder_cancel);
        cancelButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onViewReady(Dialog dialog, View root) {
    }

    @Override
    public void onClick(View v) {
        // setListener must have been called first; a click with no listener throws
        // NullPointerException.
        if (v == cancelButton) {
            listener.onLeftClick();
        } else if (v == confirmButton) {
            listener.onRightClick();
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public String getFolderName() {
        // Reads the field's current text on every call and caches it in folderName; it only works
        // after createView has run.
        folderName = nameInput.getText().toString();
        return folderName;
    }
}
