/*
 * A quantity picker with minus and plus buttons around an editable number, tied to a product id
 * that is passed with every callback. The count field follows the text. Button taps step it within
 * 1 to 999 and report the new value, or report -1 or -2 when already at the minimum or maximum.
 * Typed edits update it in afterTextChanged. getCount repairs empty or "0" text before returning,
 * using lastCount, the value before the latest typed change.
 */
package com.valrinia.intelligenceschool.widget.emall;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;

/**
 *  选择件数布局
 */
public class EmallChooseQuantityLayout extends LinearLayout implements TextWatcher, View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;

    private TextView deleteView;
    private EditText countEdit;
    private TextView addView;

    private QuantityChangeListener listener;

    private int count;
    private int cursorPos;
    private int lastCount;
    private int productId;

    public EmallChooseQuantityLayout(Context context) {
        super(context);
        init();
    }

    public EmallChooseQuantityLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmallChooseQuantityLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        context = getContext();
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.emall_choose_quantity_layout, this, true);

        deleteView = (TextView) rootView.findViewById(R.id.tvDelete);
        countEdit = (EditText) rootView.findViewById(R.id.etCount);
        addView = (TextView) rootView.findViewById(R.id.tvAdd);

        // Places the cursor after the initial text.
        countEdit.setSelection(countEdit.getText().toString().length());
        cursorPos = countEdit.getSelectionStart();

        deleteView.setOnClickListener(this);
        addView.setOnClickListener(this);

        // The layout's initial text must be a number, or parseInt throws during construction.
        count = Integer.parseInt(countEdit.getText().toString());
        countEdit.addTextChangedListener(this);
    }

    public void setOnEditClickListener(QuantityChangeListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        // Buttons act only when a listener is set; without one, taps leave count unchanged.
        switch (view.getId()){
            case R.id.tvAdd:
                if(listener != null){
                    // 如果已经是999，提示最大件数
                    if(count == 999){
                        // -2 signals the maximum of 999; -1 below signals the minimum of 1.
                        listener.onQuantityChanged(-2, productId);
                    }else{
                        ++ count;
                        // setText also fires afterTextChanged, but count already equals the new
                        // text there, so no second callback is sent.
                        countEdit.setText("" + count);
                        countEdit.setSelection(countEdit.getText().toString().length());
                        listener.onQuantityChanged(count, productId);
                    }
                }
                break;
            case R.id.tvDelete:
                if(listener != null) {
                    // 如果已经是1， 提示最小件数
                    if(count == 1){
                        listener.onQuantityChanged(-1, productId);
                    }else{
                        count--;
                        countEdit.setText("" + count);
                        countEdit.setSelection(countEdit.getText().toString().length());
                        listener.onQuantityChanged(count, productId);
                    }
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Empty text is skipped here; getCount restores a value later. Typed changes always update
        // count; the listener is called only when set.
        if(!TextUtils.isEmpty(editable)){
            int count = Integer.parseInt(editable.toString());

            if(this.count != count){
                // Saves the previous value so getCount can restore it if the text is later
                // cleared.
                lastCount = this.count;
                this.count = Integer.parseInt(editable.toString());
                if(listener != null){
                    // getCount also turns "0" into 1 and rewrites the text. For example, typing 0
                    // sets count to 0, then getCount sets it to 1 and writes "1". The nested
                    // afterTextChanged sees no difference, so the listener gets 1 once.
                    listener.onQuantityChanged(getCount(), productId);
                }
            }
        }
    }

    /**
     * Goes through the text watcher, so the listener fires if the value differs from count.
     */
    public void setCount(int count){
        countEdit.setText(""+count);
    }

    /**
     * Example: count 3, the user types 5 (lastCount 3), then clears the box. getCount restores 3
     * and writes it back. If no typed change has happened, lastCount is 0 and the result is 1.
     */
    public int getCount(){
        String itemId = countEdit.getText().toString();
        if("".equals(itemId)){
            if(lastCount == 0){
                count = 1;
                countEdit.setText(""+count);
            }else{
                count = lastCount;
                countEdit.setText(""+count);
            }
        }else if("0".equals(itemId)){
            count = 1;
            countEdit.setText(""+count);
        }else{
            count = Integer.parseInt(itemId);
        }
        return count;
    }

    public void setProductId(int productId){
        this.productId = productId;
    }

    public int getProductId(){
        return productId;
    }

    public interface QuantityChangeListener {
        void onQuantityChanged(int count, int productId);
    }
}
