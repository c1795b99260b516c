package com.obrilio.okey.model;

/**
 * The local player's last processing move. The taken fields stay null for a plain placement.
 */
public class Undo {

    public StoneModel droppedStoneModel;
    public Section droppedSection;
    public StoneModel takenStoneModel;
    public Section takenSection;
}
