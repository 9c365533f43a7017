/*
 * Feeds a ListView with the legs of one bus route: the constructor flattens each BusStep into up
 * to two SchemeBusStep rows, a walk row and a bus row, framed by a start row and an end row.
 * getView binds each row by its position and kind, and reuses recycled row views through a
 * SegmentViewHolder after resetting their expand state. Bus rows get a BusStepClickListener which,
 * on tap, reads the row position from the container's tag and fills the row's expand area with the
 * departure, passed and arrival station names, or clears it on a second tap.
 */
package com.welravio.app.digitalcity.route;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.orhanobut.logger.Logger;
import com.welravio.app.digitalcity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusSegmentAdapter extends BaseAdapter {
    /**
     * Order matters: index 0 is always the start row and the last index is always the end row, and
     * getView picks those two layouts by position alone.
     */
    private List<SchemeBusStep> steps = new ArrayList<SchemeBusStep>();// 起点、步行段、公交段和终点
    private Context context;

    public BusSegmentAdapter(Context context, List<BusStep> busSteps) {
        this.context = context;
        // 添加一段方案起点的文字提示
        SchemeBusStep startStep = new SchemeBusStep(null);
        startStep.setStartSegment(true);
        steps.add(startStep);

        // A step with both a walk and a bus line yields two rows, walk first; a step with neither
        // yields none. For example two steps, each with walk and bus, give 1 + 4 + 1 = 6 rows.
        for (BusStep busStep : busSteps) {
            // 添加一段步行提示文字
            if (busStep.getWalk() != null) {
                SchemeBusStep walkSegment = new SchemeBusStep(busStep);
                walkSegment.setWalkSegment(true);
                steps.add(walkSegment);
            }
            // 添加一段公交提示文字
            if (busStep.getBusLine() != null) {
                SchemeBusStep busSegment = new SchemeBusStep(busStep);
                busSegment.setBusSegment(true);
                steps.add(busSegment);
            }
        }

        // 添加一段方案终点的文字提示
        SchemeBusStep endStep = new SchemeBusStep(null);
        endStep.setEndSegment(true);
        steps.add(endStep);
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public Object getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Row views are inflated only when the list has none to recycle; the holder is kept as the
        // view's tag so later calls skip the findViewById lookups.
        SegmentViewHolder holder;
        if (convertView == null) {
            holder = new SegmentViewHolder();
            convertView = View.inflate(context, R.layout.item_bus_segment, null);
            holder.containerView = (RelativeLayout) convertView.findViewById(R.id.bus_item);
            holder.lineName = (TextView) convertView.findViewById(R.id.bus_line_name);
            holder.directionIcon = (ImageView) convertView.findViewById(R.id.bus_dir_icon);
            holder.stationNum = (TextView) convertView.findViewById(R.id.bus_station_num);
            holder.expandIcon = (ImageView) convertView.findViewById(R.id.bus_expand_image);
            holder.upIcon = (ImageView) convertView.findViewById(R.id.bus_dir_icon_up);
            holder.downIcon = (ImageView) convertView.findViewById(R.id.bus_dir_icon_down);
            holder.splitLine = (ImageView) convertView.findViewById(R.id.bus_seg_split_line);
            holder.expandContent = (LinearLayout) convertView.findViewById(R.id.expand_content);
            convertView.setTag(holder);
        } else {
            // A recycled view may still show the previous row's station list, up arrow and click
            // listener, so all three are reset before binding; otherwise a row could appear
            // expanded or react to taps meant for another step.
            holder = (SegmentViewHolder) convertView.getTag();
            holder.expanded = false;
            holder.expandIcon.setImageResource(R.drawable.down);
            holder.expandContent.removeAllViews();
            holder.containerView.setOnClickListener(null);
        }
        SchemeBusStep step = steps.get(position);
        // Start and end are chosen by position, not by the flags stored on the step.
        if (position == 0) { // 起点
            holder.directionIcon.setImageResource(R.drawable.dir_start);
            holder.lineName.setText("出发");
            holder.upIcon.setVisibility(View.INVISIBLE);
            holder.downIcon.setVisibility(View.VISIBLE);
            holder.splitLine.setVisibility(View.GONE);
            holder.stationNum.setVisibility(View.GONE);
            holder.expandIcon.setVisibility(View.GONE);
        } else if (position == (steps.size() - 1)) { // 终点
            holder.directionIcon.setImageResource(R.drawable.dir_end);
            holder.lineName.setText("到达终点");
            holder.upIcon.setVisibility(View.VISIBLE);
            holder.downIcon.setVisibility(View.INVISIBLE);
            holder.stationNum.setVisibility(View.INVISIBLE);
            holder.expandIcon.setVisibility(View.INVISIBLE);
        } else if (step.isWalkSegment() && step.getWalk() != null) {
            // 步行
            holder.directionIcon.setImageResource(R.drawable.dir13);
            holder.upIcon.setVisibility(View.VISIBLE);
            holder.downIcon.setVisibility(View.VISIBLE);
            // The walk distance is cast to int, so 125.8 metres is shown as 步行125米.
            holder.lineName.setText("步行" + (int) step.getWalk().getDistance() + "米");
            holder.stationNum.setVisibility(View.GONE);
            holder.expandIcon.setVisibility(View.GONE);
        } else if (step.isBusSegment() && step.getBusLines().size() > 0) {
            // 公交
            holder.directionIcon.setImageResource(R.drawable.dir14);
            holder.upIcon.setVisibility(View.VISIBLE);
            holder.downIcon.setVisibility(View.VISIBLE);
            // 格式化公交线路名字，括号内替换为上下车站名
            String name = step.getBusLines().get(0).getBusLineName();
            Logger.d(name);
            String startName = step.getBusLines().get(0).getDepartureBusStation().getBusStationName();
            String endName = step.getBusLines().get(0).getArrivalBusStation().getBusStationName();
            // The pattern is greedy, so in a name like 1路(A--B) everything from the first '(' to
            // the last ')' around a '--' is replaced by the real boarding and alighting stations,
            // giving 1路(X--Y); a name with no bracketed '--' stays as it is.
            String regx = "\\(.*--.*\\)";
            Pattern pattern = Pattern.compile(regx);
            Matcher matcher = pattern.matcher(name);
            name = matcher.replaceAll("(" + startName + "--" + endName + ")");
            holder.lineName.setText(name);
            holder.stationNum.setVisibility(View.VISIBLE);
            // Java evaluates left to right, so the count is incremented before the text is
            // appended: 5 passed stations shows as 6站.
            holder.stationNum.setText(step.getBusLines().get(0).getPassStationNum() + 1 + "站");
            holder.expandIcon.setVisibility(View.VISIBLE);
            BusStepClickListener listener = new BusStepClickListener(holder, step);
            // The position is stored on the clicked view so the listener can look the step up
            // again at click time.
            holder.containerView.setTag(Integer.valueOf(position));
            holder.containerView.setOnClickListener(listener);
        }

        return convertView;
    }

    /**
     * Toggles the station list of one bus row, writing into the holder it was created with.
     */
    private class BusStepClickListener implements android.view.View.OnClickListener {
        private SegmentViewHolder holder;
        private BusStep step;

        public BusStepClickListener(SegmentViewHolder holder, BusStep step) {
            this.holder = holder;
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            // The tag was set from an Integer; String.valueOf and parseInt turn it back into an
            // index into steps, and the step field is replaced by that row's step, so the
            // constructor argument is only an initial value.
            int mPosition = Integer.parseInt(String.valueOf(v.getTag()));
            step = steps.get(mPosition);
            // Expanding adds the departure station, every passed station in order, then the
            // arrival station; since getView clears expandContent and the flag on reuse, the flag
            // and the child views stay in step.
            if (holder.expanded == false) {
                holder.expanded = true;
                holder.expandIcon.setImageResource(R.drawable.up);
                addStationView(step.getBusLine().getDepartureBusStation());
                for (BusStationItem station : step.getBusLine().getPassStations()) {
                    addStationView(station);
                }
                addStationView(step.getBusLine().getArrivalBusStation());

            } else {
                holder.expanded = false;
                holder.expandIcon.setImageResource(R.drawable.down);
                holder.expandContent.removeAllViews();
            }
        }

        /**
         * Inflates one station row per call and appends it, so stations show in call order.
         */
        private void addStationView(BusStationItem station) {
            LinearLayout itemStation = (LinearLayout) View.inflate(context,
                    R.layout.item_bus_segment_ex, null);
            TextView nameText = (TextView) itemStation
                    .findViewById(R.id.bus_line_station_name);
            nameText.setText(station.getBusStationName());
            holder.expandContent.addView(itemStation);
        }

    }

    /**
     * One holder per inflated row view; expanded records whether expandContent currently holds
     * station rows.
     */
    private class SegmentViewHolder {
        public RelativeLayout containerView;
        TextView lineName;
        ImageView directionIcon;
        TextView stationNum;
        ImageView expandIcon;
        ImageView upIcon;
        ImageView downIcon;
        ImageView splitLine;
        LinearLayout expandContent;
        boolean expanded = false;
    }

}
