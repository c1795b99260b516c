// Stand-in for Spotlight 1.x (com.takusemba.spotlight.shape.Circle); the stand-in cuts no circle out.
package com.takusemba.spotlight.shape;

public class Circle implements Shape {

    public Circle(float radius) {
    }
}
