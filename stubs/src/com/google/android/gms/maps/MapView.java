// Stand-in for Google Play services maps v2 (map renderer), written for this project from the app's calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

/** A plain FrameLayout holding a GoogleMap; it draws a flat background with the markers as dots. */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        if (getBackground() == null) setBackgroundColor(0xFFE8E4DA);
        dot.setColor(0xFFD0352B);
    }

    /** Never null. */
    public GoogleMap getMap() { return map; }

    public void onCreate(Bundle savedInstanceState) { }

    public void onResume() { }

    public void onPause() { }

    public void onDestroy() { }

    public void onLowMemory() { }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection p = map.getProjection();
        float r = 5 * getResources().getDisplayMetrics().density;
        for (Marker m : map.getMarkers()) {
            PointF pt = p.toScreenPoint(m.getPosition());
            canvas.drawCircle(pt.x, pt.y, r, dot);
        }
    }
}
