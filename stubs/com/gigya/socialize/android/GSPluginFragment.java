package com.gigya.socialize.android;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;

/**
 * Stand-in for the sign-in SDK's screen-set dialog: a plain form titled with the screen set, with
 * an email field, a password field, Submit and Cancel. GSAPI answers what they do.
 */
public class GSPluginFragment extends DialogFragment {
    GSObject params;
    GSPluginListener pluginListener;
    GSDialogListener dialogListener;
    boolean canceled = true;

    /**
     * The form is made of plain native views and reads only screenSet from params, unlike the
     * SDK's fragment, which renders the screen set's own web markup.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        final EditText email = new EditText(context);
        email.setHint("Email");
        final EditText password = new EditText(context);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button submit = new Button(context);
        submit.setText("Submit");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GSAPI.getInstance().submit(GSPluginFragment.this, email.getText().toString(), password.getText().toString());
            }
        });
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pluginListener.onEvent(GSPluginFragment.this, GSAPI.event("hide", "reason", "canceled"));
            }
        });
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(email);
        form.addView(password);
        form.addView(submit);
        form.addView(cancel);
        Dialog dialog = new Dialog(context);
        dialog.setTitle(params.getString("screenSet", ""));
        dialog.setContentView(form);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        GSAPI.getInstance().shown(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dialogListener.onDismiss(canceled, null);
    }
}
