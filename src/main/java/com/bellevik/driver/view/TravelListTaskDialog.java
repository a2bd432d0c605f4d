/*
 * Full-screen dialog that lists dispatches together with their trip orders. mType picks the
 * footer: the default type shows only a close button, and the task type shows only an OK button.
 * OK sends all dispatch ids as a JSON array and all order ids as a comma-separated string to
 * OnAffirmAllTravelOrderListener. Each row shows the route, the planned time, a passenger or
 * freight label, carry icons for one service type, a scheduled marker in task mode and the price,
 * and tapping a row places a call to the order's contact number. notifyTravelList swaps in a new
 * list after the dialog has been shown.
 */
package com.bellevik.driver.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bellevik.driver.R;
import com.bellevik.driver.utils.CommonUtil;
import com.bellevik.driver.utils.DateFormatUtil;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.ServiceTypes;
import com.bellevik.res_framework.model.TravelOrder;
import com.jalvivik.aframework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TravelListTaskDialog extends Dialog {

    private OnAffirmAllTravelOrderListener mAffirmAllTravelOrderListener = null;
    private Context mContext;
    View rootView;
    ListView listView;
    MyAdapter myAdapter;

    /**
     * Takes DEFAULT_TRAVELORDER_LIST_DIALOG or TASK_TRAVELORDER_LIST_DIALOG. For any other value
     * initView leaves both buttons as the layout defines them.
     */
    private int mType = 0;
    public static final int DEFAULT_TRAVELORDER_LIST_DIALOG = 0;
    public static final int TASK_TRAVELORDER_LIST_DIALOG = 1;

    List<Dispatch> mDispatchList;

    public void setAffirmAllTravelOrderListener(OnAffirmAllTravelOrderListener listener) {
        this.mAffirmAllTravelOrderListener = listener;
    }

    /**
     * The list is kept by reference, and the adapter reads mDispatchList on every call.
     */
    public TravelListTaskDialog(Context context, List<Dispatch> travelList, int type) {
        super(context);
        mContext = context;
        mDispatchList = travelList;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.travel_dialog_view, null);
        this.setContentView(rootView);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        listView = (ListView) this.findViewById(R.id.travel_list);
        Button closeBtn = (Button) this.findViewById(R.id.closeBtn);
        Button okBtn = (Button) this.findViewById(R.id.okBtn);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                affirmAllTravelOrder();
            }
        });
        // Exactly one footer button is shown for each known type: close for the default type and
        // OK for the task type.
        if (mType == DEFAULT_TRAVELORDER_LIST_DIALOG) {
            closeBtn.setVisibility(View.VISIBLE);
            okBtn.setVisibility(View.GONE);
        }
        if (mType == TASK_TRAVELORDER_LIST_DIALOG) {
            closeBtn.setVisibility(View.GONE);
            okBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * myAdapter is created in initView, so this needs onCreate to have run, which happens when the
     * dialog is first shown.
     */
    public void notifyTravelList(List<Dispatch> travelOrderList) {
        mDispatchList = travelOrderList;
        myAdapter.notifyDataSetChanged();
    }

    /**
     * For dispatches d1 and d2 with orders o1 and o2, dispatchIds becomes ["d1","d2"] and
     * travelOrderIds becomes "o1,o2". For an empty list, dispatchIds is "[]" but travelOrderIds is
     * "", so the dialog is dismissed instead of calling the listener.
     */
    private void affirmAllTravelOrder() {
        StringBuilder travelOrderIds = new StringBuilder();
        List<String> dispatchIdsList = new ArrayList<>();
        for (Dispatch record : mDispatchList) {
            dispatchIdsList.add(record.getId());
            travelOrderIds.append(record.getOrderId());
            travelOrderIds.append(",");
        }
        String dispatchIds = JSON.toJSONString(dispatchIdsList);
        // Drops the trailing comma; a single order "o1," has length 3 and becomes "o1".
        if(travelOrderIds.length() > 1){
            travelOrderIds.deleteCharAt(travelOrderIds.length() - 1);
        }
        if (!StringUtil.IsEmptyOrNullString(dispatchIds) && !StringUtil.IsEmptyOrNullString(travelOrderIds.toString())) {
            // When the listener is called, the dialog stays open, so dismissing it is left to the
            // listener.
            if (mAffirmAllTravelOrderListener != null) {
                mAffirmAllTravelOrderListener.doAffirmAllTravelOrder(dispatchIds, travelOrderIds.toString());
            }
        } else {
            dismiss();
        }
    }

    /**
     * While the dialog is showing, this returns false and skips Dialog's own key-up handling,
     * where Back would cancel it. The dialog therefore has to be closed by its buttons.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isShowing()) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Finds all row views once and stores itself as the row's tag so getView can reuse it.
     */
    static class ViewHolder {
        TextView fromLocation;
        TextView toLocation;
        TextView date;
        TextView hasPassenger;
        TextView travelPriceText;
        ImageView kid;
        ImageView pet;
        ImageView luggage;
        ImageView scheduled;

        public ViewHolder(View view) {
            fromLocation = (TextView) view.findViewById(R.id.start_point_text);
            toLocation = (TextView) view.findViewById(R.id.end_point_text);
            travelPriceText = (TextView) view.findViewById(R.id.travel_order_price);
            date = (TextView) view.findViewById(R.id.date);
            hasPassenger = (TextView) view.findViewById(R.id.hasPassenger);
            kid = (ImageView) view.findViewById(R.id.kid);
            pet = (ImageView) view.findViewById(R.id.pet);
            luggage = (ImageView) view.findViewById(R.id.luggage);
            scheduled = (ImageView) view.findViewById(R.id.scheduled);
            view.setTag(this);
        }
    }

    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public MyAdapter() {
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mDispatchList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the Dispatch, but getItemId always returns 0.
            return mDispatchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.travel_item4, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TravelOrder travelOrder = mDispatchList.get(position).getOrderInfo();
            // Each end of the route shows as the city name and the locale joined by a dot.
            holder.fromLocation.setText(travelOrder.getFcName() + "." + travelOrder.getFromLocale());
            holder.toLocation.setText(travelOrder.getTcName() + "." + travelOrder.getToLocale());
            holder.date.setText(DateFormatUtil.formatPlanTime(travelOrder.getPlanTime()));
            // Only this service type shows carry icons and a passenger label. A carpool with 3
            // passengers shows "3人", and a non-carpool shows a fixed charter label. Every other
            // type hides the icons and shows a fixed freight label.
            if (travelOrder.getType() == ServiceTypes.ServiceType.CJC.getValue()) {
                if (travelOrder.getIsCarpool()) {
                    holder.hasPassenger.setText(travelOrder.getHasPassenger() + "人");
                } else {
                    holder.hasPassenger.setText("包车");
                }
                // The icons are made visible again because a recycled row may have hidden them for
                // a non-matching type.
                holder.kid.setVisibility(View.VISIBLE);
                holder.pet.setVisibility(View.VISIBLE);
                holder.luggage.setVisibility(View.VISIBLE);
                // With no carry info the icons show grey, whatever a recycled row last had.
                if (!StringUtil.isBlank(travelOrder.getCarryInfo())) {
                    JSONObject carrayInfo = JSON.parseObject(travelOrder.getCarryInfo());
                    // A flag missing from the carry info counts as not carried.
                    if (carrayInfo.getBooleanValue("kid")) {
                        holder.kid.setImageResource(R.drawable.kid);
                    } else {
                        holder.kid.setImageResource(R.drawable.kid_gray);
                    }

                    if (carrayInfo.getBooleanValue("pet")) {
                        holder.pet.setImageResource(R.drawable.pet);
                    } else {
                        holder.pet.setImageResource(R.drawable.pet_gray);
                    }

                    if (carrayInfo.getBooleanValue("luggage")) {
                        holder.luggage.setImageResource(R.drawable.luggage);
                    } else {
                        holder.luggage.setImageResource(R.drawable.luggage_gray);
                    }
                } else {
                    holder.kid.setImageResource(R.drawable.kid_gray);
                    holder.pet.setImageResource(R.drawable.pet_gray);
                    holder.luggage.setImageResource(R.drawable.luggage_gray);
                }
            } else {
                holder.kid.setVisibility(View.GONE);
                holder.pet.setVisibility(View.GONE);
                holder.luggage.setVisibility(View.GONE);
                holder.hasPassenger.setText("货运单");
            }
            // The scheduled marker needs both a scheduled order and the task dialog type.
            if (travelOrder.getIsScheduled() && mType == TASK_TRAVELORDER_LIST_DIALOG) {
                holder.scheduled.setVisibility(View.VISIBLE);
            } else {
                holder.scheduled.setVisibility(View.GONE);
            }

            String priceStr = "价格：" + travelOrder.getTotalPrice() + "元";
            holder.travelPriceText.setText(priceStr);
            // The click listener is rebound on every bind, so the call goes to this row's contact
            // and not to the order the recycled view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.turnCall(TravelListTaskDialog.this.getContext(), travelOrder.getContactTel());
                }
            });
            return convertView;
        }
    }

    public interface OnAffirmAllTravelOrderListener {
        void doAffirmAllTravelOrder(String dispatchIds, String travelOrderIds);
    }
}
