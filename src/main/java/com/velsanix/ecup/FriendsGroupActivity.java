/*
 * Shows the user's friends in a list sorted by the first letter of each name's getSelling
 * spelling, with a side letter bar for jumping and a search box for filtering. findViews builds an
 * empty list and adapter, then posts the friend-list request. Its success handler does three
 * things in turn: it skips repeated ids using friendBeanMap, tags and sorts the friends, and only
 * then starts paging through the cup records. Each cup-record page finds friends in friendBeanMap
 * by id and rewrites their count label in place. This works because the map and friendsBeanList
 * hold the same bean objects. Searching filters friendsBeanList without replacing it, so the full
 * sorted list stays available.
 */
package com.velsanix.ecup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velsanix.ecup.adapter.MyFriendsZoneListAdapter;
import com.velsanix.ecup.bean.CupClickRecordVo;
import com.velsanix.ecup.bean.FriendListItemVo;
import com.velsanix.ecup.bean.FriendListVo;
import com.velsanix.ecup.bean.MyFriendsBean;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.PinyinComparator;
import com.velsanix.ecup.util.CharacterParser;
import com.velsanix.ecup.util.HttpClientUtil;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.StringUtil;
import com.velsanix.ecup.view.SearchEditText;
import com.velsanix.ecup.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FriendsGroupActivity extends BaseActivity {

    private ListView friendsGroupListView;
    /**
     * The full sorted friend list behind the adapter. fillFriendsList swaps in a new list object,
     * and filterData always searches this field, not whatever the adapter is showing.
     */
    private List<MyFriendsBean> friendsBeanList;
    private CharacterParser characterParser;

    private MyFriendsZoneListAdapter myFriendsZoneListAdapter;

    private PinyinComparator pinyinComparator;

    private SearchEditText queryTv;

    private SideBar sideBar;
    private TextView dialog;
    /**
     * Maps each friend id to its bean. It is filled by initMyFriends and read by each cup-record
     * page, and it holds the same bean objects as friendsBeanList, so a count set through the map
     * shows up in the list rows.
     */
    private Map<String, MyFriendsBean> friendBeanMap = new HashMap<String, MyFriendsBean>();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.top_left_btn:
                    // Back closes the screen through AppManager; the top-left button is the only
                    // view given this listener.
                    AppManager.getAppManager().finishActivity(FriendsGroupActivity.this);
                    break;

                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_group);
        getIntentData();
        initTopViews();
        setTopViews();
        findViews();
    }

    private void findViews() {
        friendsGroupListView = (ListView) findViewById(R.id.my_friends_listview);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        queryTv = (SearchEditText) findViewById(R.id.sosoByNickName_EditText);

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // Builds an empty list first so friendsBeanList is not null when the adapter is created,
        // or if search text arrives before the request returns.
        fillFriendsList(new ArrayList<MyFriendsBean>());
        myFriendsZoneListAdapter = new MyFriendsZoneListAdapter(FriendsGroupActivity.this, friendsBeanList);
        friendsGroupListView.setAdapter(myFriendsZoneListAdapter);
        // Sent after the adapter is attached, because the success handler updates that adapter.
        sendFriendListRequest();
 
        // 添加滑动监听器
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The first char of the touched letter is looked up as a section. A result of -1
                // is treated as no friend under that letter, and the list then stays where it is.
                int position = myFriendsZoneListAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    friendsGroupListView.setSelection(position);
                }
            }
        });

        queryTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the search box shows the cursor and left-aligns the text.
                queryTv.setCursorVisible(true);
                queryTv.setGravity(Gravity.LEFT);
            }
        });

        queryTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every change, so deleting all the text brings back the whole list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 动态刷新列表内容
     */
    private void filterData(String filterStr) {
        List<MyFriendsBean> filterDateList = new ArrayList<MyFriendsBean>();

        // An empty filter passes friendsBeanList itself, which restores the full sorted list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = friendsBeanList;
        }
        else {
            filterDateList.clear();

            for (MyFriendsBean myFriendBean : friendsBeanList) {
                String strName = myFriendBean.getUserNameStr();
                // A friend matches when the filter appears anywhere in the name, or when it is a
                // prefix of the name's getSelling spelling. Both tests are case-sensitive, and
                // matches keep their sorted order.
                if (strName.indexOf(filterStr) != -1 || characterParser.getSelling(strName).startsWith(filterStr)) {
                    filterDateList.add(myFriendBean);
                }
            }
        }

        myFriendsZoneListAdapter.updateListView(filterDateList);
    }

    private void setTopViews() {
        hideRightBtn(true);
        hideLeftBtn(false);
        setTopTitle(R.string.str_title_friend_group);
        setTopLeftBtnImage(R.drawable.left_back);
        showView(top_left_btn);
        showView(top_left_btn_image);
        top_left_btn.setOnClickListener(clickListener);
    }

    private void getIntentData() {

    }

    /**
     * 我的好友: 服务器好友列表中的好友（昵称、头像），每人只列一次；碰杯次数由碰杯记录填入
     */
    private void sendFriendListRequest() {
        RequestParams params = new RequestParams();
        params.put("token", SPUtil.getDataFromLoacl(this, "token"));
        HttpClientUtil.post("/friend/list/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only code "0" counts as success. Any other code leaves the list and the counts
                // unchanged, and nothing is logged.
                if ("0".equals(response.optString("code"))) {
                    FriendListVo friendListVo = new Gson().fromJson(response.toString(), FriendListVo.class);
                    // Fills friendsBeanList with each friend tagged by a sort letter, then sorts it
                    // in place, so the adapter and any later filtering see the sorted order.
                    fillFriendsList(initMyFriends(friendListVo.getData().getOld()));
                    Collections.sort(friendsBeanList, pinyinComparator);
                    myFriendsZoneListAdapter.updateListView(friendsBeanList);
                    // Cup counts are matched by id through friendBeanMap, so paging starts at "0"
                    // only after the map has been filled.
                    sendCupToastListRequest("0");
                }
            }
        });
    }

    private List<MyFriendsBean> initMyFriends(ArrayList<FriendListItemVo> friends) {
        List<MyFriendsBean> friendBeanList = new ArrayList<MyFriendsBean>();
        // A list that StringUtil.isEmpty reports as empty gives an empty result.
        if (!StringUtil.isEmpty(friends)) {
            for (FriendListItemVo friend : friends) {
                // A friend whose id is already in the map is skipped, so each id is listed once
                // even if the response repeats it. Every new bean starts with the zero-count label
                // until a cup record rewrites it.
                if (!friendBeanMap.containsKey(friend.getId())) {
                    MyFriendsBean bean = new MyFriendsBean(friend.getAvatar(), friend.getNick(), "和我碰杯0次");
                    friendBeanMap.put(friend.getId(), bean);
                    friendBeanList.add(bean);
                }
            }
        }
        return friendBeanList;
    }

    /**
     * 从我的碰杯记录（逐页）取每个好友和我碰杯的次数
     */
    private void sendCupToastListRequest(String startParam) {
        RequestParams params = new RequestParams();
        params.put("token", SPUtil.getDataFromLoacl(this, "token"));
        params.put("start", startParam);
        HttpClientUtil.post("/cup/toastlist/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if ("0".equals(response.optString("code"))) {
                    CupClickRecordVo cupClickRecordVo = new Gson().fromJson(response.toString(), CupClickRecordVo.class);
                    for (CupClickRecordVo.DataVo.CupClickVo mCupClickVo : cupClickRecordVo.getData().getInfo()) {
                        // Records whose tid matches no friend id are ignored. A later record for
                        // the same tid overwrites the earlier label.
                        MyFriendsBean bean = friendBeanMap.get(mCupClickVo.getTid());
                        if (bean != null) {
                            bean.setClickRecordCounts("和我碰杯" + mCupClickVo.getNum() + "次");
                        }
                    }
                    // The beans change in place and the list object stays the same, so a
                    // data-changed notice is enough to redraw the counts.
                    myFriendsZoneListAdapter.notifyDataSetChanged();
                    // The returned start value is the cursor for the next page: a returned "20"
                    // triggers a request with start "20", and "-1" ends the chain. Pages run one
                    // after another, each sent only from the previous page's success.
                    if (!"-1".equals(cupClickRecordVo.getData().getStart())) {
                        sendCupToastListRequest(cupClickRecordVo.getData().getStart());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed page is only printed, and the pages after it are never requested.
                System.out.println("failed reason:" + responseString);
            }
        });
    }

    /**
     * 为ListView填充数据
     * @param friendBeanList
     */
    private void fillFriendsList(List<MyFriendsBean> friendBeanList) {
        // Creates a new list on each call. Beans are tagged and added in input order, and sorting
        // is left to the caller.
        friendsBeanList = new ArrayList<MyFriendsBean>();

        for (int i = 0; i < friendBeanList.size(); i++) {
            MyFriendsBean friendBean = friendBeanList.get(i);

            // 汉字转换成拼音
            String sortString = characterParser
                    .getSelling(friendBean.getUserNameStr()).substring(0, 1)
                    .toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                friendBean.setSortLetters(sortString.toUpperCase());
            }
            else {
                // A first character outside A–Z, such as a digit or a symbol, gets "#". A spelling
                // starting with "wang" gets "W".
                friendBean.setSortLetters("#");
            }

            friendsBeanList.add(friendBean);
        }

    }
}
