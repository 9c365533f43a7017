/*
 * Extends BusStep with flags that mark the kind of row a step is in the bus segment list. The
 * constructor copies the bus line and walk from the given step; a null argument gives an empty
 * step, which is used for the start and end rows.
 */
package com.welravio.app.digitalcity.route;

import com.amap.api.services.route.BusStep;

public class SchemeBusStep extends BusStep {

    private boolean walkSegment = false;// 是否是步行段
    private boolean busSegment = false;// 是否是公交段
    private boolean startSegment = false;// 是否是起点
    private boolean endSegment = false;// 是否是终点

    public SchemeBusStep(BusStep busStep) {
        if (busStep != null) {
            setBusLine(busStep.getBusLine());
            setWalk(busStep.getWalk());

        }

    }

    public boolean isWalkSegment() {
        return walkSegment;
    }

    public void setWalkSegment(boolean walkSegment) {
        this.walkSegment = walkSegment;
    }

    public boolean isBusSegment() {
        return busSegment;
    }

    public void setBusSegment(boolean busSegment) {
        this.busSegment = busSegment;
    }

    public void setStartSegment(boolean startSegment) {
        this.startSegment = startSegment;
    }

    public void setEndSegment(boolean endSegment) {
        this.endSegment = endSegment;
    }
}
