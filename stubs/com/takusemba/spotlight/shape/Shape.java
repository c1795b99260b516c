// Stand-in for Spotlight 1.x (com.takusemba.spotlight.shape.Shape).
package com.takusemba.spotlight.shape;

public interface Shape {
}
