package com.sydeno.app.kunglin.activities;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Base of every screen of the app.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 권한 허용 여부
     * @param context - 확인할 context
     * @param permission - 권한 이름
     * @return 허용되어 있으면 true
     */
    public boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
