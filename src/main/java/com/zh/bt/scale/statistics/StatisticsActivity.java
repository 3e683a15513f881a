/*
 * Shows the stored orders of one device within a time range as a paged list, ten rows per page,
 * with pull-to-refresh and load-more on scroll. Each database query, delete and export runs on its
 * own worker thread and reports back through StatisticsHandler, whose message codes route to the
 * matching success or failure method. Checking a row adds it to deleteList; the export button asks
 * for storage permission, then a file name, then writes deleteList to an .xls file and opens the
 * share sheet. A long press remembers the row in deleteData and opens a popup whose delete action
 * removes that one order.
 */
package com.zh.bt.scale.statistics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.zh.bt.scale.R;
import com.zh.bt.scale.common.base.BaseActivity;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.utils.AndroidShare;
import com.zh.bt.scale.common.utils.ExcelOptUtils;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.SdcardUtils;
import com.zh.bt.scale.common.utils.TimeUlit;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.zh.bt.scale.widget.AutoLoadRecyclerView;
import com.zh.bt.scale.widget.LoadFinishCallBack;
import com.zh.bt.scale.widget.uitls.ToastUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity extends BaseActivity implements PerTodayDetailAdapter.OnItemClickListener {
    private static final String TAG = "StatisticsFragment";
    /**
     * True from onPause until the next onResume; together with isFinishing() it stops query
     * results from touching a closing screen.
     */
    private boolean isclose;

    //当前页码
    private int dataIndex = 0;
    /**
     * Number of pages for the current range, set by the getData worker from the row count; it
     * stays 0 until the first count arrives.
     */
    private int totalPage;
    /**
     * Page size for both the query and the page count; 23 matching orders give 3 pages.
     */
    private static final int DATA_SIZE = 10;

    private TextView btn_printf;
    private TextView text_statis_time;
    private TextView text_dev;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadFinishCallBack mLoadFinisCallBack;

    private PerTodayDetailAdapter mAdapter;
    /**
     * The same instance is handed to the adapter, so it is only ever cleared or added to in place,
     * followed by a notify call.
     */
    private List<OrmliteOrder> list = new ArrayList<>();

    private List<OrmliteOrder> deleteList = new ArrayList<>();

    private StatisticsHandler mHandler;
    /**
     * Message codes for StatisticsHandler; each worker sends a success or failure code, and
     * handleMessage maps each code to one method.
     */
    private static final int MSG_GET_DETAIL_SUCCEED = 0x0B55;
    private static final int MSG_GET_DETAIL_FAIL = 0x0B56;

    private static final int MSG_DELETE_SUCCEED = 0x0B57;
    private static final int MSG_DELETE_FAIL = 0x0B58;

    private static final int MSG_EXPORET_SUCCEED = 0x0B59;
    private static final int MSG_EXPORET_FEIL = 0x0B5A;

    /**
     * Range bounds from the launch intent, 0 when the extra is absent; every query and count uses
     * them.
     */
    private long startTime;
    private long endTime;

    private String oldtitel;
    private String deviceId;

    private OrderDeleteWindow orderDeleteWindow;
    /**
     * Row picked by the latest long press. doDeleteOrderData deletes it and toDeleteSucceed
     * removes it from the lists; it is not cleared afterwards.
     */
    private OrmliteOrder deleteData;

    private AlertDialog setNameDialog;
    private EditText text_edit;
    private ImageButton ib_username_del;
    private Button btn_enter;

    private String fileUrl;
    private AndroidShare mAndroidShare;

    /**
     * The extra keys set here ("titel", "data", "endTime", "startTime") must match those read in
     * init.
     */
    public static Intent getLaunchIntent(Context context, String time, String deviceAddress, long endTime, long startTime) {
        Intent mIntent = new Intent(context, StatisticsActivity.class);
        mIntent.putExtra("titel", time);
        mIntent.putExtra("data", deviceAddress);
        mIntent.putExtra("endTime", endTime);
        mIntent.putExtra("startTime", startTime);
        return mIntent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_statistics;
    }

    @Override
    protected void init() {
        // initView must run before the title and device texts are set and before loadFirst, since
        // both use the views and the adapter it creates.
        mAndroidShare = new AndroidShare(this);
        mHandler = new StatisticsHandler(this);
        startTime = getIntent().getLongExtra("startTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);
        oldtitel = getIntent().getStringExtra("titel");
        deviceId = getIntent().getStringExtra("data");

        initView();
        text_statis_time.setText(oldtitel);
        text_dev.setText(deviceId);
        loadFirst();
    }

    /**
     * fileUrl has been set by the doExport worker before it posts the success message.
     */
    private void toExportSucceed() {
        hideLoading();

        ToastUtils.showTextToast(getString(R.string.export_succeed));

        // Called with the share sheet still to open, so the list redraws with its current check
        // marks.
        mAdapter.notifyDataSetChanged();
        //分享保存后的excel
        mAndroidShare.systemShareFile(fileUrl, getString(R.string.excel_name));
    }

    private void toExportFail() {
        hideLoading();
        ToastUtils.showTextToast(getString(R.string.export_fail));
    }

    /**
     * 删除数据库成功
     */
    private void toDeleteSucceed() {
        hideLoading();
        // The long-pressed row leaves the list and, if it was checked, deleteList too.
        if (deleteData != null) {
            list.remove(deleteData);
            deleteList.remove(deleteData);
        }
        mAdapter.notifyDataSetChanged();

        // With no rows left there is nothing to export, so the export button is hidden.
        if (list.size() == 0) {
            btn_printf.setVisibility(View.GONE);
        }
    }

    private void toDeleteFail() {
        hideLoading();
        ToastUtils.showTextToast(getString(R.string.delete_faile));
    }

    /**
     * 查询数据库成功
     */
    private void toGetDetailSucceed(List<OrmliteOrder> beans) {
        // Results that arrive once the screen is closing are dropped, and dataIndex is then not
        // advanced. A screen only paused (an order detail opened over it) still takes them.
        if (isclose && isFinishing()) {
            return;
        }
        // Page 0 is a fresh load, so its rows replace the list; later pages append to it.
        if (dataIndex == 0) {
            this.list.clear();
        }

        if (beans != null && beans.size() > 0) {
            this.list.addAll(beans);
        }

        mAdapter.notifyDataSetChanged();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Signals AutoLoadRecyclerView that this load has ended.
        mLoadFinisCallBack.loadFinish(false);
        // Points at the next page to fetch: once page 0 is shown dataIndex is 1, and with
        // totalPage 3 a scroll fetches page 1.
        dataIndex++;
    }

    /**
     * dataIndex is left unchanged, so the next scroll or refresh asks for the same page again.
     */
    private void toGetDetailFail() {
        if (isclose && isFinishing()) {
            return;
        }
        ToastUtils.showTextToast(getString(R.string.read_database_faile));
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mLoadFinisCallBack.loadFinish(false);
    }

    /**
     * isChecked is the state before the click. deleteList holds every checked order, and it is
     * what the export writes.
     */
    @Override
    public void onItemCheckBoxClickListener(int position, boolean isChecked) {
        //复选框状态切换
        OrmliteOrder order = list.get(position);
        //状态切换
        order.setCheck(!isChecked);
        // The row redraws first; the selection list is updated from the old state below.
        mAdapter.notifyDataSetChanged();
        // 选择/取消选择
        if (isChecked)//表示已是勾选状态，那么点击之后就是不勾选了
            deleteList.remove(order);
        else
            deleteList.add(order);
    }

    @Override
    public void onItemClickListener(int position) {
        // Opens the detail screen for the tapped order; this screen only pauses, and isclose turns
        // true.
        Intent mIntent = OrderDetailActivity.getLaunchIntent(this, list.get(position));
        startActivity(mIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Places the delete popup under the pressed row, or above it when the row sits at the bottom
     * of the screen.
     */
    @Override
    public void onItemLongClickListener(int xOffset, View view, int position) {
        //获取长按 View位置
        int[] locations = new int[2];
        view.getLocationInWindow(locations);
        deleteData = list.get(position);
        //靠近屏幕底部时，弹窗显示在条目上方
        int yOffset = -20;
        // Distance from the row's top to the screen bottom no larger than the row height means the
        // row is cut off at the bottom. With a row 100 high and a popup 80 high, yOffset is -160,
        // lifting the popup over the row.
        if ((ScaleUtil.getScreenHeight(this) - locations[1]) <= view.getHeight()) {
            yOffset = -(view.getHeight() + orderDeleteWindow.getContentView().getHeight()) + 20;
        }

        orderDeleteWindow.showAsDropDown(view, xOffset, yOffset);
    }

    @Override
    public void onResume() {
        super.onResume();
        isclose = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isclose = true;
    }

    /**
     * Wires the list, its paging callbacks, the delete popup and the buttons; the adapter is built
     * on the shared list field.
     */
    private void initView() {
        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_printf = findViewById(R.id.btn_printf);
        text_statis_time = findViewById(R.id.text_statis_time);
        text_dev = findViewById(R.id.text_dev);
        AutoLoadRecyclerView mRecyclerView = findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        //列表尺寸可随内容变化
        mRecyclerView.setHasFixedSize(false);
        //设置Item增加、移除动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //必须使用的AutoLoadRecyclerView中的LoadFinishCallBack
        mLoadFinisCallBack = mRecyclerView;
        //自定义Load事件监听
        mRecyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {

            @Override
            public void loadMore() {
                //加载下一页
                loadNextPage();
            }
        });
        //布局刷新事件监听
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override

            public void onRefresh() {
                //重新加载数据
                loadFirst();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.status);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PerTodayDetailAdapter(list, this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        // The popup only triggers the delete; the row it acts on is deleteData, set by the long
        // press.
        orderDeleteWindow = new OrderDeleteWindow(this, new OrderDeleteWindow.IOrderDeleteListener() {
            @Override
            public void onDelete() {
                showLoading();
                doDeleteOrderData();
            }
        });

        btn_printf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * On a full grant SdcardUtils.init runs before the export dialog, and an empty selection only
     * shows a hint; a partial grant shows a storage hint, and a denial does nothing.
     */
    private void requestStoragePermission() {
        XXPermissions.with(this)
                // 申请单个权限
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            SdcardUtils.init();
                            if (deleteList.size() == 0) {
                                ToastUtils.showTextToast(getString(R.string.top_no_report));
                            } else {
                                showSetNameDialog();
                            }
                        } else {
                            ToastUtils.showTextToast(getString(R.string.top_no_storage));
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                    }
                });
    }

    /**
     * 删除数据条目
     */
    private void doDeleteOrderData() {
        // No long press yet means no row to delete, and no message is sent, so the loading view
        // stays shown.
        if (deleteData == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (new OrmliteOrderDao().orderDelete(deleteData)) {
                        mHandler.sendEmptyMessage(MSG_DELETE_SUCCEED);
                    } else {
                        mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
                }
            }
        }).start();
    }

    /**
     * Resets paging, the selection and the visible rows, then fetches page 0; used at start and on
     * pull-to-refresh.
     */
    private void loadFirst() {
        dataIndex = 0;
        totalPage = 0;
        deleteList.clear();
        list.clear();
        // The list is told at once, so no row it still shows is bound from the emptied list.
        mAdapter.notifyDataSetChanged();
        getData();
    }

    /**
     * Called by the recycler view on scroll; with dataIndex 3 and totalPage 3 all pages are loaded
     * and nothing is fetched.
     */
    private void loadNextPage() {
        if (dataIndex >= totalPage) {
            return;
        }
        getData();
    }

    private void getData() {
        // The page to fetch is taken here and sent back with its rows, so a page that a refresh
        // has since reset is dropped.
        final int page = dataIndex;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrmliteOrderDao manager = new OrmliteOrderDao();
                    // The same time range and device are used for both the page and the count.
                    List<OrmliteOrder> showTodayOrders = manager.queryOnTimeOrderTotalByPage(startTime, endTime, DATA_SIZE, page, deviceId);
                    int count = manager.queryShowOrdersCount(startTime, endTime, deviceId);
                    // Rounds the page count up: 20 rows give 2 pages, 21 give 3, and 0 gives 0.
                    if (count % DATA_SIZE == 0) {
                        totalPage = (count / DATA_SIZE);
                    } else {
                        totalPage = ((count / DATA_SIZE) + 1);
                    }
                    // arg1 carries the requested page so the handler can drop a page whose request
                    // a refresh has since reset.
                    Message message = new Message();
                    message.what = MSG_GET_DETAIL_SUCCEED;
                    message.obj = showTodayOrders;
                    message.arg1 = page;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_GET_DETAIL_FAIL);
                }
            }
        }).start();
    }

    @Override
    protected void doDestroy() {
    }

    /**
     * Builds the file name dialog once and reuses it; each opening fills in a default name from
     * the first checked order.
     */
    private void showSetNameDialog() {
        if (setNameDialog == null) {
            setNameDialog = new AlertDialog.Builder(this).create();
            // An AlertDialog without a text field in its view blocks the soft keyboard; this
            // placeholder keeps the keyboard usable for the edit field of the layout set after
            // show().
            setNameDialog.setView(new EditText(this));
            setNameDialog.setCanceledOnTouchOutside(false);
            // Set before the first show(), which reads it, so the keyboard opens then too.
            setNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive()) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            // The window exists only after show(), so the custom layout and views are set up
            // afterwards.
            setNameDialog.show();
            Window window = setNameDialog.getWindow();
            window.setContentView(R.layout.window_edit_file_name);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            Button btn_cancal = window.findViewById(R.id.btn_cancal);
            ib_username_del = window.findViewById(R.id.ib_username_del);
            btn_enter = window.findViewById(R.id.btn_enter);
            text_edit = window.findViewById(R.id.text_edit);
            text_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Confirm is enabled and the clear button shown only while the field has text.
                    if (s.length() > 0) {
                        btn_enter.setEnabled(true);
                        ib_username_del.setVisibility(View.VISIBLE);
                    } else {
                        btn_enter.setEnabled(false);
                        ib_username_del.setVisibility(View.GONE);
                    }
                }
            });
            ib_username_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    text_edit.setText("");
                }
            });
            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed name is checked with ScaleUtil.isStringEmpty and a hint is shown
                    // when it fails, keeping the dialog open.
                    String newName = text_edit.getText().toString().trim();

                    if (ScaleUtil.isStringEmpty(newName)) {
                        ToastUtils.showTextToast(getString(R.string.hint_new_dev_name));
                        return;
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    // The dialog is dismissed before the export starts, and its dismiss listener
                    // hides the keyboard again.
                    setNameDialog.dismiss();
                    String filename = text_edit.getText().toString().trim();
                    showLoading();
                    doExport(filename);
                }
            });
            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNameDialog.dismiss();
                }
            });

            setNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            });
        } else {
            setNameDialog.show();
        }

        // deleteList is not empty here, because onGranted only opens the dialog when orders are
        // checked. The name is the first checked order's id followed by its date as MMdd, so id 12
        // from a 5 March timestamp gives "120305".
        long time = deleteList.get(0).getTimestamp();
        String name = deleteList.get(0).getId() + TimeUlit.timeMillisToDateStr(time, "MMdd");
        // Setting the text fires afterTextChanged, which enables confirm for the filled-in name.
        text_edit.setText(name);
        text_edit.setSelection(name.length());
    }

    /**
     * Writes the checked orders to filename plus ".xls" in SdcardUtils.SOC_CACHE_DIR and keeps the
     * returned path in fileUrl for sharing.
     */
    private void doExport(final String filename) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fileUrl = ExcelOptUtils.exportOrderData(StatisticsActivity.this, deleteList, SdcardUtils.SOC_CACHE_DIR, filename + ".xls");
                    mHandler.sendEmptyMessage(MSG_EXPORET_SUCCEED);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_EXPORET_FEIL);
                }
            }
        }).start();
    }

    /**
     * Receives every worker result and calls the matching method of the activity it holds.
     */
    static class StatisticsHandler extends BaseHandler<StatisticsActivity> {
        private StatisticsHandler(StatisticsActivity statisticsActivity) {
            super(statisticsActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final StatisticsActivity parent = getSolid();
            // When getSolid yields no activity, the message is ignored.
            if (parent == null) return;
            switch (msg.what) {
                case MSG_DELETE_FAIL:
                    parent.toDeleteFail();
                    break;
                case MSG_DELETE_SUCCEED:
                    parent.toDeleteSucceed();
                    break;
                case MSG_GET_DETAIL_FAIL:
                    parent.toGetDetailFail();
                    break;
                case MSG_GET_DETAIL_SUCCEED:
                    // getData is the only sender of this message, and it always puts the fetched
                    // page list in obj and its page in arg1.
                    List<OrmliteOrder> beans = (List<OrmliteOrder>) msg.obj;
                    // A page fetched before a refresh is dropped: a page-2 request still running
                    // when loadFirst resets dataIndex to 0 comes back with arg1 2, so it is
                    // skipped.
                    if (msg.arg1 == parent.dataIndex) {
                        parent.toGetDetailSucceed(beans);
                    }
                    break;
                case MSG_EXPORET_SUCCEED:
                    parent.toExportSucceed();
                    break;
                case MSG_EXPORET_FEIL:
                    parent.toExportFail();
                    break;
            }
        }
    }
}
