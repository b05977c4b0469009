/*
 * Keeps one RGBuilder and one RGGroup in static fields, both null until assigned.
 */
package com.naver.sally.rg;

public class RGStatic {
    public static RGBuilder sRGBuilder = null;
    public static RGGroup sRGResult = null;
}
