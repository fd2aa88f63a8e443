/*
 * Lets the user pick hobbies from nine check boxes and returns the picks as one comma-joined
 * string. The incoming "checked_str_value" is split on commas, and each box whose label equals one
 * of the parts is checked. onCheckedChanged keeps checkedHobbies in step with the boxes and sets
 * each box's background, while the touch listener only switches the background during a press.
 * Back does not cancel: it joins checkedHobbies in the order the boxes were checked and returns
 * the result under "temp_hobby_value" with RESULT_OK.
 */
package com.velsanix.ecup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

public class IndividualHobbyActivity extends BaseActivity implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener{

    private String[] hobbyArray;
    /**
     * Nine boxes in layout order; each box's label text is the hobby string.
     */
    private CheckBox[] cb;

    /**
     * Labels of the checked boxes, in the order they were checked and without duplicates; this is
     * what back returns.
     */
    private List<String> checkedHobbies;
    private StringBuffer sb;


    View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left_btn:
                    String hobbyStr;
                    // Puts commas only between entries: ["A","B","C"] becomes "A,B,C". With no
                    // boxes checked the result is "", not a missing extra.
                    if (checkedHobbies.size() != 0) {
                        hobbyStr = new String();
                        for (int i = 0; i < checkedHobbies.size(); i++) {
                            hobbyStr += checkedHobbies.get(i);
                            if (i != checkedHobbies.size() - 1) {
                               hobbyStr += ",";
                            }
                        }
                    } 
                    else {
                        hobbyStr = "";
                    }
                    Intent intent = new Intent();
                    intent.putExtra("temp_hobby_value", hobbyStr);
                    IndividualHobbyActivity.this.setResult(RESULT_OK, intent);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobby);
        // checkedHobbies must exist before initViews and getIntentData, because restoring checked boxes
        // fires onCheckedChanged, which adds to it.
        checkedHobbies = new ArrayList<String>();
        initTopViews();
        setTopViews();
        initViews();
        getIntentData();
    }

    private void getIntentData() {
        String hobbyValue = getIntent().getStringExtra("checked_str_value");
        if (!TextUtils.isEmpty(hobbyValue)) {
            hobbyArray = hobbyValue.split(",");
            // A box is checked only when its label equals a part exactly. With input "A, B" the
            // second part is " B", which matches no label.
            for (int i = 0; i < cb.length; i++) {
                for (int j = 0; j < hobbyArray.length; j++) {
                    if (cb[i].getText().equals(hobbyArray[j])) {
                        // Each setChecked(true) on an unchecked box fires onCheckedChanged, which
                        // records the hobby and sets the filled background.
                        cb[i].setChecked(true);
                    }
                }
            }
        }
    }

    private void initViews() {
        // Sized for the nine ids found below. getIntentData walks every slot, so all nine views
        // must be found.
        cb = new CheckBox[9];
        cb[0] = (CheckBox) findViewById(R.id.individual_hobby_first_item);
        cb[1] = (CheckBox) findViewById(R.id.individual_hobby_second_item);
        cb[2] = (CheckBox) findViewById(R.id.individual_hobby_thrid_item);
        cb[3] = (CheckBox) findViewById(R.id.individual_hobby_fourth_item);
        cb[4] = (CheckBox) findViewById(R.id.individual_hobby_fiveth_item);
        cb[5] = (CheckBox) findViewById(R.id.individual_hobby_sixth_item);
        cb[6] = (CheckBox) findViewById(R.id.individual_hobby_seventh_item);
        cb[7] = (CheckBox) findViewById(R.id.individual_hobby_eighth_item);
        cb[8] = (CheckBox) findViewById(R.id.individual_hobby_nineth_item);
        
        // Each box gets both listeners: the touch one for the pressed look, and the checked one
        // for the list and the resting look.
        cb[0].setOnCheckedChangeListener(this);
        cb[0].setOnTouchListener(this);
        cb[1].setOnCheckedChangeListener(this);
        cb[1].setOnTouchListener(this);
        cb[2].setOnCheckedChangeListener(this);
        cb[2].setOnTouchListener(this);
        cb[3].setOnTouchListener(this);
        cb[3].setOnCheckedChangeListener(this);
        cb[4].setOnTouchListener(this);
        cb[4].setOnCheckedChangeListener(this);
        cb[5].setOnTouchListener(this);
        cb[5].setOnCheckedChangeListener(this);
        cb[6].setOnTouchListener(this);
        cb[6].setOnCheckedChangeListener(this);
        cb[7].setOnTouchListener(this);
        cb[7].setOnCheckedChangeListener(this);
        cb[8].setOnTouchListener(this);
        cb[8].setOnCheckedChangeListener(this);
    }

    private void setTopViews() {
        hideLeftBtn(false);
        hideRightBtn(true);
        setTopTitle(R.string.str_userinfo_individual_hobby_text);
        showView(top_left_btn_image);
        setTopLeftBtnImage(R.drawable.left_back);
        top_left_btn.setOnClickListener(clickListener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Down shows the filled background and up shows the outline one. When the tap
                // toggles the box, onCheckedChanged then sets the background for the new state.
                checkBox.setBackgroundResource(R.drawable.bg_corner_circle_full_blue);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                checkBox.setBackgroundResource(R.drawable.bg_corner_circle_blue);
            }
        }
        // Returning false leaves the touch to the CheckBox itself, so the tap still toggles it and
        // fires onCheckedChanged.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CheckBox checkBox = (CheckBox)buttonView;
        if (isChecked) {
            checkBox.setBackgroundResource(R.drawable.bg_corner_circle_full_blue);
            String hobby = checkBox.getText().toString();
            // The contains check keeps one entry per label even if the checked state is reported
            // twice.
            if (!checkedHobbies.contains(hobby)) {
                checkedHobbies.add(hobby);
            }
        }
        else {
            checkBox.setBackgroundResource(R.drawable.bg_corner_circle_blue);
            String hobby = checkBox.getText().toString();
            if (checkedHobbies.contains(hobby)) {
                // Removes by value, dropping the entry equal to this label.
                checkedHobbies.remove(hobby);
            }
        }
    }
}
