/*
 * Edits one label field, a TextViewBean passed in under the "info" extra, and returns it to the
 * caller. onCreate reads the bean, then initView binds views and show() sets which rows are
 * visible (by the bean's number) and marks the current size, alignment and title choice. Each
 * size, alignment or checkbox click writes straight into oldbean. Save checks the custom value
 * when the number is 100, then returns the bean with result code 2. Back finishes without a
 * result, so the caller drops the edits.
 */
package com.zh.bt.scale.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.bean.TextViewBean;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.widget.uitls.IMEUtil;
import com.zh.bt.scale.widget.uitls.ToastUtils;

import java.io.UnsupportedEncodingException;

public class TagEditActivity extends Activity implements View.OnClickListener {
    private LinearLayout btn_back;
    private TextView tv_name,tv_save;
    private ImageView img_left,img_center,img_right,img_1x,img_2x,img_3x;
    private LinearLayout lay_left, lay_right, lay_center, lay_1x, lay_2x, lay_3x;
    private CheckBox checkbox_printf;
    private EditText edit_value;
    /**
     * The bean being edited. It arrives deserialized from the intent extras, so it is a separate
     * object from the caller's list item, and the caller copies it back only on save. It stays
     * null when the activity is started without data.
     */
    private TextViewBean oldbean;
    private RelativeLayout rel_title, rel_size, rel_duiqi,rel_value;

    /**
     * With null data no extras are added, so onCreate leaves oldbean null and show() returns
     * before touching any view.
     */
    public static Intent getLaunchIntent(Context context, TextViewBean data) {
        Intent intent = new Intent(context, TagEditActivity.class);
        if (data != null){
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", data);
            intent.putExtras(bundle);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_info_edit);
        // getExtras() is null when no bundle was attached, which is why the read is guarded.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            oldbean = (TextViewBean) bundle.getSerializable("info");
        }
        // The views must be bound before show(), which writes to them.
        initView();
        show();
    }

    private void initView() {
        btn_back = findViewById(R.id.btn_back);
        tv_save = findViewById(R.id.tv_save);
        tv_name = findViewById(R.id.tv_name);
        img_left = findViewById(R.id.img_left);
        img_center = findViewById(R.id.img_center);
        img_right = findViewById(R.id.img_right);
        img_1x = findViewById(R.id.img_1x);
        img_2x = findViewById(R.id.img_2x);
        img_3x = findViewById(R.id.img_3x);
        edit_value = findViewById(R.id.edit_value);
        rel_value = findViewById(R.id.rel_value);

        lay_left = findViewById(R.id.lay_left);
        lay_center = findViewById(R.id.lay_center);
        lay_right = findViewById(R.id.lay_right);
        lay_1x = findViewById(R.id.lay_1x);
        lay_2x = findViewById(R.id.lay_2x);
        lay_3x = findViewById(R.id.lay_3x);
        rel_duiqi = findViewById(R.id.rel_duiqi);
        rel_title = findViewById(R.id.rel_title);
        rel_size = findViewById(R.id.rel_size);
        checkbox_printf = findViewById(R.id.checkbox_printf);

        checkbox_printf.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        lay_left.setOnClickListener(this);
        lay_center.setOnClickListener(this);
        lay_right.setOnClickListener(this);

        lay_1x.setOnClickListener(this);
        lay_2x.setOnClickListener(this);
        lay_3x.setOnClickListener(this);
    }

    /**
     * Views are filled from oldbean once, in onCreate, so text typed but not yet saved stays when
     * the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Fills the views from oldbean once. A number outside 1, 2, 3, 4 and 100 changes no
     * visibility, so the rows keep their layout defaults. A size or location outside 1..3 leaves
     * the icons as the layout draws them.
     */
    public void show(){
        if (oldbean == null){
            return;
        }
        tv_name.setText(oldbean.getText());

        // Number 1 hides the value and title rows and shows size and alignment.
        if (oldbean.getNumber() == 1){
            rel_value.setVisibility(View.GONE);
            rel_title.setVisibility(View.GONE);
            rel_size.setVisibility(View.VISIBLE);
            rel_duiqi.setVisibility(View.VISIBLE);
        } else if (oldbean.getNumber() == 100) {
            edit_value.setText(oldbean.getValue());
            edit_value.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_value.setHint(new SpannableString(getString(R.string.input_print_value_format_fail1)));
            rel_value.setVisibility(View.VISIBLE);
            rel_title.setVisibility(View.GONE);
            rel_value.setVisibility(View.VISIBLE);
            rel_duiqi.setVisibility(View.VISIBLE);
        } else if (oldbean.getNumber() == 2) {
            rel_value.setVisibility(View.GONE);
        } else if (oldbean.getNumber() == 3 || oldbean.getNumber() == 4) {
            rel_value.setVisibility(View.GONE);
            rel_title.setVisibility(View.GONE);
            rel_size.setVisibility(View.VISIBLE);
            rel_duiqi.setVisibility(View.VISIBLE);
        }

        // The checkbox mirrors showtitle both ways, so a reused view never keeps a stale checked
        // state.
        if (oldbean.isShowtitle()){
            checkbox_printf.setChecked(true);
        }else {
            checkbox_printf.setChecked(false);
        }

        // The option that matches the size gets its size_s_ drawable and the other two their plain
        // drawables. onClick repeats the same mapping for lay_1x to lay_3x.
        switch (oldbean.getSize()){
            case 1:
                img_1x.setBackgroundResource(R.mipmap.size_s_1x);
                img_2x.setBackgroundResource(R.mipmap.size_2x);
                img_3x.setBackgroundResource(R.mipmap.size_3x);
                break;
            case 2:
                img_1x.setBackgroundResource(R.mipmap.size_1x);
                img_2x.setBackgroundResource(R.mipmap.size_s_2x);
                img_3x.setBackgroundResource(R.mipmap.size_3x);
                break;
            case 3:
                img_1x.setBackgroundResource(R.mipmap.size_1x);
                img_2x.setBackgroundResource(R.mipmap.size_2x);
                img_3x.setBackgroundResource(R.mipmap.size_s_3x);
                break;
        }

        // Same scheme for alignment: location 1, 2 and 3 mark left, center and right with the
        // duiqi_s_ drawable.
        switch (oldbean.getLocation()){
            case 1:
                img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_right);
                break;
            case 2:
                img_left.setBackgroundResource(R.mipmap.duiqi_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_s_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_right);
                break;
            case 3:
                img_left.setBackgroundResource(R.mipmap.duiqi_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_s_right);
                break;
        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The keyboard is closed before finishing. No result is set, so TagFormatActivity
                // sees a result code other than 2 and ignores every change made here.
                IMEUtil.closeIME(v, this);
                finish();
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
            case R.id.tv_save:
                // Only number 100 is validated. Any other bean, or a null one, goes straight to
                // goback(2).
                if (oldbean != null && oldbean.getNumber() == 100){
                    if (ScaleUtil.isStringEmpty(edit_value.getText().toString())){
                        ToastUtils.showTextToast(getString(R.string.label_hint_customer));
                        // break skips goback, so the screen stays open for correction.
                        break;
                    }else {
                        String value  = edit_value.getText().toString().trim();
                        try {
                            // The limit is 30 bytes in GBK, where ASCII takes 1 byte and a Chinese
                            // character 2. For example, 15 Chinese characters are exactly 30 bytes
                            // and pass, while 16 are 32 bytes and are rejected. 30 ASCII letters
                            // also pass.
                            if (value.getBytes("GBK").length > 30){
                                ToastUtils.showTextToast(getString(R.string.print_value_is_too_long));
                                break;
                            }
                        }catch (UnsupportedEncodingException e){
                            // If the charset is unavailable the length check is skipped and the
                            // value is stored anyway.
                            e.printStackTrace();
                        }
                        // The trimmed text is both measured and stored.
                        oldbean.setValue(value);
                    }
                }
                // Result code 2 is the value TagFormatActivity.onActivityResult requires before
                // copying the bean back.
                goback(2);
                break;
            case R.id.lay_left:
                img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_right);
                // Alignment changes live only in oldbean until save returns it; the icons are
                // updated here with the same mapping show() uses.
                oldbean.setLocation(1);
                break;
            case R.id.lay_center:
                img_left.setBackgroundResource(R.mipmap.duiqi_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_s_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_right);
                oldbean.setLocation(2);
                break;
            case R.id.lay_right:
                img_left.setBackgroundResource(R.mipmap.duiqi_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_s_right);
                oldbean.setLocation(3);
                break;
            case R.id.lay_1x:
                img_1x.setBackgroundResource(R.mipmap.size_s_1x);
                img_2x.setBackgroundResource(R.mipmap.size_2x);
                img_3x.setBackgroundResource(R.mipmap.size_3x);
                // The size chosen here is read back by TagFormatActivity.doDrawText to pick text
                // size and row height.
                oldbean.setSize(1);
                break;
            case R.id.lay_2x:
                img_1x.setBackgroundResource(R.mipmap.size_1x);
                img_2x.setBackgroundResource(R.mipmap.size_s_2x);
                img_3x.setBackgroundResource(R.mipmap.size_3x);
                oldbean.setSize(2);
                break;
            case R.id.lay_3x:
                img_1x.setBackgroundResource(R.mipmap.size_1x);
                img_2x.setBackgroundResource(R.mipmap.size_2x);
                img_3x.setBackgroundResource(R.mipmap.size_s_3x);
                oldbean.setSize(3);
                break;
            case R.id.checkbox_printf:
                // CompoundButton toggles before the click listener runs, so isChecked already
                // reports the new state.
                if (checkbox_printf.isChecked()){
                    oldbean.setShowtitle(true);
                }else {
                    oldbean.setShowtitle(false);
                }
                break;
        }
    }

    /**
     * The intent only carries the bean back as result data under "info". The code passed in
     * becomes the result code the caller checks.
     */
    private void goback(int code){
        Intent intent = new Intent(this,TagFormatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", oldbean);
        intent.putExtras(bundle);
        setResult(code, intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
}
