/*
 * Lets the user build one kind of QR code and then view and save the result; the kind is an
 * integer type passed in the fragment's arguments. onCreateView reads the type, binds the input
 * views and shows only the input panel at that index. The generate button turns the visible inputs
 * into a payload string, parses the styling fields with fallback defaults, and hands everything to
 * generateQrCode. Background and logo images arrive through onActivityResult and stay as bitmaps
 * until the next generation or until they are removed. A finished code swaps the config container
 * for the result container, and the open button saves that bitmap once storage permission is
 * granted.
 */
package com.landalia.editimage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.landalia.plugincommonbase.utils.BitmapUtils;
import com.landalia.plugincommonbase.utils.UriUtils;
import com.landalia.pluginmain.utils.ToastUtils;
import com.landalia.pluginmain.update.PermissionUtils;
import com.yctpscqapp.R;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;

import java.util.ArrayList;

/**
 * 不同类型二维码生成界面
 */
public class QrTypeFragment extends Fragment {
  /**
   * 生成二维码图片存储路径
   */
  public static String savedImagePath = "";
  /**
   * 存储权限
   */
  private static String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
    "android.permission.WRITE_EXTERNAL_STORAGE"};
  /**
   * 文本输入框
   */
  private EditText contentsEdt;
  /**
   * 生成尺寸配置输入框
   */
  private EditText sizeEdt;
  /**
   * 边缘大小配置输入框
   */
  private EditText marginEdt;
  /**
   * 明细大小配置输入框
   */
  private EditText dotScaleEdt;
  /**
   * 二值化阈值配置输入框
   */
  private EditText binarizeThresholdEdt;
  /**
   * 自动颜色checkbox
   */
  private CheckBox autoColorCheck;
  /**
   * 白色边缘checkbox
   */
  private CheckBox whiteMarginCheck;
  /**
   * 二值化checkbox
   */
  private CheckBox binarizeCheck;
  /**
   * 圆形片段
   */
  private CheckBox roundedCheck;
  /**
   * 浅色输入框
   */
  private EditText colorLightEdt;
  /**
   * 深色输入框
   */
  private EditText colorDarkEdt;
  /**
   * 生成二维码按钮
   */
  private Button generateBtn;
  /**
   * 打开二维码按钮
   */
  private Button openBtn;
  /**
   * 移除背景图片按钮
   */
  private Button removeBackgroundBtn;
  /**
   * 背景图片按钮
   */
  private Button backgroundImageBtn;
  /**
   * 显示二维码ImageView
   */
  private ImageView qrcodeImage;
  /**
   * Shows the path of the chosen background image; set to empty when loading it fails.
   */
  private TextView txtBackgroundPath;
  /**
   * Shows the path of the chosen logo image; set to empty when loading it fails.
   */
  private TextView txtLogoPath;
  /**
   * Shows where the last saved QR image was written, prefixed by the image_save_to string.
   */
  private TextView txtGeneratePath;
  // =========================type input fields====================================

  /**
   * 可选择的条目
   */
  private ArrayList<LinearLayout> layoutList = new ArrayList<>();
  /**
   * Input panels, one per QR type; bindViews adds them to layoutList in the order text, vCard,
   * WiFi, QQ, WeChat, so each panel's list index equals its type number.
   */
  private LinearLayout txtLinear;
  private LinearLayout exchangeLinear;
  private LinearLayout wifiLinear;
  private LinearLayout qqLinear;
  private LinearLayout weixinLinear;
  /**
   * The vCard fields below are read only by getVcardText.
   */
  private EditText nameEdt;
  private EditText phoneEdt;
  private EditText mailEdt;
  private EditText urlEdt;
  private EditText birthEdt;
  private EditText wechatEdt;
  private EditText qqEdt;
  private EditText addressEdt;
  private EditText introduceEdt;
  /**
   * The WiFi fields and the three radio buttons below are read only by getWifiText.
   */
  private EditText wifiAccountEdt;
  private EditText wifiPasswordEdt;
  private EditText qqContentsEdt;
  private EditText weixinContentsEdt;
  private RadioButton wpaBtn;
  private RadioButton wepBtn;
  private RadioButton noEncryptBtn;
  /**
   * Logo图片按钮
   */
  private Button logoImageBtn;
  /**
   * logo 移除按钮
   */
  private Button removeLogoBtn;
  /**
   * logo边缘大小配置编辑框
   */
  private EditText logoMarginEdt;
  /**
   * logo缩放大小配置编辑框
   */
  private EditText logoScaleEdt;
  /**
   * logo圆角大小配置编辑框
   */
  private EditText logoRadiusEdt;
  /**
   * Holds the styling inputs; it is shown while editing and hidden while a result is displayed,
   * always opposite to resultContainer.
   */
  private ViewGroup configContainer;
  /**
   * 结果Container
   */
  private ViewGroup resultContainer;
  /**
   * 背景图
   */
  private Bitmap backgroundBitmap = null;
  /**
   * Type index read from the "TYPE" argument, -1 when absent; it selects both the visible panel
   * and the branch in getContentText.
   */
  private int qrType;
  /**
   * Host activity captured in onCreateView; it is used as the context for toasts, dialogs,
   * permission checks and UI-thread posting from callbacks.
   */
  private Activity activity;
  /**
   * Non-cancelable dialog shown during generation and dismissed by either callback branch.
   */
  private AlertDialog progressDialog;
  /**
   * Re-entry guard: set before generation starts and cleared only inside the UI-thread runnables
   * of the success and failure branches, so a second tap while waiting is ignored.
   */
  private boolean generating = false;
  /**
   * Logo chosen through the picker (request code 379); null means no logo and is passed to the
   * builder as is.
   */
  private Bitmap logoBitmap;
  /**
   * Last successful result; it stays null until the first success, and the open button does
   * nothing while it is null.
   */
  private Bitmap generatedBitmap;

  /**
   * Only the write permission is checked. The request is fired without waiting for the answer.
   */
  private void requestStoragePermission() {
    boolean hasPermission = (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
    if (!hasPermission) {
      ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 1);
    }
  }

  /**
   * vCard文本
   *
   * @return
   */
  private String getVcardText() {
    // All fields are read as raw text, so an empty field still yields an empty property rather
    // than an omitted one.
    String name = nameEdt.getText().toString();
    String phone = phoneEdt.getText().toString();
    String mail = mailEdt.getText().toString();
    String url = urlEdt.getText().toString();
    String birth = birthEdt.getText().toString();
    String wechat = wechatEdt.getText().toString();
    String qq = qqEdt.getText().toString();
    String address = addressEdt.getText().toString();
    String introduce = introduceEdt.getText().toString();
    VCard vCard = new VCard();
    vCard.setFormattedName(name);
    vCard.addTelephoneNumber(phone);
    vCard.addEmail(mail);
    Address myaddress = new Address();
    // The whole free-text address goes into the extended-address part, tagged as a work address.
    myaddress.setExtendedAddress(address);
    myaddress.getTypes().add(AddressType.WORK);
    vCard.addAddress(myaddress);
    vCard.addUrl(url);
    vCard.setBirthday(new Birthday(birth));
    // The localized note template is filled with the QQ number and then the WeChat ID, in that
    // order of its format arguments.
    String noteString = String.format(activity.getResources().getString(R.string.vcard_qr_note_1), qq, wechat);
    vCard.addNote(noteString);
    vCard.addInterest(introduce);
    // Serializes the card as vCard 4.0 text, which becomes the QR payload for type 1.
    String vCard40StringText = Ezvcard.write(vCard).version(VCardVersion.V4_0).go();
    Log.d("QRTypeFragment", "getExchangeVcardStr: end string is : " + vCard40StringText);
    return vCard40StringText;
  }

  /**
   * qq文本
   *
   * @return
   */
  private String getQqText() {
    return qqContentsEdt.getText().toString();
  }

  /**
   * 微信文本
   *
   * @return
   */
  private String getWeixinText() {
    return weixinContentsEdt.getText().toString();
  }

  /**
   * wifi文本
   *
   * @return
   */
  private String getWifiText() {
    // ; , : " and \ are escaped with a backslash; the password keeps its spaces.
    String ssid = wifiAccountEdt.getText().toString().trim().replaceAll("([\\\\;,:\"])", "\\\\$1");
    // Example: SSID " Home;Net " and password "p:w" with WPA selected give
    // WIFI:S:Home\;Net;P:p\:w;T:WPA;;, because the SSID is trimmed and both values get a backslash
    // before each special character.
    String pwd = wifiPasswordEdt.getText().toString().replaceAll("([\\\\;,:\"])", "\\\\$1");
    String security;
    if (wpaBtn.isChecked()) {
      //WPA加密
      security = "WPA";
    } else if (wepBtn.isChecked()) {
      //WEP加密
      security = "WEP";
    } else if (noEncryptBtn.isChecked()) {
      //无加密
      security = "nopass";
    } else {
      // With no radio button checked, the T field is left empty rather than omitted.
      security = "";
    }
    return "WIFI:S:" + ssid + ";" + "P:" + pwd + ";T:" + security + ";;";
  }

  /**
   * 当前二维码类型获取二维码文本
   *
   * @return
   */
  private String getContentText() {
    // An unknown type, including the -1 default, falls through every case and returns this empty
    // string, which the generate handler then replaces with its placeholder text.
    String text = "";
    switch (qrType) {
      case 0:
        // 文本
        text = contentsEdt.getText().toString();
        break;
      case 1:
        // 名片
        text = getVcardText();
        break;
      case 2:
        // WiFi
        text = getWifiText();
        break;
      case 3:
        // QQ
        text = getQqText();
        break;
      case 4:
        // 微信
        text = getWeixinText();
        break;
    }
    return text;
  }

  /**
   * 获取图库图片文件绝对路径
   *
   * @param requestCode
   * @param resultCode
   * @param data
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only successful picks that carry a URI are handled; a cancelled pick falls straight through
    // to the super call.
    if (resultCode == Activity.RESULT_OK && data.getData() != null) {
      try {
        Uri uri = data.getData();
        // 822 is the request code the background button uses; 379 belongs to the logo button.
        if (requestCode == 822) {
          //获取原始图片路径
          String bgImgPath = UriUtils.getPath(activity, uri);
          // decodeFile returns null for a file it cannot decode, so the background then stays
          // unset while the path is still shown.
          backgroundBitmap = BitmapFactory.decodeFile(bgImgPath);
          txtBackgroundPath.setText(bgImgPath);
          Toast.makeText(activity, getString(R.string.background_add), Toast.LENGTH_SHORT).show();
        }
        else if (requestCode == 379) {
          //获取原始图片路径
          String logoImgPath = UriUtils.getPath(activity, uri);
          logoBitmap = BitmapFactory.decodeFile(logoImgPath);
          txtLogoPath.setText(logoImgPath);
          Toast.makeText(activity, getString(R.string.logo_image_add), Toast.LENGTH_SHORT).show();
        }
      } catch (Exception | OutOfMemoryError exception) {
        exception.printStackTrace();
        if (requestCode == 822) {
          txtBackgroundPath.setText("");
          Toast.makeText(activity, getString(R.string.failed_to_add_background_img), Toast.LENGTH_SHORT).show();
        }
        else if (requestCode == 379) {
          txtLogoPath.setText("");
          Toast.makeText(activity, getString(R.string.failed_to_add_logo_img), Toast.LENGTH_SHORT).show();
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.fragment_qr_type, container, false);
    // getArguments() is only non-null when the fragment was made through newInstance or given
    // arguments some other way.
    qrType = getArguments().getInt("TYPE", -1);
    activity = getActivity();
    // bindViews must run before initControls is relied on for generation, since getContentText
    // reads the type inputs bound here.
    bindViews(contentView); // 绑定控件
    initControls(contentView); // 初始化控件
    return contentView;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * 显示配置界面
   */
  public boolean showConfigView() {
    if (configContainer == null) {
      return false;
    }
    if (configContainer.getVisibility() != View.VISIBLE) {
      configContainer.setVisibility(View.VISIBLE);
      resultContainer.setVisibility(View.GONE);
      return true;
    }
    return false;
  }

  /**
   * 绑定控件
   */
  private void bindViews(View fragmentView) {
    /**
     * 文本
     */
    txtLinear = fragmentView.findViewById(R.id.txt_linear);
    contentsEdt = fragmentView.findViewById(R.id.contents_edt);
    layoutList.add(txtLinear);
    /**
     * vCard
     */
    exchangeLinear = fragmentView.findViewById(R.id.exchange_linear);
    nameEdt = fragmentView.findViewById(R.id.name_edt);
    phoneEdt = fragmentView.findViewById(R.id.phone_edt);
    mailEdt = fragmentView.findViewById(R.id.mail_edt);
    urlEdt = fragmentView.findViewById(R.id.url_edt);
    birthEdt = fragmentView.findViewById(R.id.birth_edt);
    wechatEdt = fragmentView.findViewById(R.id.wechat_edt);
    qqEdt = fragmentView.findViewById(R.id.qq_edt);
    addressEdt = fragmentView.findViewById(R.id.address_edt);
    introduceEdt = fragmentView.findViewById(R.id.introduce_edt);
    layoutList.add(exchangeLinear);
    /**
     * WiFi
     */
    wifiLinear = fragmentView.findViewById(R.id.wifi_linear);
    wifiAccountEdt = fragmentView.findViewById(R.id.wifi_account_edt);
    wifiPasswordEdt = fragmentView.findViewById(R.id.wifi_password_edt);
    wpaBtn = fragmentView.findViewById(R.id.wpa_btn);
    wepBtn = fragmentView.findViewById(R.id.wep_btn);
    noEncryptBtn = fragmentView.findViewById(R.id.no_encrypt_btn);
    layoutList.add(wifiLinear);
    /**
     * QQ
     */
    qqLinear = fragmentView.findViewById(R.id.qq_linear);
    qqContentsEdt = fragmentView.findViewById(R.id.qq_contents_edt);
    layoutList.add(qqLinear);
    /**
     * 微信
     */
    weixinLinear = fragmentView.findViewById(R.id.weixin_linear);
    weixinContentsEdt = fragmentView.findViewById(R.id.weixin_contents_edt);
    layoutList.add(weixinLinear);
    // Exactly the panel whose index equals qrType is shown; with qrType -1 or above 4, every panel
    // is hidden.
    for (int i = 0; i < layoutList.size(); i++) {
      if (i == qrType) {
        layoutList.get(i).setVisibility(View.VISIBLE);
      } else {
        layoutList.get(i).setVisibility(View.GONE);
      }
    }
  }

  /**
   * 初始化控件
   */
  private void initControls(View fragmentView) {
    configContainer = fragmentView.findViewById(R.id.configViewContainer);
    resultContainer = fragmentView.findViewById(R.id.resultViewContainer);
    qrcodeImage = fragmentView.findViewById(R.id.qrcode);
    colorLightEdt = fragmentView.findViewById(R.id.colorLight);
    colorDarkEdt = fragmentView.findViewById(R.id.colorDark);
    sizeEdt = fragmentView.findViewById(R.id.size);
    marginEdt = fragmentView.findViewById(R.id.margin);
    dotScaleEdt = fragmentView.findViewById(R.id.dotScale);
    backgroundImageBtn = fragmentView.findViewById(R.id.backgroundImage);
    logoImageBtn = fragmentView.findViewById(R.id.logoImage);
    removeBackgroundBtn = fragmentView.findViewById(R.id.removeBackgroundImage);
    removeLogoBtn = fragmentView.findViewById(R.id.removeLogoImage);
    generateBtn = fragmentView.findViewById(R.id.generate);
    openBtn = fragmentView.findViewById(R.id.open);
    whiteMarginCheck = fragmentView.findViewById(R.id.whiteMargin);
    autoColorCheck = fragmentView.findViewById(R.id.autoColor);
    binarizeCheck = fragmentView.findViewById(R.id.binarize);
    roundedCheck = fragmentView.findViewById(R.id.rounded);
    binarizeThresholdEdt = fragmentView.findViewById(R.id.binarizeThreshold);
    logoMarginEdt = fragmentView.findViewById(R.id.logoMargin);
    logoScaleEdt = fragmentView.findViewById(R.id.logoScale);
    logoRadiusEdt = fragmentView.findViewById(R.id.logoRadius);
    txtBackgroundPath = fragmentView.findViewById(R.id.txt_background_img_path);
    txtLogoPath = fragmentView.findViewById(R.id.txt_logo_img_path);
    txtGeneratePath = fragmentView.findViewById(R.id.txt_generate_img_path);
    // With auto color on, both color fields are disabled and the generate handler uses fixed black
    // and white instead of parsing them.
    autoColorCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        colorLightEdt.setEnabled(!checked);
        colorDarkEdt.setEnabled(!checked);
      }
    });
    // The threshold field is editable only while binarize is checked; its value, or 128 when
    // empty, is passed either way.
    binarizeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        binarizeThresholdEdt.setEnabled(checked);
      }
    });
    backgroundImageBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent;
        // KitKat and older use ACTION_GET_CONTENT; newer versions use ACTION_OPEN_DOCUMENT limited
        // to openable content. Both are restricted to images, and the result comes back with
        // request code 822.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
          intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
          intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
          intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("image/*");
        startActivityForResult(intent, 822);
      }
    });
    logoImageBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent;
        // Same picker as the background button, but with request code 379, so onActivityResult
        // stores the pick as the logo.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
          intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
          intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
          intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("image/*");
        startActivityForResult(intent, 379);
      }
    });
    openBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (generatedBitmap != null) {
          saveImage(generatedBitmap);
        }
      }
    });
    removeBackgroundBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing the field is enough, because the next generation passes null; the path label is
        // left unchanged.
        backgroundBitmap = null;
        Toast.makeText(activity, getString(R.string.background_remove), Toast.LENGTH_SHORT).show();
      }
    });
    removeLogoBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        logoBitmap = null;
        Toast.makeText(activity, getString(R.string.logo_image_remove), Toast.LENGTH_SHORT).show();
      }
    });

    generateBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Empty numeric fields fall back to size 800, margin 20, dot scale 0.3, threshold 128,
          // logo margin 10, logo radius 8 and logo scale 10.0. Non-numeric text, or a color string
          // that Color.parseColor rejects (for example an empty field with auto color off), throws
          // and lands in the catch below, so nothing is generated.
          String txt = getContentText();
          generateQrCode(txt.length() == 0 ? "noting input" : txt,
            sizeEdt.getText().length() == 0 ? 800 : Integer.parseInt(sizeEdt.getText().toString()),
            marginEdt.getText().length() == 0 ? 20 : Integer.parseInt(marginEdt.getText().toString()),
            dotScaleEdt.getText().length() == 0 ? 0.3f : Float.parseFloat(dotScaleEdt.getText().toString()),
            autoColorCheck.isChecked() ? Color.BLACK : Color.parseColor(colorDarkEdt.getText().toString()),
            autoColorCheck.isChecked() ? Color.WHITE : Color.parseColor(colorLightEdt.getText().toString()), backgroundBitmap, whiteMarginCheck.isChecked(), autoColorCheck.isChecked(), binarizeCheck.isChecked(), binarizeThresholdEdt.getText().length() == 0 ? 128 : Integer.parseInt(binarizeThresholdEdt.getText().toString()), roundedCheck.isChecked(), logoBitmap,
            logoMarginEdt.getText().length() == 0 ? 10 : Integer.parseInt(logoMarginEdt.getText().toString()),
            logoRadiusEdt.getText().length() == 0 ? 8 : Integer.parseInt(logoRadiusEdt.getText().toString()),
            logoScaleEdt.getText().length() == 0 ? 10.0f : Float.parseFloat(logoScaleEdt.getText().toString()));
        } catch (Exception e) {
          Log.d("QRTypeFragment", "onClick: e : " + e.getStackTrace());
          Toast.makeText(activity, getString(R.string.error_check_your_config), Toast.LENGTH_LONG).show();
        }
      }
    });
    // Runs once per view creation, after all listeners are wired.
    requestStoragePermission();
  }

  /**
   * Stores the type under "TYPE" so it survives fragment re-creation and is read back in
   * onCreateView.
   */
  public static Fragment newInstance(int qrType) {
    Fragment fragment = new QrTypeFragment();
    Bundle args = new Bundle();
    args.putInt("TYPE", qrType);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * 生成二维码
   */
  private void generateQrCode(String content, int size, int margin, float dotScale, int colorDark, int colorLight, Bitmap bg, boolean autoWhiteMarginMode, boolean autoColorMode, boolean binarizeMode, int binarizeThreshold, boolean roundedDotMode, Bitmap logo, int logoMargin, int logoRadius, float logoScale) {
    // A call made while an earlier one is still pending returns at once, without showing another
    // dialog.
    if (generating) {
      return;
    }
    generating = true;
    progressDialog = new AlertDialog.Builder(activity).setMessage(getString(R.string.generating)).setCancelable(false)
      .create();
    progressDialog.show();
    // Every argument is passed to this builder one by one; the two-letter setter names are used as
    // they stand.
    com.github.sumimakito.awesomeqr.a_2.b builder = new com.github.sumimakito.awesomeqr.a_2.b();
    builder.a(content);
    builder.g(size);
    builder.f(margin);
    builder.a(dotScale);
    builder.b(colorDark);
    builder.c(colorLight);
    builder.a(bg);
    builder.d(autoWhiteMarginMode);
    builder.a(autoColorMode);
    builder.c(roundedDotMode);
    builder.b(binarizeMode);
    builder.a(binarizeThreshold);
    builder.b(logo);
    builder.d(logoMargin);
    builder.e(logoRadius);
    builder.b(logoScale);
    // The overload receiving a Bitmap handles success and the one receiving an Exception handles
    // failure; both post their view changes through runOnUiThread whatever thread calls them.
    builder.a(new com.github.sumimakito.awesomeqr.a_2.a_3() {
      @Override
      public void a(com.github.sumimakito.awesomeqr.a_2.b qrBuilder, final Bitmap qrCode) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The bitmap is kept so the open button can save it later; the result view replaces
            // the config view.
            generatedBitmap = qrCode;
            qrcodeImage.setImageBitmap(qrCode);
            configContainer.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            generating = false;
          }
        });
      }

      @Override
      public void a(com.github.sumimakito.awesomeqr.a_2.b qrBuilder, final Exception e) {
        e.printStackTrace();
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            // On failure, config stays visible and no previous result is shown; generatedBitmap
            // keeps any earlier result.
            configContainer.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
            generating = false;
          }
        });
      }
    });
  }

  /**
   * 保存生成的二维码图片
   */
  private void saveImage(final Bitmap bitmap) {
    // Asks for the whole storage permission group through PermissionUtils; saving happens only in
    // onGranted.
    PermissionUtils permissionUtils = PermissionUtils.permission(
      new String[]{
        Manifest.permission_group.STORAGE
      }
    );
    permissionUtils.callback(new PermissionUtils.SimpleCallback() {
      @Override
      public void onGranted() {
        try {
          // The path is stored in the static field, so it is shared by every instance of this
          // fragment and holds the latest save.
          savedImagePath = BitmapUtils.saveBitmap(activity, bitmap);
          txtGeneratePath.setText(activity.getString(R.string.image_save_to) + savedImagePath);
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(activity, activity.getString(R.string.failed_save_image), Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void onDenied() {
        ToastUtils.show(activity, R.string.pls_give_needed_permission_tips, Toast.LENGTH_LONG);
      }
    });
    // The callback must be registered before request() is called, which is why it is set just
    // above.
    permissionUtils.request();
  }
}
