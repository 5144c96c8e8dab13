/*
 * Lets the user style a QR code for a request passed in through the intent, charge one unit of a
 * stored balance for it, and save the result as a PNG. The request is read from the intent on
 * creation, and the balance is read from the database on a background executor at each resume.
 * Results come back to the main thread through the handler's four message codes. Generating checks
 * the balance, then either reuses a cached response or sends the request to the cloud helper,
 * builds a query URL from the returned identifier and passes it with the form's settings to
 * generateAwesomeQr. Saving writes the bitmap to a file, records it in the database and gives the
 * title bar a path to share.
 */
package com.landalia.editimage.loveregionactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.landalia.plugincommonbase.utils.UriUtils;
import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.callback.RequestCallback;
import com.landalia.plugincommonbase.utils.AppUtils;
import com.landalia.plugincommonbase.utils.FileUtils;
import com.landalia.plugincommonbase.utils.ShareUtils;
import com.landalia.pluginmain.ad.AdHelper;
import com.landalia.pluginmain.cloudmodule.CloudRequestHelper;
import com.landalia.pluginmain.cloudmodule.CloudRequestUtils;
import com.landalia.pluginmain.cloudmodule.qrcode.QrCodeRequest;
import com.landalia.pluginmain.cloudmodule.qrcode.QrCodeResponse;
import com.landalia.pluginmain.commonui.dialog.LoadingDialog;
import com.landalia.pluginmain.commonui.view.CustomTitle;
import com.landalia.pluginmain.executor.BackgroundExecutorHolder;
import com.landalia.pluginmain.utils.ShareInterceptor;
import com.landalia.pluginmain.utils.ToastUtils;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.room.entity.LoveLetterEntity;
import com.landalia.pluginmain.room.entity.QREntity;
import com.landalia.pluginmain.update.PermissionUtils;
import com.yctpscqapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoveRegionStep2Activity extends BaseActivity {

    private Button backgroundImageButton;
    private Button logoImageButton;
    private Button removeBackgroundButton;
    private Button removeLogoButton;
    private Button generateButton;
    private Button openButton;
    private ImageView qrImageView;
    private TextView backgroundPathText;
    private TextView logoPathText;
    private TextView generatePathText;
    private EditText colorLightInput;
    private EditText colorDarkInput;
    private EditText sizeInput;
    private EditText marginInput;
    private EditText dotScaleInput;
    private EditText logoScaleInput;
    private EditText logoMarginInput;
    private EditText logoRadiusInput;
    private CheckBox whiteMarginCheck;
    private CheckBox autoColorCheck;
    private CheckBox binarizeCheck;
    private CheckBox roundedCheck;
    private EditText binarizeThresholdInput;
    private ViewGroup configContainer;
    private ViewGroup resultContainer;

    /**
     * Set from the images picked in onActivityResult and cleared by the remove buttons; a null
     * value is passed on to generateAwesomeQr as it is.
     */
    private Bitmap backgroundBitmap = null;
    private Bitmap logoBitmap;
    /**
     * Holds the last rendered code; the open button saves it only when it is non-null.
     */
    private Bitmap qrBitmap;
    /**
     * Set at the start of generateAwesomeQr and cleared on the UI thread by either callback
     * branch, so a generate press made while a run is in flight is dropped.
     */
    private boolean generating = false;

    /**
     * Both permissions are asked together by requestStoragePermission at the end of setup.
     */
    private static String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Path of the last saved PNG; it stays empty until saveBitmap succeeds, and while it is empty
     * the title click shows a toast instead of sharing.
     */
    String savedImagePath = "";
    /**
     * Written by loadLoveBalance on the executor thread and read on the main thread by
     * generateQrCode and showBalance; deductBalance stores one less than this value.
     */
    private int loveBalance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_region_step2);
        // hostActivity is set before readIntentRequest and initViews; the click handlers, toasts
        // and background tasks all use it as their context.
        hostActivity = this;
        readIntentRequest();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pressed while the result panel shows returns to the config panel instead of
        // leaving; on the config panel the press falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && configContainer.getVisibility() != View.VISIBLE){
            configContainer.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private CustomTitle customTitle;
    private TextView loveTimesText;
    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is reloaded each time the screen resumes, so generateQrCode checks a value
        // read from the database no earlier than the last resume.
        loadLoveBalance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick that carries a data URI is handled, and the request code picks
        // which bitmap and label are updated. The URI is turned into a file path and decoded at
        // full size, with no sampling options.
        if (resultCode == RESULT_OK && data.getData() != null) {
            try {
                Uri uri = data.getData();
                if (requestCode == REQ_BACKGROUND_IMAGE) {
                    backgroundBitmap = BitmapFactory.decodeFile(UriUtils.getPath(this, uri));
                    backgroundPathText.setText(AppUtils.getFileName(hostActivity, uri));
                    Toast.makeText(this, getString(R.string.background_add), Toast.LENGTH_SHORT).show();
                } else if (requestCode == REQ_LOGO_IMAGE) {
                    // When an OutOfMemoryError occurs here, logoBitmap and the path text keep
                    // their previous values and the failure toast is shown.
                    try {
                        logoBitmap = BitmapFactory.decodeFile(UriUtils.getPath(this, uri));
                        logoPathText.setText(AppUtils.getFileName(hostActivity, uri));
                        Toast.makeText(this, getString(R.string.logo_image_add), Toast.LENGTH_SHORT).show();
                    }catch (OutOfMemoryError e){
                        Log.i("LOG_LoveRegionStep2", "onActivityResult: " + e.getMessage());
                        Toast.makeText(this, getString(R.string.failed_to_add_logo_img), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                if (requestCode == REQ_BACKGROUND_IMAGE){
                    backgroundPathText.setText("");
                    Toast.makeText(this, getString(R.string.failed_to_add_background_img), Toast.LENGTH_SHORT).show();
                }else if (requestCode == REQ_LOGO_IMAGE){
                    logoPathText.setText("");
                    Toast.makeText(this, getString(R.string.failed_to_add_logo_img), Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestStoragePermission() {
        // Both storage permissions are requested at once, and only when write access is missing;
        // saveBitmap asks again through PermissionUtils before it writes.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, storagePermissions, REQUEST_PERMISSION_CODE);
        }
    }

    private LoadingDialog loadingDialog;
    /**
     * Cached after the first successful cloud call; once set, later generate presses reuse it
     * without another request and without charging the balance again.
     */
    private QrCodeResponse qrCodeResponse = null;
    private void readIntentRequest(){
        Intent intent = getIntent();
        if (intent == null){
            return;
        }
        // When the intent or the extra is missing, qrCodeRequest stays null, and the first
        // generate press then ends in the error tip.
        qrCodeRequest = (QrCodeRequest) intent.getSerializableExtra("extra_intent_requst");
    }

    private void showErrorTip(){
        // Dismisses the loading dialog shown by generateQrCode before the generic error toast; it
        // runs on the main thread through MSG_ERROR_TIPS.
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
        Toast.makeText(hostActivity, getString(R.string.tabs_home_love_region_steps_one_tips_error_tips),Toast.LENGTH_SHORT).show();
    }

    private void showNoBalanceTip(){
        Toast.makeText(hostActivity, getString(R.string.tabs_home_love_region_steps_two_no_letter_balance),Toast.LENGTH_SHORT).show();
    }

    private void initViews() {
        customTitle = findViewById(R.id.custom_title);
        customTitle.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.finish();
            }
        });
        customTitle.setRightBtnVisible(View.VISIBLE);
        // A click on the title shares the last saved image unless ShareInterceptor.intercept
        // returns true; before any save, only a toast is shown.
        customTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(savedImagePath)){
                    Toast.makeText(hostActivity,getString(R.string.tost_2),Toast.LENGTH_SHORT).show();
                }else {
                    if (!ShareInterceptor.intercept(hostActivity)){
                        ShareUtils.shareImage(hostActivity,savedImagePath,"com.landalia.editimage.FileProvider");
                    }

                }
            }
        });
        configContainer = findViewById(R.id.configViewContainer);
        resultContainer = findViewById(R.id.resultViewContainer);
        qrImageView = findViewById(R.id.qrcode);

        colorLightInput = findViewById(R.id.colorLight);
        colorDarkInput = findViewById(R.id.colorDark);
        sizeInput = findViewById(R.id.size);
        marginInput = findViewById(R.id.margin);
        dotScaleInput = findViewById(R.id.dotScale);
        backgroundImageButton = findViewById(R.id.backgroundImage);
        logoImageButton = findViewById(R.id.logoImage);
        removeBackgroundButton = findViewById(R.id.removeBackgroundImage);
        removeLogoButton = findViewById(R.id.removeLogoImage);
        generateButton = findViewById(R.id.generate);
        openButton = findViewById(R.id.open);
        whiteMarginCheck = findViewById(R.id.whiteMargin);
        autoColorCheck = findViewById(R.id.autoColor);
        binarizeCheck = findViewById(R.id.binarize);
        roundedCheck = findViewById(R.id.rounded);
        binarizeThresholdInput = findViewById(R.id.binarizeThreshold);
        logoMarginInput = findViewById(R.id.logoMargin);
        logoScaleInput = findViewById(R.id.logoScale);
        logoRadiusInput = findViewById(R.id.logoRadius);

        backgroundPathText = findViewById(R.id.txt_background_img_path);
        logoPathText = findViewById(R.id.txt_logo_img_path);
        generatePathText = findViewById(R.id.txt_generate_img_path);

        // Auto color disables both color fields, and generateFromResponse then uses black on white
        // instead of parsing them.
        autoColorCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            colorLightInput.setEnabled(!b);
            colorDarkInput.setEnabled(!b);
        });
        // The threshold field is editable only while binarize is checked, but generateFromResponse
        // reads it either way.
        binarizeCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            binarizeThresholdInput.setEnabled(b);
        });
        backgroundImageButton.setOnClickListener(v -> {
            Intent intent;
            // API 19 and below use ACTION_GET_CONTENT, and newer versions use the document picker
            // limited to openable content. The result comes back to onActivityResult under
            // REQ_BACKGROUND_IMAGE.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            }
            intent.setType("image/*");
            startActivityForResult(intent, REQ_BACKGROUND_IMAGE);
        });
        // Same picker as the background button, but the result is routed by REQ_LOGO_IMAGE.
        logoImageButton.setOnClickListener(v -> {
            Intent intent;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            }
            intent.setType("image/*");
            startActivityForResult(intent, REQ_LOGO_IMAGE);
        });
        openButton.setOnClickListener(view -> {
            // Saving needs a rendered bitmap, so before the first successful render this button
            // does nothing.
            if (qrBitmap != null){
                saveBitmap(qrBitmap);
            }
        });

        removeBackgroundButton.setOnClickListener(view -> {
            // Removing only drops the bitmap reference; the path label keeps showing the old file
            // name.
            backgroundBitmap = null;
            Toast.makeText(hostActivity, getString(R.string.background_remove), Toast.LENGTH_SHORT).show();
        });
        removeLogoButton.setOnClickListener(view -> {
            logoBitmap = null;
            Toast.makeText(hostActivity, getString(R.string.logo_image_remove), Toast.LENGTH_SHORT).show();
        });
        generateButton.setOnClickListener(view -> generateQrCode());

        loveTimesText = findViewById(R.id.txt_love_times_number);
        // The balance label forwards its clicks to this activity's onClick, which only calls
        // through to BaseActivity.
        loveTimesText.setOnClickListener(this);

        // One dialog is built here and reused: generateQrCode shows it, and the error tip, the
        // config error path and both callback branches dismiss it. Because it is cancelable, also
        // by touching outside, the user can close it while a request runs.
        LoadingDialog.Builder tipDialogBuilder = new LoadingDialog.Builder(this);
        tipDialogBuilder.setMessage(getString(R.string.tabs_home_love_region_steps_one_request_data));
        tipDialogBuilder.setCancelable(true);
        tipDialogBuilder.setCancelOutside(true);
        loadingDialog = tipDialogBuilder.create();

        //add banner ad
        AdHelper.showBanner(this,R.id.ad_relativeLayout);

        requestStoragePermission();

    }

    private Activity hostActivity;

    /**
     * Request codes for the two image pickers; onActivityResult tells the two results apart by
     * them.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    private static final int REQ_BACKGROUND_IMAGE = 822;
    private static final int REQ_LOGO_IMAGE = 379;

    /**
     * Handler message codes, posted from the executor, the cloud callback or generateQrCode and
     * handled on the main looper.
     */
    private static final int MSG_GENERATE_QR_FILE = 65537;
    private static final int MSG_ERROR_TIPS = 65538;
    private static final int MSG_SHOW_BALANCE = 65539;
    private static final int MSG_NO_BALANCE_TIP = 65540;

    /**
     * Reads the first LoveLetterEntity on the executor thread. With no rows or a null first row
     * the balance defaults to 10, and a stored negative is clamped to 0, so a stored -3 shows as 0
     * and blocks generating. The value reaches the label through MSG_SHOW_BALANCE.
     */
    private void loadLoveBalance(){
        BackgroundExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int balance = 10;
                List<LoveLetterEntity> loveLetterEntities = PluginmainDataBase.getInstance(hostActivity).loveLetterDao().getAll();
                if (loveLetterEntities != null && loveLetterEntities.size() > 0){
                    LoveLetterEntity entity = loveLetterEntities.get(0);
                    if (entity != null){
                        balance = entity.balance;
                    }
                }
                if (balance < 0){
                    balance = 0;
                }
                loveBalance = balance;
                handler.sendEmptyMessage(MSG_SHOW_BALANCE);
            }
        });
    }

    private QrCodeRequest qrCodeRequest;
    /**
     * Runs on the main looper, so background work reaches the views only through these messages;
     * MSG_GENERATE_QR_FILE carries its QrCodeResponse in msg.obj.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_GENERATE_QR_FILE:
                    QrCodeResponse qrCodeResponse = (QrCodeResponse) msg.obj;
                    generateFromResponse(qrCodeResponse);
                    break;
                case MSG_ERROR_TIPS:
                    showErrorTip();
                    break;
                case MSG_SHOW_BALANCE:
                    showBalance();
                    break;
                case MSG_NO_BALANCE_TIP:
                    showNoBalanceTip();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void generateQrCode(){
        // A zero balance stops here, before the dialog is shown or any request is made.
        if (loveBalance <= 0){
            handler.sendEmptyMessage(MSG_NO_BALANCE_TIP);
            return;
        }

        loadingDialog.show();

        // A cached response skips both the cloud call and the balance charge; only the render runs
        // again, using the current form values.
        if (qrCodeResponse != null){
            Message message = new Message();
            message.what = MSG_GENERATE_QR_FILE;
            message.obj = qrCodeResponse;
            handler.sendMessage(message);
            return;
        }

        // Reached only before the first successful response, since the cached path above returns
        // first.
        if (qrCodeRequest == null){
            Log.i("LOG_LoveRegionStep2", "qrCodeRequest == null");
            handler.sendEmptyMessage(MSG_ERROR_TIPS);
            return;
        }

        // Every outcome of the call is posted through the handler, which runs it on the main
        // looper, instead of touching views directly.
        CloudRequestUtils.insertSingleQrText(qrCodeRequest, new RequestCallback() {
            @Override
            public void onSuccess(int code, Object o) {
                Log.i("LOG_LoveRegionStep2","CloudRequestUtils.insertSingleQrText onSuccess");
                // Only code 0 counts as success. The body must be JSON holding data.qrcodeUrl,
                // whose value is appended as the identifier to a fixed query URL together with the
                // common parameters from CloudRequestHelper.buildGetCommP(false); that URL is the
                // text the code encodes.
                if (code == 0){
                    Log.i("LOG_LoveRegionStep2","CloudRequestUtils.insertSingleQrText ErrorCode.ERROR_CODE_SUCCESS");
                    String responseString = (String) o;
                    try {
                        String queryString = new JSONObject(responseString).getJSONObject("data").getString("qrcodeUrl");

                        // The response is cached before the render is posted, so a later press
                        // reuses it even if this render fails.
                        qrCodeResponse = new QrCodeResponse();
                        String requestUrl = "http://api.example/qrcode/querySingleQrcodeUrl?identifie=" + queryString + CloudRequestHelper.buildGetCommP(false);
                        qrCodeResponse.setQrcodeUrl(requestUrl);
                        Message message = new Message();
                        message.what = MSG_GENERATE_QR_FILE;
                        message.obj = qrCodeResponse;
                        handler.sendMessage(message);
                        // The balance is charged only after the response parsed and its identifier
                        // was read. A non-zero code, a JSON error or onFailure charges nothing and
                        // shows the error tip.
                        deductBalance();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Reached on a non-zero code or a JSON error, because the success path returns
                // before this line.
                handler.sendEmptyMessage(MSG_ERROR_TIPS);
            }

            @Override
            public void onFailure(int code, Object o) {
                Log.i("LOG_LoveRegionStep2","CloudRequestUtils.insertSingleQrText onFailuer");
                handler.sendEmptyMessage(MSG_ERROR_TIPS);
            }
        });
    }

    /**
     * Writes loveBalance minus one into the first LoveLetterEntity on the executor, then reloads
     * the balance so the label updates; a balance of 3 is stored as 2. With no rows nothing is
     * written, so the default of 10 from loadLoveBalance stays in effect.
     */
    private void deductBalance() {
        BackgroundExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<LoveLetterEntity> loveLetterEntities = PluginmainDataBase.getInstance(hostActivity).loveLetterDao().getAll();
                if (loveLetterEntities != null && loveLetterEntities.size() > 0){
                    LoveLetterEntity entity = loveLetterEntities.get(0);
                    entity.balance = loveBalance - 1;
                    PluginmainDataBase.getInstance(hostActivity).loveLetterDao().updateOne(entity);
                    //refresh the shown balance
                    loadLoveBalance();
                }
            }
        });
    }

    private void showBalance(){
        loveTimesText.setText(String.valueOf(loveBalance));
    }

    /**
     * Reads every form field, applies defaults to the empty ones, and hands the values plus the
     * picked background and logo bitmaps to generateAwesomeQr.
     */
    private void generateFromResponse(QrCodeResponse qrCodeResponse){
        if (qrCodeResponse == null){
            handler.sendEmptyMessage(MSG_ERROR_TIPS);
        }

        try {
            String text = qrCodeResponse.getQrcodeUrl();
            String _text;
            // An empty URL is replaced by fixed placeholder text, so the encoded content is never
            // empty.
            if (text.length() == 0) {
                _text = "noting input";
            } else {
                _text = text;
            }
            // Empty fields fall back to the defaults: size 800, margin 20, dot scale 0.3, binarize
            // threshold 128, logo margin 10, logo radius 8 and logo scale 10. A non-numeric entry
            // or an unparsable color string throws, and this ends in the config error toast below
            // with the loading dialog dismissed.
            int _size = sizeInput.getText().length() == 0 ? 800 : Integer.parseInt(sizeInput.getText().toString());
            int _margin = marginInput.getText().length() == 0 ? 20 : Integer.parseInt(marginInput.getText().toString());
            float _dotScale = dotScaleInput.getText().length() == 0 ? 0.3f : Float.parseFloat(dotScaleInput.getText().toString());
            // With auto color on, the color fields are not read at all, so an invalid entry there
            // cannot fail. With it off, each field must be a string Color.parseColor accepts, such
            // as "#FF0000".
            int _colorDark = autoColorCheck.isChecked() ? Color.BLACK : Color.parseColor(colorDarkInput.getText().toString());
            int _colorLight = autoColorCheck.isChecked() ? Color.WHITE : Color.parseColor(colorLightInput.getText().toString());
            boolean _whiteMargin = whiteMarginCheck.isChecked();
            boolean _autoColor = autoColorCheck.isChecked();
            boolean _binarize = binarizeCheck.isChecked();
            int _binarizeThreshold = binarizeThresholdInput.getText().length() == 0 ? 128 : Integer.parseInt(binarizeThresholdInput.getText().toString());
            boolean _rounded = roundedCheck.isChecked();
            int _logoMargin = logoMarginInput.getText().length() == 0 ? 10 : Integer.parseInt(logoMarginInput.getText().toString());
            int _logoRadius = logoRadiusInput.getText().length() == 0 ? 8 : Integer.parseInt(logoRadiusInput.getText().toString());
            float _logoScaleFactor = logoScaleInput.getText().length() == 0 ? 10.0f : Float.parseFloat(logoScaleInput.getText().toString());

            generateAwesomeQr(_text, _size, _margin, _dotScale, _colorDark, _colorLight, backgroundBitmap, _whiteMargin, _autoColor, _binarize, _binarizeThreshold, _rounded, logoBitmap, _logoMargin, _logoRadius, _logoScaleFactor);
        } catch (Exception e) {
            if (loadingDialog != null){
                loadingDialog.dismiss();
            }
            Toast.makeText(hostActivity, getString(R.string.error_check_your_config), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes each setting to a new b instance through the calls below, then registers an a_3
     * callback whose two overloads decide what the screen does next.
     */
    private void generateAwesomeQr(String text, int size, int margin, float dotScale, int colorDark, int colorLight, Bitmap background, boolean whiteMargin, boolean autoColor,
                                   boolean binarize, int binarizeThreshold, boolean rounded, Bitmap logo, int logoMargin, int logoRadius, float logoScale) {
        // A run in progress makes this return at once; the loading dialog shown by generateQrCode
        // stays up until the running job's callback dismisses it.
        if (generating) {
            return;
        }
        generating = true;
        com.github.sumimakito.awesomeqr.a_2.b renderer = new com.github.sumimakito.awesomeqr.a_2.b();
        renderer.a(text);
        renderer.g(size);
        renderer.f(margin);
        renderer.a(dotScale);
        renderer.b(colorDark);
        renderer.c(colorLight);
        renderer.a(background);
        renderer.d(whiteMargin);
        renderer.a(autoColor);
        renderer.c(rounded);
        renderer.b(binarize);
        renderer.a(binarizeThreshold);
        renderer.b(logo);
        renderer.d(logoMargin);
        renderer.e(logoRadius);
        renderer.b(logoScale);
        // rendering starts once the callback is set
        renderer.a(new com.github.sumimakito.awesomeqr.a_2.a_3() {
                    @Override
                    public void a(com.github.sumimakito.awesomeqr.a_2.b renderer, Bitmap bitmap) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                qrBitmap = bitmap;
                                qrImageView.setImageBitmap(bitmap);
                                configContainer.setVisibility(View.GONE);
                                resultContainer.setVisibility(View.VISIBLE);
                                if (loadingDialog != null){
                                    loadingDialog.dismiss();
                                }
                                generating = false;
                            }
                        });
                    }

                    @Override
                    public void a(com.github.sumimakito.awesomeqr.a_2.b renderer, Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null){
                                    loadingDialog.dismiss();
                                }
                                configContainer.setVisibility(View.VISIBLE);
                                resultContainer.setVisibility(View.GONE);
                                generating = false;
                            }
                        });
                    }
                });
    }

    /**
     * Requests the storage group through PermissionUtils and writes the file only in onGranted; on
     * denial only a toast is shown.
     */
    private void saveBitmap(Bitmap bitmap){
        PermissionUtils permission = PermissionUtils.permission(new String[]{"android.permission-group.STORAGE"});
        permission.callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bytes=baos.toByteArray();//to byte Array
                    //create image file
                    File imageFile =new File(FileUtils.getSaveDir(hostActivity),System.currentTimeMillis()+".png");
                    try (FileOutputStream out = new FileOutputStream(imageFile)) {
                        out.write(bytes);
                    }

                    // The path is set only after the write finishes, so a failed write leaves the
                    // share action pointing at the previous image.
                    savedImagePath = imageFile.getAbsolutePath();
                    //save to DB
                    QREntity qrEntity = new QREntity();
                    // The record holds the request text, or an empty string when no request came
                    // in, along with the time and file path; the insert runs on the executor so
                    // the main thread does not wait on the database.
                    if (qrCodeRequest != null){
                        qrEntity.content = qrCodeRequest.getQrText();
                    }else{
                        qrEntity.content = "";
                    }
                    qrEntity.time = AppUtils.getCurrentTime();
                    qrEntity.imgPath = savedImagePath;
                    BackgroundExecutorHolder.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            PluginmainDataBase.getInstance(hostActivity).qrDao().insertOne(qrEntity);
                        }
                    });
                    //let the media scanner index the new image
                    MediaScannerConnection.scanFile(hostActivity,new String[]{imageFile.getAbsolutePath()},null,null);
                    generatePathText.setText(hostActivity.getString(R.string.image_save_to) + savedImagePath);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(hostActivity,hostActivity.getString(R.string.failed_save_image), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onDenied() {
                ToastUtils.show(hostActivity,R.string.pls_give_needed_permission_tips,Toast.LENGTH_LONG);
            }
        });
        // The request starts only after the callback is attached.
        permission.request();
    }
}
