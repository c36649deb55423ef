// Stand-in for Android-skin-support (skin.support.app.SkinCompatActivity): a plain AppCompatActivity.
package skin.support.app;

import android.support.v7.app.AppCompatActivity;

public class SkinCompatActivity extends AppCompatActivity {
}
