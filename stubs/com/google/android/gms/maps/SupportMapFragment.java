// Stand-in for Google Play services' maps SupportMapFragment (the served maps needs androidx): a
// support Fragment whose view is a plain map that draws the GoogleMap's polygons, polylines and
// markers (with the info window of a marker that shows one: the adapter's view, else its title) on a plain background, and calls
// back getMapAsync once the view exists. A tap on a shown info window reaches its click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : new ArrayList<>(pending)) {
            callback.onMapReady(map);
        }
        pending.clear();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map != null && getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        } else {
            pending.add(callback);
        }
    }

    static final class MapView extends View {
        GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(0xe8, 0xe4, 0xd8));
            Projection projection = map.getProjection();
            List<Polygon> polygons = new ArrayList<>(map.polygons);
            Collections.sort(polygons, new Comparator<Polygon>() {
                @Override
                public int compare(Polygon a, Polygon b) {
                    return Float.compare(a.getZIndex(), b.getZIndex());
                }
            });
            for (Polygon polygon : polygons) {
                if (polygon.isVisible() && !polygon.getPoints().isEmpty()) {
                    Path path = path(projection, polygon.getPoints());
                    path.close();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(polygon.getFillColor());
                    canvas.drawPath(path, paint);
                    stroke(canvas, path, polygon.getStrokeColor(), polygon.getStrokeWidth());
                }
            }
            // Polylines always go above polygons in insertion order, while the real map orders all
            // shapes by z-index.
            for (Polyline polyline : map.polylines) {
                if (!polyline.isRemoved() && !polyline.getPoints().isEmpty()) {
                    stroke(canvas, path(projection, polyline.getPoints()), polyline.getColor(), polyline.getWidth());
                }
            }
            for (Marker marker : map.markers) {
                if (marker.isRemoved() || !marker.isVisible() || marker.getPosition() == null) {
                    continue;
                }
                Point point = projection.toScreenLocation(marker.getPosition());
                Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
                paint.setAlpha((int) (255 * marker.getAlpha()));
                if (icon != null) {
                    canvas.save();
                    canvas.rotate(marker.getRotation(), point.x, point.y);
                    canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), paint);
                    canvas.restore();
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.RED);
                    canvas.drawCircle(point.x, point.y - 24, 18, paint);
                }
                paint.setAlpha(255);
                View window = map.infoWindowAdapter == null ? null : map.infoWindowAdapter.getInfoWindow(marker);
                if (window == null && map.infoWindowAdapter != null) {
                    window = map.infoWindowAdapter.getInfoContents(marker);
                }
                // Contents from getInfoContents are drawn without the real default window frame,
                // and with no adapter view only the title shows, not the title and snippet of the
                // real default window.
                if (marker.isInfoWindowShown() && window != null) {
                    window.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
                    window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
                    canvas.save();
                    canvas.translate(point.x - window.getMeasuredWidth() / 2f, point.y - 60 - window.getMeasuredHeight());
                    window.draw(canvas);
                    canvas.restore();
                } else if (marker.isInfoWindowShown()) {
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(32);
                    canvas.drawText(marker.getTitle(), point.x - paint.measureText(marker.getTitle()) / 2, point.y - 80, paint);
                }
            }
        }

        private Path path(Projection projection, List<LatLng> points) {
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                Point point = projection.toScreenLocation(points.get(i));
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            return path;
        }

        private void stroke(Canvas canvas, Path path, int color, float width) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(width);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch is consumed and only a lift is acted on, so there is no panning or
            // zooming, which the real map allows by default.
            if (event.getAction() != MotionEvent.ACTION_UP || map.infoWindowClickListener == null) {
                return true;
            }
            for (Marker marker : map.markers) {
                if (!marker.isRemoved() && marker.isInfoWindowShown()) {
                    Point point = map.getProjection().toScreenLocation(marker.getPosition());
                    // A fixed 300 by 80 px box 90 px above the marker is hit, not the drawn
                    // window: a lift at (540, 310) hits a marker at (500, 400).
                    if (Math.abs(event.getX() - point.x) < 150 && Math.abs(event.getY() - (point.y - 90)) < 40) {
                        map.infoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            }
            return true;
        }
    }
}
