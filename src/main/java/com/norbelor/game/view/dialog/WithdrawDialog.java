/*
 * Collects an email and an amount for a withdrawal from the current user's balance and submits
 * them through GameVideoFacade.withdraw. initViews snapshots the balance from the facade's
 * currentUser, builds the hint, pre-fills the email from the first linked account and attaches
 * amountWatcher, which trims the amount as it is typed. The submit button runs validateInput, and
 * only when it passes, withdraw. The listener shows the shared loading dialog at request start,
 * hides it and closes this dialog on both outcomes, and on success writes the returned balance
 * into currentUser.
 */
package com.norbelor.game.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norbelor.game.R;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.UserModel;
import com.norbelor.game.data.entity.UserWithDrawModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.util.DialogUtils;
import com.norbelor.game.util.StringUtils;

public class WithdrawDialog extends Dialog {
    private EditText emailEdit;
    private EditText amountEdit;
    private Button submitButton;
    /**
     * Minimum withdrawal, used both in the hint and in validation.
     */
    private final float minAmount = 5;
    /**
     * Balance read once in initViews; a later change to currentUser is not reflected until the
     * dialog is created again.
     */
    private double balance;

    public WithdrawDialog(@NonNull Context context) {
        super(context, R.style.TransparentBackgroundDialog);
    }

    private void initViews() {
        UserModel userModel = GameVideoFacade.shareInstance().currentUser;
        balance = userModel.getBalance();
        emailEdit = (EditText) findViewById(R.id.et_withdraw_email);
        amountEdit = (EditText) findViewById(R.id.et_withdraw_amount);
        submitButton = (Button) findViewById(R.id.btn_withdraw_submit);
        amountEdit.addTextChangedListener(amountWatcher);
        if (balance >= minAmount) {
            // minAmount prints as '5.0', so appending '0' yields '5.00'; with a balance of 12.3
            // the hint ends '(5.00 - 12.30)'.
            amountEdit.setHint(getContext().getString(R.string.withdraw_amount_hint) + "\t(" + minAmount + "0" + " - " + String.format("%.2f", balance) + ")");
        } else {
            amountEdit.setHint(getContext().getString(R.string.withdraw_amount_hint) + "\t(" + minAmount + "0" + " at least)");
        }

        // Only the first account's id is used, and only when it is non-empty.
        if (userModel.getAccount() != null && userModel.getAccount().size() > 0) {
            String email = userModel.getAccount().get(0).getAccountId();
            if (!TextUtils.isEmpty(email)) {
                emailEdit.setText(email);
                emailEdit.setSelection(emailEdit.getText().toString().length());
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before validation, so surrounding spaces never reach the
                // request.
                String email = emailEdit.getText().toString().trim();
                String amount = amountEdit.getText().toString().trim();
                if (validateInput(email, amount)) {
                    // The amount is parsed as a double, so a two-decimal amount is sent as typed.
                    withdraw(email, Double.parseDouble(amount));
                }
            }
        });
    }

    private void withdraw(String email, double amount) {
        GameVideoFacade.shareInstance().withdraw(email, amount, new DataRequestListener.DataListener() {
            @Override
            public void success(Object response) {
                handleWithdrawSuccess((UserWithDrawModel) response);
            }

            @Override
            public void failed(GameVideoException e) {
                // Failure hides the loader, logs, shows a generic error toast and then closes the
                // dialog.
                DialogUtils.dismissLoadingDialog();
                Log.e("withdraw", "withdraw failed:" + e.getMessage());
                Toast.makeText(getContext(), getContext().getString(R.string.error_message_toast), Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void beginRequest() {
                DialogUtils.showLoadingDialog(getContext());
            }

            public void handleWithdrawSuccess(UserWithDrawModel response) {
                Log.e("withdraw", "withdraw success" + response.toString());
                DialogUtils.dismissLoadingDialog();
                Toast.makeText(getContext(), getContext().getString(R.string.withdraw_submit_success), Toast.LENGTH_SHORT).show();
                // Keeps the shared user's balance in step with the figure in the response after a
                // successful withdrawal.
                GameVideoFacade.shareInstance().currentUser.setBalance(response.getUserBalance());
                dismiss();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own toast and focuses
     * that field; e.g. '4.5' fails the minimum check, and '20' with a balance of 12.30 fails the
     * balance check.
     */
    private boolean validateInput(String email, String amount) {
        boolean valid = false;
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getContext(), getContext().getString(R.string.withdraw_error_no_email), Toast.LENGTH_SHORT).show();
            emailEdit.requestFocus();
        } else if (!StringUtils.isValidEmail(email)) {
            Toast.makeText(getContext(), getContext().getString(R.string.withdraw_error_invalid_email), Toast.LENGTH_SHORT).show();
            emailEdit.requestFocus();
        } else if (TextUtils.isEmpty(amount)) {
            Toast.makeText(getContext(), getContext().getString(R.string.withdraw_error_no_amount), Toast.LENGTH_SHORT).show();
            amountEdit.requestFocus();
        } else if (!isNumeric(amount)) {
            Toast.makeText(getContext(), getContext().getString(R.string.withdraw_error_invalid_amount), Toast.LENGTH_SHORT).show();
            amountEdit.requestFocus();
        } else if (isNumeric(amount) && Float.parseFloat(amount) < minAmount) {
            Toast.makeText(getContext(), getContext().getString(R.string.withdraw_error_invalid_amount_too_little, minAmount), Toast.LENGTH_SHORT).show();
            amountEdit.requestFocus();
        } else if (isNumeric(amount) && Float.parseFloat(amount) > balance) {
            Toast.makeText(getContext(), getContext().getString(R.string.withdraw_error_invalid_amount_too_much, String.format("%.2f", balance)), Toast.LENGTH_SHORT)
                    .show();
            amountEdit.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    // Keeps the amount to two decimals and strips leading zeros
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cuts anything past two decimals: '12.345' becomes '12.34' with the cursor at the
            // end.
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    // setText re-enters this watcher; the new text already satisfies every rule,
                    // so the nested call changes nothing.
                    amountEdit.setText(s);
                    amountEdit.setSelection(s.length());
                }
            }
            // A lone '.' becomes '0.' with the cursor after the point.
            if (s.toString().trim().equals(".")) {
                s = "0" + s;
                amountEdit.setText(s);
                amountEdit.setSelection(2);
            }

            // A leading zero not followed by '.' is collapsed to just '0', e.g. '05' becomes '0'
            // while '0.5' is kept.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    amountEdit.setText(s.subSequence(0, 1));
                    amountEdit.setSelection(1);
                    return;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * True when Float.parseFloat accepts the string, which also covers forms such as '1e3'; any
     * exception yields false.
     */
    private boolean isNumeric(String s) {
        boolean isNumeric = false;
        try {
            Float.parseFloat(s);
            isNumeric = true;
        } catch (Exception e) {

        }
        return isNumeric;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_withdraw);
        initViews();
        super.onCreate(savedInstanceState);
    }
}
