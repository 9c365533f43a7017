/*
 * Turns a list of walk steps into rows framed by a start row and an end row, so each row between
 * them shows step i - 1. The rows reuse the bus segment layout, with the station count and the
 * expand image hidden.
 */
package com.welravio.app.digitalcity.route;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.route.WalkStep;
import com.welravio.app.digitalcity.R;

import java.util.List;

/**
 * 步行路线详情的列表: 出发, 每一步的指引文字, 到达终点
 */
public class WalkStepAdapter extends BaseAdapter {
    private Context context;
    private List<WalkStep> steps;

    public WalkStepAdapter(Context context, List<WalkStep> steps) {
        this.context = context;
        this.steps = steps;
    }

    @Override
    public int getCount() {
        // Two extra rows frame the steps: three steps give five rows, with positions 1 to 3 being
        // the steps.
        return steps.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // The start row and the end row, at position steps.size() + 1, have no step, so they
        // return null.
        return position == 0 || position > steps.size() ? null : steps.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bus_segment, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.bus_line_name);
        ImageView icon = (ImageView) convertView.findViewById(R.id.bus_dir_icon);
        // Every visibility is set on each call because a reused row may come from another
        // position; the line above is hidden on the first row and the line below on the last.
        convertView.findViewById(R.id.bus_dir_icon_up).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        convertView.findViewById(R.id.bus_dir_icon_down).setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        convertView.findViewById(R.id.bus_station_num).setVisibility(View.GONE);
        convertView.findViewById(R.id.bus_expand_image).setVisibility(View.GONE);
        if (position == 0) {
            icon.setImageResource(R.drawable.dir_start);
            name.setText("出发");
        } else if (position == getCount() - 1) {
            icon.setImageResource(R.drawable.dir_end);
            name.setText("到达终点");
        } else {
            icon.setImageResource(R.drawable.dir13);
            name.setText(steps.get(position - 1).getInstruction());
        }
        return convertView;
    }
}
