/*
 * Empty interface with no methods; implementing it requires nothing.
 */
package com.naver.map.nml;

public interface DPCode {
}
