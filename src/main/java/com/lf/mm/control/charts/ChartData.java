/*
 * Plain holder for one chart item's label and value, read by BarChart and PieChart when they draw.
 */
package com.lf.mm.control.charts;

/**
 * 图表的一项: 名称和数值
 */
public class ChartData {

	private String name;

	private float value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
