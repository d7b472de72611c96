// Stand-in for Google Play services' maps Projection (the served maps needs androidx): Web
// Mercator from the camera's target and zoom onto the map view, 256 px per tile at zoom 0, the
// target at the centre of the area inside the map's padding.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double scale;
    private final double centerX;
    private final double centerY;
    private final double targetX;
    private final double targetY;

    /**
     * Only target and zoom shape the projection, while the real one also follows the camera's
     * bearing and tilt.
     */
    Projection(CameraPosition camera, int width, int height, int[] padding) {
        scale = 256 * Math.pow(2, camera.zoom);
        centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        targetX = worldX(camera.target.longitude);
        targetY = worldY(camera.target.latitude);
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centerX + (worldX(location.longitude) - targetX) * scale),
                (int) Math.round(centerY + (worldY(location.latitude) - targetY) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = targetX + (point.x - centerX) / scale;
        double y = targetY + (point.y - centerY) / scale;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, x * 360 - 180);
    }
}
