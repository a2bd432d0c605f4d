/*
 * Recycler adapter for selectable rows inflated from item_bga_select. The checked flag lives in
 * each BGASelectEntity, not in the view. Tapping the checkbox or the row container toggles the
 * model; in single mode every other entity is cleared first. A full refresh then rebinds all
 * checkboxes from their models. Checkbox changes are reported to an optional listener, and long
 * presses go to the base class's long-click listener. getSelectedData collects the payloads of the
 * checked entities.
 */
package com.jalvivik.aframework.widget.bga.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.jalvivik.aframework.R;

import java.util.ArrayList;
import java.util.List;

public class BGASelectRecyclerViewAdapter extends BGARecyclerViewAdapter<BGASelectEntity> {
    /**
     * False by default, so the adapter is single-select until setMulti(true).
     */
    private boolean mIsMulti = false;

    private BGASelectRecyclerViewListener listener;
    public void setBGASelectRecyclerViewListener(BGASelectRecyclerViewListener listener1)
    {
        listener = listener1;
    }

    public BGASelectRecyclerViewAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_bga_select);
    }

    @Override
    protected void fillData(final BGAViewHolderHelper helper, final int position, final BGASelectEntity model) {
        ((CheckBox)helper.getView(R.id.selectCb)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single mode, all other entities are unchecked before the toggle. Example: A
                // is checked and B is tapped, so A is cleared and B is checked. Tapping an
                // already-checked row unchecks it and leaves nothing selected. Entities equal to
                // model by equals() are left alone.
                if (!mIsMulti) {
                    for(BGASelectEntity entity : getData()) {
                        if(!entity.equals(model)) {
                            entity.setChecked(false);
                        }
                    }
                }
                // The CheckBox has already flipped itself on click. The refresh below rebinds it
                // from the model, so the view and the model agree.
                model.setChecked(!model.isChecked());
                notifyDataSetChangedWrapper();
            }
        });

        helper.getView(R.id.selectContainer).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnRVItemLongClickListener != null){
                    mOnRVItemLongClickListener.onRVItemLongClick(mRecyclerView, helper.getConvertView(), position);
                }
                // Returning true consumes the long press, so the container's click listener does
                // not also toggle the row.
                return true;
            }
        });
        // Same toggle as the checkbox click, for taps elsewhere on the row.
        helper.getView(R.id.selectContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsMulti) {
                    for(BGASelectEntity entity : getData()) {
                        if(!entity.equals(model)) {
                            entity.setChecked(false);
                        }
                    }
                }
                model.setChecked(!model.isChecked());
                notifyDataSetChangedWrapper();
            }
        });

        ((CheckBox)helper.getView(R.id.selectCb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires on every checked-state change. That includes the setChecked call during
                // binding whenever a recycled checkbox's state differs from its model, so not
                // every call comes from the user.
                if (listener!=null)
                {
                    listener.onCheckChange(model);
                }
            }
        });
        // Checked only once the listener is this row's, so a recycled row reports its own entity.
        ((CheckBox)helper.getView(R.id.selectCb)).setChecked(model.isChecked());
    }

    /**
     * 设置选择是否是多选
     * @param isMulti true 多选  false 单选
     */
    public void setMulti(boolean isMulti)
    {
        // Changing the mode clears nothing. After switching from multi to single, several rows
        // stay checked until the next tap clears them.
        mIsMulti = isMulti;
    }

    public List<Object> getSelectedData() {
        // Returns each checked entity's payload (getData()), not the entity, in adapter order. The
        // list is empty when nothing is checked.
        List<Object> data = new ArrayList<>();
        for(BGASelectEntity entity : getData()) {
            if(entity.isChecked()) {
                data.add(entity.getData());
            }
        }

        return data;
    }



    public interface BGASelectRecyclerViewListener
    {
        void onCheckChange(BGASelectEntity entity);
    }
}
