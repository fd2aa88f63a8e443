package com.velsanix.ecup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velsanix.ecup.adapter.MyFriendsZoneListAdapter;
import com.velsanix.ecup.bean.MyFriendsBean;
import com.velsanix.ecup.common.AppManager;
import com.velsanix.ecup.common.PinyinComparator;
import com.velsanix.ecup.util.CharacterParser;
import com.velsanix.ecup.view.SearchEditText;
import com.velsanix.ecup.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendsGroupActivity extends BaseActivity {

    private ListView friendsGroupListView;
    private List<MyFriendsBean> friendsBeanList;
    private CharacterParser characterParser4;

    private MyFriendsZoneListAdapter myFriendsZoneListAdapter;

    private PinyinComparator pinyinComparator;

    private SearchEditText queryTv;

    private SideBar sideBar;
    private TextView dialog;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.top_left_btn:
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
        characterParser4 = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        queryTv = (SearchEditText) findViewById(R.id.sosoByNickName_EditText);

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // Fills friendsBeanList with each friend tagged by a sort letter; it must run before the
        // sort and adapter setup, which both read that field.
        verifySpellingList(initMyFriends());
        // Sorts in place, so the adapter and any later filtering see the sorted order; the
        // comparator is expected to group entries by their sort letter.
        Collections.sort(friendsBeanList, pinyinComparator);
        myFriendsZoneListAdapter = new MyFriendsZoneListAdapter(FriendsGroupActivity.this, friendsBeanList);
        friendsGroupListView.setAdapter(myFriendsZoneListAdapter);
 
        // 添加滑动监听器
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched index label is used; -1 means no friend
                // has that section, so the list is left where it is.
                int position = myFriendsZoneListAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    friendsGroupListView.setSelection(position);
                }
            }
        });

        queryTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cursor and left alignment are switched on only once the field is tapped.
                queryTv.setCursorVisible(true);
                queryTv.setGravity(Gravity.LEFT);
            }
        });

        queryTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, so an empty box immediately restores the full list.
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
    private void filterData(String tempStr) {
        List<MyFriendsBean> filterDateList = new ArrayList<MyFriendsBean>();

        if (TextUtils.isEmpty(tempStr)) {
            filterDateList = friendsBeanList;
        }
        else {
            filterDateList.clear();

            for (MyFriendsBean myFriendBean : friendsBeanList) {
                String strName = myFriendBean.getUserNameStr();
                if (strName.indexOf(tempStr) != -1 || characterParser4.getSelling(strName).startsWith(tempStr.toString())) {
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
     * Returns a fixed set of six sample friends; the list is built fresh on every call.
     */
    private List<MyFriendsBean> initMyFriends() {
        List<MyFriendsBean> friendBeanList = new ArrayList<MyFriendsBean>();

        MyFriendsBean bean1 = new MyFriendsBean();
        bean1.setUserNameStr("Unisoft");
        bean1.setUserPortiartUri("http://img03.store.sogou.com/app/a/10010016/e98b26f1dd720413c0ea2032aeea59c9");
        bean1.setClickRecordCounts("和我碰杯20次");

        MyFriendsBean bean2 = new MyFriendsBean();
        bean2.setUserNameStr("盘古");
        bean2.setUserPortiartUri("http://img01.store.sogou.com/app/a/10010016/404d7a3faced37ba54d6ed50be6eba9b");
        bean2.setClickRecordCounts("和我碰杯15次");

        MyFriendsBean bean3 = new MyFriendsBean();
        bean3.setUserNameStr("徐长卿");
        bean3.setUserPortiartUri("http://img03.store.sogou.com/app/a/10010016/27f58f6e8656dc675c5688bbc837637c");
        bean3.setClickRecordCounts("和我碰杯3次");

        MyFriendsBean bean4 = new MyFriendsBean();
        bean4.setUserNameStr("进击的巨人");
        bean4.setUserPortiartUri("http://img02.store.sogou.com/app/a/10010016/8353c90a79a7565f5f3e12eaed47fb42");
        bean4.setClickRecordCounts("和我碰杯1次");

        MyFriendsBean bean5 = new MyFriendsBean();
        bean5.setUserNameStr("Tom");
        bean5.setUserPortiartUri("http://img02.store.sogou.com/app/a/10010016/9f409fc7b29eb03040ecc00a2913ef71");
        bean5.setClickRecordCounts("和我碰杯11次");

        MyFriendsBean bean6 = new MyFriendsBean();
        bean6.setUserNameStr("Adobe");
        bean6.setUserPortiartUri("http://img02.store.sogou.com/app/a/10010016/c05b6cdba29c2648f53a63aef35df550");
        bean6.setClickRecordCounts("和我碰杯128次");

        friendBeanList.add(bean1);
        friendBeanList.add(bean2);
        friendBeanList.add(bean3);
        friendBeanList.add(bean4);
        friendBeanList.add(bean5);
        friendBeanList.add(bean6);

        return friendBeanList;
    }

    /**
     * 为ListView填充数据
     * @param friendBeanList
     */
    private void verifySpellingList(List<MyFriendsBean> friendBeanList) {
        friendsBeanList = new ArrayList<MyFriendsBean>();

        for (int i = 0; i < friendBeanList.size(); i++) {
            MyFriendsBean friendBean = friendBeanList.get(i);

            // 汉字转换成拼音
            String sortString = characterParser4
                    .getSelling(friendBean.getUserNameStr()).substring(0, 1)
                    .toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                friendBean.setSortLetters(sortString.toUpperCase());
            }
            else {
                friendBean.setSortLetters("#");
            }

            friendsBeanList.add(friendBean);
        }

    }
}
