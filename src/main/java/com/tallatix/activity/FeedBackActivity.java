/*
 * Sends the trimmed text from the feedback field with FeedbackRequest. The code field of the
 * answer decides the outcome: 200 shows a success toast and closes the screen. Any other code, an
 * unreadable answer or a network error shows the failure toast and keeps the screen open.
 */
package com.tallatix.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.tallatix.foundation.callback.RequestCallback;
import com.tallatix.net.FeedbackRequest;

import diy.photo.editor.frame.live.wallpaper.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback form. The text is sent as "content"; a code 200 answer counts as sent and closes the
 * screen.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentEdit = (EditText) findViewById(R.id.feedback_et_content);
        findViewById(R.id.feedback_iv_back).setOnClickListener(this);
        findViewById(R.id.feedback_bt_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_iv_back:
                finishWithAnimation();
                break;
            case R.id.feedback_bt_send:
                // Trimmed text is sent even when it is empty, since sendFeedback does not check
                // it.
                sendFeedback(contentEdit.getText().toString().trim());
                break;
        }
    }

    private void sendFeedback(String content) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", content);
        FeedbackRequest request = new FeedbackRequest();
        request.addParams(params);
        request.send(new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i("FeedBackActivity", result);
                // Starts at 0, so an answer that cannot be parsed counts as a failure.
                int code = 0;
                try {
                    code = new JSONObject(result).getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closing only on 200 keeps the typed text on screen after a failure so the user
                // can send again.
                if (code == 200) {
                    showToast(getString(R.string.feedback_success));
                    finishWithAnimation();
                } else {
                    showToast(getString(R.string.feedback_failed));
                }
            }

            @Override
            public void onError() {
                // A network error is shown like a rejected answer.
                showToast(getString(R.string.feedback_failed));
            }
        });
    }
}
