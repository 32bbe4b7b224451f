/*
 * Serializable holder of a day and its start and end time strings.
 */
package com.prineria.calljack.FOOD;

import java.io.Serializable;

public class OperationTime implements Serializable {
    String day;
    String start_time;
    String end_time;
}
