/*
 * Displays a generated HTML file in a WebView built in code and titles the screen from the extras.
 * start packs the page path, image path, title, content and name as extras, but onCreate reads
 * only title and htmlPath.
 */
package com.landalia.editimage.imagetohtml;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.landalia.plugincommonbase.BaseActivity;

/** Shows one generated HTML page. */
public class HtmlWebViewActivity extends BaseActivity {
    private WebView webView;

    public static void start(Context context, String htmlPath, String imgPath, String title,
                             String content, String htmlName) {
        Intent intent = new Intent(context, HtmlWebViewActivity.class)
                .putExtra("htmlPath", htmlPath)
                .putExtra("imgPath", imgPath)
                .putExtra("title", title)
                .putExtra("content", content)
                .putExtra("htmlName", htmlName);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setAllowFileAccess(true);
        setContentView(webView);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView.loadUrl("file://" + getIntent().getStringExtra("htmlPath"));
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView releases its native resources; the null check covers a failure
        // before it was assigned.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
