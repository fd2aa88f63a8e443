/*
 * Shows a paged list of clink records fetched from the /cup/toastlist/ endpoint, and lets the user
 * open a person's detail screen or delete a record. Two string fields drive loading. type says
 * whether a reply belongs to the first load, a pull-to-refresh or a load-more, and start holds the
 * paging cursor sent with each request and then replaced by the server's value. Replies are parsed
 * with Gson and added to cupClickList, which the adapter shares, so each change is followed by
 * notifyDataSetChanged. A reply code of "4000001" from either endpoint opens a dialog whose button
 * clears the activity stack and opens WXEntryActivity.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.velsanix.ecup.adapter.ClickRecordAdapter;
import com.velsanix.ecup.android.swipelistview.BaseSwipeListViewListener;
import com.velsanix.ecup.bean.CupClickRecordVo;
import com.velsanix.ecup.bean.CupToastDelVo;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;
import com.velsanix.ecup.view.SwipeListView;
import com.velsanix.ecup.view.dialog.TipsDialog;
import com.velsanix.ecup.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @className: AllClinkRecordActivity
 * @description: 全部碰杯记录
 */
public class AllClinkRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SwipeListView.IXListViewListener, ClickRecordAdapter.OnDialogListener {

    private static String TAG = AllClinkRecordActivity.class.getSimpleName();

    private SwipeListView clickRecordView;
    private FrameLayout emptyView;
    /**
     * Set to true when a row starts to swipe open, and back to false when the swipe list reports
     * onListChanged.
     */
    private boolean isOpen = false;

    /**
     * The same list object is handed to ClickRecordAdapter, so it is changed in place with clear,
     * addAll and remove and never reassigned; assigning a new list would leave the adapter drawing
     * the old one.
     */
    private List<CupClickRecordVo.DataVo.CupClickVo> cupClickList;
    private ClickRecordAdapter clickRecordAdapter;
    /**
     * Holds the last parsed list reply; its data is read only inside onSuccess.
     */
    private CupClickRecordVo cupClickRecordVo;

    /**
     * Paging cursor sent as "start". It begins at "0", onRefresh sets it back to "0", and each
     * accepted reply overwrites it with the server's value; a server value of "-1" turns off
     * load-more.
     */
    private String start = "0";
    /**
     * "normal" for the first load from onCreate, then "refresh" or "load" as pulls start; it is
     * never set back to "normal", so onSuccess reads it as the kind of the latest request.
     */
    private String type;
    /**
     * Keeps the parsed delete reply.
     */
    private CupToastDelVo mCupToastDelVo;

    /**
     * Only 0 counts as self in the list request; any other value, including the -1 default when
     * the extra is missing, adds the tid parameter.
     */
    private int mFlag; //判断是浏览自己还是浏览他人 0-自己，1-他人
    /**
     * One field serves both the login dialog and the delete-confirm dialog, so showing one
     * replaces the reference to the other, and hideTipDialog dismisses whichever was shown last.
     */
    private TipsDialog mTipDialog;
    private TextView loginToastBtn;

    /**
     * Message 4113 is posted when a pull-to-refresh succeeds and ends the refresh animation 1.5
     * seconds later; the list itself is redrawn as soon as the reply is in.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4113:
                    clickRecordAdapter.notifyDataSetChanged();
                    clickRecordView.stopRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_clink_record);

        emptyView = (FrameLayout) findViewById(R.id.layout_empty_view_container);
        clickRecordView = (SwipeListView) findViewById(R.id.click_record_listview);
        // Tapping a row's front view opens the user detail screen for that row's tid; the other
        // swipe callbacks only log, apart from the two that set isOpen.
        clickRecordView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            public void onClickFrontView(int position) {
                // The list position is one past the index in cupClickList, so position 1 reads
                // element 0.
                CupClickRecordVo.DataVo.CupClickVo mCupClickVo = cupClickList.get(position - 1);
                Intent subIntent = new Intent(getApplicationContext(), XCupUserDetailActivity.class);
                subIntent.putExtra("tokenParam", SPUtil.getDataFromLoacl(getApplicationContext(), "token"));
                subIntent.putExtra("uidParam", mCupClickVo.getTid());
                startActivity(subIntent);
            }

            public void onClickBackView(int position) {
                Log.d(TAG, "onClickBackView:" + position);
            }

            public void onOpened(int position, boolean toRight) {
                Log.d(TAG, "onOpened:" + position + "," + toRight);
            }

            public void onClosed(int position, boolean fromRight) {
                Log.d(TAG, "onClosed:" + position + "," + fromRight);
            }

            public void onListChanged() {
                Log.d(TAG, "onListChanged");
                isOpen = false;
            }

            public void onMove(int position, float x) {
                Log.d(TAG, "onMove:" + position + "," + x);
            }

            public void onStartOpen(int position, int action, boolean right) {
                Log.d(TAG, "onStartOpen:" + position + "," + action + "," + right);
                isOpen = true;
            }

            public void onStartClose(int position, boolean right) {
                Log.d(TAG, "onStartClose:" + position + "," + right);
            }

            public void onChoiceStarted() {
                Log.d(TAG, "onChoiceStarted");
            }

            public void onChoiceEnded() {
                Log.d(TAG, "onChoiceEnded");
            }

            public void onChoiceChanged(int position, boolean selected) {
                Log.d(TAG, "onChoiceChanged:" + position + ", " + selected);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                Log.d(TAG, "onDismiss");
            }

            @Override
            public void onFirstListItem() {
                Log.d(TAG, "onFirstListItem");
            }

            @Override
            public void onLastListItem() {
                Log.d(TAG, "onLastListItem");
            }
        });

        clickRecordView.setOnItemClickListener(this);
        clickRecordView.setXListViewListener(this);
        // The footer starts hidden; onSuccess shows it only once a reply carries a cursor other
        // than "-1".
        clickRecordView.mFooterView.hide();

        // The list and type must be set before getIntentData, because that call starts the request
        // whose reply reads type and appends to cupClickList.
        cupClickList = new ArrayList<CupClickRecordVo.DataVo.CupClickVo>();
        type = "normal";
        getIntentData();

        clickRecordAdapter = new ClickRecordAdapter(this, cupClickList, this);
        clickRecordView.setAdapter(clickRecordAdapter);

        initTopViews();
        setTopViews();
        findViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page name and analytics session are paired with the onPageStart and onResume calls under
        // the same name.
        MobclickAgent.onPageEnd("PageClinkRecord");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PageClinkRecord");
        MobclickAgent.onResume(this);
    }

    private void findViews() {

    }

    private void setTopViews() {
        hideRightBtn(true);
        hideLeftBtn(false);
        setTopTitle(R.string.str_title_clink_record);
        setTopLeftBtnImage(R.drawable.left_back);
        showView(top_left_btn);
        showView(top_left_btn_image);
        top_left_btn.setOnClickListener(clickListener);
    }

    /**
     * Serves the back button and every dialog button. The confirm button carries its row position
     * as the tag set in showDelTipDialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.top_left_btn:
                    AppManager.getAppManager().finishActivity(AllClinkRecordActivity.this);
                    break;
                case R.id.cancel_btn:
                    hideTipDialog();
                    break;
                case R.id.confirm_btn:
                    hideTipDialog();
                    // The dialog is dismissed first, and the stored Integer tag is unboxed into
                    // the cupClickList index to delete.
                    onDelOperation((Integer) v.getTag());
                    break;
                case R.id.login_toast_btn:
                    hideTipDialog();
                    // Every activity is finished through AppManager before the login screen
                    // starts, so back does not return to this list.
                    AppManager.getAppManager().finishAllActivity();
                    startActivity(new Intent(AllClinkRecordActivity.this, WXEntryActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 通过http请求获取碰杯记录列表
     */
    private void sendCupToastListRequest(String tokenParam, String startParam) {
        RequestParams params = new RequestParams();
        params.put("token", tokenParam);
        params.put("start", startParam);
        // For another person's records the target id comes from the "uidParam" intent extra.
        if (mFlag != 0) {
            params.put("tid", getIntent().getStringExtra("uidParam"));
        }
        HttpClientUtil.post("/cup/toastlist/", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println("碰杯记录=" + response);
                // Code "0" is parsed into rows; "4000001" opens the login dialog; any other code
                // is shown as a toast of msg followed by the code in brackets.
                if ("0".equals(response.optString("code"))) {
                    Gson gson = new Gson();
                    cupClickRecordVo = gson.fromJson(response.toString(), CupClickRecordVo.class);
                    // A refresh replaces the old rows once its reply is in, so a failed refresh
                    // keeps them.
                    if ("refresh".equals(type)) {
                        cupClickList.clear();
                        // A refresh turns load-more back on, since an earlier reply may have
                        // turned it off with "-1".
                        clickRecordView.setPullLoadEnable(true);
                    }
                    // An empty info list changes nothing on the first load. A refresh or load-more
                    // goes on with it, so it takes the server's cursor and ends its spinner.
                    if (cupClickRecordVo.getData().getInfo().size() != 0 || !"normal".equals(type)) {
                        cupClickList.addAll(cupClickRecordVo.getData().getInfo());
                        // Example: a first load that returns rows with start "20" shows the footer
                        // and sends "20" on the next load-more; start "-1" hides the footer and
                        // disables pull-load.
                        start = cupClickRecordVo.getData().getStart();
                        if ("normal".equals(type) && "-1".equals(start)) {
                            clickRecordAdapter.notifyDataSetChanged();
                            clickRecordView.mFooterView.hide();
                            clickRecordView.setPullLoadEnable(false);
                        }
                        if ("normal".equals(type) && !"-1".equals(start)) {
                            clickRecordAdapter.notifyDataSetChanged();
                            clickRecordView.mFooterView.show();
                        }
                        // Load-more replies follow the same rule on the new cursor, and turn
                        // pull-load on or off to match it.
                        if ("-1".equals(start) && "load".equals(type)) {
                            clickRecordAdapter.notifyDataSetChanged();
                            clickRecordView.mFooterView.hide();
                            clickRecordView.setPullLoadEnable(false);
                        } else if (!"-1".equals(start) && "load".equals(type)) {
                            clickRecordAdapter.notifyDataSetChanged();
                            clickRecordView.mFooterView.show();
                            clickRecordView.setPullLoadEnable(true);
                        }

                        // A refresh redraws the list at once and ends its animation through
                        // myHandler after a delay.
                        if ("refresh".equals(type) && !"-1".equals(start)) {
                            clickRecordAdapter.notifyDataSetChanged();
                            clickRecordView.mFooterView.show();
                            myHandler.sendEmptyMessageDelayed(4113, 1500);
                        } else if ("refresh".equals(type) && "-1".equals(start)) {
                            clickRecordAdapter.notifyDataSetChanged();
                            clickRecordView.mFooterView.hide();
                            clickRecordView.setPullLoadEnable(false);
                            myHandler.sendEmptyMessageDelayed(4113, 1500);
                        }
                    }
                } else if ("4000001".equals(response.optString("code"))) {
                    showTipDialog();
                } else {
                    TipsUtil.toast(AllClinkRecordActivity.this, response.optString("msg") + "[" + response.optString("code") + "]");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("failed reason :" + responseString);
                // The pull ends and the rows stay as they were.
                clickRecordView.stopRefresh();
                clickRecordView.stopLoadMore();
                TipsUtil.toast(AllClinkRecordActivity.this, "网络连接异常,请稍后再试!");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed connection, or an error status with a JSON body, ends the same way.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * Reads mFlag before the first request because sendCupToastListRequest checks it. Without a
     * network connection it only shows a toast and the list stays empty until a pull.
     */
    private void getIntentData() {
        String tokenParam = getIntent().getStringExtra("tokenParam");
        // A missing "flag" extra yields -1, which is treated like 1.
        mFlag = getIntent().getIntExtra("flag", -1);
        if (NetworkState.getNetworkState(getApplicationContext())) {
            // start is still "0" here, so the first request asks for the first page.
            sendCupToastListRequest(tokenParam, start);
        } else {
            TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
        }
    }

    @Override
    public void onRefresh() {
        type = "refresh";
        // The cursor resets at once, but the rows are cleared only when a successful reply
        // arrives.
        start = "0";
        sendCupToastListRequest(SPUtil.getDataFromLoacl(this, "token"), start);
    }

    @Override
    public void onLoadMore() {
        type = "load";
        // Sends the cursor from the last accepted reply. If that was "-1", pull-load has already
        // been disabled.
        sendCupToastListRequest(SPUtil.getDataFromLoacl(this, "token"), start);
    }

    /**
     * 删除某项碰杯记录
     */
    private void onDelOperation(int position) {
        // Unlike the click handlers, this position indexes cupClickList directly; it comes from
        // the adapter through showDelTipDialog and the confirm button's tag.
        CupClickRecordVo.DataVo.CupClickVo mCupClickVo = cupClickList.get(position);
        if (NetworkState.getNetworkState(this)) {
            sendCupToastDelRequest(SPUtil.getDataFromLoacl(this, "token"), mCupClickVo.getId(), position);
        } else {
            TipsUtil.toast(this, "网络连接不可用,请稍后再试!");
        }
    }

    /**
     * 删除碰杯记录通过HTTP请求
     */
    private void sendCupToastDelRequest(String tokenParam, String idParam, final int position) {
        RequestParams params = new RequestParams();
        params.put("token", tokenParam);
        params.put("id", idParam);
        HttpClientUtil.post("/cup/toastdel/", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println("碰杯记录删除=" + response.toString());
                // On success the row at the position captured when the request was sent is removed
                // and the list redrawn.
                if ("0".equals(response.optString("code"))) {
                    Gson gson = new Gson();
                    mCupToastDelVo = gson.fromJson(response.toString(), CupToastDelVo.class);
                    cupClickList.remove(position);
                    clickRecordAdapter.notifyDataSetChanged();
                    TipsUtil.toast(AllClinkRecordActivity.this, "碰杯记录删除成功");
                } else if ("4000001".equals(response.optString("code"))) {
                    showErrorDialog();
                } else {
                    TipsUtil.toast(AllClinkRecordActivity.this, response.optString("msg") + "[" + response.optString("code") + "]");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed delete shows a toast and leaves the list unchanged.
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("failed reason:" + responseString);
                TipsUtil.toast(AllClinkRecordActivity.this, "网络连接异常,请稍后再试!");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Opens the detail screen for the row's uid, while the front-view handler passes its tid;
        // both subtract one from the position.
        Intent subIntent = new Intent(this, XCupUserDetailActivity.class);
        subIntent.putExtra("tokenParam", SPUtil.getDataFromLoacl(this, "token"));
        subIntent.putExtra("uidParam", cupClickList.get(position - 1).getUid());
        startActivity(subIntent);
    }

    @Override
    public void showErrorDialog() {
        showTipDialog();
    }

    /**
     * @Method_name: showTipDialog
     * @Description: 展示掉线提示框
     */
    private void showTipDialog() {
        // The login dialog is built only once while it shows; a delete dialog that was closed
        // gives way to it.
        if (mTipDialog == null || !mTipDialog.isShowing()) {
            mTipDialog = new TipsDialog(this, false, null, R.layout.layout_dialog_login_error_toast);
            mTipDialog.show();
            loginToastBtn = (TextView) mTipDialog.findViewById(R.id.login_toast_btn);
            loginToastBtn.setOnClickListener(clickListener);
        }
    }

    /**
     * @Method_name: hideTipDialog
     * @Description: 隐藏提示框
     */
    private void hideTipDialog() {
        // Safe to call when no dialog was ever created or when it is already closed.
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
    }

    @Override
    public void showDelTipDialog(int position) {
        mTipDialog = new TipsDialog(this, R.style.style_custom_dialog, R.layout.layout_dialog_record_del_tip);
        mTipDialog.show();
        ((TextView) mTipDialog.findViewById(R.id.confirm_btn)).setTag(position);
        ((TextView) mTipDialog.findViewById(R.id.confirm_btn)).setOnClickListener(clickListener);
        ((TextView) mTipDialog.findViewById(R.id.cancel_btn)).setOnClickListener(clickListener);
    }
}
