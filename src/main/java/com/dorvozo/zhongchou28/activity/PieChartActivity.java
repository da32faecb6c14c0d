/*
 * Draws an AccountBean from the intent as a ring chart with three slices: amount, available amount
 * and frozen amount. The slices are coloured red, green and blue. Percent mode, a hidden legend
 * and MyValueFormatter leave the slices with no text, while three text views show the raw amount
 * strings. Touch is off, so the selection callbacks stay empty.
 */
package com.dorvozo.zhongchou28.activity;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.bean.AccountBean;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class PieChartActivity extends BaseActivity implements OnChartValueSelectedListener
{

	private PieChart pie_chart;

	/**
	 * Three entries with x indexes 0 to 2, matching the order of xValues and colors in
	 * initPieData.
	 */
	private List<Entry> yValues;

	private AccountBean accountBean;

	private TextView tv_pie01;

	private TextView tv_pie02;

	private TextView tv_pie04;

	@Override
	protected void loadViewLayout()
	{
		setContentView(R.layout.activity_pie_chart);
		// initView uses it without a null check, so the "AccountBean" extra must be present.
		accountBean = (AccountBean) getIntent().getSerializableExtra("AccountBean");
	}

	@Override
	protected void initData()
	{
	}

	@Override
	protected void initView()
	{
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText("环形图表");
		titleBarView.setOnBackClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				finishActivity();
			}
		});
		pie_chart = (PieChart) findViewById(R.id.pie_chart);

		// Slice sizes are each value's share of the sum; for example 600, 300 and 100 take 60%,
		// 30% and 10% of the ring.
		pie_chart.setUsePercentValues(true);
		// 隐藏图例
		pie_chart.getLegend().setEnabled(false);
		pie_chart.setDescription("");
		pie_chart.setDrawHoleEnabled(true);
		pie_chart.setDrawSliceText(false);
		pie_chart.setHoleColorTransparent(true);
		pie_chart.setTransparentCircleColor(Color.WHITE);
		// Both radii are percentages of the chart radius, so the translucent ring is the band from
		// 50% to 53%.
		pie_chart.setHoleRadius(50);
		pie_chart.setTransparentCircleRadius(53);
		pie_chart.setDrawCenterText(true);
		pie_chart.setRotationAngle(0);
		// With touch off no slice can be tapped, so onValueSelected has nothing to handle.
		pie_chart.setTouchEnabled(false);
		pie_chart.setOnChartValueSelectedListener(this);
		pie_chart.setCenterText("总资产");
		pie_chart.setCenterTextSize(20f);
		// Data is set before animateY, so the animation runs over the slices.
		initPieData();
		pie_chart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

		tv_pie01 = (TextView) findViewById(R.id.tv_pie01);
		tv_pie02 = (TextView) findViewById(R.id.tv_pie02);
		tv_pie04 = (TextView) findViewById(R.id.tv_pie04);

		// The labels show the raw strings, while the chart uses the output of getHandleMoney.
		tv_pie01.setText(accountBean.getAmount());
		tv_pie02.setText(accountBean.getAvailable_amount());
		tv_pie04.setText(accountBean.getFrozen_amount());
	}

	/**
	 * 绘制饼状图
	 */
	private void initPieData()
	{
		yValues = new ArrayList<Entry>();

		// Float.valueOf throws NumberFormatException if the handled string is not a number.
		yValues.add(new Entry(Float.valueOf(StringUtil.getHandleMoney(accountBean.getAmount())), 0));
		yValues.add(new Entry(Float.valueOf(StringUtil.getHandleMoney(accountBean.getAvailable_amount())), 1));
		// 冻结资金
		yValues.add(new Entry(Float.valueOf(StringUtil.getHandleMoney(accountBean.getFrozen_amount())), 2));

		PieDataSet dataSet = new PieDataSet(yValues, "");
		dataSet.setSliceSpace(2f);
		dataSet.setSelectionShift(5f);

		// Slice names in the same order as the entries, indexes 0 to 2.
		List<String> xValues = new ArrayList<String>();
		xValues.add("投资本金");
		xValues.add("可用余额");
		xValues.add("冻结资金");

		// Colours are applied to the slices in order: red for amount, green for available, blue
		// for frozen.
		ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(getResources().getColor(R.color.color_red));
		colors.add(getResources().getColor(R.color.color_green));
		colors.add(getResources().getColor(R.color.color_blue));

		dataSet.setColors(colors);

		PieData data = new PieData(xValues, dataSet);
		// The formatter blanks every value, so the text size and colour set next never show.
		data.setValueFormatter(new MyValueFormatter());
		data.setValueTextSize(15f);
		data.setValueTextColor(Color.WHITE);
		pie_chart.setData(data);
		// Clears any highlight before redrawing.
		pie_chart.highlightValues(null);
		pie_chart.invalidate();
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h)
	{
	}

	@Override
	public void onNothingSelected()
	{
	}

	/**
	 * Extends PercentFormatter but returns "" for every value, so slices show no number.
	 */
	public class MyValueFormatter extends PercentFormatter
	{

		@Override
		public String getFormattedValue(float value)
		{
			// 不显示扇区数值
			return "";
		}

	}
}
