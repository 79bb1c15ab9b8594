/*
 * Lets a user ask the server to email a new password. The send button first checks for a network
 * connection, then for a non-blank email, and only then calls requestPasswordReset. That method
 * builds a "forgot_pass" request through MediaHelper.buildRequest and runs it in an
 * ActionStatusTask. The task's callback shows the shared progress dialog at start, dismisses it at
 * the end, and turns the returned status and result strings into a toast.
 */
package com.pelnotra.mp3download;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.async.ActionStatusTask;
import com.pelnotra.callback.TripleStringCallback;
import com.pelnotra.utils.MediaHelper;
import com.pelnotra.utils.UserPrefs;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity {
    Toolbar toolbar;
    Button sendButton;
    EditText emailField;
    MediaHelper statusBarHelper;
    UserPrefs accountHelper;
    /**
     * Created once in onCreate, then shown in the task's onStart and dismissed in its onEnd.
     */
    ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);
        toolbar = (Toolbar) findViewById(R.id.toolbar_forgostpass);
        statusBarHelper = new MediaHelper(this);
        statusBarHelper.applyStatusBarStyle(getWindow());
        statusBarHelper.applyWindowFlags(getWindow());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        ImageView imgBackground = (ImageView) findViewById(R.id.iv);
        // Tint the image red
        imgBackground.setColorFilter(Color.RED);
        TextView tvReg = (TextView) findViewById(R.id.tv);
        sendButton = (Button) findViewById(R.id.button_forgot_send);
        emailField = (EditText) findViewById(R.id.et_forgot_email);
        tvReg.setTypeface(tvReg.getTypeface(), Typeface.BOLD);
        accountHelper = new UserPrefs(this);
        // MediaHelper builds the button background from the primary colour resource.
        sendButton.setBackground(statusBarHelper.createBackground(getResources().getColor(R.color.colorPrimary)));
        sendButton.setTypeface(sendButton.getTypeface(), Typeface.BOLD);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusBarHelper.isNetworkAvailable()) {
                    // The trimmed check rejects an input made only of spaces, but the request
                    // later sends the untrimmed text.
                    if (!emailField.getText().toString().trim().isEmpty()) {
                        requestPasswordReset();
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void requestPasswordReset() {
        ActionStatusTask passwordResetTask=new ActionStatusTask(new TripleStringCallback() {

            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String status, String result, String msg) {
                progressDialog.dismiss();
                // A status of "1" means the server handled the request; then a result of "1" means
                // the email was sent, and any other result shows the not-found message. Any other
                // status shows the server error.
                if (status.equals("1")) {
                    if (result.equals("1")) {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.email_newpass), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.email_notfound), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }

        }, statusBarHelper.buildRequest("forgot_pass",0,"","","","","","","","","",emailField.getText().toString(),"","","","","",null));
        // Starting the task triggers onStart, which shows the dialog before the request runs.
        passwordResetTask.execute();
    }
}
