/*
 * Runs the cashier app's start-up and login screen. onCreate records the app version and screen
 * size, builds the UI with the account fields hidden, and holds a partial wake lock. It then shows
 * a one-time privacy consent dialog. Once consent is given, the app probes the server, checks for
 * a newer version, and tries an automatic login with the saved account. Background workers report
 * back by posting numbered messages to mHandler, which drives each next step on the main thread. A
 * successful login downloads the account's SQLite file, starts the collaboration server and opens
 * the main screen for a result. Cross-screen state is kept in GlobalVar static fields.
 */
package com.drariza.cnetshopcashier;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.drariza.manager.RenewActivity;
import com.drariza.server.MultiJabberServer;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.updownload.HttpApkUpgrade;
import com.drariza.updownload.HttpFileDownload;
import com.drariza.utils.PreferenceUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LogoActivity extends Activity {

    /**
     * Request code used when opening the main screen. The two result codes below tell
     * onActivityResult whether to reconnect to the server or to close this screen.
     */
    public static final int REQUESTCODE_LOGODING = 0;
    public static final int RESULTCODE_SYSTEMSET = 1;
    public static final int RESULTCODE_QUIT = 2;

    private LinearLayout waitLinearLayout = null;
    private TextView tv_waitpromit = null;
    private TextView tv_promit = null;
    private Button btn_enter = null;
    private EditText et_zhanghao = null;
    private EditText et_password = null;
    private ImageView iv_logoView = null;
    private Button tv_fogetpasswordView = null;
    private Button tv_registeruserView = null;
    private Button tv_loginhelpView = null;

    /**
     * Set back to false by tryConnectToServer and set to true only by a "connected" reply of type
     * 0 with no pending upgrade. Until it is true, the login, forgot-password and register buttons
     * do nothing, and autoLoginSystem shows the fields for manual entry.
     */
    private boolean isconnected = false;
    /**
     * Trimmed account captured by tryCheckUserPermission. The success branches of mHandler read it
     * later to persist the account and fill GlobalVar.
     */
    private String zhanghao = "";
    /**
     * Password read from preferences in startUi. It is reset to empty when no valid saved phone
     * exists and replaced after each successful login. autoLoginSystem copies it into the password
     * field.
     */
    private String lastlogophonepassword = "";

    private LinearLayout welcomeLayout = null;

    /**
     * Acquired in onCreate without a timeout and released only in onDestroy, so the CPU stays
     * awake for the whole life of this screen.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Both privacy dialogs load this page into their WebView.
     */
    private static final String privacyUrl = WebPostAndroidWorker._webserver_address + "/cninventorys/privacy.htm";

    /**
     * Created as a field with no Looper argument, so it is bound to the looper of the thread that
     * builds the activity, which is the main thread. Worker threads and download tasks post here,
     * and every view change below therefore happens on the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Generic failure. The text arrives in the Bundle under "content". The wait panel
                // is replaced by red text, and the login button is re-enabled so the user can
                // retry.
                case -1:
                {
                    String errormessage = msg.getData().getString("content");

                    waitLinearLayout.setVisibility(View.GONE);
                    tv_promit.setVisibility(View.VISIBLE);
                    tv_promit.setTextColor(Color.RED);
                    tv_promit.setText(errormessage);
                    btn_enter.setEnabled(true);

                    break;
                }
                case 101:
                    try {
                        // A reply that is not a JSON object, or that lacks any of the five keys,
                        // throws here and ends up in the catch below as a -1 message.
                        JSONObject resultJson = (JSONObject) new JSONTokener(msg.obj.toString()).nextValue(); // convert the string
                        String state = resultJson.getString("state");
                        int type = resultJson.getInt("type");
                        final String versionString = resultJson.getString("version");
                        final String apkurlString = resultJson.getString("apkurl");
                        String info = resultJson.getString("info");
                        // Only the "connected" state is acted on. Any other state changes nothing,
                        // so the wait panel stays on screen.
                        if (state.compareTo("connected") == 0)
                        {
                            waitLinearLayout.setVisibility(View.GONE);
                            tv_promit.setVisibility(View.VISIBLE);
                            tv_promit.setTextColor(Color.GREEN);
                            tv_promit.setText("服务器连接正常！");

                            // A positive result means the server's version is newer. For example,
                            // server "1.10" against installed "1.9" gives 1. The dialog cannot be
                            // cancelled and has only the upgrade button, and the return skips
                            // setting isconnected, so login stays blocked.
                            if (compareVersion(versionString, getVersion()) > 0) {
                                final AlertDialog alertDialog = new AlertDialog.Builder(LogoActivity.this)
                                        .setMessage("请升级，最新版本："+versionString).setCancelable(false)
                                        .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The saved APK name is a fixed prefix plus the
                                                // server's version, e.g. version 2.3 gives
                                                // "SwyPhoneNetMe2.3.apk".
                                                String tmpapkname = "SwyPhoneNetMe"+versionString+".apk";
                                                upgradesoftware_me(apkurlString, tmpapkname);
                                            }
                                        }).create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.show();
                                return;
                            } else {
                                // Any type other than 0 leaves isconnected false. autoLoginSystem
                                // then just shows the fields, and the buttons stay inert.
                                if (type == 0) {
                                    isconnected = true;
                                }
                                // A non-empty notice must be acknowledged first, because
                                // auto-login runs only from its OK button.
                                if (info.length() > 0) {
                                    AlertDialog dialog = new AlertDialog.Builder(LogoActivity.this)
                                            .setTitle("通知").setMessage(info).setCancelable(false)
                                            .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    autoLoginSystem();
                                                }
                                            }).create();
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                } else {
                                    autoLoginSystem();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // 应答读不出：同读写服务器失败
                        Message error = obtainMessage(-1);
                        error.getData().putString("content", "从服务器读写数据发生异常！");
                        sendMessage(error);
                    }
                    break;
                // Permission granted. arg1 carries the remaining days and arg2 == 1 flags a
                // single-machine licence. Login continues only when the remaining days are above
                // zero.
                case 102:
                {
                    waitLinearLayout.setVisibility(View.GONE);
                    tv_promit.setVisibility(View.VISIBLE);
                    tv_promit.setTextColor(Color.GREEN);
                    btn_enter.setEnabled(true);
                    tv_promit.setText("用户权限通过！");
                    GlobalVar.left_used_days = msg.arg1;
                    GlobalVar.is_one_machine = (msg.arg2 == 1);
                    GlobalVar.current_phone = zhanghao;
                    if (GlobalVar.left_used_days > 0) {
                        // Warns during the last week. For example, 5 days shows the toast, 8 days
                        // does not, and 0 goes to the expired branch instead.
                        if (GlobalVar.left_used_days <= 7) {
                            Toast.makeText(LogoActivity.this,"你的帐号还有"+GlobalVar.left_used_days+"天到期，请尽快续费！", Toast.LENGTH_LONG).show();
                        }
                        // Persists the account and the typed password, so the next launch's
                        // startUi and autoLoginSystem can log in without input.
                        PreferenceUtils preferenceUtils = new PreferenceUtils(LogoActivity.this);
                        preferenceUtils.saveLastLogoPhone(zhanghao);
                        String password = et_password.getText().toString();
                        if (lastlogophonepassword != password) {
                            lastlogophonepassword = password;
                            preferenceUtils.saveLastLogoPhonePassword(lastlogophonepassword);
                        }
                        tv_promit.setText("登录成功！");
                        GlobalVar._staff_phone = zhanghao;
                        // syncSqliteDbFile builds its file name from GlobalVar.current_phone, so
                        // that value must be assigned earlier in this branch.
                        syncSqliteDbFile();
                    } else {
                        // On expiry, the fields are shown again so another account can be tried,
                        // and the renew screen opens on top of this one.
                        et_zhanghao.setVisibility(View.VISIBLE);
                        et_password.setVisibility(View.VISIBLE);
                        tv_promit.setTextColor(Color.RED);
                        tv_promit.setText("帐号到期，请续费！");
                        Intent intent = new Intent(LogoActivity.this, RenewActivity.class);
                        startActivity(intent);
                    }
                }
                    break;
                // Login rejected. The reason text arrives in msg.obj, and the current account is
                // cleared so no later step uses the refused phone.
                case 103:
                {
                    et_zhanghao.setVisibility(View.VISIBLE);
                    et_password.setVisibility(View.VISIBLE);
                    waitLinearLayout.setVisibility(View.GONE);
                    tv_promit.setVisibility(View.VISIBLE);
                    tv_promit.setTextColor(Color.RED);
                    btn_enter.setEnabled(true);
                    String errormessage = msg.obj.toString();
                    tv_promit.setText(errormessage);
                    GlobalVar.current_phone = null;
                }
                    break;
                // Same flow as 102, but for a staff login. It reads only arg1 and sets no
                // single-machine flag and no expiry warning.
                case 108:
                {
                    waitLinearLayout.setVisibility(View.GONE);
                    tv_promit.setVisibility(View.VISIBLE);
                    tv_promit.setTextColor(Color.GREEN);
                    btn_enter.setEnabled(true);
                    tv_promit.setText("用户权限通过！");
                    GlobalVar.left_used_days = msg.arg1;
                    if (GlobalVar.left_used_days > 0) {
                        PreferenceUtils preferenceUtils = new PreferenceUtils(LogoActivity.this);
                        preferenceUtils.saveLastLogoPhone(zhanghao);
                        String password = et_password.getText().toString();
                        if (lastlogophonepassword != password) {
                            lastlogophonepassword = password;
                            preferenceUtils.saveLastLogoPhonePassword(lastlogophonepassword);
                        }
                        tv_promit.setText("员工登录成功！");
                        GlobalVar._staff_phone = zhanghao;
                        syncSqliteDbFile();
                    } else {
                        et_zhanghao.setVisibility(View.VISIBLE);
                        et_password.setVisibility(View.VISIBLE);
                        tv_promit.setTextColor(Color.RED);
                        tv_promit.setText("帐号到期，请续费！");
                        Intent intent = new Intent(LogoActivity.this, RenewActivity.class);
                        startActivity(intent);
                    }
                }
                    break;
                // Result of the database download. "success" creates the collaboration server,
                // which is stored globally so onDestroy can stop it, and then opens the main
                // screen. Any other value leaves the user on this screen with a dismissible
                // dialog.
                case 106:
                    String content = msg.getData().getString("content");
                    if (content.compareTo("success") == 0) {
                        // 启动多端协同的服务器
                        GlobalVar.jabberserver = new MultiJabberServer(getApplicationContext());
                        gotoMainUi();
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(LogoActivity.this)
                                .setMessage("同步数据失败?")
                                .setPositiveButton(R.string.okay, null).setCancelable(true).create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                    break;
                // Result of the APK download. "apkpath" names the saved file, and only "success"
                // moves on to signature checking and installation.
                case 107:
                    String content1 = msg.getData().getString("content");
                    String apkpath = msg.getData().getString("apkpath");
                    if (content1.compareTo("success") == 0) {
                        gotoInstallApk(apkpath);
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(LogoActivity.this)
                                .setMessage("下载软件失败? - " + content1)
                                .setPositiveButton(R.string.okay, null).setCancelable(true).create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The order matters: the version and screen metrics must be in GlobalVar before the layout and
     * later screens use them. startUi must bind the views before the consent flow, whose delayed
     * callback touches welcomeLayout and the prompt views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVar.versionString = getVersion();
        initScreenShowingOritention();
        setContentView(R.layout.logo);
        startUi();
        acquireWakeLock();
        accepteUserPermission();
    }

    /**
     * Computes the diagonal in inches from pixels per dot-per-inch. For example, 1080 x 1920 at
     * 400 dpi gives sqrt(2.7² + 4.8²) ≈ 5.5. screen_width always holds the shorter side, so it
     * does not depend on orientation, while screen_height is the raw height.
     */
    public void initScreenShowingOritention() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        GlobalVar.scrren_density = dm.density;
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        GlobalVar.screenInches = Math.sqrt(x + y);
        GlobalVar.screen_width = dm.widthPixels < dm.heightPixels ? dm.widthPixels:dm.heightPixels;
        GlobalVar.screen_height = dm.heightPixels;
        GlobalVar.scrrenDpis = dm.densityDpi;
    }

    /**
     * The preference flag records an earlier acceptance. When it is set, start-up proceeds at
     * once. Otherwise a dialog that cannot be cancelled offers agree, which stores the flag and
     * starts, or disagree, which closes the activity. The page is loaded only after the dialog is
     * shown.
     */
    private void accepteUserPermission() {
        final PreferenceUtils preferenceUtils = new PreferenceUtils(this);
        View view = LayoutInflater.from(this).inflate(R.layout.privacy, null);
        WebView webView = (WebView)view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        if (preferenceUtils.isAskingAccepteUserPermission()) {
            gotoStart();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("隐私政策说明")
                    .setView(view)
                    .setCancelable(false)
                    .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            preferenceUtils.setHadAskingAccepteUserPermission();
                            gotoStart();
                        }
                    })
                    .setNegativeButton(R.string.noagree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            webView.loadUrl(privacyUrl);
        }
    }

    /**
     * The null check makes repeated calls do nothing, so only one lock is ever held.
     * ON_AFTER_RELEASE only affects how the screen behaves after release.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (wakeLock != null)
                wakeLock.acquire();
        }
    }

    /**
     * Clearing the field lets a later acquireWakeLock create a fresh lock.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * A read-only view of the same privacy page, reachable at any time. It changes no stored
     * consent.
     */
    private void openprivacy() {
        View view = LayoutInflater.from(this).inflate(R.layout.privacy, null);
        WebView webView = (WebView)view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("隐私政策说明")
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.okay, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        webView.loadUrl(privacyUrl);
    }

    /**
     * Loads the last account and password from preferences. A saved phone of exactly 11 characters
     * counts as valid: it is prefilled and the password field gets focus. Any other length drops
     * the cached password. The fields start hidden because auto-login may need no input.
     */
    private void startUi() {
        iv_logoView = (ImageView) findViewById(R.id.iv_logo);
        PreferenceUtils preferenceUtils = new PreferenceUtils(this);
        String phone = preferenceUtils.readLastLogoPhone();
        lastlogophonepassword = preferenceUtils.readLastLogoPhonePassword();
        GlobalVar.programpath = this.getApplicationContext().getFilesDir().getAbsolutePath();
        et_zhanghao = (EditText)findViewById(R.id.et_user);
        et_zhanghao.setSelectAllOnFocus(true);
        et_password = (EditText)findViewById(R.id.et_mima);
        if (phone.length() == 11) {
            et_zhanghao.setText(phone);
            et_password.requestFocus();
        } else {
            lastlogophonepassword = "";
            et_password.setText("");
        }
        waitLinearLayout = (LinearLayout)findViewById(R.id.layout_wait);
        tv_waitpromit = (TextView)findViewById(R.id.tv_waitpromit);
        tv_promit = (TextView)findViewById(R.id.tv_logopromit);
        btn_enter = (Button)findViewById(R.id.btn_enter);
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before a successful connection are ignored, because isconnected gates the
                // permission check.
                if (isconnected) {
                    tryCheckUserPermission();
                }
            }
        });

        tv_fogetpasswordView = (Button) findViewById(R.id.tv_fogetpassword);
        tv_fogetpasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isconnected) {
                    Intent intent = new Intent(LogoActivity.this,FoundPassActivity.class);
                    startActivity(intent);
                }
            }
        });

        tv_loginhelpView = (Button) findViewById(R.id.tv_loginhelp);
        tv_loginhelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(LogoActivity.this)
                        .setTitle("登录帮助")
                        .setMessage(getResources().getString(R.string.loginhelpcontents))
                        .setCancelable(true)
                        .setPositiveButton(R.string.telephone, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Dials only on devices with a telephony radio. On others, the
                                // button just closes the dialog.
                                if (isPhoneDevice()) {
                                    startCallPhone();
                                }
                            }
                        })
                        .setNegativeButton(R.string.close, null)
                        .setNeutralButton(R.string.checkupdate, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Starts a manual update check off the main thread. Its result is
                                // handled in CheckUpdateSelfTask.onPostExecute.
                                new CheckUpdateSelfTask().execute();
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        tv_registeruserView = (Button) findViewById(R.id.tv_registeruser);
        tv_registeruserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isconnected) {
                    Intent intent = new Intent(LogoActivity.this,RegisterActivity.class);
                    startActivity(intent);
                }
            }
        });

        Button tv_privacy = (Button) findViewById(R.id.tv_privacy);
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openprivacy();
            }
        });

        // The account fields stay hidden until autoLoginSystem, a failed login or an expired
        // account makes them visible.
        et_zhanghao.setVisibility(View.GONE);
        et_password.setVisibility(View.GONE);
        welcomeLayout = (LinearLayout)findViewById(R.id.ll_welcome);
    }

    /**
     * Shows the splash for 1700 ms before probing the server. The new Handler is created on the
     * main thread, so the Runnable can touch views.
     */
    private void gotoStart() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tryConnectToServer();
                welcomeLayout.setVisibility(View.VISIBLE);
            }
        },1700);
    }

    /**
     * Validates the account, switches the screen to its wait state and posts the check on a worker
     * thread. The button stays disabled until a -1, 102, 103 or 108 message re-enables it. An
     * empty account stops here and reveals the fields.
     */
    private void tryCheckUserPermission() {
        zhanghao = et_zhanghao.getText().toString().trim();
        String password = et_password.getText().toString();
        if (zhanghao.compareTo("") == 0) {
            et_zhanghao.setVisibility(View.VISIBLE);
            et_password.setVisibility(View.VISIBLE);
            Toast.makeText(this, "帐号不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        tv_promit.setText("");
        tv_waitpromit.setText(zhanghao+" 正在登录...");
        waitLinearLayout.setVisibility(View.VISIBLE);
        tv_promit.setVisibility(View.GONE);
        btn_enter.setEnabled(false);

        // Only the password is URL-encoded. The phone and the Bluetooth address are inserted as
        // they are.
        String postdata = "code=checkpermission&phone="+zhanghao+"&password="+GlobalVar.encodeUtf8(password)+"&btmac="+getBtMacAddress();
        WebPostAndroidWorker thread = new WebPostAndroidWorker(mHandler, 2, postdata);
        thread.start();
    }

    /**
     * Resetting isconnected first keeps the buttons inert until a fresh reply arrives as message
     * 101. The sent version lets the server decide on upgrades.
     */
    private void tryConnectToServer() {
        isconnected = false;
        tv_promit.setText("");
        tv_waitpromit.setText(this.getResources().getString(R.string.waitconnectionstring)+"...");
        waitLinearLayout.setVisibility(View.VISIBLE);
        tv_promit.setVisibility(View.GONE);
        String postdata = "code=tryconnection&signal=cnshopcashier&version="+this.getVersion();
        WebPostAndroidWorker thread = new WebPostAndroidWorker(mHandler, WebPostAndroidWorker.CHECK_CONNECTION, postdata);
        thread.start();
    }

    /**
     * Runs after the connection reply. It hides the fields and submits the saved account and
     * password. With an empty saved account, tryCheckUserPermission stops at its empty check and
     * shows the fields instead.
     */
    private void autoLoginSystem() {
        if (isconnected) {
            et_zhanghao.setVisibility(View.GONE);
            et_password.setVisibility(View.GONE);
            // With no cached password at all, the fields are shown for manual entry instead of
            // submitting.
            if (lastlogophonepassword != null) {
                et_password.setText(lastlogophonepassword);
                tryCheckUserPermission();
            } else {
                et_zhanghao.setVisibility(View.VISIBLE);
                et_password.setVisibility(View.VISIBLE);
            }
        } else {
            et_zhanghao.setVisibility(View.VISIBLE);
            et_password.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes the start-up work: it releases the wake lock, stops the collaboration server if a
     * sync succeeded, and resets GlobalVar so the next launch starts clean.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        if (GlobalVar.jabberserver != null)
            GlobalVar.jabberserver.destoryJabber();
        GlobalVar.resetGlobal();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the main screen with the settings code reconnects, so new server settings
        // take effect.
        if (requestCode == REQUESTCODE_LOGODING && RESULTCODE_SYSTEMSET == resultCode) {
            tryConnectToServer();
        } else if(requestCode == REQUESTCODE_LOGODING && RESULTCODE_QUIT == resultCode) {
            // When "clearpass" is set, empty values are stored. The next startUi then sees a phone
            // that is not 11 characters and will not prefill or auto-login.
            boolean clearpass = data.getBooleanExtra("clearpass",false);
            if (clearpass) {
                PreferenceUtils preferenceUtils = new PreferenceUtils(this);
                preferenceUtils.saveLastLogoPhone("");
                preferenceUtils.saveLastLogoPhonePassword("");
            }
            // 退出
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * These hold the pending download target, because gotoUpgrade may run later from
     * onRequestPermissionsResult once storage permission is granted.
     */
    private String _apkUrl = "";
    private String _saveapkname = "";
    /**
     * Must stay different from MY_PERMISSIONS_REQUEST_CALL_PHONE, since both are dispatched by the
     * same switch.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_READ_STORAGE = 1;

    /**
     * Stores the target first, then either downloads at once or asks for storage permission. The
     * permission callback then resumes the download.
     */
    private void upgradesoftware_me(String apkurl, String saveapkname) {
        _apkUrl = apkurl;
        _saveapkname = saveapkname;

        if (ContextCompat.checkSelfPermission(LogoActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LogoActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_READ_STORAGE);
        } else {
            gotoUpgrade();
        }
    }

    public void gotoInstallApk(String savepath) {
        File file;
        Uri data;
        file = new File(savepath);
        if (!isSignedLikeThisApp(savepath)) {
            file.delete();
            Toast.makeText(LogoActivity.this, "安装包校验失败！", Toast.LENGTH_LONG).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(this, "com.drariza.cnetshopcashier.fileprovider", file);
        } else {
            data = Uri.fromFile(file);
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Accepts the archive only if it has the same package name as this app and a signature array
     * equal, element by element in order, to the installed one. A missing or empty signature list
     * on either side, or any exception, returns false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    //region 检查软件是否需要升级
    private class CheckUpdateSelfTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPostExecute(String s) {
            if (s != null && s.length() > 0)
            {
                try {
                    JSONObject resultJson = (JSONObject) new JSONTokener(s).nextValue(); // convert the string
                    int type = resultJson.getInt("type");
                    String version = resultJson.getString("version");
                    String apkurl = resultJson.getString("apkurl");
                    if (1 == type && compareVersion(version, getVersion()) > 0) {
                        String tmpapkname = "SwyPhoneNetMe"+version+".apk";
                        upgradesoftware_me(apkurl, tmpapkname);
                    }
                } catch (Exception e) {
                }
            }
        }
        @Override
        protected String doInBackground(Void... voids) {
            String url = WebPostAndroidWorker.weburl_welcomepage;
            String postData = "code=check-update-self&type=shop";
            return WebPostAndroidWorker.doInBackground(url, postData);
        }
    }
    //endregion

    //region 获取系统信息
    public String getVersion() {
        // Returns the installed versionName, or an empty string if the lookup throws.
        String version = "";
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /** 逐段按数字比较版本号（1.10 新于 1.9），非数字的段按字符比较 */
    private static int compareVersion(String a, String b) {
        // Missing segments count as "0", so "2.0" and "2" are equal. Segments of 1 to 9 digits
        // compare as numbers, which keeps parseInt within int range, so "1.10" against "1.9" gives
        // 1. Any other pair compares as text, e.g. "2a" against "10" is positive because '2' >
        // '1'.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < x.length || i < y.length; i++) {
            String s = i < x.length ? x[i] : "0", t = i < y.length ? y[i] : "0";
            int d = s.matches("\\d{1,9}") && t.matches("\\d{1,9}")
                    ? Integer.compare(Integer.parseInt(s), Integer.parseInt(t)) : s.compareTo(t);
            if (d != 0)
                return d;
        }
        return 0;
    }

    /**
     * Returns an empty string when the device has no Bluetooth adapter. The result is sent with
     * the permission check.
     */
    public String getBtMacAddress() {
        String mac="";
        BluetoothAdapter mBluetoothAdapter= BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null){
            mac = mBluetoothAdapter.getAddress();
        }
        return mac;
    }

    /**
     * 判断设备是否是电话功能
     */
    public boolean isPhoneDevice() {
        // PHONE_TYPE_NONE means the device has no telephony radio.
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Avoids repeating the maker's name. For example, maker "acme" with model "acme X1" gives
     * "Acme X1", and model "X1" also gives "Acme X1".
     */
    public String getAndroidDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives "". Only the first character is upper-cased, and the rest is kept
     * as is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    //endregion 获取系统信息

    private void gotoMainUi() {
        // Opened for a result, so this screen stays underneath and onActivityResult can reconnect
        // or quit when the main screen returns.
        Intent intent = new Intent(LogoActivity.this, YtMainActivity.class);
        startActivityForResult(intent, REQUESTCODE_LOGODING);
    }

    /**
     * The local and server file names both come from GlobalVar.current_phone. An existing local
     * copy is deleted first, so the file present afterwards comes only from this download. The
     * outcome arrives at mHandler, where case 106 reacts to a sync result.
     */
    private void syncSqliteDbFile() {
        String cachedir = GlobalVar.getDiskCacheDir(this);
        String sqlitefilepath = cachedir+"/db"+GlobalVar.current_phone+".sqlite";
        File tmpfile = new File(sqlitefilepath);
        if (tmpfile.exists()) {
            tmpfile.delete();
        }
        String url = WebPostAndroidWorker._webserver_address + "/datas/sqlites/db"+GlobalVar.current_phone+".sqlite";
        new HttpFileDownload(this, mHandler, sqlitefilepath).execute(url);
    }

    //region拨出电话
    private void startCallPhone() {
        // Asks for CALL_PHONE when it has not been granted. onRequestPermissionsResult then opens
        // the dialer if the user allows it.
        if (ContextCompat.checkSelfPermission(LogoActivity.this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LogoActivity.this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            gotoCallPhone();
        }
    }
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 2;
    /**
     * ACTION_DIAL only opens the dialer with the number filled in. The user still has to press
     * call.
     */
    private void gotoCallPhone() {
        String uri = "tel:" + GlobalVar.tel ;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        startActivity(intent);
    }
    /**
     * Routes each answer by its request code. An empty result array, which the platform gives on
     * cancellation, is treated like a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoCallPhone();
                } else {
                    Toast.makeText(LogoActivity.this,"callphone Permission Denied",Toast.LENGTH_SHORT).show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_WRITE_READ_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoUpgrade();
                } else {
                    Toast.makeText(LogoActivity.this,"storage Permission Denied",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //endregion

    private String getFilePath(Context context) {
        String info = Environment.getExternalStorageState();
        String savepath;
        if (info == Environment.MEDIA_MOUNTED) {
            savepath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            savepath = context.getFilesDir().getAbsolutePath();
        }
        return savepath;
    }

    /**
     * Saves the APK to the external storage root under the stored name. HttpApkUpgrade reports
     * through mHandler, where case 107 handles the download result.
     */
    private void gotoUpgrade() {
        String savepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+_saveapkname;
        new HttpApkUpgrade(LogoActivity.this, mHandler, savepath).execute(_apkUrl);
    }
}
