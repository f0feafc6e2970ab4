package com.garrilin.streannott.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garrilin.streannott.R;

/**
 * Scans a QR code with the device's scanner (its camera) and opens it when it is one of the app's
 * own links: the main screen navigates to the linked content. Any other code is refused.
 */
public class ScannerActivity extends BaseActivity {

    // The scan intent of the device's barcode scanner, and the extra its answer carries
    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    private static final int REQUEST_SCAN = 1;

    private TextView mStatusTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        hideGlobalProgress();
        mStatusTv = findViewById(R.id.scanner_status);
        findViewById(R.id.scanner_scan).setOnClickListener(v -> scan());
        scan();
    }

    private void scan() {
        Intent intent = new Intent(ACTION_SCAN);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(intent, REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            onCodeRead(data.getStringExtra(EXTRA_SCAN_RESULT));
        }
    }

    /**
     * Only links of the app's own scheme are opened.
     */
    private void onCodeRead(String code) {
        Uri uri = Uri.parse(String.valueOf(code).trim());
        if (TextUtils.isEmpty(code) || !getString(R.string.app_url_scheme).equals(uri.getScheme())) {
            mStatusTv.setText(R.string.scanner_invalid_code);
            return;
        }
        Intent intent = new Intent(this, MainLayoutActivity.class);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
