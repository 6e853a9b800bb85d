/*
 * Result type for DayFirstParam.Invoke; its parsing and errMsg handling all come from ResultBase.
 */
package com.alex.entity;

public class DayFirstResult extends ResultBase {
}
