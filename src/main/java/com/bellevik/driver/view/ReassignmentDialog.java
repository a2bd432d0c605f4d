/*
 * Full-screen, untitled dialog that collects a reassignment reason. On creation it fetches the
 * selectable tags of type "reassignment" from the server into a TagsListView. The OK button joins
 * any free text and the checked tags into one comma-separated reason and hands it to
 * AffirmListener without closing the dialog; the close button only dismisses. The views and the
 * request are set up in onCreate, so they exist only after the dialog is first shown.
 */
package com.bellevik.driver.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.bellevik.driver.R;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.view.tag.Tag;
import com.bellevik.driver.view.tag.TagsListView;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toast.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReassignmentDialog extends Dialog {

    private AffirmListener mAffirmListener = null;
    private Context mContext;
    View rootView;

    TagsListView tagsListView;
    EditText otherReasonText;

    public void setAffirmListener(AffirmListener listener) {
        this.mAffirmListener = listener;
    }


    /**
     * Only stores the context; the layout is inflated in onCreate.
     */
    public ReassignmentDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or Android rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background plus a match_parent window size let the inflated layout
        // draw the whole screen.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_reassignment_dialog, null);
        this.setContentView(rootView);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        tagsListView = (TagsListView) this.findViewById(R.id.reassignment_tags_list);
        otherReasonText = (EditText) this.findViewById(R.id.other_reason);

        Button closeBtn = (Button) this.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button okBtn = (Button) this.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the reason from the typed text, then the tags. For example, typed
                // "traffic" with a tag string "X" gives "traffic,X", and typed text alone gives
                // "traffic". Emptiness is tested on trimmed text, but the text is appended
                // untrimmed. With neither part, the listener receives an empty string.
                StringBuilder reasonBuilder = new StringBuilder();
                if (!otherReasonText.getText().toString().trim().equals("")) {
                    reasonBuilder.append(otherReasonText.getText());
                    reasonBuilder.append(",");
                }
                if (!tagsListView.getCheckedTags().equals("")) {
                    reasonBuilder.append(tagsListView.getCheckedTags());
                    reasonBuilder.append(",");
                }
                // Removes the trailing comma left by whichever part was appended last.
                if (reasonBuilder.length() > 0) {
                    reasonBuilder.deleteCharAt(reasonBuilder.length() - 1);
                }
                // The dialog stays open here; the listener decides whether to dismiss it.
                if (mAffirmListener != null) {
                    mAffirmListener.doAffirm(reasonBuilder.toString());
                }
            }
        });

        loadTags();
    }

    /**
     * Shows a loading indicator and requests the tags. When the response succeeds and holds tags,
     * they fill the TagsListView. An empty tag list shows a toast instead. A failed response only
     * hides the indicator.
     */
    private void loadTags() {
        LoadingMini.getInstance().showLoading("正在加载...");
        Map<String, String> params = new HashMap<>();
        params.put("type", "reassignment");
        RequestUtilV2.request(UrlMapping.findTagByType(), params, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity responseEntity) {
                if (responseEntity.isSuccess()) {
                    List<Tag> tags = responseEntity.pareToArray("tag", Tag.class);
                    // This early return skips the shared hideLoading below, so the loading
                    // indicator is hidden here first.
                    if (tags.isEmpty()) {
                        LoadingMini.getInstance().hideLoading();
                        ToastUtil.show(mContext, "没有可选改派原因！");
                        return;
                    }
                    tagsListView.init(tags);
                }
                LoadingMini.getInstance().hideLoading();
            }
        });
    }


    public interface AffirmListener {
        void doAffirm(String reason);
    }
}
