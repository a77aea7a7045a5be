/*
 * Lets the user edit their display name: onCreate inflates the layout, and initViews pre-fills the
 * field from the facade's currentUser and wires the submit button. A non-blank trimmed name goes
 * to submitUserName, which sends a copy of the user with the new name through
 * GameVideoFacade.updateUserInfo. The listener shows the shared loading dialog when the request
 * begins, then hides it and closes this dialog on success or failure.
 */
package com.norbelor.game.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norbelor.game.R;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DialogUtils;
import com.norbelor.game.util.StringUtils;

public class ModifyUserNameDialog extends Dialog {
    private EditText nameEdit;
    private Button submitButton;

    public ModifyUserNameDialog(@NonNull Context context) {
        super(context, R.style.TransparentBackgroundDialog);
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        submitButton = (Button) findViewById(R.id.btn_submit);
        currentUser = GameVideoFacade.shareInstance().currentUser;
        nameEdit.setText(currentUser.getName());
        // Puts the cursor after the pre-filled name, e.g. at index 5 for a five-letter name.
        nameEdit.setSelection(nameEdit.getText().toString().length());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                // A blank or whitespace-only entry submits nothing and just returns focus to the
                // field.
                if (StringUtils.isEmpty(name)) {
                    nameEdit.requestFocus();
                } else {
                    submitUserName();
                }
            }
        });
    }

    private void submitUserName() {
        // A fresh model is built, and only id, thirdId, token and the new name are set on it here.
        UserModel userModel = new UserModel();
        userModel.setId(currentUser.getId());
        userModel.setThirdId(currentUser.getThirdId());
        userModel.setName(nameEdit.getText().toString().trim());
        userModel.setToken(currentUser.getToken());

        GameVideoFacade.shareInstance().updateUserInfo(userModel, new DataRequestListener.DataListener() {
            @Override
            public void beginRequest() {
                DialogUtils.showLoadingDialog(getContext());
            }

            @Override
            public void success(Object response) {
                onUpdateSuccess((UserModel) response);
            }

            @Override
            public void failed(GameVideoException e) {
                Log.e("user", "update user failed:" + e.getMessage());
                DialogUtils.dismissLoadingDialog();
                Toast.makeText(getContext(), getContext().getString(R.string.account_modify_nickname_failed), Toast.LENGTH_SHORT).show();
                // Failure shows a toast and still closes the dialog, so the user must reopen it to
                // try again.
                dismiss();
            }

            public void onUpdateSuccess(UserModel responseUser) {
                // Success only logs, hides the loader and closes; currentUser is not changed here.
                Log.e("user", "update user success:" + responseUser.getName());
                DialogUtils.dismissLoadingDialog();
                dismiss();
            }
        });
    }

    private UserModel currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_modify_user_name);
        initViews();
        super.onCreate(savedInstanceState);
    }
}
