/*
 * Shows the tracked building-permit cases as a swipeable list and keeps the stored barcodes in
 * step with it. Work runs in two parts: run builds a request URL (or downloads an update file) and
 * stores the outcome in fields, and afterRun reads those fields to open the detail screen, offer
 * an update or rebuild the list. Three flags, updateApp, netDetail and the stored barcode set,
 * pick which request run makes, so each is set before a new ThreadWork is started. Adding a
 * barcode through the input dialog or deleting a row updates PublicVars and writes the barcodes
 * back before the list is reloaded.
 */
package ezek.eccqs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ezek.base.EzekHeaderView;
import ezek.base.NavigationBar;
import ezek.base.ZoomScale;
import ezek.bean.PublicVars;
import ezek.eccqs.apply.ApplyDetailActivity;
import ezek.fcm.EzekFirebaseMessagingService;
import ezek.io.JsonTool;
import ezek.net.TransportFactory;
import ezek.qrcode.QrcodeActivity;
import ezek.tool.ShareTool;
import ezek.tool.ThreadAdapter;
import ezek.tool.ThreadWork;
import ezek.ui.SettingsManager;
import ezek.ui.SwipeListView;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends EzekHeaderView implements ThreadAdapter, DialogInterface.OnClickListener{
    /**
     * Log tag for errors caught in run.
     */
    private String Tag = "MainActivity";
    private LayoutInflater inflater;
    private NavigationBar nb;
    private String url = "";
    /**
     * Built once by showInputView and reused, so the same inputView stays attached to it across
     * openings.
     */
    private AlertDialog dialog;
    private SwipeListView mListView;
    private View inputView, layout;
    /**
     * Parsed server reply that run writes and afterRun reads; it is set to null when the request
     * or the parsing throws, which afterRun reports as a network error.
     */
    private JSONObject jsonObject = null;
    /**
     * When true, run asks for the history of detailBarCode instead of the current states of all
     * stored barcodes.
     */
    private boolean netDetail = false;
    private String detailBarCode = "";
    /**
     * When true, run downloads the update package instead of making a JSON request, and afterRun
     * installs it.
     */
    private boolean updateApp = false;
    private String downloadPath = "";
    private boolean downloadSuccess = false;
    /**
     * Rows from the stateList array of the last reply; the adapter reads rows by position and the
     * delete button removes from it.
     */
    private List mList;
    private CustomApplyAdapter msgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored barcodes are loaded before the first onResume so that it knows whether there is
        // anything to fetch.
        PublicVars.readBarcodes(this);
        initLayout();
        reload();
    }

    private void reload() {
        // Swipe settings come from the shared SettingsManager, so changes there take effect the
        // next time this runs.
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        SettingsManager settings = SettingsManager.getInstance();
        mListView.setSwipeMode(settings.getSwipeMode());
        mListView.setSwipeActionLeft(settings.getSwipeActionLeft());
        mListView.setSwipeActionRight(settings.getSwipeActionRight());
        // A row can slide open by four fifths of the screen width, for example 864 px on a 1080 px
        // wide display.
        mListView.setOffsetLeft(deviceWidth * 4 / 5);
        mListView.setAnimationTime(settings.getSwipeAnimationTime());
        mListView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every return to the screen, so coming back from the detail screen reloads the
        // whole list instead of repeating the detail request.
        netDetail = false;
        // With no stored barcodes no request is made and the list keeps its empty view.
        if(PublicVars.saveBarcodes.size() > 0) {
            prodig = ProgressDialog.show(this, "資料讀取中", "請稍候...");
            new ThreadWork(this).excute();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initLayout(){
        nb = new NavigationBar(this);
        nb.setBarTitle("建築執照申請案清單");

        LayoutInflater inflater = LayoutInflater.from(this);
        this.inputView = inflater.inflate(R.layout.input_case_no, null);
        View  rightView = inflater.inflate(R.layout.valve_rightview, null);
        nb.setRightView(rightView);

        ImageButton recordButton = (ImageButton) (rightView.findViewById(R.id.equipment_recordbutton));
        recordButton.setImageResource(R.drawable.buttonnew);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the add-case dialog needs permission "12"; without it the tap does
                // nothing further.
                if(!ShareTool.hasPermission(MainActivity.this, "12"))
                    return;

                QRDialog("加入您要追蹤的案件", "你可以直接輸入建管得來速App號碼, 或是掃描掛號憑證上的建管得來速App條碼");
            }
        });

        nb.setNavigationBarListener(this);

        this.contentView.addView(nb);

        // The list layout is added after the navigation bar, so it sits below the bar in
        // contentView.
        layout = LayoutInflater.from(this).inflate(R.layout.activity_partol_listview, null);

        mListView = (SwipeListView) layout.findViewById(R.id.partol_distView);
        TextView emptyList = (TextView) layout.findViewById(R.id.emptyList);
        // Shown in place of the list whenever the adapter has no rows, including before the first
        // reply arrives.
        mListView.setEmptyView(emptyList);

        this.contentView.addView(layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu key presses are consumed so that no menu opens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void run() {
        // An update download goes straight to the Download folder of external storage; the result
        // is only a success flag for afterRun.
        if(updateApp)
            downloadSuccess = TransportFactory.downLoadFile(downloadPath, "eccQSIE0.apk", Environment.getExternalStorageDirectory() + "/Download/");
        else {
            String ip = getString(R.string.ip);

            if(netDetail) {
                // Asks for the history of one case, the one whose row was tapped.
                url = ip + "/ecc/ec_getHistoryStates.jsp?BARCODE=" + detailBarCode;

                // Adds txtType=S when the zoom layout is the normal one.
                if (ZoomScale.getInstance().getLayoutType() == ZoomScale.normal)
                    url = url + "&txtType=S";
            }
            else {
                String BARCODES = "";

                // Called before the URL is built, because the token is read from PublicVars
                // further down.
                EzekFirebaseMessagingService.getFCMToken();

                // Each barcode is quoted and joined with commas, so barcodes A and B give 'A','B',
                // which is then URL-encoded.
                for(String str : PublicVars.saveBarcodes) {
                    if(BARCODES.length() > 0)
                        BARCODES = BARCODES + ",";
                    BARCODES = BARCODES + "'" + str + "'";
                }

                // Besides the barcodes, the current-states request sends the device OS, the FCM
                // token, the app id and the app version.
                url = ip + "/ecc/ec_getNowStates.jsp?BARCODES=" + URLEncoder.encode(BARCODES) + "&device_os=android&device_token=" + PublicVars.getInstance().getFcmToken() + "&app_id=" + getString(R.string.app_id) + "&app_version=" + getString(R.string.appVersion);
            }

            Log.e("run", url);

            try {
                // Any failure in transport or parsing leaves jsonObject null rather than ending
                // the thread.
                jsonObject = JsonTool.toJsonObject(TransportFactory.getInstance().transport(url));
            } catch (Exception e) {
                jsonObject = null;
                Log.e(Tag, e.toString());
            }
        }
    }

    @Override
    public void afterRun() {
        try {
            if(updateApp) {
                // A failed download shows an alert and never starts the installer.
                if (downloadSuccess) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File tmpFile = new File(Environment.getExternalStorageDirectory() + "/Download/", "eccQSIE0.apk");
                    Uri outputFileUri;

                    // From Android N on, the APK is shared through a FileProvider whose authority
                    // is the package name plus ".provider", with read permission granted to the
                    // installer; older versions use a plain file Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        outputFileUri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".provider", tmpFile);
                    } else {
                        outputFileUri = Uri.fromFile(tmpFile);
                    }

                    intent.setDataAndType(outputFileUri, "application/vnd.android.package-archive");
                    startActivity(intent);
                } else
                    ShareTool.alertMessage(this, "下載失敗", getString(R.string.error_network));
            }
            else if (jsonObject != null && jsonObject.getString("result").equals("1")) {
                if(netDetail) {
                    Intent intent = new Intent();

                    PublicVars.getInstance().setJsonObject(jsonObject);
                    intent.setClass(this, ApplyDetailActivity.class);
                    startActivity(intent);
                }
                else {
                    // isNewVer equal to 0 means this app version is out of date: plistURL becomes
                    // the download source and the list is not shown.
                    if(jsonObject.getInt("isNewVer") == 0) {
                        downloadPath = jsonObject.getString("plistURL");

                        checkUpdateVersion();
                    }
                    else {
                        // Rows are replaced by the stateList array and handed to a new adapter.
                        this.mList = JsonTool.convertJSONArrayToList(jsonObject.getJSONArray("stateList"), null);

                        refreshList();
                    }
                }
            } else
                ShareTool.alertMessage(this, getString(R.string.error_parser_title), getString(R.string.error_network));
        }
        catch(Exception e){
            // Exceptions from reading JSON fields, from the installer intent or from the detail
            // start are only logged.
            Log.e("Exception", "downloadSuccess = " + e.toString());
        }
        finally {
            // Runs in every branch, so the progress dialog opened before the work started is
            // always closed.
            if(prodig != null)
                prodig.dismiss();
        }
    }

    /**
     * The update prompt cannot be dismissed; the user either updates or leaves.
     */
    private void checkUpdateVersion() {
        new AlertDialog.Builder(this)
                .setTitle("有新的版本可更新")
                .setMessage("你目前使用的版本不是最新的, 是否要下載更新？")
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Setting updateApp makes the next run download the package named by
                        // downloadPath.
                        updateApp = true;
                        prodig = ProgressDialog.show(MainActivity.this, "APP更新中", "請稍候...");
                        new ThreadWork(MainActivity.this).excute();
                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Leaving ends the whole process instead of closing only this screen.
                        System.exit(0);
                    }
                })
                .show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A new adapter is built on each call, so mList changes show up without a separate notify
     * call.
     */
    public void refreshList() {
        msgAdapter = new CustomApplyAdapter(this,
                this.mList,
                R.layout.activity_partol_listitem,
                new String[]{"BARCODE", "CODE_DESC"},
                new int[]{R.id.partol_item_text1, R.id.partol_item_text2});
        mListView.setAdapter(msgAdapter);
    }

    private void showInputView() {
        // Built on the first call only; later calls show the same dialog again.
        if(dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("加入您要追蹤的案件")
                    .setMessage("輸入建管得來速App號碼, 例:1080730000003")
                    .setView(this.inputView)
                    .setNeutralButton("好", this)
                    .setNegativeButton("取消", this)
                    .create();

            // Outside touches and the back key do not close it, so the user has to choose one of
            // the buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the neutral "好" button is handled; the negative button just lets the dialog close.
        if(which == DialogInterface.BUTTON_NEUTRAL) {
            String barcode = ((EditText) this.inputView.findViewById(R.id.input_case_no)).getText().toString();

            // Only input of exactly 13 characters is accepted, such as the 13-digit example
            // 1080730000003; after the error alert the input dialog opens again with the text
            // unchanged.
            if(barcode.equals("") || barcode.length() != 13) {
                new AlertDialog.Builder(this)
                        .setTitle("建管得來速App號碼錯誤")
                        .setMessage("對不起, 你輸入的建管得來速App號碼錯誤")
                        .setCancelable(false)
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showInputView();
                            }
                        })
                        .show();
            }
            else {
                ((EditText) this.inputView.findViewById(R.id.input_case_no)).setText("");

                // The barcode is added to the shared set and written to storage before the reload,
                // so the next request includes it.
                PublicVars.getInstance().addBarcode(barcode);
                PublicVars.writeBarcodes(this);

                PublicVars.getInstance().setNewBarcode(barcode);

                prodig = ProgressDialog.show(this, "資料讀取中", "請稍候...");
                new ThreadWork(this).excute();
            }
        }
    }

    private void QRDialog(String title, String content) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton("輸入號碼", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showInputView();
                    }
                })
                .setNeutralButton("掃描條碼", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "掃描條碼");
                        Intent intent = new Intent(MainActivity.this, QrcodeActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    /**
     * Binds each row of mList, adding the status colour, the extra text fields and the delete and
     * open actions.
     */
    class CustomApplyAdapter extends SimpleAdapter {
        private Map caseMap;
        private JSONObject jsonObject;
        private String url = "";
        private Context customContext;

        public CustomApplyAdapter(Context context, List<? extends Map<String, ?>> data,
                                  int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

            customContext = context;
        }

        @Override
        public int getViewTypeCount() {
            // Only one row layout is used.
            return 1;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Reads from mList directly, so the list must be the same one given to the adapter.
            Map info = (Map) mList.get(position);

            final String BARCODE = (String) info.get("BARCODE");
            TextView txtView1 = (TextView) view.findViewById(R.id.partol_item_text1);
            txtView1.setText(BARCODE);

            TextView txtView1_1 = (TextView) view.findViewById(R.id.partol_item_text1_1);
            String ACC_RLT = (String) info.get("ACC_RLT");

            // ACC_RLT must be present in every row, since equals is called on it; 052 colours the
            // description red, 051 and 060 green, and any other value blue.
            if(ACC_RLT.equals("052"))
                txtView1_1.setText(Html.fromHtml("<font color=\"#ff1744\">" + info.get("CODE_DESC") + "</font>"));
            else if(ACC_RLT.equals("051") || ACC_RLT.equals("060"))
                txtView1_1.setText(Html.fromHtml("<font color=\"#007F00\">" + info.get("CODE_DESC") + "</font>"));
            else
                txtView1_1.setText(Html.fromHtml("<font color=\"#1958c1\">" + info.get("CODE_DESC") + "</font>"));

            String ADDR = (String) info.get("ADDR_DES");
            String LAND_DES = (String) info.get("LAND_DES");

            ((TextView) view.findViewById(R.id.partol_item_text2)).setText((String) info.get("P01_NAME"));
            ((TextView) view.findViewById(R.id.partol_item_text3)).setText(ADDR);
            ((TextView) view.findViewById(R.id.partol_item_text4)).setText(LAND_DES);
            ((TextView) view.findViewById(R.id.partol_item_text5)).setText((String) info.get("TMDNUM"));

            // position and BARCODE are captured here, so the handlers act on the row as it was
            // bound.
            final View btnDelete = view.findViewById(R.id.btn_delete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListView.closeOpenedItems();
                    // The row is removed from the list and the barcode from the shared set, its
                    // vote_ preference is cleared, and the barcodes are saved before the list is
                    // rebuilt.
                    mList.remove(position);
                    PublicVars.getInstance().removeBarcode(BARCODE);

                    //---刪除投票記錄---
                    SharedPreferences settings = getSharedPreferences("Preference",
                            Context.MODE_PRIVATE);
                    settings.edit().putString("vote_" + BARCODE,
                            "").commit();

                    PublicVars.writeBarcodes(MainActivity.this);

                    refreshList();
                }
            });

            // Tapping a row fetches that case's history in the background; afterRun then opens
            // ApplyDetailActivity.
            final View relative_frame = view.findViewById(R.id.relative_frame);
            relative_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListView.closeOpenedItems();
                    Map info = (Map) mList.get(position);

                    // The tapped row goes into a shared static field before the request is made.
                    PublicVars.baseInfo = info;

                    detailBarCode = (String) info.get("BARCODE");
                    // Must be set before the ThreadWork starts, because run reads it to pick the
                    // history request.
                    netDetail = true;
                    prodig = ProgressDialog.show(MainActivity.this, "資料讀取中", "請稍候...");
                    new ThreadWork(MainActivity.this).excute();
                }
            });

            return (view);
        }
    }
}
