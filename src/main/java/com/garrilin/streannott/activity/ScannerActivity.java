package com.garrilin.streannott.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.garrilin.streannott.R;

/**
 * Reads an app link from a QR code and opens it (the main screen navigates to the linked
 * content). The camera is a device this build has not: the preview is a placeholder and the code
 * is typed in.
 */
public class ScannerActivity extends BaseActivity {

    private EditText mCodeEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        hideGlobalProgress();
        mCodeEt = findViewById(R.id.scanner_code);
        findViewById(R.id.scanner_submit).setOnClickListener(v -> onCodeRead(mCodeEt.getText().toString().trim()));
    }

    /**
     * Only links of the app's own scheme are opened.
     */
    private void onCodeRead(String code) {
        Uri uri = Uri.parse(code);
        if (TextUtils.isEmpty(code) || !getString(R.string.app_url_scheme).equals(uri.getScheme())) {
            mCodeEt.setError(getString(R.string.scanner_invalid_code));
            return;
        }
        Intent intent = new Intent(this, MainLayoutActivity.class);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
