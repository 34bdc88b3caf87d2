/*
 * Collects a feedback message and an email address, checks them, and sends them on a worker thread
 * through the feedback SDK after InfoMgr.send2Server. While sending, a non-cancelable spinner is
 * shown, followed by a result dialog. A draft is kept in the "autocheckver" preferences and
 * restored when the screen opens. The result field is written by the worker and read on the UI
 * thread. It decides whether the saved message is cleared and whether OK closes the screen.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.mmi.R;
import com.talletia.feedback.sdk.ZTEFeedback;

/**
 * FeedBack Activity
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {
    private EditText etFeadBackText = null;
    private EditText etEmail = null;
    private TextView tvCount = null;

    private ProgressDialog dialog = null;
    /**
     * Set by the send thread before it posts showSendResult. When true, the stored message draft
     * is cleared.
     */
    private boolean result = false;

    private final String FEEEDBACK_MSG_KEY = "FEEEDBACK_MSG_KEY";
    private final String FEEEDBACK_EMAIL_KEY = "FEEEDBACK_EMAIL_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!CommonFunctions.getIsZTETheme()) {
            setTheme(R.style.TitleTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedbacklayout);

        initViews();
        initContactUsView();
    }

    private void initContactUsView() {
        findViewById(R.id.tv_contacts_us).setOnClickListener(this);
    }

    private void initViews() {
        findViewById(R.id.feedback_send).setOnClickListener(this);
        etFeadBackText = (EditText)findViewById(R.id.zte_feedback_text);
        etEmail = (EditText)findViewById(R.id.zte_feedback_user_email);
        tvCount = (TextView)findViewById(R.id.spare_number);
        etFeadBackText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 100 as "n/100"; nothing here enforces the
                // limit.
                tvCount.setText(etFeadBackText.getText().toString().length() + "/100");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The draft is restored after the watcher is attached. The counter is also set explicitly
        // for a restored message.
        getFeedBack();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The home arrow is handled in onOptionsItemSelected through onBackPressed, so it saves
        // the draft too.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local result hides the field, so menu handling does not change the send state.
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.feedback_send:
            sendFeadBack();
            break;
        case R.id.tv_contacts_us:
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://community.example/forum-488-1.html");
            intent.setData(content_url);
            startActivity(intent);
        default:
            break;
        }
    }

    private void showWaitingDialog() {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.inSending).toString());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void sendFeadBack() {
        if (checkInput()) {
            // Network work runs off the UI thread. The result is posted with runOnUiThread, so
            // showSendResult runs after showWaitingDialog below has finished and dialog is already
            // set.
            new Thread() {

                public void run() {
                    try {
                        InfoMgr.send2Server();
                        ZTEFeedback.init(BackupApplication.getContext());
                        result = ZTEFeedback.sendFeedBackDirect(etFeadBackText.getText().toString(), etEmail
                                .getText().toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSendResult();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception is reported through the same result dialog as a failed
                        // send.
                        result = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSendResult();
                            }
                        });
                    }
                }
            }.start();

            showWaitingDialog();
        }
    }

    private void showSendResult() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The message is the error text unless the send reported success.
        int msg = R.string.sentErr;
        if (result) {
            msg = R.string.sentSuccess;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.zte_feedback_title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                exitFeedBack();
            }
        });
        builder.create();
        builder.show();
    }

    private void exitFeedBack() {
        // After a failed send the screen stays open with the text in place so the user can retry.
        // After success the draft message is cleared and the screen closes.
        if (result) {
            saveFeedBack();
            finish();
        }
    }

    public void onBackPressed() {
        saveFeedBack();
        super.onBackPressed();
    }

    private void getFeedBack() {
        SharedPreferences setting = BackupApplication.getContext().getSharedPreferences("autocheckver",
                Context.MODE_PRIVATE);
        String feedBackmessage = setting.getString(FEEEDBACK_MSG_KEY, "");
        String email = setting.getString(FEEEDBACK_EMAIL_KEY, "");

        if (feedBackmessage.length() > 0) {
            etFeadBackText.setText(feedBackmessage);
            tvCount.setText(etFeadBackText.getText().toString().length() + "/100");
        }
        if (email.length() > 0) {
            etEmail.setText(email);
        }
    }

    private void saveFeedBack() {
        SharedPreferences settings = BackupApplication.getContext().getSharedPreferences("autocheckver",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The email is always kept. The message is kept only when the last send did not succeed.
        if (result) {
            editor.putString(FEEEDBACK_MSG_KEY, "");
        } else {
            editor.putString(FEEEDBACK_MSG_KEY, etFeadBackText.getText().toString());
        }
        editor.putString(FEEEDBACK_EMAIL_KEY, etEmail.getText().toString());
        editor.commit();
    }

    /**
     * Requires a non-empty message and a non-empty email. The first occurrence of character 64 in
     * the email must be at index 1 or later and not be the last character. For example "a" + char
     * 64 + "b" passes (index 1, length 3). A string starting with it fails (index 0). One ending
     * with it fails (index equals length - 1). One without it fails (index -1).
     */
    private boolean checkInput() {
        boolean result = true;
        if (etFeadBackText.getText().toString() == null || etFeadBackText.getText().toString().length() < 1) {
            Toast.makeText(this, R.string.zte_edittext_feedback_message_forced, Toast.LENGTH_SHORT).show();
            result = false;
        } else if (etEmail.getText().toString() == null || etEmail.getText().toString().length() < 1) {
            Toast.makeText(this, R.string.zte_edittext_email_text, Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            int symbolIndex = etEmail.getText().toString().indexOf(64);
            if (symbolIndex < 1 || symbolIndex == etEmail.getText().toString().length() - 1) {
                Toast.makeText(this, R.string.email_error, Toast.LENGTH_SHORT).show();
                result = false;
            }
        }
        return result;
    }
}
