/*
 * Tag picker: it shows a list of Tag objects as tappable bordered labels inside a TagsLayout,
 * toggles each tag's checked flag on tap, and reports the checked tags as a comma-joined string.
 * The two-argument constructor inflates the layout, and init must then be called with the list
 * before anything appears. The list reference is kept, so taps change the caller's own Tag
 * objects. Each tap recolours the label through setBg and then notifies the optional item
 * listener.
 */
package com.bellevik.driver.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevik.driver.R;

import java.util.List;

public class TagsListView extends LinearLayout  {


    /**
     * Tag列表
     */
    private TagsLayout mTagsListView;

    /**
     * Tag集合
     */
    private List<Tag> tagList;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * Tags item 点击事件
     */
    private OnTagsItemClickListener mTagsItemClickListener = null;

    /**
     * TagsItem点击事件 Interface
     */
    public interface OnTagsItemClickListener{
        void tagsItemClick(Tag tag);
    }

    /**
     * 设置Tag点击事件监听
     * @param listener
     */
    public void setTagsItemClickListener(OnTagsItemClickListener listener){
        this.mTagsItemClickListener = listener;
    }

    public TagsListView(Context context) {
        super(context);
    }

    public TagsListView(Context context , AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        LayoutInflater mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutInflater.inflate(R.layout.view_tags_list,this,true);

    }

    public TagsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the list and builds one label per tag; tags must be non-null because initView calls
     * size() on it.
     */
    public void init(List<Tag> tags){
        this.tagList = tags;
        initView();
    }

    private void initView() {

        mTagsListView = (TagsLayout) findViewById(R.id.tags_list);
        // A single layout params object is shared by every label, each sized to wrap its text.
        MarginLayoutParams lp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < tagList.size(); i++) {
            Tag tag = tagList.get(i);
            TextView textView = new TextView(mContext);
            textView.setTextSize(16f);
            // Padding is in pixels: 24 on the left and right, 12 on the top and bottom.
            textView.setPadding(24,12,24,12);
            textView.setText(tag.getTag());
            setBg(tag, textView);
            mTagsListView.addView(textView, lp);

            // Copied to a final local so the click handler can capture the index; the handler
            // looks the tag up again by index rather than holding the Tag itself.
            final int finalI = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagList.get(finalI).setCheck(!tagList.get(finalI).isCheck());
                    // The label is found as child number finalI of the container, which matches
                    // only while the container holds exactly these labels in list order.
                    setBg(tagList.get(finalI), (TextView) mTagsListView.getChildAt(finalI));
                    if(mTagsItemClickListener != null){
                        mTagsItemClickListener.tagsItemClick(tagList.get(finalI));
                    }
                }
            });
        }
    }

    /**
     * Checked tags get the orange border and main-colour text, unchecked ones the gray border and
     * the other text colour; it is called on creation and after each toggle.
     */
    private void setBg(Tag tag, TextView textView) {
        if (tag.isCheck()) {
            textView.setBackgroundResource(R.drawable.orange_border);
            textView.setTextColor(mContext.getResources().getColor(R.color.main_color_002));
        } else {
            textView.setBackgroundResource(R.drawable.gray_border);
            textView.setTextColor(mContext.getResources().getColor(R.color.word_5e5e5e));
        }
    }

    /**
     * Joins the text of the checked tags in list order with commas, e.g. tags A (checked), B and C
     * (checked) give "A,C". It returns an empty string when nothing is checked or init was never
     * called.
     */
    public String getCheckedTags(){
        String result = "";
        if(tagList != null && !tagList.isEmpty()){
            StringBuilder sb = new StringBuilder();
            for(Tag tag : tagList){
                if(tag.isCheck()){
                    sb.append(tag.getTag()).append(",");
                }
            }
            if(sb.length() > 0){
                // Drops the trailing comma the loop leaves after the last checked tag.
                sb.deleteCharAt(sb.length() - 1);
            }
            result = sb.toString();
        }
        return result;
    }

}
