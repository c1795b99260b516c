package com.obrilio.okey.model;

import java.io.Serializable;

/**
 * Passed between activities as a Serializable extra. rate is the 0..1 progress inside level.
 */
public class Level implements Serializable {

    private static final long serialVersionUID = 1L;

    public int level;
    public float rate;
}
