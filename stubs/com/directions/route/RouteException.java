// Stand-in for the directions client com.directions.route (its directions server cannot be had).
package com.directions.route;

public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
