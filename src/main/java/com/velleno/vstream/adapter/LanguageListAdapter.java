/*
 * Shows each LanguageModel as a row with text and a check icon, highlighting the text and showing
 * the icon only when isCheck is true. Every call inflates a new row instead of reusing
 * convertView.
 */
package com.velleno.vstream.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.LanguageModel;

import java.util.List;

public class LanguageListAdapter extends BaseAdapter {
    private Context context;
    private List<LanguageModel> languageModelList;

    public LanguageListAdapter(Context context, List<LanguageModel> languageModelList) {
        this.context = context;
        this.languageModelList = languageModelList;
    }

    @Override
    public int getCount() {
        return languageModelList == null ? 0 : languageModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return languageModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // 加载item_listview_language布局
        View view = View.inflate(context, R.layout.item_listview_language, null);
        TextView tvLanguage = (TextView) view.findViewById(R.id.tv_language_content);
        ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_language_check);
        LanguageModel languageModel = languageModelList.get(i);
        tvLanguage.setText(languageModel.getLanguageStr());
        tvLanguage.setTextColor(Color.parseColor("#555555"));
        // The grey text and hidden icon set first are set again by the branch below, so each row
        // ends in the state that matches its model.
        ivCheck.setVisibility(View.INVISIBLE);
        if (languageModel.isCheck()) {
            tvLanguage.setTextColor(Color.parseColor("#44A9FF"));
            ivCheck.setVisibility(View.VISIBLE);
        } else {
            tvLanguage.setTextColor(Color.parseColor("#555555"));
            ivCheck.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
