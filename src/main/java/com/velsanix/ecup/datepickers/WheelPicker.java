/*
 * Shows a full-width dialog at the bottom of the screen holding one wheel, filled from a
 * string-array resource chosen by the caller. The wheel's change callback keeps mCurrentWheelRange
 * and position in step with the wheel's current item. The done button writes that value into the
 * target TextView and passes it, with flag, to the optional WheelChangeListener.
 * selectIncomeDialog must call setUpViews before setUpListener and setUpDatas, because both use
 * the buttons and wheel found there. position is a field, so it carries over between dialogs
 * opened from the same picker.
 */
package com.velsanix.ecup.datepickers;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velsanix.ecup.R;
import com.velsanix.ecup.util.StringUtil;

/**
 * 右选择列表
 */
public class WheelPicker implements com.velsanix.ecup.datepicker.widget.OnWheelChangedListener {

    /** 滚轮 */
    private com.velsanix.ecup.datepicker.widget.WheelView mViewWheel;
    /** 滚轮数值 */
    private String[] mWheelDatas;
    /** 当前滚轮数值 */
    private String mCurrentWheelRange;
    /**
     * Index of the item the wheel last reported, set only in updateWheelData; it is reused to
     * reselect that item when the target TextView already shows text.
     */
    private int position;

    /**tv的全局变量*/
    private TextView wheelTv;
    /**context的全局变量*/
    private Context mContext;
    /**
     * After initIndividualIncomeDatas runs, this and mWheelDatas refer to the same array.
     */
    private String[] wheelDatas;
    private TextView btn_cancel;

    private TextView btn_done;
    private Dialog dialog_wheel;
    private View view;
    private WheelChangeListener wheelChangeListener;
    /**
     * Caller-chosen tag returned unchanged in wheelValueChange, so one listener can tell several
     * pickers apart.
     */
    private int flag;
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public WheelChangeListener getWheelChangeListener() {
        return wheelChangeListener;
    }

    public void setWheelChangeListener(WheelChangeListener wheelChangeListener) {
        this.wheelChangeListener = wheelChangeListener;
    }

    public WheelPicker() {
    }
    public WheelPicker(WheelChangeListener wheelChangeListener, int flag) {
        this.wheelChangeListener = wheelChangeListener;
        this.flag = flag;
    }

    /**
     * Income Dialog
     */
    public void selectIncomeDialog(final Context mContext, final TextView wheelTv, String titleName, int arrayId) {
        // Kept in fields because setUpDatas reads the context and showIncomeTv writes to the
        // TextView later, after the dialog is already shown.
        this.mContext  = mContext;
        this.wheelTv = wheelTv;

        dialog_wheel = new Dialog(mContext, R.style.MyDialogStyle);
        dialog_wheel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_income_picked, null);
        TextView centerTitleNameTv = (TextView) view.findViewById(R.id.center_titlebar_tv);
        centerTitleNameTv.setText(titleName);
        final Window window = dialog_wheel.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.addresspickerstyle);
        window.setAttributes(lp);
        dialog_wheel.setContentView(view);

        WindowManager m = window.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用

        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Multiplying by 1.0 keeps the full display width; for example, a 1080 px wide display
        // gives a 1080 px wide dialog.
        p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕宽度
        window.setAttributes(p);
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        // Must run first, since the listener and data steps below dereference btn_cancel, btn_done
        // and mViewWheel.
        setUpViews();

        setUpListener();

        setUpDatas(arrayId);
        // When the field already shows a value, the cached string is taken from the remembered
        // position instead of being read back from the wheel.
        if(!StringUtil.isEmpty(wheelTv.getText().toString())){
            mCurrentWheelRange = wheelDatas[position];
            mViewWheel.setCurrentItem(position);
        }else{
            // With no text the wheel opens on its first item, which done then gives.
            updateWheelData();
        }
        System.out.println("数组为:" + wheelDatas);
        for (int i = 0; i < wheelDatas.length; i++) {
            System.out.println("数组为:" + wheelDatas[i]);
        }
        dialog_wheel.show();
    }

    /**
     * 初始化界面控制器
     */
    private void setUpViews() {
        btn_cancel = (TextView) view.findViewById(R.id.cancel);
        btn_done = (TextView) view.findViewById(R.id.submit);
        mViewWheel = (com.velsanix.ecup.datepicker.widget.WheelView)view.findViewById(R.id.individual_income_range_wheelview);

    }
    /**
     * 更新卡面数值
     */
    private void updateWheelData() {
        // Caches both the index and its string; mWheelDatas must already be loaded, so this only
        // works after setUpDatas.
        int currentItem = mViewWheel.getCurrentItem();
        mCurrentWheelRange = mWheelDatas[currentItem];
        position = currentItem;
    }

    /**
     * 初始化监听器
     */
    private void setUpListener() {
        // 添加wheelview改变监听
        mViewWheel.addChangingListener(this);
        // 取消
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_wheel.dismiss();
                // Clearing the reference means the next selectIncomeDialog call builds a fresh
                // dialog.
                dialog_wheel = null;
            }
        });
        // 完成
        btn_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showIncomeTv();
            }
        });
    }

    /**
     * 初始化卡面数值
     */
    private void setUpDatas(int resId) {
        // The array is loaded before the adapter is built, so the wheel and mWheelDatas index the
        // same strings.
        initIndividualIncomeDatas(resId);
        mViewWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
                wheelDatas));
        //设置卡面显示可见数量
        mViewWheel.setVisibleItems(5);

    }
    /**
     * 从资源文件中加载滚轮数据
     */
    private void initIndividualIncomeDatas(int arrayId) {
        wheelDatas = mContext.getResources().getStringArray(arrayId);
        mWheelDatas = wheelDatas;
    }
    /**
     * Show the data of seleted
     */
    private void showIncomeTv() {
        // The listener is optional, and the dialog is dismissed only inside this check.
        if (wheelTv != null) {
            wheelTv.setText(mCurrentWheelRange);
            if (wheelChangeListener != null) {
                wheelChangeListener.wheelValueChange(mCurrentWheelRange,flag);
            }
            dialog_wheel.dismiss();
            dialog_wheel = null;
        }
    }

    @Override
    public void onChanged(com.velsanix.ecup.datepicker.widget.WheelView wheel, int oldValue, int newValue) {
        // Only changes from this picker's own wheel refresh the cached selection.
        if (wheel == mViewWheel) {
            updateWheelData();
        }
    }

    /**
     * wheel选择值改变接口
     */
    public interface WheelChangeListener{
        /**
         * wheelValue is the chosen string; flag is the tag given to this picker.
         */
        void wheelValueChange(String wheelValue, int flag);
    }

}
