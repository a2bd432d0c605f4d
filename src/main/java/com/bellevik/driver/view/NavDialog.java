/*
 * Shows a list of HTML-formatted strings as single-choice radio rows inside a BaseDialog2, and
 * reports the chosen index through ButtonClickListener. The four-argument constructor builds the
 * adapter, ListView and dialog at once. From then on the adapter reports every row tap back
 * through NavRadioButtonCheckChangeListener, so NavDialog's currentCheck and the adapter's own
 * copy stay in step. The confirm button closes the dialog only once a row has been chosen; until
 * then it shows a toast. An instance from the no-argument constructor has no adapter or dialog, so
 * show, hide and setCheckItem do nothing on it.
 */
package com.bellevik.driver.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bellevik.driver.R;
import com.bellevik.res_framework.widget.dialog.BaseDialog2;
import com.jalvivik.aframework.widget.toast.ToastUtil;

import java.util.List;

public class NavDialog {
    Context context;
    List<String> list;
    String title = "请选择";
    String buttonText = "确定";
    RadioDialogAdapter adapter;
    BaseDialog2 dialog;
    /**
     * -1 is the "nothing chosen" sentinel tested in the button handler.
     */
    int currentCheck = -1;

    private ButtonClickListener mButtonListener = null;

    public interface ButtonClickListener {
        void onButtonClick(int currentCheck);
    }

    public String getTitle() {
        return title;
    }

    /**
     * createDialog reads title only once, so calling this after the four-argument constructor
     * leaves the visible dialog unchanged; the same holds for setButtonText.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getCurrentCheck() {
        return currentCheck;
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        this.mButtonListener = listener;
    }

    /**
     * Preselects a row. The adapter refuses only a position at or past the list size (for example
     * 3 in a three-item list), and then currentCheck keeps its old value. With no adapter, nothing
     * happens.
     */
    public void setCheckItem(int position) {
        if (adapter != null) {
            boolean isSuccess = adapter.setCheckItem(position);
            if (isSuccess) {
                currentCheck = position;
            }
        }
    }
    /**
     * Leaves context, list, adapter and dialog null; nothing is built until the other constructor
     * runs.
     */
    public NavDialog(){

    }

    /**
     * Builds the dialog immediately, so the title and button text must be final here.
     */
    public NavDialog(Context context,List<String> list,String title,String buttonText) {
        this.context = context;
        this.list = list;
        this.title = title;
        this.buttonText = buttonText;

        createDialog();
    }

    private void createDialog() {
        adapter  = new RadioDialogAdapter(context,list);
        // Each tap in the adapter updates this currentCheck, which the confirm button reads later;
        // the adapter keeps a separate copy for drawing the checked state.
        adapter.setNavRadioButtonCheckChangeListener(new RadioDialogAdapter.NavRadioButtonCheckChangeListener() {
            @Override
            public void onNavRadioButtonCheckChange(int checkPosition) {
                currentCheck = checkPosition;
            }
        });
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);

        BaseDialog2.Builder customBuilder = new BaseDialog2.Builder(
                context);
        customBuilder
                .setTitle(title)
                .setContentView(listView)
                .setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog stays open until a row is chosen, so the listener never
                        // receives the -1 sentinel from a tap-driven selection.
                        if(currentCheck != -1){
                            if(mButtonListener != null){
                                mButtonListener.onButtonClick(currentCheck);
                            }
                            // The dialog is dismissed after the listener runs, so the listener can
                            // still use the dialog or call getCurrentCheck.
                            dialog.dismiss();
                        }else{
                            ToastUtil.show(context,"请先选择");
                        }
                    }
                });
        dialog = customBuilder.create();
    }




    public void show(){
        if(dialog!=null){
            dialog.show();
        }
    }

    public void hide(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    /**
     * Draws one RadioButton row per string and keeps a single checked position. A tap updates that
     * position, notifies the listener and redraws every row, which unchecks the previous one.
     */
    public static class RadioDialogAdapter extends BaseAdapter {
        Context context;
        List<String> list;
        int currentCheck = -1;

        private LayoutInflater mInflater = null;

        public interface NavRadioButtonCheckChangeListener {
            void onNavRadioButtonCheckChange(int checkPosition);
        }

        private NavRadioButtonCheckChangeListener mRadioButtonListener = null;

        public void setNavRadioButtonCheckChangeListener(NavRadioButtonCheckChangeListener listener) {
            this.mRadioButtonListener = listener;
        }

        /**
         * Returns false without changing state when position is at or past the list size.
         * Otherwise it stores the position and redraws the rows so that only this row shows as
         * checked.
         */
        public boolean setCheckItem(int position) {
            if (position >= list.size()) {
                return false;
            } else {
                currentCheck = position;
                notifyDataSetChanged();
                return true;
            }
        }

        /**
         * Only the two-argument constructor sets list and mInflater, which getCount and getView
         * need.
         */
        public RadioDialogAdapter(){
        }

        public RadioDialogAdapter(Context context){
        }

        public RadioDialogAdapter(Context context,List<String> list){
            this.context = context;
            this.list = list;
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are addressed only by position: getItem gives null and getItemId always gives
            // 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its holder is stored as the tag; a recycled row reuses the
            // holder from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.radio_dialog_item,null);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.radioButton.setText(Html.fromHtml(list.get(position)));
            // The checked state is recomputed on every bind, so a recycled row never keeps the
            // check from the row it showed before.
            holder.radioButton.setChecked((currentCheck == position));
            // The radio button and the whole row react to a tap the same way. Both listeners are
            // set again on every bind, so the captured position is the row being shown now and not
            // the one the recycled view last held.
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRadioButtonListener != null) {
                        mRadioButtonListener.onNavRadioButtonCheckChange(position);
                    }
                    currentCheck = position;
                    notifyDataSetChanged();
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRadioButtonListener != null) {
                        mRadioButtonListener.onNavRadioButtonCheckChange(position);
                    }
                    currentCheck = position;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the row's RadioButton to avoid a view lookup on every bind.
     */
    static class ViewHolder {
        public RadioButton radioButton;
    }
}
