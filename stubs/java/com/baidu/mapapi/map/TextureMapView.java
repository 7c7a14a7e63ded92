// Stand-in for the Baidu map SDK's TextureMapView: a plain view holding a BaiduMap; it draws no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TextureMapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private float downX;
    private float downY;

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** There is no renderer to resume. */
    public void onResume() {
    }

    /** There is no renderer to pause. */
    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    /** No zoom controls are drawn. */
    public void showZoomControls(boolean show) {
    }

    /** No logo is drawn. */
    public void setLogoPosition(LogoPosition position) {
    }

    /** The map loads once the view is attached and has its size, as a map surface is made for it. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getWidth() > 0 && getHeight() > 0) {
            map.onViewAttached();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && isAttachedToWindow()) {
            map.onViewAttached();
        }
    }

    /** A tap (a press released near where it started) goes to the map; there are no gestures. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    performClick();
                    map.onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }
}
