/*
 * A plain mutable rectangle with public edges and no checks, so a right below left yields a
 * negative width.
 */
package com.pelderex.MediaPlayer.glrender;

/**
 * Output rectangle of a display context, in pixels; width is right - left and height is
 * bottom - top.
 */
public class MRect
{
    public int left;
    public int top;
    public int right;
    public int bottom;
}
