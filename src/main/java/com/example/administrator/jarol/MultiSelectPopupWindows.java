/*
 * Shows a dropdown of checkboxes under the parent view, one per Search item, as soon as the popup
 * is constructed. Ticking a box writes its state straight into that item's checked flag. The popup
 * keeps the caller's own list, not a copy, so the caller and getItemList() see the same objects.
 * The selection is read by walking that list.
 */
package com.example.administrator.jarol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.administrator.jarol.utils.CommonAdapter;
import com.example.administrator.jarol.utils.ViewHolder;

import java.util.List;

public class MultiSelectPopupWindows extends PopupWindow {
    private List<Search> list;

    public MultiSelectPopupWindows(Context context, View parent, int height, List<Search> list) {
        super(context);
        this.list = list;
        ListView listView = new ListView(context);
        listView.setAdapter(new CommonAdapter<Search>(context, list, R.layout.multi_select_item) {
            @Override
            public void convert(ViewHolder holder, final Search search, int position, View convertView) {
                // The checkbox is found in the holder's row view, so a recycled row is bound again
                // to the current item on every call.
                final CheckBox checkBox = (CheckBox) holder.getConvertView().findViewById(R.id.checkbox);
                checkBox.setText(search.getKeyWord());
                // Setting the state from the item on each bind stops a recycled row from showing
                // the previous item's tick.
                checkBox.setChecked(search.isChecked());
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        search.setChecked(checkBox.isChecked());
                    }
                });
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is given in dp and turned into pixels, rounded: 200 dp at density 2.0 gives
        // 400.5, which the cast makes 400.
        setHeight((int) (height * context.getResources().getDisplayMetrics().density + 0.5f));
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Being focusable and touchable outside, with a background set, lets a touch outside the
        // popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        // The constructor shows the popup itself, so no separate show call is needed.
        showAsDropDown(parent);
    }

    public List<Search> getItemList() {
        return list;
    }
}
