/*
 * Registration gate shown at launch. When the private "welcome" preferences already hold "isCheck"
 * as true, it jumps straight to ActivityMain and closes itself. Otherwise it binds the four input
 * fields and checks their trimmed lengths on each button press. Once all four pass, it posts the
 * form on a background task. A non-null response commits the flag and hands over to ActivityMain,
 * while null shows a toast and keeps the form. The progressDialog field is shared by register, the
 * task callback and onDestroy, which dismisses it if the window closes mid-request.
 */
package com.zalrotia.toudh.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalrotia.toudh.R;
import com.zalrotia.toudh.service.HttpRequester;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**************************************************************************************************************
 * Registration screen: the user enters name, phone, email and password before using the application.
 **************************************************************************************************************/
public class ActivityWelcome extends BaseActivity {
    /**** App UI ****/
    private EditText nameInput;
    private EditText phoneInput;
    private EditText emailInput;
    private EditText passwordInput;
    private ProgressDialog progressDialog;

    /**** Override Methods ****/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // The same file and key are written in onRegistered; a missing key reads as false, so a
        // first launch always shows the form.
        SharedPreferences sharedPrefs = getSharedPreferences("welcome", Context.MODE_PRIVATE);
        boolean welcomeShown = sharedPrefs.getBoolean("isCheck", false);

        if (welcomeShown) {
            Intent intent = new Intent(ActivityWelcome.this, ActivityMain.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so Back from the main screen does
            // not come back here.
            finish();
        } else {
            // Views are bound only on this branch; on the other branch progressDialog stays null
            // and onDestroy skips it.
            initViews();
            loadAdWebView();
        }
    }

    @Override
    protected void onDestroy() {
        // A request still running ends after the window is gone: its dialog goes with the window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /***** UI Methods ****/
    private void initViews() {
        getSupportActionBar().hide();

        //
        // Setup registration view
        //
        nameInput = (EditText) findViewById(R.id.editname);
        phoneInput = (EditText) findViewById(R.id.editPhone);
        emailInput = (EditText) findViewById(R.id.editEmail);
        passwordInput = (EditText) findViewById(R.id.editPw);
        Button btRegister = (Button) findViewById(R.id.button);
        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so each press shows at
                // most one toast. Lengths are measured after trim: "  ab  " counts as 2 and fails
                // the minimum of 3. The values sent in register are read without trim.
                if (nameInput.getText().toString().trim().length() < 3 || nameInput.getText().toString().trim().length() > 30) {
                    Toast.makeText(ActivityWelcome.this, "Họ tên phải từ 3 đến 30 ký tự", Toast.LENGTH_SHORT)
                            .show();
                } else if (phoneInput.getText().toString().trim().length() < 9 ||
                        phoneInput.getText().toString().trim().length() > 12) {
                    Toast.makeText(ActivityWelcome.this, "Số điện thoại phải từ 9 đến 12 ký tự", Toast.LENGTH_SHORT)
                            .show();
                } else if (emailInput.getText().toString().trim().length() < 9 ||
                        emailInput.getText().toString().trim().length() > 30) {
                    Toast.makeText(ActivityWelcome.this, "Email phải từ 9 đến 30 ký tự", Toast.LENGTH_SHORT)
                            .show();
                } else if (passwordInput.getText().toString().trim().length() < 6 ||
                        passwordInput.getText().toString().trim().length() > 30) {
                    Toast.makeText(ActivityWelcome.this, "Mật khẩu phải từ 6 đến 30 ký tự", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Reached only when all four lengths are in range.
                    register();
                }
            }
        });
    }

    /***** Event Methods ****/
    private void register() {
        // Kept in a field so onRegistered and onDestroy dismiss the same dialog; each valid press
        // creates a new one and replaces the reference.
        progressDialog = new ProgressDialog(ActivityWelcome.this);
        progressDialog.setMessage("Vui lòng đợi");
        progressDialog.show();

        // doInBackground runs off the main thread; onPostExecute runs back on it, where the
        // dialog, toasts and activity start can be touched.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String strURLBase64Encrypt = "WVVoU01HTkViM1pNTWtaM1kwTTBlRTFFUmpKaWFUVnFZakl3ZGxsWVFuZE1NMWw1VEROS2JGb3liSHBrUjFaNVRHNUNiMk5CUFQwPQ==";
                // decodeEndpoint turns the encoded constant into the request URL at run time.
                String requestURL = new HttpRequester().decodeEndpoint(strURLBase64Encrypt);
                List<NameValuePair> form = new ArrayList<>();
                // The first pair is a fixed constant; the remaining four carry the field texts as
                // typed.
                form.add(new BasicNameValuePair("talachua", "101vn"));
                form.add(new BasicNameValuePair("hoten", nameInput.getText().toString()));
                form.add(new BasicNameValuePair("sdt", phoneInput.getText().toString()));
                form.add(new BasicNameValuePair("email", emailInput.getText().toString()));
                form.add(new BasicNameValuePair("pass", passwordInput.getText().toString()));

                HttpRequester httpRequester = new HttpRequester();
                // The returned string goes to onPostExecute; null there means the request failed.
                return httpRequester.postForm(requestURL, form);
            }

            @Override
            protected void onPostExecute(String keys) {
                onRegistered(keys);
            }

            // Any non-null response counts as success, even an empty string; its content is not
            // inspected.
            private void onRegistered(String device) {
                // Dismiss progress dialog
                progressDialog.dismiss();

                // A failed request registers nothing: the form stays for another try.
                if (device == null) {
                    Toast.makeText(ActivityWelcome.this, "Đăng ký không thành công, vui lòng thử lại", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                SharedPreferences sharedPrefs = getSharedPreferences("welcome", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                // commit writes synchronously, so the flag is stored before ActivityMain starts
                // and the next launch skips this screen.
                prefsEditor.putBoolean("isCheck", true);
                prefsEditor.commit();

                // Start main activity
                Intent intent = new Intent(ActivityWelcome.this, ActivityMain.class);
                startActivity(intent);
                finish();
            }
        }.execute();
    }

    private void loadAdWebView() {
        WebView online = (WebView) findViewById(R.id.webonline);
        // The image has zero width and height, so the WebView shows nothing visible; loading it
        // with a null base URL only fetches the image.
        String summary = "<img src='http://whos.amung.us/widget/WIDGET_ID.png' width='0' border='0' height='0'>";
        online.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
    }
}
