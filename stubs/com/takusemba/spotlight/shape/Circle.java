// Stand-in for Spotlight 1.x (com.takusemba.spotlight.shape.Circle).
package com.takusemba.spotlight.shape;

public class Circle implements Shape {

    private final float radius;

    public Circle(float radius) {
        this.radius = radius;
    }
}
