/*
 * Serves as the home screen after login. It lays out permission-gated tiles, one grid per feature
 * area, and each tile opens its own activity. For administrators it also runs a background query
 * over today's POS bills and shows gross profit, net sales and net bill count in three text views.
 * While the activity exists it listens for a printer-retry broadcast from MultiJabberServer and
 * then checks the saved Bluetooth printer. Logging out through the popup menu, or pressing the
 * back, home or settings key twice quickly, ends the activity with LogoActivity.RESULTCODE_QUIT
 * and a "clearpass" extra that differs between the two paths.
 */
package com.drariza.cnetshopcashier;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drariza.base.GoodsManage;
import com.drariza.base.GoodsStocks;
import com.drariza.base.GoodsTypeActivity;
import com.drariza.base.SupplierManage;
import com.drariza.base.UnitActivity;
import com.drariza.base.WorkersManage;
import com.drariza.business.BuyBack;
import com.drariza.business.BuyBacksForm;
import com.drariza.business.BuyBillsForm;
import com.drariza.business.BuyForm;
import com.drariza.business.PandianBillsForm;
import com.drariza.business.PandianForm;
import com.drariza.finance.AccountWaterForm;
import com.drariza.finance.DailyShouzhiForm;
import com.drariza.finance.PaymentBillsForm;
import com.drariza.finance.PaymentForm;
import com.drariza.finance.SettleAccountsForm;
import com.drariza.function.GridControlView;
import com.drariza.hy.HuiyuanManage;
import com.drariza.manager.ChangePassActivity;
import com.drariza.manager.MessageActivity;
import com.drariza.manager.PosPayTypeActivity;
import com.drariza.manager.RenewActivity;
import com.drariza.manager.SettingActivity;
import com.drariza.mpcharts.BuyTongjiForm;
import com.drariza.mpcharts.POSJinYinZhuangKuangFormDay;
import com.drariza.mpcharts.POSJinYinZhuangKuangFormMonth;
import com.drariza.mpcharts.POSJinYinZhuangKuangFormYear;
import com.drariza.mpcharts.POSSaleTongjiForm;
import com.drariza.mpcharts.POSWorkerShouyinForm;
import com.drariza.mpcharts.POSWorkerYejiForm;
import com.drariza.mpcharts.ProfitForm;
import com.drariza.pos.PosForm;
import com.drariza.print.BluePrinterActivity;
import com.drariza.print.LocalPrinterConnect;
import com.drariza.query.PublicQuery;
import com.drariza.server.MultiJabberServer;
import com.drariza.structs.PosBillItem;
import com.drariza.structs.PosItem;
import com.drariza.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Plain Activity whose shared state is the broadcast receiver, the three summary TextViews written
 * by QueryTodaySaleTask, and the time of the last exit key press.
 */
public class YtMainActivity extends Activity {
    private static final String TAG = "YtMainActivity";
    /**
     * Created together with the activity so that the very same instance is registered in onCreate
     * and unregistered in onDestroy, since unregisterReceiver only accepts an instance that was
     * registered.
     */
    private ServerBroadcastReceiver mBroadcastReceiver = new ServerBroadcastReceiver();

    /**
     * These stay null until onCreate looks them up, and onCreate starts the first query only after
     * those lookups, so onPostExecute never writes into a null view.
     */
    private TextView tv_main_maoli = null;
    private TextView tv_main_money = null;
    private TextView tv_main_billcounts = null;

    /**
     * Subscribes to one action only, the printer retry action; it is called once, at the end of
     * onCreate.
     */
    public void registerBoradcastReceiver() { // 广播筛选
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MultiJabberServer.MSG_BROADCAST_TRYCONNECTPRINTER);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }



    // 接收尝试连接打印机的广播
    private class ServerBroadcastReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread, so it may start activities directly; compareTo returning 0 is
         * plain string equality on the action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().compareTo(MultiJabberServer.MSG_BROADCAST_TRYCONNECTPRINTER) == 0) { // 尝试连接本地打印机
                checkLinkBluetoothPrinter_Local();
            }
        }
    }

    // 检查蓝牙连接打印机
    // 未设置打印机时打开打印机选择界面；蓝牙未开启时尝试开启；
    // 打印机未连接时打开连接界面。
    private void checkLinkBluetoothPrinter_Local() // 先检查 本地 蓝牙打印机
    {
        // A null address means no printer has been chosen yet, which sends the user to the printer
        // selection screen in the else branch.
        String address = (new PreferenceUtils(YtMainActivity.this)).readBlutToothAddress();
        if (address != null) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // With the adapter on, only the link state is checked; a printer that is already
            // linked leads to no screen at all.
            if (mBluetoothAdapter.isEnabled()) {
                // Asks the local Bluetooth queue held by the global jabber server whether a
                // printer link is up; false opens the connect screen.
                boolean issuc = GlobalVar.jabberserver.getLocalQunueBT().isLinkedPerinter();
                if (!issuc) {
                    Intent printerintent = new Intent(YtMainActivity.this, LocalPrinterConnect.class);
                    startActivity(printerintent);
                }
            } else if (mBluetoothAdapter.enable()) {
                Log.e(TAG, "Enable BluetoothAdapter");
            }
        } else {
            // Shows a toast asking the user to pick a printer, then opens the Bluetooth printer
            // list.
            Toast.makeText(YtMainActivity.this, "请选择一个打印机!", Toast.LENGTH_LONG).show();
            Intent printsetintent = new Intent(YtMainActivity.this, BluePrinterActivity.class);
            startActivity(printsetintent);

        }
    }


    /**
     * Sets the content view before any findViewById, sets up the tiles, loads today's figures for
     * administrators and registers the receiver last.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ytmain);
        setTitle("店铺收银：" + GlobalVar.getCorporateName());
        // The subtitle shows the logged-in staff name with the phone in brackets, both taken from
        // GlobalVar.
        getActionBar().setSubtitle("当前登录:" + GlobalVar._staff_name + "["+GlobalVar._staff_phone+ "]");

        LinearLayout ll_toast = (LinearLayout)findViewById(R.id.ll_toast);
        // Tapping the summary panel reruns the query, so it doubles as a manual refresh of today's
        // figures.
        ll_toast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCurrDayFragment();
            }
        });
        if(GlobalVar._login_administrator == false) {
            ll_toast.setVisibility(View.GONE);
        }

        tv_main_maoli = (TextView)findViewById(R.id.tv_main_maoli);
        tv_main_money = (TextView)findViewById(R.id.tv_main_money);
        tv_main_billcounts = (TextView)findViewById(R.id.tv_main_billcounts);

        // Must come after setContentView because it looks up the grid views in the inflated
        // layout.
        initGridViews();

        if(GlobalVar._login_administrator) {
            loadCurrDayFragment();
        }
        registerBoradcastReceiver();


    }

    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate; the receiver is removed before the
        // activity is torn down.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Builds a whole-day time range for the current day and hands it to a fresh
     * QueryTodaySaleTask.
     */
    private void loadCurrDayFragment()
    {
        // Calendar.getInstance uses the default time zone; the locale does not change the year,
        // month or day read here.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int Year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so the ninth month reads 8 and becomes 9 here.
        int Month = calendar.get(Calendar.MONTH) + 1;
        int DayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // The two strings differ only in the time part, 00:00:00 against 23:59:59, so the range
        // covers the current day from its first second to its last.
        String fromTimeString =
                Year + "-" + GlobalVar.formatZero(Month) + "-"
                        + GlobalVar.formatZero(DayOfMonth) + " " + "00:00:00";
        String toTimeString =
                Year + "-" + GlobalVar.formatZero(Month) + "-"
                        + GlobalVar.formatZero(DayOfMonth) + " " + "23:59:59";

        // A new task object on each call is required because an AsyncTask instance can be executed
        // only once; two quick taps start two separate queries, and whichever finishes last sets
        // the text.
        QueryTodaySaleTask queryDaySaleTask = new QueryTodaySaleTask();
        queryDaySaleTask.execute(fromTimeString,toTimeString);

    }

    /**
     * Queries POS bills in a time range off the main thread, then totals them on the main thread
     * into the three summary views.
     */
    private class QueryTodaySaleTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Each task owns its own list; the query fills it in doInBackground, and onPostExecute
         * reads it only after the fill has returned, so concurrent refreshes never share a list.
         */
        List<PosBillItem> posbillItems = new ArrayList<PosBillItem>();

        QueryTodaySaleTask() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] and params[1] are the start and end strings, in the order passed to
            // execute; the boolean result decides whether the views are updated.
            return PublicQuery.getPOSSaleTongjiReport(params[0], params[1], posbillItems);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On a failed query nothing is written, so the views keep their layout text or the
            // figures from the previous successful query.
            if (success==true) {
                int tempSaleBillCounts=0, tempRefundBillCounts = 0;
                float tempSaleTotalMoney=0, tempRefundMoney = 0;
                float tempTotalMaoli = 0;
                for( PosBillItem _pbi : posbillItems) {
                    float tempBillMyMaoli = 0;
                    // Each bill stores its goods as an encoded string, which is decoded into items
                    // so that the bill's cost can be totalled.
                    List<PosItem> posItemList = PlatformFunc.decodeGoodsListFromPosBill(_pbi.goodslist);
                    for (PosItem _posi : posItemList) {
                        // Bill cost is the sum of count times unit cost, e.g. 2 × 8 + 1 × 5 = 21.
                        tempBillMyMaoli += _posi.count * _posi.cost;
                    }
                    // Model -1 marks a refund bill, which reverses its margin, money and count;
                    // every other model value is counted as a sale.
                    if( _pbi.model == -1 ) {
                        tempTotalMaoli -= (_pbi.paymoney - tempBillMyMaoli);
                        tempRefundBillCounts++;
                        tempRefundMoney += _pbi.paymoney;
                    } else {
                        // Margin is paid money minus goods cost, e.g. a sale of 30 with cost 21
                        // adds 9.
                        tempTotalMaoli += (_pbi.paymoney - tempBillMyMaoli);
                        tempSaleBillCounts++;
                        tempSaleTotalMoney += _pbi.paymoney;
                    }
                }

                // Worked example: one sale paying 30 with cost 21 (+9) and one refund paying 10
                // with cost 6 (−4) give profit 5, sales 30 − 10 = 20 and bill count 1 − 1 = 0.
                tv_main_maoli.setText("今日POS销售毛利(元)\n"
                        + GlobalVar.getSmartF(tempTotalMaoli));
                tv_main_money.setText("POS销售额(元)\n"
                        + GlobalVar.getSmartF(tempSaleTotalMoney-tempRefundMoney));
                // Net count is sale bills minus refund bills, so it can be negative on a day with
                // more refunds than sales.
                tv_main_billcounts.setText("POS销售笔数\n"
                        + (tempSaleBillCounts - tempRefundBillCounts));

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    // 右上角设置菜单
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idOfMenuItem = item.getItemId();
        if (idOfMenuItem == R.id.setting_item) {
            // The popup is anchored to the action bar item's view, looked up by the same id as the
            // menu item.
            View menuItemView = findViewById(R.id.setting_item);

            PopupMenu popup = new PopupMenu(this, menuItemView);
            Menu pmenu = popup.getMenu();
            // The popup item ids 0–3 and 100 are what the click listener below branches on, so an
            // added entry needs both an id here and a branch there.
            pmenu.add(0,0,0,"打印机");
            pmenu.add(0,1,0,"续费");
            pmenu.add(0,2,0,"用户反馈");
            pmenu.add(0,3,0,"帮助");
            pmenu.add(0, 100,0,"退出登录");
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Ids without a branch fall through, and the click is still reported as
                    // handled.
                    int curid = item.getItemId();
                    if (0 == curid) {
                        Intent printsetintent = new Intent(YtMainActivity.this, BluePrinterActivity.class);
                        startActivity(printsetintent);
                    } else if (1 == curid) {
                        // 续费
                        Intent printsetintent = new Intent(YtMainActivity.this, RenewActivity.class);
                        startActivity(printsetintent);

                    } else if (2 == curid) {
                        Intent userintent = new Intent(YtMainActivity.this, MessageActivity.class);
                        startActivity(userintent);

                    } else if (3 == curid) {
                        // Help opens a dialog built from the kefu layout, with a button that
                        // starts the phone call flow.
                        View viewKefu = LayoutInflater.from(YtMainActivity.this).
                                inflate(R.layout.kefu, null);
                        String appName =
                                getResources().getString(R.string.app_name);
                        // The title combines the app name string, "Shop" and
                        // GlobalVar.versionString.
                        AlertDialog dialogkefu = new AlertDialog.Builder(YtMainActivity.this,
                                AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("联系客服 (版本："+ appName
                                        +"Shop" + GlobalVar.versionString +")")
                                .setView(viewKefu)
                                .setCancelable(true)

                                .setPositiveButton(R.string.telephone,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // On devices without telephony the call button only
                                                // closes the dialog.
                                                if (isPhoneDevice() == true)
                                                    startCallPhone();
                                            }
                                        }
                                )
                                .setNegativeButton(R.string.close, null)
                                .create();
                        dialogkefu.show();

                    } else if (100 == curid) {
                        // Confirms logout, since finishing here returns the user to the caller
                        // with the password marked for clearing.
                        new AlertDialog.Builder(YtMainActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("云统")
                                .setMessage("退出后可以登录其它帐号！\n\n是否退出？")
                                .setPositiveButton(R.string.btnstrok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        // clearpass is true here and false on the double back
                                        // press, which lets the receiver of the result tell a
                                        // logout from a plain exit.
                                        intent.putExtra("clearpass", true);
                                        // The result has to be set before finish() so that it is
                                        // delivered with the closing activity.
                                        setResult(LogoActivity.RESULTCODE_QUIT, intent);
                                        finish();
                                    }
                                })
                                .setNegativeButton(R.string.cancel,null)
                                .create()
                                .show();
                    }
                    return true;
                }
            });
            popup.show();

            // Returning true marks the settings item as handled, so the base class never sees it.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates set_menu, which must contain setting_item for the popup above to appear.
        menuInflater.inflate(R.menu.set_menu, menu);
        return true;
    }

    /**
     * Time of the last exit key press that showed the "press again" toast; 0 makes the first press
     * always show the toast.
     */
    private long exitTimemillis = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home, back and settings all use the same double-press exit; the non-short-circuit |
        // evaluates all three comparisons but gives the same boolean as ||.
        if (keyCode == KeyEvent.KEYCODE_HOME
                | keyCode == KeyEvent.KEYCODE_BACK
                | keyCode == KeyEvent.KEYCODE_SETTINGS) {
            // A press more than 1700 ms after the recorded one only shows the toast, e.g. a first
            // press at 10000 ms sets the time, a second at 11200 ms (1200 apart) exits, while one
            // at 12000 ms (2000 apart) shows the toast again.
            boolean istwoclick = System.currentTimeMillis() - exitTimemillis > 1700 ? true : false;
            if (istwoclick)
            {
                Toast.makeText(getApplicationContext(), "再点一次退出程序", Toast.LENGTH_SHORT).show();
                exitTimemillis = System.currentTimeMillis();
            }
            else
            {
                // Exit without logout: clearpass false, same result code as the menu logout.
                Intent intent = new Intent();
                intent.putExtra("clearpass", false);
                setResult(LogoActivity.RESULTCODE_QUIT, intent);
                finish();
            }
            // The key is consumed in both branches, so the default back handling never runs for
            // these keys.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * PHONE_TYPE_NONE means the device has no telephony radio, as on many tablets.
     */
    public boolean isPhoneDevice() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private void startCallPhone()
    {
        // Without CALL_PHONE granted this call only requests it with request code 1 and does not
        // open the dialer.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            gotoCallPhone();
        }
    }

    private void gotoCallPhone() {
        // The number comes from GlobalVar.tel and is prefixed with the tel: scheme so that the
        // dial intent can parse it.
        String phoneNumber = "tel:" + GlobalVar.tel;
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to press
        // call.
        Intent dialIntent =  new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
        startActivity(dialIntent);
    }

    /**
     * Sets up each tile grid the same way: column count, then names, icons and per-tile permission
     * flags, then a listener that maps the tapped index to a screen.
     */
    private void initGridViews()
    {
        // 按屏幕尺寸决定每行列数
        int gridcolums;
        // Screens of 8 inches or more get 10 columns, 6 up to 8 get 7, and smaller ones get 5,
        // e.g. 7.0 inches gives 7.
        if(GlobalVar.screenInches>= 8.0)
            gridcolums = 10;
        else if(GlobalVar.screenInches>= 6.0)
            gridcolums = 7;
        else
            gridcolums = 5;

        //大 GridControlView 0
        GridControlView gridtempView0 = (GridControlView) findViewById(R.id.gridControlView0);
        // The column count is set before initDataView, which builds the tiles.
        gridtempView0.setGridColumns(gridcolums);
        // The names, icons and flags arrays are parallel; each must have the same length and
        // order, because the listener branches on the index by that order.
        gridtempView0.initDataView("基本数据",
                new String[]{ "商品管理", "商品分类", "供应商管理", "单位", "员工管理", "会员", "标签打印" },
                new Integer[]{R.drawable.huowu, R.drawable.gftypes, R.drawable.suppliersm, R.drawable.units, R.drawable.customnerm, R.drawable.vip,
                        R.drawable.barcode },
                new boolean[]{GlobalVar._power.goods,
                        GlobalVar._power.goods,
                        GlobalVar._power.supplier,
                        GlobalVar._power.unit,
                        GlobalVar._power.worker,
                        GlobalVar._power.huiyuan,
                        true});

        // Indexes 0 to 5 open the matching management screens; an index with no branch does
        // nothing.
        gridtempView0.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener(){
            @Override
            public void onGridItemClickReturn(int itemIndex) {
                if (0 == itemIndex) {
                    Intent goodsintent = new Intent(YtMainActivity.this, GoodsManage.class);
                    startActivity(goodsintent);
                } else if (1 == itemIndex) {
                    // 商品类别
                    Intent goodsintent = new Intent(YtMainActivity.this, GoodsTypeActivity.class);
                    startActivity(goodsintent);
                } else if (2 == itemIndex) {
                    // 供应商
                    Intent goodsintent = new Intent(YtMainActivity.this, SupplierManage.class);
                    startActivity(goodsintent);
                } else if (3 == itemIndex) {
                    // 单位
                    Intent goodsintent = new Intent(YtMainActivity.this, UnitActivity.class);
                    startActivity(goodsintent);
                } else if (4 == itemIndex) {
                    // 员工管理
                    Intent workersintent = new Intent(YtMainActivity.this, WorkersManage.class);
                    startActivity(workersintent);
                } else if (5 == itemIndex) {
                    // 会员
                    Intent hyintent = new Intent(YtMainActivity.this, HuiyuanManage.class);
                    startActivity(hyintent);
                } else if (6 == itemIndex) {
                    // The dialog says labels can for now only be printed from the desktop version,
                    // and it closes on a tap outside it.
                    AlertDialog dialog = new AlertDialog.Builder(YtMainActivity.this)
                            .setMessage("标签暂时只能用电脑版打印!")
                            .setPositiveButton(R.string.okay,null)
                            .create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        });


        //大 GridControlView 1
        GridControlView gridtempView1 = (GridControlView) findViewById(R.id.gridControlView1);
        gridtempView1.setGridColumns(gridcolums);
        // Stock grid: the three create forms come first, then their three list screens, then the
        // stock query, matching the listener's indexes 0–6.
        gridtempView1.initDataView("库存管理",
                new String[]{ "进货单", "进货退货单", "盘点单", "进货单管理", "进货退货单管理", "盘点单管理", "库存查询" },
                new Integer[]{ R.drawable.buy, R.drawable.buytui, R.drawable.pandian, R.drawable.buybill, R.drawable.buyback,
                        R.drawable.pdbill, R.drawable.stocks},
                new boolean[]{ GlobalVar._power.buybill,
                        GlobalVar._power.buyback,
                        GlobalVar._power.pandian,
                        GlobalVar._power.buybillmanage,
                        GlobalVar._power.buybackmanage,
                        GlobalVar._power.pandianmanage,
                        GlobalVar._power.stockquery});

        // Same index-to-screen mapping as the arrays above; reordering the arrays without
        // reordering these branches would open the wrong screens.
        gridtempView1.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener(){
            @Override
            public void onGridItemClickReturn(int itemIndex) {
                if(0==itemIndex) {
                    // 进货单
                    Intent intent = new Intent(YtMainActivity.this, BuyForm.class);
                    startActivity(intent);
                } else if(1==itemIndex) {
                    // 进货退货单
                    Intent intent = new Intent(YtMainActivity.this, BuyBack.class);
                    startActivity(intent);
                } else if(2==itemIndex) {
                    // 盘点单
                    Intent intent = new Intent(YtMainActivity.this, PandianForm.class);
                    startActivity(intent);
                } else if(3==itemIndex) {
                    // 进货单管理
                    Intent intent = new Intent(YtMainActivity.this, BuyBillsForm.class);
                    startActivity(intent);
                } else if(4==itemIndex) {
                    // 进货退货单管理
                    Intent intent = new Intent(YtMainActivity.this, BuyBacksForm.class);
                    startActivity(intent);
                } else if(5==itemIndex) {
                    // 盘点单管理
                    Intent intent = new Intent(YtMainActivity.this, PandianBillsForm.class);
                    startActivity(intent);
                } else if(6==itemIndex) {
                    // 库存查询
                    Intent intent = new Intent(YtMainActivity.this, GoodsStocks.class);
                    startActivity(intent);
                }
            }
        });


        //大 GridControlView 2
        GridControlView gridtempView2 = (GridControlView) findViewById(R.id.gridControlView2);
        gridtempView2.setGridColumns(gridcolums);
        // Finance grid with five tiles, each gated by its own _power flag.
        gridtempView2.initDataView("财务数据",
                new String[]{ "结算账户", "付款单", "收支管理", "供应商应付款", "资金流水"},
                new Integer[]{R.drawable.saccounts, R.drawable.payment, R.drawable.shouzhi2, R.drawable.paybill, R.drawable.moneywater},
                new boolean[]{ GlobalVar._power.settleaccount,
                        GlobalVar._power.payment,
                        GlobalVar._power.dayshouzhi,
                        GlobalVar._power.paymentbills,
                        GlobalVar._power.moneywaterreport});

        gridtempView2.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener(){
            @Override
            public void onGridItemClickReturn(int itemIndex) {
                if(0==itemIndex) {
                    Intent intent = new Intent(YtMainActivity.this, SettleAccountsForm.class);
                    startActivity(intent);
                }else if(1==itemIndex) {
                    // "付款单"
                    Intent intent = new Intent(YtMainActivity.this, PaymentForm.class);
                    startActivity(intent);

                }else if(2==itemIndex) {

                    Intent intent = new Intent(YtMainActivity.this, DailyShouzhiForm.class);
                    startActivity(intent);

                }else if(3==itemIndex) {
                    Intent intent = new Intent(YtMainActivity.this, PaymentBillsForm.class);
                    startActivity(intent);

                }else if(4==itemIndex) {
                    Intent intent = new Intent(YtMainActivity.this, AccountWaterForm.class);
                    startActivity(intent);
                }
            }
        });


        //大 GridControlView 4
        GridControlView gridtempView4 = (GridControlView) findViewById(R.id.gridControlView4);
        gridtempView4.setGridColumns(gridcolums);
        // Report grid; index 3 asks which period to show instead of opening a screen directly.
        gridtempView4.initDataView("POS报表",
                new String[]{ "进货报表", "利润报表", "POS销售报表", "POS经营状况", "POS业绩报表", "POS收银报表"},
                new Integer[]{ R.drawable.buyreport, R.drawable.lirunreport, R.drawable.posreport, R.drawable.poszhuangkuan, R.drawable.yejibaobiao, R.drawable.posmoney},
                new boolean[]{ GlobalVar._power.buyreport,
                        GlobalVar._power.profitreport,
                        GlobalVar._power.pos_salereport,
                        GlobalVar._power.pos_jinyingzhuangkuang,
                        GlobalVar._power.pos_yejireport,
                        GlobalVar._power.pos_shouyingreport});

        gridtempView4.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener(){
            @Override
            public void onGridItemClickReturn(int itemIndex) {
                if(0==itemIndex) {
                    // 进货报表
                    Intent intent = new Intent(YtMainActivity.this, BuyTongjiForm.class);
                    startActivity(intent);
                } else if(1==itemIndex) {
                    // 利润报表
                    Intent intent = new Intent(YtMainActivity.this, ProfitForm.class);
                    startActivity(intent);
                } else if(2==itemIndex) {
                    // POS销售报表
                    Intent intent = new Intent(YtMainActivity.this, POSSaleTongjiForm.class);
                    startActivity(intent);
                } else if(3==itemIndex) {
                    // POS经营状况表 年、月、日
                    AlertDialog ab = new AlertDialog.Builder(YtMainActivity.this)
                            .setTitle("选择报表")
                            .setItems(R.array.reports_pos_jinyingzhuangkuang_type, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            Intent intent = new Intent(YtMainActivity.this, POSJinYinZhuangKuangFormDay.class);
                                            startActivity(intent);
                                            break;
                                        case 1:
                                            Intent intent2 = new Intent(YtMainActivity.this, POSJinYinZhuangKuangFormMonth.class);
                                            startActivity(intent2);
                                            break;
                                        case 2:
                                            Intent intent3 = new Intent(YtMainActivity.this, POSJinYinZhuangKuangFormYear.class);
                                            startActivity(intent3);
                                            break;
                                    }
                                }
                            })
                            .create();
                    ab.show();
                } else if(4==itemIndex) {
                    // POS员工业绩表
                    Intent intent = new Intent(YtMainActivity.this, POSWorkerYejiForm.class);
                    startActivity(intent);
                } else if(5==itemIndex) {
                    // POS收银报表
                    Intent intent = new Intent(YtMainActivity.this, POSWorkerShouyinForm.class);
                    startActivity(intent);
                }
            }
        });


        //大 GridControlView 5
        GridControlView gridtempView5 = (GridControlView) findViewById(R.id.gridControlView5);
        gridtempView5.setGridColumns(gridcolums);
        // A single tile, gated by the poswork flag, opens the POS cashier screen.
        gridtempView5.initDataView("店铺收银",
                new String[]{ "POS收银"},
                new Integer[]{ R.drawable.ytpos100},
                new boolean[]{ GlobalVar._power.poswork});

        gridtempView5.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener(){
            @Override
            public void onGridItemClickReturn(int itemIndex) {
                if(0==itemIndex) {
                    // POS收银
                    Intent intent = new Intent(YtMainActivity.this, PosForm.class);
                    startActivity(intent);

                }

            }
        });




        //大 GridControlView 6
        GridControlView gridtempView6 = (GridControlView) findViewById(R.id.gridControlView6);
        gridtempView6.setGridColumns(gridcolums);
        // Password management is passed false instead of a permission flag, unlike the other two
        // tiles here.
        gridtempView6.initDataView("系统设置",
                new String[]{"系统设置", "前台收银支付方式","密码管理"},
                new Integer[]{R.drawable.systemset, R.drawable.payweixin, R.drawable.changepass},
                new boolean[]{GlobalVar._power.systembaseinfo, GlobalVar._power.pospaytype, false});

        gridtempView6.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener(){
            @Override
            public void onGridItemClickReturn(int itemIndex) {
                if(0==itemIndex) {
                    // 系统设置
                    Intent intent = new Intent(YtMainActivity.this, SettingActivity.class);
                    startActivity(intent);

                } else if(1==itemIndex) {
                    // 前台收银支付方式
                    Intent intent = new Intent(YtMainActivity.this, PosPayTypeActivity.class);
                    startActivity(intent);

                }else if(2==itemIndex) {
                    Intent intent = new Intent(YtMainActivity.this, ChangePassActivity.class);
                    startActivity(intent);

                }
            }
        });
    }

}
