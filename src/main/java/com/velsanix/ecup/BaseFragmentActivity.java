package com.velsanix.ecup;

/**
 * 两个主页（XCupMainActivity、MainActivity）和会话页的基类，与 BaseActivity 相同
 */
public class BaseFragmentActivity extends BaseActivity {
}
