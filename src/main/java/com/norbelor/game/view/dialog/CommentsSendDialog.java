/*
 * Bottom-anchored, full-width input for writing a comment on one video, which reports its steps to
 * an optional CommentsDialogListener. On each show it loads initialText into the edit box, raises
 * the keyboard 200 ms later and calls onShown. Sending starts from the keyboard's send action or
 * the send icon. A logged-out user gets the dialog closed, the draft passed back through
 * onInputText and the login screen opened. A logged-in user with text goes through sendComment,
 * which closes the dialog and posts through GameVideoFacade, whose callbacks drive onSendStart and
 * then onSendResult.
 */
package com.norbelor.game.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelor.game.R;
import com.norbelor.game.activity.helper.ActivityJumpHelper;
import com.norbelor.game.data.GameVideoException;
import com.norbelor.game.data.GameVideoFacade;
import com.norbelor.game.data.entity.VideoModel;
import com.norbelor.game.data.listener.DataRequestListener;
import com.norbelor.game.view.widget.CommentsEditView;

public class CommentsSendDialog extends Dialog {
    private Context context;
    private VideoModel video;
    private CommentsEditView editView;
    private ImageView sendIcon;
    /**
     * Loaded into the edit box on every show, so a draft reported through onInputText can be set
     * here again before the next show.
     */
    private String initialText = "";
    private TextView countView;
    private CommentsDialogListener listener;

    public CommentsSendDialog(@NonNull Context context) {
        super(context, R.style.DialogActivity);
        this.context = context;
    }

    /**
     * Does nothing once ActivityJumpHelper reports the context finished. Success clears the box
     * and reports an empty draft, while failure reports the text still in the box, so the draft
     * survives. In both cases the toast and then onSendResult follow.
     */
    private void onSendResult(boolean success) {
        if (ActivityJumpHelper.isActivityFinished(context))return;
        String msg = context.getString(R.string.video_comments_input_failed);
        if (success) {
            msg = context.getString(R.string.video_comments_input_success);
            clearInput();
            if (listener != null) {
                listener.onInputText("");
            }
        } else {
            if (listener != null) {
                listener.onInputText(editView.getText().toString());
            }
        }

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

        if (listener != null) {
            listener.onSendResult(success);
        }
    }

    /**
     * Focuses the box and forces the keyboard. With no input method service, the dialog closes
     * instead.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            editView.requestFocus();
            imm.showSoftInput(editView, InputMethodManager.SHOW_FORCED);
        } else {
            dismiss();
        }
    }

    /**
     * Also closes the dialog, but only when the input method service exists; otherwise nothing
     * happens.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            editView.clearFocus();
            imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
            dismiss();
        }
    }

    /**
     * Closes the dialog before the request, then sends the box's current text. The success
     * callback casts its result to String, so the facade must deliver a String or null there.
     */
    private void sendComment() {
        hideKeyboard();
        dismiss();
        GameVideoFacade.shareInstance().videoAddComment(video, editView.getText().toString(), new DataRequestListener.DataListener() {
            @Override
            public void beginRequest() {
                if (listener != null) {
                    listener.onSendStart();
                }
            }

            @Override
            public void success(Object object) {
                onSendSuccess((String) object);
            }

            public void onSendSuccess(String result) {
                onSendResult(true);
            }

            @Override
            public void failed(GameVideoException exception) {
                onSendResult(false);
            }
        });
    }

    /**
     * Does nothing before onCreate, while editView is still null.
     */
    public void clearInput() {
        if (editView != null) {
            editView.setText("");
        }
    }

    public void setVideo(VideoModel video) {
        this.video = video;
    }

    public void setListener(CommentsDialogListener listener) {
        this.listener = listener;
    }

    public void setInitialText(String initialText) {
        this.initialText = initialText;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_comments_layout);
        editView = (CommentsEditView)findViewById(R.id.comments_edit);
        sendIcon = (ImageView)findViewById(R.id.comments_send_icon);
        editView.setMaxLines(100);
        countView = (TextView)findViewById(R.id.comments_edit_num);

        // The counter is first formatted with 1000, and the watcher below replaces it with the
        // current length. Loading initialText on show fires that watcher, so the counter then
        // matches the loaded text.
        String number = context.getString(R.string.video_comments_input_num, 1000);
        countView.setText(number);

        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        // Anchors the dialog window to the bottom of the screen at full width.
        attr.gravity = Gravity.BOTTOM;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        // Taps outside do not close it. It closes through back, send, or a missing input method
        // service.
        setCanceledOnTouchOutside(false);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                editView.setText(initialText);
                // The keyboard request is posted on the edit view 200 ms after show instead of
                // being made at once, so it runs after the dialog window is up.
                editView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard();
                    }
                }, 200);
                if (listener != null) {
                    listener.onShown();
                }
            }
        });

        // Back pressed in the edit view closes the dialog and reports the draft only when it is
        // non-empty. An empty box makes no onInputText call.
        editView.setBackListenner(new CommentsEditView.BackListenner() {
            @Override
            public void onBack() {
                hideKeyboard();
                dismiss();
                String input = editView.getText().toString();
                if (!TextUtils.isEmpty(input)) {
                    if (listener != null) {
                        listener.onInputText(input);
                    }
                }
            }
        });

        editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true when it handles the action without sending, which covers empty text
                // and the login redirect, and false after sendComment. Empty text does nothing
                // else.
                if(actionId == EditorInfo.IME_ACTION_SEND){
                    if (!TextUtils.isEmpty(editView.getText().toString())) {

                        if (!ActivityJumpHelper.isUserLoggedIn()) {
                            hideKeyboard();
                            dismiss();

                            String input = editView.getText().toString();
                            if (!TextUtils.isEmpty(input)) {
                                if (listener != null) {
                                    listener.onInputText(input);
                                }
                            }

                            ActivityJumpHelper.startLoginActivity(context);
                        } else {
                            sendComment();
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.toString().length();
                String number = context.getString(R.string.video_comments_input_num, len);
                countView.setText(number);
            }
        });


        sendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the keyboard path, login is checked before emptiness here. A logged-out
                // tap redirects even with an empty box, while a logged-in tap on an empty box does
                // nothing.
                if (!ActivityJumpHelper.isUserLoggedIn()) {
                    hideKeyboard();
                    dismiss();

                    String input = editView.getText().toString();
                    if (!TextUtils.isEmpty(input)) {
                        if (listener != null) {
                            listener.onInputText(input);
                        }
                    }

                    ActivityJumpHelper.startLoginActivity(context);
                } else if (!TextUtils.isEmpty(editView.getText().toString())) {
                    sendComment();
                }
            }
        });
    }


    /**
     * onShown follows each show and onSendStart marks the start of the request. A finished request
     * calls onInputText with the draft to keep and then onSendResult, and onDismissed follows each
     * dismissal.
     */
    public interface CommentsDialogListener {
        void onShown();
        void onInputText(String content);
        void onSendStart();
        void onSendResult(boolean success);
        void onDismissed();
    }

}
