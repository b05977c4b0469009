/*
 * Byte type codes for property and geometry values. Scalars use 0x0 through 0xA, geometry kinds
 * 0x14 through 0x1A and referenced geometries 0x1D through 0x1F, with gaps between the groups.
 */
package com.naver.maroon.feature;

public interface PropertyType
{

	byte Null = 0x0;
	byte Integer = 0x1;
	byte Short = 0x2;
	byte Boolean = 0x3;
	byte Character = 0x4;
	byte Double = 0x5;
	byte Float = 0x6;
	byte Long = 0x7;
	byte String = 0x8;
	byte Byte = 0x9;
	byte Date = 0xA;

	byte Point = 0x14;
	byte LineString = 0x15;
	byte Polygon = 0x16;
	byte MultiPoint = 0x17;
	byte MultiLineString = 0x18;
	byte MultiPolygon = 0x19;
	byte GeometryCollection = 0x1A;

	byte ReferencedPoint = 0x1D;
	byte ReferencedLineString = 0x1E;
	byte ReferencedPolygon = 0x1F;

}
